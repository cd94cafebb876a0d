// Stand-in for the platform's module service contract (com.adventnet.mfw.service.Service).
package com.adventnet.mfw.service;

import com.adventnet.persistence.DataObject;

/**
 * A module service the host creates, starts, stops and destroys. The system-wide and per-organisation
 * hooks are reached from {@link #start()} (a service's handler runs them); a service without them keeps
 * the empty defaults.
 */
public interface Service {

    /** Called once with the service's settings (null when the host has none) before {@link #start()}. */
    void create(DataObject serviceDO) throws Exception;

    void start() throws Exception;

    void stop() throws Exception;

    void destroy() throws Exception;

    /** System-wide start-up work (listeners and the like). */
    default void handleSystem() {
    }

    /** Per-organisation start-up work. */
    default void handleOrg() {
    }
}
