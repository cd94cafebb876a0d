/*
 * Handles the tools API requests: wake-on-LAN, remote shutdown run at once or as scheduled tasks,
 * task summaries and deletion, System Manager process and service actions, refreshing logged-on
 * users and opening remote command prompt sessions. Each public method reads the APIRequest
 * parameter map. Most check the caller's roles before acting, and most return a JSONObject that
 * carries either the result or an error_code/error_description pair or status text, catching their
 * own exceptions. Scheduled tasks are created through the scheduler API and then completed with
 * target data and detail rows. The System Manager calls share static state: sysMgrRequestHeader
 * holds the live-connect session properties, and nioPostData and actionToDo hand a request body
 * and an action name to a background thread that calls the gateway's nioservlet. The header must
 * therefore exist, and the body must be set, before invokeNioThread is called.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.dcapi.ApiDataCollector;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.niogateway.core.GatewaySession;
import com.adventnet.sym.server.niogateway.core.GatewaySessionManager;
import com.adventnet.sym.server.tools.liveconnect.ComputerDetails;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectToolStatus;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.tools.rds.RDSUserRefreshHandler;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.admin.MSPWebClientUtil;
import com.adventnet.sym.webclient.tools.RemoteShutdownAction;
import com.adventnet.sym.webclient.tools.ToolsWebClientUtil;
import com.adventnet.sym.webclient.tools.WolToolAction;
import com.adventnet.sym.webclient.tools.liveconnect.LiveConnectAction;
import com.adventnet.sym.webclient.tools.rcp.RemoteCommandPromptAction;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come from getInstance. Each instance holds only a logger and a source name, while the
 * System Manager fields are static, so every instance and every request shares them.
 */
public class ToolsAPIDataCollector
{
    /**
     * Read only by createShutdownTask, as the prefix of its log line about target data.
     */
    private String sourceClassName = "ToolsAPIDataCollector";
    /**
     * Keys looked up in APIRequest.getParameterList(). For example, task_ids holds comma-separated
     * task ids and schedule_json holds a URL-encoded scheduler JSON string.
     */
    private class RequestKeys
    {
    	private static final String RESOURCE_ID = "resource_id";
    	private static final String USER_NAME = "username";
    	private static final String TASK_IDS = "task_ids";
		private static final String TASK_ID = "task_id";
    	private static final String TASK_NAME = "task_name";
    	private static final String SCHEDULER_OBJECT = "schedule_json";
    	private static final String TARGET_LIST = "target_list_val";
    	private static final String TARGET_TYPE = "target_type_val";
    	private static final String MESSAGE_TITLE = "message_title";
    	private static final String MESSAGE = "message";
    	private static final String POSTPONE_ENABLED = "postpone_enabled";
    	private static final String OPERATION = "operation_val";
    	private static final String TIMEOUT = "timeout";
    	private static final String SKIP_ENABLED = "skip_enabled";
		/**
		 * TASK_SUMMARY and TASK_STATUS are not parameter keys. They are the two values of
		 * task_operation that toolsTaskDetailsOperation dispatches on, and any other value leaves
		 * its response empty.
		 */
		private static final String TASK_SUMMARY = "task_summary";
		private static final String TASK_STATUS = "task_status";
		private static final String TASK_MODULE = "task_module";
		private static final String TASK_OPERATION = "task_operation";
    }
    
    /**
     * Keys of the success payloads built by refreshUsersList and initiateSystemManager.
     */
    private class StatusKeys {
        private static final String USERS_LIST = "users_list";
        private static final String REFRESH_STATUS = "refresh_status";
        private static final String START_USER_REFRESH = "start_user_refresh";
        private static final String SYSTEM_MANAGER_URI = "system_manager_uri";
    }
    
    /**
     * Codes written to error_code by constructJsonErrorResponse. Each has a remark with the same
     * field name in StatusRemarks, and every call in this class passes the matching pair.
     */
    private class StatusCodes {
        private static final String USER_REFRESH_FAILED = "4101";
        private static final String UNAUTHENTICATED_USER = "4102";
        private static final String SERVER_RESTART = "4103";
        private static final String OPERATION_FAILED = "4104";
        private static final String CONNECTION_FAILED = "4105";
        private static final String RCP_DISABLED_FOR_USER = "4106";
        private static final String RCP_DISABLED = "4107";
        private static final String RCP_DISABLED_PERMANENTLY = "4108";
    }
    
    private class StatusRemarks {
        private static final String USER_REFRESH_FAILED = "Unable to refresh logged on users list";
        private static final String UNAUTHENTICATED_USER = "User is not authenticated to peform Shutdown Operations";
        private static final String SERVER_RESTART = "Server needs to be restarted";
        private static final String OPERATION_FAILED = "Failed to initiate System Manager Operation";
        private static final String CONNECTION_FAILED = "Could not connect to System Manager";
        private static final String RCP_DISABLED_FOR_USER = "RCP is disabled for this user";
        private static final String RCP_DISABLED = "RCP is disabled";
        private static final String RCP_DISABLED_PERMANENTLY = "RCP is disabled permanently";
    }
    
    /**
     * Holds the single instance handed out by getInstance. It stays null until the first call.
     */
    public static ToolsAPIDataCollector toolsAPIDataCollector =  null;
    /**
     * Properties returned by LiveConnectAction.establishConnectionForLiveConnect for the latest
     * System Manager connection. createUrlConnection, killProcess and getServiceData read
     * sessionId, serverName, chatport, webClientMemberId, chatInitiatedBy, customerId and
     * resourceID from it. Because the field is static, one header serves all callers, so the
     * action methods rebuild it whenever the cached session id differs from the one it holds.
     */
    private static Properties sysMgrRequestHeader;
    /**
     * The thread most recently started by invokeNioThread. Each call replaces it, and no code here
     * waits for it to finish.
     */
    private static Thread threadToInvokeNio;
    /**
     * Name of the next gateway call: SYSTEM_MANAGER_INITIATE, SYSTEM_MANAGER_DISCONNECT or
     * SYSTEM_MANAGER_ACTION. It is set just before invokeNioThread, which copies it into the new
     * thread.
     */
    private static String actionToDo = null;
    /**
     * JSON body for the next SYSTEM_MANAGER_ACTION post. killProcess or getServiceData fills it
     * before actionToDo is set and the thread is started.
     */
    private static JSONObject nioPostData = null;    
    private static final String URL                                   =  "http://%s:%s/nioservlet";
    private Logger logger = Logger.getLogger("ToolsAPILogger");
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ToolsAPIDataCollector getInstance() {
    	if(toolsAPIDataCollector == null) {
    		toolsAPIDataCollector = new ToolsAPIDataCollector();
    	}
    	
    	return toolsAPIDataCollector;
    }
    
    /**
     * Starts one new thread per call, named after the action, and returns true as soon as it
     * starts. The gateway call runs on its own, so a caller that reports success only knows the
     * request was handed off, not that the gateway accepted it.
     */
    private boolean invokeNioThread() {
    	// The action and its data are taken now, so a later request that sets them again does not
    	// change what this thread does.
    	final String action = actionToDo;
    	final JSONObject postData = nioPostData;
    	threadToInvokeNio = new Thread(() -> runNioAction(action, postData), action);
        threadToInvokeNio.start();
        return true;
    }
    
    /**
     * Maps the copied action name to a gateway call. INITIATE sends listing action type 1,
     * DISCONNECT sends listing action type 13, and ACTION posts the JSON body with action type 9.
     * Any other name does nothing.
     */
    private void runNioAction(String action, JSONObject postData) {
        try {
            logger.log(Level.INFO, "Started the thread to invoke NIO gateway");
            if(action.equals("SYSTEM_MANAGER_INITIATE")) {
                initiateNioForListing("1");
            } else if(action.equals("SYSTEM_MANAGER_DISCONNECT")) {
                initiateNioForListing("13");
            } else if(action.equals("SYSTEM_MANAGER_ACTION")) {
                initiateNioForAction(postData.toString());
            }
        } catch (Exception e) {
            // Any failure ends here and is only logged, including a null postData for
            // SYSTEM_MANAGER_ACTION, because no caller waits on this thread.
            logger.log(Level.SEVERE, "Exception while invoking NIO gateway : {0}", e);
        }
    }
	
	/**
	 * Starts an immediate wake-on-LAN for the requested resource ids and returns {"status": text}.
	 * It returns an error pair for unauthorised callers and an empty object when resource_ids is
	 * absent.
	 */
	public JSONObject initiateWakeUpComputers(APIRequest apiRequest) {
		logger.log(Level.INFO, "Entered intiateWakeUpComputers method");
		
		JSONObject wakeUpSummary = new JSONObject();
		
		String status = null;
        
        HashMap parameterList = apiRequest.getParameterList();
		
		JSONArray resIds = (JSONArray)parameterList.get("resource_ids");
		Long loginId = (Long)parameterList.get("loginid");
		// This role lookup, and the casts just above it, run outside any try. An exception from
		// them leaves this method instead of being turned into a status message.
		Map<String,Long> authorizedRoleMap = DMUserHandler.getAuthorizedRolesForAccId(loginId);
		
		// Either Tools_Write or Tools_PM_Write is enough. The same pair guards the shutdown and
		// task methods further down.
		if(!authorizedRoleMap.containsKey("Tools_Write") && !authorizedRoleMap.containsKey("Tools_PM_Write")){
			logger.log(Level.INFO,"LoginID "+loginId+" is unauthenticated to perform Wake On LAN Operations");
			constructJsonErrorResponse(wakeUpSummary, StatusCodes.UNAUTHENTICATED_USER, StatusRemarks.UNAUTHENTICATED_USER);
			return wakeUpSummary;
		}
        
        // When resource_ids is missing, no status is put, so the caller receives an empty JSON
        // object rather than an error.
        if(resIds != null){
			// This call also runs outside the try below. A non-numeric element makes Long.valueOf
			// throw NumberFormatException, which convertJSONArrayToLong does not catch, so it
			// leaves this method.
			Long[] resIdsLong = convertJSONArrayToLong(resIds);
			
        	boolean isAdmin = DMUserHandler.isUserInAdminRole(loginId);
			
			try {
				logger.log(Level.INFO, "WOL initiation process started");
				
				ArrayList selectedResourceIdList = new ArrayList();
				
				int noOfComputers = resIdsLong.length;
				
    			for(int iterator=0 ;iterator<noOfComputers;iterator++){
    				Long resourceID = resIdsLong[iterator];
    				// Slots that convertJSONArrayToLong could not fill stay null at the end of the
    				// array. They are skipped here so that only real ids reach the inventory
    				// filter.
    				if(resourceID!=null){
    					selectedResourceIdList.add(resourceID);
    				}
    			}
				
				// Keeps only the resources that InvDBUtil reports for the "windows" platform.
				// Later steps then work on this narrowed list.
				selectedResourceIdList = InvDBUtil.getInstance().getWindowsresourceList(selectedResourceIdList, "windows");
				
				Hashtable computerDomHash = new Hashtable();
				
				HttpServletRequest request = apiRequest.getHttpServletRequest();
				
				Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
				
				WakeOnLanDataUpdator.updateWolResource(computerDomHash,selectedResourceIdList,customerID);
				
				// The filtered list is marked for immediate wake-up. executeWakeUpOperation, by
				// contrast, receives the unfiltered converted array together with the admin flag.
				WolToolAction.getInstance().updateResInWakeUpNow(selectedResourceIdList);
				
				WolToolAction.getInstance().executeWakeUpOperation(resIdsLong,loginId,isAdmin);
				
				status = "Wake on LAN action initiated successfully";
				
	        	String statusMessage = "dc.rs.wolAction.onDemandSuccess";
	    		
	    		String userName = (String)parameterList.get(RequestKeys.USER_NAME);
	    		
	    		// Event remarks join their arguments with @@@. For example, three requested ids
	    		// and user admin give "3@@@admin". The count is the length of the request array,
	    		// taken before any filtering.
	    		Object remarksArgs = noOfComputers +"@@@"+ userName;
	    		
	    		DCEventLogUtil.getInstance().addEvent(EventConstant.WOL_ONDEMAND_OPERATION, userName, null, statusMessage,remarksArgs,true);
				
			} catch (Exception exp) {
				logger.log(Level.SEVERE, "Exception while WOL process initiation : {0}", exp);
				// Any exception in the steps above turns into this failure text. Actions already
				// carried out before the failure are not undone.
				status = "Wake on LAN action initiated failed";
			}
			
			try {
				wakeUpSummary.put("status", status);
        	} catch(Exception ex) {
        		logger.log(Level.SEVERE, "Exception while generation WOL initation response : {0}", ex);
            }
            
        } 
		
		return wakeUpSummary;
	}
	
	/**
	 * Sizes the result to the input and fills slots in order, advancing count only on success. If
	 * get throws JSONException, that slot is skipped and the trailing slots remain null.
	 * Long.valueOf failures are not caught here, so they propagate to the caller.
	 */
	private Long[] convertJSONArrayToLong(JSONArray resIds){
		logger.log(Level.INFO, "Started converting JSONArray to Long");
		int noIds = resIds.length();
        Long[] resIdsLong = new Long[noIds];
		int count=0;
        for(int i=0;i<noIds;i++) {
        	try {
        		resIdsLong[count] = Long.valueOf(String.valueOf(resIds.get(i)));
        		count++;
        	}catch(JSONException e) {
        		logger.log(Level.SEVERE, "Exception while converting JSONArray to Long : {0}", e);
			}
		}
		return resIdsLong;
	}
	
	/**
	 * Runs one shutdown-family operation at once on the given resources and returns {"status":
	 * text}. It returns an error pair for unauthorised callers, and an empty object when
	 * resource_ids is missing or when something throws.
	 */
	public JSONObject initiateRemoteShutDownAction(APIRequest apiRequest) {
		logger.log(Level.INFO, "Entered initiateRemoteShutDownAction method");
		JSONObject actionSummary = new JSONObject();
        HashMap parameterList = apiRequest.getParameterList();
		HashMap<String,Object> remoteShutDownParams = new HashMap<String,Object>();
		Object resIds = parameterList.get("resource_ids");
		Object loginId = parameterList.get("loginid");
		String userName = (String)parameterList.get(RequestKeys.USER_NAME);
		// The value is cast to String while outside the try, so a non-string operation throws
		// ClassCastException out of this method.
		Object operationName = (String)parameterList.get("operation");
		
		String statusMessage = null;
		try {
			
			Map<String,Long> authorizedRoleMap = DMUserHandler.getAuthorizedRolesForAccId((Long)loginId);
			if(!authorizedRoleMap.containsKey("Tools_Write") && !authorizedRoleMap.containsKey("Tools_PM_Write")){
				logger.log(Level.INFO,"LoginID "+(Long)loginId+" is unauthenticated to perform Shutdown Operations");
				constructJsonErrorResponse(actionSummary, StatusCodes.UNAUTHENTICATED_USER, StatusRemarks.UNAUTHENTICATED_USER);
				return actionSummary;
			}
			
			if(resIds != null) {
				// On-demand actions use fixed settings: mode 1, timeout 30, and an empty message
				// and title. Scheduled tasks instead read these values from the request in
				// createShutdownTask.
				remoteShutDownParams.put("mode", 1);
				remoteShutDownParams.put("timeOut", 30);
				remoteShutDownParams.put("message", "");
				remoteShutDownParams.put("messageTitle", "");
				remoteShutDownParams.put("operationname", operationName);
				
				// Maps the operation name to its id: shutdown→2, restart→3, hibernate→4,
				// standby→5, lock→6. Any other name leaves "operation" unset, so a null operation
				// reaches handleRemoteDesktopOperation. A missing name throws
				// NullPointerException, which is caught, and the response comes back empty.
				if (operationName.equals("shutdown")) {
					remoteShutDownParams.put("operation", 2);
				} else if (operationName.equals("restart")) {
					remoteShutDownParams.put("operation", 3);
				} else if (operationName.equals("lock")) {
					remoteShutDownParams.put("operation", 6);
				} else if (operationName.equals("standby")) {
					remoteShutDownParams.put("operation", 5);
				} else if (operationName.equals("hibernate")) {
					remoteShutDownParams.put("operation", 4);
				}
				
				remoteShutDownParams.put(RequestKeys.USER_NAME,(String)parameterList.get(RequestKeys.USER_NAME));
				
				// resource_ids is cast to JSONArray here. A value of another type throws inside
				// the try, so the response stays empty.
				statusMessage = handleRemoteDesktopOperation(remoteShutDownParams,(JSONArray)resIds,(Long)loginId,userName);
				
				actionSummary.put("status", statusMessage);
			}
			
		}catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception while initation remote shutdown process : {0}", ex);
		}
		
		return actionSummary;
	}
	
	/**
	 * Deletes shutdown tasks named either by id (task_ids) or by name (task_name), in that order
	 * of precedence. Ownership checks are left to RemoteShutdownUtil through the isAdmin flag.
	 */
	public JSONObject deleteShutdownTask(APIRequest apiRequest) {
		logger.log(Level.INFO, "ToolsAPIDataCollector::deleteShutdownTask entered");
		JSONObject actionSummary = new JSONObject();
		HashMap parameterList = apiRequest.getParameterList();
		String taskName = null;
		Object loginId = parameterList.get("loginid");
		String userName = String.valueOf(parameterList.get(RequestKeys.USER_NAME));
		
		try {
			
			Map<String,Long> authorizedRoleMap = DMUserHandler.getAuthorizedRolesForAccId((Long)loginId);
			if(!authorizedRoleMap.containsKey("Tools_Write") && !authorizedRoleMap.containsKey("Tools_PM_Write")){
				logger.log(Level.INFO, "LoginID {0} is unauthenticated to perform Shutdown Operations" , (Long)loginId);
				constructJsonErrorResponse(actionSummary, StatusCodes.UNAUTHENTICATED_USER, StatusRemarks.UNAUTHENTICATED_USER);
				return actionSummary;
			}
			
			String tasksToRemove = "";
			List<String> shutdownTaskIDList = new ArrayList<String>();
			Boolean isAdmin = false;
			
			// Admin here means the caller's role map has a Tools_Admin key. Other methods instead
			// ask DMUserHandler.isUserInAdminRole.
			if(authorizedRoleMap.containsKey("Tools_Admin")) {
				isAdmin = true;
			}
			
			// task_ids wins when both keys are sent. If task_ids is present but empty, nothing is
			// deleted and the response carries no message at all.
			if(parameterList.containsKey(RequestKeys.TASK_IDS)) {
				tasksToRemove = (String)parameterList.get(RequestKeys.TASK_IDS);
				if(tasksToRemove != null && !"".equals(tasksToRemove))	{
					// "12,15" becomes the list ["12","15"], which is passed to deleteShutdownTasks
					// as strings.
					String[] taskListArray = tasksToRemove.split(",");
					shutdownTaskIDList = Arrays.asList(taskListArray);
					
					RemoteShutdownUtil.getInstance().deleteShutdownTasks(shutdownTaskIDList,userName,isAdmin);
					logger.log(Level.INFO, "successfully deleted tasks - {0}", tasksToRemove);	
					actionSummary.put("message", "Successfully deleted shutdown tasks");
				}
				
			} else if(parameterList.containsKey(RequestKeys.TASK_NAME)) {				
				// Each comma-separated name is resolved to its id through TaskUtil. When a name
				// has no task, String.valueOf turns the null id into the text "null" in the list.
				String taskNameList = (String)parameterList.get(RequestKeys.TASK_NAME);
				String[] taskListArray = taskNameList.split(",");
				List<String> taskNameListArrayList = Arrays.asList(taskListArray);
				Long taskID = null;
				for(Object taskNameVal : taskNameListArrayList) {
					String taskNameStr = String.valueOf(taskNameVal);
					taskID = TaskUtil.getInstance().gettaskID(taskNameStr);
					
					shutdownTaskIDList.add(String.valueOf(taskID));					
				}
								
				RemoteShutdownUtil.getInstance().deleteShutdownTasks(shutdownTaskIDList,userName,isAdmin);
				logger.log(Level.INFO, "successfully deleted tasks - {0}", tasksToRemove);	
				actionSummary.put("message", "Successfully deleted shutdown tasks");								
			}
			else
			{
				actionSummary.put("message", "No Such Tasks found. Please provide valid task name.");
			}
			
			logger.log(Level.INFO, "Exiting ToolsAPIDataCollector::deleteShutdownTask()");	

		} catch(Exception exp) {
			// Failures go to the event log as a task-deletion failure. A failure to write that
			// event is itself only logged, so this method never throws.
			logger.log(Level.WARNING, "Caught exception while deleting computers from shutdown task {0}", exp);
			try {
				DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_SHUTDOWN_TASK_DELETION_FAIL,userName, null,"dc.rs.rsAction.taskDelFailed", taskName,true);
			}catch(Exception exp1) {
				logger.log(Level.WARNING, "Exception occured on adding Event Log details : {0}", exp1);
			}
		}
		
		return actionSummary;		
		
	}
	
	/**
	 * Returns either a summary or a detailed status for shutdown tasks, chosen by task_operation.
	 * Write roles are required even though the method only reads.
	 */
	public JSONObject toolsTaskDetailsOperation(APIRequest apiRequest) {
		logger.log(Level.INFO, "ToolsAPIDataCollector::shutdownTaskDetailsOperation entered");
		JSONObject actionSummary = new JSONObject();
		HashMap parameterList = apiRequest.getParameterList();
		Object loginId = parameterList.get("loginid");
		
		try {
			Map<String,Long> authorizedRoleMap = DMUserHandler.getAuthorizedRolesForAccId((Long)loginId);
			if(!authorizedRoleMap.containsKey("Tools_Write") && !authorizedRoleMap.containsKey("Tools_PM_Write")){
				logger.log(Level.INFO, "LoginID {0} is unauthenticated to perform Shutdown Operations" , (Long)loginId);
				constructJsonErrorResponse(actionSummary, StatusCodes.UNAUTHENTICATED_USER, StatusRemarks.UNAUTHENTICATED_USER);
				return actionSummary;
			}
			// A missing task_operation becomes the string "null", which falls through to the
			// default branch and returns the empty object.
			String taskOperation = String.valueOf(parameterList.get(RequestKeys.TASK_OPERATION));
			
			switch(taskOperation) {
				case RequestKeys.TASK_SUMMARY :
					actionSummary = fetchTaskSummary(parameterList);
					break;
				case RequestKeys.TASK_STATUS :
					actionSummary = fetchTaskDetails(parameterList);
					break;
			   	default :
					break;
			}

			logger.log(Level.INFO, "Exiting ToolsAPIDataCollector::toolsTaskDetailsOperation()");	

		} catch(Exception exp) {
			logger.log(Level.WARNING, "Caught exception while performing toolsTaskDetailsOperation {0}", exp);
		}
		
		return actionSummary;

		
	}
	
	/**
	 * Builds the summary for the Shutdown module. Admins get fetchShutdownTaskSummary over the
	 * whole parameter map. A non-admin gets it only when they own the first task id, and otherwise
	 * gets an error pair.
	 */
	private JSONObject fetchTaskSummary(HashMap parameterListMap) {
		List taskIDList;
		Long taskID= null;
		JSONObject taskSummaryJSON = new JSONObject();
		JSONObject actionSummary = new JSONObject();
		// loginid is parsed from its string form, so both a Long and numeric text are accepted.
		Long loginID = Long.valueOf(String.valueOf(parameterListMap.get("loginid")));
		String taskModule = (String)parameterListMap.get(RequestKeys.TASK_MODULE);
		String userName = (String)parameterListMap.get(RequestKeys.USER_NAME);
		try {
			// Modules other than Shutdown, matched case-insensitively, return an empty object. A
			// missing task_module throws NullPointerException, which is caught by the stack-trace
			// print below.
			if(taskModule.equalsIgnoreCase("Shutdown")) {
				boolean isAdmin = DMUserHandler.isUserInAdminRole(loginID);
				taskIDList = getTaskIDList(isAdmin, loginID, parameterListMap);
				// The list can be non-empty yet hold only null when neither task_name nor task_id
				// was sent. In that case the non-admin ownership lookup is called with a null id.
				if(!taskIDList.isEmpty()) {
					if(isAdmin) {
						actionSummary = RemoteShutdownUtil.getInstance().fetchShutdownTaskSummary(parameterListMap);
					} else {
						taskID = (Long)taskIDList.get(0);
						if(isTaskAuthorizedUser(userName,taskID)) {
							actionSummary = RemoteShutdownUtil.getInstance().fetchShutdownTaskSummary(parameterListMap);
						} else {
							logger.log(Level.INFO, "LoginID {0} is unauthenticated to perform Shutdown Operations" , loginID);
							constructJsonErrorResponse(actionSummary, StatusCodes.UNAUTHENTICATED_USER, StatusRemarks.UNAUTHENTICATED_USER);
							return actionSummary;
						}
					}
				} else {
					actionSummary.put("status", "No details found");
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return actionSummary;
	}
	
	/**
	 * Chooses the task ids to act on. Without show_all it returns a single id taken from task_name
	 * (looked up) or task_id. With show_all it returns every task for the tech, but only for
	 * admins; a non-admin gets an empty list.
	 */
	private List getTaskIDList(Boolean isAdmin, Long loginID, HashMap parameterListMap) {
		List taskIDList = new ArrayList();
		Long taskID = null;
		Boolean isAllTask = false;
		if(parameterListMap.containsKey("show_all")) {
			// show_all must arrive as a Boolean. A string such as "true" throws ClassCastException
			// here.
			isAllTask = (Boolean)parameterListMap.get("show_all");
		}
		if(!isAllTask) {
			if(parameterListMap.containsKey(RequestKeys.TASK_NAME)) {
				String taskName = (String)parameterListMap.get(RequestKeys.TASK_NAME);
				taskID = TaskUtil.getInstance().gettaskID(taskName);	
			} else if(parameterListMap.containsKey(RequestKeys.TASK_ID)) {
				taskID = (Long) parameterListMap.get(RequestKeys.TASK_ID);
			}
			// The id is added even when it is null, which happens when neither key was sent. The
			// list then has size 1, so callers see it as non-empty.
			taskIDList.add(taskID);
		} else if(isAdmin) {
			taskIDList = RemoteShutdownUtil.getInstance().getListOfTaskIDsForTech(loginID);
		}
		
		return taskIDList;
	}
	
	/**
	 * True only when the task's OWNER equals userName, ignoring case, so "Admin" matches "admin".
	 * A task without OWNER throws NullPointerException to the caller.
	 */
	private Boolean isTaskAuthorizedUser(String userName, Long taskID) {
		Boolean isAuthorized = true;
		Hashtable taskDetailHash = RemoteShutdownUtil.getInstance().getScheduledTaskDetails(taskID);
		String taskOwner = (String)taskDetailHash.get("OWNER");
		if(!taskOwner.equalsIgnoreCase(userName)) {
			isAuthorized = false;
		}
		
		return isAuthorized;
	}
	
	/**
	 * Returns {"TASK_DETAILS": {"TASK_SUMMARY": ..., "TASK_COMPTUERS": ...}} for the first
	 * resolved shutdown task, after checking ownership. This method applies the ownership check to
	 * admins as well, unlike fetchTaskSummary.
	 */
	private JSONObject fetchTaskDetails(HashMap parameterListMap) {
		String taskModule = (String)parameterListMap.get(RequestKeys.TASK_MODULE);
		JSONObject taskDetailJSON = new JSONObject();
		JSONObject taskSummaryJSON = new JSONObject();
		JSONObject actionSummary = new JSONObject();
		List taskIDList;
		Long taskID = null;
		try {			
			String userName = (String)parameterListMap.get(RequestKeys.USER_NAME);
			Long loginID = (Long)parameterListMap.get("loginid");
			Boolean isAdmin = DMUserHandler.isUserInAdminRole(loginID);
			if(taskModule.equalsIgnoreCase("Shutdown")) {
				taskIDList = getTaskIDList(isAdmin, loginID, parameterListMap);
				
				if(!taskIDList.isEmpty()) {
					taskID = (Long)taskIDList.get(0);
					if(taskID != null) {
						if(isTaskAuthorizedUser(userName, taskID)) {
							taskSummaryJSON = RemoteShutdownUtil.getInstance().fetchShutdownTaskSummary(taskID);
							actionSummary.put("TASK_SUMMARY", taskSummaryJSON);
							// Writes the resolved id back into the caller's parameter map so that
							// fetchShutdownTaskDetails can find it even when only task_name was
							// sent. The caller's map is therefore changed.
							parameterListMap.put(RequestKeys.TASK_ID, taskID);
							JSONObject taskComptuersJSON = RemoteShutdownUtil.getInstance().fetchShutdownTaskDetails(parameterListMap);
							actionSummary.put("TASK_COMPTUERS", taskComptuersJSON.get("TASK_COMPTUERS"));
						} else {
							logger.log(Level.INFO, "LoginID {0} is unauthenticated to perform Shutdown Operations" , loginID);
							// The early return skips the TASK_DETAILS wrapper below, so an
							// authorisation failure comes back as a bare error pair.
							constructJsonErrorResponse(actionSummary, StatusCodes.UNAUTHENTICATED_USER, StatusRemarks.UNAUTHENTICATED_USER);
							return actionSummary;
						}
					}
				}
			}
						
			taskDetailJSON.put("TASK_DETAILS", actionSummary);
		} catch(Exception e) {
			logger.log(Level.WARNING, "Exception on fetchTaskDetails - {0}" , e);
		}
		
		return taskDetailJSON;
	}
	
	/**
	 * Runs one scheduled shutdown task immediately. The id comes from task_ids and must be a
	 * single number, not a comma-separated list.
	 */
	public JSONObject executeNowShutdownTask(APIRequest apiRequest) {
		logger.log(Level.INFO, "ToolsAPIDataCollector::executeNowShutdownTask entered");
		JSONObject actionSummary = new JSONObject();
        HashMap parameterList = apiRequest.getParameterList();
		Object loginId = parameterList.get("loginid");
		String taskName = null;
		Object remarksArgs = null;
		String operationInStr;
		String operationName = null;
		String userName = String.valueOf(parameterList.get(RequestKeys.USER_NAME));
		
		try {
			
			Map<String,Long> authorizedRoleMap = DMUserHandler.getAuthorizedRolesForAccId((Long)loginId);
			if(!authorizedRoleMap.containsKey("Tools_Write") && !authorizedRoleMap.containsKey("Tools_PM_Write")){
				logger.log(Level.INFO, "LoginID {0} is unauthenticated to perform Shutdown Operations" , (Long)loginId);
				constructJsonErrorResponse(actionSummary, StatusCodes.UNAUTHENTICATED_USER, StatusRemarks.UNAUTHENTICATED_USER);
				return actionSummary;
			}
			
			String taskIDStr = (String)parameterList.get(RequestKeys.TASK_IDS);
			Boolean isAdmin = false;
			if(authorizedRoleMap.containsKey("Tools_Admin")) {
				isAdmin = true;
			}
			
			if(taskIDStr != null){
			   // Parses the whole string as one decimal number. "12,15" throws
			   // NumberFormatException, and the catch below turns it into a failure event.
			   Long taskID = new Long(taskIDStr);
			   
		       Hashtable taskDetailHash = RemoteShutdownUtil.getInstance().getScheduledTaskDetails(taskID);
		       // Non-admins may run only tasks whose OWNER matches their user name, ignoring case.
		       // Admins skip this check.
		       if(!isAdmin) {
		    	   String taskOwner = (String)taskDetailHash.get("OWNER");
		    	   
		    	   if(!taskOwner.equalsIgnoreCase(userName)) {
		    		   logger.log(Level.INFO, "LoginID {0} is unauthenticated to perform Shutdown Operations" , (Long)loginId);
		    		   constructJsonErrorResponse(actionSummary, StatusCodes.UNAUTHENTICATED_USER, StatusRemarks.UNAUTHENTICATED_USER);
		       			return actionSummary;
		    	   }
		       }
			   // The task is marked RUNNING before execution is handed to
			   // RemoteShutdownTaskExecutor.
			   ToolsCommonUtil.getInstance().updateTaskStatus(taskID,"RUNNING");
			   Hashtable shutdownHash = new Hashtable();
			   // ONDEMAND is FALSE because this runs an existing scheduled task. It is passed
			   // along with the task id and name.
			   shutdownHash.put("ONDEMAND", Boolean.FALSE);
			   shutdownHash.put("TASK_ID", taskID);
			   taskName = taskDetailHash.get("TASKNAME").toString();
			   shutdownHash.put("TASKNAME", taskName);
			   
			   logger.log(Level.INFO, "Going to call on demand execution for the scheduled task : {0}", taskID);
			   RemoteShutdownTaskExecutor.executeTaskNow(shutdownHash);
			   
			   // OPERATION must be stored as an Integer. One lookup gives the name for the log
			   // line, and the second gives the text used in the event remarks.
			   int operationInt = (Integer)taskDetailHash.get("OPERATION");
			   operationInStr = RemoteShutdownUtil.getInstance().getOperationName(operationInt);
			   operationName = RemoteShutdownUtil.getInstance().getOperationInStr((Integer)taskDetailHash.get("OPERATION"));
			   remarksArgs = operationName +"@@@"+ taskName;
			   
			   DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_SHUTDOWN_RUNTIME_OPERATION,userName, null,"dc.rs.rsAction.operExecSuccess", remarksArgs, true);
			   logger.log(Level.INFO, "Remote Shutdown Task {0} and operation Type - {1} has been initiated", new Object[]{taskID, operationInStr});
            }
			
			// Success is also reported when task_ids is absent, since the branch above is then
			// skipped.
			actionSummary.put("status", "success");
			logger.log(Level.INFO, "Exiting ToolsAPIDataCollector :  executeNowShutdownTask() method");
        	
        } catch(Exception exp) {
        	logger.log(Level.WARNING, "Caught exception while ToolsAPIDataCollector::executeNowShutdownTask {0}", exp);
        	try {
        		// remarksArgs is still null when the failure happens before the remarks are built,
        		// so the failure event then has no arguments.
        		DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_SHUTDOWN_OPERATION_FAILED,userName,null,"dc.rs.rsAction.operExecFailed", remarksArgs,true);
        	}catch(Exception e) {
        		logger.log(Level.WARNING, "Exception on Event Logging details - {0}", e);
			}
		}
        
        return actionSummary;
	}
	
	/**
	 * Creates a scheduled shutdown task in four steps: it builds target data into a request
	 * attribute, creates the schedule and detail row, then stores targets and task details for the
	 * new id, and finally logs an event.
	 */
	public JSONObject createShutdownTask(APIRequest apiRequest) {
		logger.log(Level.INFO, "ToolsAPIDataCollector::createShutdownTask entered");
		JSONObject actionSummary = new JSONObject();
        HashMap parameterList = apiRequest.getParameterList();
		Object loginID = parameterList.get("loginid");
		String taskName = null;
		Object remarksArgs = null;
		String operationName = null;
		String userName = String.valueOf(parameterList.get(RequestKeys.USER_NAME));
		
		try {
			Map<String,Long> authorizedRoleMap = DMUserHandler.getAuthorizedRolesForAccId((Long)loginID);
			if(!authorizedRoleMap.containsKey("Tools_Write") && !authorizedRoleMap.containsKey("Tools_PM_Write")){
				logger.log(Level.INFO, "LoginID {0} is unauthenticated to perform Shutdown Operations" , (Long)loginID);
				constructJsonErrorResponse(actionSummary, StatusCodes.UNAUTHENTICATED_USER, StatusRemarks.UNAUTHENTICATED_USER);
				return actionSummary;
			}
			
			// Without target_list_val the string stays empty, and split(",") then gives a
			// one-element list holding "".
			String targetValueString = "";
			if(validateShutdownTaskParams(parameterList,RequestKeys.TARGET_LIST)){
				targetValueString = String.valueOf(parameterList.get(RequestKeys.TARGET_LIST));		
			}
			
			String[] targetValueStringArray = targetValueString.split(",");
			List<String> targetValueList = Arrays.asList(targetValueStringArray);
			String targetTypeVal = "";
			
			// Without target_type_val the type stays empty, so createTargetDataJSON falls to its
			// default case and builds an empty target row.
			if(validateShutdownTaskParams(parameterList,RequestKeys.TARGET_TYPE)){
				targetTypeVal = String.valueOf(parameterList.get(RequestKeys.TARGET_TYPE));		
			}

			//Logic to update target data
	        HttpServletRequest request = apiRequest.getHttpServletRequest();
			JSONObject targetDataJSON = createTargetDataJSON(targetTypeVal, targetValueList);
			// The target data must be on the request before addTargetData runs, because
			// addTargetData receives only the task id and this request.
			request.setAttribute("targetData", targetDataJSON.toString());
			logger.log(Level.INFO, "{0}::setTargetDataJSON :: Updated TargetData JSON in Request ", this.sourceClassName);
			// newTask is never changed, so the event always uses the taskaddSuccess message.
			Boolean newTask = true;
			
			try {
				Long customerID = MSPWebClientUtil.getCustomerID(request);
				taskName = String.valueOf(parameterList.get(RequestKeys.TASK_NAME));
				operationName = String.valueOf(parameterList.get(RequestKeys.OPERATION));
				Integer operation = RemoteShutdownUtil.getInstance().getOperationID(operationName);
				// A missing timeout becomes the string "null", and Integer.valueOf throws. The
				// inner catch then reports "Unable to create shutdown task".
				int timeout = Integer.valueOf(String.valueOf(parameterList.get(RequestKeys.TIMEOUT)));
				String message = String.valueOf(parameterList.get(RequestKeys.MESSAGE));
				String messageTitle = String.valueOf(parameterList.get(RequestKeys.MESSAGE_TITLE));
				String postPoneEnabled = String.valueOf(parameterList.get(RequestKeys.POSTPONE_ENABLED));
				String skipEnabled = String.valueOf(parameterList.get(RequestKeys.SKIP_ENABLED));
				// Platform id "1" is stored as text in the options map and converted to an Integer
				// for the detail row and for addRemoteShutdownTaskDetails.
				String taskPlatformID = "1";
				Boolean skipModeEnabled = Boolean.FALSE;

				// skip_enabled counts only for operation ids 2 and 3, the ids
				// initiateRemoteShutDownAction assigns to shutdown and restart. For any other
				// operation the flag stays FALSE.
				if (skipEnabled!= null && "true".equals(skipEnabled) && (operation == 2 || operation == 3)) {
					skipModeEnabled =  Boolean.TRUE;
				}
				// schedule_json arrives URL-encoded. createShutdownScheduledTask decodes it before
				// parsing it as JSON.
				String schedulerObj = String.valueOf(parameterList.get(RequestKeys.SCHEDULER_OBJECT));

				HashMap shutdownOptionsMap = new HashMap();
				shutdownOptionsMap.put("taskName", taskName);
				shutdownOptionsMap.put("userName", userName);
				shutdownOptionsMap.put("customerID", customerID);
				shutdownOptionsMap.put("schedulerObj", schedulerObj);
				shutdownOptionsMap.put("taskPlatformID", taskPlatformID);
				shutdownOptionsMap.put("postPoneEnabled", postPoneEnabled);
				shutdownOptionsMap.put("skipModeEnabled", skipModeEnabled);
				shutdownOptionsMap.put("mode", 1);
				shutdownOptionsMap.put("timeout", timeout);
				shutdownOptionsMap.put("messageTitle", messageTitle);
				shutdownOptionsMap.put("message", message);
				shutdownOptionsMap.put("operation", operation);
				Long taskID = createShutdownScheduledTask(shutdownOptionsMap);
				// A null id means the schedule was not created. The response then gets only a
				// message and no status key, and no target data is stored.
				if(taskID != null) {
					ToolsWebClientUtil.addTargetData(taskID, request);
					ToolsWebClientUtil.addRemoteShutdownTaskDetails(taskID ,(Long)loginID, customerID, Integer.valueOf(taskPlatformID));
					logger.log(Level.INFO, "Commited Transaction Successfully..!!");
					
					remarksArgs = taskName+"@@@"+userName;
					String eventRemarks = newTask==true ?  "dc.rs.rsAction.taskaddSuccess" : "dc.rs.rsAction.taskUpdateSuccess" ;
					
					DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_SHUTDOWN_TASK_CREATION_SUCCESS,userName, null,eventRemarks, remarksArgs, true);
					actionSummary.put("message", "Shutdown task created successfully");
					
				} else {
					actionSummary.put("message", "Unable to create shutdown task");
				}
			}
			catch(Exception exp) {
				logger.log(Level.WARNING, "Caught exception while saving remote shutdown task {0}", exp);
	        	try {
	        		// The failure event takes its user from the auth API's current login name, not
	        		// from the username parameter.
	        		DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_SHUTDOWN_TASK_CREATION_FAIL, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null,"dc.rs.rsAction.taskaddFailed", taskName, true);
	        	}
	        	catch(Exception ex) {
	        		logger.log(Level.WARNING, "Exception during Logging Event Details {0}" , ex);
	        	}
				
	        	actionSummary.put("status","failed");
	        	actionSummary.put("message", "Unable to create shutdown task");
			}
			logger.log(Level.INFO, "Exiting ToolsAPIDataCollector::createShutdownTask()");
			        	
		} catch(Exception exp) {
			// This outer catch handles errors in the role check and target building. These errors
			// are reported with the same failed status and message as the inner catch.
			logger.log(Level.WARNING, "Caught exception createShutdownTask {0}",exp);
	        try {
	        	actionSummary.put("status","failed");
	        	actionSummary.put("message", "Unable to create shutdown task");
	        	DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_SHUTDOWN_OPERATION_FAILED,userName, null,"dc.rs.rsAction.operExecFailed", remarksArgs,true);
			}catch(Exception e) {
				logger.log(Level.WARNING, "Exception on Event Logging details - {0}", e);
			}
		}
	    
	    return actionSummary;
	}
	
	/**
	 * Tests only that the key is present. A key mapped to null still passes, and the caller's
	 * String.valueOf then yields "null".
	 */
	private Boolean validateShutdownTaskParams(HashMap parameterList, String parameterValue) {
		if(parameterList.containsKey(parameterValue)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Creates the scheduler entry and then one RemoteShutdownTaskDetails row holding the shutdown
	 * settings. It returns the scheduler's task id, or null if scheduling failed.
	 */
	private Long createShutdownScheduledTask(HashMap shutdownOptionsMap) {
		Long taskId = null;
		try {
			String operationType = String.valueOf(103);
			String workEngineId = "DesktopCentral";
			String workflowName = "DCRemoteShutdown";
			// The millisecond timestamp gives each shutdown schedule its own name, such as
			// remoteShutdown_12345. The task name stays as the user gave it.
			String scheduleName = "remoteShutdown_" + System.currentTimeMillis();
			
			String schedulerObj = (String) shutdownOptionsMap.get("schedulerObj");
			// URLDecoder also turns "+" into a space. For example, %7B%22a%22%3A1%7D becomes
			// {"a":1} before JSON parsing.
			schedulerObj = URLDecoder.decode(schedulerObj, "UTF-8");
				
			logger.log(Level.INFO, "jsonString is : {0}" ,  schedulerObj);           
			
			String taskName = (String) shutdownOptionsMap.get("taskName");
			Integer operation = (Integer) shutdownOptionsMap.get("operation");
			Integer mode = (Integer) shutdownOptionsMap.get("mode");
			Integer timeout = (Integer) shutdownOptionsMap.get("timeout");
			String message = (String) shutdownOptionsMap.get("message");
			String messageTitle = (String) shutdownOptionsMap.get("messageTitle");
			String taskPlatformID = (String) shutdownOptionsMap.get("taskPlatformID");
			Boolean skipModeEnabled = (Boolean) shutdownOptionsMap.get("skipModeEnabled");
			String postPoneEnabled = (String) shutdownOptionsMap.get("postPoneEnabled");
			Long customerID = (Long) shutdownOptionsMap.get("customerID");
			String userName = (String) shutdownOptionsMap.get("userName");

			JSONObject schedulerJson = new JSONObject(schedulerObj);
			taskId = ApiFactoryProvider.getSchedulerAPI().createScheduleFromJson(schedulerJson, operationType, taskName, scheduleName, workEngineId, workflowName, "com.adventnet.sym.server.tools.task.ScheduledRemoteShutdownTask", null, null, userName, customerID, null, Boolean.TRUE);
			
			DataObject remoteShutdownTaskDO = SyMUtil.getPersistence().constructDataObject();
			
			// The detail row is added only when the scheduler returned an id. If the add throws,
			// the exception is logged and the id is still returned.
			if(taskId != null) {
				Row remoteShutdownTaskDetailsRow = new Row("RemoteShutdownTaskDetails");
				remoteShutdownTaskDetailsRow.set("TASK_ID", taskId);
				remoteShutdownTaskDetailsRow.set("OPERATION", operation);
				remoteShutdownTaskDetailsRow.set("SHUTDOWN_MODE", mode);
				remoteShutdownTaskDetailsRow.set("SHUTDOWN_TIMEOUT", timeout);
				remoteShutdownTaskDetailsRow.set("SHUTDOWN_MESSAGE", message);
				remoteShutdownTaskDetailsRow.set("REFLECT_GROUP_CHANGES", false);
				remoteShutdownTaskDetailsRow.set("SKIP_ENABLED", skipModeEnabled);
				// postpone_enabled is kept as text in the options map. Boolean.valueOf makes
				// anything other than "true" (ignoring case) false.
				remoteShutdownTaskDetailsRow.set("POSTPONE_ENABLED", Boolean.valueOf(postPoneEnabled));
				remoteShutdownTaskDetailsRow.set("SHUTDOWN_MESSAGE_TITLE", messageTitle);
				remoteShutdownTaskDetailsRow.set("TASK_OS_PLATFORM", Integer.valueOf(taskPlatformID));
				remoteShutdownTaskDO.addRow(remoteShutdownTaskDetailsRow);
				SyMUtil.getPersistence().add(remoteShutdownTaskDO);
			}
		} catch(Exception ex) {
			logger.log(Level.WARNING,"Exception on createShutdownScheduledTask - {0}" ,ex);
		}
		
		return taskId;
	}
	
	/**
	 * Wraps one target row as {"allTargets":[{"singleTargetComponent":[{"singleTargetRow":
	 * row}]}]}. DOMAIN passes the names straight through, REMOTE_OFFICE and CUSTOM_GROUP first
	 * resolve the names in the database, and an unknown type keeps an empty row.
	 */
	private JSONObject createTargetDataJSON(String targetTypeVal, List targetValueList) {
		JSONObject targetData = new JSONObject();
		try {
			JSONObject mainTargetRow = new JSONObject();
			switch(targetTypeVal) {
				case "DOMAIN" : mainTargetRow = TargetGenerationUtil.getInstance().createDomainTargetRow(true, 4, targetValueList);
							   break;
				case "REMOTE_OFFICE" :
								// Remote office names become hashtables holding REMOTE_OFF_ID and
								// REMOTE_OFF_NAME. Names with no matching office are dropped.
								List<Hashtable> targetValueListHash = getROTargetsList(targetValueList);
								mainTargetRow = TargetGenerationUtil.getInstance().createROTargetRow(true, 2, targetValueListHash);
								break;
				case "CUSTOM_GROUP" :
								// getCGTargetsList returns Long resource ids even though the
								// variable is typed as a list of Hashtables. The generic type is
								// not checked at run time, so the ids pass through unchanged.
								List<Hashtable> targetValueCGListHash = getCGTargetsList(targetValueList);
								mainTargetRow = TargetGenerationUtil.createCGTargetRow(true, 3, targetValueCGListHash);
								break;
				default : 
							   break;
			}
			
			JSONArray allTargets = new JSONArray();
			JSONArray singleFilterComponent = new JSONArray();
			JSONObject mainTargetRowObject = new JSONObject();
			// The wrapper is built even for an empty row, so the request always gets a well-formed
			// targetData string.
			mainTargetRowObject.put("singleTargetRow", mainTargetRow);
			singleFilterComponent.put(mainTargetRowObject);
			JSONObject singleTargetCompObject = new JSONObject();
			singleTargetCompObject.put("singleTargetComponent", singleFilterComponent);
			allTargets.put(singleTargetCompObject);
			targetData.put("allTargets", allTargets);
			
			return targetData;
		}
		catch(Exception ex) {
			logger.log(Level.WARNING, "Exception on setTargetDataJSON - {0}" ,ex);
		}
		return targetData;
	}
	
	/**
	 * Creates a scheduled wake-on-LAN task. It follows the same order as createShutdownTask:
	 * target data on the request, then the schedule, then the targets and related details for the
	 * new id.
	 */
	public JSONObject createWakeOnLANTask(APIRequest apiRequest) {
		logger.log(Level.INFO, "ToolsAPIDataCollector::createWakeOnLANTask entered");
		JSONObject actionSummary = new JSONObject();
        HashMap parameterList = apiRequest.getParameterList();
		Object loginId = parameterList.get("loginid");
		
		Object remarksArgs = null;
        HashMap taskSettingsHash = new HashMap();
		String userName = String.valueOf(parameterList.get(RequestKeys.USER_NAME));
		
		try {
			Map<String,Long> authorizedRoleMap = DMUserHandler.getAuthorizedRolesForAccId((Long)loginId);
			if(!authorizedRoleMap.containsKey("Tools_Write") && !authorizedRoleMap.containsKey("Tools_PM_Write")){
				logger.log(Level.INFO, "LoginID {0} is unauthenticated to perform Shutdown Operations" , (Long)loginId);
				constructJsonErrorResponse(actionSummary, StatusCodes.UNAUTHENTICATED_USER, StatusRemarks.UNAUTHENTICATED_USER);
				return actionSummary;
			}
			
			// The tech login for the task details comes from the current session through the auth
			// API, not from the loginid parameter that was checked above.
			Long techloginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			String targetTypeVal = String.valueOf(parameterList.get(RequestKeys.TARGET_TYPE));
			String targetValueString = String.valueOf(parameterList.get(RequestKeys.TARGET_LIST));
			
			String[] targetValueStringArray = targetValueString.split(",");
			List<String> targetValueList = Arrays.asList(targetValueStringArray);
			
			HttpServletRequest request = apiRequest.getHttpServletRequest();
			String schedulerObj = String.valueOf(parameterList.get(RequestKeys.SCHEDULER_OBJECT));
			
			String taskName = String.valueOf(parameterList.get(RequestKeys.TASK_NAME));
			
			// RESOURCE_ID is stored as an empty string. The computers chosen by the request reach
			// the task through the targetData attribute set below.
			String resourceList = "";
			taskSettingsHash.put("TASKNAME",taskName);
		 	taskSettingsHash.put("RESOURCE_ID",resourceList);
		 	// These fixed wake settings are used for every task created through the API. They
		 	// travel in taskSettingsHash to addWakeOnLANTaskToRelDetails.
		 	taskSettingsHash.put("THREAD_COUNT",3);
		 	taskSettingsHash.put("TIME_INTERVAL",5);
		 	taskSettingsHash.put("RESOLVE_IP","resolveIP");
		 	taskSettingsHash.put("PORT",7);
			taskSettingsHash.put("schedulerObj",schedulerObj);
			taskSettingsHash.put("userName",userName);
			taskSettingsHash.put("customerID",customerID);
			JSONObject targetDataJSON = createTargetDataJSON(targetTypeVal, targetValueList);
			request.setAttribute("targetData", targetDataJSON.toString());
		 	
		 	// createWOLScheduleTask also puts TASK_ID into taskSettingsHash. The related details
		 	// call below therefore receives the hash with the new id in it.
		 	Long taskId = createWOLScheduleTask(taskSettingsHash);
		 	
		 	if(taskId != null) {
		 		String actualTaskName = taskName;
		 		ToolsWebClientUtil.addTargetData(taskId, request);
		 		ToolsWebClientUtil.addWakeOnLANTaskToRelDetails(taskId, techloginId, customerID, taskSettingsHash);
		 		actionSummary.put("status", "success");
		 		
	        	String statusMessage = "dc.rs.wolAction.taskaddSuccess";
				
				remarksArgs = actualTaskName+"@@@"+userName;
								
				DCEventLogUtil.getInstance().addEvent(EventConstant.WOL_TASK_CREATION_SUCCESS,userName, null,statusMessage, remarksArgs, true);
			} else {
				actionSummary.put("status", "failed");
			}
		}catch(Exception exp) {
			logger.log(Level.WARNING, "Caught exception while createWakeOnLANTask - {0}",exp);
        	try {
        		actionSummary.put("status", "failed");
        		// Failures are logged under event id 1401 with the generic operation-failed
        		// message.
        		DCEventLogUtil.getInstance().addEvent(1401,userName, null,"dc.rs.rsAction.operExecFailed", remarksArgs,true);
			}catch(Exception e) {
				logger.log(Level.WARNING, "Exception on createWakeOnLANTask Event Logging details - {0}",e);
			}
		}
		
		return actionSummary;
	}
	
	/**
	 * Creates the wake-on-LAN schedule. The task name and schedule name are both the given name
	 * plus "_" and the current milliseconds; for example, "LabWake" becomes "LabWake_12345".
	 */
	private Long createWOLScheduleTask(HashMap taskSettingsHash) {
		Long taskId = null;
		
		try {
			String operationType = String.valueOf(101);
			Long time = System.currentTimeMillis();
			Long customerID = (Long)taskSettingsHash.get("customerID");
			String taskName = (String)taskSettingsHash.get("TASKNAME")+"_"+time;
			
			String schedulerObj = (String) taskSettingsHash.get("schedulerObj");
			String userName = (String) taskSettingsHash.get("userName");
			String jsonString = schedulerObj;
			// The scheduler JSON is URL-decoded before parsing, just as for shutdown tasks.
			jsonString = URLDecoder.decode(jsonString, "UTF-8");
				
			logger.log(Level.INFO, "jsonString is : {0}" ,  jsonString);           

			JSONObject schedulerJson = new JSONObject(jsonString);
			taskId = ApiFactoryProvider.getSchedulerAPI().createScheduleFromJson(schedulerJson, operationType, taskName, taskName, "PatchManagement", "DCWakeOnLan", "com.adventnet.sym.server.tools.task.WakeOnLanTask", null, null, userName, customerID, null);
			taskSettingsHash.put("TASK_ID",taskId);	
		
		} catch(Exception ex) {
			logger.log(Level.WARNING,"Exception on createWOLScheduleTask - {0}",ex);
		}
	 	
	 	return taskId;
	}
	
	/**
	 * Removes the schedule for each listed wake-on-LAN task and logs one event per task. Unlike
	 * the other methods, it can throw JSONException when the status cannot be put in the catch.
	 */
	public JSONObject deleteWakeOnLANTask(APIRequest apiRequest) throws JSONException {
		logger.log(Level.INFO, "ToolsAPIDataCollector::deleteWakeOnLANTask entered");
		JSONObject actionSummary = new JSONObject();
        HashMap parameterList = apiRequest.getParameterList();
		Object loginId = parameterList.get("loginid");
		Object remarksArgs = null;
		String userName = String.valueOf(parameterList.get(RequestKeys.USER_NAME));
		
		try {
			Map<String,Long> authorizedRoleMap = DMUserHandler.getAuthorizedRolesForAccId((Long)loginId);
			if(!authorizedRoleMap.containsKey("Tools_Write") && !authorizedRoleMap.containsKey("Tools_PM_Write")){
				logger.log(Level.INFO, "LoginID {0} is unauthenticated to perform Shutdown Operations" , (Long)loginId);
				constructJsonErrorResponse(actionSummary, StatusCodes.UNAUTHENTICATED_USER, StatusRemarks.UNAUTHENTICATED_USER);
				return actionSummary;
			}

			logger.log(Level.INFO, "Entering deleteAction.....");
			
			String tasksToRemove = (String)parameterList.get(RequestKeys.TASK_IDS);
			// An empty or missing task_ids skips the loop, yet the response still says "Deletion
			// Success".
			if(tasksToRemove != null && !"".equals(tasksToRemove))	{
				String[] tastListArray=tasksToRemove.split(",");
				List<String> wolTaskIDList=Arrays.asList(tastListArray);
				
				logger.log(Level.INFO, "Going to delete tasks {0}" , wolTaskIDList);

				for (String wolTaskId : wolTaskIDList) {
					
					// Long.decode accepts decimal and also hex ("0x1F") ids. If an id has no
					// TaskDetails row, getFirstRow yields nothing to read, the catch reports
					// "Deletion Failed", and schedules already removed for earlier ids stay
					// removed.
					Criteria c= new Criteria(Column.getColumn("TaskDetails", "TASK_ID"),Long.decode(wolTaskId),QueryConstants.EQUAL);
					DataObject DO=SyMUtil.getPersistence().get("TaskDetails", c);
					Row r1=DO.getFirstRow("TaskDetails");
					String fullTaskName=(String)r1.get("TASKNAME");
					// Strips the timestamp suffix added by createWOLScheduleTask, so
					// "LabWake_12345" splits to ["LabWake"] and the event shows the name the user
					// typed.
					String[] name1 = fullTaskName.split("_\\d+$");
					SchedulerInfo.getInstance().removeScheduleForTask(Long.valueOf(wolTaskId));
	        		remarksArgs = name1[0]+"@@@"+userName;
					DCEventLogUtil.getInstance().addEvent(1403,userName, null,"dc.rs.rsAction.taskDelSuccess", remarksArgs,true);
				}
			}

			actionSummary.put("status", "Deletion Success");
			
		} catch(Exception e) {
			logger.log(Level.SEVERE, "Exception while deleteWakeOnLANTask : {0}", e);
			actionSummary.put("status", "Deletion Failed");
		}
		
		return actionSummary;
	}
	
	/**
	 * Looks up remote offices whose BRANCH_OFFICE_NAME is in the list. It returns one Hashtable
	 * per office, keyed REMOTE_OFF_ID and REMOTE_OFF_NAME, and an empty list when none match.
	 */
	public List getROTargetsList(List targetValueList) throws Exception {
		Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), targetValueList.toArray(), QueryConstants.IN);
		DataObject dobj = SyMUtil.getPersistence().get("BranchOfficeDetails", criteria);
		List roList = new ArrayList();
		if(dobj != null && !dobj.isEmpty()){
			Iterator iter = dobj.getRows("BranchOfficeDetails");
			while(iter.hasNext()){
				Hashtable roDetails = new Hashtable();
				Row roRow = (Row) iter.next();
				roDetails.put("REMOTE_OFF_ID" , roRow.get("BRANCH_OFFICE_ID"));
				roDetails.put("REMOTE_OFF_NAME" , roRow.get("BRANCH_OFFICE_NAME"));
				roList.add(roDetails);
			}
		}
		return roList;
	}
	
	/**
	 * Looks up Resource rows of type 101 whose NAME is in the list and returns their RESOURCE_ID
	 * values as Longs. No Hashtables are put in the list, and the result is empty when nothing
	 * matches.
	 */
	public List getCGTargetsList(List targetValueList) throws Exception {
		Criteria criteria = new Criteria(Column.getColumn("Resource", "NAME"), targetValueList.toArray(), QueryConstants.IN);
		criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), Integer.valueOf(101), QueryConstants.EQUAL));
		DataObject dobj = SyMUtil.getPersistence().get("Resource", criteria);
		List roList = new ArrayList();
		if(dobj != null && !dobj.isEmpty()){
			Iterator iter = dobj.getRows("Resource");
			while(iter.hasNext()){
				Hashtable roDetails = new Hashtable();
				Row roRow = (Row) iter.next();
				Long resourceId = (Long)roRow.get("RESOURCE_ID");
				roList.add(resourceId);
			}
		}
		return roList;
	}
	
	//code for Remote Shutdown
	private String handleRemoteDesktopOperation(HashMap<String,Object> remoteShutDownParams,JSONArray resourceIDs,Long loginID,String userName) throws Exception {
		// Converts the resource ids, runs the operation through RemoteShutdownAction, and records
		// success or failure in the event log. It returns one of two status texts instead of
		// rethrowing.
		logger.log(Level.INFO, "Entered handleRemoteDesktopOperation method");
		String statusMessage = null;
		
		// noIds is the raw array length, including elements that fail to convert. It is used for
		// the count in the event remarks.
		int noIds = resourceIDs.length();
		
		List<Long> resourceIdsLong = new ArrayList<Long>();
		
		for(int i=0;i<noIds;i++) {
        	try {
        		String res = String.valueOf(resourceIDs.get(i));
        		resourceIdsLong.add(Long.valueOf(res));
        	}catch(JSONException e) {
        		logger.log(Level.SEVERE, "Exception while converting JSONArray of resource IDs into List : {0}", e);
			}
		}

		Object remarksArgs = null;
		String operationStr_i18n = (String)remoteShutDownParams.get("operationname");
		// For example, admin restarting three computers gives "admin@@@restart@@@3".
		remarksArgs = userName +"@@@"+ operationStr_i18n +"@@@"+ noIds;
		
		try {
			Integer operation = (Integer)remoteShutDownParams.get("operation");
			Integer mode = (Integer)remoteShutDownParams.get("mode");
			Integer timeOut = (Integer)remoteShutDownParams.get("timeOut");
			String message = (String)remoteShutDownParams.get("message");
			String messageTitle = (String)remoteShutDownParams.get("messageTitle");
			// Postpone and skip are both off for on-demand operations. Only scheduled tasks can
			// turn them on.
			Boolean postponeEnabled = Boolean.FALSE;
			Boolean skipModeEnabled = Boolean.FALSE;
			
			boolean isAdmin = DMUserHandler.isUserInAdminRole(loginID);
			
			logger.log(Level.INFO, "Remote desktop operation initiation started");
			
			RemoteShutdownAction.getInstance().executeRemoteDesktopOperation(resourceIdsLong,operation,mode,timeOut,message,messageTitle,skipModeEnabled,true,loginID,isAdmin,postponeEnabled,userName);
			
			statusMessage = "Action initiated successfully";
			String msg = "dc.rs.remoteShutAction.successMsg";
			DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_SHUTDOWN_RUNTIME_OPERATION, userName, null, msg, remarksArgs, true);
			
		} catch (Exception exp) {
			logger.log(Level.SEVERE, "Exception while initating remote desktop operation : {0}", exp);
			statusMessage = "Exception while initating the operation";
			
        	try {
        		DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_SHUTDOWN_OPERATION_FAILED,userName, null,"dc.rs.rsAction.operExecFailed", remarksArgs,true);
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Caught Excetpion on Even logging details : {0}", ex);
			}
		}
		
		return statusMessage;
	}
	
	/**
	 * Returns process or service entries for a computer when a gateway session exists and its data
	 * has been stored. If not, it starts a session through the gateway and tells the caller to
	 * come back later.
	 */
	public JSONObject showSystemManagerData(APIRequest apiRequest) {
		logger.log(Level.INFO, "Entered showSystemManagerData method");
		JSONArray processArray = null;
		HttpServletRequest request = apiRequest.getHttpServletRequest();
        HashMap parameterList = apiRequest.getParameterList();
        String resId = (String)parameterList.get("resid");
        String userName = (String)parameterList.get(RequestKeys.USER_NAME);
        String entity = (String)parameterList.get("entity");
        ApiDataCollector adc = new ApiDataCollector();
        String sessionId = null;
		GatewaySession session = null;
        JSONObject processUsersJO = null;
        
        try {
        	sessionId = null;
        	
        	logger.log(Level.INFO, "Getting toolStatus information from Cache");
        	// The computer's live-connect status is read from the cache. A missing resid makes
        	// Long.decode throw, and the method then returns null.
        	LiveConnectToolStatus toolStatus = LiveConnectUtil.getInstance().getToolStatusFromCache(Long.decode(resId));
        	
        	if(toolStatus != null) {
        		sessionId = toolStatus.getSessionId();
        		session = GatewaySessionManager.getInstance().getGatewaySession(sessionId);
        	}
        	
        	// Data is read only when the cached status points to a gateway session that still
        	// exists.
        	if((session != null) && (sessionId != null)) {
        		logger.log(Level.INFO, "Session is not null; Checking the tables for data");
        		boolean isDataPresent = ToolsAPIUtil.getInstance().checkTablesForData(resId);
        		
        		if(isDataPresent) {
        			logger.log(Level.INFO, "Constructing the response data");
        			processUsersJO = new JSONObject();
        			// For entity "processes" the response also lists the process users. A missing
        			// entity throws here, so processUsersJO is returned with no entries.
        			if(entity.equals("processes")) {
        				ArrayList<String> processUsers = ToolsAPIUtil.getInstance().getProcessUsers(resId);
            			processUsersJO.put("users", processUsers);
        			}
        			
					processArray = adc.getJSONView(apiRequest);
					processUsersJO.put("entries", processArray);
					// The shared header is rebuilt only when it is missing or belongs to a
					// different session, so that the disconnect below targets this computer's
					// session.
					if(sysMgrRequestHeader == null || !sessionId.equals(sysMgrRequestHeader.getProperty("sessionId"))) {
						sysMgrRequestHeader = initiateLiveConnectAgent(request, resId, userName);
					}
					// Every successful read is followed by a gateway disconnect request for the
					// session, sent on a background thread.
					actionToDo = "SYSTEM_MANAGER_DISCONNECT";
					logger.log(Level.INFO, "Calling NIO gateway to disconnect the session");
					invokeNioThread();
        		} else {
        			processUsersJO = new JSONObject().put("List action", "Data is yet to load");
        		}
        	} else {
        		logger.log(Level.INFO, "Session is null; About to initiate NS");
        		processUsersJO = new JSONObject();
        		// With no usable session, the old header is cleared and replaced before the
        		// initiate call. The initiate request is sent with the new header's session.
        		if(sysMgrRequestHeader != null) {
					sysMgrRequestHeader.clear();
				}
				sysMgrRequestHeader = initiateLiveConnectAgent(request, resId, userName);
				actionToDo = "SYSTEM_MANAGER_INITIATE";
				logger.log(Level.INFO, "Calling NIO gateway to register the session");
				boolean initStatus = invokeNioThread();
				// invokeNioThread returns true once its thread starts, so this branch reports
				// "Initiated successfully" without waiting for the gateway.
				if(initStatus) {
					processUsersJO.put("List action", "Initiated successfully");
				} else {
					processUsersJO.put("List action", "Couldn't initiate. Please try later");
				}
        	}
        } catch(Exception exp) {
        	logger.log(Level.SEVERE, "Exception while fetching the live connect data : {0}", exp);
        }
        // The result is null if an exception occurred before processUsersJO was assigned, for
        // example when resid is missing.
        return processUsersJO;
	}
	/**
	 * Opens a live-connect connection for the computer named by resID and returns its properties.
	 * The given user is passed as both the requesting user and the logged-on user.
	 */
	private Properties initiateLiveConnectAgent(HttpServletRequest request, String resID, String user)throws Exception{
		logger.log(Level.INFO, "Entered initiateLiveConnectAgent method");
		Long resourceID = 0L;
        String userName = "";
    	String computerName = "";
        String loggedOnUser = "";
        String domainName = "";
        resourceID = Long.valueOf(resID);
        ComputerDetails comDet = new ComputerDetails(resourceID);
        computerName = comDet.getComputerName();
        domainName = comDet.getDomainName();
        loggedOnUser = user;
        userName = user;
        
        logger.log(Level.INFO, "Establishing connection for LiveConnect");
		
		Properties liveConnectProps = LiveConnectAction.getInstance().establishConnectionForLiveConnect(request, resourceID, computerName, userName, loggedOnUser, domainName);
		
		return liveConnectProps;
	}
	
	/**
	 * Builds a GET request with the given action type and the "listing" invoke type. Calling
	 * getResponseCode is what sends the request and waits for the reply.
	 */
	private void initiateNioForListing(String actionType) {
		logger.log(Level.INFO, "Entered initiateNioForListing method");
		try {
            HttpURLConnection urlCon = createUrlConnection(actionType, "listing");
            if(urlCon.getResponseCode() != HttpURLConnection.HTTP_OK) {
            }
        } catch(Exception ex) {
        	logger.log(Level.SEVERE, "Exception while invoking NIO gateway : {0}", ex);
		}
	}
	
	/**
	 * Asks the gateway to terminate the given processes on one computer. It returns {"status": [
	 * {processName: text}, ... ]}, or a plain text status when no process data is stored.
	 */
	public JSONObject initiateProcessesAction(APIRequest apiRequest) {
		logger.log(Level.INFO, "Entered initiateProcessesAction method");
		
		JSONObject terminateSummary = new JSONObject();
		
		HttpServletRequest request = apiRequest.getHttpServletRequest();
        HashMap parameterList = apiRequest.getParameterList();
        String sessionId = null;
		GatewaySession session = null;
		
		try {
			Long resId = Long.decode(String.valueOf(parameterList.get(RequestKeys.RESOURCE_ID)));
			JSONArray procIds = (JSONArray)parameterList.get("process_ids");
			String userName = (String)parameterList.get(RequestKeys.USER_NAME);
			
			sessionId = null;
			
			logger.log(Level.INFO, "Getting the toolStatus information from Cache");
			LiveConnectToolStatus toolStatus = LiveConnectUtil.getInstance().getToolStatusFromCache(resId);
			
			if(toolStatus != null) {
        		sessionId = toolStatus.getSessionId();
        		session = GatewaySessionManager.getInstance().getGatewaySession(sessionId);
        	}
			
			// The header is made again when it belongs to another session (another computer's).
			if((session == null) || (sessionId == null) || (sysMgrRequestHeader == null) || !sessionId.equals(sysMgrRequestHeader.getProperty("sessionId"))) {
				logger.log(Level.INFO, "Session is null; About to initiate NS");
				if(sysMgrRequestHeader != null) {
					sysMgrRequestHeader.clear();
				}
				// Unlike showSystemManagerData, this method sends no initiate request. It only
				// rebuilds the header so that the action posts carry the current session.
				sysMgrRequestHeader = initiateLiveConnectAgent(request, String.valueOf(resId), userName);
			}
			
			logger.log(Level.INFO, "Checking tables for data");
			// Without stored process data, process ids cannot be mapped to names, so nothing is
			// sent.
			boolean isDataPresent = ToolsAPIUtil.getInstance().checkTablesForData(String.valueOf(resId));
			
			if(isDataPresent) {
				logger.log(Level.INFO, "Invoking killProcess method");
				JSONArray statusMessage = killProcess(procIds, resId);
				terminateSummary.put("status", statusMessage);
			} else {
				terminateSummary.put("status", "Process details not available");
			}
			
		} catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception while invoking process action request : {0}", ex);
		}
		
		return terminateSummary;
		
	}
	
	/**
	 * Converts the ids and then handles each process in turn. Protected agent processes are
	 * refused, and every other process gets its own request body and gateway thread. The returned
	 * array holds one {name: text} object per handled process.
	 */
	private JSONArray killProcess(JSONArray procIds, Long resId) {
		logger.log(Level.INFO, "Entered killProcess method");
		
		int noOfProc = procIds.length();
        Long[] procIdsLong = new Long[noOfProc];
		int count=0;
		JSONArray statusMessage = new JSONArray();
        
        for(int i=0;i<noOfProc;i++) {
        	try {
        		// Long.decode accepts decimal and hex ids. A non-numeric id throws
        		// NumberFormatException, which this catch does not take, so it leaves killProcess
        		// and initiateProcessesAction returns without a status.
        		procIdsLong[count] = Long.decode(String.valueOf(procIds.get(i)));
        		count++;
        	}catch(JSONException e) {
        		logger.log(Level.SEVERE, "Exception while converting JSONArray of process IDs into Long array : {0}", e);
			}
		}
		
		try {
			for(int i=0;i<count;i++) {
				String processName = ToolsAPIUtil.getInstance().getProcessName(procIdsLong[i], resId);
				// Exact, case-sensitive name matches are refused, so "DCTools.exe" would not be
				// caught by this check.
				if(processName.equals("dctools.exe") || processName.equals("dcondemand.exe") || processName.equals("dcagentservice.exe")) {
					JSONObject processStatus = new JSONObject();
					processStatus.put(processName, "You are not allowed to kill this process");
					statusMessage.put(processStatus);
				} else {
					JSONObject processStatus = new JSONObject();
					JSONObject nioDataHeader = new JSONObject();
					JSONObject nioAgentReqParams = new JSONObject();
					JSONObject nioDataValuesObj = new JSONObject();
					JSONArray nioDataValuesArr = new JSONArray();
					JSONObject nioData = new JSONObject();
					
					logger.log(Level.INFO, "Constructing request body");
					
					nioDataHeader.put("TOOL_ID",1);
					// TOOL_ID 1 marks a process request. MSG_ID is the web client member id from
					// the shared header, so the header must already be built.
					nioDataHeader.put("MSG_ID", sysMgrRequestHeader.getProperty("webClientMemberId"));
					nioDataHeader.put("TYPE","Request");
					
					nioAgentReqParams.put("PROCESS_ID",procIdsLong[i]);
					nioAgentReqParams.put("ACTION","-p");
					
					nioDataValuesObj.put("AgentRequestParams", nioAgentReqParams);
					nioDataValuesArr.put(nioDataValuesObj);
					
					nioData.put("HEADER", nioDataHeader);
					nioData.put("Values", nioDataValuesArr);
					
					// The body is stored before actionToDo is set and the thread is started.
					// Because invokeNioThread copies both values, the next iteration can overwrite
					// them without changing a thread that has already started.
					nioPostData = nioData;
					
					try {
			        	actionToDo = "SYSTEM_MANAGER_ACTION";
			        	logger.log(Level.INFO, "Initiating NIO gateway to perform process termination");
			        	invokeNioThread();
			        	// "Initiated" only means the thread was started. The gateway result is not
			        	// reported back to this response.
			        	processStatus.put(processName, "Process termination initiated successfully");
					} catch (Exception exp) {
						logger.log(Level.INFO, "Exeption while constructing response : {0}", exp);
						processStatus.put(processName, "Process termination failed");
					}
					
					statusMessage.put(processStatus);
				}
			}
		} catch(Exception exp) {
			logger.log(Level.SEVERE, "Exception in killProcess method : {0}", exp);
		}
		
		return statusMessage;
	}
	
	/**
	 * Posts the JSON body, encoded as UTF-8, to the gateway with action type 9. getResponseCode
	 * then completes the exchange.
	 */
	private void initiateNioForAction(String data) {
		logger.log(Level.INFO, "Entered initiateNioForAction method");
		String charset = "UTF-8";
		try {
            HttpURLConnection urlCon = createUrlConnection("9", "action");
            OutputStream out = urlCon.getOutputStream();
			out.write(data.getBytes(charset));
			out.flush();
            if(urlCon.getResponseCode() != HttpURLConnection.HTTP_OK) {
            }
        } catch(Exception ex) {
        	logger.log(Level.SEVERE, "Exception while invoking gateway to perform process action : {0}", ex);
		}
	}
	
	/**
	 * Builds a connection to the gateway servlet from the shared header's serverName and chatport.
	 * The request always carries the query a=1, and the X- headers carry the session, sender,
	 * customer and resource taken from the header.
	 */
	private HttpURLConnection createUrlConnection(String actionType, String invokeType)throws Exception{
		logger.log(Level.INFO, "Entered createUrlConnection method");
		String subActionType = "1";
        String serverName = sysMgrRequestHeader.getProperty("serverName");
        String serverPort = sysMgrRequestHeader.getProperty("chatport");
        String nioUrl = String.format(URL, serverName, serverPort);
        String charset = "UTF-8"; 
        String param1 = "1";
        String query = String.format("a=%s", 
     		   URLEncoder.encode(param1, charset));
        HttpURLConnection urlCon = (HttpURLConnection) new URL(nioUrl+"?"+query).openConnection();
        
        // "action" requests are POSTs with sub-action 2 and a body. Any other invoke type keeps
        // the default GET and sub-action 1.
        if("action".equals(invokeType)) {
     	   urlCon.setDoOutput(true);
     	   urlCon.setRequestMethod("POST");
     	   subActionType = "2";
        }
        
        urlCon.setRequestProperty("Accept-Charset", charset);
     	urlCon.setRequestProperty("Content-Type", "text/html;charset="+charset);
        urlCon.setRequestProperty("X-protocol_type","1");
        urlCon.setRequestProperty("X-action_type",actionType);
        urlCon.setRequestProperty("X-SubAction_type",subActionType);
     	urlCon.setRequestProperty("X-sendername", sysMgrRequestHeader.getProperty("chatInitiatedBy"));
     	urlCon.setRequestProperty("X-sessionid", sysMgrRequestHeader.getProperty("sessionId"));
     	urlCon.setRequestProperty("X-customerid", sysMgrRequestHeader.getProperty("customerId"));
     	urlCon.setRequestProperty("X-senderid", sysMgrRequestHeader.getProperty("webClientMemberId"));
     	urlCon.setRequestProperty("X-resourceid",sysMgrRequestHeader.getProperty("resourceID"));
     	urlCon.setRequestProperty("X-MemberType", "2");
        urlCon.setRequestProperty("Connection", "Close");
        // The current milliseconds give each request its own x-getrequest-id value.
        urlCon.setRequestProperty("x-getrequest-id",String.valueOf(System.currentTimeMillis()));
        
        return urlCon;
	}
	
	/**
	 * Same flow as initiateProcessesAction, but for Windows services with an operation name. It
	 * returns {"status": [ {serviceName: text}, ... ]}, or plain text when no service data is
	 * stored.
	 */
	public JSONObject initiateServicesAction(APIRequest apiRequest) {
		logger.log(Level.INFO, "Entered initiateServicesAction method");
		
		JSONObject actionSummary = new JSONObject();
		
		HttpServletRequest request = apiRequest.getHttpServletRequest();
        HashMap parameterList = apiRequest.getParameterList();
        String sessionId = null;
		GatewaySession session = null;
		
		try {
			Long resId = Long.decode(String.valueOf(parameterList.get(RequestKeys.RESOURCE_ID)));
			JSONArray servIds = (JSONArray)parameterList.get("service_ids");
			String userName = (String)parameterList.get(RequestKeys.USER_NAME); 
			// String.valueOf turns a missing operation into "null". performServicesAction treats
			// that as unknown, and every service is marked as failed.
			Object operationName = (String)parameterList.get("operation");
			
			sessionId = null;
			
			logger.log(Level.INFO, "Getting the toolStatus information from Cache");
			LiveConnectToolStatus toolStatus = LiveConnectUtil.getInstance().getToolStatusFromCache(resId);
			
			if(toolStatus != null) {
        		sessionId = toolStatus.getSessionId();
        		session = GatewaySessionManager.getInstance().getGatewaySession(sessionId);
        	}
			
			// The header is made again when it belongs to another session (another computer's).
			if((session == null) || (sessionId == null) || (sysMgrRequestHeader == null) || !sessionId.equals(sysMgrRequestHeader.getProperty("sessionId"))) {
				logger.log(Level.INFO, "Session is null; About to initiate NS");
				if(sysMgrRequestHeader != null) {
					sysMgrRequestHeader.clear();
				}
				sysMgrRequestHeader = initiateLiveConnectAgent(request, String.valueOf(resId), userName);
			}
			
			logger.log(Level.INFO, "Checking tables for data");
			boolean isDataPresent = ToolsAPIUtil.getInstance().checkTablesForData(String.valueOf(resId));
			
			if(isDataPresent) {
				logger.log(Level.INFO, "Invoking performServicesAction method");
				JSONArray statusMessage = performServicesAction(servIds, String.valueOf(operationName), resId);
				actionSummary.put("status", statusMessage);
			} else {
				actionSummary.put("status", "Service details not available");
			}
			
		} catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception while invoking services action request : {0}", ex);
		}
		
		return actionSummary;
		
	}
	
	/**
	 * Resolves each service id to a name and maps the operation to an agent flag. It then posts
	 * one gateway request per service and collects a status object for each.
	 */
	private JSONArray performServicesAction(JSONArray servIds, String operationName, Long resId) {
		logger.log(Level.INFO, "Entered performServicesAction method");
		
		int noOfServ = servIds.length();
        Long[] servIdsLong = new Long[noOfServ];
		int count=0;
		JSONArray statusMessage = new JSONArray();
        
        for(int i=0;i<noOfServ;i++) {
        	try {
        		servIdsLong[count] = Long.decode(String.valueOf(servIds.get(i)));
        		count++;
        	}catch(JSONException e) {
        		logger.log(Level.INFO, "Exception while converting JSONArray of service IDs into Long array : {0}", e);
			}
		}
		
		try {
			for(int i=0;i<count;i++) {
				String serviceName = ToolsAPIUtil.getInstance().getServiceName(servIdsLong[i], resId);
				
				JSONObject serviceStatus = new JSONObject();
				
				// Operation names map to flags: start -s, stop -t, restart -r, automode -a,
				// disablemode -d, manualmode -m. getServiceData stores the matching body in
				// nioPostData before the thread starts.
				if(operationName.equals("start")) {
					getServiceData(serviceName, "-s");
				} else if(operationName.equals("stop")) {
					getServiceData(serviceName, "-t");
				} else if(operationName.equals("restart")) {
					getServiceData(serviceName, "-r");
				} else if(operationName.equals("automode")) {
					getServiceData(serviceName, "-a");
				} else if(operationName.equals("disablemode")) {
					getServiceData(serviceName, "-d");
				} else if(operationName.equals("manualmode")) {
					getServiceData(serviceName, "-m");
				} else {
					// An unknown operation puts a failure status and skips to the next service
					// without starting a thread.
					serviceStatus.put(serviceName, "Action initiation failed");
					statusMessage.put(serviceStatus);
					continue;
				}
				
				try {
		        	actionToDo = "SYSTEM_MANAGER_ACTION";
		        	logger.log(Level.INFO, "Initiating NIO gateway to perform services action");
		        	invokeNioThread();
		        	serviceStatus.put(serviceName, "Action initiated successfully");
				} catch (Exception exp) {
					logger.log(Level.SEVERE, "Exception while initation services action request : {0}", exp);
					serviceStatus.put(serviceName, "Action initiation failed");
				}
				
				statusMessage.put(serviceStatus);
			}
		} catch(Exception exp) {
			logger.log(Level.SEVERE, "Exception in performServicesAction method : {0}", exp);
		}
		
		return statusMessage;
	}
	
	/**
	 * Builds the service request body {"HEADER":{TOOL_ID 2, MSG_ID, TYPE},
	 * "Values":[{"AgentRequestParams":{SERVICE_NAME, ACTION}}]} and stores it in the shared
	 * nioPostData.
	 */
	private void getServiceData(String serviceName, String action) {
		logger.log(Level.INFO, "Entered getServiceData method");
		
		JSONObject nioDataHeader = new JSONObject();
		JSONObject nioAgentReqParams = new JSONObject();
		JSONObject nioDataValuesObj = new JSONObject();
		JSONArray nioDataValuesArr = new JSONArray();
		JSONObject nioData = new JSONObject();
		
		try {
			logger.log(Level.INFO, "Construct request body");
			
			nioDataHeader.put("TOOL_ID",2);
			nioDataHeader.put("MSG_ID", sysMgrRequestHeader.getProperty("webClientMemberId"));
			nioDataHeader.put("TYPE","Request");
			
			nioAgentReqParams.put("SERVICE_NAME",serviceName);
			nioAgentReqParams.put("ACTION",action);
			
			nioDataValuesObj.put("AgentRequestParams", nioAgentReqParams);
			nioDataValuesArr.put(nioDataValuesObj);
			
			nioData.put("HEADER", nioDataHeader);
			nioData.put("Values", nioDataValuesArr);
		} catch(Exception exp) {
			logger.log(Level.INFO, "Exception while constructing request body : {0}", exp);
		}
		// The assignment runs even after an exception, so a partly built body can be sent. The
		// body never comes from the previous service.
		nioPostData = nioData;
	}
	
	//Refresh Logged on users list
    public JSONObject refreshUsersList(APIRequest apiRequest) {
        // Asks RDSUserRefreshHandler for the logged-on users of one computer and returns
        // users_list, refresh_status and start_user_refresh. Any failure returns error 4101
        // instead.
        String sourceMethod = "RdsApiDataCollector::refreshUsersList";
        JSONObject refreshJson = new JSONObject();
        JSONArray userListJson = new JSONArray();
        try {
            Map parameterList = apiRequest.getParameterList();
            String resourceId = String.valueOf(parameterList.get(RequestKeys.RESOURCE_ID));
            String computerName = SoMUtil.getInstance().getComputerName(Long.valueOf(resourceId));
            Properties userRefreshProps = RDSUserRefreshHandler.getInstance().startRefreshAgentUserList(Long.valueOf(resourceId), computerName);
            
            String userList = userRefreshProps.getProperty("usersList");
            String refreshStatus = userRefreshProps.getProperty("refreshStatus");
            String startUserRefresh = userRefreshProps.getProperty("startUserRefresh");
            
            // An empty usersList splits into [""], so users_list holds one empty string. A missing
            // usersList throws, and the catch returns the error.
            String[] userListArr = userList.split(",");
            for(String user : userListArr) {
                userListJson.put(user);
            }
            refreshJson.put(StatusKeys.USERS_LIST, userListJson);
            refreshJson.put(StatusKeys.REFRESH_STATUS, refreshStatus);
            refreshJson.put(StatusKeys.START_USER_REFRESH, startUserRefresh);
            
            logger.log(Level.SEVERE, sourceMethod + " - User refresh data : " + userRefreshProps);
        } catch(Exception ex) {
            // The partly filled object is discarded, so the error response carries only error_code
            // and error_description.
            refreshJson = new JSONObject();
            logger.log(Level.SEVERE, sourceMethod + " - Exception while fetching logged on users list", ex);
            constructJsonErrorResponse(refreshJson, StatusCodes.USER_REFRESH_FAILED, StatusRemarks.USER_REFRESH_FAILED);
        }
        return refreshJson;
    }

    //Initiate System Manager
	public JSONObject initiateSystemManager(APIRequest apiRequest) {
        // Opens a live-connect session for System Manager and returns a sysmgr.do URL to open it.
        // It checks the Tools_Read role and the server restart state first.
        String sourceMethod = "RdsApiDataCollector::initiateSystemManager";
        JSONObject systemManageJson = new JSONObject();
        try {
        	HttpServletRequest request = apiRequest.getHttpServletRequest();
        	Map parameterList = apiRequest.getParameterList();
            Long resourceId = Long.valueOf((String)parameterList.get(RequestKeys.RESOURCE_ID));
            String userName = String.valueOf(parameterList.get(RequestKeys.USER_NAME));
			Long loginId = Long.valueOf(String.valueOf(parameterList.get("loginid")));
			
			// Reading is enough here: Tools_Read is checked, not the write roles used for shutdown
			// and tasks.
			Boolean  isUserInSysManageRole = DMUserHandler.isUserInRole(loginId,"Tools_Read");
			if(!isUserInSysManageRole) {
				logger.log(Level.WARNING,sourceMethod+"- LoginID "+loginId+" is unauthenticated to perform System Manager Operations");
				constructJsonErrorResponse(systemManageJson,StatusCodes.UNAUTHENTICATED_USER,StatusRemarks.UNAUTHENTICATED_USER);
				return systemManageJson;
			}
			
            ComputerDetails comDetails = new ComputerDetails(resourceId);
            String computerName = comDetails.getComputerName();
            String domainName = comDetails.getDomainName();
            String loggedOnUser = userName;
            
            // If RDSUtil reports the server has not been restarted, the method returns error 4103
            // before any connection is made.
            boolean isServerRestarted = RDSUtil.getInstance().isServerRestarted();
            
            if(!isServerRestarted) {
            	logger.log(Level.WARNING, sourceMethod + " - Server needs to be restarted");
            	constructJsonErrorResponse(systemManageJson, StatusCodes.SERVER_RESTART, StatusRemarks.SERVER_RESTART);
            	return systemManageJson;
            }
            
            Properties liveConnectProps = LiveConnectAction.getInstance().establishConnectionForLiveConnect(request, resourceId, computerName, userName, loggedOnUser, domainName);
            String natPort = "";
            String webClientPortStatus = "";
            String gatewayPort = "";
            String gatewayPortStatus = "";
            
            String nioStatus = liveConnectProps.getProperty("nioResponse");
    		String chatStatus = liveConnectProps.getProperty("chatstatus");
    		String compName = liveConnectProps.getProperty("computerName");
    		String chatInitiatedBy = liveConnectProps.getProperty("chatInitiatedBy");
    		String sessionId = liveConnectProps.getProperty("sessionId");
    		String startTimeVal = liveConnectProps.getProperty("startTime");
    		String customerId = liveConnectProps.getProperty("customerId");
    		String chatJoinedUserName = liveConnectProps.getProperty("chatJoinedName");
    		String webClientMemberId = liveConnectProps.getProperty("webClientMemberId");
    		String webClientPort = liveConnectProps.getProperty("webClientPort");
    		String resId = liveConnectProps.getProperty("resourceID");
    		String connect = liveConnectProps.getProperty("Success");
    		String updateDate = liveConnectProps.getProperty("DateTime");
    		String isNioGatewayEnabled = liveConnectProps.getProperty("isNioGatewayEnabled");
    		String clientIp = liveConnectProps.getProperty("clientIp");
    		String selectedTool = "Process";
            
            String serverName = request.getServerName();
    		String protocol = request.getScheme();
    		String requestPort = String.valueOf(request.getServerPort());
    		// Port status codes start at 3, the value used when a port is neither in use nor
    		// blocked. They change only on GW_PORT_IN_USE (1) or GW_PORT_BLOCKED (2).
    		int nioStatusCode = 3;
    		int gwStatusCode = 3;
    		int wcStatusCode = 3;
    		
            // isNioGatewayEnabled must be present in the properties. If it is null, this
            // comparison throws and the caller gets error 4104.
            if(isNioGatewayEnabled.equals("false")) {
    		    natPort = liveConnectProps.getProperty("natPort");
                webClientPortStatus = liveConnectProps.getProperty("webClientPortStatus");
                gatewayPort = liveConnectProps.getProperty("gatewayPort");
                gatewayPortStatus = liveConnectProps.getProperty("gatewayPortStatus");
    		    
            	// natPort is passed as the web client port number. The web client status is
            	// therefore checked only when it differs from the gateway port.
            	Properties portProps = getGatewayAndWebClientPortStatus(gatewayPort,gatewayPortStatus,natPort,webClientPortStatus);
                gwStatusCode = Integer.valueOf(portProps.getProperty("gwStatusCode"));
                wcStatusCode = Integer.valueOf(portProps.getProperty("wcStatusCode"));
    		} else {
    			String nioPortStatus=liveConnectProps.getProperty("nioPortStatus");
	    		if(nioPortStatus.equals("GW_PORT_IN_USE")){
					nioStatusCode=1;
				}else if (nioPortStatus.equals("GW_PORT_BLOCKED")){
					nioStatusCode=2;
				}    			
    		}
            if(connect.equals("true")){
            	String serverUrl = "";
            	if(isNioGatewayEnabled.equals("true") && nioStatusCode > 1) {  
        			serverUrl = "http://" + serverName + ":" + webClientPort;
        		} else if(protocol.equals("https") && isNioGatewayEnabled.equals("false") && wcStatusCode > 1){
        			if(natPort == null || natPort.equals("0")) {
        				serverUrl = protocol+"://"+serverName+":"+webClientPort;
        			} else {
        				serverUrl = protocol+"://"+serverName+":"+natPort;
        			}
        		}else{
        			serverUrl = protocol+"://"+serverName+":"+requestPort;
        		}
            	// serverName in the query always pairs the request host with webClientPort,
            	// whichever base URL was chosen.
            	String sn = serverName + ":" + webClientPort;
            	serverUrl += "/sysmgr.do?actionToCall=showTaskManager&resourceID="+resId+"&cusId="+customerId+"&computerName="+compName+
            			"&joinedUN="+chatJoinedUserName+"&serverName="+sn+"&gwPortStatus="+gwStatusCode+
            			"&gatewayPort="+gatewayPort +"&webClientPortStatus="+wcStatusCode+
            			"&nioPortStatus="+nioStatusCode + "&webClientPort="+webClientPort +"&natPort="+natPort+
            			"&senderId="+webClientMemberId+"&sessionId="+sessionId+"&initiatorName="+chatInitiatedBy+
            			"&useNioGateway="+isNioGatewayEnabled+"&clientIp="+clientIp+"&startTime="+startTimeVal+
            			"&toolInitiated="+selectedTool+"&fromInteg=true";
        		// updateTime is appended only when the live-connect properties carry a DateTime.
        		if(updateDate != null) {
        			serverUrl += "&updateTime="+updateDate;
        		}
            	
            	systemManageJson.put(StatusKeys.SYSTEM_MANAGER_URI, serverUrl);
            } else {
            	logger.log(Level.WARNING, sourceMethod + " - System Manager cannot be connected");
            	constructJsonErrorResponse(systemManageJson, StatusCodes.CONNECTION_FAILED, StatusRemarks.CONNECTION_FAILED);
            }
        } catch(Exception ex) {
            logger.log(Level.SEVERE, sourceMethod + " - Exception while initiating system Manager", ex);
            constructJsonErrorResponse(systemManageJson, StatusCodes.OPERATION_FAILED, StatusRemarks.OPERATION_FAILED);
        }
        return systemManageJson;
    }
	
	/**
	 * Starts a remote command prompt session and returns the websocket details: server, port,
	 * ws_protocol, client_id and session_id. Compliance settings are checked first, then the
	 * Tools_Write role and the server restart state.
	 */
	public JSONObject initiateRCP(APIRequest apiRequest) {
        String sourceMethod = "RdsApiDataCollector::initiateSystemManager";
        JSONObject rcpJson = new JSONObject();
        try {
			Long customerID = (Long) apiRequest.getParameterList().get("customerid");
			Long loginID =  Long.valueOf(String.valueOf(apiRequest.parameterList.get("loginid")));
			// Without a customerid parameter, customer 1 is used for the compliance lookup.
			if(customerID ==  null) {
				customerID = 1L;
			}
			int complianceSettings = ToolsCommonUtil.getInstance().getToolsComplianceSettings(customerID,"COMMAND_PROMPT");
			// Compliance 1 blocks only non-admins (4106), 2 blocks everyone (4107) and 3 blocks
			// everyone as permanently disabled (4108). Any other value lets the request continue.
			if(complianceSettings == 1 && !DMUserHandler.isUserInAdminRole(loginID)) {
				constructJsonErrorResponse(rcpJson, StatusCodes.RCP_DISABLED_FOR_USER, StatusRemarks.RCP_DISABLED_FOR_USER);
				return rcpJson;
			}else if(complianceSettings == 2) {
				constructJsonErrorResponse(rcpJson, StatusCodes.RCP_DISABLED, StatusRemarks.RCP_DISABLED);
				return rcpJson;
			}else if(complianceSettings == 3) {
				constructJsonErrorResponse(rcpJson, StatusCodes.RCP_DISABLED_PERMANENTLY, StatusRemarks.RCP_DISABLED_PERMANENTLY);
				return rcpJson;
			}

        	HttpServletRequest request = apiRequest.getHttpServletRequest();
        	Map parameterList = apiRequest.getParameterList();
            Long resourceId = Long.valueOf((String)parameterList.get(RequestKeys.RESOURCE_ID));
            String userName = String.valueOf(parameterList.get(RequestKeys.USER_NAME));
			Long loginId = Long.valueOf(String.valueOf(parameterList.get("loginid")));
			
			Boolean  isUserInSysManageRole = DMUserHandler.isUserInRole(loginId,"Tools_Write");
			if(!isUserInSysManageRole) {
				logger.log(Level.WARNING,sourceMethod+"- LoginID "+loginId+" is unauthenticated to perform System Manager Operations");
				constructJsonErrorResponse(rcpJson,StatusCodes.UNAUTHENTICATED_USER,StatusRemarks.UNAUTHENTICATED_USER);
				return rcpJson;
			}
			
            ComputerDetails comDetails = new ComputerDetails(resourceId);
            String computerName = comDetails.getComputerName();
            String domainName = comDetails.getDomainName();
            String loggedOnUser = userName;
            // The session uses the customer id from CustomerInfoUtil, not the customerid parameter
            // used for the compliance check above.
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
    		String protocol = request.getScheme();

           boolean isServerRestarted = RDSUtil.getInstance().isServerRestarted();
            
            if(!isServerRestarted) {
            	logger.log(Level.WARNING, sourceMethod + " - Server needs to be restarted");
            	constructJsonErrorResponse(rcpJson, StatusCodes.SERVER_RESTART, StatusRemarks.SERVER_RESTART);
            	return rcpJson;
            }
            
            // The last argument tells the RCP layer whether the API call came over https.
            Properties rcpProps = RemoteCommandPromptAction.getInstance().initiateRCPThroughAPI(resourceId, loggedOnUser, customerId, domainName, protocol.equals("https"));
            
            String serverName = request.getServerName();
            String clientId = rcpProps.getProperty("webClientMemberId");
    		String sessionId = rcpProps.getProperty("sessionId");
    		String webClientPort = rcpProps.getProperty("webClientPort");

            rcpJson.put("server", serverName);
            rcpJson.put("port", webClientPort);
            // The websocket scheme follows the request scheme: https gives wss, and any other
            // scheme gives ws.
            rcpJson.put("ws_protocol", protocol.equals("https") ? "wss" : "ws");
            rcpJson.put("client_id", clientId);
            rcpJson.put("session_id", sessionId);
            
        } catch(Exception ex) {
            logger.log(Level.SEVERE, sourceMethod + " - Exception while initiating system Manager", ex);
            constructJsonErrorResponse(rcpJson, StatusCodes.OPERATION_FAILED, StatusRemarks.OPERATION_FAILED);
        }
        return rcpJson;
    }


	/**
	 * Reports the COMMAND_PROMPT compliance value for the customer (1 when customerid is absent)
	 * as rcp_compliance_status. If the lookup fails, the object is empty.
	 */
	public JSONObject rcpEnabledStatus(APIRequest apiRequest) {

		Long customerID = (Long) apiRequest.getParameterList().get("customerid");
		if (customerID == null) {
			customerID = 1L;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			int complianceStatus = ToolsCommonUtil.getInstance().getToolsComplianceSettings(customerID, "COMMAND_PROMPT");
			jsonObject.put("rcp_compliance_status", complianceStatus);
		}
		catch (Exception e){
			logger.log(Level.SEVERE,"rcpEnabledStatus",e);
		}
		return jsonObject;
	}
    
    /**
     * Turns the port status strings into codes: 1 for GW_PORT_IN_USE, 2 for GW_PORT_BLOCKED, 3
     * otherwise. For example, gateway "GW_PORT_BLOCKED" on 8027, web client "GW_PORT_IN_USE" on
     * 8443 gives gw 2 and wc 1, while gateway in use gives 1 and 1.
     */
    private Properties getGatewayAndWebClientPortStatus(String gatewayPortNum, String gatewayPortStatus, String webClientPortNum, String webClientPortStatus) {
    	Properties portProps = new Properties();
		int gwStatusCode = 3;
		int wcStatusCode = 3;
	    if(gatewayPortStatus.equals("GW_PORT_IN_USE")){
			gwStatusCode = 1;
			wcStatusCode = 1;
		}else if (gatewayPortStatus.equals("GW_PORT_BLOCKED")){
			gwStatusCode = 2;
		}else{
			gwStatusCode = 3;
		}

		// The web client code is worked out separately only when the gateway is not in use and the
		// two port numbers differ. Equal numbers keep the value set above. Objects.equals lets
		// either port be null.
		if((gwStatusCode != 1) && !Objects.equals(gatewayPortNum, webClientPortNum)) {					 
			if(webClientPortStatus.equals("GW_PORT_IN_USE")){
				wcStatusCode = 1;
			}else if (webClientPortStatus.equals("GW_PORT_BLOCKED")){
				wcStatusCode = 2;
			}else{
				wcStatusCode = 3;
			}
		}

		portProps.put("gwStatusCode", String.valueOf(gwStatusCode));
		portProps.put("wcStatusCode", String.valueOf(wcStatusCode));
		
		return portProps;
    }
    
    /**
     * Adds error_code and error_description to the given object, replacing those keys if present
     * and leaving any other keys in place. A JSONException is only logged.
     */
    private void constructJsonErrorResponse(JSONObject jsonResponse, String errorCode, String errorDesc) {
        String sourceMethod = "RdsApiDataCollector::constructJsonErrorResponse";
        try {
            jsonResponse.put("error_code", errorCode);
            jsonResponse.put("error_description", errorDesc);
        } catch(JSONException je) {
            logger.log(Level.SEVERE, sourceMethod + " - Exception while constructing JSON response", je);
        }
    }
}
