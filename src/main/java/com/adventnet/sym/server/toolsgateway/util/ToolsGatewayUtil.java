/*
 * A lazily created singleton of helpers for gateway messages. It sorts incoming text into JSON or
 * System Manager data, pulls the tool ID and nested response fields out of agent JSON, and reads
 * NAT and server address settings. Most methods catch their exceptions and return a default such
 * as "0", SM or null. getWebClientID and getResponseForAction instead let exceptions reach the
 * caller.
 */
package com.adventnet.sym.server.toolsgateway.util;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

public class ToolsGatewayUtil {
    private static ToolsGatewayUtil toolsUtil = null;
    private static Logger logger = Logger.getLogger("ToolsLogger");
   
    private ToolsGatewayUtil() {
       
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static ToolsGatewayUtil getInstance() {
        
        if (toolsUtil == null) {
            toolsUtil = new ToolsGatewayUtil();
        }
        return toolsUtil;
    }

    /**
     * Returns "0" when the NAT properties are absent, the key is missing, or anything throws. The
     * value must be stored as an Integer, because any other type fails the cast inside the try and
     * also yields "0".
     */
    public String getNatToolsGatewayPort() {
        Integer natGwPort = 0;
        try {
            Properties natProps = ApiFactoryProvider.getServerSettingsAPI().getNATConfigurationProperties();
            if ((natProps != null) && (natProps.get("NAT_RDS_HTTPS_PORT")!=null)) {
                natGwPort = (Integer)natProps.get("NAT_RDS_HTTPS_PORT");
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while fetching NAT tools gateway port", ex);
        }
        return String.valueOf(natGwPort);
    }

    /**
     * This will identify the Tool to which the system manager data is meant for.
     */
    public Integer checkToolForData(String textData) {
        // Text that parses as JSON takes its tool from the toolId field. Any other text is treated
        // as System Manager data.
        Integer toolID = null;
        boolean isJSONData = isJson(textData);
        if(isJSONData){
            toolID = getToolID(textData);
            logger.log(Level.FINE, "Received JSON Data - {0}", new Object[]{textData});
        }else{
            toolID = ToolConstants.ToolID.SM;
            logger.log(Level.FINE, "Received System Manager Data - {0}", new Object[]{textData});
        }
        return toolID;
    }
    
    /**
     * Any text the json-simple parser accepts counts, including arrays and bare values. getToolID
     * then fails to build a JSONObject from those and falls back to SM.
     */
    public boolean isJson(String data){
        boolean isJson=false;
        try{
            JSONParser jsonParser = new JSONParser();
            jsonParser.parse(data);
            isJson=true;
        }catch(Exception ex){
            isJson=false;
        }
        return isJson;
    }
    
    /**
     * JSONObject.get throws on a missing key, so a message without toolId ends in the catch, is
     * logged, and yields SM. A toolId sent as a string also fails the Integer cast and yields SM.
     */
    public Integer getToolID(String textData) {
        Integer toolID = ToolConstants.ToolID.SM;
        try {
            JSONObject jsonObj= new JSONObject(textData);
            if(jsonObj.get(ToolConstants.ServerRequestParams.TOOL_ID) != null) {
                toolID = (Integer) jsonObj.get(ToolConstants.ServerRequestParams.TOOL_ID);
            }
        } catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception while reading Tool Type - Tool ID - ", ex);
        }
        return toolID;
    }

    /**
     * Returns the top-level toolId of an agent response, not its responseCode. It returns null
     * when the text is not a JSON object or the field is missing or not an Integer.
     */
    public Integer getResponseCose(String textData) {
        Integer toolID = null;
        try{
            JSONObject jsonObj = new JSONObject(textData);
            toolID = (Integer)jsonObj.get(ToolConstants.AgentResponseParams.TOOL_ID);
        }catch(Exception ex){
            logger.log(Level.SEVERE, "Exception while reading Tool Type - Tool ID - ", ex);
        }
        return toolID;
    }
    
    /**
     * Follows responseMessage, then responseData, then WebClientId. The id must be a string of
     * digits, so "42" gives 42L. A missing key throws JSONException, a non-string value throws
     * ClassCastException, and non-digit text throws NumberFormatException, all to the caller.
     */
    public Long getWebClientID(JSONObject jsonObj) throws JSONException{
        JSONObject respJSON = (JSONObject) jsonObj.get("responseMessage");
        JSONObject json = (JSONObject)respJSON.get("responseData");
        String destWebClientID = (String)json.get("WebClientId");
        return Long.valueOf(destWebClientID);
    }
    
    /**
     * Same nested path as getWebClientID, ending at RequestAction, which must be a string.
     */
    public String getResponseForAction(JSONObject jsonObj) throws JSONException{
        JSONObject respJSON = (JSONObject)jsonObj.get("responseMessage");
        JSONObject json = (JSONObject)respJSON.get("responseData");
        String respForAction = (String)json.get("RequestAction");
        return respForAction;
    }
    
    /**
     * Returns null when the NAT settings or the NAT_ADDRESS key are absent, or when reading them
     * fails.
     */
    public String getNatServerName() {
       String natServerName = null;
       try {
          Properties natProps = ApiFactoryProvider.getServerSettingsAPI().getNATConfigurationProperties();
          if((natProps != null) && (natProps.get("NAT_ADDRESS")!=null)) {
              natServerName = natProps.getProperty("NAT_ADDRESS");
          }
       } catch(Exception ex) {
          logger.log(Level.SEVERE, "Exception while fetching NAT server name", ex);
       }
       return natServerName;
    }
    
    /**
     * Returns null when the server info cannot be read. A missing SERVER_FQDN key also gives null.
     */
    public String getServerFqdn() {
       String serverFqdn = null;
       try {
          Properties natProps = SyMUtil.getDCServerInfo();
          serverFqdn = natProps.getProperty("SERVER_FQDN");
       } catch(Exception ex) {
          logger.log(Level.SEVERE, "Exception while fetching server FQDN", ex);
       }
       return serverFqdn;
    }
}
