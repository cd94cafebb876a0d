/*
 * Builds the top-level "Configuration" payload. Its setters write description, scope, removal
 * policy and the array of inner payload dictionaries into the shared payload dictionary.
 */
package com.adventnet.sym.server.osx.payload;

import com.dd.plist.NSArray;

public class OSXConfigurationPayload extends OSXPayload {
	
	 public OSXConfigurationPayload(int payloadVersion,String payloadOrganization, String payloadIdentifier, String payloadDisplayName){
	     super(payloadVersion,"Configuration",payloadOrganization, payloadIdentifier, payloadDisplayName);
	 }
	 
	 public void setPayloadDescription(String description){
		 getPayloadDict().put("PayloadDescription",description);
	  }
	 
	 
	 public void setPayloadScope(String scope){
	      getPayloadDict().put("PayloadScope",scope);
	  }
	 
	 /**
	  * The value maps 1 to false and 2 to true. For null or any other number the key is left
	  * unset, and an earlier value under the key stays.
	  */
	 public void setPayloadRemovalDisallowed(Integer securityType){
		 
		    if(securityType!= null) {
		    	if(securityType == 1)
		    	{
		    		getPayloadDict().put("PayloadRemovalDisallowed",false);
		    	}
		    	else if(securityType == 2)
		    	{
		    		getPayloadDict().put("PayloadRemovalDisallowed",true);
		    	}
		    }
	      
	  }
	 
	 public void setPayloadContent(NSArray arrayDict){
	      getPayloadDict().put("PayloadContent",arrayDict);
	  }


}
