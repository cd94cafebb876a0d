/*
 * Singleton hub between the proxy settings and product listeners. Listeners register once, and
 * proxyConfigured passes each saved setting to every one of them. getUrlTypesForDomainValidation
 * rebuilds the URL-type set by asking each listener to call addUrlTypeForDomainValidation back.
 */
package com.me.devicemanagement.onpremise.server.common;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tells the products when the proxy settings are saved, and gathers the kinds of address
 * (e.g. "patch", "inventory") whose domains are to be checked through the proxy.
 */
public class ProxyConfiguredHandler
{
    private static final Logger LOGGER = Logger.getLogger(ProxyConfiguredHandler.class.getName());
    private static ProxyConfiguredHandler instance;
    private final List<ProxyConfiguredListener> listeners = new ArrayList<ProxyConfiguredListener>();
    /**
     * LinkedHashSet keeps the order types were first added and drops duplicates.
     */
    private final Set<String> urlTypes = new LinkedHashSet<String>();

    public static synchronized ProxyConfiguredHandler getInstance()
    {
        if (instance == null) {
            instance = new ProxyConfiguredHandler();
        }
        return instance;
    }

    public synchronized void addProxyConfiguredListener(ProxyConfiguredListener listener)
    {
        listeners.add(listener);
    }

    public synchronized void addUrlTypeForDomainValidation(String urlType)
    {
        urlTypes.add(urlType);
    }

    public synchronized Set<String> getUrlTypesForDomainValidation()
    {
        // The set is cleared first, so it only holds types named by the current listeners. Their
        // callbacks re-enter this object's lock on the same thread, which Java's reentrant
        // monitors allow.
        urlTypes.clear();
        for (ProxyConfiguredListener listener : listeners) {
            listener.addUrlsForDomainValidation();
        }
        return new LinkedHashSet<String>(urlTypes);
    }

    /** Tells each listener about the saved proxy settings. */
    public void proxyConfigured(Properties proxyDetails)
    {
        // The loop iterates a snapshot, so a listener registering from inside its callback does
        // not disturb it. One failing listener is logged, and the remaining listeners are still
        // notified.
        for (ProxyConfiguredListener listener : new ArrayList<ProxyConfiguredListener>(listeners)) {
            try {
                listener.proxyConfigured(proxyDetails);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Proxy listener " + listener.getClass().getName() + " failed", e);
            }
        }
    }
}
