/*
 * Stores one serialized object per named column in a caller-chosen column family, and reads,
 * slices and deletes those columns. Every method resolves the row key the same way: a non-null
 * server type sends the key through getServerKey, and a null type falls back to getRowKey. Values
 * are written as strings by HttpDataWraper.getString and restored with getObject. Writes and
 * deletes go straight to Cassandra through Hector mutators rather than being batched.
 */
package com.adventnet.wms.servercommon.cassandra;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.WMSServerTypes;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import me.prettyprint.hector.api.beans.ColumnSlice;
import me.prettyprint.hector.api.beans.HColumn;
import me.prettyprint.hector.api.factory.HFactory;
import me.prettyprint.hector.api.mutation.Mutator;
import me.prettyprint.hector.api.query.ColumnQuery;
import me.prettyprint.hector.api.query.QueryResult;
import me.prettyprint.hector.api.query.SliceQuery;

public class WMSUniqueKeyCF extends WMSBaseCF {

    /**
     * Matches the type against the names of eight WMSServerTypes values and uses that server's
     * row-key builder. A type that matches none of them yields null, and that null then becomes
     * the row key.
     */
    private static String getServerKey(String type, String key) {
        if (type.equals(WMSServerTypes.RSERVER.toString())) {
            return getRSRowKey(key);
        } else if (type.equals(WMSServerTypes.PSERVER.toString())) {
            return getPSRowKey(key);
        } else if (type.equals(WMSServerTypes.AWSERVER.toString())) {
            return getAWSRowKey(key);
        } else if (type.equals(WMSServerTypes.XMPPSERVER.toString())) {
            return getXMPPSRowKey(key);
        } else if (type.equals(WMSServerTypes.ACSERVER.toString())) {
            return getACSRowKey(key);
        } else if (type.equals(WMSServerTypes.MPSERVER.toString())) {
            return getMPSRowKey(key);
        } else if (type.equals(WMSServerTypes.IRSERVER.toString())) {
            return getIRSRowKey(key);
        } else if (type.equals(WMSServerTypes.DAVSERVER.toString())) {
            return getDAVRowKey(key);
        } else {
            return null;
        }
    }

    /**
     * In this overload the type comes before the key, but in the slice overload below it comes
     * after. A missing column returns null.
     */
    public static Object get(String cfname, String type, String key, String cname) throws WMSException {

        ColumnQuery<String, String, String> cq = HFactory.createStringColumnQuery(keyspace);
        cq.setColumnFamily(cfname);
        if (type != null) {
            cq.setKey(getServerKey(type, key));
        } else {
            cq.setKey(getRowKey(key));
        }
        cq.setName(cname);
        QueryResult<HColumn<String, String>> result = cq.execute();
        HColumn<String, String> column = result.get();
        if (column == null) {
            return null;
        }
        String value = column.getValue();

        return HttpDataWraper.getObject(value);
    }

    /**
     * Returns up to limit columns, starting at start_cname inclusive or at the row start when
     * start_cname is null. Each value must deserialize to a Hashtable, and its column name is
     * added under _sys.cname so callers can pass it back as the next start.
     */
    public static ArrayList get(String cfname, String key, String type, String start_cname, int limit) throws Exception {

        SliceQuery<String, String, String> sq = HFactory.createSliceQuery(keyspace, stringSzr, stringSzr, stringSzr);
        sq.setColumnFamily(cfname);
        if (type != null) {
            sq.setKey(getServerKey(type, key));
        } else {
            sq.setKey(getRowKey(key));
        }

        sq.setRange(start_cname, null, false, limit);
        QueryResult<ColumnSlice<String, String>> result = sq.execute();

        List<HColumn<String, String>> list = result.get().getColumns();
        if (list.isEmpty()) {
            return null;
        }
        ArrayList arr = new ArrayList();
        for (HColumn<String, String> column : list) {
            Hashtable data = (Hashtable) HttpDataWraper.getObject(column.getValue());
            data.put("_sys.cname", column.getName());
            arr.add(data);
        }
        return arr;
    }

    public static void put(String cfname, String type, String key, String cname, Object data) throws WMSException {

        HColumn<String, String> c = HFactory.createStringColumn(cname, HttpDataWraper.getString(data));
        c.setClock(CassandraIDGenerator.getTimeStamp());
        // 94608000 seconds is 1095 days, so the column expires three years after this write.
        c.setTtl(94608000);
        Mutator<String> mutator = HFactory.createMutator(keyspace, stringSzr);

        if (type != null) {
            // Hector's insert executes at once, so no separate execute call is needed.
            mutator.insert(getServerKey(type, key), cfname, c);
        } else {
            mutator.insert(getRowKey(key), cfname, c);
        }
    }

    public static void deleteColumn(String cfname, String key, String type, ArrayList cnamelist) throws Exception {
        Iterator itr = cnamelist.iterator();
        if (type != null) {
            key = getServerKey(type, key);
        } else {
            key = getRowKey(key);
        }

        // Each name gets its own mutator and an immediate delete. If an exception stops the loop
        // partway, the earlier columns have already been removed.
        while (itr.hasNext()) {
            String cname = (String) itr.next();

            Mutator<String> mutator = HFactory.createMutator(keyspace, stringSzr);
            mutator.delete(key, cfname, cname, stringSzr, CassandraIDGenerator.getTimeStamp());
        }

    }

    public static void deleteColumn(String cfname, String key, String type, String cname) {
        if (type != null) {
            key = getServerKey(type, key);
        } else {
            key = getRowKey(key);
        }

        Mutator<String> mutator = HFactory.createMutator(keyspace, stringSzr);
        mutator.delete(key, cfname, cname, stringSzr, CassandraIDGenerator.getTimeStamp());
    }
}
