package com.adventnet.sym.server.patch.epm;

/**
 * The patch data access bean the module host hands out under the name "EPMDataAccess".
 */
public interface EPMDataAccess
{
}
