package com.adventnet.sym.server.status;

/**
 * Told when the status of a collection changes.
 */
public interface ConfigStatusListener
{
    /**
     * Called with the collection's new status and the status of each configuration data.
     */
    void statusChanged(ConfigStatusEvent event);
}
