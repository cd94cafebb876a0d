/*
 * Runs the browser side of an event viewer websocket. When the socket is ready it checks for a
 * resourceId request parameter and joins the shared session, unless the same client id is already
 * a participant or no session exists, in which case it closes the socket. Each incoming text
 * message is parsed as JSON with RequestType, RequestAction and RequestData. It is turned into a
 * numeric request code and a formatted request, which is broadcast to the listener clients. If no
 * listener is registered, a NO_AGENT_AVAILABLE reply goes back to the browser instead.
 */
package com.adventnet.sym.server.toolsgateway.eventviewer;

import com.adventnet.sym.server.tools.eventmanager.RemoteEventLogsHandler;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.HashMap;
import java.util.logging.Level;

import org.json.JSONObject;

public class EVWebClientManager extends EVClientManager {

    

    public EVWebClientManager(ClientDetails clientObj) {
        super(clientObj);
    }    
    
    @Override
    public void onSocketReady() {
        try {
            
            // Failing the parameter check only logs a warning; this branch neither joins the
            // session nor closes the socket.
            if(isValidInitParams()) {
                if(evSession != null)
                {
                    // Duplicates are detected by client id in the participants map, so a second
                    // socket with an id that is already registered is rejected rather than
                    // replacing the first.
                    if (evSession.getParticipantsMap().get(getClientId()) == null) {
                        // The superclass setup runs before the client is added to the session, so
                        // it is done before the client becomes visible to other session members.
                        super.onSocketReady();
                        GatewaySessionManager.getInstance().addClientToSession(ToolConstants.ToolID.EVENT_VIEWER, sessionId, this);
                    }else {
                        // The flag is set before closeSocket is called, so it is already true when
                        // the close is requested.
                        isDuplicateClient=true;
                        closeSocket();
                        evLogger.log(Level.WARNING, uniqueId+" - Client already present in session");
                    }
                }else{
                    closeSocket();
                    evLogger.log(Level.WARNING, uniqueId+" - Event Viewer session is null. Closed the socket");
                }
            } 
            else {
                evLogger.log(Level.WARNING, uniqueId+" - Missing mandatory parameters");
            } 
        }catch (Exception ex) {
            evLogger.log(Level.SEVERE, uniqueId+" - Exception at EVWebClientManager::onSocketReady",ex);
        }
    }

    @Override
    public boolean isValidInitParams() {
        // Only a null check is made, so an empty resourceId still counts as valid.
        String resourceId = getRequestParameter("resourceId");
        if(resourceId!=null) {
            return true;
        }
            return false;
    }

    @Override
    public void onTextMessage(String textData) {
        evLogger.log(Level.FINE, uniqueId +" Message received from WebClient : "+ textData );
        try {
            // The superclass handler runs before any routing, so it runs even for null data or
            // when no agent is present.
            super.onTextMessage(textData);
            // An empty listener set means no agent is connected, so the browser gets a status
            // reply instead of the request being forwarded.
            if(textData!=null && !getListenerClientIdSet().isEmpty()) {
                handleDataFromWebClient(textData);
            } else if(textData!=null) {
                // Listener not present
                evLogger.log(Level.WARNING, uniqueId+" - Agent not available in the session!");
                handleAgentNotAvailable();
            }
            else {
                evLogger.log(Level.WARNING, uniqueId+" - NULL data received from WebClient");
            }
        } catch(Exception ex) {
            evLogger.log(Level.SEVERE, uniqueId+" - Exception while processing text message : "+textData, ex);
        }
    }

    private void handleAgentNotAvailable() {
        try {
            JSONObject jsonObject=new JSONObject();
            // STATUS is SUCCESS even here; the browser has to read NO_AGENT_AVAILABLE to learn
            // that nothing was forwarded.
            jsonObject.put("EVENT_VIEWER", "TRUE");
            jsonObject.put("NO_AGENT_AVAILABLE", "TRUE");
            jsonObject.put("STATUS","SUCCESS");
            clientSocket.sendString(jsonObject.toString(), true);
        }catch(Exception ex) {
            evLogger.log(Level.SEVERE, "{0} - Exception while handleAgentNotAvailable text message : {1}", new Object[]{uniqueId, ex});
        }
    }
    
    
    
    private void handleDataFromWebClient(String textData) throws Exception{
        // switch unboxes this Integer, so a null tool id would throw NullPointerException, which
        // onTextMessage's catch logs.
        Integer toolID = ToolsGatewayUtil.getInstance().checkToolForData(textData);
        HashMap dataHash = new HashMap();
        dataHash.put("TEXT_DATA",textData);
        
        switch(toolID) { 
            // Only tool id 5 is forwarded; any other value is logged and the message is dropped.
            case 5:
                JSONObject jsonData = handleEventViewerWebClientData(dataHash);
                // What is broadcast is the formatted request built from RequestData, not the raw
                // text the browser sent.
                broadcastToListeners (jsonData.toString(),true);
                break;

            default:
                evLogger.log(Level.WARNING, "{0} - Could not identify Tool Type", uniqueId);
                break;
        }
    }


    @Override
    public void onClientClose() {
        try {
            // Once the session has started, closing the browser socket only refreshes the
            // session's last contact time.
            if (!evSession.isSessionStarted()) {
                JSONObject jSONObject = new JSONObject();
                evLogger.log(Level.INFO, uniqueId + " - On WebClient Closing - Message to be sent to agent : " + jSONObject.toString());
            }else{
                evSession.setLastSessionContactTime();
            }
        } catch (Exception ex) {
            evLogger.log(Level.SEVERE, uniqueId+" - Exception while performing client closing operations", ex);
        }
    }
    
   
    
    public JSONObject handleEventViewerWebClientData(HashMap dataHash) {
        String textData = null;
        JSONObject jsonData = null;
        JSONObject requestJSON = null;
        try {
            textData = (String)dataHash.get("TEXT_DATA");
            evLogger.log(Level.FINE, "{0} Message received from WebClient for Event Viewer: {1}", new Object[]{uniqueId, textData});
            if(textData != null) {
               // org.json get throws when RequestType, RequestAction or RequestData is missing.
               // The exception is caught below, and the method then returns null.
               jsonData = new JSONObject(textData);
               String requestType = ((String)jsonData.get("RequestType"));
               String requestAction = ((String)jsonData.get("RequestAction"));
               // The last action is recorded before the request is formatted, so it is kept even
               // if formatting then fails.
               evSession.setLastAction(requestAction);
               evLogger.log(Level.INFO, "Request Type - {0} Requset Action - {1}",new Object[]{requestType, requestAction});
               Integer requestCode = getRequestCode(requestType, requestAction);
               // The returned value is requestJSON. For null text it stays null, and jsonData is
               // used only in the log line.
               requestJSON = createRequestDataJSON(jsonData,requestCode,evJsonFormatter);
            }
            else {
                evLogger.log(Level.WARNING, "{0} - Received text data is null", uniqueId);
                jsonData = new JSONObject();
            }
            evLogger.log(Level.INFO, "{0} - Data to be sent to the listener : {1}", new Object[]{uniqueId, jsonData.toString()});
        } catch(Exception ex) {
            evLogger.log(Level.SEVERE, uniqueId+" - Exception while handling handleEventViewerWebClientData: "+textData, ex);
        }
        return requestJSON;
    }
    private JSONObject createRequestDataJSON(JSONObject jsonData, Integer requestCode, ToolsJSONDataFormatter evJsonFormatter) {
        JSONObject serverRequestJSON = new JSONObject();
        try {
            // RequestData must be a string that holds JSON, for example
            // "RequestData":"{\"path\":\"x\"}". A nested object fails the String cast, and the
            // method then returns the empty JSONObject created above.
            String requestDataJSONString = (String) jsonData.get("RequestData");
            JSONObject requestDataJSON = new JSONObject(requestDataJSONString);
            serverRequestJSON = evJsonFormatter.createRequestJson(1,requestCode,requestDataJSON);
       } catch(Exception ex) {
            evLogger.log(Level.SEVERE, "Exception while createRequestDataJSON: ", ex);
        }
        return serverRequestJSON;
    }
    
    private Integer getRequestCode(String requestType, String requestAction) {
        // Zero is the result for a null or unrecognised type; for example, RequestType "EXPORT"
        // falls to default and yields 0.
        Integer requestCode = 0;
        if(requestType != null) {
        switch (requestType) {
            case "LOGS_LIST":
                requestCode = EVConstants.EventViewer.RequestCode.LOGS_LIST;
                break;
            case "LOAD_LOGS":
                requestCode = EVConstants.EventViewer.RequestCode.LOGS_DETAILS;
                break;
            case "FILTER":
                requestCode = EVConstants.EventViewer.RequestCode.FILTER;
                // Only FILTER requests pass their action on for usage tracking.
                RemoteEventLogsHandler.getInstance().incrementMETrackValues(requestCode,requestAction);
                break;
            case "EVENT_SOURCE":
                requestCode = EVConstants.EventViewer.RequestCode.EVENT_SOURCE;
                break;
            default:
                break;
        }
        }
        return requestCode;
    
    }
}
