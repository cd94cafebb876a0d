/*
 * Serves the agent side of a file-manager websocket session. On connect it requires resourceId and
 * customerId query parameters, registers itself with GatewaySessionManager under the file-manager
 * tool id, and stores both ids on the shared fmSession. Text messages tagged as file-manager data
 * are turned, by response code, into a flat status JSON that is broadcast to the listening web
 * clients. Binary messages are decompressed and queued on fmSession only while its
 * file-transfer-completed flag is false. SEND_FILE replies clear or set that flag, and an abort
 * sets it. Agent close, idle timeout and abort each broadcast a CLOSE status.
 */
package com.adventnet.sym.server.toolsgateway.filemanager;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.tools.filemanager.RemoteFileManagerHandler;
import com.adventnet.sym.server.tools.filemanager.RemoteFileMgrFileHandler;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FMNativeManager extends FMClientManager {
    
   
	public FMNativeManager(ClientDetails clientObj) {
        super(clientObj);
        
    }

    /**
     * This method emits When a connection is started (ready to send/receive data)
     */
    @Override
    public void onSocketReady() {
        try {
            if (isValidInitParams()) {
                super.onSocketReady();
                // Registration uses the sessionId field inherited from the superclass, so it runs
                // after super.onSocketReady().
                GatewaySessionManager.getInstance().addClientToSession(ToolConstants.ToolID.FILE_MANAGER, sessionId, this);

                // get params from query String
                fmSession.setResourceId(Long.valueOf(getRequestParameter("resourceId")));
                fmSession.setNativeCustomerId(Long.valueOf(getRequestParameter("customerId")));

            } else {
                // Missing parameters are only logged here; this method does not close the socket.
                fmLogger.log(Level.WARNING, "{0} - Missing mandatory parameters", uniqueId);
            }
        } catch (Exception ex) {
            fmLogger.log(Level.SEVERE, uniqueId + " - Exception at EVNativeManager::onSocketReady", ex);
        }
    }
    
    @Override
    public boolean isValidInitParams() {
        
        String resourceId = getRequestParameter("resourceId");
        String customerId = getRequestParameter("customerId");

        // Only presence is checked, so an empty or non-numeric value passes and fails later in
        // onSocketReady's Long.valueOf.
        return resourceId != null && customerId != null;
    }

    /**
     * This method emits when a message is received from the other end of the connection.
     * 
     * @param textData message
     */
    @Override
    public void onTextMessage(String textData) {

        super.onTextMessage(textData);
        fmLogger.log(Level.FINE, "{0} - Message received from agent : {1}", new Object[] {uniqueId, textData});
        try {
            if (textData != null) {
                // The returned Integer is unboxed by the switch, so a null result throws
                // NullPointerException, which the catch below logs.
                Integer toolID = ToolsGatewayUtil.getInstance().checkToolForData(textData);
                switch (toolID) {
                    // Tool id 12 is the same TOOL_ID that onClientClose sends. Any other id is
                    // logged and dropped.
                    case 12:
                        handleFileManagerTextResponse(textData);
                        break;
                    default:
                        fmLogger.log(Level.WARNING, "{0} - Could not identify Response Tool Type", uniqueId);
                }
            } else {
                fmLogger.log(Level.WARNING, "{0} - Null Reponse received from Agent ", uniqueId);
            }
        } catch (Exception ex) {
            fmLogger.log(Level.SEVERE, uniqueId + " - Exception while processing text message : " + textData, ex);
        }     
    }

    @Override
    public void onBinaryMessage(byte[] binaryData)
    {
       try{
            super.onBinaryMessage(binaryData);
            fmLogger.log(Level.FINE, "{0} - Binary data Message received from agent : {1}", new Object[]{uniqueId, binaryData});
            // A null binaryData throws here, after the superclass call, and the exception is
            // logged with the catch's message.
            fmLogger.log(Level.FINE, " Binary data length -  {0}", binaryData.length);
            // The result is never null, because handleFileManagerBinaryData always returns its own
            // JSONObject, even after an internal failure.
            JSONObject jsonObj = handleFileManagerBinaryData(binaryData);
            fmLogger.log(Level.FINE, "{0} - Binary message Handled Response : {1}", new Object[]{uniqueId, jsonObj.toString()});
        }catch(Exception ex){
            fmLogger.log(Level.SEVERE, uniqueId + " - Exception while processing onBinaryMessage : " + Arrays.toString(binaryData), ex);

        } 
    }
   
   private void handleFileManagerTextResponse(String textData) {
      try {
        // Malformed text throws JSONException, which the outer catch logs, and nothing is
        // broadcast.
        JSONObject jsonObj = new JSONObject(textData);
        // An empty object {} is ignored and no message reaches the web clients.
        if (jsonObj.length() != 0) {
            HashMap fileManagerHash = new HashMap<>();
            fileManagerHash.put("JSON_DATA", jsonObj);
            fmLogger.log(Level.FINE, "{0} - Non - Paged Response received ", new Object[] {uniqueId});
            JSONObject fileManagerRespJSON = handleNonPagedFileManagerData(jsonObj);
            fmLogger.log(Level.FINE, "{0} - Message to be sent to the listener WebClients : {1}", new Object[] {uniqueId, jsonObj.toString()});
            // The translated object is broadcast, not the raw agent JSON. If translation failed,
            // it may be empty or only partly filled.
            broadcastToListeners(fileManagerRespJSON.toString(), true);
        }else if(jsonObj == null){
            fmLogger.log(Level.WARNING ," Null Response JSON Object - {0}", jsonObj);
        } 
      } catch (Exception ex) {
          fmLogger.log(Level.SEVERE, uniqueId + "Exception while handleFileManagererResponse : ", ex);
      }
   }
    
    @Override
    public void onClientClose() {
        try {
            // Response code 12998 with STATUS CLOSE tells listening web clients that the agent
            // side of the session has gone.
            JSONObject retJSON = new JSONObject();
            retJSON.put("TOOL_ID", 12);
            retJSON.put("RESPONSE_CODE", 12998);
            retJSON.put("ERROR", "AGENT_DISCONNECTED");
            retJSON.put("STATUS", "CLOSE");
            fmLogger.log(Level.INFO, "{0} - On Agent Closing - Message to be sent to webclient : {1}", new Object[] {uniqueId, retJSON.toString()});
            broadcastToListeners(retJSON.toString(), true);
        } catch (Exception ex) {
            fmLogger.log(Level.SEVERE, uniqueId + " - Exception while handling idle session timeout", ex);
        }
    }
    
    /**
     * The customer, resource and session ids are passed to the decompressor in a map. The method
     * reports IS_UPDATED true whether the chunk was queued or skipped. Only an exception before
     * the put leaves the returned object empty.
     */
    public JSONObject handleFileManagerBinaryData(byte[] binaryData) {
        JSONObject jsonObj = new JSONObject();
        try {
           HashMap sessionHash = new HashMap<>();
           sessionHash.put("CUSTOMER_ID", fmSession.getCustomerID());
           sessionHash.put("RESOURCE_ID", fmSession.getResourceId());
           sessionHash.put("SESSION_ID", fmSession.getSessionId());

           byte[] decompressByteArray = null;
           
           // The flag is cleared by a SEND_FILE reply with BYTES_TRANSFERED "0" and set by the
           // final SEND_FILE reply or by sendFileTransferToWebClientAbort. Chunks arriving while
           // it is true are dropped without decompression.
           if(!fmSession.isFileTransferCompleted()){
               decompressByteArray = RemoteFileMgrFileHandler.getInstance().decompressBinaryData(binaryData, sessionHash);
               fmSession.addByteArrayToQueue(decompressByteArray);
               fmLogger.log(Level.FINE, " ADDED BYTE SIZE - {0} QUEUE SIZE - {1}", new Object[]{decompressByteArray.length, fmSession.getByteArrayQueue().size()});
           }else{
               fmLogger.log(Level.INFO, " SKIPPED DUE TO ERROR ");
           }
           
           jsonObj.put("IS_UPDATED", true); 
           fmLogger.log(Level.FINE," ---------- Byte Data Received and Added to Queue ---------");
        } catch (Exception ex) {
            fmLogger.log(Level.SEVERE, "Exception while handleFileManagerBinaryData - ", ex);
        }  
        return jsonObj;
    }
    
    /**
     * Any exception, such as a missing key or a field of an unexpected type, is logged, and
     * whatever retJSON held at that point is returned. A success reply with an unrecognised
     * responseCode yields only RESPONSE_CODE.
     */
    private JSONObject handleNonPagedFileManagerData(JSONObject jsonObj) throws JSONException {
      JSONObject retJSON = new JSONObject(); 
      Long responseCode = null;
      try {
          // isSuccess must be a JSON integer. A boolean or a string fails this cast and the method
          // returns an empty object.
          Integer isSuccess = (Integer)jsonObj.get("isSuccess");
          if (isSuccess == 1) { // success case check (isSuccess = 1)
            JSONObject respJSON = (JSONObject) jsonObj.get("responseMessage");
            // Going through toString accepts a responseCode sent either as a number or as a
            // numeric string.
            responseCode = Long.valueOf(respJSON.get("responseCode").toString());
            if(Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.FILES_LIST)){
                JSONObject json = (JSONObject) respJSON.get("responseData");
                // The listing is sent as a JSON string inside the JSON, so the web client must
                // parse DIRECTORY_LIST again.
                retJSON.put("DIRECTORY_LIST", json.toString());  
                retJSON.put("STATUS", "SUCCESS");
            }else if(Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.FILE_DETAILS)){
                JSONObject json = (JSONObject) respJSON.get("responseData");
                json.put("SESSION_ID", fmSession.getSessionId());
                json.put("RESOURCE_ID", fmSession.getResourceId());
                
                // Earlier RemoteFileDetails rows for this resource and session are deleted before
                // addFileList runs, so the table keeps only the latest details for the pair.
                Criteria criteria = new Criteria(Column.getColumn("RemoteFileDetails", "RESOURCE_ID"), fmSession.getResourceId(), QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("RemoteFileDetails", "SESSION_ID"), fmSession.getSessionId(), QueryConstants.EQUAL));
                DataAccess.delete("RemoteFileDetails", criteria);
                
                Boolean isUpdated = RemoteFileManagerHandler.getInstance().addFileList(json);
                retJSON.put("UPDATED", isUpdated);
                retJSON.put("STATUS", "SUCCESS");
            }else if(Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.RENAME_FILE)){
               JSONObject json = (JSONObject) respJSON.get("responseData");
               // RESULT is compared case-insensitively, so "success" or "SUCCESS" also map to
               // SUCCESS, and any other text maps to FAILED.
               String status = ((String)json.get("RESULT")).equalsIgnoreCase("Success") ? "SUCCESS" : "FAILED";
               retJSON.put("NEW_SUB_PATH", (String)json.get("NEW_SUB_PATH"));
               retJSON.put("DRIVE_NAME", (String)json.get("DRIVE_NAME"));
               retJSON.put("STATUS", status);
            }else if(Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.DELETE_FILE)){
               JSONObject json = (JSONObject) respJSON.get("responseData");
               String status = ((String)json.get("RESULT")).equalsIgnoreCase("Success") ? "SUCCESS" : "FAILED";
               retJSON.put("STATUS", status);
            }else if(Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.SEND_FILE)){
              JSONObject json = (JSONObject) respJSON.get("responseData");
              // The byte counts arrive as strings and are compared textually with "0". A numeric
              // JSON value fails the String cast.
              String firstBytes = (String)json.get("BYTES_TRANSFERED");
              String bytesRemain = (String)json.get("BYTES_REMAINING");
              Boolean isFileTransComp = (Boolean)json.get("IS_FILE_TRANSFER_COMPLETED");
              String filePath = (String)json.get("FILE_PATH");
               
               // Example: the first reply has BYTES_TRANSFERED "0" and BYTES_REMAINING "1048576".
               // FILE_SIZE becomes "1048576", fmSession stores 1048576, and the flag is cleared so
               // binary chunks are queued.
               if(firstBytes.equalsIgnoreCase("0")){
                 fmLogger.log(Level.FINE, filePath + " --> SETTING FILE TRASNFER STARTED");
                 retJSON.put("FILE_SIZE", bytesRemain);
                 fmSession.setFileSize(Long.valueOf(bytesRemain));  
                 fmSession.setFileTransferCompleted(false);   
              }
              // Example: the last reply has BYTES_REMAINING "0" and IS_FILE_TRANSFER_COMPLETED
              // true. The flag is set so later binary chunks are dropped, and FILE_SIZE is
              // overwritten with "0".
              if(bytesRemain.equalsIgnoreCase("0") && isFileTransComp){
                 fmLogger.log(Level.FINE, filePath + " --> SETTING FILE TRASNFER ENDED");
                 fmSession.setFileTransferCompleted(true);
                 retJSON.put("FILE_SIZE", bytesRemain);
                 
              }
              retJSON.put("BYTES_TRANSFERED", firstBytes);
              retJSON.put("BYTES_REMAINING", bytesRemain);
              retJSON.put("IS_FILE_TRANSFER_COMPLETED", isFileTransComp);
              retJSON.put("STATUS", "SUCCESS");
            }else if(Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.COPY_FILE)){
               JSONObject json = (JSONObject) respJSON.get("responseData");
               String status = ((String)json.get("RESULT")).equalsIgnoreCase("Success") ? "SUCCESS" : "FAILED";
               String remarks = null;
               // Without a STATUS key, remarks stays null, and org.json's put with a null value
               // leaves REMARKS out of the result.
               if(json.has("STATUS")){
                  remarks = (String)json.get("STATUS");
               }
               retJSON.put("STATUS", status);
               retJSON.put("REMARKS", remarks);
            }else if(Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.CUT_FILE)){
               JSONObject json = (JSONObject) respJSON.get("responseData");
               String status = ((String)json.get("RESULT")).equalsIgnoreCase("Success") ? "SUCCESS" : "FAILED";
               String remarks = null;
               if(json.has("STATUS")){
                  remarks = (String)json.get("STATUS");
               }
               retJSON.put("STATUS", status);
               retJSON.put("REMARKS", remarks);
            }else if(Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.CREATE_FOLER)){
               JSONObject json = (JSONObject) respJSON.get("responseData");
               String status = ((String)json.get("RESULT")).equalsIgnoreCase("Success") ? "SUCCESS" : "FAILED";
               retJSON.put("STATUS", status);
            }else if(Objects.equals(responseCode, FMConstants.FileManager.ResponseCode.FILE_SEND_AGENT_ACK)){
               JSONObject json = (JSONObject) respJSON.get("responseData");
               // A chunk acknowledgement carries the chunk id and status. Otherwise a RESULT
               // string reports the error. Either way STATUS is SUCCESS, so clients must inspect
               // these fields.
               if(json.has("CURR_CHUNK_ID")) {
                  retJSON.put("CURR_CHUNK_ID", (Integer)json.get("CURR_CHUNK_ID"));
                  retJSON.put("CHUNK_STATUS", (Integer)json.get("CHUNK_STATUS"));
              } else if(json.has("RESULT")) { //Error Case
                  retJSON.put("RESULT", (String)json.get("RESULT"));
              }
              retJSON.put("STATUS", "SUCCESS");
            }
          }else if(isSuccess == 0){
            JSONObject respJSON = (JSONObject) jsonObj.get("responseMessage");
            String errorMessage = (String) respJSON.get("errorOutput");
            retJSON.put("ERROR_MESSAGE", errorMessage); 
            retJSON.put("STATUS", "ERROR");
          }
          // responseCode stays null for error replies, and org.json's put with null removes the
          // key, so error results carry no RESPONSE_CODE.
          retJSON.put("RESPONSE_CODE", responseCode);
        } catch (Exception ex) {
            fmLogger.log(Level.SEVERE, "Exception while handleNonPagedFileManagerData - ", ex);
        }
      return retJSON;
    } 
    
    void sendIdleTimeoutMsgToWebclient(String message) {
        try {
            // The message text only gates the send. Its content is not forwarded, and the notice
            // uses false for the broadcast flag where the other broadcasts pass true.
            if (message != null) {
                long respCode = FMConstants.FileManager.ResponseCode.SESSION_TIMED_OUT;
                JSONObject retJSON = new JSONObject();
                retJSON.put("RESPONSE_CODE", respCode);
                retJSON.put("STATUS", "CLOSE");
                broadcastToListeners(retJSON.toString(), false);
            }
        } catch (Exception ex) {
            fmLogger.log(Level.SEVERE, "Exception while sendIdleTimeoutMsgToWebclient - ", ex);
        }
    }
    
     protected void sendFileTransferToWebClientAbort() {
        try {
           // The flag is set before the notice is broadcast, so binary chunks arriving after the
           // abort are skipped by handleFileManagerBinaryData.
           fmSession.setFileTransferCompleted(true);
           long respCode = FMConstants.FileManager.ResponseCode.FILE_DOWNLOAD_ABORTED;
           JSONObject retJSON = new JSONObject();
           retJSON.put("RESPONSE_CODE", respCode);
           retJSON.put("STATUS", "CLOSE");
           broadcastToListeners(retJSON.toString(), true);
           fmLogger.log(Level.INFO, "{0} - Send Abort File Transfer Command to WebClient : {1}", new Object[] {uniqueId, retJSON.toString()});    
        } catch (Exception ex) {
            Logger.getLogger(FMWebClientManager.class.getName()).log(Level.SEVERE, null, ex);
        }
     }
}
