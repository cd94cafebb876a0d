/*
 * Builds an MCX payload from LoginWindowSettings rows, using only the ALLOW_GUEST column to set
 * the guest account setting. Each row replaces the previous payload, so the last row's value is
 * returned. A null DataObject, an empty table, or an exception before the first payload exists
 * returns null.
 */
package com.adventnet.sym.server.osx.payload.transform;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.osx.payload.OSXMCXPayload;
import com.adventnet.sym.server.osx.payload.OSXPayload;

import java.util.Iterator;

public class OSXDO2MCXPayload implements OSXDO2Payload{

    public OSXPayload createPayload(DataObject dataObject) {
        OSXMCXPayload mcxpayload = null;
        try{
            if(dataObject != null) {
                Iterator iterator = dataObject.getRows("LoginWindowSettings");
                iterator.toString();
                while(iterator.hasNext()) {
                    Row payloadRow = (Row) iterator.next();
                    Boolean isGuestAccEnabled = (Boolean) payloadRow.get("ALLOW_GUEST");
                    mcxpayload = new OSXMCXPayload(1, "Desktopcentral","com.desktopcentral.mcx","LoginWindow_MCX Configuration");
                    mcxpayload.setGuestAccountSetting(isGuestAccEnabled);                    
                 }
            }
         }
         catch(Exception exp){
           exp.printStackTrace();
         }
        return mcxpayload;
    }
}
