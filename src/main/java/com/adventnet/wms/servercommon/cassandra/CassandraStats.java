/*
 * Process-wide counters of Cassandra operations. Callers pass an operation name, a column family
 * and a start time to hit. That bumps a global total, a per-operation total, and a
 * per-column-family CFStats, which feeds the elapsed milliseconds into one RangeCounter per
 * operation. getStats copies everything into nested Hashtables, and reset zeroes it.
 */
package com.adventnet.wms.servercommon.cassandra;

import com.adventnet.wms.servercommon.counters.RangeCounter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class CassandraStats {

    public static final String PUT="put";
    public static final String GET="get";
    public static final String DEL="del";

    private static AtomicLong total=new AtomicLong(0);
    private static ConcurrentHashMap<String,AtomicLong> totalOps=new ConcurrentHashMap();

    private static ConcurrentHashMap<String,CFStats> cf=new ConcurrentHashMap();
    
    /**
     * startTime must be a System.currentTimeMillis value. For a start 250 ms ago, 250 is recorded
     * against that family and operation.
     */
    public static void hit(String opr, String cfname, long startTime) {
        
        total.incrementAndGet();

        // Per-operation counters are created the first time an operation name is seen, and the
        // same applies to per-family stats below.
        AtomicLong oprCounter=totalOps.get(opr);
        if(oprCounter==null) {
            oprCounter=new AtomicLong(0);
            totalOps.put(opr,oprCounter);
        }
        oprCounter.incrementAndGet();

        CFStats cfstats=cf.get(cfname);
        if(cfstats==null) {
            cfstats=new CFStats(cfname);
            cf.put(cfname,cfstats);
        }
        cfstats.hit(opr, System.currentTimeMillis() - startTime);
        
    }

    public static Hashtable getStats(){

        Hashtable stats=new Hashtable();
        // The AtomicLong itself is stored rather than its value, so this entry keeps changing
        // after return, while opsSummary holds plain numbers.
        stats.put("totalSummary", total);

        Hashtable opsMap=new Hashtable();
        stats.put("opsSummary", opsMap);
        Enumeration<String> e=totalOps.keys();
        while(e.hasMoreElements()) {
            String opr=e.nextElement();
            opsMap.put(opr, totalOps.get(opr).get());
        }

        Hashtable cfMap=new Hashtable();
        stats.put("cf", cfMap);
        Enumeration<String> e1=cf.keys();
        while(e1.hasMoreElements()) {
            String cfname=e1.nextElement();
            cfMap.put(cfname, cf.get(cfname).getStats());
        }

        return stats;
        
    }

    public static void reset(){

        total.set(0);
        // The per-operation map is replaced rather than zeroed, so opsSummary stays empty until
        // the next hit. Column-family entries are kept and zeroed in place.
        totalOps=new ConcurrentHashMap();
        Enumeration e=cf.elements();
        while(e.hasMoreElements()) {
            ((CFStats)e.nextElement()).reset();
        }
        
    }
    
    
    /**
     * Stats for one column family: an operation count and a duration counter per operation name.
     */
    static class CFStats{

        private String cfname;
        private AtomicLong allOps=new AtomicLong(0);
        private ConcurrentHashMap<String,RangeCounter> ops=new ConcurrentHashMap();
        private long cfMaxRate;
        private long cfMaxRateTime;
        
        public CFStats(String cfname){
            
            this.cfname=cfname;
            this.cfMaxRate=0l;
            this.cfMaxRateTime=System.currentTimeMillis();

        }

        public void hit(String opr, long duration) {

            
            allOps.incrementAndGet();

            // A negative elapsed time, as when the clock steps back, is counted as 0.
            duration=duration<0l?0:duration;
            
            RangeCounter counter=ops.get(opr);
            if(counter==null) {
                counter=new RangeCounter(10L, 1000L);
                ops.put(opr, counter);
            }
            counter.add(duration);

        }

        public Hashtable getStats() {

            Hashtable stats=new Hashtable();
            // As with the global total, the live counter object is exposed.
            stats.put("total", allOps);
            stats.put("maxRate", cfMaxRate);
            stats.put("maxRateTime", cfMaxRateTime);

            Hashtable dbops=new Hashtable();
            stats.put("ops", dbops);
            Enumeration<String> e=ops.keys();
            while(e.hasMoreElements()) {
                String opr=e.nextElement();
                dbops.put(opr, ops.get(opr).getHash());
            }

            return stats;
            
        }

        public void reset() {

            this.cfMaxRate=0l;
            this.cfMaxRateTime=System.currentTimeMillis();
            allOps.set(0);
            
            Enumeration e=ops.elements();
            while(e.hasMoreElements()) {
                ((RangeCounter)e.nextElement()).reset();
            }

        }

    }
    
}
