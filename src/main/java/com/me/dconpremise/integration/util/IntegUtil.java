/*
 * Rewrites the web-server integration config from its template, records the integration settings,
 * and builds a base URL from stored server settings. updateIntegrationConfigurations is the main
 * path. When integration is enabled, it fills the host and protocol into the Apache and Nginx conf
 * templates through updateIntegrationConf. In all cases it stores the proxy.integration flag, then
 * regenerates the conf for whichever web server is active. saveIntegrationSettings uses
 * constructServerSettingsRow to fill an ApplnServerSettings row, adding or updating it before
 * persisting.
 */
package com.me.dconpremise.integration.util;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.devicemanagement.onpremise.start.util.NginxServerUtils;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegUtil {
    public static final String APPNAME = "app_name";
    public static final String HOST = "host";
    public static final String PORT = "port";
    public static final String PROTOCOL = "protocol";
    public static final String AUTH = "auth_key";
    public static final String ENABLE = "enable";
    public static final String REGEX = "regex";
    public static final String NGINXFOLDER = "nginx";
    public static final String APACHEFOLDER = "apache";
    public static final String CONFFOLDER = "conf";
    public static final String INTEGFILENAME = "integration.conf";

    /**
     * Shared static logger, so every instance writes to the same "IntegrationLogger" channel.
     */
    static Logger logger = Logger.getLogger("IntegrationLogger");

    public static String reloadApacheServer() throws Exception {
        logger.log(Level.INFO, "Entered into restartApacheServer Method. ");
        // Passes ".." and "restart" to the web-server utility and returns its result text
        // unchanged after logging it.
        String result = WebServerUtil.apacheHttpdInvoke("..","restart");
        logger.log(Level.INFO, "result for reloading the apache server : \n \t {0}", result);
        return result;
    }
    
    public static String reloadNginxServer() throws Exception {
        logger.log(Level.INFO, "Entered into restartNginxServer Method. ");
        String result = NginxServerUtils.reloadNginxServer();
        logger.log(Level.INFO, "result for reloading the Nginx server : \n \t {0}", result);
        return result;
    }
    
    /**
     * Reads enable, host, port, protocol and regex from the request. It sets "restart_server" to
     * true on this same JSONObject when Apache, not Nginx, is serving, so the caller must restart
     * Apache itself.
     */
    public void updateIntegrationConfigurations(JSONObject jsonObject) throws Exception {
        JSONObject requestJSON = new JSONObject();
        String serverHome = System.getProperty("server.home");
        if(serverHome != null){
            // Canonicalising removes relative segments such as ".." so the conf paths built below
            // are absolute.
            serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
        }
        
        if(jsonObject.getBoolean(IntegUtil.ENABLE)) {
            // update the apache integration conf file
            requestJSON.put("integration_file", serverHome + File.separator + IntegUtil.APACHEFOLDER + File.separator 
                    + IntegUtil.CONFFOLDER + File.separator + IntegUtil.INTEGFILENAME);
            JSONObject temp = new JSONObject();
            // The port is appended only when present and non-empty: host "h1" with port "8443"
            // gives "h1:8443", while a missing or "" port leaves just "h1".
            temp.put("host", jsonObject.getString(IntegUtil.HOST) + (jsonObject.optString(IntegUtil.PORT, "").equals("")? "":":"+jsonObject.getString(IntegUtil.PORT)));
            temp.put("protocol", jsonObject.getString(IntegUtil.PROTOCOL));

            // The keys "host" and "protocol" are the placeholder patterns searched for in the
            // template block; each value replaces them.
            requestJSON.put("replacements", temp);
            requestJSON.put("regex", jsonObject.get(IntegUtil.REGEX));
            updateIntegrationConf(requestJSON);
            
            // update the nginx integration conf file
            requestJSON.put("integration_file", serverHome + File.separator + IntegUtil.NGINXFOLDER + File.separator 
                    + IntegUtil.CONFFOLDER + File.separator + IntegUtil.INTEGFILENAME);
            updateIntegrationConf(requestJSON);
        }
        Properties properties = new Properties();
        // Stored whether or not the conf files were rewritten, so disabling only flips this flag
        // and regenerates the conf.
        properties.put("proxy.integration", String.valueOf(jsonObject.getBoolean(IntegUtil.ENABLE)));
        WebServerUtil.storeProperWebServerSettings(properties);
        
        // Only one server is handled: Nginx gets a live reload, Apache only gets new conf files
        // and waits for the caller's restart.
        if(NginxServerUtils.isNginxServerRunning())
        {
            WebServerUtil.generateWebServerConfFiles("nginx");
            reloadNginxServer();
        }
        else
        {
            WebServerUtil.generateWebServerConfFiles("apache");
            jsonObject.put("restart_server", true);
        }
    }

    /**
     * Reads "<integration_file>.template", rewrites one marked block and overwrites
     * "<integration_file>" with the result. If the template is missing, the target is left
     * untouched and only a warning is logged.
     */
    public void updateIntegrationConf(JSONObject jsonObject) throws IOException, JSONException  {
        FileReader freader = null;
        FileWriter fwriter = null;
        try {
            String integConf = jsonObject.getString("integration_file");
            String integConfTemplate = integConf + ".template";
            File sourceFile = new File(integConfTemplate);
            if (sourceFile.exists()) {
                freader = new FileReader(integConfTemplate);
                int read = 0;
                // Reads the whole template in 500-character chunks; read returns -1 only at end of
                // file, which ends the loop.
                char[] chBuf = new char[500];
                StringBuilder strBuilder = new StringBuilder();
                while ((read = freader.read(chBuf)) > -1) {
                    strBuilder.append(chBuf, 0, read);
                }
                String newConfiguration = strBuilder.toString();
                // The template must contain the regex at least once, since temp[1] is the text
                // between its first and second match. Example: "A<m>#x host<m>B" split on "<m>"
                // gives "#x host".
                String temp[] = newConfiguration.split(jsonObject.getString(IntegUtil.REGEX));
                String oldConfiguration = temp[1];
                oldConfiguration = oldConfiguration.trim();
                String replaceMent = oldConfiguration;
                JSONObject replacementJSON = jsonObject.getJSONObject("replacements");
                Iterator keys = replacementJSON.keys();
                while(keys.hasNext()){
                    String key = (String)keys.next();
                    // Keys are used as regular expressions and values as regex replacement
                    // strings, so "$" or "\" in a value is treated specially. Example: "#x host"
                    // becomes "#x h1:8443".
                    replaceMent = replaceMent.replaceAll(key, replacementJSON.getString(key));
                }
                // Removing every "#" uncomments the block: "#x h1:8443" becomes "x h1:8443".
                replaceMent = replaceMent.replaceAll("#", "");
                replaceMent = replaceMent.trim();
                // This is a literal replace of every occurrence of the original block text, so
                // "A<m>#x host<m>B" is written as "A<m>x h1:8443<m>B".
                newConfiguration = newConfiguration.replace(oldConfiguration, replaceMent);
                // Opened with append=false, so the target file is truncated and replaced in full.
                fwriter = new FileWriter(integConf, false);
                fwriter.write(newConfiguration, 0, newConfiguration.length());
            } else {
                logger.log(Level.WARNING, "Source File {0} does not exist.  ", integConf);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception in updating integration config : {0}", ex);
            // Rethrows after logging so the caller's flow stops. The finally block still closes
            // both streams and only logs close errors.
            throw ex;
        } finally {
            if (freader != null) {
                try {
                    freader.close();
                } catch (IOException ex) {
                    logger.log(Level.SEVERE, "Caught exception in while closing integration config reader : {0}", ex);
                }
            }
            if (fwriter != null) {
                try {
                    fwriter.close();
                } catch (IOException ex) {
                    logger.log(Level.SEVERE, "Caught exception in while closing integration config writer : {0}", ex);
                }
            }
        }
    }
    
    /**
     * Copies only the properties that are present onto the given row and returns that same row.
     * Absent keys leave the existing column values untouched, which lets an update change a
     * subset.
     */
    public Row constructServerSettingsRow(Row serverSettingsRow, Properties props) throws Exception {
        if (props.getProperty("app_name") != null) {
            serverSettingsRow.set("APPNAME", props.getProperty("app_name"));
        }
        if (props.getProperty("host") != null) {
            serverSettingsRow.set("SERVER", props.getProperty("host"));
        }
        if (props.getProperty("port") != null) {
            serverSettingsRow.set("PORT", props.getProperty("port"));
        }
        if (props.getProperty("protocol") != null) {
            serverSettingsRow.set("PROTOCOL", props.getProperty("protocol"));
        }
        if (props.getProperty("installationType") != null) {
            serverSettingsRow.set("INSTALLATION_TYPE", props.getProperty("installationType"));
        }
        if (props.getProperty("auth_key") != null) {
            serverSettingsRow.set("AUTHENDICATION_KEY", props.getProperty("auth_key"));
        }
        // Uses get rather than getProperty, so a non-String value such as a Boolean is still
        // copied.
        if (props.get("enable") != null) {
            serverSettingsRow.set("IS_ENABLED", props.get("enable"));
        }
        // The left-tree flag is also skipped when empty, so a blank value never overwrites the
        // stored one.
        if (props.getProperty("isShowLeftTree") != null && !props.getProperty("isShowLeftTree").equals("")) {
            serverSettingsRow.set("IS_LEFT_TREE_ENABLE", props.getProperty("isShowLeftTree"));
        }
        return serverSettingsRow;
    }

    /**
     * Looks up settings by app_name and takes the first ApplnServerSettings row. With no row it
     * builds a new one and adds it; otherwise it updates in place. DataAccess.update then persists
     * either change.
     */
    public void saveIntegrationSettings(Properties serverProps) throws Exception {
        DataObject bspDO = SolutionUtil.getInstance().getServerSettingsDO(serverProps.getProperty("app_name"));
        Row bspIntegRow = null;
        if(bspDO != null && !bspDO.isEmpty()) {
            bspIntegRow = bspDO.getFirstRow("ApplnServerSettings");
        }
        if(bspIntegRow == null) {
            bspIntegRow = new Row("ApplnServerSettings");
            bspIntegRow = constructServerSettingsRow(bspIntegRow, serverProps); 
            bspDO.addRow(bspIntegRow);
        }
        else{
            bspIntegRow = constructServerSettingsRow(bspIntegRow, serverProps);
            bspDO.updateRow(bspIntegRow);
        }
        DataAccess.update(bspDO);
    }
    
    public static String getBaseURL(Properties props) throws Exception
    {
        String host = null;
        String port = null;
        String protocol = null;
        String baseURL = null;
               
        if (props != null) {
            if(props.getProperty("SERVER")!= null) host = props.getProperty("SERVER");
            if(props.getProperty("PORT")!= null) port = props.getProperty("PORT");
            if(props.getProperty("PROTOCOL")!= null) protocol = props.getProperty("PROTOCOL");
            if((port != null) && (port.trim().length() != 0)) baseURL = protocol +("://"+host+":"+port);
                else baseURL = protocol +("://"+host);            
        }
        return baseURL;
    }
}
