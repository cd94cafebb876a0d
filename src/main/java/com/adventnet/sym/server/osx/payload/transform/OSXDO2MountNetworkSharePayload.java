/*
 * Converts NetworkMount rows into a mount network share payload and passes each row's URL, hide
 * flag and authenticate-as-user flag together to setValues. A new payload is created per row, so
 * only the final row's share is returned. A null DataObject or an empty table yields null.
 */
package com.adventnet.sym.server.osx.payload.transform;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.osx.payload.OSXMountNetworkSharePayload;
import com.adventnet.sym.server.osx.payload.OSXPayload;

import java.util.Iterator;

public class OSXDO2MountNetworkSharePayload implements OSXDO2Payload{

    public OSXPayload createPayload(DataObject dataObject) {
        OSXMountNetworkSharePayload mountNetworkShare = null;
        try{
            if(dataObject != null) {
                Iterator iterator = dataObject.getRows("NetworkMount");
                while(iterator.hasNext()) {
                    Row payloadRow = (Row) iterator.next();
                    String url = (String) payloadRow.get("URL");
                    Boolean isHidden = (Boolean) payloadRow.get("HIDE");
                    Boolean isAutheticateAsUser = (Boolean) payloadRow.get("AUTHENTICATE_AS_USER");                    
                    
                    mountNetworkShare = new OSXMountNetworkSharePayload(1, "Desktopcentral", "com.apple.networkMounts.managed", "Mount Network shares");
                    mountNetworkShare.setValues(url, isHidden, isAutheticateAsUser);
                    
                 }
            }
         }
         catch(Exception exp){
           // A failing row, such as one with a non-Boolean HIDE value, is printed, and the payload
           // from the preceding row, or null, is returned.
           exp.printStackTrace();
         }
        return mountNetworkShare;
    }
    
}
