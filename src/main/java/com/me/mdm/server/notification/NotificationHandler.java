package com.me.mdm.server.notification;

/** TODO */
public class NotificationHandler {

    private static NotificationHandler instance;

    public static synchronized NotificationHandler getInstance() {
        if (instance == null) {
            instance = new NotificationHandler();
        }
        return instance;
    }
}
