package com.me.devicemanagement.framework.server.api;

import java.util.HashMap;

/**
 * Adds or updates a directory domain kept in the database from its details.
 */
public interface ADDBApi
{
    /**
     * domainDetails carries the domain's fields; the String reports the outcome.
     */
    String addOrUpdateAD(HashMap domainDetails);
}
