package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.filter.FilterHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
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
import org.apache.struts.actions.DispatchAction;

public class AutoPatchSettingsAction extends DispatchAction
{
    private static Logger logger = Logger.getLogger("AutomaticPatchDeploymentLogger");
    private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
    PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
    DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
    AlertsUtil alertUtil = new AlertsUtil();
   


     /**
     * This method deletes the filter added for the Task.
     * @param taskId
     * @throws SyMException
     */
    public void deleteFiltersForTask(Long taskId) throws SyMException {
        try {
            List<Long> filterIds = getFilterIds(taskId);
            int fsize = filterIds.size();
            for (int s = 0; s < fsize; s++) {
                Long fId = filterIds.get(s);
                FilterHandler.getInstance().deleteFilter(fId);
            }
        }
        catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Caught exception while deleting Filter for task: " + taskId, ex);
            throw new SyMException(1001, ex);
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while deleting Filter for task: " + taskId, ex);
            throw new SyMException(1001, ex);
        }
    }


    /**
     * This method returns the filter ids associated with the Task.
     * @param taskId
     * @return List
     * @throws SyMException
     */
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
        }
        catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Error while retrieving filter ids for task id: " + taskId);
            throw new SyMException(1001, ex);
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "Error while retrieving filter ids for task id: " + taskId, ex);
            throw new SyMException(1001, ex);
        }
        return filterIdList;
    }

    /**
     * This method is used to delete the Task.
     * @param actionmapping
     * @param actionform
     * @param request
     * @param response
     * @return ActionForward
     * @throws Exception
     */
    public ActionForward deleteTask(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        try {
            logger.log(Level.INFO, "In deletePatchSettings method.., taskID :" + request.getParameter("taskID"));
            Long taskID = new Long(request.getParameter("taskID"));
            String tname = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
            int position = tname.lastIndexOf("__");
            String taskName = tname.substring(0, position);
            alertUtil.removeAlertSettings(taskID,"apd-task-alert");
            
            Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput("TASK_ID",taskID.toString());
            if (schedulerClassID != null)
            {
                Long alertTaskId =  ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassID);
                if (alertTaskId != null)
                {   
                    SchedulerInfo.getInstance().removeScheduleForTask(alertTaskId);
                    logger.log(Level.INFO, "[Notification]deleteTask : alert task "+alertTaskId+ " has been delete for parent taskID :"+taskID);
                    actionLogger.log(Level.INFO, "[Notification]deleteTask : alert task "+alertTaskId+ " has been delete for parent taskID :"+taskID);
                }
            }
            
            patchConfigUtil.deleteAPDTask(taskID);
            String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
            request.getLocale();
            SYMClientUtil.getCurrentlyLoggedInUserID(request);
            String remarks = "desktopcentral.webclient.admin.APDTask_deleted";

            Object remarksArgs = taskName;
            dcEventLogUtil.addEvent(123, owner, null, remarks, remarksArgs, false, customerId);
            String selectedTab = request.getParameter("selectedTab");
            String taskMsg = I18N.getMsg("desktopcentral.admin.customGroup.deleted_successfully", new Object[] {taskName});
            actionLogger.log(Level.INFO,"Deleted apd Task with  task id ::" + taskID+" from ip :: "+request.getRemoteHost()+" by :: "+ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
            request.getSession().setAttribute("Msg", taskMsg);
            QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab="+selectedTab, request, response);
        }
        catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while deleting automatic Patch deployment details... ", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping,
                    "configFailure");
        }
        return null;
    }

    /**
     * This method is used to suspend the Task.
     * @param actionmapping
     * @param actionform
     * @param request
     * @param response
     * @return ActionForward
     * @throws Exception
     */
    public ActionForward suspendTask(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        try {
            logger.log(Level.INFO, "In suspendTask method.., taskID :" + request.getParameter("taskID"));
            Long taskID = new Long(request.getParameter("taskID"));
            Long schedulerClassId = new Long(request.getParameter("schedulerClassID"));
            Integer platFormID=1;
            if (request.getParameter("platFormID") != null)
            {
                platFormID=new Integer(request.getParameter("platFormID"));
            }
            if (schedulerClassId != null) {
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, schedulerClassId);
                logger.log(Level.INFO, "Suspended the Task with task id as::" + taskID);
            }
            Properties taskProp = new Properties();
            taskProp.put("STATUS", "SUSPENDED");
            Long time = new Long(System.currentTimeMillis());
            taskProp.put("modifiedTime", time);
            TaskUtil.getInstance().updateTaskDetails(taskID, taskProp);

            //Retrieving Child task id
            Long childTaskId = patchConfigUtil.getChildTaskId(taskID);
            if (childTaskId != null) {
                Long childSchedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(childTaskId);
                if (childSchedulerClassID != null) {
                    ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, childSchedulerClassID);
                    logger.log(Level.INFO, "Suspended the Task with child task id as::" + childTaskId);
                    actionLogger.log(Level.INFO,"Suspended child Task for  apd task id ::" + taskID +" and with child Task as ::"+childTaskId);
                }
            }

            //Retrieving the Recent Collection
            DataObject apdCollDO = patchConfigUtil.getRecentCollDO(taskID);
            if (!apdCollDO.isEmpty()) {
                Row collRow = apdCollDO.getRow("APDScanCollHistory");
                Long scanCollId = (Long) collRow.get("SCAN_COLL_ID");
                if (scanCollId != null) {
                    Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                    ConfigHandler.getInstance().suspendCollection(scanCollId, userID);
                    logger.log(Level.INFO, "Suspended the scan Configuration with collection id as::" + scanCollId);
                    actionLogger.log(Level.INFO,"Suspended scan Configuration for  apd task id ::" + taskID +" and with collection id as::"+scanCollId);
                }
                collRow = apdCollDO.getRow("APDDeployCollHistory");
                if (collRow != null) {
                    Long deployCollId = (Long) collRow.get("DEPLOY_COLL_ID");
                    int collStatus = CollectionUtil.getCollectionStatus(deployCollId);
                    if (collStatus != 15 && collStatus != 1) {
                        Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                        ConfigHandler.getInstance().suspendCollection(deployCollId, userID);
                        logger.log(Level.INFO, "Suspended the deploy Configuration with collection id as::" + deployCollId);
                        actionLogger.log(Level.INFO,"Suspended deploy Configuration for  apd task id ::" + taskID +" and with collection id as::"+deployCollId);
                        
                        Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput("TASK_ID",taskID.toString());
                        if (schedulerClassID != null)
                        {
                            Long alertTaskId =  ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassID);
                            if (alertTaskId != null)
                            {   
                                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, schedulerClassID);
                                TaskUtil.getInstance().updateTaskDetails(alertTaskId, taskProp);
                                logger.log(Level.INFO, "[Notification]Suspended the Alert Task with Alert Task id as::" + alertTaskId+ "and with parent Task ID as::" + taskID);
                                actionLogger.log(Level.INFO, "[Notification]Suspended the Alert Task with Alert Task id as:: " + alertTaskId + " and with parent Task ID as::" + taskID);
                            }
                        }     
                        
                        Criteria crit = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"), deployCollId, 0);
                        DataObject wolDobj = SyMUtil.getPersistence().get("CollnToWOLTaskRel", crit);
                        if (!wolDobj.isEmpty())
                        {
                            Row wolRow = wolDobj.getFirstRow("CollnToWOLTaskRel");
                            long taskId = (Long) wolRow.get("TASK_ID");
                            String schedName = ApiFactoryProvider.getSchedulerAPI().getScheduleNameForTask(taskId);
                            if(schedName!=null){
                               ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, schedName);
                            }
                            logger.log(Level.WARNING, "Below WOL task supended :  task id => "+taskId+", deployCollId==>"+deployCollId);
                        }
                    }
                    else {
                        logger.log(Level.INFO, "Did Not the deploy Configuration with collection id as::" + deployCollId
                                + " as its status is " + collStatus);
                        actionLogger.log(Level.INFO, "Did Not the deploy Configuration with collection id as::" + deployCollId
                                + " as its status is " + collStatus +" for task ::" +taskID);
                    }
                }
            }

            Properties execProps = new Properties();
            execProps.put("LAST_RESULT", "Suspended");
            execProps.put("LAST_RESULT_ID", 5);
            execProps.put("REMARKS", "dc.patch.apd.task_suspended");

            patchConfigUtil.addOrUpdateTaskExecutionDetails(taskID, execProps);

            String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
            String tname = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
            int position = tname.lastIndexOf("__");
            String taskName = tname.substring(0, position);
            request.getLocale();
            SYMClientUtil.getCurrentlyLoggedInUserID(request);
            String remarks = "desktopcentral.webclient.admin.APDTask_suspended";

            Object remarksArgs = taskName;
            dcEventLogUtil.addEvent(123, owner, null, remarks, remarksArgs, false, customerId);
            String selectedTab = "Admin";
            if ("PatchMgmt".equals(request.getParameter("selectedTab")))
            {
                selectedTab="PatchMgmt";
            }
            else if("Integration".equals(request.getParameter("selectedTab")))
            {
                selectedTab = "Integration";
            }
            actionLogger.log(Level.INFO,"Suspended apd Task with  task id ::" + taskID+" from ip :: "+request.getRemoteHost()+" by :: "+ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
            String fromDetailsView=request.getParameter("fromDetailsView");
            if(fromDetailsView!=null && fromDetailsView.equals("true"))
            {
                QuickLoadUtil.redirectURL("/patchSettings.do?actionToCall=viewTaskStatus&taskId="+taskID+"&selectedTab="+selectedTab+"&platFormID="+platFormID, request, response);
            }
            else
            {
                String taskMsg = I18N.getMsg(remarks, new Object[] {taskName});
                request.getSession().setAttribute("Msg", taskMsg); 
                QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab="+selectedTab, request, response);
            }

        }
        catch (Exception exp) {
            logger.log(Level.WARNING, "Exception while suspending automatic Patch deployment details... ", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping,
                    "configFailure");
        }
        return null;
    }
   
}
