/*
 * Holds one gateway session: its ID, creation and last-activity times, creator, type, a map of
 * participants keyed by participant ID, and a free-form property bag. Members are added, looked up
 * and removed by ID, and adding an ID already present replaces the stored participant.
 */
package com.adventnet.sym.server.niogateway.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;

public class GatewaySession {

  private HashMap participantMembers = new HashMap();
  public String m_strSessionId;
  public long createdTime = 0;
  private long lastTransctionTime = 0;
  public String creatorId;
  public int sessionType = -1;// 1 - Chat | 2 - File Tranfer

  private Properties userProperties = new Properties();

  public GatewaySession() {
    creatorId = "0";
  }

  public int noofMemmbers() {
    return participantMembers.size();
  }

  /**
   * Returns 1 when the participant ID was new and 2 when an entry with that ID was replaced; a
   * null participant changes nothing and still returns 1.
   */
  public int addMember(Participant participant) {

    int returnCode = 1;
    if (participant != null) {
      if (participantMembers.containsKey(participant.getParticipantID())) {
        returnCode = 2;
      }
      participantMembers.put(participant.getParticipantID(), participant);
    }

    return returnCode;
  }

  public void removeMember(String senderId) {

    if (senderId != null) {
      participantMembers.remove(senderId);
    }
  }

  public Participant getMember(String senderId) {
    return (Participant) participantMembers.get(senderId);
  }

  public boolean isEmpty() {
    return participantMembers.isEmpty();
  }

  public void setLastSessionTransactTime() {
    this.lastTransctionTime = System.currentTimeMillis();
  }

  public long getLastSessionTransactTime() {
    return this.lastTransctionTime;
  }

  public Collection<Participant> getMembers() {
    return participantMembers.values();
  }
  
  public Object getUserProperty(String key)
	{
		return userProperties.get(key);
	}
	
	public void addUserProperty(String key,Object value)
	{
		userProperties.put(key,value);
	}
}
