package com.adventnet.sym.server.mdm.core;

/** TODO */
public class ManagedUserHandler {

    private static ManagedUserHandler instance;

    public static synchronized ManagedUserHandler getInstance() {
        if (instance == null) {
            instance = new ManagedUserHandler();
        }
        return instance;
    }
}
