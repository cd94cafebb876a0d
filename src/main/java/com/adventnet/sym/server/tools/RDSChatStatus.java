package com.adventnet.sym.server.tools;

/**
 * Holds the state of one remote desktop chat for one resource. Every field starts as null until
 * its setter is called, and nothing here checks the values.
 */
public class RDSChatStatus {

	private Long resourceID;
	private Long agentActiveConsoleUserID;
	private String chatSessionID;
	private String rdsChatStatus = null;
	private String resIdLoginId = null;
	private String techSessionID = null;

	/**
	 * @param resourceID the resourceID to set
	 */
	public void setResourceID(Long resourceID) {
		this.resourceID = resourceID;
	}

	/**
	 * @param agentActiveUserID the agentActiveConsoleUserID to set
	 */
	public void setAgentActiveConsoleUserID(Long agentActiveUserID) {
		this.agentActiveConsoleUserID = agentActiveUserID;
	}

	/**
	 * @param chatSessionID the chatSessionID to set
	 */
	public void setChatSessionID(String chatSessionID) {
		this.chatSessionID = chatSessionID;
	}

	/**
	 * @param sessionID the techSessionID to set
	 */
	public void setTechSessionID(String sessionID) {
		this.techSessionID = sessionID;
	}

	/**
	 * @param rdsChatStatusStr the rdsChatStatus to set
	 */
	public void setRDSChatStatus(String rdsChatStatusStr) {
		this.rdsChatStatus = rdsChatStatusStr;
	}

	/**
	 * @return the rdsChatStatus
	 */
	public String getRDSChatStatus() {
		return rdsChatStatus;
	}

	/**
	 * @param resIdLoginId the resIdLoginId to set
	 */
	public void setResourceIdLoginId(String resIdLoginId) {
		this.resIdLoginId = resIdLoginId;
	}

	/**
	 * @return the resIdLoginId
	 */
	public String getResourceIdLoginId() {
		return resIdLoginId;
	}

	/**
	 * @return the resourceID
	 */
	public Long getResourceID() {
		return resourceID;
	}

	/**
	 * @return the agentActiveConsoleUserID
	 */
	public Long getAgentActiveConsoleUserID() {
		return agentActiveConsoleUserID;
	}

	/**
	 * @return the techSessionID
	 */
	public String getTechSessionID() {
		return techSessionID;
	}
}
