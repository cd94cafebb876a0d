/*
 * Builds a global preferences payload from LoginWindowSettings rows, taking the fast user
 * switching flag and the automatic logout time. It reads the same table as the login window and
 * MCX transformers, and each of those turns a different subset of columns into its own payload.
 * The payload from the last row is returned; a null DataObject or an empty table returns null.
 */
package com.adventnet.sym.server.osx.payload.transform;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.osx.payload.OSXGlobalPreferences;
import com.adventnet.sym.server.osx.payload.OSXPayload;

import java.util.Iterator;

public class OSXDO2GlobalPreferencesPayload implements OSXDO2Payload {

    public OSXPayload createPayload(DataObject dataObject) {
        OSXGlobalPreferences globalpreferencespayload = null;
        try {
            if(dataObject != null) {
                Iterator iterator = dataObject.getRows("LoginWindowSettings");
                iterator.toString();
                while(iterator.hasNext()) {
                    Row payloadRow = (Row) iterator.next();
                    Boolean isFastUserSwitchEnabled = (Boolean) payloadRow.get("ENABLE_FAST_USER_SWITCH");
                    Integer logoutTime = (Integer) payloadRow.get("USER_LOGOUT_TIME");
                    
                    globalpreferencespayload = new OSXGlobalPreferences(1, "Desktopcentral", "com.desktopcentral.globalpreferences", "LoginWindow_globalpreference Configuration");
                    globalpreferencespayload.setFastUserSwitchSetting(isFastUserSwitchEnabled);
                    globalpreferencespayload.setAutoLogoutTime(logoutTime);                  
                 }
            }
        } catch(Exception exp) {
            // Exceptions are printed, not rethrown, so callers receive null or the most recently
            // created payload, possibly only partly set.
            exp.printStackTrace();
        }
        return globalpreferencespayload;
    }

}
