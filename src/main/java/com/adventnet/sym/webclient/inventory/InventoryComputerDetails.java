/*
 * Serves the computer details pages of the inventory UI as a Struts dispatch action: each public
 * method taking mapping, form, request and response is an entry point, and the private and public
 * helpers fill request attributes that the forwarded view renders. computerDetails builds the page
 * header after checking that the login manages the computer, and getDetails fills one tab at a
 * time and forwards to a mapping named after that tab. The other entry points serve sub-pages or
 * write JSON or plain text straight to the response and return null. Breadcrumb state is kept in
 * the servlet context attribute "invNavigationPath", so every request that touches it shares it.
 * Database reads go through the persistence layer as DataObjects, or through RelationalAPI
 * datasets that the same method closes in a finally block.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvCertificateUtils;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvFileScanUtil;
import com.adventnet.sym.server.inventory.InvSWMeteringUtil;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.adventnet.sym.server.inventory.InvSecurityUtil;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.inventory.InvWarrantyScanUtil;
import com.adventnet.sym.server.inventory.InvStatusConstants;
import com.adventnet.sym.server.mdm.DeviceDetails;
import com.adventnet.sym.server.mdm.api.MdmInvDataProcessor;
import com.adventnet.sym.server.mdm.apps.AppsUtil;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.enroll.MDMEnrollmentUtil;
import com.adventnet.sym.server.mdm.inv.InventoryUtil;
import com.adventnet.sym.server.mdm.iosnativeapp.IosNativeAgentSettingsHandler;
import com.adventnet.sym.server.mdm.iosnativeapp.IosNativeAppHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.adventnet.sym.server.patch.util.PatchCacheUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.tools.util.ToolsQuickActionsHandler;
import com.adventnet.sym.server.usb.USBDataUtil;
import com.adventnet.sym.server.util.ModifyMCColumnTrimUtils;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.adventnet.sym.webclient.tools.ToolsUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.customer.MSPWebClientUtil;
import com.me.mdm.core.enrollment.EnrollmentTemplateHandler;
import com.me.mdm.server.location.lostmode.LostModeDataHandler;
import com.me.mdm.server.settings.location.LocationErrorFactors;
import com.me.mdm.server.settings.location.LocationSettingsDataHandler;
import com.me.mdm.server.settings.location.MDMGeoLocationHandler;
import com.me.mdm.server.windows.apps.WpCompanyHubAppHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

/**
 * Struts DispatchAction calls the method whose name arrives in the request parameter configured
 * for this mapping, so every public method with the four-argument action signature can be reached
 * from the browser.
 */
public class InventoryComputerDetails extends DispatchAction {

	static String className = InventoryComputerDetails.class.getName();
	/**
	 * One logger is shared by all methods and named after the class.
	 */
	static Logger out = Logger.getLogger(className);
	
	/**
	 * Builds the computer details header. It checks access, then applies the Patch-product
	 * restriction, sets alert and scan flags and updates the shared breadcrumb. It then forwards
	 * to invReportDetails when the session tab is Reports and to invSummaryDetails otherwise. Any
	 * failure after the access checks becomes SyMException 1002 and is routed to configFailure.
	 */
	public ActionForward computerDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, 
			HttpServletResponse response)
	{
		
		// Set before any check, so the notAuthorized page also gets it.
		request.setAttribute("disablecustomerfilter", "true");
		// Read from the session before anything else; at the end of the method it decides between
		// the Reports and Inventory forwards, and the session value is then overwritten with the
		// tab actually shown.
		String selectedTab = (String) request.getSession().getAttribute("selectedTab");
		String selectedTreeElem = request.getParameter("selectedTreeElem");
		
		request.setAttribute("CR_COUNT", SYMReportUtil.getCRCount(request));
		// The request's login id is used for the alert flags and the warranty count. The login id
		// from the auth API below is used only for the access check.
		Long technicianID = SYMClientUtil.getLoginId(request); 
		request.setAttribute("loginID", technicianID);
		Long loginID = null;
		try {
			// If this lookup throws, loginID stays null and the access check below runs with a
			// null login.
			loginID=ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
		} catch(Exception e) {
			out.log(Level.INFO, "Inventory Management : Request for computer details page : Login ID fetch error ");
		}
		String resIDStr = request.getParameter("RESOURCE_ID");
		// Parsed outside any try, so a missing or non-numeric RESOURCE_ID throws
		// NumberFormatException out of the action instead of reaching the configFailure handling
		// below.
		Long resId =  Long.parseLong(resIDStr);
		try{
			// Failures are ignored, so the page still loads without the modern management data.
			InvUtil.getInstance().setModernManagementData(request);
		}
		catch(Exception e){}
		// Access needs both conditions: the login manages this computer and the computer is
		// managed. Boolean.TRUE.equals turns a null answer into false, and any exception leaves
		// the flag false, so both cases end on notAuthorized.
		boolean isAuthorized = false;
		try{
			Boolean isComputerManagedByUser = DCCoreUserHandler.isUserManagingComputer(loginID,resId);
			boolean isManagedComputerFlag=SoMUtil.getInstance().isManagedComputer(resId);
			isAuthorized = Boolean.TRUE.equals(isComputerManagedByUser) && isManagedComputerFlag;
		}
		catch(Exception e){
			out.log(Level.WARNING, "Inventory Management : Exception while checking computer access for resource : "+resIDStr, e);
		}
		if(!isAuthorized)
		{ 
			// Tells the notAuthorized view to hide its footer; every early refusal in this class
			// sets it.
			request.setAttribute("setFooter","false");
			return mapping.findForward("notAuthorized");
		}
		
		DCLicenseHandler dclh = DCLicenseHandler.getInstance();
		String productType = dclh.getProductType();
		
		// For the Patch product type the computer must also be in the list from
		// getPatchAllFeatCGComp. contains relies on equals, so the match only works when that list
		// holds Long values like resId.
		if((productType.equalsIgnoreCase("Patch"))) {
			List computersList=new ArrayList();
			
			computersList=ToolsQuickActionsHandler.getInstance().getPatchAllFeatCGComp();
			if(!computersList.contains(resId))
			{
				request.setAttribute("setFooter","false"); 
				return mapping.findForward("notAuthorized");
			}
		}
		
		// Both alert flags are read per technician, so each login sees its own dismissal state.
		request.setAttribute("showHPAlert", InvDBUtil.getInstance().getHPAlertStatus(technicianID));
		request.setAttribute("showExpiredWarAlert" , InvDBUtil.getInstance().getAlertStatus(technicianID,"WARRANTY_EXPIRED_ALERT"));
		
		try {
			// Unboxed directly, so a null answer raises a NullPointerException that the catch at
			// the end turns into configFailure.
			Boolean showNotSupportedMsg = PatchCacheUtil.getInstance().show2000OSNotsupportedMsg();
			if(showNotSupportedMsg) {
			 request.setAttribute("showNotSupportedMsg", "true");
			}
			else {
				request.setAttribute("showNotSupportedMsg", "false");
			}
			// When the page is opened from the feed custom data screen, the breadcrumb is rebuilt
			// as Admin followed by Feed Custom Data. It is stored in the servlet context so the
			// breadcrumb step further down appends the computer after these two entries.
			if(selectedTreeElem!=null && selectedTreeElem.equalsIgnoreCase("Feed Custom Data for Computers")){
				Vector navigationPath = new Vector();
				Properties prop = new Properties();
				String url = "/adminPage.do?actionToCall=showAdminTab";
				prop.setProperty("pathName",I18N.getMsg("dc.admin.common.ADMIN"));
				prop.setProperty("pathURL", url);
				navigationPath.add(prop);
				prop = new Properties();
				url = "/feedCustomData.do?actionToCall=showFeedCustomDataPage&selectedTab=Admin";
				prop.setProperty("pathName",I18N.getMsg("dc.inv.customData.FEED_DATA"));
				prop.setProperty("pathURL", url);
				navigationPath.add(prop);
				
				getServlet().getServletContext().setAttribute("invNavigationPath",navigationPath);
				
			}
			// The selectors "7000" and "1521" hand breadcrumb building to the tools and USB report
			// helpers; any other value leaves the navigation alone.
			if(selectedTreeElem != null){
				String sevenK = "7000";
				if( sevenK.equalsIgnoreCase(selectedTreeElem) ){
					ToolsUtil.getNavigationForInvPage(request);
				}else if("1521".equalsIgnoreCase(selectedTreeElem)){
					USBDataUtil.getInstance().getNavigationForReportPage(request);
				}
			}
			out.log(Level.FINE, "Inventory Management : Request for computer details page for resource : "+resIDStr);
			request.setAttribute("RESOURCE_ID", resIDStr);
			int liveStatus = SoMUtil.getInstance().getManagedComputerLiveStatus(Long.parseLong(resIDStr));			
			request.setAttribute("liveStatus", liveStatus);
			Long osFlavorId = PatchUtil.getInstance().getOSFlavorID(Long.parseLong(resIDStr));
			request.setAttribute("osFlavorId", osFlavorId);
			request.setAttribute("tab",request.getParameter("tab"));
			request.setAttribute("selectedTreeElem", selectedTreeElem);
			boolean isComputerScanned = false;
			// RESOURCE_ID is parsed again here. It gives the same value as resId because both come
			// from the same parameter.
			long resourceID = Long.parseLong(request.getParameter("RESOURCE_ID"));
			Hashtable resourceDetails = InvReportsUtil.getInstance().getResourDetailHash(resourceID);
			request.setAttribute("computerName", resourceDetails.get("COMPUTER_NAME"));
			request.setAttribute("domainName", resourceDetails.get("DOMAIN_NAME"));
			Hashtable computerDetails = InvReportsUtil.getInstance().getComputerDetailHash(resourceID);
			request.setAttribute("computerManufacturer", computerDetails.get("MANUFACTURER_NAME"));
			Hashtable scanStatus = InvReportsUtil.getInstance().getScanStatusInfo(resourceID);
			
			// A computer counts as scanned only when scan status exists and LAST_SUCCESSFUL_SCAN
			// is above zero. A status with that key missing fails the Long unboxing and ends in
			// the catch below.
			if(scanStatus!=null) {
				if(( Long ) scanStatus.get( "LAST_SUCCESSFUL_SCAN" )>0L)
					isComputerScanned = true;
			}
			// Every scan-dependent attribute (contact and scan times, OS, user, warranty, proxy
			// state) is set only for scanned computers, so the view must not expect them
			// otherwise.
			if(isComputerScanned==true) {
				request.setAttribute("lastContact", Utils.getEventTime(( Long ) scanStatus.get("PROCESS_START_TIME" )));
				request.setAttribute("lastScan", Utils.getEventTime(( Long ) scanStatus.get("LAST_SUCCESSFUL_SCAN" )));
				boolean scanInProgress=false;
				// scanInProgress is true only when SCAN_STATUS equals
				// InvStatusConstants.SCAN_IN_PROGRESS; any other status leaves it false.
				if((( Integer ) scanStatus.get( "SCAN_STATUS" )).intValue()==InvStatusConstants.SCAN_IN_PROGRESS) {
					scanInProgress=true;
				}
				
				request.setAttribute("scanInProgress", scanInProgress);
				int osType = InvDBUtil.getInstance().getOperatingSystemType(resourceID);
				
				request.setAttribute("operatingSystem",osType);
				
				Hashtable computerOSDetails = PatchUtil.getInstance().getOSDetails(resourceID);
				request.setAttribute("osName",computerOSDetails.get("OperatingSystem"));
				String userName = InvReportsUtil.getInstance().getUserName(resourceID);
				request.setAttribute("userName",userName);
				// The last logon user is looked up only when the OS type is 1; for other types the
				// attribute is left unset.
				if(osType==1) {
					request.setAttribute("lastLogonUser", InvUtil.getInstance().getLastLogonUserForComputer(resourceID));
				}
				// The count of expired warranties is limited by whether this technician manages
				// all computers; the first argument is passed as null.
				int size = InvWarrantyScanUtil.getInstance().checkForExpiredWarranty(null,resourceID,technicianID,DCCoreUserHandler.isUserManagingAllComputers(technicianID));
				request.setAttribute("expiredWarranty", size);
				PatchUtil.getInstance();
				Properties proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
				// Proxy state for the view. When proxy_defined is present and not "false", only
				// proxy type 3 sets closedNetwork. Otherwise an empty proxy configuration sets
				// proxy to notConfigured; for example, a null proxy_defined with no proxy
				// properties gives "notConfigured".
				String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
				if(proxyDefined!=null&&!proxyDefined.equalsIgnoreCase("false"))
				{
					int proxyType = DownloadManager.getInstance().proxyType;
					if(proxyType==3) {
						request.setAttribute("closedNetwork", "true");
					}
					
				}
				else
				{
					out.log(Level.FINE, "proxyDefined : "+proxyDefined);
					if(proxyProps.isEmpty())
					{
						out.log(Level.INFO, "proxyProps.isEmpty() : "+proxyProps.isEmpty());
						request.setAttribute("proxy", "notConfigured");
					}
				}
			}
			request.setAttribute("isScanned", isComputerScanned);
			request.setAttribute("computerDetails", "true");
			// Set whether or not the computer was scanned, together with isScanned and
			// computerDetails.
			request.setAttribute("metroAppScanStatus",InvDBUtil.getInstance().getMetroAppScanStatus(resourceID));
			// The view parameters of report view 1140 supply the breadcrumb title and description
			// here, and become viewProps on the Inventory forward.
			Hashtable titleparams = SYMReportUtil.getViewParams(1140);
			Vector navigationPath=new Vector();
			// The breadcrumb lives in the servlet context, so it is shared by every session.
			// validatePath removes the computer entry left by an earlier request before this
			// computer is appended. This keeps exactly one computer entry at the end.
			navigationPath=(Vector) getServlet().getServletContext().getAttribute("invNavigationPath");
			navigationPath=validatePath(navigationPath);
			// A null or empty breadcrumb stays null and is stored back as null, so no computer
			// entry is added without a parent path.
			if(navigationPath != null )
			{
				Properties prop=new Properties();
				prop.setProperty("pathName", (String)resourceDetails.get("COMPUTER_NAME"));
				// The title reads as the view title, a dash, then the computer name, for example
				// "Title - PC1".
				prop.setProperty("title",(String)titleparams.get("TITLE") +" - "+ (String)resourceDetails.get("COMPUTER_NAME"));
				prop.setProperty("description",(String)titleparams.get("DESCRIPTION") );
				// The isComputer marker is what validatePath strips on the next request.
				prop.setProperty("isComputer","true");
				navigationPath.add(prop);
			}
			getServlet().getServletContext().setAttribute("invNavigationPath",navigationPath);
			out.log(Level.INFO, "Inventory Management : Computer Details from Tab selected : "+selectedTab+", "+"Resource ID : "+resourceID);
			// Lets the helper put the progress of pending agent actions for this computer into the
			// request.
			SoMUtil.getInstance().getAgentActionProgress(request, resourceID);
			
			request.setAttribute("toolID", request.getParameter("toolID"	));
			request.setAttribute("computerDetails", "true");
			// Reports entry points reuse report view 1140 parameters and keep the session tab on
			// Reports; every other tab value falls through to the Inventory summary.
			if("Reports".equals(selectedTab)){
				SYMReportUtil.setReportParameters(request,new Integer(1140));
				request.setAttribute("selectedTab", "Reports");
				request.getSession().setAttribute("selectedTab", "Reports");
				return mapping.findForward("invReportDetails");
			}
			request.setAttribute("viewProps", titleparams);
			request.setAttribute("selectedTab", "Inventory");
			request.getSession().setAttribute("selectedTab", "Inventory");
			return mapping.findForward("invSummaryDetails");
		}
		catch(Exception exp) {


				// The tab and RESOURCE_ID are logged first, so the failing request can be
				// identified in the log.
				out.log(Level.INFO, "Inventory Management : Tab selected : "+request.getParameter("tab")+", "+"Resource ID : "+request.getParameter("RESOURCE_ID"));
				out.log(Level.WARNING, "Inventory Management : Exception while getting computer details...", exp);
				// Every failure in the try block is wrapped as SyMException code 1002 and rendered
				// through the shared handler with the configFailure forward.
				return SYMClientUtil.handleException(new SyMException( 1002, exp ), request, mapping, "configFailure" );

		}
	}
	/**
	 * Returns a copy of the breadcrumb without entries marked isComputer, and leaves the given
	 * Vector untouched. Null or empty input returns null. For example, [Admin, Feed, PC1 marked
	 * isComputer] becomes [Admin, Feed].
	 */
	private Vector validatePath(Vector navigationPath) {
		
		Vector newNavigationPath=null;
		if(navigationPath!=null && navigationPath.size()>0)
		{
			newNavigationPath=new Vector();
			Iterator ite=navigationPath.iterator();
			while(ite.hasNext())
			{
				Properties prop=(Properties) ite.next();
				String comp=prop.getProperty("isComputer");
				// The comparison ignores case, so "TRUE" is removed as well; entries without the
				// property are kept.
				if(comp!=null && comp.equalsIgnoreCase("true"))
				{
					continue;	
				}
				newNavigationPath.add(prop);
			}
		}
		return newNavigationPath;
	}
	/**
	 * This method is used to get the details of the selected tab
	 * of the Computer Details page.
	 */
	public ActionForward getDetails(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception
	{
		// The final forward is the tab name itself, so every tab value sent by the page needs a
		// forward of the same name in the mapping.
		String tab = request.getParameter("tab");
		String warranty =request.getParameter("warranty");
		PatchUtil.getInstance();
		// Same proxy rule as in computerDetails: closedNetwork for proxy type 3 when proxy_defined
		// is set and not "false", otherwise notConfigured when the proxy properties are empty.
		Properties proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
		String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
		if(proxyDefined!=null&&!proxyDefined.equalsIgnoreCase("false"))
		{
			int proxyType = DownloadManager.getInstance().proxyType;
			if(proxyType==3) {
				request.setAttribute("closedNetwork", "true");
			}
			
		}
		else
		{
			out.log(Level.FINE, "proxyDefined : "+proxyDefined);
			if(proxyProps.isEmpty())
			{
				out.log(Level.INFO, "proxyProps.isEmpty() : "+proxyProps.isEmpty());
				request.setAttribute("proxy", "notConfigured");
			}
		}
		
		// A missing or empty tab falls back to the summary tab and to its forward.
		if(tab == null || tab.equals(""))
		{
			tab = "summary";
		}		
		out.log(Level.INFO, "Inventory Management : Computer Details : Details for "+tab);
		try
		{
			out.log(Level.INFO, "Inventory Management : Computer Details : Tab selected : "+request.getParameter("tab")+", "+"Resource ID : "+request.getParameter("RESOURCE_ID"));
			long resourceID = Long.parseLong(request.getParameter("RESOURCE_ID"));
			// Here the only check is that the login from the request manages the computer; a
			// refusal forwards to notAuthorized before any tab data is loaded.
			if(!DCCoreUserHandler.isUserManagingComputer(SYMClientUtil.getLoginId(request), resourceID))
			{
				request.setAttribute("setFooter","false");
				return mapping.findForward("notAuthorized");
			}
			// The OS type is loaded for every tab because the security branch picks its details by
			// it and the views read operatingSystem.
			int osType = InvDBUtil.getInstance().getOperatingSystemType(resourceID);
			
			request.setAttribute("operatingSystem",osType);
			if(tab.equals("summary"))
			{
				//summary details get calls will be here
				getSummaryDetails( resourceID, request );
			}
			else if(tab.equals("software")) {

				InvUtil.getInstance().setArchitecturesData(request);
				request.setAttribute("type",request.getParameter("type"));
				getSoftwareDetails(resourceID, request);
				// Metering stays "false" when the customer has no metering settings. Otherwise the
				// string form of IS_METERING_ENABLED is passed on.
				Hashtable swmSettings = InvSWMeteringUtil.getInstance().getSWMSettings(CustomerInfoUtil.getInstance().getCustomerId());
				String enabled = "false";
				if(!swmSettings.isEmpty()) {
					enabled = swmSettings.get("IS_METERING_ENABLED").toString();
				}
				request.setAttribute("enabled", enabled);
				
			}
			else if(tab.equals("hardware")){
								
				getHardwareList(resourceID,request);
			}				
			else if(tab.equals("history")){
				
				getAuditHistory(resourceID, request);
			}	
			else if(tab.equals("system"))
			{
				// The column trims for all five system views run before the system data is read,
				// whichever sub-view is shown.
				ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvServicesDetails");
				ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvSystemUsersDetails");
				ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvGroupsDetails");
				ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvSharesDetails");
				ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvSharePermissionsDetails");
				getSystemDetails(resourceID,	request);
			}				
			else if(tab.equals("usbusage")){
			   getUSBAuditDetails(resourceID,request);
			}
			else if(tab.equals("fileinfo")){
			    setFileScanRequestParams(resourceID,request);
			}
			else if(tab.equals("security")){
				// Scanned security data is set first. OS type 2 then gets the FileVault list and
				// any other type gets the BitLocker list.
				InvDBUtil.getInstance().setSecurityScannedData(request, resourceID);
				if(osType==2) {
					setMacFileVaultDetails(resourceID, request);
				}
				else {
				setBitlockerDetails(resourceID, request);
				}
			}
			else if(tab.equals("certificate")){
				getCertificateDetails(resourceID, request);
			}
			else if(tab.equals("deviceLocation")){
				// A deviceid parameter overrides the lookup from the computer's resource id. A
				// non-numeric value throws and ends in the generic catch.
				String deviceID = request.getParameter("deviceid");
				Long deviceid;
				if(deviceID == null){
					deviceid = InvUtil.getInstance().getDeviceID(resourceID);
				}else{
					deviceid = Long.parseLong(deviceID);
				}
				request.setAttribute("showModernMgmtInfo", "false");
				// Location data is gathered only when a device is linked to the computer and the
				// edition is UEM. Otherwise showModernMgmtInfo stays "false" and none of the
				// device attributes are set.
				if( deviceid != null && InvUtil.isUEMEdition() ) {
					request.setAttribute("showModernMgmtInfo", "true");
					request.setAttribute("DEVICE_ID", deviceid);
					
					DeviceDetails dd               = new DeviceDetails(deviceid);
					Long customerId                = MSPWebClientUtil.getCustomerID(request);
					HashMap locationErrorMap       = MDMGeoLocationHandler.getInstance().getLocationErrorMap(deviceid);
					LocationSettingsDataHandler locationSettingsDataHandler		   =   LocationSettingsDataHandler.getInstance();
					request.setAttribute("locationErrorMap", locationErrorMap);
					String googleMapAPIKey         = locationSettingsDataHandler.getGoogleMapAPIKey(customerId);
					HashMap geoLocMap              = MDMGeoLocationHandler.getInstance().getRecentDeviceLocationDetails(deviceid);
					// A device with no recent location gets an empty map, so the API key and cloud
					// flag can still be added to it.
					if(geoLocMap == null){
						geoLocMap = new HashMap();
					}
					geoLocMap.put("googleMapAPIKey" ,googleMapAPIKey);
					request.setAttribute("geoRenderProps", new LocationErrorFactors(deviceid, customerId).getDeviceGeoTrackingErrorRenderingProperties());
					geoLocMap.put("isCloud" , CustomerInfoUtil.isSAS);
					request.setAttribute("geoLocMap" , geoLocMap);
					boolean isLocationTrackingEnable	= locationSettingsDataHandler.isLocationTrackingEnabled(customerId);
					request.setAttribute("isLocationTrackingEnable", isLocationTrackingEnable);
					LostModeDataHandler lostModeDataHandler = new LostModeDataHandler();
					lostModeDataHandler.setLostModeRequestData(deviceid,request);
					request.setAttribute("TRACKING_STATUS", locationSettingsDataHandler.getLocationTrackingStatus(customerId)); 
					boolean isResourceIncluded			= locationSettingsDataHandler.isResourceIncluded(customerId);
					request.setAttribute("resourceCriteria",isResourceIncluded);
					boolean isLocationTrackingDeviceEnable	= locationSettingsDataHandler.isLocationTrackingEnabledforDevice(deviceid);
					request.setAttribute("isLocationTrackingDeviceEnable",isLocationTrackingDeviceEnable);
					request.setAttribute("hasLocationTrackingEnabledAgent", WpCompanyHubAppHandler.getInstance().hasLocationSupportCompatibleAgent(deviceid));
					request.setAttribute("isAppBasedEnrollmentForWindowsPhone", MDMUtil.getSyMParameter("IsAppBasedEnrollmentForWindowsPhone"));
					request.setAttribute("isAgentVersionNotNull", ManagedDeviceHandler.getInstance().isAgentVersionNotNull(deviceid));
					request.setAttribute("isIOSNativeAgentEnable", IosNativeAgentSettingsHandler.getInstance().isIOSNativeAgentEnable(customerId));
					request.setAttribute("deviceName",dd.name);
					
					// The Windows 10 check runs only for platform 3 against version 10.0; every
					// other platform gets false so the attribute is always present.
					if( dd.platform == 3 ){
						request.setAttribute("isWindows10OrAbove", ManagedDeviceHandler.getInstance().isOsVersionGreaterThanForResource(dd.resourceId, 10.0f));
					}
					else {
							request.setAttribute("isWindows10OrAbove", Boolean.valueOf(false) );
						}
					
					// Likewise, only platform 1 is checked against version 10.3; all others get
					// false.
					if( dd.platform == 1 ){
						request.setAttribute("isIOS10x3AndAbove", ManagedDeviceHandler.getInstance().isOsVersionGreaterThanForResource(dd.resourceId, 10.3f));
					}
					else {
						request.setAttribute("isIOS10x3AndAbove", Boolean.valueOf(false));
						}
					
					Integer appInstallStatus	= AppsUtil.getInstance().getInstalledAppStatusFromIdentifier(deviceid,"com.manageengine.mdm.iosagent");
					boolean isIOSNativeInstalled	=	false;
					// The native agent counts as installed only when its install status is exactly
					// 2; a null status means not installed.
					if(appInstallStatus != null && appInstallStatus == 2)
					{
						isIOSNativeInstalled = true;
					}
					
					request.setAttribute("isSupervised", InventoryUtil.getInstance().isSupervisedDevice(deviceid));
					
					// lostModeCmptSupervised is set only for platform 1; for other platforms the
					// view finds it unset.
					if( dd.platform == 1 ){
					request.setAttribute("lostModeCmptSupervised",ManagedDeviceHandler.getInstance().isSupervisedAnd9_3Above(deviceid));		
					}
					request.setAttribute("isIOSNativeInstalled",isIOSNativeInstalled);
					boolean isIOSNativeAppRegistered = IosNativeAppHandler.getInstance().isIOSNativeAgentInstalled(deviceid);
					request.setAttribute("isIOSNativeAppRegistered",isIOSNativeAppRegistered);
					// Both flags come from the container's role check on the current login.
					boolean isMDMAdminUser =request.isUserInRole("MDM_Settings_Write") ;
					request.setAttribute("isMDMAdminUser",isMDMAdminUser);
					boolean isInvAdmin =request.isUserInRole("MDM_Inventory_Admin") ;
					request.setAttribute("isInvAdmin",isInvAdmin);
					request.setAttribute("batteryStatus",MdmInvDataProcessor.getInstance().getBatteryStatus(deviceid));
					request.setAttribute("isDeviceInLostMode",lostModeDataHandler.isDeviceInLostMode(deviceid));
					// A device counts as unmanaged only when a status exists and is not 2; a null
					// status leaves isUnmanaged false.
					boolean isUnmanaged = Boolean.FALSE;
					Integer managedStatus = ManagedDeviceHandler.getInstance().getManagedDeviceStatus(deviceid);
					if(managedStatus != null && ManagedDeviceHandler.getInstance().getManagedDeviceStatus(deviceid).intValue() != 2){
						isUnmanaged = Boolean.TRUE;
					}
					request.setAttribute("isUnmanaged",isUnmanaged);
					
					//Adding platform type and agent type into request scope
					request.setAttribute("platformType", dd.platform);
					request.setAttribute("agentType", dd.agentType);
					request.setAttribute("DEVICE_ID", deviceid);
					request.setAttribute("deviceName", dd.name);
					if( dd.platform == 3 ){
						// For platform 3 the Windows 8.1 check is given the computer's resourceID,
						// not the device id.
						request.setAttribute("isWindows81Above", ManagedDeviceHandler.getInstance().isWindows81OrAboveDevice(resourceID));
					}
				}
				
				
			}
			
			// Set for every tab, together with RESOURCE_ID and tab, just before forwarding.
			boolean isMetroAppInstalled = InvDBUtil.getInstance().getMetroAppInstallStatus(resourceID);
			request.setAttribute("isMetroAppInstalled",isMetroAppInstalled);
			request.setAttribute("RESOURCE_ID",request.getParameter("RESOURCE_ID"));
			request.setAttribute("tab",tab);
			out.log(Level.FINE, "Finished Executing InventoryComputerDetails.getDetails()");
			// A tab value that matches no branch skips all tab-specific loading but still forwards
			// to the mapping of the same name.
			return mapping.findForward(tab);
		}
		catch(SyMException exp) {


				out.log(Level.INFO, "Inventory Management : Computer Details : Tab selected : "+request.getParameter("tab")+", "+"Resource ID : "+request.getParameter("RESOURCE_ID"));
				out.log(Level.WARNING, "Inventory Management : Exception while getting computer details...", exp);
				// SyMExceptions from the helpers, such as code 1001, are re-wrapped with code 1002
				// before being shown.
				return SYMClientUtil.handleException(new SyMException( 1002, exp ), request, mapping, "configFailure" );

		}
		catch(Exception exp ) {


				out.log(Level.INFO, "Tab selected : "+request.getParameter("tab")+", "+"Resource ID : "+request.getParameter("RESOURCE_ID"));
				out.log(Level.WARNING, "Exception while getting computer details...", exp);
				// Any other exception is handled the same way as a SyMException, only with shorter
				// log messages.
				return SYMClientUtil.handleException(new SyMException( 1002, exp ), request, mapping, "configFailure" );

		}
	
	}
	
	/**
	 * Supplies the certificate tab with its view name and the list of all certificate issuers,
	 * plus the list size for the view's loops.
	 */
	private void getCertificateDetails(long resourceID,
			HttpServletRequest request) {
       // setting viewname
		request.setAttribute("viewName","InvCertView");
		List certIssuedByList = InvCertificateUtils.getInstance().getAllCertificateIssuers();
		int certIssuedBySize = certIssuedByList.size();
		request.setAttribute("certIssuedBySize", certIssuedBySize);
		request.setAttribute("certIssuedByList", certIssuedByList);
	}
	
	/**
	 * AJAX endpoint: writes the certificate store scan status for the resourceID parameter as
	 * JSON. Returning null tells Struts the response is complete; on failure the error is only
	 * logged and the response body stays empty.
	 */
	public ActionForward getStoreScanStatus(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		try{
			Long resourceID=Long.valueOf(request.getParameter("resourceID"));
			JSONObject storeScanStatus = InvCertificateUtils.getInstance().getStoreScanStatus(resourceID);
			response.setContentType("application/JSON");
			response.getWriter().write(storeScanStatus.toString());
		}
		catch(Exception exp){
			out.log(Level.WARNING,"Exception while getting store scan settings",exp);
		}
		return null;

	}
	
	/**
	 * Loads the localized "scan not done" message. If the lookup fails the msg attribute stays
	 * unset, but the forward still happens.
	 */
	public ActionForward scanNotDone(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		String msg = null;
		try
		{
			msg = I18N.getMsg("dc.inv.scan.SCAN_NOT_DONE");
			request.setAttribute("msg",msg);
		}
		catch(Exception exp ) {


				out.log(Level.WARNING, "Inventory Management : Exception ...", exp);

		}
		return mapping.findForward("scanNotDone");
	}

	/**
	 * Fills the file-info tab: last successful file scan time, logical drives, and whether a file
	 * scan schedule and summary exist. Only DataAccessException is caught here, and it stops the
	 * rest of the attributes. Other exceptions go up to getDetails.
	 */
	private void setFileScanRequestParams(long resourceID,HttpServletRequest request) {
		String lastFileScanTime = null;
        
    	try {
    		
    		lastFileScanTime = InvFileScanUtil.getLastFileScanTime(resourceID);
    		request.setAttribute("LAST_SUCCESSFUL_SCAN", lastFileScanTime);
    		request.setAttribute("LOGICAL_DRIVES", InvFileScanUtil.getInstance().getLogicalDrivesList(resourceID));
			request.setAttribute("selectedTab", "fileinfo");
			request.setAttribute("resourceID", resourceID);
			long techID        = SYMClientUtil.getLoginId(request);
			// The schedule check is done per customer and per technician login.
			long customerID    = CustomerInfoUtil.getInstance().getCustomerId();
			request.setAttribute("IS_FILE_SCAN_SCHEDULE_CONFIGURED", InvFileScanUtil.getInstance().isFileScanScheduleConfiguredForCustomer(customerID, techID));
			request.setAttribute("IS_FILE_SCAN_SUMMARY_PRESENT_FOR_COMPUTER", InvFileScanUtil.getInstance().isFileScanSummaryPresentForComputer(resourceID));
			
    	} catch (DataAccessException e) {
    		 out.log(Level.SEVERE,"Exception occured while getting the last successful file scan time for the computer : resourceID="+resourceID,e); 
    	}
	}
	
	/**
	 * Loads one security sub-panel and forwards to the mapping named after it. An empty
	 * selectedMenuItem keeps the default "bitlocker"; any other value, including an absent
	 * parameter, replaces it.
	 */
	public ActionForward showSecurityComplianceDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String selectedMenuItem = "bitlocker";
		try {
		    if(!"".equals(request.getParameter("selectedMenuItem"))) {
			selectedMenuItem = request.getParameter("selectedMenuItem");
			String resourceIDStr = request.getParameter("RESOURCE_ID");
			Long loginID = SYMClientUtil.getLoginId(request);
			Long resourceID = resourceIDStr != null && !"".equals(resourceIDStr) ? Long.valueOf(Long.parseLong(resourceIDStr)) : null;
			int osType = InvDBUtil.getInstance().getOperatingSystemType(resourceID);
			// Data is loaded only when the resource id is present and the login manages it.
			// Otherwise the view is forwarded with no security data.
			if (resourceID != null && DCCoreUserHandler.isUserManagingComputer(loginID, resourceID)) {
				InvDBUtil.getInstance().setSecurityScannedData(request, resourceID);
				if ("bitlocker".equals(selectedMenuItem)) {
					setBitlockerDetails(resourceID, request);
				} else if ("antivirus".equals(selectedMenuItem)) {
					// The antivirus and firewall panels both get isServerOS from the OS type
					// check. Only antivirus also receives operatingSystem.
					boolean isServerOS=InvDBUtil.getInstance().checkOSType(resourceID);
					request.setAttribute("isServerOS", isServerOS);
					request.setAttribute("operatingSystem",osType);
					setAntivirusDetails(resourceID, request);
				} else if ("firewall".equals(selectedMenuItem)) {
					boolean isServerOS=InvDBUtil.getInstance().checkOSType(resourceID);
					request.setAttribute("isServerOS", isServerOS);
					// The firewall panel gets two lists: the Windows firewall list and the generic
					// firewall list.
					setWindowsFirewallStatus(resourceID, request);
					setFirewallStatus(resourceID, request);
				} else if ("missingPatches".equals(selectedMenuItem)) {
					setMissingPatchesDetails(resourceID, request);
				}else if ("macfirewall".equals(selectedMenuItem)) {
					setMacFirewallDetails(resourceID, request);
				}
				else if ("macfileVault".equals(selectedMenuItem)) {
					setMacFileVaultDetails(resourceID, request);
				}
			}
		    }
		} catch (Exception e) {
			out.log(Level.SEVERE, "Exception while getting security compliance details...", e);
		}
		// Exceptions are logged and the forward still happens, so the panel can render partially
		// filled.
		return mapping.findForward(selectedMenuItem);
	}
	
	/**
	 * Copies RESOURCE_ID, driveName and lastUpdatedTime from the driveData JSON into the request
	 * for the recovery key view. A missing parameter gives an empty object. JSONObject.get then
	 * throws for the first missing key, which is logged and leaves that key and later ones unset.
	 */
	public ActionForward showBitlockerRecoverKey(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		try {
			String data  = request.getParameter("driveData");
			JSONObject driveData = data != null ? new JSONObject(data) : new JSONObject();
			request.setAttribute("RESOURCE_ID",driveData.get("RESOURCE_ID") );
			request.setAttribute("driveName", driveData.get("driveName"));
			request.setAttribute("lastUpdatedTime", driveData.get("lastUpdatedTime"));
		}catch (Exception e) {
			out.log(Level.SEVERE, "Exception while getting security compliance details...", e);
		}
		return mapping.findForward("bitlockerRecoveryKey");
	}
	/**
	 * Each helper below puts a list from InvSecurityUtil and its size into the request under fixed
	 * names that the views read.
	 */
	private void setMacFileVaultDetails(Long resourceID, HttpServletRequest request) throws DataAccessException{
		List<HashMap<String, String>> macFileVaultDetailsList = InvSecurityUtil.getMacFileVaultDetailsList(resourceID);
		request.setAttribute("macFileVaultDetailsList", macFileVaultDetailsList);
		request.setAttribute("macFileVaultDetailsListSize", macFileVaultDetailsList.size());
	}

	private void setMacFirewallDetails(Long resourceID, HttpServletRequest request) throws QueryConstructionException, SQLException {
		List<HashMap<String, String>> macFirewallDetailsList = InvSecurityUtil.getMacFirewallDetailsList(resourceID);
		request.setAttribute("macFirewallDetailsList", macFirewallDetailsList);
		request.setAttribute("macFirewallDetailsListSize", macFirewallDetailsList.size());
	}

	/**
	 * Loads a history sub-panel named by selectedMenuItem, with the same empty-parameter default
	 * rule as the security panel. Audit history is loaded only after the ownership check. The
	 * logon panel gets just RESOURCE_ID.
	 */
	public ActionForward showHistoryDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String selectedMenuItem = "audithistory";
		try {
		    if(!"".equals(request.getParameter("selectedMenuItem"))) {
			selectedMenuItem = request.getParameter("selectedMenuItem");
			String resourceIDStr = request.getParameter("RESOURCE_ID");
			Long resourceID = resourceIDStr != null && !"".equals(resourceIDStr) ? Long.valueOf(Long.parseLong(resourceIDStr)) : null;
			
			Long loginID = SYMClientUtil.getLoginId(request);
			if ( resourceID != null && DCCoreUserHandler.isUserManagingComputer(loginID, resourceID) ) {
				if ("audithistory".equals(selectedMenuItem)) {
					getAuditHistory(resourceID, request);
			
				} else if ("logonhistory".equals(selectedMenuItem)) {
					request.setAttribute("RESOURCE_ID",resourceID);
				}
			}
		    }
		} catch (Exception e) {
			out.log(Level.SEVERE, "Exception while getting history details...", e);
		}
		return mapping.findForward(selectedMenuItem);
	}
	
    /**
     * BitLocker and antivirus both write detailsListSize, so only one of them can be filled per
     * request.
     */
    public void setBitlockerDetails(Long resourceID, HttpServletRequest request) throws DataAccessException{
        List<List> parentBitlockerDetailsList = InvSecurityUtil.getParentBitlockerDetailsList(resourceID);
        request.setAttribute("parentBitlockerDetailsList",parentBitlockerDetailsList);
        request.setAttribute("detailsListSize", parentBitlockerDetailsList.size());
    }
    
    public void setAntivirusDetails(Long resourceID, HttpServletRequest request) throws DataAccessException{
        List<List> parentAntivirusDetailsList = InvSecurityUtil.getParentAntivirusDetailsList(resourceID);
        request.setAttribute("parentAntivirusDetailsList",parentAntivirusDetailsList);
        request.setAttribute("detailsListSize", parentAntivirusDetailsList.size());
    }
    public void setFirewallStatus(Long resourceID, HttpServletRequest request) throws DataAccessException{
        List<List> parentFirewallDetailsList = InvSecurityUtil.getParentFirewallDetailsList(resourceID);
        request.setAttribute("parentFirewallDetailsList",parentFirewallDetailsList);
        request.setAttribute("firewallDetailsListSize", parentFirewallDetailsList.size());
    }
    
    public void setWindowsFirewallStatus(Long resourceID, HttpServletRequest request) throws DataAccessException{
        List<HashMap<String, String>> windowsFirewallDetailsList = InvSecurityUtil.getWindowsFirewallDetailsList(resourceID);
        request.setAttribute("windowsFirewallDetailsList",windowsFirewallDetailsList);
        request.setAttribute("windowsFirewallDetailsListSize", windowsFirewallDetailsList.size());
    }
    /**
     * Only RESOURCE_ID is passed, so the view loads the missing patches itself.
     */
    public void setMissingPatchesDetails(Long resourceID, HttpServletRequest request) throws DataAccessException{
        request.setAttribute("RESOURCE_ID",resourceID);
    }
	
	/**
	 * This method is used to get the computer summary details.
	 * @param resourceID RESOURCE_ID of the computer
	 * @param request HTTP request
	 * @throws SyMException If any exception occures
	 */
	public void getSummaryDetails(long resourceID,HttpServletRequest request)
	throws SyMException
	{
		// Builds the summary tab. One Hashtable is passed through four InvReportsUtil calls, each
		// adding keys and returning it. Device info is then merged in when available, and disk and
		// processor data are added. Any exception becomes SyMException 1001.
		out.log(Level.INFO, "Inventory Management : Computer Details : Request for summary details");
		try{
		
		Hashtable detailHash = new Hashtable();
		InvReportsUtil reportsUtil = InvReportsUtil.getInstance();
		detailHash = reportsUtil.getComputerInfo( resourceID, detailHash );
		detailHash = reportsUtil.getSoftwareInfo( resourceID, detailHash );
		detailHash = reportsUtil.getHardwareCount( resourceID, detailHash );
	    detailHash = reportsUtil.getMissingPatchInfo( resourceID, detailHash );
	    HashMap hashMap = new HashMap();
	    // Same device lookup as the location tab: a deviceid parameter wins over the id linked to
	    // the computer.
	    String deviceID = request.getParameter("deviceid");
		Long deviceid;
		if(deviceID == null){
			deviceid = InvUtil.getInstance().getDeviceID(resourceID);
		}else{
			deviceid = Long.parseLong(deviceID);
		}
		request.setAttribute("showModernMgmtInfo", "false");
		if( deviceid != null && InvUtil.isUEMEdition() ) {
			request.setAttribute("showModernMgmtInfo", "true");
			request.setAttribute("DEVICE_ID", deviceid);
			// Device keys are copied into detailHash after the computer keys, so a device value
			// replaces a computer value stored under the same key.
			hashMap = InventoryUtil.getInstance().getDeviceInfo(deviceid, hashMap);
			Iterator iterator = hashMap.keySet().iterator();
			Object key;
			while(iterator.hasNext()){
				key = iterator.next();
				detailHash.put(key, hashMap.get(key));
			}
			request.setAttribute("adminEnrollmentTemplateType",new EnrollmentTemplateHandler().getEnrollmentTemplateTypeForErid(MDMEnrollmentUtil.getInstance().getEnrollRequestIDFromManagedDeviceID(deviceid)));
			// The OS_VERSION of the device row in MdDeviceInfo decides isWin10Redstone4Above.
			Row deviceRow = DBUtil.getRowFromDB("MdDeviceInfo","RESOURCE_ID",deviceid);
			request.setAttribute("isWin10Redstone4Above", ManagedDeviceHandler.getInstance().isWin10Redstone4OrAboveOSVersion((String)deviceRow.get("OS_VERSION")));
	    }
		Hashtable diskHash = reportsUtil.getDiskInfo( resourceID );
		List processorList = new ArrayList();
		processorList = reportsUtil.getProcessorInfo( resourceID ); 
		// The view gets the processor count and the list; an empty list gives noofprocessor 0.
		int noofprocessor =  processorList.size();
		request.setAttribute("noofprocessor",noofprocessor);
		request.setAttribute("processorList",processorList); 				
		
		request.setAttribute("detailHash", detailHash);
		request.setAttribute("diskHash", diskHash);
		
		
		out.log(Level.FINE, "Inventory Management : detailhash for summary info"+detailHash);
		out.log(Level.FINE, "Inventory Management : diskhash for summary info"+diskHash);
		out.log(Level.FINE, "Inventory Management : Finished Executing InventoryComputerDetails.getSummaryDetails()");
		}
		catch(Exception exp){
			out.log(Level.WARNING, "Inventory Management : Exception while getting computer summary details...", exp);
			throw new SyMException(1001, exp);
		}
	}


	

	/**
	 * This method is used to create a hashtable with component details
	 * @param dataObject DataObject containing details of the component 
	 * @param detailHash Hashtable to which the details are stored
	 * @param type Type of the component
	 * @return Hashtable Hashtable containing the component details
	 * @throws SyMException If any exception occured
	 */
	public Hashtable getHashFromDO(DataObject dataObject, Hashtable detailHash, String type)
	throws SyMException
	{
		// Flattens a DataObject into detailHash using only the first row of each table. Keys are
		// built as type + "_" + table + "__" + column, so type "CPU", table "T" and column "C"
		// give "CPU_T__C". Null values are stored as "--", since Hashtable rejects null.
		// DataAccessException becomes code 1001 and any other failure code 1002.
		out.log(Level.FINE, "Entered into InventoryComputerDetails.getHashFromDO()");
		try
		{
			List tableList = dataObject.getTableNames();
			for(int i=0; i<tableList.size(); i++)
			{
				String tableName = (String)tableList.get(i);
				Row row = dataObject.getFirstRow(tableName);
				List columnList = row.getColumns();
				for(int j=0; j<columnList.size(); j++)
				{
					String columnName = (String)columnList.get(j);
					Object obj = row.get(columnName);
					if(columnName.equals("TOTAL_PHYSICAL_MEMORY"))
					{
						// TOTAL_PHYSICAL_MEMORY is divided by 1048576 (2^20) and rounded to the
						// nearest whole number, so 8388608 becomes 8 and 1572864 (1.5) rounds to
						// 2.
						long ram = (Long)obj;
						float fram = (ram/1048576.0f);
						int ramInGB = Math.round(fram);
						obj = new Integer(ramInGB);
					}
					// The key is rebuilt after the memory conversion, so the converted value is
					// stored under the prefixed name.
					columnName = type+"_"+tableName+"__"+columnName;
					if(obj != null)
					{
					 detailHash.put(columnName, obj);
					}
						else
						{
							detailHash.put(columnName,"--");
						}
				}
			}
			out.log(Level.FINE, "Finished Exwcuting InventoryComputerDetails.getHashFromDO()");
			return detailHash;
		}
		catch(DataAccessException exp)
		{
			out.log(Level.WARNING, "DataAccessException while getting computer info...", exp);
			throw new SyMException(1001, exp);
		}
		catch(Exception exp)
		{
			out.log(Level.WARNING, "Exception while creating hash from dataObject...", exp);
			throw new SyMException(1002, exp);
		}
	}



	/**
	 * Works out which hardware categories the computer has. It joins components to their hardware
	 * and hardware type for this COMPUTER_ID and maps each type DESCRIPTION through
	 * constructHardwareTypeHash. Each known name is stored as "true" in hwlistHash. Descriptions
	 * that are not in that table are ignored, and repeated ones collapse to one key.
	 */
	public void getHardwareList( long resourceID, HttpServletRequest request ) throws SyMException
	{
		out.log(Level.INFO, "Inventory Management : Computer Details : Request for Hardware Details");
		try{
		
			Hashtable hardwareTypeName = InvReportsUtil.getInstance().constructHardwareTypeHash();		
			Hashtable hwlistHash = new Hashtable();
	        SelectQuery query = new SelectQueryImpl(Table.getTable("InvComponent"));
	        query.addJoin(new Join("InvComponent","InvHWComponent",new String[] { "COMPONENT_ID" },
	                        new String [] {"COMPONENT_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("InvHWComponent","InvHW",new String[] { "HW_ID" },
			                       new String [] {"HW_ID"}, Join.INNER_JOIN));
			query.addJoin(new Join("InvHW","InvHardwareType",new String[] { "COMPONENT_TYPE" },
			                       new String [] {"HARDWARE_TYPE"}, Join.INNER_JOIN));
			// Selecting "*" across the joins lets the DataObject expose InvHardwareType rows,
			// which the loop reads.
			query.addSelectColumn(Column.getColumn(null, "*"));
			
			Criteria criteria = new Criteria(Column.getColumn("InvComponent","COMPUTER_ID"),resourceID,QueryConstants.EQUAL);
			if( criteria != null )
	        {
	            query.setCriteria( criteria );
	        }
			out.log(Level.FINE, "Inventory Management HW : query: " + RelationalAPI.getInstance().getSelectSQL(query));
			DataObject dataObject = SyMUtil.getPersistence().get(query);
			out.log(Level.FINE, "Inventory Management : Dataobject for Hardware List: "+dataObject);
			
			Iterator iterator = dataObject.getRows("InvHardwareType");
			while(iterator.hasNext())
			{
				Row row = (Row)iterator.next();
				Object obj = row.get("DESCRIPTION");
				if(obj != null)
				{
					if(hardwareTypeName.get( obj ) != null )
					{
						String hwName = (String)hardwareTypeName.get(obj);
						hwlistHash.put(hwName,"true");
					}
				}
			}
			request.setAttribute("hwlistHash", hwlistHash);
			out.log(Level.FINE, "Inventory Management : Hardware List Hash: "+hwlistHash);
		}
		catch(Exception exp)
		{
			out.log(Level.WARNING, "Exception while getting computer details...", exp);
			throw new SyMException(1001, exp);
		}
	}

	
	
	
	/**
	 * Loads the USB usage tab: whether event data exists, whether USB reporting is enabled for the
	 * customer, and the device type and manufacturer lists with their sizes. Any failure becomes
	 * SyMException 1001.
	 */
	public void getUsbDetails(long resourceID,HttpServletRequest request) throws SyMException
	{		
		out.log(Level.INFO, "Inventory Management : Computer Details : Request for USB Usage Details");
		try{
			String isDataEmpty= USBDataUtil.getInstance().getEventsDO(resourceID);
			request.setAttribute("isDataEmpty",isDataEmpty);
			// The customer id comes from the admin package's MSPWebClientUtil, not from the
			// framework class imported above.
			Long customerId=com.adventnet.sym.webclient.admin.MSPWebClientUtil.getCustomerID(request);
			Properties isUsbEnabled= USBDataUtil.getInstance().getUsbSettings(customerId);
			Boolean isEnabled= (Boolean) isUsbEnabled.get("USB_REPORT_ENABLED");
			request.setAttribute("USB_REPORT_ENABLED",isEnabled);
			
			List deviceTypeList = USBDataUtil.getInstance().getDeviceTypesList( resourceID );
			request.setAttribute("deviceTypes", deviceTypeList);
			request.setAttribute("deviceTypesize", deviceTypeList.size());

			List manufacturerList = USBDataUtil.getInstance().getManufacturerList( resourceID );
			request.setAttribute("manufacturer", manufacturerList);
			request.setAttribute("manufacturersize", manufacturerList.size());

			out.log(Level.FINE, "Inventory Management : Usb Device List Hash: "+deviceTypeList);
			out.log(Level.FINE, "Inventory Management : Usb Device Manufacturer List Hash: "+manufacturerList);
		}
		
		catch(Exception exp)
		{
			out.log(Level.WARNING, "Exception while getting computer usb usage details...", exp);
			throw new SyMException(1001, exp);
		}
	}	
	
	
	
	
	/**
	 * Builds one row per audit of this computer, with its time and four change counts. Rows are
	 * ordered by AUDIT_END_TIME and stored as auditHistoryList and auditHistoryCount.
	 */
	public void getAuditHistory(long resourceID,HttpServletRequest request) 
	throws SyMException
	{
		
		out.log(Level.INFO, "Inventory Management : Request for history details for computer "+resourceID);
		try
		{
			SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditEntry"));
			query.addJoin(new Join("InvAuditEntry","InvAuditHistory",new String[] { "AUDIT_ID" },
                            new String [] {"AUDIT_ID"}, Join.INNER_JOIN));
			SortColumn sortColumn = new SortColumn(Column.getColumn("InvAuditEntry", "AUDIT_END_TIME"), false); //generate the sort column
			query.addSortColumn(sortColumn); //apply the sort column
			query.addSelectColumn(Column.getColumn(null, "*"));
			Criteria criteria = new Criteria(Column.getColumn("InvAuditHistory","COMPUTER_ID"),resourceID,QueryConstants.EQUAL);
			if( criteria != null )
	        {
	            query.setCriteria( criteria );
	        }
			DataObject dataObject = SyMUtil.getPersistence().get(query);
			out.log(Level.FINE, "Inventory Management : Dataobject for Audit History: "+dataObject);
			Iterator iterator = dataObject.getRows("InvAuditEntry");
			List auditHistoryList = new ArrayList();
			String style="zebra";
			int count=1;
			while(iterator.hasNext())
			{
				Row row = (Row)iterator.next();
				long auditID = (Long)row.get("AUDIT_ID");
				long auditEndTime = (Long)row.get("AUDIT_END_TIME");
				long auditStartTime = (Long)row.get("AUDIT_START_TIME");
				// An audit whose end time is 0 shows its start time instead.
				String auditTimeStr = Utils.getEventTime(auditEndTime == 0 ? auditStartTime : auditEndTime);
				Hashtable auditHash = new Hashtable();
				// The hardware and software counts are fetched with codes 1 and 3 and stored as
				// the added and removed counts. That makes four extra lookups per audit row.
				int hwAddedCount =  InvReportsUtil.getInstance().getHWHistoryCounts(auditID,resourceID,1);
				int hwRemovedCount =  InvReportsUtil.getInstance().getHWHistoryCounts(auditID,resourceID,3);

				int swAddedCount =  InvReportsUtil.getInstance().getSWHistoryCounts(auditID,resourceID,1);
				int swRemovedCount =  InvReportsUtil.getInstance().getSWHistoryCounts(auditID,resourceID,3);
				// Rows alternate their style starting with "zebra": count 1 gives "zebra", 2 gives
				// "", 3 gives "zebra", and so on.
				if(count%2 == 0){
					style="";
				}else{
					style="zebra";
				}
				count++;
				auditHash.put("STYLE", style);
				auditHash.put("AUDIT_TIME", auditTimeStr);
				auditHash.put("AUDIT_ID", auditID);
				auditHash.put("hwAddedCount",hwAddedCount);
				auditHash.put("hwRemovedCount",hwRemovedCount);
				auditHash.put("swAddedCount",swAddedCount);
				auditHash.put("swRemovedCount",swRemovedCount);
				auditHistoryList.add(auditHash);
			}
			out.log(Level.FINE, "Inventory Management : auditHistoryList : "+auditHistoryList);
			request.setAttribute("auditHistoryList", auditHistoryList);
			int auditHistoryCount = auditHistoryList.size();
			request.setAttribute("auditHistoryCount", auditHistoryCount);			
		}
		catch(Exception exp)
		{
			out.log(Level.WARNING, "Inventory Management : Exception while getting Audit History details...", exp);
			throw new SyMException(1001, exp);
		}
	}



	/**
	 * Loads the system tab: the distinct user domains via fetchValues, the computer's CAPTION as
	 * macName, and the device type map. The connection and dataset are closed in finally, and a
	 * close failure is rethrown as 1001.
	 */
	public void getSystemDetails(long resourceID,HttpServletRequest request) throws SyMException{
		out.log(Level.INFO, "Inventory Management : Request for user details for computer "+resourceID);
		List userDomain = new ArrayList();
		RelationalAPI relapi=RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		
		try
		{
			userDomain = fetchValues("InvSystemUsers","DOMAIN",resourceID);
			String macName = null;

			SelectQuery selquery=new SelectQueryImpl(Table.getTable("InvComputer"));
			Column col=Column.getColumn("InvComputer", "CAPTION");
			Criteria selcriteria=new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), Long.valueOf(resourceID), QueryConstants.EQUAL);
			selquery.setCriteria(selcriteria);	
			selquery.addSelectColumn(col);
			conn = relapi.getConnection();
			ds = relapi.executeQuery(selquery, conn);
			// If several rows match, the last CAPTION read wins; with no row macName stays null.
			while(ds.next()) {
				macName = (String)ds.getValue("CAPTION");
			}


			HashMap<Long,String> deviceTypeList = InvDBUtil.getInstance().getDeviceTypeList();
			
			request.setAttribute("userDomain", userDomain);
			request.setAttribute("macName", macName);
			request.setAttribute("userDomainSize", userDomain.size());
						
			request.setAttribute("deviceTypeList", deviceTypeList);
		}
		
		catch( Exception exp ) {
			out.log(Level.WARNING,
			"Inventory Management : Exception while getting system details...",
			exp);
			throw new SyMException(1001, exp);
		}
		finally {
			
			try 
			{
				out.log(Level.INFO, "Inventory Management : Closing dataset opened for fetching domains");
				if (conn != null)
				{
					conn.close();
				}	
				if (ds != null)
				{
					ds.close();
				}	
			}
			catch (SQLException e) 
			{
				out.log(Level.WARNING,
				"Inventory Management : Exception while fetching values from db for system details...",
				e);
				throw new SyMException(1001, e);
			}
		}
	}	
	

	
	/**
	 * Returns the distinct, non-null DOMAIN values of the system users on this computer in two
	 * queries on one connection. The first collects the component ids of the computer, and the
	 * second reads DOMAIN for users whose COMPONENT_ID is in that set. The query does not use the
	 * table and column arguments.
	 */
	public List fetchValues(String tableName, String colName, Long resID) throws SyMException	{
		RelationalAPI relapi=RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		
		List currentDomainList = new ArrayList();
		
		try {
			List currentList=new ArrayList();
			SelectQuery selquery=new SelectQueryImpl(Table.getTable("InvComponent"));
			Column col=Column.getColumn("InvComponent", "COMPONENT_ID");
			Criteria selcriteria=new Criteria(Column.getColumn("InvComponent", "COMPUTER_ID"), resID, QueryConstants.EQUAL);
			selquery.setCriteria(selcriteria);	
			selquery.addSelectColumn(col);
			conn = relapi.getConnection();
			ds = relapi.executeQuery(selquery, conn);
			while(ds.next()) {
				currentList.add(ds.getValue("COMPONENT_ID"));
			}
			Object[] userIDs=currentList.toArray();
			SelectQuery query=new SelectQueryImpl(Table.getTable("InvSystemUsers"));
			Column coln=Column.getColumn("InvSystemUsers", "DOMAIN").distinct();
			
			query.addSelectColumn(coln);
			// The IN criterion uses the ids from the first query, so users of other computers are
			// never read.
			Criteria domCrit=new Criteria(Column.getColumn("InvSystemUsers", "COMPONENT_ID"), userIDs, QueryConstants.IN);
			query.setCriteria(domCrit);
			
			ds = relapi.executeQuery(query, conn);
			
			while(ds.next()) {
				Object value = ds.getValue(1);
				if (value != null) {
					String val = (String)value;
					currentDomainList.add(val);
				}
			}
		} catch (Exception ex) {
			out.log(Level.WARNING,
			"Inventory Management : Exception while fetching values from db for system details...",
			ex);
			throw new SyMException(1001, ex);
		}
		finally {
			
			try 
			{
				out.log(Level.INFO, "Inventory Management : Closing dataset opened for fetching domains");
				if (conn != null)
				{
					conn.close();
				}	
				if (ds != null)
				{
					ds.close();
				}			
			}
			catch (SQLException e) 
			{
				out.log(Level.WARNING,
				"Inventory Management : Exception while fetching values from db for system details...",
				e);
				throw new SyMException(1001, e);
			}
		}
		
		
		return currentDomainList;
	}				
	
	
	
	
	
	/**
	 * Loads one system item selected by COMPONENT_ID, with ACTION_SOURCE choosing the table and
	 * forward: services to serviceDetail, users to userDetail, groups to groupDetail and shares to
	 * shareDetail. Failures are logged and the method still forwards to whatever forwardTo holds
	 * at that point.
	 */
	public ActionForward systemDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response
	) throws SyMException	{
		long compID;
		RelationalAPI relapi=RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		
		String tableName=null;
		String actSrc=null;
		String forwardTo=null;
		try {
			compID = Long.parseLong(request.getParameter("COMPONENT_ID"));
			actSrc=request.getParameter("ACTION_SOURCE");
			String name=null; 
			String nextNodeId=request.getParameter("load");
			SelectQuery query=null;
			// For services, each field of the first matching InvServices row is copied to its own
			// request attribute.
			if(actSrc.equalsIgnoreCase("InvServicesDetails")) {
				name=request.getParameter("NAME");
				tableName="InvServices";
				forwardTo="serviceDetail";
				query=new SelectQueryImpl(Table.getTable(tableName));
				query.addSelectColumn(Column.getColumn(null, "*"));
			
				Criteria criteria = new Criteria(Column.getColumn(tableName,"COMPONENT_ID"),compID,QueryConstants.EQUAL);
				query.setCriteria(criteria);
				DataObject dobj = SyMUtil.getPersistence().get(query);
				Row serRow=dobj.getRow(tableName);
				request.setAttribute("dispName", (String)serRow.get("DISPLAY_NAME"));
				request.setAttribute("desc", (String)serRow.get("DESCRIPTION"));
				request.setAttribute("name", (String)serRow.get("NAME"));
				request.setAttribute("path", (String)serRow.get("PATH_NAME"));
				request.setAttribute("serType", (String)serRow.get("SERVICE_TYPE"));
				request.setAttribute("startMode", (String)serRow.get("START_MODE"));
				request.setAttribute("logonName", (String)serRow.get("LOGON_NAME"));
				request.setAttribute("state", (String)serRow.get("STATE"));
				out.log(Level.FINE, "User population Issue fix : Remove this block.");
			}
			else if(actSrc.equalsIgnoreCase("InvSystemUsersDetails") || actSrc.equalsIgnoreCase("ToolsUsersDetails")) {
				tableName="InvSystemUsers";
				forwardTo="userDetail";
				query=new SelectQueryImpl(Table.getTable(tableName));
				query.addSelectColumn(Column.getColumn(null, "*"));
			
				Criteria criteria = new Criteria(Column.getColumn(tableName,"COMPONENT_ID"),compID,QueryConstants.EQUAL);
				query.setCriteria(criteria);
				DataObject dobj = SyMUtil.getPersistence().get(query);
				Row serRow=dobj.getRow(tableName);
				List userRow=serRow.getColumns();
				List userVal=serRow.getValues();
				for(int u=0;u<userRow.size();u++) {
					if(Boolean.TRUE.equals(userVal.get(u)))
						request.setAttribute((String)userRow.get(u), "Yes");
					else if(Boolean.FALSE.equals(userVal.get(u)))
						request.setAttribute((String)userRow.get(u), "No");
					else if("OK".equals(userVal.get(u)))
						request.setAttribute((String)userRow.get(u), "Active");
					else if("Degraded".equals(userVal.get(u)))
						request.setAttribute((String)userRow.get(u), "Disabled");
					else
						request.setAttribute((String)userRow.get(u), userVal.get(u));
				}				

				
			}
			else if(actSrc.equalsIgnoreCase("InvGroupsDetails")) {
				tableName="InvGroups";
				forwardTo="groupDetail";
				try {
					query=new SelectQueryImpl(Table.getTable(tableName));
					query.addSelectColumn(Column.getColumn(null, "*"));
				
					Criteria criteria = new Criteria(Column.getColumn(tableName,"COMPONENT_ID"),compID,QueryConstants.EQUAL);
					query.setCriteria(criteria);
					DataObject dobj = SyMUtil.getPersistence().get(query);
					Row serRow=dobj.getRow(tableName);
					List grpRow=serRow.getColumns();
					List grpVal=serRow.getValues();
					for(int u=0;u<grpRow.size();u++) {
						// Group columns follow the same display mapping as user columns. Here the
						// values are compared by calling equals on them, so a null column value
						// throws and ends in the inner catch.
						if(grpVal.get(u).equals(true))
							request.setAttribute((String)grpRow.get(u), "Yes");
						else if(grpVal.get(u).equals(false))
							request.setAttribute((String)grpRow.get(u), "No");
						else if(grpVal.get(u).equals("OK"))
							request.setAttribute((String)grpRow.get(u), "Active");
						else if(grpVal.get(u).equals("Degraded"))
							request.setAttribute((String)grpRow.get(u), "Disabled");
						else
							request.setAttribute((String)grpRow.get(u), grpVal.get(u));
					}

					//members from InvGroupMembers table
					int cnt=0;
					List currentList=new ArrayList();
					SelectQuery selquery=new SelectQueryImpl(Table.getTable("InvGroupMembers"));
					Column col=Column.getColumn("InvGroupMembers", "USER_COMPONENT_ID");
					// The first column value of the group row is used as the group component id
					// when reading members.
					Criteria selcriteria=new Criteria(Column.getColumn("InvGroupMembers", "GROUP_COMPONENT_ID"), grpVal.get(0), QueryConstants.EQUAL);
					selquery.setCriteria(selcriteria);	
					selquery.addSelectColumn(col);
					conn = relapi.getConnection();
					ds = relapi.executeQuery(selquery, conn);
					while(ds.next()) {
						currentList.add(ds.getValue("USER_COMPONENT_ID"));
						cnt++;
					}
					Object[] userIDs=currentList.toArray();
					List memList=null;
					SelectQuery userQuery=new SelectQueryImpl(Table.getTable("InvSystemUsers"));
					userQuery.addSelectColumn(Column.getColumn("InvSystemUsers", "NAME"));
					userQuery.addSelectColumn(Column.getColumn("InvSystemUsers", "DOMAIN"));
					Criteria userCrit=new Criteria(Column.getColumn("InvSystemUsers", "COMPONENT_ID"), userIDs, QueryConstants.IN);
					userQuery.setCriteria(userCrit);
					ds = relapi.executeQuery(userQuery, conn);
					cnt=0;
					memList=new ArrayList();
					while(ds.next()){
						String usrDomain = (String)ds.getValue("DOMAIN");
						String usrName = (String)ds.getValue("NAME");
						// Each member is shown as DOMAIN\NAME; memCnt is reset and counts only the
						// names found in the second query.
						memList.add(usrDomain+"\\"+usrName);
						cnt++;
					}
					request.setAttribute("memCnt", cnt);
					request.setAttribute("members", memList);
				}
				catch(Exception ex) {
					out.log(Level.WARNING,
					"Inventory Management : Exception while fetching values from db for system details...",
					ex);
				}
				finally {
					try 
					{
						out.log(Level.INFO, "Inventory Management : Closing datasets open...");
						if (conn != null){
							conn.close();
						}
						if (ds != null)	{
							ds.close();
						}		
					}
					catch (SQLException e) 
					{
						out.log(Level.WARNING,
						"Inventory Management : Exception while fetching values from db for system details...",
						e);
						throw new SyMException(1001, e);
					}
				}
			}
			else if(actSrc.equalsIgnoreCase("InvSharesDetails")) {
				tableName="InvSharePermissions";
				forwardTo="shareDetail";
				
				// These two icon paths mark allowed and denied rights in the share permission
				// grid.
				String allow="/images/dhtmlTree/iconCheckDis.gif";
				String deny="/images/dhtmlTree/iconUncheckDis.gif";
				
				try {
					query=new SelectQueryImpl(Table.getTable(tableName));
					query.addSelectColumn(Column.getColumn(null, "*"));
				
					Criteria criteria = new Criteria(Column.getColumn(tableName,"COMPONENT_ID"),compID,QueryConstants.EQUAL);
					query.setCriteria(criteria);
					DataObject dobj = SyMUtil.getPersistence().get(query);
					Iterator shareIter=dobj.getRows("InvSharePermissions");
					List sharePermissions=new ArrayList();
					while(shareIter.hasNext()) {
						Row sharePerRow=(Row)shareIter.next();
						HashMap shareHash=new HashMap();
						shareHash.put("SHARE_USER_NAME", sharePerRow.get("SHARE_USER_NAME"));
						shareHash.put("READ", sharePerRow.get("READ"));
						shareHash.put("WRITE", sharePerRow.get("WRITE"));
						shareHash.put("FULL_CONTROL", sharePerRow.get("FULL_CONTROL"));
						
						// For each right, "Allow" shows the allow icon in the allow column and the
						// deny icon in the deny column. "Deny" swaps the two, and any other value
						// shows the deny icon in both. READ "Deny", for example, gives READ_ALLOW
						// deny and READ_DENY allow.
						if(sharePerRow.get("READ").equals("Allow")) {
							shareHash.put("READ_ALLOW", allow);
							shareHash.put("READ_DENY", deny);
						}
						else if(sharePerRow.get("READ").equals("Deny")) {
							shareHash.put("READ_ALLOW", deny);
							shareHash.put("READ_DENY", allow);
						}
						else
						{
							shareHash.put("READ_ALLOW", deny);
							shareHash.put("READ_DENY", deny);						
							
						}
						
						if(sharePerRow.get("WRITE").equals("Allow")) {
							shareHash.put("WRITE_ALLOW", allow);
							shareHash.put("WRITE_DENY", deny);
						}
						else if(sharePerRow.get("WRITE").equals("Deny")) {
							shareHash.put("WRITE_ALLOW", deny);
							shareHash.put("WRITE_DENY", allow);
						}
						else
						{
							shareHash.put("WRITE_ALLOW", deny);
							shareHash.put("WRITE_DENY", deny);						
							
						}
						
						if(sharePerRow.get("FULL_CONTROL").equals("Allow")) {
							shareHash.put("FULL_CONTROL_ALLOW", allow);
							shareHash.put("FULL_CONTROL_DENY", deny);
						}
						else if(sharePerRow.get("FULL_CONTROL").equals("Deny")) {
							shareHash.put("FULL_CONTROL_ALLOW", deny);
							shareHash.put("FULL_CONTROL_DENY", allow);
						}
						else
						{
							shareHash.put("FULL_CONTROL_ALLOW", deny);
							shareHash.put("FULL_CONTROL_DENY", deny);						
							
						}
						sharePermissions.add(shareHash);
						
					}
					SelectQuery shareQuery=new SelectQueryImpl(Table.getTable("InvShares"));
					shareQuery.addSelectColumn(Column.getColumn(null, "*"));
				
					Criteria shareCriteria = new Criteria(Column.getColumn("InvShares","COMPONENT_ID"),compID,QueryConstants.EQUAL);
					shareQuery.setCriteria(shareCriteria);
					DataObject shareDobj = SyMUtil.getPersistence().get(shareQuery);
					// Share name, path and user limit come from the first InvShares row of the
					// same component.
					Row shRow=shareDobj.getFirstRow("InvShares");
					request.setAttribute("shareName", shRow.get("NAME"));
					request.setAttribute("sharePath", shRow.get("PATH"));
					request.setAttribute("maxAllowed", shRow.get("USER_LIMIT"));
					request.setAttribute("shareHash", sharePermissions);
					request.setAttribute("shareHashSize", sharePermissions.size());
				}
				catch(Exception ex) {
					out.log(Level.WARNING,
					"Inventory Management : Exception while fetching values from db for system details...",
					ex);
				}
				finally {
					try 
					{
						out.log(Level.INFO, "Inventory Management : Closing datasets open...");
						if (conn != null){
							conn.close();
						}
						if (ds != null)	{
							ds.close();
						}		
					}
					catch (SQLException e) 
					{
						out.log(Level.WARNING,
						"Inventory Management : Exception while fetching values from db for system details...",
						e);
						throw new SyMException(1001, e);
					}
				}
			}
			
		}
		catch(Exception e) {
			out.log(Level.WARNING, "Inventory Management : Exception while fetching values from db for system details to show service layer...", e);
		}
		// Unknown or missing ACTION_SOURCE values leave forwardTo null.
		return mapping.findForward(forwardTo);
	}
				
	
	
	
	/**
	 * AJAX endpoint that writes the result of getWarrantyDetails as plain text, or "--" when it
	 * returns null. When the login does not manage resID nothing is written; the method returns
	 * null in every case so Struts renders no view.
	 */
	public ActionForward updateWarranty(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response
	) 
	{
		try	{
			if(!DCCoreUserHandler.isUserManagingComputer(SYMClientUtil.getLoginId(request), Long.parseLong(request.getParameter("resID")))) {
				return null;
			}
			String dates = getWarrantyDetails(request);
			if(dates == null)dates = "--";
			response.getWriter().write(dates+"");
		}
		catch(Exception exp){
			out.log(Level.WARNING, "Inventory Management : Exception ...", exp);
		}
		return null;
	}
	
	/**
	 * Saves a product number typed by the user for resID. PRODUCT_NUMBER_UPDATE_TYPE 1 is stored
	 * with it. When updateDBEntry reports no update, the warranty utility's updateProductNumber is
	 * called instead. Nothing is written to the response, and errors are only logged.
	 */
	public ActionForward updateProdNumber(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response
	) 
	{
		try	{
			
			
			String productNumber = request.getParameter("prodNum");
			long resourceID = Long.parseLong(request.getParameter("resID"));
			if(!DCCoreUserHandler.isUserManagingComputer(SYMClientUtil.getLoginId(request), resourceID)) {
				return null;
			}
			Hashtable criteriaMap = new Hashtable();
			Hashtable valueMap = new Hashtable();
			criteriaMap.put("COMPUTER_ID",resourceID);
			valueMap.put("PRODUCT_NUMBER",productNumber);
			valueMap.put("PRODUCT_NUMBER_UPDATE_TYPE",1);
			boolean updated = InvDBUtil.getInstance().updateDBEntry("InvComputerExtn",valueMap, criteriaMap);
			
			if(!updated) {
					InvWarrantyScanUtil.getInstance().updateProductNumber("InvComputerExtn",productNumber,resourceID);
				
			}
				
		}
		catch(Exception exp){
			out.log(Level.WARNING, "Inventory Management : Exception ...", exp);
		}
		return null;
	}
	
	public ActionForward scanNotConfigured(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response
	) 
	{
		String sysDetailMode = request.getParameter("sysDetailMode");
		String msg = null;
		try
		{
			// The mode picks the label inserted into the "scan not configured" message. An unknown
			// mode inserts null, and a missing mode throws here, so msg stays unset and only the
			// log records it.
			if( sysDetailMode.equalsIgnoreCase("systemShares") )
			{
				msg = I18N.getMsg("dc.inv.common.Shares");
			}
			else if( sysDetailMode.equalsIgnoreCase("systemServices"))
			{
				msg = I18N.getMsg("dc.common.SERVICES");
			}
			else if( sysDetailMode.equalsIgnoreCase("systemDrivers"))
			{
				msg = I18N.getMsg("dc.inv.driver.DRIVERS");
			}
			else if( sysDetailMode.equalsIgnoreCase("certificate"))
			{
				msg = I18N.getMsg("dc.inv.CERTIFICATES");
			}
			
			msg = I18N.getMsg("dc.inv.scan.SCAN_NOT_CONFIGURED", new Object[]{msg});
			request.setAttribute("msg",msg);
		}
		catch(Exception exp ) {


				out.log(Level.WARNING, "Inventory Management : Exception ...", exp);

		}
	    
		return mapping.findForward("scanNotConfigured");
	}
	
	
	/**
	 * This method is used to get warranty details of the service tag
	 * passed as request parameter
	 * @param request HTTP request holding the resource id and service tag
	 * @return String Expiry Date ||Shipping Date as String 
	 */
	public String getWarrantyDetails( HttpServletRequest request)
	{
		// Parsed before the try, so a bad resID propagates to the caller, where updateWarranty
		// logs it.
		long resourceID = Long.parseLong(request.getParameter("resID"));
		String serviceTag = request.getParameter("serviceTag");
		String dates = null;
		out.log(Level.INFO, "Inventory Management : Going to fetch warranty details for res id :"+resourceID);
		try
		{
			PatchUtil.getInstance();
			Properties proxyPro = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
			String proxyDefined = SyMUtil.getSyMParameter("proxy_defined");
			
			
			// A warranty scan runs only when proxy_defined is exactly "true" and the proxy type is
			// not 3. Type 3 sets closedNetwork, and any other proxy_defined value sets proxy to
			// notConfigured; both return null.
			if(proxyDefined!=null&&proxyDefined.equalsIgnoreCase("true"))
			{
				int proxyType = DownloadManager.getInstance().proxyType;
				
				if(proxyType!=3) {
					DataObject dataObject = InvSWUtils.getInstance().getWarrantyDO(resourceID);
					Hashtable table = InvWarrantyScanUtil.getInstance().startWarrantyScan(resourceID,serviceTag,dataObject,proxyPro,false);
					
					if(!table.isEmpty())
					{
						if(table.get("error") != null )
						{ 
							// A scan error is returned as "Error : " followed by the error value,
							// which updateWarranty writes to the page unchanged.
							dates = "Error : "+table.get("error");
							out.log(Level.INFO, "Inventory Management : Error : "+table.get("error"));
						}
						else
						{
							Object obj = table.get("expiryDate");
						
							Long expDate = (Long)obj;
							obj = table.get("shippingDate");
							Long shipDate = (Long)obj;
							// Equal expiry and shipping times give "--||--". Otherwise the result
							// is the formatted expiry date followed by "||" and the formatted
							// shipping date, so the caller splits on "||" to get both.
							if(expDate.compareTo(shipDate) ==0 )
							{
								dates = "--||--";
							}
							else
							{
								if(expDate == null || expDate.equals("--"))
									;
								else
									dates = Utils.getEventDate(expDate);
								if(shipDate == null || shipDate.equals("--"))
									;
								else
									dates = dates+"||"+Utils.getEventDate(shipDate);
							}
						}
						
					}
					else
					{
					
						out.log(Level.INFO, "Inventory Management : Details not fetched");
						// An empty scan result marks the request notSupported and leaves dates
						// null, which updateWarranty writes as "--".
						request.setAttribute("status", "notSupported");
					}
				}
				else {
					request.setAttribute("closedNetwork", "true");
				}
			}
			else
			{
				request.setAttribute("proxy", "notConfigured");
			}
		}
		catch(Exception exp) {


				out.log(Level.WARNING, "Inventory Management : Exception while fetching warranty details", exp);

		}
		return dates;
	}



	/**
	 * Trims the USB usage view columns and loads the USB data. A SyMException is only logged, so
	 * the USB tab still forwards, just without its attributes.
	 */
	private void getUSBAuditDetails(Long resourceID, HttpServletRequest request) {
		 try {
			 ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvUSBUsageView");
			getUsbDetails(resourceID, request);
		} catch (SyMException ex) {
			Logger.getLogger(InventoryComputerDetails.class.getName()).log(Level.SEVERE, null, ex);
		}
	}



	/**
	 * Fills the software tab with the user accounts of the computer, the view name InvSWDetails
	 * after trimming its columns, and the available software categories with their count.
	 */
	private void getSoftwareDetails(Long resourceID, HttpServletRequest request) {
		List userList= InvDBUtil.getInstance().getUserAccountDetails(resourceID);
		request.setAttribute("usersList",userList);
		out.log(Level.INFO, "userList : "+userList);
		out.log(Level.INFO, "userListSize : "+userList.size());
		request.setAttribute("usersListSize",userList.size());
		request.setAttribute("viewName", "InvSWDetails");
		ModifyMCColumnTrimUtils.getInstance().globalViewTrim("InvSWDetails");
		List swCategoryList = InvSWUtils.getInstance().getAvailableSWCategories();
		int categoryCount = swCategoryList.size();
		request.setAttribute("categoryCount",categoryCount); 
		request.setAttribute("swCategoryList",swCategoryList); 
	
	}

	/**
	 * Records a modern management tracking action for the given resource id. A DataAccessException
	 * is logged, and findForward is then called with a null name.
	 */
	public ActionForward updateTrackingInfo(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response){
		String action = request.getParameter("action");
		String resourceID = request.getParameter("resourceID");
		out.info("going to update me tracking info for modern management action with value "+action+"\t"+resourceID);
		try {
			InvUtil.getInstance().addUEMTracking(action,resourceID);
		} catch (DataAccessException e) {
			out.severe("exception occured while populating tracking data "+e.getMessage());
			e.printStackTrace();
		}
		return mapping.findForward(null);
	}
}
