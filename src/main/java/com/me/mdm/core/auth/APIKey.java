package com.me.mdm.core.auth;

/**
 * The key a device or agent authenticates its calls with: the key's name as the request
 * parameter that carries it, and its value.
 */
public class APIKey {

    private final String keyName;
    private final String keyValue;

    public APIKey(String keyName, String keyValue) {
        this.keyName = keyName;
        this.keyValue = keyValue;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getKeyValue() {
        return keyValue;
    }

    /** name=value, as appended to a URL. */
    public String getAsURLParams() {
        // Name and value are joined as they are. The caller adds the "?" or "&" before them.
        return keyName + "=" + keyValue;
    }
}
