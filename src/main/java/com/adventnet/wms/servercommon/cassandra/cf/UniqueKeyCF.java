/*
 * Reads and writes string-valued columns of a named Cassandra column family through Hector, using
 * the keyspace and string serializer inherited from BaseCF. On put and get, Hashtable values pass
 * through HttpDataWraper to become a string and back, while putString and getString keep the text
 * as is. Each put and column delete carries a clock from CassandraIDGenerator, and puts also carry
 * a TTL. Reads cover a single column, a slice of columns from a start name, or every row key page
 * by page.
 */
package com.adventnet.wms.servercommon.cassandra.cf;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.servercommon.cassandra.CassandraIDGenerator;
import com.adventnet.wms.servercommon.cassandra.CassandraStats;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import me.prettyprint.hector.api.beans.ColumnSlice;
import me.prettyprint.hector.api.beans.HColumn;
import me.prettyprint.hector.api.beans.OrderedRows;
import me.prettyprint.hector.api.beans.Row;
import me.prettyprint.hector.api.factory.HFactory;
import me.prettyprint.hector.api.mutation.Mutator;
import me.prettyprint.hector.api.query.ColumnQuery;
import me.prettyprint.hector.api.query.QueryResult;
import me.prettyprint.hector.api.query.RangeSlicesQuery;
import me.prettyprint.hector.api.query.SliceQuery;

public class UniqueKeyCF extends BaseCF {
    private static final Logger LOGGER = Logger.getLogger(TimeSeriesCF.class.getName());

    /**
     * Returns null when the column is absent. Otherwise HttpDataWraper turns the stored string
     * back into an object, and the cast throws ClassCastException if that object is not a
     * Hashtable.
     */
    public static Hashtable get(String cfname, String key, String cname) throws Exception {
        ColumnQuery<String, String, String> cq = HFactory.createStringColumnQuery(keyspace); 
        cq.setColumnFamily(cfname).setKey(key).setName(cname);
        QueryResult<HColumn<String, String>> result = cq.execute();
        
        HColumn<String, String> column = result.get();
        if (column == null) {
            return null;
        } else {
            String value = column.getValue();
            return (Hashtable) HttpDataWraper.getObject(value);
        }
    }

    /**
     * A null start name leaves the slice open at the low end, so reading begins at the first
     * column of the row.
     */
    public static ArrayList get(String cfname, String key, int limit) throws Exception {
        return get(cfname, key, null, limit);
    }

    /**
     * Fetches up to limit columns in ascending name order, starting at start_cname inclusive, and
     * returns null rather than an empty list when nothing matches. Each value is turned into a
     * Hashtable and tagged with its column name under _sys.cname. A caller can pass the last name
     * back as start_cname to get the next page, and that column then comes back again as the first
     * entry.
     */
    public static ArrayList get(String cfname, String key, String start_cname, int limit) throws Exception {

        SliceQuery<String, String, String> sq = HFactory.createSliceQuery(keyspace, stringSzr, stringSzr, stringSzr);
        sq.setColumnFamily(cfname).setKey(key).setRange(start_cname, null, false, limit);
        
        long startTime = System.currentTimeMillis();
        QueryResult<ColumnSlice<String, String>> result = sq.execute();
        CassandraStats.hit("get", cfname, startTime);
        List<HColumn<String, String>> list = result.get().getColumns();
        if (list.isEmpty()) {
            return null;
        } else {
            ArrayList arr = new ArrayList();
            for (HColumn<String, String> column : list) {
                Hashtable data = (Hashtable) HttpDataWraper.getObject(column.getValue());
                data.put("_sys.cname", column.getName());
                arr.add(data);
            }
            return arr;
        }
    }
    
    /**
     * Runs the same slice as get with a start name, but collects only the column names and ignores
     * the values; an empty slice again gives null.
     */
    public static ArrayList getStringList(String cfname, String key, String start_cname, int limit) throws Exception {

        SliceQuery<String, String, String> sq = HFactory.createSliceQuery(keyspace, stringSzr, stringSzr, stringSzr);
        sq.setColumnFamily(cfname).setKey(key).setRange(start_cname, null, false, limit);
        
        long startTime = System.currentTimeMillis();
        QueryResult<ColumnSlice<String, String>> result = sq.execute();
        CassandraStats.hit("get", cfname, startTime);
        List<HColumn<String, String>> list = result.get().getColumns();
        if (list.isEmpty()) {
            return null;
        } else {
            ArrayList arr = new ArrayList();
            for (HColumn<String, String> column : list) {
                arr.add(column.getName());
            }
            return arr;
        }
    }

    /**
     * When the same column is written twice, the clock from CassandraIDGenerator decides which
     * write wins, and ttl is the column lifetime in seconds. Hector's insert sends the single
     * column at once, so no execute call follows.
     */
    public static void put(String cfname, String key, String cname, Hashtable cvalue, int ttl) throws Exception {
        HColumn<String, String> c = HFactory.createStringColumn(cname, HttpDataWraper.getString(cvalue));
        c.setClock(CassandraIDGenerator.getTimeStamp());
        c.setTtl(ttl);
        Mutator<String> mutator = HFactory.createMutator(keyspace, stringSzr);
        mutator.insert(key, cfname, c);
    }

    public static void putString(String cfname, String key, String cname, String cvalue, int ttl) throws Exception {
        HColumn<String, String> c = HFactory.createStringColumn(cname, cvalue);
        c.setClock(CassandraIDGenerator.getTimeStamp());
        c.setTtl(ttl);
        Mutator<String> mutator = HFactory.createMutator(keyspace, stringSzr);
        mutator.insert(key, cfname, c);
    }
    
    /**
     * Works like the single-column get, but returns the stored text without passing it through
     * HttpDataWraper.
     */
    public static String getString(String cfname, String key, String cname) throws Exception {
        ColumnQuery<String, String, String> cq = HFactory.createStringColumnQuery(keyspace); 
        cq.setColumnFamily(cfname).setKey(key).setName(cname);
        QueryResult<HColumn<String, String>> result = cq.execute();
        
        HColumn<String, String> column = result.get();
        if (column == null) {
            return null;
        } else {
            String value = column.getValue();
            return value;
        }
    }
    
    /**
     * Collects every row key by keys-only range queries of 10 rows each, and stops once a page
     * returns fewer than 10 rows. With 25 keys, the first page gives 10 keys, and the second gives
     * 10 rows with its repeated first row dropped. The third gives 7 rows, again minus the repeat,
     * and that short page ends the loop.
     */
    public static ArrayList getAllRows(String cfname) throws Exception {

        ArrayList rowkeylist = new ArrayList();
        RangeSlicesQuery<String, String, String> rcq = HFactory.createRangeSlicesQuery(keyspace, stringSzr,
                stringSzr, stringSzr).setColumnFamily(cfname).setRange(null, null, false, 10).setRowCount(10)
                .setReturnKeysOnly();
        String lastKey = null;
        OrderedRows<String, String, String> rows;
        do {
            rcq.setKeys(lastKey, null);
            QueryResult<OrderedRows<String, String, String>> result = rcq.execute();

            rows = result.get();
            Iterator<Row<String, String, String>> itr = rows.iterator();
            // the first row of a follow-up page is the last key of the previous page
            if (lastKey != null && itr != null) {
                itr.next();
            }
            while (itr.hasNext()) {
                Row<String, String, String> row = itr.next();
                lastKey = row.getKey();
                if (lastKey != null) {
                    rowkeylist.add(lastKey);
                }
            }
        } while (rows.getCount() >= 10);
        return rowkeylist;
    }
    
    /**
     * Each name gets its own mutator and is deleted at once with a fresh CassandraIDGenerator
     * timestamp, so the delete shadows writes stamped earlier. An empty list deletes nothing.
     */
    public static void deleteColumn(String cfname, String key, ArrayList cnamelist ) throws Exception{
        Iterator itr = cnamelist.iterator();
        while(itr.hasNext()){
            String cname = (String)itr.next();
            Mutator<String> mutator = HFactory.createMutator(keyspace, stringSzr);
            mutator.delete(key, cfname, cname, stringSzr, CassandraIDGenerator.getTimeStamp());
        }
    }
    
    public static void deleteColumn(String cfname, String key, String cname){
        Mutator<String> mutator = HFactory.createMutator(keyspace, stringSzr);
        mutator.delete(key, cfname, cname, stringSzr, CassandraIDGenerator.getTimeStamp());
    }
    
    /**
     * addDeletion only queues the row deletion and execute sends it; unlike the column deletes, no
     * CassandraIDGenerator timestamp is passed.
     */
    public static void deleteRow(String cfname, String key){
        Mutator<String> mutator = HFactory.createMutator(keyspace, stringSzr);
        mutator.addDeletion(key,cfname);
        mutator.execute();
    }
        
}
