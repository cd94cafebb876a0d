/*
 * Builds the per-branch-office agent install properties and writes them into MST files for the WAN
 * agent, the optional distribution-server agent and the LAN agent. It plugs into
 * AgentInstallPropCreator: run calls the inherited doPropertyCreation, and the pre-, post- and
 * generate overrides supply the branch-specific steps. Each agent's properties are layered from
 * agent defaults, server and office settings, and the branch's VALUE1/VALUE2 auth values. The MST
 * is generated against an MSI, sometimes through a temporary copy. Every result is recorded
 * through MSTLogHandler, and the auth values are stripped from logged property sets.
 */
package com.me.dconpremise.server.admin;

import com.adventnet.sym.server.admin.AgentInstallPropCreator;
import com.adventnet.sym.server.admin.DCServerSpec;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.AgentConstants;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.msi.MSTLogHandler;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.dconpremise.server.authentication.DCAPIKeyImpl;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

public class BranchOfficeMSTCreator extends AgentInstallPropCreator implements Runnable {

    /**
     * Read from WAN parameters once per instance at construction and used as the post-generation
     * sleep in milliseconds.
     */
    Long threadSleepInterval = (Long) WANHandler.getInstance().getAgentMSTParameter("THREAD_INTERVAL");

    public BranchOfficeMSTCreator(String branchID, DCServerSpec dcServerSpec, Long regenerationTime, boolean isModifyDSMsts) {
        super(branchID, dcServerSpec, regenerationTime, isModifyDSMsts);
    }

    @Override
    public void run() {
        doPropertyCreation();
    }

    /**
     * Sets "USEJSON" and then, only when isModifyDSMsts is set, writes the DS MST at
     * "<agentDir>/<id>/<id>_<DS MST name>", for example ".../42/42_<name>" for branch 42.
     * Otherwise it returns true without writing anything. CUSTOMER_ID must be a numeric String and
     * BRANCH_OFFICE_ID a Long object.
     */
    private boolean generateDSInstallProps(Properties dsAgentProperties, Properties branchProps) throws SyMException
    {
        Long customerID = Long.parseLong(branchProps.getProperty("CUSTOMER_ID"));
        Long branchIDLong = (Long)branchProps.get("BRANCH_OFFICE_ID");
        String branchOfficeName = (String)branchProps.get("BRANCH_OFFICE_NAME");
        Properties agentPathProperties = WANHandler.getInstance().getAgentMSIFilesToProperties(Boolean.TRUE, isModifyDSMsts);
        String newDistributionServerMSIPath = agentPathProperties.getProperty("DSAGENTMSIPATH");
        String distributionServerMSTPath = BranchOfficeUtil.getAgentDir(customerID) + File.separator + branchIDLong + File.separator + branchIDLong + "_" + AgentConstants.DISTRIBUTIONSERVERAGENTMST;
        addDSInfoProps(dsAgentProperties);
        //  Distribution Server MST Generation
        boolean dsGenerateStatus = Boolean.TRUE;
        if (isModifyDSMsts) {
            // The MSI is modified through a temporary copy. A null path means the copy failed, and
            // the status is then recorded as false.
            String tempDistributionServerMSIPath = WANHandler.getInstance().copyMSIToTempDirPath(newDistributionServerMSIPath);
            mstCreationLogger.fine(branchID + " Dist server Temporary file name " + tempDistributionServerMSIPath);
            if (tempDistributionServerMSIPath == null) {
                mstCreationLogger.info(branchID + " Copying original MSI to client-data/temp dir path failed..");
                dsGenerateStatus = Boolean.FALSE;
            } else {
                dsGenerateStatus = WinAccessProvider.getInstance().ModifyMSIProperty(dsAgentProperties, newDistributionServerMSIPath, tempDistributionServerMSIPath, distributionServerMSTPath);
            }
            MSTLogHandler.getInstance().logMSTAccessStatus(branchIDLong, branchOfficeName, true, false, SyMUtil.getCurrentTimeWithDate(), dsGenerateStatus);
            // Runs after the status is logged, and a failed delete is only logged, so a leftover
            // temp file never changes the returned status.
            try {
                // Deleting the temp MSI File
                ApiFactory.getFileAccessAPI().deleteFile(tempDistributionServerMSIPath);
            } catch (Exception ex) {
                mstCreationLogger.log(Level.SEVERE, "Exception while deleting the temp file " + tempDistributionServerMSIPath, ex);
            }
            mstCreationLogger.log(Level.INFO, "Distribution Server of Remote Office Name : {0} mst generated status  : {1} ", new Object[]{branchOfficeName, dsGenerateStatus});
        }

        return dsGenerateStatus;
    }
    @Override
    public Properties generateAgentInstallProps(Properties paramProps, Properties serverPorps, Properties roProps) throws SyMException {
        String branchOfficeName = (String)paramProps.get("BRANCH_OFFICE_NAME");       
        //Distribution Server Props
        Long customerID = Long.parseLong(paramProps.getProperty("CUSTOMER_ID"));
        Long branchIDLong = (Long) paramProps.get("BRANCH_OFFICE_ID");
        boolean hasDSServer = (Boolean) paramProps.get("HAS_MASTERAGENT");
        boolean dsGenerateStatus = Boolean.TRUE;
        Properties authProps = new DCAPIKeyImpl().getDSAuthProperties(branchIDLong,customerID);
        // Mutates the caller's server properties so office values override server values with the
        // same key. Both agent property sets below then see the merged result.
        serverPorps.putAll(roProps);
        if (hasDSServer) {
            Properties dsAgentProperties = getDistributionServerMSIProperies(paramProps);
            // Layering order decides precedence: DS defaults first, then server and office values,
            // then auth values last.
            dsAgentProperties.putAll(serverPorps);
            if(authProps != null){
                dsAgentProperties.setProperty("VALUE1", authProps.getProperty("VALUE1"));
                dsAgentProperties.setProperty("VALUE2", authProps.getProperty("VALUE2"));
            }

            mstCreationLogger.log(Level.INFO, "DS Master Agent Properties =>" + withoutAuthProps(dsAgentProperties).toString());
            mstCreationLogger.log(Level.INFO, "Distribution Server Agent Remote Office Name : {0}  isModifyDSMSts : {1} Properties : {2} ", new Object[]{branchOfficeName,isModifyDSMsts, withoutAuthProps(dsAgentProperties)});
            dsGenerateStatus = generateDSInstallProps(dsAgentProperties, paramProps);

        }
        Properties wanAgentProps = getWANAgentProperties(paramProps);
        wanAgentProps.putAll(serverPorps);
        if(authProps != null){
            wanAgentProps.setProperty("VALUE1", authProps.getProperty("VALUE1"));
            wanAgentProps.setProperty("VALUE2", authProps.getProperty("VALUE2"));
        }
        mstCreationLogger.log(Level.INFO, "WAN Agent Remote Office Name : {0}  Properties : {1} ", new Object[]{branchOfficeName, withoutAuthProps(wanAgentProps)});
        // The MSI chosen depends on whether the office has a distribution server.
        Properties agentPathProperties = WANHandler.getInstance().getAgentMSIFilesToProperties(hasDSServer);
        String newMSIPath = (String)agentPathProperties.get("AGENTMSIPATH");
        String wanAgentMSTPath = BranchOfficeUtil.getAgentDir(customerID) + File.separator + branchIDLong + File.separator + branchIDLong + "_" + AgentConstants.AGENTMST;
        addDSInfoProps(wanAgentProps);
        boolean agentGenerateStatus = new AgentUtil().getAgentPropertiesAndGenerateMST(wanAgentProps, newMSIPath, wanAgentMSTPath);
        mstCreationLogger.log(Level.INFO, "WAN Agent of Remote Office Name : {0} mst generated status  : {1} ",new Object[]{branchOfficeName, agentGenerateStatus });
        MSTLogHandler.getInstance().logMSTAccessStatus(branchIDLong, branchOfficeName, false, false, SyMUtil.getCurrentTimeWithDate(), agentGenerateStatus);
        // A skipped DS step leaves dsGenerateStatus true, so only the WAN result then decides the
        // outcome.
        propGenerateStatus = agentGenerateStatus && dsGenerateStatus;
        return wanAgentProps;
    }

    @Override
    protected void postInstallPropGenerationActions() {
        // A zero interval skips sleeping. An interrupt is logged and generation continues rather
        // than aborting.
        if (threadSleepInterval != 0L) {
            mstCreationLogger.info("Branch ID Agent " + branchID + " Sleeping for a interval of " + threadSleepInterval);
            try {
                Thread.sleep(threadSleepInterval);
            } catch (InterruptedException ex) {
                mstCreationLogger.info("Thread seems to be interrupted from sleep. however proceeding. ");
            }
        }
    }

    @Override
    public void addDSInfoProps(Properties xmlProps) {
        // Called after the other properties are merged, so it overrides any USEJSON value from
        // server or office settings with "false".
        xmlProps.put("USEJSON", String.valueOf(Boolean.FALSE));
    }

    @Override
    public void preInstallPropGenerationActions(Properties paramProps) {
        Long customerID = Long.parseLong(paramProps.getProperty("CUSTOMER_ID"));
        boolean hasDistributionServer = (Boolean) paramProps.get("HAS_MASTERAGENT");
        // The existence check sits outside the try, so its exceptions propagate. Only the delete
        // below has its failure logged.
        boolean dsAgentMSTExist = ApiFactory.getFileAccessAPI().isFileExists(BranchOfficeUtil.getAgentDir(customerID) + File.separator + branchID + File.separator + branchID + "_" + AgentConstants.DISTRIBUTIONSERVERAGENTMST);
        try {
            // Deleting the Master Agent MST if DS is unchecked
            if (!hasDistributionServer) {
                if (dsAgentMSTExist) {
                    ApiFactory.getFileAccessAPI().deleteFile(BranchOfficeUtil.getAgentDir(customerID) + File.separator + branchID + File.separator + branchID + "_" + AgentConstants.DISTRIBUTIONSERVERAGENTMST);
                }
            }
        } catch (Exception ex) {
            mstCreationLogger.log(Level.SEVERE, "Exception in deleting the mst file of distirbution server..", ex);
        }
    }

    /**
     * Unlike generateAgentInstallProps, this expects CUSTOMER_ID already as a Long. Office values
     * override server values here, and auth values are applied last. The MST goes to
     * "<agentDir>/<AGENTMST>", per customer and not per branch. Returns a map with the Boolean
     * "IS_LAN_PROP_GENERATED" and the full "LAN_PROPERTIES", auth values included.
     */
    public static Map generateLANAgentProperties(Properties serverProps, Properties roProps, Properties paramProps) throws Exception {
        Long customerID = (Long) paramProps.get("CUSTOMER_ID");
        Long branchIDLong = (Long) paramProps.get("BRANCH_OFFICE_ID");
        String branchOfficeName = (String)paramProps.get("BRANCH_OFFICE_NAME");
        Properties lanProps = getLANAgentProperties(paramProps);
        Properties authProps = new DCAPIKeyImpl().getDSAuthProperties(branchIDLong,customerID);
        lanProps.putAll(serverProps);
        lanProps.putAll(roProps);
        if(authProps != null){
            lanProps.setProperty("VALUE1", authProps.getProperty("VALUE1"));
            lanProps.setProperty("VALUE2", authProps.getProperty("VALUE2"));
        }
        mstCreationLogger.log(Level.INFO, "Going to Modify LAN MSI with Properties : {0} ", new Object[]{withoutAuthProps(lanProps)});
        String lanAgentMSTPath = BranchOfficeUtil.getAgentDir(customerID) + File.separator + AgentConstants.AGENTMST;
        // FALSE selects the non-DS agent MSI, the same kind used for a WAN-only office.
        Properties agentPathProperties = WANHandler.getInstance().getAgentMSIFilesToProperties(Boolean.FALSE);
        String newMSIPath = agentPathProperties.getProperty("AGENTMSIPATH");
        String tempLanAgentMSIPath = WANHandler.getInstance().copyMSIToTempDirPath(newMSIPath);
        boolean isLANAgentGenerated = Boolean.FALSE;
        if (tempLanAgentMSIPath == null) {
            mstCreationLogger.log(Level.INFO, "Copying msi to temp directory failed.");
        } else {
            isLANAgentGenerated = WinAccessProvider.getInstance().ModifyMSIProperty(lanProps, newMSIPath, tempLanAgentMSIPath, lanAgentMSTPath);
        }
        MSTLogHandler.getInstance().logMSTAccessStatus(branchIDLong, branchOfficeName, false, false, SyMUtil.getCurrentTimeWithDate(), isLANAgentGenerated);
        // Unlike the DS path, this delete is not wrapped, so a failure propagates to the caller
        // after the status has been logged.
        ApiFactory.getFileAccessAPI().deleteFile(tempLanAgentMSIPath);
        HashMap lanResultMap = new HashMap();
        lanResultMap.put("IS_LAN_PROP_GENERATED", isLANAgentGenerated);
        lanResultMap.put("LAN_PROPERTIES", lanProps);
        return lanResultMap;       

    }

    // Copy of the properties without the auth token values, for logging
    private static Properties withoutAuthProps(Properties props) {
        // Works on a copy so the original keeps VALUE1/VALUE2 for MST generation.
        Properties copy = new Properties();
        copy.putAll(props);
        copy.remove("VALUE1");
        copy.remove("VALUE2");
        return copy;
    }
}
