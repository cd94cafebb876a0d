package com.me.devicemanagement.framework.server.service;

/**
 * Work a product module service hands to its on-premise or cloud handler: set up, start
 * and stop.
 */
public interface ServiceHandlerAPI
{
    /**
     * The handler is set up, then started with initiate, and stopped with destroy.
     */
    void initialize();

    void initiate();

    void destroy();
}
