package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.patch.util.PatchAPIUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.start.util.DateTime;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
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

public class APDSettingsAction extends DispatchAction {

	private static Logger logger = Logger.getLogger("AutomaticPatchDeploymentLogger");
	private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
	AlertsUtil alertUtil = new AlertsUtil();
	DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
	PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
	PatchAPIUtil patchAPIUtil = new PatchAPIUtil();

	String taskMsg = "";

	public void deleteTaskToApplications(Long taskId) {
		try {
			Column col = new Column("APDTaskToAppTypeFilter", "TASK_ID");
			Criteria criteria = new Criteria(col, taskId, 0);
			DataAccess.delete(criteria);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void deleteTaskToDays(Long taskId) {
		try {
			Column col = new Column("APDTaskToDays", "TASK_ID");
			Criteria criteria = new Criteria(col, taskId, 0);
			DataAccess.delete(criteria);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public ActionForward deleteTask(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			logger.log(Level.INFO, "In deletePatchSettings method.., taskID :" + request.getParameter("taskID"));
			Long taskID = new Long(request.getParameter("taskID"));
			String taskName = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
			Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
			patchConfigUtil.deleteAutomatePatchTask(taskID);
			String owner = request.getUserPrincipal().getName();
			String i18n = "desktopcentral.webclient.admin.APDTask_deleted";
			Object remarksArgs = taskName;
			dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerId);
			String selectedTab = "Admin";
			if(request.getParameter("selectedTab")!=null && "PatchMgmt".equals(request.getParameter("selectedTab"))){
				selectedTab = "PatchMgmt";
			}
			else if(request.getParameter("selectedTab")!=null && "Integration".equals(request.getParameter("selectedTab"))){
				selectedTab = "Integration";
			}
			taskMsg = I18N.getMsg("desktopcentral.admin.customGroup.deleted_successfully", new Object[] { taskName });
			actionLogger.log(Level.INFO, "Deleted apd Task with  task id ::" +taskID+ " from ip :: "+request.getRemoteHost()+" by :: "+ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
			QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab="+selectedTab, request, response);
			return null;
		} catch (Exception exp) {
			logger.log(Level.WARNING, "Exception while deleting automatic Patch deployment details... ", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
		}
	}

	public ActionForward deleteMultiTask(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String msg = "";
		try {
			String taskIds = request.getParameter("taskIds");
			String[] taskId = taskIds.split(",");
			for(int i=0;i<taskId.length;i++)
			{
				Long taskID = Long.parseLong(taskId[i]);
				DataObject dobj = TaskUtil.getInstance().getTaskDetailsDO(taskID);
				int opType = (Integer)dobj.getRow("TaskDetails").get("TYPE");
				String taskName = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
					
				if (opType == 18)
				{
					patchConfigUtil.deleteAutomatePatchTask(taskID);
				} 
				else 
				{
					int position = taskName.lastIndexOf("__");
					if (position != -1) 
					{
						taskName = taskName.substring(0, position);
					}
					alertUtil.removeAlertSettings(taskID, "apd-alert");
					Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput("TASK_ID", taskID.toString());
					if (schedulerClassID != null) 
					{
						Long alertTaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schedulerClassID);
						if (alertTaskId != null) 
						{
							SchedulerInfo.getInstance().removeScheduleForTask(alertTaskId);
							logger.log(Level.INFO, "[Notification]deleteTask : alert task " + alertTaskId + " has been delete for parent taskID :" + taskID);
							actionLogger.log(Level.INFO,"[Notification]deleteTask : alert task " + alertTaskId + " has been delete for parent taskID :" + taskID);
						}
					}
					patchConfigUtil.deleteAPDTask(taskID);
				}
				Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
				String i18n = "desktopcentral.webclient.admin.APDTask_deleted";
				Object remarksArgs = taskName;
				String owner = request.getUserPrincipal().getName();
				dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerId);
				if (msg.equals("")) {
					msg = taskName;
				} 
				else {
					msg = taskName + "," + msg;
				}
			
			}
			if (msg.length() > 100) {
				msg = msg.substring(0, 100) + "...";
			}
			taskMsg = I18N.getMsg("desktopcentral.admin.customGroup.deleted_successfully", new Object[] { msg });
			QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab="+request.getParameter("selectedTab"), request, response);
		} 
		
		catch (Exception exp) {
			exp.printStackTrace();
		}
		return null;
	}

	public ActionForward modifyExpiryTimePeriodSettings(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) {
		try {
			Long collectionID = Long.valueOf(request.getParameter("collectionID"));
			int collectionStatus = CollectionUtil.getCollectionStatus(collectionID);
			logger.log(Level.INFO,
					"************ Starting  modifyExpiryTimePeriodSettings for collection Id :" + collectionID + " *********************");
			Boolean expiryEnable = Boolean.valueOf(request.getParameter("TASK_AFTER_ENABLED"));
			long dattim = -1;
			if (expiryEnable) {
				String expiryTime = request.getParameter("ExpiryTime");
				dattim = DateTime.dateInLong(expiryTime, "MM/dd/yyyy, HH:mm");
				dattim = dattim / 1000;
			}
			Long dt = new Long(dattim);
			logger.log(Level.INFO,
					"************ Ending the modifyExpiryTimePeriodSettings for collection Id :" + collectionID + " *********************");
			long taskID = patchConfigUtil.getTaskIdFromCollectionId(collectionID);
			patchAPIUtil.changeExpirySettingsForAPDTask(taskID, dt);
			String owner = request.getUserPrincipal().getName();
			String i18n = "dc.admin.patch.APDTask_Expiry_Settings_Changed";
			String taskName = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
			Object remarksArgs = taskName;
			Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
			dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerId);
			String responseStr= "";
			if(collectionStatus == 75) {
				responseStr="75";
			} else {
				responseStr=DMIAMEncoder.encodeHTML(taskName);
                        }	
			response.getWriter().write((responseStr));
                        
		} catch (Exception exp) {
			try {
				logger.log(Level.WARNING, "Exception while modify expiry setting details... ", exp);
				response.getWriter().write("failed");
			} catch (IOException ex) {
				logger.log(Level.WARNING, "Exception occured while writting in response... ", exp);
			}
		}
		return null;
	}

	public ActionForward suspendTask(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			logger.log(Level.INFO, "In suspendTask method.., taskID :" + request.getParameter("taskID"));
			Long taskID = new Long(request.getParameter("taskID"));
			Integer platFormID = 1;
			if(request.getParameter("platFormID")!=null){
				platFormID = new Integer(request.getParameter("platFormID"));
			}
			patchAPIUtil.suspendAPDTask(taskID);
			String selectedTab = "Admin";
			if("PatchMgmt".equals(request.getParameter("selectedTab"))){
				selectedTab = "PatchMgmt";
			}
			String owner = request.getUserPrincipal().getName();
			String i18n = "desktopcentral.webclient.admin.APDTask_suspended";
			Object remarksArgs = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);;
			Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
			dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerId);
			String fromDetailsView = request.getParameter("fromDetailsView");
			taskMsg = I18N.getMsg(i18n, new Object[] { remarksArgs });
			if(fromDetailsView != null && fromDetailsView.equals("true")){
				QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=viewTaskStatus&taskId="+taskID+"&selectedTab="+selectedTab+"&platFormID="+platFormID, request, response);	
			}else{
				QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab="+selectedTab, request, response);
			}
			return null;
		} catch (Exception exp) {
			logger.log(Level.WARNING, "Exception while suspending automatic Patch deployment details... ", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
		}
	}

	public ActionForward resumeTask(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			logger.log(Level.INFO, "In resumeTask method.., taskID :" + request.getParameter("taskID"));
			Long taskID = new Long(request.getParameter("taskID"));
			patchAPIUtil.resumeAPDTask(taskID);
			Integer platFormID = 1;
			if(request.getParameter("platFormID")!=null){
				platFormID = new Integer(request.getParameter("platFormID"));
			}
			String selectedTab = "Admin";
			if("PatchMgmt".equals(request.getParameter("selectedTab"))){
				selectedTab = "PatchMgmt";
			}
			if(request.getParameter("selectedTab")!=null && "Integration".equals(request.getParameter("selectedTab"))){
				selectedTab = "Integration";
			}
			String owner = request.getUserPrincipal().getName();
			String i18n = "desktopcentral.webclient.admin.APDTask_resumed";
			Object remarksArgs = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);;
			Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
			dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerId);
			String fromDetailsView = request.getParameter("fromDetailsView");
			taskMsg = I18N.getMsg(i18n, new Object[] { remarksArgs });
			if(fromDetailsView != null && fromDetailsView.equals("true")){
				QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=viewTaskStatus&taskId="+taskID+"&selectedTab="+selectedTab+"&platFormID="+platFormID, request, response);	
			}else{
				QuickLoadUtil.redirectURL("/autopatchSettings.do?actionToCall=showAPDTaskList&selectedTab="+selectedTab, request, response);
			}
			return null;
		} catch (Exception exp) {
			logger.log(Level.WARNING, "Exception while resuming automatic Patch deployment details... ", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, actionmapping, "configFailure");
		}
	}

	public ActionForward getTaskDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String tabSelection = request.getParameter("tabSelection");
		DataObject patchTypeDO=null;
		if (tabSelection == null || tabSelection.equals("")) {
			tabSelection = "summary";
		}
		try {
			String viewName = "";
			long taskId = Long.parseLong(request.getParameter("taskId"));
			request.setAttribute("isDirectDownloadEnabled", PatchUtil.getInstance().isDSDirectDownloadEnabled());
			Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");

			long collectionId = patchConfigUtil.getCollectionIdFromTask(taskId);
			request.setAttribute("targetData", TargetGenerationUtil.getTargetData(collectionId, "FilterToCollection", "COLLECTION_ID", loginID));
			request.setAttribute("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());

			int platFormID = request.getParameter("platFormID") == null ? 1 : Integer.parseInt(request.getParameter("platFormID"));
			request.setAttribute("targetTypes", TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID));
			request.setAttribute("targetValues", TargetGenerationUtil.uiDataForTargetDefinition(loginID, "Computer", platFormID));
			request.setAttribute("isDirectDownloadEnabled", PatchUtil.getInstance().isDSDirectDownloadEnabled());
			request.setAttribute("selectedTreeElem", "apd");
			String selectedTab = "PatchMgmt";
			if(request.getParameter("selectedTab")!=null){
				selectedTab = request.getParameter("selectedTab");
			}
			request.setAttribute("selectedTab", selectedTab);

			if (tabSelection.equals("summary")) {
				DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(mapping, "MULTIPLE_CONFIG");
				request.setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
				Hashtable taskDetails = patchConfigUtil.getAPDTaskDetails(taskId);
				request.setAttribute("taskDetails", taskDetails);
			} else if (tabSelection.equals("scan") || tabSelection.equals("system") || tabSelection.equals("patchdetails")) {
				List allDomainList = DCCoreUserHandler.getUserMappingDomainName(loginID);
				allDomainList = allDomainList == null ? new ArrayList() : allDomainList;
				request.setAttribute("domainList", allDomainList);
				request.setAttribute("domainListSize", allDomainList.size());

				List remoteOfficeList = DCCoreUserHandler.getUserMappingRO(loginID);
				remoteOfficeList = remoteOfficeList == null ? new ArrayList() : remoteOfficeList;
				request.setAttribute("remoteOfficeList", remoteOfficeList);
				request.setAttribute("remoteOfficeListSize", remoteOfficeList.size());

				List customGpList = DCCoreUserHandler.getUserMappingCG(loginID);
				customGpList = customGpList == null ? new ArrayList() : customGpList;
				request.setAttribute("customGpList", customGpList);
				request.setAttribute("customGpListSize", customGpList.size());

			}
			if (tabSelection.equals("scan")) {
				if (request.getParameter("scanStatusId") != null) {
					request.setAttribute("scanStatusId", request.getParameter("scanStatusId"));
				}
				viewName = "ScanDetailsView";
				request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
				Long CollnID = patchConfigUtil.getCollectionIdFromTask(taskId);
				if (CollnID != null) {
					int scanStatus = CollectionUtil.getCollectionStatus(CollnID);
					long scanModifiedTime = CollectionUtil.getModifiedTime(CollnID);
					request.setAttribute("scanModifiedTime", scanModifiedTime);
					if (scanStatus != 5) {
						request.setAttribute("showYetToScanRemark", "true");
					} else {
						request.setAttribute("showYetToScanRemark", "false");
					}
				}
			} else if (tabSelection.equals("download")) {
				viewName = "APDDownloadDetailsTable";
				if (PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
					viewName = "APDDSDownloadDetailsTable";
					List remoteOfficeList = patchConfigUtil.getBranchListForAPD(taskId);
					request.setAttribute("branchNameList", remoteOfficeList);
				}
				List patchTypeList = patchConfigUtil.getPatchTypeListForTask(taskId);
				request.setAttribute("patchTypeList", patchTypeList);
				if (request.getParameter("downloadStatusId") != null) {
					request.setAttribute("downloadStatusId", request.getParameter("downloadStatusId"));
				}
				String showActionLink = "false";
				if (request.getParameter("showActionLink") != null) {
					showActionLink = request.getParameter("showActionLink");
				}
				request.setAttribute("showActionLink", showActionLink);
			} else if (tabSelection.equals("system")) {
				viewName = "apdSystemView";
				if (request.getParameter("deployStatusId") != null) {
					request.setAttribute("deployStatusId", request.getParameter("deployStatusId"));
				} else {
					request.setAttribute("deployStatusId", "-1");
				}
				Hashtable taskDetails = patchConfigUtil.getAPDTaskDetails(taskId);
				request.setAttribute("taskDetails", taskDetails);
				Long deployCollnID = patchConfigUtil.getCollectionIdFromTask(taskId);
				if (deployCollnID != null) {
					long collModifiedTime = CollectionUtil.getModifiedTime(deployCollnID);
					request.setAttribute("collModifiedTime", collModifiedTime);
					int deployStatus = CollectionUtil.getCollectionStatus(deployCollnID);
					if (deployStatus != 5) {
						request.setAttribute("showYetToDeployRemark", "true");
					} else {
						request.setAttribute("showYetToDeployRemark", "false");
					}
				}
			} else if (tabSelection.equals("patchx")) {
				viewName = "apdPatchView";
				List patchTypeList = patchConfigUtil.getPatchTypeListForTask(taskId);
				request.setAttribute("patchTypeList", patchTypeList);				
			} else if (tabSelection.equals("linuxDepDloadStatus")) {
				viewName = "apdDepDloadDetailsTable";
				request.setAttribute("taskId", taskId);
			} else if (tabSelection.equals("patchdetails")) {
				viewName = "apdDetailedView";
			}else if (tabSelection.equals("filedetails")) {
				if(PatchUtil.getInstance().isDSDirectDownloadEnabled()) {      //To check whether the Global View has to be shown only if DS mapping is Enabled.
					viewName = "apdTaskDSDepFileView";
					List remoteOfficeList = patchConfigUtil.getBranchListForAPD(taskId);
					request.setAttribute("branchNameList", remoteOfficeList);
				}
				else
				{
				viewName = "apdTaskDepFileView";
				}
			}
			
			
			if(!viewName.equals("")){
				ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
			}
			request.setAttribute("taskId", taskId);
			request.setAttribute("tabSelection", tabSelection);
			request.setAttribute("viewName", viewName);
			String taskName = TaskUtil.getInstance().getTaskNamefromTaskID(taskId);
			request.getSession().setAttribute("taskName", taskName);
			return mapping.findForward(tabSelection);
		} catch (Exception exp) {
			exp.printStackTrace();
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
		}
	}
}
