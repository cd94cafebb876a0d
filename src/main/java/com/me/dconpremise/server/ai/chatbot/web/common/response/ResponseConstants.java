/*
 * Holds the fixed reply texts a chatbot sends back to users, grouped by feature area into nested
 * classes: general process status, inventory, patch, tools and remote control. Within each feature
 * area most operations get a matching set of texts: prompts for missing parameters, an optional
 * confirmation question, and success, failure and unknown-error replies, followed by lead-in lines
 * for query answers. There are no methods and no mutable state; every value is a compile-time
 * String constant read as ResponseConstants.Area.NAME. Java inlines such constants into the
 * classes that read them, so a changed text only shows up once those classes are recompiled.
 * Several constants share exactly the same wording, so code that needs to know what happened must
 * rely on which constant it picked, not on comparing the text.
 */
package com.me.dconpremise.server.ai.chatbot.web.common.response;

/**
 * Serves only as an enclosing namespace: every text is reached statically through a nested class
 * name, so no instance of this class or of any nested class is needed.
 */
public class ResponseConstants {

	/**
	 * Common is an inner (non-static) class, and it may declare static fields only because each
	 * one is a constant variable: static final, with a literal initializer. On Java versions
	 * before 16, adding a static field here that is not a compile-time constant would fail to
	 * compile.
	 */
	public final class Common{
		/**
		 * STARTING_PROCESS and PROCESS_IS_KILLED carry identical wording, so a user gets the same
		 * notice in both cases and the reply text alone cannot tell them apart.
		 */
		public static final String STARTING_PROCESS = "Initiating Zia. This might take a minute or two.";
		public static final String PROCESS_IS_KILLED = "Initiating Zia. This might take a minute or two.";
		public static final String PROCESS_COULD_NOT_START = "Couldn't initiate Zia in this device. Contact support.";
		/**
		 * These two refusal texts are complete sentences with no placeholders, so they can be
		 * returned as they are without any formatting.
		 */
		public static final String MSP_NOT_SUPPORTED = "Currently MSP is not supported";
		public static final String AVAILABLE_FOR_ENTERPRISE = "Feature is available only for Enterprise and UEM users";
	}

	/**
	 * Inventory is also an inner final class, so the same rule applies as for Common: only
	 * constant variables may be static here. Its texts run in blocks: unsupported requests, adding
	 * licenses, inventory scan, access-type move, uninstall, and then lead-ins for query answers.
	 */
	public final class Inventory {

		public static final String INV_QUERY_UNSUPPORTED = "That is beyond my abilities at the moment. "
				+ "I'll try to improve";
		public static final String INV_ACTION_UNSUPPORTED = "That is beyond my abilities at the moment. "
				+ "I'll try to improve";

		/**
		 * There is one prompt for each missing license parameter, and MISSING_PARAM_ADD_LICENSE
		 * asks for both the software name and the count in a single sentence.
		 */
		public static final String MISSING_PARAM_LICENSE_NO = "Specify the number of licenses to be added";
		public static final String MISSING_PARAM_SW_NAME = "Specify the software to which the licenses should be "
				+ "added";
		public static final String MISSING_PARAM_ADD_LICENSE = "Specify the software name and the number of "
				+ "licenses to be added.";
		public static final String ADD_LICENSE_SUCCESS = "Licenses has been added successfully";
		public static final String PROB_ASSOCIATING_LIC = "Couldn't add the given license information.";
		public static final String ADD_LIC_UNKNOWN_ERROR = "Something went wrong while adding license to the software";

		/**
		 * The prompt lists the target kinds a scan accepts: a computer, a domain, a branch office
		 * or a custom group.
		 */
		public static final String MISSING_PARAM_INV_SCAN = "Specify the target to scan, it can be a computer, "
				+ "domain, branch office or a custom group";
		public static final String INV_SCAN_SUCCESS = "Inventory scan has been initiated successfully";
		public static final String ERROR_INV_SCAN = "Couldn't invoke inventory scan";
		public static final String INV_SCAN_UNKNOWN_ERROR = "Something went wrong while trying to invoke Inventory Scan"; 


		/**
		 * An access-type move has three missing-parameter prompts (both values missing, software
		 * missing, allow/prohibit missing), then a yes/no confirmation question, then the outcome
		 * texts.
		 */
		public static final String SW_MOVE_ACCESS_TYPE_MISSING_PARAMS = "Mention the software and specify if you want to "
				+ "allow or prohibit it";
		public static final String SW_MOVE_ACCESS_TYPE_MISSING_SW = "Specify the name of the software you want to "
				+ "allow or prohibit";
		public static final String SW_MOVE_ACCESS_TYPE_MISSING_ACCESS_TYPE = "Do you want to allow or prohibit this "
				+ "software?";
		public static final String SW_MOVE_ACCESS_TYPE_CONFIRMATION = "Are you sure to move access type of this "
				+ "software?";
		public static final String SW_MOVE_ACCESS_TYPE_SUCCESS = "Software has been moved successfully";
		public static final String SW_MOVE_ACCESS_TYPE_FAILURE = "Couldn't move software";
		public static final String SW_MOVE_ACCESS_TYPE_PROBLEM_ASSIGING = "Couldn't assign access type for the "
				+ "software";
		public static final String SW_MOVE_ACCESS_TYPE_UNKNOWN_ERROR = "Something went wrong while trying to move "
				+ "software";


		/**
		 * The uninstall texts follow the same order: prompts for both or either missing value,
		 * then a confirmation, then the outcomes.
		 */
		public static final String UNINSTALL_SW_MISSING_PARAMS = "Mention the software you want uninstall and which "
				+ "computers you want to uninstall them for";
		public static final String UNINSTALL_SW_MISSING_SW = "Specify the software you want to uninstall";
		public static final String UNINSTALL_SW_MISSING_TARGET = "Specify the target computers to uninstall software";
		public static final String UNINSTALL_SW_CONFIRMATION = "Are you sure you want to uninstall this software";
		public static final String UNINSTALL_SW_SUCCESS = "Software uninstalled successfully";
		/**
		 * UNINSTALL_SW_DOESNT_SUPPORT tells the user the software cannot be uninstalled at all,
		 * which is a different message from UNINSTALL_SW_FAILURE for an attempt that did not
		 * succeed.
		 */
		public static final String UNINSTALL_SW_DOESNT_SUPPORT = "Software doesn't support uninstallation";
		public static final String UNINSTALL_SW_FAILURE = "Couldn't uninstall the software";
		public static final String UNINSTALL_SW_UNKNOWN_ERROR = "Something went wrong while trying to uninstall the "
				+ "software";	
		
		/**
		 * These query lead-ins have no placeholders, so any counts, names or rows in an answer
		 * must be supplied separately.
		 */
		public static final String MANAGED_LICENSE_SUMMARY = "Here's the managed license summary";
		public static final String SOFTWARE_SUMMARY = "Here's the summary of managed software";
		public static final String SCAN_SUMMARY = "Here's the summary of computers scanned";
		public static final String INV_COMPUTER_COUNT = "Here's the number of computers";
		/**
		 * INV_COMPUTER_LIST, SCAN_COMPUTERS_COUNT and SCAN_COMPUTERS_LIST all hold the same text.
		 */
		public static final String INV_COMPUTER_LIST = "Here's what I found"; 
		public static final String SCAN_COMPUTERS_COUNT = "Here's what I found"; 
		public static final String SCAN_COMPUTERS_LIST = "Here's what I found";
		public static final String SOFTWARE_COUNT = "Here's the count";
		public static final String SOFTWARE_LIST = "The softwares you asked for";
		public static final String SOFTWARE_COMPUTER_COUNT = "The computers count is";
		public static final String SOFTWARE_COMPUTER_LIST = "The computers you asked for";
		public static final String HARDWARE_COUNT = "The hardwares count is";
		public static final String HARDWARE_LIST = "Here's the list of hardware you asked for";
		public static final String HARDWARE_COMPUTER_COUNT = "Here's the count";
		public static final String HARDWARE_COMPUTER_LIST = "Here's the list of computers you asked for";
		public static final String MANAGED_LICENSE_COUNT = "Here's the total license count";
		public static final String MANAGED_LICENSE_LIST =  "Here is the details on managed licenses";
		public static final String MANAGED_COMPUTER_LICENSE_COUNT = "Here's the count";
		public static final String MANAGED_COMPUTER_LICENSE_LIST = "Here's the list of computers";
		public static final String PROHIBITED_SW_COUNT = "Here's the count";
		public static final String PROHIBITED_SW_LIST = "Here's what I found!";
	}

	/**
	 * Unlike Common and Inventory, Patch is a static nested class, so it has no restriction on
	 * which static members it may declare.
	 */
	public static class Patch {

		public static final String PATCH_QUERY_UNSUPPORTED = "That is beyond my abilities at the moment. "
				+ "I'll try to improve";
		public static final String PATCH_ACTION_UNSUPPORTED = "That is beyond my abilities at the moment. "
				+ "I'll try to improve";

		/**
		 * The decline texts cover a missing target, a missing patch, both missing, a confirmation,
		 * the outcomes, and a target of the wrong kind.
		 */
		public static final String DECLINE_PATCH_MISSING_TARGET = "Specify the target CG to decline the patch/ "
				+ "All Computers)";
		public static final String DECLINE_PATCH_MISSING_PATCH = "Specify the patch to be declined";
		public static final String DECLINE_PATCH_MISSING_PARAMS = "Specify the patch to be declined with the target";
		public static final String DECLINE_PATCH_CONFIRMATION = "Are you sure to decline these patches?";
		/**
		 * Both fragments begin and end with a space, so they only read as a sentence when joined
		 * between two strings, for example a patch name before and a target after; keep both
		 * spaces if the wording changes.
		 */
		public static final String DECLINE_PATCH_SUCCESS = " has been successfully declined for ";
		public static final String DECLINE_PATCH_FAILED= " couldn't be declined for ";
		public static final String DECLINE_PATCH_WRONG_TARGET = "You can decline patches based on CG or to all "
				+ "computers";
		public static final String DECLINE_PATCH_UNKNOWN_ERROR = "Couldn't decline patches to the specified CG";


		/**
		 * PATCH_INSTALL_DIFFERENT_PLATFORMS asks for targets that share one OS, and
		 * PATCH_INSTALL_FAILED and PATCH_INSTALL_UNKNOWN_ERROR have the same wording.
		 */
		public static final String PATCH_INSTALL_MISSING_TARGET = "Specify the target to install the patches";
		public static final String PATCH_INSTALL_MISSING_DEP_POLICY = "Specify the deployment policy";
		public static final String PATCH_INSTALL_SUCCESS = "Patch configuration has been created successfully";
		public static final String PATCH_INSTALL_SUCCESS_WITH_NAME = "Patch Congifuration has been created sucessfully";
		public static final String PATCH_INSTALL_DIFFERENT_PLATFORMS = "Specify targets belonging to same OS";
		public static final String PATCH_INSTALL_CONFIRMATION = "Are you sure you want to install these patches?";
		public static final String PATCH_INSTALL_NO_PATCH_APPROVED = "Patches have not been approved";
		public static final String PATCH_INSTALL_FAILED = "Couldn't install patches. Retry Later";
		public static final String PATCH_INSTALL_UNKNOWN_ERROR = "Couldn't install patches. Retry Later";


		/**
		 * The patch scan prompt lists the same target kinds as the inventory scan prompt.
		 */
		public static final String PATCH_SCAN_MISSING_PARAM = "Specify the target to scan. It can be a computer, domain, "
				+ "branch office or a custom group";
		public static final String PATCH_SCAN_SUCCESS = "Patch scan has been initiated";
		public static final String PATCH_SCAN_ERROR = "Couldn't initiate patch scan";
		public static final String PATCH_SCAN_UNKNOWN_ERROR = "Something went wrong while trying to scan for missing "
				+ "patches";


		/**
		 * For suspending an APD task, SUSPEND_APD_FAILURE and SUSPEND_APD_UNKNOWN_ERROR read
		 * exactly the same.
		 */
		public static final String SUSPEND_APD_MISSING_TASK = "Tell me the name of the APD task to suspend";
		public static final String SUSPEND_APD_SUCCESS = "APD Task has been suspended successfully";
		public static final String SUSPEND_APD_FAILURE = "Couldn't suspend APD Task";
		public static final String SUSPEND_APD_UNKNOWN_ERROR = "Couldn't suspend APD Task";


		/**
		 * Suspending an APD task after a time needs two values, the task and the time, so there is
		 * a prompt for each and a combined prompt for both.
		 */
		public static final String SUSPEND_APD_AFT_TIME_MISSING_TASK = "Tell me the name of the APD task to suspend";
		public static final String SUSPEND_APD_AFT_TIME_MISSING_TIME = "Tell me when to suspend the task";
		public static final String SUSPEND_APD_AFT_TIME_MISSING_PARAMS = "Specify the APD task and when to suspend it";
		public static final String SUSPEND_APD_AFT_TIME_SUCCESS = "APD Task has been suspended successfully";
		public static final String SUSPEND_APD_AFT_TIME_FAILURE = "Couldn't suspend APD Task";
		public static final String SUSPEND_APD_AFT_TIME_UNKNOWN_ERROR = "Couldn't suspend APD Task";


		/**
		 * Resuming an APD task only asks for the task name, and its failure and unknown-error
		 * texts are identical.
		 */
		public static final String RESUME_APD_TASK_MISSING_TASK = "Specify the APD Task you wish to resume";
		public static final String RESUME_APD_SUCCESS = "APD Task has been resumed successfully";
		public static final String RESUME_APD_FAILURE = "Couldn't resume APD Task";
		public static final String RESUME_APD_UNKNOWN_ERROR = "Couldn't resume APD Task";
		
		/**
		 * These are lead-ins for patch query answers and, like the inventory ones, hold no data of
		 * their own.
		 */
		public static final String ALL_PATCH_SUMMARY = "Here's the complete Patch Summary";
		public static final String ALL_SYSTEMS_SUMMARY = "Here's the complete Systems Summary";
		public static final String SCAN_SYSTEMS_SUMMARY = "Here is the complete Systems Summary"; 
		public static final String ALL_PATCH_COUNT = "Here's the total number of patches";
		public static final String ALL_PATCH_LIST = "Here's the list of patches you asked for";
		public static final String ALL_PATCH_COMPUTERS_COUNT = "Here is the number of computers you asked for";
		public static final String ALL_PATCH_COMPUTERS_LIST = "Here's the list of computers you asked for";
		public static final String PATCH_COMPUTERS_COUNT = "Here's the total number of computers";
		public static final String PATCH_COMPUTERS_LIST = "Here's the list of computers you asked for";
		public static final String PATCH_SCAN_COMPUTERS_COUNT = "Here's the number of computers";
		public static final String PATCH_SCAN_COMPUTERS_LIST = "Here's list of computers you asked for";
		public static final String PATCH_CONFIGURATIONS_COUNT = "Here's the total number of configurations";
		public static final String PATCH_CONFIGURATIONS_LIST = "Here's the list of configurations";

	}

	/**
	 * Tools is a static nested class with texts for Wake on LAN, announcements, immediate power
	 * operations, scheduled shutdown tasks, scheduled Wake on LAN, and suspending or deleting
	 * announcements.
	 */
	public static class Tools {

		public static final String TOOLS_QUERY_UNSUPPORTED = "That is beyond my abilities at the moment. "
				+ "I'll try to improve";
		public static final String TOOLS_ACTION_UNSUPPORTED = "That is beyond my abilities at the moment. "
				+ "I'll try to improve";

		// Wake on Lan
		public static final String WOL_MISSING_TARGET = "Specify the computer you want to wake on LAN";
		/**
		 * Unlike most groups, the Wake on LAN failure and unknown-error texts use different
		 * wording.
		 */
		public static final String WOL_SUCCESS = "Wake on Lan has been initiated successfully";
		public static final String WOL_FAILURE = "Couldn't wake computers on LAN";
		public static final String WOL_UNKNOWN_ERROR = "Couldn't initiate wake on LAN";


		// create announcement
		public static final String CREATE_ANNOUNCEMENT_MISSING_PARAMS = "Provide the message, title, time and "
				+ "target to create the announcement";
		/**
		 * Creating an announcement needs four values (target, message, title and start time), and
		 * there is one prompt for each that is missing.
		 */
		public static final String CREATE_ANNOUNCEMENT_MISSING_TARGET = "To whom do you want to show this "
				+ "announcement?";
		public static final String CREATE_ANNOUNCEMENT_MISSING_MESSAGE = "Mention the message you want to "
				+ "display.";
		/**
		 * The escaped quotes put literal double quotes into the text the user sees: Mention a
		 * title for the message "message title".
		 */
		public static final String CREATE_ANNOUNCEMENT_MISSING_PARAM_MESSAGE_TITLE = "Mention a title for the message \"message title\"";
		public static final String CREATE_ANNOUNCEMENT_MISSING_PARAM_START_TIME = "When should the announcement be"
				+ " displayed?";
		/**
		 * This reply is used when the chosen target is not a Domain or Branch Office, the only
		 * kinds of target it allows.
		 */
		public static final String CREATE_ANNOUNCEMENT_WRONG_TARGET = "Announcement can be sent only to specific"
				+ " Domains or Branch Offices.";
		public static final String CREATE_ANNOUNCEMENT_UNKNOWN_ERROR = "Something went wrong while creating "
				+ "announcement";


		/**
		 * Here the "=" sits on the next line, which is still a single declaration.
		 * CREATE_ANNOUNCEMENT_FAILURE has the same wording as CREATE_ANNOUNCEMENT_UNKNOWN_ERROR.
		 */
		public static final String CREATE_ANNOUNCEMENT_SUCCESS
		= "Announcement created successfully";
		public static final String CREATE_ANNOUNCEMENT_FAILURE
		= "Something went wrong while creating announcement";

		//Power Operation
		public static final String SHUTDOWN_FAILURE = "Couldn't initiate remote shutdown operation";
		/**
		 * The operation prompt names the four choices offered to the user: shutdown, restart, lock
		 * or hibernate.
		 */
		public static final String SHUTDOWN_MISSING_PARAMS = "Specify the target computers and operation you want "
				+ "to execute";
		public static final String SHUTDOWN_MISSING_PARAM_OPERATION = "Tell me if I should shutdown, restart, lock "
				+ "or hibernate the computer";
		public static final String SHUTDOWN_MISSING_PARAM_TARGET = "Please mention which target you want to execute "
				+ "the operation on";
		public static final String SHUTDOWN_CONFIRMATION = "Are you sure to execute this operation";
		public static final String SHUTDOWN_UNKNOWN_ERROR = "Couldn't initiate remote shutdown operation";
		public static final String SHUTDOWN_OPERATION_SUCCESS = "Operation initiated successfully";


		/**
		 * A scheduled shutdown task needs four values (name, operation type, time and target),
		 * each with its own prompt, and ADD_SHUTDOWN_TASK_FAILED and ADD_SHUTDOWN_TASK_ERROR have
		 * identical text.
		 */
		public static final String ADD_SHUTDOWN_TASK_MISSING_PARAM
		= "Provide the task name, operation, time and target";
		public static final String ADD_SHUTDOWN_TASK_MISSING_PARAM_TARGET
		= "Specify the target to execute the power operation";
		public static final String ADD_SHUTDOWN_TASK_MISSING_PARAM_OPERATION_TYPE
		= "Tell me if I should shutdown, restart, lock or hibernate the computer";
		public static final String ADD_SHUTDOWN_TASK_MISSING_PARAM_OPERATION_TIME
		= "Specify a time to schedule a task";
		public static final String ADD_SHUTDOWN_TASK_MISSING_PARAM_OPERATION_TASK_NAME
		= "Specify a name for the shutdown task.";
		public static final String ADD_SHUTDOWN_TASK_FAILED
		= "Couldn't add shutdown task";
		public static final String ADD_SHUTDOWN_TASK_SUCCESSFULL
		= "Shutdown task added successfully";
		public static final String ADD_SHUTDOWN_TASK_ERROR
		= "Couldn't add shutdown task";


		/**
		 * Running a task now asks for its name, confirms before acting, and has its own reply for
		 * a user who is not authorized.
		 */
		public static final String SHUTDOWN_TASK_EXEC_NOW_MISSING_PARAM
		= "Specify the name of the shutdown task to be executed now";
		public static final String SHUTDOWN_TASK_EXEC_NOW_SUCCESS
		= "Target computers will be turned down shortly";
		public static final String SHUTDOWN_TASK_EXEC_NOW_CONFIRMATION
		= "Are you sure to execute the task now?";
		public static final String SHUTDOWN_TASK_EXEC_UNAUTH_USER_ERROR
		= "Unauthorized user";
		public static final String SHUTDOWN_TASK_EXEC_NOW_ERROR
		= "Couldn't add shutdown task";
		public static final String SHUTDOWN_TASK_EXEC_NOW_UNKNOWN_ERROR
		= "Couldn't execute shutdown operation";


		/**
		 * Removing a task follows the same flow: a missing-task prompt, a confirmation, success,
		 * an unauthorized-user reply and an unknown-error reply.
		 */
		public static final String REMOVE_SHUTDOWN_TASK_MISSING_TASK
		= "Specify the name of the shutdown task to be suspended";
		public static final String REMOVE_SHUTDOWN_TASK_CONFIRMATION
		= "Are you sure to remove this task?";
		public static final String REMOVE_SHUTDOWN_TASK_SUCCESS
		= "Shutdown task has been removed successfully";
		public static final String REMOVE_SHUTDOWN_UNAUTH_USER
		= "Unauthorized user";
		public static final String REMOVE_SHUTDOWN_UNKNOWN_ERROR
		= "Error while executing shutdown operation";

		//schedule Wake on LAN
		public static final String SCHEDULE_WOL_MISSING_PARAM
		= "Specify the time and target computer";
		/**
		 * Scheduling Wake on LAN has prompts for the target, the time and the task name, plus a
		 * combined prompt for the time and target together.
		 */
		public static final String SCHEDULE_WOL_MISSING_PARAM_TARGET
		= "Specify the target computers";
		public static final String SCHEDULE_WOL_MISSING_PARAM_TIME
		= "Specify the time";
		public static final String SCHEDULE_WOL_MISSING_PARAM_TASK_NAME
		= "Specify a name for the Wake on LAN task";
		public static final String SCHEDULE_WOL_SUCCESS
		= "Wake on LAN has been scheduled";
		public static final String SCHEDULE_WOL_FAILURE
		= "Couldn't schedule Wake on LAN";
		public static final String SCHEDULE_WOL_UNKNOWN_ERROR
		= "Something went wrong while scheduling Wake on LAN";

		//Suspend Announcement
		public static final String SUSPEND_ANNOUNCEMENT_MISSING_PARAM
		= "Specify the name of the announcement to be suspended";
		/**
		 * SUSPEND_ANNOUNCEMENT_FAILURE and SUSPEND_ANNOUNCEMENT_UNKNOWN_ERROR share the same
		 * wording.
		 */
		public static final String SUSPEND_ANNOUNCEMENT_SUCCESS
		= "Success suspending the announcement";
		public static final String SUSPEND_ANNOUNCEMENT_FAILURE
		= "Something went wrong while suspending announcement";
		public static final String SUSPEND_ANNOUNCEMENT_UNKNOWN_ERROR
		= "Something went wrong while suspending announcement";

		//Delete Announcement
		public static final String DELETE_ANNOUNCEMENT_MISSING_PARAM
		= "Please mention the announcement you want to delete";
		/**
		 * Deleting an announcement asks for confirmation first, and a lack of privilege gets its
		 * own reply that is separate from the failure texts.
		 */
		public static final String DELETE_ANNOUNCEMENT_SUCCESS
		= "Announcement deleted successfully";
		public static final String DELETE_ANNOUNCEMENT_CONFIRMATION
		= "Are you sure to delete this announcement?";
		public static final String DELETE_ANNOUNCEMENT_FAILURE
		= "Something went worng while deleting announcement";
		public static final String DELETE_ANNOUNCEMENT_UNKNOWN_ERROR
		= "Something went worng while deleting announcement";
		public static final String DELETE_ANNOUNCEMENT_UNAUTH_USER
		= "Insufficient privileges to delete announcement";
	}

	/**
	 * RemoteControl is a static nested class covering starting a remote session and answering
	 * history queries.
	 */
	public static class RemoteControl {
		/**
		 * In this split, the space sits at the start of the second literal instead of the end of
		 * the first, and the joined text still comes out correctly spaced.
		 */
		public static final String REMOTE_CONTROL_QUERY_UNSUPPORTED = "That is beyond my abilities at the moment."
				+ " I'll try to improve";
		public static final String REMOTE_CONTROL_ACTION_UNSUPPORTED = "That is beyond my abilities at the moment."
				+ " I'll try to improve";

		public static final String REMOTE_CONTROL_MISSING_TARGET = "Specify the name of the computer to remotely"
				+ " connect to";
		/**
		 * A connection needs both a target computer and a reason, and each one has its own prompt.
		 */
		public static final String REMOTE_CONTROL_MISSING_REASON = "Please mention the reason to connect.";
		public static final String REMOTE_CONTROL_UNAUTH_USER = "Unauthenticated User";
		public static final String REMOTE_CONTROL_CONN_COULD_NOT_BE_ESTABLISHED = "Unable to establish connection";
		/**
		 * This reply is used when the target named is a user instead of a computer.
		 */
		public static final String REMOTE_CONTROL_WRONG_TARGET = "You can't remotely control users! Try on a computer.";
		public static final String REMOTE_CONTROL_UNKNOWN_ERROR = "Something went wrong while trying to take remote "
				+ "control";
		/**
		 * REMOTE_CONTROL_HISTORY_COUNT and REMOTE_CONTROL_HISTORY_LIST hold the same text, so the
		 * lead-in alone does not show which kind of answer follows.
		 */
		public static final String REMOTE_CONTROL_HISTORY_COUNT = "Here is what I found!";
		public static final String REMOTE_CONTROL_HISTORY_LIST = "Here is what I found!";
	}
}
