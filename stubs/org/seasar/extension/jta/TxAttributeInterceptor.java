/*
 * Stand-in for Seasar2's transaction interceptors (requiredTx, neverTx...): runs a method as its
 * @javax.ejb.TransactionAttribute says (on the method, else on the class; REQUIRED if neither). A transaction this
 * interceptor begins is committed when the method returns and rolled back when it throws anything.
 */
package org.seasar.extension.jta;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import javassist.util.proxy.ProxyFactory;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.seasar.framework.log.Logger;

public class TxAttributeInterceptor implements MethodInterceptor {

    private static final Logger logger = Logger.getLogger(TxAttributeInterceptor.class);

    private final TransactionManager transactionManager;

    public TxAttributeInterceptor(TransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    public Object invoke(MethodInvocation invocation) throws Throwable {
        boolean active = transactionManager.getTransaction() != null;
        switch (attribute(invocation)) {
        case REQUIRED:
            return active ? invocation.proceed() : inNewTransaction(invocation);
        case REQUIRES_NEW: {
            Transaction suspended = transactionManager.suspend();
            try {
                return inNewTransaction(invocation);
            } finally {
                if (suspended != null) {
                    transactionManager.resume(suspended);
                }
            }
        }
        case MANDATORY:
            if (!active) {
                throw new IllegalStateException("no transaction for the MANDATORY method " + invocation.getMethod());
            }
            return invocation.proceed();
        case NEVER:
            if (active) {
                throw new IllegalStateException("a transaction is active for the NEVER method " + invocation.getMethod());
            }
            return withoutTransaction(invocation);
        case NOT_SUPPORTED: {
            Transaction suspended = transactionManager.suspend();
            try {
                return withoutTransaction(invocation);
            } finally {
                if (suspended != null) {
                    transactionManager.resume(suspended);
                }
            }
        }
        default: // SUPPORTS
            return invocation.proceed();
        }
    }

    private TransactionAttributeType attribute(MethodInvocation invocation) {
        TransactionAttribute a = invocation.getMethod().getAnnotation(TransactionAttribute.class);
        if (a == null) {
            Class<?> c = invocation.getThis().getClass();
            while (ProxyFactory.isProxyClass(c)) {
                c = c.getSuperclass();
            }
            a = c.getAnnotation(TransactionAttribute.class);
        }
        return a == null ? TransactionAttributeType.REQUIRED : a.value();
    }

    private Object inNewTransaction(MethodInvocation invocation) throws Throwable {
        transactionManager.begin();
        Object result;
        try {
            result = invocation.proceed();
        } catch (Throwable t) {
            try {
                if (transactionManager.getTransaction() != null) {
                    transactionManager.rollback();
                }
            } catch (Exception e) {
                logger.info("rollback failed: " + e);
            }
            throw t;
        }
        transactionManager.commit();
        return result;
    }

    /**
     * Runs a method that must find no transaction; one it begins itself (through UserTransaction) and leaves open,
     * e.g. after an exception, is rolled back so that it does not stay on the thread.
     */
    private Object withoutTransaction(MethodInvocation invocation) throws Throwable {
        try {
            return invocation.proceed();
        } finally {
            if (transactionManager.getTransaction() != null
                    && transactionManager.getStatus() != Status.STATUS_NO_TRANSACTION) {
                logger.info("rolling back the transaction left open by " + invocation.getMethod());
                transactionManager.rollback();
            }
        }
    }
}
