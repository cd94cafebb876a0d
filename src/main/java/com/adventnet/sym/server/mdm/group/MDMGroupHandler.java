package com.adventnet.sym.server.mdm.group;

/** TODO */
public class MDMGroupHandler {

    private static MDMGroupHandler instance;

    public static synchronized MDMGroupHandler getInstance() {
        if (instance == null) {
            instance = new MDMGroupHandler();
        }
        return instance;
    }
}
