package com.me.mdm.server.enrollment.adminenroll;

/**
 * User assignment CSV for Windows ICD devices.
 */
public class WindowsWICDAssignUserCSVProcessor extends AssignUserCSVProcessor {

    public WindowsWICDAssignUserCSVProcessor() {
        super("WindowsICDAssignUser", 30);
    }
}
