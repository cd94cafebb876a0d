/*
 * Builds an APN configuration payload from the ApnPolicy rows of a persistence DataObject. Each
 * row gets a new ApnPayload, its set fields are copied in, and setApnDict is called; the payload
 * from the last row is returned.
 */
package com.adventnet.sym.server.mdm.ios.payload.transform;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.ios.payload.ApnPayload;
import com.adventnet.sym.server.mdm.ios.payload.IOSPayload;

import java.util.Iterator;

public class DO2ApnPayload implements DO2Payload {
	
    @Override
    public IOSPayload createPayload(DataObject dataObject) {
    	
    	// Stays null if dataObject is null, ApnPolicy has no rows, or an exception occurs before
    	// the first row is reached.
    	ApnPayload apnPayload = null;
    	
    	try {
    		
    		if(dataObject != null) {
    			
    			Iterator iterator = dataObject.getRows("ApnPolicy");
    			
    			String accessPointName;
    			String userName;
    			String password;
    			String proxyHostName;
    			Integer proxyPort;
    			
    			while(iterator.hasNext()) {
    				
    				Row payloadRow = (Row) iterator.next();
    				
    				accessPointName = (String) payloadRow.get("ACCESS_POINT_NAME");
    				userName = (String) payloadRow.get("ACCESS_POINT_USER_NAME");
    				password = (String) payloadRow.get("ACCESS_POINT_PASSOWRD");
    				proxyHostName = (String) payloadRow.get("PROXY_SERVER");
    				proxyPort = (Integer) payloadRow.get("PROXY_SERVER_PORT");
    				
    				// Created fresh for every row, so each row replaces the previous payload and
    				// only the last row's values are returned.
    				apnPayload = new ApnPayload(1, "MDM", "com.mdm.mobiledevice.apn", "APN Profile Configuration");					
    				apnPayload.initializeDict();
    				
    				// "--" marks a value that was left unset
    				if(accessPointName != null && !accessPointName.equalsIgnoreCase("--")) {
    					apnPayload.setAccessPointName(accessPointName);
    				}
    				
    				if(userName != null && !userName.equalsIgnoreCase("--")) {
    					apnPayload.setAccessPointUserName(userName);
    				}
    				
    				if(password != null && !password.equalsIgnoreCase("--")) {
    					apnPayload.setAccessPointPassword(password);
    				}
    				
    				if(proxyHostName != null && !proxyHostName.equalsIgnoreCase("--")) {
    					apnPayload.setAccessPointProxyHostName(proxyHostName);
    				}
    				
    				// A port of 0 is skipped like an unset value.
    				if(proxyPort != null && proxyPort != 0) {
    					apnPayload.setAccessPointProxyPort(proxyPort);
    				}
    				
    				apnPayload.setApnDict();
    				
    			}
    			
    		}
    		
    	}
    	catch (Exception exp) {
    		// The exception is printed and swallowed, so the caller gets the last assigned
    		// payload, which may be partly filled or null.
    		exp.printStackTrace();
    	}
        return apnPayload;
    }
}
