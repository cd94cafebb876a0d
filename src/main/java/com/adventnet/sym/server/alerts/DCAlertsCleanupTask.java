/*
 * Runs as a scheduled task that deletes DCAlert rows older than a retention period read from the
 * NO_OF_DAYS_TO_MAINTAIN_ALERTS parameter. executeTask logs its start time, calls deleteAlerts,
 * and logs a second line only when the delete completed.
 */
package com.adventnet.sym.server.alerts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.Calendar;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCAlertsCleanupTask implements SchedulerExecutionInterface {

    private Logger logger = Logger.getLogger(DCAlertsCleanupTask.class.getName());

    public DCAlertsCleanupTask() {
    }

    @Override
    public void executeTask(Properties taskProps) {
        Long startTime = System.currentTimeMillis();
        String startTimeStr = Utils.getTime(startTime);
        logger.log(Level.INFO, "Alerts Cleanup Task Executed At : " + startTimeStr);
        boolean deleted = deleteAlerts();
        if (deleted) {
            logger.log(Level.INFO, "Successfully deleted alerts");
        }
    }

    /**
     * Returns true only when the delete call completed. A skipped cleanup and a failed one both
     * return false.
     */
    private boolean deleteAlerts() {
        boolean deleted = false;
        try {
            String days = SyMUtil.getSyMParameter("NO_OF_DAYS_TO_MAINTAIN_ALERTS");
            // A missing, empty or "-1" setting turns cleanup off, and no rows are touched.
            if ((days == null) || ("".equals(days)) || ("-1".equals(days))) {
                return deleted;
            }
            // A setting that is not a number throws here, and the generic catch logs it and
            // returns false.
            int noOfDays = Integer.parseInt(days);

            // Go back the configured number of days from now
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            // For example 30 days moves the cutoff back 30 calendar days from now.
            cal.add(Calendar.DATE, -1 * noOfDays);
            long deletionTime = cal.getTime().getTime();

            // Only rows with a timestamp strictly before the cutoff are deleted. An alert stamped
            // exactly at the cutoff is kept.
            Criteria criteria = new Criteria(Column.getColumn("DCAlert", "ALERT_TIMESTAMP"), new Long(deletionTime), QueryConstants.LESS_THAN);
            DataAccess.delete("DCAlert", criteria);
            deleted = true;
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Exception occured while deleting alerts", ex);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occured while deleting alerts", ex);
        }
        return deleted;
    }
}
