package com.me.mdm.core.enrollment;

import com.adventnet.sym.server.mdm.enroll.MDMEnrollmentUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

/**
 * The technicians' own admin devices that run the admin app used to enroll other devices by NFC
 * (AdminDeviceDetails: UDID, LOGIN_ID, MODEL_NAME, ADDED_TIME).
 */
public class AdminDeviceHandler {

    /** Where technicians download the admin app. */
    public String getAdminAgentURL() {
        // The server base URL is read on each call, so a changed server address is picked up.
        return MDMEnrollmentUtil.getInstance().getServerBaseURL() + "/mdm/agent/admin/AdminApp.apk";
    }

    public int getAdminDeviceCount(Long loginID) throws Exception {
        // Counts only rows whose LOGIN_ID is this technician.
        return DBUtil.getRecordCount("AdminDeviceDetails", "UDID", MDMUtil.eq("AdminDeviceDetails", "LOGIN_ID", loginID));
    }

    /** The model of the technician's admin device, "--" without one. */
    public String getAdminDeviceModel(Long loginID) throws Exception {
        Object model = MDMUtil.getFirstValue("AdminDeviceDetails", MDMUtil.eq("AdminDeviceDetails", "LOGIN_ID", loginID), "MODEL_NAME");
        // "--" is a display placeholder. Callers cannot tell it from a model actually named "--".
        return model == null ? "--" : (String) model;
    }

    public String getAdminDeviceModelName(String udid) throws Exception {
        return (String) DBUtil.getValueFromDB("AdminDeviceDetails", "UDID", udid, "MODEL_NAME");
    }

    public void removeAdminDevice(String udid) throws Exception {
        // Deletes every row with this UDID.
        MDMUtil.getPersistence().delete(MDMUtil.eq("AdminDeviceDetails", "UDID", udid));
    }
}
