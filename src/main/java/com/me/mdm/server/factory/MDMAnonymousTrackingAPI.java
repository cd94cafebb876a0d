/*
 * A single query that reports, as a primitive boolean, whether anonymous tracking is enabled.
 */
package com.me.mdm.server.factory;

public interface MDMAnonymousTrackingAPI
{
    boolean isAnonymousTrackingEnbled();
}
