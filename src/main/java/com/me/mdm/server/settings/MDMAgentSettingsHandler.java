package com.me.mdm.server.settings;

/** TODO */
public class MDMAgentSettingsHandler {

    private static MDMAgentSettingsHandler instance;

    public static synchronized MDMAgentSettingsHandler getInstance() {
        if (instance == null) {
            instance = new MDMAgentSettingsHandler();
        }
        return instance;
    }
}
