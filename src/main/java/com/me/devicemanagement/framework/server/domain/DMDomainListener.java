package com.me.devicemanagement.framework.server.domain;

/**
 * Told when directory domains are added, about to be deleted, deleted or updated.
 */
public interface DMDomainListener {

    void domainsAdded(DomainEvent[] events);

    /**
     * Sent before the rows are deleted; domainsDeleted follows the deletion.
     */
    void domainsPreDelete(DomainEvent[] events);

    void domainsDeleted(DomainEvent[] events);

    void domainsUpdated(DomainEvent[] events);
}
