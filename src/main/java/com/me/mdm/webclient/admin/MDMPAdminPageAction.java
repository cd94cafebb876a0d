/*
 * Backs the MDM admin landing page and a per-user left-tree visibility preference. showAdminTab
 * fills page attributes, including the user's "Common_Write" role membership, counts a trial click
 * and forwards to "adminIntroMDM". persistShowHideLeftNavigation saves the flag for the current
 * user and renders nothing.
 */
package com.me.mdm.webclient.admin;

import com.me.devicemanagement.framework.server.api.EvaluatorAPI;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class MDMPAdminPageAction extends DispatchAction{
	
	String className = MDMPAdminPageAction.class.getName();
	Logger out = Logger.getLogger(className);
	
	public ActionForward showAdminTab(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
		try {
			
			request.setAttribute("selectedTab", "Admin");
			request.setAttribute("summarypage", "true");
			request.setAttribute("disablecustomerfilter", "true");
			request.setAttribute("treeDisabled", "true");
			Long loginId = null;
			loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			boolean isAdmin = DMUserHandler.isUserInRole(loginId, "Common_Write");
			request.setAttribute("isAdmin", isAdmin);
			request.setAttribute("isSAS",CustomerInfoUtil.getInstance().isSAS());
			request.setAttribute("isMSP",CustomerInfoUtil.getInstance().isMSP());
		} catch (Exception exp) {
			out.log(Level.WARNING, "Exception while showing admin tab...", exp);
			}
		// This sits outside the try, so the trial click is counted even when setting attributes
		// failed. The null check skips counting when no evaluator API is provided.
		EvaluatorAPI evaluatorApi = ApiFactoryProvider.getEvaluatorAPI();
		if(evaluatorApi != null){
			evaluatorApi.addOrIncrementClickCountForTrialUsers("MDM_Module", "MDM_Admin_Page");
		}
		return mapping.findForward("adminIntroMDM");
	}
	
	public ActionForward persistShowHideLeftNavigation(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response){
		try {
			String showTree = request.getParameter("SHOW_TREE_NAVIGATION");
			Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
			SyMUtil.updateUserParameter(userID, "SHOW_TREE_NAVIGATION", showTree);
		} catch (Exception ex) {
			out.log(Level.WARNING, "Caught exception while saving show/hide left tree navigation.", ex);
		}
		// Returning null tells Struts the response is handled, so no view is forwarded, whether or
		// not saving succeeded.
		return null;
    }
}
