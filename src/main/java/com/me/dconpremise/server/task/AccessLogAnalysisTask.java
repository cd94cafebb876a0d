/*
 * Daily scheduler job that does nothing unless nginx is running. It rotates yesterday's nginx
 * access log, loads that log file into the database, generates a report and deletes old reports.
 * It then cleans the access_logs directory, keeping only the access and error logs for the recent
 * days set by the "nginx.accesslogs" web server setting. Every step goes through the
 * AccessLogAnalysisUtil singleton, and any exception ends the run and is logged.
 */
package com.me.dconpremise.server.task;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.onpremise.server.task.AccessLogAnalysisUtil;
import com.me.devicemanagement.onpremise.start.util.NginxServerUtils;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccessLogAnalysisTask implements SchedulerExecutionInterface {

    private Logger logger = Logger.getLogger(AccessLogAnalysisTask.class.getName());

    @Override
    public void executeTask(Properties props) {
        try {
            boolean nginxEnabled = NginxServerUtils.isNginxServerRunning();
            if (!nginxEnabled) {
                logger.info("access log is enabled only for nginx");
                return;
            }

            SimpleDateFormat dtf = new SimpleDateFormat("dd");
            // Two-digit day of month from 24 hours ago: a run on the 3rd gives "02". The same
            // value names the rotated log and the file that is loaded, so the two stay in step.
            String currentDay = dtf.format(new Date(System.currentTimeMillis() - 1 * 24 * 60 * 60 * 1000));

            AccessLogAnalysisUtil.getInstance().rotateNginxLog(currentDay);
            AccessLogAnalysisUtil.getInstance().populateDbWithData(
                                                                   System.getProperty("server.home") + File.separator + "logs" + File.separator + "access_logs" + File.separator + "access_log_"
                                                                           + currentDay + ".log");
            AccessLogAnalysisUtil.getInstance().generateReport();
            
            AccessLogAnalysisUtil.getInstance().deleteOldReports(20);
            
            Properties webSettingsProps = WebServerUtil.getWebServerSettings(false);
            // If the setting is missing or not numeric, parseInt throws, the catch below logs it,
            // and directory cleanup is skipped.
            int  numOfDays = Integer.parseInt(webSettingsProps.getProperty("nginx.accesslogs"));
            List<String> days = new ArrayList<>();
            // The bound is inclusive, so numOfDays+1 days are kept, counting today. With 2 on the
            // 5th, days 05, 04 and 03 are kept. Names carry only the day of the month.
            for (int i = 0; i <= numOfDays; i++) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_MONTH, -i);
                int date = cal.get(Calendar.DAY_OF_MONTH);
                String dateString = ""+date;
                // Zero-padding matches the "dd" format used when the files are named.
                if(date<10) {
                	dateString = "0"+date;
                }
                logger.info("date = "+ dateString);
                days.add("access_log_" + dateString + ".log");
                days.add("nginx_error_" + dateString + ".log");
            }
            logger.info("Deleting except the logs = "+days.toString());                               
            AccessLogAnalysisUtil.getInstance().cleanDirectory(System.getProperty("server.home") + File.separator + "logs" + File.separator + "access_logs", days);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while access log analysis task", e);
        }
    }

}
