/*
 * Counts values into a histogram whose bucket bounds are numbers rounded to one significant digit,
 * and also tracks a total count and the largest value seen. add keys each value by its
 * rounded-down start. Values below min all fall in one bucket starting at 0, and values above max
 * fall in one open bucket starting at max. getHash turns the counter into nested Hashtables, and
 * parse or merge read that same shape back.
 */
package com.adventnet.wms.servercommon.counters;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class RangeCounter {
    private long min;

    private long max;

    private AtomicLong count;

    private long maxValue;

    private ConcurrentHashMap<Long, RangeValue> range = new ConcurrentHashMap<Long, RangeValue>();

    /**
     * Bounds are widened to one significant digit, so min 15 becomes 10 and max 1500 becomes 2000;
     * a zero or negative bound becomes 0.
     */
    public RangeCounter(long min, long max) {
        this.min = (min > 0) ? floor(min) : 0;
        this.max = (max > 0) ? ceil(max) : 0;
        this.count = new AtomicLong(0);
    }

    private RangeCounter(long min, long max, long count, long maxValue) {
        this.min = min;
        this.max = max;
        this.count = new AtomicLong(count);
        this.maxValue = maxValue;
    }


    /**
     * Installs a fresh count and bucket map rather than clearing the old ones; min and max stay as
     * they were.
     */
    public void reset() {
        this.count = new AtomicLong(0);
        this.maxValue = 0;
        this.range = new ConcurrentHashMap<Long, RangeValue>();
    }

    /**
     * Returns the total count after this value. With min 10 and max 1000, 347 rounds down to 300
     * and goes in bucket 300 to 400, and 5 goes in bucket 0 to 10. 4500 rounds to 4000 and is
     * clamped to 1000, giving bucket 1000 to 5000, whose end rises to 8000 if 7200 arrives later.
     */
    public long add(long value) {
        count.incrementAndGet();
        maxValue = (value > maxValue) ? value : maxValue;
        // bucket by the value rounded down to one significant digit
        long spread = floor(value);
        spread = (spread < min) ? 0 : (spread > max) ? max : spread; 
        RangeValue rv = range.get(spread);
        if (rv == null) {
            if (spread < min) {
                rv = new RangeValue(spread, min, new AtomicLong(0));
            }
            else if (spread == max) {
                rv = new RangeValue(spread, ceil(value), new AtomicLong(0));
            }
            else {
                // ceil(spread+1) gives the next one-digit boundary, for example 300 gives 400 and
                // 90 gives 100.
                rv = new RangeValue(spread, ceil(spread+1), new AtomicLong(0));
            }
            range.put(spread, rv);
        }
        if ((spread == max) && (rv.rmax < ceil(value))) {
            rv.rmax = ceil(value);
        }
        rv.counter.incrementAndGet();
        
        return count.get();
    }

    /**
     * Buckets go under spread with the largest start first, each as a Hashtable with rs, re and
     * count.
     */
    public Hashtable getHash() {
        Hashtable value = new Hashtable();
        ArrayList list = new ArrayList();
        value.put("min", min);
        value.put("max", max);
        value.put("count", count.get());
        value.put("maxValue", maxValue);
        value.put("spread", list);
        ArrayList<RangeValue> spreadList = Collections.list(range.elements());
        Collections.sort(spreadList, new Comparator<RangeValue>() {
            @Override
            public int compare(RangeValue o1, RangeValue o2) {
                if ( o1 == null || o2 == null) {
                    return 0;
                }
                else if ( o1.rmin < o2.rmin) {
                    return 1;
                } else if ( o1.rmin > o2.rmin) {
                    return -1;
                }
                return 0;
            }
        });
        for(RangeValue rv : spreadList) {
            list.add(rv.getHash());
        }
        return value;
    }
    
    /**
     * Rebuilds a counter from the shape getHash produces, keeping the stored bounds unrounded; a
     * missing key or wrong type makes it return null.
     */
    public static RangeCounter parse(Hashtable ht) {
        try {
            RangeCounter wrc = new RangeCounter((Long)ht.get("min"), (Long)ht.get("max"), (Long)ht.get("count"),
                    (Long)ht.get("maxValue"));
            ArrayList<Hashtable> spread = (ArrayList<Hashtable>) ht.get("spread");
            for(Hashtable r : spread) {
                RangeValue rv = new RangeValue(r);
                wrc.range.put(rv.rmin, rv);
            }
            return wrc;
        }
        catch(Exception e) {
            return null;
        }
    }
    /**
     * Widens min and max, adds the counts and keeps the larger maxValue. Buckets with equal starts
     * are summed, and unknown buckets are adopted as they are. Returns false on a missing key or
     * wrong type, though fields changed before the failure keep their new values.
     */
    public boolean merge(Hashtable ht) {
        try {
            this.min = ( (Long)ht.get("min") < this.min ) ? (Long)ht.get("min") : this.min;
            this.max = ( (Long)ht.get("max") > this.max ) ? (Long)ht.get("max") : this.max;
            this.count.addAndGet((Long)ht.get("count"));
            this.maxValue = ( (Long)ht.get("maxValue") > this.maxValue) ? (Long)ht.get("maxValue") : this.maxValue;
            ArrayList<Hashtable> spread = (ArrayList<Hashtable>) ht.get("spread");
            for(Hashtable r : spread) {
                RangeValue rv = new RangeValue(r);
                RangeValue base = range.get(rv.rmin);
                if( base == null) {
                    base = rv;
                    range.put(rv.rmin, rv);
                }
                else {
                    base.merge(rv);
                }
            }
            return true;
        }
        catch(Exception e) {
            return false;
        }
    }
    
    /**
     * Rounds up to one significant digit, so 347 gives 400 and 300 stays 300.
     */
    private long ceil(long value) {
        try {
            return new BigDecimal(value, new MathContext(1, RoundingMode.CEILING)).longValue();
        }
        catch(Exception e) {
            return -1;
        }
    }
    /**
     * Rounds down to one significant digit, so 347 gives 300; returns -1 if BigDecimal throws.
     */
    private long floor(long value) {
        try {
            return new BigDecimal(value, new MathContext(1, RoundingMode.FLOOR)).longValue();
        }
        catch(Exception e) {
            return -1;
        }
    }

    /**
     * Holds one bucket from rmin to rmax with its hit counter; in the hashed form rs and re are
     * its keys.
     */
    static class RangeValue {
        public long rmin;

        public long rmax;

        public AtomicLong counter;

        public RangeValue(long rmin, long rmax, AtomicLong counter) {
            this.rmin = rmin;
            this.rmax = rmax;
            this.counter = counter;
        }
        public RangeValue(Hashtable<String, Long> ht) {
            this.rmin = ht.get("rs");
            this.rmax = ht.get("re");
            this.counter = new AtomicLong(ht.get("count"));
        }

        public Hashtable getHash() {
            Hashtable v = new Hashtable();
            v.put("rs", this.rmin);
            v.put("re", this.rmax);
            v.put("count", this.counter.get());
            return v;
        }

        /**
         * A bucket with a different start is ignored; otherwise the wider end is kept and the
         * counts are summed.
         */
        public void merge(RangeValue rv) {
            if ( this.rmin == rv.rmin ) {
                this.rmax = (this.rmax < rv.rmax) ? rv.rmax : this.rmax ;
                this.counter.addAndGet(rv.counter.get());
            }
        }
    }
}
