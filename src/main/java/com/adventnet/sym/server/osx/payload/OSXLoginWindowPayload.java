/*
 * Builds the macOS login window payload by writing keys into the dictionary inherited from
 * OSXPayload, one key per setter; the constructor fixes the payload type.
 */
package com.adventnet.sym.server.osx.payload;

/**
 * Login window payload (com.apple.loginwindow): banner, password hints, the users and buttons
 * the login window shows, auto login, console and external accounts.
 */
public class OSXLoginWindowPayload extends OSXPayload
{
    public OSXLoginWindowPayload(int payloadVersion, String payloadOrganization, String payloadIdentifier, String payloadDisplayName)
    {
        super(payloadVersion, "com.apple.loginwindow", payloadOrganization, payloadIdentifier, payloadDisplayName);
    }

    /**
     * Every Boolean setter goes through here, so a null argument leaves the key out of the payload
     * instead of writing a value.
     */
    private void put(String key, Boolean value)
    {
        if (value != null) {
            getPayloadDict().put(key, value.booleanValue());
        }
    }

    public void setLoginWindowBannerText(String text)
    {
        // Not checked for null, unlike the Boolean settings.
        getPayloadDict().put("LoginwindowText", text);
    }

    public void setPasswordHintsAfter(int retries)
    {
        // The argument is a primitive, so the key is written on every call.
        getPayloadDict().put("RetriesUntilHint", retries);
    }

    public void setAdminMayDisableMCX(Boolean value)
    {
        put("AdminMayDisableMCX", value);
    }

    public void setAutoLoginStatus(Boolean disabled)
    {
        // The argument means disabled: true is stored as is and turns auto login off.
        put("com.apple.login.mcx.DisableAutoLoginClient", disabled);
    }

    public void setComputernametoRecordName(Boolean value)
    {
        put("UseComputerNameForComputerRecordName", value);
    }

    public void setConsoleAccessStatus(Boolean enabled)
    {
        // Inverted: enabled true stores DisableConsoleAccess false, and null still stores nothing.
        put("DisableConsoleAccess", enabled == null ? null : !enabled);
    }

    public void setExternalAccountStatus(Boolean enabled)
    {
        put("EnableExternalAccounts", enabled);
    }

    public void setHideAdminUsers(Boolean value)
    {
        put("HideAdminUsers", value);
    }

    public void setHideLocalUsers(Boolean value)
    {
        put("HideLocalUsers", value);
    }

    public void setHideMobileAccounts(Boolean value)
    {
        put("HideMobileAccounts", value);
    }

    public void setIncludeNetworkUser(Boolean value)
    {
        put("IncludeNetworkUser", value);
    }

    public void setShowFullName(Boolean value)
    {
        put("SHOWFULLNAME", value);
    }

    public void setShowOther(Boolean value)
    {
        put("SHOWOTHERUSERS_MANAGED", value);
    }

    public void setRestartButtonStatus(Boolean shown)
    {
        // Shown true stores RestartDisabled false, and the reverse.
        put("RestartDisabled", shown == null ? null : !shown);
    }

    public void setShutdownButtonStatus(Boolean shown)
    {
        // Inverted the same way as the restart button.
        put("ShutDownDisabled", shown == null ? null : !shown);
    }

    public void setSleepButtonStatus(Boolean shown)
    {
        // Shown false stores SleepDisabled true.
        put("SleepDisabled", shown == null ? null : !shown);
    }
}
