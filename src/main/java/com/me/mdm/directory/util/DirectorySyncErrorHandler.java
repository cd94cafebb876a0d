package com.me.mdm.directory.util;

import com.adventnet.sym.server.mdm.util.MDMEventLogHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * What happens when a domain's sync fails: its state shows the failure (FETCH_STATUS 4,
 * SYNC_STATUS the error) and the failure is logged as an event of the customer.
 */
public class DirectorySyncErrorHandler {

    public static final int SYNC_FAILED = 4;
    private static DirectorySyncErrorHandler instance;

    public static synchronized DirectorySyncErrorHandler getInstance() {
        if (instance == null) {
            instance = new DirectorySyncErrorHandler();
        }
        return instance;
    }

    public void handleError(Long dmDomainID, Long customerID, String domainName, Exception error) {
        // The error is logged first, so it is kept even if recording the state below fails.
        Logger.getLogger("DirectoryErrorLogger").log(Level.SEVERE, "Sync of " + domainName + " failed", error);
        try {
            DMDomainSyncDetailsDataHandler.getInstance().addOrUpdateADDomainSyncDetails(dmDomainID, "FETCH_STATUS", SYNC_FAILED);
            // String.valueOf turns a null message into the text "null", so an exception without a
            // message stores "null".
            DMDomainSyncDetailsDataHandler.getInstance().addOrUpdateADDomainSyncDetails(dmDomainID, "SYNC_STATUS", String.valueOf(error.getMessage()));
            MDMEventLogHandler.getInstance().MDMEventLogEntry(4002, null, null, "mdm.ad.sync_failed", domainName, customerID);
        } catch (Exception ex) {
            Logger.getLogger("DirectoryErrorLogger").log(Level.SEVERE, "Cannot record the sync failure", ex);
        }
    }
}
