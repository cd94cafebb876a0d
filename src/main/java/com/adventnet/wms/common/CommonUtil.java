package com.adventnet.wms.common;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * String helpers of the messaging server: comma separated values as list or key table, and emptiness.
 */
public class CommonUtil
{
    /**
     * Whitespace only, and the literal text "null" with or without spaces, count as empty.
     */
    public static boolean isEmpty(String value)
    {
        return value == null || value.trim().isEmpty() || "null".equals(value.trim());
    }

    /** The comma separated values, trimmed; null for an empty string. */
    public static ArrayList getList(String value)
    {
        if (isEmpty(value)) {
            return null;
        }
        ArrayList list = new ArrayList();
        // Blank items are dropped: "a, ,b," gives [a, b]. A lone "," gives an empty list, not
        // null.
        for (String v : value.split(",")) {
            if (!v.trim().isEmpty()) {
                list.add(v.trim());
            }
        }
        return list;
    }

    /** The comma separated values as keys of a table (each mapped to itself). */
    public static Hashtable getHash(String value)
    {
        // Never null; an empty value gives an empty table.
        Hashtable table = new Hashtable();
        ArrayList list = getList(value);
        if (list != null) {
            for (Object v : list) {
                table.put(v, v);
            }
        }
        return table;
    }
}
