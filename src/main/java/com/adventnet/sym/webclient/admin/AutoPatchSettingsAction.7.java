package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.views.ViewConfigTableRetrieverAction;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class AutoPatchSettingsAction extends DispatchAction {
    private static Logger logger = Logger.getLogger("AutomaticPatchDeploymentLogger");
    private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
    PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
    DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
    AlertsUtil alertUtil = new AlertsUtil();

    public ActionForward resumeTask(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        try {
            logger.log(Level.INFO, "In resumeTask method.., taskID :" + request.getParameter("taskID"));
            Long taskID = new Long(request.getParameter("taskID"));
            Long schedulerClassId = new Long(request.getParameter("schedulerClassID"));
            Integer platFormID = 1;
            if (request.getParameter("platFormID") != null) {
                platFormID = new Integer(request.getParameter("platFormID"));
            }
            if (schedulerClassId != null) {
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, schedulerClassId);
                logger.log(Level.INFO, "Resumed the Task with task id as::" + taskID);
            }
            // resume child task
            Long childTaskId = patchConfigUtil.getChildTaskId(taskID);
            if (childTaskId != null) {
                // resume child task
                Long childScheduleClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(childTaskId);
                if (childScheduleClassID != null) {
                    ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, childScheduleClassID);
                    logger.log(Level.INFO, "Resumed the Task with child task id as::" + childTaskId);
                    actionLogger.log(Level.INFO, "Resumed child Task for  apd task id ::" + taskID + " and with child Task as ::" + childTaskId);
                }
                Properties taskProp = new Properties();
                taskProp.put("STATUS", "RUNNING");                
                Long time = new Long(System.currentTimeMillis());
                taskProp.put("modifiedTime", time);
                TaskUtil.getInstance().updateTaskDetails(taskID, taskProp);
            }
            else {
                Properties taskProp = new Properties();
                taskProp.put("STATUS", "SCHEDULED");                
                Long time = new Long(System.currentTimeMillis());
                taskProp.put("modifiedTime", time);
                TaskUtil.getInstance().updateTaskDetails(taskID, taskProp);
            }
            Properties execProp = new Properties();
            DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskID);
            if (taskDO.isEmpty()) {
                logger.log(Level.WARNING, "No Such task data in DB...");
                return actionmapping.findForward("emptyPage");
            }
            Row taskRow = taskDO.getRow("TaskDetails");
            Integer opType = (Integer) taskRow.get("TYPE");
            DataObject apdCollDO = patchConfigUtil.getRecentCollDO(taskID);
            if (!apdCollDO.isEmpty()) {
                Row collRow = apdCollDO.getRow("APDScanCollHistory");
                Long scanCollId = (Long) collRow.get("SCAN_COLL_ID");
                Long historyId = (Long) collRow.get("TASK_HISTORY_ID");
                // resume scan
                if (scanCollId != null) {
                    Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                    com.adventnet.sym.server.config.ConfigHandler.getInstance().resumeCollection(scanCollId, userID);
                    logger.log(Level.INFO, "Resumed the scan Configuration with collection id as::" + scanCollId);
                    actionLogger.log(Level.INFO, "Resumed scan Configuration for  apd task id ::" + taskID + " and with collection id as::" + scanCollId);
                }
                collRow = apdCollDO.getRow("APDDeployCollHistory");
                // resume deploy
                if (collRow != null) {
                    Long deployCollId = (Long) collRow.get("DEPLOY_COLL_ID");
                    int deployStatus = CollectionUtil.getCollectionStatus(deployCollId);
                    if (deployStatus == 5) {
                        Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                        com.adventnet.sym.server.config.ConfigHandler.getInstance().resumeCollection(deployCollId, userID);
                        logger.log(Level.INFO, "Resumed the deploy Configuration with collection id as::" + deployCollId);
                        actionLogger.log(Level.INFO, "Resumed deploy Configuration for  apd task id ::" + taskID + " and with collection id as::"
                                + deployCollId);
                        opType = 10;

                        Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput( "TASK_ID", taskID.toString());
                        if (schedulerClassID != null) {
                            Long alertTaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassID);
                            if (alertTaskId != null) {
                                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, schedulerClassID);
                                Properties taskProp = new Properties();
                                taskProp.put("STATUS", "RUNNING");
                                TaskUtil.getInstance().updateTaskDetails(alertTaskId, taskProp);
                                logger.log(Level.INFO, "[Notification]Resumed alert scheduler  ::" + alertTaskId + " as  for task ::" + taskID);
                                actionLogger.log(Level.INFO, "[Notification]Resumed alert scheduler  ::" + alertTaskId + " as for task ::" + taskID);
                            }
                        }
                        
                        Criteria crit = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"), deployCollId,0);
                        DataObject wolDobj = SyMUtil.getPersistence().get("CollnToWOLTaskRel", crit);
                        if(!wolDobj.isEmpty()){
                            Row wolRow = wolDobj.getFirstRow("CollnToWOLTaskRel");
                            long taskId = (Long) wolRow.get("TASK_ID");
                            
                            // resume WOL scheduler
                            String schedName = ApiFactoryProvider.getSchedulerAPI().getScheduleNameForTask(taskId);
                            if (schedName != null) {
                                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, schedName);
                            }
                            logger.log(Level.WARNING, "Below WOL task resumed :  task id => "+taskId+", deployCollId ==> "+deployCollId);
                            
                            WakeOnLanDataUpdator.getInstance();
                            ArrayList nextTimezoneResList = WakeOnLanDataUpdator.getWOLNotScheduledComputers(taskId);
                            WakeOnLanDataUpdator.getInstance();
                            WakeOnLanDataUpdator.reConfigureScheduleForNextTZ(nextTimezoneResList,deployCollId, taskId);
                            logger.log(Level.WARNING, "Below WOL task time updated :  task id => "+taskId+", deployCollId ==> "+deployCollId);
                        }
                    }
                    else {
                        logger.log(Level.INFO, "Did not Resumed deploycoll ::" + deployCollId + " as its not suspended");
                        actionLogger.log(Level.INFO, "Did not Resumed deploycoll ::" + deployCollId + " as its not suspended for task ::" + taskID);
                    }
                }
                execProp = patchConfigUtil.getcurrentExecuDetails(historyId, opType, execProp, false);
            }
            else {
                Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(taskID);
                if (nextExecTime != null && nextExecTime != -1) {
                    execProp.put("LAST_RESULT", "Scheduled");
                    execProp.put("LAST_RESULT_ID", 234);
                }
                else {
                    execProp.put("LAST_RESULT", "Completed");
                    execProp.put("LAST_RESULT_ID", 240);
                }
                execProp.put("REMARKS", "dc.patch.apd.task_resumed");
            }
            logger.log(Level.INFO, "updating TaskExecutionDetails table with execProp  :: " + execProp);
            patchConfigUtil.addOrUpdateTaskExecutionDetails(new Long(taskID), execProp);
            String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
            String tname = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
            int position = tname.lastIndexOf("__");
            String taskName = tname.substring(0, position);
            request.getLocale();
            SYMClientUtil.getCurrentlyLoggedInUserID(request);
            String i18n = "desktopcentral.webclient.admin.APDTask_resumed";
            Object remarksArgs = taskName;
            dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerId);
            String selectedTab = "Admin";
            if ("PatchMgmt".equals(request.getParameter("selectedTab"))) {
                selectedTab = "PatchMgmt";
            }
            else if ("Integration".equals(request.getParameter("selectedTab"))) {
                selectedTab = "Integration";
            }
            actionLogger.log(Level.INFO, "Resumed apd Task with  task id ::" + taskID + " from ip :: " + request.getRemoteHost() + " by :: "
                    + ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
            String fromDetailsView = request.getParameter("fromDetailsView");
            if (fromDetailsView != null && fromDetailsView.equals("true")) {
                QuickLoadUtil.redirectURL("/patchSettings.do?actionToCall=viewTaskStatus&taskId=" + taskID + "&selectedTab=" + selectedTab + "&platFormID=" + platFormID, request, response);
            }
            else {
                String taskMsg = I18N.getMsg(i18n, new Object[] { taskName });
                request.getSession().setAttribute("Msg", taskMsg);
                QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab=" + selectedTab, request, response);
            }
            return null;
        }
        catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while resuming automatic Patch deployment details... ", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
        }
    }

    private void populateAPDTasks(Long taskId, int platFormID) throws Exception {
        DataObject apdTaskDO = SyMUtil.getPersistence().constructDataObject();
        try {
            Row apdRow = new Row("APDTasks");
            apdRow.set("TASK_ID", taskId);
            apdRow.set("PLATFORM_ID", platFormID);
            apdTaskDO.addRow(apdRow);
            SyMUtil.getPersistence().add(apdTaskDO);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ActionForward viewTaskStatus(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        try {

            logger.log(Level.INFO, "In viewTaskStatus method.., taskID :" + request.getParameter("taskId"));
            request.setAttribute("disablecustomerfilter", "true");
            Long taskID = new Long(request.getParameter("taskId"));
            Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
            List patchIds = null;
            Long[] missingPatchIds = patchConfigUtil.getMissingPatchesForTask(taskID,-1);
            if(missingPatchIds!=null) {
                patchIds = Arrays.asList(missingPatchIds);
            }
            List failedPatchWithFiles = patchConfigUtil.getPatchesWithDownloadFailedFiles(patchIds);
            if(failedPatchWithFiles!=null && !failedPatchWithFiles.isEmpty()) {
                request.setAttribute("isFailedDependencyFileAvailable", "true");
            } else {
                request.setAttribute("isFailedDependencyFileAvailable", "false");
            }
            
            request.setAttribute("targetData", TargetGenerationUtil.getTargetData(taskID, "FilterToTask", "TASK_ID", loginID));
            request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());
            int platFormID = (request.getParameter("platFormID") == null) ? 1 : Integer.parseInt(request.getParameter("platFormID"));
            request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID));
            request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, "Computer", platFormID));
            request.setAttribute("taskId", taskID);
            request.setAttribute("selectedTreeElem", "apd");
            request.getSession().setAttribute("currentRefreshTime", System.currentTimeMillis());
            request.setAttribute("HELPURL", new StringBuilder().append(ProductUrlLoader.getInstance().getValue("dcUrl")).append(
                    "/help/patch_management/patch_management_configurations.html").append("?").append(ProductUrlLoader.getInstance().getValue("trackingcode")).append(
                    "&did=").append(ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2)).append("#Managing_the_Scheduled_Tasks").toString());
            DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskID);
            if (taskDO.isEmpty()) {
                logger.log(Level.WARNING, "No Such task data in DB...");
                return actionmapping.findForward("emptyPage");
            }
            Row taskRow = taskDO.getRow("TaskDetails");
            String tname = (String) taskRow.get("TASKNAME");
            String alertEmailAddr = alertUtil.getAlertEmailAddress("apd-task-alert", taskID);
            request.setAttribute("email", alertEmailAddr);
            int emailduration = alertUtil.getAlertDurTime(taskID, "apd-task-alert");
            request.setAttribute("emailduration", emailduration);
            boolean enablenotify = false;
            request.setAttribute("emailduration", emailduration);
            if (alertEmailAddr != null && !alertEmailAddr.isEmpty()) {
                enablenotify = true;
            }
            request.setAttribute("enablenotify", enablenotify);
            String mailServerNotConfigured = "true";
            boolean ismailServerConfigured = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
            if (ismailServerConfigured) {
                mailServerNotConfigured = "false";
            }
            request.setAttribute("MAIL_SERVER_NOT_CONFIGURED", mailServerNotConfigured);
            int position = tname.lastIndexOf("__");
            String label = tname.substring(0, position);
            label = IAMEncoder.encodeHTML(label);
            request.getSession().setAttribute("taskName", label);
            Integer opType = (Integer) taskRow.get("TYPE");
            request.setAttribute("opType", opType);
            String isTaskSuspended = "false";
            Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(taskID);
            boolean status = ApiFactoryProvider.getSchedulerAPI().getSchedulerState(schedulerClassID);
            if (!status) {
                isTaskSuspended = "true";
            }
            request.setAttribute("isTaskSuspended", isTaskSuspended);
            request.setAttribute("schedulerClassID", schedulerClassID);
            String tabSelection = request.getParameter("tabSelection");
            if (request.getParameter("scanStatusId") != null) {
                request.setAttribute("scanStatusId", request.getParameter("scanStatusId"));
            }
            if (request.getParameter("deployStatusId") != null) {
                request.setAttribute("deployStatusId", request.getParameter("deployStatusId"));
            }
            if (request.getParameter("downloadStatusId") != null) {
                request.setAttribute("downloadStatusId", request.getParameter("downloadStatusId"));
            }
            if (request.getParameter("severity") != null) {
                request.setAttribute("severity", request.getParameter("severity"));
            }
            Hashtable msgBoxDetails = patchConfigUtil.getTaskMsgBox(taskID, opType, loginID);
            request.setAttribute("msgBoxDetails", msgBoxDetails);
            int taskCollStatus = patchConfigUtil.gettaskCollectionStatus(taskID);
            if (taskCollStatus == 1 && isTaskSuspended.equals("false")) {
                request.setAttribute("deployNow", "true");
            }

            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            boolean isAllManagedCompTech = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            String showActionLink = "false";
            if (request.isUserInRole("PatchMgmt_Write")) {
                if (isAllManagedCompTech) {
                    showActionLink = "true";
                }
                else {

                    Long userId = new PatchConfigUtil().getUserIdForTask(taskID);
                    ArrayList adminLoginArray = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
                    ViewConfigTableRetrieverAction viewconf = new ViewConfigTableRetrieverAction();
                    ArrayList adminUserList = viewconf.getUserIDforLogin(adminLoginArray);
                    if (!adminUserList.contains(userId)) {

                        boolean iscgUser = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
                        if (iscgUser) {
                            ArrayList excludedTaskForCG = new PatchConfigUtil().getExcludeTaskIDForCGScopeView(loginID);
                            new PatchConfigUtil().getTaskIdForDeletedUser("FilterToRemoteOfficeMap", excludedTaskForCG);
                            ArrayList deletedCGtaskIds = new PatchConfigUtil().gettaskIDsforDeletedCG(userID);
                            excludedTaskForCG.addAll(deletedCGtaskIds);
                            ArrayList roUserList = viewconf.getScopeMappedUserIDs("UserRemoteOfficeMapping");
                            if (!excludedTaskForCG.contains(taskID) && !roUserList.contains(userId)) {
                                showActionLink = "true";
                            }
                        }
                        else {
                            ArrayList excludedTaskForRO = new PatchConfigUtil().getExcludedTaskIDForROScopeView(loginID);
                            new PatchConfigUtil().getTaskIdForDeletedUser("FilterToCustomGroupMap", excludedTaskForRO);
                            ArrayList deletedROtaskIds = new PatchConfigUtil().getTaskIDsforDeletedRO(userID);
                            excludedTaskForRO.addAll(deletedROtaskIds);
                            ArrayList cgUserList = viewconf.getScopeMappedUserIDs("UserCustomGroupMapping");
                            if (!excludedTaskForRO.contains(taskID) && !cgUserList.contains(userId)) {
                                showActionLink = "true";
                            }
                        }
                    }
                }
            }
            request.setAttribute("showActionLink", showActionLink);
            request.setAttribute("platFormID", platFormID);
            if (tabSelection == null || tabSelection.equals("")) {
                tabSelection = "summary";
            }
            request.setAttribute("tabSelection", tabSelection);
            logger.log(Level.INFO, "Leaving showTaskList....");
            if ("PatchMgmt".equals(request.getParameter("selectedTab"))) {
                request.getSession().setAttribute("selectedTab", "PatchMgmt");
                request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
                return actionmapping.findForward(CustomerInfoUtil.isPMP()?"viewOldTaskStatusPagePMP":"viewTaskStatusPage1");
            }
            request.getSession().setAttribute("selectedTab", "Admin");
            return actionmapping.findForward("viewTaskStatusPage");
        }
        catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while showing task status details... ", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
        }
    }
}
