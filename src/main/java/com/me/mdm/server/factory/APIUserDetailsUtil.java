/*
 * Looks up details for an API key within one customer, returning them in a raw HashMap.
 */
package com.me.mdm.server.factory;

import java.util.HashMap;

public interface APIUserDetailsUtil
{
    HashMap getAPIUserDetails(String apiKey,Long customerId)throws Exception;
}
