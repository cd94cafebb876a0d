package com.me.mdm.server.enrollment.adminenroll;

/**
 * User assignment CSV for Windows Azure AD devices.
 */
public class WinAzureADAssignUserCSVProcessor extends AssignUserCSVProcessor {

    public WinAzureADAssignUserCSVProcessor() {
        super("WindowsAzureADAssignUser", 32);
    }
}
