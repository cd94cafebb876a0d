package com.me.devicemanagement.framework.server.domain;

import java.util.Properties;

/**
 * A change of a directory domain of the device-management side (DMDomain), with the domain's
 * properties (NAME, CUSTOMER_ID, CLIENT_ID, ...).
 */
public class DomainEvent {

    public Long domainID;
    public Long customerID;
    public Properties domainProperties;

    public DomainEvent(Long domainID, Properties domainProperties) {
        this.domainID = domainID;
        this.domainProperties = domainProperties;
        // CUSTOMER_ID must be a Long. It is read once, so later changes to the properties do not
        // update customerID.
        this.customerID = domainProperties == null ? null : (Long) domainProperties.get("CUSTOMER_ID");
    }
}
