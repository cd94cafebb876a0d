package com.adventnet.sym.server.mdm.iosnativeapp;

/** TODO */
public class IosNativeAppHandler {

    private static IosNativeAppHandler instance;

    public static synchronized IosNativeAppHandler getInstance() {
        if (instance == null) {
            instance = new IosNativeAppHandler();
        }
        return instance;
    }
}
