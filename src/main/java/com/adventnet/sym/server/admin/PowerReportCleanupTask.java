/*
 * Scheduled task that purges power history older than the retention period from
 * PowerHistoryHandler's settings. It takes its start time and subtracts HISTORY_MAINTAIN_DAYS
 * calendar days from it to get a cutoff. It then deletes rows dated before that cutoff from
 * ComputerUpTimeHistory and ComputerPowerEvtHistory. A missing setting or -1 skips the purge, and
 * every exception is logged rather than thrown to the scheduler.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.report.PowerHistoryHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Calendar;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PowerReportCleanupTask implements SchedulerExecutionInterface
{
	
	public static final String TASK_NAME = "EventLogCleanup";
	private Logger logger = Logger.getLogger(PowerReportCleanupTask.class.getName());
    /**
     * Basic PowerReportCleanupTask Constructor with no args
     */
    public PowerReportCleanupTask(){}
	
    /**
     * This Method will be invoked by the Scheduler to execute the task.
     *@param        taskProps   - Properties of the task.
     */
    @Override
    public void executeTask(Properties taskProps)
    {
    	Long startTime = new Long(System.currentTimeMillis());
    	logger.log(Level.INFO, "********** Power Report Cleanup Task is invoked at "+startTime+" **********");
        try
        {
        	Properties settingsProp = PowerHistoryHandler.getInstance().getSettings();
            // The value is cast to Integer; any other type throws a ClassCastException, which the
            // catch below logs.
            Integer noOfDays = (Integer) settingsProp.get("HISTORY_MAINTAIN_DAYS");
            // Null or -1 keeps all history. A value of 0 sets the cutoff at the start time, so
            // every row dated before the task began is removed.
            if(noOfDays != null && !noOfDays.equals(new Integer(-1))) {
                int days = noOfDays;
            	Calendar cal = Calendar.getInstance();
            	cal.setTimeInMillis(startTime);
            	// Subtracting whole calendar days keeps the time of day: with days = 30, a task
            	// started at 10:00 on the 31st of a month gets a cutoff of 10:00 thirty days
            	// earlier. Calendar handles month lengths for this.
            	cal.add(Calendar.DATE, -1 * days);
            	long deletionTime = cal.getTime().getTime();
            	
            	SyMUtil.getPersistence();
            	// LESS_THAN keeps a row whose DATE equals the cutoff exactly; DATE is compared
            	// with the cutoff as epoch milliseconds.
            	Criteria criteria1 = new Criteria(Column.getColumn("ComputerUpTimeHistory", "DATE"), new Long(deletionTime), QueryConstants.LESS_THAN);
            	DataAccess.delete("ComputerUpTimeHistory", criteria1);
            	
            	// Both tables use the same cutoff, and they are deleted in two separate calls.
            	Criteria criteria2 = new Criteria(Column.getColumn("ComputerPowerEvtHistory", "DATE"), new Long(deletionTime), QueryConstants.LESS_THAN);
            	DataAccess.delete("ComputerPowerEvtHistory", criteria2);
            	logger.log(Level.INFO, "Power report entries beyond " + days+" days has been archived");
            }
        }
        catch (Exception ex)
        {
            // Catching Exception means a failure in either delete still reaches the completion log
            // below.
            logger.log(Level.WARNING, "Caught exception while executing Power report cleanup Task.", ex);
        }
    	Long endTime = new Long(System.currentTimeMillis());
        logger.log(Level.INFO, "********** Power Report Cleanup Task is completed at "+endTime+" **********");
    }

    /**
    * To get the classname that implements this interface.
    */
    @Override
    public String toString()
    {
        return "PowerReportCleanupTask";
    }
}
