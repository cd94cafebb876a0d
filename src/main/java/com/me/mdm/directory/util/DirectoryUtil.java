package com.me.mdm.directory.util;

/** TODO */
public class DirectoryUtil {

    private static DirectoryUtil instance;

    public static synchronized DirectoryUtil getInstance() {
        if (instance == null) {
            instance = new DirectoryUtil();
        }
        return instance;
    }
}
