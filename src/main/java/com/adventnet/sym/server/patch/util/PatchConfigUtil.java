package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.filter.FilterComponent;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.start.util.DateTime;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Join;
import com.adventnet.sym.server.filter.FilterHandler;
import java.util.Hashtable;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.sym.server.filter.PersistFilter;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import java.sql.Connection;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.me.dc.server.license.DCLicenseImpl;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import java.sql.SQLException;
import java.util.HashMap;
import com.adventnet.sym.server.patch.epm.EPMConstants;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;
import com.adventnet.sym.server.config.ConfigHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import java.util.Arrays;
import org.json.JSONException;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.config.CollectionUtil;
import java.util.LinkedHashMap;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigConstants;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.sym.server.report.ViewDataProvider;
import com.adventnet.sym.server.status.StatusUtil;
import com.adventnet.sym.server.status.StatusConstants;
import com.adventnet.sym.server.util.DBUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.data.PatchDeclineHandler;
import com.adventnet.sym.server.patch.data.TestGroupHandler;
import java.io.File;
import com.adventnet.sym.server.filter.TargetsUpdateUtilNew;
import java.util.Calendar;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.patch.filter.PatchFilterUtil;
import org.json.JSONArray;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import java.sql.Timestamp;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.sym.webclient.admin.AutoPatchTRAction;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.filter.TargetHandler;
import com.adventnet.sym.server.inventory.InvCustomerSegmentationHandlerTask;
import com.adventnet.sym.server.patch.epm.EPMCriteriaProvider;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertsHandler;
import java.util.HashSet;
import java.util.Set;
import com.adventnet.sym.server.inventory.InvDBUtil;
import java.util.Map;
import com.adventnet.ds.query.QueryConstructionException;
import java.util.GregorianCalendar;

/**
 * The Class PatchConfigUtil.
 *
 * Builds and reads patch scan configuration records: collections, config data, filters, task links
 * and reboot or deployment settings, all through the shared persistence layer.
 *
 * Stores and reads task execution details, task history, and filter and collection records
 * for patch tasks.
 *
 * Methods that record and look up patch download history, task history and collection links in the database.
 *
 * Helpers that read, add and delete patch task records, and that look up dependent patch data.
 *
 * Patch-configuration helpers over the persistence layer; most methods catch their own exceptions
 * and return a default (empty list, null, false or a fixed status) instead of throwing.
 *
 * Queries behind patch-task scoping, admin-task lookup, batched install-status checks and cleanup
 * of APD tasks. Each method catches its own exceptions, so callers get a partial or empty result
 * rather than an error.
 *
 * Reads patch counts and builds display details for a collection's patch configuration; every
 * method logs failures and returns a fallback (0, null, or a partly filled table) instead of
 * throwing.
 *
 * Builds deployment and patch status queries and summaries for collections, tasks and resources.
 *
 * Helper methods for automatic patch deployment tasks: alert settings,
 * task and collection cleanup, and patch-related queries.
 *
 * Queries and maintenance helpers for patch collections and automatic patch deployment tasks.
 * Methods that catch exceptions here return their default value (false, an empty list or an empty
 * DataObject) instead of propagating the failure.
 *
 * Patch configuration utilities: application browser data and handling of the
 * automated patch deployment tasks, including their schedule text and target updates.
 */
@SuppressWarnings("rawtypes")
public class PatchConfigUtil
{

	private Logger logger = Logger.getLogger("PatchManagementLogger");

	private Logger apdlogger = Logger.getLogger("AutomaticPatchDeploymentLogger");

	private Logger actionLogger = Logger.getLogger("PatchActionLogger");

	private Logger configActionLog = Logger.getLogger("ConfigActionLogger");
	
	
	private static final Integer DELETE_COLLECTION_LOCK = new Integer(1);

	/**
	 * Creates a deployment collection for the given missing patches.
	 * 
	 * @param patchList the patch list
	 * @param taskID the child task id
	 * 
	 * @return the created collection id, or null on failure
	 */
	public Long collectionForMissingPatches(ArrayList patchList, Long taskID)
	{
		Long collectionID = null;
		DataObject configDO = null;
		
		
		Persistence persistence = null;
		Exception exception = null;
		long time = System.currentTimeMillis();
		
		try
		{
			
			this.apdlogger.log(Level.INFO, "Begining a transaction for collection addition...");
			persistence = SyMUtil.getPersistence();
			String description = I18N.getMsg("dc.patch.configutil.Deploying_Missing_Patches_after_scheduling", new Object[0]);

			int configID = 162;
			Long parentTaskId = getParentTaskID(taskID);
			Properties taskProp = TaskUtil.getInstance().getTaskProperties(parentTaskId);
			
			this.configActionLog.log(Level.INFO, "Configuration Details :: APD Deployment Task Id : " + parentTaskId);
			if(taskProp.containsKey("TASKNAME") && taskProp.get("TASKNAME") != null){
				this.configActionLog.log(Level.INFO, "Configuration Details :: APD Deployment Task name : " + taskProp.get("TASKNAME"));
			}

			collectionID = createCollection(taskProp);
			Integer platFormID = getTaskPlatForm(parentTaskId);

			if (platFormID.intValue() == PatchConstants.MAC_PLATFORM) {
				configID = 403;
			} else if (platFormID.intValue() == PatchConstants.LINUX_PLATFORM) {
				configID = 802;
			}

			this.apdlogger.log(Level.INFO, "Created Deploy collectionID : " + collectionID);

			if (patchList != null) {
				Collections.sort(patchList);
				for (int i = 0; i < patchList.size(); i++) {
					// The first pass builds the DataObject, and each later pass adds one more
					// ConfigData and ConfigDataStatus pair to it. Three patches therefore give
					// three ConfigData rows in one DataObject, all sharing the same label, time
					// and description.
					if (configDO != null) {
						DataObject configNewDo = createPatchDataDO(description, time, configID, 9);
						Row configrow = configNewDo.getRow("ConfigData");
						Row configdataStatus = configNewDo.getRow("ConfigDataStatus");
						configDO.addRow(configrow);
						configDO.addRow(configdataStatus);
					} else {
						configDO = createPatchDataDO(description, time, configID, 9);
					}
				}
			}
			int tablesize = -1;
			if (configDO != null) {
				tablesize = configDO.size("ConfigData");
			}

			// tablesize stays -1 only when no DataObject was built, that is when patchList is null
			// or empty. In that case no mapping rows are written.
			if (tablesize != -1) {
				Iterator configData = configDO.getRows("ConfigData");
				int count = 0;
				// This pairing assumes getRows returns the ConfigData rows in the order they were
				// added. Row count n links to patchList.get(n) and gets execution order n, so with
				// sorted ids [101, 205] the first row installs 101 at order 0.
				while (configData.hasNext()) {
					Row r = (Row) configData.next();

					Row cfgDataToCollection = new Row("CfgDataToCollection");
					Row patchinstallconfig = new Row("InstallPatchConfig");

					cfgDataToCollection.set("CONFIG_DATA_ID", r.get("CONFIG_DATA_ID"));
					cfgDataToCollection.set("COLLECTION_ID", collectionID);
					cfgDataToCollection.set("ORDER_OF_EXECUTION", Integer.valueOf(count));

					patchinstallconfig.set("CONFIG_DATA_ID", r.get("CONFIG_DATA_ID"));
					patchinstallconfig.set("PATCH_ID", (Long) patchList.get(count));

					configDO.addRow(cfgDataToCollection);
					configDO.addRow(patchinstallconfig);
					count++;
				}
			}
			
			new DeploymentTemplateHandler();
			DataObject taskToTemplateDO = DeploymentTemplateHandler.getTaskToTemplateDO(parentTaskId);

			// A template link is added only when the parent task has an APDTaskToDeployTemplate
			// mapping. Without one, the collection is saved with no CollnToDeployTemplate row.
			if ((configDO != null) && (!taskToTemplateDO.isEmpty()))
			{
				Row taskToTemplateRow = taskToTemplateDO.getRow("APDTaskToDeployTemplate");
				Row deployTemplateRow = new Row("CollnToDeployTemplate");

				deployTemplateRow.set("TEMPLATE_ID", taskToTemplateRow.get("TEMPLATE_ID"));
				deployTemplateRow.set("COLLECTION_ID", collectionID);

				configDO.addRow(deployTemplateRow);
			}

			DataObject apdWindowDo = getAPDWindowDO(parentTaskId);
			// When the task has no deploy window row, the window defaults to the whole day, from
			// 00:00:00 to 23:59:59.
			String windowStartTime = "00:00:00";
			String windowStopTime = "23:59:59";

			if (apdWindowDo.size("APDTaskToDeployWindow") > 0) {
				Row windowRow = apdWindowDo.getRow("APDTaskToDeployWindow");

				windowStartTime = (String) windowRow.get("WINDOW_START_TIME");
				windowStopTime = (String) windowRow.get("WINDOW_END_TIME");
			}

			// The collection and its ConfigData rows are persisted only when at least one patch
			// was given. With no patches, the collection from createCollection still exists but
			// has no configuration rows.
			if (configDO != null)
			{
				Row collExecWindRow = new Row("CollectionExecWindow");

				collExecWindRow.set("COLLECTION_ID", collectionID);
				collExecWindRow.set("WINDOW_START_TIME", windowStartTime);
				collExecWindRow.set("WINDOW_END_TIME", windowStopTime);

				configDO.addRow(collExecWindRow);

				DataObject DCRebootDo = getDCRebootPolicyDO(parentTaskId);
				// This assumes the parent task has a DCRebootPolicy row, and the same holds for
				// the DeploymentSettings row below. If either is missing, getRow yields null, the
				// following get throws, and the whole batch is skipped through the catch.
				Row dcRebootRow = DCRebootDo.getRow("DCRebootPolicy");
				Row rebootPolicy = new Row("RebootPolicy");

				rebootPolicy.set("REBOOT", (Integer) dcRebootRow.get("REBOOT"));
				rebootPolicy.set("EXCLUDE_SERVER", (Integer) dcRebootRow.get("EXCLUDE_SERVER"));
				rebootPolicy.set("REBOOTTIME", (Integer) dcRebootRow.get("REBOOTTIME"));
				rebootPolicy.set("MESSAGE", (String) dcRebootRow.get("MESSAGE"));
				rebootPolicy.set("COLLECTION_ID", collectionID);
				
				configDO.addRow(rebootPolicy);
				
				DataObject deploymentDo = getDeploymentSettingsDO(parentTaskId);
				Row deploymentRow = deploymentDo.getRow("DeploymentSettings");
				Row collSchExeRow = new Row("CollSchExecution");
				// The task's INSTALL_OPTION value is copied into the collection's EXECUTION_OPTION
				// column.
				collSchExeRow.set("EXECUTION_OPTION", (Integer) deploymentRow.get("INSTALL_OPTION"));
				collSchExeRow.set("COLLECTION_ID", collectionID);
				configDO.addRow(collSchExeRow);
				Row activePeriodRow = new Row("CollnActivePeriod");
				activePeriodRow.set("COLLECTION_ID", collectionID);
				configDO.addRow(activePeriodRow);

				Row collectionSettingsRow = new Row("CollectionSettings");
				collectionSettingsRow.set("COLLECTION_ID", collectionID);
				collectionSettingsRow.set("SHOW_PROGRESS", (Integer) deploymentRow.get("DEPLOYMENT_PROGRESS"));
				collectionSettingsRow.set("SKIP_COLLECTION", (Integer) deploymentRow.get("SKIP_COLLECTION"));
				collectionSettingsRow.set("SKIP_TILL_TIME", (Long) deploymentRow.get("SKIP_TILL_TIME"));
				configDO.addRow(collectionSettingsRow);
				
				// Whether the replication window applies depends on configID, which varies by
				// platform: 162 by default, 403 for platform 2 and 802 for platform 3.
				boolean isRWapplicable = ConfigUtil.getRWApplicableStatus(configID);
				Row collectionRWStatusRow = new Row("CollectionRWStatus");
				collectionRWStatusRow.set("COLLECTION_ID", collectionID);
				collectionRWStatusRow.set("IS_REPWINDOW_ENABLED", Boolean.valueOf(isRWapplicable));
				configDO.addRow(collectionRWStatusRow);

				persistence.add(configDO);
			}

			// Filters are copied after the add, so a failure here is only logged. The collection
			// and its config rows stay saved, and the id is still returned.
			List filterDOList = getFilters(parentTaskId);
			createSameFilterDetails(filterDOList, collectionID, parentTaskId, null);
			
			this.logger.log(Level.INFO, "target data saved successfully");
			this.logger.log(Level.INFO, "Transaction is commited successfully for Configuration with collectionID {0}", new Object[] { collectionID });
		}
		catch (Exception exp)
		{
			this.logger.log(Level.WARNING, "Exception occurred while creating the automated patch deployment configuration. ", exp);
		}
		
		return collectionID;
	}
	
	/**
	 * Returns one DataObject per FilterToTask row of the task, with that FilterToTask row added
	 * into the filter's own DataObject. A task with no filters returns an empty list. Any failure
	 * is rethrown as SyMException 1001.
	 */
	public static List getFilters(Long taskId) throws SyMException {
		List filterList = new ArrayList();

		try {
			Column col = Column.getColumn("FilterToTask", "TASK_ID");
			Criteria criteria = new Criteria(col, taskId, QueryConstants.EQUAL);
			DataObject taskRelDO = SyMUtil.getPersistence().get("FilterToTask", criteria);
			if (!(taskRelDO.isEmpty())) {
				Iterator rows = taskRelDO.getRows("FilterToTask");

				while (rows.hasNext()) {
					Row row = (Row) rows.next();

					Long filterId = (Long) row.get("FILTER_ID");
					DataObject filterDO = FilterUtil.getFilter(filterId);

					filterDO.addRow(row);
					filterList.add(filterDO);
				}
			}
			return filterList;
		} catch (DataAccessException ex) {
			throw new SyMException(1001, ex);
		} catch (Exception ex2) {
			throw new SyMException(1001, ex2);
		}
	}

	/**
	 * Creates the collection.
	 * 
	 * @param taskProp
	 *            the task prop
	 */
	public Long createCollection(Properties taskProp)
	{
		DataObject collectionDO = null;
		Long collectionID = null;
		Persistence persistence = SyMUtil.getPersistence();
		try
		{
			Long taskId = (Long) taskProp.get("TASK_ID");
			String name = (String) taskProp.get("TASKNAME");
			// TASKNAME is expected to contain "__", and everything before the last "__" becomes
			// the collection name, so "Weekly__42" gives "Weekly". A name without "__" makes
			// lastIndexOf return -1, substring then throws, and the method returns null.
			int position = name.lastIndexOf("__");
			String taskName = name.substring(0, position);
			String owner = (String) taskProp.get("OWNER");

			Integer opType = (Integer) taskProp.get("TYPE");
			String description = null;
			String collectionName = taskName;
			// Only TYPE 8, 9, 10 and 16 get a description. Any other type leaves DESCRIPTION null.
			if (opType.intValue() == 8) {
				description = I18N.getMsg("dc.patch.configutil.DownLoad_Missing_Patches_after_scheduling", new Object[] { taskName, taskId });
			} else if (opType.intValue() == 9) {
				description = I18N.getMsg("dc.patch.configutil.DownLoad_and_draft_Missing_Patches", new Object[] { taskName, taskId });
			} else if (opType.intValue() == 10) {
				description = I18N.getMsg("dc.patch.configutil.DownLoad_and_deploy_Missing_Patches", new Object[] { taskName, taskId });
			} else if (opType.intValue() == 16) {
				description = I18N.getMsg("dc.patch.configutil.DownLoad_and_deploy_Missing_AV", new Object[] { taskName, taskId });
			}

			Integer platFormID = getTaskPlatForm(taskId);

			long time = System.currentTimeMillis();

			Row collectionRow = new Row("Collection");
			collectionRow.set("COLLECTION_NAME", collectionName);
			collectionRow.set("CREATION_TIME", Long.valueOf(time));
			collectionRow.set("MODIFIED_TIME", Long.valueOf(time));

			collectionRow.set("IS_SINGLE_CONFIG", Boolean.valueOf(true));
			collectionRow.set("IS_CONFIG_COLLECTION", Boolean.valueOf(false));
			collectionRow.set("DESCRIPTION", description);
			collectionRow.set("PLATFORM_ID", platFormID);
			this.logger.log(Level.FINE, "Collection row constructed...");

			Row collectionStatus = new Row("CollectionStatus");
			// COLLECTION_ID is read from the unsaved row and reused in every child row. The
			// children are linked to the collection through this value, and the real id is read
			// back only after persistence.add.
			collectionStatus.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
			collectionStatus.set("STATUS", Integer.valueOf(9));
			this.logger.log(Level.FINE, "CollectionStatus row constructed...");

			collectionDO = persistence.constructDataObject();
			collectionDO.addRow(collectionRow);
			collectionDO.addRow(collectionStatus);

			Long userID = TaskUtil.getInstance().getUserIDFromTaskID(taskId);
			// The owner name in OWNER is used to look up the user only when the task has no user
			// id recorded.
			if (userID == null) {
				userID = DCCoreUserHandler.getUserID(owner);
			}

			Row userRow = new Row("DCUsersCollectionMapping");
			userRow.set("DC_USER_ID", userID);
			userRow.set("LAST_MODIFIED_USER_ID", userID);
			userRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
			collectionDO.addRow(userRow);

			Row collnVersionRow = new Row("CollectionVersion");
			collnVersionRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
			// VERSION and TARGET_VERSION are both set to creation time in whole seconds, cast to
			// int. For example, 1,700,000,000,123 ms gives 1,700,000,000.
			collnVersionRow.set("VERSION", Integer.valueOf((int) (time / 1000L)));
			collnVersionRow.set("TARGET_VERSION", Integer.valueOf((int) (time / 1000L)));
			collectionDO.addRow(collnVersionRow);

			Row collnCustRow = new Row("CollnToCustomerRel");
			collnCustRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
			collnCustRow.set("CUSTOMER_ID", TaskUtil.getInstance().getCustomerIDFromTaskID(taskId));
			collectionDO.addRow(collnCustRow);

			// These defaults (retry on, 2 retries, 1 minute for refresh and for logon/startup) are
			// used unless the task has an APDRetrySettings row.
			Boolean enableRetry = true;
			Integer noOfRetries = 2;
			Integer minRefreshRetry = 1;
			Integer minLogonStartupRetry = 1;

			DataObject APDRetryDO = getAPDRetryDO(taskId);
			if (APDRetryDO != null) {
				Row apdRetrySettingsRow = APDRetryDO.getRow("APDRetrySettings");
				if (apdRetrySettingsRow != null) {
					enableRetry = (Boolean) apdRetrySettingsRow.get("ENABLE_RETRY");
					noOfRetries = (Integer) apdRetrySettingsRow.get("NO_OF_RETRIES");
					minRefreshRetry = (Integer) apdRetrySettingsRow.get("REFRESH_MIN_RETRY");
					minLogonStartupRetry = (Integer) apdRetrySettingsRow.get("LOGON_STARTUP_MIN_RETRY");
				}
			}

			Row collectionRetry = new Row("CollectionRetry");
			collectionRetry.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
			collectionRetry.set("ENABLE_RETRY", enableRetry);
			collectionRetry.set("NO_OF_RETRIES", noOfRetries);
			collectionRetry.set("REFRESH_MIN_RETRY", minRefreshRetry);
			collectionRetry.set("LOGON_STARTUP_MIN_RETRY", minLogonStartupRetry);
			collectionDO.addRow(collectionRetry);

			collectionDO = persistence.add(collectionDO);
			this.logger.log(Level.FINE, "CollectionDO : " + collectionDO);
			collectionRow = collectionDO.getRow("Collection");
			collectionID = (Long) collectionRow.get("COLLECTION_ID");
		}
		catch (Exception exp)
		{
			this.logger.log(Level.WARNING, "Exception occurred while creating the automated patch deployment configuration. ", exp);
		}
		return collectionID;
	}
	
	public JSONObject getAutoRebootPatches(List<Long> patchIds){
		JSONObject respJson = new JSONObject();
		try {
			
			SelectQuery selQuery = new SelectQueryImpl(Table.getTable("Patch"));
			// Operator 8 matches any of the given ids, and operator 0 means equality. Only patches
			// whose NOREBOOT equals 3 are returned, and an empty patchIds list is not guarded
			// against.
			Criteria patchCrit = new Criteria(Column.getColumn("Patch", "PATCHID"), patchIds.toArray(), QueryConstants.IN);
			Criteria patchRebootCrit = new Criteria(Column.getColumn("Patch", "NOREBOOT"), Integer.valueOf(3), QueryConstants.EQUAL);
			selQuery.setCriteria(patchCrit.and(patchRebootCrit));
			selQuery.setDistinct(true);
			selQuery.addSelectColumn(Column.getColumn("Patch", "PATCHID"));
			selQuery.addSelectColumn(Column.getColumn("Patch", "NOREBOOT"));
			this.logger.log(Level.INFO, "Query to fetch AutoReboot Check : "+selQuery); 
			DataObject dobj = SyMUtil.getPersistence().get(selQuery);
			
			this.logger.log(Level.FINE, "AutoReboot check  dataobject : "+dobj);
			
			if(!dobj.isEmpty()){
				StringBuilder rebootPatches = new StringBuilder();
				
				Iterator iter = dobj.getRows("Patch");
				while (iter.hasNext())
				{
					Row row = (Row)iter.next();
					if(row!=null){
						rebootPatches.append(row.get("PATCHID")).append(",");
					}
				}
				
				String rebootTitle = DBSyncHandler.getCrawlerParam("PATCH_AUTO_REBOOT_TITLE"); 
				String rebootContent = DBSyncHandler.getCrawlerParam("PATCH_AUTO_REBOOT_CONTENT");
				
				// Messages are built locally only when either crawler parameter is missing. When
				// both are present, they are returned as they are and isBothPatchAvailable is left
				// unset.
				if(!(rebootTitle!=null && rebootContent!=null)){
					
					String rebootPatchesStr = rebootPatches.toString();
					// The trailing comma is removed, so "11,12," becomes "11,12".
					if(rebootPatches.lastIndexOf(",") != -1){
						rebootPatchesStr = rebootPatchesStr.substring(0, rebootPatchesStr.lastIndexOf(","));
					}
					// This is true when only some of the requested patches need the auto reboot,
					// because the query returned fewer rows than the number of ids given.
					respJson.put("isBothPatchAvailable", dobj.size("Patch") != patchIds.size());
					rebootTitle = I18N.getMsg("dc.patch.config.mac_auto_reboot_title",new Object[]{});
					rebootContent = I18N.getMsg("dc.patch.config.mac_auto_reboot_patches_selected",new Object[]{rebootPatchesStr});
					
					if(dobj.size("Patch") == patchIds.size()){
						rebootContent += I18N.getMsg("dc.patch.config.mac_auto_reboot_schedule",new Object[]{});
					}else{
						rebootContent += I18N.getMsg("dc.patch.config.mac_auto_reboot_separate",new Object[]{});
					}	
					
				}

				respJson.put("patchAutoRebootTitle", rebootTitle);
				respJson.put("patchAutoRebootContent", rebootContent);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				respJson.put("Error", I18N.getMsg("dc.tools.rds.ERROR_OCCURED",new Object[]{}));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}


		return respJson;
	}

	/**
	 * Creates the patch data do.
	 * 
	 * @param description
	 *            the description
	 * @param time
	 *            the time
	 * 
	 * @return the data object
	 */
	public DataObject createPatchDataDO(String description, Long time, int configValue, int status)
	{
		String date_time = DateTime.longdateToString(time, "yyyy-MM-dd HH:mm:ss");
		Row configDataRow = new Row("ConfigData");
		configDataRow.set("CONFIG_ID", Integer.valueOf(configValue));
		// The label ends with the creation time at second precision, for example
		// "AutoPatchScheduler2024-01-02 03:04:05".
		configDataRow.set("LABEL", "AutoPatchScheduler" + date_time);
		configDataRow.set("CREATION_TIME", time);
		configDataRow.set("MODIFIED_TIME", time);
		configDataRow.set("DESCRIPTION", description);
		configDataRow.set("CONFIG_TYPE", Integer.valueOf(1));
		this.logger.log(Level.FINEST, "ConfigData Row constructed...");

		
		Row configDataStatusRow = new Row("ConfigDataStatus");
		configDataStatusRow.set("CONFIG_DATA_ID", configDataRow.get("CONFIG_DATA_ID"));
		configDataStatusRow.set("CONFIG_STATUS", Integer.valueOf(status));
		this.logger.log(Level.FINEST, "ConfigDataStatus Row constructed...");

		// Returns null if the DataObject cannot be constructed. Callers then fail on their first
		// use of it.
		DataObject configDO = null;
		try {
			configDO = DataAccess.constructDataObject();
			configDO.addRow(configDataRow);
			configDO.addRow(configDataStatusRow);
		} catch (DataAccessException ex) {
			this.logger.log(Level.WARNING, "Caught exception while constructing ConfigData instance.", ex);
		}

		return configDO;
	}
	
	/**
	 * Gets the val logic type.
	 * 
	 * @param filterIndex
	 *            the filter index
	 * 
	 * @return the val logic type
	 */
	public Vector getValLogicType(Properties validationLogic, int filterIndex)
	{
		Vector typeVec = new Vector();
		Properties includeProps = (Properties) validationLogic.get("includeProps");
		String includeType = (String) validationLogic.get("includeType");
		this.logger.log(Level.INFO, "In createTargetDO includeType :" + includeType);

		String nameSpace = (String) includeProps.get("nameSpace");
		this.logger.log(Level.INFO, "In createTargetDO environmentValue :" + nameSpace);
		String includeValue = (String) includeProps.get("includeValue");
		this.logger.log(Level.INFO, "In createTargetDO includeValue :" + includeValue);
        String includeValueGUID = (String) includeProps.get("includeGUID");
        this.logger.log(Level.INFO, "In createTargetDO includeValueGUID :" + includeValueGUID);
		// Returns an empty vector when either the include value or the include type is empty.
		if ((includeValue.equals("")) || (includeType.equals("")))
		{
			this.logger.log(Level.FINEST, "Target value is empty.");
		}
		else
		{
            // Without explicit GUIDs, each value is used as its own GUID, so "a,b" becomes "a;b"
            // to match the split on ";" below.
            if(includeValueGUID.equals("")) {
                includeValueGUID = includeValue.replaceAll(",",";");
            }
			this.logger.log(Level.FINEST, "Target include type is {0} and include value is {1}", new Object[] { includeType, includeValue,includeValueGUID });
			String[] valueST = includeValue.split(",");
            String[] guidValueST = includeValueGUID.split(";");
			String includeValueNS = "";
			
			for (int i = 0; i < valueST.length; i++)
			{
				includeValue = valueST[i].trim();
                // This expects at least as many GUIDs as comma-separated values. A shorter GUID
                // list throws ArrayIndexOutOfBoundsException.
                includeValueGUID = guidValueST[i];
				includeValueNS = nameSpace;
				
				FilterComponent fct = FilterUtil.createFilterComponent(includeType, includeValue,	includeValueGUID,	includeValueNS);
				// Filter indexes run 0, 1, 2 and so on in the order the values appear.
				fct.setFilterIndex(typeVec.size());
				typeVec.add(fct);
			}
			this.logger.log(Level.FINEST, "Target type vector created.");
		}
		return typeVec;
	}

    /**
     * Creates the collection and scan config behind a scheduled scan task and returns the new
     * collection ID, or null if any step throws; failures are only logged, so callers must check
     * for null.
     */
    public Long createSchScanConfig(final Properties taskProp) {
        Long collectionID = null;
        try {
            final Long taskId = (Long)taskProp.get("TASK_ID");
            final String name = (String)taskProp.get("TASKNAME");
            final int position = name.lastIndexOf("__");
            // The task name must contain "__", otherwise lastIndexOf gives -1 and substring
            // throws, so the method logs and returns null. For "Weekly__17" the collection is
            // named "Weekly_Scan".
            final String taskName = name.substring(0, position);
            final Integer opType = (Integer)taskProp.get("TYPE");
            final String owner = (String)taskProp.get("OWNER");
            final Boolean isRepWindowEnabled = (Boolean)taskProp.get("IS_REPWINDOW_ENABLED");
            this.configActionLog.log(Level.INFO, "Configuration Details :: APD Scan Task Id : " + taskId + ", Task name : " + name + ", Owner : " + owner);
            String description = "";
            description = I18N.getMsg("dc.patch.configutil.Patch_Scan_is_Scheduled_for", new Object[] { taskName, taskId });
            // Types 15 and 16 share the anti-virus wording here and get scan mode 2 further down;
            // keep the two checks in step.
            if (opType == 15 || opType == 16) {
                description = I18N.getMsg("dc.patch.configutil.Anti_Virus_Definition_Scan_is", new Object[] { taskName, taskId });
                this.configActionLog.log(Level.INFO, "Configuration Details :: APD Scan Task ::  Anti Virus Scan task");
            }
            DataObject collectionDO = null;
            DataObject configDO = null;
            // 161 is the config ID unless the task platform is 2 or 3. A null platform from
            // getTaskPlatForm fails on unboxing and ends up in the catch.
            int configID = 161;
            final Integer platFormID = this.getTaskPlatForm(taskId);
            if (platFormID == PatchConstants.MAC_PLATFORM) {
                configID = 402;
            }
            else if (platFormID == PatchConstants.LINUX_PLATFORM) {
                configID = 801;
            }
            final Long customerID = (Long)taskProp.get("customerId");
            this.configActionLog.log(Level.INFO, "Configuration Details :: APD Scan Task Id :: platFormID : " + platFormID + ", customerID : " + customerID);
            final long time = System.currentTimeMillis();
            final Persistence persistence = SyMUtil.getPersistence();
            Row collectionRow = new Row("Collection");
            collectionRow.set("COLLECTION_NAME", taskName + "_Scan");
            collectionRow.set("CREATION_TIME", Long.valueOf(time));
            collectionRow.set("MODIFIED_TIME", Long.valueOf(time));
            collectionRow.set("IS_SINGLE_CONFIG", Boolean.valueOf(false));
            collectionRow.set("IS_CONFIG_COLLECTION", Boolean.valueOf(false));
            collectionRow.set("DESCRIPTION", description);
            collectionRow.set("PLATFORM_ID", platFormID);
            this.logger.log(Level.FINE, "Collection row constructed...");
            final Row collectionStatus = new Row("CollectionStatus");
            // COLLECTION_ID is read from the unsaved row and shared by every dependent row, so
            // they are all tied to the same collection when the data object is added in one call.
            collectionStatus.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
            collectionStatus.set("STATUS", Integer.valueOf(9));
            this.logger.log(Level.FINE, "CollectionStatus row constructed...");
            collectionDO = persistence.constructDataObject();
            collectionDO.addRow(collectionRow);
            collectionDO.addRow(collectionStatus);
            Long userID = TaskUtil.getInstance().getUserIDFromTaskID(taskId);
            // Falls back to the owner name when no user is linked to the task.
            if (userID == null) {
                userID = DCCoreUserHandler.getUserID(owner);
            }
            final Row userRow = new Row("DCUsersCollectionMapping");
            userRow.set("DC_USER_ID", userID);
            userRow.set("LAST_MODIFIED_USER_ID", userID);
            userRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
            collectionDO.addRow(userRow);
            final Row collnVersionRow = new Row("CollectionVersion");
            collnVersionRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
            // Version and target version both hold the creation time in whole seconds, cast to
            // int. For example 1700000000123 ms becomes 1700000000.
            collnVersionRow.set("VERSION", Integer.valueOf((int)(time / 1000L)));
            collnVersionRow.set("TARGET_VERSION", Integer.valueOf((int)(time / 1000L)));
            collectionDO.addRow(collnVersionRow);
            final Row collnCustRow = new Row("CollnToCustomerRel");
            collnCustRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
            collnCustRow.set("CUSTOMER_ID", customerID);
            collectionDO.addRow(collnCustRow);
            final Row collnRWStatusRow = new Row("CollectionRWStatus");
            collnRWStatusRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
            collnRWStatusRow.set("IS_REPWINDOW_ENABLED", isRepWindowEnabled);
            collectionDO.addRow(collnRWStatusRow);
            // The collection has to be persisted first, because the config rows below need the
            // stored COLLECTION_ID read back from the returned object.
            collectionDO = persistence.add(collectionDO);
            this.logger.log(Level.FINE, "CollectionDO : " + collectionDO);
            collectionRow = collectionDO.getRow("Collection");
            collectionID = (Long)collectionRow.get("COLLECTION_ID");
            // If this second add fails, the collection saved above stays in place and the method
            // still returns null; there is no rollback.
            configDO = this.createPatchDataDO(description, time, configID, 9);
            final Row configRow = configDO.getRow("ConfigData");
            final Row cfgDataToCollection = new Row("CfgDataToCollection");
            cfgDataToCollection.set("CONFIG_DATA_ID", configRow.get("CONFIG_DATA_ID"));
            cfgDataToCollection.set("COLLECTION_ID", collectionID);
            cfgDataToCollection.set("ORDER_OF_EXECUTION", Integer.valueOf(0));
            configDO.addRow(cfgDataToCollection);
            final Row configScanRow = new Row("ScheduledScanConfig");
            configScanRow.set("CONFIG_DATA_ID", configRow.get("CONFIG_DATA_ID"));
            configScanRow.set("SCHEDULED_SCAN_TYPE", Integer.valueOf(1));
            if (opType == 15 || opType == 16) {
                configScanRow.set("SCHEDULED_SCAN_MODE", Integer.valueOf(2));
            }
            configDO.addRow(configScanRow);
            final Row rebootPolicy = new Row("RebootPolicy");
            rebootPolicy.set("REBOOT", Integer.valueOf(0));
            rebootPolicy.set("REBOOTTIME", Integer.valueOf(5));
            rebootPolicy.set("EXCLUDE_SERVER", Integer.valueOf(0));
            rebootPolicy.set("MESSAGE", I18N.getMsg("dc.patch.configutil.Vulnerable_Patches_are_installed_by", new Object[0]));
            rebootPolicy.set("COLLECTION_ID", collectionID);
            configDO.addRow(rebootPolicy);
            SyMUtil.getPersistence().add(configDO);
        }
        catch (final Exception exp) {
            this.logger.log(Level.WARNING, "Exception occurred while creating the automated patch deployment configuration. ", exp);
        }
        return collectionID;
    }
    
    /**
     * Returns a comma-separated list of patch IDs in the collection whose patch store entry, or a
     * dependent file's store entry, has status 223. It also adds pre-install and post-install
     * dependency pairs in that status. The list can contain duplicates and is empty when nothing
     * matches or on error.
     */
    public String downloadFailedPatchesList(final Long collectionID) {
        String patchIds = "";
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
            final Join join1 = new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN);
            final Join join2 = new Join("CfgDataToCollection", "InstallPatchConfig", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN);
            final Join join3 = new Join("InstallPatchConfig", "PatchStoreLocation", new String[] { "PATCH_ID" }, new String[] { "PATCHID" }, Join.INNER_JOIN);
            // These joins are left joins, so patches with no dependent files still match on the
            // patch's own status.
            final Join joinFile1 = new Join("InstallPatchConfig", "PatchToDepFiles", new String[] { "PATCH_ID" }, new String[] { "PATCHID" }, Join.LEFT_JOIN);
            final Join joinFile2 = new Join("PatchToDepFiles", "FileStoreLocation", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, Join.LEFT_JOIN);
            query.addJoin(join1);
            query.addJoin(join2);
            query.addJoin(join3);
            query.addJoin(joinFile1);
            query.addJoin(joinFile2);
            Criteria collCri = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            Criteria collCriPatch = new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), Integer.valueOf(223), QueryConstants.EQUAL);
            final Criteria collCriFile = new Criteria(Column.getColumn("FileStoreLocation", "STATUS_ID"), Integer.valueOf(223), QueryConstants.EQUAL);
            collCriPatch = collCriPatch.or(collCriFile);
            collCri = collCri.and(collCriPatch);
            query.setCriteria(collCri);
            query.addSelectColumn(new Column("InstallPatchConfig", "*"));
            final DataObject dbObject = SyMUtil.getPersistence().get(query);
            if (!dbObject.isEmpty()) {
                final Iterator rows = dbObject.getRows("InstallPatchConfig");
                while (rows.hasNext()) {
                    final Row row = (Row)rows.next();
                    // Identity comparison with the literal works only while patchIds is still the
                    // initial literal; any concatenated value is a new object.
                    if (patchIds == "") {
                        patchIds = row.get("PATCH_ID").toString();
                    }
                    else {
                        patchIds = patchIds + "," + row.get("PATCH_ID").toString();
                    }
                }
            }
            final SelectQuery selquery = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
            selquery.addJoin(join2);
            final Join join4 = new Join("InstallPatchConfig", "PatchDeployDependency", new String[] { "PATCH_ID" }, new String[] { "PATCHID" }, Join.INNER_JOIN);
            final Join join5 = new Join("PatchDeployDependency", "PatchStoreLocation", new String[] { "DEPENDENCYPATCHID" }, new String[] { "PATCHID" }, Join.INNER_JOIN);
            selquery.addJoin(join4);
            selquery.addJoin(join5);
            Criteria collCri1 = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            collCri1 = collCri1.and(new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), new Integer(223), QueryConstants.EQUAL));
            selquery.setCriteria(collCri1);
            selquery.addSelectColumn(new Column("PatchDeployDependency", "*"));
            selquery.setDistinct(true);
            String sql = RelationalAPI.getInstance().getSelectSQL(selquery);
            final DataObject depDObject = SyMUtil.getPersistence().get(selquery);
            if (!depDObject.isEmpty()) {
                final Iterator rows2 = depDObject.getRows("PatchDeployDependency");
                while (rows2.hasNext()) {
                    final Row row2 = (Row)rows2.next();
                    if (patchIds == "") {
                        // Each dependency row adds both the patch and its dependency. For example
                        // PATCHID 10 with DEPENDENCYPATCHID 20 appends "10,20".
                        patchIds = row2.get("PATCHID").toString() + "," + row2.get("DEPENDENCYPATCHID").toString();
                    }
                    else {
                        patchIds = patchIds + "," + row2.get("PATCHID").toString() + "," + row2.get("DEPENDENCYPATCHID").toString();
                    }
                }
            }
            final SelectQuery sq = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
            sq.addJoin(join2);
            final Join join6 = new Join("InstallPatchConfig", "PostDependencyPatch", new String[] { "PATCH_ID" }, new String[] { "PATCHID" }, Join.INNER_JOIN);
            final Join join7 = new Join("PostDependencyPatch", "PatchStoreLocation", new String[] { "POSTINSTALLPATCHID" }, new String[] { "PATCHID" }, Join.INNER_JOIN);
            sq.addJoin(join6);
            sq.addJoin(join7);
            Criteria collCri2 = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            collCri2 = collCri2.and(new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), new Integer(223), QueryConstants.EQUAL));
            sq.setCriteria(collCri2);
            sq.addSelectColumn(new Column("PostDependencyPatch", "*"));
            sq.setDistinct(true);
            sql = RelationalAPI.getInstance().getSelectSQL(sq);
            final DataObject depPostDObject = SyMUtil.getPersistence().get(sq);
            if (!depPostDObject.isEmpty()) {
                final Iterator rows2 = depPostDObject.getRows("PostDependencyPatch");
                while (rows2.hasNext()) {
                    final Row row2 = (Row)rows2.next();
                    if (patchIds == "") {
                        patchIds = row2.get("PATCHID").toString() + "," + row2.get("POSTINSTALLPATCHID").toString();
                    }
                    else {
                        patchIds = patchIds + "," + row2.get("PATCHID").toString() + "," + row2.get("POSTINSTALLPATCHID").toString();
                    }
                }
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        this.logger.log(Level.INFO, "failed patch id's" + patchIds);
        return patchIds;
    }
    
    /**
     * Links each filter to the collection, with FILTER_INDEX running from 1 upward in list order.
     * Returns one persisted object per input, even when collectionID is null and nothing is
     * linked.
     */
    public List addTargetData(final Long collectionID, final List filterDOList) throws DataAccessException {
        final List finalFilterList = new ArrayList();
        for (int i = 0; i < filterDOList.size(); ++i) {
            final Object filterObj = filterDOList.get(i);
            final DataObject filterDO = (DataObject)filterObj;
            DataObject collFilterDO = SyMUtil.getPersistence().constructDataObject();
            final int filterIndex = i + 1;
            if (collectionID != null) {
                // Each data object in the list must already hold a Filter row with its ID set.
                final Row filterRow = filterDO.getFirstRow("Filter");
                final Row filterRelRow = new Row("FilterToCollection");
                filterRelRow.set("FILTER_ID", filterRow.get("FILTER_ID"));
                filterRelRow.set("COLLECTION_ID", collectionID);
                filterRelRow.set("FILTER_INDEX", Integer.valueOf(filterIndex));
                collFilterDO.addRow(filterRelRow);
            }
            collFilterDO = SyMUtil.getPersistence().add(collFilterDO);
            finalFilterList.add(collFilterDO);
        }
        return finalFilterList;
    }
    
    /**
     * Returns the parent of a child task, or null when there is no mapping or the lookup fails.
     * Only the first matching row is used.
     */
    public Long getParentTaskID(final Long childTaskId) throws Exception {
        Long parentTaskId = null;
        try {
            final Criteria criteria = new Criteria(Column.getColumn("ChildTaskDetails", "CHILD_TASK_ID"), childTaskId, QueryConstants.EQUAL);
            final DataObject taskDO = SyMUtil.getPersistence().get("ChildTaskDetails", criteria);
            if (!taskDO.isEmpty()) {
                final Row taskRow = taskDO.getFirstRow("ChildTaskDetails");
                parentTaskId = (Long)taskRow.get("PARENT_TASK_ID");
            }
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return parentTaskId;
    }
    
    /**
     * Returns the first child found for the parent, or null. Tasks with several children expose
     * only one of them here.
     */
    public Long getChildTaskId(final Long parentTaskId) throws DataAccessException {
        Long childTaskId = null;
        try {
            final Criteria criteria = new Criteria(Column.getColumn("ChildTaskDetails", "PARENT_TASK_ID"), parentTaskId, QueryConstants.EQUAL);
            final DataObject childTaskDO = SyMUtil.getPersistence().get("ChildTaskDetails", criteria);
            if (!childTaskDO.isEmpty()) {
                final Row childTaskRow = childTaskDO.getFirstRow("ChildTaskDetails");
                childTaskId = (Long)childTaskRow.get("CHILD_TASK_ID");
            }
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return childTaskId;
    }
    
    /**
     * Loads the task, its reboot policy link and the policy through inner joins. The result is
     * empty if any part is missing, and null on error.
     */
    public DataObject getDCRebootPolicyDO(final Long taskId) {
        DataObject dcRebootPolicyDO = null;
        try {
            final Persistence persistence = SyMUtil.getPersistence();
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DCRebootPolicyToTask"));
            final Join Join1 = new Join("DCRebootPolicyToTask", "TaskDetails", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, Join.INNER_JOIN);
            final Join Join2 = new Join("DCRebootPolicyToTask", "DCRebootPolicy", new String[] { "REBOOT_POLICY_ID" }, new String[] { "REBOOT_POLICY_ID" }, Join.INNER_JOIN);
            selectQuery.addJoin(Join1);
            selectQuery.addJoin(Join2);
            final Column taskColumns = Column.getColumn("TaskDetails", "*");
            final Column dcRebootToTaskColumns = Column.getColumn("DCRebootPolicyToTask", "*");
            final Column dcRebootColumns = Column.getColumn("DCRebootPolicy", "*");
            selectQuery.addSelectColumn(taskColumns);
            selectQuery.addSelectColumn(dcRebootColumns);
            selectQuery.addSelectColumn(dcRebootToTaskColumns);
            final Column criteriaColumn = Column.getColumn("TaskDetails", "TASK_ID");
            final Criteria criteria = new Criteria(criteriaColumn, taskId, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            dcRebootPolicyDO = persistence.get(selectQuery);
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return dcRebootPolicyDO;
    }
    
    /**
     * Same pattern as the reboot policy lookup, applied to deployment settings.
     */
    public DataObject getDeploymentSettingsDO(final Long taskId) {
        DataObject deploymentSettingsDO = null;
        try {
            final Persistence persistence = SyMUtil.getPersistence();
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeploySettingsToTask"));
            final Join Join1 = new Join("DeploySettingsToTask", "TaskDetails", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, Join.INNER_JOIN);
            final Join Join2 = new Join("DeploySettingsToTask", "DeploymentSettings", new String[] { "DEPLOYMENT_SETTINGS_ID" }, new String[] { "DEPLOYMENT_SETTINGS_ID" }, Join.INNER_JOIN);
            selectQuery.addJoin(Join1);
            selectQuery.addJoin(Join2);
            final Column taskColumns = Column.getColumn("TaskDetails", "*");
            final Column deploymentToTaskColumns = Column.getColumn("DeploySettingsToTask", "*");
            final Column deploymentColumns = Column.getColumn("DeploymentSettings", "*");
            selectQuery.addSelectColumn(taskColumns);
            selectQuery.addSelectColumn(deploymentColumns);
            selectQuery.addSelectColumn(deploymentToTaskColumns);
            final Column criteriaColumn = Column.getColumn("TaskDetails", "TASK_ID");
            final Criteria criteria = new Criteria(criteriaColumn, taskId, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            deploymentSettingsDO = persistence.get(selectQuery);
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return deploymentSettingsDO;
    }
    
    /**
     * Builds a filter from its components and saves it, optionally linked to the task, in one add.
     * Any failure is turned into a SyMException with code 1001.
     */
    public DataObject addFilterForTask(final Long taskId, final Hashtable filterComps) throws SyMException {
        DataObject filterDO = null;
        try {
            filterDO = FilterHandler.getInstance().constructFilterDO(filterComps);
            if (taskId != null) {
                final Row filterRow = filterDO.getFirstRow("Filter");
                final Row filterRelRow = new Row("FilterToTask");
                filterRelRow.set("FILTER_ID", filterRow.get("FILTER_ID"));
                filterRelRow.set("TASK_ID", taskId);
                filterDO.addRow(filterRelRow);
            }
            this.logger.log(Level.FINEST, "Going to add the filter object into DB: " + filterDO);
            filterDO = SyMUtil.getPersistence().add(filterDO);
            this.logger.log(Level.FINEST, "Added the filter object into DB: " + filterDO);
            return filterDO;
        }
        catch (final DataAccessException ex) {
            this.logger.log(Level.SEVERE, "Caught exception while adding Filter into DB", ex);
            throw new SyMException(1001, ex);
        }
        catch (final Exception ex2) {
            this.logger.log(Level.SEVERE, "Caught exception while adding Filter into DB", ex2);
            throw new SyMException(1001, ex2);
        }
    }
    
    /**
     * Reads the stored patch operation type. On first use it stores and returns 4. Integer.decode
     * also accepts hex or octal forms, and a non-numeric value throws.
     */
    public static Integer getPatchOperationType() throws Exception {
        Integer type = null;
        final Criteria cr = new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), "patchOperationType", QueryConstants.EQUAL);
        final DataObject datObj = SyMUtil.getPersistence().get("SystemParams", cr);
        if (datObj.size("SystemParams") < 1) {
            // No value stored yet: persist the default operation type
            final Row r = new Row("SystemParams");
            r.set("PARAM_NAME", "patchOperationType");
            r.set("PARAM_VALUE", "4");
            datObj.addRow(r);
            SyMUtil.getPersistence().update(datObj);
            type = 4;
        }
        else {
            // With several rows stored under the same name, only the first row is used.
            final Row r = datObj.getRow("SystemParams");
            final String tempVal = (String)r.get("PARAM_VALUE");
            type = Integer.decode(tempVal);
        }
        return type;
    }

	/**
	 * Only the properties that are present are written, so on update a missing key keeps the
	 * stored value and never clears it. The casts run before the try block, so a NEXT_RUN_TIME or
	 * LAST_RUN_TIME that is not a Long, or a LAST_RESULT_ID that is not an Integer, throws
	 * ClassCastException to the caller instead of being logged.
	 */
	public void addOrUpdateTaskExecutionDetails(Long taskId, Properties execProp)
	{
		DataObject taskExeDO = null;
		Long nextRunTime = (Long) execProp.get("NEXT_RUN_TIME");
		Long lastRunTime = (Long) execProp.get("LAST_RUN_TIME");
		// Properties.getProperty returns null when the stored value is not a String, so a
		// non-String LAST_RESULT or REMARKS is treated as absent.
		String lastResult = execProp.getProperty("LAST_RESULT");
		Integer lastResultId = (Integer) execProp.get("LAST_RESULT_ID");
		String remarks = execProp.getProperty("REMARKS");
		try {
			taskExeDO = getTaskExeDO(taskId);
			// One TaskExecutionDetails row per task: insert it the first time, otherwise update
			// the existing row in place.
			if(taskExeDO.isEmpty()){
				taskExeDO = SyMUtil.getPersistence().constructDataObject();
				Row taskExecRow = new Row("TaskExecutionDetails");
				taskExecRow.set("TASK_ID", taskId);
				// SCHEDULE_DESC is reset to the same localized message on every call, on both
				// insert and update.
				taskExecRow.set("SCHEDULE_DESC", I18N.getMsg("dc.patch.sommon.APD_SCHEDULED", new Object[0]));
				if(nextRunTime != null){
					taskExecRow.set("NEXT_RUN_TIME", nextRunTime);
				}
				if(lastRunTime != null){
					taskExecRow.set("LAST_RUN_TIME", lastRunTime);
				}
				if(lastResult != null){
					taskExecRow.set("LAST_RESULT", lastResult);
				}
				if(lastResultId != null){
					taskExecRow.set("LAST_RESULT_ID", lastResultId);
				}
				if(remarks != null){
					taskExecRow.set("REMARKS", remarks);
				}
				taskExeDO.addRow(taskExecRow);
				SyMUtil.getPersistence().add(taskExeDO);
			}
			else{
				taskExeDO = getTaskExeDO(taskId);
				Row taskExecRow = taskExeDO.getRow("TaskExecutionDetails");
				taskExecRow.set("SCHEDULE_DESC", I18N.getMsg("dc.patch.sommon.APD_SCHEDULED", new Object[0]));
				if(nextRunTime != null){
					taskExecRow.set("NEXT_RUN_TIME", nextRunTime);
				}
				if(lastRunTime != null){
					taskExecRow.set("LAST_RUN_TIME", lastRunTime);
				}
				if(lastResult != null){
					taskExecRow.set("LAST_RESULT", lastResult);
				}
				if(lastResultId != null){
					taskExecRow.set("LAST_RESULT_ID", lastResultId);
				}
				if(remarks != null){
					taskExecRow.set("REMARKS", remarks);
				}
				taskExeDO.updateRow(taskExecRow);
				SyMUtil.getPersistence().update(taskExeDO);
			}
			// The error code mapping follows the latest call. A missing ERROR_CODE removes any
			// earlier mapping, so callers must pass it again on every run that should keep it.
			Integer errorCode = (Integer) execProp.get("ERROR_CODE");
			if(errorCode != null){
				addOrUpdateTaskToErrCode(taskId, errorCode);
			}
			else{
				delFromTaskToErrCode(taskId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns all TaskExecutionDetails rows for the task. An empty DataObject means no row exists
	 * yet.
	 */
	private static DataObject getTaskExeDO(Long taskID) throws Exception
	{
	Criteria crit = new Criteria(Column.getColumn("TaskExecutionDetails","TASK_ID"), taskID, QueryConstants.EQUAL);
	DataObject getTaskExeDO = SyMUtil.getPersistence().get("TaskExecutionDetails", crit);
	return getTaskExeDO;
	
	}
   /**
    * When the task's target data carries "allTargets", filters are rebuilt from that target data
    * under the given login. Otherwise the supplied filter DataObjects are copied one by one.
    */
   public void createSameFilterDetails(List filterDOList, Long collectionId, Long taskId, Long loginID)
   {
	JSONObject targetData = null;
		try {
			targetData = TargetGenerationUtil.getTargetData(taskId,"FilterToTask","TASK_ID",true);
			if(targetData.get("allTargets") != null){
				createSameFilterDetails(targetData, collectionId, loginID);
			}
			else{
			createSameFilterDetails(filterDOList,collectionId);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
   }
   /**
    * Each entry of the target list is an Object array whose first element is the filter
    * DataObject. Each filter is linked to the collection and persisted on its own, so a failure
    * stops the loop and leaves the filters already added in place.
    */
   public void createSameFilterDetails(JSONObject targetData, Long collectionId, Long loginID) throws Exception {
		
		List newFilterDOList = PersistFilter.getInstance().getNewTargetDOList(targetData ,loginID , "Computer");
		
		Persistence persistence = SyMUtil.getPersistence();
		try {
		
			for (int i =0; i< newFilterDOList.size();i++) {
				Object[] filterObj = (Object[]) newFilterDOList.get(i);
				DataObject newFilterDO = (DataObject) filterObj[0];
				Row newFilterRow = newFilterDO.getFirstRow("Filter");
				Row collectionRow = new Row("FilterToCollection");
				collectionRow.set("FILTER_ID",newFilterRow.get("FILTER_ID"));
				collectionRow.set("COLLECTION_ID",collectionId);
				// FILTER_INDEX is the 1-based position in the list. For example, the third filter
				// gets 3.
				collectionRow.set("FILTER_INDEX",i+1);
				newFilterDO.addRow(collectionRow);
				persistence.add(newFilterDO);
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
   }
	
	/**
	 * Deep-copies each source filter tree (expressions, components, params, values and DNs) into
	 * new rows and attaches each copy to the collection. Only descriptive columns are copied.
	 * Every link column is taken from the new parent row, so the copy never points at the source
	 * filter's rows.
	 */
	public void createSameFilterDetails(List filterDOList, Long collectionId)
	{
		Persistence persistence = SyMUtil.getPersistence();
		try 
		{
		
		for (int i =0; i< filterDOList.size();i++) 
		{
			DataObject filterDO = (DataObject) filterDOList.get(i);
			DataObject newFilterDO = SyMUtil.getPersistence().constructDataObject();
			Row filterRow = filterDO.getFirstRow("Filter");
			Row newFilterRow = new Row("Filter");
			newFilterRow.set("FILTER_TYPE",filterRow.get("FILTER_TYPE"));
			newFilterRow.set("DOMAIN_NETBIOS_NAME",filterRow.get("DOMAIN_NETBIOS_NAME"));
			newFilterRow.set("FILTER_TYPE_VALUE",filterRow.get("FILTER_TYPE_VALUE"));
			newFilterRow.set("BRANCH_LABEL",filterRow.get("BRANCH_LABEL"));
			Iterator it1 = filterDO.getRows("FilterExpression");
			while(it1.hasNext())
			{
				Row filterExpressionRow = (Row)it1.next();
				Row newfilterExpressionRow = new Row("FilterExpression");
				// The new expression row is tied to the new filter's FILTER_ID, not the source
				// one. The source row's IDs are used only to find its children in filterDO.
				newfilterExpressionRow.set("FILTER_ID",newFilterRow.get("FILTER_ID"));
				newfilterExpressionRow.set("FILTER_EXPR_INDEX",filterExpressionRow.get("FILTER_EXPR_INDEX"));
				newfilterExpressionRow.set("FILTER_EXPR_OPERATOR",filterExpressionRow.get("FILTER_EXPR_OPERATOR"));
				newfilterExpressionRow.set("FILTER_EXPRESSION_TYPE",filterExpressionRow.get("FILTER_EXPRESSION_TYPE"));
				newFilterDO.addRow(newfilterExpressionRow);
				Column criteriaColumn1 = Column.getColumn("FilterComponentExpr", "FILTER_EXPRESSION_ID");
				// Child rows are looked up by the source expression's id, but they are written
				// against the new expression row's id.
				Criteria criteria1 = new Criteria(criteriaColumn1,filterExpressionRow.get("FILTER_EXPRESSION_ID"), QueryConstants.EQUAL);
				Iterator it2  = filterDO.getRows("FilterComponentExpr",criteria1);
				while (it2.hasNext()) {
					Row filterCompRow=	(Row)it2.next();	
					Row newfilterCompRow = new Row("FilterComponentExpr");
					newfilterCompRow.set("FILTER_EXPRESSION_ID",newfilterExpressionRow.get("FILTER_EXPRESSION_ID"));
					newfilterCompRow.set("FILTER_CATEGORY_ID",filterCompRow.get("FILTER_CATEGORY_ID"));
					newfilterCompRow.set("FILTER_CLASS_ID",filterCompRow.get("FILTER_CLASS_ID"));
					newfilterCompRow.set("FILTER_COMP_VALUE",filterCompRow.get("FILTER_COMP_VALUE"));
					newfilterCompRow.set("COMPARATOR",filterCompRow.get("COMPARATOR"));
					newfilterCompRow.set("IS_EXCLUDE",filterCompRow.get("IS_EXCLUDE"));
					newfilterCompRow.set("FILTER_COMP_INDEX",filterCompRow.get("FILTER_COMP_INDEX"));
					newFilterDO.addRow(newfilterCompRow);
					
					Column criteriaColumn2 = Column.getColumn("FilterComponentParams", "FILTER_COMP_EXPR_ID");
					Criteria criteria2 = new Criteria(criteriaColumn2,filterCompRow.get("FILTER_COMP_EXPR_ID"), QueryConstants.EQUAL);
					Iterator it3  = filterDO.getRows("FilterComponentParams",criteria2);
					while (it3.hasNext()) {
						Row filterCompParamRow =	(Row)it3.next();
						Row newFilterCompParamRow = new Row("FilterComponentParams");
						newFilterCompParamRow.set("FILTER_COMP_EXPR_ID",newfilterCompRow.get("FILTER_COMP_EXPR_ID"));
						newFilterCompParamRow.set("FC_PARAM_NAME",filterCompParamRow.get("FC_PARAM_NAME"));
						newFilterCompParamRow.set("FC_PARAM_VALUE",filterCompParamRow.get("FC_PARAM_VALUE"));
						newFilterDO.addRow(newFilterCompParamRow);
					}
					
					Column criteriaColumn3 = Column.getColumn("FilterComponentValue", "FILTER_COMP_EXPR_ID");
					Criteria criteria3 = new Criteria(criteriaColumn3,filterCompRow.get("FILTER_COMP_EXPR_ID"), QueryConstants.EQUAL);
					// Values are matched on the source component's FILTER_COMP_EXPR_ID, the same
					// key used for the params above.
					Iterator it6  = filterDO.getRows("FilterComponentValue",criteria3);
					while (it6.hasNext()) {			
						Row filterCompValueRow = (Row)it6.next();;
						Row newfilterCompValueRow = new Row("FilterComponentValue");
						newfilterCompValueRow.set("FILTER_COMP_EXPR_ID",newfilterCompRow.get("FILTER_COMP_EXPR_ID"));
						newfilterCompValueRow.set("DOMAIN_NAME",filterCompValueRow.get("DOMAIN_NAME"));
						newfilterCompValueRow.set("ID",filterCompValueRow.get("ID"));
						newfilterCompValueRow.set("FILTER_COMP_VALUE",filterCompValueRow.get("FILTER_COMP_VALUE"));				
						newFilterDO.addRow(newfilterCompValueRow);
						
						Column criteriaColumn7 = Column.getColumn("FilterCompValueParams", "FILTER_COMP_VALUE_ID");
						// Value params hang off each value row, so they are looked up inside the
						// value loop.
						Criteria criteria7 = new Criteria(criteriaColumn7,filterCompValueRow.get("FILTER_COMP_VALUE_ID"), QueryConstants.EQUAL);
						Iterator it7  = filterDO.getRows("FilterCompValueParams",criteria7);
						while (it7.hasNext()) {
							Row filterCompValueParamRow =	(Row)it7.next();
							Row newfilterCompValueParamRow = new Row("FilterCompValueParams");
							newfilterCompValueParamRow.set("FILTER_COMP_VALUE_ID",newfilterCompValueRow.get("FILTER_COMP_VALUE_ID"));
							newfilterCompValueParamRow.set("FILTER_VALUE_PARAM_KEY",filterCompValueParamRow.get("FILTER_VALUE_PARAM_KEY"));
							newfilterCompValueParamRow.set("FILTER_VALUE_PARAM_VALUE",filterCompValueParamRow.get("FILTER_VALUE_PARAM_VALUE"));
							newFilterDO.addRow(newfilterCompValueParamRow);
						}
					}
				}
			}
			// Components hang directly off the filter and not off an expression, so they are
			// copied outside the expression loop.
			Iterator it4  = filterDO.getRows("FilterComponent");
			while(it4.hasNext()){
				Row filterComponentRow = (Row) it4.next();
				Row newFilterComponentRow = new Row("FilterComponent");
				newFilterComponentRow.set("FILTER_ID", newFilterRow.get("FILTER_ID"));
				newFilterComponentRow.set("FILTER_CLASS_ID", filterComponentRow.get("FILTER_CLASS_ID"));
				newFilterComponentRow.set("EXCLUDE", filterComponentRow.get("EXCLUDE"));
				newFilterComponentRow.set("FILTER_INDEX", filterComponentRow.get("FILTER_INDEX"));
				newFilterDO.addRow(newFilterComponentRow);
				Column criteriaColumn3 = Column.getColumn("FilterComponentDN", "FILTER_COMPONENT_ID");
				Criteria criteria3 = new Criteria(criteriaColumn3,filterComponentRow.get("FILTER_COMPONENT_ID"),QueryConstants.EQUAL);
				Iterator it5 = filterDO.getRows("FilterComponentDN", criteria3);
				while(it5.hasNext()){
					Row filterComponentDNRow = (Row) it5.next();
					Row newFilterComponentDNRow = new Row("FilterComponentDN");
					newFilterComponentDNRow.set("FILTER_COMPONENT_ID",newFilterComponentRow.get("FILTER_COMPONENT_ID"));
					newFilterComponentDNRow.set("RESOURCE_GUID",filterComponentDNRow.get("RESOURCE_GUID"));
					newFilterComponentDNRow.set("RESOURCE_DN",filterComponentDNRow.get("RESOURCE_DN"));
					newFilterDO.addRow(newFilterComponentDNRow);
				}
			}			
				
			// FILTER_INDEX follows list order, 1-based. The filter row and its collection link go
			// into the same DataObject, so one add call persists the whole copied tree.
			Row collectionRow = new Row("FilterToCollection");
			collectionRow.set("FILTER_ID",newFilterRow.get("FILTER_ID"));
			collectionRow.set("COLLECTION_ID",collectionId);
			collectionRow.set("FILTER_INDEX",i+1);
			newFilterDO.addRow(newFilterRow);
			newFilterDO.addRow(collectionRow);
			// Each filter is persisted separately. An exception stops the loop and leaves the
			// earlier copies stored.
			persistence.add(newFilterDO);
		}
	}catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}
	
	/**
	 * Returns the CREATION_TIME of the deploy collection linked through the task's history, or -1
	 * when nothing matches or the query fails. With several history rows, only the first
	 * Collection row in the result is used.
	 */
	public long getDeploymentCollCreatedTime(Long taskId){
		long time= -1L;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskHistory"));
			Join Join1 = new Join("TaskHistory","APDDeployCollHistory",new String [] {"TASK_HISTORY_ID"},new String []{"TASK_HISTORY_ID"},Join.INNER_JOIN);
			Join Join2 = new Join("APDDeployCollHistory","Collection",new String [] {"DEPLOY_COLL_ID"},new String []{"COLLECTION_ID"},Join.INNER_JOIN);
			selectQuery.addJoin(Join1);
			selectQuery.addJoin(Join2);
			Column taskColumns= Column.getColumn("TaskHistory", "*");
			Column collColumns= Column.getColumn("Collection", "*");
			selectQuery.addSelectColumn(taskColumns);
			selectQuery.addSelectColumn(collColumns);
			Column criteriaColumn = Column.getColumn("TaskHistory","TASK_ID"); 
			Criteria criteria = new Criteria(criteriaColumn,taskId, QueryConstants.EQUAL);
			selectQuery.setCriteria(criteria);
			DataObject colDO = SyMUtil.getPersistence().get(selectQuery);
			if(colDO != null &&  !colDO.isEmpty()){
				Row collRow = colDO.getFirstRow("Collection");
				time =(Long) collRow.get("CREATION_TIME");
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return time;		
	}

	/**
	 * Returns the collection's CREATION_TIME, or -1 when the collection is absent or the lookup
	 * fails.
	 */
	public long getCollCreatedTime(Long collectionID){
		long time= -1L;
		try {
			Criteria crit = new Criteria(Column.getColumn("Collection","COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
			DataObject collectionDO = SyMUtil.getPersistence().get("Collection", crit);

			if(!collectionDO.isEmpty() && collectionDO.size("Collection") != 0){
				Row rowColl = collectionDO.getFirstRow("Collection");
				time =(Long) rowColl.get("CREATION_TIME");
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return time;		
	}

	/**
	 * Every history row of the task, sorted on EXECUTION_TIME, with its scan collection and, where
	 * one exists, its deploy collection. The scan and deploy tables use different join types.
	 * Returns null on failure.
	 */
	public DataObject getCollHistoryDo(Long taskId){
		DataObject collHisDo = null;
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskHistory"));
			Join Join1 = new Join("TaskHistory","APDScanCollHistory",new String [] {"TASK_HISTORY_ID"},new String []{"TASK_HISTORY_ID"},Join.INNER_JOIN);
			Join Join2 = new Join("TaskHistory","APDDeployCollHistory",new String [] {"TASK_HISTORY_ID"},new String []{"TASK_HISTORY_ID"},Join.LEFT_JOIN);
			selectQuery.addJoin(Join1);
			selectQuery.addJoin(Join2);
			Column taskColumns= Column.getColumn("TaskHistory", "*");
			Column scanCollColumns= Column.getColumn("APDScanCollHistory", "*");
			Column deployCollColumns= Column.getColumn("APDDeployCollHistory", "*");
			selectQuery.addSelectColumn(taskColumns);
			selectQuery.addSelectColumn(scanCollColumns);
			selectQuery.addSelectColumn(deployCollColumns);
			SortColumn col = new SortColumn("TaskHistory", "EXECUTION_TIME", true);
			selectQuery.addSortColumn(col);
			Column criteriaColumn = Column.getColumn("TaskHistory","TASK_ID"); 
			Criteria criteria = new Criteria(criteriaColumn,taskId, QueryConstants.EQUAL);
			selectQuery.setCriteria(criteria);
			collHisDo = SyMUtil.getPersistence().get(selectQuery);
			return collHisDo;

		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return null;
	}

	/**
	 * Starts a history entry stamped with the current time in milliseconds. Returns the stored
	 * DataObject, or null if the insert fails.
	 */
	public DataObject populateTaskHistory(Long taskId) throws Exception{
		DataObject historyDO= SyMUtil.getPersistence().constructDataObject();
		Long startTime = System.currentTimeMillis();
		try{
			Row historyRow = new Row("TaskHistory");
			historyRow.set("TASK_ID", taskId);
			historyRow.set("EXECUTION_TIME",startTime);
			historyDO.addRow(historyRow);
			SyMUtil.getPersistence().add(historyDO);
			return historyDO;
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return null;
	}
	
	/**
	 * UpdatedTaskHistory keeps one row per task that points at its latest history entry. Later
	 * calls move that pointer instead of adding rows.
	 */
	public void addOrUpdateUpdatedTaskHistory(Long taskId, Long historyId) throws Exception
	{
		DataObject taskDO = null;
		try {
			// getRecentTaskDO returns null on a lookup failure. The isEmpty call then throws, and
			// the catch below prints that exception.
			taskDO = getRecentTaskDO(taskId);
			if(taskDO.isEmpty()){
				taskDO = SyMUtil.getPersistence().constructDataObject();
				Row taskRow = new Row("UpdatedTaskHistory");
				taskRow.set("TASK_HISTORY_ID", historyId);
				taskRow.set("TASK_ID", taskId);
				taskDO.addRow(taskRow);
				SyMUtil.getPersistence().add(taskDO);
			}
			else{
				taskDO = getRecentTaskDO(taskId);
				Row taskRow = taskDO.getRow("UpdatedTaskHistory");
				taskRow.set("TASK_HISTORY_ID", historyId);
				taskDO.updateRow(taskRow);
				SyMUtil.getPersistence().update(taskDO);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
	
	/**
	 * Returns the task's UpdatedTaskHistory rows, an empty DataObject if there are none, or null
	 * if the lookup fails.
	 */
	public DataObject getRecentTaskDO(Long taskID) throws Exception
	{
		DataObject getRecentTaskDO = null;
		try {
			Criteria crit = new Criteria(Column.getColumn("UpdatedTaskHistory","TASK_ID"), taskID, QueryConstants.EQUAL);
			getRecentTaskDO = SyMUtil.getPersistence().get("UpdatedTaskHistory", crit);
			return getRecentTaskDO;
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return null;
	
	}	
	
	/**
	 * Returns null when the task has no recent-history pointer or the lookup fails.
	 */
	public Long getRecentHistoryId(Long taskID)
	{
		Long historyId =  null;
		try {
			Criteria crit = new Criteria(Column.getColumn("UpdatedTaskHistory","TASK_ID"), taskID, QueryConstants.EQUAL);
			DataObject getRecentTaskDO = SyMUtil.getPersistence().get("UpdatedTaskHistory", crit);
			if(!getRecentTaskDO.isEmpty()){
				Row recentTaskRow = getRecentTaskDO.getRow("UpdatedTaskHistory");
				historyId = (Long) recentTaskRow.get("TASK_HISTORY_ID");
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return historyId;		
	}
	
	/**
	 * Same shape as getCollHistoryDo, but limited to the history entry currently pointed to by
	 * UpdatedTaskHistory. Returns null on failure.
	 */
	public DataObject getRecentCollDO(Long taskId){
		DataObject collHisDo = null;
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UpdatedTaskHistory"));
			Join Join1 = new Join("UpdatedTaskHistory","APDScanCollHistory",new String [] {"TASK_HISTORY_ID"},new String []{"TASK_HISTORY_ID"},Join.INNER_JOIN);
			Join Join2 = new Join("UpdatedTaskHistory","APDDeployCollHistory",new String [] {"TASK_HISTORY_ID"},new String []{"TASK_HISTORY_ID"},Join.LEFT_JOIN);
			selectQuery.addJoin(Join1);
			selectQuery.addJoin(Join2);
			Column taskColumns= Column.getColumn("UpdatedTaskHistory", "*");
			Column scanCollColumns= Column.getColumn("APDScanCollHistory", "*");
			Column deployCollColumns= Column.getColumn("APDDeployCollHistory", "*");
			selectQuery.addSelectColumn(taskColumns);
			selectQuery.addSelectColumn(scanCollColumns);
			selectQuery.addSelectColumn(deployCollColumns);
			Column criteriaColumn = Column.getColumn("UpdatedTaskHistory","TASK_ID"); 
			Criteria criteria = new Criteria(criteriaColumn,taskId, QueryConstants.EQUAL);
			selectQuery.setCriteria(criteria);
			collHisDo = SyMUtil.getPersistence().get(selectQuery);
			return collHisDo;

		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Links a scan collection to a history entry. A failure is only printed and is not thrown,
	 * despite the throws clause.
	 */
	public void populateAPDScanCollHistory(Long scanCollId, Long historyId)throws Exception{
		DataObject apdCollDO= SyMUtil.getPersistence().constructDataObject();
		try{
			Row apdCollRow = new Row("APDScanCollHistory");
			apdCollRow.set("TASK_HISTORY_ID", historyId);
			apdCollRow.set("SCAN_COLL_ID",scanCollId);
			apdCollDO.addRow(apdCollRow);
			SyMUtil.getPersistence().add(apdCollDO);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}
    
    /* This method is to collect the deploy coll details
     * for a history and populate it in corresponding DB table 
    */
    public void populateAPDDeployCollHistory(Long deployCollId , Long historyId) throws Exception {
    	DataObject apdCollDO = SyMUtil.getPersistence().constructDataObject();
    	try{
            Row apdCollRow = new Row("APDDeployCollHistory");
            apdCollRow.set("TASK_HISTORY_ID", historyId);
            apdCollRow.set("DEPLOY_COLL_ID", deployCollId);
            apdCollDO.addRow(apdCollRow);
            SyMUtil.getPersistence().add(apdCollDO);
                }
        catch (Exception ee){
    		// Failures are only printed, so the caller cannot tell whether the link row was added.
    		ee.printStackTrace();
           }
    }
    
    public DataObject getCollectionStatusDO(Long collId){
    	DataObject collStatusDo = null;
    	try{
    		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CollectionStatus"));
        Join join = new Join("CollectionStatus","ConfigStatusDefn",new String[]{"STATUS"},new String[]{"STATUS_ID"},Join.INNER_JOIN);
        selectQuery.addJoin(join);
        Column statusColumns = Column.getColumn("CollectionStatus", "*");
        Column defnColumns = Column.getColumn("ConfigStatusDefn", "*");
        selectQuery.addSelectColumn(statusColumns);
    	  selectQuery.addSelectColumn(defnColumns);
        Column criteriaColumn = Column.getColumn("CollectionStatus","COLLECTION_ID");
        Criteria criteria = new Criteria(criteriaColumn,collId,QueryConstants.EQUAL);
        selectQuery.setCriteria(criteria);
    		collStatusDo = SyMUtil.getPersistence().get(selectQuery);	
    	}
    	catch(Exception ee){
    		ee.printStackTrace();
    	}
    	// The result is null if the query throws.
    	return collStatusDo;
    }
    
    
    public Long getHistoryIdFromChildTask(Long childTaskId){
    	Long hisId = null;
    	try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ChildTaskDetails"));
            Join join = new Join("ChildTaskDetails","UpdatedTaskHistory",new String[]{"PARENT_TASK_ID"},new String[]{"TASK_ID"},Join.INNER_JOIN);
            selectQuery.addJoin(join);
            Column childColumns = Column.getColumn("ChildTaskDetails", "*");
            Column histColumns = Column.getColumn("UpdatedTaskHistory", "*");
            selectQuery.addSelectColumn(childColumns);
        	  selectQuery.addSelectColumn(histColumns);
            Column criteriaColumn = Column.getColumn("ChildTaskDetails","CHILD_TASK_ID");
            Criteria criteria = new Criteria(criteriaColumn,childTaskId,QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
        		DataObject historyDo = SyMUtil.getPersistence().get(selectQuery);	
        		// With no matching child task, null is returned. Null is also returned when the
        		// query fails, because the exception is only printed.
        		if(!historyDo.isEmpty()){
        			Row historyRow = historyDo.getRow("UpdatedTaskHistory");
        			hisId = (Long)historyRow.get("TASK_HISTORY_ID");
        		}
    	}
    	catch(Exception ee){
    		ee.printStackTrace();
    	}
    	return hisId;
    }
    
    /**
     * Method to updated the patch download history 
     * @param historyId
     * @param patchesArray
     */
    public void addTOPatchDownloadHistory(Long historyId,ArrayList patchesArray){
    	try{
    		// A null or empty list writes nothing.
    		if(patchesArray != null && patchesArray.size()>0){
    			// Every listed patch is reset to the same status, whatever status it had before.
    			String status = "YET TO DOWNLOAD";
    			do{
    				int size = patchesArray.size();
    				logger.log(Level.INFO,"The Missing Patch list size for remaining : "+size);
    				// Patches are written in batches of at most 50, so each IN-list lookup and
    				// update stays bounded. For example, 120 ids give batches of 50, 50 and 20.
    				if(size > 50){
    					size = 50;
    				}
    				Long[] patches = new Long[size];					
                    for (int i=0; i< size ; i++){
                        // Each batch takes from the head of the list and removes what it takes, so
                        // the caller's list is emptied. The do-while loop ends when the list has
                        // no ids left.
                        Long patchId = (Long)patchesArray.get(0);
                    	patchesArray.remove(0) ;
                        patches[i] = patchId;
                    }
                    logger.log(Level.INFO,"The missing Patch  list size for sub query : "+size);
                    // Existing history rows for this batch are read in one query. Each id below
                    // then updates the row it already has or adds a new one, so a patch is never
                    // inserted twice for the same history.
                    DataObject overallDO = getPatchListHistoryDO(historyId,patches);
                    for (int i=0; i< size ; i++){
                        Long patchId = patches[i];
                        Criteria crit = new Criteria(Column.getColumn("PatchDownloadHistory", "PATCH_ID"),patchId,QueryConstants.EQUAL);
                        // The matching row is picked out of the fetched batch in memory. A
                        // duplicate id inside one batch therefore finds its own earlier added row
                        // only if the DataObject matches added rows too.
                        Row patchHistoryRow = overallDO.getRow("PatchDownloadHistory",crit);
                        if(patchHistoryRow != null){
                            patchHistoryRow.set("STATUS", status);
                            patchHistoryRow.set("STATUS_ID", Integer.valueOf(224));
                            overallDO.updateRow(patchHistoryRow);
                        }
                        else {
                            Row newHistoryRow = new Row("PatchDownloadHistory");
                            newHistoryRow.set("TASK_HISTORY_ID", historyId);
                            newHistoryRow.set("PATCH_ID",patchId);
                            newHistoryRow.set("STATUS", status);
                            newHistoryRow.set("STATUS_ID", Integer.valueOf(224));
                            overallDO.addRow(newHistoryRow);
                    }
                    }
                    // One update per batch persists both the changed rows and the new rows. An
                    // exception here stops the loop, and ids already taken off the list stay
                    // removed.
                    SyMUtil.getPersistence().update(overallDO);
    			}while(patchesArray.size()> 0);
    		}
    	}
    	catch(Exception ee){
    		ee.printStackTrace();
    	}
    }
    
    /**
     *  Method to update the patch download status to history.
     * @param prop
     * @return true, if updated successfully
     *              false, if any problem occurs
     */
    public boolean addtoPatchDownloadHistory(Properties prop){
    	DataObject historyDO = null;
    	Long historyId = (Long)prop.get("TASK_HISTORY_ID");
      Long patchId = (Long)prop.get("PATCH_ID");
      String status = prop.getProperty("STATUS");
      Integer statusId = (Integer)prop.get("STATUS_ID");
      String remarks = (String)prop.get("REMARKS");
      Object remarksArgs = prop.get("REMARKS_ARGS");
      // Two success-type remark keys are stored under one key, so the history shows a single
      // remark for both outcomes.
      if(remarks!=null && (remarks.equalsIgnoreCase("dc.patch.download.Already_Downloaded") || remarks.equalsIgnoreCase("desktopcentral.server.patch.patch_download_success")))
      {
        remarks = "dc.patch.download.Successfully_Downloaded";
      }
      try{
    		historyDO = getPatchHistoryDO(historyId,patchId);
    		// When no row exists for this history and patch, a row is inserted. Otherwise the
    		// existing row is overwritten. Remarks and their arguments change only when remarks is
    		// non-null, so earlier remarks stay when none are given.
    		if(historyDO.isEmpty()){
               historyDO = SyMUtil.getPersistence().constructDataObject();
               Row patchHistoryRow = new Row("PatchDownloadHistory");
               patchHistoryRow.set("TASK_HISTORY_ID", historyId);
               patchHistoryRow.set("PATCH_ID",patchId);
               patchHistoryRow.set("STATUS", status);
               patchHistoryRow.set("STATUS_ID", statusId);
              if(remarks !=null)
              {
                patchHistoryRow.set("REMARKS", remarks);	
                patchHistoryRow.set("REMARKS_ARGS", remarksArgs);	
              }
    		   historyDO.addRow(patchHistoryRow);
    		   SyMUtil.getPersistence().add(historyDO);
    		}
    		else{
    			// The row is fetched a second time before it is updated.
    			historyDO = getPatchHistoryDO(historyId,patchId);
    			Row patchHistoryRow = historyDO.getRow("PatchDownloadHistory");
    			patchHistoryRow .set("STATUS", status);
    			patchHistoryRow.set("STATUS_ID", statusId);
                if(remarks !=null)
                {
                patchHistoryRow.set("REMARKS", remarks);
                patchHistoryRow.set("REMARKS_ARGS", remarksArgs);	
                }
    			historyDO.updateRow(patchHistoryRow);
    			SyMUtil.getPersistence().update(historyDO);
    		}
    	}
    	catch (Exception e){
    		e.printStackTrace();
    		// On any failure the error is printed and false is returned. On the insert path
    		// nothing has been persisted when it fails.
    		return false;
    	}
    	return true;
    }
    
    private static DataObject getPatchHistoryDO(Long historyId,Long patchId) throws Exception{
    	Criteria crit = new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"),historyId,QueryConstants.EQUAL);
      Criteria crit1= new Criteria(Column.getColumn("PatchDownloadHistory", "PATCH_ID"),patchId,QueryConstants.EQUAL);
    	crit = crit.and(crit1);
    	DataObject patchHistoryDO = SyMUtil.getPersistence().get("PatchDownloadHistory",crit);
    	return patchHistoryDO;
    }
    
 private static DataObject getPatchListHistoryDO(Long historyId,Long[] patches) throws Exception{
    		Criteria crit = new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"),historyId,QueryConstants.EQUAL);
          // Operator 8 is used with an id array to match any of the given patch ids, in the style
          // of an IN list. The other criteria in this class use 0 for equality.
          Criteria crit1= new Criteria(Column.getColumn("PatchDownloadHistory", "PATCH_ID"),patches,QueryConstants.IN);
    	crit = crit.and(crit1);
    	DataObject patchHistoryDO = SyMUtil.getPersistence().get("PatchDownloadHistory",crit);
    	return patchHistoryDO;
    }
    
 
 /**
  * Method to get the Patch count for a particular history. If the status id value is not passed count of all the patches irrespective of 
  * the status will  be passed.
  * @param historyId
  * @param statusId
  * @return count
  */
 public int getPatchCountForHistory(Long historyId,Integer statusId){
	 int count = 0;
 	try{
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchDownloadHistory"));
     Join join = new Join("PatchDownloadHistory","TaskHistory",new String[]{"TASK_HISTORY_ID"},new String[]{"TASK_HISTORY_ID"},Join.INNER_JOIN);
     selectQuery.addJoin(join);
     Column downloadColumns = Column.getColumn("PatchDownloadHistory", "*");
     Column historyColumns = Column.getColumn("TaskHistory", "*");
     selectQuery.addSelectColumn(downloadColumns);
 	  selectQuery.addSelectColumn(historyColumns);
  
     Criteria crit1= new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"),historyId,QueryConstants.EQUAL);
   // A null statusId counts every patch row of the history, whatever its status.
   if(statusId != null){
	   Criteria crit2 = new Criteria(Column.getColumn("PatchDownloadHistory", "STATUS_ID"),statusId,QueryConstants.EQUAL);
  
	   crit1 = crit1.and(crit2); 
   }
     selectQuery.setCriteria(crit1);
  	DataObject patchCountDO = SyMUtil.getPersistence().get(selectQuery);	
  	if(!patchCountDO.isEmpty()){
  		// The count is the number of PatchDownloadHistory rows fetched, and it is 0 when none
  		// match or the query fails.
  		count = patchCountDO.size("PatchDownloadHistory");
  		} } 	catch(Exception ee){
 		ee.printStackTrace();
 	}
	return count;
 }
 
 /**
  * Method to get the count for each statusId for a particular history. 
  * @param historyId
  * @return patchJson
  */
 public JSONObject getDloadPatchCountJsonForHistory(Long historyId){
  JSONObject patchJson = new JSONObject();
  Connection conn = null;
  DataSet dataSet = null;
	try{
    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskHistory"));
    Join join = new Join("TaskHistory","PatchDownloadHistory",new String[]{"TASK_HISTORY_ID"},new String[]{"TASK_HISTORY_ID"},Join.INNER_JOIN);
    selectQuery.addJoin(join);
    
    Criteria crit1= new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"),historyId,QueryConstants.EQUAL);
    selectQuery.setCriteria(crit1);

    Column patchIdCol = Column.getColumn("PatchDownloadHistory", "PATCH_ID");
    Column statusCol = Column.getColumn("PatchDownloadHistory", "STATUS_ID");
    // The query selects STATUS_ID and the patch count, in that order, so the loop below reads the
    // status at index 1 and the count at index 2.
    selectQuery.addSelectColumn(statusCol);   
    Column patchColCount = patchIdCol.count();
    patchColCount.setColumnAlias("Count");
    selectQuery.addSelectColumn(patchColCount);
 
    List list = new ArrayList();
    list.add(statusCol);
    GroupByClause groupBy = new GroupByClause(list);
    selectQuery.setGroupByClause(groupBy);
    RelationalAPI relapi = RelationalAPI.getInstance();
    conn = relapi.getConnection();
    dataSet = relapi.executeQuery(selectQuery, conn);
    String statusId = null;
    int patchCount = 0;
    if(dataSet != null){
      while(dataSet.next()){
        // Status ids become string keys, so the keys look like "224".
        statusId = dataSet.getInt(1) + "" ;
        patchCount = dataSet.getInt(2);
        patchJson.put(statusId, patchCount);
    }
	}	} 	catch(Exception ee){
 		ee.printStackTrace();
 	}finally{
 	  try{
      if (dataSet!=null){dataSet.close();}
      if (conn!=null){conn.close();}
    } catch(Exception ee){ 
      ee.printStackTrace();
    } 
  } 
  // Statuses 221 to 224 always appear in the result, with 0 when no patch had that status. This
  // holds even after a query failure, so callers can read these keys without a presence check.
  try{
    if(!patchJson.has("222"))
    {
      patchJson.put("222", 0);
    }
    if(!patchJson.has("224"))
    {
      patchJson.put("224", 0);
    }
     if(!patchJson.has("223"))
    {
      patchJson.put("223", 0);
    }
     if(!patchJson.has("221"))
    {
      patchJson.put("221", 0);
    }
    }catch(Exception ee){
     ee.printStackTrace();
    }
   return patchJson;
 }
 
 public Long getTaskIdFromHistoryID(Long historyId){
 	Long taskId = null;
 	try{
	    Criteria crit = new Criteria(Column.getColumn("TaskHistory", "TASK_HISTORY_ID"),historyId,QueryConstants.EQUAL);
	    DataObject taskDO = SyMUtil.getPersistence().get("TaskHistory", crit);
	    if(!taskDO.isEmpty()){
	    	Row taskRow = taskDO.getRow("TaskHistory");
	    	taskId = (Long)taskRow.get("TASK_ID");
	    }
 	}
 	catch(Exception ee){
 		ee.printStackTrace();
 	}
 	return taskId;
 }
 
 public Long getHistoryIdFromTaskId(Long taskId){
  	Long histId = null;
  	try{
 	    Criteria crit = new Criteria(Column.getColumn("UpdatedTaskHistory", "TASK_ID"),taskId,QueryConstants.EQUAL);
 	    DataObject taskDO = SyMUtil.getPersistence().get("UpdatedTaskHistory", crit);
 	    if(!taskDO.isEmpty()){
 	    	Row taskRow = taskDO.getRow("UpdatedTaskHistory");
 	    	histId = (Long)taskRow.get("TASK_HISTORY_ID");
 	    }
  	}
  	catch(Exception ee){
  		ee.printStackTrace();
  	}
	return histId;
  }
 
 public Long getTaskIdFromCollection(Long collectionId){
 	Long taskId = null;
 	try{
         SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskHistory"));
         Join scanJoin = new Join("TaskHistory","APDScanCollHistory",new String[]{"TASK_HISTORY_ID"},new String[]{"TASK_HISTORY_ID"},Join.INNER_JOIN);
         // The scan join uses join type 2 and the deploy join uses type 1, so the results depend
         // on how those two join types behave. The collection id is matched against either the
         // scan or the deploy collection column.
         Join deployJoin = new Join("TaskHistory","APDDeployCollHistory",new String[]{"TASK_HISTORY_ID"},new String[]{"TASK_HISTORY_ID"},Join.LEFT_JOIN);
         selectQuery.addJoin(scanJoin);
         selectQuery.addJoin(deployJoin);
         Column scanCollColumns = Column.getColumn("APDScanCollHistory", "*");
         Column deployCollColumns = Column.getColumn("APDDeployCollHistory", "*");

         Column taskColumns = Column.getColumn("TaskHistory", "*");
         selectQuery.addSelectColumn(scanCollColumns);
         selectQuery.addSelectColumn(deployCollColumns);
     	  selectQuery.addSelectColumn(taskColumns);

         Column criteriaColumn1 = Column.getColumn("APDScanCollHistory","SCAN_COLL_ID");
         Column criteriaColumn2 = Column.getColumn("APDDeployCollHistory","DEPLOY_COLL_ID");
       

        Criteria criteria1 = new Criteria(criteriaColumn1,collectionId,QueryConstants.EQUAL);
        Criteria criteria2 = new Criteria(criteriaColumn2,collectionId,QueryConstants.EQUAL);
        selectQuery.setCriteria(criteria1.or(criteria2));
     		DataObject taskCollDO = SyMUtil.getPersistence().get(selectQuery);	

 	    if(!taskCollDO.isEmpty()){
 	    	// When several histories match, only the row returned by getRow is used.
 	    	Row taskRow = taskCollDO.getRow("TaskHistory");
 	    	taskId = (Long)taskRow.get("TASK_ID");
 	    }
 	}
 	catch(Exception ee){
 		ee.printStackTrace();
 	}
 	return taskId;
 	
 }
 
 
 /**
  * Method return the DO for the TasktoCollecton table with all entries.
  * @return taskToCollDO
  */
 public DataObject getTaskToCollDO(){
 	DataObject taskToCollDO = null;
 	try{
 		// This call's result is not used. The fetch below passes a null criteria to read the whole
 		// TaskToCollection table.
 		SyMUtil.getPersistence();
 		Criteria criteria  = null;
 		taskToCollDO = SyMUtil.getPersistence().get("TaskToCollection", criteria);
 	}
 	catch(Exception ee){
 		ee.printStackTrace();
 	}
   return taskToCollDO;
 	
 }
 
 public Long getDeployCollIdFromHistoryId(long historyId){
 	Long deployId = null;
 	try{
 		Criteria criteria = new Criteria(Column.getColumn("APDDeployCollHistory", "TASK_HISTORY_ID"),historyId,QueryConstants.EQUAL);
 		DataObject taskDO = SyMUtil.getPersistence().get("APDDeployCollHistory", criteria );
 		if(!taskDO.isEmpty()){
 			// Only the first linked deploy collection is returned when a history has several.
 			Row taskRow = taskDO.getFirstRow("APDDeployCollHistory");
    	    deployId = (Long)taskRow.get("DEPLOY_COLL_ID");
 		}
 	
 	}
 	catch(Exception ee){
 		ee.printStackTrace();
 	}
 		return deployId;
 	
 }
 
public Long getScanCollIdFromHistoryId(long historyId){
 	Long scanId = null;
 	try{
 		Criteria criteria = new Criteria(Column.getColumn("APDScanCollHistory", "TASK_HISTORY_ID"),historyId,QueryConstants.EQUAL);
 		DataObject taskDO = SyMUtil.getPersistence().get("APDScanCollHistory", criteria );
 		if(!taskDO.isEmpty()){
 			// Only the first linked scan collection is returned when a history has several.
 			Row taskRow = taskDO.getFirstRow("APDScanCollHistory");
    	    scanId = (Long)taskRow.get("SCAN_COLL_ID");
 		}
 	
 	}
 	catch(Exception ee){
 		ee.printStackTrace();
 	}
 		return scanId;
 	
 }

public Long getScanCollIdFromTaskId(Long taskId){
 	Long scanId = null;
 	try{
 		// This lookup starts from UpdatedTaskHistory, while the deploy lookup below starts from
 		// TaskHistory.
 		Criteria criteria = new Criteria(Column.getColumn("UpdatedTaskHistory", "TASK_ID"),taskId,QueryConstants.EQUAL);
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UpdatedTaskHistory"));
        Join join = new Join("UpdatedTaskHistory","APDScanCollHistory",new String[]{"TASK_HISTORY_ID"},new String[]{"TASK_HISTORY_ID"},Join.INNER_JOIN);
        selectQuery.addJoin(join);
        Column taskColumns = Column.getColumn("UpdatedTaskHistory", "*");
        Column scanColumns = Column.getColumn("APDScanCollHistory", "*");
        selectQuery.addSelectColumn(taskColumns);
    	  selectQuery.addSelectColumn(scanColumns);

        selectQuery.setCriteria(criteria);
     	DataObject taskDO = SyMUtil.getPersistence().get(selectQuery);	
 		if(!taskDO.isEmpty()){
 			Row taskRow = taskDO.getFirstRow("APDScanCollHistory");
    	    scanId = (Long)taskRow.get("SCAN_COLL_ID");
 		}
 	
 	}
 	catch(Exception ee){
 		ee.printStackTrace();
 	}
 		return scanId;
 	
 }

public Long getDeployCollIdFromTaskId(Long taskId){
 	Long deployId = null;
 	try{
 		Criteria criteria = new Criteria(Column.getColumn("TaskHistory", "TASK_ID"),taskId,QueryConstants.EQUAL);
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskHistory"));
        Join join = new Join("TaskHistory","APDDeployCollHistory",new String[]{"TASK_HISTORY_ID"},new String[]{"TASK_HISTORY_ID"},Join.INNER_JOIN);
        selectQuery.addJoin(join);
        Column taskColumns = Column.getColumn("TaskHistory", "*");
        Column deployColumns = Column.getColumn("APDDeployCollHistory", "*");
        selectQuery.addSelectColumn(taskColumns);
    	  selectQuery.addSelectColumn(deployColumns);

        selectQuery.setCriteria(criteria);
     	DataObject taskDO = SyMUtil.getPersistence().get(selectQuery);	
 		if(!taskDO.isEmpty()){
 			Row taskRow = taskDO.getFirstRow("APDDeployCollHistory");
    	    deployId = (Long)taskRow.get("DEPLOY_COLL_ID");
 		}
 	
 	}
 	catch(Exception ee){
 		ee.printStackTrace();
 	}
 		return deployId;
 	
 }
 
 /**
  * Method to populate the entries to History PatchStatus Table
  * @param historyId
  */
public void populatehistoryPatchStatus(Long historyId){
 try{
   DataObject patchHistoryDO = SyMUtil.getPersistence().constructDataObject();
   Row patchHistoryRow = new Row("HistoryPatchStatus");
   patchHistoryRow.set("TASK_HISTORY_ID", historyId);
   patchHistoryRow.set("PATCH_STATUS", "Not Started");
   // Each history starts at status 216 with the text "Not Started". Calling this twice for the
   // same history adds a second row, or fails on a key, depending on the table.
   patchHistoryRow.set("PATCH_STATUS_ID", Integer.valueOf(216));
   patchHistoryDO.addRow(patchHistoryRow);
   SyMUtil.getPersistence().add(patchHistoryDO);
 }
 catch(Exception ex){
	 ex.printStackTrace();
 }
 
 }
 
  
/**
 * Method to update the Patch status for a history Id
 * @param historyId
 * @param status
 * @param statusId
 */
public void updateHistoryPatchStatus(Long historyId,String status,int statusId){
  try{
  	// This uses the one-argument overload that reads HistoryPatchStatus, not the
  	// PatchDownloadHistory overload. If the row has not been created by
  	// populatehistoryPatchStatus, the update fails and the error is only printed.
  	DataObject patchHistoryDO = getPatchHistoryDO(historyId);
    Row patchHistoryRow = patchHistoryDO.getRow("HistoryPatchStatus");
    patchHistoryRow.set("PATCH_STATUS", status);
    patchHistoryRow.set("PATCH_STATUS_ID", statusId);
    patchHistoryDO.updateRow(patchHistoryRow);
    SyMUtil.getPersistence().update(patchHistoryDO);
  }
  catch(Exception ee){
  	ee.printStackTrace();
  }
}

private static DataObject getPatchHistoryDO(Long historyId) throws Exception{
	Criteria crit = new Criteria(Column.getColumn("HistoryPatchStatus", "TASK_HISTORY_ID"),historyId,QueryConstants.EQUAL);
	DataObject patchHistoryDO = SyMUtil.getPersistence().get("HistoryPatchStatus",crit);
	return patchHistoryDO;
}

    /**
     * Returns 0 when there is no status row or when the lookup fails, so 0 cannot be told apart
     * from an error.
     */
    public int getPatchStatus(Long historyId) {
        int statusId = 0;
        try {
            SyMUtil.getPersistence();
            String tableName = "HistoryPatchStatus";
            Criteria cri = new Criteria(Column.getColumn(tableName, "TASK_HISTORY_ID"), historyId, QueryConstants.EQUAL);
            DataObject patchStatusDO = SyMUtil.getPersistence().get(tableName, cri);
            if (!patchStatusDO.isEmpty()) {
                Row patchStatusRow = patchStatusDO.getFirstRow(tableName);
                statusId = (Integer) patchStatusRow.get("PATCH_STATUS_ID");
            }
        }catch(Exception ee) {
            ee.printStackTrace();
        }
        return statusId;
    }


    /**
     * Defaults to platform 1 when the task row is missing or the lookup fails.
     */
    public int getTaskPlatForm(Long taskId) {
        int platFormID = 1;
        try {
            SyMUtil.getPersistence();
            String tableName = "APDTasks";
            Criteria cri = new Criteria(Column.getColumn(tableName, "TASK_ID"), taskId, QueryConstants.EQUAL);
            DataObject taskDO = SyMUtil.getPersistence().get(tableName, cri);
            if (!taskDO.isEmpty()) {
                Row taskRow = taskDO.getFirstRow(tableName);
                platFormID = (Integer) taskRow.get("PLATFORM_ID");
            }
        }catch(Exception ee) {
            ee.printStackTrace();
        }
        return platFormID;
    }


       /**
        * When several rows match, the last one read wins. Returns null if none match or on error.
        */
       public Long getCollectionFromTaskAndConfig(Long taskId,Integer configId){
        Long collectionId = null;
        try {

            Persistence persistence = SyMUtil.getPersistence();

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
            Join Join1 = new Join("CfgDataToCollection", "TaskToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN);
            Join Join2 = new Join("CfgDataToCollection", "ConfigData",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN);

            selectQuery.addJoin(Join1);
            selectQuery.addJoin(Join2);


            Column taskToCollColumns = Column.getColumn("TaskToCollection", "*");
            selectQuery.addSelectColumn(taskToCollColumns);
            Column criteriaColumn1 = Column.getColumn("TaskToCollection", "TASK_ID");
            Column criteriaColumn2 = Column.getColumn("ConfigData", "CONFIG_ID");

            Criteria criteria1 = new Criteria(criteriaColumn2,configId,QueryConstants.EQUAL);
            Criteria criteria2 = new Criteria(criteriaColumn1,taskId,QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria1.and(criteria2));

            DataObject taskToCollectionDO = persistence.get(selectQuery);
            logger.log(Level.FINE,"taskToCollectionDO :: "+taskToCollectionDO);
            Iterator configData = taskToCollectionDO.getRows("TaskToCollection");
            while(configData.hasNext()){
                Row r = (Row) configData.next();
                collectionId = (Long)r.get("COLLECTION_ID");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return collectionId;
    }



    public void addToTaskToUpdates(Long taskId,Integer updateId) {
        try {
            DCLicenseImpl licObj = new DCLicenseImpl();
            boolean isProfEdition = licObj.isProfessionalEdition();
            boolean needUpdate = true;
            // Update id 4 is never recorded for the professional edition; every other id, in any
            // edition, gets one row with STATUS true.
            if((updateId.intValue() == 4 ) && isProfEdition) {
                needUpdate = false;
            }
            if(needUpdate) {
                DataObject updateDO = SyMUtil.getPersistence().constructDataObject();
                Row updateRow = new Row("APDTaskToUpdates");
                boolean status=true;
                updateRow.set("TASK_ID", taskId);
                updateRow.set("UPDATE_ID", updateId);
                updateRow.set("STATUS",status);
                updateDO.addRow(updateRow);
                SyMUtil.getPersistence().add(updateDO);
            }
        }catch(Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * A failure in the add is only printed, so callers are not told when the row was not stored.
     */
    public void addToTaskToSeverities(Long taskId,Integer updatedId,Integer severityId,Boolean status) {
        try {
            DataObject severityDO = SyMUtil.getPersistence().constructDataObject();
            Row severityRow = new Row("APDTaskToSeverity");
            severityRow.set("TASK_ID", taskId);
            severityRow.set("UPDATE_ID", updatedId);
            severityRow.set("SEVERITY_ID", severityId);
            severityRow.set("STATUS", status);
            severityDO.addRow(severityRow);
            SyMUtil.getPersistence().add(severityDO);
        }catch(Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * The filter row and its application rows are added in one DataObject, so each application row
     * can reference the filter row's TASK_APP_ID before it is stored.
     */
    public void addToTaskApplications(Long taskId,Integer appType,Integer appStatus,String applications) {
        try {
            DataObject appDO = SyMUtil.getPersistence().constructDataObject();
            Row appRow = new Row("APDTaskToAppTypeFilter");
            appRow.set("TASK_ID", taskId);
            appRow.set("APP_TYPE", appType);
            appRow.set("FILTER_TYPE", appStatus);
            appDO.addRow(appRow);
            // A filter type of 0 stores no application rows. Any other value needs a
            // comma-separated list of integers, for example "12,40" gives two rows. A null list or
            // a non-numeric entry throws, and then nothing is added at all.
            if(appStatus != 0) {
                String[] appIds = applications.split(",");
                for(int i=0;i<appIds.length;i++) {
                    Row appRelRow = new Row("APDTaskToApplications");
                    appRelRow.set("TASK_APP_ID",appRow.get("TASK_APP_ID"));
                    appRelRow.set("PRODUCT_ID",Integer.valueOf(appIds[i]));
                    appDO.addRow(appRelRow);
                }
            }
            SyMUtil.getPersistence().add(appDO);
        }catch(Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * The inner join means a filter row with no application rows is not returned. Returns null on
     * failure.
     */
    public DataObject getAPDApplicationDO(Long taskId,Integer appType) {
        DataObject apdAppDO = null;

        try {

            Persistence persistence = SyMUtil.getPersistence();

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("APDTaskToAppTypeFilter"));
            Join Join1 = new Join("APDTaskToAppTypeFilter", "APDTaskToApplications",new String[]{"TASK_APP_ID"},new String[]{"TASK_APP_ID"},Join.INNER_JOIN);

            selectQuery.addJoin(Join1);


            Column appTypeColumns = Column.getColumn("APDTaskToAppTypeFilter", "*");
            Column appCols = Column.getColumn("APDTaskToApplications", "*");
            selectQuery.addSelectColumn(appTypeColumns);
            selectQuery.addSelectColumn(appCols);
            Column criteriaColumn = Column.getColumn("APDTaskToAppTypeFilter", "TASK_ID");
            Criteria criteria = new Criteria(criteriaColumn,taskId,QueryConstants.EQUAL);
            Criteria appTypeCrit = new Criteria(Column.getColumn("APDTaskToAppTypeFilter","APP_TYPE"),appType,QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria.and(appTypeCrit));
            apdAppDO = persistence.get(selectQuery);
        }catch(Exception ee) {
            ee.printStackTrace();
        }

        return apdAppDO;
    }

    /**
     * Returns 0 when there is no filter row or when the lookup fails, the same value as a stored
     * filter type of 0.
     */
    public int getAPDAppTypeFilter(Long taskId,Integer appType) {
        int appFilterType = 0;
        try {
            Persistence persistence = SyMUtil.getPersistence();

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("APDTaskToAppTypeFilter"));


            Column appTypeColumns = Column.getColumn("APDTaskToAppTypeFilter", "*");

            selectQuery.addSelectColumn(appTypeColumns);
            Column criteriaColumn = Column.getColumn("APDTaskToAppTypeFilter", "TASK_ID");
            Criteria criteria = new Criteria(criteriaColumn,taskId,QueryConstants.EQUAL);
            Criteria appTypeCrit = new Criteria(Column.getColumn("APDTaskToAppTypeFilter","APP_TYPE"),appType,QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria.and(appTypeCrit));
            DataObject apdAppDO = persistence.get(selectQuery);
            if(!apdAppDO.isEmpty()) {
                Row filterRow = apdAppDO.getFirstRow("APDTaskToAppTypeFilter");
                appFilterType = (Integer)filterRow.get("FILTER_TYPE");
            }
        }catch(Exception ee) {
            ee.printStackTrace();
        }
        return appFilterType;
    }

    /**
     * Returns null when no rows match, or when the lookup fails, because a null DataObject throws
     * here and the exception is swallowed; it never returns an empty array.
     */
    public Integer[] getApplicationsForTask(Long taskId,Integer appType) {
        Integer[] appList = null;
        try {
            DataObject applicationDO = getAPDApplicationDO(taskId,appType);
            if(!applicationDO.isEmpty()) {
                Iterator it = applicationDO.getRows("APDTaskToApplications");
                int size = applicationDO.size("APDTaskToApplications");
                // The array is sized from the row count of the joined table, so every product id
                // gets a slot.
                appList = new Integer[size];
                int i = 0;
                while(it.hasNext()) {
                    Row r = (Row)it.next();
                    appList[i] = (Integer)r.get("PRODUCT_ID");
                    i++;
                }
            }

        }catch(Exception ee) {
            ee.printStackTrace();
        }
        return appList;
    }

    /**
     * The inner joins return nothing unless the task has rows in both TaskDetails and
     * APDRetrySettings. Returns null on failure.
     */
    public DataObject getAPDRetryDO(Long taskId) {
            DataObject apdRetryDO = null;

            try {

                Persistence persistence = SyMUtil.getPersistence();

                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskToAPDRetrySettings"));
                Join Join1 = new Join("TaskToAPDRetrySettings", "TaskDetails",new String[]{"TASK_ID"},new String[]{"TASK_ID"},Join.INNER_JOIN);
                Join Join2 = new Join("TaskToAPDRetrySettings", "APDRetrySettings",new String[]{"RETRY_SETTINGS_ID"},new String[]{"RETRY_SETTINGS_ID"},Join.INNER_JOIN);

                selectQuery.addJoin(Join1);
                selectQuery.addJoin(Join2);

                Column taskColumns = Column.getColumn("TaskDetails", "*");
                Column taskToAPDRetryCols = Column.getColumn("TaskToAPDRetrySettings", "*");
                Column apdRetryCols = Column.getColumn("APDRetrySettings", "*");


                selectQuery.addSelectColumn(taskColumns);
                selectQuery.addSelectColumn(apdRetryCols);
                selectQuery.addSelectColumn(taskToAPDRetryCols);

                Column criteriaColumn = Column.getColumn("TaskDetails", "TASK_ID");
                Criteria criteria = new Criteria(criteriaColumn,taskId,QueryConstants.EQUAL);

                selectQuery.setCriteria(criteria);
                apdRetryDO = persistence.get(selectQuery);
            }catch(Exception ee) {
                ee.printStackTrace();
            }

            return apdRetryDO;
        }

    /**
     * Each delete runs only if its lookup returned a row. An exception stops the remaining deletes
     * and is swallowed, so a failure part-way leaves later settings in place.
     */
    public void deleteDeploySettingsTables(Long taskId){
        try{
            DataObject DCRebootDo=getDCRebootPolicyDO(taskId);
            if (DCRebootDo!=null){
                Row dcRebootRow= DCRebootDo.getRow("DCRebootPolicy");
                if (dcRebootRow!=null){
                    DataAccess.delete(dcRebootRow);
                }
            }
            DataObject deploymentDo=getDeploymentSettingsDO(taskId);
            if (deploymentDo!=null){
                Row deploymentRow= deploymentDo.getRow("DeploymentSettings");
                if (deploymentRow!=null){
                    DataAccess.delete(deploymentRow);
                }
            }
            DataObject APDRetryDO = getAPDRetryDO(taskId);
            if (APDRetryDO!=null){
                Row apdRetrySettingsRow= APDRetryDO.getRow("APDRetrySettings");
                if (apdRetrySettingsRow!=null){
                    DataAccess.delete(apdRetrySettingsRow);
                }
            }

        }catch(Exception ee) {
            ee.printStackTrace();
        }
    }


     /**
      * Copies the list into a Long array. Every element must be a Long, or the cast throws and the
      * error is rethrown as SyMException 1002.
      */
     public DataObject getDependencyPatchDO(ArrayList patchList) throws SyMException{
        DataObject patchDependencyDO = null;
        try {
            int size = patchList.size();
            Long patchIDS[] = new Long[size];
            for(int i=0;i<size;i++){
              patchIDS[i]=(Long)patchList.get(i);
            }
            logger.log(Level.INFO,"Getting dependency patches for "+patchList);
            patchDependencyDO = EPMPatchUtil.getInstance().getPatchDependencyDOForPatchIDS(patchIDS);
            return patchDependencyDO;
            }
        catch(Exception ex) {
            logger.log(Level.SEVERE,"Problem while getting the Dependency Patch DataObject: ",ex);
            throw new SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
            }
        }
     /**
      * Post-dependency counterpart of getDependencyPatchDO(ArrayList), with the same Long-element
      * rule and error handling.
      */
     public DataObject getPostDependencyPatchDO(ArrayList patchList) throws SyMException{
        DataObject patchDependencyDO = null;
        try {
            int size = patchList.size();
            Long patchIDS[] = new Long[size];
            for(int i=0;i<size;i++){
              patchIDS[i]=(Long)patchList.get(i);
            }
            logger.log(Level.INFO,"Getting post dependency patches for "+patchList);
            patchDependencyDO = EPMPatchUtil.getInstance().getPatchPostDependencyDOForPatchIDS(patchIDS);
            return patchDependencyDO;
        }
        catch(Exception ex) {
            logger.log(Level.SEVERE,"Problem while getting the Dependency Patch DataObject: ",ex);
            throw new SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
        }
    }

    /**
     * Filters the collection's install-patch rows against the dependency data, then returns that
     * filtered object merged with the dependency data. Any failure is logged and rethrown as
     * SyMException with code 1002.
     */
    public DataObject getDependencyPatchDO(Long collectionID) throws SyMException {
        DataObject patchDependencyDO = null;
        DataObject tempDO = null;
        try {

             Persistence persistence =null;
             persistence = SyMUtil.getPersistence();

             SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
             Join join1 = new Join("Collection","CfgDataToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN);
             Join join2 = new Join("CfgDataToCollection","InstallPatchConfig",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN);
             selectQuery.addJoin(join1);
             selectQuery.addJoin(join2);

             Column col1 = Column.getColumn("Collection","COLLECTION_ID");
             Column col2 = Column.getColumn("CfgDataToCollection","COLLECTION_ID");
             Column col3 = Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID");
             Column col4 = Column.getColumn("InstallPatchConfig","PATCH_ID");
            Column col5 = Column.getColumn("InstallPatchConfig","INSTALL_PATCH_ID");
            Column col6 = Column.getColumn("InstallPatchConfig","CONFIG_DATA_ID");
             selectQuery.addSelectColumn(col1);
             selectQuery.addSelectColumn(col2);
             selectQuery.addSelectColumn(col3);
             selectQuery.addSelectColumn(col4);
            selectQuery.addSelectColumn(col5);
            selectQuery.addSelectColumn(col6);

            Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
             selectQuery.setCriteria(criteria);
             patchDependencyDO = persistence.get(selectQuery);
             
             Object patchIDS[] = EPMPatchUtil.getInstance().getColumnValues(patchDependencyDO,"InstallPatchConfig","PATCH_ID");
             tempDO = EPMPatchUtil.getInstance().getPatchDependencyDOForPatchIDS(patchIDS);
             Object[] deppatchIDS = EPMPatchUtil.getInstance().getColumnValues(tempDO, "PatchDeployDependency", "PATCHID");
             Criteria tempCri = null;
            if(deppatchIDS != null){
                tempCri = new Criteria(new Column("InstallPatchConfig", "PATCH_ID"), deppatchIDS, QueryConstants.NOT_IN);
            }else{
                tempCri = new Criteria(new Column("InstallPatchConfig", "PATCH_ID"), null, QueryConstants.NOT_EQUAL);
                // With no dependency ids found, every Collection row is dropped from the in-memory
                // result, and the NOT_EQUAL-null criteria is used to match install rows.
                patchDependencyDO.deleteRows("Collection",(Criteria)null);
            }
     Iterator it = patchDependencyDO.getRows("InstallPatchConfig", tempCri);

               // Each install row whose patch is not among the dependency ids has its
               // CfgDataToCollection link removed, so only links for dependency patches are kept.
               while(it.hasNext()){
                Row r = (Row)it.next();
              Long cfgDataId=(Long)r.get("CONFIG_DATA_ID");
              Criteria delCri = new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"),cfgDataId, QueryConstants.EQUAL);
              patchDependencyDO.deleteRows("CfgDataToCollection",delCri);
               }
                 // All InstallPatchConfig rows are dropped once their links have been processed,
                 // so this must come after the loop above.
                 patchDependencyDO.deleteRows("InstallPatchConfig",(Criteria)null);
                ((WritableDataObject)patchDependencyDO).clearOperations();
                // The merge must follow the clear, so the merged dependency rows are not affected
                // by the clearing.
                patchDependencyDO.merge(tempDO);
            return patchDependencyDO;
        }
        catch(Exception ex) {
            logger.log(Level.SEVERE,"Problem while getting the Dependency Patch DataObject: ",ex);
            throw new SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
        }
    }

    /**
     * Same filtering as getDependencyPatchDO(Long), but against post-dependency data, matching the
     * PostDependencyPatch table's PATCHID column.
     */
    public DataObject getPostDependencyPatchDO(Long collectionID) throws SyMException {
        DataObject patchDependencyDO = null;
        DataObject tempDO = null;
        try {

             Persistence persistence =null;
             persistence = SyMUtil.getPersistence();

             SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
             Join join1 = new Join("Collection","CfgDataToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN);
             Join join2 = new Join("CfgDataToCollection","InstallPatchConfig",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN);
             selectQuery.addJoin(join1);
             selectQuery.addJoin(join2);

             Column col1 = Column.getColumn("Collection","COLLECTION_ID");
             Column col2 = Column.getColumn("CfgDataToCollection","COLLECTION_ID");
             Column col3 = Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID");
             Column col4 = Column.getColumn("InstallPatchConfig","PATCH_ID");
            Column col5 = Column.getColumn("InstallPatchConfig","INSTALL_PATCH_ID");
            Column col6 = Column.getColumn("InstallPatchConfig","CONFIG_DATA_ID");
             selectQuery.addSelectColumn(col1);
             selectQuery.addSelectColumn(col2);
             selectQuery.addSelectColumn(col3);
             selectQuery.addSelectColumn(col4);
            selectQuery.addSelectColumn(col5);
            selectQuery.addSelectColumn(col6);

            Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
             selectQuery.setCriteria(criteria);
             patchDependencyDO = persistence.get(selectQuery);

             Object patchIDS[] = EPMPatchUtil.getInstance().getColumnValues(patchDependencyDO,"InstallPatchConfig","PATCH_ID");
             tempDO = EPMPatchUtil.getInstance().getPatchPostDependencyDOForPatchIDS(patchIDS);
             Object[] deppatchIDS = EPMPatchUtil.getInstance().getColumnValues(tempDO, "PostDependencyPatch", "PATCHID");
             Criteria tempCri = null;
                        if(deppatchIDS != null){
                            tempCri = new Criteria(new Column("InstallPatchConfig", "PATCH_ID"), deppatchIDS, QueryConstants.NOT_IN);
                        }else{
                            tempCri = new Criteria(new Column("InstallPatchConfig", "PATCH_ID"), null, QueryConstants.NOT_EQUAL);
                            // With no post-dependency ids, every Collection row is removed from
                            // the in-memory result.
                            patchDependencyDO.deleteRows("Collection",(Criteria)null);
                        }
             Iterator it = patchDependencyDO.getRows("InstallPatchConfig", tempCri);

               // Unlinks config data whose patch is not a post-dependency patch.
               while(it.hasNext()){
                Row r = (Row)it.next();
              Long cfgDataId=(Long)r.get("CONFIG_DATA_ID");
              Criteria delCri = new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"),cfgDataId, QueryConstants.EQUAL);
              patchDependencyDO.deleteRows("CfgDataToCollection",delCri);
               }
                 patchDependencyDO.deleteRows("InstallPatchConfig",(Criteria)null);
                ((WritableDataObject)patchDependencyDO).clearOperations();
                patchDependencyDO.merge(tempDO);
            return patchDependencyDO;
        }
        catch(Exception ex) {
            logger.log(Level.SEVERE,"Problem while getting the Dependency Patch DataObject: ",ex);
            throw new SyMException(1002,ex.getMessage(),ex.fillInStackTrace());
        }
    }
    
/**
 * Loads the service-pack rows of a collection, keeps only the ones other service packs depend on,
 * and merges in the dependency rows; throws SyMException with code 1002 on any failure.
 */
public DataObject getDepPatchDOForSP(Long collectionID) throws SyMException {
		DataObject spDependencyDO = null;
		try {
			DataObject tempDO = null;
			Persistence persistence =null;
			persistence = SyMUtil.getPersistence();
			
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
			
			Join join1 = new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN);
			Join join2 = new Join("CfgDataToCollection", "InstallSPConfig", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN);
			
			selectQuery.addJoin(join1);
			selectQuery.addJoin(join2);
			Column col1 = Column.getColumn("Collection", "COLLECTION_ID");
			Column col2 = Column.getColumn("CfgDataToCollection", "COLLECTION_ID");
			Column col3 = Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID");
			Column col4 = Column.getColumn("InstallSPConfig", "SERVICEPACK_ID");
			Column col5 = Column.getColumn("InstallSPConfig", "INSTALL_SERVICEPACK_ID");
			Column col6 = Column.getColumn("InstallSPConfig", "CONFIG_DATA_ID");
			
			selectQuery.addSelectColumn(col1);
			selectQuery.addSelectColumn(col2);
			selectQuery.addSelectColumn(col3);
			selectQuery.addSelectColumn(col4);
			selectQuery.addSelectColumn(col5);
			selectQuery.addSelectColumn(col6);

            Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
			spDependencyDO = persistence.get(selectQuery);
			// The service pack ids found in the collection drive the dependency lookup, so an
			// empty collection yields an empty id array here.
			Object[] dependentSpArray = EPMPatchUtil.getInstance().getColumnValues(spDependencyDO, "InstallSPConfig", "SERVICEPACK_ID");
			tempDO = EPMPatchUtil.getInstance().getSPDependencyDOForSpIDS(dependentSpArray);
			Object[] depSpIDS = EPMPatchUtil.getInstance().getColumnValues(tempDO, "SPDeployDependency", "SERVICEPACKID");

			Criteria tempCri = null;
			// With dependency ids, the config links of service packs outside that set are marked
			// deleted; with none, the Collection rows are removed as well.
			if (depSpIDS != null) {
				tempCri = new Criteria(new Column("InstallSPConfig", "SERVICEPACK_ID"), depSpIDS, QueryConstants.NOT_IN);
			} else {
				tempCri = new Criteria(new Column("InstallSPConfig", "SERVICEPACK_ID"), null, QueryConstants.NOT_EQUAL);
				spDependencyDO.deleteRows("Collection", (Criteria) null);
			}
			Iterator it = spDependencyDO.getRows("InstallSPConfig", tempCri);
			while (it.hasNext()) {
				Row r = (Row) it.next();
				Long cfgDataId = (Long) r.get("CONFIG_DATA_ID");
				Criteria delCri = new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"), cfgDataId, QueryConstants.EQUAL);
				spDependencyDO.deleteRows("CfgDataToCollection", delCri);
			}
			// The InstallSPConfig rows are dropped from the returned object in every case; only
			// the collection and link rows and the merged dependency rows remain.
			spDependencyDO.deleteRows("InstallSPConfig", (Criteria) null);
                        ((WritableDataObject) spDependencyDO).clearOperations();
			// tempDO is merged after the clear so its rows are not affected by the deletes above.
			spDependencyDO.merge(tempDO);
			return spDependencyDO;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Problem while getting the Dependency Patch DataObject for ServicePack: ", ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
	}   

   //get distinct Patch Ids from the PatchDownloadHistory table, leaving out patches with download failed files
    public List getSuccessfullyDownloadedPatches(Long historyId)
    {
        List patchList = new ArrayList();
        try
        {
            // Operator 0 is used as equality here, the same as QueryConstants.EQUAL elsewhere in
            // this class.
            Criteria crit = new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"), historyId, QueryConstants.EQUAL);
            // Only rows with status 221 or 222 count as downloaded; a patch appearing under
            // several rows is added once.
            Criteria statusCrit = new Criteria(Column.getColumn("PatchDownloadHistory", "STATUS_ID"),new Integer[] {221,222},QueryConstants.IN);
            DataObject PatchHistoryDO = SyMUtil.getPersistence().get("PatchDownloadHistory", crit.and(statusCrit));
            if (!PatchHistoryDO.isEmpty()) {
                Iterator rows = PatchHistoryDO.getRows("PatchDownloadHistory");
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    Long patchId = (Long) row.get("PATCH_ID");
                    if(!(patchList.contains(patchId)))
                    {
                        patchList.add(patchId);
                    }
                }
            // patchList is never null here; the check only guards the empty case so no lookup runs
            // for an empty list.
            if(patchList != null && !patchList.isEmpty())
            {
                // A patch with any failed file is removed even if other rows for it show success.
                List failedPatchList = getPatchesWithDownloadFailedFiles(patchList);
                if(!failedPatchList.isEmpty()){
                    patchList.removeAll(failedPatchList);
                }
            }
           
          }
        }
        catch(Exception ee)
        {
           ee.printStackTrace();
        }
        
        return patchList;
        
    }

    /**
     * Returns the distinct ids among the given patches whose download history row for this task
     * has status 223; returns an empty list on error.
     */
    public List getPatchDownloadFailedPatches(Long historyId, Long[] patches)
    {
        List patchList = new ArrayList();
        try
        {
            Criteria crit = new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"), historyId, QueryConstants.EQUAL);
            Criteria statusCrit = new Criteria(Column.getColumn("PatchDownloadHistory", "STATUS_ID"),223,QueryConstants.EQUAL);
            Criteria patchesCrit = new Criteria(Column.getColumn("PatchDownloadHistory", "PATCH_ID"),patches,QueryConstants.IN);
            DataObject PatchHistoryDO = SyMUtil.getPersistence().get("PatchDownloadHistory", crit.and(statusCrit).and(patchesCrit));
            if (!PatchHistoryDO.isEmpty()) {
                Iterator rows = PatchHistoryDO.getRows("PatchDownloadHistory");
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    Long patchId = (Long) row.get("PATCH_ID");
                    if(!(patchList.contains(patchId)))
                    {
                        patchList.add(patchId);
                    }
                }
           }
        }
        catch(Exception ee)
        {
           ee.printStackTrace();
        }
        return patchList;
        
    }

    /**
     * Returns false only when the query succeeds and finds none of the patches in the collection;
     * on an error it stays true.
     */
    public boolean isPatchesPresentFordeletion(Long collectionID, List patchIds)
    {
        boolean isPatchesPresent = true;
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
            Criteria collCriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            // Passing an empty patchIds list gives an empty IN list; a null list throws and the
            // method returns true.
            Criteria patchCriteria = new Criteria(Column.getColumn("InstallPatchConfig","PATCH_ID"),patchIds.toArray(),QueryConstants.IN);
            Join cfgdatajoin = new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN);
            Join installpatchjoin = new Join("CfgDataToCollection", "InstallPatchConfig", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN);
            
            selectQuery.addJoin(cfgdatajoin);
            selectQuery.addJoin(installpatchjoin);
            selectQuery.addSelectColumn(new Column("Collection", "*"));
            selectQuery.addSelectColumn(new Column("CfgDataToCollection", "*"));
            selectQuery.addSelectColumn(new Column("InstallPatchConfig", "*"));
            
            selectQuery.setCriteria(collCriteria.and(patchCriteria));
            DataObject dbObject = SyMUtil.getPersistence().get(selectQuery);
            if(dbObject.isEmpty()){
               isPatchesPresent=false;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return isPatchesPresent;
    }
    /**
     * Removes the given patches and their config links from the collection, then renumbers
     * ORDER_OF_EXECUTION from 0 in row order for what remains.
     */
    public boolean removeDownloadFailedPatchesFromColln(Long collectionID, List patchIds)
    {
        boolean iscollPresent = true;
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
            Criteria collCriteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            
            Join cfgdatajoin = new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN);
            Join installpatchjoin = new Join("CfgDataToCollection", "InstallPatchConfig", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN);
            
            selectQuery.addJoin(cfgdatajoin);
            selectQuery.addJoin(installpatchjoin);
            selectQuery.addSelectColumn(new Column("Collection", "*"));
            selectQuery.addSelectColumn(new Column("CfgDataToCollection", "*"));
            selectQuery.addSelectColumn(new Column("InstallPatchConfig", "*"));
            
            selectQuery.setCriteria(collCriteria);
            DataObject dbObject = SyMUtil.getPersistence().get(selectQuery);
            for (int i = 0; i < patchIds.size(); i++) {
                Column col = Column.getColumn("InstallPatchConfig", "PATCH_ID");
                Criteria patchcriteria = new Criteria(col,patchIds.get(i),QueryConstants.EQUAL);
                // Only the first matching InstallPatchConfig row for each patch id is removed.
                Row patchRow = dbObject.getRow("InstallPatchConfig", patchcriteria);
                if(patchRow != null)
                {
                    Criteria cfgdatacriteria = new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"),patchRow.get("CONFIG_DATA_ID"),QueryConstants.EQUAL);
                    Row deleteRow = dbObject.getRow("CfgDataToCollection", cfgdatacriteria);
                    dbObject.deleteRows("CfgDataToCollection", deleteRow);
                    dbObject.deleteRows("InstallPatchConfig", patchRow);
                }
            }
            // The deletes are written before reloading so the renumbering sees only the surviving
            // config links.
            SyMUtil.getPersistence().update(dbObject);
            //updating order of execution
            dbObject = SyMUtil.getPersistence().get(selectQuery);
            Iterator cfgdataiterator = dbObject.getRows("CfgDataToCollection");
            int order = 0;
            while(cfgdataiterator.hasNext()){
                Row cfgDataToCollection = (Row) cfgdataiterator.next();
                // Example: with three remaining links the orders become 0, 1 and 2, whatever
                // values they held before.
                cfgDataToCollection.set("ORDER_OF_EXECUTION",order);
                dbObject.updateRow(cfgDataToCollection);
                order++;
            }
            // False means nothing of the collection was left to reload, including the Collection
            // row itself.
            if(dbObject.isEmpty()){
               iscollPresent=false;
            }
            SyMUtil.getPersistence().update(dbObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iscollPresent;
    }

    /**
     * True only when the deployment settings row for the task has CONTINUE_DEPLOYMENT equal to 1;
     * a missing row or an error gives false.
     */
    public boolean getDeploymentContinueStatus(Long taskId)
    {
        boolean contDeploy = false;
        try
        {
            DataObject deploymentDo = getDeploymentSettingsDO(taskId);
            if(deploymentDo != null)
            {
                Row deploymentRow = deploymentDo.getRow("DeploymentSettings");
                if(deploymentRow!=null)
                {
                    // A null CONTINUE_DEPLOYMENT fails on unboxing and is caught, giving false.
                    int continueDeploy = (Integer)deploymentRow.get("CONTINUE_DEPLOYMENT");
                    if(continueDeploy == 1)
                    {
                        contDeploy = true;
                    }
                }
            }
        }
        catch(Exception ee)
        {
          ee.printStackTrace();
        }
            return contDeploy;
    }
    
    /**
     * Assumes a ScheduledTaskDetails row exists for the task; getFirstRow is used directly on the
     * result.
     */
    public String getrepeatFreqForTaskId(Long taskId) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("ScheduledTaskDetails", "TASK_ID"), taskId, QueryConstants.EQUAL);
        DataObject schedTaskDO = SyMUtil.getPersistence().get("ScheduledTaskDetails", criteria);
        Row schedTaskRow = schedTaskDO.getFirstRow("ScheduledTaskDetails");
        String freq = (String) schedTaskRow.get("REPEAT_FREQUENCY");
        return freq;
    }

    /**
     * Returns null when the config has no InstallPatchConfig row or the lookup fails.
     */
    public Long getPatchIdFromConfig(Long configDataId) throws Exception {
        Long patchId = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("InstallPatchConfig", "CONFIG_DATA_ID"), configDataId, QueryConstants.EQUAL);
            DataObject installPatchDO = SyMUtil.getPersistence().get("InstallPatchConfig", criteria);
            if(!installPatchDO.isEmpty()){
                Row installPatchRow = installPatchDO.getFirstRow("InstallPatchConfig");
                patchId = (Long)installPatchRow.get("PATCH_ID");
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return patchId;
    }
    
    
    /**
     * Inserts or updates the InstallPatchStatus row for the resource and patch from the given
     * properties; errors are printed, not thrown.
     */
    public void addOrUpdateInstallPatchStatus(Properties prop) {
        DataObject installPatchStatusDO = null;
        Long resId = (Long)prop.get("resourceId");
        Long patchId = (Long)prop.get("patchId");
        // 0 is stored as the collection id on insert when none is supplied; on update the existing
        // value is kept instead.
        Long collection_Id = 0l;
        Object collection_Id1 = prop.get("collectionid");
        if (collection_Id1 != null) {
            collection_Id = (Long) prop.get("collectionid");
        }
        String remarks   = (String)prop.get("remarks");
        String[] args    = null;
        // Remarks come as one I18N string; the first part is the message key and the optional
        // second part its arguments.
        args     = I18NUtil.parseI18NString(remarks);
        remarks  = args[0];
        String remarksargs = null;
        if(args.length > 1){
            remarksargs = args[1];
        }
        try {
            installPatchStatusDO = getInstallPatchDO(resId, patchId);
            if(installPatchStatusDO.isEmpty()){
                installPatchStatusDO = SyMUtil.getPersistence().constructDataObject();
                Row installPatchRow = new Row("InstallPatchStatus");
                installPatchRow.set("RESOURCE_ID", resId);
                installPatchRow.set("PATCH_ID", patchId);
                installPatchRow.set("COLLECTION_ID", collection_Id);
                installPatchRow.set("DEPLOY_STATUS",(Integer)prop.get("deployStatus"));
                // deployStatusId must be present; a missing value fails on unboxing and aborts the
                // whole write.
                int deployStatusId = (Integer)prop.get("deployStatusId");
                installPatchRow.set("DEPLOY_STATUS_ID",deployStatusId);
                installPatchRow.set("REMARKS", remarks);
                installPatchRow.set("REMARKS_ARGS", remarksargs);
                installPatchRow.set("INSTALLED_TIME",(Long)prop.get("installTime"));
                installPatchRow.set("UPDATED_TIME",System.currentTimeMillis());
                if(prop.get("errCode")!=null) {
                	installPatchRow.set("ERROR_CODE",Integer.parseInt(prop.get("errCode").toString()));
                } 
                installPatchStatusDO.addRow(installPatchRow);
                SyMUtil.getPersistence().add(installPatchStatusDO);
            }else{
                // The row is loaded again here, so the earlier result is only used for the
                // emptiness check.
                installPatchStatusDO = getInstallPatchDO(resId, patchId);
                Row installPatchRow = installPatchStatusDO.getRow("InstallPatchStatus");
                int dbStatus = (Integer)installPatchRow.get("DEPLOY_STATUS_ID");
                int depStatus = (Integer)prop.get("deployStatusId");
                installPatchRow.set("DEPLOY_STATUS",(Integer)prop.get("deployStatus"));
                installPatchRow.set("DEPLOY_STATUS_ID",depStatus);
                
                if(collection_Id1 != null){
                    installPatchRow.set("COLLECTION_ID", collection_Id);
                }
                installPatchRow.set("REMARKS", remarks);
                installPatchRow.set("REMARKS_ARGS", remarksargs);
                if(dbStatus!=207 || depStatus!=209 || depStatus!=210 ){
                    installPatchRow.set("INSTALLED_TIME",(Long)prop.get("installTime"));
                    installPatchRow.set("UPDATED_TIME",System.currentTimeMillis());
                }
                
                if(prop.get("errCode")!=null) {
                    installPatchRow.set("ERROR_CODE",Integer.parseInt(prop.get("errCode").toString()));
                } else {
                	// With no errCode given, an update writes "-1" to ERROR_CODE, while an insert
                	// leaves it unset.
                	installPatchRow.set("ERROR_CODE","-1");
                }                
                
                if(dbStatus!=209 || dbStatus!=depStatus){
                    installPatchStatusDO.updateRow(installPatchRow);
                    SyMUtil.getPersistence().update(installPatchStatusDO);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns every InstallPatchStatus row for the resource and patch pair, which may be empty.
     */
    private static DataObject getInstallPatchDO(Long resourceId,Long patchId) throws Exception{
        Criteria crit = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
        Criteria crit1 = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), patchId, QueryConstants.EQUAL);
        DataObject installPatchDO = SyMUtil.getPersistence().get("InstallPatchStatus",crit.and(crit1));
        return installPatchDO;
    }
    /**
     * this method will return the Deployment Status of the resource id.
     * Returns 0 if the resource has patches with deploy status 206, otherwise 5.
     * @param resourceId
     * @return deployment status of the resource
     */
    public int getdeploymentStatus(Long resourceId)
    {
        Connection conn = null;
        DataSet dataSet = null;
        int depStatus = 5;
        try
        {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InstallPatchStatus"));
            Criteria resourceCriteria = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            Criteria statusCriteria = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), StatusConstants.PATCH_DEPLOY_FAIL, QueryConstants.EQUAL);
            query.setCriteria(resourceCriteria.and(statusCriteria));
            query.addSelectColumn(Column.getColumn("InstallPatchStatus", "PATCH_ID").count());
            conn = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(query,conn);
            int count = 0;
            if(dataSet != null){
                 // The count query returns a single row, so the loop keeps that one value.
                 while(dataSet.next()){
                      count = dataSet.getInt(1);
                 }
            }
            if(count > 0 )
            {
                depStatus = 0;
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.SEVERE,"Exception while executing getdeploymentStatus : ",ex.getStackTrace());
        }
        finally
        {
              try
              {
                   if(conn!=null)
                   {
                        conn.close();
                   }
                   if(dataSet!=null)
                   {
                        dataSet.close();
                   }
              }
              catch(SQLException e)
              {
                      logger.log(Level.SEVERE,"Exception while closing Connection or DataSet",e.getStackTrace());
             }
        }
        logger.log(Level.INFO, "getdeploymentStatus for ResouceID {0} is {1}", new Object[]{resourceId, depStatus});
        return depStatus;
    }
    
    /**
     * Returns the distinct resources among resIds that have any row with status 206; errors are
     * logged and give the list built so far.
     */
    public ArrayList getPatchFailedResources(Long[] resIds) throws Exception {
        DataSet dataSet = null;
        Connection conn = null;
        ArrayList resIDList = new ArrayList();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InstallPatchStatus"));
            Criteria resourceCriteria = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), resIds, QueryConstants.IN);
            Criteria statusCriteria = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), StatusConstants.PATCH_DEPLOY_FAIL, QueryConstants.IN);
            query.setCriteria(statusCriteria.and(resourceCriteria));
            query.addSelectColumn(Column.getColumn("InstallPatchStatus", "RESOURCE_ID").distinct());
            conn = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(query, conn);
            // The connection is closed before the rows are read, and closed again in finally.
            conn.close();
            if (dataSet != null) {
                while (dataSet.next()) {
                    resIDList.add((Long) dataSet.getValue(1));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getPatchFailedResources", ex.getStackTrace());
        } finally {
            if (conn != null) {
                conn.close();
            }
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return resIDList;
    }
        /**
    * Returns a Resource - Deployment Status HashMap
    * @param resIds resource ID Array
    */
       public HashMap getResourceDeploymentData(Long[] resIds) throws SQLException { 
       DataSet installPatchDS = null;
       Connection conn = null;
       HashMap depHashMap = new HashMap();     
       try {
           String getDeploymentDataSQL = PatchDBUtil.getInstance().getPatchResourceDeploymentStatusSQL();                
           logger.info(getDeploymentDataSQL);
           conn = RelationalAPI.getInstance().getConnection(); 
           installPatchDS = RelationalAPI.getInstance().executeQuery(getDeploymentDataSQL,conn);                        
          while (installPatchDS.next()) {                             
                // A resource appearing in several rows keeps the status of the last one read.
                depHashMap.put((Long)installPatchDS.getValue(1),installPatchDS.getInt(2));
            }
               
            
      }catch(Exception ex)
       {
           Logger.getLogger(PatchConfigUtil.class.getName()).log(Level.SEVERE, null, ex);
       } finally{
           if(installPatchDS != null) {
               installPatchDS.close();
           }
           if(conn != null) {
              conn.close();
           }
       }
      return depHashMap;
   }
    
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
            Criteria crit = new Criteria(Column.getColumn("ResourceDeploymentStatus", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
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
        Criteria crit = new Criteria(Column.getColumn("ResourceDeploymentStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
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
            Criteria crit = new Criteria(Column.getColumn("ResourceDeploymentStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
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
                                  new String[] {"TASK_HISTORY_ID"}, new String[] {"TASK_HISTORY_ID"}, Join.INNER_JOIN);
            
            selectQuery.addJoin(Join1);
            
            Column historyCols= Column.getColumn("UpdatedTaskHistory", "*");
            Column statusCols= Column.getColumn("PatchDownloadHistory", "*");
            
            selectQuery.addSelectColumn(historyCols);
            selectQuery.addSelectColumn(statusCols);
            
            Column criteriaColumn = Column.getColumn("UpdatedTaskHistory", "TASK_ID");
            Criteria taskCriteria = new Criteria(criteriaColumn, taskId, QueryConstants.EQUAL);
            if (patchIdList != null) {
            	// With a list given, only patches whose PATCH_ID is in the list are kept.
            	Criteria patchCrit = new Criteria(Column.getColumn("PatchDownloadHistory", "PATCH_ID"),patchIdList, QueryConstants.IN);
            	taskCriteria = taskCriteria.and(patchCrit);
            }
            
            // This inner join drops download history rows whose patch has no PMPatchType row, even
            // when patchType is -1.
            Join j = new Join("PatchDownloadHistory", "PMPatchType", new String[] { "PATCH_ID" },
							new String[] { "PATCHID" }, Join.INNER_JOIN);
			selectQuery.addJoin(j);            
			if(patchType != -1){
				Criteria tempCrit = null;
				// Type 0 keeps patches whose type is not in TP_UPDATE_ARRAY and type 1 keeps those
				// that are in it; any other value than -1 acts as 1.
				if(patchType == 0){
					tempCrit = new Criteria(Column.getColumn("PMPatchType","TYPE"), EPMConstants.TP_UPDATE_ARRAY,
							QueryConstants.NOT_IN);                   
				}else{
					tempCrit = new Criteria(Column.getColumn("PMPatchType","TYPE"), EPMConstants.TP_UPDATE_ARRAY,
							QueryConstants.IN);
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
            Criteria crit1 = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            Criteria crit2 = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS"), depStatus, QueryConstants.EQUAL);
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
                                  new String[] {"TASK_HISTORY_ID"}, new String[] {"TASK_HISTORY_ID"}, Join.INNER_JOIN);
            Join Join2 = new Join("APDDeployCollHistory", "CollectionStatus",
                                  new String[] {"DEPLOY_COLL_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN);
            
            selectQuery.addJoin(Join1);
            selectQuery.addJoin(Join2);
            
            Column taskHistoryCols= Column.getColumn("UpdatedTaskHistory", "*");
            Column collHistoryCols= Column.getColumn("APDDeployCollHistory", "*");
            Column statusCols= Column.getColumn("CollectionStatus", "*");
            
            selectQuery.addSelectColumn(taskHistoryCols);
            selectQuery.addSelectColumn(collHistoryCols);
            selectQuery.addSelectColumn(statusCols);
            
            Criteria crit1 = new Criteria(Column.getColumn("UpdatedTaskHistory", "TASK_ID"), taskId, QueryConstants.EQUAL);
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

    /**
     * Builds the display map for one automated patch deployment task. The map holds its template,
     * schedule, update filters, deployment settings, reboot policy and approval-age rule. Any
     * exception is printed, and the map is returned with whatever was filled before the failure.
     */
    public Hashtable getTaskDetails(Long taskID){
        Hashtable taskDetails = new Hashtable();
        try {
            Long templateId = -1L;
            DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
            DataObject taskToTemplateDO =  DeploymentTemplateHandler.getTaskToTemplateDO(taskID);
            // templateId stays -1 when the task has no template mapping. In that case the map is a
            // fresh one and does not hold the template's details.
            if(!taskToTemplateDO.isEmpty()){
                Row r = taskToTemplateDO.getRow("APDTaskToDeployTemplate");
                templateId =  (Long)r.get("TEMPLATE_ID");
                taskDetails = tempHandler.getTemplateDetailsHash(templateId);
            }
            // TEMPLATE_ID is put after the template details are loaded, so it overwrites any value
            // those details carry under the same key.
            taskDetails.put("TEMPLATE_ID", templateId);
            DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskID);
            Row hr = taskDO.getRow("TaskDetails");
            String tname=(String)hr.get("TASKNAME");
            // Task names carry a "__" suffix, and only the text before the last "__" is shown as
            // the label. For example, "Weekly__123" becomes "Weekly".
            int position=tname.lastIndexOf("__");
            String label=tname.substring(0,position);
            taskDetails.put("taskName", label);
            Integer opType =  (Integer)hr.get("TYPE");
            boolean needDepData = false;
            boolean needupdatesData = false;
            String depOption = "";
            String isScanTask = "false";
            String msUpdatesandSeverities = I18N.getMsg("desktopcentral.common.not_applicable");
            String tpSeverities = I18N.getMsg("desktopcentral.common.not_applicable");
            String msApplications = I18N.getMsg("desktopcentral.common.not_applicable");
            String tpApplications = I18N.getMsg("desktopcentral.common.not_applicable");
            int msAppType = 0;
            int tpAppType = 0;
            // The operation type decides which sections are filled. Types 4 and 15 are scan only.
            // Types 8 and 9 add update data, and 9 also adds deployment data. Types 10 and 16 add
            // both. Any other type leaves every section "not applicable".
            if(opType == 4 || opType == 15 ) { // scan only / antivirus scan only
                if(opType == 4) {
                    depOption = I18N.getMsg("dc.common.SCAN");
                    isScanTask = "true";
                }else {
                    depOption = I18N.getMsg("dc.patch.apdtransformer.AV_Scan");
                    isScanTask = "true";
                }
            }  else if (opType == 8 || opType == 9){ // scan and download / scan, download and draft
                needupdatesData = true;
                if (opType == 8){
                    depOption = I18N.getMsg("dc.patch.apdtransformer.Scan_anddownload");
                }
                else {
                    depOption = I18N.getMsg("dc.patch.apdtransformer.Scan_downloadanddraft");
                    needDepData = true;
                }
            }
            else if(opType == 10 || opType == 16){ // scan, download and deploy (patches / antivirus)
                needDepData = true;
                needupdatesData = true;
                if(opType == 10) {
                    depOption = I18N.getMsg("dc.patch.apdtransformer.Scan_downloadanddeploy");
                }else{
                    depOption = I18N.getMsg("dc.patch.configutil.Scan_download_and_deploy_antivirus");
                    // For antivirus deployment, the Microsoft updates field starts as "Definition"
                    // and not as "not applicable". Any Microsoft update types found are then
                    // appended after it, and the application lookup below runs.
                    msUpdatesandSeverities = I18N.getMsg("dc.common.DEFINITION");
                }
            }
            String currentStatuskey = getCurrentTaskStatus(taskID);
            String currentStatus = I18N.getMsg(currentStatuskey);
            int platFormID = getTaskPlatForm(taskID);
            taskDetails.put("platFormID", platFormID);
            taskDetails.put("opType", opType);
            taskDetails.put("CurrentStatus", currentStatus);
            Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(taskID);
            // The scheduler may return null or -1 when no next run exists. Both cases show "--"
            // instead of a formatted time.
            if(nextExecTime!=null && nextExecTime!=-1L) {
                taskDetails.put("nextRunTime", Utils.getEventTime(nextExecTime));
            }else {
                taskDetails.put("nextRunTime", "--"); //No I18N
            }
            Long lastRunTime = PatchUtil.getInstance().getLastRunTime(taskID);
            // A last run time of 0 means the task has never run, so "--" is shown.
            if(lastRunTime != 0l) {
                taskDetails.put("lastRunTime", Utils.getEventTime(lastRunTime));
            }else {
                taskDetails.put("lastRunTime", "--"); //No I18N
            }
            taskDetails.put("depOption", depOption);
            taskDetails.put("isScanTask", isScanTask);
            Long creationTime =  (Long)hr.get("CREATIONTIME");
            taskDetails.put("creationTime", Utils.getEventTime(creationTime));
            Long modifiedTime= (Long)hr.get("MODIFIEDTIME");
            // A modified time of 0 means the task was never edited, so the creation time is shown
            // in its place.
            if(modifiedTime !=0) {
                taskDetails.put("modifiedTime", Utils.getEventTime(modifiedTime));
            } else{
                taskDetails.put("modifiedTime", Utils.getEventTime(creationTime));
            }
            SelectQuery sq = new SelectQueryImpl(Table.getTable("TaskToUserRel"));
            Join j = new Join("TaskToUserRel","AaaUser",new String[]{"LAST_MODIFIED_BY"},new String[]{"USER_ID"},Join.INNER_JOIN); //No I18N
            sq.addJoin(j);
            sq.setCriteria(new Criteria(Column.getColumn("TaskToUserRel", "TASK_ID"),taskID, QueryConstants.EQUAL)); //No I18N
            sq.addSelectColumn(Column.getColumn("TaskToUserRel", "TASK_ID")); //No I18N
            sq.addSelectColumn(Column.getColumn("AaaUser", "USER_ID")); //No I18N
            sq.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME")); //No I18N
            DataObject dobj = SyMUtil.getPersistence().get(sq);
            // "modifiedBy" is set to "--" only when no user row joins. If a row exists but
            // FIRST_NAME is null or empty, the key is left out of the map entirely.
            if(!dobj.isEmpty()) {
                Row r = dobj.getFirstRow("AaaUser");
                String lastModifiedBy = (String)r.get("FIRST_NAME");
                if((lastModifiedBy != null) && !lastModifiedBy.equals("")) {  //No I18N                                                
                    taskDetails.put("modifiedBy", lastModifiedBy);
                }
            } 
            else {
                taskDetails.put("modifiedBy", "--");                                                  //No I18N
            }
            Long startTime=(Long)hr.get("STARTTIME");
            String repeatFrequency = getrepeatFreqForTaskId(taskID);
            String scheduleType = I18N.getMsg("dc.patch.configutil.repeatFrequency_from_UtilsgetEventTimestartTime",new Object[]{repeatFrequency,Utils.getEventTime(startTime)});
            taskDetails.put("scheduleType", scheduleType);
            if(needupdatesData){
                Integer[] patchType = PatchUtil.getInstance().getPatchTypeList(taskID);
                if(patchType != null)
                {
                    for(int i=0; i<patchType.length;i++)
                    {
                        int updateId = patchType[i];
                        String updateStr = "";                                          //No I18N
                        Boolean isMsUpdate = true;
                        // Type 0 (Security) adds its severity list in parentheses. Type 2 (third
                        // party) uses only its severity list and goes to the third-party field
                        // instead of the Microsoft one.
                        if(updateId == 0)
                        {
                            updateStr = I18N.getMsg("dc.common.SECURITY");
                            Integer[] severity = PatchUtil.getInstance().getSeverityList(taskID, 0);
                            String severityStr = getSeverityString(severity);
                            updateStr=updateStr+" ("+severityStr + ") ";                //No I18N
                        }
                        else if(updateId == 1) // Non-security updates
                            updateStr = I18N.getMsg("dc.patch.configutil.Non_Security");
                        else if(updateId == 2) // TP Updates
                        {
                            Integer[] severity = PatchUtil.getInstance().getSeverityList(taskID, 2);
                            updateStr = getSeverityString(severity);
                            isMsUpdate = false;
                        }   
                        else if(updateId == 5) // Service Packs
                            updateStr = I18N.getMsg("dc.common.SERVICE_PACK");
                        else if(updateId == 6) // Feature Packs
                            updateStr = I18N.getMsg("dc.admin.patch.Feature_Packs");
                        else if(updateId == 7) // Roll Ups
                            updateStr = I18N.getMsg("dc.admin.patch.Rollups");
                        else if(updateId == 10) // Optional Updates
                            updateStr = I18N.getMsg("dc.admin.patch.Optional_Updates");
                        else if(updateId == 11) // Preview Roll Ups
                            updateStr = I18N.getMsg("dc.admin.patch.Preview_Rollups");


                        // Update type codes not matched above give an empty string and are
                        // skipped.
                        if(!(updateStr.equals( "") ) )
                        {
                            if(isMsUpdate) //MS Updates
                            {
                                // The "not applicable" text doubles as the empty marker. The first
                                // update string replaces it, and later ones are appended with ",
                                // ". For example, Security then Service Packs gives "Security
                                // (...) , Service Pack".
                                if(msUpdatesandSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable"))) {
                                    msUpdatesandSeverities = updateStr;
                                }else {
                                    msUpdatesandSeverities=msUpdatesandSeverities + ", " + updateStr; //No I18N
                                }
                            }
                            else 
                            {
                                if(tpSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable"))) {
                                    tpSeverities = updateStr;
                                }
                                else {
                                    tpSeverities=tpSeverities + ", " + updateStr; //No I18N
                                }
                            }
                        }
                    }
                }
                // Applications are looked up only when at least one Microsoft update type was
                // added above. An empty filter result means no application filter, which is shown
                // as "All".
                if(!msUpdatesandSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable"))){
                    DataObject applicationDO = getAPDApplicationDO(taskID,0);
                    if(!applicationDO.isEmpty()){
                        Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
                        msAppType = (Integer)appTypeRow.get("FILTER_TYPE");
                        // A filter type of 0 leaves msApplications at "not applicable" even though
                        // a filter row exists. Any other type lists the product names, skipping
                        // null or empty names.
                        if(msAppType != 0){
                            String selectedMSAppNames = "";                       //No I18N
                            Iterator it= applicationDO.getRows("APDTaskToApplications");
                            while (it.hasNext()) {
                                Row r = (Row)it.next();
                                Integer proID = (Integer)r.get("PRODUCT_ID");
                                String proName = EPMPatchUtil.getInstance().getProductName(proID);
                                if(proName != null && !proName.equalsIgnoreCase("") )//No I18N
                                {
                                    if(selectedMSAppNames.equalsIgnoreCase("")) //No I18N                                
                                    {
                                        selectedMSAppNames = proName;
                                    }
                                    else
                                    {
                                        selectedMSAppNames = selectedMSAppNames + ", " +proName; //No I18N
                                    }
                                }
                            }
                            msApplications = selectedMSAppNames;
                        }
                    }
                    else{
                        msApplications = I18N.getMsg("dc.common.ALL");
                    }
                }
                // This is the same lookup as the Microsoft branch, but getAPDApplicationDO is
                // called with 1 for third-party applications instead of 0.
                if(!tpSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable"))){
                    DataObject applicationDO = getAPDApplicationDO(taskID,1);
                    if(!applicationDO.isEmpty()){
                        Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
                        tpAppType = (Integer)appTypeRow.get("FILTER_TYPE");
                        if(tpAppType != 0){
                            String selectedTPAppNames = "";                       //No I18N
                            Iterator it= applicationDO.getRows("APDTaskToApplications");
                            while (it.hasNext()) {
                                Row r = (Row)it.next();
                                Integer proID = (Integer)r.get("PRODUCT_ID");
                                String proName = EPMPatchUtil.getInstance().getProductName(proID);
                                if(proName != null && !proName.equalsIgnoreCase("") )//No I18N
                                {
                                    if(selectedTPAppNames.equalsIgnoreCase("")) //No I18N                                
                                    {
                                        selectedTPAppNames = proName;
                                    }
                                    else
                                    {
                                        selectedTPAppNames = selectedTPAppNames + ", " +proName; //No I18N
                                    }
                                }
                            }
                            tpApplications = selectedTPAppNames;
                        }
                    }
                    else{
                        tpApplications = I18N.getMsg("dc.common.ALL");
                    }
                }
            }
            taskDetails.put("msUpdatesandSeverities", msUpdatesandSeverities);
            taskDetails.put("tpSeverities", tpSeverities);
            String msApplicationsShown = msApplications;
            // Lists longer than 140 characters are cut to their first 120 characters for display.
            // The full text is kept under a separate key, which is present only when the cut
            // happens.
            if (msApplications.length()>140){
                taskDetails.put("msApplications",  msApplications);
                msApplicationsShown = msApplications.substring(0,120);
            }
            taskDetails.put("msApplicationsShown", msApplicationsShown);
            String tpApplicationsShown = tpApplications;
            if (tpApplications.length()>140){
                taskDetails.put("tpApplications",  tpApplications);
                tpApplicationsShown = tpApplications.substring(0,120);
            }
            taskDetails.put("tpApplicationsShown", tpApplicationsShown);
            taskDetails.put("msAppType", msAppType);
            taskDetails.put("tpAppType", tpAppType);
            String installOption = I18N.getMsg("desktopcentral.common.not_applicable");
            String depProgress = I18N.getMsg("desktopcentral.common.not_applicable");
            String contDeploy = I18N.getMsg("desktopcentral.common.not_applicable");
            String installationTime = I18N.getMsg("desktopcentral.common.not_applicable");
            String skipCollMsg = I18N.getMsg("desktopcentral.common.not_applicable");
            if(needDepData){
                DataObject deploymentDo = getDeploymentSettingsDO(taskID);
                if(deploymentDo != null && !deploymentDo.isEmpty()){
                    Row deploymentRow = deploymentDo.getRow("DeploymentSettings");
                    if(deploymentRow != null){
                        int installOpt = (Integer)deploymentRow.get("INSTALL_OPTION"); 
                        int depProgressVal = (Integer)deploymentRow.get("DEPLOYMENT_PROGRESS"); 
                        int contDeplpoyValue = (Integer)deploymentRow.get("CONTINUE_DEPLOYMENT");
                        int skipColl = (Integer)deploymentRow.get("SKIP_COLLECTION");
                        if(skipColl==1){
                            Long skip_time = (Long)deploymentRow.get("SKIP_TILL_TIME");
                            // SKIP_TILL_TIME is held in seconds, and -1 means there is no
                            // deadline. It is multiplied by 1000 before formatting as
                            // milliseconds. For example, 1700000000 becomes 1700000000000.
                            if(skip_time!=-1){
                                long datetime =  skip_time;
                                datetime*=1000;
                                String date_time = DateTime.longdateToString(datetime, "yyyy-MM-dd HH:mm:ss"); //No I18N
                                date_time.split(" "); //No I18N
                                skipCollMsg = I18N.getMsg("dc.patch.configutil.Allow_user_to_skip_installation",new Object[]{DateTime.longdateToString(datetime,"MMM d, yyyy hh:mm aaa")});                    
                            }else{
                                skipCollMsg = I18N.getMsg("dc.patch.configutil.Allow_user_to_skip_installation_0");                    
                            }
                        }else{
                            skipCollMsg = I18N.getMsg("dc.patch.configutil.Do_not_allow_user_to");
                        }
                        if(installOpt==1){
                            installOption = I18N.getMsg("desktopcentral.configurations.config.Install_During_Computer_Startup");
                        }else if(installOpt==2){
                            installOption = I18N.getMsg("desktopcentral.configurations.config.Install_During_Refresh_Interval");
                        } else if(installOpt==3){
                            installOption = I18N.getMsg("dc.patch.configutil.Install_during_computer_startup_or");                 
                        }
                        if(depProgressVal==1){
                            depProgress = I18N.getMsg("desktopcentral.configurations.config.windowsInstConfig.Show_Deployment_Progress");
                        }else{
                            depProgress = I18N.getMsg("dc.patch.configutil.Donot_show_deployment_progress_in");
                        }
                        if(contDeplpoyValue==1){
                            contDeploy = I18N.getMsg("desktopcentral.admin.scheduleTaskSettings.depPolicyMsg");
                        }else{
                            contDeploy = I18N.getMsg("dc.patch.configutil.Deploy_patches_only_when_all");
                        }
                        installationTime = I18N.getMsg("dc.common.ASAP");
                    }
                }
            }
            taskDetails.put("installationTime", installationTime);            
            taskDetails.put("installOption", installOption);
            taskDetails.put("depProgress", depProgress);
            taskDetails.put("contDeploy", contDeploy);
            taskDetails.put("skipCollMsg", skipCollMsg);
            String rebootPolicy = I18N.getMsg("desktopcentral.common.not_applicable");
            String deployBetweenMsg = I18N.getMsg("desktopcentral.common.not_applicable");
            if(needDepData){
                DataObject apdWindowDo = getAPDWindowDO(taskID);

                String windowStartTime = "00:00:00"; //No I18N
                String windowStopTime = "23:59:59"; //No I18N
                // With no window row, the deployment window defaults to the whole day, 00:00:00 to
                // 23:59:59.
                if(apdWindowDo.size("APDTaskToDeployWindow")>0){
                    Row windowRow = apdWindowDo.getRow("APDTaskToDeployWindow");
                    windowStartTime = (String)windowRow.get("WINDOW_START_TIME");
                    windowStopTime = (String)windowRow.get("WINDOW_END_TIME");
                }
                deployBetweenMsg = windowStartTime+ " " +  I18N.getMsg("dc.common.AND")+ " " + windowStopTime;
                DataObject DCRebootDo = getDCRebootPolicyDO(taskID);
                if(DCRebootDo != null && !DCRebootDo.isEmpty()){
                    Row rebootRow = DCRebootDo.getRow("DCRebootPolicy");
                    if(rebootRow != null){        
                        int rebootType = (Integer)rebootRow.get("REBOOT");
                        int rebootTime = (Integer)rebootRow.get("REBOOTTIME");
                        int excludeServer = (Integer)rebootRow.get("EXCLUDE_SERVER");
                        String excludeStr = " ["+I18N.getMsg("dc.common.deploymenttemplate.include_servers")+"]";
                        if(excludeServer == 1) {
                            excludeStr = " ["+I18N.getMsg("dc.common.deploymenttemplate.exclude_servers")+"]";
                        }
                        // The include or exclude servers suffix is kept only for platform 1 and is
                        // cleared for every other platform.
                        if(platFormID != PatchConstants.WINDOWS_PLATFORM) {
                            excludeStr = "";
                        }
                        // Reboot types 0 to 4 map to no reboot, reboot, shutdown, reboot after
                        // confirmation and shutdown after confirmation. Any other value leaves the
                        // policy as "not applicable".
                        if(rebootType == 0){
                            rebootPolicy = I18N.getMsg("dc.patch.configutil.System_will_not_be_rebooted");
                        }
                        else if(rebootType == 1){
                            rebootPolicy = I18N.getMsg("dc.patch.configutil.System_will_be_rebooted",new Object[]{rebootTime});
                            rebootPolicy = rebootPolicy + excludeStr;
                        }
                        else if(rebootType == 2){
                            rebootPolicy = I18N.getMsg("dc.patch.configutil.System_will_be_shutdown",new Object[]{rebootTime});
                            rebootPolicy = rebootPolicy + excludeStr;
                        }
                        else if(rebootType == 3){
                            rebootPolicy = I18N.getMsg("dc.config.common.SYS_REBOOT_AFTER_USER_CONFIRMATION");
                            rebootPolicy = rebootPolicy + excludeStr;
                        }
                        else if(rebootType == 4){
                            rebootPolicy = I18N.getMsg("dc.config.common.SYS_SHUT_USER_CONFIRMATION");
                            rebootPolicy = rebootPolicy + excludeStr;
                        }
                    }
                }
            }
            taskDetails.put("deployBetweenMsg", deployBetweenMsg);
            taskDetails.put("rebootPolicy", rebootPolicy);
            Criteria crit = new Criteria(Column.getColumn("APDTaskToDays", "TASK_ID"), taskID, QueryConstants.EQUAL);
            DataObject dataObject = SyMUtil.getPersistence().get("APDTaskToDays", crit);
            if(!dataObject.isEmpty()){
                Row r = (Row)dataObject.getRows("APDTaskToDays").next();
                Integer days = (Integer)r.get("DAYS");
                Integer dateType = (Integer)r.get("DATE_TYPE");
                taskDetails.put("PATCHES_APPROVED_BEFORE", days);
                taskDetails.put("DATE_TYPE", dateType);
            }else{  
                // -1 marks a task with no approval-age rule. DATE_TYPE is put only when a row
                // exists.
                taskDetails.put("PATCHES_APPROVED_BEFORE", -1);
            }
        } catch(Exception ee) {
            ee.printStackTrace();
        }
        return taskDetails;
    }
    
    /**
     * Returns the CONFIG_ID linked to a collection through its config data. Returns 0 when no row
     * matches or the query fails. When several rows join, only the row getRow gives back is used.
     */
    public int getConfigIdFromColl(Long collectionId){
        int configId = 0;
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection"));
            Join Join1 = new Join("Collection","CfgDataToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN);//No I18N
            Join Join2 = new Join("CfgDataToCollection","ConfigData",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN);//No I18N
            selectQuery.addJoin(Join1);
            selectQuery.addJoin(Join2);
            selectQuery.addSelectColumn(Column.getColumn("ConfigData","CONFIG_DATA_ID"));//No I18N
            selectQuery.addSelectColumn(Column.getColumn("ConfigData","CONFIG_ID"));//No I18N
            Column criteriaColumn = Column.getColumn("Collection","COLLECTION_ID");//No I18N
            Criteria criteria = new Criteria(criteriaColumn,collectionId,QueryConstants.EQUAL);
            selectQuery.setCriteria(criteria);
            DataObject collDO = SyMUtil.getPersistence().get(selectQuery);
            if( !collDO.isEmpty() ){
                Row configRow = collDO.getRow("ConfigData");
                if(configRow != null){
                    configId = (Integer)configRow.get("CONFIG_ID");
                }
            }
        }catch(Exception ee){
            ee.printStackTrace();
        }
        return configId;
    }
    
    /**
     * Deletes the download history rows of the listed patches for one task history only. Errors
     * are printed and not thrown.
     */
    public void removePatchesForHistory(Long historyId, Long[] patchArray){
        try
        {
            Criteria crt = new Criteria(Column.getColumn("PatchDownloadHistory","PATCH_ID"),patchArray,QueryConstants.IN);
            crt = crt.and(new Criteria(Column.getColumn("PatchDownloadHistory","TASK_HISTORY_ID"),historyId,QueryConstants.EQUAL));
            DataAccess.delete(crt);
        }catch(Exception ee){
            ee.printStackTrace();
        }
    }
    
    /**
     * Returns the deployment window rows of a task. Returns null if the query throws, so callers
     * that read it directly depend on the query succeeding.
     */
    public DataObject getAPDWindowDO(Long taskId){
        DataObject apdWindowDO = null;
        try{
            Criteria crit = new Criteria(Column.getColumn("APDTaskToDeployWindow", "TASK_ID"),taskId, QueryConstants.EQUAL);
            apdWindowDO = SyMUtil.getPersistence().get("APDTaskToDeployWindow", crit);
        } catch(Exception ee){
            ee.printStackTrace();
        }
        return apdWindowDO;
    }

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
		      	Join Join1 = new Join("APDDeployCollHistory", "PatchDownloadHistory", new String[]{"TASK_HISTORY_ID"}, new String[]{"TASK_HISTORY_ID"}, Join.INNER_JOIN);
		        selectQuery.addJoin(Join1);
		        selectQuery.addSelectColumn(Column.getColumn("PatchDownloadHistory", "*"));
		        selectQuery.addSelectColumn(Column.getColumn("APDDeployCollHistory", "DEPLOY_COLL_ID"));
		        Criteria collCrit = new Criteria(Column.getColumn("APDDeployCollHistory", "DEPLOY_COLL_ID"), collectionId, QueryConstants.EQUAL);
		        
		        Criteria dloadStatusCrit = new Criteria(Column.getColumn("PatchDownloadHistory", "STATUS_ID"), new Integer[]{Integer.valueOf(221), Integer.valueOf(222)}, QueryConstants.IN);
		      
		        selectQuery.setCriteria(collCrit.and(dloadStatusCrit));
		        DataObject patchDO = SyMUtil.getPersistence().get(selectQuery);
		        if(!patchDO.isEmpty()){
		           Object[] tempList=getColumnValues(patchDO, "PatchDownloadHistory","PATCH_ID");
		           if(tempList!=null)
		           {
		           // Assumes every PATCH_ID value is a Long. Any other type raises
		           // ArrayStoreException, which is caught and leaves the status at 6.
		           patches=Arrays.asList(tempList).toArray(new Long[tempList.length]);
		           }
		           if(patches!=null)
		           {
		               // When the creation time is known (not -1), only install rows updated after
		               // the collection was created count. Older results from earlier deployments
		               // of the same patch are ignored.
		               long installAfterTime = getCollCreatedTime(collectionId);
		               Criteria crit = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
		               Criteria patchcrit = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), patches, QueryConstants.IN);
		               Criteria statusCrit = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), Integer.valueOf(StatusConstants.PATCH_DEPLOY_FAIL), QueryConstants.EQUAL);
		              	crit=crit.and(patchcrit).and(statusCrit);
		              	if(installAfterTime!=-1)
		              	{
			              	Criteria installedAfterCrit = new Criteria(Column.getColumn("InstallPatchStatus", "UPDATED_TIME"), Long.valueOf(installAfterTime), QueryConstants.GREATER_EQUAL);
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
					 		 Criteria crit = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"), deployCollId, QueryConstants.EQUAL);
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
					 	 Criteria crt = new Criteria(Column.getColumn("TaskHistory", "TASK_HISTORY_ID"), HistId, QueryConstants.EQUAL);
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
			  Join Join1 = new Join("UpdatedTaskHistory", "APDScanCollHistory", new String[]{"TASK_HISTORY_ID"}, new String[]{"TASK_HISTORY_ID"}, Join.INNER_JOIN);
			  Join Join2 = new Join("APDScanCollHistory", "CollectionStatusSummary", new String[]{"SCAN_COLL_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);


			  selquery.addJoin(Join1);
			  selquery.addJoin(Join2);

			  Criteria crit = new Criteria(Column.getColumn("UpdatedTaskHistory", "TASK_ID"), taskId, QueryConstants.EQUAL);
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
			Join Join1 = new Join("TaskHistory", "APDDeployCollHistory", new String[]{"TASK_HISTORY_ID"}, new String[]{"TASK_HISTORY_ID"}, Join.INNER_JOIN);
			Join Join2 = new Join("APDDeployCollHistory", "CollectionStatusSummary", new String[]{"DEPLOY_COLL_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);

			selquery.addJoin(Join1);
			selquery.addJoin(Join2);

			Criteria crit = new Criteria(Column.getColumn("TaskHistory", "TASK_ID"), taskId, QueryConstants.EQUAL);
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
		       Criteria  crt = new Criteria(Column.getColumn("TaskHistory", "TASK_ID"), taskId, QueryConstants.EQUAL);
		       Criteria crt1 = new Criteria(Column.getColumn("TaskHistory", "TASK_HISTORY_ID"), currentHistoryId, QueryConstants.NOT_EQUAL);
		       Column taskColumns=Column.getColumn("TaskHistory", "*");
		       selectQuery.addSelectColumn(taskColumns);
		       selectQuery.setCriteria(crt.and(crt1));
		       DataObject taskHistoryDO = SyMUtil.getPersistence().get(selectQuery);
		       if(!taskHistoryDO.isEmpty()){
		       Row oldRow = taskHistoryDO.getRow("TaskHistory");
		       long oldHisId = (Long) oldRow.get("TASK_HISTORY_ID");
		      
		       Column col = new Column("PatchDownloadHistory", "TASK_HISTORY_ID");
		       Criteria criteria = new Criteria(col, Long.valueOf(oldHisId), QueryConstants.EQUAL);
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
			  Join Join1 = new Join("TaskExecutionDetails", "ConfigStatusDefn", new String[]{"LAST_RESULT_ID"}, new String[]{"STATUS_ID"}, Join.INNER_JOIN);
			  selectQuery.addJoin(Join1);
			  Criteria crt = new Criteria(Column.getColumn("TaskExecutionDetails", "TASK_ID"), taskId, QueryConstants.EQUAL);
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

    /**
     * Builds one row per computer in the scan collections of every history of this task, limited
     * by the current scope criteria. Any exception is printed and the rows gathered so far are
     * returned, so a failure shows as a shorter or empty list rather than an error.
     */
    public List getScanDetails(final Long taskId) throws SyMException {
        final List scanDetailList = new ArrayList();
        Connection conn = null;
        try {
            final Criteria criteria = new Criteria(Column.getColumn("TaskHistory", "TASK_ID"), taskId, QueryConstants.EQUAL);
            final SelectQuery query = new SelectQueryImpl(Table.getTable("TaskHistory"));
            // Inner joins: a history with no matching UpdatedTaskHistory or APDScanCollHistory row
            // contributes no computers at all.
            query.addJoin(new Join("TaskHistory", "UpdatedTaskHistory", new String[] { "TASK_HISTORY_ID" }, new String[] { "TASK_HISTORY_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("TaskHistory", "APDScanCollHistory", new String[] { "TASK_HISTORY_ID" }, new String[] { "TASK_HISTORY_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("APDScanCollHistory", "CollnToResources", new String[] { "SCAN_COLL_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("CollnToResources", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            // Outer joins, so a computer with no OS record or no contact record still appears; the
            // code then falls back to "--" for those fields.
            query.addJoin(new Join("Resource", "PatchMgmtOSInfo", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
            query.addJoin(new Join("Resource", "AgentContact", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "NAME"));
            query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            query.addSelectColumn(Column.getColumn("PatchMgmtOSInfo", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("PatchMgmtOSInfo", "OS_NAME"));
            query.addSelectColumn(Column.getColumn("AgentContact", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("AgentContact", "LAST_CONTACT_TIME"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "STATUS"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "APPLIED_TIME"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "REMARKS"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "REMARKS_ARGS"));
            query.setCriteria(criteria.and(SoMUtil.getInstance().getScopeCriteria()));
            final RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            final DataSet ds = relapi.executeQuery(query, conn);
            while (ds.next()) {
                final String compName = (String)ds.getValue("NAME");
                final String domainName = (String)ds.getValue("DOMAIN_NETBIOS_NAME");
                // "--" marks a missing OS name; callers get a display string, never null, here.
                String osName = "--";
                if (ds.getValue("OS_NAME") != null) {
                    osName = (String)ds.getValue("OS_NAME");
                }
                final Object scanStatusObj = ds.getValue("STATUS");
                // A null status and status 12 both map to the same "yet to scan" label. Any other
                // status id besides 6 and 7 also keeps this label.
                String scanStatus = I18N.getMsg("dc.patch.apd.graph.YET_TO_SCAN", new Object[0]);
                if (scanStatusObj != null) {
                    final int statusId = (Integer)ds.getValue("STATUS");
                    if (statusId == 12) {
                        scanStatus = I18N.getMsg("dc.patch.apd.graph.YET_TO_SCAN", new Object[0]);
                    }
                    else if (statusId == 6) {
                        scanStatus = I18N.getMsg("dc.common.SUCCESS", new Object[0]);
                    }
                    else if (statusId == 7) {
                        scanStatus = I18N.getMsg("dc.db.config.status.failed", new Object[0]);
                    }
                }
                // APPLIED_TIME is unboxed without a null check, so a null value throws here and
                // ends the whole loop through the catch below.
                final Long appliedTime = (Long)ds.getValue("APPLIED_TIME");
                String scanTime = "--";
                // Zero or negative times are treated as "not scanned yet" and shown as "--".
                if (appliedTime > 0L) {
                    final String dateFormat = "MMM dd, yyyy";
                    scanTime = DateTime.longdateToString(appliedTime, dateFormat);
                }
                String lastContactTime = "--";
                if (ds.getValue("LAST_CONTACT_TIME") != null) {
                    final Long lastContact = (Long)ds.getValue("LAST_CONTACT_TIME");
                    if (lastContact > 0L) {
                        final String dateFormat = "MMM dd, yyyy";
                        lastContactTime = DateTime.longdateToString(lastContact, dateFormat);
                    }
                }
                // Remarks and their arguments are merged into one display string; both come
                // straight from the collection row.
                final String scanRemarks = I18NUtil.transformRemarks((String)ds.getValue("REMARKS"), (String)ds.getValue("REMARKS_ARGS"));
                // The map keys are the contract with whoever renders this list; renaming one
                // breaks that consumer silently.
                final Hashtable scanDetailHash = new Hashtable();
                scanDetailHash.put("compName", compName);
                scanDetailHash.put("domainName", domainName);
                scanDetailHash.put("osName", osName);
                scanDetailHash.put("scanStatus", scanStatus);
                scanDetailHash.put("scanTime", scanTime);
                scanDetailHash.put("lastContactTime", lastContactTime);
                scanDetailHash.put("scanRemarks", scanRemarks);
                scanDetailList.add(scanDetailHash);
            }
            // The data set is closed only on success; on an exception only the connection is
            // closed in finally.
            ds.close();
        }
        catch (final Exception exp) {
            exp.printStackTrace();
        }
        finally {
            try {
                // If getConnection failed, conn is still null; the resulting NullPointerException
                // is caught and printed just below.
                conn.close();
            }
            catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return scanDetailList;
    }
    
    /**
     * Returns one description map per patch id, in the order of the missing patch list. An id with
     * no description yields a null entry in the list.
     */
    public List getMissingPatchDetails(final Long taskId) throws SyMException {
        final List patchDetailList = new ArrayList();
        // The -1 argument is passed unchanged to getMissingPatchesForTask; its meaning is defined
        // there.
        final Long[] missingPatchList = new PatchConfigUtil().getMissingPatchesForTask(taskId, -1);
        final LinkedHashMap propsH = EPMPatchUtil.getInstance().getMissingPatchDescription(missingPatchList);
        for (int size = missingPatchList.length, i = 0; i < size; ++i) {
            final Long patchId = missingPatchList[i];
            final Hashtable patchDetailHash = (Hashtable)propsH.get(patchId);
            patchDetailList.add(patchDetailHash);
        }
        return patchDetailList;
    }
    
    /**
     * Like getMissingPatchDetails, but each patch map also gets a "dloadStatus" from the most
     * recent history of the task.
     */
    public List getDownloadDetails(final Long taskId) throws SyMException {
        final List patchDetailList = new ArrayList();
        final Long[] missingPatchList = new PatchConfigUtil().getMissingPatchesForTask(taskId, -1);
        final LinkedHashMap propsH = EPMPatchUtil.getInstance().getPatchDescription(missingPatchList);
        final Long historyId = this.getRecentHistoryId(taskId);
        for (int size = missingPatchList.length, i = 0; i < size; ++i) {
            final Long patchId = missingPatchList[i];
            final String dloadStatus = this.getDownloadStatus(patchId, historyId);
            final Hashtable patchDetailHash = (Hashtable)propsH.get(patchId);
            // The map from getPatchDescription is changed in place; a patch id missing from it
            // makes this line throw, and that exception is not caught here.
            patchDetailHash.put("dloadStatus", dloadStatus);
            patchDetailList.add(patchDetailHash);
        }
        return patchDetailList;
    }
    
    /**
     * Returns the translated label of the download status for this patch in this history. With no
     * matching row the "failed" label is used, so "never downloaded" and "failed" look the same.
     * Any exception returns null.
     */
    private String getDownloadStatus(final Long patchId, final Long historyId) {
        String label = "dc.db.config.status.failed";
        try {
            final SelectQuery query = new SelectQueryImpl(Table.getTable("PatchDownloadHistory"));
            query.addJoin(new Join("PatchDownloadHistory", "ConfigStatusDefn", new String[] { "STATUS_ID" }, new String[] { "STATUS_ID" }, Join.INNER_JOIN));
            final Criteria criteria = new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"), historyId, QueryConstants.EQUAL);
            final Criteria criteria2 = new Criteria(Column.getColumn("PatchDownloadHistory", "PATCH_ID"), patchId, QueryConstants.EQUAL);
            // Only ConfigStatusDefn columns are selected; the first row is taken, so with several
            // matching rows the choice among them is not defined here.
            final Column hisColumns = Column.getColumn("ConfigStatusDefn", "*");
            query.addSelectColumn(hisColumns);
            query.setCriteria(criteria.and(criteria2));
            final DataObject dataObject = SyMUtil.getPersistence().get(query);
            if (dataObject != null && !dataObject.isEmpty()) {
                final Row statusRow = dataObject.getFirstRow("ConfigStatusDefn");
                label = (String)statusRow.get("LABEL");
            }
            return I18N.getMsg(label, new Object[0]);
        }
        catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Builds one row per computer in the deploy collections of the task, with counts of missing,
     * installed and failed patches limited to this task's missing patch list.
     */
    public List getDeployDetails(final Long taskId) throws SyMException {
        final List deployDetailList = new ArrayList();
        Connection conn = null;
        try {
            final Long[] missingPatchList = new PatchConfigUtil().getMissingPatchesForTask(taskId, -1);
            // Installed and failed counts only include records updated after this time, so status
            // from earlier deployments is not counted.
            final long patchInstalledAfterTime = this.getDeploymentCollCreatedTime(taskId);
            final Criteria criteria = new Criteria(Column.getColumn("TaskHistory", "TASK_ID"), taskId, QueryConstants.EQUAL);
            final SelectQuery query = new SelectQueryImpl(Table.getTable("TaskHistory"));
            query.addJoin(new Join("TaskHistory", "UpdatedTaskHistory", new String[] { "TASK_HISTORY_ID" }, new String[] { "TASK_HISTORY_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("TaskHistory", "APDDeployCollHistory", new String[] { "TASK_HISTORY_ID" }, new String[] { "TASK_HISTORY_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("APDDeployCollHistory", "CollnToResources", new String[] { "DEPLOY_COLL_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("CollnToResources", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("Resource", "AgentContact", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
            // Outer joins to branch data: a computer with no branch gets a null "branchOffice",
            // which a Hashtable rejects. That throws and stops the loop through the catch below.
            query.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
            query.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "NAME"));
            query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            query.addSelectColumn(Column.getColumn("AgentContact", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("AgentContact", "LAST_CONTACT_TIME"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "STATUS"));
            query.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
            query.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
            query.setCriteria(criteria.and(SoMUtil.getInstance().getScopeCriteria()));
            final RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            final DataSet ds = relapi.executeQuery(query, conn);
            while (ds.next()) {
                final String compName = (String)ds.getValue("NAME");
                final String domainName = (String)ds.getValue("DOMAIN_NETBIOS_NAME");
                final Long resId = (Long)ds.getValue("RESOURCE_ID");
                final Object deployStatusObj = ds.getValue("STATUS");
                // A null status shows "not applicable"; an unknown status id also keeps this
                // label.
                String deployStatus = I18N.getMsg("desktopcentral.common.not_applicable", new Object[0]);
                if (deployStatusObj != null) {
                    final int statusId = (Integer)ds.getValue("STATUS");
                    if (statusId == 12) {
                        deployStatus = I18N.getMsg("dc.patch.apd.viewtaskstatus.Yet_toDeploy", new Object[0]);
                    }
                    else if (statusId == 6) {
                        deployStatus = I18N.getMsg("dc.common.SUCCESS", new Object[0]);
                    }
                    else if (statusId == 7) {
                        deployStatus = I18N.getMsg("dc.db.config.status.failed", new Object[0]);
                    }
                    else if (statusId == 3) {
                        deployStatus = I18N.getMsg("dc.db.config.status.in_progress", new Object[0]);
                    }
                }
                final String branchOffice = (String)ds.getValue("BRANCH_OFFICE_NAME");
                // Three separate queries are run for every computer, so the cost grows with
                // computers times three.
                final int missingCount = this.getMissingCountForRes(resId, missingPatchList);
                final int installedCount = this.getInstalledCountForRes(resId, missingPatchList, patchInstalledAfterTime);
                final int failedCount = this.getFailedCountForRes(resId, missingPatchList, patchInstalledAfterTime);
                final Hashtable deployDetailHash = new Hashtable();
                deployDetailHash.put("compName", compName);
                deployDetailHash.put("domainName", domainName);
                deployDetailHash.put("deployStatus", deployStatus);
                deployDetailHash.put("branchOffice", branchOffice);
                deployDetailHash.put("missingCount", missingCount);
                deployDetailHash.put("installedCount", installedCount);
                deployDetailHash.put("failedCount", failedCount);
                deployDetailList.add(deployDetailHash);
            }
            ds.close();
        }
        catch (final Exception exp) {
            exp.printStackTrace();
        }
        finally {
            try {
                conn.close();
            }
            catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return deployDetailList;
    }
    
    /**
     * Counts rows for this computer among the given patches whose status id is 202. Returns 0 on
     * no rows or on any exception, so errors look like "nothing missing".
     */
    public int getMissingCountForRes(final Long resourceId, final Long[] patchIds) {
        int missingCount = 0;
        try {
            final Criteria criteria = new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            // Operator 8 matches against the whole patch id array; with an empty array the result
            // depends on how the query layer handles an empty list.
            final Criteria criteria2 = new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"), patchIds, QueryConstants.IN);
            final Criteria criteria3 = new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"), StatusConstants.PATCH_MISSING, QueryConstants.EQUAL);
            final DataObject missingDO = SyMUtil.getPersistence().get("AffectedPatchStatus", criteria.and(criteria2).and(criteria3));
            if (missingDO != null && !missingDO.isEmpty()) {
                missingCount = missingDO.size("AffectedPatchStatus");
            }
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return missingCount;
    }
    
    /**
     * Counts records for this computer, among the given patches, with deploy status 209 and an
     * update time past patchInstalledAfterTime (operator 4). Errors give 0.
     */
    public int getInstalledCountForRes(final Long resourceId, final Long[] patchIds, final long patchInstalledAfterTime) {
        int installCount = 0;
        try {
            final Criteria criteria = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            final Criteria criteria2 = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), patchIds, QueryConstants.IN);
            final Criteria criteria3 = new Criteria(Column.getColumn("InstallPatchStatus", "UPDATED_TIME"), (Object)patchInstalledAfterTime, QueryConstants.GREATER_EQUAL);
            final Criteria criteria4 = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), 209, QueryConstants.EQUAL);
            final DataObject installDO = SyMUtil.getPersistence().get("InstallPatchStatus", criteria.and(criteria2).and(criteria3).and(criteria4));
            if (installDO != null && !installDO.isEmpty()) {
                installCount = installDO.size("InstallPatchStatus");
            }
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return installCount;
    }
    
    /**
     * Same filter as getInstalledCountForRes but for deploy status 206; both must keep the same
     * time rule so the two counts stay comparable.
     */
    public int getFailedCountForRes(final Long resourceId, final Long[] patchIds, final long patchInstalledAfterTime) {
        int failedCount = 0;
        try {
            final Criteria criteria = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            final Criteria criteria2 = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), patchIds, QueryConstants.IN);
            final Criteria criteria3 = new Criteria(Column.getColumn("InstallPatchStatus", "UPDATED_TIME"), (Object)patchInstalledAfterTime, QueryConstants.GREATER_EQUAL);
            final Criteria criteria4 = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), StatusConstants.PATCH_DEPLOY_FAIL, QueryConstants.EQUAL);
            final DataObject installDO = SyMUtil.getPersistence().get("InstallPatchStatus", criteria.and(criteria2).and(criteria3).and(criteria4));
            if (installDO != null && !installDO.isEmpty()) {
                failedCount = installDO.size("InstallPatchStatus");
            }
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return failedCount;
    }
    
    /**
     * Builds one map per missing patch with counts of missing, installed and failed computers
     * among the targets of the latest deploy collection. Any exception returns the maps built so
     * far.
     */
    public List getPatchDeployDetails(final Long taskId) throws SyMException {
        final List patchDeployDetailList = new ArrayList();
        try {
            final Long[] missingPatchList = this.getMissingPatchesForTask(taskId, -1);
            final LinkedHashMap propsH = EPMPatchUtil.getInstance().getPatchDescription(missingPatchList);
            final long patchInstalledAfterTime = this.getDeploymentCollCreatedTime(taskId);
            final Long historyId = this.getRecentHistoryId(taskId);
            // The target computers come only from the most recent history's deploy collection, not
            // from every history of the task.
            final Long deployCollId = this.getDeployCollIdFromHistoryId(historyId);
            final List resIds = CollectionUtil.getTargetResourceIds(deployCollId);
            for (int size = missingPatchList.length, i = 0; i < size; ++i) {
                final Long patchId = missingPatchList[i];
                final Hashtable patchDetailHash = (Hashtable)propsH.get(patchId);
                final int missingSys = this.getMissingSysCount(patchId, resIds);
                final int installedSys = this.getInstalledSysCount(patchId, resIds, patchInstalledAfterTime);
                final int failedSys = this.getFailedSysCount(patchId, resIds, patchInstalledAfterTime);
                // The description maps are changed in place, as in getDownloadDetails; a patch id
                // without a description throws and ends the loop.
                patchDetailHash.put("missingSys", missingSys);
                patchDetailHash.put("installedSys", installedSys);
                patchDetailHash.put("failedSys", failedSys);
                patchDeployDetailList.add(patchDetailHash);
            }
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return patchDeployDetailList;
    }
    
    /**
     * Counts target computers that have this patch with status 202; 0 on no rows or any error,
     * including a null resIds list.
     */
    public int getMissingSysCount(final Long patchId, final List resIds) {
        int missingSys = 0;
        try {
            final Criteria criteria = new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), resIds.toArray(), QueryConstants.IN);
            final Criteria criteria2 = new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"), (Object)patchId, QueryConstants.EQUAL);
            final Criteria criteria3 = new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"), StatusConstants.PATCH_MISSING, QueryConstants.EQUAL);
            final DataObject missingDO = SyMUtil.getPersistence().get("AffectedPatchStatus", criteria.and(criteria2).and(criteria3));
            if (missingDO != null && !missingDO.isEmpty()) {
                missingSys = missingDO.size("AffectedPatchStatus");
            }
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return missingSys;
    }
    
    /**
     * Counts target computers where this patch has deploy status 209 and was updated after
     * patchInstalledAfterTime; 0 on no rows or any error.
     */
    public int getInstalledSysCount(final Long patchId, final List resIds, final long patchInstalledAfterTime) {
        int installedSys = 0;
        try {
            final Criteria criteria = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), resIds.toArray(), QueryConstants.IN);
            final Criteria criteria2 = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), (Object)patchId, QueryConstants.EQUAL);
            final Criteria criteria3 = new Criteria(Column.getColumn("InstallPatchStatus", "UPDATED_TIME"), (Object)patchInstalledAfterTime, QueryConstants.GREATER_EQUAL);
            final Criteria criteria4 = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), 209, QueryConstants.EQUAL);
            final DataObject installDO = SyMUtil.getPersistence().get("InstallPatchStatus", criteria.and(criteria2).and(criteria3).and(criteria4));
            if (installDO != null && !installDO.isEmpty()) {
                installedSys = installDO.size("InstallPatchStatus");
            }
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return installedSys;
    }

    public int getFailedSysCount(Long patchId ,List resIds, long patchInstalledAfterTime)
    {   
        int   failedSys = 0;
        try
        {
            // Counts this patch's install rows on the given resources that have status 206 and an
            // update time past patchInstalledAfterTime. Any exception yields 0, so 0 cannot tell
            // "no failures" from "query failed".
            Criteria criteria = new Criteria(Column.getColumn("InstallPatchStatus","RESOURCE_ID"),resIds.toArray(),QueryConstants.IN);
            Criteria criteria1 = new Criteria(Column.getColumn("InstallPatchStatus","PATCH_ID"),patchId,QueryConstants.EQUAL);
            Criteria criteria2 = new Criteria(Column.getColumn("InstallPatchStatus","UPDATED_TIME"),patchInstalledAfterTime,QueryConstants.GREATER_EQUAL);
            Criteria criteria3 = new Criteria(Column.getColumn("InstallPatchStatus","DEPLOY_STATUS_ID"),StatusConstants.PATCH_DEPLOY_FAIL,QueryConstants.EQUAL);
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
             Criteria crt = new Criteria(Column.getColumn("TaskHistory", "TASK_ID"), taskId, QueryConstants.EQUAL);
             Criteria crt1 = new Criteria(Column.getColumn("TaskHistory", "TASK_HISTORY_ID"), currentHistoryId, QueryConstants.NOT_EQUAL);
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
            Criteria resCrit = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), QueryConstants.EQUAL); // NO I18N
            Criteria patchCrit = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), Column.getColumn("AffectedPatchStatus", "PATCH_ID"), QueryConstants.EQUAL); // NO I18N
            // A LEFT join keeps install rows that have no affected row; those take the apsRow ==
            // null branch below.
            Join istallJoin =  new Join("InstallPatchStatus","AffectedPatchStatus",resCrit.and(patchCrit),Join.LEFT_JOIN);
            selectQuery.addJoin(istallJoin);
            selectQuery.addSelectColumn(Column.getColumn("AffectedPatchStatus", "*"));
            selectQuery.addSelectColumn(Column.getColumn("InstallPatchStatus", "*"));
            Criteria criteria = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            // When the scan found no difference, only rows still in status 207 are considered.
            // Rows in 206, 209 and 210 are then never promoted or deleted.
            if(!scanDiffPresent)
            {
                Criteria rebCritForIPS = new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), StatusConstants.PATCH_DEPLOY_REBOOT_PENDING, QueryConstants.EQUAL);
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
                    Criteria ipsPatchCrit = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), patchId, QueryConstants.EQUAL);
                    // Matching on PATCH_ID alone is enough here, because ipsDO already holds rows
                    // for this single resource only.
                    Row updateIpsRow = ipsDO.getRow("InstallPatchStatus",ipsPatchCrit);
                    Criteria apsPatchCrit = new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"), patchId, QueryConstants.EQUAL);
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
            Criteria crit = new Criteria(Column.getColumn("TaskToErrCode", "TASK_ID"), taskId, QueryConstants.EQUAL);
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
            Criteria crit = new Criteria(Column.getColumn("TaskToErrCode", "TASK_ID"), taskID, QueryConstants.EQUAL);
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
            Criteria criteria = new Criteria(Column.getColumn("TaskDetails", "TASKNAME"), taskName, QueryConstants.LIKE, false);    //No I18N
            // This compares a Long to an int. It unboxes, so a null taskId throws, and the catch
            // then reports the name as free.
            if(taskId != -1 ) {
                criteria = criteria.and(new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.NOT_EQUAL));    //No I18N
            }
            Persistence persistence = SyMUtil.getPersistence();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("APDTasks"));  //No I18N
            Join Join1 = new Join("APDTasks","TaskDetails",new String[]{"TASK_ID"},new String[] {"TASK_ID"},Join.INNER_JOIN); //No I18N
            selectQuery.addJoin(Join1);
            Join Join2 = new Join("APDTasks","TaskToCustomerRel",new String[]{"TASK_ID"},new String[] {"TASK_ID"},Join.INNER_JOIN); //No I18N
            selectQuery.addJoin(Join2);
            criteria = criteria.and(new Criteria(Column.getColumn("TaskToCustomerRel","CUSTOMER_ID"),CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL)); //No I18N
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
            Criteria crt = new Criteria(Column.getColumn("UpdatedTaskHistory", "TASK_ID"), taskId, QueryConstants.EQUAL);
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
            Criteria userCrit = new Criteria(Column.getColumn("TaskToUserRel","USER_ID"),userId, QueryConstants.EQUAL); //No I18N;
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
                    Criteria crit = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"), deployCollId, QueryConstants.EQUAL);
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
			Criteria userCrit = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL);
			subSQ.setCriteria(userCrit);
			// The alias must stay "UserCustomGroupMapping" because the null criterion below refers
			// to the derived table by that name.
			DerivedTable dtab = new DerivedTable("UserCustomGroupMapping", subSQ);

			SelectQuery query = new SelectQueryImpl(new Table("FilterToCustomGroupMap"));
			query.addJoin(new Join(Table.getTable("FilterToCustomGroupMap"), dtab, new String[] { "GROUP_RESOURCE_ID" }, new String[] { "GROUP_RESOURCE_ID" }, Join.LEFT_JOIN));
			query.addJoin(new Join("FilterToCustomGroupMap", "FilterToTask", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("FilterToTask", "APDTasks", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn("APDTasks", "TASK_ID", "TASK_ID"));
			Criteria criteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "GROUP_RESOURCE_ID", "GROUP_RESOURCE_ID"), null, QueryConstants.EQUAL);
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
			query.addJoin(new Join("TaskToUserRel", "FilterToTask", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, Join.LEFT_JOIN));
			query.addJoin(new Join("FilterToTask", "FilterToCustomGroupMap", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.LEFT_JOIN));
			Column selCol = new Column("TaskToUserRel", "TASK_ID");
			Column selCol1 = new Column("TaskToUserRel", "USER_ID");
			query.addSelectColumn(selCol);
			query.addSelectColumn(selCol1);
			Criteria criteria = new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"), userID, QueryConstants.EQUAL);
			// Paired with the joins above, this null check on FILTER_ID keeps only tasks whose
			// filter lacks a custom-group row.
			Criteria filterCrit = new Criteria(Column.getColumn("FilterToCustomGroupMap", "FILTER_ID"), null, QueryConstants.EQUAL);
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
			query.addJoin(new Join("TaskToUserRel", "FilterToTask", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, Join.LEFT_JOIN));
			query.addJoin(new Join("FilterToTask", "FilterToRemoteOfficeMap", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.LEFT_JOIN));
			Column selCol = new Column("TaskToUserRel", "TASK_ID");
			query.addSelectColumn(selCol);
			Criteria criteria = new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"), userID, QueryConstants.EQUAL);
			Criteria filterCrit = new Criteria(Column.getColumn("FilterToRemoteOfficeMap", "FILTER_ID"), null, QueryConstants.EQUAL);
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
			query.addJoin(new Join("FilterToTask", "FilterToRemoteOfficeMap", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN));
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
			query.addJoin(new Join("FilterToTask", "FilterToCustomGroupMap", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN));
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
			Criteria taskCrit = new Criteria(Column.getColumn("FilterToTask", "TASK_ID"), alist.toArray(), QueryConstants.NOT_IN);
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
			Criteria userCrit = new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL);
			subSQ.setCriteria(userCrit);
			// The alias is referenced by name in the null criterion below, so it must match.
			DerivedTable dtab = new DerivedTable("UserRemoteOfficeMapping", subSQ);

			SelectQuery query = new SelectQueryImpl(new Table("FilterToRemoteOfficeMap"));
			query.addJoin(new Join(Table.getTable("FilterToRemoteOfficeMap"), dtab, new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" },
					Join.LEFT_JOIN));
			query.addJoin(new Join("FilterToRemoteOfficeMap", "FilterToTask", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("FilterToTask", "APDTasks", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn("APDTasks", "TASK_ID", "TASK_ID"));
			Criteria criteria = new Criteria(Column.getColumn("UserRemoteOfficeMapping", "BRANCH_OFFICE_ID", "BRANCH_OFFICE_ID"), null, QueryConstants.EQUAL);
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
			query1.addJoin(new Join(mappingTableName, "FilterToTask", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN));
			query1.addJoin(new Join("FilterToTask", "TaskToUserRel", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, Join.INNER_JOIN));
			query1.addJoin(new Join("TaskToUserRel", "AaaLogin", new String[] { "USER_ID" }, new String[] { "USER_ID" }, Join.LEFT_JOIN));
			query1.addSelectColumn(new Column("TaskToUserRel", "*"));
			Criteria deleUserCrit = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), null, QueryConstants.EQUAL);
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
			query.addJoin(new Join("TaskToUserRel", "AaaUser", new String[] { "USER_ID" }, new String[] { "USER_ID" }, Join.INNER_JOIN));
			Criteria criteria = new Criteria(Column.getColumn("TaskToUserRel", "TASK_ID"), taskId, QueryConstants.EQUAL);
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
			Criteria criteria = new Criteria(Column.getColumn("AaaUser", "USER_ID"), user_id, QueryConstants.EQUAL);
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
				criteria = new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), res, QueryConstants.IN);
				criteria1 = new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), missingPatchList, QueryConstants.IN);
				criteria2 = new Criteria(Column.getColumn("InstallPatchStatus", "UPDATED_TIME"), patchInstalledAfterTime, QueryConstants.GREATER_EQUAL);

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
			Join join1 = new Join("APDTasks", "TaskDetails", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, Join.INNER_JOIN);
			Join join2 = new Join("APDTasks", "APDTaskToUpdates", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, Join.INNER_JOIN);
			Join join3 = new Join("APDTasks", "TaskToCollection", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, Join.INNER_JOIN);
			selectQuery.addJoin(join1);
			selectQuery.addJoin(join2);
			selectQuery.addJoin(join3);
			Criteria pfCrit = new Criteria(Column.getColumn("APDTasks", "PLATFORM_ID"), platformId, QueryConstants.EQUAL);
			Criteria updateCrit = new Criteria(Column.getColumn("APDTaskToUpdates", "UPDATE_ID"), null, QueryConstants.NOT_EQUAL);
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
			Join Join1 = new Join("APDTasks", "TaskDetails", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, Join.INNER_JOIN);
			selectQuery.addJoin(Join1);

			Criteria pfCrit = new Criteria(Column.getColumn("APDTasks", "PLATFORM_ID"), platform, QueryConstants.EQUAL);
			Criteria opTypeCrit = new Criteria(Column.getColumn("TaskDetails", "TYPE"), new Integer[] { 16, 15 }, QueryConstants.IN);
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
			Join Join1 = new Join("APDTasks", "TaskDetails", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, Join.INNER_JOIN);
			Join Join2 = new Join("APDTasks", "APDTaskToUpdates", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, Join.LEFT_JOIN);
			selectQuery.addJoin(Join1);
			selectQuery.addJoin(Join2);

			Criteria pfCrit = new Criteria(Column.getColumn("APDTasks", "PLATFORM_ID"), platformId, QueryConstants.EQUAL);
			Criteria opTypeCrit = new Criteria(Column.getColumn("TaskDetails", "TYPE"), new Integer[] { 8, 9, 10, 18 }, QueryConstants.IN);
			Criteria noUpdateCrit = new Criteria(Column.getColumn("APDTaskToUpdates", "UPDATE_ID"), null, QueryConstants.EQUAL);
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
    
    public void deleteTestGroupTasksPartiallyWithOutUpdateTypes(int type, int platform,Long techId)
    {
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ConfigDataToTask"));
            Join Join1 = new Join("ConfigDataToTask", "APDTaskToUpdates",new String[]{"TASK_ID"},new String[]{"TASK_ID"},Join.INNER_JOIN);
            Join join2 = new Join("ConfigDataToTask", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN);
            Join join3 = new Join("CfgDataToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            Join join4 = new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN);
    
            selectQuery.addJoin(Join1);
            selectQuery.addJoin(join2);
            selectQuery.addJoin(join3);
            selectQuery.addJoin(join4);
            
            Criteria typeCrit = new Criteria(Column.getColumn("ConfigData","CONFIG_ID"), type, QueryConstants.EQUAL);
            // The inner join plus a non-null UPDATE_ID keeps only tasks that have at least one
            // update row. The sibling method uses a left join with a null check to select the
            // opposite set.
            Criteria noUpdateCrit = new Criteria(Column.getColumn("APDTaskToUpdates", "UPDATE_ID"),null,QueryConstants.NOT_EQUAL);
            selectQuery.setCriteria(typeCrit.and(noUpdateCrit));
            
            selectQuery.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
            // Distinct keeps each collection once, although a task can join to many update rows.
            selectQuery.setDistinct(true);
            DataObject dobj =  SyMUtil.getPersistence().get(selectQuery);
            if(!dobj.isEmpty())
            {
                List collIds = EPMPatchUtil.getInstance().getColumnValuesAsList(dobj, "Collection", "COLLECTION_ID");
                for(int i = 0; i < collIds.size(); i++)
                {
                    Long collId = (Long)collIds.get(i);
                    // Each matching collection has its versions refreshed and its XML rebuilt; its
                    // task is neither deleted nor unscheduled. The platform and techId arguments
                    // are not used.
                    ConfigHandler.getInstance().updateVersionsAndGenerateXml(collId);
                }
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }
    
    public void deleteTestGroupTasksWithOutUpdateTypes(int type, int platform, Long techId)
    {
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ConfigDataToTask"));
            Join Join1 = new Join("ConfigDataToTask", "APDTaskToUpdates",new String[]{"TASK_ID"},new String[]{"TASK_ID"},Join.LEFT_JOIN);
            Join join2 = new Join("ConfigDataToTask", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN);
            Join join3 = new Join("CfgDataToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            Join join4 = new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN);
    
            selectQuery.addJoin(Join1);
            selectQuery.addJoin(join2);
            selectQuery.addJoin(join3);
            selectQuery.addJoin(join4);
            
            Criteria typeCrit = new Criteria(Column.getColumn("ConfigData","CONFIG_ID"), type, QueryConstants.EQUAL);
            // With a left join, a null UPDATE_ID selects tasks that have no update rows at all. An
            // inner join here would return nothing.
            Criteria noUpdateCrit = new Criteria(Column.getColumn("APDTaskToUpdates", "UPDATE_ID"),null,QueryConstants.EQUAL);
            selectQuery.setCriteria(typeCrit.and(noUpdateCrit));
            
            selectQuery.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
            selectQuery.setDistinct(true);
            DataObject dobj =  SyMUtil.getPersistence().get(selectQuery);
            if(!dobj.isEmpty())
            {
                List collIds = EPMPatchUtil.getInstance().getColumnValuesAsList(dobj, "Collection", "COLLECTION_ID");
                for(int i = 0; i < collIds.size(); i++)
                {
                    Long collId = (Long)collIds.get(i);
                    Properties props = new Properties();
                    props.put("collectionId", collId);
                    props.put("userID", techId);
                    props.put("isTestGroupDeployment", true);
                    // The scheduled task id is read before handleRequest runs. The schedule is
                    // then removed only when such a task exists.
                    Long taskID = new PatchConfigUtil().getScheduleTaskIdFromCollectionId(collId);
                    ConfigRequestHandler crh = new ConfigRequestHandler();
                    props = crh.handleRequest(6, props);
                    if(taskID != null)
                    {
                         SchedulerInfo.getInstance().removeScheduleForTask(taskID);
                    }
                }     
            }
            // The patch version XML is regenerated once after the loop, even when no collection
            // matched. The null argument is passed as it stands.
            PatchUtil.getInstance().generateCollnPatchVersionXML(null);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }
    
    public int getTestGroupPlatform(Long taskId)
    {
        try
        {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));
        sq.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
        sq.addSelectColumn(Column.getColumn("Collection", "PLATFORM_ID"));
        Join j = new Join("Collection", "CfgDataToCollection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN);
        sq.addJoin(j);
        j = new Join("CfgDataToCollection", "ConfigDataToTask",new String[]{"CONFIG_DATA_ID"},new String[]{"CONFIG_DATA_ID"},Join.INNER_JOIN);
        sq.addJoin(j);
        
        Criteria crit = new Criteria(Column.getColumn("ConfigDataToTask","TASK_ID"),taskId,QueryConstants.EQUAL);
        sq.setCriteria(crit);
        sq.setDistinct(true);
       
        DataObject dobj = SyMUtil.getPersistence().get(sq);
        // -1 means that no collection is linked to the task, or that the lookup failed.
        if(dobj.isEmpty())
            return -1;
        Row r = dobj.getFirstRow("Collection");
        // Only the first Collection row is read. If several collections link to the task, the
        // platform of that first row is returned.
        int platformID = (Integer)r.get("PLATFORM_ID");
        
        return  platformID;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return -1;
        }
    }
    
    /**
     * Returns one Hashtable per test group. When nothing matches or a failure occurs, it returns
     * an empty list rather than null.
     */
    public List getTestGroupData(Long customerId)
    {
        List testGroupList =  new ArrayList();
        try
        {
          SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));
          Join j = null;
          j = new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"},
                              Join.INNER_JOIN);
          sq.addJoin(j);
  
          j = new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"},
                              new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN);
          sq.addJoin(j);
  
          // The customer filter sits in the join condition, so only collections linked to this
          // customer through CollnToCustomerRel take part.
          Criteria joinCrit = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerId,
  				  QueryConstants.EQUAL);
          joinCrit = joinCrit.and(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), 
  				  Column.getColumn("CollnToCustomerRel", 
  						  "COLLECTION_ID"), QueryConstants.EQUAL));
           
  		  j = new Join("Collection", "CollnToCustomerRel",joinCrit,Join.INNER_JOIN);
          sq.addJoin(j);
  
          sq.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
          sq.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
          sq.addSelectColumn(Column.getColumn("Collection", "PLATFORM_ID"));
  
          // Only ConfigData rows with these three CONFIG_ID values count as test groups. Deleted
          // collections are left out.
          Criteria criteria = new Criteria(Column.getColumn("ConfigData","CONFIG_ID"), new Integer[]{154, 454, 854}, QueryConstants.IN);
          criteria = criteria.and(new Criteria(Column.getColumn("Collection","IS_DELETED"), false, QueryConstants.EQUAL));
          sq.setCriteria(criteria);
          sq.setDistinct(true);
          DataObject dobj = SyMUtil.getPersistence().get(sq);
          if(dobj != null && !dobj.isEmpty())
          {
              Iterator i = dobj.getRows("Collection");
              while(i.hasNext())
              {
                  Row r = (Row)i.next();
                  Hashtable hobj = new Hashtable();
                  hobj.put("ID", r.get("COLLECTION_ID"));
                  hobj.put("NAME", r.get("COLLECTION_NAME"));
                  String name = (String)r.get("COLLECTION_NAME");
                  String displayName = name;
                  // Names longer than 20 characters are cut to 16 characters plus "...". For
                  // example, a 25 character name shows as 19 characters. Names of 20 or fewer
                  // characters are kept whole.
                  if(name.length() > 20)
                  {
                     displayName = name.substring(0, 16) + "...";
                  }
                  hobj.put("DISPLAY_NAME", displayName);
                  hobj.put("PLATFORM",r.get("PLATFORM_ID"));
                  JSONObject jsonObject = getDownloadDetailsForColln((Long)r.get("COLLECTION_ID"));
                  // A key is set only when the download query returned rows with that status, so
                  // consumers must accept missing DLOAD_SUCCESS or DLOAD_FAIL.
                  if(jsonObject.has("DLOAD_SUCCESS") && jsonObject.get("DLOAD_SUCCESS") != null)
                      hobj.put("DLOAD_SUCCESS", (Integer)jsonObject.get("DLOAD_SUCCESS"));
                  if(jsonObject.has("DLOAD_FAIL") && jsonObject.get("DLOAD_FAIL") != null)
                      hobj.put("DLOAD_FAIL", (Integer)jsonObject.get("DLOAD_FAIL"));
                  
                  // Each collection runs its own count queries, so the cost grows with the number
                  // of test groups.
                  int unApprovedCount = getUnApprovedPatchCountForColln((Long)r.get("COLLECTION_ID"));
                  hobj.put("UNDER_TESTING", unApprovedCount);
                  
                  int totalPatchCount = getTotalPatchesCountForColln((Long)r.get("COLLECTION_ID"));
                  hobj.put("TOTAL_COUNT",totalPatchCount);
                  
                  testGroupList.add(hobj);
              }
              
          }
        }
        catch(Exception e)
        {
              e.printStackTrace();
        }
        
        return testGroupList;
    }
    
    public int getTotalPatchesCountForColln(Long collId)
    {
        Connection conn=null;
        DataSet ds=null;
        int count  = 0;
        try{
          SelectQuery sq = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
          // COUNT(*) always yields one row, so the ds.next() false branch and any failure both end
          // in 0.
          sq.addSelectColumn(Column.getColumn(null, "*", "COUNT").count());
          sq.setCriteria(new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"),collId,QueryConstants.EQUAL));
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(sq, conn);
            if(ds.next())
            {
                count = Integer.valueOf(ds.getInt(1));
                return count;
            }
            return 0;
        }catch(Exception e){
          e.printStackTrace();
        } finally {
          // The DataSet is closed before the connection it reads from. Both are closed whether or
          // not the query succeeded.
          try {
            if(ds!=null){ds.close();}
            if(conn!=null){conn.close();}
          }catch(Exception e){
            e.printStackTrace();
          }
        }
        return 0;
    }
    
    /**
     * Download success and failure counts for the non-superseded patches of one collection, scoped
     * to the collection's customer. Any failure returns whatever was gathered so far, possibly an
     * empty object.
     */
    public JSONObject getDownloadDetailsForColln(Long collId)
    {
        JSONObject jobj = new JSONObject();
        Connection conn=null;
        DataSet ds=null;
        try{
            // The customer is resolved from the collection, so the caller does not need to pass
            // it.
            Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collId);
            SelectQuery query = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
            Criteria capsJoinCrit1 = new Criteria(Column.getColumn("CollectionToPatch","PATCHID"), Column.getColumn("CustAffPatchStatus", "PATCH_ID"),QueryConstants.EQUAL);
            Criteria capsJoinCrit2 = new Criteria(Column.getColumn("CustAffPatchStatus", "CUSTOMER_ID"),customerId,QueryConstants.EQUAL);
            Join join = new Join("CollectionToPatch", "CustAffPatchStatus", capsJoinCrit1.and(capsJoinCrit2), Join.INNER_JOIN);
            query.addJoin(join);
            
            Criteria cpsJoinCrit1 = new Criteria(Column.getColumn("CollectionToPatch","PATCHID"), Column.getColumn("CustomerPatchStatus", "PATCH_ID"),QueryConstants.EQUAL);
            // This matches the customer of the CustomerPatchStatus row to the one already fixed on
            // CustAffPatchStatus; without it, status rows of other customers would join in.
            Criteria cpsJoinCrit2 = new Criteria(Column.getColumn("CustAffPatchStatus", "CUSTOMER_ID"),Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"),QueryConstants.EQUAL);
            Join join2 = new Join("CollectionToPatch", "CustomerPatchStatus", cpsJoinCrit1.and(cpsJoinCrit2), Join.LEFT_JOIN);
            query.addJoin(join2);
            
            query.addJoin(new Join("CollectionToPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CollectionToPatch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
            String tableName = "PatchStoreLocation";
            // The source table of the download status is chosen once here, and every later column,
            // join and group-by refers to tableName, so they all follow the same choice.
            Boolean isDirectDownloadEnabled = PatchUtil.getInstance().isDSDirectDownloadEnabled();
			if(isDirectDownloadEnabled){
            	tableName = "BODownloadStatus";
			 }
            Criteria pslJoinCrit1 = new Criteria(Column.getColumn("CollectionToPatch","PATCHID"), Column.getColumn(tableName, "PATCHID"),QueryConstants.EQUAL);
            Criteria pslJoinCrit2 = new Criteria(Column.getColumn(tableName, "STATUS_ID"),new Integer(223),QueryConstants.EQUAL);
            Join join1= new Join("CollectionToPatch",tableName, pslJoinCrit1.and(pslJoinCrit2), Join.INNER_JOIN);
            query.addJoin(join1);
            // Together with the left join above, a null STATUS_ID keeps only patches that have no
            // CustomerPatchStatus row for this customer.
            Criteria cpsStatuCrit = new Criteria(Column.getColumn("CustomerPatchStatus","STATUS_ID"),null,QueryConstants.EQUAL);
            Criteria collIdCrit = new Criteria(Column.getColumn("CollectionToPatch","COLLECTION_ID"),collId,QueryConstants.EQUAL);
            Criteria supersedeCrit = new Criteria(Column.getColumn("Patch","ISSUPERCEDED"),0,QueryConstants.EQUAL);
            supersedeCrit = supersedeCrit.and(new Criteria(Column.getColumn("PMPatchType", "STATUS"), 6, QueryConstants.NOT_EQUAL));
            query.setCriteria(cpsStatuCrit.and(collIdCrit).and(supersedeCrit));
            
            Column selCol = new Column(tableName, "PATCHID");
            // distinct is applied before count, so a patch that joins more than once under the
            // same group is counted once.
            selCol = selCol.distinct();
            selCol = selCol.count();
            query.addSelectColumn(new Column(tableName, "STATUS_ID"));
            query.addSelectColumn(selCol);
            query.addGroupByColumn(new Column(tableName, "STATUS_ID"));
            
            // With direct download, counts are taken per remote office of the test group
            if(isDirectDownloadEnabled){
                // An empty office list still goes into an IN criterion; the query then runs with
                // that restriction and the result depends on how the persistence layer renders an
                // empty IN.
                ArrayList remoteOfficeList = getROsForTestGroup(collId);
                Criteria crit = new Criteria(Column.getColumn(tableName, "BRANCH_OFFICE_ID"), remoteOfficeList.toArray(), QueryConstants.IN);
                // The office filter is put first and the earlier criteria are joined onto it with
                // AND, so none of the collection, supersede or customer-status conditions are
                // lost.
                crit = crit.and(query.getCriteria());
                query.setCriteria(crit);
            	query.addSelectColumn(new Column(tableName, "BRANCH_OFFICE_ID"));
            	query.addGroupByColumn(new Column(tableName, "BRANCH_OFFICE_ID"));
            }
            
            // The returned SQL string is discarded; the query that runs is built again by
            // executeQuery below.
            RelationalAPI.getInstance().getSelectSQL(query);
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(query, conn);
            while(ds.next()){
              Integer status = (Integer) ds.getValue(1);
              Integer count = (Integer)ds.getValue(2);
              // Rows are summed rather than overwritten because, with direct download, the query
              // groups by branch office as well as status, so one status can come back once per
              // remote office; for example, counts 3 and 2 for status 221 from two offices give
              // DLOAD_SUCCESS = 5.
              if(status!=null && status == 221){
                if(jobj.has("DLOAD_SUCCESS")){
                  count = count + (Integer)jobj.get("DLOAD_SUCCESS");
                }
                jobj.put("DLOAD_SUCCESS", count);
              }else if(status!=null && status == 223){
                if(jobj.has("DLOAD_FAIL")){
                  count = count + (Integer)jobj.get("DLOAD_FAIL");
                }
                jobj.put("DLOAD_FAIL", count);
              }
            }
           }catch(Exception e){
             e.printStackTrace();
           } finally {
              try {
                if(ds!=null){ds.close();}
                if(conn!=null){conn.close();}
              }catch(Exception e){
                e.printStackTrace();
              }
            }
        
          return jobj;
    }

    
    
    /**
     * Returns the distinct branch office ids of resources in the collection. It returns an empty
     * list when there are none or when the lookup fails; the failure is only logged.
     */
    public ArrayList getROsForTestGroup(Long collID){
        ArrayList remoteOffices = new ArrayList();
        try{
        SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToResources"));
        sq.addJoin(new Join("CollnToResources", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        sq.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
        
        sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
        sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));

        Criteria crit = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collID, QueryConstants.EQUAL);
        sq.setCriteria(crit);
        DataObject dobj = SyMUtil.getPersistence().get(sq);                    
        
           if(!dobj.isEmpty()){
              // Rows are read from BranchOfficeDetails, so a branch reached through several
              // resources is added once per distinct row in the data object.
              Iterator iterator = dobj.getRows("BranchOfficeDetails");
              while(iterator.hasNext()){
                Row row = (Row)iterator.next();
                remoteOffices.add(row.get("BRANCH_OFFICE_ID"));
              }
            }
        }catch(Exception e){
        	logger.log(Level.SEVERE, "Exception when fetching remote offices for test group: " + collID);
        }
        
        return remoteOffices;
        
        
    }

	/**
	 * Counts distinct patches in the collection that have no CustomerPatchStatus row for the
	 * collection's customer, are not superseded and have a supported patch type; returns 0 when
	 * nothing matches or on any error.
	 */
	public int getUnApprovedPatchCountForColln(Long collnID)
	{
		DataSet ds = null;
		Connection conn  = null;
		try {
			Long customerID = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collnID);
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
			// Both joins are scoped to the customer that owns the collection, so status rows for
			// other customers never count.
			Criteria capsJoinCrit1 = new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), Column.getColumn("CustAffPatchStatus", "PATCH_ID"), QueryConstants.EQUAL );
			Criteria capsJoinCrit2 = new Criteria(Column.getColumn("CustAffPatchStatus", "CUSTOMER_ID"), customerID,QueryConstants.EQUAL);
			Join join = new Join("CollectionToPatch", "CustAffPatchStatus", (capsJoinCrit1.and(capsJoinCrit2)), Join.INNER_JOIN);
			
			selectQuery.addJoin(join);
			Criteria cpsJoinCrit1 = new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), Column.getColumn("CustomerPatchStatus", "PATCH_ID"), QueryConstants.EQUAL );
			Criteria cpsJoinCrit2 = new Criteria(Column.getColumn("CustAffPatchStatus", "CUSTOMER_ID"), Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"),QueryConstants.EQUAL);
			// This join is the one built with type 1 and the others with type 2, and the STATUS_ID
			// null test below keeps only rows where it found no status, so the count is of patches
			// with no status row.
			Join join1 = new Join("CollectionToPatch", "CustomerPatchStatus", (cpsJoinCrit1.and(cpsJoinCrit2)), Join.LEFT_JOIN);
			selectQuery.addJoin(join1);
			selectQuery.addJoin(new Join("CollectionToPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("CollectionToPatch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
			
			Criteria cpsStatuCrit = new Criteria(Column.getColumn("CustomerPatchStatus","STATUS_ID"),null,QueryConstants.EQUAL);
			Criteria collIdCrit = new Criteria(Column.getColumn("CollectionToPatch","COLLECTION_ID"),collnID,QueryConstants.EQUAL);
			// Superseded patches are left out, so a patch replaced by a newer one is not counted
			// as unapproved.
			Criteria supersedeCrit = new Criteria(Column.getColumn("Patch","ISSUPERCEDED"),0,QueryConstants.EQUAL);
			supersedeCrit = supersedeCrit.and(new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(),QueryConstants.IN));
			selectQuery.setCriteria(cpsStatuCrit.and(collIdCrit).and(supersedeCrit));
			Column selCol= new Column("CollectionToPatch","PATCHID");
			// distinct before count so a patch that appears in several joined rows is counted
			// once.
			selCol= selCol.distinct();
			selCol= selCol.count();
			selectQuery.addSelectColumn(selCol);
			// The generated SQL is not used here; executeQuery takes the query object itself.
			RelationalAPI.getInstance().getSelectSQL(selectQuery);
			conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(selectQuery,conn);
			if(ds.next())
			{
				Integer count = (Integer)ds.getValue(1);
				return count;
			}
		} 
		catch ( Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(ds!=null){
					ds.close();
				}
				if(conn!=null){
					conn.close();
				}
			} catch(Exception ex) { ex.printStackTrace(); }
		}
		return 0;
	}
	
	/**
	 * Approved count comes from a prebuilt SQL string for the customer and collection; returns 0
	 * on no row or any error.
	 */
	public int getApprovedPatchCountForColln(Long collnID)
	{
		Connection con = null;
		DataSet ds = null;
		try {
			Long customerID = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collnID);
			String query= PatchDBUtil.getInstance().getCollectionToPatchSQL(customerID,collnID, true);
			con = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(query, con);
			if(ds.next()){
				Integer count=ds.getInt(1);
				return count;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(ds!=null){
					ds.close();
				}
				if(con!=null){
					con.close();
				}
			} catch(Exception e) { e.printStackTrace(); }
		}
		return 0;
	}
	
	/**
	 * Loads the automatic-deployment task settings linked to the collection (update types,
	 * severities, application filters and selected products); returns null on error.
	 */
	public DataObject getPatchCriteriaForColln(Long collectionId)
	{
		try
		{
			SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));
			sq.addJoin(new Join("Collection","CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
			// All joins after Collection to CfgDataToCollection are built with type 1, so a
			// collection lacking some of the task settings still returns its base rows.
			sq.addJoin(new Join("CfgDataToCollection", "ConfigDataToTask", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
			sq.addJoin(new Join("ConfigDataToTask","APDTaskToUpdates", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.LEFT_JOIN));	
			sq.addJoin(new Join("ConfigDataToTask","APDTaskToSeverity", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.LEFT_JOIN));
			sq.addJoin(new Join("ConfigDataToTask", "APDTaskToAppTypeFilter", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.LEFT_JOIN));
			sq.addJoin(new Join("APDTaskToAppTypeFilter", "APDTaskToApplications", new String[]{"TASK_APP_ID"}, new String[]{"TASK_APP_ID"}, Join.LEFT_JOIN));
			sq.setCriteria(new Criteria(Column.getColumn("Collection","COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
			
			
			sq.addSelectColumn(Column.getColumn("APDTaskToUpdates", "TASK_ID"));
			sq.addSelectColumn(Column.getColumn("APDTaskToUpdates", "UPDATE_ID"));
			
			sq.addSelectColumn(Column.getColumn("APDTaskToSeverity", "TASK_ID"));
			sq.addSelectColumn(Column.getColumn("APDTaskToSeverity", "UPDATE_ID"));
			sq.addSelectColumn(Column.getColumn("APDTaskToSeverity", "SEVERITY_ID"));
			sq.addSelectColumn(Column.getColumn("APDTaskToSeverity", "STATUS"));
			
			sq.addSelectColumn(Column.getColumn("APDTaskToAppTypeFilter", "TASK_ID"));
			sq.addSelectColumn(Column.getColumn("APDTaskToAppTypeFilter", "TASK_APP_ID"));
			sq.addSelectColumn(Column.getColumn("APDTaskToAppTypeFilter", "APP_TYPE"));
			sq.addSelectColumn(Column.getColumn("APDTaskToAppTypeFilter", "FILTER_TYPE"));
			
			sq.addSelectColumn(Column.getColumn("APDTaskToApplications", "TASK_APP_ID"));
			sq.addSelectColumn(Column.getColumn("APDTaskToApplications", "PRODUCT_ID"));

			
			logger.log(Level.INFO,RelationalAPI.getInstance().getSelectSQL(sq));
			DataObject configDO = SyMUtil.getPersistence().get(sq);
			
			return configDO;
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds the detail map for a collection: template details, collection fields, status, owner,
	 * alert and approval flags, and readable summaries of the chosen Microsoft and third-party
	 * update filters. On any exception the map built so far is returned, which may be null.
	 */
	public Hashtable getTestGroupDetails(Long collectionId)
	{
		Hashtable collDetails = null;
		DataObject collectionDO = null;
		try
		{
			DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
			Long templateId = DeploymentTemplateHandler.getDeployTemplateMapped(collectionId);
			collDetails = tempHandler.getTemplateDetailsHash(templateId);
			// Throws if the template handler returned null; the catch then returns null.
			collDetails.put("TEMPLATE_ID", templateId);
			
			collectionDO = ViewDataProvider.getCollectionDetails(collectionId);
			DataObject collPatchCritDO = null;

			collPatchCritDO = getPatchCriteriaForColln(collectionId);
			if(collectionDO!=null && collPatchCritDO!=null)
				collectionDO.merge(collPatchCritDO);
						
			//for approval setting details
			Criteria approvalCriteria = new Criteria(Column.getColumn("CollectionToApprovalSettings", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL); 
			DataObject approvalDO= SyMUtil.getPersistence().get("CollectionToApprovalSettings", approvalCriteria);
			
			if(collectionDO!=null && approvalDO!=null)
				collectionDO.merge(approvalDO);
			
			//for alert settings details
			Criteria alertCriteria = new Criteria(Column.getColumn("AlertSettings", "ALERT_PARAM_ID"), collectionId, QueryConstants.EQUAL); 
			DataObject alertDO= SyMUtil.getPersistence().get("AlertSettings", alertCriteria);
			
			if(collectionDO!=null && alertDO!=null)
				collectionDO.merge(alertDO);
			
			if(collectionDO!=null && !collectionDO.isEmpty())
			{
				Row collectionRow = collectionDO.getRow("Collection");
				Integer applyAlways = (Integer) collectionRow.get("APPLY_TYPE");
				Boolean isSingleConfig = (Boolean) collectionRow.get("IS_SINGLE_CONFIG");
				// Only reached when the template lookup returned null, which cannot happen after
				// the put above succeeded.
				if(collDetails==null) {
					collDetails = new Hashtable();
				}
				collDetails.put("collectionId", collectionId);
				// The name is HTML-encoded because it goes into page markup.
				collDetails.put("collectionName", IAMEncoder.encodeHTML(collectionRow.get("COLLECTION_NAME").toString()));
				collDetails.put("isSingleConfig", isSingleConfig);
				collDetails.put("applyAlways",applyAlways);
				collDetails.put("platformId", collectionRow.get("PLATFORM_ID"));
				collDetails.put("collectionState", collectionRow.get("COLLECTION_STATE"));
				collDetails.put("configType", collectionRow.get("COLLECTION_TYPE"));
				
				SimpleDateFormat format = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a");
				Long time = (Long) collectionRow.get("MODIFIED_TIME");
				Date date = new Date(time.longValue());

				collDetails.put("modifiedTime", Utils.getEventTime(time));
				time = (Long) collectionRow.get("CREATION_TIME");
				date = new Date(time.longValue());
				
				collDetails.put("createdTime",Utils.getEventTime(time));
				String description = (String)collectionRow.get("DESCRIPTION");
				collDetails.put("description", description);
				Integer state = (Integer) collectionRow.get("COLLECTION_STATE");
				collDetails.put("state", state);
				
				// test group configuration id depends on the platform
				int platform = (Integer) collectionRow.get("PLATFORM_ID");
				int configID = 154;
				if(platform == PatchConstants.MAC_PLATFORM)
				{
					configID = 454;
				}
				else if(platform == PatchConstants.LINUX_PLATFORM)
				{
					configID = 854;
				}
				
				Criteria cfgCriteria = new Criteria(Column.getColumn("ConfigurationParams", "CONFIG_ID"), configID, QueryConstants.EQUAL); 
				DataObject cfgParamDO = SyMUtil.getPersistence().get("ConfigurationParams", cfgCriteria);
				if(!cfgParamDO.isEmpty())
				{
					Row cfgParam = cfgParamDO.getRow("ConfigurationParams");
					collDetails.put("SMALL_IMAGE_NAME", (String)cfgParam.get("SMALL_IMAGE_NAME"));
					collDetails.put("LABEL", I18N.getMsg(((String)cfgParam.get("LABEL")), new Object[]{}));
				}
				
				Row criteriaRow = new Row("CollectionStatus");
				criteriaRow.set("COLLECTION_ID", collectionId);
				// Throws if the collection has no CollectionStatus row, which ends the method with
				// only the common fields filled.
				Row collectionStatusRow = collectionDO.getRow("CollectionStatus",criteriaRow);
				Properties statusProps = StatusUtil.getStatusProps((Integer)collectionStatusRow.get("STATUS"));
				collDetails.put("collectionStatus", I18N.getMsg(statusProps.get("LABEL").toString(), new Object[]{}));
				collDetails.put("collectionStatusName",statusProps.get("STATUS_NAME"));
				collDetails.put("collectionStatusImage",statusProps.get("IMAGE_NAME"));
					
				Row userRow = collectionDO.getRow("AaaUser");
				if(userRow != null)
				{
					String userName = (String)userRow.get("FIRST_NAME");
					collDetails.put("ownerName", userName);
				}
				else
				{
					logger.log(Level.INFO,"User Row is empty for collection with collectionId : "+collectionId);
				}
				
				// Email is shown as enabled whenever any AlertSettings row was merged in, whatever
				// its contents.
				Row emailRow = collectionDO.getRow("AlertSettings");
				if(emailRow != null)
				{
					collDetails.put("emailEnabled", I18N.getMsg("dc.common.YES", new Object[]{}));
				}
				else
				{
					collDetails.put("emailEnabled", I18N.getMsg("dc.common.NO", new Object[]{}));
				}
				
				Row approvalRow = collectionDO.getRow("CollectionToApprovalSettings");
				if(approvalRow != null)
				{
					collDetails.put("autoApproval", (Boolean)approvalRow.get("IS_AUTOMATIC"));
					collDetails.put("approveAfter", (Integer)approvalRow.get("APPROVE_AFTER"));
				}
			}
			/////////////*Logic ends for Common params*////////////////////////
									
			String msUpdatesandSeverities = I18N.getMsg("desktopcentral.common.not_applicable", new Object[]{});
			String tpSeverities = I18N.getMsg("desktopcentral.common.not_applicable", new Object[]{});
			String msApplications = I18N.getMsg("desktopcentral.common.not_applicable", new Object[]{});
			String tpApplications = I18N.getMsg("desktopcentral.common.not_applicable", new Object[]{});
			int msAppType = 0;
			int tpAppType = 0;
			
			// collectionDO is used without the null check applied above; a null here goes to the
			// catch.
			Long configDataId = (Long) collectionDO.getFirstValue("CfgDataToCollection", "CONFIG_DATA_ID");
			
			Long taskID = (Long)DBUtil.getValueFromDB("ConfigDataToTask","CONFIG_DATA_ID",configDataId, "TASK_ID");
			Integer[] patchType = PatchUtil.getInstance().getPatchTypeList(taskID);
			
			if(patchType != null)
			{
				for(int i=0; i<patchType.length; i++)
				{
					// Types 0 and 1 and 5 to 11 count as Microsoft updates; type 2 is the
					// third-party severity list. Other ids produce an empty string and are
					// skipped.
					int updateId = patchType[i];
					String updateStr = "";
					Boolean isMsUpdate = Boolean.TRUE;
					if(updateId == 0)
					{
						updateStr = I18N.getMsg("dc.common.SECURITY", new Object[]{});
						Integer[] severity = PatchUtil.getInstance().getSeverityList(taskID,0);
						String severityStr = getSeverityString(severity);
						updateStr = updateStr + " ("+severityStr+") ";
					}
					else if(updateId == 1)
					{
						updateStr = I18N.getMsg("dc.patch.configutil.Non_Security", new Object[]{});
					}
					else if(updateId == 2)
					{
						Integer[] severity = PatchUtil.getInstance().getSeverityList(taskID,2);
						updateStr = getSeverityString(severity);
						isMsUpdate = Boolean.FALSE;
					}
					else if(updateId == 5)
					{
						updateStr = I18N.getMsg("dc.common.SERVICE_PACK", new Object[]{});
					}
					else if(updateId == 6)
					{
						updateStr = I18N.getMsg("dc.admin.patch.Feature_Packs", new Object[]{});
					}
					else if(updateId == 7)
					{
						updateStr = I18N.getMsg("dc.admin.patch.Rollups", new Object[]{});
					}
					else if(updateId == 10)
					{
						updateStr = I18N.getMsg("dc.admin.patch.Optional_Updates", new Object[]{});
					}
					else if(updateId == 11)
					{
						updateStr = I18N.getMsg("dc.admin.patch.Preview_Rollups", new Object[]{});
					}
					
					if(!updateStr.equals(""))
					{
						if(isMsUpdate)
						{
							// The not-applicable text doubles as the empty marker, so the first
							// entry replaces it and later ones are joined with ", ". For example,
							// security then rollups gives "Security (severities) , Rollups".
							if(msUpdatesandSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable", new Object[]{})))
							{
								msUpdatesandSeverities = updateStr;
							}
							else
							{
								msUpdatesandSeverities =msUpdatesandSeverities + ", "+updateStr;
							}
						}
						else
						{
							if(tpSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable", new Object[]{})))
							{
								tpSeverities= updateStr;
							}
							else
							{
								tpSeverities =tpSeverities + ", "+updateStr;
							}
						}
					}
				}
			}	
			// Application filters are only looked up when at least one Microsoft update type was
			// chosen.
			if(!msUpdatesandSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable", new Object[]{})))
			{
				DataObject applicationDO = getAPDApplicationDO(taskID,0);
				// No filter rows means no restriction, shown as All.
				if(!applicationDO.isEmpty())
				{
					Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
					msAppType = (Integer)appTypeRow.get("FILTER_TYPE");
					// FILTER_TYPE 0 keeps msApplications as not applicable; any other value lists
					// the selected product names.
					if(msAppType != 0)
					{
						String selectedMSAppNames = "";
						Iterator it = applicationDO.getRows("APDTaskToApplications");
						while(it.hasNext())
						{
							Row r = (Row)it.next();
							Integer proID=(Integer)r.get("PRODUCT_ID");
							String proName = EPMPatchUtil.getInstance().getProductName(proID);
							// Products whose name lookup returns null or empty are left out of the
							// list.
							if((proName != null) && (!proName.equalsIgnoreCase("")))
							{
								if(selectedMSAppNames.equalsIgnoreCase(""))
								{
									selectedMSAppNames = proName;
								}
								else
								{
									selectedMSAppNames = selectedMSAppNames + ", "+proName;
								}
							}
						}
						msApplications = selectedMSAppNames;
					}
				}
				else
				{
					msApplications = I18N.getMsg("dc.common.ALL", new Object[]{});
				}
			}
			// Same logic as above for third-party applications, using application type 1.
			if(!tpSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable", new Object[]{})))
			{
				DataObject applicationDO = getAPDApplicationDO(taskID,1);
				
				if(!applicationDO.isEmpty())
				{
					Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
					tpAppType = (Integer)appTypeRow.get("FILTER_TYPE");
					if(tpAppType != 0)
					{
	
						String selectedTPAppNames = "";
						Iterator it = applicationDO.getRows("APDTaskToApplications");
						while(it.hasNext())
						{
							Row r = (Row)it.next();
							Integer proID=(Integer)r.get("PRODUCT_ID");
							String proName = EPMPatchUtil.getInstance().getProductName(proID);
							if((proName != null) && (!proName.equalsIgnoreCase("")))
							{
								if(selectedTPAppNames.equalsIgnoreCase(""))
								{
									selectedTPAppNames = proName;
								}
								else
								{
									selectedTPAppNames = selectedTPAppNames + ", "+proName;
								}
							}
						}
						tpApplications = selectedTPAppNames;
					}
				}
				else
				{
					tpApplications = I18N.getMsg("dc.common.ALL", new Object[]{});
				}
			}
			
			collDetails.put("msUpdatesandSeverities", msUpdatesandSeverities);
			collDetails.put("tpSeverities", tpSeverities);
			String msApplicationsShown = msApplications;
			
			// Lists longer than 140 characters are cut to the first 120 for display and the full
			// text is stored too; shorter lists store only the shown key.
			if(msApplications.length() > 140)
			{
				collDetails.put("msApplications", msApplications);
				msApplicationsShown = msApplications.substring(0, 120);
			}
			collDetails.put("msApplicationsShown", msApplicationsShown);
			
			String tpApplicationsShown = tpApplications;
			
			if(tpApplications.length() > 140)
			{
				collDetails.put("tpApplications", tpApplications);
				tpApplicationsShown = tpApplications.substring(0, 120);
			}
			collDetails.put("tpApplicationsShown", tpApplicationsShown);
			collDetails.put("msAppType", msAppType);
			collDetails.put("tpAppType", tpAppType);
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		
		return collDetails;
	}
    
    public void deleteAllTestGroups( Long custId )
    {
        try {
            SelectQuery sq = new SelectQueryImpl( Table.getTable("Collection") );
            Join cfgDataToCollJoin = new Join( "Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN );
            sq.addJoin(cfgDataToCollJoin);
            Join configDataJoin = new Join( "CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN );
            sq.addJoin(configDataJoin);

            // Test group config types (select, approve and decline patch)
            Integer[] configTypes = new Integer[]{154, 454, 854};
            Criteria criteria = new Criteria( Column.getColumn("ConfigData", "CONFIG_ID"), configTypes, QueryConstants.IN );
            // A null custId leaves out the customer join and filter, so test groups of every
            // customer are deleted.
            if(custId != null)
            {
                Join custJoin = new Join( "Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN );
                sq.addJoin(custJoin);
                criteria = criteria.and(new Criteria( Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), custId, QueryConstants.EQUAL ));
                
            }
            sq.setCriteria(criteria);
            sq.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
            sq.addSelectColumn(Column.getColumn("Collection", "COLLECTION_NAME"));
            sq.addSelectColumn(Column.getColumn("Collection", "PLATFORM_ID"));
            // The joins can give one row per ConfigData entry for the same collection; distinct
            // keeps each collection once.
            sq.setDistinct(true);

            DataObject dobj = SyMUtil.getPersistence().get(sq);

            if(!dobj.isEmpty())
            {
                List collIds=EPMPatchUtil.getInstance().getColumnValuesAsList(dobj, "Collection", "COLLECTION_ID");
                for(int i=0;i<collIds.size();i++){
                    Long collId=(Long)collIds.get(i) ; 
                    Properties props = new Properties();
                    props.put("collectionId", collId);
                    props.put("userID", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
                    props.put("isTestGroupDeployment", true);
                    
                    /* Remove the schedule for this . */
                    Long taskID=new PatchConfigUtil().getScheduleTaskIdFromCollectionId(collId);
                    if(taskID != null){
                        SchedulerInfo.getInstance().removeScheduleForTask(taskID);
                    }
                    
                    // Request type 6: delete the collection
                    ConfigRequestHandler crh=new ConfigRequestHandler();
                    // Request type 6 is the delete request; the props carry the collection id, the
                    // current user id and the flag marking this as a test group deployment.
                    props = crh.handleRequest(6, props);
                }
            }

            //Need to remove the colln versions

            deleteCollnVersionDataIfReq(custId);
            
        }
        catch (Exception e ) {
            // Any exception ends the loop; collections already deleted stay deleted, and the
            // caller gets no signal.
            e.printStackTrace();
        }
    }
    
    /**
     * Only the first Collection row for the id is renamed, and its description is set to "Test
     * Group: " followed by the new name.
     */
    public void renameTestGroupCollection( Long collID, String newCGName )
    {
        try {
            
            Criteria collCrit = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collID, QueryConstants.EQUAL );
            String desc = "Test Group: " + newCGName;
            DataObject dobj = SyMUtil.getPersistence().get("Collection", collCrit);            
            if( !dobj.isEmpty())
            {
                Iterator rows = dobj.getRows("Collection");
                if( rows.hasNext())
                {
                    Row r = ( Row )rows.next();
                    r.set("COLLECTION_NAME", newCGName );  
                    r.set("DESCRIPTION", desc);
                    dobj.updateRow(r);                    
                }                
            }
            // The update is sent even when no row matched; the DataObject then holds no changes.
            SyMUtil.getPersistence().update(dobj);            
        }
        catch (Exception e ) { e.printStackTrace(); }
    }
    
    /**
     * Removes patch mappings of the given update category and platform from every collection whose
     * config type is collType, then regenerates XML and redeploys those collections.
     */
    public void removePatchesForColln( int collType, int updateType, int platform )
    {
        try {
            SelectQuery sq = new SelectQueryImpl( Table.getTable("Collection") );
            Join cfgDataToCollJoin = new Join( "Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN );
            sq.addJoin(cfgDataToCollJoin);
            Join configDataJoin = new Join( "CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN );
            sq.addJoin(configDataJoin);
            Join collToPatchJoin = new Join( "Collection", "CollectionToPatch", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN );
            sq.addJoin(collToPatchJoin);
            Join updateTypeJoin = new Join( "CollectionToPatch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN );
            sq.addJoin(updateTypeJoin);
            
            Criteria collCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), Integer.valueOf(collType), QueryConstants.EQUAL );
            int queryConstant;
            // An updateType of 1 keeps patches whose type is in TP_UPDATE_ARRAY; any other value
            // keeps every patch type not in it.
            if( updateType == 1 ) {
                queryConstant = QueryConstants.IN;            
            } 
            else {
                queryConstant = QueryConstants.NOT_IN;
            }
            Criteria patchTypeCrit = new Criteria(Column.getColumn("PMPatchType", "TYPE"), EPMConstants.TP_UPDATE_ARRAY, queryConstant);
            Criteria pfPatchCrit = new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), Integer.valueOf(platform), QueryConstants.EQUAL);            
            sq.setCriteria(collCrit.and(patchTypeCrit).and(pfPatchCrit));
            // Selecting all CollectionToPatch columns loads full rows into the DataObject, so
            // deleteRows and the later update can remove them.
            sq.addSelectColumn(Column.getColumn("CollectionToPatch", "*"));       
            
            DataObject collDO = SyMUtil.getPersistence().get(sq);

            if(!collDO.isEmpty()) {
                // The list has one entry per CollectionToPatch row, so a collection with three
                // matching patches shows up three times and is passed on that many times.
                ArrayList collList=EPMPatchUtil.getInstance().getColumnValuesAsList(collDO, "CollectionToPatch", "COLLECTION_ID");
                for(int i=0;i<collList.size();i++) {
                    Long collId=(Long)collList.get(i);
                    Criteria crit = new Criteria(Column.getColumn("CollectionToPatch","COLLECTION_ID"),collId, QueryConstants.EQUAL);  
                    collDO.deleteRows("CollectionToPatch", crit);                    
                }
                // The deletions are persisted before the XML is generated and the collections
                // redeployed, so both see the reduced patch set.
                SyMUtil.getPersistence().update(collDO);
                PatchUtil patchUtil = PatchUtil.getInstance();
                logger.log(Level.INFO,"Modifying test group collection version after DB settings change for collections: "+collList);
                patchUtil.generateCollToPatchXML(collList);
                
                for (int i = 0; i < collList.size(); i++) {
                    Long collId = (Long)collList.get(i);
                    TestGroupHandler.getInstance().persistAndDeployVersionModifiedCollection(collId);
                }
            }
        }
        catch (Exception e ) { 
            e.printStackTrace(); 
            logger.log(Level.INFO, "Unable to remove patches for collection");
        }
        
    }
    
    /**
     * customerId both filters the collections and builds the data directory path of each deleted
     * collection.
     */
    public void deleteCGBasedTestGroups (Long groupId, Long customerId)
    {
        try 
        {
            SelectQuery sq = new SelectQueryImpl( Table.getTable("Collection") );
            Join cfgDataToCollJoin = new Join( "Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN );
            sq.addJoin(cfgDataToCollJoin);
            Join configDataJoin = new Join( "CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN );
            sq.addJoin(configDataJoin);
            Join collToCustRelJoin = new Join("Collection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            sq.addJoin(collToCustRelJoin);
            Join filterToCollJoin = new Join("Collection", "FilterToCollection", new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            sq.addJoin(filterToCollJoin);
            Join filterExprJoin = new Join("FilterToCollection", "FilterExpression", new String[]{"FILTER_ID"},new String[]{"FILTER_ID"}, Join.INNER_JOIN);
            sq.addJoin(filterExprJoin);
            Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN);
            sq.addJoin(filterCompExprJoin);
            Join filterCompValueJoin = new Join("FilterComponentExpr", "FilterComponentValue", new String[]{"FILTER_COMP_EXPR_ID"},new String[]{"FILTER_COMP_EXPR_ID"}, Join.INNER_JOIN);
            sq.addJoin(filterCompValueJoin);
            
            // groupId is matched against FilterComponentValue.ID, so only test groups whose filter
            // refers to this group are picked.
            Criteria cgCrit = new Criteria(Column.getColumn("FilterComponentValue","ID"), groupId, QueryConstants.EQUAL);
            Criteria customerCrit = new Criteria(Column.getColumn("CollnToCustomerRel","CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            int[] types = new int[] { 154, 454, 854 };
            Criteria configTypeCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), types, QueryConstants.IN );
            sq.setCriteria(cgCrit.and(customerCrit).and(configTypeCrit));
            sq.addSelectColumn(Column.getColumn("Collection","COLLECTION_ID"));
            sq.setDistinct(true);
            
            DataObject dobj = SyMUtil.getPersistence().get(sq);
            
            if(!dobj.isEmpty())
            {
                Iterator rows = dobj.getRows("Collection");
                while(rows.hasNext())
                {
                    Row collRow = (Row)rows.next();
                    Long collID = (Long)collRow.get("COLLECTION_ID");
                    Properties props=new Properties();
                    props.put("collectionId", collID); 
                    props.put("userID", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID()); 
                    props.put("isTestGroupDeployment",true);
                    
                    /* Remove the schedule for this . */
                    Long taskID=new PatchConfigUtil().getScheduleTaskIdFromCollectionId(collID);
                    ConfigRequestHandler crh=new ConfigRequestHandler();
                    props = crh.handleRequest(6, props);
                    if(taskID != null){                        
                        SchedulerInfo.getInstance().removeScheduleForTask(taskID);
                        logger.log(Level.INFO,"Scheduler removed for test group. taskID: "+taskID);
                    }
                    
                    //Delete collection data dir
                    String collnDataDirStr = DCMetaDataUtil.getInstance().getCollnDirFullPath(customerId, collID);
                    File collDataDir = new File (collnDataDirStr);
                    if (collDataDir.exists()) {
                        // File.delete removes a file or an empty directory only; for a non-empty
                        // directory it returns false and nothing is removed.
                        collDataDir.delete();
                    }
                }
            }
            // The version XML for the customer is regenerated even when no test group matched.
            PatchUtil.getInstance().generateCollnPatchVersionXML(customerId);            
        }
        catch (Exception e) { 
            e.printStackTrace(); 
            logger.log(Level.WARNING,"Error in deleting test groups for CG with ID: "+groupId+" for customerID: "+customerId);
        }
    }
    
    /**
     * Returns a map from collection id to platform id for the test groups filtered on this group,
     * or null when there are none or the query fails; it never returns an empty map.
     */
    public HashMap isTestGroup(Long groupId)
    {
        try 
        {
            SelectQuery sq = new SelectQueryImpl( Table.getTable("Collection") );
            Join cfgDataToCollJoin = new Join( "Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN );
            sq.addJoin(cfgDataToCollJoin);
            Join configDataJoin = new Join( "CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN );
            sq.addJoin(configDataJoin);
            Join filterToCollJoin = new Join("Collection", "FilterToCollection", new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            sq.addJoin(filterToCollJoin);
            Join filterExprJoin = new Join("FilterToCollection", "FilterExpression", new String[]{"FILTER_ID"},new String[]{"FILTER_ID"}, Join.INNER_JOIN);
            sq.addJoin(filterExprJoin);
            Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"},new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN);
            sq.addJoin(filterCompExprJoin);
            Join filterCompValueJoin = new Join("FilterComponentExpr", "FilterComponentValue", new String[]{"FILTER_COMP_EXPR_ID"},new String[]{"FILTER_COMP_EXPR_ID"}, Join.INNER_JOIN);
            sq.addJoin(filterCompValueJoin);
            
            Criteria cgCrit = new Criteria(Column.getColumn("FilterComponentValue","ID"), groupId, QueryConstants.EQUAL);
            int[] types = new int[] { 154, 454, 854 };
            Criteria configTypeCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), types, QueryConstants.IN );
            sq.setCriteria(cgCrit.and(configTypeCrit));
            sq.addSelectColumn(Column.getColumn("Collection","COLLECTION_ID"));
            sq.addSelectColumn(Column.getColumn("Collection","PLATFORM_ID"));
            sq.setDistinct(true);
            
            DataObject dobj = SyMUtil.getPersistence().get(sq);
            if(dobj.isEmpty())
            {	
                return null;
            }
            
            Iterator rows = dobj.getRows("Collection");
            HashMap collList = new HashMap();            
            while(rows.hasNext())
            {
                Row r = (Row)rows.next();
                Long collId = (Long)(r.get("COLLECTION_ID"));
                // The cast unboxes to int, so a null PLATFORM_ID throws, and the method then
                // returns null.
                int platformId = (Integer)(r.get("PLATFORM_ID"));
                collList.put(collId,platformId);
            }
            
            return collList;
        }
        catch (Exception e) { 
            e.printStackTrace(); 
        }
        return null;
    }
    
    /**
     * Detaches the given resources from every test group collection of the group, drops unapproved
     * patches no remaining resource needs, and updates versions and XML.
     */
    public void removeResourceDataForTestGroup( Long cgID, Object[] resIds )
    {
        try {
             SelectQuery sq = new SelectQueryImpl( Table.getTable("Collection") );
             Join cfgDataToCollJoin = new Join ("Collection","CfgDataToCollection",new String[] {"COLLECTION_ID"},new String[] {"COLLECTION_ID"},Join.INNER_JOIN);
             sq.addJoin(cfgDataToCollJoin);
             Join configDataJoin = new Join ("CfgDataToCollection","ConfigData",new String[] { "CONFIG_DATA_ID" },new String[] { "CONFIG_DATA_ID" },Join.INNER_JOIN);
             sq.addJoin(configDataJoin);
             Join collResrcJoin = new Join ("Collection","CollnToResources",new String[] { "COLLECTION_ID" }, new String[] {"COLLECTION_ID"},Join.INNER_JOIN);
             sq.addJoin(collResrcJoin);
             Join filterToCollJoin = new Join("Collection", "FilterToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
             sq.addJoin(filterToCollJoin);
             Join filterExprJoin = new Join("FilterToCollection", "FilterExpression", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN);
             sq.addJoin(filterExprJoin);
             Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN);
             sq.addJoin(filterCompExprJoin);
             Join filterCompValueJoin = new Join("FilterComponentExpr", "FilterComponentValue", new String[]{"FILTER_COMP_EXPR_ID"}, new String[]{"FILTER_COMP_EXPR_ID"}, Join.INNER_JOIN);
             sq.addJoin(filterCompValueJoin);
             
             Criteria cgCrit = new Criteria(Column.getColumn("FilterComponentValue","ID"), cgID, QueryConstants.EQUAL);
             int[] confType = new int[] { 154, 454, 854 };
             Criteria collTypeCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), confType, QueryConstants.IN);
             // resIds is used in an IN clause both to find the collections and to delete their
             // mappings.
             Criteria resourceCrit = new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resIds, QueryConstants.IN);
             collTypeCrit = collTypeCrit.and(resourceCrit).and(cgCrit); 
             sq.setCriteria(collTypeCrit); 
             sq.addSelectColumn( Column.getColumn("Collection","COLLECTION_ID"));
             sq.setDistinct(true);
             DataObject collDO = SyMUtil.getPersistence().get(sq);
             ArrayList collList = new ArrayList();
             if(!collDO.isEmpty())
             {
                 Iterator rows = collDO.getRows("Collection");
                 while(rows.hasNext())
                 {
                     Row r = (Row)rows.next();
                     Long collId = (Long)(r.get("COLLECTION_ID"));
                     collList.add(collId);
                     Criteria delCrit = new Criteria( Column.getColumn("CollnToResources","COLLECTION_ID"),collId,QueryConstants.EQUAL);
                     delCrit = delCrit.and(new Criteria( Column.getColumn("CollnToResources","RESOURCE_ID"),resIds,QueryConstants.IN));
                     // The mapping rows are deleted before the remaining resources are read, so
                     // resList holds only the resources still in the collection.
                     SyMUtil.getPersistence().delete(delCrit);
                     
                     //Need to delete patches not applicable for the resources.
                     ArrayList patchList = null;
                     Criteria collCrit = new Criteria(Column.getColumn("CollectionToPatch","COLLECTION_ID"),collId,QueryConstants.EQUAL);
                     DataObject patchDO = SyMUtil.getPersistence().get("CollectionToPatch",collCrit);
                     if(!patchDO.isEmpty()) {
                         // patchList stays null when the collection has no patches, which skips
                         // the patch pruning below.
                         patchList = EPMPatchUtil.getInstance().getColumnValuesAsList(patchDO, "CollectionToPatch", "PATCHID");                        
                     }                  
                     SelectQuery resQuery = new SelectQueryImpl(Table.getTable("CollnToResources"));
                     resQuery.setCriteria(new Criteria(Column.getColumn("CollnToResources","COLLECTION_ID"),collId,QueryConstants.EQUAL));
                     resQuery.addSelectColumn( Column.getColumn("CollnToResources","COLLECTION_ID"));
                     resQuery.addSelectColumn( Column.getColumn("CollnToResources","RESOURCE_ID"));
                     DataObject resObj = SyMUtil.getPersistence().get(resQuery);
                     // When no resource is left in the collection, its patches are left as they
                     // are; versions and XML are still updated.
                     if(!resObj.isEmpty()) {                                             
                         List resList = EPMPatchUtil.getInstance().getColumnValuesAsList(resObj, "CollnToResources", "RESOURCE_ID");
                         List affPatchList=PatchUtil.getInstance().getAffectedPatchesForResources(resList);
                         if(patchList!=null && patchList.size()>0){
                             if(affPatchList!=null){
                                 // After removeAll, patchList holds only the patches that no
                                 // remaining resource is affected by; for example patches {1,2,3}
                                 // with affected {2} leave {1,3}.
                                 patchList.removeAll(affPatchList);
                             }
                             logger.log(Level.INFO,"Removing unapproved patches not applicable for resources "+resList+","+"for the collection "+collId);
                         
                             /* Remove the Unapproved patches which is not applicable to resources*/
                             Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collId);
                             // Of those patches, only the ones getUnApprovedLatestPatches returns
                             // for the collection's customer are deleted; approved patches stay.
                             Long[] patchArray =new PatchDeclineHandler().getUnApprovedLatestPatches(customerId,patchList);
                             logger.log(Level.INFO,"Patches to be removed: "+Arrays.toString(patchArray));
                            
                             Criteria patchDelCrit = new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"),patchArray,QueryConstants.IN);
                             // The delete is limited to this collection so the same patch in other
                             // collections is kept.
                             patchDelCrit = patchDelCrit.and( new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"),collId,QueryConstants.EQUAL));
                             SyMUtil.getPersistence().delete(patchDelCrit);
                         }
                     }
                     
                     logger.log(Level.INFO,"Updating collection version & target version after removing resource from CG for collection: "+collId);
                     // Versions are updated per collection after its mapping and patch deletions,
                     // so the new version reflects both.
                     ConfigHandler.getInstance().updateVersionsAndGenerateXml(collId.longValue());                     
                 }
             }
             // The patch XML is generated once for all touched collections after the loop; with no
             // match the list is empty.
             PatchUtil.getInstance().generateCollToPatchXML(collList);
        }
        catch (Exception e ) { e.printStackTrace(); }
        
    }    

    /**
     * Links the given resources to every test group collection whose filter refers to cgID, adds
     * missing patches to each collection and queues downloads for patches still marked 202 on
     * those resources.
     */
    public void addResourceDataForTestGroup(Long cgID, Object[] resIds) {
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));
            sq.addJoin(new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" },
                    new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
            sq.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" },
                    new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
            sq.addJoin(new Join("ConfigData", "ConfigDataToTask", new String[] { "CONFIG_DATA_ID" },
                    new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
            sq.addJoin(new Join("Collection", "CollnToCustomerRel", new String[] { "COLLECTION_ID" },
                    new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
            Join filterToCollJoin = new Join("Collection", "FilterToCollection", new String[] { "COLLECTION_ID" },
                    new String[] { "COLLECTION_ID" }, Join.INNER_JOIN);
            sq.addJoin(filterToCollJoin);
            Join filterExprJoin = new Join("FilterToCollection", "FilterExpression", new String[] { "FILTER_ID" },
                    new String[] { "FILTER_ID" }, Join.INNER_JOIN);
            
            sq.addJoin(filterExprJoin);
            Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[] { "FILTER_EXPRESSION_ID" },
                    new String[] { "FILTER_EXPRESSION_ID" }, Join.INNER_JOIN);
                        
            sq.addJoin(filterCompExprJoin);
            Join filterCompValueJoin = new Join("FilterComponentExpr", "FilterComponentValue", new String[] { "FILTER_COMP_EXPR_ID" },
                    new String[] { "FILTER_COMP_EXPR_ID" }, Join.INNER_JOIN);
            
            
                        
            sq.addJoin(filterCompValueJoin);
            
            // FilterComponentValue.ID is matched to cgID, so only collections whose filter
            // references this custom group are picked up.
            Criteria cgCrit = new Criteria(Column.getColumn("FilterComponentValue","ID"), cgID, QueryConstants.EQUAL);
        
            // test group configuration types
            int[] confType = new int[] { 154, 454, 854 };

            Criteria collTypeCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), confType,
                    QueryConstants.IN);
           
            collTypeCrit = collTypeCrit.and(cgCrit);
            
            sq.setCriteria(collTypeCrit);

            sq.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"));
            sq.addSelectColumn(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"));
            sq.addSelectColumn(Column.getColumn("ConfigDataToTask", "CONFIG_DATA_ID"));
            sq.addSelectColumn(Column.getColumn("ConfigDataToTask", "TASK_ID"));
            sq.addSelectColumn(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"));
            sq.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));
       
            sq.setDistinct(true);
            DataObject collDO = SyMUtil.getPersistence().get(sq);

            ArrayList collList = new ArrayList();

            if (!collDO.isEmpty()) {

                Iterator rows = collDO.getRows("CollnToCustomerRel");

                while (rows.hasNext()) {

                    Row r = (Row) rows.next();

                    Long collId = (Long) r.get("COLLECTION_ID");

                    collList.add(collId);

                    Long custId = (Long) r.get("CUSTOMER_ID");

                    List resIdList = null;

                    if (resIds != null) {

                        resIdList = new ArrayList(Arrays.asList(resIds));
                    }

                    TargetsUpdateUtilNew.addTargetsToCollection(collId, resIdList);

                    Criteria collCrit = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collId,
                            QueryConstants.EQUAL);

                    Row configDataRow = collDO.getRow("CfgDataToCollection", collCrit);

                    Long cfgDataId = null;
                    Long taskId = null;

                    if (configDataRow != null) {

                        cfgDataId = (Long) configDataRow.get("CONFIG_DATA_ID");

                        Criteria cfgCrit = new Criteria(Column.getColumn("ConfigDataToTask", "CONFIG_DATA_ID"),
                                cfgDataId, QueryConstants.EQUAL);

                        Row taskRow = collDO.getRow("ConfigDataToTask", cfgCrit);

                        if (taskRow != null) {
                            taskId = (Long) taskRow.get("TASK_ID");
                        }
                    }
                    
                    // taskId stays null when the collection has no config data row or no task row;
                    // resIdList is null when resIds is null.
                    ArrayList patchList = PatchUtil.getInstance().getMissingPatchesForTG(resIdList, taskId, custId);
                    
                    Criteria existingCrit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collId,
                            QueryConstants.EQUAL);
                    
                    // The and() result is discarded, so the lookup filters only by collection id;
                    // the removeAll below still drops every patch the collection already has.
                    existingCrit.and(new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), patchList.toArray(),QueryConstants.IN));
                    
                    DataObject existingDO = SyMUtil.getPersistence().get("CollectionToPatch", existingCrit);
                    
                    if (!existingDO.isEmpty()){ 
                        
                        List existingPatchList = EPMPatchUtil.getInstance().getColumnValuesAsList(existingDO, "CollectionToPatch", "PATCHID");
                        if(existingPatchList != null && existingPatchList.size() > 0){
                            
                            patchList.removeAll(existingPatchList);
                        }
                    }

                    if (patchList.size() > 0) {

                        DataObject newDO = SyMUtil.getPersistence().constructDataObject();
                        Long addedTime = System.currentTimeMillis();
                        logger.log(Level.INFO,"Adding new applicable patches ["+patchList+"] for resources ["+Arrays.toString(resIds)+"] for collection: "+collId);
                        for (int i = 0; i < patchList.size(); i++) {

                            Long patchId = (Long) patchList.get(i);                            
                            Row newRow = new Row("CollectionToPatch");
                            newRow.set("COLLECTION_ID", collId);
                            newRow.set("PATCHID", patchId);
                            // ADDED_TIME is stored in whole seconds, cast to int; for example
                            // 1700000000123 ms becomes 1700000000.
                            newRow.set("ADDED_TIME", Integer.valueOf((int) (addedTime.longValue() / 1000L)));
                            newDO.addRow(newRow);
                        }

                        SyMUtil.getPersistence().add(newDO);
                        // Download requests are queued only when direct download is off; with it
                        // on, only the CollectionToPatch rows are added.
                        if (!PatchUtil.getInstance().isDSDirectDownloadEnabled()) {

                            SelectQuery missingQuery = new SelectQueryImpl(Table.getTable("AffectedPatchStatus"));

                            Criteria patchCrit = new Criteria(
                                    Column.getColumn("AffectedPatchStatus", "PATCH_ID"), patchList.toArray(),
                                    QueryConstants.IN);
                            Criteria statusCrit = new Criteria(
                                    Column.getColumn("AffectedPatchStatus", "STATUS_ID"), Integer.valueOf(StatusConstants.PATCH_MISSING),
                                    QueryConstants.EQUAL);
                            // resIds goes straight into an IN criteria with no null check, unlike
                            // resIdList above.
                            Criteria resCrit = new Criteria(
                                    Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), resIds,
                                    QueryConstants.IN);

                            missingQuery.setCriteria(patchCrit.and(statusCrit).and(resCrit));

                            missingQuery.addSelectColumn(
                                    Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"));
                            missingQuery.addSelectColumn(
                                    Column.getColumn("AffectedPatchStatus", "PATCH_ID"));

                            DataObject dataObject = SyMUtil.getPersistence().get(missingQuery);

                            ArrayList downloadList = new ArrayList();

                            if (!dataObject.isEmpty()) {

                                DataObject existingDownloadDO = SyMUtil.getPersistence()
                                        .get("PatchDownloadRequest", (Criteria) null);

                                ArrayList patchesArrayFinal = EPMPatchUtil.getInstance()
                                        .getColumnValuesAsList(dataObject, "AffectedPatchStatus", "PATCH_ID");
                                newDO = SyMUtil.getPersistence().constructDataObject();

                                for (int i = 0; i < patchesArrayFinal.size(); i++) {

                                    // With no download requests at all, every patch in the result
                                    // is queued; otherwise only patches without an existing
                                    // request row are.
                                    if (!existingDownloadDO.isEmpty()) {

                                        Long patchId = (Long) patchesArrayFinal.get(i);

                                        Criteria crit = new Criteria(
                                                Column.getColumn("PatchDownloadRequest", "PATCHID"), patchId,
                                                QueryConstants.EQUAL);

                                        Row test = existingDownloadDO.getRow("PatchDownloadRequest", crit);

                                        if (test == null) {

                                            Row patchRow = new Row("PatchDownloadRequest");
                                            patchRow.set("PATCHID", patchId);
                                            newDO.addRow(patchRow);
                                            downloadList.add(patchId);
                                        }
                                    } else {

                                        Long patchId = (Long) patchesArrayFinal.get(i);
                                        Row patchRow = new Row("PatchDownloadRequest");
                                        patchRow.set("PATCHID", patchId);
                                        newDO.addRow(patchRow);
                                        downloadList.add(patchId);
                                    }
                                }
                                SyMUtil.getPersistence().add(newDO);
                            }
                            String downloadInProgress = PatchUtil.getInstance().getPatchDBParameter("patch_download_inprogress");

                            // A download task is started only when something new was queued and no
                            // download is marked in progress; a missing parameter counts as not in
                            // progress.
                            if (downloadList.size() > 0 && (downloadInProgress == null
                                    || downloadInProgress.equalsIgnoreCase("false"))) {

                                String taskClassName = "com.adventnet.sym.server.patch.task.PatchDownloadTask";
                                Properties taskProps = new Properties();
                                taskProps.put("patchList", downloadList);
                                HashMap taskInfoMap = new HashMap();
                                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
                            }
                        }
                    }
                    logger.log(Level.INFO,"Updating collection version & target version after adding resource in CG for collection: "+collId);
                    // Runs for every matched collection, even when no new patch rows were added.
                    ConfigHandler.getInstance().updateVersionsAndGenerateXml(collId.longValue());
                }
            }

            // Regenerated once for all collections touched in the loop; an empty list is passed
            // when nothing matched.
            PatchUtil.getInstance().generateCollToPatchXML(collList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns ids of collections holding any of the given patches, excluding config types 151, 401
     * and 800; returns an empty list on no match or on error.
     */
    public ArrayList getTestGroupCollnForPatches(ArrayList patchList) {
        logger.log(Level.INFO,"Getting test group collections for patches: "+patchList);
        ArrayList collList = new ArrayList();
        try {

            SelectQuery sq = new SelectQueryImpl(Table.getTable("CollectionToPatch"));

            // An empty patchList yields an IN criteria with no values.
            Criteria patchCrit = new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), patchList.toArray(),
                    QueryConstants.IN);

            sq.addSelectColumn(Column.getColumn("CollectionToPatch", "*"));

            sq.addJoin(new Join("CollectionToPatch", "CfgDataToCollection",
                    new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
            sq.addJoin(new Join("CfgDataToCollection", "ConfigData",
                    new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));

            // collections whose configuration is none of these types
            int[] confType = new int[] { 151, 401, 800 };

            Criteria collTypeCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), confType,
                    QueryConstants.NOT_IN);

            sq.setCriteria(patchCrit.and(collTypeCrit));

            DataObject dobj = SyMUtil.getPersistence().get(sq);

            if (!dobj.isEmpty()) {

                // A collection holding several of the patches can appear more than once, since the
                // query is not distinct.
                collList = EPMPatchUtil.getInstance().getColumnValuesAsList(dobj, "CollectionToPatch", "COLLECTION_ID");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return collList;
    }

    /**
     * Deletes the collection patch version XML when the customer has no CollnPatchVersion rows; a
     * null custId deletes it for every customer.
     */
    public void deleteCollnVersionDataIfReq(Long custId) {
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnPatchVersion"));

            sq.addJoin(new Join("CollnPatchVersion", "Collection", new String[] { "COLLECTION_ID" },
                    new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
            sq.addJoin(new Join("Collection", "CollnToCustomerRel", new String[] { "COLLECTION_ID" },
                    new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));

            Criteria crit = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), custId,
                    QueryConstants.EQUAL);

            sq.setCriteria(crit);

            sq.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));

            DataObject collDO = SyMUtil.getPersistence().get(sq);

            if (collDO.isEmpty()) {

                // Only reached when the query found nothing; with a null custId the criteria
                // compares against null.
                if (custId == null) { // Delete Collection Patch version for all customers

                    DataObject dobj = SyMUtil.getPersistence().get("CustomerInfo", (Criteria) null);

                    if (!dobj.isEmpty()) {

                        List custList = EPMPatchUtil.getInstance().getColumnValuesAsList(dobj, "CustomerInfo",
                                "CUSTOMER_ID");

                        for (int i = 0; i < custList.size(); i++) {

                            // Reuses the parameter as the loop variable; the caller's value is not
                            // affected.
                            custId = (Long) custList.get(i);

                            PatchUtil.getInstance().deleteCollnPatchVersionXML(custId);
                        }
                    }
                } else {

                    PatchUtil.getInstance().deleteCollnPatchVersionXML(custId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the given patches from the customer's test group collections and regenerates the
     * collection XML for those collections.
     */
    public void removeDeclinedPatchesFromTestGroup(Object[] patchList, Long custId) {
        try {

            SelectQuery sq = new SelectQueryImpl(Table.getTable("ConfigDataToTask"));
            sq.addJoin(new Join("ConfigDataToTask", "CfgDataToCollection",
                    new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
            sq.addJoin(new Join("CfgDataToCollection", "Collection",
                    new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
            sq.addJoin(new Join("Collection", "CollectionToPatch",
                    new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
            sq.addJoin(new Join("CollectionToPatch", "CollnToCustomerRel",
                    new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
            sq.addJoin(new Join("CfgDataToCollection", "ConfigData",
                    new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));

            int[] confType = new int[] { 154, 454, 854 };

            Criteria collTypeCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), confType,
                    QueryConstants.IN);

            Criteria custCrit = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), custId,
                    QueryConstants.EQUAL);

            Criteria collCrit = new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), patchList,
                    QueryConstants.IN);

            sq.setCriteria(collCrit.and(custCrit).and(collTypeCrit));
            sq.addSelectColumn(Column.getColumn("CollectionToPatch", "*"));

            DataObject dobj = SyMUtil.getPersistence().get(sq);

            if (!dobj.isEmpty()) {

                Object[] collList = EPMPatchUtil.getInstance().getColumnValues(dobj, "CollectionToPatch",
                        "COLLECTION_ID");

                // Deletes every pair among the found collections and patchList, which matches the
                // rows found because both filters come from the same query.
                Criteria delCrit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collList,
                        QueryConstants.IN);

                delCrit = delCrit.and(new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), patchList,
                        QueryConstants.IN));

                SyMUtil.getPersistence().delete(delCrit);

                PatchUtil patchUtil = PatchUtil.getInstance();

                // Only the collections that had matching rows are regenerated; nothing is
                // regenerated when none matched.
                patchUtil.generateCollToPatchXML(new ArrayList(Arrays.asList(collList)));
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Returns the distinct test group collection ids for a customer; empty on no match or on
     * error.
     */
    public ArrayList getTestGroupCollnForCustomer(Long custId) {
        logger.log(Level.INFO,"Getting test group collections for customer: "+custId);
        ArrayList collList = new ArrayList();

        try {

            SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));

            sq.addJoin(new Join("Collection", "CfgDataToCollection",
                    new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
            sq.addJoin(new Join("CfgDataToCollection", "ConfigData",
                    new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
            sq.addJoin(new Join("Collection", "CollnToCustomerRel",
                    new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));

            int[] confType = new int[] { 154, 454, 854 };

            Criteria collTypeCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), confType,
                    QueryConstants.IN);

            Criteria custCrit = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), custId,
                    QueryConstants.EQUAL);

            sq.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));

            sq.setCriteria(custCrit.and(collTypeCrit));
            sq.setDistinct(true);
            DataObject dobj = SyMUtil.getPersistence().get(sq);

            if (!dobj.isEmpty()) {

                collList = EPMPatchUtil.getInstance().getColumnValuesAsList(dobj, "Collection", "COLLECTION_ID");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return collList;
    }

    /**
     * Removes approved patches (status 211) last updated more than six months ago from every test
     * group collection, then regenerates the XML for all test group collections.
     */
    public void cleanupTestGroupPatchDetails() {
        Long startTime = new Long(System.currentTimeMillis());
        logger.log(Level.INFO, "TestGroupCleanupTask Task is invoked at " + startTime);

        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));

            sq.addJoin(new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" },
                    new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
            sq.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" },
                    new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
            sq.addJoin(new Join("Collection", "CollnToCustomerRel", new String[] { "COLLECTION_ID" },
                    new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));

            int[] confType = new int[] { 154, 454, 854 };

            Criteria collTypeCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), confType,
                    QueryConstants.IN);

            sq.setCriteria(collTypeCrit);

            sq.addSelectColumn(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"));
            sq.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));

            DataObject collDO = SyMUtil.getPersistence().get(sq);
            ArrayList collList = new ArrayList();
            if (!collDO.isEmpty()) {

                Iterator rows = collDO.getRows("CollnToCustomerRel");
                while (rows.hasNext()) {
                    Long approveTime = null;
                    // The cutoff is recomputed for each row, so it moves forward slightly during a
                    // long run.
                    Calendar now = Calendar.getInstance();
                    now.add(Calendar.MONTH, -6);
                    approveTime = now.getTimeInMillis();

                    Row r = (Row) rows.next();

                    if (r != null) {
                        Long collID = (Long) r.get("COLLECTION_ID");
                        collList.add(collID);
                        Long custID = (Long) r.get("CUSTOMER_ID");

                        // Reassigns sq; the outer query has already run, so its result is
                        // unaffected.
                        sq = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
                        sq.addJoin(new Join("CollectionToPatch", "CustomerPatchStatus",
                                new String[] { "PATCHID" }, new String[] { "PATCH_ID" }, Join.INNER_JOIN));

                        // approved patches last updated before the six month cutoff
                        Criteria crit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collID,
                                QueryConstants.EQUAL);
                        crit = crit.and(new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), custID,
                                QueryConstants.EQUAL));
                        crit = crit.and(new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"),
                                Integer.valueOf(StatusConstants.PATCH_APPROVED), QueryConstants.EQUAL));
                        // Comparison type 7 keeps rows whose UPDATED_TIME is before the cutoff,
                        // per the message below.
                        Criteria approveTimeCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "UPDATED_TIME"),
                                approveTime, QueryConstants.LESS_THAN);
                        crit = crit.and(approveTimeCrit);
                        sq.setCriteria(crit);

                        sq.addSelectColumn(Column.getColumn("CollectionToPatch", "*"));
                        DataObject patchDO = SyMUtil.getPersistence().get(sq);

                        if (!patchDO.isEmpty()) {
                            Object[] patchList = EPMPatchUtil.getInstance().getColumnValues(patchDO,
                                    "CollectionToPatch", "PATCHID");
                            logger.log(Level.INFO, "Patches to be removed from CollectionToPatch: "
                                    + Arrays.toString(patchList));

                            Criteria delCrit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"),
                                    collID, QueryConstants.EQUAL);
                            delCrit = delCrit.and(new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"),
                                    patchList, QueryConstants.IN));
                            SyMUtil.getPersistence().delete(delCrit);

                        }
                    }
                }
            }
            // Called for all test group collections, including those where nothing was deleted.
            PatchUtil.getInstance().generateCollToPatchXML(collList);
            logger.log(Level.INFO, "Successfully deleted 6 month older approved patches for test groups");
        }

        catch (Exception ex) {

            // On failure, deletions already done stay and the XML is not regenerated.
            logger.log(Level.WARNING, "Error in deleting 6 month older approved patches", ex);
        }

        Long endTime = new Long(System.currentTimeMillis());

        logger.log(Level.INFO, "TestGroupCleanupTask Task is completed at " + endTime);
    }

    /**
     * Purges DeletedPatchesFromStore rows whose deletion time is more than six months old. Start
     * and end times are logged in epoch milliseconds.
     */
    public void cleanupDeletedPatches() {
        Long startTime = new Long(System.currentTimeMillis());
        logger.log(Level.INFO,"cleanupDeletedPatches Task is invoked at " + startTime);
        try 
        {
            Long deletedTime = null;
            // The cutoff is six calendar months before now, not a fixed count of days, so month
            // lengths and month ends follow the Calendar rules for the default time zone.
            java.util.Calendar now = java.util.Calendar.getInstance();
            now.add(Calendar.MONTH, -6);
            deletedTime=now.getTimeInMillis(); 
            logger.log(Level.INFO,"Time to compare with deleted time is " + deletedTime);
            // DELETED_TIME is compared in seconds, so the cutoff is cut from milliseconds to
            // seconds here; comparing with the raw millisecond value would match every row.
            deletedTime=deletedTime/1000;
            // 7 = less than
            Criteria delCrit = new Criteria(Column.getColumn("DeletedPatchesFromStore", "DELETED_TIME"), deletedTime , QueryConstants.LESS_THAN);
            // The delete uses only the criteria, so every row of the table older than the cutoff
            // goes in one call; a failure is logged and the task still logs completion.
            SyMUtil.getPersistence().delete(delCrit); 
        } 
        catch (Exception ex) 
        {
            logger.log(Level.WARNING, "Error in deleting 6 month older deleted patches",ex);
        }
        Long endTime = new Long(System.currentTimeMillis());
        logger.log(Level.INFO,"cleanupDeletedPatches Task is completed at " + endTime);
    }

    /**
     * Get number of automatic approval rules configured
     * @return number of automatic rules
     */
    public int getAutoApproveEnableCount() {
        Connection conn = null;
        DataSet ds = null;
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CollectionToApprovalSettings"));
            Criteria crit = new Criteria(Column.getColumn("CollectionToApprovalSettings","IS_AUTOMATIC"),true,QueryConstants.EQUAL);
            sq.addSelectColumn(Column.getColumn("CollectionToApprovalSettings", "COLLECTION_ID").count());
            sq.setCriteria(crit);
            
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(sq, conn);
            if (ds.next()) {
                // The count query always yields one row, so this returns the number of automatic
                // rules, which is zero when none exist.
                return Integer.valueOf(ds.getInt(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when the query throws or returns no row, so zero here also stands for
        // failure.
        return 0;
    }

    /**
     * Redeploys each test group collection of the given customer whose task would newly pick up
     * any of the given patches. An empty array does nothing; errors are printed and not thrown.
     */
    public void updateTestGroupCollnVersion(Long[] newPatchesLong, Long custId) 
    {
        String apdView = "myview";
        try {
            // The array is copied into a new list because retainAll below needs a list to compare
            // against, and Arrays.asList on its own is fixed in size.
            List<Long> newPatchList = new ArrayList<Long>(Arrays.asList(newPatchesLong));
            if (newPatchList.size() > 0) 
            {
                // Same three CONFIG_ID values that isTestGroupCreated uses to pick out test group
                // collections.
                int[] testGroupTypes = new int[] {154, 454, 854};
                
                SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));
                Join j = new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN);
                sq.addJoin(j);
    
                j = new Join("CfgDataToCollection", "ConfigDataToTask", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN);
                sq.addJoin(j);
    
                j = new Join("Collection", "CollnToCustomerRel", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN);
                sq.addJoin(j);

                j = new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN);
                sq.addJoin(j);
    
                sq.addSelectColumn(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"));
                sq.addSelectColumn(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"));
                sq.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"));
                sq.addSelectColumn(Column.getColumn("ConfigDataToTask", "CONFIG_DATA_ID"));
                sq.addSelectColumn(Column.getColumn("ConfigDataToTask", "TASK_ID"));
                sq.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));

                Criteria crit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), testGroupTypes, QueryConstants.IN);
                crit = crit.and(new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), custId, QueryConstants.EQUAL));
                sq.setCriteria(crit);
    
                DataObject dataObject = SyMUtil.getPersistence().get(sq);
                if (!dataObject.isEmpty()) 
                {
                    Iterator i = dataObject.getRows("CollnToCustomerRel");
                    while (i.hasNext()) {
                        Row collRow = (Row) i.next();
                        Long collID = (Long) collRow.get("COLLECTION_ID");
                        Long custID = (Long) collRow.get("CUSTOMER_ID");
                        
                        Criteria criteria = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collID,
                                QueryConstants.EQUAL);
                        
                        // If a collection has several config data rows, the task of the last
                        // matching row wins; if none has a task row, taskID stays null and is
                        // passed on as null.
                        Long taskID = null;
                        Iterator configDataRows = dataObject.getRows("CfgDataToCollection", criteria);
                        while (configDataRows.hasNext()) {
                        	Row configDataRow = (Row) configDataRows.next();
                        	Long cfgDataId = (Long) configDataRow.get("CONFIG_DATA_ID");
                        	
                        	criteria = new Criteria(Column.getColumn("ConfigDataToTask", "CONFIG_DATA_ID"), cfgDataId, QueryConstants.EQUAL);
                        	Row taskRow = dataObject.getRow("ConfigDataToTask", criteria);
                        	if(taskRow != null) {
                        		taskID=(Long) taskRow.get("TASK_ID");
                        	}
                        }
                        
                        // The array passed holds the new patch ids as Objects, taken from the
                        // copied list.
                        List patchList = PatchUtil.getInstance().getUnApprovedPatchListForTask(newPatchList.toArray(), taskID, custID);
                        // above method returns patches part of current version to be deployed by task. We need only newly added patches list.
                        patchList.retainAll(newPatchList);
                        // Only collections that gain at least one of the new patches get a new
                        // version, so collections the patches do not touch are left alone.
                        if (patchList.size() > 0) {
							TestGroupHandler.getInstance().persistAndDeployVersionModifiedCollection(collID);
						}
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks if atleast one TestGroup is created exists in the table.
     * @return true if there exist atleast one TestGroup
     */
    public boolean isTestGroupCreated() {
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));
            Join cfgDataToCollJoin = new Join("Collection","CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN);
            sq.addJoin(cfgDataToCollJoin);
            Join configDataJoin = new Join("CfgDataToCollection","ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN);
            sq.addJoin(configDataJoin);
            
            int[] types = new int[] {154, 454, 854};
            Criteria configTypeCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), types, QueryConstants.IN);
            sq.setCriteria(configTypeCrit);
            sq.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));
            sq.setDistinct(true);
            DataObject dobj = SyMUtil.getPersistence().get(sq);
            if (dobj.isEmpty()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Returns how many APD task rows have a day count set, per date type: "releasedTime" for
     * DATE_TYPE 0 and "approvedTime" for DATE_TYPE 1. Values are strings, and "0" stays when a
     * type has no rows or the query fails.
     */
    public HashMap getAPDTimeCritConfiguredCount() {
        Connection conn = null;
        DataSet ds = null;
        HashMap countMap=new HashMap();
        countMap.put("releasedTime","0");
        countMap.put("approvedTime","0");
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("APDTaskToDays"));
            // DAYS of -1 marks a task with no day count set, so those rows are left out of the
            // counts.
            Criteria notConfiguredCrit = new Criteria(Column.getColumn("APDTaskToDays", "DAYS"), Integer.valueOf(-1), QueryConstants.NOT_EQUAL);
            sq.setCriteria(notConfiguredCrit);
            sq.addSelectColumn(Column.getColumn("APDTaskToDays", "DATE_TYPE"));
            sq.addSelectColumn(Column.getColumn(null, "*").count());
            List cols = new ArrayList();
            cols.add(Column.getColumn("APDTaskToDays", "DATE_TYPE"));
            GroupByClause gbc=new GroupByClause(cols);
            sq.setGroupByClause(gbc);
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(sq, conn);
            if(ds!=null)
            {
                while (ds.next()) {
                    Integer dateType=ds.getInt(1);
                    Integer count=ds.getInt(2);
                    // Date types other than 0 and 1 are read but not counted in the map.
                    if(dateType==0)
                    {
                        countMap.put("releasedTime",count.toString());
                    }
                    else if(dateType==1)
                    {
                        countMap.put("approvedTime",count.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return countMap;
    } 

    /**
     * Returns the APD view saved for the user, or "myview" when the user has no settings row, the
     * value is empty, or the lookup fails.
     */
    public String getAPDViewforUser(Long userId) 
    {
        String apdView = "myview";
        try
        {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("UserSettings"));
            Criteria criteria = new Criteria(Column.getColumn("UserSettings","USER_ACCOUNT_ID"), userId, QueryConstants.EQUAL);
            sq.setCriteria(criteria);
            sq.addSelectColumn(new Column("UserSettings", "USER_ACCOUNT_ID"));
            sq.addSelectColumn(new Column("UserSettings", "APD_VIEW"));
            
            DataObject dobj = SyMUtil.getPersistence().get(sq);
            if(!dobj.isEmpty())
            {
                Row r = dobj.getFirstRow("UserSettings");
                apdView = (String)r.get("APD_VIEW");
                // A null APD_VIEW would throw here; the catch below then returns the null that was
                // already assigned instead of "myview".
                if(apdView.equals("")){
                	apdView = "myview";
                }
            }
            logger.log(Level.INFO,"user view for apd:"+apdView);
        } catch (Exception e) {
            logger.log(Level.INFO,"Exception Occured while getting apdview of user");
            e.printStackTrace();
        }
        
        return apdView;
    }

    /**
     * This function used to get count for vulnerable systems for dashboard
     */
    public HashMap<String, Long> updateHealthGraphByFilters(String domainFilter, String branchFilter, String langFilter, String cgFilter, String healthFilter, String osFilter)
            throws Exception, DataAccessException, UnsupportedEncodingException {
        HashMap<String, Long> data = new HashMap<String, Long>();

        int hsysValue = 0;
        int vsysValue = 0;
        int hvsValue = 0;
        int hnvValue = 0;
        Connection conn = null;
        DataSet dataSet = null;
        try {
            Column c1 = new Column("Resource", "RESOURCE_ID");
            Column c2 = new Column("PMResHealthStatus", "HEALTH_STATUS");
            Criteria mainCriteria = null;

            Table t1 = new Table("ManagedComputer");
            SelectQuery query1 = new SelectQueryImpl(t1);
            Criteria mainJoinCriteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"),
                    Column.getColumn("Resource", "RESOURCE_ID"), QueryConstants.EQUAL);
            Join mainJoin = new Join("ManagedComputer", "Resource", mainJoinCriteria, Join.LEFT_JOIN);
            query1.addJoin(mainJoin);
            Criteria joinCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"),
                    Column.getColumn("PMResHealthStatus", "RESOURCE_ID"), QueryConstants.EQUAL);
            Join join = new Join("Resource", "PMResHealthStatus", joinCriteria, Join.LEFT_JOIN);
            query1.addJoin(join);

            // Users without the All_Managed_Computer role see only computers mapped to them,
            // through an inner join on UserResourceMapping.
            Long user = DCCoreUserHandler.getLoginId("PatchMgmt");
            if (!DCCoreUserHandler.isUserInRole(user, "All_Managed_Computer")) {
                Criteria joinc1 = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), user, QueryConstants.EQUAL);
                Criteria joinc3 = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), Column.getColumn(
                        "UserResourceMapping", "RESOURCE_ID"), QueryConstants.EQUAL);
                joinc1 = joinc1.and(joinc3);
                Join join2 = new Join("Resource", "UserResourceMapping", joinc1, Join.INNER_JOIN);
                query1.addJoin(join2);
            }
            query1.addJoin(new Join("Resource", "Computer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
                    Join.LEFT_JOIN));
            query1.addJoin(new Join("Computer", "OSFamily", new String[] { "OSFAMILY_ID" }, new String[] { "OSFAMILY_ID" },
                    Join.LEFT_JOIN));

            // Only computers whose MANAGED_STATUS is 61 are counted; setLinuxCriteria then narrows
            // this by OS.
            Criteria managedSysCriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(SoMUtil.MANAGED),
                    QueryConstants.EQUAL);
            //To filter the system on the basis of OS
        	managedSysCriteria = PatchUtil.getInstance().setLinuxCriteria(managedSysCriteria);
            
            mainCriteria = managedSysCriteria;
            // Each filter is skipped when it is null or holds its own "all" marker: "All" with any
            // case for the OS, "all" for domain, branch and custom group, and "-1" for language.
            // Numeric filters throw NumberFormatException on text that is not a number, which the
            // catch then swallows.
            if (osFilter != null && !osFilter.equalsIgnoreCase("All")) {
            	int platformId = Integer.parseInt(osFilter);
            	Criteria platformCriteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),platformId, QueryConstants.EQUAL);
            	mainCriteria=mainCriteria.and(platformCriteria);
            }
            
            if (domainFilter != null && !domainFilter.equals("all")) {
                // The domain filter arrives URL-encoded, so it is decoded before matching. The
                // false argument to the criteria is passed as the code shows.
                domainFilter = URLDecoder.decode(domainFilter, "UTF-8");
                Criteria domainCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainFilter,
                        QueryConstants.EQUAL, false);
                // mainCriteria is never null at this point, so the else branches in this method
                // are not reached.
                if (mainCriteria != null) {
                    mainCriteria = mainCriteria.and(domainCriteria);
                } else {
                    mainCriteria = domainCriteria;
                }
            }

            if (branchFilter != null && !branchFilter.equals("all")) {
                int branchId = Integer.parseInt(branchFilter);
                // Filtering by branch, language or custom group adds an inner join, so computers
                // without a matching row drop out of every count.
                Join join4 = new Join("Resource", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
                        Join.INNER_JOIN);
                query1.addJoin(join4);
                Criteria branchCriteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), branchId,
                        QueryConstants.EQUAL);
                if (mainCriteria != null) {
                    mainCriteria = mainCriteria.and(branchCriteria);
                } else {
                    mainCriteria = branchCriteria;
                }
            }

            if (langFilter != null && !langFilter.equals("-1")) {
                int langId = Integer.parseInt(langFilter);
                Join join5 = new Join("Resource", "PatchMgmtOSInfo", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
                        Join.INNER_JOIN);
                query1.addJoin(join5);
                Criteria langCriteria = new Criteria(Column.getColumn("PatchMgmtOSInfo", "LANGUAGEID"), langId, QueryConstants.EQUAL);
                if (mainCriteria != null) {
                    mainCriteria = mainCriteria.and(langCriteria);
                } else {
                    mainCriteria = langCriteria;
                }
            }

            if (cgFilter != null && !cgFilter.equals("all")) {
                int cgId = Integer.parseInt(cgFilter);
                Join join6 = new Join("Resource", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" },
                        new String[] { "MEMBER_RESOURCE_ID" }, Join.INNER_JOIN);
                query1.addJoin(join6);
                Criteria cgCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgId,
                        QueryConstants.EQUAL);
                if (mainCriteria != null) {
                    mainCriteria = mainCriteria.and(cgCriteria);
                } else {
                    mainCriteria = cgCriteria;
                }
            }

            Criteria healthy = null;
            if (healthFilter != null && healthFilter.equals("healthy")) {
                healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), 1, QueryConstants.EQUAL);
            } else if (healthFilter != null && healthFilter.equals("vul")) {
                healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), 2, QueryConstants.EQUAL);
            } else if (healthFilter != null && healthFilter.equals("highlyVul")) {
                healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), 3, QueryConstants.EQUAL);
            } else if (healthFilter != null && healthFilter.equals("unknown")) {
                healthy = (new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), 0,
                        QueryConstants.EQUAL)).or(new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), null,
                        QueryConstants.EQUAL));
            }
            if (healthy != null) {
                if (mainCriteria != null) {
                    mainCriteria = mainCriteria.and(healthy);
                } else {
                    mainCriteria = healthy;
                }
            }

            query1.setCriteria(mainCriteria);
            query1.addSelectColumn(c2);
            query1.addSelectColumn(c1.count());

            List groupList = new ArrayList();
            groupList.add(new Column("PMResHealthStatus", "HEALTH_STATUS"));
            GroupByClause gr = new GroupByClause(groupList);
            query1.setGroupByClause(gr);
            conn = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(query1, conn);

            // Grouping by status gives one row per status, and the null and 0 groups are added
            // together into health_not_available. Statuses other than 0 to 3 are ignored. For
            // example, groups null with 4 computers and 0 with 2 computers give
            // health_not_available 6.
            while (dataSet.next()) {
                Integer val = (Integer) dataSet.getValue(1);
                if ((val == null) || (val == 0)) {
                    hnvValue += (Integer) dataSet.getValue(2);
                    
            	} else if (val == 3) {
                   hvsValue=(Integer) dataSet.getValue(2);
                     
            	} else if (val == 2) {
                    vsysValue = (Integer) dataSet.getValue(2);
                    
            	} else if (val == 1) {
                    hsysValue=(Integer) dataSet.getValue(2);
            	}
               }
        } catch (Exception e) {
            logger.log(Level.INFO, "EXCEPTION:::::::::::::" + e);
            e.printStackTrace();
        } finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        data.put("health_not_available", (long) hnvValue);
        data.put("healthy_systems", (long) hsysValue);
        data.put("vulnerable_systems", (long) vsysValue);
        data.put("highly_vulnerable_systems", (long) hvsValue);
        return data;
    }

	/**
	 * Builds per-scan-status computer counts for the current customer and login. Each filter is
	 * applied only when it is non-null and not "all"; the health filter uses "-1" as its skip
	 * value instead. Numeric filters go through Integer.parseInt or new Long, so a non-numeric
	 * value throws before any query runs.
	 */
	public HashMap<String, Long> updateScanSystemGraphByFilters(String domainFilter, String scanFilter, String branchFilter,
			String healthFilter, String cgFilter, String platformFilter, String liveStatusFilter) throws Exception
	{
		HashMap<String, Long> scanSystemGraphData = new HashMap<String, Long>();
		long scan_success = 0, scan_failed = 0, scan_notDone = 0, scan_inprogress = 0;
		long totalCount = 0;
		Long techID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
		Long custID = CustomerInfoUtil.getInstance().getCustomerId();				
		SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        Join join1 = new Join("ManagedComputer", "Computer", new String[] {
                "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
        Join join2 = new Join("ManagedComputer", "PatchClientScanStatus", new String[] {
                "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
        Join join3 = new Join("Computer", "OSFamily", new String[] {
                "OSFAMILY_ID" }, new String[] { "OSFAMILY_ID" }, Join.LEFT_JOIN);
        
        // The Resource join carries the customer condition inside its join criteria, limiting
        // every count to the current customer.
        Criteria joinCriteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("Resource",
                    "RESOURCE_ID"), QueryConstants.EQUAL);
        Criteria custCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), custID, QueryConstants.EQUAL);
        Join resJoin = new Join("ManagedComputer", "Resource", joinCriteria.and(custCriteria), Join.INNER_JOIN);
        query.addJoin(resJoin);
        
        query.addJoin(join1);
        query.addJoin(join2);
        query.addJoin(join3);

        Criteria managedStatusCrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), new Integer(SoMUtil.MANAGED),
                QueryConstants.EQUAL);
        Criteria crit = PatchUtil.getInstance().setLinuxCriteria(managedStatusCrit);
        // Logins without the All_Managed_Computer role see only computers mapped to them through
        // UserResourceMapping; the inner join drops every other computer.
        if (!DCCoreUserHandler.isUserInRole(techID, "All_Managed_Computer")) { 
            Criteria userJoinCrit = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn(
                    "UserResourceMapping", "RESOURCE_ID"), QueryConstants.EQUAL);
            userJoinCrit = userJoinCrit.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), techID,
                    QueryConstants.EQUAL));
            Join userJoin = new Join("ManagedComputer", "UserResourceMapping", userJoinCrit, Join.INNER_JOIN);
            query.addJoin(userJoin);
        }
		
		if ((branchFilter != null) && (!branchFilter.equals("all"))) {
			int branchId = Integer.parseInt(branchFilter);
			Join join4 = new Join("ManagedComputer", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			query.addJoin(join4);
			Criteria branchCriteria = new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL);
			crit = crit.and(branchCriteria);
		}
		
		if ((domainFilter != null) && (!domainFilter.equals("all"))) {
			// The domain arrives URL-encoded and is decoded before comparison. The trailing false
			// argument on the criteria below is passed to the query layer as given.
			domainFilter = URLDecoder.decode(domainFilter, "UTF-8");
			Criteria domainCriteria = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"), domainFilter, QueryConstants.EQUAL, false);
			crit = crit.and(domainCriteria);
		}
		
		if ((platformFilter != null) && (!platformFilter.equals("all"))) {
			int platformId = Integer.parseInt(platformFilter);
			Criteria platformCriteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platformId, QueryConstants.EQUAL);
			crit = crit.and(platformCriteria);
		}
		
		if ((cgFilter != null) && (!cgFilter.equals("all"))) {
			Long customGroupID = new Long(cgFilter);
			Join join6 = new Join("ManagedComputer", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" }, new String[] { "MEMBER_RESOURCE_ID" }, Join.INNER_JOIN);
			query.addJoin(join6);
			Criteria customGpCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel","GROUP_RESOURCE_ID"), customGroupID, QueryConstants.EQUAL);
			crit = crit.and(customGpCriteria);
		}
		
		if ((scanFilter != null) && (!scanFilter.equals("all"))) { 
			int scanStatusId = Integer.parseInt(scanFilter);
			Criteria scanStatusCriteria = new Criteria(Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID"), scanStatusId, QueryConstants.EQUAL);
			crit = crit.and(scanStatusCriteria);
		}
		
		// The PMResHealthStatus join is inner, so it drops computers without a health row even
		// when the value matches none of the four names and no health criteria is added.
		if ((healthFilter != null) && (!healthFilter.equals("-1"))) { 
			Join join7 = new Join("ManagedComputer", "PMResHealthStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			query.addJoin(join7);
			Criteria healthy = null;
			if (healthFilter != null && healthFilter.equals("healthy"))
				healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), Integer.valueOf(1), QueryConstants.EQUAL);
			else if (healthFilter != null && healthFilter.equals("vul"))
				healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), Integer.valueOf(2), QueryConstants.EQUAL);
			else if (healthFilter != null && healthFilter.equals("highlyVul"))
				healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), Integer.valueOf(3), QueryConstants.EQUAL);
			else if (healthFilter != null && healthFilter.equals("unknown")) {
				healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"), Integer.valueOf(0), QueryConstants.EQUAL);
			}

			if (healthy != null) {
				crit = crit.and(healthy);
			}
		}
		if ((liveStatusFilter != null) && (!liveStatusFilter.equals("all"))) {
			Long liveStatusId = new Long(liveStatusFilter);
			Join join8 = new Join("ManagedComputer", "ResourceLiveStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			query.addJoin(join8);
			Criteria liveStatusCriteria = new Criteria(Column.getColumn("ResourceLiveStatus", "STATUS"), liveStatusId, QueryConstants.EQUAL);
			crit = crit.and(liveStatusCriteria);
		}
		// Criteria is set only after every optional filter has been ANDed onto it, so it must stay
		// below the filter blocks.
		query.setCriteria(crit);
		query.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID").count());
		query.addSelectColumn(Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID"));
		query.addGroupByColumn(Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID"));
		
		Connection conn = null;
        DataSet ds = null;
        try {
        	conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(query, conn);
			while ((ds != null) && (ds.next())) {
				// Each row is one group from the GROUP BY on SCAN_STATUS_ID, so count is the
				// number of computers in that status group.
				int count = ((Integer) ds.getValue(1)).intValue();
				Integer scanStatus = (Integer) ds.getValue(2);
				// Computers without a scan status row count as not scanned
				if(scanStatus == null){
					// The LEFT_JOIN to PatchClientScanStatus means computers without a scan row
					// arrive grouped under a null status; 229 sends them into the not scanned
					// branch below.
					scanStatus = 229;
				}
				
				if (scanStatus.intValue() == 228) {
					scan_success = count;
				} else if (scanStatus.intValue() == 226) {
					scan_failed = count;
				} else if (scanStatus.intValue() == 227) {
					scan_inprogress = count;
				} else {
					// Adds rather than assigns, because the null group and any status other than
					// 228, 226 or 227 all fold into not scanned. For example, a null group of 3
					// and a status 225 group of 2 give not_scanned 5.
					scan_notDone = scan_notDone + count;
				}
			}
		} catch (Exception e) {

		} finally {
			if (ds != null) {
				ds.close();
			}
			if (conn != null) {
				conn.close();
			}
		}

        // TOTAL is the sum of the four buckets and so equals the number of computers matched by
        // the filters and scope.
        totalCount = scan_failed + scan_inprogress + scan_success + scan_notDone;
		scanSystemGraphData.put("scan_success", scan_success);
		scanSystemGraphData.put("scan_inprogress", scan_inprogress);
		scanSystemGraphData.put("scan_failed", scan_failed);
		scanSystemGraphData.put("not_scanned", scan_notDone);
		scanSystemGraphData.put("TOTAL", totalCount);
		
		return scanSystemGraphData;
	}
	
	/**
	 * Returns true when no APDTasks row on platform 1 with task type 8, 9, 10 or 18 links to
	 * update 4. Any exception also yields true, so failure reads the same as no such task.
	 */
	public boolean isAPDTaskToUpdatesNotContainsDef() {
		Persistence persistence = SyMUtil.getPersistence();
		boolean isInstalledForAD;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(
					Table.getTable("APDTasks"));
			Join Join1 = new Join("APDTasks", "TaskDetails",
					new String[] { "TASK_ID" }, new String[] { "TASK_ID" },
					Join.INNER_JOIN);
			Join Join2 = new Join("APDTasks", "APDTaskToUpdates",
					new String[] { "TASK_ID" }, new String[] { "TASK_ID" },
					Join.INNER_JOIN);

			selectQuery.addJoin(Join1);
			selectQuery.addJoin(Join2);

			Criteria pfCrit = new Criteria(Column.getColumn("APDTasks",
					"PLATFORM_ID"), Integer.valueOf(PatchConstants.WINDOWS_PLATFORM), QueryConstants.EQUAL);
			Criteria opTypeCrit = new Criteria(Column.getColumn("TaskDetails",
					"TYPE"),
					new Integer[] { Integer.valueOf(8), Integer.valueOf(9),
							Integer.valueOf(10), Integer.valueOf(18) },
					QueryConstants.IN);

			Criteria defUpdateCrit = new Criteria(Column.getColumn(
					"APDTaskToUpdates", "UPDATE_ID"), Integer.valueOf(4),
					QueryConstants.EQUAL);
			selectQuery
					.setCriteria(pfCrit.and(opTypeCrit).and(defUpdateCrit));

			Column apdTaskColumns = Column.getColumn("APDTasks", "*");
			selectQuery.addSelectColumn(apdTaskColumns);
			DataObject taskDO = persistence.get(selectQuery);
			isInstalledForAD = taskDO.isEmpty();
		} catch (Exception e) {
			e.printStackTrace();
			isInstalledForAD = true;
		}
		return isInstalledForAD;
	}

	/**
	 * AV_APPLICATIONS is read as a comma-separated list of integer product ids. Each item goes
	 * through Integer.parseInt without trimming, so spaces or a non-number throw
	 * NumberFormatException here.
	 */
	public boolean isAVInstalled() throws Exception
	{
		String sourceClass = PatchConfigUtil.class.getSimpleName();
		String sourceMethod = "isAVInstalled";
		String avApplications = PatchUtil.getInstance().getPatchCrawlerParameter("AV_APPLICATIONS");
		if(avApplications == null){
			return false;
		}
		String avAppArray[] = avApplications.split(",");
		int avProdIds[] = new int[avAppArray.length];
		for(int i = 0; i < avProdIds.length; i++){
			avProdIds[i] = Integer.parseInt(avAppArray[i]);
		}
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ResourceToMSSoftware"));
		Criteria crit = new Criteria(Column.getColumn("ResourceToMSSoftware", "PRODUCTID"),avProdIds,QueryConstants.IN);
		selectQuery.setCriteria(crit);
		Column productIdCol = Column.getColumn("ResourceToMSSoftware", "PRODUCTID");
		productIdCol = productIdCol.distinct();
		// Counts distinct matching product ids across all resources. The query returns one
		// aggregate row; a null value leaves recordCount at zero.
		productIdCol = productIdCol.count();
		selectQuery.addSelectColumn(productIdCol);

		Connection conn = null;
		DataSet ds = null;
		int recordCount = 0;
		RelationalAPI relapi = RelationalAPI.getInstance();

		try {
			conn = relapi.getConnection();
			ds = relapi.executeQuery(selectQuery, conn);
			while (ds.next()) {
				Object value = ds.getValue(1);
				if (value != null) {
					recordCount = (Integer) value;
				}
			}
		} catch (Exception exp) {
			SyMLogger.error(this.logger, sourceClass, sourceMethod, "Caught exception while executing query for av application count : ", exp);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
				if (ds != null) {
					ds.close();
				}
			} catch (SQLException ex3) {
				throw new SyMException(1001, "Exception occured while getting av application count", ex3);
			}
		}
		return (recordCount > 0);
	}

	/**
	 * Joins the product names of the AV_APPLICATIONS ids with ", " in list order. It returns an
	 * empty string when the parameter is absent.
	 */
	public String supportedAVList() throws Exception{
		String avApp = "";
		String avApplications = PatchUtil.getInstance().getPatchCrawlerParameter("AV_APPLICATIONS");
		if(avApplications != null){
			String avAppArray[] = avApplications.split(",");
			for(int i = 0; i < avAppArray.length; i++){
				String productIdStr = avAppArray[i];
				Integer productId = Integer.parseInt(productIdStr);
				// The query has no criteria, so each id reloads every Product id and name; the
				// lookup for productId happens in getProductNameFromDO.
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Product"));
				Column idColumns = Column.getColumn("Product", "PRODUCTID");
				Column nameColumns = Column.getColumn("Product", "NAME");
				selectQuery.addSelectColumn(idColumns);
				selectQuery.addSelectColumn(nameColumns);
				DataObject productDo = SyMUtil.getPersistence().get(selectQuery);
				String productName = EPMPatchUtil.getInstance().getProductNameFromDO(productDo, productId);
				if(avApp.equals("")){
					avApp = productName;
				} else{
					avApp = avApp + ", " + productName;
				}
			}
		}
		return avApp;
	}

	/**
	 * Counts managed computers in each health status after applying the filter entries in
	 * critJsonArr. Each entry needs "columnId" and "logicalOperator", and its column details must
	 * provide "dataType", "tableName" and "columnName".
	 */
	public HashMap<String, Long> updateHealthGraphByFilters(JSONArray critJsonArr) throws Exception {
		HashMap<String, Long> healthGraphData = new HashMap<String, Long>();

		int hsysValue = 0, vsysValue = 0, hvsValue = 0, hnvValue = 0;

		Connection conn = null;
		DataSet dataSet = null;
		try {
			Column c1 = new Column("Resource", "RESOURCE_ID");
			Column c2 = new Column("PMResHealthStatus", "HEALTH_STATUS");

			Criteria mainCriteria = null;

			Table t1 = new Table("ManagedComputer");
			SelectQuery query1 = new SelectQueryImpl(t1);

			Criteria mainJoinCriteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), Column.getColumn("Resource", "RESOURCE_ID"), QueryConstants.EQUAL);
			Join mainJoin = new Join("ManagedComputer", "Resource", mainJoinCriteria, Join.LEFT_JOIN);
			query1.addJoin(mainJoin);
			Criteria joinCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), Column.getColumn("PMResHealthStatus", "RESOURCE_ID"), QueryConstants.EQUAL);
			Join join1 = new Join("Resource", "PMResHealthStatus", joinCriteria, Join.LEFT_JOIN);
			query1.addJoin(join1);

			// If the logged in user is not admin, the UserResourceMapping table has to be joined
			Long user = DCCoreUserHandler.getLoginId("PatchMgmt");
			// Users outside the All_Managed_Computer role see only resources mapped to their
			// login, so UserResourceMapping is joined on both the login and the resource id.
			if (!DCCoreUserHandler.isUserInRole(user, "All_Managed_Computer")) {
				Criteria joinc1 = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), user, QueryConstants.EQUAL);
				Criteria joinc3 = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), Column.getColumn("UserResourceMapping", "RESOURCE_ID"), QueryConstants.EQUAL);
				joinc1 = joinc1.and(joinc3);
				Join join2 = new Join("Resource", "UserResourceMapping", joinc1, Join.INNER_JOIN);
				query1.addJoin(join2);
			}

			query1.addJoin(new Join("Resource", "Computer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
			query1.addJoin(new Join("Computer", "OSFamily", new String[] { "OSFAMILY_ID" }, new String[] { "OSFAMILY_ID" }, Join.LEFT_JOIN));

			Criteria managedSysCriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(SoMUtil.MANAGED), QueryConstants.EQUAL);
			managedSysCriteria = PatchUtil.getInstance().setLinuxCriteria(managedSysCriteria);

			// Adding filter criteria values to health graph data
			mainCriteria = managedSysCriteria;
			for (int i = 0; i < critJsonArr.length(); i++) {
				JSONObject criteriaDetails = critJsonArr.getJSONObject(i);
				JSONObject columnDetails = new JSONObject();
				String columnID = criteriaDetails.getString("columnId");

				// The test compares references, so only a null or the shared empty literal skips
				// the lookup. When the lookup is skipped, columnDetails stays empty and the
				// getString calls just below throw, and the catch further down swallows that.
				if (columnID != null && columnID != "") {
					columnDetails = PatchFilterUtil.getInstance().getColumnDetails(columnID);
				}
				// The return value is discarded; the call only makes a missing "dataType" key
				// throw before any join is added.
				columnDetails.getString("dataType");
				String tableName = columnDetails.getString("tableName");
				String columnName = columnDetails.getString("columnName");
				String logicalOperator = (String) criteriaDetails.get("logicalOperator");
				Criteria c = null;
				boolean addJoin = true;
				Iterator it = query1.getJoins().iterator();
				// A filter whose table is already joined, matched by alias and ignoring case, only
				// adds its criteria, so the same table is never joined twice in one query.
				while (it.hasNext()) {
					Join join = (Join) it.next();
					String table = join.getReferencedTableAlias();
					if (table.equalsIgnoreCase(tableName)) {
						c = addCriteria(criteriaDetails);
						addJoin = false;
						break;
					}
				}
				// A filter whose table is neither already joined nor listed below leaves c null,
				// and that null is then combined into the criteria as it stands.
				if (addJoin) {
					if (columnName.equalsIgnoreCase("OS_PLATFORM_ID") && tableName.equalsIgnoreCase("OSPlatformType")) {
						Join join3 = new Join("Computer", "OSPlatformType", new String[] { "OS_PLATFORM" }, new String[] { "OS_PLATFORM_ID" }, Join.LEFT_JOIN);
						query1.addJoin(join3);
						c = addCriteria(criteriaDetails);
					}
					else if (columnName.equalsIgnoreCase("DOMAIN_NETBIOS_NAME") && tableName.equalsIgnoreCase("Resource")) {
						Join join4 = new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
						query1.addJoin(join4);
						c = addCriteria(criteriaDetails);
					}
					else if (columnName.equalsIgnoreCase("BRANCH_OFFICE_NAME") && tableName.equalsIgnoreCase("BranchOfficeDetails")) {
						Join join5 = new Join("ManagedComputer", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
						query1.addJoin(join5);
						Join join4 = new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.LEFT_JOIN);
						query1.addJoin(join4);
						c = addCriteria(criteriaDetails);
					}

					else if (columnName.equalsIgnoreCase("OS_NAME") && tableName.equalsIgnoreCase("PatchMgmtOSInfo")) {
						Join join6 = new Join("ManagedComputer", "PatchMgmtOSInfo", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
						query1.addJoin(join6);
						c = addCriteria(criteriaDetails);
					}
					else if (columnName.equalsIgnoreCase("STATUS") && tableName.equalsIgnoreCase("ResourceLiveStatus")) {
						Join join7 = new Join("ManagedComputer", "ResourceLiveStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
						query1.addJoin(join7);
						c = addCriteria(criteriaDetails);
					}
					else if (columnName.equalsIgnoreCase("LANGUAGEID") && tableName.equalsIgnoreCase("OSLanguage")) {
						Join join8 = new Join("Resource", "PatchMgmtOSInfo", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
						Join join9 = new Join("PatchMgmtOSInfo", "OSLanguage", new String[] { "LANGUAGEID" }, new String[] { "LANGUAGEID" }, Join.LEFT_JOIN);
						query1.addJoin(join8);
						query1.addJoin(join9);
						c = addCriteria(criteriaDetails);
					}
					else if (columnName.equalsIgnoreCase("SERVICE_PACK") && tableName.equalsIgnoreCase("PatchMgmtOSInfo")) {
						Join join10 = new Join("ManagedComputer", "PatchMgmtOSInfo", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
						query1.addJoin(join10);
						c = addCriteria(criteriaDetails);
					}
					else if ((columnName.equalsIgnoreCase("DEPLOY_STATUS_ID") && tableName.equalsIgnoreCase("ResourceDeploymentStatus")) || (columnName.equalsIgnoreCase("LAST_PATCHED_TIME") && tableName.equalsIgnoreCase("ResourceDeploymentStatus"))) {
						Join join11 = new Join("Resource", "ResourceDeploymentStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
						query1.addJoin(join11);
						c = addCriteria(criteriaDetails);
					}
					else if ((columnName.equalsIgnoreCase("LAST_BOOTUP_TIME") && tableName.equalsIgnoreCase("AgentContact")) || (columnName.equalsIgnoreCase("LAST_CONTACT_TIME") && tableName.equalsIgnoreCase("AgentContact"))) {
						Join join12 = new Join("ManagedComputer", "AgentContact", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
						query1.addJoin(join12);
						c = addCriteria(criteriaDetails);
					}
					else if (columnName.equalsIgnoreCase("LAST_SCAN_TIME") && tableName.equalsIgnoreCase("PatchClientScanStatus")) {
						Join join13 = new Join("Resource", "PatchClientScanStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
						query1.addJoin(join13);
						c = addCriteria(criteriaDetails);
					}
					else if (columnName.equalsIgnoreCase("REBOOT_REQ_STATUS") && tableName.equalsIgnoreCase("ResourceToRebootDetails")) {
						Join join14 = new Join("Resource", "ResourceToRebootDetails", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
						query1.addJoin(join14);
						c = addCriteria(criteriaDetails);
					}
					else if (columnName.equalsIgnoreCase("NAME") && tableName.equalsIgnoreCase("CustomResource")) {
						Join join15 = new Join("Resource", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" }, new String[] { "MEMBER_RESOURCE_ID" }, Join.LEFT_JOIN);
						query1.addJoin(join15);
						// Resource is joined a second time under the alias CustomResource so that
						// the group's own row, reached through GROUP_RESOURCE_ID, can be filtered
						// by NAME apart from the member row.
						Join join16 = new Join("CustomGroupMemberRel", "Resource", new String[] { "GROUP_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, "CustomGroupMemberRel", "CustomResource", Join.LEFT_JOIN);
						query1.addJoin(join16);
						c = addCriteria(criteriaDetails);
					}
				}
				// Every filter entry, the first included, is attached to the managed and platform
				// criteria with its own operator. An "or" on any entry therefore widens the match
				// beyond the managed-status restriction, because the base criteria no longer binds
				// every row.
				if (logicalOperator.trim().equalsIgnoreCase("and")) {
					mainCriteria = mainCriteria.and(c);
				}
				else {
					// Any operator text other than "and", after trimming and ignoring case, is
					// treated as "or", and that includes a misspelling.
					mainCriteria = mainCriteria.or(c);
				}
			}
			query1.setCriteria(mainCriteria);

			query1.addSelectColumn(c2);
			query1.addSelectColumn(c1.count());

			List groupList = new ArrayList();
			groupList.add(new Column("PMResHealthStatus", "HEALTH_STATUS"));
			GroupByClause gr = new GroupByClause(groupList);
			query1.setGroupByClause(gr);

			conn = RelationalAPI.getInstance().getConnection();
			dataSet = RelationalAPI.getInstance().executeQuery(query1, conn);
			// Rows come grouped by health status. Statuses 1, 2 and 3 each appear at most once and
			// are assigned directly, while null and 0 can come as two separate groups and so are
			// added together.
			while (dataSet.next()) {
				Integer val = (Integer) dataSet.getValue(1);
				if (val == null || val == 0) {

					// A missing or zero health status counts as health not available
					hnvValue += (Integer) dataSet.getValue(2);
				}
				else if (val == 3) {
					hvsValue = (Integer) dataSet.getValue(2);
				}
				else if (val == 2) {
					vsysValue = (Integer) dataSet.getValue(2);
				}
				else if (val == 1) {
					hsysValue = (Integer) dataSet.getValue(2);
				}

			}
		}
		catch (Exception e) {
			logger.log(Level.INFO, "EXCEPTION:::::::::::::" + e);
			e.printStackTrace();
		}
		finally {
			try {
				if (dataSet != null) {
					dataSet.close();
				}

				if (conn != null) {
					conn.close();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
		// All four keys are always present, and each defaults to 0 when its status has no rows or
		// the query fails.
		healthGraphData.put("health_not_available", (long) hnvValue);
		healthGraphData.put("healthy_systems", (long) hsysValue);
		healthGraphData.put("vulnerable_systems", (long) vsysValue);
		healthGraphData.put("highly_vulnerable_systems", (long) hvsValue);

		return healthGraphData;

	}

	/**
	 * Counts managed computers in each scan status for the current customer, with the filters in
	 * critJsonArr. If critJsonArr is empty, no filter criteria is added and only the managed,
	 * platform, user and customer restrictions apply.
	 */
	public HashMap<String, Long> updateScanSystemGraphByFilters(JSONArray critJsonArr) throws Exception {
		HashMap<String, Long> scanSystemGraphData = new HashMap<String, Long>();

		long scan_success = 0;
		long scan_failed = 0;
		long scan_notDone = 0;
		long scan_inprogress = 0;
		long totalCount = 0;

		SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
		Join join1 = new Join("ManagedComputer", "Computer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
		// The scan status join uses type 1 rather than the inner type 2 used for Computer and
		// Resource, so that computers with no scan status row still count and arrive with a null
		// SCAN_STATUS_ID.
		Join join2 = new Join("ManagedComputer", "PatchClientScanStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
		Join join3 = new Join("Computer", "OSFamily", new String[] { "OSFAMILY_ID" }, new String[] { "OSFAMILY_ID" }, Join.LEFT_JOIN);
		Join custJoin = new Join("Computer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
		query.addJoin(join1);
		query.addJoin(join2);
		query.addJoin(join3);
		query.addJoin(custJoin);
		Criteria managedStatusCrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), new Integer(SoMUtil.MANAGED), QueryConstants.EQUAL);
		Criteria crit = PatchUtil.getInstance().setLinuxCriteria(managedStatusCrit);

		// Administrators see all computers; other users only see computers mapped to their login
		// through UserResourceMapping.
		Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID(); // if its admin all computers has to be shown
		boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
		if (!isAdmin) { // If its not admin only his computers has to be shown
			Join urmJoin = new Join("ManagedComputer", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			query.addJoin(urmJoin);
			Criteria urmCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
			crit = crit.and(urmCriteria);
		}
		// This restricts results to the current customer's resources through the Resource table
		// joined above.
		long customerId = CustomerInfoUtil.getInstance().getCustomerId();
		Criteria custCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), Long.valueOf(customerId), QueryConstants.EQUAL);
		crit = crit.and(custCriteria);

		Criteria filterCrit = null;
		for (int i = 0; i < critJsonArr.length(); i++) {
			JSONObject criteriaDetails = critJsonArr.getJSONObject(i);
			JSONObject columnDetails = new JSONObject();
			String columnID = criteriaDetails.getString("columnId");

			if (columnID != null && columnID != "") {
				columnDetails = PatchFilterUtil.getInstance().getColumnDetails(columnID);
			}
			columnDetails.getString("dataType");
			String tableName = columnDetails.getString("tableName");
			String columnName = columnDetails.getString("columnName");
			String logicalOperator = (String) criteriaDetails.get("logicalOperator");
			Criteria c = null;
			boolean addJoin = true;
			Iterator it = query.getJoins().iterator();
			while (it.hasNext()) {
				Join join = (Join) it.next();
				String table = join.getReferencedTableAlias();
				if (table.equalsIgnoreCase(tableName)) {

					String scanCode = criteriaDetails.getString("value");
					c = addCriteria(criteriaDetails);

					// Systems without any scan status also match the not-scanned-yet filter
					if (scanCode != null && scanCode.contains(String.valueOf(229))) {
						c = c.or(new Criteria(Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID"), null, QueryConstants.EQUAL));
					}

					addJoin = false;
					break;
				}
			}
			if (addJoin) {
				if (columnName.equalsIgnoreCase("BRANCH_OFFICE_NAME") && tableName.equalsIgnoreCase("BranchOfficeDetails")) {
					Join join4 = new Join("ManagedComputer", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
					query.addJoin(join4);
					Join join4_1 = new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN);
					query.addJoin(join4_1);
					c = addCriteria(criteriaDetails);
				}
				else if (columnName.equalsIgnoreCase("DOMAIN_NETBIOS_NAME") && tableName.equalsIgnoreCase("Resource")) {
					Join join5 = new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
					query.addJoin(join5);
					c = addCriteria(criteriaDetails);
				}
				else if (columnName.equalsIgnoreCase("GROUP_RESOURCE_ID") && tableName.equalsIgnoreCase("CustomGroupMemberRel")) {
					Join join6 = new Join("Resource", "CustomGroupMemberRel", new String[] { "RESOURCE_ID" }, new String[] { "MEMBER_RESOURCE_ID" }, Join.LEFT_JOIN);
					query.addJoin(join6);
					c = addCriteria(criteriaDetails);
				}
				else if (columnName.equalsIgnoreCase("HEALTH_STATUS") && tableName.equalsIgnoreCase("PMResHealthStatus")) {
					Join join7 = new Join("ManagedComputer", "PMResHealthStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
					query.addJoin(join7);
					c = addCriteria(criteriaDetails);
				}
				else if (columnName.equalsIgnoreCase("STATUS") && tableName.equalsIgnoreCase("ResourceLiveStatus")) {
					Join join8 = new Join("ManagedComputer", "ResourceLiveStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
					query.addJoin(join8);
					c = addCriteria(criteriaDetails);
				}
				else if (columnName.equalsIgnoreCase("OS_PLATFORM_ID") && tableName.equalsIgnoreCase("OSPlatformType")) {
					Join join9 = new Join("Computer", "OSPlatformType", new String[] { "OS_PLATFORM" }, new String[] { "OS_PLATFORM_ID" }, Join.INNER_JOIN);
					query.addJoin(join9);
					c = addCriteria(criteriaDetails);
				}
				else if ((columnName.equalsIgnoreCase("OS_NAME") && tableName.equalsIgnoreCase("PatchMgmtOSInfo")) || (columnName.equalsIgnoreCase("SERVICE_PACK") && tableName.equalsIgnoreCase("PatchMgmtOSInfo"))) {
					Join join10 = new Join("ManagedComputer", "PatchMgmtOSInfo", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
					query.addJoin(join10);
					c = addCriteria(criteriaDetails);
				}
				else if ((columnName.equalsIgnoreCase("LAST_BOOTUP_TIME") && tableName.equalsIgnoreCase("AgentContact")) || (columnName.equalsIgnoreCase("LAST_CONTACT_TIME") && tableName.equalsIgnoreCase("AgentContact"))) {
					Join join11 = new Join("ManagedComputer", "AgentContact", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
					query.addJoin(join11);
					c = addCriteria(criteriaDetails);
				}
			}
			// The first filter seeds filterCrit and its logicalOperator is ignored; each later
			// entry joins onto everything built so far, so with entries A, B, C the result is ((A
			// op2 B) op3 C) and not grouped by precedence.
			if (filterCrit == null) {
				filterCrit = c;
			}
			else if (logicalOperator.trim().equalsIgnoreCase("and")) {
				filterCrit = filterCrit.and(c);
			}
			else {
				filterCrit = filterCrit.or(c);
			}

		}
		// When there are no filters, filterCrit stays null and the base criteria is used as it is.
		if (filterCrit != null) {
			crit = crit.and(filterCrit);
		}

		query.setCriteria(crit);
		query.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID").count()); //registered system
		query.addSelectColumn(Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID"));
		query.addGroupByColumn(Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID"));

		Connection conn = null;
		DataSet ds = null;
		try {
			conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(query, conn);
			// The first column holds the count and the second holds the scan status, matching the
			// order in which the select columns were added above.
			while (ds != null && ds.next()) {
				int count = (Integer) ds.getValue(1);
				Integer scanStatus = (Integer) ds.getValue(2);

				// A missing scan status counts as not scanned yet
				if (scanStatus == null) {
					scanStatus = 229;
				}

				if (scanStatus.intValue() == 228) {
					scan_success = count;
				}
				else if (scanStatus.intValue() == 226) {
					scan_failed = count;
				}
				else if (scanStatus.intValue() == 227) {
					scan_inprogress = count;
				}
				else {
					// Any status other than 228, 226 or 227, including a null status mapped to
					// 229, is summed here rather than assigned, because several such rows can
					// arrive from the grouped result.
					scan_notDone = scan_notDone + count;
				}
			}
		}
		catch (Exception e) {
		}
		finally {
			if (ds != null) {
				ds.close();
			}
			if (conn != null) {
				conn.close();
			}
		}

		// TOTAL is the sum of the four buckets, so it equals the number of computers that matched.
		// For example, 5 succeeded, 2 failed, 1 in progress and 3 not scanned give a TOTAL of 11.
		totalCount = scan_failed + scan_inprogress + scan_success + scan_notDone;
		scanSystemGraphData.put("scan_success", scan_success);
		scanSystemGraphData.put("scan_inprogress", scan_inprogress);
		scanSystemGraphData.put("scan_failed", scan_failed);
		scanSystemGraphData.put("not_scanned", scan_notDone);
		scanSystemGraphData.put("TOTAL", totalCount);

		return scanSystemGraphData;
	}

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

    /**
     * Builds the download summary for a task alert. Only downloads recorded after lastAlertTime
     * are counted, so each alert reports changes since the previous one. The collection's own
     * patches are gathered first, then their pre- and post-dependency patches, under the same
     * filters. A failing query is only printed, and the method then returns whatever JSON was
     * filled in so far, which may be empty.
     */
    public JSONObject getDloadPatchCountJsonForTaskAlert(Long taskId, long lastAlertTime, int alertType) throws Exception {
        // alertType 0 counts only failed downloads
        ArrayList downloadedPatchesList = new ArrayList();
        JSONObject patchJson = new JSONObject();
        // The task is resolved to its collection before the try block, so a lookup failure here is
        // thrown to the caller instead of being swallowed.
        long collectionId = getCollectionIdFromTask(taskId);

        long success = 0L;
        long failed = 0L;
        long yetToDownload = 0L;

        try {
            boolean isDownloadChanges = false;
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
            Join join1 = new Join("CollectionToPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
            Join join2 = new Join("Patch", "CustomerPatchStatus", new String[]{"PATCHID"}, new String[]{"PATCH_ID"}, Join.INNER_JOIN);
            Join join3 = new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
            Join join4 = new Join("Patch", "PMPatchLocation", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
            selectQuery.addJoin(join1);
            selectQuery.addJoin(join2);
            selectQuery.addJoin(join3);
            selectQuery.addJoin(join4);
            Column ctpCol = Column.getColumn("CollectionToPatch", "COLLECTION_ID");
            Column patchCol = Column.getColumn("CollectionToPatch", "PATCHID");
            selectQuery.addSelectColumn(ctpCol);
            selectQuery.addSelectColumn(patchCol);
            // The same five filters are repeated on the dependency query below. If one changes,
            // change both so that dependencies are filtered like the main patches.
            Criteria collectionCrit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
            Criteria supercedCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
            Criteria supportedCrit = new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.IN);
            Criteria pplCrit = new Criteria(Column.getColumn("PMPatchLocation", "TYPE"), 0, QueryConstants.EQUAL);
            Criteria approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), StatusConstants.PATCH_APPROVED, QueryConstants.EQUAL);
            selectQuery.setCriteria(collectionCrit.and(supercedCrit).and(supportedCrit).and(pplCrit).and(approveCrit));
            DataObject patchesDO = SyMUtil.getPersistence().get(selectQuery);
            logger.log(Level.INFO,"Query for mail notification {0}",RelationalAPI.getInstance().getSelectSQL(selectQuery));
            // The patch IDs are copied into separate lists before the dependency lookups. Those
            // lookups receive their own clones, so whatever they do to their argument cannot
            // change patchIdList or downloadedPatchesList.
            Object[] patchArray = EPMPatchUtil.getInstance().getColumnValues(patchesDO, "CollectionToPatch", "PATCHID");
            if (patchArray != null) {
                List patchList = Arrays.asList(patchArray);
                downloadedPatchesList.addAll(patchList);
                ArrayList patchIdList = new ArrayList(patchList);
                ArrayList preDependencyPatchIDList = (ArrayList) patchIdList.clone();
                ArrayList postDependencyPatchIDList = (ArrayList) patchIdList.clone();
                ArrayList dependencyPatchList = new ArrayList();
                ArrayList preDepPatchesList = EPMPatchUtil.getInstance().getPreDependencyPatchesList(preDependencyPatchIDList);
                ArrayList postDepPatchesList = EPMPatchUtil.getInstance().getPostDependencyPatchesList(postDependencyPatchIDList);
                // This reuses the pre-dependency list itself, so the addAll below appends the
                // post-dependency IDs to that same list object.
                if(!preDepPatchesList.isEmpty()){
                    dependencyPatchList = preDepPatchesList;
                }
                if(!postDepPatchesList.isEmpty()){
                    if(dependencyPatchList == null){
                        dependencyPatchList = postDepPatchesList;
                    }else{
                        dependencyPatchList.addAll(postDepPatchesList);
                    }
                }
                // The second query starts from Patch, not CollectionToPatch, because dependency
                // patches need not belong to the collection.
                selectQuery = new SelectQueryImpl(Table.getTable("Patch"));
                join2 = new Join("Patch", "CustomerPatchStatus", new String[]{"PATCHID"}, new String[]{"PATCH_ID"}, Join.INNER_JOIN);
                join3 = new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
                join4 = new Join("Patch", "PMPatchLocation", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
                selectQuery.addJoin(join2);
                selectQuery.addJoin(join3);
                selectQuery.addJoin(join4);
                patchCol = Column.getColumn("Patch", "PATCHID");
                selectQuery.addSelectColumn(patchCol);
                Criteria patchCrit = new Criteria(Column.getColumn("Patch", "PATCHID"), dependencyPatchList.toArray(), QueryConstants.IN);
                supercedCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
                supportedCrit = new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.IN);
                pplCrit = new Criteria(Column.getColumn("PMPatchLocation", "TYPE"), 0, QueryConstants.EQUAL);
                approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), StatusConstants.PATCH_APPROVED, QueryConstants.EQUAL);
                selectQuery.setCriteria(patchCrit.and(supercedCrit).and(supportedCrit).and(pplCrit).and(approveCrit));
                logger.log(Level.INFO,"Query for mail notification {0}",RelationalAPI.getInstance().getSelectSQL(selectQuery));
                patchesDO = SyMUtil.getPersistence().get(selectQuery);
                patchArray = EPMPatchUtil.getInstance().getColumnValues(patchesDO, "Patch", "PATCHID");
                if (patchArray != null) {
                    patchList = Arrays.asList(patchArray);
                    // downloadedPatchesList may hold the same ID twice, once as a direct patch and
                    // once as a dependency. It is used only in an IN filter, so duplicates do not
                    // inflate the counts.
                    downloadedPatchesList.addAll(patchList);
                }
            }
            // With no candidate patches, no PatchStoreLocation query runs. All three counts stay 0
            // and isDownloadHappen stays false.
            if (downloadedPatchesList.size() > 0) {
                SelectQuery query = new SelectQueryImpl(Table.getTable("PatchStoreLocation"));
                query.addSelectColumn(Column.getColumn("PatchStoreLocation", "PATCHID"));
                query.addSelectColumn(Column.getColumn("PatchStoreLocation", "LANGUAGEID"));
                query.addSelectColumn(Column.getColumn("PatchStoreLocation", "STATUS_ID"));
                Criteria crit = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), downloadedPatchesList.toArray(), QueryConstants.IN);
                Criteria timeCrit = new Criteria(Column.getColumn("PatchStoreLocation", "DOWNLOAD_TIME"), lastAlertTime, QueryConstants.GREATER_THAN);
                // When alertType is 0, only rows with status 223 are fetched, so only the failed
                // count can become non-zero.
                if (alertType == 0) {
                    crit = crit.and(new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"), 223, QueryConstants.EQUAL));
                }
                query.setCriteria(crit.and(timeCrit));
                logger.log(Level.INFO,"Query for mail notification {0}",RelationalAPI.getInstance().getSelectSQL(query));
                DataObject patchesDo = SyMUtil.getPersistence().get(query);
                if (!patchesDo.isEmpty()) {
                    isDownloadChanges  = true;
                    Iterator patchesItr = patchesDo.getRows("PatchStoreLocation");
                    while (patchesItr.hasNext()) {
                        Row r = (Row) patchesItr.next();
                        int statusId = ((Integer) r.get("STATUS_ID")).intValue();
                        // Statuses 221 and 222 both count as success. Any status other than 221,
                        // 222 or 223 falls into yetToDownload. Each PatchStoreLocation row is
                        // counted, so a patch with several stored rows is counted more than once.
                        if(statusId == 221 || statusId == 222)
                        {
                        success++;
                        }
                        else if(statusId == 223)
                        {
                            failed++;
                        } else {
                            yetToDownload++;
                        }
                    }
                }
            }
            // The JSON keys are the status codes themselves: 221 for success, 223 for failed and
            // 224 for pending. Callers read these keys.
            patchJson.put("221", success);
            patchJson.put("223", failed);
            patchJson.put("224", yetToDownload);
            patchJson.put("isDownloadHappen", isDownloadChanges);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return patchJson;
    }

    /**
     * Counts the download states of a collection's patches for a graph. Unlike the alert variant,
     * nothing is filtered by approval, time or dependencies. Each patch's state comes from
     * getDownloadStatusForPatch. A patch with no store row defaults to 224 and is counted as yet
     * to download.
     */
    public JSONObject getDloadPatchCountJsonForTaskGraph(Long collectionId) {
        JSONObject patchJson = new JSONObject();
        long success = 0L;
        long failed = 0L;
        long yetToDownload = 0L;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
            Column ctpCol = Column.getColumn("CollectionToPatch", "*");
            selectQuery.addSelectColumn(ctpCol);
            Criteria collectionCrit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
            // Non-admin users only see patches of resources mapped to them
            long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            // For a non-admin, the join fans out to one row per affected resource. Rows are then
            // read from the CollectionToPatch table of the DataObject.
            if(!isAdmin){
                Join join1 = new Join("CollectionToPatch", "AffectedPatchStatus", new String[]{"PATCHID"}, new String[]{"PATCH_ID"}, Join.INNER_JOIN);
                Join join2 = new Join("AffectedPatchStatus", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(join1);
            selectQuery.addJoin(join2);
                collectionCrit = collectionCrit.and(new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"), loginID, QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(collectionCrit);
            DataObject patchesDo = SyMUtil.getPersistence().get(selectQuery);
            if (!patchesDo.isEmpty()) {
                Iterator patchesItr = patchesDo.getRows("CollectionToPatch");
                while (patchesItr.hasNext()) {
                    Row r = (Row) patchesItr.next();
                    Long patchId = (Long) r.get("PATCHID");
                    int statusId = ((Integer) getDownloadStatusForPatch(patchId).get("status")).intValue();
                    if(statusId == 221 || statusId == 222)
                    {
                        success++;
                    }
                    else if(statusId == 223)
                    {
                        failed++;
                    } else if(statusId == 224) {
                        yetToDownload++;
                    }
                }
            }
            patchJson.put("221", success);
            patchJson.put("223", failed);
            patchJson.put("224", yetToDownload);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return patchJson;
    }

    /**
     * Returns status, display time, raw time in ms, display size and localized remarks for one
     * patch. Without a PatchStoreLocation row it returns status 224, "--" for the text fields and
     * dTime 0. With several rows, only the first one returned is used.
     */
    public Hashtable getDownloadStatusForPatch(long patchId) throws Exception {
        Hashtable downloadStatus = new Hashtable();
        int status = 224;
        String dloadTime = "--";
        String dSize = "--";
        String remarks = "--";
        long dTime = 0L;
        SelectQuery psl = new SelectQueryImpl(Table.getTable("PatchStoreLocation"));
        Criteria crit = new Criteria(Column.getColumn("PatchStoreLocation", "PATCHID"), patchId, QueryConstants.EQUAL);
        psl.addSelectColumn(Column.getColumn("PatchStoreLocation", "*"));
        psl.setCriteria(crit);
        DataObject pslDo = SyMUtil.getPersistence().get(psl);
        if (!pslDo.isEmpty()) {
            Row r = pslDo.getRow("PatchStoreLocation");
            status = ((Integer) r.get("STATUS_ID")).intValue();
            // DOWNLOAD_TIME is treated as milliseconds here. The CollnActivePeriod END_TIME below
            // is in seconds.
            dTime = (Long) r.get("DOWNLOAD_TIME");
            Timestamp downloadTime = new Timestamp(dTime);
            dloadTime = Utils.getTime(downloadTime.getTime());
            remarks = (String) r.get("REMARKS");
            // REMARKS is stored as an I18N key and resolved here without arguments.
            remarks = I18N.getMsg(remarks,new Object[0]);
            long size = (Long) r.get("PATCH_SIZE");
            dSize = PatchUtil.getInstance().byteCountToDisplaySize(size);
        }
        downloadStatus.put("status", Integer.valueOf(status));
        downloadStatus.put("dloadTime", dloadTime);
        downloadStatus.put("dTime", Long.valueOf(dTime));
        downloadStatus.put("dSize", dSize);
        downloadStatus.put("remarks", remarks);
        return downloadStatus;
    }

    /**
     * Reads the active-period expiry of the task's collection. If there is no CollnActivePeriod
     * row, or any error occurs, the returned table is empty and has no EXPIRY_ENABLE key.
     */
    public Hashtable getAPDExpirySettings(long taskId) {
        Hashtable expiryHash = new Hashtable();
        try {
            Long collectionId = getCollectionIdFromTask(taskId);
            DataObject expiryDo = null;
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CollnActivePeriod"));
            Column expiryColumns = Column.getColumn("CollnActivePeriod", "*");
            selectQuery.addSelectColumn(expiryColumns);
            Column criteriaColumn = Column.getColumn("CollnActivePeriod", "COLLECTION_ID");
            Criteria criteria = new Criteria(criteriaColumn, collectionId, 0);
            selectQuery.setCriteria(criteria);
            expiryDo = SyMUtil.getPersistence().get(selectQuery);
            if (!expiryDo.isEmpty()) {
                Row r = expiryDo.getRow("CollnActivePeriod");
                long endTime = (Long) r.get("END_TIME");
                boolean expiry_enable = false;
                // An END_TIME of -1 means the expiry is disabled. EXPIRY_PERIOD is then "0"
                // instead of a date.
                if (endTime != -1) {
                    expiry_enable = true;
                }
                expiryHash.put("EXPIRY_ENABLE", expiry_enable);
                // END_TIME is stored in seconds and scaled to milliseconds for formatting, so
                // 1700000000 becomes 1700000000000.
                endTime = endTime * 1000;
                String expiry_period = "0";
                if (expiry_enable) {
                    expiry_period = DateTime.longdateToString(endTime, "MM/dd/yyyy, HH:mm");
                }
                expiryHash.put("EXPIRY_PERIOD", expiry_period);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return expiryHash;
    }

    /**
     * True if the resource has at least one AffectedPatchStatus row with status 202.
     */
    public boolean isMissingPatchesAvailable(long resourceId) throws Exception {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("AffectedPatchStatus"));
        Criteria resCriteria = new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
        Criteria statusCriteria = new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"), StatusConstants.PATCH_MISSING, QueryConstants.EQUAL);
        sq.setCriteria(resCriteria.and(statusCriteria));
        sq.addSelectColumn(Column.getColumn("AffectedPatchStatus", "*"));
        DataObject dobj = SyMUtil.getPersistence().get(sq);
        if (!dobj.isEmpty()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * True if any task references the collection through TaskToCollection.
     */
    public boolean isAPDCollection(long collectionId) throws Exception {
        SelectQuery sq = new SelectQueryImpl(Table.getTable("TaskToCollection"));
        Criteria criteria = new Criteria(Column.getColumn("TaskToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
        sq.setCriteria(criteria);
        sq.addSelectColumn(Column.getColumn("TaskToCollection", "*"));
        DataObject dobj = SyMUtil.getPersistence().get(sq);
        if (!dobj.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns an empty list without querying patches when the task targets no resources, including
     * when the resource lookup failed.
     */
    public List getMissingPatchesList(int statusId, Long taskId, Long customerId) {
        List patchList = new ArrayList();
        //Get the resources targeted by the task
        List resourceIds = getResourcesForTask(taskId);
        //Get missing patches for the resources in AffectedPatchStatus
        if (resourceIds.size() != 0) {
            patchList = PatchUtil.getInstance().getMissingPatchForResource(resourceIds, statusId, taskId, customerId);
        }
        return patchList;
    }

    /**
     * Only managed computers are returned, because of the inner-style join to ManagedComputer. The
     * list is also limited by the current scope criteria. Errors are printed and yield an empty or
     * partial list.
     */
    public List getResourcesForTask(Long taskId) {
        List targetResourceIds = new ArrayList<>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskToCollection"));
            Join Join1 = new Join("TaskToCollection", "CollnToResources", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            Join Join2 = new Join("CollnToResources", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            Join Join3 = new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(Join1);
            selectQuery.addJoin(Join2);
            selectQuery.addJoin(Join3);
            Column resColumns = Column.getColumn("Resource", "RESOURCE_ID");
            selectQuery.addSelectColumn(resColumns);
            Criteria crt = new Criteria(Column.getColumn("TaskToCollection", "TASK_ID"), taskId, QueryConstants.EQUAL);
            selectQuery.setCriteria(crt.and(SoMUtil.getInstance().getScopeCriteria()));
            DataObject compDO = SyMUtil.getPersistence().get(selectQuery);
            //target resource.
            if (!compDO.isEmpty()) {
                Iterator it = compDO.getRows("Resource");
                while (it.hasNext()) {
                    Row compRow = (Row) it.next();
                    targetResourceIds.add(compRow.get("RESOURCE_ID"));
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return targetResourceIds;
    }

    /**
     * Returns the PATCHIDs of the task's collections that have status 211 for the task's customer.
     * A patch in several of the task's collections appears once per collection.
     */
    public List getPatchesForTask(Long taskId) {
        List patchIds = new ArrayList();
        try {
            Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskToCollection"));
            Join Join1 = new Join("TaskToCollection", "CollectionToPatch", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            Join Join2 = new Join("CollectionToPatch", "CustomerPatchStatus", new String[]{"PATCHID"}, new String[]{"PATCH_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(Join1);
            selectQuery.addJoin(Join2);
            Column colColumns = Column.getColumn("CollectionToPatch", "COLLECTION_ID");
            Column patchColumns = Column.getColumn("CollectionToPatch", "PATCHID");
            selectQuery.addSelectColumn(colColumns);
            selectQuery.addSelectColumn(patchColumns);
            Criteria crt = new Criteria(Column.getColumn("TaskToCollection", "TASK_ID"), taskId, QueryConstants.EQUAL);
            Criteria crt1 = new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            Criteria crt2 = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), StatusConstants.PATCH_APPROVED, QueryConstants.EQUAL);
            selectQuery.setCriteria(crt.and(crt1).and(crt2));
            DataObject patchDO = SyMUtil.getPersistence().get(selectQuery);
            if (!patchDO.isEmpty()) {
                Iterator it = patchDO.getRows("CollectionToPatch");
                while (it.hasNext()) {
                    Row compRow = (Row) it.next();
                    patchIds.add(compRow.get("PATCHID"));
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return patchIds;
    }

    /**
     * Counts distinct affected resources in the collection whose status for this patch is
     * statusId. Errors are printed and give 0.
     */
    public int getMissingSystemCountForPatch(long collectionId, long patchId, int statusId) throws Exception {
        int count = 0;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
            Join ctpJoin = new Join("CollectionToPatch", "AffectedPatchStatus", new String[]{"PATCHID"}, new String[]{"PATCH_ID"}, Join.INNER_JOIN);
            Join apsJoin = new Join("AffectedPatchStatus", "CollnToResources", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            query.addJoin(ctpJoin);
            query.addJoin(apsJoin);
            Criteria collectionCriteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
            Criteria patchCriteria = new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), patchId, QueryConstants.EQUAL);
            Criteria statusCriteria = new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"), statusId, QueryConstants.EQUAL);
            // Non-admin users only count resources mapped to them
            long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
            boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            Criteria urmCriteria = null;
            if(!isAdmin){
                Join join1 = new Join("CollnToResources", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
                query.addJoin(join1);
            urmCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
            }
            query.setCriteria(collectionCriteria.and(patchCriteria).and(statusCriteria).and(urmCriteria));
            // Counting distinct RESOURCE_IDs keeps the UserResourceMapping join from counting a
            // resource more than once.
            count = DBUtil.getRecordCount(query, "AffectedPatchStatus", "RESOURCE_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

	/**
	 * Counts resources in the collection whose install status for one patch is in statusId.
	 * Non-admin callers see only resources mapped to their login.
	 */
	public int getInstalledSystemCountForPatch(long collectionId, long patchId, int[] statusId) throws Exception{
		int count = 0;
		final SelectQuery query = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
        final Join apsJoin = new Join("CollectionToPatch", "AffectedPatchStatus", new String[] {"PATCHID"}, new String[] {"PATCH_ID"}, Join.INNER_JOIN);
        final Join ipsJoin = new Join("AffectedPatchStatus", "InstallPatchStatus",new String[]{"PATCH_ID", "RESOURCE_ID"}, new String[]{"PATCH_ID", "RESOURCE_ID"}, Join.INNER_JOIN);
        final Join ipsJoin1 = new Join("AffectedPatchStatus", "CollnToResources", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN);
        query.addJoin(apsJoin);
        query.addJoin(ipsJoin);
        query.addJoin(ipsJoin1);
		
	    Criteria collectionCriteria = new Criteria(Column.getColumn("CollnToResources","COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
        Criteria patchCriteria = new Criteria(Column.getColumn("CollectionToPatch","PATCHID"), patchId, QueryConstants.EQUAL);
        // statusId is used as an IN list, so several deploy statuses can be counted in one query.
        Criteria statusCriteria = new Criteria(Column.getColumn("InstallPatchStatus","DEPLOY_STATUS_ID"), statusId,QueryConstants.IN);
        long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
        boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID,"All_Managed_Computer");
        // Left null for admins, so the and() below gets null instead of a login filter and the
        // count covers every resource in the collection.
        Criteria urmCriteria = null;
		if (!isAdmin) {
			// This join is added only for non-admins. The login criterion on UserResourceMapping
			// needs the table in the query.
			Join join1 = new Join("CollnToResources", "UserResourceMapping", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN);
	        query.addJoin(join1);		
			urmCriteria = new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"), loginID, QueryConstants.EQUAL);
		}
        query.setCriteria(collectionCriteria.and(patchCriteria).and(statusCriteria).and(urmCriteria));
        // The count is taken over AffectedPatchStatus.RESOURCE_ID, so the result is a number of
        // systems, not of status rows.
        count = DBUtil.getRecordCount(query, "AffectedPatchStatus", "RESOURCE_ID");
		return count;
	}
	
	/**
	 * Builds one Hashtable per patch in the task's collection with its bulletin, description,
	 * severity and the missing, installed and failed system counts. An empty list means no rows
	 * matched.
	 */
	public List getAPDPatchDeployDetails(Long taskId) throws Exception {
		List patchDeployDetailList = new ArrayList();
		final SelectQuery query = new SelectQueryImpl(Table.getTable("TaskToCollection"));
		query.addJoin(new Join("TaskToCollection", "CollectionToPatch", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("CollectionToPatch", "Patch", new String[] {"PATCHID"}, new String[] {"PATCHID"}, Join.INNER_JOIN));
		// Left join, yet the STATUS_ID criterion below keeps only patches that have a
		// CustomerPatchStatus row with status 211.
		query.addJoin(new Join("CollectionToPatch", "CustomerPatchStatus", new String[] {"PATCHID"}, new String[] {"PATCH_ID"}, Join.LEFT_JOIN));	
		query.addJoin(new Join("CollectionToPatch", "PatchDetails", new String[] {"PATCHID"}, new String[] {"PATCHID"}, Join.INNER_JOIN));	
		Criteria criteria = new Criteria(Column.getColumn("TaskToCollection","TASK_ID"), taskId, QueryConstants.EQUAL);
		criteria = criteria.and(Column.getColumn("CustomerPatchStatus","STATUS_ID"), Integer.valueOf(211), QueryConstants.EQUAL);
		query.setCriteria(criteria);
		query.addSelectColumn(Column.getColumn("CollectionToPatch","COLLECTION_ID"));
		query.addSelectColumn(Column.getColumn("CollectionToPatch","PATCHID"));
		query.addSelectColumn(Column.getColumn("Patch","PATCHID"));
		query.addSelectColumn(Column.getColumn("Patch","BULLETINID"));
		query.addSelectColumn(Column.getColumn("Patch","SEVERITYID"));
		query.addSelectColumn(Column.getColumn("PatchDetails","PATCHID"));
		query.addSelectColumn(Column.getColumn("PatchDetails","DESCRIPTION"));			
		DataObject dobj = SyMUtil.getPersistence().get(query);
		// "--" is the placeholder shown when no row fills a field.
		String patchId = "--", bulletinId = "--", severity = "--", description = "--";
		int missingSys = 0, failedSys = 0, installedSys = 0;
		// A single collection id is resolved for the task and used for every per-patch count.
		long collectionId = getCollectionIdFromTask(taskId);	
		if (!dobj.isEmpty()){
			// The three iterators are advanced together, so rows of CollectionToPatch,
			// PatchDetails and Patch are paired by position.
			Iterator itr = dobj.getRows("CollectionToPatch");
			Iterator itr1 = dobj.getRows("PatchDetails");
			Iterator itr2 = dobj.getRows("Patch");
			while(itr.hasNext()){
				Row r = (Row)itr.next();
				Row r1 = (Row)itr1.next();
				Row r2 = (Row)itr2.next();
				long patch = (Long)r.get("PATCHID");	
				patchId = patch + "";
				description = (String)r1.get("DESCRIPTION");
				bulletinId = (String)r2.get("BULLETINID");
				// Unboxed directly, so a null SEVERITYID throws a NullPointerException out of this
				// method.
				int severityId = (Integer)r2.get("SEVERITYID");
				severity = EPMPatchUtil.getInstance().getSeverityName(severityId);
				// Each patch costs three more count queries: missing (202), installed (209) and
				// failed (206).
				missingSys = getMissingSystemCountForPatch(collectionId, patch, 202);
				installedSys = getInstalledSystemCountForPatch(collectionId, patch, new int[] {209});
				failedSys = getInstalledSystemCountForPatch(collectionId, patch, new int[] {206});
				Hashtable patchDeployDetailHash = new Hashtable();
				patchDeployDetailHash.put("patchId", patchId);
				patchDeployDetailHash.put("bulletinId", bulletinId);
				patchDeployDetailHash.put("description", description);
				patchDeployDetailHash.put("severity", severity);
				// The counts are stored as Integer here, while getAPDDeployDetails stores its
				// counts as strings.
				patchDeployDetailHash.put("missingSys", missingSys);
				patchDeployDetailHash.put("failedSys", failedSys);
				patchDeployDetailHash.put("installedSys", installedSys);
				patchDeployDetailList.add(patchDeployDetailHash);
			}
		}
		return patchDeployDetailList;
	}
	
	/**
	 * Builds one Hashtable per managed computer in the task's collection with name, domain, branch
	 * office, per-resource patch counts and a localized deploy status. Any exception is printed
	 * and whatever was collected so far is returned.
	 */
	public List getAPDDeployDetails(Long taskId) throws Exception {
		List deployDetailList = new ArrayList();
		try{
			final SelectQuery query = new SelectQueryImpl(Table.getTable("TaskToCollection"));
			query.addJoin(new Join("TaskToCollection", "CollnToResources", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("CollnToResources", "Resource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
			// The inner join with ManagedComputer drops resources that are not managed computers.
			query.addJoin(new Join("Resource", "ManagedComputer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn("CollnToResources", "COLLECTION_ID"));
			query.addSelectColumn(Column.getColumn("CollnToResources", "RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("CollnToResources", "STATUS"));
			query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("Resource", "NAME"));
			query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
			long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
			boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID,"All_Managed_Computer");
			Criteria urmCriteria = null;
			if (!isAdmin) {
				Join join1 = new Join("CollnToResources", "UserResourceMapping", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN);
		        query.addJoin(join1);		
				urmCriteria = new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"), loginID, QueryConstants.EQUAL);
			}
			Criteria criteria = new Criteria(Column.getColumn("TaskToCollection","TASK_ID"), taskId, QueryConstants.EQUAL);
			// The task filter is combined with the scope criteria from SoMUtil and, for
			// non-admins, the login filter.
			query.setCriteria(criteria.and(SoMUtil.getInstance().getScopeCriteria()).and(urmCriteria));
			String compName = "--", domainName = "--", branchOffice = "--", deployStatus = "--";
			DataObject dobj = SyMUtil.getPersistence().get(query);
			CustomerInfoUtil.getInstance().getCustomerId();
			long collectionId = getCollectionIdFromTask(taskId);	
			if (!dobj.isEmpty()){
				Iterator itr = dobj.getRows("CollnToResources");
				// CollnToResources and Resource rows are read in step, so the status row and the
				// resource row are paired by position.
				Iterator itr2 = dobj.getRows("Resource");
				while(itr.hasNext()){
					Hashtable deployDetailHash = new Hashtable();
					Row ctrRow = (Row)itr.next();
					Row resourceRow = (Row)itr2.next();
					long resourceId = (Long)resourceRow.get("RESOURCE_ID");
					compName = (String)resourceRow.get("NAME");
					domainName = (String)resourceRow.get("DOMAIN_NETBIOS_NAME");
					long branchOfficeId = WANHandler.getInstance().getBranchID(Long.valueOf(resourceId));
					branchOffice = BranchOfficeUtil.getBranchNameFromBranchId(branchOfficeId);
					int missingCount = getMissinPatchesCountForRes(resourceId, collectionId, 202);
					// Installed uses status 201 here, while the per-patch count in
					// getAPDPatchDeployDetails uses 209.
					int installedCount = getInstalledPatchesCountForRes(resourceId, collectionId, new int[] {201});
					int failedCount = getInstalledPatchesCountForRes(resourceId, collectionId, new int[] {206});
					// Only STATUS values 6, 16, 3 and 12 map to a message. Any other value leaves
					// deployStatus unchanged.
					int dstatus = (Integer)ctrRow.get("STATUS");
					if(dstatus == 6){
						deployStatus = I18N.getMsg("dc.admin.patch.apd.fully_patched_machine");
					} else if(dstatus == 16){
						deployStatus = I18N.getMsg("dc.admin.patch.apd.not_fully_patched_machine_fail");
					} else if(dstatus == 3){
						deployStatus = I18N.getMsg("dc.admin.patch.apd.not_patching_process_machine");
					} else if(dstatus == 12){
						deployStatus = I18N.getMsg("dc.admin.patch.apd.not_fully_patched_machine");
					}
					deployDetailHash.put("compName", compName);
					deployDetailHash.put("domainName", domainName);
					deployDetailHash.put("branchOffice", branchOffice);
					// The counts are stored as strings.
					deployDetailHash.put("missingCount", missingCount+"");
					deployDetailHash.put("installedCount", installedCount+"");
					deployDetailHash.put("failedCount", failedCount+"");
					deployDetailHash.put("deployStatus", deployStatus);
					deployDetailList.add(deployDetailHash);
				}
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}
		return deployDetailList;
	}
	
	/**
	 * Counts the patches in the collection that are not superseded and whose AffectedPatchStatus
	 * for this resource equals patchType. Errors are printed and 0 is returned, so a failure
	 * cannot be told apart from an empty result.
	 */
	public int getMissinPatchesCountForRes(long resourceId, long collectionId, int patchType){
		int count = 0;
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
			Join Join1 = new Join("CollectionToPatch", "AffectedPatchStatus", new String[] {"PATCHID"}, new String[] {"PATCH_ID"}, Join.INNER_JOIN);
			Join Join2 = new Join("CollectionToPatch", "Patch", new String[] {"PATCHID"}, new String[] {"PATCHID"}, Join.INNER_JOIN);
			Join Join3 = new Join("CollectionToPatch", "CustomerPatchStatus", new String[] {"PATCHID"}, new String[] {"PATCH_ID"}, Join.LEFT_JOIN);
			selectQuery.addJoin(Join1);
			selectQuery.addJoin(Join2);
			selectQuery.addJoin(Join3);
			Column collectionCriteriaColumn = Column.getColumn("CollectionToPatch","COLLECTION_ID");
	        Criteria collectionCriteria = new Criteria(collectionCriteriaColumn, collectionId, QueryConstants.EQUAL);
	        Column resourceCriteriaColumn = Column.getColumn("AffectedPatchStatus","RESOURCE_ID");
	        Criteria resourceCriteria = new Criteria(resourceCriteriaColumn, resourceId, QueryConstants.EQUAL);
	        Column patchTypeCriteriaColumn = Column.getColumn("AffectedPatchStatus","STATUS_ID");
	        Criteria patchTypeCriteria = new Criteria(patchTypeCriteriaColumn, patchType, QueryConstants.EQUAL);
	        Column supercededCriteriaColumn = Column.getColumn("Patch","ISSUPERCEDED");
	        Criteria supercededCriteria = new Criteria(supercededCriteriaColumn, 0,QueryConstants.EQUAL);
	        Column approvedCriteriaColumn = Column.getColumn("CustomerPatchStatus","STATUS_ID");
	        // Compares CustomerPatchStatus.STATUS_ID with itself rather than with a value.
	        Criteria approvedCriteria = new Criteria(approvedCriteriaColumn, approvedCriteriaColumn,QueryConstants.EQUAL);
	        selectQuery.setCriteria(collectionCriteria.and(resourceCriteria).and(patchTypeCriteria).and(supercededCriteria).and(approvedCriteria));
	        // The count is taken over AffectedPatchStatus.PATCH_ID, so the result is a number of
	        // patches for the resource.
	        count = DBUtil.getRecordCount(selectQuery, "AffectedPatchStatus", "PATCH_ID");
		}catch(Exception e){
			e.printStackTrace();
		}
		return count;
	}
	
	
	/**
	 * Like getMissinPatchesCountForRes, but it matches InstallPatchStatus.DEPLOY_STATUS_ID against
	 * a list of statuses. Errors are printed and 0 is returned.
	 */
	public int getInstalledPatchesCountForRes(long resourceId, long collectionId, int[] patchType){
		int count = 0;
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
			Join Join1 = new Join("CollectionToPatch", "AffectedPatchStatus", new String[] {"PATCHID"}, new String[] {"PATCH_ID"}, Join.INNER_JOIN);
			// The join on both PATCH_ID and RESOURCE_ID ties each install status to the same
			// resource's affected row.
			Join Join2 = new Join("AffectedPatchStatus", "InstallPatchStatus",new String[]{"PATCH_ID", "RESOURCE_ID"}, new String[]{"PATCH_ID", "RESOURCE_ID"}, Join.INNER_JOIN);
			Join Join3 = new Join("CollectionToPatch", "Patch", new String[] {"PATCHID"}, new String[] {"PATCHID"}, Join.INNER_JOIN);
			Join Join4 = new Join("CollectionToPatch", "CustomerPatchStatus", new String[] {"PATCHID"}, new String[] {"PATCH_ID"}, Join.LEFT_JOIN);
			selectQuery.addJoin(Join1);
			selectQuery.addJoin(Join2);
			selectQuery.addJoin(Join3);
			selectQuery.addJoin(Join4);
			Column collectionCriteriaColumn = Column.getColumn("CollectionToPatch","COLLECTION_ID");
	        Criteria collectionCriteria = new Criteria(collectionCriteriaColumn, collectionId, QueryConstants.EQUAL);
	        Column resourceCriteriaColumn = Column.getColumn("InstallPatchStatus","RESOURCE_ID");
	        Criteria resourceCriteria = new Criteria(resourceCriteriaColumn, resourceId, QueryConstants.EQUAL);
	        Column patchTypeCriteriaColumn = Column.getColumn("InstallPatchStatus","DEPLOY_STATUS_ID");
	        Criteria patchTypeCriteria = new Criteria(patchTypeCriteriaColumn, patchType,QueryConstants.IN);
	        Column supercededCriteriaColumn = Column.getColumn("Patch","ISSUPERCEDED");
	        Criteria supercededCriteria = new Criteria(supercededCriteriaColumn, 0,QueryConstants.EQUAL);
	        Column approvedCriteriaColumn = Column.getColumn("CustomerPatchStatus","STATUS_ID");
	        Criteria approvedCriteria = new Criteria(approvedCriteriaColumn, approvedCriteriaColumn,QueryConstants.EQUAL);
	        selectQuery.setCriteria(collectionCriteria.and(resourceCriteria).and(patchTypeCriteria).and(supercededCriteria).and(approvedCriteria));
	        count = DBUtil.getRecordCount(selectQuery, "InstallPatchStatus", "PATCH_ID");
		}catch(Exception e){
			e.printStackTrace();
		}
		return count;		
	}
	
	/**
	 * Returns counts keyed by scan status id: 228, 226, 229 and 227. Every key is present, with 0
	 * when no resource matches.
	 */
	public Hashtable getScanStatusSummaryForGraph(long collectionId)throws Exception
	{
		Hashtable scanStatusSummary = new Hashtable();
		long success = 0;
		long failed = 0;
		long not_done = 0;
		long not_app = 0;
		
		SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToResources"));
		sq.addJoin(new Join("CollnToResources","Resource",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
		sq.addJoin(new Join("Resource","ManagedComputer",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
		Criteria urmCriteria = null;
        Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
        boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID,"All_Managed_Computer");
			if (!isAdmin) {
				Join join1 = new Join("CollnToResources", "UserResourceMapping", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN);
		        sq.addJoin(join1);		
				urmCriteria = new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"), loginID, QueryConstants.EQUAL);
			}
		
		Column collectionColumn = Column.getColumn("CollnToResources","COLLECTION_ID");
		// Only computers with MANAGED_STATUS 61 are counted.
		Criteria managedStatusCriteria = new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"),SoMUtil.MANAGED,QueryConstants.EQUAL);		
		sq.setCriteria(new Criteria(collectionColumn, collectionId,QueryConstants.EQUAL).and( managedStatusCriteria ).and(urmCriteria));
		sq.addSelectColumn(Column.getColumn("CollnToResources", "*"));
		
		DataObject resourceObj = SyMUtil.getPersistence().get(sq);
		String lastSyncTime = PatchUtil.getInstance().getPatchReportParameter("LATEST_DB_UPDATED_TIME");
		// With no stored sync time the threshold stays 0, so no scan is treated as outdated.
		long lastUpdatedTime = 0;
		if(lastSyncTime != null){
			lastUpdatedTime = Long.parseLong(lastSyncTime);
		}
		
		if(!resourceObj.isEmpty())
		{
			Iterator resourceItr = resourceObj.getRows("CollnToResources");
			while(resourceItr.hasNext())
			{
				Row r = (Row)resourceItr.next();
				Long resourceId = (Long)r.get("RESOURCE_ID");
				long lastScanTime = PatchUtil.getInstance().getLastScanTime(resourceId);
				// A scan older than the last patch database update counts as not done, whatever
				// its stored status. For example, a scan at 1000 with an update at 2000 counts
				// under 229.
				if(lastScanTime < lastUpdatedTime){
					not_done++;
				}else{
					// Status ids outside the four handled values are counted nowhere, so the
					// totals can be smaller than the number of resources.
					int statusId = PatchUtil.getInstance().patchScanStatusForResource(resourceId);
					if(statusId == 228){ 	//SCAN SUCCESS
						success++;
					}else if (statusId == 226){ //SCAN FAIL
						failed++;
					}else if (statusId == 227){ //SCAN NOT APPLICABLE
						not_app++;
					}else if (statusId == 229){ //SCAN NOT DONE
						not_done++;
					}
				}
			}
		}
		scanStatusSummary.put(228, success);
		scanStatusSummary.put(226, failed);
		scanStatusSummary.put(229, not_done);
		scanStatusSummary.put(227, not_app);
		return scanStatusSummary;
		
	
	}
	/**
	 * Same summary as getScanStatusSummaryForGraph, but only for scans newer than lastAlertTime
	 * and with no per-login filter. Resources last scanned at or before lastAlertTime are skipped
	 * entirely.
	 */
	public Hashtable getScanStatusSummaryForAlert(long taskId, long lastAlertTime)throws Exception
	{
		long collectionId =getCollectionIdFromTask(taskId);
		Hashtable scanStatusSummary = new Hashtable();
		long success = 0;
		long failed = 0;
		long not_done = 0;
		long not_app = 0;
		
		SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToResources"));
		sq.addJoin(new Join("CollnToResources","Resource",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
		sq.addJoin(new Join("Resource","ManagedComputer",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
	
		Column collectionColumn = Column.getColumn("CollnToResources","COLLECTION_ID");
		Criteria managedStatusCriteria = new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"),SoMUtil.MANAGED,QueryConstants.EQUAL);		
		sq.setCriteria(new Criteria(collectionColumn, collectionId,QueryConstants.EQUAL).and( managedStatusCriteria ));
		sq.addSelectColumn(Column.getColumn("CollnToResources", "*"));
		
		DataObject resourceObj = SyMUtil.getPersistence().get(sq);
		String lastSyncTime = PatchUtil.getInstance().getPatchReportParameter("LATEST_DB_UPDATED_TIME");
		long lastUpdatedTime = 0;
		if(lastSyncTime != null){
			lastUpdatedTime = Long.parseLong(lastSyncTime);
		}
		
		if(!resourceObj.isEmpty())
		{
			Iterator resourceItr = resourceObj.getRows("CollnToResources");
			while(resourceItr.hasNext())
			{
				Row r = (Row)resourceItr.next();
				Long resourceId = (Long)r.get("RESOURCE_ID");
				long lastScanTime = PatchUtil.getInstance().getLastScanTime(resourceId);
				// This is a strict comparison: a scan at exactly lastAlertTime is not counted
				// again.
				if(lastScanTime > lastAlertTime)
				{
					// A new scan that is still older than the last database update counts as not
					// done. For example, with lastAlertTime 500, a scan at 1000 and an update at
					// 2000, the resource counts under 229.
					if(lastScanTime < lastUpdatedTime){
						not_done++;
					}else{
						int statusId = PatchUtil.getInstance().patchScanStatusForResource(resourceId);
						if(statusId == 228){ 	//SCAN SUCCESS
							success++;
						}else if (statusId == 226){ //SCAN FAIL
							failed++;
						}else if (statusId == 227){ //SCAN NOT APPLICABLE
							not_app++;
						}else if (statusId == 229){ //SCAN NOT DONE
							not_done++;
						}
					}
				}
			}
		}
		scanStatusSummary.put(228, success);
		scanStatusSummary.put(226, failed);
		scanStatusSummary.put(229, not_done);
		scanStatusSummary.put(227, not_app);
		return scanStatusSummary;
	}
  
  
  /**
   * Builds the display details for an automated patch deployment task: template, status, target
   * counts, update types, applications, approval age, expiry and email alerts. Any exception is
   * printed and the map is returned with whatever was filled in before it, so callers can get a
   * partial map.
   */
  public Hashtable getAPDTaskDetails(Long taskID) {
      Hashtable taskDetails = new Hashtable();
      try {
          DataObject dcdo;
          Long templateId = new Long(-1);
          DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
          long collectionId = getCollectionIdFromTask(taskID);
          DataObject collectionToTemplateDO = DeploymentTemplateHandler.getCollectionToTemplateDO(collectionId);         
          // With no template mapping, the template id stays -1 and the window details are looked
          // up for -1.
          if (!collectionToTemplateDO.isEmpty()) {
              Row r = collectionToTemplateDO.getRow("CollnToDeployTemplate");
              templateId = ((Long)r.get("TEMPLATE_ID"));
              taskDetails = tempHandler.getTemplateDetailsHash(templateId);
          }
          taskDetails.put("TEMPLATE_ID",templateId);
          taskDetails.put("WINDOW_DETAILS", tempHandler.getTemplateWindowDetails(templateId));
          int collectionStatus = CollectionUtil.getCollectionStatus(collectionId);
          String currState = "--";
          taskDetails.put("Status",collectionStatus);
          // Only collection states 75 and 5 show their label from ConfigStatusDefn; every other
          // state is shown as active.
          if (collectionStatus == 75 || collectionStatus == 5) {
              Column resCol = Column.getColumn("ConfigStatusDefn", "STATUS_ID");
              Criteria cri = new Criteria(resCol, collectionStatus, QueryConstants.EQUAL);
              DataObject resDO = SyMUtil.getPersistence().get("ConfigStatusDefn", cri);
              // If no label row exists, the status stays "--".
              if (!resDO.isEmpty()) {
                  currState = (String) resDO.getFirstValue("ConfigStatusDefn", "LABEL");
                  currState = I18N.getMsg(currState);
              }
          } else {
              currState = I18N.getMsg("dc.common.Active");
          }
          taskDetails.put("TaskStatus", currState);
          DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskID);
          Row taskRow = taskDO.getRow("TaskDetails");
          String tname = (String) taskRow.get("TASKNAME");
          String description = (String) taskRow.get("DESCRIPTION");
          int operationType = (Integer) taskRow.get("TYPE");
          taskDetails.put("taskName",tname);
          taskDetails.put("Description",description);
          taskDetails.put("operationType",operationType);
          Integer opType = (Integer)taskRow.get("TYPE");
          boolean needupdatesData = true;
          String depOption = I18N.getMsg("dc.patch.apdtransformer.Downloadanddeploy_option") ;
          String msUpdatesandSeverities = I18N.getMsg("desktopcentral.common.not_applicable");
          String tpSeverities = I18N.getMsg("desktopcentral.common.not_applicable");
          String msApplications = I18N.getMsg("desktopcentral.common.not_applicable");
          String tpApplications = I18N.getMsg("desktopcentral.common.not_applicable");         
          String avApplications = null;
          int msAppType = 0;
          int tpAppType = 0;
          Hashtable statusCountHash = CollectionUtil.getTargetResourcesCountWithStatusFromSummaryTable(collectionId);
          LinkedHashMap targetCount = new LinkedHashMap();
          // These casts unbox straight from the hash, so a missing key throws a
          // NullPointerException that the outer catch swallows, leaving the details gathered up to
          // this point.
          int success = (Integer) statusCountHash.get(CollectionUtil.SUCCEEDED_TARGETS_COUNT);
          // The "failed" bucket is filled from the retry-in-progress count, not a plain failed
          // count.
          int failed = (Integer) statusCountHash.get(CollectionUtil.RETRY_INPROGRESS_TARGETS_COUNT);
          int total = (Integer) statusCountHash.get(CollectionUtil.TOTAL_TARGETS_COUNT);
          int inprogress = (Integer) statusCountHash.get(CollectionUtil.INPROGRESS_TARGETS_COUNT);
          int yetToApply = (Integer) statusCountHash.get(CollectionUtil.YET_TO_APPLY_TARGETS_COUNT);
          // The summary counts yet-to-apply targets including those in progress, so in-progress
          // ones are subtracted to avoid counting a machine twice; for example 10 yet-to-apply
          // with 3 in progress reports 7.
          yetToApply = yetToApply - inprogress;
          String currentStatus1 = "";
          if (total != 0) {
              targetCount.put(I18N.getMsg("dc.admin.patch.apd.fully_patched_machine"), success);
              targetCount.put(I18N.getMsg("dc.admin.patch.apd.not_fully_patched_machine_fail"), failed);
              targetCount.put(I18N.getMsg("dc.admin.patch.apd.not_patching_process_machine"), inprogress);
              targetCount.put(I18N.getMsg("dc.admin.patch.apd.not_fully_patched_machine"), yetToApply);
              currentStatus1 = targetCount.toString();
          } else {
              currentStatus1 = I18N.getMsg("dc.systools.execStat.notargetsavail");
          }
          int platFormID = getTaskPlatForm(taskID);
          taskDetails.put("platFormID", platFormID);
          taskDetails.put("opType", opType);
          taskDetails.put("DeploymentStatus", currentStatus1);
          taskDetails.put("depOption", depOption);
          Long creationTime = (Long) taskRow.get("CREATIONTIME");
          taskDetails.put("creationTime", Utils.getEventTime(creationTime));
          Long modifiedTime = (Long) taskRow.get("MODIFIEDTIME");
          // A modified time of 0 means the task was never edited, so the creation time is shown
          // instead; a null here would throw on unboxing.
          if (modifiedTime != 0) {
              taskDetails.put("modifiedTime", Utils.getEventTime(modifiedTime));
          } else {
              taskDetails.put("modifiedTime", Utils.getEventTime(creationTime));
          }
          SelectQuery sq = new SelectQueryImpl(Table.getTable("TaskToUserRel"));
          Join j = new Join("TaskToUserRel", "AaaUser", new String[] {"LAST_MODIFIED_BY" }, new String[] {"USER_ID" }, Join.INNER_JOIN);
          sq.addJoin(j);
          sq.setCriteria(new Criteria(Column.getColumn("TaskToUserRel", "TASK_ID"), taskID, QueryConstants.EQUAL));
          sq.addSelectColumn(Column.getColumn("TaskToUserRel", "TASK_ID"));
          sq.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
          sq.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME"));
          DataObject dobj = SyMUtil.getPersistence().get(sq);
          // When the join returns a row with an empty first name, modifiedBy is left unset instead
          // of "--".
          if (!dobj.isEmpty()) {
              Row r = (dobj.getFirstRow("AaaUser"));
              String lastModifiedBy = (String) r.get("FIRST_NAME");
              if (lastModifiedBy != null && !lastModifiedBy.equals("")) {
                  taskDetails.put("modifiedBy", lastModifiedBy);
              }
          } else {
              taskDetails.put("modifiedBy", "--");
          }
          Integer[] patchType = PatchUtil.getInstance().getPatchTypeList(taskID);
          if (patchType != null) {
              for (int i = 0; i < patchType.length; i++) {
                  String severityStr = "";
                  int updateId = patchType[i];
                  String updateStr = "";
                  Boolean isMsUpdate = Boolean.TRUE;
                  // Type 0 is the only one whose severities are always listed; type 1 lists them
                  // only when the platform id is 1.
                  if (updateId == 0) {
                      updateStr = I18N.getMsg("dc.common.SECURITY") ;
                      Integer[] severity = PatchUtil.getInstance().getSeverityList(taskID, 0);
                      severityStr = getSeverityString(severity);
                      updateStr = updateStr +" (" +severityStr + ") ";
                  } else if (updateId == 1) {
                      if (platFormID == PatchConstants.WINDOWS_PLATFORM) {
                          updateStr = I18N.getMsg("dc.patch.configutil.Non_Security") ;
                          Integer[] severity = PatchUtil.getInstance().getSeverityList(taskID, 1);
                          severityStr = getSeverityString(severity);
                          updateStr = updateStr +" (" +severityStr + ") ";
                      } else {
                          updateStr = I18N.getMsg("dc.patch.configutil.Non_Security") ;
                      }
                  } else if (updateId == 2) {
                      // Type 2 goes to the third-party list instead of the Microsoft one, and its
                      // text is only the severity string.
                      Integer[] severity = PatchUtil.getInstance().getSeverityList(taskID, 2);
                      updateStr = getSeverityString(severity);
                      isMsUpdate = Boolean.FALSE;
                  } else if (updateId == 4) {
                      // Type 4 sets its own key and leaves updateStr empty, so it is added to
                      // neither list.
                      avApplications = I18N.getMsg("dc.admin.patch.Definition_Updates");
                      taskDetails.put("avApplications", avApplications);
                  } else if (updateId == 5) {
                      updateStr = I18N.getMsg("dc.common.SERVICE_PACK");
                  } else if (updateId == 6) {
                      updateStr = I18N.getMsg("dc.admin.patch.Feature_Packs"); //Feature Pack        
                  } else if (updateId == 7) {
                      updateStr = I18N.getMsg("dc.admin.patch.Rollups"); //Roll-up Patches
                  } else if (updateId == 10) {
                      updateStr = I18N.getMsg("dc.admin.patch.Optional_Updates"); //Optional updates
                  } else if (updateId == 11) {
                      updateStr = I18N.getMsg("dc.admin.patch.Preview_Rollups");
                  }
                  // Ids not handled above leave updateStr empty and are skipped.
                  if (!updateStr.equals("")) {
                      if (isMsUpdate) {
                          // The not-applicable message doubles as the "nothing added yet" marker,
                          // so the first entry replaces it and later ones are appended after a
                          // comma; for example Security then Service Pack gives "Security (…) ,
                          // Service Pack".
                          if (msUpdatesandSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable"))) {
                              msUpdatesandSeverities = updateStr;
                          } else {
                              msUpdatesandSeverities = msUpdatesandSeverities+", "+updateStr;
                          }
                      } else {
                          // Same marker rule as the Microsoft list, applied to third-party
                          // severities.
                          if (tpSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable"))) {
                              tpSeverities = updateStr;
                          } else {
                              tpSeverities = tpSeverities+", "+updateStr;
                          }
                      }
                  }
              }
          }
          // Application filters are read only when at least one Microsoft update type was listed;
          // otherwise msApplications keeps the not-applicable message.
          if (!msUpdatesandSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable"))) {
              DataObject applicationDO = getAPDApplicationDO(taskID, 0);
              // No filter row means every application is covered, shown as "All".
              if (!applicationDO.isEmpty()) {
                  Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
                  msAppType = (Integer) appTypeRow.get("FILTER_TYPE");
                  // A filter type of 0 keeps msApplications at not-applicable even though filter
                  // rows exist; any other value lists the selected product names.
                  if (msAppType != 0) {
                      String selectedMSAppNames = "";
                      Iterator it = applicationDO.getRows("APDTaskToApplications");
                      while (it.hasNext()) {
                          Row r = (Row) it.next();
                          Integer proID = (Integer) r.get("PRODUCT_ID");
                          String proName = EPMPatchUtil.getInstance().getProductName(proID);
                          // Products with no name are left out, so the list can end up empty if
                          // none resolve.
                          if ((proName != null) && (!proName.equalsIgnoreCase(""))) {
                              if (selectedMSAppNames.equalsIgnoreCase("")) {
                                  selectedMSAppNames = proName;
                              } else {
                                  selectedMSAppNames = selectedMSAppNames + ", " + proName;
                              }
                          }
                      }
                      msApplications = selectedMSAppNames;
                  }
              } else {
                  msApplications = I18N.getMsg("dc.common.ALL");
              }
          }
          // Same handling as the Microsoft applications, using application type 1.
          if (!tpSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable"))) {
              DataObject applicationDO = getAPDApplicationDO(taskID, 1);
              if (!applicationDO.isEmpty()) {
                  Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
                  tpAppType = (Integer) appTypeRow.get("FILTER_TYPE");
                  if (tpAppType != 0) {
                      String selectedTPAppNames = "";
                      Iterator it = applicationDO.getRows("APDTaskToApplications");
                      while (it.hasNext()) {
                          Row r = (Row) it.next();
                          Integer proID = (Integer) r.get("PRODUCT_ID");
                          String proName = EPMPatchUtil.getInstance().getProductName(proID);
                          if ((proName != null) && (!proName.equalsIgnoreCase(""))) {
                              if (selectedTPAppNames.equalsIgnoreCase("")) {
                                  selectedTPAppNames = proName;
                              } else {
                                  selectedTPAppNames = selectedTPAppNames + ", " + proName;
                              }
                          }
                      }
                      tpApplications = selectedTPAppNames;
                  }
              } else {
                  tpApplications = I18N.getMsg("dc.common.ALL");
              }
          }
          taskDetails.put("msUpdatesandSeverities", msUpdatesandSeverities);
          taskDetails.put("tpSeverities", tpSeverities);
          String msApplicationsShown = msApplications;
          // Lists over 140 characters keep the full text under its own key and show only the first
          // 120; shorter lists set only the shown key.
          if (msApplications.length()>140) {
              taskDetails.put("msApplications", msApplications);
              msApplicationsShown = msApplications.substring(0, 120);
          }
          taskDetails.put("msApplicationsShown", msApplicationsShown);
          String tpApplicationsShown = tpApplications;
          // Same 140/120 cut as the Microsoft list.
          if (tpApplications.length()>140) {
              taskDetails.put("tpApplications", tpApplications);
              tpApplicationsShown = tpApplications.substring(0, 120);
          }
          taskDetails.put("tpApplicationsShown", tpApplicationsShown);
          taskDetails.put("msAppType", msAppType);
          taskDetails.put("tpAppType", tpAppType);         
          Criteria crit = new Criteria(Column.getColumn("APDTaskToDays", "TASK_ID"), taskID, QueryConstants.EQUAL);
          dcdo = SyMUtil.getPersistence().get("APDTaskToDays", crit);
          // Only the first day row is used; -1 marks that no approval-age limit was set, and
          // DATE_TYPE is then left out.
          if(!dcdo.isEmpty()){
               Row r = (Row) dcdo.getRows("APDTaskToDays").next();
               Integer days = (Integer) r.get("DAYS");
               Integer dateType = (Integer) r.get("DATE_TYPE");
               taskDetails.put("PATCHES_APPROVED_BEFORE", days);
               taskDetails.put("DATE_TYPE", dateType);
          }
          else{
              taskDetails.put("PATCHES_APPROVED_BEFORE", -1);
          }
          
          Hashtable expiryHash = getAPDExpirySettings(taskID);
          taskDetails.put("EXPIRY_ENABLE", expiryHash.get("EXPIRY_ENABLE"));
          taskDetails.put("EXPIRY_PERIOD", expiryHash.get("EXPIRY_PERIOD"));
          DataObject alertsDo = getTaskNotifyDo(taskID);
          Long failureNotifyTaskId = null;
          Long reportNotifyTaskId = null;
          String email = "";
          int reportTime = 3;
          int emailDuration = 3;
          boolean emailEnabled = false;
          boolean failedNotifyEnable = false;
          boolean reportNotify = false;
          // Notification defaults apply when there is no alert row: both flags false and periods
          // of 3 hours.
          if(!alertsDo.isEmpty()){
              Row rr = alertsDo.getRow("AlertSettingsForAPD");   
              email = (String) rr.get("EMAIL_ADDR");
              failedNotifyEnable = (Boolean) rr.get("FAILED_NOTIFY_ENABLE");
              if (failedNotifyEnable) {
                  failureNotifyTaskId = (Long) rr.get("FAILURE_NOTIFY_TASK_ID");
              }
              reportNotify = (Boolean) rr.get("REPORT_NOTIFY_ENABLE");
              if (reportNotify) {
                  reportNotifyTaskId = (Long) rr.get("REPORT_NOTIFY_TASK_ID");
              }
          }
          String nextMailNotifyForFailure = "0";
          String nextMailNotifyForDailyReport = "0";
          // These keys are added only when failure notification is enabled; a missing task id
          // leaves the next run as "0".
          if (failedNotifyEnable) {
              if (failureNotifyTaskId!=null) {
                  Long periodicTimePeriod = ApiFactoryProvider.getSchedulerAPI().getPeriodicTimePeriod(failureNotifyTaskId);
                  if(periodicTimePeriod!=null){
                      // The scheduler period is in seconds, so dividing by 3600 gives whole hours;
                      // for example 10800 becomes 3.
                      emailDuration = periodicTimePeriod.intValue()/3600;
                  }
                  Long schedulerClassId = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(failureNotifyTaskId);
                  if (schedulerClassId!=null) {
                      // "-1" is the value shown if the next-run lookup below throws before it is
                      // replaced.
                      nextMailNotifyForFailure = "-1";
                      Long notifyTaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassId);
                      long nextExecutionTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(notifyTaskId);
                      nextMailNotifyForFailure = Utils.getTime(nextExecutionTime);
                  } else {
                      // "-1" marks a notification task that has no scheduler class.
                      nextMailNotifyForFailure = "-1";
                  }
              } 
              taskDetails.put("email", email);            
              taskDetails.put("failedNotify", true);
              taskDetails.put("emailduration", emailDuration);
              taskDetails.put("nextMailNotifyForFailure", nextMailNotifyForFailure);
          }
          // The report keys follow the same rules as the failure keys, and email is written again
          // so it is present if only this is enabled.
          if (reportNotify) {
              if (reportNotifyTaskId!=null) {
                  Long periodicTimePeriod = ApiFactoryProvider.getSchedulerAPI().getPeriodicTimePeriod(reportNotifyTaskId);
                  if(periodicTimePeriod!=null){
                      reportTime = periodicTimePeriod.intValue()/3600;
                  }
                  Long schedulerClassId = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(reportNotifyTaskId);
                  if (schedulerClassId!=null) {
                      nextMailNotifyForDailyReport = "-1";
                      Long notifyTaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassId);
                      long nextExecutionTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(notifyTaskId);
                      nextMailNotifyForDailyReport = Utils.getTime(nextExecutionTime);
                  } else {
                      nextMailNotifyForDailyReport = "-1";
                  }
              } 
              taskDetails.put("email", email);            
              taskDetails.put("reportNotify", true);
              taskDetails.put("reportTime", reportTime);
              taskDetails.put("nextMailNotifyForDailyReport", nextMailNotifyForDailyReport);
          }
     
      }
      catch (Exception ee) {
          ee.printStackTrace();
      }
      return taskDetails;  
  }
  
  /**
   * Returns the status summary counts for the task's collection as JSON, keyed by the lower-cased
   * column names.
   */
  public JSONObject getSystemCountJsonForTask(Long taskId) {
      JSONObject ob = new JSONObject();
      try {
          long collectionId = getCollectionIdFromTask(taskId);
          SelectQuery selquery = new SelectQueryImpl(Table.getTable("CollectionStatusSummary"));
          Criteria crit = new Criteria(Column.getColumn("CollectionStatusSummary",
                  "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
          selquery.setCriteria(crit);       
          selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary",
                  "COLLECTION_ID"));
          selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary",
                  "TOTAL_TARGET_COUNT"));
          selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary",
                  "YET_TO_APPLY_COUNT"));
          selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary",
                  "SUCCESS_COUNT"));
          selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary",
                  "FAILED_COUNT"));
          selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary",
                  "NOT_APPLICABLE_COUNT"));
          selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary",
                  "INPROGRESS_COUNT"));
          selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary",
                  "RETRY_INPROGRESS_COUNT"));
          selquery.addSelectColumn(Column.getColumn("CollectionStatusSummary",
                  "INPROGRESS_FAILED_COUNT"));   
          DataObject deploydo = SyMUtil.getPersistence().get(selquery);
          if(!deploydo.isEmpty()){
              Iterator itr = deploydo.getRows("CollectionStatusSummary");
              // Only the first summary row is used.
              if (itr.hasNext()) {
                  Row count = (Row) itr.next();
                  if (count != null) {
                      ob = count.getAsJSON();
                  }
              }
          }
          // When no summary row exists, every count key is set to 0 so callers can read all keys
          // without checking. A failure while filling these leaves the object as it was, which may
          // be empty.
          if(ob.length()==0){
              ob.put("SUCCESS_COUNT".toLowerCase(), 0);
              ob.put("FAILED_COUNT".toLowerCase(), 0);
              ob.put("INPROGRESS_COUNT".toLowerCase(), 0);
              ob.put("NOT_APPLICABLE_COUNT".toLowerCase(), 0);
              ob.put("RETRY_INPROGRESS_COUNT".toLowerCase(), 0);
              ob.put("TOTAL_TARGET_COUNT".toLowerCase(), 0);
              ob.put("YET_TO_APPLY_COUNT".toLowerCase(), 0);
              ob.put("INPROGRESS_FAILED_COUNT".toLowerCase(), 0);
          }
          
      }
      catch(Exception e){
          e.printStackTrace();
          logger.warning(e.getMessage());
      }
      
      return ob;
      
  }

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
            Criteria patchCriteria = new Criteria(Column.getColumn("InstallPatchStatus","PATCH_ID"),patches.toArray(),QueryConstants.IN);
            Criteria resCriteria = new Criteria(Column.getColumn("InstallPatchStatus","RESOURCE_ID"),resources.toArray(),QueryConstants.IN);
            // Operator 5 compares UPDATED_TIME against reportedTime, so only status rows written
            // relative to the alert's reported time count as a deployment.
            Criteria timeCriteria = new Criteria(Column.getColumn("InstallPatchStatus","UPDATED_TIME"),reportedTime,QueryConstants.GREATER_THAN);
            Criteria collnCriteria = new Criteria(Column.getColumn("InstallPatchStatus","COLLECTION_ID"),collnId,QueryConstants.EQUAL);
            // For alert type 0, only rows whose DEPLOY_STATUS_ID is 206 count. Other alert types
            // accept any status.
            if(alertType == 0)
            {
            	patchCriteria = patchCriteria.and(new Criteria(Column.getColumn("InstallPatchStatus","DEPLOY_STATUS_ID"),StatusConstants.PATCH_DEPLOY_FAIL,QueryConstants.EQUAL));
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
            Criteria criteria = new Criteria(Column.getColumn("TaskToCollection", "TASK_ID"), taskId, QueryConstants.EQUAL);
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
                Criteria cri = new Criteria(resCol, status, QueryConstants.EQUAL);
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
            Criteria criteria = new Criteria(Column.getColumn("TaskToCollection", "TASK_ID"), taskId, QueryConstants.EQUAL);
            // Only patches whose customer status is 211 are listed. Because this criterion is on
            // the LEFT_JOINed table, patches with no CustomerPatchStatus row are dropped as well.
            criteria = criteria.and(Column.getColumn("CustomerPatchStatus", "STATUS_ID"),211,QueryConstants.EQUAL);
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
                Criteria userCriteria = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
                Criteria joinCriteria = new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), QueryConstants.EQUAL);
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
                    Criteria cri = new Criteria(resCol, dStatus, QueryConstants.EQUAL);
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
                                 Criteria collCriteria=new Criteria(Column.getColumn("CollectionToPatch","COLLECTION_ID" ),collID,QueryConstants.EQUAL);
                                 // Type 3 re-versions only if a declined patch is already in this
                                 // collection. An empty affected list gives an empty IN clause.
                                 Criteria patchCriteria = new Criteria(Column.getColumn("CollectionToPatch","PATCHID"),affectedPatchList.toArray(),QueryConstants.IN);   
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
                                  Criteria collCriteria=new Criteria(Column.getColumn("CollectionToPatch","COLLECTION_ID" ),collID,QueryConstants.EQUAL);
                                 Criteria patchCriteria = new Criteria(Column.getColumn("CollectionToPatch","PATCHID"),affectedPatchList.toArray(),QueryConstants.IN);   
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
            Criteria crt = new Criteria(Column.getColumn("CustomerPatchStatus", "PATCH_ID"), newPatchList.toArray(), QueryConstants.IN);
            crt = crt.and(new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            crt = crt.and(new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), new Integer[]{211},QueryConstants.IN));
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
            Criteria crt = new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            crt = crt.and(new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), new Integer[]{211},QueryConstants.IN));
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
        Criteria criteria = new Criteria(criteriaColumn, taskId, QueryConstants.EQUAL);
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
        
        Criteria criteria = new Criteria(alertCriteriaColumn, taskId, QueryConstants.EQUAL);
        
        sq.setCriteria(criteria);

        // The result may be empty when the task has no APD alert settings; callers must check
        // isEmpty().
        alertDo = SyMUtil.getPersistence().get(sq);
        
        return alertDo;
    }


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
            Criteria crt1 = new Criteria(Column.getColumn("CustomerPatchStatus","STATUS_ID"),Integer.valueOf(StatusConstants.PATCH_APPROVED), QueryConstants.EQUAL);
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
            Object[] resourceListObj = (Object[]) prop.get("GroupMemberList");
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
                Criteria approvalCriteria = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"),Integer.valueOf(StatusConstants.PATCH_APPROVED),QueryConstants.EQUAL);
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

	public boolean isDepDownloadTabPresent(long collectionID,Integer approveStatus)
	{
		boolean isDepDownloadPresent=false;
		try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("CollectionToPatch"));

			query.addJoin(new Join("CollectionToPatch","Patch" ,
					new String[]{"PATCHID"} , new String[]{"PATCHID"} ,Join.INNER_JOIN));

			// Left join on CustomerPatchStatus, but the approval criterion below filters on its
			// STATUS_ID, so rows with no status row are dropped anyway; the join behaves as an
			// inner join for the result.
			query.addJoin(new Join("CollectionToPatch" ,
					"CustomerPatchStatus" , new String[]{"PATCHID"} ,new String[]{"PATCH_ID"} , Join.LEFT_JOIN));

			query.addJoin(new Join("Patch" ,
					"PatchToPackageRel" , new String[]{"PATCHID"} ,new String[]{"PATCH_ID"} ,Join.INNER_JOIN));

			// Left join here is likewise narrowed by the STATUS_ID criterion, so only packages
			// that have a download status row with the matching value count.
			query.addJoin(new Join("PatchToPackageRel" ,
					"PackageDownloadStatus" , new String[]{"PACKAGE_ID"} ,new String[]{"PACKAGE_ID"} , Join.LEFT_JOIN));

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
					new String[]{"PATCHID"} , new String[]{"PATCHID"} ,Join.INNER_JOIN));

			query.addJoin(new Join("PatchDeployDependency" ,
					"Patch" , new String[]{"DEPENDENCYPATCHID"} ,new String[]{"PATCHID"} ,Join.INNER_JOIN));

			query.addJoin(new Join("Patch" ,
					"PatchStoreLocation" , new String[]{"PATCHID"} ,new String[]{"PATCHID"} ,Join.INNER_JOIN));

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
					new String[]{"PATCHID"} , new String[]{"PATCHID"} ,Join.INNER_JOIN));

			query1.addJoin(new Join("PostDependencyPatch" ,
					"Patch" , new String[]{"POSTINSTALLPATCHID"} ,new String[]{"PATCHID"} ,Join.INNER_JOIN));

			query1.addJoin(new Join("Patch" ,
					"PatchStoreLocation" , new String[]{"PATCHID"} ,new String[]{"PATCHID"} ,Join.INNER_JOIN));
			
			// This left join adds no criterion and no selected column, so it does not narrow the
			// result.
			query1.addJoin(new Join("CollectionToPatch" ,
					"CustomerPatchStatus" , new String[]{"PATCHID"} ,new String[]{"PATCH_ID"} , Join.LEFT_JOIN));
							    	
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

			Join join = new Join("APDTasks", "TaskDetails", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN);
			Join join1 = new Join("APDTasks", "TaskToUserRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN);
			Join join2 = new Join("APDTasks", "TaskToCustomerRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN);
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

			Join join = new Join("APDTasks", "TaskDetails", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN);
			Join join1 = new Join("APDTasks", "TaskToCustomerRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN);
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

			Join join = new Join("APDTasks", "TaskDetails", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN);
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
			sq.addJoin(new Join("TaskToCollection","Collection",new String[]{"COLLECTION_ID"},new String[]{"COLLECTION_ID"},Join.INNER_JOIN));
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
						sq.addJoin(new Join("CollectionToPatch","Patch",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN));
						sq.addJoin(new Join("Patch","PatchDetails",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN));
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

    /**
     * Lists products for the given platform and application type, each flagged as installed or
     * not, sorted by name for the current customer.
     */
    public JSONObject getApplicationBrowserJSON(final int platform, final int applicationType) {
        JSONObject applicationJSON = new JSONObject();
        JSONArray applicationArray = new JSONArray();
        final long custId = CustomerInfoUtil.getInstance().getCustomerId();
        Connection conn = null;
        DataSet dataSet = null;
        try {
            SelectQuery query1 = new SelectQueryImpl(Table.getTable("ResourceToMSSoftware"));
            Column productIDCol = new Column("ResourceToMSSoftware", "PRODUCTID");
            productIDCol.setColumnAlias("PROD_ID");
            query1.addSelectColumn(productIDCol);
            query1.setDistinct(true);
            DerivedTable derivedTable = new DerivedTable("INSTALLED_PRODUCTS", query1);

            SelectQuery dcDecAppsSubQuery = new SelectQueryImpl(Table.getTable("DCDeclinedApplications"));
            Criteria decAppsCustCrit = new Criteria(Column.getColumn("DCDeclinedApplications", "CUSTOMER_ID"), (Object) custId, QueryConstants.EQUAL);
            // Only declines recorded for this customer's all-managed group resource are joined;
            // declines scoped to other groups are not matched.
            Long GrpResID = CustomGroupingHandler.getAllManagedGroupResourceId(custId, 1);
            Criteria allGroup = new Criteria(Column.getColumn("DCDeclinedApplications", "GROUP_RESOURCE_ID"), GrpResID, QueryConstants.EQUAL);
            dcDecAppsSubQuery.setCriteria(decAppsCustCrit.and(allGroup));
            Column dcDecAppsProdID = new Column("DCDeclinedApplications", "PRODUCT_ID", "DEC_APPS_PRODUCT_ID");
            dcDecAppsSubQuery.addSelectColumn(dcDecAppsProdID);
            dcDecAppsSubQuery.setDistinct(true);
            DerivedTable dcDecAppsDT = new DerivedTable("DEC_APPS", dcDecAppsSubQuery);

            SelectQuery decFamilySubQuery = new SelectQueryImpl(Table.getTable("DCDeclinedFamily"));
            Criteria decFamilCustCrit = new Criteria(Column.getColumn("DCDeclinedFamily", "CUSTOMER_ID"), (Object) custId, QueryConstants.EQUAL);
            decFamilySubQuery.setCriteria(decFamilCustCrit);
            Column dcDecFamilyID = new Column("DCDeclinedFamily", "FAMILY_ID", "DEC_FAMILY_ID");
            decFamilySubQuery.addSelectColumn(dcDecFamilyID);
            decFamilySubQuery.setDistinct(true);
            DerivedTable dcDecFamilyDT = new DerivedTable("DEC_FAMILY", decFamilySubQuery);

            SelectQuery query = new SelectQueryImpl(Table.getTable("Product"));
            // Join type 1 keeps every product, installed or not. PROD_ID from INSTALLED_PRODUCTS
            // is null when no resource has the product, and that null drives the "Installed" flag
            // below.
            query.addJoin(new Join(Table.getTable("Product"), derivedTable, new String[]{"PRODUCTID"}, new String[]{"PROD_ID"}, Join.LEFT_JOIN));  //NO I18N
            Join join1 = new Join("Product", "ProductDetails", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);  //NO I18N
            Join join2 = new Join("ProductDetails", "Platform", new String[]{"PLATFORMID"}, new String[]{"PLATFORM_ID"}, Join.INNER_JOIN);  //NO I18N
            Join join3 = new Join("ProductDetails", "DCSupportedApplications", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);  //NO I18N
            Join join4 = new Join("ProductDetails", "Family", new String[]{"FAMILYID"}, new String[]{"FAMILYID"}, Join.INNER_JOIN);  //NO I18N
            // Join type 1 keeps each row whether or not a declined entry exists. The declined
            // columns are only joined, not filtered on.
            Join join5 = new Join(Table.getTable("ProductDetails"), dcDecAppsDT, new String[]{"PRODUCTID"}, new String[]{"DEC_APPS_PRODUCT_ID"}, Join.LEFT_JOIN);
            Join join6 = new Join(Table.getTable("Family"), dcDecFamilyDT, new String[]{"FAMILYID"}, new String[]{"DEC_FAMILY_ID"}, Join.LEFT_JOIN);
            query.addJoin(join1);
            query.addJoin(join2);
            query.addJoin(join3);
            query.addJoin(join4);
            query.addJoin(join5);
            query.addJoin(join6);
            
            Criteria platformCrit = new Criteria(Column.getColumn("Platform", "PLATFORM_ID"), (Object) platform, QueryConstants.EQUAL);  //NO I18N
            Criteria appTypeCrit = new Criteria(Column.getColumn("ProductDetails", "TYPE"), (Object) applicationType, QueryConstants.EQUAL);  //NO I18N
            Criteria productForCrit = new Criteria(Column.getColumn("DCSupportedApplications", "ProductFor"), (Object) 2, QueryConstants.NOT_EQUAL);
            // The applicability criteria uses a list of values {1, 2} with comparator 8, so one
            // row can match either value.
            Criteria productApplicabilityCrit = new Criteria(Column.getColumn("DCSupportedApplications", "PRODUCTAPPLICABILITY"), new int[]{1, 2}, QueryConstants.IN);
            
            Criteria crit = platformCrit.and(appTypeCrit).and(productForCrit).and(productApplicabilityCrit);
            // The assembled criteria is passed through the EPM provider, which may extend it
            // before the query uses it.
            crit = EPMCriteriaProvider.getInstance().setPatchDBCriteriaForProduct(crit);
            query.setCriteria(crit);
            query.addSelectColumn(Column.getColumn("Product", "PRODUCTID"));  //NO I18N
            query.addSelectColumn(Column.getColumn("Product", "NAME"));  //NO I18N
            query.addSelectColumn(new Column("INSTALLED_PRODUCTS", "PROD_ID"));  //NO I18N
            SortColumn sortColumn = new SortColumn(new Column("Product", "NAME"), true);  //NO I18N
            query.addSortColumn(sortColumn);
            String selectSql = RelationalAPI.getInstance().getSelectSQL(query);
            logger.log(Level.INFO, "query for browsing application {0} ", new Object[]{selectSql});
            conn = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(selectSql, conn);
            // If no data set is returned, the "applications" key is never added and the caller
            // gets an empty JSON object.
            if (dataSet != null) {
                while (dataSet.next()) {
                    JSONObject appJSON = new JSONObject();
                    // Column positions follow the select order below: 1 is Product.PRODUCTID and 2
                    // is Product.NAME. Reordering the addSelectColumn calls changes these reads.
                    String productName = (String) dataSet.getValue(2);
                    Integer productId = (Integer) dataSet.getValue(1);
                    Integer installProdID = (Integer) dataSet.getValue("PROD_ID");
                    // Each entry maps the product ID, as a string key, to the product name, for
                    // example {"105":"Name","Installed":"true"}.
                    appJSON.put(productId + "", productName);
                    if (installProdID == null) {
                        appJSON.put("Installed", "false");
                    } else {
                        appJSON.put("Installed", "true");
                    }
                    applicationArray.put(appJSON);
                }

                applicationJSON.put("applications", applicationArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The data set is closed before the connection that produced it.
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return applicationJSON;
    }

    /**
    * Removes update type 4 from Automate Patch Deployment tasks; tasks that hold only that type are deleted
    */
    public void deleteAVTasks() throws Exception {
        try {
            ArrayList<Long> collnIDList = new ArrayList<Long>();
            String updateIdStr = "";
            SelectQuery query = new SelectQueryImpl(Table.getTable("APDTasks"));
            Join join1 = new Join("APDTasks", "APDTaskToUpdates", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN);
            Join join2 = new Join("APDTasks", "TaskToCollection", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN);
            query.addJoin(join1);
            query.addJoin(join2);

            Criteria criteria = new Criteria(Column.getColumn("APDTaskToUpdates", "UPDATE_ID"), 4, QueryConstants.EQUAL);
            query.addSelectColumn(Column.getColumn("TaskToCollection", "*"));
            query.addSelectColumn(Column.getColumn("APDTaskToUpdates", "TASK_ID"));
            query.addSelectColumn(Column.getColumn("APDTaskToUpdates", "UPDATE_ID"));
            DataObject dobj = SyMUtil.getPersistence().get(query);

            if (!dobj.isEmpty()) {
                Iterator taskItr = dobj.getRows("TaskToCollection");
                while (taskItr.hasNext()) {
                    Row taskRow = (Row) taskItr.next();
                    Long taskId = (Long) taskRow.get("TASK_ID");   //NO I18N
                    Long collectionId = (Long) taskRow.get("COLLECTION_ID");   //NO I18N
                    collnIDList.add(collectionId);

                    // Reads the update rows already fetched into the DataObject, filtered in
                    // memory to this task, so no further query runs per task.
                    Iterator updateItr = dobj.getRows("APDTaskToUpdates", new Criteria(Column.getColumn("APDTaskToUpdates", "TASK_ID"), taskId, QueryConstants.EQUAL));   //NO I18N
                    updateIdStr = "";
                    while (updateItr.hasNext()) {
                        Row updateRow = (Row) updateItr.next();
                        int updateId = (Integer) updateRow.get("UPDATE_ID");   //NO I18N
                        // Builds a comma-joined list of the task's update IDs. A task whose only
                        // update ID is 4 yields exactly "4"; any other mix yields a longer string
                        // such as "1,4".
                        if (updateIdStr.equals("")) {
                            updateIdStr = String.valueOf(updateId);
                        } else {
                            updateIdStr = updateIdStr + ',' + String.valueOf(updateId);
                        }
                    }
                    // A task holding update type 4 alone has nothing left once that type is
                    // removed, so the whole task is deleted instead of being edited.
                    if (updateIdStr.equals("4")) {
                        new PatchConfigUtil().deleteAutomatePatchTask(taskId);
                        // The task and its collection were deleted above, so the collection is
                        // dropped from the list whose patch XML and versions are regenerated after
                        // the loop.
                        collnIDList.remove(collectionId);
                    } else if (updateIdStr.contains("4")) {
                        // Deletes the rows matching this criteria, which has no task or collection
                        // condition. Every task-to-update row with update ID 4 goes in one call,
                        // not just this task's row.
                        DataAccess.delete(criteria);
                        UpdateQueryImpl updateQuery = new UpdateQueryImpl("Collection");
                        // Bumping MODIFIED_TIME marks the collection as changed, so its
                        // configuration is treated as updated.
                        updateQuery.setUpdateColumn("MODIFIED_TIME", System.currentTimeMillis());
                        updateQuery.setCriteria(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));   //NO I18N
                        DataAccess.update(updateQuery);
                        String collnRelPath = ConfigHandler.getInstance().getcollectionPathfromMeta(collectionId);
                        List configDOList = ConfigUtil.getConfigurations(collectionId);
                        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
                        // The collection data directory is created if absent before the config
                        // files are written into it.
                        String collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerID, collectionId);
                        ConfigHandler.getInstance().createConfigDataFiles(configDOList, collnDataDir);
                        // The apply-now files are written only when the collection has a relative
                        // path in its metadata. With no path, only the data-directory files are
                        // regenerated.
                        if (collnRelPath != null) {
                            String collnAbsolutePath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + collnRelPath;
                            ConfigHandler.getInstance().createApplyNowConfigDataFiles(configDOList, collnAbsolutePath, collectionId);

                        }
                        // Removes every collection-to-patch link whose patch type is 4, across all
                        // collections, through the join on PMPatchType.
                        DeleteQuery sq = new DeleteQueryImpl("CollectionToPatch");
                        Join join = new Join("CollectionToPatch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);   //NO I18N
                        sq.addJoin(join);
                        sq.setCriteria(new Criteria(Column.getColumn("PMPatchType", "TYPE"), 4, QueryConstants.EQUAL));
                        DataAccess.delete(sq);
                    }
                }
                //For updating the config and patch version information of the changed tasks
                PatchUtil.getInstance().generateCollToPatchXML(collnIDList);
                // Runs once after the loop over all collected IDs, not per task, so the XML is
                // regenerated a single time for every edited collection.
                ConfigHandler.getInstance().updateVersionsAndGenerateXml(collnIDList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a String which displays the schedule details of the old APD
     * @param taskId task whose schedule is described
     * @param opType operation type of the task
     * @return the schedule text, empty if the operation type is not handled or on error
     * @throws Exception
     */
    public String schedulerDetailsForOldAPD(Long taskId, Integer opType) throws Exception {
        // Stays empty when an error occurs, because the catch prints the exception and returns
        // this value.
        String scheduleDetails = "";
        try {
            String SchedulerName = ApiFactoryProvider.getSchedulerAPI().getScheduleNameForTask(taskId);
            JSONObject schedulerJSON = new InvCustomerSegmentationHandlerTask().getSchedulerJSON(SchedulerName);
            // getString throws when a key is absent. The catch below then returns the empty
            // string, so a schedule missing an expected key yields no text.
            String schedulerType = schedulerJSON.getString("scheduleType");
            String time = "";
            Object args = null;
            String scheduleTypeExtraText = schedulerJSON.getString("scheduleTypeExtraText");
            if (schedulerType.equalsIgnoreCase("Daily")) {
                // dailyTime and onceTime hold "<date>,<time>". Index 1 is the time, and for a
                // once-only schedule index 0 is the date shown as the extra text.
                String[] dailytime = schedulerJSON.getString("dailyTime").split(",");
                time = dailytime[1];
                // The generic weekday label is swapped for the patch-specific weekday message.
                if (scheduleTypeExtraText.equals(I18N.getMsg("dc.common.scheduler.on_week_days", new Object[0]))) {
                    scheduleTypeExtraText = I18N.getMsg("desktopcentral.patch.common.week_days", new Object[0]);
                }
            } else if (schedulerType.equalsIgnoreCase("Once")) {
                String[] dailytime = schedulerJSON.getString("onceTime").split(",");
                time = dailytime[1];
                String date = dailytime[0];
                scheduleTypeExtraText = date;
            } else if (schedulerType.equalsIgnoreCase("Weekly")) {
                time = schedulerJSON.getString("weeklyTime");
                scheduleTypeExtraText = I18N.getMsg("dc.common.EVERY", new Object[0]) + "\t" + scheduleTypeExtraText;
            } else {
                SchedulerInfo schedulerInfo = new SchedulerInfo();
                time = schedulerJSON.getString("monthlyTime");
                String monthlyPerform = schedulerJSON.getString("monthlyPerform");
                if (scheduleTypeExtraText.equals(I18N.getMsg("dc.common.scheduler.all_months", new Object[0]))) {
                    scheduleTypeExtraText = I18N.getMsg("dc.conf.schdule.evry", new Object[0]) + "\t" + I18N.getMsg("dc.mdm.reports.month", new Object[0]);
                }
                // Monthly schedules run either on a weekday of a numbered week (for example
                // "second Tuesday of ...") or on a day number of the month. Any monthlyPerform
                // other than "WeekDay" takes the day-number form.
                if (monthlyPerform.equals("WeekDay")) {
                    String monthlyWeekDay = schedulerJSON.getString("monthlyWeekDay");
                    String monthlyWeekNum = schedulerJSON.getString("monthlyWeekNum");
                    scheduleTypeExtraText = schedulerInfo.getWeekNumString(monthlyWeekNum) + "\t"
                            + schedulerInfo.getWeekDaysString(monthlyWeekDay) + "\t"
                            + I18N.getMsg("dc.common.OF", new Object[0]) + "\t" + scheduleTypeExtraText;
                } else {
                    String monthlyDay = schedulerJSON.getString("monthlyDay");
                    scheduleTypeExtraText = schedulerInfo.getDateString(monthlyDay) + "\t"
                            + I18N.getMsg("dc.common.DAY", new Object[0]) + "\t" + I18N.getMsg("dc.common.OF", new Object[0]) + "\t" + scheduleTypeExtraText + "\t,"
                            + I18N.getMsg("dc.conf.schdule.evry", new Object[0]) + "\t" + I18N.getMsg("dc.common.YEAR", new Object[0]);
                }

            }

            // Only operation types 8, 9, 10 and 16 produce text; any other type returns "". Types
            // 10 and 16 share one message.
            if (opType == 8) { //scheduled scan
                scheduleDetails = I18N.getMsg("dc.admin.patch.apd.schedule_scan_download", new Object[]{time, scheduleTypeExtraText});
            } else if (opType == 9) { //scheduled scan and download draft
                scheduleDetails = I18N.getMsg("dc.admin.patch.apd.schedule_scan_download_draft", new Object[]{time, scheduleTypeExtraText});
            } else if (opType == 10 || opType == 16) {//scheduled scan and download and install
                scheduleDetails = I18N.getMsg("dc.admin.patch.apd.schedule_scan_download_deploy", new Object[]{time, scheduleTypeExtraText});
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return scheduleDetails;
    }

    /*
     * Method to update APD targets
     * Updates the targets of task collections in status 75 or 5, then removes the
     * collection resources whose computers are not in managed status 61
     */
    public void updateAPDTargets() throws Exception {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("TaskToCollection"));
            query.addJoin(new Join("TaskToCollection", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            // Comparator 9 with the array selects collections whose status is neither 75 nor 5,
            // which is the reverse of how the method header describes it.
            query.setCriteria(new Criteria(Column.getColumn("CollectionStatus", "STATUS"), new int[]{75,5}, QueryConstants.NOT_IN));
            query.addSelectColumn(Column.getColumn("TaskToCollection", "*"));
            DataObject dobj1 = SyMUtil.getPersistence().get(query);
            if (!dobj1.isEmpty()) {
                Iterator itr = dobj1.getRows("TaskToCollection");
                while (itr.hasNext()) {
                    Row r = (Row) itr.next();
                    Long collectionId = (Long) r.get("COLLECTION_ID");
                    Long customerID = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collectionId);
                    List filterDOList = FilterUtil.getFilters(collectionId);
                    Integer collectionType = CollectionUtil.getCollectionType(collectionId);
                    Integer platFormID = CollectionUtil.getCollectionPlatForm(collectionId);
                    int targetType = CollectionUtil.getTargetTypeForCollectionType(collectionType);
                    int configId = CollectionUtil.getConfigIdForCollectionId(collectionId);
                    // Targets are recomputed from the collection's stored filters. The type,
                    // platform and config ID are all derived from the collection, and 1001 is
                    // passed as shown.
                    TargetHandler.getInstance().updateTargets(collectionId, filterDOList, targetType, 1001, customerID, platFormID, configId, true);
                }
            }

            query = new SelectQueryImpl(Table.getTable("TaskToCollection"));
            query.addJoin(new Join("TaskToCollection", "CollectionStatus", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.setCriteria(new Criteria(Column.getColumn("CollectionStatus", "STATUS"), new int[]{75, 5}, QueryConstants.NOT_IN));
            query.addJoin(new Join("TaskToCollection", "CollnToResources", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("CollnToResources", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // The left join keeps resources that have no ManagedComputer row, so their
            // MANAGED_STATUS reads as null.
            query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn("TaskToCollection", "*"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollnToResources", "RESOURCE_ID"));
            query.setDistinct(true);
            // Selects resources whose managed status is not 61 or that have no managed-computer
            // row. This setCriteria call replaces the status criteria set earlier on this query.
            query.setCriteria(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), SoMUtil.MANAGED, QueryConstants.NOT_EQUAL).or(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), null, QueryConstants.EQUAL)));
            RelationalAPI.getInstance().getSelectSQL(query);
            dobj1 = SyMUtil.getPersistence().get(query);
            List collList = new ArrayList();
            if (!dobj1.isEmpty()) {
                Iterator itr = dobj1.getRows("CollnToResources");
                while (itr.hasNext()) {
                    Row r = (Row) itr.next();
                    Long collId = (Long) r.get("COLLECTION_ID");
                    collList.add(collId);
                }
                // Marks every fetched CollnToResources row for deletion in the DataObject. The
                // rows are removed only when update is called below.
                dobj1.deleteRows("CollnToResources", (Criteria) null);
            }
            SyMUtil.getPersistence().update(dobj1);
            // Status summaries are recomputed after the persistence update, so they reflect the
            // removed resources. A collection appears once per removed resource, so it may be
            // recomputed more than once.
            for (Object collectionId : collList) {
                CollectionUtil.computeAndUpdateCollectionStatusSummary((Long) collectionId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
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
		crit = crit.and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), ConfigConstants.PATCH_INSTALL, QueryConstants.EQUAL));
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
		crit = crit.and(new Criteria(Column.getColumn("PatchStoreLocation", "STATUS_ID"),StatusConstants.PATCH_DLOAD_AVAILABLE,QueryConstants.EQUAL));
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
		Criteria patchCrit = new Criteria(Column.getColumn("PatchDownloadHistory", "PATCH_ID"), patchIDs.toArray(), QueryConstants.IN);
		Criteria histCrit = new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"), historyID, QueryConstants.EQUAL);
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

    /**
     * Counts the patches from one download history whose dependency files are stored with status
     * 223. Returns 0 when nothing matches or when the query throws, so callers cannot tell an
     * error from a zero count.
     */
    public int getDloadFailedFileCountForHistory(Long historyId) {
        Connection conn = null;
        DataSet dataSet = null;
        int patchCount = 0;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskHistory"));
            Join join1 = new Join("TaskHistory", "PatchDownloadHistory", new String[] { "TASK_HISTORY_ID" },
                    new String[] { "TASK_HISTORY_ID" }, Join.INNER_JOIN);
            selectQuery.addJoin(join1);
            Criteria crit1 = new Criteria(Column.getColumn("PatchDownloadHistory", "TASK_HISTORY_ID"), historyId,
                    QueryConstants.EQUAL);
            selectQuery.setCriteria(crit1);
            Join join2 = new Join("PatchDownloadHistory", "PatchToDepFiles", new String[] { "PATCH_ID" },
                    new String[] { "PATCHID" }, Join.INNER_JOIN);
            selectQuery.addJoin(join2);
            Join join3 = new Join("PatchToDepFiles", "FileStoreLocation", new String[] { "FILE_ID" },
                    new String[] { "FILE_ID" }, Join.INNER_JOIN);
            selectQuery.addJoin(join3);
            Criteria crit2 = new Criteria(Column.getColumn("FileStoreLocation", "STATUS_ID"),
                    223, QueryConstants.EQUAL);
            selectQuery.setCriteria(crit2);
            Column patchCol = Column.getColumn("PatchDownloadHistory", "PATCH_ID");
            Column patchColCount = patchCol.count();
            patchColCount.setColumnAlias("Count");
            selectQuery.addSelectColumn(patchColCount);
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            dataSet = relapi.executeQuery(selectQuery, conn);
            if (dataSet != null) {
                while (dataSet.next()) {
                    // The query selects only an aggregate count, so at most one row is expected.
                    // The loop keeps the value of the last row read.
                    patchCount = dataSet.getInt(1);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            // Closing the DataSet before the connection releases the result before its connection
            // goes away. A failure here is only printed and does not change the count already
            // read.
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return patchCount;
    }

    /**
     * True when at least one dependency file of a patch in this collection has status 223. Any
     * exception gives false.
     */
    public boolean isDepFileTabPresent(long collectionId) {
        boolean downFailed = false;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
            query.addJoin(new Join("CollectionToPatch", "PatchToDepFiles", new String[] { "PATCHID" },
                    new String[] { "PATCHID" }, Join.INNER_JOIN));
            String downloadTableName = "FileStoreLocation";
            String downloadColumnName = "FILE_ID";
            String downloadStatusColumn = "STATUS_ID";

            // With direct download enabled, the status is read per branch office from
            // BOFileDownloadStatus instead of the shared FileStoreLocation. The file then only
            // counts for branch offices that hold a resource of this collection.
            if (PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                downloadTableName = "BOFileDownloadStatus";
                downloadColumnName = "FILE_ID";
                downloadStatusColumn = "STATUS_ID";

                query.addSelectColumn(Column.getColumn(downloadTableName, "BRANCH_OFFICE_ID"));
                query.addJoin(new Join("CollectionToPatch", "CollnToResources", new String[] { "COLLECTION_ID" },
                        new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
                query.addJoin(new Join("CollnToResources", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" },
                        new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

                // This join needs both the file id and the branch office to match. A file that
                // failed at one office then does not show as failed for another office.
                Criteria joinCrit = new Criteria(Column.getColumn("PatchToDepFiles", "FILE_ID"),
                        Column.getColumn("BOFileDownloadStatus", "FILE_ID"), QueryConstants.EQUAL);
                joinCrit = joinCrit.and(new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"),
                        Column.getColumn("BOFileDownloadStatus", "BRANCH_OFFICE_ID"), QueryConstants.EQUAL));
                query.addJoin(new Join("BranchMemberResourceRel", "BOFileDownloadStatus", joinCrit,
                        Join.INNER_JOIN));
            } else {
                // Without direct download, the single file store status applies to every target.
                query.addJoin(new Join("PatchToDepFiles", downloadTableName, new String[] { "FILE_ID" },
                        new String[] { downloadColumnName }, Join.INNER_JOIN));
            }

            query.addSelectColumn(Column.getColumn("CollectionToPatch", "COLLECTION_ID"));
            query.addSelectColumn(Column.getColumn("CollectionToPatch", "PATCHID"));
            query.addSelectColumn(Column.getColumn(downloadTableName, downloadColumnName));
            Criteria collCrit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionId,
                    QueryConstants.EQUAL);
            Criteria failedStatusCrit = new Criteria(Column.getColumn(downloadTableName, downloadStatusColumn),
                    223, QueryConstants.EQUAL);
            query.setCriteria(collCrit.and(failedStatusCrit));
            DataObject dobj = DataAccess.get(query);
            // Only whether any row exists matters here. The selected columns are not read.
            if (!dobj.isEmpty()) {
                downFailed = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downFailed;
    }

    public List getDepFileDetailsforOldAPD(Long taskId) throws SyMException {
        List patchDetailList = new ArrayList();
        Long[] missingPatchList = new PatchConfigUtil().getMissingPatchesForTask(taskId, -1);
        patchDetailList = EPMPatchUtil.getInstance().getFileDescription(missingPatchList);
        return patchDetailList;
    }

    /**
     * Lists files for patches that the task reports as missing with status 202, scoped to the
     * current customer.
     */
    public List getDepFileDetailsforNewAPD(Long taskId) throws SyMException {
        List patchDetailList = new ArrayList();
        List patchList = this.getMissingPatchesList(202, taskId, CustomerInfoUtil.getInstance().getCustomerId());
        patchDetailList = EPMPatchUtil.getInstance().getFileDescription((Long[]) patchList.toArray(new Long[patchList.size()]));
        return patchDetailList;
    }

    /**
     * Builds {"223": count, "isDownloadHappen": flag} for a task alert. If the query throws, the
     * exception is printed and the object may come back without these keys. The collection lookup
     * runs before the try, so a failure there reaches the caller.
     */
    public JSONObject getDloadFailedFileCountJsonForTaskAlert(Long taskId, long lastAlertTime) throws Exception {
        List patchIDList = new ArrayList();
        JSONObject fileJson = new JSONObject();
        long collectionId = getCollectionIdFromTask(taskId);
        long failed = 0;

        try {
            boolean isDownloadChanges = false;
            SelectQuery q = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
            Join j = new Join("CollectionToPatch", "Patch", new String[] { "PATCHID" }, new String[] { "PATCHID" },
                    Join.INNER_JOIN);
            Join patchstatus = new Join("Patch", "CustomerPatchStatus", new String[] { "PATCHID" },
                    new String[] { "PATCH_ID" }, Join.INNER_JOIN);
            Join pmPatch = new Join("Patch", "PMPatchType", new String[] { "PATCHID" }, new String[] { "PATCHID" },
                    Join.INNER_JOIN);
            Join j2 = new Join("Patch", "PatchToDepFiles", new String[] { "PATCHID" }, new String[] { "PATCHID" },
                    Join.INNER_JOIN);
            Join j3 = new Join("PatchToDepFiles", "FileStoreLocation", new String[] { "FILE_ID" },
                    new String[] { "FILE_ID" }, Join.INNER_JOIN);
            q.addJoin(j);
            q.addJoin(patchstatus);
            q.addJoin(pmPatch);
            q.addJoin(j2);
            q.addJoin(j3);
            Column ctpCol = Column.getColumn("CollectionToPatch", "COLLECTION_ID");
            Column patchCol = Column.getColumn("CollectionToPatch", "PATCHID");
            Column fileCol = Column.getColumn("FileStoreLocation", "FILE_ID");
            Column fileCol2 = Column.getColumn("FileStoreLocation", "STATUS_ID");
            q.addSelectColumn(ctpCol);
            q.addSelectColumn(patchCol);
            q.addSelectColumn(fileCol);
            q.addSelectColumn(fileCol2);
            Criteria collectionCrit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionId,
                    QueryConstants.EQUAL);
            // Only non-superseded patches of a supported type that are in status 211 for the
            // customer are counted.
            Criteria supercedCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
            Criteria supportedCrit = new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance()
                    .SupportedPatchTypes(), QueryConstants.IN);
            Criteria statusCrit = new Criteria(Column.getColumn("FileStoreLocation", "STATUS_ID"),
                    223, QueryConstants.EQUAL);
            Criteria approveCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), StatusConstants.PATCH_APPROVED,
                    QueryConstants.EQUAL);
            Criteria downloadCrit = new Criteria(Column.getColumn("FileStoreLocation", "DOWNLOAD_TIME"), lastAlertTime,
                    QueryConstants.GREATER_THAN);
            Criteria finalCrit = collectionCrit.and(supercedCrit).and(supportedCrit).and(statusCrit).and(approveCrit);
            q.setCriteria(finalCrit);
            DataObject patchesDO = SyMUtil.getPersistence().get(q);
            logger.log(Level.INFO, "Query for mail notification {0}", RelationalAPI.getInstance().getSelectSQL(q));
            if (!patchesDO.isEmpty()) {
                isDownloadChanges = true;
                // Every row already passed the status 223 criteria. So the count is the number of
                // distinct FileStoreLocation rows in the result, and one file shared by two
                // patches counts once.
                Iterator filesItr = patchesDO.getRows("FileStoreLocation");
                while (filesItr.hasNext()) {
                    Row r = (Row) filesItr.next();
                    // Unboxing to int assumes STATUS_ID is never null in the fetched rows.
                    int statusId = (Integer) r.get("STATUS_ID");
                    if (statusId == 223) {
                        failed = failed + 1;
                    }
                }
            }
            fileJson.put("223", failed);
            // The flag is true exactly when at least one failed file was found, because the query
            // only returns status 223 rows.
            fileJson.put("isDownloadHappen", isDownloadChanges);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return fileJson;
    }
    
    /**
     * @param collectionID - collection whose target branch offices with a master agent are listed
     * @return List of branch office ids, empty if none is found
     * 
     */
    public List getBranchListForTestGroup(Long collectionID) {
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
            sq.addJoin(new Join("BranchOfficeDetails", "BranchMemberResourceRel", new String[] {
                    "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN));
            sq.addJoin(new Join("BranchMemberResourceRel", "CollnToResources", new String[] {
                    "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            Criteria crit = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionID,
                    QueryConstants.EQUAL);
            crit = crit.and(new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"), Boolean.TRUE,
                    QueryConstants.EQUAL));
            // Users who do not manage all computers are limited in one of two ways. Users mapped
            // to a custom group see only their mapped resources. Other users see only the branch
            // offices mapped to their login.
            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            // Users who manage all computers get no extra criteria and see every matching branch
            // office.
            if (!DCCoreUserHandler.isUserManagingAllComputers(loginID)) {
                if (DCCoreUserHandler.isUserMappedWithCustomGroup(loginID)) {
                    ArrayList resourceList = DCCoreUserHandler.getMappingResources(loginID);
                    // With an empty mapping list, the IN criteria can match nothing, so the result
                    // is the empty list.
                    crit = crit.and(new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceList
                            .toArray(), QueryConstants.IN));
                } else {
                    sq.addJoin(new Join("BranchMemberResourceRel", "UserRemoteOfficeMapping", new String[] {
                            "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN));
                    crit = crit.and(new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"),
                            loginID, QueryConstants.EQUAL));
                }
            }
            sq.setCriteria(crit);
            sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "*"));
            DataObject dobj = SyMUtil.getPersistence().get(sq);
            if (!dobj.isEmpty()) {
                return EPMPatchUtil.getInstance().getColumnValuesAsList(dobj, "BranchOfficeDetails",
                        "BRANCH_OFFICE_ID");
            }
        } catch (Exception e) {
            // Only the message is passed as a log parameter, so the stack trace is not recorded.
            // Errors fall through to the empty list below.
            logger.log(Level.SEVERE, "Exception when fetching branch list for test group ", e.getMessage());
        }

        return new ArrayList();
    }

    /**
     * Returns one Hashtable per branch office, keyed REMOTE_OFF_ID and REMOTE_OFF_NAME. Only
     * offices with a master agent that hold resources of the task's collection are included. The
     * list is always empty when direct download is disabled.
     */
    public List getBranchListForAPD(Long taskID) {
        List branchNameList = new ArrayList();
        try {
            if (PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                // Users who do not manage all computers are limited in one of two ways. Users
                // mapped to a custom group see only their mapped resources. Other users see only
                // the branch offices mapped to their login.
                Boolean isAllManagedUser = DCCoreUserHandler.isUserManagingAllComputers(loginID);
                SelectQuery sq = new SelectQueryImpl(Table.getTable("TaskToCollection"));
                sq.addJoin(new Join("TaskToCollection", "CollnToResources", new String[] {
                        "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
                sq.addJoin(new Join("CollnToResources", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" },
                        new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                sq.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[] {
                        "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN));
                sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
                sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
                Criteria crit = new Criteria(Column.getColumn("TaskToCollection", "TASK_ID"), taskID,
                        QueryConstants.EQUAL);
                crit = crit.and(new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"), Boolean.TRUE,
                        QueryConstants.EQUAL));
                if (!isAllManagedUser) {
                    if (DCCoreUserHandler.isUserMappedWithCustomGroup(loginID)) {
                        ArrayList resourceList = DCCoreUserHandler.getMappingResources(loginID);
                        Criteria resourceCrit = new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"),
                                resourceList.toArray(), QueryConstants.IN);
                        crit = crit.and(resourceCrit);
                    } else {
                        // remote office
                        sq.addJoin(new Join("BranchOfficeDetails", "UserRemoteOfficeMapping", new String[] {
                                "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN));
                        crit = crit.and(new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), loginID,
                                QueryConstants.EQUAL));
                    }
                }
                sq.setCriteria(crit);
                DataObject dobj = SyMUtil.getPersistence().get(sq);
                if (!dobj.isEmpty()) {
                    // Rows are read from the BranchOfficeDetails table of the DataObject. An
                    // office reached through several resources appears once.
                    Iterator iterator = dobj.getRows("BranchOfficeDetails");
                    while (iterator.hasNext()) {
                        Row row = (Row) iterator.next();
                        Hashtable branchOffHash = new Hashtable();
                        branchOffHash.put("REMOTE_OFF_ID", row.get("BRANCH_OFFICE_ID"));
                        branchOffHash.put("REMOTE_OFF_NAME", row.get("BRANCH_OFFICE_NAME"));
                        branchNameList.add(branchOffHash);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return branchNameList;
    }
    
    /**
     * Removes the given addresses from every matching EMAIL_ADDR value in the table and appends
     * newEmail where it is given. A record holding a single address is replaced by newEmail, or
     * deleted when newEmail is empty. Errors are logged and not rethrown.
     */
    public void updateEmailIdfromPatch(String emailids, String tablename, String primarykey, ArrayList newEmail) { 
        try {    
            // A null list is treated as "no new addresses", so the later checks only need isEmpty.
            if(newEmail == null){
                newEmail = new ArrayList();
            }
            // Stored addresses are lowercased before comparison, so lowercasing the input makes
            // the match case-insensitive. A null emailids throws here and is caught below.
            emailids = emailids.toLowerCase();
            String otheremailids = "";
            String columnname = "EMAIL_ADDR";
            SelectQuery selectquery = new SelectQueryImpl(Table.getTable(tablename));
            Column column = new Column(tablename, columnname);
            Column column1 = new Column(tablename, primarykey);
            selectquery.addSelectColumn(column1);
            selectquery.addSelectColumn(column);
            // A case-insensitive substring match selects every row whose list mentions the
            // addresses.
            Criteria criteria = new Criteria(Column.getColumn(tablename, columnname), emailids, QueryConstants.CONTAINS, false);
            // In ALERTSETTINGS, only the test-group alert row is changed.
            if (tablename.equalsIgnoreCase("ALERTSETTINGS")) {
                Column column2 = new Column(tablename, "ALERT_NAME");
                criteria = criteria.and(new Criteria(Column.getColumn(tablename, "ALERT_NAME"), "test-group-alert", QueryConstants.EQUAL, false));
                selectquery.addSelectColumn(column2);
            }
            ArrayList Patchtask = new ArrayList(Arrays.asList("AutoApprovalTask","AutoUpdateDBTask","PatchStoreCleanup"));
            // In EMAILADDR, only rows of the three patch task modules are changed.
            if(tablename.equalsIgnoreCase("EMAILADDR")){
                Column column3 = new Column(tablename, "MODULE");                
                selectquery.addSelectColumn(column3);
                criteria = criteria.and(new Criteria(Column.getColumn(tablename, "MODULE"), Patchtask.toArray(), QueryConstants.IN, false));
            }
                        
            selectquery.setCriteria(criteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectquery);
            if (!dataObject.isEmpty()) {
                Iterator itr = dataObject.getRows(tablename);
                while (itr.hasNext()) {
                    String emailidsAfterRemoving = "";
                    Row row = (Row) itr.next();
                    otheremailids = (String)row.get(columnname);
                    // The cast assumes the primary key column holds a non-null long.
                    long id = (long)row.get(primarykey);
                    UpdateQuery query = new UpdateQueryImpl(tablename);
                    Criteria upcriteria = new Criteria(Column.getColumn(tablename, primarykey), id, QueryConstants.EQUAL);
                    query.setCriteria(upcriteria);
                    // A comma means the row holds several addresses, so it is edited in place and
                    // not deleted.
                    if (otheremailids.contains(",")) {
                        String[] items = otheremailids.split(",");
                        for (int i = 0; i < items.length; i++) {
                            items[i] = items[i].trim();
                            items[i] = items[i].toLowerCase(); 
                            if(emailids.contains(items[i])){
                                items[i] ="";
                            }
                            if(!items[i].equalsIgnoreCase("")){
                                emailidsAfterRemoving=emailidsAfterRemoving + items[i] +",";
                            }
                        }
                      //Adding New Email if new email is provided
                        if(newEmail != null && !newEmail.isEmpty() && !newEmail.get(0).toString().equalsIgnoreCase("")){
                            for (int i= 0; i<newEmail.size();i++){
                                // A new address is skipped if it already occurs in the rebuilt
                                // list, so running the method twice adds no duplicate.
                                if(!emailidsAfterRemoving.contains(newEmail.get(i).toString().toLowerCase())){
                                    
                                    emailidsAfterRemoving = emailidsAfterRemoving + newEmail.get(i).toString() + ",";
                                }
                            } 
                        }
                       
                        // If nothing remains and no new address is given, no update is issued and
                        // the row keeps its old value.
                        if(!emailidsAfterRemoving.equalsIgnoreCase("")){
                            emailidsAfterRemoving = emailidsAfterRemoving.substring(0, emailidsAfterRemoving.length() - 1);
                            query.setUpdateColumn("EMAIL_ADDR", (Object) emailidsAfterRemoving);
                            SyMUtil.getPersistence().update(query);
                            logger.log(Level.FINE,"New Email updated successfully");
                        }
                        
                    } else {
                        
                        if(newEmail != null && !newEmail.isEmpty() && !newEmail.get(0).toString().equalsIgnoreCase("")){
                            String newEmailList="";
                            for (int i= 0; i<newEmail.size();i++){
                                newEmailList= newEmailList+ newEmail.get(i).toString()+",";
                            }
                          //Record holds a single address: replace it with the new ones
                            query = new UpdateQueryImpl(tablename);
                            query.setCriteria(upcriteria);
                            // The list is non-empty here, so removing the last character always
                            // removes the trailing comma.
                            newEmailList = newEmailList.substring(0, newEmailList.length() - 1);
                            query.setUpdateColumn("EMAIL_ADDR", (Object) newEmailList);
                            SyMUtil.getPersistence().update(query);
                            logger.log(Level.FINE,"updateing the old Email id by new Email is successfull is done");                          
                        }else{
                            // When a single-address row has no replacement, the whole record is
                            // removed instead of leaving it with an empty address.
                            DeleteQuery deleteQuery = new DeleteQueryImpl(tablename);
                            Criteria deleteCri = new Criteria(Column.getColumn(tablename, primarykey), id, QueryConstants.EQUAL);
                            deleteQuery.setCriteria(deleteCri);
                            try {
                                // A delete failure is logged and the loop goes on with the next
                                // row.
                                SyMUtil.getPersistenceLite().delete(deleteQuery);
                                logger.log(Level.FINE,"Deleteing record in table while new Emails is null is done");
                            } catch (final DataAccessException ex) {
                                logger.log(Level.SEVERE, "Exception in deleting the container DO..", (Throwable)ex);
                            }
                        }
                       
                    }
                }
                
            }
        }  catch (Exception exp) {
            exp.printStackTrace();
            logger.log(Level.SEVERE, "Exception in  the container DO..", (Throwable)exp);
        }
    }

	/**
	 * Removes emailid from the EMAIL column of matching task rows and merges in newEmail; a null
	 * newEmail is treated as empty, and a first element that is blank disables adding. Exceptions
	 * are logged and not rethrown, so a failure part way leaves earlier rows already updated.
	 */
	public void updateEmailInTaskDeatils(String emailid, ArrayList newEmail)
	   {
		   try
		   {
			   // Replaces null so the isEmpty and get checks below can run without a null test.
			   if(newEmail == null)
				   newEmail = new  ArrayList();
			   Long id =0L;
			   emailid = emailid.toLowerCase();
			   ArrayList <Integer> TypeList = new ArrayList <Integer> (Arrays.asList(4,5, 8,9,10,15, 16, 18, 105,600));
			   SelectQuery selectquery = new SelectQueryImpl(Table.getTable("TaskDetails"));
			   Column primarykeycolumn = new Column("TaskDetails", "TASK_ID");
			   Column Emailcolumn= new Column("TaskDetails","EMAIL");
			   Column column = new Column("TaskDetails","TYPE");
			   selectquery.addSelectColumn(primarykeycolumn);
			   selectquery.addSelectColumn(column);
			   selectquery.addSelectColumn(Emailcolumn);
			   // Only task rows whose TYPE is in TypeList are touched; rows of other types keep
			   // the address.
			   Criteria criteria = new Criteria(Column.getColumn("TaskDetails","TYPE"),TypeList.toArray(),QueryConstants.IN ,false);
			   // Case-insensitive match on EMAIL; emailid was lowercased above so later
			   // comparisons against lowercased items line up.
			   criteria = criteria.and(Column.getColumn("TaskDetails","EMAIL"),emailid,QueryConstants.STARTS_WITH ,false);
			   selectquery.setCriteria(criteria);	
			   DataObject dataObject = SyMUtil.getPersistence().get(selectquery);
			   if(!dataObject.isEmpty())
			   {
				   Iterator itr = dataObject.getRows("TaskDetails");
				   while(itr.hasNext())
				   {
					   Row row = (Row) itr.next();
					   String otheremailids = "";
					   String emailidsAfterRemoving = "";
					   otheremailids = (String)row.get("EMAIL");
					   id = (Long) row.get("TASK_ID");
					   int typeId= (Integer) row.get("TYPE");
					   UpdateQuery query = new UpdateQueryImpl("TaskDetails");
					   // Update is keyed on both TASK_ID and TYPE so only the row just read is
					   // changed.
					   Criteria upcriteria = new Criteria(Column.getColumn("TaskDetails","TASK_ID"),id,QueryConstants.EQUAL);
					   upcriteria = upcriteria.and(Column.getColumn("TaskDetails","TYPE"), typeId, QueryConstants.EQUAL);
					   query.setCriteria(upcriteria);
					   // A value with a comma holds several addresses; the other branches assume
					   // it was exactly the matched address and replace it whole.
					   if(otheremailids != null && otheremailids.contains(","))
					   {
						   String[] items = otheremailids.split(",");
						   for (int i = 0; i <items.length; i++) 
						   {
							   items[i] = items[i].trim();
							   items[i] = items[i].toLowerCase();
							   if(emailid.contains(items[i]))
								   items[i]= "";
							   if(!items[i].equalsIgnoreCase(""))
								   emailidsAfterRemoving+=items[i]+",";
						   }
						   if(newEmail != null && !newEmail.isEmpty() && !newEmail.get(0).toString().equalsIgnoreCase(""))
						   {
							   for(int i =0; i<newEmail.size(); i++)
							   {
								   // Skips a new address already present, again by substring test
								   // against the joined string, so an address contained in a
								   // longer one already kept is not added.
								   if(!emailidsAfterRemoving.contains(newEmail.get(i).toString().toLowerCase()))
									   emailidsAfterRemoving+=newEmail.get(i).toString()+",";
							   }
						   }
						   // If every stored address was removed and no new one was added, the row
						   // is left unchanged rather than set to null; only the single-address
						   // branch below writes null.
						   if(!emailidsAfterRemoving.equalsIgnoreCase("")){
							   emailidsAfterRemoving = emailidsAfterRemoving.substring(0, emailidsAfterRemoving.length()-1);
							   query.setUpdateColumn("EMAIL",emailidsAfterRemoving);
							   SyMUtil.getPersistence().update(query);
							   logger.log(Level.FINE, "Removing perticular Email Id from group of email ids");
						   }


					   }else if(newEmail != null && !newEmail.isEmpty() && !newEmail.get(0).toString().equalsIgnoreCase(""))
					   {
						   String newEmailList = "";
						   for(int i =0; i<newEmail.size(); i++)
						   {
							   newEmailList+=newEmail.get(i).toString()+",";
						   }
						   // Strips the trailing comma, e.g. two new addresses give "a,b".
						   newEmailList = newEmailList.substring(0, newEmailList.length()-1);
						   query.setUpdateColumn("EMAIL",newEmailList);
						   SyMUtil.getPersistence().update(query);
						   logger.log(Level.FINE, "Updateing  old email Id by new Email Id in task details");
					   }
					   else {
						   // No other address remains and none is given, so the column is cleared.
						   query.setUpdateColumn("EMAIL",null);
						   SyMUtil.getPersistence().update(query);
						   logger.log(Level.FINE, "Updateing null values to taskdetails table is no Email Id is present");
					   }
				   }
			   }
		   }
		   catch(Exception e)
		   {
			   e.printStackTrace();
			   logger.log(Level.SEVERE, "Exception in deleting Taskdetails list..",e);
		   }
	   }
	
	/**
	 * Returns FILE_IDs of files for the given patches whose FileStoreLocation STATUS_ID is 223; an
	 * error yields the list collected so far, possibly empty.
	 */
	public ArrayList getFailedFilesFromPathces(ArrayList patches)
	   {
		   ArrayList files = new ArrayList();
		   try {
			   SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchToDepFiles"));
			   Criteria criteria = new Criteria(Column.getColumn("PatchToDepFiles", "PATCHID"), patches.toArray(), QueryConstants.IN);
			   selectQuery.addSelectColumn(Column.getColumn("PatchToDepFiles", "PATCHID"));
			   selectQuery.addSelectColumn(Column.getColumn("PatchToDepFiles", "LANGUAGEID"));
			   selectQuery.addSelectColumn(Column.getColumn("PatchToDepFiles", "FILE_ID"));
			   selectQuery.addJoin(new Join("PatchToDepFiles","FileStoreLocation",new String[]{"FILE_ID"},new String[]{"FILE_ID"}, Join.INNER_JOIN));
			   criteria = criteria.and(new Criteria(Column.getColumn("FileStoreLocation","STATUS_ID"), 223,QueryConstants.EQUAL));
			   selectQuery.addSelectColumn(Column.getColumn("FileStoreLocation", "FILE_ID"));
			   selectQuery.setCriteria(criteria);
			   DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			   logger.log(Level.INFO, "Query for download failed files", RelationalAPI.getInstance().getSelectSQL(selectQuery));
			   if(!dataObject.isEmpty())
			   {
				   Iterator iterator = dataObject.getRows("PatchToDepFiles");
				   while (iterator.hasNext()) 
				   {
					   Row row = (Row) iterator.next();
					   long file_id  =(Long) row.get("FILE_ID");
					   files.add(file_id);
				   }
			   }
		} catch (Exception ex)
		{
		 ex.printStackTrace();
		 logger.log(Level.WARNING, "Exception in querying download failed files by its  related patch ids", ex);
		}
		   return files;
	   } 
	
	/**
	 * Returns distinct PATCHIDs that have any of the given files with STATUS_ID 221. A set is used
	 * so duplicates across rows collapse before the list is built.
	 */
	public ArrayList getSuccesPatchesFromFailedFiles(ArrayList files)
	   {
		   Connection conn = null;
		   DataSet  dataSet = null;
		   Set patches = new HashSet();
		   try 
		   {
			   SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PatchToDepFiles"));
			   selectQuery.addJoin(new Join("PatchToDepFiles","FileStoreLocation",new String[]{"FILE_ID"},new String[]{"FILE_ID"}, Join.INNER_JOIN));
			   Criteria criteria = new Criteria(Column.getColumn("PatchToDepFiles", "FILE_ID"), files.toArray(), QueryConstants.IN);
			   criteria = criteria.and(new Criteria(Column.getColumn("FileStoreLocation","STATUS_ID"),StatusConstants.PATCH_DLOAD_AVAILABLE,QueryConstants.EQUAL));
			   selectQuery.setCriteria(criteria);
			   selectQuery.addSelectColumn(Column.getColumn("PatchToDepFiles", "PATCHID"));
			   selectQuery.setDistinct(true);
			   logger.log(Level.INFO, "Query for download success files", RelationalAPI.getInstance().getSelectSQL(selectQuery));
			   RelationalAPI relationalAPI = RelationalAPI.getInstance();
			   conn = relationalAPI.getConnection ();
			   dataSet = relationalAPI.executeQuery (selectQuery, conn);
			   if(dataSet != null)
			   {
				   while(dataSet.next())
				   {
					   // Column index 1 is the only selected column, PATCHID.
					   long patchid = (Long) dataSet.getValue(1);
					   patches.add(patchid);
				   }
			   }
		}
		   catch (Exception ex) 
		   {
			   ex.printStackTrace();
			   logger.log(Level.WARNING, "Exception in querying success patches from failed files", ex);
		}
		   finally {
			   try {
				   if(dataSet!=null)
					   dataSet.close();
				   if(conn!=null)
					   conn.close();
			   } catch (Exception e) {
				   e.printStackTrace();
			   }
		   }
		   return new ArrayList(patches);
	   }

    /**
     * Moves every InstallPatchStatus row from oldcolid to newCollnId; errors are printed and
     * swallowed.
     */
    public void updateInstallPatchStatusCollnIdbyNewCollnId(Long oldcolid,Long newCollnId) {
        try {
            UpdateQuery updateQuery=new UpdateQueryImpl("InstallPatchStatus");
            Criteria crit = new Criteria(Column.getColumn("InstallPatchStatus","COLLECTION_ID"),oldcolid,QueryConstants.EQUAL);
            updateQuery.setCriteria(crit);
            updateQuery.setUpdateColumn("COLLECTION_ID",newCollnId);
        	SyMUtil.getPersistence().update( updateQuery );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }	
	
	/**
	 * Points the task at collnId: updates the first existing TaskToCollection row for it, or
	 * inserts one when none exists. A null taskId does nothing.
	 */
	public void addorUpdateOldAPDCollection(Long taskId, Long collnId) {
		if (taskId != null) {
			try {
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskToCollection"));
				Column criteriaColumn = Column.getColumn("TaskToCollection", "TASK_ID");
				Criteria criteria = new Criteria(criteriaColumn, taskId, QueryConstants.EQUAL);
				selectQuery.setCriteria(criteria);
				selectQuery.addSelectColumn(Column.getColumn("TaskToCollection", "*"));
				DataObject taskCollDO = SyMUtil.getPersistence().get(selectQuery);
				if (!taskCollDO.isEmpty()) {
					// Only the first row is updated; any further rows for the same task keep their
					// old collection.
					Row row = taskCollDO.getFirstRow("TaskToCollection");
					row.set("COLLECTION_ID", collnId);
					taskCollDO.updateRow(row);
					SyMUtil.getPersistence().update(taskCollDO);
				} else {
					Row row = new Row("TaskToCollection");
					row.set("TASK_ID", taskId);
					row.set("COLLECTION_ID", collnId);
					taskCollDO.addRow(row);
					SyMUtil.getPersistence().add(taskCollDO);
				}	
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns all columns of the action's message group, its contents and, where present, their
	 * global statuses; contents without a status row are kept by the second join. Action name is
	 * matched case-insensitively.
	 */
	public DataObject getActionToStatusData(String actionName) throws Exception{
        SelectQuery query = new SelectQueryImpl(Table.getTable("MsgGroupToAction"));
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.addJoin(new Join("MsgGroupToAction", "MsgContent", new String[]{"MSG_GROUP_ID"}, new String[]{"MSG_GROUP_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("MsgContent", "MsgToGlobalStatus", new String[]{"MSG_CONTENT_ID"}, new String[]{"MSG_CONTENT_ID"}, Join.LEFT_JOIN));
        Criteria nameCriteria = new Criteria(Column.getColumn("MsgGroupToAction", "ACTION_NAME"),actionName,QueryConstants.EQUAL,false);
        query.setCriteria(nameCriteria);
        DataObject contentDO = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get(query);
        return contentDO;
    }
	   
//	Getting parent Patches from Dependency Patches
	   public ArrayList getPacthesFromDependencyPatches(ArrayList patches) throws DataAccessException
	   {
		   Set<Long> parentpatches = new HashSet<Long>();
		   SelectQuery preDependencyQuery = new SelectQueryImpl(Table.getTable("PatchDeployDependency"));
		   Criteria preDependencyCrit = new Criteria(Column.getColumn("PatchDeployDependency","DEPENDENCYPATCHID"),patches.toArray(),QueryConstants.IN);
		   // Excludes rows whose parent is itself in the input, so only parents outside the given
		   // set are collected.
		   preDependencyCrit = preDependencyCrit.and(new Criteria(Column.getColumn("PatchDeployDependency", "PATCHID"),patches.toArray(),QueryConstants.NOT_IN));
		   preDependencyQuery.setCriteria(preDependencyCrit);
		   preDependencyQuery.addSelectColumn(Column.getColumn("PatchDeployDependency", "DEPENDENCYID"));
		   preDependencyQuery.addSelectColumn(Column.getColumn("PatchDeployDependency", "PATCHID"));
		   preDependencyQuery.addSelectColumn(Column.getColumn("PatchDeployDependency", "DEPENDENCYPATCHID"));
		   DataObject preDependencyDataObj = SyMUtil.getPersistence().get(preDependencyQuery);
		   if(!preDependencyDataObj.isEmpty())
		   {
			   Iterator itr = preDependencyDataObj.getRows("PatchDeployDependency");
			   while(itr.hasNext())
			   {
				   Row row = (Row) itr.next();
				   long patchId=  (Long) row.get("PATCHID");
				   parentpatches.add(patchId);
			   }
		   }
		   SelectQuery postDependencyQuery = new SelectQueryImpl(Table.getTable("PostDependencyPatch"));
		   Criteria postDependencyCrit = new Criteria(Column.getColumn("PostDependencyPatch","POSTINSTALLPATCHID"),patches.toArray(),QueryConstants.IN);
		   // Same exclusion for post-install dependencies.
		   postDependencyCrit = postDependencyCrit.and(new Criteria(Column.getColumn("PostDependencyPatch", "PATCHID"),patches.toArray(),QueryConstants.NOT_IN));
		   postDependencyQuery.setCriteria(postDependencyCrit);
		   postDependencyQuery.addSelectColumn(Column.getColumn("PostDependencyPatch", "POSTINSTALLID"));
		   postDependencyQuery.addSelectColumn(Column.getColumn("PostDependencyPatch", "PATCHID"));
		   postDependencyQuery.addSelectColumn(Column.getColumn("PostDependencyPatch", "POSTINSTALLPATCHID"));
		   DataObject postDependencyDataObj = SyMUtil.getPersistence().get(postDependencyQuery);
		   if(!postDependencyDataObj.isEmpty())
		   {
			   Iterator itr = postDependencyDataObj.getRows("PostDependencyPatch");
			   while(itr.hasNext())
			   {
				   Row row = (Row) itr.next();
				   long patchId= (Long) row.get("PATCHID") ;
				   parentpatches.add( patchId);
			   }
		   }


		   ArrayList mainPatches = new ArrayList ();
		   SelectQuery selectQuery= new SelectQueryImpl(Table.getTable("Patch"));
		   Criteria crit = new Criteria(Column.getColumn("Patch","ISSUPERCEDED"),0,QueryConstants.EQUAL);
		   // Keeps only parents not marked superseded.
		   crit = crit.and(new Criteria(Column.getColumn("Patch","PATCHID"),parentpatches.toArray(),QueryConstants.IN));
		   selectQuery.setCriteria(crit);
		   selectQuery.addSelectColumn(Column.getColumn("Patch", "PATCHID"));
		   DataObject dataObj = SyMUtil.getPersistence().get(selectQuery);
		   if(!dataObj.isEmpty())
		   {
			   Iterator itr= dataObj.getRows("Patch");
			   while(itr.hasNext())
			   {
				   Row row = (Row) itr.next();
				   long patchId =  (Long) row.get("PATCHID");
				   mainPatches.add(patchId);
			   }
		   }
		   return mainPatches;
	   }
	   
	  
	/**
	 * Rebuilds the patch list of a task's collection: existing CollectionToPatch rows are deleted
	 * first, then the current missing patches are inserted, then config files and versions are
	 * regenerated. The delete is done even if the patch list turns out null, leaving the
	 * collection empty.
	 */
	public void rePopulateCollectionToPatch(Long taskId) {
		try {
			Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
			Long collectionId = getCollectionIdFromTask(taskId);
			DeleteQuery sq = new DeleteQueryImpl("CollectionToPatch");
			sq.setCriteria(new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
			DataAccess.delete(sq);
			List patchList = getMissingPatchesList(202, taskId, customerId);
			if (patchList != null) {
				DataObject newDO = SyMUtil.getPersistence().constructDataObject();
				Long addedTime = System.currentTimeMillis();
				for (int i = 0; i < patchList.size(); i++) {
					Long patchID=(Long) patchList.get(i);
					Row newRow = new Row("CollectionToPatch");
					newRow.set("COLLECTION_ID", collectionId);
					newRow.set("PATCHID",patchID);
					// ADDED_TIME is stored in whole seconds, e.g. 1700000000123 ms becomes
					// 1700000000.
					newRow.set("ADDED_TIME", (int) (addedTime / 1000));
					newDO.addRow(newRow);
				}
				SyMUtil.getPersistence().add(newDO);
                ArrayList collList = new ArrayList();
                collList.add(collectionId);
                // XML and config data are regenerated only after the new rows are added so they
                // read the fresh list.
                PatchUtil.getInstance().generateCollToPatchXML(collList);
                List configDOList = ConfigUtil.getConfigurations(collectionId);
				String collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerId, collectionId);
                ConfigHandler.getInstance().createConfigDataFiles(configDOList, collnDataDir);
                ConfigHandler.getInstance().updateCollectionVersion(collectionId, Boolean.TRUE);
                ConfigHandler.getInstance().updateTargetVersion(collectionId, Boolean.TRUE, Boolean.TRUE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	   
	   /**
	    * Counts systems per default OS label; a system is counted under the first label whose rule
	    * matches and then removed, so each OS name is counted once. Labels with a zero total are
	    * omitted.
	    */
	   public HashMap<String, Long> getSystemsGraphbyOS() 
	   {
		   HashMap<String, Long> data = new HashMap<String, Long>();
		   try {
				ArrayList<String> labelList = InvDBUtil.getInstance().getDefaultOSList();
				// Cloned so removing "Server" does not alter the list returned by InvDBUtil.
				ArrayList<String> labelListWOServer = (ArrayList) labelList.clone();
				labelListWOServer.remove("Server");
				HashMap<String, Integer> sysCountByOS = getSystemCountByOS();
				for(String label : labelListWOServer) {
					long totalCount = 0;
					ArrayList<String> osToRemove = new ArrayList<String>();
					for(Map.Entry<String, Integer> sysCount : sysCountByOS.entrySet()) {
						String osName = sysCount.getKey();
						int count = sysCount.getValue();
						// Redhat also matches the spaced spelling "red hat".
						if(label.equalsIgnoreCase("Redhat")) {
							if(osName.toLowerCase().contains("redhat") || osName.toLowerCase().contains("red hat")) {
								totalCount += count;		            	
								osToRemove.add(osName);
							}
						} else if(label.equalsIgnoreCase("Suse")) {
							// Suse excludes names containing "open", leaving those for any other
							// label that matches them.
							if(osName.toLowerCase().contains("suse") && !osName.toLowerCase().contains("open")) {
								totalCount += count;		            	
								osToRemove.add(osName);
							}
						} else if(osName.toLowerCase().contains(label.toLowerCase())) {
							totalCount += count;		            	
							osToRemove.add(osName);
						}
					}
					// Removal happens after the loop to avoid modifying the map while iterating
					// it.
					for(String osName : osToRemove) {
						sysCountByOS.remove(osName);
					}
					if(totalCount > 0) {
						data.put(label, totalCount);						
					}
				}
				// Systems left over after matching the OS labels are counted as servers by name
				long serverCount = 0;
				for(Map.Entry<String, Integer> sysCount : sysCountByOS.entrySet()) {
					String osName = sysCount.getKey();
					int count = sysCount.getValue();
					if(osName.toLowerCase().contains("server")) {
						serverCount += count;		            	
					}
				}
				// "Server" is always present, even with a count of 0, unlike the other labels.
				data.put("Server", serverCount);			
			} catch (Exception e) {
				e.printStackTrace();
			}		   
		   return data;
	   }

	private HashMap<String, Integer> getSystemCountByOS() {
		HashMap<String, Integer> sysCountByOS = new HashMap<>();
		Connection conn = null;
		DataSet ds = null;
		try {
			Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI()
					.getLoginID();
			boolean isAllManagedTech = DCCoreUserHandler
					.isUserManagingAllComputers(loginID);
			SelectQuery query = new SelectQueryImpl(
					Table.getTable("ManagedComputer"));
			query.addJoin(new Join("ManagedComputer", "Resource",
					new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Resource", "PatchMgmtOSInfo",
					new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Resource", "Computer",
					new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Computer", "OSFamily",
					new String[] { "OSFAMILY_ID" },
					new String[] { "OSFAMILY_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Resource", "PMResourcePatchCount",
					new String[] { "RESOURCE_ID" },
					new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			Criteria crit = new Criteria(
					Column.getColumn("ManagedComputer", "MANAGED_STATUS"),
					Integer.valueOf(SoMUtil.MANAGED), QueryConstants.EQUAL);
			crit = crit.and(new Criteria(
					Column.getColumn("Resource", "CUSTOMER_ID"), CustomerInfoUtil.getInstance().getCustomerId(),QueryConstants.EQUAL));
			// Without full access, results are limited to machines mapped to the current login
			// through UserResourceMapping.
			if (!isAllManagedTech) {
				query.addJoin(new Join("PatchMgmtOSInfo",
						"UserResourceMapping", new String[] { "RESOURCE_ID" },
						new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
				crit = crit
						.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"),
								loginID, QueryConstants.EQUAL));
			}
			// The Linux criterion is layered on after the user scoping, so it applies to every
			// caller.
			crit = PatchUtil.getInstance().setLinuxCriteria(crit);
			/* Only systems with at least one applicable patch. */
			Criteria pcCrit = new Criteria(Column.getColumn("PMResourcePatchCount","TOTAL_MS_PATCHES"), 0, QueryConstants.GREATER_THAN);
			pcCrit = pcCrit.or(new Criteria(Column.getColumn("PMResourcePatchCount","TOTAL_TP_PATCHES"), 0, QueryConstants.GREATER_THAN));
			crit = crit.and(pcCrit);
			query.addSelectColumn(Column.getColumn("PatchMgmtOSInfo", "OS_NAME"));
			Column funCol=new Column("PatchMgmtOSInfo","RESOURCE_ID");
			Column funColCount=funCol.count();
			query.addSelectColumn(funColCount);
			query.setCriteria(crit);
			List groupByColList = new ArrayList();
			groupByColList.add(new Column("PatchMgmtOSInfo", "OS_NAME"));
			GroupByClause groupByClause = new GroupByClause(groupByColList);
			query.setGroupByClause(groupByClause);

			conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(query, conn);
			// The map is keyed by OS_NAME, one row per group because of the group by. The cast
			// assumes the driver returns COUNT as Integer; otherwise an exception is thrown and an
			// empty or partial map is returned.
			while (ds.next()) {
				sysCountByOS.put((String) ds.getValue(1),
						(Integer) ds.getValue(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ds != null) {
					ds.close();
				}
				if(conn != null && !conn.isClosed()){
					conn.close();
				}
			} catch (Exception e) {
				SyMLogger.error(logger, "PatchConfigUtil",
						"getSystemCountByOS", "Exception when closing streams : ", e);
			}
		}
		return sysCountByOS;
	}

	// Counts the rows returned by the query.
	private int getCount(SelectQuery query) {
		
			RelationalAPI relationalAPI = null;
			Connection conn = null;
			DataSet ds = null;
			int countVal=0;
			try {
				relationalAPI = RelationalAPI.getInstance();
				conn = relationalAPI.getConnection();
				ds = relationalAPI.executeQuery(query, conn);
				// Every row of the query is counted one by one. When the query is grouped, this
				// gives the number of groups, not the summed counts.
				while(ds.next()){
					countVal++;
				}
			}
			catch(SQLException e){
				SyMLogger.error(logger, "PatchConfigUtil",
						"getCount", "SQLException : ", e);
			}catch(QueryConstructionException e){
				SyMLogger.error(logger, "PatchConfigUtil",
						"getCount", "QueryConstructionException : ", e);
			}
			finally{
				try{
					if(ds!=null){
						ds.close();
					}
					// This assumes a connection was obtained. If getConnection failed, conn is
					// null and the resulting exception is caught and logged below.
					if(!conn.isClosed()){
						conn.close();
					}
				}catch(Exception e){
					SyMLogger.error(logger, "PatchConfigUtil",
							"getCount", "Exception when closing streams : ", e);
				}
			}
			return countVal;
		}
	
	
	public HashMap<String, Long> getWin10SystemsGraphbyOS(){
		HashMap<String, Long> data = new HashMap<String,Long>();
		
		try{
		ArrayList<String> label = new ArrayList<String>();
		label = getWindows10VersionList();
		Long[] value = new Long[label.size()];
		// Each label runs its own query, so the cost grows linearly with the number of distinct
		// versions. A failure in any one drops all the results, and the map stays empty.
		for(int i=0;i<label.size();i++){
			value[i] = getwin10SystemCountForVersion(label.get(i));
		}
		for(int i=0;i<label.size();i++){
			 data.put(label.get(i),value[i]);
		}
		
	}
	 catch (Exception e) {
		    e.printStackTrace();
		}
	return data;
	}

	@SuppressWarnings("unchecked")
	private ArrayList getWindows10VersionList(){
		ArrayList verList = new ArrayList();
		try {
			
			ArrayList win10List = new ArrayList();
			ArrayList spList = new ArrayList();
			win10List = getWin10SPListFromTable();
			for (int i = 0; i < win10List.size(); i++) {
				String verName = (String) win10List.get(i);
				// The stripping order matters. "Windows 10 Version 1809 (x64)" becomes "1809" only
				// after the whitespace removal joins the pieces. Names that differ only in these
				// parts collapse into one label.
				verName = verName.replace("Windows 10", "");
				verName = verName.replace("(x64)", "");
				verName = verName.replaceAll("\\s","");
				verName = verName.replace("Version", "");
				// Values are de-duplicated after stripping, so x86 and x64 editions of one version
				// share a label.
				if (!spList.contains(verName)) {
					spList.add(verName);
				}
			}
			ArrayList numberStr = new ArrayList();
			ArrayList wordStr = new ArrayList();
			for(int i=0;i<spList.size();i++){
				String s = (String)spList.get(i);
				if (isNumeric(s)) {
					numberStr.add(s);
				}else{
					wordStr.add(s);
				}
				
			}
			// Numeric versions are sorted as strings, which works for equal-length numbers such as
			// "1809" < "1903". Non-numeric labels always follow all numeric ones.
			Collections.sort(numberStr);
			Collections.sort(wordStr);
			verList.addAll(numberStr);
			verList.addAll(wordStr);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return verList;
	}

	private ArrayList getWin10SPListFromTable() {
		ArrayList verList = new ArrayList();
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			query.addJoin(new Join("ManagedComputer", "Resource",new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Resource", "PatchMgmtOSInfo",new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

			Criteria crit = new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"), Integer.valueOf(SoMUtil.MANAGED),	QueryConstants.EQUAL);
			crit = crit.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), CustomerInfoUtil
							.getInstance().getCustomerId(), QueryConstants.EQUAL));
			crit = crit.and(new Criteria(Column.getColumn("PatchMgmtOSInfo","SERVICE_PACK"), "Windows 10",QueryConstants.STARTS_WITH));
			query.setCriteria(crit);
			query.addSelectColumn(Column.getColumn("PatchMgmtOSInfo","RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("PatchMgmtOSInfo","SERVICE_PACK"));
			// Distinct covers the pair (RESOURCE_ID, SERVICE_PACK), so the same service pack still
			// appears once per machine.
			query.setDistinct(true);
	    	DataObject dobj = SyMUtil.getPersistence().get(query);
	    	if(!dobj.isEmpty()) {
	    		Row r;
	    		String sp;
	    		// The add runs after each loop body, so every fetched SERVICE_PACK is appended
	    		// once per row. Duplicates are removed by the caller.
	    		for(Iterator itr = dobj.getRows("PatchMgmtOSInfo"); itr.hasNext(); verList.add(sp))
	    		{
	    			r = (Row)itr.next();
	    			sp = (String)r.get("SERVICE_PACK");
	    		}
	    	}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return verList;
		}
	
	private static boolean isNumeric(String str)
	{
	  try
	  {
	    // Only parseability matters, so the parsed value is discarded. Strings such as "1e3" or
	    // "NaN" also count as numeric.
	    double d = Double.parseDouble(str);
	  }
	  catch(NumberFormatException nfe)
	  {
	    return false;
	  }
	  return true;
	}

	private long getwin10SystemCountForVersion(String win10Version) {
		long countinLong = 0;
		try {
			Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			boolean isadminorAllManageComp = DCCoreUserHandler.isUserManagingAllComputers(loginID);
			SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			query.addJoin(new Join("ManagedComputer", "Resource",new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Resource", "PatchMgmtOSInfo",new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

			Criteria crit = new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"), Integer.valueOf(SoMUtil.MANAGED),	QueryConstants.EQUAL);
			crit = crit.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), CustomerInfoUtil
							.getInstance().getCustomerId(), QueryConstants.EQUAL));
			if (!isadminorAllManageComp) {
				query.addJoin(new Join("PatchMgmtOSInfo","UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
				crit = crit
						.and(new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"), loginID,
								QueryConstants.EQUAL));
			}
			// Both criteria use comparator 12 against the same column, so a row must match the
			// version fragment and "Windows 10" together.
			crit = crit.and(new Criteria(Column.getColumn("PatchMgmtOSInfo","SERVICE_PACK"), win10Version,QueryConstants.STARTS_WITH));
			crit = crit.and(new Criteria(Column.getColumn("PatchMgmtOSInfo","SERVICE_PACK"), "Windows 10",QueryConstants.STARTS_WITH));
			query.addSelectColumn(Column.getColumn("PatchMgmtOSInfo","RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("PatchMgmtOSInfo","SERVICE_PACK"));
			
			Column funCol = Column.getColumn("PatchMgmtOSInfo","RESOURCE_ID");
			Column funColCount = funCol.count();
		
			query.addSelectColumn(funColCount);
			query.setCriteria(crit);
			List groupByColList = new ArrayList();
			groupByColList.add(new Column("PatchMgmtOSInfo", "SERVICE_PACK"));
			// Grouping by RESOURCE_ID yields one row per machine and version. getCount counts rows
			// rather than reading the COUNT column, so the result is the number of distinct
			// machines.
			groupByColList.add(new Column("PatchMgmtOSInfo", "RESOURCE_ID"));
			GroupByClause groupByClause = new GroupByClause(groupByColList);
			query.setGroupByClause(groupByClause);
			int count = getCount(query);
			countinLong = new Long(count);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return countinLong;
	}

	/**
	 * @return HashMap<String, Long>
	 * 
	 * 		Returns the missing patch counts grouped by time since release
	 *         time.
	 */

	public HashMap<String, Long> getMissingPatchesByReleaseTime() {
		HashMap<String, Long> data = new HashMap<>();
		try {
			// Each interval is queried independently. Keys absent from the branches below still
			// produce an entry, counted without a time filter.
			Map<String, long[]> intervals = getTimeIntervalSplitMap();
			Long CustomerId = CustomerInfoUtil.getInstance().getCustomerId();
			Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			for (Map.Entry<String, long[]> entry : intervals.entrySet()) {
			SelectQuery query = new SelectQueryImpl(Table.getTable("TechAffPatchStatus"));
			query.addJoin(new Join("TechAffPatchStatus", "Patch",new String[] { "PATCH_ID" }, new String[] { "PATCHID" },
					Join.INNER_JOIN));
			query.addJoin(new Join("Patch", "PatchDetails", new String[]{"PATCHID"},new String[]{"PATCHID"}, Join.INNER_JOIN));
			query.addJoin(new Join("Patch", "PMPatchType", new String[] { "PATCHID" },new String[] { "PATCHID" },Join.INNER_JOIN));
			Criteria crit = new Criteria(
					Column.getColumn("TechAffPatchStatus", "STATUS_ID"), StatusConstants.PATCH_INSTALLED,	QueryConstants.NOT_EQUAL);
			crit = crit.and((new Criteria(Column.getColumn("TechAffPatchStatus", "CUSTOMER_ID"), CustomerId, QueryConstants.EQUAL)));
			crit = crit.and((new Criteria(Column.getColumn("TechAffPatchStatus", "TECH_ID"), loginId, QueryConstants.EQUAL)));
			crit = crit.and((new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL)));
			crit = crit.and((new Criteria(Column.getColumn("PMPatchType", "STATUS"),PatchUtil.getInstance().SupportedPatchTypes(),QueryConstants.IN)));	

				if (entry.getKey().equals("less_eq_30")) {
					crit = crit.and((new Criteria(Column.getColumn("PatchDetails", "RELEASEDTIME"),entry.getValue()[0],QueryConstants.GREATER_EQUAL)));
				} else if (entry.getKey().equals("30_to_60") || entry.getKey().equals("60_to_90")) {
					// The range is passed as {older, newer}, swapping the order stored in the map.
					// Keys not matched by any branch add no time criterion, so a new key would
					// count every missing patch.
					crit = crit.and((new Criteria(Column.getColumn("PatchDetails", "RELEASEDTIME"),new long[] { entry.getValue()[1], entry.getValue()[0] },QueryConstants.BETWEEN)));
				} else if (entry.getKey().equals("gt_90")) {
					crit = crit.and((new Criteria(Column.getColumn("PatchDetails", "RELEASEDTIME"),entry.getValue()[0],QueryConstants.LESS_THAN)));
				}
			query.setCriteria(crit);
			// This counts distinct patches, not machine–patch pairs, so a patch missing on many
			// machines counts once per bucket.
			query.addSelectColumn(Column.getColumn("Patch", "PATCHID").distinct().count());
			logger.log(Level.INFO, RelationalAPI.getInstance().getSelectSQL(query));
			Long count = getCountFromQuery(query);
			data.put(entry.getKey(), count);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Exception occurred while fetching the data for Missing Patches By Release Time Graph. ",ex);
		}
		return data;
	}

	/**
	 * @return HashMap<String, Long>
	 * 
	 * 		Returns the missing approved patch counts grouped by time since
	 *         approval time.
	 */
	public HashMap<String, Long> getMissingPatchesByApprovedTime() {
		HashMap<String, Long> data = new HashMap<>();
		try {
			Map<String, long[]> intervals = getTimeIntervalSplitMap();
			Long CustomerId = CustomerInfoUtil.getInstance().getCustomerId();
			Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			for (Map.Entry<String, long[]> entry : intervals.entrySet()) {
				SelectQuery query = new SelectQueryImpl(Table.getTable("TechAffPatchStatus"));
				query.addJoin(new Join("TechAffPatchStatus", "Patch", new String[] { "PATCH_ID" }, new String[] { "PATCHID" },Join.INNER_JOIN));
				query.addJoin(new Join("Patch", "PatchDetails", new String[]{"PATCHID"},new String[]{"PATCHID"}, Join.INNER_JOIN));
				query.addJoin(new Join("Patch", "PMPatchType", new String[] { "PATCHID" },new String[] { "PATCHID" },Join.INNER_JOIN));
				// The join on both PATCH_ID and CUSTOMER_ID ties the approval record to the same
				// customer as the tech's status row.
				query.addJoin(new Join("TechAffPatchStatus","CustomerPatchStatus", new String[]{"PATCH_ID","CUSTOMER_ID"},new String[]{"PATCH_ID","CUSTOMER_ID"}, Join.INNER_JOIN));
				Criteria crit = new Criteria(Column.getColumn("TechAffPatchStatus", "STATUS_ID"), StatusConstants.PATCH_INSTALLED,QueryConstants.NOT_EQUAL);
				crit = crit.and((new Criteria(Column.getColumn("TechAffPatchStatus", "CUSTOMER_ID"), CustomerId, QueryConstants.EQUAL)));
				crit = crit.and((new Criteria(Column.getColumn("TechAffPatchStatus", "TECH_ID"), loginId, QueryConstants.EQUAL)));
				crit = crit.and((new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL)));
				crit = crit.and((new Criteria(Column.getColumn("PMPatchType", "STATUS"),PatchUtil.getInstance().SupportedPatchTypes(),QueryConstants.IN)));
				crit = crit.and((new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), StatusConstants.PATCH_APPROVED,QueryConstants.EQUAL)));
				if (entry.getKey().equals("less_eq_30")) {
					// The approval time is taken from CustomerPatchStatus.UPDATED_TIME of the
					// status-211 row, so a later update to that row moves the patch to a newer
					// bucket.
					crit = crit.and((new Criteria(Column.getColumn("CustomerPatchStatus", "UPDATED_TIME"),entry.getValue()[0],QueryConstants.GREATER_EQUAL)));
				} else if (entry.getKey().equals("30_to_60") || entry.getKey().equals("60_to_90")) {
					crit = crit.and((new Criteria(Column.getColumn("CustomerPatchStatus", "UPDATED_TIME"),new long[] { entry.getValue()[1], entry.getValue()[0] },QueryConstants.BETWEEN)));
				} else if (entry.getKey().equals("gt_90")) {
					crit = crit.and((new Criteria(Column.getColumn("CustomerPatchStatus", "UPDATED_TIME"),entry.getValue()[0],QueryConstants.LESS_THAN)));
				}
				query.setCriteria(crit);
				query.addSelectColumn(Column.getColumn("Patch", "PATCHID").distinct().count());
				logger.log(Level.INFO, RelationalAPI.getInstance().getSelectSQL(query));
				Long count = getCountFromQuery(query);
				data.put(entry.getKey(), count);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Exception occurred while fetching the data for Missing Patches By Release Time Graph. ",ex);
		}
		return data;
	}

	/**
	 * @return
	 * 
	 *         Returns the time boundaries of the 30, 60 and 90 day intervals,
	 *         keyed by interval name.
	 */
	public Map<String, long[]> getTimeIntervalSplitMap() {
		Map<String, long[]> intervals = new HashMap<>();
		Calendar cal = new GregorianCalendar();
		cal.setTime(new Date());
		// Steps are cumulative on the same calendar, so the three marks are 30, 60 and 90 days
		// before now. Months are not used, so each bucket is exactly 30 calendar days wide.
		cal.add(Calendar.DAY_OF_MONTH, -(1 * 30));
		long past_30_days = cal.getTimeInMillis();
		cal.add(Calendar.DAY_OF_MONTH, -(1 * 30));
		long past_60_days = cal.getTimeInMillis();
		cal.add(Calendar.DAY_OF_MONTH, -(1 * 30));
		long past_90_days = cal.getTimeInMillis();

		// Single-element arrays hold one boundary in epoch millis. Callers compare against element
		// 0 only for the open-ended buckets.
		intervals.put("less_eq_30", new long[] { past_30_days });
		// Element 0 is the newer bound plus 1 ms and element 1 the older bound. Callers reverse
		// them into {older, newer}, so the range is [now-60d, now-30d+1ms].
		intervals.put("30_to_60", new long[] { past_30_days + 1, past_60_days });
		intervals.put("60_to_90", new long[] { past_60_days + 1, past_90_days });
		intervals.put("gt_90", new long[] { past_90_days });

		return intervals;
	}
	
	/**
	 * @param query
	 * @return Missing Patches Count By Time either Release Time or Approved Time
	 */
	private Long getCountFromQuery(SelectQuery query) {
		Long count = 0L;
		Connection conn = null;
		DataSet dataSet = null;
		try {
			conn = RelationalAPI.getInstance().getConnection();
			dataSet = RelationalAPI.getInstance().executeQuery(query, conn);
			if (dataSet != null) {
				while (dataSet.next()) {
					// Only the value from the last row survives; the query selects a single
					// aggregate with no group by, so one row is expected. A value that is not an
					// Integer throws ClassCastException, is logged, and the method returns 0.
					count = ((Integer) dataSet.getValue(1)).longValue();
				}
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING,"Exception in executing the query for Missing Patches By Release Time Graph or Approved Time. ",ex);
		} finally {
			try {
				// The connection is closed before the DataSet. Each close is attempted only if
				// non-null, and a failure on the first skips the second.
				if (conn != null) {
					conn.close();
				}
				if (dataSet != null) {
					dataSet.close();
				}
			} catch (SQLException e) {
				logger.log(Level.SEVERE,"Exception while closing Connection or DataSet of query for Missing Patches By Release Time or Approved Time Graph",e.getStackTrace());
			}
		}
		return count;
	}

    /**
     * Returns true when at least one patch/resource link has STATUS_ID 202.
     */
    private boolean getResourcesForPatches(List patchesList, List resourceList) {
        // Only the match count matters here. Any patch paired with any resource in status 202 is
        // enough to return true.
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("AffectedPatchStatus"));
            // Operator 8 is the IN comparison, which matches any resource ID in the list.
            Criteria resourceCriteria = new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"),
                    resourceList.toArray(), QueryConstants.IN);
            Criteria patchCriteria = new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"),
                    patchesList.toArray(), QueryConstants.IN);
            Criteria statusCriteria = new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"),
                    Integer.valueOf(StatusConstants.PATCH_MISSING), QueryConstants.EQUAL);
            query.addSelectColumn(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("AffectedPatchStatus", "PATCH_ID"));
            query.setCriteria(resourceCriteria.and(patchCriteria).and(statusCriteria));
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            if (dataObject.isEmpty()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Takes a list of Hashtables each holding a REMOTE_OFF_ID and keeps only those
     * remote offices whose branch office details have a master agent.
     */
    public List getDSBranchOfficesFromList(List branchOfficeList) {
        try {
            List boIDList = new ArrayList();
            for (Object obj : branchOfficeList) {
                Hashtable boHash = (Hashtable) obj;
                boIDList.add((Long) boHash.get("REMOTE_OFF_ID"));
            }

            Criteria crit = new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"),
                    Boolean.TRUE, QueryConstants.EQUAL);
            crit = crit.and(new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"),
                    boIDList.toArray(), QueryConstants.IN));

            // The ID list is reused to hold the query result. Both criteria already hold their own
            // arrays from toArray(), so clearing the list does not change the query.
            boIDList.clear();
            boIDList.addAll(DBUtil.getDistinctColumnValue("BranchOfficeDetails", "BRANCH_OFFICE_ID", crit));
            Hashtable tempHash;
            Long roID;
            // The index only moves forward when the entry is kept. After remove(i) the next entry
            // shifts into slot i, so incrementing there would skip it.
            for (int i = 0; i < branchOfficeList.size();) {
                tempHash = (Hashtable) branchOfficeList.get(i);
                roID = (Long) tempHash.get("REMOTE_OFF_ID");
                // Assumes the distinct-value lookup hands back BRANCH_OFFICE_ID values as strings,
                // so each Long is matched through toString(); comparing the Long itself would
                // never match a string and every entry would be removed.
                if (!boIDList.contains(roID.toString())) {
                    branchOfficeList.remove(i);
                    continue;
                }
                i++;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception when fetching DS branch list ", e);
        }

        // The caller's list is filtered in place and returned as well. If an exception is thrown
        // partway through, whatever has been filtered so far is returned, not the original list.
        return branchOfficeList;
    }

    /**
     * This method adds or updates the PatchDeployedTimeForColln for resources belonging to collection
     */
    public void addorUpdatePatchDeployedTimeForCollnResources(Properties props) throws Exception {

        // Both IDs must be Long values under exactly these keys. Any other type causes a
        // ClassCastException here.
        Long resourceId = (Long) props.get("resourceId");
        Long collectionid = (Long) props.get("collectionid");

        Row r;
        Criteria crit = new Criteria(Column.getColumn("PatchDeployedTimeForColln", "COLLECTION_ID"), collectionid, QueryConstants.EQUAL);
        crit = crit.and(new Criteria(Column.getColumn("PatchDeployedTimeForColln", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));

        DataObject dataObject = DataAccess.get("PatchDeployedTimeForColln", crit);
        if (dataObject.isEmpty()) {
            dataObject = SyMUtil.getPersistence().constructDataObject();
            r = new Row("PatchDeployedTimeForColln");
            r.set("COLLECTION_ID", collectionid);
            r.set("RESOURCE_ID", resourceId);
            // installTime is stored as given and may be null. UPDATED_TIME always records the
            // server clock at the time of the write.
            r.set("AGENT_DEPLOYED_TIME", (Long) props.get("installTime"));
            r.set("UPDATED_TIME", System.currentTimeMillis());
            dataObject.addRow(r);
        } else {
            // Updates the first matching row. The collection and resource IDs are set again to the
            // same values the row was matched on.
            r = dataObject.getRow("PatchDeployedTimeForColln");
            r.set("COLLECTION_ID", collectionid);
            r.set("RESOURCE_ID", resourceId);
            r.set("AGENT_DEPLOYED_TIME", (Long) props.get("installTime"));
            r.set("UPDATED_TIME", System.currentTimeMillis());
            dataObject.updateRow(r);
        }
        DataAccess.update(dataObject);

    }
    

    public DataObject getPatchDependenciesDo(ArrayList patchids) {
        DataObject dataObject = null;
        Criteria criteria = new Criteria(Column.getColumn("PatchDependencies", "PATCHID"),
                patchids.toArray(), QueryConstants.IN);
        try {
            // An empty ID list returns null without querying. Callers have to handle a null result
            // both for this case and for a failed query.
            if (!patchids.isEmpty()) {
                dataObject = SyMUtil.getPersistence().get("PatchDependencies", criteria);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Excpetion while getting the depdencies patch DO", ex);
        }
        return dataObject;
    }

    /**
     * Gets the collection ids and suspended collection ids which are associated with the given patch ids.
     */
    public HashMap<String, ArrayList<Long>> getAPDCollectionByPatches(ArrayList patches) {
        HashMap<String, ArrayList<Long>> collections = new HashMap<>();
        Set<Long> collectionIds = new HashSet<>();
        Set<Long> suspendedCollectionIds = new HashSet<>();

        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
            // Join type 2 ties each patch link to its collection status. Only collections that
            // have a status row can appear in the result.
            selectQuery.addJoin(new Join("CollectionToPatch", "CollectionStatus", new String[]{"COLLECTION_ID"},
                    new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), patches.toArray(),
                    QueryConstants.IN);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("CollectionStatus", "COLLECTION_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CollectionStatus", "STATUS"));

            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                Iterator iterator = dataObject.getRows("CollectionStatus");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    // These unboxing casts throw if COLLECTION_ID or STATUS is null. The catch
                    // below then logs the error and stops filling both sets partway through.
                    long collectionId = (long) row.get("COLLECTION_ID");
                    int status = (int) row.get("STATUS");
                    // status 5 marks a suspended collection
                    if (status == 5) {
                        suspendedCollectionIds.add(collectionId);
                    } else {
                        collectionIds.add(collectionId);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception when calling getAPDCollectionByPatches ", ex);
        }
        // Both keys are always present, holding empty lists when nothing matched or the query
        // failed. Using sets means a collection linked to several of the given patches shows up
        // only once.
        collections.put("collections", new ArrayList<>(collectionIds));
        collections.put("suspendedCollections", new ArrayList<>(suspendedCollectionIds));
        return collections;
    }
}
