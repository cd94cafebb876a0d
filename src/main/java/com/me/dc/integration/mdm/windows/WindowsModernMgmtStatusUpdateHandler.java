/*
 * Turns an agent's enrollment status report for one computer into an enrollment status update. The
 * report's APPLY_TYPE name is mapped to a numeric status. The serial number and UDID are read from
 * the computer's ComputerToDeviceMapping row. A JSON with template type 31 is built and given to
 * DeviceForEnrollmentHandler. Exceptions propagate to the caller.
 */
package com.me.dc.integration.mdm.windows;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMStringUtils;
import com.me.dc.integration.mdm.ModernMgmtStatusUpdateHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.core.enrollment.DeviceForEnrollmentHandler;

import java.util.Properties;
import java.util.logging.Level;

import org.json.JSONObject;

public class WindowsModernMgmtStatusUpdateHandler extends ModernMgmtStatusUpdateHandler {

    /**
     * Keys read from the agent's status properties, followed by the APPLY_TYPE values the switch
     * recognises.
     */
    public static final String APPLY_TYPE = "APPLY_TYPE";
    public static final String ERROR_CODE = "ERROR_CODE";
    public static final String ENROLLMENT_SUCCESS = "EnrollmentSuccess";
    public static final String ENROLLMENT_FAILED = "EnrollmentFailed";
    public static final String USER_DETAILS_UPDATED = "UserDetailsUpdated";
    public static final String WAITING_FOR_USER_LOGON = "WaitingForUserLogon";
    
    @Override
    public void handleStatusUpdate(final Properties agentStatusUpdateProps) throws Exception {
        // RESOURCE_ID must be a decimal string. Otherwise Long.valueOf throws
        // NumberFormatException to the caller.
        final Long resourceId = Long.valueOf((String) agentStatusUpdateProps.get("RESOURCE_ID"));
        // Must be present, because a switch on a null String throws NullPointerException.
        final String statusUpdateType = (String) agentStatusUpdateProps.get(APPLY_TYPE);
        Integer errorCode = null;
        Integer statusUpdateTypeInt = 0;
        // Map the agent's status name to the enrollment status code
        switch (statusUpdateType) {
            case ENROLLMENT_SUCCESS:
            	statusUpdateTypeInt = 0;
                break;
            case USER_DETAILS_UPDATED:
            	statusUpdateTypeInt = 301;
                break;
            case WAITING_FOR_USER_LOGON:
            	statusUpdateTypeInt = 302;
                break;
            case ENROLLMENT_FAILED:
            	// Only a failed enrollment reads ERROR_CODE, which must then be an integer string.
            	// A report of "EnrollmentFailed" with ERROR_CODE "5" sends status 9 and error code
            	// 5.
            	errorCode = Integer.valueOf((String)agentStatusUpdateProps.get(ERROR_CODE));
            	statusUpdateTypeInt = 9;
                break;
             default:
            	// Any unrecognised status name is sent as 10 instead of being rejected.
            	statusUpdateTypeInt = 10;
            	break;
        } 
        Row computerToDeviceMappingRow = DBUtil.getRowFromDB("ComputerToDeviceMapping", "RESOURCE_ID", resourceId);
        final String udid = (String) computerToDeviceMappingRow.get("UDID");
        final String serialNumber = (String) computerToDeviceMappingRow.get("SERVICETAG");
        
        JSONObject statusUpdateJson = new JSONObject();
        statusUpdateJson.put("TEMPLATE_TYPE", 31);
        // org.json drops a key whose value is null, so a row without a service tag sends no
        // SERIAL_NUMBER.
        statusUpdateJson.put("SERIAL_NUMBER", serialNumber);
        // UDID is sent only when it is non-empty.
        if (!MDMStringUtils.isEmpty(udid)) {
        	statusUpdateJson.put("UDID", udid);
        }
        statusUpdateJson.put("STATUS", statusUpdateTypeInt);
		// Present only for EnrollmentFailed, the one case that sets errorCode.
		if (errorCode != null) {
			statusUpdateJson.put("ERROR_CODE", errorCode);
		}
		if (errorCode != null) {
			logger.log(Level.INFO, "Going to update DeviceForEnrollmentStatus for DCResourceId {0} with status {1} and errorCode {2}", new Object[] {resourceId, statusUpdateType, errorCode});
		}
		else {
			logger.log(Level.INFO, "Going to update DeviceForEnrollmentStatus for DCResourceId {0} with status {1}", new Object[] {resourceId, statusUpdateType});
		}
		// The status is stored only after the mapping row has been read and the JSON built, so a
		// failure before this point stores nothing.
		new DeviceForEnrollmentHandler().addOrUpdateStatus(statusUpdateJson);			
		logger.log(Level.INFO, "Successfully updated DeviceForEnrollmentStatus for DCResourceId {0} with status {1}", new Object[] {resourceId, statusUpdateType});
    }
}
