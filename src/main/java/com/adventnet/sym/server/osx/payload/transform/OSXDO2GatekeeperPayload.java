/*
 * Turns GateKeeperSettings rows into a Gatekeeper payload of type com.apple.systempolicy.control
 * and copies the assessment and identified-developer flags from the row. Each row builds a fresh
 * payload, so the last row decides the result. A null DataObject, an empty table, or an exception
 * before the first payload is built gives null.
 */
package com.adventnet.sym.server.osx.payload.transform;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.osx.payload.OSXGatekeeperPayload;
import com.adventnet.sym.server.osx.payload.OSXPayload;

import java.util.Iterator;

public class OSXDO2GatekeeperPayload implements OSXDO2Payload{

    public OSXPayload createPayload(DataObject dataObject) {
        OSXGatekeeperPayload gatekeeperPayload = null;
        try{
            if(dataObject != null) {
                Iterator iterator = dataObject.getRows("GateKeeperSettings");
                while(iterator.hasNext()) {
                    Row payloadRow = (Row) iterator.next();
                    // Both flags are read as Boolean objects and passed on as they are, so a null
                    // column value reaches the setters unchanged.
                    Boolean enable_Assesment = (Boolean) payloadRow.get("ENABLE_ASSESSMENT");
                    Boolean allow_Identified_Developers = (Boolean) payloadRow.get("ALLOW_IDENTIFIED_DEVELOPERS");
                    
                    gatekeeperPayload = new OSXGatekeeperPayload(1, "Desktopcentral", "com.apple.systempolicy.control", "GateKeeperSettings");
                    gatekeeperPayload.setEnableAssessment(enable_Assesment);
                    gatekeeperPayload.setAllowIdentifiedDevelopers(allow_Identified_Developers);
                    
                 }
            }
         }
         catch(Exception exp){
           exp.printStackTrace();
         }
        return gatekeeperPayload;
    }
    
    
}
