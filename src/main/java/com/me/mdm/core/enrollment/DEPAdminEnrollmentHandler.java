package com.me.mdm.core.enrollment;

/** TODO */
public class DEPAdminEnrollmentHandler {
}
