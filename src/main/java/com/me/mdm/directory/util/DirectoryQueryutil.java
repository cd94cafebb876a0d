package com.me.mdm.directory.util;

/** TODO */
public class DirectoryQueryutil {

    private static DirectoryQueryutil instance;

    public static synchronized DirectoryQueryutil getInstance() {
        if (instance == null) {
            instance = new DirectoryQueryutil();
        }
        return instance;
    }
}
