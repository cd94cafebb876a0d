/*
 * Runs the patch database sync as a scheduled task in two stages. First comes a static sync
 * through StaticDBSyncTask. Only if that sync reports success does a customer-specific sync follow
 * through CustomerDBSyncTask. A PatchDBSyncBean built from taskProps passes through every step,
 * and each step returns the bean used by the next.
 */
package com.adventnet.sym.server.patch.task;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UpdateDBTask implements SchedulerExecutionInterface {

    public static Logger logger = Logger.getLogger("PatchManagementLogger");

    @Override
    public void executeTask(Properties taskProps) {
        logger.log(Level.INFO, "*********************Executing Update DB Task***************************");
        //Implementing static DB sync task
        StaticDBSyncTask staticDBSyncTask = new StaticDBSyncTask();
        PatchDBSyncBean dbSyncProps = staticDBSyncTask.updateTaskDetailsPreDownload(taskProps);
        dbSyncProps = staticDBSyncTask.performStaticSync(dbSyncProps);
        // This download runs whether or not the static sync succeeded.
        staticDBSyncTask.DownloadWUFile();
        if (dbSyncProps.isSyncStatus()) {
            //Implementing customer specific sync task
            CustomerDBSyncTask customerDBSyncTask = new CustomerDBSyncTask();
            dbSyncProps = customerDBSyncTask.performCustomerSpecificSync(dbSyncProps);
            // Handling of not-required patches works on the bean returned by the customer sync, so
            // it sees that sync's results.
            dbSyncProps = customerDBSyncTask.ValNotRequiredPatchesHandling(dbSyncProps);
        }
        logger.log(Level.INFO, "*******************Completed execute of UpdateDBTask*****************************");
    }

    
}
