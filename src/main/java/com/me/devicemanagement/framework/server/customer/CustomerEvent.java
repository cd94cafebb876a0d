package com.me.devicemanagement.framework.server.customer;

import java.util.Properties;

/**
 * A change of a customer: its ID and its details (the CustomerInfo columns).
 */
public class CustomerEvent
{
    public Long customerID;
    public Properties customerProperties;

    /**
     * For a deletion the properties are the customer's details as read before removal; otherwise
     * as read back after the change.
     */
    public CustomerEvent(final Long customerID, final Properties customerProperties)
    {
        this.customerID = customerID;
        this.customerProperties = customerProperties;
    }
}
