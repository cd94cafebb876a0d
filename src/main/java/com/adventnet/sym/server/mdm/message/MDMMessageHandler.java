package com.adventnet.sym.server.mdm.message;

/** TODO */
public class MDMMessageHandler {

    private static MDMMessageHandler instance;

    public static synchronized MDMMessageHandler getInstance() {
        if (instance == null) {
            instance = new MDMMessageHandler();
        }
        return instance;
    }
}
