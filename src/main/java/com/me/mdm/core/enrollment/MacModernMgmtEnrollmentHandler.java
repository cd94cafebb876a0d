package com.me.mdm.core.enrollment;

/**
 * Admin enrollment of macOS devices enrolled through the template link.
 */
public class MacModernMgmtEnrollmentHandler extends AdminEnrollmentHandler {

    public MacModernMgmtEnrollmentHandler() {
        // Passes 12 to the base handler, a value no other handler shown uses.
        super(12);
    }
}
