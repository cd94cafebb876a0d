package com.adventnet.sym.server.util;

/**
 * IPv4 address helpers.
 */
public class NetUtilities
{
    /** The dotted IPv4 address as a number (a.b.c.d = a*2^24 + b*2^16 + c*2^8 + d). */
    public static Long getAddrLong(String address)
    {
        String[] parts = address.trim().split("\\.");
        if (parts.length != 4) {
            throw new IllegalArgumentException("Invalid IPv4 address: " + address);
        }
        long value = 0;
        for (String part : parts) {
            int octet = Integer.parseInt(part);
            if (octet < 0 || octet > 255) {
                throw new IllegalArgumentException("Invalid IPv4 address: " + address);
            }
            value = (value << 8) | octet;
        }
        return value;
    }
}
