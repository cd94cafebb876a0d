package com.me.devicemanagement.framework.server.factory;

/**
 * Base of a product's REST API implementation: the optional parts a product may add to the
 * checks the framework makes before an API call runs.
 */
public abstract class RestAPIOptionals
{
}
