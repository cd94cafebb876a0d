// Stand-in for the platform's JSON form of DataObjects (com.adventnet.persistence.json): JSON to DataObject.
package com.adventnet.persistence.json;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.internal.UniqueValueHolder;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/** Reads the JSON form written by {@link Do2JsonConverter} back into a DataObject. */
public class Json2DoConverter {
    /** The rows of the JSON, as new rows (the next add writes them); the flag changes nothing here. */
    public static DataObject transform(JSONObject json, boolean unused) throws Exception {
        DataObject d = new WritableDataObject();
        Map<String, UniqueValueHolder> marks = new HashMap<>();
        for (String table : json.keySet()) {
            JSONArray rows = json.getJSONArray(table);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject o = rows.getJSONObject(i);
                Row r = new Row(table);
                for (String c : o.keySet()) {
                    Object v = o.get(c);
                    if (v == JSONObject.NULL) {
                        v = null;
                    } else if (v instanceof String && ((String) v).startsWith("UVH@")) {
                        String[] p = ((String) v).substring(4).split(":", 3);
                        v = marks.computeIfAbsent((String) v, k -> new UniqueValueHolder(p[0], p.length > 1 ? p[1] : c));
                    }
                    r.set(c, v);
                }
                d.addRow(r);
            }
        }
        return d;
    }
}
