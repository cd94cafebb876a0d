/*
 * Supports remote registry sessions through a lazily created singleton. Its constructor reads the
 * websocket gateway ports once from the web server settings into static fields.
 * getRemRegRequestDoForNS turns a session's properties into nine name/value AgentRequestParams
 * rows, choosing the NAT port or the gateway port by the SSL flag. updateRemRegStatusInfo pushes a
 * JSON status into the live gateway session, and addRegistryEvents maps a status code to an event
 * id and a remark key before writing an action log entry. The export methods insert or update a
 * SystemManagerExportHistory row keyed by session, resource and export time, and read a customer's
 * SystemManagerExportSettings row into JavaScript-encoded JSON.
 */
package com.adventnet.sym.server.tools.registry;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.toolsgateway.registry.RRSession;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteRegistryUtil {

    /**
     * One named logger is used by every method, so registry failures from this class all land in
     * the same log.
     */
    private Logger remRegLogger = Logger.getLogger("RemRegLogger");

    /**
     * Holder for the single instance; it is only assigned inside the synchronized getInstance.
     */
    private static RemoteRegistryUtil remRegistryUtil;

    private static final String WS_PORT = "ws.port";

    private static final String WSS_PORT = "wss.port";

    private static final String COMPUTER_NAME = "computerName";

    private static final String EVT_RESOURCE_ID = "resourceID";

    private static final String REASON_MSG = "reasonMessage";

    /**
     * Codes 1 to 3 are session outcomes and 10 to 12 are user operations. Both getRemarksForStatus
     * and addRegistryEvents switch on these values, so a new code must be added to both switches.
     */
    private static final int REGISTRY_SUCCESS = 1;

    private static final int REGISTRY_FAILURE = 2;

    private static final int REGISTRY_CLOSE = 3;

    protected static final int REGISTRY_KEY_DEL = 10;

    protected static final int REGISTRY_VALUE_DEL = 11;

    protected static final int REGISTRY_EXPORT = 12;

    /**
     * I18N message keys that getRemarksForStatus pairs one-to-one with the status codes above.
     */
    private static final String REGISTRY_SUCCESS_MSG = "dc.windowslivetools.registry.SUCCESS_MSG";

    private static final String REGISTRY_FAILURE_MSG = "dc.windowslivetools.registry.FAILURE_MSG";

    private static final String REGISTRY_CLOSE_MSG = "dc.windowslivetools.registry.CLOSE_MSG";

    protected static final String REGISTRY_KEYDEL_MSG = "dc.windowslivetools.registry.del_key_event";

    protected static final String REGISTRY_VALDEL_MSG = "dc.windowslivetools.registry.del_val_event";

    protected static final String REGISTRY_EXPORT_MSG = "dc.windowslivetools.registry.export_event";

    /**
     * Filled only by updateGatewayPorts during construction and never refreshed. If the WSS port
     * cannot be parsed, both ports keep the default 0. If only the WS port fails, the secure port
     * is set and the non-secure port stays 0.
     */
    private static int gatewaySecurePort;

    private static int gatewayNonSecurePort;

    /**
     * Synchronized so that concurrent first calls create one instance and read the web server
     * settings only once.
     */
    public static synchronized RemoteRegistryUtil getInstance() {

        if (remRegistryUtil == null) {
            remRegistryUtil = new RemoteRegistryUtil();
        }
        return remRegistryUtil;
    }

    private RemoteRegistryUtil() {
        updateGatewayPorts();
    }

    /**
     * Any exception, including a NumberFormatException from Integer.valueOf when a port property
     * is absent, is logged and swallowed, so construction always succeeds.
     */
    private void updateGatewayPorts() {

        try {
            Properties webSettingsProps = WebServerUtil.getWebServerSettings(false);

            gatewaySecurePort = Integer.valueOf(webSettingsProps.getProperty(WSS_PORT));
            gatewayNonSecurePort = Integer.valueOf(webSettingsProps.getProperty(WS_PORT));
        }
        catch (Exception ex) {
            remRegLogger.log(Level.SEVERE, "RemoteRegistryUtil::updateGatewayPorts - Exception while updating gateway ports", ex);
        }

    }

    /**
     * Returns the value cached at construction, so later changes to the web server settings are
     * not seen.
     */
    public int getGatewaySecurePort() {
        return gatewaySecurePort;
    }

    public int getGatewayNonSecurePort() {
        return gatewayNonSecurePort;
    }

    /**
     * Method used to construct DataObject with Remote registry details for NS request.
     *
     * @param registryDetailProps
     * Properties used to build the request parameters <br>
     * --- MEMBER_ID - Registry member Id <br>
     * --- SESSION_ID - Session Id of Remote Registry session <br>
     * --- USE_SSL    - true/false <br>
     * --- PORT       - Port used for Natting/Gateway. <br>
     * --- USER_NAME  - Name of the requester. <br>
     * --- IS_USER_LOGGED_IN - True if user is logged in <br>
     * --- DOMAIN_NAME - Domain name of logged in user <br>
     * @return DataObject with Remote registry detail
     */
    public DataObject getRemRegRequestDoForNS(Properties registryDetailProps) {

        String sourceMethod = "RemoteRegistryUtil::getRemRegRequestDoForNS";
        // Must equal the number of switch cases below (0 to 8); one row is added per index.
        int totalRcpDetail = 9;
        DataObject requestDO = null;
        String gatewayPort = null;
        boolean useSsl = false;

        try {
            // The useSsl entry must be present, since calling toString on a missing entry throws a
            // NullPointerException that the DataAccessException handler does not catch. Any text
            // other than "true" (case-insensitive) yields false.
            useSsl = Boolean.valueOf(registryDetailProps.get("useSsl").toString());
            if (useSsl) {
                // String.valueOf turns a missing entry into the text "null", which is why the next
                // check compares against "null". For example, natPort absent or 0 falls back to
                // gatewayPort; if gatewayPort is also missing, PORT is sent as the text "null".
                gatewayPort = String.valueOf(registryDetailProps.get("natPort"));
                if (gatewayPort.equals("null") || gatewayPort.equals("0")) {
                    gatewayPort = String.valueOf(registryDetailProps.get("gatewayPort"));
                }
            }
            else {
                gatewayPort = String.valueOf(registryDetailProps.get("gatewayPort"));
            }
            // Created before the rows are built, so the result is null only when
            // constructDataObject itself throws.
            requestDO = SyMUtil.getPersistence().constructDataObject();
            if (!registryDetailProps.isEmpty()) {
                // The loop index fixes the row order: MEMBER_ID, SESSION_ID, USE_SSL, PORT,
                // DCREMREG_INITIATEDBY, USER_NAME, IS_USER_LOGGED_IN, DOMAIN_NAME, then PASSWORD,
                // which is always the literal "NA".
                for (int i = 0; i < totalRcpDetail; i++) {
                    Row remRegRow = new Row("AgentRequestParams");
                    switch (i) {
                        case 0:
                            remRegRow.set("PARAM_NAME", "MEMBER_ID");
                            remRegRow.set("PARAM_VALUE", registryDetailProps.get("nativeMemberId"));
                            break;
                        case 1:
                            remRegRow.set("PARAM_NAME", "SESSION_ID");
                            remRegRow.set("PARAM_VALUE", registryDetailProps.get("sessionId"));
                            break;
                        case 2:
                            remRegRow.set("PARAM_NAME", "USE_SSL");
                            // Sends the parsed boolean rather than the raw property, so the value
                            // is always "true" or "false".
                            remRegRow.set("PARAM_VALUE", String.valueOf(useSsl));
                            break;
                        case 3:
                            remRegRow.set("PARAM_NAME", "PORT");
                            remRegRow.set("PARAM_VALUE", gatewayPort);
                            break;
                        case 4:
                            remRegRow.set("PARAM_NAME", "DCREMREG_INITIATEDBY");
                            remRegRow.set("PARAM_VALUE", registryDetailProps.get("registryInitiator"));
                            break;
                        case 5:
                            remRegRow.set("PARAM_NAME", "USER_NAME");
                            remRegRow.set("PARAM_VALUE", registryDetailProps.get("joinedUserName"));
                            break;
                        case 6:
                            remRegRow.set("PARAM_NAME", "IS_USER_LOGGED_IN");
                            remRegRow.set("PARAM_VALUE", registryDetailProps.get("isUserLoggedIn"));
                            break;
                        case 7:
                            remRegRow.set("PARAM_NAME", "DOMAIN_NAME");
                            remRegRow.set("PARAM_VALUE", registryDetailProps.get("domainName"));
                            break;
                        case 8:
                            remRegRow.set("PARAM_NAME", "PASSWORD");
                            remRegRow.set("PARAM_VALUE", "NA");
                            break;
                        default:
                            break;
                    }
                    requestDO.addRow(remRegRow);
                }
            }
        }
        catch (DataAccessException dae) {
            remRegLogger.log(Level.SEVERE, sourceMethod + " - Exception while constructing NS request data", dae);
        }

        return requestDO;
    }

    /**
     * Method used to update latest Registry status of particular session in the gateway session.
     *
     * @param remRegStatusDetail Must contain following details <br>
     *            --- sessionId - Registry session id<br>
     *            --- resourceId - Resource to be connected for this particular registry session<br>
     *            --- customerId - Customer id<br>
     *            --- registryStatus - Connection status -> 1 / 2 / 3 <br>
     *            --- registryRemarks - Remarks related to particular session<br>
     * @return true if the status was updated, false otherwise
     */
    public boolean updateRemRegStatusInfo(Properties remRegStatusDetail) {
        String sourceMethod = "RemoteRegistryUtil::updateRemRegStatusInfo";

        try {
            // An empty detail set returns false without touching any gateway session.
            if (remRegStatusDetail.isEmpty()) {
                return false;
            }

            JSONObject remRegStatusInfo = consRemRegistryConStatus(remRegStatusDetail);
            // The session is fetched under the RCP tool id, while the JSON built above carries the
            // REGISTRY tool id. If no session exists, the null result makes the next call throw,
            // and the handler below turns that into false.
            RRSession remRegSession = (RRSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.RCP, remRegStatusDetail.getProperty("sessionId"));
            remRegSession.setSessionConnectionStatus(remRegStatusInfo);
            return true;
        }
        catch (Exception ex) {
            remRegLogger.log(Level.SEVERE, sourceMethod + " - Exception while updating Registry status info with statusDetails : " + remRegStatusDetail, ex);
            return false;
        }
    }

    /**
     * Copies five session fields into a status JSON for the gateway session and tags it with the
     * REGISTRY tool id. Missing properties come back as null from getProperty.
     */
    private JSONObject consRemRegistryConStatus(Properties registryProps) throws JSONException {
        JSONObject rrStatusDetails = new JSONObject();

        rrStatusDetails.put("resourceId", registryProps.getProperty("resourceId"));
        rrStatusDetails.put("customerId",registryProps.getProperty("customerId"));
        rrStatusDetails.put("toolId", ToolConstants.ToolID.REGISTRY);
        rrStatusDetails.put("sessionId", registryProps.getProperty("sessionId"));
        rrStatusDetails.put("status", registryProps.getProperty("registryStatus"));
        rrStatusDetails.put("statusMessage", registryProps.getProperty("registryRemarks"));
        return rrStatusDetails;
    }

    /**
     * Method used to add the registry Success / Failure Events.
     *
     * @param resourceId Resource Id of the computer.
     * @param userName Name of the login user. must
     * @param computerName Computer name for which the event is to be added. can be null
     * @param domainName Domain name for which the event to be added. can be null
     * @param reasonMessage Remarks to be added in the action log
     * @param statusCode 1/2 etc.
     * @param custId Customer id, 0 to look it up from the resource
     * @param remarksArgsEvent Remark arguments; computer and user name are used when null
     */
    public void addRegistryEvents(long resourceId, String userName, String computerName, String domainName, String reasonMessage, int statusCode, Long custId, Object remarksArgsEvent) {
        String sourceMethod = "RemoteRegistryUtil::addRegistryEvents";

        String strRemarks = "";
        Object remarkArgs = null;
        int iEventConst = statusCode;
        String reasonMsg = "";

        try {
            HashMap resMap = new HashMap();
            resMap.put(EVT_RESOURCE_ID, resourceId);
            // A null computer or domain name is resolved from the resource id, so callers may pass
            // null for either.
            if (computerName == null) {
                computerName = SoMUtil.getInstance().getComputerName(resourceId);
            }

            if (domainName == null) {
                domainName = LiveConnectUtil.getInstance().getDomainNameFromResourceID(resourceId);
            }

            // A custId of 0 means the customer is looked up from the resource. A null custId fails
            // on unboxing here, and the handler below swallows it, so no event is added.
            if (custId == 0L) {
                custId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceId);
            }

            // The literal "--" is logged as is. Any other reasonMessage is treated as an I18N key,
            // and a null reasonMessage throws, so no event is added.
            if (reasonMessage.equals("--")) {
                reasonMsg = reasonMessage;
            }
            else {
                reasonMsg = I18N.getMsg(reasonMessage, new Object[]{});
            }

            resMap.put(COMPUTER_NAME, computerName);
            resMap.put("domainName", domainName);
            resMap.put(REASON_MSG, reasonMsg);
            strRemarks = this.getRemarksForStatus(statusCode);

            // The default remark arguments join the computer and user names with "@@@"; for
            // example "PC1" and "admin" give "PC1@@@admin".
            if (remarksArgsEvent == null) {
                remarkArgs = computerName + "@@@" + userName;
            }
            else {
                remarkArgs = remarksArgsEvent;
            }

            // For codes outside the six known ones, the raw reasonMessage becomes the remark.
            if (strRemarks == null) {
                strRemarks = reasonMessage;
            }

            // A failure event always uses the computer name alone as its argument, even when the
            // caller supplied its own remark arguments.
            if (statusCode == REGISTRY_FAILURE) {
                remarkArgs = computerName;
            }

            // Map the registry status to its event log id
            switch (statusCode) {
                case REGISTRY_SUCCESS:
                    iEventConst = EventConstant.REGISTRY_SUCCESS;
                    break;
                case REGISTRY_FAILURE:
                    iEventConst = EventConstant.REGISTRY_FAILURE;
                    break;
                case REGISTRY_CLOSE:
                    iEventConst = EventConstant.REGISTRY_CLOSE;
                    break;
                case REGISTRY_KEY_DEL:
                case REGISTRY_VALUE_DEL:
                case REGISTRY_EXPORT:
                    iEventConst = EventConstant.REGISTRY_OPERATIONS;
                    break;
            }

            DCEventLogUtil.getInstance().addEvent(iEventConst, userName, resMap, strRemarks, remarkArgs, true, custId);
        }
        catch (Exception ex) {
            remRegLogger.log(Level.SEVERE, sourceMethod + " - Exception while adding entry to action log viewer", ex);
        }
    }

    /**
     * Returns the I18N key for one of the six known codes and null for any other code;
     * addRegistryEvents relies on that null.
     */
    private String getRemarksForStatus(int code) {
        String status = null;
        switch (code) {
            case REGISTRY_SUCCESS:
                status = REGISTRY_SUCCESS_MSG;
                break;
            case REGISTRY_FAILURE:
                status = REGISTRY_FAILURE_MSG;
                break;
            case REGISTRY_CLOSE:
                status = REGISTRY_CLOSE_MSG;
                break;
            case REGISTRY_KEY_DEL:
                status = REGISTRY_KEYDEL_MSG;
                break;
            case REGISTRY_VALUE_DEL:
                status = REGISTRY_VALDEL_MSG;
                break;
            case REGISTRY_EXPORT:
                status = REGISTRY_EXPORT_MSG;
                break;
        }

        return status;
    }
    /**
     * Used to add or update a row in SystemManagerExportHistory
     *
     * @param exportDetailsHash contains the export details
     */
    public void updateExportDetails(HashMap exportDetailsHash) {

        try {

            String sessionID = null;
            Long resourceID = null;
            Long exportTime = null;
            Long customerID = null;

            // Every key is optional, but present values must have the cast types (Long, String,
            // Long, Long). A value of any other type throws a ClassCastException, which is logged
            // and nothing is saved.
            if (exportDetailsHash.get("CUSTOMER_ID") != null) {
                customerID = (Long) exportDetailsHash.get("CUSTOMER_ID");
            }
            if (exportDetailsHash.get("SESSION_ID") != null) {
                sessionID = (String) exportDetailsHash.get("SESSION_ID");
            }
            if (exportDetailsHash.get("RESOURCE_ID") != null) {
                resourceID = (Long) exportDetailsHash.get("RESOURCE_ID");
            }
            if (exportDetailsHash.get("EXPORT_TIME") != null) {
                exportTime = (Long) exportDetailsHash.get("EXPORT_TIME");
            }

            // SESSION_ID must be a numeric string. A missing or non-numeric id makes Long.valueOf
            // throw, and the update is skipped. CUSTOMER_ID narrows the match only when given.
            Criteria criteria = new Criteria(Column.getColumn("SystemManagerExportHistory", "SESSION_ID"), Long.valueOf(sessionID), QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("SystemManagerExportHistory", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("SystemManagerExportHistory", "EXPORT_TIME"), exportTime, QueryConstants.EQUAL));
            if (customerID != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("SystemManagerExportHistory", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            }

            DataObject DO = SyMUtil.getPersistence().get("SystemManagerExportHistory", criteria);

            Row sysMgrHistDetRow = null;
            // An existing row for this session, resource and export time is updated; otherwise a
            // new row is built, so repeated calls with the same keys refine one history entry.
            if (DO.isEmpty()) {
                sysMgrHistDetRow = new Row("SystemManagerExportHistory");
            }
            else {
                // Picks the matching row out of the fetched object using the same criteria as the
                // query.
                sysMgrHistDetRow = DO.getRow("SystemManagerExportHistory", criteria);
            }

            if (resourceID != null) {
                sysMgrHistDetRow.set("RESOURCE_ID", resourceID);
            }

            if (sessionID != null) {
                sysMgrHistDetRow.set("SESSION_ID", Long.valueOf(sessionID));
            }
            if (exportDetailsHash.get("USER_NAME") != null) {
                String userName = (String) exportDetailsHash.get("USER_NAME");
                sysMgrHistDetRow.set("DC_USER_NAME", userName);
            }

            if (customerID != null) {
                sysMgrHistDetRow.set("CUSTOMER_ID", customerID);
            }

            if (exportDetailsHash.get("TOOL_NAME") != null) {
                String toolName = (String) exportDetailsHash.get("TOOL_NAME");
                sysMgrHistDetRow.set("TOOL_NAME", toolName);
            }

            if (exportDetailsHash.get("EXPORT_PATH") != null) {
                String exportPath = (String) exportDetailsHash.get("EXPORT_PATH");
                sysMgrHistDetRow.set("EXPORT_PATH", exportPath);
            }

            if (exportDetailsHash.get("FILE_LOCATION") != null) {
                String fileLocation = (String) exportDetailsHash.get("FILE_LOCATION");
                sysMgrHistDetRow.set("FILE_LOCATION", fileLocation);
            }
            else if (sysMgrHistDetRow.get("FILE_LOCATION") == null) {
                sysMgrHistDetRow.set("FILE_LOCATION", "Location1");
            }

            if (exportDetailsHash.get("FILE_SIZE") != null) {
                Long nDataLength = (Long) exportDetailsHash.get("FILE_SIZE");
                sysMgrHistDetRow.set("FILE_SIZE", nDataLength);
            }
            if (exportDetailsHash.get("FILE_STATUS") != null) {
                Integer fileStatus = (Integer) exportDetailsHash.get("FILE_STATUS");
                sysMgrHistDetRow.set("FILE_STATUS", fileStatus);
            }

            if (exportTime != null) {
                sysMgrHistDetRow.set("EXPORT_TIME", exportTime);
            }

            // isEmpty still reflects the fetch result here, because the new row is added only
            // inside this branch. That decides between add and update.
            if (DO.isEmpty()) {
                DO.addRow(sysMgrHistDetRow);
                SyMUtil.getPersistence().add(DO);
            }
            else {
                DO.updateRow(sysMgrHistDetRow);
                SyMUtil.getPersistence().update(DO);
            }
        }
        catch (Exception ex) {
            remRegLogger.log(Level.SEVERE, " - Exception while updateExportDetails ", ex);
        }
    }

    /**
     * Fetches the export settings of the given customer.
     *
     * @param customerID Customer id
     * @return DataObject with SystemManagerExportSettings rows, null on failure
     */
    public DataObject getSystemMgrExportSettingsDO(Long customerID) {

        // Reads through the fully qualified com.adventnet.sym.server.util.SyMUtil rather than the
        // imported framework SyMUtil. The result is null when the query throws, and an empty
        // object when the customer has no settings row.
        DataObject exportSettingsDO = null;
        try{
            Criteria criteria = new Criteria(Column.getColumn("SystemManagerExportSettings","CUSTOMER_ID"),customerID, QueryConstants.EQUAL);
            exportSettingsDO = com.adventnet.sym.server.util.SyMUtil.getPersistence().get("SystemManagerExportSettings", criteria);
        }catch(Exception ex){
            remRegLogger.log(Level.SEVERE, " - Exception while getSystemMgrExportSettingsDO ", ex);
        }
        return exportSettingsDO;
    }

    /**
     * Builds string-valued JSON from the first SystemManagerExportSettings row,
     * JavaScript-encoding each value so it can be embedded in page script; for example a MAX_SPACE
     * of 500 becomes "500". A null DataObject, a missing row or a non-Integer flag throws, and an
     * empty JSON object is returned.
     */
    public JSONObject getExportSettingsJSON(DataObject exportSettingsDO) {
        JSONObject jsonObj = new JSONObject();
        try{
            Row settingsRow = exportSettingsDO.getRow("SystemManagerExportSettings");
            String historyMaxSize = DMIAMEncoder.encodeJavaScript(((Integer)settingsRow.get("MAX_SPACE")).toString());
            String historyMaxDays = DMIAMEncoder.encodeJavaScript(((Integer)settingsRow.get("NUM_OF_DAYS")).toString());
            String isMaxDaysEnabled = DMIAMEncoder.encodeJavaScript(((Integer)settingsRow.get("IS_MAX_DAYS_ENABLED")).toString());
            String isMaxSizeEnabled = DMIAMEncoder.encodeJavaScript(((Integer)settingsRow.get("IS_MAX_SPACE_ENABLED")).toString());
            String isMailNotifyEnabled = DMIAMEncoder.encodeJavaScript(((Integer)settingsRow.get("IS_NOTIFY_MAIL")).toString());
            String receiverMail = DMIAMEncoder.encodeJavaScript((String)settingsRow.get("RECEIVER_MAIL"));

            // All values are read and encoded before the first put, so a failed read leaves the
            // object empty rather than partly filled.
            jsonObj.put("MAX_SPACE", historyMaxSize);
            jsonObj.put("NUM_OF_DAYS", historyMaxDays);
            jsonObj.put("IS_MAX_DAYS_ENABLED", isMaxDaysEnabled);
            jsonObj.put("IS_MAX_SPACE_ENABLED", isMaxSizeEnabled);
            jsonObj.put("IS_NOTIFY_MAIL", isMailNotifyEnabled);
            jsonObj.put("RECEIVER_MAIL", receiverMail);

        }catch(Exception ex){
            remRegLogger.log(Level.SEVERE, " - Exception while getExportSettingsJSON ", ex);
        }
        return jsonObj;
    }
}
