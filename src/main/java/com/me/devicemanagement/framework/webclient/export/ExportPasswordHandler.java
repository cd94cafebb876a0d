package com.me.devicemanagement.framework.webclient.export;

import com.zoho.mickey.exception.PasswordException;

import java.util.Map;

/**
 * Gives the password an exported file is protected with: the "password" the export
 * configuration carries, or none. Products override it with their own rule.
 */
public class ExportPasswordHandler {

    public String getPassword(Object configuration) throws PasswordException {
        if (configuration instanceof Map) {
            Object password = ((Map) configuration).get("password");
            return password == null ? null : password.toString();
        }
        return null;
    }
}
