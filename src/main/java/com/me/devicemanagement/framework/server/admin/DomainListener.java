package com.me.devicemanagement.framework.server.admin;

/**
 * Told when managed domains are added, deleted, updated, or start or stop being managed.
 */
public interface DomainListener {

    /**
     * All five methods take an array so that several domains can be reported in one call.
     */
    void domainsAdded(SoMEvent[] somEventArr);

    void domainsDeleted(SoMEvent[] somEventArr);

    void domainsUpdated(SoMEvent[] somEventArr);

    void domainsManaged(SoMEvent[] somEventArr);

    void domainsNotManaged(SoMEvent[] somEventArr);
}
