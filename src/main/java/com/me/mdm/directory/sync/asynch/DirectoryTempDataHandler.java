/*
 * Writes one batch of directory objects into the temp tables in a single persistence add. A
 * counter starts at the first time of the batch's range and is raised before every object row and
 * every attribute-value pair. The raised value serves as both the row's id and its ADDED_AT, so
 * ids within a batch are distinct and rise in the order rows are built.
 */
package com.me.mdm.directory.sync.asynch;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.directory.util.DirectoryUtil;

import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Puts a batch of directory objects into the temp tables: DirObjTemp per object and one
 * DirObjTempAttrKey / DirObjTempAttrValue pair per attribute, each stamped with the next time
 * of the batch's range.
 */
class DirectoryTempDataHandler {

    /** Directory attribute names to attribute ids (2 is the object's name). */
    private static final Object[][] ATTRIBUTES = {{"name", 2L}, {"description", 103L}, {"displayName", 104L}, {"mail", 106L},
        {"mobile", 114L}, {"memberOf", 201L}};
    private static DirectoryTempDataHandler instance;

    static synchronized DirectoryTempDataHandler getInstance() {
        if (instance == null) {
            instance = new DirectoryTempDataHandler();
        }
        return instance;
    }

    /** The ADDED_AT time of the batch's last row. */
    Long addDirectorydataIntoTemp(JSONObject data) throws Exception {
        JSONArray objects = (JSONArray) DirectoryUtil.getInstance().readAndDeleteFile(String.valueOf(data.get("DATA_FILE")));
        // Only the range start is read; the end value is not consulted here.
        long time = ((Number) ((JSONArray) data.get("PREVIOUS_BATCH_COMPLETED_AT")).get(0)).longValue();
        Long domainID = Long.valueOf(String.valueOf(data.get("DOMAIN_ID")));
        Long token = Long.valueOf(String.valueOf(data.get("SYNC_TOKEN_ID")));
        int resourceType = Integer.parseInt(String.valueOf(data.get("RESOURCE_TYPE")));
        DataObject dobj = MDMUtil.getPersistence().constructDataObject();
        for (Object o : objects) {
            Map object = (Map) o;
            Row temp = new Row("DirObjTemp");
            // For example, with start 1000, an object with a name and a mail gets TEMP_ID 1001,
            // its name 1002 and its mail 1003, and the next object starts at 1004.
            temp.set("TEMP_ID", ++time);
            temp.set("DM_DOMAIN_ID", domainID);
            temp.set("ADDED_AT", time);
            temp.set("OBJECT_GUID", String.valueOf(object.get("objectGUID")));
            temp.set("OBJECT_TYPE", resourceType);
            // Type 2 is kept as 2; every other type is stored as 101, while OBJECT_TYPE keeps the
            // original type.
            temp.set("RESOURCE_TYPE", resourceType == 2 ? 2 : 101);
            temp.set("SYNC_TOKEN_ID", token);
            // Only Boolean true marks the object deleted; a missing or non-Boolean flag stores
            // false.
            temp.set("IS_DELETED", Boolean.TRUE.equals(object.get("isDeleted")));
            temp.set("IS_INVALID", false);
            dobj.addRow(temp);
            for (Object[] attribute : ATTRIBUTES) {
                Object value = object.get(attribute[0]);
                // Attributes absent from the object produce no key or value rows.
                if (value == null) {
                    continue;
                }
                // An array value becomes one key/value pair per element, flagged IS_EXTENDED, e.g.
                // memberOf with three entries gives three pairs; a single value is wrapped as a
                // one-element array.
                Object[] values = value instanceof JSONArray ? ((JSONArray) value).toArray() : new Object[]{value};
                for (Object v : values) {
                    Row key = new Row("DirObjTempAttrKey");
                    key.set("TEMP_ID", temp.get("TEMP_ID"));
                    key.set("TEMP_ATTR_ID", ++time);
                    key.set("ADDED_AT", time);
                    key.set("ATTR_ID", attribute[1]);
                    key.set("IS_EXTENDED", value instanceof JSONArray);
                    key.set("IS_INVALID", false);
                    dobj.addRow(key);
                    Row row = new Row("DirObjTempAttrValue");
                    // The value row is tied to its key row by sharing the counter value just
                    // assigned.
                    row.set("TEMP_ATTR_ID", time);
                    row.set("TEMP_VALUE", String.valueOf(v));
                    dobj.addRow(row);
                }
            }
        }
        MDMUtil.getPersistence().add(dobj);
        // The last counter value used; an empty batch adds no rows and returns the range start
        // unchanged.
        return time;
    }
}
