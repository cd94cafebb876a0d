package com.me.mdm.server.android.knox;

/** TODO */
public class KnoxUtil {

    private static KnoxUtil instance;

    public static synchronized KnoxUtil getInstance() {
        if (instance == null) {
            instance = new KnoxUtil();
        }
        return instance;
    }
}
