package com.me.mdm.server.enrollment.adminenroll;

/**
 * User assignment CSV for Apple Configurator devices.
 */
public class AppleConfigAssignUserCSVProcessor extends AssignUserCSVProcessor {

    public AppleConfigAssignUserCSVProcessor() {
        // Rows default to template type 11; the label keys forOperation lookups.
        super("AppleConfigAssignUser", 11);
    }
}
