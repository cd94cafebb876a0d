// Stand-in for the remote-control gateway's key helper (com.adventnet.mycomputer.common.EncodeDecodeKey).
package com.adventnet.mycomputer.common;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Makes random ids for gateway sessions, members and relay credentials.
 */
public class EncodeDecodeKey {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** A random id of letters and digits (about 80 random bits). */
    public static String generateRandomID() {
        return new BigInteger(80, RANDOM).toString(36);
    }
}
