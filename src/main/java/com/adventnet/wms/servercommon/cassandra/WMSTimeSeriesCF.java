/*
 * Appends serialized Hashtable entries to rows of the TimeSeries column family under time UUID
 * column names, and reads them back in column order. put writes one column to every given row key
 * in a single batched mutation. get slices the first columns of one row, and getFirstColumn
 * narrows that to one entry. Row keys pass through getRowKey, and each write and slice is timed
 * into CassandraStats.
 */
package com.adventnet.wms.servercommon.cassandra;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.exception.WMSException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.prettyprint.hector.api.beans.ColumnSlice;
import me.prettyprint.hector.api.beans.HColumn;
import me.prettyprint.hector.api.factory.HFactory;
import me.prettyprint.hector.api.mutation.MutationResult;
import me.prettyprint.hector.api.mutation.Mutator;
import me.prettyprint.hector.api.query.QueryResult;
import me.prettyprint.hector.api.query.SliceQuery;

public class WMSTimeSeriesCF extends WMSBaseCF {

    private static final Logger LOGGER = Logger.getLogger(WMSTimeSeriesCF.class.getName());
    private static String cfname = "TimeSeries";

    public static void put(String key, Hashtable data) throws WMSException {
        String keys[] = new String[1];
        keys[0] = key;
        put(keys, data);
    }

    public static void put(String keys[], Hashtable data) throws WMSException {
        // The same column object, with one UUID name and one clock, is added to every row, so an
        // entry written for several keys carries the same name in each row.
        UUID uuid = UUID.fromString(CassandraIDGenerator.getTimeUUID());
        HColumn<UUID, String> c = HFactory.createColumn(uuid, HttpDataWraper.getString(data), uuidSzr, stringSzr);
        c.setClock(CassandraIDGenerator.getTimeStamp());
        // The TTL is in seconds: 94608000 / 86400 = 1095 days, so each entry expires three years
        // after the write.
        c.setTtl(94608000);

        Mutator<String> mutator = HFactory.createMutator(keyspace, stringSzr);
        for (String key : keys) {
            mutator = mutator.addInsertion(getRowKey(key), cfname, c);
        }
        long startTime = System.currentTimeMillis();
        MutationResult result = mutator.execute();
        LOGGER.log(Level.FINE, "GS --> {0} update success {1}", new Object[]{cfname, result});
        CassandraStats.hit("put", cfname, startTime);
    }

    public static ArrayList get(String key, int limit) throws WMSException {

        SliceQuery<String, UUID, String> sq = HFactory.createSliceQuery(keyspace, stringSzr, uuidSzr, stringSzr);
        sq.setColumnFamily(cfname);
        sq.setKey(getRowKey(key));
        // A null start and end with reversed false returns the first limit columns of the row in
        // comparator order. An empty row yields null rather than an empty list.
        sq.setRange(null, null, false, limit);

        long startTime = System.currentTimeMillis();
        QueryResult<ColumnSlice<UUID, String>> result = sq.execute();
        CassandraStats.hit("get", cfname, startTime);

        List<HColumn<UUID, String>> list = result.get().getColumns();
        if (list.isEmpty()) {
            return null;
        }
        ArrayList arr = new ArrayList();
        for (HColumn<UUID, String> column : list) {
            arr.add(HttpDataWraper.getObject(column.getValue()));
        }
        return arr;
    }

    public static Hashtable getFirstColumn(String key) throws WMSException {
        ArrayList list = get(key, 1);
        if (list == null) {
            return null;
        }
        return (Hashtable) list.get(0);
    }
}
