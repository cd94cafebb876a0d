package com.adventnet.sym.server.mdm.iosnativeapp;

/** TODO */
public class IosNativeAgentSettingsHandler {

    private static IosNativeAgentSettingsHandler instance;

    public static synchronized IosNativeAgentSettingsHandler getInstance() {
        if (instance == null) {
            instance = new IosNativeAgentSettingsHandler();
        }
        return instance;
    }
}
