/*
 * Keeps a static registry of named databases read from wmsdb.conf, where each name maps to a
 * WDBRecordBinding that turns string keys and objects into bytes and to an AbstractDB store
 * (WmsDB, or MemoryDB when constructing WmsDB throws an Error). put, get and delete look up both
 * by name, record timings through hit, and writes mark the db dirty in syncstatus so the AutoSync
 * thread flushes it about once a second. initialize must run first; before it the maps are empty,
 * and put, get, delete and getAllRecordsCount then fail with WMSException. iterateDB walks one db
 * on its own thread, guarded by iterstatus.
 */
package com.adventnet.wms.servercommon.wdb.engine;

import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.ServerUtil;

import java.io.File;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

public class WDBManager {

    private static Logger logger = Logger.getLogger(WDBManager.class.getName());
    private static ConcurrentHashMap<String, AbstractDB> dbmap = new ConcurrentHashMap<String, AbstractDB>();
    private static ConcurrentHashMap<String, WDBRecordBinding> binding = new ConcurrentHashMap<String, WDBRecordBinding>();
    /**
     * True while a DBIterator runs for that db; initialize seeds every db with false so the
     * unboxing in iterateDB works.
     */
    private static ConcurrentHashMap<String, Boolean> iterstatus = new ConcurrentHashMap<String, Boolean>();
    /**
     * TRUE means no unsynced changes; put and delete set FALSE, and AutoSync swaps it back to TRUE
     * before syncing.
     */
    private static ConcurrentHashMap<String, Boolean> syncstatus = new ConcurrentHashMap<String, Boolean>();
    private static String wmsDBConfFile = ServerUtil.serverHome + File.separator + "conf" + File.separator + "wmsdb.conf";
    /**
     * Keyed "dbname.operation", for example "users.put", each holding hits, maxduration,
     * maxdurationtime and totalduration; built with capacity 50, load factor 0.75 and concurrency
     * level 50.
     */
    private static ConcurrentHashMap<String, HashMap<String, AtomicLong>> wdbcounter = new ConcurrentHashMap<String, HashMap<String, AtomicLong>>(50, 0.75f, 50);

    /**
     * This method will initialize the db , prepare bindings and create the db(s)
     */
    public static boolean initialize() {
        try {
            // Each property name is a db name and its value is the fully qualified binding class
            // name.
            Properties dbconf = ServerUtil.getProperties(wmsDBConfFile);
            String bdbDir = ServerUtil.dataHome + "wdbfiles" + File.separator;
            File dir = new File(bdbDir);
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }
            // The mkdirs result is ignored, so this exists check is what catches a directory that
            // could not be created.
            if (!dir.exists()) {
                logger.severe("Unable to setup wmsdata home " + ServerUtil.dataHome);
                return false;
            }
            logger.info("Initializing Database");
            Enumeration e = dbconf.propertyNames();
            while (e.hasMoreElements()) {
                String dbname = (String) e.nextElement();
                String bindClass = (String) dbconf.get(dbname);
                // The binding class needs an accessible no-arg constructor; a failure here reaches
                // the outer catch and returns false, leaving dbs opened by earlier entries
                // registered.
                WDBRecordBinding bindObject = ((WDBRecordBinding) Class.forName(bindClass).newInstance());
                binding.put(dbname, bindObject);
                AbstractDB db = null;
                try {
                    // Only an Error from the constructor switches to MemoryDB, and the choice is
                    // made separately for each db; exceptions propagate to the outer catch.
                    db = new WmsDB();
                } catch (Error er) {
                    er.printStackTrace();
                    logger.severe("Error : Unable to initialise WDB, Starting server with In-Memory DB");
                    db = new MemoryDB();
                }
                // The path is dataHome directly followed by "wdbfiles", so dataHome must end with
                // a separator; db "session" opens <dataHome>wdbfiles/session.bdb.
                if (!db.open(bdbDir + dbname + ".bdb")) {
                    showError("create", db);
                    throw new WMSException("Unable create bd " + dbname);
                }
                dbmap.put(dbname, db);
                syncstatus.put(dbname, Boolean.TRUE);
                iterstatus.put(dbname, false);
                logger.info("DB " + dbname + " done");
            }
            // One AutoSync thread is started per successful initialize, so a second call starts a
            // second one.
            new AutoSync().start();
            logger.info("DB Initialization completed");
            return true;
        } catch (Exception exp) {
            exp.printStackTrace(); // No I18N
            logger.severe("Unable to setup db");
            return false;
        }
    }

    /**
     * This method save the key=>object pair in the given db
     */
    public static void put(String db, String skey, Object value)
            throws WMSException {
        try {
            WDBRecordBinding rbind = binding.get(db);
            long time = System.currentTimeMillis();
            // A false result is thrown, then caught below, logged and wrapped again; timing and
            // the dirty flag are recorded only when the store accepts the record.
            if (!dbmap.get(db).put(rbind.getKey(skey), rbind.serialize(value))) {
                throw new WMSException("unable to put record for " + db);
            }
            hit(db, "put", (System.currentTimeMillis() - time));
            syncstatus.put(db, Boolean.FALSE);
        } catch (Exception e) {
            e.printStackTrace();
            logger.warning("Unable to put record [" + db + "] [" + skey + "] => (" + value + ")");
            throw new WMSException("Unable to put record [" + db + "] [" + skey + "]");
        }
    }

    /**
     * This method returns the object stored for the given key in the given db
     */
    public static Object get(String db, String skey)
            throws WMSException {
        try {
            long time = System.currentTimeMillis();
            WDBRecordBinding rbind = binding.get(db);
            // The store's result goes straight to deserialize, so for a missing key MemoryDB hands
            // it null.
            Object obj = rbind.deserialize(dbmap.get(db).get(rbind.getKey(skey)));
            hit(db, "get", (System.currentTimeMillis() - time));
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            logger.warning("Unable to get record [" + db + "] [" + skey + "]");
            throw new WMSException("Unable to get record [" + db + "] [" + skey + "]");
        }
    }

    /**
     * This method deletes the record of the given key
     */
    public static void delete(String db, String skey)
            throws WMSException {
        try {
            AbstractDB bdb = dbmap.get(db);
            long time = System.currentTimeMillis();
            // A failed removal is only logged through showError, not thrown; the call is still
            // timed and the db marked dirty.
            if (!bdb.out(binding.get(db).getKey(skey))) {
                showError("delete", bdb);
            }
            hit(db, "delete", (System.currentTimeMillis() - time));
            syncstatus.put(db, Boolean.FALSE);
        } catch (Exception e) {
            e.printStackTrace();
            logger.warning("Unable to delete record [" + db + "] [" + skey + "]");
            throw new WMSException("Unable to delete record [" + db + "] [" + skey + "]");
        }
    }

    /**
     * Gets the records count in the database
     */
    public static long getAllRecordsCount(String db)
            throws WMSException {
        try {
            AbstractDB bdb = dbmap.get(db);
            return bdb.rnum();
        } catch (Exception e) {
            e.printStackTrace();
            logger.warning("Unable to get count [" + db + "] ");
            throw new WMSException("Unable to get count [" + db + "] ");
        }
    }

    /**
     * This method get the binding object for the given DB name
     */
    static WDBRecordBinding getBindingObject(String dbname) {
        // Returns null for a name that initialize did not configure.
        return binding.get(dbname);
    }

    static AbstractDB getDB(String dbname) {
        return dbmap.get(dbname);
    }

    /**
     * This method will always return -1
     */
    public static long getTransNCacheMiss() {
        return -1;
    }

    /**
     * This method will always return -1
     */
    public static long getCachePercent() {
        return -1;
    }

    /**
     * This method will always return -1
     */
    public static long getCacheSize() {
        return -1;
    }

    /**
     * This method should be called to clean up the WDB engine and close the
     * databases
     */
    public static void close() {
        // Each store is closed in its own try, so one failing close does not skip the rest; the
        // maps are left as they are and AutoSync keeps running.
        Enumeration e = dbmap.elements();
        while (e.hasMoreElements()) {
            try {
                ((AbstractDB) e.nextElement()).close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * This method will iterate thro all the records in the DB
     */
    public static void iterateDB(WDBIterator handler) {
        // An unknown db name unboxes null here and throws NullPointerException.
        if (iterstatus.get(handler.getDBName())) {
            throw new ConcurrentModificationException("Iteration already in progress. db=" + handler.getDBName());
        }
        // Set before the thread starts, so further calls for this db throw until run's finally
        // clears the flag.
        iterstatus.put(handler.getDBName(), Boolean.TRUE);
        new Thread(new DBIterator(handler), "WDBIterator").start();
    }

    /**
     * Walks all records of a db and passes them to the handler
     */
    static class DBIterator implements Runnable {

        private WDBIterator handler;

        public DBIterator(WDBIterator handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Counts every key visited, including records whose lookup or handler threw.
            long count = 0;
            AbstractDB db = handler.getDB();
            WDBRecordBinding rbind = handler.getDBBinding();
            long time = System.currentTimeMillis();
            try {
                handler.handleInitialized();
                // MemoryDB.iterinit returns false, so in-memory dbs always go to handleFailure
                // with count 0.
                if (db.iterinit()) {

                    String key;
                    while ((key = db.nextKeyString()) != null) {
                        count++;
                        try {
                            // Errors for a single record are swallowed so one bad record does not
                            // end the walk.
                            handler.handleRecord(key, rbind.deserialize(db.get(rbind.getKey(key))));
                        } catch (Exception ex) {
                        }
                    }
                    handler.handleClose(count);
                } else {
                    logger.warning("DB IterInit failed for " + handler.getDBName() + " error " + db.errmsg());
                    handler.handleFailure(db.rnum(), count);
                }

            } catch (Exception exp) {
                exp.printStackTrace();
                handler.handleFailure(db.rnum(), count);
            } finally {
                // Cleared in finally so a failed walk does not block later iterateDB calls; the
                // duration is recorded as "iterate".
                iterstatus.put(handler.getDBName(), Boolean.FALSE);
                hit(handler.getDBName(), "iterate", (System.currentTimeMillis() - time));
            }
        }
    }

    /**
     * The first call for a key creates its counters with hits 1 and max and total equal to time;
     * durations 5 then 3 ms give hits 2, maxduration 5, totalduration 8.
     */
    private static void hit(String dbname, String opr, long time) {
        String key = dbname + "." + opr;
        if (!wdbcounter.containsKey(key)) {
            HashMap<String, AtomicLong> m = new HashMap<String, AtomicLong>();
            m.put("hits", new AtomicLong(1));
            m.put("maxduration", new AtomicLong(time));
            m.put("maxdurationtime", new AtomicLong(System.currentTimeMillis()));
            m.put("totalduration", new AtomicLong(time));
            wdbcounter.put(key, m);
            return;
        }

        wdbcounter.get(key).get("hits").incrementAndGet();
        // Uses >=, so a tie with the current maximum moves maxdurationtime to the later call.
        if (time >= wdbcounter.get(key).get("maxduration").longValue()) {
            wdbcounter.get(key).get("maxduration").set(time);
            wdbcounter.get(key).get("maxdurationtime").set(System.currentTimeMillis());
        }
        wdbcounter.get(key).get("totalduration").addAndGet(time);
    }

    /**
     * Returns the live map, not a copy; after resetStats the returned reference still holds the
     * old counters.
     */
    public static ConcurrentHashMap getStats() {
        return wdbcounter;

    }

    public static HashMap getInfo() {
        HashMap info = new HashMap();
        Enumeration e = dbmap.keys();
        while (e.hasMoreElements()) {
            try {
                String dbname = (String) e.nextElement();
                AbstractDB db = dbmap.get(dbname);
                HashMap details = new HashMap();
                // For MemoryDB fsiz is the record count, so size and records match; a db that
                // throws is left out of the result.
                details.put("size", db.fsiz());
                details.put("records", db.rnum());
                details.put("error", db.errmsg());
                info.put(dbname, details);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return info;
    }

    public static void resetStats() {
        // Replaces the map instead of clearing it, so holders of the old map from getStats keep
        // their view.
        wdbcounter = new ConcurrentHashMap<String, HashMap<String, AtomicLong>>(50, 0.75f, 50);
    }

    private static void showError(String e, AbstractDB db) {
        // Reads the code from the store; MemoryDB always reports 6.
        int ecode = db.ecode();
        // error code 22 is not logged
        if (ecode == 22) {
            return;
        }
        logger.info("DB error " + e + " [" + ecode + "] msg=" + db.errmsg(ecode));
    }

    private static void syncBDB(String db) {
        // The sync is timed as "sync" even when it fails.
        long lt = System.currentTimeMillis();
        AbstractDB bdb = dbmap.get(db);
        if (!bdb.sync()) {
            showError("sync", bdb);
        }
        long stime = System.currentTimeMillis() - lt;
        hit(db, "sync", stime);
    }

    /**
     * Every second syncs the dbs that have changes not yet synced
     */
    static class AutoSync extends Thread {

        @Override
        public void run() {
            for (;;) {
                try {
                    // An interrupted sleep is ignored and the pass runs anyway.
                    sleep(1000);
                } catch (Exception e) {
                }
                // Only dbs registered by initialize have an entry here, so exactly those are
                // checked on each pass.
                Enumeration e = syncstatus.keys();
                while (e.hasMoreElements()) {
                    String dbname = (String) e.nextElement();
                    try {
                        // Marked clean before the sync; a write that lands during the sync marks
                        // the db dirty again and is flushed on the next pass.
                        if (syncstatus.replace(dbname, Boolean.FALSE, Boolean.TRUE)) {
                            // Clean even when sync returns false, so a failed sync is not retried
                            // until the next change.
                            syncBDB(dbname);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }
}
