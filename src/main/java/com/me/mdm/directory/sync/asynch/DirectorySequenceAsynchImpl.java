package com.me.mdm.directory.sync.asynch;

import com.me.mdm.directory.util.DirectoryUtil;

import org.json.simple.JSONObject;

/**
 * Keeps the steps of a domain's sync in order by running them through the directory queue: a
 * token clean-up is queued as a CLEAR_TOKEN task, which may start the next sync.
 */
public class DirectorySequenceAsynchImpl {

    private static DirectorySequenceAsynchImpl instance;

    public static synchronized DirectorySequenceAsynchImpl getInstance() {
        if (instance == null) {
            instance = new DirectorySequenceAsynchImpl();
        }
        return instance;
    }

    /** Queues the clean-up of the given sync tokens (SYNC_TOKEN_ID) or of the domain's (DM_DOMAIN_ID). */
    public void clearSyncTokens(JSONObject taskDetails) throws Exception {
        JSONObject task = new JSONObject();
        // The details are copied so that adding TASK_TYPE leaves the caller's object as it was.
        // putAll copies only the top-level entries, so nested values are shared.
        task.putAll(taskDetails);
        task.put("TASK_TYPE", "CLEAR_TOKEN");
        // With no task properties, the queued task gets its customer from CUSTOMER_ID in the
        // details, if present.
        DirectoryUtil.getInstance().addTaskToQueue("adAsync-task", null, task);
    }
}
