package com.adventnet.sym.server.patch.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.AutoPatchTRAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Queries and maintenance helpers for patch collections and automatic patch deployment tasks.
 * Methods that catch exceptions here return their default value (false, an empty list or an empty
 * DataObject) instead of propagating the failure.
 */
public class PatchConfigUtil {
	private Logger logger = Logger.getLogger("PatchManagementLogger");

	public boolean isDepDownloadTabPresent(long collectionID,Integer approveStatus)
	{
		boolean isDepDownloadPresent=false;
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("CollectionToPatch"));

			query.addJoin(new Join("CollectionToPatch","Patch" ,
					new String[]{"PATCHID"} , new String[]{"PATCHID"} ,2));

			// Left join on CustomerPatchStatus, but the approval criterion below filters on its
			// STATUS_ID, so rows with no status row are dropped anyway; the join behaves as an
			// inner join for the result.
			query.addJoin(new Join("CollectionToPatch" ,
					"CustomerPatchStatus" , new String[]{"PATCHID"} ,new String[]{"PATCH_ID"} , 1));

			query.addJoin(new Join("Patch" ,
					"PatchToPackageRel" , new String[]{"PATCHID"} ,new String[]{"PATCH_ID"} ,2));

			// Left join here is likewise narrowed by the STATUS_ID criterion, so only packages
			// that have a download status row with the matching value count.
			query.addJoin(new Join("PatchToPackageRel" ,
					"PackageDownloadStatus" , new String[]{"PACKAGE_ID"} ,new String[]{"PACKAGE_ID"} , 1));

			query.addSelectColumn(Column.getColumn("CollectionToPatch", "COLLECTION_ID"));
			query.addSelectColumn(Column.getColumn("CollectionToPatch", "PATCHID"));
			query.addSelectColumn(Column.getColumn("PackageDownloadStatus", "PACKAGE_ID"));

			Criteria collCrit =	new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionID,QueryConstants.EQUAL);
			Criteria failedStatusCrit = new Criteria(Column.getColumn("PackageDownloadStatus", "STATUS_ID"), 223, QueryConstants.EQUAL);
			// A null approveStatus is passed straight into the criterion; the result then depends
			// on how the query layer treats an equality test against null.
			Criteria approvalCriteria=new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), approveStatus, QueryConstants.EQUAL);
			query.setCriteria(collCrit.and(failedStatusCrit).and(approvalCriteria));

			DataObject dobj = DataAccess.get(query);

			// Any single matching row is enough; the method only answers whether one exists, not
			// how many.
			if(!dobj.isEmpty()){
				isDepDownloadPresent=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return isDepDownloadPresent;
	}
	
	/**
	 * True when the collection has a pre-dependency or post-dependency patch whose store location
	 * has status 223. Both queries always run, even when the first already matched.
	 */
	public boolean isDepPatchTabPresent(long collectionID)
	{
		boolean isDepDownloadPresent=false;
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("CollectionToPatch"));

			query.addJoin(new Join("CollectionToPatch","PatchDeployDependency" ,
					new String[]{"PATCHID"} , new String[]{"PATCHID"} ,2));

			query.addJoin(new Join("PatchDeployDependency" ,
					"Patch" , new String[]{"DEPENDENCYPATCHID"} ,new String[]{"PATCHID"} ,2));

			query.addJoin(new Join("Patch" ,
					"PatchStoreLocation" , new String[]{"PATCHID"} ,new String[]{"PATCHID"} ,2));

			query.addSelectColumn(Column.getColumn("CollectionToPatch", "COLLECTION_ID"));
			query.addSelectColumn(Column.getColumn("CollectionToPatch", "PATCHID"));
			query.addSelectColumn(Column.getColumn("PatchStoreLocation", "PATCHID"));

			Criteria collCrit =	new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionID,QueryConstants.EQUAL);
			Criteria failedStatusCrit = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), 223, QueryConstants.EQUAL);
			query.setCriteria(collCrit.and(failedStatusCrit));

			// The post-dependency query uses the same status value as the pre-dependency query so
			// both sides are judged by one rule.
			DataObject dobj = DataAccess.get(query);
			//For Postdependency of Download Failed Patches.
			SelectQuery query1 = new SelectQueryImpl(Table.getTable("CollectionToPatch"));

			query1.addJoin(new Join("CollectionToPatch","PostDependencyPatch" ,
					new String[]{"PATCHID"} , new String[]{"PATCHID"} ,2));

			query1.addJoin(new Join("PostDependencyPatch" ,
					"Patch" , new String[]{"POSTINSTALLPATCHID"} ,new String[]{"PATCHID"} ,2));

			query1.addJoin(new Join("Patch" ,
					"PatchStoreLocation" , new String[]{"PATCHID"} ,new String[]{"PATCHID"} ,2));
			
			// This left join adds no criterion and no selected column, so it does not narrow the
			// result.
			query1.addJoin(new Join("CollectionToPatch" ,
					"CustomerPatchStatus" , new String[]{"PATCHID"} ,new String[]{"PATCH_ID"} , 1));
							    	
			query1.addSelectColumn(Column.getColumn("CollectionToPatch", "COLLECTION_ID"));
			query1.addSelectColumn(Column.getColumn("CollectionToPatch", "PATCHID"));
			query1.addSelectColumn(Column.getColumn("PatchStoreLocation", "PATCHID"));

			Criteria collCrit1 =	new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionID,QueryConstants.EQUAL);
			Criteria failedStatusCrit1 = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), 223, QueryConstants.EQUAL);
			query1.setCriteria(collCrit1.and(failedStatusCrit1));

			DataObject dobj1 = DataAccess.get(query1);
		
			if(!dobj.isEmpty() || !dobj1.isEmpty() ){
				isDepDownloadPresent=true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return isDepDownloadPresent;
	}

	/**
	 * Returns the IDs of automatic patch deployment tasks of types 10, 8, 16 and 9 that the
	 * current login may see for the current customer. Returns an empty list on any failure.
	 */
	public ArrayList getMigrateTaskDetails(){
		ArrayList<Long> migrateTasks = new ArrayList<Long>();
		try {

			Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
			boolean isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
			String userName="";
			HttpServletRequest request=null;		
			// The request is always null here; scope setup runs only from the login and user IDs.
			AutoPatchTRAction.setscopeDetails(loginID, userID, request);
			boolean isAllManagedCompUser = DCCoreUserHandler.isUserManagingAllComputers(loginID);
			ArrayList adminLoginList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
			ArrayList adminUserList = AutoPatchTRAction.getUserIDforLogin(adminLoginList);
			ArrayList adminTaskIDList = new ArrayList();
			AutoPatchTRAction.getAdminTaskID(adminTaskIDList);
			SelectQuery query = new SelectQueryImpl(Table.getTable("APDTasks"));

			Join join = new Join("APDTasks", "TaskDetails", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, 2);
			Join join1 = new Join("APDTasks", "TaskToUserRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, 2);
			Join join2 = new Join("APDTasks", "TaskToCustomerRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, 2);
			query.addJoin(join);
			query.addJoin(join1);
			query.addJoin(join2);
			query.addSelectColumn(Column.getColumn("APDTasks", "*"));

			int[] opTypeArray = {10, 8, 16, 9};
			Criteria crit = new Criteria(Column.getColumn("TaskDetails", "TYPE"), opTypeArray, QueryConstants.IN);
			Long customerId=CustomerInfoUtil.getInstance().getCustomerId();
			crit=crit.and(new Criteria(Column.getColumn("TaskToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
			// NOT_IN filters are built once but applied only inside the custom group or remote
			// office branches; a user managing all computers gets no exclusion of admin tasks.
			Criteria adminAllMCCriteria = new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"),adminUserList.toArray(),QueryConstants.NOT_IN);
			Criteria adminTaskIDCCriteria = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"),adminTaskIDList.toArray(),QueryConstants.NOT_IN);
			// When a login is mapped to both custom groups and remote offices, both blocks run and
			// their exclusions are combined with AND.
			if (isTechMapWithCG) {
				ArrayList taskIDList=AutoPatchTRAction.getExcludeTaskIDForCGScopeView(loginID);
				// This call receives taskIDList and may add deleted-user task IDs to it before it
				// becomes the out-of-scope exclusion.
				AutoPatchTRAction.getTaskIDForDeletedUser("FilterToRemoteOfficeMap", taskIDList);
				ArrayList tasklist=AutoPatchTRAction.getTaskIDsforDeletedCG(userID);
				ArrayList rotaskList=AutoPatchTRAction.getScopeMappedUserIDs("UserRemoteOfficeMapping");
				Criteria excludeRemoteOfficeCfg = new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"),rotaskList.toArray(),QueryConstants.NOT_IN);
				Criteria delCG = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"),tasklist.toArray(),QueryConstants.NOT_IN);
				Criteria excludeOutOfScopTasklist = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"),taskIDList.toArray(),QueryConstants.NOT_IN);
				crit = crit.and(adminAllMCCriteria.and(adminTaskIDCCriteria).and(excludeRemoteOfficeCfg).and(delCG).and(excludeOutOfScopTasklist));
			}
			if(isTechMapWithRO){
				ArrayList taskIDList=AutoPatchTRAction.getTaskIDForROScopeView(loginID);
				AutoPatchTRAction.getTaskIDForDeletedUser("FilterToCustomGroupMap", taskIDList);
				ArrayList rotaskList=AutoPatchTRAction.getScopeMappedUserIDs("UserCustomGroupMapping");
				ArrayList tasklist=AutoPatchTRAction.getTaskIDsforDeletedRO(userID);
				Criteria excludeRemoteOfficeCfg = new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"),rotaskList.toArray(),QueryConstants.NOT_IN);
				Criteria delCG = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"),tasklist.toArray(),QueryConstants.NOT_IN);
				Criteria excludeOutOfScopTasklist = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"),taskIDList.toArray(),QueryConstants.NOT_IN);
				crit = crit.and(adminAllMCCriteria.and(adminTaskIDCCriteria).and(excludeRemoteOfficeCfg).and(delCG).and(excludeOutOfScopTasklist));
			}
			// Matching TASK_ID against -1 makes the result empty for a user with no custom group,
			// no remote office and no all-computers scope.
			if(!isTechMapWithCG && !isTechMapWithRO && !isAllManagedCompUser){
				Criteria criteria=new Criteria(Column.getColumn("TaskDetails", "TASK_ID"),-1, QueryConstants.EQUAL);
				crit=crit.and(criteria);
			}
			boolean isStrictMode = DCCoreUserHandler.isUserInRole(loginID, "RESTRICT_USER_TASKS");
			boolean isAdmin=DCCoreUserHandler.isUserInRole(loginID, "Common_Write");
			// Restricted users see only their own tasks unless they also hold the Common_Write
			// role. The check is skipped when userID is null.
			if(isStrictMode && !isAdmin && userID != null){
				crit=crit.and(new Criteria(Column.getColumn("TaskToUserRel","USER_ID"),userID,QueryConstants.EQUAL));
			}
			query.setCriteria(crit);

			DataObject dobj = DataAccess.get(query);
			if (!dobj.isEmpty()) {
				Iterator itr = dobj.getRows("APDTasks");
				while (itr.hasNext()) {
					Row r = (Row) itr.next();
					Long taskId=(Long)r.get("TASK_ID");
					migrateTasks.add(taskId);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return migrateTasks;
	}


	/**
	 * Same task types as the migration list plus 4 and 15, limited to the current customer and
	 * with no user scoping. Returns an empty DataObject if the query fails.
	 */
	public DataObject getOldTaskDetails() throws Exception {
		DataObject dobj = DataAccess.constructDataObject();
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("APDTasks"));

			Join join = new Join("APDTasks", "TaskDetails", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, 2);
			Join join1 = new Join("APDTasks", "TaskToCustomerRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, 2);
			query.addJoin(join);
			query.addJoin(join1);
			query.addSelectColumn(Column.getColumn("APDTasks", "*"));

			int[] opTypeArray = {10, 8, 16, 4, 15, 9};
			Criteria crit = new Criteria(Column.getColumn("TaskDetails", "TYPE"), opTypeArray, QueryConstants.IN);
			Criteria crit1 = new Criteria(Column.getColumn("TaskToCustomerRel", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL);
			query.setCriteria(crit.and(crit1));

			dobj = DataAccess.get(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dobj;

	}

	/**
	 * Same types as getOldTaskDetails but across all customers, because there is no customer join.
	 */
	public DataObject getAllOldTaskDetails() throws Exception {
		DataObject dobj = DataAccess.constructDataObject();
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("APDTasks"));

			Join join = new Join("APDTasks", "TaskDetails", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, 2);
			query.addJoin(join);
			query.addSelectColumn(Column.getColumn("APDTasks", "*"));

			int[] opTypeArray = {10, 8, 16, 4, 15, 9};
			Criteria crit = new Criteria(Column.getColumn("TaskDetails", "TYPE"), opTypeArray, QueryConstants.IN);
			query.setCriteria(crit);

			dobj = DataAccess.get(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dobj;

	}
	
	/**
	 * Removes superseded patches last updated more than six months ago from every collection
	 * linked to a task, then regenerates the collection-to-patch XML.
	 */
	public void cleanupAPDPatchDetails(){	
		Long startTime = new Long(System.currentTimeMillis());
		logger.log(Level.INFO, "APDCleanupTask Task is invoked at " + startTime);
		try{
			SelectQuery sq = new SelectQueryImpl(Table.getTable("TaskToCollection"));
			sq.addJoin(new Join("TaskToCollection","Collection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},2));
			sq.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
			DataObject collDO = SyMUtil.getPersistence().get(sq);
			ArrayList collList = new ArrayList();
			Long updatedTime = null;
			Calendar now = Calendar.getInstance();
			// Calendar.add rolls the day back when needed, so for 31 August the cutoff becomes 28
			// or 29 February.
			now.add(Calendar.MONTH, -6);
			updatedTime = now.getTimeInMillis();
			if(!collDO.isEmpty()){
				Iterator rows = collDO.getRows("Collection");
				while(rows.hasNext()){
					Row r = (Row)rows.next();
					if(r != null){
						Long collID = (Long)r.get("COLLECTION_ID");
						// Each collection ID is recorded before its patches are checked, so the
						// XML is regenerated for every task collection, including those that had
						// nothing deleted.
						collList.add(collID);
						sq = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
						sq.addJoin(new Join("CollectionToPatch","Patch",new String[]{"PATCHID"},new String[]{"PATCHID"},2));
						sq.addJoin(new Join("Patch","PatchDetails",new String[]{"PATCHID"},new String[]{"PATCHID"},2));
						Criteria crit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collID, QueryConstants.EQUAL);
						Criteria supercededCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 1, QueryConstants.EQUAL);
						Criteria updatedTimeCrit = new Criteria(Column.getColumn("PatchDetails", "UPDATED"), updatedTime, QueryConstants.LESS_THAN);
						crit = crit.and(supercededCrit).and(updatedTimeCrit);
						sq.setCriteria(crit);
						sq.addSelectColumn(Column.getColumn("CollectionToPatch", "*"));
						DataObject patchDO = SyMUtil.getPersistence().get(sq);
						if(!patchDO.isEmpty()){
							Object[] patchList = EPMPatchUtil.getInstance().getColumnValues(patchDO, "CollectionToPatch", "PATCHID");
							logger.log(Level.INFO,"Patches to be removed from CollectionToPatch: " + Arrays.toString(patchList));
							// The delete is limited to the current collection so that the same
							// patch stays in other collections that still need it.
							Criteria delCrit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collID, QueryConstants.EQUAL);
							delCrit = delCrit.and(new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), patchList, QueryConstants.IN));
							SyMUtil.getPersistence().delete(delCrit);
						}
					}
				}
			}
			// Runs only when all deletes succeed; an exception skips XML regeneration and goes
			// straight to the warning log.
			PatchUtil.getInstance().generateCollToPatchXML(collList);
			logger.log(Level.INFO, "Successfully deleted 6 month older patches for APD");
		}catch(Exception ex){
			logger.log(Level.WARNING,"Error in deleting 6 month older patches", ex);
		}
		Long endTime = new Long(System.currentTimeMillis());
		logger.log(Level.INFO, "APDCleanupTask Task is completed at " + endTime);
	}


	/**
	 * Caller supplies rows from the APDTasks table. The alert settings, the alert schedule and
	 * then the task itself are removed per task. An exception stops the loop, so later tasks are
	 * left in place.
	 */
	public void deleteOldAPDTasks(DataObject dobj) {
		try {
			Iterator itr = dobj.getRows("APDTasks");
			while (itr.hasNext()) {
				Row r = (Row) itr.next();
				Long taskId = (Long) r.get("TASK_ID");
				AlertsUtil.getInstance().removeAlertSettings(taskId, "apd-task-alert");
				// The scheduler entry is located by the task ID string; tasks without one skip
				// schedule removal and are still deleted.
				Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput("TASK_ID", taskId.toString());
				if (schedulerClassID != null) {
					Long alertTaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassID);
					if (alertTaskId != null) {
						SchedulerInfo.getInstance().removeScheduleForTask(alertTaskId);
					}
				}
				deleteAPDTask(taskId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.log(Level.INFO, "Exception occurred while deleting old task");
		}
	}
}
