package com.adventnet.sym.webclient.admin;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.filter.TargetHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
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

/**
 * Struts actions that deploy an automatic patch task's configuration, delete patches
 * for a task, and modify its notification settings, along with helpers that fill the
 * settings form.
 */
public class AutoPatchSettingsAction extends DispatchAction {

    private static Logger logger = Logger.getLogger("AutomaticPatchDeploymentLogger");
    private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
    PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
    DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
    AlertsUtil alertUtil = new AlertsUtil();

    private DynaActionForm initialiseFormWithApplications(Long taskId, DynaActionForm multipleConfigForm) {
        try {
            DataObject applicationDO = patchConfigUtil.getAPDApplicationDO(taskId, 0);
            if (!applicationDO.isEmpty()) {
                Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
                Integer msAppType = (Integer) appTypeRow.get("FILTER_TYPE");
                multipleConfigForm.set("includeMsAppType", msAppType);
                if (msAppType != 0) {
                    String selectedMSApplications = "";
                    String selectedMSAppNames = "";
                    Iterator it = applicationDO.getRows("APDTaskToApplications");
                    while (it.hasNext()) {

                        Row r = (Row) it.next();
                        Integer proID = (Integer) r.get("PRODUCT_ID");
                        String proName = EPMPatchUtil.getInstance().getProductName(proID);
                        if ((proName != null) && (!proName.equalsIgnoreCase(""))) {
                            if (selectedMSApplications.equalsIgnoreCase("")) {
                                selectedMSApplications = proID + "";
                                selectedMSAppNames = proName;
                            } else {
                                selectedMSApplications = selectedMSApplications + "," + (proID + "");
                                selectedMSAppNames = selectedMSAppNames + "," + proName;
                            }
                        }
                    }
                    multipleConfigForm.set("selectedMSApplications", selectedMSApplications);
                    multipleConfigForm.set("selectedMSAppNames", selectedMSAppNames);
                }
            }
            applicationDO = patchConfigUtil.getAPDApplicationDO(taskId, 1);
            if (!applicationDO.isEmpty()) {
                Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
                Integer tpAppType = (Integer) appTypeRow.get("FILTER_TYPE");
                multipleConfigForm.set("includeTPAppType", tpAppType);
                if (tpAppType != 0) {
                    String selectedTPApplications = "";
                    String selectedTPAppNames = "";
                    Iterator it = applicationDO.getRows("APDTaskToApplications");
                    while (it.hasNext()) {
                        Row r = (Row) it.next();
                        Integer proID = (Integer) r.get("PRODUCT_ID");
                        String proName = EPMPatchUtil.getInstance().getProductName(proID);
                        if ((proName != null) && (!proName.equalsIgnoreCase(""))) {
                            if (selectedTPApplications.equalsIgnoreCase("")) {
                                selectedTPApplications = proID + "";
                                selectedTPAppNames = proName;
                            } else {
                                selectedTPApplications = selectedTPApplications + "," + (proID + "");
                                selectedTPAppNames = selectedTPAppNames + "," + proName;
                            }
                        }
                    }
                    multipleConfigForm.set("selectedTPApplications", selectedTPApplications);
                    multipleConfigForm.set("selectedTPAppNames", selectedTPAppNames);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return multipleConfigForm;
    }
    
    public ActionForward deployConfig(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            logger.log(Level.INFO, "In deployConfig method.., taskID :" + request.getParameter("taskID"));
            PatchConfigUtil patchConfig = new PatchConfigUtil();
            TaskUtil taskUtil = TaskUtil.getInstance();
            Long taskID = new Long(request.getParameter("taskID"));
            Long historyId = patchConfig.getRecentHistoryId(taskID);
            Long collectionID = patchConfig.getDeployCollIdFromHistoryId(historyId);
            Integer platFormID=1;
            if (request.getParameter("platFormID") != null) {
                platFormID = new Integer(request.getParameter("platFormID"));
            }

            CollectionUtil.getCollection(collectionID);
            int status = CollectionUtil.getCollectionStatus(collectionID);
            if ((status == 1) || (status == 15)) {

                //Inititates the deployment
                Properties props = new Properties();
                props.put("collectionId", collectionID);
                props.put("isPatchConfig", Boolean.TRUE);
                
                props.put("userName", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
                ConfigHandler.getInstance().updateCollectionVersion(collectionID, false);
                ConfigHandler.getInstance().updateTargetVersion(collectionID, false, false);
                ConfigRequestHandler crh = new ConfigRequestHandler();
                props = crh.handleRequest(5, props);

                //Calls API for checking whether all target update completed
                Boolean iscollRunning = TargetHandler.isTargetsUpdateInProgress(collectionID);
                while (iscollRunning) {
                    iscollRunning = TargetHandler.isTargetsUpdateInProgress(collectionID);
                }

                // wait while the collection status stays 13
                status = CollectionUtil.getCollectionStatus(collectionID);
                while (status == 13) {
                    status = CollectionUtil.getCollectionStatus(collectionID);
                }

                String lastresult = "Deployment Initiated"; //No i18n
                int lastresultId = 239;
                String remarks = "dc.patch.apd.deploy_initiated_for_all";
                Integer errorCode = null;
                if (status == 15) {
                    lastresult = "Download Failed"; //No i18n
                    lastresultId = 237;
                    remarks = "dc.patch.apd.not_all_patches_dloaded";
                    errorCode = new Integer(5202); //No i18n
                }
                Properties execProp = new Properties();
                execProp.put("LAST_RESULT", lastresult); //No i18n
                execProp.put("LAST_RESULT_ID", lastresultId); //No i18n
                execProp.put("REMARKS", remarks); //No i18n
                patchConfigUtil.addOrUpdateTaskExecutionDetails(taskID, execProp);

                //Configure the notification for patch availability
                if (lastresultId == 239) {
                    Long customerID = taskUtil.getCustomerIDFromTaskID(taskID);
                    Long userId = TaskUtil.getInstance().getUserIDFromTaskID(taskID);
                    String userName = patchConfigUtil.getUserNameForUserId(userId);
                    if (userName == null) {
                        userName = "DC-SYSTEM-USER"; //No i18n
                    }
                    
                    //configure the notification settings
                    String alertEmail = alertUtil.getAlertEmailAddress("apd-task-alert", taskID);
                    int periodicTime = alertUtil.getAlertDurTime(taskID, "apd-task-alert");
                    if ((alertEmail != null) && (!alertEmail.isEmpty()) && (periodicTime != 0)) {

                        //need to configure the schedule
                        SchedulerUtil.getInstance().addNotificationScheduler("apd-task-alert", taskID, periodicTime, 0, alertEmail, customerID, userId, userName);
                        logger.log(Level.INFO, "Alert scheduler has been created for task id " + taskID + " to execute every " + periodicTime + " hours.");
                    }
                }
            }
            String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
            request.getLocale();
            
            String tname = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
            int position = tname.lastIndexOf("__");
            String taskName = tname;
            if (position != -1) {
                taskName = tname.substring(0, position);
            }
            Long remoteUserID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            String i18n = "dc.patch.apd.APD_SUCCESS"; //No I18N
            Object remarksArgs = collectionID + "@@@" + taskName;
            dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerId);
            String selectedTab = "Admin";
            
            if ("PatchMgmt".equals(request.getParameter("selectedTab"))) {
                selectedTab = "PatchMgmt";
            }
            QuickLoadUtil.redirectURL("/patchSettings.do?actionToCall=viewTaskStatus&taskId=" + taskID + "&selectedTab=" + selectedTab + "&platFormID=" + platFormID, request, response);
            return null;
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while deploying the configuration for apd task ", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
        }
    }

    public ActionForward deletePatchForTask(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            String selectedPatchList = request.getParameter("selectedPatchList");
            String taskId = request.getParameter("taskId");
            String historyId = request.getParameter("historyId");
            actionLogger.log(Level.INFO, "Deleting patches ::" + selectedPatchList + " for task ::" + taskId + " and historyId ::" + historyId);
            logger.log(Level.INFO, "Deleting patches ::" + selectedPatchList + " for task ::" + taskId + " and historyId ::" + historyId);
            Long hisId = new Long(historyId);
            Long collectionID = patchConfigUtil.getDeployCollIdFromHistoryId(hisId);
            ArrayList patchIds = Utils.convertAsLongList(selectedPatchList, ",");
            int size = patchIds.size();

            Long[] patchArray = new Long[size];
            for (int i = 0; i < size; i++) {
                patchArray[i] = ((Long) patchIds.get(i));
            }
            if (collectionID != null) {
                patchConfigUtil.removeDownloadFailedPatchesFromColln(collectionID, patchIds);
                boolean dloadStatus = PatchUtil.getInstance().getPatchDownloadStatusForColln(collectionID);
                int status = CollectionUtil.getCollectionStatus(collectionID);
                if (dloadStatus && (status == 15)) {
                    CollectionUtil.updateCollectionStatus(collectionID, 1);
                }
            }
            patchConfigUtil.removePatchesForHistory(hisId, patchArray);
            JSONObject patchJson = patchConfigUtil.getDloadPatchCountJsonForHistory(hisId);

            int success = patchJson.getInt("222"); //No I18N
            int failure = patchJson.getInt("223");  //No I18N
            int available = patchJson.getInt("221");
            int yet_to_dload = patchJson.getInt("224"); //No I18N
            failure += yet_to_dload;
            success += available;
            int patchesWithFailedFiles = patchConfigUtil.getDloadFailedFileCountForHistory(hisId); // Get the DLoadFailed File Count

            int total = success + failure;
            Properties execProp = new Properties();
            String lastResult = ""; //No I18N
            Integer lastResultId = null;
            DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(new Long(taskId));
            Row taskRow = taskDO.getRow("TaskDetails");
            Integer opType = (Integer) taskRow.get("TYPE");
            if (total > 0) {
                if ((failure != 0) && (patchesWithFailedFiles != 0)) {
                    patchConfigUtil.updateHistoryPatchStatus(hisId, "Downloading Failed", 217);
                } else {

                    patchConfigUtil.updateHistoryPatchStatus(hisId, "Patches Downloaded", 218);
                }
            } else {
                patchConfigUtil.updateHistoryPatchStatus(hisId, "No Missing Patches Found", 219);

                if (collectionID != null) {
                    CollectionUtil.deleteCollection(collectionID);
                }
            }

            execProp = patchConfigUtil.getcurrentExecuDetails(hisId, opType, execProp, Boolean.TRUE);
            logger.log(Level.INFO, "updating TaskExecutionDetails table with execProp  :: " + execProp); //No I18N
            patchConfigUtil.addOrUpdateTaskExecutionDetails(new Long(taskId), execProp);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return null;
    }

    public ActionForward modifyTaskNotificationSetting(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            actionLogger.log(Level.INFO, "Getting start the modify notification settings for taskID :" + request.getParameter("taskID"));
            TaskUtil taskUtil = new TaskUtil();
            Long taskID = new Long(request.getParameter("taskID"));
            String enablemail = request.getParameter("enablemail");
            //remove the existing settings
            alertUtil.deleteAlert("apd-task-alert", taskID);
            logger.log(Level.INFO, "Removed the notification settings for taskId " + taskID + " during modify the notification settings.");
            if ((enablemail != null) && (enablemail.equals("true"))) {
                String email = request.getParameter("email");
                int emailDuration = Integer.parseInt(request.getParameter("emailduration"));
                SyMUtil.addOrUpdateEmailAddr("APDTask", true, email);
                taskUtil.addOrUpdateTaskEmailAddr(taskID, email);
                alertUtil.addOrUpdateAlertSettings(taskID, "apd-task-alert", emailDuration, 0, email);
                logger.log(Level.INFO, "Update the notification settings for taskId " + taskID + " during modify the notification settings.");
                int taskCollStatus = patchConfigUtil.gettaskCollectionStatus(taskID);
                if ((taskCollStatus == 2) || (taskCollStatus == 3)) {
                    Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
                    Long userID = TaskUtil.getInstance().getUserIDFromTaskID(taskID);
                    String userName = patchConfigUtil.getUserNameForUserId(userID);
                    if (userName == null) {
                        userName = "DC-SYSTEM-USER"; //No i18n
                    }
                    SchedulerUtil.getInstance().addNotificationScheduler("apd-task-alert", taskID, emailDuration, 0, email, customerID, userID, userName);
                    logger.log(Level.INFO, "Alert scheduler has been created for task id " + taskID + " to execute every " + emailDuration + ".");
                }
            }
            actionLogger.log(Level.INFO, "Successfully modififed the notification settings for taskID :" + request.getParameter("taskID"));
            return null;
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while modify the task notification setting details... ", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
        }
    }

    private DynaActionForm updateDeploymentSettingsInForm(DynaActionForm multipleConfigForm, HttpServletRequest request, Long taskID, Long customerId, Integer platFormID) {
        try {
            DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
            DataObject taskToTemplateDO = DeploymentTemplateHandler.getTaskToTemplateDO(taskID);
            if (!taskToTemplateDO.isEmpty()) {
                Row taskToTemplateRow = taskToTemplateDO.getRow("APDTaskToDeployTemplate");
                Long templateid = (Long) taskToTemplateRow.get("TEMPLATE_ID");
                multipleConfigForm.set("TEMPLATE_ID", templateid);
                String tempName = tempHandler.getTemplateName(templateid);
                multipleConfigForm.set("TEMPLATE_NAME", tempName);
                Long userId = tempHandler.getTemplateUser(templateid);
                multipleConfigForm.set("USER_ID", userId);
            }
            List templatesList = DeploymentTemplateHandler.getInstance().getTemplatesList(customerId);
            Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            request.setAttribute("currentUserId", userID);
            if (templatesList != null) {
                request.setAttribute("templatesList", templatesList);
            }

            //Fetch the data inorder to initialise the form
            //the configuration window data for the task
            DataObject apdWindowDo = patchConfigUtil.getAPDWindowDO(taskID);
            String windowStartTime = "00:00:00";
            String windowStopTime = "23:59:59";
            if (apdWindowDo.size("APDTaskToDeployWindow") > 0) {
                Row windowRow = apdWindowDo.getRow("APDTaskToDeployWindow");
                windowStartTime = (String) windowRow.get("WINDOW_START_TIME");
                windowStopTime = (String) windowRow.get("WINDOW_END_TIME");
            }
            multipleConfigForm.set("WINDOW_START_TIME", windowStartTime);
            multipleConfigForm.set("WINDOW_STOP_TIME", windowStopTime);

            DataObject dcrebootdo = getDO(taskID, "REBOOT_POLICY_ID", "TASK_ID", "DCRebootPolicy", "DCRebootPolicyToTask");
            Row r = dcrebootdo.getRow("DCRebootPolicy");
            if (r != null) {
                multipleConfigForm.set("REBOOT_REQUIRED", r.get("REBOOT"));
                multipleConfigForm.set("EXCLUDE_SERVER", r.get("EXCLUDE_SERVER"));
                int tempTime = ((Integer) r.get("REBOOTTIME")).intValue();
                multipleConfigForm.set("REBOOT_TIME", new Integer(tempTime));
                multipleConfigForm.set("REBOOT_MESSAGE", r.get("MESSAGE"));
            } else {
                Integer rebootValue = new Integer(0);
                Integer rebootTimeOut = new Integer(5);
                Integer excludeServer = new Integer(0);

                String rebootMessage = I18N.getMsg("dc.admin.template.Desktop_Central_has_installed_the", new Object[0]);
                multipleConfigForm.set("REBOOT_REQUIRED", rebootValue);
                multipleConfigForm.set("EXCLUDE_SERVER", excludeServer);
                multipleConfigForm.set("REBOOT_TIME", rebootTimeOut);
                multipleConfigForm.set("REBOOT_MESSAGE", rebootMessage);
            }

            //deployment run settings......
            DataObject deploydo = getDO(taskID, "DEPLOYMENT_SETTINGS_ID", "TASK_ID", "DeploymentSettings", "DeploySettingsToTask");
            Row r1 = deploydo.getRow("DeploymentSettings");
            if (r1 != null) {
                multipleConfigForm.set("EXECUTION_OPTION", r1.get("INSTALL_OPTION"));
                multipleConfigForm.set("SHOW_PROGRESS", r1.get("DEPLOYMENT_PROGRESS"));
                multipleConfigForm.set("CONTINUE_DEPLOYMENT", r1.get("CONTINUE_DEPLOYMENT"));
                multipleConfigForm.set("SKIP_COLLECTION", r1.get("SKIP_COLLECTION"));
                long datetime1 = ((Long) r1.get("SKIP_TILL_TIME")).longValue();

                if (datetime1 != -1) {
                    datetime1 = datetime1 * 1000;
                    String date_time = DateTime.longdateToString(datetime1, "yyyy-MM-dd HH:mm:ss");
                    String result[] = date_time.split(" ");
                    multipleConfigForm.set("SKIP_COLL_TIME", "1");
                    multipleConfigForm.set("SKIP_SCHEDULE_DATE", result[0]);
                    multipleConfigForm.set("SKIP_SCHEDULE_TIME", result[1]);
                }
            } else {
                Integer installOpt = new Integer(2);
                Integer showProgress = new Integer(0);
                Integer skipCollection=new Integer(0);
                multipleConfigForm.set("EXECUTION_OPTION", installOpt);
                multipleConfigForm.set("SHOW_PROGRESS", showProgress);
                multipleConfigForm.set("CONTINUE_DEPLOYMENT", showProgress);
                multipleConfigForm.set("SKIP_COLLECTION",skipCollection);
                multipleConfigForm.set("SKIP_COLL_TIME", "0");
            }

        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return multipleConfigForm;
    }
}
