package com.me.mdm.server.enrollment.adminenroll;

/**
 * User assignment CSV for Chrome OS devices.
 */
public class GSuiteChromeAssignUserCSVProcessor extends AssignUserCSVProcessor {

    public GSuiteChromeAssignUserCSVProcessor() {
        // Rows default to template type 40; the label keys forOperation lookups.
        super("GSuiteChromeAssignUser", 40);
    }
}
