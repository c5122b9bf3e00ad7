/* Stand-in for Seasar2's org.seasar.framework.container.S2Container: looks up components by name or class and injects them. */
package org.seasar.framework.container;

public interface S2Container {

    /**
     * Returns the component registered under a name (String) or for a class (Class).
     * Throws ComponentNotFoundRuntimeException if there is none.
     */
    Object getComponent(Object componentKey);

    boolean hasComponentDef(Object componentKey);

    /**
     * The definition of the component for a key (its getComponentClass() is the real class even when the
     * component is a proxy). Throws ComponentNotFoundRuntimeException if there is none.
     */
    ComponentDef getComponentDef(Object componentKey);

    S2Container getRoot();

    ExternalContext getExternalContext();

    /** Fills the public and @Resource fields of an object made outside the container. */
    void injectDependency(Object outerComponent);
}
