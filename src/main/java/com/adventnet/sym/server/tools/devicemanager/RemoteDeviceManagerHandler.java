/*
 * Turns a Device Manager reply from a managed computer into a flat JSON result for the web client.
 * handleDeviceManagerData unwraps isSuccess, responseMessage, responseCode and responseData, and
 * picks a branch by response code. Each branch hands the payload to handleDeviceMgrResponseData,
 * which copies the fields, and the device-list and driver-action codes also record an action-log
 * event. Callers reach one shared instance through getInstance. incrementMETrackValues separately
 * bumps usage counters for enable/disable driver requests, and getDestWebClientID reads the target
 * client ID from a reply.
 */
package com.adventnet.sym.server.tools.devicemanager;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.toolsgateway.systemmanager.SMConstants;
import com.adventnet.sym.server.toolsgateway.systemmanager.SMSession;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;

import java.util.HashMap;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the response data retrieved from client n/w
 * Converts JSONObject after type conversion and formatting to send to web client
 */
public class RemoteDeviceManagerHandler {

    /**
     * Lazily created singleton; only getInstance assigns it.
     */
    private static RemoteDeviceManagerHandler remDeviceManagerHandler;
    Logger logger = Logger.getLogger("RemoteDeviceManagerLogger");
    final Object lockObject = new Object();

    /**
     * Synchronized so concurrent first calls cannot build two instances.
     */
    public static synchronized RemoteDeviceManagerHandler getInstance() {
        if (remDeviceManagerHandler == null) {
            remDeviceManagerHandler = new RemoteDeviceManagerHandler();
        }
        return remDeviceManagerHandler;
    }

    /**
     * Entry point to process Device manager response data
     *
     * @param   jsonObj    JSONObject
     * @param   sessionID String
     * @param   smSession  SMSession
     *
     * @return  JSONObject
     *
     * @throws  JSONException
     */
    public JSONObject handleDeviceManagerData(JSONObject jsonObj, String sessionID, SMSession smSession) throws JSONException {
        JSONObject respJSON = null;
        JSONObject json = new JSONObject();
        JSONObject retJSON = new JSONObject();
        // Stays 0 unless a success reply supplies a code, so error replies and unrecognised
        // isSuccess values report RESPONSE_CODE 0.
        Long responseCode = 0L;
        try {
            // The cast requires isSuccess to be an Integer; any other type throws
            // ClassCastException, and the catch then returns a result holding only TOOLS_ID.
            Integer isSuccess = (Integer) jsonObj.get("isSuccess");
            if (isSuccess == 1) {
                respJSON = (JSONObject) jsonObj.get("responseMessage");
                // Parsed through toString so the code may arrive as a JSON number or a numeric
                // string, e.g. "10003" becomes 10003L.
                responseCode = Long.valueOf(respJSON.get("responseCode").toString());
                json = (JSONObject) respJSON.get("responseData");
                // An empty payload skips STATUS entirely, so the result then carries only
                // RESPONSE_CODE and TOOLS_ID.
                if (json != null && json.length() != 0) {
                    logger.log(Level.INFO, "ResponseCode {0} - Device Manager Native Response - {1}", new Object[]{responseCode, json.toString()});
                    // Each known code formats the payload the same way, and only the device list
                    // and driver action also write an action-log entry. An unmatched code leaves
                    // retJSON empty before STATUS is added.
                    if (Objects.equals(responseCode, SMConstants.DeviceManager.ResponseCode.DEVICE_LIST)) {
                        retJSON = handleDeviceMgrResponseData(json);
                        addDeviceManagerActionLogEntry(smSession, responseCode);
                    } else if (Objects.equals(responseCode, SMConstants.DeviceManager.ResponseCode.DRIVERS_LIST)) {
                        retJSON = handleDeviceMgrResponseData(json);
                    } else if (Objects.equals(responseCode, SMConstants.DeviceManager.ResponseCode.DRIVER_INFO)) {
                        retJSON = handleDeviceMgrResponseData(json);
                    } else if (Objects.equals(responseCode, SMConstants.DeviceManager.ResponseCode.DRIVER_ACTION)) {
                        retJSON = handleDeviceMgrResponseData(json);
                        addDeviceManagerActionLogEntry(smSession, responseCode);
                    }
                    // Set even when the code matched no branch, so SUCCESS here only means the
                    // client reported success with data.
                    retJSON.put("STATUS", "SUCCESS");
                    // Carries the web client ID into the result under the same key that
                    // getDestWebClientID reads.
                    if (json.has("WebClientID")) {
                        retJSON.put("WebClientID", json.get("WebClientID"));
                    }
                }
            } else if (isSuccess == 0) {
                respJSON = (JSONObject) jsonObj.get("responseMessage");
                retJSON.put("STATUS", "ERROR");
            }
            retJSON.put("RESPONSE_CODE", responseCode);
            retJSON.put("TOOLS_ID", ToolConstants.ToolID.DEVICE_MANAGER);
        } catch (final Exception ex) {
            logger.log(Level.SEVERE, "Exception while handleDeviceManagerData - ", ex);
            retJSON.put("TOOLS_ID", ToolConstants.ToolID.DEVICE_MANAGER);
        }
        return retJSON;
    }


    /**
     * Processes Operation specific Device manager response data
     *
     * @param   json JSONObject
     *
     * @return  JSONObject
     */
    public JSONObject handleDeviceMgrResponseData(JSONObject json) {
        // Copies only the recognised keys, under the same names except Remarks, which becomes
        // ACTION_REMARKS. Every other payload key is dropped.
        JSONObject returnJSON = new JSONObject();
        String ACTION_RESULT = "ACTION_RESULT";
        String ACTION_NAME = "ACTION_NAME";
        String REMARKS = "Remarks";
        String ACTION_REMARKS = "ACTION_REMARKS";
        String DEVICE_LIST = "DEVICE_LIST";
        String DRIVERS_ENABLE_COUNT = "DRIVERS_ENABLE_COUNT";
        String DRIVERS_COUNT = "DRIVERS_COUNT";
        String DRIVER_LIST = "DRIVER_LIST";
        String DRIVER_INFO = "DRIVER_INFO";
        try {
            // ACTION_RESULT wins over ACTION_NAME: when both are present only ACTION_RESULT is
            // copied.
            if (json.has(ACTION_RESULT)) {
                returnJSON.put(ACTION_RESULT, json.get(ACTION_RESULT));
            } else if (json.has(ACTION_NAME)) {
                returnJSON.put(ACTION_NAME, json.get(ACTION_NAME));
            }
            if (json.has(REMARKS)) {
                returnJSON.put(ACTION_REMARKS, json.get(REMARKS));
            }
            // The enabled and total driver counts are copied only alongside a device list. Without
            // one they are ignored.
            if (json.has(DEVICE_LIST)) {
                returnJSON.put(DEVICE_LIST, json.get(DEVICE_LIST));
                if (json.has(DRIVERS_ENABLE_COUNT)) {
                    returnJSON.put(DRIVERS_ENABLE_COUNT, json.get(DRIVERS_ENABLE_COUNT));
                }
                if (json.has(DRIVERS_COUNT)) {
                    returnJSON.put(DRIVERS_COUNT, json.get(DRIVERS_COUNT));
                }
            }
            if (json.has(DRIVER_LIST)) {
                returnJSON.put(DRIVER_LIST, json.get(DRIVER_LIST));
            }
            if (json.has(DRIVER_INFO)) {
                returnJSON.put(DRIVER_INFO, json.get(DRIVER_INFO));
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while handleDeviceMgrResponseData - ", ex);
        }
        return returnJSON;
    }

    /**
     * Increment METrack values for Device Manager actions
     *
     * @param   requestCode       Integer
     * @param  operationString    String
     */
    public void incrementMETrackValues(Integer requestCode, String operationString) {
        // Only request code 10003 maps to a counter. For every other code operation stays null and
        // nothing is recorded.
        try {
            String operation = null;
            Boolean isQuickAction = Boolean.FALSE;
            switch (requestCode) {
                // enable/disable driver action
                case 10003:
                    // The comparison is case-sensitive, so any value other than exactly ENABLE,
                    // such as enable or DISABLE, counts as a disable. A null operationString
                    // throws here and is only logged.
                    if (operationString.equals("ENABLE")) {
                        operation = "DMEnableCount";
                    } else {
                        operation = "DMDisableCount";
                    }
                    break;
            }

            if (operation != null) {
                // The tracker is driven by three properties: the implementing class name, the
                // counter to bump and the quick-action flag, which is always false here.
                Properties meTrackProps = new Properties();
                meTrackProps.put("meTrackClassName", "com.adventnet.sym.server.medc.MEDCTrackerToolsImpl");
                meTrackProps.put("meTrackParamName", operation);
                meTrackProps.put("isQuickAction", isQuickAction);
                METrackParamManager.incrementMETrackParams(meTrackProps);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while incrementMETrackValues - ", ex);
        }
    }

    /**
     *  Add entry to Action Log table for Device Manager actions
     *
     * @param smSession    SMSession
     * @param responseCode Long
     */
    private void addDeviceManagerActionLogEntry(SMSession smSession, Long responseCode) {
        // Builds the event text from the computer name looked up by the session's resource ID. Any
        // failure, including a lookup that returns no map, is logged and the event is skipped.
        try {
            Long resourceID = smSession.getResourceId();
            Long customerID = smSession.getCustomerID();
            HashMap resMap = LiveConnectUtil.getInstance().getComputerDetails(resourceID);
            String remarksArgs = null;
            String message = null;
            String compName = (String) resMap.get("computerName");
            if (Objects.equals(responseCode, SMConstants.DeviceManager.ResponseCode.DEVICE_LIST)) {
                // Remarks arguments are joined with @@@, e.g. computer PC-01 and initiator admin
                // give PC-01@@@admin.
                remarksArgs = compName + "@@@" + smSession.getInitiatorName();
                message = I18N.getMsg("dc.windowslivetools.devmgr.initiated", new Object[]{compName,smSession.getInitiatorName()});
            } else if (Objects.equals(responseCode, SMConstants.DeviceManager.ResponseCode.DRIVER_ACTION)) {
                remarksArgs = compName;
                message = I18N.getMsg("dc.windowslivetools.devmgr.operation_suc", new Object[]{compName});
            }
            // For a code other than these two, message and remarksArgs stay null but the event is
            // still added.
            DCEventLogUtil.getInstance().addEvent(EventConstant.DM_SUCCESS, smSession.getInitiatorName(), resMap, message, remarksArgs, true, customerID);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while addDeviceManagerActionLogEntry - ", ex);
        }
    }

    /**
     * Retrieves destination WebClient ID
     *
     * @param jsonObject jsonObject
     *
     * @return Long
     *
     */
    public Long getDestWebClientID(JSONObject jsonObject) {
        // Expects WebClientID stored as a string, e.g. "42" returns 42L. A non-string value fails
        // the cast.
        String desWebClientID = null;
        try {
            desWebClientID = (String) jsonObject.get("WebClientID");
            return  Long.valueOf(desWebClientID);
        } catch (JSONException ex) {
            logger.log(Level.SEVERE, "Exception while getDestWebClientID - ", ex);
        }
        return Long.valueOf(desWebClientID);
    }

}
