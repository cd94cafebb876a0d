/*
 * Handles one web-client connection in a system manager session. On connect it requires a
 * resourceId parameter and joins the session only if its client ID is not already present. It then
 * records the initiator and, if the cached tool status for that resource is at most one minute
 * old, sends the browser a success message. Text messages are forwarded only while this client has
 * listeners. The tool ID found in the text decides the form sent through broadcastToListeners: XML
 * for the system manager, re-serialized JSON for groups and printers, and formatter-built requests
 * for shares/sessions and device manager.
 */
package com.adventnet.sym.server.toolsgateway.systemmanager;

import com.adventnet.sym.server.tools.liveconnect.LiveConnectToolStatus;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.logging.Level;

import org.json.JSONObject;

public class SMWebClientManager extends SMClientManager {

    public SMWebClientManager(ClientDetails clientObj) {
        super(clientObj);
    }

    /**
     * A second socket with a client ID already in the participant map is flagged as a duplicate
     * and closed, and the existing one is kept. When resourceId is missing, only a warning is
     * logged and the socket stays open.
     */
    @Override
    public void onSocketReady() {
        try {
            if (isValidInitParams()) {
                if (smSession != null) {
                    if (smSession.getParticipantsMap().get(getClientId()) == null) {
                        super.onSocketReady();
                        GatewaySessionManager.getInstance().addClientToSession(ToolConstants.ToolID.SM, sessionId, this);
                        // Each new web client overwrites the session's initiator, so the most
                        // recent joiner's initiatedBy value wins.
                        smSession.setInitiatorName(getRequestParameter("initiatedBy"));
                        // A non-numeric resourceId throws NumberFormatException here, after the
                        // client has already been added to the session. The catch below only logs
                        // it.
                        Long resourceId = Long.valueOf(getRequestParameter("resourceId"));
                        LiveConnectToolStatus toolStatus = LiveConnectUtil.getInstance().getToolStatusFromCache(resourceId);
                        if (toolStatus != null) {
                            long currentTime = System.currentTimeMillis();
                            // An update time of 0 counts as never updated. Example: a status
                            // updated 45 s ago gives 45000 <= 60000, so the message is sent. One
                            // updated 61 s ago gives 61000 > 60000, so nothing is sent.
                            if (toolStatus.getUpdateTime() > 0L && ((currentTime - toolStatus.getUpdateTime()) <= 1 * 60 * 1000)) {
                                JSONObject jsonObj = new JSONObject();
                                String msgId = String.valueOf(System.currentTimeMillis());
                                jsonObj.put("HEADER", LiveConnectUtil.getInstance().getJSONHeaderObject(msgId, 0, "process"));
                                jsonObj.put("ErrMsg",LiveConnectUtil.getInstance().getMessageSettings("System Explorer", "/images/success.gif", "Success"));
                                jsonObj.put("Users", LiveConnectUtil.getInstance().getUserNames(resourceId));
                                jsonObj.put("DateTime", SyMUtil.getDate(toolStatus.getUpdateTime()));
                                clientSocket.sendString(jsonObj.toString(), true);
                            }
                        }

                    } else {
                        isDuplicateClient = true;
                        closeSocket();
                        smLogger.log(Level.WARNING, uniqueId + " - Client already present in session");
                    }
                } else {
                        closeSocket();
                    smLogger.log(Level.WARNING, uniqueId + " - System Manager session is null. Closed the socket");
                }
            } else {
                smLogger.log(Level.WARNING, uniqueId + " - Missing mandatory parameters");
            }
        } catch (Exception ex) {
            smLogger.log(Level.SEVERE, uniqueId + " - Exception at SMWebClientManager::onSocketReady", ex);
        }
    }

    @Override
    public boolean isValidInitParams() {
        String resourceId = getRequestParameter("resourceId");
        return resourceId != null;
    }

    @Override
    public void onTextMessage(String textData) {
        smLogger.log(Level.FINE, "{0} Message received from WebClient : {1}", new Object[]{uniqueId, textData});
        try {
            super.onTextMessage(textData);
            if (textData != null && !(getListenerClientIdSet().isEmpty())) {
                handleDataFromWebClient(textData);
            } else if(textData != null){
                smLogger.log(Level.WARNING, uniqueId + " - Agent not available in the session!");
            } else {
                smLogger.log(Level.WARNING, uniqueId + " - NULL data received from WebClient");
            }
        } catch (Exception ex) {
            smLogger.log(Level.SEVERE, uniqueId + " - Exception while processing text message : " + textData, ex);
        }
    }

    private void handleDataFromWebClient(String textData) throws Exception{
        /**
         * Identifies the tool from the text data and forwards the command to the listeners.
         * textData - Commands in String format
         * Shares and Sessions commands are JSON. System Manager commands are converted to XML.
         */
        Integer toolID = ToolsGatewayUtil.getInstance().checkToolForData(textData);
        HashMap dataHash = new HashMap();
        dataHash.put("TEXT_DATA", textData);
        dataHash.put("UNIQUE_ID", uniqueId);
        dataHash.put("SM_SESSION", smSession);
        JSONObject jsonData = null;
        switch (toolID) {
            case 2:
                /**
                 * Handle Data For System Manager
                 */
                ByteArrayOutputStream responseDataStream = SMWebClientDatatHandler.getInstance().getSysMgrWebClientData(dataHash);
                // The XML is turned into a String with ByteArrayOutputStream.toString, which uses
                // the platform default charset.
                smLogger.log(Level.FINE, "{0} - Data to be sent to the listener : {1}",
                        new Object[]{uniqueId, responseDataStream.toString()});
                broadcastToListeners(responseDataStream.toString(), true);
                break;
            case 6:
                // The group text is parsed and re-serialized, so invalid JSON throws here and
                // nothing is sent.
                jsonData = new JSONObject(textData);
                smLogger.log(Level.FINE, uniqueId + "Group data sent to the listener : " + jsonData.toString());
                broadcastToListeners(jsonData.toString(), true);
                break;
            case 7:
                // The printer text is parsed and re-serialized in the same way, so invalid JSON
                // throws here and nothing is sent.
                jsonData = new JSONObject(textData);
                smLogger.log(Level.FINE, uniqueId + "Printer data sent to the listener : " + jsonData.toString());
                broadcastToListeners(jsonData.toString(), true);
                break;
            case 8:
                // Shares and Sessions
                dataHash.put("JSON_FORMATTER", sharesJsonFormatter);
                jsonData = SMWebClientDatatHandler.getInstance().handleSharesSessWebClientData(dataHash);
                broadcastToListeners(jsonData.toString(), true);
                break;
			case 10:
				// Device Manager
				dataHash.put("JSON_FORMATTER", devMgrJsonFormatter);
				jsonData = SMWebClientDatatHandler.getInstance().handleDeviceMgrWebClientData(dataHash);
				smLogger.log(Level.INFO, uniqueId + "Device Manager  sent to the Agent : " + jsonData.toString());
                broadcastToListeners(jsonData.toString(), true);
				break;
            default:
                // Any tool ID not listed above is logged and the message is dropped.
                smLogger.log(Level.WARNING, "{0} - Could not identify Tool Type", uniqueId);
        }
    }
    
    @Override
    public void onClientClose(){
        smSession.setLastSessionContactTime();
    }

}
