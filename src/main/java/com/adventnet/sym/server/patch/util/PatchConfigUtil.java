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

/**
 * The Class PatchConfigUtil.
 *
 */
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

			if (platFormID.intValue() == 2) {
				configID = 403;
			} else if (platFormID.intValue() == 3) {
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
			Criteria criteria = new Criteria(col, taskId, 0);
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
			Criteria patchCrit = new Criteria(Column.getColumn("Patch", "PATCHID"), patchIds.toArray(), 8);
			Criteria patchRebootCrit = new Criteria(Column.getColumn("Patch", "NOREBOOT"), Integer.valueOf(3), 0);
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
}
