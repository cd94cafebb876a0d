/*
 * Holds the scheduler pool name constants for retrying and remote AD sync, on top of the
 * framework's constants.
 */
package com.adventnet.sym.server.scheduler;

public class SchedulerConstants extends com.me.devicemanagement.framework.server.scheduler.SchedulerConstants {
    public static final String RETRY_SOM_POOL = "retrySomPool"; 
    public static final String REMOTE_AD_SYNC_POOL = "remoteADSyncPool"; 
}
