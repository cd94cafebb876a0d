package com.adventnet.sym.server.patch.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class PatchConfigUtil
{
    private Logger apdlogger = Logger.getLogger("AutomaticPatchDeploymentLogger");
    public JSONObject getAPDSystemCountJsonForTaskAlert(Long taskId, long reportedTime, int alertType)
    {
        JSONObject systemCount = new JSONObject();
        try
        {
            boolean isDeploymentHappen = false;
            List resources = getResourcesForTask(taskId);
            List patches = getPatchesForTask(taskId);
            Long collnId = getCollectionIdFromTask(taskId);
            SelectQuery query = new SelectQueryImpl(Table.getTable("InstallPatchStatus"));   
            //To get the status report for the latest deployment
            query.addJoin(new Join("InstallPatchStatus","AffectedPatchStatus",new String[]{"RESOURCE_ID","PATCH_ID"},new String[]{"RESOURCE_ID","PATCH_ID"},Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("InstallPatchStatus", "PATCH_ID"));
            // Operator 8 is an IN match on the task's patch and resource ids. If either list is
            // empty, the IN list is empty and the query result depends on the persistence layer.
            Criteria patchCriteria = new Criteria(Column.getColumn("InstallPatchStatus","PATCH_ID"),patches.toArray(),8);
            Criteria resCriteria = new Criteria(Column.getColumn("InstallPatchStatus","RESOURCE_ID"),resources.toArray(),8);
            // Operator 5 compares UPDATED_TIME against reportedTime, so only status rows written
            // relative to the alert's reported time count as a deployment.
            Criteria timeCriteria = new Criteria(Column.getColumn("InstallPatchStatus","UPDATED_TIME"),reportedTime,5);
            Criteria collnCriteria = new Criteria(Column.getColumn("InstallPatchStatus","COLLECTION_ID"),collnId,0);
            // For alert type 0, only rows whose DEPLOY_STATUS_ID is 206 count. Other alert types
            // accept any status.
            if(alertType == 0)
            {
            	patchCriteria = patchCriteria.and(new Criteria(Column.getColumn("InstallPatchStatus","DEPLOY_STATUS_ID"),206,0));
            }
            query.setCriteria(patchCriteria.and(resCriteria.and(timeCriteria.and(collnCriteria))));
            DataObject dobj = DataAccess.get(query);
            if(!dobj.isEmpty())
            {
                isDeploymentHappen = true; 
            }
            // This call replaces the empty object built above. If anything earlier throws, the
            // caller gets an empty JSONObject with no "isDeploymentHappen" key.
            systemCount = getSystemCountJsonForTask(taskId);
            systemCount.put("isDeploymentHappen", isDeploymentHappen);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return systemCount;
    }
    
    public java.util.List getAPDScanDetails(java.lang.Long taskId)throws SyMException
    {
        List scanDetailList = new ArrayList();
        Hashtable scanDetailHash;
        try
        {
            SelectQuery query=new SelectQueryImpl(Table.getTable("TaskToCollection"));
            query.addJoin(new Join("TaskToCollection", "CollnToResources", new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CollnToResources", "Resource", new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Resource", "PatchMgmtOSInfo", new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Resource", "AgentContact", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "NAME"));
            query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            query.addSelectColumn(Column.getColumn("PatchMgmtOSInfo", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("PatchMgmtOSInfo", "OS_NAME"));
            query.addSelectColumn(Column.getColumn("AgentContact", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("AgentContact", "LAST_CONTACT_TIME"));
            Criteria criteria = new Criteria(Column.getColumn("TaskToCollection", "TASK_ID"), taskId, 0);
            // Scope criteria limit the resources to those the current login may see.
            query.setCriteria(criteria.and(SoMUtil.getInstance().getScopeCriteria()));
            // These values carry over from one resource to the next. scanStatus and scanTime are
            // only reassigned conditionally, so a resource with no status label or a zero scan
            // time reports the previous resource's values.
            String compName = "--";
            String domainName = "--";
            String osName = "--";
            String scanStatus = "--";
            String scanTime = "--";
            String lastContactTime = "--";
            String scanRemarks = "--";
            DataObject dobj= SyMUtil.getPersistence().get(query);
            // The report parameter is stored as a string. parseLong throws on a non-numeric value,
            // which ends the method with an empty list.
            String lastSyncTime = PatchUtil.getInstance().getPatchReportParameter("LATEST_DB_UPDATED_TIME");
            long lastUpdatedTime = 0;
            if(lastSyncTime != null)
            {
                lastUpdatedTime = Long.parseLong(lastSyncTime);
            }
            if(!dobj.isEmpty())
            {
                Iterator itr = dobj.getRows("Resource");
                Iterator itr1= dobj.getRows("PatchMgmtOSInfo");
                Iterator itr2= dobj.getRows("AgentContact");
                while(itr.hasNext())
                {
                    scanDetailHash= new Hashtable();
                    Row resourceRow=(Row) itr.next();
                    // Rows are read from three parallel iterators over "Resource",
                    // "PatchMgmtOSInfo" and "AgentContact", so the code assumes each table yields
                    // one row per resource in the same order. AgentContact is a LEFT_JOIN, so a
                    // resource with no contact row can leave itr2 short and next() will throw.
                    Row patchmgmtosRow=(Row) itr1.next();
                    Row agentContactRow=(Row) itr2.next();
                    long  resourceId=(Long)resourceRow.get("RESOURCE_ID");
                    compName=(String )resourceRow.get("NAME");
                    domainName=(String )resourceRow.get("DOMAIN_NETBIOS_NAME");
                    osName=(String )patchmgmtosRow.get("OS_NAME");
                    // Unboxing LAST_CONTACT_TIME throws on null. Any exception ends the whole loop
                    // at the outer catch, and only the rows already added are returned.
                    long cTime=(Long)agentContactRow.get("LAST_CONTACT_TIME");
                    java.sql.Timestamp contactTime = new java.sql.Timestamp(cTime);
                    lastContactTime = com.me.devicemanagement.framework.server.util.Utils.getTime(contactTime.getTime());
                    int statusId=PatchUtil.getInstance().patchScanStatusForResource(resourceId);
                    long lastScanTime=PatchUtil.getInstance().getLastScanTime(resourceId);
                    int status=0;
                    String remarks = "--";
                    // Not scanned since the latest patch database update
                    if(lastScanTime < lastUpdatedTime)
                    {
                         // Status 229 is looked up in ConfigStatusDefn below to get its label.
                         // Here the remarks stay "--" and the stored scan remarks are not read.
                         status = 229;
                         scanRemarks = remarks;
                    }
                    else
                    {
                          status = statusId;
                          remarks=PatchUtil.getInstance().getScanRemarks(resourceId);
                          scanRemarks = I18N.getMsg(remarks,new Object[0]);
                    }
                Column resCol = Column.getColumn("ConfigStatusDefn", "STATUS_ID");
                Criteria cri = new Criteria(resCol, status, 0);
                DataObject resDO = SyMUtil.getPersistence().get("ConfigStatusDefn", cri);
                String currState = "--";
                if (!resDO.isEmpty()) {
                    currState = (String) resDO.getFirstValue("ConfigStatusDefn", "LABEL");
                    scanStatus = I18N.getMsg(currState,new Object[0]); 
                }
                // A scan time of 0 means no scan is recorded; scanTime then keeps its earlier
                // value ("--" for the first resource).
                if(lastScanTime != 0)
                {    
                         java.sql.Timestamp last_scan_time = new java.sql.Timestamp(lastScanTime);
                         scanTime = com.me.devicemanagement.framework.server.util.Utils.getTime(last_scan_time.getTime());
                }
                scanDetailHash.put("compName", compName);
                scanDetailHash.put("domainName", domainName);
                scanDetailHash.put("osName", osName);
                scanDetailHash.put("scanStatus", scanStatus);
                scanDetailHash.put("scanTime", scanTime);
                scanDetailHash.put("lastContactTime", lastContactTime);
                scanDetailHash.put("scanRemarks", scanRemarks);
                scanDetailList.add(scanDetailHash);
                }
            }    
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
        return scanDetailList;
    }
    
    public List getAPDDownloadDetails(Long taskId) throws DataAccessException
    {
        List downloadDetailList = new ArrayList();
        Hashtable downloadDetailHash;
        try
        {
            SelectQuery query=new SelectQueryImpl(Table.getTable("TaskToCollection"));
            query.addJoin(new Join("TaskToCollection", "CollectionToPatch", new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CollectionToPatch", "Patch", new String[]{"PATCHID"},new String[]{"PATCHID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CollectionToPatch", "CustomerPatchStatus", new String[]{"PATCHID"},new String[]{"PATCH_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("CollectionToPatch", "PatchDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("CollectionToPatch", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollectionToPatch", "PATCHID"));
            query.addSelectColumn(Column.getColumn("Patch", "PATCHID"));
            query.addSelectColumn(Column.getColumn("Patch", "BULLETINID"));
            query.addSelectColumn(Column.getColumn("PatchDetails", "PATCHID"));
            query.addSelectColumn(Column.getColumn("PatchDetails", "DESCRIPTION"));
            Criteria criteria = new Criteria(Column.getColumn("TaskToCollection", "TASK_ID"), taskId, 0);
            // Only patches whose customer status is 211 are listed. Because this criterion is on
            // the LEFT_JOINed table, patches with no CustomerPatchStatus row are dropped as well.
            criteria = criteria.and(Column.getColumn("CustomerPatchStatus", "STATUS_ID"),211,0);
            Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
            boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            // Users without the All_Managed_Computer role see only patches that affect resources
            // mapped to their login in UserResourceMapping. joinCriteria ties the affected
            // resource to the task's collection resources.
            if(!isAdmin)
            {
                Join join1 = new Join("CollectionToPatch", "AffectedPatchStatus", new String[]{"PATCHID"},new String[]{"PATCH_ID"}, Join.INNER_JOIN);
                Join join2 = new Join("TaskToCollection", "CollnToResources", new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
                Join join3 = new Join("AffectedPatchStatus", "UserResourceMapping", new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                query.addJoin(join1);
                query.addJoin(join2);
                query.addJoin(join3);
                Criteria userCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, 0);
                Criteria joinCriteria = new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), 0);
                criteria=criteria.and(userCriteria).and(joinCriteria);
            }
            query.setCriteria(criteria);
            String dloadTime = "--";
            String patchId = "--";
            String bulletinId = "--";
            String size="--";
            String remarks="--";
            String description="--";
            String dloadStatus="--";
            DataObject dobj= SyMUtil.getPersistence().get(query);
            if(!dobj.isEmpty())
            {
               // As with the scan list, this relies on the three row iterators staying aligned,
               // one row per patch in the same order.
               Iterator itr=dobj.getRows("CollectionToPatch");
               Iterator itr1=dobj.getRows("PatchDetails");
               Iterator itr2=dobj.getRows("Patch");
                while(itr.hasNext())
                {
                    Row r=(Row)itr.next();
                    Row r1=(Row)itr1.next();
                    Row r2=(Row)itr2.next();
                    long patch=(Long)r.get("PATCHID");
                    patchId=patch + "";
                    description=(String)r1.get("DESCRIPTION");
                    bulletinId=(String)r2.get("BULLETINID");
                    downloadDetailHash= new Hashtable();
                    // getDownloadStatusForPatch is called four times for the same patch, once per
                    // field. Unboxing "status" throws if it is null.
                    int dStatus = (Integer) getDownloadStatusForPatch(patch).get("status");
                    Column resCol = Column.getColumn("ConfigStatusDefn", "STATUS_ID");
                    Criteria cri = new Criteria(resCol, dStatus, 0);
                    DataObject resDO = SyMUtil.getPersistence().get("ConfigStatusDefn", cri);
                    String currState = "--";
                    if (!resDO.isEmpty()) {
                        currState = (String) resDO.getFirstValue("ConfigStatusDefn", "LABEL");
                        currState = I18N.getMsg(currState,new Object[0]);
                    }
                   dloadStatus =currState;
                   dloadTime = (String) getDownloadStatusForPatch(patch).get("dloadTime");
                   size = (String) getDownloadStatusForPatch(patch).get("dSize");
                   remarks = (String) getDownloadStatusForPatch(patch).get("remarks");
                   downloadDetailHash.put("patchId", patchId);
                   downloadDetailHash.put("bulletinId", bulletinId);
                   downloadDetailHash.put("description", description);
                   downloadDetailHash.put("dloadStatus", dloadStatus);
                   downloadDetailHash.put("dloadTime", dloadTime);
                   downloadDetailHash.put("size", size);
                   downloadDetailHash.put("remarks", remarks);
                   downloadDetailList.add(downloadDetailHash);
                }
            }
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
        return downloadDetailList;
    }
    
    public void updateAPDCollnVersion(Long[] patchesList , Long custId,int type, boolean approvalSettings) 
    {
        try
        {	
        	// Concatenating the array logs its identity hash, not the patch ids.
        	apdlogger.log(Level.INFO,"patches for changing apd collection version"+patchesList);
            ArrayList<Long> collList=new ArrayList<Long>();
            // The login id returned here is discarded.
            ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            DataObject dataObject = getAPDCollectionDO(custId);
            if (!dataObject.isEmpty()) 
            {
                Iterator i=dataObject.getRows("TaskToCollection");
                while(i.hasNext())
                {
                    Row collRow=(Row)i.next();
                    Long collID=(Long)collRow.get("COLLECTION_ID");
                    Long taskID=(Long)collRow.get("TASK_ID");
                    // When approvalSettings is true, every APD collection for the customer is
                    // re-versioned, whatever patches were passed.
                    if(approvalSettings)
                    {
                    	collList.add(collID);
                    }
                    else
                    {
                    	 List affectedPatchList=EPMDataProvider.getInstance().getAffectedPatchList(patchesList, taskID,Boolean.TRUE);
                     	 apdlogger.log(Level.INFO,"applicable task patches for  changing apd collection version"+patchesList);
                         // Type 0 or 4 handles new patches. The collection changes only when
                         // manual approval is off and at least one passed patch applies to the
                         // task.
                         if(type == 0 || type == 4)
                         {
                              // new patches
                              boolean isManualPatchApprovalEnabled=PatchUtil.getInstance().isgeneralPatchSettingsEnabled(custId,"PATCH_APPROVAL");
                              if(!isManualPatchApprovalEnabled && affectedPatchList.size() != 0)
                              {
                            	  collList.add(collID);
                            	  apdlogger.log(Level.INFO,"colln version has been changes for collection:"+collID+"while new  patches"+affectedPatchList);
                              }
                         }
                         else if(type == 1)
                         {
                            // approving patches
                      	    apdlogger.log(Level.INFO,"affected  patches"+affectedPatchList); 
                            List resourceList=getResourcesForTask(taskID);
                            apdlogger.log(Level.INFO,"resources for apd"+resourceList);   
                            // Types 1 and 2 re-version the collection only when some affected
                            // patch applies to one of the task's resources.
                            boolean applicable = getResourcesForPatches(affectedPatchList,resourceList);
                            if(applicable)
                            {
                            	collList.add(collID);
                            	apdlogger.log(Level.INFO,"colln version has been changes for collection:"+collID+"while approving patches"+affectedPatchList);   
                            }
                         }
                         else if(type == 3)
                         {
                                 // declining patches
                                 SelectQuery query=new SelectQueryImpl(Table.getTable("CollectionToPatch"));
                                  query.addSelectColumn(Column.getColumn("CollectionToPatch", "COLLECTION_ID"));
                                  query.addSelectColumn(Column.getColumn("CollectionToPatch", "PATCHID"));
                                 Criteria collCriteria=new Criteria(Column.getColumn("CollectionToPatch","COLLECTION_ID" ),collID,0);
                                 // Type 3 re-versions only if a declined patch is already in this
                                 // collection. An empty affected list gives an empty IN clause.
                                 Criteria patchCriteria = new Criteria(Column.getColumn("CollectionToPatch","PATCHID"),affectedPatchList.toArray(),8);   
                                 query.setCriteria(collCriteria.and(patchCriteria));         
                                 DataObject dobj = DataAccess.get(query);  
                                 List patchList=new ArrayList();
                                 if(!dobj.isEmpty())
                                 {
                                	 collList.add(collID);
                                	 apdlogger.log(Level.INFO,"colln version has been changes for collection:"+collID+"while declining patches"+affectedPatchList);
                                 }
                         }
                         else if (type == 2)
                         {
                                  // unapproving patches
                                  SelectQuery query=new SelectQueryImpl(Table.getTable("CollectionToPatch"));
                                  query.addSelectColumn(Column.getColumn("CollectionToPatch", "COLLECTION_ID"));
                                  query.addSelectColumn(Column.getColumn("CollectionToPatch", "PATCHID"));
                                  Criteria collCriteria=new Criteria(Column.getColumn("CollectionToPatch","COLLECTION_ID" ),collID,0);
                                 Criteria patchCriteria = new Criteria(Column.getColumn("CollectionToPatch","PATCHID"),affectedPatchList.toArray(),8);   
                                 query.setCriteria(collCriteria.and(patchCriteria));         
                                 DataObject dobj = DataAccess.get(query);  
                                 // patchList is filled but never used afterwards. The decision
                                 // below rests only on affectedPatchList.
                                 List patchList=new ArrayList();
                                 if(!dobj.isEmpty())
                                 {
                                	   Iterator itr=dobj.getRows("CollectionToPatch");
                              	       while(itr.hasNext())
                              	       {
                              	    	   Row r=(Row)itr.next();
                              	    	   long patchId=(Long)r.get("PATCHID");
                              	    	   patchList.add(patchId);
                              	       }
                                 }
                                 apdlogger.log(Level.INFO,"affected  patches"+affectedPatchList); 
                                 List resourceList=getResourcesForTask(taskID);
                                 apdlogger.log(Level.INFO,"resources for apd"+resourceList);
                                 boolean applicable = getResourcesForPatches(affectedPatchList,resourceList);
                                 if(applicable)
                                 {
                                	   collList.add(collID);
                                	   apdlogger.log(Level.INFO,"colln version has been changes for collection:"+collID+"while unapproving patches"+affectedPatchList);   
                                 }
                          }
                    }
                   
                }
            // This runs once, after all collections are examined. collList may be empty, and a
            // collection is added at most once per task row. If the DataObject is empty, this call
            // is skipped.
            ConfigHandler.getInstance().updateVersionsAndGenerateXml(collList);
            }
        }
        catch (Exception e) 
        {
        	// Failures are only logged, so callers cannot tell whether any versions were updated.
        	apdlogger.log(Level.INFO, e.getMessage());
            e.getMessage();
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the subset of newPatchList that is approved (status 211) for the customer, or null
     * when none match or the query fails; it never returns an empty array. An empty newPatchList
     * gives an empty IN clause.
     */
    public static Long[]  getApprovedLatestPatches(Long customerId, ArrayList newPatchList)
    {
        Long[] newPatches = null;
        try
        {
            ArrayList patchList = new ArrayList();
            Criteria crt = new Criteria(Column.getColumn("CustomerPatchStatus", "PATCH_ID"), newPatchList.toArray(), 8);
            crt = crt.and(new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), customerId, 0));
            crt = crt.and(new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), new Integer[]{211},8));
            DataObject dataObject = SyMUtil.getPersistence().get("CustomerPatchStatus", crt);
            if(!dataObject.isEmpty())
            {
                Iterator it = dataObject.getRows("CustomerPatchStatus");
                while(it.hasNext())
                {
                    Row newPatchRow = (Row)it.next();
                    Long patchId = (Long)newPatchRow.get("PATCH_ID");
                    patchList.add(patchId);
                }
            }
            if(patchList.size() > 0)
            {
                newPatches = (Long[])patchList.toArray(new Long[patchList.size()]);
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
        return newPatches;
    }
    
    /**
     * Same contract as above, but for all approved patches of the customer: null, never an empty
     * array, when nothing is found.
     */
    public static Long[] getApprovedPatches(Long customerId)
    {
        Long[] newPatches = null;
        try
        {
            ArrayList patchList = new ArrayList();
            Criteria crt = new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), customerId, 0);
            crt = crt.and(new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), new Integer[]{211},8));
            DataObject dataObject = SyMUtil.getPersistence().get("CustomerPatchStatus", crt);
            if(!dataObject.isEmpty())
            {
                Iterator it = dataObject.getRows("CustomerPatchStatus");
                while(it.hasNext())
                {
                    Row newPatchRow = (Row)it.next();
                    Long patchId = (Long)newPatchRow.get("PATCH_ID");
                    patchList.add(patchId);
                }
            }
            if(patchList.size() > 0)
            {
                newPatches = (Long[])patchList.toArray(new Long[patchList.size()]);
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
        return newPatches;
    }

    /**
     * Retrieves the DataObject for the notification 
     * configuration settings configured for the specified task.
     * @param taskId The task id for which the notification settings need to be retrieved.
     * @return The DataObject for passed task Id.
     * @throws Exception
     */
    public DataObject getFailedNotifyDo(Long taskId) throws Exception
    {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AlertSettings"));
        Column alertColumns= Column.getColumn("AlertSettings", "*");
        selectQuery.addSelectColumn(alertColumns);
        Column criteriaColumn = Column.getColumn("AlertSettings", "ALERT_PARAM_ID");
        // ALERT_PARAM_ID is matched against the task id, so the alert settings here are keyed by
        // task.
        Criteria criteria = new Criteria(criteriaColumn, taskId, 0);
        selectQuery.setCriteria(criteria);
        
        DataObject alertDo = SyMUtil.getPersistence().get(selectQuery);
        
        return alertDo;
    }
    
    /**
     * Retrieves the DataObject for the notification 
     * configuration settings configured for the specified task.
     * @param taskId The task id for which the notification settings need to be retrieved.
     * @return The DataObject for passed task Id.
     * @throws Exception
     */
    public DataObject getTaskNotifyDo(Long taskId) throws Exception
    {
    	DataObject alertDo = null;
        SelectQuery sq = new SelectQueryImpl(Table.getTable("AlertSettingsForAPD"));
        
        Column apdAlertColumns = Column.getColumn("AlertSettingsForAPD", "*");
        
        sq.addSelectColumn(apdAlertColumns);
        
        Column alertCriteriaColumn = Column.getColumn("AlertSettingsForAPD", "TASK_ID");
        
        Criteria criteria = new Criteria(alertCriteriaColumn, taskId, 0);
        
        sq.setCriteria(criteria);

        // The result may be empty when the task has no APD alert settings; callers must check
        // isEmpty().
        alertDo = SyMUtil.getPersistence().get(sq);
        
        return alertDo;
    }
}
