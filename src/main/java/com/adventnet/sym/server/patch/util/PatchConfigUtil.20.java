package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.filter.PatchFilterUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class PatchConfigUtil {

	private Logger logger = Logger.getLogger("PatchManagementLogger");
	private Logger actionLogger = Logger.getLogger("PatchActionLogger");

	/**
	 * Builds a query Criteria from a filter description with the keys columnId, comparator, value
	 * and searchValue2. Two column aliases get special handling.
	 */
	public Criteria addCriteria(JSONObject criteriaDetails) {
		Criteria criteria = null;

		JSONObject columnDetails = new JSONObject();

		try {
			String columnID = criteriaDetails.getString("columnId");
			if (columnID != null && !columnID.isEmpty()) {
				columnDetails = PatchFilterUtil.getInstance().getColumnDetails(columnID);
			}
			// When columnId is empty, columnDetails stays an empty JSON object, and whether any
			// criteria gets built depends on the alias lookup for it.
			String columnAlias = PatchFilterUtil.getInstance().getColumnAliasName(columnDetails);
			if (columnAlias != null && !columnAlias.isEmpty()) {

				String dataType = columnDetails.getString("dataType");
				String tableName = columnDetails.getString("tableName");
				String columnName = columnDetails.getString("columnName");
				String comparator = criteriaDetails.getString("comparator");
				String value = criteriaDetails.getString("value");
				String searchValue2 = criteriaDetails.getString("searchValue2");

				if ("CustomGroupMemberRel.GROUP_RESOURCE_ID".equals(columnAlias)) {
					// The value is a comma-separated list of group IDs, matched with IN. The
					// pieces are not trimmed, so "1, 2" passes " 2" with its leading space.
					String[] cgarray = value.split(",");
					ArrayList cglist = new ArrayList();
					for (int i = 0; i < cgarray.length; i++) {
						cglist.add(cgarray[i]);
					}
					criteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cglist.toArray(), QueryConstants.IN);
				}
				else if ("PMResHealthStatus.HEALTH_STATUS".equals(columnAlias)) {
					criteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName, columnName,
								comparator, value, searchValue2);
					// The match is on the substring, so any value containing the character 0 adds
					// the null check, not only the exact value "0".
					if (value != null && value.contains("0")) {
						// rows without a health status are matched as well
						Criteria nullCrit = new Criteria(Column.getColumn(tableName, columnName), null, QueryConstants.EQUAL,false );
						// The null check is combined with OR, so it widens the filter's result set
						// and never narrows it.
						criteria = criteria.or(nullCrit);
					}
					
				}
				else {
					criteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria(dataType, tableName, columnName,
							comparator, value, searchValue2);
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return criteria;
	}
	
	/**
	 * Returns the collection IDs of tasks that are linked to update ID 4. On any error the list is
	 * returned as it stood when the error was raised.
	 */
	public List<Long> getAVCollectionIdList(){
		logger.log(Level.INFO,"gettings Collection Id list for AV");
		List<Long> avCollectionIdList = new ArrayList<Long>();
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskToCollection"));
			selectQuery.addJoin(new Join("TaskToCollection", "APDTaskToUpdates", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("TaskToCollection", "APDTasks", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN));
			selectQuery.setCriteria(new Criteria(Column.getColumn("APDTaskToUpdates", "UPDATE_ID"), 4, QueryConstants.EQUAL));			
			selectQuery.addSelectColumn(Column.getColumn("TaskToCollection", "*"));
			DataObject taskCollDO = SyMUtil.getPersistence().get(selectQuery);
			// Each task joins to exactly one APDTaskToUpdates row and one APDTasks row, so the
			// result has no duplicates only if those tables hold one row per task.
			if (!taskCollDO.isEmpty()) {
				Iterator collRowsIterator = taskCollDO.getRows("TaskToCollection");
				while (collRowsIterator.hasNext()) {
					Row r = (Row) collRowsIterator.next();
					avCollectionIdList.add((Long)r.get("COLLECTION_ID"));
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		logger.log(Level.INFO,"AV Collection Id List "+avCollectionIdList);
		return avCollectionIdList;
	}
	
	/**
	 * Returns null both when no mapping exists and when the query fails.
	 */
	public Long getCollectionIdFromTask(Long taskId) {
		Long collectionId = null;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskToCollection"));
			Column criteriaColumn = Column.getColumn("TaskToCollection", "TASK_ID");
			Criteria criteria = new Criteria(criteriaColumn, taskId, QueryConstants.EQUAL);
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(Column.getColumn("TaskToCollection", "*"));
			DataObject taskCollDO = SyMUtil.getPersistence().get(selectQuery);
			if (!taskCollDO.isEmpty()) {
				// If several rows match, getRow returns only one of them, so the result is an
				// arbitrary match.
				Row taskRow = taskCollDO.getRow("TaskToCollection");
				collectionId = (Long) taskRow.get("COLLECTION_ID");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return collectionId;
	}
	
	/**
	 * Returns null both when nothing matches and when an error occurs; the two cases cannot be
	 * told apart.
	 */
	public Long getTaskIdFromCollectionId(Long collectionId) {
		Long taskId = null;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskToCollection"));
			selectQuery.addSelectColumn(Column.getColumn("TaskToCollection", "*"));
			Column criteriaColumn = Column.getColumn("TaskToCollection", "COLLECTION_ID");
			Criteria criteria = new Criteria(criteriaColumn, collectionId, QueryConstants.EQUAL);
			selectQuery.setCriteria(criteria);
			DataObject taskCollDO= SyMUtil.getPersistence().get(selectQuery);
			if (!taskCollDO.isEmpty()) {
				Row taskRow = taskCollDO.getRow("TaskToCollection");
				taskId = (Long) taskRow.get("TASK_ID");
			}
			return taskId;
		} catch (Exception ee) {
			ee.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Reads ScheduletaskToCollection rather than TaskToCollection, so this returns a scheduler
	 * task ID and not an APD task ID.
	 */
	public Long getScheduleTaskIdFromCollectionId(Long collectionId) {
		Long taskId = null;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ScheduletaskToCollection"));
			selectQuery.addSelectColumn(Column.getColumn("ScheduletaskToCollection", "*"));
			Column criteriaColumn = Column.getColumn("ScheduletaskToCollection", "COLLECTION_ID");
			Criteria criteria = new Criteria(criteriaColumn, collectionId, QueryConstants.EQUAL);
			selectQuery.setCriteria(criteria);
			DataObject taskCollDO= SyMUtil.getPersistence().get(selectQuery);
			if (!taskCollDO.isEmpty()) {
				Row taskRow = taskCollDO.getRow("ScheduletaskToCollection");
				taskId = (Long) taskRow.get("SCHEDULE_TASK_ID");
			}
			return taskId;
		} catch (Exception ee) {
			ee.printStackTrace();
			return null;
		}
	}
	
	public Long getCollectionIdFromScheduleTask(Long taskId) {
		Long collectionId = null;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ScheduletaskToCollection"));
			selectQuery.addSelectColumn(Column.getColumn("ScheduletaskToCollection", "*"));
			Column criteriaColumn = Column.getColumn("ScheduletaskToCollection", "SCHEDULE_TASK_ID");
			Criteria criteria = new Criteria(criteriaColumn, taskId, QueryConstants.EQUAL);
			selectQuery.setCriteria(criteria);
			DataObject taskCollDO = SyMUtil.getPersistence().get(selectQuery);
			if (!taskCollDO.isEmpty()) {
				Row taskRow = taskCollDO.getRow("ScheduletaskToCollection");
				collectionId = (Long) taskRow.get("COLLECTION_ID");
			}
			return collectionId;
		} catch (Exception ee) {
			ee.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Disables the failure and report notification schedulers and marks those tasks SUSPENDED.
	 * Each one is skipped when its ID is null. Errors are swallowed despite the throws clause.
	 */
	public void suspendAlertForAPDTask(Long taskID) throws Exception {
		try {
			DataObject dobj = getTaskNotifyDo(taskID);
			if(!dobj.isEmpty()){
				Long failureNotifyTaskId = (Long) dobj.getRow("AlertSettingsForAPD").get("FAILURE_NOTIFY_TASK_ID");
				if(failureNotifyTaskId !=null){
					Long schedulerClassID =  ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(failureNotifyTaskId);
					// The scheduler state is changed before the task status is updated, so a
					// failure in between leaves the scheduler disabled while the status still
					// reads as before.
					ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, schedulerClassID);

					Properties taskProp = new Properties();
					taskProp.put("STATUS", "SUSPENDED");
					Long time = new Long(System.currentTimeMillis());
					taskProp.put("modifiedTime", time);
					TaskUtil.getInstance().updateTaskDetails(failureNotifyTaskId, taskProp);
				}
				Long reportNotifyTaskId = (Long) dobj.getRow("AlertSettingsForAPD").get("REPORT_NOTIFY_TASK_ID");
				if(reportNotifyTaskId !=null){
					Long schedulerClassID =  ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(reportNotifyTaskId);
					ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, schedulerClassID);
					Properties taskProp = new Properties();
					taskProp.put("STATUS", "SUSPENDED");
					Long time = new Long(System.currentTimeMillis());
					taskProp.put("modifiedTime", time);
					TaskUtil.getInstance().updateTaskDetails(reportNotifyTaskId, taskProp);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This mirrors suspendAlertForAPDTask: it enables both schedulers and sets their status to
	 * RUNNING.
	 */
	public void resumeAlertForAPDTask(Long taskID) throws Exception {
		try {
			DataObject dobj = getTaskNotifyDo(taskID);
			if(!dobj.isEmpty()){
				Long failureNotifyTaskId = (Long) dobj.getRow("AlertSettingsForAPD").get("FAILURE_NOTIFY_TASK_ID");
				if(failureNotifyTaskId !=null){
					Long schedulerClassID =  ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(failureNotifyTaskId);
					ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, schedulerClassID);

					Properties taskProp = new Properties();
					taskProp.put("STATUS", "RUNNING");
					Long time = new Long(System.currentTimeMillis());
					taskProp.put("modifiedTime", time);
					TaskUtil.getInstance().updateTaskDetails(failureNotifyTaskId, taskProp);
				}
				Long reportNotifyTaskId = (Long) dobj.getRow("AlertSettingsForAPD").get("REPORT_NOTIFY_TASK_ID");
				if(reportNotifyTaskId !=null){
					Long schedulerClassID =  ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(reportNotifyTaskId);
					ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, schedulerClassID);
					Properties taskProp = new Properties();
					taskProp.put("STATUS", "RUNNING");
					Long time = new Long(System.currentTimeMillis());
					taskProp.put("modifiedTime", time);
					TaskUtil.getInstance().updateTaskDetails(reportNotifyTaskId, taskProp);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only operation types 8 and 10 take effect. Type 8 only performs lookups and persists
	 * nothing. Type 10 stores the email address, the alert settings and a notification scheduler.
	 */
	public void populateNotificationSettingsForTask(long taskId, int operationType, String reportTime) {
		if (operationType == 8) {
			String email = AlertsUtil.getInstance().getAlertEmailAddress("apd-task-alert", taskId);
			Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
			long userID = new PatchConfigUtil().getUserIdForTask(taskId);
			String userName = new PatchConfigUtil().getUserNameForUserId(userID);
			if (userName == null) {
				userName = "DC-SYSTEM-USER";
			}
		}
		else if (operationType == 10) {
			String email = AlertsUtil.getInstance().getAlertEmailAddress("apd-task-alert", taskId);

			// add into TaskTOEmailAddresses
			TaskUtil.getInstance().addOrUpdateTaskEmailAddr(taskId, email);
			AlertsUtil.getInstance().addOrUpdateAlertSettings(taskId, "apd-alert", 2, 1, email);
			Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
			long userID = TaskUtil.getInstance().getUserIDFromTaskID(taskId);
			String userName = new PatchConfigUtil().getUserNameForUserId(userID);
			if (userName == null) {
				// When no user name is found, the fallback system name is passed so the scheduler
				// is still created.
				userName = "DC-SYSTEM-USER";
			}
			SchedulerUtil.getInstance().addNotificationScheduler("apd-alert", taskId,2, 1,email, customerID, userID, userName);
		}
	}

	/**
	 * Links the task's missing patches to the collection, downloads them along with their
	 * dependencies, and regenerates the collection XML. Every exception is caught and printed.
	 */
	public void populateCollectionToPatch(long collectionId, long taskId, long customerId, long userId) {
		try {
			List patchList = getMissingPatchesList(202, taskId, customerId);
			// A null list skips everything: no rows, no download and no XML. An empty list still
			// adds an empty data object and regenerates the XML.
			if (patchList != null) {
				DataObject newDO = SyMUtil.getPersistence().constructDataObject();
				// One timestamp is taken before the loop, so every row added in this call carries
				// the same ADDED_TIME.
				Long addedTime = System.currentTimeMillis();
				for (int i = 0; i < patchList.size(); i++) {
					Long patchID = (Long) patchList.get(i);
					Row newRow = new Row("CollectionToPatch");
					newRow.set("COLLECTION_ID", Long.valueOf(collectionId));
					newRow.set("PATCHID", patchID);
					// ADDED_TIME is stored in whole seconds, so the millisecond clock is divided
					// by 1000 and narrowed to int; for example 1700000000123 ms becomes
					// 1700000000.
					newRow.set("ADDED_TIME", (int) (addedTime / 1000));
					newDO.addRow(newRow);
				}
				SyMUtil.getPersistence().add(newDO);

				//Download patches => for download status update
				Properties prop = new Properties();
				prop.put("operationType", new Integer(3));
				prop.put("downloadAgain", "false");
				// The dependency lookups get their own copy of the missing-patch list, so the
				// dependency IDs appended to patchesArrayFinal are never fed back into those
				// lookups.
				ArrayList patchesArray = new ArrayList(patchList);
				ArrayList patchesArrayFinal = new ArrayList();
				patchesArrayFinal.addAll(patchList);
				DataObject depPatchDO = this.getDependencyPatchDO(patchesArray);
				if (!depPatchDO.isEmpty()) {
					// Patches listed as dependencies of the missing patches are appended, so the
					// download also covers them; an ID can appear twice if it is both missing and
					// a dependency.
					ArrayList dependentList = EPMPatchUtil.getInstance().getColumnValuesAsList(depPatchDO, "PatchDeployDependency", "DEPENDENCYPATCHID");
					patchesArrayFinal.addAll(dependentList);
				}
				DataObject postDepPatchDO = this.getPostDependencyPatchDO(patchesArray);
				if(!postDepPatchDO.isEmpty()) {
					ArrayList dependentList = EPMPatchUtil.getInstance().getColumnValuesAsList(postDepPatchDO, "PostDependencyPatch", "POSTINSTALLPATCHID");
					patchesArrayFinal.addAll(dependentList);
				}
				prop.put("patches", patchesArrayFinal);
				String userName = "DC-SYSTEM-USER";
				prop.put("userName", userName);
				actionLogger.log(Level.INFO, "Patch Download manually initiated for :: "+patchesArrayFinal+"  by ::"+userName);
				// The download task is started only when there is at least one patch to fetch,
				// counting dependencies.
				if(patchesArrayFinal.size() > 0) {
					DCTaskExecutor taskExec = new DCTaskExecutor();
					taskExec.executeNow(prop);
				}
										
				ArrayList collList = new ArrayList();
				collList.add(Long.valueOf(collectionId));
				// The collection's patch XML is regenerated only after the CollectionToPatch rows
				// have been added.
				PatchUtil.getInstance().generateCollToPatchXML(collList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
