/*
 * Deletes stored remote event log data as a scheduled job. For each customer ID read from the
 * database, it resolves that customer's event log directory and removes it if present. It then
 * deletes every row of the RemoteEventLogs table. Start and completion times are logged around the
 * work, and any exception is logged rather than thrown.
 */
package com.adventnet.sym.server.tools.task;

import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.tools.eventmanager.RemoteEventLogFileHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scheduler task that cleans up the stored Remote Event Log files and records.
 */
public class RemEventLogFilesCleanUpTask implements SchedulerExecutionInterface
{

    /**
     * Constant of the Remote Event Logs Task.
     */
    public static final String TASK_NAME = "RemoteEventLogFilesCleanUp";
    private Logger logger = Logger.getLogger("RemoteEventViewerLogger");

    /**
     * For handling the Remote Event Logs Task properties.
     *
     * @param taskProps
     */
    @Override
    public void executeTask(Properties taskProps)
    {
        Long startTime = System.currentTimeMillis();
        logger.log(Level.INFO, "######################## Remote Event Logs Cleanup Task is invoked at {0} ########################", startTime);
        try
        {
            // There is one directory per customer; with no customers the loop does nothing, but
            // the table is still cleared below.
            Long[] customerIds = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();

            for(int count = 0; count < customerIds.length; count++)
            {
                String rootPath1 = RemoteEventLogFileHandler.getInstance().getEventLogsDirectory(customerIds[count]);
                // The existence check only decides which message is logged; a missing directory is
                // not an error and the loop moves on to the next customer.
                if(ApiFactory.getFileAccessAPI().isDirectory(rootPath1))
                {
                    ApiFactory.getFileAccessAPI().deleteDirectory(rootPath1);
                    logger.log(Level.SEVERE, "Directory Found as - {0} and Deleted", rootPath1);
                }
                else
                {
                    logger.log(Level.SEVERE, "No Directory Found as - {0}", rootPath1);
                }
            }
			
            /* we also need to delete all the remote event logs records. */
            DeleteQuery dquery = new DeleteQueryImpl("RemoteEventLogs");
            // The delete query has no criteria, so it removes the RemoteEventLogs rows of every
            // customer; it runs only if every directory step above completed without throwing.
            SyMUtil.getPersistence().delete(dquery);
        }
        catch (Exception ex)
        {
            // A failure is only logged, so the scheduler sees a normal return and the completion
            // line below is still written.
            logger.log(Level.WARNING, "Caught exception while executing Remote Event Logs Cleanup Task.", ex);
        }

        Long endTime = new Long(System.currentTimeMillis());
        logger.log(Level.INFO, "######################## Remote Event Logs Cleanup Task is completed at " + endTime + " ########################");
    }

    @Override
    public String toString()
    {
        return "RemEventLogFilesCleanUpTask";
    }
}
