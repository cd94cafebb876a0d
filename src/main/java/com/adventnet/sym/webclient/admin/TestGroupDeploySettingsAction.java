/*
 * Backs the test-group screens of patch management: it prepares a session form for creating or
 * editing a group, turns the submitted form into a deployment collection, and answers detail,
 * summary, target and existence-check requests for saved collections. showSettings builds the
 * MULTIPLE_CONFIG form and stores it in the session. It uses getNewGroupSettings for a blank form,
 * or getExistingGroupSettings plus populatePatchCriteriaSettings for a saved one. addTestGroup and
 * modifyTestGroup then read that form through createConfiguration or modifyConfiguration, and
 * remove it once the collection is saved. Saving records the approval mode, may register an email
 * alert under alertName, queues missing patches for download, and links a three-hourly
 * auto-approval scheduler to the collection, which deleteTestGroup removes again. Handlers either
 * redirect, forward to a named mapping or write to the response, and they log and return null when
 * they fail.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchDBHandler;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.webclient.patch.FileDownloadAction;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.formbean.FormBeanIfc;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;
import com.adventnet.sym.server.status.StatusConstants;

public class TestGroupDeploySettingsAction extends DispatchAction {

    /**
     * General flow messages go to ConfigLogger, while the key outcomes, such as collection
     * created, scheduler linked or alerts added, are also written to patchLogger so the patch log
     * shows them on their own.
     */
    private static Logger logger = Logger.getLogger("ConfigLogger");
    private static Logger patchLogger = Logger.getLogger("PatchManagementLogger");
    private static Logger actionLogger = Logger.getLogger("ConfigActionLogger");
    /**
     * Read once when the class is loaded, so a change to demo mode afterwards is not seen by these
     * handlers; the value is only copied into request attributes for the pages.
     */
    private static boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();
    /**
     * Alert key shared by every handler that adds, deletes or looks up the email alert of a
     * collection; the alert is stored per collection ID under this one name, so all of them must
     * use the same string.
     */
    public final String alertName = "test-group-alert";
    /**
     * Holds the collection-to-scheduler-task link that createConfiguration and modifyConfiguration
     * write and that modifyConfiguration, viewTestGroupDetails and deleteTestGroup read back to
     * find the auto-approval task.
     */
    PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
    DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
    /**
     * Used by viewTestGroupDetails to read the alert email and by the enable branch of
     * modifyTGNotificationSetting; the other alert calls build their own AlertsUtil.
     */
    AlertsUtil alertUtil = new AlertsUtil();
    SchedulerUtil schUtil = new SchedulerUtil();

    /**
     * Handles the create submission. It saves the session form as a new collection through
     * createConfiguration, then redirects to the general patch settings page. The redirect happens
     * whether or not creation worked: a null name from createConfiguration only changes the log
     * line, since that method has already logged its own failure event. It returns null because
     * the redirect has already produced the response.
     */
    public ActionForward addTestGroup(final ActionMapping mapping, final ActionForm form,
            final HttpServletRequest request, final HttpServletResponse response) {
        String forwardToURL = "";
        String group_name = "";
        try {
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            logger.log(Level.INFO, "-------------------------- Adding Test Group -------------------------------");
            SYMConfigUtil.setActionMapping(mapping);
            // The customer ID is passed down so the success or failure event, the client data
            // directory and the scheduler are all tied to the customer of the current request.
            group_name = createConfiguration(customerID, request); // create configuration
            if (group_name != null) {
                logger.log(Level.INFO, "Successfully created test group .." + group_name);
            }
            else {
                logger.log(Level.INFO, "Error in creating test group .." + group_name);
            }
            // The target URL always ends with a selectedTab value. It is Admin only when the
            // parameter is exactly "Admin"; otherwise it is PatchMgmt, and tabSelection=settings
            // is appended when selectedMainTree is "settings". For example, no selectedTab with
            // selectedMainTree=settings gives "...&selectedTab=PatchMgmt&tabSelection=settings".
            forwardToURL = "/generalPatchSettings.do?actionToCall=showGeneralSettings&QUIT_WIZARD=true&selectedTab=";
            String selectedTab = "PatchMgmt";
            String selTab = request.getParameter("selectedTab");
            if (selTab != null && !selTab.equals("") && selTab.equals("Admin")) {
                selectedTab = "Admin";
                forwardToURL = forwardToURL + selectedTab;
                request.setAttribute("selectedTab", "Admin");
            }
            else {
                forwardToURL = forwardToURL + selectedTab;
                if (request.getParameter("selectedMainTree") != null && request.getParameter("selectedMainTree").equals("settings")) {
                    forwardToURL = forwardToURL + "&tabSelection=settings";
                }
                request.setAttribute("PATCH_TAB", "true");
                request.setAttribute("selectedTab", "PatchMgmt");
            }
            // Hides the TEST_GROUP_DEP message once a group has been submitted; this is done only
            // on the add path, not on modify.
            MessageProvider.getInstance().hideMessage("TEST_GROUP_DEP");
            request.setAttribute("selectedTreeElem", "generalPatchSettings");
            QuickLoadUtil.redirectURL(forwardToURL, request, response);
            return null;
        }
        catch (final Exception ex) {
            logger.log(Level.WARNING, "Caught Exception while mapping packages to CG " + ex);
            return null;
        }
    }

    /**
     * Turns the session MULTIPLE_CONFIG form into a new collection and attaches everything that
     * depends on it. It returns the group name, or null after logging a failure event. The steps
     * run in a fixed order because the alert, the approval row, the patch download and the
     * scheduler link are all keyed on the collectionId that ConfigRequestHandler returns. If a
     * later step throws, the steps before it have already been saved.
     */
    private String createConfiguration(Long customerID, HttpServletRequest request) {
        String groupName = "";
        try {

            // The form must have been put in the session by showSettings. If it is missing, the
            // first get on it throws and control goes to the catch, which logs the failed event.
            DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");

            String currentConfig = null, label = "", description = "";
            Long custGroupID = -1L;
            // PLATFORM_ID picks which per-platform array holds the group: 1 reads
            // TESTGROUP_DEPLOY_WINDOWS, 2 reads TESTGROUP_DEPLOY_MAC and 3 reads
            // TESTGROUP_DEPLOY_LINUX. Only element 0 of that array is read. Any other value leaves
            // currentConfig and testGroupForms null.
            int platform = (int) multipleConfigForm.get("PLATFORM_ID");
            DynaActionForm[] testGroupForms = null;
            if ((int) multipleConfigForm.get("PLATFORM_ID") == 1) {
                testGroupForms = (DynaActionForm[]) multipleConfigForm.get("TESTGROUP_DEPLOY_WINDOWS");
                groupName = (String) testGroupForms[0].get("GROUP_NAME");
                custGroupID = (Long) testGroupForms[0].get("GROUP_RESOURCE_ID");
                // The description carries the group name after a colon only when there is one:
                // "Pilot" gives "Test Group: Pilot", and an empty name gives just "Test Group".
                // The label is the bare group name, and it is used again below in the scheduler
                // task name.
                description = "Test Group" + (groupName.equals("") ? "" : ": " + groupName);
                label = groupName;
                currentConfig = "TESTGROUP_DEPLOY_WINDOWS";
            }
            else if ((int) multipleConfigForm.get("PLATFORM_ID") == 2) {
                testGroupForms = (DynaActionForm[]) multipleConfigForm.get("TESTGROUP_DEPLOY_MAC");
                groupName = (String) testGroupForms[0].get("GROUP_NAME");
                custGroupID = (Long) testGroupForms[0].get("GROUP_RESOURCE_ID");
                description = "Test Group" + (groupName.equals("") ? "" : ": " + groupName);
                label = groupName;
                currentConfig = "TESTGROUP_DEPLOY_MAC";
            }
            else if ((int) multipleConfigForm.get("PLATFORM_ID") == 3) {
                testGroupForms = (DynaActionForm[]) multipleConfigForm.get("TESTGROUP_DEPLOY_LINUX");
                groupName = (String) testGroupForms[0].get("GROUP_NAME");
                custGroupID = (Long) testGroupForms[0].get("GROUP_RESOURCE_ID");
                description = "Test Group" + (groupName.equals("") ? "" : ": " + groupName);
                label = groupName;
                currentConfig = "TESTGROUP_DEPLOY_LINUX";
            }
            // These fields are written into the form before constructConfigProps is called,
            // because that method is given this same form to build the collection properties from.
            multipleConfigForm.set("DESCRIPTION", description);
            multipleConfigForm.set("LABEL", label);
            multipleConfigForm.set("CURRENT_CONFIG", currentConfig);
            multipleConfigForm.set("CONFIG_TYPE", "Computer");
            multipleConfigForm.set("IS_CONFIG_COLLECTION", false);
            Properties configProps = ConfigurationUtil.getInstance().constructConfigProps(request, multipleConfigForm, false);
            // CONFIG_TYPE is copied into the properties explicitly, so the handler sees "Computer"
            // whatever constructConfigProps put there.
            configProps.setProperty("CONFIG_TYPE", (String) multipleConfigForm.get("CONFIG_TYPE"));
            final ConfigRequestHandler crh = new ConfigRequestHandler();
            // actionToPerform comes from the properties built out of the form. A value of 2 sends
            // handler action 2; any other value sends action 1. Both return properties that hold
            // the new collectionId.
            final Integer actionToPerform = (Integer) configProps.get("actionToPerform");
            Properties collProps = null;
            if (actionToPerform == 2) {
                collProps = crh.handleRequest(2, configProps);
            }
            else {
                collProps = crh.handleRequest(1, configProps);
            }
            // Everything after this line is keyed on this collection ID: the patch list, the
            // download queue, the event, the alert, the approval row and the scheduler link.
            final Long collectionId = (Long) collProps.get("collectionId");
            logger.log(Level.INFO, " Creation has been successfull for Collection Id :" + collectionId + " for the group Name :"
                    + groupName);
            patchLogger.log(Level.INFO, " Creation has been successfull for Collection Id :" + collectionId + " for the group Name :"
                    + groupName);
            // The second argument is 0 here and 1 in modifyConfiguration. The returned list feeds
            // downloadPatches and may be null, in which case no download is queued.
            ArrayList patchList = ConfigurationUtil.getInstance().addTestGroupPatchData(collectionId, 0);
            logger.log(Level.INFO, "Patch List has been populated");
            // Patches are queued on the server only when distribution-server direct download is
            // off. With direct download on, this step is skipped and only the log line below is
            // written.
            if (!PatchUtil.getInstance().isDSDirectDownloadEnabled() && patchList != null) {
                downloadPatches(patchList, collectionId);
            }
            logger.log(Level.INFO, "Download initiated for patches");
            request.setAttribute("collectionID", collectionId);
            // Success event 101 with the group name as its argument; the login name is fetched at
            // this point, so a failure to get it sends control to the catch even though the
            // collection already exists.
            DCEventLogUtil.getInstance().addEvent(101, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), // No I18N
                    null, "dc.patch.testgroupdeploy.test_group_add_success", groupName, false, customerID); // No I18N

            logger.log(Level.INFO, "Adding alert data for test group " + groupName);
            // An alert is added only when notification is ticked and the email is non-empty. It is
            // stored under the alert name with -1 passed for both the periodic time and the
            // enabled days. The same address is also registered for the AutoApprovalTask workflow,
            // which the scheduler created below runs.
            boolean isNotifyEnable = (boolean) multipleConfigForm.get("ENABLE_EMAIL_NOTIFY");
            String emailAddr = (String) multipleConfigForm.get("EMAIL");
            Integer emailEnabledDays = -1;
            if (isNotifyEnable && emailAddr != null && !emailAddr.isEmpty()) { // Add alert for the created test groups
                logger.log(Level.INFO, "Starting to add the config alert settings for collectionID " + collectionId + " with "
                        + " isNotifyEnable " + isNotifyEnable + ", emailEnableDays " + emailEnabledDays + ", emailAddr " + emailAddr
                        + " during creation of test group");
                String alertName = "test-group-alert";
                AlertsUtil alertUtil = new AlertsUtil();
                alertUtil.addOrUpdateAlertSettings(collectionId, alertName, -1, emailEnabledDays, emailAddr);
                SyMUtil.addOrUpdateEmailAddr("AutoApprovalTask", true, emailAddr);
                logger.log(Level.INFO, "Config alert settings has been added successfully for collectionID " + collectionId);
                patchLogger.log(Level.INFO, "Notification enabled for collectionID:" + collectionId);
            }

            // In manual mode the days are set to 1 only to have a value to pass on;
            // addApprovalData stores -1 as APPROVE_AFTER for any manual row, so the 1 never
            // reaches the table.
            Boolean approveEnable = (Boolean) testGroupForms[0].get("APPROVE_ENABLED");
            Integer approveAfter = (Integer) testGroupForms[0].get("APPROVE_DAYS");
            if (!approveEnable) { // Manual approval: approval period set to 1
                approveAfter = 1;
            }
            addApprovalData(collectionId, approveEnable, approveAfter);
            // Auto approval scheduler runs every 3 hours
            String taskName = "TestGroup_" + label + "_" + platform + "_Sch"; // No I18N
            HashMap schedulerProps = new HashMap();
            schedulerProps.put("workEngineId", "PatchManagement"); // No I18N
            // The scheduler runs AutoApprovalTask hourly with timePeriod 3 in hours, and missed
            // runs are skipped rather than caught up. The owner and email are taken from the
            // current login and the form.
            schedulerProps.put("operationType", String.valueOf(Integer.valueOf(600))); // No I18N
            schedulerProps.put("workflowName", "AutoApprovalTask"); // No I18N
            schedulerProps.put("schedulerName", taskName); // No I18N
            schedulerProps.put("taskName", taskName); // No I18N
            schedulerProps.put("className", "com.adventnet.sym.server.patch.task.AutoApprovalTask"); // No I18N
            schedulerProps.put("description", "scheduled to execute every 3 hours"); // No I18N
            schedulerProps.put("schType", "Hourly"); // No I18N
            schedulerProps.put("skip_missed_schedule", "true"); // No I18N
            schedulerProps.put("timePeriod", "3"); // No I18N
            schedulerProps.put("unitOfTime", "hours"); // No I18N
            // The first run is three hours from now: 60*60*1000 is 3,600,000 ms, and multiplying
            // by 3L gives 10,800,000 ms as a long added to the current time.
            final Long startTime = new Date().getTime() + new Long(60 * 60 * 1000 * 3L);
            final Timestamp startDate = new Timestamp(startTime);
            schedulerProps.put("startDate", startDate); // No I18N
            schedulerProps.put("customerID", customerID); // No I18N
            schedulerProps.put("owner", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName()); // No I18N
            schedulerProps.put("email", emailAddr);
            // The scheduler is linked to the collection only when a task ID comes back. That link
            // is the only way modifyConfiguration, viewTestGroupDetails and deleteTestGroup find
            // this task later.
            Long taskId = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
            if (taskId != null) {
                patchConfigUtil.addorUpdateScheduleTaskToCollection(taskId, collectionId);
                patchLogger.log(Level.INFO, "AutoApproval Scheduler created for collectionId:" + collectionId + ", taskId:" + taskId);
            }
            // approved-patches.xml is generated for the customer only when it is not yet in the
            // client data directory; an existing file is left as it is.
            String fileName = "approved-patches.xml";
            String clientdatadir = DCMetaDataUtil.getInstance().getClientDataDir(customerID);
            String fileNameAbsolute = clientdatadir + File.separator + fileName; // No I18N
            File f = new File(fileNameAbsolute);
            if (!f.exists()) {
                PatchUtil.getInstance().generateCpsXml(customerID);
            }
            // The session form is removed only on success; after a failure it stays in the
            // session, and the catch below does not touch it.
            request.getSession().removeAttribute("MULTIPLE_CONFIG");
            request.setAttribute("selectedTreeElem", "generalPatchSettings");
            return groupName;
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while creating test group ", ex);
            try {
                DCEventLogUtil.getInstance().addEvent(101, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), // No I18N
                        null, "dc.patch.testgroupdeploy.test_group_add_failed", groupName, false, customerID); // No I18N

            }
            catch (Exception e) {
                logger.log(Level.WARNING, "Exception while getting login name ", e);
            }
            return null;
        }
    }

    /**
     * Handles the edit submission. It applies the session form to the existing collection through
     * modifyConfiguration, then redirects to the general patch settings page with the same tab
     * rules as addTestGroup. The redirect happens even when modifyConfiguration returned null. The
     * state and isRollupEnabled attributes are set on this request before the redirect.
     */
    public ActionForward modifyTestGroup(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
            final HttpServletResponse response) {
        String groupName = "";
        try {
            logger.log(Level.INFO, "Modifying test group");
            request.setAttribute("state", "Deploy");
            Long customerID = MSPWebClientUtil.getCustomerID(request);
            SYMConfigUtil.setActionMapping(mapping);
            groupName = modifyConfiguration(customerID, request);
            request.setAttribute("isRollupEnabled", PatchUtil.getInstance().isRollupEnabled());
            logger.log(Level.INFO, "Test group has been modified .." + groupName);
            // Builds the same URL as in addTestGroup: Admin only on an exact "Admin" parameter;
            // otherwise PatchMgmt, with tabSelection=settings when selectedMainTree is "settings".
            String forwardToURL = "/generalPatchSettings.do?actionToCall=showGeneralSettings&QUIT_WIZARD=true&selectedTab=";
            String selectedTab = "PatchMgmt";
            String selTab = request.getParameter("selectedTab");
            if (selTab != null && !selTab.equals("") && selTab.equals("Admin")) {
                selectedTab = "Admin";
                forwardToURL = forwardToURL + selectedTab;
                request.setAttribute("selectedTab", "Admin");
            }
            else {
                forwardToURL = forwardToURL + selectedTab;
                if (request.getParameter("selectedMainTree") != null && request.getParameter("selectedMainTree").equals("settings")) {
                    forwardToURL = forwardToURL + "&tabSelection=settings";
                }
                request.setAttribute("PATCH_TAB", "true");
                request.setAttribute("selectedTab", "PatchMgmt");
            }
            request.setAttribute("selectedTreeElem", "generalPatchSettings");
            QuickLoadUtil.redirectURL(forwardToURL, request, response);
            return null;
        }
        catch (final Exception ex) {
            logger.log(Level.WARNING, "Caught Exception while modifying test group ", ex);
            return null;
        }
    }

    /**
     * Applies the edited session form to an existing collection. It then rebuilds that
     * collection's alert, approval row and auto-approval scheduler from scratch, deleting the old
     * alert and scheduler before it adds new ones. It returns the group name, or null when no
     * collection ID is given or any step throws, and the failure is recorded as event 102.
     */
    private String modifyConfiguration(Long customerID, HttpServletRequest request) {
        String groupName = "";
        try {
            DynaActionForm multipleConfigForm = (DynaActionForm) request.getSession().getAttribute("MULTIPLE_CONFIG");
            String currentConfig = null;
            Long custGroupID = -1L;
            DynaActionForm[] testGroupForms = null;
            // The collection ID is taken from the collId parameter first and from a request
            // attribute second. Without either, the method logs, returns null, and leaves the
            // session form and the database untouched. A non-numeric value throws in parseLong and
            // is handled by the catch.
            String collIdStr = request.getParameter("collId");
            Long collectionID = null;
            if (collIdStr == null) {
                collIdStr = (String) request.getAttribute("collId");
            }
            if (collIdStr == null) {
                logger.log(Level.INFO, "Unable to modify! Collection ID not available!");
                return null;
            }
            collectionID = Long.parseLong(collIdStr); // Modifying an existing Test Group
            // PLATFORM_ID maps 1, 2 and 3 to the Windows, Mac and Linux config names. Unlike
            // createConfiguration, the form array is then looked up by that name, and only element
            // 0 is read.
            if ((int) multipleConfigForm.get("PLATFORM_ID") == 1) {
                currentConfig = "TESTGROUP_DEPLOY_WINDOWS";
            }
            else if ((int) multipleConfigForm.get("PLATFORM_ID") == 2) {
                currentConfig = "TESTGROUP_DEPLOY_MAC";
            }
            else if ((int) multipleConfigForm.get("PLATFORM_ID") == 3) {
                currentConfig = "TESTGROUP_DEPLOY_LINUX";
            }
            testGroupForms = (DynaActionForm[]) multipleConfigForm.get(currentConfig);
            groupName = (String) testGroupForms[0].get("GROUP_NAME");
            custGroupID = (Long) testGroupForms[0].get("GROUP_RESOURCE_ID");
            Long time = System.currentTimeMillis();
            // The description and label follow the same rule as on create; for example, "Pilot"
            // gives "Test Group: Pilot" and the label "Pilot".
            String description = "Test Group" + (groupName.equals("") ? "" : ": " + groupName);
            String label = groupName;
            multipleConfigForm.set("DESCRIPTION", description);
            multipleConfigForm.set("LABEL", label);
            multipleConfigForm.set("CURRENT_CONFIG", currentConfig);
            multipleConfigForm.set("CONFIG_TYPE", "Computer");
            multipleConfigForm.set("IS_CONFIG_COLLECTION", false);
            // The session attribute "action" is set to modify before the properties are built, so
            // that constructConfigProps, which receives the request, can see it; nothing shown
            // here removes it from the session.
            request.getSession().setAttribute("action", "modify");
            // The modify flag true is passed, and then the collection ID, the time,
            // targetChanged=FALSE and generateTargetData "false" are added by hand, whatever the
            // form held.
            Properties modifyCollProps = ConfigurationUtil.getInstance().constructConfigProps(request, multipleConfigForm, true);
            modifyCollProps.put("collectionId", collectionID);
            modifyCollProps.put("targetChanged", Boolean.FALSE);
            modifyCollProps.put("time", time);
            logger.log(Level.INFO, "Modifying the Collection  : " + collectionID);
            logger.log(Level.INFO, "GroupName  : " + groupName);
            logger.log(Level.INFO, "GroupId  : " + custGroupID);
            // The handler gets a list holding just the one config name in use, not all three
            // platform names.
            Vector currentConfigList = new Vector();
            currentConfigList.add(currentConfig);
            modifyCollProps.put("currentConfigList", currentConfigList);
            modifyCollProps.put("generateTargetData", "false");
            final Integer actionToPerform = (Integer) modifyCollProps.get("actionToPerform");
            final ConfigRequestHandler crh = new ConfigRequestHandler();
            Properties collProps = null;
            // A value of 2 for actionToPerform selects handler action 4, which the log names as
            // persist and deploy of the modified collection; any other value selects action 3.
            if (actionToPerform == 2) {
                collProps = crh.handleRequest(4, modifyCollProps);
                logger.log(Level.INFO, "Finished handle request for PERSIST_AND_DEPLOY_MODIFIED_COLLECTION with collectionID :"
                        + collectionID);
            }
            else {
                collProps = crh.handleRequest(3, modifyCollProps);
            }

            final Long collectionId = (Long) collProps.get("collectionId");
            logger.log(Level.INFO, " Successfully modified: Collection Id :" + collectionId + " for the group Name :" + groupName);
            patchLogger.log(Level.INFO, " Successfully modified: Collection Id :" + collectionId + " for the group Name :"
                    + groupName);
            DCEventLogUtil.getInstance().addEvent(101, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), // No I18N
                    null, "dc.patch.testgroupdeploy.test_group_modify_success", groupName, false, customerID); // No I18N

            boolean isNotifyEnable = (boolean) multipleConfigForm.get("ENABLE_EMAIL_NOTIFY");
            String emailAddr = (String) multipleConfigForm.get("EMAIL");
            int emailEnableDays = -1;
            logger.log(Level.INFO, "Starting to modify the config alert settings for collectionID " + collectionId + " with "
                    + "isNotifyEnable " + isNotifyEnable + ", emailEnableDays " + emailEnableDays + ", emailAddr " + emailAddr
                    + " during modify Test Group");
            AlertsUtil alertUtil = new AlertsUtil();

            // The alert is always deleted first and only added again if notification is still on,
            // so unticking notification removes the alert. A re-added alert gets -1 for both the
            // periodic time and the days.
            alertUtil.deleteAlert(alertName, collectionId);
            logger.log(Level.INFO, "Successfully deleted the config alert settings and alert scheduler for collectionID "
                    + collectionId);

            if (isNotifyEnable && emailAddr != null && !emailAddr.isEmpty()) {
                logger.log(Level.INFO, "Starting to add the config alert settings for collectionID " + collectionId);
                alertUtil.addOrUpdateAlertSettings(collectionId, alertName, -1, emailEnableDays, emailAddr);
                logger.log(Level.INFO, "Successfully added the config alert settings for collectionID " + collectionId);
                patchLogger.log(Level.INFO, "Added alerts for modified collectionID:" + collectionId);
            }

            String collectionName = "";
            // The name and platform are read back from the collection row after the handler has
            // run.
            collectionName = (String) DBUtil.getValueFromDB("Collection", "COLLECTION_ID", collectionId, "COLLECTION_NAME");
            int platform = (int) DBUtil.getValueFromDB("Collection", "COLLECTION_ID", collectionId, "PLATFORM_ID"); // No i18N
            String scheduleTaskName = "TestGroup_" + collectionName + "_" + platform + "_Sch"; // No i18N
            // The old auto-approval task is unscheduled before a new one is created, so a group
            // never keeps two. If no task is linked, nothing is removed, and the new one is still
            // created and linked below.
            Long taskID = patchConfigUtil.getScheduleTaskIdFromCollectionId(collectionId);
            if (taskID != null) {
                SchedulerInfo.getInstance().removeScheduleForTask(taskID);
                logger.log(Level.INFO, "Scheduler removed for test group. taskID: " + taskID);
            }
            // Argument 1 marks this as the modify path for the patch data, where create passes 0.
            // As on create, downloads are queued only when direct download is off and the list is
            // not null.
            ArrayList patchList = ConfigurationUtil.getInstance().addTestGroupPatchData(collectionId, 1);
            logger.log(Level.INFO, "Patch List has been populated");
            if (!PatchUtil.getInstance().isDSDirectDownloadEnabled() && patchList != null) {
                downloadPatches(patchList, collectionId);
            }
            logger.log(Level.INFO, "Download initiated for patches");
            // As on create, manual mode passes 1 for the days, which addApprovalData replaces with
            // -1 in the stored row.
            Boolean approveEnable = (Boolean) testGroupForms[0].get("APPROVE_ENABLED");
            Integer approveAfter = (Integer) testGroupForms[0].get("APPROVE_DAYS");
            if (!approveEnable) { // Manual approval: approval period set to 1
                approveAfter = 1;
            }
            addApprovalData(collectionId, approveEnable, approveAfter);
            // Auto approval scheduler runs every 3 hours
            String taskName = "TestGroup_" + label + "_" + platform + "_Sch"; // No I18N
            HashMap schedulerProps = new HashMap();
            schedulerProps.put("workEngineId", "PatchManagement"); // No I18N
            schedulerProps.put("operationType", String.valueOf(Integer.valueOf(600))); // No I18N
            schedulerProps.put("workflowName", "AutoApprovalTask"); // No I18N
            schedulerProps.put("schedulerName", taskName); // No I18N
            schedulerProps.put("taskName", taskName); // No I18N
            schedulerProps.put("className", "com.adventnet.sym.server.patch.task.AutoApprovalTask"); // No I18N
            schedulerProps.put("description", "scheduled to execute every 3 hours"); // No I18N
            schedulerProps.put("schType", "Hourly"); // No I18N
            schedulerProps.put("skip_missed_schedule", "true"); // No I18N
            schedulerProps.put("timePeriod", "3"); // No I18N
            schedulerProps.put("unitOfTime", "hours"); // No I18N
            // The first run of the new scheduler is 10,800,000 ms (three hours) after this
            // modification, not after the original creation.
            final Long startTime = new Date().getTime() + new Long(60 * 60 * 1000 * 3L);
            final Timestamp startDate = new Timestamp(startTime);
            schedulerProps.put("startDate", startDate); // No I18N
            schedulerProps.put("customerID", customerID); // No I18N
            schedulerProps.put("owner", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName()); // No I18N
            schedulerProps.put("email", emailAddr);
            Long taskId = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
            if (taskId != null) {
                // addorUpdateScheduleTaskToCollection replaces the collection's link with the new
                // task ID, which takes the place of the task removed above.
                patchConfigUtil.addorUpdateScheduleTaskToCollection(taskId, collectionId);
                patchLogger.log(Level.INFO, "Auto Approval Scheduler added for colelctionID:" + collectionId + ", taskID:" + taskId);
            }
            final int actionPerformed = (Integer) collProps.get("actionToPerform");
            // As on create, the session form is cleared only when every step has worked.
            request.getSession().removeAttribute("MULTIPLE_CONFIG");
            return groupName;
        }
        catch (final Exception ex) {
            ex.printStackTrace();
            try {
                DCEventLogUtil.getInstance().addEvent(102, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), // No I18N
                        null, "dc.patch.testgroupdeploy.test_group_modify_failed", groupName, false, customerID); // No I18N
            }
            catch (Exception e) {
                logger.log(Level.WARNING, "Exception while getting login name ", e);
            }
            return null;
        }
    }

    /**
     * Opens the create or edit page. It first diverts to the update-DB page while a SQL sync is
     * running, then redirects users without the required roles. It then builds the MULTIPLE_CONFIG
     * form, which is blank for a create or loaded when collId is given, and stores it in the
     * session where addTestGroup and modifyTestGroup expect it. Finally it picks the forward name
     * from the selected tab.
     */
    public ActionForward showSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        try {
            request.setAttribute("disablecustomerfilter", "true");
            request.setAttribute("isDemoMode", isDemoMode);

            String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
            request.setAttribute("PROXY_DEFINED", proxyDefined);
            String syncInProgress = DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress");

            request.setAttribute("isRollupEnabled", PatchUtil.getInstance().isRollupEnabled());

            Long defaultUserID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
            request.setAttribute("default_userId", defaultUserID);

            // While the crawler reports sql_sync_inprogress as "true", the page is replaced:
            // PatchMgmt goes to updateDBNow and any other tab goes to updateDBNow_admin, and no
            // form is built.
            if (syncInProgress != null && syncInProgress.equalsIgnoreCase("true")) {
                PatchUtil patchUtil = PatchUtil.getInstance();
                request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
                patchUtil.setupdateDBParamsinRequest(request);
                if ("PatchMgmt".equals(request.getParameter("selectedTab"))) {
                    return mapping.findForward("updateDBNow");
                }
                return mapping.findForward("updateDBNow_admin");
            }

            // Both checks must pass: the request role PatchMgmt_Admin, and the
            // All_Managed_Computer role for the PatchMgmt login. Otherwise the user is redirected
            // to the general settings page, and a missing selectedTab is appended as the text
            // "null".
            Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
            boolean isAllManagedCompTech = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            if (!request.isUserInRole("PatchMgmt_Admin") || !isAllManagedCompTech) {
                String selectedTab = request.getParameter("selectedTab");
                QuickLoadUtil.redirectURL("/generalPatchSettings.do?actionToCall=showGeneralSettings&selectedTab=" + selectedTab,
                        request, response);
                return null;
            }
            // A collId parameter switches the page to modify mode, loads the saved settings, and
            // passes the ID on as a request attribute for the page.
            request.setAttribute("action", "add");
            DynaActionForm multipleConfigForm = null;
            if (request.getParameter("collId") != null) {
                request.setAttribute("action", "modify");
                multipleConfigForm = getExistingGroupSettings(mapping, form, request, response);
                request.setAttribute("collId", request.getParameter("collId"));
            }
            else {
                multipleConfigForm = getNewGroupSettings(mapping, form, request, response);
            }
            // If a builder returned null, this set throws, and the catch logs and returns null
            // with no forward.
            multipleConfigForm.set("IS_REPWINDOW_ENABLED", Boolean.TRUE);
            multipleConfigForm.set("SHOW_PATCH_DB_ENHANCEMENT_MSG",
                    !("true".equalsIgnoreCase(PatchUtil.getInstance().getPatchDBParameter("IS_PATCH_DB_SETTINGS_PAGE_VISITED"))));
            // This session entry is what createConfiguration and modifyConfiguration read on
            // submit, so it must be stored before the page is shown.
            request.getSession().setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
            String actionForward = null;

            // Forward choice: with selectedTab PatchMgmt, tabSelection=settings gives
            // testGroupSettingsPatchSettings, and anything else gives testGroupSettingsPMP or
            // testGroupSettings1 depending on isPMP. Any other selectedTab gives
            // testGroupSettings.
            if (request.getParameter("selectedTab") != null && request.getParameter("selectedTab").equals("PatchMgmt")) {
                request.setAttribute("selectedTab", "PatchMgmt");
                request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
                if (request.getParameter("tabSelection") != null && request.getParameter("tabSelection").equals("settings")) {
                    request.setAttribute("selectedMainTree", "settings");
                    actionForward = "testGroupSettingsPatchSettings";
                }
                else {
                    request.setAttribute("selectedMainTree", "deployment");
                    actionForward = CustomerInfoUtil.isPMP() ? "testGroupSettingsPMP" : "testGroupSettings1";
                }

            }
            else {
                request.setAttribute("selectedTab", "Admin");
                actionForward = "testGroupSettings";
            }

            request.setAttribute("selectedTreeElem", "generalPatchSettings");
            return mapping.findForward(actionForward);
        }
        catch (Exception ex) {
            Logger.getLogger(TestGroupDeploySettingsAction.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }

    }

    /**
     * Builds the MULTIPLE_CONFIG form for editing a saved collection, using the rows gathered by
     * getConfigDO. The defaults are Windows and platform 1. When no data comes back, a form with
     * only its defaults is returned. Patch criteria are laid on last by
     * populatePatchCriteriaSettings, after the update flags have been cleared here. On any
     * exception the form is returned as far as it was filled, and it can be null if it was never
     * obtained.
     */
    private DynaActionForm getExistingGroupSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        DynaActionForm multipleConfigForm = null;
        try {
            Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
            multipleConfigForm = SYMConfigUtil.getDynaActionForm(mapping, "MULTIPLE_CONFIG");
            // collId must be numeric; otherwise the exception is caught below and the untouched
            // form obtained just before is returned.
            Long collectionID = Long.parseLong(request.getParameter("collId"));
            DataObject configDO = getConfigDO(collectionID);
            String configName = "TESTGROUP_DEPLOY_WINDOWS";
            int platformID = 1;
            String configType = "Computer";
            String cgName = null;
            if (configDO != null && !configDO.isEmpty()) {
                // The collection name serves as the group name: getCustomGroupId resolves it back
                // to a Resource ID for the page, and the Collection row's PLATFORM_ID picks the
                // config name, where 2 is MAC, 3 is LINUX and anything else stays WINDOWS.
                Row collRow = configDO.getFirstRow("Collection");
                if (collRow != null) {
                    multipleConfigForm.set("IS_SINGLE_CONFIG", (Boolean) collRow.get("IS_SINGLE_CONFIG"));
                    multipleConfigForm.set("CONFIG_TYPE", configType);
                    cgName = (String) collRow.get("COLLECTION_NAME");
                    request.setAttribute("cgName", cgName);

                    Long cgId = getCustomGroupId(cgName);

                    request.setAttribute("groupResourceID", cgId);
                    platformID = (int) collRow.get("PLATFORM_ID");
                    request.setAttribute("platformID", platformID);
                    if (platformID == 2) {
                        configName = "TESTGROUP_DEPLOY_MAC";
                    }
                    else if (platformID == 3) {
                        configName = "TESTGROUP_DEPLOY_LINUX";
                    }
                    multipleConfigForm.set("CURRENT_CONFIG", configName);
                    multipleConfigForm.set("PLATFORM_ID", platformID);
                }

                // configID is derived from the chosen config name.
                int configID = SYMConfigUtil.getConfigID(configName);

                Boolean isOsUpdatesEnabled = Boolean.FALSE;
                Boolean isTPUpdatesEnabled = Boolean.FALSE;
                PatchDBUtil patchDBUtil = new PatchDBUtil();
                // The update IDs selected for this platform drive the display settings, and they
                // are also what applicationDetails checks below for the OS and third-party
                // sections.
                List<Integer> selectedUpdateIds = patchDBUtil.getSelectedUpdateIds(platformID);
                patchDBUtil.setSelectedUpdatesDisplaySettings(selectedUpdateIds, multipleConfigForm);
                // When OS updates are enabled for this collection's own platform, the three OS
                // flags are cleared here; populatePatchCriteriaSettings later sets to TRUE only
                // the ones saved for this collection. The same is done for the third-party flag
                // below.
                if ((platformID == 1 && (PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES")))
                        || (platformID == 2 && (PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES")))
                        || ((platformID == 3 && (PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES"))))) {
                    isOsUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds, true);
                    multipleConfigForm.set("SECURITY_UPDATE", Boolean.FALSE);
                    multipleConfigForm.set("CRITICAL_UPDATE", Boolean.FALSE);
                    multipleConfigForm.set("UPDATES", Boolean.FALSE);
                }
                if ((platformID == 1 && (PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES")))
                        || (platformID == 2 && (PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES")))
                        || ((platformID == 3 && (PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES"))))) {
                    isTPUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds, false);
                    multipleConfigForm.set("THIRD_PARTY_UPDATE", Boolean.FALSE);

                }

                request.setAttribute("isOsUpdatesEnabled", isOsUpdatesEnabled);
                request.setAttribute("isTPUpdatesEnabled", isTPUpdatesEnabled);

                // In an MSP setup the Mac and Linux flags stay "false". Otherwise they come from
                // the agent settings cache for the request's customer and decide which tooltip a
                // hidden platform radio shows.
                boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                String isMacEnabled = "false";
                String isLinuxEnabled = "false";
                if (!isMSP) {
                    Long customerID = MSPWebClientUtil.getCustomerID(request);
                    AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
                    isMacEnabled = agentSettingsUtil.getMacSettingsfromCache(customerID);
                    isLinuxEnabled = agentSettingsUtil.getLinuxSettingsfromCache(customerID);
                }
                request.setAttribute("isMacEnabled", isMacEnabled);
                request.setAttribute("isLinuxEnabled", isLinuxEnabled);

                // All six per-platform patch DB switches are copied to the request, whatever
                // platform the collection uses.
                request.setAttribute("winOSUpdatesEnabled", PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES"));
                request.setAttribute("winTPUpdatesEnabled", PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES"));
                request.setAttribute("macOSUpdatesEnabled", PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES"));
                request.setAttribute("macTPUpdatesEnabled", PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES"));
                request.setAttribute("linuxOSUpdatesEnabled", PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES"));
                request.setAttribute("linuxTPUpdatesEnabled", PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES"));

                // A platform's radio is hidden when neither its OS nor its third-party updates are
                // enabled. For Mac and Linux the tooltip then says either that the agent does not
                // manage that platform or that its patch DB settings need enabling.
                if (!(PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES")
                        || PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES"))) {
                    request.setAttribute("winRadioClass", "hide");
                    request.setAttribute("winTooltip", I18N.getMsg("dc.admin.patchdbsettings_enable_win", new Object[0]));
                }
                if (!(PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES")
                        || PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES"))) {
                    request.setAttribute("macRadioClass", "hide");
                    if (isMacEnabled.equalsIgnoreCase("false")) {
                        request.setAttribute("macTooltip", I18N.getMsg("dc.admin.agent.not_managing_mac", new Object[0]));
                    }
                    else {
                        request.setAttribute("macTooltip", I18N.getMsg("dc.admin.patchdbsettings_enable_mac", new Object[0]));
                    }
                }
                if (!(PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES")
                        || PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES"))) {
                    request.setAttribute("linuxRadioClass", "hide");
                    if (isLinuxEnabled.equalsIgnoreCase("false")) {
                        request.setAttribute("linuxTooltip", I18N.getMsg("dc.admin.agent.not_managing_linux", new Object[0]));
                    }
                    else {
                        request.setAttribute("linuxTooltip", I18N.getMsg("dc.admin.patchdbsettings_enable_linux", new Object[0]));
                    }
                }
                // When the login is mapped to RO, that wins on the page: the request's
                // isTechMappedWithCG is set back to FALSE, although the form keeps its CG flag.
                // noScopeForTechnician is TRUE only when none of the three scopes applies.
                boolean isAdminUserOrTechAllMC = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
                request.setAttribute("isAdminUserOrTechAllMC", isAdminUserOrTechAllMC);

                boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
                if (isTechMapWithCG) {
                    multipleConfigForm.set("isTechMappedWithCG", Boolean.TRUE);
                    request.setAttribute("isTechMappedWithCG", Boolean.TRUE);
                }
                boolean isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
                if (isTechMapWithRO) {
                    multipleConfigForm.set("isTechMappedWithRO", Boolean.TRUE);
                    request.setAttribute("isTechMappedWithCG", Boolean.FALSE);
                    request.setAttribute("isTechMappedWithRO", Boolean.TRUE);
                }
                request.setAttribute("noScopeForTechnician", Boolean.FALSE);
                if (!isAdminUserOrTechAllMC && !isTechMapWithCG && !isTechMapWithRO) {
                    request.setAttribute("noScopeForTechnician", Boolean.TRUE);
                }
                // When a retry row exists, its retry count and minimum retry counts fill the form,
                // and both minimum-retry enable flags are forced true. With no row, the form keeps
                // its own defaults.
                Row collRetryRow = configDO.getFirstRow("CollectionRetry");
                if (collRetryRow != null) {
                    Boolean enableRetry = (Boolean) collRetryRow.get("ENABLE_RETRY");
                    Integer noOfRetries = (Integer) collRetryRow.get("NO_OF_RETRIES");
                    multipleConfigForm.set("ENABLE_RETRY", enableRetry);
                    multipleConfigForm.set("NO_OF_RETRIES", noOfRetries);

                    Boolean enableRefreshMinRetry = true;
                    Integer minRefreshRetry = (Integer) collRetryRow.get("REFRESH_MIN_RETRY");
                    multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY", enableRefreshMinRetry);
                    multipleConfigForm.set("REFRESH_MIN_RETRY", minRefreshRetry);

                    Boolean enableLogonStartupMinRetry = true;
                    Integer minLogonStartupRetry = (Integer) collRetryRow.get("LOGON_STARTUP_MIN_RETRY");
                    multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY", enableLogonStartupMinRetry);
                    multipleConfigForm.set("LOGON_STARTUP_MIN_RETRY", minLogonStartupRetry);
                }
                ConfigurationUtil.getInstance().setRBCASettingsForTechnician(request);

                // Targets are loaded only for this collection's config name, unlike the create
                // page, which does this for all three.
                SYMConfigUtil.updateTargetsInBean(mapping, multipleConfigForm, request, configName, configType);

                boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
                if (ismailServerConfigured) {
                    request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", "false");
                }
                else {
                    request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", "true");
                }
                String email = "";
                // getConfigDO loaded AlertSettings where ALERT_PARAM_ID equals the collection ID.
                // A row turns notification on with its stored address; without one, notification
                // is off and the email is prefilled from the current user's contact EMAIL_ID.
                Row mailSettingsRow = configDO.getRow("AlertSettings");

                if (mailSettingsRow != null) {
                    email = (String) mailSettingsRow.get("EMAIL_ADDR");
                    multipleConfigForm.set("ENABLE_EMAIL_NOTIFY", true);
                    multipleConfigForm.set("EMAIL", email);
                }
                else {
                    Long user_id = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                    Properties contactInfoProp = DCCoreUserHandler.getContactInfoProp(user_id);
                    email = contactInfoProp.getProperty("EMAIL_ID");
                    multipleConfigForm.set("ENABLE_EMAIL_NOTIFY", false);
                    multipleConfigForm.set("EMAIL", email);
                }
                Long customerId = MSPWebClientUtil.getCustomerID(request);
                // The template list is always offered when it is non-null, but the form's template
                // ID, name and owner are filled only if the collection has a CollnToDeployTemplate
                // row.
                List templatesList = DeploymentTemplateHandler.getInstance().getTemplatesList(customerId);
                Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
                request.setAttribute("currentUserId", userID);
                if (templatesList != null) {
                    request.setAttribute("templatesList", templatesList);
                    Long defaultTemplateId = null;
                    Row collTemplateRow = configDO.getRow("CollnToDeployTemplate");
                    if (collTemplateRow != null) {
                        defaultTemplateId = (Long) collTemplateRow.get("TEMPLATE_ID");
                        multipleConfigForm.set("TEMPLATE_ID", defaultTemplateId);
                        String tempName = DeploymentTemplateHandler.getInstance().getTemplateName(defaultTemplateId);
                        multipleConfigForm.set("TEMPLATE_NAME", tempName);
                        Long userId = DeploymentTemplateHandler.getInstance().getTemplateUser(defaultTemplateId);
                        multipleConfigForm.set("USER_ID", userId);
                    }
                }
                request.setAttribute("isCreateConfig", "false");
                int count = 0;

                // APPROVE_AFTER is read only for automatic groups, so a manual group shows null
                // days rather than the stored -1. With no row at all, the group shows as manual
                // with null days.
                Row collApproveSetting = configDO.getRow("CollectionToApprovalSettings");
                Boolean approveEnabled = false;
                Integer approveDays = null;
                if (collApproveSetting != null) {
                    approveEnabled = (Boolean) collApproveSetting.get("IS_AUTOMATIC");
                    if (approveEnabled) {
                        approveDays = (Integer) collApproveSetting.get("APPROVE_AFTER");
                    }
                }

                Long cgID = getCustomGroupId(cgName);

                // All three per-platform arrays are rebuilt with a freshly initialised bean, and
                // each _COUNT is set to 0, so the page can switch platforms. Only the array
                // matching platformID gets the group name, the resource ID and the approval
                // values.
                String tempConfigName = "TESTGROUP_DEPLOY_WINDOWS";
                DynaActionForm[] singleConfigForm = new DynaActionForm[1];
                singleConfigForm = new DynaActionForm[1];
                singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(mapping, tempConfigName);
                FormBeanIfc formClass = (FormBeanIfc) singleConfigForm[0];
                singleConfigForm[0] = formClass.initializeBean();
                if (platformID == 1) {
                    singleConfigForm[0].set("GROUP_NAME", cgName);
                    singleConfigForm[0].set("GROUP_RESOURCE_ID", cgID);
                    singleConfigForm[0].set("APPROVE_ENABLED", approveEnabled);
                    singleConfigForm[0].set("APPROVE_DAYS", approveDays);
                }
                multipleConfigForm.set(tempConfigName + "_COUNT", 0); // No I18N
                multipleConfigForm.set(tempConfigName, singleConfigForm);
                tempConfigName = "TESTGROUP_DEPLOY_MAC";
                singleConfigForm = new DynaActionForm[1];
                singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(mapping, tempConfigName);
                formClass = (FormBeanIfc) singleConfigForm[0];
                singleConfigForm[0] = formClass.initializeBean();

                if (platformID == 2) {
                    singleConfigForm[0].set("GROUP_NAME", cgName);
                    singleConfigForm[0].set("GROUP_RESOURCE_ID", cgID);
                    singleConfigForm[0].set("APPROVE_ENABLED", approveEnabled);
                    singleConfigForm[0].set("APPROVE_DAYS", approveDays);
                }
                multipleConfigForm.set(tempConfigName + "_COUNT", 0); // No I18N
                multipleConfigForm.set(tempConfigName, singleConfigForm);
                tempConfigName = "TESTGROUP_DEPLOY_LINUX";
                singleConfigForm = new DynaActionForm[1];
                singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(mapping, tempConfigName);
                formClass = (FormBeanIfc) singleConfigForm[0];
                singleConfigForm[0] = formClass.initializeBean();

                if (platformID == 3) {
                    singleConfigForm[0].set("GROUP_NAME", cgName);
                    singleConfigForm[0].set("GROUP_RESOURCE_ID", cgID);
                    singleConfigForm[0].set("APPROVE_ENABLED", approveEnabled);
                    singleConfigForm[0].set("APPROVE_DAYS", approveDays);
                }
                multipleConfigForm.set(tempConfigName + "_COUNT", 0); // No I18N
                multipleConfigForm.set(tempConfigName, singleConfigForm);

                String title = I18N.getMsg("dc.patch.common.test_grp_deploy", new Object[0]);
                request.setAttribute("LABEL", title);
                // The quick-note key joins the config type and config name with an underscore, for
                // example "Computer_TESTGROUP_DEPLOY_MAC" for a Mac collection.
                request.setAttribute("QUICK_NOTE", SYMConfigUtil.getQuickNote(configType + "_" + configName));
                request.setAttribute("selectedTreeElem", "generalPatchSettings");
                request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());

                // Must run after the update flags were cleared above, because it only sets flags
                // to TRUE for the update types saved for this collection.
                multipleConfigForm = populatePatchCriteriaSettings(multipleConfigForm, collectionID);

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return multipleConfigForm;
    }

    /**
     * Lays the saved patch criteria of one collection onto the form in a single query. The query
     * joins Collection through its config data and task to the update, severity, app-type filter
     * and application tables. Left joins are used so that a collection with no rows in some of
     * those tables still returns the rest. Errors are printed, and the form is returned as far as
     * it was filled.
     */
    private DynaActionForm populatePatchCriteriaSettings(DynaActionForm multipleConfigForm, Long collectionID) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
            query.addJoin(new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" },
                    new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("CfgDataToCollection", "ConfigDataToTask", new String[] { "CONFIG_DATA_ID" },
                    new String[] { "CONFIG_DATA_ID" }, Join.LEFT_JOIN));
            query.addJoin(new Join("ConfigDataToTask", "APDTaskToUpdates", new String[] { "TASK_ID" }, new String[] { "TASK_ID" },
                    Join.LEFT_JOIN));
            query.addJoin(new Join("ConfigDataToTask", "APDTaskToSeverity", new String[] { "TASK_ID" }, new String[] { "TASK_ID" },
                    Join.LEFT_JOIN));
            query.addJoin(new Join("ConfigDataToTask", "APDTaskToAppTypeFilter", new String[] { "TASK_ID" },
                    new String[] { "TASK_ID" }, Join.LEFT_JOIN));
            query.addJoin(new Join("APDTaskToAppTypeFilter", "APDTaskToApplications", new String[] { "TASK_APP_ID" },
                    new String[] { "TASK_APP_ID" }, Join.LEFT_JOIN));

            query.setCriteria(new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL));

            query.addSelectColumn(Column.getColumn("APDTaskToUpdates", "TASK_ID"));
            query.addSelectColumn(Column.getColumn("APDTaskToUpdates", "UPDATE_ID"));

            query.addSelectColumn(Column.getColumn("APDTaskToSeverity", "TASK_ID"));
            query.addSelectColumn(Column.getColumn("APDTaskToSeverity", "UPDATE_ID"));
            query.addSelectColumn(Column.getColumn("APDTaskToSeverity", "SEVERITY_ID"));
            query.addSelectColumn(Column.getColumn("APDTaskToSeverity", "STATUS"));

            query.addSelectColumn(Column.getColumn("APDTaskToAppTypeFilter", "TASK_ID"));
            query.addSelectColumn(Column.getColumn("APDTaskToAppTypeFilter", "TASK_APP_ID"));
            query.addSelectColumn(Column.getColumn("APDTaskToAppTypeFilter", "APP_TYPE"));
            query.addSelectColumn(Column.getColumn("APDTaskToAppTypeFilter", "FILTER_TYPE"));

            query.addSelectColumn(Column.getColumn("APDTaskToApplications", "TASK_APP_ID"));
            query.addSelectColumn(Column.getColumn("APDTaskToApplications", "PRODUCT_ID"));

            // The generated SQL is logged at INFO each time, before the query runs.
            logger.log(java.util.logging.Level.INFO, RelationalAPI.getInstance().getSelectSQL(query));
            DataObject configDO = SyMUtil.getPersistence().get(query);

            // Each saved UPDATE_ID sets its form flag to TRUE; IDs not listed, such as 4, 8 or 9,
            // are ignored. No flag is ever set to FALSE here, so flags must be cleared before this
            // runs.
            Iterator updates = configDO.getRows("APDTaskToUpdates");
            while (updates.hasNext()) {
                Row r = (Row) updates.next();
                int updateType = (int) r.get("UPDATE_ID");
                switch (updateType) {
                    case 0:
                        multipleConfigForm.set("SECURITY_UPDATE", Boolean.TRUE);
                        break;
                    case 1:
                        multipleConfigForm.set("CRITICAL_UPDATE", Boolean.TRUE);
                        break;
                    case 2:
                        multipleConfigForm.set("THIRD_PARTY_UPDATE", Boolean.TRUE);
                        break;
                    case 3:
                        multipleConfigForm.set("UPDATES", Boolean.TRUE);
                        break;
                    case 5:
                        multipleConfigForm.set("SERVICE_PACKS", Boolean.TRUE);
                        break;
                    case 6:
                        multipleConfigForm.set("FEATURE_PACKS", Boolean.TRUE);
                        break;
                    case 7:
                        multipleConfigForm.set("ROLLUPS", Boolean.TRUE);
                        break;
                    case 10:
                        multipleConfigForm.set("OPTIONAL_UPDATES", Boolean.TRUE);
                        break;
                    case 11:
                        multipleConfigForm.set("PREVIEW_ROLLUPS", Boolean.TRUE);
                        break;
                }
            }

            // Severity rows for UPDATE_ID 0 fill the SECURITY_* fields with the stored STATUS,
            // which may be false. SEVERITY_ID runs from 0 to 4, and any other value is ignored.
            Criteria crit = new Criteria(Column.getColumn("APDTaskToSeverity", "UPDATE_ID"), 0, QueryConstants.EQUAL);
            Iterator severities = configDO.getRows("APDTaskToSeverity", crit);
            while (severities.hasNext()) {
                Row r = (Row) severities.next();
                int severity = (int) r.get("SEVERITY_ID");
                Boolean enabled = (Boolean) r.get("STATUS");
                switch (severity) {
                    case 0:
                        multipleConfigForm.set("SECURITY_UNRATED", enabled);
                        break;
                    case 1:
                        multipleConfigForm.set("SECURITY_LOW", enabled);
                        break;
                    case 2:
                        multipleConfigForm.set("SECURITY_MODERATE", enabled);
                        break;
                    case 3:
                        multipleConfigForm.set("SECURITY_IMPORTANT", enabled);
                        break;
                    case 4:
                        multipleConfigForm.set("SECURITY_CRITICAL", enabled);
                        break;
                }
            }

            // The same severity mapping is applied to rows with UPDATE_ID 2, this time filling the
            // THIRDPARTY_* fields.
            crit = new Criteria(Column.getColumn("APDTaskToSeverity", "UPDATE_ID"), 2, QueryConstants.EQUAL);
            severities = configDO.getRows("APDTaskToSeverity", crit);
            while (severities.hasNext()) {
                Row r = (Row) severities.next();
                int severity = (int) r.get("SEVERITY_ID");
                Boolean enabled = (Boolean) r.get("STATUS");
                switch (severity) {
                    case 0:
                        multipleConfigForm.set("THIRDPARTY_UNRATED", enabled);
                        break;
                    case 1:
                        multipleConfigForm.set("THIRDPARTY_LOW", enabled);
                        break;
                    case 2:
                        multipleConfigForm.set("THIRDPARTY_MODERATE", enabled);
                        break;
                    case 3:
                        multipleConfigForm.set("THIRDPARTY_IMPORTANT", enabled);
                        break;
                    case 4:
                        multipleConfigForm.set("THIRDPARTY_CRITICAL", enabled);
                        break;
                }
            }

            // Each app-type filter row sets the MS fields when APP_TYPE is 0 and the TP fields
            // otherwise. If several rows share a type, the last one read wins.
            Iterator appFilterRows = configDO.getRows("APDTaskToAppTypeFilter");
            while (appFilterRows.hasNext()) {
                Row r = (Row) appFilterRows.next();
                int appType = (int) r.get("APP_TYPE");
                int filterType = (int) r.get("FILTER_TYPE");
                Long taskAppID = (Long) r.get("TASK_APP_ID");

                String allApps = "";
                String appNames = "";
                // The application list is read only when FILTER_TYPE is not 0. IDs are joined with
                // "," and names with ", "; for example, products 12 and 34 named X and Y give
                // "12,34" and "X, Y". With FILTER_TYPE 0, both strings stay empty.
                if (filterType != 0) {
                    crit = new Criteria(Column.getColumn("APDTaskToApplications", "TASK_APP_ID"), taskAppID, QueryConstants.EQUAL);
                    Iterator appRows = configDO.getRows("APDTaskToApplications", crit);
                    while (appRows.hasNext()) {
                        Row r1 = (Row) appRows.next();
                        Integer app = (Integer) r1.get("PRODUCT_ID");
                        String appName = EPMPatchUtil.getInstance().getProductName(app);
                        if (allApps != null && !allApps.equals("")) {
                            allApps = allApps + "," + app.toString();
                            appNames = appNames + ", " + appName;
                        }
                        else {
                            allApps = app.toString();
                            appNames = appName;
                        }
                    }
                }
                if (appType == 0) {
                    multipleConfigForm.set("includeMsAppType", filterType);
                    multipleConfigForm.set("selectedMSApplications", allApps);
                    multipleConfigForm.set("selectedMSAppNames", appNames);
                }
                else {
                    multipleConfigForm.set("includeTPAppType", filterType);
                    multipleConfigForm.set("selectedTPApplications", allApps);
                    multipleConfigForm.set("selectedTPAppNames", appNames);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return multipleConfigForm;
    }

    /**
     * Gathers the saved settings of one collection into a single DataObject: it starts from the
     * CollnToDeployTemplate result and merges in Collection, CollectionRetry, AlertSettings and
     * CollectionToApprovalSettings. AlertSettings is matched on ALERT_PARAM_ID rather than
     * COLLECTION_ID. If any fetch or merge throws, the stack trace is printed and what has been
     * built so far is returned, which is null if the first fetch failed.
     */
    private DataObject getConfigDO(Long collectionID) {
        Persistence persistence = null;
        DataObject finalConfigDO = null;
        try {
            persistence = SyMUtil.getPersistence();
            Criteria criteria = new Criteria(Column.getColumn("CollnToDeployTemplate", "COLLECTION_ID"), collectionID,
                    QueryConstants.EQUAL);
            finalConfigDO = persistence.get("CollnToDeployTemplate", criteria);
            criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            DataObject tempDataObject = persistence.get("Collection", criteria);
            finalConfigDO.merge(tempDataObject);
            criteria = new Criteria(Column.getColumn("CollectionRetry", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            tempDataObject = persistence.get("CollectionRetry", criteria);
            finalConfigDO.merge(tempDataObject);
            criteria = new Criteria(Column.getColumn("AlertSettings", "ALERT_PARAM_ID"), collectionID, QueryConstants.EQUAL);
            tempDataObject = persistence.get("AlertSettings", criteria);
            finalConfigDO.merge(tempDataObject);
            criteria = new Criteria(Column.getColumn("CollectionToApprovalSettings", "COLLECTION_ID"), collectionID,
                    QueryConstants.EQUAL);
            tempDataObject = persistence.get("CollectionToApprovalSettings", criteria);
            finalConfigDO.merge(tempDataObject);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return finalConfigDO;
    }

    /**
     * Builds the blank MULTIPLE_CONFIG form for a new group. It picks a default platform, turns on
     * the update flags of whichever types are enabled, takes retry defaults from the Windows
     * config parameters, and creates all three per-platform arrays with their targets.
     * Notification starts off, and the email is prefilled from the user's contact info. Errors are
     * printed, and the form is returned as far as it was filled.
     */
    private DynaActionForm getNewGroupSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        DynaActionForm multipleConfigForm = null;
        try {
            Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
            int platformID = 1;
            int operationType = 600;
            String configType = "Computer";
            String configName = "TESTGROUP_DEPLOY_WINDOWS";

            multipleConfigForm = SYMConfigUtil.getDynaActionForm(mapping, "MULTIPLE_CONFIG");
            multipleConfigForm.set("IS_SINGLE_CONFIG", Boolean.TRUE);
            multipleConfigForm.set("CONFIG_TYPE", configType);

            multipleConfigForm.set("CURRENT_CONFIG", configName);
            // PLATFORM_ID is set to 1 here and set again further down once the default platform is
            // known; CURRENT_CONFIG stays the Windows name either way.
            multipleConfigForm.set("PLATFORM_ID", platformID);
            int configID = SYMConfigUtil.getConfigID(configName);

            Boolean isOsUpdatesEnabled = Boolean.FALSE;
            Boolean isTPUpdatesEnabled = Boolean.FALSE;

            // The default platform is the first, in the order Windows, Mac, Linux, that has OS or
            // third-party updates enabled. For example, with Windows fully off and Mac third-party
            // on, it is 2. With nothing enabled it stays 1.
            if (PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES")
                    || PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES")) {
                platformID = 1;
            }
            else if (PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES")
                    || PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES")) {
                platformID = 2;
            }
            else if (PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES")
                    || PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES")) {
                platformID = 3;
            }
            PatchDBUtil patchDBUtil = new PatchDBUtil();
            List<Integer> selectedUpdateIds = patchDBUtil.getSelectedUpdateIds(platformID);
            patchDBUtil.setSelectedUpdatesDisplaySettings(selectedUpdateIds, multipleConfigForm);

            // The OS flags default to TRUE when OS updates are enabled on any platform, and
            // THIRD_PARTY_UPDATE does the same for third-party updates; this does not depend on
            // the default platform chosen above.
            if ((PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES"))
                    || (PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES"))
                    || ((PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES")))) {

                multipleConfigForm.set("SECURITY_UPDATE", Boolean.TRUE);
                multipleConfigForm.set("CRITICAL_UPDATE", Boolean.TRUE);
                multipleConfigForm.set("UPDATES", Boolean.TRUE);
                isOsUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds, true);
            }
            if ((PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES"))
                    || (PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES"))
                    || ((PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES")))) {

                multipleConfigForm.set("THIRD_PARTY_UPDATE", Boolean.TRUE);
                isTPUpdatesEnabled = patchDBUtil.applicationDetails(selectedUpdateIds, false);
            }

            request.setAttribute("isOsUpdatesEnabled", isOsUpdatesEnabled);
            request.setAttribute("isTPUpdatesEnabled", isTPUpdatesEnabled);

            
            request.setAttribute("winOSUpdatesEnabled", PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES"));
            request.setAttribute("winTPUpdatesEnabled", PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES"));
            request.setAttribute("macOSUpdatesEnabled", PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES"));
            request.setAttribute("macTPUpdatesEnabled", PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES"));
            request.setAttribute("linuxOSUpdatesEnabled", PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES"));
            request.setAttribute("linuxTPUpdatesEnabled", PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES"));
            
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            String isMacEnabled = "false";
            String isLinuxEnabled = "false";
            if(!isMSP){
                Long customerID = MSPWebClientUtil.getCustomerID(request);
                AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
                isMacEnabled = agentSettingsUtil.getMacSettingsfromCache(customerID);
                isLinuxEnabled = agentSettingsUtil.getLinuxSettingsfromCache(customerID);
            }
            request.setAttribute("isMacEnabled", isMacEnabled);
            request.setAttribute("isLinuxEnabled", isLinuxEnabled);
           
            // Each platform's radio is hidden when both its update types are off. For Mac and
            // Linux the tooltip depends on whether the agent manages that platform. These message
            // keys differ from those used on the edit page.
            if ((!PatchDBHandler.getPatchDBSettings("ENABLE_WIN_OS_UPDATES")
                    && !PatchDBHandler.getPatchDBSettings("ENABLE_WIN_TP_UPDATES"))) {
                
                request.setAttribute("winRadioClass", "hide");
                request.setAttribute("winTooltip", I18N.getMsg("dc.admin.patchdbsettings_enable_win", new Object[0]));
                
            }
            if (!PatchDBHandler.getPatchDBSettings("ENABLE_MAC_OS_UPDATES")
                    && !PatchDBHandler.getPatchDBSettings("ENABLE_MAC_TP_UPDATES")) {
                request.setAttribute("macRadioClass", "hide");
                if(isMacEnabled.equalsIgnoreCase("false")){
                request.setAttribute("macTooltip", I18N.getMsg("dc.som.msg.no_mac_setting_enabled.title", new Object[0]));
                }else{
                request.setAttribute("macTooltip", I18N.getMsg("dc.admin.patchdbsettings_enable_mac", new Object[0]));
                }
            }
            if (!PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_OS_UPDATES")
                    && !PatchDBHandler.getPatchDBSettings("ENABLE_LINUX_TP_UPDATES")) {
                request.setAttribute("linuxRadioClass", "hide");
                if(isLinuxEnabled.equalsIgnoreCase("false")){
                request.setAttribute("linuxTooltip", I18N.getMsg("dc.som.msg.no_linux_setting_enabled.title", new Object[0]));
                }else{
                    request.setAttribute("linuxTooltip", I18N.getMsg("dc.admin.patchdbsettings_enable_linux", new Object[0]));
                }
               
            }
            

            multipleConfigForm.set("PLATFORM_ID", platformID);
            boolean isAdminUserOrTechAllMC = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            request.setAttribute("isAdminUserOrTechAllMC", isAdminUserOrTechAllMC);

            // As on the edit page, an RO mapping sets the request's CG flag back to FALSE, and
            // noScopeForTechnician is TRUE only when no scope applies.
            boolean isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
            if (isTechMapWithCG) {
                multipleConfigForm.set("isTechMappedWithCG", Boolean.TRUE);
                request.setAttribute("isTechMappedWithCG", Boolean.TRUE);
            }
            boolean isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
            if (isTechMapWithRO) {
                multipleConfigForm.set("isTechMappedWithRO", Boolean.TRUE);
                request.setAttribute("isTechMappedWithCG", Boolean.FALSE);
                request.setAttribute("isTechMappedWithRO", Boolean.TRUE);
            }
            request.setAttribute("noScopeForTechnician", Boolean.FALSE);
            if (!isAdminUserOrTechAllMC && !isTechMapWithCG && !isTechMapWithRO) {
                request.setAttribute("noScopeForTechnician", Boolean.TRUE);
            }
            // The retry defaults come from the configuration parameters of configID, which was
            // derived from the Windows config name before any platform was chosen.
            Properties cfgParams = ConfigUtil.getConfigurationParams(new Integer(configID));
            request.setAttribute("configParams", cfgParams);
            Boolean enableRetry = (Boolean) cfgParams.get("DEFAULT_RETRY_ENABLE");
            Integer noOfRetries = (Integer) cfgParams.get("DEFAULT_RETRY_COUNT");
            multipleConfigForm.set("ENABLE_RETRY", enableRetry);
            multipleConfigForm.set("NO_OF_RETRIES", noOfRetries);

            Boolean enableRefreshMinRetry = (Boolean) cfgParams.get("ENABLE_REFRESH_MIN_RETRY");
            Integer minRefreshRetry = (Integer) cfgParams.get("REFRESH_MIN_RETRY");
            multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY", enableRefreshMinRetry);
            multipleConfigForm.set("REFRESH_MIN_RETRY", minRefreshRetry);

            Boolean enableLogonStartupMinRetry = (Boolean) cfgParams.get("ENABLE_LOGON_STARTUP_MIN_RETRY");
            Integer minLogonStartupRetry = (Integer) cfgParams.get("LOGON_STARTUP_MIN_RETRY");
            multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY", enableLogonStartupMinRetry);
            multipleConfigForm.set("LOGON_STARTUP_MIN_RETRY", minLogonStartupRetry);
            ConfigurationUtil.getInstance().setRBCASettingsForTechnician(request);
            multipleConfigForm.set("IS_SINGLE_CONFIG", Boolean.TRUE);
            String mailServerNotConfigured = "true";
            boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
            
            if (ismailServerConfigured) {
                mailServerNotConfigured = "false";
            }
            request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", mailServerNotConfigured);
            Long customerId = MSPWebClientUtil.getCustomerID(request);
            // Templates are offered only when the default platform is 1. The user's default
            // template is used, and when it returns -1 the DC-SYSTEM-USER default is used instead.
            if(platformID == 1){
            List templatesList = DeploymentTemplateHandler.getInstance().getTemplatesList(customerId);
            Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            request.setAttribute("currentUserId", userID);
            if (templatesList != null) {
                request.setAttribute("templatesList", templatesList);
                Long defaultTemplateId = DeploymentTemplateHandler.getInstance().getDefaultTemplateId(customerId, userID, request);
                if (defaultTemplateId == -1) {

                    Long systemUserId = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                    defaultTemplateId = DeploymentTemplateHandler.getInstance().getDefaultTemplateId(customerId, systemUserId,
                            request);
                }
                multipleConfigForm.set("TEMPLATE_ID", defaultTemplateId);
                Long userId = DeploymentTemplateHandler.getInstance().getTemplateUser(defaultTemplateId);
                multipleConfigForm.set("USER_ID", userId);
            }
            }
            request.setAttribute("isCreateConfig", "true");
            int count = 0;
            // Each of the three platform arrays gets a freshly initialised bean, a _COUNT of 0 and
            // its own target data, so the page can switch platforms before the form is submitted.
            DynaActionForm[] singleConfigForm = new DynaActionForm[1];
            singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(mapping, configName);
            FormBeanIfc formClass = null;
            formClass = (FormBeanIfc) singleConfigForm[0];
            singleConfigForm[0] = formClass.initializeBean();
            multipleConfigForm.set(configName + "_COUNT", 0); // No I18N
            multipleConfigForm.set(configName, singleConfigForm);
            SYMConfigUtil.updateTargetsInBean(mapping, multipleConfigForm, request, configName, configType);

            configName = "TESTGROUP_DEPLOY_MAC";
            singleConfigForm = new DynaActionForm[1];
            singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(mapping, configName);
            formClass = null;
            formClass = (FormBeanIfc) singleConfigForm[0];
            singleConfigForm[0] = formClass.initializeBean();
            multipleConfigForm.set(configName + "_COUNT", 0); // No I18N
            multipleConfigForm.set(configName, singleConfigForm);
            SYMConfigUtil.updateTargetsInBean(mapping, multipleConfigForm, request, configName, configType);

            configName = "TESTGROUP_DEPLOY_LINUX";
            singleConfigForm = new DynaActionForm[1];
            singleConfigForm[0] = SYMConfigUtil.getDynaActionForm(mapping, configName);
            formClass = null;
            formClass = (FormBeanIfc) singleConfigForm[0];
            singleConfigForm[0] = formClass.initializeBean();
            multipleConfigForm.set(configName + "_COUNT", 0); // No I18N
            multipleConfigForm.set(configName, singleConfigForm);
            SYMConfigUtil.updateTargetsInBean(mapping, multipleConfigForm, request, configName, configType);

            String title = I18N.getMsg("dc.patch.common.test_grp_deploy", new Object[0]);
            request.setAttribute("LABEL", title);
            // configName holds the last name assigned, TESTGROUP_DEPLOY_LINUX, when the quick-note
            // key is built here.
            request.setAttribute("QUICK_NOTE", SYMConfigUtil.getQuickNote(configType + "_" + configName));
            request.setAttribute("selectedTreeElem", "generalPatchSettings");
            request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());

            Long user_id = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            Properties contactInfoProp = DCCoreUserHandler.getContactInfoProp(user_id);
            String email = contactInfoProp.getProperty("EMAIL_ID");
            multipleConfigForm.set("ENABLE_EMAIL_NOTIFY", false);
            multipleConfigForm.set("EMAIL", email);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return multipleConfigForm;
    }

    /**
     * Writes the JSON target definition for one group straight to the response and returns null.
     * It reads groupID as a Long and the group's category from its resource properties. The
     * targetType is 3, or 15 when the category is 2, and a category of 10 is reported as cgType 1.
     * A groupID that is missing or not numeric is logged, and nothing is written.
     */
    public ActionForward buildTargetString(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        try {
            Long resID = null;
            String groupName = request.getParameter("groupName");
            resID = Long.parseLong(request.getParameter("groupID"));
            HashMap resProps = CustomGroupUtil.getInstance().getResourceProperties(resID);
            int targetType = 3;
            int cgType = (int) resProps.get("GROUP_CATEGORY");
            if (cgType == 2) {
                targetType = 15;
            }
            else if (cgType == 10) {
                cgType = 1;
            }
            // escape the group name so it cannot break out of the JSON string
            String escapedGroupName = groupName;
            if (groupName != null) {
                // JSONObject.quote wraps the name in quotes and escapes what is inside, and the
                // substring then drops the outer quotes. For example, He said "hi" becomes He said
                // \"hi\". A null name is appended as the text "null".
                String quotedGroupName = JSONObject.quote(groupName);
                escapedGroupName = quotedGroupName.substring(1, quotedGroupName.length() - 1);
            }
            // The JSON is assembled by hand. Only the group name needs escaping, because resID and
            // cgType are numbers; idValue is written as a quoted string and cgType as a bare
            // number.
            StringBuffer targetString = new StringBuffer();
            targetString
                    .append("{\"allTargets\":[{\"singleTargetComponent\":[{\"singleTargetRow\":{\"rowProperties\":{\"isMainTarget\":true,");
            targetString.append("\"targetType\":\"");
            targetString.append(targetType);
            targetString.append("\",\"isExclude\":false},\"rowValues\":[{");
            targetString.append("\"targetDisplayText\":\"");
            targetString.append(escapedGroupName);
            targetString.append("\",\"enteredValue\":\"");
            targetString.append(escapedGroupName);
            targetString.append("\",\"order\":1,\"idValue\":\"");
            targetString.append(resID);
            targetString.append("\",\"isTargetValid\":\"true\",\"cgType\":");
            targetString.append(cgType);
            targetString.append("}]}}]}]}");
            String target = targetString.toString();
            response.getWriter().write(target);
        }
        catch (Exception ex) {
            Logger.getLogger(TestGroupDeploySettingsAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Opens the details page of a saved test group. It diverts to the update-DB page during a SQL
     * sync, then reads the approval settings and the next scheduled approval and checks the admin
     * role. It then echoes the filter parameters, alert and mail state and the customer lists into
     * request attributes, and forwards by tab. The sync check runs outside the try, so its
     * exceptions are not caught here.
     */
    public ActionForward viewTestGroupDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        request.setAttribute("disablecustomerfilter", "true");
        request.setAttribute("isDemoMode", isDemoMode);
        String tabSelection = request.getParameter("tabSelection");
        String syncInProgress = DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress");
        if (syncInProgress != null && syncInProgress.equalsIgnoreCase("true")) {
            request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
            PatchUtil.getInstance().setupdateDBParamsinRequest(request);
            if ("PatchMgmt".equals(request.getParameter("selectedTab"))) {
                return mapping.findForward("updateDBNow");
            }
            return mapping.findForward("updateDBNow_admin");
        }
        DataObject patchTypeDO = null;
        // An absent or empty tabSelection defaults to "summary".
        if (tabSelection == null || tabSelection.equals("")) {
            tabSelection = "summary";
        }
        if (request.getParameter("downloadFailed") != null && request.getParameter("downloadFailed").equals("true")) {
            request.setAttribute("downloadFailed", "true");
        }
        else {
            request.removeAttribute("downloadFailed");
        }
        if (request.getParameter("approvedPatchesView") != null
                && request.getParameter("approvedPatchesView").equalsIgnoreCase("true")) {
            request.setAttribute("approvedPatchesView", "true");
        }
        else {
            request.removeAttribute("approvedPatchesView");
        }
        try {
            String collIdStr = request.getParameter("collId");
            // Without collId it returns null, with no forward and no redirect.
            if (collIdStr == null) {
                return null;
            }
            Long collID = Long.parseLong(collIdStr);

            String collectionName = (String) DBUtil.getValueFromDB("Collection", "COLLECTION_ID", collID, "COLLECTION_NAME");
            int platformID = (int) DBUtil.getValueFromDB("Collection", "COLLECTION_ID", collID, "PLATFORM_ID");
            Long cgID = getCustomGroupId(collectionName);
            final Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");

            // With automatic approval, the next approval time is taken from the scheduler class of
            // the task linked to this collection. A missing time, or a time of -1, shows as null.
            Criteria appCrit = new Criteria(Column.getColumn("CollectionToApprovalSettings", "COLLECTION_ID"), collID,
                    QueryConstants.EQUAL);
            DataObject appObj = SyMUtil.getPersistence().get("CollectionToApprovalSettings", appCrit);
            Boolean isAuto = Boolean.FALSE;
            if (!appObj.isEmpty()) {
                Row r = (Row) appObj.getRows("CollectionToApprovalSettings").next();
                if (r != null) {
                    isAuto = (Boolean) r.get("IS_AUTOMATIC");
                    request.setAttribute("isAutoApproval", isAuto);
                    Integer appDays = (Integer) r.get("APPROVE_AFTER");
                    request.setAttribute("approveAfter", appDays);
                    if (isAuto) {
                        Long taskID = patchConfigUtil.getScheduleTaskIdFromCollectionId(collID);
                        Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(taskID);
                        if (schedulerClassID != null) {
                            String schName = (String) DBUtil.getValueFromDB("SchedulerClasses", "SCHEDULER_CLASS_ID",
                                    schedulerClassID, "SCHEDULER_NAME");
                            Long scheduledTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(schName);
                            if (scheduledTime != null && scheduledTime != -1L) {
                                String date = Utils.getEventTime(scheduledTime);
                                request.setAttribute("nextApproval", date);
                                // The criteria date lies APPROVE_AFTER days before the next run.
                                // For example, with a next run at T and 2 days, beforeTime is T
                                // minus 2*86,400,000 = 172,800,000 ms.
                                Long beforeTime = scheduledTime - (long) (appDays) * 24 * 60 * 60 * 1000L;
                                String beforeDate = Utils.getEventTime(beforeTime);
                                request.setAttribute("approveCritDesc", I18N.getMsg("dc.admin.testgrp.approval_crit_desc",
                                        new Object[] { beforeDate }));
                            }
                            else {
                                request.setAttribute("nextApproval", null);
                            }
                        }
                    }
                    else {
                        request.setAttribute("nextApproval", null);
                    }
                }
            }

            request.setAttribute("isDirectDownloadEnabled", String.valueOf(PatchUtil.getInstance().isDSDirectDownloadEnabled()));
            request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());


            boolean isAllManagedCompTech = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            String showActionLink = "false";

            // Only the PatchMgmt_Admin request role is required here, and the All_Managed_Computer
            // role just decides showActionLink. The approval lookups above have already run before
            // this redirect.
            if (!request.isUserInRole("PatchMgmt_Admin")) {
                String selectedTab = request.getParameter("selectedTab");
                QuickLoadUtil.redirectURL("/generalPatchSettings.do?actionToCall=showGeneralSettings&selectedTab=" + selectedTab,
                        request, response);
                return null;
            }

            if (isAllManagedCompTech) {
                showActionLink = "true";
            }

            // A selected patch or resource is passed through to the page along with its status.
            // When none is selected, the attributes are removed, so values left from earlier do
            // not leak into the view.
            if (request.getParameter("selectedPatchId") != null) {
                request.setAttribute("patchID", request.getParameter("selectedPatchId"));
                if (request.getParameter("selectedStatus") != null) {
                    request.setAttribute("patchStatus", request.getParameter("selectedStatus"));
                }
            }
            else {
                request.removeAttribute("patchID");
                request.removeAttribute("patchStatus");
            }
            if (request.getParameter("resourceId") != null) {
                request.setAttribute("resourceId", request.getParameter("resourceId"));
                if (request.getParameter("systemPatchStatus") != null) {
                    request.setAttribute("systemPatchStatus", request.getParameter("systemPatchStatus"));
                }
            }
            else {
                request.removeAttribute("resourceId");
                request.removeAttribute("systemPatchStatus");

            }
            request.setAttribute("taskName", collectionName);
            request.setAttribute("collId", collID);
            request.setAttribute("collName", collectionName);
            request.setAttribute("platformID", platformID);
            request.setAttribute("cgID", cgID);
            request.setAttribute("tabSelection", tabSelection);
            request.setAttribute("showActionLink", showActionLink);
            // The customer is resolved from the collection, not from the request, before the
            // PATCH_APPROVAL setting is checked.
            Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collID);
            boolean isManualPatchApproveEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId,
                    "PATCH_APPROVAL");
            if (isManualPatchApproveEnabled) {
                request.setAttribute("isManualPatchApproveEnabled", "true");
            }
            else {
                request.setAttribute("isManualPatchApproveEnabled", "false");
            }
            // notify shows as enabled exactly when an alert email is stored under alertName for
            // this collection.
            String alertEmailAddr = alertUtil.getAlertEmailAddress(alertName, collID);
            request.setAttribute("email", alertEmailAddr);
            boolean enablenotify = false;
            if (alertEmailAddr != null && !alertEmailAddr.isEmpty()) {
                enablenotify = true;
            }
            request.setAttribute("enablenotify", enablenotify);
            String mailServerNotConfigured = "true";
            boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
            if (ismailServerConfigured) {
                mailServerNotConfigured = "false";
            }

            boolean isDepPatchTabPresent = patchConfigUtil.isDepPatchTabPresent(collID);
            request.setAttribute("isDepPatchTabPresent", isDepPatchTabPresent);

            // The dependency-download tab is checked only for platform 3, and the page gets no
            // attribute for it on other platforms.
            if (platformID == 3) {
                boolean isDepDownloadTabPresent = patchConfigUtil.isDepDownloadTabPresent(collID, null);
                request.setAttribute("isDepDownloadTabPresent", isDepDownloadTabPresent);
            }

            request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", mailServerNotConfigured);
            final Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            List customerList = CustomerInfoUtil.getInstance().getCustomersForUser(userID);
            int custList = customerList.size();
            // The customer list is shown only when the user has more than one customer, and the
            // manual-approval list only when more than one of those customers uses it.
            if (custList > 1) {
                request.setAttribute("customerList", customerList);
                List manualApproveCustList = PatchUtil.getInstance().getManualApproveCustomers(customerList);
                if (manualApproveCustList.size() > 1) {
                    request.setAttribute("manualApproveCustList", manualApproveCustList);
                }
            }

            String actionForward = null;

            // Forward choice: with selectedTab PatchMgmt, patchTabSelection=settings gives
            // viewTestGroupDetailsPageSettings, and anything else gives the PMP or the standard
            // deployment page. Any other selectedTab gives viewTestGroupDetailsPage.
            if (request.getParameter("selectedTab") != null && request.getParameter("selectedTab").equals("PatchMgmt")) {
                request.setAttribute("selectedTab", "PatchMgmt");
                request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
                if (request.getParameter("patchTabSelection") != null && request.getParameter("patchTabSelection").equals("settings")) {
                    request.setAttribute("selectedMainTree", "settings");
                    actionForward = "viewTestGroupDetailsPageSettings";
                }
                else {
                    request.setAttribute("selectedMainTree", "deployment");
                    actionForward = CustomerInfoUtil.isPMP() ? "viewTestGroupDetailsPagePMP" : "viewTestGroupDetailsPage1";
                }

            }
            else {
                request.setAttribute("selectedTab", "Admin");
                actionForward = "viewTestGroupDetailsPage";
            }

            request.setAttribute("selectedTreeElem", "generalPatchSettings");
            return mapping.findForward(actionForward);

        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception: " + e);
        }
        return null;
    }

    /**
     * Fills one sub-tab of the details page. tabSelection chooses the forward and the view name,
     * then counts, branch filters and view overrides are set for the patch tab. The collection's
     * platform and targets are loaded for every tab. tabSelection is required: a missing one
     * throws, and the catch returns null.
     */
    public ActionForward getCollDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        try {
            request.setAttribute("disablecustomerfilter", "true");
            request.setAttribute("isDemoMode", isDemoMode);
            request.setAttribute("patchID", null);
            request.setAttribute("patchStatus", null);
            request.setAttribute("resourceId", null);
            request.setAttribute("systemPatchStatus", null);
            request.setAttribute("isDirectDownloadEnabled", String.valueOf(PatchUtil.getInstance().isDSDirectDownloadEnabled()));
            String actionForward = null;
            String viewName = "";
            PatchConfigUtil cfgUtil = new PatchConfigUtil();
            List patchTypeList = null;
            String tabSelection = request.getParameter("tabSelection");

            // Only system, patchx, depPackages and depPatchx are recognised. For any other value,
            // actionForward stays null, and the forward returned at the end is whatever
            // findForward gives for null.
            if (tabSelection.equals("system")) {
                actionForward = "system";
                request.setAttribute("tabSelection", tabSelection);
            }
            else if (tabSelection.equals("patchx")) {
                actionForward = "patchx";
                request.setAttribute("tabSelection", tabSelection);
            }
            else if (tabSelection.equals("depPackages")) {
                actionForward = "depPackages";
                viewName = "TGDepDloadDetailsTable";
                request.setAttribute("tabSelection", tabSelection);

            }
            else if (tabSelection.equals("depPatchx")) {
                viewName = "TGDepPatchFailedView";
                if (PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                    viewName = "TGDDDepPatchFailedView";
                }
                actionForward = "depPatchx";
                request.setAttribute("tabSelection", tabSelection);
            }
            String selectedTab = request.getParameter("selectedTab");
            if (selectedTab != null) {
                request.setAttribute("selectedTab", selectedTab);
                request.getSession().setAttribute("selectedTab", selectedTab);
            }
            Long collID = null;
            // collId is not required at this point, but the customer and Collection lookups
            // further down use it.
            if (request.getParameter("collId") != null) {
                collID = Long.parseLong(request.getParameter("collId"));
            }
            if (request.getParameter("customGroup") != null) {
                request.setAttribute("cgID", request.getParameter("customGroup"));
            }
            Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
            List allDomainList = DCCoreUserHandler.getUserMappingDomainName(loginID);
            allDomainList = allDomainList == null ? new ArrayList() : allDomainList;
            request.setAttribute("domainList", allDomainList);
            request.setAttribute("domainListSize", allDomainList.size());

            List remoteOfficeList = DCCoreUserHandler.getUserMappingRO(loginID);
            remoteOfficeList = remoteOfficeList == null ? new ArrayList() : remoteOfficeList;
            request.setAttribute("remoteOfficeList", remoteOfficeList);
            request.setAttribute("remoteOfficeListSize", remoteOfficeList.size());

            EPMDataProvider epm = EPMDataProvider.getInstance();
            patchTypeList = epm.getPatchTypeListFromDO(epm.getPatchTypeList());
            request.setAttribute("patchTypeList", patchTypeList);
            // The system tab shows the per-system view, and switches to allPatchesViewTable with
            // detail=true only when both resourceId and patchStatus are non-empty.
            if (tabSelection.equals("system")) {
                viewName = "testGroupViewForSystem";
                request.setAttribute("detail", "false");
                if (request.getParameter("resourceId") != null && !request.getParameter("resourceId").equals("")) {
                    String resId = request.getParameter("resourceId");
                    if (request.getParameter("patchStatus") != null && !request.getParameter("patchStatus").equals("")) {
                        String resourceName = (String) DBUtil.getValueFromDB("Resource", "RESOURCE_ID", resId, "NAME");
                        request.setAttribute("resourceName", resourceName);
                        String status = request.getParameter("patchStatus");
                        viewName = "allPatchesViewTable";
                        request.setAttribute("systemPatchStatus", status);
                        request.setAttribute("detail", "true");
                    }
                }
            }
            else if (tabSelection.equals("patchx")) {
                // The counts start at 0 and stay 0 when the JSON key is missing or the count call
                // returns null, so the page always gets numbers.
                Integer totalPatches = 0;
                Integer downloadFailedPatches = 0;
                Integer yetToApprove = 0;
                Integer approvedPatches = 0;
                Integer downloadFailedFiles = 0;
                totalPatches = cfgUtil.getTotalPatchesCountForColln(collID);
                JSONObject dloadDetails = cfgUtil.getDownloadDetailsForColln(collID);
                FileDownloadAction fileDownloadAction = new FileDownloadAction();
                JSONObject fileDloadDetails = fileDownloadAction.getFileDownloadDetailsForColln(collID, true);
                if (fileDloadDetails.has("FILE_DLOAD_FAIL") && fileDloadDetails.get("FILE_DLOAD_FAIL") != null) {
                    downloadFailedFiles = fileDloadDetails.getInt("FILE_DLOAD_FAIL");
                }
                if (dloadDetails.has("DLOAD_FAIL") && dloadDetails.get("DLOAD_FAIL") != null) {
                    downloadFailedPatches = dloadDetails.getInt("DLOAD_FAIL");
                }
                yetToApprove = cfgUtil.getUnApprovedPatchCountForColln(collID);
                if (yetToApprove == null) {
                    yetToApprove = 0;
                }
                approvedPatches = cfgUtil.getApprovedPatchCountForColln(collID);
                if (approvedPatches == null) {
                    approvedPatches = 0;
                }
                viewName = "testGroupPatchView";
                Boolean isDirectDownloadEnabled = PatchUtil.getInstance().isDSDirectDownloadEnabled();
                request.setAttribute("isDirectDownloadEnabled", isDirectDownloadEnabled);
                request.setAttribute("testGroup", "true");
                // With direct download on, the view changes and an RO filter is built from the
                // branches of the collection's resources, limited to those listed for the test
                // group. If the test group lists none, the filter list is emptied.
                if (isDirectDownloadEnabled) {
                    viewName = "testGroupUnapprovedPatchView";
                    DataObject dobj = SyMUtil.getPersistence().get("CollnToResources",
                            new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collID, QueryConstants.EQUAL));
                    if (!dobj.isEmpty()) {
                        ArrayList resourceList = EPMPatchUtil.getInstance().getColumnValuesAsList(dobj, "CollnToResources",
                                "RESOURCE_ID");
                        List branchNameList = DCCoreUserHandler.getBranchOfficeDetailsForResourceList(resourceList);

                        branchNameList = branchNameList == null ? new ArrayList() : branchNameList;
                        List tgBranchList = new PatchConfigUtil().getBranchListForTestGroup(collID);
                        if (!branchNameList.isEmpty() && !tgBranchList.isEmpty()) {
                            // i moves on only when a row is kept, because remove shifts the later
                            // rows down. For example, with [A,B,C] and only C listed, i stays 0
                            // while A and then B are removed, and then moves to 1 past C.
                            for (int i = 0; i < branchNameList.size();) {
                                Hashtable tempHash = (Hashtable) branchNameList.get(i);
                                if (!tgBranchList.contains(tempHash.get("REMOTE_OFF_ID"))) {
                                    branchNameList.remove(i);
                                }
                                else {
                                    ++i;
                                }
                            }
                        }
                        else if (tgBranchList.isEmpty()) {
                            branchNameList = new ArrayList();
                        }
                        request.setAttribute("showROFilter", Boolean.TRUE);
                        request.setAttribute("branchNameList", branchNameList);
                    }
                }
                // The downloadStatus parameter must be an integer. The failed-patch view is chosen
                // only when it equals PATCH_DLOAD_FAIL and direct download is on.
                if (request.getParameter("downloadStatus") != null) {
                    request.setAttribute("downloadStatus", request.getParameter("downloadStatus"));
                    int downloadStatus = Integer.parseInt(request.getParameter("downloadStatus"));
                    if (downloadStatus == StatusConstants.PATCH_DLOAD_FAIL && isDirectDownloadEnabled) {
                        viewName = "testGroupFailedPatchView";
                    }
                }
                request.setAttribute("totalPatches", totalPatches);
                request.setAttribute("downloadFailedPatches", downloadFailedPatches);
                request.setAttribute("downloadFailedFiles", downloadFailedFiles);
                request.setAttribute("yetToApprove", yetToApprove);
                request.setAttribute("approvedPatches", approvedPatches);
                request.setAttribute("detail", "false");
                // The approvedPatchesView parameter wins, then fileView, then an
                // approvedPatchesView request attribute. A non-empty patchId with a status below
                // overrides all of these with AffectedSystemsView.
                if (request.getParameter("approvedPatchesView") != null
                        && request.getParameter("approvedPatchesView").equalsIgnoreCase("true")) {
                    request.setAttribute("approvedPatchesView", "true");
                    viewName = "testGroupApprovedPatchView";
                }
                else if (request.getParameter("fileView") != null && request.getParameter("fileView").equalsIgnoreCase("true")) {
                    request.setAttribute("fileView", "true");
                    if (PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                        viewName = "testGroupDDFileView";
                    }
                    else {
                        viewName = "testGroupFileView";
                    }

                }
                else if (request.getAttribute("approvedPatchesView") != null
                        && ((String) request.getAttribute("approvedPatchesView")).equalsIgnoreCase("true")) {
                    request.setAttribute("approvedPatchesView", "true");
                    viewName = "testGroupApprovedPatchView";
                }
                if (request.getParameter("patchId") != null && !request.getParameter("patchId").equals("")) {
                    if (request.getParameter("status") != null && !request.getParameter("status").equals("")) {
                        String status = request.getParameter("status");
                        viewName = "AffectedSystemsView";
                        request.setAttribute("patchStatus", status);
                        request.setAttribute("detail", "true");
                        String fromApproved = request.getParameter("fromApproved");
                        if (fromApproved != null && fromApproved.equalsIgnoreCase("true")) {
                            request.setAttribute("fromApproved", "true");
                        }
                    }
                }
            }
            // The column trim is applied only when a view was chosen; the system and patch tabs
            // always choose one.
            if (!viewName.equals("")) {
                ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
            }
            Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collID);

            boolean isManualPatchApproveEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId,
                    "PATCH_APPROVAL");
            if (isManualPatchApproveEnabled) {
                request.setAttribute("isManualPatchApproveEnabled", "true");
            }
            else {
                request.setAttribute("isManualPatchApproveEnabled", "false");
            }
            final Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            List customerList = CustomerInfoUtil.getInstance().getCustomersForUser(userID);
            int custList = customerList.size();
            if (custList > 1) {
                request.setAttribute("customerList", customerList);
                List manualApproveCustList = PatchUtil.getInstance().getManualApproveCustomers(customerList);
                if (manualApproveCustList.size() > 1) {
                    request.setAttribute("manualApproveCustList", manualApproveCustList);
                }
            }
            request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());

            // The platform and name are read from the Collection row, so a missing collId or
            // collection fails here. Target types and values are built for the login's Computer
            // targets on that platform.
            int platformID = (int) DBUtil.getValueFromDB("Collection", "COLLECTION_ID", collID, "PLATFORM_ID");

            request.setAttribute("targetTypes", (Object) TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platformID));

            String collectionName = (String) DBUtil.getValueFromDB("Collection", "COLLECTION_ID", collID, "COLLECTION_NAME");
            request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, "Computer", platformID));
            request.setAttribute("collId", collID);

            request.setAttribute("platformID", platformID);
            request.setAttribute("collName", collectionName);
            request.setAttribute("patchID", request.getParameter("patchId"));
            request.setAttribute("resourceId", request.getParameter("resourceId"));
            request.setAttribute("viewName", viewName);
            request.setAttribute("selectedTreeElem", "generalPatchSettings");
            request.setAttribute("currentRefreshTime", System.currentTimeMillis());
            // The help link is made of the product URL, the help page path, the tracking code, the
            // cached DID string and a fixed section anchor.
            request.setAttribute("HELPURL", ProductUrlLoader.getInstance().getValue("dcUrl")
                    + "/help/patch_management/patch_management_configurations.html" + "?"
                    + ProductUrlLoader.getInstance().getValue("trackingcode") + "&did="
                    + ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2)
                    + "#Managing_the_Scheduled_Tasks");
            request.setAttribute("isDemoMode", isDemoMode);
            return mapping.findForward(actionForward);
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception", e.fillInStackTrace());
            return null;
        }
    }

    /**
     * Looks up the Resource whose NAME matches the group name with a LIKE criterion and takes the
     * first row returned. A null or empty name gives null without a query, and so does a name that
     * matches nothing.
     */
    private Long getCustomGroupId(String cgName) throws Exception {
        Long cgID = null;
        if (cgName != null && !cgName.equals("")) {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("Resource"));
            sq.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            sq.setCriteria(new Criteria(Column.getColumn("Resource", "NAME"), cgName, QueryConstants.LIKE));
            DataObject dobj = SyMUtil.getPersistence().get(sq);
            if (dobj != null && !dobj.isEmpty()) {
                Row r = dobj.getFirstRow("Resource");
                if (r != null) {
                    cgID = (Long) r.get("RESOURCE_ID");
                }
            }
        }
        return cgID;
    }

    /**
     * Deletes a test group. It diverts during a SQL sync, then unschedules the linked
     * auto-approval task and sends the delete request to ConfigRequestHandler. It then removes the
     * collection's data directory and patch-version rows, regenerates the customer's patch-version
     * XML and redirects. On failure it writes a plain-text message to the response instead of
     * redirecting.
     */
    public ActionForward deleteTestGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        try {
            String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
            request.setAttribute("PROXY_DEFINED", proxyDefined);
            String syncInProgress = DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress");
            if (syncInProgress != null && syncInProgress.equalsIgnoreCase("true")) {
                PatchUtil patchUtil = PatchUtil.getInstance();
                request.setAttribute("applicablePatchesCount", patchUtil.getPatchReportDetails());
                patchUtil.setupdateDBParamsinRequest(request);
                if ("PatchMgmt".equals(request.getParameter("selectedTab"))) {
                    return mapping.findForward("updateDBNow");
                }
                return mapping.findForward("updateDBNow_admin");
            }
            String collectionIDStr = request.getParameter("collId");
            // A missing collId is logged and null is returned with nothing written; a non-numeric
            // one throws and is reported by the catch.
            Long collID = ((collectionIDStr != null) ? Long.valueOf(Long.parseLong(collectionIDStr)) : null);
            if (collID == null) {
                logger.log(Level.WARNING, "Collection ID: null");
                return null;
            }
            // The scheduler link is read and the task unscheduled before the delete request is
            // sent.
            Long taskId = patchConfigUtil.getScheduleTaskIdFromCollectionId(collID);
            if (taskId != null) {
                SchedulerInfo.getInstance().removeScheduleForTask(taskId);
                logger.log(Level.INFO, "Scheduler removed for test group. taskId: " + taskId);
            }

            logger.log(Level.INFO, "Delete Collection invoked for CollectionId " + collectionIDStr);
            String collectionName = "";
            collectionName = (String) DBUtil.getValueFromDB("Collection", "COLLECTION_ID", collID, "COLLECTION_NAME");
            logger.log(Level.INFO, "collectionName: " + collectionName);
            int platform = (int) DBUtil.getValueFromDB("Collection", "COLLECTION_ID", collID, "PLATFORM_ID");
            String scheduleTaskName = "TestGroup_" + collectionName + "_" + platform + "_Sch"; // No i18N
            // The customer ID is read before handleRequest(6), because the data directory path and
            // the regenerated patch-version XML both need it afterwards.
            Long customerId = (Long) DBUtil.getValueFromDB("CollnToCustomerRel", "COLLECTION_ID", collID, "CUSTOMER_ID");
            Properties props = new Properties();
            props.put("collectionId", collID);
            props.put("userID", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
            props.put("isTestGroupDeployment", true);
            final ConfigRequestHandler crh = new ConfigRequestHandler();
            props = crh.handleRequest(6, props);
            String collnDataDirStr = DCMetaDataUtil.getInstance().getCollnDirFullPath(customerId, collID);
            File collDataDir = new File(collnDataDirStr);
            if (collDataDir.exists()) {
                // File.delete removes only a file or an empty directory.
                collDataDir.delete();
            }
            Criteria collPatchVersionCrit = new Criteria(Column.getColumn("CollnPatchVersion", "COLLECTION_ID"), collID,
                    QueryConstants.EQUAL);
            // The rows for this collection are deleted first, and the XML is then regenerated for
            // the whole customer, so that the file follows the remaining rows.
            SyMUtil.getPersistence().delete(collPatchVersionCrit);
            PatchUtil.getInstance().generateCollnPatchVersionXML(customerId);
            // Same URL rules as addTestGroup, except that tabSelection=settings is never appended
            // here.
            String forwardToURL = "/generalPatchSettings.do?actionToCall=showGeneralSettings&QUIT_WIZARD=true&selectedTab=";
            String selectedTab = "PatchMgmt";
            String selTab = request.getParameter("selectedTab");
            if (selTab != null && !selTab.equals("") && selTab.equals("Admin")) {
                selectedTab = "Admin";
                forwardToURL = forwardToURL + selectedTab;
                request.setAttribute("selectedTab", "Admin");
            }else {
                forwardToURL = forwardToURL + selectedTab;
                request.setAttribute("PATCH_TAB", "true");
                request.setAttribute("selectedTab", "PatchMgmt");
            }
            request.setAttribute("selectedTreeElem", "generalPatchSettings");
            QuickLoadUtil.redirectURL(forwardToURL, request, response);

            logger.log(Level.INFO, "Collection deleted successfully.");
        }
        catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while deleting a collection...", exp);
            try {
                response.getWriter().write("Failure while deleting test group.");
            }
            catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while writing in response. ", ex);
            }
        }
        return null;
    }

    /**
     * Stores the approval mode of a collection as a single CollectionToApprovalSettings row,
     * updating it when one exists and adding it otherwise. Manual mode always stores -1 as
     * APPROVE_AFTER, whatever days were passed: automatic with 5 days stores 5, manual with 1
     * stores -1. Exceptions are printed and not thrown, so callers go on to create the scheduler
     * even if this step fails.
     */
    private void addApprovalData(Long collID, boolean automatic, int days) {
        try {
            int appDays = days;
            Row newRow = new Row("CollectionToApprovalSettings");
            newRow.set("COLLECTION_ID", collID);
            newRow.set("IS_AUTOMATIC", automatic);
            if (automatic) {
                newRow.set("APPROVE_AFTER", days);
            }
            else {
                newRow.set("APPROVE_AFTER", -1);
                appDays = -1;
            }
            Criteria crit = new Criteria(Column.getColumn("CollectionToApprovalSettings", "COLLECTION_ID"), collID,
                    QueryConstants.EQUAL);
            // The update-or-add choice rests on whether a row already exists for the collection,
            // so saving the same group again does not add a second row.
            DataObject dobj = SyMUtil.getPersistence().get("CollectionToApprovalSettings", crit);
            if (dobj != null && !dobj.isEmpty()) {
                dobj.updateRow(newRow);
                SyMUtil.getPersistence().update(dobj);
            }
            else {
                dobj = SyMUtil.getPersistence().constructDataObject();
                dobj.addRow(newRow);
                SyMUtil.getPersistence().add(dobj);
            }
            patchLogger.log(Level.INFO, "Approval settings for collection: " + collID + " - Automatic:" + automatic + ", days:"
                    + appDays);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers an existence check by writing plain text. It writes "Exists" when the group is
     * already a test group for the requested platform. Otherwise it writes the group's stored name
     * when that equals cgName exactly, and "Wrong" when it does not. Errors are printed, and
     * nothing is written.
     */
    public ActionForward checkIfGroupExists(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        try {
            String cgName = request.getParameter("cgName");
            String platformIDStr = request.getParameter("platformID");
            String cgId = request.getParameter("cgId");
            // A missing platformID leaves -1, which matches no stored platform, so the answer then
            // depends only on the name check.
            int platformId = -1;
            if (platformIDStr != null) {
                platformId = Integer.parseInt(platformIDStr);
            }
            Long groupID = null;
            if (cgId != null) {
                groupID = Long.parseLong(cgId);
            }
            // isTestGroup returns a map from collection ID to platform for the group. For example,
            // with {101→1, 102→2} and platformID 2, the loop finds 102 and writes "Exists".
            HashMap collList = new PatchConfigUtil().isTestGroup(groupID);

            boolean exists = false;
            if (collList != null && collList.size() > 0) {
                Object[] collIds = collList.keySet().toArray();
                for (int i = 0; i < collIds.length; i++) {
                    Long collId = (Long) collIds[i];
                    int platform = (int) collList.get(collId);
                    if (platform == platformId) {
                        exists = true;
                        break;
                    }
                }
            }

            if (exists) {
                response.getWriter().write("Exists");
            }
            else {
                String actualCGName = (String) DBUtil.getValueFromDB("Resource", "RESOURCE_ID", cgId, "NAME");
                if (cgName != null && actualCGName != null && actualCGName.equals(cgName)) {
                    response.getWriter().write(actualCGName);
                }
                else {
                    response.getWriter().write("Wrong");
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Forwards to the summary tab with the group details from getTestGroupDetails for the
     * collection, along with the help link and the refresh time. Any exception is logged, and null
     * is returned.
     */
    public ActionForward getSummaryData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        try {
            request.setAttribute("disablecustomerfilter", "true");
            Long collID = null;
            if (request.getParameter("collId") != null) {
                collID = Long.parseLong(request.getParameter("collId"));
            }
            if (request.getParameter("customGroup") != null) {
                String cgID = request.getParameter("customGroup");
                request.setAttribute("cgID", cgID);
            }

            Hashtable collDetails = new PatchConfigUtil().getTestGroupDetails(collID);
            request.setAttribute("collId", collID);
            request.setAttribute("collectionDetails", collDetails);
            request.setAttribute("selectedTreeElem", "generalPatchSettings");
            request.setAttribute("currentRefreshTime", System.currentTimeMillis());
            request.setAttribute("HELPURL", ProductUrlLoader.getInstance().getValue("dcUrl")
                    + "/help/patch_management/patch_management_configurations.html" + "?"
                    + ProductUrlLoader.getInstance().getValue("trackingcode") + "&did="
                    + ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2)
                    + "#Managing_the_Scheduled_Tasks");
            request.setAttribute("isDemoMode", isDemoMode);
            String actionForward = "summary";
            return mapping.findForward(actionForward);
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception", e.fillInStackTrace());
            return null;
        }
    }

    /**
     * Queues server downloads for the patches in patchList that are reported PATCH_MISSING on at
     * least one resource of the collection. Patches that already have a PatchDownloadRequest row
     * are left out. It then starts an asynchronous PatchDownloadTask unless a download is already
     * running. The return value is always null, and errors are printed.
     */
    private Long downloadPatches(ArrayList patchList, Long collId) {
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("AffectedPatchStatus"));
            sq.addJoin(new Join("AffectedPatchStatus", "CollnToResources", new String[] { "RESOURCE_ID" },
                    new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

            Criteria patchCrit = new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"), patchList.toArray(),
                    QueryConstants.IN);
            Criteria statusCrit = new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"), Integer.valueOf(StatusConstants.PATCH_MISSING),
                    QueryConstants.EQUAL);
            Criteria collCrit = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collId, QueryConstants.EQUAL);

            sq.setCriteria(patchCrit.and(statusCrit).and(collCrit));
            sq.addSelectColumn(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"));
            sq.addSelectColumn(Column.getColumn("AffectedPatchStatus", "PATCH_ID"));
            DataObject dataObject = SyMUtil.getPersistence().get(sq);

            if (!dataObject.isEmpty()) {
                ArrayList patchesArrayFinal = EPMPatchUtil.getInstance().getColumnValuesAsList(dataObject, "AffectedPatchStatus",
                        "PATCH_ID");

                sq = new SelectQueryImpl(Table.getTable("PatchDownloadRequest"));
                sq.addSelectColumn(Column.getColumn("PatchDownloadRequest", "*"));
                DataObject existingDO = SyMUtil.getPersistence().get(sq);
                if (!existingDO.isEmpty()) {
                    ArrayList existingList = EPMPatchUtil.getInstance().getColumnValuesAsList(existingDO, "PatchDownloadRequest",
                            "PATCHID");
                    if (patchesArrayFinal.size() > 0 && existingList.size() > 0) {
                        // removeAll drops every patch ID that already has a download request, so
                        // patches queued earlier are not requested twice.
                        patchesArrayFinal.removeAll(existingList); // if patch is already in download process remove from
                                                                   // patchesArrayFinal
                    }
                }
                DataObject dobj = SyMUtil.getPersistence().constructDataObject();
                // The same patch can appear once per affected resource, so the in-memory
                // DataObject is checked first, which makes each PATCHID get only one new row.
                for (int i = 0; i < patchesArrayFinal.size(); i++) {
                    Criteria crit = new Criteria(Column.getColumn("PatchDownloadRequest", "PATCHID"), (Long) patchesArrayFinal.get(i),
                            QueryConstants.EQUAL);
                    Row test = dobj.getRow("PatchDownloadRequest", crit);
                    if (test == null) {
                        Row r = new Row("PatchDownloadRequest");
                        r.set("PATCHID", (Long) patchesArrayFinal.get(i));
                        dobj.addRow(r);
                    }
                }
                SyMUtil.getPersistence().add(dobj);
                String downloadInProgress = PatchUtil.getInstance().getPatchDBParameter("patch_download_inprogress"); // No I18N
                // The task is started only when there are patches left and
                // patch_download_inprogress is absent or "false"; otherwise the rows just added
                // stay in PatchDownloadRequest and no task is started here.
                if (patchesArrayFinal.size() > 0
                        && (downloadInProgress == null || downloadInProgress.equalsIgnoreCase("false"))) {
                    String taskClassName = "com.adventnet.sym.server.patch.task.PatchDownloadTask"; // No I18N
                    Properties taskProps = new Properties();
                    taskProps.put("patchList", patchesArrayFinal); // No I18N                  
                    HashMap taskInfoMap = new HashMap();
                    taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                    ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Updates the alert of one collection from the details page. enablenotify "true" adds or
     * updates the alert with the given duration, days and email, and any other value deletes it.
     * Numbers that do not parse, or any other error, are logged at INFO, and nothing is written to
     * the response.
     */
    public ActionForward modifyTGNotificationSetting(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response){
        try{
        Long collectionID=Long.valueOf(request.getParameter("collectionId"));
        logger.log(Level.INFO,"************ Starting  modifyTGNotificationSetting for collection Id :"+collectionID+" *********************");
        String enablenotify=request.getParameter("enablenotify");
      
        if(enablenotify!=null && enablenotify.equals("true")){
            // emailduration and enableDays must both be integers here, unlike the creation paths,
            // which always pass -1 for both.
            int periodicTime=Integer.parseInt(request.getParameter("emailduration"));
            int emailDays = Integer.parseInt(request.getParameter("enableDays"));
            String emailAddr = request.getParameter("email");
            logger.log(Level.INFO,"Starting to add the tg alert settings for collectionID "+collectionID);
            alertUtil.addOrUpdateAlertSettings(collectionID, alertName, periodicTime, emailDays, emailAddr);
        }else{
            AlertsUtil alertUtil=new AlertsUtil();
            alertUtil.deleteAlert(alertName, collectionID);
        }
     
        }catch(Exception e){
            logger.log(Level.INFO,"Exception while modifying test group notification Settings");
        }
    return null;
}
  
}
