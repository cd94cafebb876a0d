/*
 * Implements the branch agent contract with JSON output throughout. Each branch gets an
 * AgentInstallJSONCreator, and LAN regeneration calls that class's static generator. File listing
 * builds paths under the customer's client-data agent folder and the WAN agent directory. Bulk
 * regeneration goes through getAgentInstallPropertyHandler, so a change there also changes what
 * regenerationAgents writes.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.sym.server.admin.AgentInstallJSONCreator;
import com.adventnet.sym.server.admin.AgentInstallPropCreator;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCServerSpec;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DCBranchAgentHandlerImpl implements BranchAgentHandlerAPI {

    @Override
    public boolean isJSONGenerationEnabled() {
        return Boolean.TRUE;
    }

    @Override
    public AgentInstallPropCreator getAgentInstallPropertyHandler(String branchID, DCServerSpec dcServerSpec, Long regenerationTime, boolean hasDistributionServer) {
        AgentInstallPropCreator agentInstallPropCreator = new AgentInstallJSONCreator(branchID, dcServerSpec, regenerationTime, hasDistributionServer);
        return agentInstallPropCreator;
    }

    @Override
    public void regenerationAgents(String[] branchIDs, DCServerSpec dcServerSpec, Long regenerationTime, boolean isModifyDSProps) throws Exception {
        for (int i = 0; i < branchIDs.length; i++) {
            AgentInstallPropCreator agentInstallPropCreator = getAgentInstallPropertyHandler(branchIDs[i], dcServerSpec, regenerationTime, isModifyDSProps);
            agentInstallPropCreator.doPropertyCreation();
        }
    }

    @Override
    public Map regenerateLANAgent(Properties serverProps,Properties roProps,Properties paramProps) throws Exception {
        Map lanGenMap = AgentInstallJSONCreator.generateLANAgentProperties(serverProps, roProps, paramProps);
        return lanGenMap;
    }

    @Override
    public List getAgentPropFiles(Long branchID, Long customerID, boolean hasDSServer) {
        // Holds two or three paths: the branch's JSON file, the agent MST file, and the
        // distribution server MST only when hasDSServer is true.
        ArrayList<String> agentFileList = new ArrayList<>();
        String fs = File.separator;
        String clientDataDir = DCMetaDataUtil.getInstance().getClientDataDir();
        String clientDataAgentDir = clientDataDir + fs + customerID + fs + "agent";
        String agentDir = WANHandler.getInstance().getAgentDir();
        String agentPropFile = null;
        // The local office ID is looked up only when the setup is neither MSP nor SAS; otherwise
        // it stays null and the MSP/SAS checks below choose the path.
        Long localOfficeID =  null;
        if(! CustomerInfoUtil.getInstance().isMSP() && !CustomerInfoUtil.isSAS) {
            localOfficeID =  BranchOfficeUtil.getLocalOfficeID();
        }
        // MSP, SAS, or any branch other than the local office uses a per-branch file: for customer
        // 5 and branch 7 the path is clientDataDir/5/agent/7/7_ followed by AGENTJSON. The local
        // office, or a null local office ID, uses AGENTJSON directly under clientDataDir/5/agent.
        if ((localOfficeID != null && !branchID.equals(localOfficeID)) || CustomerInfoUtil.getInstance().isMSP() || CustomerInfoUtil.isSAS)  {
             agentPropFile = clientDataAgentDir + fs + branchID + fs + branchID + "_" + AgentConstants.AGENTJSON;
        } else {
            agentPropFile = clientDataAgentDir + fs + AgentConstants.AGENTJSON;
        }
        agentFileList.add(agentPropFile);
        agentFileList.add(agentDir + fs + AgentConstants.AGENTMST);
        if (hasDSServer) {
            agentFileList.add(agentDir + fs + AgentConstants.DISTRIBUTIONSERVERAGENTMST);
        }
        return agentFileList;
    }
}
