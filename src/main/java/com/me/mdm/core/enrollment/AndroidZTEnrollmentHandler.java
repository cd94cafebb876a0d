package com.me.mdm.core.enrollment;

/**
 * Admin enrollment of android devices enrolled through zero-touch provisioning.
 */
public class AndroidZTEnrollmentHandler extends AdminEnrollmentHandler {

    public AndroidZTEnrollmentHandler() {
        // Template type 23, zero touch.
        super(23);
    }

    /** The JSON configuration to paste into the zero-touch portal. */
    public String getZTEnrollmentProfile(Long userID, Long customerID) throws Exception {
        // The enrollment profile goes under Android's provisioning admin extras bundle key, which
        // provisioning hands on to the admin app.
        return new org.json.JSONObject().put("android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE", getEnrollmentProfile(userID, customerID)).toString();
    }
}
