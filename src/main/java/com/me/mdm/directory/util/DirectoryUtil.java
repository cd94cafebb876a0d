package com.me.mdm.directory.util;

import com.adventnet.ds.query.Column;
import com.adventnet.sym.server.mdm.group.MDMGroupHandler;
import com.adventnet.sym.server.mdm.group.MDMGroupMemberEvent;
import com.me.devicemanagement.framework.server.domain.DMDomainDataHandler;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.mdm.server.factory.MDMApiFactoryProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Plumbing of the directory sync: its queue tasks, the files large intermediate results are
 * kept in between steps (under mdm/directory/temp of the server home), starting a domain's sync
 * and telling the group listeners about membership changes a sync found.
 */
public class DirectoryUtil {

    /**
     * Only these keys carry over to follow-up tasks; TASK_TYPE, DATA_FILE and the rest are
     * dropped.
     */
    private static final String[] TASK_KEYS = {"NAME", "DOMAIN_ID", "DM_DOMAIN_ID", "CUSTOMER_ID", "CLIENT_ID", "SYNC_TOKEN_ID", "SYNC_TYPE", "ADDED_AT"};
    private static DirectoryUtil instance;

    public static synchronized DirectoryUtil getInstance() {
        if (instance == null) {
            instance = new DirectoryUtil();
        }
        return instance;
    }

    /** Puts the task (JSON text) on the named queue; taskProps may name the customer (CUSTOMER_ID). */
    public void addTaskToQueue(String queueName, Properties taskProps, JSONObject data) throws Exception {
        DCQueueData qData = new DCQueueData();
        qData.queueData = data.toJSONString();
        qData.postTime = System.currentTimeMillis();
        // The name is TASK_TYPE, then "_", then the post time; a missing TASK_TYPE gives "null_"
        // followed by the time.
        qData.fileName = String.valueOf(data.get("TASK_TYPE")) + "_" + qData.postTime;
        // CUSTOMER_ID in the data wins over the one in taskProps. If neither has one, the customer
        // is null.
        Object customer = data.get("CUSTOMER_ID") != null ? data.get("CUSTOMER_ID") : taskProps == null ? null : taskProps.get("CUSTOMER_ID");
        qData.customerID = customer == null ? null : Long.valueOf(String.valueOf(customer));
        DCQueueHandler.addToQueue(queueName, qData);
    }

    /** A new task carrying the domain, customer and sync token keys of the given one. */
    public JSONObject getNewTaskDetails(JSONObject data) {
        JSONObject task = new JSONObject();
        for (String key : TASK_KEYS) {
            // containsKey copies keys that are present with a null value as null.
            if (data.containsKey(key)) {
                task.put(key, data.get(key));
            }
        }
        return task;
    }

    private static File tempFolder() {
        // The base is the server.home system property, or the working directory when that is
        // unset. The result of mkdirs is not checked.
        File folder = new File(System.getProperty("server.home", "."), "mdm" + File.separator + "directory" + File.separator + "temp");
        folder.mkdirs();
        return folder;
    }

    /** Writes the data to a new file; its path. */
    public String writeDataIntoFileForProcessingLater(byte[] data) throws Exception {
        // A random UUID name keeps batches written at the same time from overwriting each other.
        File file = new File(tempFolder(), UUID.randomUUID() + ".json");
        Files.write(file.toPath(), data);
        return file.getPath();
    }

    /** The file's JSON content; the file is removed. */
    public Object readAndDeleteFile(String path) throws Exception {
        File file = new File(path);
        // The file is read as UTF-8, the charset queueDirectoryObjects writes with.
        String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The file is deleted before parsing, so a second read of the same path fails.
        file.delete();
        return new JSONParser().parse(content);
    }

    /** Rows of a group membership query as {GROUP_RESOURCE_ID, MEMBER_RESOURCE_ID} pairs. */
    public JSONArray convertGroupMemberRelResToAR(JSONArray rows, HashMap<String, Column> colMap) {
        JSONArray pairs = new JSONArray();
        for (Object o : rows) {
            JSONObject row = (JSONObject) o;
            JSONObject pair = new JSONObject();
            for (String key : new String[]{"GROUP_RESOURCE_ID", "MEMBER_RESOURCE_ID"}) {
                Column column = colMap.get(key);
                // The column alias is preferred, then the column name. If the row has neither, the
                // pair's own key is used.
                Object value = row.get(column.getColumnAlias() != null ? column.getColumnAlias() : column.getColumnName());
                pair.put(key, value != null ? value : row.get(key));
            }
            pairs.add(pair);
        }
        return pairs;
    }

    /** Starts the sync of the customer's domain through the domain's directory access. */
    public void syncDomain(String dmDomainName, Long customerID, Boolean doFullSync) throws Exception {
        Properties props = DMDomainDataHandler.getInstance().getDomainProps(dmDomainName, customerID);
        // An unknown domain returns without changing any sync state.
        if (props.isEmpty()) {
            return;
        }
        // A missing CLIENT_ID defaults to 2, which picks the directory access API used below.
        Integer client = Integer.valueOf(String.valueOf(props.getOrDefault("CLIENT_ID", 2)));
        // FETCH_STATUS 1 is set before the fetch starts. The cast expects DOMAIN_ID to be a Long.
        DMDomainSyncDetailsDataHandler.getInstance().addOrUpdateADDomainSyncDetails((Long) props.get("DOMAIN_ID"), "FETCH_STATUS", 1);
        // A null doFullSync counts as false.
        MDMApiFactoryProvider.getMDMADAccessAPI(client).fetchBulkADData(props, Boolean.TRUE.equals(doFullSync));
    }

    /** Queues the listener call (FILE_PATHS: event type 4 added / 5 removed to the files of pairs). */
    public void invokeListener(JSONObject data, boolean now) throws Exception {
        if (now) {
            invokeListener(data);
            return;
        }
        JSONObject task = new JSONObject();
        // The task is a copy. FILE_PATHS is rebuilt as a JSONObject of JSONArrays with string
        // keys, so it survives the round trip through the queue's JSON text in the shape the other
        // overload reads.
        task.putAll(data);
        Object paths = data.get("FILE_PATHS");
        if (paths instanceof Map) {
            JSONObject files = new JSONObject();
            for (Object entry : ((Map) paths).entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                JSONArray list = new JSONArray();
                list.addAll((List) e.getValue());
                files.put(String.valueOf(e.getKey()), list);
            }
            task.put("FILE_PATHS", files);
        }
        task.put("TASK_TYPE", "invokeListener");
        addTaskToQueue("adAsync-task", null, task);
    }

    /** Tells the group listeners, group by group, which members a sync added (4) and removed (5). */
    public void invokeListener(JSONObject data) throws Exception {
        Map files = (Map) data.get("FILE_PATHS");
        Long customerID = data.get("CUSTOMER_ID") == null ? null : Long.valueOf(String.valueOf(data.get("CUSTOMER_ID")));
        Long userID = data.get("USER_ID") == null ? null : Long.valueOf(String.valueOf(data.get("USER_ID")));
        for (Object key : files.keySet()) {
            // Any key other than "4" is handled as a removal.
            boolean added = "4".equals(String.valueOf(key));
            Map<Long, List<Long>> byGroup = new HashMap<>();
            for (Object path : (List) files.get(key)) {
                // Each file is deleted as it is read, so the files can be handed to the listeners
                // only once.
                for (Object o : (JSONArray) readAndDeleteFile(String.valueOf(path))) {
                    JSONObject pair = (JSONObject) o;
                    // Members are collected per group so that each group gets one event with all
                    // its members.
                    byGroup.computeIfAbsent(Long.valueOf(String.valueOf(pair.get("GROUP_RESOURCE_ID"))), g -> new ArrayList<>())
                            .add(Long.valueOf(String.valueOf(pair.get("MEMBER_RESOURCE_ID"))));
                }
            }
            for (Map.Entry<Long, List<Long>> group : byGroup.entrySet()) {
                MDMGroupMemberEvent event = new MDMGroupMemberEvent(group.getKey(), group.getValue().toArray(new Long[0]), customerID, 7, userID);
                MDMGroupHandler.getInstance().invokeGroupMemberListeners(event, added);
            }
        }
    }

    /**
     * Hands a fetched batch of directory objects (maps of attribute name to value, objectGUID
     * included) to the sync: written to a file and queued as a preSyncEngine task of the domain.
     */
    public void queueDirectoryObjects(Properties dmDomainProps, int resourceType, JSONArray objects, boolean first, boolean last, boolean fullSync) throws Exception {
        JSONObject task = new JSONObject();
        task.put("TASK_TYPE", "preSyncEngine");
        task.put("NAME", dmDomainProps.getProperty("NAME"));
        task.put("DOMAIN_ID", dmDomainProps.get("DOMAIN_ID"));
        task.put("CUSTOMER_ID", dmDomainProps.get("CUSTOMER_ID"));
        // CLIENT_ID travels as text. SYNC_TYPE is 1 for a full sync and 2 otherwise. FIRST_COUNT
        // and LAST_COUNT mark the batch's place in the fetch.
        task.put("CLIENT_ID", String.valueOf(dmDomainProps.getOrDefault("CLIENT_ID", 2)));
        task.put("RESOURCE_TYPE", resourceType);
        task.put("SYNC_TYPE", fullSync ? 1 : 2);
        task.put("FIRST_COUNT", first);
        task.put("LAST_COUNT", last);
        // The objects go to a file and only its path travels in the queue data.
        // DirectoryTempDataHandler reads and deletes that file.
        task.put("DATA_FILE", writeDataIntoFileForProcessingLater(objects.toJSONString().getBytes(StandardCharsets.UTF_8)));
        addTaskToQueue("adAsync-task", null, task);
    }
}
