package com.me.devicemanagement.onpremise.server.settings.nat;

import java.util.HashMap;

/**
 * What a NAT settings change carries to the listeners: the address given, whether it differs
 * from the server's secondary address, whether files that name it must be made again, and the
 * NAT ports of the product's services.
 */
public class NATObject
{
    public String givenNATAddress;
    public boolean isSecondaryMismatch;
    public boolean isRegenerateRequired;
    /**
     * saveNATSettings fills this with each port key mapped to its Integer port.
     */
    public HashMap natPorts;
}
