/*
 * Copies the rows of the four configuration tables into a serialized map in one backup file, loads
 * that map back as new rows, and marks every Collection row for deployment again. Each method
 * computes the file path the same way, so backup and restore meet at one place. Restore needs a
 * backup to exist first, and it only adds rows; it never updates or deletes any.
 */
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Backup of the configurations (collections): their rows are written to a backup file under
 * server home, restored from it into an empty database, and redeployed.
 */
public class SyMBackupUtil
{
    private static Logger logger = Logger.getLogger("SyMBackupLogger");
    /**
     * Order matters: the backup map keeps it, and restore adds the tables' rows in this order
     * within one DataObject.
     */
    private static final String[] TABLES = {"Collection", "ConfigData", "ConfigDataItem", "CfgDataToCollection"};

    private static File backupFile()
    {
        // Falls back to the working directory when server.home is not set, so backup and restore
        // must run with the same setting to find the same file.
        return new File(System.getProperty("server.home", "."), "backup" + File.separator + "collections.bak");
    }

    /** Path of the last backup, or null when none was taken. */
    public static String getBackupFileName()
    {
        File file = backupFile();
        return file.exists() ? file.getAbsolutePath() : null;
    }

    public static void backupAllCollections() throws Exception
    {
        // LinkedHashMap keeps the TABLES order in the written map, and restore iterates the map in
        // that same order.
        Map<String, List<Map<String, Object>>> data = new LinkedHashMap<String, List<Map<String, Object>>>();
        for (String table : TABLES) {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            // A null criteria reads every row of the table.
            DataObject dobj = DataAccess.get(table, (Criteria) null);
            for (Iterator it = dobj.getRows(table); it.hasNext();) {
                Row row = (Row) it.next();
                Map<String, Object> values = new HashMap<String, Object>();
                // Every column of the row is copied, nulls included, keyed by column name; restore
                // sets exactly these columns back.
                for (Object col : row.getColumns()) {
                    values.put((String) col, row.get((String) col));
                }
                rows.add(values);
            }
            data.put(table, rows);
        }
        File file = backupFile();
        // Creates the backup folder on first use; an existing backup file is overwritten by the
        // new one.
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(data);
        }
        logger.log(Level.INFO, "Configurations backed up to {0}", file);
    }

    public static void restoreCollections() throws Exception
    {
        Map<String, List<Map<String, Object>>> data;
        // Throws FileNotFoundException when no backup has been taken yet.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(backupFile()))) {
            data = (Map<String, List<Map<String, Object>>>) in.readObject();
        }
        DataObject dobj = DataAccess.constructDataObject();
        for (Map.Entry<String, List<Map<String, Object>>> e : data.entrySet()) {
            for (Map<String, Object> values : e.getValue()) {
                Row row = new Row(e.getKey());
                for (Map.Entry<String, Object> v : values.entrySet()) {
                    row.set(v.getKey(), v.getValue());
                }
                dobj.addRow(row);
            }
        }
        // All restored rows of all tables are added through this one call.
        DataAccess.add(dobj);
        logger.log(Level.INFO, "Configurations restored from {0}", backupFile());
    }

    /** Marks every collection to be deployed again (COLLECTION_STATE 2, ready to deploy). */
    public static void deployAllCollections() throws Exception
    {
        DataObject dobj = DataAccess.get("Collection", (Criteria) null);
        for (Iterator it = dobj.getRows("Collection"); it.hasNext();) {
            Row row = (Row) it.next();
            row.set("COLLECTION_STATE", 2);
            dobj.updateRow(row);
        }
        // Every row is changed in memory first, and then all of them are written back with this
        // one update call.
        DataAccess.update(dobj);
    }
}
