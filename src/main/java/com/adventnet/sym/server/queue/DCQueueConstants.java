/*
 * Extends the framework queue constants interface with queue name strings and int status update
 * ids, so anything that implements or references this interface sees both sets. It declares no
 * methods; the string constants are queue names and the ints are numeric ids, grouped by comments.
 * The ids are not declared in numeric order and fall into separate bands: low ids (1 to 24), patch
 * ids (35 to 39), SDP inventory ids (17, 166, 171, 172), DS ids (201, 202) and 301.
 */
package com.adventnet.sym.server.queue;

public interface DCQueueConstants extends com.me.devicemanagement.framework.server.queue.DCQueueConstants{

	/**
	 * Every queue name string in this interface is different from the others, so no two of these
	 * constants refer to the same name.
	 */
	String QUEUE_AGENT_DATA = "agent-status-data";
	String QUEUE_CONFIG_DATA = "config-status-data";
	String QUEUE_INVENTORY_DATA = "inv-data";
	String QUEUE_USB_DATA = "usb-data";
	String QUEUE_POWER_DATA = "power-data";
	String QUEUE_PATCH_DATA = "patch-data";
	String QUEUE_DS_STATUS_DATA = "ds-status-data";
	String QUEUE_DS_SERVICE_DATA = "ds-service-data";
    String QUEUE_AGENT_REFRESH_DATA = "agent-refresh-data";
    String QUEUE_USER_LOGON_DATA = "user-logon-data";
    String QUEUE_INVENTORY_SWM_DATA = "inv-swm-data";
    String QUEUE_INVENTORY_WARRANTY_DATA = "inv-warranty-data";
    String QUEUE_PATCH_CONFIG_DATA = "patch-config-data";
    String QUEUE_MANUAL_SCAN_DATA = "manual-patch-scan-data";
    String QUEUE_DOWNLOAD_REQUEST = "patch-download-request";
    String QUEUE_DS_DOWNLOAD_REQUEST = "ds-download-request";
	String QUEUE_DS_URL_STATUS_DATA = "ds-url-status-request";
    String QUEUE_APPLY_CONFIG = "cfg-apply-config";
    String QUEUE_APPLY_UPDATES_CONFIG = "cfg-apply-updates-config";
    String QUEUE_APPLY_CONFIG_PROCESS = "cfg-apply-config-process";
    String QUEUE_APPLY_UPDATES_CONFIG_PROCESS = "cfg-apply-updates-config-process";
    String QUEUE_AGENT_RESPONSE = "agent-response";
    String QUEUE_MDM_DATA = "mdm-data";
    String QUEUE_SDPOD_INVENTORY_DATA = "sdpod-inv-data";
    String QUEUE_SDP_REQUEST_DATA = "sdp-request-data";
    String QUEUE_INVENTORY_FILE_TYPE_SCAN_DATA = "inv-file-type-scan-data";

	/**
	 * Fields in an interface are implicitly public static final, so these ints are public even
	 * though the modifier is not written.
	 */
	static final int CONFIG_STATUS_UPDATE = 1;
	static final int AGENT_STATUS_UPDATE = 2;
	static final int POWER_REPORT_STATUS_UPDATE = 3;
	static final int USER_LOGON_STATUS_UPDATE = 4;
	static final int SYSTEM_TOOLS_STATUS_UPDATE = 5;
	static final int POWER_REFRESH_STATUS_UPDATE = 6;
	static final int AGENT_INSTALL_STATUS_UPDATE = 7;
	static final int AGENT_UNINSTALL_STATUS_UPDATE = 8;
	static final int AGENT_IP_SYNCH_STATUS_UPDATE = 9;
	static final int AGENT_RENAME_SYNCH_STATUS_UPDATE = 10;
	static final int AGENT_OS_SYNCH_STATUS_UPDATE = 11;
	static final int AGENT_ONDEMAND_SYNCH_STATUS_UPDATE = 12;
	static final int AGENT_SCHEDULED_SYNCH_STATUS_UPDATE = 13;
	/**
	 * Declared between 13 and 14 while holding 18, so check every value in the interface before
	 * choosing a new id rather than taking the next one in the listing.
	 */
	static final int AGENT_UPGRADE_STATUS_UPDATE = 18;
	static final int INSTALL_PATCH_STATUS_UPDATE = 14;
	
	static final int PATCH_DOWNLOAD_REQUEST = 37;
	static final int PATCH_SCAN = 35;
	static final int PATCH_SCAN_DIFF = 38;
    static final int REBOOT_DETAILS = 39;
	
	/**
	 * DS ids sit in the 200s, away from the low ids, so the two groups do not overlap.
	 */
	static final int DS_DOWNLOAD_REQUEST		= 201; //DS DOWNLOAD REQUEST
	static final int DS_URL_STATUS_DATA			= 202; //DS URL STATUS DATA
	
	
	/**
	 * Equals REBOOT_DETAILS (39), and Java rejects duplicate case labels, so a single switch over
	 * these ids cannot have a separate branch for each.
	 */
	static final int AGENT_METRACKING_DATA_STATUS_UPDATE = 39;
	
	static final int AUTO_INSTALL_PATCH_STATUS_UPDATE = 15;
	
	static final int TESTGROUP_DEPLOY_STATUS_UPDATE = 16;

	static final int SDP_INV_DESKTOP = 17;
	/**
	 * The JSON and XML ids (171, 172) are separate values from SDP_INV_DESKTOP (17), so a check
	 * for 17 does not match them.
	 */
	static final int SDP_INV_DESKTOP_JSON = 171;
	static final int SDP_INV_DESKTOP_XML = 172;
	
	static final int ANNOUNCEMENT_STATUS_UPDATE = 20;
	static final int UNINSTALL_PATCH_STATUS_UPDATE = 21;

	static final int AGENT_MOVE_STATUS_UPDATE = 22;
	
	static final int AGENT_IMAGE_STATUS_UPDATE = 23;
	
	static final int AGENT_IMAGE_VALID_STATUS_UPDATE = 24;
	
	static final int SDPOD_INV_DESKTOP = 166;

        // Status Update ID for Modern Management Windows
    static final int MODERN_MGMT_WIN_STATUS_UPDATE = 301;
}
