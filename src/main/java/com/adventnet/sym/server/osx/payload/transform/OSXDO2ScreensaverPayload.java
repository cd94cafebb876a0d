/*
 * Builds the screensaver payload of a login window config from its LoginWindowSettings rows,
 * carrying the idle time and whether a password is asked for.
 */
package com.adventnet.sym.server.osx.payload.transform;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.osx.payload.OSXPayload;
import com.adventnet.sym.server.osx.payload.OSXScreensaverPayload;

import java.util.Iterator;

public class OSXDO2ScreensaverPayload implements OSXDO2Payload {

    public OSXDO2ScreensaverPayload() {
    }
	
    /**
     * A new payload is made for each row, so the last row wins. The result is null when dataObject
     * is null, has no such rows, or reading a row fails, and the handler then drops it.
     */
    @Override
	public OSXPayload createPayload(DataObject dataObject){
		OSXScreensaverPayload screensaverpayload=null;
         try {
            if (dataObject != null) {
                Iterator iterator = dataObject.getRows("LoginWindowSettings");
                iterator.toString();
                while (iterator.hasNext()) {
                    Row payloadRow = (Row) iterator.next();
                    Integer idleTime = (Integer) payloadRow.get("WINDOW_IDLE_TIME");
                    Boolean isPasswordEnabled = (Boolean) payloadRow.get("ASK_FOR_PASSWORD");
				screensaverpayload = new OSXScreensaverPayload(1, "Desktopcentral", "com.desktopcentral.screensaver", "LoginWindow_screensaver Configuration");
                    screensaverpayload.setWindowIdleTime(idleTime);
                    screensaverpayload.setPasswordEnabled(isPasswordEnabled);
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
		return screensaverpayload;
	}
    
}
