/*
 * Serves the agent side of a System Manager session. On open it requires resourceId and
 * customerId, joins the session and stores both ids on it. Each agent message is routed by tool
 * id. System manager (2) and device manager (10) responses go through SMNativeDataHandler and are
 * either sent to one browser or broadcast. Printer (7) and group (6) data are converted with the
 * session's resource id and broadcast. Shares and sessions data (8) is converted and broadcast.
 * When the agent disconnects, listeners receive an "agent not reachable" message, and the
 * live-connect cache may be cleared.
 */
package com.adventnet.sym.server.toolsgateway.systemmanager;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.tools.devicemanager.RemoteDeviceManagerHandler;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.toolsgateway.util.ToolConstants;
import com.adventnet.sym.server.toolsgateway.util.ToolsGatewayUtil;
import com.adventnet.sym.webclient.tools.groups.GroupsDataProcessor;
import com.adventnet.sym.webclient.tools.printers.PrintersProcessor;
import com.me.devicemanagement.framework.server.websockets.ClientDetails;
import com.me.devicemanagement.framework.server.websockets.GatewaySessionManager;

import java.util.HashMap;
import java.util.logging.Level;

import org.json.JSONObject;

public class SMNativeManager extends SMClientManager {

    public SMNativeManager(ClientDetails clientObj) {
        super(clientObj);
    }

    @Override
    public void onSocketReady() {

        try {
            if (isValidInitParams()) {
                // The base setup copies the session's JSON formatters before this client is
                // registered.
                super.onSocketReady();
                GatewaySessionManager.getInstance().addClientToSession(ToolConstants.ToolID.SM, this.sessionId, this);
                // A non-numeric id throws after the client is already registered. The catch only
                // logs it, so the session can lack its resource id.
                this.smSession.setResourceId(Long.valueOf(this.getRequestParameter(SMConstants.RequestParams.RESOURCE_ID)));
                this.smSession.setNativeCustomerId(Long.valueOf(this.getRequestParameter(SMConstants.RequestParams.CUSTOMER_ID)));
            }
            else {
                smLogger.log(Level.WARNING, uniqueId + " - Missing mandatory parameters");
            }
        }
        catch (Exception ex) {
            smLogger.log(Level.SEVERE, uniqueId + " - Exception at SMNativeManager::onSocketReady", ex);
        }
    }

    @Override
    public boolean isValidInitParams() {
        String resourceId = this.getRequestParameter(SMConstants.RequestParams.RESOURCE_ID);
        String customerId = this.getRequestParameter(SMConstants.RequestParams.CUSTOMER_ID);
        if (resourceId != null && customerId != null) {
            return true;
        }
        return false;
    }

    @Override
    public void onTextMessage(String textData) {

        smLogger.log(Level.FINE, uniqueId + " - Message received from agent : " + textData);
        try {
            super.onTextMessage(textData);
            Long resourceId = this.smSession.getResourceId();
            if (textData != null) {
                Integer toolID = ToolsGatewayUtil.getInstance().checkToolForData(textData);
                // A null tool id fails on unboxing here, and the outer catch logs it.
                switch (toolID) {
                    // system manager
                    case 2:
                        handleSystemManagerReponse(textData);
                        break;
                    // device manager
                    case 10:
                        handleDeviceManagerResponse(textData);
                        break;
                    // printers
                     case 7:
                         JSONObject json=new JSONObject(textData);
                         // The session's resource id is passed along with the agent JSON to build
                         // the browser payload.
                         JSONObject clientJson = PrintersProcessor.printersPopulator(json, resourceId);
                         broadcastToListeners(clientJson.toString(), true);
                         // The log shows the raw agent JSON, not the converted payload that was
                         // broadcast.
                         smLogger.log(Level.FINE, uniqueId + "Printers Data Json send to web client"+json.toString());
                        break;
                    // groups
                    case 6:
                         JSONObject jsonlocal=new JSONObject(textData);
                         JSONObject clientJsonlocal = GroupsDataProcessor.groupsDataPopulator(jsonlocal, resourceId);
                         broadcastToListeners(clientJsonlocal.toString(), true);
                         smLogger.log(Level.FINE, uniqueId + "Groups Data Json send to web client"+jsonlocal.toString());
                        break;
                    // shares and sessions
                    case 8: 
                        handleSharesSessionResponse(textData);
                        break;
                    default:
                        smLogger.log(Level.WARNING, "{0} - Could not identify Tool Type - {1} ", new Object[]{this.uniqueId, textData});
                }
            }
            else {
                smLogger.log(Level.WARNING, "{0} - Null Reponse received from Agent ", this.uniqueId);
            }
        }
        catch (Exception ex) {
            smLogger.log(Level.SEVERE, uniqueId + " - Exception while processing text message : " + textData, ex);
        }
    }

    private void handleSystemManagerReponse(String textData) {        
        try {
            HashMap sysMgrDataHash = new HashMap();
            sysMgrDataHash.put("TEXT_DATA", textData);
            sysMgrDataHash.put("UNIQUE_ID", this.uniqueId);
            sysMgrDataHash.put("RESOURCE_ID", this.smSession.getResourceId());
            sysMgrDataHash.put("SESSION_ID", this.sessionId);
            // The handler's result must hold RESPONSE_TYPE as a String and RESPONSE_DATA as a
            // JSONObject, otherwise the casts throw and the catch logs it.
            JSONObject sysMgrRespData = SMNativeDataHandler.getInstance().handleSystemMgrResponseData(sysMgrDataHash);
            String respType = (String) sysMgrRespData.get("RESPONSE_TYPE");
            JSONObject jsonObj = (JSONObject) sysMgrRespData.get("RESPONSE_DATA");
            if (respType.equals("ACTION_RESPONSE")) {                
                // HEADER.MSG_ID carries the id of the requesting browser. For example, "1234"
                // targets web client 1234L, while non-numeric text throws NumberFormatException.
                Long destWebClientId = Long.valueOf(jsonObj.getJSONObject("HEADER").get("MSG_ID").toString());
                smLogger.log(Level.FINE, "{0} - Destination WebClient : {1} *** Response : {2}", new Object[] { this.uniqueId, destWebClientId, jsonObj.toString() });
                sendToListener(destWebClientId, jsonObj.toString(), true);
            }
            else if (respType.equals("REFRESH_RESPONSE")) {
                smLogger.log(Level.FINE, "{0} - Message to be sent to the listener WebClients : {1}", new Object[] { this.uniqueId, jsonObj.toString() });
                broadcastToListeners(jsonObj.toString(), true);
            }
        }
        catch (Exception ex) {
            smLogger.log(Level.SEVERE, uniqueId + "Exception while handleSystemManagerReponse : ", ex);
        }
    }
        private void handleSharesSessionResponse(String textData) { 
            try {
            JSONObject jsonObj=new JSONObject(textData);
            // Text that is not a JSON object throws in the constructor above; an empty object {}
            // is only logged.
            if(jsonObj.length()!=0){
            HashMap sharesSessionMap = new HashMap();            
            sharesSessionMap.put("JSON_DATA", jsonObj);
            sharesSessionMap.put("UNIQUE_ID", this.uniqueId);
            sharesSessionMap.put("RESOURCE_ID", this.smSession.getResourceId());
            sharesSessionMap.put("SESSION_ID", this.sessionId);
            sharesSessionMap.put("SM_SESSION", this.smSession);
            smLogger.log(Level.FINE, " SHARES AND SESSIONS DATA - {0}", jsonObj.toString()); 
            JSONObject eventViewerRespJSON = SMNativeDataHandler.getInstance().handleSharesSessionResponseData(sharesSessionMap);
            smLogger.log(Level.FINE,"{0} - Message to be sent to the listener WebClients : {1}", new Object[]{this.uniqueId, jsonObj.toString()});
            // The handler's converted result is broadcast, not the raw agent JSON that the log
            // line above shows.
            broadcastToListeners(eventViewerRespJSON.toString(), true);   
   
            }
            else{
            smLogger.log(Level.WARNING,"Empty JSON Object - {0}", jsonObj); 
            }
           
            }
            catch (Exception ex) {
                smLogger.log(Level.SEVERE, uniqueId + "Exception while handleSharesSessionResponse : ", ex);
            }
         }

    private void handleDeviceManagerResponse(String textData) {
        try {
            
            JSONObject jsonObj=new JSONObject(textData);
            if(jsonObj.length()!=0){
            HashMap deviceMgrSessionMap = new HashMap();
            deviceMgrSessionMap.put("JSON_DATA", jsonObj);
            deviceMgrSessionMap.put("UNIQUE_ID", this.uniqueId);
            deviceMgrSessionMap.put("RESOURCE_ID", this.smSession.getResourceId());
            deviceMgrSessionMap.put("SESSION_ID", this.sessionId);
            deviceMgrSessionMap.put("SM_SESSION", this.smSession);
            JSONObject devManagerRespJSON = SMNativeDataHandler.getInstance().handleDeviceManagerData(deviceMgrSessionMap);
            smLogger.log(Level.FINE,"{0} - Device Manager : Message to WebClients : {1}", new Object[]{this.uniqueId, jsonObj.toString()});
            // The destination browser is read from the handler's response, so only that web client
            // gets the reply.
            Long destWebClientId = RemoteDeviceManagerHandler.getInstance().getDestWebClientID(devManagerRespJSON);
            sendToListener(destWebClientId, devManagerRespJSON.toString(), true);
        } else{
            smLogger.log(Level.WARNING,"Empty JSON Object - {0}", jsonObj);
        }
    }
        catch (Exception ex) {
            smLogger.log(Level.SEVERE, uniqueId + "Exception while handleDeviceManagerResponse : ", ex);
        }
    }

    @Override
    public void onClientClose() {
        try {
            JSONObject jSONObject = new JSONObject();
            // The current time in milliseconds serves as the message id.
            String msgId = String.valueOf(System.currentTimeMillis());
            jSONObject.put("HEADER", LiveConnectUtil.getInstance().getJSONHeaderObject(msgId, 0, "process"));
            jSONObject.put("ErrMsg", LiveConnectUtil.getInstance().getMessageSettings(I18N.getMsg("dc.common.AGENT_NOT_REACHABLE", new Object[0]), "/images/alert-small.gif", I18N.getMsg("dc.windowslivetools.WebClient.ERROR_MESSAGE", new Object[0])));
            String webClientMessage = jSONObject.toString();
            Long resourceId = this.smSession.getResourceId();              
            // This agent is still counted, because removal happens after onClientClose. Agent plus
            // one browser gives 2 and the cache is cleared. Agent plus two browsers gives 3 and
            // the cache is kept. The cache is never cleared without a resource id.
            if ((smSession.getParticipantsCount()<=2) && (resourceId != null)) {
                LiveConnectUtil.getInstance().deleteLiveConnectCache(resourceId);             
            }
            smLogger.log(Level.INFO, uniqueId + " - On Agent Closing - Message to be sent to webclient : " + webClientMessage);
            // The error message reaches every listener still registered in the session.
            broadcastToListeners(webClientMessage, true);
        }
        catch (Exception ex) {
            smLogger.log(Level.SEVERE, uniqueId + " - Exception while handling idle session timeout", ex);
        }
    }

}
