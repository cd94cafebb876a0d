/*
 * Prepares the AssetExplorer settings form before it renders. Any stored server settings, with the
 * inventory-integration flag merged in, go into a JSON request attribute along with an update-mode
 * flag, and the device scan schedule time is exposed as a separate attribute. The view URL is
 * returned unchanged.
 */
package com.me.webclient.integration.assetexplorer;

import com.adventnet.client.components.form.web.AjaxFormController;
import com.adventnet.client.view.web.ViewContext;
import com.me.mdm.onpremise.server.integration.sdp.MDMSDPIntegrationUtil;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class AssetExplorerViewController extends AjaxFormController {
	
	@Override
	public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String viewUrl) throws Exception {
		// Base form handling runs first; the attributes below are added on top of it.
		super.processPreRendering(viewCtx, request, response, viewUrl);
		JSONObject aeSettingsJSON = new JSONObject();
		Properties aeSettingsProps = MDMSDPIntegrationUtil.getInstance().getServerSettings("AssetExplorer");	
		if( aeSettingsProps!= null ) {
			String aeMdmAsset = MDMSDPIntegrationUtil.getInstance().getIntegrationParamValue("AE_MDM_INV_INTEGRATION");
			// Any non-null value is copied, including "false", unlike the HelpDesk view.
			if(aeMdmAsset != null) {
				aeSettingsProps.setProperty("AE_MDM_INV_INTEGRATION",aeMdmAsset);
			}
			aeSettingsJSON.put("aeSettingsProps", aeSettingsProps);
		}	
		// True whenever the parameter is present, whatever its value, even an empty string.
		boolean isUpdate = request.getParameter("isUpdate") != null;
		aeSettingsJSON.put("isUpdate", isUpdate);
		request.setAttribute("aeSettingsJSON", aeSettingsJSON);
		String devSchScanTime = MDMSDPIntegrationUtil.getInstance().getScheduleScanTime("DeviceScanTaskScheduler");
		request.setAttribute("INV_SCAN_SCHEDULED_TIME", devSchScanTime);
		return viewUrl;
	}
}
