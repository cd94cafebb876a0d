/*
 * Each queue owns one daemon consumer thread, started by the constructor, that takes items from an
 * in-memory deque and passes them to the processor one at a time. addToQueue persists text items
 * before they enter the deque: it writes a file in folder and records the item either in Redis or
 * as a table row plus optional extension and reference rows keyed by the generated QINFO_ID. After
 * processing, whether it succeeded or not, run calls remove to delete the file and its records.
 */
package com.me.devicemanagement.framework.server.queue;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;
import redis.clients.jedis.Jedis;

/**
 * A named queue that hands each added item to its processor, in order (priority items first), on
 * a thread of its own. Unless its processor keeps items in memory only, each waiting item is written
 * to a file under the queue's folder and described by a row of the queue's table (plus rows of its
 * extension and priority reference tables), or, when Redis is enabled, by entries in Redis; both are
 * removed once the item is processed.
 */
public class DCQueue implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(DCQueue.class.getName());
    private final String queueName;
    private final DCQueueDataProcessor processor;
    private final String table;
    private final String extnTable;
    private final String refTable;
    private final File folder;
    /**
     * A deque lets priority items jump ahead with addFirst, and take blocks the consumer while the
     * deque is empty.
     */
    private final LinkedBlockingDeque<DCQueueData> items = new LinkedBlockingDeque<>();
    /**
     * Volatile, so isQueueSuspended reads the flag without the lock; suspend and resume still
     * synchronize, so resume's notifyAll reaches the waiting consumer.
     */
    private volatile boolean suspended;

    DCQueue(String queueName, DCQueueDataProcessor processor, String table, String extnTable, String refTable, File folder) {
        this.queueName = queueName;
        this.processor = processor;
        // A memory-only processor gets a null table, which turns off reload, persist and remove.
        this.table = processor instanceof MemoryOnlyDCQueueDataProcessor ? null : table;
        this.extnTable = extnTable;
        this.refTable = refTable;
        this.folder = folder;
        // Reloading before the thread starts means the consumer begins with the earlier run's
        // items already queued; Redis-backed queues are not reloaded here.
        if (this.table != null && !redisEnabled()) {
            reload();
        }
        Thread t = new Thread(this, "DCQueue-" + queueName);
        t.setDaemon(true);
        t.start();
    }

    public String getQueueName() {
        return queueName;
    }

    public void addToQueue(DCQueueData qData) throws Exception {
        addToQueue(qData, null);
    }

    /**
     * Adds an item; the content, when given apart (a String or a Reader), becomes its queueData, except
     * where that already holds an object other than text (such an item is kept in memory as it is) or
     * the content is empty (a Reader its caller has already read to the end).
     */
    void addToQueue(DCQueueData qData, Object content) throws Exception {
        // Content replaces queueData only when queueData is null or text. Non-empty content always
        // wins, while empty content is used only when queueData was null: "old" with "" stays
        // "old", and null with "" becomes "".
        if (content != null && (qData.queueData == null || qData.queueData instanceof String)) {
            String text = content instanceof java.io.Reader ? read((java.io.Reader) content) : content.toString();
            if (qData.queueData == null || !text.isEmpty()) {
                qData.queueData = text;
            }
        }
        // Only a zero postTime is stamped, so reloaded items keep their original time.
        if (qData.postTime == 0) {
            qData.postTime = System.currentTimeMillis();
        }
        // Only String data is persisted, and this happens before enqueueing, so a failed write
        // throws to the caller and the item is never queued.
        if (table != null && qData.queueData instanceof String) {
            persist(qData);
        }
        // Each priority item goes to the front, so among several waiting priority items the newest
        // runs first.
        if (qData.priority) {
            items.addFirst(qData);
        } else {
            items.addLast(qData);
        }
    }

    long size() {
        return items.size();
    }

    public boolean isQueueSuspended() {
        return suspended;
    }

    public synchronized void suspendQExecution() {
        suspended = true;
    }

    public synchronized void resumeQExecution() {
        suspended = false;
        notifyAll();
    }

    public void run() {
        while (true) {
            DCQueueData qData = null;
            try {
                // Suspension is checked before each take, so it holds back the next item but not
                // one already taken; wait releases the lock until resumeQExecution notifies.
                synchronized (this) {
                    while (suspended) {
                        wait();
                    }
                }
                qData = items.take();
                processor.processData(qData);
            } catch (InterruptedException ex) {
                return;
            } catch (Throwable ex) {
                LOGGER.log(Level.SEVERE, "Queue " + queueName + " could not process " + qData, ex);
            }
            if (qData != null && table != null) {
                remove(qData);
            }
        }
    }

    /** Takes back the items a previous run left in the queue's table (priority ones first, then by post time). */
    private void reload() {
        try (Connection con = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = con.prepareStatement("SELECT \"QINFO_ID\", \"DATA_FILE_NAME\", \"QUEUE_DATA_TYPE\", \"POST_TIME\", \"CUSTOMER_ID\", \"REMOTE_OFFICE_ID\", \"IS_PRIORITY\" FROM \""
                     + table + "\" ORDER BY \"IS_PRIORITY\" DESC, \"POST_TIME\"");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                DCQueueData qData = new DCQueueData();
                qData.queueDataId = rs.getLong(1);
                qData.fileName = rs.getString(2);
                qData.queueDataType = rs.getInt(3);
                qData.postTime = rs.getLong(4);
                qData.customerID = (Long) rs.getObject(5);
                qData.remoteOfficeID = (Long) rs.getObject(6);
                qData.priority = rs.getBoolean(7);
                File file = new File(folder, qData.fileName);
                // A row whose file is gone cannot be replayed, so its records are deleted instead.
                if (file.isFile()) {
                    qData.queueData = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                    items.addLast(qData);
                } else {
                    remove(qData);
                }
            }
            if (!items.isEmpty()) {
                LOGGER.log(Level.INFO, "Queue {0}: {1} items taken back from the last run", new Object[]{queueName, items.size()});
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot take back the waiting items of queue " + queueName, ex);
        }
    }

    private static String read(java.io.Reader reader) throws Exception {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[8192];
        for (int n; (n = reader.read(buf)) > 0; ) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }

    private static boolean redisEnabled() {
        return Boolean.parseBoolean(SyMUtil.getSyMParameter("enableRedis"));
    }

    private void persist(DCQueueData qData) throws Exception {
        if (qData.fileName == null) {
            // The nanoTime suffix keeps names distinct when two items share a post time.
            qData.fileName = queueName + "-" + qData.postTime + "-" + System.nanoTime() + ".txt";
        }
        folder.mkdirs();
        // The file is written before any record, so a failed write leaves no record pointing at a
        // missing file.
        Files.write(new File(folder, qData.fileName).toPath(), ((String) qData.queueData).getBytes(StandardCharsets.UTF_8));
        if (redisEnabled()) {
            try (Jedis jedis = RedisQueueUtil.getJedis()) {
                JSONObject json = new JSONObject();
                json.put("QUEUE_DATA_TYPE", qData.queueDataType).put("POST_TIME", qData.postTime)
                        .put("CUSTOMER_ID", qData.customerID).put("REMOTE_OFFICE_ID", qData.remoteOfficeID);
                if (qData.queueExtnTableData != null) {
                    for (Map.Entry<String, Object> e : qData.queueExtnTableData.entrySet()) {
                        json.put(e.getKey(), String.valueOf(e.getValue()));
                    }
                }
                // In Redis mode the file name is the key: the hash holds metadata, the list
                // (prefixed "PRIORITY_" for priority items) holds order, and an optional
                // per-REFERENCE_ID list groups items. queueDataId stays null, which is how remove
                // recognises this mode.
                jedis.hset(queueName + "_DATA", qData.fileName, json.toString());
                jedis.rpush(qData.priority ? "PRIORITY_" + queueName : queueName, qData.fileName);
                if (qData.priorityQRefTableData != null) {
                    jedis.rpush(table + "QREF_ID" + qData.priorityQRefTableData.get("REFERENCE_ID"), qData.fileName);
                }
            }
            return;
        }
        try (Connection con = RelationalAPI.getInstance().getConnection()) {
            // The driver returns the generated QINFO_ID, which links the extension and reference
            // rows and lets remove delete all three.
            try (PreparedStatement ps = con.prepareStatement("INSERT INTO \"" + table
                    + "\" (\"DATA_FILE_NAME\", \"QUEUE_DATA_TYPE\", \"POST_TIME\", \"CUSTOMER_ID\", \"REMOTE_OFFICE_ID\", \"IS_PRIORITY\") VALUES (?,?,?,?,?,?)",
                    new String[]{"QINFO_ID"})) {
                ps.setString(1, qData.fileName);
                ps.setInt(2, qData.queueDataType);
                ps.setLong(3, qData.postTime);
                ps.setObject(4, qData.customerID);
                ps.setObject(5, qData.remoteOfficeID);
                ps.setBoolean(6, qData.priority);
                ps.executeUpdate();
                try (ResultSet rs = ps.getGeneratedKeys()) {
                    rs.next();
                    qData.queueDataId = rs.getLong(1);
                }
            }
            insertRow(con, extnTable, qData.queueDataId, qData.queueExtnTableData);
            insertRow(con, refTable, qData.queueDataId, qData.priorityQRefTableData);
        }
    }

    private static void insertRow(Connection con, String tableName, Long id, Map<String, Object> values) throws Exception {
        // Optional tables are written only when both the table name and some values are present.
        if (tableName == null || values == null || values.isEmpty()) {
            return;
        }
        StringBuilder cols = new StringBuilder("\"QINFO_ID\"");
        StringBuilder marks = new StringBuilder("?");
        // keySet and values iterate the same map in the same order, so each value binds to its
        // column, with QINFO_ID as parameter 1.
        for (String col : values.keySet()) {
            cols.append(", \"").append(col).append('"');
            marks.append(",?");
        }
        try (PreparedStatement ps = con.prepareStatement("INSERT INTO \"" + tableName + "\" (" + cols + ") VALUES (" + marks + ")")) {
            ps.setLong(1, id);
            int i = 2;
            for (Object v : values.values()) {
                ps.setObject(i++, v);
            }
            ps.executeUpdate();
        }
    }

    private void remove(DCQueueData qData) {
        try {
            if (qData.fileName != null) {
                new File(folder, qData.fileName).delete();
            }
            // A null id means no table row exists: the item was either kept in Redis, whose
            // entries are removed by file name, or never persisted.
            if (qData.queueDataId == null) {
                if (redisEnabled() && qData.fileName != null) {
                    try (Jedis jedis = RedisQueueUtil.getJedis()) {
                        jedis.hdel(queueName + "_DATA", qData.fileName);
                        jedis.lrem(qData.priority ? "PRIORITY_" + queueName : queueName, 0, qData.fileName);
                        if (qData.priorityQRefTableData != null) {
                            jedis.lrem(table + "QREF_ID" + qData.priorityQRefTableData.get("REFERENCE_ID"), 0, qData.fileName);
                        }
                    }
                }
                return;
            }
            try (Connection con = RelationalAPI.getInstance().getConnection()) {
                // Extension and reference rows are deleted before the main row, so rows that point
                // at QINFO_ID go first.
                for (String t : new String[]{extnTable, refTable, table}) {
                    if (t != null) {
                        try (PreparedStatement ps = con.prepareStatement("DELETE FROM \"" + t + "\" WHERE \"QINFO_ID\"=?")) {
                            ps.setLong(1, qData.queueDataId);
                            ps.executeUpdate();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot remove the processed item " + qData + " of queue " + queueName, ex);
        }
    }
}
