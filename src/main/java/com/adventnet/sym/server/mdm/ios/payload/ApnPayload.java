package com.adventnet.sym.server.mdm.ios.payload;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

/**
 * The APN (cellular access point) payload: com.apple.apn.managed with one DefaultsData entry
 * whose apns array holds the access point's name, credentials and proxy.
 */
public class ApnPayload extends IOSPayload {

    private NSDictionary apnDict;

    public ApnPayload(int version, String organization, String identifier, String displayName) {
        super(version, organization, identifier, displayName, "com.apple.apn.managed");
    }

    /** Starts an empty access point. */
    public void initializeDict() {
        // Must run before any setter, since the setters throw while apnDict is null. Calling it
        // again drops the values set so far.
        apnDict = new NSDictionary();
    }

    public void setAccessPointName(String name) {
        apnDict.put("apn", name);
    }

    public void setAccessPointUserName(String userName) {
        apnDict.put("username", userName);
    }

    public void setAccessPointPassword(String password) {
        // Stored as UTF-8 bytes, so the plist carries the password as data, not as a string. A
        // null password throws.
        apnDict.put("password", password.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public void setAccessPointProxyHostName(String host) {
        apnDict.put("proxy", host);
    }

    public void setAccessPointProxyPort(Integer port) {
        apnDict.put("proxyPort", port);
    }

    /** Puts the access point into the payload. */
    public void setApnDict() {
        NSDictionary defaults = new NSDictionary();
        // The payload holds exactly one access point. Calling this again replaces DefaultsData.
        defaults.put("apns", new NSArray(apnDict));
        payloadDict.put("DefaultsData", defaults);
        payloadDict.put("DefaultsDomainName", "com.apple.managedCarrier");
    }
}
