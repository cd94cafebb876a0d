/*
 * Handles the remote-control tool's web requests as a Struts dispatch action, where each public
 * method with the mapping, form, request and response signature is one request kind. Most handlers
 * read request parameters and the logged-in account, then call RDSUtil, RDSConnectionHandler,
 * WANHandler, WinAccessProvider or the credential queries. They write XML, JSON or plain text
 * straight to the response and return null, so no forward follows; showRemoteConnections and
 * showHTMLViewer instead set request attributes and forward to a page. getSettingsProp builds the
 * settings Properties that both the home page and refreshSettings send to the client.
 */
package com.me.dconpremise.webclient.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.mycomputer.gateway.ClipboardData;
import com.adventnet.mycomputer.gateway.Session;
import com.adventnet.mycomputer.gateway.ViewerServicer;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCCredentialManager;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.medc.MEDCTrackerRDSImpl;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.tools.RDSChatHandler;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.tools.rds.RDSUserRefreshHandler;
import com.adventnet.sym.server.toolsgateway.rds.RDSClipboardData;
import com.adventnet.sym.server.toolsgateway.rds.RDSViewerManager;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.admin.RDSSettingsAction;
import com.adventnet.sym.webclient.chat.DCChatUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.tools.RDSConnectionHandler;
import com.adventnet.sym.webclient.tools.ToolsUtil;
import com.adventnet.sym.winaccess.ServiceUtil;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.dconpremise.server.nsserver.NSUtil;
import com.me.dconpremise.server.tools.RDSOnPremiseUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.server.websockets.GatewaySession;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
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
 * Because it extends DispatchAction, every public method with the Struts action signature can be
 * reached by name, while the private helpers and the public static and credential methods are
 * plain calls. The only mutable field is the static isRDSWriteUser; all other state lives in local
 * variables of each request.
 */
public class RemoteControlAction extends DispatchAction
{

	/**
	 * Every method in the class logs through this one logger named RDSLogger, so connection, port,
	 * clipboard and credential messages all end up in the same log and are told apart only by
	 * their prefixes.
	 */
	private static Logger out = Logger.getLogger("RDSLogger");

	/**
	 * Upper bound for both clipboard polling loops. Each pass that finds no fresh data adds 500 to
	 * the counter and sleeps 500 ms, so the counter goes 0, 500, 1000, 1500, 2000 and at most four
	 * sleeps happen before the loop ends without writing a body.
	 */
	private static final int CLIPBOARD_WAIT_TIME = 2000; // Maximum time in ms to wait for new clipboard data to
														 // satisfy a request
	private static final int CLIPBOARD_DATA_EXPIRY_TIME = 5000; // Maximum elapsed time from last activity on
																// clipboard to consider it valid
	private static boolean isRDSWriteUser = false;

	/**
	 * Shows the remote connections list (Inventory->Remote Connection)
	 * 
	 */
	public ActionForward showRemoteConnections(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		// The trial click count for the remote-control home page is taken before the try block, so
		// it is counted even when building the page fails later and the error page is shown.
		ApiFactoryProvider.getEvaluatorAPI().addOrIncrementClickCountForTrialUsers("Tools", "RCHomePage");
		
		// sourceMethod is first set to the bare method name and then overwritten with the
		// class-qualified form used as the log prefix; most handlers below repeat this two-step
		// pattern.
		String methodName = "showRemoteConnections", sourceMethod = methodName;
		sourceMethod = "RemoteControlAction::" + methodName;
		
		// onlyContent and actionFor are only tested for presence at the end of the method to
		// choose the forward; their actual values are never read.
		String onlyContent = request.getParameter("onlyContent");
		String actionFor = request.getParameter("actionFor");
		out.log(Level.INFO, sourceMethod + " -----Method starts Here-----");
		String fwdPage = null;
		try
		{
			// Sets the first customer id in a cookie on the response before any of the
			// per-customer lookups in this method run.
			MSPWebClientUtil.setFirstCustomerIdInCookie(request, response);
			Long loginID = SYMClientUtil.getLoginId(request);
			// Each of the three scope lists, domains, branch offices and custom groups, is
			// replaced by an empty list when the lookup returns null, so the size attributes and
			// the view choice further down never work on null.
			List allDomainList = DCCoreUserHandler.getUserMappingDomainName(loginID);
			allDomainList = (allDomainList == null) ? new ArrayList() : allDomainList;
			request.setAttribute("domainList", allDomainList);
			request.setAttribute("domainListSize", allDomainList.size());
			
			List remoteOfficeList = DCCoreUserHandler.getUserMappingRO(loginID);
			remoteOfficeList = (remoteOfficeList == null) ? new ArrayList() : remoteOfficeList;
			// Branch offices are sorted before they are exposed, so the page lists them in the
			// order sortBranchOfficeList produces rather than the order the mapping lookup
			// returned.
			remoteOfficeList = InvDBUtil.getInstance().sortBranchOfficeList(remoteOfficeList);
			request.setAttribute("remoteOfficeList", remoteOfficeList);
			request.setAttribute("remoteOfficeListSize", remoteOfficeList.size());
			
			List customGpList = DCCoreUserHandler.getUserMappingCG(loginID);
			customGpList = (customGpList == null) ? new ArrayList() : customGpList;
			request.setAttribute("customGroupList", customGpList);
			request.setAttribute("customGroupListSize", customGpList.size());
			
			DataObject platFormListDO = null;
			Long customerId = MSPWebClientUtil.getCustomerID(request);
			AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
			// The Mac setting is read from the cache twice, once for the attribute and once for
			// the check below; both settings come back as strings and are compared with "true"
			// exactly.
			request.setAttribute("isMacEnabled", agentSettingsUtil.getMacSettingsfromCache(customerId));
			String linuxAgentSettings = agentSettingsUtil.getLinuxSettingsfromCache(customerId);
			request.setAttribute("isLinuxEnabled", linuxAgentSettings);
			
			// OS platform details are refreshed only when Mac or Linux agents are enabled for this
			// customer; with both settings anything other than "true" the refresh is skipped.
			if (agentSettingsUtil.getMacSettingsfromCache(customerId).equals("true")
					|| linuxAgentSettings.equals("true"))
			{
				RDSUtil.getInstance();
				RDSUtil.updateOsPlatformDetails(request);
			}
			// The user refresh cache is cleared every time this page loads, so user list refreshes
			// started from the page afterwards begin with an empty cache.
			RDSUserRefreshHandler.getInstance().clearUserRefreshCache();
			request.setAttribute("isRdsGatewayStarted", SyMUtil.getSyMParameter("IS_GATEWAY_STARTED"));
			request.setAttribute("isServerRestarted", RDSUtil.getInstance().isServerRestarted());
			// NS_MESSAGE_ALERT and NS_PORT_NUMBER are set together and only when an alert message
			// exists; with a null message neither attribute is present on the request.
			String nsMessageAlert = NSUtil.getInstance().getNSMessageAlerts();
			if (nsMessageAlert != null)
			{
				request.setAttribute("NS_MESSAGE_ALERT", nsMessageAlert);
				request.setAttribute("NS_PORT_NUMBER", Integer.toString(NSUtil.getInstance().getNSPort()));
			}
			
			// Unlike the other values, the selected tab is stored in the HTTP session, so it stays
			// set for later pages of the same session.
			request.getSession().setAttribute("selectedTab", "Tools");
			request.setAttribute("selectedTreeElem", "remoteDesktop");
			String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
			request.setAttribute("isDemoMode", isDemoMode);
			
			// isDemoMode is the string form of a boolean, so this comparison matches exactly when
			// demo mode is on and adds the restricted-mode message.
			if (isDemoMode.equals("true"))
			{
				request.setAttribute("demoModeMessage", "[ Running in restricted Mode ]");
			}
			// The multi-domain branch view is the default. The single connections view is used
			// only when the user maps to exactly one scope: one domain and no branch office, or no
			// domain and one branch office. Example: 1 domain and 0 offices gives
			// RDSConnectionsView, while 1 domain and 1 office keeps RDSMultiDomainBranchView.
			// Custom groups play no part in this choice.
			request.setAttribute("viewName", "RDSMultiDomainBranchView");
			
			if ( (allDomainList.size() == 1 && remoteOfficeList.size() == 0)
					|| (allDomainList.size() == 0 && remoteOfficeList.size() == 1))
			{
				request.setAttribute("viewName", "RDSConnectionsView");
			}
			
			// Adding remote control settings
			Properties settingProps = getSettingsProp(request);
			// getSettingsProp catches its own exceptions and may return only some keys, so
			// gatewaySecurePort, and with it turnPort below, can be null when filling stopped
			// early.
			request.setAttribute("settingProps", settingProps);
			
			// RTC Enabled
			boolean isRtcEnabled = RDSUtil.getInstance().isRtcEnabled();
			// Call access comes from the ToolsCall_Epr role and RTC from RDSUtil; together they
			// decide which help body, if any, the page shows.
			boolean isUserHasCallAccess = DCCoreUserHandler.isUserInRole(loginID, "ToolsCall_Epr");
			// The gateway secure port is the only argument given to each of the three help message
			// texts and is also exposed as the turnPort attribute.
			String turnPort = settingProps.getProperty("gatewaySecurePort");
			boolean isShowBestPractice = false;
			
			// Display Best practice
			String bestPracticeParamVal = ToolsCommonUtil.getInstance().getToolsTechParamValue(loginID, "SHOW_VVC_MESSAGE");
			// A technician with no stored SHOW_VVC_MESSAGE value is treated as "true", so best
			// practice shows until some other value is stored for that login.
			if (bestPracticeParamVal == null)
			{
				bestPracticeParamVal = "true";
			}
			String homePageBody = "";
			// Three branches pick the help body: call access together with RTC, call access alone,
			// or RTC alone, and each sets isShowBestPractice from the parameter. With neither, the
			// body stays empty and best practice stays false whatever the stored parameter says.
			if (isUserHasCallAccess && isRtcEnabled)
			{
				isShowBestPractice = "true".equals(bestPracticeParamVal);
				homePageBody = I18N.getMsg("dc.tools.homepage.helpRdsCall.body", new Object[]{turnPort});
			}
			else if (isUserHasCallAccess)
			{
				isShowBestPractice = "true".equals(bestPracticeParamVal);
				homePageBody = I18N.getMsg("dc.tools.homepage.helpCall.body", new Object[]{turnPort});
			}
			else if (isRtcEnabled)
			{
				isShowBestPractice = "true".equals(bestPracticeParamVal);
				homePageBody = I18N.getMsg("dc.tools.homepage.helpRds.body", new Object[]{turnPort});
			}
			
			request.setAttribute("showBestPractice", String.valueOf(isShowBestPractice));
			request.setAttribute("homePageBody", homePageBody);
			request.setAttribute("turnPort", turnPort);
			
			// Setting the feature highlights
			boolean isShowFeatureBanner = false;
			// Same default rule as the best-practice flag: with no stored
			// SHOW_TOOLS_FEATURE_BANNER value the banner shows, and any stored value other than
			// "true" hides it.
			String featureBannerParamVal = ToolsCommonUtil.getInstance().getToolsTechParamValue(loginID,
					"SHOW_TOOLS_FEATURE_BANNER");
			if (featureBannerParamVal == null)
			{
				featureBannerParamVal = "true";
			}
			if ("true".equals(featureBannerParamVal))
			{
				isShowFeatureBanner = true;
			}
			request.setAttribute("showFeatureBanner", String.valueOf(isShowFeatureBanner));
			
			// Tools Navigation
			ToolsUtil.getNavigationForInvPage(request);
			SYMClientUtil.setSoMDefined(request);
			
			// Runs the remote control background task asynchronously
			RDSUtil.getInstance().executeRCAsynTask();
		}
		catch (Exception e)
		{
			// Any exception while building the page is wrapped as a SyMException with code 1002
			// and passed to handleException with configFailure. Its forward is returned instead of
			// the normal page, so the forward choice at the end of the method is skipped.
			out.log(Level.WARNING, sourceMethod + "Exception occured in showResourceBrowser" + e);
			return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping,
					"configFailure");
		}
		out.log(Level.INFO, sourceMethod + " -----Method ends Here-----");
		
		// Forward choice: remoteControlList by default, remoteControlContent when onlyContent is
		// present, and remoteControlComputers when actionFor is present. actionFor is checked
		// last, so it wins when both parameters are sent.
		fwdPage = "remoteControlList";
		if (onlyContent != null)
		{
			fwdPage = "remoteControlContent";
		}
		// startViewUpdateThread is true for the list and content pages; the computers page sets it
		// back to false just below.
		request.setAttribute("startViewUpdateThread", true);
		if (actionFor != null)
		{
			fwdPage = "remoteControlComputers";
			request.setAttribute("startViewUpdateThread", false);
		}
		return mapping.findForward(fwdPage);
	}
	
	/**
	 * Collects the connection request parameters, the logged-in user, account and login ids, the
	 * customer id and whether the request came over HTTPS into one map for validateRdsService. The
	 * returned Properties are written as XML under validateServiceDetails. Exceptions from
	 * getUserID or the handler are not caught here; the method declares throws Exception, so they
	 * go to Struts.
	 */
	public ActionForward validateService(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		String methodName = "validateService", sourceMethod = methodName;
		sourceMethod = "RemoteControlAction::" + methodName;
		out.log(Level.INFO, "#############################################################################################");
		out.log(Level.INFO, sourceMethod + " ------ Starting RDS for (ResourceId : " + request.getParameter("resourceID") + ")"
				+ " ------");
		String resourceId = request.getParameter("resourceID");
		String sdpTicketId = request.getParameter("sdpTicketId");
		String sdpAssetId = request.getParameter("sdpAssetID");
		String sdpUserId = request.getParameter("sdpUserId");
		String isSdpPromptUser = request.getParameter("isSDPPromptUser");
		// The technician's HTTP session id, trimmed, is what identifies this browser session to
		// the connection handler.
		String techSessionId = request.getSession().getId().trim();
		String shadowUserName = request.getParameter("shadowUserSessionName");
		
		// getUserID throws a SyMException with code 1002 when the user id cannot be read, which
		// ends this request before any validation happens.
		Long userId = getUserID();
		Long accountId = ApiFactoryProvider.getAuthUtilAccessAPI().getAccountID();
		Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
		
		String reasonMessage = request.getParameter("reasonMessage");
		Long customerId = MSPWebClientUtil.getCustomerID(request);
		String ipAddress = request.getParameter("IP");
		boolean isHttpsMode = request.isSecure();
		String ignoreRdp = request.getParameter("ignoreRDP");
		out.log(Level.INFO, sourceMethod + " -> Technician SessionID - " + techSessionId);
		
		// Only a missing ticket id is replaced, by an empty string; every other absent parameter
		// goes into the map as null.
		if (sdpTicketId == null)
		{
			sdpTicketId="";
		}
		Map<String, Object> valServiceMap = new HashMap<String, Object>();
		valServiceMap.put("resourceId", resourceId);
		valServiceMap.put("sdpTicketId", sdpTicketId);
		valServiceMap.put("sdpAssetId", sdpAssetId);
		valServiceMap.put("sdpUserId", sdpUserId);
		valServiceMap.put("isSdpPromptUser", isSdpPromptUser);
		valServiceMap.put("shadowUserSessionName", shadowUserName);
		valServiceMap.put("techSessionId", techSessionId);
		valServiceMap.put("userId", userId);
		valServiceMap.put("loginId", loginId);
		valServiceMap.put("accountId", accountId);
		valServiceMap.put("reasonMessage", reasonMessage);
		valServiceMap.put("customerId", customerId);
		valServiceMap.put("ipAddress", ipAddress);
		valServiceMap.put("ignoreRdp", ignoreRdp);
		valServiceMap.put("isHttpsMode", isHttpsMode);
		
		// validateRdsService works only from the map built above; this method adds nothing to the
		// result and just serialises it.
		Properties validateServiceProps = RDSConnectionHandler.getInstance().validateRdsService(valServiceMap);
		SYMClientUtil.createXMLObject("validateServiceDetails", validateServiceProps, response);
		
		return null;
	}
	/**
	 * This method will return the connection details based on resourceId
	 * 
	 */
	public ActionForward getConnection(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		String methodName = "getConnection", sourceMethod = methodName;
		sourceMethod = "RemoteControlAction::" + methodName;
		try
		{
			out.log(Level.INFO, sourceMethod + "################### Create RDS Connection Starts ################");
			String resourceIdStr = request.getParameter("resourceID");
			String protocol = request.getScheme();
			// The principal name is passed on as the email id for the connection and also logged,
			// so this handler relies on the request being authenticated.
			String emailId = request.getUserPrincipal().getName();
			// The client IP prefers the X-FORWARDED-FOR header and falls back to the socket's
			// remote address only when that header is absent. The header value is used as given,
			// so behind several proxies it may be a comma-separated list.
			String clientIp = request.getHeader("X-FORWARDED-FOR");
			// Read from sdpticketId with a lower-case t, unlike validateService, which reads
			// sdpTicketId. A null value becomes an empty string and is echoed back in the
			// connection props.
			String sdpticketId = request.getParameter("sdpticketId");
			if (sdpticketId == null)
				sdpticketId = "";
			if (clientIp == null)
			{
				clientIp = request.getRemoteAddr();
			}
			String isAlreadyConnectTech = request.getParameter("isAlreadyConnectTech");
			Long techId = ApiFactoryProvider.getAuthUtilAccessAPI().getAccountID();
			Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			
			out.log(Level.INFO, sourceMethod + " -> "  + "Viewing Desktop starts for UserName : " + request.getUserPrincipal().getName());
			out.log(Level.FINE, "Computer/ip : " + request.getParameter("computerName") + " / " + request.getParameter("IP")
					+ " , domain :" + request.getParameter("domainName"));
			// RDSConnectionHandler builds the connection Properties; this method only adds
			// sdpticketId, worklog and loginID before writing them as XML under connectionDetails.
			Properties connectionProps = RDSConnectionHandler.getInstance().getRdsConnection(resourceIdStr, protocol,
					emailId, clientIp, isAlreadyConnectTech, techId, loginId);
			connectionProps.put("sdpticketId", sdpticketId);
			// worklog is "true" only when the HelpDesk server settings exist, their IS_ENABLED is
			// Boolean TRUE and RDS integration mode is on. When the settings are null, no worklog
			// key is written at all rather than "false".
			Properties props = SolutionUtil.getInstance().getServerSettings("HelpDesk");
			if (props != null)
			{
				Boolean isEnabled = (Boolean) props.get("IS_ENABLED");
				Boolean sdpRDSEnabled = SolutionUtil.getInstance().isRDSIntegrationMode();
				if(Boolean.TRUE.equals(isEnabled) && sdpRDSEnabled){
					connectionProps.put("worklog", "true");
				}
				else{
					connectionProps.put("worklog", "false");
				}
			}
			// The login id is read again here, from the request through SYMClientUtil, and sent as
			// a string; loginId above came from the auth API and went only to the connection
			// handler.
			Long loginID = SYMClientUtil.getLoginId(request);
			connectionProps.put("loginID", loginID.toString());
			SYMClientUtil.createXMLObject("connectionDetails", connectionProps, response);
		}
		catch (Exception ex)
		{
			out.log(Level.SEVERE, sourceMethod + " - Exception while initiating connection", ex);
			return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping,
					"configFailure");
		}
		return null;
	}
	/**
	 * This method will return the HTML Viewer jsp pg for Remote Conn
	 * 
	 */
	public ActionForward showHTMLViewer(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{	
		// Only callers in the Tool_RDS_Write role get a viewer page; everyone else gets
		// notAuthorized with the footer switched off.
		boolean isValidUser = request.isUserInRole("Tool_RDS_Write");
		String fwdPage;
		if(isValidUser){
				fwdPage = "windowsViewer";
				// osName must be present for an authorized caller, since it is lower-cased
				// directly. Any value containing mac or linux selects linuxMacViewer and anything
				// else keeps windowsViewer; for example "MacOS" lowercases to "macos" and matches.
				String osName = request.getParameter("osName").toLowerCase();
				if(osName.contains("mac") || osName.contains("linux")){
					fwdPage = "linuxMacViewer"; 
				}
		}else{
			fwdPage = "notAuthorized";
			request.setAttribute("setFooter", "false");
		}
		return mapping.findForward(fwdPage);
	}
	/**
	 * This method will return whether the connection is already shared
	 * 
	 */
	public ActionForward getIsAlreadySharedStatus(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		String methodName = "getIsAlreadySharedStatus", sourceMethod = methodName;
		sourceMethod = "RemoteControlAction::" + methodName;
		out.log(Level.FINEST,sourceMethod+" --> Method starts  here..");
		try
		{
			// Customer, resource, principal name, user id and the trimmed HTTP session id are
			// bundled for the handler, which decides the shared status from them. The reply goes
			// under connectionDetails, the same element getConnection uses.
			String techSessionId = request.getSession().getId().trim();
			String resourceId = request.getParameter("resourceID");
			Long userId = getUserID();
			String userName = request.getUserPrincipal().getName();
			Long customerId = MSPWebClientUtil.getCustomerID(request);
			Map<String, Object> sharedStatusMap = new HashMap<String, Object>();
			sharedStatusMap.put("customerId", customerId);
			sharedStatusMap.put("resourceId", resourceId);
			sharedStatusMap.put("userName", userName);
			sharedStatusMap.put("userId", userId);
			sharedStatusMap.put("techSessionId", techSessionId);
			Properties connectionProps = RDSConnectionHandler.getInstance()
					.getIsConnAlreadySharedStatus(sharedStatusMap);
			SYMClientUtil.createXMLObject("connectionDetails", connectionProps, response);
		}
		catch (Exception ex)
		{
			return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping,
					"configFailure");
		}
		return null;
	}
	/**
	 * Get the logged in user ID
	 */
	private static Long getUserID() throws SyMException
	{
		String methodName = "getUserID", sourceMethod = methodName;
		// The log prefix names RemoteDesktopAction, as do several handlers below, so log searches
		// for this class need both prefixes.
		sourceMethod = "RemoteDesktopAction::" + methodName;
		// The 0 default is overwritten by the lookup's result. On any exception a SyMException
		// with code 1002 carrying the cause is thrown, so callers receive either the looked-up
		// value or that exception, never this default.
		Long userID = 0l;
		try
		{
			userID = SyMUtil.getInstance().getLoggedInUserID();
		}
		catch (Exception ex)
		{
			out.log(Level.WARNING, sourceMethod + " -> Exception while getting logon user id from request ..", ex);
			throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
		}
		return userID;
	}

	/**
	 * returns logon user EmailId
	 * 
	 */
	public static String getLogonUserEmailID(HttpServletRequest request)
	{
		// Starts empty and is then set to the localized not-applicable text. If the I18N lookup
		// throws, the exception is logged and the empty string is returned.
		String emailID = "";
		try
		{

			emailID = I18N.getMsg("desktopcentral.common.not_applicable", new Object[]
					{});
			Properties prop = new Properties();
			if (prop.get("EMAIL_ID") != null)
			{
				emailID = (String) prop.get("EMAIL_ID");
				if (emailID.contains("alphavendor"))
				{
					out.log(Level.INFO, "In getLogonUserEmailID method, its Alpha Vendor, emailID : " + emailID);
				}
				else if (emailID.contains("betavendor"))
				{
					out.log(Level.INFO, "In getLogonUserEmailID method, its Beta Vendor, emailID : " + emailID);
					emailID = "";
				}
			}
		}
		catch (Exception ex)
		{
			out.log(Level.WARNING, "Exception in getLogonUserEmailID", ex);
		}
		return emailID;
	}
	/**
	 * This method will return whether any status change is waiting
	 * 
	 */
	public ActionForward isAnyStatusWaiting(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		String methodName = "isAnyStatusWaiting", sourceMethod = methodName;
		sourceMethod = "RemoteControlAction::" + methodName;
		
		try
		{
			// updateVersion is the version the client last saw. isAnyStatusWaiting is whatever
			// isAnyChangeInStatusList reports for it, and the reply also carries the server's
			// current version so the client can send it on its next poll.
			String updateVersion = request.getParameter("updateVersion");
			Properties showProps = new Properties();
			// Defaults to "false" so the isAnyStatusWaiting key is present in the reply even when
			// no change is reported.
			showProps.put("isAnyStatusWaiting", "false");
			boolean isAnyStatusWaiting = RDSUtil.getInstance().isAnyChangeInStatusList(updateVersion);
			int clientVersion = RDSUtil.getInstance().getUpdateVersion();
			if (isAnyStatusWaiting)
			{
				showProps.put("isAnyStatusWaiting", "true");
			}
			// The parameter variable is reused to hold the server's current version as text; for
			// example a current version of 9 is sent as clientVersion "9".
			updateVersion = Integer.valueOf(clientVersion).toString();
			showProps.put("clientVersion", updateVersion);
			out.log(Level.FINEST,sourceMethod + " --> showProps : " + showProps);
			SYMClientUtil.createXMLObject("statusDetails", showProps, response);
		}
		catch (Exception exp)
		{
			out.log(Level.WARNING, sourceMethod + " -> Exception while getting isAnyStatusWaiting  ...", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping,
					"Checking for waiting status-UpdateFailure");
		}
		return null;
	}
	/**
	 * Method to getSettings Properties hash
	 * 
	 */
	public static Properties getSettingsProp(HttpServletRequest request)
	{
		String methodName = "getSettingsProp", sourceMethod = methodName;
		sourceMethod = "RemoteControlAction::" + methodName;
		out.log(Level.FINE,sourceMethod + " -> Method starts Here  ");
		// One Properties object collects the per-user filters, the customer's remote-control
		// settings, the technician's viewer type, the gateway and file-transfer ports, firewall
		// and port statuses, the update version and the HelpDesk integration flag. Any exception
		// stops filling at that point, but the partly filled object is still returned, so callers
		// must allow for missing keys.
		Properties settingProps = new Properties();
		try
		{
			Long userID = getUserID();
			String showAgent = RDSUtil.getInstance().getShowAgentValue(userID);
			out.log(Level.FINE,sourceMethod + " -> showAgent :  " + showAgent);
			
			// showAgent and domainName are set to the empty string when the stored user value is
			// null or empty, so when these steps run both keys are present.
			if (showAgent != null && !showAgent.equals(""))
			{
				settingProps.setProperty("showAgent", showAgent);
			}
			else
			{
				settingProps.setProperty("showAgent", "");
			}
			String domainName = RDSUtil.getInstance().getDomainFilterValue(userID);
			out.log(Level.FINE,sourceMethod + " -> domainName :  " + domainName);
			if (domainName != null && !domainName.equals(""))
			{
				settingProps.setProperty("domainName", domainName);
			}
			else
			{
				settingProps.setProperty("domainName", "");
			}
			Long customerId = MSPWebClientUtil.getCustomerID(request);
			Long techID = ApiFactoryProvider.getAuthUtilAccessAPI().getAccountID();
			out.log(Level.FINEST,sourceMethod + " -> customerId :  " + customerId);
			// Three lookups feed everything below: the customer-wide settings, this technician's
			// settings for the customer, and the connection details that hold the port numbers.
			HashMap settingsHash = RDSUtil.getInstance().getRCSettingsHash(customerId);
			HashMap techSettingsHash = RDSUtil.getInstance().getRCTechSettingHash(customerId, techID);
			HashMap connDetailsHash = RDSUtil.getInstance().getRCConnectionDetailsHash();
			
			// These settings are stored as Integer and sent as their decimal text. A missing key
			// makes the cast yield null, and calling toString on it throws, which ends filling at
			// that step.
			String promptUser = ((Integer) settingsHash.get("IS_PROMPT_ENABLED")).toString();
			out.log(Level.FINEST,sourceMethod + " -> promptUser :  " + promptUser);
			settingProps.setProperty("promptUser", promptUser);
			String promptTimeOut = ((Integer) settingsHash.get("PROMPT_TIME_OUT")).toString();
			settingProps.setProperty("promptTimeOut", promptTimeOut);
			String makePromptPermanent = ((Integer) settingsHash.get("IS_PERMANENT_PROMPT")).toString();
			out.log(Level.FINEST,sourceMethod + " -> makePromptPermanent :  " + makePromptPermanent);
			settingProps.setProperty("makePromptPermanent", makePromptPermanent);
			String isViewOnlyMode = ((Integer) settingsHash.get("IS_VIEW_ONLY_MODE")).toString();
			settingProps.setProperty("isViewOnlyMode", isViewOnlyMode);
			String isHideRemoteCursor = ((Integer) settingsHash.get("IS_MOUSE_POINTER")).toString();
			settingProps.setProperty("isHideCursor", isHideRemoteCursor);
			String isDefaultBlankScreen = ((Integer) settingsHash.get("IS_SHOW_BLANK_SCREEN")).toString();
			settingProps.setProperty("isDefaultBlankScreen", isDefaultBlankScreen);
			String isDefaultBlockInput = ((Integer) settingsHash.get("IS_LOCK_KEYBOARD_MOUSE")).toString();
			settingProps.setProperty("isDefaultBlockInput", isDefaultBlockInput);
			// A technician with no stored viewer type, or an empty one, gets html5Viewer.
			String viewerType = (String) techSettingsHash.get("VIEWER_TYPE");
			out.log(Level.FINEST,sourceMethod + " -> viewererType :  " + viewerType);
			if (viewerType != null && !viewerType.equals(""))
			{
				settingProps.setProperty("viewerType", viewerType);
			}
			else
			{
				settingProps.setProperty("viewerType", "html5Viewer");
			}
			// IS_REASONBOX_ENABLED becomes reasonBox "true" only for the value 100; any other
			// number gives "false". getReasonBoxSettings applies the same 100 rule.
			String reasonBox = ((Integer) settingsHash.get("IS_REASONBOX_ENABLED")).toString();
			out.log(Level.FINEST,sourceMethod + " -> reasonBox :  " + reasonBox);
			if (reasonBox != null && reasonBox.equals("100"))
			{
				settingProps.setProperty("reasonBox", "true");
			}
			else
			{
				settingProps.setProperty("reasonBox", "false");
			}
			// The file-transfer port starts as the SSL port and is swapped for the non-SSL one
			// when USE_SSL is 0. For example USE_SSL 0 with FT_SSL_PORT 9001 and FT_NONSSL_PORT
			// 9000 sends ftpPort 9000; any other USE_SSL value keeps 9001.
			Integer ftpPort = (Integer) connDetailsHash.get("FT_SSL_PORT");
			Integer useSSLInt = (Integer) connDetailsHash.get("USE_SSL");
			Integer gwSSLPort = (Integer) connDetailsHash.get("GATEWAY_SSL_PORT");
			Integer gwNonSSLPort = (Integer) connDetailsHash.get("GATEWAY_NONSSL_PORT");
			Integer wsSecurePort = (Integer) connDetailsHash.get("WS_SSL_PORT");
			Integer wsNonSecurePort = (Integer) connDetailsHash.get("WS_NONSSL_PORT");
			
			if (useSSLInt == 0)
			{
				ftpPort = (Integer) connDetailsHash.get("FT_NONSSL_PORT");
			}
			
			settingProps.setProperty("ftpPort", ftpPort.toString());
			settingProps.setProperty("useSsl", useSSLInt.toString());
			settingProps.setProperty("gatewaySecurePort", gwSSLPort.toString());
			settingProps.setProperty("gatewayNonSecurePort", gwNonSSLPort.toString());
			// The WS ports are sent only when the MyComputer gateway is enabled; otherwise
			// useMyComputerGateway is "false" and no WS port keys are set.
			if (RDSUtil.getInstance().isMyComputerGatewayEnabled()) {
				settingProps.setProperty("useMyComputerGateway", "true");
				settingProps.setProperty("wsSecurePort", wsSecurePort.toString());
				settingProps.setProperty("wsNonSecurePort", wsNonSecurePort.toString());
			}
			else {
				settingProps.setProperty("useMyComputerGateway", "false");
			}
			
			// Firewall and port status keys are added only when CustomerInfoUtil.isSAS is false.
			// Each numeric port status is turned into display text by getGatewayPortStatusString
			// before it is stored.
			if(!CustomerInfoUtil.isSAS) {
				Boolean b = RDSOnPremiseUtil.getInstance().getGetwayPortFirewallStatus();
				settingProps.setProperty("isFirewallEnabled", b.toString());
				
				Boolean b1 = RDSOnPremiseUtil.getInstance().getFTPPortFirewallStatus();
				settingProps.setProperty("isFtpFirewallEnabled", b1.toString());
				
				int gwSSLPortStatus = RDSUtil.getInstance().getGatewaySecurePortStatus();
				settingProps.setProperty("gatewaySecurePortStatus", RDSUtil.getInstance().getGatewayPortStatusString(gwSSLPortStatus));
				
				int gwNonSSLPortStatus = Integer.valueOf(RDSUtil.getInstance().getGatewayNonSecurePortStatus());
				settingProps.setProperty("gatewayNonSecurePortStatus", RDSUtil.getInstance().getGatewayPortStatusString(gwNonSSLPortStatus));
				
				if (RDSUtil.getInstance().isMyComputerGatewayEnabled()) {
					int wsSSLPortStatus = RDSUtil.getInstance().getSecureWSPortStatus();
					int wsNonSSLPortStatus = RDSUtil.getInstance().getNonSecureWSPortStatus();
					settingProps.setProperty("wsSecurePortStatus", RDSUtil.getInstance().getGatewayPortStatusString(wsSSLPortStatus));
					settingProps.setProperty("wsNonSecurePortStatus", RDSUtil.getInstance().getGatewayPortStatusString(wsNonSSLPortStatus));
					settingProps.setProperty("isAwsGatewayStarted", String.valueOf(RDSUtil.getInstance().getAWSGatewayStatus()));
				}
			}
			
			int updateVersion = RDSUtil.getInstance().getUpdateVersion();
			out.log(Level.FINEST, sourceMethod + " -> updateVersion :  " + updateVersion);
			settingProps.setProperty("updateVersion", Integer.toString(updateVersion));
			
			// sdpRdsEnabled is only ever added as "true": the HelpDesk settings must exist and be
			// enabled, and RDS integration mode must be on. In every other case the key is absent,
			// unlike getConnection, which writes worklog "false".
			Properties props = SolutionUtil.getInstance().getServerSettings("HelpDesk");
			if (props != null)
			{
				Boolean isEnabled = (Boolean) props.get("IS_ENABLED");
				if(Boolean.TRUE.equals(isEnabled)){
					Boolean sdpRDSEnabled = SolutionUtil.getInstance().isRDSIntegrationMode();
					if(sdpRDSEnabled){
						settingProps.setProperty("sdpRdsEnabled", sdpRDSEnabled.toString());	
					}
				}
			}
			out.log(Level.FINE,sourceMethod + " -> Method ends Here  ");
		}
		catch (Exception exp)
		{
			out.log(Level.WARNING, sourceMethod + " -> Exception while getting settings props ...", exp);
		}
		out.log(Level.FINE, sourceMethod + " -> Remote Control Settings Properties :  " + settingProps);
		return settingProps;
	}
	/**
	 * This method will install agent in the remote machine
	 * 
	 */
	public ActionForward installAgent(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		String methodName = "installAgent", sourceMethod = methodName;
		sourceMethod = "RemoteControlAction::" + methodName;
		
		String computerName = request.getParameter("computerName");
		String domainName = request.getParameter("domainName");
		Long customerId = MSPWebClientUtil.getCustomerID(request);
		out.log(Level.INFO, sourceMethod + " -> Installing agent for the computer :" + computerName + " - domain : " + domainName
				+ " - customerId : " + customerId);
		try
		{
			// RDS_AGENT_INSTALLATION_TIMEOUT is seeded with "5" only when no value exists yet, and
			// this happens before setRDSAgentInstTimeout, so a stored value is in place when the
			// installer timing starts.
			if (SyMUtil.getSyMParameter("RDS_AGENT_INSTALLATION_TIMEOUT") == null)
			{
				SyMUtil.updateSyMParameter("RDS_AGENT_INSTALLATION_TIMEOUT", "5");
			}
			SYMClientUtil.setRDSAgentInstTimeout();
			Properties installAgentProps = new Properties();
			installAgentProps.put("computerName", computerName);
			installAgentProps.put("domainName", domainName);
			Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
			// A resource id of 0 means no matching resource was found; then this call starts no
			// installation and records no start time.
			long resourceid = ResourceDataProvider.getResourceIdFromDB(computerName, domainName, 1, customerId);
			if (resourceid != 0)
			{
				List resourceList = new ArrayList();
				resourceList.add(resourceid);
				SoMUtil.getInstance().startAgentInstallation(resourceList, userID, request.getUserPrincipal().getName());
				// The start time stored for this user is what getInstallationInProgress adds the
				// timeout to when deciding whether polling should continue.
				SYMClientUtil.setRDSCurrentTime(userID);
			}
			// Poll the installation status until it changes or the timeout elapses
			int status = 0;
			// The status before polling is kept as a baseline. The loop below stops as soon as the
			// ManagedComputer status differs from it, or when getInstallationInProgress reports
			// the timeout has passed.
			DataObject dataObject = SoMUtil.getInstance().getSoMComputerInfoFromDB(resourceid);
			if (dataObject.containsTable("ManagedComputer"))
			{
				status = (int) dataObject.getFirstValue("ManagedComputer", "INSTALLATION_STATUS");
			}
			String installProgress = getInstallationInProgress(userID);
			while (installProgress.equals("true"))
			{
				// Polls every 5 seconds on the request thread. With the default 5 minute timeout
				// the request can block for about 300 s / 5 s = 60 polls before it answers.
				Thread.sleep(5000);
				installProgress = getInstallationInProgress(userID);
				dataObject = SoMUtil.getInstance().getSoMComputerInfoFromDB(resourceid);
				if (dataObject.containsTable("ManagedComputer"))
				{
					int newstatus = (int) dataObject.getFirstValue("ManagedComputer", "INSTALLATION_STATUS");
					if (newstatus != status)
					{
						status = newstatus;
						installProgress = "false";
					}
				}
				
			}
			// Only a final status of 22 is reported as installAgent "true"; any other value,
			// including the unchanged baseline after a timeout, reports "false".
			if (status != 22)
			{
				installAgentProps.put("installAgent", "false");
				out.log(Level.FINEST, "Agent installation failed for :" + computerName);
			}
			else
			{
				installAgentProps.put("installAgent", "true");
				out.log(Level.FINEST, "Agent installed successfully for :" + computerName);
			}
			SYMClientUtil.createXMLObject("installAgentDetails", installAgentProps, response);
		}
		catch (Exception ex)
		{
			// On an exception the error is only logged; nothing is written to the response and
			// null is returned.
			out.log(Level.WARNING, sourceMethod + " -> Exception in Agent Installation for machine: " + computerName, ex);
		}
		return null;
	}
	/**
	 * Method returns the Installation in progress status
	 */
	private String getInstallationInProgress(long userID)
	{
		String methodName = "getInstallationInProgress", sourceMethod = methodName;
		sourceMethod = "RemoteControlAction::" + methodName;
		String installInProg = "false";
		try
		{
			Long startTime = SYMClientUtil.getRDSCurrentTime(userID);// **we are comparing current time with the
																		// start time set in user params
			if (startTime != null)
			{
				// With no stored timeout value, timeOut stays 0, so progress is "true" only while
				// the current time has not passed the start time itself.
				Long timeOut = 0L;
				String rdsTimeOut = SYMClientUtil.getRDSAgentInstTimeout();
				if (rdsTimeOut != null)
				{
					timeOut = Long.parseLong(rdsTimeOut); // timeout in minutes
					timeOut = timeOut * 60 * 1000; // converting timeout to milliseconds [60sec * 1000ms]
				}
				// Example: a timeout of "5" gives 5 * 60 * 1000 = 300000 ms. With a start time of
				// 1000000 the deadline is 1300000, so a check at 1299999 returns "true", while one
				// at 1300001 returns "false" and clears the stored start time.
				long timeNow = System.currentTimeMillis();
				long timeElapsed = startTime + timeOut;
				if (timeNow <= timeElapsed)
				{
					installInProg = "true";
				}
				else
				{
					installInProg = "false";
					// Clearing the start time once it has expired, or when none exists, makes
					// every later check return "false" until a new start time is stored.
					SYMClientUtil.clearRDSCurrentTime(userID);
				}
			}
			else
			{
				installInProg = "false";
				SYMClientUtil.clearRDSCurrentTime(userID);
			}
		}
		catch (Exception exp)
		{
			// On an exception the result stays "false", which ends the caller's polling loop at
			// its next check.
			out.log(Level.WARNING, sourceMethod
					+ " -> Exception while getting agent installation inprogress value in userparams ...", exp);
		}
		return installInProg;
	}
	/**
	 * This method will set "showAgent/" flag
	 * 
	 */
	public ActionForward setShowAgent(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		String methodName = "setShowAgent", sourceMethod = methodName;
		sourceMethod = "RemoteControlAction::" + methodName;
		
		try
		{
			// Stores paramValue under whatever paramName the client sends as a user parameter of
			// the current user; nothing is stored when paramValue is null.
			String paramValue = request.getParameter("paramValue");
			String paramName = request.getParameter("paramName");
			Properties showAgentProps = new Properties();
			Long userID = getUserID();
			if (paramValue != null)
			{
				SyMUtil.updateUserParameter(userID, paramName, paramValue);
			}
			// The reply key is the literal "paramName" with the value "true", written whether or
			// not an update happened.
			showAgentProps.put("paramName", "true");
			out.log(Level.INFO, sourceMethod + " --> Filter - paramName : " + paramName + " paramValue  : " + paramValue);
			SYMClientUtil.createXMLObject("showAgentDetails", showAgentProps, response);
		}
		catch (Exception exp)
		{
			out.log(Level.WARNING, sourceMethod + " -> Exception while updating show agent installed flag ...", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping,
					"Show Agent installed flag-UpdateFailure");
		}
		return null;
	}
	/**
	 * This method will set viewer type
	 * 
	 */
	public ActionForward setViewerValue(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		String methodName = "setViewerValue", sourceMethod = methodName;
		sourceMethod = "RemoteControlAction::" + methodName;
		try
		{
			// The viewer type is stored for this customer and technician account pair under
			// VIEWER_TYPE, the same key getSettingsProp reads from the technician settings; the
			// reply echoes the value sent.
			Long customerId = MSPWebClientUtil.getCustomerID(request);
			Long techID = ApiFactoryProvider.getAuthUtilAccessAPI().getAccountID();
			String viewer = request.getParameter("viewer");
			Properties prop = new Properties();
			prop.put("VIEWER_TYPE", viewer);
			RDSUtil.getInstance().updateRCSettingsTechMapping(customerId, techID, prop);
			Properties props = new Properties();
			props.put("viewer", viewer);
			SYMClientUtil.createXMLObject("viewerDetails", props, response);
		}
		catch (Exception exp)
		{
			// Failures are only logged; unlike most handlers there is no handleException call and
			// nothing is written to the response.
			out.log(Level.WARNING, sourceMethod + " -> Exception while setting viewer value in userparams ...", exp);
		}
		return null;
	}
	/**
	 * This method will set the promptuser value in the RC settings
	 * 
	 */
	public ActionForward setPromptUser(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		String methodName = "setPromptUser", sourceMethod = methodName;
		sourceMethod = "RemoteControlAction::" + methodName;
		
		try
		{
			Long customerId = MSPWebClientUtil.getCustomerID(request);
			Long userID = getUserID();
			String userName = RDSUtil.getInstance().getUserName(userID);
			// promptUser must parse as an integer; a missing or non-numeric value throws and is
			// reported through handleException as a Prompt User setting failure.
			int promptUser = Integer.parseInt(request.getParameter("promptUser"));
			
			Properties prop = new Properties();
			// The value is stored as an int under IS_PROMPT_ENABLED for the whole customer, then
			// echoed back in the reply.
			prop.put("IS_PROMPT_ENABLED", promptUser);
			RDSUtil.getInstance().updateRCSettings(customerId, prop);
			
			Properties showAgentProps = new Properties();
			showAgentProps.put("promptUser", promptUser);
			request.getLocale();
			String promptMessg = "desktopcentral.webclient.tools.remotecontrol.enabled_prompt";
			// The value 0 logs the disabled-prompt event; any other number logs the enabled-prompt
			// event, both under REMOTE_CONTROL_GENERAL for this customer.
			if (promptUser == 0)
			{
				promptMessg = "desktopcentral.webclient.tools.remotecontrol.disabled_prompt";
			}
			DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_CONTROL_GENERAL, userName, null, promptMessg, userName, false, customerId);
			SYMClientUtil.createXMLObject("showPromptUserDetails", showAgentProps, response);
		}
		catch (Exception exp)
		{
			out.log(Level.WARNING, sourceMethod + " -> Exception while setting Prompt User ...", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping,
					"Prompt User" + " setting failure");
		}
		return null;
	}
	/**
	 * Opens the gateway port taken from RDSSettingsAction in the local firewall and replies with
	 * openPort "true" or "false" under portDetails. After the reply is written, the stored RDS and
	 * FTP firewall status is refreshed.
	 */
	public ActionForward openFirewallPort(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		String methodName = "openFirewallPort", sourceMethod = methodName;
		sourceMethod = "RemoteDesktopAction::" + methodName;
		out.log(Level.FINEST, sourceMethod + " --> Method Starts here.. ");
		
		try
		{
			Properties props = new Properties();
			props.put("openPort", "true");
			// The gateway port arrives as a boxed number and is widened to long for
			// openFirewallPort.
			long nPortNo = RDSSettingsAction.getGatewayPort().intValue();
			try
			{
				boolean openPort = WinAccessProvider.getInstance().openFirewallPort(nPortNo);
				if (!openPort)
				{
					props.put("openPort", "false");
				}
			}
			catch (SyMException e)
			{
				out.log(Level.WARNING, sourceMethod + " SyMException while opening firewall port  ...", e);
			}
			
			out.log(Level.INFO, sourceMethod + " --> configuration props : " + props);
			SYMClientUtil.createXMLObject("portDetails", props, response);
			
			// The status refresh runs after the reply is written, so its outcome is not part of
			// this response.
			RDSOnPremiseUtil.getInstance().setRDSAndFTPPortFirewallStatus();
			out.log(Level.FINEST, sourceMethod + " --> Method Ends here.. ");
		}
		catch (Exception exp)
		{
			out.log(Level.WARNING, sourceMethod + " Exception while finding isFirewallEnabledInDCServer ...", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping,
					"Gateway port check failure");
		}
		
		return null;
	}
	
	public ActionForward openPortInFirewall(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		String methodName = "openPortInFirewall", sourceMethod = methodName;
		sourceMethod = "RemoteControlAction::" + methodName;
		out.log(Level.FINEST, sourceMethod + " -> Method starts here");
		
		try
		{
			Properties props = new Properties();
			props.put("openPort", "true");
			// All six configured ports are read first so that each requested port can be matched
			// to its kind and security below.
			Row row = RDSUtil.getInstance().getRCConnectionDetailsRow();
			int gwSslPort = (Integer) row.get("GATEWAY_SSL_PORT");
			int gwNonSslPort = (Integer) row.get("GATEWAY_NONSSL_PORT");
			int ftSslPort = (Integer) row.get("FT_SSL_PORT");
			int ftNonSslPort = (Integer) row.get("FT_NONSSL_PORT");
			int wsSslPort = (Integer) row.get("WS_SSL_PORT");
			int wsNonSslPort = (Integer) row.get("WS_NONSSL_PORT");
			// portList is a JSON array of port numbers, for example [9000, 9001]; a value that is
			// not valid JSON fails in the constructor and goes to handleException.
			String portListStr = request.getParameter("portList");
			JSONArray portList = new JSONArray(portListStr);
			int portCount = portList.length(); 
			boolean isPortOpened = false;
			
			// Ports are handled in list order and the loop stops at the first failure, setting
			// openPort to "false" and leaving later ports untried. A port matching none of the six
			// keeps isPortOpened at its previous value, so as the first entry it counts as a
			// failure, while after a success it passes.
			for (int i=0;i<portCount;i++) { 
			    int port = portList.getInt(i);
			    // Kind codes passed on: 2 for the gateway ports, 1 for the file-transfer ports and
			    // 3 for the WS ports; the boolean says whether the port is the SSL one.
			    if (port == gwSslPort) {
			    	isPortOpened = startOpeningPort(port, true, 2);
			    }
			    else if (port == gwNonSslPort) {
			    	isPortOpened = startOpeningPort(port, false, 2);
			    }
			    else if (port == ftSslPort) {
			    	isPortOpened = startOpeningPort(port, true, 1);
			    }
			    else if (port == ftNonSslPort) {
			    	isPortOpened = startOpeningPort(port, false, 1);
			    }
			    else if (port == wsSslPort) {
			    	isPortOpened = startOpeningPort(port, true, 3);
			    }
			    else if (port == wsNonSslPort) {
			    	isPortOpened = startOpeningPort(port, false, 3);
			    }
			    
			    if (!isPortOpened ) {
			    	props.put("openPort", "false");
			    	out.log(Level.INFO, sourceMethod + " -> Opening port "+port+" failed.");
			    	break;
			    }
			}
			out.log(Level.INFO, sourceMethod + " -> Configuration props : " + props);
			SYMClientUtil.createXMLObject("portDetails", props, response);
			
			out.log(Level.FINEST, sourceMethod + " -> Method ends here");
		}
		catch (Exception ex)
		{
			out.log(Level.SEVERE, sourceMethod + " -> Exception while finding isFirewallEnabledInDCServer ...", ex);
			return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping,
					"Port check failure");
		}
		
		return null;
	}
	
	/**
	 * Opens one port and records the result in the status store for its kind, then returns whether
	 * the open succeeded. Kind 1 refreshes the RDS and FTP firewall status; kind 2 sets the
	 * gateway port status and kind 3 the WS port status, each with 3 after success and 2 after
	 * failure.
	 */
	private boolean startOpeningPort(int port, boolean isSecure, int portType)
	{
		String methodName = "startOpeningPort", sourceMethod = methodName;
		sourceMethod = "RemoteControlAction::" + methodName;
		
		out.log(Level.INFO, sourceMethod + " -> Opening port "+port);
		boolean isPortOpened = false;
		try
		{
			isPortOpened = WinAccessProvider.getInstance().openFirewallPort(port);
			// Only the secure gateway port is also opened for UDP, and only after the first open
			// succeeded; the returned result then reflects the UDP open.
			if ((portType == 2) && isSecure && isPortOpened) {
				isPortOpened = WinAccessProvider.getInstance().openFirewallPort(port, "UDP");
			}
		}
		catch (Exception ex)
		{
		    // An exception leaves isPortOpened at its last value and still falls through to the
		    // status update, so a failure in the first open records 2, while one in the UDP open
		    // keeps the earlier true.
		    out.log(Level.SEVERE, sourceMethod + " -> Exception while opening port "+port);
		}
		
		if(portType==1) {
			RDSOnPremiseUtil.getInstance().setRDSAndFTPPortFirewallStatus();
		}
		else if (portType==2) {
			if (isPortOpened) {
				RDSUtil.getInstance().setGatewayPortStatus(isSecure, 3);
			}
			else {
				RDSUtil.getInstance().setGatewayPortStatus(isSecure, 2);
			}
		}
		else if (portType==3) {
			if (isPortOpened) {
				RDSUtil.getInstance().setWSPortStatus(isSecure, 3);
			}
			else {
				RDSUtil.getInstance().setWSPortStatus(isSecure, 2);
			}
		}
		
		return isPortOpened;
	}
	
	public ActionForward openFtpFirewallPort(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		String methodName = "openFtpFirewallPort", sourceMethod = methodName;
		sourceMethod = "RemoteDesktopAction::" + methodName;
		out.log(Level.FINEST, sourceMethod + " --> Method Starts here.. ");
		
		try
		{
			Properties FtpProps = new Properties();
			FtpProps.put("openPort", "true");
			// 8031 is only the fallback used when no connection details row exists; otherwise
			// USE_SSL 1 selects FT_SSL_PORT and any other value FT_NONSSL_PORT.
			int port = 8031;
			
			Row row = RDSUtil.getInstance().getRCConnectionDetailsRow();
			if (row != null)
			{
				if (((Integer) row.get("USE_SSL")).intValue() == 1)
				{
					port = (Integer) row.get("FT_SSL_PORT");
				}
				else
				{
					port = (Integer) row.get("FT_NONSSL_PORT");
				}
			}
			long nFtpPort = port;
			out.log(Level.INFO, sourceMethod + "ftpPort ->" + nFtpPort);
			try
			{
				// A false result turns openPort to "false"; a SyMException is only logged and
				// leaves openPort as it was.
				boolean openPort = WinAccessProvider.getInstance().openFirewallPort(nFtpPort);
				if (!openPort)
				{
					FtpProps.put("openPort", "false");
					out.log(Level.INFO, sourceMethod + "openPort ->" + openPort);
				}
			}
			catch (SyMException e)
			{
				out.log(Level.WARNING, sourceMethod + " SyMException while opening firewall port  ...", e);
			}
			
			out.log(Level.INFO, sourceMethod + " --> configuration props : " + FtpProps);
			SYMClientUtil.createXMLObject("portDetails", FtpProps, response);
			
			// As in openFirewallPort, the firewall status refresh runs only after the reply has
			// been written.
			RDSOnPremiseUtil.getInstance().setRDSAndFTPPortFirewallStatus();
			out.log(Level.FINEST, sourceMethod + " -> Method Ends here.. ");
		}
		catch (Exception exp)
		{
			out.log(Level.WARNING, sourceMethod + " Exception while finding isFirewallEnabledInDCServer ...", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping,
					"FTP port check failure");
		}
		
		return null;
	}
	/**
	 * Opens the gateway SSL or non-SSL port selected by portType and then stores status 3 after
	 * success or 2 otherwise for that gateway port.
	 */
	public ActionForward openGatewayPortInFirewall(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		String methodName = "openGatewayPortInFirewall ", sourceMethod = methodName;
		sourceMethod = "RemoteControlAction::" + methodName;
		boolean isSecurePort = false;
		boolean portOpenStatus = false;
		
		out.log(Level.FINEST, sourceMethod + " --> Method Starts here.. ");
		try
		{
			Properties gwProps = new Properties();
			gwProps.put("openPort", "true");
			Long gwPort = null;
			Row row = RDSUtil.getInstance().getRCConnectionDetailsRow();
			String portType = request.getParameter("portType");
			// portType must be "insecure" or "secure". Any other value leaves gwPort null, replies
			// openPort "false" and records status 2 for the non-secure gateway port, because
			// isSecurePort stays false.
			if (portType.equals("insecure"))
			{
				gwPort = new Long((Integer) row.get("GATEWAY_NONSSL_PORT"));
				isSecurePort = false;
			}
			else if (portType.equals("secure"))
			{
				gwPort = new Long((Integer) row.get("GATEWAY_SSL_PORT"));
				isSecurePort = true;
			}
			try
			{
				
				if (gwPort != null)
				{
					out.log(Level.INFO, sourceMethod + "Opening Websocket port" + gwPort);
					portOpenStatus = WinAccessProvider.getInstance().openFirewallPort(gwPort.longValue());
					if (!portOpenStatus)
					{
						gwProps.put("openPort", "false");
						out.log(Level.INFO, sourceMethod + "Opening Non Secure Websocket port - " + gwPort
								+ "Failed.");
					}
				}
				else
				{
					out.log(Level.SEVERE, sourceMethod + "WS port is null - Unknown request parameter");
					gwProps.put("openPort", "false");
				}
			}
			catch (SyMException e)
			{
				// Here a SyMException counts as a failed open, so the reply says "false" and
				// status 2 is recorded below.
				gwProps.put("openPort", "false");
				out.log(Level.WARNING, sourceMethod + " SyMException while opening firewall port  ...", e);
			}
			out.log(Level.INFO, sourceMethod + " --> configuration props : " + gwProps);
			SYMClientUtil.createXMLObject("portDetails", gwProps, response);
			
			// The stored gateway port status is updated only after the reply has been written.
			if (portOpenStatus)
			{
				RDSUtil.getInstance().setGatewayPortStatus(isSecurePort, 3);
			}
			else
			{
				RDSUtil.getInstance().setGatewayPortStatus(isSecurePort, 2);
			}
			out.log(Level.FINEST, sourceMethod + " -> Method Ends here.. ");
		}
		catch (Exception exp)
		{
			out.log(Level.WARNING, sourceMethod + " Exception while finding isFirewallEnabledInDCServer ...", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping,
					"WS port check failure");
		}
		
		return null;
	}
	
	/**
	 * Same flow as openGatewayPortInFirewall, but for the WS ports: portType picks WS_NONSSL_PORT
	 * or WS_SSL_PORT and the result is stored through setWSPortStatus.
	 */
	public ActionForward openAWSGatewayPortInFirewall(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		// Logs under the name openGatewayPortInFirewall, so its entries look like those of the
		// gateway handler above.
		String methodName = "openGatewayPortInFirewall ", sourceMethod = methodName;
		sourceMethod = "RemoteControlAction::" + methodName;
		boolean isSecurePort = false;
		boolean portOpenStatus = false;
		
		out.log(Level.FINEST, sourceMethod + " --> Method Starts here.. ");
		try
		{
			Properties gwProps = new Properties();
			gwProps.put("openPort", "true");
			Long gwPort = null;
			Row row = RDSUtil.getInstance().getRCConnectionDetailsRow();
			String portType = request.getParameter("portType");
			if (portType.equals("insecure"))
			{
				gwPort = new Long((Integer) row.get("WS_NONSSL_PORT"));
				isSecurePort = false;
			}
			else if (portType.equals("secure"))
			{
				gwPort = new Long((Integer) row.get("WS_SSL_PORT"));
				isSecurePort = true;
			}
			try
			{
				
				if (gwPort != null)
				{
					out.log(Level.INFO, sourceMethod + "Opening Websocket port" + gwPort);
					portOpenStatus = WinAccessProvider.getInstance().openFirewallPort(gwPort.longValue());
					if (!portOpenStatus)
					{
						gwProps.put("openPort", "false");
						out.log(Level.INFO, sourceMethod + "Opening Non Secure Websocket port - " + gwPort
								+ "Failed.");
					}
				}
				else
				{
					out.log(Level.SEVERE, sourceMethod + "WS port is null - Unknown request parameter");
					gwProps.put("openPort", "false");
				}
			}
			catch (SyMException e)
			{
				gwProps.put("openPort", "false");
				out.log(Level.WARNING, sourceMethod + " SyMException while opening firewall port  ...", e);
			}
			out.log(Level.INFO, sourceMethod + " --> configuration props : " + gwProps);
			SYMClientUtil.createXMLObject("portDetails", gwProps, response);
			
			// An unknown portType also ends here with status 2 recorded for the non-secure WS
			// port.
			if (portOpenStatus)
			{
				RDSUtil.getInstance().setWSPortStatus(isSecurePort, 3);
			}
			else
			{
				RDSUtil.getInstance().setWSPortStatus(isSecurePort, 2);
			}
			out.log(Level.FINEST, sourceMethod + " -> Method Ends here.. ");
		}
		catch (Exception exp)
		{
			out.log(Level.WARNING, sourceMethod + " Exception while finding isFirewallEnabledInDCServer ...", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping,
					"WS port check failure");
		}
		
		return null;
	}
	
	/**
	 * Passes the resource id, current user id and msiVersionFailure parameter to
	 * RDSConnectionHandler.disConnect and writes its Properties as XML under disconnectDetails. A
	 * SyMException, from getUserID or the handler, is answered in the same element with operation
	 * disConnect and operationStatus "false".
	 */
	public ActionForward disConnect(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		String methodName = "disConnect", sourceMethod = methodName;
		sourceMethod = "RemoteDesktopAction::" + methodName;
		out.log(Level.INFO, sourceMethod + " ################## Disconnect from console starts ##############");
		String resourceId = request.getParameter("resourceID");
		Long userId = null;
		try
		{
			userId = getUserID();
			String msiVersionFailure = request.getParameter("msiVersionFailure");
			Properties props = RDSConnectionHandler.getInstance().disConnect(resourceId, userId, msiVersionFailure);
			SYMClientUtil.createXMLObject("disconnectDetails", props, response);
		}
		catch (SyMException ex)
		{
			Properties props = new Properties();
			props.put("operation", "disConnect");
			props.put("operationStatus", "false");
			SYMClientUtil.createXMLObject("disconnectDetails", props, response);
			out.log(Level.SEVERE, sourceMethod + " - Exception while getting user ID", ex);
		}
		return null;
	}

	/**
	 * Method to cancel ongoing connection
	 * 
	 */
	public ActionForward cancel(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		String methodName = "cancel", sourceMethod = methodName;
		sourceMethod = "RemoteDesktopAction::" + methodName;
		out.log(Level.FINEST, sourceMethod + " --> Method Starts here.. ");
		// The reply always names the operation "cancel"; operationStatus is added once the outcome
		// is known.
		Properties props = new Properties();
		props.put("operation", "cancel");
		Long resourceID = 0l;
		String computerName = "";
		String domainName = "";
		boolean isWANResource = false;
		HashMap resMap = new HashMap();
		Long customerId = null;
		// Without a resourceID the resource id stays 0, the customer id null and both names empty,
		// and the steps below run with those values.
		if (request.getParameter("resourceID") != null)
		{
			resourceID = Long.parseLong(request.getParameter("resourceID"));
			customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceID);
			resMap = RDSUtil.getInstance().getResourceMap(resourceID);
			computerName = (String) resMap.get("computerName");
			domainName = (String) resMap.get("domainName");
			// Whether the resource is a WAN resource decides below between stopping the service
			// directly and handing the stop to WAN handling.
			isWANResource = (Boolean) resMap.get("isWanResource");
		}
		Properties rcProp = new Properties();
		rcProp.put("RESOURCE_ID", resourceID);
		rcProp.put("CUSTOMER_ID", customerId);
		rcProp.put("COMPUTER_NAME", computerName);
		rcProp.put("DOMAIN_NETBIOS_NAME", domainName);
		String userName = null;
		boolean operationStatus = false;
		try
		{
			Long userID = getUserID();
			userName = RDSUtil.getInstance().getUserName(userID);
			// rcProp carries the values for updateRCOngoingMeetings: resource, customer, names,
			// the acting user, the remark key with its argument, and a meeting status chosen
			// below.
			rcProp.put("LOGIN_ID", userID);
			String remarks = "dc.tools.rds.CANCELLED_CONN";
			Object remarksArgs = userName;
			rcProp.put("REMARKS", remarks);
			rcProp.put("REMARKS_ARGS", remarksArgs);
			WANHandler wanHandler = WANHandler.getInstance();
			// When the resource's operations include an RCOnGoingMeetings row, this resource's
			// REMOTE_DESKTOP_SHARING operations are cleared and the meeting is set to
			// NOT_YET_INITIATED. For a non-WAN resource the sharing service is then stopped on the
			// machine as well.
			DataObject dataObject = wanHandler.getResourceOperations(resourceID, customerId);
			Row row = null;
			if (dataObject != null && !dataObject.isEmpty())
			{
				row = dataObject.getRow("RCOnGoingMeetings");
			}
			if (row != null)
			{
				List list = new ArrayList();
				list.add(resourceID);
				wanHandler.clearResourceOperations(WANHandler.REMOTE_DESKTOP_SHARING, list);
				rcProp.put("MEETING_STATUS", RDSUtil.NOT_YET_INITIATED);
				RDSUtil.getInstance().updateRCOngoingMeetings(rcProp);
				if (!isWANResource)
				{
					boolean serviceStopStatus = ServiceUtil.getInstance().stopRDSService(resourceID, domainName,
							computerName);
					// A failed service stop is only logged; operationStatus still becomes true.
					if (!serviceStopStatus)
					{
						out.log(Level.WARNING,sourceMethod + " -> Failed to stop the remote desktop sharing service on remote machine "+ computerName);
					}
				}
				operationStatus = true;
			}
			else
			{
				// With no such row, a WAN resource is marked YET_TO_STOP and handed to WAN
				// handling for REMOTE_DESKTOP_SHARING, while a local resource is marked STOPPED
				// and its service is stopped directly.
				if (isWANResource)
				{
					rcProp.put("MEETING_STATUS", RDSUtil.YET_TO_STOP);
					RDSUtil.getInstance().updateRCOngoingMeetings(rcProp);
					wanHandler.doWANHandlingForDCOperation(customerId, resourceID, Integer.valueOf(WANHandler.REMOTE_DESKTOP_SHARING), null, userID);
				}
				else
				{
					rcProp.put("MEETING_STATUS", RDSUtil.STOPPED);
					RDSUtil.getInstance().updateRCOngoingMeetings(rcProp);
					if (!ServiceUtil.getInstance().stopRDSService(resourceID, domainName, computerName))
					{
						out.log(Level.WARNING, sourceMethod + " --> Failed to stop the remote desktop sharing service on remote machine " + computerName);
					}
				}
				operationStatus = true;
			}
			// operationStatus is set to true on both paths above, so the reply says "true" unless
			// an exception occurred.
			if (operationStatus)
			{
				props.put("operationStatus", "true");
			}
			else
			{
				props.put("operationStatus", "false");
			}
			// The event uses the CANCELLED_CONN remark key with the user name as its argument and
			// is logged for the resource's customer.
			DCEventLogUtil.getInstance().addorUpdateEvent(null, EventConstant.REMOTE_CONTROL_ACTION, userName, resMap, remarks,
					remarksArgs, true, customerId);
			out.log(Level.INFO, sourceMethod + " -> "+"caneling connection for computerName : " + computerName + ", domainName : " + domainName
					+ ", userID : " + userID + ", ---> disconnect operation status : " + operationStatus);
		}
		catch (Exception exp)
		{
			// On an exception the event records the exception message with NO_I18N as its argument
			// and the reply carries operationStatus "false".
			DCEventLogUtil.getInstance().addorUpdateEvent(null, EventConstant.REMOTE_CONTROL_ACTION, userName, resMap, exp.getMessage(),
					"NO_I18N", false, customerId);
			props.put("operationStatus", "false");
			SYMClientUtil.createXMLObject("disconnectDetails", props, response);
			out.log(Level.WARNING, sourceMethod + " -->  Exception while canceling connection "
					+ " for given computerName : " + computerName + ", domainName : " + domainName, exp);
		}
		SYMClientUtil.createXMLObject("disconnectDetails", props, response);

		out.log(Level.FINEST, sourceMethod + " --> Method Ends here.. ");
		return null;
	}

	/**
	 * Method to handle reconnect
	 * 
	 */
	public ActionForward cancelDisconnect(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		String methodName = "cancelDisconnect", sourceMethod = methodName;
		sourceMethod = "RemoteDesktopAction::" + methodName;
		out.log(Level.FINEST, sourceMethod + " --> Method Starts here.. ");
		Properties props = new Properties();
		// Reconnect counterpart of cancel: it takes the same inputs, but the customer id comes
		// from the resource map and the remark key differs for WAN resources.
		props.put("operation", "reconnect");
		Long resourceID = 0l;
		Long customerId = 0l;
		String computerName = "";
		String domainName = "";
		boolean isWANResource = false;
		HashMap resMap = new HashMap();
		if (request.getParameter("resourceID") != null)
		{
			resourceID = Long.parseLong(request.getParameter("resourceID"));
			resMap = RDSUtil.getInstance().getResourceMap(resourceID);
			computerName = (String) resMap.get("computerName");
			domainName = (String) resMap.get("domainName");
			isWANResource = (Boolean) resMap.get("isWanResource");
			customerId = (Long) resMap.get("customerId");
		}
		
		Properties rcProp = new Properties();
		rcProp.put("RESOURCE_ID", resourceID);
		rcProp.put("CUSTOMER_ID", customerId);
		rcProp.put("COMPUTER_NAME", computerName);
		rcProp.put("DOMAIN_NETBIOS_NAME", domainName);
		String userName = null;
		boolean operationStatus = false;
		try
		{
			Long userID = getUserID();
			userName = RDSUtil.getInstance().getUserName(userID);
			rcProp.put("LOGIN_ID", userID);
			String remarks = "dc.tools.rds.USER_RECONNECT";
			Object remarksArgs = userName;
			WANHandler wanHandler = WANHandler.getInstance();
			if (isWANResource)
			{
				// WAN resources use the WAN_USER_RECONNECT remark key; all others keep
				// USER_RECONNECT.
				remarks = "dc.tools.rds.WAN_USER_RECONNECT";
			}
			rcProp.put("REMARKS", remarks);
			rcProp.put("REMARKS_ARGS", remarksArgs);
			
			DataObject dataObject = wanHandler.getResourceOperations(resourceID, customerId);
			Row row = null;
			if (dataObject != null && !dataObject.isEmpty())
			{
				row = dataObject.getRow("RCOnGoingMeetings");
			}
			// With an operations row, the queued REMOTE_DESKTOP_SHARING operation is cleared. Only
			// a WAN resource then gets status STARTED with remark "--" and NO_I18N; a local
			// resource gets no meeting update.
			if (row != null)
			{
				List list = new ArrayList();
				list.add(resourceID);
				wanHandler.clearResourceOperations(WANHandler.REMOTE_DESKTOP_SHARING, list);
				if (isWANResource)
				{
					rcProp.put("REMARKS", "--");
					rcProp.put("REMARKS_ARGS", "NO_I18N");
					rcProp.put("MEETING_STATUS", RDSUtil.STARTED);
					RDSUtil.getInstance().updateRCOngoingMeetings(rcProp);
				}
				operationStatus = true;
			}
			else
			{
				out.log(Level.INFO, sourceMethod + " -> No entry in memory for OngoingMeetings table - given computerName : " + computerName
						+ ", domainName : " + domainName);
				// Without a row, a WAN resource is marked YET_TO_START and passed back to WAN
				// handling; a local resource has nothing done but is still reported as successful.
				if (isWANResource)
				{
					rcProp.put("MEETING_STATUS", RDSUtil.YET_TO_START);
					RDSUtil.getInstance().updateRCOngoingMeetings(rcProp);
					wanHandler.doWANHandlingForDCOperation(customerId, resourceID, Integer.valueOf(WANHandler.REMOTE_DESKTOP_SHARING), null, userID);
				}
				operationStatus = true;
			}
			// operationStatus is true on both paths, so "false" only ever appears from the catch
			// block.
			if (operationStatus)
			{
				props.put("operationStatus", "true");
			}
			DCEventLogUtil.getInstance().addorUpdateEvent(null, EventConstant.REMOTE_CONTROL_ACTION, userName, resMap, remarks,
					remarksArgs, true, customerId);
			out.log(Level.INFO, sourceMethod + " -> cancel disconnecting for computerName : " + computerName + ", domainName : "
					+ domainName + ", userID : " + userID + ", ---> disconnect operation status : " + operationStatus);
		}
		catch (Exception exp)
		{
			DCEventLogUtil.getInstance().addorUpdateEvent(null, EventConstant.REMOTE_CONTROL_ACTION, userName, resMap, exp.getMessage(),
					null, false, customerId);
			props.put("operationStatus", "false");
			SYMClientUtil.createXMLObject("disconnectDetails", props, response);
			out.log(Level.WARNING, sourceMethod
					+ " ->  Exception while canceling disconnection for given computerName : " + computerName
					+ ", domainName : " + domainName, exp);
		}
		SYMClientUtil.createXMLObject("disconnectDetails", props, response);
		out.log(Level.FINEST, sourceMethod + " -> Method Ends here.. ");
		return null;
	}
	/**
	 * This method will get the settings from the DB for RDS
	 * 
	 */
	public ActionForward refreshSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		String methodName = "refreshSettings", sourceMethod = methodName;
		sourceMethod = "RemoteControlAction::" + methodName;
		
		try
		{
			// Reuses getSettingsProp and adds paramName "true". Because getSettingsProp catches
			// its own errors, a partial settings set can be written here without reaching
			// handleException.
			Properties showProps = getSettingsProp(request);
			showProps.put("paramName", "true");
			SYMClientUtil.createXMLObject("showSettingsDetails", showProps, response);
		}
		catch (Exception exp)
		{
			out.log(Level.WARNING, sourceMethod + " -> Exception while updating show agent installed flag ...", exp);
			return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping,
					"Show Agent installed flag-UpdateFailure");
		}
		return null;
	}
	/**
	 * This method will check if the agent installed successfully
	 * 
	 */
	private boolean isAgentInstalled(Long resid)
	{
		// Defaults to true: a missing ManagedComputer row or any exception counts as installed,
		// and only an existing row whose status differs from StatusConstants.AGENT_INSTALLED gives
		// false.
		boolean installed = true;
		Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resid, QueryConstants.EQUAL);
		try
		{
			DataObject dobj = SyMUtil.getPersistence().get("ManagedComputer", criteria);
			if (!dobj.isEmpty())
			{
				int status = (int) dobj.getFirstValue("ManagedComputer", "INSTALLATION_STATUS");
				if (status != StatusConstants.AGENT_INSTALLED)
				{
					installed = false;
				}
			}
		}
		catch (Exception e)
		{
			return true;
		}
		return installed;
	}
	/**
	 * To get the status of resource for RDP
	 * 
	 */
	public ActionForward getResourceRDPStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		String methodName = "getResourceRDPStatus", sourceMethod = methodName;
		String isReasonBoxEnabled = "";
		String meetingStatusReasonBox = "";
		try
		{
			// Replies with plain text in the form meeting,reasonBox, for example "Started,true";
			// with no resourceID nothing is written.
			if (request.getParameter("resourceID") != null)
			{
				long resourceID = Long.parseLong(request.getParameter("resourceID"));
				Criteria criteria = new Criteria(Column.getColumn("RCOnGoingMeetings", "RESOURCE_ID"),
						Long.valueOf(resourceID), QueryConstants.EQUAL);
				DataObject meetingDobj = SyMUtil.getPersistence().get("RCOnGoingMeetings", criteria);
				if (!meetingDobj.isEmpty())
				{
					Row meetingRow = meetingDobj.getFirstRow("RCOnGoingMeetings");
					int meetingStatus = (int) meetingRow.get("MEETING_STATUS");
					RDSUtil.getInstance();
					// Any stored meeting status other than RDSUtil.STARTED, and a missing meeting
					// row, both give "NotStarted".
					if (meetingStatus == RDSUtil.STARTED)
					{
						meetingStatusReasonBox = "Started";
					}
					else
					{
						meetingStatusReasonBox = "NotStarted";
					}
				}
				else
				{
					meetingStatusReasonBox = "NotStarted";
				}
				// getReasonBoxSettings returns null when RCSettings has no row or cannot be read,
				// and that null then appears as the text "null" after the comma.
				isReasonBoxEnabled = getReasonBoxSettings();
				meetingStatusReasonBox = meetingStatusReasonBox + "," + isReasonBoxEnabled;
				response.getWriter().write(meetingStatusReasonBox);
				
			}
		}
		catch (Exception ex)
		{
			out.log(Level.WARNING, sourceMethod + " -> Exception while getting logon user id from request ..", ex);
		}
		return null;
	}
	
	/**
	 * Reads the first RCSettings row without any criteria and maps IS_REASONBOX_ENABLED 100 to
	 * "true" and any other value to "false". It returns null when there is no row or the read
	 * fails; unlike getSettingsProp, it does not select by customer.
	 */
	private String getReasonBoxSettings()
	{
		String isReasonBoxEnabled = null;
		try
		{
			DataObject meetingDobj = SyMUtil.getPersistence().get("RCSettings", (Criteria) null);
			if (!meetingDobj.isEmpty())
			{
				Row meetingRow = meetingDobj.getFirstRow("RCSettings");
				int reasonBoxEnabled = (int) meetingRow.get("IS_REASONBOX_ENABLED");
				if (reasonBoxEnabled == 100)
				{
					isReasonBoxEnabled = "true";
				}
				else
				{
					isReasonBoxEnabled = "false";
				}
			}
		}
		catch (Exception ex)
		{
			out.log(Level.WARNING, " -> Exception while getting getReasonBoxSettings() ..", ex);
		}
		return isReasonBoxEnabled;
	}
	/**
	 * Method to check if RDS chat session has to be started
	 * 
	 */
	public ActionForward checkRDSChatStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException
	{
		String methodName = "checkRDSChatStatus", sourceMethod = methodName;
		sourceMethod = "RemoteControlAction::" + methodName;
		JSONArray jsonArray = new JSONArray();
		try
		{
			// When the To_be_Start entry of the chat status map is non-empty, the reply is the
			// JSON array built for this technician name and session. Otherwise the reply is just
			// "true" or "false" from isTechAlreadyInitRDSChat for this user and session.
			HashMap chatFullHash = RDSChatHandler.getInstance().getRDSChatStatusForThread();
			String currentTechName = request.getUserPrincipal().getName();
			String currentSessionID = request.getSession().getId().trim();
			
			HashMap tobeStartHash = null;
			tobeStartHash = (HashMap) chatFullHash.get("To_be_Start");
			if (tobeStartHash != null && !tobeStartHash.isEmpty())
			{
				jsonArray = RDSChatHandler.getInstance().getJSONForToBeStartHash(tobeStartHash, currentTechName,
						currentSessionID);
				response.getWriter().print(jsonArray.toString());
			}
			else
			{
				// Verify if Tech have already initiated a chat for the same Tech-Client association
				Long userID = getUserID();
				Boolean isRDSChatThreadRunForTech = RDSChatHandler.getInstance().isTechAlreadyInitRDSChat(userID,
						currentSessionID);
				response.getWriter().print(isRDSChatThreadRunForTech.toString());
			}
		}
		catch (Exception exp)
		{
			out.log(Level.WARNING, sourceMethod + "Exception in checkRDSChatStatus - ", exp);
		}
		return null;
	}
	
	/**
	 * Method to check if already RDS chat session initiated from the Tech ( Used to decide initiating a new chat or
	 * joining existing chat)
	 * 
	 */
	public ActionForward isAlreadyRDSInitiatedTech(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		// Logs under the name isSameTechSession rather than this method's name.
		String methodName = "isSameTechSession", sourceMethod = methodName;
		Boolean isRDSChatThreadRunning = false;
		try
		{
			Long userID = getUserID();
			String techSessionID = request.getSession().getId().trim();
			// Replies "true" or "false" as plain text, taken from the meeting-alive check for the
			// current user id and trimmed session id.
			isRDSChatThreadRunning = RDSChatHandler.getInstance().isRDSMeetingAliveForTech(userID, techSessionID);
			response.getWriter().write(isRDSChatThreadRunning.toString());
		}
		catch (Exception ex)
		{
			out.log(Level.WARNING, sourceMethod + " -> Exception while isRDSChatRunning from request ..", ex);
		}
		return null;
	}
	
	/**
	 * Method to update the user list in ui
	 * 
	 */
	public ActionForward getRefreshUsersList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		String methodName = "getRefreshUsersList", sourceMethod = methodName;
		sourceMethod = "RemoteControlAction::" + methodName;
		// resourceID must be a valid long, since it is parsed outside any try block; a bad or
		// missing value throws out of the action to Struts.
		String resourceID = request.getParameter("resourceID");
		String computerName = request.getParameter("computerName");
		out.log(Level.INFO, sourceMethod
				+ " ####################  Users Refresh List Started ################");
		// Starts the agent user list refresh for the resource and computer name, then replies with
		// the handler's Properties as XML under refreshProps.
		Properties userRefreshProps = RDSUserRefreshHandler.getInstance().startRefreshAgentUserList(Long.valueOf(resourceID),
				computerName);
		SYMClientUtil.createXMLObject("refreshProps", userRefreshProps, response);
		out.log(Level.INFO, sourceMethod + " -> refreshProps - " + userRefreshProps.toString());
		out.log(Level.INFO, sourceMethod
				+ " ####################  Users Refresh List Ended ################");
		return null;
	}
	/**
	 * Method to get the list of connected users from DB
	 * 
	 */
	public ActionForward fetchUserListFromDB(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		String methodName = "fetchUserListFromDB", sourceMethod = methodName;
		sourceMethod = "RemoteControlAction::" + methodName;
		String userNames = "";
		try
		{
			// Replies with whatever getLoggedOnUser returns for the resource, as plain text;
			// failures are logged and nothing further is written.
			Long resourceID = Long.valueOf(request.getParameter("resourceID"));
			userNames = DCChatUtil.getLoggedOnUser(resourceID);
			response.getWriter().print(userNames);
		}
		catch (Exception ex)
		{
			out.log(Level.WARNING, sourceMethod + " -> Exception occurred in fetchUserListFromDB - ", ex);
		}
		return null;
	}

	/**
	 * Picks the clipboard source by gateway: when the MyComputer gateway is enabled, the older
	 * session and viewer classes are polled, otherwise the Tomcat WebSocket gateway sessions.
	 * sessId and viewerId must parse as longs; errors are logged and the reply stays empty.
	 */
	public ActionForward getClipboardData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) { 
        try {
         	long sessionId = Long.parseLong(request.getParameter("sessId"));
            long viewerId = Long.parseLong(request.getParameter("viewerId"));
           
            boolean isUsingOldGateway = RDSUtil.getInstance().isMyComputerGatewayEnabled();
            if (isUsingOldGateway) {
            	getClipboardDataInOldGateway(sessionId, viewerId, response);
            }
            else {
            	getClipboardDataInTomcatGateway(sessionId, viewerId, response);
            }
        } 
        catch (Exception ex) {
            out.log(Level.SEVERE, "getClipboardData: Exception while getting clipboard data from gateway", ex);
        }
        return null; 
    }
	
	/**
	 * Serves clipboard data only when the session and viewer exist and the viewer's email equals
	 * the logged-in login name, ignoring case. With no session, no viewer or a different name,
	 * nothing is written.
	 */
	private void getClipboardDataInOldGateway(long sessionId, long viewerId, HttpServletResponse response) {
		try {
        	Session gwSession = Session.getSession(sessionId);
        	if (gwSession != null) {
        		out.log(Level.FINE, "getClipboardData: Session Object retrieved.");
        		ViewerServicer gwViewer = (ViewerServicer) gwSession.getViewer(viewerId);
                if (gwViewer != null && ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName().equalsIgnoreCase(gwViewer.getEmail())) {
                	out.log(Level.FINE, "getClipboardData: Viewer Object retrieved.");	
                	ClipboardData clipbrdData = gwViewer.getClipboardData();
                	JSONObject jsonClipbrdData = new JSONObject();
                	String dataType = "";
                	int waitTime = 0;
                	// Polling loop with at most four 500 ms waits: fresh data is sent as JSON with
                	// dataType and, for TEXT, the data itself. Otherwise it waits and retries. The
                	// viewer is asked again only while no data object has been seen; once one
                	// exists, the loop keeps checking that same object's received time.
                	while (waitTime < CLIPBOARD_WAIT_TIME) {
                		if (clipbrdData != null) {
                			out.log(Level.INFO, "getClipboardData: "+(System.currentTimeMillis() - clipbrdData.getReceivedTime()));
                		}
                		if (clipbrdData != null && (System.currentTimeMillis() - clipbrdData.getReceivedTime()) < CLIPBOARD_DATA_EXPIRY_TIME) {
                			dataType = clipbrdData.getClipboardDataType();
                			jsonClipbrdData.put("dataType", dataType);
                			if (dataType.equals("TEXT")) {
                				byte[] clipData = clipbrdData.getClipboardData();
                				// Setting the received time to 0 after reading the text makes this
                				// object stale for the next request, so the same text is not
                				// served twice; non-TEXT data keeps its time.
                				clipbrdData.setReceivedTime(0);
                				if (clipData != null) {
                					// Bytes are decoded as ISO-8859-1, which maps each byte to
                					// exactly one character; the Tomcat path below decodes with
                					// the platform default charset instead.
                					String clipString = new String(clipData, Charset.forName("iso-8859-1"));
                                    jsonClipbrdData.put("data", clipString);
                				}
                			}
                			// Non-TEXT data is answered with only its dataType; a TEXT object with
                			// null bytes is likewise sent without a data key.
                			response.setContentType("application/json");
                			PrintWriter jsonWriter = response.getWriter();
                			jsonWriter.println(jsonClipbrdData);
                			jsonWriter.flush();
                			break;
                		}
                		else {
                			waitTime += 500;
                			Thread.sleep(500);
                			if (clipbrdData == null) {
                				//Try to get it again if it was null first time
                				clipbrdData = gwViewer.getClipboardData();
                			}
                			continue;
                		}
                	}
                }
        	}
        } 
        catch (Exception ex) {
            out.log(Level.SEVERE, "getClipboardDataInOldGateway: Exception while getting clipboard data in old gateway", ex);
        }
	}
	
	/**
	 * Same polling as the old-gateway version, but the session comes from GatewaySessionManager by
	 * the RDS tool id and the session id as text. The viewer's username must equal the login name
	 * exactly, with case.
	 */
	private void getClipboardDataInTomcatGateway(long sessionId, long viewerId, HttpServletResponse response) {
		try {
        	GatewaySession gwSession = GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.RDS, String.valueOf(sessionId));
        	if (gwSession != null) {
        		out.log(Level.FINE, "getClipboardData: Session Object retrieved.");
        		// The client is cast through Object to RDSViewerManager; a client of another type
        		// throws ClassCastException, which is caught and logged below.
        		RDSViewerManager gwViewer = (RDSViewerManager) (Object) gwSession.getClient(viewerId);
                if (gwViewer != null && ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName().equals(gwViewer.getUsername())) {
                	out.log(Level.FINE, "getClipboardData: Viewer Object retrieved.");	
                	RDSClipboardData clipbrdData = gwViewer.getClipboardData();
                	JSONObject jsonClipbrdData = new JSONObject();
                	String dataType = "";
                	int waitTime = 0;
                	while (waitTime < CLIPBOARD_WAIT_TIME) {
                		if (clipbrdData != null && (System.currentTimeMillis() - clipbrdData.getReceivedTime()) < CLIPBOARD_DATA_EXPIRY_TIME) {
                			dataType = clipbrdData.getClipboardDataType();
                			jsonClipbrdData.put("dataType", dataType);
                			if (dataType.equals("TEXT")) {
                				byte[] clipData = clipbrdData.getClipboardData();
                				clipbrdData.setReceivedTime(0);
                				if (clipData != null) {
                					// new String(byte[]) decodes with the platform default
                					// charset, so the same bytes can read differently from the
                					// old-gateway path.
                					String clipString = new String(clipData);
                                    jsonClipbrdData.put("data", clipString);
                				}
                			}
                			response.setContentType("application/json");
                			PrintWriter jsonWriter = response.getWriter();
                			jsonWriter.println(jsonClipbrdData);
                			jsonWriter.flush();
                			break;
                		}
                		else {
                			waitTime += 500;
                			Thread.sleep(500);
                			if (clipbrdData == null) {
                				//Try to get it again if it was null first time
                				clipbrdData = gwViewer.getClipboardData();
                			}
                			continue;
                		}
                	}
                }
        	}
        } 
        catch (Exception ex) {
            out.log(Level.SEVERE, "getClipboardDataInTomcatGateway: Exception while getting clipboard data in Tomcat(WS) gateway", ex);
        }
	}

	/**
	 * Method for updating WS Settings conf file
	 */
	public ActionForward editWsSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		out.log(Level.INFO, "editWsSettings - Editting WS Settings Conf file");
		try {
			// Only keys already present in the WS settings can be changed: an unknown wsKey, a
			// missing key name or unreadable props only log and write nothing. On success the
			// whole Properties set is stored back and "Success" is written. A null wsValue makes
			// setProperty throw, since Properties rejects null values, and that is only logged.
			String paramName = request.getParameter("wsKey");
			String paramValue = request.getParameter("wsValue");

			Properties wsProps = WebServerUtil.getWSSettingsProps();
			if (wsProps != null && paramName != null) {
				out.log(Level.INFO, "editWsSettings - Updating "+paramName+" : "+paramValue);
				if (wsProps.getProperty(paramName) != null) {
					wsProps.setProperty(paramName, paramValue);
					WebServerUtil.storeWSSettingsProps(wsProps);
					response.getWriter().write("Success");
				}
				else {
					out.log(Level.INFO, "editWsSettings - Requested param name not found in WS Settings");
				}
			}
			else {
				out.log(Level.SEVERE, "editWsSettings - Unable to retrieve WS Settings props");
			}
		} catch (Exception ex) {
			out.log(Level.SEVERE, "editWsSettings - Exception while updating WS Settings conf file", ex);
	    }
		return null;
	}

	/**
	 * Method for updating Tools(common) actions
	 */
	public ActionForward toolsRDSActions(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response){

		out.log(Level.INFO, "toolsRDSActions - Performing the actions for Tools and RDS");
		// Only actionToDo "mmActions" stores paramName and paramValue as a tools parameter of the
		// logged-in technician; any other non-null action still gets "Success" without storing
		// anything. A missing actionToDo throws inside the try and is only logged.
		String actionName = request.getParameter("actionToDo");
		try {
			String paramName = request.getParameter("paramName");
			String paramValue = request.getParameter("paramValue");
			Long technicianID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			if (actionName.equals("mmActions")) {
				ToolsCommonUtil.getInstance().setToolsTechParam(technicianID, paramName, paramValue);
			}
			response.getWriter().write("Success");
		} catch (Exception ex) {
			out.log(Level.SEVERE, "toolsRDSActions - Exception while updating common actions", ex);
	    }
		return null;
	}

	
	/**
	 * Method for getting all the credentials for a user
	 */

    public ActionForward getRDSRunAsUserCredentials(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
    	out.log(Level.INFO, "Entering RDSRunAsCredentialDetails...");
        // The login id is turned into a Long through its string form; with no login id nothing is
        // written at all.
        Object loginID = SYMClientUtil.getLoginId(request);
	String requestType = request.getParameter("request_type");
        loginID = (loginID != null) ? Long.parseLong(loginID.toString()) : loginID; 
        try {
            if (loginID != null) {
                JSONObject outputJSON = new JSONObject();
                // request_type picks the answer: "1" lists AD domain NetBIOS names, "3" says
                // whether the caller has the admin role or else Tool_RDS_Write, and "5" says
                // whether a credential name exists. "2" lists domain credentials from
                // DCCredentialManager, and any other value lists them from
                // getMSPDomainUserCredentialDOProps. Each reply is one JSON object ending with
                // isSuccess true.
                if(requestType.equals("1")) { 	
                JSONArray jsonPropArray = new JSONArray();
                List<String> domainNameList = getRunAsDomainsList();
               
                for (int i = 0; i < domainNameList.size(); i++) {
                	jsonPropArray.put(domainNameList.get(i));
                }
                outputJSON.put("domainListDO", jsonPropArray);
               }
                else if(requestType.equals("3")) {
                    boolean hasAdminRole = false;
		    // An admin gets hasAdminRole true directly; for anyone else the Tool_RDS_Write role
		    // decides, and that role check also overwrites the static isRDSWriteUser.
		    hasAdminRole = DCCoreUserHandler.isUserInAdminRole(Long.parseLong(loginID.toString()));
		    isRDSWriteUser = request.isUserInRole("Tool_RDS_Write");
		    if(!hasAdminRole){
			hasAdminRole = isRDSWriteUser;
		    }    
		    outputJSON.put("hasAdminRole", hasAdminRole);
		}
		else if(requestType.equals("5")){
		   boolean credNameExist = false;
		   Object credName = request.getParameter("credential_Name");
		   Long credId = 0L;
		   try {
		     // isCredNameValid is true only when a Credential row with this name is found with a
		     // non-zero id; a DataAccessException during the lookup counts as not found.
		     DataObject credDO = new DCCredentialManager().getCredentialDO(new Criteria(Column.getColumn("Credential", "CREDENTIAL_NAME"), credName.toString(), QueryConstants.EQUAL, false));
		      if (!credDO.isEmpty()) {
			   credId = (Long) credDO.getFirstValue("Credential", "CREDENTIAL_ID");
			} else {
			   out.log(Level.SEVERE, "Credential ID not obtained for Name " + credName.toString());
			}
		   } catch (DataAccessException ex) {
                       out.log(Level.SEVERE,"DataAccessException in getCredentialID for credentialName" + credName.toString() + " throws exception", ex);
                   
		   }
		   if(credId == 0) {
		         credNameExist = false;
		   }
		   else {
			 credNameExist = true;
		   } 
		   outputJSON.put("isCredNameValid", credNameExist);
		}
		else {
		 // Both remaining branches produce a map from a grouping key to credential Properties.
		 // Every Properties entry becomes one flat JSON object in credentialDO with its values
		 // copied as stored, and the grouping key itself is not sent.
		 Map<String, List<Properties>> domainUserCredentialDOMap = null;
		 if(requestType.equals("2")) {
		   domainUserCredentialDOMap = new DCCredentialManager().getDomainTypeCredentialForUser(Long.parseLong(loginID.toString()));
		 }
		 else{
		   domainUserCredentialDOMap = getMSPDomainUserCredentialDOProps(Long.parseLong(loginID.toString()));
		 }
		 JSONArray jsonPropArray = new JSONArray();
		 for (Map.Entry<String, List<Properties>> entry : domainUserCredentialDOMap.entrySet()) {
                        List<Properties> propValuesList = entry.getValue();
                for (int i = 0; i < propValuesList.size(); i++) {
                    JSONObject jsonPropertiesDO = new JSONObject();
                    Properties currProperties = propValuesList.get(i);
                    Set keyColumnNames = currProperties.keySet();
                    Iterator itr = keyColumnNames.iterator();
                    while (itr.hasNext()) {
                    String columnName = (String)itr.next();
                    out.log(Level.SEVERE, "The column Name is " +  columnName + ".");
                    jsonPropertiesDO.put(columnName, currProperties.getProperty(columnName));
                    }
                    jsonPropArray.put(jsonPropertiesDO);
                    }

              }
              outputJSON.put("credentialDO", jsonPropArray);
      }
                  outputJSON.put("isSuccess", true);
                  response.getWriter().print(outputJSON);
                }
                }
             catch (Exception ex) {
                   out.log(Level.SEVERE, "Exception in getting all the credentials for login id", ex);
                }
        return null;
    }

    /**
     * Method for tracking Run As usage counts
     */

    public ActionForward getRDSRunAsMETracking(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
    	out.log(Level.INFO, "Entering getRDSRunAsMETracking...");
        // Each of the three known tracking_type values increments its own usage counter; unknown
        // values and a null type change nothing. No response body is written by this method.
        Object trackingType = request.getParameter("tracking_type");
        try {
            if (trackingType != null) {	
                String tracking = trackingType.toString();
                if(tracking.equals("QL_RUNAS_SELECT_USER"))
                {
                    MEDCTrackerRDSImpl.incrementMETrackParamValues("QlRunasSelectUserCount");
                    
                }
                else if(tracking.equals("QL_RUNAS_ADD_USER"))
                {
                    MEDCTrackerRDSImpl.incrementMETrackParamValues("QlRunasAddUserCount");
                }
                else if(tracking.equals("QL_RUNAS_SELECT_COMMAND"))
                {
                    MEDCTrackerRDSImpl.incrementMETrackParamValues("QlRunasSelectCommandCount");
                }
            	JSONObject outputJSON = new JSONObject();
                outputJSON.put("isSuccess", true);
            }
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Exception in getting all the credentials for login id", ex);
        }
        return null;
    }

    /**
     * Method which is called when a credential is selected
     */

    public ActionForward getRDSRunAsDomainsAndCreds(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
    	out.log(Level.INFO, "Entering getRDSRunAsDomainsAndCreds...");
        Object credId = request.getParameter("credential_id");
        // credential_id is parsed to Long before the try block, so a non-numeric value throws out
        // of the action.
        credId = (credId != null) ? Long.parseLong(credId.toString()) : credId; 
        try {
            // Details are returned only when the id is among the credentials
            // getMSPDomainUserCredentialDO selects for the caller's login: all domain credentials
            // for an admin and only mapped ones otherwise. In any other case nothing is written.
            if (credId != null && getMSPDomainUserCredentialDO(SYMClientUtil.getLoginId(request)).getRow("Credential", new Criteria(Column.getColumn("Credential", "CREDENTIAL_ID"), credId, QueryConstants.EQUAL)) != null) {
                Map<String, List<Properties>> domainUserCredentialDOMap = getRunAsDomainUserCredentialDOProps(Long.parseLong(credId.toString()));
                JSONArray jsonPropArray = new JSONArray();
                for (Map.Entry<String, List<Properties>> entry : domainUserCredentialDOMap.entrySet()) {
                List<Properties> propValuesList = entry.getValue();
                for (int i = 0; i < propValuesList.size(); i++) {
                    JSONObject jsonPropertiesDO = new JSONObject();
                    Properties currProperties = propValuesList.get(i);
                    Set keyColumnNames = currProperties.keySet();
                    Iterator itr = keyColumnNames.iterator();
                    // Unlike getRDSRunAsUserCredentials, each JSON object carries its domainName
                    // grouping key, and CredPassword and CredEncType are taken out of the copied
                    // columns.
                    jsonPropertiesDO.put("domainName", entry.getKey());
                    String credPassword = "--";
                    Integer credEncType = 0;
                    while (itr.hasNext()) {
                       String columnName = (String)itr.next();
                       out.log(Level.SEVERE, "The capital of " +  columnName);
                       if(columnName.equals("CredPassword")) {
                          credPassword = currProperties.getProperty(columnName);
                       }
                       else if(columnName.equals("CredEncType")){
                          credEncType = Integer.parseInt(currProperties.getProperty(columnName));
                       }
                       else {
                       jsonPropertiesDO.put(columnName, currProperties.getProperty(columnName));
                       }
                     }
                     // The password is decrypted with the stored encryption type before it is
                     // added. credEncType stays 0 when no CredEncType key was present, and
                     // credPassword stays "--" when no CredPassword key was present.
                     if(credPassword != null) {
                         jsonPropertiesDO.put("CredPassword",ApiFactoryProvider.getCryptoAPI().decrypt(credPassword , credEncType));
                     }
                    jsonPropArray.put(jsonPropertiesDO);
                  }
                }
           JSONObject outputJSON = new JSONObject();
           outputJSON.put("isSuccess", true);
           outputJSON.put("credentialDO", jsonPropArray);
           response.getWriter().print(outputJSON);
               }
           } catch (Exception ex) {
         out.log(Level.SEVERE, "Exception in getting all the credentials for login id", ex);
      }
    return null;
}

    /**
     * Queries Credential left-joined to UserCredentialMapping and inner-joined through
     * ManagedDomainCredentialRel to Resource, so only credentials tied to a domain resource come
     * back. For a non-admin login only rows mapped to that login's user id are selected; an admin
     * gets all such rows.
     */
    public DataObject getMSPDomainUserCredentialDO(Long loginID) throws Exception
    {
        // crit stays null in this method, so the query ends up with either the user-id criterion
        // or no criterion.
        Criteria crit = null;
        SelectQuery query = new SelectQueryImpl(Table.getTable("Credential")); 
        query.addSelectColumn(new Column(null, "*"));
        query.addJoin(new Join("Credential", "UserCredentialMapping",
                 new String[] {"CREDENTIAL_ID"}, new String[] {"CREDENTIAL_ID"}, Join.LEFT_JOIN));
        if(!DCCoreUserHandler.isUserInAdminRole(loginID)){
            Criteria userIDCri= new Criteria(Column.getColumn("UserCredentialMapping", "USER_ID"), DCCoreUserHandler.getUserIdForLoginId(loginID), QueryConstants.EQUAL);
            if(crit != null)
            {
                query.setCriteria(crit.and(userIDCri));
            }
            else
            {
                query.setCriteria(userIDCri);
            }
        }else{
            if(crit!=null){
                query.setCriteria(crit);
            }
        }
        query.addJoin(new Join("Credential", "ManagedDomainCredentialRel",
                new String[] {"CREDENTIAL_ID"}, new String[] {"CREDENTIAL_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ManagedDomainCredentialRel", "Resource",
                new String[] {"DOMAINRESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        
        DataObject credDO =  SyMUtil.getPersistence().get(query);
        return credDO;
    }

    /**
     * Returns credential Properties grouped by domain name in a TreeMap, so the keys come out
     * sorted. On any failure the error is logged and the map filled so far, possibly empty, is
     * returned.
     */
    public Map<String, List<Properties>> getMSPDomainUserCredentialDOProps(Long loginID)
    {
        TreeMap<String, List<Properties>> credentialPropsMap = new TreeMap<String, List<Properties>>();
        try
        {
            DataObject credDO = getMSPDomainUserCredentialDO(loginID);
            credentialPropsMap = getMSPCredentialPropsFromDO(credentialPropsMap, credDO);
        }
        catch (Exception ex)
        {
            out.log(Level.SEVERE, "DataAccessException in get getCredentialDOProps for credentialName throws exception", ex);
        }
        return credentialPropsMap;
    }

    /**
     * Groups each Credential row under a key and stores its name, id, type, user name, stored
     * password, encryption type and a name-and-user label. Types 301 and 302 are keyed by the NAME
     * of their related domain Resource when it can be found; all other rows, and those whose
     * domain is missing, go under the localized Others text.
     */
    private TreeMap<String, List<Properties>> getMSPCredentialPropsFromDO(TreeMap<String, List<Properties>> credentialPropsMap, DataObject credDO) throws Exception
    {
        Iterator credItr = credDO.getRows("Credential");
        Iterator domainCredItr = credDO.getRows("ManagedDomainCredentialRel");
        // Starts from an empty DataObject, so the domain lookups below find no row when the domain
        // fetch is skipped or fails.
        DataObject domainDO = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().constructDataObject();
        if(domainCredItr != null)
        {
            List<Long> domainList = null;
            try
            {
                // Duplicate domain ids are removed through a HashSet before the IN query, so each
                // domain is fetched once.
                domainList = DBUtil.getColumnValuesAsList(domainCredItr, "DOMAINRESOURCE_ID");
                if(domainList.size() > 0)
                {
                    Set<Long> domainIds = new HashSet<Long>(domainList) ;
                    Criteria domainCri = new Criteria(Column.getColumn("ManagedDomain", "RESOURCE_ID"), domainIds.toArray(new Long[domainIds.size()]), QueryConstants.IN);
                    domainDO = SoMADUtil.getInstance().getManagedDomainsDO(domainCri);
                }
            }
            catch (Exception ex)
            {
                out.log(Level.SEVERE,"Exception in getting the domain for credential DO " + credDO, ex);
            }
        }
        while (credItr.hasNext())
        {
            Row credentialRow = (Row) credItr.next();
            String credentialPropKey = I18N.getMsg("dc.common.OTHERS", new Object[0]);// No I18N
            int credentialType = (Integer) credentialRow.get("CREDENTIAL_TYPE");
            switch (credentialType)
            {
                case 301:
                case 302:
                    Row domainCredRow = credDO.getRow("ManagedDomainCredentialRel", credentialRow);
                    if(domainCredRow != null)
                    {
                        Row managedDomainRow = domainDO.getRow("Resource", 
                                new Criteria(Column.getColumn("Resource", "RESOURCE_ID"),domainCredRow.get("DOMAINRESOURCE_ID"), QueryConstants.EQUAL));
                        credentialPropKey = managedDomainRow != null ? (String) managedDomainRow.get("NAME") : credentialPropKey;// No I18N
                    }
                    break;
                default:
                    break;
            }
            // Rows with the same key accumulate in one list; for example credentials C1 and C2 on
            // domain CORP and C3 without a found domain give CORP=[C1, C2] and Others=[C3].
            List<Properties> credPropList = credentialPropsMap.get(credentialPropKey);
            if (credPropList == null)
            {
                credPropList = new ArrayList<Properties>();
            }
            Properties credProp = new Properties();
            String credName = (String) credentialRow.get("CREDENTIAL_NAME");
            String userName = (String) credentialRow.get("CRD_USERNAME");
            String password = (String) credentialRow.get("CRD_PASSWORD");
            credProp.setProperty("CredName", credName);
            credProp.setProperty("CredID", String.valueOf(credentialRow.get("CREDENTIAL_ID")));
            credProp.setProperty("CredType", String.valueOf(credentialRow.get("CREDENTIAL_TYPE")));
            credProp.setProperty("UserName", userName);
            credProp.setProperty("CredPassword", password);
            credProp.setProperty("CredEncType", String.valueOf(credentialRow.get("CRD_ENC_TYPE")));
            // CredLabel joins name and user with " / ", for example "Helpdesk cred / admin".
            credProp.setProperty("CredLabel", credName + " / " + userName);
            credPropList.add(credProp);
            credentialPropsMap.put(credentialPropKey, credPropList);
        }
        return credentialPropsMap;
    }

    /**
     * Selects every column of Credential left-joined to UserCredentialMapping, limited to the one
     * given credential id.
     */
    private SelectQuery getRunAsUserCredentialDetailsQuery(Long credentialId ,Criteria crit)
    {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Credential"));  
        query.addSelectColumn(new Column(null, "*"));
        query.addJoin(new Join("Credential", "UserCredentialMapping",
                 new String[] {"CREDENTIAL_ID"}, new String[] {"CREDENTIAL_ID"}, Join.LEFT_JOIN));
        Criteria userIDCri= new Criteria(Column.getColumn("Credential", "CREDENTIAL_ID"), credentialId, QueryConstants.EQUAL);
        query.setCriteria(userIDCri);
        return query;
    }
    
    /**
     * Same grouping as getMSPDomainUserCredentialDOProps but for a single credential id and with
     * no login-based filter; errors are logged and the map filled so far is returned.
     */
    public Map<String, List<Properties>> getRunAsDomainUserCredentialDOProps(Long credId)
    {
        TreeMap<String, List<Properties>> credentialPropsMap = new TreeMap<String, List<Properties>>();
        try
        {
            DataObject credDO = getRunAsDomainUserCredentialDO(credId);
            credentialPropsMap = getRunAsCredentialPropsFromDO(credentialPropsMap, credDO);
        }
        catch (Exception ex)
        {
            out.log(Level.SEVERE, "DataAccessException in get getCredentialDOProps for credentialName throws exception", ex);
        }
        return credentialPropsMap;
    }
    
     /**
      * The inner join to ManagedDomainCredentialRel means a credential without a domain relation
      * yields no Credential row.
      */
     public DataObject getRunAsDomainUserCredentialDO(Long credId) throws Exception
     {
      SelectQuery query = getRunAsUserCredentialDetailsQuery(credId, null);
      query.addJoin(new Join("Credential", "ManagedDomainCredentialRel",
             new String[] {"CREDENTIAL_ID"}, new String[] {"CREDENTIAL_ID"}, Join.INNER_JOIN));
      DataObject credDO = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get(query);
      return credDO;
     }

     /**
      * Same conversion as getMSPCredentialPropsFromDO: domain names are fetched once through
      * ManagedDomain and read from the Resource rows of that result.
      */
     private TreeMap<String, List<Properties>> getRunAsCredentialPropsFromDO(TreeMap<String, List<Properties>> credentialPropsMap,
        DataObject credDO) throws Exception {
        Iterator credItr = credDO.getRows("Credential");
        Iterator domainCredItr = credDO.getRows("ManagedDomainCredentialRel");
        DataObject domainDO = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().constructDataObject();
        if (domainCredItr != null) {
            List<Long> domainList = null;
            try {
                domainList = DBUtil.getColumnValuesAsList(domainCredItr,"DOMAINRESOURCE_ID");
                if (domainList.size() > 0) {
                    Set<Long> domainIds = new HashSet<Long>(domainList);
                    Criteria domainCri = new Criteria(
                                                      Column.getColumn("ManagedDomain",
                                                                       "RESOURCE_ID"),
                                                      domainIds.toArray(new Long[domainIds.size()]),
                                                      QueryConstants.IN);
                    domainDO = SoMADUtil.getInstance().getManagedDomainsDO(domainCri);
                }
            } catch (Exception ex) {
                out.log(Level.SEVERE, "Exception in getting the domain for credential DO "+ credDO, ex);
            }
        }
        while (credItr.hasNext()) {
            Row credentialRow = (Row) credItr.next();
            String credentialPropKey = I18N.getMsg("dc.common.OTHERS", new Object[0]);
            int credentialType = (Integer) credentialRow.get("CREDENTIAL_TYPE");
            switch (credentialType) {
               case 301:
               case 302:
                   Row domainCredRow = credDO.getRow("ManagedDomainCredentialRel", credentialRow);
                   if (domainCredRow != null) {
                       Row managedDomainRow = domainDO.getRow("Resource",
                       new Criteria(Column.getColumn("Resource", "RESOURCE_ID"),
                       domainCredRow.get("DOMAINRESOURCE_ID"),
                       QueryConstants.EQUAL));
                       credentialPropKey = managedDomainRow != null ? (String) managedDomainRow.get("NAME") : credentialPropKey;// No I18N
                   }
                   break;
                 default:
                     break;
             }
             List<Properties> credPropList = credentialPropsMap.get(credentialPropKey);
             if (credPropList == null) {
                 credPropList = new ArrayList<Properties>();
             }
             Properties credProp = new Properties();
             String credName = (String) credentialRow.get("CREDENTIAL_NAME");
             String userName = (String) credentialRow.get("CRD_USERNAME");
             String password = (String) credentialRow.get("CRD_PASSWORD");
             credProp.setProperty("CredName", credName);
             credProp.setProperty("CredID",String.valueOf(credentialRow.get("CREDENTIAL_ID")));
             credProp.setProperty("CredType",String.valueOf(credentialRow.get("CREDENTIAL_TYPE")));
             credProp.setProperty("UserName", userName);
             credProp.setProperty("CredPassword", password);
             credProp.setProperty("CredEncType",String.valueOf(credentialRow.get("CRD_ENC_TYPE")));
             credProp.setProperty("CredLabel", credName + " / " + userName);
             credPropList.add(credProp);
             credentialPropsMap.put(credentialPropKey, credPropList);
        }
        return credentialPropsMap;
     }

     /**
      * Returns the DOMAIN_NETBIOS_NAME of every Resource joined to a ManagedDomain whose
      * IS_AD_DOMAIN is true. It returns null when the query fails or gives no row iterator.
      */
     public List<String> getRunAsDomainsList() throws Exception {
         List<String> domainList = null;
         try {
              SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
              query.addSelectColumn(new Column(null, "*"));
              query.addJoin(new Join("Resource", "ManagedDomain",
              new String[] { "RESOURCE_ID" },
              new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
              Criteria userIDCri = new Criteria(Column.getColumn("ManagedDomain", "IS_AD_DOMAIN"),true, QueryConstants.EQUAL);
              query.setCriteria(userIDCri);
              DataObject resourceDO =  com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get(query);
              Iterator resourceDOItr = resourceDO.getRows("Resource");
              if (resourceDOItr != null) {
                  domainList = DBUtil.getColumnValuesAsList(resourceDOItr, "DOMAIN_NETBIOS_NAME");
              }
           } catch (Exception ex) {
               out.log(Level.SEVERE, "Exception in getting the domain from DO", ex);
           }
      return domainList;
   }

    /**
     *  Method used to handle the file transfer port operations
     */
	public ActionForward fileTransferPortOperation(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
    {
        out.log(Level.INFO, "Entering fileTransferPortOperation...");
        String operationVal = request.getParameter("operationVal");
        // Replies with plain text: "Success" after storing DisableFTPort, "Failed" for a missing
        // or non-boolean operationVal, or an insufficient-privileges message for non-admins.
        String executionStatus = "Failed";
        try {
            Long loginID = SYMClientUtil.getLoginId(request);
            String userName = request.getUserPrincipal().getName();
            Boolean isAdmin = DCCoreUserHandler.isUserInAdminRole(Long.parseLong(loginID.toString()));
            // The admin check comes first: non-admins get the privileges message whatever
            // operationVal says, and nothing is stored.
            if(isAdmin){
            if (operationVal != null) {
            	Properties wsSettingsProps = WebServerUtil.getWSSettingsProps();
            	// Only "true" or "false", in any letter case, is accepted and stored exactly as
            	// given; for example "TRUE" is written as "TRUE".
            	if ((operationVal.equalsIgnoreCase("true") || operationVal.equalsIgnoreCase("false"))) {
					// The whole WS settings Properties set is written back after this one change,
					// using the same store that editWsSettings uses.
					wsSettingsProps.setProperty("DisableFTPort", operationVal);
					WebServerUtil.storeWSSettingsProps(wsSettingsProps);
	                out.log(Level.INFO, " Updated WSSettings.conf for File Transfer. Value - "+operationVal+" by "+userName);
	                executionStatus = "Success";
            	}
            	else {
            		out.log(Level.INFO, "Wrong value found in for Disable File Transfer. Value  - "+operationVal+" by "+userName);
            	}
            	}
            }
            else{
             	out.log(Level.INFO, "Insufficient privileged user tried to Disable File Transfer. Value - "+operationVal+" by "+userName);
             	executionStatus = "Insufficient privileges to perform this operation !";
               }
            response.getWriter().write(executionStatus);
        }
        catch (Exception ex)
        {
            out.log(Level.SEVERE, "Exception in fileTransferPortOperation - ", ex);
        }
        return null;
    }

}
