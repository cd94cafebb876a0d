package com.adventnet.sym.server.agent;

/**
 * Names of the agent installer files kept under the agent folder of the web application.
 */
public class AgentConstants
{
    /**
     * Windows agent installer and its transform; the distribution server pair below follows the
     * same msi and mst naming.
     */
    public static final String AGENTMSI = "Agent.msi";
    public static final String AGENTMST = "Agent.mst";
    public static final String AGENTJSON = "AgentInstall.json";
    public static final String DISTRIBUTIONSERVERAGENTMSI = "DistributionServerAgent.msi";
    public static final String DISTRIBUTIONSERVERAGENTMST = "DistributionServerAgent.mst";
    /**
     * Mac and Linux agents each ship as an installer plus a zip of it.
     */
    public static final String MACAGENTPKG = "MacAgent.pkg";
    public static final String MACAGENTZIP = "MacAgent.zip";
    public static final String LINUXAGENTBIN = "LinuxAgent.bin";
    public static final String LINUXAGENTZIP = "LinuxAgent.zip";
}
