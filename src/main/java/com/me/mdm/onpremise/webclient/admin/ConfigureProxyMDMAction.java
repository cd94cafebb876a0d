/*
 * Prepares the admin proxy-settings page. The overridden hook fills the request with tab, tree,
 * breadcrumb and page-title attributes, adds the proxy status from the inherited getProxyDetails,
 * and returns the name of the page to forward to.
 */
package com.me.mdm.onpremise.webclient.admin;

import com.me.devicemanagement.onpremise.webclient.admin.ConfigureProxyAction;

import javax.servlet.http.HttpServletRequest;

public class ConfigureProxyMDMAction extends ConfigureProxyAction {
	@Override
	protected String getActionForward(HttpServletRequest request) {
		final String selectedTab = "Admin";
		final String selectedTreeElem = "proxyConf";
		final String forwardPage = "MDMProxySettingsPage";
		final String breadCrumbName = "Admin";
		final String breadCrumbLink = "/adminPage.do?actionToCall=showAdminTab";
		final String pageTitleKey = "desktopcentral.webclient.patch.proxy_page_latest_title";
		request.setAttribute("selectedTab", selectedTab);
		request.setAttribute("selectedTreeElem", selectedTreeElem);
		request.setAttribute("breadCrumbName", breadCrumbName);
		request.setAttribute("breadCrumbLink", breadCrumbLink);
		request.setAttribute("pageTitleKey", pageTitleKey);
		// The inherited proxy status string reaches the page under proxy_Status. The inherited
		// symbol parameters are added after all of this page's own attributes are set.
		final String proxy_Status = getProxyDetails();
		request.setAttribute("proxy_Status", proxy_Status);
		setSymParamsInReq(request);
		return forwardPage;
	}
	
}
