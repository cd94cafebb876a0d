/*
 * Reacts to framework domain events on the MDM directory side. Additions start the customer's AD
 * sync scheduler, deletions ask it to check and stop, and additions, deletions and updates all
 * queue domain syncs by name through DirectoryUtil. Before a deletion, a fetch status is written
 * into each domain's sync details. Each event has its own try block, so one failing event is
 * logged to DirectoryErrorLogger and the rest still run.
 */
package com.me.mdm.directory;

import com.me.devicemanagement.framework.server.domain.DMDomainListener;
import com.me.devicemanagement.framework.server.domain.DomainEvent;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.mdm.directory.util.DMDomainSyncDetailsDataHandler;
import com.me.mdm.directory.util.DirectoryUtil;
import com.me.mdm.server.factory.MDMApiFactoryProvider;

import java.util.Properties;
import java.util.logging.Level;

public class DMDomainListenerMDMImpl implements DMDomainListener {

    /**
     * The customer ID is cast from the CUSTOMER_ID domain property to Long, so a missing or
     * mistyped value fails only that event, which is then logged and skipped.
     */
    @Override
    public void domainsAdded(final DomainEvent[] events) {
        for (final DomainEvent event : events) {
            try {
                final Long customerId = (Long) event.domainProperties.get("CUSTOMER_ID");
                MDMApiFactoryProvider.getMDMADScheduleAPI().startADSyncScheduler(customerId);
                syncAllDomains(events);
            }
            catch (final Exception ex) {
                SyMLogger.log("DirectoryErrorLogger", Level.SEVERE, null, ex);
            }
        }
    }
    
    /**
     * Runs while DOMAIN_ID still identifies the domain, and stores FETCH_STATUS 3 in its sync
     * details; a failure on one event does not stop the others.
     */
    @Override
    public void domainsPreDelete(final DomainEvent[] events) {
        for (final DomainEvent event : events) {
            final Properties p = event.domainProperties;
            try {
            	final Long dmDomainID = (Long) event.domainProperties.get("DOMAIN_ID");
            	DMDomainSyncDetailsDataHandler.getInstance().addOrUpdateADDomainSyncDetails(dmDomainID, "FETCH_STATUS", 3);
            }
            catch (final Exception ex) {
                SyMLogger.log("DirectoryErrorLogger", Level.SEVERE, null, ex);
            }
        }
        
    }

    @Override
    public void domainsDeleted(final DomainEvent[] events) {
        for (final DomainEvent event : events) {
        	try {
        		final Long customerId = (Long) event.domainProperties.get("CUSTOMER_ID");
        		MDMApiFactoryProvider.getMDMADScheduleAPI().checkAndStopADSyncSchduler(customerId);
        		syncAllDomains(events);
        	}
        	catch (final Exception ex) {
        		SyMLogger.log("DirectoryErrorLogger", Level.SEVERE, null, ex);
        	}
        }
    }

    /**
     * Updates only queue syncs; the scheduler is neither started nor stopped here.
     */
    @Override
    public void domainsUpdated(final DomainEvent[] events) {
        syncAllDomains(events);
    }

    /**
     * The domain name comes from the NAME property, but the customer comes from the event's
     * customerID field, not the CUSTOMER_ID property. A failure is logged with the event's
     * properties and the loop moves on.
     */
    private void syncAllDomains(final DomainEvent[] events) {
        for (final DomainEvent event : events) {
            try {
                String domainName = event.domainProperties.getProperty("NAME");
                DirectoryUtil.getInstance().syncDomain(domainName, event.customerID, true);
            }
            catch (final Exception ex) {
            	SyMLogger.log("DirectoryErrorLogger", Level.SEVERE,"exception in queuing {0} for sync {1}", new Object[] {event.domainProperties, ex});
            }
        }
    }

}
