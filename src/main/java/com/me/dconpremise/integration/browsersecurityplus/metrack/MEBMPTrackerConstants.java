/*
 * Holds the key names used when reporting BSP integration tracking data.
 */
package com.me.dconpremise.integration.browsersecurityplus.metrack;

public class MEBMPTrackerConstants {

	public static final String DOWNLOAD_BSP_SERVER = "BSP_SERVER_DOWNLOAD";
	public static final String CLICK_BSP_INTEG_NOW = "CLICK_BSP_INTEG_NOW";
	public static final String BSP_BUILD_NUMBER = "BSP_BUILD_NUMBER";
	public static final String BSP_INTEGRATED = "BSP_INTEGRATED";
	public static final String BSP_INTEGRATION_ENABLE = "BSP_INTEGRATION_ENABLE";
	public static final String BSP_SERVER_STATUS = "BSP_SERVER_STATUS";
	public static final String BSP_TAB = "BSP_TAB";
	/**
	 * Unlike the other constants, this name and its string value differ.
	 */
	public static final String BSP_METRACK_DETAILS = "BSPIntegSummary";

}
