package com.me.devicemanagement.onpremise.server.metrack;

/**
 * A product's usage tracking upload: it names its trackers and sends what they gathered.
 */
public abstract class METrackerAPI
{
    /**
     * Each product decides what is gathered and where it goes.
     */
    public abstract void uploadData();
}
