/*
 * Recomputes the deployment status of collections from per-resource config history and writes it
 * back to CollnToResources rows and to the collection record. A periodic caller passes the time of
 * the previous run to computeCollectionStatusFromStatusHistory, which finds collections whose
 * resource rows were applied since then. A refresh passes one collection id and reprocesses all of
 * its targets. Both paths end in computeAndUpdateCollectionStatus, which first reconciles retry
 * states in AppliedConfigHistory, then derives each target's status from its history rows, then
 * rolls the target counts into one collection status, and finally notifies the registered
 * ConfigStatusListener objects. The shared state is a lazily created singleton and a static
 * listener list guarded by the class lock.
 */
package com.adventnet.sym.server.status;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigStatusUpdator;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.filter.TargetHandler;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Keeps no per-computation state in fields; each pass builds its own CollectionStatusData and
 * collects the per-resource statuses into it.
 */
public class CollectionStatusCalculator
{
    /**
     * All log output goes to this one named logger and not to a per-class logger.
     */
    private static Logger logger = Logger.getLogger("CollectionStatusLogger");
    /**
     * Listeners notified after each collection computation. The add, remove and invoke methods
     * below all hold the class lock while using it. The capacity of 5 only sizes the initial
     * array.
     */
    public static List configStatusListenerList = new ArrayList(5);
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CollectionStatusCalculator cfgStatusCal = null;
    /**
     * Passed as the class argument to every SyMLogger call in this class.
     */
    private static String className = CollectionStatusCalculator.class.getSimpleName();
    
    private static final boolean COMPUTE_CONFIGDATA_STATUS_ALSO = false;
    
    /**
     * Private, so instances come only from getInstance.
     */
    private CollectionStatusCalculator() {
        String methodName="CollectionStatusCalculator";
        SyMLogger.info(logger, className, methodName,  "Creating an instance of CollectionStatusCalculator");
    }
    
    /**
     * Lazy singleton. The method is synchronized so that two first callers cannot both see null
     * and build two instances. It is package-private, so only code in this package can obtain it.
     */
    static synchronized CollectionStatusCalculator getInstance() 
    {
        if( cfgStatusCal == null ) {
            cfgStatusCal = new CollectionStatusCalculator();
        }
        return cfgStatusCal;
    }
    
    /**
     * Incremental pass: groups the CollnToResources rows changed since lastUpdateTime by
     * collection, then computes status only for those collections and only for their changed
     * resources. Exceptions inside the try are logged and not rethrown, and the finally block
     * always logs the end time.
     */
    void computeCollectionStatusFromStatusHistory(long lastUpdateTime) throws SyMException 
    {
        String methodName= "computeCollectionStatusFromStatusHistory";
        long startTime = System.currentTimeMillis();
        SyMLogger.info(logger, className, methodName, "Starting collection status computation at: "+startTime+" = "+CollectionStatusUtil.getDateString(startTime) + " with last updated time: "+lastUpdateTime+" = "+CollectionStatusUtil.getDateString(lastUpdateTime));
        
        try {
            // getCollectionDataFromStatusHistory catches its own errors and returns an empty table
            // rather than null, so a failed query ends up in the early return below.
            Hashtable collnData = getCollectionDataFromStatusHistory(lastUpdateTime);
            SyMLogger.debug(logger, className, methodName,  "Collection data to perform status update: {0}",  new Object[] {collnData});
            // Nothing has changed since lastUpdateTime. The finally block still logs the
            // completion time.
            if(collnData == null || collnData.size() <= 0) {
                SyMLogger.info(logger, className, methodName,  "No new status data found for collection status computation. Going to return.");
                return;
            }
            Enumeration collnElements = collnData.keys();
            while(collnElements.hasMoreElements()) {
                Long collId = (Long) collnElements.nextElement();
                Hashtable collnElement = (Hashtable) collnData.get(collId);
                // getCollectionDataFromStatusHistory creates CONFIG_DATA_ID_LIST empty, so the
                // count logged below is zero for data from that source. RESOURCE_ID_LIST holds the
                // distinct resources whose rows changed.
                List cfgIds = (List) collnElement.get("CONFIG_DATA_ID_LIST");
                List resIds = (List) collnElement.get("RESOURCE_ID_LIST");
                
                // A collection whose targets are being repopulated is skipped in this pass instead
                // of being computed from a partial target set.
                if(TargetHandler.isTargetsUpdateInProgress(collId)) {
                    SyMLogger.info(logger, className, methodName, "Skipping the status computation for collection id " + collId + " as the target population is in progress...");
                    continue;
                }
                
                String logmsg="\n";
                logmsg += "\n-----------------------------------------------";
                logmsg += "\nGoing to compute status for collection: "+collId;
                logmsg += "\n-----------------------------------------------";
                SyMLogger.info(logger, className, methodName,  logmsg);
                SyMLogger.debug(logger, className, methodName,  "ConfigDataIds for which the status is received for collection: {0}, configDataIds: {1}",  new Object[] {collId, cfgIds});
                SyMLogger.info(logger, className, methodName, "ConfigDataIds count for which the status is received for collection: "+collId+", configDataIds count: "+ cfgIds.size());
                // FALSE here, against TRUE in the refresh path, is the only difference in how the
                // two entry points build the status data.
                CollectionStatusData collnStData = new CollectionStatusData(collId, Boolean.FALSE);
                // Errors for one collection are caught inside this call, so a failing collection
                // does not stop the loop over the remaining ones.
                computeAndUpdateCollectionStatus(collnStData, cfgIds, resIds);
            }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, className, methodName, "Caught exception while computing latest collection status.", ex);
        }
        finally
        {
            long endTime = System.currentTimeMillis();
            SyMLogger.info(logger, className, methodName, "Completing collection status computation at: "+endTime+" = "+CollectionStatusUtil.getDateString(endTime)+"\n");
        }
    }
    
    /**
     * Full recompute for one collection: every target resource returned by CollectionUtil is
     * reprocessed, not only those with new rows. Exceptions are logged and swallowed, and the
     * closing banner is logged in either case.
     */
    void refreshCollectionStatusFromStatusHistory(Long collectionId) throws SyMException
    {
        String methodName="refreshCollectionStatusFromStatusHistory";
        String logmsg="\n\n\n";
        logmsg += "\n============================================";
        logmsg += "\nRefresh Status invoked for collection: "+collectionId;
        logmsg += "\n============================================";
        SyMLogger.info(logger, className, methodName,  logmsg);
        SyMLogger.info(logger, className, methodName, "Starting Refresh for collection: "+collectionId+" at: "+SyMUtil.getCurrentTimeWithDate());
        try {
            CollectionStatusData collnStData = new CollectionStatusData(collectionId, Boolean.TRUE);
            // These ids are only logged here. computeAndUpdateCollectionStatus ignores its
            // configDataIds argument, and the per-resource step reads the ids again from
            // collnStData.
            List cfgIds = collnStData.getConfigDataIds();
            SyMLogger.debug(logger, className, methodName,  "ConfigDataIds present in collection: "+collectionId+" are: {0}", new Object[] {cfgIds});
            SyMLogger.info(logger, className, methodName, "ConfigDataIds count present in collection: "+collectionId+" is: "+ cfgIds.size());
                    
            List resIds = CollectionUtil.getTargetResourceIds(collectionId);
            
            computeAndUpdateCollectionStatus(collnStData, cfgIds, resIds);
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, className, methodName, "Caught exception while refreshing status for collection: "+collectionId, ex);
        }
        SyMLogger.info(logger, className, methodName, "Completing refresh for collection: "+collectionId+" at: "+SyMUtil.getCurrentTimeWithDate()+"\n");
        logmsg="\n==============================================";
        logmsg += "\nRefresh Status completed for collection: "+collectionId;
        logmsg += "\n==============================================";
        SyMLogger.info(logger, className, methodName,  logmsg);
    }
    
    /**
     * Runs a fixed sequence for one collection. The retry check must run first because it rewrites
     * the AppliedConfigHistory statuses that the per-resource step reads. The per-resource step
     * must run before the roll-up because it records each resource's status in collnStData.
     */
    private void computeAndUpdateCollectionStatus(CollectionStatusData collnStData, List configDataIds, List resourceIds) 
    {
        String methodName= "computeAndUpdateCollectionStatus";
        
        Hashtable configDataIdVsStatus = new Hashtable();
        try{
            Long collId = collnStData.collectionId;
            // This value reaches the listeners if any step below throws before the roll-up returns
            // a status.
            int collnStatus = 2;
            
            try
            {
                // Check and update the retry status of the applied configs before computing the collection status.
                performConfigRetryStatusCheck(collId);
                computeCollectionStatusForTargets(collnStData, resourceIds);
                collnStatus = computeCollectionStatusByTargetStatus(collnStData);
            }
            catch(Exception ex)
            {
                SyMLogger.error(logger, className, methodName, "Caught exception while computing status for collection from resource status: "+collId, ex);
            }
            // Listeners run in their own try block, so they are notified even when the status
            // computation failed, and in that case they receive the default value.
            try
            {
                ConfigStatusEvent statusEvent = new ConfigStatusEvent(collId, collnStatus, configDataIdVsStatus);
                invokeConfigStatusListeners(statusEvent);
            }
            catch(Exception ex)
            {
                SyMLogger.error(logger, className, methodName, "Caught exception while invoking config listeners after computing status for collection: "+collId, ex);
            }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, className, methodName, "Caught exception while computing status for collection: "+collnStData,ex);
        }
    }
    
    /**
     * Reconciles this collection's AppliedConfigHistory rows with the CollectionRetry settings.
     * With retry on, failed rows that still have attempts left become retry-in-progress, and retry
     * rows that have used up their attempts become failed. With retry off, every retry row becomes
     * failed. If there is no CollectionRetry row, nothing changes.
     */
    private void performConfigRetryStatusCheck(Long collectionId)
    {
        String methodName = "performConfigRetryStatusCheck";
        try
        {
            Row collRetryRow = DBUtil.getRowFromDB("CollectionRetry", "COLLECTION_ID", collectionId);
            if(collRetryRow == null) {
                SyMLogger.info(logger, className, methodName, "No Row found in CollectionRetry table for collectionId: "+collectionId+" Returning from here.");
                return;
            }
            Boolean retryEnabled = (Boolean) collRetryRow.get("ENABLE_RETRY");
            Integer retryCount = (Integer) collRetryRow.get("NO_OF_RETRIES");
            Integer retryCriCount = retryCount;
            // With retry disabled the bound drops to 0, so the filter below matches every
            // retry-in-progress row no matter how many attempts were made.
            if(!retryEnabled.booleanValue()) {
                retryCriCount = new Integer(0);
            }
            
            String baseTableName = "CfgDataToCollection";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
            query.addSelectColumn(Column.getColumn("AppliedConfigHistory", "*"));

            query.addJoin(new Join(baseTableName, "CollnToResources", new String[] { "COLLECTION_ID" },new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));

            // The history join matches on both config data id and resource id. A history row is
            // therefore chosen only for a config of this collection that was applied to one of the
            // collection's current targets.
            Criteria joinCrit = new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"), Column.getColumn("UpdatedConfigHistory", "CONFIG_DATA_ID"),QueryConstants.EQUAL);
            Criteria joinCritRid = new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), Column.getColumn("UpdatedConfigHistory", "RESOURCE_ID"),QueryConstants.EQUAL);
            joinCrit = joinCrit.and(joinCritRid);
            query.addJoin(new Join(baseTableName, "UpdatedConfigHistory", joinCrit, Join.INNER_JOIN));

            query.addJoin(new Join("UpdatedConfigHistory", "AppliedConfigHistory", new String[] { "HISTORY_ID" },
                    new String[] { "HISTORY_ID" }, Join.INNER_JOIN));

            Column collnIdCol = Column.getColumn(baseTableName, "COLLECTION_ID");
            Criteria criteria = new Criteria(collnIdCol, collectionId, QueryConstants.EQUAL);
            // Selects retry-in-progress rows whose LAST_RETRY_ATTEMPT has reached the bound and,
            // when retry is enabled, also failed rows still under the bound. Example with
            // NO_OF_RETRIES 3: a failed row at attempt 1 and a retry row at attempt 3 both match,
            // while a failed row at attempt 3 does not.
            Criteria retryCri1 = new Criteria(Column.getColumn("AppliedConfigHistory", "LAST_RETRY_ATTEMPT"),retryCriCount,QueryConstants.GREATER_EQUAL);
            Criteria statusCri1 = new Criteria(Column.getColumn("AppliedConfigHistory", "STATUS"),new Integer(16), QueryConstants.EQUAL);
            retryCri1 = retryCri1.and(statusCri1);
            if(retryEnabled.booleanValue()) {
                Criteria retryCri2 = new Criteria(Column.getColumn("AppliedConfigHistory", "LAST_RETRY_ATTEMPT"),retryCriCount,QueryConstants.LESS_THAN);
                Criteria statusCri2 = new Criteria(Column.getColumn("AppliedConfigHistory", "STATUS"),new Integer(7), QueryConstants.EQUAL);
                retryCri2 = retryCri2.and(statusCri2);
                retryCri1 = retryCri1.or(retryCri2);
            }
            criteria = criteria.and(retryCri1);
            query.setCriteria(criteria);
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            SyMLogger.debug(logger, className, methodName,  "ResultDO: {0}",  new Object[] {resultDO});
            int resultCount = resultDO.size("AppliedConfigHistory");
            SyMLogger.info(logger, className, methodName, "Number of records which needs to be checked and updated: "+resultCount+" for collectionId: "+collectionId);

            if(!resultDO.isEmpty()) {
                Iterator rows = resultDO.getRows("AppliedConfigHistory");
                while(rows.hasNext())
                {
                    Row row = (Row) rows.next(); 
                    Long historyId = (Long) row.get("HISTORY_ID");
                    int execStatus = ((Integer)row.get("STATUS")).intValue();
                    int lastRetryAtmpt = ((Integer)row.get("LAST_RETRY_ATTEMPT")).intValue();
                    int newStatus = execStatus;
                    // Repeats the two cases of the query for each row. Example with 3 retries:
                    // status 7 at attempt 2 becomes 16, and status 16 at attempt 3 becomes 7.
                    if(retryEnabled.booleanValue()) {
                        if(execStatus == 7 && lastRetryAtmpt < retryCount.intValue()) {
                            newStatus = 16;
                        }
                        else if(execStatus == 16 && lastRetryAtmpt >= retryCount.intValue()) {
                            newStatus = 7;
                        }
                    }
                    else {
                        // Retry is off, so any retry-in-progress row is forced to failed.
                        if(execStatus == 16) {
                            newStatus = (new Integer(7)).intValue();
                        }
                    }
                    String logMsg = "Going to change the status in AppliedConfigHistory from " + StatusUtil.getStatusLabel(execStatus) + " to " + StatusUtil.getStatusLabel(newStatus) + " for collection id: " + collectionId + " and historyId: " + historyId;
                    SyMLogger.info(logger, className, methodName, logMsg);
                    // Each row is updated separately through ConfigStatusUpdator. An exception on
                    // one row leaves the loop through the outer catch, and later rows keep their
                    // old status.
                    ConfigStatusUpdator.getInstance().updateAppliedConfigStatus(historyId, newStatus, null);
                }
            }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, className, methodName, "Caught exception while checking and updating the config retry status for collection id: "+collectionId, ex);
        }
    }
    
    /**
     * Returns a table keyed by collection id for collections with CollnToResources rows applied at
     * or after lastUpdateTime. Each value is a two-entry table holding a config data id list and a
     * resource id list. On a query error the exception is logged and whatever was collected so far
     * is returned, which may be an empty table.
     */
    private Hashtable getCollectionDataFromStatusHistory(long lastUpdateTime) 
    {
        String methodName= "getCollectionDataFromStatusHistory";
        Hashtable collData = new Hashtable();
        try
        {
            String baseTableName = "CollnToResources";
            Table baseTable = Table.getTable(baseTableName);
            SelectQuery query = new SelectQueryImpl(baseTable);
            // The inner joins through CfgDataToCollection and ConfigData drop collections that
            // have no config data, and they make the CONFIG_ID filters below possible.
            query.addJoin(new Join(baseTableName, "CfgDataToCollection", new String[] {
                "COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] {
                "CONFIG_DATA_ID"}, new String[] {"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("CollnToResources", "*"));

            List restrictedList = new ArrayList();
            // Config id 251 is excluded outright by the NOT_IN criterion below.
            restrictedList.add(new Integer(251));
                
            Column col = Column.getColumn(baseTableName, "APPLIED_TIME");
            Criteria criteria = new Criteria(col, new Long(lastUpdateTime), QueryConstants.GREATER_EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), restrictedList.toArray(), QueryConstants.NOT_IN));
            // The criteria combine as: time AND not-251 AND (status not 12 OR config id in the
            // three listed). Rows still at 12 are therefore skipped unless their config id is one
            // of those three.
            criteria = criteria.and(new Criteria(Column.getColumn("CollnToResources", "STATUS"),new Integer(12),QueryConstants.NOT_EQUAL).or(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), new Integer[]{new Integer(163), new Integer(461),new Integer(804)} , QueryConstants.IN)));
            query.setCriteria(criteria);
            
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            SyMLogger.debug(logger, className, methodName,  "History data retrieved after the time value: {0} is: {1}",  new Object[] {getDateString(lastUpdateTime),resultDO});

            if(!resultDO.isEmpty()) {
                // Every result row is visited, so a collection with several changed resources is
                // handled once per row. The inner scan re-collects the same resources each time,
                // and contains() keeps the list free of duplicates.
                Iterator rows = resultDO.getRows("CollnToResources");
                while(rows.hasNext())
                {
                    Row row = (Row) rows.next();
                    Long collId = (Long) row.get("COLLECTION_ID");
                    
                    Hashtable collnElementData = (Hashtable) collData.get(collId);
                    if(collnElementData == null) {
                        // Only RESOURCE_ID_LIST is filled below; CONFIG_DATA_ID_LIST stays empty
                        // in this method.
                        collnElementData = new Hashtable(2);
                        List configIds = new ArrayList();
                        List resourceIds = new ArrayList();
                        collnElementData.put("CONFIG_DATA_ID_LIST",configIds);
                        collnElementData.put("RESOURCE_ID_LIST",resourceIds);
                        collData.put(collId, collnElementData);
                    }
                    
                    List resourceIds = (List) collnElementData.get("RESOURCE_ID_LIST");
                    Column collIdCol = Column.getColumn("CollnToResources", "COLLECTION_ID");
                    Criteria collIdCri = new Criteria(collIdCol,collId,QueryConstants.EQUAL);
                    // Filters the already fetched DataObject in memory by collection id instead of
                    // querying the database again.
                    Iterator collRows = resultDO.getRows("CollnToResources", collIdCri);
                    while(collRows.hasNext()) {
                        Row collRow = (Row) collRows.next();
                        Long resId = (Long) collRow.get("RESOURCE_ID");
                        if(!resourceIds.contains(resId)) {
                            resourceIds.add(resId);
                        }
                    }
                    
                    // Puts the same table object again; the entry was already stored when it was
                    // first created.
                    collData.put(collId, collnElementData);
                }
            }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, className, methodName, "Caught exception while retrieving collection ids for status update.", ex);
        }
        return collData;
    }
    
    /**
     * Derives one config data's status by comparing its targets with the resources that reported,
     * stores the result through ConfigUtil, and adds reporting resources that are not yet targets
     * to the collection. With no reports, the old status is returned and nothing is written.
     */
    private int computeStatusForConfig(ConfigStatusData cfgStData, CollectionStatusData collnStData) throws Exception 
    {
        String methodName= "computeStatusForConfig";
        try{
            SyMLogger.info(logger, className, methodName,  "Going to compute status for "+cfgStData);
            SyMLogger.info(logger, className, methodName,  "----------------------------------------------------------------------");
            Long collectionId = collnStData.collectionId;
            List tgtResIds = cfgStData.actualTargetResourceIds;
            List statusResIds = cfgStData.statusReceivedTargetResourceIds;
            SyMLogger.debug(logger, className, methodName,  "Target Resources received in computeStatusForConfig: "+tgtResIds);
            SyMLogger.debug(logger, className, methodName,  "History Resources received in computeStatusForConfig: "+statusResIds);
            int cfgStatus = cfgStData.oldStatus;
            // This early return skips both the status update and the new-target detection. The
            // finally block still logs completion.
            if(statusResIds.size() <= 0) {
                return cfgStatus;
            }
            
            // The type of the first status-received resource decides whether it is a dynamic group.
            Long firstHistResId = (Long) statusResIds.get(0);
            int histResType = ResourceDataProvider.getResourceType(firstHistResId);
            // The first three cases all settle on in-progress (3): the data is not computable, the
            // first reporter has type 102, or there are more targets than reporters.
            if(!cfgStData.isStatusComputable) {
                cfgStatus = 3;
            }
            else if(histResType == 102) {
                cfgStatus = 3;
            }
            else if(tgtResIds.size() > statusResIds.size()) {
                cfgStatus = 3;
            }
            else {
                // Check whether all the target resources present inside the history DO.
                boolean exists = true;
                int tgtSize = tgtResIds.size();
                for (int i = 0; i < tgtSize; i++) {
                    Long tRes = (Long) tgtResIds.get(i);
                    if(!statusResIds.contains(tRes)) {
                        exists = false;
                        break;
                    }
                }
                // All targets have reported. A retry in progress on any resource takes precedence
                // over completed. If any target is missing, cfgStatus keeps the old value.
                // Example: targets [a,b] and reporters [a,b,c] with no retries give 4, and c is
                // then added as a new target.
                if(exists) {
                    int ripc = cfgStData.retryInprogressResourceIdsCount;
                    if(ripc > 0) {
                        cfgStatus = 16;
                        SyMLogger.info(logger, className, methodName,  "All targets exists in history resosurces. Retry is in progress for "+ripc+" computers. Setting the status as RETRY_IN_PROGRESS for config data id: "+cfgStData);
                    }
                    else {
                        cfgStatus = 4;
                        SyMLogger.info(logger, className, methodName,  "All targets exists in history resosurces. Setting the status as COMPLETED for config data id: " + cfgStData);
                    }
                }
            }
            int failedCnt = cfgStData.failedResourceIdsCount;
            SyMLogger.info(logger, className, methodName,  "ComputeStatusConfig(): Failures count for config data: "+cfgStData+" is "+failedCnt);
            // Failures only refine the two settled states: completed becomes failed-completed (4
            // to 11), and in-progress becomes in-progress-failed (3 to 10). Any other status,
            // including 16, is left as it is.
            if(failedCnt > 0 ) {
            	if(cfgStatus == 4) {
            		cfgStatus = 11;
            	}
            	else if(cfgStatus == 3) {
            		cfgStatus = 10;
            	}
            }
            SyMLogger.info(logger, className, methodName,  "Going to update the status for config data id: "+cfgStData.configDataId+" with status = "+cfgStatus+" = "+StatusUtil.getStatusLabel(cfgStatus));
            ConfigUtil.updateConfigStatus(cfgStData.configDataId, cfgStatus);
            
            // Resources that reported but are not in the target list become targets, unless the
            // collection's targets are already being repopulated.
            List newTargetIds = FindNewTargets(statusResIds, tgtResIds);
            if(newTargetIds != null && newTargetIds.size() > 0 && collectionId != null && !TargetHandler.isTargetsUpdateInProgress(collectionId)) {
                SyMLogger.info(logger, className, methodName,  "New targets are going to be added for collection: "+collectionId+" is "+newTargetIds);
                TargetHandler.getInstance().addTargetIDsForCollection(collectionId, newTargetIds);
            }
            
            return cfgStatus;
        }catch(Exception ex) {
            SyMLogger.error(logger, className, methodName, "Caught exception while computing status for config data: " + cfgStData, ex);
            throw ex;
        }
        finally {
            SyMLogger.info(logger, className, methodName, "Completing status computation for config data: "+cfgStData);
            SyMLogger.info(logger, className, methodName,  "----------------------------------------------------------------------");
        }
    }
    
    /**
     * Rolls the config data statuses up into one collection status by counting configs per status.
     * The status is stored only when one of the cases matches, and 2 is returned when none does.
     */
    private int computeCollectionStatusByConfigDataStatus(CollectionStatusData collnStData) throws Exception 
    {
        String methodName= "computeCollectionStatusByConfigDataStatus";
        try{
            SyMLogger.debug(logger, className, methodName,  "computeCollectionStatusByConfigDataStatus() invoked with collection data: {0}",  new Object[] {collnStData});
            SyMLogger.info(logger, className, methodName,  "Final collection status going to be computed for collection: "+collnStData.collectionId);
            SyMLogger.info(logger, className, methodName,  "-------------------------------------------------------------------");
            boolean updateStatus = false;
            int collStatus = 2;
            int configCnt = collnStData.getConfigCount();
            int inProgCnt = collnStData.getConfigCountForStatus(3);
            int inprogFailedCnt = collnStData.getConfigCountForStatus(10);
            int  retryInprogCnt= collnStData.getConfigCountForStatus(16);
            SyMLogger.info(logger, className, methodName,  "config-count: "+configCnt + " inprogress-count: "+inProgCnt + " inprogress-failed-count: "+inprogFailedCnt + " retryInprogCnt: " + retryInprogCnt + " for collection: "+collnStData.collectionId);
            
            // Priority order: any in-progress-failed config wins, then any in-progress config. The
            // completion totals are compared only when neither is present.
            if(inprogFailedCnt > 0) {
                collStatus = 10;
                updateStatus = true;
            }
            else if(inProgCnt > 0) {
                collStatus = 3;
                updateStatus = true;
            }
            else {
                int completedCnt = collnStData.getConfigCountForStatus(4);
                int failedCompletedCnt = collnStData.getConfigCountForStatus(11);
                SyMLogger.info(logger, className, methodName, "completed-count: " + completedCnt + " failed-completed-count: " + failedCompletedCnt + " for collection: "+collnStData.collectionId);
                
                // Example: 4 configs with 2 completed, 1 failed-completed and 1 retry-in-progress
                // fail the first two equalities and match the third, giving 16. With 3 completed
                // and 1 config in some other status, no total matches, and completedCnt > 0 then
                // yields 3.
                if(configCnt == completedCnt) {
                    collStatus = 4;
                    updateStatus = true;
                }
                else if(configCnt == completedCnt + failedCompletedCnt) {
                    collStatus = 11;
                    updateStatus = true;
                }
                else if(configCnt == completedCnt + failedCompletedCnt + retryInprogCnt) {
                    collStatus = 16;
                    updateStatus = true;
                }
                else if(failedCompletedCnt > 0) {
					collStatus = 10;
                    updateStatus = true;
                }
                else if(completedCnt > 0) {
					collStatus = 3;
                    updateStatus = true;
                }
            }
            
            if(updateStatus) {
                SyMLogger.info(logger, className, methodName,  "Going to update the status for collection: "+collnStData.collectionId+" with status = "+collStatus+" = "+StatusUtil.getStatusLabel(collStatus));
                // The TRUE flag is passed through to CollectionUtil.updateCollectionStatus. The
                // value returned is the computed status, whether or not the stored one changes.
                Boolean dontupdateIfSuspended = Boolean.TRUE;
                CollectionUtil.updateCollectionStatus(collnStData.collectionId, collStatus, null, dontupdateIfSuspended);
            }
            
            return collStatus;
        }
        catch(Exception ex) {
            SyMLogger.error(logger, className, methodName, "Caught exception while processing status for collection: " + collnStData, ex);
            throw ex;
        }
    }

    /**
     * Rolls the per-target statuses recorded in collnStData into the collection status, then
     * always writes it together with a table of per-status target counts. It starts from the
     * collection's current status, so with no reporting targets the stored status is written back
     * unchanged, with fresh counts.
     */
    private int computeCollectionStatusByTargetStatus(CollectionStatusData collnStData) throws Exception 
    {
        String methodName= "computeCollectionStatusByTargetStatus";
        try{
            SyMLogger.debug(logger, className, methodName,  "computeCollectionStatusByTargetStatus() invoked with collection data: {0}",  new Object[] {collnStData});
            String logmsg = "\nFinal collection status going to be computed for collection: "+collnStData.collectionId;
            logmsg += "\n-------------------------------------------------------------------";
            SyMLogger.info(logger, className, methodName,  logmsg);
            
            int collStatus = collnStData.collectionStatus;
            int targetCnt = collnStData.getTargetResourceCount();
            int yetToApplyCnt = collnStData.getPendingResourceCount();
            int statusUpdatedTargetCnt = collnStData.getStatusUpdatedResourceCount();
            int failedCnt = collnStData.getResourceCountForStatus(7);
            int inProgCnt = collnStData.getResourceCountForStatus(3);
            int inprogFailedCnt = collnStData.getResourceCountForStatus(10);
            int retryInprogCnt = collnStData.getResourceCountForStatus(16);
            int successCnt = collnStData.getResourceCountForStatus(6);
            int notApplicableCnt = collnStData.getResourceCountForStatus(8);
            logmsg = "\ntotal-target-count: "+targetCnt + "\nstatus-received-target-count: "+statusUpdatedTargetCnt + "\ninprogress-count: "+inProgCnt + "\ninprogress-failed-count: "+inprogFailedCnt + "\nretry-inprogress-count: " + retryInprogCnt + "\nfailed-count: " + failedCnt + "\nsuccess-count: " + successCnt + "\nnot-applicable-count: "+notApplicableCnt + "\nfor collection: "+collnStData.collectionId;
            SyMLogger.info(logger, className, methodName,  logmsg);
            
            if(statusUpdatedTargetCnt <= 0) {
                SyMLogger.info(logger, className, methodName,  "No status received targets found in DB. No status change needed for collection: "+collnStData.collectionId);
            }
            else {
                if(collnStData.isStatusComputable) {
                    // In the computable case, sums of settled states are compared with the target
                    // total. Example: 5 targets with 3 success and 2 failed are neither all
                    // success nor all not-applicable, but 3+2+0 equals 5, giving 11. With 5
                    // targets, 3 success and 1 in progress, no sum matches and the result is 3.
                    if(targetCnt == successCnt || targetCnt == notApplicableCnt || targetCnt == (successCnt+notApplicableCnt)) {
                        collStatus = 4;
                    }
                    else if(targetCnt == successCnt+failedCnt+notApplicableCnt) {
                        collStatus = 11;
                    }
                    else if(targetCnt == successCnt+failedCnt+retryInprogCnt+notApplicableCnt) {
                        collStatus = 16; 
                    }
                    else {
                        collStatus = 3;
                        // Unsettled targets combined with any failure (7 or 10) give 10 instead of
                        // 3.
                        if(inprogFailedCnt > 0 ||  failedCnt > 0) {
							collStatus = 10;
                        }
                    }
                }
                else {
                    // A non-computable collection never reaches a completed state here. Any
                    // failure gives 10; otherwise the result is 3, because statusUpdatedTargetCnt
                    // is positive in this branch.
                    if(failedCnt > 0) {
						collStatus = 10;
                    }
                    else if(statusUpdatedTargetCnt > 0) {
						collStatus = 3;
                    }
                }
            }
            
            SyMLogger.info(logger, className, methodName,  "Going to update the status for collection: "+collnStData.collectionId+" with status = "+collStatus+" = "+StatusUtil.getStatusLabel(collStatus));
            Boolean dontupdateIfSuspended = Boolean.TRUE;
            // The counts are stored with the status, so the collection record carries the same
            // breakdown that was logged above.
            Hashtable statusCntHash = new Hashtable();
            statusCntHash.put(CollectionUtil.TOTAL_TARGETS_COUNT, new Integer(targetCnt));
            statusCntHash.put(CollectionUtil.YET_TO_APPLY_TARGETS_COUNT, new Integer(yetToApplyCnt));
            statusCntHash.put(CollectionUtil.SUCCEEDED_TARGETS_COUNT, new Integer(successCnt));
            statusCntHash.put(CollectionUtil.FAILED_TARGETS_COUNT, new Integer(failedCnt));
            statusCntHash.put(CollectionUtil.INPROGRESS_TARGETS_COUNT, new Integer(inProgCnt));
            statusCntHash.put(CollectionUtil.INPROGRESS_FAILED_TARGETS_COUNT, new Integer(inprogFailedCnt));
            statusCntHash.put(CollectionUtil.RETRY_INPROGRESS_TARGETS_COUNT, new Integer(retryInprogCnt));
            statusCntHash.put(CollectionUtil.NOT_APPLICABLE_TARGETS_COUNT, new Integer(notApplicableCnt));
            CollectionUtil.updateCollectionStatus(collnStData.collectionId, collStatus, null, dontupdateIfSuspended, statusCntHash);
            return collStatus;
        }
        catch(Exception ex) {
            SyMLogger.error(logger, className, methodName, "Caught exception while processing status for collection: " + collnStData, ex);
            throw ex;
        }
    }

    /**
     * Processes targets in list order. computeCollectionStatusForResource catches its own errors,
     * so one bad resource does not stop the rest.
     */
    private void computeCollectionStatusForTargets(CollectionStatusData collnStData, List resourceIds) throws Exception 
    {
        String methodName= "computeCollectionStatusForTargets";
        try{
            int resSize = resourceIds.size();
            for(int i=0; i<resSize; i++) {
                Long resId = (Long) resourceIds.get(i);
                computeCollectionStatusForResource(resId, collnStData);
            }
        }
        catch(Exception ex) {
            SyMLogger.error(logger, className, methodName, "Caught exception while processing resource status for collection: "+collnStData.collectionId+" with resourceIds: " + resourceIds, ex);
            throw ex;
        }
    }
    
    /**
     * Computes one target's status for this collection from its AppliedConfigHistory rows, upserts
     * the CollnToResources row, and records the status in collnStData. Errors are logged and
     * swallowed, and the resource is then left unrecorded.
     */
    private void computeCollectionStatusForResource(Long resId, CollectionStatusData collnStData) throws SyMException 
    {
        String methodName= "computeCollectionStatusForResource";
        try {
            Long collnId = collnStData.collectionId;
            List cfgDataIds = collnStData.getConfigDataIds();
            int cfgIdCnt = cfgDataIds.size();
            SyMLogger.info(logger, className, methodName,  "computeStatusForResource() invoked with resource id: "+resId+" and collection id: "+collnId);
            // 12 is the starting value; it survives only when none of the rules below replaces it.
            int status = 12;
            Long lastAppliedTime = null;
            Long lastAgentAppliedTime = null;
            String remarks = null;
            // For a collection with no config data, the STATUS is read from the first
            // CollnToResources row of the collection, whichever resource that row belongs to. No
            // row is written in this case.
            if(cfgIdCnt == 0) 
            {
                Criteria criteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"),collnId,QueryConstants.EQUAL);
                DataObject collToResDO = DataAccess.get("CollnToResources",criteria);
                if(!collToResDO.isEmpty()) {
                    status = ((Integer) collToResDO.getFirstRow("CollnToResources").get("STATUS")).intValue();
                }
            }
            else
            {
                lastAppliedTime = new Long(-1);
                lastAgentAppliedTime = new Long(-1);
                remarks = null;
                DataObject histDO = getHistoryRowsForCollectionWithResource(resId, collnId);
                SyMLogger.debug(logger, className, methodName,  "History data retrieved for resource id: {0} collection id: {1} is: {2}",  new Object[] {resId, collnId, histDO});
                // With no history rows, the resource's stored status is copied into collnStData,
                // and the method returns early without upserting.
                if(histDO.isEmpty()) {
                    if(resId != null && collnId != null) {
                        // Fetch the computer's present status from the CollnToResources table.
                        SelectQuery query = new SelectQueryImpl(Table.getTable("CollnToResources"));
                        Criteria resCrit = new Criteria(Column.getColumn("CollnToResources","RESOURCE_ID"),resId,QueryConstants.EQUAL);
                        Criteria collnCrit = new Criteria(Column.getColumn("CollnToResources","COLLECTION_ID"),collnId,QueryConstants.EQUAL);
                        query.setCriteria(resCrit.and(collnCrit));
                        query.addSelectColumn(Column.getColumn("CollnToResources","COLLECTION_ID"));
                        query.addSelectColumn(Column.getColumn("CollnToResources","RESOURCE_ID"));
                        query.addSelectColumn(Column.getColumn("CollnToResources","STATUS"));
                        DataObject resStatusDO = SyMUtil.getPersistence().get(query);
                        if ((resStatusDO != null) && (!resStatusDO.isEmpty())){
                            status = ((Integer)resStatusDO.getFirstValue("CollnToResources","STATUS")).intValue();
                            if(status != 12) {    // Donot update the status, as the resource is yet to receive the config. Only update on status-received.
                                collnStData.setResourceIdStatus(resId,status);
                            }
                        }
                    }
                    return;
                }
                // Keyed by config data id. History rows arrive sorted by APPLIED_TIME ascending,
                // so a later row for the same config overwrites an earlier one. The latest attempt
                // per config therefore counts, and the time fields end up holding the values of
                // the newest row.
                Hashtable configDataIdVsStatusForResourceHash =  new Hashtable();
                String remarks_args = "";
                String remarks_en = "";
                Iterator rows = histDO.getRows("AppliedConfigHistory");
                while(rows.hasNext()) {
                    Row row = (Row)rows.next();
                    Long configDataId = (Long)row.get("CONFIG_DATA_ID");
                    Integer appliedStatus = (Integer)row.get("STATUS");
                    configDataIdVsStatusForResourceHash.put(configDataId, appliedStatus);
                    String configLabel="";
                    // Per-config remarks are kept only for single-config collections; for more
                    // configs, a summary remark is built after the loop.
                    if(cfgIdCnt == 1) {
                        remarks = configLabel + row.get("REMARKS");
                        remarks_args = (String)row.get("REMARKS_ARGS");
                        remarks_en =  I18NUtil.transformRemarksInEnglish(remarks, remarks_args);
                    }
                    lastAppliedTime = (Long) row.get("APPLIED_TIME");
                    lastAgentAppliedTime = (Long) row.get("AGENT_APPLIED_TIME");
                }

                int statusHashSize = configDataIdVsStatusForResourceHash.size();
                int failedCnt = getElementCountFromHash(configDataIdVsStatusForResourceHash, new Integer(7));
                int notApplicableCnt = getElementCountFromHash(configDataIdVsStatusForResourceHash, new Integer(8));
                int successCnt = getElementCountFromHash(configDataIdVsStatusForResourceHash, new Integer(6));
                int retryInPrgCnt = getElementCountFromHash(configDataIdVsStatusForResourceHash, new Integer(16));
                int yetToDeploy = getElementCountFromHash(configDataIdVsStatusForResourceHash, new Integer(12));

                // If not every config has history yet, or some are still at 12, the resource is in
                // progress, or in-progress-failed if any config failed. Otherwise the totals
                // decide, most specific first. Example: 3 configs at 6, 7 and 8 are not all 8, and
                // success plus not-applicable covers only 2, but success, failed and
                // not-applicable cover all 3, so the resource becomes 7. A config still at 3 in
                // history matches no total, and the status stays 12.
                if(statusHashSize < cfgIdCnt || yetToDeploy > 0) {
                    status = 3;
					if(failedCnt > 0) {
						status = 10;
					}
                }
                else{
                    if(cfgIdCnt == notApplicableCnt) {
                        status = 8;
                    }
                    else if(cfgIdCnt == successCnt+notApplicableCnt) {
                        status = 6;
                    }
                    else if(cfgIdCnt == successCnt+failedCnt+notApplicableCnt) {
                        status = 7;
                    }
                    else if(cfgIdCnt == successCnt+failedCnt+retryInPrgCnt+notApplicableCnt) {
                        status = 16;
                    }
                }
                Row collnToResRow = new Row("CollnToResources");
                collnToResRow.set("COLLECTION_ID", collnId);
                collnToResRow.set("RESOURCE_ID", resId);
                collnToResRow.set("STATUS", new Integer(status));
                collnToResRow.set("APPLIED_TIME", lastAppliedTime);
                collnToResRow.set("AGENT_APPLIED_TIME", lastAgentAppliedTime);
                // The summary remark args are the four counts joined by @@@, in the order success,
                // failed, not applicable, retry. remarks_args is still empty at this point because
                // it is only set when there is a single config.
                if(cfgIdCnt > 1) {
                    remarks  = "dc.db.config.status.success_failed_retryinprogress";
                    remarks_args = remarks_args + successCnt + "@@@" + failedCnt + "@@@" + notApplicableCnt + "@@@" + retryInPrgCnt;
                    remarks_en = I18NUtil.transformRemarks(remarks, remarks_args);
                }
                // Blank remarks are stored as -- in both REMARKS and REMARKS_EN, and REMARKS_ARGS
                // is then left unset.
                if (remarks !=null && remarks.trim().length()>0) {
                	collnToResRow.set("REMARKS", remarks);
                	collnToResRow.set("REMARKS_EN", remarks_en);
                    collnToResRow.set("REMARKS_ARGS", remarks_args);
                }else {
                    collnToResRow.set("REMARKS", "--");
                    collnToResRow.set("REMARKS_EN", "--");
                }

                // Fetches from CollnToResources using the built row as the lookup. An empty result
                // means the row is added; otherwise the existing row is updated, so each call
                // upserts.
                DataObject collnToResDO = SyMUtil.getPersistence().get("CollnToResources", collnToResRow);
                if(collnToResDO.isEmpty()) {
                    collnToResDO.addRow(collnToResRow);
                    SyMLogger.debug(logger, className, methodName,  "Going to add row in CollnToResources: {0}",  new Object[] {collnToResRow});
                    SyMUtil.getPersistence().add(collnToResDO);
                }
                else {
                    collnToResDO.updateRow(collnToResRow);
                    SyMLogger.debug(logger, className, methodName,  "Going to update row in CollnToResources: {0}",  new Object[] {collnToResRow});
                    SyMUtil.getPersistence().update(collnToResDO);
                }
            }
            
            collnStData.setResourceIdStatus(resId,status);
        }
        catch(Exception ex2) {
            SyMLogger.error(logger, className, methodName, "Caught exception while computing status for resource id: "+resId+" for collection id: "+collnStData.collectionId, ex2);
        }
    }
    
    /**
     * Resolves a config data id to its LABEL using the ConfigData and ConfigurationParams rows
     * that getHistoryRowsForCollectionWithResource already loaded into histDO through its joins.
     * No database call is made here.
     */
    private String getConfigLabelFromDO(Long configDataId, DataObject histDO) throws Exception 
    {
        String configLabel = "";
        Column cfgDataIdCol = Column.getColumn("ConfigData", "CONFIG_DATA_ID");
        Criteria cfgDataIdCri = new Criteria(cfgDataIdCol, configDataId, QueryConstants.EQUAL);
        Row configDataRow = histDO.getRow("ConfigData",cfgDataIdCri);
        Integer configId = (Integer) configDataRow.get("CONFIG_ID");
        
        Column cfgIdCol = Column.getColumn("ConfigurationParams", "CONFIG_ID");
        Criteria cfgIdCri = new Criteria(cfgIdCol, configId, QueryConstants.EQUAL);
        Row configParamsRow = histDO.getRow("ConfigurationParams",cfgIdCri);
        configLabel = (String) configParamsRow.get("LABEL");
        return configLabel;
    }
    
    /**
     * Counts the values equal to matchElement. Integer.equals compares by value, so new Integer(7)
     * matches any stored 7. A Hashtable cannot hold null values, so elementVal is never null.
     */
    private int getElementCountFromHash(Hashtable inputHash, Object matchElement) 
    {
        int resultCnt = 0;
        Enumeration e = inputHash.elements();
        while(e.hasMoreElements()) {
            Object elementVal = e.nextElement();
            if(elementVal.equals(matchElement)) {
                resultCnt++;
            }
        }
        return resultCnt;
    }

    /**
     * Loads all joined columns for this collection's config data applied to one resource, ordered
     * by APPLIED_TIME ascending. The caller relies on this order so that the newest row is
     * processed last.
     */
    private DataObject getHistoryRowsForCollectionWithResource(Long resourceId, Long collnId) throws SyMException 
    {
        String methodName= "getHistoryRowsForCollectionWithResource";
        try {
            String baseTableName = "CfgDataToCollection";
            SelectQuery query = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
            // UpdatedConfigHistory is joined on config data id alone; the restriction to one
            // resource comes from the criterion on its RESOURCE_ID.
            query.addJoin(new Join(baseTableName, "UpdatedConfigHistory", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("UpdatedConfigHistory", "AppliedConfigHistory", new String[]{"HISTORY_ID"}, new String[]{"HISTORY_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join(baseTableName, "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ConfigData", "ConfigurationParams", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, Join.INNER_JOIN));
            
            Column collnIdCol = Column.getColumn(baseTableName, "COLLECTION_ID");
            Criteria criteria = new Criteria(collnIdCol, collnId,QueryConstants.EQUAL);
            Column resCol = Column.getColumn("UpdatedConfigHistory", "RESOURCE_ID");
            Criteria resCriteria = new Criteria(resCol, resourceId,QueryConstants.EQUAL);
            criteria = criteria.and(resCriteria);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn(null, "*"));
            Column timeCol = Column.getColumn("AppliedConfigHistory", "APPLIED_TIME");
            SortColumn sortCol = new SortColumn(timeCol, true);
            query.addSortColumn(sortCol);
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            return resultDO;
        }
        catch(DataAccessException ex) {
            SyMLogger.error(logger, className, methodName, "Caught exception while retrieving resource ids for status update.", ex);
            // Both failure types are wrapped in a SyMException with the same code.
            throw new SyMException(1001, ex);
        }
        catch(Exception ex2) {
            SyMLogger.error(logger, className, methodName, "Caught exception while retrieving resource ids for status update.", ex2);
            throw new SyMException(1001, ex2);
        }
    }
    
    /**
     * Builds a new SimpleDateFormat on each call because that class is not thread-safe and must
     * not be shared between threads. The pattern gives the abbreviated month, day, year and
     * 12-hour time with AM/PM.
     */
    private String getDateString(long dateVal)
    {
        Date date = new Date(dateVal);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a");
        return dateFormat.format(date);
    } 
    
    /**
     * Returns, in history order, the resources that reported but are not targets. The result is a
     * new list, empty rather than null when there are none. Each lookup scans tgtRes, so the cost
     * grows with the product of the two sizes.
     */
    private List FindNewTargets(List histRes, List tgtRes)
    {
        List newResources = new ArrayList();
        int histSize = histRes.size();
        for(int i=0; i<histSize; i++) {
            Long resId = (Long) histRes.get(i);
            if(!tgtRes.contains(resId)) {
                newResources.add(resId);
            }
        }
        return newResources;
    }
    
    /**
     * Calls the listeners in registration order while holding the class lock.
     * addConfigStatusListener and removeConfigStatusListener take the same lock, so registration
     * cannot change the list in the middle of the loop. A listener that throws is logged, and the
     * remaining listeners still run.
     */
    private static synchronized void invokeConfigStatusListeners(ConfigStatusEvent statusEvent) 
    {
        String methodName= "invokeConfigStatusListeners";
        int listenerCount = configStatusListenerList.size();
        for(int i=0;i<listenerCount;i++) {
            ConfigStatusListener listener = (ConfigStatusListener) configStatusListenerList.get(i);
            try {
                listener.statusChanged(statusEvent);
            }
            catch(Exception ex) {
                SyMLogger.error(logger, className, methodName, "Caught exception while invoking the listener: "+listener.getClass().getName(), ex);
            }
        }
    }
    
    /**
     * Duplicates are not checked, so a listener added twice is notified twice.
     */
    public static synchronized void addConfigStatusListener(ConfigStatusListener listener) {
        configStatusListenerList.add(listener);
    }
    
    /**
     * Removes one occurrence, matched by equals; if the listener is absent, nothing changes.
     */
    public static synchronized void removeConfigStatusListener(ConfigStatusListener listener) {
        configStatusListenerList.remove(listener);
    }
}
