package com.adventnet.sym.server.patch.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertsHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public class PatchConfigUtil {
    private Logger logger = Logger.getLogger("PatchManagementLogger");
    
    /**
     * This method is for Deployment Policy setting for APD Task
     * @param collectionId collection id of the task
     * @param request http servlet request 
     * @param customerId customer id
     * @return JSONObject of deployment policy 
     * @throws Exception
     */
    public JSONObject deploymentPolicyDetailsForAPD(long collectionId, HttpServletRequest request, Long customerId) throws Exception {
        JSONObject policyHash = new JSONObject();
        try {
        	DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
            DataObject taskToTemplateDO = DeploymentTemplateHandler.getCollectionToTemplateDO(collectionId);
            Long templateid = -1L;
            if (!taskToTemplateDO.isEmpty()) {
                Row taskToTemplateRow = taskToTemplateDO.getRow("CollnToDeployTemplate");
                templateid = (Long) taskToTemplateRow.get("TEMPLATE_ID");
                String tempName = tempHandler.getTemplateName(templateid);
                Long userId =tempHandler.getTemplateUser(templateid);
                policyHash.put("TEMPLATE_ID", templateid);
                policyHash.put("TEMPLATE_NAME", tempName);
                policyHash.put("USER_ID",userId);
                }else{
                	// If the task has no template mapping, the logged-in user's default template
                	// is used for this customer.
                	Long defaultTemplateId = DeploymentTemplateHandler.getInstance().getDefaultTemplateId(customerId, SYMClientUtil.getCurrentlyLoggedInUserID(request),request);
                	String tempName = tempHandler.getTemplateName(defaultTemplateId);
                	// A value of -1 means the user has no default, so the default of
                	// DC-SYSTEM-USER is used instead. The comparison unboxes the Long, so
                	// getDefaultTemplateId must not return null.
                	if(defaultTemplateId == -1){
                		Long systemUserId = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                		defaultTemplateId = DeploymentTemplateHandler.getInstance().getDefaultTemplateId(customerId, systemUserId,request);
                		tempName = tempHandler.getTemplateName(defaultTemplateId);
                	}
                	Long userId = DeploymentTemplateHandler.getInstance().getTemplateUser(defaultTemplateId); 
                	policyHash.put("TEMPLATE_ID", defaultTemplateId);
                	policyHash.put("TEMPLATE_NAME", tempName);
                    policyHash.put("USER_ID",userId);
                }
            // currentUserId is always the requesting user, even when TEMPLATE_ID and USER_ID
            // describe another user's template.
            Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            policyHash.put("currentUserId", userID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return policyHash;
    }
    
    public void deleteAPDTaskForCustomers(Long customerId) {
    	try{
    		logger.log(Level.INFO,"APD Task is going to delete for customer-",customerId);
    		SelectQuery query = new SelectQueryImpl(Table.getTable("APDTasks"));
    		query.addJoin(new Join("APDTasks", "TaskToCustomerRel",
    				new String[]{"TASK_ID"},
    				new String[]{"TASK_ID"},Join.LEFT_JOIN));
    		// The left join keeps tasks without a customer relation row, and the criteria then
    		// drops them, because CUSTOMER_ID must differ from null. The customerId argument is
    		// used only in the log lines.
    		query.setCriteria(new Criteria(Column.getColumn("TaskToCustomerRel", "CUSTOMER_ID"),null, QueryConstants.NOT_EQUAL));
    		query.addSelectColumn(Column.getColumn("APDTasks", "TASK_ID"));
    		DataObject dobj=SyMUtil.getPersistence().get(query);
    		ArrayList taskList = new ArrayList();
    		Long taskId = null;
    		if(!dobj.isEmpty()){
        	Iterator itr=dobj.getRows("APDTasks");
        	while(itr.hasNext()){
        		Row r=(Row)itr.next();
        		taskId = (Long)r.get("TASK_ID");
        		taskList.add(taskId);
        	}
    		}
    		logger.log(Level.INFO,"Tasks for customer is-",taskList);
    		if(taskList.size()>0){
    			for(int index=0;index<taskList.size();index++){	
    			    taskId = (Long) taskList.get(index);
    			    // Tasks that still map to a collection are removed through
    			    // deleteAutomatePatchTask. The others have their alert settings and schedule
    			    // removed here first, and the task row last.
    			    Long newAPD = getCollectionIdFromTask(taskId);
    			    if(newAPD != null){
    			         deleteAutomatePatchTask(taskId);
    			    }else{
    			    	AlertsUtil.getInstance().removeAlertSettings(taskId,"apd-task-alert");
    			    	Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput("TASK_ID", taskId.toString());
    			    	// Either lookup can return null when the task was never scheduled. In that
    			    	// case the schedule step is skipped, but the task is still deleted.
    			    	if (schedulerClassID != null) {
    			    		Long alertTaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassID);
    			    		if(alertTaskId != null){
    			    			SchedulerInfo.getInstance().removeScheduleForTask(alertTaskId);
    			    		}
    			    	}
    			        deleteAPDTask(taskId);
    			     }
    			}
    		}
    		logger.log(Level.INFO,"APD Task created by Customer is deleted successfully for customerid-",customerId);
			
		}catch(Exception e){
			e.printStackTrace();
			logger.log(Level.INFO,"Exception occurred while apd deleting task for customer");
		}
    }
    
    public void sendMailAlertForExpired(Long taskId) throws Exception{
    	try {
    	Criteria alertCriteria = new Criteria(Column.getColumn("alertSettingsForAPD", "TASK_ID"), taskId, 0);
    	DataObject alertDo = SyMUtil.getPersistence().get("alertSettingsForAPD",alertCriteria);
    	// A mail is built only if the task has alert settings, and it is sent only if an alert
    	// address is also set.
    	if(!alertDo.isEmpty()){
    	  JSONObject downloadJSON = getDloadPatchCountJsonForTaskAlert(taskId,0L,1);
          JSONObject statusToResJson = getAPDSystemCountJsonForTaskAlert(taskId,0L,1);
          // The keys "223", "221" and "224" hold the download-failed, success and yet-to-download
          // counts. dloadDone is their sum.
          int downloadFailed = downloadJSON.getInt("223");
          int downloadSuccess = downloadJSON.getInt("221");
          int yetToDownload = downloadJSON.getInt("224");
          int dloadDone = downloadFailed+downloadSuccess+yetToDownload;
          long success = statusToResJson.getInt("SUCCESS_COUNT".toLowerCase());
          // The value reported as depFailed is read from the retry_inprogress_count key.
          long failed = statusToResJson.getInt("RETRY_INPROGRESS_COUNT".toLowerCase()); 
          long in_progress= statusToResJson.getInt("INPROGRESS_COUNT".toLowerCase());
          long total = statusToResJson.getInt("TOTAL_TARGET_COUNT".toLowerCase());
          // The systems not yet applied are whatever is left of the total. For total 10, success
          // 4, failed 2 and in progress 1, the result is 3.
          long yettoapply = total-(success+failed+in_progress);
          JSONObject jsonObjMail = new JSONObject();
          jsonObjMail.put("APD_TASK_ID", taskId);
          String email=getAlertEmailAddress(taskId);
          if(email!=null && !email.isEmpty()){
        	   jsonObjMail.put("dloadDone",dloadDone);
               jsonObjMail.put("downloadSuccess",downloadSuccess);
               jsonObjMail.put("downloadFailed",downloadFailed);
               jsonObjMail.put("yetToDownload",yetToDownload);
               jsonObjMail.put("deptotal",total);
               jsonObjMail.put("depSuccess",success);
               jsonObjMail.put("depFailed",failed);
               jsonObjMail.put("depProgress",in_progress);
               jsonObjMail.put("yetToDep",yettoapply);
               jsonObjMail.put("TaskID",taskId);
               jsonObjMail.put("EXPIRED" ,"true");
               // LAST_REPORTED_TIME 0 together with EXPIRED "true" marks this as the final alert
               // for an expired task.
               jsonObjMail.put("LAST_REPORTED_TIME" ,0L);
               jsonObjMail.put("Email",email);
               jsonObjMail.put("AlertType", "APDTask");
               DCEMailAlertsHandler.getInstance().sendEMailAlerts("apd-daily-alert", "APDTask", jsonObjMail);
          }
    	}
    	}catch (Exception e) {
			e.printStackTrace();
		} 
    }
    
    
   
	public boolean isContDeploymentEnabled(Long collectionId) {
		// A null id, no matching row, or a DataAccessException all give false.
		if (collectionId == null) {
			return false;
		}
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ContDeployEnabledCollns"));
			selectQuery.addSelectColumn(Column.getColumn("ContDeployEnabledCollns","COLLECTION_ID"));
			selectQuery.setCriteria(new Criteria(Column.getColumn("ContDeployEnabledCollns", "COLLECTION_ID"),collectionId,QueryConstants.EQUAL));
			DataObject dataObj = SyMUtil.getPersistence().get(selectQuery);
			if (!dataObj.isEmpty()) {
				return true;
			}
		} catch (DataAccessException ex) {
			logger.log(Level.SEVERE,"Data Access exception while accessing the ContDeployEnabledCollns table - ",ex);
		}
		return false;
	}
	
	public ArrayList getDownloadPatchesByStatus(ArrayList patches, int statusConstant, String isBinaryUpdated) throws DataAccessException{
		
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchStoreLocation"));
		selectQuery.addSelectColumn(Column.getColumn("PatchStoreLocation", "PATCHID"));
		selectQuery.addSelectColumn(Column.getColumn("PatchStoreLocation", "LANGUAGEID"));
		Criteria selectCriteria = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"),patches.toArray(),QueryConstants.IN);
		// When isBinaryUpdated is exactly "true", the status filter is skipped and every stored
		// language of each patch is returned. A null value counts as not "true".
		if(!"true".equals(isBinaryUpdated)){
			selectCriteria = selectCriteria.and(new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"),statusConstant,QueryConstants.EQUAL));
		}
		selectQuery.setCriteria(selectCriteria);
		DataObject dataObj = SyMUtil.getPersistence().get(selectQuery);
		ArrayList patchList = new ArrayList();
		if (!dataObj.isEmpty()) {
			Iterator itr = dataObj.getRows("PatchStoreLocation");
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				// The results are maps keyed "patchId" (Long) and "languageId" (Integer).
				// getDownloadPatchByStatusAndLanguage reads this same shape.
				long patchId = (Long)row.get("PATCHID");
				int languageId = (Integer)row.get("LANGUAGEID");
				HashMap patchStore = new HashMap();
				patchStore.put("patchId",patchId);
				patchStore.put("languageId",languageId);
				patchList.add(patchStore);			
			}
		}
		return patchList;		
	}
	
	public ArrayList getDownloadPatchByStatusAndLanguage(ArrayList patches, int statusConstant) throws DataAccessException{
		
		ArrayList patchList = new ArrayList();
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchStoreLocation"));
		selectQuery.addSelectColumn(Column.getColumn("PatchStoreLocation", "PATCHID"));
		selectQuery.addSelectColumn(Column.getColumn("PatchStoreLocation", "LANGUAGEID"));
		Criteria patchCrit = null;
		for(Object patchStore : patches){
			// Every element must be a HashMap with a Long "patchId" and an Integer "languageId",
			// the shape that getDownloadPatchesByStatus returns. Any other shape throws
			// ClassCastException or NullPointerException.
			HashMap patch = (HashMap)patchStore;
			long patchId = (Long)patch.get("patchId");
			int languageId = (Integer)patch.get("languageId");
			Criteria crit = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), patchId, QueryConstants.EQUAL);
			crit = crit.and(Column.getColumn("PatchStoreLocation", "LANGUAGEID"), languageId, QueryConstants.EQUAL);
			// Each entry becomes a (PATCHID = p AND LANGUAGEID = l) term, and the terms are ORed
			// together. For entries {1,10} and {2,20} the result is (1,10) OR (2,20), and the
			// status filter is then ANDed onto the whole group.
			patchCrit = (patchCrit==null) ? crit : patchCrit.or(crit);
		}
		Criteria stausCrit = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"),statusConstant,QueryConstants.EQUAL);
		// With an empty patches list only the status filter remains, so every PatchStoreLocation
		// row in that status is returned.
		patchCrit = (patchCrit==null) ? stausCrit : patchCrit.and(stausCrit);
		selectQuery.setCriteria(patchCrit);
		DataObject dataObj = SyMUtil.getPersistence().get(selectQuery);
		if (!dataObj.isEmpty()) {
			Iterator itr = dataObj.getRows("PatchStoreLocation");
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				long patchId = (Long)row.get("PATCHID");		
				// Only patch ids are returned, without language. A patch present in several
				// languages appears once per matching row.
				patchList.add(patchId);
			}
		}		
		return patchList;
	}
	
	public HashMap<String,ArrayList<Long>> getCollectionByPacthes(ArrayList patches, Long currentCollectionId, String isBinaryUpdated) throws DataAccessException{
		HashMap<String,ArrayList<Long>> collections = new HashMap<String, ArrayList<Long>>();	
		Set<Long> collectionIds = new HashSet<Long>();
		Set<Long> suspendedCollectionIds = new HashSet<Long>();
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InstallPatchConfig"));
		selectQuery.addJoin(new Join("InstallPatchConfig", "CfgDataToCollection",
				new String[] { "CONFIG_DATA_ID" },
				new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("CfgDataToCollection", "CollectionStatus",
				new String[] { "COLLECTION_ID" },
				new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("CfgDataToCollection", "Collection",
				new String[] { "COLLECTION_ID" },
				new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("CfgDataToCollection", "ConfigData",
				new String[] { "CONFIG_DATA_ID" },
				new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
		// The inner join to ContDeployEnabledCollns limits the result to collections with
		// continuous deployment enabled. When isBinaryUpdated is "true", that limit is dropped. A
		// null or any other value keeps the join.
		if(!"true".equals(isBinaryUpdated)){
			selectQuery.addJoin(new Join("CfgDataToCollection", "ContDeployEnabledCollns",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
		}
		Criteria crit = new Criteria(Column.getColumn("InstallPatchConfig", "PATCH_ID"),patches.toArray(), QueryConstants.IN);
		// Only config rows with CONFIG_ID 151 are matched.
		crit = crit.and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), 151, QueryConstants.EQUAL));
		// exclude current collection
		if(currentCollectionId != null){
			// A null currentCollectionId means no collection is excluded.
			crit = crit.and(new Criteria(Column.getColumn("CfgDataToCollection","COLLECTION_ID"),currentCollectionId,QueryConstants.NOT_EQUAL));
		}
		// exclude collections with below status
		int[] removeStatus = new int[] {1, 4, 9, 13, 14, 15, 25};
		crit = crit.and(new Criteria(Column.getColumn("CollectionStatus", "STATUS"),removeStatus,QueryConstants.NOT_IN));
		selectQuery.setCriteria(crit);
		selectQuery.addSelectColumn(Column.getColumn("CollectionStatus", "COLLECTION_ID"));
		selectQuery.addSelectColumn(Column.getColumn("CollectionStatus","STATUS"));
		selectQuery.addSelectColumn(Column.getColumn("Collection","COLLECTION_ID"));
		selectQuery.addSelectColumn(Column.getColumn("Collection","IS_DELETED"));
		// Distinct keeps repeated join paths, such as several patches in one collection, from
		// producing duplicate rows.
		selectQuery.setDistinct(true);
		DataObject dataObj = SyMUtil.getPersistence().get(selectQuery);
		if (!dataObj.isEmpty()) {
			Iterator itr = dataObj.getRows("CollectionStatus");
			// Both iterators advance together, so the i-th CollectionStatus row and the i-th
			// Collection row are assumed to belong to the same collection. If the Collection rows
			// run out first, itr1.next() throws.
			Iterator itr1 = dataObj.getRows("Collection");
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				Row collectionRow = (Row) itr1.next();
				long collectionId = (Long)row.get("COLLECTION_ID");	
				int status = (int)row.get("STATUS");
				boolean is_delted=(boolean) collectionRow.get("IS_DELETED");
				// suspended (status 5) or deleted collections are listed separately
				if(status != 5 && !is_delted){
				collectionIds.add(collectionId);
				}else{
				   suspendedCollectionIds.add(collectionId);
				}
			}
		}
		// The HashSets remove duplicate ids across joined rows, so neither list repeats an id. The
		// order of the ids is not preserved.
		collections.put("collections", new ArrayList<Long>(collectionIds));
		collections.put("suspendedCollections", new ArrayList<Long>(suspendedCollectionIds));
		return collections;
	}


	/**
	 * The result is false only when none of the given patches has a PatchStoreLocation row with
	 * STATUS_ID 221. A single such row makes it true.
	 */
	public boolean allPatchesDownloadFailedStatus(ArrayList patches) throws DataAccessException{
		boolean isFailed = true;

		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchStoreLocation"));
		Criteria crit = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"),patches.toArray(),QueryConstants.IN);
		crit = crit.and(new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"),221,QueryConstants.EQUAL));
		selectQuery.setCriteria(crit);
		selectQuery.addSelectColumn(Column.getColumn("PatchStoreLocation","PATCHID"));
		selectQuery.addSelectColumn(Column.getColumn("PatchStoreLocation","LANGUAGEID"));
		DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
		if(dataObject.isEmpty()){
			isFailed = false;
		}
		return isFailed;
	
	}
	
	
	/**
	 * Only rows that match both the history id and one of the given patch ids are deleted.
	 */
	public void removeFromPatchDownloadHistory(Long historyID, List patchIDs) throws DataAccessException{
		Criteria patchCrit = new Criteria(Column.getColumn("PatchDownloadHistory", "PATCH_ID"), patchIDs.toArray(), 8);
		Criteria histCrit = new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"), historyID, 0);
		DataAccess.delete("PatchDownloadHistory", patchCrit.and(histCrit));
		this.logger.log(Level.INFO, "Clearing the patches from the APD view for the set criteria");
	}
	
	public ArrayList getPatchesForFilesInColln(Long collectionID, Long fileId) {
		ArrayList patchList = new ArrayList();
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
			Join cfgdatajoin = new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"},
					new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
			
			Join installpatchjoin = new Join("CfgDataToCollection", "InstallPatchConfig",
					new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"},
					Join.INNER_JOIN);
			Join patchToDepFilesJoin = new Join("InstallPatchConfig", "PatchToDepFiles",
					new String[]{"PATCH_ID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);

			selectQuery.addJoin(cfgdatajoin);
			selectQuery.addJoin(installpatchjoin);
			selectQuery.addJoin(patchToDepFilesJoin);
			Criteria collCriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"),
					(Object) collectionID, QueryConstants.EQUAL);
			Criteria fileCriteria = new Criteria(Column.getColumn("PatchToDepFiles", "FILE_ID"),
					(Object) fileId, QueryConstants.EQUAL);
			selectQuery.setCriteria(collCriteria.and(fileCriteria));
			Column patchCol = Column.getColumn("PatchToDepFiles", "*");
			selectQuery.addSelectColumn(patchCol);
		
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			// Patches can repeat across config rows in the collection, so each id is added once,
			// in first-seen order.
			if(dataObject != null && !dataObject.isEmpty()){
				Iterator rows = dataObject.getRows("PatchToDepFiles");
				while(rows.hasNext()){
					Row row = (Row) rows.next();
					Long patchId = (Long) row.get("PATCHID");
					if(!patchList.contains(patchId)){
						patchList.add(patchId);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return patchList;
	}
	
	public ArrayList getPatchesForFilesInTask(Long historyId, Long fileId) {
		// Any error is printed and yields the ids gathered so far, often an empty list.
		ArrayList patchList = new ArrayList();
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskHistory"));
			Join join = new Join("TaskHistory", "PatchDownloadHistory", new String[]{"TASK_HISTORY_ID"},
					new String[]{"TASK_HISTORY_ID"}, Join.INNER_JOIN);
			Join patchToDepFilesJoin = new Join("PatchDownloadHistory", "PatchToDepFiles",
					new String[]{"PATCH_ID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);

			selectQuery.addJoin(join);
			selectQuery.addJoin(patchToDepFilesJoin);
			Criteria collCriteria = new Criteria(Column.getColumn("TaskHistory", "TASK_HISTORY_ID"),
					(Object) historyId, QueryConstants.EQUAL);
			Criteria fileCriteria = new Criteria(Column.getColumn("PatchToDepFiles", "FILE_ID"),
					(Object) fileId, QueryConstants.EQUAL);
			selectQuery.setCriteria(collCriteria.and(fileCriteria));
			Column patchCol = Column.getColumn("PatchToDepFiles", "*");
			selectQuery.addSelectColumn(patchCol);

			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			if(dataObject != null && !dataObject.isEmpty()){
				Iterator rows = dataObject.getRows("PatchToDepFiles");
				while(rows.hasNext()){
					Row row = (Row) rows.next();
					Long patchId = (Long) row.get("PATCHID");
					// A patch can appear in several history rows, so each id is added once.
					if(!patchList.contains(patchId)){
						patchList.add(patchId);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return patchList;
	}
	
	public List getPatchesWithDownloadFailedFiles(List patchList)throws DataAccessException{
		List patchWithDepFileList = new ArrayList();
		// A null or empty list returns an empty list without querying.
		if (patchList != null && patchList.size() > 0) {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchToDepFiles"));
			Criteria depFilePatchCrit = new Criteria(Column.getColumn("PatchToDepFiles", "PATCHID"), patchList.toArray(), QueryConstants.IN);
			String tableName = "FileStoreLocation";
			// With direct download enabled, file status is read from BOFileDownloadStatus.
			// Otherwise it is read from FileStoreLocation.
			if(PatchUtil.getInstance().isDSDirectDownloadEnabled()){
				tableName = "BOFileDownloadStatus";
			}
			Join join1 = new Join("PatchToDepFiles", tableName, new String[] { "FILE_ID" },new String[] { "FILE_ID" }, Join.INNER_JOIN);
			// A patch is listed if any of its dependent files has STATUS_ID 223. It is listed
			// once, however many files match.
			Criteria statusCrit = new Criteria(Column.getColumn(tableName, "STATUS_ID"), 223, QueryConstants.EQUAL);
			Column selectCol = Column.getColumn("PatchToDepFiles", "*");
			
			selectQuery.addJoin(join1);
			selectQuery.setCriteria(depFilePatchCrit.and(statusCrit));
			selectQuery.addSelectColumn(selectCol);
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			if (!dataObject.isEmpty()) {
				Iterator rows = dataObject.getRows("PatchToDepFiles");
				while(rows.hasNext()) {
					Row row = (Row) rows.next();
					Long patchId = (Long) row.get("PATCHID");
					if (!patchWithDepFileList.contains(patchId)) {
						patchWithDepFileList.add(patchId);
					}
				}
			}

		}
		return patchWithDepFileList;
		
	}
}
