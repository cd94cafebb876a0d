/*
 * Serves the product console's home page as a Struts action built on HomePageAction.
 * homePageDetails either redirects the request (patch-only or RAP variants, or users who hold none
 * of the module read roles) or sets request attributes and alert state and then hands over to the
 * parent. The overridden protected methods give the parent forward names, graph settings, a
 * license criteria, notification text and summary data for the current product mode (MSP or not,
 * PMP or not). The remaining public actions write a short token or update a stored parameter and
 * return null, so Struts forwards nowhere. Persistent state is kept through SyMUtil parameters;
 * the only field is the logger.
 */
package com.adventnet.sym.webclient.home;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.util.SecurityUtil;
import com.adventnet.sym.webclient.admin.som.ScopeOfMgmtAction;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.server.license.UEMTrailHandler;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.framework.server.authorization.RoleHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;
import com.me.devicemanagement.framework.webclient.home.HomePageAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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

public class DCCoreHomePageAction extends HomePageAction{

	 /**
	  * Instance logger used by most methods; getServerIP looks up its own logger instead.
	  */
	 Logger out = Logger.getLogger(DCCoreHomePageAction.class.getName());	 

	 @Override
	public ActionForward homePageDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
	{
	  // The variant checks run in a fixed order: PMP first, then RAP, then the DC promotion. Each
	  // redirect returns null because the response has already been sent, so Struts must not
	  // forward as well.
	  out.log(Level.INFO,"DCCoreHomePageAction:homePageDetails() Begins..");
	  //Redirect to Patch details if the product is PMP
	  if (CustomerInfoUtil.isPMPProduct()) {
		  QuickLoadUtil.redirectURL("/patchinfopatchdetails.do?actionToCall=displayHomePage", request, response);
		  return null;
	  }
	  if (CustomerInfoUtil.getInstance().isRAP()) {
		  QuickLoadUtil.redirectURL("/rapHome.do?actionToCall=displayHomePage", request, response);
		  return null;
	  }
	  if (CustomerInfoUtil.isDC()) { /*to check on the product is DC. To exclude PMP and other variants*/
		  // The boolean is turned into a string here and compared with "true" below.
		  String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
		  String licenseType = LicenseProvider.getInstance().getLicenseType();
		  String productType = LicenseProvider.getInstance().getProductType();		    	
		  String licenseVersion = LicenseProvider.getInstance().getLicenseVersion();
		  // The promotion attributes are set only for a registered ("R") Enterprise license with
		  // Enterprise version that is not in demo mode; trial, evaluation and other editions fall
		  // through untouched.
		  if(licenseType.equals("R") && productType.equals("Enterprise") && licenseVersion.equals("Enterprise") && !isDemoMode.equals("true")) { /*to exclude trial/eval/basic/msp licensees*/
			  setUemPromotionVariable(request);
		  }
	  }
	  try {
		  // The argument is true unless this user closed the HTTP no-revert message on the home
		  // page, so a closed alert stays closed.
		  SecurityUtil.checkAndShowHTTPSAlerts(!SoMUtil.getInstance().isUserClosedMessage("HTTP_NO_REVERT_ALERT_MESSAGE_HOME", "DC_HOMEPAGE_MSG"));// Show HTTP No Revert Alert unless the user has closed it.
		  // The legacy-machine message is shown or hidden on every load, so its visibility follows
		  // the managed set as it is now.
		  if (ScopeOfMgmtAction.isWinXPMachinesManaged()) {
			  MessageProvider.getInstance().unhideMessage("LEGACY_MACHINE_MANAGED_MESSAGE_HOME");	      
		  }
		  else {
			  MessageProvider.getInstance().hideMessage("LEGACY_MACHINE_MANAGED_MESSAGE_HOME");
		  }
		  // The role check runs before the parent call, so users without any module read role
		  // never reach the standard home page. Their destination is chosen by getRedirectURL.
		  if (isDefaultRedirectionRequired(request)) {
			  String redirectURL = getRedirectURL(request); 
			  out.log(Level.INFO,"DCCoreHomePageAction:homePageDetails() Going to Redirect to =: ", redirectURL);
			  QuickLoadUtil.redirectURL(redirectURL, request, response);
			  return null;
		  }
		  return super.homePageDetails(mapping, form, request, response);
	  }
	  catch (Exception e) {
		  // Any exception in the block, including one from the role lookup, is logged and the
		  // method returns null, so no page is forwarded.
		  out.log(Level.WARNING,"Exception in DCCoreHomePageAction homePageDetails ",e);
	  }
	  return null;
	}
	 
	/**
	 * Sets two request attributes, uemTrailStatus and exploreUEM, each falling back to an empty
	 * string so the page never gets null. If an exception occurs, the attributes set before it
	 * remain on the request.
	 */
	public void setUemPromotionVariable(HttpServletRequest request) {
		try {
			String uemTrailEnable = UserMgmtUtil.getUserMgmtParameter(UEMTrailHandler.uemTrailEnableKey);
			uemTrailEnable = (uemTrailEnable != null) ? uemTrailEnable : "";
			request.setAttribute("uemTrailStatus", uemTrailEnable);
			Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID(); //To get the current userID
			String exploreUEM = SyMUtil.getUserParameter(userId, "exploreUEM"); //to fetch the promoParam from the userparams table
			exploreUEM = (exploreUEM != null) ? exploreUEM : "";
			out.log(Level.INFO, "user id : " + userId + " , exploreUEM : " + exploreUEM);			
			// The attribute is set before the stored flag is reset, so this request still sees
			// "true". The next load reads "false", which limits the promotion to one display per
			// user.
			request.setAttribute("exploreUEM", exploreUEM);
			if(exploreUEM.equals("true")) { //to update the promoParam value as false in the DB to ensure the promoted content is shown only once to the user.
				SyMUtil.updateUserParameter(userId, "exploreUEM", "false");
				out.log(Level.INFO, "Userparams table updated for param name='exploreUEM' and paramvaluse='false' for userid : " + userId);	
			}
		} catch (Exception e) {
			out.log(Level.SEVERE, " Exception occured while setting UEM promotion param in request. Exceptio : ", e);
		}
	}
	
	/**
	 * Check if the user has none of the module read roles
	 * @return true if the user should be redirected to the SoM page
	 * @throws Exception
	 */
	 public boolean isDefaultRedirectionRequired(HttpServletRequest request) throws Exception{
		// Twenty read roles that count as module access. For example, roles [SOM_Write] share none
		// of them, so disjoint returns true and the user is redirected; adding Report_Read makes
		// it false.
		List<String> otherRolesList = new ArrayList(Arrays.asList("Inventory_Read", "PatchMgmt_Read", "Configurations_Read", "SWDeploy_Read",
				"Tools_Read","Tool_RDS_Read", "Report_Read", "Settings_Read", "CA_Read", "MDM_Inventory_Read", "MDM_AppMgmt_Read", "MDM_ContentMgmt_Read",
				"MDM_RemoteControl_Read", "MDM_OSUpdateMgmt_Read", "MDM_Configurations_Read", "MDM_Settings_Read", "MDM_Report_Read", "MDM_Enrollment_Read","Tools_PM_Read","Common_Read"));
		List<String> roleList = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles();
		  return (Collections.disjoint(otherRolesList, roleList)); //if the roleList doesn't contain any of the in the list then redirect to SoM page
	}
	 
	/**
	 * For MSP, users with SOM_Write get the editable managed-computers view and all others get the
	 * read view. Outside MSP every user goes to the SoM summary, whatever their role.
	 */
	public String getRedirectURL(HttpServletRequest request){
		if (CustomerInfoUtil.getInstance().isMSP()) {
			if (request.isUserInRole("SOM_Write")) {
				return "/som.do?actionToCall=showManagedComputers";
			}else{
				return "/som.do?actionToCall=showManagedComputersRead";
			}
		}else{	
			return "/som.do?actionToCall=checkAndShowSoMSummary";
		}
	}
	 
	/**
	 * To set the messages needed in home pages. 
	 */
	@Override
	public void setHomePageMessages(HttpServletRequest request){
		out.log(Level.INFO,"DCCoreHomePageAction : setHomePageMessages()");
		try {
			request.setAttribute("summarypage", "true");
			// Only the Common_Write role counts as admin; the attribute holds the text "true" or
			// "false".
			boolean isAdminUser = (request.isUserInRole("Common_Write")) ? true : false;
			request.setAttribute("isAdmin", String.valueOf(isAdminUser));
			SYMClientUtil.getFirewallAndDCOMStatus(request);
		}catch (SyMException e){
			out.log(Level.WARNING,"Exception in DCCoreHomePageAction setHomePageMessages ",e);
			e.printStackTrace();
		}catch (Exception e) {
			out.log(Level.WARNING,"Exception in DCCoreHomePageAction setHomePageMessages",e);
			e.printStackTrace();
		}
	}
	
	@Override
	protected Criteria getLicenseCriteriaForGraph() {
		// Stays null unless the product is PMP and the patch-read role maps to a non-zero DC
		// module id. In that case the criteria filters UMModule.DC_MODULE_ID by that id.
		Criteria licenseCriteria = null;
		if (CustomerInfoUtil.isPMP()) {
			RoleHandler roleHandler = new RoleHandler();
			long mouleId = roleHandler.getDCModuleId("PatchMgmt_Read");
			if (mouleId != 0) {
				licenseCriteria = new Criteria(Column.getColumn("UMModule", "DC_MODULE_ID"), mouleId, 0);
			}
		}
		return licenseCriteria;
	}
	
	/**
	 * Getting started is required for an MSP without any customers, or when no Scope of Management is defined.
	 *  
	 */
	@Override
	protected boolean isGettingStartRequired() {
		// The SoM flag is read for both modes but used only in the non-MSP branch.
		boolean somDefined=SoMUtil.getInstance().isSoMDefined();
		boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
		boolean customerAdded=false;
		try{
			if(isMsp){
					// For MSP, getting started is needed exactly when no customer has been created
					// yet: an empty list gives true, any entry gives false.
					ArrayList customerList = CustomerInfoUtil.getInstance().getCreatedCustomerInfoList();
					if(customerList.size()>0){
						customerAdded=true;
					}
					if(!customerAdded){
						return true;
					}else{
						return false;
					}
			}else{
				if(somDefined){
					return false;
				}else{
					return true;
				}
			}
		}catch(Exception se){
			out.log(Level.WARNING,"Exception in homePageDetails",se);
		}
		// Reached only when an exception is thrown, so a failed customer lookup is treated as "not
		// required".
		return false;
	}
	
	@Override
	protected String getActionForward() {
		// MSP installs use their own home-tab forward; all others use homeTab.
		boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
		if(isMsp){
			return "mspHomeTab";
		}else{
			return "homeTab";
		}
	}
	
	@Override
	protected String getGettingStartedActionForward(){
		boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
		// Both non-MSP branches give homeInit, so the SoM flag does not change the result.
		boolean somDefined=SoMUtil.getInstance().isSoMDefined();
		try{
			if(isMsp){
					ArrayList customerList = CustomerInfoUtil.getInstance().getCreatedCustomerInfoList();
					// An MSP with zero created customers gets the MSP init page; once any customer
					// exists it goes straight to the MSP home tab.
					if(customerList.size()==0){
						return "homeInitMSP";
					}else{
						return "mspHomeTab";
					}
			}else{
				if(somDefined){
					return "homeInit";
				}else{
					return "homeInit";
				}
			}
		}catch(Exception e){
			out.log(Level.WARNING,"Exception occured in getGettingStartedActionForward() ",e);
		}
		return "homeInit";
	}
	
	public String getServerIP(){
		String serverIP = "";
		try {
			// Starts from the address in the server info and keeps it unless the fos API is
			// enabled. In that case the API is initialized before its own server IP is read and
			// replaces it. After an exception the value read so far, or the empty string, is
			// returned.
			serverIP = SyMUtil.getDCServerInfo().getProperty("SERVER_MAC_IPADDR");
			if(DCApiFactoryProvider.getfosAPI().isEnabled()){
				DCApiFactoryProvider.getfosAPI().initialize();
				serverIP = DCApiFactoryProvider.getfosAPI().getServerIP();
			}
		} catch (SyMException ex) {
			Logger.getLogger(DCCoreHomePageAction.class.getName()).log(Level.SEVERE, null, ex);
		} catch (Exception ex) {
			Logger.getLogger(DCCoreHomePageAction.class.getName()).log(Level.SEVERE, null, ex);
		}
		return serverIP;
	}
	
	@Override
	protected Properties getMsgToNotifyUser(){
		// Both texts come from I18N keys. If a lookup throws, the properties may be empty or hold
		// only the title.
		Properties notifyMsgProps = new Properties();
		try
		{
			notifyMsgProps.setProperty("title", I18N.getMsg("dc.common.INFORMATION", new Object[0]));
			notifyMsgProps.setProperty("description", I18N.getMsg("desktopcentral.mdm.freelicenseMsg.description", new Object[0]));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return notifyMsgProps;
	}
	
	@Override
	public ActionForward closeNotifyUserMessageAction(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
	  throws Exception
	{
	  // The message is closed first. The body is then one of two tokens chosen by the
	  // MDM_Enrollment_Read role: toEnrollPage or toMDMHomePage.
	  closeNotifyMessage();

	  if (request.isUserInRole("MDM_Enrollment_Read"))
	  {
	    response.getWriter().write("toEnrollPage");
	  }
	  else
	  {
	    response.getWriter().write("toMDMHomePage");
	  }

	  return null;
	}

	public ActionForward forwardtoMDMPageAction(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
	  throws Exception
	{
	  try
	  {
	    // Records the click time only when none is stored yet, so later clicks keep the first
	    // timestamp. A failure here is logged and does not stop the token from being written.
	    if (SyMUtil.getSyMParameter("LicensePromoMessageClickedTime") == null) {
	      SyMUtil.updateSyMParameter("LicensePromoMessageClickedTime", String.valueOf(System.currentTimeMillis()));
	    }
	  } catch (Exception e) {
	    this.out.log(Level.WARNING, "Exception in  forwardtoMDMpageAction  : ", e);
	  }

	  if (request.isUserInRole("MDM_Enrollment_Read"))
	  {
	    response.getWriter().write("toEnrollPage");
	  }
	  else
	  {
	    response.getWriter().write("toMDMHomePage");
	  }
	  // Here the message is closed after the token is written, the reverse of the order in
	  // closeNotifyUserMessageAction.
	  closeNotifyMessage();
	  return null;
	}


	/**
	 * Stores the request's paramName and paramValue as a SyM parameter. If either one is missing,
	 * nothing is written; failures are only logged.
	 */
	public ActionForward updateSymParams(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		try{
			String paramName = request.getParameter("paramName");
			String paramValue = request.getParameter("paramValue");
			if(paramName != null && paramValue != null){
				SyMUtil.updateSyMParameter(paramName, paramValue);
			}
		}
		catch(Exception ex){
			out.log(Level.WARNING, "Caught Exception while updating param values ",ex);
		}
		return null;
	}
	 
	@Override
	protected HashMap getGraphDetails(){
		// Maps each graph key to its settings: a data producer class and an XML path relative to
		// the install, written with backslash separators. The three patch graphs also name a chart
		// JSON generator; the configuration and OS graphs do not.
		HashMap<String,Properties> graphDetails = new HashMap();
		Properties configurationSummary = new Properties();
		configurationSummary.put("generatorClass", "com.adventnet.sym.webclient.graphs.data.ConfigGraphDataProducerImpl");
		configurationSummary.put("xmlLocation", "conf\\DesktopCentral\\graphs\\configurations\\configuration_summary.xml");
		graphDetails.put("configuration_summary", configurationSummary);
		
		Properties computerByOSSummary = new Properties();
		computerByOSSummary.put("generatorClass", "com.adventnet.sym.webclient.graphs.data.InvGraphDataProducerImpl");
		computerByOSSummary.put("xmlLocation", "conf\\InventoryManagement\\graphs\\computer_by_os.xml");
		graphDetails.put("computer_by_os", computerByOSSummary);
		
		Properties sysHelalthSummary = new Properties();
		sysHelalthSummary.put("generatorClass", "com.adventnet.sym.webclient.graphs.data.PatchGraphDataProducerImpl");
		sysHelalthSummary.put("xmlLocation", "conf\\PatchManagement\\graphs\\system_health_summary.xml");
		sysHelalthSummary.put("chartGenerator", "com.adventnet.sym.webclient.graphs.data.PatchChartJSONGeneratorImpl");
		graphDetails.put("system_health_summary", sysHelalthSummary);
		
		Properties patchSummary = new Properties();
		patchSummary.put("generatorClass", "com.adventnet.sym.webclient.graphs.data.PatchGraphDataProducerImpl");
		patchSummary.put("xmlLocation", "conf\\PatchManagement\\graphs\\patch_status_summary.xml");
		patchSummary.put("chartGenerator", "com.adventnet.sym.webclient.graphs.data.PatchChartJSONGeneratorImpl");
		graphDetails.put("patch_status_summary", patchSummary);
		
		Properties severitySummary = new Properties();
		severitySummary.put("generatorClass", "com.adventnet.sym.webclient.graphs.data.PatchGraphDataProducerImpl");
		severitySummary.put("xmlLocation", "conf\\PatchManagement\\graphs\\severity_counts.xml");
		severitySummary.put("chartGenerator", "com.adventnet.sym.webclient.graphs.data.PatchChartJSONGeneratorImpl");
		graphDetails.put("severity_counts", severitySummary);
		return graphDetails;
	}
	
	@Override
	protected Properties getModuleHTMLData(String summaryName) {
		// Only "Software Summary" yields content: its action link name and the software count for
		// the current login and customer. Any other name returns empty properties. A null name
		// throws inside the try and also returns empty properties after logging.
		Properties htmlDataProps = new Properties();
		try{
			Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			if(summaryName.equals("Software Summary")){
				htmlDataProps.put("actionlinkName", "Software Summary");
				htmlDataProps.put("data", InvDBUtil.getInstance().getHomepageSWSummaryCount(loginID, customerID));
			}
		}catch (Exception e) {
			out.log(Level.WARNING,"Exception in DCCoreHomePageAction : getModuleHTMLData()",e);
			e.printStackTrace();
		}
		return htmlDataProps;
	}
}
