/*
 * Serves a browser connection to a remote registry session. When the socket opens, it checks three
 * request parameters and turns away a client whose id is already a participant. Otherwise it joins
 * the gateway session and records the customer id and initiator name on the shared session. Each
 * browser message is classified by tool id. Registry messages (tool 9) are parsed, counted,
 * rewrapped through the session's request formatter and broadcast to the listening clients. If no
 * listener has joined, the browser gets a NO_AGENT_AVAILABLE reply instead. On close it either
 * broadcasts a 9010 kill request or refreshes the session's contact time.
 */
package com.adventnet.sym.server.toolsgateway.registry;

import com.adventnet.sym.server.tools.registry.RemoteRegistryDataHandler;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.HashMap;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class RRWebClientManager extends RRClientManager {

    public RRWebClientManager(ClientDetails clientObj) {
        super(clientObj);
    }

    @Override
    public void onSocketReady() {

        try {
            // With a missing parameter, the socket is neither closed nor added to the session;
            // only a warning is logged.
            if (isValidInitParams()) {
                if (this.remRegSession != null) {
                    // A client counts as a duplicate when its client id is already a key in the
                    // session's participant map.
                    if (this.remRegSession.getParticipantsMap().get(this.getClientId()) == null) {
                        // Base setup runs first, then the client is registered, and only then are
                        // the session fields written.
                        super.onSocketReady();
                        GatewaySessionManager.getInstance().addClientToSession(ToolConstants.ToolID.REGISTRY, this.sessionId, this);
                        // Long.valueOf throws NumberFormatException for non-numeric text. The
                        // client is already registered by then, and the catch below only logs it.
                        this.remRegSession.setNativeCustomerId(Long.valueOf(this.getRequestParameter("customerId")));
                        this.remRegSession.setInitaitedUserName(this.getRequestParameter("initiatorName"));
                    }
                    else {
                        // The flag is set before the socket is closed, so it is already true while
                        // the close is under way.
                        isDuplicateClient=true;
                        closeSocket();
                        remRegLogger.log(Level.WARNING, "{0} - Client already present in session",this.uniqueId);
                    }
                }
                else {
                    closeSocket();
                    remRegLogger.log(Level.WARNING, "{0} - Remote Registry session is null. Closed the socket", this.uniqueId);
                }
            }
            else {
                remRegLogger.log(Level.WARNING, "{0} - Missing mandatory parameters", this.uniqueId);
            }
        }
        catch (Exception ex) {
            remRegLogger.log(Level.SEVERE, this.uniqueId + " - Exception at RRWebClientManager::onSocketReady", ex);
        }
    }

    @Override
    public boolean isValidInitParams() {
        String resourceId = this.getRequestParameter("resourceId");
        String initiatorName = this.getRequestParameter("initiatorName");
        String customerId = this.getRequestParameter("customerId");
        // Only null is checked, so an empty string passes for any of the three parameters.
        if (resourceId!=null && customerId!=null && initiatorName!=null) {
            return true;
        }
        return false;
    }

    @Override
    public void onTextMessage(String textData) {

        remRegLogger.log(Level.FINE, "{0} Message received from WebClient : {1}", new Object[] { this.uniqueId, textData });
        try {
            super.onTextMessage(textData);
            // An empty listener set means no agent has joined, so the message cannot be forwarded.
            // A null message is only logged.
            if (textData != null && !this.getListenerClientIdSet().isEmpty()) {
                this.handleDataFromWebClient(textData);
            }
            else if (textData!=null) {
                remRegLogger.log(Level.WARNING, this.uniqueId + " - Agent not available in the session!");
                this.handleAgentNotAvailable();
            }
            else {
                remRegLogger.log(Level.WARNING, this.uniqueId + " - NULL data received from WebClient");
            }
        }
        catch (Exception ex) {
            remRegLogger.log(Level.SEVERE, this.uniqueId + " - Exception while processing text message : " + textData, ex);
        }
    }

    /**
     * The reply goes back on this browser's own socket, not to listeners, and it reports STATUS
     * SUCCESS together with the NO_AGENT_AVAILABLE marker.
     */
    private void handleAgentNotAvailable() {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("REMOTE_REGISTRY", "TRUE");
            jsonObject.put("NO_AGENT_AVAILABLE", "TRUE");
            jsonObject.put("STATUS", "SUCCESS");
            remRegLogger.log(Level.SEVERE, "Agent machine not joined the session yet");
            this.clientSocket.sendString(jsonObject.toString(), true);
        }
        catch (Exception ex) {
            remRegLogger.log(Level.SEVERE, "{0} - Exception while handleAgentNotAvailable text message : {1}", new Object[]{this.uniqueId, ex});
        }
    }

    private void handleDataFromWebClient(String textData) throws Exception {

        // If this returns null, unboxing it in the switch throws NullPointerException, which the
        // catch in onTextMessage logs.
        Integer toolID = ToolsGatewayUtil.getInstance().checkToolForData(textData);
        // The map carries this connection's context, so the registry handler and the export DB
        // entry can read ids and the session itself without access to this object.
        HashMap dataHash = new HashMap();
        JSONObject jsonData = null;
        dataHash.put("TEXT_DATA", textData);
        dataHash.put("UNIQUE_ID", this.uniqueId);
        dataHash.put("SESSION_ID", this.sessionId);
        dataHash.put("WEBCLIENT_ID", this.webClientID);
        dataHash.put("RESOURCE_ID", this.remRegSession.getResourceId());
        dataHash.put("CUSTOMER_ID", this.remRegSession.getCustomerID());
        dataHash.put("RR_SESSION", this.remRegSession);
        dataHash.put("TOOL_ID", toolID);
       switch (toolID) {
           // registry tool
           case 9:
               // The handler returns null when it hit an exception. toString() then throws here,
               // so nothing is broadcast and the caller's catch logs it.
               jsonData = this.handleRegistryWebClientData(dataHash);
               broadcastToListeners(jsonData.toString(), true);
               break;
           default:
               remRegLogger.log(Level.WARNING, "{0} - Could not identify Tool Type", this.uniqueId);
       }
    }

    @Override
    public void onClientClose() {

        try {
            // Idle close: if the session never started and an export has completed, the agent is
            // told to end its registry process. If the session is under way, only the contact time
            // is refreshed.
            if(!this.remRegSession.isSessionStarted()){
                if(this.remRegSession.isExportCompleted()){
                    JSONObject requestJSON = this.terminateRegistryNative();
                    remRegLogger.log(Level.INFO, "{0} - On WebClient Closing - Message to be sent to agent : {1}", new Object[]{this.uniqueId, requestJSON.toString()});
                    broadcastToListeners(requestJSON.toString(), true);
                }
            }
            else{
                this.remRegSession.setLastSessionContactTime();
            }
        }
        catch (Exception ex) {
            remRegLogger.log(Level.SEVERE, this.uniqueId + " - Exception while handling idle session timeout", ex);
        }
    }

    /**
     * Builds request code 9010 with ACTION_NAME REQUEST_KILL_EXE. On a JSONException it returns an
     * empty JSONObject rather than null.
     */
    public JSONObject terminateRegistryNative() {

        JSONObject requestJSON = new JSONObject();
        try {
            JSONObject requestDataJson = new JSONObject();
            requestDataJson.put("ACTION_NAME", "REQUEST_KILL_EXE");
            requestJSON = this.registryJsonFormatter.createRequestJson(1, 9010, requestDataJson);
        }
        catch (JSONException ex) {
            remRegLogger.log(Level.SEVERE, this.uniqueId + " - Exception while terminateRegistryNative", ex);
        }
        return requestJSON;
    }






    /**
     * Parses the browser's JSON, counts its RequestCode and rewraps it as an agent request. It
     * returns null for null text or when any step throws, for example when RequestCode is not an
     * Integer and the cast fails.
     */
    public JSONObject handleRegistryWebClientData(HashMap dataHash) {

        String textData = null;
        String uniqueId = null;
        JSONObject jsonData = null;
        JSONObject requestJSON = null;
        try {
            textData = (String) dataHash.get("TEXT_DATA");
            uniqueId = (String) dataHash.get("UNIQUE_ID");

            remRegLogger.log(Level.FINE, "{0} Message received from WebClient for Registry: {1}", new Object[]{uniqueId, textData});
            if (textData != null) {
                jsonData = new JSONObject(textData);
                Integer requestCode = (Integer) jsonData.get("RequestCode");
                remRegLogger.log(Level.INFO, "Request Type - {0} ", new Object[] { requestCode });
                RemoteRegistryDataHandler.getInstance().incrementMETrackValues(requestCode);
                // export request
                if (requestCode == 9006) {
                    // Export status is cleared before the DB entry is written, so a close arriving
                    // in between does not send the kill request.
                    this.remRegSession.setExportCompletedStatus(false);
                    RemoteRegistryDataHandler.getInstance().addExportEntrytoDB(dataHash, jsonData);
                }
                // The browser's own RequestCode is reused as the code of the outgoing request.
                requestJSON = createRequestDataJSON(jsonData, requestCode);
            }
            else {
                remRegLogger.log(Level.WARNING, "{0} - Received text data is null", uniqueId);
                // This object is only used by the log line below; the returned value stays null in
                // this branch.
                jsonData = new JSONObject();
            }
            remRegLogger.log(Level.FINE, "{0} - Data to be sent to the listener : {1}", new Object[]{uniqueId, jsonData.toString()});
        }
        catch (Exception ex) {
            remRegLogger.log(Level.SEVERE, uniqueId + " - Exception while handling handleRegistryWebClientData: " + textData, ex);
        }
        return requestJSON;
    }
    /**
     * requestData must be a JSON object encoded as a string, e.g.
     * "{\"ACTION_NAME\":\"REQUEST_GET_KEYS\"}". A nested object fails the String cast, and the
     * method then returns an empty JSONObject.
     */
    private JSONObject createRequestDataJSON(JSONObject jsonData, Integer requestCode){
        
        JSONObject serverRequestJSON = new JSONObject();    
        try{
            String requestDataJSONString = (String) jsonData.get("requestData");
            JSONObject requestDataJSON = new JSONObject(requestDataJSONString);
            serverRequestJSON = this.registryJsonFormatter.createRequestJson(1, requestCode, requestDataJSON);
        }
        catch(Exception ex){
            remRegLogger.log(Level.SEVERE, "Exception while createRequestDataJSON: ", ex);
        }
        return serverRequestJSON ;
    }

    /**
     * Builds a message shaped like a browser request (toolId 9, RequestCode 9000, asking for the
     * default keys) and sends it through handleDataFromWebClient. It is therefore counted and
     * broadcast exactly like browser input.
     */
    void sendInitialRequest() {
        try{
          JSONObject jsonObj = new JSONObject();
          jsonObj.put("toolId", 9);
          jsonObj.put("RequestCode", 9000);
          JSONObject requestDataObj = new JSONObject();
          requestDataObj.put("ACTION_NAME", "REQUEST_GET_KEYS");
          requestDataObj.put("ROOT_KEY", "DEFAULT_KEYS");
          requestDataObj.put("SUB_KEY", "DEFAULT_KEYS");
          // Stored as a string, not a nested object, because createRequestDataJSON casts
          // requestData to String.
          jsonObj.put("requestData", requestDataObj.toString());
          handleDataFromWebClient(jsonObj.toString());
        }
        catch(Exception ex){
            remRegLogger.log(Level.SEVERE, "Exception while sendIdleTimeoutMsgToWebclient - ", ex);
        }
  }
   
}
