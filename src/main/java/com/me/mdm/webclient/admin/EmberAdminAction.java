/*
 * Routes several admin settings pages to one shared Ember admin view. Struts picks each public
 * dispatch method from the request parameter named in the action mapping. Each method first calls
 * setAdminTabParams to fill the top tab attributes, then sets "selectedTreeElem" to its own page
 * key and forwards to "showEmberAdmin". The methods differ only in that key, so the view uses it
 * to decide which settings panel to show.
 */
package com.me.mdm.webclient.admin;

import com.me.devicemanagement.framework.server.common.DMApplicationHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * To add a page, add a method with the same three steps and a new tree element key, keeping the
 * forward name "showEmberAdmin".
 */
public class EmberAdminAction extends DispatchAction {
	
	/**
	 * For example, in the MDM product this request ends with selectedTab "Admin", selectedTabURL
	 * "/adminPage.do?actionToCall=showAdminTab" and selectedTreeElem "mssqlmigration".
	 */
	public ActionForward showMSSQLMigrationSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		setAdminTabParams(request);
		request.setAttribute("selectedTreeElem", "mssqlmigration");
		return mapping.findForward("showEmberAdmin");
	}
	
	public ActionForward showMigrationSteps(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		setAdminTabParams(request);
		request.setAttribute("selectedTreeElem", "servermigration");
		return mapping.findForward("showEmberAdmin");
	}
	
	public ActionForward showDevicePrivacy(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		setAdminTabParams(request);
		request.setAttribute("selectedTreeElem", "privacySettings");
		return mapping.findForward("showEmberAdmin");
	}
	
	public ActionForward showScheduleScanPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		setAdminTabParams(request);
		request.setAttribute("selectedTreeElem", "DBBackup");
		return mapping.findForward("showEmberAdmin");
	}
	
	public ActionForward showRemoteDBAccess(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		setAdminTabParams(request);
		request.setAttribute("selectedTreeElem", "remoteDB");
		return mapping.findForward("showEmberAdmin");
	}
	
	public ActionForward showDBPostgresOptimizationPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		setAdminTabParams(request);
		request.setAttribute("selectedTreeElem", "dbPostgresOptimization");
		return mapping.findForward("showEmberAdmin");
	}
	
	public ActionForward showSpiceWorksPluginConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		setAdminTabParams(request);
		request.setAttribute("selectedTreeElem", "spiceworks");
		return mapping.findForward("showEmberAdmin");
	}
	
	public ActionForward showCrmPluginConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		setAdminTabParams(request);
		request.setAttribute("selectedTreeElem", "crmIntegration");
		return mapping.findForward("showEmberAdmin");
	}
	
	public ActionForward showCreatorPluginConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		setAdminTabParams(request);
		request.setAttribute("selectedTreeElem", "creatorIntegration");
		return mapping.findForward("showEmberAdmin");
	}
	
	/**
	 * Sets the tab name, its resource key and its URL together so the tab label and link match.
	 * Every entry point calls it before forwarding, because the shared view gets its tab data from
	 * here.
	 */
	private void setAdminTabParams(HttpServletRequest request){
		// In the MDM product these pages sit under the Admin tab, which links to the admin tab
		// action. In any other product they sit under the MDM tab, which links to the MDM home
		// page.
		if(DMApplicationHandler.isMdmProduct())
		{
		request.setAttribute("selectedTab", "Admin");
		request.setAttribute("selectedTabKey", "dc.admin.common.ADMIN");
		request.setAttribute("selectedTabURL", "/adminPage.do?actionToCall=showAdminTab");
		}
		else
		{
			request.setAttribute("selectedTab", "MDM");
			request.setAttribute("selectedTabKey", "dc.mdm.MDM");
			request.setAttribute("selectedTabURL", "/mdmTab.do?actionToCall=showHomePage");		
		}
	}
	
	/**
	 * Like the other entry points, it reads nothing from the request and changes no stored state.
	 * It only picks the "termsofuse" key.
	 */
	public ActionForward showMDMTerms(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		setAdminTabParams(request);
		request.setAttribute("selectedTreeElem", "termsofuse");
		return mapping.findForward("showEmberAdmin");
	}
	
	public ActionForward showExportSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		setAdminTabParams(request);
		request.setAttribute("selectedTreeElem", "exportSettings");
		return mapping.findForward("showEmberAdmin");
	}
	
}
