/*
 * Checks certificates by passing every call to the platform's default X509 trust manager, which
 * the constructor picks once.
 */
package com.me.dconpremise.integration.browsersecurityplus;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks the certificates of the Browser Security Plus server with the platform's default trust
 * store, like the connection's hostname check (BSPHostNameVerifier).
 */
class BSPHttpsTrustManager implements X509TrustManager {

    private final X509TrustManager platformTrustManager;

    BSPHttpsTrustManager() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust store.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        // The first X509 trust manager the factory returns is used.
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                found = (X509TrustManager) tm;
                break;
            }
        }
        if (found == null) {
            // With no X509 trust manager, construction fails, so the delegate is never null.
            throw new IllegalStateException("No X509 trust manager in the platform");
        }
        platformTrustManager = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // The accepted issuers are those of the default trust store.
        return platformTrustManager.getAcceptedIssuers();
    }
}
