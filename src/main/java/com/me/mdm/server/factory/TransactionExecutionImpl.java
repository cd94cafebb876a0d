package com.me.mdm.server.factory;

/** TODO */
public class TransactionExecutionImpl {

    private static TransactionExecutionImpl instance;

    public static synchronized TransactionExecutionImpl getInstance() {
        if (instance == null) {
            instance = new TransactionExecutionImpl();
        }
        return instance;
    }
}
