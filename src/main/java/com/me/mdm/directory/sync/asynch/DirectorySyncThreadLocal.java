/*
 * Keeps a sync token ID per thread: set stores it, get reads it, and clearSyncToken removes it.
 */
package com.me.mdm.directory.sync.asynch;

class DirectorySyncThreadLocal {
	
	static ThreadLocal<Long> syncToken = new ThreadLocal<Long>();
	
	static void setSyncToken(Long syncTokenID){
		syncToken.set(syncTokenID);
	}
	
	static Long getSyncToken(){
		return syncToken.get();
	}
	
	static void clearSyncToken(){
		syncToken.remove();
	}

}
