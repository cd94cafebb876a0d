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
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class APDSettingsAction extends DispatchAction{

	private static Logger logger = Logger.getLogger("AutomaticPatchDeploymentLogger");
	private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
	
	DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
	PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
	PatchAPIUtil patchAPIUtil = new PatchAPIUtil();
	String taskMsg="";
	

	public ActionForward resumeMultiTask(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
		String msg = "";
		try {
			String taskIds = request.getParameter("taskIds");
			String[] taskId=taskIds.split(",");
			for(int i = 0 ; i < taskId.length;i++){
				Long taskID = Long.parseLong(taskId[i]);
				DataObject dobj=TaskUtil.getInstance().getTaskDetailsDO(taskID);
				int opType=(Integer) dobj.getRow("TaskDetails").get("TYPE");
				String taskName = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
				// Task type 18 is resumed only when its collection is suspended (status 5)
				if(opType == 18){
					long collectionId = patchConfigUtil.getCollectionIdFromTask(taskID);
					int collStatus = CollectionUtil.getCollectionStatus(collectionId);
					if(collStatus == 5){
						patchAPIUtil.resumeAPDTask(taskID);
					}
				}else{
					Long schedulerClassId=ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(taskID);
					if(schedulerClassId!=null){
						ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE,schedulerClassId);
						logger.log(Level.INFO,"Resumed the Task with task id as::"+taskID);
					}
					boolean status= ApiFactoryProvider.getSchedulerAPI().getSchedulerState(schedulerClassId);
					if(!status){	
						Long childTaskId = patchConfigUtil.getChildTaskId(taskID);
						if (childTaskId != null) {
							Long childScheduleClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(childTaskId);
							if (childScheduleClassID != null) {
								ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, childScheduleClassID);
								logger.log(Level.INFO,"Resumed the Task with child task id as::" + childTaskId);
								actionLogger.log(Level.INFO,"Resumed child Task for  apd task id ::" + taskID + " and with child Task as ::" + childTaskId);
							}
							Properties taskProp = new Properties();
							taskProp.put("STATUS", "RUNNING");
							Long time = new Long(System.currentTimeMillis());
							taskProp.put("modifiedTime", time);
							TaskUtil.getInstance().updateTaskDetails(taskID, taskProp);
						}else{
							Properties taskProp = new Properties();
							taskProp.put("STATUS", "SCHEDULED");
							Long time = new Long(System.currentTimeMillis());
							taskProp.put("modifiedTime", time);
							TaskUtil.getInstance().updateTaskDetails(taskID, taskProp);
						}
						Properties execProp = new Properties();
						DataObject taskDO=TaskUtil.getInstance().getTaskDetailsDO(taskID);
						if(taskDO.isEmpty()){
							logger.log(Level.WARNING,"No Such task data in DB...");
							return actionmapping.findForward("emptyPage");
						}
						Row taskRow = taskDO.getRow("TaskDetails");
						opType = (Integer)taskRow.get("TYPE");
						
						DataObject apdCollDO = patchConfigUtil.getRecentCollDO(taskID);
						if(!apdCollDO.isEmpty()){
							Row collRow = apdCollDO.getRow("APDScanCollHistory");
							Long scanCollId = (Long) collRow.get("SCAN_COLL_ID");
							Long historyId = (Long) collRow.get("TASK_HISTORY_ID");
							if(scanCollId != null){
								Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
								ConfigHandler.getInstance().resumeCollection(scanCollId, userID);
								logger.log(Level.INFO,"Resumed the scan Configuration with collection id as::" + scanCollId);
								actionLogger.log(Level.INFO,	"Resumed scan Configuration for  apd task id ::" + taskID + " and with collection id as::" + scanCollId);
							}
							collRow = apdCollDO.getRow("APDDeployCollHistory");
							if(collRow != null){
								Long deployCollId = (Long) collRow.get("DEPLOY_COLL_ID");
								int deployStatus = CollectionUtil.getCollectionStatus(deployCollId);
								if(deployStatus == 5){
									Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
									ConfigHandler.getInstance().resumeCollection(deployCollId, userID);
									logger.log(Level.INFO,	"Resumed the deploy Configuration with collection id as::" + deployCollId);
									actionLogger.log(Level.INFO,	"Resumed deploy Configuration for  apd task id ::" + taskID + " and with collection id as::" + deployCollId);
									opType = 10;
									Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput("TASK_ID", taskID.toString());
									if(schedulerClassID != null){
										Long alertTaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassID);
										if(alertTaskId != null){
											ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, schedulerClassID);
											Properties taskProp = new Properties();
											taskProp.put("STATUS", "RUNNING");
											TaskUtil.getInstance().updateTaskDetails(alertTaskId, taskProp);
											logger.log(Level.INFO,	"[Notification]Resumed alert scheduler  ::" + alertTaskId + " as  for task ::" + taskID);
											actionLogger.log(Level.INFO, "[Notification]Resumed alert scheduler  ::" + alertTaskId + " as for task ::" + taskID);
										}
									}
									Criteria crit = new Criteria(Column.getColumn("CollnToWOLTaskRel", "COLLECTION_ID"), deployCollId, 0);
									DataObject wolDobj = SyMUtil.getPersistence().get("CollnToWOLTaskRel", crit);
									if(!wolDobj.isEmpty()){
										Row wolRow = wolDobj.getFirstRow("CollnToWOLTaskRel");
										long task_Id = (Long) wolRow.get("TASK_ID");
										
										String schedName = ApiFactoryProvider.getSchedulerAPI().getScheduleNameForTask(task_Id);
										if(schedName != null){
											ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, schedName);
										}
										logger.log(Level.WARNING, "Below WOL task resumed :  task id => "+task_Id+", deployCollId ==> "+deployCollId);
										
										WakeOnLanDataUpdator.getInstance();
										ArrayList nextTimezoneResList = WakeOnLanDataUpdator.getWOLNotScheduledComputers(task_Id);
										
										WakeOnLanDataUpdator.getInstance();
										WakeOnLanDataUpdator.reConfigureScheduleForNextTZ(nextTimezoneResList, deployCollId, task_Id);
										
										logger.log(Level.WARNING, "Below WOL task time updated :  task id => "+task_Id+", deployCollId ==> "+deployCollId);
									}
								}else {
									logger.log(Level.INFO,	"Did not Resumed deploycoll ::" + deployCollId + " as its not suspended");
									actionLogger.log(Level.INFO,	"Did not Resumed deploycoll ::" + deployCollId + " as its not suspended for task ::" + taskID);
								}
							}
							execProp = patchConfigUtil.getcurrentExecuDetails(historyId, opType, execProp, Boolean.FALSE);
						}else{
							Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(taskID);
							if((nextExecTime!=null) && (nextExecTime.longValue() != -1L)){
								execProp.put("LAST_RESULT", "Scheduled");
								execProp.put("LAST_RESULT_ID", 234);
							}else{
								execProp.put("LAST_RESULT", "Completed");
								execProp.put("LAST_RESULT_ID", 240);
							}
							execProp.put("REMARKS", "dc.patch.apd.task_resumed");
						}
						logger.log(Level.INFO,"updating TaskExecutionDetails table with execProp  :: "+execProp);
						patchConfigUtil.addOrUpdateTaskExecutionDetails(new Long(taskID.longValue()), execProp);
					}
					int position = taskName.lastIndexOf("__");
					taskName=taskName.substring(0, position);
				}
				Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
				String i18n = "desktopcentral.webclient.admin.APDTask_resumed";
				Object remarksArgs = taskName;
				String owner = request.getUserPrincipal().getName();
				dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerId);
				if(msg.equals(""))
					msg = taskName;
				else
					msg = taskName+","+msg;
			}
			if(msg.length()>100){
				msg=msg.substring(0, 100)+"...";
			}
			taskMsg = I18N.getMsg("desktopcentral.webclient.admin.APDTask_resumed",new Object[]{msg});
			QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab="+request.getParameter("selectedTab"), request, response);
		}catch(Exception exp){
			exp.printStackTrace();
		}
		return null;
	}
	
	public ActionForward rePopulateCollnToPatchAndGenerateXMLForTask(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
	    try{
	    	logger.log(Level.INFO, "Starting repopulate Collntopatch");
	    	String taskIdStr = request.getParameter("taskId");
	    	if(taskIdStr != null){
	    	Long taskId = Long.valueOf(taskIdStr);
	    	patchConfigUtil.rePopulateCollectionToPatch(taskId);
	    	}
	    	logger.log(Level.INFO, "Ending repopulate Collectiontopatch");
		}catch(Exception ee){
			ee.printStackTrace();
		}
		return null;
	}

	
}
