/*
 * Takes one fetched batch from its data file and lets the domain's directory access prepare it. It
 * then records a sync token stamped with the current time and queues a tempInject task that
 * carries the prepared batch in a new file. The current millisecond serves as the token id, the
 * ADDED_AT value and the start of the batch's time range.
 */
package com.me.mdm.directory.sync.asynch;

import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.directory.util.DirectoryUtil;
import com.me.mdm.server.factory.MDMApiFactoryProvider;

import java.util.HashMap;
import java.util.Properties;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * First step of a fetched batch: the domain's directory access prepares the objects
 * (preSyncOperations), the batch gets a sync token (DirectorySyncDetails) and a range of
 * ADDED_AT times, and the temp-data step is queued.
 */
class DirectoryPreSyncHandler {

    private static DirectoryPreSyncHandler instance;

    /**
     * Lazily creates the single shared instance; the class lock keeps two first callers from
     * creating two.
     */
    static synchronized DirectoryPreSyncHandler getInstance() {
        if (instance == null) {
            instance = new DirectoryPreSyncHandler();
        }
        return instance;
    }

    /** data: NAME, DOMAIN_ID, CUSTOMER_ID, CLIENT_ID, RESOURCE_TYPE, DATA_FILE, FIRST_COUNT, LAST_COUNT. */
    void preSync(JSONObject data, String queueFileName) throws Exception {
        // The file is deleted once read, so the batch can be handled only once from this path.
        JSONArray objects = (JSONArray) DirectoryUtil.getInstance().readAndDeleteFile(String.valueOf(data.get("DATA_FILE")));
        Integer client = Integer.valueOf(String.valueOf(data.get("CLIENT_ID")));
        int resourceType = Integer.parseInt(String.valueOf(data.get("RESOURCE_TYPE")));
        // FIRST_COUNT and LAST_COUNT count as false unless they hold Boolean true, so a missing
        // flag means a middle batch.
        Properties processed = MDMApiFactoryProvider.getMDMADAccessAPI(client).preSyncOperations(data, resourceType, objects,
                Boolean.TRUE.equals(data.get("FIRST_COUNT")), Boolean.TRUE.equals(data.get("LAST_COUNT")));
        // Uses the directory access's DirectoryResourceRel array when it returns one; otherwise,
        // including a null result, the raw objects go on unchanged.
        JSONArray prepared = processed != null && processed.get("DirectoryResourceRel") instanceof JSONArray ? (JSONArray) processed.get("DirectoryResourceRel") : objects;
        long start = System.currentTimeMillis();
        HashMap<String, Object> token = new HashMap<>();
        token.put("SYNC_TOKEN_ID", start);
        token.put("DM_DOMAIN_ID", Long.valueOf(String.valueOf(data.get("DOMAIN_ID"))));
        token.put("ADDED_AT", start);
        token.put("RESOURCE_TYPE", resourceType);
        // Keyed on token and domain, so a second batch of the same domain started in the same
        // millisecond updates this row instead of adding one.
        MDMUtil.addOrUpdateRow("DirectorySyncDetails", MDMUtil.eq("DirectorySyncDetails", "SYNC_TOKEN_ID", start)
                .and(MDMUtil.eq("DirectorySyncDetails", "DM_DOMAIN_ID", token.get("DM_DOMAIN_ID"))), token);
        JSONObject task = DirectoryUtil.getInstance().getNewTaskDetails(data);
        task.put("TASK_TYPE", "tempInject");
        task.put("SYNC_TOKEN_ID", start);
        task.put("RESOURCE_TYPE", resourceType);
        // The temp step reads the prepared batch from this new file and deletes it.
        task.put("DATA_FILE", DirectoryUtil.getInstance().writeDataIntoFileForProcessingLater(prepared.toJSONString().getBytes()));
        JSONArray range = new JSONArray();
        range.add(start);
        // The range is 64 ms per object, with at least one, e.g. 10 objects from start 1000 give
        // [1000, 1640], and an empty batch gives [1000, 1064].
        range.add(start + Math.max(1, prepared.size()) * 64L);
        task.put("PREVIOUS_BATCH_COMPLETED_AT", range);
        task.put("LAST_COUNT", data.get("LAST_COUNT"));
        DirectoryUtil.getInstance().addTaskToQueue("adAsync-task", null, task);
    }
}
