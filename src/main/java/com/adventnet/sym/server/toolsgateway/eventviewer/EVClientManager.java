/*
 * Base class for event-viewer socket clients. The constructor caches the session id, the EVSession
 * looked up in the gateway, the socket and a "type:id" label used in logs. onSocketReady then
 * takes the session's JSON formatter. Close and error events share one cleanup path that
 * subclasses extend through onClientClose.
 */
package com.adventnet.sym.server.toolsgateway.eventviewer;

import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;
import com.me.devicemanagement.framework.server.websockets.AsyncClientManager;
import com.me.devicemanagement.framework.server.websockets.AsyncSocket;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class EVClientManager extends AsyncClientManager
{

	protected String sessionId;
	protected Long webClientID;
	String uniqueId;
	protected AsyncSocket clientSocket;
	protected EVSession evSession;
	protected static final boolean BLOCKING_SEND = true;
	protected ToolsJSONDataFormatter evJsonFormatter;
	/**
	 * Starts false; when it is true, close and error events skip both onClientClose and removal
	 * from the session.
	 */
	protected boolean isDuplicateClient;
	protected Logger evLogger = Logger.getLogger("RemoteEventViewerLogger");

	public EVClientManager(ClientDetails clientObj) {
		super(clientObj);
		sessionId = getSessionId();
		// Null when no event-viewer session is registered under this id; later calls on evSession
		// then throw.
		evSession = (EVSession)GatewaySessionManager.getInstance().getSessionObject(ToolConstants.ToolID.EVENT_VIEWER, sessionId);
		clientSocket=getClientSocket();
		// For example, client type EV_NATIVE and id 7 give the label "EV_NATIVE:7".
		uniqueId = this.getClientType()+":"+this.getClientId();
		webClientID=getClientId();
		isDuplicateClient = false;
		evLogger.log(Level.INFO,"#######################################################################");
		evLogger.log(Level.INFO,"EVClientManager : Client connection received : Unique ID - "+uniqueId);
	}


	public void onSocketReady()
	{
		try
		{
			evLogger.log(Level.INFO,uniqueId+" - onSocketReady");
			// Any exception here, including a null session, is logged and swallowed, leaving the
			// formatter null.
			evJsonFormatter = evSession.getEVJsonFormatter();
		}
		catch(Exception ex)
		{
			evLogger.log(Level.SEVERE,uniqueId+" - Exception at OnSocketReady",ex);
		}
	}

	protected abstract boolean isValidInitParams();


	public void onTextMessage(String textData) 
	{
		// Here a text frame only refreshes the session's last contact time.
		evSession.setLastSessionContactTime();
	}	

	public void onBinaryMessage(byte[] binaryData) 
	{
		// Concatenating a byte array logs its type and identity hash, not its contents.
		evLogger.log(Level.INFO,uniqueId+" - Binary data received : "+binaryData);
	}

	public void onSocketClose(String closeReason)
	{
		evLogger.log(Level.INFO,uniqueId+" - OnSocketClose with CloseReason : "+closeReason);
		if(!isDuplicateClient){
			onClientClose();
			// onClientClose runs before the client is removed from the session, so subclass
			// cleanup can still use it.
			GatewaySessionManager.getInstance().removeClientFromSession(ToolConstants.ToolID.EVENT_VIEWER, sessionId, getClientId());
		}
	}

	public void onSocketError(Throwable error) 
	{
		evLogger.log(Level.INFO,uniqueId+" - OnSocketError with Message : "+error.getMessage());
		if(!isDuplicateClient){
			onClientClose();
			GatewaySessionManager.getInstance().removeClientFromSession(ToolConstants.ToolID.EVENT_VIEWER, sessionId, getClientId());
		}
	}

	public abstract void onClientClose();	
}
