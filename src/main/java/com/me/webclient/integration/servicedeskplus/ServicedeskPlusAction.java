/*
 * Struts dispatch action for the ServiceDesk Plus integration settings, stored under the
 * application name "HelpDesk". It renders the settings page, saves the connection fields together
 * with asset-inventory and help-desk alert parameters, and records consent when the inventory or
 * alert switch flips. It also runs connection, certificate and API-key probes, updates the key,
 * deletes the settings and returns the integration status as JSON. All persistence and remote
 * checks go through the MDMSDPIntegrationUtil singleton; the AJAX-style methods print a single
 * value and return null.
 */
package com.me.webclient.integration.servicedeskplus;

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

public class ServicedeskPlusAction extends DispatchAction{

	public ActionForward showServiceDeskPlusSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Navigation attributes are set only in the MDM product.
		if (DMApplicationHandler.isMdmProduct()) {
			request.setAttribute("selectedTab", "Admin");
			request.setAttribute("selectedTabKey", "dc.admin.common.ADMIN");
			request.setAttribute("backLink", "/configUtilAction.do?actionToCall=showAdminTab");
			request.setAttribute("selectedTreeElem", "servicedeskplus");
		}
		Properties sdpSettingsProps = MDMSDPIntegrationUtil.getInstance().getServerSettings("HelpDesk");		
		// Only a null lookup means HelpDesk is not configured.
		boolean isSDPConfigured = sdpSettingsProps != null ;
		request.setAttribute("isSDPConfigured", isSDPConfigured);
		return mapping.findForward("servicedeskPlusSettingsPage");
	}

	public ActionForward saveServiceDeskPlusSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Snapshot of the stored flags taken before any update below; both consent checks compare
		// the request against these old values.
		JSONObject sdpServerStatus = MDMSDPIntegrationUtil.getInstance().getIntegrationstatus();
		// Only "true" in any case enables feature-only mode; then the connection fields are left
		// untouched and only the feature parameters below are saved.
		boolean isFeatureUpdateOnly = Boolean.parseBoolean(request.getParameter("IS_FEATURE_UPDATE_ONLY"));
		if(!isFeatureUpdateOnly) {
			handleServerSettings(request,"HelpDesk");			
		}
		String isSDPMDMInvEnabledStr = request.getParameter("SDP_MDM_INV_INTEGRATION");
		String mdmAssetDelValueStr = request.getParameter("SDP_MDM_ASSET_DEL_VALUE");
		String postMDMOwnerStr = request.getParameter("SDP_MDM_POST_OWNER");
		// The three inventory parameters are passed on as the raw request strings, with no check
		// tying them together here.
		MDMSDPIntegrationUtil.getInstance().updateIntegrationParameter("SDP_MDM_INV_INTEGRATION",isSDPMDMInvEnabledStr);		
		MDMSDPIntegrationUtil.getInstance().updateIntegrationParameter("SDP_MDM_ASSET_DEL_VALUE",mdmAssetDelValueStr);
		MDMSDPIntegrationUtil.getInstance().updateIntegrationParameter("SDP_MDM_POST_OWNER",postMDMOwnerStr);
		// Consent is recorded only when a setting actually changes
		if(Boolean.parseBoolean(isSDPMDMInvEnabledStr) != sdpServerStatus.getBoolean("SDP_MDM_INV_INTEGRATION")){
			// Example: snapshot false, request "true" gives true != false, so consent is recorded
			// with "true".
			MDMSDPIntegrationUtil.getInstance().updateConsentforSdp(isSDPMDMInvEnabledStr, MDMCommonConstants.SDP_ASSET_CONSENT_ID);	
		}
		String isSDPAlertEnabledStr = request.getParameter("SDP_MDM_HELPDESK_ALERT");
		boolean isSDPAlertEnabled = Boolean.parseBoolean(isSDPAlertEnabledStr);
		// Alert consent follows the same rule against the pre-save snapshot, so its place relative
		// to the alert parameter update next to it does not change the outcome.
		if(isSDPAlertEnabled != sdpServerStatus.getBoolean("SDP_MDM_HELPDESK_ALERT")){
			MDMSDPIntegrationUtil.getInstance().updateConsentforSdp(isSDPAlertEnabledStr,MDMCommonConstants.SDP_ALERTS_CONSENT_ID);	
		}
		MDMSDPIntegrationUtil.getInstance().updateIntegrationParameter("SDP_MDM_HELPDESK_ALERT",isSDPAlertEnabledStr);
		// The three sub-alert switches are written only when alerts are on; turning alerts off
		// leaves their previously stored values in place.
		if(isSDPAlertEnabled) {
			String isSDPNewAppAlertEnabledStr = request.getParameter("SDP_MDM_HELPDESK_NEW_APP_ALERT");
			String isSDPBlacklistAppEnabledStr = request.getParameter("SDP_MDM_HELPDESK_BLACKLIST_APP_ALERT");
			String isSDPUnmanagedCertEnabledStr = request.getParameter("SDP_MDM_HELPDESK_UNMANAGED_CERTIFICATE_ALERT");
			MDMSDPIntegrationUtil.getInstance().updateIntegrationParameter("SDP_MDM_HELPDESK_NEW_APP_ALERT",isSDPNewAppAlertEnabledStr);
			MDMSDPIntegrationUtil.getInstance().updateIntegrationParameter("SDP_MDM_HELPDESK_BLACKLIST_APP_ALERT",isSDPBlacklistAppEnabledStr);
			MDMSDPIntegrationUtil.getInstance().updateIntegrationParameter("SDP_MDM_HELPDESK_UNMANAGED_CERTIFICATE_ALERT",isSDPUnmanagedCertEnabledStr);
		}
		return null;
	}

	/**
	 * Works like the AssetExplorer version, but the key is optional: it is added only when sent,
	 * so a save without it passes no key entry to addOrUpdateServerSettings. The four connection
	 * fields must be present because Properties rejects null values.
	 */
	private void handleServerSettings(HttpServletRequest request, String appName) throws Exception {
		Properties serverProps = new Properties();
		serverProps.put("SERVER", request.getParameter("SERVER"));
		serverProps.put("PORT", request.getParameter("PORT"));
		serverProps.put("PROTOCOL", request.getParameter("PROTOCOL"));
		serverProps.put("IS_ENABLED", request.getParameter("IS_ENABLED"));
		String authenticationKey = request.getParameter("AUTHENTICATION_KEY");
		if(authenticationKey != null){
			serverProps.put("AUTHENTICATION_KEY", authenticationKey);
		}
		MDMSDPIntegrationUtil.getInstance().addOrUpdateServerSettings(appName, serverProps);
	}

	/**
	 * Tests the connection described by the request fields and prints the boolean result.
	 */
	public ActionForward checkSDPConfigServerStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		Properties sdpServerProp = new Properties();
		sdpServerProp.setProperty("SERVER", request.getParameter("SERVER"));
		sdpServerProp.setProperty("PORT", request.getParameter("PORT"));
		sdpServerProp.setProperty("PROTOCOL", request.getParameter("PROTOCOL"));
		boolean sdpServerStatus = MDMSDPIntegrationUtil.getInstance().checkSDPConfigServerStatus(sdpServerProp);		
		response.getWriter().println(sdpServerStatus);
		return null;
	}

	/**
	 * Same request fields as the connection test, sent to the certificate check.
	 */
	public ActionForward checkSDPServerCert(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		Properties sdpServerProp = new Properties();
		sdpServerProp.setProperty("SERVER", request.getParameter("SERVER"));
		sdpServerProp.setProperty("PORT", request.getParameter("PORT"));
		sdpServerProp.setProperty("PROTOCOL", request.getParameter("PROTOCOL"));
		boolean sdpServerStatus = MDMSDPIntegrationUtil.getInstance().checkSDPServerCert(sdpServerProp);		
		response.getWriter().println(sdpServerStatus);
		return null;
	}

	/**
	 * Uses no request input and prints the utility's answer.
	 */
	public ActionForward checkSDPServerStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean sdpServerStatus = MDMSDPIntegrationUtil.getInstance().checkSDPServerStatus();		
		response.getWriter().println(sdpServerStatus);
		return null;
	}

	/**
	 * Deletes the HelpDesk settings and then prints true; failures propagate as exceptions.
	 */
	public ActionForward deleteSDPSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		MDMSDPIntegrationUtil.getInstance().deleteServerSettings("HelpDesk");
		response.getWriter().println(true);
		return null;
	}

	/**
	 * Checks the key already saved for HelpDesk. It prints false without calling the utility when
	 * no settings are stored or they lack the key looked up below.
	 */
	public ActionForward checkSDPServerKeyStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean sdpKeyStatus = false;
		Properties sdpSettingsProps = MDMSDPIntegrationUtil.getInstance().getServerSettings("HelpDesk");
		if(sdpSettingsProps != null) {
			if(sdpSettingsProps.containsKey("AUTHENDICATION_KEY")) {
				String appAuthKey = sdpSettingsProps.getProperty("AUTHENDICATION_KEY");			
				sdpKeyStatus = MDMSDPIntegrationUtil.getInstance().checkSDPServerKeyStatus("HelpDesk", appAuthKey);;
			}
		}			
		response.getWriter().println(sdpKeyStatus);
		return null;
	}

	/**
	 * Checks a key supplied with the request, together with the connection fields, through the
	 * Properties overload of checkSDPServerKeyStatus. All four parameters are required because
	 * setProperty rejects null.
	 */
	public ActionForward checkSDPServerKeyConfigStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean sdpKeyStatus = false;
		Properties sdpServerProp = new Properties();
		sdpServerProp.setProperty("SERVER", request.getParameter("SERVER"));
		sdpServerProp.setProperty("PORT", request.getParameter("PORT"));
		sdpServerProp.setProperty("PROTOCOL", request.getParameter("PROTOCOL"));
		sdpServerProp.setProperty("AUTHENTICATION_KEY", request.getParameter("AUTHENTICATION_KEY"));
		sdpKeyStatus = MDMSDPIntegrationUtil.getInstance().checkSDPServerKeyStatus(sdpServerProp);;			
		response.getWriter().println(sdpKeyStatus);
		return null;
	}

	/**
	 * Passes only the AUTHENTICATION_KEY entry to addOrUpdateServerSettings under HelpDesk, and
	 * what happens to other stored fields is left to that call. A missing key parameter throws
	 * NullPointerException.
	 */
	public ActionForward updateSDPServerAPIKey(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String sdpAPIKey = request.getParameter("AUTHENTICATION_KEY");
		Properties sdpSettingsProps = new Properties();
		sdpSettingsProps.setProperty("AUTHENTICATION_KEY", sdpAPIKey);
		MDMSDPIntegrationUtil.getInstance().addOrUpdateServerSettings("HelpDesk", sdpSettingsProps);
		response.getWriter().println(true);
		return null;
	}

	/**
	 * Prints the same status JSON whose booleans the save method compares against when deciding on
	 * consent.
	 */
	public ActionForward getSDPIntegrationSettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject sdpServerStatus = MDMSDPIntegrationUtil.getInstance().getIntegrationstatus();
		response.getWriter().println(sdpServerStatus.toString());
		return null;
	}
}
