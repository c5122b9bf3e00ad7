/* Stand-in for Seasar2's org.seasar.extension.jta.ExtendedTransaction: a transaction the manager starts with begin(). */
package org.seasar.extension.jta;

import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

public interface ExtendedTransaction extends Transaction {

    /** Makes the new transaction active. */
    void begin() throws NotSupportedException, SystemException;
}
