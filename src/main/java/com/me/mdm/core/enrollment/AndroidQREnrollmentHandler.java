package com.me.mdm.core.enrollment;

/**
 * Admin enrollment of android devices enrolled by scanning a QR code at set-up.
 */
public class AndroidQREnrollmentHandler extends AdminEnrollmentHandler {

    public AndroidQREnrollmentHandler() {
        // Template type 22, Android QR.
        super(22);
    }

    /** Where the console loads the QR code of the technician's template (the code holds the enrollment profile). */
    public String getQrImageUrl(Long userID, Long customerID) throws Exception {
        // A server-relative path. Calling it creates the technician's token if there is none yet.
        return "/mdm/enroll/qrcode?templateToken=" + getTemplateToken(userID, customerID);
    }
}
