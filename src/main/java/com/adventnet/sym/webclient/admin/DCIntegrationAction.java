/*
 * Serves a help-desk plugin's pages and JSON calls as Struts dispatch methods. Each method reads
 * request parameters and then either forwards to a named page with request attributes set, or
 * writes JSON to the response writer and returns null. Handlers for a single computer resolve it
 * to a resource id through getResourceIDForComputer. They then run a chain of gates (MSP edition,
 * license, known computer, user scope, agent installed, agent live) and stop at the first failure,
 * setting a flag attribute and forwarding to the quick-tools page. Deployments link the collection
 * id that APIUtil returns to the plugin's ticket id in IntegrationTicketCollnMapping, and the
 * deployment pages query that table to see whether a ticket already has a configuration. The page
 * handlers call checkAndSetPluginEnabled first, which stores the enabled flag and last-used time
 * as system parameters.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.tools.liveconnect.ComputerDetails;
import com.adventnet.sym.server.tools.util.ToolsQuickActionsHandler;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.som.SoMWebClientUtil;
import com.adventnet.sym.webclient.chat.DCChatUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.tools.WolToolAction;
import com.adventnet.sym.winaccess.ADAccessProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.APIRequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DispatchAction picks the method named by the dispatch parameter configured in the Struts
 * mapping. A method returning null tells Struts that the response was already written, or that
 * nothing should be rendered.
 */
public class DCIntegrationAction extends DispatchAction{
	// Instance of Logger Object
	private static Logger logger = Logger.getLogger("SpiceworksAccessLog");
	/**
	 * Written into PRODUCT_ID for every row that addOrUpdateSPWTicketToCollnRel inserts or
	 * updates. Changing it changes which product new ticket-to-collection links are tagged with.
	 */
	private long spiceworksProductId = 2l;
	
	/**
	 * Handles the shutdown and wake-on-LAN operations. After the gates pass, live status picks the
	 * outcome. An offline computer with wakeOnLan is woken. An online one with wakeOnLan gets an
	 * error. An offline one with any other operation gets agentNotLive. An online one with any
	 * other operation gets the shutdown page with the configured timeout and message.
	 */
	public ActionForward pluginShutdownAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		int operation = 0;
		String operationName = request.getParameter("operationName");
		String computerName = request.getParameter("computerName");
		String domainName = request.getParameter("domainName");
		// The platform defaults to "windows" when the parameter is absent. It is only echoed back
		// to the page and takes no part in any gate.
		String osPlatform = "windows";
		if(request.getParameter("osPlatform") != null){
			osPlatform = request.getParameter("osPlatform");
		}
		try {		
			// Runs before anything else so every visit refreshes the plugin's last-used time. It
			// catches its own exceptions, so a failure there does not stop the request.
			checkAndSetPluginEnabled();
			logger.log(Level.INFO,"Executing Shutdown Operation from Spiceworks for Computer " + computerName + " in " +
					"Domain " + domainName);  //No I18N
			
			// These attributes are set before the gates so the quick-tools page can still name the
			// requested computer when an early return happens.
			request.setAttribute("domainName", domainName);
			request.setAttribute("operationName", operationName);
			request.setAttribute("computerName", computerName);
			request.setAttribute("osPlatform", osPlatform);
			// The counter is bumped before validation, so rejected requests are counted too; for
			// example operationName "wakeOnLan" increments "remoteshutdown.wakeOnLan".
			incrementMETrackParamsForShutdown(operationName);
			
			String loginUserName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(); 
			Integer managedCompCount = InvDBUtil.getInstance().getManagedComputersCount();
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();	
			request.setAttribute("isMSPProd", isMSP);
			request.setAttribute("manageCompCount", managedCompCount);
			request.setAttribute("loginUserName", loginUserName);
			
		       // The customer id comes from the framework's CustomerInfoUtil, a different class
		       // from the admin CustomerInfoUtil that answers isMSP above.
		       Long customerId = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerId();
			// Returns -1 when neither the lookup by name nor the FQDN fallback finds the computer;
			// the gate below tests for that value.
			Long resourceId = getResourceIDForComputer(computerName,domainName,customerId);
			// Evaluated before the MSP check so isValidLicense is on the request whichever gate
			// ends the method.
			boolean isValidLicense = checkProductValidity();
			request.setAttribute("isValidLicense", isValidLicense);
			
			// Gate order matters: MSP, license, unknown computer, user scope, then agent
			// installed. Each gate returns the quick-tools page, and the last three set a distinct
			// flag attribute the page can show.
			if(isMSP) {
				logger.log(Level.INFO,"MSP Edition - Not Supported For Spiceworks");
				return mapping.findForward("spiceQuickToolsPage");
			}	
			if(!isValidLicense) {
				logger.log(Level.INFO,"Product License is expired");
				return mapping.findForward("spiceQuickToolsPage");
			}	
			// The Long is unboxed for this comparison, so a resolved id is compared by value
			// against -1.
			if(resourceId == -1) {		
				logger.log(Level.INFO,"Computer Not Available In DC." + "Computer Name " + computerName + " in " +
						"Domain " + domainName);
				request.setAttribute("computerNotAvailableInDc", "true");		 //No I18N
				return mapping.findForward("spiceQuickToolsPage");
			}
			// Scope is checked before agent state, so a user outside the computer's scope learns
			// nothing about its agent.
			if(!isUserManagingComputer(resourceId)) {
				logger.log(Level.INFO,"User do not have permission to access Computer " + computerName + " in " +
						"Domain " + domainName);
				request.setAttribute("notManagedByUser", "true");		 	//No I18N
				return mapping.findForward("spiceQuickToolsPage");
			}
			// Needs installation status 22 (see isAgentInstalledInComputer); a computer that is
			// known but has no agent stops here.
			if(!isAgentInstalledInComputer(resourceId)) {
				logger.log(Level.INFO,"Agent Not Installed in Computer " + computerName +
						" in Domain " + domainName);
				request.setAttribute("agentNotInstalled", "true");	  	//No I18N
				return mapping.findForward("spiceQuickToolsPage");	
			}
	 
		    // Live status comes from the notification server and is read only after every gate has
		    // passed; it chooses among the four branches below.
		    boolean status = DCApiFactoryProvider.getNotificationServiceAPI().getLiveStatusFromNS(resourceId);
			if(!status && operationName.equalsIgnoreCase("wakeOnLan")){
			    //Apply wake on LAN operation
			    Hashtable computerDomHash = new Hashtable();
			    // Whether the user is an admin is passed to executeWakeUpOperation along with the
			    // login id.
			    Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
				boolean isAdmin = DMUserHandler.isUserInAdminRole(loginId);
				ArrayList selectedResourceIdList = new ArrayList();
				// The single resource id is wrapped twice, as a list for the data-update calls and
				// as a Long[] for executeWakeUpOperation, because those calls take different
				// shapes.
				selectedResourceIdList.add(0, resourceId);
				Long[] resIdsLong = new Long[1];
				resIdsLong[0] = resourceId;
				// Order of the three calls: store the WoL data for the resource, put it in the
				// wake-now table, then run the wake-up. Success is reported once these return
				// without throwing.
				WakeOnLanDataUpdator.updateWolResource(computerDomHash, selectedResourceIdList, customerId);
				//Adding Remote resource into wakeNowTable
				WolToolAction.getInstance().updateResInWakeUpNow(selectedResourceIdList);
				// The page only learns that the wake request was issued; no later check confirms
				// that the machine came up.
				WolToolAction.getInstance().executeWakeUpOperation(resIdsLong, loginId, isAdmin);
				request.setAttribute("operationStatus", "success"); //No I18N
				return mapping.findForward("spiceShutdownPage");
			}
	
			else if(status && operationName.equalsIgnoreCase("wakeOnLan")){
				// An online computer cannot be woken, so the shutdown page gets an error status
				// plus agentLiveStatus to explain why.
				request.setAttribute("operationStatus", "error"); //No I18N
				request.setAttribute("agentLiveStatus", "true");
				return mapping.findForward("spiceShutdownPage");
			}
	
			else if(!status){	
				// Any operation other than wakeOnLan needs a live agent; an offline computer is
				// sent back to quick tools.
				logger.log(Level.INFO,"Agent is not live in Computer " + computerName +
						" in Domain " + domainName);
				request.setAttribute("agentNotLive", "true");	//No I18N
				request.setAttribute("computerName", computerName);		//No I18N
				return mapping.findForward("spiceQuickToolsPage");
			}
			else{	 
				// This branch issues no command itself; it hands resId and the stored shutdown
				// settings to the shutdown page.
				String timeOut = SyMUtil.getSyMParameter("shutdownTimeOut");
				String message = SyMUtil.getSyMParameter("shutdownMessage");
				String shutdownMsgTitle = SyMUtil.getSyMParameter("shutdownMessageTitle");
				// Unset parameters fall back to a 30 timeout and an empty message and title, so
				// the page never receives null.
				if(timeOut==null){
					timeOut = "30";
				}
				if(message==null){
					message = "";
				}
				if(shutdownMsgTitle == null) {
					shutdownMsgTitle = "";
				}
				request.setAttribute("timeOut", timeOut);
				request.setAttribute("message", message);
				request.setAttribute("shutdownMsgTitle", shutdownMsgTitle);
				request.setAttribute("resId",resourceId);
				return mapping.findForward("spiceShutdownPage");
			}
		} catch(Exception e) {
			// Any exception from the steps above is logged with the computer name and the method
			// falls through to return null, so nothing is rendered.
			logger.log(Level.SEVERE,"Exception Occured while invoking shutdown for computer " + computerName +" :"  , e);
		}
		// Reached only after an exception, since every path inside the try returns a forward.
		return null;
	}
	
	/**
	 * Triggers a patch scan on one computer. It has no license gate but adds a container-role
	 * check for PatchMgmt_Read after the agent gate. On success it calls the patch/computers/scan
	 * API and forwards to the patch-scan page.
	 */
	public ActionForward pluginPatchScanAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {	
		String operationName = request.getParameter("operationName");
		String computerName = request.getParameter("computerName");
		String domainName = request.getParameter("domainName");
		String osPlatform = "windows";
		if(request.getParameter("osPlatform") != null){
			osPlatform = request.getParameter("osPlatform");
		}
		try {		
			// Same enable-and-touch step as the other page handlers; it never throws to this
			// method.
			checkAndSetPluginEnabled();
			logger.log(Level.INFO,"Executing Scan Operation from Spiceworks for Computer " + computerName + " in " +
					"Domain " + domainName);  //No I18N
			
			request.setAttribute("domainName", domainName);
		
			// The operation name sent to the page is fixed to "patchScan", whatever the request's
			// operationName parameter holds.
			request.setAttribute("operationName", "patchScan");
	
			request.setAttribute("computerName", computerName);
			request.setAttribute("osPlatform", osPlatform);
			
			String loginUserName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(); 
			Integer managedCompCount = InvDBUtil.getInstance().getManagedComputersCount();
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();	
			request.setAttribute("isMSPProd", isMSP);
			request.setAttribute("manageCompCount", managedCompCount);
			request.setAttribute("loginUserName", loginUserName);
		       Long customerId = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerId();
			// Resolved before the MSP check but only used after it; -1 means the computer is
			// unknown.
			Long resourceId = getResourceIDForComputer(computerName,domainName,customerId);
			// MSP is the only edition gate here; an expired license does not stop a scan request.
			if(isMSP) {
				logger.log(Level.INFO,"MSP Edition - Not Supported For Spiceworks");
				return mapping.findForward("spiceQuickToolsPage");
			}		
			if(resourceId == -1) {		
				logger.log(Level.INFO,"Computer Not Available In DC." + "Computer Name " + computerName + " in " +
						"Domain " + domainName);
				request.setAttribute("computerNotAvailableInDc", "true");		 //No I18N
				return mapping.findForward("spiceQuickToolsPage");
			}
			if(!isUserManagingComputer(resourceId)) {
				logger.log(Level.INFO,"User do not have permission to access Computer " + computerName + " in " +
						"Domain " + domainName);
				request.setAttribute("notManagedByUser", "true");		 	//No I18N
				return mapping.findForward("spiceQuickToolsPage");
			}
			if(!isAgentInstalledInComputer(resourceId)) {
				logger.log(Level.INFO,"Agent Not Installed in Computer " + computerName +
						" in Domain " + domainName);
				request.setAttribute("agentNotInstalled", "true");	  	//No I18N
				return mapping.findForward("spiceQuickToolsPage");	
			}
			
			//checking patch authorization here
			if(!request.isUserInRole("PatchMgmt_Read")){
				// When the user lacks the patch-read role, both flags are false and the page is
				// told scanning is not allowed; no scan is attempted.
				request.setAttribute("operationStatus", false);
				request.setAttribute("authorizeToAccess", false);
				return mapping.findForward("spicePatchScanPage");
			}			
			request.setAttribute("authorizeToAccess", true);
		    // Liveness is checked only after authorization, so an unauthorized user never triggers
		    // a notification-server lookup.
		    boolean status = DCApiFactoryProvider.getNotificationServiceAPI().getLiveStatusFromNS(resourceId);
			if(!status){	
				logger.log(Level.INFO,"Agent is not live in Computer " + computerName +
						" in Domain " + domainName);
				request.setAttribute("agentNotLive", "true");		//No I18N
				request.setAttribute("computerName", computerName);	//No I18N
				return mapping.findForward("spiceQuickToolsPage");
			}	
			
			// createRequestMapper runs before getRequestForUri at every API call site in this
			// class; the lookup then resolves the request definition for module, entity and
			// operation.
			APIRequestMapper.createRequestMapper();
			RequestMapper.Entity.Request request1 = APIRequestMapper.getRequestForUri("patch", "computers", "scan");
			APIRequest apiRequest = new APIRequest();
			// The map carries the API's query parameters by name. resourceids must be a JSONArray
			// even for one computer, as built on the next lines.
			HashMap parameterList = new HashMap();
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(resourceId);
			parameterList.put("resourceids" , jsonArray);
			parameterList.put("module", "patch");
			// The User-Agent entry marks the call as coming from the plugin; every APIRequest
			// built in this class sets the same value.
			parameterList.put("User-Agent","DCSpiceworks");
			parameterList.put("operation", "scan");
			apiRequest.setParameterList(parameterList);
			apiRequest.setRequest(request1);
			apiRequest.setHttpServletRequest(request);
			// The servlet response is not handed to APIUtil; results are read back through
			// getOutput and written out by the caller when needed.
			apiRequest.setHttpServletResponse(null);
			APIUtil apiUtil = new APIUtil();
			apiUtil.handleMethodInvocation(apiRequest);
			JSONObject jsonObject = (JSONObject)apiUtil.getOutput();
			// Reported as success once handleMethodInvocation returns without throwing; the
			// returned JSON is not inspected for an error code.
			request.setAttribute("operationStatus", true);
			return mapping.findForward("spicePatchScanPage");
			
		} catch(Exception e) {
			logger.log(Level.SEVERE,"Exception Occured while invoking shutdown for computer " + computerName +" :"  , e);
		}
		return null;
	}
	
	/* PMP Agent Installation from Spiceworks. */
	public ActionForward pluginAgentInstallation(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// All three parameters must be present because trim is called on each. Mac and Linux use
		// the domain from stored agent settings; Windows validates the given domain and normalises
		// the computer name. The som/computers/addinstallagent API result is then written to the
		// response as JSON.
		String computerName = request.getParameter("computerName").trim();
		String domainName = request.getParameter("domainName").trim();
		String osPlatform = request.getParameter("osPlatform").trim();
		     // Used to look up the per-customer Mac and Linux agent settings and, indirectly, in
		     // the Windows domain checks.
		     Long customerId = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerId();
		Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
		String userName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
	  
		// Stays null unless the platform is mac, linux or windows (case-insensitive); each branch
		// below assigns it.
		String finalDomainName = null;
	    /* Mac Agent Installation check */
		if(osPlatform != null && osPlatform.equalsIgnoreCase("mac")){
			
			// A true result from checkMacAgentSettings is treated as "not configured": a JSON
			// error object is written and no install call is made.
			if(SoMWebClientUtil.checkMacAgentSettings(customerId)) /* Checking Agent Settings */
			{
				JSONObject errorJsonObj = new JSONObject();
				errorJsonObj.put("error_code","6022");
				errorJsonObj.put("error_description","Mac Agent Settings is not Configured");
				response.getWriter().println(errorJsonObj);
				return null;
			}
			// For Mac the caller's domainName is ignored; the MAC_DOMAIN value from the agent
			// settings becomes the target domain.
			Properties macDomainProps = AgentSettingsUtil.getMacAgentDetails(customerId);
			String macDomain = (String) macDomainProps.get("MAC_DOMAIN");
			finalDomainName = macDomain;
		}
		
		/* Linux Agent Installation check */
		if(osPlatform != null && osPlatform.equalsIgnoreCase("linux")){
			
			// Same rule as the Mac branch: true means the Linux settings are missing, so an error
			// object is written and the method ends.
			if(SoMWebClientUtil.checkLinuxAgentSettings(customerId)) /* Checking Agent Settings */
			{
				JSONObject errorJsonObj = new JSONObject();
				errorJsonObj.put("error_code","6023");
				errorJsonObj.put("error_description","Linux Agent Settings is not Configured");
				response.getWriter().println(errorJsonObj);
				return null;
			}
			// For Linux the target domain is the LINUX_DOMAIN property of the stored agent
			// settings.
			Properties linuxDomainProps = AgentSettingsUtil.getLinuxAgentDetails(customerId);
			String linuxDomain = (String) linuxDomainProps.get("LINUX_DOMAIN");
			finalDomainName = linuxDomain;
		}
		
		if(osPlatform != null && osPlatform.equalsIgnoreCase("windows")){
			
			// Returns the given name if it is a known domain, else the Resource name of a managed
			// domain whose AD name matches, else null.
			finalDomainName = validateAndGetADDomain(domainName);
			
			// The literal string "null" is rejected as well as a real null, so a stored or passed
			// "null" text counts as an unknown domain.
			if(finalDomainName == null || finalDomainName.equalsIgnoreCase("null")){
				JSONObject errorJsonObj = new JSONObject();
				errorJsonObj.put("error_code","6024");
				errorJsonObj.put("error_description","Mentioned Domain name is not added in Desktop Central");
				response.getWriter().println(errorJsonObj);
				return null;
			}
			
			// Strips a trailing domain or DNS suffix when needed; for example "PC1.corp.example"
			// with DNS suffix "corp.example" on a non-AD domain becomes "PC1".
			computerName = validateAndGetComputerName(computerName, finalDomainName);
		}
		
		// The install request is built the same way for every platform; only computername,
		// domainname and osplatform differ.
		APIRequestMapper.createRequestMapper();
		RequestMapper.Entity.Request request1 = APIRequestMapper.getRequestForUri("som", "computers", "addinstallagent");
		APIRequest apiRequest = new APIRequest();
		HashMap parameterList = new HashMap();
		parameterList.put("computername", computerName);
		// The domain is always sent uppercased, for example "corp" becomes "CORP".
		parameterList.put("domainname", finalDomainName.toUpperCase());
		parameterList.put("module", "som");
		parameterList.put("userid", userId);
		parameterList.put("operation", "addinstallagent"); //No I18N
		parameterList.put("username", userName);
		parameterList.put("osplatform", osPlatform);
		parameterList.put("User-Agent","DCSpiceworks");
		apiRequest.setParameterList(parameterList);
		apiRequest.setRequest(request1);
		apiRequest.setHttpServletRequest(request);
		apiRequest.setHttpServletResponse(null);
		APIUtil apiUtil = new APIUtil();
		apiUtil.handleMethodInvocation(apiRequest);
		JSONObject jsonObject = (JSONObject)apiUtil.getOutput();
		// The API output is written as is, whether it reports success or an error.
		response.getWriter().println(jsonObject);
		return null;
	}
	
	/* PMP Agent Installation from Spiceworks Client Page. */
	public ActionForward pluginAgentInstallationPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Prepares the agent-install page. The computer name is cut at its first dot, the MSP gate
		// is checked, and the page is told whether an agent is already installed. Unlike the
		// action handlers, there is no license, scope or liveness check.
		String computerName = request.getParameter("computerName");
		String domainName = request.getParameter("domainName");
		String osPlatform = request.getParameter("osPlatform");
		boolean isAlreadyAgentInstalled = false;
		// Keeps only the host part; for example "pc1.example.local" becomes "pc1". The name must
		// be present, since contains is called on it.
		if(computerName.contains(".")){
			computerName = computerName.substring(0, computerName.indexOf("."));
		}
		
		// Touches the plugin's enabled state before the MSP gate, so even rejected visits count as
		// use.
		checkAndSetPluginEnabled();
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();	
		request.setAttribute("isMSPProd", isMSP);
			
		if(isMSP) {
			logger.log(Level.INFO,"MSP Edition - Not Supported For Spiceworks");
			return mapping.findForward("spiceQuickToolsPage");
		}		
		
		Long customerId = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerId();
		// Resolution uses the shortened name, so the FQDN fallback tries "pc1" plus "." plus the
		// domain.
		Long resourceId = getResourceIDForComputer(computerName, domainName, customerId);
		
		// An unknown computer (-1) counts as not installed, and so does a known computer whose
		// status is not 22; only a known, installed computer sets the flag.
		if(resourceId == -1){
			isAlreadyAgentInstalled = false;
		}else if(isAgentInstalledInComputer(resourceId)){
			isAlreadyAgentInstalled = true;
		}
		
		// The page gets the shortened computer name, not the one in the request.
		request.setAttribute("isAgentInstalled", isAlreadyAgentInstalled);
		request.setAttribute("computerName", computerName);
		request.setAttribute("domainName", domainName);
		request.setAttribute("osPlatform", osPlatform);
		return mapping.findForward("spicePMPAgentPage");
	}
	/**
	 * Maps a user-supplied domain to the stored domain name. It first asks DomainHandler whether
	 * the name is known for the current customer and returns it unchanged if so. Otherwise it
	 * looks up ManagedDomain rows whose AD_DOMAIN_NAME equals the input, restricted to the same
	 * customer, and returns the first matching Resource NAME. It returns null when neither
	 * matches.
	 */
	public String  validateAndGetADDomain(String domainName) throws Exception{
		
		boolean isValidDomain = DomainHandler.getInstance().isDomainDetailsAvailableInDB(domainName,com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerId());
		if(isValidDomain){
			return domainName;
		}else{
			
			// The customer criterion on Resource keeps domains of other customers out of the
			// result.
			Criteria crit = new Criteria(Column.getColumn("ManagedDomain", "AD_DOMAIN_NAME"), domainName, QueryConstants.EQUAL,false);
			crit.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerId(), QueryConstants.EQUAL));
			DataObject dataObject = SoMADUtil.getInstance().getManagedDomainsDO(crit);
			// When several managed domains match, getFirstValue returns the first row's name.
			if(!dataObject.isEmpty()){
				return (String)dataObject.getFirstValue("Resource", "NAME");
			}
		}
		return null;
	}
	
	/**
	 * Normalises a computer name against a domain. For AD domains the name is returned if AD
	 * accepts it as an object name; otherwise "." plus the AD domain name is removed and the
	 * result is re-validated. For other domains "." plus the domain's DNS name is removed without
	 * validation. In any other case the name is returned unchanged.
	 */
	public String validateAndGetComputerName(String computerName, String domainName) throws SyMException{
		
		Long customerId = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerId();
		// The AD check uses the current customer, so the same domain name can take different
		// branches for different customers.
		if(SoMHandler.getInstance().isADDomain(domainName,customerId)){
			// The trailing 1 is passed unchanged to every isValidADObjectName call in this method.
			if(ADAccessProvider.getInstance().isValidADObjectName(domainName,computerName,1)){
				return computerName;
			}else{
				// Builds the suffix to strip; with AD domain name "corp.example" the suffix is
				// ".corp.example", so "PC1.corp.example" is tried as "PC1".
				String adDomainName = "." + SoMUtil.getInstance().getADDomainName(domainName);
				if(computerName.contains(adDomainName)){
					String newComputerName = computerName.replace(adDomainName, "").trim();
					if(ADAccessProvider.getInstance().isValidADObjectName(domainName,newComputerName,1)){
						return newComputerName;
					}
				}
			}
		}else{
			// String.replace removes every occurrence of the suffix, not just a trailing one, and
			// the result is then trimmed.
			String dnsSuffix = "." + SoMUtil.getInstance().getDNSForDomain(domainName);
			if(computerName.contains(dnsSuffix)){
				String newComputerName = computerName.replace(dnsSuffix, "").trim();
				return newComputerName;
			}
		}
		// Fallback for names without the suffix, or whose stripped form AD rejects: the input is
		// returned as given.
		return computerName;
	}
	
	/**
	 * Records plugin use in system parameters. If the enabled flag reads "disabled"
	 * (case-insensitive), it becomes "enabled", and the first-enabled time is stored only if that
	 * parameter still reads "--". The last-used time is refreshed on every call. An absent flag
	 * (null) is left alone, and any exception is logged and swallowed.
	 */
	private void checkAndSetPluginEnabled()
	{
		try
		{
			// A null parameter short-circuits the check, so only an explicit "disabled" value
			// triggers the switch.
			if(com.me.devicemanagement.framework.server.util.SyMUtil.getSyMParameter("isSpiceworksPluginEnabled")!=null && (com.me.devicemanagement.framework.server.util.SyMUtil.getSyMParameter("isSpiceworksPluginEnabled").equalsIgnoreCase("disabled")))
			{
				com.me.devicemanagement.framework.server.util.SyMUtil.updateSyMParameter("isSpiceworksPluginEnabled","enabled");
				// Read only after switching to enabled; a real timestamp from an earlier enable is
				// kept because it no longer equals "--".
				String spiceworksPluginEnabledTime = com.me.devicemanagement.framework.server.util.SyMUtil.getSyMParameter("SpiceworksPluginEnabledTime");
				logger.log(Level.INFO,"Spiceworks Plugin is Enabled");
				// Only the "--" value is replaced, so the enable time reflects the first enable,
				// not later re-enables.
				if(spiceworksPluginEnabledTime != null && spiceworksPluginEnabledTime.equals("--"))
				{
					com.me.devicemanagement.framework.server.util.SyMUtil.updateSyMParameter("SpiceworksPluginEnabledTime",String.valueOf(new Date().getTime()));
				}
			}
			// Runs for enabled and disabled states alike; it is skipped only if the reads or
			// updates above throw first.
			updateLastAccessTime();
		}
		catch(Exception e)
		{
			// Swallowed so a parameter-store failure never blocks the page the user asked for.
			logger.log(Level.SEVERE,"Exception Occured while updating Spiceworks Enabled value in system params:" , e);
		}
	}
	
	/**
	 * Stores the current time as epoch milliseconds in decimal text, for example "1700000000000".
	 */
	private void updateLastAccessTime(){
		com.me.devicemanagement.framework.server.util.SyMUtil.updateSyMParameter("SpiceworksPluginLastUsedTime",String.valueOf(new Date().getTime()));
		
	}
	
	/**
	 * Builds the usage counter name from the operation and sends it to METrackParamManager; for
	 * example "shutdown" becomes "remoteshutdown.shutdown".
	 */
	private void incrementMETrackParamsForShutdown(String operationName) 
	{
		// A null operation name concatenates to "remoteshutdown.null" and is still counted.
		operationName = "remoteshutdown." + operationName;								//No I18N
		Properties meTrackProps = new Properties();
		meTrackProps.put("meTrackClassName", "com.adventnet.sym.server.medc.METrackerThirdPartyIntegImpl");	//No I18N
		meTrackProps.put("meTrackParamName", operationName);			//No I18N
		meTrackProps.put("integrationName", "DCSpiceworks");				//No I18N
		// The properties name the tracker class, the counter and the integration; the same three
		// keys are used by every counter call in this class.
		METrackParamManager.incrementMETrackParams(meTrackProps);
	}
	
	/**
	 * Opens the system-manager view for one computer after the same gate chain as shutdown. On
	 * success it forwards to the system-manager page with the resource id and current user;
	 * failures land on quick tools. Exceptions are logged and yield null.
	 */
	public ActionForward pluginSystemMangerAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws MalformedURLException, IOException, JSONException, SyMException, Exception 
	{
		String computerName = request.getParameter("computerName");
		String domainName = request.getParameter("domainName");
		String osPlatform = "windows";
		if(request.getParameter("osPlatform") != null){
			osPlatform = request.getParameter("osPlatform");
		}
	    try {		
	    	checkAndSetPluginEnabled();
	    	logger.log(Level.INFO,"Executing System manager Operation from Spiceworks for Computer " + computerName + " in " +
					"Domain " + domainName);  //No I18N

			// The usage counter is bumped before any gate, so rejected attempts are counted too.
			Properties meTrackProps = new Properties();
			meTrackProps.put("meTrackClassName", "com.adventnet.sym.server.medc.METrackerThirdPartyIntegImpl");		//No I18N
			meTrackProps.put("meTrackParamName", "sysmanager.connect");		//No I18N
			meTrackProps.put("integrationName", "DCSpiceworks");					//No I18N
			METrackParamManager.incrementMETrackParams(meTrackProps);
	    	request.setAttribute("operationName", "systemManager");
	    	
	    	String loginUserName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(); 
			Integer managedCompCount = InvDBUtil.getInstance().getManagedComputersCount();
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();	
			request.setAttribute("isMSPProd", isMSP);
			request.setAttribute("domainName", domainName);
			request.setAttribute("osPlatform", osPlatform);
			request.setAttribute("manageCompCount", managedCompCount);
			request.setAttribute("loginUserName", loginUserName);
			   // Resolved before the edition and license gates but only consulted after them.
			   Long customerId = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerId();
			Long resourceId = getResourceIDForComputer(computerName,domainName,customerId);
				
			// Stored on the request first so the quick-tools page can tell a license failure from
			// the other gates.
			boolean isValidLicense = checkProductValidity();
			request.setAttribute("isValidLicense", isValidLicense);
			if(isMSP) {
				logger.log(Level.INFO,"MSP Edition - Not Supported For Spiceworks");
				return mapping.findForward("spiceQuickToolsPage");
			}	
			if(!isValidLicense) {
				logger.log(Level.INFO,"Product License is expired");
				return mapping.findForward("spiceQuickToolsPage");
			}	
			
			if(resourceId == -1) {			
				 logger.log(Level.INFO,"Computer Not Available In DC." + "Computer Name " + computerName + " in " +
						"Domain " + domainName);
				request.setAttribute("computerNotAvailableInDc", "true");		 	//No I18N
				request.setAttribute("computerName", computerName);		//No I18N
				return mapping.findForward("spiceQuickToolsPage");
			}
			if(!isUserManagingComputer(resourceId)) {
				 logger.log(Level.INFO,"User do not have permission to access Computer " + computerName +
						 " in Domain " + domainName);
				
				request.setAttribute("notManagedByUser", "true");		 		//No I18N
				return mapping.findForward("spiceQuickToolsPage");
			}
			if(!isAgentInstalledInComputer(resourceId)) {
				 logger.log(Level.INFO,"Agent Not Installed in Computer " + computerName +
						" in Domain " + domainName);
				request.setAttribute("agentNotInstalled", "true");	 	 	//No I18N
				request.setAttribute("computerName", computerName);			//No I18N
				return mapping.findForward("spiceQuickToolsPage");	
			}
	 		String currentUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
	
			
		    boolean status = DCApiFactoryProvider.getNotificationServiceAPI().getLiveStatusFromNS(resourceId);
			if(!status){	
				 logger.log(Level.INFO,"Agent is not live in Computer " + computerName + " in Domain " + domainName);
	
				request.setAttribute("agentNotLive", "true");		 		//No I18N
				request.setAttribute("computerName", computerName);			//No I18N
				return mapping.findForward("spiceQuickToolsPage");    
			}
				// These attributes are set only on the success path; the page uses
				// showSystemManager to decide whether to render the manager.
				request.setAttribute("showSystemManager", "true");
				request.setAttribute("computerName", computerName);
	    		request.setAttribute("currentUser", currentUser);
	    		request.setAttribute("resourceId", resourceId);
	    		logger.log(Level.INFO,"Inside Sys Manger");
	    		
			return mapping.findForward("spiceSysManagerPage");
			
		} catch(Exception e) {
			logger.log(Level.SEVERE,"Exception Occured while invoking System Manager for computer "  + computerName+ " :" ,e);
		}
		return null;	
	}
	/**
	 * Opens the chat view for one computer. It runs the same gate chain as shutdown plus a
	 * Patch-edition check. When the agent is live and the check passes, it forwards to the chat
	 * page with the users found for that resource; otherwise it returns to quick tools with
	 * chatInitiate "false".
	 */
	public ActionForward pluginChatAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
	    
	    String computerName = request.getParameter("computerName");
		String domainName = request.getParameter("domainName");
		String osPlatform = "windows";
		if(request.getParameter("osPlatform") != null){
			osPlatform = request.getParameter("osPlatform");
		}
		// Defaults to allowed; replaced below by the Patch-edition result for the resolved
		// resource.
		boolean chatInitiate = true;
		try {
		
			checkAndSetPluginEnabled();
			logger.log(Level.INFO,"Executing Chat Operation from Spiceworks " + computerName + " in " +
					"Domain " + domainName);  //No I18N
			request.setAttribute("computerName", computerName);		 //No I18N
	    	request.setAttribute("operationName", "chat");
			
		
	    	request.setAttribute("domainName", domainName);
						
			// The counter name "Chat" is counted before any gate.
			Properties meTrackProps = new Properties();
			meTrackProps.put("meTrackClassName", "com.adventnet.sym.server.medc.METrackerThirdPartyIntegImpl");	
			meTrackProps.put("meTrackParamName", "Chat");		
			meTrackProps.put("integrationName", "DCSpiceworks");	
			METrackParamManager.incrementMETrackParams(meTrackProps);
			
			String loginUserName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(); 
			Integer managedCompCount = InvDBUtil.getInstance().getManagedComputersCount();
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();	
			request.setAttribute("isMSPProd", isMSP);
			request.setAttribute("manageCompCount", managedCompCount);
			request.setAttribute("loginUserName", loginUserName);

			     Long customerId = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerId();
			Long resourceId = getResourceIDForComputer(computerName,domainName,customerId);
			// Evaluated before the gates, even for an unknown computer (-1); its value is only
			// consulted once all gates and the live check pass.
			chatInitiate = checkPatchEditionLicense(resourceId);
			boolean isValidLicense = checkProductValidity();
			request.setAttribute("isValidLicense", isValidLicense);
			if(isMSP) {
				logger.log(Level.INFO,"MSP Edition - Not Supported For Spiceworks");
				return mapping.findForward("spiceQuickToolsPage");
			}	
			if(!isValidLicense) {
				logger.log(Level.INFO,"Product License is expired");
				return mapping.findForward("spiceQuickToolsPage");
			}	
			if(resourceId == -1) {		
				logger.log(Level.INFO,"Computer Not Available In DC." + "Computer Name " + computerName + " in " +
						"Domain " + domainName);
				request.setAttribute("computerNotAvailableInDc", "true");		 //No I18N
				return mapping.findForward("spiceQuickToolsPage");
			}
			if(!isUserManagingComputer(resourceId)) {
				logger.log(Level.INFO,"User do not have permission to access Computer " + computerName + " in " +
						"Domain " + domainName);
				request.setAttribute("notManagedByUser", "true");		 	//No I18N
				return mapping.findForward("spiceQuickToolsPage");
			}
			if(!isAgentInstalledInComputer(resourceId)) {
				logger.log(Level.INFO,"Agent Not Installed in Computer " + computerName +
						" in Domain " + domainName);
				request.setAttribute("agentNotInstalled", "true");	  	//No I18N
				return mapping.findForward("spiceQuickToolsPage");	
			}


	        String currentUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
		
	        // Chat needs a live agent; an offline computer returns to quick tools with
	        // agentNotLive.
	        boolean status = DCApiFactoryProvider.getNotificationServiceAPI().getLiveStatusFromNS(resourceId);
			if(!status){	
				logger.log(Level.INFO,"Agent is not live in Computer " + computerName + " in Domain " + domainName);
	
				request.setAttribute("agentNotLive", "true");	//No I18N
				request.setAttribute("computerName", computerName);		//No I18N
				return mapping.findForward("spiceQuickToolsPage");    
			}
			else if(chatInitiate) { // license 
				// The users come from DCChatUtil for this resource; the list is sent to the page
				// with its size.
				List usersForResource = DCChatUtil.getInstance().getUsersListForResource(resourceId);
				request.setAttribute("resourceId", resourceId);
				request.setAttribute("usersForResource", usersForResource);
				// An empty list gives a count of 0, but the chat page is still shown.
				int noOfUsersForResource = usersForResource.size();
				request.setAttribute("noOfusersForResource", noOfUsersForResource);
				return mapping.findForward("spiceChatPage");
			}
			else{
				logger.log(Level.INFO,"Dont have Patch License Computer " + computerName + " in Domain " +
						domainName);
	
				// Reached when the product runs in Patch edition and the computer is not among the
				// licensed computers.
				request.setAttribute("chatInitiate", "false");		 //No I18N
				request.setAttribute("computerName", computerName);		//No I18N
				return mapping.findForward("spiceQuickToolsPage");	
			}
		
		} catch(Exception e) {
			logger.log(Level.SEVERE,"Exception Occured while invoking chat for computer " + computerName +" :"  , e);
		}
		return null;
	}

	/** 
	 * Returns true unless the product runs in Patch edition and the computer is not
	 * among the computers licensed for all features.
	 **/
	private boolean checkPatchEditionLicense(Long resID)
	{
		// The empty list is replaced before use in the Patch branch; outside that branch it is
		// never read.
		List computersList=new ArrayList();
		DCLicenseHandler dclh= DCLicenseHandler.getInstance();
		String productType= dclh.getProductType();
		// The product type is compared case-insensitively with "Patch"; any other type allows
		// every computer.
		if(productType.equalsIgnoreCase("Patch"))
		{
			logger.log(Level.INFO,"DC is running in Patch Edition License");
			computersList = ToolsQuickActionsHandler.getInstance().getPatchAllFeatCGComp();
			// List.contains matches with equals, so a hit needs an equal Long id in the list
			// returned by getPatchAllFeatCGComp.
			if(computersList.contains(resID))
			{
				return true;
			}
			else
			{
				return false;
			}	
		}
		else
		{
			return true;
		}
	}

	/**
	 * Any lookup failure propagates to the caller as an exception instead of returning false.
	 */
	private boolean isAgentInstalledInComputer(long resourceId) throws Exception {
		int instStatus = SoMUtil.getInstance().getAgentInstallationStatus(resourceId);
		// 22 is the installed state
		if(instStatus != 22) {
			return false;
		}
		return true;
	}

	/**
	 * Looks the computer up by name, domain and customer through SoMUtil. If that returns null, it
	 * falls back to matching ManagedComputer.FQDN_NAME, which returns -1 when nothing matches.
	 * Callers test the result against -1.
	 */
	private Long getResourceIDForComputer(String computerName, String domainName, Long customerId) throws Exception {
		Long resourceId = -1L;
		// The -1L initialiser is always overwritten here; only the FQDN fallback can produce -1.
		resourceId = SoMUtil.getInstance().getResourceID(computerName, domainName, customerId, 1);
		// Only null triggers the fallback; any non-null id from SoMUtil is returned as is.
		if(resourceId == null) {
			resourceId = getResourceIdForFQDN(computerName,domainName);
		}
		return resourceId;
	}

	/**
	 * Tries two FQDN matches against ManagedComputer, both uppercased. The first is computerName +
	 * "." + domainName, for example "pc1" and "corp" give "PC1.CORP". If that finds nothing,
	 * computerName alone is tried, which covers callers passing a full FQDN as the name. The first
	 * matching row's RESOURCE_ID is returned, or -1 when neither matches.
	 */
	private Long getResourceIdForFQDN(String computerName, String domainName) throws Exception {
		Long resourceId = -1L;
		// With a null domain this becomes "pc1.null", which simply fails to match and moves on to
		// the second query.
		String fqdnName = computerName + "." + domainName;
		Criteria criteria = new Criteria(new Column("ManagedComputer", "FQDN_NAME"), fqdnName.toUpperCase(), QueryConstants.EQUAL);		
		DataObject dataObject =  DataAccess.get("ManagedComputer", criteria);
		if(!dataObject.isEmpty()) {
			Row row = dataObject.getRow("ManagedComputer");
			resourceId = (Long)row.get("RESOURCE_ID");		
		} else {
			// The second query ignores the domain completely and matches the name text alone.
			criteria = new Criteria(new Column("ManagedComputer", "FQDN_NAME"), computerName.toUpperCase(), QueryConstants.EQUAL);
			dataObject = DataAccess.get("ManagedComputer", criteria);
			if(!dataObject.isEmpty()) {
				Row row = dataObject.getRow("ManagedComputer");
				resourceId = (Long)row.get("RESOURCE_ID");		
			}
		}
		 return resourceId;
	}

	private long isComputerAvailableInDC(String computerName, String domainName) throws Exception {
		Long customerId = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerId();
			 Long resID = getResourceIDForComputer(computerName,domainName,customerId);
		return resID; 
	}



	/**
	 * Asks DCCoreUserHandler whether the logged-in user's scope includes the resource. Any
	 * exception, including the NullPointerException raised when a null Boolean is unboxed for the
	 * comparison, is treated as no access. The method returns false in those cases and true
	 * otherwise.
	 */
	private boolean isUserManagingComputer(long resourceId){
		try{
			Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();	
			Boolean isComputerManagedByUser = DCCoreUserHandler.isUserManagingComputer(loginID,resourceId);
			if(isComputerManagedByUser == false){	
				return false;
			}
		}catch(Exception ex){
			// The stack trace goes to standard error, not to the plugin logger.
			ex.printStackTrace();
			return false;  	
		}
		return true;
	}
	/**
	 * Landing page for the plugin's quick tools. It sets the operation name, login user,
	 * managed-computer count, MSP flag and license flag with no per-computer checks, and forwards
	 * to the quick-tools page unless an exception occurs.
	 */
	public ActionForward pluginQuickToolsAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws SyMException {
		String operationName  = request.getParameter("operationName");
		try {
			checkAndSetPluginEnabled();
			logger.log(Level.INFO,"Quick Tools Action");
			request.setAttribute("operationName", operationName);	
			
			String loginUserName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(); 
			Integer managedCompCount = InvDBUtil.getInstance().getManagedComputersCount();
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();	
			request.setAttribute("isMSPProd", isMSP);
			
			boolean isValidLicense = checkProductValidity();
			request.setAttribute("isValidLicense", isValidLicense);
			request.setAttribute("manageCompCount", managedCompCount);
			request.setAttribute("loginUserName", loginUserName);
			// This forward is not blocked by MSP or license; the page reads isMSPProd and
			// isValidLicense itself.
			return mapping.findForward("spiceQuickToolsPage");
			} catch (Exception e) {
				logger.log(Level.SEVERE,"Exception Occured while invoking Quick Actions from HelpDesk:"  ,e);
			}
		return null;
	}
	/**
	 * Opens remote control for one computer. The remote-control settings decide whether the reason
	 * box is shown, and after the usual gates a live, licensed computer gets the remote-control
	 * page with its WAN flag and service status. A Patch-edition computer outside the licensed
	 * list returns to quick tools with rdsInitiate "false".
	 */
	public ActionForward pluginRemoteControlAction(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Both names are also used at the end to look up the remote-desktop service status, not
		// just to resolve the resource id.
		String computerName = request.getParameter("computerName");
		String domainName = request.getParameter("domainName");
		String osPlatform = "windows";
		if(request.getParameter("osPlatform") != null){
			osPlatform = request.getParameter("osPlatform");
		}
		try{	
			String reasonBoxMsg = "";
			// The reason message defaults to an empty string and is echoed back only when the
			// reason box is enabled.
			if(request.getParameter("reasonBoxMsg") != null) {
				reasonBoxMsg = request.getParameter("reasonBoxMsg");
			}
			boolean rdsInitiate=true;
			checkAndSetPluginEnabled();
			logger.log(Level.INFO,"Executing RDS Operation from Spiceworks for Computer " + computerName + " in " +
					"Domain " + domainName);  //No I18N
			request.setAttribute("operationName", "remoteControl");
			
	    	request.setAttribute("domainName", domainName);
			
			Properties meTrackProps = new Properties();
			meTrackProps.put("meTrackClassName", "com.adventnet.sym.server.medc.METrackerThirdPartyIntegImpl");	//No I18N
			meTrackProps.put("meTrackParamName", "remotecontrol.connect");		//No I18N
			meTrackProps.put("integrationName", "DCSpiceworks");				//No I18N
			METrackParamManager.incrementMETrackParams(meTrackProps);
     		String loginUserName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
             logger.log(Level.INFO,"Login user name:"+loginUserName);
     		Integer managedCompCount = InvDBUtil.getInstance().getManagedComputersCount();
     		logger.log(Level.INFO,"Managed Computer Count:"+managedCompCount);
     			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();	
     		request.setAttribute("isMSPProd", isMSP);
     		request.setAttribute("manageCompCount", managedCompCount);
     		request.setAttribute("loginUserName", loginUserName);
     			// This lookup uses the admin CustomerInfoUtil, while the settings below use the
     			// framework class; both ids are used in this method.
     			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			Long resourceId = getResourceIDForComputer(computerName,domainName,customerID);
			request.setAttribute("resourceID", resourceId);
			rdsInitiate = checkPatchEditionLicense(resourceId);
			boolean isValidLicense = checkProductValidity();
			request.setAttribute("isValidLicense", isValidLicense);
			if(isMSP) {
				logger.log(Level.INFO,"MSP Edition - Not Supported For Spiceworks");
				return mapping.findForward("spiceQuickToolsPage");
			}
						
			if(!isValidLicense) {
				logger.log(Level.INFO,"Product License is expired");
				return mapping.findForward("spiceQuickToolsPage");
			}	
			// The customer whose remote-control settings are read below; the id is also logged.
			Long customerId = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerId();
			logger.log(Level.INFO,"CustomerID :"+customerId);
			// Settings are read before the computer gates, so the reason-box attributes are set
			// even when a gate later rejects the computer.
			HashMap settingsHash=RDSUtil.getInstance().getRCSettingsHash(customerId);
			// IS_REASONBOX_ENABLED must be present as an Integer; a missing value throws, which
			// the outer catch turns into a null forward.
			String reasonBox = ((Integer) settingsHash.get("IS_REASONBOX_ENABLED")).toString();
			
			// The reason box is enabled only when the setting's text is exactly "100"; any other
			// value sets reasonBox to "false".
			if(reasonBox != null && reasonBox.equals("100") && !reasonBox.isEmpty()) {
				request.setAttribute("reasonBox", "true");
				request.setAttribute("reasonBoxMsg", reasonBoxMsg);
			} else {
				request.setAttribute("reasonBox", "false");
			}
				// Set here, before the gates, so every quick-tools return below still names the
				// computer.
				request.setAttribute("computerName", computerName);			
			if(resourceId == -1) {		
				 logger.log(Level.INFO,"Computer Not Available In DC." + "Computer Name " + computerName + " in " +
						"Domain " + domainName);
				request.setAttribute("computerNotAvailableInDc", "true");		 //No I18N
				return mapping.findForward("spiceQuickToolsPage");
			}
			if(!isUserManagingComputer(resourceId)) {
				 logger.log(Level.INFO,"User do not have permission to access Computer " + computerName + " in " +
						"Domain " + domainName);
				request.setAttribute("notManagedByUser", "true");		 	//No I18N
				return mapping.findForward("spiceQuickToolsPage");
			}
			if(!isAgentInstalledInComputer(resourceId)) {
				logger.log(Level.INFO,"Agent Not Installed in Computer " + computerName +
						" in Domain " + domainName);
				request.setAttribute("agentNotInstalled", "true");	  	//No I18N
				return mapping.findForward("spiceQuickToolsPage");	
			}
			logger.log(Level.INFO,"Resource Id:"+resourceId);
			boolean status = DCApiFactoryProvider.getNotificationServiceAPI().getLiveStatusFromNS(resourceId);
			if(!status){	
				logger.log(Level.INFO,"Agent is not live in Computer " + computerName + " in Domain " + domainName);
				request.setAttribute("agentNotLive", "true");	//No I18N
				request.setAttribute("computerName", computerName);	//No I18N
				return mapping.findForward("spiceQuickToolsPage");    
			}	
			else if(rdsInitiate) { // license
				boolean isWANResource=false;
				String ip="";
				HashMap resMap = new HashMap();
				if(resourceId != -1) {
					resMap = RDSUtil.getInstance().getResourceMap(resourceId);
					ip = (String) resMap.get("ipAddress");
					if(resMap.get("isWanResource") != null) {
						// The WAN flag is taken from the resource map only when present; a missing
						// entry leaves it false.
						isWANResource = (Boolean) resMap.get("isWanResource");
					}
				}
									 
		            Long userID=0L;
					int servicestatus=1;
					userID=ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
		
					// The status is looked up by domain and computer name for the current user;
					// the default of 1 only matters if this line is removed.
					servicestatus = RDSUtil.getInstance().getRDSServiceStatusFromDB(domainName,computerName,userID);
		    		request.setAttribute("servicestatus", servicestatus);			           
		    		request.setAttribute("isWANResource", isWANResource);	
					return mapping.findForward("spiceRemoteControlPage");
			}
			else{
				logger.log(Level.INFO,"Dont have Patch License Computer " + computerName + " in Domain " + domainName);
	
				request.setAttribute("rdsInitiate", "false");		 //No I18N
				request.setAttribute("computerName", computerName);		//No I18N
				return mapping.findForward("spiceQuickToolsPage");	
			}
			}catch(Exception e){
				logger.log(Level.SEVERE,"Exception Occured while invoking RDS for computer " + computerName +" :" ,e);		
			}
		return null;
	}
	
	/**
	 * Loads the software-deployment page. After the MSP and license gates it fills the computer
	 * details from the request, marks whether the ticket already has an active software
	 * configuration, and adds the total package count. Exceptions, including a non-numeric
	 * ticketId, are logged and give a null forward.
	 */
	public ActionForward loadSwDeploymentPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		long ticketId = -1l;
		boolean isSDConfigExists = false;
		try{ 
			logger.log(Level.INFO,"Loading Software Deployment Page");
			checkAndSetPluginEnabled();
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();	
			request.setAttribute("isMSPProd", isMSP);
			boolean isValidLicense = checkProductValidity();
			request.setAttribute("isValidLicense", isValidLicense);
			
			if(isMSP) 
			{
				logger.log(Level.INFO,"MSP Edition - Not Supported For Spiceworks");
				return mapping.findForward("spiceQuickToolsPage");
			}	
			
			if(!isValidLicense) 
			{
				logger.log(Level.INFO,"Product License is expired");
				return mapping.findForward("spiceQuickToolsPage");
			}
			
			// Runs before the ticket lookup; it also parses ticketId and stores it, along with the
			// computer list and templates, as request attributes.
			analyseAndSetComputerValues(request);
			
			if(request.getParameter("ticketId") != null) 
			{
				// The ticket id must be numeric; Long.valueOf throws otherwise, and the catch
				// below turns that into a null forward.
				ticketId = Long.valueOf(request.getParameter("ticketId"));
			}
			
			if(ticketId != -1) 
			{
				// Skipped for -1, so a visit without a ticket shows no existing view.
				isSDConfigExists = checkIfConfigAlreadyExists(ticketId, "software");
			}
			request.setAttribute("showView", isSDConfigExists);		//No I18N
			
	             // A null criteria counts every SWPackage row, with no filter by customer or
	             // platform.
	             int totalPackageCount = DBUtil.getRecordCount("SWPackage", "PACKAGE_ID", (Criteria) null);
	
			request.setAttribute("totalPackageCount", totalPackageCount);		//No I18N
			return mapping.findForward("spiceSwDeploymentPage");
		}catch(Exception e){
			logger.log(Level.SEVERE,"Exception occurred while loading software deployment page in Spiceworks ", e);		
		}
		return null;
	}
	
	/**
	 * Builds the computer list and template attributes shared by the deployment and automation
	 * pages. The jsonObj parameter is URL-decoded and parsed; its "computers" value must be a
	 * string that holds a JSON array, for example
	 * {"computers":"[{\"computerName\":\"pc1\",\"domainName\":\"corp\"}]"}. Each entry becomes a
	 * Hashtable: full details when the computer is known and has an installed agent, placeholder
	 * values otherwise. Without jsonObj the list is empty.
	 */
	public void analyseAndSetComputerValues(HttpServletRequest request) throws Exception
	{
		long ticketId = -1l;
		ArrayList newCompJsonArray = new ArrayList();
		 Long customerId = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerId();
		boolean fromInvPage = false;
		boolean isInvCompManagedByDC = false;
		if(request.getParameter("ticketId") != null) 
		{
			ticketId = Long.valueOf(request.getParameter("ticketId"));
		}
		if(request.getParameter("fromInvPage") != null)
		{
			// Boolean.valueOf gives true only for "true" (ignoring case); any other text gives
			// false.
			fromInvPage = Boolean.valueOf(request.getParameter("fromInvPage"));
		}
	
		if(request.getParameter("jsonObj") != null) 
		{
			// The decoded text must be valid JSON; a parse failure propagates to the calling page
			// handler.
			String jsonObj = URLDecoder.decode(request.getParameter("jsonObj"),"UTF-8");
			JSONObject jsonObject2 = new JSONObject(jsonObj);
			// The cast requires "computers" to be a JSON string; a nested array instead of a
			// string throws ClassCastException.
			String jsonVal = (String)jsonObject2.get("computers");
			JSONArray compJsonArray = new JSONArray(jsonVal);
			int length = compJsonArray.length();
			for(int iValue=0; iValue<length; iValue++)
			{
				JSONObject jsonObject = (JSONObject)compJsonArray.get(iValue);
				String computerName = jsonObject.getString("computerName");
				String domainName = jsonObject.getString("domainName");
				String ipAddress = "--";
				String loggedOnUsers = "--";
				String osName = "--";
				  // Each computer is resolved one by one, so a long list costs one lookup, and
				  // possibly a notification-server call, per entry.
				  Long resourceId = getResourceIDForComputer(computerName, domainName, customerId);
				// Both conditions are needed: unknown (-1) or agent-less computers get the
				// placeholder entry built below.
				if(resourceId != -1 && isAgentInstalledInComputer(resourceId))
				{
					// Live status is included only for managed computers; placeholders report
					// liveStatus 0.
					boolean status = DCApiFactoryProvider.getNotificationServiceAPI().getLiveStatusFromNS(resourceId);
					// Stays 0 when no Computer row exists for the resource; otherwise it is the
					// row's OS_PLATFORM value.
					int osPlatform = 0;
					DataObject dataObject = DataAccess.get("Computer", new Criteria(new Column("Computer", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)); //No I18N
					if(!dataObject.isEmpty()) 
					{
						Row row = dataObject.getRow("Computer");
						osPlatform = (Integer)row.get("OS_PLATFORM");		//No I18N
					}
					ComputerDetails computerDetails = new ComputerDetails(resourceId);
					ipAddress = computerDetails.getIPAddress();
					loggedOnUsers = computerDetails.getLoggedOnUsers();
					osName = computerDetails.getOSName();
					// A single managed computer is enough to set isInvCompManagedByDC, and only
					// when the request came from the inventory page.
					if(fromInvPage)
					{
						isInvCompManagedByDC = true;
					}
					Hashtable jsonObject1 = new Hashtable();
					jsonObject1.put("computerName", computerName);		//No I18N
					jsonObject1.put("domainName", domainName);			//No I18N
					jsonObject1.put("resourceId", resourceId);			//No I18N
					jsonObject1.put("liveStatus", status);				//No I18N	
					jsonObject1.put("osPlatform", osPlatform);			//No I18N	
					// Evaluates to true in this branch, since the guard above already required an
					// installed agent.
					jsonObject1.put("isManage", isAgentInstalledInComputer(resourceId));	//No I18N
					jsonObject1.put("osName", osName);
					jsonObject1.put("loggedOnUsers", loggedOnUsers);
					jsonObject1.put("ipAddress", ipAddress);
					// Per-user scope is reported, not enforced: computers outside the user's scope
					// are still listed, with computerScope false.
					jsonObject1.put("computerScope", isUserManagingComputer(resourceId));	//No I18N
					newCompJsonArray.add(jsonObject1);
				}
				else
				{
					// Placeholder entries carry resourceId -1, "--" for OS, users and IP, isManage
					// and computerScope false, and no osPlatform key.
					Hashtable jsonObject1 = new Hashtable();
					jsonObject1.put("computerName", computerName);		//No I18N
					jsonObject1.put("domainName", domainName);			//No I18N
					jsonObject1.put("resourceId", -1);					//No I18N
					// The integer 0 stands in for the live flag here, while managed entries store
					// a boolean.
					jsonObject1.put("liveStatus", 0);					//No I18N
					jsonObject1.put("isManage", false);					//No I18N
					jsonObject1.put("osName", osName);
					jsonObject1.put("loggedOnUsers", loggedOnUsers);
					jsonObject1.put("computerScope", false);	//No I18N
					jsonObject1.put("ipAddress", ipAddress);
					newCompJsonArray.add(jsonObject1);
				}
			}
		}
		// Entries keep the order of the incoming JSON array.
		request.setAttribute("computerDetails", newCompJsonArray);
		request.setAttribute("ticketId", ticketId);
		request.setAttribute("fromInvPage", fromInvPage);				
		request.setAttribute("isInvCompManagedByDC", isInvCompManagedByDC);
		
		// Templates are listed per customer; when the list is null, neither templatesList nor
		// defaultTemplateId is set.
		List templatesList = DeploymentTemplateHandler.getInstance().getTemplatesList(customerId);
		Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
		if(templatesList != null)
		{
			request.setAttribute("templatesList",templatesList);
			Long defaultTemplateId = DeploymentTemplateHandler.getInstance().getDefaultTemplateId(customerId, userID, request);
			// -1 means the user has no default template, so the default of the DC-SYSTEM-USER
			// account is used instead.
			if(defaultTemplateId == -1l)
			{
				// The fallback may also return -1, which is passed to the page unchanged.
				Long systemUserId = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
				defaultTemplateId = DeploymentTemplateHandler.getInstance().getDefaultTemplateId(customerId, systemUserId, request);
			}
			request.setAttribute("defaultTemplateId", defaultTemplateId);
		}
		
		// Task sharing off gives "myview", on gives "globalview"; checkIfConfigAlreadyExists
		// applies the same split when it filters by user.
		if(!SYMClientUtil.getTaskSharingSetting()) {
			request.setAttribute("viewByUser", "myview");
		} else {
			request.setAttribute("viewByUser","globalview");
		}
	}
	
	/**
	 * Returns true when the ticket is mapped to at least one collection that has COLLECTION_STATE
	 * 0 and holds a configuration of the given kind. The query joins the ticket mapping to
	 * Collection, its config data and its user mapping. "software" selects the software config
	 * ids; any other value selects the patch ids. With task sharing off, only collections last
	 * modified by the current user count.
	 */
	private boolean checkIfConfigAlreadyExists(long ticketId, String configType  ) throws Exception
	{
		// The query starts from the ticket mapping table, so only collections linked to a plugin
		// ticket can match.
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("IntegrationTicketCollnMapping"));							//No I18N
		Join spwCollnJoin = new Join("IntegrationTicketCollnMapping", "Collection", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN);	//No I18N
		Join cfgDataToCollnJoin = new Join("Collection", "CfgDataToCollection", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN);	//No I18N
		Join configDataJoin = new Join("CfgDataToCollection", "ConfigData", new String[] {"CONFIG_DATA_ID"}, new String[] {"CONFIG_DATA_ID"}, Join.INNER_JOIN);	//No I18N
		// An inner join, so a collection without a DCUsersCollectionMapping row never matches,
		// even when task sharing is on.
		Join dcUserCollnJoin = new Join("Collection", "DCUsersCollectionMapping", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN);	//No I18N
		
		selectQuery.addJoin(spwCollnJoin);
		selectQuery.addJoin(cfgDataToCollnJoin);
		selectQuery.addJoin(configDataJoin);
		selectQuery.addJoin(dcUserCollnJoin);

		Criteria spwTicketCrit = new Criteria(Column.getColumn("IntegrationTicketCollnMapping", "TICKET_ID"), ticketId, QueryConstants.EQUAL);		//No I18N
		// State 0 is matched literally; collections in any other state are ignored.
		Criteria collnStateCrit = new Criteria(Column.getColumn("Collection","COLLECTION_STATE"), 0, QueryConstants.EQUAL);						//No I18N
		Criteria criteria = spwTicketCrit.and(collnStateCrit);
		
		// The user filter is added only when sharing is off, matching the myview/globalview rule
		// in analyseAndSetComputerValues.
		if(!SYMClientUtil.getTaskSharingSetting()) {
			Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			criteria = criteria.and(new Criteria(Column.getColumn("DCUsersCollectionMapping","LAST_MODIFIED_USER_ID"),userID, QueryConstants.EQUAL));		//No I18N
		} 
		Criteria totalCrit = null;
		// Compared case-insensitively; the two callers pass "software" and "patch".
		if(configType.equalsIgnoreCase("software")) 
		{
			// software package config ids for windows, mac and linux
			Criteria windowsConfigCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), 124, QueryConstants.EQUAL);
			Criteria macConfigCrit = windowsConfigCrit.or(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), 451, QueryConstants.EQUAL));
			Criteria linuxConfigCrit = macConfigCrit.or(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), 803, QueryConstants.EQUAL));
			totalCrit = criteria.and(linuxConfigCrit);
		}
		else 
		{
			// patch install, uninstall, mac and linux config ids
			Criteria windowsInstallConfigCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), 151, QueryConstants.EQUAL);
			Criteria windowsUninstallConfigCrit = windowsInstallConfigCrit.or(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), 153, QueryConstants.EQUAL));
			Criteria macConfigCrit = windowsUninstallConfigCrit.or(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), 800, QueryConstants.EQUAL));
			Criteria linuxConfigCrit = macConfigCrit.or(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), 401, QueryConstants.EQUAL));
			totalCrit = criteria.and(linuxConfigCrit);
		}
		// Only two columns are selected because the result is used just for an emptiness check.
		selectQuery.addSelectColumn(Column.getColumn("IntegrationTicketCollnMapping", "TICKET_ID"));			//No I18N
		selectQuery.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));							//No I18N
		selectQuery.setCriteria(totalCrit);
		DataObject dataObject = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get(selectQuery);
		// Any matching row, whatever its count, makes the result true.
		if(!dataObject.isEmpty()) 
		{
			return true;
		}
		return false;
	}

	/**
	 * Deploys one software package to one computer from a JSON request body. It requires an
	 * installed agent (status 22), builds the swdeployment/deploy/addconfig parameters, and writes
	 * the API output to the response. When the output has a collID and the ticket id is not -1, it
	 * links that collection to the ticket. Exceptions are logged and give null.
	 */
	public ActionForward pluginInitiateSwDeployment(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException
	{ 
		BufferedReader reader=null;
		try{
		   // The body is rebuilt line by line with "\n" after each line, which is enough for JSON
		   // parsing.
		   StringBuilder sb = new StringBuilder();
		    reader = request.getReader();
		    String line;
		    while ((line = reader.readLine()) != null) {
		        sb.append(line).append('\n');
		    }
		    // Missing keys surface later as JSONException from get, which the catch below logs.
		    JSONObject requestJson = new JSONObject(sb.toString());
		    logger.log(Level.INFO,"Initiating Software Deployment");
		    APIRequestMapper.createRequestMapper();
		    RequestMapper.Entity.Request request1 = APIRequestMapper.getRequestForUri("swdeployment", "deploy", "addconfig");
		    APIRequest apiRequest = new APIRequest();
		    HashMap parameterList = new HashMap();
		    
		    // The String casts need isModify, operationType, installAs, ticketId and templateId to
		    // be sent as JSON strings, for example "isModify":"true"; a boolean value would throw
		    // ClassCastException.
		    String toModify =  (String)requestJson.get("isModify");
		    String operationType = (String)requestJson.get("operationType");
		    // String.valueOf accepts resourceId as either a JSON number or a numeric string, for
		    // example 101 or "101".
		    long resourceId = Long.parseLong(String.valueOf(requestJson.get("resourceId")));
		    int instStatus = SoMUtil.getInstance().getAgentInstallationStatus(resourceId);
		    
			// The agent check is repeated here because this endpoint is called directly with a
			// resource id and skips the page gates; failure writes error code 1002.
			if(instStatus != 22) 
			{
				JSONObject errorJsonObj = new JSONObject();
				errorJsonObj.put("error_code","1002");
				errorJsonObj.put("error_description","Agent is not installed or uninstalled from resource");
				response.getWriter().println(errorJsonObj);
				return null;
			}
		    
			// The domain comes from the stored computer details, not from the request, so a wrong
			// domain in the body cannot redirect the target.
			ComputerDetails computerDetails = new ComputerDetails(resourceId);
			String domainName = computerDetails.getDomainName();
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(domainName);
			// Target shape sent to the API:
			// [{"domains":[domain],"filter":{"type":"domain","values":[{"value":computerName,"domain":domain}]}}].
			JSONObject compObj = new JSONObject();
			compObj.put("value", requestJson.get("computerName"));
			compObj.put("domain", domainName);
			JSONArray jsonArray1 = new JSONArray();
			jsonArray1.put(compObj);
			JSONObject filteObj = new JSONObject();
			filteObj.put("type", "domain");
			filteObj.put("values", jsonArray1);
			JSONObject targetObj = new JSONObject();
			targetObj.put("domains", jsonArray);
			targetObj.put("filter", filteObj);
			// The targets array holds a single target object, so each call deploys to exactly one
			// computer.
			JSONArray jsonArray2 = new JSONArray();
			jsonArray2.put(targetObj);
			JSONObject packageObj = new JSONObject();
			packageObj.put("package_id", requestJson.get("swPackageId"));
			packageObj.put("operation_type", requestJson.get("operationType"));
			// installAs must be present; the string "null" and any value other than "run_as" both
			// install as "system".
			String installAsProps = (String) requestJson.get("installAs");
			// Only "run_as" (any case) adds a run_as object carrying the sdUserName and sdPassword
			// values from the body.
			if(!installAsProps.equalsIgnoreCase("null")){
				if(installAsProps.equalsIgnoreCase("run_as")){	
					packageObj.put("install_as", "run_as");
					JSONObject runAsObj = new JSONObject();
					runAsObj.put("user_name", requestJson.get("sdUserName"));
					runAsObj.put("password", requestJson.get("sdPassword"));
					packageObj.put("run_as", runAsObj);
				}
				else
				{
					packageObj.put("install_as", "system");
				}
			}
			else
			{
				packageObj.put("install_as", "system");
			}
			JSONArray packageArray = new JSONArray();
			packageArray.put(packageObj);
			parameterList.put("os", requestJson.get("osPlatform"));
			parameterList.put("modify", requestJson.get("isModify"));
			// config_id is forwarded only when isModify is "true" and the key is present;
			// otherwise a new configuration is created.
			if(toModify.equalsIgnoreCase("true"))
			{
				if(requestJson.has("config_id"))
				{
		    		parameterList.put("config_id", requestJson.get("config_id"));
		    	}
			}
			// Every configuration made through this endpoint gets the same name.
			parameterList.put("config_name","SpiceworksConfig");
			parameterList.put("targets", jsonArray2);
			parameterList.put("packages", packageArray);
			parameterList.put("loginid",  SYMClientUtil.getLoginId(request)); 
			parameterList.put("username", SYMClientUtil.getCurrentlyLoggedInUserName(request));
			parameterList.put("User-Agent","DCSpiceworks");
			parameterList.put("module", "swdeployment");
			// A templateId of "-1" means no template and is left out of the parameters.
			if(requestJson.has("templateId"))
			{
				String templateId = (String)requestJson.get("templateId");
				if(!templateId.equalsIgnoreCase("-1"))							//No I18N
				{
					parameterList.put("templateid", requestJson.get("templateId"));
				}
			}
			apiRequest.setParameterList(parameterList);
			apiRequest.setRequest(request1);
			apiRequest.setHttpServletRequest(request);
			apiRequest.setHttpServletResponse(null);
			APIUtil apiUtil = new APIUtil();
			apiUtil.handleMethodInvocation(apiRequest);
			// The client receives the API output before the ticket mapping is attempted, so a
			// mapping failure does not change the response.
			response.getWriter().print(apiUtil.getOutput());
			 JSONObject jsonObject = (JSONObject)apiUtil.getOutput();
			 // ticketId must be a numeric string; -1 means the request has no ticket and nothing
			 // is mapped.
			 Long ticketID = Long.valueOf((String)requestJson.get("ticketId"));
			 // Without collID in the output, for example after an API error, no mapping is
			 // written.
			 if(jsonObject.has("collID"))
			{
				if(ticketID != -1)
			 	{
					// The cast needs the API output to hold collID as a Long.
					Long collID = (Long)jsonObject.get("collID");
					addOrUpdateSPWTicketToCollnRel(collID, ticketID);
				}
			}
		}catch(Exception ex){
			logger.log(Level.SEVERE,"Exception occured while deploying software from Spiceworks :", ex);		
			return null;
		} 
		finally
		{
			reader.close();
			
		}
		return null;
	}
	
	/**
	 * This method is responsible to map or update the ticket to its collection.
	 */
	private void addOrUpdateSPWTicketToCollnRel(Long collId, Long ticketID)
	{
		// Upserts the link between a plugin ticket and a deployment collection, keyed on the pair.
		// When no row exists, a new row is added to the empty DataObject that was returned and
		// inserted. When one exists, the same values are written back, which in effect refreshes
		// only PRODUCT_ID. Errors are logged as a warning and swallowed.
		try
		{
			Criteria ticketIdCrit = new Criteria(Column.getColumn("IntegrationTicketCollnMapping", "TICKET_ID"), ticketID, QueryConstants.EQUAL);	//No I18N
			Criteria collnIdCrit = new Criteria(Column.getColumn("IntegrationTicketCollnMapping", "COLLECTION_ID"), collId, QueryConstants.EQUAL); 	//No I18N
			Criteria ticketCollnRelCrit = ticketIdCrit.and(collnIdCrit);
			// Matching needs both ids, so one ticket can be linked to several collections, one row
			// each.
			DataObject dataObject = DataAccess.get("IntegrationTicketCollnMapping", ticketCollnRelCrit);				//No I18N
			// The empty DataObject from the lookup is reused as the container for the insert.
			if(dataObject.isEmpty())
			{
				Row row = new Row("IntegrationTicketCollnMapping");															//No I18N
				row.set("PRODUCT_ID", spiceworksProductId);																	//No I18N
				row.set("TICKET_ID", ticketID);																				//No I18N
				row.set("COLLECTION_ID", collId);																			//No I18N
				dataObject.addRow(row);
				DataAccess.add(dataObject);
			}
			else
			{
				// getRow returns the first matching row; with a unique pair there is only one.
				Row row = dataObject.getRow("IntegrationTicketCollnMapping");												//No I18N
				row.set("PRODUCT_ID", spiceworksProductId);																	//No I18N
				row.set("TICKET_ID", ticketID);																				//No I18N
				row.set("COLLECTION_ID", collId);																			//No I18N
				dataObject.updateRow(row);
				DataAccess.update(dataObject);
			}
		}
		catch(Exception e)
		{
			// Swallowed so the deployment response already sent to the client is not affected.
			logger.log(Level.WARNING,"Error Occured while mapping ticket with Collection :" + e);							//No I18N
		}
	}
	
	/**
	 * Loads the patch-deployment page. After the MSP and license gates it builds the shared
	 * computer attributes and marks whether the ticket already has an active patch configuration.
	 * Unlike the software page it adds no package count, and exceptions are logged with a null
	 * forward.
	 */
	public ActionForward loadPatchDeploymentPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		long ticketId = -1l;
		boolean isPatchConfigExists = false;
		try{
			checkAndSetPluginEnabled();
			logger.log(Level.INFO,"Loading Patch Deployment Page");
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();	
			request.setAttribute("isMSPProd", isMSP);
			boolean isValidLicense = checkProductValidity();
			request.setAttribute("isValidLicense", isValidLicense);
				
			if(isMSP) 
			{
					logger.log(Level.INFO,"MSP Edition - Not Supported For Spiceworks");
					return mapping.findForward("spiceQuickToolsPage");
				}	
			
			if(!isValidLicense) 
			{
				logger.log(Level.INFO,"Product License is expired");
				return mapping.findForward("spiceQuickToolsPage");
			}	
			
			// Parsed before analyseAndSetComputerValues, which parses and stores the same
			// parameter again.
			if(request.getParameter("ticketId") != null)
			{
				ticketId = Long.valueOf(request.getParameter("ticketId"));
			}
			// Sets computerDetails, ticketId, templates and viewByUser on the request for the
			// patch page.
			analyseAndSetComputerValues(request);
			if(ticketId != -1) 
			{
				// The "patch" type selects the patch install, uninstall, Mac and Linux config ids
				// in the lookup.
				isPatchConfigExists = checkIfConfigAlreadyExists(ticketId, "patch");
			}
			request.setAttribute("showView", isPatchConfigExists);		//No I18N
			return mapping.findForward("spicePatchDeploymentPage");
		}catch(Exception e){
			logger.log(Level.SEVERE,"Exception occurred while loading Patch Management page in Spiceworks ", e);		
		}
		return null;
	}
	
	/**
	 * Writes the deployment template mapped to the given collection as JSON, or -1 when none is mapped.
	 */
	
	public ActionForward getDeploymentTemplateForColln(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		// Writes JSON with templateId and templateName for the template linked to the collection,
		// or the number -1 when the collection has none. The id is passed as the raw parameter
		// string into the criteria.
		String collId = request.getParameter("collId");							//No I18N
		// Only the first CollnToDeployTemplate row is read below, so a collection is expected to
		// have at most one template link.
		DataObject dataObject = DataAccess.get("CollnToDeployTemplate", new Criteria(new Column("CollnToDeployTemplate","COLLECTION_ID"),collId,QueryConstants.EQUAL));	//No I18N
		if(!dataObject.isEmpty())
		{
			Row row = dataObject.getRow("CollnToDeployTemplate");				//No I18N
			// The stored template id is unboxed to a long; a null TEMPLATE_ID would throw.
			long templateId = (Long)row.get("TEMPLATE_ID");						//No I18N
			String templateName = new DeploymentTemplateHandler().getTemplateName(templateId);
			JSONObject templateDetails = new JSONObject();
			templateDetails.put("templateId",templateId);						//No I18N
			templateDetails.put("templateName",templateName);					//No I18N
			response.getWriter().println(templateDetails.toString());
			return null;
		}
		// -1 is written as plain text, so the client must treat a bare number as "no template".
		response.getWriter().println(-1);
		return null;
	}

	/**
	 * Starts a patch install or uninstall from a JSON body. Bracketed id lists are turned into
	 * JSON arrays, the patch API parameters are built, and the output is written back. When the
	 * output holds a collID and the ticket id is not -1, that collection is linked to the ticket.
	 * Exceptions are logged and give null.
	 */
	public ActionForward pluginInitiatePatchDeployment(ActionMapping mapping, ActionForm form, HttpServletRequest request,	
			HttpServletResponse response) throws Exception
	{		
		BufferedReader reader=null;
		try
		{
		   // The body is read fully before parsing; a JSON syntax error ends in the catch below.
		   StringBuilder sb = new StringBuilder();
		    reader = request.getReader();
		    String line;
		    while ((line = reader.readLine()) != null) {
		        sb.append(line).append('\n');
		    }
		    logger.log(Level.INFO,"Initiating Patch Deployment");
		    JSONObject requestJson = new JSONObject(sb.toString());
		    APIRequestMapper.createRequestMapper();
		    // Picks the endpoint: install by default, uninstall only when operationType equals
		    // "uninstallpatch" (any case).
		    String operationType = (String) requestJson.get("operationType");
		    RequestMapper.Entity.Request request1 = APIRequestMapper.getRequestForUri("patch", "installpatch", "installpatch");
		    // The operation parameter is chosen separately further down, where anything other than
		    // "installpatch" becomes "uninstallpatch".
		    if(operationType.equalsIgnoreCase("uninstallpatch")){
		    	request1 = APIRequestMapper.getRequestForUri("patch","uninstallpatch", "uninstallpatch");
		    }
		    APIRequest apiRequest = new APIRequest();
		    HashMap parameterList = new HashMap();
		    String toModify = (String) requestJson.get("isModify");
		    // resourceIds arrives as one string such as "[101, 102]", not as a JSON array.
		    String resourceId = (String) requestJson.get("resourceIds");
		    // Strips brackets and whitespace and splits on commas: "[101, 102]" becomes
		    // "101","102" and then [101,102]. An empty string leaves one empty token, which
		    // Long.valueOf rejects, sending the request to the catch.
		    String resourceIds[] = resourceId.replaceAll("\\[","").replaceAll("\\]","").replaceAll("\\s","").split(",");
		    JSONArray resIdInJson = new JSONArray();
		    for(int i=0;i<resourceIds.length;i++){
		    	resIdInJson.put(Long.valueOf(resourceIds[i]));	
		    
		    }
		    // Patch ids are sent only when deployAllValue is "false"; any other value leaves
		    // patchids out of the parameters.
		    String deployAllValue = (String) requestJson.get("deployAllValue");	
		    if(deployAllValue != null && deployAllValue.equalsIgnoreCase("false")){
		    	 String patchId = (String) requestJson.get("patchIds");
				 // Parsed like the resource ids but into ints; for example "[7,9]" becomes [7,9].
				 String patchIds[] = patchId.replaceAll("\\[","").replaceAll("\\]","").replaceAll("\\s","").split(",");
				 JSONArray patchIdInJson = new JSONArray();
				 for(int i=0;i<patchIds.length;i++){
				    	patchIdInJson.put(Integer.parseInt(patchIds[i]));	
				    }
				 parameterList.put("patchids", patchIdInJson);
		    }	
		    parameterList.put("User-Agent","DCSpiceworks");
		    // The template id must be a numeric string; Integer.parseInt fails on anything else.
		    parameterList.put("deploymentpolicytemplateid", Integer.parseInt((String) requestJson.get("deploymentTemplateId")));
		    parameterList.put("actiontoperform", "deploy");
		    parameterList.put("resourceids", resIdInJson);
		    parameterList.put("loginid", SYMClientUtil.getLoginId(request));
		    parameterList.put("userid", SYMConfigUtil.getUserID(request));
			parameterList.put("username", SYMClientUtil.getCurrentlyLoggedInUserName(request));
			// Only the exact operation "installpatch" (any case) installs; every other value is
			// sent as "uninstallpatch".
			if(operationType.equalsIgnoreCase("installpatch")){
				parameterList.put("operation", "installpatch");
			}else{
				parameterList.put("operation", "uninstallpatch");
			}
	    	// An existing collection is modified only when collId is present and isModify is
	    	// "true"; otherwise a new deployment is created.
	    	if(requestJson.has("collId"))
	    	{
	    		if(toModify.equalsIgnoreCase("true")){
	    			parameterList.put("modify",true);
	    			parameterList.put("collid", requestJson.get("collId"));	
	    		}
			}
			
			parameterList.put("module", "patch");
		    apiRequest.setParameterList(parameterList);
		    apiRequest.setRequest(request1);
		    apiRequest.setHttpServletRequest(request);
		    apiRequest.setHttpServletResponse(null);
		    APIUtil apiUtil = new APIUtil();
		    apiUtil.handleMethodInvocation(apiRequest);
		    // Written before the ticket mapping, so the client sees the API result whatever the
		    // mapping does.
		    response.getWriter().print(apiUtil.getOutput());
		    Long ticketID = Long.valueOf((String)requestJson.get("ticketId"));
			 JSONObject jsonObject = (JSONObject)apiUtil.getOutput();
			 // Mapping needs a collID in the output and a ticket id other than -1, the same rule
			 // as software deployment.
			 if(jsonObject.has("collID"))
			{
				if(ticketID != -1)
				{
					Long collID = (Long)jsonObject.get("collID");
					addOrUpdateSPWTicketToCollnRel(collID, ticketID);
				}
			}
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE,"Exception occurred while performing patch installation from Spiceworks ", e);		
			return null;
		}
		finally
		{
			reader.close();
		}
		 return null;
	}
	
	/**
	 * Returns the computers/computers API result filtered to one resource id for the current user,
	 * written straight to the response. Errors are only logged, so the client gets an empty body.
	 */
	public ActionForward getComputerDetails(ActionMapping mapping, ActionForm form, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) 
	{
		String resId = httpServletRequest.getParameter("resourceId");
		try
		{
			APIRequestMapper.createRequestMapper();
		  	RequestMapper.Entity.Request request = APIRequestMapper.getRequestForUri("som", "computers", "computers");
		  	APIRequest apiRequest = new APIRequest();
		  	HashMap parametersList = new HashMap();
		  	parametersList.put("loginid", SYMClientUtil.getLoginId(httpServletRequest));
		  	parametersList.put("userid", SYMConfigUtil.getUserID(httpServletRequest));
		  	// The raw parameter string is passed as residfilter; a missing id passes null.
		  	parametersList.put("residfilter", resId);
		  	parametersList.put("module" , "som");
		  	parametersList.put("operation", "computers");
		  	parametersList.put("User-Agent","DCSpiceworks");
		  	parametersList.put("username", SYMClientUtil.getCurrentlyLoggedInUserName(httpServletRequest));
		  	apiRequest.setParameterList(parametersList);
		   	apiRequest.setRequest(request);
		   	apiRequest.setHttpServletRequest(httpServletRequest);
		   	// Output is written below from getOutput, so the servlet response is not passed in.
		   	apiRequest.setHttpServletResponse(null);
		   	APIUtil apiUtil = new APIUtil();
		   	apiUtil.handleMethodInvocation(apiRequest);
		   	// The output is printed as is; println relies on its toString form.
		   	httpServletResponse.getWriter().println(apiUtil.getOutput()); 
		}
		catch(Exception e)
		{	
			logger.log(Level.SEVERE,"Exception occured while getting Computer Details from SOM in Spiceworks :", e);
		}
		return null;
	}
	
	public ActionForward getResourcesForIntegColln(ActionMapping mapping, ActionForm form, HttpServletRequest request,	
			HttpServletResponse response) throws Exception
	{
		// collectionId must be numeric; Long.valueOf throws otherwise, and this method lets the
		// exception propagate.
		Long collectionId = Long.valueOf(request.getParameter("collectionId"));
		JSONArray computerJsonArray = getComputersForColln(collectionId);
		response.getWriter().println(computerJsonArray.toString());
		return null;
	}
	
	/**
	 * Lists the computers targeted by a collection as {resourceId, resourceName, domainName}
	 * objects, in the order CollectionUtil returns them. A collection without targets gives an
	 * empty array.
	 */
	public JSONArray getComputersForColln(Long collectionId) throws Exception
	{
		JSONArray computerJsonArray = new JSONArray();
		// The list entries are cast to Long below, so the target ids must be Long values.
		List targetIds = CollectionUtil.getTargetResourceIds(collectionId);
		for(int iValue = 0; iValue < targetIds.size(); iValue++)
		{
			ComputerDetails computerDetails = new ComputerDetails((Long)targetIds.get(iValue));
			JSONObject compJsonObj = new JSONObject();
			compJsonObj.put("resourceId", targetIds.get(iValue));
			compJsonObj.put("resourceName", computerDetails.getComputerName());
			compJsonObj.put("domainName", computerDetails.getDomainName());
			computerJsonArray.put(compJsonObj);
		}
		return computerJsonArray;
	}
	
	/**
	 * Combines the collection's targets and packages into one JSON object with computerDetails and
	 * packageDetails keys, for pages that edit an existing software configuration.
	 */
	public ActionForward getSwConfigDetailsForIntegColln(ActionMapping mapping, ActionForm form, HttpServletRequest request,	
			HttpServletResponse response) throws Exception
	{
		JSONObject swConfigObj = new JSONObject();
		Long collectionId = Long.valueOf(request.getParameter("collectionId"));
		swConfigObj.put("computerDetails", getComputersForColln(collectionId));				//No I18N
		swConfigObj.put("packageDetails", getPackagesForIntegColln(collectionId));			//No I18N
		response.getWriter().println(swConfigObj.toString());
		return null;
	}
	
	/**
	 * Lists the software packages configured in a collection. The query joins SWPackageConfig
	 * through ConfigData and CfgDataToCollection to Collection, filters on the collection id, and
	 * joins SWPackage for the package fields. Each SWPackageConfig row is paired with its
	 * SWPackage row to give packageId, packageName, osPlatform, operation and userName.
	 */
	public JSONArray getPackagesForIntegColln(Long collectionId) throws Exception
	{
		boolean isSinglePkg = false;
		// Starting from SWPackageConfig means only collections with package configurations return
		// rows.
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SWPackageConfig"));			//No I18N
		Join join = new Join("SWPackageConfig", "ConfigData", new String[] {"CONFIG_DATA_ID"}, new String[] {"CONFIG_DATA_ID"}, Join.INNER_JOIN);		//No I18N
		Join cfgDataJoin = new Join("ConfigData", "CfgDataToCollection", new String[] {"CONFIG_DATA_ID"}, new String[] {"CONFIG_DATA_ID"}, Join.INNER_JOIN);	//No I18N
		Join collJoin = new Join("CfgDataToCollection", "Collection", new String[] {"COLLECTION_ID"}, new String[] {"COLLECTION_ID"}, Join.INNER_JOIN);		//No I18N
		Join swPkgJoin = new Join("SWPackageConfig", "SWPackage", new String[] {"PACKAGE_ID"}, new String[] {"PACKAGE_ID"}, Join.INNER_JOIN);				//No I18N
		// Only the collection id filters the query; collection state is not checked here.
		Criteria criteria = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);										//No I18N
		selectQuery.addJoin(join);
		selectQuery.addJoin(cfgDataJoin);
		selectQuery.addJoin(collJoin);
		selectQuery.addJoin(swPkgJoin);
		selectQuery.setCriteria(criteria);
		selectQuery.addSelectColumn(new Column("SWPackage", "PACKAGE_ID"));				//No I18N
		selectQuery.addSelectColumn(new Column("SWPackage", "PACKAGE_NAME"));			//No I18N
		selectQuery.addSelectColumn(new Column("SWPackage", "OS_PLATFORM"));			//No I18N
		selectQuery.addSelectColumn(new Column("SWPackageConfig", "OPERATION"));		//No I18N
		selectQuery.addSelectColumn(new Column("SWPackageConfig", "USER_NAME"));		//No I18N
		selectQuery.addSelectColumn(new Column("SWPackageConfig", "CONFIG_DATA_ID"));	//No I18N
		selectQuery.addSelectColumn(new Column("SWPackageConfig", "PACKAGE_ID"));		//No I18N
		DataObject dataObject = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get(selectQuery);
		JSONArray swPkgJson = new JSONArray();
		// One JSON object is emitted per SWPackageConfig row, so a package configured twice
		// appears twice.
		Iterator iterator = dataObject.getRows("SWPackageConfig");
		while(iterator.hasNext()){
			Row row = (Row)iterator.next();
			// The package row is found inside the fetched DataObject by PACKAGE_ID, without a
			// second database query.
			Row pkgRow = dataObject.getRow("SWPackage", new Criteria(Column.getColumn("SWPackage", "PACKAGE_ID"), row.get("PACKAGE_ID"), QueryConstants.EQUAL));	//No I18N
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("packageId", pkgRow.get("PACKAGE_ID"));
			jsonObject.put("packageName", pkgRow.get("PACKAGE_NAME"));
			jsonObject.put("osPlatform", pkgRow.get("OS_PLATFORM"));
			jsonObject.put("operation", row.get("OPERATION"));
			jsonObject.put("userName", row.get("USER_NAME"));
			swPkgJson.put(jsonObject);
		}
		return swPkgJson;
	}

/*This method will be used to get the search value from SPW Integ page for SOM computers with installed agents.*/   

public ActionForward getSOMComputersOnSearch(ActionMapping mapping, ActionForm form, HttpServletRequest httpServletRequest,
		HttpServletResponse httpServletResponse) throws Exception
	{
		// Searches computers with an installed agent for the plugin's search box and writes
		// {message_response, total, page}. The search text goes to searchcomputerfilter, and each
		// page holds up to 25 results.
		String searchString = httpServletRequest.getParameter("searchString");
		JSONObject successMessageResponse =new JSONObject();
		// Parsed outside the try, so a missing or non-numeric pageIndex throws out of the method
		// instead of being logged.
		int pageIndex = Integer.parseInt(httpServletRequest.getParameter("pageIndex"));
		try{
			APIRequestMapper.createRequestMapper();
			RequestMapper.Entity.Request request = APIRequestMapper.getRequestForUri("som", "computers", "computers");
			APIRequest apiRequest = new APIRequest();
			HashMap parametersList = new HashMap();
			parametersList.put("loginid", SYMClientUtil.getLoginId(httpServletRequest));
			parametersList.put("userid", SYMConfigUtil.getUserID(httpServletRequest));
			parametersList.put("username", SYMClientUtil.getCurrentlyLoggedInUserName(httpServletRequest));
			parametersList.put("searchcomputerfilter",searchString);
			// Fixed at 22, the installed status, so only computers with an installed agent are
			// returned.
			parametersList.put("installstatusfilter",22);
			parametersList.put("module", "som");
			parametersList.put("User-Agent","DCSpiceworks");
			apiRequest.setParameterList(parametersList);
			apiRequest.setRequest(request);
			// The page size of 25 is set on the request object, not in the parameter map.
			apiRequest.setPageLimit(25);
			apiRequest.setPageIndex(pageIndex);
			apiRequest.setHttpServletRequest(httpServletRequest);
			apiRequest.setHttpServletResponse(null);
			APIUtil apiUtil = new APIUtil();
			apiUtil.handleMethodInvocation(apiRequest);
			successMessageResponse.put("message_response", apiUtil.getOutput());
			// The total is read back from the APIRequest after invocation, so it must come after
			// handleMethodInvocation.
			successMessageResponse.put("total", apiRequest.getTotalRecords());
			successMessageResponse.put("page", apiRequest.getPageIndex());
			httpServletResponse.getWriter().println(successMessageResponse);
	}catch(Exception e){
			logger.log(Level.SEVERE,"Exception occured while getting Computer search from SOM in Spiceworks :", e);
			}
			return null;
		}
/*This method will be used to get the search value from SPW Integ page for Software Package*/
		public ActionForward getSwPackagesOnSearch(ActionMapping mapping, ActionForm form, HttpServletRequest httpServletRequest,
				HttpServletResponse httpServletResponse) throws Exception
		{
			// Searches software packages by name and platform, 25 per page, and writes the same
			// {message_response, total, page} shape as the computer search.
			String searchString = httpServletRequest.getParameter("searchValue");
			String osPlatform = httpServletRequest.getParameter("osPlatform");
			JSONObject apiResponse = new JSONObject();
			// As in the computer search, a bad pageIndex throws before the try and is not logged
			// here.
			int pageIndex = Integer.parseInt(httpServletRequest.getParameter("pageIndex"));
			try{
			APIRequestMapper.createRequestMapper();
			RequestMapper.Entity.Request request = APIRequestMapper.getRequestForUri("swdeployment", "packages", "packages");
			APIRequest apiRequest = new APIRequest();
			HashMap parametersList = new HashMap();
			parametersList.put("searchpackagefilter",searchString);
			// The platform filter is passed as received; a missing parameter passes null.
			parametersList.put("platformfilter",osPlatform);
			parametersList.put("User-Agent","DCSpiceworks");
			parametersList.put("module", "swdeployment");
			parametersList.put("username", SYMClientUtil.getCurrentlyLoggedInUserName(httpServletRequest));
			apiRequest.setParameterList(parametersList);
			apiRequest.setRequest(request);
			apiRequest.setPageLimit(25);
			apiRequest.setPageIndex(pageIndex);
			apiRequest.setHttpServletRequest(httpServletRequest);
			apiRequest.setHttpServletResponse(null);
			APIUtil apiUtil = new APIUtil();
			apiUtil.handleMethodInvocation(apiRequest);
			// The API output is nested under message_response so paging fields sit beside it.
			apiResponse.put("message_response", apiUtil.getOutput());
			apiResponse.put("total", apiRequest.getTotalRecords());
			apiResponse.put("page", apiRequest.getPageIndex());
			httpServletResponse.getWriter().println(apiResponse); 
				}catch(Exception e){
				logger.log(Level.SEVERE,"Exception occured while getting Computer search from SOM in Spiceworks :", e);
				}
				return null;
			}


	/**
	 * Loads the automated patch page. It runs the MSP gate and counts the visit, then adds the
	 * patch database update setting and, when a build-detected time exists and old tasks remain,
	 * the days left to migrate. It also adds the Mac and Linux enablement flags and the computer
	 * list, and caches the list and ticket id. The final forward is returned even after an
	 * exception, which is logged at INFO.
	 */
	public ActionForward loadAutomatePatchPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
	  try{
			checkAndSetPluginEnabled();					//No I18N
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();	
			request.setAttribute("isMSPProd", isMSP);
				
			// MSP is the only gate; there is no license check on this page.
			if(isMSP) 
			{
					logger.log(Level.INFO,"MSP Edition - Not Supported For Spiceworks");
					return mapping.findForward("spiceQuickToolsPage");
			}	
			// The "ViewApd" counter is bumped after the MSP gate, so MSP visits are not counted.
			Properties meTrackProps = new Properties();
			meTrackProps.put("meTrackClassName", "com.adventnet.sym.server.medc.METrackerThirdPartyIntegImpl");	//No I18N
			meTrackProps.put("meTrackParamName", "ViewApd");			//No I18N
			meTrackProps.put("integrationName", "DCSpiceworks");							//No I18N
			METrackParamManager.incrementMETrackParams(meTrackProps);
			// The db_update value is passed through to the page unchanged.
			String updateDB = DBSyncHandler.getStaticCrawlerParam("db_update");
			request.setAttribute("db_update",updateDB);
			
			// When this parameter is null, no migration attributes are set at all.
			String detected_time = PatchUtil.getInstance().getPatchDBParameter("APD_BUILD_DETECTED_TIME");
			if (detected_time!=null){
				PatchConfigUtil patchConfigUtil =new PatchConfigUtil();
				// An empty result means no old tasks remain, so the migration message is hidden.
				DataObject dobj=patchConfigUtil.getOldTaskDetails();
		     
		         if(dobj.isEmpty()){
		                   request.setAttribute("showMsg",  false);
		                   request.setAttribute("migrationStatusRendering",false);
		         }
		         else {
		        	 // A missing limit counts as 0, so the larger of the two stored limits wins.
		        	 int dbDateLimit = 0;
		        	 int crawlerDateLimit = 0;
		        	 String dateLimit = PatchUtil.getInstance().getPatchDBParameter("MIGRATION_DATE_LIMIT");
		        	 if(dateLimit != null) {
		        		 dbDateLimit = Integer.valueOf(dateLimit);
		        	 }
		        	 String crawlerdateLimit = PatchUtil.getPatchCrawlerParameter("MIGRATION_DATE_LIMIT");
		        	 if(crawlerdateLimit != null) {
		        		 crawlerDateLimit = Integer.valueOf(crawlerdateLimit);
		        	 }
		        	 // For example a database limit of 30 and a crawler limit of 45 give maxLimit
		        	 // 45.
		        	 int maxLimit = (dbDateLimit>crawlerDateLimit) ? dbDateLimit : crawlerDateLimit;
		        	 Date d =new Date();
		        	 Long detectedTimeLong = Long.valueOf(detected_time);
		        	 Date detectedDate = new Date(detectedTimeLong);
		        	 long difference = d.getTime() - detectedDate.getTime();
		        	 // Integer division drops partial days; for example 10.5 days since detection
		        	 // counts as 10.
		        	 long daysBetween = (difference / (1000*60*60*24));  
		        	 // Continuing the example, 45 - 10 = 35 days left, so the message is shown
		        	 // with dayLimit 35.
		        	 long expiryDays = maxLimit - daysBetween;
		        	 if(expiryDays>0){
		        		 request.setAttribute("showMsg",true);
		        		 request.setAttribute("migrationStatusRendering",true);
		        		 request.setAttribute("dayLimit", expiryDays);
		        	 }
		        	 else{
		        		request.setAttribute("showMsg",false);
		        		request.setAttribute("migrationStatusRendering",false);
		        	 }
		         }
			}
			  // The customer id here comes from MSPWebClientUtil using the request, unlike the
			  // other handlers.
			  Long customerID = com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil.getCustomerID(request);
			  AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
		       request.setAttribute("isMacEnabled",agentSettingsUtil.getMacSettingsfromCache(customerID));
		       request.setAttribute("isLinuxEnabled",agentSettingsUtil.getLinuxSettingsfromCache(customerID));
			   // Sets computerDetails and ticketId on the request, which the next two lines read
			   // back.
			   analyseAndSetComputerValues(request);
			   // The list and ticket id are cached with the argument 2 so later requests can read
			   // them from the cache.
			   ApiFactoryProvider.getCacheAccessAPI().putCache("computerDetails",request.getAttribute("computerDetails"),2);
			   ApiFactoryProvider.getCacheAccessAPI().putCache("ticketId",request.getAttribute("ticketId"),2);
			   request.setAttribute("selectedTab", "Integration");
	   }
	   catch(Exception e){
		 // Logged at INFO, and control falls through to the normal forward instead of returning
		 // null.
		 logger.log(Level.INFO,"Exception e :",e); 
	     }
	 
		// Reached on success and after an exception alike.
		return mapping.findForward("spiceAPDPage");
	}
	/**
	 * Decides whether the license lets plugin pages work. For license type "F", it fails only when
	 * isFreeEditionForwardRequired is true. For any other type, including null, it fails only when
	 * the expiry message is required and the expiry date is not "never". In that case a "T"
	 * license fails on negative evaluation days, and other types fail when the expiry date is
	 * earlier than now. Every other case returns true.
	 */
	public boolean checkProductValidity() {
		String licenseType = LicenseProvider.getInstance().getLicenseType();
		// A null type skips this branch and goes through the expiry checks below.
		if(licenseType != null && licenseType.equalsIgnoreCase("F")) {								//No I18N
			if(LicenseProvider.getInstance().isFreeEditionForwardRequired()) {
				return false;
			}
		} else {
			// Read before the checks; the string "never" turns off every expiry test.
			String expiryDate = LicenseProvider.getInstance().getProductExpiryDate();

			// Expiry checks apply only when the license provider asks for an expiry message.
			if(LicenseProvider.getInstance().isLicenseExpiryMsgRequired()) {
				if(!"never".equals(expiryDate)) {
					long noOfDays = LicenseProvider.getInstance().getEvaluationDays();
					// "T" licenses are judged by remaining evaluation days, not by date; 0 days
					// still passes, -1 fails.
					if(licenseType != null && licenseType.equals("T")) {
						
						if(noOfDays < 0) {
							return false;
						}
					}
					else {
						// The expiry string is turned into milliseconds with DateTimeUtil, using "
						// " as the second argument.
						long expDate = DateTimeUtil.convertDateToLong(expiryDate," ");
						java.util.Calendar cal = java.util.Calendar.getInstance();
						        java.util.Date today = new java.util.Date();
						        cal.setTime(today);
						        cal.add(Calendar.DAY_OF_MONTH, 0);
							// thisDay is the current time in milliseconds, since zero days are
							// added.
							long thisDay = cal.getTime().getTime();
							if(expDate < thisDay) {
								return false;
							}

					}
				}
			}

		}
		// Reached by every path not rejected above.
		return true;
	}
}
