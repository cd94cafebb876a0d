/*
 * Wraps org.json lookups so that a missing or mistyped key yields a caller-supplied default
 * instead of an exception. Each failure is logged twice: the key and message at info, then the
 * stack trace at error. It also copies a Properties set into a JSONObject with lower-cased keys,
 * lists an object's keys, and writes indented JSON through the file-access API. Most members are
 * static and share only the logger and the source-class label; the lazily built instance is needed
 * just for writeJSONObjectToFile.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.fileaccess.ApiFactory;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil
{
    /**
     * Set on the first getInstance call and reused afterwards; the instance holds no state of its
     * own.
     */
    private static JSONUtil jsonUtil = null;
    private static String sourceClass = "jsonUtil";
    private static Logger logger = Logger.getLogger("InventoryLog");
        
    public static JSONUtil getInstance(){
    	if(jsonUtil == null){
    		jsonUtil = new JSONUtil();
    	}
    	return jsonUtil;
    }
    
    /**
     * Returns the value under key as a JSONObject. A missing key or a non-object value makes
     * org.json throw JSONException, and defaultValue is returned instead. Any other exception,
     * such as a NullPointerException from a null inputJSON, also returns defaultValue.
     */
    public static JSONObject getJSONObject(JSONObject inputJSON , String key, JSONObject defaultValue){
        String sourceMethod = "getJSONObject";
        try
        {
            JSONObject jsonObject = inputJSON.getJSONObject(key);
            return jsonObject;
        }
        catch(org.json.JSONException e)
        {
            SyMLogger.info(logger, sourceClass, sourceMethod, "JSONException occurred while getting JSONObject for the key : " + key + "\t" + e.getMessage());
            // The info line above carries the key and message; this error line adds the stack
            // trace.
            SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException occurred while getting JSONObject for the key : " , e);
            return defaultValue;
        }
        catch(Exception e)
        {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Exception occurred while getting JSONObject for the key : " + key + "\t" + e.getMessage());
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while getting JSONObject for the key : " , e);
            return defaultValue;
        }
    }
    
    /**
     * Follows the same pattern as getJSONObject but expects an array. For example, a key holding a
     * string returns defaultValue rather than throwing.
     */
    public static JSONArray getJSONArray(JSONObject inputJSON , String key, JSONArray defaultValue ){
        String sourceMethod = "getJSONArray";
        try
        {
            JSONArray jsonArray = inputJSON.getJSONArray(key);
            return jsonArray;
        }
        catch(org.json.JSONException e)
        {
            SyMLogger.info(logger, sourceClass, sourceMethod, "JSONException occurred while getting JSONArray for the key : " + key + "\t" + e.getMessage());
            SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException occurred while getting JSONArray for the key : " , e);
            return defaultValue;
        }
        catch(Exception e)
        {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Exception occurred while getting JSONArray for the key : " + key + "\t" + e.getMessage());
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while getting JSONArray for the key : " , e);
            return defaultValue;
        }
    }
    
     /**
      * Returns the stored value as is, whatever its type. A missing key or a null inputJSON
      * returns defaultValue instead.
      */
     public static Object getJSONValue(JSONObject inputJSON , String key, Object defaultValue)
    {
        String sourceMethod = "getJSONValue";
        try
        {
            Object jsonValue = inputJSON.get(key);
            return jsonValue;
        }
        catch(org.json.JSONException e)
        {
            SyMLogger.info(logger, sourceClass, sourceMethod, "JSONException occurred while getting JSONValue for the key : " + key + "\t" + e.getMessage());
            SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException occurred while getting JSONValue for the key : " , e);
            return defaultValue;
        }
        catch(Exception e)
        {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Exception occurred while getting JSONValue for the key : " + key + "\t" + e.getMessage());
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while getting JSONValue for the key : " , e);
            return defaultValue;
        }
    }
     
    /**
     * Copies each enumerated property into a new JSONObject under its lower-cased name. Names that
     * differ only in case collapse into one entry, and the last one enumerated wins; for example,
     * "Name" and "NAME" both become "name". A failing put is logged and skipped, so the remaining
     * keys are still copied.
     */
    public static JSONObject getJSONObjectFromProps(Properties props){
        String sourceMethod = "getJSONObjectFromProps";
    	Enumeration enumeratorKey = props.propertyNames();
        JSONObject jsonObj = new JSONObject();
        while(enumeratorKey.hasMoreElements()){
             String key = enumeratorKey.nextElement().toString();
            try
            {
                jsonObj.put( key.toLowerCase() , props.get(key));
            }
            catch(JSONException ex)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "JSON Exception occurred for the key " + key, ex);
            }
        }
    	return (jsonObj);
    }
    
    public void writeJSONObjectToFile(JSONObject jsonObj, String file){
        String sourceMethod = "writeJSONObjectToFile";
        try
        {
            // toString(4) indents each nested level by four spaces, and getBytes uses the platform
            // default charset. A failure is only logged, so the caller gets no signal that the
            // write failed.
            ApiFactory.getFileAccessAPI().writeFile(file , jsonObj.toString(4).getBytes());
        }
        catch (Exception ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in writing the json object to Json file " + file, ex);
        }
    }
    
    /**
     * Returns the keys in iterator order. An object with no keys returns null, not an empty array.
     * The array is sized from length() before iterating, so each key fills one slot.
     */
    public static String[] getNames(JSONObject jsonObject)
    {
        int length = jsonObject.length();
        if (length == 0) 
        {
            return null;
        }
        Iterator iterator = jsonObject.keys();
        String[] names = new String[length];
        int i = 0;
        while (iterator.hasNext()) 
        {
            names[i] = (String) iterator.next();
            i += 1;
        }
        return names;
    }
}
