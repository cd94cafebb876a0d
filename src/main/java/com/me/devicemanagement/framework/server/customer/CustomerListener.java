package com.me.devicemanagement.framework.server.customer;

/**
 * Told when a customer (of a service provider setup) is added, changed or removed.
 */
public interface CustomerListener
{
    void customerAdded(CustomerEvent customerEvent);

    void customerUpdated(CustomerEvent customerEvent);

    void customerDeleted(CustomerEvent customerEvent);

    /**
     * A separate callback from customerAdded, for the first customer added.
     */
    void firstCustomerAdded(CustomerEvent customerEvent);
}
