// Stand-in for the platform's security failure (com.adventnet.iam.security.IAMSecurityException).
package com.adventnet.iam.security;

/**
 * A request refused by the security layer, with its error code (e.g. AUTHENTICATION_FAILED) and the
 * request's URI, remote address and referrer.
 */
public class IAMSecurityException extends RuntimeException {

    private final String errorCode;

    public IAMSecurityException(String errorCode, String uri, String remoteAddr, String referer) {
        super(errorCode + " for " + uri + " from " + remoteAddr + (referer != null ? " (referrer " + referer + ")" : ""));
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
