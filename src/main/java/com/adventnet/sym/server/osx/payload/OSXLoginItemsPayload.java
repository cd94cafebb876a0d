/*
 * Builds a "com.apple.loginitems.managed" payload listing one application to launch at login, with
 * its path and a hide flag.
 */
package com.adventnet.sym.server.osx.payload;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

public class OSXLoginItemsPayload extends OSXPayload{

	 public OSXLoginItemsPayload(int payloadVersion,String payloadOrganization, String payloadIdentifier, String payloadDisplayName){
	     super(payloadVersion,"com.apple.loginitems.managed",payloadOrganization, payloadIdentifier, payloadDisplayName);
	 }
	 
	 /**
	  * Each call wraps a single dictionary in a new array and replaces the whole key, so only the
	  * last call's entry stays.
	  */
	 public void setValues(String path,boolean isHidden){
		 
		 	NSDictionary newDict = new NSDictionary();
		 	newDict.put("Path",path);
		 	newDict.put("Hide",isHidden);	
		 	NSArray newArray = new NSArray(newDict);
		 
		 	getPayloadDict().put("AutoLaunchedApplicationDictionary-managed", newArray);
		 
	  }
	
}
