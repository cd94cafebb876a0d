package com.me.devicemanagement.onpremise.server.metrack;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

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
        try {
            // A stored value that does not parse, or is not an object, fails the cast or the parse
            // and gives an empty object. The next update replaces it.
            return value == null ? new JSONObject() : (JSONObject) new JSONParser().parse(value);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public void addOrUpdateFeatureTrackingParams(String featureName, JSONObject params)
    {
        // The whole object replaces the value stored before; nothing is merged.
        METrackerUtil.addOrUpdateMETrackParams(featureName, params.toJSONString());
    }
}
