/*
 * Runs the web side of a Scope of Management troubleshooting run, with a TroubleshootSoM object
 * held in the HTTP session under "somTroubleshooter" as the state shared between requests. The
 * page render and the AD check create or reuse that object. The later AJAX handlers read what
 * earlier handlers stored in it and write JSON built by constructResponseJSON, where a zero count
 * means success. Usage counters are kept as string SoM parameters and incremented on each run,
 * cleanup and upgrade. viewSoMPolicy separately loads policy, sync and mail settings into request
 * attributes for the policy page.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.alerts.AlertMailGeneratorUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.sym.server.status.StatusConstants;

/**
 * Struts dispatch action for the Scope of Management troubleshooting flow: initiateTroubleShooting
 * runs the AD check, then checkDSStatus and checkAgentStatus follow, and the remaining methods act
 * on what those checks stored in the user's session.
 */
public class SoMTroubleshootingAction extends DispatchAction {

	/**
	 * One logger is shared by every handler here, so all troubleshooting output lands in the same
	 * log.
	 */
	private Logger soMLogger = Logger.getLogger("SoMLogger");
	/**
	 * Renders the troubleshooting page. With isInitialCall=true, or when the session holds no run,
	 * a fresh TroubleshootSoM replaces any previous one. Otherwise the stored AD and DS results
	 * are replayed as request attributes so the page can show them again without rerunning the
	 * checks.
	 */
	public ActionForward showTroubleShootingPage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			// The returned login ID is not used; if the call throws, the outer catch logs it,
			// skips every attribute below, and the page is still forwarded.
			ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			// Users holding Common_Write see the page under the Admin tab; all others see it under
			// Home.
			String selectedTab = SYMClientUtil.isUserInRole(request, "Common_Write") ? "Admin" : "Home";
			request.setAttribute("selectedTab", selectedTab);
			String isInitialCall = request.getParameter("isInitialCall");
			// The version summary is computed on every render, before the branch below, so it is
			// present whether or not a previous run is restored.
			request.setAttribute("agentVersionSummary", getNotUpgradedAgentVersionWithCount().toString());
			TroubleshootSoM somTroubleshooter = getTroubleshooter(request);
			// An explicit initial call always discards the earlier run, even if one is stored in
			// the session.
			if(isInitialCall != null && isInitialCall.equalsIgnoreCase("true")){
				somTroubleshooter = newTroubleshooter(request);
				request.setAttribute("isInitialCall","false");
			}else if(somTroubleshooter != null){
				try{
					String selectedAgentVersion = null;
					selectedAgentVersion = somTroubleshooter.selectedAgentVersion;
					String processResponseFor = "";
					// Earlier results are replayed only when the stored run has a selected agent
					// version; otherwise only the empty defaults below are set.
					if(selectedAgentVersion != null){

						JSONArray adResponseArray = somTroubleshooter.adRemovedResIdArr;
						int adStatusCount = adResponseArray.length();
						// processResponseFor lists the checks that found problems. With 2
						// AD-removed computers and 1 failed DS it becomes "ad,ds"; with only the
						// DS failure it becomes ",ds", because the DS part is always appended with
						// a leading comma.
						processResponseFor = (adStatusCount != 0) ? "ad" : processResponseFor;
						request.setAttribute("adResponse", constructResponseJSON(adResponseArray, "ad", adStatusCount).toString());

						JSONObject dsUpgradeStatus = somTroubleshooter.dsUpgradeStatus;
						// An empty status object counts as zero failures. Otherwise FailedDSCount
						// must hold an Integer; any other type throws and is logged by the catch
						// below.
						int dsFailedCount = (dsUpgradeStatus.length() == 0) ? 0 : (int)dsUpgradeStatus.get("FailedDSCount");
						processResponseFor = (dsFailedCount != 0) ? processResponseFor + ",ds" : processResponseFor;
						request.setAttribute("dsResponse", constructResponseJSON(dsUpgradeStatus, "ds", dsFailedCount).toString());

					}
					// The JSP always receives a string, empty when no version was chosen.
					selectedAgentVersion = (selectedAgentVersion == null) ? "" :selectedAgentVersion;
					request.setAttribute("processResponseFor", processResponseFor);
					request.setAttribute("selectedAgentVersion",selectedAgentVersion);
					// Set only when an existing run is restored, so the page shows the prior
					// selection as fixed.
					request.setAttribute("treeDisabled", true);
				}catch (Exception e) {
					soMLogger.log(Level.SEVERE, "Exception while constructing Initial Request attributes for Troubleshoot", e);
				}
			}else{
				// Reached when the call is not initial and the session has no run, so later
				// handlers always find an object.
				somTroubleshooter = newTroubleshooter(request);
			}
		} catch (Exception ex) {
			soMLogger.log(Level.SEVERE, "Exception while fetching login Id for troubleshoot", ex);
		}


		// The forward happens even when the steps above failed and were logged.
		return mapping.findForward("somTroubleShootPage");
	}

	/**
	 * Starts a run: it counts the attempt, builds the resource map for the requested agent
	 * version, runs the AD availability check, and writes the result as JSON. The computers found
	 * stay in the run for removeADRemovedComputers.
	 */
	public ActionForward initiateTroubleShooting(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String isInitialCall = request.getParameter("isInitialCall");
		TroubleshootSoM somTroubleshooter = getTroubleshooter(request);
		// A missing parameter is treated like "true". The session run is reused only when the
		// parameter is present and is not "true", and then a run must already be stored.
		if(isInitialCall==null || (isInitialCall != null && isInitialCall.equalsIgnoreCase("true"))) {
			somTroubleshooter = newTroubleshooter(request);
			request.setAttribute("isInitialCall","false");
		}
		String troubleshootCountStr = SoMUtil.getSoMParameter("TROUBLESHOOT_SOM_COUNT");
		// The counter is stored as a string; when it is absent the count starts at 0, so the first
		// run stores "1".
		int troubleshootSoMCount = (troubleshootCountStr == null) ? 0 : Integer.parseInt(troubleshootCountStr);
		troubleshootSoMCount = troubleshootSoMCount+1;
		SoMUtil.updateSoMParameter("TROUBLESHOOT_SOM_COUNT", troubleshootSoMCount+"");//No I18N
		String agentVersion = request.getParameter("agentVersion");
		somTroubleshooter.constructResourceMap(agentVersion);
		soMLogger.log(Level.INFO, "Initiated Troubleshooting for Agent Version" + agentVersion);//No I18N
		JSONArray adRemovedComp = somTroubleshooter.checkAvailabilityInAD();
		int statusCount = adRemovedComp.length();
		// An empty array makes ad_status "success"; otherwise the array becomes ad_summary and its
		// length becomes ad_count.
		constructResponse(response, adRemovedComp, "ad", statusCount);//No I18N
		// Returning null tells Struts not to forward, because the JSON body has already been
		// written.
		return null;
	}

	public ActionForward checkDSStatus(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Relies on the session's run from an earlier request; it is set only by
		// showTroubleShootingPage or initiateTroubleShooting.
		JSONObject dsUpgradeStatus = getTroubleshooter(request).getDistributionServerStatus();
		try{
			// Same rule as the page restore: an empty status object means no failed distribution
			// servers.
			int failedDSCount = (dsUpgradeStatus.length() == 0) ? 0 : (int)dsUpgradeStatus.get("FailedDSCount");
			constructResponse(response, dsUpgradeStatus, "ds", failedDSCount);//No I18N
		}catch(Exception ex){
			soMLogger.log(Level.SEVERE, "Exception while writing response in DS Status", ex);
		}
		return null;
	}

	public ActionForward checkAgentStatus(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// The count is the array length, so a "failed" status here means there are agents that can
		// still be upgraded.
		JSONArray canBeUpgradedAgents = getTroubleshooter(request).constructCanBeUpgradedAgentResIdList();
		constructResponse(response, canBeUpgradedAgents, "agent", canBeUpgradedAgents.length());//No I18N
		return null;
	}
	/**
	 * Removes from management the computers that the session's AD check found, records an event
	 * log entry per computer, recomputes license limits, and writes "count:reached:exceeded" as
	 * plain text.
	 */
	public ActionForward removeADRemovedComputers(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		soMLogger.log(Level.INFO, "Going to remove computers that are removed from AD");
		JSONArray adRemovedComp = getTroubleshooter(request).adRemovedResIdArr;
		DCEventLogUtil eventUtil = DCEventLogUtil.getInstance();
		String sourceMethod = "removeSoMComputers";
		String sourceClass = "SoMTroubleshooter";
		soMLogger.log(Level.INFO, "List Of Computers to be removed"+adRemovedComp);
		try {
			String adCleanUpCountStr = SoMUtil.getSoMParameter("TROUBLESHOOT_AD_CLEANUP");
			int adCleanupCount = (adCleanUpCountStr == null) ? 0 : Integer.parseInt(adCleanUpCountStr);
			// The cleanup counter grows by the number of computers in this batch. A stored 5 plus
			// 3 computers gives "8".
			adCleanupCount = adCleanupCount+adRemovedComp.length();
			SoMUtil.updateSoMParameter("TROUBLESHOOT_AD_CLEANUP", adCleanupCount+"");

			Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);

			String i18n = null;
			int computersCount = adRemovedComp.length();
			List resourceIDList = new ArrayList();
			for (int i=0; i < adRemovedComp.length(); i++) {
				// Each element must be a Long; any other type throws a ClassCastException, which
				// the outer catch logs before anything is written.
				Long resourceID = (Long)adRemovedComp.get(i);
				resourceIDList.add(resourceID);
			}
			Object[] resourceIDs = resourceIDList.toArray();
			// A removal failure is logged and recorded as a single failure event for the whole
			// batch, and then processing continues with the loop below.
			try{
				SoMUtil.getInstance().removeComputers(resourceIDs, userID);
			}catch(Exception ex){
				soMLogger.log(Level.SEVERE, "Exception while removing computers from SoM Troubleshooter",ex);
				Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
				HashMap customerInfoHash = MSPWebClientUtil.getClientSettingsFromCookie(request);
				String customerIDStr = (String) customerInfoHash.get("customerid");

				// The failure event's customer is chosen from the client cookie. With "All" and
				// several computers the customer is null; with "All" and one computer it is that
				// computer's customer; with a specific ID it is that parsed ID; with no cookie
				// value it stays the default customer.
				if ((customerIDStr != null) && customerIDStr.equals("All") && resourceIDList.size() > 1) {
					customerID = null;
				} else if ((customerIDStr != null) && customerIDStr.equals("All") && resourceIDList.size() == 1) {
					customerID = CustomerInfoUtil.getInstance().getCustomerIDForResID((Long) resourceIDList.get(0));
				} else if (customerIDStr != null) {
					customerID = Long.parseLong(customerIDStr);
				}
				i18n = "desktopcentral.webclient.admin.som.remove_all_computers_failure";
				eventUtil.addEvent(EventConstant.REMOVE_COMPUTER_FAILURE, request.getUserPrincipal().getName(), null, i18n, null, false, customerID);
				SyMLogger.info(soMLogger, sourceClass, sourceMethod, "Failure while removing computers from Scope of Management by user " + request.getUserPrincipal().getName());
			}

			// Adds one success event per computer. Non-MSP setups pass the computer name as the
			// remark argument; MSP setups pass the name and the customer name joined by "@@@".
			for(int i = 0;i < computersCount;i++){
				Long resourceID = new Long(((Long)resourceIDs[i]).longValue());
				String resName = SoMUtil.getInstance().getComputerName(resourceID);
				Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceID);
				SyMLogger.info(soMLogger, sourceClass, sourceMethod, resName + " has been removed successfully from " + "Scope of Management by user " + request.getUserPrincipal().getName());
				Object remarksArgs =  null;
				if(!CustomerInfoUtil.getInstance().isMSP()){
					i18n = "desktopcentral.webclient.admin.som.remove_computer_success";
					remarksArgs = resName;
				}
				else{
					i18n = "desktopcentral.webclient.admin.msp.som_remove_computer_success";
					remarksArgs = resName +"@@@"+ CustomerInfoUtil.getInstance().getCustomerName(customerId);
				}
				eventUtil.addEvent(EventConstant.REMOVE_COMPUTER_SUCCESS, request.getUserPrincipal().getName(), null, i18n, remarksArgs, false, customerId);
			}
			// Counts are recalculated after the removal, so that the license banners below reflect
			// the smaller managed totals.
			SoMHandler.getInstance().updateHasManagedComputers();
			int managedCompCount = SoMUtil.getInstance().getManagedComputersCount(null);
			int managedServerCount = SoMUtil.getInstance().getManagedServersCount((String)null);
			managedServerCount = SoMUtil.getInstance().getComputerAdjustedServerCount(managedServerCount);
			String isReached = "false";
			// "Reached" and "exceeded" are checked separately. The computer and server license
			// banners are hidden only when their counts are below the limit.
			if (DCLicenseHandler.getInstance().isTotalMachineLicenseReached(managedCompCount)) {
				isReached = "true";
			} else{
				SoMHandler.getInstance().hideShowLicenseMessage(false);
			}
			if (!DCLicenseHandler.getInstance().isServerLicenseReached(managedServerCount)) {
				SoMHandler.getInstance().hideShowServerLicenseMessage(false);
			}
			String isComputerLicenseReached = "false";
			if (DCLicenseHandler.getInstance().isTotalMachineLicenseExceed(managedCompCount)){
				isComputerLicenseReached = "true";
			}
			// For example, 3 removed computers with the limit reached but not exceeded gives
			// "3:true:false".
			response.getWriter().write(computersCount + ":" +isReached + ":" +isComputerLicenseReached);
			SoMUtil.getInstance();
			// Writes the SoM properties to file once the removal and the counts are done.
			SoMUtil.writeSoMPropsInFile();
		} 
		catch (Exception ex) {
			soMLogger.log(Level.WARNING, "Exception in removeSoMComputers of SoM", ex);
		}
		soMLogger.log(Level.INFO, "removeSoMComputers end...");
		return null;
	}

	/**
	 * Returns the computer details for one check. "ds" uses the DS-specific fetch, while "ad" and
	 * "agent" share a generic one. Any other value writes nothing, and a missing parameter makes
	 * the string switch throw a NullPointerException, which the catch logs, leaving the body
	 * empty.
	 */
	public ActionForward getCompDetails(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String compDetailsFor = request.getParameter("compDetailsFor");
		response.setContentType("application/JSON");
		try{
			switch(compDetailsFor){
			case "ds":
				response.getWriter().write(getTroubleshooter(request).fetchCompDetailsForDS().toString());break;
			case "ad":
			case "agent":
				response.getWriter().write(getTroubleshooter(request).fetchCompDetailsFor(compDetailsFor).toString());break;
			}
		}catch(Exception e) {
			soMLogger.log(Level.SEVERE, "Exception while writing response in initiateTroubleShooting", e);
		}

		return null;
	}

	/**
	 * Counts the request, then starts the on-demand upgrade through the session run. No response
	 * body is written.
	 */
	public ActionForward initiateAgentUpgrade(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String upgradeCountStr = SoMUtil.getSoMParameter("TROUBLESHOOT_UPGRADE_COUNT");
		int upgradeCount = (upgradeCountStr == null) ? 0 : Integer.parseInt(upgradeCountStr);
		upgradeCount = upgradeCount+1;
		SoMUtil.updateSoMParameter("TROUBLESHOOT_UPGRADE_COUNT", upgradeCount+"");//No I18N
		soMLogger.log(Level.INFO, "Going to Initiate on Demand Agent Upgradation");
		getTroubleshooter(request).initiateOnDemandAgentUpgrade();
		return null;
	}

	/**
	 * Used to poll the upgrade started by initiateAgentUpgrade, and reads its state from the same
	 * session run.
	 */
	public ActionForward getAgentUpgradeProgresInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		JSONObject agentUpgradeProgresInfo = getTroubleshooter(request).getAgentUpgradeProgresInfo();
		response.setContentType("application/JSON");
		try{
			response.getWriter().write(agentUpgradeProgresInfo.toString());
		}catch(Exception e) {
			soMLogger.log(Level.SEVERE, "Exception while writing response in initiateTroubleShooting", e);
		}
		return null;
	}

	/**
	 * Fills the request attributes for the SoM policy and AD sync settings page and forwards to
	 * somAdSynchSetting. Any attributes set before an exception are kept, and the forward still
	 * happens.
	 */
	public ActionForward viewSoMPolicy(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			request.setAttribute("selectedTreeElem", "SoMPolicy");
			request.setAttribute("setInnerTab", "AdSoMSync");
			request.setAttribute("fromPage", "troubleshooting");
			Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
			request.setAttribute("defaultCustomerId", customerId);
			String mstCreationStatus = (String)WANHandler.getInstance().getAgentMSTParameter("mst_creation_success");//No I18N
			request.setAttribute("mstModifiedSuccess", mstCreationStatus);
			String mst_creation_inprogress = (String)WANHandler.getInstance().getAgentMSTParameter("mst_creation_inprogress");//No I18N
			request.setAttribute("mst_creation_inprogress", mst_creation_inprogress);
			// The mail-server banner is hidden or shown to match the current configuration each
			// time this page loads.
			if (ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured()) {
				request.setAttribute("MAIL_SERVER_CONFIGURED_STATUS", "true");//No I18N
				MessageProvider.getInstance().hideMessage("MAIL_SERVER_NOT_CONFIGURED");//No I18N
			} else {
				request.setAttribute("MAIL_SERVER_CONFIGURED_STATUS", "false");//No I18N
				MessageProvider.getInstance().unhideMessage("MAIL_SERVER_NOT_CONFIGURED");//No I18N
			}
			// NO_IP_SCOPE_CONFIGURED is true when the BranchOfficeBoundaryInfo table has no rows.
			boolean isIPScopeConfigured = DBUtil.getRecordCount("BranchOfficeBoundaryInfo", "BOUNDARY_ID", (Criteria)null) > 0;//No I18N
			request.setAttribute("NO_IP_SCOPE_CONFIGURED", !isIPScopeConfigured);
			MessageProvider msgPro = MessageProvider.getInstance();
			// The flag on the shared MessageProvider instance is turned off only for this fetch
			// and is set back to true right after it.
			msgPro.isAutoCloseCountFromBackEnd = false;
			Properties msgProperty = msgPro.getPropertiesList("SOM_POLICY_MSG", null, customerId, request);
			msgPro.isAutoCloseCountFromBackEnd = true;
			request.setAttribute("messageProperties", msgProperty);//No I18N

			request.setAttribute("adSyncSetting", true);
			new BranchOfficeConf().getAllBranches(request);
			Long custId = MSPWebClientUtil.getCustomerID(request);

			try{
				AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
				Long customerID = MSPWebClientUtil.getCustomerID(request);
				request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerID));//No I18N
				// OS platform details are refreshed only when Mac or Linux support is enabled for
				// this customer.
				if(agentSettingsUtil.getMacSettingsfromCache(customerID).equals("true") || agentSettingsUtil.getLinuxSettingsfromCache(customerID).equals("true")){
					SoMUtil.getInstance();
					SoMUtil.updateOsPlatformDetails(request);
				}
				request.setAttribute("isLinuxEnabled", agentSettingsUtil.getLinuxSettingsfromCache(customerID));//No I18N
			}catch (Exception ex){
				soMLogger.log(Level.WARNING, "Exception while gettind mac enable details "+ex);
			}

			// Policy values are set only when the customer has a policy relation row and the
			// policy row exists; otherwise those attributes are absent.
			Row relRow = DBUtil.getRowFromDB("SoMPolicyCustRel", "CUSTOMER_ID", custId);//No I18N
			if(relRow != null){
				Long policyId = (Long)relRow.get("SOM_POLICY_ID");
				Row policyRow = DBUtil.getRowFromDB("SoMPolicyDetails", "SOM_POLICY_ID", policyId);//No I18N
				if(policyRow != null){
					request.setAttribute("SYNC_TIME", policyRow.get("SYNC_TIME"));//No I18N
					request.setAttribute("DELETE_INACTIVE_COMP", policyRow.get("DELETE_INACTIVE_COMP"));//No I18N
					request.setAttribute("DELETE_INTERVAL", policyRow.get("DELETE_INTERVAL"));//No I18N
					request.setAttribute("ALERT_INACTIVE_COMP", policyRow.get("ALERT_INACTIVE_COMP"));//No I18N
					request.setAttribute("ALERT_INTERVAL", policyRow.get("ALERT_INTERVAL"));//No I18N
				}
			}
			Boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
			// AD sync flags are loaded only for non-MSP setups.
			if(!isMsp){
				Row syncRow = DBUtil.getRowFromDB("SoMAdSyncDetails", "CUSTOMER_ID", custId);//No I18N
				if (syncRow != null)
				{
					request.setAttribute("ADD_ENABLED", syncRow.get("ADD_ENABLED"));//No I18N
					request.setAttribute("AUTOMATIC_AD_COMP_ADD", syncRow.get("AUTOMATIC_AD_COMP_ADD"));//No I18N
					request.setAttribute("DELETE_ENABLED", syncRow.get("DELETE_ENABLED"));//No I18N
					request.setAttribute("AUTOMATIC_AD_COMP_DEL", syncRow.get("AUTOMATIC_AD_COMP_DEL"));//No I18N
				}
			}
			int selectedOuCount = DBUtil.getRecordCount("SoMADSelectedOu", "SOM_AD_OU_ID", null);//No I18N
			request.setAttribute("OuSelectedCount", selectedOuCount);//No I18N
			AlertMailGeneratorUtil mailGenerator = new AlertMailGeneratorUtil(soMLogger);
			String email = mailGenerator.getCustomerEMailAddress(custId, "SoM");//No I18N
			request.setAttribute("EMAIL_ADDR", email);//No I18N
			// Sets the server's current time as a string on the page.
			String date = Utils.getServerTimeInString(Long.valueOf(System.currentTimeMillis()));
			request.setAttribute("currentTime", date);
		} catch (Exception e) {
			soMLogger.log(Level.INFO, " Exception while getting the som ad settings details", e);
		}
		return mapping.findForward("somAdSynchSetting");
	}

	/**
	 * Returns per-version counts of installed or uninstall-failed agents in scope, grouped by
	 * AGENT_VERSION and excluding the versions listed by SoMUtil, sorted by count in descending
	 * order. Index 0 holds the total under "all".
	 */
	public JSONArray getNotUpgradedAgentVersionWithCount() {
		JSONArray versionArr=new JSONArray();
		String baseTblName = "ManagedComputer";//No I18N
		Table baseTable = Table.getTable(baseTblName);
		SelectQuery query = new SelectQueryImpl(baseTable);
		Column statusCol = Column.getColumn("ManagedComputer","INSTALLATION_STATUS");//No I18N
		Criteria criteria = new Criteria(statusCol, new Integer(StatusConstants.AGENT_INSTALLED),QueryConstants.EQUAL);
		criteria = criteria.or(new Criteria(statusCol, new Integer(StatusConstants.AGENT_UNINSTALLATION_FAILURE),QueryConstants.EQUAL));
		criteria = criteria.and((SoMUtil.getInstance().getScopeCriteria()));
		List<String> excludeVersionList = SoMUtil.getInstance().getAgentExcludeVersionList();
		String[] excludeVersionString = new String[excludeVersionList.size()];
		excludeVersionString = excludeVersionList.toArray(excludeVersionString);
		Criteria agentNotUpgradedCri =
				new Criteria(new Column("ManagedComputer","AGENT_VERSION"), excludeVersionString, QueryConstants.NOT_IN);//No I18N
		criteria = criteria.and(agentNotUpgradedCri);
		query.setCriteria(criteria);
		Column agentVersionCol=new Column("ManagedComputer","AGENT_VERSION");//No I18N
		Column computerCountCol=new Column("ManagedComputer","RESOURCE_ID");//No I18N
		computerCountCol= computerCountCol.count();
		SortColumn sortCol=new SortColumn(computerCountCol, false);
		List list = new ArrayList();
		list.add(agentVersionCol);
		GroupByClause groupBy = new GroupByClause(list);
		query.setGroupByClause(groupBy);
		query.addSelectColumn(agentVersionCol);
		query.addSelectColumn(computerCountCol);
		query.addSortColumn(sortCol);
		RelationalAPI relAPI=RelationalAPI.getInstance();
		Connection conn=null;
		try {
			conn= relAPI.getConnection();
			DataSet ds= relAPI.executeQuery(query, conn);
			int totalCount=0;
			JSONObject allVersionInfo=new JSONObject();
			// A placeholder at index 0 keeps that slot for the total while the version entries are
			// appended after it.
			allVersionInfo.put("all", totalCount);//No i18n
			versionArr.put(0,allVersionInfo);
			while(ds.next()){
				String agentVersion=(String) ds.getValue(1);
				Integer computerCount=(Integer) ds.getValue(2);
				// Rows with a null version or the "--" marker are skipped and add nothing to the
				// total.
				if(agentVersion!=null&&!agentVersion.equalsIgnoreCase("--")){
					JSONObject versionInfo=new JSONObject();
					versionInfo.put(agentVersion,computerCount);//No I18N
					versionArr.put(versionInfo);
					totalCount+=computerCount;
				}
			}
			// With versions A=4 and B=2 the result is [{"all":6},{"A":4},{"B":2}]. With no usable
			// rows the placeholder is removed and the array is empty.
			if(totalCount==0){
				versionArr.remove(0);
			}else{
				JSONObject versionInfo=new JSONObject();
				versionInfo.put("all", totalCount);//No i18n
				versionArr.put(0,versionInfo);
			}
			ds.close();
		}
		catch (Exception ex) {
			soMLogger.log(Level.SEVERE, "Caught exception while retrieving not upgraded Agent version: " ,ex);
		}
		finally{
			// The connection is closed in finally, so it is released whether or not the query
			// failed.
			try {
				if (conn!=null) {
					conn.close();
				}
			}
			catch (SQLException ex3) {
				soMLogger.log(Level.SEVERE, "Caught exception while closing connection in getNotUpgradedAgentVersionWithCount " ,ex3);
			}
		}
		return versionArr;
	}

	/**
	 * Returns null when no run has been stored in this session.
	 */
	private TroubleshootSoM getTroubleshooter(HttpServletRequest request) {
		return (TroubleshootSoM) request.getSession().getAttribute("somTroubleshooter");
	}

	/**
	 * Replaces any run already in the session, so the earlier results are no longer reachable from
	 * later requests.
	 */
	private TroubleshootSoM newTroubleshooter(HttpServletRequest request) {
		TroubleshootSoM troubleshooter = new TroubleshootSoM();
		request.getSession().setAttribute("somTroubleshooter", troubleshooter);
		return troubleshooter;
	}

	/**
	 * Sets the JSON content type, logs the payload, and writes it to the body; any failure is
	 * logged here rather than thrown.
	 */
	private void constructResponse(HttpServletResponse response, Object sourceObj, String responseFor, int statusCount) {
		response.setContentType("application/JSON");
		try{
			JSONObject responseJSON = constructResponseJSON(sourceObj, responseFor, statusCount);
			soMLogger.log(Level.INFO,"Troubleshoot Response For: "+responseFor+" is "+responseJSON.toString());
			response.getWriter().write(responseJSON.toString());

		}catch(Exception e) {
			soMLogger.log(Level.SEVERE, "Exception while writing response in initiateTroubleShooting", e);
		}
	}

	/**
	 * A count of 0 yields {"responseFor":"ad","ad_status":"success"}. A nonzero count such as 2
	 * yields ad_status "failed", ad_summary set to the source object, and ad_count 2. Negative
	 * counts also take the failed branch.
	 */
	private JSONObject constructResponseJSON(Object sourceObj, String responseFor, int statusCount){
		JSONObject responseJSON = new JSONObject();
		try{
			responseJSON.put("responseFor",responseFor);//No I18N
			switch(statusCount) {
			case 0:
				responseJSON.put(responseFor+"_status","success");//No I18N
				break;
			default:
				responseJSON.put(responseFor+"_status", "failed");//No I18N
				responseJSON.put(responseFor+"_summary", sourceObj);//No I18N
				responseJSON.put(responseFor+"_count", statusCount);//No I18N
				break;
			}
		}catch(Exception e) {
			soMLogger.log(Level.SEVERE, "Exception while writing response in initiateTroubleShooting", e);
		}
		return responseJSON;
	}
}
