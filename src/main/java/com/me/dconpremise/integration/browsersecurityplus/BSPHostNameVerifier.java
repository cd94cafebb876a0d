/*
 * Hostname verifier that passes every check to the JVM's default HttpsURLConnection verifier.
 */
package com.me.dconpremise.integration.browsersecurityplus;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class BSPHostNameVerifier implements HostnameVerifier {

    /**
     * Captured once at class initialization, so a default verifier set later through
     * HttpsURLConnection is not seen.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String s, SSLSession sslSession) {
        return PLATFORM_VERIFIER.verify(s, sslSession);
    }
}
