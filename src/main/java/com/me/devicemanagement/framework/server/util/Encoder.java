package com.me.devicemanagement.framework.server.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Writes text in a transport form safe for settings files and forms (Base64 of its UTF-8
 * bytes) and reads it back. It is an encoding, not protection: secrets go through the
 * crypto API.
 */
public class Encoder
{
    public static String convertToNewBase(final String text)
    {
        return text == null ? null : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads text written by convertToNewBase; text not in that form is given back as it is.
     */
    public static String convertFromBase(final String encoded)
    {
        if (encoded == null) {
            return null;
        }
        try {
            // Surrounding whitespace is ignored.
            return new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
        }
        catch (final IllegalArgumentException ex) {
            // Plain text that happens to be valid Base64, such as "abcd", is decoded as well, not
            // returned as given.
            return encoded;
        }
    }
}
