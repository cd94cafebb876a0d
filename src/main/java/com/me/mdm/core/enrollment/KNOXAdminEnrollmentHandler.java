package com.me.mdm.core.enrollment;

/**
 * Admin enrollment of samsung devices enrolled through Knox Mobile Enrollment.
 */
public class KNOXAdminEnrollmentHandler extends AdminEnrollmentHandler {

    /**
     * Passes 21 to the base handler, a value no other handler shown uses.
     */
    public KNOXAdminEnrollmentHandler() {
        super(21);
    }

    /** The JSON profile to upload to Knox Mobile Enrollment. */
    public String getKnoxMobileEnrollmentProfile(Long userID, Long customerID) throws Exception {
        // The base enrollment profile is sent as JSON text unchanged, so any field added to it
        // reaches the Knox upload as is.
        return getEnrollmentProfile(userID, customerID).toString();
    }
}
