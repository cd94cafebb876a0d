/*
 * Manages the agent side of a remote registry session. Once the socket is ready and both
 * resourceId and customerId are present, the client joins the gateway session for the registry
 * tool and stores those ids on the shared RRSession. Text messages from the agent are routed by
 * tool id, parsed as JSON and wrapped in a map with the session details. That map goes to
 * RemoteRegistryDataHandler, and the handler's JSON result is broadcast to this client's
 * listeners. Closing the agent socket and an idle timeout both broadcast a CLOSE status to the
 * same listeners.
 */
package com.adventnet.sym.server.toolsgateway.registry;

import com.adventnet.sym.server.tools.registry.RemoteRegistryDataHandler;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;

import org.json.JSONObject;

public class RRNativeManager extends RRClientManager {

    public RRNativeManager(ClientDetails clientObj) {

        super(clientObj);
    }

    @Override
    public void onSocketReady() {
        try {

            // Both ids must be present before the client joins a session; otherwise it is never
            // added to one and only a warning is logged.
            if (this.isValidInitParams()) {

                super.onSocketReady();

                //Adding Native Client WebSession
                GatewaySessionManager.getInstance().addClientToSession(ToolConstants.ToolID.REGISTRY, sessionId, this);
                // The ids are parsed after the client has joined the session; a non-numeric value
                // throws NumberFormatException, which the catch below only logs, leaving that id
                // and any later one unset on the session.
                remRegSession.setResourceId(Long.valueOf(this.getRequestParameter("resourceId")));
                remRegSession.setNativeCustomerId(Long.valueOf(this.getRequestParameter("customerId")));


            } else {

                remRegLogger.log(Level.WARNING, uniqueId + " - Missing mandatory parameters");
            }

        } catch (Exception ex) {

            remRegLogger.log(Level.SEVERE, uniqueId + " - Exception at RRNativeManager::onSocketReady", ex);
        }
    }

    @Override
    public boolean isValidInitParams() {

        String resourceId = this.getRequestParameter("resourceId");
        String customerId = this.getRequestParameter("customerId");

        // Only null is rejected; an empty string passes here and then fails in Long.valueOf in
        // onSocketReady.
        if (resourceId != null && customerId != null) {
            return true;
        }
        return false;
    }

    @Override
    public void onTextMessage(String textData) {

        remRegLogger.log(Level.FINE, uniqueId + " - Message received from agent : " + textData);
        try {
            if (textData != null) {

                //get Data and send to web client
                Integer toolID = ToolsGatewayUtil.getInstance().checkToolForData(textData);
                // Only tool id 9 reaches handleRegistryResponse; any other id is logged and the
                // message is dropped.
                switch (toolID) {
                    case 9: {
                        handleRegistryResponse(textData);
                        break;
                    }
                    default: {
                        remRegLogger.log(Level.WARNING, "{0} - Could not identify Tool Type - {1} ", new Object[]{uniqueId, textData});
                        break;
                    }
                }
            } else {
                remRegLogger.log(Level.WARNING, "{0} - Null Reponse received from Agent ", new Object[]{uniqueId});
            }

        } catch (Exception ex) {

            remRegLogger.log(Level.SEVERE, uniqueId + " - Exception while processing text message : " + textData, ex);
        }

    }

    @Override
    public void onBinaryMessage(byte[] binaryData) {

        try {

            remRegLogger.log(Level.INFO, "{0} - Binary data Message received from agent : {1}", new Object[]{uniqueId, binaryData});

            JSONObject jsonObj = null;
            remRegLogger.log(Level.FINE, "{0} - Binary message Handled Response : {1}", new Object[]{uniqueId, jsonObj.toString()});

            broadcastToListeners(jsonObj.toString(), true);


        } catch (Exception ex) {

            remRegLogger.log(Level.SEVERE, uniqueId + " - Exception while processing onBinaryMessage : " + Arrays.toString(binaryData), ex);
        }

    }

    private void handleRegistryResponse(String textData) {

        try {


            // A body that is not a JSON object throws here and is logged by the catch; an empty
            // object ({}) is logged as a warning and nothing is broadcast.
            JSONObject jsonObj = new JSONObject(textData);
            if (jsonObj.length() != 0) {
                remRegLogger.log(Level.FINE, " -------------------------- BYTES RECEIVED ----------------------> {0}", textData.getBytes().length);
                // The map is what RemoteRegistryDataHandler works from: the parsed JSON plus the
                // unique id, resource and customer ids, session id, the RRSession itself and the
                // initiating user name read from remRegSession.
                HashMap registryMap = new HashMap();

                //base object details for registry data handling
                registryMap.put("JSON_DATA", jsonObj);
                registryMap.put("UNIQUE_ID", uniqueId);
                registryMap.put("RESOURCE_ID", remRegSession.getResourceId());
                registryMap.put("CUSTOMER_ID", remRegSession.getCustomerID());
                registryMap.put("SESSION_ID", this.sessionId);
                registryMap.put("RR_SESSION", this.remRegSession);
                registryMap.put("USER_NAME",this.remRegSession.getInitiatedUserName());

                remRegLogger.log(Level.FINE, " REGISTRY DATA - {0}", jsonObj.toString());

                // The handler's result, not the incoming JSON, is what gets broadcast; when the
                // handler is skipped or throws, handleRegistryResponseData returns an empty object
                // and {} is still sent.
                JSONObject registryRepJSON = this.handleRegistryResponseData(registryMap);

                remRegLogger.log(Level.FINE, "{0} - Message to be sent to the listener WebClients : {1}", new Object[]{uniqueId, jsonObj.toString()});
                //Broadcast the Message to all the listeners
                broadcastToListeners(registryRepJSON.toString(), true);

            } else {
                remRegLogger.log(Level.WARNING, "Empty JSON Object - {0}", jsonObj);
            }
        } catch (Exception ex) {
            remRegLogger.log(Level.SEVERE, uniqueId + "Exception while handleRegistryResponse : ", ex);
        }
    }

    @Override
    public void onClientClose() {
        try {
            // Tells the listeners that the agent went away, using ERROR and STATUS fields rather
            // than a response code.
            JSONObject retJSON = new JSONObject();
            retJSON.put("REGISTRY", "TRUE");
            retJSON.put("ERROR", "AGENT_DISCONNECTED");
            retJSON.put("STATUS", "CLOSE");
            remRegLogger.log(Level.INFO, uniqueId + " - On Agent Closing - Message to be sent to webclient : " + retJSON.toString());
            broadcastToListeners(retJSON.toString(), true);
        }
        catch (Exception ex) {
            remRegLogger.log(Level.SEVERE, uniqueId + " - Exception while handling idle session timeout", ex);
        }
    }


    /**
     * Delegates to RemoteRegistryDataHandler only when JSON_DATA holds a non-empty object;
     * otherwise, or if the handler throws, the freshly created empty JSONObject is returned, so
     * callers never see the exception.
     */
    public JSONObject handleRegistryResponseData(HashMap registryMap) {

        JSONObject jsonObj = null;
        JSONObject respJSON = new JSONObject();
        String textData = null;
        try {
            jsonObj = (JSONObject) registryMap.get("JSON_DATA");
            if(jsonObj != null && jsonObj.length()!=0){
                respJSON= RemoteRegistryDataHandler.getInstance().handleRegistryData(registryMap);
            }

            } catch (Exception ex) {

            remRegLogger.log(Level.SEVERE, uniqueId + " - Exception while processing handleRegistryResponseData : " + textData, ex);
        }

        return respJSON;
    }

    /**
     * Called by RRSession on idle timeout; the message text only decides whether anything is sent,
     * since the payload carries just REGISTRY, the SESSION_TIMED_OUT code 9999 and STATUS CLOSE.
     */
    void sendIdleTimeoutMsgToWebclient(String message) {
        try {

            if (message != null) {

                long respCode = RRConstants.Registry.ResponseCode.SESSION_TIMED_OUT;
                JSONObject retJSON = new JSONObject();
                retJSON.put("REGISTRY", "TRUE");
                retJSON.put("RESPONSE_CODE", respCode);
                retJSON.put("STATUS", "CLOSE");

                broadcastToListeners(retJSON.toString(), false);
            }
        }

        catch (Exception ex) {
            remRegLogger.log(Level.SEVERE, "Exception while sendIdleTimeoutMsgToWebclient - ", ex);
        }
    }
}
