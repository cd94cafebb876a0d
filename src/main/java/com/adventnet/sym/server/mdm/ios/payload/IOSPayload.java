package com.adventnet.sym.server.mdm.ios.payload;

import com.dd.plist.NSDictionary;

import java.util.UUID;

/**
 * One payload of an iOS configuration profile: the common keys (PayloadVersion,
 * PayloadOrganization, PayloadIdentifier, PayloadDisplayName, PayloadType, PayloadUUID) in a
 * property-list dictionary that the payload types fill with their own keys.
 */
public class IOSPayload {

    protected NSDictionary payloadDict = new NSDictionary();

    public IOSPayload(int version, String organization, String identifier, String displayName, String payloadType) {
        payloadDict.put("PayloadVersion", version);
        payloadDict.put("PayloadOrganization", organization);
        payloadDict.put("PayloadIdentifier", identifier);
        payloadDict.put("PayloadDisplayName", displayName);
        payloadDict.put("PayloadType", payloadType);
        // Each instance gets a fresh UUID in upper-case hex, so building the same payload twice
        // gives two different UUIDs.
        payloadDict.put("PayloadUUID", UUID.randomUUID().toString().toUpperCase());
    }

    /**
     * Returns the live dictionary. Changes made through it appear in toXML.
     */
    public NSDictionary getPayloadDict() {
        return payloadDict;
    }

    /** The payload as a property-list XML document. */
    public String toXML() {
        return payloadDict.toXMLPropertyList();
    }
}
