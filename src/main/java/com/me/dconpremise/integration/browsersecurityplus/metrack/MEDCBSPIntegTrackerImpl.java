/*
 * Supplies usage-tracking data about the BSP integration as one JSON object stored under a single
 * property key. getTrackerProperties calls getBSPIntegratedDetails, which combines server details
 * from BSPIntegUtil with stored tracking values read through METrackerUtil. It then probes the
 * server status and build number only when integration is enabled. Any exception is logged, and
 * the partly filled object is still returned.
 */
package com.me.dconpremise.integration.browsersecurityplus.metrack;

import com.adventnet.sym.server.medc.MEDCTracker;
import com.me.dconpremise.integration.browsersecurityplus.BSPIntegUtil;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MEDCBSPIntegTrackerImpl implements MEDCTracker {
	private Logger logger;
	
	public MEDCBSPIntegTrackerImpl() {
		this.logger = Logger.getLogger("BSPIntegrationLogger");
	}
	@Override
	public Properties getTrackerProperties() {
		Properties properties = new Properties();
		// The whole result sits in one entry whose value is a JSONObject rather than a string.
		properties.put(MEBMPTrackerConstants.BSP_METRACK_DETAILS, getBSPIntegratedDetails());
		return properties;
	}
	private JSONObject getBSPIntegratedDetails() {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject bspServerDetails = BSPIntegUtil.getInstance().getBSPServerDetails();
			// Stored as the string "true" or "false"; a missing bsp_enable flag counts as false.
			jsonObject.put(MEBMPTrackerConstants.BSP_INTEGRATION_ENABLE,String.valueOf(bspServerDetails.optBoolean("bsp_enable",false)));
			jsonObject.put(MEBMPTrackerConstants.CLICK_BSP_INTEG_NOW,METrackerUtil.getMETrackParams(MEBMPTrackerConstants.CLICK_BSP_INTEG_NOW).getProperty(MEBMPTrackerConstants.CLICK_BSP_INTEG_NOW));
			// Integration counts as present when the details object has any key at all, so an
			// empty object gives "false".
			jsonObject.put(MEBMPTrackerConstants.BSP_INTEGRATED,String.valueOf(bspServerDetails.length()>0));
			jsonObject.put(MEBMPTrackerConstants.DOWNLOAD_BSP_SERVER,METrackerUtil.getMETrackParams(MEBMPTrackerConstants.DOWNLOAD_BSP_SERVER).getProperty(MEBMPTrackerConstants.DOWNLOAD_BSP_SERVER));
			jsonObject.put(MEBMPTrackerConstants.BSP_TAB,METrackerUtil.getMETrackParams(MEBMPTrackerConstants.BSP_TAB).getProperty(MEBMPTrackerConstants.BSP_TAB));
			// getBoolean accepts the "true" or "false" string written above. When integration is
			// disabled, BSP_SERVER_STATUS and BSP_BUILD_NUMBER are left out.
			if(jsonObject.getBoolean(MEBMPTrackerConstants.BSP_INTEGRATION_ENABLE)) 
			{
				JSONObject bspServerStatus = BSPIntegUtil.getInstance().checkBSPServerStatus();
				jsonObject.put(MEBMPTrackerConstants.BSP_SERVER_STATUS,bspServerStatus.optBoolean("server_running",false));
				// The build number is requested only when server_running was true in the status
				// reply.
				if(jsonObject.getBoolean(MEBMPTrackerConstants.BSP_SERVER_STATUS)) {
					jsonObject.put(MEBMPTrackerConstants.BSP_BUILD_NUMBER,BSPIntegUtil.getInstance().getBSPBuildNumber());
				}
			}
		}
		catch (Exception e) {
			// After a failure, the keys already put are still returned to the caller.
			logger.log(Level.SEVERE, "error while getting bsp integ details to post in metrack data" , e);
		}
		return jsonObject;
	}
}
