package com.adventnet.sym.server.mdm.util;

/** TODO */
public class MDMUtil {

    private static MDMUtil instance;

    public static synchronized MDMUtil getInstance() {
        if (instance == null) {
            instance = new MDMUtil();
        }
        return instance;
    }
}
