/*
 * Stand-in for Seasar2's Dxo support: registers the interfaces of root.dxo ending with "Dxo" and implements them
 * with a java.lang.reflect.Proxy whose methods copy properties by name (Beans):
 *   R m(S src)              -> a new R filled from src (a List<R> result is filled element by element);
 *   void m(S src, D dest)   -> copies src into dest (into a List<D>: one new D per element of the source list).
 */
package org.seasar.framework.container.creator;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.seasar.framework.beans.util.Beans;
import org.seasar.framework.container.ComponentDef;
import org.seasar.framework.convention.NamingConvention;

public class DxoCreator extends ComponentCreatorImpl {

    public DxoCreator(NamingConvention namingConvention) {
        super(namingConvention);
        setNameSuffix("Dxo");
        setEnableInterface(true);
    }

    protected ComponentDef newComponentDef(final Class<?> componentClass, String componentName) {
        ComponentDef def = new ComponentDef(componentClass, componentName);
        if (componentClass.isInterface()) {
            def.setFactory(() -> Proxy.newProxyInstance(componentClass.getClassLoader(),
                    new Class<?>[] { componentClass }, new DxoHandler()));
        }
        return def;
    }

    static class DxoHandler implements InvocationHandler {

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "Dxo proxy of " + proxy.getClass().getInterfaces()[0].getName();
                }
            }
            if (args == null || args.length == 0 || args[0] == null) {
                return null;
            }
            Object src = args[0];
            if (args.length == 1) {
                // Seasar2's Dxo honours annotations such as @ConversionRule; this stub ignores
                // them and copies properties by name only.
                return create(method.getGenericReturnType(), src);
            }
            Object dest = args[1];
            if (dest instanceof Collection) {
                @SuppressWarnings("unchecked")
                Collection<Object> destList = (Collection<Object>) dest;
                Class<?> elementType = elementClass(method.getGenericParameterTypes()[1]);
                for (Object element : (Collection<?>) src) {
                    destList.add(element == null ? null : Beans.createAndCopy(elementType, element).execute());
                }
            } else {
                Beans.copy(src, dest).execute();
            }
            return null;
        }

        private Object create(Type type, Object src) {
            if (type instanceof ParameterizedType && src instanceof Collection) {
                Class<?> elementType = elementClass(type);
                List<Object> list = new ArrayList<Object>();
                for (Object element : (Collection<?>) src) {
                    list.add(element == null ? null : Beans.createAndCopy(elementType, element).execute());
                }
                return list;
            }
            return Beans.createAndCopy((Class<?>) type, src).execute();
        }

        private Class<?> elementClass(Type listType) {
            Type t = ((ParameterizedType) listType).getActualTypeArguments()[0];
            return (Class<?>) (t instanceof ParameterizedType ? ((ParameterizedType) t).getRawType() : t);
        }
    }
}
