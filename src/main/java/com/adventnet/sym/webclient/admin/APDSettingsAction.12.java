package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.patch.util.PatchAPIUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Request handlers that modify deployment policies, create the AV scheduler,
 * and suspend APD tasks along with their related collections and schedules.
 */
public class APDSettingsAction extends DispatchAction {

	private static Logger logger = Logger.getLogger("AutomaticPatchDeploymentLogger");
	private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
	DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
	PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
	PatchAPIUtil patchAPIUtil = new PatchAPIUtil();
	String taskMsg = "";
	
	public ActionForward modifyDeploymentPolicyForAPD(ActionMapping actionmapping,ActionForm actionform,HttpServletRequest request,HttpServletResponse response) throws Exception {
		try{
			actionLogger.log(Level.INFO, "Getting start the modify notification settings for taskID :"+request.getParameter("taskID"));
			Long taskID = new Long(request.getParameter("taskID"));
			Long templateId = new Long(request.getParameter("templateId"));
			
			patchAPIUtil.changeDeploymentPolicyForAPDTask(taskID,templateId);
			
			String owner = request.getUserPrincipal().getName();            
			String taskName=TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
			response.getWriter().write(DMIAMEncoder.encodeHTML(taskName));
			String i18n="dc.admin.patch.APDTask_Deployment_Settings_Changed";
			Object remarksArgs=taskName;
			Long customerID=TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
			dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs,false,customerID);
			actionLogger.log(Level.INFO, "Successfully modififed the notification settings for taskID :"+request.getParameter("taskID"));
			return null;
		}
		catch(Exception exp) {
            logger.log(Level.WARNING, "Exception while modify the task notification setting details... ",exp);
            return SYMClientUtil.handleException(new SyMException(1002,exp), request, actionmapping, "configFailure");
        }
	}
	
	public ActionForward createAVSchedulerForAPD(ActionMapping actionmapping,ActionForm actionform,HttpServletRequest request,HttpServletResponse response) throws Exception {
		try{
                    
			logger.log(Level.INFO, "Starting to create av scheduler for APD - details");
                        
            String startTime = request.getParameter("startTime");
            logger.log(Level.INFO, "startTime",startTime);
            String timeInterval = request.getParameter("timeInterval"); //in hrs
            logger.log(Level.INFO, "startTime",startTime);
            
            String[] splitTime = startTime.split(":");
            int hrs = Integer.valueOf(splitTime[0]);
            int min = Integer.valueOf(splitTime[1]);
            int sec = Integer.valueOf(splitTime[2]);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hrs);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, sec);

            Timestamp startDate = new Timestamp(calendar.getTime().getTime());
  
            HashMap schedulerProps = new HashMap();
            schedulerProps.put("workflowName", "AVSchedulerForAPD");
            schedulerProps.put("schedulerName", "APDAVScheduler");
            schedulerProps.put("operationType", String.valueOf(320));
            schedulerProps.put("taskName", "AVSchedulerForAPD");
            schedulerProps.put("className", "com.adventnet.sym.server.patch.task.APDAVScheduledTask");
            schedulerProps.put("description", "scheduled to execute every"+timeInterval+" minutes");
            schedulerProps.put("schType", "Hourly");
            schedulerProps.put("startDate", startDate);
            schedulerProps.put("timePeriod", timeInterval);
            schedulerProps.put("unitOfTime", "hours");
            ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);  
			
		    logger.log(Level.INFO, "Completed to create av scheduler for APD - details");
			
		}
		catch(Exception exp) {
            logger.log(Level.WARNING, "Exception while creating APD AV Scheduler... ",exp);
            actionLogger.log(Level.WARNING, "Exception while creating APD AV Scheduler... ",exp);
           
        }
		return null;
	}
	
	public ActionForward suspendMultiTask(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request , HttpServletResponse response) throws Exception{
		String msg = "";
		try {			
			String taskIds=request.getParameter("taskIds");
			String[] taskId  = taskIds.split(",");
			for(int i=0;i< taskId.length;i++){
				Long taskID = Long.parseLong(taskId[i]);
				DataObject dobj = TaskUtil.getInstance().getTaskDetailsDO(taskID);
				int opType =(Integer)dobj.getRow("TaskDetails").get("TYPE");
				String taskName=TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
				if(opType == 18){
					long collectionId = patchConfigUtil.getCollectionIdFromTask(taskID);
					int collStatus = CollectionUtil.getCollectionStatus(collectionId);
					if(collStatus != 5) {
						patchAPIUtil.suspendAPDTask(taskID);
					}
				}else {
					Long schedulerClassId = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(taskID);
					if(schedulerClassId!=null){
						ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, schedulerClassId);
						logger.log(Level.INFO, "Suspended the Task with task id as::"+taskID);
					}
					boolean status=ApiFactoryProvider.getSchedulerAPI().getSchedulerState(schedulerClassId);
					if(status==true){
						Properties taskProp = new Properties();
						taskProp.put("STATUS","SUSPENDED");
						Long time = new Long(System.currentTimeMillis());
						taskProp.put("modifiedTime",time);
						TaskUtil.getInstance().updateTaskDetails(taskID,taskProp);
						Long childTaskId	= patchConfigUtil.getChildTaskId(taskID);
						if(childTaskId != null) {
							Long childSchedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(childTaskId);
							if(childSchedulerClassID!=null){
								ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, childSchedulerClassID);
							logger.log(Level.INFO, "Suspended the Task with child task id as::"+childTaskId);
							actionLogger.log(Level.INFO, "Suspended child Task for  apd task id ::"+taskID+" and with child Task as ::"+childTaskId);
							}
						}
						DataObject apdCollDO = patchConfigUtil.getRecentCollDO(taskID);
						if(!apdCollDO.isEmpty()){
							Row collRow = apdCollDO.getRow("APDScanCollHistory");
							Long scanCollId = (Long)collRow.get("SCAN_COLL_ID");
							if(scanCollId!=null){
									Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
									ConfigHandler.getInstance().suspendCollection(scanCollId,userID);
									logger.log(Level.INFO, "Suspended the scan Configuration with collection id as::"+scanCollId);
									actionLogger.log(Level.INFO, "Suspended scan Configuration for  apd task id ::"+taskID+" and with collection id as::"+scanCollId);
								}
	
							collRow = apdCollDO.getRow("APDDeployCollHistory");
							if(collRow != null){
								Long deployCollId = (Long)collRow.get("DEPLOY_COLL_ID");
								int collStatus = CollectionUtil.getCollectionStatus(deployCollId);
								if(collStatus != 15 && collStatus != 1){
									Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
									ConfigHandler.getInstance().suspendCollection(deployCollId,userID);
									logger.log(Level.INFO, "Suspended the deploy Configuration with collection id as::"+deployCollId);
									actionLogger.log(Level.INFO, "Suspended deploy Configuration for  apd task id ::"+taskID+" and with collection id as::"+deployCollId);
									Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput("TASK_ID", taskID.toString());
									if(schedulerClassID!=null) {
										Long alertTaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassID);
										if(alertTaskId!=null) {
											ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, schedulerClassID);
											TaskUtil.getInstance().updateTaskDetails(alertTaskId,taskProp);
											logger.log(Level.INFO, "[Notification]Suspended the Alert Task with Alert Task id as::"+alertTaskId+"and with parent Task ID as::"+taskID);
											actionLogger.log(Level.INFO, "[Notification]Suspended the Alert Task with Alert Task id as:: "+alertTaskId + " and with parent Task ID as::" + taskID);
										}
									}
									// Disable the wake-on-LAN schedule linked to the deploy collection
									Criteria crit = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"), deployCollId , 0);
									DataObject wolDobj = SyMUtil.getPersistence().get("CollnToWOLTaskRel", crit);
									if(!wolDobj.isEmpty())
									{		
										Row wolRow = wolDobj.getFirstRow("CollnToWOLTaskRel");
										long task_ID = (Long)wolRow.get("TASK_ID");
										String schedName =ApiFactoryProvider.getSchedulerAPI().getScheduleNameForTask(task_ID);	
										if(schedName!=null)
											ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE,schedName);
										logger.log(Level.WARNING, "Below WOL task supended :  task id => "+task_ID+", deployCollId==>"+deployCollId);
									}
								}else{
									logger.log(Level.INFO, "Did Not the deploy Configuration with collection id as::"+deployCollId+" as its status is "+collStatus);
									actionLogger.log(Level.INFO, "Did Not the deploy Configuration with collection id as::"+deployCollId+" as its status is "+collStatus+" for task ::"+taskID);
								}
							}
						}
						Properties execProps = new Properties();
						execProps.put("LAST_RESULT","Suspended");
						execProps.put("LAST_RESULT_ID",5);
						execProps.put("REMARKS","dc.patch.apd.task_suspended");
						patchConfigUtil.addOrUpdateTaskExecutionDetails(taskID, execProps);
					}
					int position = taskName.lastIndexOf("__");
					taskName = taskName.substring(0, position);
				}			
				Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
				String i18n="desktopcentral.webclient.admin.APDTask_suspended";
				Object remarksArgs=taskName;
				String owner = request.getUserPrincipal().getName();
				dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs,false,customerId);
				if(msg.equals(""))
				{
					msg = taskName ;
				}
				else
				{
					msg = taskName + "," + msg;
				}
			}
			if(msg.length()>100)
            {
				msg = msg.substring(0,100)+"...";					
            }
			taskMsg = I18N.getMsg("desktopcentral.webclient.admin.APDTask_suspended",new Object[]{msg});;
			QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab="+request.getParameter("selectedTab"), request, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}		
}
