package com.me.devicemanagement.onpremise.server.settings.nat;

import java.util.HashMap;

/**
 * A product's part in the NAT settings: what it does when they change, whether a change is
 * safe, its values in the settings form, and its own NAT ports.
 */
public interface NATListener
{
    /**
     * saveNATSettings calls this after storing the settings; an exception thrown here is logged
     * there.
     */
    void natModified(NATObject obj);

    String isNATUpdateSafe(NATObject obj);

    HashMap setValuesInNATForm(HashMap dynaForm);

    NATObject getNATports();
}
