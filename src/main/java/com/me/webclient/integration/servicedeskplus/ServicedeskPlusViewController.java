/*
 * Prepares the ServiceDesk Plus settings form before it renders. When HelpDesk settings are
 * stored, it enriches them with the inventory and alert parameters that are switched on and puts
 * them, with two mode flags, into a JSON request attribute. It also exposes the device scan
 * schedule time and returns the view URL unchanged.
 */
package com.me.webclient.integration.servicedeskplus;

import com.adventnet.client.components.form.web.AjaxFormController;
import com.adventnet.client.view.web.ViewContext;
import com.me.mdm.onpremise.server.integration.sdp.MDMSDPIntegrationUtil;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class ServicedeskPlusViewController extends AjaxFormController {
	
	@Override
	public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception {
		super.processPreRendering(viewCtx, request, response, viewUrl);
		JSONObject sdpSettingsJSON = new JSONObject();
		Properties sdpSettingsProps = MDMSDPIntegrationUtil.getInstance().getServerSettings("HelpDesk");	
		if( sdpSettingsProps!= null ) {
			String sdpMdmAsset = MDMSDPIntegrationUtil.getInstance().getIntegrationParamValue("SDP_MDM_INV_INTEGRATION");
			// A missing or "false" (any case) inventory flag leaves all three inventory keys out
			// of the map. For example, "FALSE" is skipped, while "true" copies the flag, the
			// delete value and the post-owner value.
			if(sdpMdmAsset != null && !sdpMdmAsset.equalsIgnoreCase("false")) {
				sdpSettingsProps.setProperty("SDP_MDM_INV_INTEGRATION",sdpMdmAsset);
				sdpSettingsProps.setProperty("SDP_MDM_ASSET_DEL_VALUE",MDMSDPIntegrationUtil.getInstance().getIntegrationParamValue("SDP_MDM_ASSET_DEL_VALUE"));
				sdpSettingsProps.setProperty("SDP_MDM_POST_OWNER", MDMSDPIntegrationUtil.getInstance().getIntegrationParamValue("SDP_MDM_POST_OWNER"));
			}
			String isSDPAlertEnabledStr = MDMSDPIntegrationUtil.getInstance().getIntegrationParamValue("SDP_MDM_HELPDESK_ALERT");
			// Alert keys follow the same rule, so with alerts off none of the four alert entries
			// are added, the sub-alert switches included.
			if(isSDPAlertEnabledStr != null && !isSDPAlertEnabledStr.equalsIgnoreCase("false")) {
				sdpSettingsProps.setProperty("SDP_MDM_HELPDESK_ALERT", MDMSDPIntegrationUtil.getInstance().getIntegrationParamValue("SDP_MDM_HELPDESK_ALERT"));
				sdpSettingsProps.setProperty("SDP_MDM_HELPDESK_NEW_APP_ALERT", MDMSDPIntegrationUtil.getInstance().getIntegrationParamValue("SDP_MDM_HELPDESK_NEW_APP_ALERT"));
				sdpSettingsProps.setProperty("SDP_MDM_HELPDESK_BLACKLIST_APP_ALERT", MDMSDPIntegrationUtil.getInstance().getIntegrationParamValue("SDP_MDM_HELPDESK_BLACKLIST_APP_ALERT"));
				sdpSettingsProps.setProperty("SDP_MDM_HELPDESK_UNMANAGED_CERTIFICATE_ALERT", MDMSDPIntegrationUtil.getInstance().getIntegrationParamValue("SDP_MDM_HELPDESK_UNMANAGED_CERTIFICATE_ALERT"));
			}
			sdpSettingsJSON.put("sdpSettingsProps", sdpSettingsProps);
		}
		// Both mode flags depend only on whether the parameter is present, not on its value.
		boolean isFeatureUpdate = request.getParameter("isFeatureUpdate") != null;
		sdpSettingsJSON.put("isFeatureUpdate", isFeatureUpdate);
		boolean isUpdate = request.getParameter("isUpdate") != null;
		sdpSettingsJSON.put("isUpdate", isUpdate);
		request.setAttribute("sdpSettingsJSON", sdpSettingsJSON);
		// Read under the scheduler name DeviceScanTaskScheduler and exposed as its own attribute,
		// outside the JSON.
		String devSchScanTime = MDMSDPIntegrationUtil.getInstance().getScheduleScanTime("DeviceScanTaskScheduler");
		request.setAttribute("INV_SCAN_SCHEDULED_TIME", devSchScanTime);
		return viewUrl;
	}
}
