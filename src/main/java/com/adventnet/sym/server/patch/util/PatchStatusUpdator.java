/*
 * Scheduled task that rebuilds patch status summaries. It runs them as the system user, optionally
 * for one customer named in the task properties, by passing a property set to
 * PatchReportHandler.updatePatchStatus.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchStatusUpdator implements SchedulerExecutionInterface{
    private Logger reportlogger = Logger.getLogger("PatchReportsLogger");
    private Logger logger = Logger.getLogger(PatchStatusUpdator.class.getName());

    public void executeTask(Properties taskProps){
        try {
            logger.log(Level.INFO, "############# Start of PatchStatusUpdator thread #############");

            Long customerId = null;
            // customerID is optional; when it is missing, no customerId is passed on.
            if(taskProps.get("customerID")!=null) {
                customerId = (Long)taskProps.get("customerID");
            }
            Properties prop = new Properties();
            prop.put("userName", "DC-SYSTEM-USER");
            // Properties extends Hashtable, which rejects null values,
            // so customerId is put only when it is present.
            if(customerId != null) {
                prop.put("customerId", customerId);
            }
            prop.put("IS_RES_SUMMARY", "true");
            reportlogger.log(Level.INFO, "Generating patch summary after configuring approval to auto ");
            PatchReportHandler patchReportHandler = new PatchReportHandler();
            patchReportHandler.updatePatchStatus(prop);
                logger.log(Level.INFO, "############# End of PatchStatusUpdator thread #############");
            
        } catch (Exception ee) {
           // Any failure, including a customerID value that is not a Long, only prints a stack
           // trace; the scheduler sees a normal return.
           ee.printStackTrace();
        }
    }
    
}
