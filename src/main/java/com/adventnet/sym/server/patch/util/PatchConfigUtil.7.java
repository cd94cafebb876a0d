package com.adventnet.sym.server.patch.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.patch.epm.EPMConstants;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class PatchConfigUtil {
    private Logger                  logger                  = Logger.getLogger("PatchManagementLogger");
    
    /**
     * Inserts or updates the ResourceDeploymentStatus table to store the details
     *
     * @param resourceId
	 **/
	public void addOrUpdateResDeployStatus(Long resourceId) {
		DataObject resDeployStatusDO = null;
		try {
			// DEPLOY_STATUS_ID follows the deploy status: 206 when the status is 0, 208 for every
			// other value.
			int status = this.getdeploymentStatus(resourceId);
			Long time = PatchUtil.getInstance().getLastSuccessfullyPatchedTime(resourceId);
            int depStatusId = 208;
			if (status == 0) {
                depStatusId = 206;
			}
			// The row is updated when one already exists for the resource, else a new one is
			// added; two callers running at the same time for a new resource may both take the add
			// path.
			resDeployStatusDO = getResDeployStausDO(resourceId);
			if (resDeployStatusDO.isEmpty()) {
				resDeployStatusDO = SyMUtil.getPersistence().constructDataObject();
				Row resourceDeployRow = new Row("ResourceDeploymentStatus");
				resourceDeployRow.set("RESOURCE_ID", resourceId);
				resourceDeployRow.set("DEPLOY_STATUS", status);
				resourceDeployRow.set("DEPLOY_STATUS_ID", depStatusId);
				// A last successfully patched time of -1 means none is known, so the column is
				// left unset on insert and keeps its earlier value on update.
				if(time.longValue() != -1L){
					resourceDeployRow.set("LAST_PATCHED_TIME", time);
				}
				resDeployStatusDO.addRow(resourceDeployRow);
				SyMUtil.getPersistence().add(resDeployStatusDO);
			} else {
				Row resourceDeployRow = resDeployStatusDO.getRow("ResourceDeploymentStatus");
				resourceDeployRow.set("DEPLOY_STATUS", status);
				resourceDeployRow.set("DEPLOY_STATUS_ID", depStatusId);
				if(time.longValue() != -1L){
					resourceDeployRow.set("LAST_PATCHED_TIME", time);
				}
				resDeployStatusDO.updateRow(resourceDeployRow);
				SyMUtil.getPersistence().update(resDeployStatusDO);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
    
	/**
	 * Returns the stored last patched time, falling back to the time worked out from patch history
	 * when none is stored, and -1 when neither is known or the lookup fails.
	 */
	public Long getResLastPatchedTime(Long resourceID){
		try{
			Long lastPatchedTime = -1L;
            Criteria crit = new Criteria(Column.getColumn("ResourceDeploymentStatus", "RESOURCE_ID"), resourceID, 0);
			DataObject resDO = SyMUtil.getPersistence().get("ResourceDeploymentStatus", crit);
			if(!resDO.isEmpty()){
				Row resRow = resDO.getFirstRow("ResourceDeploymentStatus");
				// LAST_PATCHED_TIME may be null because addOrUpdateResDeployStatus skips it when
				// the time was -1.
				lastPatchedTime = (Long)resRow.get("LAST_PATCHED_TIME");
			}
			// Fall back when no last patched time is stored
			if(lastPatchedTime == null || lastPatchedTime.longValue() == -1L){
				lastPatchedTime = PatchUtil.getInstance().getLastSuccessfullyPatchedTime(resourceID);
			}
			return lastPatchedTime;
		}catch (Exception e) {
			logger.log(Level.INFO,"Exception while geeting Last Patched Time: ",e);
		}
		return -1L;
	}
    
    /**
     * Returns the ResourceDeploymentStatus rows of the resource
     * @param resourceId
     * @return {@link DataObject}
     * @throws Exception
     */
	private static DataObject getResDeployStausDO(Long resourceId) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("ResourceDeploymentStatus", "RESOURCE_ID"), resourceId, 0);
		DataObject resDeplotStausDO = SyMUtil.getPersistence().get("ResourceDeploymentStatus", crit);
		return resDeplotStausDO;
	}
    
    /**
     * Used to remove the deleted resourceid from the ResourceDeploymentStatus table
     * @param resourceId
     */
	public void delFromResDeployStatus(Long resourceId) {
		Persistence persistence = SyMUtil.getPersistence();
		try {
            Criteria crit = new Criteria(Column.getColumn("ResourceDeploymentStatus", "RESOURCE_ID"), resourceId, 0);
			// The delete criteria names the table through its column, so no table argument is
			// given.
			persistence.delete(crit);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
    
    /*
     * Returns the patches listed in the download history of the task
     */
    public Long[] getMissingPatchesForTask(Long taskId,int patchType) {
        // Passing null as the patch id list applies no patch id filter.
        return getMissingPatchesForTask(taskId, patchType, null);
    }
    
    
    /*
     * Returns the patches listed in the download history of the task
     * 
     * @param patchType 0 or 1 to filter by patch type, -1 both types
     * @param patchIdList Array of patch ids for which we need to filter (for eg. failed patch id list)
     */
    public Long[] getMissingPatchesForTask(Long taskId,int patchType,Object[] patchIdList) {
    	DataObject dataObject = null;
        Long[] missingpatches = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UpdatedTaskHistory"));
            
            Join Join1 = new Join("UpdatedTaskHistory", "PatchDownloadHistory",
                                  new String[] {"TASK_HISTORY_ID"}, new String[] {"TASK_HISTORY_ID"}, 2);
            
            selectQuery.addJoin(Join1);
            
            Column historyCols= Column.getColumn("UpdatedTaskHistory", "*");
            Column statusCols= Column.getColumn("PatchDownloadHistory", "*");
            
            selectQuery.addSelectColumn(historyCols);
            selectQuery.addSelectColumn(statusCols);
            
            Column criteriaColumn = Column.getColumn("UpdatedTaskHistory", "TASK_ID");
            Criteria taskCriteria = new Criteria(criteriaColumn, taskId, 0);
            if (patchIdList != null) {
            	// With a list given, only patches whose PATCH_ID is in the list are kept.
            	Criteria patchCrit = new Criteria(Column.getColumn("PatchDownloadHistory", "PATCH_ID"),patchIdList, 8);
            	taskCriteria = taskCriteria.and(patchCrit);
            }
            
            // This inner join drops download history rows whose patch has no PMPatchType row, even
            // when patchType is -1.
            Join j = new Join("PatchDownloadHistory", "PMPatchType", new String[] { "PATCH_ID" },
							new String[] { "PATCHID" }, 2);
			selectQuery.addJoin(j);            
			if(patchType != -1){
				Criteria tempCrit = null;
				// Type 0 keeps patches whose type is not in TP_UPDATE_ARRAY and type 1 keeps those
				// that are in it; any other value than -1 acts as 1.
				if(patchType == 0){
					tempCrit = new Criteria(Column.getColumn("PMPatchType","TYPE"), EPMConstants.TP_UPDATE_ARRAY,
							9);                   
				}else{
					tempCrit = new Criteria(Column.getColumn("PMPatchType","TYPE"), EPMConstants.TP_UPDATE_ARRAY,
							8);
				}
				taskCriteria = taskCriteria.and(tempCrit);
			}
								
            selectQuery.setCriteria(taskCriteria);
            dataObject = SyMUtil.getPersistence().get(selectQuery);
            ArrayList patchIds = EPMPatchUtil.getInstance().getColumnValuesAsList(dataObject, "PatchDownloadHistory", "PATCH_ID");
            if (patchIds.size() > 0) {
                missingpatches = (Long[]) patchIds.toArray(new Long[patchIds.size()]);
            }
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return missingpatches;
    }
    
    /**
     * Returns the count of patches of the resource with the given deploy status.
     * @param resourceId
     * @param depStatus
     * @param patchType 0-security,1-non security,-1 both type
     * @return
     * 
     */
    public int getPatchCountForRes(Long resourceId,int depStatus,int patchType) {
        int count = 0;
        try {                     	
            Criteria crit1 = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), resourceId, 0);
            Criteria crit2 = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS"), depStatus, 0);
            crit1 = crit1.and(crit2);
            DataObject patchCountDO = SyMUtil.getPersistence().get("InstallPatchStatus",crit1);
        	Object[] patchArray = EPMPatchUtil.getInstance().getColumnValues(patchCountDO, "InstallPatchStatus", "PATCH_ID");
            count = EPMPatchUtil.getInstance().getPMPatchRecordCount(patchArray,patchType);                      
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
        return count;
    }
    
    /**
     * Returns the collection status of the deployment collection of the task
     * @param taskId
     * @return {@link int} collection status, 0 if none is found
     */
    public int gettaskCollectionStatus(Long taskId) {
        int status = 0;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UpdatedTaskHistory"));
            
            Join Join1 = new Join("UpdatedTaskHistory", "APDDeployCollHistory",
                                  new String[] {"TASK_HISTORY_ID"}, new String[] {"TASK_HISTORY_ID"}, 2);
            Join Join2 = new Join("APDDeployCollHistory", "CollectionStatus",
                                  new String[] {"DEPLOY_COLL_ID"}, new String[] {"COLLECTION_ID"}, 2);
            
            selectQuery.addJoin(Join1);
            selectQuery.addJoin(Join2);
            
            Column taskHistoryCols= Column.getColumn("UpdatedTaskHistory", "*");
            Column collHistoryCols= Column.getColumn("APDDeployCollHistory", "*");
            Column statusCols= Column.getColumn("CollectionStatus", "*");
            
            selectQuery.addSelectColumn(taskHistoryCols);
            selectQuery.addSelectColumn(collHistoryCols);
            selectQuery.addSelectColumn(statusCols);
            
            Criteria crit1 = new Criteria(Column.getColumn("UpdatedTaskHistory", "TASK_ID"), taskId, 0);
            selectQuery.setCriteria(crit1);
            DataObject collDO = SyMUtil.getPersistence().get(selectQuery);
            // Only the first CollectionStatus row is read; when a task has several history
            // entries, which collection's status is returned depends on row order.
            if (!collDO.isEmpty()) {
                Row collStatusRow = collDO.getRow("CollectionStatus");
                status = (Integer) collStatusRow.get("STATUS");
            }
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
        return status;
    }
    
    /**
     * Builds the message box details of the task: title, description, box type,
     * link flag and the navigation path as a list of Properties
     * @param taskId
     * @return {@link Hashtable}
     * 
     */
    public Hashtable getTaskMsgBox(Long taskId, Integer opType,Long loginID) {
        Hashtable msgBoxDetails = new Hashtable(); //Holds Box Details
        try {
            String taskDescription = "";
            String taskTitle = I18N.getMsg("dc.patch.configutil.Task_Status");
            String msgBoxType="";
            String currentStatuskey = getCurrentTaskStatus(taskId);
            Vector navigationPath=new Vector();
            String hasLink="false";
            // With no current status key the title stays the generic task status text, the
            // description and box type stay empty and no rows are added.
            if (currentStatuskey != null) {                
                taskTitle = I18N.getMsg(currentStatuskey);
                              
                // Scan Msg Box
                if (currentStatuskey.equals("dc.patch.apd.scan_initiated")) {                    
                    taskDescription=I18N.getMsg("dc.patch.configutil.Scanning_has_been_successfully_initiated");
                	// Operation types 4 and 15 keep the plain "scan initiated" text; for the
                	// others the text names the next run of the child task, and a null or -1 next
                	// execution time also leaves the plain text.
                	if((opType != 4) && (opType != 15)){  
                    String dloadTime = "";
                	Long childTask = getChildTaskId(taskId);
					Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(childTask);
					if (nextExecTime != null && nextExecTime != -1){
						dloadTime = com.me.devicemanagement.framework.server.util.Utils.getEventTime(nextExecTime);
					    taskDescription = I18N.getMsg("dc.patch.apd.scan_initaited_dload_will_start_at",dloadTime);
					 }
                	}
                    msgBoxType = "infoboard";
                   
                    JSONObject statusToResJson = getScanCountJsonForTask(taskId);
                    logger.fine("statustoresjson"+statusToResJson);
                    // The keys are looked up in lower case, so the JSON built by
                    // getScanCountJsonForTask must use lower-case keys; getInt throws when a key
                    // is missing, which drops to the catch and returns whatever fields were set
                    // before, possibly none.
                    long success = statusToResJson.getInt("SUCCESS_COUNT".toLowerCase());
                    long failed = statusToResJson.getInt("FAILED_COUNT".toLowerCase());                    
                    long not_done = statusToResJson.getInt("YET_TO_APPLY_COUNT".toLowerCase());
                    long not_app = statusToResJson.getInt("NOT_APPLICABLE_COUNT".toLowerCase());                    
                    long total = statusToResJson.getInt("TOTAL_TARGET_COUNT".toLowerCase());
                    // The rows are added only when there is at least one target, so an empty
                    // navigation path means no targets or no counts; the total row always carries
                    // a link, while the other rows get a link only when their count is above zero.
                    if(total > 0){
                    	Properties prop = new Properties();                    	
                        prop.setProperty("parameter",I18N.getMsg("dc.patch.apd.graph.TOTAL_TARGET_COMPUTERS"));
                        prop.setProperty("count",""+total);
                        prop.setProperty("link","applyScancriteria(-1)");
                        navigationPath.add(prop);
                        
                        prop = new Properties();                    	
                        prop.setProperty("parameter",I18N.getMsg("dc.common.SUCCESS"));
                        prop.setProperty("count",""+success);
                        if(success > 0)
                        	prop.setProperty("link","applyScancriteria(6)");
                        navigationPath.add(prop);
                        
                        prop = new Properties();                    	
                        prop.setProperty("parameter",I18N.getMsg("dc.db.config.status.failed"));
                        prop.setProperty("count",""+failed);
                        if(failed > 0)
                        	prop.setProperty("link","applyScancriteria(7)");
                        navigationPath.add(prop);
                        
                        prop = new Properties();                    	
                        prop.setProperty("parameter",I18N.getMsg("dc.patch.apd.graph.YET_TO_SCAN"));
                        prop.setProperty("count",""+not_done);
                        if(not_done > 0)
                        	prop.setProperty("link","applyScancriteria(12)");
                        navigationPath.add(prop);
                        
                        prop = new Properties();                    	
                        prop.setProperty("parameter",I18N.getMsg("dc.db.config.status.not_applicable"));
                        prop.setProperty("count",""+not_app);
                        if(not_app > 0)
                        	prop.setProperty("link","applyScancriteria(8)");
                        navigationPath.add(prop);
                    }            
                }
                // Download Msg Box
                else if (currentStatuskey.equals("dc.patch.apd.download_initiated")) {
                    taskDescription = I18N.getMsg("dc.patch.apd.download_initiated_remarks");
                    msgBoxType = "infoboard";
                    Long hisId = getRecentHistoryId(taskId);
                    JSONObject patchJson = getDloadPatchCountJsonForHistory(hisId);
                    // Statuses 221 and 222 are both counted as success, and the link for this row
                    // filters on 221 only; the total is the sum of the three buckets here, not a
                    // stored total, so any other status in the JSON is not shown.
                    long success = patchJson.getInt("222") + patchJson.getInt("221");
                    long failed = patchJson.getInt("223");                    
                    long not_done =  patchJson.getInt("224");
                    long total = success + failed + not_done;
                    if(total > 0){
                    	Properties prop = new Properties();                    	
                        prop.setProperty("parameter",I18N.getMsg("dc.common.TOTAL_PATCHES"));
                        prop.setProperty("count",""+total);
                        prop.setProperty("link","applyDownloadCriteria(-1)");
                        navigationPath.add(prop);
                        
                        prop = new Properties();                    	
                        prop.setProperty("parameter",I18N.getMsg("dc.common.SUCCESS"));
                        prop.setProperty("count",""+success);
                        if(success > 0)
                        	prop.setProperty("link","applyDownloadCriteria(221)");
                        navigationPath.add(prop);
                        
                        prop = new Properties();                    	
                        prop.setProperty("parameter",I18N.getMsg("dc.db.config.status.failed"));
                        prop.setProperty("count",""+failed);
                        if(failed > 0)
                        	prop.setProperty("link","applyDownloadCriteria(223)");
                        navigationPath.add(prop);
                        
                        prop = new Properties();                    	
                        prop.setProperty("parameter",I18N.getMsg("dc.patch.apd.graph.YET_TO_DOWNLOAD"));
                        prop.setProperty("count",""+not_done);
                        if(not_done > 0)
                        	prop.setProperty("link","applyDownloadCriteria(224)");
                        navigationPath.add(prop);
                    }                    
                    
                }
                // Deploy Msg Box
                else if (currentStatuskey.equals("dc.patch.apd.deployment_initiated")) {
                   
                	Long hisId = getRecentHistoryId(taskId);
                	// Status 223 counts failed downloads in the latest history; any failure
                	// changes the description to say deployment started for only some patches.
                	long dload_failed = getPatchCountForHistory(hisId,223);
                	if( dload_failed == 0){                		
                		taskDescription = I18N.getMsg("dc.patch.apd.deploy_initiated_for_all");
                	}
                	else{                		
                		taskDescription = I18N.getMsg("dc.patch.apd.deployment_initiated_for_few");
                	}
                		
                   	
                    msgBoxType = "infoboard";                    
                    
                    JSONObject statusToResJson = getDeployCountJsonForTask(taskId);
                    long success = statusToResJson.getInt("SUCCESS_COUNT".toLowerCase());
                    long failed = statusToResJson.getInt("FAILED_COUNT".toLowerCase());                    
                    long not_done = statusToResJson.getInt("YET_TO_APPLY_COUNT".toLowerCase());
                    long not_app = statusToResJson.getInt("NOT_APPLICABLE_COUNT".toLowerCase());
                    long in_progress = statusToResJson.getInt("INPROGRESS_COUNT".toLowerCase());
                    long retry_in_progress = statusToResJson.getInt("RETRY_INPROGRESS_COUNT".toLowerCase());  
                    long in_progress_with_failures = statusToResJson.getInt("INPROGRESS_FAILED_COUNT".toLowerCase());
                    long total = statusToResJson.getInt("TOTAL_TARGET_COUNT".toLowerCase());
                    if(total > 0){
                    	Properties prop = new Properties();                    	
                        prop.setProperty("parameter",I18N.getMsg("dc.patch.apd.graph.TOTAL_TARGET_COMPUTERS"));
                        prop.setProperty("count",""+total);
                        prop.setProperty("link","applyDeploycriteria(-1)");
                        navigationPath.add(prop);
                        
                        prop = new Properties();                    	
                        prop.setProperty("parameter",I18N.getMsg("dc.common.SUCCESS"));
                        prop.setProperty("count",""+success);
                        if(success > 0)
                        	prop.setProperty("link","applyDeploycriteria(6)");
                        navigationPath.add(prop);
                        
                        prop = new Properties();                    	
                        prop.setProperty("parameter",I18N.getMsg("dc.db.config.status.failed"));
                        prop.setProperty("count",""+failed);
                        if(failed > 0)
                        	prop.setProperty("link","applyDeploycriteria(7)");
                        navigationPath.add(prop);
                        
                        prop = new Properties();                    	
                        prop.setProperty("parameter",I18N.getMsg("dc.db.config.status.in_progress"));
                        prop.setProperty("count",""+in_progress);
                        if(in_progress > 0)
                            prop.setProperty("link","applyDeploycriteria(3)");
                        navigationPath.add(prop);
                        
                        prop = new Properties();                    	
                        prop.setProperty("parameter",I18N.getMsg("dc.patch.apd.viewtaskstatus.Yet_toDeploy"));
                        // The yet-to-deploy count has the in-progress count taken out, so a
                        // computer is not counted both as in progress and as yet to deploy; with
                        // 10 yet to apply and 3 in progress the row shows 7, and a zero or
                        // negative result drops the link.
                        not_done = not_done -in_progress;
                        prop.setProperty("count",""+not_done);
                        if(not_done > 0)
                        	prop.setProperty("link","applyDeploycriteria(12)");
                        navigationPath.add(prop);
                        
                        prop = new Properties();                    	
                        prop.setProperty("parameter",I18N.getMsg("dc.db.config.status.retry_in_progress"));
                        prop.setProperty("count",""+retry_in_progress);
                        if(retry_in_progress > 0)
                        	prop.setProperty("link","applyDeploycriteria(16)");
                        navigationPath.add(prop);
                        
                        prop = new Properties();                    	
                        prop.setProperty("parameter",I18N.getMsg("dc.db.config.status.inprogress_failed"));
                        prop.setProperty("count",""+in_progress_with_failures);
                        if(in_progress_with_failures > 0)
                        	prop.setProperty("link","applyDeploycriteria(10)");
                        navigationPath.add(prop);
                    }             
                    
                }
                else if (currentStatuskey.equals("dc.patch.download.Download_Failed")) {
					// For operation type 8 no description is set and handledInJsp is not set, so
					// only the title and box type are returned.
					if (opType != 8) {
                         msgBoxDetails.put("handledInJsp","true");
						taskDescription = I18N.getMsg("dc.patch.util.dloadfailedremarks");
                    }
                    msgBoxType = "msgboard";
                   
                }                
                else if (currentStatuskey.equals("dc.patch.apd.awaiting_deployment")) {
                	// Message box with a link
                	taskDescription=I18N.getMsg("dc.patch.apd_awaiting_deploy_desc");
                	msgBoxType="msgboard";
                	// Only this case marks the box as carrying a link; every other case returns
                	// "false".
                	hasLink="true";

                }
            }            
            msgBoxDetails.put("taskTitle", taskTitle);
            msgBoxDetails.put("taskDescription", taskDescription);
            msgBoxDetails.put("hasLink",hasLink);
            msgBoxDetails.put("msgBoxType",msgBoxType);
            msgBoxDetails.put("navigationPath",navigationPath);
            
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
        return msgBoxDetails;
    }
           
   
}
