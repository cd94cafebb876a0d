/*
 * Process-wide registry of ADTreeSyncListener objects, created lazily by a synchronized
 * getInstance so that only one instance is built. invokeADTreeSyncCompletedListener calls every
 * registered listener on the caller's thread in registration order. A listener added twice is
 * called twice, and remove drops only its first occurrence. An exception thrown by one listener
 * stops the listeners after it.
 */
package com.adventnet.sym.server.ldap;

import java.util.LinkedList;
import java.util.List;

public class ADTreeSyncHandler {

    private static ADTreeSyncHandler adTreeSyncHandler = null;

    public static synchronized ADTreeSyncHandler getInstance() {
        if (adTreeSyncHandler == null) {
            adTreeSyncHandler = new ADTreeSyncHandler();
        }
        return adTreeSyncHandler;
    }

    protected List<ADTreeSyncListener> adTreeSyncListenerList = new LinkedList<>();

    public void addADTreeSyncListener(ADTreeSyncListener adTreeSyncListener) {
        this.adTreeSyncListenerList.add(adTreeSyncListener);
    }

    public void removeADTreeSyncListener(ADTreeSyncListener adTreeSyncListener) {
        this.adTreeSyncListenerList.remove(adTreeSyncListener);
    }

    public void invokeADTreeSyncCompletedListener(ADTreeSyncEvent adTreeSyncEvent) {
        for (ADTreeSyncListener adTreeSyncListener : adTreeSyncListenerList) {
            adTreeSyncListener.adSyncCompleted(adTreeSyncEvent);
        }
    }
}
