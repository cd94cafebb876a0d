package com.adventnet.sym.server.crawler;

import java.util.Properties;

/**
 * Told by the database synchronisation of the progress of a crawler (CRS) sync run.
 */
public interface CRSStatusListener
{
    /**
     * Receives the run's progress as properties each time the synchronisation reports it.
     */
    void executionStatus(Properties status);
}
