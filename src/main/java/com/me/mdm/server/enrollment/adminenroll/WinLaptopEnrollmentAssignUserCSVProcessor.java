package com.me.mdm.server.enrollment.adminenroll;

/** TODO */
public class WinLaptopEnrollmentAssignUserCSVProcessor {
}
