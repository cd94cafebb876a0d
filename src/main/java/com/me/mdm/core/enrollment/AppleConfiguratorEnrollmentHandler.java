package com.me.mdm.core.enrollment;

/**
 * Admin enrollment of apple devices enrolled with Apple Configurator.
 */
public class AppleConfiguratorEnrollmentHandler extends AdminEnrollmentHandler {

    public AppleConfiguratorEnrollmentHandler() {
        super(11);
    }

    /** {"URL": where Apple Configurator downloads the enrollment profile of the technician's template}. */
    public org.json.JSONObject getProfileDownloadURL(Long userID, Long customerID) throws Exception {
        return new org.json.JSONObject().put("URL", com.adventnet.sym.server.mdm.enroll.MDMEnrollmentUtil.getInstance().getServerBaseURL()
                + "/mdm/enroll/configurator?templateToken=" + getTemplateToken(userID, customerID));
    }
}
