/*
 * Tracks one transaction through a single status field: begin moves it from no-transaction to
 * active, and enlisting, registering and marking rollback-only need it active or marked. Every
 * enlisted resource is started and ended under the same Xid, whose number comes from a counter
 * shared by all instances. commit runs beforeCompletion callbacks, re-checks the rollback mark,
 * then ends and one-phase commits each resource in enlistment order. Both commit and rollback set
 * a final status before afterCompletion callbacks receive it.
 */
package jp.ralnovio.sinaburocast.common.jta;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.transaction.HeuristicMixedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.seasar.extension.jta.ExtendedTransaction;

/**
 * TransactionManagerImpl が開始するトランザクションです。
 * 参加したリソース(接続)を一相でコミットまたはロールバックし、
 * 終了の前後に登録された Synchronization を呼び出します。
 */
public class TransactionImpl implements ExtendedTransaction {

    /**
     * Shared by all instances, so the first transaction created in the JVM gets number 1, the next
     * 2, and so on.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private final Xid xid = new LocalXid(SEQUENCE.incrementAndGet());

    /**
     * Stays at no-transaction until begin is called; before that, enlisting, registering and
     * rollback fail the active check.
     */
    private int status = Status.STATUS_NO_TRANSACTION;

    /**
     * Kept in enlistment order, which is also the commit order; enlistResource skips a resource
     * the list already contains.
     */
    private final List<XAResource> resources = new ArrayList<XAResource>();

    private final List<Synchronization> synchronizations = new ArrayList<Synchronization>();

    public void begin() {
        if (status != Status.STATUS_NO_TRANSACTION) {
            throw new IllegalStateException("transaction already begun: " + this);
        }
        status = Status.STATUS_ACTIVE;
    }

    /**
     * 各リソースをコミットします。ロールバック指定済みの場合や、
     * beforeCompletion または最初のリソースのコミットが失敗した場合はロールバックして RollbackException を投げます。
     */
    public void commit() throws RollbackException, HeuristicMixedException, SystemException {
        if (status == Status.STATUS_MARKED_ROLLBACK) {
            rollback();
            throw new RollbackException("transaction marked for rollback: " + this);
        }
        checkActive();
        try {
            // Iterates over a copy because status is still active here, so a callback may register
            // another synchronization; that one is not called in this pass.
            for (Synchronization sync : new ArrayList<Synchronization>(synchronizations)) {
                sync.beforeCompletion();
            }
        } catch (RuntimeException e) {
            rollback();
            throw (RollbackException) new RollbackException("beforeCompletion failed: " + this).initCause(e);
        }
        // Checked again because a beforeCompletion callback may have called setRollbackOnly.
        if (status == Status.STATUS_MARKED_ROLLBACK) {
            rollback();
            throw new RollbackException("transaction marked for rollback: " + this);
        }
        // From here the active check fails, so setRollbackOnly, enlistResource and
        // registerSynchronization throw IllegalStateException.
        status = Status.STATUS_COMMITTING;
        for (int i = 0; i < resources.size(); i++) {
            try {
                resources.get(i).end(xid, XAResource.TMSUCCESS);
                resources.get(i).commit(xid, true);
            } catch (XAException e) {
                // Rolls back the failing resource and all later ones; any rollback error is
                // dropped. With three resources and a failure at i = 1, the first stays committed,
                // so HeuristicMixedException is thrown; at i = 0 nothing committed, so
                // RollbackException.
                rollbackResources(resources.subList(i, resources.size()));
                status = Status.STATUS_ROLLEDBACK;
                afterCompletion();
                if (i == 0) {
                    throw (RollbackException) new RollbackException("commit failed: " + this).initCause(e);
                }
                throw (HeuristicMixedException) new HeuristicMixedException("commit failed after "
                        + i + " resources committed: " + this).initCause(e);
            }
        }
        status = Status.STATUS_COMMITTED;
        afterCompletion();
    }

    public void rollback() throws SystemException {
        if (status != Status.STATUS_ACTIVE && status != Status.STATUS_MARKED_ROLLBACK) {
            throw new IllegalStateException("transaction not active: " + this);
        }
        status = Status.STATUS_ROLLING_BACK;
        // Every resource is attempted even if one fails, and afterCompletion runs before the
        // failure is rethrown.
        XAException failure = rollbackResources(resources);
        status = Status.STATUS_ROLLEDBACK;
        afterCompletion();
        if (failure != null) {
            throw (SystemException) new SystemException("rollback failed: " + this).initCause(failure);
        }
    }

    /**
     * Returns only the last XAException seen: if two resources fail, the first failure is lost.
     */
    private XAException rollbackResources(List<XAResource> targets) {
        XAException failure = null;
        for (XAResource resource : targets) {
            try {
                resource.end(xid, XAResource.TMFAIL);
                resource.rollback(xid);
            } catch (XAException e) {
                failure = e;
            }
        }
        return failure;
    }

    private void afterCompletion() {
        for (Synchronization sync : new ArrayList<Synchronization>(synchronizations)) {
            sync.afterCompletion(status);
        }
    }

    public boolean enlistResource(XAResource resource) throws RollbackException, SystemException {
        if (status == Status.STATUS_MARKED_ROLLBACK) {
            throw new RollbackException("transaction marked for rollback: " + this);
        }
        checkActive();
        // Uses equals, so enlisting the same resource again neither restarts it nor adds a
        // duplicate, and still returns true.
        if (!resources.contains(resource)) {
            try {
                resource.start(xid, XAResource.TMNOFLAGS);
            } catch (XAException e) {
                throw (SystemException) new SystemException("cannot start " + resource).initCause(e);
            }
            resources.add(resource);
        }
        return true;
    }

    /**
     * Ends the branch but leaves the resource in the list, so commit or rollback still ends and
     * finishes it; no status check is made.
     */
    public boolean delistResource(XAResource resource, int flag) throws SystemException {
        if (!resources.contains(resource)) {
            return false;
        }
        try {
            resource.end(xid, flag);
        } catch (XAException e) {
            throw (SystemException) new SystemException("cannot end " + resource).initCause(e);
        }
        return true;
    }

    public void registerSynchronization(Synchronization sync) throws RollbackException {
        if (status == Status.STATUS_MARKED_ROLLBACK) {
            throw new RollbackException("transaction marked for rollback: " + this);
        }
        checkActive();
        synchronizations.add(sync);
    }

    public void setRollbackOnly() {
        checkActive();
        status = Status.STATUS_MARKED_ROLLBACK;
    }

    public int getStatus() {
        return status;
    }

    private void checkActive() {
        if (status != Status.STATUS_ACTIVE && status != Status.STATUS_MARKED_ROLLBACK) {
            throw new IllegalStateException("transaction not active: " + this);
        }
    }

    public String toString() {
        // Reads the sequence number back from the 8-byte id, giving for example
        // "TransactionImpl#1[status=0]" for the first active transaction.
        return "TransactionImpl#" + ByteBuffer.wrap(xid.getGlobalTransactionId()).getLong() + "[status=" + status + "]";
    }

    /** このトランザクションを識別する Xid です。 */
    private static class LocalXid implements Xid {

        private final byte[] id;

        LocalXid(long number) {
            // Big-endian 8-byte encoding of the number, so 1 becomes seven zero bytes followed by
            // 1.
            id = ByteBuffer.allocate(8).putLong(number).array();
        }

        public int getFormatId() {
            return 0x5349;
        }

        public byte[] getGlobalTransactionId() {
            // Returns a copy so callers cannot change the stored id.
            return id.clone();
        }

        public byte[] getBranchQualifier() {
            return new byte[0];
        }
    }
}
