/*
 * Pushes agent install or uninstall jobs to a list of devices and tracks them until each one
 * reports back. distributeAgents registers this object as a SoM listener and filters the device
 * list by platform. It then records the run in AgentStatusTracker, marks the task running,
 * schedules one asynchronous task per device and adds each dispatched ID to resourceIds. Status
 * events arriving through computersAgentStatusChanged remove IDs from that list. When the list
 * empties, handleActualTaskCompletion unregisters the listener, cancels the timer, caches the
 * run's counts and clears the per-user progress flags. performPostTaskCompletionActions arms a
 * timeout check that marks a device timed out if it is still pending.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.alerts.AlertConstants;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertsHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.json.simple.JSONArray;

public class AgentDistributor extends AbstractSoMListenerImpl {
	
	/**
	 * Set to true only when the stop flag ends the dispatch loop early.
	 */
	private boolean 	task_complete 			= 	false;
	private boolean 	actual_complete			= 	false;
	private long 		actualTimer				=	-1;
	private Logger		logger					=	Logger.getLogger("AgentInstallerLogger");
	private java.util.Properties props			= 	null;
	private List 		resourceIds 			= 	null;
	/**
	 * Milliseconds to wait for a device's status. The default 600000 is ten minutes, and
	 * som_operation_timeout replaces it when that parameter is set.
	 */
	private int 		timeout 				= 	600000; 
	/**
	 * Stays -1 until distributeAgents reads it. The value 12 selects the uninstall task and
	 * uninstall flags; any other value selects the install ones.
	 */
	private int 		operType				=	-1;
	private Long 		userId					=	null;
	/**
	 * Lock shared by the dispatch loop and computersAgentStatusChanged, so resourceIds is never
	 * changed by both at once; each distributor has its own lock object.
	 */
	private Integer		dataInAccess			=	new Integer(1);
	private boolean 	isSourceAgentRetry		=	false;
	/**
	 * Static, so it is shared by every distributor. It is read only in retry runs, just before the
	 * summary mail.
	 */
	public static boolean isMailToBeSent 		= 	false;
	/**
	 * Holds the per-device timeout checks. After handleActualTaskCompletion cancels it, any
	 * further schedule call throws IllegalStateException.
	 */
	private Timer 		timer 					= 	new Timer();


	public AgentDistributor(java.util.Properties props) {
		this.props = props;
		// Starts empty; IDs are added only as devices are dispatched.
		setResourceIds( new ArrayList() );

	}
	/**
	 * Make the Agent distribution and agent uninstallation as a seperate workflow
	 */
	public void distributeAgents() {
		logger.log(Level.INFO, "Inside distributeAgents Method");
		// Registered before any device is dispatched so no status event is missed; both early
		// returns below unregister it again.
		SoMHandler.getInstance().addSoMListener(this);
		// Get SoM operation timeout value from DB.
		try{
			// A missing parameter or a non-numeric value only gets logged here, and the previous
			// timeout stays in force.
			assignSoMTimeoutValue();
		}catch(Exception ex){
			logger.log(Level.WARNING, "Caught exception while retrieving SoM operation timeout from DB.",ex);
		}
		logger.log(Level.INFO, "SoM operation timeout will be taken as: "+getTimeout());
		try {
			String weTemplateName;
			Long taskID;
			ArrayList deviceArray;
			int operationType;
			Long userID;
			// If operationType is absent, unboxing it into the int field throws, and the outer
			// catch handles that.
			operType 				= (Integer)props.get("operationType");
			userId  				= (Long)props.get("userID");
			operationType			= operType;
			weTemplateName 			= props.getProperty("weTemplateName");
			taskID 					= (Long)props.get("taskId");
			deviceArray 			= (ArrayList)props.get("devices");
			String userName 		= (String)props.get("userName");
			userID 					= userId;
			// Any value under is_source_retry, even false, marks the run as a retry; only a
			// missing key clears the flag.
			isSourceAgentRetry 		= (props.get("is_source_retry")==null?false:true);
			if ( deviceArray == null || deviceArray.isEmpty() ) {
			} else {
				if ( !CustomerInfoUtil.getInstance().isMSP() && !CustomerInfoUtil.getInstance().isSAS() ) {
					// Outside MSP and SAS setups, only platform 1 devices go through
					// distributeAgentToDSRO and are replaced by its result; the other devices stay
					// in the list unchanged. Retry runs pass 17 instead of operType.
					ArrayList winArray 		= 	SoMUtil.getInstance().getresourceListForPlatForm(deviceArray,new Integer[]{1});
					deviceArray.removeAll(winArray);
					winArray				= 	WANAgentInstallerUtil.getInstance().distributeAgentToDSRO(winArray, isSourceAgentRetry?17:operType);
					deviceArray.addAll(winArray);
				} else {
					// let Mac/Linux failure be updated without agent install / uninstall process
					ArrayList macLinList	= 	SoMUtil.getInstance().getresourceListForPlatForm(deviceArray,new Integer[]{2,3});
					// In MSP or SAS setups, platform 2 and 3 devices get a failure remark and
					// leave the run. Only the rest go through distributeAgentToDSRO, whose result
					// replaces the list and may be null.
					deviceArray.removeAll(macLinList);
					AgentUtil agentUtil		=	new AgentUtil();
					agentUtil.addOrUpdateRemarksForManagedComputer(macLinList,
							"dc.som.db.remarks.Mac_Linux_RO_Install_Failure", new Integer(0),SoMUtil.INSTALL_FAILED,null);
					deviceArray 			= 	WANAgentInstallerUtil.getInstance().distributeAgentToDSRO(deviceArray, isSourceAgentRetry?17:operType);
				}
			}
			// A null or empty list, including one emptied by the filtering above, ends the run
			// before any tracker or task update.
			if ( deviceArray == null || deviceArray.size() <= 0 ) {
				logger.log(Level.INFO,"The computer list for processing agent installation is empty");
				SoMHandler.getInstance().removeSoMListener(this);
				return;
			} else {
				if ( isSourceAgentRetry ) {
					logger.log(Level.INFO,"Source of Agent Installation is Retry Task");
					// A retry run is refused while the tracker still holds resources under the
					// system user ID.
					List retryResourceIds		=	AgentStatusTracker.getInstance().getResourceIdsForUserId(DCCoreUserHandler.getDCSystemUserId());
					if ( retryResourceIds != null && !retryResourceIds.isEmpty() ) {
						logger.log(Level.SEVERE,"Already an Retry Agent Task is running.");
						// Removes the SoM listener before returning, so this instance does not stay
						// registered.
						SoMHandler.getInstance().removeSoMListener(this);
						return;
					}
				}
				// The tracker entry is created before dispatch, so that status updates and
				// updateInstallationResultOnExit can find it.
				AgentStatusTracker.getInstance().addOrUpdateTrakerEntry(userId,deviceArray,operationType);
				// update the task status as running
				Properties taskProperties = new Properties();
				taskProperties.put( "STATUS" , "RUNNING" );
				taskProperties.put( "STARTTIME" , new Long(System.currentTimeMillis()) );			
				TaskUtil.getInstance().updateTaskDetails(taskID,taskProperties);

				int size 				= 	deviceArray.size();
				// AgentTaskListener receives this distributor in props under installContextObj,
				// along with the device count.
				props.put("installContextObj",this);
				AgentTaskListener al 	= 	new AgentTaskListener(props, size);
				// handleActualTaskCompletion resets this flag to false.
				if ( operationType == 12 ) {
					SyMUtil.updateUserParameter(userID, "agent_uninstallation_inprogress", "true");
				} else {
					SyMUtil.updateUserParameter(userID, "agent_installation_inprogress", "true");
				}
				logger.log(Level.INFO,"The devicelist size for processing agent installation is "+size);
				// Status events wait until every device is dispatched and added to the pending list.
				synchronized( dataInAccess ) {
				for ( int i = 0; i < size; i++ ) {
					// The stop flag is reread before each device, so a stop takes effect between
					// dispatches. Devices already dispatched stay in resourceIds.
					String executeWF = SyMUtil.getUserParameter(userID,"stop_agent_workflow");
					if (executeWF != null && executeWF.equals("true")) {
						logger.log(Level.INFO,"The agent installation process is stopped by the end user / client");
						this.setTask_complete(true);
						handleAllTasksCompletion(props);
						break;
					}
					try {
						Long deviceId 			= (Long)deviceArray.get(i);
						Properties prop = new Properties();
						HashMap taskInfoMap = new HashMap();
						prop.put("resourceId", deviceId);
						prop.put("taskId", taskID);
						prop.put("is_source_retry", isSourceAgentRetry );
						if ( userName != null )
						{
							prop.put("userName",userName);
						}
						else
						{
							// Used when the caller supplied no user name.
							prop.put("userName","DC-SYSTEM-USER");
						}
						String className = null;
						if ( operationType == 12 ) {
							taskInfoMap.put("taskName", "AgentUninstallTask");
							className = "com.adventnet.sym.server.agent.task.AgentUnInstallTask";
						} else {
							taskInfoMap.put("taskName", "AgentInstallTask");
							className = "com.adventnet.sym.server.agent.task.AgentInstallTask";
						}
						taskInfoMap.put("schedulerTime", System.currentTimeMillis());
						if ( isSourceAgentRetry) {
							// Retry runs use their own pool, separate from regular runs.
							taskInfoMap.put("poolName","retrySomPool");
						} else {
							taskInfoMap.put("poolName","somPool");
						}
						prop.put("listener", al);
						logger.log(Level.FINEST,"Task info  which is passed to Scheduler.executeAsynchronously(): "+ taskInfoMap + " and with userProps :: " + prop);
						ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(className, taskInfoMap, prop);
						// The ID is added only after executeAsynchronously returns. If that call
						// throws, the device never enters resourceIds, so completion does not wait
						// for it.
						getResourceIds().add( deviceId ); 
					} catch (Exception ex) {
						logger.log(Level.WARNING, "Error while executing the task " + weTemplateName, ex);
					}
				}
				}
				// updates the task status as complete
				Properties taskStatusProps = new Properties();
				// COMPLETED here means every device was dispatched. Agent results are tracked
				// separately through resourceIds and status events.
				taskStatusProps.put( "STATUS" , "COMPLETED" );
				taskStatusProps.put( "COMPLETIONTIME" , new Long(System.currentTimeMillis()) );			
				TaskUtil.getInstance().updateTaskDetails(taskID,taskStatusProps);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured while executing the agent install/uninstall workflow ",e);
			// Any exception in the workflow drops this user's tracker entry.
			AgentStatusTracker.getInstance().removeTrackerEntry(userId);
		}
		
		logger.log(Level.INFO, "End Of distributeAgents Method");

	}

	private void assignSoMTimeoutValue() {
		String tValStr = SyMUtil.getSyMParameter("som_operation_timeout");
		if(tValStr != null){
			// Minutes become milliseconds; for example, "15" gives 15*60*1000 = 900000. The result
			// stays within int range up to 35791 minutes.
			int tval = Integer.parseInt(tValStr);
			setTimeout(tval*60*1000);
		}
	}
 
	
	/**
	 * Holding dataInAccess makes events wait until distributeAgents has dispatched every device.
	 * An event for an ID not in resourceIds still updates the tracker. Completion fires once a
	 * batch leaves the list empty, while an empty or null batch returns before that check.
	 */
	public void computersAgentStatusChanged(SoMEvent[] somEvents) {
		if ( somEvents == null || somEvents.length == 0 ) {
			return;
		}
		synchronized( dataInAccess ) {
			int size = somEvents.length;
			for ( int s = 0; s < size; s++ ) {
				SoMEvent somEvent 			= 	somEvents[s];
				Long resId 					= 	somEvent.resourceID;
				java.util.Properties resourceProperties 	= 	somEvent.resourceProperties;
				getResourceIds().remove(resId);
				AgentStatusTracker.getInstance().updateAgentStatusEntry(resId, resourceProperties);
			}
			// The null check covers a list cleared through setResourceIds(null).
			if ( getResourceIds() != null && getResourceIds().isEmpty() ) {
				handleActualTaskCompletion();
			}
		}
	}

	/**
	 * Marks every still-pending resource as timed out for this run's operType and retry flag, then
	 * pushes the result to the tracker. resourceIds is left unchanged, so completion still waits
	 * for status events.
	 */
	public void updateFailedStatus(String userName) throws SyMException{
		int size = resourceIds.size();
		AgentUtil agntUtil = new AgentUtil();
		for ( int s = 0; s < size; s++ ) {
			Long resId = (Long)resourceIds.get(s);
			Properties prop = agntUtil.updateOperationTimedOutState(resId, operType, isSourceAgentRetry, userName);
			AgentStatusTracker.getInstance().updateAgentStatusEntry(resId, prop);
		}
	}
	
	/**
	 * Copies the tracker's counts into the cached Hashtable installationResultOnExit, keyed by
	 * user ID. It reuses and overwrites any Properties already stored for that user. A null result
	 * from the tracker skips everything.
	 */
	private synchronized void updateInstallationResultOnExit(Long userId) {
		Object[] instResult = AgentStatusTracker.getInstance().getAgentActionStatus(userId);
		java.util.Properties props = null;
		if ( instResult != null ) { 
			Hashtable installationResultOnExit = (Hashtable)ApiFactoryProvider.getCacheAccessAPI().getCache("installationResultOnExit", 2);
			if ( installationResultOnExit == null ) {
				installationResultOnExit = new Hashtable(); 
			} else { 
				props = (java.util.Properties)installationResultOnExit.get(userId);
			} 
			if ( props == null ) {
				props = new java.util.Properties();
			}
			// The tracker array holds total, completed, operation type, success and failed counts
			// at indexes 0 to 4.
			Integer totalCnt 	=	(Integer)instResult[0];
			Integer completedCnt 	=	(Integer)instResult[1];
			Integer opType		=	(Integer)instResult[2];
			Integer successCnt	=	(Integer)instResult[3];
			Integer failedCnt	=	(Integer)instResult[4];
			props.setProperty("OPERATION_TYPE", opType.toString());
			props.setProperty("TOTAL", totalCnt.toString());
			props.setProperty("COMPLETED", completedCnt.toString());
			props.setProperty("FAILED", failedCnt.toString());
			props.setProperty("SUCCESS", successCnt.toString());
			logger.log(Level.INFO, "props: "+props);
			installationResultOnExit.put(userId, props);
			ApiFactoryProvider.getCacheAccessAPI().putCache("installationResultOnExit", installationResultOnExit, 2);
			try {
				if ( isSourceAgentRetry ) {
					logger.log(Level.INFO, "Retry Agent Summary: " + installationResultOnExit.get(userId));
					new DCEventLogUtil();
					String i18n				=	"dc.admin.event_logs.db.Retry_Summary";
					// For example, total 5, completed 5, success 3 and failed 2 give
					// "5@@@5@@@3@@@2".
					String remarksArgs		=	totalCnt+"@@@"+completedCnt+"@@@"+successCnt+"@@@"+failedCnt;
					AlertsUtil.getInstance().addAlert(AlertConstants.SOM_GENERAL_RUN_TIME_INFO, i18n, remarksArgs);
					Properties meTrackParams = new Properties();
					meTrackParams.put("paramValue", "RetryInstallCompCount");meTrackParams.put("incrementBy", successCnt);METrackParamManager.incrementMETrackParams("RetryInstallCompCount", successCnt.intValue());
					AgentUtil agentUtil		= 	new AgentUtil();
					List resourceIDs 			= agentUtil.getAgentRetryNotExpiredResourceIDs(1);
					logger.log(Level.INFO, "After Retry Agent, Resource ID for which the agent installation failed is "+resourceIDs);
					// Mail goes out only when the static flag is set and AgentUtil reports
					// resources whose retry has not expired.
					if ( isMailToBeSent) {
						if ( resourceIDs != null && !resourceIDs.isEmpty() ) {
							logger.log(Level.INFO, "Sending Retry Agent Summary via Mail.");
							JSONObject obj = new JSONObject();
							obj.put("resIds", JSONArray.toJSONString(resourceIDs));
							obj.put("Email", agentUtil.getRetryAgentConfigDO().getRow("RetryAgentConfig").get("ALERT_EMAIL_ID"));
							obj.put("TaskID", this.props.get("taskId"));
							obj.put("Subject", "Desktop Central Agent Installation Status");
							obj.put("FAILED", failedCnt.toString());
							obj.put("SUCCESS", successCnt.toString());
							DCEMailAlertsHandler.getInstance().sendEMailAlerts("retry-agent-alert", "AgentRetry", obj);
						} else {
							logger.log(Level.INFO, "Resource ID obtained is empty. So will not send mail.");
						}
					}
				}
			} catch( Exception ex ) {
				// Alert or mail failures are only logged; the cache was already updated above.
				logger.log(Level.SEVERE, "Exception in sending the mail", ex);
			}
		}
	}
	public void handleActualTaskCompletion() {
		logger.log(Level.INFO,"Removing the agent distributor som listener from registered list. User ID -> "+userId);
		// Unregistering and cancelling the timer come first, so no further event or timeout check
		// acts on this run.
		SoMHandler.getInstance().removeSoMListener(this);
		getTimer().cancel();
		// Must run before removeTrackerEntry, because it reads this user's counts from the
		// tracker.
		updateInstallationResultOnExit(userId);
		AgentStatusTracker.getInstance().removeTrackerEntry(userId);
		try {
			if ( operType == 12 ) {
				SyMUtil.updateUserParameter(userId, "agent_uninstallation_inprogress", "false");
			} else { 
				SyMUtil.updateUserParameter(userId, "agent_installation_inprogress", "false");
			}
			SyMUtil.updateUserParameter(userId,"stop_agent_workflow","false");
		} catch ( SyMException e) { 
			// A failure to reset the flags is only printed and does not stop completion.
			e.printStackTrace();
		}
		logger.log(Level.INFO,"The agent installation process is completed for the devices");
	}
	

	/**
	 * Runs once per scheduled resource. It marks the resource timed out only if the resource is
	 * still in resourceIds, and it does not remove the resource from that list.
	 */
	private class AgentTrackerTask extends TimerTask{
		private Properties resourceProps;
		
		public AgentTrackerTask(Properties resourceProps){
			this.resourceProps = resourceProps;
		}
		
		public void run() {
			Long resourceID = (Long)resourceProps.get("resourceId");
			String userName = (String)resourceProps.get("userName");
			if(getResourceIds().contains(resourceID)){
				// Yet to receive data
				logger.log(Level.INFO, "Resource ID "+resourceID+" Installation data not received for "+timeout/60000+" minutes ");
				logger.log(Level.INFO, "Updating operation timed out state for resource id "+resourceID);
				Properties prop = (new AgentUtil()).updateOperationTimedOutState(resourceID, operType, isSourceAgentRetry, userName);
				AgentStatusTracker.getInstance().updateAgentStatusEntry(resourceID, prop);
			}
		}
	}
	
	/**
	 * This method is used to perform the actions after the individual task gets completed
	 */
	
	public void performPostTaskCompletionActions(Properties resourceProps) {
		try {
			// Each call schedules its own check getTimeout() ms after the call; with the default,
			// that is 600000 ms later.
			getTimer().schedule(new AgentTrackerTask(resourceProps), getTimeout());
		} catch ( IllegalStateException ex ) {
			// The run has already completed, so no resource is pending any more.
			logger.log(Level.FINE, "Run already completed; timeout check not scheduled.");
		}
	}
	
	public boolean isTask_complete() {
		return task_complete;
	}
	
	public void setTask_complete(boolean task_complete) {
		this.task_complete = task_complete;
	}
	
	
	/**
	 * This method is used to handle all the tasks completion activity
	 */
	
	public void handleAllTasksCompletion(Properties resourceProps) {
		// Called from the dispatch loop when the stop flag is set, with the run's props. It
		// schedules an AsynSoMTask with operationType 6005, passing this distributor in as
		// agentDistributor.
		String userName = (String)resourceProps.get("userName");
		java.util.Properties userProps = new java.util.Properties();
		userProps.put("operationType", 6005);
		userProps.put("userName",userName);
		userProps.put("agentDistributor", this);
		HashMap taskInfoMap = new HashMap();
        taskInfoMap.put("taskName", "AsynSoMTask");
        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
        String taskClassName = "com.adventnet.sym.server.admin.task.AsynSoMTask";
        logger.log(Level.INFO,"----------------AgentDistributor AsynSoMTask() User Properties : {0} -----------------",new Object[]{userProps});
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, userProps);
        logger.info("Asynchronous AsynSoMTask called..");
	}
	
	public long getActualTimer() {
		return actualTimer;
	}
	
	public void setActualTimer(long actualTimer) {
		this.actualTimer = actualTimer;
	}
	
	public List getResourceIds() {
		// Returns the live list, not a copy; distributeAgents adds to it and status events remove
		// from it.
		return resourceIds;
	}
	
	public void setResourceIds(List resourceIds) {
		this.resourceIds = resourceIds;
	}
	
	public Timer getTimer() {
		return timer;
	}
	
	public void setTimer(Timer timer) {
		this.timer = timer;
	}
	
	public int getTimeout() {
		return timeout;
	}
	
	public void setTimeout(int timeout) {
		// Takes milliseconds, the same unit that the timer schedule uses.
		this.timeout = timeout;
	}

}
