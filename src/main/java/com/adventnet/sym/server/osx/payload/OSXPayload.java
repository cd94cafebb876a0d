package com.adventnet.sym.server.osx.payload;

import com.dd.plist.NSDictionary;

import java.util.UUID;

/**
 * A payload of a Mac configuration profile: the dictionary holding the payload's version, type,
 * organization, identifier, display name and UUID, to which each kind of payload adds its keys.
 */
public class OSXPayload
{
    /**
     * Subclasses add their keys through getPayloadDict. Because that returns this same dictionary,
     * every put lands in the payload.
     */
    private final NSDictionary payloadDict = new NSDictionary();

    public OSXPayload(int payloadVersion, String payloadType, String payloadOrganization, String payloadIdentifier, String payloadDisplayName)
    {
        payloadDict.put("PayloadVersion", payloadVersion);
        payloadDict.put("PayloadType", payloadType);
        payloadDict.put("PayloadOrganization", payloadOrganization);
        payloadDict.put("PayloadIdentifier", payloadIdentifier);
        payloadDict.put("PayloadDisplayName", payloadDisplayName);
        // A new random, upper-cased UUID is made on each construction, so two payloads built from
        // the same data still differ here.
        payloadDict.put("PayloadUUID", UUID.randomUUID().toString().toUpperCase());
    }

    public NSDictionary getPayloadDict()
    {
        return payloadDict;
    }
}
