/*
 * Turns messages from a system manager web client into the form sent on to the agent. Callers pass
 * a HashMap holding TEXT_DATA and UNIQUE_ID, plus JSON_FORMATTER for the JSON handlers.
 * getSysMgrWebClientData converts the message JSON into a DataObject and writes it as XML under a
 * RequestParams root. The shares/sessions and device manager handlers parse the message, increment
 * tracking counters for its RequestCode, and wrap its nested requestData into a request built by
 * the given formatter. Each method catches and logs its own exceptions and returns whatever it had
 * built by then.
 */
package com.adventnet.sym.server.toolsgateway.systemmanager;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.tools.devicemanager.RemoteDeviceManagerHandler;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.tools.shares.RemoteSharesSessionsHandler;
import com.adventnet.sym.server.toolsgateway.util.ToolsJSONDataFormatter;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SMWebClientDatatHandler {
   
    private static SMWebClientDatatHandler smWebClientDataHandler = null;
    protected Logger smLogger = Logger.getLogger("SystemManagerLogger");

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static SMWebClientDatatHandler getInstance(){
        if(smWebClientDataHandler == null){
            smWebClientDataHandler = new SMWebClientDatatHandler();
        }
        return smWebClientDataHandler;
    }

    /**
     * A null TEXT_DATA is converted as an empty JSON object. On any exception the stream is
     * returned as it stands, which may be empty or only partly written.
     */
    public ByteArrayOutputStream getSysMgrWebClientData(HashMap dataHash){
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            JSONObject jsonData;
            String textData = (String) dataHash.get("TEXT_DATA");
            String uniqueId = (String) dataHash.get("UNIQUE_ID");
            if (textData != null) {
                jsonData = new JSONObject(textData);
            } else {
                smLogger.log(Level.WARNING, "{0} - Received text data is null", uniqueId);
                jsonData = new JSONObject();
            }
            DataObject dataObject = LiveConnectUtil.getInstance().jsonToDo(jsonData);
            Do2XmlConverter.transform(dataObject, outputStream, "RequestParams");
        } catch (Exception ex) {
            Logger.getLogger(SMWebClientDatatHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
        return outputStream;        
    }
    
    /**
     * Returns null when TEXT_DATA is null, or when parsing fails before the request is built,
     * because requestJSON starts as null.
     */
    public JSONObject handleSharesSessWebClientData(HashMap dataHash) {
        String textData = null;
        String uniqueId = null;
        JSONObject jsonData = null;
        JSONObject requestJSON = null;
        try {            
            textData = (String) dataHash.get("TEXT_DATA");
            uniqueId = (String) dataHash.get("UNIQUE_ID");
            smLogger.log(Level.FINE, "{0} Message received from WebClient for Shares and Sessions: {1}", new Object[]{uniqueId, textData});
            if (textData != null) {
                jsonData = new JSONObject(textData);
                // RequestCode must arrive as an integer JSON number. A string value such as "5"
                // fails the cast, and the exception is caught below, so the method returns null.
                Integer requestCode = (Integer) jsonData.get("RequestCode");
                smLogger.log(Level.INFO, "Request Type - {0} ", new Object[]{requestCode});
				ToolsJSONDataFormatter sharesJsonFormatter = (ToolsJSONDataFormatter) dataHash.get("JSON_FORMATTER");
                // The counter is incremented before the request is built, so the request is
                // counted even if createRequestDataJSON fails.
                RemoteSharesSessionsHandler.getInstance().incrementMETrackValues(requestCode);
                requestJSON = createRequestDataJSON(jsonData, requestCode, sharesJsonFormatter);
            } else {
                smLogger.log(Level.WARNING, "{0} - Received text data is null", uniqueId);
                jsonData = new JSONObject();
            }
            // Logs the parsed incoming message, not the request that is returned.
            smLogger.log(Level.INFO, "{0} - Data to be sent to the listener : {1}", new Object[]{uniqueId, jsonData.toString()});
        } catch (Exception ex) {
            smLogger.log(Level.SEVERE, uniqueId + " - Exception while handling handleSharesSessWebClientData: " + textData, ex);
        }
        return requestJSON;
    }

    /**
     * Has the same flow as the shares handler, except that request code 10003 also reads an
     * Operation value for tracking.
     */
    public JSONObject handleDeviceMgrWebClientData(HashMap dataHash) {
        String textData = null;
        String uniqueId = null;
        JSONObject jsonData = null;
        JSONObject requestJSON = null;
		String requestOperation = null;
        try {
            textData = (String) dataHash.get("TEXT_DATA");
            uniqueId = (String) dataHash.get("UNIQUE_ID");
            smLogger.log(Level.FINE, "{0} Message received from WebClient for Device Manager: {1}", new Object[]{uniqueId, textData});
            if (textData != null) {
                jsonData = new JSONObject(textData);
                Integer requestCode = (Integer) jsonData.get("RequestCode");
				ToolsJSONDataFormatter devMgrJSONFormatter = (ToolsJSONDataFormatter) dataHash.get("JSON_FORMATTER");
				// Only code 10003 reads Operation. For other codes a null operation is passed to
				// tracking. If a 10003 message has no Operation, get throws, and the method
				// returns null without counting the request.
				if (requestCode.intValue() == 10003) {
					requestOperation = (String) jsonData.get("Operation");
				}
                RemoteDeviceManagerHandler.getInstance().incrementMETrackValues(requestCode, requestOperation);
                requestJSON = createRequestDataJSON(jsonData, requestCode, devMgrJSONFormatter);
            } else {
                smLogger.log(Level.WARNING, "{0} - Received text data is null", uniqueId);
                jsonData = new JSONObject();
            }
            smLogger.log(Level.INFO, "{0} - Data to be sent to the listener : {1}", new Object[]{uniqueId, jsonData.toString()});
        } catch (Exception ex) {
            smLogger.log(Level.SEVERE, uniqueId + " - Exception while handling handleDeviceMgrWebClientData: " + textData, ex);
        }
        return requestJSON;
    }

    /**
     * requestData must be a string that itself holds JSON. A nested JSON object fails the String
     * cast, and an empty JSONObject is returned. The request id is always 1, and the formatter
     * passed in, whether shares or device manager, builds the request.
     */
    private JSONObject createRequestDataJSON(JSONObject jsonData, Integer requestCode, ToolsJSONDataFormatter sharesJsonFormatter) {
        JSONObject serverRequestJSON = new JSONObject();
        try {
            String requestDataJSONString = (String) jsonData.get("requestData");
            JSONObject requestDataJSON = new JSONObject(requestDataJSONString);
            serverRequestJSON = sharesJsonFormatter.createRequestJson(1, requestCode, requestDataJSON);
        } catch (Exception ex) {
            smLogger.log(Level.SEVERE, "Exception while createRequestDataJSON: ", ex);
        }
        return serverRequestJSON;
    }
    
}
