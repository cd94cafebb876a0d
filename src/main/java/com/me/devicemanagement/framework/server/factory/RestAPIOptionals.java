package com.me.devicemanagement.framework.server.factory;

import com.adventnet.persistence.DataObject;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;

/**
 * Base of a product's REST API implementation: the optional parts a product may add to the
 * checks the framework makes before an API call runs.
 */
public abstract class RestAPIOptionals
{
    /**
     * The APIKeyDetails rows of the API key that the request carries, when the product checks its
     * own keys; null, the default, leaves the request to the REST authentication.
     */
    public DataObject getAPIKeyDO(HttpServletRequest servletRequest) throws JSONException
    {
        // Overrides may throw JSONException while reading the request. This default reads nothing
        // and never throws.
        return null;
    }
}
