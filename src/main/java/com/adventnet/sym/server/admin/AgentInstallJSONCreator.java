/*
 * Builds the JSON install descriptor that remote-office agents read, and returns the same values
 * as flat properties. generateAgentInstallProps gathers server, optional distribution-server, DS
 * auth, remote-office and WAN agent properties into one JSON object and writes it under a
 * per-branch folder. addDSInfoProps later rebuilds that same path to stamp the auth key and the
 * file's checksum onto an XML property set. generateLANAgentProperties writes a smaller LAN
 * variant at the customer agent folder and reports success in a map instead of throwing.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.sym.server.agent.AgentConstants;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.msi.MSTLogHandler;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.som.BranchOfficeWebclientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.json.JSONObject;

public class AgentInstallJSONCreator extends AgentInstallPropCreator {

    public AgentInstallJSONCreator(String branchId, DCServerSpec dcServerSpec, Long regenerationTime, boolean isModifyDSMsts) {
        super(branchId, dcServerSpec, regenerationTime, isModifyDSMsts);
    }

    @Override
    public Properties generateAgentInstallProps(Properties paramProps, Properties serverProps, Properties roProps) throws SyMException {
        // These lookups cast without checks, so a missing HAS_MASTERAGENT unboxes null and throws
        // outside the try, escaping without the SyMException wrapper.
        String branchOfficeName = (String) paramProps.get("BRANCH_OFFICE_NAME");
        Long branchIDLong = (Long) paramProps.get("BRANCH_OFFICE_ID");
        boolean hasDSServer = (Boolean) paramProps.get("HAS_MASTERAGENT");
        Properties agentProperties = new Properties();
        try {
            JSONObject remoteOfficeJSON = new JSONObject();
            // CUSTOMER_ID must be stored as a String here, since getProperty ignores non-String
            // values; generateLANAgentProperties instead casts it to Long.
            Long customerID = Long.parseLong(paramProps.getProperty("CUSTOMER_ID"));

            remoteOfficeJSON.put("ServerInfoProps", new JSONObject(serverProps));
            // roProps is changed before it is serialized, so USEJSON and the auth key reach both
            // the JSON and the returned properties.
            roProps.setProperty("USEJSON", String.valueOf(Boolean.TRUE));
            if (hasDSServer) {
                Properties dsAgentProperties = getDistributionServerMSIProperies(paramProps);
                remoteOfficeJSON.put("DSProps", new JSONObject(dsAgentProperties));
            }

            Properties authProperties = getDSAuthProperties(branchIDLong, customerID);
            remoteOfficeJSON.put("DSAuthProps", new JSONObject(authProperties));

            // The auth key is VALUE2 of the DS auth properties; addDSInfoProps derives it the same
            // way.
            String remoteOfficeAuthKey = authProperties.getProperty("VALUE2");
            roProps.setProperty("REMOTEOFFICEAUTHKEY", remoteOfficeAuthKey);

            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            metaDataUtil.addParamsToDSInfoXML(roProps);

            remoteOfficeJSON.put("RemoteOfficeProps", new JSONObject(roProps));

            agentProperties = getWANAgentProperties(paramProps);
            remoteOfficeJSON.put("AgentProps", new JSONObject(agentProperties));
            // For branch 5 this gives agentDir/5/5_ followed by AGENTJSON; addDSInfoProps must
            // build the identical path to find the file.
            String wanAgentJSONPath = BranchOfficeUtil.getAgentDir(customerID) + File.separator + branchIDLong + File.separator + branchIDLong + "_" + AgentConstants.AGENTJSON;
            ApiFactoryProvider.getFileAccessAPI().writeFile(wanAgentJSONPath, remoteOfficeJSON.toString(4).getBytes());
            // Success rests only on the file existing after the write.
            propGenerateStatus = ApiFactoryProvider.getFileAccessAPI().isFileExists(wanAgentJSONPath);
        } catch (Exception e) {
            propGenerateStatus = Boolean.FALSE;
            throw new SyMException(1001, "Exception in generating agent installation property", e);
        }
        // Because roProps is merged last, its keys override same-named keys from serverProps and
        // the agent properties.
        agentProperties.putAll(serverProps);
        agentProperties.putAll(roProps);

        mstCreationLogger.log(Level.INFO, "WAN Agent of Remote Office Name : {0} mst generated status  : {1} ", new Object[]{branchOfficeName, propGenerateStatus});
        // Reached only when no exception occurred, so a failed generation is not written to the
        // MST access log.
        MSTLogHandler.getInstance().logMSTAccessStatus(branchIDLong, branchOfficeName, false, false, SyMUtil.getCurrentTimeWithDate(), propGenerateStatus);
        return agentProperties;
    }

    @Override
    public void addDSInfoProps(Properties xmlProps) {

        // Both ids are parsed outside the try, so a missing or non-numeric value throws to the
        // caller.
        Long customerID = Long.parseLong(xmlProps.getProperty("CUSTOMERID"));
        String branchIDLong = xmlProps.getProperty("REMOTEOFFICEID");

        xmlProps.put("USEJSON", String.valueOf(Boolean.TRUE));
        try {
            Properties authProperties = getDSAuthProperties(Long.parseLong(branchIDLong), customerID);
            String remoteOfficeAuthKey = authProperties.getProperty("VALUE2");
            xmlProps.put("REMOTEOFFICEAUTHKEY", remoteOfficeAuthKey);
        } catch (Exception e) {
            mstCreationLogger.log(Level.SEVERE, "Exception while generating RemoteofficeAuthKey ", e);
        }

        String agentCheckSuM = (String) xmlProps.get("AGENT_MSI_CHECKSUM");
        // The JSON checksum is added only when an MSI checksum is already present.
        if (agentCheckSuM != null) {
            String jsonFilePathUrl = BranchOfficeUtil.getAgentDir(customerID) + File.separator + branchIDLong + File.separator + branchIDLong + "_" + AgentConstants.AGENTJSON;
            // Makes sure the table holds an entry for this file before its value is read back.
            BranchOfficeWebclientUtil.checkAndSetCheckSumValueTable(jsonFilePathUrl);
            String checksumValue = BranchOfficeWebclientUtil.getCheckSumValueFromTable(jsonFilePathUrl);
            xmlProps.put("JSON_CHECKSUM", checksumValue);
        }
    }

    /**
     * Unlike the WAN path, this writes one file at the customer agent folder, not per branch,
     * carries no DS or auth sections, and reports write failures through IS_LAN_PROP_GENERATED
     * instead of throwing.
     */
    public static Map generateLANAgentProperties(Properties serverProps, Properties roProps, Properties paramProps) throws Exception {

        boolean isLANPropGenerated = Boolean.TRUE;
        Long customerID = (Long) paramProps.get("CUSTOMER_ID");
        Long branchIDLong = (Long) paramProps.get("BRANCH_OFFICE_ID");
        String branchOfficeName = (String) paramProps.get("BRANCH_OFFICE_NAME");

        Properties lanAgentProps = getLANAgentProperties(paramProps);
        // Set before the JSON is built, so both the file and the returned properties carry these
        // overrides.
        lanAgentProps.setProperty("DATA_TRANSFER_RATE", "0");
        lanAgentProps.setProperty("PROXYBYPASS", "");
        try {
            JSONObject remoteOfficeJSON = new JSONObject();

            remoteOfficeJSON.put("ServerInfoProps", new JSONObject(serverProps));
            remoteOfficeJSON.put("RemoteOfficeProps", new JSONObject(roProps));
            remoteOfficeJSON.put("AgentProps", new JSONObject(lanAgentProps));

            String wanAgentJSONPath = BranchOfficeUtil.getAgentDir(customerID) + File.separator + AgentConstants.AGENTJSON;
            ApiFactoryProvider.getFileAccessAPI().writeFile(wanAgentJSONPath, remoteOfficeJSON.toString(4).getBytes());
            isLANPropGenerated = ApiFactoryProvider.getFileAccessAPI().isFileExists(wanAgentJSONPath);
        } catch (Exception ex) {
            // The exception is swallowed; the caller sees only the false flag, and the properties
            // are still merged and returned.
            isLANPropGenerated = Boolean.FALSE;
        }

        lanAgentProps.putAll(serverProps);
        lanAgentProps.putAll(roProps);

        HashMap lanResultMap = new HashMap();
        lanResultMap.put("IS_LAN_PROP_GENERATED", isLANPropGenerated);
        lanResultMap.put("LAN_PROPERTIES", lanAgentProps);

        mstCreationLogger.log(Level.INFO, "LAN Agent of Remote Office Name : {0} mst generated status  : {1} ", new Object[]{branchOfficeName, isLANPropGenerated});
        MSTLogHandler.getInstance().logMSTAccessStatus(branchIDLong, branchOfficeName, false, false, SyMUtil.getCurrentTimeWithDate(), isLANPropGenerated);

        return lanResultMap;
    }
}
