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
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.logging.Level;
import org.apache.struts.action.DynaActionForm;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import java.io.File;
import java.io.OutputStream;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds default deployment templates per customer, stores per-collection settings and execution
 * windows, and writes each customer's templates to an XML file that is then registered in the
 * metadata repository.
 *
 * Seeds default deployment templates and answers lookups about templates and what is mapped to
 * them. Every method catches its own exceptions, prints the trace and returns a default, so
 * callers never see a failure, only an empty or -1 result.
 */
public class DeploymentTemplateHandler {
	
	/**
	 * Folder and file name of each customer's template export. generateDeploymentSettingsXMLs and
	 * generateMetaDataXMLs spell the same literal strings instead of reading these constants, so a
	 * rename has to be made in all three places to keep the written file and its repository entry
	 * in step.
	 */
	public static final String DEPLOY_TEPLATES_FOLDER_NAME		= "deployment-policies";
	public static final String DEPLOY_TEPLATES_XML_NAME			= "deployment-policies.xml";
	/**
	 * Shared instance created by the first getInstance call; besides the logger it holds no
	 * instance state, so every caller works through the same object.
	 */
	private static DeploymentTemplateHandler tempHandler 		= null;
	private Logger logger 										= Logger.getLogger(DeploymentTemplateHandler.class.getName());
	/**
	 * Separate named logger for template deletions and for failures in getWOLConfigDetails, so
	 * those events are kept apart from the class logger's output.
	 */
	private static Logger actionLogger 							= Logger.getLogger("PatchActionLogger");

	/**
	 * Value stored in DepTemplateToExecWindow.IS_REBOOT_WINDOW to mark a reboot window. Queries
	 * compare against it with EQUAL to read reboot windows and with NOT_EQUAL to read deployment
	 * windows, so both kinds share one table keyed by TEMPLATE_ID.
	 */
	private static Integer rebootWindow 						= 1;
	
	/**
	 * Returns the shared handler and creates it on first use; no setup call is needed before using
	 * the instance methods.
	 */
	public static DeploymentTemplateHandler getInstance() {
		if (tempHandler == null) {
			tempHandler = new DeploymentTemplateHandler();
		}
		return tempHandler;
	}
	
	/**
	 * Returns true when another live template of the same customer already uses tempName. When
	 * editing, pass the template's own id as templateId so that keeping its current name does not
	 * clash with itself; pass -1 for a new template. Any failure, including a null templateId that
	 * fails to unbox in the comparison below, is printed and reported as false.
	 */
	public boolean isTemplateAvailableWithName(String tempName, Long templateId, Long customerId) {
		boolean istempNameAvailable = false;
		try {
			// comparison codes: 0 = equal, 1 = not equal
			Criteria criteria = new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_NAME"), tempName, QueryConstants.EQUAL, false);	
			// Only relation rows of this customer that are still alive count, so the names of
			// soft-deleted templates (see markTemplateAsNotAlive) can be used again.
			criteria = criteria.and(new Criteria(Column.getColumn("UserToDeployTemplateRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));	
			criteria = criteria.and(new Criteria(Column.getColumn("UserToDeployTemplateRel", "IS_TEMPLATE_ALIVE"), Boolean.TRUE, QueryConstants.EQUAL));	
			// With -1 every live template of the customer is checked; any other id is left out of
			// the match.
			if(templateId != -1 ) {
				criteria = criteria.and(new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), templateId, QueryConstants.NOT_EQUAL));	
			}
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
			// The inner join drops templates that have no UserToDeployTemplateRel row, because the
			// customer and the alive state live only on that row.
			Join Join1 = new Join("DeploymentTemplates", "UserToDeployTemplateRel", new String[] {"TEMPLATE_ID"}, new String[] {"TEMPLATE_ID"}, Join.INNER_JOIN);
			selectQuery.addJoin(Join1);
			selectQuery.addSelectColumn(new Column("DeploymentTemplates", "*"));
			selectQuery.addSelectColumn(new Column("UserToDeployTemplateRel", "*"));
			selectQuery.setCriteria(criteria);
			DataObject templateDetailsDO = SyMUtil.getPersistence().get(selectQuery);
			// A single matching row is enough; no count is taken.
			if(!templateDetailsDO.isEmpty()) {
				istempNameAvailable = true;
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return istempNameAvailable;
	}

	/**
	 * Inserts one deployment window for an existing template in its own add call. prop uses the
	 * keys WINDOW_WEEKS, WINDOW_DAYS, WINDOW_START_TIME and WINDOW_STOP_TIME, and WINDOW_STOP_TIME
	 * is stored in the column WINDOW_END_TIME. IS_REBOOT_WINDOW is not set here. Failures are
	 * printed and the caller is not told.
	 */
	public void addDeploymentWindow(Long tempId, Properties prop) {
		try {
			// A fresh DataObject per call means each window is committed on its own, independent
			// of the template row.
			DataObject templateDO = SyMUtil.getPersistence().constructDataObject();
			Row tempWindowRow = new Row("DepTemplateToExecWindow");
			tempWindowRow.set("TEMPLATE_ID", tempId);
			tempWindowRow.set("WINDOW_WEEK_OF_MONTH", prop.get("WINDOW_WEEKS"));
			tempWindowRow.set("WINDOW_DAY_OF_WEEK", prop.get("WINDOW_DAYS"));
			tempWindowRow.set("WINDOW_START_TIME", prop.get("WINDOW_START_TIME"));
			tempWindowRow.set("WINDOW_END_TIME", prop.get("WINDOW_STOP_TIME"));
			templateDO.addRow(tempWindowRow);
			// The stored DataObject is kept only in a local variable, so the caller does not get
			// the new window's generated values.
			templateDO = SyMUtil.getPersistence().add(templateDO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts one reboot window. The row has the same shape as in addDeploymentWindow, but it has
	 * no week-of-month value and it sets IS_REBOOT_WINDOW to rebootWindow, which keeps it out of
	 * every deployment-window query in this class. The add and update paths call it once per entry
	 * of the schedule_reboot_values JSON.
	 */
	public void addRebootDeploymentWindow(Long tempId, Properties prop) {
		try {
			DataObject templateDO = SyMUtil.getPersistence().constructDataObject();
			Row tempWindowRow = new Row("DepTemplateToExecWindow");
			tempWindowRow.set("TEMPLATE_ID", tempId);
			tempWindowRow.set("WINDOW_DAY_OF_WEEK", prop.get("WINDOW_DAYS"));
			tempWindowRow.set("WINDOW_START_TIME", prop.get("WINDOW_START_TIME"));
			tempWindowRow.set("WINDOW_END_TIME", prop.get("WINDOW_STOP_TIME"));
			// getRebootWindowDetails selects on this flag; without it the row would be listed
			// among the deployment windows.
			tempWindowRow.set("IS_REBOOT_WINDOW", rebootWindow);
			templateDO.addRow(tempWindowRow);
			templateDO = SyMUtil.getPersistence().add(templateDO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates a template from form values and returns its new TEMPLATE_ID, or null when anything
	 * before the insert fails. The template row, its owner relation row and, for reboot options 3
	 * and 4, a postpone row are added in one call; reboot windows are added afterwards, one call
	 * each. The key reboootMessage is spelled with three o's, and callers must use that exact
	 * spelling or REBOOT_MESSAGE gets null.
	 */
	public Long addDeploymentTemplateDetails(Properties prop) {
		Long tempId = null;
		try {
			// One timestamp fills both CREATION_TIME and MODIFIED_TIME.
			long time = System.currentTimeMillis();
			DataObject tamplateDO = SyMUtil.getPersistence().constructDataObject();
			Row templateRow = new Row("DeploymentTemplates");
			// Each column takes its value straight from prop, so a missing key passes null to the
			// row rather than a value chosen here.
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

			// The relation row ties the template to a customer and an owner. Every customer-scoped
			// lookup in this class joins through it, so a template saved without this row would
			// not show up in any list or name check.
			Row userToTempRelRow = new Row("UserToDeployTemplateRel");
			// TEMPLATE_ID is read from the template row before it is saved and copied into the
			// relation row. Both rows go into the same DataObject and are stored by the single add
			// call below.
			userToTempRelRow.set("TEMPLATE_ID", templateRow.get("TEMPLATE_ID"));
			userToTempRelRow.set("CUSTOMER_ID", prop.get("customerID"));
			userToTempRelRow.set("DC_USER_ID", prop.get("userID"));
			userToTempRelRow.set("MODIFIED_BY", prop.get("userID"));
			
			tamplateDO.addRow(templateRow);
			tamplateDO.addRow(userToTempRelRow);
			// The (int) cast unboxes an Integer taken from prop, so a missing rebootOption throws
			// NullPointerException here. The catch prints it and nothing is saved, because the add
			// call comes later.
			int rebootOption = (int)prop.get("rebootOption");
			// reboot options 3 and 4 carry postpone settings
			if(rebootOption == 3 || rebootOption == 4) {
				Row postPoneRow = new Row("PostponeRebootOptions");
				postPoneRow.set("TEMPLATE_ID", templateRow.get("TEMPLATE_ID"));
				postPoneRow.set("ALLOWED_POSTPONE_INTERVALS", prop.get("allowedPostponeIntervals"));
				// The three enable flags must be Boolean values in prop; a missing one throws
				// before the add, and nothing is saved. On a new row the values of disabled
				// options are simply not set, whereas the update path writes -1 or "--" for them.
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
			
			// add returns the stored DataObject, and getFirstValue reads the generated TEMPLATE_ID
			// from it.
			tamplateDO = SyMUtil.getPersistence().add(tamplateDO);			
			// tempId is set before the reboot windows are parsed. A malformed
			// schedule_reboot_values string is printed by the catch, but the new id is still
			// returned, and the template is left without reboot windows.
			tempId = (Long) tamplateDO.getFirstValue("DeploymentTemplates", "TEMPLATE_ID");
			// No schedule_reboot_values (the plain template form sends none) or an empty string
			// means no reboot windows.
			String schedule_reboot_values = (String) prop.get("schedule_reboot_values");
			// Example:
			// [{"windowDaysValue":"2,3","startRebootValue":"22:00","stopRebootValue":"23:30"}]
			// adds one reboot window for days 2 and 3. Each key is read with getString, so an
			// entry without a key throws and no further windows are added.
			if(schedule_reboot_values != null && !schedule_reboot_values.equals("")) {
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
	 * Rewrites an existing template from the same prop keys as addDeploymentTemplateDetails, plus
	 * tempId, and leaves CREATION_TIME untouched. The steps run in a fixed order: template row,
	 * postpone row, removal of every window, re-creation of the reboot windows, then the relation
	 * row. Each step commits on its own, so a failure part way leaves the earlier steps saved.
	 * Deployment windows are not re-created here and must be added afterwards with
	 * addDeploymentWindow.
	 */
	public void updateDeploymentTemplateDetails(Properties prop) {
		try {
			Long tempId = (Long) prop.get("tempId");
			// The template must already exist; this method never inserts a DeploymentTemplates
			// row.
			DataObject tamplateDO = getDeploymentTemplateDO(tempId);
			long time = System.currentTimeMillis();
			// Every column is replaced from prop, so callers must send all fields and not only the
			// changed ones; a missing key passes null to the row.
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
			// The template row is committed before the postpone and window steps, so it stays
			// updated even if a later step throws.
			SyMUtil.getPersistence().update(tamplateDO);
			
			// Same unboxing rule as in the add path: rebootOption must be present as an Integer.
			int rebootOption = (int)prop.get("rebootOption");
			// reboot options 3 and 4 carry postpone settings; others drop them
			if(rebootOption == 3 || rebootOption == 4) {
				// getPostPoneOptionsDO uses an inner join, so an empty result means the template
				// has no postpone row yet; one is built and inserted instead of updated.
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
				postponeRow.set("TEMPLATE_ID", templateRow.get("TEMPLATE_ID"));
				postponeRow.set("ALLOWED_POSTPONE_INTERVALS", prop.get("allowedPostponeIntervals"));
				// On update, disabled options are overwritten with -1 for the numeric fields and
				// "--" for prompt time and day rather than left as they were.
				// setTemplateDetailsInForm turns "--" back into empty strings, and
				// getTemplateDetailsHashWithoutWindow shows no prompt message for it.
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
				// addRow records whether the postpone row came from the database, which decides
				// between insert and update here.
				if(addRow) {
					postPoneDataObject.addRow(postponeRow);
					SyMUtil.getPersistence().add(postPoneDataObject);
				} else {
					postPoneDataObject.updateRow(postponeRow);
					SyMUtil.getPersistence().update(postPoneDataObject);
				}
			} else {
				// Any other reboot option deletes the postpone row, so moving a template away from
				// option 3 or 4 discards its postpone settings.
				Criteria crit = new Criteria(Column.getColumn("PostponeRebootOptions", "TEMPLATE_ID"), tempId, QueryConstants.EQUAL);
				DataAccess.delete("PostponeRebootOptions", crit);
			}
			// Deletes every window of the template, deployment and reboot alike, because the
			// delete matches on TEMPLATE_ID only. Only the reboot windows are rebuilt below from
			// schedule_reboot_values.
			deleteTemplateWindowDetails(tempId);
			
			String schedule_reboot_values = (String) prop.get("schedule_reboot_values");
			if(schedule_reboot_values != null && !schedule_reboot_values.equals("")) {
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
			// The relation row is looked up by template only. If none exists it is created for the
			// given customer and user; otherwise only MODIFIED_BY changes, so an edit never moves
			// the owner or the customer.
			Criteria crit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "TEMPLATE_ID"), tempId, QueryConstants.EQUAL);	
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
	 * Returns the user's default template within the customer, or -1 when none is set, when the
	 * query fails, or when the stored template is marked not alive. request supplies the caller's
	 * roles.
	 */
	public Long getDefaultTemplateId(Long customerId, Long userId, HttpServletRequest request) {
		Long defalutTempId = new Long(-1);
		try {
			Persistence persistence = SyMUtil.getPersistence();
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UserToDefaultDeployTemplateRel"));
			Criteria crit = new Criteria(Column.getColumn("UserToDefaultDeployTemplateRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
			Criteria crit1 = new Criteria(Column.getColumn("UserToDefaultDeployTemplateRel", "DC_USER_ID"), userId, QueryConstants.EQUAL);
			crit = crit.and(crit1);
			// A user without Common_Write but with RESTRICT_USER_TASKS only gets a default owned
			// by themselves or by the system user; the join to UserToDeployTemplateRel exists only
			// for this filter.
			if(!request.isUserInRole("Common_Write") && request.isUserInRole("RESTRICT_USER_TASKS")) {
				Join join = new Join("UserToDefaultDeployTemplateRel", "UserToDeployTemplateRel", new String[]{"TEMPLATE_ID"},new String[]{"TEMPLATE_ID"},Join.INNER_JOIN);
				selectQuery.addJoin(join);
				Long userIds[] = new Long[2];
				// The system user's id is looked up on every call, and it fills the second slot of
				// the IN list.
				Long sysUserID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
				userIds[0] = userId;
				userIds[1] = sysUserID;
				// comparison code 8 = in
				Criteria crit2 = new Criteria(Column.getColumn("UserToDeployTemplateRel", "DC_USER_ID"), userIds, QueryConstants.IN);
				crit = crit.and(crit2);
			}
			selectQuery.setCriteria(crit);
			selectQuery.addSelectColumn(new Column("UserToDefaultDeployTemplateRel", "*"));
			// changeDefaultTemplate keeps one row per customer and user, and getRow takes the
			// first row returned.
			DataObject templateDetailsDO = persistence.get(selectQuery);
			if(!templateDetailsDO.isEmpty()) {
				Row templateRow = templateDetailsDO.getRow("UserToDefaultDeployTemplateRel");
				defalutTempId = (Long) templateRow.get("TEMPLATE_ID");
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		// isTemplateAlive reports true when no not-alive relation row matches, so -1 passes
		// through unchanged and only a soft-deleted default turns into -1.
		if(isTemplateAlive(defalutTempId)) {
			return defalutTempId;
		}
		return -1L;
	}
	
	/**
	 * Lists the customer's templates that the current login may see, as Hashtables with
	 * TEMPLATE_ID, TEMP_NAME and USER_ID. Returns null, not an empty list, when there are no
	 * templates or the lookup fails, so callers must check for null.
	 */
	public List getTemplatesList(Long customerId) {
		ArrayList templateList = null;
		try {
			DataObject templateDO = getDepTemplateDOForCust(customerId);
			if (!templateDO.isEmpty()) {
				templateList = new ArrayList();
				// Rows arrive in TEMPLATE_NAME order from getDepTemplateDOForCust, and the list
				// keeps that order.
				Iterator iterator = templateDO.getRows("DeploymentTemplates");
				while(iterator.hasNext()) {
					Row row = (Row) iterator.next();
					Hashtable tempHash = new Hashtable();
					tempHash.put("TEMPLATE_ID", row.get("TEMPLATE_ID"));
					tempHash.put("TEMP_NAME", row.get("TEMPLATE_NAME"));
					// The matching relation row is searched inside the DataObject already fetched,
					// so no extra query runs per template.
					Criteria tempalteCrit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "TEMPLATE_ID"), row.get("TEMPLATE_ID"),QueryConstants.EQUAL);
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

	/**
	 * JSON form of getTemplatesList with every value turned into a string. Unlike that method, it
	 * returns an empty array, never null, when there are no templates or the lookup fails.
	 */
	public JSONArray getJsonArrayTemplatesList(Long customerId){

		JSONArray responseTempArray = new JSONArray();
		JSONObject childTempResponseObject = null;

		try{

			DataObject templateDO=getDepTemplateDOForCust(customerId);

			if(!templateDO.isEmpty()){
				Iterator iterator=templateDO.getRows("DeploymentTemplates");
				while(iterator.hasNext()){

					childTempResponseObject = new JSONObject();

					Row row=(Row)iterator.next();
					Hashtable h=new Hashtable();

					// Ids are written as text through String.valueOf; a null value becomes the
					// text null.
					childTempResponseObject.put("TEMPLATE_ID",String.valueOf(row.get("TEMPLATE_ID")));
					childTempResponseObject.put("TEMP_NAME",(String)row.get("TEMPLATE_NAME"));

					Criteria tempalteCrit=new Criteria(Column.getColumn("UserToDeployTemplateRel", "TEMPLATE_ID"), row.get("TEMPLATE_ID"), QueryConstants.EQUAL);
					Row userRow=templateDO.getRow("UserToDeployTemplateRel", tempalteCrit);
					childTempResponseObject.put("USER_ID",String.valueOf(userRow.get("DC_USER_ID")));

					responseTempArray.put(childTempResponseObject);
				}

			}


		}catch(Exception ee){
			ee.printStackTrace();
		}
		return responseTempArray;
	}

	/**
	 * Soft delete: sets IS_TEMPLATE_ALIVE and SET_AS_DEFAULT to false on every relation row of the
	 * template. The template and its windows stay in place, so collections and tasks that point to
	 * it keep their mapping; deleteTemplateIfNotInUse and deleteNotAliveDeploymentPolicies remove
	 * it later, once nothing uses it.
	 */
	public void markTemplateAsNotAlive(Long tempId){


		try{

			// The update runs by criteria directly in the database, without loading the rows
			// first.
			UpdateQuery updateQuery=new UpdateQueryImpl("UserToDeployTemplateRel");
			Criteria criteria=new Criteria(Column.getColumn("UserToDeployTemplateRel","TEMPLATE_ID"),tempId,QueryConstants.EQUAL);
			updateQuery.setUpdateColumn("IS_TEMPLATE_ALIVE", Boolean.FALSE);
			updateQuery.setUpdateColumn("SET_AS_DEFAULT", Boolean.FALSE);
			updateQuery.setCriteria(criteria);
			SyMUtil.getPersistence().update(updateQuery);

		}catch(Exception ee){
			ee.printStackTrace();
		}
	}


	/**
	 * Returns false only when the template has no live configuration collection, no direct task
	 * mapping, no collection-linked task and no test group. The result starts as true, so any
	 * failure counts as in use and a failed check never lets a template be deleted.
	 */
	public boolean isTemplateInUse(Long tempId){

		boolean isTemplateInUse=true;


		// Check whether Template is used in collections
		try{
			DataObject collToTemplateDO=getCollectionsForTemplate(tempId);

			// The task and test-group queries run only when no collection uses the template. The
			// helper queries return null on failure, and calling isEmpty on null throws into the
			// catch, which also leaves the result true.
			if(collToTemplateDO.isEmpty()){

				// Check whether Template is used in tasks or test groups
				DataObject  taskToTemplateDO=getTasksForTemplate(tempId);
				DataObject apdtaskToTemplateDO=getAPDTasksForTemplate(tempId);


				DataObject testgroupDO=getTestGroupForTemplate(tempId);

				if(taskToTemplateDO.isEmpty() && apdtaskToTemplateDO.isEmpty() && testgroupDO.isEmpty()){
					isTemplateInUse=false;
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		return isTemplateInUse;

	}

	/**
	 * Sets the default template of one user within one customer: the row is inserted on first use
	 * and otherwise has its TEMPLATE_ID replaced, so each user and customer pair keeps a single
	 * row. The template is not checked for being alive here; getDefaultTemplateId filters that
	 * when reading.
	 */
	public void changeDefaultTemplate(Long tempId,Long customerId,Long userId){
		DataObject dataObject=null;
		try{

			SelectQuery sq=new SelectQueryImpl(Table.getTable("UserToDefaultDeployTemplateRel"));
			sq.addSelectColumn(Column.getColumn("UserToDefaultDeployTemplateRel", "*"));
			Criteria crit=new Criteria(Column.getColumn("UserToDefaultDeployTemplateRel", "DC_USER_ID"),userId,QueryConstants.EQUAL);
			crit=crit.and(new Criteria(Column.getColumn("UserToDefaultDeployTemplateRel", "CUSTOMER_ID"),customerId,QueryConstants.EQUAL));

			sq.setCriteria(crit);
			dataObject=SyMUtil.getPersistence().get(sq);

			// No row yet for this user and customer, so one is built and inserted.
			if((dataObject==null) || (dataObject.isEmpty()))
			{
				dataObject=SyMUtil.getPersistence().constructDataObject();
				Row defaultTemplateRow=new Row("UserToDefaultDeployTemplateRel");
				defaultTemplateRow.set("DC_USER_ID",userId);
				defaultTemplateRow.set("CUSTOMER_ID",customerId);
				defaultTemplateRow.set("TEMPLATE_ID",tempId);
				dataObject.addRow(defaultTemplateRow);
				SyMUtil.getPersistence().add(dataObject);
			}else{
				Row row =dataObject.getRow("UserToDefaultDeployTemplateRel");
				row.set("TEMPLATE_ID",tempId);
				dataObject.updateRow(row);
				SyMUtil.getPersistence().update(dataObject);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Hard delete of the template row by id. Unlike most methods here it passes exceptions to the
	 * caller; the callers in this class first confirm that the template is not alive and not in
	 * use.
	 */
	public static void deleteDeploymentTemplate(Long templateId) throws Exception{
		Persistence persistence = SyMUtil.getPersistence();
		Criteria crit = new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), templateId,QueryConstants.EQUAL);
		persistence.delete(crit);
	}

	/**
	 * Reads only the DeploymentTemplates row of the id, without windows or relation rows.
	 */
	private static DataObject getDeploymentTemplateDO(Long tempId) throws Exception{
		Criteria crit = new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), tempId,QueryConstants.EQUAL);
		DataObject deeploymentTemplateDO = SyMUtil.getPersistence().get("DeploymentTemplates", crit);
		return deeploymentTemplateDO;
	}

	/**
	 * Inner join, so the result is empty when the template has no postpone row. Only the
	 * TEMPLATE_ID and REBOOT_OPTION_ID columns of the postpone table are selected.
	 */
	private static DataObject getPostPoneOptionsDO(Long tempId) throws Exception {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
		selectQuery.addJoin(new Join("DeploymentTemplates", "PostponeRebootOptions",  new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.INNER_JOIN));
		selectQuery.addSelectColumn(Column.getColumn("PostponeRebootOptions", "TEMPLATE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("PostponeRebootOptions", "REBOOT_OPTION_ID"));
		selectQuery.setCriteria(new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), tempId, QueryConstants.EQUAL));
		return SyMUtil.getPersistence().get(selectQuery);
	}

	/**
	 * Reads the template's relation rows; getTemplateUser uses the first one.
	 */
	private static DataObject getDeploymentTemplateUSERDO(Long tempId) throws Exception{
		Criteria crit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "TEMPLATE_ID"), tempId,QueryConstants.EQUAL);
		DataObject deeploymentTemplateDO = SyMUtil.getPersistence().get("UserToDeployTemplateRel", crit);
		return deeploymentTemplateDO;
	}

	/**
	 * Loads templates joined to their relation rows for the current login, sorted by name in
	 * ascending order. Restricted users (RESTRICT_USER_TASKS without Common_Write) see only their
	 * own templates and the system user's. When custId is null no customer or alive filter is
	 * added, so not-alive templates can be returned. Returns null when the query fails.
	 */
	private static DataObject getDepTemplateDOForCust(Long custId) throws Exception{
		DataObject deeploymentTemplateDO = null;
		try {
			Persistence persistence = SyMUtil.getPersistence();
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));	 			
			Join Join1 = new Join("DeploymentTemplates", "UserToDeployTemplateRel",  new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.INNER_JOIN);				
			selectQuery.addJoin(Join1);
			Criteria crit = null;
			Long sysUserID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
			
			// The role check uses the login of the current request context, so the same call can
			// return different lists for different signed-in users.
			Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "Common_Write");			
			boolean isStrictMode=DCCoreUserHandler.isUserInRole(loginID,"RESTRICT_USER_TASKS");
			if(!isAdmin && isStrictMode){
				crit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "DC_USER_ID"), ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(), QueryConstants.EQUAL);
				if(sysUserID!=null){
					// The OR is built first, so the customer and alive conditions added below
					// apply to both owners.
					crit = crit.or(new Criteria(Column.getColumn("UserToDeployTemplateRel", "DC_USER_ID"), sysUserID, QueryConstants.EQUAL));
				}
			}

			// Both branches add the same two conditions; they differ only in whether there is
			// already a user filter to combine them with.
			if(custId != null){
				if(crit != null){
					crit = crit.and(new Criteria(Column.getColumn("UserToDeployTemplateRel", "CUSTOMER_ID"), custId, QueryConstants.EQUAL));
					crit = crit.and(new Criteria(Column.getColumn("UserToDeployTemplateRel", "IS_TEMPLATE_ALIVE"), true, QueryConstants.EQUAL));
				}else{
					crit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "CUSTOMER_ID"), custId,QueryConstants.EQUAL);
					crit = crit.and(new Criteria(Column.getColumn("UserToDeployTemplateRel", "IS_TEMPLATE_ALIVE"), true, QueryConstants.EQUAL));
				}

			}

			if(crit != null){
				selectQuery.setCriteria(crit);
			}

			// All columns of both tables are selected because the list builders read the relation
			// row out of this same result.
			selectQuery.addSelectColumn(new Column("DeploymentTemplates", "*"));
			selectQuery.addSelectColumn(new Column("UserToDeployTemplateRel", "*"));

			Column nameCol = Column.getColumn("DeploymentTemplates", "TEMPLATE_NAME");
			// Sorted by template name in ascending order; both list methods keep this order.
			SortColumn sortCol = new SortColumn(nameCol, true);
			selectQuery.addSortColumn(sortCol);

			deeploymentTemplateDO = persistence.get(selectQuery);		

		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return deeploymentTemplateDO;
	}


	/**
	 * Deletes all windows of the template, deployment and reboot windows alike, since the criteria
	 * checks TEMPLATE_ID only.
	 */
	private static void deleteTemplateWindowDetails(Long templateId) throws Exception{
		Persistence persistence = SyMUtil.getPersistence();
		Criteria crit = new Criteria(Column.getColumn("DepTemplateToExecWindow", "TEMPLATE_ID"), templateId,QueryConstants.EQUAL);
		persistence.delete(crit);
	}

	/**
	 * Removes every relation row of the template, which takes it out of all customer-scoped lists
	 * and name checks.
	 */
	private static void deleteuserToTemplateRel(Long templateId) throws Exception{
		Persistence persistence = SyMUtil.getPersistence();
		Criteria crit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "TEMPLATE_ID"), templateId,QueryConstants.EQUAL);
		persistence.delete(crit);
	}



	//functions to retrieve deployment details

	public Hashtable getTemplateDetailsHashForCollnId(Long collnId) {
		// A collection without a mapping yields -1, and the details hash for -1 comes back holding
		// only the empty window summary keys.
		Long tempId = getDeployTemplateMapped(collnId);
		return getTemplateDetailsHash(tempId,-1L);
	}	

	/**
	 * Convenience overload that gives the same result as passing -1 for created_time.
	 */
	public Hashtable getTemplateDetailsHash(Long tempId)
	{
		return getTemplateDetailsHash(tempId,-1L);
	}
	/**
	 * Builds a display hash: the template fields from getTemplateDetailsHashWithoutWindow, plus
	 * one Hashtable per deployment window with localized weeks, localized days and a start-to-end
	 * time. created_time is not passed on; the base hash is always built with -1.
	 */
	public Hashtable getTemplateDetailsHash(Long tempId,Long created_time) {

		Hashtable templateHash = new Hashtable();

		try{
			String windowWeeksString = "";
			String windowDaysString = "";
			String window_time = "";
			String install_option_str = "";
			// Its WEEK_TYPE entry is needed below to label the weeks, so this call has to come
			// before the window loop.
			templateHash =  getTemplateDetailsHashWithoutWindow(tempId,(long) -1);

			// getDepWindowDO excludes reboot windows, so only deployment windows are described.
			DataObject templateDetailsDO = getDepWindowDO(tempId);
			if(!templateDetailsDO.isEmpty())
			{
				Iterator windIt = templateDetailsDO.getRows("DepTemplateToExecWindow");
				// The array is sized from the row count, so the loop fills every slot.
				Hashtable depWindowHash[] = new Hashtable[templateDetailsDO.size("DepTemplateToExecWindow")];
				int i=0;
				while(windIt.hasNext())
				{
					Row windowRow = (Row) windIt.next();
					depWindowHash[i] = new Hashtable();

					String windowWeeks = (String)windowRow.get("WINDOW_WEEK_OF_MONTH");

					// The full list 1,2,3,4,5 gets one all-weeks label. Any other list is labelled
					// week by week: ordinal labels for WEEK_TYPE 1 and labels relative to the
					// reference Tuesday otherwise (see getWeeksString).
					if(windowWeeks.equals("1,2,3,4,5")) {
						windowWeeksString = I18N.getMsg("desktopcentral.patch.common.all_weeks");
					}else{
						// WEEK_TYPE is unboxed from the base hash, so a template whose base hash
						// is empty throws here, and the catch returns the hash built so far.
						int weekType = (Integer)templateHash.get("WEEK_TYPE");
						windowWeeksString = getWeeksString(windowWeeks, weekType);
					}

					depWindowHash[i].put("WINDOW_WEEKS", windowWeeksString);

					String windowDays = (String)windowRow.get("WINDOW_DAY_OF_WEEK");
					if(windowDays.equals("1,2,3,4,5,6,7")) {
						windowDaysString = I18N.getMsg("dc.common.scheduler.all_days");
					}else{

						windowDaysString = SchedulerUtil.getInstance().getDaysString(windowDays);
					}

					depWindowHash[i].put("WINDOW_DAYS", windowDaysString);


					String windowStartTime = (String)windowRow.get("WINDOW_START_TIME");
					String windowEndTime = (String)windowRow.get("WINDOW_END_TIME");
					// Example: start 09:00 and end 18:00 give "09:00\tto\t18:00".
					window_time = windowStartTime + "\tto\t" + windowEndTime;
					depWindowHash[i].put("WINDOW_TIME", window_time);

					i++;
				}

				templateHash.put("DEPLOYMENT_WINDOW", depWindowHash);
				// Stores the last index rather than the count: three windows give 2.
				// setTemplateDetailsInForm, whose index starts at 1, stores the actual count under
				// the same key name.
				templateHash.put("DEPLOYMENT_WINDOW_COUNT",  i-1);
				templateHash.put("HAS_REB_WIN",  false);
			} 

			// These summary keys hold the strings of the last window processed, or empty strings
			// when the template has no deployment window. INSTALL_OPTION_STR is always an empty
			// string.
			templateHash.put("WINDOW_WEEKS_STR", windowWeeksString);
			templateHash.put("WINDOW_DAYS_STR", windowDaysString);
			templateHash.put("WINDOW_TIME", window_time);
			templateHash.put("INSTALL_OPTION_STR", install_option_str);
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		return templateHash;


	}
	
	/**
	 * This method is used to set the template details to the {@link DynaActionForm}
	 * @param tempId templateId 
	 * @param templateForm {@link DynaActionForm} to set
	 */
	public void setTemplateDetailsInForm(Long tempId, DynaActionForm templateForm){
		try
		{
			// getTemplateDetailsDO inner-joins the window table, so a template without any window
			// row loads as empty and the form is left untouched. A failed query returns null, and
			// the isEmpty call then throws into the catch.
			DataObject templateDetailsDO = this.getTemplateDetailsDO(tempId);
			if(!templateDetailsDO.isEmpty())
			{
				Row templateRow = templateDetailsDO.getRow("DeploymentTemplates");
				templateForm.set("TEMPLATE_ID", (Long) templateRow.get("TEMPLATE_ID"));
				templateForm.set("TEMPLATE_NAME", templateRow.get("TEMPLATE_NAME"));
				templateForm.set("TEMPLATE_DESCRIPTION", templateRow.get("TEMPLATE_DESCRIPTION"));
				templateForm.set("INSTALL_OPTION", (Integer) templateRow.get("INSTALL_OPTION"));
				// WEEK_TYPE is kept for the SCHEDULE_TEXT of each window, which is built at the
				// end of this method.
				int weekType = (Integer) templateRow.get("WEEK_TYPE");
				Integer notify = 0;
				// Boolean columns are turned into the 0 or 1 Integers that these form fields hold.
				if((Boolean)templateRow.get("ENABLE_PRE_NOTIFY")){
					notify = 1;
				}
				templateForm.set("ENABLE_PRE_NOTIFY", notify);
				templateForm.set("SKIP_DEPLOYMENT", (Integer) templateRow.get("SKIP_DEPLOYMENT"));
				templateForm.set("INSTALL_TITLE", templateRow.get("INSTALL_TITLE"));
				templateForm.set("INSTALL_MESSAGE", templateRow.get("INSTALL_MESSAGE"));
				templateForm.set("DEPLOY_SKIP_TIMEOUT", (Integer) templateRow.get("DEPLOY_SKIP_TIMEOUT"));
				templateForm.set("FORCE_DEPLOY_AFTER", (Integer) templateRow.get("FORCE_DEPLOY_AFTER"));
				templateForm.set("IDLE_TIMEOUT", (Integer) templateRow.get("IDLE_TIMEOUT"));
				templateForm.set("SHOW_PROGRESS", (Integer) templateRow.get("SHOW_PROGRESS"));
				templateForm.set("REBOOT_DURING_AWAKE", (Boolean) templateRow.get("REBOOT_DURING_AWAKE"));
				templateForm.set("RESTART_AND_SHUTDOWN", (Boolean) templateRow.get("RESTART_AND_SHUTDOWN"));
				// The stored REBOOT_OPTION packs two choices. 1 and 2 go to the form unchanged; 3
				// and 4 become 1 and 2 with REBOOT_SHUTDOWN_TYPE 1; 5 and above become 1 and 2
				// with REBOOT_SCHEDULE_TYPE 1. Example: a stored 4 gives REBOOT_OPTION 2,
				// REBOOT_SHUTDOWN_TYPE 1 and REBOOT_SCHEDULE_TYPE 0; a stored 6 gives 2, 0 and 1.
				Integer rebOption = (Integer) templateRow.get("REBOOT_OPTION");
				Integer rebootOption = rebOption;
				Integer rebootType = 0;
				Integer rebootScheduleType = 0;
				if(rebOption > 2 && rebOption < 5){
					rebootOption = rebOption - 2;
					rebootType = 1;
				}
				if(rebOption > 4){
					rebootOption = rebOption - 4;
					rebootScheduleType = 1;
				}
				templateForm.set("REBOOT_OPTION", rebootOption);
				templateForm.set("REBOOT_SHUTDOWN_TYPE", rebootType);
				templateForm.set("REBOOT_SCHEDULE_TYPE", rebootScheduleType);
				// Scheduled-reboot options also fill SCHEDULE_REBOOT_VALUES with the template's
				// reboot windows as a JSON array string, using the keys written by
				// getRebootWindowDetails.
				if(rebOption > 4) {
					JSONArray jsonArray = getRebootWindowDetails(tempId);
					String scheduleRebootValues = jsonArray.toString();
					templateForm.set("SCHEDULE_REBOOT_VALUES", scheduleRebootValues);
				}
				templateForm.set("EXCLUDE_SERVER", (Integer) templateRow.get("EXCLUDE_SERVER"));
				templateForm.set("REBOOT_TITLE", templateRow.get("REBOOT_TITLE"));
				templateForm.set("REBOOT_MESSAGE", templateRow.get("REBOOT_MESSAGE"));
				// The stored REBOOT_TIMEOUT fills POSTPONE_REBOOT_TIMEOUT for options 3 and 4 and
				// REBOOT_TIMEOUT for options 1, 2, 5 and 6; any other value sets neither field.
				if(rebOption == 3 || rebOption == 4){
					templateForm.set("POSTPONE_REBOOT_TIMEOUT", (Integer) templateRow.get("REBOOT_TIMEOUT"));
				}else if(rebOption == 1 || rebOption == 2 || rebOption == 5 || rebOption == 6){
					templateForm.set("REBOOT_TIMEOUT", (Integer) templateRow.get("REBOOT_TIMEOUT"));
				}
				templateForm.set("SKIP_IF_NOT_REQ", (Integer) templateRow.get("SKIP_REBOOT"));
				templateForm.set("SCHEDULED_WEEK_TYPE", (Integer) templateRow.get("WEEK_TYPE"));
				
				Integer staging = 0;
				if((Boolean)templateRow.get("ENABLE_STAGING")){	
					staging = 1;
				}
				templateForm.set("ENABLE_STAGING", staging);
				
				Integer wol = 0;
				if((Boolean)templateRow.get("ENABLE_WOL")){	
					wol = 1;
				}
				templateForm.set("ENABLE_WOL", wol);
				
				// The postpone table is left-joined, so this row is null for templates without
				// postpone settings, and those form fields keep their defaults.
				Row posRow = templateDetailsDO.getRow("PostponeRebootOptions");
				if(posRow != null){
					templateForm.set("FORCE_REBOOT_AFTER", (Integer) posRow.get("FORCE_REBOOT_AFTER"));
					String prompt = (String) posRow.get("REBOOT_PROMPT_TIME");
					// "--" is the placeholder that updateDeploymentTemplateDetails writes for a
					// disabled prompt, and it is shown as an empty field. equals is called on the
					// stored value, so it must not be null.
					if(prompt.equals("--")){
						prompt="";
					}
					
					templateForm.set("REBOOT_PROMPT_TIME",prompt);
					String day = (String) posRow.get("REBOOT_PROMPT_DAY");
					if(day.equals("--")){
						day="";
					}
					
					templateForm.set("REBOOT_PROMPT_DAY", day);
					templateForm.set("ALERT_FORCE_REBOOT", (Integer) posRow.get("ALERT_FORCE_REBOOT"));
					templateForm.set("ALLOWED_POSTPONE_INTERVALS", (String) posRow.get("ALLOWED_POSTPONE_INTERVALS"));
				}
				// A second query loads only deployment windows, since the first result also holds
				// reboot windows.
				templateDetailsDO = this.getDepWindowDO(tempId);
				Iterator windIt = templateDetailsDO.getRows("DepTemplateToExecWindow");
				DynaActionForm[] formArray;
				// The array has one slot more than there are windows: slot 0 holds a blank
				// DEPLOYMENT_WINDOW form, and windows fill the slots from 1 on. Rows whose flag is
				// not 0 are skipped, which leaves trailing slots null.
				formArray = new DynaActionForm[templateDetailsDO.size("DepTemplateToExecWindow")+1];
				DynaActionForm temp = SYMConfigUtil.getDynaActionForm("DEPLOYMENT_WINDOW");
				formArray[0] = temp;
				int i = 1;
				while(windIt.hasNext()){
					DynaActionForm tmp = 
					SYMConfigUtil.getDynaActionForm("DEPLOYMENT_WINDOW");
					Row windowRow=(Row) windIt.next();
					Integer isDepWindow = (Integer) windowRow.get("IS_REBOOT_WINDOW");
					// Only rows flagged 0 are copied; the query has already excluded rebootWindow.
					if(isDepWindow == 0){
						tmp.set("WINDOW_WEEKS", windowRow.get("WINDOW_WEEK_OF_MONTH"));
						tmp.set("WINDOW_DAYS", windowRow.get("WINDOW_DAY_OF_WEEK"));
						tmp.set("WINDOW_START_TIME", windowRow.get("WINDOW_START_TIME"));
						tmp.set("WINDOW_STOP_TIME", windowRow.get("WINDOW_END_TIME"));
						String weeks = (String) windowRow.get("WINDOW_WEEK_OF_MONTH");
						String days = (String) windowRow.get("WINDOW_DAY_OF_WEEK");
						// Example: weeks 1,3, days 2,4 and week type 1 give the first-week and
						// third-week labels joined by " & ", then a dash, then the day names from
						// SchedulerUtil (see getSchedulerText).
						tmp.set("SCHEDULE_TEXT", getSchedulerText(weeks, days, weekType));
						formArray[i] = tmp;
						i++;
					}
				}
				// i starts at 1, so i-1 is the number of windows placed in the array.
				templateForm.set("DEPLOYMENT_WINDOW_COUNT", i-1);
				templateForm.set("DEPLOYMENT_WINDOW", formArray);
			}
		}
		catch (Exception ee){
			ee.printStackTrace();
		}		
	}
	
	/**
	 * This method is used to get the scheduler display text.
	 * @param weeks scheduled weeks
	 * @param days scheduled days
	 * @param weekType week type value
	 * @return sch text
	 * @throws Exception
	 */
	public String getSchedulerText(String weeks, String days, int weekType) throws Exception 
	{
		// The result is the week text, a dash, then the day text, with the last comma of each list
		// replaced by " & ".
		String schText = " ";
		weeks = getWeeksString(weeks, weekType);
		int pos = 0;
		// The all-days list gets its own label key here, dc.rep.powerreport.all_days, which
		// differs from the key getTemplateDetailsHash uses.
		if(days.equals("1,2,3,4,5,6,7")){
			days = I18N.getMsg("dc.rep.powerreport.all_days");
		}
		else
		{
			days = SchedulerUtil.getInstance().getDaysString(days);
			// Only the last comma is swapped, and the space after it is kept: for day text X, Y, Z
			// the result is "X, Y & " followed by " Z".
			if (days.contains(",")){
				pos = days.lastIndexOf(',');
				days = days.substring(0, pos)+" & "+days.substring(pos+1);
			}
		}
		// getWeeksString joins its labels with ", ", so the same last-comma rule applies; a single
		// week has no comma and is left as it is.
		if (weeks.contains(",")){
			pos = weeks.lastIndexOf(',');
			weeks = weeks.substring(0, pos)+" & "+weeks.substring(pos+1);
		}
		
		schText = weeks+"-"+days;
		return schText;
	}
	
	/**
	 * This method is used to get the template details DataObject from DB.
	 * @param tempId templateId value
	 * @return {@link DataObject}, or null if the retrieval from db fails
	 */
	private DataObject getTemplateDetailsDO(Long tempId){
		DataObject templateDetailsDO = null;
		try{
			Persistence persistence = SyMUtil.getPersistence();
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
			// The window join is inner, so a template with no window row returns an empty
			// DataObject. The postpone join is left, so templates without postpone settings still
			// load.
			Join Join1 = new Join("DeploymentTemplates", "DepTemplateToExecWindow", new String [] {"TEMPLATE_ID"} , new String[] {"TEMPLATE_ID"}, Join.INNER_JOIN);
			Join Join2 = new Join("DeploymentTemplates", "PostponeRebootOptions", new String [] {"TEMPLATE_ID"} , new String[] {"TEMPLATE_ID"}, Join.LEFT_JOIN);
			selectQuery.addJoin(Join1);
			selectQuery.addJoin(Join2);
			Column templatescols = Column.getColumn("DeploymentTemplates", "*");
			Column windowscols = Column.getColumn("DepTemplateToExecWindow", "*");
			Column postponecols = Column.getColumn("PostponeRebootOptions", "*");
			selectQuery.addSelectColumn(templatescols);
			selectQuery.addSelectColumn(windowscols);
			selectQuery.addSelectColumn(postponecols);
			Column criteriaColumn = Column.getColumn("DeploymentTemplates", "TEMPLATE_ID");
			Criteria criteria =  new Criteria(criteriaColumn, tempId, QueryConstants.EQUAL);
			selectQuery.setCriteria(criteria);
			templateDetailsDO = persistence.get(selectQuery);

		}catch(Exception ee){
			ee.printStackTrace();
		}
		return templateDetailsDO;
	}	
	
	/**
	 * Returns deployment template name for given template id
	 * @param tempId templateId
	 * @return template name
	 */
	public String getTemplateName(Long tempId){
		// An empty string is returned when the template does not exist or the read fails.
		String tempName = "";
		try{
			DataObject tempDO = this.getDeploymentTemplateDO(tempId);
			if(!tempDO.isEmpty())
			{
				Row tempRow  = tempDO.getRow("DeploymentTemplates");
				tempName = (String) tempRow.get("TEMPLATE_NAME");
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		
		return tempName;
	}
	
	/**
	 * Returns the user id associated with the given template id
	 * @param tempId template id
	 * @return userId
	 */
	public Long getTemplateUser(Long tempId){
		// Returns -1 when the template has no relation row or the read fails; with several
		// relation rows, the first one returned is used.
		Long userId = -1L;
		try{
			DataObject tempDO = this.getDeploymentTemplateUSERDO(tempId);
			if(!tempDO.isEmpty())
			{
				Row tempRow  = tempDO.getRow("UserToDeployTemplateRel");
				userId = (Long) tempRow.get("DC_USER_ID");
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
		return userId;
	}
	
	/**
	 * This method is used to add or update the collection to template mapping
	 * for the given Collection
	 * @param collectionProps {@link Properties} to add or update
	 * @return {@link DataObject} after addOrUpdate action
	 * @throws {@link SyMException}
	 */
	public DataObject addOrUpdateCollectionToTemplate(Properties collectionProps) throws SyMException
	  {
	    Long collectionId = (Long)collectionProps.get("collectionId");
	    DataObject collToTemplateDO = null;
	    try
	    {
	      // A templateId of -1 means no template was chosen: nothing is written and null is
	      // returned. templateId must be present, because a null fails to unbox in the comparison
	      // and ends up as a SyMException.
	      Long templateId = (Long)collectionProps.get("templateId");
	      if(templateId != -1L){
		      // One mapping row per collection: an existing row gets its TEMPLATE_ID replaced,
		      // otherwise a row is inserted.
		      collToTemplateDO = getCollectionToTemplateDO(collectionId);
		      if(collToTemplateDO.isEmpty()){
		    	  collToTemplateDO = SyMUtil.getPersistence().constructDataObject();
		    	  Row deployTemplateRow = new Row("CollnToDeployTemplate");
		    	  deployTemplateRow.set("TEMPLATE_ID", templateId);
		    	  deployTemplateRow.set("COLLECTION_ID", collectionId);
		    	  collToTemplateDO.addRow(deployTemplateRow);
		    	  collToTemplateDO = SyMUtil.getPersistence().add(collToTemplateDO);
		      }else{
		    	  Row deployTemplateRow = collToTemplateDO.getRow("CollnToDeployTemplate");
		    	  deployTemplateRow.set("TEMPLATE_ID", templateId);
		    	  collToTemplateDO.updateRow(deployTemplateRow);
		    	  collToTemplateDO = SyMUtil.getPersistence().update(collToTemplateDO);
		      }
	      }
	    }catch (Exception ex) {
	      logger.log(Level.WARNING, "Exception occurred in updating RebootPolicy for collection id: " + collectionId, ex);
	      // Failures are logged and rethrown as SyMException with code 1002, so callers see them,
	      // unlike the printing catches used elsewhere in this class.
	      throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
	    }
	    return collToTemplateDO;
	  }
	
	/**
	 * Checks whether the given deployment template has reboot option 3 or 4.
	 * @param templateId template id
	 * @return true if the reboot option is 3 or 4
	 */
	public boolean getSkipRebootValue(Long templateId){
		boolean skipreboot=false;
		try{
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
		
		Criteria criteria = new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), templateId, QueryConstants.EQUAL,false);
		
		selectQuery.addSelectColumn(new Column("DeploymentTemplates", "TEMPLATE_ID"));
		selectQuery.addSelectColumn(new Column("DeploymentTemplates", "REBOOT_OPTION"));

		selectQuery.setCriteria(criteria);
		
		DataObject templateDetailsDO = SyMUtil.getPersistence().get(selectQuery);
		
		// Any matching row whose option is 3 or 4 makes the result true; an unknown id returns
		// false.
		if(!templateDetailsDO.isEmpty()){
			Iterator iterator = templateDetailsDO.getRows("DeploymentTemplates");
        	while(iterator.hasNext()){
        		Row row = (Row) iterator.next();
        		// REBOOT_OPTION must not be null, because it is unboxed here; a null throws and
        		// the catch returns false.
        		int reboot = (Integer)row.get("REBOOT_OPTION");
        		if(reboot==3||reboot==4)
        			skipreboot=true;
        	}
		}
		
		}catch(Exception e){
			e.printStackTrace();
		}
		return skipreboot;
		
	}
	
	/**
	 * This method is used to add or update the reboot policy
	 * for the given Collection
	 * @param collectionProps {@link Properties} to add or update
	 * @return {@link DataObject} after addOrUpdate action
	 * @throws {@link SyMException}
	 */
	public DataObject addOrUpdateRebootPolicy(Properties collectionProps)throws SyMException
	  {
	    Long collectionId = (Long)collectionProps.get("collectionId");
	    DataObject rebootDO = null;
	    try
	    {
	      // rebootValue is stored as given. The other three values fall back to defaults when
	      // their keys are absent: excludeServer 0, rebootTimeOut -1 and an empty message. The
	      // defaults also apply on update, so leaving out a key resets the stored value.
	      Integer rebootValue = (Integer)collectionProps.get("rebootValue");
	      Integer excludeServer = new Integer(0);
	      if (collectionProps.containsKey("excludeServer")) {
	        excludeServer = (Integer)collectionProps.get("excludeServer");
	      }
	      int rebootTimeOut = -1;
	      if (collectionProps.containsKey("rebootTimeOut")) {
	        rebootTimeOut = ((Integer)collectionProps.get("rebootTimeOut")).intValue();
	      }
	      String rebootMessage = "";
	      if (collectionProps.containsKey("rebootMessage")) {
	        rebootMessage = (String)collectionProps.get("rebootMessage");
	      }
	      // One RebootPolicy row per collection: it is inserted when missing, otherwise all four
	      // values are overwritten in place.
	      rebootDO = getRebootDO(collectionId);
	      if (rebootDO.isEmpty())
	      {
	    	  rebootDO = SyMUtil.getPersistence().constructDataObject();
	          Row rebootPolicy = new Row("RebootPolicy");
	          rebootPolicy.set("REBOOT", rebootValue);
	          rebootPolicy.set("EXCLUDE_SERVER", excludeServer);
	          rebootPolicy.set("REBOOTTIME", new Integer(rebootTimeOut));
	          rebootPolicy.set("MESSAGE", rebootMessage);
	          rebootPolicy.set("COLLECTION_ID", collectionId);
	          rebootDO.addRow(rebootPolicy);
	          rebootDO = SyMUtil.getPersistence().add(rebootDO);
	      }
	      else
	      {
	        Row rebootPolicy = rebootDO.getRow("RebootPolicy");
	        rebootPolicy.set("REBOOT", rebootValue);
	        rebootPolicy.set("EXCLUDE_SERVER", new Integer(excludeServer.intValue()));
	        rebootPolicy.set("REBOOTTIME", new Integer(rebootTimeOut));
	        rebootPolicy.set("MESSAGE", rebootMessage);
	        rebootDO.updateRow(rebootPolicy);
	        rebootDO = SyMUtil.getPersistence().update(rebootDO);
	      }
	    }
	    catch (Exception ex)
	    {
	      logger.log(Level.WARNING, "Exception occurred in updating RebootPolicy for collection id: " + collectionId, ex);
	      throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
	    }
	    return rebootDO;
	  }
	
	/**
	* Returns the reboot window scheduled details if scheduled.
	* @param tempId template id
	* @return JSON array containing reboot window details
	*/
	private JSONArray getRebootWindowDetails(Long tempId) throws Exception {
		JSONArray rebootArray = new JSONArray();
		// Reads only rows flagged with rebootWindow. The JSON keys written here (WINDOW_DAYS,
		// WINDOW_START_TIME, WINDOW_END_TIME) differ from the keys that
		// addDeploymentTemplateDetails and updateDeploymentTemplateDetails parse (windowDaysValue,
		// startRebootValue, stopRebootValue), so this output cannot be passed back to those
		// methods unchanged.
		Criteria criteria = new Criteria(Column.getColumn("DepTemplateToExecWindow", "TEMPLATE_ID"), tempId, QueryConstants.EQUAL);
		criteria = criteria.and(Column.getColumn("DepTemplateToExecWindow", "IS_REBOOT_WINDOW"), rebootWindow, QueryConstants.EQUAL);
		// Reads through DataAccess directly rather than through SyMUtil's persistence; an empty
		// result yields an empty array.
		DataObject dataObject = DataAccess.get("DepTemplateToExecWindow",criteria);
		if(!dataObject.isEmpty())
		{
			Iterator itr = dataObject.getRows("DepTemplateToExecWindow");
			while(itr.hasNext()){
				JSONObject rebootObj = new JSONObject();
				Row r = (Row) itr.next();
				rebootObj.put("WINDOW_DAYS",r.get("WINDOW_DAY_OF_WEEK"));
				rebootObj.put("WINDOW_START_TIME",r.get("WINDOW_START_TIME"));
				rebootObj.put("WINDOW_END_TIME",r.get("WINDOW_END_TIME"));
				rebootArray.put(rebootObj);
			}
		}
		return rebootArray;
	}
	
	/**
	 * This method is used to get the reboot policy DataObject for the
	 * collection id
	 * @param collectionID given collection id
	 * @return {@link DataObject}
	 * @throws Exception
	 */
	private static DataObject getRebootDO(Long collectionID)throws Exception{
		Criteria crit = new Criteria(Column.getColumn("RebootPolicy", "COLLECTION_ID"),collectionID, QueryConstants.EQUAL);
		DataObject getRebootDO = SyMUtil.getPersistence().get("RebootPolicy", crit);
		return getRebootDO;
	}

	/**
	 * This method is used to get the template id to given Collection id
	 * @param collectionID
	 * @return coll to template DO
	 * @throws Exception
	 */
	public static DataObject getCollectionToTemplateDO(Long collectionID)throws Exception{
		// Returns the CollnToDeployTemplate rows of the collection; getDeployTemplateMapped and
		// addOrUpdateCollectionToTemplate both read the first row.
		Criteria crit = new Criteria(Column.getColumn("CollnToDeployTemplate", "COLLECTION_ID"),collectionID, QueryConstants.EQUAL);
		DataObject templateDO = SyMUtil.getPersistence().get("CollnToDeployTemplate", crit);
		return templateDO;
	}
	
	/**
	 * This method is used to get the template id to given task id
	 * @param taskId
	 * @return task to template DO
	 * @throws Exception
	 */
	public static DataObject getTaskToTemplateDO(Long taskId)throws Exception{
		// Reads APDTaskToDeployTemplate by TASK_ID; getDeployTemplateMappedForTask takes
		// TEMPLATE_ID from the first row.
		Criteria crit = new Criteria(Column.getColumn("APDTaskToDeployTemplate", "TASK_ID"),taskId, QueryConstants.EQUAL);
		DataObject templateDO = SyMUtil.getPersistence().get("APDTaskToDeployTemplate", crit);
		return templateDO;
	}

    /**
     * Writes SHOW_PROGRESS, SKIP_COLLECTION and SKIP_TILL_TIME for one collection, inserting or
     * overwriting its single CollectionSettings row. Absent keys take 0, 0 and -1, on update as
     * well, so a caller that leaves out skipTillTime clears any stored value. Failures are logged
     * and rethrown as SyMException 1002.
     */
    public DataObject addOrUpdateCollectionSettings(Properties collectionProps) throws SyMException {
        Long collectionId = (Long) collectionProps.get("collectionId");
        DataObject configProgressDO = null;
        try {
            Integer showProgress = new Integer(0);
            Integer skipCollection = new Integer(0);
            Long skipTillTime = new Long(-1);
            if (collectionProps.containsKey("showProgress")) {
                showProgress = (Integer) collectionProps.get("showProgress");
            }
            if (collectionProps.containsKey("skipCollection")) {
                skipCollection = (Integer) collectionProps.get("skipCollection");
            }
            if (collectionProps.containsKey("skipTillTime")) {
                skipTillTime = (Long) collectionProps.get("skipTillTime");
            }

            // The row is inserted when the collection has no settings row; otherwise its three
            // values are overwritten.
            configProgressDO = getConfigProgressDO(collectionId);
            if (configProgressDO.isEmpty()) {
                configProgressDO = SyMUtil.getPersistence().constructDataObject();
                Row configProgressRow = new Row("CollectionSettings");
                configProgressRow.set("SHOW_PROGRESS", showProgress);
                configProgressRow.set("SKIP_COLLECTION", skipCollection);
                configProgressRow.set("SKIP_TILL_TIME", skipTillTime);
                configProgressRow.set("COLLECTION_ID", collectionId);
                configProgressDO.addRow(configProgressRow);
                configProgressDO = SyMUtil.getPersistence().add(configProgressDO);
            } else {
                Row configProgressRow = configProgressDO.getRow("CollectionSettings");
                configProgressRow.set("SHOW_PROGRESS", showProgress);
                configProgressRow.set("SKIP_COLLECTION", skipCollection);
                configProgressRow.set("SKIP_TILL_TIME", skipTillTime);
                configProgressDO.updateRow(configProgressRow);
                configProgressDO = SyMUtil.getPersistence().update(configProgressDO);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in updating show progress details for collection id: " + collectionId, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return configProgressDO;
    }

    private static DataObject getConfigProgressDO(Long collectionID) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("CollectionSettings", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
        DataObject configProgressDO = SyMUtil.getPersistence().get("CollectionSettings", crit);
        return configProgressDO;
    }

    /**
     * Stores the collection's execution window start and stop times as given, so absent keys pass
     * null. There is one CollectionExecWindow row per collection, updated in place when it exists;
     * failures become SyMException 1002.
     */
    public DataObject addOrUpdateCollnExecWindow(Properties collectionProps) throws SyMException {
        Long collectionId = (Long) collectionProps.get("collectionId");
        DataObject collnWindowDO = null;
        try {
            String windowStartTime = (String) collectionProps.get("windowStartTime");
            String windowStopTime = (String) collectionProps.get("windowStopTime");

            collnWindowDO = getConfigWindowDO(collectionId);
            if (collnWindowDO.isEmpty()) {
                collnWindowDO = SyMUtil.getPersistence().constructDataObject();
                Row configWindowRow = new Row("CollectionExecWindow");
                configWindowRow.set("WINDOW_START_TIME", windowStartTime);
                configWindowRow.set("WINDOW_END_TIME", windowStopTime);
                configWindowRow.set("COLLECTION_ID", collectionId);
                collnWindowDO.addRow(configWindowRow);
                collnWindowDO = SyMUtil.getPersistence().add(collnWindowDO);
            } else {
                Row configWindowRow = collnWindowDO.getRow("CollectionExecWindow");
                configWindowRow.set("WINDOW_START_TIME", windowStartTime);
                configWindowRow.set("WINDOW_END_TIME", windowStopTime);
                collnWindowDO.updateRow(configWindowRow);
                collnWindowDO = SyMUtil.getPersistence().update(collnWindowDO);
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in updating executin window details for collection id: " + collectionId, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return collnWindowDO;
    }

    /**
     * Public lookup also used by addOrUpdateCollnExecWindow; returns an empty DataObject when the
     * collection has no window.
     */
    public DataObject getConfigWindowDO(Long collectionID) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("CollectionExecWindow", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
        DataObject configWindowDO = SyMUtil.getPersistence().get("CollectionExecWindow", crit);
        return configWindowDO;
    }

    /**
     * Method to generate deployment settings xml for all customers in the data
     * baase
     *
     * @throws Exception
     */
    public void generateDeploymentSettingsXMLsForAllCustomers() throws Exception {
        // get the list of customerIds
        // call generateDeploymentSettingsXMLs(customerId) one by one
        Long customerIds[] = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
        // Each customer goes through generateDeploymentSettingsXMLs, which catches its own
        // failures, so one failing customer does not stop the rest; only a failure while reading
        // the customer ids reaches the caller.
        for (int i = 0; i < customerIds.length; i++) {
            Long customerId = customerIds[i];
            generateDeploymentSettingsXMLs(customerId);
        }
    }

    /**
     * Generates the deployment templates xml of a customer
     *
     * @param customerId - the customer id whose deployment templates is to be created
     */
    public void generateDeploymentSettingsXMLs(Long customerId) {
        try {
            // Relative path below the client-data parent directory; generateMetaDataXMLs repeats
            // the same literals and has to stay in step with this path.
            String directory = "client-data" + File.separator + customerId + File.separator + "deployment-policies";
            String metaDataXMLFile = directory + File.separator + "deployment-policies.xml";

            final Persistence persistence = SyMUtil.getPersistence();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
            // The inner joins to windows and relations leave out any template with no window row
            // or no relation row. Not-alive templates are not filtered, so soft-deleted templates
            // of the customer are still written. Postpone options are left-joined.
            Join Join1 = new Join("DeploymentTemplates", "DepTemplateToExecWindow",
                    new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.INNER_JOIN);
            Join Join2 = new Join("DeploymentTemplates", "UserToDeployTemplateRel",
                    new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.INNER_JOIN);
            Join Join3 = new Join("DeploymentTemplates", "PostponeRebootOptions",
                    new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.LEFT_JOIN);
            selectQuery.addJoin(Join1);
            selectQuery.addJoin(Join2);
            selectQuery.addJoin(Join3);
            Column templatescols = Column.getColumn("DeploymentTemplates", "*");
            Column windowscols = Column.getColumn("DepTemplateToExecWindow", "*");
            Column postponecols = Column.getColumn("PostponeRebootOptions", "*");
            selectQuery.addSelectColumn(templatescols);
            selectQuery.addSelectColumn(windowscols);
            selectQuery.addSelectColumn(postponecols);
            Column criteriaColumn = Column.getColumn("UserToDeployTemplateRel", "CUSTOMER_ID");
            Criteria criteria = new Criteria(criteriaColumn, customerId, QueryConstants.EQUAL);
            // Filtering on the relation's CUSTOMER_ID keeps other customers' templates out of this
            // customer's file.
            selectQuery.setCriteria(criteria);
            DataObject templateDetailsDO = persistence.get(selectQuery);

            // The XML is written from the DataObject returned by ConfigUtil.checkColonInDO, not
            // from the raw query result.
            templateDetailsDO = ConfigUtil.checkColonInDO(templateDetailsDO);
            logger.log(Level.INFO, "Creating Deployment Templates Xml for the customer id :" + customerId);
            // The order matters: the file is written first, then a compressed copy is made from
            // its full path, then the repository entry is updated. A write failure throws out of
            // generateDeploymentTemplatesXml, so compression and registration are skipped and the
            // warning below is logged.
            generateDeploymentTemplatesXml(templateDetailsDO, metaDataXMLFile, customerId);

            // The full path is rebuilt from getClientDataDir and has to point at the same file
            // that the writer created.
            String fullXMLFilePath = DCMetaDataUtil.getInstance().getClientDataDir(customerId) + File.separator + "deployment-policies" + File.separator + "deployment-policies.xml";
            DCMetaDataUtil.getInstance().generateCompressedFileIfNeeded(fullXMLFilePath);

            generateMetaDataXMLs(customerId);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while creating deployment-templates.xml :", ex);
        }
    }

    /**
     * Given a tempplate dataobject and file path generate deployment templates xml in the
     * on-disk repository
     */
    private void generateDeploymentTemplatesXml(DataObject templateDetailsDO, String xmlFilePath, Long customerID) throws Exception {
        logger.log(Level.FINE, "DATA OBJECT\t:\t" + templateDetailsDO + "\n File path\t:\t" + xmlFilePath);
        OutputStream os = null;
        try {
            // The file path joins the client-data parent directory with the relative path, while
            // the directory check uses getClientDataDir for the customer. Both must name the same
            // folder for the file to land in the directory created here.
            String serverXMLPath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + xmlFilePath;
            String serverXMLDir = DCMetaDataUtil.getInstance().getClientDataDir(customerID) + File.separator + "deployment-policies";
            // The folder is created only when it is missing. A false result from createDirectory
            // is not treated as an error; the write below then succeeds or throws.
            boolean exists = ApiFactory.getFileAccessAPI().isFileExists(serverXMLDir);
            if (!exists) {
                boolean success = ApiFactory.getFileAccessAPI().createDirectory(serverXMLDir);
                if (success) {
                    logger.log(Level.INFO, "{0} directory created", serverXMLDir.replace("\\", "\\\\"));
                }
            }
            os = ApiFactory.getFileAccessAPI().writeFile(serverXMLPath);
            // The whole DataObject is serialized under the root name deployment-templates,
            // although the file is named deployment-policies.xml.
            Do2XmlConverter.transform(templateDetailsDO, os, "deployment-templates", true);
            logger.log(Level.INFO, "{0} - file created.", (serverXMLPath.replace("\\", "\\\\")));
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception creating xml file under webapps...", exp);
            // Any failure becomes SyMException 1001, which makes the caller stop before
            // compressing and registering the file.
            throw new SyMException(1001, exp);
        } finally {
            // The stream is closed in finally on every path. A failure while closing is only
            // logged, so an exception already thrown still reaches the caller.
            if (os != null)
            {
                try {
                    os.close();
                } catch (final Exception e) {
                    logger.log(Level.WARNING, "Exception while closing streams", e);
                }
            }

        }
    }

    /**
     * Method to generate meta-data.xml
     */
    public void generateMetaDataXMLs(Long customerId) {
        try {
            String directory = "client-data" + File.separator + customerId + File.separator + "deployment-policies";
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            // Registers the customer's deployment-policies.xml in the master repository under the
            // global data scope, then has PatchDBUtil update the metadata for the same name.
            // Failures are logged, not thrown.
            metaDataUtil.addOrUpdateMasterRepository("deployment-policies", directory, "deployment-policies.xml", DCMetaDataUtil.DS_GLOBAL_DATA, customerId);
            PatchDBUtil.getInstance().updateMetaData("deployment-policies", customerId);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while creating deployment-templates.xml :", ex);
        }
    }

    /**
     * Sets CREATION_TIME and MODIFIED_TIME of every system-user template of the customer to the
     * current time, one timestamp for all. Templates owned by other users are not touched, and the
     * update call runs even when nothing matched.
     */
    public void updateDefaultPoliciesCreationTime(Long customerId) {
        try {
            long time = System.currentTimeMillis();
            Long systemUserId = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            final Persistence persistence = SyMUtil.getPersistence();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
            Join Join1 = new Join("DeploymentTemplates", "UserToDeployTemplateRel",
                    new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(Join1);
            Criteria crit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            Criteria crit1 = new Criteria(Column.getColumn("UserToDeployTemplateRel", "DC_USER_ID"), systemUserId, QueryConstants.EQUAL);
            selectQuery.setCriteria(crit.and(crit1));
            selectQuery.addSelectColumn(new Column("DeploymentTemplates", "*"));
            DataObject templateDetailsDO = persistence.get(selectQuery);
            if (!templateDetailsDO.isEmpty()) {
                // Each row is changed in memory, and the single update call below writes them all.
                Iterator itr = templateDetailsDO.getRows("DeploymentTemplates");
                while (itr.hasNext()) {
                    Row templateRow = (Row) itr.next();
                    templateRow.set("CREATION_TIME", time);
                    templateRow.set("MODIFIED_TIME", time);
                    templateDetailsDO.updateRow(templateRow);
                }
            }
            SyMUtil.getPersistence().update(templateDetailsDO);
        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }

    /**
     * Seeds eight default templates for a customer in this fixed order. Each seeding method
     * catches its own failures, so one failing template does not stop the rest, and each rewrites
     * the customer's XML, so the file is regenerated eight times. None of them checks for an
     * existing template of the same name, so calling this twice for a customer creates duplicates.
     */
    public void addDCDefaultTemplate(Long customerId) {
        try {
            deploAnyTimeAtTheEarliest(customerId);
            allowUserIntervention(customerId);
            deployDuringBusinessHours(customerId);
            deployDuringNonbusinessHours(customerId);
            deploySecurityUpdates(customerId);
            downloadImmediatelyDeployInDeploymentWindow(customerId);
            deploymentDuringSystemStartupOrLogin(customerId);
            forceRebootExcludingServer(customerId);
        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }

    /**
     * Seeds the all-day template, and it is the only seed that sets SET_AS_DEFAULT on its relation
     * row. Columns not set here take the table defaults. The template, window and relation rows
     * are added in one call, and then the customer's XML is regenerated.
     */
    public void deploAnyTimeAtTheEarliest(Long customerId) {
        try {
            long time = System.currentTimeMillis();
            Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            DataObject tamplateDO = SyMUtil.getPersistence().constructDataObject();

            Row templateRow = new Row("DeploymentTemplates");
            templateRow.set("TEMPLATE_NAME", "Deploy any time at the earliest");
            templateRow.set("INSTALL_MESSAGE", "Your Administrator has configured a few patches/software/service pack to be installed on this computer");
            templateRow.set("REBOOT_MESSAGE", "Your computer has new patches installed. Your computer will be restarted.");
            templateRow.set("CREATION_TIME", time);
            templateRow.set("MODIFIED_TIME", time);

            Row tempWindowRow = new Row("DepTemplateToExecWindow");
            // The window row copies TEMPLATE_ID from the unsaved template row and is stored in the
            // same add call. Only the start and end times are set; the week and day lists and the
            // reboot-window flag take their column defaults.
            tempWindowRow.set("TEMPLATE_ID", templateRow.get("TEMPLATE_ID"));
            tempWindowRow.set("WINDOW_START_TIME", "00:00");
            tempWindowRow.set("WINDOW_END_TIME", "23:59");

            Row userToTempRelRow = new Row("UserToDeployTemplateRel");
            userToTempRelRow.set("TEMPLATE_ID", templateRow.get("TEMPLATE_ID"));
            userToTempRelRow.set("CUSTOMER_ID", customerId);
            userToTempRelRow.set("DC_USER_ID", userID);
            userToTempRelRow.set("SET_AS_DEFAULT", Boolean.TRUE);
            userToTempRelRow.set("MODIFIED_BY", userID);

            tamplateDO.addRow(templateRow);
            tamplateDO.addRow(tempWindowRow);
            tamplateDO.addRow(userToTempRelRow);

            tamplateDO = SyMUtil.getPersistence().add(tamplateDO);
            generateDeploymentSettingsXMLs(customerId);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Seeds a template with reboot option 3 plus a PostponeRebootOptions row, since 3 is one of
     * the two options for which the form and display code read postpone settings. Values such as
     * REBOOT_OPTION, which other methods read as Integer, are set here as strings.
     */
    public void allowUserIntervention(Long customerId) {
        try {
            long time = System.currentTimeMillis();
            Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            DataObject tamplateDO = SyMUtil.getPersistence().constructDataObject();

            Row templateRow = new Row("DeploymentTemplates");
            templateRow.set("TEMPLATE_NAME", "Allow user intervention (Skip deployment/reboot)");
            templateRow.set("EXCLUDE_SERVER", "1");
            templateRow.set("SKIP_DEPLOYMENT", "1");
            templateRow.set("REBOOT_OPTION", "3");
            templateRow.set("INSTALL_MESSAGE", "Your Administrator has configured a few patches/software/service pack to be installed on this computer");
            templateRow.set("REBOOT_MESSAGE", "Some Patches are installed in your computer. It needs to be Restarted for the deployment to become effective. Restart Now or Postpone Restart.");
            templateRow.set("REBOOT_TITLE", "Your Computer needs to be Restarted");
            templateRow.set("ENABLE_PRE_NOTIFY", "true");
            templateRow.set("CREATION_TIME", time);
            templateRow.set("MODIFIED_TIME", time);

            Row tempWindowRow = new Row("DepTemplateToExecWindow");
            tempWindowRow.set("TEMPLATE_ID", templateRow.get("TEMPLATE_ID"));
            tempWindowRow.set("WINDOW_START_TIME", "00:00");
            tempWindowRow.set("WINDOW_END_TIME", "23:59");

            Row postPoneRebootOptionsRow = new Row("PostponeRebootOptions");
            // Only TEMPLATE_ID is set, so every postpone setting starts from its column default.
            postPoneRebootOptionsRow.set("TEMPLATE_ID", templateRow.get("TEMPLATE_ID"));

            Row userToTempRelRow = new Row("UserToDeployTemplateRel");
            userToTempRelRow.set("TEMPLATE_ID", templateRow.get("TEMPLATE_ID"));
            userToTempRelRow.set("CUSTOMER_ID", customerId);
            userToTempRelRow.set("DC_USER_ID", userID);
            userToTempRelRow.set("MODIFIED_BY", userID);

            tamplateDO.addRow(templateRow);
            tamplateDO.addRow(tempWindowRow);
            tamplateDO.addRow(postPoneRebootOptionsRow);
            tamplateDO.addRow(userToTempRelRow);
            tamplateDO = SyMUtil.getPersistence().add(tamplateDO);
            generateDeploymentSettingsXMLs(customerId);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Seeds a window from 09:00 to 18:00 on days 2 to 6. The window arithmetic in
     * identifyDeploymentDayFromMultiWindow compares day digits with
     * java.util.Calendar.DAY_OF_WEEK, where 1 is Sunday, so these are Monday to Friday.
     * REBOOT_OPTION is not set here.
     */
    public void deployDuringBusinessHours(Long customerId) {
        try {
            long time = System.currentTimeMillis();
            Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            DataObject tamplateDO = SyMUtil.getPersistence().constructDataObject();

            Row templateRow = new Row("DeploymentTemplates");
            templateRow.set("TEMPLATE_NAME", "Deploy during business hours (do not reboot)");
            templateRow.set("EXCLUDE_SERVER", "1");
            templateRow.set("REBOOT_TIMEOUT", "5");
            templateRow.set("INSTALL_MESSAGE", "Your Administrator has configured a few patches/software/service pack to be installed on this computer");
            templateRow.set("REBOOT_MESSAGE", "Your computer has new patches installed. Your computer will be restarted.");
            templateRow.set("REBOOT_TITLE", "Your Computer will be Restarted");
            templateRow.set("IDLE_TIMEOUT", "30");
            templateRow.set("CREATION_TIME", time);
            templateRow.set("MODIFIED_TIME", time);

            Row tempWindowRow = new Row("DepTemplateToExecWindow");
            tempWindowRow.set("TEMPLATE_ID", templateRow.get("TEMPLATE_ID"));
            tempWindowRow.set("WINDOW_START_TIME", "09:00");
            tempWindowRow.set("WINDOW_END_TIME", "18:00");
            tempWindowRow.set("WINDOW_DAY_OF_WEEK", "2,3,4,5,6");

            Row userToTempRelRow = new Row("UserToDeployTemplateRel");
            userToTempRelRow.set("TEMPLATE_ID", templateRow.get("TEMPLATE_ID"));
            userToTempRelRow.set("CUSTOMER_ID", customerId);
            userToTempRelRow.set("DC_USER_ID", userID);
            userToTempRelRow.set("MODIFIED_BY", userID);

            tamplateDO.addRow(templateRow);
            tamplateDO.addRow(tempWindowRow);
            tamplateDO.addRow(userToTempRelRow);
            tamplateDO = SyMUtil.getPersistence().add(tamplateDO);
            generateDeploymentSettingsXMLs(customerId);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Seeds reboot option 2 with ENABLE_WOL on and a window from 22:00 to 05:00. Because the start
     * hour is greater than the end hour, identifyDeploymentDayFromMultiWindow treats this window
     * as ending on the next day.
     */
    public void deployDuringNonbusinessHours(Long customerId)
    {
        try
        {
            long time =System.currentTimeMillis();
            Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            DataObject tamplateDO = SyMUtil.getPersistence().constructDataObject();
            Row templateRow=new Row("DeploymentTemplates");
            templateRow.set("TEMPLATE_NAME","Deploy during non-business hours (Wake computers and force shutdown)");
            templateRow.set("EXCLUDE_SERVER","1");
            templateRow.set("REBOOT_OPTION","2");
            templateRow.set("REBOOT_TIMEOUT","5");
            templateRow.set("INSTALL_MESSAGE","Your Administrator has configured a few patches/software/service pack to be installed on this computer");
            templateRow.set("REBOOT_MESSAGE","New Patches/Softwares are installed in your computer. It will be shutdown.");
            templateRow.set("REBOOT_TITLE","Your Computer will be Shutdown");
            templateRow.set("IDLE_TIMEOUT","30");
            templateRow.set("ENABLE_WOL","true");
            templateRow.set("SKIP_REBOOT", "0");
            templateRow.set("CREATION_TIME",time);
            templateRow.set("MODIFIED_TIME",time);

            Row tempWindowRow=new Row("DepTemplateToExecWindow");
            tempWindowRow.set("TEMPLATE_ID",templateRow.get("TEMPLATE_ID"));
            tempWindowRow.set("WINDOW_START_TIME","22:00");
            tempWindowRow.set("WINDOW_END_TIME","05:00");

            Row userToTempRelRow=new Row("UserToDeployTemplateRel");
            userToTempRelRow.set("TEMPLATE_ID",templateRow.get("TEMPLATE_ID"));
            userToTempRelRow.set("CUSTOMER_ID",customerId);
            userToTempRelRow.set("DC_USER_ID",userID);
            userToTempRelRow.set("MODIFIED_BY",userID);

            tamplateDO.addRow(templateRow);
            tamplateDO.addRow(tempWindowRow);
            tamplateDO.addRow(userToTempRelRow);
            tamplateDO = SyMUtil.getPersistence().add(tamplateDO);

            generateDeploymentSettingsXMLs(customerId);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     * Seeds an all-day window for weeks 2 and 3 on days 4, 5 and 6. How those week numbers are
     * read depends on the template's WEEK_TYPE, which is not set here and so comes from the column
     * default.
     */
    public void deploySecurityUpdates(Long customerId)
    {
        try
        {
            long time=System.currentTimeMillis();
            Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            DataObject tamplateDO = SyMUtil.getPersistence().constructDataObject();
            Row templateRow=new Row("DeploymentTemplates");
            templateRow.set("TEMPLATE_NAME","Deploy Security (Patch Tuesday) Updates");
            templateRow.set("EXCLUDE_SERVER","1");
            templateRow.set("REBOOT_TIMEOUT","5");
            templateRow.set("INSTALL_MESSAGE","Your Administrator has configured a few patches/software/service pack to be installed on this computer");
            templateRow.set("REBOOT_MESSAGE","New Patches/Softwares are installed in your computer. It will be shutdown.");
            templateRow.set("REBOOT_TITLE","Your Computer will be Shutdown");
            templateRow.set("IDLE_TIMEOUT","30");
            templateRow.set("CREATION_TIME",time);
            templateRow.set("MODIFIED_TIME", time);

            Row tempWindowRow=new Row("DepTemplateToExecWindow");
            tempWindowRow.set("TEMPLATE_ID",templateRow.get("TEMPLATE_ID"));
            tempWindowRow.set("WINDOW_START_TIME","00:00");
            tempWindowRow.set("WINDOW_END_TIME","23:59");
            tempWindowRow.set("WINDOW_WEEK_OF_MONTH","2,3");
            tempWindowRow.set("WINDOW_DAY_OF_WEEK","4,5,6");

            Row userToTempRelRow=new Row("UserToDeployTemplateRel");
            userToTempRelRow.set("TEMPLATE_ID",templateRow.get("TEMPLATE_ID"));
            userToTempRelRow.set("CUSTOMER_ID",customerId);
            userToTempRelRow.set("DC_USER_ID",userID);
            userToTempRelRow.set("MODIFIED_BY",userID);

            tamplateDO.addRow(templateRow);
            tamplateDO.addRow(tempWindowRow);
            tamplateDO.addRow(userToTempRelRow);
            tamplateDO = SyMUtil.getPersistence().add(tamplateDO);

            generateDeploymentSettingsXMLs(customerId);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     * customerId is a primitive long here, unlike in the other seeds. If addDCDefaultTemplate is
     * given a null customerId, unboxing it for this call throws into that method's catch, and the
     * two seeds after this one are skipped.
     */
    public void downloadImmediatelyDeployInDeploymentWindow(long customerId)
    {
        try
        {
            long time =System.currentTimeMillis();
            Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            DataObject tamplateDO = SyMUtil.getPersistence().constructDataObject();
            Row templateRow=new Row("DeploymentTemplates");
            templateRow.set("TEMPLATE_NAME","Download immediately and deploy during deployment window");
            templateRow.set("EXCLUDE_SERVER","1");
            templateRow.set("REBOOT_TIMEOUT","5");
            templateRow.set("INSTALL_MESSAGE","Your Administrator has configured a few patches/software/service pack to be installed on this computer");
            templateRow.set("REBOOT_MESSAGE","Your computer has new patches installed. Your computer will be restarted.");
            templateRow.set("REBOOT_TITLE","Your Computer will be Restarted");
            templateRow.set("IDLE_TIMEOUT","30");
            // This seed is the only one that turns on ENABLE_STAGING; its window covers the whole
            // day.
            templateRow.set("ENABLE_STAGING","true");
            templateRow.set("CREATION_TIME",time);
            templateRow.set("MODIFIED_TIME",time);

            Row tempWindowRow=new Row("DepTemplateToExecWindow");
            tempWindowRow.set("TEMPLATE_ID",templateRow.get("TEMPLATE_ID"));
            tempWindowRow.set("WINDOW_START_TIME","00:00");
            tempWindowRow.set("WINDOW_END_TIME","23:59");

            Row userToTempRelRow=new Row("UserToDeployTemplateRel");
            userToTempRelRow.set("TEMPLATE_ID",templateRow.get("TEMPLATE_ID"));
            userToTempRelRow.set("CUSTOMER_ID",customerId);
            userToTempRelRow.set("DC_USER_ID",userID);
            userToTempRelRow.set("MODIFIED_BY",userID);

            tamplateDO.addRow(templateRow);
            tamplateDO.addRow(tempWindowRow);
            tamplateDO.addRow(userToTempRelRow);
            tamplateDO = SyMUtil.getPersistence().add(tamplateDO);

            generateDeploymentSettingsXMLs(customerId);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     * Sets INSTALL_OPTION to 1, the only seed that changes it; the window covers the whole day.
     */
    public void deploymentDuringSystemStartupOrLogin(Long customerId)
    {
        try
        {
            long time=System.currentTimeMillis();
            Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            DataObject tamplateDO = SyMUtil.getPersistence().constructDataObject();
            Row templateRow=new Row("DeploymentTemplates");
            templateRow.set("TEMPLATE_NAME","Deploy during System start up/login");
            templateRow.set("INSTALL_OPTION","1");
            templateRow.set("EXCLUDE_SERVER","1");
            templateRow.set("REBOOT_TIMEOUT","5");
            templateRow.set("INSTALL_MESSAGE","Your Administrator has configured a few patches/software/service pack to be installed on this computer");
            templateRow.set("REBOOT_MESSAGE","Your computer has new patches installed. Your computer will be restarted.");
            templateRow.set("REBOOT_TITLE","Your Computer will be Restarted");
            templateRow.set("IDLE_TIMEOUT","30");
            templateRow.set("CREATION_TIME",time);
            templateRow.set("MODIFIED_TIME",time);

            Row tempWindowRow=new Row("DepTemplateToExecWindow");
            tempWindowRow.set("TEMPLATE_ID",templateRow.get("TEMPLATE_ID"));
            tempWindowRow.set("WINDOW_START_TIME","00:00");
            tempWindowRow.set("WINDOW_END_TIME","23:59");

            Row userToTempRelRow=new Row("UserToDeployTemplateRel");
            userToTempRelRow.set("TEMPLATE_ID",templateRow.get("TEMPLATE_ID"));
            userToTempRelRow.set("CUSTOMER_ID",customerId);
            userToTempRelRow.set("DC_USER_ID",userID);
            userToTempRelRow.set("MODIFIED_BY",userID);

            tamplateDO.addRow(templateRow);
            tamplateDO.addRow(tempWindowRow);
            tamplateDO.addRow(userToTempRelRow);
            tamplateDO = SyMUtil.getPersistence().add(tamplateDO);

            generateDeploymentSettingsXMLs(customerId);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }


    /**
     * Seeds reboot option 1 with SKIP_REBOOT 0 and an all-day window. setTemplateDetailsInForm
     * passes option 1 to the form unchanged and fills its REBOOT_TIMEOUT field from the stored 5.
     */
    public void forceRebootExcludingServer(Long customerId)
    {
        try
        {
            long time=System.currentTimeMillis();
            Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            DataObject tamplateDO = SyMUtil.getPersistence().constructDataObject();
            Row templateRow=new Row("DeploymentTemplates");
            templateRow.set("TEMPLATE_NAME","Force reboot excluding servers");
            templateRow.set("REBOOT_OPTION","1");
            templateRow.set("EXCLUDE_SERVER","1");
            templateRow.set("REBOOT_TIMEOUT","5");
            templateRow.set("INSTALL_MESSAGE","Your Administrator has configured a few patches/software/service pack to be installed on this computer");
            templateRow.set("REBOOT_MESSAGE","New Patches/Softwares are installed in your computer. It will be restarted.");
            templateRow.set("REBOOT_TITLE","Your Computer will be Restarted");
            templateRow.set("IDLE_TIMEOUT","30");
            templateRow.set("SKIP_REBOOT", "0");
            templateRow.set("CREATION_TIME",time);
            templateRow.set("MODIFIED_TIME",time);

            Row tempWindowRow=new Row("DepTemplateToExecWindow");
            tempWindowRow.set("TEMPLATE_ID",templateRow.get("TEMPLATE_ID"));
            tempWindowRow.set("WINDOW_START_TIME","00:00");
            tempWindowRow.set("WINDOW_END_TIME","23:59");

            Row userToTempRelRow=new Row("UserToDeployTemplateRel");
            userToTempRelRow.set("TEMPLATE_ID",templateRow.get("TEMPLATE_ID"));
            userToTempRelRow.set("CUSTOMER_ID",customerId);
            userToTempRelRow.set("DC_USER_ID",userID);
            userToTempRelRow.set("MODIFIED_BY",userID);

            tamplateDO.addRow(templateRow);
            tamplateDO.addRow(tempWindowRow);
            tamplateDO.addRow(userToTempRelRow);
            tamplateDO = SyMUtil.getPersistence().add(tamplateDO);

            generateDeploymentSettingsXMLs(customerId);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     * Returns the template mapped to a collection, or -1 when none is mapped or the read fails;
     * getTemplateDetailsHashForCollnId depends on the -1.
     */
    public static Long getDeployTemplateMapped(Long collectionId)
    {
        Long tempId = -1L;
        try
        {
            DataObject collToTemplateDO = DeploymentTemplateHandler.getCollectionToTemplateDO(collectionId);
            if(!collToTemplateDO.isEmpty())
            {
                Row deployTemplateRow = collToTemplateDO.getRow("CollnToDeployTemplate");
                tempId = (Long) deployTemplateRow.get("TEMPLATE_ID");
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }

        return tempId;
    }

    /**
     * Task counterpart of getDeployTemplateMapped, reading APDTaskToDeployTemplate; -1 means there
     * is no mapping or the read failed.
     */
    public static Long getDeployTemplateMappedForTask(Long taskId)
    {
        Long tempId = -1L;
        try
        {
            DataObject taskToTemplateDO = DeploymentTemplateHandler.getTaskToTemplateDO(taskId);
            if(!taskToTemplateDO.isEmpty())
            {
                Row deployTemplateRow = taskToTemplateDO.getRow("APDTaskToDeployTemplate");
                tempId = (Long) deployTemplateRow.get("TEMPLATE_ID");
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }

        return tempId;
    }


    /**
     * Returns false only when a relation row of the template has IS_TEMPLATE_ALIVE false. A
     * template with no relation row, an unknown id or a failed query counts as alive, so the
     * deletion paths, which require not-alive, leave such a template alone.
     */
    private boolean isTemplateAlive(Long tempId)
    {
        boolean isTemplateAlive = true;
        try
        {
            Criteria crit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "TEMPLATE_ID"),
                    tempId, QueryConstants.EQUAL);
            Criteria aliveCrit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "IS_TEMPLATE_ALIVE"),
                    Boolean.FALSE, QueryConstants.EQUAL);
            DataObject userToTemplateDO = SyMUtil.getPersistence().get("UserToDeployTemplateRel", crit.and(aliveCrit));
            // One not-alive relation row is enough to make the template count as not alive.
            if(!userToTemplateDO.isEmpty())
            {
                isTemplateAlive = false;
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }

        return isTemplateAlive;
    }

    /**
     * Deletes the template only when it has been marked not alive and nothing still uses it;
     * otherwise it returns without any notice. The name is read before the delete so that it can
     * still be logged.
     */
    public void deleteTemplateIfNotInUse(Long deployTempId)
    {
        try
        {
            Boolean isTemplateAlive = isTemplateAlive(deployTempId);
            if(!isTemplateAlive)
            {
                Boolean isTemplateInUse = isTemplateInUse(deployTempId);
                if(!isTemplateInUse)
                {
                    String tempName = getTemplateName(deployTempId);
                    Object remarksArgs = deployTempId + "@@@" + tempName;
                    DeploymentTemplateHandler.deleteDeploymentTemplate(deployTempId);
                    actionLogger.log(Level.INFO, "Deployment Template Deleted  with template id ::"+deployTempId+" and name ::"+tempName+"as its not in use");                      //NO OI18N
                }
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     * Sweeps every not-alive relation row and hard-deletes each template that is no longer used.
     * The loop sits inside a single try, so an exception from one deletion ends the sweep, and the
     * remaining templates wait for the next call. A template with several not-alive relation rows
     * is checked once per row.
     */
    public void deleteNotAliveDeploymentPolicies()
    {
        try
        {
            Criteria notliveCrit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "IS_TEMPLATE_ALIVE"),
                    Boolean.FALSE, QueryConstants.EQUAL);
            // No customer filter is applied, so rows of every customer are swept.
            DataObject userToTemplateDO = SyMUtil.getPersistence().get("UserToDeployTemplateRel", notliveCrit);
            if(!userToTemplateDO.isEmpty())
            {
                Iterator iterator = userToTemplateDO.getRows("UserToDeployTemplateRel");
                while(iterator.hasNext())
                {
                    Row row = (Row)iterator.next();
                    Long tempId = (Long)row.get("TEMPLATE_ID");
                    Boolean isTemplateInUse = isTemplateInUse(tempId);
                    if(!isTemplateInUse)
                    {
                        String tempName = getTemplateName(tempId);
                        Object remarksArgs = tempId + "@@@" + tempName;
                        DeploymentTemplateHandler.deleteDeploymentTemplate(tempId);
                        actionLogger.log(Level.INFO, "Deployment Template Deleted  with template id ::" + tempId + " and name ::" + tempName + "as its not in use");                      //NO OI18N
                    }
                }
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     * Lists the tasks that use the template, from two sources, as Hashtables with NAME,
     * CREATED_TIME and CREATED_BY: first tasks mapped directly through APDTaskToDeployTemplate
     * with TYPE 9, 10 or 16, then tasks reached through collections mapped to the template. A task
     * found both ways appears twice. Returns an empty list when there are none.
     */
    public List getMappedAPDTaskList(Long templateId)
    {
        ArrayList taskList=new ArrayList();
        try
        {
            DataObject taskDO = getTasksForTemplate(templateId);
            if(!taskDO.isEmpty())
            {
                Iterator iterator= taskDO.getRows("TaskDetails");
                while(iterator.hasNext())
                {
                    Row row = (Row)iterator.next();
                    Hashtable taskDetailsHash = new Hashtable();
                    String taskName =(String) row.get("TASKNAME");
                    // Only direct mappings have their name cut at the last double underscore:
                    // Weekly__17 becomes Weekly, and a__b__c becomes a__b. Names from the
                    // collection path are kept whole.
                    int position = taskName.lastIndexOf("__");
                    if(position != -1)
                    {
                        taskName = taskName.substring(0, position);
                    }
                    taskDetailsHash.put("NAME",taskName);

                    // CREATIONTIME holds epoch milliseconds and is formatted in the default time
                    // zone and locale with the pattern MMM dd,yyyy hh:mm:ss a. A null CREATIONTIME
                    // throws, and the catch returns the list built so far.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a");
                    Long time =(Long)row.get("CREATIONTIME");
                    Date date=new Date(time.longValue());
                    taskDetailsHash.put("CREATED_TIME",dateFormat.format(date));
                    taskDetailsHash.put("CREATED_BY",row.get("OWNER"));
                    taskList.add(taskDetailsHash);
                }
            }

            // The same variable is reused for the second source, whose rows are appended after the
            // direct mappings.
            taskDO = getAPDTasksForTemplate(templateId);
            if(!taskDO.isEmpty())
            {
                Iterator iterator= taskDO.getRows("TaskDetails");
                while(iterator.hasNext())
                {
                    Row row = (Row)iterator.next();
                    Hashtable taskDetailsHash = new Hashtable();
                    String taskName =(String) row.get("TASKNAME");
                    taskDetailsHash.put("NAME",taskName);

                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a");
                    Long time =(Long)row.get("CREATIONTIME");
                    Date date=new Date(time.longValue());
                    taskDetailsHash.put("CREATED_TIME",dateFormat.format(date));
                    taskDetailsHash.put("CREATED_BY",row.get("OWNER"));
                    taskList.add(taskDetailsHash);
                }
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }

        return taskList;
    }

    /**
     * Lists collections mapped to the template that also have an approval-settings row, with name,
     * formatted creation time and owner. Returns an empty list, never null, when there are none or
     * the query fails.
     */
    public List getMappedTestGroupList(Long templateId)
    {
        ArrayList testGroupList=new ArrayList();
        try
        {
            DataObject testgroupDO = getTestGroupForTemplate(templateId);
            if(!testgroupDO.isEmpty())
            {
                DCUserAuditUtil auditUtil = DCUserAuditUtil.getInstance();
                Iterator iterator = testgroupDO.getRows("Collection");
                while(iterator.hasNext())
                {
                    Row row = (Row)iterator.next();
                    Hashtable testGroupDetailsHash = new Hashtable();
                    testGroupDetailsHash.put("NAME",row.get("COLLECTION_NAME"));
                    Long time = (Long)row.get("CREATION_TIME");
                    testGroupDetailsHash.put("CREATED_TIME",Utils.getEventTime(time));
                    Long collId = (Long)row.get("COLLECTION_ID");
                    // The owner is fetched separately for each collection, so each row costs one
                    // more lookup.
                    String ownerName= auditUtil.getOwnerForCollection(collId);
                    testGroupDetailsHash.put("CREATED_BY", ownerName);
                    testGroupList.add(testGroupDetailsHash);
                }
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }

        return testGroupList;
    }

    /**
     * Lists configuration collections that use the template, skipping those whose COLLECTION_STATE
     * is 2, in the same Hashtable shape as getMappedTestGroupList. isTemplateInUse applies the
     * same filter through getCollectionsForTemplate.
     */
    public List getMappedConfigurationList(Long templateId)
    {
        ArrayList colectionList=new ArrayList();
        try
        {
            DataObject collectionDO = getCollectionsForTemplate(templateId);
            if(!collectionDO.isEmpty())
            {
                DCUserAuditUtil auditUtil = DCUserAuditUtil.getInstance();
                Iterator iterator = collectionDO.getRows("Collection");
                while(iterator.hasNext())
                {
                    Row row = (Row)iterator.next();
                    Hashtable collDetailsHash = new Hashtable();
                    collDetailsHash.put("NAME",row.get("COLLECTION_NAME"));
                    Long time = (Long)row.get("CREATION_TIME");
                    collDetailsHash.put("CREATED_TIME",Utils.getEventTime(time));
                    Long collId = (Long)row.get("COLLECTION_ID");
                    String ownerName= auditUtil.getOwnerForCollection(collId);
                    collDetailsHash.put("CREATED_BY", ownerName);
                    colectionList.add(collDetailsHash);
                }
            }
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }

        return colectionList;
    }

    /**
     * Collections mapped to the template that also have approval settings; both joins are inner,
     * so a collection needs both rows. Returns null when the query fails.
     */
    private static DataObject getTestGroupForTemplate(Long templateID) {
        DataObject testgroupDO = null;
        try {
            Persistence per = SyMUtil.getPersistence();
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToDeployTemplate"));
            Join j1 = new Join("CollnToDeployTemplate", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            sq.addJoin(j1);
            Join j2 = new Join("Collection", "CollectionToApprovalSettings", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            sq.addJoin(j2);
            Criteria crit = new Criteria(Column.getColumn("CollnToDeployTemplate", "TEMPLATE_ID"), templateID, QueryConstants.EQUAL);
            sq.setCriteria(crit);
            sq.addSelectColumn(new Column("Collection", "*"));
            testgroupDO = per.get(sq);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return testgroupDO;
    }

    /**
     * Collections mapped to the template that are configuration collections and not in
     * COLLECTION_STATE 2; returns null on failure.
     */
    private static DataObject getCollectionsForTemplate(Long templateID) {
        DataObject collectionDO = null;
        try {
            Persistence per = SyMUtil.getPersistence();
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToDeployTemplate"));
            Join j1 = new Join("CollnToDeployTemplate", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            sq.addJoin(j1);
            Criteria crit = new Criteria(Column.getColumn("CollnToDeployTemplate", "TEMPLATE_ID"), templateID, QueryConstants.EQUAL);
            // IS_CONFIG_COLLECTION must be true, so non-configuration collections mapped to the
            // template are not counted here.
            crit = crit.and(new Criteria(Column.getColumn("Collection", "IS_CONFIG_COLLECTION"), true, QueryConstants.EQUAL));
            crit = crit.and(new Criteria(Column.getColumn("Collection", "COLLECTION_STATE"), 2, QueryConstants.NOT_EQUAL));
            sq.addSelectColumn(new Column("Collection", "*"));
            sq.setCriteria(crit);
            collectionDO = per.get(sq);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return collectionDO;
    }

    /**
     * Tasks reached through the template's collection mappings, from CollnToDeployTemplate through
     * TaskToCollection to TaskDetails; only TaskDetails columns are selected. Returns null on
     * failure.
     */
    private static DataObject getAPDTasksForTemplate(Long templateID) {
        DataObject taskDO = null;
        try {
            Persistence per = SyMUtil.getPersistence();
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToDeployTemplate"));
            Join j1 = new Join("CollnToDeployTemplate", "TaskToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            Join j2 = new Join("TaskToCollection", "TaskDetails", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN);
            sq.addJoin(j1);
            sq.addJoin(j2);
            Criteria crit = new Criteria(Column.getColumn("CollnToDeployTemplate", "TEMPLATE_ID"), templateID, QueryConstants.EQUAL);
            sq.addSelectColumn(new Column("TaskDetails", "*"));
            sq.setCriteria(crit);
            taskDO = per.get(sq);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return taskDO;
    }

    /**
     * Tasks mapped to the template directly through APDTaskToDeployTemplate, limited to
     * TaskDetails TYPE 9, 10 or 16; returns null on failure.
     */
    private static DataObject getTasksForTemplate(Long templateID) {
        DataObject taskDO = null;
        try {
            Persistence per = SyMUtil.getPersistence();
            SelectQuery sq = new SelectQueryImpl(Table.getTable("APDTaskToDeployTemplate"));
            Join j1 = new Join("APDTaskToDeployTemplate", "TaskDetails", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN);
            sq.addJoin(j1);
            Criteria crit = new Criteria(Column.getColumn("APDTaskToDeployTemplate", "TEMPLATE_ID"), templateID, QueryConstants.EQUAL);
            Criteria deployCrit = new Criteria(Column.getColumn("TaskDetails", "TYPE"), new Integer[]{9, 10, 16}, QueryConstants.IN);
            sq.addSelectColumn(new Column("TaskDetails", "*"));
            sq.setCriteria(crit.and(deployCrit));
            taskDO = per.get(sq);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return taskDO;
    }

	/**
	 * Returns TASK_ID and COLLECTION_ID pairs as string Properties for links between collections
	 * mapped to the template and their CollnToWOLTaskRel tasks. It keeps only links whose
	 * WakeOnTaskResourceRel WOL_STATUS is 1, 8 or 9 and whose CollectionStatus STATUS is 2, and
	 * rows whose ConfigData CONFIG_ID is not 163, 461 or 804. Failures are logged and the list
	 * collected so far, usually empty, is returned.
	 */
	public static ArrayList getWOLConfigDetails(Long id) {
        ArrayList wolDetails = new ArrayList();
        try {
            Persistence per = SyMUtil.getPersistence();
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnToDeployTemplate"));
            Join j1 = new Join("CollnToDeployTemplate", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            sq.addJoin(j1);
            Join j2 = new Join("Collection", "CfgDataToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            sq.addJoin(j2);
            Join j3 = new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN);
            sq.addJoin(j3);
            // j5 is added before j4 and j6 because those two join from CollnToWOLTaskRel, which
            // only j5 brings into the query.
            Join j5 = new Join("CollnToDeployTemplate", "CollnToWOLTaskRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
            Criteria joinCrt = new Criteria(Column.getColumn("CollnToWOLTaskRel", "TASK_ID"), Column.getColumn("WakeOnTaskResourceRel", "TASK_ID"), QueryConstants.EQUAL);
            joinCrt = joinCrt.and(new Criteria(Column.getColumn("WakeOnTaskResourceRel", "WOL_STATUS"), new Integer[]{1,8,9}, QueryConstants.IN)); // only WOL task entries with status 1, 8 or 9
            // These joins are built from full criteria instead of column pairs, so their status
            // filters are part of the join condition.
            Join j4 = new Join("CollnToWOLTaskRel", "WakeOnTaskResourceRel", joinCrt, Join.INNER_JOIN);   
            Criteria joinCrt1 = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"), Column.getColumn("CollectionStatus", "COLLECTION_ID"), QueryConstants.EQUAL);
            joinCrt1 = joinCrt1.and(new Criteria(Column.getColumn("CollectionStatus", "STATUS"), new Integer(2), QueryConstants.EQUAL)); // only collection status entries with status 2
            Join j6 = new Join("CollnToWOLTaskRel", "CollectionStatus", joinCrt1, Join.INNER_JOIN);
            sq.addJoin(j5);
            sq.addJoin(j4);
            sq.addJoin(j6);
            Criteria crit = new Criteria(Column.getColumn("CollnToDeployTemplate", "TEMPLATE_ID"), id, QueryConstants.EQUAL);
            crit = crit.and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), new Integer[]{163,461,804}, QueryConstants.NOT_IN));
            sq.addSelectColumn(new Column("CollnToWOLTaskRel", "*"));
            sq.setCriteria(crit);
            DataObject collectionDO = per.get(sq);
            if (!collectionDO.isEmpty()) {
                Iterator iterator = collectionDO.getRows("CollnToWOLTaskRel");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    // The (long) casts need Long values in both columns; a null throws and ends
                    // the list early through the catch.
                    long wolTaskId = (long) row.get("TASK_ID");
                    long collectionId = (long) row.get("COLLECTION_ID");
                    Properties prop = new Properties();
                    prop.setProperty("TASK_ID", String.valueOf(wolTaskId));
                    prop.setProperty("COLLECTION_ID", String.valueOf(collectionId));
                    wolDetails.add(prop);
                }
            }
        } catch (Exception ee) {
            actionLogger.log(Level.INFO, "getWOLConfigDetails method throws error: " + ee + ", template id ::" + id + " and name ::");
        }
        return wolDetails;
    }
	
	
	
	
	
	/**
	 * Loads the template row and its postpone row through a left join, so templates without
	 * postpone settings still load; no window rows are read. Returns null on failure.
	 */
	private DataObject getTemplateDetailsDOWithoutWindow(Long tempId){
            DataObject templateDetailsDO = null;
            try {
                Persistence persistence = SyMUtil.getPersistence();
                SelectQuery query = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
                Join joindeptempToPostponeoptions = new Join("DeploymentTemplates", "PostponeRebootOptions", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.LEFT_JOIN);
                query.addJoin(joindeptempToPostponeoptions);

                Column templatescols = Column.getColumn("DeploymentTemplates", "*");
                Column postponecols = Column.getColumn("PostponeRebootOptions", "*");

                query.addSelectColumn(templatescols);
                query.addSelectColumn(postponecols);

                Column criteriaColumn = Column.getColumn("DeploymentTemplates", "TEMPLATE_ID");
                Criteria criteria = new Criteria(criteriaColumn, tempId, QueryConstants.EQUAL);

                query.setCriteria(criteria);
                templateDetailsDO = persistence.get(query);
                            
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            return templateDetailsDO;
            }
	
	
	/**
	 * Builds the display hash from the template and postpone rows, without window data;
	 * getTemplateDetailsHash adds the windows on top. An unknown template gives an empty hash. The
	 * keys are filled top to bottom, so a null in an unboxed column such as ENABLE_PRE_NOTIFY ends
	 * the fill, and only the keys set so far are returned.
	 */
	public Hashtable getTemplateDetailsHashWithoutWindow(Long tempId,Long created_time){
		
		Hashtable templateHash = new Hashtable();
		try {
                    DataObject templateDetailsDO = getTemplateDetailsDOWithoutWindow(tempId);
                    if (!templateDetailsDO.isEmpty()) {
                        Row templateRow = templateDetailsDO.getRow("DeploymentTemplates");
                        Row postPoneRow = templateDetailsDO.getRow("PostponeRebootOptions");
                        templateHash.put("TEMPLATE_NAME", templateRow.get("TEMPLATE_NAME"));
                        templateHash.put("TEMPLATE_DESCRIPTION", templateRow.get("TEMPLATE_DESCRIPTION"));
                        Integer installOption =(Integer)  templateRow.get("INSTALL_OPTION");
                        templateHash.put("INSTALL_OPTION", installOption);
                        Boolean enablePreNotify = (Boolean) templateRow.get("ENABLE_PRE_NOTIFY");
                        Integer enablePreNotify_int = 0;
                        if(enablePreNotify){
                            enablePreNotify_int = 1;
                        }
                        templateHash.put("ENABLE_PRE_NOTIFY", enablePreNotify_int);
                        templateHash.put("SKIP_DEPLOYMENT", (Integer)templateRow.get("SKIP_DEPLOYMENT"));
                        templateHash.put("INSTALL_TITLE", templateRow.get("INSTALL_TITLE"));
                        templateHash.put("INSTALL_MESSAGE", templateRow.get("INSTALL_MESSAGE"));
                        templateHash.put("DEPLOY_SKIP_TIMEOUT", (Integer)templateRow.get("DEPLOY_SKIP_TIMEOUT"));
                        templateHash.put("IDLE_TIMEOUT", (Integer)templateRow.get("IDLE_TIMEOUT"));
                        templateHash.put("SHOW_PROGRESS", (Integer)templateRow.get("SHOW_PROGRESS"));
                        templateHash.put("REBOOT_OPTION", (Integer)templateRow.get("REBOOT_OPTION"));
                        templateHash.put("EXCLUDE_SERVER",(Integer) templateRow.get("EXCLUDE_SERVER"));
                        // The timeout is stored under the key REBOOT_TIME, not REBOOT_TIMEOUT, and
                        // the message under REBOOT_MSG; readers of this hash must use these keys.
                        templateHash.put("REBOOT_TIME", (Integer)templateRow.get("REBOOT_TIMEOUT"));
                        templateHash.put("REBOOT_TITLE", templateRow.get("REBOOT_TITLE"));
                        templateHash.put("REBOOT_MSG", templateRow.get("REBOOT_MESSAGE"));
                        templateHash.put("REBOOT_OPTION", templateRow.get("REBOOT_OPTION"));
                        templateHash.put("SKIP_REBOOT", templateRow.get("SKIP_REBOOT"));
                        templateHash.put("RESTART_AND_SHUTDOWN",templateRow.get("RESTART_AND_SHUTDOWN"));
                        templateHash.put("REBOOT_DURING_AWAKE",templateRow.get("REBOOT_DURING_AWAKE"));
                        templateHash.put("WEEK_TYPE",templateRow.get("WEEK_TYPE"));
                        /*Postpone options*/
                        Integer rebootOption = (Integer) templateRow.get("REBOOT_OPTION");
                        // Postpone text is built only for options 3 and 4 and only when a postpone
                        // row exists. An all-days prompt uses the every-day message, a specific
                        // day list uses the every label plus the day names, and the placeholder
                        // "--" leaves POSTPONE_msg empty.
                        if (rebootOption == 3 || rebootOption == 4) {
                            String postPoneMsg = "";
                            if(postPoneRow != null){
                                templateHash.put("FORCE_REBOOT_AFTER", postPoneRow.get("FORCE_REBOOT_AFTER"));
                                templateHash.put("ALERT_FORCE_REBOOT", postPoneRow.get("ALERT_FORCE_REBOOT"));
                                String postPoneTime = (String)postPoneRow.get("REBOOT_PROMPT_TIME");
                                String postPoneDay = (String)postPoneRow.get("REBOOT_PROMPT_DAY");
                                if (postPoneDay.equals("1,2,3,4,5,6,7")) {
                                    postPoneMsg = I18N.getMsg("dc.common.postpone_reboot_details", new Object[]{I18N.getMsg("desktopcentral.common.every_day"), postPoneTime});
                                } else if(!postPoneDay.equals("--")){
                                    postPoneDay = I18N.getMsg("dc.conf.schdule.evry") + " " + SchedulerUtil.getInstance().getDaysString(postPoneDay);
                                    postPoneMsg = I18N.getMsg("dc.common.postpone_reboot_details", new Object[]{postPoneDay, postPoneTime});
                                }
                                templateHash.put("POSTPONE_msg", postPoneMsg);
                                String allowedPostPoneIntervals = (String) postPoneRow.get("ALLOWED_POSTPONE_INTERVALS");
                                // Interval codes such as 15M,1H are turned into localized labels
                                // joined by ", " (see allowedPostPoneIntervalsString).
                                allowedPostPoneIntervals = allowedPostPoneIntervalsString(allowedPostPoneIntervals);
                                templateHash.put("ALLOWED_POSTPONE_INTERVALS", allowedPostPoneIntervals);
                            }
                            
                        }
                        /*Postpone options ends here*/
                        /*scheduler reboot options starts here*/
                        if (rebootOption == 5 || rebootOption == 6) {
                            // Options 5 and 6 list one localized line per reboot window; with no
                            // reboot windows the list is empty and SCHEDULER_REBOOT_MSG_SIZE is 0.
                            ArrayList<String> scheduleRebootDetails = new ArrayList<String>();
                            JSONArray jsonArray = getRebootWindowDetails(tempId);
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String msg = "";
                                    JSONObject rebootObj = jsonArray.getJSONObject(i);
                                    String windowDays = rebootObj.getString("WINDOW_DAYS");
                                    String startTime = rebootObj.getString("WINDOW_START_TIME");
                                    String stopTime = rebootObj.getString("WINDOW_END_TIME");
                                    // Example: a window with days 1,2,3,4,5,6,7, start 22:00 and
                                    // end 23:00 uses the every-day label, with the two times as
                                    // message arguments.
                                    if (windowDays.equals("1,2,3,4,5,6,7")) {
                                        msg = I18N.getMsg("dc.common.schedule_reboot_details", new Object[]{I18N.getMsg("desktopcentral.common.every_day"), startTime, stopTime});
                                    } else {
                                        String dayMsg = I18N.getMsg("dc.conf.schdule.evry") + " " + SchedulerUtil.getInstance().getDaysString(windowDays);
                                        msg = I18N.getMsg("dc.common.schedule_reboot_details", new Object[]{dayMsg, startTime, stopTime});
                                    }

                                    scheduleRebootDetails.add(msg);
                                }
                            }
                            templateHash.put("SCHEDULER_REBOOT_MSG", scheduleRebootDetails);
                            templateHash.put("SCHEDULER_REBOOT_MSG_SIZE", scheduleRebootDetails.size());

                        }

                        /*scheduler reboot option ends here*/
                        Integer force_deploy_after = (Integer)templateRow.get("FORCE_DEPLOY_AFTER");
                        SimpleDateFormat sdf = new SimpleDateFormat( "MMM dd,yyyy hh:mm:ss a" );
                        // FORCE_DEPLOY_AFTER is stored as the raw column value in both branches,
                        // so created_time does not change the hash.
                        if(created_time != -1 && force_deploy_after != -1){
                            Long deploy_after = created_time + new Long( force_deploy_after * 24 * 60 * 60 * 1000);
                            Date deployafterDate = new Date( deploy_after );
                            templateHash.put("FORCE_DEPLOY_AFTER", force_deploy_after);
                        }
                        else{
                            templateHash.put("FORCE_DEPLOY_AFTER", force_deploy_after);
                        }
                        Boolean enableStaging = (Boolean) templateRow.get("ENABLE_STAGING");
                        Integer enableStaging_int = 0;
                        // A null ENABLE_STAGING or ENABLE_WOL fails to unbox and ends the fill
                        // before the remaining keys are set.
                        if(enableStaging){
                            enableStaging_int = 1;
                        }
                        templateHash.put("ENABLE_STAGING", enableStaging_int);

                        //WOL option
                        Boolean enableWOL = (Boolean) templateRow.get("ENABLE_WOL");
                        Integer enableWOL_int = 0;
                        if(enableWOL){
                            enableWOL_int = 1;
                        }
                        templateHash.put("ENABLE_WOL", enableWOL_int);
                        
                        // HAS_REB_WIN is always false in this hash; getTemplateDetailsHash sets it
                        // to false again when windows exist.
                        templateHash.put("HAS_REB_WIN", false);
                    
                    }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            return templateHash;
	
	}

        /**
         * True when the template's WEEK_TYPE is 0, which switches the window arithmetic and the
         * week labels to the scheme anchored on the reference Tuesday. An unknown id, or a failure
         * such as a null WEEK_TYPE that fails to unbox, gives false.
         */
        public boolean isPatchTuesDayReferenceTemplate(Long templateId) {
            boolean isPatchTuesDayRef = false;
            try {
                SelectQuery query = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
                query.setCriteria(new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), templateId, QueryConstants.EQUAL));
                query.addSelectColumn(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"));
                query.addSelectColumn(Column.getColumn("DeploymentTemplates", "WEEK_TYPE"));
                DataObject dataObject = SyMUtil.getPersistence().get(query);
                if (!dataObject.isEmpty()) {
                    int weekType = (int) dataObject.getFirstValue("DeploymentTemplates", "WEEK_TYPE");
                    if (weekType == 0) {
                        isPatchTuesDayRef = true;
                    }
                }
            } catch (Exception e) {
                logger.log(Level.INFO, "Exception occured while checking window reference");
                e.printStackTrace();
            }
            return isPatchTuesDayRef;
        }
        
        /**
         * Returns the deployment windows of the template as Hashtables of the four raw columns.
         * When there are none it returns a single all-day, all-weeks, all-days window, so
         * identifyDeploymentDayFromMultiWindow has at least one window to read; on failure the
         * list is empty.
         */
        public ArrayList getDepWindowProps(Long templateId){
            ArrayList windowDetails = new ArrayList();
            try {
                SelectQuery query = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
                query.addJoin(new Join("DeploymentTemplates", "DepTemplateToExecWindow", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.INNER_JOIN));
                Criteria criteria = new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), templateId, QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("DepTemplateToExecWindow", "IS_REBOOT_WINDOW"), rebootWindow, QueryConstants.NOT_EQUAL));
                query.setCriteria(criteria);
                query.addSelectColumn(Column.getColumn("DepTemplateToExecWindow", "*"));
                DataObject dataObject = SyMUtil.getPersistence().get(query);
                if(!dataObject.isEmpty()){
                    Iterator itr = dataObject.getRows("DepTemplateToExecWindow");
                    while(itr.hasNext()){
                        Row r = (Row) itr.next();
                        Hashtable table = new Hashtable();
                        table.put("WINDOW_START_TIME", (String)r.get("WINDOW_START_TIME"));
                        table.put("WINDOW_END_TIME", (String)r.get("WINDOW_END_TIME"));
                        table.put("WINDOW_DAY_OF_WEEK", (String)r.get("WINDOW_DAY_OF_WEEK"));
                        table.put("WINDOW_WEEK_OF_MONTH", (String)r.get("WINDOW_WEEK_OF_MONTH"));
                        windowDetails.add(table);
                    }
                }
                else{
                    Hashtable table = new Hashtable();
                    table.put("WINDOW_START_TIME", "00:00");
                    table.put("WINDOW_END_TIME", "23:59");
                    table.put("WINDOW_DAY_OF_WEEK", "1,2,3,4,5,6,7");
                    table.put("WINDOW_WEEK_OF_MONTH", "1,2,3,4,5");
                    windowDetails.add(table);
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception occured while getting window props");
                e.printStackTrace();
            }
            return windowDetails;
        }

/*
 * Works out the two earliest upcoming deployment window starts of a template and returns them
 * comma-separated, followed by the end times of windows that are already open.
 */
public String identifyDeploymentDayFromMultiWindow(Long template_id)throws Exception{
      
	  // WEEK_TYPE 0 selects the Tuesday-anchored arithmetic in the else branch; any other result
	  // uses plain week-of-month arithmetic.
	  boolean patches_reference_day=isPatchTuesDayReferenceTemplate(template_id);
      Date firstMinDate=new Date();
	  Date secondMinDate=new Date();
	  
	  // Every window list must be single digits separated by single commas (weeks 1 to 5, days 1
	  // to 7), and times must be HH:mm, because characters are read at fixed positions and times
	  // are split on ':'.
	  ArrayList dep_wind_list = getDepWindowProps(template_id);
	  // winDetails collects candidate start instants in epoch milliseconds across all windows;
	  // windowEndTimeStr collects, without repeats, the end times of windows that are open right
	  // now.
	  ArrayList<Long> winDetails = new ArrayList<Long>();
	  ArrayList<String> windowEndTimeStr = new ArrayList<String>();
	  String template_week="";
	  String template_days="";
	  String template_start_time="";	
	  // This default is used only until a week-5 entry recomputes it as 4 or 5.
	  int patchTuesdayLastDiff=3;
	  
	  if(!patches_reference_day){
		  for(int i=0;i<dep_wind_list.size();i++) {
				Hashtable temp = (Hashtable)dep_wind_list.get(i);		
				template_week = (String) temp.get("WINDOW_WEEK_OF_MONTH");
				template_days = (String) temp.get("WINDOW_DAY_OF_WEEK");
				template_start_time = (String) temp.get("WINDOW_START_TIME");
				String template_end_time = (String) temp.get("WINDOW_END_TIME");
				
				String[] str_time = template_start_time.split(":");
				// This method has no catch, so a time without ':' or with non-digits throws
				// ArrayIndexOutOfBoundsException or NumberFormatException straight to the caller.
				int start_hr = Integer.parseInt(str_time[0]);
				int start_min = Integer.parseInt(str_time[1]);
				
				String[] end_time_array = template_end_time.split(":");
				int end_hr = Integer.parseInt(end_time_array[0]);
				int end_min = Integer.parseInt(end_time_array[1]);
				
				// Only the hours are compared: 22:00 to 05:00 ends on the next day, while 22:30 to
				// 22:10 is treated as ending on the same day.
				boolean nextdayinvolved = false;
				Calendar tcalendar = Calendar.getInstance();
				Calendar temp_cal = Calendar.getInstance();
				if(start_hr > end_hr){
					nextdayinvolved = true; 
				}
				
				// The step of 2 skips the commas: weeks 2,4 are read as 2 and then 4.
				for(int p=0;p< template_week.length();p+=2){
					int teweek = Integer.parseInt(template_week.charAt(p) + "");
					int month = tcalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					// First day of the chosen week in the current month: week 1 starts on day 1,
					// week 2 on day 8 and week 5 on day 29. If that day does not exist, such as 29
					// in a 28-day month, the week moves back to day 22.
					int week = (teweek -1)*7 + 1;
					temp_cal = Calendar.getInstance();
					if(week > month){     
						week = week -7;
					}
					tcalendar.set(Calendar.DAY_OF_MONTH, week);
					Date date=new Date();
					// Day digits follow java.util.Calendar numbering, 1 for Sunday to 7 for
					// Saturday, since they are compared with DAY_OF_WEEK.
					for(int s=0;s< template_days.length();s+=2){
						int teday = Integer.parseInt(template_days.charAt(s) + "");
						int week_day = tcalendar.get(Calendar.DAY_OF_WEEK);
						month = tcalendar.getActualMaximum(Calendar.DAY_OF_MONTH);   
						// diff is the number of days forward from the week's first day to the
						// wanted weekday. Example: week 2 starts on day 8; if day 8 is a Thursday
						// (5) and the wanted day is Tuesday (3), diff is -2, wraps to 5, and the
						// occurrence falls on day 13.
						int diff = teday - week_day; 
						if(diff < 0){        
							diff = 7 + diff;
						}
					
						int today = week + diff;
						// An occurrence past the month end is pulled back one week; for week 5 the
						// formula 7*(5-4) also gives 7, so both branches subtract 7.
						if(today > month){  
							if(teweek == 5){// for example if template_week=5 then if days overlaps with next month, correct it with next week ie( next week-7) which will display in current month.
								today = today - (7*(teweek-4));
							}else{
								today = today - 7;
							}
						}
						
						// temp_cal holds the occurrence start. Its seconds and milliseconds are
						// those of the moment getInstance ran, which is why the candidates are
						// rounded to 100,000 ms near the end.
						temp_cal.set(Calendar.MONTH, tcalendar.get(Calendar.MONTH));
						temp_cal.set(Calendar.DAY_OF_MONTH, today);
						temp_cal.set(Calendar.HOUR_OF_DAY, start_hr);
						temp_cal.set(Calendar.MINUTE, start_min);
						
						int x =1;
						Calendar st_tmp_calendar = Calendar.getInstance();
							
						// st_tmp_calendar holds the occurrence end, one day later for windows that
						// cross midnight.
						if(nextdayinvolved){
							st_tmp_calendar.set(Calendar.MONTH, tcalendar.get(Calendar.MONTH));
							st_tmp_calendar.set(Calendar.DAY_OF_MONTH, today +1);
							st_tmp_calendar.set(Calendar.HOUR_OF_DAY, end_hr);
							st_tmp_calendar.set(Calendar.MINUTE, end_min);
						}else{
							st_tmp_calendar.set(Calendar.MONTH, tcalendar.get(Calendar.MONTH));
							st_tmp_calendar.set(Calendar.DAY_OF_MONTH, today);
							st_tmp_calendar.set(Calendar.HOUR_OF_DAY, end_hr);
							st_tmp_calendar.set(Calendar.MINUTE, end_min);
						}

						x = st_tmp_calendar.getTime().compareTo(Calendar.getInstance().getTime());
						Calendar current_time = Calendar.getInstance();
						Date cur_date = current_time.getTime();
						long time1 = cur_date.getTime();
						cur_date.setTime(time1);
						current_time.setTime(cur_date);
						

						// Three outcomes from x (start against now) and x1 (now against end). If
						// start and end have both passed, this month's occurrence is over and the
						// same slot of the next month is used. If the start has passed but the end
						// is ahead, the window is open: now is the candidate and its end time is
						// recorded. Otherwise the start is still ahead and becomes the candidate.
						x = temp_cal.getTime().compareTo(current_time.getTime());
						int x1 = current_time.getTime().compareTo(st_tmp_calendar.getTime());
						if(x == -1 && x1 == 1){

							// Rebuilds the slot for the month after the occurrence: the week's
							// first day in that month, its weekday, and the same diff and wrap
							// rules as above.
							Calendar cal = Calendar.getInstance();
							cal.set(Calendar.MONTH, temp_cal.get(Calendar.MONTH)+1);
							cal.set(Calendar.DAY_OF_MONTH, week);
							
							cal.set(Calendar.HOUR_OF_DAY, start_hr);
							cal.set(Calendar.MINUTE, start_min);

							week_day = cal.get(Calendar.DAY_OF_WEEK);  
							// When the week's first day of this month is already past, the month
							// length comes from the month after the current one; otherwise it
							// comes from cal's month.
							if(tcalendar.getTime().getTime() < Calendar.getInstance().getTime().getTime()){
								Calendar nextCal = Calendar.getInstance();
								nextCal.set(Calendar.DAY_OF_MONTH, 1);
								nextCal.add(Calendar.MONTH, 1);
								cal.set(Calendar.MONTH, nextCal.get(Calendar.MONTH));  
								month = nextCal.getActualMaximum(Calendar.DAY_OF_MONTH); 
							}else{
								month = cal.getActualMaximum(Calendar.DAY_OF_MONTH);  
							}
							
							teday = Integer.parseInt(template_days.charAt(s) + "");
							
							diff = teday - week_day; 
							if(diff < 0){        
								diff = 7 + diff;
							}
							
							week = (teweek -1)*7 + 1;
							today = week + diff;
							if(today > month){   
								// Week 5 and every other week alike step back 7 days here, since
								// 7*(5-4) is 7.
								if(teweek == 5 && template_week.length() == 1){ 
									today = today - (7*(teweek-4));
								}
								else{
									today = today - 7;
								}
							}
							cal.set(Calendar.DAY_OF_MONTH, today);
							winDetails.add(cal.getTime().getTime());                               
						}
						else if(x == -1 && x1 == -1){
							// The open window is represented by the current instant, so it sorts
							// before every future start.
							winDetails.add(current_time.getTime().getTime());
							if (!windowEndTimeStr.contains(template_end_time)) {
								windowEndTimeStr.add(template_end_time);                                         
							}
						}
						else{
						 winDetails.add(temp_cal.getTime().getTime());
						}
					}
				}
				
			}
	  }
	  else{
	      for(int i=0;i<dep_wind_list.size();i++) {
				Hashtable temp = (Hashtable)dep_wind_list.get(i);		
				template_week = (String) temp.get("WINDOW_WEEK_OF_MONTH");
				template_days = (String) temp.get("WINDOW_DAY_OF_WEEK");
				template_start_time = (String) temp.get("WINDOW_START_TIME");
				String template_end_time = (String) temp.get("WINDOW_END_TIME");
				
				String[] str_time = template_start_time.split(":");
				int start_hr = Integer.parseInt(str_time[0]);
				int start_min = Integer.parseInt(str_time[1]);
				
				String[] end_time_array = template_end_time.split(":");
				int end_hr = Integer.parseInt(end_time_array[0]);
				int end_min = Integer.parseInt(end_time_array[1]);
				
				// capCal holds now, and every candidate in this branch is compared against it.
				Calendar capCal = Calendar.getInstance();
				// Finds the second Tuesday of the current month, for a locale whose weeks start on
				// Sunday. Tuesday of week 2 is used unless Tuesday of week 1 lies in the previous
				// month, in which case week 3 is used. Example: in a month starting on a Thursday,
				// week 1's Tuesday is in the prior month, week 2's is the 6th and week 3's is the
				// 13th, so the 13th is chosen.
				Calendar patchTuesdayCal = Calendar.getInstance();
				patchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
				patchTuesdayCal.set(Calendar.WEEK_OF_MONTH,2);
				
				Calendar secondCal=Calendar.getInstance();
				secondCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
				secondCal.set(Calendar.WEEK_OF_MONTH,1);
				if(secondCal.get(Calendar.MONTH) != patchTuesdayCal.get(Calendar.MONTH)){
						patchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
						patchTuesdayCal.set(Calendar.WEEK_OF_MONTH,3);
				}
				
				// Snapshot of this month's anchor Tuesday, taken before patchTuesdayCal gets the
				// window start time.
				Calendar curPatchTuesdayCal = (Calendar) patchTuesdayCal.clone();
				
				Calendar currentCal=Calendar.getInstance();
				// Day digits are remapped to offsets from Tuesday and lose their commas, so the
				// inner loop below steps one character at a time, not two.
				template_days = changeBasedonPatchTuesDayRef(template_days);
				for(int p=0;p<template_week.length();p+=2){
								for(int q=0;q<template_days.length();q++){
												patchTuesdayCal.set(Calendar.HOUR_OF_DAY, start_hr);
												patchTuesdayCal.set(Calendar.MINUTE, start_min);
												Calendar temp_cal = (Calendar) patchTuesdayCal.clone();
												// Days after the anchor Tuesday, where week 1 is the
												// week that starts on the anchor. Example: week 2
												// with Wednesday, mapped to 2, gives 7 + 1 = 8 days
												// after the anchor.
												int day = ((Character.getNumericValue(template_week.charAt(p))-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1); 
												// Week 5 means the last full week before the next
												// anchor: if next month's anchor is less than 30
												// days away the last week is week 4, otherwise week
												// 5. Example: anchors 28 days apart give
												// patchTuesdayLastDiff 4, so day = 21 + the weekday
												// offset.
												if(Character.getNumericValue(template_week.charAt(p))==5){
													Long currentMonthPatchTuesday = patchTuesdayCal.getTime().getTime();
													Calendar nextMonthPatchTuesdayCal = Calendar.getInstance();
													nextMonthPatchTuesdayCal.add(Calendar.MONTH, 1);
													nextMonthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
													nextMonthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,2);
													Calendar nextfirstTuesdayCal=Calendar.getInstance();
													nextfirstTuesdayCal.add(Calendar.MONTH, 1);
													nextfirstTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
													nextfirstTuesdayCal.set(Calendar.WEEK_OF_MONTH,1);
													if(nextMonthPatchTuesdayCal.get(Calendar.MONTH) != nextfirstTuesdayCal.get(Calendar.MONTH)){
															nextMonthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
															nextMonthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,3);
													}
													Long daysDiff = (nextMonthPatchTuesdayCal.getTime().getTime() - currentMonthPatchTuesday )/(24 * 60 * 60 * 1000) ;
													if(daysDiff < 30){
														patchTuesdayLastDiff = 4;
													}
													else{
														patchTuesdayLastDiff = 5;
													}
													day = ((patchTuesdayLastDiff-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1);
												}
												// If this month's anchor has passed, the occurrence
												// counts from it. Otherwise the current cycle began
												// at last month's anchor, which is found with the
												// same week-3 correction, and offsets of 28 or more
												// are cut by 7 so they stay before this month's
												// anchor; for example, 29 becomes 22.
												if(curPatchTuesdayCal.getTime().getTime() < capCal.getTime().getTime()){
													  temp_cal.set(Calendar.DAY_OF_MONTH, patchTuesdayCal.get(Calendar.DAY_OF_MONTH) + day); 	
												}else{
													  Calendar currentMonthPatchTuesdayCal = Calendar.getInstance();
													  currentMonthPatchTuesdayCal.set(Calendar.MONTH,currentMonthPatchTuesdayCal.get(Calendar.MONTH)-1); 
													  currentMonthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
													  currentMonthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,2); 
													  Calendar currentfirstTuesdayCal=Calendar.getInstance();
													  currentfirstTuesdayCal.set(Calendar.MONTH,currentfirstTuesdayCal.get(Calendar.MONTH)-1); 
													  currentfirstTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
													  currentfirstTuesdayCal.set(Calendar.WEEK_OF_MONTH,1);
													  if(currentfirstTuesdayCal.get(Calendar.MONTH) != currentMonthPatchTuesdayCal.get(Calendar.MONTH)){
														  currentMonthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
														  currentMonthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,3);
												  		}
													  if(day>=28){
														  day = day-7;
													  }
													  currentMonthPatchTuesdayCal.add(Calendar.DAY_OF_MONTH, day); 
													  currentMonthPatchTuesdayCal.set(Calendar.HOUR_OF_DAY,temp_cal.get(Calendar.HOUR_OF_DAY));  
													  currentMonthPatchTuesdayCal.set(Calendar.MINUTE,temp_cal.get(Calendar.MINUTE));
													  currentMonthPatchTuesdayCal.set(Calendar.SECOND,temp_cal.get(Calendar.SECOND));
													  temp_cal = (Calendar)currentMonthPatchTuesdayCal.clone();
													  
												}
												temp_cal.set(Calendar.HOUR_OF_DAY, start_hr);
												temp_cal.set(Calendar.MINUTE, start_min);
												// If the start is ahead of now, it is the candidate.
												// Otherwise, if the end on the same day is ahead,
												// the window is open: now is the candidate and the
												// end time is recorded. Only the same-day end time
												// is checked in this branch.
												if(temp_cal.getTime().compareTo(capCal.getTime()) > 0) {
														winDetails.add(temp_cal.getTime().getTime());
												}else{
													temp_cal.set(Calendar.HOUR_OF_DAY, end_hr);
													temp_cal.set(Calendar.MINUTE, end_min);
													if(temp_cal.getTime().compareTo(capCal.getTime()) > 0){
														winDetails.add(capCal.getTime().getTime());
														if (!windowEndTimeStr.contains(template_end_time)) {
															windowEndTimeStr.add(template_end_time);
														}
													}else if(curPatchTuesdayCal.getTime().getTime()>currentCal.getTime().getTime()){																
																// This month's anchor is still ahead and the
																// occurrence has ended. For weeks 3 to 5, week is
																// treated as 3, so day becomes 8 minus the mapped
																// weekday, which is the matching weekday in the week
																// just before the anchor; Wednesday (mapped 2), for
																// example, gives the anchor minus 6 days. Weeks 1
																// and 2 add no candidate here.
																int week = Character.getNumericValue(template_week.charAt(p));
																int tempDay = Character.getNumericValue(template_days.charAt(q));
																if(week >2){
																	Calendar currentMonthCal = (Calendar)patchTuesdayCal.clone();
																	if(week == 5 || week == 4){
																		week = 3;
																	}
																	day = ((3-week)*7) - tempDay +1;
																	if(day<=0){
																		day = ((4-week)*7) - tempDay +1;
																	}
																	currentMonthCal.set(Calendar.DAY_OF_MONTH, patchTuesdayCal.get(Calendar.DAY_OF_MONTH)-day); 
																	if(currentMonthCal.getTime().compareTo(capCal.getTime()) > 0){
																		winDetails.add(currentMonthCal.getTime().getTime());
																	}
																}
													}else{
														// Otherwise the slot moves to next month's anchor
														// plus the same offset; if that is still not after
														// now, this month's anchor plus the offset is used
														// instead.
														Calendar nextMOnthPtCal =  (Calendar) patchTuesdayCal.clone();
														nextMOnthPtCal.set(Calendar.MONTH,patchTuesdayCal.get(Calendar.MONTH)+1); 
														nextMOnthPtCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
														nextMOnthPtCal.set(Calendar.WEEK_OF_MONTH,2); 
														secondCal=Calendar.getInstance();
														secondCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
														secondCal.set(Calendar.WEEK_OF_MONTH,1);
														if(secondCal.get(Calendar.MONTH) != nextMOnthPtCal.get(Calendar.MONTH)){
															  nextMOnthPtCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
															  nextMOnthPtCal.set(Calendar.WEEK_OF_MONTH,3);
														}
														day = ((Character.getNumericValue(template_week.charAt(p))-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1); 
														nextMOnthPtCal.set(Calendar.DAY_OF_MONTH, nextMOnthPtCal.get(Calendar.DAY_OF_MONTH) + day); 
														if(nextMOnthPtCal.getTime().compareTo(capCal.getTime()) > 0){
															winDetails.add(nextMOnthPtCal.getTime().getTime());
														}else {
															Calendar nextpatchTuesdayCal = (Calendar) patchTuesdayCal.clone();
															day = ((Character.getNumericValue(template_week.charAt(p))-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1); 
															nextpatchTuesdayCal.set(Calendar.DAY_OF_MONTH, nextpatchTuesdayCal.get(Calendar.DAY_OF_MONTH) + day); 
															winDetails.add(nextpatchTuesdayCal.getTime().getTime());
														}
													}
												}	 
												
								}
				}
			}		
	 }
	  //Round off the ending digits to cover millisecond ending digits having different value
	  for(int rt=0;rt<winDetails.size();rt++){
		  // Rounds every candidate down to a multiple of 100,000 ms (100 seconds), so instants
		  // built from different getInstance calls, which differ in seconds and milliseconds,
		  // compare equal. Example: 1,234,567 becomes 1,200,000.
		  Long temp_value = winDetails.get(rt);
		  temp_value = temp_value/100000;
		  temp_value = temp_value * 100000;
		  winDetails.set(rt, temp_value);
	  }

	  // The LinkedHashSet removes repeats, then the list is sorted in ascending order, so index 0
	  // is the earliest start. If no candidate was collected, get(0) throws
	  // IndexOutOfBoundsException to the caller.
	  Set<Long> temp_set = new LinkedHashSet<Long>(winDetails);
	  winDetails.clear();
	  winDetails.addAll(temp_set);
	  Collections.sort(winDetails); 
	  long firstMin = winDetails.get(0);
	  long secondMin = 0;
	  // secondMin stays 0 when there is only one distinct candidate. The blocks below then compute
	  // one more from the first window, its first week and its first day only, with every
	  // reference instant moved forward one month.
	  if(winDetails.size() !=0 && winDetails.size() >= 2){
		  secondMin = winDetails.get(1);
	  }
	  if(secondMin == 0 )
	  {
		  // Templates without the Tuesday anchor repeat the main loop's arithmetic with now
		  // shifted one month ahead and with seconds taken from the time strings.
		  if(!patches_reference_day){
			    Hashtable temp = (Hashtable)dep_wind_list.get(0);		
				template_week = (String) temp.get("WINDOW_WEEK_OF_MONTH");
				template_days = (String) temp.get("WINDOW_DAY_OF_WEEK");
				template_start_time = (String) temp.get("WINDOW_START_TIME");
				String template_end_time = (String) temp.get("WINDOW_END_TIME");
				
				String[] str_time = template_start_time.split(":");
				int start_hr = Integer.parseInt(str_time[0]);
				int start_min = Integer.parseInt(str_time[1]);
				// Seconds are optional here ("HH:mm:ss" or "HH:mm"); a two-part time uses 0
				// seconds, as the loops above accept two parts.
				int start_sec = str_time.length > 2 ? Integer.parseInt(str_time[2]) : 0;
				
				String[] end_time_array = template_end_time.split(":");
				int end_hr = Integer.parseInt(end_time_array[0]);
				int end_min = Integer.parseInt(end_time_array[1]);
				int end_sec = end_time_array.length > 2 ? Integer.parseInt(end_time_array[2]) : 0;
					
				boolean nextdayinvolved = false;
				// tcalendar and temp_cal start one month ahead, the same shift applied to every
				// reference instant in this block.
				Calendar tcalendar = Calendar.getInstance();tcalendar.add(Calendar.MONTH, 1);
				Calendar temp_cal = Calendar.getInstance(); temp_cal.add(Calendar.MONTH, 1);
				if(start_hr > end_hr){
						nextdayinvolved = true; 
				}
				int p=0;
					int teweek = Integer.parseInt(template_week.charAt(p) + "");
					int month = tcalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					int week = (teweek -1)*7 + 1;
					temp_cal = Calendar.getInstance();
					temp_cal.add(Calendar.MONTH, 1);
					// Unlike the main loop, which steps back a week, this moves one more month
					// ahead when the week's first day does not exist in the month.
					if(week > month){
						tcalendar.add(Calendar.MONTH, 1);
					}
					tcalendar.set(Calendar.DAY_OF_MONTH, week);
					int s=0;
						int teday = Integer.parseInt(template_days.charAt(s) + "");
						int week_day = tcalendar.get(Calendar.DAY_OF_WEEK);
						month = tcalendar.getActualMaximum(Calendar.DAY_OF_MONTH);   
						int diff = teday - week_day; 
						if(diff < 0){
							diff = 7 + diff;
						}
					
						int today = week + diff;
						if(today > month){  
							if(teweek == 5){// for example if template_week=5 then if days overlaps with next month, correct it with next week ie( next week-7) which will display in current month.
								today = today - (7*(teweek-4));
							}else{
								today = today - 7;
							}
						}
						
						temp_cal.set(Calendar.MONTH, tcalendar.get(Calendar.MONTH));
						temp_cal.set(Calendar.DAY_OF_MONTH, today);
						temp_cal.set(Calendar.HOUR_OF_DAY, start_hr);
						temp_cal.set(Calendar.MINUTE, start_min);
						temp_cal.set(Calendar.SECOND, start_sec);
						
						int x =1;
						Calendar st_tmp_calendar = Calendar.getInstance();st_tmp_calendar.add(Calendar.MONTH, 1);
							
						if(nextdayinvolved){
							st_tmp_calendar.set(Calendar.MONTH, tcalendar.get(Calendar.MONTH));
							st_tmp_calendar.set(Calendar.DAY_OF_MONTH, today +1);
							st_tmp_calendar.set(Calendar.HOUR_OF_DAY, end_hr);
							st_tmp_calendar.set(Calendar.MINUTE, end_min);
							st_tmp_calendar.set(Calendar.SECOND, end_sec);
						}else{
							st_tmp_calendar.set(Calendar.MONTH, tcalendar.get(Calendar.MONTH));
							st_tmp_calendar.set(Calendar.DAY_OF_MONTH, today);
							st_tmp_calendar.set(Calendar.HOUR_OF_DAY, end_hr);
							st_tmp_calendar.set(Calendar.MINUTE, end_min);
							st_tmp_calendar.set(Calendar.SECOND, end_sec);
						}

						Calendar current_time = Calendar.getInstance();
						current_time.add(Calendar.MONTH, 1);
						x = st_tmp_calendar.getTime().compareTo(current_time.getTime());
						Date cur_date = current_time.getTime();
						long time1 = cur_date.getTime();
						cur_date.setTime(time1);
						current_time.setTime(cur_date);
						

						x = temp_cal.getTime().compareTo(current_time.getTime());
						int x1 = current_time.getTime().compareTo(st_tmp_calendar.getTime());
						// Same case split as the main loop, except that an open window is not
						// handled on its own: any outcome other than start and end both passed
						// uses the occurrence start.
						if(x == -1 && x1 == 1){

							Calendar cal = Calendar.getInstance();
							cal.add(Calendar.MONTH, 1);
							cal.set(Calendar.MONTH, temp_cal.get(Calendar.MONTH)+1);
							cal.set(Calendar.DAY_OF_MONTH, week);
							
							cal.set(Calendar.HOUR_OF_DAY, start_hr);
							cal.set(Calendar.MINUTE, start_min);
							cal.set(Calendar.SECOND, start_sec);

							week_day = cal.get(Calendar.DAY_OF_WEEK); 
							// The month-length check compares against now plus one month, in line
							// with the shifted reference.
							Calendar caal = Calendar.getInstance(); caal.add(Calendar.MONTH, 1);
							if(tcalendar.getTime().getTime() < caal.getTime().getTime()){
								Calendar nextCal = Calendar.getInstance();
								nextCal.set(Calendar.DAY_OF_MONTH, 1);
								nextCal.add(Calendar.MONTH, 2);
								cal.set(Calendar.MONTH, nextCal.get(Calendar.MONTH));  
								month = nextCal.getActualMaximum(Calendar.DAY_OF_MONTH); 
							}else{
								month = cal.getActualMaximum(Calendar.DAY_OF_MONTH);  
							}
							
							teday = Integer.parseInt(template_days.charAt(s) + "");
							
							diff = teday - week_day; 
							if(diff < 0){        
								diff = 7 + diff;
							}
							
							week = (teweek -1)*7 + 1;
							today = week + diff;
							if(today > month){   
								if(teweek == 5 && template_week.length() == 1){ 
									today = today - (7*(teweek-4));
								}
								else{
									today = today - 7;
								}
							}
							cal.set(Calendar.DAY_OF_MONTH, today);
							secondMin = cal.getTime().getTime();                               
						}
						else{
						 secondMin = temp_cal.getTime().getTime();
						}
					
				
		  }else{
			    // Templates with the Tuesday anchor use the main branch's anchor logic one month
			    // ahead, with the following month's anchor computed up front for the week-5 rule.
			    // The result goes into secondMin instead of the candidate list.
			    Hashtable temp = (Hashtable)dep_wind_list.get(0);		
				template_week = (String) temp.get("WINDOW_WEEK_OF_MONTH");
				template_days = (String) temp.get("WINDOW_DAY_OF_WEEK");
				template_start_time = (String) temp.get("WINDOW_START_TIME");
				String template_end_time = (String) temp.get("WINDOW_END_TIME");
				
				String[] str_time = template_start_time.split(":");
				int start_hr = Integer.parseInt(str_time[0]);
				int start_min = Integer.parseInt(str_time[1]);
				int start_sec = str_time.length > 2 ? Integer.parseInt(str_time[2]) : 0;
				
				String[] end_time_array = template_end_time.split(":");
				int end_hr = Integer.parseInt(end_time_array[0]);
				int end_min = Integer.parseInt(end_time_array[1]);
				int end_sec = end_time_array.length > 2 ? Integer.parseInt(end_time_array[2]) : 0;
				
				Calendar capCal = Calendar.getInstance();
				capCal.add(Calendar.MONTH, 1);
				Calendar patchTuesdayCal = Calendar.getInstance();
				patchTuesdayCal.add(Calendar.MONTH, 1); 
				patchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
				patchTuesdayCal.set(Calendar.WEEK_OF_MONTH,2);
				
				Calendar secondCal = Calendar.getInstance();
				Calendar single_calender = Calendar.getInstance();
				secondCal.add(Calendar.MONTH, 1);
				secondCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
				secondCal.set(Calendar.WEEK_OF_MONTH,1);
				if(secondCal.get(Calendar.MONTH) != patchTuesdayCal.get(Calendar.MONTH)){
						patchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
						patchTuesdayCal.set(Calendar.WEEK_OF_MONTH,3);
				}
				
				Calendar curPatchTuesdayCal = (Calendar) patchTuesdayCal.clone();
				
				Calendar currentCal=Calendar.getInstance();
				currentCal.add(Calendar.MONTH, 1);  
				Calendar nextMOnthPatchTuesdayCal=Calendar.getInstance();
				nextMOnthPatchTuesdayCal.add(Calendar.MONTH, 2); 
				nextMOnthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
				nextMOnthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,2);
				Calendar firstCal=Calendar.getInstance();
				firstCal.add(Calendar.MONTH, 2);
				firstCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
				firstCal.set(Calendar.WEEK_OF_MONTH,1);
				if(firstCal.get(Calendar.MONTH) != nextMOnthPatchTuesdayCal.get(Calendar.MONTH)){
					  nextMOnthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
					  nextMOnthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,3);
				}
				template_days = changeBasedonPatchTuesDayRef(template_days);
				int p=0;
				int q=0;
						patchTuesdayCal.set(Calendar.HOUR_OF_DAY, start_hr);
						patchTuesdayCal.set(Calendar.MINUTE, start_min);
						patchTuesdayCal.set(Calendar.SECOND, start_sec);
						Calendar temp_cal = (Calendar) patchTuesdayCal.clone();
						int day = ((Character.getNumericValue(template_week.charAt(p))-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1); 
						if(Character.getNumericValue(template_week.charAt(p))==5){
							Long currentMonthPatchTuesday = patchTuesdayCal.getTime().getTime();
							Long daysDiff = (nextMOnthPatchTuesdayCal.getTime().getTime() - currentMonthPatchTuesday )/(24 * 60 * 60 * 1000) ;
							if(daysDiff < 30){
								patchTuesdayLastDiff = 4;
							}
							else{
								patchTuesdayLastDiff = 5;
							}
							day = ((patchTuesdayLastDiff-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1);
						}
						if(curPatchTuesdayCal.getTime().getTime() < capCal.getTime().getTime()){
							  temp_cal.set(Calendar.DAY_OF_MONTH, patchTuesdayCal.get(Calendar.DAY_OF_MONTH) + day); 	
						}else{
							  Calendar currentMonthPatchTuesdayCal = Calendar.getInstance();
							  currentMonthPatchTuesdayCal.add(Calendar.MONTH, 1); 
							  currentMonthPatchTuesdayCal.set(Calendar.MONTH,currentMonthPatchTuesdayCal.get(Calendar.MONTH)-1); 
							  currentMonthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
							  currentMonthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,2); 
							  Calendar currentfirstTuesdayCal=Calendar.getInstance();
							  currentfirstTuesdayCal.add(Calendar.MONTH, 1); 
							  currentfirstTuesdayCal.set(Calendar.MONTH,currentfirstTuesdayCal.get(Calendar.MONTH)-1); 
							  currentfirstTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
							  currentfirstTuesdayCal.set(Calendar.WEEK_OF_MONTH,1);
							  if(currentfirstTuesdayCal.get(Calendar.MONTH) != currentMonthPatchTuesdayCal.get(Calendar.MONTH)){
								  currentMonthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
								  currentMonthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,3);
						  		}
							  if(day>=28){
								  day = day-7;
							  }
							  currentMonthPatchTuesdayCal.set(Calendar.DAY_OF_MONTH, currentMonthPatchTuesdayCal.get(Calendar.DAY_OF_MONTH) + day); 
							  currentMonthPatchTuesdayCal.set(Calendar.HOUR_OF_DAY,temp_cal.get(Calendar.HOUR_OF_DAY));  
							  currentMonthPatchTuesdayCal.set(Calendar.MINUTE,temp_cal.get(Calendar.MINUTE));
							  currentMonthPatchTuesdayCal.set(Calendar.SECOND,temp_cal.get(Calendar.SECOND));
							  temp_cal = (Calendar)currentMonthPatchTuesdayCal.clone();
							  
						}
						temp_cal.set(Calendar.HOUR_OF_DAY, start_hr);
						temp_cal.set(Calendar.MINUTE, start_min);
						temp_cal.set(Calendar.SECOND, start_sec);
						if(temp_cal.getTime().compareTo(capCal.getTime()) > 0) {
								secondMin = temp_cal.getTime().getTime();
						}else{
							temp_cal.set(Calendar.HOUR_OF_DAY, end_hr);
							temp_cal.set(Calendar.MINUTE, end_min);
							temp_cal.set(Calendar.SECOND, end_sec);
							if(temp_cal.getTime().compareTo(capCal.getTime()) > 0){
								secondMin = capCal.getTime().getTime();
								if (!windowEndTimeStr.contains(template_end_time)) {
									windowEndTimeStr.add(template_end_time);
								}
							}else if(curPatchTuesdayCal.getTime().getTime()>currentCal.getTime().getTime()){																
									int week = Character.getNumericValue(template_week.charAt(p));
									int tempDay = Character.getNumericValue(template_days.charAt(q));
									if(week >2){
										Calendar currentMonthCal = (Calendar)patchTuesdayCal.clone();
										if(week == 5 || week == 4){
											week = 3;
										}
										day = ((3-week)*7) - tempDay +1;
										if(day<=0){
											day = ((4-week)*7) - tempDay +1;
										}
										currentMonthCal.set(Calendar.DAY_OF_MONTH, patchTuesdayCal.get(Calendar.DAY_OF_MONTH)-day); 
										if(currentMonthCal.getTime().compareTo(capCal.getTime()) > 0){
											secondMin = currentMonthCal.getTime().getTime();
										}
									}
						    }else{
								Calendar nextMOnthPtCal =  (Calendar) patchTuesdayCal.clone();
								nextMOnthPtCal.set(Calendar.MONTH, patchTuesdayCal.get(Calendar.MONTH)+1); 
								nextMOnthPtCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
								nextMOnthPtCal.set(Calendar.WEEK_OF_MONTH,2); 
								firstCal=(Calendar) patchTuesdayCal.clone();
								firstCal.set(Calendar.MONTH, patchTuesdayCal.get(Calendar.MONTH)+1);  
								firstCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
								firstCal.set(Calendar.WEEK_OF_MONTH,1);
								if(firstCal.get(Calendar.MONTH) != nextMOnthPtCal.get(Calendar.MONTH)){
									  nextMOnthPtCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
									  nextMOnthPtCal.set(Calendar.WEEK_OF_MONTH,3);
								}
								day = ((Character.getNumericValue(template_week.charAt(p))-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1); 
								nextMOnthPtCal.set(Calendar.DAY_OF_MONTH, nextMOnthPtCal.get(Calendar.DAY_OF_MONTH) + day); 
								if(nextMOnthPtCal.getTime().compareTo(capCal.getTime()) > 0){
									secondMin = nextMOnthPtCal.getTime().getTime();
								}else {
									Calendar nextpatchTuesdayCal = (Calendar) patchTuesdayCal.clone();
									day = ((Character.getNumericValue(template_week.charAt(p))-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1); 
									nextpatchTuesdayCal.set(Calendar.DAY_OF_MONTH, nextpatchTuesdayCal.get(Calendar.DAY_OF_MONTH) + day); 
									secondMin = nextpatchTuesdayCal.getTime().getTime();
								}
							}
						}	 
				
		  }
	  }
	  // If, for an anchored template, the extra candidate equals the first at whole-second
	  // precision, the same first-window computation is repeated two months ahead, with the next
	  // anchor three months ahead.
	  if((firstMin/1000)==(secondMin/1000) && patches_reference_day){
		  		Hashtable temp = (Hashtable)dep_wind_list.get(0);		
				template_week = (String) temp.get("WINDOW_WEEK_OF_MONTH");
				template_days = (String) temp.get("WINDOW_DAY_OF_WEEK");
				template_start_time = (String) temp.get("WINDOW_START_TIME");
				String template_end_time = (String) temp.get("WINDOW_END_TIME");
				
				String[] str_time = template_start_time.split(":");
				int start_hr = Integer.parseInt(str_time[0]);
				int start_min = Integer.parseInt(str_time[1]);
				int start_sec = str_time.length > 2 ? Integer.parseInt(str_time[2]) : 0;
				
				String[] end_time_array = template_end_time.split(":");
				int end_hr = Integer.parseInt(end_time_array[0]);
				int end_min = Integer.parseInt(end_time_array[1]);
				int end_sec = end_time_array.length > 2 ? Integer.parseInt(end_time_array[2]) : 0;
				
				Calendar capCal = Calendar.getInstance();
				capCal.add(Calendar.MONTH, 2);
				Calendar patchTuesdayCal = Calendar.getInstance();
				patchTuesdayCal.add(Calendar.MONTH, 2); 
				patchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
				patchTuesdayCal.set(Calendar.WEEK_OF_MONTH,2);
				
				Calendar secondCal = Calendar.getInstance();
				Calendar single_calender = Calendar.getInstance();
				secondCal.add(Calendar.MONTH, 2);
				secondCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
				secondCal.set(Calendar.WEEK_OF_MONTH,1);
				if(secondCal.get(Calendar.MONTH) != patchTuesdayCal.get(Calendar.MONTH)){
						patchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
						patchTuesdayCal.set(Calendar.WEEK_OF_MONTH,3);
				}
				
				Calendar curPatchTuesdayCal = (Calendar) patchTuesdayCal.clone();
				
				Calendar currentCal=Calendar.getInstance();
				currentCal.add(Calendar.MONTH, 2);  
				Calendar nextMOnthPatchTuesdayCal=Calendar.getInstance();
				nextMOnthPatchTuesdayCal.add(Calendar.MONTH, 3); 
				nextMOnthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
				nextMOnthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,2);
				Calendar firstCal=Calendar.getInstance();
				firstCal.add(Calendar.MONTH, 3);
				firstCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
				firstCal.set(Calendar.WEEK_OF_MONTH,1);
				if(firstCal.get(Calendar.MONTH) != nextMOnthPatchTuesdayCal.get(Calendar.MONTH)){
					  nextMOnthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
					  nextMOnthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,3);
				}
				template_days = changeBasedonPatchTuesDayRef(template_days);
				int p=0;
				int q=0;
						patchTuesdayCal.set(Calendar.HOUR_OF_DAY, start_hr);
						patchTuesdayCal.set(Calendar.MINUTE, start_min);
						patchTuesdayCal.set(Calendar.SECOND, start_sec);
						Calendar temp_cal = (Calendar) patchTuesdayCal.clone();
						int day = ((Character.getNumericValue(template_week.charAt(p))-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1); 
						if(Character.getNumericValue(template_week.charAt(p))==5){
							Long currentMonthPatchTuesday = patchTuesdayCal.getTime().getTime();
							Long daysDiff = (nextMOnthPatchTuesdayCal.getTime().getTime() - currentMonthPatchTuesday )/(24 * 60 * 60 * 1000) ;
							if(daysDiff < 30){
								patchTuesdayLastDiff = 4;
							}
							else{
								patchTuesdayLastDiff = 5;
							}
							day = ((patchTuesdayLastDiff-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1);
						}
						if(curPatchTuesdayCal.getTime().getTime() < capCal.getTime().getTime()){
							  temp_cal.set(Calendar.DAY_OF_MONTH, patchTuesdayCal.get(Calendar.DAY_OF_MONTH) + day); 	
						}else{
							  Calendar currentMonthPatchTuesdayCal = Calendar.getInstance();
							  currentMonthPatchTuesdayCal.add(Calendar.MONTH, 2); 
							  currentMonthPatchTuesdayCal.set(Calendar.MONTH,currentMonthPatchTuesdayCal.get(Calendar.MONTH)-1); 
							  currentMonthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
							  currentMonthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,2); 
							  Calendar currentfirstTuesdayCal=Calendar.getInstance();
							  currentfirstTuesdayCal.add(Calendar.MONTH, 2); 
							  currentfirstTuesdayCal.set(Calendar.MONTH,currentfirstTuesdayCal.get(Calendar.MONTH)-1); 
							  currentfirstTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
							  currentfirstTuesdayCal.set(Calendar.WEEK_OF_MONTH,1);
							  if(currentfirstTuesdayCal.get(Calendar.MONTH) != currentMonthPatchTuesdayCal.get(Calendar.MONTH)){
								  currentMonthPatchTuesdayCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
								  currentMonthPatchTuesdayCal.set(Calendar.WEEK_OF_MONTH,3);
						  		}
							  if(day>=28){
								  day = day-7;
							  }
							  currentMonthPatchTuesdayCal.set(Calendar.DAY_OF_MONTH, currentMonthPatchTuesdayCal.get(Calendar.DAY_OF_MONTH) + day); 
							  currentMonthPatchTuesdayCal.set(Calendar.HOUR_OF_DAY,temp_cal.get(Calendar.HOUR_OF_DAY));  
							  currentMonthPatchTuesdayCal.set(Calendar.MINUTE,temp_cal.get(Calendar.MINUTE));
							  currentMonthPatchTuesdayCal.set(Calendar.SECOND,temp_cal.get(Calendar.SECOND));
							  temp_cal = (Calendar)currentMonthPatchTuesdayCal.clone();
							  
						}
						temp_cal.set(Calendar.HOUR_OF_DAY, start_hr);
						temp_cal.set(Calendar.MINUTE, start_min);
						temp_cal.set(Calendar.SECOND, start_sec);
						if(temp_cal.getTime().compareTo(capCal.getTime()) > 0) {
								secondMin = temp_cal.getTime().getTime();
						}else{
							temp_cal.set(Calendar.HOUR_OF_DAY, end_hr);
							temp_cal.set(Calendar.MINUTE, end_min);
							temp_cal.set(Calendar.SECOND, end_sec);
							if(temp_cal.getTime().compareTo(capCal.getTime()) > 0){
								secondMin = capCal.getTime().getTime();
								if (!windowEndTimeStr.contains(template_end_time)) {
									windowEndTimeStr.add(template_end_time);
								}
							}else if(curPatchTuesdayCal.getTime().getTime()>currentCal.getTime().getTime()){																
									int week = Character.getNumericValue(template_week.charAt(p));
									int tempDay = Character.getNumericValue(template_days.charAt(q));
									if(week >2){
										Calendar currentMonthCal = (Calendar)patchTuesdayCal.clone();
										if(week == 5 || week == 4){
											week = 3;
										}
										day = ((3-week)*7) - tempDay +1;
										if(day<=0){
											day = ((4-week)*7) - tempDay +1;
										}
										currentMonthCal.set(Calendar.DAY_OF_MONTH, patchTuesdayCal.get(Calendar.DAY_OF_MONTH)-day); 
										if(currentMonthCal.getTime().compareTo(capCal.getTime()) > 0){
											secondMin = currentMonthCal.getTime().getTime();
										}
									}
						    }else{
								Calendar nextMOnthPtCal =  (Calendar) patchTuesdayCal.clone();
								nextMOnthPtCal.set(Calendar.MONTH, patchTuesdayCal.get(Calendar.MONTH)+1); 
								nextMOnthPtCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
								nextMOnthPtCal.set(Calendar.WEEK_OF_MONTH,2); 
								firstCal=(Calendar) patchTuesdayCal.clone();
								firstCal.set(Calendar.MONTH, patchTuesdayCal.get(Calendar.MONTH)+1);  
								firstCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
								firstCal.set(Calendar.WEEK_OF_MONTH,1);
								if(firstCal.get(Calendar.MONTH) != nextMOnthPtCal.get(Calendar.MONTH)){
									  nextMOnthPtCal.set(Calendar.DAY_OF_WEEK,Calendar.TUESDAY);
									  nextMOnthPtCal.set(Calendar.WEEK_OF_MONTH,3);
								}
								day = ((Character.getNumericValue(template_week.charAt(p))-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1); 
								nextMOnthPtCal.set(Calendar.DAY_OF_MONTH, nextMOnthPtCal.get(Calendar.DAY_OF_MONTH) + day); 
								if(nextMOnthPtCal.getTime().compareTo(capCal.getTime()) > 0){
									secondMin = nextMOnthPtCal.getTime().getTime();
								}else {
									Calendar nextpatchTuesdayCal = (Calendar) patchTuesdayCal.clone();
									day = ((Character.getNumericValue(template_week.charAt(p))-1)*7) + (Character.getNumericValue(template_days.charAt(q))-1); 
									nextpatchTuesdayCal.set(Calendar.DAY_OF_MONTH, nextpatchTuesdayCal.get(Calendar.DAY_OF_MONTH) + day); 
									secondMin = nextpatchTuesdayCal.getTime().getTime();
								}
							}
						}	 
	  }
	  // The result is Date.toString of both instants followed by the list's toString, joined by
	  // commas: for example first,second,[] when no window is open now, or first,second,[18:00]
	  // when a window ending at 18:00 is open. Date.toString contains no commas, so the first two
	  // fields can be split on ','.
	  firstMinDate.setTime(firstMin);
	  secondMinDate.setTime(secondMin);  
	  return firstMinDate+","+secondMinDate+","+windowEndTimeStr;
}

    /**
     * Turns a comma-separated week list into localized labels joined by ", ". Type 1 uses the
     * first to fourth and last labels; any other type uses the labels relative to the reference
     * Tuesday, where week 1 is the anchor week and weeks 2 to 5 are the first to fourth weeks
     * after it. The full list 1,2,3,4,5 gets one all-weeks label.
     */
    public String getWeeksString(String monthWeeks , int type)
    {
        String weeksString = "";

        try
        {

            String[] weeks = monthWeeks.split(",");
            int weeksLength = weeks.length;
            if(monthWeeks.equals("1,2,3,4,5"))
            {
                weeksString = I18N.getMsg("desktopcentral.patch.common.all_weeks", new Object[0]);
            }
            else
            {
                for(int i=0; i < weeksLength; i++)
                {
                    // A week outside 1 to 5 adds an empty label. A non-numeric entry throws, and
                    // the catch returns the labels built so far.
                    int week = Integer.parseInt(weeks[i]);
                    String weekText = "";
                    if(week == 1)
                    {
                        weekText = type == 1 ? I18N.getMsg("dc.common.FIRST", new Object[0]) : I18N.getMsg("dc.common.ptWeek", new Object[0]) ;
                    } else if(week == 2)
                    {
                        weekText = type == 1 ? I18N.getMsg("dc.common.SECOND", new Object[0]) : I18N.getMsg("dc.common.firstPT", new Object[0]) ;
                    }else if (week == 3)
                    {
                        weekText = type == 1 ? I18N.getMsg("dc.common.THIRD", new Object[0]) : I18N.getMsg("dc.common.secondPT", new Object[0]) ;
                    } else if (week == 4)
                    {
                        weekText = type == 1 ? I18N.getMsg("dc.common.FOURTH", new Object[0]) : I18N.getMsg("dc.common.thirdPT", new Object[0]) ;
                    } else if (week == 5)
                    {
                        weekText = type == 1 ? I18N.getMsg("dc.conf.schdule.last", new Object[0]) : I18N.getMsg("dc.common.fourthPT", new Object[0]);
                    }

                    // Example: 2,4 with type 1 gives the SECOND label, then ", ", then the FOURTH
                    // label.
                    if(i == 0)
                    {
                        weeksString =  weekText;
                    } else{
                        weeksString += ", " +  weekText;
                    }
                }


            }

        }catch(Exception ee)
        {
            ee.printStackTrace();
        }
        return weeksString;
    }

    // Remaps each day number of the comma-separated list to the Patch Tuesday reference numbering
    private String changeBasedonPatchTuesDayRef(String templateDays)
    {
        // Maps Calendar day digits to offsets from Tuesday (Tuesday 1 through Saturday 5, Sunday
        // 6, Monday 7) and drops the commas: 3,5 becomes 13 and 1,2 becomes 67. Digits outside 1
        // to 7 are dropped.
        String tempDays = "";
        try
        {
            // The step of 2 reads the digit at each even position, so the input must be single
            // digits separated by single commas.
            for(int i = 0; i <= templateDays.length(); i=i+2)
            {
                if(templateDays.charAt(i) == '1'){

                    tempDays = tempDays.equals("") ? "6" : tempDays.concat("6");
                }
                else if(templateDays.charAt(i) == '2') {
                    tempDays = tempDays.equals("") ? "7" : tempDays.concat("7");

                } else if (templateDays.charAt(i) == '3'){
                    tempDays = tempDays.equals("") ? "1" : tempDays.concat("1");
                } 
                else if (templateDays.charAt(i) == '4'){
                    tempDays = tempDays.equals("") ? "2" : tempDays.concat("2");
                }
                else if (templateDays.charAt(i) == '5'){
                    tempDays = tempDays.equals("") ? "3" : tempDays.concat("3");
                }
                else if (templateDays.charAt(i) == '6'){
                    tempDays = tempDays.equals("") ? "4" : tempDays.concat("4");
                }
                else if (templateDays.charAt(i) == '7'){
                    tempDays = tempDays.equals("") ? "5" : tempDays.concat("5");
                }

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return tempDays;
    }

    /**
     * Builds one display row per deployment window, with localized weeks, days and a start-to-end
     * time; reference templates get the type 0 week labels and all others type 1. Reboot windows
     * are excluded. Returns an empty list when there are no windows or the query fails.
     */
    public ArrayList<Hashtable> getTemplateWindowDetails(Long templateId)
    {
        ArrayList windowDetails = new ArrayList();

        try{
            int type = isPatchTuesDayReferenceTemplate(templateId) ? 0 : 1;
            SelectQuery query = new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
            query.addJoin(new Join("DeploymentTemplates", "DepTemplateToExecWindow", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("DepTemplateToExecWindow", "*"));
            query.setCriteria(new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), templateId, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("DepTemplateToExecWindow", "IS_REBOOT_WINDOW"), rebootWindow, QueryConstants.NOT_EQUAL)));


            DataObject dataObject = SyMUtil.getPersistence().get(query);

            if(!dataObject.isEmpty())
            {
                Iterator itr = dataObject.getRows("DepTemplateToExecWindow");
                while (itr.hasNext())
                {
                    Row r = (Row) itr.next();
                    String depWeeks = (String) r.get("WINDOW_WEEK_OF_MONTH");
                    String depDays = (String) r.get("WINDOW_DAY_OF_WEEK");
                    String startTime = (String) r.get("WINDOW_START_TIME");
                    String endTime = (String) r.get("WINDOW_END_TIME");

                    Hashtable windowHash = new Hashtable();

                    if(depWeeks.equals("1,2,3,4,5"))
                    {
                        windowHash.put("WINDOW_WEEKS",I18N.getMsg("desktopcentral.patch.common.all_weeks", new Object[0]));
                    }else{
                        windowHash.put("WINDOW_WEEKS", getWeeksString(depWeeks,type));
                    }

                    if("1,2,3,4,5,6,7".equals(depDays))
                    {
                        windowHash.put("WINDOW_DAYS", I18N.getMsg("dc.common.scheduler.all_days", new Object[0]));
                    }else{
                        windowHash.put("WINDOW_DAYS", SchedulerUtil.getInstance().getDaysString(depDays));
                    }

                    // WINDOW_TIME is set only when a start time exists and the end time is not
                    // empty; a null end time throws, and the catch returns the rows built so far.
                    if(startTime !=null && !endTime.equals(""))
                    {
                        windowHash.put("WINDOW_TIME", startTime + "\tto\t" + endTime);
                    }

                    windowDetails.add(windowHash);
                }
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        return windowDetails;
    }

    /**
     * Deployment windows of the template only, since rows flagged rebootWindow are excluded.
     * Returns null when the query fails, and callers then fail on isEmpty or getRows.
     */
    private DataObject getDepWindowDO(Long tempId) {
        DataObject dataObject = null;
        try {
            //getting the deployment windows of the template, excluding reboot windows
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DepTemplateToExecWindow")); //No I18N
            selectQuery.addSelectColumn(Column.getColumn("DepTemplateToExecWindow", "*")); //No I18N
            selectQuery.setCriteria(new Criteria(Column.getColumn("DepTemplateToExecWindow", "TEMPLATE_ID"), tempId, QueryConstants.EQUAL) //No I18N
                    .and(new Criteria(Column.getColumn("DepTemplateToExecWindow", "IS_REBOOT_WINDOW"), rebootWindow, QueryConstants.NOT_EQUAL))); //No I18N

            dataObject = SyMUtil.getPersistence().get(selectQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataObject;
    }
    /**
     * Turns interval codes into localized labels joined by ", "; unknown codes are kept as
     * written. Example: 15M,1H,ST gives three labels. An empty string yields an empty string, and
     * a null input throws into the catch, which returns null.
     */
    private String allowedPostPoneIntervalsString(String allowedValues) {
        String allowedPostponeValuesStr = null;
        try {
            String[] allowedValuesArr = allowedValues.split(",");
            for (int i = 0; i < allowedValuesArr.length; i++) {
                String val = allowedValuesArr[i];
                if (val.equals("15M")) {
                    val = I18N.getMsg("dc.common.15_minute", new Object[0]);
                } else if (val.equals("1H")) {
                    val = I18N.getMsg("dc.common.1_hour", new Object[0]);
                } else if (val.equals("2H")) {
                    val = I18N.getMsg("dc.common.2_hour", new Object[0]);
                } else if (val.equals("4H")) {
                    val = I18N.getMsg("dc.common.4_hour", new Object[0]);
                } else if (val.equals("6H")) {
                    val = I18N.getMsg("dc.common.6_hour", new Object[0]);
                } else if (val.equals("8H")) {
                    val = I18N.getMsg("dc.common.8_hour", new Object[0]);
                } else if (val.equals("ST")) {
                    val = I18N.getMsg("dc.common.at_specific_time", new Object[0]);
                }

                if (allowedPostponeValuesStr == null) {
                    allowedPostponeValuesStr = val;
                } else {
                    allowedPostponeValuesStr += ", " + val;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allowedPostponeValuesStr;
    }

}
