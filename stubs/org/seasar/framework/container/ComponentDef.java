/*
 * Stand-in for Seasar2's org.seasar.framework.container.ComponentDef: how the container makes one component
 * (class, name, instance type, dicon arguments and properties, interceptors).
 */
package org.seasar.framework.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * Seasar2 declares ComponentDef as an interface implemented by ComponentDefImpl; this stub makes
 * it a concrete class.
 */
public class ComponentDef {

    /** An interceptor component applied to the public methods whose names match the pointcut (all if null). */
    public static class Aspect {

        public final String interceptorName;

        public final Pattern pointcut;

        public Aspect(String interceptorName, Pattern pointcut) {
            this.interceptorName = interceptorName;
            this.pointcut = pointcut;
        }
    }

    /** A method called after injection, with its dicon argument expressions. */
    public static class InitMethodDef {

        public final String methodName;

        public final List<Object> args = new ArrayList<Object>();

        public InitMethodDef(String methodName) {
            this.methodName = methodName;
        }
    }

    private final Class<?> componentClass;

    private final String componentName;

    private InstanceType instanceType = InstanceType.SINGLETON;

    /** Makes the instance instead of the constructor (for generated implementations such as Dxo). */
    private Supplier<Object> factory;

    /** Constructor arguments: dicon expressions (String) or nested ComponentDefs. */
    private final List<Object> args = new ArrayList<Object>();

    /** Property name -> dicon expression (String) or nested ComponentDef. */
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    private final List<InitMethodDef> initMethods = new ArrayList<InitMethodDef>();

    /** Outermost first. */
    private final List<Aspect> aspects = new ArrayList<Aspect>();

    public ComponentDef(Class<?> componentClass, String componentName) {
        this.componentClass = componentClass;
        this.componentName = componentName;
    }

    public Class<?> getComponentClass() {
        return componentClass;
    }

    /** May be null for components registered without a name. */
    public String getComponentName() {
        return componentName;
    }

    public InstanceType getInstanceType() {
        return instanceType;
    }

    public void setInstanceType(InstanceType instanceType) {
        this.instanceType = instanceType;
    }

    public Supplier<Object> getFactory() {
        return factory;
    }

    public void setFactory(Supplier<Object> factory) {
        this.factory = factory;
    }

    public List<Object> getArgs() {
        return args;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public List<InitMethodDef> getInitMethods() {
        return initMethods;
    }

    public List<Aspect> getAspects() {
        return aspects;
    }

    public void addAspect(String interceptorName, Pattern pointcut) {
        aspects.add(new Aspect(interceptorName, pointcut));
    }

    public String toString() {
        return "ComponentDef[" + componentName + ", " + componentClass.getName() + ", " + instanceType + "]";
    }
}
