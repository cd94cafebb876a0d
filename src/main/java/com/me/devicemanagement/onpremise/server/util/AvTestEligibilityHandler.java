package com.me.devicemanagement.onpremise.server.util;

import com.me.devicemanagement.framework.server.api.AvTestEligibilityAPI;

/**
 * A product's rule for whether this server may take part in the antivirus detection test.
 */
public interface AvTestEligibilityHandler extends AvTestEligibilityAPI
{
}
