/*
 * Picks which proxy settings page to show, based on the "selectedTab" request parameter, and falls
 * back to the Admin values. It fills the request with the tab, tree element, breadcrumb and page
 * title that the page uses. It overrides two hooks of ConfigureProxyAction: getActionForward
 * returns the page name, and getCRSUrl reads the CRS base URL from the crawler parameters.
 */
package com.me.dconpremise.webclient.admin;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.onpremise.webclient.admin.ConfigureProxyAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ConfigureProxyDCAction extends ConfigureProxyAction {
	@Override
  	protected String getActionForward(HttpServletRequest request)
  	{
	// On an exception the error is logged and the page chosen so far is returned, so a failure
	// after the defaults are set still forwards to that page instead of the empty string.
	String forwardPage = "";
    	try
    	{
        	String selectedTab          = "Admin";
			String selectedTreeElem		= "proxyConf";
        	forwardPage             = "proxyPage";
	        String breadCrumbName		= I18N.getMsg("dc.admin.common.ADMIN", new Object[0]);
	        String breadCrumbLink 		= "/adminPage.do?actionToCall=showAdminTab";
	        String pageTitleKey   		= "desktopcentral.webclient.patch.proxy_page_latest_title";
	       	// The three checks compare the same parameter against different literals, so at most
	       	// one applies. PatchMgmt keeps the "proxyConf" tree element and also marks the
	       	// settings tree.
	       	if("PatchMgmt".equals(request.getParameter("selectedTab"))){
            	selectedTab = "PatchMgmt";
            	forwardPage = "proxyPage1";
                breadCrumbName    = I18N.getMsg("dc.common.PATCH_MANAGEMENT", new Object[0]);
                breadCrumbLink    = "/patchinfopatchdetails.do?actionToCall=displayHomePage";
                request.setAttribute("selectedMainTree", "settings");
        	}
        	if("SWDeploy".equals(request.getParameter("selectedTab"))){
        		// Only for software deployment are the sync and enterprise edition parameters
        		// placed on the request.
        		SWPackageUtil.getInstance().setSDSyncParameters(request);
        		SWPackageUtil.getInstance().setEnterpriseEditionParameters(request);
            		selectedTab    = "SWDeploy";
                                selectedTreeElem      = "SWProxy";
            		forwardPage = "swProxySettingsPage";
                breadCrumbName    = I18N.getMsg("dc.common.SOFTWARE_DEPLOYMENT", new Object[0]);
                breadCrumbLink    = "/inventoryMSI.do?actionToCall=showInventory&SW_TAB=true";
        	}
       		if("MDM".equals(request.getParameter("selectedTab"))){
	            selectedTab = "MDM";
	            selectedTreeElem      = "MDMProxy";
	            forwardPage = "MDMProxySettingsPage";
                // Unlike the other tabs, the MDM breadcrumb name is a fixed string, not a
                // localized message.
                breadCrumbName    = "MDM";
                breadCrumbLink    = "/mdmTab.do?actionToCall=showHomePage";
       		}
        	request.setAttribute("selectedTab", selectedTab);
		request.setAttribute("selectedTreeElem", selectedTreeElem);
        	request.setAttribute("breadCrumbName", breadCrumbName);
        	request.setAttribute("breadCrumbLink", breadCrumbLink);
        	// The title key is the same for every tab.
        	request.setAttribute("pageTitleKey",pageTitleKey );
        	String proxy_Status = getProxyDetails();
        	request.setAttribute("proxy_Status", proxy_Status);
		setSymParamsInReq(request);
		//To display proper message in proxy configuration page based on Global proxy server type, authentication status
		SYMClientUtil.setProxyConfigMsg();
	    } 
		catch (Exception ex)
	    {
	       Logger.getLogger(ConfigureProxyDCAction.class.getName()).log(Level.SEVERE, null, ex);
	    } 
	 return forwardPage;
	}
	
	@Override
	protected String getCRSUrl(){
		String crsbaseUrl = DBSyncHandler.getCrawlerParam("crsBaseUrl");
		return crsbaseUrl;
	}
}
