package com.adventnet.sym.server.mdm.config;

/** TODO */
public class ProfileUtil {

    private static ProfileUtil instance;

    public static synchronized ProfileUtil getInstance() {
        if (instance == null) {
            instance = new ProfileUtil();
        }
        return instance;
    }
}
