package com.me.mdm.server.ios.apns;

import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;

/**
 * The console messages about the APNs certificate (missing, expiring, expired, gateway not
 * reachable): shown or hidden from the certificate's state.
 */
public class APNSCommunicationErrorHandler {

    private static final String[] MESSAGES = {"APNS_NOT_CONFIGURED", "APNS_EXPIRY_WARNING", "APNS_EXPIRED", "APNS_COMMUNICATION_ERROR"};

    public static void hideAllAPNSMessages() {
        for (String message : MESSAGES) {
            MessageProvider.getInstance().hideMessage(message);
        }
    }

    /** Shows the message that fits the certificate now: none, expiring (30 days or less) or expired. */
    public static void apnsMessageAction() throws Exception {
        // Everything is hidden first, so at most one of these messages is shown afterwards.
        hideAllAPNSMessages();
        if (!com.adventnet.sym.server.mdm.enroll.MDMEnrollmentUtil.getInstance().isAPNsConfigured()) {
            MessageProvider.getInstance().unhideMessage("APNS_NOT_CONFIGURED");
            return;
        }
        long days = MDMUtil.getInstance().getAPNSExpiryPendingDays();
        // Zero or fewer days means expired; 1 to 30 days warns; more than 30 shows nothing.
        if (days <= 0) {
            MessageProvider.getInstance().unhideMessage("APNS_EXPIRED");
        } else if (days <= 30) {
            MessageProvider.getInstance().unhideMessage("APNS_EXPIRY_WARNING");
        }
    }
}
