/*
 * Struts dispatch action behind the AssetExplorer integration settings page. It renders the page
 * with a configured flag, saves the server connection fields and the inventory-integration flag,
 * runs connection and certificate probes, and deletes the stored settings. Every call goes through
 * the MDMSDPIntegrationUtil singleton under the application name "AssetExplorer". Apart from the
 * page render, each method writes its answer straight to the response and returns null, so Struts
 * forwards nowhere.
 */
package com.me.webclient.integration.assetexplorer;

import com.adventnet.sym.server.mdm.util.MDMCommonConstants;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.mdm.onpremise.server.integration.sdp.MDMSDPIntegrationUtil;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

public class AssetExplorerAction extends DispatchAction{

	public ActionForward showAssetExplorerSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Admin-tab navigation attributes are set only in the MDM product; the settings lookup
		// below runs either way.
		if (DMApplicationHandler.isMdmProduct()) {
			request.setAttribute("selectedTab", "Admin");
			request.setAttribute("selectedTabKey", "dc.admin.common.ADMIN");
			request.setAttribute("backLink", "/adminPage.do?actionToCall=showAdminTab");
			request.setAttribute("selectedTreeElem", "assetexplorer");
		}
		Properties aeSettingsProps = MDMSDPIntegrationUtil.getInstance().getServerSettings("AssetExplorer");		
		// Only a null result means nothing is saved; any returned Properties, even an empty one,
		// counts as configured.
		boolean isAEConfigured = aeSettingsProps != null ;
		request.setAttribute("isAEConfigured", isAEConfigured);
		return mapping.findForward("assetExplorerSettingsPage");
	}

	public ActionForward saveAssetExplorerSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The status snapshot must be read before the parameter update below, so the comparison
		// further down sees the old stored value; read afterwards, it would already hold the new
		// value and no change would show.
		JSONObject sdpServerStatus = MDMSDPIntegrationUtil.getInstance().getIntegrationstatus();
		handleServerSettings(request,"AssetExplorer");
		// A missing parameter stays null; Boolean.parseBoolean treats null and anything but "true"
		// (any case) as false.
		String isAEMDMInvEnabledStr = request.getParameter("AE_MDM_INV_INTEGRATION");
		MDMSDPIntegrationUtil.getInstance().updateIntegrationParameter("AE_MDM_INV_INTEGRATION",isAEMDMInvEnabledStr);
		// Consent is recorded only when the inventory setting actually changes
		if(Boolean.parseBoolean(isAEMDMInvEnabledStr) != sdpServerStatus.getBoolean("AE_MDM_INV_INTEGRATION")){
			// Example: stored true, request "false" gives false != true, so consent is updated
			// with "false"; stored false with the parameter missing gives false == false, so
			// nothing is recorded.
			MDMSDPIntegrationUtil.getInstance().updateConsentforSdp(isAEMDMInvEnabledStr,MDMCommonConstants.AE_ASSET_CONSENT_ID);	
		}
		// No forward and nothing written, so the caller sees only the HTTP status.
		return null;
	}

	/**
	 * Copies the four connection fields from the request into a Properties map and saves it under
	 * appName. Properties rejects null values, so a request missing any of these parameters throws
	 * NullPointerException before anything is saved.
	 */
	private void handleServerSettings(HttpServletRequest request, String appName) throws Exception {
		Properties serverProps = new Properties();
		serverProps.put("SERVER", request.getParameter("SERVER"));
		serverProps.put("PORT", request.getParameter("PORT"));
		serverProps.put("PROTOCOL", request.getParameter("PROTOCOL"));
		serverProps.put("IS_ENABLED", request.getParameter("IS_ENABLED"));
		MDMSDPIntegrationUtil.getInstance().addOrUpdateServerSettings(appName, serverProps);
	}

	/**
	 * Probes the host, port and protocol sent with the request rather than the stored settings,
	 * and prints the boolean result as the response body; a missing field throws from setProperty.
	 */
	public ActionForward checkAEServerCert(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		Properties aeServerProp = new Properties();
		aeServerProp.setProperty("SERVER", request.getParameter("SERVER"));
		aeServerProp.setProperty("PORT", request.getParameter("PORT"));
		aeServerProp.setProperty("PROTOCOL", request.getParameter("PROTOCOL"));
		boolean sdpServerStatus = MDMSDPIntegrationUtil.getInstance().checkAEServerCert(aeServerProp);
		response.getWriter().println(sdpServerStatus);
		return null;
	}

	/**
	 * Same input handling as the certificate check, but asks the utility for the configured-server
	 * status instead.
	 */
	public ActionForward checkAEConfigServerStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		Properties aeServerProp = new Properties();
		aeServerProp.setProperty("SERVER", request.getParameter("SERVER"));
		aeServerProp.setProperty("PORT", request.getParameter("PORT"));
		aeServerProp.setProperty("PROTOCOL", request.getParameter("PROTOCOL"));
		boolean aeServerStatus = MDMSDPIntegrationUtil.getInstance().checkAEConfigServerStatus(aeServerProp);		
		response.getWriter().println(aeServerStatus);
		return null;
	}

	/**
	 * Takes no request input and prints the utility's boolean result.
	 */
	public ActionForward checkAEServerStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean aeServerStatus = MDMSDPIntegrationUtil.getInstance().checkAEServerStatus();	
		response.getWriter().println(aeServerStatus);
		return null;
	}

	/**
	 * Prints true once the delete returns; a failure surfaces as the thrown exception instead.
	 */
	public ActionForward deleteAESettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		MDMSDPIntegrationUtil.getInstance().deleteServerSettings("AssetExplorer");
		response.getWriter().println(true);
		return null;
	}
}
