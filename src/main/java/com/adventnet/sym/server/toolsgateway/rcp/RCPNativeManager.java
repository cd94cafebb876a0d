/*
 * Handles the agent-side (native) RCP connection. When the socket is ready it checks the session
 * id and resourceId parameters, registers itself with the gateway session and stores the resource
 * id there. The first valid agent-connected JSON message is stored on the session as the agent
 * status. Later JSON messages are unwrapped from responseMessage.responseData, given a short
 * response code and broadcast to the session's listening clients. Timeout and disconnect notices
 * are built in the same {responseCode, commandOutput} form and broadcast the same way.
 */
package com.adventnet.sym.server.toolsgateway.rcp;

import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class RCPNativeManager extends RCPClientManager {

    /**
     * Passed unchanged to every broadcastToListeners call in this class.
     */
    private final boolean nonBlockingSend = false;
    /**
     * Filled by isValidInitParams from the request and copied to the session in onSocketReady.
     */
    private String resourceId;
    
    public RCPNativeManager(ClientDetails clientObj) {
        super(clientObj);
    }

    @Override
    public void onSocketReady() {
        try {
            // isValidInitParams also reads resourceId, so it must run before setResourceId below;
            // if it fails, the client is never added to the session.
            if (isValidInitParams()) {
                super.onSocketReady();
                GatewaySessionManager.getInstance().addClientToSession(ToolConstants.ToolID.RCP, sessionId, this);
                // A non-numeric resourceId makes Long.valueOf throw; the catch below logs it, and
                // by then the client has already been added.
                rcpSession.setResourceId(resourceId);
            } else {
                rcpLogger.log(Level.WARNING, uniqueId + " - Invalid mandatory parameters");
            }
        } catch (Exception ex) {
            rcpLogger.log(Level.SEVERE, uniqueId + " - Exception at RCPNativeManager::onSocketReady", ex);
        }
    }
    
    @Override
    public boolean isValidInitParams(){
        // Side effect: assigns the field that onSocketReady reads afterwards.
        resourceId = getRequestParameter(RCPConstants.RequestParams.RESOURCE_ID);
        if ((sessionId != null) && (resourceId != null)) {
            return true;
        }
        
        return false;
    }

    @Override
    public void onTextMessage(String textData) {
        rcpLogger.log(Level.FINE, uniqueId + " - Message received from agent : " + textData);
        JSONObject jsonResponse = null;
        try {
            // Refreshes the session contact time even for invalid or null frames.
            super.onTextMessage(textData);
            JSONObject agentConnectedInfo = rcpSession.getAgentConnectedInfo();
            if (textData != null && ToolsGatewayUtil.getInstance().isJson(textData)) {
                jsonResponse = new JSONObject(textData);
            } else {
                rcpLogger.log(Level.WARNING, uniqueId + " - Invalid data received. Data - " + textData);
            }
            // The agent info stays null until a message with the agent-connected code arrives, so
            // earlier messages keep taking this branch and are not forwarded.
            if (agentConnectedInfo == null && jsonResponse != null) { //Execute it only once; when agent first started..
                setAgentConnectedInfoToSession(jsonResponse);
            } else if (textData != null && !getListenerClientIdSet().isEmpty()) {
                handleDataFromNative(jsonResponse);
            } else if(textData != null){
                rcpLogger.log(Level.WARNING, uniqueId + " - Agent not available in the session!");
            } else {
                rcpLogger.log(Level.WARNING, uniqueId + " - NULL data received from agent");
            }
            
        } catch (JSONException je) {
            rcpLogger.log(Level.SEVERE, uniqueId + " - Exception while processing json response", je);
        } catch (Exception ex) {
            rcpLogger.log(Level.SEVERE, uniqueId + " - Exception while processing text message : " + textData, ex);
        }
    }
    
    private void handleDataFromNative(JSONObject jsonResponse) throws JSONException, Exception{
        JSONObject respMsgJson = jsonResponse.getJSONObject("responseMessage");
        if (respMsgJson != null) {
            JSONObject respDataJson = respMsgJson.getJSONObject("responseData");
            JSONObject finalResponse = null;
            if (respDataJson != null) {
                int respCode = respMsgJson.getInt("responseCode");
                // For invalid credentials the agent's data is replaced by a readable message, then
                // a blank line and the agent's current directory, so the listener still sees a
                // prompt.
                if (respCode == RCPConstants.ResponseCode.INVALID_CREDENTIALS) {
                    String commandOutput = "Invalid Domain Credentials!" + System.lineSeparator() + System.lineSeparator() + respDataJson.getString(RCPConstants.CommandResponseKeys.CURRENT_DIRECTORY);
                    finalResponse = constructJsonCommandResponse(respCode, commandOutput);
                    rcpLogger.log(Level.WARNING, uniqueId + " - Invalid Domain Credentials!");
                } else {
                    // Reduces the full code to its local part, for example N*1000+301 becomes 301.
                    respDataJson.put("responseCode", respCode % 1000);
                    finalResponse = respDataJson;
                }
                rcpLogger.log(Level.FINE, uniqueId + " - Data to be sent to the listener : " + finalResponse);
                broadcastToListeners(finalResponse.toString(), nonBlockingSend);
            }
        }    
}

    private void setAgentConnectedInfoToSession(JSONObject jsonResponse) throws JSONException, Exception{
        JSONObject respMsgJson = jsonResponse.getJSONObject("responseMessage");
        if(respMsgJson!=null){
            JSONObject respDataJson = respMsgJson.getJSONObject("responseData");
            // The message must also pass the session formatter's validation; otherwise nothing is
            // stored.
            if(respDataJson != null && rcpJsonFormatter.isValidResponse(jsonResponse)){
                int respCode = respMsgJson.getInt("responseCode");
                if(respCode == RCPConstants.ResponseCode.AGENT_CONNECTED){
                    rcpLogger.log(Level.INFO, uniqueId + " - Agent connected info to be sent to WebClient : " + respDataJson);
                    respDataJson.put("responseCode", respCode % 1000);
                    rcpSession.setAgentConnectedInfo(respDataJson);
                    // If no listener is connected yet, the status is only kept on the session.
                    if (!getListenerClientIdSet().isEmpty()) { //To send agent connected message to only WebClient while the webclient is already connected to native.
                        broadcastToListeners(respDataJson.toString(), nonBlockingSend);
                    }
                }
            }
        }
    }
    
    /**
     * Builds the {responseCode, commandOutput} message; AGENT_TERMINATED stays 303 and
     * SESSION_TIMED_OUT stays 304 after the modulo.
     */
    private JSONObject constructJsonCommandResponse(long respCode, String commandMessage) throws JSONException {
        JSONObject jsonData = new JSONObject();
        jsonData.put("responseCode", respCode % 1000);
        jsonData.put(RCPConstants.CommandResponseKeys.COMMAND_OUTPUT, commandMessage);
        return jsonData;
    }
    
    /**
     * Called by RCPSession on idle timeout; a null message sends nothing.
     */
    void sendSessionTimeoutMessageToWebClient(String message) throws Exception{
        if(message!=null){
            long respCode =RCPConstants.ResponseCode.SESSION_TIMED_OUT;
            JSONObject jsonResponse = constructJsonCommandResponse(respCode, message);
            broadcastToListeners(jsonResponse.toString(), nonBlockingSend);                        
        }
    }

    @Override
    protected void onClientClose() throws Exception {
        // Tells every listener that the agent connection ended, with code 303.
        JSONObject jsonObject = constructJsonCommandResponse(RCPConstants.ResponseCode.AGENT_TERMINATED, "Agent disconnected!");
        broadcastToListeners(jsonObject.toString(), nonBlockingSend);
    }
}
