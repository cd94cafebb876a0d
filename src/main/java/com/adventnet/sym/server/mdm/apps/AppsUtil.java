package com.adventnet.sym.server.mdm.apps;

/** TODO */
public class AppsUtil {

    private static AppsUtil instance;

    public static synchronized AppsUtil getInstance() {
        if (instance == null) {
            instance = new AppsUtil();
        }
        return instance;
    }
}
