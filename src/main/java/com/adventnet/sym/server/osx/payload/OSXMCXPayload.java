/*
 * Passes com.apple.MCX as the payload type to the base dictionary, then adds the two guest account
 * keys only when a setting is given.
 */
package com.adventnet.sym.server.osx.payload;

/**
 * Managed client payload (com.apple.MCX): the guest account.
 */
public class OSXMCXPayload extends OSXPayload
{
    public OSXMCXPayload(int payloadVersion, String payloadOrganization, String payloadIdentifier, String payloadDisplayName)
    {
        super(payloadVersion, "com.apple.MCX", payloadOrganization, payloadIdentifier, payloadDisplayName);
    }

    public void setGuestAccountSetting(Boolean enabled)
    {
        // Null leaves both keys out; otherwise they are written as opposites, so true gives
        // EnableGuestAccount true and DisableGuestAccount false.
        if (enabled != null) {
            getPayloadDict().put("EnableGuestAccount", enabled.booleanValue());
            getPayloadDict().put("DisableGuestAccount", !enabled.booleanValue());
        }
    }
}
