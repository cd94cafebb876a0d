package com.me.devicemanagement.onpremise.server.metrack;

import org.json.JSONObject;

/**
 * Usage counters of single features, each kept as one JSON object in the tracking parameters
 * (METrackParams) under the feature's name.
 */
public class FeatureTracking
{
    /** The feature's counters; an empty object when none were kept. */
    public JSONObject getFeatureTrackingParams(String featureName)
    {
        String value = METrackerUtil.getMETrackParams(featureName).getProperty(featureName);
        return value == null ? new JSONObject() : new JSONObject(value);
    }

    public void addOrUpdateFeatureTrackingParams(String featureName, JSONObject params)
    {
        METrackerUtil.addOrUpdateMETrackParams(featureName, params.toString());
    }
}
