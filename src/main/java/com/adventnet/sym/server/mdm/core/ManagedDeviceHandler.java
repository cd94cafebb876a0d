package com.adventnet.sym.server.mdm.core;

/** TODO */
public class ManagedDeviceHandler {

    private static ManagedDeviceHandler instance;

    public static synchronized ManagedDeviceHandler getInstance() {
        if (instance == null) {
            instance = new ManagedDeviceHandler();
        }
        return instance;
    }
}
