/*
 * Lists the steps of a maintenance task: a pre-check, the main work, post-checks and interrupt
 * handling.
 */
package com.me.dconpremise.standalone.maintenance;

public interface MaintenanceAPI
{

    Boolean preChecks();

    void processTask();

    void postChecks();
    
    void interruptHandling();
}
