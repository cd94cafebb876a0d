package com.me.mdm.directory.util;

/** TODO */
public class DirectoryResetHandler {

    private static DirectoryResetHandler instance;

    public static synchronized DirectoryResetHandler getInstance() {
        if (instance == null) {
            instance = new DirectoryResetHandler();
        }
        return instance;
    }
}
