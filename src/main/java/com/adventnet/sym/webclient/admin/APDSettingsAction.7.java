package com.adventnet.sym.webclient.admin;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.configurations.views.ViewConfigTableRetrieverAction;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import java.util.ArrayList;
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

/**
 * Struts dispatch action for the scheduled patch deployment task pages; viewTaskStatus gathers
 * task, target, status and permission data into request attributes for the status view.
 */
public class APDSettingsAction extends DispatchAction {

	private static Logger logger = Logger
			.getLogger("AutomaticPatchDeploymentLogger");
	PatchConfigUtil patchConfigUtil = new PatchConfigUtil();

	public ActionForward viewTaskStatus(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		try {
			logger.log(Level.INFO,
					"In viewTaskStatus method.., taskID :"
							+ request.getParameter("taskId"));
			request.setAttribute("disablecustomerfilter", "true");
			request.setAttribute("isDirectDownloadEnabled",PatchUtil.getInstance().isDSDirectDownloadEnabled());
			// A missing or non-numeric taskId throws NumberFormatException here, which the catch
			// below turns into the "configFailure" forward.
			Long taskID = new Long(request.getParameter("taskId"));
			Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(
					taskID);
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			if (isMSP) {
				Long userID = ApiFactoryProvider.getAuthUtilAccessAPI()
						.getUserID();
				List customerMappedList = PatchUtil.getInstance()
						.getMSPCustomersMappedToTechnician(userID);
				// An MSP technician with no mapped customers (empty list) is not blocked; access
				// is refused only when the list is non-empty and lacks the task's customer.
				if (customerMappedList.size() > 0
						&& !customerMappedList.contains(customerID)) {
					request.setAttribute("setFooter", "false");
					return mapping.findForward("notAuthorized");
				}
			}

			Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");

			long collectionId = patchConfigUtil.getCollectionIdFromTask(taskID);
			request.setAttribute("targetData",
					TargetGenerationUtil.getTargetData(Long.valueOf(collectionId),
							"FilterToCollection", "COLLECTION_ID", loginID));
			request.setAttribute(
					"domainsMappedWithMultipleDS",
					TargetGenerationUtil
							.getDomainsMappedWithMultipleRO());
			// Without a platFormID parameter the page defaults to platform 1; a non-numeric value
			// throws and falls into the catch.
			int platFormID = (request.getParameter("platFormID") == null) ? 1
					: Integer.parseInt(request.getParameter("platFormID"));

			request.setAttribute("targetTypes",
					TargetGenerationUtil.getTargetTypesList(loginID,
							"Computer", platFormID));
			request.setAttribute(
					"targetValues",
					TargetGenerationUtil.uiDataForTargetDefinition(
							loginID, "Computer", Integer.valueOf(platFormID)));
			request.setAttribute("collectionId", Long.valueOf(collectionId));

			initialiseFormWithExpirySettings(taskID, request);
			DynaActionForm dynaForm = SYMConfigUtil
					.getDynaActionForm(mapping, "MULTIPLE_CONFIG");
			dynaForm = updateAlertSettingsInForm(taskID, dynaForm);
			// Kept as a string and turned into a Boolean attribute below; it stays "true" unless a
			// mail server is configured.
			String mailServerNotConfigured = "true";
			String label = null;
			request.setAttribute("taskId",taskID);
			request.setAttribute("selectedTreeElem", "apd");
			// The page's refresh time is stored in the session, so it is shared across the user's
			// open tabs.
			request.getSession().setAttribute("currentRefreshTime",
					System.currentTimeMillis());
			String helpURL = ProductUrlLoader.getInstance().getValue("dcUrl")
					+ "/help/patch_management/patch_management_configurations.html"
					+ "?" + ProductUrlLoader.getInstance().getValue("trackingcode")
					+"&did="+ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING",2)
					+ "#Managing_the_Scheduled_Tasks";
			request.setAttribute("HELPURL", helpURL);
			Row taskRow = null;
			DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskID);
			// An unknown task id yields an empty DataObject; stop here so getRow below never runs
			// against no row.
			if (taskDO.isEmpty()) {
				logger.log(Level.WARNING, "No Such task data in DB...");
				return mapping.findForward("emptyPage");
			}
			taskRow = taskDO.getRow("TaskDetails");
			label = (String) taskRow.get("TASKNAME");
			boolean ismailServerConfigured = ApiFactoryProvider
					.getMailSettingAPI().isMailServerConfigured();
			if (ismailServerConfigured) {
				mailServerNotConfigured = "false";
			}
			request.setAttribute("MAIL_SERVER_NOT_CONFIGURED",
					Boolean.valueOf(mailServerNotConfigured));

			// The task name also goes into the session, so it outlives this request.
			request.getSession().setAttribute("taskName", label);
			Integer opType = (Integer) taskRow.get("TYPE");
			request.setAttribute("MULTIPLE_CONFIG", dynaForm);
			request.setAttribute("opType", opType);
			String isTaskSuspended = "false";
			String isTaskExpired = "false";
			Long userID = ApiFactoryProvider.getAuthUtilAccessAPI()
					.getUserID();
			DCCoreUserHandler.isUserInRole(loginID,"All_Managed_Computer");
			String showActionLink = "false";
			if (request.isUserInRole("PatchMgmt_Write")) {
				ViewConfigTableRetrieverAction viewconf = new ViewConfigTableRetrieverAction();
				viewconf.setscopeDetails(loginID, userID, request);
				ArrayList adminUserList = (ArrayList) request.getAttribute("adminUserList");
				ArrayList excludeROCGUserID = (ArrayList) request.getAttribute("excludeROCGUserID");
				ArrayList excludecollID = (ArrayList) request.getAttribute("excludecollID");
				Long userId = new PatchConfigUtil().getUserIdForTask(taskID);
				
				Boolean isAdmin = DCCoreUserHandler.isUserInRole(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID(), "All_Managed_Computer");
				// Non-admins lose the action links when the task's owner is among the admin or
				// excluded users, or its collection is excluded. These lists are read back from
				// request attributes that setscopeDetails must fill first, so it has to run before
				// this check.
				if (!isAdmin && (adminUserList.contains(userId) || excludeROCGUserID.contains(userId) || excludecollID.contains(collectionId))) {
					showActionLink = "false";
				} else {
					showActionLink = "true";
				}
			}
			request.setAttribute("showActionLink", showActionLink);
			request.setAttribute("platFormID", platFormID);
			// checking is there ongoing scan/depl/download/ suspend/premission
			// for the task
			String tabSelection = request.getParameter("tabSelection");
			int collStatus = CollectionUtil.getCollectionStatus(collectionId);
			// Status 5 marks the collection as suspended and 75 as expired; any other status
			// leaves both flags at "false".
			if (collStatus == 5) {
				isTaskSuspended = "true";
			}
			if (collStatus == 75) {
				isTaskExpired = "true";
			}
			if (request.getParameter("scanStatusId") != null) {
				request.setAttribute("scanStatusId",request.getParameter("scanStatusId"));
			}
			if (request.getParameter("deployStatusId") != null) {
				request.setAttribute("deployStatusId",request.getParameter("deployStatusId"));
			}
			if (request.getParameter("downloadStatusId") != null) {
				request.setAttribute("downloadStatusId", request.getParameter("downloadStatusId"));
			}
			boolean isDepFileTabPresent = patchConfigUtil.isDepFileTabPresent(collectionId);
			request.setAttribute("isDepFileTabPresent", isDepFileTabPresent);
			// platform 3 is Mac, 211 the Mac file download status
			if(platFormID == 3)
			{
				boolean isDepDownloadTabPresent;
				isDepDownloadTabPresent = patchConfigUtil.isDepDownloadTabPresent(collectionId, 211);
				request.setAttribute("isDepDownloadTabPresent", isDepDownloadTabPresent);
			}
			request.setAttribute("isTaskSuspended", isTaskSuspended);
			request.setAttribute("isTaskExpired", isTaskExpired);
			// Null or blank tabSelection falls back to the "summary" tab.
			if (tabSelection == null || tabSelection.equals("")) {
				tabSelection = "summary";
			}
			long collModifiedTime = CollectionUtil.getModifiedTime(collectionId);
            request.setAttribute("collModifiedTime", collModifiedTime);
			request.setAttribute("tabSelection", tabSelection);
			patchConfigUtil.getResourcesForTask(taskID);

			logger.log(Level.INFO, "Leaving showTaskList....");
			// Both "PatchMgmt" and "Integration" land on the patch management page and set the
			// session tab to "PatchMgmt"; any other value, including none, goes to the admin view.
			if("PatchMgmt".equals(request.getParameter("selectedTab")) || "Integration".equals(request.getParameter("selectedTab"))){
			request.getSession().setAttribute("selectedTab", "PatchMgmt");
			request.setAttribute("applicablePatchesCount", PatchUtil.getInstance().getPatchReportDetails());
			
			request.setAttribute("selectedMainTree","deployment");
			return mapping.findForward(CustomerInfoUtil.isPMP() ? "viewTaskStatusPagePMP" : "viewTaskStatusPage1");
			}	else{
				request.getSession().setAttribute("selectedTab", "Admin");
			return mapping.findForward("viewTaskStatusPage");
			}
			
		} catch (Exception exp) {
			// Every failure above, including bad parameters and lookups, is logged and turned into
			// a SyMException with code 1002 for the shared handler.
			logger.log(Level.WARNING, "Exception while showing task status details... ", exp);
			return (SYMClientUtil.handleException(new SyMException(1002, exp), request,
					mapping, "configFailure"));
		}
	}
}
