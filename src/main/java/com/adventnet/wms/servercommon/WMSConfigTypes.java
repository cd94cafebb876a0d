package com.adventnet.wms.servercommon;

/**
 * Kinds of configuration kept in the messaging server's configuration store; the name is the
 * column name in the store.
 */
public enum WMSConfigTypes
{
}
