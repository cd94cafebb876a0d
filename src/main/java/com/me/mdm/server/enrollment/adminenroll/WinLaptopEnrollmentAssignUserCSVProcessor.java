package com.me.mdm.server.enrollment.adminenroll;

/**
 * User assignment CSV for Windows laptop devices.
 */
public class WinLaptopEnrollmentAssignUserCSVProcessor extends AssignUserCSVProcessor {

    public WinLaptopEnrollmentAssignUserCSVProcessor() {
        super("WindowsLaptopAssignUser", 31);
    }
}
