package com.me.mdm.server.enrollment.adminenroll;

/**
 * User assignment CSV for Android QR code devices.
 */
public class AndroidQRAssignUserCSVProcessor extends AssignUserCSVProcessor {

    public AndroidQRAssignUserCSVProcessor() {
        // Rows default to template type 22; the label keys forOperation lookups.
        super("AndroidQRAssignUser", 22);
    }
}
