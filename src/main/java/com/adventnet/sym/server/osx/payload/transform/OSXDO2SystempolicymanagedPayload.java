/*
 * Builds the managed system policy payload of a Gatekeeper config, carrying the DISABLE_OVERRIDE
 * flag from its GateKeeperSettings rows.
 */
package com.adventnet.sym.server.osx.payload.transform;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.osx.payload.OSXPayload;
import com.adventnet.sym.server.osx.payload.OSXSystempolicymanagedPayload;

import java.util.Iterator;

public class OSXDO2SystempolicymanagedPayload implements OSXDO2Payload {

    public OSXDO2SystempolicymanagedPayload() {
    }
	
    @Override
	public OSXPayload createPayload(DataObject dataObject){
		OSXSystempolicymanagedPayload systemPolicyManagedPayload=null;
        try {
            if (dataObject != null) {
			Iterator iterator = dataObject.getRows("GateKeeperSettings");
                while (iterator.hasNext()) {
                    Row payloadRow = (Row) iterator.next();
                    Boolean disable_override = (Boolean) payloadRow.get("DISABLE_OVERRIDE");
				systemPolicyManagedPayload = new OSXSystempolicymanagedPayload(1, "Desktopcentral", "com.apple.systempolicy.managed", "GateKeeper managedpolicy");
                    systemPolicyManagedPayload.setDisableOverride(disable_override);
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
		return systemPolicyManagedPayload;
	}
    
}
