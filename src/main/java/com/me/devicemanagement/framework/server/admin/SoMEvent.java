package com.me.devicemanagement.framework.server.admin;

import java.util.Properties;

/**
 * A change in the scope of management: the computer or domain (resource) it concerns, its customer,
 * and the resource's properties when the sender has them.
 */
public class SoMEvent {

    public Long resourceID;
    public Long customerID;
    /**
     * Neither constructor sets this, so it stays null unless the sender fills it in.
     */
    public Properties resourceProperties;

    /**
     * customerID stays null with this constructor.
     */
    public SoMEvent(Long resourceID) {
        this.resourceID = resourceID;
    }

    public SoMEvent(Long resourceID, Long customerID) {
        this.resourceID = resourceID;
        this.customerID = customerID;
    }

    @Override
    public String toString() {
        return "SoMEvent[resourceID=" + resourceID + ", customerID=" + customerID + ", resourceProperties=" + resourceProperties + "]";
    }
}
