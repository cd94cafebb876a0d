package com.me.mdm.server.enrollment.adminenroll;

/** TODO */
public class UserAssignmentStatusHandler {

    private static UserAssignmentStatusHandler instance;

    public static synchronized UserAssignmentStatusHandler getInstance() {
        if (instance == null) {
            instance = new UserAssignmentStatusHandler();
        }
        return instance;
    }
}
