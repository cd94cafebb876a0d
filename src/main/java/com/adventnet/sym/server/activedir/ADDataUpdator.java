/*
 * Copies AD objects of one domain into the Resource and ADResource tables and rebuilds the
 * relation tables that link them, keeping per-type progress in ADUpdateStatus. updateADContents
 * drives a run: it removes objects AD reports as deleted, refreshes each resource type in turn,
 * then rebuilds container, group-member, SRV, DC-user, DC-to-site, DC-role and GPO-link data, each
 * of which looks up already stored resources by GUID, name or DN. A COMPLETED status row with its
 * time lets the next run fetch only changed objects. Other methods fetch or create single
 * resources on demand, offer paged and native-SQL rebuilds of relations, and maintain
 * ADResourceTracked under a shared lock.
 */
package com.adventnet.sym.server.activedir;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.report.ViewDataHandler;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.adventnet.sym.winaccess.ADObjectsConvertor;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.sql.SQLProvider;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no per-run state besides a logger and a label: every method reads and writes the database
 * or AD directly, so anything two callers share lives in the tables, the static lock or the shared
 * instance below.
 */
public class ADDataUpdator
{
    /**
     * Status codes stored in ADUpdateStatus.UPDATE_STATUS. Only COMPLETED is tested when choosing
     * an incremental fetch; INPROGRESS and ERROR, like a missing row, lead to a full fetch, and
     * changeADUpdateStatus turns leftover INPROGRESS rows into ERROR.
     */
    static final int INPROGRESS = 5004;
    static final int COMPLETED = 5002;
    static final int ERROR = 5003;
    /**
     * Pause in milliseconds taken before each item in several loops and passed to the relation
     * builders; with 1,000 resource lists, populateResourceDetails alone sleeps at least 200
     * seconds.
     */
    static final int TIME_DELAY_BETWEEN_UPDATES = 200; // in ms
    /**
     * Monitor for ADResourceTracked writes and deletes. It is built with new Integer rather than a
     * boxed literal, so it is a distinct object that no other code reaches through the Integer
     * cache and locks on by accident.
     */
    private static final Integer ADRESOURCE_TRACKED_IN_USE = new Integer(1);
    
    /**
     * Lazily created shared instance; only getInstance assigns it, under the class lock.
     */
    private static ADDataUpdator adUpdator = null;
    private Logger logger = SyMLogger.getADLogger();
    private String sourceClass = "ADDataUpdator";
    
    /**
     * Package-private, so code in this package may still build separate instances; those share
     * nothing with the singleton except the tables and the static lock.
     */
    ADDataUpdator()
    {
        
    }
    
    /**
     * Synchronized so two threads that reach the first call together do not each create an
     * instance; later calls still take the lock but return the same object.
     */
    public static synchronized ADDataUpdator getInstance()
    {
        if(adUpdator == null)
        {
            adUpdator = new ADDataUpdator();
        }
        return adUpdator;
    }
    
    /**
     * Runs one synchronization of a domain. startTime becomes the run's timestamp: it is set as
     * DB_UPDATED_TIME on each fetched object before it is written and stored as LAST_UPDATED_TIME
     * in the status rows. A domain with no stored resource id returns after a log line. Per-type
     * failures are recorded in that type's status row and do not stop the run; only an exception
     * reaching the outer catch, such as one from populateGroupMemberRelation or the view summary,
     * marks the domain-wide row ERROR and is rethrown as SyMException 1002.
     */
    public void updateADContents(String domainName, int updateType, long startTime) throws SyMException
    {
        String sourceMethod = "updateADContents(String domainName, int updateType)";
        Long domainResId = getDomainResourceId(domainName);
        if(domainResId == null)
        {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Unable to retrieve resource id for domain. Cannot update AD contents for domain: "+domainName);
            return;
        }
        // Key for the domain-wide status row in ADUpdateStatus, kept apart from the per-type rows
        // that updateADResourceDetails writes under each resource type; the same value is passed
        // to several AD access calls below.
        int updateResourceType = 111;
        long currentTime = startTime;
        //get the last updated time, -1 if no status entry exists yet
        long lastUpdateTime = getLastADUpdateTime(domainResId, updateResourceType);
        // No status row, a failed read or a stored zero all give a value at or below zero here.
        // The run then uses its own start time as the baseline: with startTime 1000 and no row,
        // deletion handling and incremental fetches look back only to 1000.
        if (lastUpdateTime <= 0) 
        {
            SyMLogger.info(logger, sourceClass, sourceMethod, "lastUpdateTime for AD Update is <= 0. So taking the current time: "+currentTime+"\t for domain: "+domainName);
            lastUpdateTime = currentTime;
        }
        try
        {
            try
            {
                // Deleted objects are removed before any type is refreshed. The inner try keeps a
                // failure here from reaching the outer catch, so the run still refreshes every
                // type.
                handleDeletedEntries(domainName, lastUpdateTime);
            }
            catch(Exception ex)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while handling AD deleted resources for domain: "+domainName, ex);
            }
            ArrayList<Integer> resourceTypesForUpdate = getResourceTypesForUpdate();
            int updateSize = resourceTypesForUpdate.size();
            // Writing INPROGRESS also overwrites LAST_UPDATED_TIME with currentTime, which is why
            // the previous run's time had to be read into lastUpdateTime first; swapping the two
            // steps would make every incremental fetch start from the current run.
            updateADUpdateStatus(domainResId, updateResourceType, INPROGRESS, currentTime);
            for (int s=0; s<updateSize; s++)
            {
                // Every type gets the same lastUpdateTime baseline from the domain-wide row.
                // updateADResourceDetails catches its own errors and records them in the type's
                // status row, so a failing type leaves the loop going.
                updateADResourceDetails(domainName, domainResId, resourceTypesForUpdate.get(s), updateType, lastUpdateTime, currentTime);
            }
            // The relation steps run only after all types are stored, because each resolves
            // children, members, sites, GPOs or users from rows already in the DB and skips
            // anything it cannot find.
            populateContainerRelation(domainName, 111, TIME_DELAY_BETWEEN_UPDATES);
            // The only relation step here that rethrows: its SyMException 1001 reaches the outer
            // catch, so a failure listing groups or fetching members marks the domain-wide row
            // ERROR and skips every step after it.
            populateGroupMemberRelation(domainName, TIME_DELAY_BETWEEN_UPDATES);
            populateSRVRecords(domainName);
            updateDCUserDetails(domainName, lastUpdateTime);
            populateDomainControllerToSiteRelation(domainName);
            populateDCRoles(domainName);
            populateContainerToGPOLinkDetails(domainName);
            
            // COMPLETED with currentTime becomes the next run's baseline: a run started at time T1
            // that completes makes the following run ask AD for deletions and changes after T1.
            updateADUpdateStatus(domainResId, updateResourceType, COMPLETED, currentTime);
            
            
            // The view summary is refreshed only when CustomerInfoUtil.isPMP() is false; a failure
            // inside it also lands in the catch below and turns the COMPLETED row just written
            // into ERROR.
            if(!CustomerInfoUtil.isPMP())
            {
                ViewDataHandler.updateViewSummary(null);
            }
        }
        catch(Exception ex)
        {
            // The ERROR row also carries currentTime, so the next run's baseline is the start of
            // this failed run, while each type's own status row still decides whether that type is
            // fetched in full.
            updateADUpdateStatus(domainResId, updateResourceType, ERROR, currentTime);
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating the AD data.", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
    /**
     * Turns every ADUpdateStatus row still marked INPROGRESS into ERROR, across all domains and
     * types, leaving LAST_UPDATED_TIME as it was. Per-type rows changed this way are fetched in
     * full by the next updateADResourceDetails call. Failures are only logged.
     */
    public void  changeADUpdateStatus()
    {
        SyMLogger.info(logger, "ADDataUpdator", "changeADUpdateStatus", "############## Inside the changeADUpdateStatus Method ############");
        try {
               UpdateQuery adUpdateStatusQuery = new UpdateQueryImpl("ADUpdateStatus");    
               Criteria cr = new Criteria (new Column("ADUpdateStatus","UPDATE_STATUS"),INPROGRESS,QueryConstants.EQUAL);
               adUpdateStatusQuery.setCriteria(cr);
               
               adUpdateStatusQuery.setUpdateColumn("UPDATE_STATUS",ERROR);
               SyMUtil.getPersistence().update(adUpdateStatusQuery);
           }
       catch(Exception e) {
             SyMLogger.error(logger, "ADDataUpdator", "changeADUpdateStatus", "Exception occured while updating the ADUpdateStatus table. ", e);
          }
        
    }
    
    /**
     * Keeps ViewSummary in line with the IsADCountQueryDisabled report parameter. When the
     * parameter holds anything but "false" in any case, stored counts are deleted and no recount
     * happens, so the parameter stays as it is. Otherwise resources of types 1 and 2 in the
     * managed domains are counted: 2000 or fewer refreshes the summary and stores "false", more
     * stores "true" and deletes the counts, which sends later calls down the first branch. Errors
     * are only logged.
     */
    void updateViewCountSummary()
    {
        String sourceMethod = "updateViewCountSummary";
        //creating the view count query which will fetch the count values of resource objects.
        try
        {
            List adDomains = SoMUtil.getInstance().getADManagedDomainNames();
            String isCountQueryDisabled = SYMReportUtil.getReportParamter("IsADCountQueryDisabled");
            
            if((isCountQueryDisabled != null) && (!isCountQueryDisabled.equalsIgnoreCase("false")))
            {
                // The delete runs only when ViewSummary has rows, so a call after the counts are
                // already gone does nothing.
                int recordCount = DBUtil.getRecordCount("ViewSummary", "VIEW_ID", null);
                if(recordCount > 0 )
                {
                    ViewDataHandler.deleteViewCountSummary();
                }
            }
            else
            {
                // A null domain list returns without changing the parameter or the counts.
                if(adDomains == null)
                {
                    SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot update view count summary, no AD domains found in DB.");
                    return;
                }
                Object[] dnames = adDomains.toArray();
                Criteria typeCri   =   new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"),new Integer[]{new Integer(1),new Integer(2)},QueryConstants.IN);
                Criteria domainCri =   new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"),dnames, QueryConstants.IN,false);
                domainCri = domainCri.and(typeCri);
                int resCount = DBUtil.getRecordCount("Resource", "RESOURCE_ID",domainCri);
                // Both types are counted together over all managed domains: 1,500 rows of type 1
                // and 600 of type 2 give 2,100, which disables the counts, while 2,000 exactly
                // still refreshes them.
                if(resCount <=2000 )
                {
                    ViewDataHandler.updateViewSummary(null);
                    SYMReportUtil.updateReportParameter("IsADCountQueryDisabled","false");
                }
                else
                {
                    SYMReportUtil.updateReportParameter("IsADCountQueryDisabled","true");
                    ViewDataHandler.deleteViewCountSummary();
                }
            }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating view count summary.", ex);
        }
    }
    
    /**
     * Lists the resource type codes refreshed by updateADContents, in processing order, as a new
     * list per call: twelve codes normally and five when CustomerInfoUtil.isPMP() is true. Type 5,
     * the type getDomainResourceId looks up, comes first in both. The later relation steps read
     * types 9, 7, 3, 4 and 12 from the DB, and the shorter list does not refresh 3, 9 or 12 before
     * those steps read them.
     */
    protected ArrayList<Integer> getResourceTypesForUpdate()
    {
        ArrayList<Integer> resourceType = new ArrayList<Integer>();
        Boolean isPMP = CustomerInfoUtil.isPMP();
        if (!isPMP)
        {
            resourceType.add(5);
            resourceType.add(1);
            resourceType.add(3);
            resourceType.add(2);
            resourceType.add(6);
            resourceType.add(9);
            resourceType.add(11);
            resourceType.add(10);
            resourceType.add(4);
            resourceType.add(8);
            resourceType.add(7);
            resourceType.add(12);
        }
        else
        {
            resourceType.add(5);
            resourceType.add(1);
            resourceType.add(6);
            resourceType.add(4);
            resourceType.add(7);
        }
        return resourceType;
    }
    
    /**
     * Finds the RESOURCE_ID of the type-5 Resource row matched by ResourceDataProvider's domain
     * criteria, taking the first row when several match. Returns null when no row matches or any
     * error occurs, after logging it; it never throws despite its signature, and updateADContents
     * treats null as a reason to skip the domain.
     */
    protected Long getDomainResourceId(String domainName) throws SyMException
    {
        String sourceMethod = "getDomainResourceId";
        Long domainResId = null;
        try
        {
            Criteria criteria = ResourceDataProvider.getDomainCriteria(domainName);
            Criteria typeCri = new Criteria(Column.getColumn("Resource","RESOURCE_TYPE"), new Integer(5), QueryConstants.EQUAL);
            criteria = criteria.and(typeCri);
            DataObject resultDO = SyMUtil.getPersistence().get("Resource", criteria);
            if(!resultDO.isEmpty())
            {
                domainResId = (Long) resultDO.getFirstValue("Resource", "RESOURCE_ID");
            }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving domain resource id from DB for given domainName: "+domainName, ex);
        }
        return domainResId;
    }
    
    /**
     * Removes from the DB the objects AD reports as deleted since lastUpdateTime. Each reported
     * row is matched on ADResource DOMAIN_NAME and GUID, and rows of type 2 are never matched.
     * Each object is handled in its own try, so one failure only skips that object, and the outer
     * catch means this method never throws despite its signature.
     */
    protected void handleDeletedEntries(String domainName, long lastUpdateTime) throws SyMException
    {
        String sourceMethod = "handleDeletedEntries";
        try
        {
        
            SyMLogger.info(logger, sourceClass, sourceMethod, "Entering into handleDeletedEntries() for domain: "+domainName+" with lastUpdateTime: "+lastUpdateTime);
            // lastUpdateTime is the cutoff for the AD query; each returned element is used below
            // as a Row carrying DOMAIN_NAME and GUID.
            List deletedResources = ADAccessProvider.getInstance().getDeletedADObjects(domainName, lastUpdateTime, 111);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Deleted resources retrieved from AD is: {0} with last updated time: {1} for domain: {2}", new Object[]{deletedResources, SyMUtil.getDate(lastUpdateTime), domainName});
            // A null or empty answer from AD ends the method without touching the DB.
            if(deletedResources == null || deletedResources.isEmpty())
            {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Deleted Resources from AD is empty for domain: "+domainName);
                return;
            }
            int delResSize = deletedResources.size();
            SyMLogger.info(logger, sourceClass, sourceMethod, "Number of Deleted Resources retrieved from AD is: "+delResSize+" for domain: "+domainName);
            for(int s=0; s < delResSize; s++)
            {
                Row deletedRes = (Row) deletedResources.get(s);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to delete AD object from DB as it was deleted from AD: {0}", new Object[]{deletedRes});
                try
                {
                    String baseTableName = "Resource";
                    SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
                    // The inner join keeps only resources that have an ADResource row; the left
                    // join brings in ManagedComputer data only when such a row exists, which the
                    // containsTable check below relies on.
                    query.addJoin(new Join(baseTableName, "ADResource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
                    query.addJoin(new Join(baseTableName, "ManagedComputer", new String[] {"RESOURCE_ID"},  new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN));
                    Criteria domainNameCri = new Criteria(Column.getColumn("ADResource", "DOMAIN_NAME"),deletedRes.get("DOMAIN_NAME"),QueryConstants.EQUAL,false);  
                    Criteria guidCri = new Criteria(Column.getColumn("ADResource", "GUID"),deletedRes.get("GUID"),QueryConstants.EQUAL,false);  
                    domainNameCri = domainNameCri.and(guidCri);  
                    // Rows of resource type 2 are excluded, so this method leaves them in place
                    // whatever AD reports for them.
                    Criteria userCriteria = new Criteria(Column.getColumn("Resource","RESOURCE_TYPE"),Integer.valueOf(2),QueryConstants.NOT_EQUAL,false);  
                    domainNameCri = domainNameCri.and(userCriteria);
                    query.setCriteria(domainNameCri);
                    query.addSelectColumn(new Column(null,"*"));
                    DataObject resourceDO = SyMUtil.getPersistence().get(query);
                    // A resource that also has ManagedComputer data goes through deleteADResource;
                    // one without goes through deleteResourceDetails. No match means nothing is
                    // deleted.
                    if(resourceDO.containsTable(baseTableName))
                    {
                        if(!resourceDO.containsTable("ManagedComputer"))
                        {
                            ResourceDataPopulator.deleteResourceDetails(resourceDO);
                        }
                        else
                        {
                            ResourceDataPopulator.deleteADResource(resourceDO);                
                        }
                    }
                }
                catch(Exception ee)
                {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while handling deleted AD entries.", ee);
                }
            }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while handling deleted AD entries.", ex);
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "Exiting from handleDeletedEntries() for domain: "+domainName+" with lastUpdateTime: "+lastUpdateTime);
    }
    
    /**
     * Refreshes one resource type. An incremental fetch of objects changed since lastUpdateTime is
     * used only when this type's status is COMPLETED and updateType is not 5000; a missing row
     * (-1), INPROGRESS, ERROR or updateType 5000 all force a full fetch. For example, status ERROR
     * with any other updateType gives a full fetch without pruning, while COMPLETED with 5000
     * gives a full fetch followed by pruning. Every failure ends in an ERROR status row for the
     * type and is logged, never thrown.
     */
    protected void updateADResourceDetails(String domainName, Long domainResId, int resourceType, int updateType, long lastUpdateTime, long currentTime)
    {
        String sourceMethod = "updateADResourceDetails";
        String resourceLabel = ResourceDataProvider.getResourceTypeName(resourceType);
        SyMLogger.info(logger, sourceClass, sourceMethod, "AD Update starts for domain: "+domainName+" with resource type: "+ resourceLabel);
        try
        {
            List resourceList = null;
            try
            {
                int updateStatus = getADUpdateStatus(domainResId, resourceType);
                //check for first time insertion or previous update fails
                if((updateStatus == COMPLETED) && (updateType != 5000))
                {
                    SyMLogger.info(logger, sourceClass, sourceMethod, "Performing only recent updates happened after last update for domain: "+domainName+" with resource type: "+resourceLabel);
                    // The baseline is the caller's domain-wide lastUpdateTime, not this type's own
                    // LAST_UPDATED_TIME. An empty result is normal here: the loops below do
                    // nothing and the row still moves to COMPLETED with currentTime.
                    resourceList = ADAccessProvider.getInstance().getModifiedADObjectDetails(domainName, resourceType, null, lastUpdateTime);
                    SyMLogger.info(logger, sourceClass, sourceMethod, "Number of modified resources retrieved from AD is: "+resourceList.size()+"\t for domain: "+domainName+" with resource type: "+resourceLabel);
                }
                else
                {
                    // complete update
                    updateADUpdateStatus(domainResId, resourceType, INPROGRESS, currentTime);
                    SyMLogger.info(logger, sourceClass, sourceMethod, "Performing Complete Update for domain: "+domainName+" with resource type: "+resourceLabel);
                    resourceList = ADAccessProvider.getInstance().getADObjectDetails(domainName, resourceType, null);
                    // An empty full fetch counts as a failure: the type is marked ERROR and the
                    // method returns before any DB write or pruning, so stored rows of this type
                    // are kept and the next run tries a full fetch again.
                    if(resourceList == null || resourceList.size() <= 0)
                    {
                        SyMLogger.warning(logger, sourceClass, sourceMethod, "Resource list retrived from AD is  empty for domain: "+domainName+" with resource type: "+resourceLabel);
                        updateADUpdateStatus(domainResId, resourceType, ERROR, currentTime);
                        return;
                    }
                    SyMLogger.info(logger, sourceClass, sourceMethod, "Number of resources retrieved from AD is: "+resourceList.size()+"\t for domain: "+domainName+" with resource type: "+resourceLabel);
                }
                SyMLogger.debug(logger, sourceClass, sourceMethod, "AD Resource details retrieved for update is: {0} \t for domain: {1} resource type: {2}", new Object[]{resourceList, domainName, resourceLabel});
            }
            catch(Exception ex)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving resource details from AD for domain: "+domainName+" with resource type: "+resourceLabel+" with last updated time: "+lastUpdateTime, ex);
                updateADUpdateStatus(domainResId, resourceType, ERROR, currentTime);
                return;
            }
            try
            {
                // DB_UPDATED_TIME must be set on the rows before populateResourceDetails writes
                // them. The pruning query selects rows with DB_UPDATED_TIME below currentTime, so
                // every object written in this run escapes it and only rows AD no longer returned
                // are re-checked.
                updateResourcesWithCurrentTime(resourceList, currentTime);
                populateResourceDetails(resourceList, resourceType);
                updateADUpdateStatus(domainResId, resourceType, COMPLETED, currentTime);
                // Pruning follows only a full fetch requested with updateType 5000; a full fetch
                // forced only by the status row, with another updateType, does not prune.
                if(updateType == 5000)
                {
                    checkAndDeleteOldEntriesFromDB(domainName, resourceType, currentTime);
                }
            }
            catch(Exception ex)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating resource details in DB for resource type: "+resourceType, ex);
                // Objects committed before the failing one stay in the DB; the ERROR status makes
                // the next run fetch this type in full.
                updateADUpdateStatus(domainResId, resourceType, ERROR, currentTime);
                return;
            }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while add/update resource details from AD for resource type: "+resourceType, ex);
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "exiting..... for resource type: "+resourceType);
    }
    
    /**
     * This method is used to add the resource details into database.
     * @param resourceList
     * @param resourceType
     */
    public void populateResourceDetails(List resourceList, int resourceType) throws SyMException 
    {
        String sourceMethod = "populateResourceDetails";
        try 
        {
            // Writes each element of resourceList, itself a list of rows for one object, through
            // ResourceDataPopulator.addOrUpdateResource in its own transaction. The first failing
            // element is rolled back and stops the loop with SyMException 1001; elements committed
            // before it stay in the DB. The outer catch wraps that exception again, so callers see
            // a SyMException whose cause is another SyMException.
            int resSize = resourceList.size();
            for(int s=0; s < resSize; s++)
            {
                // Pause before every element, including the first; 300 elements take at least 60
                // seconds. An interrupt here ends the loop through the outer catch.
                Thread.currentThread().sleep(TIME_DELAY_BETWEEN_UPDATES);
                List rList = (List) resourceList.get(s);
                try
                {
                    SyMUtil.getUserTransaction().begin();
                    ResourceDataPopulator.addOrUpdateResource(rList, resourceType);
                    SyMUtil.getUserTransaction().commit();
                }
                catch(Exception ex)
                {
                    try
                    {
                        // A rollback error is logged and the original failure is still thrown, so
                        // the caller learns about the element that failed rather than the
                        // rollback.
                        SyMUtil.getUserTransaction().rollback();
                    }
                    catch (Exception ex1) 
                    {
                        SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while rollback the ADResource details population in DB: " + rList+"\t resourceType: "+resourceType, ex1);
                    }
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating ADResource details in DB: " + rList+"\t resourceType: "+resourceType, ex);
                    throw new SyMException(1001, ex);
                }
            }
        }
        catch (Exception ex) 
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating ADResource details in DB. " + resourceList+"\t resourceType: "+resourceType, ex);
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Writes the whole list through ResourceDataPopulator.addUserResource in one transaction, so a
     * failure rolls back every row, unlike populateResourceDetails, which commits object by
     * object. Failures are wrapped in SyMException 1001 after the rollback attempt.
     */
    public void addUserResourceDetails(List resourceList) throws SyMException 
    {
            String sourceMethod = "addUserResourceDetails";
            try 
            {
                SyMUtil.getUserTransaction().begin();
                ResourceDataPopulator.addUserResource(resourceList);
                SyMUtil.getUserTransaction().commit();
                return;
            }
            catch(Exception ex)
            {
                try
                {
                    SyMUtil.getUserTransaction().rollback();
                }
                catch (Exception e) 
                {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while rollback the ADResource user details population in DB", e);
                }
                SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating ADResource user details in DB", ex);
                throw new SyMException(1001, ex);
            }
    }
    
    /**
     * Rebuilds ADContainerRel for the domain from AD: for each type-9 row in the DB it asks AD for
     * the children of childrenType under that container's GUID and links those already stored.
     * Each container is handled in its own transaction; a failure rolls back only that container
     * and the loop goes on. Errors outside the per-container transaction, such as reading the
     * containers, end the method and are logged, never thrown.
     */
    public void populateContainerRelation(String domainName, int childrenType, int sleepInMS) throws SyMException
    {
        String sourceMethod = "populateContainerRelation";
        try
        {
            DataObject contDO = ResourceDataProvider.getResourceDetails(9, domainName, null);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "AD Containers retrieved using personality: {0} for domain: {1}", new Object[]{contDO, domainName});
            Iterator parentResRows = contDO.getRows("ADResource");
            while(parentResRows.hasNext())
            {
                // Pause before each container, so AD is asked for children once per sleepInMS at
                // most; updateADContents passes 200 ms, so 150 containers take at least 30
                // seconds.
                Thread.currentThread().sleep(sleepInMS);
                Row parentRow = (Row) parentResRows.next();
                String parentGUID = (String) parentRow.get("GUID");
                // childList must be non-null: the size call below sits outside the per-container
                // try, so a null list ends processing of the remaining containers through the
                // outer catch.
                List childList = ADAccessProvider.getInstance().getChildren(domainName, childrenType, parentGUID);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Children for container: {0}  present in domain: {1} is: {2}", new Object[]{parentRow, domainName, childList});
                SyMLogger.info(logger, sourceClass, sourceMethod, "Children size is: "+childList.size()+" for parent: "+parentRow+" in domain: "+domainName);
                SyMLogger.info(logger, sourceClass, sourceMethod, "Children is: "+ childList+" for parent: "+parentRow+" in domain: "+domainName);
                try
                {
                    SyMUtil.getUserTransaction().begin();
                    Column parentResCol = Column.getColumn("ADContainerRel", "PARENT_RESOURCE_ID");
                    Criteria delCriteria= new Criteria(parentResCol, parentRow.get("RESOURCE_ID"), QueryConstants.EQUAL);
                    // Removing every row whose parent is this container first drops links to
                    // children that AD no longer lists under it.
                    DataAccess.delete(delCriteria);
                    DataObject contRelDO = SyMUtil.getPersistence().constructDataObject();
                    int cSize = childList.size();
                    for(int s=0; s < cSize; s++)
                    {
                        Row childRow = (Row) childList.get(s);
                        String childGUID = (String) childRow.get("GUID");
                        Criteria guidCri = new Criteria(Column.getColumn("ADResource", "GUID"), childGUID, QueryConstants.EQUAL, false);
                        DataObject childDO = ResourceDataProvider.getResourceDetails(0, domainName, guidCri);
                        // Children are resolved in the DB by GUID; a child not stored yet is
                        // logged and gets no link this run.
                        Row dbChildRow = childDO.getRow("ADResource");
                        if(dbChildRow != null)
                        {
                            Row containerRelRow = new Row("ADContainerRel");
                            containerRelRow.set("RESOURCE_ID", dbChildRow.get("RESOURCE_ID"));
                            DataAccess.delete(containerRelRow);
                            Row relRow = new Row("ADContainerRel");
                            relRow.set("RESOURCE_ID", dbChildRow.get("RESOURCE_ID"));
                            relRow.set("PARENT_RESOURCE_ID", parentRow.get("RESOURCE_ID"));
                            try
                            {
                                // A failure adding one row to the DataObject only skips that
                                // child; the other children are still written.
                                contRelDO.addRow(relRow);
                            }
                            catch (Exception exc) 
                            {
                                SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while adding container relation in DataObject for child row: "+dbChildRow+" with domain: "+domainName, exc);
                            }
                        }
                        else
                        {
                            SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot add Container relation. Child not found in DB. "+childRow+" with domain: "+domainName);
                        }
                    }
                    // All links for the container go in with one add, inside the same transaction
                    // as the deletes above.
                    SyMUtil.getPersistence().add(contRelDO);
                    SyMUtil.getUserTransaction().commit();
                }
                catch(Exception ex)
                {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating AD conatiner relationship in DB for container: "+parentRow, ex);
                    try
                    {
                        SyMUtil.getUserTransaction().rollback();
                    }
                    catch (Exception exc) 
                    {
                        SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while rollback AD conatiner relationship population in DB for container: "+parentRow, exc);
                    }
                }
            }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating AD conatiner relationship in DB for domain: "+domainName, ex);
        }
    }
    
    /**
     * Rebuilds ADContainerRel for the domain with two SQL statements instead of row-by-row work:
     * the DELETE from getAdContainerRelDeleteSQL, then SQL template 1002 from SQLProvider with
     * %DOMAIN_NAME% replaced by the upper-cased name. A null or blank name returns early. The
     * statements run one after the other with no transaction here, so if the second fails after
     * the first, the domain has no container links until the next rebuild. Errors are logged, not
     * thrown.
     */
    public void populateContainerRelationByNativeSQL(String domainName) throws SyMException
    {
        String sourceMethod = "populateContainerRelationByNativeSQL";
        if(domainName == null || domainName.trim().length() == 0)
        {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Can't add container relation. Invalid domain name: "+domainName);
            return;
        }
        try
        {
            RelationalAPI relapi = RelationalAPI.getInstance();
            Properties variableProps = new Properties();
            variableProps.setProperty("%DOMAIN_NAME%",domainName.toUpperCase());
            String deleteSQL = getAdContainerRelDeleteSQL(domainName);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to execute Container relation SQL to delete old entries: "+deleteSQL+" for domain: "+domainName);
            relapi.execute(deleteSQL);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Old container relation entries are deleted for domain: "+domainName);
            String relationSQL = SQLProvider.getInstance().getSQLString(1002,variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to execute Container relation SQL to populate new entries: "+relationSQL+" for domain: "+domainName);
            relapi.execute(relationSQL);
            SyMLogger.info(logger, sourceClass, sourceMethod, "New container relation entries are populated for domain: "+domainName);
        }
        catch (Exception ex) 
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating AD conatiner relationship in DB for domain: "+domainName, ex);
        }
    }
    
    /**
     * Rebuilds ADContainerRel from data already in the DB, without asking AD: a child is linked to
     * a container when its ADResource.PARENT_GUID equals the container's GUID. Containers are read
     * 50 at a time and each container's children 100 at a time, both sorted by RESOURCE_ID so
     * paging is stable. No transaction is used, so each page is stored as soon as it is built; a
     * failure leaves earlier containers done and the rest untouched, and is logged, ending the
     * method.
     */
    public void populateContainerRelation(String domainName) throws SyMException
    {
        String sourceMethod = "populateContainerRelation";
        try 
        {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            query.addJoin(new Join("Resource", "ADResource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ADResource", "ADContainer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(new Column(null, "*"));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
            query.setCriteria(criteria);
            query.addSortColumn(new SortColumn("Resource","RESOURCE_ID",true));
            // The page count comes from all ADContainer rows with no criteria; with 120 such rows
            // the loop asks for ranges starting at 1, 51 and 101.
            int containerCount = DBUtil.getRecordCount("ADContainer", "RESOURCE_ID", null);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate AD Container relationship in DB. Number of containers present: "+containerCount+" in domain: "+domainName);
            for(int start = 1; start <= containerCount; start+=50)
            {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Processing container relation containerStart: "+start + " in domain: "+domainName);
                Range rangeLimit = new Range(start, 50);
                query.setRange(rangeLimit);
                DataObject containerDO = SyMUtil.getPersistence().get(query);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Processing container relation with containerDO: {0} in domain: {1}", new Object[]{containerDO, domainName});
                Iterator contRows = containerDO.getRows("ADResource");
                while(contRows.hasNext())
                {
                    Row contRow = (Row) contRows.next();
                    String contGUID = (String) contRow.get("GUID");
                    Row resRow = new Row("Resource");
                    resRow.set("RESOURCE_ID",contRow.get("RESOURCE_ID"));
                    // The loop walks ADResource rows, so the matching Resource row, needed for the
                    // name, is found in the same DataObject by RESOURCE_ID.
                    resRow = containerDO.getRow("Resource", resRow);
                    String contName = (String) resRow.get("NAME");
                    SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate AD Container relationship for the container: "+contName+" in domain: "+domainName);
                    Column parentResCol = Column.getColumn("ADContainerRel", "PARENT_RESOURCE_ID");
                    Criteria delCriteria= new Criteria(parentResCol, contRow.get("RESOURCE_ID"), QueryConstants.EQUAL);
                    // Existing links of this container are deleted before its children are
                    // re-added, so children whose PARENT_GUID changed lose their old link.
                    DataAccess.delete(delCriteria);
                    // getChildrenCount returns -1 on error; the page loop then never runs and the
                    // container is left with no links after the delete above.
                    int childCount = getChildrenCount(domainName, contGUID);
                    SyMLogger.info(logger, sourceClass, sourceMethod, "Children count for the AD Container: "+contName+" of domain: "+domainName+ " is "+childCount);
                    SelectQuery childQuery = new SelectQueryImpl(Table.getTable("Resource"));
                    childQuery.addJoin(new Join("Resource", "ADResource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
                    childQuery.addSelectColumn(Column.getColumn(null, "*"));
                    Criteria childCri =new Criteria (Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),domainName,QueryConstants.EQUAL,false);
                    Criteria contGUIDCri =  new Criteria (Column.getColumn("ADResource","PARENT_GUID"), contGUID, QueryConstants.EQUAL, false);
                    childCri=childCri.and(contGUIDCri);
                    childQuery.setCriteria(childCri);
                    childQuery.addSortColumn(new SortColumn("Resource", "RESOURCE_ID",true));
                    // With 250 children the pages start at 1, 101 and 201, the last holding 50
                    // rows.
                    for(int childStart = 1; childStart <= childCount; childStart+=100)
                    {
                        SyMLogger.info(logger, sourceClass, sourceMethod, "Processing container relation childStart: "+childStart+ " for container: "+contName+" in domain: "+domainName);
                        Range childRangeLimit = new Range(childStart, 100);
                        childQuery.setRange(childRangeLimit);
                        DataObject childrenDO= SyMUtil.getPersistence().get(childQuery);
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Processing container relation childrenDO: {0} for container: {1} in domain: {2}", new Object[]{childrenDO, contName, domainName});
                        DataObject parentChildRelDO = SyMUtil.getPersistence().constructDataObject();
                        Iterator childRows = childrenDO.getRows("ADResource");
                        while(childRows.hasNext()) 
                        {
                            Row childRow = (Row) childRows.next();
                            Row parentChildRelRow = new Row("ADContainerRel");
                            parentChildRelRow.set("RESOURCE_ID", childRow.get("RESOURCE_ID"));
                            parentChildRelRow.set("PARENT_RESOURCE_ID", contRow.get("RESOURCE_ID"));
                            parentChildRelDO.addRow(parentChildRelRow);
                        }
                        SyMUtil.getPersistence().add(parentChildRelDO);
                        // Pause after each stored page of children.
                        Thread.currentThread().sleep(200);
                    }
                }
            }
        }
        catch (Exception ex) 
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating AD conatiner relationship in DB for domain: "+domainName, ex);
        }
    }
    
    /**
     * Counts the ADResource rows of the domain whose PARENT_GUID equals parentGUID, with a COUNT
     * select run directly through RelationalAPI on its own connection. Returns -1 when the query
     * yields no value or fails; failures are logged and not thrown despite the signature. The
     * connection is closed in finally even on failure, and errors from closing it are ignored.
     */
    public int getChildrenCount(String domainName, String parentGUID) throws Exception
    {
        String sourceMethod = "getChildrenCount";
        int childCount = -1;
        try
        {
            SelectQuery childQuery = new SelectQueryImpl(Table.getTable("Resource"));
            childQuery.addJoin(new Join("Resource", "ADResource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria childCri =new Criteria (Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),domainName,QueryConstants.EQUAL,false);
            Criteria contGUIDCri =  new Criteria (Column.getColumn("ADResource","PARENT_GUID"), parentGUID, QueryConstants.EQUAL, false);
            childCri=childCri.and(contGUIDCri);
            childQuery.setCriteria(childCri);
            Column selCol = new Column("ADResource", "RESOURCE_ID");
            selCol = selCol.count();
            childQuery.addSelectColumn(selCol);
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            try 
            {
                conn = relapi.getConnection();
                DataSet ds = relapi.executeQuery(childQuery, conn);
                // A COUNT without grouping yields one row; the loop keeps the last non-null value
                // it sees.
                while (ds.next()) 
                {
                    Object value = ds.getValue(1);
                    if (value != null) 
                    {
                        childCount = ((Integer)value).intValue();
                    }
                }
                // The data set is closed only on the success path; on failure only the connection
                // is closed below.
                ds.close();
            }
            catch (Exception ex) 
            {
                throw ex;
            }
            finally 
            {
                try 
                {
                    if (conn != null) 
                    {
                        conn.close();
                    }
                }
                catch (Exception e) 
                {
                    // dont do any thing
                }
            }
        }
        catch (Exception ex) 
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving child count from DB for domain: "+domainName+" with parent GUID: "+parentGUID, ex);
        }
        return childCount;
    }
    
    /**
     * Rebuilds ADGroupMemberRel for the domain with native SQL: the DELETE from
     * getAdGroupMemberRelDeleteSQL, then template 1004 for member rows and template 1005 for
     * primary group members, each with %DOMAIN_NAME% set to the upper-cased name. A null or blank
     * name returns early. The three statements run one by one without a transaction here; a
     * failure stops the later ones and is only logged.
     */
    public void populateGroupMemberRelationByNativeSQL(String domainName) throws SyMException
    {
        String sourceMethod = "populateGroupMemberRelationByNativeSQL";
        if(domainName == null || domainName.trim().length() == 0)
        {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "Can't add group member relation. Invalid domain name: "+domainName);
            return;
        }
        try
        {
            RelationalAPI relapi = RelationalAPI.getInstance();
            Properties variableProps = new Properties();
            variableProps.setProperty("%DOMAIN_NAME%",domainName.toUpperCase());
            String deleteSQL = getAdGroupMemberRelDeleteSQL(domainName);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to execute Group Member relation SQL to delete old entries: "+deleteSQL+" for domain: "+domainName);
            relapi.execute(deleteSQL);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Old Group Member relation entries are deleted for domain: "+domainName);
            String relationSQL = SQLProvider.getInstance().getSQLString(1004,variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to execute Group Member relation SQL to populate new entries: "+relationSQL+" for domain: "+domainName);
            relapi.execute(relationSQL);
            SyMLogger.info(logger, sourceClass, sourceMethod, "New Group Member relation entries are populated for domain: "+domainName);
            String primaryGroupRelSQL = SQLProvider.getInstance().getSQLString(1005,variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to execute Group Member relation SQL to populate primary group members: "+primaryGroupRelSQL+" for domain: "+domainName);
            relapi.execute(primaryGroupRelSQL);
            SyMLogger.info(logger, sourceClass, sourceMethod, "New Primary Group Member relation entries are populated for domain: "+domainName);
        }
        catch (Exception ex) 
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating group member details in DB for domain: "+domainName, ex);
        }
    }
    

    /**
     * Rebuilds ADGroupMemberRel from data already in the DB: for each ADGroup row of the domain,
     * members are the resources whose ADResGroupGUIDInfo holds the group's GUID or whose primary
     * group id equals its GROUP_TOKEN_ID. Groups are read 50 at a time and member ids 100 at a
     * time. There is no transaction, so every page is stored at once; any failure ends the method
     * and is logged, not thrown.
     */
    public void populateGroupMemberRelation(String domainName) throws SyMException
    {
        String sourceMethod = "populateGroupMemberRelation";
        try
        {
            SelectQuery grpQuery = new SelectQueryImpl(Table.getTable("Resource"));
            grpQuery.addJoin(new Join("Resource", "ADResource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            grpQuery.addJoin(new Join("ADResource", "ADGroup", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
            grpQuery.setCriteria(criteria);
            grpQuery.addSelectColumn(new Column(null, "*"));
            grpQuery.addSortColumn(new SortColumn("Resource","RESOURCE_ID",true));
            // The page count is taken from all ADGroup rows with no criteria; 75 rows give group
            // pages starting at 1 and 51.
            int groupCount = DBUtil.getRecordCount("ADGroup", "RESOURCE_ID", null);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate AD Group member relationship in DB. Number of groups present: "+groupCount+" in domain: "+domainName);
            for(int grpStart =1; grpStart <=groupCount; grpStart+=50)
            {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Processing group relation groupStart: "+grpStart + " in domain: "+domainName);
                Range rangeLimit = new Range(grpStart,50);
                grpQuery.setRange(rangeLimit);
                DataObject groupDO = SyMUtil.getPersistence().get(grpQuery);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Processing group relation with groupDO: {0} in domain: {1}", new Object[]{groupDO, domainName});
                Iterator groupRows = groupDO.getRows("ADGroup");
                while(groupRows.hasNext())
                {
                    Row groupRow = (Row) groupRows.next();
                    Integer groupTokenId = (Integer) groupRow.get("GROUP_TOKEN_ID");
                    Row groupResRow = new Row("ADResource");
                    groupResRow.set("RESOURCE_ID",groupRow.get("RESOURCE_ID"));
                    // The loop walks ADGroup rows, so the group's ADResource row, which holds the
                    // GUID, and its Resource row, which holds the name, are looked up in the same
                    // DataObject by RESOURCE_ID.
                    groupResRow = groupDO.getRow("ADResource", groupResRow);
                    String groupGUID = (String) groupResRow.get("GUID");
                    
                    Row resRow = new Row("Resource");
                    resRow.set("RESOURCE_ID",groupRow.get("RESOURCE_ID"));
                    resRow = groupDO.getRow("Resource", resRow);
                    String groupName = (String) resRow.get("NAME");
                    
                    SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate AD Group relationship for the group: "+groupName+" in domain: "+domainName);
                    Column groupResCol = Column.getColumn("ADGroupMemberRel", "GROUP_RESOURCE_ID");
                    Criteria groupCriteria = new Criteria(groupResCol, groupResRow.get("RESOURCE_ID"), QueryConstants.EQUAL);
                    // The group's old member rows go first; with a count of -1 from a failed
                    // getMemberCount no pages follow and the group ends with no members.
                    DataAccess.delete(groupCriteria);
                    
                    int memberCount = getMemberCount(domainName, groupGUID, groupTokenId);
                    SyMLogger.info(logger, sourceClass, sourceMethod, "Member count for the AD Group: "+groupName+" of domain: "+domainName+" is "+memberCount);
                    
                    for(int memberStart = 1; memberStart <= memberCount; memberStart+=100)
                    {
                        SyMLogger.info(logger, sourceClass, sourceMethod, "Processing group relation memberStart: "+memberStart +" for group: "+groupName+" in domain: "+domainName);
                        // Count and pages both use constructGroupMemberSelectQuery with distinct
                        // resource ids, so with 230 members the pages at 1, 101 and 201 return
                        // 100, 100 and 30 ids, as long as the data does not change between the
                        // calls.
                        List memberResIds = getMemberResourceIds(domainName, groupGUID, groupTokenId, memberStart, 100);
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Processing group member relation member resource ids: {0} for group: {1} in domain: {2}", new Object[]{memberResIds, groupName, domainName});
                        DataObject groupMemRelDO = SyMUtil.getPersistence().constructDataObject();
                        int msize = memberResIds.size();
                        for(int m=0; m < msize; m++)
                        {
                            Row grpMemRelRow = new Row("ADGroupMemberRel");
                            grpMemRelRow.set("RESOURCE_ID", memberResIds.get(m));
                            grpMemRelRow.set("GROUP_RESOURCE_ID", groupResRow.get("RESOURCE_ID"));
                            groupMemRelDO.addRow(grpMemRelRow);
                        }
                        SyMUtil.getPersistence().add(groupMemRelDO);
                        Thread.currentThread().sleep(200);
                    }
                }
            }
        }
        catch (Exception ex) 
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating group member details in DB for domain: "+domainName, ex);
        }
    }
    
    /**
     * Base query shared by getMemberCount and getMemberResourceIds, so count and pages cover the
     * same set: resources of the domain with a group GUID row equal to groupGUID or a primary
     * group id equal to groupTokenId. Both joins are left joins, so a resource matching only one
     * side still qualifies; the caller adds the select column.
     */
    protected SelectQuery constructGroupMemberSelectQuery(String domainName, String groupGUID, Integer groupTokenId)
    {
        SelectQuery memberQuery = new SelectQueryImpl(Table.getTable("Resource"));
        memberQuery.addJoin(new Join("Resource", "ADResource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        memberQuery.addJoin(new Join("ADResource", "ADResGroupGUIDInfo", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN));
        memberQuery.addJoin(new Join("ADResource", "ADResPrimaryGroupInfo", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN));
        Criteria memberCri =new Criteria (Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),domainName,QueryConstants.EQUAL,false);
        Criteria grpGUIDCri =  new Criteria (Column.getColumn("ADResGroupGUIDInfo","GROUP_GUID"), groupGUID, QueryConstants.EQUAL, false);
        Criteria grpTokenCri =  new Criteria (Column.getColumn("ADResPrimaryGroupInfo","PRIMARY_GROUP_ID"), groupTokenId, QueryConstants.EQUAL);
        Criteria memberCri1 = grpGUIDCri.or(grpTokenCri);
        memberCri=memberCri.and(memberCri1);
        memberQuery.setCriteria(memberCri);
        return memberQuery;
    }
    
    /**
     * Returns one page of distinct member RESOURCE_IDs, ascending, starting at startIndex and at
     * most numOfObjects long, queried through RelationalAPI on a dedicated connection. On failure
     * the ids gathered so far are returned, possibly none, and the error is only logged, so a
     * failed page simply adds fewer member rows.
     */
    public List getMemberResourceIds(String domainName, String groupGUID, Integer groupTokenId, int startIndex, int numOfObjects) throws Exception
    {
        String sourceMethod = "getMemberResourceIds";
        List memberResourceIds = new ArrayList();
        try
        {
            SelectQuery memberQuery = constructGroupMemberSelectQuery(domainName, groupGUID, groupTokenId);
            Column selCol = Column.getColumn("ADResource", "RESOURCE_ID");
            memberQuery.addSelectColumn(selCol);
            // The two left joins can return one resource on several rows, so distinct keeps each
            // id once per page, in step with the distinct count in getMemberCount.
            memberQuery.setDistinct(true);
            // Sorting by RESOURCE_ID keeps page boundaries stable between calls with different
            // startIndex values.
            memberQuery.addSortColumn(new SortColumn("Resource", "RESOURCE_ID",true));
            Range memRangeLimit = new Range(startIndex, numOfObjects);
            memberQuery.setRange(memRangeLimit);
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            try 
            {
                conn = relapi.getConnection();
                DataSet ds = relapi.executeQuery(memberQuery, conn);
                while (ds.next()) 
                {
                    // Null values are skipped, so a page can hold fewer than numOfObjects entries.
                    Object value = ds.getValue(1);
                    if (value != null) 
                    {
                        memberResourceIds.add(value);
                    }
                }
                ds.close();
            }
            catch (Exception ex) 
            {
                throw ex;
            }
            finally 
            {
                try 
                {
                    if (conn != null) 
                    {
                        conn.close();
                    }
                }
                catch (Exception e) 
                {
                    // dont do any thing
                }
            }
        }
        catch (Exception ex) 
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving group member count from DB for domain: "+domainName+" with group GUID: "+groupGUID, ex);
        }
        return memberResourceIds;
    }
    /**
     * Counts distinct member RESOURCE_IDs for the group with a distinct count, matching the
     * distinct pages of getMemberResourceIds. Returns -1 when there is no value or the query
     * fails; failures are logged, not thrown.
     */
    public int getMemberCount(String domainName, String groupGUID, Integer groupTokenId) throws Exception
    {
        String sourceMethod = "getMemberCount";
        int memberCount = -1;
        try
        {
            SelectQuery memberQuery = constructGroupMemberSelectQuery(domainName, groupGUID, groupTokenId);
            Column selCol = new Column("ADResource", "RESOURCE_ID");
            selCol = selCol.distinct().count();
            memberQuery.addSelectColumn(selCol);
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            try 
            {
                conn = relapi.getConnection();
                DataSet ds = relapi.executeQuery(memberQuery, conn);
                while (ds.next()) 
                {
                    Object value = ds.getValue(1);
                    if (value != null) 
                    {
                        memberCount = ((Integer)value).intValue();
                    }
                }
                ds.close();
            }
            catch (Exception ex) 
            {
                throw ex;
            }
            finally 
            {
                try 
                {
                    if (conn != null) 
                    {
                        conn.close();
                    }
                }
                catch (Exception e) 
                {
                    // dont do any thing
                }
            }
        }
        catch (Exception ex) 
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving group member count from DB for domain: "+domainName+" with group GUID: "+groupGUID, ex);
        }
        return memberCount;
    }
    
    /**
     * Rebuilds ADGroupMemberRel from AD for each type-7 row of the domain; this is the variant
     * updateADContents uses. Members are fetched from AD by group name and resolved in the DB by
     * GUID; primary-group members come from ADDataProvider by GROUP_TOKEN_ID. Each group's delete
     * and inserts share one transaction, so a failing group is rolled back and skipped. Failures
     * before that transaction, such as the AD member fetch, end the whole method with SyMException
     * 1001.
     */
    public void populateGroupMemberRelation(String domainName, int sleepInMS) throws SyMException 
    {
            String sourceMethod = "populateGroupMemberRelation";
            try 
            {
                DataObject groupsDO = ResourceDataProvider.getResourceDetails(7, domainName, null);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "AD Groups retrieved from DB: {0} for domain: {1}", new Object[]{groupsDO, domainName});
                
                Iterator grpRows = groupsDO.getRows("Resource");
                while(grpRows.hasNext())
                {
                    // Pause before each group; 40 groups at 200 ms take at least 8 seconds.
                    Thread.currentThread().sleep(sleepInMS);
                    Row groupResRow = (Row) grpRows.next();
                    String groupName = (String) groupResRow.get("NAME");
                    List members = ADAccessProvider.getInstance().getGroupMemberDetails(domainName, groupName, 111);
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "AD Group Members List: {0} for group: {1} with domain: {2}", new Object[]{members, groupName, domainName});
                    SyMLogger.info(logger, sourceClass, sourceMethod, "Members Size: "+members.size()+" for group: "+groupName+" with domain: "+domainName);
                    
                    Row groupRow = new Row("ADGroup");
                    groupRow.set("RESOURCE_ID", groupResRow.get("RESOURCE_ID"));
                    // The loop walks Resource rows, so the group's ADGroup row, holding
                    // GROUP_TOKEN_ID, is found in the same DataObject by RESOURCE_ID.
                    Row adGrpRow = groupsDO.getRow("ADGroup", groupRow);
                    Integer groupTokenId = (Integer) adGrpRow.get("GROUP_TOKEN_ID");
                    DataObject primaryGrpMemberDO = ADDataProvider.getPrimaryGroupMembers(domainName, groupTokenId);
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Primary Group Members: {0} for group: {1} with domain: {2}", new Object[]{primaryGrpMemberDO, groupName, domainName});
                    try
                    {
                        SyMUtil.getUserTransaction().begin();
                        Column groupResCol = Column.getColumn("ADGroupMemberRel", "GROUP_RESOURCE_ID");
                        Criteria groupCriteria = new Criteria(groupResCol, groupResRow.get("RESOURCE_ID"), QueryConstants.EQUAL);
                        DataAccess.delete(groupCriteria);
                        DataObject grpMembersDO = SyMUtil.getPersistence().constructDataObject();
                        int memSize = members.size();
                        for(int k=0; k < memSize; k++)
                        {
                            Row memRel = new Row("ADGroupMemberRel");
                            Row memRow = (Row)members.get(k);
                            Criteria guidCri =  new Criteria (Column.getColumn("ADResource","GUID"), memRow.get("GUID"), QueryConstants.EQUAL, false);
                            DataObject memberDO = ResourceDataProvider.getResourceDetails(0, domainName, guidCri);
                            Row dbRow = memberDO.getRow("ADResource");
                            // Members not stored in the DB are logged and get no row this run.
                            if(dbRow != null)
                            {
                                memRel.set("RESOURCE_ID", dbRow.get("RESOURCE_ID"));
                                memRel.set("GROUP_RESOURCE_ID", groupResRow.get("RESOURCE_ID"));
                                grpMembersDO.addRow(memRel);
                            }
                            else
                            {
                                SyMLogger.warning(logger, sourceClass, sourceMethod, "Can't add group member relation. Group member not found in DB: "+memRow);
                            }
                        }
                        if(primaryGrpMemberDO != null && !primaryGrpMemberDO.isEmpty())
                        {
                            Iterator pgMemRows = primaryGrpMemberDO.getRows("ADResPrimaryGroupInfo");
                            while(pgMemRows.hasNext())
                            {
                                Row pgMemRow = (Row) pgMemRows.next();
                                Row pgMemRel = new Row("ADGroupMemberRel");
                                pgMemRel.set("RESOURCE_ID", pgMemRow.get("RESOURCE_ID"));
                                pgMemRel.set("GROUP_RESOURCE_ID", groupRow.get("RESOURCE_ID"));
                                // findRow with both ids catches a primary-group member that AD
                                // already listed as a direct member, so a user found both ways
                                // yields a single row.
                                Row resultRow = grpMembersDO.findRow(pgMemRel);
                                if(resultRow == null)
                                {
                                    grpMembersDO.addRow(pgMemRel);
                                }
                            }
                        }
                        // All rows for the group go in with one add, in the same transaction as
                        // the delete above.
                        SyMUtil.getPersistence().add(grpMembersDO);
                        SyMUtil.getUserTransaction().commit();
                    }
                    catch(Exception ex)
                    {
                        SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating group member details in DB for group: "+groupResRow+" with domain: "+domainName, ex);
                        try
                        {
                            SyMUtil.getUserTransaction().rollback();
                        }
                        catch (Exception ex1) 
                        {
                            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while rollback group member details population in DB for group: "+groupResRow+" with domain: "+domainName, ex1);
                        }
                    }
                }
            }
            catch (Exception ex) 
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating group member details in DB for domain: "+domainName, ex);
                throw new SyMException(1001, ex.getMessage(), ex.fillInStackTrace());
            }
    }

    /**
     * For each type-3 row of the domain, fetches per-DC user data from AD by that row's NAME and
     * upserts it into ADDCUser, then folds the newest values across DCs into ADUser and
     * ADUserPWDInfo. lastUpdateTime appears only in the log; the AD call is made with null. An
     * empty DC set returns before the fold. Errors are logged and not thrown.
     */
    protected void updateDCUserDetails(String domainName, long lastUpdateTime) throws SyMException 
    {
        String sourceMethod = "updateDCUserDetails";
        SyMLogger.debug(logger, sourceClass, sourceMethod, "entering.....");
        try
        {
            DataObject dcDO = ResourceDataProvider.getResourceDetails(3, domainName, null);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Domain Controllers retrieved from DB is: {0}", new Object[]{dcDO});
            if(dcDO.isEmpty())
            {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Domain Controller details are not present in DB for domain: "+domainName+" Cannot update DC User details now.");
                return;
            }
            Iterator dcRows = dcDO.getRows("Resource");
            while(dcRows.hasNext())
            {
                Thread.currentThread().sleep(TIME_DELAY_BETWEEN_UPDATES);
                Row dcRow = (Row) dcRows.next();
                String dcName = (String) dcRow.get("NAME");
                List modDCUsers = ADAccessProvider.getInstance().getDCUserDetails(domainName, dcName, null);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "AD User details for update: {0} with last updated time: {1} for DC: {2} for domain: {3}", new Object[]{modDCUsers, SyMUtil.getDate(lastUpdateTime), dcName, domainName});
                populateDCUserDetails(domainName, (Long)dcRow.get("RESOURCE_ID"), modDCUsers);
            }
            // Runs after every DC is stored, so the maxima are taken over the ADDCUser rows of all
            // DCs, from this run and earlier ones.
            updateUserInfoFromADDCUser(domainName);
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while add/update user with DC details from AD.", ex);
        }
        SyMLogger.debug(logger, sourceClass, sourceMethod, "exiting.....");
    }
    
    /**
     * Stores each user list in its own transaction through addOrUpdateDCUser; a failing user is
     * rolled back and logged while the rest continue. Only a failure outside the per-user work,
     * such as a null userList, is wrapped in SyMException 1001.
     */
    protected void populateDCUserDetails(String domainName, Long dcResourceId, List userList) throws SyMException 
    {
            String sourceMethod = "populateDCUserDetails";
            try 
            {
                int usrSize = userList.size();
                for(int s=0; s < usrSize; s++)
                {
                    List uList = (List) userList.get(s);
                    try
                    {
                        SyMUtil.getUserTransaction().begin();
                        addOrUpdateDCUser(domainName, dcResourceId, uList);
                        SyMUtil.getUserTransaction().commit();
                    }
                    catch(Exception ex1)
                    {
                        SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating user details from AD: "+uList, ex1);
                        try
                        {
                            SyMUtil.getUserTransaction().rollback();
                        }
                        catch (Exception ex2) 
                        {
                            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while rollback user details population from AD: "+uList, ex2);
                        }
                    }
                }
            }
            catch (Exception ex) 
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating DC user details from AD for DC resource id: "+dcResourceId, ex);
                throw new SyMException(1001, ex);
            }
    }
    
    /**
     * Upserts the ADDCUser row for one user as seen by one DC. uList must carry an ADResource row
     * with the user's GUID and an ADDCUser row with the values; when either is missing, or no
     * type-2 user of the domain has that GUID, it returns null without writing. Otherwise the
     * ADDCUser row gets USER_RESOURCE_ID and DC_RESOURCE_ID, replaces the stored row for that pair
     * or is added, and the persisted DataObject is returned. Failures become SyMException 1001.
     */
    public DataObject addOrUpdateDCUser(String domainName, Long dcResourceId, List uList)throws SyMException
    {
        String sourceMethod = "addOrUpdateDCUser";
        DataObject dcUserDO = null;
        try
        {
            Row resRow = DBUtil.getRowForTable(uList, "ADResource");
            Row usrRow = DBUtil.getRowForTable(uList, "ADDCUser");
            if(resRow == null || usrRow == null)
            {
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Can't add/update AD user data in DB. Insufficient data: "+uList);
                return null;
            }
            String userGUID = (String) resRow.get("GUID");
            Column dnNameCol = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
            Criteria dnNameCri = new Criteria (dnNameCol, domainName,  QueryConstants.EQUAL, false);
            Column resGUIDCol = Column.getColumn("ADResource", "GUID");
            Criteria criteria = new Criteria(resGUIDCol, userGUID,  QueryConstants.EQUAL, false);
            criteria = criteria.and(dnNameCri);
            DataObject userDO = ResourceDataProvider.getResourceDetails(2, criteria);
            if(userDO.isEmpty())
            {
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot update DC User details. User doesn't exist in DB." + uList);
                return null;
            }
            Long userResourceId = (Long)userDO.getFirstValue("Resource","RESOURCE_ID");
            usrRow.set("USER_RESOURCE_ID", userResourceId);
            usrRow.set("DC_RESOURCE_ID", dcResourceId);
            Row dcUsrRow = new Row("ADDCUser");
            dcUsrRow.set("USER_RESOURCE_ID", userResourceId);
            dcUsrRow.set("DC_RESOURCE_ID", dcResourceId);
            // The lookup row carries only the two ids, so the result is the stored data for this
            // user and DC pair, if any.
            dcUserDO = SyMUtil.getPersistence().get("ADDCUser", dcUsrRow);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "DC UserDO to update: {0}", new Object[]{dcUserDO});
            if(!dcUserDO.isEmpty())
            {
                dcUserDO.updateRow(usrRow);
            }
            else
            {
                dcUserDO.addRow(usrRow);
            }
            dcUserDO = SyMUtil.getPersistence().update(dcUserDO);
        }
        catch (Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating domain user details from AD for domain: "+domainName, ex);
            throw new SyMException(1001, ex);
        }
        return dcUserDO;
    }
    
    /**
     * For each ADUser of the domain, takes the largest LAST_LOGON and BAD_PWD_TIME over all its
     * ADDCUser rows, one per DC, and writes them to ADUser and ADUserPWDInfo. The maximum replaces
     * the stored value whatever it was: with 100 from one DC and 250 from another, LAST_LOGON
     * becomes 250. A missing maximum leaves the column unchanged with a warning. Per-user errors
     * are logged and skipped; other failures become SyMException 1001.
     */
    protected void updateUserInfoFromADDCUser(String domainName) throws SyMException
    {
        String sourceMethod = "updateUserInfoFromADDCUser";
        try
        {
            DataObject adusersDO = ResourceDataProvider.getResourceDetails(2, domainName, null);
            if(adusersDO.isEmpty())
            {
                SyMLogger.info(logger, sourceClass, sourceMethod, "ADUser details is not present  in DB for domain: "+domainName+" Cannot update data from ADDCUser.");
                return;
            }
            Iterator rows = adusersDO.getRows("ADUser");
            while(rows.hasNext())
            {
                Row adUserRow = (Row) rows.next();
                try
                {  
                    Long resid = (Long) adUserRow.get("RESOURCE_ID");
                    Criteria dcUsrCri = new Criteria(Column.getColumn("ADDCUser", "USER_RESOURCE_ID"), resid, QueryConstants.EQUAL);
                    // The maxima are read back by column name; the criteria limit them to this
                    // user's rows across every DC.
                    Hashtable recentUserDetailsHash = DBUtil.getMaxOfValues("ADDCUser", new String[] {"LAST_LOGON", "BAD_PWD_TIME"}, dcUsrCri); 
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Details retrieved from ADDCUser is {0} for User: {1} ", new Object[]{recentUserDetailsHash, resid});
                    Long logontime = (Long) recentUserDetailsHash.get("LAST_LOGON");
                    if(logontime != null)
                    {
                        UpdateQuery udqueryll = new UpdateQueryImpl("ADUser");
                        Criteria resIdCri = new Criteria(Column.getColumn("ADUser", "RESOURCE_ID"), resid, QueryConstants.EQUAL);
                        udqueryll.setCriteria(resIdCri);
                        udqueryll.setUpdateColumn("LAST_LOGON",logontime);
                        SyMUtil.getPersistence().update(udqueryll); 
                    }
                    else
                    {
                        SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot update ADUser with LAST_LOGON. LAST_LOGON value fetched from ADDCUser is null for user: "+adUserRow);
                    }
                    Long badpwdtime = (Long) recentUserDetailsHash.get("BAD_PWD_TIME");
                    if(badpwdtime != null)
                    {
                        Criteria critBadPwd = new Criteria(Column.getColumn("ADUserPWDInfo", "RESOURCE_ID"), resid, QueryConstants.EQUAL);
                        // The ADUserPWDInfo row is searched in the DataObject read at the start,
                        // not re-queried; when that data lacks the row, BAD_PWD_TIME is not
                        // written for the user.
                        Row userPwdRow = adusersDO.getRow("ADUserPWDInfo", critBadPwd);
                        if(userPwdRow != null)
                        {
                            UpdateQuery udquerybp=new UpdateQueryImpl("ADUserPWDInfo");
                            udquerybp.setCriteria(critBadPwd);
                            udquerybp.setUpdateColumn("BAD_PWD_TIME",badpwdtime);
                            SyMUtil.getPersistence().update(udquerybp);
                        }
                        else
                        {
                            SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot update ADUserPWDInfo with BAD_PWD_TIME. ADUserPWDInfo row fetched from DB is null for user: "+adUserRow);
                        }
                    }
                    else
                    {
                        SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot update ADUserPWDInfo with BAD_PWD_TIME. BAD_PWD_TIME value fetched from ADDCUser is null for user: "+adUserRow);
                    }
                }
                catch(Exception ex)
                {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating ADUsers and ADUserPWDInfo with ADDCUser for user: "+adUserRow, ex);
                }
            }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating ADUsers and ADUserPWDInfo with ADDCUser", ex);
            throw new SyMException(1001, ex);
        }
    }
    
    
    /**
     * Applies one DC's view of a user to ADUser and ADUserPWDInfo, moving values only forward.
     * LAST_LOGON is written when the new value is non-null and the stored one is null or smaller:
     * stored 500 with new 400 stays 500, stored null with new 400 becomes 400. Returns the user
     * DataObject as read before the updates, or null when data is missing or the user is not
     * stored; failures become SyMException 1001.
     */
    public DataObject updateLastestDCUserInfo(String domainName, List uList)throws SyMException
    {
        String sourceMethod = "updateDCUserInfo";
        DataObject userDO = null;
        try
        {
            Row resRow = DBUtil.getRowForTable(uList, "ADResource");
            Row adDCUsrRow = DBUtil.getRowForTable(uList, "ADDCUser");
            if(resRow == null || adDCUsrRow == null)
            {
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Can't update ADDCUser data in DB. Insufficient data: "+uList);
                return null;
            }
            String userGUID = (String) resRow.get("GUID");
            Column dnNameCol = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
            Criteria dnNameCri = new Criteria (dnNameCol, domainName,  QueryConstants.EQUAL, false);
            Column resGUIDCol = Column.getColumn("ADResource", "GUID");
            Criteria criteria = new Criteria(resGUIDCol, userGUID,  QueryConstants.EQUAL, false);
            criteria = criteria.and(dnNameCri);
            userDO = ResourceDataProvider.getResourceDetails(2, criteria);
            if(userDO.isEmpty())
            {
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot update DC User details. User doesn't exist in DB." + uList);
                return null;
            }
            Long userResourceId = (Long)userDO.getFirstValue("Resource","RESOURCE_ID");
            Row userRow = userDO.getRow("ADUser");
            if(userRow != null)
            {
                Long oldLastLogon = (Long) userRow.get("LAST_LOGON");
                Long newLastLogon = (Long) adDCUsrRow.get("LAST_LOGON");
                if(newLastLogon != null && (oldLastLogon == null || newLastLogon > oldLastLogon))
                {
	                UpdateQuery udqueryll = new UpdateQueryImpl("ADUser");
	                Criteria resIdCri = new Criteria(Column.getColumn("ADUser", "RESOURCE_ID"), userResourceId, QueryConstants.EQUAL);
	                udqueryll.setCriteria(resIdCri);
	                udqueryll.setUpdateColumn("LAST_LOGON",newLastLogon);
	                SyMUtil.getPersistence().update(udqueryll); 
                }
            }
            else
            {
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot update ADUser with LAST_LOGON. ADUser row fetched from DB is null for user: "+userDO);
            }
            Row userPwdRow = userDO.getRow("ADUserPWDInfo");
            if(userPwdRow != null)
            {
                Long oldBadPwdTime = (Long) userPwdRow.get("BAD_PWD_TIME");
                Long newBadPwdTime = (Long) adDCUsrRow.get("BAD_PWD_TIME");
                if(newBadPwdTime != null && (oldBadPwdTime == null || newBadPwdTime > oldBadPwdTime))
                {
                    UpdateQuery udquerybp=new UpdateQueryImpl("ADUserPWDInfo");
                    Criteria critBadPwd = new Criteria(Column.getColumn("ADUserPWDInfo", "RESOURCE_ID"), userResourceId, QueryConstants.EQUAL);
                    udquerybp.setCriteria(critBadPwd);
                    udquerybp.setUpdateColumn("BAD_PWD_TIME",newBadPwdTime);
                    // BAD_PWD_COUNT travels with BAD_PWD_TIME: it is written only when the time
                    // moves forward, so a changed count reported with the same or an older time is
                    // not stored.
                    udquerybp.setUpdateColumn("BAD_PWD_COUNT", adDCUsrRow.get("BAD_PWD_COUNT"));
                    SyMUtil.getPersistence().update(udquerybp);
                }
            }
            else
            {
                SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot update ADUserPWDInfo with BAD_PWD_TIME. ADUserPWDInfo row fetched from DB is null for user: "+userDO);
            }
        }
        catch (Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating ADUsers with ADDCUser details", ex);
            throw new SyMException(1001, ex);
        }
        return userDO;
    }
    
    /**
     * Rebuilds ADDCToSiteRel for the domain. AD supplies a map from DC GUID to site GUID; each
     * type-3 row in the DB loses its old relation, then is linked to the type-4 resource whose
     * GUID is its site's, when both are known. A null map returns before any delete. Deletes
     * happen row by row before the single add at the end, with no transaction, so a failing add
     * leaves those DCs without a site link. Errors are logged, not thrown.
     */
    protected void populateDomainControllerToSiteRelation(String domainName)throws SyMException
    {
        String sourceMethod = "populateDomainControllerToSiteRelation";
        try
        {
            DataObject siteRelDO = SyMUtil.getPersistence().constructDataObject();
            Hashtable dcToSites = ADAccessProvider.getInstance().getADObjectsInSite(domainName, 3);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Relation data for sites and DCs retrieved from AD is: "+dcToSites+" for domain: "+domainName);
            if (dcToSites == null) return;
            DataObject dcDO = ResourceDataProvider.getResourceDetails(3, domainName, null);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "AD Domain Controllers retrieved from DB for populating relation bet. DCs and Sites: {0} for domain: {1}", new Object[]{dcDO, domainName});
            Iterator dcResRows = dcDO.getRows("ADResource");
            while(dcResRows.hasNext())
            {
                Row dcResRow = (Row) dcResRows.next();
                Row dcSiteRelRow = new Row("ADDCToSiteRel");
                dcSiteRelRow.set("DC_RESOURCE_ID", dcResRow.get("RESOURCE_ID"));
                // The same row object first serves as the delete key with only DC_RESOURCE_ID set
                // and then, with SITE_RESOURCE_ID added, as the new relation row.
                DataAccess.delete(dcSiteRelRow);
                String dcGUID = (String) dcResRow.get("GUID");
                // A DC that AD does not place in any site keeps no relation row after the delete
                // above.
                String siteGUID = (String) dcToSites.get(dcGUID);
                if(siteGUID != null)
                {
                    Criteria guidCri = new Criteria(Column.getColumn("ADResource","GUID"), siteGUID, QueryConstants.EQUAL, false);
                    DataObject siteDO = ResourceDataProvider.getResourceDetails(4, domainName, guidCri);
                    Row dbSiteResRow = siteDO.getRow("ADResource");
                    if(dbSiteResRow != null)
                    {
                        dcSiteRelRow.set("DC_RESOURCE_ID", dcResRow.get("RESOURCE_ID"));
                        dcSiteRelRow.set("SITE_RESOURCE_ID", dbSiteResRow.get("RESOURCE_ID"));
                        siteRelDO.addRow(dcSiteRelRow);
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Adding relation between site and DC. DC: {0} and Site: {1} for domain: {2}", new Object[]{dcSiteRelRow, dbSiteResRow, domainName});
                    }
                    else
                    {
                        SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot add relation between DC and Site for DC: "+dcResRow+" Site with GUID "+siteGUID+" not found in DB for domain: "+domainName);
                    }
                }
                else
                {
                    SyMLogger.warning(logger, sourceClass, sourceMethod, "Relation between DC and Site not found in AD. DC: "+dcResRow+" for domain: "+domainName);
                }
            }
            SyMUtil.getPersistence().add(siteRelDO);
        }
        catch(DataAccessException ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating AD DC to Site relationship in DB.", ex);
        }
        catch (Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating AD DC to Site relationship in DB.", ex);
        }
    }

    /**
     * Rebuilds ADDCRole for the domain's type-3 rows. AD returns a Hashtable whose keys are rows
     * carrying NAME and DOMAIN_NETBIOS_NAME and whose values are role lists; for each DC the old
     * roles are deleted and the roles of the key matching name and domain, ignoring case, are
     * added. A DC with no matching key ends with no roles. A null or empty AD answer, or no DCs in
     * the DB, returns before any delete. Errors are logged, not thrown.
     */
    protected void populateDCRoles(String domainName) throws SyMException
    {
        String sourceMethod = "populateDCRoles";
        try
        {
            Hashtable dcRoles = ADAccessProvider.getInstance().getDCRoles(domainName);
            SyMLogger.info(logger, sourceClass, sourceMethod, "DC Roles: "+dcRoles+" for domain: "+domainName);
            if(dcRoles == null || dcRoles.isEmpty())
            {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Can't populate DC Roles. DC Roles retrieved from AD is null/empty: "+dcRoles+" for domain: "+domainName);
                return;
            }
            DataObject adDCDO = ResourceDataProvider.getResourceDetails(3, domainName, null);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Domain Controllers retrieved from DB: {0} for domain: {1}", new Object[]{adDCDO,domainName});
            if(adDCDO.isEmpty())
            {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Can't populate DC Roles. Domain Controllers from DB is empty: "+adDCDO+" for domain: "+domainName);
                return;
            }
            DataObject dcRoleDO = SyMUtil.getPersistence().constructDataObject();
            Iterator dcResRows = adDCDO.getRows("Resource");
            while(dcResRows.hasNext())
            {
                Row dcResRow = (Row) dcResRows.next();
                Long dcResId = (Long) dcResRow.get("RESOURCE_ID");
                Criteria delCri = new Criteria(Column.getColumn("ADDCRole", "RESOURCE_ID"), dcResId, QueryConstants.EQUAL);
                // Each DC's old roles are deleted at once, before the single add at the end; if
                // that add fails, those DCs are left without roles.
                DataAccess.delete(delCri);
                String dcResName = (String) dcResRow.get("NAME");
                String dcResDomainName = (String) dcResRow.get("DOMAIN_NETBIOS_NAME");
                List roles = new ArrayList();
                // Keys are scanned linearly for each DC because they are rows, not names: 5 DCs
                // and 5 keys mean up to 25 comparisons, and the first match wins.
                Enumeration resources = dcRoles.keys();
                while(resources.hasMoreElements())
                {
                    Row tmpResRow = (Row) resources.nextElement();
                    String tmpResName = (String) tmpResRow.get("NAME");
                    String tmpResDomainName = (String) tmpResRow.get("DOMAIN_NETBIOS_NAME");
                    if(dcResName.equalsIgnoreCase(tmpResName) && dcResDomainName.equalsIgnoreCase(tmpResDomainName))
                    {
                        roles = (List) dcRoles.get(tmpResRow);
                        break;
                    }
                }
                int roleSize = roles.size();
                for(int s=0; s < roleSize; s++)
                {
                    Row roleRow = new Row("ADDCRole");
                    roleRow.set("RESOURCE_ID", dcResRow.get("RESOURCE_ID"));
                    roleRow.set("ROLE", roles.get(s));
                    dcRoleDO.addRow(roleRow);
                }
            }

            SyMLogger.debug(logger, sourceClass, sourceMethod, "Adding DC Roles in DB: "+dcRoleDO+" for domain: "+domainName);
            SyMUtil.getPersistence().add(dcRoleDO);
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating Domain Controller Roles in DB for domain: "+domainName, ex);
        }
    }

    /**
     * Replaces the domain's ADDomainSRVRecord rows with the SRV records AD returns. A null or
     * empty answer, or no type-5 resource for the domain, returns before the delete, so stored
     * records are kept. Each record gets the domain's RESOURCE_ID and a RECORD_ID derived from its
     * fields; the delete and the final add are separate calls without a transaction. Errors are
     * logged, not thrown.
     */
    protected void populateSRVRecords(String domainName) throws SyMException
    {
        String sourceMethod = "populateSRVRecords";
        try
        {
             List srvRecords = ADAccessProvider.getInstance().getSRVRecords(domainName);
             SyMLogger.debug(logger, sourceClass, sourceMethod, "SRV Records retrieved from AD: {0} for domain: {1}", new Object[]{srvRecords, domainName});
             if(srvRecords == null || srvRecords.isEmpty())
             {
                 SyMLogger.warning(logger, sourceClass, sourceMethod, "SRV Records retrieved from AD is null or empty for domain: "+domainName);
                 return;
             }
             SyMLogger.info(logger, sourceClass, sourceMethod, "Number of SRV Records retrieved from AD: "+srvRecords.size()+" for domain: "+domainName);
             DataObject domainDO = ResourceDataProvider.getResourceDetails(5, domainName, null);
             if(domainDO.isEmpty())
             {
                 SyMLogger.warning(logger, sourceClass, sourceMethod, "SRVRecords cannot be updated in DB for domain: "+domainName+" Domain details not found in DB");
                 return;
             }
             Long domainResId = (Long) domainDO.getFirstValue("Resource", "RESOURCE_ID");
             Column resIdCol = Column.getColumn("ADDomainSRVRecord", "RESOURCE_ID");
             Criteria resIdCri = new Criteria(resIdCol, domainResId, QueryConstants.EQUAL);
             DataAccess.delete(resIdCri);
             DataObject srvDO = SyMUtil.getPersistence().constructDataObject();
             int srvSize = srvRecords.size();
             for(int s=0; s < srvSize; s++)
             {
                 Row srvRow = (Row)srvRecords.get(s);
                 // The row from AD is changed in place and reused as the insert row.
                 srvRow.set("RESOURCE_ID", domainResId);
                 // Fields are joined with no separator and nulls appear as "null": domain DOM,
                 // owner a, priority 0, weight 100, port 389 and target b give "DOMa0100389b".
                 // String.hashCode is fixed for equal text, so the same record gets the same
                 // RECORD_ID on every run.
                 String hashStr = domainName+srvRow.get("OWNER_NAME")+srvRow.get("PRIORITY")+srvRow.get("WEIGHT")+srvRow.get("PORT_NUMBER")+srvRow.get("TARGET");
                 int hashcode = hashStr.hashCode();
                 srvRow.set("RECORD_ID",new Integer(hashcode));
                 srvDO.addRow(srvRow);
             }
             SyMUtil.getPersistence().add(srvDO);
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating SRV records for domain: "+domainName, ex);
        }
    }
    
    /**
     * Rebuilds ADContainerGPOLink for the domain from AD. Each link arrives as an Object array:
     * element 0 is matched against a type-9 resource's GUID, element 1 against a type-12
     * resource's DN, and elements 2 and 3 are stored as IS_ENABLED and NO_OVERRIDE. A failed read
     * or an empty answer returns before any delete, so stored links stay. Links whose container or
     * GPO is not stored are logged and skipped; errors are logged, not thrown.
     */
    protected void populateContainerToGPOLinkDetails(String domainName) throws SyMException
    {
        String sourceMethod = "populateContainerToGPOLinkDetails";
        List gpoLinks = null;
        DataObject gpoLinksDO = null;
        try
        {
            gpoLinks = ADAccessProvider.getInstance().getContainerGPOs(domainName, 111);
            SyMLogger.debug(logger, sourceClass, sourceMethod, "GPO Links: {0} for domain: {1}", new Object[]{gpoLinks, domainName});
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Error while retrieving GPO Link details from AD for domain: "+domainName, ex);
            return;
        }
        if(gpoLinks == null || gpoLinks.isEmpty())
        {
            SyMLogger.warning(logger, sourceClass, sourceMethod, "GPO links retrived from AD is  empty for domain: "+domainName);
            return;
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "Number of GPO Links retrieved from AD is: "+gpoLinks.size()+" for domain: "+domainName);
        try
        {
            // Old links are removed by id only for this domain's containers that have links; when
            // there are none, nothing is deleted. The delete and the later add run without a
            // transaction.
            List contResIds = getContainerIDsLinkedWithGPOs(domainName);
            if(contResIds != null && contResIds.size() > 0)
            {
                Criteria cri = new Criteria(Column.getColumn("ADContainerGPOLink", "CONTAINER_RESOURCE_ID"), contResIds.toArray(), QueryConstants.IN);
                DataAccess.delete(cri);
            }
            gpoLinksDO = SyMUtil.getPersistence().constructDataObject();
            int gSize = gpoLinks.size();
            for(int s=0; s < gSize; s++)
            {
                Object gpoLink[] = (Object[])gpoLinks.get(s);
                // Arrays shorter than four elements are logged and skipped; elements past index 3
                // are ignored.
                if(gpoLink.length >= 4)
                {
                    Criteria contCri = new Criteria(Column.getColumn("ADResource","GUID"), gpoLink[0], QueryConstants.EQUAL, false);
                    DataObject contDO = ResourceDataProvider.getResourceDetails(9, domainName, contCri);
                    Row contRow = contDO.getRow("ADResource");
                    if(contRow == null)
                    {
                        SyMLogger.warning(logger, sourceClass, sourceMethod, "Can't add AD GPO Link data in DB. Cannot find container for GUID: "+gpoLink[0]+" with domain: "+domainName);
                        continue;
                    }
                    Criteria gpoCri = new Criteria(Column.getColumn("ADResource","DN"), gpoLink[1], QueryConstants.EQUAL, false);
                    DataObject gpoDO = ResourceDataProvider.getResourceDetails(12, domainName, gpoCri);
                    Row gpoRow = gpoDO.getRow("ADResource");
                    if(gpoRow == null)
                    {
                        SyMLogger.warning(logger, sourceClass, sourceMethod, "Can't add AD GPO Link data in DB. Cannot find GPO for DN: "+gpoLink[1]+" with domain: "+domainName);
                        continue;
                    }
                    Row glinkRow = new Row("ADContainerGPOLink");
                    glinkRow.set("CONTAINER_RESOURCE_ID", contRow.get("RESOURCE_ID"));
                    glinkRow.set("GPO_RESOURCE_ID", gpoRow.get("RESOURCE_ID"));
                    glinkRow.set("IS_ENABLED", gpoLink[2]);
                    glinkRow.set("NO_OVERRIDE", gpoLink[3]);
                    gpoLinksDO.addRow(glinkRow);
                }
                else
                {
                    SyMLogger.warning(logger, sourceClass, sourceMethod, "Can't add AD GPO Link data in DB. Insufficient data: "+gpoLink+" for domain: "+domainName);
                }
            }
            // The add is skipped when no link resolved.
            if(!gpoLinksDO.isEmpty())
            {
                SyMUtil.getPersistence().add(gpoLinksDO);
            }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating GPO links details for domain: "+domainName, ex);
        }
    }
    
    /**
     * Lists CONTAINER_RESOURCE_ID of every ADContainerGPOLink row whose container resource belongs
     * to the domain, one entry per link, so a container with three links appears three times;
     * repeats do not change the result of the IN delete that uses them. Unlike most helpers here
     * it rethrows failures as SyMException 1002, which the caller's catch then logs.
     */
    protected List getContainerIDsLinkedWithGPOs(String domainName) throws SyMException 
    {
        String sourceMethod = "getContainerIDsLinkedWithGPOs";
        List containerIdList = new ArrayList();
        try
        {
            String baseTableName = "Resource";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
            query.addJoin(new Join(baseTableName, "ADContainerGPOLink", new String[] {"RESOURCE_ID"},  new String[] {"CONTAINER_RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria cri = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
            query.setCriteria(cri);
            query.addSelectColumn(Column.getColumn(null, "*"));
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            if (!resultDO.isEmpty()) 
            {
                Iterator resRows = resultDO.getRows("ADContainerGPOLink");
                while(resRows.hasNext())
                {
                    Row resRow = (Row) resRows.next();
                    containerIdList.add(resRow.get("CONTAINER_RESOURCE_ID")); 
                }
            }
            return containerIdList;
        }
        catch (Exception ex) 
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while populating GPO links details.", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    /**
     * After a full fetch, re-checks every stored resource of the domain and type whose
     * DB_UPDATED_TIME is earlier than currentUpdateTime, so not written by this run, and deletes
     * those AD no longer has. Existence is tested by name; for type 6 a positive name check is
     * confirmed by GUID when one is stored. Types 1 and 2 go through deleteADResource, others
     * through deleteResourceDetails. A run at 1000 that finds a row at 900 deletes it only when AD
     * reports it missing.
     */
    protected void checkAndDeleteOldEntriesFromDB(String domainName, int resourceType, Long currentUpdateTime) throws SyMException
    {
        String sourceMethod = "checkAndDeleteOldEntriesFromDB";
        try
        {
            String baseTableName = "Resource";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
            query.addJoin(new Join(baseTableName, "ADResource", new String[] {"RESOURCE_ID"},  new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria domainNameCri = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"),domainName,QueryConstants.EQUAL,false);
            Criteria resTypeCri = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"),new Integer(resourceType),QueryConstants.EQUAL);
            // LESS_THAN excludes rows whose DB_UPDATED_TIME is null, since an SQL comparison with
            // NULL is never true, so such rows are never re-checked here.
            Criteria criteria= new Criteria(Column.getColumn("Resource", "DB_UPDATED_TIME"), currentUpdateTime, QueryConstants.LESS_THAN);
            criteria = criteria.and(domainNameCri);
            criteria = criteria.and(resTypeCri);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn(null, "*"));
            DataObject resultDO = SyMUtil.getPersistence().get(query);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Resources which are not upto date for domain: "+domainName+" with resource type: "+resourceType+" is: "+resultDO);
            Iterator resRows = resultDO.getRows("Resource");
            while(resRows.hasNext())
            {
                Row resRow = (Row) resRows.next();
                String resName = (String) resRow.get("NAME");
                Row adResRow = new Row("ADResource");
                adResRow.set("RESOURCE_ID", resRow.get("RESOURCE_ID"));
                // The ADResource row is found in the same result by RESOURCE_ID, and the deletion
                // DataObject gets both rows.
                adResRow = resultDO.getRow("ADResource", adResRow);
                try
                {
                    // One AD call per candidate row, so 300 stale rows of a type mean 300 name
                    // checks, plus GUID checks for type 6. A failing check only skips that row.
                    boolean isExists = ADAccessProvider.getInstance().isValidADObjectName(domainName, resName, resourceType);
		    SyMLogger.info(logger, sourceClass, sourceMethod, "Rechecking with AD:- resource name "+resName+" domain name: "+domainName+" resource type: "+resourceType+" result is: "+isExists);
                    if(isExists && resourceType == 6)
                    {
                        String guid = (String) adResRow.get("GUID");
                        if(guid != null)
                        {
                            isExists = ADAccessProvider.getInstance().isGUIDExists(domainName, guid);
                            SyMLogger.info(logger, sourceClass, sourceMethod, "Rechecking AD using GUID for OU:- resource name "+resName+" domain name: "+domainName+" resource type: "+resourceType+" guid: "+guid+" result is: "+isExists);
                        }
                    }
                    
                    if(!isExists)
                    {
                        SyMLogger.info(logger, sourceClass, sourceMethod, "Deleting Resource from DB: "+resRow);
                        DataObject deleteResDO = SyMUtil.getPersistence().constructDataObject();
                        deleteResDO.addRow(resRow);
                        deleteResDO.addRow(adResRow);
                        if(resourceType == 1 || resourceType == 2)
                        {
                            ResourceDataPopulator.deleteADResource(deleteResDO);
                        }
                        else
                        {
                            ResourceDataPopulator.deleteResourceDetails(deleteResDO);
                        }
                    }
                }
                catch(Exception ex)
                {
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while checkAndDeleteOldEntriesFromDB with current update time for the resource: "+resRow, ex);
                }
            }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while checkAndDeleteOldEntriesFromDB with current update time.", ex); 
            throw new SyMException(1001, ex);
        }
    }
    
    /**
     * Reads UPDATE_STATUS of the status row for this domain id and type. Returns -1 when no row
     * exists or the read fails; -1 never equals COMPLETED, so the caller then does a full fetch.
     */
    protected int getADUpdateStatus(Long domainResId, int resourceType)
    {
        String sourceMethod = "getADUpdateStatus";
        String statusTblName = "ADUpdateStatus";
        try
        {
            Row adStRow = new Row(statusTblName);
            adStRow.set("RESOURCE_ID", domainResId);
            adStRow.set("RESOURCE_TYPE", new Integer(resourceType));
            DataObject statusInfoDO = SyMUtil.getPersistence().get(statusTblName, adStRow);
            if(statusInfoDO.isEmpty())
            {
                return -1;
            }
            Integer statusVal = (Integer) statusInfoDO.getFirstValue(statusTblName, "UPDATE_STATUS");
            return statusVal.intValue();
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving AD Update status for resource type: "+resourceType+"\t with domain: "+domainResId, ex);
            return -1;
        }
    }
    
    /**
     * Sets DB_UPDATED_TIME on the Resource row inside each element of resourceList, changing those
     * Row objects in place without any DB write; the value reaches the DB when the rows are
     * populated. Elements without a Resource row are left as they are, and each element must be a
     * List.
     */
    protected void updateResourcesWithCurrentTime(List resourceList, Long currUpdateTime) throws Exception
    {
        String sourceMethod = "updateResourcesWithCurrentTime";
        int rsize = resourceList.size();
        for (int s = 0; s < rsize; s++)
        {
            List resList = (List) resourceList.get(s);
            Row resRow = DBUtil.getRowForTable(resList, "Resource");
            if (resRow != null)
                resRow.set("DB_UPDATED_TIME", new Long(currUpdateTime.longValue()));
        }
    }

    /**
     * Reads LAST_UPDATED_TIME of the status row for this domain id and type. Returns -1 when no
     * row exists; a failed read, including a null stored time that fails at longValue, is logged
     * and also gives -1.
     */
    protected long getLastADUpdateTime(Long domainResId, int resourceType)
    {
        String sourceMethod = "getLastUpdateTime";
        String statusTblName = "ADUpdateStatus";
        try
        {
            Row adStRow = new Row(statusTblName);
            adStRow.set("RESOURCE_ID", domainResId);
            adStRow.set("RESOURCE_TYPE", new Integer(resourceType));
            DataObject statusInfoDO = SyMUtil.getPersistence().get(statusTblName, adStRow);
            if(statusInfoDO.isEmpty())
            {
                return -1L;
            }
            Long updateTime = (Long) statusInfoDO.getFirstValue(statusTblName, "LAST_UPDATED_TIME");
            return updateTime.longValue();
        }
        catch(Exception ex)
        {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving last update time for resource type: "+resourceType+"\t with domain id: "+domainResId, ex);
                return -1L;
        }
    }
    
    /**
     * Adds or replaces the ADUpdateStatus row for this domain id and type with the given status
     * and time: when the fetch returns nothing the row is added, otherwise it is updated in place.
     * Failures are only logged, so callers cannot tell that a status write was lost.
     */
    public void updateADUpdateStatus(Long domainResId, int resourceType, int status, long updatedTime)
    {
        String sourceMethod = "updateADUpdateStatus";
        String statusTblName = "ADUpdateStatus";
        try
        {
            Row adStRow = new Row(statusTblName);
            adStRow.set("RESOURCE_ID", domainResId);
            adStRow.set("RESOURCE_TYPE", new Integer(resourceType));
            adStRow.set("UPDATE_STATUS", new Integer(status));
            adStRow.set("LAST_UPDATED_TIME", new Long(updatedTime));
            DataObject statusInfoDO = SyMUtil.getPersistence().get(statusTblName, adStRow);
            if(statusInfoDO.isEmpty())
            {
                SyMLogger.debug(logger, sourceClass, sourceMethod, "There is no row exists in ADUpdateStatus for given domain res id: {0} and resource type: {1}. Going to add as new.", new Object[]{domainResId, new Integer(resourceType)});
                statusInfoDO.addRow(adStRow);
                SyMUtil.getPersistence().add(statusInfoDO);
            }
            else
            {
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Row already exists in ADUpdateStatus table for given domain res id: {0} and resource type: {1}. Going to update now", new Object[]{domainResId, new Integer(resourceType)});
                statusInfoDO.updateRow(adStRow);
                SyMUtil.getPersistence().update(statusInfoDO);
            }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating ADUpdateStatus table for give domain id: "+domainResId+"\t with resource type: "+resourceType, ex);
        }
    }
    
    /**
     * Insert-only form of updateADUpdateStatus: adds the row when the fetch returns nothing and
     * otherwise leaves the stored status and time untouched, whatever the arguments. Failures are
     * only logged.
     */
    public void addADUpdateStatus(Long domainResId, int resourceType, int status, long updatedTime)
    {
        String sourceMethod = "addADUpdateStatus";
        String statusTblName = "ADUpdateStatus";
        try
        {
            Row adStRow = new Row(statusTblName);
            adStRow.set("RESOURCE_ID", domainResId);
            adStRow.set("RESOURCE_TYPE", new Integer(resourceType));
            adStRow.set("UPDATE_STATUS", new Integer(status));
            adStRow.set("LAST_UPDATED_TIME", new Long(updatedTime));
            DataObject statusInfoDO = SyMUtil.getPersistence().get(statusTblName, adStRow);
            if(statusInfoDO.isEmpty())
            {
                SyMLogger.debug(logger, sourceClass, sourceMethod, "There is no row exists in ADUpdateStatus for given domain res id: {0} and resource type: {1}. Going to add as new.", new Object[]{domainResId, new Integer(resourceType)});
                statusInfoDO.addRow(adStRow);
                SyMUtil.getPersistence().add(statusInfoDO);
            }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating ADUpdateStatus table for give domain id: "+domainResId+"\t with resource type: "+resourceType, ex);
        }
    }
    
    /**
     * Maps each GUID in guidList to the RESOURCE_ID of a resource of resourceType in the domain,
     * creating missing ones from AD. A GUID found in the DB maps to its stored id; otherwise the
     * object is read from AD by GUID, converted to rows by ADObjectsConvertor, stamped with
     * customerID and stored through addOrUpdateResource. GUIDs AD cannot return are logged and
     * left out of the map. Any failure discards the partial map and becomes SyMException 1002.
     */
    public Hashtable getResourceIdsForGUIDs(List guidList, Long customerID, String domainNBName, int resourceType) throws SyMException
    {
        String sourceMethod = "getResourceIdsForGUIDs";
        Hashtable guidVsRid = new Hashtable();
        try
        {
             int size = guidList.size();
             for(int s=0; s < size; s++)
             {
                 String guid = (String) guidList.get(s);
                 Criteria criteria = new Criteria(Column.getColumn("ADResource","GUID"), guid, QueryConstants.EQUAL, false);
                 DataObject resourceDO = ResourceDataProvider.getResourceDetails(resourceType, domainNBName, criteria);
                 Long resId = null;
                 if(!resourceDO.isEmpty())
                 {
                     resId = (Long) resourceDO.getFirstValue("ADResource", "RESOURCE_ID");
                 }
                 if(!resourceDO.isEmpty())
                 {
                     resId = (Long) resourceDO.getFirstValue("ADResource", "RESOURCE_ID");
                     guidVsRid.put(guid, resId);
                 }
                 else
                 {
                     Properties resProps = ADAccessProvider.getInstance().getThisADObjectByGUID(domainNBName, guid, resourceType, null);
                     if(resProps != null)
                     {
                         List resList = new ArrayList();
                         resList.add(resProps);
                         ADObjectsConvertor obj = new ADObjectsConvertor();
                         // The converter returns one list of rows per input object; element 0
                         // holds the rows of the single object passed in.
                         List lisADObjects = obj.convertToListOfRows(domainNBName, resourceType, resList);
                         resList = (List) lisADObjects.get(0);
                         // Sets CUSTOMER_ID on the Resource row and moves it to the end: rows
                         // [Resource, ADResource, X] become [ADResource, X, Resource]. When the
                         // loop reaches the moved row at the last index it is removed and
                         // re-appended, so the order holds and the loop ends.
                         for (int i=0; i<resList.size(); i++) {
                            Row resRow =(Row) resList.get(i);
                            if(resRow.getTableName().equals("Resource")) {
                              resRow.set("CUSTOMER_ID",customerID);
                              resList.remove(i);
                              resList.add(resRow);
                            }
                         }
                         // The new RESOURCE_ID is read back from the DataObject that
                         // addOrUpdateResource returns.
                         DataObject resultDO = ResourceDataPopulator.addOrUpdateResource(resList, resourceType);
                         resId = (Long) resultDO.getFirstValue("Resource", "RESOURCE_ID");
                         guidVsRid.put(guid, resId);
                     }
                     else
                     {
                         logger.log(Level.SEVERE, "Unbale to fetch the details of guid"+guid);
                     }
                 }
             }
             return guidVsRid;
        }
        catch(Exception ex)
        {
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    } 
    
    /**
     * Returns the stored resource for name, domain and type, or creates it from AD when none is
     * stored: the object is read by name, converted to rows, its Resource row given customerID,
     * and stored through addOrUpdateResource, whose DataObject is returned. Failures become
     * SyMException 1002.
     */
    public DataObject addOrUpdateThisADResourceDetails(String name, String domainName, int resourceType, Long customerID) throws SyMException
    {
        DataObject resourceDO = null;
        try
        {
             resourceDO = ResourceDataProvider.getResourceDetails(name, domainName, resourceType);
             if(resourceDO.isEmpty()) 
             {
                 Properties resProps = ADAccessProvider.getInstance().getThisADObjectByName(domainName, name, resourceType, null);
                 List resList = new ArrayList();
                 resList.add(resProps);
                 ADObjectsConvertor obj = new ADObjectsConvertor();
                 List lisADObjects = obj.convertToListOfRows(domainName, resourceType, resList);
                 resList = (List) lisADObjects.get(0);
                 for (int i=0; i<resList.size(); i++) {
                     Row resRow =(Row) resList.get(i);
                     if(resRow.getTableName().equals("Resource")) {
                         resRow.set("CUSTOMER_ID",customerID);
                         resList.remove(i);
                         resList.add(resRow);
                     }
                 }
                 resourceDO = ResourceDataPopulator.addOrUpdateResource(resList, resourceType);
             }
             return resourceDO;
        }
        catch(Exception ex)
        {
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    } 
    
    /**
     * Finds or creates a type-1 resource, trying in turn the DB by name, the DB by DNS name, AD by
     * name and AD by DNS name; the first hit wins and each step is skipped when its argument is
     * null. With name null and dnsName set, only the DNS lookups run. When AD has nothing either,
     * the DB result is returned as it is: null if both names are null, otherwise possibly an empty
     * DataObject. Failures become SyMException 1002.
     */
    public DataObject addOrUpdateADComputerDetails(String name, String dnsName, String domainName, Long customerID) throws SyMException
    {
        String sourceMethod = "addOrUpdateADComputerDetails";
        DataObject resourceDO = null;
        try 
        {
            if(name != null) 
            {
                resourceDO = ResourceDataProvider.getResourceDetails(name, domainName, 1);
            }
            if((resourceDO == null || resourceDO.isEmpty()) && dnsName != null) 
            {
                resourceDO = ADDataProvider.getADComputerDetails(dnsName, domainName);
            }
            if(resourceDO == null || resourceDO.isEmpty())
            {
                Properties resProps = null;
                if(name != null)
                {
                    resProps = ADAccessProvider.getInstance().getThisADObjectByName(domainName, name, 1, null);
                }
                if(resProps == null && dnsName != null)
                {
                    resProps = ADAccessProvider.getInstance().getComputerByDNSName(domainName, dnsName, null);
                }
                if(resProps != null)
                {
                    List resList = new ArrayList();
                    resList.add(resProps);
                    SyMLogger.info(logger, sourceClass, sourceMethod, "Properties "+resProps);
                    ADObjectsConvertor obj = new ADObjectsConvertor();
                    List lisADObjects = obj.convertToListOfRows(domainName, 1, resList);
                    resList = (List) lisADObjects.get(0);
                    for (int i=0; i<resList.size(); i++) {
                        Row resRow =(Row) resList.get(i);
                        if(resRow.getTableName().equals("Resource")) {
                            resRow.set("CUSTOMER_ID",customerID);
                            resList.remove(i);
                            resList.add(resRow);
                        }
                    }
                    resourceDO = ResourceDataPopulator.addOrUpdateResource(resList, 1);
                    
                }
                else
                {
                    SyMLogger.info(logger, sourceClass, sourceMethod, "Properties cannot be fetched from AD for computer name : "+name+"\t with dnsName: "+dnsName+"\t with domainName: "+domainName);
                }
            }
            return resourceDO;
        }
        catch(Exception ex)
        {
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
    /**
     * Records that an AD object was seen with the given operation, keeping one ADResourceTracked
     * entry per object with its name, domain, type, operation and the current time. A null resDO,
     * or one without an ADResource row, does nothing. Errors, including a missing Resource row,
     * are logged and not thrown.
     */
    public void addOrUpdateADResourceTracked(DataObject resDO, int operation) 
    {
        String sourceMethod = "updateADResourceTracked";
        try
        {
            SyMLogger.info(logger, sourceClass, sourceMethod, "updateADResourceTracked() invoked for resource: "+resDO+" with operation: "+operation);
            if (resDO == null) return;
            Row resRow = resDO.getRow("Resource");
            Row adResRow = resDO.getRow("ADResource");
            
            if (adResRow != null) {
                // The lookup and the add or update happen under the shared lock, so two threads in
                // this JVM cannot both find no entry and both add one, and
                // deleteADResourceTrackedEntries cannot run in between.
                synchronized (ADRESOURCE_TRACKED_IN_USE) {
	                Row resTrackRow = new Row("ADResourceTracked");
	                resTrackRow.set("GUID", adResRow.get("GUID"));
	                resTrackRow.set("DOMAIN_NETBIOS_NAME", resRow.get("DOMAIN_NETBIOS_NAME"));
	                resTrackRow.set("NAME", resRow.get("NAME"));
	                resTrackRow.set("RESOURCE_TYPE", resRow.get("RESOURCE_TYPE"));
	                resTrackRow.set("OPERATION_TYPE", new Integer(operation));
	                // TRACKED_AT is the wall-clock time of this call; an update replaces the
	                // earlier time.
	                resTrackRow.set("TRACKED_AT", new Long(System.currentTimeMillis()));
	                DataObject resTrackDO = SyMUtil.getPersistence().get("ADResourceTracked", resTrackRow);
	                if (!resTrackDO.isEmpty()) {
	                    resTrackDO.updateRow(resTrackRow);
	                    SyMUtil.getPersistence().update(resTrackDO);
	                } else {
	                    resTrackDO.addRow(resTrackRow);
	                    SyMUtil.getPersistence().add(resTrackDO);
	                }
                }
            }
        }
        catch(Exception ex)
        {
             SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception in ADListenerImpl.updateADResourceTracked(), input resourceRow: "+resDO, ex); 
        }
    }
    
    /**
     * Deletes all ADResourceTracked entries of the domain under the same lock as the upsert, so
     * within this JVM it never interleaves with one. Errors are logged, not thrown.
     */
    public void deleteADResourceTrackedEntries(String domainName)
    {
        String sourceMethod = "deleteADResourceTrackedEntries";
        try
        {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete entries from ADResourceTracked for domain: "+domainName);
            Criteria criteria = new Criteria(Column.getColumn("ADResourceTracked","DOMAIN_NETBIOS_NAME"),domainName,QueryConstants.EQUAL,false);
            synchronized (ADRESOURCE_TRACKED_IN_USE) {
                DataAccess.delete(criteria);
            }
        }
        catch(Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while deleting entries from ADResourceTracked for given domain: "+domainName, ex); 
        }
    }
    
    /**
     * Builds, without running, the DELETE that removes ADContainerRel rows whose RESOURCE_ID, the
     * child side, belongs to a Resource of the domain, compared as UPPER(DOMAIN_NETBIOS_NAME)
     * against the upper-cased argument, so sales matches rows stored as Sales or SALES. The UPPER
     * column is given the column's declared data type, or CHAR or NCHAR by isSAS() when none is
     * declared, before SQL is generated. A null domainName fails at toUpperCase; errors are logged
     * and rethrown.
     */
    public String getAdContainerRelDeleteSQL(String domainName)throws Exception
    {
	try{
		DeleteQuery deleteQuery = new DeleteQueryImpl("ADContainerRel");
		SelectQuery subQuery = new SelectQueryImpl(Table.getTable("Resource"));
		Column domainNameCol = Column.getColumn("Resource","DOMAIN_NETBIOS_NAME");
		Column domainNetBiosCol = Column.createFunction("UPPER",new Object[]{domainNameCol});
        	String dataType = MetaDataUtil.getTableDefinitionByName("Resource").getColumnDefinitionByName("DOMAIN_NETBIOS_NAME").getDataType(); 
        	if(dataType == null) dataType = (CustomerInfoUtil.getInstance().isSAS())?"CHAR":"NCHAR";
        	domainNetBiosCol.setDataType( dataType );
		Criteria criteriaSub = new Criteria(domainNetBiosCol,domainName.toUpperCase(),QueryConstants.EQUAL);
		subQuery.addSelectColumn(Column.getColumn("Resource","RESOURCE_ID"));
		subQuery.setCriteria(criteriaSub);
		Criteria criteria = new Criteria(Column.getColumn("ADContainerRel", "RESOURCE_ID"), new DerivedColumn("RESOURCE_ID",subQuery), QueryConstants.IN);
		deleteQuery.setCriteria(criteria);
		String sql = RelationalAPI.getInstance().getDeleteSQL(deleteQuery);
		return sql;
	}
	catch(Exception e){
		SyMLogger.error(logger, sourceClass, SyMUtil.getCurrentMethodName(),"Exception occurred while obtaining SQL String..", e);
		throw e;
	}
    }
    /**
     * Same construction as getAdContainerRelDeleteSQL, for ADGroupMemberRel. The subquery filters
     * on the member's RESOURCE_ID, not GROUP_RESOURCE_ID, so rows for members of this domain are
     * removed whatever domain their group is in, while rows linking other domains' members to this
     * domain's groups are kept.
     */
    public String getAdGroupMemberRelDeleteSQL(String domainName)throws Exception
    {
	try{
		DeleteQuery deleteQuery = new DeleteQueryImpl("ADGroupMemberRel");
		SelectQuery subQuery = new SelectQueryImpl(Table.getTable("Resource"));
		Column domainNameCol = Column.getColumn("Resource","DOMAIN_NETBIOS_NAME");
		Column domainNetBiosCol = Column.createFunction("UPPER",new Object[]{domainNameCol});
        	String dataType = MetaDataUtil.getTableDefinitionByName("Resource").getColumnDefinitionByName("DOMAIN_NETBIOS_NAME").getDataType(); 
        	if(dataType == null) dataType = (CustomerInfoUtil.getInstance().isSAS())?"CHAR":"NCHAR";
        	domainNetBiosCol.setDataType( dataType );
		Criteria criteriaSub = new Criteria(domainNetBiosCol,domainName.toUpperCase(),QueryConstants.EQUAL);
		subQuery.addSelectColumn(Column.getColumn("Resource","RESOURCE_ID"));
		subQuery.setCriteria(criteriaSub);
		Criteria criteria = new Criteria(Column.getColumn("ADGroupMemberRel", "RESOURCE_ID"), new DerivedColumn("RESOURCE_ID",subQuery), QueryConstants.IN);
		deleteQuery.setCriteria(criteria);
		String sql = RelationalAPI.getInstance().getDeleteSQL(deleteQuery);
		return sql;
	}
	catch(Exception e){
		SyMLogger.error(logger, sourceClass, SyMUtil.getCurrentMethodName(),"Exception occurred while obtaining SQL String..", e);
		throw e;
	}
    }
    
}
