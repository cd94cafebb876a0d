/*
 * Builds a "com.apple.systempolicy.control" payload with two boolean switches: whether assessment
 * is enabled and whether identified developers are allowed.
 */
package com.adventnet.sym.server.osx.payload;

public class OSXGatekeeperPayload extends OSXPayload {

	 public OSXGatekeeperPayload(int payloadVersion,String payloadOrganization, String payloadIdentifier, String payloadDisplayName){
	     super(payloadVersion,"com.apple.systempolicy.control",payloadOrganization, payloadIdentifier, payloadDisplayName);
	 }
	 
	 public void setEnableAssessment(boolean isEnabled){
	      getPayloadDict().put("EnableAssessment",isEnabled);
	  }
	 
	 public void setAllowIdentifiedDevelopers(boolean isAllowed){
	      getPayloadDict().put("AllowIdentifiedDevelopers",isAllowed);
	  }
	 
}
