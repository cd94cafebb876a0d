package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper methods for automatic patch deployment tasks: alert settings,
 * task and collection cleanup, and patch-related queries.
 */
public class PatchConfigUtil {
	private Logger logger = Logger.getLogger("PatchManagementLogger");
	private Logger apdlogger = Logger.getLogger("AutomaticPatchDeploymentLogger");
	private Logger actionLogger = Logger.getLogger("PatchActionLogger");


  public void addorUpdateReportSettings(long taskId, boolean failedNotifyEnable, boolean reportNotifyEnable, boolean failureAttachment,boolean scanAttachment, boolean downloadAttachment, boolean deploymentAttachment, String email,int attachmentFormatForFailure, int attachmentFormatForReport,Long failureNotifyTaskId,Long reportNotifyTaskId){
        try{
            Criteria crit = new Criteria(Column.getColumn("AlertSettingsForAPD","TASK_ID"),taskId,QueryConstants.EQUAL);
            DataObject getReportDO = SyMUtil.getPersistence().get("AlertSettingsForAPD",crit);
            if (getReportDO != null && !getReportDO.isEmpty()) {
                Row reportRow = getReportDO.getRow("AlertSettingsForAPD");
                reportRow.set("TASK_ID",taskId);
                reportRow.set("FAILED_NOTIFY_ENABLE",Boolean.valueOf(failedNotifyEnable));
                reportRow.set("REPORT_NOTIFY_ENABLE",Boolean.valueOf(reportNotifyEnable));
                reportRow.set("NEED_ATTACHMENT_FOR_FAILURE",Boolean.valueOf(failureAttachment));
                reportRow.set("NEED_SCAN_ATTACHMENT",Boolean.valueOf(scanAttachment));
                reportRow.set("NEED_DOWNLOAD_ATTACHMENT",Boolean.valueOf(downloadAttachment));
                reportRow.set("NEED_DEPLOYMENT_ATTACHMENT",Boolean.valueOf(deploymentAttachment));
                reportRow.set("ATTACHMENT_FORMAT",Integer.valueOf(attachmentFormatForFailure));
                reportRow.set("DEPLOY_STATUS_ATTACHMENT_FORMAT",Integer.valueOf(attachmentFormatForReport));
                reportRow.set("EMAIL_ADDR",email);
                reportRow.set("FAILURE_NOTIFY_TASK_ID",failureNotifyTaskId);
                reportRow.set("REPORT_NOTIFY_TASK_ID",reportNotifyTaskId);
                getReportDO.updateRow(reportRow);
                SyMUtil.getPersistence().update(getReportDO);
            }
            else {
                getReportDO = SyMUtil.getPersistence().constructDataObject();
                Row reportRow = new Row("AlertSettingsForAPD");
                reportRow.set("TASK_ID",taskId);
                reportRow.set("FAILED_NOTIFY_ENABLE",Boolean.valueOf(failedNotifyEnable));
                reportRow.set("REPORT_NOTIFY_ENABLE",Boolean.valueOf(reportNotifyEnable));
                reportRow.set("NEED_ATTACHMENT_FOR_FAILURE",Boolean.valueOf(failureAttachment));
                reportRow.set("NEED_SCAN_ATTACHMENT",Boolean.valueOf(scanAttachment));
                reportRow.set("NEED_DOWNLOAD_ATTACHMENT",Boolean.valueOf(downloadAttachment));
                reportRow.set("NEED_DEPLOYMENT_ATTACHMENT",Boolean.valueOf(deploymentAttachment));
                reportRow.set("ATTACHMENT_FORMAT",Integer.valueOf(attachmentFormatForFailure));
                reportRow.set("DEPLOY_STATUS_ATTACHMENT_FORMAT",Integer.valueOf(attachmentFormatForReport));
                reportRow.set("EMAIL_ADDR",email);
                reportRow.set("FAILURE_NOTIFY_TASK_ID",failureNotifyTaskId);
                reportRow.set("REPORT_NOTIFY_TASK_ID",reportNotifyTaskId);
                getReportDO.addRow(reportRow);
                SyMUtil.getPersistence().add(getReportDO);
            }
        }
        catch(Exception ee) {
           ee.printStackTrace();
        }
    }

    public String getAlertEmailAddress(Long taskId){
        String email = "";
        try{
            DataObject alertDo;
            Criteria criteria = new Criteria(Column.getColumn("AlertSettingsForAPD", "TASK_ID"), taskId, QueryConstants.EQUAL);
            alertDo = SyMUtil.getPersistence().get("AlertSettingsForAPD", criteria);
            if(!alertDo.isEmpty()){
                Row r = alertDo.getRow("AlertSettingsForAPD");
                email = (String)r.get("EMAIL_ADDR");
            }
        }
        catch(Exception ee){
            ee.printStackTrace();
        }
        return email;
    }

    public List getPatchTypeListForTask(long taskId) {
        List patchTypeList=new ArrayList();
        try{

            SelectQuery query =new SelectQueryImpl(Table.getTable("UpdateDefinition"));
            query.addJoin(new Join("UpdateDefinition","APDTaskToUpdates", new String[]{"UPDATEID"},new String[]{"UPDATE_ID"},Join.INNER_JOIN));
            query.setCriteria(new Criteria(Column.getColumn("APDTaskToUpdates", "TASK_ID"), taskId, QueryConstants.EQUAL));
            query.addSelectColumn(Column.getColumn("UpdateDefinition", "UPDATEID"));
            query.addSelectColumn(Column.getColumn("UpdateDefinition", "UPDATENAME"));

            DataObject dobj = DataAccess.get(query);

            if(!dobj.isEmpty()){
                Iterator itr = dobj.getRows("UpdateDefinition");
                while(itr.hasNext()){
                    Row r = (Row)itr.next();
                    Hashtable h = new Hashtable();
                    h.put("updateID",(Integer)r.get("UPDATEID"));
                    h.put("updateName",(String)r.get("UPDATENAME"));
                    patchTypeList.add(h);
                }
            }
        }
        catch(Exception e){
           e.printStackTrace();
           logger.log(Level.INFO, "Exception occurred while getting patch type list for filter option");
        }
        return patchTypeList;
    }

    public void  deleteAutomatePatchTask(Long taskID){
        try{
            Long collectionId = getCollectionIdFromTask(taskID);
            Properties props = new Properties();
            props.put("collectionId", collectionId);
            long userId = 0;
            if(null != ApiFactoryProvider.getAuthUtilAccessAPI().getUserID()){
            	userId=ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            }
            props.put("userID", userId);
            ConfigRequestHandler crh = new ConfigRequestHandler();
            // The wake-on-LAN schedule is looked up from the collection before the delete request
            // runs, so its id can still be found.
            Long scheduleWOLTaskId  = new PatchConfigUtil().getScheduleTaskIdFromCollectionId(collectionId);
            if (scheduleWOLTaskId != null) {
                SchedulerInfo.getInstance().removeScheduleForTask(scheduleWOLTaskId);
            }
            props.put("userID", userId);
            // Request code 6 is passed to ConfigRequestHandler with the collection id and the
            // current user; the user id falls back to 0 when none is available.
            props = crh.handleRequest(6, props);

            Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
            String collnDataDirStr = DCMetaDataUtil.getInstance().getCollnDirFullPath(customerId, collectionId);
            File collDataDir = new File(collnDataDirStr);
            // File.delete removes only an empty directory or a file; its result is not checked.
            if (collDataDir.exists()) {
                collDataDir.delete();
            }
            Criteria collPatchVersionCrit = new Criteria(Column.getColumn("CollnPatchVersion", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
            SyMUtil.getPersistence().delete(collPatchVersionCrit);
            // The version XML is rebuilt for the customer after this collection's
            // CollnPatchVersion rows are gone, so it no longer lists the deleted collection.
            PatchUtil.getInstance().generateCollnPatchVersionXML(customerId);
            //delete alert notify task
            DataObject dobj = getTaskNotifyDo(taskID);
            if (!dobj.isEmpty()) {
                 Long failureNotifyTaskId =(Long) dobj.getRow("AlertSettingsForAPD").get("FAILURE_NOTIFY_TASK_ID");
                 if(failureNotifyTaskId !=null){
                     SchedulerInfo.getInstance().removeScheduleForTask(failureNotifyTaskId);
                     logger.log(Level.INFO, "[Notification]deleteTask : alert Failure task "+failureNotifyTaskId+" has been delete for parent taskID :"+taskID);
             	    actionLogger.log(Level.INFO, "[Notification]deleteTask : alert Failure task "+failureNotifyTaskId+" has been delete for parent taskID :"+taskID);

                 }
                 Long reportNotifyTaskId =(Long) dobj.getRow("AlertSettingsForAPD").get("REPORT_NOTIFY_TASK_ID");
                if(reportNotifyTaskId !=null){
                    SchedulerInfo.getInstance().removeScheduleForTask(reportNotifyTaskId);
                    logger.log(Level.INFO, "[Notification]deleteTask : alert daily task "+reportNotifyTaskId+" has been delete for parent taskID :"+taskID);
                    actionLogger.log(Level.INFO, "[Notification]deleteTask : alert daily task "+reportNotifyTaskId+" has been delete for parent taskID :"+taskID);
                }
            }
            Criteria crit = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskID, QueryConstants.EQUAL);
            // Deleting TaskDetails is the last step, so the customer id and alert settings above
            // are read while the task still exists.
            DataAccess.delete(crit); // deleting  task details
        }
        catch(Exception e){
            e.printStackTrace();
            logger.log(Level.INFO, "Exception occurred while deleting task for apd with taskId="+taskID);
        }
    }

    public void addorUpdateScheduleTaskToCollection(Long taskId,long collectionId){
        try{
            Criteria taskCriteria = new Criteria(Column.getColumn("ScheduletaskToCollection", "SCHEDULE_TASK_ID"), taskId, QueryConstants.EQUAL);
            DataObject dobj = DataAccess.get("ScheduletaskToCollection",taskCriteria);
            if(!dobj.isEmpty()){
                Row r = dobj.getRow("ScheduletaskToCollection");
                r.set("SCHEDULE_TASK_ID", taskId);
                r.set("COLLECTION_ID", Long.valueOf(collectionId));
                dobj.updateRow(r);
                DataAccess.update(dobj);
            }
            else{
                dobj = SyMUtil.getPersistence().constructDataObject();
                Row r = new Row("ScheduletaskToCollection");
                r.set("SCHEDULE_TASK_ID", taskId);
                r.set("COLLECTION_ID", Long.valueOf(collectionId));
                dobj.addRow(r);
                DataAccess.add(dobj);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public int getCollnStatusForResource(long resourceId,long collectionId){
             int status = -1;
            try {
                SelectQuery query = new SelectQueryImpl(Table.getTable("CollnToResources"));
                query.addSelectColumn(Column.getColumn("CollnToResources", "COLLECTION_ID"));
                query.addSelectColumn(Column.getColumn("CollnToResources", "RESOURCE_ID"));
                query.addSelectColumn(Column.getColumn("CollnToResources", "STATUS"));

                Criteria collCrit = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), Long.valueOf(collectionId), QueryConstants.EQUAL);
                Criteria resCrit = new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), Long.valueOf(resourceId), QueryConstants.EQUAL);

                query.setCriteria(collCrit.and(resCrit));

                DataObject dobj = DataAccess.get(query);
                if (!dobj.isEmpty()) {
                    status = ((Integer) dobj.getRow("CollnToResources").get("STATUS")).intValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
                apdlogger.log(Level.INFO, "Exception occurred while getting collection status for resource,collection Id:"+collectionId+"\t and resourceId:"+resourceId);
            }
            return status;
        }

    public boolean isUnappPatchTask(long collectionId, List resourceList) {
        // Starts true and is only ever set to true again, so every path, including an empty
        // resource list or a caught exception, returns true.
        boolean isUnappPatch = true;
        try {

            DataObject dobj = CollectionUtil.getCollection(Long.valueOf(collectionId));
            Integer collnVersion = (Integer) dobj.getRow("CollectionVersion").get("VERSION");
            Long collnModifiedTime = ((Long) dobj.getRow("Collection").get("MODIFIED_TIME")).longValue()/1000;

            for (int index = 0; index < resourceList.size(); index++) {
                Long resourceId = (Long) resourceList.get(index);
                Long lastScanTime = PatchUtil.getInstance().getLastScanTime(resourceId).longValue()/1000;
                // The null check runs after longValue() has already been called on the result, so
                // a null scan time raises an exception before this point; the catch below then
                // ends the loop and the method still returns true.
                if (lastScanTime != null) {
                    // The version is compared against seconds: both the last scan time and the
                    // collection modified time are divided by 1000 first, so a millisecond value
                    // of 1700000000000 becomes 1700000000 here.
                    if (collnVersion.intValue() > lastScanTime.longValue() && collnVersion.intValue() > collnModifiedTime.longValue()) {
                        isUnappPatch = true;
                        int status = getCollnStatusForResource(resourceId, collectionId);
                        // move a resource in status 6 back to status 2
                        if (status == 6) {
                            UpdateQuery updateQuery = new UpdateQueryImpl("CollnToResources");
                            updateQuery.setUpdateColumn("STATUS", Integer.valueOf(2));
                            Criteria collCrit = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), Long.valueOf(collectionId), QueryConstants.EQUAL);
                            Criteria resCrit = new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
                            updateQuery.setCriteria(collCrit.and(resCrit));
                            DataAccess.update(updateQuery);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUnappPatch;
    }

    public void removePatchesForAPDTask(int updateType, int platform, Object[] critValue){
        try{
            SelectQuery sq = new SelectQueryImpl(Table.getTable("TaskToCollection"));
            Join collToPatchJoin = new Join("TaskToCollection", "CollectionToPatch", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            sq.addJoin(collToPatchJoin);
            Join updateTypeJoin = new Join("CollectionToPatch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
            sq.addJoin(updateTypeJoin);

            // Type 1 keeps the patches whose TYPE is in critValue; any other updateType selects
            // the complement with NOT_IN, still limited to the given platform.
            int queryConstant = QueryConstants.NOT_IN;
            if(updateType ==1){
                queryConstant = QueryConstants.IN;
            }
            Criteria patchTypeCrit = new Criteria(Column.getColumn("PMPatchType", "TYPE"),critValue, queryConstant);
            Criteria pfPatchCrit = new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"),Integer.valueOf(platform),QueryConstants.EQUAL);
            sq.setCriteria(patchTypeCrit.and(pfPatchCrit));
            sq.addSelectColumn(Column.getColumn("CollectionToPatch","*"));
            DataObject collDO = SyMUtil.getPersistence().get(sq);

            if(!collDO.isEmpty()){
                // One collection id can appear once per matching patch row, so the same id may be
                // listed and reprocessed several times below.
                ArrayList collList = EPMPatchUtil.getInstance().getColumnValuesAsList(collDO, "CollectionToPatch", "COLLECTION_ID");
                for(int i=0; i<collList.size();i++){
                    Long collId = (Long) collList.get(i);
                    Criteria crit = new Criteria(Column.getColumn("CollectionToPatch","COLLECTION_ID"),collId,QueryConstants.EQUAL);
                    // The rows are deleted from the fetched object and written back in one update,
                    // so only CollectionToPatch rows that matched the type and platform filter are
                    // removed.
                    collDO.deleteRows("CollectionToPatch",crit);
                }
                SyMUtil.getPersistence().update(collDO);

                PatchUtil patchUtil = PatchUtil.getInstance();
                logger.log(Level.INFO, "Modifying APD collection version after DB settings change for collections: " + collList);
                // Patch XML and then the collection versions are regenerated only after the
                // database update, so agents see the reduced patch list.
                patchUtil.generateCollToPatchXML(collList);
                for(int i=0; i<collList.size();i++){
                    Long collId = (Long) collList.get(i);
                	ConfigHandler.getInstance().updateVersionsAndGenerateXml(collId);
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
            logger.log(Level.INFO,"Unable to remove patches for apd collection");
        }
    }

    public ArrayList getApprovedPatchListOnlyPatches(Long customerId, Long[] patchList){

        ArrayList approvedPatches = new ArrayList();
        try{
            Criteria crt = new Criteria(Column.getColumn("CustomerPatchStatus","CUSTOMER_ID"),customerId,QueryConstants.EQUAL);
            Criteria crt1 = new Criteria(Column.getColumn("CustomerPatchStatus","STATUS_ID"),Integer.valueOf(211), QueryConstants.EQUAL);
            Criteria crt2 = new Criteria(Column.getColumn("CustomerPatchStatus","PATCH_ID"),patchList, QueryConstants.IN);
            DataObject dataObject = SyMUtil.getPersistence().get("CustomerPatchStatus",crt.and(crt1).and(crt2));


            if (!dataObject.isEmpty()) {
                Iterator it = dataObject.getRows("CustomerPatchStatus");
                while(it.hasNext())
                {
                    Row decPatchListRow = (Row) it.next();
                    Long patchId = (Long) decPatchListRow.get("PATCH_ID");
                    approvedPatches.add(patchId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return approvedPatches;
    }

    public DataObject getAPDCollectionDO(long custId) throws Exception{
        DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("TaskToCollection"));
            Join j=new Join("TaskToCollection","Collection",new String[] {"COLLECTION_ID"},new String[] {"COLLECTION_ID"},Join.INNER_JOIN);
            sq.addJoin(j);
            j=new Join("Collection","CollnToCustomerRel",new String[] {"COLLECTION_ID"},new String[] {"COLLECTION_ID"},Join.INNER_JOIN);
            sq.addJoin(j);
            j=new Join("Collection","CollectionStatus",new String[] {"COLLECTION_ID"},new String[] {"COLLECTION_ID"},Join.INNER_JOIN);
            sq.addJoin(j);
            sq.addSelectColumn(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"));
            sq.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));
            sq.addSelectColumn(Column.getColumn("TaskToCollection", "TASK_ID"));
            sq.addSelectColumn(Column.getColumn("TaskToCollection", "COLLECTION_ID"));
            Criteria crit=new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"),Long.valueOf(custId),QueryConstants.EQUAL);
            ArrayList collStatus=new ArrayList();
            collStatus.add(75);
            collStatus.add(5);
            Criteria crit1=new Criteria(Column.getColumn("CollectionStatus", "STATUS"),collStatus.toArray(),QueryConstants.NOT_IN);
            sq.setCriteria(crit.and(crit1));
            dataObject = SyMUtil.getPersistence().get(sq);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataObject;
    }

    public void changeAPDCollnVersionByResources(Properties prop,long custId) {
        try {
            // GroupMemberList must hold an Object[] of Long resource ids; a missing key gives a
            // NullPointerException that the catch below only logs.
            Object[] resourceListObj = (Object[]) (Object[]) prop.get("GroupMemberList");
            ArrayList resourceList = new ArrayList(Arrays.asList(resourceListObj));
            DataObject dataObject = getAPDCollectionDO(custId);
            if (!dataObject.isEmpty()) {
                Iterator i = dataObject.getRows("TaskToCollection");
                while (i.hasNext()) {
                    Row collRow = (Row) i.next();
                    Long collID = (Long) collRow.get("COLLECTION_ID");
                    Long taskID=(Long)collRow.get("TASK_ID");
                    boolean applicable=false;
                    List taskResources=getResourcesForTask(taskID);
                    for (int ind = 0; ind < resourceList.size(); ind++) {
                        Long resId=(Long)resourceList.get(ind);
                        if(taskResources.contains(resId))
                        {
                            applicable=true;
                            break;
                        }
                    }
                    if(applicable){
                        ConfigHandler.getInstance().updateVersionsAndGenerateXml(collID);
                        logger.log(Level.INFO, "collection version changed for task while deleting cg"+collID);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            apdlogger.log(Level.INFO,"Exception occured while changing collection version for apd by resource list"+prop);
        }
    }

    public boolean isDownloadTabPresent (long collectionId){
        boolean downFailed = false;
            try{
                SelectQuery query =new SelectQueryImpl(Table.getTable("CollectionToPatch"));
                query.addJoin(new Join("CollectionToPatch","CustomerPatchStatus", new String[]{"PATCHID"},new String[]{"PATCH_ID"},Join.LEFT_JOIN));
                query.addJoin(new Join("CollectionToPatch","PatchStoreLocation", new String[]{"PATCHID"},new String[]{"PATCHID"},Join.LEFT_JOIN));

                query.addSelectColumn(Column.getColumn("CollectionToPatch", "COLLECTION_ID"));
                query.addSelectColumn(Column.getColumn("CollectionToPatch", "PATCHID"));
                query.addSelectColumn(Column.getColumn("PatchStoreLocation", "PATCHID"));

                Criteria collCrit = new Criteria(Column.getColumn("CollectionToPatch","COLLECTION_ID"),Long.valueOf(collectionId),QueryConstants.EQUAL);
                Criteria failedStatusCrit = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"),Integer.valueOf(223),QueryConstants.EQUAL);
                // Comparing to null with EQUAL is relied on here to match patches that have no
                // store status at all.
                Criteria yetToDownloadStatusCrit = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"),null,QueryConstants.EQUAL);
                Criteria approvalCriteria = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"),Integer.valueOf(211),QueryConstants.EQUAL);
              query.setCriteria(collCrit.and(failedStatusCrit.or(yetToDownloadStatusCrit)).and(approvalCriteria));

               DataObject dobj = DataAccess.get(query);
                if(!dobj.isEmpty()){
                    downFailed = true;
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }

        return downFailed;
    }

}
