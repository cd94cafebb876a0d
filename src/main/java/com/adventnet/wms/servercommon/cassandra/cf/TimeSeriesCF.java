/*
 * Keeps time-ordered entries in caller-named column families, each entry a serialized Hashtable
 * stored under a time UUID column name in a caller-given row. add creates an entry and returns its
 * UUID string. getColumn, updateColumn and deleteColumn parse that string back, and get and
 * getTill return it under _sys.cname for paging. Row keys are used exactly as given, and the TTL
 * is chosen per call.
 */
package com.adventnet.wms.servercommon.cassandra.cf;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.cassandra.CassandraIDGenerator;
import com.adventnet.wms.servercommon.cassandra.CassandraStats;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import me.prettyprint.hector.api.beans.ColumnSlice;
import me.prettyprint.hector.api.beans.HColumn;
import me.prettyprint.hector.api.factory.HFactory;
import me.prettyprint.hector.api.mutation.Mutator;
import me.prettyprint.hector.api.query.ColumnQuery;
import me.prettyprint.hector.api.query.QueryResult;
import me.prettyprint.hector.api.query.SliceQuery;

public class TimeSeriesCF extends BaseCF {

    private static Logger logger = Logger.getLogger(TimeSeriesCF.class.getName());

    public static String add(String cfname, String key, Hashtable cvalue, int ttl) throws WMSException {

        // The string form is kept so that one value serves as both the column name and the return
        // value.
        String timeuid = CassandraIDGenerator.getTimeUUID();
        UUID uuid = UUID.fromString(timeuid);
        HColumn<UUID, String> c = HFactory.createColumn(uuid, HttpDataWraper.getString(cvalue), uuidSzr, stringSzr);
        c.setClock(CassandraIDGenerator.getTimeStamp());
        c.setTtl(ttl);

        Mutator<String> mutator = HFactory.createMutator(keyspace, stringSzr);
        mutator = mutator.addInsertion(key, cfname, c);
        long startTime = System.currentTimeMillis();
        mutator.execute();
        CassandraStats.hit("put", cfname, startTime);

        return timeuid;
    }

    public static ArrayList get(String cfname, String key, String start_cname, int limit) throws WMSException {

        SliceQuery<String, UUID, String> sq = HFactory.createSliceQuery(keyspace, stringSzr, uuidSzr, stringSzr);
        sq.setColumnFamily(cfname);
        sq.setKey(key);

        UUID uuid = null;
        // A null start slices from the row's first column. A non-null start must be a UUID string,
        // such as a returned _sys.cname, and it is included in the result.
        if (start_cname != null) {
            uuid = UUID.fromString(start_cname);
        }
        sq.setRange(uuid, null, false, limit);

        long startTime = System.currentTimeMillis();
        QueryResult<ColumnSlice<UUID, String>> result = sq.execute();
        CassandraStats.hit("get", cfname, startTime);

        List<HColumn<UUID, String>> list = result.get().getColumns();
        if (list.isEmpty()) {
            return null;
        }
        ArrayList arr = new ArrayList();
        for (HColumn<UUID, String> column : list) {
            Hashtable data = (Hashtable) HttpDataWraper.getObject(column.getValue());
            // The UUID name is stored in string form so it can be passed straight back as
            // start_cname or cname.
            data.put("_sys.cname", column.getName().toString());
            arr.add(data);
        }
        return arr;
    }

    public static ArrayList getTill(String cfname, String key, String end_cname, int limit) throws WMSException {

        SliceQuery<String, UUID, String> sq = HFactory.createSliceQuery(keyspace, stringSzr, uuidSzr, stringSzr);
        sq.setColumnFamily(cfname);
        sq.setKey(key);
        UUID uuid = UUID.fromString(end_cname);
        // Reversed true walks backwards from end_cname inclusive, so this returns up to limit
        // entries at or before that column, newest-first in comparator order.
        sq.setRange(uuid, null, true, limit);

        long startTime = System.currentTimeMillis();
        QueryResult<ColumnSlice<UUID, String>> result = sq.execute();
        CassandraStats.hit("get", cfname, startTime);

        List<HColumn<UUID, String>> list = result.get().getColumns();
        if (list.isEmpty()) {
            return null;
        }
        ArrayList arr = new ArrayList();
        for (HColumn<UUID, String> column : list) {
            Hashtable data = (Hashtable) HttpDataWraper.getObject(column.getValue());
            data.put("_sys.cname", column.getName().toString());
            arr.add(data);
        }
        return arr;
    }

    protected static ArrayList get(String cfname, String key, int limit) throws WMSException {
        return get(cfname, key, null, limit);
    }

    /**
     * Reads one entry by its UUID string and returns null when it is absent. A malformed string
     * makes UUID.fromString throw IllegalArgumentException.
     */
    public static Hashtable getColumn(String cfname, String key, String cname) {
        UUID uuid = UUID.fromString(cname);
        ColumnQuery cq = HFactory.createColumnQuery(keyspace, stringSzr, uuidSzr, stringSzr);
        cq.setColumnFamily(cfname);
        cq.setKey(key);
        cq.setName(uuid);

        QueryResult<HColumn<UUID, String>> result = cq.execute();

        HColumn<UUID, String> c = result.get();
        if (c == null) {
            return null;
        }
        return (Hashtable) HttpDataWraper.getObject(c.getValue());
    }

    public static String updateColumn(String cfname, String key, String cname, Hashtable cvalue, int ttl) {

        UUID uuid = UUID.fromString(cname);
        HColumn<UUID, String> c = HFactory.createColumn(uuid, HttpDataWraper.getString(cvalue), uuidSzr, stringSzr);
        // Writing the same UUID name with a fresh clock replaces the stored value and restarts the
        // TTL, while the entry keeps its place in time order.
        c.setClock(CassandraIDGenerator.getTimeStamp());
        c.setTtl(ttl);

        Mutator<String> mutator = HFactory.createMutator(keyspace, stringSzr);
        mutator = mutator.addInsertion(key, cfname, c);
        long startTime = System.currentTimeMillis();
        mutator.execute();
        CassandraStats.hit("put", cfname, startTime);

        return cname;
    }

    public static Hashtable getFirstColumn(String cfname, String key) throws WMSException {

        // Slices from the row start with limit 1, so this returns the first entry in comparator
        // order, or null when the row is empty.
        ArrayList results = get(cfname, key, 1);
        if (results != null && !results.isEmpty()) {
            return (Hashtable) results.get(0);
        } else {
            return null;
        }
    }

    /**
     * This static method hides BaseCF's string-name version. Through TimeSeriesCF, the name is
     * parsed as a UUID and the UUID delete is used instead.
     */
    protected static void deleteColumn(String cfname, String key, String cname) {
        UUID uuid = UUID.fromString(cname);
        deleteColumn(cfname, key, uuid);
    }
    
    public static void deleteRow(String cfname, String key) {  
        Mutator<String> mutator = HFactory.createMutator(keyspace, stringSzr);
        // A deletion with no column name removes the whole row in one mutation.
        mutator.addDeletion(key, cfname);
        mutator.execute();
    }
}
