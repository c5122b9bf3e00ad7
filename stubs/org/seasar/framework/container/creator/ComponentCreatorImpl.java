/*
 * Stand-in for Seasar2's org.seasar.framework.container.creator.ComponentCreatorImpl: registers the classes of
 * one convention package (the suffix decapitalized, e.g. "Service" -> root.service and its sub-packages) whose
 * names end with the suffix.
 */
package org.seasar.framework.container.creator;

import java.lang.reflect.Modifier;

import org.seasar.framework.container.ComponentDef;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.customizer.AspectCustomizer;
import org.seasar.framework.container.deployer.InstanceDef;
import org.seasar.framework.container.deployer.InstanceDefFactory;
import org.seasar.framework.convention.NamingConvention;

public class ComponentCreatorImpl {

    private final NamingConvention namingConvention;

    private String nameSuffix;

    private InstanceDef instanceDef = InstanceDefFactory.SINGLETON;

    private boolean externalBinding;

    private boolean enableAbstract;

    private boolean enableInterface;

    private AspectCustomizer customizer;

    public ComponentCreatorImpl(NamingConvention namingConvention) {
        this.namingConvention = namingConvention;
    }

    public NamingConvention getNamingConvention() {
        return namingConvention;
    }

    public String getNameSuffix() {
        return nameSuffix;
    }

    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    /** The default instance type; @Component(instance=...) on a class overrides it. */
    public void setInstanceDef(InstanceDef instanceDef) {
        this.instanceDef = instanceDef;
    }

    /** Kept for the callers; request parameters are not bound to components by this container. */
    public void setExternalBinding(boolean externalBinding) {
        this.externalBinding = externalBinding;
    }

    public void setEnableAbstract(boolean enableAbstract) {
        this.enableAbstract = enableAbstract;
    }

    public void setEnableInterface(boolean enableInterface) {
        this.enableInterface = enableInterface;
    }

    public void setCustomizer(AspectCustomizer customizer) {
        this.customizer = customizer;
    }

    /** The definition of the component for a class of this creator's package, or null if the class is not one. */
    public ComponentDef createComponentDef(Class<?> componentClass) {
        if (!isTarget(componentClass)) {
            return null;
        }
        // This stub never reads a name from @Component, unlike Seasar2, where @Component(name=...)
        // overrides the name the convention gives.
        ComponentDef def = newComponentDef(componentClass,
                namingConvention.fromClassNameToComponentName(componentClass.getName()));
        Component component = componentClass.getAnnotation(Component.class);
        def.setInstanceType(component != null ? component.instance() : instanceDef.getType());
        if (customizer != null) {
            customizer.customize(def);
        }
        return def;
    }

    protected ComponentDef newComponentDef(Class<?> componentClass, String componentName) {
        return new ComponentDef(componentClass, componentName);
    }

    protected boolean isTarget(Class<?> c) {
        if (nameSuffix == null || !c.getSimpleName().endsWith(nameSuffix) || !Modifier.isPublic(c.getModifiers())
                || c.isMemberClass() || c.isAnnotation() || c.isEnum()) {
            return false;
        }
        if (c.isInterface() ? !enableInterface : Modifier.isAbstract(c.getModifiers()) && !enableAbstract) {
            return false;
        }
        String packageName = c.getName().substring(0, c.getName().lastIndexOf('.'));
        for (String root : namingConvention.getRootPackageNames()) {
            String target = root + "." + namingConvention.fromSuffixToPackageName(nameSuffix);
            if (packageName.equals(target) || packageName.startsWith(target + ".")) {
                return true;
            }
        }
        return false;
    }
}
