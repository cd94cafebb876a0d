/*
 * Scheduled task that takes an optional resource ID, group type, customer ID and domain from the
 * task properties and passes them to CustomGroupingHandler.changeCollectionVersion.
 */
package com.adventnet.sym.server.admin;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CollectionVersionUpdator
implements SchedulerExecutionInterface {
    private static Logger log = Logger.getLogger(CollectionVersionUpdator.class.getName());
    Long updateResourceId = null;
    int groupType = -1;
    Long customerID = null;
    String domain = null;

    @Override
    public void executeTask(Properties taskProps) {
        // Each field is overwritten only when its key is present, so absent keys leave -1 or null
        // on a fresh instance; values must already be Long, Integer, Long and String or the cast
        // throws.
        if (taskProps.get("updateResID") != null) {
            this.updateResourceId = (Long)taskProps.get("updateResID");
        }
        if (taskProps.get("groupType") != null) {
            this.groupType = (Integer)taskProps.get("groupType");
        }
        if (taskProps.get("customerID") != null) {
            this.customerID = (Long)taskProps.get("customerID");
        }
        if (taskProps.get("domain") != null) {
            this.domain = (String)taskProps.get("domain");
        }
        log.log(Level.INFO, "Executing run method of CollectionVersionUpdator");
        CustomGroupingHandler.changeCollectionVersion(this.updateResourceId, this.groupType, this.customerID, this.domain);
    }
}
