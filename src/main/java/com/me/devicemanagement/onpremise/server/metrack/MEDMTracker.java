package com.me.devicemanagement.onpremise.server.metrack;

import java.util.Properties;

/**
 * A source of usage tracking details: each tracker answers its own properties, which the
 * tracking upload gathers.
 */
public interface MEDMTracker
{
    /**
     * Made through its no-argument constructor; a null answer is skipped.
     */
    Properties getTrackerProperties();
}
