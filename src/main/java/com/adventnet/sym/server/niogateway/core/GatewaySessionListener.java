/*
 * Callbacks the session manager calls, chosen by session type, when sessions are added or removed
 * and when members join, refresh or leave; any of them may throw.
 */
package com.adventnet.sym.server.niogateway.core;

public interface GatewaySessionListener {

  public void removeSession(GatewaySession aSession) throws Exception;

  public void addSession(GatewaySession aSession) throws Exception;

  public void addMember(GatewaySession aSession, Participant anUser) throws Exception;

  public void removeMember(GatewaySession aSession, Participant anUser) throws Exception;
	
}
