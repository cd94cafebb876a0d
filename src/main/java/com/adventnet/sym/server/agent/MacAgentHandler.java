/*
 * Produces the property-list settings file that a Mac agent reads, then bundles it with the agent
 * package and a readme into an in-memory zip. generateMacProperty adds the customer's Mac domain
 * settings and the Mac agent version to the caller's properties and rewrites one proxy-bypass
 * value. It then saves each remaining property as a string entry of an XML plist under the
 * customer's client-data agent folder. createMacAgentZip rebuilds the local office's plist path
 * from the same folder layout, so the file is only there after generateMacProperty has written it.
 * The zip method returns null instead of a zip when the agent package file is missing.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.ZipCreator;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MacAgentHandler {

    private static Logger logger = Logger.getLogger(MacAgentHandler.class.getName());

    /**
     * Edits the caller's Properties in place, including removing ProductVersion. A missing
     * CUSTOMERID makes Long.valueOf throw NumberFormatException before the null check below is
     * reached. The exception is caught and logged, and no plist is written.
     */
    public void generateMacProperty(Properties props) {
        
        try {
            logger.log(Level.INFO,"In MacAgentHandler.generateMacProperty method");
            String customer_id = props.getProperty("CUSTOMERID");
            props.remove("ProductVersion");

            String macagentVersion = SyMUtil.getProductProperty("macagentversion");
            Properties macDomainProps = AgentSettingsUtil.getMacAgentDetails(Long.valueOf(customer_id));
            // If the Mac details lack either key, setProperty receives null and throws
            // NullPointerException, which the catch below logs.
            props.setProperty("MAC_DOMAIN", (String) macDomainProps.get("MAC_DOMAIN"));
            props.setProperty("MAC_AD_DOMAIN", (String) macDomainProps.get("MAC_AD_DOMAIN"));
            props.setProperty("AGENTVERSION", macagentVersion);
            if (customer_id != null) {
                String serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
                String baseAgentDir = serverHome + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "agent";
                DCMetaDataUtil dcmetaUtil = DCMetaDataUtil.getInstance();
                String clientDataDir = dcmetaUtil.getClientDataDir();
                String agentDir = clientDataDir + File.separator + customer_id + File.separator + "agent";
                String plistFile=null;
                String branchId = props.getProperty("REMOTEOFFICEID");
                // The path rule matches the Linux JSON file: branch 7 gives
                // agent/7/7_serverinfo.plist and, in a multi-customer setup, the local office 1 gives
                // agent/1/1_serverinfo.plist; all other cases use agent/serverinfo.plist.
                if (branchId != null && (!branchId.equals("1") || CustomerInfoUtil.getInstance().isMSP())) {
                    plistFile = agentDir + File.separator + branchId + File.separator + branchId + "_" + "serverinfo.plist";
                } else {
                    plistFile = agentDir + File.separator + "serverinfo.plist";
                }
                // Only the exact value <local> is rewritten to local; any other bypass list passes
                // through unchanged.
                if (props.get("PROXYBYPASS") !=null && props.get("PROXYBYPASS").equals("<local>")) {
                    props.setProperty("PROXYBYPASS","local");
                }
                // Each property becomes one string entry keyed by its name. The cast assumes every
                // key is a String; a non-String key would throw ClassCastException, which is
                // caught and logged below.
                NSDictionary Person1 = new NSDictionary();
                Iterator itr=props.keySet().iterator();
                while (itr.hasNext()) {
                    String keyValue = (String)itr.next();
                    Person1.put(keyValue, props.getProperty(keyValue));
                }
                // The dictionary is serialised as an XML property list to the path chosen above.
                PropertyListParser.saveAsXML(Person1, new File(plistFile));
                logger.log(Level.INFO,"serverinfo.conf file is created in folder"+plistFile);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while creating conf file for mac ", ex);
        }

    }
    
    /**
     * Returns the zip bytes, or null when customerID is null or the agent package file is absent.
     */
    public byte[] createMacAgentZip(String customerID) {
        logger.log(Level.INFO,"In MacAgentHandler.createMacAgentZip method");
        if (customerID != null) {
            logger.log(Level.INFO,"Going to create local office mac zip");
            String fs = File.separator;
            ZipCreator zipper = new ZipCreator();
            ArrayList namePathArray = new ArrayList();
            String clientDataDir = DCMetaDataUtil.getInstance().getClientDataDir();
            String agentDir = WANHandler.getInstance().getAgentDir(); 
            // In a multi-customer setup generateMacProperty writes the local office's (1) plist in
            // the office's own folder, as agent/1/1_serverinfo.plist.
            String confFile = clientDataDir + fs + customerID + fs + "agent" + fs + (CustomerInfoUtil.getInstance().isMSP() ? "1" + fs + "1_" : "") + "serverinfo.plist";
            String pkgFile = agentDir + fs + AgentConstants.MACAGENTPKG;
            String readmeFile = agentDir + fs+"resources"+ fs +"macsetup"+fs+"README.html";
            byte[] bytesToWrite = null;
            // The try covers only building the list and the package check. If an exception occurs
            // here, it is logged and the zip is still built from whatever paths were already
            // added.
            try {
                namePathArray.add(confFile);
                namePathArray.add(pkgFile);
                namePathArray.add(readmeFile);
                // Only pkgFile is checked for existence. The plist and readme paths are added
                // without any check.
                File pListFile= new File(pkgFile);
                if(!pListFile.exists()) {
                    logger.log(Level.SEVERE,"PList File doesn't exist, hence blocking MAC Agent Download");
                    return null;
                }
                logger.log(Level.INFO,"mac zip created dynamically");
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while creating Mac Zip........... ", e);
            }

            // Entries are zipped in the order plist, package, readme, and the result of
            // createFolderZip is returned as is.
            ByteArrayOutputStream streamToWriteZip = new ByteArrayOutputStream();
            bytesToWrite = zipper.createFolderZip("", namePathArray, streamToWriteZip, true);
            return bytesToWrite;
        }
        return null;
    }
}
