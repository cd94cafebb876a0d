/*
 * Serves the web-client side of a file-manager session. onSocketReady joins the gateway session
 * when a resourceId parameter is present and this client id is not already a participant. Text
 * from the web client reaches handleFileManagerWebClientData only while this client has listeners;
 * otherwise a no-agent JSON reply goes back on this socket. Request code 12500 is answered with
 * whether the previous download finished. Other codes are wrapped by the formatter, recorded as
 * tracking values and operation events, and broadcast to the listeners. Binary data is relayed
 * unchanged. On socket close, a kill request goes to the listeners when the session is not started
 * and no transfer is pending.
 */
package com.adventnet.sym.server.toolsgateway.filemanager;

import com.adventnet.sym.server.tools.filemanager.RemoteFileManagerHandler;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles messages from the File Manager web client and forwards them to the
 * agent in the session.
 *
 */
public class FMWebClientManager extends FMClientManager {


    public FMWebClientManager(ClientDetails clientObj) {
        super(clientObj);
    }

    /**
     * Called when Web socket connection established with client.
     */
    @Override
    public void onSocketReady() {
        try {
            // When parameters are missing the socket stays open and only a warning is logged.
            if (isValidInitParams()) {
                 if (fmSession != null) {
                    // Duplicates are found by client id. A second socket with the same id is
                    // flagged and closed instead of joining.
                    if (fmSession.getParticipantsMap().get(this.getClientId()) == null) {
                        // The superclass setup runs before the client joins the gateway session.
                        // The initiator name is recorded after joining and replaces any name set
                        // by an earlier web client.
                        super.onSocketReady();
                        GatewaySessionManager.getInstance().addClientToSession(ToolConstants.ToolID.FILE_MANAGER, sessionId, this);
                        fmSession.setFMInitiatorName(getRequestParameter("initiatorName"));                      
                    } else {
                        isDuplicateClient = true;
                        closeSocket();
                        fmLogger.log(Level.WARNING, this.uniqueId + " - Client already present in session");
                    }
                    
                } else {
                    closeSocket();
                    fmLogger.log(Level.WARNING, this.uniqueId + " - File Manager session is null. Closed the socket");
                }
            } else {
                fmLogger.log(Level.WARNING, "{0} - Missing mandatory parameters", this.uniqueId);
            }
        } catch (Exception ex) {
            fmLogger.log(Level.SEVERE, this.uniqueId + " - Exception at EVWebClientManager::onSocketReady", ex);
        }
    }

    /**
     * Checks whether the mandatory initial parameters are present.
     * @return true if initial parameters are valid else false
     */
    @Override
    public boolean isValidInitParams() {
        String resourceId = getRequestParameter("resourceId");
        // Only presence is checked, so an empty resourceId also passes.
        return resourceId != null;
    }
    
    @Override
    public void onTextMessage(String textData) {
        fmLogger.log(Level.FINE, "{0} Message received from WebClient : {1}", new Object[]{this.uniqueId, textData});
        try {
            super.onTextMessage(textData);
            // A non-empty listener set is taken to mean the agent is connected.
            if (textData != null && !getListenerClientIdSet().isEmpty()) {
                handleDataFromWebClient(textData);
            } else if (textData != null) {
                fmLogger.log(Level.WARNING, "{0} - Agent not available in the session!", this.uniqueId);
                handleAgentNotAvailable();
            } else {
                fmLogger.log(Level.WARNING, "{0} - NULL data received from WebClient", this.uniqueId);
            }
        } catch (Exception ex) {
            fmLogger.log(Level.SEVERE, uniqueId + " - Exception while processing text message : " + textData, ex);
        }
    }
    
    @Override
    public void onBinaryMessage(byte[] binaryData) {
        fmLogger.log(Level.FINE, "{0} Binary Message received from WebClient : {1}", new Object[]{this.uniqueId, Arrays.toString(binaryData)});
        try {
            super.onBinaryMessage(binaryData);
            if (binaryData != null && !getListenerClientIdSet().isEmpty()) {
                 handleBinaryDataFromWebClient(binaryData);
            } else if (binaryData != null) {
                fmLogger.log(Level.WARNING, "{0} - Agent not available in the session!", this.uniqueId);
                handleAgentNotAvailable();
            } else {
                fmLogger.log(Level.WARNING, "{0} - NULL data received from WebClient", this.uniqueId);
            }
        } catch (Exception ex) {
           fmLogger.log(Level.SEVERE, uniqueId + " - Exception while processing binary message : " + binaryData, ex);
        }
    }
    
    /**
     * The reply goes straight to this client's own socket, not through the session.
     */
    private void handleAgentNotAvailable() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("FILE_MANAGER","TRUE");
            jsonObject.put("NO_AGENT_AVAILABLE", "TRUE");
            jsonObject.put("STATUS","SUCCESS");
            clientSocket.sendString(jsonObject.toString(), true);
        } catch (Exception ex) {
            fmLogger.log(Level.SEVERE,"{0} - Exception while handleAgentNotAvailable text message : {1}",  new Object[]{this.uniqueId, ex});
        }
    }
    
    private void handleBinaryDataFromWebClient(byte[] binaryData){
    try {
            fmLogger.log(Level.INFO," BINARY DATA LENGTH - {0}",new Object[]{binaryData.length});
            // The bytes are forwarded as they are to every listener.
            broadcastToListeners(binaryData, true);
        } catch (Exception ex) {
         fmLogger.log(Level.SEVERE, "{0} - Exception while handleBinaryDataFromWebClient binary message : {1}", new Object[]{this.uniqueId, ex});
        }
    }

    private void handleDataFromWebClient(String textData) throws Exception {
        // Only tool id 12 is handled, and other ids are logged and dropped. A null result fails
        // when the switch unboxes it, and onTextMessage catches that exception.
        Integer toolID = ToolsGatewayUtil.getInstance().checkToolForData(textData);
        HashMap dataHash = new HashMap();
        dataHash.put("TEXT_DATA", textData);

        switch (toolID) {
            case 12:
                handleFileManagerWebClientData(dataHash);
                break;
            default:
                fmLogger.log(Level.WARNING, "{0} - Could not identify Tool Type", this.uniqueId);
                break;
        }
    }
  
    /**
     * Send close request to server when client socket is closed.
     */
    @Override
    public void onClientClose() {
        try {
            // If the session is not started and no transfer is pending, the agent is told to kill
            // its native process. If a transfer is pending, nothing is sent. If the session is
            // still started, the contact time is only refreshed, so the idle check does not end
            // it.
            if(!fmSession.isSessionStarted()){
                if(fmSession.isFileTransferCompleted()){
                    JSONObject requestJSON = terminateFileMgrNative();
                    fmLogger.log(Level.INFO, "{0} - On WebClient Closing - Message to be sent to agent : {1}", new Object[]{this.uniqueId, requestJSON.toString()});
                    broadcastToListeners(requestJSON.toString(), true);
                }
            }else{
                fmSession.setLastSessionContactTime();
            }
        } catch (Exception ex) {
            fmLogger.log(Level.SEVERE, this.uniqueId + " - Exception while performing client closing operations", ex);
        }
    }

    /**
     * Returns an empty JSONObject if building the request fails.
     */
    public JSONObject terminateFileMgrNative(){
    JSONObject requestJSON = new JSONObject();
        try{
          JSONObject requestDataJson = new JSONObject();
          requestDataJson.put("ACTION_NAME", "REQUEST_KILL_EXE");
          requestJSON = fmJsonFormatter.createRequestJson(1, 12009, requestDataJson);
        }catch(JSONException ex){
          fmLogger.log(Level.SEVERE, this.uniqueId + " - Exception while terminateFileMgrNative", ex);
        }
        return requestJSON;
    }
    
    /**
     * Returns the request sent to the agent. It returns null for code 12500, for null text, and
     * when parsing fails before the request is built.
     */
    public JSONObject handleFileManagerWebClientData(HashMap dataHash){
        String textData = null;
        JSONObject jsonData = null;
        JSONObject requestJSON = null;
        Integer requestCode;
        Boolean isPrevFTComp = true;
        try{
            textData = (String)dataHash.get("TEXT_DATA");
            fmLogger.log(Level.FINE,"{0} Message received from WebClient for File Manager: {1}", new Object[]{this.uniqueId, textData});
            if (textData != null) {
                jsonData = new JSONObject(textData);
                // RequestCode must be a JSON integer. Any other type throws ClassCastException,
                // which is logged, and nothing is sent.
                requestCode =  (Integer)jsonData.get("RequestCode");
                if(requestCode.intValue() == 12500){
                    // The reply goes out through the session's native client to all of that
                    // client's listeners, not only to this socket.
                    isPrevFTComp = checkIsFileTransferCompleted(jsonData);
                    JSONObject jsonDataObj = new JSONObject();
                    jsonDataObj.put("TOOL_ID", 12);
                    jsonDataObj.put("RESPONSE_CODE", 12997);
                    jsonDataObj.put("PREV_FILE_DOWNLOAD_STATUS", isPrevFTComp);
                    jsonDataObj.put("STATUS","SUCCESS");
                    fmSession.broadCastToWebClient(jsonDataObj.toString());
                }else {
                    if(requestCode.intValue() == 12004){
                        // For code 12004, the requested file name is stored in the session. The
                        // FILE_NAME entry is later replaced by geFileName's result, which reads
                        // the same FILE_NAME key first.
                        setDownloadFileName(jsonData);
                        dataHash.put("FILE_NAME", fmSession.getFileName());
                    }
                    fmLogger.log(Level.INFO,"Request Code - {0}",new Object[]{requestCode.toString()});
                    // If requestData is missing or malformed this gives an empty JSON object, and
                    // that empty object is still broadcast below.
                    requestJSON = createRequestDataJSON(jsonData,requestCode,fmJsonFormatter);
                    dataHash.put("RESOURCE_ID",fmSession.getResourceId());
                    dataHash.put("CUSTOMER_ID",fmSession.getCustomerID());
                    dataHash.put("INITIATOR_NAME", fmSession.getInitiatorName());
                    dataHash.put("FILE_NAME", geFileName(jsonData));
                    RemoteFileManagerHandler.getInstance().incrementMETrackValues(requestCode);
                    // Events are recorded before the request is sent. If recording throws, the
                    // request is never broadcast.
                    RemoteFileManagerHandler.getInstance().addOperationEvents(requestCode, dataHash);
                    broadcastToListeners(requestJSON.toString(), true);
                }
            } else {
                fmLogger.log(Level.WARNING, "{0} - Received text data is null", this.uniqueId);
            }
        }catch(Exception ex){
           fmLogger.log(Level.SEVERE, uniqueId + " - Exception while handling handleEventViewerWebClientData: " + textData, ex);
        }
        return requestJSON;
    }

    private JSONObject createRequestDataJSON(JSONObject jsonData, Integer requestCode,ToolsJSONDataFormatter fmJsonFormatter) {
        JSONObject serverRequestJSON = new JSONObject();
        try {
            // requestData must be a string holding JSON; a nested object fails the cast.
            String requestDataJSONString = (String) jsonData.get("requestData");
            JSONObject requestDataJSON = new JSONObject(requestDataJSONString);
            serverRequestJSON = fmJsonFormatter.createRequestJson(1, requestCode, requestDataJSON);
        } catch (Exception ex) {
          fmLogger.log(Level.SEVERE, "Exception while createRequestDataJSON: ", ex);
        }
        return serverRequestJSON;
    }

    private void setDownloadFileName(JSONObject jsonData){
        try {
            String requestDataJSONString = (String) jsonData.get("requestData");
            JSONObject requestDataJSON = new JSONObject(requestDataJSONString);
            String fileName = (String) requestDataJSON.get("FILE_NAME");
            fmSession.setFileName(fileName);
        } catch (Exception ex) {
          fmLogger.log(Level.SEVERE, "Exception while setDownloadFileName: ", ex);
        }
    }

    /**
     * Takes FILE_NAME first, then the last backslash-separated part of FILE_PATH, then
     * OLD_FILE_NAME, and falls back to "--". For example, FILE_PATH C:\logs\app.txt gives app.txt,
     * while a FILE_PATH without a backslash leaves "--".
     */
    private String geFileName(JSONObject jsonData) {
        String fileName = "--";
        try {
            String requestDataJSONString = (String) jsonData.get("requestData");
            JSONObject requestDataJSON = new JSONObject(requestDataJSONString);
            if (requestDataJSON.has("FILE_NAME")) {
                fileName = (String) requestDataJSON.get("FILE_NAME");
            } else if (requestDataJSON.has("FILE_PATH")) {
                String filePath = (String) requestDataJSON.get("FILE_PATH");
                if (filePath.contains("\\")) {
                    // The regex "\\\\" matches one literal backslash.
                    String[] fileArray = filePath.split("\\\\");
                    fileName = fileArray[(fileArray.length - 1)];
                }
            } else if (requestDataJSON.has("OLD_FILE_NAME")) {
                fileName = (String) requestDataJSON.get("OLD_FILE_NAME");
            }
            return fileName;
        } catch (Exception ex) {
            fmLogger.log(Level.SEVERE, "Exception while geFileName: ", ex);
        }
        return fileName;
    }
    
    
    /**
     * Chunks still queued mean the transfer has not finished, whatever the session flag says. An
     * empty queue defers to the flag.
     */
    private boolean checkIsFileTransferCompleted(JSONObject jsonData){
    Integer queueSize = fmSession.getByteArrayQueue().size();
    if(queueSize == 0){
        return fmSession.isFileTransferCompleted();
    }else{
        return false;
        }
    }
    
    
    protected void sendFileTransferFromAgentAbort(){
       try{ 
        // The transfer is marked completed before the abort is sent. The flag stays true even if
        // building or sending the request fails.
        fmSession.setFileTransferCompleted(true);
        JSONObject requestJSON = terminateFileTransFromAgentReq();
        fmLogger.log(Level.INFO, "{0} - Send Abort File Transfer Command to Agent : {1}", new Object[]{this.uniqueId, requestJSON.toString()});
        broadcastToListeners(requestJSON.toString(), true);
       } catch (Exception ex) {
            Logger.getLogger(FMWebClientManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Asks the agent to abort with code 12010 and ACTION_NAME ABORT. It returns an empty
     * JSONObject if building the JSON fails.
     */
    public JSONObject terminateFileTransFromAgentReq(){
      JSONObject requestJSON = new JSONObject();
        try {
            JSONObject requestDataJson = new JSONObject();
            requestDataJson.put("ACTION_NAME", "ABORT");
            requestJSON.put("requestData", requestDataJson.toString());
            requestJSON = fmJsonFormatter.createRequestJson(1, 12010, requestDataJson);
        } catch (JSONException ex) {
            fmLogger.log(Level.SEVERE, this.uniqueId + " - Exception while terminateFileMgrNative", ex);
        }
        return requestJSON;
    }  
}
