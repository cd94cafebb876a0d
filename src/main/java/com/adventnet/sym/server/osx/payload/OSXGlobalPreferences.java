package com.adventnet.sym.server.osx.payload;

/**
 * Global preferences payload (.GlobalPreferences): automatic log out and fast user switching.
 */
public class OSXGlobalPreferences extends OSXPayload
{
    public OSXGlobalPreferences(int payloadVersion, String payloadOrganization, String payloadIdentifier, String payloadDisplayName)
    {
        super(payloadVersion, ".GlobalPreferences", payloadOrganization, payloadIdentifier, payloadDisplayName);
    }

    /** Log out after the minutes of inactivity given (0 turns it off). */
    public void setAutoLogoutTime(Integer minutes)
    {
        if (minutes != null) {
            // The delay is stored in seconds, so 15 minutes gives 900. With null, no key is
            // written and the device keeps its own setting.
            getPayloadDict().put("com.apple.autologout.AutoLogOutDelay", minutes * 60);
        }
    }

    public void setFastUserSwitchSetting(Boolean enabled)
    {
        if (enabled != null) {
            // With null, the key is left out rather than set to false.
            getPayloadDict().put("MultipleSessionEnabled", enabled.booleanValue());
        }
    }
}
