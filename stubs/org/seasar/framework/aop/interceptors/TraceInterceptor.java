/* Stand-in for Seasar2's org.seasar.framework.aop.interceptors.TraceInterceptor: logs calls, arguments and results at debug level. */
package org.seasar.framework.aop.interceptors;

import org.aopalliance.intercept.MethodInvocation;
import org.seasar.framework.log.Logger;

public class TraceInterceptor extends AbstractInterceptor {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(TraceInterceptor.class);

    public Object invoke(MethodInvocation invocation) throws Throwable {
        if (!logger.isDebugEnabled()) {
            return invocation.proceed();
        }
        StringBuffer buf = new StringBuffer(100);
        buf.append(getTargetClass(invocation).getName()).append("#").append(invocation.getMethod().getName()).append("(");
        Object[] args = invocation.getArguments();
        for (int i = 0; args != null && i < args.length; ++i) {
            if (i > 0) {
                buf.append(", ");
            }
            appendObject(buf, args[i]);
        }
        buf.append(")");
        logger.debug("BEGIN " + buf);
        try {
            Object ret = invocation.proceed();
            logger.debug("END " + buf + " : " + appendObject(new StringBuffer(), ret));
            return ret;
        } catch (Throwable t) {
            logger.debug("END " + buf + " Throwable:" + t);
            throw t;
        }
    }

    /** Appends a value: null, arrays element by element, anything else by toString(). */
    protected StringBuffer appendObject(StringBuffer buf, Object arg) {
        if (arg == null) {
            return buf.append("null");
        }
        if (arg.getClass().isArray()) {
            int length = java.lang.reflect.Array.getLength(arg);
            buf.append("[");
            for (int i = 0; i < length; ++i) {
                if (i > 0) {
                    buf.append(", ");
                }
                appendObject(buf, java.lang.reflect.Array.get(arg, i));
            }
            return buf.append("]");
        }
        return buf.append(arg);
    }
}
