/*
 * Responds to domain-deletion events by removing the AD report data for each deleted domain and
 * refreshing the view-count summary after each removal.
 */
package com.adventnet.sym.server.activedir;

import com.adventnet.sym.server.activedir.util.ADReportsUtil;
import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.me.devicemanagement.framework.server.admin.SoMEvent;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SoMListenerForAD extends AbstractSoMListenerImpl {

    private static Logger logger = Logger.getLogger(SoMListenerForAD.class.getName());

    /**
     * Reads DOMAIN_NETBIOS_NAME and customerId from each event's resource properties. The first
     * exception stops the remaining events and is only logged as a warning, so any events after it
     * are skipped without being retried.
     */
    @Override
    public void domainsDeleted(SoMEvent somEventArr[]) {
        try {
            int arraySize = somEventArr.length;

            if (arraySize > 0) {
                for (SoMEvent somEvt : somEventArr) {
                    Properties prop = somEvt.resourceProperties;
                    String domainName = (String) prop.get("DOMAIN_NETBIOS_NAME");
                    Long customerID = (Long) prop.get("customerId");
                    ADReportsUtil.deleteADResourceForDomainNetbiosName(customerID, domainName);
                    ADDataUpdator.getInstance().updateViewCountSummary();
                }
            } else {
                logger.log(Level.WARNING, "SoMEvent is empty...");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in SomListenerForAD - ", e);
        }
    }
}
