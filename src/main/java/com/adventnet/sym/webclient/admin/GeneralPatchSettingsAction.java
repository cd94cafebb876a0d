/*
 * Serves the patch approval settings page and saves changes to it through Struts dispatch methods.
 * showGeneralSettings makes a random salt and puts it in the cache and the request, then fills the
 * form and the request or session attributes. saveChanges accepts a post only when the posted salt
 * equals the cached one. It then switches the customer between manual and automatic approval,
 * queues background tasks and redirects back to showGeneralSettings. The two methods pass the
 * success text through the session attribute alertMsg, which showGeneralSettings shows once and
 * removes. While a database sync is flagged as running, both methods forward to update pages
 * instead.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.patch.data.PatchDeclineHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;

public class GeneralPatchSettingsAction extends DispatchAction {
	private static Logger actionLogger = Logger.getLogger("PatchActionLogger");
	/**
	 * Cache key, request attribute and request parameter name shared by both methods for the salt.
	 */
	private static final String CSRF_SALT_KEY_NAME = "approvalSettingsPageCsrfPreventionSalt";
	private Logger reportlogger = Logger.getLogger("PatchReportsLogger");
	/**
	 * Read once when the class loads, so every request sees the same demo flag.
	 */
	private static boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();
	/**
	 * Prepares the settings page for one request and ends in a forward chosen by the sync state
	 * and the selectedTab and tabSelection parameters.
	 */
	public ActionForward showGeneralSettings(final ActionMapping actionMapping, final ActionForm actionForm, final HttpServletRequest request, final HttpServletResponse httpserverresponse) throws Exception {
		try {
			// Twenty characters drawn with SecureRandom and limited to letters and digits; start
			// and end of 0 leave the character range to the library default.
			final String salt = RandomStringUtils.random(20, 0, 0, true, true, (char[]) null, new SecureRandom());
		      // The cached copy is what saveChanges compares against the posted value; the request
		      // copy lets the page send it back.
		      ApiFactoryProvider.getCacheAccessAPI().putCache(CSRF_SALT_KEY_NAME, salt, 4);
		      request.setAttribute(CSRF_SALT_KEY_NAME, salt);
		      request.setAttribute(CSRF_SALT_KEY_NAME, salt);
		    String proxyDefined= SyMUtil.getSyMParameter("proxy_defined");
		    request.setAttribute("PROXY_DEFINED", proxyDefined);
			// When the crawler flags a sync as running, the settings form is not shown. The patch
			// count and update parameters are set, and the user is forwarded to an update page
			// chosen by tab and by whether the product is PMP.
			final String syncInProgress = DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress");
			if (syncInProgress != null && syncInProgress.equalsIgnoreCase("true")) {
				final PatchUtil patchUtil = PatchUtil.getInstance();
				request.setAttribute("applicablePatchesCount", (Object)patchUtil.getPatchReportDetails());
				patchUtil.setupdateDBParamsinRequest(request);
				if (request.getParameter("selectedTab") != null && request.getParameter("selectedTab").equals("PatchMgmt")) {
					request.getSession().setAttribute("selectedTab", (Object)"PatchMgmt");
					request.setAttribute("selectedMainTree", (Object)"deployment");
					request.setAttribute("selectedTreeElem", (Object)"generalPatchSettings");
					return CustomerInfoUtil.isPMP ? actionMapping.findForward("updateDBNowDeploymentPMPTab") : actionMapping.findForward("updateDBNowDeploymentTab");
				}
				return actionMapping.findForward("updateDBNow_admin");
			}
			else {
				request.setAttribute("isDemoMode", GeneralPatchSettingsAction.isDemoMode);
                request.setAttribute("selectedTreeElem", (Object)"generalPatchSettings");
				request.setAttribute("HELPURL", ProductUrlLoader.getInstance().getValue("dcUrl") + "/help/patch_management/enable_patch_approval.html?" + ProductUrlLoader.getInstance().getValue("trackingcode") + "&did=" + ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING", 2));
				final DynaActionForm generalPatchSettingsForm = (DynaActionForm)actionForm;
				final Long customerId = MSPWebClientUtil.getCustomerID(request);
				// True when GeneralPatchSettings has no row for this customer yet.
				final boolean isFirstTime = this.isFirstTimeSetting(customerId);
				request.getSession().setAttribute("isFirstTime", (Object)isFirstTime);
				final boolean isManualPatchApprovalEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
				// Copies the stored PATCH_APPROVAL flag into the form so the page opens in the
				// current approval mode.
				if (isManualPatchApprovalEnabled) {
					generalPatchSettingsForm.set("PATCH_APPROVAL", (Object)true);
				}
				else {
					generalPatchSettingsForm.set("PATCH_APPROVAL", (Object)false);
				}
				// A message left by saveChanges is shown only once: it is removed from the session
				// here and copied to the request unless the page was opened with QUIT_WIZARD set.
				final String alertMsg = (String)request.getSession().getAttribute("alertMsg");
				final String userPrevilege_msg = request.getParameter("showMsg");
				if (alertMsg != null && !alertMsg.equals("")) {
					request.getSession().removeAttribute("alertMsg");
					final String quitWizard = request.getParameter("QUIT_WIZARD");
					if (quitWizard == null || quitWizard.equals("")) {
						request.setAttribute("alertMsg", (Object)alertMsg);
					}
				}
				// With showMsg=true the privilege text is added and alertMsg is repeated; this is
				// also skipped when QUIT_WIZARD is given.
				if (userPrevilege_msg != null && !userPrevilege_msg.equals("") && userPrevilege_msg.equals("true")) {
					request.removeAttribute("userPrevilege_msg");
					final String quitWizard2 = request.getParameter("QUIT_WIZARD");
					if (quitWizard2 == null || quitWizard2.equals("")) {
						request.setAttribute("alertMsg", (Object)alertMsg);
						request.setAttribute("userPrevilege_msg", (Object)I18N.getMsg("dc.admin.generalsettings.user_privilege_msg", new Object[0]));
					}
				}
				// Checks whether the PatchMgmt login holds the All_Managed_Computer role;
				// saveChanges requires the same role before it changes anything.
				final Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
				final boolean isAllManagedCompTech = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
				request.setAttribute("isAllManagedComp", (Object)isAllManagedCompTech);
				final PatchConfigUtil pcg = new PatchConfigUtil();
				// The test groups and their count go into the session, not the request, so later
				// requests in the same session can still read them.
				final List testGroups = pcg.getTestGroupData(customerId);
				request.getSession().setAttribute("testGroups", (Object)testGroups);
				final int testGroupCount = testGroups.size();
				request.getSession().setAttribute("testGroupCount", (Object)testGroupCount);
				final String licenseVersion = DCLicenseHandler.getInstance().getLicenseVersion();
				final String licenseType = DCLicenseHandler.getInstance().getLicenseType();
				final String productType = DCLicenseHandler.getInstance().getProductType();
				// isEnterprise is false only when a license version exists, the product type is
				// none of Enterprise, UEM or Patch, and the license type is not T. For example,
				// product type Professional with license type R gives false. A null license
				// version always gives true.
				if (licenseVersion != null && !productType.equalsIgnoreCase("Enterprise") && !productType.equalsIgnoreCase("UEM") && !productType.equalsIgnoreCase("Patch") && !licenseType.equalsIgnoreCase("T")) {
					request.setAttribute("isEnterprise", (Object)false);
				}
				else {
					request.setAttribute("isEnterprise", (Object)true);
				}
			}
		}
		catch (Exception ee) {
			ee.printStackTrace();
		}
		// Reached after the normal path or after an exception. With selectedTab=PatchMgmt the page
		// is shown inside the patch tab, and tabSelection=settings picks the settings tree; any
		// other selectedTab gives the admin-tab page.
		if (request.getParameter("selectedTab") != null && request.getParameter("selectedTab").equals("PatchMgmt")) {
			request.getSession().setAttribute("selectedTab", (Object)"PatchMgmt");
			request.setAttribute("applicablePatchesCount", (Object)PatchUtil.getInstance().getPatchReportDetails());
			if (request.getParameter("tabSelection") != null && request.getParameter("tabSelection").equals("settings")) {
				request.setAttribute("selectedMainTree", (Object)"settings");
				return actionMapping.findForward("generalPatchSettingsPage_PatchSettings");
			}
			request.setAttribute("selectedMainTree", (Object)"deployment");
			return actionMapping.findForward(CustomerInfoUtil.isPMP() ? "generalPatchSettingsPage_PMP" : "generalPatchSettingsPage_Patch");
		}
		else {
			request.getSession().setAttribute("selectedTab", (Object)"Admin");
			return actionMapping.findForward("generalPatchSettingsPage");
		}
	}
	 
	/**
	 * Applies the approval mode posted from the settings page. Most paths write the response
	 * directly, as a redirect or a 403, and return null; only the sync-in-progress path returns a
	 * forward.
	 */
	public ActionForward saveChanges(final ActionMapping actionMapping, final ActionForm actionForm, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		final String csrfPreventionSaltFromSession = (String) ApiFactoryProvider.getCacheAccessAPI().getCache(CSRF_SALT_KEY_NAME, 4);
	    final String csrfPreventionSaltFromRequest = request.getParameter(CSRF_SALT_KEY_NAME);
	    // Both the cached salt and the posted salt must be present and equal; otherwise the
	    // request gets a 403 and nothing is changed.
	    if (csrfPreventionSaltFromSession != null && csrfPreventionSaltFromRequest != null && csrfPreventionSaltFromSession.equals(csrfPreventionSaltFromRequest)) {
	    	String selectedTab = "Admin";
			if ("PatchMgmt".equals(request.getParameter("selectedTab"))) {
				selectedTab = "PatchMgmt";
			}
	    	Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
	    	boolean isAllManagedCompTech = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
			// Changes are made only for users in the PatchMgmt_Admin servlet role who also hold
			// All_Managed_Computer; others are redirected back with the privilege message.
			if ((request.isUserInRole("PatchMgmt_Admin")) && isAllManagedCompTech)
			{
	    	request.setAttribute("selectedTreeElem", (Object)"generalPatchSettings");
	    	try
	    	{
				String proxyDefined= SyMUtil.getSyMParameter("proxy_defined");
			    request.setAttribute("PROXY_DEFINED", proxyDefined);
			    final String syncInProgress = DBSyncHandler.getStaticCrawlerParam("sql_sync_inprogress");
		    	if (syncInProgress != null && syncInProgress.equalsIgnoreCase("true")) {
		    		final PatchUtil patchUtil = PatchUtil.getInstance();
		    		request.setAttribute("applicablePatchesCount", (Object)patchUtil.getPatchReportDetails());
		    		patchUtil.setupdateDBParamsinRequest(request);
		    		if (request.getParameter("selectedTab") != null && request.getParameter("selectedTab").equals("PatchMgmt")) {return actionMapping.findForward("updateDBNow");}
		    		else{return actionMapping.findForward("updateDBNow_admin");}
		    	}
		final DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
		final String owner = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
		final Long customerId = MSPWebClientUtil.getCustomerID(request);
		// isManualApproval=true turns manual approval on, first unapproving every patch when
		// unApproveAllPatches=true, and records an event with the customer ID as the remark
		// argument.
		if (request.getParameter("isManualApproval") != null && request.getParameter("isManualApproval").toString().equalsIgnoreCase("true")) {
				PatchDeclineHandler patchHandler = new PatchDeclineHandler();
				if (request.getParameter("unApproveAllPatches") != null && request.getParameter("unApproveAllPatches").toString().equalsIgnoreCase("true")) {
				GeneralPatchSettingsAction.actionLogger.log(Level.INFO, "Unapproving all the patches for customer :" + customerId);
				patchHandler.unApproveAllPatches(customerId);
			}
				PatchUtil.getInstance().addOrUpdategenralPatchSettings(customerId, "PATCH_APPROVAL", true);
				GeneralPatchSettingsAction.actionLogger.log(Level.INFO, "Patch Approval Settings is Configured as Manual Approval for customer ::" + customerId);
				String i18n = "dc.patch.approve.manual_approve";
				Object remarksArgs = customerId;
				dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, (String)null, i18n, remarksArgs, false, customerId);
			} else {
				// Switching to automatic approval approves all patches as the system user and
				// deletes the customer's test groups before storing false.
				final Long userID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
				final PatchDeclineHandler patchHandler = new PatchDeclineHandler();
				GeneralPatchSettingsAction.actionLogger.log(Level.INFO, "Approving all the patches for customer :" + customerId);
				patchHandler.approveAllPatches(customerId, userID);
				final PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
				patchConfigUtil.deleteAllTestGroups(customerId);
				PatchUtil.getInstance().addOrUpdategenralPatchSettings(customerId, "PATCH_APPROVAL", false);
				GeneralPatchSettingsAction.actionLogger.log(Level.INFO, "Patch Approval Settings is Configured as auto approval for customer ::" + customerId);
				String i18n = "dc.patch.approve.auto_approve";
				Object remarksArgs = null;
				dcEventLogUtil.addEvent(EventConstant.PATCH_STATUS_UPDATE_INFO, owner, (String)null, i18n, remarksArgs, false, customerId);
		      }
			// After either mode change the patch data is regenerated and an asynchronous task is
			// queued with operation type 101, the approval flag, the customer ID and the login ID.
			PatchUtil.getInstance().generateCpsXml(customerId);
			PatchConfigUtil.getApprovedPatches(customerId);
			final String taskClassName = "com.adventnet.sym.server.patch.task.AsynPatchTask";
			HashMap taskInfoMap = new HashMap();
			taskInfoMap.put("schedulerTime", System.currentTimeMillis()); //No I18N
			Properties taskProps = new Properties();
			taskProps.put("customerID", customerId); //No I18N
			taskProps.put("OPERATION_TYPE", "101"); //No I18N
			taskProps.put("approvalSettings", true); //No I18N
			taskProps.put("type", -1); //No I18N
			taskProps.put("loginId", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID()); //No I18N

			ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
			final MessageProvider msgProvider = MessageProvider.getInstance();
			// Hides the PATCH_APPROVAL_NOT_DONE message once a mode has been saved.
			msgProvider.hideMessage("PATCH_APPROVAL_NOT_DONE");
			final String alertMsg = I18N.getMsg("dc.admin.generalsettings.Successfully_updated_your_patch_approval", new Object[0]);
			// A second task, PatchStatusUpdator, is queued in patchPool for the same customer.
			taskInfoMap = new HashMap();
			taskInfoMap.put("taskName", "PatchStatusUpdator");
	       	taskInfoMap.put("schedulerTime", System.currentTimeMillis());
	       	taskInfoMap.put("poolName", "patchPool");
	       	final Properties taskProp = new Properties();
	       	taskProp.put("customerID", customerId);
	       	ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.util.PatchStatusUpdator", taskInfoMap, taskProp);
			// The success text goes into the session because the redirect starts a new request;
			// showGeneralSettings reads it and then removes it.
			request.getSession().setAttribute("alertMsg", (Object)alertMsg);
			// The redirect keeps the tab. For selectedTab=PatchMgmt and tabSelection=settings the
			// URL becomes
			// /generalPatchSettings.do?actionToCall=showGeneralSettings&selectedTab=PatchMgmt&tabSelection=settings.
			String forwardUrl = "/generalPatchSettings.do?actionToCall=showGeneralSettings&selectedTab=" + selectedTab;
			forwardUrl = ((request.getParameter("tabSelection") != null && request.getParameter("tabSelection").equals("settings")) ? forwardUrl.concat("&tabSelection=settings") : forwardUrl);
			QuickLoadUtil.redirectURL(forwardUrl, request, response);
	    }
	    catch (final Exception e) {
		// Exceptions are only printed, and the method then returns null without a forward.
		e.printStackTrace();
	    }
			return null;
	    }
	    else {
	    //retriving value from request (not from session)
    	selectedTab = request.getParameter("selectedTab");
    	final String userPrevilege_msg = I18N.getMsg("dc.admin.generalsettings.user_privilege_msg", new Object[0]);
    	request.setAttribute("userPrevilege_msg", (Object)userPrevilege_msg);
    	QuickLoadUtil.redirectURL("/generalPatchSettings.do?actionToCall=showGeneralSettings&selectedTab=" + selectedTab, request, response);
    	return null;
	    	}
	    } else {
	      GeneralPatchSettingsAction.actionLogger.log(Level.INFO, "CSRF attack. Going to reject the request.");
	      response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
	      return null;
	    } 
	 }
	  
	 /**
	  * Returns true when no GeneralPatchSettings row exists for the customer ID, and false when
	  * one exists or the lookup throws.
	  */
	 private boolean isFirstTimeSetting(final Long custId) {
		try {
		final SelectQuery sq = (SelectQuery)new SelectQueryImpl(Table.getTable("GeneralPatchSettings"));
		sq.addSelectColumn(Column.getColumn((String)null, "*"));
		final Criteria criteria = new Criteria(Column.getColumn("GeneralPatchSettings", "CUSTOMER_ID"), (Object)custId, QueryConstants.EQUAL);
		final Persistence persistence = SyMUtil.getPersistence();
		final DataObject dataObject = persistence.get("GeneralPatchSettings", criteria);
		if (dataObject.isEmpty()) {
			return true;
		}
		return false;
		}
		catch (Exception e) {
		e.printStackTrace();
		return false;
		}
		}
}
