/*
 * Produces branch-office agent settings either as JSON property files or as MST files. A single
 * flag, read from the AGENTGENCONFIG table and kept in the cache, decides which creator class each
 * method uses, so every method calls isJSONGenerationEnabled first. Regeneration runs the JSON
 * creators one after another on the calling thread, while MST creators are queued on a shared
 * executor in timed batches. getAgentPropFiles returns the paths of the generated files for one
 * branch and customer.
 */
package com.me.dconpremise.server.agent;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.AgentInstallJSONCreator;
import com.adventnet.sym.server.admin.AgentInstallPropCreator;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCServerSpec;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.AgentConstants;
import com.adventnet.sym.server.agent.BranchAgentHandlerAPI;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.me.dconpremise.server.admin.BranchOfficeMSTCreator;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCPremiseBranchAgentHandler implements BranchAgentHandlerAPI {

    private static Logger mstCreationLogger = Logger.getLogger("MSTCreationLogger");

    @Override
    public boolean isJSONGenerationEnabled() {
        // The flag is read from the cache first; only on a miss is the database queried and the
        // value cached, so later calls skip the database until the cache entry is gone.
        Boolean isJSONGenEnabled = (Boolean)ApiFactoryProvider.getCacheAccessAPI().getCache("AGENT_USE_JSON_GENERATION", 1);
        if(isJSONGenEnabled == null){
            try {
                DataObject agentGenCfgDO = DataAccess.get("AGENTGENCONFIG", (Criteria) null);
                isJSONGenEnabled = (Boolean) agentGenCfgDO.getFirstValue("AGENTGENCONFIG", "USE_JSON_GENERATION");
                ApiFactoryProvider.getCacheAccessAPI().putCache("AGENT_USE_JSON_GENERATION", isJSONGenEnabled, 1);
            } catch (DataAccessException ex) {
                mstCreationLogger.log(Level.SEVERE, "Exception in getting the agent gen config DO", ex);
            }
        }
        return isJSONGenEnabled;
    }
    
    @Override
    public AgentInstallPropCreator getAgentInstallPropertyHandler(String branchID, DCServerSpec dcServerSpec, Long regenerationTime, boolean hasDistributionServer) {
        AgentInstallPropCreator agentInstallPropCreator = null;
        if(isJSONGenerationEnabled()){
            // Each creator gets a new DCServerSpec built with the MST creation logger.
            agentInstallPropCreator = new AgentInstallJSONCreator(branchID,new DCServerSpec(mstCreationLogger),regenerationTime,hasDistributionServer);
        }else{
            agentInstallPropCreator = new BranchOfficeMSTCreator(branchID,new DCServerSpec(mstCreationLogger),regenerationTime,hasDistributionServer);
        }
        return agentInstallPropCreator;
    }

    @Override
    public void regenerationAgents(String[] branchIDs, DCServerSpec dcServerSpec, Long regenerationTime, boolean isModifyDSMsts) throws Exception{
        if(isJSONGenerationEnabled()){
            // JSON creation runs synchronously, branch by branch, so this call returns only after
            // every branch's properties are written.
            for (int i = 0; i < branchIDs.length; i++) {
                AgentInstallJSONCreator agentInstallJSONCreator = new AgentInstallJSONCreator(branchIDs[i], dcServerSpec, regenerationTime, isModifyDSMsts);
                agentInstallJSONCreator.doPropertyCreation();
            }
        } else {
            WANHandler wanHandler = WANHandler.getInstance();
            int batchCount = (Integer)wanHandler.getAgentMSTParameter("BATCH_MST_COUNT");
            Long threadSleepForBatch =(Long) wanHandler.getAgentMSTParameter("BATCH_MST_THREAD_SLEEP");
            ThreadPoolExecutor executor = WANHandler.SharedExecutor.getInstance().getThreadPoolExecutor();
            for (int i = 0; i < branchIDs.length; i++) {
                // Submission only queues the creator; this method does not wait for the MST files
                // to be written.
                executor.submit(new BranchOfficeMSTCreator(branchIDs[i], dcServerSpec, regenerationTime,isModifyDSMsts));
                // After every batchCount submissions the caller sleeps threadSleepForBatch times
                // batchCount milliseconds: with a count of 5 and a sleep of 400 it pauses 2000 ms
                // after the 5th and 10th branch and logs "2 sec". A count of zero makes this
                // modulus throw ArithmeticException.
                if((i + 1) % batchCount == 0){
                    mstCreationLogger.info(batchCount+" limit has reached. Thread "+Thread.currentThread().getId()+" sleeping for "+(threadSleepForBatch * batchCount)/1000+" sec");
                    Thread.sleep(threadSleepForBatch * batchCount);
                }
            }
        }
    }

    @Override
    public Map regenerateLANAgent(Properties serverProps, Properties roProps, Properties paramProps) throws Exception {
        if(isJSONGenerationEnabled()){
            return AgentInstallJSONCreator.generateLANAgentProperties(serverProps, roProps, paramProps);
        }else{
            return BranchOfficeMSTCreator.generateLANAgentProperties(serverProps, roProps, paramProps);
        }
    }
    
    @Override
    public List getAgentPropFiles(Long branchID, Long customerID, boolean hasDSServer) {
        List<String> agentFileList = new ArrayList<>();
        String fs = File.separator;
        String clientDataDir = DCMetaDataUtil.getInstance().getClientDataDir();
        // Customer-specific agent files live under clientDataDir/customerID/agent.
        String clientDataAgentDir = clientDataDir + fs + customerID + fs + "agent";
        String agentDir = WANHandler.getInstance().getAgentDir();
        String propFileName = null;
        if(isJSONGenerationEnabled()){
            propFileName = AgentConstants.AGENTJSON;
            // In JSON mode the shared MST files from the agent directory are listed alongside the
            // JSON file; the distribution-server one is listed only when the branch has a
            // distribution server.
            agentFileList.add(agentDir+fs+AgentConstants.AGENTMST);
            if(hasDSServer){
                agentFileList.add(agentDir+fs+AgentConstants.DISTRIBUTIONSERVERAGENTMST);
            }
        }else{
            propFileName = AgentConstants.AGENTMST;
            if(hasDSServer){
                String dcMasterAgentMST = clientDataAgentDir + fs + branchID + fs + branchID + "_" + AgentConstants.DISTRIBUTIONSERVERAGENTMST;
                // In MST mode the distribution-server MST is added only if it already exists on
                // disk.
                if (ApiFactory.getFileAccessAPI().isFileExists(dcMasterAgentMST)) {
                    agentFileList.add(dcMasterAgentMST);
                }
            }
        }
        String agentPropFile = null; 
        // Branch 1 in a non-MSP setup keeps its property file directly in the customer agent
        // folder; every other branch uses its own subfolder and a branch-prefixed name, e.g.
        // customer 7, branch 3 gives .../7/agent/3/3_ followed by the file name.
        if (branchID == 1l && !CustomerInfoUtil.getInstance().isMSP()) {
            agentPropFile = clientDataAgentDir + fs + propFileName;
        } else {
            agentPropFile = clientDataAgentDir + fs + branchID + fs + branchID + "_" + propFileName;
        }
        // The property file is always appended last, after any MST files.
        agentFileList.add(agentPropFile);
        return agentFileList;
    }

}
