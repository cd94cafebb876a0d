/*
 * Contract for building branch-office agent install files: whether JSON output is used, a property
 * creator per branch, bulk regeneration across branches, LAN agent regeneration that returns a
 * result map, and the list of file paths an agent needs for one branch.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.sym.server.admin.AgentInstallPropCreator;
import com.adventnet.sym.server.admin.DCServerSpec;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface BranchAgentHandlerAPI {

    boolean isJSONGenerationEnabled();
    
    AgentInstallPropCreator getAgentInstallPropertyHandler(String branchID, DCServerSpec dcServerSpec, Long regenerationTime, boolean hasDistributionServer);

    void regenerationAgents(String[] branchIDs, DCServerSpec dcServerSpec, Long regenerationTime, boolean isDSProps) throws Exception;
    
    Map regenerateLANAgent(Properties serverProps,Properties roProps,Properties paramProps) throws Exception;
    
    List getAgentPropFiles(Long branchID, Long customerID, boolean hasDSServer);
}
