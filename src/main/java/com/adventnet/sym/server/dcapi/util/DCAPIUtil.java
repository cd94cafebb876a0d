/*
 * Helper for the API servlet layer that maps a request path to a module name, looks that name up
 * in a properties file under the installation's conf directory to find an executor class, and
 * builds that executor by reflection with the operation name. Replies are built as nested JSON,
 * with a status/message pair under "result" wrapped in an "operation" object, and written to the
 * servlet response as UTF-8. Errors are logged and rethrown as DCAPIException with an error code,
 * and English message strings come from the ApplicationResources bundle. One lazily created
 * instance holds the logger and the cached executor properties.
 */
package com.adventnet.sym.server.dcapi.util;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.dcapi.executor.DCAPIModuleExecutor;
import com.adventnet.sym.server.util.SyMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DCAPIUtil {

    private Logger logger = Logger.getLogger("DCAPILogger");

    private static DCAPIUtil dcApiUtil = null;
    /**
     * Filled on the first call to getModuleClassName and reused afterwards; it stays null if the
     * file could not be opened, so a later call tries again.
     */
    private Properties moduleExecutorProps = null;

    private DCAPIUtil()
    {

    }

    /**
     * Synchronized so that concurrent first callers still share one instance.
     */
    public static synchronized DCAPIUtil getInstance()
    {
        if(dcApiUtil == null)
        {
            dcApiUtil = new DCAPIUtil();
        }
        return dcApiUtil;
    }

    /**
     * Writes {"operation":{"result":{"status":...,"message":...}}} as JSON through
     * writeOutputResponse.
     */
    public void sendJSONResponse(String status, String message, String operationName,
            HttpServletResponse response) throws Exception
    {       
        JSONObject resultElement = getResultElement(status, message);       
        JSONObject outputElement = wrapOperationObject(resultElement);       
        writeOutputResponse(outputElement.toString(), response, "json", "");
                
    }
    
    /**
     * Always reports "Success". A non-null map becomes a "Details" object and the operation
     * becomes "name", both beside "result", giving
     * {"operation":{"result":{...},"Details":{...},"name":op}}. Returns null if any JSON step
     * throws.
     */
    public String getJSONResponseString(LinkedHashMap data, String message, String operation)
    {
        String response = null;
        try
        {
            String status = "Success";            
            JSONObject resultElement = getResultElement(status, message);
            
            if(data != null)
            {
                convertToElements(data,resultElement);
            }
            
            // Adds "name" to the same object in place, so the returned reference is not needed.
            getResultElement(resultElement, operation);
            
            return wrapOperationObject(resultElement).toString();

        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
        return response;
    }

    public JSONObject getResultElement(String status, String message) throws JSONException
    {
        JSONObject resultObj = new JSONObject();
        resultObj.put("status",status);
        resultObj.put("message",message);
        
        JSONObject result = new JSONObject();
        result.put("result",resultObj);
        return result;      
    }

    public JSONObject getResultElement(JSONObject result, String operation) throws JSONException
    {
        result = result.put("name",operation);        
        return result;
    }

    public JSONObject wrapOperationObject(JSONObject resultElement) throws JSONException
    {
        JSONObject operationObj = new JSONObject();
        operationObj.put("operation",resultElement);
        return operationObj;
    }

    /**
     * The format selects the Content-Type: "json" is sent as text/plain, "html" as text/html, and
     * anything else as text/xml. The writer is closed after printing, so this must be the last
     * write to the response.
     */
    public void writeOutputResponse(String output,HttpServletResponse response, String format,
            String requestFrom) throws Exception
    {
        logger.log(Level.INFO,("Response JSON sent : "+output));
        if("json".equalsIgnoreCase(format))
        {
            response.setHeader("Content-Type", "text/plain;charset=UTF-8");
        }
        else if("html".equalsIgnoreCase(format))
        {
            response.setHeader("Content-Type", "text/html;charset=UTF-8");
        }
        else
        {
            response.setHeader("Content-Type", "text/xml;charset=UTF-8");
        }
        response.setCharacterEncoding("UTF-8");
        PrintWriter pout = response.getWriter();
        pout.print(output);
        pout.close();

    }

    /**
     * Returns the first path segment after the leading character. For example,
     * "/inventory/computers/5" gives "inventory" and "/inventory" gives "inventory". Null or empty
     * input gives "".
     */
    public String getModuleFromPath(String reqPath)
    {   
        
        String module = "";
        if((reqPath != null) && (!reqPath.equals("")))
        {
            reqPath = reqPath.substring(1);           
            if(reqPath.indexOf("/") != -1)
            {
                module = reqPath.substring(0,reqPath.indexOf("/"));
            }
            else
            {
                module = reqPath;
            }          
        }
        return module;
    }

    public String getModuleClassName(String module)
    {
        // Reads the properties file once. If opening or reading fails, "" is returned, and a
        // module with no entry gives null.
        if(moduleExecutorProps == null)
        {
            FileInputStream fipStream = null;
            try
            {
                fipStream = new FileInputStream(SyMUtil.getInstallationDir()+File.separator+"conf"+
                        File.separator+"DCAPIModuleExecutors.properties");
                moduleExecutorProps = new Properties();
                moduleExecutorProps.load(fipStream);
            }
            catch(Exception e)
            {
                return "";
            }
            finally {
                if (fipStream != null) {
                    try {
                        fipStream.close();
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE, "Exception when trying to close file input stream when getting module class name for - " + module, ex);
                    }
                }
            }
        }
        return moduleExecutorProps.getProperty(module);
    }
    
    /**
     * The named class must have a public constructor taking one String, which receives the
     * operation name, and must be a DCAPIModuleExecutor. Otherwise the reflection or the cast
     * throws to the caller.
     */
    public DCAPIModuleExecutor getModuleExecutor(String moduleClassName, String operationName) 
            throws Exception
    {
        Class execClass = Class.forName(moduleClassName);
        Class[] constructorArgsType = new Class[]{String.class};
        Constructor classConstructor = execClass.getConstructor(constructorArgsType); 
        Object[] constructorArgs = new Object[]{ operationName };
        return (DCAPIModuleExecutor)classConstructor.newInstance(constructorArgs);
    }

    /**
     * Skips the first segment, the module, and returns the rest. For example,
     * "/inventory/computers/5" gives [computers, 5]. Empty segments from doubled slashes are
     * dropped by the tokenizer.
     */
    public ArrayList<String> getURLTokenList(String reqPath)
    {
        ArrayList<String> urlTokenList = new ArrayList<String>();
        StringTokenizer token = new StringTokenizer(reqPath,"/");
        if(token.hasMoreTokens())
        {
            token.nextToken(); //removing module name
            while(token.hasMoreTokens())
            {
                urlTokenList.add(token.nextToken());
            }
        }
        return urlTokenList;
    }
    
    /**
     * Scalar values are stringified into one shared object. A HashMap value starts a fresh object
     * filled from that map, so entries added before it are no longer under "Details". A null value
     * makes getClass throw, and the catch stores "" for that key. "Details" is put again after
     * each entry, so it always points at the current object.
     */
    public void convertToElements(LinkedHashMap data, JSONObject resultElement) throws JSONException
    {
        JSONObject resultObj = new JSONObject();
        Iterator i = data.keySet().iterator();
        while(i.hasNext())
        {
            Object key = i.next();
            Object value = data.get(key);            
            try
            {
                if( value.getClass().isInstance(new HashMap()) ){
                    resultObj = new JSONObject();
                    dumpValuesInObject((HashMap) value, resultObj);
                    resultElement.put("Details",resultObj);
                }else{
                    resultObj.put(String.valueOf(key), String.valueOf(value));
                    resultElement.put("Details",resultObj);                    
                }            
            }
            catch(Exception ee)
            {
                resultObj.put(String.valueOf(key),"");
                resultElement.put("Details",resultObj);
            }
        }
    }
    /**
     * Keys are cast to String and a null value becomes "". A non-String key throws, the exception
     * is printed, and the entries put before it remain.
     */
    private void dumpValuesInObject(HashMap hashMap,JSONObject resultObj) {
        try {
            Iterator i = hashMap.keySet().iterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                Object value = hashMap.get(key);
                String valueStr = "";
                if (value != null) {
                    valueStr = String.valueOf(value);
                }
                resultObj.put(key, valueStr);
            }

        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
    
    /**
     * Logs and then always throws, so callers never continue past this call normally.
     */
    public void logAndThrowAPIException(Level logLevel, String message, int errorCode)
            throws DCAPIException
    {
        logger.log(logLevel,message);
        throw new DCAPIException(message, errorCode);
    }

    /**
     * The thrown message joins the caller's text and the cause's message with " - ", e.g. "Query
     * failed - timeout".
     */
    public void logAndThrowAPIException(Level logLevel, String message, Exception e,
            int errorCode) throws DCAPIException
    {
        e.printStackTrace();
        logger.log(logLevel,message, e);
        throw new DCAPIException( message+" - "+e.getMessage(), errorCode);
    }       
    
    /**
     * Uses the exception's own message as the reply text.
     */
    public void sendErrorResponse(String status, Exception ex, String operationName, HttpServletResponse response) throws Exception {
        sendJSONResponse(status, ex.getMessage(), operationName, response);
    }
    
    public void sendErrorResponse(String status, String message, String operationName, HttpServletResponse response) throws Exception {
        sendJSONResponse(status, message, operationName, response);
    }
    
    /**
     * Always resolves against the en_US bundle whatever the request's locale, then fills {0}, {1}
     * and further placeholders from args. A missing key or bad pattern is logged and yields null,
     * and the request locale is reset in every case.
     */
    public String getEnglishString(String key, Object... args) {
        try {
            Locale locale = new Locale("en", "US");
            ResourceBundle bundle = I18N.getResourceBundleFromCache("ApplicationResources", locale);
            String val = bundle.getString(key);
            return MessageFormat.format(val, args);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error while Retrieving I18N message",e);
            return null;
        } finally {
            I18N.resetRequestLocale();
        }
    }
}
