package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Queries behind patch-task scoping, admin-task lookup, batched install-status checks and cleanup
 * of APD tasks. Each method catches its own exceptions, so callers get a partial or empty result
 * rather than an error.
 */
public class PatchConfigUtil {
	private Logger logger = Logger.getLogger("PatchManagementLogger");
	private Logger actionLogger = Logger.getLogger("PatchActionLogger");

	/**
	 * Returns IDs of tasks whose filters are mapped to custom groups outside the given login's
	 * scope. The login's groups come from a derived table that is joined to
	 * FilterToCustomGroupMap. Only rows with no match in that derived table are kept, through the
	 * null check on its GROUP_RESOURCE_ID column.
	 */
	public ArrayList getExcludeTaskIDForCGScopeView(Long loginId) {
		ArrayList arrList = new ArrayList();
		try {

			SelectQuery subSQ = new SelectQueryImpl(Table.getTable("UserCustomGroupMapping"));
			subSQ.addSelectColumn(Column.getColumn("UserCustomGroupMapping", "GROUP_RESOURCE_ID"));
			Criteria userCrit = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), loginId, 0);
			subSQ.setCriteria(userCrit);
			// The alias must stay "UserCustomGroupMapping" because the null criterion below refers
			// to the derived table by that name.
			DerivedTable dtab = new DerivedTable("UserCustomGroupMapping", subSQ);

			SelectQuery query = new SelectQueryImpl(new Table("FilterToCustomGroupMap"));
			query.addJoin(new Join(Table.getTable("FilterToCustomGroupMap"), dtab, new String[] { "GROUP_RESOURCE_ID" }, new String[] { "GROUP_RESOURCE_ID" }, 1));
			query.addJoin(new Join("FilterToCustomGroupMap", "FilterToTask", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, 2));
			query.addJoin(new Join("FilterToTask", "APDTasks", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, 2));
			query.addSelectColumn(Column.getColumn("APDTasks", "TASK_ID", "TASK_ID"));
			Criteria criteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "GROUP_RESOURCE_ID", "GROUP_RESOURCE_ID"), null, 0);
			query.setCriteria(criteria);
			DataObject dobj = SyMUtil.getPersistence().get(query);
			if (!dobj.isEmpty()) {
				Iterator iter = dobj.getRows("APDTasks");
				while (iter.hasNext()) {
					Row row = (Row) iter.next();
					Long taskId = (Long) row.get("TASK_ID");
					arrList.add(taskId);
				}
			}

		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured while getting collectionId for scope view ...  ", e);
		}
		return arrList;
	}

	/**
	 * Collects the user's tasks whose filters have no custom-group mapping. It then appends every
	 * task that getAdminTaskID finds. Duplicates are not removed, so an ID can appear twice. On
	 * failure the list holds whatever was gathered before the exception.
	 */
	public ArrayList gettaskIDsforDeletedCG(Long userID) {
		ArrayList alist = new ArrayList();
		try {

			SelectQuery query = new SelectQueryImpl(new Table("TaskToUserRel"));
			query.addJoin(new Join("TaskToUserRel", "FilterToTask", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, 1));
			query.addJoin(new Join("FilterToTask", "FilterToCustomGroupMap", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, 1));
			Column selCol = new Column("TaskToUserRel", "TASK_ID");
			Column selCol1 = new Column("TaskToUserRel", "USER_ID");
			query.addSelectColumn(selCol);
			query.addSelectColumn(selCol1);
			Criteria criteria = new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"), userID, 0);
			// Paired with the joins above, this null check on FILTER_ID keeps only tasks whose
			// filter lacks a custom-group row.
			Criteria filterCrit = new Criteria(Column.getColumn("FilterToCustomGroupMap", "FILTER_ID"), null, 0);
			criteria = criteria.and(filterCrit);
			query.setCriteria(criteria);
			DataObject dobj = SyMUtil.getPersistence().get(query);
			if (!dobj.isEmpty()) {
				Iterator iter = dobj.getRows("TaskToUserRel");
				while (iter.hasNext()) {
					Row row = (Row) iter.next();
					Long taskId = (Long) row.get("TASK_ID");
					alist.add(taskId);
				}
			}
			getAdminTaskID(alist);

		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured while getting taskId for deleted CG...  ", e);
		}
		return alist;
	}

	/**
	 * Same as gettaskIDsforDeletedCG, but for remote-office mappings. The admin task IDs are again
	 * appended to the same list.
	 */
	public ArrayList getTaskIDsforDeletedRO(Long userID) {
		ArrayList alist = new ArrayList();
		try {

			SelectQuery query = new SelectQueryImpl(new Table("TaskToUserRel"));
			query.addJoin(new Join("TaskToUserRel", "FilterToTask", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, 1));
			query.addJoin(new Join("FilterToTask", "FilterToRemoteOfficeMap", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, 1));
			Column selCol = new Column("TaskToUserRel", "TASK_ID");
			query.addSelectColumn(selCol);
			Criteria criteria = new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"), userID, 0);
			Criteria filterCrit = new Criteria(Column.getColumn("FilterToRemoteOfficeMap", "FILTER_ID"), null, 0);
			criteria = criteria.and(filterCrit);
			query.setCriteria(criteria);
			DataObject dobj = SyMUtil.getPersistence().get(query);
			if (!dobj.isEmpty()) {
				Iterator iter = dobj.getRows("TaskToUserRel");
				while (iter.hasNext()) {
					Row row = (Row) iter.next();
					Long taskId = (Long) row.get("TASK_ID");
					alist.add(taskId);
				}
			}
			getAdminTaskID(alist);

		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured while getting taskId for deleted RO...  ", e);
		}
		return alist;
	}

	/**
	 * Adds task IDs to the caller's list instead of returning them. It first gathers the tasks
	 * whose filters are mapped to a remote office, then those mapped to a custom group. A third
	 * criterion over FilterToTask, built from that combined list, picks the IDs that are actually
	 * appended.
	 */
	public void getAdminTaskID(ArrayList taskList) {
		ArrayList alist = new ArrayList();
		try {
			SelectQuery query = new SelectQueryImpl(new Table("FilterToTask"));
			query.addJoin(new Join("FilterToTask", "FilterToRemoteOfficeMap", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, 2));
			Column selCol = new Column("FilterToTask", "*");
			query.addSelectColumn(selCol);
			DataObject dobj = SyMUtil.getPersistence().get(query);
			if (!dobj.isEmpty()) {
				Iterator iter = dobj.getRows("FilterToTask");
				while (iter.hasNext()) {
					Row row = (Row) iter.next();
					Long taskId = (Long) row.get("TASK_ID");
					alist.add(taskId);
				}
			}
			query = new SelectQueryImpl(new Table("FilterToTask"));
			query.addJoin(new Join("FilterToTask", "FilterToCustomGroupMap", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, 2));
			Column selColumn = new Column("FilterToTask", "*");
			query.addSelectColumn(selColumn);
			dobj = SyMUtil.getPersistence().get(query);
			if (!dobj.isEmpty()) {
				Iterator iter = dobj.getRows("FilterToTask");
				while (iter.hasNext()) {
					Row row = (Row) iter.next();
					Long taskId = (Long) row.get("TASK_ID");
					alist.add(taskId);
				}
			}
			// When both earlier queries find nothing, the array passed here is empty.
			Criteria taskCrit = new Criteria(Column.getColumn("FilterToTask", "TASK_ID"), alist.toArray(), 9);
			DataObject taskIDDO = SyMUtil.getPersistence().get("FilterToTask", taskCrit);
			if (!taskIDDO.isEmpty()) {
				Iterator iter = taskIDDO.getRows("FilterToTask");
				while (iter.hasNext()) {
					Row row = (Row) iter.next();
					Long taskId = (Long) row.get("TASK_ID");
					taskList.add(taskId);
				}
			}
			logger.log(Level.INFO, "Admin created task ID list " + taskList);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured while getting Admin created task ID list...  ", e);
		}
	}

	/**
	 * Remote-office counterpart of getExcludeTaskIDForCGScopeView. It keeps tasks on filters whose
	 * branch office is absent from the login's UserRemoteOfficeMapping rows.
	 */
	public ArrayList getExcludedTaskIDForROScopeView(Long loginId) {
		ArrayList arrList = new ArrayList();
		try {

			SelectQuery subSQ = new SelectQueryImpl(Table.getTable("UserRemoteOfficeMapping"));
			subSQ.addSelectColumn(Column.getColumn("UserRemoteOfficeMapping", "BRANCH_OFFICE_ID"));
			Criteria userCrit = new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), loginId, 0);
			subSQ.setCriteria(userCrit);
			// The alias is referenced by name in the null criterion below, so it must match.
			DerivedTable dtab = new DerivedTable("UserRemoteOfficeMapping", subSQ);

			SelectQuery query = new SelectQueryImpl(new Table("FilterToRemoteOfficeMap"));
			query.addJoin(new Join(Table.getTable("FilterToRemoteOfficeMap"), dtab, new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" },
					1));
			query.addJoin(new Join("FilterToRemoteOfficeMap", "FilterToTask", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, 2));
			query.addJoin(new Join("FilterToTask", "APDTasks", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, 2));
			query.addSelectColumn(Column.getColumn("APDTasks", "TASK_ID", "TASK_ID"));
			Criteria criteria = new Criteria(Column.getColumn("UserRemoteOfficeMapping", "BRANCH_OFFICE_ID", "BRANCH_OFFICE_ID"), null, 0);
			query.setCriteria(criteria);
			DataObject dobj = SyMUtil.getPersistence().get(query);
			if (!dobj.isEmpty()) {
				Iterator iter = dobj.getRows("APDTasks");
				while (iter.hasNext()) {
					Row row = (Row) iter.next();
					Long taskId = (Long) row.get("TASK_ID");
					arrList.add(taskId);
				}
			}

		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured while getting collectionId for scope view ...  ", e);
		}
		return arrList;
	}

	/**
	 * Appends to taskIDList the tasks whose owner in TaskToUserRel has no matching AaaLogin row.
	 * mappingTableName must be a table that has a FILTER_ID column, because it is joined to
	 * FilterToTask on that column.
	 */
	public void getTaskIdForDeletedUser(String mappingTableName, ArrayList taskIDList) {
		try {

			SelectQuery query1 = new SelectQueryImpl(new Table(mappingTableName));
			query1.addJoin(new Join(mappingTableName, "FilterToTask", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, 2));
			query1.addJoin(new Join("FilterToTask", "TaskToUserRel", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, 2));
			query1.addJoin(new Join("TaskToUserRel", "AaaLogin", new String[] { "USER_ID" }, new String[] { "USER_ID" }, 1));
			query1.addSelectColumn(new Column("TaskToUserRel", "*"));
			Criteria deleUserCrit = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), null, 0);
			query1.setCriteria(deleUserCrit);
			DataObject dobj1 = SyMUtil.getPersistence().get(query1);

			if (!dobj1.isEmpty()) {
				Iterator iter = dobj1.getRows("TaskToUserRel");
				while (iter.hasNext()) {
					Row row = (Row) iter.next();

					Long collectionID = (Long) row.get("TASK_ID");
					taskIDList.add(collectionID);

				}
			}

		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occured while getting collectionId for deleted Users ...  ", ex);
		}
	}

	/**
	 * Returns 0, not null, when the task has no user or the query fails. Callers must treat 0 as
	 * "not found".
	 */
	public Long getUserIdForTask(Long taskId) {
		Long userID = 0l;
		try {
			Table baseTable = Table.getTable("TaskToUserRel");
			SelectQuery query = new SelectQueryImpl(baseTable);
			query.addJoin(new Join("TaskToUserRel", "AaaUser", new String[] { "USER_ID" }, new String[] { "USER_ID" }, 2));
			Criteria criteria = new Criteria(Column.getColumn("TaskToUserRel", "TASK_ID"), taskId, 0);
			query.setCriteria(criteria);
			query.addSelectColumn(new Column(null, "*"));
			DataObject dobj = SyMUtil.getPersistence().get(query);
			if (!dobj.isEmpty()) {
				Row aaaLoginrow = dobj.getFirstRow("AaaUser");
				if (aaaLoginrow != null) {
					userID = (Long) aaaLoginrow.get("USER_ID");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userID;
	}

	/**
	 * Builds a comma-separated, localized list of the severity names in input order. IDs outside
	 * 0..4 are skipped, and so is a message that comes back empty. For example, {4, 7, 1} gives
	 * the Critical text, then ", ", then the Low text. A null array is caught and yields "".
	 */
	public String getSeverityString(Integer[] severity) {
		String severityStr = "";
		try {
			for (int i = 0; i < severity.length; i++) {
				String severityName = "";
				int severityId = severity[i];
				if (severityId == 1) {
					severityName = I18N.getMsg("dc.common.LOW");
				} else if (severityId == 2) {
					severityName = I18N.getMsg("dc.common.MODERATE");
				} else if (severityId == 3) {
					severityName = I18N.getMsg("dc.common.IMPORTANT");
				} else if (severityId == 4) {
					severityName = I18N.getMsg("dc.common.CRITICAL");
				} else if (severityId == 0) {
					severityName = I18N.getMsg("dc.rep.patchreport.unrated");
				}
				if (!severityName.equalsIgnoreCase("")) {
					if (severityStr.equalsIgnoreCase("")) {
						severityStr = severityName;
					} else {
						severityStr = severityStr + ", " + severityName;
					}
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return severityStr;
	}

	/**
	 * Despite the method name, this returns the user's FIRST_NAME. It returns null when no AaaUser
	 * row matches or the lookup fails.
	 */
	public String getUserNameForUserId(Long user_id) {
		String loginName = null;
		try {
			Criteria criteria = new Criteria(Column.getColumn("AaaUser", "USER_ID"), user_id, 0);
			DataObject dataObject = SyMUtil.getPersistence().get("AaaUser", criteria);
			if (!dataObject.isEmpty()) {
				Row row = dataObject.getRow("AaaUser");
				loginName = (String) row.get("FIRST_NAME");
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return loginName;
	}

	/**
	 * Consumes resIds: every ID is removed from the caller's list, which is left empty afterwards.
	 * For example, 600 IDs are queried as batches of 250, 250 and 100. All batches run even after
	 * a match is found. A batch that throws is skipped, and the loop goes on with the next one.
	 */
	public boolean getInstallPatchStatus(List resIds, Long[] missingPatchList, long patchInstalledAfterTime) {
		boolean patchesAvailable = false;
		// resources are queried in batches of at most 250
		do {
			Criteria criteria, criteria1, criteria2;
			int size = resIds.size();

			logger.log(Level.INFO, "The resource list size for remaining : " + size);
			if (size > 250) {
				size = 250;
			}

			logger.log(Level.INFO, "The resource list size for sub query : " + size);

			Long[] res = new Long[size];
			for (int i = 0; i < size; i++) {
				// Always taking index 0 and removing it is what shrinks the list, and that is how
				// the loop ends.
				Long patchId = (Long) resIds.get(0);
				resIds.remove(0);
				res[i] = patchId;
			}

			try {
				criteria = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), res, 8);
				criteria1 = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), missingPatchList, 8);
				criteria2 = new Criteria(Column.getColumn("InstallPatchStatus", "UPDATED_TIME"), patchInstalledAfterTime, 4);

				DataObject installDO = SyMUtil.getPersistence().get("InstallPatchStatus", criteria.and(criteria1).and(criteria2));

				if (installDO != null && !installDO.isEmpty()) {
					patchesAvailable = true;
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		} while (resIds.size() > 0);
		return patchesAvailable;
	}

	/**
	 * For tasks on the platform that do have update rows, this regenerates versions and XML for
	 * each linked collection. Each collection is handled one at a time. An exception stops the
	 * remaining collections.
	 */
	public void getPartialAPDTasksWithOutUpdateTypeMapped(int platformId) {
		Persistence persistence = SyMUtil.getPersistence();
		Column apdTaskColumns;
		try {

			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("APDTasks"));
			Join join1 = new Join("APDTasks", "TaskDetails", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, 2);
			Join join2 = new Join("APDTasks", "APDTaskToUpdates", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, 2);
			Join join3 = new Join("APDTasks", "TaskToCollection", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, 2);
			selectQuery.addJoin(join1);
			selectQuery.addJoin(join2);
			selectQuery.addJoin(join3);
			Criteria pfCrit = new Criteria(Column.getColumn("APDTasks", "PLATFORM_ID"), platformId, 0);
			Criteria updateCrit = new Criteria(Column.getColumn("APDTaskToUpdates", "UPDATE_ID"), null, 1);
			selectQuery.setCriteria(pfCrit.and(updateCrit));
			apdTaskColumns = Column.getColumn("TaskToCollection", "*");
			selectQuery.addSelectColumn(apdTaskColumns);
			DataObject taskDO = persistence.get(selectQuery);
			if (!taskDO.isEmpty()) {
				Iterator rows = taskDO.getRows("TaskToCollection");
				while (rows.hasNext()) {
					Row row = (Row) rows.next();
					Long collId = (Long) row.get("COLLECTION_ID");
					// Called once per TaskToCollection row returned.
					ConfigHandler.getInstance().updateVersionsAndGenerateXml(collId);
				}
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Removes tasks of the two listed TaskDetails types on the platform. For each task, the alert
	 * settings and any scheduled alert task are removed before the task itself is deleted. An
	 * exception in any step aborts the tasks that have not yet been processed.
	 */
	public void deleteOldAVTask(int platform) {
		Persistence persistence = SyMUtil.getPersistence();
		Column apdTaskColumns;
		AlertsUtil alertUtil =new AlertsUtil();

		try {

			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("APDTasks"));
			Join Join1 = new Join("APDTasks", "TaskDetails", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, 2);
			selectQuery.addJoin(Join1);

			Criteria pfCrit = new Criteria(Column.getColumn("APDTasks", "PLATFORM_ID"), platform, 0);
			Criteria opTypeCrit = new Criteria(Column.getColumn("TaskDetails", "TYPE"), new Integer[] { 16, 15 }, 8);
			selectQuery.setCriteria(pfCrit.and(opTypeCrit));
			apdTaskColumns = Column.getColumn("APDTasks", "*");
			selectQuery.addSelectColumn(apdTaskColumns);
			DataObject taskDO = persistence.get(selectQuery);
			if (!taskDO.isEmpty()) {
				Iterator rows = taskDO.getRows("APDTasks");
				while (rows.hasNext()) {
					Row row = (Row) rows.next();
					Long taskID = (Long) row.get("TASK_ID");
					alertUtil.removeAlertSettings(taskID,"apd-alert");
					// A task might have no scheduler class or no scheduled task, so both lookups
					// are null-checked before the schedule is removed.
					Long schedulerClassID= ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput("TASK_ID",taskID.toString());
					if(schedulerClassID != null){
						Long alertTaskId=ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassID);
		            	if(alertTaskId !=null){
		            		SchedulerInfo.getInstance().removeScheduleForTask(alertTaskId);
		            		logger.log(Level.INFO,"[Notification]deleteTask : alert task "+alertTaskId +" has been delete for parent taskID :"+taskID);
		            		actionLogger.log(Level.INFO,"[Notification]deleteTask : alert task "+alertTaskId +" has been delete for parent taskID :"+taskID);
		            	}
					}
					deleteAPDTask(taskID);
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Returns the IDs of tasks of the listed types on the platform that have no APDTaskToUpdates
	 * row. The list is empty when none match or the query fails.
	 */
	public List getAPDTasksWithOutUpdateTypeMapped(int platformId) {
		List taskList = new ArrayList();
		Persistence persistence = SyMUtil.getPersistence();
		Column apdTaskColumns;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("APDTasks"));
			Join Join1 = new Join("APDTasks", "TaskDetails", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, 2);
			Join Join2 = new Join("APDTasks", "APDTaskToUpdates", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, 1);
			selectQuery.addJoin(Join1);
			selectQuery.addJoin(Join2);

			Criteria pfCrit = new Criteria(Column.getColumn("APDTasks", "PLATFORM_ID"), platformId, 0);
			Criteria opTypeCrit = new Criteria(Column.getColumn("TaskDetails", "TYPE"), new Integer[] { 8, 9, 10, 18 }, 8);
			Criteria noUpdateCrit = new Criteria(Column.getColumn("APDTaskToUpdates", "UPDATE_ID"), null, 0);
			selectQuery.setCriteria(pfCrit.and(opTypeCrit).and(noUpdateCrit));
			apdTaskColumns = Column.getColumn("APDTasks", "*");
			selectQuery.addSelectColumn(apdTaskColumns);
			DataObject taskDO = persistence.get(selectQuery);
			if (!taskDO.isEmpty()) {
				Iterator rows = taskDO.getRows("APDTasks");
				while (rows.hasNext()) {
					Row row = (Row) rows.next();
					Long taskId = (Long) row.get("TASK_ID");
					// This check keeps each task ID unique in the returned list.
					if (!taskList.contains(taskId)) {
						taskList.add(taskId);
					}
				}
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return taskList;
	}
}
