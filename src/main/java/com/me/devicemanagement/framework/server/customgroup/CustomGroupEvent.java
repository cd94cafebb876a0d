package com.me.devicemanagement.framework.server.customgroup;

import java.util.Properties;

/**
 * A custom group that was added, changed or deleted, with its customer and, for a deleted group,
 * its properties as they were.
 */
public class CustomGroupEvent {

    public Long customGroupID;
    public Long customerID;
    /**
     * Null when built with the two argument constructor; set only where the group's properties are
     * passed along.
     */
    public Properties cgProperties;

    public CustomGroupEvent(Long customGroupID, Long customerID) {
        this.customGroupID = customGroupID;
        this.customerID = customerID;
    }

    public CustomGroupEvent(Long customGroupID, Long customerID, Properties cgProperties) {
        this(customGroupID, customerID);
        this.cgProperties = cgProperties;
    }
}
