/*
 * Builds the JSON envelopes for gateway signalling: getGatewayEventJson makes an object with
 * "event" and, when given, "eventdata", and getGatewaySignalString wraps an object under
 * "gwSignal" and returns its text. Errors are logged, and whatever was built so far is still
 * returned.
 */
package com.adventnet.sym.server.toolsgateway.call;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RTCUtils 
{
    public static Logger rtcLogger = Logger.getLogger("RTCLogger");

    public static JSONObject getGatewayEventJson(String event, JSONObject eventData)
    {
        String sourceMethod = "RTCUtils::getGatewayEventJson";
        JSONObject signalJson = new JSONObject();
        
        try
        {
            signalJson.put("event", event);
            // With null data the "eventdata" key is left out, giving for example {"event":"x"}.
            if(eventData != null)
            {
                signalJson.put("eventdata", eventData);
            }
        }
        catch(JSONException jsex)
        {
            rtcLogger.log(Level.SEVERE, sourceMethod + " - JSONException while forming GW Signal Json.", jsex);
        }
        catch(Exception ex)
        {
            rtcLogger.log(Level.SEVERE, sourceMethod + " - Exception while forming GW Signal Json.", ex);
        }
        
        // After an exception this may be an empty or partly filled object, never null.
        return signalJson;
    }
    
    public static String getGatewaySignalString(JSONObject jsonData)
    {
        String sourceMethod = "RTCUtils::getGatewaySignalString";
        JSONObject signalJson = new JSONObject();
        try
        {
            signalJson.put("gwSignal", jsonData);
        }
        catch(Exception ex)
        {
            rtcLogger.log(Level.SEVERE, sourceMethod + " - Exception while forming signal string.", ex);
        }
        // Nests the given object, so a call with {"event":"x"} yields {"gwSignal":{"event":"x"}}.
        return signalJson.toString();
    }
}
