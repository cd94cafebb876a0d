/*
 * Builds the install properties a Windows device needs to fetch and install the management agent:
 * a download URL, the agent version, a fixed identifier, the installer's SHA-256 hash and an
 * installer command line. getAgentInstallProps picks the customer's branch office and decides
 * whether remote-office settings apply, then hands off to agentInstallationProps. That method
 * first gathers branch, proxy, protocol, distribution-server and polling values into paramProps.
 * It then reads the main server's details, passes paramProps to AgentUtil.updateAgentConfDetails
 * and assembles the command line from everything collected.
 */
package com.me.dconpremise.integration.mdm.windows;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.ChecksumProvider;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class WindowsModernMgmtUtil {
    /**
     * checkExistAgentServerCommunicationDtl fetches a logger with this same name locally instead
     * of using this field.
     */
    protected static Logger mstCreationLogger = Logger.getLogger("MSTCreationLogger");

    /**
     * Returns null when customerJson lacks customerId or when any step throws, because every
     * exception, including a non-numeric customerId, is caught and printed here. In an MSP setup,
     * the customer's first branch office is used with remote-office settings on. Otherwise, the
     * branch named Local Office is used with them off.
     */
    public JSONObject getAgentInstallProps(final JSONObject customerJson) throws DataAccessException, JSONException {
        try {
            if (!customerJson.has("customerId")) {
                return null;
            }
            final Long customerId = Long.parseLong(customerJson.getString("customerId"));
            Long branchId = null;
            JSONObject jo;
            if (CustomerInfoUtil.getInstance().isMSP()) {
                branchId = this.getBranchOfficeIDForCustomer(customerId);
                jo = this.agentInstallationProps(branchId, customerId, "yes");
                return jo;
            }
            branchId = BranchOfficeUtil.getBranchOfficeID("Local Office", customerId);
            jo = this.agentInstallationProps(branchId, customerId, "no");
            return jo;
        }
        catch (final Exception exp) {
            exp.printStackTrace();
            return null;
        }
    }

    /**
     * enableROMgmt must be "yes" (in any case) for branch settings to load. Any other value skips
     * that block, which leaves the defaults below and an empty paramProps, so the installer then
     * points at the main server directly.
     */
    public JSONObject agentInstallationProps(final Long branchID, Long customerID, final String enableROMgmt) throws DataAccessException, SyMException, IOException, JSONException, Exception {
        // These defaults apply when branch data is not loaded: no distribution server, ports 8021
        // and 8384, polling interval 2, transfer rate 1024, and https as the branch protocol.
        boolean hasDSServer = Boolean.FALSE;
        String distributionServerName = "";
        String dsDomainName = "";
        String distributionServerIP = "--";
        String distributionDnsName = "";
        String distributionServerPort = "8021";
        String dsHttpsPort = "8384";
        String pollingInt = "2";
        Long dataTransferRate = new Long(1024L);
        String protocol = "https";
        final Properties paramProps = new Properties();
        if (enableROMgmt.equalsIgnoreCase("yes")) {
            // All branch rows read below come from this one DataObject; only the existence check
            // queries the database again.
            final DataObject dataObject = WANHandler.getInstance().getBranchDataObject(new String[] { branchID.toString() });
            paramProps.put("BRANCH_OFFICE_ID", branchID);
            final Row branchOffRow = dataObject.getRow("BranchOfficeDetails");
            final Long branchIDLong = (Long)branchOffRow.get("BRANCH_OFFICE_ID");
            final String branchOfficeName = (String)branchOffRow.get("BRANCH_OFFICE_NAME");
            paramProps.setProperty("BRANCH_OFFICE_NAME", branchOfficeName);
            paramProps.setProperty("CUSTOMER_ID", customerID.toString());
            String customerName = "";
            // The customer is matched by the branch row's CUSTOMER_ID. When a match is found it
            // replaces customerID, so the agent settings, the auth properties and CUSTOMERID on
            // the command line follow the branch's customer. CUSTOMER_ID in paramProps keeps the
            // value that was passed in.
            final Criteria custidCrit = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), (Long)branchOffRow.get("CUSTOMER_ID"), QueryConstants.EQUAL);
            final Row customerInfoRow = dataObject.getRow("CustomerInfo", custidCrit);
            if (customerInfoRow != null) {
                customerName = (String)customerInfoRow.get("CUSTOMER_NAME");
                customerID = (Long)customerInfoRow.get("CUSTOMER_ID");
            }
            paramProps.setProperty("CUSTOMER_NAME", customerName);
            // A template row keyed by branch id selects the proxy row. With no match the defaults
            // stay, so IS_PROXY is false and PROXY_SERVER_NAME becomes ":80".
            Row branchProxyRow = new Row("BranchOffProxyDetails");
            branchProxyRow.set("BRANCH_OFFICE_ID", branchIDLong);
            boolean isProxy = false;
            String proxyServerName = "";
            String portNumber = "80";
            String proxyUserName = "";
            String proxyPassword = "";
            branchProxyRow = dataObject.getRow("BranchOffProxyDetails", branchProxyRow);
            if (branchProxyRow != null) {
                isProxy = (boolean)branchProxyRow.get("IS_PROXY");
                proxyServerName = (String)branchProxyRow.get("PROXY_SERVER_NAME");
                portNumber = ((Integer)branchProxyRow.get("PROXY_PORT_NUMBER")).toString();
                proxyUserName = (String)branchProxyRow.get("PROXY_USERNAME");
                proxyPassword = (String)branchProxyRow.get("PROXY_PASSWORD");
            }
            // Example: server name proxyhost with port 3128 gives proxyhost:3128.
            final String proxyServerNameAndPort = proxyServerName + ":" + portNumber;
            paramProps.put("IS_PROXY", isProxy);
            paramProps.setProperty("PROXY_SERVER_NAME", proxyServerNameAndPort);
            paramProps.setProperty("PROXY_USERNAME", proxyUserName);
            paramProps.setProperty("PROXY_PASSWORD", proxyPassword);
            final Row agentCommunicationDtl = new Row("AgentServerCommunicationDtl");
            // The helper also returns true when the row exists only in the database. rw can then
            // be null here, and protocol stays https, because only IS_HTTPS false switches it to
            // http.
            if (this.checkExistAgentServerCommunicationDtl(branchIDLong, dataObject)) {
                agentCommunicationDtl.set("BRANCH_OFFICE_ID", branchIDLong);
                final Row rw = dataObject.getRow("AgentServerCommunicationDtl", agentCommunicationDtl);
                if (rw != null) {
                    final Boolean tl = (Boolean)rw.get("IS_HTTPS");
                    if (tl.equals(false)) {
                        protocol = "http";
                    }
                }
            }
            paramProps.setProperty("PROTOCOL", protocol);
            // HAS_MASTERAGENT decides both the download URL and the distribution-server part of
            // the command line further down.
            hasDSServer = (boolean)branchOffRow.get("HAS_MASTERAGENT");
            paramProps.put("HAS_MASTERAGENT", hasDSServer);
            if (hasDSServer) {
                // Finds the branch's DisServerDetails row, then its Resource row by RESOURCE_ID
                // for the name and domain. A null DNS name becomes an empty string so it does not
                // print as null.
                Criteria c = new Criteria(Column.getColumn("DisServerDetails", "BRANCH_OFFICE_ID"), branchIDLong, QueryConstants.EQUAL);
                final Row masterAgentRow = dataObject.getRow("DisServerDetails", c);
                c = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), masterAgentRow.get("RESOURCE_ID"), QueryConstants.EQUAL);
                final Row resRow = dataObject.getRow("Resource", c);
                distributionServerName = (String)resRow.get("NAME");
                dsDomainName = (String)resRow.get("DOMAIN_NETBIOS_NAME");
                distributionServerIP = (String)masterAgentRow.get("DS_IPADDRESS");
                distributionDnsName = (String)masterAgentRow.get("DS_DNS_NAME");
                if (distributionDnsName == null) {
                    distributionDnsName = "";
                }
                distributionServerPort = (String)masterAgentRow.get("DS_PORT");
                dsHttpsPort = (String)masterAgentRow.get("DS_HTTPS_PORT");
            }
            paramProps.setProperty("DSNAME", distributionServerName);
            paramProps.setProperty("DSDOMAINNAME", dsDomainName);
            paramProps.setProperty("DS_IPADDRESS", distributionServerIP);
            paramProps.setProperty("DS_DNS_NAME", distributionDnsName);
            paramProps.setProperty("DS_PORT", distributionServerPort);
            paramProps.setProperty("DS_HTTPS_PORT", dsHttpsPort);
            // Polling interval and transfer rate come from the replication policy mapped to the
            // branch. Without a mapping, polling stays 2 and the rate stays 1024.
            Row policyMapRow = new Row("PolicyToBranchOfficeRel");
            policyMapRow.set("BRANCH_OFFICE_ID", branchIDLong);
            Long policyID = new Long(0L);
            policyMapRow = dataObject.getRow("PolicyToBranchOfficeRel", policyMapRow);
            if (policyMapRow != null) {
                final Row policyRow = new Row("ReplicationPolicyDetails");
                policyID = (Long)policyMapRow.get("POLICY_ID");
                policyRow.set("POLICY_ID", policyID);
                final Row row = dataObject.getRow("ReplicationPolicyDetails", policyRow);
                pollingInt = row.get("POLLING_INTERVAL").toString();
                dataTransferRate = (Long)row.get("DATA_TRANSFER_RATE");
            }
            else {
                pollingInt = "2";
            }
            paramProps.setProperty("POLLING_INT", pollingInt);
            paramProps.setProperty("DATA_TRANSFER_RATE", String.valueOf(dataTransferRate));
        }
        // Main server details are read on every call, whether or not branch data was loaded.
        final DataObject dcServerInfoDO = SyMUtil.getDCServerInfoDO();
        final String agentVersion = (String)dcServerInfoDO.getFirstValue("DCServerInfo", "AGENT_VERSION");
        final String serverIp = (String)dcServerInfoDO.getFirstValue("DCServerInfo", "SERVER_MAC_IPADDR");
        final String serverSecIp = (String)dcServerInfoDO.getFirstValue("DCServerInfo", "SERVER_SEC_IPADDR");
        final String serverName = (String)dcServerInfoDO.getFirstValue("DCServerInfo", "SERVER_MAC_NAME");
        final String serverFqdn = (String)dcServerInfoDO.getFirstValue("DCServerInfo", "SERVER_FQDN");
        final String httpPort = String.valueOf(dcServerInfoDO.getFirstValue("DCServerInfo", "SERVER_PORT"));
        final String httpsPort = String.valueOf(dcServerInfoDO.getFirstValue("DCServerInfo", "HTTPS_PORT"));
        String serverProtocol = "https";
        // The server protocol is https unless post-install settings exist with ENABLE_HTTPS false.
        // It is separate from the branch protocol used for distribution servers.
        final Properties instProps = AgentSettingsUtil.getAgentPostInstSettings(customerID);
        if (instProps != null) {
            final boolean enableHttps = (boolean)instProps.get("ENABLE_HTTPS");
            if (!enableHttps) {
                serverProtocol = "http";
            }
        }
        String downloadUrl = "";
        if (hasDSServer) {
            String dsport = distributionServerPort;
            if (protocol.compareToIgnoreCase("https") == 0) {
                dsport = dsHttpsPort;
            }
            downloadUrl = protocol + "://" + distributionServerIP + ":" + dsport + "/agent/DesktopCentralAgent.msi";
        }
        else {
            String serverport = httpPort;
            if (serverProtocol.compareToIgnoreCase("https") == 0) {
                serverport = httpsPort;
            }
            downloadUrl = serverProtocol + "://" + serverSecIp + ":" + serverport + "/agent/DesktopCentralAgent.msi";
        }
        // A fixed value returned as AgentUniqueIdentifier and not used anywhere else here.
        final String productCode = "6AD2231F-FF48-4D59-AC26-405AFAE23DB7";
        // Needs the server.home system property. The hash is taken from the installer under this
        // server's webapps tree, even when the URL points to a distribution server.
        final String serverHome = new File(System.getProperty("server.home")).getCanonicalPath();
        final String msiPath = serverHome + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "agent" + File.separator + "DesktopCentralAgent.msi";
        final String sha256Checksum = ChecksumProvider.getInstance().GetSHA256CheckSum(msiPath);
        String commandLine = "";
        // updateAgentConfDetails receives paramProps before the command line is built.
        // PERFORMPATCHSCAN, PERFORMPOSTINSTALL and PERFORMASSETSCAN are read from paramProps
        // afterwards but are not set in this method, so any that are still missing appear as the
        // text null.
        final AgentUtil obj = new AgentUtil();
        obj.updateAgentConfDetails(customerID, paramProps);
        // Auth properties are fetched for the passed branchID and the possibly replaced
        // customerID. Their VALUE1 and VALUE2 go into the command line as they are.
        final Properties authProperties = DCApiFactoryProvider.getAuthTokenAPI().getDSAuthProperties(branchID, customerID);
        // Arguments are space-separated KEY=value pairs appended in a fixed order. REMOTEOFFICEID
        // carries the branch id even when remote-office mode is off.
        commandLine += "ENABLESILENT=yes REBOOT=ReallySuppress INSTALLSOURCE=MDM /lv Agentinstalllog.txt ";
        commandLine = commandLine + "ProductVersion=" + agentVersion + " SERVERSECUREPORT=" + httpsPort;
        commandLine = commandLine + " MSIRESTARTMANAGERCONTROL=Disable productcode=DCEE REMOTEOFFICEID=" + branchID.toString() + " SERVERPORT=" + httpPort + " MSPNAME=DC_MSP AGENTVERSION=" + agentVersion;
        commandLine = commandLine + " SERVERNAME=" + serverFqdn + " ALLUSERS=1 SERVERIPADDRESS=" + serverIp;
        commandLine = commandLine + " CUSTOMERID=" + customerID + " ENABLEREMOTEOFFICEMGMT=" + enableROMgmt + " PERFORMPATCHSCAN=" + paramProps.getProperty("PERFORMPATCHSCAN") + " SERVERFLATNAME=" + serverName + " PERFORMPOSTINSTALL=" + paramProps.getProperty("PERFORMPOSTINSTALL") + " PERFORMASSETSCAN=" + paramProps.getProperty("PERFORMASSETSCAN");
        // The customer name here is looked up again by customerID, not taken from CUSTOMER_NAME in
        // paramProps.
        commandLine = commandLine + " AGENTPOLLINGINTERVAL=" + pollingInt + " CUSTOMERNAME=" + CustomerInfoUtil.getInstance().getCustomerName(customerID) + " SERVERSECIPADDRESS=" + serverSecIp + "";
        commandLine = commandLine + " SERVERPROTOCOL=" + serverProtocol;
        commandLine += " USEJSON=false";
        commandLine = commandLine + " VALUE1=" + authProperties.getProperty("VALUE1") + " VALUE2=" + authProperties.getProperty("VALUE2");
        // IS_PROXY is present in paramProps only when branch data was loaded, so without it the
        // null check leads to ENABLEPROXY=no.
        if (paramProps.get("IS_PROXY") != null && Boolean.valueOf(paramProps.get("IS_PROXY").toString())) {
            commandLine = commandLine + " ENABLEPROXY=yes PROXYSERVERNAME=" + paramProps.getProperty("PROXY_SERVER_NAME") + " PROXYPASSWORD=" + paramProps.getProperty("PROXY_PASSWORD") + " PROXYUSERNAME=" + paramProps.getProperty("PROXY_USERNAME");
        }
        else {
            commandLine += " ENABLEPROXY=no";
        }
        if (hasDSServer) {
            commandLine = commandLine + " PROXYBYPASS=<local> ENABLEDISTRIBUTIONSERVER=yes DSSERVERPROTOCOL=" + protocol + " DSSERVERPORT=" + paramProps.getProperty("DS_PORT") + " DS_DNS_NAME=" + paramProps.getProperty("DS_DNS_NAME") + " DSSERVERNAME=" + paramProps.getProperty("DSNAME") + " DSSERVERIPADDRESS=" + paramProps.getProperty("DS_IPADDRESS") + " REMOTEOFFICENAME=" + paramProps.getProperty("BRANCH_OFFICE_NAME");
        }
        else {
            // Without a distribution server, PROXYBYPASS is left empty and the distribution-server
            // fields are left out.
            commandLine += " PROXYBYPASS= ENABLEDISTRIBUTIONSERVER=no";
        }
        // The caller receives only these five keys, not paramProps.
        final JSONObject propertyJson = new JSONObject();
        propertyJson.put("AgentDownloadUrl", downloadUrl);
        propertyJson.put("AgentVersion", agentVersion);
        propertyJson.put("AgentUniqueIdentifier", productCode);
        propertyJson.put("SHA256FileHash", sha256Checksum);
        propertyJson.put("CommandLineParams", commandLine);
        return propertyJson;
    }

    /**
     * Returns false only when the database has no row for the branch and the given DataObject has
     * none either. A database hit, a DataObject hit or any exception all leave the result true.
     */
    private boolean checkExistAgentServerCommunicationDtl(final Long branchId, final DataObject dataObject) {
        final Logger mstCreationLogger = Logger.getLogger("MSTCreationLogger");
        boolean returnVal = true;
        try {
            final Criteria c = new Criteria(Column.getColumn("AgentServerCommunicationDtl", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL);
            final DataObject dataObj = SyMUtil.getPersistence().get("AgentServerCommunicationDtl", c);
            if (dataObj.isEmpty()) {
                final Row row = dataObject.getRow("AgentServerCommunicationDtl", c);
                if (row == null) {
                    returnVal = false;
                    mstCreationLogger.info(" Agent server communication details doesn't exist in the data Object and database ");
                }
                else {
                    mstCreationLogger.info(" Agent server communication details exist in the data Object ");
                }
            }
        }
        catch (final Exception e) {
            mstCreationLogger.log(Level.INFO, "Exception while checking for AgentServerCommunicationDtl .......");
        }
        return returnVal;
    }

    /**
     * Takes the first BranchOfficeDetails row for the customer and returns -1 when there is none.
     * When the customer has several branches, the persistence layer decides which row comes first.
     */
    public Long getBranchOfficeIDForCustomer(final Long customerID) throws Exception {
        Long branchId = -1L;
        final Criteria crit1 = new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        final DataObject data = SyMUtil.getPersistence().get("BranchOfficeDetails", crit1);
        final Row boRow = data.getFirstRow("BranchOfficeDetails");
        if (boRow != null) {
            branchId = (Long)boRow.get("BRANCH_OFFICE_ID");
        }
        return branchId;
    }
}
