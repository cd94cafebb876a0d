package com.me.mdm.server.enrollment.adminenroll;

/**
 * User assignment CSV for Android zero-touch devices.
 */
public class AndroidZeroTouchAssignUserCSVProcessor extends AssignUserCSVProcessor {

    public AndroidZeroTouchAssignUserCSVProcessor() {
        // Rows default to template type 23; the label keys forOperation lookups.
        super("AndroidZeroTouchAssignUser", 23);
    }
}
