package com.me.mdm.core.enrollment;

/**
 * Admin enrollment of apple devices enrolled with Apple Configurator.
 */
public class AppleConfiguratorEnrollmentHandler extends AdminEnrollmentHandler {

    public AppleConfiguratorEnrollmentHandler() {
        // Template type 11, Apple Configurator.
        super(11);
    }

    /**
     * {"enrollmentUrl": where Apple Configurator downloads the enrollment profile of the technician's template,
     * "serviceConfigUrl": the server's MDM service configuration that Apple Configurator reads for that template}.
     */
    public org.json.JSONObject getProfileDownloadURL(Long userID, Long customerID) throws Exception {
        // Both URLs share this base and the token query. For token T:
        // .../configurator?templateToken=T and .../configurator/serviceconfig?templateToken=T.
        String base = com.adventnet.sym.server.mdm.enroll.MDMEnrollmentUtil.getInstance().getServerBaseURL() + "/mdm/enroll/configurator";
        String token = "?templateToken=" + getTemplateToken(userID, customerID);
        return new org.json.JSONObject().put("enrollmentUrl", base + token).put("serviceConfigUrl", base + "/serviceconfig" + token);
    }
}
