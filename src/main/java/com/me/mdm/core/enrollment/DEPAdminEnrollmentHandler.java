/*
 * Counts DEP devices per token. It reads the token's device ids from AppleDEPDeviceForEnrollment,
 * then counts the DeviceForEnrollment rows among them that belong to the customer's template 10.
 * The rows are split by whether MANAGED_DEVICE_ID is set.
 */
package com.me.mdm.core.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

/**
 * Apple devices of the Device Enrollment Program, per DEP token (AppleDEPDeviceForEnrollment
 * rows link a DeviceForEnrollment device to the token it came from).
 */
public class DEPAdminEnrollmentHandler extends AdminEnrollmentHandler {

    public DEPAdminEnrollmentHandler() {
        super(10);
    }

    private int count(Long customerID, Long tokenID, boolean enrolled) throws Exception {
        java.util.List devices = DBUtil.getDistinctColumnValue("AppleDEPDeviceForEnrollment", "ENROLLMENT_DEVICE_ID", MDMUtil.eq("AppleDEPDeviceForEnrollment", "TOKEN_ID", tokenID));
        // A token with no devices returns 0 before a criteria is built over an empty id list.
        if (devices.isEmpty()) {
            return 0;
        }
        // Example: the token lists ids 5, 6 and 7, and only 6 has a MANAGED_DEVICE_ID. Enrolled
        // counts 1 and unenrolled counts 2. Ids of other customers or templates add nothing.
        Criteria criteria = templateDevices(customerID).and(MDMUtil.eq("DeviceForEnrollment", "ENROLLMENT_DEVICE_ID", devices.toArray()))
                .and(new Criteria(Column.getColumn("DeviceForEnrollment", "MANAGED_DEVICE_ID"), null, enrolled ? QueryConstants.NOT_EQUAL : QueryConstants.EQUAL));
        return DBUtil.getRecordCount("DeviceForEnrollment", "ENROLLMENT_DEVICE_ID", criteria);
    }

    /**
     * Narrows the inherited one-argument count to the devices of one token.
     */
    public int getAdminEnrolledDeviceCount(Long customerID, Long tokenID) throws Exception {
        return count(customerID, tokenID, true);
    }

    public int getUnenrolledDeviceCount(Long customerID, Long tokenID) throws Exception {
        return count(customerID, tokenID, false);
    }
}
