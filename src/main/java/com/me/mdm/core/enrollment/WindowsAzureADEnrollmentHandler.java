package com.me.mdm.core.enrollment;

/**
 * Admin enrollment of windows devices that join the Azure AD of the customer and enroll through it.
 */
public class WindowsAzureADEnrollmentHandler extends AdminEnrollmentHandler {

    public WindowsAzureADEnrollmentHandler() {
        super(32);
    }

    /** The addresses to enter in Azure AD: discovery, terms of use and enrollment. */
    public org.json.JSONObject getAzureADEnrollmentDetails(Long customerID) throws Exception {
        // All three addresses are built from the same server base address, so a change of that
        // address changes every value to enter in Azure AD.
        String base = com.adventnet.sym.server.mdm.enroll.MDMEnrollmentUtil.getInstance().getServerBaseURL();
        // The customer ID is appended as text, e.g. customer 5 gives "...terms?customerId=5"; a
        // null ID gives "customerId=null".
        return new org.json.JSONObject().put("MDM_DISCOVERY_URL", base + "/EnrollmentServer/Discovery.svc")
                .put("MDM_TERMS_OF_USE_URL", base + "/mdm/enroll/azure/terms?customerId=" + customerID)
                .put("MDM_ENROLLMENT_URL", base + "/EnrollmentServer/Enrollment.svc");
    }
}
