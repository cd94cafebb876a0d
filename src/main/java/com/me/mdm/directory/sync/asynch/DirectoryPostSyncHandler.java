/*
 * Ends a directory sync job. It reads the client, domain and sync type from the job's JSON and
 * runs that client's postSyncOperations. Then it stores FETCH_STATUS and the completion time for
 * the domain and clears sync tokens when the job carries a token ID. If the client's step throws,
 * the domain is not marked as synced.
 */
package com.me.mdm.directory.sync.asynch;

import com.me.mdm.directory.util.DMDomainSyncDetailsDataHandler;
import com.me.mdm.server.factory.MDMApiFactoryProvider;

import org.json.simple.JSONObject;

/**
 * Last step of a sync: the directory access's own clean-up, the domain marked as synced
 * (FETCH_STATUS 3, LAST_SUCCESSFUL_SYNC) and the batch's sync tokens cleared.
 */
class DirectoryPostSyncHandler {

    public static final int SYNC_COMPLETED = 3;
    private static DirectoryPostSyncHandler instance;

    static synchronized DirectoryPostSyncHandler getInstance() {
        if (instance == null) {
            instance = new DirectoryPostSyncHandler();
        }
        return instance;
    }

    void handlePostSyncOps(JSONObject data) throws Exception {
        // Values pass through String.valueOf, so numbers and numeric strings both parse. A missing
        // key becomes "null" and throws NumberFormatException.
        Integer client = Integer.valueOf(String.valueOf(data.get("CLIENT_ID")));
        Long domainID = Long.valueOf(String.valueOf(data.get("DOMAIN_ID")));
        // Only "1" counts as a full sync.
        boolean fullSync = "1".equals(String.valueOf(data.get("SYNC_TYPE")));
        MDMApiFactoryProvider.getMDMADAccessAPI(client).postSyncOperations(data, fullSync);
        DMDomainSyncDetailsDataHandler.getInstance().addOrUpdateADDomainSyncDetails(domainID, "FETCH_STATUS", SYNC_COMPLETED);
        // The time is stored in epoch milliseconds.
        DMDomainSyncDetailsDataHandler.getInstance().addOrUpdateADDomainSyncDetails(domainID, "LAST_SUCCESSFUL_SYNC", System.currentTimeMillis());
        if (data.containsKey("SYNC_TOKEN_ID")) {
            JSONObject clear = new JSONObject();
            clear.put("SYNC_TOKEN_ID", data.get("SYNC_TOKEN_ID"));
            DirectorySequenceAsynchImpl.getInstance().clearSyncTokens(clear);
        }
    }
}
