package com.me.devicemanagement.onpremise.server.silentupdate.ondemand;

/**
 * A product's part after a silent update of a component: making its metadata again.
 */
public interface SilentUpdateProductListener
{
    /**
     * SilentUpdateHandler passes the task id here.
     */
    void updateMasterMetadata(String componentName);
}
