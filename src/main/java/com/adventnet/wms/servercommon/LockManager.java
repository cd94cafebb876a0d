/*
 * Hands out one AtomicInteger per key as a shared lock object and tracks the peak number of keys
 * held.
 */
package com.adventnet.wms.servercommon;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LockManager{

	private ConcurrentHashMap lmap = new ConcurrentHashMap();
	private int max=0;

	public synchronized Object lock(String key){
		AtomicInteger lock=(AtomicInteger)lmap.get(""+key);
		if(lock==null){
			lock = new AtomicInteger();
			lmap.put(""+key,lock);
		}else{
			lock.incrementAndGet();
		}
		max=lmap.size()>max?lmap.size():max;
		return lock;
	}

	public synchronized void release(String str){
		AtomicInteger lock=(AtomicInteger)lmap.get(""+str);
		if(lock!=null){
			int cnt = lock.intValue();
			// A new key starts at 0 and each repeat lock adds one, so two lock calls need two
			// releases: the first brings 1 to 0, the second removes the key.
			if(cnt ==0)
				lmap.remove(""+str);
			else
				lock.decrementAndGet();
		}

	}

	public int getMax(){
		return max;
	}

	public int size(){
		return lmap.size();
	}

}
