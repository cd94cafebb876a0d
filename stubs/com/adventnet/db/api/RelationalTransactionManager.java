// Stand-in for the platform's transaction manager (javax.transaction.TransactionManager bean "TransactionManager").
package com.adventnet.db.api;

import java.sql.Connection;
import java.sql.SQLException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Transactions on the program's database, one a thread: between begin and commit or rollback, every
 * connection that {@link RelationalAPI#getConnection()} hands out on the thread is the transaction's.
 */
public class RelationalTransactionManager implements TransactionManager {
    private final ThreadLocal<Boolean> rollbackOnly = new ThreadLocal<>();

    private static RelationalAPI api() {
        return RelationalAPI.getInstance();
    }

    @Override
    public void begin() throws NotSupportedException, SystemException {
        if (api().transaction.get() != null) {
            throw new NotSupportedException("A transaction is already active on this thread");
        }
        try {
            Connection c = api().newConnection();
            c.setAutoCommit(false);
            api().transaction.set(c);
            rollbackOnly.remove();
        } catch (SQLException e) {
            throw (SystemException) new SystemException(e.getMessage()).initCause(e);
        }
    }

    @Override
    public void commit() throws RollbackException, SystemException {
        boolean rollback = Boolean.TRUE.equals(rollbackOnly.get());
        end(!rollback);
        if (rollback) {
            throw new RollbackException("The transaction was marked for rollback");
        }
    }

    /** Undoes the thread's transaction; nothing to undo when there is none (the callers' catch blocks also roll back after a commit). */
    @Override
    public void rollback() throws SystemException {
        // Where the standard javax.transaction contract throws IllegalStateException for a thread
        // with no transaction, this stub returns quietly.
        if (api().transaction.get() != null) {
            end(false);
        }
    }

    private void end(boolean commit) throws SystemException {
        Connection c = api().transaction.get();
        if (c == null) {
            throw new IllegalStateException("No transaction is active on this thread");
        }
        api().transaction.remove();
        rollbackOnly.remove();
        try (Connection closing = c) {
            if (commit) {
                c.commit();
            } else {
                c.rollback();
            }
        } catch (SQLException e) {
            throw (SystemException) new SystemException(e.getMessage()).initCause(e);
        }
    }

    @Override
    public void setRollbackOnly() {
        if (api().transaction.get() == null) {
            throw new IllegalStateException("No transaction is active on this thread");
        }
        rollbackOnly.set(Boolean.TRUE);
    }

    @Override
    public int getStatus() {
        if (api().transaction.get() == null) {
            return Status.STATUS_NO_TRANSACTION;
        }
        return Boolean.TRUE.equals(rollbackOnly.get()) ? Status.STATUS_MARKED_ROLLBACK : Status.STATUS_ACTIVE;
    }

    @Override
    public Transaction getTransaction() {
        // The standard interface returns the thread's Transaction, or null when there is none;
        // this stub always throws instead.
        throw new UnsupportedOperationException("getTransaction");
    }

    /**
     * Resuming, suspending and setting a timeout, which the standard interface supports, all throw
     * UnsupportedOperationException in this stub.
     */
    @Override
    public void resume(Transaction transaction) {
        throw new UnsupportedOperationException("resume");
    }

    @Override
    public Transaction suspend() {
        throw new UnsupportedOperationException("suspend");
    }

    @Override
    public void setTransactionTimeout(int seconds) {
        throw new UnsupportedOperationException("setTransactionTimeout");
    }
}
