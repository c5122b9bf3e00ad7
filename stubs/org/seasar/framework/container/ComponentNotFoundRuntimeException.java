/* Stand-in for Seasar2's org.seasar.framework.container.ComponentNotFoundRuntimeException: no component for a key. */
package org.seasar.framework.container;

public class ComponentNotFoundRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unlike Seasar2's exception, this stub has no getComponentKey(), so the key appears only in
     * the message.
     */
    public ComponentNotFoundRuntimeException(Object componentKey) {
        super("component not found: " + componentKey);
    }
}
