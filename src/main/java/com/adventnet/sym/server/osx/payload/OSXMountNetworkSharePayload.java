/*
 * Builds a network-share entry under the same payload type and key as the login items payload. The
 * entry holds the share URL, a hide flag and a login-user authentication flag.
 */
package com.adventnet.sym.server.osx.payload;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

public class OSXMountNetworkSharePayload extends OSXPayload{

	 public OSXMountNetworkSharePayload(int payloadVersion,String payloadOrganization, String payloadIdentifier, String payloadDisplayName){
	     super(payloadVersion,"com.apple.loginitems.managed",payloadOrganization, payloadIdentifier, payloadDisplayName);
	 }
	 
	 /**
	  * The isEnabled flag is stored under "AuthenticateAsLoginUserShortName". Each call replaces
	  * the whole array with a single entry.
	  */
	 public void setValues(String url,boolean isHidden,boolean isEnabled){
		 
		 	NSDictionary newDict = new NSDictionary();
		 	newDict.put("AuthenticateAsLoginUserShortName",isEnabled);
		 	newDict.put("URL",url);
		 	newDict.put("Hide",isHidden);	
		 	
		 
		 	NSArray newArray = new NSArray(newDict);
		 
		 	getPayloadDict().put("AutoLaunchedApplicationDictionary-managed", newArray);
		 
	  }
	
}
