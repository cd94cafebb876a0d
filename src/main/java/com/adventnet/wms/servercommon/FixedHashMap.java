/*
 * A LinkedHashMap capped at a set number of entries: after each insert, removeEldestEntry drops
 * the eldest entry once the size passes the cap and counts each such eviction.
 */
package com.adventnet.wms.servercommon;

import java.util.LinkedHashMap;
import java.util.Map;

public class FixedHashMap<K,V> extends LinkedHashMap<K,V>{

    private int MAX_ENTRIES=16; //Default size
    private long evictcnt=0;

    public FixedHashMap(int maxsize){
        super(maxsize +1,1.1f);
        this.MAX_ENTRIES=maxsize;
    }

    public FixedHashMap(int maxsize,float loadfactor,boolean accessorder){
        super(maxsize +1,loadfactor,accessorder);
        this.MAX_ENTRIES=maxsize;
    }

    public long getEvictCount(){
        return evictcnt;
    }

    public void clearEvictCount(){
        evictcnt=0;
    }

    /**
     * With access order the eldest is the least recently used entry; otherwise it is the earliest
     * inserted.
     */
    protected boolean removeEldestEntry(Map.Entry eldest) {
       boolean status=size() > MAX_ENTRIES;
       if(status)evictcnt++;
       return status;
    }
}
