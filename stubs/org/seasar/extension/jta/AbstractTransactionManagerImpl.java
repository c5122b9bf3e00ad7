/*
 * Stand-in for Seasar2's org.seasar.extension.jta.AbstractTransactionManagerImpl: a TransactionManager keeping one
 * transaction per thread; subclasses make the transactions.
 */
package org.seasar.extension.jta;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public abstract class AbstractTransactionManagerImpl implements TransactionManager {

    private final ThreadLocal<ExtendedTransaction> current = new ThreadLocal<ExtendedTransaction>();

    protected abstract ExtendedTransaction createTransaction();

    public void begin() throws NotSupportedException, SystemException {
        if (current.get() != null) {
            throw new NotSupportedException("a transaction is already active on this thread");
        }
        ExtendedTransaction tx = createTransaction();
        tx.begin();
        current.set(tx);
    }

    /** Ends the thread's transaction by committing it (or rolling it back if it is marked for rollback). */
    public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
            SecurityException, IllegalStateException, SystemException {
        ExtendedTransaction tx = activeTransaction();
        current.remove();
        tx.commit();
    }

    public void rollback() throws IllegalStateException, SecurityException, SystemException {
        ExtendedTransaction tx = activeTransaction();
        current.remove();
        tx.rollback();
    }

    public void setRollbackOnly() throws IllegalStateException, SystemException {
        activeTransaction().setRollbackOnly();
    }

    public int getStatus() throws SystemException {
        ExtendedTransaction tx = current.get();
        return tx == null ? Status.STATUS_NO_TRANSACTION : tx.getStatus();
    }

    public Transaction getTransaction() {
        return current.get();
    }

    public void setTransactionTimeout(int seconds) {
    }

    /** Unbinds the thread's transaction (null if none) and returns it. */
    public Transaction suspend() {
        ExtendedTransaction tx = current.get();
        current.remove();
        return tx;
    }

    public void resume(Transaction tx) throws InvalidTransactionException, IllegalStateException, SystemException {
        if (current.get() != null) {
            throw new IllegalStateException("a transaction is already active on this thread");
        }
        if (!(tx instanceof ExtendedTransaction)) {
            throw new InvalidTransactionException(String.valueOf(tx));
        }
        current.set((ExtendedTransaction) tx);
    }

    private ExtendedTransaction activeTransaction() {
        ExtendedTransaction tx = current.get();
        if (tx == null) {
            throw new IllegalStateException("no transaction on this thread");
        }
        return tx;
    }
}
