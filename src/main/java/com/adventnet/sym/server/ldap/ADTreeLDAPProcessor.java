/*
 * Turns an AD connector response into directory updates. The parent's preProcessHandling first
 * splits the response into per-query lists. For tree and group-member sync requests, each domain
 * object is walked: bind errors are recorded, reported deletions are applied, and every page of
 * added objects is queued as an asynchronous ADTreeSynchTask on remoteADSyncPool. The instance
 * hands itself to each task as the listener, and the two counters let the base class's
 * service-info update run only after this processing and every queued task have reported
 * completion. Other request ids do no processing and update service info at once.
 */
package com.adventnet.sym.server.ldap;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.activedir.ADQueueList;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.ldap.task.LDAPSynchListener;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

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

public class ADTreeLDAPProcessor extends DefaultLDAPDataProcessor implements LDAPSynchListener {
    
    Logger somLogger = Logger.getLogger("SoMLogger");
    /**
     * Counts of tasks handed to the scheduler and tasks reported done. They are compared in
     * taskCompleted to decide when the whole response has been handled. processData counts as one
     * task itself, reported done from postProcessHandling once every task is queued, so the counts
     * cannot meet while tasks are still being queued.
     */
    private int adTaskInitCount = 1;
    private int adTaskCompCount = 0;
    
    @Override
    protected void processData() {
        
        // Only the tree sync and group-member sync requests carry work; any other request id
        // leaves processData doing nothing.
        switch (ldapResponseData.ldapReqId) {
            case LDAPRequestConstants.ADTREE_SYNCH_REQUEST_ID: {
                // Query ids 101 to 105 are read in this fixed order, so every entry of 101 is
                // handled before any of 102; a query id absent from the response yields null and
                // is skipped.
                List<JSONObject> allContainers = (List<JSONObject>)queryDataMap.get(101);
                if (allContainers != null) {
                    for (JSONObject containerData : allContainers){
                        populateResourceData(containerData);
                    }
                }
                List<JSONObject> allSites = (List<JSONObject>)queryDataMap.get(102);
                if (allSites != null) {
                    for (JSONObject sitesData : allSites) {
                        populateResourceData(sitesData);
                    }
                }
                List<JSONObject> allGroups = (List<JSONObject>)queryDataMap.get(103);
                if (allGroups != null) {
                    for (JSONObject groupsData : allGroups) {
                        populateResourceData(groupsData);
                    }
                }
                List<JSONObject> allComputers = (List<JSONObject>)queryDataMap.get(104);
                if (allComputers != null) {
                    for (JSONObject computersData : allComputers){
                        populateResourceData(computersData);
                    }
                }
                List<JSONObject> allUsers = (List<JSONObject>)queryDataMap.get(105);
                if (allUsers != null) {
                    for (JSONObject usersData : allUsers){
                        populateResourceData(usersData);
                    }
                }
            break;
            }
            case LDAPRequestConstants.MEMBERS_SYNCH_REQUEST_ID : {
                // Group-member responses arrive under query id 201; each entry also carries a
                // GroupName, which changes how populateResourceData treats it.
                List<JSONObject> groupMembers = (List<JSONObject>) queryDataMap.get(201);
                if (groupMembers != null) {
                    for (JSONObject groupMembersData : groupMembers){
                        populateResourceData(groupMembersData);
                    }
                }
                break;
            }
            default : {
                break;
            }
        }
    }
    
    /**
     * Each key of ResponseData is a numeric resource type whose entry holds a bind error code,
     * optional deletions and an optional page of added objects. A missing DomainName, GUID,
     * ResponseData or BindErrCode raises JSONException, which is logged and ends handling of this
     * object only; the caller goes on with the next one.
     */
    protected void populateResourceData(JSONObject adObjectData){
        try {
            String domainName = adObjectData.getString("DomainName");
            String domainGUID = adObjectData.getString("GUID");
            String groupName = adObjectData.optString("GroupName", null); // when called to get members of a group
            Long customerID = ldapResponseData.customerId;
            somLogger.log(Level.INFO, "Domain Name -> {0} Domain GUID -> {1} Customer ID -> {2}", new Object[]{domainName, domainGUID, customerID});

            LDAPErrorHandler errHandler = new LDAPErrorHandler();
            DomainSynchExecutor dSynchExecutor = new DomainSynchExecutor();
            // May be null when no matching domain row exists; it is then passed unchanged to the
            // error and failure checks below.
            Long domainID = getDomainID(domainName, customerID);

            JSONObject respJSON = adObjectData.getJSONObject("ResponseData");
            somLogger.log(Level.FINEST, "Response Data as received from AD Connector is {0}", new Object[]{respJSON});
            Iterator resTypes = respJSON.keys();
            while (resTypes.hasNext()) {
                String resTypeStr = (String) resTypes.next(); // key = resourceType
                int nResType = Integer.parseInt(resTypeStr);
                JSONObject resourceJSON = respJSON.getJSONObject(resTypeStr);
                Integer errorCode = resourceJSON.getInt("BindErrCode");
                // A non-zero bind code ends this object: the code is stored, the domain's task
                // properties are removed and the method returns, so resource types not yet reached
                // are dropped while those already handled stay queued.
                if(errorCode.intValue() != 0){
                    errHandler.updateErrorCodeInDB(domainID, errorCode);
                    dSynchExecutor.handleADSyncValidationFailure(domainName, customerID, errorCode);
                    dSynchExecutor.removeDomainTaskProps(domainID);
                    somLogger.log(Level.SEVERE, "Sync response Received with error code " + errorCode + " , updating the Database");
                    return;
                } else if(dSynchExecutor.isADSynchFailed(domainID)){
                    somLogger.log(Level.SEVERE, "Ignoring Response Data for domain id -> "+domainID + " due to an error, error code -> " + errHandler.getErrorCodeForDomain(domainID));
                    return;
                }

                // Deletions apply only to tree responses; member responses carry a group name and
                // delete nothing here.
                if(groupName == null || groupName.isEmpty()) {
                    JSONArray deleteObjArray = resourceJSON.optJSONArray("DeletedObjects");
                    if (deleteObjArray != null) {   //optJSONArray returns null if the key is missing
                        new ADTreeHandler().deleteADObjects(SyMUtil.jsonArrtoList(deleteObjArray), nResType, domainName, customerID);
                    }
                }

                JSONObject addedObjJSON = resourceJSON.optJSONObject("AddedObjects");
                if (addedObjJSON != null) { //optJSONObject returns null if the key is missing
                    // The map built by jsonToMap supplies the paging fields and the data list that
                    // constructAndAddADDataToQueue reads.
                    constructAndAddADDataToQueue(domainName, customerID, nResType, SyMUtil.jsonToMap(addedObjJSON, Boolean.TRUE), groupName);
                } else {
                    somLogger.log(Level.WARNING, "Empty Added Objects received AdDomain Name -> {0} Domain GUID -> {1} Customer ID -> {2}", new Object[]{domainName, domainGUID, customerID});
                }
            }
        } catch (JSONException ex) {
            somLogger.log(Level.SEVERE, "JSONException thrown for populate resource data {0}", new Object[]{adObjectData});
            somLogger.log(Level.SEVERE, "", ex);
        }
    }
    
    /**
     * Paging values are read through toString and then parsed, so each may arrive as text or as a
     * JSON number or boolean; for example endIndex given as 99 or as "99" both parse to 99.
     */
    private void constructAndAddADDataToQueue(String domainName, Long customerID, int resType, Map<String, Object> adObjectParamMap, String groupName) {
        ADQueueList adQueueList = new ADQueueList();
        adQueueList.domainNetBIOSName = domainName;
        adQueueList.isFirstList = Boolean.parseBoolean(adObjectParamMap.get("isFirstList").toString());
        adQueueList.isLastList = Boolean.parseBoolean(adObjectParamMap.get("isLastList").toString());
        adQueueList.totalSize = Integer.parseInt(adObjectParamMap.get("objectCount").toString());
        adQueueList.startIndex = Integer.parseInt(adObjectParamMap.get("startIndex").toString());
        adQueueList.endIndex = Integer.parseInt(adObjectParamMap.get("endIndex").toString());
        adQueueList.containedResourceType = resType;
        // A response without a service id is tagged -1 in the queue list.
        adQueueList.serviceId = (ldapResponseData.serviceId == null) ? -1L : ldapResponseData.serviceId.longValue();
        adQueueList.addAll((List) adObjectParamMap.get("data"));

        Properties prop = new Properties();
        HashMap taskInfoMap = new HashMap();
        String className = "com.adventnet.sym.server.ldap.task.AsynADTreeSynchTask";
        taskInfoMap.put("taskName", "ADTreeSynchTask");
        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
        taskInfoMap.put("poolName", "remoteADSyncPool");
        // The processor itself is the task's listener, and the completion counters depend on
        // completions reported through taskCompleted.
        prop.put("listener", this);
        prop.put("adQueueList", adQueueList);
        prop.put("customerId", customerID);
        // String.valueOf followed by parseLong accepts the time whether it is stored as a number
        // or as its decimal text.
        prop.put("lastSynchTime", Long.parseLong(String.valueOf(adObjectParamMap.get("lastSynchTime"))));

        // group member responses carry the group name and the member resource type
        if(groupName != null && !groupName.isEmpty()) {
            prop.put("groupName", groupName);
            prop.put("membersResourceType", 13);
        }
        somLogger.log(Level.FINEST, "Task info  which is passed to Scheduler.executeAsynchronously(): {0} and with userProps :: {1}", new Object[]{taskInfoMap, prop});
        // The count rises before the task is handed off, on the same monitor as the synchronized
        // taskCompleted, so a task that finishes at once cannot find the counts equal too early.
        synchronized (this) {
            adTaskInitCount++;
        }
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(className, taskInfoMap, prop);
    }
    
    @Override
    protected void postProcessHandling() { //for these requests super.postProcessHandling() runs from taskCompleted
        switch (ldapResponseData.ldapReqId) {
            case LDAPRequestConstants.MEMBERS_SYNCH_REQUEST_ID:
            case LDAPRequestConstants.ADTREE_SYNCH_REQUEST_ID: {
                // This call stands for processData itself. Example: two queued pages raise the
                // initiated count from 1 to 3; whichever of the three completions comes last
                // brings the completed count to 3 and runs the base update once, in any order.
                taskCompleted(null);
                break;
            }
            default : {
                super.postProcessHandling();
                break;
            }
        }
    }
    
    /**
     * Left empty because only completions feed the counters.
     */
    @Override
    public void taskInitiated(Properties props) {
    }

    //Once every queued task has completed, update the LDAP service info
    @Override
    public synchronized void taskCompleted(Properties props) {
        adTaskCompCount++;
        // Equality holds only at the last completion, so the base update runs once per response.
        if(adTaskInitCount == adTaskCompCount) {
            super.postProcessHandling();
        }
    }

    @Override
    public boolean getTaskStopped() {
        return false;
    }

    @Override
    public void setTaskStopped(boolean stopped) {
    }

    /**
     * Matches the managed domain by NetBIOS name and customer id and returns its resource id;
     * returns null when no row matches or when the lookup throws, and only the throwing case is
     * logged.
     */
    public Long getDomainID(String domainName, Long customerId) {
        Long domainID = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            DataObject domainDO = SoMUtil.getInstance().getManagedDomainDO(criteria);
            if (!domainDO.isEmpty()) {
                domainID = (Long) domainDO.getFirstValue("Resource", "RESOURCE_ID");
            }
        } catch (SyMException | DataAccessException e) {
            somLogger.log(Level.SEVERE, "Domain not found in DB -> "+domainName);
        }
        return domainID;
    }
    
}
