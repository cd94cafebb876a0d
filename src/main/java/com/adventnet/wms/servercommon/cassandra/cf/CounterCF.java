/*
 * Increments and reads Cassandra counter columns, addressed by column family, row key and column
 * name, using the shared keyspace from BaseCF. On any exception, either path logs the row key,
 * prints the stack trace and rethrows the failure as a WMSException. Each call's time is recorded
 * in CassandraStats.
 */
package com.adventnet.wms.servercommon.cassandra.cf;

import com.adventnet.wms.common.exception.WMSException;
import com.adventnet.wms.servercommon.cassandra.CassandraStats;

import java.util.logging.Logger;

import me.prettyprint.hector.api.beans.HCounterColumn;
import me.prettyprint.hector.api.factory.HFactory;
import me.prettyprint.hector.api.mutation.Mutator;
import me.prettyprint.hector.api.query.CounterQuery;

public class CounterCF extends BaseCF {

    private static Logger logger = Logger.getLogger(CounterCF.class.getName());

    /**
     * Convenience form that adds exactly 1.
     */
    public static void increment(String cfname, String key, String cname, int ttl) throws WMSException {
        increment(cfname, key, cname, 1, ttl);
    }

    public static void increment(String cfname, String key, String cname, long value, int ttl) throws WMSException {
        try {
            Mutator<String> mutator = HFactory.createMutator(keyspace, stringSzr);
            long startTime = System.currentTimeMillis();
            // insertCounter sends the increment immediately. Cassandra counters accept a negative
            // value, which decrements, and ttl is set on the counter column.
            mutator.insertCounter(key, cfname, HFactory.createCounterColumn(cname, value).setTtl(ttl));
            CassandraStats.hit("put", cfname, startTime);
        } catch (Exception e) {
            logger.info("Unable to increment CountersCF " + key);
            e.printStackTrace();
            throw new WMSException("Unable to increment CountersCF");
        }
    }

    public static long get(String cfname, String key, String cname) throws WMSException {
        try {
            CounterQuery<String, String> cq =  HFactory.createCounterColumnQuery(keyspace, stringSzr, stringSzr);
            cq.setColumnFamily(cfname);
            cq.setKey(key);
            cq.setName(cname);

            long startTime = System.currentTimeMillis();
            HCounterColumn<String> counter = cq.execute().get();
            CassandraStats.hit("put", cfname, startTime);

            // A counter that was never incremented has no column, so it reads as 0 rather than
            // null.
            if(counter == null){
                return 0;
            }
            long count = counter.getValue();

            return count;
        } catch (Exception e) {
            logger.info("Unable to increment CountersCF "+key);
            e.printStackTrace();
            throw new WMSException("Unable to increment CountersCF");
        } 
     }
}
