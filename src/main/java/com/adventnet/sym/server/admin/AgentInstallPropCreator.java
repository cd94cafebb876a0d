/*
 * Builds the installer properties for one remote office's agents and records the result in the
 * database. doPropertyCreation loads the office's rows through WANHandler and collects proxy,
 * customer, communication, replication-policy and distribution-server details into one parameter
 * set. It derives server and remote-office property sets from that parameter set and hands all
 * three to the subclass's generateAgentInstallProps. It then writes agent status rows, persists
 * the whole data object under a shared lock and runs a post-generation hook. If the subclass
 * marked generation as successful, it assembles the ds-server-info properties, lets the subclass
 * add its own entries and passes the set to AgentUtil.modifyDSInfoXML.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.agent.AgentConstants;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.agent.LinuxAgentHandler;
import com.adventnet.sym.server.agent.MacAgentHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.ChecksumUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.som.BranchOfficeWebclientUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.license.LicenseProvider;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subclasses supply generateAgentInstallProps and addDSInfoProps. The base class only sets
 * propGenerateStatus to false in the constructor and reads it later, so a subclass has to set it
 * for a run to count as successful.
 */
public abstract class AgentInstallPropCreator {

    protected DCServerSpec dcServerSpec;
    /**
     * Chooses the DisServerDetails AGENT_STATUS written in doPropertyCreation: true writes 1 and
     * false writes 2, whatever propGenerateStatus is.
     */
    protected boolean isModifyDSMsts;
    /**
     * Written to BranchAgentDetails.AGENT_REGENERATION_TIME only when generation succeeded; a
     * failed run writes 0 instead.
     */
    protected Long agentRegenerationTime;
    /**
     * Kept as a string; it is wrapped in a one-element array for the WANHandler lookup and is also
     * used in log lines.
     */
    protected String branchID;

    /**
     * Read after generateAgentInstallProps returns. True leads to AGENT_STATUS 1 and the
     * ds-server-info update; false leads to AGENT_STATUS 2 and only log messages.
     */
    protected boolean propGenerateStatus; // Whether the install properties were generated
    /**
     * Meaningful only after doPropertyCreation has run, because doPropertyCreation catches every
     * exception and reports nothing else to its caller.
     */
    public boolean isInstallPropGenerated() {
        return propGenerateStatus;
    }

    /**
     * The status starts false, so a run in which the subclass never sets it, or which throws
     * before it is set, is reported as not generated.
     */
    protected AgentInstallPropCreator(String branchID, DCServerSpec dcServerSpec, Long agentRegenerationTime, boolean isModifyDSMsts) {
        propGenerateStatus = Boolean.FALSE;
        this.branchID = branchID;
        this.dcServerSpec = dcServerSpec;
        this.agentRegenerationTime = agentRegenerationTime;
        this.isModifyDSMsts = isModifyDSMsts;
    }

    /**
     * Built with new Integer instead of a cached value, so this lock object is not shared with
     * unrelated code that boxes 1. Being static, it makes every instance of this class persist its
     * data object one at a time.
     */
    protected static final Integer BRANCHTABLELOCKOBJ = new Integer(1);
    protected static Logger mstCreationLogger = Logger.getLogger("MSTCreationLogger");

    /**
     * Runs the whole generation for the branch given to the constructor. Missing data and
     * exceptions are only logged, so callers learn the outcome through isInstallPropGenerated.
     */
    public void doPropertyCreation() {
        // One data object holds every related table row for the branch. Rows added to it or
        // updated in it are written back together by the single persistence update further down.
        DataObject dataObject = WANHandler.getInstance().getBranchDataObject(new String[]{this.branchID});
        Row branchOffRow = null;
        Row agentCommunicationDtl = null;
        Row policyMapRow = null;
        Row dsAgentRow = null;
        // Filled only when propGenerateStatus is true, and then handed to modifyDSInfoXML.
        Properties toAddProps = new Properties();
        try{
            if (dataObject != null && !dataObject.isEmpty()) {
                // Defaults apply when the proxy or customer rows are missing. For example, with no
                // proxy row isProxy stays false, so the ":80" proxy string built later is never
                // passed on.
                boolean isProxy = false;
                String proxyServerName = "";
                String portNumber = "80";
                String proxyUserName = "";
                String proxyPassword = "";
                String customerName = "";
                Long customerID = null;

                // Starts from the server spec's protocol and is switched to "https" only when the
                // branch's communication row has IS_HTTPS set to true.
                String protocol = this.dcServerSpec.getProtocol();

                //Agent/MSI communication detail
                String pollingInt = "2";
                // These defaults go into a newly created communication row and stay in effect when
                // the branch has no replication policy.
                Long dataTransferRate = (long) (1024);

                // Fetching by table name alone returns a BranchOfficeDetails row without any
                // criteria, which works because the data object was loaded for a single branch.
                branchOffRow = dataObject.getRow("BranchOfficeDetails");
                if (branchOffRow != null) {
                    Long branchIDLong = (Long)branchOffRow.get("BRANCH_OFFICE_ID");
                    String branchOfficeName = (String)branchOffRow.get("BRANCH_OFFICE_NAME");

                    mstCreationLogger.log(Level.INFO, "START WAN AGENT Modification Remote Office : {0}  ", new Object[]{branchOfficeName});

                    // A template row carrying only BRANCH_OFFICE_ID is used as the match key to
                    // find the branch's proxy row inside the data object.
                    Row branchProxyRow = new Row("BranchOffProxyDetails");
                    branchProxyRow.set("BRANCH_OFFICE_ID", branchIDLong);
                    branchProxyRow = dataObject.getRow("BranchOffProxyDetails", branchProxyRow);
                    if (branchProxyRow != null) {
                        isProxy = (Boolean) branchProxyRow.get("IS_PROXY");
                        proxyServerName = (String) branchProxyRow.get("PROXY_SERVER_NAME");
                        // The port is stored as an Integer and converted to text, so 3128 becomes
                        // "3128".
                        portNumber = ((Integer) branchProxyRow.get("PROXY_PORT_NUMBER")).toString();
                        proxyUserName = (String) branchProxyRow.get("PROXY_USERNAME");
                        proxyPassword = (String) branchProxyRow.get("PROXY_PASSWORD");
                    }
                    // The customer row is found through the CUSTOMER_ID on the branch row. If it
                    // is absent, customerName stays "" and customerID stays null.
                    Criteria custidCrit = new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), (Long) branchOffRow.get("CUSTOMER_ID"), QueryConstants.EQUAL);
                    Row customerInfoRow = dataObject.getRow("CustomerInfo", custidCrit);
                    if (customerInfoRow != null) {
                        customerName = (String) customerInfoRow.get("CUSTOMER_NAME");
                        customerID = (Long)customerInfoRow.get("CUSTOMER_ID");
                    }
                    agentCommunicationDtl = new Row("AgentServerCommunicationDtl");
                    // If a communication row exists, it is only read for the HTTPS flag. Otherwise
                    // a new row with the default polling interval, transfer rate and IS_HTTPS
                    // false is added to the data object, and the later update persists it.
                    if(checkExistAgentServerCommunicationDtl(branchIDLong, dataObject))
                    {
                        agentCommunicationDtl.set("BRANCH_OFFICE_ID", branchIDLong);
                        // When the row exists in the database but not in the loaded data object,
                        // this lookup returns null and the protocol keeps the server spec's value.
                        agentCommunicationDtl = dataObject.getRow("AgentServerCommunicationDtl", agentCommunicationDtl);
                        if (agentCommunicationDtl != null) {
                            Boolean isHttps = (Boolean) agentCommunicationDtl.get("IS_HTTPS");
                            if (isHttps.equals(true)) {
                                protocol = "https";
                            }
                        }
                    }
                    else
                    {
                        boolean isHttps = false;
                        agentCommunicationDtl.set("BRANCH_OFFICE_ID", branchIDLong);
                        agentCommunicationDtl.set("POLLING_INT", pollingInt);
                        agentCommunicationDtl.set("DATA_TRANSFER_RATE", dataTransferRate);
                        agentCommunicationDtl.set("IS_HTTPS", isHttps);
                        dataObject.addRow(agentCommunicationDtl);
                    }

                    //Policy Details
                    policyMapRow = new Row("PolicyToBranchOfficeRel");
                    policyMapRow.set("BRANCH_OFFICE_ID", branchIDLong);
                    Long policyModifiedTime = new Long(0);
                    Long policyID = new Long(0);
                    String policyFilePath = "--";
                    // Without a mapped policy, the modified time stays 0 and the policy path stays
                    // "--". These placeholder values are only written out when the branch has a
                    // distribution server.
                    policyMapRow = dataObject.getRow("PolicyToBranchOfficeRel", policyMapRow);
                    if (policyMapRow != null) {
                        Row policyRow = new Row("ReplicationPolicyDetails");
                        policyID = (Long) policyMapRow.get("POLICY_ID");
                        policyRow.set("POLICY_ID", policyID);
                        policyRow = dataObject.getRow("ReplicationPolicyDetails", policyRow);
                        // The interval, rate and modified time all come from the policy row. The
                        // file path puts the customer and policy IDs into the client-data tree;
                        // for example, customer 5 and policy 7 give
                        // client-data/5/replication-policies/7.json, joined with the platform's
                        // separator.
                        pollingInt = policyRow.get("POLLING_INTERVAL").toString();
                        dataTransferRate = (Long) policyRow.get("DATA_TRANSFER_RATE");
                        policyModifiedTime = (Long) policyRow.get("MODIFIED_TIME");
                        policyFilePath = File.separator + "client-data" + File.separator + customerID + File.separator
                                + "replication-policies" + File.separator + policyID + ".json";
                    } else {
                        // Resets the interval explicitly, while dataTransferRate keeps its earlier
                        // value of 1024.
                        pollingInt = "2";
                    }

                    Row masterAgentRow = null;
                    String distributionServerName = "";
                    String dsDomainName = "";
                    // These placeholder values and default ports are what the parameter set
                    // carries when the branch has no distribution server.
                    String distributionServerIP = "--";
                    String distributionDnsName="";
                    String distributionServerPort = "8021";
                    String dsHttpsPort = "8384";
                    boolean hasDSServer = (Boolean) branchOffRow.get("HAS_MASTERAGENT");
                    mstCreationLogger.log(Level.INFO, "  Remote Office Name : {0}  is having Distribution Server: {1} ", new Object[]{branchOfficeName, hasDSServer});
                    if (hasDSServer) {

                        // The DisServerDetails row gives the server's IP address, DNS name and
                        // ports. Its RESOURCE_ID then leads to the Resource row, which gives the
                        // machine name and NetBIOS domain.
                        Criteria dsCriteria = new Criteria(Column.getColumn("DisServerDetails", "BRANCH_OFFICE_ID"), branchIDLong, QueryConstants.EQUAL);
                        masterAgentRow = dataObject.getRow("DisServerDetails", dsCriteria);
                        //Resource Table
                        dsCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), masterAgentRow.get("RESOURCE_ID"), QueryConstants.EQUAL);
                        Row resRow = dataObject.getRow("Resource", dsCriteria);
                        distributionServerName = (String) resRow.get("NAME");
                        dsDomainName = (String) resRow.get("DOMAIN_NETBIOS_NAME");
                        distributionServerIP = (String) masterAgentRow.get("DS_IPADDRESS");
                        distributionDnsName = (String) masterAgentRow.get("DS_DNS_NAME");
                        // A null DNS name is replaced by "", because Properties.setProperty throws
                        // NullPointerException on a null value and DS_DNS_NAME is set below.
                        if (distributionDnsName == null) {
                            distributionDnsName = "";
                        }
                        distributionServerPort = (String) masterAgentRow.get("DS_PORT");
                        dsHttpsPort = (String) masterAgentRow.get("DS_HTTPS_PORT");
                    }

                    Row branchOfficeEnabledRow = null;
                    boolean isOSDEnabledForRO = false;
                    // Read without criteria; when the table has no row, OSD is treated as
                    // disabled.
                    branchOfficeEnabledRow = dataObject.getRow("BranchOfficeStatusForOSD");
                    if (branchOfficeEnabledRow != null) {
                        isOSDEnabledForRO = (Boolean) branchOfficeEnabledRow.get("OSD_ENABLED_STATUS");
                    }
                    // A proxy name "gw" with port 3128 gives "gw:3128". This combined value is
                    // what PROXY_SERVER_NAME carries.
                    String proxyServerNameAndPort = proxyServerName + ":" + portNumber;

                    String dsDownloadURL = "--";
                    // These download paths double as keys for the checksum lookups further down.
                    // The distribution server path is set only when the branch has one; otherwise
                    // it stays "--".
                    String agentDownloadURL = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + AgentConstants.AGENTMSI;
                    if (hasDSServer) {
                        dsDownloadURL = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + AgentConstants.DISTRIBUTIONSERVERAGENTMSI; 
                    }

                    // String concatenation turns the Long into its decimal text, and that text is
                    // what every consumer of CUSTOMER_ID receives from this method.
                    String customerIDStr = ""+ customerID;

                    new AgentUtil();

                    // The parameter set mixes typed values stored with put (the Long
                    // BRANCH_OFFICE_ID and the Boolean IS_PROXY and HAS_MASTERAGENT) with strings.
                    // Readers must use get and a cast for the typed entries, because getProperty
                    // returns null for non-String values.
                    Properties paramProps = new Properties();
                    paramProps.put("BRANCH_OFFICE_ID", branchIDLong);
                    paramProps.setProperty("BRANCH_OFFICE_NAME", branchOfficeName);
                    paramProps.setProperty("CUSTOMER_ID", customerIDStr);
                    paramProps.setProperty("CUSTOMER_NAME", customerName);
                    paramProps.put("IS_PROXY", isProxy);
                    // The proxy entries are added only when a proxy is enabled, which matches
                    // getRemoteOfficeProps reading them only in that case.
                    if(isProxy){
                        paramProps.setProperty("PROXY_SERVER_NAME", proxyServerNameAndPort);
                        paramProps.setProperty("PROXY_USERNAME",  proxyUserName);
                        paramProps.setProperty("PROXY_PASSWORD", proxyPassword);
                    }
                    paramProps.setProperty("PROTOCOL", protocol);
                    paramProps.put("HAS_MASTERAGENT", hasDSServer);
                    paramProps.setProperty("DSNAME", distributionServerName);
                    paramProps.setProperty("DSDOMAINNAME", dsDomainName);
                    paramProps.setProperty("DS_IPADDRESS", distributionServerIP);
                    paramProps.setProperty("DS_DNS_NAME", distributionDnsName);
                    paramProps.setProperty("DS_PORT", distributionServerPort);
                    paramProps.setProperty("DS_HTTPS_PORT", dsHttpsPort);
                    paramProps.setProperty("POLLING_INT", pollingInt);
                    paramProps.setProperty("DATA_TRANSFER_RATE", String.valueOf(dataTransferRate));            

                    // Server and remote-office properties are built before the subclass call,
                    // because generateAgentInstallProps receives them together with the raw
                    // parameter set.
                    Properties serverProps = getServerProperties();

                    Properties roProps = getRemoteOfficeProps(paramProps);

                    Properties agentProps =  generateAgentInstallProps(paramProps, serverProps, roProps);

                    AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
              
                    // The cached settings are compared with the exact string "true". When enabled,
                    // the Mac and Linux handlers each work from the agent properties the subclass
                    // returned.
                    String isMacEnabled = agentSettingsUtil.getMacSettingsfromCache(customerID);
                    if (isMacEnabled != null && isMacEnabled.equals("true")) {
                        MacAgentHandler macHandler = new MacAgentHandler();
                        macHandler.generateMacProperty(agentProps);
                    }
                    String isLinuxEnabled = agentSettingsUtil.getLinuxSettingsfromCache(customerID);
                    if (isLinuxEnabled != null && isLinuxEnabled.equals("true")) {
                        LinuxAgentHandler linuxHandler = new LinuxAgentHandler();
                        linuxHandler.generateLinuxJSON(agentProps);
                    }
                    
                    // AGENT_VERSION is updated in every case. The status and regeneration time
                    // depend on whether the subclass marked generation as successful.
                    Criteria baCriteria = new Criteria(Column.getColumn("BranchAgentDetails", "BRANCH_OFFICE_ID"), branchIDLong, QueryConstants.EQUAL);
                    Row branchAgentRow = dataObject.getRow("BranchAgentDetails", baCriteria);
                    if(branchAgentRow!= null){                        
                        branchAgentRow.set("AGENT_VERSION", this.dcServerSpec.getAgentVersion());
                        if(this.propGenerateStatus){
                            branchAgentRow.set("AGENT_STATUS", new Integer(1));
                            branchAgentRow.set("AGENT_REGENERATION_TIME", this.agentRegenerationTime);
                        }else{
                            branchAgentRow.set("AGENT_STATUS", new Integer(2));
                            branchAgentRow.set("AGENT_REGENERATION_TIME", new Integer(0));
                        }
                        dataObject.updateRow(branchAgentRow);
                    }
                    // The distribution server status follows isModifyDSMsts only, so it can be 1
                    // even when agent generation failed.
                    Criteria dsCriteria = new Criteria(Column.getColumn("DisServerDetails", "BRANCH_OFFICE_ID"), branchIDLong, QueryConstants.EQUAL);
                    dsAgentRow = dataObject.getRow("DisServerDetails", dsCriteria);
                    if(dsAgentRow!=null){
                        if (this.isModifyDSMsts) {
                            dsAgentRow.set("AGENT_STATUS", new Integer(1));
                        }else{
                            dsAgentRow.set("AGENT_STATUS", new Integer(2));
                        }
                        dataObject.updateRow(dsAgentRow);
                    }                    

                    dataObject.updateRow(branchOffRow);

                    mstCreationLogger.log(Level.FINEST, "Data Object updated " + dataObject);

                    // One update call writes the added communication row and every modified row.
                    // The shared static lock keeps concurrent instances from persisting at the
                    // same moment.
                    synchronized(BRANCHTABLELOCKOBJ){
                        SyMUtil.getPersistence().update(dataObject);
                        mstCreationLogger.log(Level.INFO, branchOfficeName + " Data object updated successfully. ");
                    }
                    // Add the sections for the Remote Office Details section of the properties instances
                    postInstallPropGenerationActions();
                    // The post-generation hook above runs whatever the status, but the
                    // ds-server-info properties are built only on success.
                    if(propGenerateStatus){
                        toAddProps.setProperty("BRANCHOFFICENAME", branchOfficeName);
                        toAddProps.setProperty("REMOTEOFFICEID", String.valueOf(branchIDLong));                    
                        // With a distribution server, agents report every "1" interval and receive
                        // the replication interval, policy path and policy time. Without one, the
                        // communication interval is the branch's polling interval.
                        if (hasDSServer) {
                            toAddProps.put("ENABLEDISTRIBUTIONSERVER", "yes");
                            toAddProps.put("DSNAME", distributionServerName);
                            toAddProps.put("DSDOMAINNAME", dsDomainName);
                            toAddProps.put("DSIPADDRESS", distributionServerIP);
                            toAddProps.put("DS_DNS_NAME", distributionDnsName);
                            toAddProps.put("DSPORT", distributionServerPort);
                            toAddProps.put("DSSECUREPORT", dsHttpsPort);
                            toAddProps.put("REPLICATIONINTERVAL", pollingInt);
                            toAddProps.put("COMMUNICATIONINTERVAL", "1");
                            toAddProps.put("ENABLE_DS_ROUTE", BranchOfficeUtil.isEnableDsRoute(branchIDLong));
                            toAddProps.put("REPLICATION-SETTINGS-PATH", policyFilePath);
                            toAddProps.put("REP-SETTINGS-MODIFIEDTIME", policyModifiedTime);
                        } else {
                            toAddProps.put("ENABLEDISTRIBUTIONSERVER", "no");
                            toAddProps.put("COMMUNICATIONINTERVAL", pollingInt);
                        }

                        // The comparison ignores case, and a null protocol counts as not HTTPS.
                        if (protocol != null && protocol.equalsIgnoreCase("https")) {
                            toAddProps.put("ISHTTPS", "yes");
                        } else {
                            toAddProps.put("ISHTTPS", "no");
                        }
                        toAddProps.put("CUSTOMERID", customerIDStr);
                        // The checksums are looked up by the download paths built earlier, and the
                        // distribution server MSI's checksum is added only when the branch has
                        // one.
                        boolean enableChecksum = ChecksumUtil.getInstance().isCheckSumEnabled(customerID);
                        if (enableChecksum) {
                            toAddProps.put("ENABLE_CHECKSUM", "yes");
                            if (hasDSServer) {
                                String DS_MSI_CHECKSUM = BranchOfficeWebclientUtil.getCheckSumValueFromTable(dsDownloadURL);
                                toAddProps.put("DS_MSI_CHECKSUM", DS_MSI_CHECKSUM);
                            }
                            String AGENT_MSI_CHECKSUM = BranchOfficeWebclientUtil.getCheckSumValueFromTable(agentDownloadURL);
                            toAddProps.put("AGENT_MSI_CHECKSUM", AGENT_MSI_CHECKSUM);
                        } else {
                            toAddProps.put("ENABLE_CHECKSUM", "no");
                        }
                        toAddProps.put("DATA_TRANSFER_RATE", String.valueOf(dataTransferRate));    
                        // Stored as a Boolean object, not as the strings "yes" or "no" used for
                        // the other flags.
                        toAddProps.put("OSD_ENABLED_STATUS", isOSDEnabledForRO);
                        // Add the subclass-specific property sections
                        addDSInfoProps(toAddProps);
                        
                        // Runs after addDSInfoProps, so the entries the subclass adds are part of
                        // what modifyDSInfoXML receives.
                        new AgentUtil().modifyDSInfoXML(toAddProps);
                    }
                    else
                    {
                        // On failure the status rows have already been persisted with status 2,
                        // but the ds-server-info data is left unchanged.
                        mstCreationLogger.log(Level.INFO, this.branchID + " =========> ds-server-info.xml is not regenerated due to msi modification failed");
                        mstCreationLogger.severe("Critical: xml properties returned from thread is empty or null.");
                    }
                    mstCreationLogger.log(Level.INFO, "  END WAN AGENT Modification for Remote Office : {0} ", new Object[]{branchOfficeName});
                    mstCreationLogger.log(Level.INFO,"___________________________________________________________________________________________________________________________________________");
                } else {
                    // Reached when the data object has rows but none from BranchOfficeDetails.
                    mstCreationLogger.log(Level.WARNING, this.branchID + " Might be a local office. Row queried returns null. RO may have been deleted. ");                    
                }
            } else {
                mstCreationLogger.log(Level.WARNING, this.branchID + " dataObject is Empty or null " + dataObject);
            }
        } catch (DataAccessException ex) {
            mstCreationLogger.log(Level.SEVERE, "Data Access exception in AgentInstallPropCreator", ex);
        } catch (SyMException ex) {
            mstCreationLogger.log(Level.SEVERE, "SyM Exception in AgentInstallPropCreator", ex);
        } catch (Exception ex) {
            mstCreationLogger.log(Level.SEVERE, "Exception in AgentInstallPropCreator", ex);
        } 
    }

    /**
     * Returns true unless the row is missing from both the database and the data object. A
     * database row alone is enough, and any exception also yields true, which sends the caller
     * down the read-existing path.
     */
    private boolean checkExistAgentServerCommunicationDtl(Long branchId, DataObject dataObject) {
        // Logger.getLogger returns the same named logger, so this local variable writes to the
        // same log as the static field.
        Logger mstCreationLogger = Logger.getLogger("MSTCreationLogger");
        boolean returnVal = true;
        try {
            Criteria c = new Criteria(Column.getColumn("AgentServerCommunicationDtl", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL);
            DataObject dataObj = SyMUtil.getPersistence().get("AgentServerCommunicationDtl", c);
            if (dataObj.isEmpty()) {
                Row row = dataObject.getRow("AgentServerCommunicationDtl", c);
                if (row == null) {
                    returnVal = false;
                    mstCreationLogger.info(" Agent server communication details doesn't exist in the data Object and database ");
                } else {
                    mstCreationLogger.info(" Agent server communication details exist in the data Object ");
                }
            }
        } catch (Exception e) {
            mstCreationLogger.log(Level.INFO, "Exception while checking for AgentServerCommunicationDtl .......");
        }
        return returnVal;
    }

    /**
     * Copies the server spec into installer keys. A secondary IP that differs from the main IP
     * becomes SERVERIPADDRESS, and the main IP moves to SERVERSECIPADDRESS; for example, main A
     * and secondary B give primary B and secondary A. A null or equal secondary makes both keys A.
     */
    public Properties getServerProperties() {
        Properties serverProps = new Properties();
        serverProps.setProperty("SERVERNAME", this.dcServerSpec.getServerFQDN());
        String serverIPAddress = this.dcServerSpec.getServerIPAddress();
        String secondaryIP = this.dcServerSpec.getSecondaryIP();
        if ((secondaryIP != null) && !secondaryIP.equals(serverIPAddress)) {
            serverProps.setProperty("SERVERIPADDRESS", secondaryIP);
            serverProps.setProperty("SERVERSECIPADDRESS", serverIPAddress);
        } else {
            serverProps.setProperty("SERVERIPADDRESS", serverIPAddress);
            serverProps.setProperty("SERVERSECIPADDRESS", serverIPAddress);
        }
        serverProps.setProperty("SERVERPORT", this.dcServerSpec.getServerPortNumber());
        serverProps.setProperty("SERVERFLATNAME", this.dcServerSpec.getServerName());
        // The secure port is derived by AgentUtil from the plain server port and is not read from
        // the spec.
        serverProps.setProperty("SERVERSECUREPORT", (new AgentUtil()).getSecurePort(this.dcServerSpec.getServerPortNumber()));
        serverProps.setProperty("MSPNAME", this.dcServerSpec.getMspName());//No I18N
        serverProps.setProperty("productcode", this.dcServerSpec.getDcProductCode());//No I18N
        return serverProps;
    }

    /**
     * Needs BRANCH_OFFICE_ID and IS_PROXY as objects, read with get and then toString or a Boolean
     * cast, and the remaining keys as strings. ALLUSERS and the restart-manager setting are fixed
     * values.
     */
    public Properties getRemoteOfficeProps(Properties branchProps)
    {
        Properties remoteOfficeProps = new Properties();
        remoteOfficeProps.setProperty("REMOTEOFFICENAME", branchProps.getProperty("BRANCH_OFFICE_NAME"));//No I18N
        remoteOfficeProps.setProperty("REMOTEOFFICEID", branchProps.get("BRANCH_OFFICE_ID").toString());//No I18N
        remoteOfficeProps.setProperty("ALLUSERS", "1");//No I18N
        remoteOfficeProps.setProperty("MSIRESTARTMANAGERCONTROL", "Disable");//No I18N
        remoteOfficeProps.setProperty("CUSTOMERNAME", branchProps.getProperty("CUSTOMER_NAME"));//No I18N
        remoteOfficeProps.setProperty("CUSTOMERID", branchProps.getProperty("CUSTOMER_ID"));//No I18N
        remoteOfficeProps.setProperty("SERVERPROTOCOL", branchProps.getProperty("PROTOCOL"));//No I18N

        // Unboxing requires IS_PROXY to be present; doPropertyCreation always puts it.
        boolean isProxy = (Boolean) branchProps.get("IS_PROXY");//No I18N

        if (isProxy) {
            remoteOfficeProps.setProperty("ENABLEPROXY", "yes");//No I18N
            remoteOfficeProps.setProperty("PROXYSERVERNAME", branchProps.getProperty("PROXY_SERVER_NAME"));//No I18N   
            remoteOfficeProps.setProperty("PROXYUSERNAME", branchProps.getProperty("PROXY_USERNAME"));//No I18N
            remoteOfficeProps.setProperty("PROXYPASSWORD", branchProps.getProperty("PROXY_PASSWORD"));//No I18N
        } else {
            remoteOfficeProps.setProperty("ENABLEPROXY", "no");//No I18N
        }

        return remoteOfficeProps;
    }

    /**
     * Builds the distribution server installer's properties from the parameter set, using the
     * spec's master agent version as both DSVERSION and ProductVersion. The retry count is fixed
     * at 10 and the install time comes from an installation property. String.valueOf lets
     * DATA_TRANSFER_RATE be stored either as text or as an object.
     */
    public Properties getDistributionServerMSIProperies(Properties branchProps) {
        Properties dsProps = new Properties();
        String installationdateInLong = SyMUtil.getInstallationProperty("it");
        String masteragentVersion = this.dcServerSpec.getMasteragentVersion();

        dsProps.setProperty("DSVERSION", masteragentVersion);//No I18N
        dsProps.setProperty("ProductVersion", masteragentVersion);//No I18N
        dsProps.setProperty("REPLICATIONINTERVAL", branchProps.getProperty("POLLING_INT"));//No I18N
        dsProps.setProperty("DISTRIBUTIONSERVERPORT", branchProps.getProperty("DS_PORT"));//No I18N
        dsProps.setProperty("DSSECUREPORT", branchProps.getProperty("DS_HTTPS_PORT"));//No I18N
        dsProps.setProperty("ENABLESILENT", "no");//No I18N

        dsProps.setProperty("DSTARGETNAME", branchProps.getProperty("DSNAME"));//No I18N
        dsProps.setProperty("DSTARGETIP", branchProps.getProperty("DS_IPADDRESS"));//No I18N
        dsProps.setProperty("DSDOMAINNAME", branchProps.getProperty("DSDOMAINNAME"));//No I18N

        dsProps.setProperty("DSMAXRETRYCOUNT", "10");//No I18N
        dsProps.setProperty("DATA_TRANSFER_RATE", String.valueOf(branchProps.get("DATA_TRANSFER_RATE")));//No I18N

        dsProps.setProperty("PROXYBYPASS", "");//No I18N

        dsProps.setProperty("INSTALLTIME", installationdateInLong);
        return dsProps;
    }

    /**
     * Chooses between two agent setups. Without a distribution server, the agent polls at the
     * branch's interval and uses the branch's transfer rate. With one, it is pointed at the
     * distribution server, with a fixed polling interval of "2", a rate of "0" and PROXYBYPASS set
     * to "<local>". Both cases then get the agent version, silent mode and customer-specific
     * settings.
     */
    public Properties getWANAgentProperties(Properties branchProps)  throws SyMException {

        boolean hasDSServer = (Boolean) branchProps.get("HAS_MASTERAGENT");

        Properties wanProps = new Properties();

        if (!hasDSServer) {
            wanProps.setProperty("ENABLEDISTRIBUTIONSERVER", "no");//No I18N
            wanProps.setProperty("AGENTPOLLINGINTERVAL", branchProps.getProperty("POLLING_INT"));//No I18N

            wanProps.setProperty("PROXYBYPASS", "");//No I18N

            wanProps.setProperty("DATA_TRANSFER_RATE", String.valueOf(branchProps.get("DATA_TRANSFER_RATE")));//No I18N
        } else {
            wanProps.setProperty("ENABLEDISTRIBUTIONSERVER", "yes");//No I18N

            wanProps.setProperty("DSSERVERNAME", branchProps.getProperty("DSNAME"));//No I18N
            wanProps.setProperty("DSSERVERFLATNAME", "");//No I18N
            wanProps.setProperty("DSSERVERIPADDRESS", branchProps.getProperty("DS_IPADDRESS"));//No I18N

            String dsDnsName = branchProps.getProperty("DS_DNS_NAME");
            // The empty default is written first and overwritten only when a DNS name exists, so
            // setProperty never receives null.
            wanProps.setProperty("DS_DNS_NAME", "");//No I18N
            if (dsDnsName != null) {
                wanProps.setProperty("DS_DNS_NAME", dsDnsName);//No I18N 
            }
            wanProps.setProperty("DSSERVERPORT", branchProps.getProperty("DS_PORT"));//No I18N
            wanProps.setProperty("DSSERVERPROTOCOL", branchProps.getProperty("PROTOCOL"));//No I18N
            wanProps.setProperty("DSSERVERSECUREPORT", branchProps.getProperty("DS_HTTPS_PORT"));//No I18N

            wanProps.setProperty("PROXYBYPASS", "<local>");//No I18N

            wanProps.setProperty("AGENTPOLLINGINTERVAL", "2");//No I18N

            wanProps.setProperty("DATA_TRANSFER_RATE", "0");//No I18N
        }
        wanProps.setProperty("ENABLEREMOTEOFFICEMGMT", "yes");//No I18N

        wanProps.setProperty("AGENTVERSION", this.dcServerSpec.getAgentVersion());//No I18N
        wanProps.setProperty("ProductVersion", this.dcServerSpec.getAgentVersion());//No I18N

        wanProps.setProperty("ENABLESILENT", "YES");//No I18N

        LicenseProvider.getInstance().getProductCategoryString();
        String customerIdStr = branchProps.getProperty("CUSTOMER_ID");
        // CUSTOMER_ID is expected as numeric text here; Long.parseLong throws
        // NumberFormatException for any other text, and that exception propagates out of this
        // method.
        Long customerId = Long.parseLong(customerIdStr);

        AgentUtil agentUtil = new AgentUtil();
        // AgentUtil adds the customer's agent configuration entries to the same property set that
        // is returned.
        agentUtil.updateAgentConfDetails(customerId, wanProps);

        return wanProps;
    }

    /**
     * Receives the raw parameter set, the server properties and the remote-office properties, and
     * returns the agent properties that the Mac and Linux handlers work from. The implementation
     * is where propGenerateStatus has to be set.
     */
    public abstract Properties generateAgentInstallProps(Properties paramProps, Properties serverProps, Properties roProps) throws SyMException;

    /**
     * Hook for initialization activities needed by subclasses.
     */
    public void preInstallPropGenerationActions(Properties paramProps) {

    }

    /**
     * Hook for housekeeping activities after the properties are generated.
     */
    protected void postInstallPropGenerationActions() {

    }

    /**
     * Called only after a successful generation, just before the property set is written through
     * modifyDSInfoXML.
     */
    public abstract void addDSInfoProps(Properties props);

    /**
     * Builds properties for an agent that is not managed as a remote office, with no distribution
     * server and silent install. A missing POLLING_INT falls back to "2". CUSTOMER_ID is read with
     * get and cast to Long, so the caller must store it as a Long and not as the string
     * doPropertyCreation uses.
     */
    protected static Properties getLANAgentProperties(Properties paramProps) throws Exception {
        String agentVersion = paramProps.getProperty("AGENTVERSION");//No I18N
        Properties lanProps = new Properties();
        lanProps.setProperty("AGENTVERSION", agentVersion);//No I18N
        lanProps.setProperty("ProductVersion", agentVersion);//No I18N
        lanProps.setProperty("ENABLEREMOTEOFFICEMGMT", "no");//No I18N
        String pollingInterval = (String) paramProps.get("POLLING_INT");
        if (pollingInterval == null) {
            pollingInterval = "2";
        }
        lanProps.setProperty("AGENTPOLLINGINTERVAL", pollingInterval);//No I18N
        lanProps.setProperty("ENABLEDISTRIBUTIONSERVER", "no");
        lanProps.setProperty("ENABLESILENT", "YES");

        // USEJSON is the text form of the branch agent handler's JSON setting, either "true" or
        // "false".
        lanProps.setProperty("USEJSON", String.valueOf(ApiFactory.getBranchAgentHandlerAPI().isJSONGenerationEnabled()));
        
        Long customerId = (Long) paramProps.get("CUSTOMER_ID");

        AgentUtil agentUtil = new AgentUtil();
        agentUtil.updateAgentConfDetails(customerId, lanProps);

        return lanProps;
    }

    /**
     * Delegates to the auth token API for the given resource and customer and returns its result
     * unchanged.
     */
    protected Properties getDSAuthProperties(Long resourceId, Long customerID) throws Exception {
        Properties authProps = null;
        authProps = DCApiFactoryProvider.getAuthTokenAPI().getDSAuthProperties(resourceId, customerID);
        return authProps;
    }
}
