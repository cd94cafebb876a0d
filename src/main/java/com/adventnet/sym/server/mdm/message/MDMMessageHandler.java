package com.adventnet.sym.server.mdm.message;

import com.adventnet.ds.query.Criteria;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;

/**
 * Shows or hides a customer's console messages of the mobile-device module according to the
 * state they speak of.
 */
public class MDMMessageHandler {

    private static MDMMessageHandler instance;

    public static synchronized MDMMessageHandler getInstance() {
        if (instance == null) {
            instance = new MDMMessageHandler();
        }
        return instance;
    }

    /** NO_PROFILE_ADDED shows while the customer has no profile outside the trash; ENROLL messages while no device is managed. */
    public void messageAction(String messageName, long customerID) throws Exception {
        boolean show;
        // Any other message name falls to the managed-device rule, so a new message needs its own
        // branch here to be judged differently.
        if ("NO_PROFILE_ADDED".equals(messageName)) {
            // Trashed profiles do not count, so a customer whose profiles are all in the trash
            // sees the message again.
            Criteria criteria = MDMUtil.eq("Profile", "CUSTOMER_ID", customerID).and(MDMUtil.eq("Profile", "IS_MOVED_TO_TRASH", false));
            show = DBUtil.getRecordCount("Profile", "PROFILE_ID", criteria) == 0;
        } else {
            show = com.adventnet.sym.server.mdm.core.ManagedDeviceHandler.getInstance().getManagedDeviceCountForCustomer(customerID) == 0;
        }
        if (show) {
            MessageProvider.getInstance().unhideMessage(messageName, customerID);
        } else {
            MessageProvider.getInstance().hideMessage(messageName, customerID);
        }
    }
}
