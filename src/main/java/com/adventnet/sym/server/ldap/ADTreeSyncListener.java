/*
 * Callback that ADTreeSyncHandler calls on each registered listener with the sync event.
 */
package com.adventnet.sym.server.ldap;

public interface ADTreeSyncListener {
    void adSyncCompleted(ADTreeSyncEvent adTreeSyncEvent);
}
