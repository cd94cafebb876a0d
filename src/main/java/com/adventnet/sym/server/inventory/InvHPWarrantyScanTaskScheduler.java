/*
 * Runs one pass of the scheduled HP warranty scan. It reads the scheduler class ID from the task
 * properties, loads the task's details, and copies the customer and the technician onto the shared
 * InvHPWarrantyScanUtil singleton before asking it for any work. If no earlier job is pending, it
 * starts a new warranty scan; otherwise it polls that job and, once the job is finished, schedules
 * result processing.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

public class InvHPWarrantyScanTaskScheduler implements
		SchedulerExecutionInterface {

	private Logger logger = Logger.getLogger("InventoryLog");
	private String sourceClass = "InvHPWarrantyScanTaskScheduler";

	@Override
	public void executeTask(Properties prop) {
		String sourceMethod = "executeTask";
		SyMLogger.info(logger, sourceClass, sourceMethod , "********************Inventory Warranty Scan Scheduled Task Starts********************");
		TaskUtil taskUtil = TaskUtil.getInstance();
		// The value is in whole seconds since the epoch and is only used in the log message below.
		Long schedulerExecuitonTime = new Long(System.currentTimeMillis() / 1000L);
		SyMLogger.info(logger, sourceClass, sourceMethod , "executeTask() invoked at " + schedulerExecuitonTime);
		try {
			// Getting the scheduler class id
			Long classID = Long.valueOf((String) prop.get("schedulerClassID"));
			
			// This method retrieves and returns the details of the schedule task using the class id
			DataObject taskDetailsDO = taskUtil.getSchTaskDetailsDO(classID);
			// Fetching the customer id
			if (taskDetailsDO.containsTable("TaskToCustomerRel")) {
				Row  taskToCustRelRow = taskDetailsDO.getRow("TaskToCustomerRel");
				if(taskToCustRelRow != null){
					// Both IDs are set on the singleton before executeWarrantyScan or
					// getStatusOfPreviousJob is called, so those calls see this task's customer
					// and technician.
					InvHPWarrantyScanUtil.getInstance().customerID = (Long) taskToCustRelRow.get("CUSTOMER_ID");
				}
			}
			// Fetching the technician id
			if (taskDetailsDO.containsTable("TaskToUserRel")) {
				Row row = taskDetailsDO.getRow("TaskToUserRel");
				if(row != null){
					// The stored technician is the login ID looked up from the row's USER_ID, not
					// the user ID itself.
					InvHPWarrantyScanUtil.getInstance().technicianID = DCCoreUserHandler.getLoginIDForUserID((Long)row.get("USER_ID"));
				}
			}
			// Getting proxy values
			Properties proxyProps = ApiFactoryProvider.getServerSettingsAPI().getProxyConfiguration();
			
			if(!InvHPWarrantyScanUtil.getInstance().isPreviousJobPending()){
				SyMLogger.info(logger, sourceClass, sourceMethod, "No job is submitted till now. Going to create a new warranty job" );
				
				Hashtable deviceDetails = new Hashtable();
				
				// Executing the hp warranty scan
				InvHPWarrantyScanUtil.getInstance().executeWarrantyScan(deviceDetails, proxyProps);
			}else{
				SyMLogger.info(logger, sourceClass, sourceMethod, "Previous job is pending to check status. So going to check status of that one." );
				boolean isFinished = InvHPWarrantyScanUtil.getInstance().getStatusOfPreviousJob(proxyProps);
				if(isFinished){
					SyMLogger.info(logger, sourceClass, sourceMethod, "Previous job is completed. so going to schedule the result processing scheduler so that it will starts its execution in next 5 minutes." );
					
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(new Date(System.currentTimeMillis()));
					// Calendar is lenient by default, so adding 5 past the hour rolls over, e.g.
					// 10:58 becomes 11:03.
					calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 5);
					InvHPWarrantyScanUtil.getInstance().scheduleHPWarrantyResultProcessingTask(calendar, "minutes", 5);
				}
			}
		
			SyMLogger.info(logger, sourceClass, sourceMethod , "********************Inventory Warranty Scan Scheduled Task Ends********************");
			SyMLogger.info(logger, sourceClass, sourceMethod , "Inventory Warranty Scan Task Scheduled.");
		} catch (Exception ex) {
			// On any failure, the stored HP_JOB_ID parameter is dropped and the result processing
			// scheduler is disabled.
			InvDBUtil.getInstance().deleteInvParameter("HP_JOB_ID");
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception  while executing task: InvHPWarrantyScanTaskScheduler", ex);
			InvHPWarrantyScanUtil.getInstance().disableResultProcessingScheduler();
		}
		// This line is logged whether or not an exception was caught.
		SyMLogger.info(logger, sourceClass, sourceMethod, "Completed execution of task InvHPWarrantyScanTaskScheduler.");
	}
}
