package com.adventnet.sym.server.common;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeploymentTemplateHandler {
	
	public static final String DEPLOY_TEPLATES_FOLDER_NAME		= "deployment-policies";
	public static final String DEPLOY_TEPLATES_XML_NAME			= "deployment-policies.xml";
	/**
	 * Lazily created singleton; getInstance has no locking, so two threads calling it first at the
	 * same time can each build an instance.
	 */
	private static DeploymentTemplateHandler tempHandler 		= null;
	private Logger logger 										= Logger.getLogger(DeploymentTemplateHandler.class.getName());
	private static Logger actionLogger 							= Logger.getLogger("PatchActionLogger");

	/**
	 * Value stored in IS_REBOOT_WINDOW to tell reboot windows apart from plain deployment windows
	 * in the shared table.
	 */
	private static Integer rebootWindow 						= 1;
	
	public static DeploymentTemplateHandler getInstance() {
		if (tempHandler == null) {
			tempHandler = new DeploymentTemplateHandler();
		}
		return tempHandler;
	}
	
	/**
	 * Returns true when another live template of this customer already uses the name; templateId
	 * -1 means a new template, otherwise that template itself is excluded so it can keep its own
	 * name. Any query failure is swallowed and reported as false.
	 */
	public boolean isTemplateAvailableWithName(String tempName, Long templateId, Long customerId) {
		boolean istempNameAvailable = false;
		try {
			// comparison codes: 0 = equal, 1 = not equal
			Criteria criteria = new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_NAME"), tempName, 0, false);	
			criteria = criteria.and(new Criteria(Column.getColumn("UserToDeployTemplateRel", "CUSTOMER_ID"), customerId, 0));	
			criteria = criteria.and(new Criteria(Column.getColumn("UserToDeployTemplateRel", "IS_TEMPLATE_ALIVE"), Boolean.TRUE, 0));	
			if(templateId != -1 ) {
				criteria = criteria.and(new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), templateId, 1));	
			}
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
			// Join type 2 keeps only templates that have a relation row, so the customer and alive
			// filters always apply.
			Join Join1 = new Join("DeploymentTemplates", "UserToDeployTemplateRel", new String[] {"TEMPLATE_ID"}, new String[] {"TEMPLATE_ID"}, 2);
			selectQuery.addJoin(Join1);
			selectQuery.addSelectColumn(new Column("DeploymentTemplates", "*"));
			selectQuery.addSelectColumn(new Column("UserToDeployTemplateRel", "*"));
			selectQuery.setCriteria(criteria);
			DataObject templateDetailsDO = SyMUtil.getPersistence().get(selectQuery);
			if(!templateDetailsDO.isEmpty()) {
				istempNameAvailable = true;
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return istempNameAvailable;
	}

	/**
	 * Each call inserts a new row; nothing here replaces an existing window, so callers that
	 * rewrite windows clear the old ones first.
	 */
	public void addDeploymentWindow(Long tempId, Properties prop) {
		try {
			DataObject templateDO = SyMUtil.getPersistence().constructDataObject();
			Row tempWindowRow = new Row("DepTemplateToExecWindow");
			tempWindowRow.set("TEMPLATE_ID", tempId);
			tempWindowRow.set("WINDOW_WEEK_OF_MONTH", prop.get("WINDOW_WEEKS"));
			tempWindowRow.set("WINDOW_DAY_OF_WEEK", prop.get("WINDOW_DAYS"));
			tempWindowRow.set("WINDOW_START_TIME", prop.get("WINDOW_START_TIME"));
			tempWindowRow.set("WINDOW_END_TIME", prop.get("WINDOW_STOP_TIME"));
			templateDO.addRow(tempWindowRow);
			templateDO = SyMUtil.getPersistence().add(templateDO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reboot windows leave WINDOW_WEEK_OF_MONTH unset and are marked with rebootWindow; failures
	 * are printed and not passed on, so one bad window does not stop the rest.
	 */
	public void addRebootDeploymentWindow(Long tempId, Properties prop) {
		try {
			DataObject templateDO = SyMUtil.getPersistence().constructDataObject();
			Row tempWindowRow = new Row("DepTemplateToExecWindow");
			tempWindowRow.set("TEMPLATE_ID", tempId);
			tempWindowRow.set("WINDOW_DAY_OF_WEEK", prop.get("WINDOW_DAYS"));
			tempWindowRow.set("WINDOW_START_TIME", prop.get("WINDOW_START_TIME"));
			tempWindowRow.set("WINDOW_END_TIME", prop.get("WINDOW_STOP_TIME"));
			tempWindowRow.set("IS_REBOOT_WINDOW", rebootWindow);
			templateDO.addRow(tempWindowRow);
			templateDO = SyMUtil.getPersistence().add(templateDO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the new template id, or null if anything fails. The template, its relation row and
	 * any postpone row are added in one DataObject so they are written together; reboot windows
	 * are added afterwards and need the generated id.
	 */
	public Long addDeploymentTemplateDetails(Properties prop) {
		Long tempId = null;
		try {
			long time = System.currentTimeMillis();
			DataObject tamplateDO = SyMUtil.getPersistence().constructDataObject();
			Row templateRow = new Row("DeploymentTemplates");
			templateRow.set("TEMPLATE_NAME", prop.get("tempName"));
			templateRow.set("TEMPLATE_DESCRIPTION", prop.get("tempDesc"));
			templateRow.set("INSTALL_OPTION", prop.get("installOption"));
			templateRow.set("ENABLE_PRE_NOTIFY", prop.get("enablePreNotify"));
			templateRow.set("DEPLOY_SKIP_TIMEOUT", prop.get("deployTimeOut"));
			templateRow.set("FORCE_DEPLOY_AFTER", prop.get("forceDeployAfter"));
			templateRow.set("IDLE_TIMEOUT", prop.get("idleTimeOut"));
			templateRow.set("ENABLE_STAGING", prop.get("enableStaging"));
			templateRow.set("ENABLE_WOL", prop.get("enableWOL"));
			templateRow.set("REBOOT_OPTION", prop.get("rebootOption")); 
			templateRow.set("EXCLUDE_SERVER", prop.get("excludeServer"));
			templateRow.set("REBOOT_TITLE", prop.get("rebootTitle"));
			templateRow.set("REBOOT_MESSAGE", prop.get("reboootMessage"));
			templateRow.set("REBOOT_TIMEOUT", prop.get("rebootTime")); 
			templateRow.set("INSTALL_TITLE", prop.get("installTitle"));
			templateRow.set("INSTALL_MESSAGE", prop.get("installMessage"));
			templateRow.set("SKIP_DEPLOYMENT", prop.get("skipDeployment"));
			templateRow.set("SHOW_PROGRESS", prop.get("showProgress"));
			templateRow.set("REBOOT_DURING_AWAKE", prop.get("rebootDuringAwake"));
			templateRow.set("SKIP_REBOOT", prop.get("skipRebootIfNotReq"));
			templateRow.set("CREATION_TIME", time);
			templateRow.set("MODIFIED_TIME", time);
			templateRow.set("RESTART_AND_SHUTDOWN", prop.get("restartAndShutDown"));
			templateRow.set("WEEK_TYPE", prop.get("weekType"));

			Row userToTempRelRow = new Row("UserToDeployTemplateRel");
			// The id is read from the row before it is persisted, so the same generated value
			// links the relation row to the template within the one add.
			userToTempRelRow.set("TEMPLATE_ID", templateRow.get("TEMPLATE_ID"));
			userToTempRelRow.set("CUSTOMER_ID", prop.get("customerID"));
			userToTempRelRow.set("DC_USER_ID", prop.get("userID"));
			userToTempRelRow.set("MODIFIED_BY", prop.get("userID"));
			
			tamplateDO.addRow(templateRow);
			tamplateDO.addRow(userToTempRelRow);
			// rebootOption must be present as an Integer; a missing value makes the cast throw and
			// nothing is saved.
			int rebootOption = (int)prop.get("rebootOption");
			// reboot options 3 and 4 carry postpone settings
			if(rebootOption == 3 || rebootOption == 4) {
				Row postPoneRow = new Row("PostponeRebootOptions");
				postPoneRow.set("TEMPLATE_ID", templateRow.get("TEMPLATE_ID"));
				postPoneRow.set("ALLOWED_POSTPONE_INTERVALS", prop.get("allowedPostponeIntervals"));
				// These enable flags must be present as Booleans whenever option 3 or 4 is chosen,
				// or the cast throws before the add.
				if((boolean) prop.get("force_reboot_after_enable")) {
					postPoneRow.set("FORCE_REBOOT_AFTER", prop.get("forceRebootAfter"));
					if((boolean) prop.get("alert_force_reboot_enable")) {
						postPoneRow.set("ALERT_FORCE_REBOOT", prop.get("alertForceReboot"));
					}
				}
				if((boolean) prop.get("reboot_prompt_enable")) {
					postPoneRow.set("REBOOT_PROMPT_TIME", prop.get("promptTime"));
					postPoneRow.set("REBOOT_PROMPT_DAY", prop.get("promptDay"));
				}
				tamplateDO.addRow(postPoneRow);
			}
			
			tamplateDO = SyMUtil.getPersistence().add(tamplateDO);			
			// The id is taken from the DataObject returned by add, since that copy carries the
			// stored value.
			tempId = (Long) tamplateDO.getFirstValue("DeploymentTemplates", "TEMPLATE_ID");
			// schedule_reboot_values must be present; null throws here after the template is
			// already saved, leaving it without reboot windows. An empty string means no reboot
			// windows.
			String schedule_reboot_values = (String) prop.get("schedule_reboot_values");
			if(!schedule_reboot_values.equals("")) {
				// Each element needs windowDaysValue, startRebootValue and stopRebootValue; a
				// missing key throws and stops the loop, keeping windows added so far.
				JSONArray rebootScheduleArray = new JSONArray(schedule_reboot_values);
				for(int i=0;i<rebootScheduleArray.length();i++) {
					Properties rebootProps = new Properties();
					JSONObject rebootScheduleObj = rebootScheduleArray.getJSONObject(i);
					rebootProps.put("WINDOW_DAYS", rebootScheduleObj.getString("windowDaysValue"));
					rebootProps.put("WINDOW_START_TIME", rebootScheduleObj.getString("startRebootValue"));
					rebootProps.put("WINDOW_STOP_TIME", rebootScheduleObj.getString("stopRebootValue"));
					addRebootDeploymentWindow(tempId, rebootProps);
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return tempId;
	}
	
	/**
	 * Steps run as separate writes, so a failure partway leaves earlier updates in place and later
	 * ones undone.
	 */
	public void updateDeploymentTemplateDetails(Properties prop) {
		try {
			Long tempId = (Long) prop.get("tempId");
			DataObject tamplateDO = getDeploymentTemplateDO(tempId);
			long time = System.currentTimeMillis();
			Row templateRow = tamplateDO.getRow("DeploymentTemplates");
			templateRow.set("TEMPLATE_NAME", prop.get("tempName"));
			templateRow.set("TEMPLATE_DESCRIPTION", prop.get("tempDesc"));
			templateRow.set("INSTALL_OPTION", prop.get("installOption"));
			templateRow.set("ENABLE_PRE_NOTIFY", prop.get("enablePreNotify"));
			templateRow.set("DEPLOY_SKIP_TIMEOUT", prop.get("deployTimeOut"));
			templateRow.set("FORCE_DEPLOY_AFTER", prop.get("forceDeployAfter"));
			templateRow.set("IDLE_TIMEOUT", prop.get("idleTimeOut"));
			templateRow.set("ENABLE_STAGING", prop.get("enableStaging"));
			templateRow.set("ENABLE_WOL", prop.get("enableWOL"));
			templateRow.set("REBOOT_OPTION", prop.get("rebootOption")); 
			templateRow.set("EXCLUDE_SERVER", prop.get("excludeServer"));
			templateRow.set("REBOOT_TITLE", prop.get("rebootTitle"));
			templateRow.set("REBOOT_MESSAGE", prop.get("reboootMessage"));
			templateRow.set("REBOOT_TIMEOUT", prop.get("rebootTime"));
			templateRow.set("INSTALL_TITLE", prop.get("installTitle"));
			templateRow.set("INSTALL_MESSAGE", prop.get("installMessage"));
			templateRow.set("SKIP_DEPLOYMENT", prop.get("skipDeployment"));
			templateRow.set("SHOW_PROGRESS", prop.get("showProgress"));
			templateRow.set("RESTART_AND_SHUTDOWN", prop.get("restartAndShutDown"));
			templateRow.set("REBOOT_DURING_AWAKE", prop.get("rebootDuringAwake"));
			templateRow.set("SKIP_REBOOT", prop.get("skipRebootIfNotReq"));
			templateRow.set("MODIFIED_TIME", time);
			templateRow.set("WEEK_TYPE", prop.get("weekType"));
			tamplateDO.updateRow(templateRow);
			SyMUtil.getPersistence().update(tamplateDO);
			
			int rebootOption = (int)prop.get("rebootOption");
			// reboot options 3 and 4 carry postpone settings; others drop them
			if(rebootOption == 3 || rebootOption == 4) {
				DataObject postPoneDataObject = getPostPoneOptionsDO(tempId);
				Row postponeRow = null;
				boolean addRow = false;
				if(!postPoneDataObject.isEmpty()){
					postponeRow = postPoneDataObject.getRow("PostponeRebootOptions");
				} else {
					postPoneDataObject = SyMUtil.getPersistence().constructDataObject();
					postponeRow = new Row("PostponeRebootOptions");
					addRow = true;
				}
				// When reusing an existing row, disabled features are written as -1 or "--" so
				// stale values from earlier edits are cleared; the add path leaves them unset
				// instead.
				postponeRow.set("TEMPLATE_ID", templateRow.get("TEMPLATE_ID"));
				postponeRow.set("ALLOWED_POSTPONE_INTERVALS", prop.get("allowedPostponeIntervals"));
				if((boolean) prop.get("force_reboot_after_enable")) {
					postponeRow.set("FORCE_REBOOT_AFTER", prop.get("forceRebootAfter"));
					if((boolean) prop.get("alert_force_reboot_enable")) {
						postponeRow.set("ALERT_FORCE_REBOOT", prop.get("alertForceReboot"));
					} else {
						postponeRow.set("ALERT_FORCE_REBOOT", -1);
					}
				} else {
					postponeRow.set("FORCE_REBOOT_AFTER", -1);
					postponeRow.set("ALERT_FORCE_REBOOT", -1);
				}
				if((boolean) prop.get("reboot_prompt_enable")) {
					postponeRow.set("REBOOT_PROMPT_TIME", prop.get("promptTime"));
					postponeRow.set("REBOOT_PROMPT_DAY", prop.get("promptDay"));
				} else {
					postponeRow.set("REBOOT_PROMPT_TIME", "--");
					postponeRow.set("REBOOT_PROMPT_DAY", "--");
				}
				if(addRow) {
					postPoneDataObject.addRow(postponeRow);
					SyMUtil.getPersistence().add(postPoneDataObject);
				} else {
					postPoneDataObject.updateRow(postponeRow);
					SyMUtil.getPersistence().update(postPoneDataObject);
				}
			} else {
				Criteria crit = new Criteria(Column.getColumn("PostponeRebootOptions", "TEMPLATE_ID"), tempId, 0);
				DataAccess.delete("PostponeRebootOptions", crit);
			}
			// All windows for the template are removed before the reboot windows are rebuilt from
			// the request, so the schedule is replaced rather than merged.
			deleteTemplateWindowDetails(tempId);
			
			String schedule_reboot_values = (String) prop.get("schedule_reboot_values");
			if(!schedule_reboot_values.equals("")) {
				JSONArray rebootScheduleArray = new JSONArray(schedule_reboot_values);
				for(int i=0;i<rebootScheduleArray.length();i++) {
					Properties rebootProps = new Properties();
					JSONObject rebootScheduleObj = rebootScheduleArray.getJSONObject(i);
					rebootProps.put("WINDOW_DAYS", rebootScheduleObj.getString("windowDaysValue"));
					rebootProps.put("WINDOW_START_TIME", rebootScheduleObj.getString("startRebootValue"));
					rebootProps.put("WINDOW_STOP_TIME", rebootScheduleObj.getString("stopRebootValue"));
					addRebootDeploymentWindow(tempId, rebootProps);
				}
			}
			// The relation row normally exists; when it does, only MODIFIED_BY changes and
			// customer and owner stay as first created.
			Criteria crit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "TEMPLATE_ID"), tempId, 0);	
			DataObject templateWinDO = SyMUtil.getPersistence().get("UserToDeployTemplateRel", crit);
			if(templateWinDO == null || templateWinDO.isEmpty()) {
				Row userToTempRelRow = new Row("UserToDeployTemplateRel");
				userToTempRelRow.set("TEMPLATE_ID", tempId);
				userToTempRelRow.set("CUSTOMER_ID", prop.get("customerID"));
				userToTempRelRow.set("DC_USER_ID", prop.get("userID"));
				userToTempRelRow.set("MODIFIED_BY", prop.get("userID"));
				templateWinDO.addRow(userToTempRelRow);
				SyMUtil.getPersistence().add(templateWinDO);
			} else {
				Row row = templateWinDO.getRow("UserToDeployTemplateRel");
				row.set("MODIFIED_BY", prop.get("userID"));
				templateWinDO.updateRow(row);
				SyMUtil.getPersistence().update(templateWinDO);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Returns -1 when no default is set, the lookup fails, or the stored template is no longer
	 * alive.
	 */
	public Long getDefaultTemplateId(Long customerId, Long userId, HttpServletRequest request) {
		Long defalutTempId = new Long(-1);
		try {
			Persistence persistence = SyMUtil.getPersistence();
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UserToDefaultDeployTemplateRel"));
			Criteria crit = new Criteria(Column.getColumn("UserToDefaultDeployTemplateRel", "CUSTOMER_ID"), customerId, 0);
			Criteria crit1 = new Criteria(Column.getColumn("UserToDefaultDeployTemplateRel", "DC_USER_ID"), userId, 0);
			crit = crit.and(crit1);
			// Users without Common_Write but with RESTRICT_USER_TASKS only get a default owned by
			// themselves or by the system user.
			if(!request.isUserInRole("Common_Write") && request.isUserInRole("RESTRICT_USER_TASKS")) {
				Join join = new Join("UserToDefaultDeployTemplateRel", "UserToDeployTemplateRel", new String[]{"TEMPLATE_ID"},new String[]{"TEMPLATE_ID"},2);
				selectQuery.addJoin(join);
				Long userIds[] = new Long[2];
				Long sysUserID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
				userIds[0] = userId;
				userIds[1] = sysUserID;
				// comparison code 8 = in
				Criteria crit2 = new Criteria(Column.getColumn("UserToDeployTemplateRel", "DC_USER_ID"), userIds, 8);
				crit = crit.and(crit2);
			}
			selectQuery.setCriteria(crit);
			selectQuery.addSelectColumn(new Column("UserToDefaultDeployTemplateRel", "*"));
			DataObject templateDetailsDO = persistence.get(selectQuery);
			if(!templateDetailsDO.isEmpty()) {
				Row templateRow = templateDetailsDO.getRow("UserToDefaultDeployTemplateRel");
				defalutTempId = (Long) templateRow.get("TEMPLATE_ID");
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		if(isTemplateAlive(defalutTempId)) {
			return defalutTempId;
		}
		return -1L;
	}
	
	/**
	 * Returns null, not an empty list, when the customer has no templates or the lookup fails.
	 */
	public List getTemplatesList(Long customerId) {
		ArrayList templateList = null;
		try {
			DataObject templateDO = getDepTemplateDOForCust(customerId);
			if (!templateDO.isEmpty()) {
				templateList = new ArrayList();
				Iterator iterator = templateDO.getRows("DeploymentTemplates");
				while(iterator.hasNext()) {
					Row row = (Row) iterator.next();
					Hashtable tempHash = new Hashtable();
					tempHash.put("TEMPLATE_ID", row.get("TEMPLATE_ID"));
					tempHash.put("TEMP_NAME", row.get("TEMPLATE_NAME"));
					Criteria tempalteCrit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "TEMPLATE_ID"), row.get("TEMPLATE_ID"),0);
					// Assumes every template row has a matching relation row in the same
					// DataObject; a missing one gives null and a NullPointerException that ends
					// the listing.
					Row userRow = templateDO.getRow("UserToDeployTemplateRel", tempalteCrit);
					tempHash.put("USER_ID", userRow.get("DC_USER_ID"));
					templateList.add(tempHash);
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return templateList;
	}

}
