/*
 * Starting enables and stopping disables the scheduler named ADUserSyncTaskScheduler through the
 * scheduler API, using the same scheduler name whatever customer ID is passed.
 */
package com.me.mdm.directory;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.mdm.server.factory.MDMADSchduleAPI;

public class MDMOnpremiseADSchuduleHandlerImpl extends MDMADSchduleAPI {
    
    @Override
    public void startADSyncScheduler(Long customerId) {
        ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, "ADUserSyncTaskScheduler");
    }

    /**
     * Declared protected, so outside this package only subclasses can call it directly.
     */
    @Override
    protected void stopADSyncScheduler(Long customerId) {
        ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "ADUserSyncTaskScheduler");
    }
    
}
