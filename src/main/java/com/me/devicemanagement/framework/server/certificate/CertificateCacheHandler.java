package com.me.devicemanagement.framework.server.certificate;

import java.util.HashMap;

/**
 * The outcome of the last check of the server's SSL certificate (SSL_HOST_NAME_MISMATCH,
 * CERT_CHAIN_NOT_VERIFIED, SSL_CERTIFICATE_EXPIRED); null until a check ran.
 */
public class CertificateCacheHandler {

    private static CertificateCacheHandler handler;
    private HashMap results;

    public static synchronized CertificateCacheHandler getInstance() {
        if (handler == null) {
            handler = new CertificateCacheHandler();
        }
        return handler;
    }

    /**
     * Callers get a copy, so changing it does not change the stored outcome.
     */
    public synchronized HashMap getAll() {
        return results == null ? null : new HashMap(results);
    }

    /**
     * Package-private so only this package records outcomes; the map is copied so the caller's
     * later changes do not leak in.
     */
    synchronized void putAll(HashMap checkResults) {
        results = new HashMap(checkResults);
    }
}
