/*
 * Holds the remote file manager's server-side helpers behind one lazily created instance. Building
 * it reads the gateway's secure and non-secure WebSocket ports from the web server settings into
 * static fields, which then keep those values for the life of the process. Its public methods
 * build the agent request parameters as DataObject rows, push a session's connection status JSON
 * into the matching gateway session, and write connection and file-action events whose remarks key
 * and event id come from the status code. Most failures are logged and turned into a null, a false
 * or a skipped event rather than thrown.
 */
package com.adventnet.sym.server.tools.filemanager;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.toolsgateway.filemanager.FMSession;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteFileManagerUtil {

    private Logger remFileMgrLogger = Logger.getLogger("RemoteFileManagerLogger");
    private static RemoteFileManagerUtil remFileManagerUtil;

    private static final String WS_PORT = "ws.port";
    private static final String WSS_PORT = "wss.port";
    private static final String COMPUTER_NAME = "computerName";
    private static final String FM_RESOURCE_ID = "resourceID";
    private static final String REASON_MSG = "reasonMessage";

    private static final int FM_SUCCESS = 1;
    private static final int FM_FAILURE = 2;
    private static final int FM_CLOSE = 3;
    private static final int FM_FILE_DEL = 12003;
    private static final int FM_SEND = 12007;
    private static final int FM_RECEIVE = 12004;
    private static final int FM_RENAME = 12002;

    private static final String FM_SUCCESS_MSG = "dc.windowslivetools.filemgr.conn_suc";
    private static final String FM_FAILURE_MSG = "dc.windowslivetools.filemgr.conn_failed";
    private static final String FM_CLOSE_MSG = "dc.windowslivetools.filemgr.conn_closed";
    private static final String FM_SEND_MSG = "dc.windowslivetools.filemgr.file_send_event";
    private static final String FM_REC_MSG = "dc.windowslivetools.filemgr.file_rec_event";
    private static final String FM_DEL_MSG = "dc.windowslivetools.filemgr.file_del_event";
    private static final String FM_RENAME_MSG = "dc.windowslivetools.filemgr.file_rename_event";
    
    /**
     * Both ports stay 0 if the settings cannot be read on first load, because they are static ints
     * that only updateGatewayPorts assigns.
     */
    private static int gatewaySecurePort;
    private static int gatewayNonSecurePort;

    /**
     * Synchronized so that concurrent first calls create only one instance, and so that the port
     * lookup in the constructor runs once.
     */
    public static synchronized RemoteFileManagerUtil getInstance() {
        if (remFileManagerUtil == null) {
            remFileManagerUtil = new RemoteFileManagerUtil();
        }
        return remFileManagerUtil;
    }

    private RemoteFileManagerUtil() {
        updateGatewayPorts();
    }

    /**
     * The secure port is parsed first; if wss.port is missing or not numeric, Integer.valueOf
     * throws and the non-secure port is never read either, so both keep their previous values.
     */
    private void updateGatewayPorts() {
        try {
            Properties webSettingsProps = WebServerUtil.getWebServerSettings(false);
            gatewaySecurePort = Integer.valueOf(webSettingsProps.getProperty(WSS_PORT));
            gatewayNonSecurePort = Integer.valueOf(webSettingsProps.getProperty(WS_PORT));
        } catch (Exception ex) {
            remFileMgrLogger.log(Level.SEVERE, "RemoteFileManagerUtil::updateGatewayPorts - Exception while updating gateway ports", ex);
        }
    }

    public int getGatewaySecurePort() {
        return gatewaySecurePort;
    }

    public int getGatewayNonSecurePort() {
        return gatewayNonSecurePort;
    }

    /**
     * Builds nine AgentRequestParams rows, each a PARAM_NAME and PARAM_VALUE pair, in a fixed
     * order from MEMBER_ID to PASSWORD. useSsl must be present in the properties, since its value
     * is read with toString before any check. Returns null if the persistence layer cannot
     * construct the DataObject.
     */
    public DataObject getRemFileManagerReqDoForNS(Properties fileManagerProps) {
        String sourceMethod = "RemoteFileManagerUtil::getRemFileManagerReqDoForNS";
        int totalRFMDetail = 9;
        DataObject requestDO = null;
        String gatewayPort = null;
        boolean useSsl = false;
        try {
            // Boolean.valueOf yields true only for the text true in any case; any other value
            // turns SSL off.
            useSsl = Boolean.valueOf(fileManagerProps.get("useSsl").toString());
            if (useSsl) {
                // String.valueOf on a missing entry gives the text null, which is why the check
                // below compares with that string. Example: no natPort and gatewayPort 8443 gives
                // PORT 8443; a natPort of 0 also falls back to gatewayPort.
                gatewayPort = String.valueOf(fileManagerProps.get("natPort"));
                if(gatewayPort.equals("null") || gatewayPort.equals("0") ){
                    gatewayPort = String.valueOf(fileManagerProps.get("gatewayPort"));
                }
            } else {
                gatewayPort = String.valueOf(fileManagerProps.get("gatewayPort"));
            }
            requestDO = SyMUtil.getPersistence().constructDataObject();
            if (!fileManagerProps.isEmpty()) {
                // The index chooses the parameter through the switch below, so the count must
                // match the number of cases; a larger count would add rows with no name or value
                // set.
                for (int i = 0; i < totalRFMDetail; i++) {
                    Row remFileMgrRow = new Row("AgentRequestParams");
                    switch (i) {
                        case 0:
                            remFileMgrRow.set("PARAM_NAME", "MEMBER_ID");
                            remFileMgrRow.set("PARAM_VALUE", (fileManagerProps.get("nativeMemberId")));
                            break;
                        case 1:
                            remFileMgrRow.set("PARAM_NAME", "SESSION_ID");
                            remFileMgrRow.set("PARAM_VALUE", fileManagerProps.get("sessionId"));
                            break;
                        case 2:
                            remFileMgrRow.set("PARAM_NAME", "USE_SSL");
                            remFileMgrRow.set("PARAM_VALUE", String.valueOf(useSsl));
                            break;
                        case 3:
                            remFileMgrRow.set("PARAM_NAME", "PORT");
                            remFileMgrRow.set("PARAM_VALUE", gatewayPort);
                            break;
                        case 4:
                            remFileMgrRow.set("PARAM_NAME", "DCFILESYSTEM_INITIATEDBY");
                            remFileMgrRow.set("PARAM_VALUE", fileManagerProps.get("fileManagerInitiator"));
                            break;
                        case 5:
                            remFileMgrRow.set("PARAM_NAME", "USER_NAME");
                            remFileMgrRow.set("PARAM_VALUE", fileManagerProps.get("joinedUserName"));
                            break;
                        case 6:
                            remFileMgrRow.set("PARAM_NAME", "IS_USER_LOGGED_IN");
                            remFileMgrRow.set("PARAM_VALUE", fileManagerProps.get("isUserLoggedIn"));
                            break;
                        case 7:
                            remFileMgrRow.set("PARAM_NAME", "DOMAIN_NAME");
                            remFileMgrRow.set("PARAM_VALUE", fileManagerProps.get("domainName"));
                            break;
                        case 8:
                            remFileMgrRow.set("PARAM_NAME", "PASSWORD");
                            // The password parameter is always the fixed text NA rather than a
                            // value from the properties.
                            remFileMgrRow.set("PARAM_VALUE", "NA");
                            break;
                        default:
                            break;
                    }
                    requestDO.addRow(remFileMgrRow);
                }
            }
        } catch (DataAccessException dae) {
            remFileMgrLogger.log(Level.SEVERE, sourceMethod + " - Exception while constructing NS request data", dae);
        }
        return requestDO;
    }

    /**
     * Returns false for empty properties or any exception. Returns true even when no gateway
     * session matches the sessionId, in which case the status is dropped.
     */
    public boolean updateFileManagerStatusInfo(Properties remFMStatusDetail) {
        String sourceMethod = "RemoteFileManagerUtil::updateFileManagerStatusInfo";
        try {
            if (remFMStatusDetail.isEmpty()) {
                return false;
            }
            JSONObject fileManagerStatusInfo = consFileManagerConStatus(remFMStatusDetail);
            // The session is looked up by the file manager tool id and the sessionId property, and
            // the cast expects file manager sessions to be stored as FMSession.
            FMSession fmSession = (FMSession) GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.FILE_MANAGER, remFMStatusDetail.getProperty("sessionId"));
            if (fmSession != null) {
                fmSession.setSessionConnectionStatus(fileManagerStatusInfo);
            }
            return true;
        } catch (Exception ex) {
            remFileMgrLogger.log(Level.SEVERE, sourceMethod + " - Exception while updating File Manager status info with statusDetails : " + remFMStatusDetail, ex);
            return false;
        }
    }

    /**
     * Renames the incoming properties to the JSON keys the session expects: fileManagerStatus
     * becomes status and fileManagerRemarks becomes statusMessage. Any missing property leaves its
     * key out, because org.json's put removes a key whose value is null.
     */
    private JSONObject consFileManagerConStatus(Properties fileManagerProps) throws JSONException {
        JSONObject fmStatusDetail = new JSONObject();
        fmStatusDetail.put("resourceId", fileManagerProps.getProperty("resourceId"));
        fmStatusDetail.put("customerId", fileManagerProps.getProperty("customerId"));
        fmStatusDetail.put("toolId", ToolConstants.ToolID.FILE_MANAGER);
        fmStatusDetail.put("sessionId", fileManagerProps.getProperty("sessionId"));
        fmStatusDetail.put("status", fileManagerProps.getProperty("fileManagerStatus"));
        fmStatusDetail.put("statusMessage", fileManagerProps.getProperty("fileManagerRemarks"));
        return fmStatusDetail;
    }

    /**
     * Fills in a missing computer name, a domain that is null or NA, and a customer id that is
     * null or 0 from resource id lookups before logging the event. remarksArgsStr must not be
     * null, since equals is called on it; otherwise the exception is logged and no event is
     * written.
     */
    public void addFileManagerEvents(long resourceId, String userName, String computerName, String domainName, String remarksArgsStr, int statusCode, Long custId) {
        String sourceMethod = "RemoteFileManagerUtil::addFileManagerEvents";
        String strRemarks = "";
        Object remarkArgs = null;
        int iEventConst = statusCode;
        String reasonMsg="";
        try {
            HashMap resMap = new HashMap();
            resMap.put(FM_RESOURCE_ID, resourceId);
            if (computerName == null) {
                computerName = SoMUtil.getInstance().getComputerName(resourceId);
            }
            if (domainName == null || domainName.equals("NA")) {
                domainName = LiveConnectUtil.getInstance().getDomainNameFromResourceID(resourceId);
            }
            if(custId == null || custId == 0){
                custId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceId);        
            }
            resMap.put(COMPUTER_NAME, computerName);
            resMap.put("domainName", domainName);
            resMap.put(REASON_MSG,reasonMsg);
            strRemarks = getRemarksForStatus(statusCode);
            // The text -- means there is no extra argument. Example: report.txt, computer PC1 and
            // user admin give report.txt@@@PC1@@@admin, while -- gives PC1@@@admin.
            if (remarksArgsStr.equals("--")) {
                remarkArgs = computerName + "@@@" + userName;
            } else {
                remarkArgs = remarksArgsStr + "@@@" + computerName + "@@@" + userName;
            }
            // A status code that getRemarksForStatus does not know yields null, which is replaced
            // with -- here.
            if (strRemarks == null) {
                strRemarks = "--";
            }
            // A connection failure overrides the arguments built above, so its remarks get only
            // the computer name.
            if (statusCode == FM_FAILURE) {
                remarkArgs = computerName;
            }
            // event log ids: connection success, failure, close, and any other file action
            switch (statusCode) {
                case FM_SUCCESS:
                    iEventConst = EventConstant.FM_SUCCESS;
                    break;
                case FM_FAILURE:
                    iEventConst = EventConstant.FM_FAILURE;
                    break;
                case FM_CLOSE:
                    iEventConst = EventConstant.FM_CLOSE;
                    break;
                // File actions such as delete, send, receive and rename share one event id and are
                // told apart only by the remarks key chosen above.
                default:
                    iEventConst = EventConstant.FM_OPERATIONS;
                    break;
            }
            DCEventLogUtil.getInstance().addEvent(iEventConst, userName, resMap, strRemarks, remarkArgs, true, custId);
        } catch (Exception ex) {
            remFileMgrLogger.log(Level.SEVERE, sourceMethod + " - Exception while adding entry to action log viewer", ex);
        }
    }

    /**
     * Maps a status code to its localization key. Any code outside the seven constants returns
     * null.
     */
    private String getRemarksForStatus(int code) {
        String status = null;
        switch (code) {
            case FM_SUCCESS:
                status = FM_SUCCESS_MSG;
                break;
            case FM_FAILURE:
                status = FM_FAILURE_MSG;
                break;
            case FM_CLOSE:
                status = FM_CLOSE_MSG;
                break;
            case FM_FILE_DEL:
                status = FM_DEL_MSG;
                break;
            case FM_SEND:
                status = FM_SEND_MSG;
                break;
            case FM_RECEIVE:
                status = FM_REC_MSG;
                break;
            case FM_RENAME:
                status = FM_RENAME_MSG;
                break;
        }
        return status;
    }
}
