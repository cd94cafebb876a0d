package com.me.mdm.server.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.lang.reflect.Constructor;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Status;
import javax.transaction.TransactionManager;

/**
 * Runs a {@link TransactionExecutionInterface} task inside one database transaction: committed
 * when the task returns, rolled back when it throws.
 */
public class TransactionExecutionImpl {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    private static TransactionExecutionImpl instance;

    public static synchronized TransactionExecutionImpl getInstance() {
        if (instance == null) {
            instance = new TransactionExecutionImpl();
        }
        return instance;
    }

    /** Creates the task class by name (its no-argument constructor, even when not public) and runs it. */
    public Object performTaskInTransactionMode(String className, Properties taskProps) throws Exception {
        // The task is built before begin, so a constructor failure leaves no transaction open.
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
        // Needed for task classes whose no-argument constructor is not public.
        constructor.setAccessible(true);
        TransactionExecutionInterface task = (TransactionExecutionInterface) constructor.newInstance();
        TransactionManager tm = SyMUtil.getUserTransaction();
        tm.begin();
        try {
            Object result = task.executeTxTask(taskProps);
            tm.commit();
            return result;
        } catch (Exception ex) {
            // Rolls back and then rethrows the task's own exception, so callers see the real
            // cause.
            tm.rollback();
            throw ex;
        }
    }

    /** Rolls back a transaction a previous task on this thread left open. */
    public void clearActiveTransactionsIfAny() {
        try {
            TransactionManager tm = SyMUtil.getUserTransaction();
            // Rolls back only while a transaction exists on this thread; otherwise this does
            // nothing.
            if (tm != null && tm.getStatus() != Status.STATUS_NO_TRANSACTION) {
                LOGGER.log(Level.WARNING, "Rolling back a transaction left open on this thread");
                tm.rollback();
            }
        } catch (Exception ex) {
            // Errors are swallowed so this can run in cleanup paths without hiding the caller's
            // own exception.
            LOGGER.log(Level.SEVERE, "Cannot clear the open transaction", ex);
        }
    }
}
