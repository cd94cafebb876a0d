package com.me.devicemanagement.framework.server.websockets;

import java.security.SecureRandom;

/**
 * Random identifiers of the gateway: session ids (prefixed by the tool id), client ids and random
 * keys, from a cryptographic random source.
 */
public class KeyGenerator {

    private static final SecureRandom RANDOM = new SecureRandom();

    /** 16 random hexadecimal characters. */
    public static String generateRandomID() {
        // Negative longs print as their two's-complement bits, so the result is always exactly 16
        // characters.
        return String.format("%016x", RANDOM.nextLong());
    }

    /** A session id of the tool: the tool id followed by 15 random digits. */
    public static String generateSessionId(Integer toolId) {
        // For tool 3: "3" followed by 15 digits, 16 characters in all.
        return toolId + digits(15);
    }

    /** A numeric client id of the tool: the tool id followed by 12 random digits. */
    public static String generateClientId(Integer toolId) {
        return toolId + digits(12);
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
