// Stand-in for the platform's credential holder (com.adventnet.authentication.util.AuthUtil).
package com.adventnet.authentication.util;

import com.adventnet.authentication.Credential;

/**
 * Holds the credential of the user the current thread works for.
 */
public class AuthUtil {

    private static final ThreadLocal<Credential> CREDENTIAL = new ThreadLocal<>();

    public static Credential getUserCredential() {
        return CREDENTIAL.get();
    }

    public static void setUserCredential(Credential credential) {
        CREDENTIAL.set(credential);
    }

    /** Forgets the current thread's credential (end of a request). */
    public static void flushCredentials() {
        CREDENTIAL.remove();
    }
}
