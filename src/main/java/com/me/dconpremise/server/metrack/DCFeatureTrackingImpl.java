/*
 * An empty feature-tracking class that inherits FeatureTracking and implements FeatureTrackingAPI.
 */
package com.me.dconpremise.server.metrack;

import com.me.dc.server.factory.FeatureTrackingAPI;
import com.me.devicemanagement.onpremise.server.metrack.FeatureTracking;

public class DCFeatureTrackingImpl extends FeatureTracking implements FeatureTrackingAPI {
}
