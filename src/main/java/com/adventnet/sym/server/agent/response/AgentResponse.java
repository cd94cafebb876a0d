/*
 * Holds one agent response as a mutable bean filled through setters, with request ID, resource ID,
 * status, command and a caller-supplied object; toString renders all five in one pipe-separated
 * line, which AgentResponseProcessor writes to its log.
 */
package com.adventnet.sym.server.agent.response;

public class AgentResponse {

	/**
	 * Unset fields keep -1, and the object ID stays null, so toString shows -1 or null for
	 * anything never set.
	 */
	int responseCommand = -1;
	Long resourceID = new Long(-1);
	int responseStatus = -1;
	Object objectID = null;
	long requestID = -1;

	public void setRequestID(long requestID) {
		this.requestID = requestID;
	}

	public long getRequestID() {
		return requestID;
	}

	public void setResourceID(Long resID) {
		resourceID = resID;
	}

	public void setStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}

	public void setUserDefinedObjectID(Object objectID) {
		this.objectID = objectID;
	}

	public void setResponseCommand(int command) {
		responseCommand = command;
	}

	public String toString() {
		String returnString = "";
		returnString = "Request ID : " + requestID;
		returnString += " | Resource ID : " + resourceID;
		returnString += " | Response Status : " + responseStatus;
		returnString += " | Response Command : " + responseCommand;
		returnString += " | Object ID : " + objectID;	
		return returnString;
	}

}
