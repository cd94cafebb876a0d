package com.adventnet.sym.server.patch.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class PatchConfigUtil
{

		  private Logger logger = Logger.getLogger("PatchManagementLogger");
		  private Logger apdlogger = Logger.getLogger("AutomaticPatchDeploymentLogger");
		  private static final Integer DELETE_COLLECTION_LOCK = new Integer(1);
		  /**
		   * Returns 6 by default and 7 only when a patch from this collection's download history
		   * (status 221 or 222) has an install row for the resource with status 206. Any exception
		   * yields 6.
		   */
		  public int getCollectionStatus(Long collectionId, Long resourceId)
		  {
		  
		         int collnStatus=6;
		         Long[] patches=null;
		  try {	  
		        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("APDDeployCollHistory"));
		      	Join Join1 = new Join("APDDeployCollHistory", "PatchDownloadHistory", new String[]{"TASK_HISTORY_ID"}, new String[]{"TASK_HISTORY_ID"}, 2);
		        selectQuery.addJoin(Join1);
		        selectQuery.addSelectColumn(Column.getColumn("PatchDownloadHistory", "*"));
		        selectQuery.addSelectColumn(Column.getColumn("APDDeployCollHistory", "DEPLOY_COLL_ID"));
		        Criteria collCrit = new Criteria(Column.getColumn("APDDeployCollHistory", "DEPLOY_COLL_ID"), collectionId, 0);
		        
		        Criteria dloadStatusCrit = new Criteria(Column.getColumn("PatchDownloadHistory", "STATUS_ID"), new Integer[]{Integer.valueOf(221), Integer.valueOf(222)}, 8);
		      
		        selectQuery.setCriteria(collCrit.and(dloadStatusCrit));
		        DataObject patchDO = SyMUtil.getPersistence().get(selectQuery);
		        if(!patchDO.isEmpty()){
		           Object[] tempList=getColumnValues(patchDO, "PatchDownloadHistory","PATCH_ID");
		           if(tempList!=null)
		           {
		           // Assumes every PATCH_ID value is a Long. Any other type raises
		           // ArrayStoreException, which is caught and leaves the status at 6.
		           patches=(Long[])Arrays.asList(tempList).toArray(new Long[tempList.length]);
		           }
		           if(patches!=null)
		           {
		               // When the creation time is known (not -1), only install rows updated after
		               // the collection was created count. Older results from earlier deployments
		               // of the same patch are ignored.
		               long installAfterTime = getCollCreatedTime(collectionId);
		               Criteria crit = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), resourceId, 0);
		               Criteria patchcrit = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), patches, 8);
		               Criteria statusCrit = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), Integer.valueOf(206), 0);
		              	crit=crit.and(patchcrit).and(statusCrit);
		              	if(installAfterTime!=-1)
		              	{
			              	Criteria installedAfterCrit = new Criteria(Column.getColumn("InstallPatchStatus", "UPDATED_TIME"), Long.valueOf(installAfterTime), 4);
			              	crit=crit.and(installedAfterCrit);
		              	}
		              	DataObject installFailDO = SyMUtil.getPersistence().get("InstallPatchStatus", crit);
		              	if(!installFailDO.isEmpty())
		              	{collnStatus=7;}
		             }
		           }
		        }
		        
		        catch (Exception ee)
		        {
		        	ee.printStackTrace();
		        }
         return collnStatus;
		  
	  }	  
	  
	  /**
	   * Returns null rather than an empty array when the table has no rows. Callers must check for
	   * null before using the result.
	   */
	  public Object[] getColumnValues(DataObject dobj, String tableName, String columnName)throws Exception
	    {
	        Iterator itr = dobj.get(tableName, columnName);
	        int rows = dobj.size(tableName);
	        if (rows>0) 
	        {
	            Object[] values = new Object[rows];
	            // The iterator drives the loop. If it yields more values than size() reported, the
	            // array index overflows.
	            for (int i = 0; itr.hasNext(); ++i)
	            {
	                values[i] = itr.next();
	            }
	            return values;
	        }
	        return null;
	   }
	  
	  /**
	   * Maps the download status of a history to LAST_RESULT, LAST_RESULT_ID, REMARKS and
	   * optionally ERROR_CODE, and writes them into execProp in place. For a "Once" schedule,
	   * non-failure outcomes report Completed (240) instead of Scheduled (234).
	   */
	  public Properties getcurrentExecuDetails(Long historyID, int operationType,Properties execProp, Boolean afterDownloadOrDelete)
	  {
		  try
		  {
			  Integer downStatusId = getPatchStatus(historyID);
			  Long parentTaskId = getTaskIdFromHistoryID(historyID);
			  String repeatFrequency = getrepeatFreqForTaskId(parentTaskId);
			  boolean isOnceScheduler = Boolean.FALSE;
			  if(repeatFrequency != null && repeatFrequency.equals("Once")){
				  isOnceScheduler = Boolean.TRUE;
			  }
			  
			  String lastresult = null;
			  int lastresultId = 233;
			  String remarks = null;
			  Integer errorCode = null;
			  // Auto-unboxing throws NullPointerException if getPatchStatus returns null. It is
			  // caught, and execProp is then returned without the result keys.
			  if(downStatusId == 218){
				  if(operationType == 8){
					  if(!isOnceScheduler){
						 lastresult = "Scheduled";
						 lastresultId = 234;
					  }else{
						 lastresult = "Completed";
						 lastresultId = 240;
					  }
					 remarks = "dc.patch.apd.patch_download_success";
				  }else if(operationType == 9 || afterDownloadOrDelete){
					 lastresult = "Awaiting deployment";
					 lastresultId = 238;
					 remarks = "dc.patch.apd.deployment_initiate_manually";
				  }else{
					  lastresult = "Deployment Initiated";
					  lastresultId = 239;
					  // Counts patches with status 223 in this history. Any nonzero count marks
					  // the deployment as partial with error 5200.
					  int failure = getPatchCountForHistory(historyID, 223);
					  if(failure == 0){
					      remarks = "dc.patch.apd.deploy_initiated_for_all";
					  }else{
					      remarks = "dc.patch.apd.deployment_initiated_for_few";
					      errorCode = 5200;
					  }
				  }
			  }else if(downStatusId == 219){
				  if(!isOnceScheduler){
						 lastresult = "Scheduled";
						 lastresultId = 234;
					  }else{
						 lastresult = "Completed";
						 lastresultId = 240;
					  }
					  remarks = "dc.patch.util.dloadremarks";
					  errorCode = 5203;
			  }else if(downStatusId == 241){
				  if(!isOnceScheduler){
						 lastresult = "Scheduled";
						 lastresultId = 234;
					  }else{
						 lastresult = "Completed";
						 lastresultId = 240;
					  }
					  remarks = "dc.patch.util.no_resource_found";
			  }else if(downStatusId == 242){
				  if(!isOnceScheduler){
						 lastresult = "Scheduled";
						 lastresultId = 234;
					  }else{
						 lastresult = "Completed";
						 lastresultId = 240;
					  }
					  remarks = "dc.patch.util.no_missing_patches_found";
			  }else if(downStatusId == 243){
				  if(!isOnceScheduler){
						 lastresult = "Scheduled";
						 lastresultId = 234;
					  }else{
						 lastresult = "Completed";
						 lastresultId = 240;
					  }
					  remarks = "dc.patch.util.missing_patches_not_approved";
			  }else if(downStatusId == 216){
				  if(!isOnceScheduler){
						 lastresult = "Scheduled";
						 lastresultId = 234;
					  }else{
						 lastresult = "Completed";
						 lastresultId = 240;
					  }
					  remarks = "dc.patch.apd.scanning_completed";
			  }else if(downStatusId == 244){
				  if(!isOnceScheduler){
						 lastresult = "Scheduled";
						 lastresultId = 234;
					  }else{
						 lastresult = "Completed";
						 lastresultId = 240;
					  }
					  remarks = "dc.patch.util.missing_patches_not_before_time";	  
			  }else {
					  if(operationType == 8){
						  lastresult = "Download Failed";
						  lastresultId = 237;
						  remarks = "dc.patch.apd.not_all_patches_dloaded";
						  errorCode = 5201;
					  }else{
						  lastresult = "Download Failed";
						  lastresultId = 237;
						  remarks = "dc.patch.util.some_patches_dload_fail";
						  errorCode = 5202;
					  }
			  }
			  execProp.put("LAST_RESULT", lastresult);
			  execProp.put("LAST_RESULT_ID", lastresultId);
			  execProp.put("REMARKS", remarks);
			  if(errorCode != null){
				  execProp.put("ERROR_CODE", errorCode);
			  }
		  }	catch(Exception ee){
			  ee.printStackTrace();
		  }
		  return execProp;
	  }
	  
	  /**
	   * Keeps only the most recent scan/deploy history for an APD task, removing older scan
	   * collections, deploy collections and their wake-on-LAN schedules. Any failure is printed
	   * and swallowed, so partial cleanup is possible.
	   */
	  public void removeoldAPDColls(Long taskID,Long newCollnId){
		  
		  try{			  
			  ArrayList<Long> deployCollIDsToDelete = new ArrayList<Long>(); 
			  int configCount = 2;
			  boolean rotate = false;
			  Long oldcollnId = null;
			  oldcollnId = getCollectionIdFromTask(taskID);
			  apdlogger.log(Level.INFO , "Old Collection id as:: "+oldcollnId);
			  if(newCollnId != null){
			     apdlogger.log(Level.INFO , "add or update new collection id to tasktocolletion and new collection id ::"+newCollnId+" for task Id ::"+taskID);
			  // The task-to-collection mapping is updated before the loop, so later reads of the
			  // task's collection see the new id. oldcollnId was captured earlier for that reason.
			  addorUpdateOldAPDCollection(taskID, newCollnId);
			  if(oldcollnId != null){
				  apdlogger.log(Level.INFO , "updateing old collection id by new collection id in installpatchstatus and old collection Id :: "+oldcollnId+"  new collection id  "+newCollnId);
			   // Install status rows are moved onto the new collection before the old one is
			   // queued for deletion, so their history survives the delete.
			   updateInstallPatchStatusCollnIdbyNewCollnId(oldcollnId, newCollnId);
			  }
				 
			  }
				 // Loops until fewer than configCount (2) task history rows remain for the task.
				 // Each pass deletes the earliest history row, so with 4 histories the body runs
				 // three times and stops at 1, keeping only the latest.
				 do{
					 DataObject apdCollHistoryDO = getCollHistoryDo(taskID);
					 rotate = false;
					 if(!apdCollHistoryDO.isEmpty() && apdCollHistoryDO.size("TaskHistory") >= configCount){
						 rotate = true;
						 Row delRow = apdCollHistoryDO.getFirstRow("APDScanCollHistory");
					 	 Long HistId = null;
						 Long scanCollId = null;// COLLECTION_ID for TASK_ID={scantask}
					 	 if(delRow != null){
						     HistId = (Long) delRow.get("TASK_HISTORY_ID");
						     scanCollId = (Long) delRow.get("SCAN_COLL_ID");
					 	 } 
					 	 if(scanCollId!=null){
					 		 // Collection deletion is serialized on a class-wide lock, so
					 		 // concurrent rotations for different tasks do not delete collections
					 		 // at the same time.
					 		 synchronized(DELETE_COLLECTION_LOCK){
					 			 ConfigHandler.getInstance().deleteCollection(scanCollId);
					 		 }
					 		 apdlogger.log(Level.INFO , "Deleted the Scan Configuration with collection id as::"+scanCollId+" for task Id ::"+taskID);
					 	 }
					 	 if(HistId!=null){
					 		 Long deployCollId =getDeployCollIdFromHistoryId(HistId);// collection_id for TASK_ID={deploytask}
					 		 if(deployCollId != null){
					 			// With a replacement collection, deploy collections are only
					 			// queued here and deleted together after the loop. Without one,
					 			// only the current deploy collection is suspended, not deleted.
					 			if(newCollnId != null){
					 				deployCollIDsToDelete.add(deployCollId);
					 				 apdlogger.log(Level.INFO , "Deploy Collection added to delete id as::"+deployCollId+" for task Id ::"+taskID);
					 			}else if(newCollnId == null && deployCollId.longValue() == oldcollnId.longValue()){
					 				 ConfigHandler.getInstance().suspendCollection(deployCollId);
					 				 apdlogger.log(Level.INFO , "Suspending old deploy collection id ::"+deployCollId);
					 			}  		  
					 		 apdlogger.log(Level.INFO , "Deleted the Deploy Configuration with collection id as::"+deployCollId+" for task Id ::"+taskID);
					 		 Criteria crit = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"), deployCollId, 0);
					 		 DataObject wolDobj = SyMUtil.getPersistence().get("CollnToWOLTaskRel", crit);
					 		 if(!wolDobj.isEmpty()){
					 			Row wolRow = wolDobj.getFirstRow("CollnToWOLTaskRel");
					 			 // Unboxing throws if TASK_ID is null. Only the first linked
					 			 // wake-on-LAN task has its schedule removed.
					 			 long taskId = (Long) wolRow.get("TASK_ID");
					 			SchedulerInfo.getInstance().removeScheduleForTask(taskId);
					 		 }
					 	
					 	 }
					 	 }
					 	 // Deleting the history row is what shrinks the next getCollHistoryDo
					 	 // result. If HistId is null this criteria matches no specific row, the
					 	 // count never drops, and rotate stays true.
					 	 Criteria crt = new Criteria(Column.getColumn("TaskHistory", "TASK_HISTORY_ID"), HistId, 0);
					 	 DataAccess.delete(crt);
					 }
				 }while(rotate);
				 /* When a new collection replaces the old one, the old deploy collection is also
				  * queued for deletion if the rotation above did not already queue it
				  */ 
				 if(newCollnId != null && oldcollnId != null){
					 // The old collection may already have been queued by the rotation. The
					 // contains check keeps it from being passed twice to deleteAPDCollections.
					 if(!deployCollIDsToDelete.contains(oldcollnId)){
						    deployCollIDsToDelete.add(oldcollnId);
					 		apdlogger.log(Level.INFO , "Deploy Collection added to delete id as::"+oldcollnId+" for task Id ::"+taskID+" when no missing patches in last scan scan schedule");			  
					 } 
				 }
				 // Batch deletion runs under the same lock as the per-scan deletions inside the
				 // loop.
				 synchronized(DELETE_COLLECTION_LOCK){
				 if(!deployCollIDsToDelete.isEmpty() && deployCollIDsToDelete.size()!=0){
				    	apdlogger.log(Level.INFO , " calling deleteAPDCollections function");
						 ConfigHandler.getInstance().deleteAPDCollections(deployCollIDsToDelete);
				     }			 
				 }
		  }catch(Exception ee)
		  {
			  ee.printStackTrace();
		  }
	  }
	  /**
	   * Returns counts from the first summary row only. If there is none, it returns a JSON object
	   * with all count keys set to 0 and lower-cased, matching the key case expected from
	   * getAsJSON.
	   */
	  public JSONObject getScanCountJsonForTask(Long taskId) throws DataAccessException, JSONException{
		  JSONObject ob=new JSONObject();
		  try{
			  SelectQuery selquery= new SelectQueryImpl(Table.getTable("UpdatedTaskHistory"));
			  Join Join1 = new Join("UpdatedTaskHistory", "APDScanCollHistory", new String[]{"TASK_HISTORY_ID"}, new String[]{"TASK_HISTORY_ID"}, 2);
			  Join Join2 = new Join("APDScanCollHistory", "CollectionStatusSummary", new String[]{"SCAN_COLL_ID"}, new String[]{"COLLECTION_ID"}, 2);


			  selquery.addJoin(Join1);
			  selquery.addJoin(Join2);

			  Criteria crit = new Criteria(Column.getColumn("UpdatedTaskHistory", "TASK_ID"), taskId, 0);
			  selquery.setCriteria(crit);

			  selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary", "COLLECTION_ID"));
			  selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary", "TOTAL_TARGET_COUNT"));
			  selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary", "YET_TO_APPLY_COUNT"));
			  selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary", "SUCCESS_COUNT"));
			  selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary", "FAILED_COUNT"));
			  selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary", "NOT_APPLICABLE_COUNT"));

			  DataObject scando=SyMUtil.getPersistence().get(selquery);
			  if(!scando.isEmpty()){
				  Iterator itr=scando.getRows("CollectionStatusSummary");
				  if(itr.hasNext()){
					  Row count=(Row)itr.next();
					  if(count!=null)
					  ob=count.getAsJSON();
				  }
			  }
			  // A zero-length object means no summary row was found, so the defaults below fill
			  // it. A row whose JSON is empty is filled the same way.
			  if(ob.length()==0){
				  ob.put("SUCCESS_COUNT".toLowerCase(),0);
				  ob.put("FAILED_COUNT".toLowerCase(),0);
				  ob.put("INPROGRESS_COUNT".toLowerCase(),0);
				  ob.put("NOT_APPLICABLE_COUNT".toLowerCase(),0);
				  ob.put("RETRY_INPROGRESS_COUNT".toLowerCase(),0);
				  ob.put("TOTAL_TARGET_COUNT".toLowerCase(),0);
				  ob.put("YET_TO_APPLY_COUNT".toLowerCase(),0);
				  ob.put("INPROGRESS_FAILED_COUNT".toLowerCase(),0);
			  }
		  }catch(Exception ee){
			  ee.printStackTrace();
			logger.warning(ee.getMessage());
		  }
		 return ob;
	  }
	  /**
	   * Same as the scan version but joined through deploy history, and it also selects the
	   * in-progress and retry counts.
	   */
	  public JSONObject getDeployCountJsonForTask(Long taskId){
		JSONObject ob=new JSONObject();
		try{
			SelectQuery selquery= new SelectQueryImpl(Table.getTable("TaskHistory"));
			Join Join1 = new Join("TaskHistory", "APDDeployCollHistory", new String[]{"TASK_HISTORY_ID"}, new String[]{"TASK_HISTORY_ID"}, 2);
			Join Join2 = new Join("APDDeployCollHistory", "CollectionStatusSummary", new String[]{"DEPLOY_COLL_ID"}, new String[]{"COLLECTION_ID"}, 2);

			selquery.addJoin(Join1);
			selquery.addJoin(Join2);

			Criteria crit = new Criteria(Column.getColumn("TaskHistory", "TASK_ID"), taskId, 0);
			selquery.setCriteria(crit);

			selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary", "COLLECTION_ID"));
			selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary", "TOTAL_TARGET_COUNT"));
			selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary", "YET_TO_APPLY_COUNT"));
			selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary", "SUCCESS_COUNT"));
			selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary", "FAILED_COUNT"));
			selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary", "NOT_APPLICABLE_COUNT"));
			selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary", "INPROGRESS_COUNT"));
			selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary", "RETRY_INPROGRESS_COUNT"));
			selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary", "INPROGRESS_FAILED_COUNT"));
			DataObject deploydo=SyMUtil.getPersistence().get(selquery);
			if(!deploydo.isEmpty()){
				Iterator itr=deploydo.getRows("CollectionStatusSummary");
				if(itr.hasNext()){
					Row count=(Row)itr.next();
					if(count!=null)
						ob=count.getAsJSON();
				}
				  
			}
			if(ob.length()==0){
				ob.put("SUCCESS_COUNT".toLowerCase(),0);
				ob.put("FAILED_COUNT".toLowerCase(),0);
				ob.put("INPROGRESS_COUNT".toLowerCase(),0);
				ob.put("NOT_APPLICABLE_COUNT".toLowerCase(),0);
				ob.put("RETRY_INPROGRESS_COUNT".toLowerCase(),0);
				ob.put("TOTAL_TARGET_COUNT".toLowerCase(),0);
				ob.put("YET_TO_APPLY_COUNT".toLowerCase(),0);
				ob.put("INPROGRESS_FAILED_COUNT".toLowerCase(),0);
			}
		}catch(Exception e){
			e.printStackTrace();
			logger.warning(e.getMessage());
		}
		return ob;
	}  
	  
	  /**
	   * Deletes download history for a task history other than the current one. Only the row that
	   * getRow returns is handled per call, so with several older histories the rest remain.
	   */
	  public void removeOldDownloadHistory(Long taskId, Long currentHistoryId){
		  
		   try
		   {
		       SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskHistory"));
		       Criteria  crt = new Criteria(Column.getColumn("TaskHistory", "TASK_ID"), taskId, 0);
		       Criteria crt1 = new Criteria(Column.getColumn("TaskHistory", "TASK_HISTORY_ID"), currentHistoryId, 1);
		       Column taskColumns=Column.getColumn("TaskHistory", "*");
		       selectQuery.addSelectColumn(taskColumns);
		       selectQuery.setCriteria(crt.and(crt1));
		       DataObject taskHistoryDO = SyMUtil.getPersistence().get(selectQuery);
		       if(!taskHistoryDO.isEmpty()){
		       Row oldRow = taskHistoryDO.getRow("TaskHistory");
		       long oldHisId = (Long) oldRow.get("TASK_HISTORY_ID");
		      
		       Column col = new Column("PatchDownloadHistory", "TASK_HISTORY_ID");
		       Criteria criteria = new Criteria(col, Long.valueOf(oldHisId), 0);
		       DataAccess.delete(criteria);
		       }
		   }
		   catch (Exception ee)
		   {
		       ee.printStackTrace();
		   }
	    }
		  
	  /**
	   * Returns the status label for the task's last result, or null if the task has no execution
	   * details or the lookup fails.
	   */
	  public static String  getCurrentTaskStatus(Long taskId){
		  String key=null;
		  try{
			  SelectQuery selectQuery =new SelectQueryImpl(Table.getTable("TaskExecutionDetails"));
			  Join Join1 = new Join("TaskExecutionDetails", "ConfigStatusDefn", new String[]{"LAST_RESULT_ID"}, new String[]{"STATUS_ID"}, 2);
			  selectQuery.addJoin(Join1);
			  Criteria crt = new Criteria(Column.getColumn("TaskExecutionDetails", "TASK_ID"), taskId, 0);
			  selectQuery.setCriteria(crt);
			  Column taskColumns = Column.getColumn("TaskExecutionDetails", "*");
			  Column statusCols=Column.getColumn("ConfigStatusDefn", "*");
			  selectQuery.addSelectColumn(taskColumns);
			  selectQuery.addSelectColumn(statusCols);
			  DataObject dataObject=SyMUtil.getPersistence().get(selectQuery);
			  if(dataObject!=null && !dataObject.isEmpty()){
				  Row statusRow=dataObject.getFirstRow("ConfigStatusDefn");
				  key=(String)statusRow.get("LABEL");
			  }
		  }catch(Exception ee){
			  ee.printStackTrace();
		  }return key;
	  }

}
