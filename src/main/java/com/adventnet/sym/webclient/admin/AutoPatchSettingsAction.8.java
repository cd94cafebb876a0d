package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

public class AutoPatchSettingsAction extends DispatchAction{
	
	PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
	AlertsUtil alertUtil = new AlertsUtil();
	public ActionForward getTaskDetails(ActionMapping mapping,
                ActionForm form, HttpServletRequest request,
                HttpServletResponse response) {

		String tabSelection = request.getParameter("tabSelection");
		DataObject patchTypeDO = null;
		if(tabSelection == null || tabSelection.equals(""))
		{
			tabSelection = "summary";
		}

		try{
		String viewName="";
		// A missing or non-numeric taskId throws here and is routed to the configFailure handler
		// below; no default task is assumed.
		long taskId = Long.parseLong(request.getParameter("taskId"));
		Long loginID=DCCoreUserHandler.getLoginId("PatchMgmt");


		request.setAttribute("targetData",TargetGenerationUtil.getTargetData(taskId,"FilterToTask","TASK_ID",loginID));
		request.setAttribute("domainsMappedWithMultipleDS",TargetGenerationUtil.getDomainsMappedWithMultipleRO());
		// An absent platFormID defaults to 1, but a present non-numeric value throws and fails the
		// whole request.
		int platFormID = request.getParameter("platFormID") == null ? 1 : Integer.parseInt(request.getParameter("platFormID"));
		request.setAttribute("targetTypes",TargetGenerationUtil.getTargetTypesList(loginID,"Computer",platFormID));
		request.setAttribute("targetValues",TargetGenerationUtil.uiDataForTargetDefinition(loginID,"Computer",platFormID));
		String email=alertUtil.getAlertEmailAddress("apd-task-alert", taskId);
		request.setAttribute("email", email);
		int emailduration=alertUtil.getAlertDurTime(taskId,"apd-task-alert");
		boolean enablenotify=false;
		request.setAttribute("emailduration",emailduration);
		if(email!=null && !email.isEmpty())
		{
			enablenotify=true;
		}
		request.setAttribute("enablenotify",enablenotify);
		String lastmailnotify="0";
		String nextmailnotify="0";
		// An alert duration of zero keeps both notify times at "0". A nonzero duration with no
		// scheduler entry sets both to "-1", so the page can tell "no schedule" apart from "alerts
		// off".
		if(emailduration!=0)
		{
			Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput("TASK_ID", request.getParameter("taskId"));
			if(schedulerClassID != null){
				lastmailnotify = ApiFactoryProvider.getSchedulerAPI().getScheduleSpecificInputValue(schedulerClassID, "LAST_ALERT_TIME");
				lastmailnotify = Utils.getTime(new Long(lastmailnotify));
				// This starts at "-1" and is replaced only when the scheduler reports a real next
				// run; a null or -1 next execution time leaves it at "-1".
				nextmailnotify="-1";
				String scheduleName = (String) DBUtil.getValueFromDB("SchedulerClasses", "SCHEDULER_CLASS_ID", schedulerClassID, "SCHEDULER_NAME");
				Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForSchedule(scheduleName);
				if(nextExecTime!=null && nextExecTime!=-1)
				{
					nextmailnotify = Utils.getEventTime(nextExecTime);
				}
			}
			else
			{
				lastmailnotify="-1";
				nextmailnotify="-1";
			}
		}
		request.setAttribute("lastmailnotify", lastmailnotify);
		request.setAttribute("nextmailnotify", nextmailnotify);
		
		request.setAttribute("selectedTreeElem", "apd");
		String selectedTab = "PatchMgmt";
		if(request.getParameter("selectedTab")!=null)
		{
			selectedTab = request.getParameter("selectedTab");
		}
		request.setAttribute("selectedTab", selectedTab);
		// opType is required. It is parsed before any tab handling, so a request without it fails
		// even for tabs that never read it.
		int opType = Integer.parseInt(request.getParameter("opType"));
		String showOldData = "false";
		if(request.getParameter("showOldData")!=null)
		{
			showOldData = request.getParameter("showOldData");
		}
		else if(request.getParameter("specialcase")!=null)
		{
			showOldData = "true";
		}
		request.setAttribute("showOldData", showOldData);
		// A null history id means the task has never run. That selects the else branch, which only
		// reports when the first scan is due.
		Long historyId = patchConfigUtil.getRecentHistoryId(taskId);
		Long oldhistoryId = null;
		Boolean isNoMissingPatchesFound = false;
		Boolean isDrafted = false;
		String noDataString = I18N.getMsg("dc.common.NO_DATA_AVAILABLE") ;
		patchTypeDO = EPMDataProvider.getInstance().getPatchTypeList();
		List patchTypeList = EPMDataProvider.getInstance().getPatchTypeListFromDO(patchTypeDO);
		if(historyId != null)
		{
			request.setAttribute("isTaskStarted", "true");
			request.setAttribute("historyId", historyId);
			String currentStatuskey = PatchConfigUtil.getCurrentTaskStatus(taskId);
			// The status checks are null-guarded, so each chain of equals() calls is skipped when
			// no status key exists.
			if(currentStatuskey != null && currentStatuskey.equals("dc.patch.apd.scan_initiated"))
			{
				request.setAttribute("isScanRunning", "true");
				Long childTask = patchConfigUtil.getChildTaskId(taskId);
				Long nextExecTime = ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(childTask);
				if(nextExecTime!=null && nextExecTime!=-1)
				{	
					String startTime = Utils.getTime(nextExecTime);
					request.setAttribute("taskdownloadStartTime", startTime);
					noDataString = I18N.getMsg("dc.patch.apd.data_available_after_scan_completed", new Object[]{startTime});
				}
			}
			else if(currentStatuskey != null && currentStatuskey.equals("dc.patch.apd.download_initiated"))
			{
				request.setAttribute("isdownloadRunning", "true");	
				noDataString = I18N.getMsg("dc.patch.apd.deployment_initiated_after_download");
			}
			else if(currentStatuskey != null && currentStatuskey.equals("dc.patch.apd.awaiting_deployment"))
			{
				request.setAttribute("isConfigDefine", "true");	
				noDataString = I18N.getMsg("dc.patch.apd.awaiting_deployment");
			}
			else if(currentStatuskey != null && currentStatuskey.equals("dc.patch.apd.deployment_initiated"))
			{
				JSONObject statusToResJson = patchConfigUtil.getDeployCountJsonForTask(taskId);
				// The JSON key is built in lower case, so the deploy-count JSON is expected to
				// carry lower-case keys.
				long total=statusToResJson.getInt("TOTAL_TARGET_COUNT".toLowerCase());
				if(total==0)
				{
					request.setAttribute("isPatchesEmpty", "true");
				}
			}	
			else
			{
				// The null second argument is passed unchanged to getPatchCountForHistory. A zero
				// count marks the task as having no missing patches, which later switches the view
				// to its draft variant.
				int total = patchConfigUtil.getPatchCountForHistory(historyId,null);
				if(total == 0)
				{
					request.setAttribute("noMissingPatches", "true");	
					isNoMissingPatchesFound = true;
					noDataString = I18N.getMsg("dc.patch.apd.No_missing_desc");
				}
			}
			String hideDownloadButton = "true";
			int taskCollStatus = patchConfigUtil.gettaskCollectionStatus(taskId);
			// Unlike the earlier checks, currentStatuskey is not null-guarded here. A null status
			// with collection status 1 or 15 throws, and so does opType 8 with a null status.
			if(taskCollStatus == 1 || taskCollStatus == 15 || (opType == 8 && currentStatuskey.equals("dc.patch.download.Download_Failed")))
			{
				if(!currentStatuskey.equals("dc.db.config.status.suspended"))
				{
					hideDownloadButton="false";
				}
				// Collection status 15 is treated as a partial download failure and blocks
				// deployment. Status 1 is the draft case.
				if(taskCollStatus==15)
				{
					request.setAttribute("noDeployment", "true");
					noDataString = I18N.getMsg("dc.patch.util.some_patches_dload_fail");
				}
				else
				{
					isDrafted = true;
					request.setAttribute("inDraft", "true");
				}
			}
			// This is stored in the session rather than the request, so the value stays in place
			// for later requests until another call to this action overwrites it.
			request.getSession().setAttribute("hideDownloadButton", hideDownloadButton);
			oldhistoryId = patchConfigUtil.getOldHistoryId(taskId,historyId);
			if(oldhistoryId != null)
			{
				Integer statusId = patchConfigUtil.getPatchStatus(oldhistoryId);
				// Old-run data is offered only when the previous history has status 217 or 218.
				// For the deployment tabs, the old deploy collection must also not be in status 1
				// or 15.
				if(statusId.intValue()==218 || statusId.intValue() == 217)
				{
					if(tabSelection.equals("download"))
					{
						request.setAttribute("showOldDataClick", "true");
					}
					else if(tabSelection.equals("system") || tabSelection.equals("patchx") || tabSelection.equals("patchdetails"))
					{
						Long oldDeployColl = patchConfigUtil.getDeployCollIdFromHistoryId(oldhistoryId);
						if(oldDeployColl != null)
						{
							int collStatus = CollectionUtil.getCollectionStatus(oldDeployColl);
							if(collStatus != 1 && collStatus != 15)
							{
								request.setAttribute("showOldDataClick", "true");
							}
						}
					}
				}
			}
		}

		else
		{
			Long nextExecTime=ApiFactoryProvider.getSchedulerAPI().getNextExecutionTimeForTask(taskId);
			if(nextExecTime!=null && nextExecTime!=-1)
			{
				String startTime = Utils.getTime(nextExecTime);
				request.setAttribute("taskScanStartTime", startTime);
				noDataString = I18N.getMsg("dc.patch.apd.data_available_after_scan_starts", new Object[]{startTime});
			}

		}
		// These domain, remote office and custom group lists are filled only for tabs that filter
		// by target. A null from the user handler becomes an empty list, so the size attributes
		// are always set.
		if(tabSelection.equals("scan") || tabSelection.equals("system") || tabSelection.equals("patchdetails")){
			List allDomainList = DCCoreUserHandler.getUserMappingDomainName(loginID);
			allDomainList = (allDomainList == null) ? new ArrayList() : allDomainList;
			request.setAttribute("domainList", allDomainList);
			request.setAttribute("domainListSize", allDomainList.size());

			List remoteOfficeList = DCCoreUserHandler.getUserMappingRO(loginID);
			remoteOfficeList = (remoteOfficeList == null) ? new ArrayList() : remoteOfficeList;
			request.setAttribute("remoteOfficeList", remoteOfficeList);
			request.setAttribute("remoteOfficeListSize", remoteOfficeList.size());

			List customGpList = DCCoreUserHandler.getUserMappingCG(loginID);
			customGpList = (customGpList == null) ? new ArrayList() : customGpList;
			request.setAttribute("customGpList", customGpList);
			request.setAttribute("customGpListSize", customGpList.size());
		}
		if(tabSelection.equals("summary")){
			DynaActionForm multipleConfigForm = SYMConfigUtil.getDynaActionForm(mapping, "MULTIPLE_CONFIG");
			request.setAttribute("MULTIPLE_CONFIG", multipleConfigForm);
			Hashtable taskDetails = patchConfigUtil.getTaskDetails(taskId);
			request.setAttribute("taskDetails", taskDetails);
			request.setAttribute("historyId", historyId);
		}
		else if(tabSelection.equals("scan"))
		{
			if(request.getParameter("scanStatusId")!=null)
			{
				request.setAttribute("scanStatusId", request.getParameter("scanStatusId"));
			}
			viewName="apdScanDetailsView";
			Long scanCollnID = patchConfigUtil.getScanCollIdFromTaskId(taskId);
			if(scanCollnID!=null)
			{
				int scanStatus = CollectionUtil.getCollectionStatus(scanCollnID);
				long scanModifiedTime= CollectionUtil.getModifiedTime(scanCollnID);
				request.setAttribute("scanModifiedTime", scanModifiedTime);
				// Collection status 5 is the only state that hides the yet-to-scan remark. Every
				// other status shows it.
				if( scanStatus != 5){
                	request.setAttribute("showYetToScanRemark", "true");
                }
                else{
                	request.setAttribute("showYetToScanRemark", "false");
                }

			}
		}
		else if(tabSelection.equals("scanPatches"))
		{
			viewName="apdMissingPatchDetailsView";
			// The old run is shown only when it was asked for and an older history actually
			// exists. Otherwise the latest history is kept.
			if(showOldData.equals("true") && oldhistoryId != null)
			{
				historyId =  oldhistoryId;
			}
			request.setAttribute("patchTypeList", patchTypeList);
			request.setAttribute("historyId", historyId);
			request.setAttribute("scanPatches", "true");
			String severity = request.getParameter("severity");
			if(severity == null || severity.equals(""))
			{
				severity = "-1";
			}
			request.setAttribute("severity", severity);
		}
		else if(tabSelection.equals("download"))
		{
			viewName="downloadDetailsTable";
			if(request.getParameter("downloadStatusId")!=null)
			{
				request.setAttribute("downloadStatusId", request.getParameter("downloadStatusId"));
			}
			String showActionLink ="false";
			if(request.getParameter("showActionLink")!=null)
			{
				showActionLink = request.getParameter("showActionLink");
			}
			request.setAttribute("showActionLink", showActionLink);
			if(showOldData.equals("true") && oldhistoryId != null)
			{
				historyId =  oldhistoryId;
			}
			
			// When distribution-server direct download is on, the tab uses a different view and a
			// branch-office list tied to the selected history.
			if(PatchUtil.getInstance().isDSDirectDownloadEnabled())
			{							
				viewName="apdDSDownloadDetails";
				List branchNameList = getDSDownloadBranchListForAPD(historyId);
				request.setAttribute("branchNameList", branchNameList);
			}
			request.setAttribute("patchTypeList", patchTypeList);
			request.setAttribute("historyId", historyId);
		}
		else if(tabSelection.equals("linuxDepDloadStatus"))
		{
			viewName="depDloadDetailsTable";
			request.setAttribute("historyId", historyId);
		}
		else if(tabSelection.equals("system"))
		{
			viewName="apdTaskSystemView";
			if(request.getParameter("deployStatusId")!=null)
			{
				request.setAttribute("deployStatusId", request.getParameter("deployStatusId"));
			}
			Hashtable taskDetails = patchConfigUtil.getTaskDetails(taskId);
			request.setAttribute("taskDetails", taskDetails);
			Long deployCollnID = patchConfigUtil.getDeployCollIdFromTaskId(taskId);
			if(deployCollnID!=null)
			{
				long deployModifiedTime= CollectionUtil.getModifiedTime(deployCollnID);
				request.setAttribute("deployModifiedTime", deployModifiedTime);
                int deployStatus = CollectionUtil.getCollectionStatus(deployCollnID);
                if( deployStatus != 5){
                	request.setAttribute("showYetToDeployRemark", "true");
                }
                else{
                	request.setAttribute("showYetToDeployRemark", "false");
                }
			}
		}
		else if(tabSelection.equals("patchx"))
		{
			viewName="apdTaskPatchView";
			long installAfterTime = patchConfigUtil.getDeploymentCollCreatedTime(taskId);
			request.setAttribute("installAfterTime", installAfterTime);

		}
		else if(tabSelection.equals("patchdetails"))
		{
			viewName="apdTaskDetailedView";
			long installAfterTime = patchConfigUtil.getDeploymentCollCreatedTime(taskId);
			request.setAttribute("installAfterTime", installAfterTime);
		}
		else if(tabSelection.equals("filex"))
		{
			viewName="apdTaskFileView";
			if(PatchUtil.getInstance().isDSDirectDownloadEnabled())
			{							
				viewName="apdTaskDSFileView";
			}
			long installAfterTime = patchConfigUtil.getDeploymentCollCreatedTime(taskId);
			request.setAttribute("installAfterTime", installAfterTime);
		}

		// An empty view name means the tab is summary or unrecognised. In that case no view
		// trimming or draft suffix is applied.
		if(!viewName.equals(""))
		{
			// Drafted tasks and tasks without missing patches use the draft variant of the view
			if((tabSelection.equals("system") || tabSelection.equals("patchx")) && (isNoMissingPatchesFound || isDrafted))
			{
				viewName = viewName+"ForDraft";
			}
			ModifyMCColumnTrimUtils.getInstance().globalViewTrim(viewName);
		}
		request.setAttribute("noDataString", noDataString);
		request.setAttribute("taskId", taskId);
		request.setAttribute("tabSelection", tabSelection);
		request.setAttribute("viewName", viewName);
		// The raw opType parameter string is forwarded here, not the parsed int.
		request.setAttribute("opType", request.getParameter("opType"));
		request.setAttribute("isDirectDownloadEnabled", PatchUtil.getInstance().isDSDirectDownloadEnabled());

	}
	catch(Exception exp){
		exp.printStackTrace();
	    // Any failure above, including a bad number format, goes to the configFailure path with
	    // error code 1002 instead of the tab forward.
	    return SYMClientUtil.handleException( new SyMException(1002, exp), request, mapping, "configFailure");
	}
	// The forward name is the tab selection itself, so every accepted tab value needs a matching
	// forward in the mapping. An unrecognised tab returns whatever findForward gives for that
	// name.
	return mapping.findForward(tabSelection);
}
	
	/**
	 * Returns the branch offices whose resources belong to the deploy collection of the given
	 * history. Each entry is a Hashtable with REMOTE_OFF_ID and REMOTE_OFF_NAME. The list is empty
	 * when direct download is off, when nothing matches, or when any error occurs, since errors
	 * are only printed.
	 */
	private List getDSDownloadBranchListForAPD(Long historyId) {
        List branchNameList = new ArrayList();
        try {
            if (PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
            	Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            	Boolean isAllManagedUser = DCCoreUserHandler.isUserManagingAllComputers(loginID);
                SelectQuery sq = new SelectQueryImpl(Table.getTable("APDDeployCollHistory"));
                // The trailing 2 in each Join selects the join type constant. Rows lacking a link
                // in any of these tables drop out of the result.
                sq.addJoin(new Join("APDDeployCollHistory", "CollnToResources", new String[]{"DEPLOY_COLL_ID"}, new String[]{"COLLECTION_ID"}, 2));
                sq.addJoin(new Join("CollnToResources", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
                sq.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, 2));
                sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
                sq.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
                Criteria crit = new Criteria(Column.getColumn("APDDeployCollHistory", "TASK_HISTORY_ID"), historyId, QueryConstants.EQUAL);
                // Users who do not manage all computers are scoped in one of two ways. With a
                // custom group mapping, the results are limited to their mapped resources.
                // Otherwise, the results are limited to remote offices mapped to their login.
                if(!isAllManagedUser) {
                	if (DCCoreUserHandler.isUserMappedWithCustomGroup(loginID)) {
                		ArrayList resourceList = DCCoreUserHandler.getMappingResources(loginID);
                		// The mapped resource list is used as an IN list exactly as returned.
                		Criteria resourceCrit = new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN);
                		crit = crit.and(resourceCrit);
                	}
                	else {
                		sq.addJoin(new Join("BranchOfficeDetails", "UserRemoteOfficeMapping", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, 2));
                		crit = crit.and(new Criteria(Column.getColumn("UserRemoteOfficeMapping", "LOGIN_ID"), loginID, QueryConstants.EQUAL));
                	}
                }
                sq.setCriteria(crit);

                DataObject dobj = SyMUtil.getPersistence().get(sq);
                if (!dobj.isEmpty()) {
                    // Rows are read from BranchOfficeDetails, which is keyed on BRANCH_OFFICE_ID.
                    // Many matching resources in one office should therefore collapse to a single
                    // entry.
                    Iterator iterator = dobj.getRows("BranchOfficeDetails");
                    while (iterator.hasNext()) {
                        Row row = (Row) iterator.next();
                        Hashtable branchOffHash = new Hashtable();
                        branchOffHash.put("REMOTE_OFF_ID", row.get("BRANCH_OFFICE_ID"));
                        branchOffHash.put("REMOTE_OFF_NAME", row.get("BRANCH_OFFICE_NAME"));
                        branchNameList.add(branchOffHash);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return branchNameList;
    }
}
