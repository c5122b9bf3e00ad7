/* Stand-in for Seasar2's org.seasar.framework.aop.interceptors.AbstractInterceptor: base of the project's interceptors. */
package org.seasar.framework.aop.interceptors;

import java.io.Serializable;

import javassist.util.proxy.ProxyFactory;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public abstract class AbstractInterceptor implements MethodInterceptor, Serializable {

    private static final long serialVersionUID = 1L;

    public abstract Object invoke(MethodInvocation invocation) throws Throwable;

    /** The class of the intercepted component: its real class, not the container's proxy subclass. */
    protected Class<?> getTargetClass(MethodInvocation invocation) {
        Class<?> c = invocation.getThis().getClass();
        while (ProxyFactory.isProxyClass(c)) {
            c = c.getSuperclass();
        }
        return c;
    }
}
