/*
 * Synchronizes directory objects for each domain ID handed in by the scheduler and skips any
 * domain whose sync is already running. When CustomerInfoUtil reports isMSP or isSAS, it builds
 * one LDAP request that holds a query per resource type, sends it through LDAPRequestHandler and
 * records the returned service ID. Otherwise it reads deleted and changed objects directly through
 * ADContentProvider and hands each batch to an asynchronously scheduled tree-sync task, along with
 * a LDAPSynchListenerImpl. Both paths get the starting time for each type from getLastSynchTime,
 * which reads DomainSynchStatus and falls back to 0 after a failed sync, when no row exists, or
 * for update type 5000.
 */
package com.adventnet.sym.server.ldap.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.activedir.ADQueueList;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.ldap.ADTreeHandler;
import com.adventnet.sym.server.ldap.DomainSynchExecutor;
import com.adventnet.sym.server.ldap.LDAPConstructor;
import com.adventnet.sym.server.ldap.LDAPException;
import com.adventnet.sym.server.ldap.LDAPFilter;
import com.adventnet.sym.server.ldap.LDAPQueryData;
import com.adventnet.sym.server.ldap.LDAPRequestData;
import com.adventnet.sym.server.ldap.LDAPRequestHandler;
import com.adventnet.sym.winaccess.ADContentProvider;
import com.adventnet.sym.winaccess.ADResponseAPI;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DomainSynchTask implements SchedulerExecutionInterface {

    private Logger logger = Logger.getLogger("SoMLogger");

    /**
     * Expects props to carry a List<Long> under "domainIDs" and an Integer under "updateType"; the
     * same update type is used for every domain in the list.
     */
    public void executeTask(Properties props) {

        List<Long> domainIDs = ((List<Long>) props.get("domainIDs"));
        Integer updateType = (Integer) props.get("updateType");

        try {
            logger.log(Level.INFO, "Synchronizing Domains..");
            DomainSynchExecutor dSynchExecutor = new DomainSynchExecutor();
            // A SyMException from either sync path leaves this loop through the outer catch, so
            // domains after the failing one are not processed in this run.
            for (Long domainID : domainIDs) {
                if (!dSynchExecutor.isADSynchInProgress(domainID)) {
                    logger.log(Level.INFO, "DomainID : " + domainID);
                    logger.log(Level.INFO, "UpdateType : " + updateType);
                    long startTime = System.currentTimeMillis();
                    // With isMSP or isSAS set, the sync is sent as a request through
                    // LDAPRequestHandler instead of reading the directory in this process.
                    if (CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.getInstance().isSAS()) {
                        requestDomainSynch(domainID, updateType);
                    } else {
                        executeDomainSynch(domainID, updateType);
                    }
                } else {
                    logger.log(Level.INFO, "Already domain synch Task is running for domain id -> " + domainID);
                }
            }
        } catch (SyMException ex) {
            logger.log(Level.SEVERE, "Exception in getting the domain synch DO.. hence domain synch task not completed..", ex);
        }

    }

    /**
     * Selects every column of DomainSynchStatus; with a null criteria the whole table comes back,
     * so callers that want one row must pass a criteria.
     */
    private DataObject getDomainSyncDO(Criteria criteria) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DomainSynchStatus"));
        selectQuery.addSelectColumn(new Column(null, "*"));
        if (criteria != null) {
            selectQuery.setCriteria(criteria);
        }
        DataObject domainSynchDO = SyMUtil.getPersistenceLite().get(selectQuery);
        return domainSynchDO;
    }

    /**
     * Local sync path: the domain task properties are updated before any directory work. Then, for
     * each resource type, objects deleted since the last sync are removed and changed ones are
     * fetched in bulk. Fetched batches are not stored here; they go to the callback below, which
     * schedules the tree update.
     */
    private void executeDomainSynch(Long domainID, int updateType) throws SyMException {

        final long startTime = System.currentTimeMillis();
        final Properties domainInfo = DomainHandler.getInstance().getDomainInfo(domainID);
        // A domain ID with no stored details is logged and skipped without touching its task
        // properties.
        if (domainInfo == null) {
            logger.log(Level.SEVERE, "Domain Details not available in DB for resource id " + domainID);
            return;
        }
        DomainSynchExecutor dSynchExecutor = new DomainSynchExecutor();
        dSynchExecutor.updateDomainTaskProps(domainID, null, null, 111, 5005, null,null);
        final Long customerID = (Long) domainInfo.get("CUSTOMER_ID");
        final String domainName = (String) domainInfo.get("NAME");
        ADContentProvider adContentProvider = new ADContentProvider();
        LDAPSynchListenerImpl ldapSynchListener = new LDAPSynchListenerImpl();
        // Only update type 5000 turns on the listener's cleanup step, and it is the same value
        // that makes getLastSynchTime return 0.
        ldapSynchListener.isComplete = (updateType == 5000);
        // Each call schedules an AsynADTreeSynchTask on the remoteADSyncPool pool, carrying the
        // batch, the customer, this run's start time as lastSynchTime and the shared listener, so
        // the processing continues after this method returns.
        ADResponseAPI adResponseAPI = new ADResponseAPI() {
            @Override
            public void handleADResponse(ADQueueList adQueueList) {
                Properties prop = new Properties();
                HashMap taskInfoMap = new HashMap();
                String className = "com.adventnet.sym.server.ldap.task.AsynADTreeSynchTask";
                taskInfoMap.put("taskName", "ADTreeSynchTask");
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                taskInfoMap.put("poolName", "remoteADSyncPool");
                prop.put("adQueueList", adQueueList);
                prop.put("customerId", customerID);
                prop.put("lastSynchTime", startTime);
                prop.put("listener", ldapSynchListener);
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(className, taskInfoMap, prop);
            }
        };
        // Resource codes are processed in this order; the switch in requestDomainSynch labels them
        // Domain, Container, OU and Computer.
        Integer[] resTypesToSynch = {5, 9, 6, 1};

        for (Integer nResType : resTypesToSynch) {
            try {
                // Each type keeps its own last-sync time, so one type can start from 0 while
                // another resumes from its stored time.
                long lastSyncTime = getLastSynchTime(domainID, nResType, updateType);
                // Deletions are applied first, by GUID, before changed objects are fetched from
                // the same lastSyncTime.
                List deletedObjects = adContentProvider.getDeletedADObjects(domainName, lastSyncTime, nResType);
                logger.log(Level.FINE,"Following are the deleted AD Objects..{0}",new Object[]{deletedObjects});
                List<Object> guids = new LinkedList<Object>();
                for(Row deleteRow : (List<Row>)deletedObjects){
                    guids.add(deleteRow.get("GUID"));
                }
                ADTreeHandler adHandler = new ADTreeHandler();
                adHandler.deleteADObjects(guids, nResType,domainName,customerID);
                
                int count = adContentProvider.getADObjectsBulk(adResponseAPI, domainName, nResType, null, null, 2, lastSyncTime);
                logger.log(Level.INFO,"Number of objects retrieved for domain name :{0} of resource type {1} is {2}",new Object[]{domainName,nResType,count});
                // When nothing was fetched, a hand-built empty list flagged both first and last
                // still goes through the callback, so a tree-sync task is scheduled for this type
                // with a list the listener treats as the last one.
                if(count == 0){
                    ADQueueList adQueueList = new ADQueueList();
                    adQueueList.isFirstList = adQueueList.isLastList = Boolean.TRUE;
                    adQueueList.totalSize = count;
                    adQueueList.domainNetBIOSName = domainName;
                    adQueueList.containedResourceType = nResType;
                    adResponseAPI.handleADResponse(adQueueList);
                }
            } catch (SyMException ex) {
                logger.log(Level.SEVERE, "Exception in synchronizing the resource type {0} of domain {1}", new Object[]{nResType,domainName});
                dSynchExecutor.updateResourceSynchStatus(domainID, nResType, startTime, 3);
                return;
            }
        }
    }
    
    /**
     * Remote sync path: builds one query per resource type, sends them all as a single request for
     * the domain's customer, and stores the returned service ID in the domain task properties.
     */
    private void requestDomainSynch(Long domainID, Integer updateType) throws SyMException {
        Properties domainProps = DomainHandler.getInstance().getDomainInfo(domainID);
        if (domainProps == null) {
            logger.log(Level.SEVERE, "Domain Details not available in DB for resource id " + domainID);
            return;
        }
        DomainSynchExecutor dSynchExecutor = new DomainSynchExecutor();
        try{
            List<LDAPQueryData> ldapQueryDataList = new LinkedList<LDAPQueryData>();
            LDAPConstructor ldapConstructor = new LDAPConstructor();
            String guid;
            // When the stored GUID is "--", the search base is built from the DNS name instead, so
            // "corp.local" becomes "DC=corp, DC=local".
            if(domainProps.getProperty("GUID").equals("--")){
                guid = "DC="+domainProps.getProperty("AD_DOMAIN_NAME").replace(".", ", DC=");
            }else{
                guid = domainProps.getProperty("GUID");
            }
            // Seven types here against four in the local path; the switch labels 4, 7 and 2 as
            // Site, Groups and User.
            Integer[] resTypesToSynch = {5, 9, 6, 4, 7, 1, 2};
            for(Integer nResType:resTypesToSynch){
                long lastSyncTime = getLastSynchTime(domainID,nResType,updateType);
                // Every case adds the type's last-sync time as the "LastSynchTime" filter
                // parameter, and only the type code and query code differ; Domain, OU and
                // Container share query code 101. Example: a stored time of 1700000000000 with
                // status 1 becomes the parameter string "1700000000000".
                switch(nResType){
                    case 1://Computer
                        LDAPFilter computerFilter = ldapConstructor.createLDAPFilter(1, 51);
                        computerFilter.addFilterParam("LastSynchTime", String.valueOf(lastSyncTime));
                        LDAPQueryData computerQuery = ldapConstructor.createLDAPQueryData(104,guid,domainProps,computerFilter);
                        ldapQueryDataList.add(computerQuery);
                        break;
                    case 2://User
                        LDAPFilter userFilter = ldapConstructor.createLDAPFilter(2, 51);
                        userFilter.addFilterParam("LastSynchTime", String.valueOf(lastSyncTime));
                        LDAPQueryData userQuery = ldapConstructor.createLDAPQueryData(105,guid,domainProps,userFilter);
                        ldapQueryDataList.add(userQuery);
                        break;
                    case 4://Site
                        LDAPFilter siteFilter = ldapConstructor.createLDAPFilter(4, 51);
                        siteFilter.addFilterParam("LastSynchTime", String.valueOf(lastSyncTime));
                        LDAPQueryData siteQuery = ldapConstructor.createLDAPQueryData(102,guid,domainProps,siteFilter);
                        ldapQueryDataList.add(siteQuery);
                        break;
                    case 5://Domain
                        LDAPFilter domainFilter = ldapConstructor.createLDAPFilter(5, 51);
                        domainFilter.addFilterParam("LastSynchTime", String.valueOf(lastSyncTime));
                        LDAPQueryData domainQuery = ldapConstructor.createLDAPQueryData(101,guid,domainProps,domainFilter);
                        ldapQueryDataList.add(domainQuery);
                        break;
                    case 6://OU
                        LDAPFilter ouFilter = ldapConstructor.createLDAPFilter(6, 51);
                        ouFilter.addFilterParam("LastSynchTime", String.valueOf(lastSyncTime));
                        LDAPQueryData ouQuery = ldapConstructor.createLDAPQueryData(101,guid,domainProps,ouFilter);
                        ldapQueryDataList.add(ouQuery);
                        break;
                    case 7://Groups
                        LDAPFilter groupFilter = ldapConstructor.createLDAPFilter(7, 51);
                        groupFilter.addFilterParam("LastSynchTime", String.valueOf(lastSyncTime));
                        LDAPQueryData groupQuery = ldapConstructor.createLDAPQueryData(103,guid,domainProps,groupFilter);
                        ldapQueryDataList.add(groupQuery);
                        break;
                    case 9://Container
                        LDAPFilter containerFilter = ldapConstructor.createLDAPFilter(9, 51);
                        containerFilter.addFilterParam("LastSynchTime", String.valueOf(lastSyncTime));
                        LDAPQueryData containerQuery = ldapConstructor.createLDAPQueryData(101,guid,domainProps,containerFilter);
                        ldapQueryDataList.add(containerQuery);
                        break;
                    // None of the codes in resTypesToSynch reach this branch.
                    default:
                        break;
                }
            }
            
            LDAPRequestData ldapReqData = ldapConstructor.createLDAPRequestData(100,ldapQueryDataList);
            Long serviceID = new LDAPRequestHandler().sendLDAPRequest(ldapReqData, (Long) domainProps.get("CUSTOMER_ID"));
            logger.log(Level.INFO,"LDAP Requested for request {0}",new Object[]{ldapReqData});
            dSynchExecutor.updateDomainTaskProps(domainID, System.currentTimeMillis(), null, 111, 5005, null, serviceID);
        }catch(LDAPException ex){
            logger.log(Level.SEVERE, "Exception in requesting the data to AD Connector..", ex);
            dSynchExecutor.updateDomainTaskProps(domainID, System.currentTimeMillis(), null, 111, 5006, ex.getErrorCode(), null, null);
        }catch(Exception ex){
            logger.log(Level.SEVERE,"Exception in constructing the request..",ex);
        }
    }

    /**
     * Returns the stored LAST_SYNCH_TIME only when a row exists, its SYNCH_STATUS is 1 and
     * updateType is not 5000; every other case, including a read failure, returns 0. Example: a
     * row with time 1700000000000 and status 3 gives 0, while the same row with status 1 and
     * update type 5005 gives 1700000000000.
     */
    private long getLastSynchTime(Long domainID, Integer nResType, int updateType) {

        Criteria criteria = new Criteria(Column.getColumn("DomainSynchStatus", "RESOURCE_ID"), domainID, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("DomainSynchStatus", "RESOURCE_TYPE"), nResType, QueryConstants.EQUAL));
        long lastSynchTime = 0;
        try {
            DataObject domainSynchDO = getDomainSyncDO(criteria);
            // getRow takes the first matching row; the criteria narrows the rows to one resource
            // and one type.
            Row domainRow = domainSynchDO.getRow("DomainSynchStatus");
            lastSynchTime = domainRow == null ? lastSynchTime : (Long) domainRow.get("LAST_SYNCH_TIME");
            // A missing row defaults the status to 1, but the time is already 0, so the result is
            // 0 either way.
            int lastSynchStatus = domainRow != null ? (Integer) domainRow.get("SYNCH_STATUS") : 1;
            logger.log(Level.INFO, "LAST SYNCH ROW: {0}", new Object[]{domainRow});
            if (lastSynchStatus != 1 || updateType == 5000) {
                lastSynchTime = 0;
            }
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Exception in getting the domain synch DO..", ex);
        }
        return lastSynchTime;
    }

}
