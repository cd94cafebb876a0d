/*
 * A single handler per process, created lazily by getInstance under the class lock. Listeners are
 * added at most once each, and invokeLicenseChangedListeners passes the same LicenseEvent to every
 * listener on the calling thread.
 */
package com.me.devicemanagement.framework.server.license;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the registered licence listeners and tells each of them, in the order added, when
 * the licence changes; a failing listener does not stop the others.
 */
public class LicenseListenerHandler
{
    private static final Logger LOGGER = Logger.getLogger(LicenseListenerHandler.class.getName());
    private static LicenseListenerHandler handler = null;
    /**
     * CopyOnWriteArrayList lets listeners be added while a notification runs. The loop iterates a
     * snapshot, so a listener added during a notification is first told at the next change.
     */
    private final List<LicenseListener> listeners = new CopyOnWriteArrayList<LicenseListener>();

    public static synchronized LicenseListenerHandler getInstance()
    {
        if (handler == null) {
            handler = new LicenseListenerHandler();
        }
        return handler;
    }

    public void addLicenseListener(final LicenseListener listener)
    {
        // Nulls are ignored, and duplicates are found with equals, so adding the same listener
        // twice keeps one entry.
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void invokeLicenseChangedListeners(final LicenseEvent licenseEvent)
    {
        for (final LicenseListener listener : this.listeners) {
            try {
                listener.licenseChanged(licenseEvent);
            }
            catch (final Exception ex) {
                // Only Exception is caught; an Error from a listener ends the loop and reaches the
                // caller.
                LOGGER.log(Level.SEVERE, "Licence listener " + listener.getClass().getName() + " failed", ex);
            }
        }
    }
}
