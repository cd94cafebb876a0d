/*
 * Declares reading and storing JSON parameters per feature name, resolved through
 * DCApiFactoryProvider.getFeatureTrackingAPI.
 */
package com.me.dc.server.factory;

import org.json.simple.JSONObject;

public interface FeatureTrackingAPI
{
    JSONObject getFeatureTrackingParams(final String featureName);
    
    void addOrUpdateFeatureTrackingParams(final String featureName, final JSONObject params);
}
