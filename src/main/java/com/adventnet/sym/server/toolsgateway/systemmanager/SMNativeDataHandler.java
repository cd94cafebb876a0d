package com.adventnet.sym.server.toolsgateway.systemmanager;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sym.server.tools.devicemanager.RemoteDeviceManagerHandler;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectToolStatus;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.tools.shares.RemoteSharesSessionsHandler;
import com.adventnet.sym.server.util.SyMUtil;

import java.io.StringReader;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.xml.sax.InputSource;

/**
 * Turns what a computer's agent sends to a system-manager session into what its web clients get:
 * process and service lists (stored for the computer, answered as a refresh for every web client),
 * replies to a process or service action (answered to the web client that asked), and
 * shares-and-sessions and device-manager replies.
 */
public class SMNativeDataHandler {

    /**
     * Lazy singleton. getInstance is synchronized, so only one instance is ever created.
     */
    private static SMNativeDataHandler smNativeDataHandler = null;
    protected Logger smLogger = Logger.getLogger("SystemManagerLogger");

    public static synchronized SMNativeDataHandler getInstance() {
        if (smNativeDataHandler == null) {
            smNativeDataHandler = new SMNativeDataHandler();
        }
        return smNativeDataHandler;
    }

    /**
     * The agent's XML as RESPONSE_TYPE ACTION_RESPONSE (an action result, AgentParams rows) or
     * REFRESH_RESPONSE (process and service lists, which replace the stored ones), with the
     * message for the web clients in RESPONSE_DATA.
     */
    public JSONObject handleSystemMgrResponseData(HashMap dataHash) throws Exception {
        String textData = (String) dataHash.get("TEXT_DATA");
        Long resourceId = (Long) dataHash.get("RESOURCE_ID");
        // TEXT_DATA must be present, because a null text fails here when the StringReader is
        // built.
        DataObject dataObject = Xml2DoConverter.transform(new InputSource(new StringReader(textData)));
        JSONObject result = new JSONObject();
        // AgentParams is checked first. An action reply is answered without storing anything, even
        // if the same XML also carries list tables.
        if (dataObject.containsTable("AgentParams")) {
            result.put("RESPONSE_TYPE", "ACTION_RESPONSE");
            result.put("RESPONSE_DATA", LiveConnectUtil.getInstance().doToJSON(dataObject, resourceId));
            return result;
        }
        // Stored rows of this resource are deleted only for the list tables present in the reply.
        // A reply holding only processes leaves the stored services as they were.
        for (String table : new String[]{"CurrentProcessesList", "CurrentServicesList"}) {
            if (dataObject.containsTable(table)) {
                DataAccess.delete(new Criteria(Column.getColumn(table, "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            }
        }
        // The delete and the add are separate calls. If the add throws, the rows deleted above are
        // not restored here.
        SyMUtil.getPersistence().add(dataObject);
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("HEADER", LiveConnectUtil.getInstance().getJSONHeaderObject(String.valueOf(System.currentTimeMillis()), 0, "process"));
        jsonObj.put("ErrMsg", LiveConnectUtil.getInstance().getMessageSettings("System Manager", "/images/success.gif", "Success"));
        jsonObj.put("Users", LiveConnectUtil.getInstance().getUserNames(resourceId));
        jsonObj.put("DateTime", SyMUtil.getCurrentTimeWithDate());
        // The live-connect cache is touched only when it already holds a status for the resource.
        // Its update time and session id are then refreshed.
        LiveConnectToolStatus toolStatus = LiveConnectUtil.getInstance().getToolStatusFromCache(resourceId);
        if (toolStatus != null) {
            toolStatus.setUpdateTime();
            toolStatus.setSessionId((String) dataHash.get("SESSION_ID"));
            LiveConnectUtil.getInstance().addOrUpdateLiveConnectCache(resourceId, toolStatus);
        }
        smLogger.log(Level.FINE, "{0} - Process and service lists stored for resource {1}", new Object[]{dataHash.get("UNIQUE_ID"), resourceId});
        result.put("RESPONSE_TYPE", "REFRESH_RESPONSE");
        result.put("RESPONSE_DATA", jsonObj);
        return result;
    }

    /** The agent's shares-and-sessions reply (JSON_DATA) as the web clients' message. */
    public JSONObject handleSharesSessionResponseData(HashMap dataHash) throws Exception {
        // JSON_DATA must be a JSONObject and RESOURCE_ID a Long, or the casts throw
        // ClassCastException.
        return RemoteSharesSessionsHandler.getInstance().handleSharesSessionsData((JSONObject) dataHash.get("JSON_DATA"),
                (Long) dataHash.get("RESOURCE_ID"), (String) dataHash.get("SESSION_ID"));
    }

    /** The agent's device-manager reply (JSON_DATA) as the message for the web client that asked. */
    public JSONObject handleDeviceManagerData(HashMap dataHash) throws Exception {
        // SM_SESSION must hold an SMSession, or null.
        return RemoteDeviceManagerHandler.getInstance().handleDeviceManagerData((JSONObject) dataHash.get("JSON_DATA"),
                (String) dataHash.get("SESSION_ID"), (SMSession) dataHash.get("SM_SESSION"));
    }
}
