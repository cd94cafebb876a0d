/*
 * Builds, queues and sends requests to agents. Queued requests start in createAndAddAgentRequest.
 * There the request key is mapped to the request ID in the APPLY_NOW_STATUS cache, and any older
 * request under that key is dropped. Then only the apply-config commands go onto their queues, and
 * their IDs are recorded in an in-memory list. Direct requests go through sendRequest. It checks
 * the agent version for the resource's platform, turns a request DataObject into JSON or XML in
 * getAgentRequestBuffer, pushes it through the notification service and marks the resource live or
 * down. The instance returned by getInstance holds the cached version strings and the request ID
 * list.
 */
package com.adventnet.sym.server.agent.request;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.json.Do2JsonConverter;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.persistence.xml.Do2XmlConverterException;
import com.adventnet.sym.server.admin.LiveStatusConstants;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.groupevent.GroupEventNotifier;
import com.adventnet.sym.server.nsclient.NSResponse;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.integration.mdm.AgentTaskConstants;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentRequestHandler {
    
    /**
     * These codes go into the REQUEST_COMMAND column of the AgentRequestCommand row.
     * getAgentRequestBuffer attaches extra data only for some of them, and addToQueue accepts only
     * APPLY_CONFIG, APPLY_UPDATES_CONFIG and APPLY_CONFIG_USER.
     */
    public static final int PATCH_SCAN = 1;
    public static final int INVENTORY_SCAN = 2;
    public static final int RDS_START = 3;
    public static final int RDS_STOP = 4;
    public static final int AGENT_LOG_UPLOAD = 5;
    public static final int SHUTDOWN = 6;
    public static final int AGENT_MOVE_RO = 7;
    public static final int APPLY_CONFIG = 8;
    public static final int APPLY_UPDATES_CONFIG = 9;
    public static final int ONDEMAND_AGENT_UPGRADE = 10;
    public static final int CHAT = 11;
    public static final int APPLY_CONFIG_USER = 12;
    public static final int LIVECONNECT = 14;
    public static final int WOL_TASK = 15;
    public static final int RDS_USERLIST_REFRESH = 16;
    public static final int SDSSP_APPROVAL_STATUS = 17;
    public static final int RCP = 18;
    public static final int REM_EVENT_VIEWER = 19;
    public static final int REGISTRY = 20;
    public static final int REM_FILE_MANAGER = 21;
    public static final int REDHAT_SUBSCRIPTION_VALIDATION = 22;
    public static final int REDHAT_PLUGIN_SYNC = 23;
    public static final int DISABLE_AGENT_ZLIB_COMPRESSION = 55;
    public static final int OSD_IMAGE_CREATOR_INSTALL = 101;
    public static final int OSD_DRIVER_COLLECTOR_INSTALL = 102;
    
     
    
    private static AgentRequestHandler requestHandler = null;
    private static Logger logger = Logger.getLogger("NSClientLogger");
    private Logger agentReqLogger = Logger.getLogger("AgentReqProcessor");
    /**
     * The mac and Linux versions are read from product properties once and kept for the life of
     * the instance. The general version is refreshed from the cache on every lookup.
     */
    private String currentAgentVersion = null;
    private String currentmacAgentVersion = null;
    private String currentLinuxAgentVersion = null;
    /**
     * Only stored and returned by setNSPort and getNSPort.
     */
    int nsserverport = 8027;
    private List suspendedList = new ArrayList();
    /**
     * Holds the IDs of queued requests. addToQueue adds them, and removeRequest deletes one when a
     * newer request arrives under the same key. Add and delete are synchronized, but
     * getRequestList hands out this same list object.
     */
    private List requestIDList  = new ArrayList();

    /**
     * Synchronized, so concurrent first calls share a single created handler.
     */
    public static synchronized AgentRequestHandler getInstance() {
        if (requestHandler == null) {
            requestHandler = new AgentRequestHandler();
        }
        return requestHandler;
    }

    public void setNSPort(int nsserverport) {
        this.nsserverport = nsserverport;
    }

    public int getNSPort() {
        return this.nsserverport;
    }
    
    public AgentRequest createAgentRequest(int commandType,DataObject dataObject,List resourceList,Integer platFormID){
        AgentRequest agentRequest = new AgentRequest();
        // Called for its side effect, which stamps the request ID now, at creation time.
        agentRequest.getRequestID();
        agentRequest.setCommand(commandType);
        if(dataObject!= null){
            agentRequest.setRequestDataObject(dataObject);
        }
        if(resourceList!= null){
            agentRequest.setResourceList(resourceList);
        }
        if(platFormID != null){
            agentRequest.setPlatFormID(platFormID);
        }
        return agentRequest;
    }
    
    /**
     * Caches before queueing. If addToQueue then throws because the request is invalid or its
     * command has no queue, the key-to-ID mapping has already been written to the cache. The
     * returned ID lets callers follow the request later.
     */
    public long createAndAddAgentRequest(int commandType,DataObject dataObject,List resourceList, String reqKey,long masterMetaDataVersion, Integer platFormID) throws Exception {
        AgentRequest request = createAgentRequest(commandType, dataObject, resourceList, platFormID);
        if(reqKey != null){
            request.setRequestKey(reqKey);
        }
        request.setMasterMetaDataVersion(masterMetaDataVersion);
        addRequestToCache(request);
        addToQueue(request);
        return request.getRequestID();
    }

    /**
     * Assembles a DataObject for the operation and returns it as a string. The base is a single
     * AgentRequestCommand row, and the extra rows depend on the command.
     */
    private String getAgentRequestBuffer(int operationType, Properties commandProp) throws DataAccessException, Do2XmlConverterException, Exception {
        String agentRequestBuffer = null;
        DataObject requestDO = SyMUtil.getPersistence().constructDataObject();
        Row commandRow = new Row("AgentRequestCommand");
        commandRow.set("REQUEST_COMMAND", new Integer(operationType));
        requestDO.addRow(commandRow);
        // Patch, inventory and shutdown have their own helpers. Chat, wake-on-LAN, live connect,
        // event viewer, RCP, registry and file manager each merge a prebuilt DataObject stored
        // under their own property key, and if it is absent only the command row is sent.
        if (operationType == PATCH_SCAN) {
            addOrUpdatePatchGlobalParams(requestDO, commandProp);
        } else if (operationType == INVENTORY_SCAN) {
            addOrUpdateInvParams(requestDO, commandProp);
        } else if (operationType == SHUTDOWN) {
            addOrUpdateShutdownParams(requestDO, commandProp);
        }else if (operationType == CHAT) {
            DataObject requestData = (DataObject)commandProp.get("CHAT_DO");
            if(requestData != null){
                requestDO.merge(requestData);
            }
        } else if (operationType == WOL_TASK) {
            DataObject requestData = (DataObject)commandProp.get("WOL_TASK_DO");
            if(requestData != null){
                requestDO.merge(requestData);
            }
        } else if (operationType == LIVECONNECT) {
            DataObject requestData = (DataObject)commandProp.get("LIVECONNECT_DO");
            if(requestData != null){
                requestDO.merge(requestData);
            }
        } else if (operationType == REM_EVENT_VIEWER) {
            DataObject requestData = (DataObject)commandProp.get("EVENT_VIEWER_DO");
            if(requestData != null){
                requestDO.merge(requestData);
            }
        } else if(operationType == RCP) {
            DataObject requestData = (DataObject)commandProp.get("RCP_DO");
            if(requestData != null){
                requestDO.merge(requestData);
            }
        }else if(operationType == REGISTRY) {
                DataObject requestData = (DataObject)commandProp.get("REGISTRY_DO");
                if(requestData != null){
                    requestDO.merge(requestData);
                }
        }else if(operationType == REM_FILE_MANAGER) {
                DataObject requestData = (DataObject)commandProp.get("FILE_MANAGER_DO");
                if(requestData != null){
                    requestDO.merge(requestData);
                }
        }
        else if (operationType == AgentTaskConstants.MODERN_MGMT_ENROLLMENT.intValue()) {
            if (commandProp != null) {
                DataObject requestData = SyMUtil.getPersistence().constructDataObject();
                for (Enumeration keys=commandProp.propertyNames();keys.hasMoreElements(); ) {
                    String key = (String) keys.nextElement();
                    Row agentParamRow = new Row("AgentParams");
                    agentParamRow.set("PARAM_NAME", key);
                    agentParamRow.set("PARAM_VALUE", String.valueOf(commandProp.get(key)));
                    requestData.addRow(agentParamRow);
                }
                if (requestData != null) {
                    requestDO.merge(requestData);
                }
            }
        } else {
            // Any other command, including the upgrade, log upload and RDS codes, merges an
            // optional REQUEST_DO.
            if (commandProp != null) {
                DataObject requestData = (DataObject) commandProp.get("REQUEST_DO");
                if (requestData != null) {
                    requestDO.merge(requestData);
                }
            }
        }
        // JsonRequests set to true forces JSON for every resource. Otherwise the per-resource
        // USE_JSON flag decides, and XML with the root AgentRequest is the fallback.
        String isJsonFormatRequest = SyMUtil.getInstance().getSyMParameter("JsonRequests"); // No I18N
        if ((isJsonFormatRequest!= null) && isJsonFormatRequest.equals("true")) {
            agentRequestBuffer = Do2JsonConverter.getSerializedJsonString(requestDO);
        } else {
            // The value is unboxed, so RESOURCE_ID must be present. sendRequest puts it before
            // calling here.
            long resId=(Long)commandProp.get("RESOURCE_ID");
            if(useJsonIsEnabled(resId)) {            
                String json = Do2JsonConverter.getSerializedJsonString(requestDO);
                logger.log(Level.INFO, "Agent Request Buffer is:"+json);
                // Returns early after logging the JSON itself, so the log line at the end is not
                // reached on this path.
                return json;
            }
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            Do2XmlConverter.transform(requestDO, bytestream, "AgentRequest", true);
            // Decodes as UTF-8 the bytes that Do2XmlConverter wrote into the stream.
            agentRequestBuffer = bytestream.toString("UTF-8");
        }
        logger.log(Level.INFO,"Agent Request Buffer is:"+agentRequestBuffer);
        return agentRequestBuffer;
    }
    
    /**
     * Returns true when the installed version matches the expected one, ignoring case. Otherwise
     * it throws SyMException 70002, so it never returns false.
     */
    public boolean checkAgentVersionCompatible(Long resourceID) throws Exception {
        String currentVersion = getCurrentAgentVersion(resourceID);

        String installedAgentVersion = SoMUtil.getInstance().getAgentVersionForComputer(resourceID);
        if (installedAgentVersion.equalsIgnoreCase(currentVersion)) {
            return true;
        }
        throw new SyMException(70002, "dc.common.AGENT_VER_INCOMPATIBLE", null);
    }
    
    public String getCurrentAgentVersion(Long resourceID) throws DataAccessException{
        DataObject platformDO = SoMUtil.getInstance().getComputerInfoFromDB1(resourceID);
        boolean isMac = false;
        boolean isLinux = false;
        // OS_PLATFORM 2 selects the mac version and 3 the Linux version. Any other value, or a
        // missing Computer row, falls back to the general agent version.
        Row platformRow = platformDO.getRow("Computer");
        if (platformRow != null) {
            int osType = (Integer) platformRow.get("OS_PLATFORM");
            isMac = (osType == 2);
            isLinux = (osType == 3);
        }

        // The general version is shared through the cache under CURRENT_AGENT_VERSION. It is
        // loaded from AgentUtil and put back only when the cache holds none.
        currentAgentVersion = (String) ApiFactoryProvider.getCacheAccessAPI().getCache("CURRENT_AGENT_VERSION", 2);
        if(currentAgentVersion == null) {
            currentAgentVersion = AgentUtil.getAgentVersion();
            ApiFactoryProvider.getCacheAccessAPI().putCache("CURRENT_AGENT_VERSION", currentAgentVersion, 2);
        }
        if (this.currentmacAgentVersion == null) {
            this.currentmacAgentVersion = SyMUtil.getProductProperty("macagentversion");
        }
        if (this.currentLinuxAgentVersion == null) {
            this.currentLinuxAgentVersion = SyMUtil.getProductProperty("linuxagentversion");
        }
        String currentVersion = this.currentAgentVersion;
        if (isMac) {
            logger.log(Level.INFO, "Checking agent version compatible for mac computer with current agent version as" + this.currentmacAgentVersion);
            currentVersion = this.currentmacAgentVersion;
        } else if (isLinux) {
            logger.log(Level.INFO, "Checking agent version compatible for linux computer with current agent version as" + this.currentLinuxAgentVersion);
            currentVersion = this.currentLinuxAgentVersion;
        }
        return currentVersion;
    }

    
    /**
     * Defaults to the strict form, where a version mismatch stops the send.
     */
    public boolean sendRequest(Long resourceID, int requestCommand, Properties commandProp) throws Exception {
        return sendRequest(resourceID, requestCommand, commandProp, Boolean.TRUE);
    }

    public boolean sendRequest(Long resourceID, int requestCommand, Properties commandProp, Boolean agentVersionReq) throws Exception {
        boolean executed = false;
        NSResponse nsresponse = null;

        try {
            checkAgentVersionCompatible(resourceID);
        } catch (Exception ex) {
            // With agentVersionReq false, a mismatch or any other failure of the check is only
            // logged and sending goes ahead.
            if (agentVersionReq) {
                throw ex;
            } else {
                logger.log(Level.WARNING, "Suppressing Agent Version incompatibility exception..");
            }
        }

        try {
            
            // A null argument gets a fresh map so RESOURCE_ID can be added. A caller's own
            // Properties is changed in place.
            if(commandProp == null) {
                commandProp = new Properties();
            } 
            commandProp.put("RESOURCE_ID", resourceID);

            String agentRequestBuffer = getAgentRequestBuffer(requestCommand, commandProp);

            if (agentRequestBuffer != null) {
                        nsresponse =DCApiFactoryProvider.getNotificationServiceAPI().sendRequest(resourceID, agentRequestBuffer, "AGENT");
                        // A nonzero status for this resource marks it down, reports the command as
                        // completed to GroupEventNotifier, and throws SyMException 70001.
                        if(nsresponse.getResponseStatus(resourceID) != 0) {
                         updateResourceStatus(resourceID,LiveStatusConstants.resourceDown);
                         GroupEventNotifier.getInstance().actionCompleted(resourceID,requestCommand);
                         throw new SyMException(70001,"dc.common.AGENT_NOT_REACHABLE", null);
                        }
                        executed = true;
                         // the agent answered, so mark the ondemand resource as live
                        updateResourceStatus(resourceID,LiveStatusConstants.resourceLive);
            }
        } catch (SyMException exp) {
            // SyMException, such as the unreachable or version error, passes through unchanged.
            // Any other exception is logged and rethrown as a plain Exception that keeps only the
            // message.
            throw exp;
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception occurred while sending the request : {0}", exp);
            throw new Exception(exp.getMessage());
        }
        return executed;
    }
        /**
         * Synchronized on the handler, so status updates made through it run one at a time.
         */
        public synchronized void updateResourceStatus(long resourceId, int status) {
             SoMUtil.getInstance().updateLiveStatusForOndemand(resourceId, status);
    }
    
    public synchronized void addRequestID(long requestID)
    {
            requestIDList.add(requestID);
    }
    /**
     * The long argument cannot narrow to remove(int), so it is boxed to Long and removes the
     * matching element, not an index. It returns whether one was found.
     */
    public synchronized boolean deleteRequestID(long requestID)
    {
        return requestIDList.remove(requestID);
    }
    
    /**
     * Only requests with a key are tracked. Any earlier request under the same key is first
     * removed from the map and the in-progress list, then the key is mapped to this request's ID
     * and the map is written back to the cache.
     */
    public void addRequestToCache(AgentRequest request){
        String requestKey = request.getRequestKey();
        if(requestKey != null){
            removeRequest(requestKey);
            HashMap hashMap = (HashMap) ApiFactory.getCacheAccessAPI().getCache("APPLY_NOW_STATUS",2);
            if(hashMap == null){
               hashMap = new HashMap();
            }
            // Reads the field rather than calling getRequestID, so the ID must already be
            // assigned; createAgentRequest does that.
            hashMap.put(requestKey,request.requestID);
            ApiFactory.getCacheAccessAPI().putCache("APPLY_NOW_STATUS", hashMap, 2);
            agentReqLogger.log(Level.INFO,"The request id : {0} is added in cache for key : {1}",new Object[]{request.requestID,requestKey});
        
        }
    }
    
     public void removeRequest(String requestKey)
     {
        HashMap hashMap = (HashMap) ApiFactory.getCacheAccessAPI().getCache("APPLY_NOW_STATUS",2);
        if(hashMap != null && !hashMap.isEmpty() && hashMap.containsKey(requestKey))
        {
            agentReqLogger.log(Level.INFO,"The request is available in APPLY_NOW_STATUS Cache Memory");
            Long requestID = (Long)hashMap.get(requestKey);
            // Goes through getInstance rather than this, so it edits the list held by that
            // instance.
            if(AgentRequestHandler.getInstance().deleteRequestID(requestID)){
               agentReqLogger.log(Level.INFO,"The ongoing request has been deleted from request list for request key : "+ requestKey);
            }else{
               agentReqLogger.log(Level.INFO,"The specified request is not available in the inprogress request list for request key : " + requestKey);
            }
            hashMap.remove(requestKey);
            // Writes the map back so the removal is stored in the cache and not only in the local
            // reference.
            ApiFactory.getCacheAccessAPI().putCache("APPLY_NOW_STATUS", hashMap, 2);
            
        }
      }
      
      public List getRequestList() {
          return requestIDList;
      }
    
    /**
     * Removes the key from the map the cache returned, without calling putCache and without
     * touching requestIDList.
     */
    public void removeReqKeyFromCache(String reqKey){
        if(reqKey != null){
            HashMap hashMap = (HashMap) ApiFactory.getCacheAccessAPI().getCache("APPLY_NOW_STATUS",2);
            if(hashMap != null){
                hashMap.remove(reqKey);
            }
        }
    }
    
    /**
     * Accepts a request only if it passes isValidRequest and carries one of the three apply-config
     * commands. APPLY_CONFIG and APPLY_CONFIG_USER share the cfg-apply-config queue. Anything else
     * throws before any ID is listed or anything is queued.
     */
    public void addToQueue(AgentRequest agentRequest) throws Exception {
        DCQueue queue = null;
        if (agentRequest != null && agentRequest.isValidRequest()) {
            int command = agentRequest.getCommand();
            switch (command) {
                case APPLY_CONFIG:
                    queue = DCQueueHandler.getQueue("cfg-apply-config");
                    break;
                case APPLY_UPDATES_CONFIG:
                    queue = DCQueueHandler.getQueue("cfg-apply-updates-config");
                    break;
                case APPLY_CONFIG_USER:
                    queue = DCQueueHandler.getQueue("cfg-apply-config");
                break;
            }
            if(queue!= null){
                // The ID is listed before enqueueing, so removeRequest can find it while the
                // request is pending.
                addRequestID(agentRequest.requestID);
                DCQueueData queueData = new DCQueueData();
                queueData.postTime = System.currentTimeMillis();
                queueData.queueData = agentRequest;
                queue.addToQueue(queueData);
                agentReqLogger.log(Level.INFO,"AgenRequest object has been added successfully in Queue");
                agentReqLogger.log(Level.INFO,"AgentReqestObject "+agentRequest.toString());
                // getResourceList is non-null here because isValidRequest required either a list
                // or a resource ID.
                agentReqLogger.log(Level.INFO,"RequestKey = "+ agentRequest.getRequestKey()+" ResourceList Count = "+agentRequest.getResourceList().size());
            }else{
                throw new Exception("Agent Request is Invalid.");
            }
        } else{
            throw new Exception("Agent Request is Invalid.");
        }
    }

    private void addOrUpdateShutdownParams(DataObject requestDO, Properties commandProp) throws DataAccessException {
        if (commandProp != null) {
            DataObject shutdownDO = (DataObject) commandProp.get("REQUEST_DO");
            if (shutdownDO != null) {
                requestDO.merge(shutdownDO);
            }
        }
    }

    /**
     * Copies this audit's InvAuditToComputerRel row for the resource from the database, replacing
     * any copy already in requestDO. Then it adds an AgentParams SCAN_TYPE row whose
     * AGENT_PARAM_ID is the resource ID. The SCAN_TYPE value is unboxed, so a missing entry fails
     * here.
     */
    private DataObject addOrUpdateInvParams(DataObject requestDO, Properties prop) throws Exception {
        Long auditID = (Long) prop.get("AUDIT_ID");
        Long resourceID = (Long) prop.get("RESOURCE_ID");
        int scanType = ((Integer) prop.get("SCAN_TYPE")).intValue();

        Criteria crit1 = new Criteria(Column.getColumn("InvAuditToComputerRel", "AUDIT_ID"), auditID, QueryConstants.EQUAL);
        Criteria crit2 = new Criteria(Column.getColumn("InvAuditToComputerRel", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
        DataObject invAuditDO = SyMUtil.getPersistence().get("InvAuditToComputerRel", crit1.and(crit2));

        if (!invAuditDO.isEmpty()) {
            // Matching on the audit ID alone is enough, because the fetched data already holds
            // only this resource's rows.
            Row row = invAuditDO.getRow("InvAuditToComputerRel", crit1);
            Row resOperDORow = requestDO.getRow("InvAuditToComputerRel", crit1.and(crit2));
            if (resOperDORow != null) {
                requestDO.deleteRow(resOperDORow);
            }
            requestDO.addRow(row);
        }

        Row agentParamRow = new Row("AgentParams");
        agentParamRow.set("AGENT_PARAM_ID", resourceID);
        agentParamRow.set("PARAM_NAME", "SCAN_TYPE");
        agentParamRow.set("PARAM_VALUE", Integer.valueOf(scanType));
        requestDO.addRow(agentParamRow);

        return requestDO;
    }

    /**
     * Sets TASK_ID on the PatchGlobalParams row with OPERATION_ID 1, updating that row if present
     * and adding it if not. For SCAN_TYPE it adds an AgentParams row unless some AgentParams row
     * already has that PARAM_VALUE. For example, scan type 2 is skipped if any AgentParams row
     * holds the value 2, whatever its name.
     */
    private DataObject addOrUpdatePatchGlobalParams(DataObject requestDO, Properties props) throws DataAccessException, Exception {
        if (props != null) {
            Long taskId = (Long) props.get("TASK_ID");
            if (taskId != null) {
                Criteria criteria = new Criteria(Column.getColumn("PatchGlobalParams", "OPERATION_ID"), new Integer(1), QueryConstants.EQUAL);
                Row paramsRow = requestDO.getRow("PatchGlobalParams", criteria);
                if (paramsRow != null) {
                    paramsRow.set("TASK_ID", taskId);
                    requestDO.updateRow(paramsRow);
                } else {
                    paramsRow = new Row("PatchGlobalParams");
                    paramsRow.set("OPERATION_ID", new Integer(1));
                    paramsRow.set("TASK_ID", taskId);
                    requestDO.addRow(paramsRow);
                }
            }
            
            Integer scanType = (Integer)props.get("SCAN_TYPE");
            if (scanType != null) {
                Criteria criteria = new Criteria(Column.getColumn("AgentParams", "PARAM_VALUE"), scanType, QueryConstants.EQUAL);
                Row paramsRow = requestDO.getRow("AgentParams", criteria);
                if (paramsRow == null) {
                    paramsRow = new Row("AgentParams");
                    paramsRow.set("PARAM_NAME", "SCAN_TYPE");
                    paramsRow.set("PARAM_VALUE", scanType);
                    requestDO.addRow(paramsRow);
                }
                
            }
        }
        return requestDO;
    }

    /**
     * True exactly when the notification service reports itself enabled.
     */
    public boolean isNIOEnabled() {
        return ((DCApiFactoryProvider.getNotificationServiceAPI().isNSEnabled()) ? true : false);
    }
    
    /**
     * Reads USE_JSON from the first OndemandDataType row for the resource. No row, or a
     * DataAccessException while querying, gives false.
     */
    public boolean useJsonIsEnabled(Long resourceID) {
        Boolean useJson = Boolean.FALSE;
        SelectQuery useJsonSQ = new SelectQueryImpl(Table.getTable("OndemandDataType"));
        useJsonSQ.addSelectColumn(Column.getColumn(null, "*"));
        useJsonSQ.setCriteria(new Criteria(Column.getColumn("OndemandDataType", "RESOURCE_ID"),resourceID, QueryConstants.EQUAL));
        try {
            DataObject useJsonDO = SyMUtil.getPersistence().get(useJsonSQ);
            if ((useJsonDO == null) || useJsonDO.isEmpty()) {
                return useJson;
            }
            Row useJsonRow = useJsonDO.getFirstRow("OndemandDataType");
            useJson = (Boolean) useJsonRow.get("USE_JSON");
            return useJson;
        } catch (DataAccessException ex) {
            agentReqLogger.log(Level.SEVERE, "Exception while querying the use Json buffer from ONDEMANDDATATYPE table"+ex);
        }
        return useJson;
    }
}
