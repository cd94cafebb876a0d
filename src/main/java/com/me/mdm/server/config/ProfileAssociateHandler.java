package com.me.mdm.server.config;

/** TODO */
public class ProfileAssociateHandler {

    private static ProfileAssociateHandler instance;

    public static synchronized ProfileAssociateHandler getInstance() {
        if (instance == null) {
            instance = new ProfileAssociateHandler();
        }
        return instance;
    }
}
