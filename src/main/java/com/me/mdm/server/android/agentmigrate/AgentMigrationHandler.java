package com.me.mdm.server.android.agentmigrate;

/** TODO */
public class AgentMigrationHandler {

    private static AgentMigrationHandler instance;

    public static synchronized AgentMigrationHandler getInstance() {
        if (instance == null) {
            instance = new AgentMigrationHandler();
        }
        return instance;
    }
}
