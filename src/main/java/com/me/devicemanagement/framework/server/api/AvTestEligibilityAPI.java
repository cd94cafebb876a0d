package com.me.devicemanagement.framework.server.api;

/**
 * Tells whether this server may take part in the anti-virus test offer.
 */
public interface AvTestEligibilityAPI
{
    boolean isEligibleForAvTest();
}
