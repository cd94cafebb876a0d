/*
 * The three cleanups run in a fixed order inside one try block, so a failure in one skips the rest
 * and the extra monthly tasks. The extra tasks are class names looked up under
 * DC_GLOBALMONTHLYTASK_CLASS, instantiated by reflection and run one after another.
 */
package com.adventnet.sym.server.admin.task;

import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.ProductClassLoader;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <code>DCGlobalMonthlyTask</code> is a monthly scheduler class.
 * It cleans up deleted custom group metadata, deleted patches and deleted package details,
 * and executes other available implementations
 */
public class DCGlobalMonthlyTask implements SchedulerExecutionInterface   {

		/**
		 * Constant indicating the name of the scheduler
		 */
		public static final String TASK_NAME = "DCGlobalMonthlyTask";
		
		private Logger logger = Logger.getLogger(DCGlobalMonthlyTask.class.getName());

	/**
	 * Default constructor
	 */
	public DCGlobalMonthlyTask(){
		logger.log(Level.INFO,"DCGlobalMonthlyTask() instance created.");
	}

	@Override
	public void executeTask(Properties taskProps) {
		// Only used to log the invocation time.
		Long currTime = new Long(System.currentTimeMillis());
		logger.log(Level.INFO,"DCGlobalMonthlyTask is invoked at "+SyMUtil.getDate(currTime));
		try{
			PatchConfigUtil pcgUtil = new PatchConfigUtil();
			new CustomGroupingHandler().deletedCgMetaDataCleanup();
                        pcgUtil.cleanupDeletedPatches();
						SWPackageUtil.getInstance().cleanupDeletedPackagesDetails();
						executeOtherGlobalMonthlyTasks();
		}catch(Exception e){
			// The stack trace goes to standard error, and the log message names test group data
			// whichever cleanup failed.
			e.printStackTrace();
			logger.log(Level.WARNING,"Error while cleaning test group data");
		}
	}
	
	/**
	 * Method containing implementation/call to other <GlobalMonthlyTask>
	 */
	private void executeOtherGlobalMonthlyTasks() {
		logger.log(Level.INFO, "Calling other GlobalMonthlyTask classes");
		String[] monthlyTaskClasses;
		GlobalMonthlyTask monthlyTaskInstance=null;
		try {
			monthlyTaskClasses = ProductClassLoader.getMultiImplProductClass("DC_GLOBALMONTHLYTASK_CLASS");
			// The catch sits outside the loop, so an exception from one class stops the remaining
			// classes. Each class needs an accessible no-argument constructor and must implement
			// GlobalMonthlyTask, or the cast fails.
			for (String monthlyTaskClass : monthlyTaskClasses) {
				monthlyTaskInstance = (GlobalMonthlyTask) Class.forName(monthlyTaskClass).newInstance();
				monthlyTaskInstance.executeTask();
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Caught exception while calling GlobalMonthlyTask classes", ex);
		}
		logger.log(Level.INFO, "finished calling other GlobalMonthlyTask classes");
	}

	@Override
	public String toString()
	{
		// Gives the scheduler name constant as the text form of the task.
		return TASK_NAME;
	}

	
}
