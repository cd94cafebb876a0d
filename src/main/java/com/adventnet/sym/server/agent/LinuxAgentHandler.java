/*
 * Builds the settings file that a Linux agent reads, then packs it with the agent binary and a
 * readme into an in-memory zip for download. generateLinuxJSON trims the caller's agent properties
 * and adds the customer's Linux domain settings and the Linux agent version. It then writes them
 * as serverinfo.json under the customer's client-data agent folder. createLinuxAgentZip later
 * rebuilds the local office's path to that file from the same folder layout. The two methods share
 * no state, only that layout, so the JSON has to be written before a zip that includes it is
 * built.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.inventory.JSONUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.ZipCreator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class LinuxAgentHandler {

    private static Logger logger = Logger.getLogger(LinuxAgentHandler.class.getName());

    /**
     * Changes the passed Properties in place: keys are removed and Linux keys are added, so the
     * caller sees the changed set afterwards. CUSTOMERID must parse as a long. A missing or
     * non-numeric id throws inside the try, the exception is logged, and no file is written.
     */
    public void generateLinuxJSON(Properties agentProps) {
        try {
            logger.log(Level.FINE, "Generating Linux JSON with props " + agentProps);
            // Both ids are read before removeUnnecessary runs. Neither key is in its removal list,
            // so both also end up in the written JSON.
            String customerId = agentProps.getProperty("CUSTOMERID");
            String branchId = agentProps.getProperty("REMOTEOFFICEID");
            removeUnnecessary(agentProps);
            Properties linuxDomainProps = AgentSettingsUtil.getLinuxAgentDetails(Long.valueOf(customerId));
            // The casts assume getLinuxAgentDetails stores String values. If a key is missing, the
            // value is null, and Properties.setProperty throws NullPointerException on a null
            // value, which ends the method before anything is written.
            agentProps.setProperty("LINUX_DOMAIN", (String) linuxDomainProps.get("LINUX_DOMAIN"));
            agentProps.setProperty("LINUX_AD_DOMAIN", (String) linuxDomainProps.get("LINUX_AD_DOMAIN"));
            agentProps.setProperty("LINUXAGENTVERSION", SyMUtil.getProductProperty("linuxagentversion"));

            JSONUtil.getInstance();
            JSONObject jsonObj = JSONUtil.getJSONObjectFromProps(agentProps);
            DCMetaDataUtil dcmetaUtil = DCMetaDataUtil.getInstance();
            String baseAgentDir = dcmetaUtil.getClientDataParentDir() + File.separator + "agent";
            String clientDataDir = dcmetaUtil.getClientDataDir();
            String agentDir = clientDataDir + File.separator + customerId + File.separator + "agent";

            String linuxJsonFile = null;
            // Worked paths: branch 7 gives <clientData>/<customer>/agent/7/7_serverinfo.json.
            // Branch 1 or no branch outside a multi-customer setup gives agent/serverinfo.json. In
            // a multi-customer setup a given branch, 1 included, uses the per-branch form.
            if ((branchId != null && !branchId.equals("1")) || CustomerInfoUtil.getInstance().isMSP()) {
                linuxJsonFile = agentDir + File.separator + branchId + File.separator + branchId + "_" + "serverinfo.json";
            } else {
                linuxJsonFile = agentDir + File.separator + "serverinfo.json";
            }
            
            JSONUtil.getInstance().writeJSONObjectToFile(jsonObj, linuxJsonFile);

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in copying Linux Agent Bin file", ex);
        }
    }

    /**
     * Removing a key that is absent does nothing, so any subset of these keys may be present in
     * the input.
     */
    private void removeUnnecessary(Properties agentProps) {
        agentProps.remove("ProductVersion");
        agentProps.remove("AGENTVERSION");
        agentProps.remove("ALLUSERS");
        agentProps.remove("ENABLESILENT");
        agentProps.remove("ENABLEREMOTEOFFICEMGMT");
        agentProps.remove("PROXYBYPASS");
        agentProps.remove("MSIRESTARTMANAGERCONTROL");
        agentProps.remove("MAC_DOMAIN");
        agentProps.remove("MAC_AD_DOMAIN");
    }

    /**
     * Returns the zip bytes, or null when customerID is null. It packs the local office's
     * serverinfo.json.
     */
    public byte[] createLinuxAgentZip(String customerID) {
        logger.log(Level.INFO, "In LinuxAgentHandler.createLinuxAgentZip method");
        if (customerID != null) {
            logger.log(Level.INFO, "Going to create local office linux zip");
            String fs = File.separator;
            ZipCreator zipper = new ZipCreator();
            // Entries are absolute file paths, added in this order: agent binary, local office
            // serverinfo.json, readme.
            ArrayList namePathArray = new ArrayList();
            String clientDataDir = DCMetaDataUtil.getInstance().getClientDataDir();
            String agentDir = WANHandler.getInstance().getAgentDir();

            String readMeFile = agentDir + fs + "resources" + fs +"linuxsetup"+ fs+ "LINUX_README.html";

            byte[] bytesToWrite = null;
            // The binary and readme are resolved against the agent folder from WANHandler, while
            // serverinfo.json comes from the per-customer client-data folder.
            namePathArray.add(agentDir + fs + AgentConstants.LINUXAGENTBIN);
            // In a multi-customer setup generateLinuxJSON writes the local office's (1) file in
            // the office's own folder, as agent/1/1_serverinfo.json.
            namePathArray.add(clientDataDir + fs + customerID + fs + "agent" + fs + (CustomerInfoUtil.getInstance().isMSP() ? "1" + fs + "1_" : "") + "serverinfo.json");
            namePathArray.add(readMeFile);
            logger.log(Level.INFO, "mac zip created dynamically");

            ByteArrayOutputStream streamToWriteZip = new ByteArrayOutputStream();
            // The zip is assembled into streamToWriteZip. Whatever createFolderZip returns, null
            // included, is handed straight to the caller.
            bytesToWrite = zipper.createFolderZip("", namePathArray, streamToWriteZip, true);
            return bytesToWrite;
        }
        return null;
    }
}
