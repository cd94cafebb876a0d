/*
 * Parses MAC text into six bytes by dropping every non-hex character and requiring exactly twelve
 * hex digits; toBytes returns a copy and toString prints colon-separated uppercase pairs.
 */
package com.adventnet.sym.server.tools;

/**
 * A MAC address given as text (aa:bb:cc:dd:ee:ff, with ':' or '-' or none), as bytes.
 */
public class EthernetAddress
{
    private final byte[] bytes = new byte[6];

    public EthernetAddress(String macAddress)
    {
        // "aa-bb-cc-dd-ee-ff" and "aabb.ccdd.eeff" both become "aabbccddeeff".
        String hex = macAddress.replaceAll("[^0-9A-Fa-f]", "");
        if (hex.length() != 12) {
            throw new IllegalArgumentException("Invalid MAC address: " + macAddress);
        }
        for (int i = 0; i < 6; i++) {
            // Pair i is hex digits 2i and 2i+1; "ff" parses to 255 and the cast stores it as byte
            // -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
    }

    public byte[] toBytes()
    {
        // The copy keeps callers from changing the stored address.
        return bytes.clone();
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
