/*
 * Builds a "com.apple.systempreferences" payload that holds either an enabled or a disabled list
 * of preference panes.
 */
package com.adventnet.sym.server.osx.payload;

import com.dd.plist.NSArray;

public class OSXSystemPreferenceRestrictionsPayload extends OSXPayload{

	 public OSXSystemPreferenceRestrictionsPayload(int payloadVersion,String payloadOrganization, String payloadIdentifier, String payloadDisplayName){
	     super(payloadVersion,"com.apple.systempreferences",payloadOrganization, payloadIdentifier, payloadDisplayName);
	 }
	 
	 /**
	  * The flag chooses which key receives the list. The other key is not cleared, so calls with
	  * both flag values leave both keys set.
	  */
	 public void setPanesList(boolean isEnabled, NSArray panesList){
		 if(isEnabled)
			 getPayloadDict().put("EnabledPreferencePanes",panesList);
		 else
			 getPayloadDict().put("DisabledPreferencePanes", panesList);

	 }
	 
	 
	
}
