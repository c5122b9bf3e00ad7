/*
 * Supplies the Seasar abstract transaction manager with its transactions; the factory method below
 * creates each one as a TransactionImpl.
 */
package jp.ralnovio.sinaburocast.common.jta;

import org.seasar.extension.jta.AbstractTransactionManagerImpl;
import org.seasar.extension.jta.ExtendedTransaction;

public class TransactionManagerImpl extends AbstractTransactionManagerImpl {

    public TransactionManagerImpl() {
    }

    protected ExtendedTransaction createTransaction() {
        return new TransactionImpl();
    }

}
