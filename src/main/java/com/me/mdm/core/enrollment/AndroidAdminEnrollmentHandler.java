package com.me.mdm.core.enrollment;

/**
 * Admin enrollment of android devices enrolled by the administrator with NFC.
 */
public class AndroidAdminEnrollmentHandler extends AdminEnrollmentHandler {

    public AndroidAdminEnrollmentHandler() {
        // Template type 20, Android NFC.
        super(20);
    }
}
