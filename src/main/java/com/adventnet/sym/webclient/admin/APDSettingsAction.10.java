package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.filter.FilterHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONArray;
import org.json.JSONObject;

public class APDSettingsAction extends DispatchAction {

    private static Logger logger = Logger.getLogger("AutomaticPatchDeploymentLogger");
    private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
    DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
    PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
    String taskMsg = "";

    public DynaActionForm updateRetrySettingsInForm(DynaActionForm multipleConfigForm) {
        try {
            Boolean enableRetry = true; // Default true
            Integer noOfRetries = new Integer(2); // Default value 2
            Integer minRefreshRetry = new Integer(1); // Default value 1 
            Integer minLogonStartupRetry = new Integer(1); // Default value 1

            //set the values in the form
            multipleConfigForm.set("ENABLE_RETRY", enableRetry);
            multipleConfigForm.set("NO_OF_RETRIES", noOfRetries);
            multipleConfigForm.set("REFRESH_MIN_RETRY", minRefreshRetry);
            multipleConfigForm.set("LOGON_STARTUP_MIN_RETRY", minLogonStartupRetry);
            multipleConfigForm.set("ENABLE_REFRESH_MIN_RETRY", enableRetry);
            multipleConfigForm.set("ENABLE_LOGON_STARTUP_MIN_RETRY", enableRetry);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return multipleConfigForm;
    }

    public ActionForward getNotificationSettingForTask(ActionMapping actionmapping,
            ActionForm actionform,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        try {
            Long taskId = new Long(request.getParameter("taskID"));
            DynaActionForm dynaForm = SYMConfigUtil.getDynaActionForm(actionmapping, "MULTIPLE_CONFIG");
            dynaForm = updateAlertSettingsInForm(taskId, dynaForm);
            Criteria typeCriteria = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, 0);
            DataObject typeDo = DataAccess.get("TaskDetails", typeCriteria);
            int type = (Integer) typeDo.getValue("TaskDetails", "TYPE", typeCriteria);
            boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
            JSONObject jobj = new JSONObject();
            jobj.put("EDIT_EMAIL_SETTINGS", ismailServerConfigured);
            jobj.put("ENABLE_FAILED_NOTIFY", dynaForm.get("ENABLE_FAILED_NOTIFY"));
            jobj.put("ENABLE_REPORT_NOTIFY", dynaForm.get("ENABLE_REPORT_NOTIFY"));
            jobj.put("EMAIL", dynaForm.get("EMAIL"));
            jobj.put("OPTYPE", type);
            jobj.put("EMAIL_DURATION", dynaForm.get("EMAIL_DURATION"));
            jobj.put("REPORT_TIME", dynaForm.get("REPORT_TIME"));
            jobj.put("NEED_ATTACHMENT_FOR_FAILURE", dynaForm.get("NEED_ATTACHMENT_FOR_FAILURE"));
            jobj.put("NEED_SCAN_ATTACHMENT", dynaForm.get("NEED_SCAN_ATTACHMENT"));
            jobj.put("NEED_DOWNLOAD_ATTACHMENT", dynaForm.get("NEED_DOWNLOAD_ATTACHMENT"));
            jobj.put("NEED_DEPLOYMENT_ATTACHMENT", dynaForm.get("NEED_DEPLOYMENT_ATTACHMENT"));
            jobj.put("ATTACHMENT_FORMAT_FOR_FAILURE", dynaForm.get("ATTACHMENT_FORMAT_FOR_FAILURE"));
            jobj.put("ATTACHMENT_FORMAT_FOR_REPORT", dynaForm.get("ATTACHMENT_FORMAT_FOR_REPORT"));
            response.setContentType("application/json");
            response.getWriter().println(jobj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ActionForward getExpirySettingForTask(ActionMapping actionmapping,
            ActionForm actionform,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {

        try {
            Long taskID = new Long(request.getParameter("taskID"));
            Hashtable expiryHash = null;
            expiryHash = patchConfigUtil.getAPDExpirySettings(taskID);
            long collectionId = patchConfigUtil.getCollectionIdFromTask(taskID);
            JSONObject jobj = new JSONObject();
            jobj.put("collectionId", collectionId);
            jobj.put("EXPIRY_ENABLE", expiryHash.get("EXPIRY_ENABLE"));
            jobj.put("EXPIRY_PERIOD", expiryHash.get("EXPIRY_PERIOD"));
            response.getWriter().println(jobj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    public ActionForward getDeploymentSettingsForTask(ActionMapping actionmapping,
            ActionForm actionform,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        try {
            Long taskID = new Long(request.getParameter("taskID"));
            long collectionId = patchConfigUtil.getCollectionIdFromTask(taskID);
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();

            JSONObject policyDetailsHash = patchConfigUtil.deploymentPolicyDetailsForAPD(collectionId, request, customerId);
            List templatesList = DeploymentTemplateHandler.getInstance().getTemplatesList(customerId);
            JSONArray tempJSON = new JSONArray(templatesList);
            policyDetailsHash.put("templatesList", tempJSON);
            response.getWriter().print(policyDetailsHash);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    public ActionForward modifyTaskNotificationSetting(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            actionLogger.log(Level.INFO, "Getting start the modify notification settings for taskID :" + request.getParameter("taskID"));
            TaskUtil taskUtil = new TaskUtil();
            Long taskID = new Long(request.getParameter("taskID"));
            boolean failedNotifyEnable = Boolean.valueOf(request.getParameter("failedNotify"));
            boolean reportNotifyEnable = Boolean.valueOf(request.getParameter("reportNotify"));
            String email = request.getParameter("email");
            Long userID = null;
            Long customerID;
            int failedNotifyDuration;
            int reportTime;
            Long failureNotifyTaskId = null;
            Long reportNotifyTaskId = null;
            if (failedNotifyEnable) {
                failedNotifyDuration = new Integer(request.getParameter("failedNotifyDuration"));
                taskUtil.addOrUpdateTaskEmailAddr(taskID, email);
                customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
                userID = TaskUtil.getInstance().getUserIDFromTaskID(taskID);
                String userName = patchConfigUtil.getUserNameForUserId(userID);
                if (userName == null) {
                    userName = "DC-SYSTEM-USER";
                }
                failureNotifyTaskId = SchedulerUtil.getInstance().addNotificationScheduler("apd-alert", taskID, failedNotifyDuration, 1, email, customerID, userID, userName);
                logger.log(Level.INFO, "[Notification] " + "addModifiedTaskDetails : Successfully modified the notification time to " + failedNotifyDuration + " for parent Task is " + " " + taskID);
                actionLogger.log(Level.INFO, "[Notification] " + "addModifiedTaskDetails : Successfully  modified the notification time to " + failedNotifyDuration + " for parent Task is " + " " + taskID);
            } else {
                DataObject dobj = patchConfigUtil.getTaskNotifyDo(taskID);
                if (!dobj.isEmpty()) {
                    failureNotifyTaskId = (Long) dobj.getRow("AlertSettingsForAPD").get("FAILURE_NOTIFY_TASK_ID");
                    if (failureNotifyTaskId != null) {
                        SchedulerInfo.getInstance().removeScheduleForTask(failureNotifyTaskId);
                    }
                }
            }
            if (reportNotifyEnable) {
                reportTime = new Integer(request.getParameter("reportTime"));
                String userName = patchConfigUtil.getUserNameForUserId(userID);
                if (userName == null) {
                    userName = "DC-SYSTEM-USER";
                }
                customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
                reportNotifyTaskId = SchedulerUtil.getInstance().addNotificationScheduler("apd-daily-alert", taskID, reportTime, 1, email, customerID, userID, userName);
            } else {
                DataObject dobj = patchConfigUtil.getTaskNotifyDo(taskID);
                if (!dobj.isEmpty()) {
                    reportNotifyTaskId = (Long) dobj.getRow("AlertSettingsForAPD").get("REPORT_NOTIFY_TASK_ID");
                    if (reportNotifyTaskId != null) {
                        SchedulerInfo.getInstance().removeScheduleForTask(reportNotifyTaskId);
                    }
                }
            }
            if (!reportNotifyEnable && !failedNotifyEnable) {
                Criteria crit = new Criteria(Column.getColumn("AlertSettingsForAPD", "TASK_ID"), taskID, 0);
                DataAccess.delete(crit);
            } else {
                boolean failureAttachment = false;
                boolean scanAttachment = false;
                boolean downloadAttachment = false;
                boolean deploymentAttachment = false;
                int attachmentFormatForFailure = 1;
                int attachmentFormatForReport = 1;
                if (reportNotifyEnable) {
                    scanAttachment = Boolean.valueOf(request.getParameter("scanAttachment"));
                    downloadAttachment = Boolean.valueOf(request.getParameter("downloadAttachment"));
                    deploymentAttachment = Boolean.valueOf(request.getParameter("deploymentAttachment"));
                }
                if (failedNotifyEnable) {
                    failureAttachment = Boolean.valueOf(request.getParameter("failureAttachment"));
                }
                attachmentFormatForFailure = Integer.parseInt(request.getParameter("attachmentFormatForFailure").toString());
                attachmentFormatForReport = Integer.parseInt(request.getParameter("attachmentFormatForReport").toString());
                patchConfigUtil.addorUpdateReportSettings(taskID, failedNotifyEnable, reportNotifyEnable, failureAttachment, scanAttachment, downloadAttachment, deploymentAttachment, email, attachmentFormatForFailure, attachmentFormatForReport, failureNotifyTaskId, reportNotifyTaskId);
            }
            String owner = request.getUserPrincipal().getName();
            String i18n = "dc.admin.patch.APDTask_Notify_Settings_Changed";
            Object remarksArgs = (Object) TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
            Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
            dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerId);
            String taskName = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
            response.getWriter().write(DMIAMEncoder.encodeHTML(taskName));
            actionLogger.log(Level.INFO, "Successfully modififed the notification settings for taskID :" + request.getParameter("taskID"));
            return null;
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while modify the task notification setting details... ", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
        }
    }

    public void deleteFiltersForTask(Long taskId) throws SyMException {
        try {
            //Remove filters added for task
            List filterIds = getFilterIds(taskId);
            int fsize = filterIds.size();
            for (int s = 0; s < fsize; s++) {
                Long fId = (Long) filterIds.get(s);
                FilterHandler.getInstance().deleteFilter(fId);
            }
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Caught exception while deleting Filter for task: " + taskId, ex);
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while deleting Filter for task: " + taskId, ex);
            throw new SyMException(1001, ex);
        }
    }

    public List getFilterIds(Long taskId) throws SyMException {

        List filterIdList = new ArrayList();

        try {
            Column col = Column.getColumn("FilterToTask", "TASK_ID");
            Criteria criteria = new Criteria(col, taskId, 0);
            DataObject taskRelDO = SyMUtil.getPersistence().get("FilterToTask", criteria);
            if (!taskRelDO.isEmpty()) {
                Iterator rows = taskRelDO.getRows("FilterToTask");
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    filterIdList.add(row.get("FILTER_ID"));
                }
            }
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Error while retrieving filter ids for task id: " + taskId);
            throw new SyMException(1001, ex);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while retrieving filter ids for task id: " + taskId, ex);
            throw new SyMException(1001, ex);
        }
        return filterIdList;

    }

    public ActionForward showMigrateTasks(ActionMapping actionmapping,
            ActionForm actionform,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        try {
            request.setAttribute("selectedTreeElem", "apd");
            ArrayList<Long> migrateTaskIds = patchConfigUtil.getMigrateTaskDetails();
            ArrayList migrateValues = new ArrayList();
            String msg = (String) request.getSession().getAttribute("msg");
            request.setAttribute("msg", msg);
            request.setAttribute("migratePendingTasks", migrateTaskIds.size());
            for (int index = 0; index < migrateTaskIds.size(); index++) {
                Hashtable migrateDetails = new Hashtable();
                Long taskId = migrateTaskIds.get(index);

                Hashtable taskDetails = patchConfigUtil.getTaskDetails(taskId);
                migrateDetails.put("platFormId", taskDetails.get("platFormID"));
                migrateDetails.put("opType", taskDetails.get("opType"));
                migrateDetails.put("taskName", taskDetails.get("taskName"));
                migrateDetails.put("taskId", taskId);
                migrateDetails.put("depOption", taskDetails.get("depOption"));
                migrateDetails.put("modifiedBy", taskDetails.get("modifiedBy"));
                String hovermsg = "--";
                if (taskDetails.containsKey("TEMPLATE_NAME")) {
                    hovermsg = (String) taskDetails.get("TEMPLATE_NAME");
                }
                migrateDetails.put("hovermsg", hovermsg);
                int opType = (Integer) taskDetails.get("opType");
                if (opType == 8) {
                    migrateDetails.put("scheduleDetails", patchConfigUtil.schedulerDetailsForOldAPD(taskId, opType) + ".\t" + I18N.getMsg("dc.admin.patch.apd.scheduler_msg1"));
                } else {
                    migrateDetails.put("scheduleDetails", patchConfigUtil.schedulerDetailsForOldAPD(taskId, opType) + ".\t" + I18N.getMsg("dc.admin.patch.apd.scheduler_msg2"));
                }
                migrateValues.add(migrateDetails);
            }
            request.getSession().removeAttribute("msg");
            request.setAttribute("migrateDetails", migrateValues);
            request.setAttribute("selectedTab", request.getParameter("selectedTab"));
            String actionForward = "viewMigrationPage";
            if (request.getParameter("selectedTab").equals("PatchMgmt")) {
                actionForward = "viewMigrationPage1";
            }
            if (migrateValues.size() != 0) {
                return actionmapping.findForward(actionForward);
            } else {
                taskMsg = msg;
                QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList" + "&" + "selectedTab=" + request.getParameter("selectedTab"), request, response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.SEVERE, "Error while showing yet to migrate", e.getMessage());
        }
        return null;

    }
}
