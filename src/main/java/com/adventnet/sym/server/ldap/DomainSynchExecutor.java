/*
 * Starts domain synchronization tasks on the scheduler and tracks their progress in two places:
 * rows in DomainSynchStatus, LdapSyncError and DCLDAPServiceInfo, and an in-memory map of
 * per-domain task Properties kept in the shared cache under DOMAIN_SYNCH_STATUS. Callers record
 * progress through updateDomainTaskProps, which merges into the cached entry. They read it back
 * through getDomainTaskProps, isADSynchInProgress and isADSynchFailed. getDomainTaskCache and
 * addOrUpdateDomainTaskCache synchronize on the static DOMAIN_TASK_LOCK, so instances share one
 * lock. Database failures are logged and turned into default results; only executeNow declares
 * Exception.
 */
package com.adventnet.sym.server.ldap;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DomainSynchExecutor {

    /**
     * Status values callers can pass as synchStatus to updateResourceSynchStatus; none of them is
     * referenced elsewhere in this class.
     */
    public static final int SYNCH_COMPLETED = 1;
    public static final int SYNCH_INPROGRESS = 2;
    public static final int SYNCH_ERROR = 3;

    /**
     * Static lock shared by every instance; new Integer gives a distinct object, not the cached
     * Integer.valueOf(1) that other code could also lock on.
     */
    private static final Integer DOMAIN_TASK_LOCK = new Integer(1);
    private static Logger logger = Logger.getLogger("SoMLogger");

    public void executeNow(Properties userProps) throws Exception {

        // Unboxing requires userProps to hold an Integer under operationType; only 50 is handled,
        // and any other value returns without doing anything.
        int operationType = (Integer) userProps.get("operationType");

        switch (operationType) {
            case 50:

                Integer updateType = (Integer) userProps.get("updateType");
                // Only updateType and domainIDs are passed on to the task; userID is used just for
                // the log line below.
                Properties prop = new Properties();

                prop.put("updateType", updateType);
                prop.put("domainIDs", (List) userProps.get("domainIDs"));

                Long userID = (Long) userProps.get("userID");
                HashMap taskInfoMap = new HashMap();

                String className = "com.adventnet.sym.server.ldap.task.DomainSynchTask";
                taskInfoMap.put("taskName", "DomainSynchTask");//TaskName 
                taskInfoMap.put("schedulerTime", System.currentTimeMillis()); //Scheduler Time is the time at which this task is going to be scheduled, So immediate update the same    
                taskInfoMap.put("poolName", "somPool");

                logger.log(Level.INFO, "User ID:" + userID + " Going to execute Domain Synch Task..");

                // The scheduler gets the task class by name and runs it asynchronously in the
                // somPool pool, so this method returns without waiting for the synchronization.
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(className, taskInfoMap, prop);

                break;
        }
    }

    /**
     * Inserts or updates the DomainSynchStatus row for one resource: the lookup by the prepared
     * row decides between addRow and updateRow, and the data object is then written back. A null
     * domainID is logged and skipped; a DataAccessException is logged without its stack trace and
     * not rethrown.
     */
    public void updateResourceSynchStatus(Long domainID, int nResType, long lastSynchTime, int synchStatus) {

        if (domainID == null) {
            logger.log(Level.WARNING, "Domain ID obtained is null, hence not updating the domain synch status..");
            return;
        }

        try {

            Row row = new Row("DomainSynchStatus");
            row.set("RESOURCE_ID", domainID);
            row.set("SYNCH_STATUS", synchStatus);
            row.set("LAST_SYNCH_TIME", lastSynchTime);
            row.set("RESOURCE_TYPE", nResType);

            logger.log(Level.INFO, "Domain Synch Status Row - {0}", new Object[]{row});

            DataObject domainSynchDO = SyMUtil.getPersistenceLite().get("DomainSynchStatus", row);

            if (domainSynchDO.isEmpty()) {
                domainSynchDO.addRow(row);
            } else {
                domainSynchDO.updateRow(row);
            }

            SyMUtil.getPersistenceLite().update(domainSynchDO);
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Exception in updating the domain synch status for domain ID -> " + domainID + " status " + synchStatus + " Res Type " + nResType);
        }

    }

    /**
     * Fetches the per-domain task map stored in the cache under DOMAIN_SYNCH_STATUS; it is null
     * when nothing has been stored yet.
     */
    private HashMap<Long, Properties> getDomainTaskCache() {
        HashMap<Long, Properties> domainTaskCache = null;
        synchronized (DOMAIN_TASK_LOCK) {
            domainTaskCache = (HashMap<Long, Properties>) ApiFactoryProvider.getCacheAccessAPI().getCache("DOMAIN_SYNCH_STATUS", 2);
        }
        return domainTaskCache;
    }

    /**
     * On first use an empty map is created and stored, then the entry is put and the map stored
     * again under the lock so the cache holds the updated map.
     */
    private void addOrUpdateDomainTaskCache(Long domainID, Properties domainTaskProps) {
        HashMap<Long, Properties> domainTaskCache = getDomainTaskCache();
        if (domainTaskCache == null) {
            domainTaskCache = new HashMap<Long, Properties>();
            ApiFactoryProvider.getCacheAccessAPI().putCache("DOMAIN_SYNCH_STATUS", domainTaskCache, 2);
        }

        synchronized (DOMAIN_TASK_LOCK) {
            domainTaskCache.put(domainID, domainTaskProps);
            ApiFactoryProvider.getCacheAccessAPI().putCache("DOMAIN_SYNCH_STATUS", domainTaskCache, 2);
        }
    }

    /**
     * Returns null when there is no cache or no entry; otherwise it returns the object held in the
     * map, so changes to it change the cached contents.
     */
    public Properties getDomainTaskProps(Long domainID) {
        HashMap<Long, Properties> domainTaskCache = getDomainTaskCache();
        if (domainTaskCache != null) {
            if (domainTaskCache.containsKey(domainID)) {
                return domainTaskCache.get(domainID);
            }
        }
        return null;
    }

    /**
     * Same as the full overload with errorCode null, so any ErrorCode cached earlier is kept.
     */
    public void updateDomainTaskProps(Long domainID, Long startTime, Long endTime, int curResType, int curTaskStatus, Long lastRespTime, Long serviceid) {
        updateDomainTaskProps(domainID, startTime, endTime, curResType, curTaskStatus, null, lastRespTime, serviceid);
    }

    /**
     * Removes the domain's entry and stores the map back; does nothing when there is no map or no
     * entry.
     */
    public void removeDomainTaskProps(Long domainID) {
        HashMap<Long, Properties> domainTaskCache = getDomainTaskCache();

        if (domainTaskCache != null && domainTaskCache.containsKey(domainID)) {
            domainTaskCache.remove(domainID);
            ApiFactoryProvider.getCacheAccessAPI().putCache("DOMAIN_SYNCH_STATUS", domainTaskCache, 2);
        }
    }

    /**
     * True only when a cached entry exists and its status matches; with no entry the answer is
     * false and the database is not consulted.
     */
    public boolean isADSynchInProgress(Long domainID) {
        Properties props = getDomainTaskProps(domainID);
        if (props != null) {
            int curTaskStatus = (Integer) props.get("CurTaskStatus");
            // 5004 and 5005 are the in-progress task states
            if (curTaskStatus == 5004 || curTaskStatus == 5005) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Failed means a cached status of 5006, or, when there is no cached entry at all, an
     * LdapSyncError row for the domain. A cached entry with any other status returns false without
     * a database check.
     */
    public boolean isADSynchFailed(Long domainID) {
        Properties props = getDomainTaskProps(domainID);
        if (props != null) {
            int curTaskStatus = (Integer) props.get("CurTaskStatus");
            // 5006 is the failed task state
            if (curTaskStatus == 5006) {
                return true;
            }
        }
        if (props == null) {
            if (isSyncIncompleteInDB(domainID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to LDAPErrorHandler, which reports whether any LdapSyncError row exists for the
     * domain.
     */
    public boolean isSyncIncompleteInDB(Long domainID) {
        LDAPErrorHandler ldapErrHandler = new LDAPErrorHandler();
        return ldapErrHandler.isSyncIncompleteInDB(domainID);
    }

    /**
     * Logs every key and value of the domain's cached props; with no entry only the header lines
     * are logged.
     */
    private void logDomainTaskProps(Long domainID) {
        logger.log(Level.INFO, "----- Domain Synch Properties -----");
        logger.log(Level.INFO, "Domain ID: " + domainID);
        Properties domainTaskProps = getDomainTaskProps(domainID);
        if (domainTaskProps != null) {
            Enumeration enumerator = domainTaskProps.propertyNames();
            while (enumerator.hasMoreElements()) {
                String key = (String) enumerator.nextElement();
                logger.log(Level.INFO, key + ": " + domainTaskProps.get(key));
            }
            logger.log(Level.INFO, "---------------------------------");
        }
    }

    public Long getLastSynchTime(Long domainID) {
        // resource type 5 is the domain
        return this.getLastSynchTime(domainID, 5);
    }

    /**
     * Reads LAST_SYNCH_TIME of the DomainSynchStatus row matching domain and resource type. It
     * returns 0 both when no row exists and when the read fails, so callers cannot tell those
     * cases apart.
     */
    public Long getLastSynchTime(Long domainID, int resourceType) {

        long lastSynchTime = 0;
        Row row = new Row("DomainSynchStatus");
        row.set("RESOURCE_ID", domainID);
        row.set("RESOURCE_TYPE", resourceType);

        try {
            DataObject domainSynchDO = SyMUtil.getPersistenceLite().get("DomainSynchStatus", row);
            if (!domainSynchDO.isEmpty()) {
                lastSynchTime = (Long) domainSynchDO.getFirstValue("DomainSynchStatus", "LAST_SYNCH_TIME");
            }
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Exception in getting the last synch time from domain synch status table for domain id " + domainID, ex);
        }
        return lastSynchTime;
    }

    //Updates the cached DomainTask Properties 
    public void updateDomainTaskProps(Long domainID, Long startTime, Long endTime, int curResType, int curTaskStatus, Integer errorCode, Long lastRespTime, Long serviceId) {

        // Merges into the existing cached entry instead of replacing it: null startTime, endTime,
        // errorCode, lastRespTime and serviceId keep earlier values, while ResInSync and
        // CurTaskStatus are overwritten on each call. For example, a call with startTime 1000 and
        // no endTime, then one with startTime null and endTime 2000, leaves StartTime 1000 and
        // EndTime 2000.
        Properties domainTaskProps = getDomainTaskProps(domainID);

        if (domainTaskProps == null) {
            domainTaskProps = new Properties();
        }

        if (startTime != null) {
            domainTaskProps.put("StartTime", startTime);
        }

        domainTaskProps.put("ResInSync", curResType);

        if (endTime != null) {
            domainTaskProps.put("EndTime", endTime);
        }

        domainTaskProps.put("CurTaskStatus", curTaskStatus);

        if (errorCode != null) {
            domainTaskProps.put("ErrorCode", errorCode);
        }

        if (lastRespTime != null) {
            domainTaskProps.put("LastRespTime", lastRespTime);
        }

        if (serviceId != null) {
            domainTaskProps.put("ServiceId", serviceId);
        }

        // Storing back is required for a new entry, which is not yet in the map, and refreshes the
        // cache for an existing one.
        addOrUpdateDomainTaskCache(domainID, domainTaskProps);

        //logging the domain task props
        logDomainTaskProps(domainID);
    }

    /**
     * Sets DATA_STATE to 3 and RESPONSE_TIME to the current time on the DCLDAPServiceInfo rows
     * with this LQSERVICE_ID; any exception is logged, not rethrown.
     */
    public void updateServiceInfoFailure(Long serviceId) {
        try {
            UpdateQuery reqInfoQuery = new UpdateQueryImpl("DCLDAPServiceInfo");
            reqInfoQuery.setUpdateColumn("RESPONSE_TIME", System.currentTimeMillis());
            reqInfoQuery.setUpdateColumn("DATA_STATE", 3);
            Criteria cri = new Criteria(Column.getColumn("DCLDAPServiceInfo", "LQSERVICE_ID"), serviceId, QueryConstants.EQUAL);
            reqInfoQuery.setCriteria(cri);
            // Uses com.adventnet.sym.server.util.SyMUtil, not the framework SyMUtil imported and
            // used elsewhere in this class.
            com.adventnet.sym.server.util.SyMUtil.getPersistenceLite().update(reqInfoQuery);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in updating DCLdapServiceInfo with Error Status", ex);
        }
    }

    /**
     * Returns -1 when there is no row or the read fails.
     */
    public long getServiceInfoState(Long serviceId) {
        long serviceState = -1;
        try {
            DataObject serviceDO = getServiceInfoDo(serviceId, null);
            if (serviceDO != null && !serviceDO.isEmpty()) {
                Row serviceRow = serviceDO.getFirstRow("DCLDAPServiceInfo");
                // DATA_STATE is read as an Integer and widened to long; a null serviceDO from a
                // failed query also leaves -1.
                serviceState = (Integer) serviceRow.get("DATA_STATE");
            }
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Exception in Getting DCLdapServiceInfo", ex);
        }
        return serviceState;
    }
    
    /**
     * Selects all DCLDAPServiceInfo columns for the service ID; a non-null cri is set after the ID
     * criterion and takes its place. Returns null when the query throws.
     */
    public DataObject getServiceInfoDo(Long serviceId, Criteria cri) {
        DataObject serviceDO = null;
        try {
            SelectQuery serviceInfoSq = new SelectQueryImpl(Table.getTable("DCLDAPServiceInfo"));
            serviceInfoSq.setCriteria(new Criteria(Column.getColumn("DCLDAPServiceInfo", "LQSERVICE_ID"), serviceId, QueryConstants.EQUAL));
            if(cri != null){
                serviceInfoSq.setCriteria(cri);
            }
            serviceInfoSq.addSelectColumn(Column.getColumn(null, "*"));
            serviceDO = SyMUtil.getPersistence().get(serviceInfoSq);
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Exception in Getting DCLdapServiceInfo", ex);
        }
        return serviceDO;
    }

    /**
     * Only 60010 leads to DomainHandler's validation-failure handling for the domain and customer;
     * other codes do nothing, and exceptions from the handler are logged, not rethrown.
     */
    public void handleADSyncValidationFailure(String domainName, Long customerId, int errorCode) {
        switch (errorCode) {
            case 60010://Validation Failure
                final DomainHandler domainHandler = DomainHandler.getInstance();
                try {
                    domainHandler.handleDomainValidationFailure(domainName, customerId);
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "Exception in Handling Validation Failure for domain ->" + domainName + ", CustomerID -> " + customerId + ", ErrorCode -> " + errorCode, ex);
                }
                break;
            default:
                break;
        }
    }
    
}
