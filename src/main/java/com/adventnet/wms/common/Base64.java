package com.adventnet.wms.common;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of UTF-8 strings, as used for credentials and for data sent between servers.
 */
public class Base64
{
    public static String encode(String value)
    {
        return value == null ? null : java.util.Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String value)
    {
        // Null gives null. Whitespace around the text is trimmed first, and text that is not
        // Base64 throws IllegalArgumentException.
        return value == null ? null : new String(java.util.Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
    }
}
