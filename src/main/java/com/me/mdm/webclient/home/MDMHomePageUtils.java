package com.me.mdm.webclient.home;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.mdm.enroll.MDMEnrollmentUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import org.json.JSONObject;

/**
 * Data of the mobile-device home page widgets.
 */
public class MDMHomePageUtils {

    /**
     * The data-protection widget: how many of the server's protection steps are done (APNs
     * certificate, NAT address for devices outside, privacy settings saved, HTTPS certificate
     * of its own) as a percentage, shown until all are done.
     */
    public JSONObject getGdprWidgetProps() throws Exception {
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        // Each entry is one step, and only the number done matters. Privacy settings count as done
        // when any MDMPrivacySettings row exists for the customer.
        boolean[] steps = {
            MDMEnrollmentUtil.getInstance().isAPNsConfigured(),
            MDMEnrollmentUtil.getInstance().isNATConfigured(),
            MDMUtil.getFirstValue("MDMPrivacySettings", MDMUtil.eq("MDMPrivacySettings", "CUSTOMER_ID", customerID), "CUSTOMER_ID") != null,
            new com.me.mdm.certificate.CertificateHandler().getAppropriateCertificate() != null
        };
        int done = 0;
        for (boolean step : steps) {
            done += step ? 1 : 0;
        }
        // Example: 3 of 4 steps done gives 75, and the widget is shown. 4 of 4 gives 100, and it
        // is hidden.
        long percent = Math.round(done * 100.0 / steps.length);
        JSONObject json = new JSONObject();
        json.put("showGdprWidget", percent < 100);
        json.put("securePercent", percent);
        // Both messages get the done count and the total as arguments.
        json.put("secureMessage", I18N.getMsg(percent < 100 ? "mdm.gdpr.widget.steps_pending" : "mdm.gdpr.widget.secured", done, steps.length));
        return json;
    }
}
