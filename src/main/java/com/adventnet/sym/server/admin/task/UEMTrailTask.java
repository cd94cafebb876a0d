/*
 * When the scheduler fires it, this logs the start and calls UEMTrailHandler.disableUemTrail;
 * nothing here catches an exception from that call.
 */
package com.adventnet.sym.server.admin.task;

import com.me.dc.server.license.UEMTrailHandler;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UEMTrailTask implements SchedulerExecutionInterface {

    Logger logger = Logger.getLogger(UEMTrailTask.class.getName());

    @Override
    public void executeTask(Properties props) {
        logger.log(Level.INFO,"UEMTrailTask Task started");
        UEMTrailHandler.disableUemTrail();
    }
}
