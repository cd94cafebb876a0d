package com.me.mdm.webclient.directory;

import com.me.devicemanagement.framework.server.admin.ADdomainHandler;
import com.me.mdm.server.factory.MDMApiFactoryProvider;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adds or changes a directory domain for the mobile-device module: stored as a managed domain and
 * as a directory domain (DMDomain) of the device-management side, then the customer's directory
 * sync schedule is started.
 */
public class AddDomainAction extends com.me.devicemanagement.framework.webclient.admin.AddDomainAction {

    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");

    /** "true" when stored, else the reason it was not. */
    @Override
    protected String processRequest(HashMap details) {
        try {
            String result = new ADdomainHandler().addOrUpdateStandaloneOnPremiseADInDMAlso(details);
            // The sync scheduler starts only when the domain was stored and a customer ID is
            // present. Any other result is the reason it was not stored and goes back to the
            // caller unchanged.
            if ("true".equals(result) && details.get("CUSTOMER_ID") != null) {
                MDMApiFactoryProvider.getMDMADScheduleAPI().startADSyncScheduler((Long) details.get("CUSTOMER_ID"));
            }
            return result;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Cannot add or update the domain", ex);
            // An exception without a message answers "false", so the caller always gets a non-null
            // result.
            return ex.getMessage() == null ? "false" : ex.getMessage();
        }
    }
}
