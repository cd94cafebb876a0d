package com.me.mdm.server.enrollment.adminenroll;

/**
 * User assignment CSV for Knox Mobile Enrollment devices.
 */
public class KnoxAssignUserCSVProcessor extends AssignUserCSVProcessor {

    public KnoxAssignUserCSVProcessor() {
        // Rows default to template type 21; the label keys forOperation lookups.
        super("KnoxAssignUser", 21);
    }
}
