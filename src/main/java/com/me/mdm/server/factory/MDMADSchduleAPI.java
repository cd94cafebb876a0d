/*
 * Base class for per-customer AD sync scheduling. Subclasses supply the start and stop logic.
 * checkAndStopADSyncSchduler stops the scheduler only when the customer has no managed domain
 * properties left.
 */
package com.me.mdm.server.factory;

import com.me.devicemanagement.framework.server.domain.DMDomainDataHandler;

import java.util.List;
import java.util.Properties;

public abstract class MDMADSchduleAPI{
    
    public abstract void startADSyncScheduler(Long customerId);
    
    protected abstract void stopADSyncScheduler(Long customerId);
    /**
     * Reads the customer's managed domain properties and decides whether to stop. Outside this
     * package, only subclasses can call stopADSyncScheduler directly; other callers reach it
     * through this method.
     */
    public void checkAndStopADSyncSchduler(Long customerId){
        List<Properties> domainPropsList = DMDomainDataHandler.getInstance().getAllDMManagedProps(customerId);
        // Null and empty both count as no managed domains, so stop runs. A list with two entries
        // skips the call and leaves the scheduler as it is.
        if(domainPropsList == null || domainPropsList.isEmpty())
        {
            stopADSyncScheduler(customerId);
        }
    }
}
