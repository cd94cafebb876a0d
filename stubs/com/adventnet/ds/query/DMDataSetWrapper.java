// Stand-in for the platform's query layer (com.adventnet.ds.query): the rows of a query, read at once.
package com.adventnet.ds.query;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Runs a query on a connection of its own and keeps all its rows, so no connection stays open while they are read. */
public class DMDataSetWrapper {
    private final List<Map<String, Object>> rows = new ArrayList<>();
    private final List<List<Object>> byIndex = new ArrayList<>();
    private int current = -1;

    public static DMDataSetWrapper executeQuery(Object query) throws Exception {
        DMDataSetWrapper w = new DMDataSetWrapper();
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            DataSet ds = query instanceof Query ? RelationalAPI.getInstance().executeQuery((Query) query, c)
                    : RelationalAPI.getInstance().executeQuery(String.valueOf(query), c);
            try {
                int n = ds.getColumnCount();
                while (ds.next()) {
                    Map<String, Object> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    List<Object> l = new ArrayList<>();
                    for (int i = 1; i <= n; i++) {
                        m.putIfAbsent(ds.getColumnName(i), ds.getValue(i));
                        l.add(ds.getValue(i));
                    }
                    w.rows.add(m);
                    w.byIndex.add(l);
                }
            } finally {
                ds.close();
            }
        }
        return w;
    }

    public boolean next() {
        return ++current < rows.size();
    }

    public Object getValue(String column) {
        return rows.get(current).get(column);
    }

    public Object getValue(int index) {
        return byIndex.get(current).get(index - 1);
    }
}
