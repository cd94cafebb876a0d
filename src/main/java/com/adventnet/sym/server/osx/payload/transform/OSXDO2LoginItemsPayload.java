/*
 * Converts LoginItems_OSX rows into a login items payload by passing each row's item path and hide
 * flag together to setValues on a freshly created payload. Because a new payload is created per
 * row, only the final row's item is in the result. A null DataObject or an empty table returns
 * null, and exceptions are printed rather than thrown.
 */
package com.adventnet.sym.server.osx.payload.transform;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.osx.payload.OSXLoginItemsPayload;
import com.adventnet.sym.server.osx.payload.OSXPayload;

import java.util.Iterator;

public class OSXDO2LoginItemsPayload implements OSXDO2Payload{

    public OSXPayload createPayload(DataObject dataObject) {
        OSXLoginItemsPayload mountNetworkShare = null;
        try{
            if(dataObject != null) {
                Iterator iterator = dataObject.getRows("LoginItems_OSX");
                while(iterator.hasNext()) {
                    Row payloadRow = (Row) iterator.next();
                    String path = (String) payloadRow.get("LOGIN_ITEM_PATH");
                    Boolean isHidden = (Boolean) payloadRow.get("HIDE");                    
                    
                    mountNetworkShare = new OSXLoginItemsPayload(1, "Desktopcentral", "com.apple.loginitems.managed", "Login ItemsCofiguration");
                    mountNetworkShare.setValues(path, isHidden);
                    
                 }
            }
         }
         catch(Exception exp){
           exp.printStackTrace();
         }
        return mountNetworkShare;
    }
    
}
