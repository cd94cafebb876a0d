/*
 * Keeps the server-side state and message handling for live remote tools on managed computers. One
 * shared instance reads the web-socket gateway setting and its ports once, when it is built. It
 * keeps a per-resource tool status map in the LIVECONNECT_CACHE under one lock and upserts rows in
 * the WindowsLiveTools and LiveToolsErrorCode tables. Outgoing agent requests are JSON, which
 * jsonToDo and jSONArrayToDO turn into AgentRequestParams rows. Agent replies arrive as
 * AgentParams rows, and doToJSON turns them into a UI message after updating the process or
 * service tables and logging the action. updateLiveToolsList writes a closing time into REMARKS,
 * and getSysMgrStatusForResourceId later parses that time back out for display.
 */
package com.adventnet.sym.server.tools.liveconnect;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton; every caller goes through getInstance, so the cache lock and the
 * gateway settings read at construction are shared by all callers in the process.
 */
public class LiveConnectUtil {

    /**
     * The only instance; getInstance creates it on first use.
     */
    private static LiveConnectUtil liveConnectUtil;
    Logger logger = Logger.getLogger("SystemManagerLogger");
    /**
     * Guards each read-modify-write of the LIVECONNECT_CACHE map, so two updates cannot overwrite
     * each other's entries; it is per instance, which is enough because only one instance exists.
     */
    final Object lockObject = new Object();
    /**
     * Starts true and stays true if reading the web-socket setting fails in the constructor;
     * otherwise it holds the negation of isWebSocketGatewayEnabled.
     */
    private boolean useNioGateway = true;
    private static final String WS_PORT = "ws.port";
    private static final String WSS_PORT = "wss.port";
    /**
     * Secure (wss) and plain (ws) gateway ports parsed from the web server settings; both stay 0
     * if reading or parsing fails.
     */
    private int gatewaySecurePort;
    private int gatewayNonSecurePort;
    
    /**
     * Last result of checkNioPortCurrentStatus, using the codes listed there; it stays 0 until a
     * check has been stored.
     */
    private int nioPortStatus;

    /**
     * Synchronized, so concurrent first calls cannot build two instances and run the constructor's
     * settings read twice.
     */
    public static synchronized LiveConnectUtil getInstance() {
        if (liveConnectUtil == null) {
            liveConnectUtil = new LiveConnectUtil();
        }
        return liveConnectUtil;
    }

    /**
     * Reads the gateway choice before the ports; if isWebSocketGatewayEnabled throws,
     * updateGatewayPorts is skipped and both ports keep their default of 0.
     */
    private LiveConnectUtil() {
        try {
            this.useNioGateway = !WebServerUtil.isWebSocketGatewayEnabled();
            this.updateGatewayPorts();
        } catch (Exception ex) {
            this.logger.log(Level.SEVERE, "LiveConnectUtil: Exception while reading value from wsSettings Conf file... Starting with MyComputerGateway", ex);
        }
    }

    /**
     * Both ports come from one settings read; a missing key makes Integer.valueOf fail, which is
     * logged, and any port not yet assigned keeps its old value.
     */
    private void updateGatewayPorts() {
        try {
            Properties webSettingsProps = WebServerUtil.getWebServerSettings(false);
            this.gatewaySecurePort = Integer.valueOf(webSettingsProps.getProperty(WSS_PORT));
            this.gatewayNonSecurePort = Integer.valueOf(webSettingsProps.getProperty(WS_PORT));
        } catch (Exception ex) {
            this.logger.log(Level.SEVERE, "LiveConnectUtil::updateGatewayPorts - Exception while updating Gateway ports", ex);
        }
    }

    public boolean isNioGatewayEnabled() {
        return this.useNioGateway;
    }

    public int getGatewaySecurePort() {
        return this.gatewaySecurePort;
    }

    public int getGatewayNonSecurePort() {
        return this.gatewayNonSecurePort;
    }

    public int getNioPortStatus() {
        return nioPortStatus;
    }
    
    /**
     * Stores the freshly computed status so getNioPortStatus can report it later without repeating
     * the firewall query.
     */
    private void checkAndSetNioPortStatus(int nioPort) {
      this.nioPortStatus = checkNioPortCurrentStatus(nioPort);  
    }
    
    
    /**
     * Classifies a candidate port: 1 when the server's own HTTP or SSL port already uses it, or
     * when the isIgnoreHttpNioPort system property is set at all, whatever its value; otherwise 2
     * if the Windows firewall check reports it blocked, else 3. For example, with property unset,
     * port 8443 not used by the server and the firewall check returning false, the result is 3.
     */
    private int checkNioPortCurrentStatus(int nioPort) {
        String sourceMethod = "LiveConnectUtil::checkNioPortCurrentStatus";
        int portStatus=0; // 1=Already in use, 2=Blocked by Firewall, 3=Not blocked or firewall check failed
        List<Integer> dcUsedPorts = new ArrayList<>();
        // The ports the server itself listens on; a candidate equal to either one is reported as
        // in use without any firewall query.
        dcUsedPorts.add(ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort());
        dcUsedPorts.add(ApiFactoryProvider.getUtilAccessAPI().getSSLPort());
        
        String isIgnoreHttpNioPort = System.getProperty("isIgnoreHttpNioPort");
              
        // contains compares Integer objects by equals, so the autoboxed nioPort matches an equal
        // port number.
        if(!dcUsedPorts.contains(nioPort)) {
          logger.log(Level.FINE, sourceMethod + " - Port not used by DC Server");
          
          if(isIgnoreHttpNioPort == null) {
            logger.log(Level.FINE, sourceMethod + " - Port " + nioPort + " is available for use!");
            try {
              if(!WinAccessProvider.getInstance().isFirewallEnabledInDCServer(nioPort)) {
                logger.log(Level.FINE, sourceMethod + " - Port " + nioPort + " is not blocked in Server Firewall!");
                portStatus = 3;
              } else {
                logger.log(Level.INFO, sourceMethod + " - Port " + nioPort + " is blocked in Server Firewall!");
                portStatus = 2;
              }
            } catch (Exception ex) { 
              logger.log(Level.SEVERE, sourceMethod + " - Exception while checking firewall status for port - " + nioPort, ex);
              portStatus = 3;
            }            
          } else {
              logger.log(Level.INFO, sourceMethod + " - Port " + nioPort + " is being used by some other process!");             
              portStatus = 1;
          }          
        } else {
          logger.log(Level.INFO, sourceMethod + " - Port " + nioPort + " is being used by DC Server!");
          portStatus = 1;
        }
        return portStatus;
    }
    
    // To Check Whether sessionID already Available
    public String getSessionIDFromCache(Long resourceID) {
        // The cache stores one value per resource, the LiveConnectToolStatus written by
        // addOrUpdateLiveConnectCache; its session id is answered.
        LiveConnectToolStatus toolStatus = getToolStatusFromCache(resourceID);
        // Null when the resource has no cached entry or the cache does not exist yet.
        return toolStatus == null ? null : toolStatus.getSessionId();
    }

    // To get the cached tool status of a resource
    public LiveConnectToolStatus getToolStatusFromCache(Long resourceID) {
        // Reads the status under the same lock as the writers, so it never sees a map that is half
        // updated.
        LiveConnectToolStatus toolStatus = null;
        synchronized (this.lockObject) {
            // The cache holds a plain HashMap keyed by resource id; it may be absent before the
            // first write.
            HashMap resourceSessionCache = (HashMap) ApiFactory.getCacheAccessAPI().getCache("LIVECONNECT_CACHE");
            if (resourceSessionCache != null) {
                toolStatus = (LiveConnectToolStatus) resourceSessionCache.get(resourceID);
            }
        }
        return toolStatus;
    }

    // To add or update the cached tool status of a resource
    public void addOrUpdateLiveConnectCache(Long resourceID, LiveConnectToolStatus toolStatus) {
        synchronized (this.lockObject) {
            HashMap resourceSessionCache = (HashMap) ApiFactory.getCacheAccessAPI().getCache("LIVECONNECT_CACHE");
            // Creates the map on first use so the first put has somewhere to go.
            if (resourceSessionCache == null) {
                resourceSessionCache = new HashMap();
            }
            resourceSessionCache.put(resourceID, toolStatus);
            // Puts the map back after changing it, so the cache store sees the change even when it
            // hands out a map that is not the stored one.
            ApiFactory.getCacheAccessAPI().putCache("LIVECONNECT_CACHE", resourceSessionCache);
        }
    }

    // To Remove deleted or closed session ID from Cache
    public void deleteLiveConnectCache(Long resourceID) {
        synchronized (this.lockObject) {
            // Removes the resource's entry, then writes the map back for the same reason as in
            // addOrUpdateLiveConnectCache.
            HashMap resourceSessionCache = (HashMap) ApiFactory.getCacheAccessAPI().getCache("LIVECONNECT_CACHE");
            if (resourceSessionCache != null) {
                resourceSessionCache.remove(resourceID);
            }
            ApiFactory.getCacheAccessAPI().putCache("LIVECONNECT_CACHE", resourceSessionCache);
        }
    }

    //To add the error code to persistence table
    public void addOrUpdateLiveConnectErrorCode(Properties properties) {
        // Upserts the single LiveToolsErrorCode row for a resource: inserts a new row when none
        // exists, else overwrites ERROR_CODE. The properties must hold a Long RESOURCE_ID and an
        // Integer ERROR_CODE; a wrong type fails the cast, which is caught and logged like any
        // persistence failure.
        try {
            Long resourceID = (Long) properties.get("RESOURCE_ID");
            Integer errorCode = (Integer) properties.get("ERROR_CODE");
            Criteria criteria = new Criteria(Column.getColumn("LiveToolsErrorCode", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataObject dataObject = com.adventnet.sym.server.util.SyMUtil.getPersistence().get("LiveToolsErrorCode", criteria);
            if (dataObject.isEmpty()) {
                Row row = new Row("LiveToolsErrorCode");
                row.set("RESOURCE_ID", resourceID);
                row.set("ERROR_CODE", errorCode);
                dataObject.addRow(row);
            } else {
                // getRow returns the first matching row; the lookup above filters on RESOURCE_ID,
                // so this is the resource's existing entry.
                Row row = dataObject.getRow("LiveToolsErrorCode");
                row.set("ERROR_CODE", errorCode);
                dataObject.updateRow(row);
            }
            com.adventnet.sym.server.util.SyMUtil.getPersistence().update(dataObject);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception is occurred at LiveConnectAction::updateErrorCode(). Exception:{0}", ex);
        }
    }

    // Once liveconnect tool is closed, remove its error code from persistence table
    public void deleteLiveConnectToolErrorCode(Long resourceID) {
        // Deletes by criteria alone, so every LiveToolsErrorCode row for the resource goes; none
        // existing is not an error.
        try {
            Criteria criteria = new Criteria(Column.getColumn("LiveToolsErrorCode", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataAccess.delete(criteria);
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception is occurred at LiveConnectAction::deleteLiveConnectToolErrorCode(). Exception:{0}", exp);
        }
    }

    /**
     * Upserts the resource's WindowsLiveTools row. Only keys present in the properties overwrite
     * their columns, so a partial update keeps earlier values. LAST_ACCESS_TIME works as a flag:
     * when it is present, the column gets the server's current time, not the passed value. Every
     * successful call also records tools action status 3 with that same time.
     */
    public void addOrUpdateLiveConnectToolStatus(Properties properties){
        try {
            Long resourceID = (Long) properties.get("RESOURCE_ID");
            Integer connectionStatus = (Integer) properties.get("STATUS");
            String remarks = (String) properties.get("REMARKS");
            String initiatedBy = (String) properties.get("INITIATED_BY");
            Long lastAccessTime = (Long) properties.get("LAST_ACCESS_TIME");
            // Taken once so that LAST_ACCESS_TIME and the tools action status share one timestamp.
            Long currentTime = System.currentTimeMillis();
            Criteria criteria = new Criteria(Column.getColumn("WindowsLiveTools", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataObject dataObject = com.adventnet.sym.server.util.SyMUtil.getPersistence().get("WindowsLiveTools", criteria);
            Row windowstoolsrow;
            // A new row needs its RESOURCE_ID before it is added, since the optional columns below
            // may all be skipped.
            if(dataObject.isEmpty()) {
                windowstoolsrow = new Row("WindowsLiveTools");
                windowstoolsrow.set("RESOURCE_ID",resourceID);
                dataObject.addRow(windowstoolsrow);
            } else {
                windowstoolsrow = dataObject.getRow("WindowsLiveTools");
            }

            if (initiatedBy != null) {
                windowstoolsrow.set("INITIATED_BY", initiatedBy);
            }
            if (connectionStatus != null) {
                windowstoolsrow.set("STATUS", connectionStatus);
            }
            if (remarks != null) {
                windowstoolsrow.set("REMARKS", remarks);
            }
            if(lastAccessTime != null) {
                windowstoolsrow.set("LAST_ACCESS_TIME",currentTime);
            }
            // updateRow is applied to new and existing rows alike before the single persistence
            // update writes the data object.
            dataObject.updateRow(windowstoolsrow);
            com.adventnet.sym.server.util.SyMUtil.getPersistence().update(dataObject);
            // Runs only after the row is saved; any failure above skips it and is logged.
            ToolsCommonUtil.getInstance().setToolsActionStatus(resourceID, 3, currentTime);
       } catch (Exception exp) {
           logger.log(Level.WARNING, "Exception occurred during updation of addOrUpdateLiveConnectToolStatus : {0}", exp);
       }
    }

    /**
     * Builds an unsaved AgentRequestParams row with a name/value pair and no
     * AGENT_REQUEST_PARAM_ID; addRowInDO can wrap it for sending.
     */
    public Row getRowForAgentRequestParams(String columnName, String columnValue){
        Row row = new Row("AgentRequestParams");
        row.set("PARAM_NAME", columnName);
        row.set("PARAM_VALUE", columnValue);

        return row;
    }

    /**
     * Wraps one row in a fresh data object; a null row gives a null data object, not an empty one.
     */
    public DataObject addRowInDO(Row row) throws DataAccessException {
        DataObject dataObject = null;
        if(row != null){
            dataObject = com.adventnet.sym.server.util.SyMUtil.getPersistence().constructDataObject();
            dataObject.addRow(row);
        }
        return dataObject;
    }

    /**
     * Passes the resource, action name and request data object to RemoteResourceUtil's NIO path
     * and returns its boolean result unchanged.
     */
    public boolean executeAction(long resourceId, String actionName, DataObject dataObject) throws Exception{
        return RemoteResourceUtil.getInstance().executeApplicationNIO(resourceId, actionName, dataObject);
    }

    /**
     * Sleeps one millisecond before reading the clock, so two back-to-back calls on one thread
     * tend to get different millisecond ids.
     */
    public long generateLCRequestID() {
        try {
            Thread.sleep(1);
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception is occurred at generateLCRequestID method {0}", exp);
        }
        return System.currentTimeMillis();
    }

    /**
     * Adds one AgentRequestParams row per key of the JSON object, all with AGENT_REQUEST_PARAM_ID
     * 0, into the given data object, which is also returned. A null object adds nothing. A failure
     * mid-loop is logged, and rows added before it stay in the data object.
     */
    public DataObject prepareAgentRequest(JSONObject requestObject, DataObject dataObject){
        try{
            if(requestObject != null){
                for(Iterator keys = requestObject.keys(); keys.hasNext(); ){
                    String paramName = (String)keys.next();
                    // getString reads each value as text, so the header's values reach the agent
                    // as string parameters.
                    String paramValue = requestObject.getString(paramName);
                    Row agentParamsRow = new Row("AgentRequestParams");
                    agentParamsRow.set("AGENT_REQUEST_PARAM_ID", 0);
                    agentParamsRow.set("PARAM_NAME", paramName);
                    agentParamsRow.set("PARAM_VALUE", paramValue);
                    dataObject.addRow(agentParamsRow);
                }
            }
        }catch(Exception exp){
            logger.log(Level.WARNING, "Exception is occurred at prepareAgentRequest method {0}", exp);
        }
        return dataObject;
    }

    /**
     * Turns an agent reply into the UI message for the processes (TOOL_ID 1) or services (TOOL_ID
     * 2) tool. On success it updates the local table to match the action, then writes an event log
     * entry and an action log entry and returns HEADER plus ErrMsg. A missing TOOL_ID or
     * ERROR_CODE makes parseInt throw, and the exception reaches the caller. Any other tool id
     * leaves the image and message null.
     */
    public JSONObject doToJSON(DataObject dataObject, long resourceId) throws Exception{
        JSONObject jSONObject = new JSONObject();
        String imgSrc = null;
        String parameter = null;
        String errMsg = null;
        String msg = null;

        Row dataRow = null;
        // Flattens the reply's AgentParams name/value rows into one map; a repeated name keeps the
        // last value read.
        Iterator iter = dataObject.getRows("AgentParams");
        HashMap errProp = new HashMap();
        while (iter.hasNext()) {
            dataRow = (Row)iter.next();
            String paramName = (String) dataRow.get("PARAM_NAME");
            String paramValue = (String) dataRow.get("PARAM_VALUE");
            errProp.put(paramName, paramValue);
        }

        String msgId = (String) errProp.get("MSG_ID");
        String type = (String) errProp.get("TYPE");
        String action = (String) errProp.get("ACTION");
        int toolId = Integer.parseInt((String) errProp.get("TOOL_ID"));
        int errorCode = Integer.parseInt((String) errProp.get("ERROR_CODE"));
        parameter = (String) errProp.get("PARAMETER");
        switch(toolId){
            case 1:
                //Processes Tool
                String processName = null;
                Criteria criteria = null;
                // For the processes tool PARAMETER holds a numeric process id; a non-numeric value
                // throws here.
                Integer processId = Integer.parseInt(parameter);
                criteria = new Criteria(Column.getColumn("CurrentProcessesList", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
                DataObject processDataObject = com.adventnet.sym.server.util.SyMUtil.getPersistence().get("CurrentProcessesList", criteria);
                Row row = processDataObject.getFirstRow("CurrentProcessesList");
                processName = (String) row.get("PROCESS_NAME");
                parameter = processId.toString();
                // Error code 0 means the agent succeeded; for a process this means the process is
                // gone, so its row is deleted for this resource and PROCESS_ID.
                if (errorCode == 0) {
                    imgSrc = "/images/success.gif";
                    msg = I18N.getMsg("dc.sm.process.actionSuccessMsg", new Object[] { parameter });

                    if (criteria != null) {
                        criteria = criteria.and(new Criteria(Column.getColumn("CurrentProcessesList", "PROCESS_ID"), (Object) processId, QueryConstants.EQUAL));
                    }
                    if (criteria != null) {
                        logger.log(Level.INFO, "CRITERIA :" + criteria);
                        DataAccess.delete("CurrentProcessesList", criteria);
                    }
                } else {
                    // On failure the agent's ERROR_MSG is put into the failure text and no table
                    // is changed.
                    imgSrc = "/images/alert1.gif";
                    errMsg = (String) errProp.get("ERROR_MSG");
                    msg = I18N.getMsg("dc.sm.process.actionFailMsg", new Object[] { parameter, errMsg });
                }
                break;
            case 2:
                //Services Tool
                if (errorCode == 0) {
                    imgSrc = "/images/success.gif";
                    Criteria serviceCriteria = null;
                    String serviceName = parameter;
                    serviceCriteria = new Criteria(Column.getColumn("CurrentServicesList", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
                    if (serviceCriteria != null) {
                        serviceCriteria = serviceCriteria.and(new Criteria(Column.getColumn("CurrentServicesList", "SERVICE_NAME"), (Object) serviceName, QueryConstants.EQUAL));
                    }
                    if (serviceCriteria != null) {
                        logger.log(Level.INFO, "CRITERIA :" + serviceCriteria);
                        DataObject serviceDataObject = com.adventnet.sym.server.util.SyMUtil.getPersistence().get("CurrentServicesList", serviceCriteria);
                        // getRow takes the first row matching resource and service name.
                        Row serviceRow = serviceDataObject.getRow("CurrentServicesList");
                        // -s and -r set Running and -t sets Stopped; -a, -m and -d only pick the
                        // startup-type message and leave the status as it was. Any other action
                        // keeps msg null but still saves the row.
                        if (action.equalsIgnoreCase("-s")) {
                            serviceRow.set("SERVICE_STATUS", "Running");
                            msg = I18N.getMsg("dc.sm.service.startSuccessMsg", new Object[] { parameter });
                        } else if (action.equalsIgnoreCase("-t")) {
                            serviceRow.set("SERVICE_STATUS", "Stopped");
                            msg = I18N.getMsg("dc.sm.service.stopSuccessMsg", new Object[] { parameter });
                        } else if (action.equalsIgnoreCase("-r")) {
                            serviceRow.set("SERVICE_STATUS", "Running");
                            msg = I18N.getMsg("dc.sm.service.restartSuccessMsg", new Object[] { parameter });
                        } else if (action.equalsIgnoreCase("-a") || action.equalsIgnoreCase("-m") || action.equalsIgnoreCase("-d")) {
                            msg = I18N.getMsg("dc.sm.service.successStartupType", new Object[] { parameter });
                        }
                        serviceDataObject.updateRow(serviceRow);
                        com.adventnet.sym.server.util.SyMUtil.getPersistence().update(serviceDataObject);
                    }
                } else {
                    imgSrc = "/images/alert1.gif";
                    errMsg = (String) errProp.get("ERROR_MSG");
                    // Failure messages use the same action codes as the success branch and put the
                    // agent's ERROR_MSG into the text.
                    if (action.equalsIgnoreCase("-s")) {
                        msg = I18N.getMsg("dc.sm.service.startFailMsg", new Object[] { parameter, errMsg });
                    } else if (action.equalsIgnoreCase("-t")) {
                        msg = I18N.getMsg("dc.sm.service.stopFailMsg", new Object[] { parameter, errMsg });
                    } else if (action.equalsIgnoreCase("-r")) {
                        msg = I18N.getMsg("dc.sm.service.restartFailMsg", new Object[] { parameter, errMsg });
                    } else if (action.equalsIgnoreCase("-a") || action.equalsIgnoreCase("-m") || action.equalsIgnoreCase("-d")) {
                        msg = I18N.getMsg("dc.sm.service.failStartupType", new Object[] { parameter, errMsg });
                    }
                }
                break;
        }
        HashMap resMap = null;
        // Computer name and domain for the event entry; lookup failures reach the caller.
        resMap = getComputerDetails(resourceId);
        long custId = 0;
        custId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceId);
        DCEventLogUtil.getInstance().addEvent(EventConstant.LIVECONNECT_ACTION, null, resMap, msg, null, true, Long.valueOf(custId));
        // Status 4 has no remarks key in getRemarksForStatus, so msg itself becomes the remark.
        // The action code 1 is kept as the event constant, and custId 0 makes
        // addLiveConnectLogEntry look up the customer itself.
        addLiveConnectLogEntry(resourceId, null, null, null, msg, 4, 1, 0L);

        // The reply header keeps the request's MSG_ID and tool id with TYPE "Response", so the
        // caller can pair it with its request.
        jSONObject.put("HEADER", LiveConnectUtil.getInstance().getJSONHeaderObject(msgId, toolId, "Response"));
        // The title is the process id or service name, the image is the success or alert icon, and
        // the content is the localized message.
        jSONObject.put("ErrMsg", getMessageSettings(parameter, imgSrc, msg));
        return jSONObject;
    }

    /**
     * Builds a request data object from a JSON message. The HEADER key, matched in any letter
     * case, becomes AgentRequestParams rows with id 0; the Values key becomes rows numbered by
     * array position. Other keys are ignored. JSON or persistence errors reach the caller.
     */
    public DataObject jsonToDo(JSONObject jSONObject) throws DataAccessException, JSONException {
        JSONObject jSONAgentObject = null;
        DataObject dataObject = null;

        dataObject = com.adventnet.sym.server.util.SyMUtil.getPersistence().constructDataObject();
        for (Iterator keys = jSONObject.keys(); keys.hasNext(); ) {
            String paramName = (String)keys.next();
            if(paramName.equalsIgnoreCase("HEADER")){
                jSONAgentObject = jSONObject.getJSONObject(paramName);
                // prepareAgentRequest adds to and returns the same data object, so header rows and
                // value rows end up together.
                dataObject = prepareAgentRequest(jSONAgentObject, dataObject);
            }
            if(paramName.equalsIgnoreCase("Values")){
                JSONArray jSONArray = jSONObject.getJSONArray("Values");
                // getJSONArray is called with the exact name "Values", so a key that matched only
                // when ignoring case throws JSONException.
                dataObject = jSONArrayToDO(jSONArray, dataObject);
            }
        }
        return dataObject;
    }

    /**
     * Adds rows for the AgentRequestParams object inside each array element; other keys in an
     * element are skipped. Each row's AGENT_REQUEST_PARAM_ID is the element's position plus one,
     * so parameters from element 0 get id 1 and from element 2 get id 3, kept apart from header
     * rows with id 0.
     */
    public DataObject jSONArrayToDO(JSONArray jSONArray, DataObject dataObject) throws DataAccessException, JSONException {
        String paramName = null;
        String paramValue = null;
        JSONObject jSONObject = null;
        JSONObject jsonAgentRequestObject = null;
        logger.log(Level.INFO, "JSONArray :" + jSONArray.toString());

        for (int i = 0; i < jSONArray.length(); i++) {
            jSONObject = jSONArray.getJSONObject(i);
            for (Iterator keys = jSONObject.keys(); keys.hasNext(); ) {
                paramName = (String)keys.next();
                // Reset for each key so a key other than AgentRequestParams cannot reuse the
                // previous key's object.
                jsonAgentRequestObject = null;
                if(paramName.equalsIgnoreCase("AgentRequestParams"))
                    jsonAgentRequestObject = jSONObject.getJSONObject(paramName);

                if (jsonAgentRequestObject != null) {
                    logger.log(Level.INFO, "AgentRequestParams :" + jsonAgentRequestObject.toString());
                    for (Iterator requestKeys = jsonAgentRequestObject.keys(); requestKeys.hasNext(); ) {
                        // paramName is reused for the inner keys; the outer iterator has already
                        // returned its key, so this does not change which outer keys are visited.
                        paramName = (String)requestKeys.next();
                        logger.log(Level.INFO, "Param Name:" + paramName);
                        paramValue = jsonAgentRequestObject.getString(paramName);
                        Row agentParamsRow = new Row("AgentRequestParams");
                        agentParamsRow.set("AGENT_REQUEST_PARAM_ID", i + 1);
                        agentParamsRow.set("PARAM_NAME", paramName);
                        agentParamsRow.set("PARAM_VALUE", paramValue);
                        dataObject.addRow(agentParamsRow);
                    }
                }
            }
        }
        return dataObject;
    }

    /**
     * Builds the nine AgentRequestParams rows that tell the agent how to join a session, in a
     * fixed order: member, session, user, initiator, port, resource, sender, gateway flag and SSL
     * flag. Only DataAccessException is caught here. A missing useSsl property fails on toString
     * with a NullPointerException that reaches the caller.
     */
    public DataObject getLiveConnectRequestDoForNS(Properties liveConnectDetailProps){
        DataObject requestDO = null;
        int totLiveConnectProps = 9;  //--MEMBER_ID,SESSION_ID,USER_NAME,CHAT_INITIATEDBY,PORT,RESOURCE_ID,SENDER_ID,IS_NIO_GATEWAY_ENABLED,USE_SSL--
        String gatewayPort = null;
        boolean useSsl = false;

        try {
            useSsl = Boolean.valueOf(liveConnectDetailProps.get("useSsl").toString());

            // With SSL the NAT port wins when set. For example, natPort absent (String.valueOf
            // gives "null") or 0, with gatewayPort 8443, gives PORT "8443", while natPort 9443
            // gives "9443". Without SSL, gatewayPort is always used.
            if(useSsl){
                //For NAT, the native port of Gateway is used
                gatewayPort = String.valueOf(liveConnectDetailProps.get("natPort"));
                if(gatewayPort.equals("null") || gatewayPort.equals("0")) {
                    //In Non NAT scenario, the configured wss port is used
                    gatewayPort = String.valueOf(liveConnectDetailProps.get("gatewayPort"));
                }
            }
            else{
                gatewayPort = String.valueOf(liveConnectDetailProps.get("gatewayPort"));
            }

            requestDO = com.adventnet.sym.server.util.SyMUtil.getPersistence().constructDataObject();
            // Empty properties give an empty data object rather than nine rows with null values.
            if(!liveConnectDetailProps.isEmpty()){

                logger.log(Level.INFO, "No of Properties:{0}", liveConnectDetailProps.size());
                // Each pass of the loop builds one row, and the switch picks that row's name and
                // value by position; the count must match the number of cases.
                for(int i = 0; i < totLiveConnectProps; i++){
                    logger.log(Level.INFO, "Property Name:{0}", liveConnectDetailProps.get(i));
                    Row chatrow = new Row("AgentRequestParams");
                    switch(i) {
                        case 0:
                            chatrow.set("PARAM_NAME", "MEMBER_ID");
                            chatrow.set("PARAM_VALUE", liveConnectDetailProps.get("nativeMemberId"));
                            break;

                        case 1:
                            chatrow.set("PARAM_NAME", "SESSION_ID");
                            chatrow.set("PARAM_VALUE", liveConnectDetailProps.get("sessionId"));
                            break;

                        case 2:
                            chatrow.set("PARAM_NAME", "USER_NAME");
                            chatrow.set("PARAM_VALUE", liveConnectDetailProps.get("chatJoinedName"));
                            break;

                        case 3:
                            chatrow.set("PARAM_NAME", "CHAT_INITIATEDBY");
                            chatrow.set("PARAM_VALUE", liveConnectDetailProps.get("chatInitiatedBy"));
                            break;

                        case 4:
                            chatrow.set("PARAM_NAME", "PORT");
                            chatrow.set("PARAM_VALUE", gatewayPort);
                            break;

                        case 5:
                            chatrow.set("PARAM_NAME", "RESOURCE_ID");
                            chatrow.set("PARAM_VALUE", liveConnectDetailProps.get("RESOURCE_ID"));
                            break;

                        case 6:
                            chatrow.set("PARAM_NAME", "SENDER_ID");
                            chatrow.set("PARAM_VALUE", liveConnectDetailProps.get("SENDER_ID"));
                            break;

                        case 7:
                            chatrow.set("PARAM_NAME", "IS_NIO_GATEWAY_ENABLED");
                            chatrow.set("PARAM_VALUE", liveConnectDetailProps.get("isNioGatewayEnabled"));
                            break;

                        case 8:
                            chatrow.set("PARAM_NAME", "USE_SSL");
                            chatrow.set("PARAM_VALUE", String.valueOf(useSsl));
                            break;
                    }
                    requestDO.addRow(chatrow);
                }
            }
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, " => [getLiveConnectRequestDoForNS] : Exception :{0}", ex);
        }
        return requestDO;
    }

    //To send message to SS
    public JSONObject getMessageSettings(String title, String url, String desc) {
        try{
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("Title", title);
            jSONObject.put("Image", url);
            jSONObject.put("Content", desc);
            return jSONObject;
        }catch (Exception ex){
            logger.log(Level.WARNING, "[LiveConnectUtil::getMessageSettings] Exception is occurred.. Exception:" + ex);
        }
        return null;
    }

    // To get unique user names from a GroupBy query
    public JSONArray getUserNames(long resourceID) {
        RelationalAPI relationalAPI = null;
        DataSet dataSet = null;
        Connection connection = null;
        String result = null;
        JSONArray jSONArray = new JSONArray();
        try {
            relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            SelectQuery query = new SelectQueryImpl(Table.getTable("CurrentProcessesList"));
            Column column = new Column("CurrentProcessesList", "USER_NAME");
            query.addSelectColumn(column);
            List groupColList = new ArrayList();
            groupColList.add(column);
            GroupByClause groupByClause = new GroupByClause(groupColList);
            query.setGroupByClause(groupByClause);
            Criteria criteria = new Criteria(Column.getColumn("CurrentProcessesList", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            query.setCriteria(criteria);
            dataSet = relationalAPI.executeQuery(query, connection);
            // getSelectSQL renders the query only for the log; the query itself already ran above.
            result = relationalAPI.getSelectSQL(query);
            logger.log(Level.INFO, " LiveConnectAction::getUserNames Query:{0}", result);
            result = null;
            while (dataSet.next()) {
                result = dataSet.getValue("USER_NAME").toString();
                // Empty names are skipped; a null value fails on toString and ends the loop
                // through the catch.
                if (!result.equals("")) {
                    jSONArray.put(result);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception is occurred at LiveConnectAction. Exception:{0}", ex);
        } finally {
            // The data set is closed before the connection it reads from, and a failure while
            // closing is only logged.
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception is occurred at LiveConnectAction. Exception:{0}", ex);
            }
        }
        return jSONArray;
    }


    // To add an entry in the Action Log Viewer Entry
    public void addLiveConnectLogEntry(long resourceID, String userName, String computerName, String domainName, String reasonMessage, int statusCode, int actionCode , Long custId) {

        String strRemarks = "";
        Object remarksArgs = null;
        int iEventConst = actionCode;
        try {
            HashMap resMap = new HashMap();
            resMap.put("resourceID", resourceID);

            if (computerName == null) {
                computerName = SoMUtil.getInstance().getComputerName(resourceID);
            }
            if (domainName == null) {
                domainName = getDomainNameFromResourceID(resourceID);
            }
            if(custId.longValue() == 0L){
                custId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceID);
            }

            resMap.put("computerName", computerName);
            resMap.put("domainName", domainName);
            resMap.put("reasonMessage", reasonMessage);

            strRemarks = getRemarksForStatus(statusCode);
            // Remark arguments are joined with "@@@", for example "PC1@@@admin"; the failure
            // remark (status 2) takes only the computer name.
            remarksArgs = computerName + "@@@" + userName;

            if(strRemarks == null){
                    strRemarks = reasonMessage;
            }

            if(statusCode == 2){
                remarksArgs = computerName;
            }

            // Maps 1 to success, 2 to failure and 3 to close; codes without a case keep the
            // actionCode given by the caller.
            switch(statusCode){
                    case 1:
                            iEventConst = EventConstant.LIVECONNECT_ACTION;
                            break;
                    case 2:
                            iEventConst = EventConstant.LIVECONNECT_FALIED;
                            break;
                    case 3:
                            iEventConst = EventConstant.LIVECONNECT_CLOSE;
                            break;
                    default:
                            break;
            }


            DCEventLogUtil.getInstance().addEvent(iEventConst, userName, resMap, strRemarks, remarksArgs,true , custId);

        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while adding entry for actionlogviewer : ", e);
        }
   }

    // To show respective remarks for Action Log Viewer
    public String getRemarksForStatus(int code) {

            String status = null;
            switch (code) {

                    case 1:
                            status = "dc.windowslivetools.LC_SUCCESS_MSG";
                            break;

                    case 2:
                            status = "dc.windowslivetools.LC_FAIL_MSG";
                            break;

                    case 3:
                            status = "dc.windowslivetools.LC_CLOSE_MSG";
                            break;
                    default:
                            break;
            }
            return status;
    }

    // To update Liveconnect Tool list once tool is closed.
    public void updateLiveToolsList(long resourceID) throws Exception {
        try {
            Criteria criteria = new Criteria(new Column("WindowsLiveTools", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataObject dataObject = com.adventnet.sym.server.util.SyMUtil.getPersistence().get("WindowsLiveTools", criteria);

            Row toolsRow = dataObject.getRow("WindowsLiveTools");
            long closedTime = SyMUtil.getCurrentTimeInMillis();
            toolsRow.set("REMARKS", I18N.getMsg("dc.windowslivetools.Closed", new Object[0]) + " " + closedTime);
            dataObject.updateRow(toolsRow);
            com.adventnet.sym.server.util.SyMUtil.getPersistence().update(dataObject);
            ToolsCommonUtil.getInstance().setToolsActionStatus(resourceID, 3, closedTime);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "LiveConnectUtil:updateLiveToolsList Exception is occuerred.. Exception:" + ex);
        }
    }

    /**
     * The header object that pairs a message with its tool; doToJSON uses it with the type
     * "Response".
     */
    public JSONObject getJSONHeaderObject(String msgId, int toolId, String type) throws Exception {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("MSG_ID", msgId);
        jSONObject.put("TOOL_ID", toolId);
        jSONObject.put("TYPE", type);
        return jSONObject;
    }

    // To Update count of how many times tool is opened.
    public void updateSystemManagerUsageCount() {
        String paramValue = SyMUtil.getSyMParameter("system-manager");
        if (paramValue == null) {
            SyMUtil.updateSyMParameter("system-manager", "1");
        } else {
            Long count = Long.parseLong(paramValue);
            count = count + 1;
            SyMUtil.updateSyMParameter("system-manager", count.toString());
        }
    }

    /**
     * Returns the resource's DOMAIN_NETBIOS_NAME, or null when no Resource row matches. Any lookup
     * failure is logged and rethrown as SyMException code 1002.
     */
    public String getDomainNameFromResourceID(Long resourceID) throws SyMException {
        String domainName = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataObject dataObj = com.adventnet.sym.server.util.SyMUtil.getPersistence().get("Resource", criteria);
            Row resRow = dataObj.getFirstRow("Resource");
            logger.log(Level.INFO, "Resource row for : " + resourceID + " is :" + resRow);
            if (resRow != null) {
                domainName = (String) resRow.get("DOMAIN_NETBIOS_NAME");
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while getting domain Name for resource ID : " + resourceID, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        logger.log(Level.INFO, "Returning domain : " + domainName);
        return domainName;
    }

    /**
     * Builds the resourceID, computerName and domainName map used in event entries. Both locals
     * start null, so both lookups always run, and their exceptions reach the caller.
     */
    public HashMap getComputerDetails(Long resourceId) throws DataAccessException, SyMException {
        HashMap resMap = new HashMap();
        String computerName = null;
        String domainName = null;
        resMap.put("resourceID", resourceId);
        if (computerName == null) {
            computerName = SoMUtil.getInstance().getComputerName(resourceId);
        }
        if (domainName == null) {
            domainName = getDomainNameFromResourceID(resourceId);
        }
        resMap.put("computerName", computerName);
        resMap.put("domainName", domainName);
        return resMap;
    }

    /**
     * Copies every column of the resource's WindowsLiveTools row into a map keyed by column name;
     * gives an empty map when there is no row or the read fails.
     */
    public HashMap getWindowsLiveToolsHash(Long resourceID) {
        HashMap windowsLiveToolsHash = new HashMap();
        try {
            Row winLiveToolsRow = getWindowsLiveToolsRow(resourceID);
            if (winLiveToolsRow != null) {
                List winLiveColList = winLiveToolsRow.getColumns();
                for (Object winLiveColListObj : winLiveColList) {
                    String colName = (String) winLiveColListObj;
                    windowsLiveToolsHash.put(colName, winLiveToolsRow.get(colName));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception in getWindowsLiveToolsHash for : "+resourceID+" - "+ex);
        }
        return windowsLiveToolsHash;
    }

    /**
     * Gives null when no row matches or the read fails; the failure is logged at INFO.
     */
    public Row getWindowsLiveToolsRow(Long resourceID) {
        Row windowsToolsRow = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("WindowsLiveTools", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataObject dataObject = com.adventnet.sym.server.util.SyMUtil.getPersistence().get("WindowsLiveTools", criteria);
            windowsToolsRow = dataObject.getRow("WindowsLiveTools", criteria);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Excetpion in getWindowsLiveToolsRow for : "+resourceID+" - "+ex);
        }
        return windowsToolsRow;
    }

    /**
     * Only in MSP mode, and only once per customer, inserts default export settings: day limit on
     * at 10 days, space limit off with MAX_SPACE 1, and mail notice on with "--" as receiver. An
     * existing row is left as it is.
     */
    public void addSystemMgrExportSettingsRow(Long customerID) {
        try {
            boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
            if (isMsp) {
                Criteria custCrit = new Criteria(new Column("SystemManagerExportSettings", "CUSTOMER_ID"),customerID, QueryConstants.EQUAL);
                DataObject dataObject = com.adventnet.sym.server.util.SyMUtil.getPersistence().get("SystemManagerExportSettings", custCrit);
                
                if (dataObject.isEmpty()) {
                    Row row = new Row("SystemManagerExportSettings");
                    row.set("CUSTOMER_ID", customerID);
                    row.set("IS_MAX_DAYS_ENABLED", 1);
                    row.set("IS_MAX_SPACE_ENABLED", 0);
                    row.set("MAX_SPACE", 1);
                    row.set("NUM_OF_DAYS", 10);
                    row.set("IS_NOTIFY_MAIL", 1);
                    row.set("RECEIVER_MAIL", "--");
                    dataObject.addRow(row);
                    com.adventnet.sym.server.util.SyMUtil.getPersistence().update(dataObject);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in adding addSystemMgrExportSettingsRow default values",ex);
        }
    }

    /**
     * This API returns the remarks regarding a resource in system manager tab, and whether an error has occurred.
     * @param resourceId resource whose system manager status is read
     * @return map with IS_ERROR and, when available, SM_REMARKS and KB_URL
     */
    public Map<String, String> getSysMgrStatusForResourceId(Long resourceId){
        String sourceMethod = "LiveConnectUtil::getSysMgrStatusForResourceId - ";
        Map<String, String> sysMgrRemarksMap = new HashMap<>();
        Connection conn = null;
        try {
            // Only the first row is read. The query starts from WindowsLiveTools filtered on the
            // resource, so at most the resource's status row and its joins are involved.
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("WindowsLiveTools"));
            //selecting only with RESOURCE_ID
            Criteria criteria = new Criteria(Column.getColumn("WindowsLiveTools", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            
            //creating JOIN with LiveToolsErrorCode and ErrorCodeToKBUrl
            Join liveToolsErrJoin = new Join("WindowsLiveTools", "LiveToolsErrorCode", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN);
            Join errorCodeJoin = new Join("LiveToolsErrorCode", "ErrorCodeToKBUrl", new String[]{"ERROR_CODE"}, new String[]{"ERROR_CODE"}, Join.LEFT_JOIN);
            selectQuery.addJoin(liveToolsErrJoin);
            selectQuery.addJoin(errorCodeJoin);
            
            //selecting required columns only
            selectQuery.addSelectColumn(Column.getColumn("WindowsLiveTools", "REMARKS"));
            selectQuery.addSelectColumn(Column.getColumn("WindowsLiveTools", "STATUS"));
            selectQuery.addSelectColumn(Column.getColumn("ErrorCodeToKBUrl", "KB_URL"));
            
            conn = RelationalAPI.getInstance().getConnection();
            DataSet statusDataSet = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
            
            //retrieving data from query, setting REMARKS and setting IS_ERROR based on STATUS
            if (statusDataSet.next()) {
                String remarks = (String) statusDataSet.getValue("REMARKS");
                Integer liveToolsStatus = (Integer) statusDataSet.getValue("STATUS");
                if (liveToolsStatus == null) {
                    liveToolsStatus = 0;
                }
                // A STATUS of 0, or none at all, is reported as an error; any other value is not.
                if (liveToolsStatus == 0) {
                    sysMgrRemarksMap.put("IS_ERROR", String.valueOf(Boolean.TRUE));
                } else {
                    sysMgrRemarksMap.put("IS_ERROR", String.valueOf(Boolean.FALSE));
                }

                if (remarks != null) {
                    // Remarks ending in a 13-digit millisecond count, as written by
                    // updateLiveToolsList, have that count replaced by a formatted event time. For
                    // text plus " 1234567890123", the digits are cut off and the formatted time is
                    // appended after a space. Remarks shorter than 13 characters throw here, and
                    // the exception is caught and logged below.
                    String time = remarks.substring(remarks.length() - 13);
                    if (time.matches("[0-9]+")) {
                        time = Utils.getEventTime(Long.valueOf(time));
                        remarks = remarks.substring(0, remarks.length() - 13);
                        remarks = String.format("%s %s", remarks, time);
                    }
                    // The whole remark is then passed to I18N as a key, so a stored message key is
                    // shown as its localized text.
                    remarks = I18N.getMsg(remarks, new Object[0]);
                    sysMgrRemarksMap.put("SM_REMARKS", remarks);
                }

                String kbUrl = (String) statusDataSet.getValue("KB_URL");
                // An empty value and the "--" marker both mean no KB article, so KB_URL is left
                // out of the map.
                if (kbUrl != null && !kbUrl.equals("") && !kbUrl.equals("--")) {
                    sysMgrRemarksMap.put("KB_URL", kbUrl);
                }
            }
            logger.log(Level.FINE,"{0}System Manager remarks for resource ID: {1} -> {2}",new Object[]{sourceMethod, resourceId, sysMgrRemarksMap});
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceMethod + "Exception while fetching system manager status info", ex);
        } finally {
            // The connection is closed in every case, and a failure while closing is only logged.
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, sourceMethod + "Exception while closing db connection", ex);
                }
            }
        }
        return sysMgrRemarksMap;
    }
    
}
