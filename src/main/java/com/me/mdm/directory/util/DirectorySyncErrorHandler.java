package com.me.mdm.directory.util;

/** TODO */
public class DirectorySyncErrorHandler {

    private static DirectorySyncErrorHandler instance;

    public static synchronized DirectorySyncErrorHandler getInstance() {
        if (instance == null) {
            instance = new DirectorySyncErrorHandler();
        }
        return instance;
    }
}
