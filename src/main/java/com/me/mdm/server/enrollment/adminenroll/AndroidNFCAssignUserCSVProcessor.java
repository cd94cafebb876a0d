package com.me.mdm.server.enrollment.adminenroll;

/**
 * User assignment CSV for Android NFC devices.
 */
public class AndroidNFCAssignUserCSVProcessor extends AssignUserCSVProcessor {

    public AndroidNFCAssignUserCSVProcessor() {
        // Rows default to template type 20; the label keys forOperation lookups.
        super("AndroidNFCAssignUser", 20);
    }
}
