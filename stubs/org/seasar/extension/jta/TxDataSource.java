/*
 * Stand-in for Seasar2's org.seasar.extension.jta TxDataSource: while the TransactionManager has a transaction on the
 * thread, getConnection() hands out the one connection enlisted in that transaction (autocommit off; committed or
 * rolled back and closed when the transaction ends; close() on what is handed out does nothing). With no
 * transaction it hands out a plain autocommit connection of the underlying data source.
 */
package org.seasar.extension.jta;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class TxDataSource implements DataSource {

    private DataSource dataSource;

    private TransactionManager transactionManager;

    private final Map<Transaction, Connection> connections = new ConcurrentHashMap<Transaction, Connection>();

    public TxDataSource(DataSource dataSource, TransactionManager transactionManager) {
        this.dataSource = dataSource;
        this.transactionManager = transactionManager;
    }

    public Connection getConnection() throws SQLException {
        Transaction tx = activeTransaction();
        if (tx == null) {
            return dataSource.getConnection();
        }
        Connection con = connections.get(tx);
        if (con == null) {
            con = dataSource.getConnection();
            try {
                con.setAutoCommit(false);
                tx.enlistResource(new LocalXAResource(con));
                tx.registerSynchronization(new CloseOnCompletion(tx));
            } catch (Exception e) {
                con.close();
                throw new SQLException("cannot enlist a connection in " + tx, e);
            }
            connections.put(tx, con);
        }
        return unclosable(con);
    }

    public Connection getConnection(String username, String password) throws SQLException {
        return dataSource.getConnection(username, password);
    }

    private Transaction activeTransaction() throws SQLException {
        try {
            Transaction tx = transactionManager.getTransaction();
            if (tx == null) {
                return null;
            }
            int status = tx.getStatus();
            return status == Status.STATUS_ACTIVE || status == Status.STATUS_MARKED_ROLLBACK ? tx : null;
        } catch (SystemException e) {
            throw new SQLException(e);
        }
    }

    private static Connection unclosable(final Connection con) {
        return (Connection) Proxy.newProxyInstance(TxDataSource.class.getClassLoader(),
                new Class<?>[] { Connection.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "close":
                        return null;
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        try {
                            return method.invoke(con, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }

    /** Commits or rolls back the transaction's connection for the transaction. */
    private static class LocalXAResource implements XAResource {

        private final Connection con;

        LocalXAResource(Connection con) {
            this.con = con;
        }

        public void commit(Xid xid, boolean onePhase) throws XAException {
            try {
                con.commit();
            } catch (SQLException e) {
                throw xaException(e);
            }
        }

        public void rollback(Xid xid) throws XAException {
            try {
                con.rollback();
            } catch (SQLException e) {
                throw xaException(e);
            }
        }

        private static XAException xaException(SQLException e) {
            XAException xa = new XAException(e.getMessage());
            xa.initCause(e);
            return xa;
        }

        public void start(Xid xid, int flags) {
        }

        public void end(Xid xid, int flags) {
        }

        public int prepare(Xid xid) {
            return XA_OK;
        }

        public void forget(Xid xid) {
        }

        public Xid[] recover(int flag) {
            return new Xid[0];
        }

        public boolean isSameRM(XAResource other) {
            return other == this;
        }

        public int getTransactionTimeout() {
            return 0;
        }

        public boolean setTransactionTimeout(int seconds) {
            return false;
        }
    }

    /** Closes the transaction's connection once it has ended. */
    private class CloseOnCompletion implements Synchronization {

        private final Transaction tx;

        CloseOnCompletion(Transaction tx) {
            this.tx = tx;
        }

        public void beforeCompletion() {
        }

        public void afterCompletion(int status) {
            Connection con = connections.remove(tx);
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException e) {
                    // the transaction is over; nothing more to do with this connection
                }
            }
        }
    }

    public PrintWriter getLogWriter() throws SQLException {
        return dataSource.getLogWriter();
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        dataSource.setLogWriter(out);
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        dataSource.setLoginTimeout(seconds);
    }

    public int getLoginTimeout() throws SQLException {
        return dataSource.getLoginTimeout();
    }

    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return dataSource.getParentLogger();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return iface.isInstance(this) ? iface.cast(this) : dataSource.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || dataSource.isWrapperFor(iface);
    }
}
