package com.me.mdm.server.role;

/** TODO */
public class RBDAUtil {

    private static RBDAUtil instance;

    public static synchronized RBDAUtil getInstance() {
        if (instance == null) {
            instance = new RBDAUtil();
        }
        return instance;
    }
}
