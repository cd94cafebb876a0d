/*
 * Runs a scheduled quick update of patch data. It runs only when the AutoUpdateDBScheduler
 * schedule is enabled and no database update is flagged as in progress. In that case it downloads
 * and checks CRS data, and on status 0 it sets the PatchResources metadata parameter to the
 * current epoch seconds and regenerates the metadata.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.util.QuickUpdatesUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QuickUpdatesTask implements SchedulerExecutionInterface {

    private Logger logger = Logger.getLogger("PatchManagementLogger");
    
    @Override
    public void executeTask(Properties properties)
    {
        logger.log(Level.INFO, "**********************Executing Quick Update Task Started *************************");
        try
        {         
            String syncstatus = DBSyncHandler.getStaticCrawlerParam("dbupdate_inprogress");
            boolean isDisabled = ApiFactoryProvider.getSchedulerAPI().isSchedulerDisabled("AutoUpdateDBScheduler");
            // A null or "false" in-progress flag counts as idle. Any other value, or a disabled
            // AutoUpdateDBScheduler, skips the work.
            if (!isDisabled && (syncstatus == null || syncstatus != null && syncstatus.equals("false"))) {
                QuickUpdatesUtil quickUpdatesUtil = new QuickUpdatesUtil();
                int executionStatus = quickUpdatesUtil.downloadAndCheckCRSData(true);
                logger.log(Level.INFO, "Execution status of quick update task == " + executionStatus);
                // Only status 0 refreshes the metadata. Any other status is only logged.
                if(executionStatus == 0){
                    // The value is in seconds, and integer division drops the remainder: 12345 ms
                    // becomes 12.
                    Long startTime = new Long(System.currentTimeMillis() / 1000);
                    String mdParamName = "PatchResources";
                    String mdParamValue = startTime.toString();
                    DCMetaDataUtil dcmetautil = DCMetaDataUtil.getInstance();
                    dcmetautil.addOrUpdateMetaDataParam(mdParamName, mdParamValue);
                    dcmetautil.generateMetaData();
            
                }
            }
        }
        catch (SyMException e)
        {
            e.printStackTrace();
        }
        logger.log(Level.INFO, "**********************Executing Quick Update Task Ended *************************");
    }
}
