/*
 * Collects usage counters for chatbot actions, queries and errors, and packs them into Properties
 * for the tracker. Each static recorder method increments one persisted counter through
 * METrackerUtil, keyed by a string constant from the nested constant classes. Later,
 * getTrackerProperties reads those counters back one key at a time and groups them into JSON
 * objects by module. It then stores each group's JSON text under one of three usage keys. The
 * recorders and the reader share no in-memory state: the counters live wherever METrackerUtil
 * keeps them, so they can be recorded from any code path at any time before a report is built.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;

import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances keep only the last report they built. The counters themselves are reached through
 * static methods and need no instance.
 */
public class MEDCTrackerChatBotImpl implements MEDCTracker 
{
	/**
	 * Rebuilt on every getTrackerProperties call. Afterwards it holds exactly three entries, each
	 * a JSON string.
	 */
	private Properties chatbotTrackerProperties = new Properties();
	private Logger logger = Logger.getLogger("METrackLog");
	private String sourceClass = "MEDCTrackerChatBotImpl";
	/**
	 * Default count, reported as the string "0", used when METrackerUtil has nothing stored for a
	 * key.
	 */
	private int noValue = 0;

	// Usage Tagging
	private static final String CHATBOT_ACTIONS_USAGE = "Zia_Chatbot_chatbot_actions_usage";
	/**
	 * Top-level keys of the returned Properties. Each maps to the JSON text built by the matching
	 * get...Details method.
	 */
	private static final String CHATBOT_QUERIES_USAGE = "Zia_Chatbot_chatbot_query_usage";
	private static final String CHATBOT_ERROR = "Zia_Chatbot_chatbot_error";

	@Override
	public Properties getTrackerProperties() 
	{
		SyMLogger.info(logger, this.sourceClass, "getProperties", "ChatBot implementation starts...");
		// A non-empty result from an earlier call is replaced with a new object rather than
		// cleared. A Properties already handed to a caller therefore keeps its old values while
		// this call fills a fresh one.
		if(!chatbotTrackerProperties.isEmpty())
		{
			chatbotTrackerProperties = new Properties();
		}

		// The three groups are built independently and stored under their own keys, so their order
		// does not change the result. A group whose JSON building failed part-way is still stored
		// with whatever it had collected.
		JSONObject chatBotActionsJSON = getChatBotActionsDetails();
		addChatBotTrackProperties(CHATBOT_ACTIONS_USAGE, chatBotActionsJSON);
		JSONObject chatBotQueriesJSON = getChatBotQueriesDetails();
		addChatBotTrackProperties(CHATBOT_QUERIES_USAGE, chatBotQueriesJSON);
		JSONObject chatBotErrorJSON = getChatBotErrorDetails();
		addChatBotTrackProperties(CHATBOT_ERROR, chatBotErrorJSON);
		// The field itself is returned, not a copy. The next call swaps in a new object instead of
		// changing this one.
		return this.chatbotTrackerProperties;
	}

	/**
	 * Builds a two-level object: module key, then action key, then count string. For example, if
	 * the stored ADD_LICENSE counter is 3, the inventory object maps ADD_LICENSE to "3".
	 */
	private JSONObject getChatBotActionsDetails()
	{
		JSONObject chatBotActionsDetails = new JSONObject();
		try
		{
			JSONObject inventroyJsonObject = new JSONObject();
			inventroyJsonObject.put(InventoryActionConstants.ADD_LICENSE , getMETrackParamCount(InventoryActionConstants.ADD_LICENSE));
			inventroyJsonObject.put(InventoryActionConstants.MOVE_ACCESS_TYPE , getMETrackParamCount(InventoryActionConstants.MOVE_ACCESS_TYPE));
			inventroyJsonObject.put(InventoryActionConstants.UNINSTALL_SOFTWARE , getMETrackParamCount(InventoryActionConstants.UNINSTALL_SOFTWARE));
			inventroyJsonObject.put(InventoryActionConstants.SCHEDULE_INV_SCAN , getMETrackParamCount(InventoryActionConstants.SCHEDULE_INV_SCAN));
			inventroyJsonObject.put(InventoryActionConstants.ADD_PROHIBITED_SW , getMETrackParamCount(InventoryActionConstants.ADD_PROHIBITED_SW));
			// A module object is attached only after all its puts succeed. If a JSONException
			// occurs while the patch object is being filled, the inventory module is kept and the
			// patch and tools modules are missing.
			chatBotActionsDetails.put(Modules.INV, inventroyJsonObject);

			JSONObject patchJsonObject = new JSONObject();
			patchJsonObject.put(PatchActionConstants.INSTALL_MISSING_PATCHES , getMETrackParamCount(PatchActionConstants.INSTALL_MISSING_PATCHES));
			patchJsonObject.put(PatchActionConstants.DECLINE_PATCHES , getMETrackParamCount(PatchActionConstants.DECLINE_PATCHES));
			patchJsonObject.put(PatchActionConstants.SUSPEND_APD_TASK , getMETrackParamCount(PatchActionConstants.SUSPEND_APD_TASK));
			patchJsonObject.put(PatchActionConstants.SUSPEND_APD_TASK_AFT_TIME , getMETrackParamCount(PatchActionConstants.SUSPEND_APD_TASK_AFT_TIME));
			patchJsonObject.put(PatchActionConstants.RESUME_TASK , getMETrackParamCount(PatchActionConstants.RESUME_TASK));
			patchJsonObject.put(PatchActionConstants.INSTALL_APPROVED_PATCHES , getMETrackParamCount(PatchActionConstants.INSTALL_APPROVED_PATCHES));
			patchJsonObject.put(PatchActionConstants.PATCH_SCAN , getMETrackParamCount(PatchActionConstants.PATCH_SCAN));
			chatBotActionsDetails.put(Modules.PATCH, patchJsonObject);

			JSONObject toolsJsonObject = new JSONObject();
			toolsJsonObject.put(ToolsActionConstants.WAKE_UP , getMETrackParamCount(ToolsActionConstants.WAKE_UP));
			toolsJsonObject.put(ToolsActionConstants.CREATE_ANNOUNCEMENT , getMETrackParamCount(ToolsActionConstants.CREATE_ANNOUNCEMENT));
			toolsJsonObject.put(ToolsActionConstants.REMOTE_SHUTDOWN , getMETrackParamCount(ToolsActionConstants.REMOTE_SHUTDOWN));
			toolsJsonObject.put(ToolsActionConstants.ADD_SHUTDOWN_TASK , getMETrackParamCount(ToolsActionConstants.ADD_SHUTDOWN_TASK));
			toolsJsonObject.put(ToolsActionConstants.EXECUTE_SHUTDOWN_TASK_NOW , getMETrackParamCount(ToolsActionConstants.EXECUTE_SHUTDOWN_TASK_NOW));
			toolsJsonObject.put(ToolsActionConstants.REMOVE_SHUTDOWN_TASK , getMETrackParamCount(ToolsActionConstants.REMOVE_SHUTDOWN_TASK));
			toolsJsonObject.put(ToolsActionConstants.SCHEDULE_WAKEUP , getMETrackParamCount(ToolsActionConstants.SCHEDULE_WAKEUP));
			toolsJsonObject.put(ToolsActionConstants.DELETE_ANNOUNCEMENT , getMETrackParamCount(ToolsActionConstants.DELETE_ANNOUNCEMENT));
			toolsJsonObject.put(ToolsActionConstants.SUSPEND_ANNOUNCEMENT , getMETrackParamCount(ToolsActionConstants.SUSPEND_ANNOUNCEMENT));
			toolsJsonObject.put(ToolsActionConstants.REMOTE_CONTROL_ACTION , getMETrackParamCount(ToolsActionConstants.REMOTE_CONTROL_ACTION));	
			chatBotActionsDetails.put(Modules.TOOLS, toolsJsonObject);

		} catch (JSONException ex) {
			SyMLogger.info(logger, this.sourceClass, "getChatBotActionsDetails", "Exception in getChatBotActionsDetails : " + ex);
		}
		return chatBotActionsDetails;
	}

	/**
	 * Same two-level shape as the actions group, but built from the query constants.
	 */
	private JSONObject getChatBotQueriesDetails()
	{
		JSONObject chatBotQueriesDetails = new JSONObject();
		try
		{
			JSONObject inventroyJsonObject = new JSONObject();
			inventroyJsonObject.put(InventoryQueryConstants.COMPUTERS , getMETrackParamCount(InventoryQueryConstants.COMPUTERS));
			inventroyJsonObject.put(InventoryQueryConstants.SCAN_COMPUTERS , getMETrackParamCount(InventoryQueryConstants.SCAN_COMPUTERS));
			inventroyJsonObject.put(InventoryQueryConstants.SOFTWARE , getMETrackParamCount(InventoryQueryConstants.SOFTWARE));
			inventroyJsonObject.put(InventoryQueryConstants.SOFTWARE_COMPUTERS , getMETrackParamCount(InventoryQueryConstants.SOFTWARE_COMPUTERS));
			inventroyJsonObject.put(InventoryQueryConstants.HARDWARE , getMETrackParamCount(InventoryQueryConstants.HARDWARE));
			inventroyJsonObject.put(InventoryQueryConstants.HARDWARE_COMPUTERS , getMETrackParamCount(InventoryQueryConstants.HARDWARE_COMPUTERS));
			inventroyJsonObject.put(InventoryQueryConstants.MANAGED_LICENSE , getMETrackParamCount(InventoryQueryConstants.MANAGED_LICENSE));
			inventroyJsonObject.put(InventoryQueryConstants.MANAGED_LICENSE_COMPUTERS , getMETrackParamCount(InventoryQueryConstants.MANAGED_LICENSE_COMPUTERS));
			inventroyJsonObject.put(InventoryQueryConstants.PROHIBITED_SOFTWARE , getMETrackParamCount(InventoryQueryConstants.PROHIBITED_SOFTWARE));
			chatBotQueriesDetails.put(Modules.INV, inventroyJsonObject);

			JSONObject patchJsonObject = new JSONObject();
			patchJsonObject.put(PatchQueryConstants.ALL_PATCHES , getMETrackParamCount(PatchQueryConstants.ALL_PATCHES));
			patchJsonObject.put(PatchQueryConstants.ALL_PATCHES_COMPUTERS , getMETrackParamCount(PatchQueryConstants.ALL_PATCHES_COMPUTERS));
			patchJsonObject.put(PatchQueryConstants.PATCH_SYSTEMS , getMETrackParamCount(PatchQueryConstants.PATCH_SYSTEMS));
			patchJsonObject.put(PatchQueryConstants.PATCH_CONFIGURATIONS , getMETrackParamCount(PatchQueryConstants.PATCH_CONFIGURATIONS));
			patchJsonObject.put(PatchQueryConstants.PATCH_SCAN_SYSTEMS , getMETrackParamCount(PatchQueryConstants.PATCH_SCAN_SYSTEMS));
			chatBotQueriesDetails.put(Modules.PATCH, patchJsonObject);

			JSONObject toolsJsonObject = new JSONObject();
			toolsJsonObject.put(ToolsQueryConstants.REMOTE_CONTROL_HISTORY , getMETrackParamCount(ToolsQueryConstants.REMOTE_CONTROL_HISTORY));
			// The tools module here holds a single entry, the remote control history count.
			chatBotQueriesDetails.put(Modules.TOOLS, toolsJsonObject);

		} catch (JSONException ex) {
			SyMLogger.info(logger, this.sourceClass, "getChatBotQueriesDetails", "Exception in getChatBotQueriesDetails : " + ex);
		}
		return chatBotQueriesDetails;
	}

	/**
	 * Unlike the other two groups, this one is flat: each error key maps straight to its count,
	 * with no module level.
	 */
	private JSONObject getChatBotErrorDetails()
	{
		JSONObject chatBotErrorDetails = new JSONObject();
		try
		{
			chatBotErrorDetails.put(Error.STARTING_PROCESS , getMETrackParamCount(Error.STARTING_PROCESS));
			chatBotErrorDetails.put(Error.PROCESS_KILLED , getMETrackParamCount(Error.PROCESS_KILLED));
			chatBotErrorDetails.put(Error.COULD_NOT_START_PROCESS , getMETrackParamCount(Error.COULD_NOT_START_PROCESS));
			chatBotErrorDetails.put(Error.UNSUPPORTED , getMETrackParamCount(Error.UNSUPPORTED));

		} catch (JSONException ex) {
			SyMLogger.info(logger, this.sourceClass, "getChatBotUsageDetails", "Exception in getChatBotUsageDetails : " + ex);
		}
		return chatBotErrorDetails;
	}
	
	/**
	 * Looks up one counter by key. When METrackerUtil returns empty Properties, the counter is
	 * treated as never recorded and "0" is returned. Otherwise the value stored under the same key
	 * is returned as is. Counts stay strings throughout and are never parsed or summed here.
	 */
	private String getMETrackParamCount(String paramValue)
	{
		String totalCountValue = String.valueOf(this.noValue);
		Properties properties = METrackerUtil.getMETrackParams(paramValue);
		if(!properties.isEmpty())
		{
			totalCountValue = properties.getProperty(paramValue);
		}
		return totalCountValue;
	}
	
	/**
	 * The JSON text is stored rather than the object, because Properties values are strings. A
	 * later call with the same name overwrites the earlier entry.
	 */
	private void addChatBotTrackProperties(String jsonParamName, JSONObject jsonObjectVal)
	{
		this.chatbotTrackerProperties.setProperty(jsonParamName, jsonObjectVal.toString());
	}

	//Inventory 
	public static void addInvComputers()
	{
		// This and every static method below only increments one persisted counter by its constant
		// key. Nothing is reported until getTrackerProperties reads the counters back.
		METrackerUtil.incrementMETrackParams(InventoryQueryConstants.COMPUTERS);
	}

	public static void addScanComputers()
	{
		METrackerUtil.incrementMETrackParams(InventoryQueryConstants.SCAN_COMPUTERS);
	}
	
	public static void addSoftware()
	{
		METrackerUtil.incrementMETrackParams(InventoryQueryConstants.SOFTWARE);
	}
	
	public static void addSwComputers()
	{
		METrackerUtil.incrementMETrackParams(InventoryQueryConstants.SOFTWARE_COMPUTERS);
	}

	public static void addHw()
	{
		METrackerUtil.incrementMETrackParams(InventoryQueryConstants.HARDWARE);
	}

	public static void addHwComputers()
	{
		METrackerUtil.incrementMETrackParams(InventoryQueryConstants.HARDWARE_COMPUTERS);
	}
	
	public static void addManagedLicense()
	{
		METrackerUtil.incrementMETrackParams(InventoryQueryConstants.MANAGED_LICENSE);
	}
	
	public static void addManagedLicenseComputers()
	{
		METrackerUtil.incrementMETrackParams(InventoryQueryConstants.MANAGED_LICENSE_COMPUTERS);
	}
	
	public static void addProhibitedSw()
	{
		METrackerUtil.incrementMETrackParams(InventoryQueryConstants.PROHIBITED_SOFTWARE);
	}
	
	public static void addLicense()
	{
		METrackerUtil.incrementMETrackParams(InventoryActionConstants.ADD_LICENSE);
	}
	
	public static void addInvScan()
	{
		// Each recorder is independent: calling one does not touch any other counter, even where
		// two keys look related.
		METrackerUtil.incrementMETrackParams(InventoryActionConstants.INVENTORY_SCAN);
	}

	public static void moveAccessType()
	{
		METrackerUtil.incrementMETrackParams(InventoryActionConstants.MOVE_ACCESS_TYPE);
	}
	
	public static void uninstallSw()
	{
		METrackerUtil.incrementMETrackParams(InventoryActionConstants.UNINSTALL_SOFTWARE);
	}
	
	public static void scheduleInvScan()
	{
		METrackerUtil.incrementMETrackParams(InventoryActionConstants.SCHEDULE_INV_SCAN);
	}
	
	public static void addProhibitedSwAction()
	{
		METrackerUtil.incrementMETrackParams(InventoryActionConstants.ADD_PROHIBITED_SW);
	}

	// Patch Queries
	public static void allPatches()
	{
		// Patch query counters are reported in the queries group under the patch module. Patch
		// action counters further down go into the actions group under the same module key.
		METrackerUtil.incrementMETrackParams(PatchQueryConstants.ALL_PATCHES);
	}

	public static void allPatchComputers()
	{
		METrackerUtil.incrementMETrackParams(PatchQueryConstants.ALL_PATCHES_COMPUTERS);
	}

	public static void patchSystems()
	{
		METrackerUtil.incrementMETrackParams(PatchQueryConstants.PATCH_SYSTEMS);
	}

	public static void patchConfigurations()
	{
		METrackerUtil.incrementMETrackParams(PatchQueryConstants.PATCH_CONFIGURATIONS);
	}

	public static void patchScanSystemsQuery()
	{
		METrackerUtil.incrementMETrackParams(PatchQueryConstants.PATCH_SCAN_SYSTEMS);
	}

	// Patch Actions
	public static void installMissingPatches()
	{
		// The method names here differ from the constant values they use, for example the install
		// methods record the deploy_ keys. Search by constant, not by method name, when tracing a
		// count.
		METrackerUtil.incrementMETrackParams(PatchActionConstants.INSTALL_MISSING_PATCHES);
	}

	public static void declinePatch()
	{
		METrackerUtil.incrementMETrackParams(PatchActionConstants.DECLINE_PATCHES);
	}

	public static void suspendAPD()
	{
		METrackerUtil.incrementMETrackParams(PatchActionConstants.SUSPEND_APD_TASK);
	}

	public static void suspendAPDAftTime()
	{
		METrackerUtil.incrementMETrackParams(PatchActionConstants.SUSPEND_APD_TASK_AFT_TIME);
	}

	public static void resumeAPD()
	{
		METrackerUtil.incrementMETrackParams(PatchActionConstants.RESUME_TASK);
	}

	public static void installApprovedPatches()
	{
		METrackerUtil.incrementMETrackParams(PatchActionConstants.INSTALL_APPROVED_PATCHES);
	}

	public static void patchScan()
	{
		METrackerUtil.incrementMETrackParams(PatchActionConstants.PATCH_SCAN);
	}

	// Tools
	public static void wakeUp()
	{
		METrackerUtil.incrementMETrackParams(ToolsActionConstants.WAKE_UP);
	}

	public static void createAnnouncement()
	{
		METrackerUtil.incrementMETrackParams(ToolsActionConstants.CREATE_ANNOUNCEMENT);
	}

	public static void remoteShutdown()
	{
		METrackerUtil.incrementMETrackParams(ToolsActionConstants.REMOTE_SHUTDOWN);
	}

	public static void addShutdownTask()
	{
		METrackerUtil.incrementMETrackParams(ToolsActionConstants.ADD_SHUTDOWN_TASK);
	}

	public static void execShutdownNow()
	{
		METrackerUtil.incrementMETrackParams(ToolsActionConstants.EXECUTE_SHUTDOWN_TASK_NOW);
	}

	public static void removeShutdownTask()
	{
		METrackerUtil.incrementMETrackParams(ToolsActionConstants.REMOVE_SHUTDOWN_TASK);
	}

	public static void scheduleWakeup()
	{
		METrackerUtil.incrementMETrackParams(ToolsActionConstants.SCHEDULE_WAKEUP);
	}

	public static void deleteAnnouncement()
	{
		METrackerUtil.incrementMETrackParams(ToolsActionConstants.DELETE_ANNOUNCEMENT);
	}

	public static void suspendAnnouncement()
	{
		METrackerUtil.incrementMETrackParams(ToolsActionConstants.SUSPEND_ANNOUNCEMENT);
	}

	public static void remoteControl()
	{
		METrackerUtil.incrementMETrackParams(ToolsActionConstants.REMOTE_CONTROL_ACTION);
	}

	public static void remoteControlHistoryQuery()
	{
		// Although it sits with the tools actions, this counter is reported in the queries group,
		// under the tools module.
		METrackerUtil.incrementMETrackParams(ToolsQueryConstants.REMOTE_CONTROL_HISTORY);
	}
	
	// Error
	public static void startingProcess()
	{
		// Error counters are reported in the flat error group, keyed by the same constant used
		// here.
		METrackerUtil.incrementMETrackParams(Error.STARTING_PROCESS);
	}

	public static void processKilled()
	{
		METrackerUtil.incrementMETrackParams(Error.PROCESS_KILLED);
	}

	public static void couldNotStartProcess()
	{
		METrackerUtil.incrementMETrackParams(Error.COULD_NOT_START_PROCESS);
	}

	public static void unsupportedQuery()
	{
		METrackerUtil.incrementMETrackParams(Error.UNSUPPORTED);
	}

	/**
	 * Second-level keys inside the actions and queries JSON objects. The error group does not use
	 * them.
	 */
	private static class Modules
	{
		static final String INV = "Zia_Chatbot_inventory";
		static final String PATCH = "Zia_Chatbot_patch";
		static final String TOOLS = "Zia_Chatbot_tools";
	}

	/**
	 * Each constant is both the stored counter key and the JSON field name in the report. Changing
	 * a value makes getTrackerProperties read a different counter and emit a different field.
	 */
	private static class InventoryQueryConstants
	{
		static final String COMPUTERS = "Zia_Chatbot_Computers";
		static final String SCAN_COMPUTERS = "Zia_Chatbot_Inv_Scan_Computers_Query";
		static final String SOFTWARE = "Zia_Chatbot_Software";
		static final String SOFTWARE_COMPUTERS = "Zia_Chatbot_Software_Computers";
		static final String HARDWARE = "Zia_Chatbot_Hardware";
		static final String HARDWARE_COMPUTERS = "Zia_Chatbot_Hardware_Computers";
		static final String MANAGED_LICENSE = "Zia_Chatbot_Managed_License";
		static final String MANAGED_LICENSE_COMPUTERS = "Zia_Chatbot_Managed_License_Computers";
		static final String PROHIBITED_SOFTWARE = "Zia_Chatbot_Prohibited_Software";
	}

	private static class InventoryActionConstants
	{
		static final String ADD_LICENSE = "Zia_Chatbot_Add_License";
		static final String MOVE_ACCESS_TYPE = "Zia_Chatbot_Move_Access_Type";
		static final String INVENTORY_SCAN = "Zia_Chatbot_Inv_Scan";
		static final String UNINSTALL_SOFTWARE = "Zia_Chatbot_Uninstall_Software";
		static final String SCHEDULE_INV_SCAN = "Zia_Chatbot_Scheduled_Inv_Scan";
		static final String ADD_PROHIBITED_SW = "Zia_Chatbot_Add_Prohibited_Sw";
	}

	/**
	 * Package-visible, unlike the two inventory classes, so other code in this package can name
	 * these keys.
	 */
	protected static class PatchQueryConstants
	{
		static final String ALL_PATCHES = "Zia_Chatbot_All_Patches";
		static final String ALL_PATCHES_COMPUTERS = "Zia_Chatbot_All_Patches_Computers";
		static final String PATCH_SYSTEMS = "Zia_Chatbot_Patch_Systems";
		static final String PATCH_CONFIGURATIONS = "Zia_Chatbot_Patch_Configurations";
		static final String PATCH_SCAN_SYSTEMS = "Zia_Chatbot_Patch_Scan_Systems_Query";
	}

	protected static class PatchActionConstants
	{
		static final String INSTALL_MISSING_PATCHES = "Zia_Chatbot_deploy_missing_patches";
		static final String DECLINE_PATCHES = "Zia_Chatbot_decline_patches";
		static final String SUSPEND_APD_TASK = "Zia_Chatbot_suspend_task";
		static final String SUSPEND_APD_TASK_AFT_TIME = "Zia_Chatbot_suspend_task_after";
		static final String RESUME_TASK = "Zia_Chatbot_resume_task";
		static final String INSTALL_APPROVED_PATCHES = "Zia_Chatbot_deploy_approved_patches";
		static final String PATCH_SCAN = "Zia_Chatbot_patch_scan";
	}

	protected static class ToolsActionConstants
	{
		static final String WAKE_UP = "Zia_Chatbot_wake_up";
		static final String CREATE_ANNOUNCEMENT = "Zia_Chatbot_create_announcement";
		static final String REMOTE_SHUTDOWN = "Zia_Chatbot_remote_shutdown";
		static final String ADD_SHUTDOWN_TASK = "Zia_Chatbot_add_shutdown_task";
		static final String EXECUTE_SHUTDOWN_TASK_NOW = "Zia_Chatbot_execute_shutdown_task_now";
		static final String REMOVE_SHUTDOWN_TASK = "Zia_Chatbot_remove_shutdown_task";
		static final String SCHEDULE_WAKEUP = "Zia_Chatbot_schedule_wakeup";
		static final String DELETE_ANNOUNCEMENT = "Zia_Chatbot_delete_announcement";
		static final String SUSPEND_ANNOUNCEMENT = "Zia_Chatbot_suspend_announcement";
		static final String REMOTE_CONTROL_ACTION = "Zia_Chatbot_take_remote_control";
	}

	protected static class ToolsQueryConstants
	{
		static final String REMOTE_CONTROL_HISTORY = "Zia_Chatbot_Remote Control History";
	}

	/**
	 * Inside this file the name Error refers to this nested class, shadowing java.lang.Error.
	 * Error.X therefore means these counter keys.
	 */
	protected static class Error
	{
		static final String STARTING_PROCESS = "Zia_Chatbot_STARTING_PROCESS";
		static final String PROCESS_KILLED = "Zia_Chatbot_PROCESS_KILLED";
		static final String COULD_NOT_START_PROCESS = "Zia_Chatbot_COULD_NOT_START_PROCESS";
		static final String UNSUPPORTED = "Zia_Chatbot_UNSUPPORTED";
	}
}
