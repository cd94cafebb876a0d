// Stand-in for the SNMP library's target bean (com.adventnet.snmp.beans.SnmpTarget).
package com.adventnet.snmp.beans;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads one object of a device by SNMP v1 GET (community "public", UDP port 161, 5 second timeout).
 */
public class SnmpTarget {

    private static final Logger LOGGER = Logger.getLogger(SnmpTarget.class.getName());
    private static final SecureRandom RANDOM = new SecureRandom();
    private String targetHost;
    private String objectID;
    private DatagramSocket socket;

    public void setTargetHost(String targetHost) {
        this.targetHost = targetHost;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    /** The object's value as text, or null when the device does not answer or has no such object. */
    public String snmpGet() {
        try {
            if (socket == null) {
                socket = new DatagramSocket();
                socket.setSoTimeout(5000);
            }
            int requestId = RANDOM.nextInt(Integer.MAX_VALUE);
            byte[] oid = tlv(0x06, encodeOid(objectID));
            byte[] pdu = tlv(0xA0, concat(integer(requestId), integer(0), integer(0), tlv(0x30, tlv(0x30, concat(oid, new byte[] {0x05, 0})))));
            // Version 0 (SNMP v1), community "public", port 161 and the 5 second timeout are fixed
            // in this stub and no retry is made, unlike the library's SnmpTarget, where each can
            // be set (setSnmpVersion, setCommunity, setTargetPort, setTimeout, setRetries).
            byte[] request = tlv(0x30, concat(integer(0), tlv(0x04, "public".getBytes(StandardCharsets.US_ASCII)), pdu));
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(targetHost), 161));
            DatagramPacket reply = new DatagramPacket(new byte[65535], 65535);
            socket.receive(reply);
            return decodeValue(reply.getData());
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "SNMP get of " + objectID + " from " + targetHost + " failed", e);
            return null;
        }
    }

    public void releaseResources() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /** Walks message > PDU > varbind list > varbind > value; null on an error status or an exception value. */
    private static String decodeValue(byte[] b) {
        int[] pos = {0};
        enter(b, pos);                  // message
        skip(b, pos);                   // version
        skip(b, pos);                   // community
        enter(b, pos);                  // response PDU
        skip(b, pos);                   // request id
        int errorLength = enter(b, pos); // error status: any non-zero byte is an error
        for (int i = 0; i < errorLength; i++) {
            if (b[pos[0]++] != 0) {
                return null;
            }
        }
        skip(b, pos);                   // error index
        enter(b, pos);                  // varbind list
        enter(b, pos);                  // varbind
        skip(b, pos);                   // name
        int tag = b[pos[0]] & 0xFF;
        int length = enter(b, pos);
        byte[] value = Arrays.copyOfRange(b, pos[0], pos[0] + length);
        switch (tag) {
            case 0x04:
                return new String(value, StandardCharsets.UTF_8);
            case 0x02: case 0x41: case 0x42: case 0x43:
                return tag == 0x02 ? new BigInteger(value).toString() : new BigInteger(1, value).toString();
            case 0x40:
                StringBuilder ip = new StringBuilder();
                for (byte octet : value) {
                    ip.append(ip.length() > 0 ? "." : "").append(octet & 0xFF);
                }
                return ip.toString();
            case 0x06:
                return decodeOid(value);
            default:
                return null;            // NULL, noSuchObject, noSuchInstance, endOfMibView
        }
    }

    /** Moves past a tag and length; answers the content length. */
    private static int enter(byte[] b, int[] pos) {
        pos[0]++;
        int length = b[pos[0]++] & 0xFF;
        if (length > 0x80) {
            int bytes = length & 0x7F;
            length = 0;
            for (int i = 0; i < bytes; i++) {
                length = (length << 8) | (b[pos[0]++] & 0xFF);
            }
        }
        return length;
    }

    private static void skip(byte[] b, int[] pos) {
        pos[0] += enter(b, pos);
    }

    private static byte[] tlv(int tag, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = content.length;
        if (length < 0x80) {
            out.write(length);
        } else if (length < 0x100) {
            out.write(0x81);
            out.write(length);
        } else {
            out.write(0x82);
            out.write(length >> 8);
            out.write(length);
        }
        out.write(content, 0, length);
        return out.toByteArray();
    }

    private static byte[] integer(int value) {
        return tlv(0x02, BigInteger.valueOf(value).toByteArray());
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] encodeOid(String oid) {
        String[] arcs = oid.replaceFirst("^\\.", "").split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Integer.parseInt(arcs[0]) * 40 + Integer.parseInt(arcs[1]));
        for (int i = 2; i < arcs.length; i++) {
            long arc = Long.parseLong(arcs[i]);
            int shift = 63 - Long.numberOfLeadingZeros(arc | 1);
            for (int s = shift / 7 * 7; s > 0; s -= 7) {
                out.write((int) ((arc >> s) & 0x7F) | 0x80);
            }
            out.write((int) (arc & 0x7F));
        }
        return out.toByteArray();
    }

    private static String decodeOid(byte[] value) {
        StringBuilder oid = new StringBuilder().append((value[0] & 0xFF) / 40).append('.').append((value[0] & 0xFF) % 40);
        long arc = 0;
        for (int i = 1; i < value.length; i++) {
            arc = (arc << 7) | (value[i] & 0x7F);
            if ((value[i] & 0x80) == 0) {
                oid.append('.').append(arc);
                arc = 0;
            }
        }
        return oid.toString();
    }
}
