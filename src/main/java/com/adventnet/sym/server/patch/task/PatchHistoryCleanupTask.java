/*
 * Deletes the per-resource file and registry check history from the FileCheckDetail,
 * RegkeyCheckDetail, PMFileCheckDetail and PMRegkeyCheckDetail tables when run by the scheduler,
 * but only while no patch scan is in progress.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchHistoryCleanupTask implements SchedulerExecutionInterface {
    public static final String TASK_NAME = "PatchHistoryCleanup";
    private Logger logger = Logger.getLogger("PatchManagementLogger");

    @Override
    public void executeTask(final Properties taskProps) {
        // Epoch milliseconds, logged raw at start and reused in the skip message.
        final Long startTime = System.currentTimeMillis();
        this.logger.log(Level.INFO, "********** Patch History Cleanup Task is invoked at " + startTime + " **********");
        try {
            final PatchUtil patchUtil = PatchUtil.getInstance();
            // With a scan in progress this run deletes nothing and does not retry.
            if (!patchUtil.isScanInProgress()){
                // Each criterion matches rows whose RESOURCE_ID is not null, so the rows of every
                // resource in that table are removed.
                final Criteria fileCheckDetailCrit = new Criteria(Column.getColumn("FileCheckDetail", "RESOURCE_ID"), null, QueryConstants.NOT_EQUAL);
                final Criteria regCheckDetailCrit = new Criteria(Column.getColumn("RegkeyCheckDetail", "RESOURCE_ID"), null, QueryConstants.NOT_EQUAL);
                final Criteria pmCheckDetailCrit = new Criteria(Column.getColumn("PMFileCheckDetail", "RESOURCE_ID"), null, QueryConstants.NOT_EQUAL);
                final Criteria pmRegCheckDetailCrit = new Criteria(Column.getColumn("PMRegkeyCheckDetail", "RESOURCE_ID"), null, QueryConstants.NOT_EQUAL);

                // Deletes run one after another; an exception in any of them skips the rest and
                // the success message, and is logged by the catch below.
                DataAccess.delete("FileCheckDetail", fileCheckDetailCrit);
                DataAccess.delete("RegkeyCheckDetail", regCheckDetailCrit);
                DataAccess.delete("PMFileCheckDetail", pmCheckDetailCrit);
                DataAccess.delete("PMRegkeyCheckDetail", pmRegCheckDetailCrit);
                this.logger.log(Level.INFO, "Successfully deleted patch history informations");
            }
            else{
            	logger.log(Level.INFO,"Patch history informations are not deleted since patch scan is in progress at " + startTime);
            }
        }
        catch (final Exception ex) {
            this.logger.log(Level.WARNING, "Caught exception while executing EventLog Cleanup Task.", ex);
        }
        // Completion is logged whether the cleanup ran, was skipped or failed.
        final Long endTime = System.currentTimeMillis();
        this.logger.log(Level.INFO, "********** Patch History Cleanup Task is completed at " + endTime + " **********");
    }
    
    @Override
    public String toString() {
        return "PatchHistoryCleanupTask";
    }

}
