/*
 * Serves the agent side of an event viewer session. Once the agent connects with resourceId and
 * customerId, this manager joins the event viewer session and stores both ids in the shared
 * evSession. Text messages from the agent are parsed as JSON and split into paged and non-paged
 * replies by responseMessage.isPagedResponse. Each reply is rebuilt as a smaller JSON and
 * broadcast to the listening web clients. Binary messages are saved as .7z files under a path
 * built from the session ids and the last action that an earlier text message stored, so that text
 * reply must arrive before its binary payload.
 */
package com.adventnet.sym.server.toolsgateway.eventviewer;

import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.tools.eventmanager.RemoteEventLogFileHandler;
import com.adventnet.sym.server.tools.eventmanager.RemoteEventLogTaskExecutor;
import com.adventnet.sym.server.tools.eventmanager.RemoteEventLogsHandler;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class EVNativeManager extends EVClientManager {
    
    public EVNativeManager (ClientDetails clientObj) {
        super(clientObj);
    }

    @Override
    public void onSocketReady() {
        try {
            // Both ids must be present before the client joins the session; without them nothing
            // is registered and only a warning is logged.
            if(isValidInitParams()) {
                super.onSocketReady();
                GatewaySessionManager.getInstance().addClientToSession(ToolConstants.ToolID.EVENT_VIEWER, sessionId, this);                
                // Long.valueOf throws NumberFormatException on a non-numeric id. The catch below
                // logs it, but by then the client has already joined the session, so the ids can
                // stay unset.
                evSession.setResourceId(Long.valueOf(getRequestParameter("resourceId")));
                evSession.setNativeCustomerId(Long.valueOf(getRequestParameter("customerId")));
            }
            else{
                evLogger.log(Level.WARNING, uniqueId + " - Missing mandatory parameters");
            }
        }
        catch(Exception ex) {
            evLogger.log(Level.SEVERE, uniqueId + " - Exception at EVNativeManager::onSocketReady", ex);
        }
    }
    
    @Override
    public boolean isValidInitParams() {        
        // Only checks that the parameters are present; an empty or non-numeric value passes here
        // and fails later in Long.valueOf.
        String resourceId = getRequestParameter("resourceId");
        String customerId = getRequestParameter("customerId");

        if (resourceId == null || customerId == null) {            
            return false;
        }
        
        return true;
    }
    
    
    @Override
    public void onTextMessage(String textData) {
        super.onTextMessage(textData);
        evLogger.log(Level.FINE, uniqueId + " - Message received from agent : " + textData);
        try {
            if(textData != null) {

                // A null tool id makes the switch throw NullPointerException while unboxing, which
                // the catch below logs. Only id 5 is routed; any other value is logged as unknown.
                Integer toolID = ToolsGatewayUtil.getInstance().checkToolForData(textData);
                switch (toolID) {
                    // Event viewer tool
                    case 5:
                        handleEventViewerResponse(textData);
                        break;
                    default:
                        evLogger.log(Level.WARNING, "{0} - Could not identify Tool Type", uniqueId);
                        break;
                }
            }
            else {
                evLogger.log(Level.WARNING, "{0} - Null Reponse received from Agent ", uniqueId);
            }
        }        
        catch(Exception ex) {
            evLogger.log(Level.SEVERE, uniqueId + " - Exception while processing text message : "+ textData, ex);
        }
    }


    @Override
    public void onBinaryMessage(byte[] binaryData) {
        try {
            // Logging the array object prints its identity, not its bytes; the SEVERE log below
            // prints every byte through Arrays.toString.
            evLogger.log(Level.INFO, "{0} - Binary data Message received from agent : {1}", new Object[]{uniqueId, binaryData});
            // On a rejected path or a failure the result is an empty JSON object, and that empty
            // object is still broadcast to listeners.
            JSONObject jsonObj = handleBinaryEventViewerData(binaryData);
            evLogger.log(Level.FINE, "{0} - Binary message Handled Response : {1}", new Object[]{uniqueId, jsonObj.toString()});
            broadcastToListeners(jsonObj.toString(), true);
        }        
        catch(Exception ex) {            
            evLogger.log(Level.SEVERE, uniqueId + " - Exception while processing onBinaryMessage : "+ Arrays.toString(binaryData), ex);           
        }
    }
    
    
    private void handleEventViewerResponse(String textData)  {
        try {
            // A malformed string makes the constructor throw JSONException, caught below, so
            // nothing is broadcast for that message.
            JSONObject jsonObj = new JSONObject(textData);
            
            /* Check the size of the JSON Object to validate the message by the agent */
            if(jsonObj.length() != 0) {
                
                HashMap eventViewerHash = new HashMap();
                eventViewerHash.put("JSON_DATA", jsonObj);
              
                Long destWebClientID = ToolsGatewayUtil.getInstance().getWebClientID(jsonObj);
                String responseForAction = ToolsGatewayUtil.getInstance().getResponseForAction(jsonObj);
                // The stored action string is what handleBinaryEventViewerData later splits on
                // underscores to place the .7z file, so each binary message depends on this step
                // for the text reply before it.
                evSession.setLastAction(responseForAction);                   
                eventViewerHash.put("WEBCLIENT_ID", destWebClientID);                
                evLogger.log(Level.FINE, " EVENT LOGS RETRIEVE/SEARCH/FILTER - {0}",jsonObj.toString());
                // Returns an empty object when parsing fails, and that empty object is still
                // broadcast.
                JSONObject eventViewerRespJSON = handleEventViewerResponseData(eventViewerHash);                
                evLogger.log(Level.FINE, "{0} - Message to be sent to the listener WebClients : {1}",new Object[]{uniqueId, jsonObj.toString()});
                broadcastToListeners(eventViewerRespJSON.toString(), true);               
            } else if (jsonObj == null) {
                evLogger.log(Level.WARNING, " Null Response JSON Object - {0}", jsonObj);
            }  
        }        
        catch(Exception ex) {            
            evLogger.log(Level.SEVERE, uniqueId +"Exception while handleEventViewerResponse : ", ex);            
        }          
    }
    
    
    @Override
    public void onClientClose() {        
        try {            
            // Tells every listener that the agent is gone; the STATUS of CLOSE is the same one the
            // idle-timeout message uses.
            JSONObject retJSON = new JSONObject();
            retJSON.put("EVENT_VIEWER", "TRUE");
            retJSON.put("ERROR", "AGENT_DISCONNECTED");//No I18N
            retJSON.put("STATUS", "CLOSE");
            evLogger.log(Level.INFO, uniqueId + " - On Agent Closing - Message to be sent to webclient : "+retJSON.toString());//No I18N
            broadcastToListeners(retJSON.toString(), true);            
        }
        catch(Exception ex) {            
            evLogger.log(Level.SEVERE, uniqueId + " - Exception while handling idle session timeout", ex);            
        }
    }
    
    
    /**
     * This method is used to handle the binary data i.e the .7z file sent from the Agent.
     * @param binaryData 
     */
    public JSONObject handleBinaryEventViewerData(byte[] binaryData) {
        // Starts empty and is returned unchanged on every early exit or exception, so callers
        // always get a non-null object.
        JSONObject jsonObj = new JSONObject();
        try {
            evLogger.log(Level.INFO," ---------- Handling Binary Event Viewer data ---------");
            Long customerID     = evSession.getCustomerID();
            Long resourceID     = evSession.getResourceId();
            String sessionID            = evSession.getSessionId();
            String lastActionPerformed  = evSession.getLastActionPerformed();
            Long actionInitTime         = evSession.getStartTime();
            evSession.getLastSctionStatus();
            
            //File Handling Operations
            String fs = File.separator;
            String fileWithPathName ="";
            String rootPath = RemoteEventLogFileHandler.getInstance().getEventLogsDirectory(customerID);
            
            // Per-session folder name: resource 101, session "s1" and start time 5000 give
            // "101_s1_5000".
            String resourceSessionIdPath = resourceID.toString()+"_"+sessionID+"_"+actionInitTime;
            // Needs at least three underscore-separated parts, otherwise indexing throws and the
            // catch returns the empty object. A null action throws there too. For example, "X_Y_2"
            // stores the file as <root>/101_s1_5000/X/Y/2.7z.
            String[] lastActionDet = lastActionPerformed.split("_");
            
            String pathToBeStored = lastActionDet[0]+fs+lastActionDet[1];
            String sessionDirectory = rootPath+fs+resourceSessionIdPath;
            fileWithPathName = sessionDirectory+fs+pathToBeStored;
            String fileName = lastActionDet[2]+".7z";//No I18N
            String filePath = fileWithPathName+fs+fileName;
            // Both checks compare canonical paths, so ".." parts that would climb out of the
            // session folder, or out of the action folder for the file, are refused before
            // anything is created. A path that resolves to the base itself also fails.
            if (!isInsideDirectory(sessionDirectory, fileWithPathName) || !isInsideDirectory(fileWithPathName, filePath)) {
                evLogger.log(Level.WARNING, "{0} - Invalid event log path received : {1}", new Object[]{uniqueId, lastActionPerformed});
                return jsonObj;
            }
            // The directory is created only when it is missing, so later pages of the same action
            // reuse it.
            if( !ApiFactory.getFileAccessAPI().isFileExists(fileWithPathName)){
                ApiFactory.getFileAccessAPI().createDirectory(fileWithPathName);
            }
            fileWithPathName = filePath;
            String pathInDB = resourceSessionIdPath+"/"+pathToBeStored;
            // The raw bytes are written as received; nothing here inspects or unpacks the archive.
            ApiFactory.getFileAccessAPI().writeFile(fileWithPathName, binaryData);
            // Echoes the three action parts so the web client can tell which action, log type and
            // page the saved file belongs to.
            jsonObj.put("ACTION_TYPE", lastActionDet[0]);
            jsonObj.put("LOGS_TYPE", lastActionDet[1]);
            jsonObj.put("PAGE_NUMBER", lastActionDet[2]);
            jsonObj.put("EVENT_VIEWER", "TRUE");
            jsonObj.put("BINARY_DATA", "TRUE");
            jsonObj.put("STATUS", "SUCCESS");
            jsonObj.put("IS_UPDATED", true);
            evLogger.log(Level.INFO," ---------- Handling Binary Event Viewer data Succeeded ---------");
        }
        catch (Exception ex) {
            evLogger.log(Level.SEVERE, "Exception while handleBinaryEventViewerData - ", ex);
        }
        return jsonObj;
    }
    
    /**
     * getCanonicalPath resolves "." and ".." and can throw IOException, which reaches the caller's
     * catch. Requiring base plus separator as the prefix stops a sibling such as "/data/s1x" from
     * matching the base "/data/s1".
     */
    private static boolean isInsideDirectory(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }
    
    /**
     * Builds the response for the web clients from the agent's JSON response
     * @param sysMgrHash 
     */
    public JSONObject handleEventViewerResponseData(HashMap sysMgrHash) {
        // Stays empty when the agent JSON is missing or empty, or when either handler throws.
        JSONObject respJSON = new JSONObject();
        String textData = null;
        try {
            Long destWebClientID = (Long) sysMgrHash.get("WEBCLIENT_ID");//No I18N
            JSONObject jsonObj = (JSONObject) sysMgrHash.get("JSON_DATA");//No I18N
            evLogger.log(Level.FINE, "{0} - Message received from agent : {1}", new Object[]{uniqueId, textData});
            if(jsonObj != null && jsonObj.length() != 0) {
                // This call throws JSONException when responseMessage is absent; the catch below
                // then returns the empty reply.
                Boolean isPagedResponse = checkIsPagedResponse(jsonObj);
                if(isPagedResponse)
                {
                    evLogger.log(Level.INFO, "{0} - Paged Response received ",new Object[]{uniqueId});
                    respJSON = handlePagedEventViewerData(jsonObj, destWebClientID);
                }
                else
                {
                    evLogger.log(Level.INFO, "{0} - Non - Paged Response received ",new Object[]{uniqueId});
                    respJSON = handleNonPagedEventViewerData(jsonObj);
                }
            }
        }        
        catch(Exception ex) {
            evLogger.log(Level.SEVERE, uniqueId + " - Exception while processing text message : "+ textData, ex);
        }
        return respJSON;
    }
    
    /**
     * This method is used to verify whether the received response 
     * from agent is paged or non - paged response
     * @param jsonObj
     * @return
     * @throws JSONException 
     */
    public Boolean checkIsPagedResponse(JSONObject jsonObj) throws JSONException
    {
        /*To check the JSON response is paged response or non - paged response*/
        Integer isPagedReponse = 0;                    
        // org.json's get throws JSONException instead of returning null when the key is missing,
        // so a reply without responseMessage never reaches the checks below.
        JSONObject respJSON = (JSONObject) jsonObj.get("responseMessage");
        if(respJSON != null && respJSON.length() != 0)
        {
            // The cast assumes an Integer and throws ClassCastException otherwise. Any non-zero
            // value means paged, for example 1 gives true and 0 gives false.
            isPagedReponse = (Integer) respJSON.get("isPagedResponse");//No I18N
        }
        
        /*Verify if the response is paged reponse*/
        if(isPagedReponse !=null && isPagedReponse != 0)
        {                                        
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * This method is used to handle the paged data received from the agent
     * @param jsonObj
     * @param destWebClientID
     * @return 
     */
    private JSONObject handlePagedEventViewerData(JSONObject jsonObj, Long destWebClientID)
    {
        JSONObject retJSON = new JSONObject();
        boolean isUpdated = true;
        try
        {
             /*get isSuccess value from the response JSON*/
            Integer isSuccess = (Integer) jsonObj.get("isSuccess");//No I18N
            // Any isSuccess other than 1 is reported as ERROR. Only JSONException is caught here;
            // a ClassCastException or a missing isSuccess value escapes to
            // handleEventViewerResponseData, which then returns an empty reply.
            if(isSuccess.intValue() == 1)//success 
            {
                JSONObject respJSON = (JSONObject) jsonObj.get("responseMessage");
                // Parsing through toString accepts an Integer, a Long or a numeric string for
                // responseCode.
                Long responseCode = Long.valueOf(respJSON.get("responseCode").toString());//No I18N
                /*Response carrying paged event log data*/
                if(responseCode.longValue() == 5301L || responseCode.longValue() == 5302L)
                {
                                            
                    JSONObject json = (JSONObject) respJSON.get("responseData");//No I18N
                    // The total record count is read only on page 1, so only the first page's
                    // reply carries TOTAL_RECORDS.
                    Integer pageNumber = (Integer) respJSON.get("pageNumber");                    
                    /*On the first page, take the total record count from the response data*/                    
                    if(pageNumber.intValue() == 1)
                    {
                        String totalRecords = null;
                        if(json.has("NumberOfRecords")){
                            // NumberOfRecords must be a string; a number here throws
                            // ClassCastException, which escapes this method's JSONException catch.
                            totalRecords = (String) json.get("NumberOfRecords");//No I18N
                        }
                        
                        if(totalRecords != null){
                            retJSON.put("TOTAL_RECORDS", totalRecords);/*No I18N*/
                        }
                    }
                    
                    //Hand the page data over to the task executor
                    try
                    {
                        // The page data, the session object and the destination web client travel
                        // together to RemoteEventLogTaskExecutor. A SyMException from it is only
                        // logged, and the reply still reports SUCCESS.
                        JSONObject jsonObjSend = new JSONObject();
                        jsonObjSend.put("jsonUpdateData", json); // No I18N
                        jsonObjSend.put("EV_SESSION", evSession); // No I18N
                        jsonObjSend.put("WEBCLIENT_ID", destWebClientID); // No I18N
                        RemoteEventLogTaskExecutor.executeTaskNow(jsonObjSend);
                    }
                    catch (SyMException ex) {
                        evLogger.log(Level.SEVERE, "Exception while executing the action response",ex);
                    }
                    
                    if(isUpdated)
                    {
                        retJSON.put("EVENT_LOGS_FETCHED", isUpdated);//No I18N  
                    }
                    retJSON.put("STATUS", "SUCCESS");//No I18N            
                }
                else if(responseCode.longValue() == 5304L)
                {
                    JSONObject json = (JSONObject) respJSON.get("responseData");//No I18N
                    // Only the value "no_events_found" is forwarded; any other value leaves the
                    // reply with EVENT_VIEWER alone and no STATUS.
                    String resp = (String) json.get("events");//No I18N
                    if(resp.equals("no_events_found"))//No I18N
                    {
                        retJSON.put("NO_EVENT_LIST", resp);//No I18N
                    }
                }
                else if(responseCode.longValue() == 5307L)
                {
                    JSONObject json = (JSONObject) respJSON.get("responseData");//No I18N
                    // Only the value 1717 is passed on to the web client, as ERROR_CODE together
                    // with the response code.
                    Integer resp = (Integer) json.get("EvtQueryResponseCode");
                    if(resp.intValue() == 1717)
                    {
                        retJSON.put("RESPONSE_CODE", responseCode);//No I18N
                        retJSON.put("ERROR_CODE", resp);//No I18N                        
                    }                
                }
            }
            else
            {
                retJSON.put("STATUS", "ERROR");//No I18N   
            }
            // Added on every path that gets this far, but not when a JSONException jumps to the
            // catch.
            retJSON.put("EVENT_VIEWER", "TRUE");
        }
        catch(JSONException ex)
        {
            evLogger.log(Level.SEVERE, "Exception while handlePagedEventViewerData response",ex); 
        }
        return retJSON;       
    }
    
    /**
     * This method is used to handle the non paged responses 
     * received from agent is done here
     * @param jsonObj
     * @return
     * @throws JSONException 
     */
    private JSONObject handleNonPagedEventViewerData(JSONObject jsonObj) throws JSONException
    {
        JSONObject retJSON= new JSONObject();
        try
        {
             /*get isSuccess value from the response JSON*/
            Integer isSuccess = (Integer) jsonObj.get("isSuccess");//No I18N
            if(isSuccess.intValue() == 1)//success 
            {
                JSONObject respJSON = (JSONObject) jsonObj.get("responseMessage");
                Long responseCode = Long.valueOf(respJSON.get("responseCode").toString());//No I18N
                if(responseCode.longValue() == 5300L)
                {
                    JSONObject json = (JSONObject) respJSON.get("responseData");//No I18N
                    retJSON.put("LOGS_LIST", json.get("Logs"));//No I18N
                    retJSON.put("STATUS", "SUCCESS");//No I18N
                }
                else if(responseCode.longValue() == 5303L)
                {
                    JSONObject json = (JSONObject) respJSON.get("responseData");//No I18N
                    retJSON.put("EVENT_SOURCE", json.get("EventSource"));//No I18N
                    retJSON.put("STATUS", "SUCCESS");//No I18N
                }
                else if(responseCode.longValue() == 5304L)
                {
                    JSONObject json = (JSONObject) respJSON.get("responseData");//No I18N
                    // get throws when a key is missing, so both Logs and EventSource must be
                    // present. EventSource is checked first, so it takes precedence when both
                    // report "no … found".
                    String resp1 = (String) json.get("Logs");//No I18N
                    String resp2 = (String) json.get("EventSource");//No I18N
                    if(resp2 !=null && resp2.equals("no_source_found"))//No I18N
                    {
                        retJSON.put("NO_SOURCE_LIST", resp2);//No I18N
                    }
                    else if (resp1 !=null && resp1.equals("no_logs_found"))//No I18N
                    {
                        retJSON.put("NO_LOGS_LIST", resp1);//No I18N
                    }
                }
            }
            else if(isSuccess.intValue() == 0)
            {
                JSONObject respJSON = (JSONObject) jsonObj.get("responseMessage");
                // The message sent to the web client comes from getErrorCodeMessage for errorCode
                // and replaces the agent's errorOutput, but errorOutput must still be present or
                // get throws.
                Long errorCode = Long.valueOf(respJSON.get("errorCode").toString());//No I18N
                String errorMessage = (String) respJSON.get("errorOutput");//No I18N
                errorMessage = RemoteEventLogsHandler.getInstance().getErrorCodeMessage(errorCode);
                retJSON.put("ERROR_MESSAGE", errorMessage);//No I18N
                retJSON.put("STATUS", "ERROR");//No I18N
            }
            retJSON.put("EVENT_VIEWER", "TRUE");
        }
        catch(Exception ex)
        {
            evLogger.log(Level.SEVERE, "Exception while handleNonPagedEventViewerData - ", ex);            
            // Even after a failure the web client gets an object marked as event viewer data,
            // possibly with no STATUS.
            retJSON.put("EVENT_VIEWER", "TRUE");
        }
        return retJSON;
    }

    /**
     * Called from EVSession when the idle timeout fires. The message argument only decides whether
     * anything is sent; its text is not included in the reply.
     */
    void sendIdleTimeoutMsgToWebclient(String message) {
        try {
            if (message != null) {
                // The SESSION_TIMED_OUT constant is widened to long so RESPONSE_CODE is stored as
                // a number.
                long respCode = EVConstants.EventViewer.ResponseCode.SESSION_TIMED_OUT.intValue(); //No I18N
                JSONObject retJSON = new JSONObject();
                retJSON.put("EVENT_VIEWER", "TRUE");
                retJSON.put("RESPONSE_CODE", respCode);//No I18N
                retJSON.put("STATUS", "CLOSE");//No I18N
                broadcastToListeners(retJSON.toString(), false);
            }
        } catch (Exception ex) {
            evLogger.log(Level.SEVERE, "Exception while sendIdleTimeoutMsgToWebclient - ", ex);
        }
    }
    
}
