/*
 * Builds outgoing request JSON and checks incoming agent responses for a single tool. Each
 * instance is bound at construction to one toolId, with message version 1.0. createRequestJson
 * stamps that toolId into every request. isValidResponse accepts only responses whose top-level
 * toolId and response code both belong to that tool. Each request gets its id from
 * createRequestJson's argument.
 */
package com.adventnet.sym.server.toolsgateway.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ToolsJSONDataFormatter {

    private static ToolsJSONDataFormatter toolsJsonDataFormatter = null;
    private Logger toolLogger;
    private double messageVersion;
    private int toolId;

    public ToolsJSONDataFormatter(int toolId, int requestId, Logger toolLogger) {
        this.messageVersion = 1.0;
        this.toolId = toolId;
        this.toolLogger = toolLogger;
    }

    /**
     * This method will create request JSON object for ToolsGatewayServerHandler
     */
    public JSONObject createRequestJson(int requestId, int requestCode, JSONObject requestData) {
        // Produces {messageVersion:1.0, toolId, requestId, requestMessage:{requestCode,
        // requestData}}. If a put throws, the partly filled object is still returned. A null
        // requestData leaves the requestData key out, because org.json drops null values.
        String sourceMethod = "ToolsJSONDataFormatter::createRequestJson";
        JSONObject requestJson = null;
        try {
            requestJson = new JSONObject();
            JSONObject requestMessageJson = new JSONObject();

            requestJson.put(ToolConstants.ServerRequestParams.MESSAGE_VERSION, this.messageVersion);
            requestJson.put(ToolConstants.ServerRequestParams.TOOL_ID, this.toolId);
            requestJson.put(ToolConstants.ServerRequestParams.REQUEST_ID, requestId);
            requestMessageJson.put(ToolConstants.ServerRequestParams.REQUEST_CODE, requestCode);
            requestMessageJson.put(ToolConstants.ServerRequestParams.REQUEST_DATA, requestData);
            requestJson.put(ToolConstants.ServerRequestParams.REQUEST_MESSAGE, requestMessageJson);
        } catch (Exception ex) {
            toolLogger.log(Level.SEVERE, sourceMethod + " - Exception while creating server request json", ex);
        }
        return requestJson;
    }

    /**
     * The response code carries the tool in its thousands digit and a result in 300 to 999. For
     * tool 5, code 5300 or 5999 passes, while 5200 and 6300 fail. The top-level toolId must also
     * match. Missing or non-integer fields throw inside the try and give false.
     */
    public boolean isValidResponse(JSONObject jsonResponse) {
        String sourceMethod = "ToolsJSONDataFormatter::isValidResponse";
        boolean isValid;
        try {
            int toolId = jsonResponse.getInt(ToolConstants.AgentResponseParams.TOOL_ID);
            JSONObject respMessageJson = jsonResponse.getJSONObject(ToolConstants.AgentResponseParams.RESPONSE_MESSAGE);
            int responseCode = respMessageJson.getInt(ToolConstants.AgentResponseParams.RESPONSE_CODE);
            if (toolId == this.toolId && responseCode/1000 == this.toolId && (responseCode % 1000) >= 300 && (responseCode % 1000) <= 999) {
                isValid = true;
            } else {
                isValid = false;
            }
        } catch (Exception ex) {
            toolLogger.log(Level.SEVERE, sourceMethod + " - Exception while checking if the received data is valid", ex);
            isValid = false;
        }
        return isValid;
    }
}
