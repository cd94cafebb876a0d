package com.adventnet.sym.server.status;

import java.util.Hashtable;

/**
 * The new status of a collection (configuration), with the status of each of its configuration data.
 */
public class ConfigStatusEvent
{
    public Long collectionId;
    public Integer collnStatus;
    /**
     * Maps configuration data ids to their status. The table is kept as passed in, not copied.
     */
    public Hashtable configDataIdVsStatus;

    public ConfigStatusEvent(Long collectionId, Integer collnStatus, Hashtable configDataIdVsStatus)
    {
        this.collectionId = collectionId;
        this.collnStatus = collnStatus;
        this.configDataIdVsStatus = configDataIdVsStatus;
    }
}
