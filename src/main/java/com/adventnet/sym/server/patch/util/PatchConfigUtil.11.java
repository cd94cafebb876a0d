package com.adventnet.sym.server.patch.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PatchConfigUtil
{
    private Logger logger = Logger.getLogger("PatchManagementLogger");
    private Logger apdlogger = Logger.getLogger("AutomaticPatchDeploymentLogger");
    private Logger actionLogger = Logger.getLogger("PatchActionLogger");
    public int getFailedSysCount(Long patchId ,List resIds, long patchInstalledAfterTime)
    {   
        int   failedSys = 0;
        try
        {
            // Counts this patch's install rows on the given resources that have status 206 and an
            // update time past patchInstalledAfterTime. Any exception yields 0, so 0 cannot tell
            // "no failures" from "query failed".
            Criteria criteria = new Criteria(Column.getColumn("InstallPatchStatus","RESOURCE_ID"),resIds.toArray(),8);
            Criteria criteria1 = new Criteria(Column.getColumn("InstallPatchStatus","PATCH_ID"),patchId,0);
            Criteria criteria2 = new Criteria(Column.getColumn("InstallPatchStatus","UPDATED_TIME"),patchInstalledAfterTime,4);
            Criteria criteria3 = new Criteria(Column.getColumn("InstallPatchStatus","DEPLOY_STATUS_ID"),206,0);
            DataObject installDO = SyMUtil.getPersistence().get("InstallPatchStatus",criteria.and(criteria1).and(criteria2).and(criteria3));
            if(installDO != null && !installDO.isEmpty())
            {
                failedSys = installDO.size("InstallPatchStatus");
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
        return failedSys;
    }

    /**
     * Returns a TaskHistory id of the same task whose id differs from currentHistoryId, or null if
     * there is none. With several candidates, the row returned is whichever getRow yields first,
     * since no ordering is applied.
     */
    public Long getOldHistoryId(Long taskId,Long currentHistoryId){
        Long oldHistoryId = null;
        try{
             SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskHistory"));
             Criteria crt = new Criteria(Column.getColumn("TaskHistory", "TASK_ID"), taskId, 0);
             Criteria crt1 = new Criteria(Column.getColumn("TaskHistory", "TASK_HISTORY_ID"), currentHistoryId, 1);
             Column taskColumns = Column.getColumn("TaskHistory", "*");
             selectQuery.addSelectColumn(taskColumns);
             selectQuery.setCriteria(crt.and(crt1));
             DataObject taskHistoryDO = SyMUtil.getPersistence().get(selectQuery);
             if(!taskHistoryDO.isEmpty()){
                 Row oldRow = taskHistoryDO.getRow("TaskHistory");
                 oldHistoryId = (Long)oldRow.get("TASK_HISTORY_ID");
             }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
        return oldHistoryId;
    }

    

    
    /**
     * Reconciles this resource's InstallPatchStatus rows with the AffectedPatchStatus rows from
     * the latest scan. Each install row is promoted to status 209, deleted, or left alone
     * depending on its own status, the affected status and whether this was a reboot scan.
     * Exceptions are printed and swallowed, so a failure leaves every row unchanged.
     */
    public void  updateInstallPatchStatusAfterScan(Long resourceId,Boolean isRebootScan,Boolean scanDiffPresent)
    {
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InstallPatchStatus"));
            // Both RESOURCE_ID and PATCH_ID must match so that each install row pairs with at most
            // the one affected row for the same patch on the same machine.
            Criteria resCrit = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), 0); // NO I18N
            Criteria patchCrit = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), Column.getColumn("AffectedPatchStatus", "PATCH_ID"), 0); // NO I18N
            // A LEFT join keeps install rows that have no affected row; those take the apsRow ==
            // null branch below.
            Join istallJoin =  new Join("InstallPatchStatus","AffectedPatchStatus",resCrit.and(patchCrit),Join.LEFT_JOIN);
            selectQuery.addJoin(istallJoin);
            selectQuery.addSelectColumn(Column.getColumn("AffectedPatchStatus", "*"));
            selectQuery.addSelectColumn(Column.getColumn("InstallPatchStatus", "*"));
            Criteria criteria = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), resourceId, 0);
            // When the scan found no difference, only rows still in status 207 are considered.
            // Rows in 206, 209 and 210 are then never promoted or deleted.
            if(!scanDiffPresent)
            {
                Criteria rebCritForIPS = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), 207, 0);
                criteria = criteria.and(rebCritForIPS);
            }
            selectQuery.setCriteria(criteria);
            DataObject combinedDo = SyMUtil.getPersistence().get(selectQuery);
            if (!combinedDo.isEmpty()) 
            {
                // The rows are re-read as a plain InstallPatchStatus object with the same
                // criteria. Edits go into this copy, which is the one written back, rather than
                // into the joined result.
                DataObject ipsDO = SyMUtil.getPersistence().get("InstallPatchStatus", criteria);
                Iterator it = combinedDo.getRows("InstallPatchStatus");
                String remarks = null;
                while(it.hasNext())
                {
                    Row ipsRow = (Row)it.next();
                    Long patchId = (Long)ipsRow.get("PATCH_ID");
                    // The unboxing throws if DEPLOY_STATUS_ID is null. That aborts the whole loop,
                    // and nothing is saved.
                    int ipsStatus = (Integer)ipsRow.get("DEPLOY_STATUS_ID");
                    Criteria ipsPatchCrit = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), patchId, 0);
                    // Matching on PATCH_ID alone is enough here, because ipsDO already holds rows
                    // for this single resource only.
                    Row updateIpsRow = ipsDO.getRow("InstallPatchStatus",ipsPatchCrit);
                    Criteria apsPatchCrit = new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"), patchId, 0);
                    // The lookup uses PATCH_ID only. The join above limited the affected rows to
                    // this resource.
                    Row apsRow = combinedDo.getRow("AffectedPatchStatus",apsPatchCrit);
                    if(apsRow != null)
                    {
                        int apsStatus = (Integer)apsRow.get("STATUS_ID");
                        // The pairs handled are 206/201, 207/201 and 207 with no affected row,
                        // which are promoted to 209 with cleared remarks args and ERROR_CODE -1.
                        // The pairs 207/202 and 210/201 are deleted only on a reboot scan. The
                        // pairs 210/202, 209/202, and 206 or 210 with no affected row are always
                        // deleted. Any other combination is left untouched.
                        if(ipsStatus == 206 && apsStatus == 201)
                        {
                            long timeinMillis = System.currentTimeMillis();
                            remarks = "dc.db.agent.config.patchscan.success";
                            updateIpsRow.set("DEPLOY_STATUS",2);
                            updateIpsRow.set("DEPLOY_STATUS_ID",209);
                            updateIpsRow.set("REMARKS", remarks);
                            updateIpsRow.set("REMARKS_ARGS",null);
                            updateIpsRow.set("ERROR_CODE",-1);
                            ipsDO.updateRow(updateIpsRow);
                        }
                        else if(ipsStatus == 207 && apsStatus == 202 && isRebootScan)
                        {
                            ipsDO.deleteRow(updateIpsRow);
                        }
                        else if(ipsStatus == 210 && apsStatus == 201 && isRebootScan)
                        {
                            ipsDO.deleteRow(updateIpsRow);
                        }
                        else if(ipsStatus == 210 && apsStatus == 202)
                        {
                            ipsDO.deleteRow(updateIpsRow);
                        }
			            else if(ipsStatus == 207 && apsStatus == 201)
                        {
                            remarks = "dc.db.agent.config.patchscan.success";
                            updateIpsRow.set("DEPLOY_STATUS",2);
                            updateIpsRow.set("DEPLOY_STATUS_ID",209);
                            updateIpsRow.set("REMARKS", remarks);
                            updateIpsRow.set("REMARKS_ARGS",null);
                            updateIpsRow.set("ERROR_CODE",-1);
                            ipsDO.updateRow(updateIpsRow);	
                        }
			            else if(ipsStatus == 209 && apsStatus == 202)
                        {
			                ipsDO.deleteRow(updateIpsRow);
			            }
                    }
                    else
                    {
                        if((ipsStatus == 206) || (ipsStatus == 210))
                        {
                            ipsDO.deleteRow(updateIpsRow);
                        }
                        else if(ipsStatus == 207)
                        {
                            remarks = "dc.db.agent.config.patchscan.success";
                            updateIpsRow.set("DEPLOY_STATUS",2);
                            updateIpsRow.set("DEPLOY_STATUS_ID",209);
                            updateIpsRow.set("REMARKS",remarks);
                            updateIpsRow.set("REMARKS_ARGS",null);     
                            updateIpsRow.set("ERROR_CODE",-1);
                            ipsDO.updateRow(updateIpsRow);
                        }
                    }
                }
                // One write saves every update and delete collected in ipsDO. It runs only when
                // the joined query returned rows.
                SyMUtil.getPersistence().update(ipsDO);
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }
    public void  delFromTaskToErrCode(Long taskId)
    {
        Persistence persistence = SyMUtil.getPersistence();
        try
        {
            Criteria crit = new Criteria(Column.getColumn("TaskToErrCode", "TASK_ID"), taskId, 0);
            // Removes every TaskToErrCode row for the task. Errors are printed, not thrown.
            persistence.delete(crit);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }
    /**
     * Upserts the single TaskToErrCode row for the task. The method declares Exception, but all
     * failures are caught inside it.
     */
    public void addOrUpdateTaskToErrCode(Long taskId, int errorCode) throws Exception
    {
        DataObject errorDO =  null;
        try
        {
            errorDO = getTaskToErrorCodeDO(taskId);
            // This throws NullPointerException when the lookup returned null after a failure, and
            // the catch below swallows it.
            if(errorDO.isEmpty())
            {
                errorDO = SyMUtil.getPersistence().constructDataObject();
                Row errorCodeRow = new Row("TaskToErrCode");
                errorCodeRow.set("TASK_ID", taskId);
                errorCodeRow.set("ERROR_CODE",errorCode);
                errorDO.addRow(errorCodeRow);
                SyMUtil.getPersistence().add(errorDO);
            }
            else
            {
                // Only the first matching row is updated. Any further rows for the task keep their
                // old code.
                Row errorCodeRow = errorDO.getRow("TaskToErrCode");
                errorCodeRow.set("ERROR_CODE",errorCode);
                errorDO.updateRow(errorCodeRow);
                SyMUtil.getPersistence().update(errorDO);
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }
    /**
     * Returns null instead of throwing when the query fails, so callers must guard against null.
     */
    public DataObject getTaskToErrorCodeDO(Long taskID)throws Exception
    {
        DataObject errorCodeDO = null;
        try
        {
            Criteria crit = new Criteria(Column.getColumn("TaskToErrCode", "TASK_ID"), taskID, 0);
            errorCodeDO = SyMUtil.getPersistence().get("TaskToErrCode", crit);
            return errorCodeDO;
        }
        catch(Exception ee)
        {   
            ee.printStackTrace();
            return null;
        }
    }
    /**
     * Publishes the OS platforms that have APD tasks as three request attributes: a count, an id
     * list and a name list. The two lists are built in step, so the same index refers to the same
     * platform in both. If the query fails, none of the attributes is set.
     */
    public static void getOsPlatFormDetails(HttpServletRequest request){
        try{
            List osList = new ArrayList();
            List osIds = new ArrayList();
            SelectQuery query = new SelectQueryImpl(Table.getTable("APDTasks"));
            query.addSelectColumn(Column.getColumn(null,"*"));
            query.addJoin(new Join("APDTasks","OSPlatformType",new String[]{"PLATFORM_ID"},new String[] {"OS_PLATFORM_ID"},Join.INNER_JOIN));
                DataObject apdDO = SyMUtil.getPersistence().get(query);
                if(!apdDO.isEmpty()){
                    Iterator itr = apdDO.getRows("OSPlatformType");
                    while(itr.hasNext()){
                        Row osplatRow = (Row)itr.next();
                        String os_platform =(String)osplatRow.get("OS_PLATFORM_NAME");
                        int os_platform_id = (Integer)osplatRow.get("OS_PLATFORM_ID");
                        osList.add(os_platform);
                        osIds.add(os_platform_id);
                    }
                }
                int osListSize=0;
                if(osList != null){
                    osListSize = osList.size();
                }
                request.setAttribute("OS_PLATFORM_LIST_SIZE",osListSize);
                request.setAttribute("OS_ID_LIST", osIds);
                request.setAttribute("OS_PLATFORM_LIST",osList);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when another APD task of the current customer already has a name matching
     * taskName. Passing taskId as -1 checks against all tasks. Any other id excludes that task
     * from the check.
     */
    public boolean isTaskNameAvailable(String taskName,Long taskId, boolean isOldAPD) {
        boolean isTaskAvailable = false;
        try {
            // For old APD tasks, the text from the last "__" onward is dropped before matching.
            // For example, "Weekly__3" is checked as "Weekly".
            if(isOldAPD && taskName.lastIndexOf("__") != -1 ) { //No I18N
                taskName=taskName.substring(0,taskName.lastIndexOf("__"));  //No I18N
            }
            Criteria criteria = new Criteria(Column.getColumn("TaskDetails", "TASKNAME"), taskName, 2, false);    //No I18N
            // This compares a Long to an int. It unboxes, so a null taskId throws, and the catch
            // then reports the name as free.
            if(taskId != -1 ) {
                criteria = criteria.and(new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, 1));    //No I18N
            }
            Persistence persistence = SyMUtil.getPersistence();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("APDTasks"));  //No I18N
            Join Join1 = new Join("APDTasks","TaskDetails",new String[]{"TASK_ID"},new String[] {"TASK_ID"},Join.INNER_JOIN); //No I18N
            selectQuery.addJoin(Join1);
            Join Join2 = new Join("APDTasks","TaskToCustomerRel",new String[]{"TASK_ID"},new String[] {"TASK_ID"},Join.INNER_JOIN); //No I18N
            selectQuery.addJoin(Join2);
            criteria = criteria.and(new Criteria(Column.getColumn("TaskToCustomerRel","CUSTOMER_ID"),CustomerInfoUtil.getInstance().getCustomerId(), 0)); //No I18N
            Column taskColumns = Column.getColumn("APDTasks", "*");    //No I18N
            Column taskDetailsColumns = Column.getColumn("TaskDetails","*");    //No I18N
            selectQuery.addSelectColumn(taskColumns);
            selectQuery.addSelectColumn(taskDetailsColumns);
            selectQuery.setCriteria(criteria);
            DataObject dataObject = persistence.get(selectQuery);
            if(!dataObject.isEmpty()) {
                isTaskAvailable = true;
            }
        }
        catch(Exception ee) {
            ee.printStackTrace();
        }
        return isTaskAvailable;
    }
    /**
     * Returns the managed-computer resource ids in the scan collections of every history of this
     * task, limited to the caller's scope. The list may hold duplicates when a resource appears in
     * several collections. Errors yield the rows gathered so far.
     */
    public List getScanResourcesForTask(Long taskId){
        List targetResourceIds = new ArrayList();
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UpdatedTaskHistory"));
            Join Join1 = new Join("UpdatedTaskHistory","APDScanCollHistory",new String[] {"TASK_HISTORY_ID"},new String[] {"TASK_HISTORY_ID"},Join.INNER_JOIN);
            Join Join2 = new Join("APDScanCollHistory","CollnToResources",new String[] {"SCAN_COLL_ID"},new String[] {"COLLECTION_ID"},Join.INNER_JOIN);
            Join Join3 = new Join("CollnToResources","Resource",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
            Join Join4 = new Join("Resource","ManagedComputer",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN);
            selectQuery.addJoin(Join1);
            selectQuery.addJoin(Join2);
            selectQuery.addJoin(Join3);
            selectQuery.addJoin(Join4);
            Column resColumns = Column.getColumn("Resource","RESOURCE_ID");
            selectQuery.addSelectColumn(resColumns);
            Criteria crt = new Criteria(Column.getColumn("UpdatedTaskHistory", "TASK_ID"), taskId, 0);
            selectQuery.setCriteria(crt.and(SoMUtil.getInstance().getScopeCriteria()));
            DataObject compDO = SyMUtil.getPersistence().get(selectQuery);
            for (Iterator it = compDO.getRows("Resource"); it.hasNext();) {
                Row compRow = (Row) it.next();
				targetResourceIds.add(compRow.get("RESOURCE_ID"));
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
        return targetResourceIds;
    }
    
    
    /**
     * Deletes every APD task linked to the user, one at a time. A failure inside deleteAPDTask is
     * swallowed there, so the remaining tasks are still processed.
     */
    public void deleteAPDTasksForUser(Long userId){
        try{            
            ArrayList apdTasksList = getAPDTasksForUser(userId);
            if(apdTasksList.size() > 0){
                do{
                    Long taskId = (Long)apdTasksList.get(0);
                    deleteAPDTask(taskId);
                    apdTasksList.remove(0);
                }while(apdTasksList.size()>0);
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }
    private ArrayList getAPDTasksForUser(Long userId){
        ArrayList apdTasksList = new ArrayList();
        try{
            Persistence persistence = SyMUtil.getPersistence();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("APDTasks"));  //No I18N
            Join Join1 = new Join("APDTasks","TaskDetails",new String[]{"TASK_ID"},new String[] {"TASK_ID"},Join.INNER_JOIN); //No I18N
            selectQuery.addJoin(Join1);
            Join Join2 = new Join("TaskDetails","TaskToUserRel",new String[]{"TASK_ID"},new String[] {"TASK_ID"},Join.INNER_JOIN); //No I18N
            selectQuery.addJoin(Join2);
            Column taskColumns = Column.getColumn("APDTasks", "*");    //No I18N
            selectQuery.addSelectColumn(taskColumns);
            Criteria userCrit = new Criteria(Column.getColumn("TaskToUserRel","USER_ID"),userId, 0); //No I18N;
            selectQuery.setCriteria(userCrit);
            DataObject taskDO = persistence.get(selectQuery);
            if(!taskDO.isEmpty()){
                Iterator rows = taskDO.getRows("APDTasks");
                while(rows.hasNext()){
                    Row row = (Row)rows.next();
                    Long taskId = (Long)row.get("TASK_ID");
                    // The joins can return a task more than once, so ids are de-duplicated while
                    // preserving order.
                    if(!apdTasksList.contains(taskId)){
                        apdTasksList.add(taskId);
                    }
                }
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
        return apdTasksList;
    }
    
    /**
     * The order matters. Scan collections are removed first. For each deploy collection, its
     * wake-on-LAN schedule is removed before the collection itself. Then the settings tables go,
     * then the schedules. The template id is read before the task is removed, so that an unused
     * template can be cleaned up afterwards.
     */
    public void deleteAPDTask(Long taskID) {
        try{
            DataObject apdCollHistoryDO = getCollHistoryDo(taskID);
            if(!apdCollHistoryDO.isEmpty()){
                Iterator rows = apdCollHistoryDO.getRows("APDScanCollHistory");
                while(rows.hasNext()){
                    Row row = (Row)rows.next();
                    Long scanCollId = (Long)row.get("SCAN_COLL_ID");
                    if(scanCollId != null){
                        ConfigHandler.getInstance().deleteCollection(scanCollId);
                        apdlogger.log(Level.INFO, "Deleted the Scan Configuration with collection id as::"+scanCollId);
                        actionLogger.log(Level.INFO,"Deleted Scan Configuration for task id ::"+taskID+" with collection Id ::"+scanCollId);
                    }
                }
                rows = apdCollHistoryDO.getRows("APDDeployCollHistory");
                while(rows.hasNext()){
                    Row row = (Row)rows.next();
                    Long deployCollId= (Long)row.get("DEPLOY_COLL_ID");
                    Criteria crit = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"), deployCollId, 0);
                    DataObject wolDobj = SyMUtil.getPersistence().get("CollnToWOLTaskRel", crit);
                    if(!wolDobj.isEmpty()) {
                        // Only the first wake-on-LAN task mapped to a collection is unscheduled.
                        Row wolRow = wolDobj.getFirstRow("CollnToWOLTaskRel");

                        long taskId = ((Long) wolRow.get("TASK_ID")).longValue();

                        SchedulerInfo.getInstance().removeScheduleForTask(taskId);
                        logger.log(Level.WARNING, "WOL task deleted :  task id => " + taskId+", deployCollId" + "==>" + deployCollId);//No I18N
                    }
                    if(deployCollId != null){
                        ConfigHandler.getInstance().deleteCollection(deployCollId);
                        apdlogger.log(Level.INFO, "Deleted the Deploy Configuration with collection id as::"+deployCollId);
                        actionLogger.log(Level.INFO,"Deleted Deploy Configuration for task id ::"+taskID+" with collection Id ::"+deployCollId);
                    }
                }
            }
            deleteDeploySettingsTables(taskID);
            DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
            Long deployTempId = DeploymentTemplateHandler.getDeployTemplateMappedForTask(taskID);
            if(removeAutoPatchDeploytask(taskID)) {
                apdlogger.log(Level.INFO,"Deleted details regarding task ::"+taskID);
            }else {
                apdlogger.log(Level.INFO,"Failed to delete details regarding task ::"+taskID);
            }
            // -1 means no template is mapped to the task, so there is nothing to clean up.
            if(deployTempId != -1){
                tempHandler.deleteTemplateIfNotInUse(deployTempId);
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     *
     * @param taskId is a number which denotes the task ID
     */
    private boolean removeAutoPatchDeploytask(Long taskId) {
        // The child id is looked up before the parent's schedule is removed, so that it can still
        // be found. A failure anywhere returns false without rethrowing.
        try {
            Long childTaskId = getChildTaskId(taskId);
            SchedulerInfo.getInstance().removeScheduleForTask(taskId);
            apdlogger.log(Level.INFO, "removeAutoPatchDeployTask-> Removing TaskId : " + taskId);
            if (childTaskId != null) {
                SchedulerInfo.getInstance().removeScheduleForTask(childTaskId);
            }
            return true;
        } catch (Exception e) {
            apdlogger.log(Level.WARNING, "Exception occoured while removing autopatchdeploytask...", e);
            return false;
        }

    }
    
    
}
