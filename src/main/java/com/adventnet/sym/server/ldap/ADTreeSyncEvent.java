/*
 * Public fields for one domain's tree sync, passed to ADTreeSyncListener callbacks.
 */
package com.adventnet.sym.server.ldap;

public class ADTreeSyncEvent {
    public Long domainId;
    public Long customerId;
    public String domainNetbiosName;
    public int resourceType;
    public Boolean syncStatus;
}
