package com.adventnet.sym.server.osx.payload;

public class OSXScreensaverPayload extends OSXPayload{

	 public OSXScreensaverPayload(int payloadVersion,String payloadOrganization, String payloadIdentifier, String payloadDisplayName){
	     super(payloadVersion,"com.apple.screensaver",payloadOrganization, payloadIdentifier, payloadDisplayName);
	 }
	 
	 /**
	  * Zero adds no keys, so no idle time is set; both keys get the same value. Passing null
	  * throws on unboxing.
	  */
	 public void setWindowIdleTime(Integer time){
		 //If window is idle for given time after the logout screen should appear.
		 //Specifying 0 means that window should never logout automatically.
		 
		 if(time != 0){
			 getPayloadDict().put("loginWindowIdleTime", time);
			 getPayloadDict().put("idleTime",time);
		 }
	 }
	 
	 /**
	  * False adds nothing, so the key is left absent rather than set to false.
	  */
	 public void setPasswordEnabled(boolean isEnabled){
		 if(isEnabled){
			 getPayloadDict().put("askForPassword",isEnabled);
		 }
	 }

	
	 
}
