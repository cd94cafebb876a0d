/*
 * Integer status codes for downloads, agents, credentials, management, scheduling, directory sync
 * and patch work, grouped mostly into their own numeric ranges. The class extends the framework's
 * StatusConstants, so codes declared there are also reachable through this name, and any field
 * declared here with the same name as one there hides it when accessed through this class. The
 * values are not unique across groups, so a bare int can only be read in the context of the group
 * it came from.
 */
package com.adventnet.sym.server.status;

public class StatusConstants extends com.me.devicemanagement.framework.server.status.StatusConstants
{
	/**
	 * The download codes run 13–15 and sit among the agent range, so 13 cannot be read as a
	 * download state without knowing its source.
	 */
	public static final int DOWNLOAD_RUNNING 		= 13;
	public static final int DOWNLOAD_SUCCESS		= 14;
	public static final int DOWNLOAD_FAILED			= 15;
        public static final int REBOOT_PENDING                  = 17;
	public static final int NOTIFICATION_SENT               = 18;
	/**
	 * The agent codes run 21–36, with 25 and the values 13–15, 17 and 18 taken by other groups.
	 */
	public static final int AGENT_YET_TO_INSTALL            = 21;
	public static final int AGENT_INSTALLED            	= 22;
	public static final int AGENT_UNINSTALLED               = 23;
	public static final int AGENT_YET_TO_UNINSTALL          = 24;
	public static final int AGENT_NOT_INSTALLED            	= 26;
	public static final int AGENT_INSTALL_INPROGRESS        = 27;
	public static final int AGENT_UNINSTALL_INPROGRESS 	= 28;
        public static final int AGENT_INSTALLATION_FAILURE      = 29;
        public static final int AGENT_STOP_SERVICE      = 30;
        public static final int AGENT_UNINSTALLATION_FAILURE      = 31;
        public static final int AGENT_UPGRADED = 32;
        public static final int AGENT_UPGRADE_FAILURE=33;
        public static final int AGENT_UPGRADE_INPROGRESS=34;
        public static final int AGENT_RUNNING = 35;
	public static final int AGENT_STOPPED = 36;
	
	/**
	 * ERROR_OCCURED is 25, which falls inside the numeric span of the agent codes but is declared
	 * outside their group.
	 */
	public static final int ERROR_OCCURED = 25;
	
	
	/**
	 * The credential verification results take 51–53.
	 */
	public static final int CREDENTIAL_VERIFICATION_SUCCESS = 51;
	public static final int CREDENTIAL_VERIFICATION_FAILURE = 52;
	public static final int CREDENTIAL_NOT_VERIFIED	        = 53;
	
	/**
	 * The management codes take 61–64.
	 */
	public static final int MANAGED_BY_DC           	= 61;
	public static final int NOT_MANAGED_BY_DC       	= 62;
	public static final int DELETED_BY_DC           	= 63;
	public static final int DUPLICATE_COMPUTER      	= 64;
        /**
         * LIVE, DOWN and UNKNOWN use 1–3, and DOWN shares the value 2 with SCHEDULE_ENABLED.
         */
        public static final int LIVE = 1;
        public static final int DOWN = 2;
        public static final int UNKNOWN = 3;

        /**
         * The scheduling codes run 71–76.
         */
        public static final int SHOWS_SUCCESS = 71;
				
			public static final int SCHEDULED = 72;
			public static final int SCHEDULE_FAILED = 73;
			public static final int STOPPED = 74;
			
			public static final int EXPIRED = 75;
			
			//To indicate that the task is not yet scheduled:
			public static final int YET_TO_BE_SCHEDULED = 76;

			
			//DS sync statuses
			public static final int DS_SYNC_START=101;
			/**
			 * The remaining directory sync codes continue from 101 through 106.
			 */
			public static final int DS_SYNC_FINISHED=102;
			public static final int DS_SYNC_NOCHANGE=103;
			public static final int DS_SYNC_ERROR=104;
			public static final int DS_SYNC_STOPPED=105;
			public static final int DS_UNABLE_START=106;

                        /**
                         * PROFILE_PUBLISHED is 110, outside both the sync range and the patch
                         * range.
                         */
                        public static final int PROFILE_PUBLISHED=110;
			
			//Starting patch status from 200
			public static final int PATCH_INSTALLED             = 201;
			public static final int PATCH_MISSING               = 202;
			public static final int PATCH_PARTIALLY_INSTALLED   = 203;

                        /**
                         * The deployment codes take 206–213; 204 and 205 are not declared here.
                         */
                        public static final int PATCH_DEPLOY_FAIL     =206;
                        public static final int PATCH_DEPLOY_REBOOT_PENDING=207;
                        public static final int PATCH_DEPLOY_NO_PENDING=208;
                        public static final int PATCH_DEPLOY_INSTALL=209;
                        public static final int PATCH_UNINSTALL_REBOOT_PENDING=210;
                        public static final int PATCH_APPROVED=211;
			public static final int PATCH_DECLINED=212;
			public static final int PATCH_UNDER_TESTING = 213;
			
                        
			/**
			 * The patch download codes come in two sets, 216–219 and 221–224.
			 */
			public static final int PATCH_DLOAD_NOT_STARTED=216;
			public static final int PATCH_DLOADING_FAILED=217;
			public static final int PATCH_DLOADED=218;
			public static final int PATCH_DLOAD_NO_MISSING_PATCH = 219;

			public static final int PATCH_DLOAD_AVAILABLE		=221;	
			public static final int PATCH_DLOAD_SUCCESS			=222;
			public static final int PATCH_DLOAD_FAIL			=223;
			public static final int PATCH_YET_TO_DLOAD			=224;
			

                        /**
                         * The scan codes take 226–229.
                         */
                        public static final int PATCH_SCAN_FAIL =226;
                        public static final int PATCH_SCAN_INPROGRESS =227;
                        public static final int PATCH_SCAN_SUCCESS =228;
                        public static final int PATCH_SCAN_NOT_DONE =229;

			/**
			 * The APD task codes fill 231–245 without gaps, and DELAY_WHEN_DEPLOY_PATCH at 245
			 * closes that range.
			 */
			public static final int APD_TASK_STATUS_SUCCESS=231;
			public static final int APD_TASK_STATUS_NA=232;
			public static final int APD_TASK_STATUS_FAILURE=233;
			public static final int APD_TASK_STATUS_SCHEDULED=234;
			//staus to denote current stage when scheduling inprogress...
			public static final int APD_TASK_STATUS_SCAN_INIT=235;
			public static final int APD_TASK_STATUS_DLOAD_INIT=236;
			public static final int APD_TASK_STATUS_DLOAD_FAIL=237;
			public static final int APD_TASK_STATUS_AWAIT_DEPLOY=238;
			public static final int APD_TASK_STATUS_DEPLOY_INIT=239;
			public static final int APD_TASK_STATUS_COMPLETED =240;
			public static final int APD_TARGET_RESOURCE_EMPTY =241;
			public static final int APD_NO_MISSING_PATCH_GIV_SEVERITY =242;
			public static final int APD_MISSING_PATCH_NOT_APPROVED =243;
			public static final int APD_MISSING_PATCH_NOT_MEETING_TIME_CRIT =244;
			public static final int DELAY_WHEN_DEPLOY_PATCH = 245;

                        /**
                         * SCHEDULE_ENABLED is 2, the same value as DOWN, so code that reads a
                         * stored status must know which of the two is meant.
                         */
                        public static final int SCHEDULE_ENABLED = 2;
}
