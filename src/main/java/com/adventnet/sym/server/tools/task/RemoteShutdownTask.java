/*
 * Runs a scheduled remote power operation against a list of computers and records the outcome for
 * each computer. executeTask checks that CLIENTS is non-empty. initiateRemoteShutdown then builds
 * one RemoteShutdownTaskDetails request, dispatches it to each resource over NIO or as WMI
 * commands, and writes a ResourceShutdownStatus row per resource through populateShutdownStatus,
 * which inserts or updates by RESOURCE_ID. The static RemoteResourceUtil.stopShutdownAction flag
 * is polled before each computer and cleared once the loop ends, after which the task is marked
 * finished. Failures escaping the loop are logged as an event against the task owner.
 */
package com.adventnet.sym.server.tools.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.tools.RemoteShutdownUtil;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteShutdownTask implements SchedulerExecutionInterface {

	private Logger logger = Logger.getLogger("RemoteShutdownLogger");

	public void executeTask(Properties taskProps) {

		Long startTime = System.currentTimeMillis();
		logger.log(Level.INFO, "RemoteShutdownTask : executeTask() is invoked at {0}", startTime);
		
		logger.log(Level.INFO, "Executing RemoteShutdownTask");
		String tskName = (String) taskProps.get("TASK_NAME");
		Integer operation = (Integer) taskProps.get("OPERATION");
		String userName = (String) taskProps.get("OWNER");
		
		String operationName = RemoteShutdownUtil.getInstance().getOperationInStr(operation);
		// The remarks arguments join the operation name and the task name with @@@, so operation
		// name X and task T give X@@@T, which is passed to the failure event below.
		Object remarksArgs = operationName + "@@@" + tskName;
		
		try {
			List clients = (List) taskProps.get("CLIENTS");
			// An absent or empty list returns before any request, status row or task-finished
			// update is written.
			if (clients == null || clients.size() <= 0) {
				logger.log(Level.WARNING, "No clients are sent to perform shutdown task");
				return;
			}
		
			// The Properties object is passed directly because Properties is a Hashtable, and
			// initiateRemoteShutdown reads the same keys from it.
			initiateRemoteShutdown(taskProps);
			
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while executing RemoteShutdownTask.", ex);
			try
			{
				// Reached for any exception thrown out of initiateRemoteShutdown, including a
				// failed status write, so the event is raised for the whole task even if some
				// computers were already processed.
				DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_SHUTDOWN_OPERATION_FAILED, userName, null, "dc.rs.rsAction.operExecFailed", remarksArgs, true);
			}
			catch(Exception exp)
			{
				logger.log(Level.WARNING, "Caught Excetpion on Even logging details : {0}", exp);
			}
			return;
		}
		logger.log(Level.INFO, "Finished Executing RemoteShutdownTask : executeTask()");
	}

	
	/**
	 * This function builds the RemoteShutdownTaskDetails request and then initiates the shutdown operation on each client.
	 * @param shutdownHash
	 * @throws Exception
	 */
	private void initiateRemoteShutdown(Hashtable shutdownHash)  throws Exception{

		List clients = (List) shutdownHash.get("CLIENTS");
		Integer operation = (Integer) shutdownHash.get("OPERATION");
		Integer mode = (Integer) shutdownHash.get("MODE");
		Integer timeOut = (Integer) shutdownHash.get("TIMEOUT");
		String message = (String) shutdownHash.get("MESSAGE");
		String messageTitle = (String)shutdownHash.get("MESSAGE_TITLE");
		
		Boolean skipEnabled = (Boolean)shutdownHash.get("SKIP_ENABLED");
		String tskName = (String) shutdownHash.get("TASK_NAME");
		Boolean postponeEnabled = (Boolean)shutdownHash.get("POSTPONE_ENABLED");
		// The task ID is looked up by name; it is stored in the request row and used at the end to
		// mark the task finished.
		Long taskID = TaskUtil.getInstance().gettaskID(tskName);


		// This single request object is built once and reused for every client; only the NIO path
		// sends it, while the WMI path sends command strings built from shutdownDetailHash.
		DataObject requestDO = SyMUtil.getPersistence().constructDataObject();
		Row remshutrow = new Row ("RemoteShutdownTaskDetails");

		remshutrow.set("TASK_ID", taskID);
		remshutrow.set("OPERATION", operation);
		remshutrow.set("SHUTDOWN_MODE", mode);//NO I18N
		remshutrow.set("SHUTDOWN_TIMEOUT", timeOut);//NO I18N
		remshutrow.set("SHUTDOWN_MESSAGE", message);//NO I18N
		remshutrow.set("SHUTDOWN_MESSAGE_TITLE", messageTitle);//NO I18N
		remshutrow.set("SKIP_ENABLED", skipEnabled);//NO I18N
		remshutrow.set("POSTPONE_ENABLED", postponeEnabled);//NO I18N
		requestDO.addRow(remshutrow);
		
		// One timestamp is taken for the whole run, so every computer gets identical status and
		// initiation times.
		Long currentTime = System.currentTimeMillis();
		logger.log(Level.INFO, "Going to Initiate the shutdown operation {0} ", operation);
		for (int index=0; index<clients.size(); index++) {
			// Checked before each computer so that a run can be halted midway; computers not yet
			// reached get no status row.
			if (RemoteResourceUtil.stopShutdownAction) {
				logger.log(Level.INFO, "Stop Shutdown is true.  Exiting from loop!!");
				break;
			}
			Row row = new Row("ResourceShutdownStatus");
			Long resourceId = (Long)clients.get(index);
			row.set("RESOURCE_ID", resourceId);
			// In demo mode nothing is sent: each computer waits three seconds and is then recorded
			// as initiated.
			if(ApiFactoryProvider.getDemoUtilAPI().isDemoMode()){
				
				Thread.sleep(3000);
				row.set("STATUS", new Integer(2));
				row.set("STATUS_UPDATE_TIME", currentTime);
				row.set("LAST_ACTION_INITIATED_ON", currentTime);
				row.set("REMARKS", "dc.tools.remoteShutdown.Operation_initiated");
			}else{
			Hashtable shutdownDetailHash = new Hashtable();
			shutdownDetailHash.put("OPERATION", operation);
			shutdownDetailHash.put("MODE", mode);
			shutdownDetailHash.put("TIMEOUT", timeOut);
			shutdownDetailHash.put("MESSAGE", message);
			shutdownDetailHash.put("MESSAGE_TITLE", messageTitle);
			boolean executed = true;

			try {				
					if(AgentRequestHandler.getInstance().isNIOEnabled()) {	
						executed = RemoteResourceUtil.getInstance().executeApplicationNIO(resourceId , "REMOTE_SHUTDOWN", requestDO );
					
					}else{

					// Hibernate (4) and standby (5) need two WMI calls
					if (operation.intValue() != 4 && operation.intValue() != 5) {
						String command = RemoteShutdownUtil.getInstance().getWMICommand(shutdownDetailHash);
						executed = RemoteResourceUtil.getInstance().executeCommand(resourceId, "REMOTE_SHUTDOWN", command);
					} else {
						logger.log(Level.INFO, "Operation is hibernate or standby.  Operation Code : {0}", operation);
						// COMMAND_INDEX selects which of the two commands getWMICommand builds;
						// the second is sent only if the first succeeded, and executed then
						// reflects the second call.
						shutdownDetailHash.put("COMMAND_INDEX", new Integer(1));
						String command = RemoteShutdownUtil.getInstance().getWMICommand(shutdownDetailHash);
						
						logger.log(Level.INFO, "Going for 1st WMI call");
						executed = RemoteResourceUtil.getInstance().executeCommand(resourceId, "REMOTE_SHUTDOWN", command);
						logger.log(Level.INFO, "1st WMI call has been executed with return value : {0}", executed);
						
						if (executed) {
							shutdownDetailHash.put("COMMAND_INDEX", new Integer(2));
							command = RemoteShutdownUtil.getInstance().getWMICommand(shutdownDetailHash);
							
							logger.log(Level.INFO, "Going for 2nd WMI call");
							executed = RemoteResourceUtil.getInstance().executeCommand(resourceId, "REMOTE_SHUTDOWN", command);
							logger.log(Level.INFO, "2nd WMI call has been executed with return value : {0}", executed);
						}
				}
					
				}
				// Status 2 is paired with the initiated remark and 3 with the failure remark; a
				// false result from any dispatch path lands in the failure case.
				if (executed) {
					row.set("STATUS"  , new Integer(2));
					row.set("REMARKS" , "dc.tools.remoteShutdown.Operation_initiated");					
				} else {
					row.set("STATUS", new Integer(3));
					row.set("REMARKS", "dc.tools.remoteShutdown.Operation_initiation_failed");
				}
			}catch (Exception ex) {
				logger.log(Level.INFO, "Exception occured while Executing WMI for client " + resourceId + ".\nException : " + ex.getMessage());
				String exMsg = ex.getMessage();
				String strResponse = ex.getMessage();
				// When the message contains this text, the remark is prefixed with a note that the
				// operation is unsupported on that Windows version; otherwise the raw exception
				// message becomes the remark.
				if (exMsg != null && exMsg.contains("storage control block address is invalid")) {
					strResponse = "Remote shutdown is not supported in windows 2000.  " + exMsg;
				}
				row.set("STATUS", new Integer(3));
				row.set("REMARKS", strResponse);
			}
			// These fields are set only on the non-demo path; demo rows set their own times and
			// leave LAST_OPERATION unset.
			row.set("LAST_OPERATION", operation);
			row.set("STATUS_UPDATE_TIME", currentTime);
			row.set("LAST_ACTION_INITIATED_ON", currentTime);
		}
			// A failed status write is rethrown with only its message, which ends the loop: later
			// computers are skipped, the stop flag is not cleared and the task is not marked
			// finished.
			try {
				//Add/Update the row in ResourceShutdownStatus
				populateShutdownStatus(row);
				
				//Update the tools action status of the computer
				ToolsCommonUtil.getInstance().setToolsActionStatus(resourceId, 4, currentTime);

			} catch (Exception ex) {
				logger.log(Level.WARNING, "Error in populating shutdown status for computer : " + resourceId + " Exception occured is : \n", ex);
				throw new Exception(ex.getMessage());
			}
		}

		//Update the task status to FINISHED
		RemoteResourceUtil.stopShutdownAction = false;
		// Reached only when the loop ends without an exception escaping it; the flag reset above
		// makes a stop request apply to this run alone.
		ToolsCommonUtil.getInstance().updateTaskToFinished(taskID);
	}

	/**
	 *
	 * This method is used to update the ResourceShutdownStatus table.
	 *
	 * @throws SyMException,DataAccessException If failed to update the Action entrys.
	 */
	public void populateShutdownStatus(Row row)
		throws SyMException, DataAccessException, Exception {
		Column col = Column.getColumn("ResourceShutdownStatus", "RESOURCE_ID");	//NO I18N
		Criteria cri = new Criteria(col, (Long) row.get("RESOURCE_ID"), QueryConstants.EQUAL);	//NO I18N

		// An empty result means this computer has no row yet, so the passed row is inserted as is;
		// otherwise the first matching row is updated field by field.
		DataObject dobj = SyMUtil.getPersistence().get("ResourceShutdownStatus", cri);	//NO I18N
		logger.log(Level.FINE, "DataObject retrieved : " + dobj);
		if (dobj.isEmpty()) {
			dobj.addRow(row);

			synchronized (dobj) {
				SyMUtil.getPersistence().add(dobj);
			}

			logger.log(Level.INFO, "Row added to DB : " + row);
		} else {
			Row dbRow = dobj.getRow("ResourceShutdownStatus");	//NO I18N
			
			//LAST_OPERATION is only copied when it is not the default value zero
			Integer lastOperation = (Integer)row.get("LAST_OPERATION");
			// Zero and -1 act as keep-existing markers, so a row carrying them leaves the stored
			// LAST_OPERATION or LAST_ACTION_INITIATED_ON untouched. STATUS, STATUS_UPDATE_TIME and
			// REMARKS are overwritten in every case.
			if (lastOperation.intValue() != 0) {
				dbRow.set("LAST_OPERATION", row.get("LAST_OPERATION"));
			}
			dbRow.set("STATUS", row.get("STATUS"));//NO I18N
			dbRow.set("STATUS_UPDATE_TIME", row.get("STATUS_UPDATE_TIME"));//NO I18N
			
			//LAST_ACTION_INITIATED_ON is only copied when it is not -1
			Long lastActionInitOn = (Long)row.get("LAST_ACTION_INITIATED_ON");
			if (lastActionInitOn.longValue() != -1) {
				dbRow.set("LAST_ACTION_INITIATED_ON", row.get("LAST_ACTION_INITIATED_ON"));//NO I18N
			}
			dbRow.set("REMARKS", row.get("REMARKS"));//NO I18N
			dobj.updateRow(dbRow);

			synchronized (dobj) {
				SyMUtil.getPersistence().update(dobj);
			}

			logger.log(Level.FINE, "Updated DB with row : " + dbRow);
		}
	}
}
