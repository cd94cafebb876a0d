package com.adventnet.sym.server.patch.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of a string's UTF-8 bytes, used for HTTP basic (proxy) authentication.
 */
public class BASE64Encoder
{
    /**
     * A null value throws NullPointerException. The result uses the standard Base64 alphabet with
     * '=' padding and no line breaks.
     */
    public static String encode(String value)
    {
        return java.util.Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }
}
