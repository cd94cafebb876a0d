// Stand-in for the platform's JSON form of DataObjects (com.adventnet.persistence.json): DataObject to JSON.
package com.adventnet.persistence.json;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes a DataObject as JSON: one key per table holding an array of rows, each row an object of its
 * columns. A key placeholder not yet filled is written as a mark ({@code UVH@Table:COLUMN:newN}) that
 * {@link Json2DoConverter} reads back as one shared placeholder.
 */
public class Do2JsonConverter {
    public static JSONObject getJsonObject(DataObject dataObject) throws Exception {
        JSONObject o = new JSONObject();
        for (Object t : dataObject.getTableNames()) {
            JSONArray rows = new JSONArray();
            for (Iterator<?> it = dataObject.getRows((String) t); it.hasNext(); ) {
                Row r = (Row) it.next();
                JSONObject row = new JSONObject();
                for (String c : r.getColumns()) {
                    Object v = r.get(c);
                    if (v instanceof UniqueValueHolder) {
                        UniqueValueHolder h = (UniqueValueHolder) v;
                        v = h.getValue() != null ? h.getValue() : "UVH@" + h.getTableName() + ":" + h.getColumnName() + ":new"
                                + System.identityHashCode(h);
                    }
                    row.put(c, v == null ? JSONObject.NULL : v);
                }
                rows.put(row);
            }
            o.put((String) t, rows);
        }
        return o;
    }

    public static String getJsonString(DataObject dataObject) throws Exception {
        return getJsonObject(dataObject).toString();
    }

    /** The JSON text of the object, for sending to another process or keeping in a queue. */
    public static String getSerializedJsonString(DataObject dataObject) throws Exception {
        return getJsonObject(dataObject).toString();
    }
}
