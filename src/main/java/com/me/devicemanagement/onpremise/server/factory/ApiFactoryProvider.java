package com.me.devicemanagement.onpremise.server.factory;

/**
 * The on-premise way to the framework's API implementations: the same hand-out as the
 * framework's provider, reached under the on-premise name.
 */
public class ApiFactoryProvider extends com.me.devicemanagement.framework.server.factory.ApiFactoryProvider
{
    /**
     * Protected so the class is not made into objects outside its package or subclasses.
     */
    protected ApiFactoryProvider()
    {
    }
}
