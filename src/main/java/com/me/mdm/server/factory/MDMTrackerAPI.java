/*
 * Marker interface with no methods, so implementing it adds no obligations.
 */
package com.me.mdm.server.factory;

public interface MDMTrackerAPI
{
}
