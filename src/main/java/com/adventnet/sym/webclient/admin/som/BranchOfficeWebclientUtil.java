/*
 * Creates or modifies a remote office from a map of submitted settings. createModifyMSIFiles
 * writes the office's database rows, generates agent install properties, the branch office XML and
 * metadata, then starts distribution server and WAN agent installs, all inside a user transaction
 * it begins and then commits or rolls back. getBranchOfficeForm goes the other way, loading a
 * stored office back into a Struts form for editing, with updateNatIPsToForm and setMapinForm
 * adding NAT settings for MSP setups. The checksum helpers read or refresh a ChecksumValues row
 * keyed by a download path, and createOrUpdateCertificateForDistributionServer issues a SAN
 * certificate from a per-customer root certificate.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.admin.AgentInstallPropCreator;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCServerSpec;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.agent.AgentConstants;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.agent.LinuxAgentHandler;
import com.adventnet.sym.server.agent.MacAgentHandler;
import com.adventnet.sym.server.agent.WANAgentInstallerUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.distributionserver.DSUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.msi.MSTLogHandler;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.ChecksumUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.certificate.CertificateUtils;
import com.me.devicemanagement.framework.server.common.DMModuleHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.resource.ResourceDataProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.start.util.CertificateGenerator;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.DynaActionForm;
import org.json.JSONArray;
import org.json.JSONObject;

public class BranchOfficeWebclientUtil {
   /**
    * General remote office events and the certificate method log to out; MST generation, install
    * property creation and checksum messages go to mstCreationLogger.
    */
   private static Logger out = Logger.getLogger("RemoteOfficeMgmtLogger");
   private static Logger mstCreationLogger = Logger.getLogger("MSTCreationLogger");

   /**
    * Returns a JSON object whose displayMessage starts with "true:" when the office rows were
    * saved; after commit it also carries isSuccess and any WAN result entries. It throws directly
    * only when the parameter check fails. Other failures reach the outer catch, which rolls back
    * and sets a generic error message unless an earlier failure message is already present. The
    * install-property step sets its own message, then rethrows into that outer catch.
    */
   public static JSONObject createModifyMSIFiles(Map msiMap, HttpServletRequest request, Locale locale) throws IOException, Exception {
      MSTLogHandler.getInstance().setSource("MST Creation/Modification");
      JSONObject msiCreationJSON = new JSONObject();
      String displayMessage = "";
      boolean modifyrequest = false;
      boolean committed = false;

      // The key check runs before any lookup or transaction, so a missing key leaves nothing to
      // undo.
      boolean retBool = checkAllParamsExists(msiMap);
      if(!retBool) {
         throw new Exception("CheckParamsProblem:: Please include that param in that Check-List and in the DCOperationsServlet msiMap");
      } else {
         try {
            Object customerIDstr = msiMap.get("customerList");
            Long customerID;
            // A blank or missing "customerList" falls back to the default customer; for example "
            // 7 " is trimmed and parsed to 7L, while "" gives the default customer's ID.
            if(customerIDstr != null && customerIDstr.toString().trim().length() > 0) {
               customerID = Long.valueOf(customerIDstr.toString().trim());
            } else {
               customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
            }

            boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
            // The customer filter is skipped for this thread so the lookups and writes below can
            // reach the chosen customer's rows; it is set back to "false" only after a successful
            // commit.
            CustomerInfoThreadLocal.setSkipCustomerFilter("true");
            Properties customerInfoProp = CustomerInfoUtil.getInstance().getCustomerDetails(customerID);
            String customerName = (String)customerInfoProp.get("CUSTOMER_NAME");
            String mspName = (String)customerInfoProp.get("MSP_NAME");
            // The office name and computer list are trimmed without a null check: the key check
            // proves only that the keys exist, so a null value throws here and ends in the outer
            // catch.
            String branchOfficeName = ((String)msiMap.get("branchOfficeName")).trim();
            String branchOfficeDesc = (String)msiMap.get("branchOfficeDesc");
            String computerNamesList = ((String)msiMap.get("computerNameList")).trim();
            Long branchId = (Long)msiMap.get("branchId");
            Long repPolicyId = (Long)msiMap.get("replicationPolicyId");
            // An empty or missing description is stored as "--"; getBranchOfficeForm treats "--"
            // as no description when it fills the edit form.
            branchOfficeDesc = branchOfficeDesc != null && branchOfficeDesc.length() > 0?branchOfficeDesc.trim():"--";
            // A null branchId or -1 means a new office; any other ID makes this a modify request.
            if(branchId != null && branchId.longValue() != -1L) {
               modifyrequest = true;
            }

            // The duplicate-name check runs only when an existing office is renamed (the name
            // comparison ignores case). Its early return happens before the transaction begins, so
            // nothing needs rolling back.
            if(modifyrequest) {
               String oldBranchName = (String)msiMap.get("oldBranchOfficeName");
               if(!branchOfficeName.equalsIgnoreCase(oldBranchName)) {
                  boolean isExist = isBranchNameExist(branchOfficeName, customerID, branchId);
                  if(isExist) {
                     displayMessage = I18N.getMsg("dc.admin.RO.csv_import.RO_name_duplicate", new Object[0]);
                     out.log(Level.INFO, "Going to create mst with properties =>" + displayMessage);
                     msiCreationJSON.put("displayMessage", displayMessage);
                     return msiCreationJSON;
                  }
               }
            }

            String dcProductCode = ProductUrlLoader.getInstance().getValue("productcode");
            // From here on, any exception reaches the outer catch, which rolls the transaction
            // back; only the path where install properties are generated reaches the commit.
            SyMUtil.getUserTransaction().begin();
            boolean isProxy = false;
            boolean hasDistributionServer = false;
            boolean isOSDEnabledForRO = false;
            String proxyServerName = "";
            // Defaults apply when no proxy is used: port "80" and empty names. The port is later
            // parsed with new Integer, so a non-numeric port from the form throws and the whole
            // office is rolled back.
            String portNumber = "80";
            String proxyUserName = "";
            String proxyPassword = "";
            String proxyRawPassword = "";
            String distributionServerDomainName = "";
            String distributionServerName = "";
            String distributionServerIP = "--";
            String distributionServerDnsName = "--";
            // Distribution server ports start from the BranchOfficeUtil defaults and are replaced
            // by the submitted values only when a distribution server is selected.
            String distributionServerPort = "" + BranchOfficeUtil.getDsDefaultHttpPort();
            String dsHttpsPort = "" + BranchOfficeUtil.getDsDefaultHttpsPort();
            String distributionServerSecIP = "--";
            String loginName = SYMClientUtil.getCurrentlyLoggedInUserName(request);
            String i18n = null;
            Boolean enableProxy = (Boolean)msiMap.get("enableProxy");
            String isEnableDistributionServer = (String)msiMap.get("communicationType");
            // communicationType is compared as the string "true"; any other value, including null
            // or "false", means agents talk to the server directly.
            if(isEnableDistributionServer != null && isEnableDistributionServer.equals("true")) {
               hasDistributionServer = true;
               distributionServerDomainName = (String)msiMap.get("domainName");
               distributionServerName = (String)msiMap.get("dsName");
               distributionServerIP = (String)msiMap.get("dsIP");
               distributionServerDnsName = (String)msiMap.get("dsDnsName");
               distributionServerPort = (String)msiMap.get("dsHttpPort");
               dsHttpsPort = (String)msiMap.get("dsHttpsPort");
            }

            if(enableProxy != null && enableProxy) {
               isProxy = true;
               proxyServerName = (String)msiMap.get("proxyServerName");
               portNumber = (String)msiMap.get("portNumber");
               proxyUserName = (String)msiMap.get("proxyUserName");
               proxyRawPassword = (String)msiMap.get("proxyPassword");
            }

            // Built even without a proxy: with proxy server "proxy.local" and port "8080" it is
            // "proxy.local:8080", while the defaults give ":80".
            String proxyServerNameAndPort = proxyServerName + ":" + portNumber;
            String protocol = "http";
            String serverPortNumber = String.valueOf(ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort());
            // The form's https flag picks the protocol here; for MSP setups it is forced to https
            // below regardless of the form.
            Boolean enabeHttps = (Boolean)msiMap.get("https");
            if(enabeHttps != null && enabeHttps) {
               protocol = "https";
            }

            String serverFlatName = "--";
            String serverIPAddress = "--";
            String serverFQDNName = "--";
            String serverAltIPAddress = "--";
            Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            // Only the first policy in the fetched array is used, for polling interval, transfer
            // rate and modified time. The policy file path is relative: for customer 5 and policy
            // 3 on a Unix server it is "/client-data/5/replication-policies/3.json".
            JSONArray replicationPolicyArray = ReplicationPolicyUtil.fetchPolicyDetails(repPolicyId, null);
            JSONObject replicationPolicyDetails = (JSONObject)replicationPolicyArray.get(0);
            String pollingInt = String.valueOf((Integer)replicationPolicyDetails.get("POLLING_INTERVAL"));
            Long dataTransferRate = (Long)replicationPolicyDetails.get("DATA_TRANSFER_RATE");
            Long policyModifiedTime = (Long)replicationPolicyDetails.get("MODIFIED_TIME");
            String policyFilePath = File.separator + "client-data" + File.separator + customerID + File.separator + "replication-policies" + File.separator + repPolicyId + ".json";
            String serverIPEntry = (String)msiMap.get("serverIP");
            String secondaryIP = (String)msiMap.get("secondaryIP");
            Integer compression = (Integer)msiMap.get("compression");
            Integer colorQuality = (Integer)msiMap.get("colorQuality");
            Long credentialID = (Long)msiMap.get("credential");
            // installDS and installWANAgent are unboxed straight from the map, so both must hold
            // non-null Booleans or the call ends in the outer catch.
            boolean installDS = (Boolean)msiMap.get("installDS");
            boolean installWAN = (Boolean)msiMap.get("installWANAgent");
            // OSD is enabled for the office whenever OsdRoSettings is present and not the empty
            // string; the same object is later passed to the OSD API.
            Object osdROSettings = msiMap.get("OsdRoSettings");
            if(osdROSettings != null && !"".equals(osdROSettings)) {
               isOSDEnabledForRO = true;
            }

            // For MSP setups a configured NAT address replaces the submitted secondary IP, and the
            // protocol is always https.
            if(isMsp) {
               Properties natProps = ApiFactoryProvider.getServerSettingsAPI().getNATConfigurationProperties();
               if(natProps != null && natProps.get("NAT_ADDRESS") != null && !((String)natProps.get("NAT_ADDRESS")).equals("")) {
                  secondaryIP = (String)natProps.get("NAT_ADDRESS");
               }

               protocol = "https";
            }

            // For non-MSP setups a changed secondary IP queues an asynchronous task that
            // regenerates the agent MSTs, identified by class name and operationType 6002, with
            // the current time as scheduler time.
            if(!isMsp && BranchOfficeUtil.isSecondaryIPChanged(secondaryIP)) {
               mstCreationLogger.log(Level.INFO, " ====================== Secondary IP Changed, Non MSP Customer, Regenerate all MST\'s start ====================== ");
               MSTLogHandler.getInstance().setSource("Secondary IP Changed");
               Properties taskProps = new Properties();
               taskProps.put("operationType", 6002);
               String taskClassName = "com.adventnet.sym.server.agent.task.AsynAgentMSICreationTask";
               mstCreationLogger.log(Level.INFO, "----------------AgentUtil regenerateAgents() Task Properties : {0} -----------------", new Object[]{taskProps});
               HashMap taskInfoMap = new HashMap<>();
               taskInfoMap.put("schedulerTime", System.currentTimeMillis());
               ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
               mstCreationLogger.info(" Asynchronous msi creation task called.. ");
            }

            // Host name lookups run on the local machine. A submitted serverIP overrides the
            // resolved address. Any lookup failure is only logged and leaves the "--" defaults in
            // place.
            try {
               serverFlatName = InetAddress.getLocalHost().getHostName();
               serverFQDNName = InetAddress.getLocalHost().getCanonicalHostName();
               if(serverIPEntry != null && !serverIPEntry.equals("")) {
                  serverIPAddress = serverIPEntry;
               } else {
                  serverIPAddress = InetAddress.getByName(serverFQDNName).getHostAddress();
               }
            } catch (Exception e) {
               out.log(Level.WARNING, "Exception while resolving server name/ip", e);
            }

            String agentVersion = AgentUtil.getAgentVersion();
            String masteragentVersion = AgentUtil.getMasterAgentVersion();
            // This string exists only for the log line below; the proxy password is not part of
            // it.
            String prop = "  branchOfficeName : " + branchOfficeName;
            prop = prop + "  serverName : " + serverFlatName;
            prop = prop + "  serverFQDN : " + serverFQDNName;
            prop = prop + "  serverIPAddress : " + serverIPAddress;
            prop = prop + "  serverPortNumber : " + serverPortNumber;
            prop = prop + "  agentVersion : " + agentVersion;
            prop = prop + "  masteragentVersion : " + masteragentVersion;
            prop = prop + "  isProxy : " + isProxy;
            prop = prop + "  proxyServerName : " + proxyServerName;
            prop = prop + "  proxyUserName : " + proxyUserName;
            prop = prop + "  secondaryIP : " + secondaryIP;
            prop = prop + "  pollingInt : " + pollingInt;
            prop = prop + "  enabeHttps : " + enabeHttps;
            prop = prop + "  hasMasteragent : " + hasDistributionServer;
            prop = prop + "  master agent domain Name: " + distributionServerDomainName;
            prop = prop + "  master agent IP : " + distributionServerIP;
            prop = prop + "  Distribution server DNS name : " + distributionServerDnsName;
            prop = prop + "  master agent Port : " + distributionServerPort;
            prop = prop + "  customerID : " + customerID;
            prop = prop + "  dcProductCode : " + dcProductCode;
            prop = prop + "  credential ID : " + credentialID;
            out.log(Level.INFO, "Going to create mst with properties =>" + prop);
            if(secondaryIP == null || secondaryIP.equals("") || secondaryIP.equals("--")) {
               secondaryIP = serverIPAddress;
               serverIPAddress = "";
            }

            String archiveLocation = "";
            boolean isAgentInstallPropGenerated = true;
            Properties xmlProps = new Properties();
            xmlProps.setProperty("BRANCHOFFICENAME", branchOfficeName);
            xmlProps.setProperty("CUSTOMERID", "" + customerID);
            // The proxy password is stored and passed on in Encoder's converted form;
            // getBranchOfficeForm reverses it with convertFromBase before showing it.
            proxyPassword = Encoder.convertToNewBase(proxyRawPassword);
            DataObject branchDO = null;
            String mstURL = null;
            boolean isDSMachineChanged = false;
            Long regenerationTime = System.currentTimeMillis();
            // Stays true unless distribution server rows are newly created or the distribution
            // server moves to another machine; the final value is passed to generateDSComputerXML
            // after the update.
            boolean generateDSXMLOptional = Boolean.TRUE;
            // Modify path: the office's existing rows are loaded and changed in place, and the MST
            // path is agentDir/branchId/branchId_ followed by the AGENTMST name, for example
            // ".../12/12_" for office 12.
            if(branchId != null && !branchId.equals(new Long("-1"))) {
               out.log(Level.INFO, "Existing MSI modified with Branch Office ID " + branchId);
               String mstDirectory = BranchOfficeUtil.getAgentDir(customerID) + File.separator + branchId;
               ApiFactory.getFileAccessAPI().createDirectory(mstDirectory);
               mstURL = mstDirectory + File.separator + branchId + "_" + AgentConstants.AGENTMST;
               Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL);
               branchDO = BranchOfficeUtil.createBODataObject(criteria);
               // The office, proxy, communication, agent and remote-control rows are used without
               // null checks and must exist for the office. The credential, distribution server,
               // DS resource and OSD rows may be null and are created, updated or deleted below.
               Row branchRow = branchDO.getRow("BranchOfficeDetails");
               Row proxyRow = branchDO.getRow("BranchOffProxyDetails");
               Row commRow = branchDO.getRow("AgentServerCommunicationDtl");
               Row distributionServerRow = branchDO.getRow("DisServerDetails");
               Row dsResourceRow = branchDO.getRow("DisServerResource");
               Row branchAgentRow = branchDO.getRow("BranchAgentDetails");
               Row rdsSettingsRow = branchDO.getRow("RCPerformanceSettings");
               Row branchCredRow = branchDO.getRow("BranchOfficeCredentialMapping");
               Row branchOfficeEnabledRow = branchDO.getRow("BranchOfficeStatusForOSD");
               branchRow.set("BRANCH_OFFICE_NAME", branchOfficeName);
               branchRow.set("BRANCH_OFFICE_DESC", branchOfficeDesc);
               branchDO.updateRow(branchRow);
               branchAgentRow.set("BRANCH_OFFICE_ID", branchRow.get("BRANCH_OFFICE_ID"));
               branchAgentRow.set("AGENT_VERSION", agentVersion);
               branchAgentRow.set("AGENT_LOCATION", mstURL);
               branchAgentRow.set("AGENT_REGENERATION_TIME", regenerationTime);
               branchAgentRow.set("AGENT_AUTO_INSTALL", Boolean.valueOf(installWAN));
               branchDO.updateRow(branchAgentRow);
               proxyRow.set("IS_PROXY", Boolean.valueOf(isProxy));
               proxyRow.set("PROXY_SERVER_NAME", proxyServerName);
               proxyRow.set("PROXY_PORT_NUMBER", new Integer(portNumber));
               proxyRow.set("PROXY_USERNAME", proxyUserName);
               proxyRow.set("PROXY_PASSWORD", proxyPassword);
               rdsSettingsRow.set("COMPRESSION_TYPE", compression);
               rdsSettingsRow.set("COLORQUALITY_TYPE", colorQuality);
               commRow.set("IS_HTTPS", enabeHttps);
               // A null credential or -1 removes any existing mapping; any other ID adds a mapping
               // row or updates the existing one.
               if(credentialID != null && !credentialID.equals(-1L)) {
                  if(branchCredRow == null) {
                     branchCredRow = new Row("BranchOfficeCredentialMapping");
                     branchCredRow.set("BRANCH_OFFICE_ID", branchRow.get("BRANCH_OFFICE_ID"));
                     branchCredRow.set("CREDENTIAL_ID", credentialID);
                     branchDO.addRow(branchCredRow);
                  } else {
                     branchCredRow.set("CREDENTIAL_ID", credentialID);
                     branchDO.updateRow(branchCredRow);
                  }
               } else if(branchCredRow != null) {
                  branchDO.deleteRow(branchCredRow);
               }

               // The distribution server's resource row is resolved by name, domain and type 1. If
               // a DisServerDetails row already exists, its stored resource ID is compared with
               // the resolved one to detect a move to another machine.
               if(hasDistributionServer) {
                  Long dsResID = null;
                  Row resourceRow = ResourceDataPopulator.addOrUpdateResourceRow(distributionServerName, distributionServerDomainName, new Integer(1), customerID);
                  Long branchID = (Long)branchRow.get("BRANCH_OFFICE_ID");
                  if(distributionServerRow == null) {
                     distributionServerRow = new Row("DisServerDetails");
                     distributionServerRow.set("DS_STATUS", Integer.valueOf(21));
                     branchDO.addRow(distributionServerRow);
                  } else {
                     dsResID = (Long)distributionServerRow.get("RESOURCE_ID");
                     // For example, stored 101 and resolved 205 mark the machine as changed, while
                     // a stored null or an equal ID does not.
                     isDSMachineChanged = dsResID != null && !dsResID.equals((Long)resourceRow.get("RESOURCE_ID"));
                     // On a machine change the old DisServerDetails row is deleted directly
                     // through persistence and from the data object. A fresh row starts with
                     // status 21, error code 1 and version "--". The existing DisServerResource
                     // row is repointed at the new resource, and the XML generation flag becomes
                     // non-optional.
                     if(isDSMachineChanged) {
                        SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("DisServerDetails", "RESOURCE_ID"), dsResID, QueryConstants.EQUAL));
                        branchDO.deleteRow(distributionServerRow);
                        distributionServerRow = new Row("DisServerDetails");
                        distributionServerRow.set("REMARKS", null);
                        distributionServerRow.set("DS_VERSION", "--");
                        distributionServerRow.set("DS_STATUS", Integer.valueOf(21));
                        distributionServerRow.set("ERROR_CODE", Integer.valueOf(1));
                        new DSUtil().removeDSResource(branchDO, customerID);
                        dsResourceRow.set("BRANCH_OFFICE_ID", branchID);
                        dsResourceRow.set("RESOURCE_ID", (Long)resourceRow.get("RESOURCE_ID"));
                        branchDO.addRow(distributionServerRow);
                        generateDSXMLOptional = Boolean.FALSE;
                     }
                  }

                  // An existing DisServerResource row is kept. A missing one is created for the
                  // resolved resource, which also makes the DS XML generation non-optional.
                  if(dsResourceRow != null) {
                     dsResID = (Long)dsResourceRow.get("RESOURCE_ID");
                  } else {
                     dsResourceRow = new Row("DisServerResource");
                     dsResourceRow.set("BRANCH_OFFICE_ID", branchID);
                     dsResourceRow.set("RESOURCE_ID", resourceRow.get("RESOURCE_ID"));
                     branchDO.addRow(dsResourceRow);
                     generateDSXMLOptional = Boolean.FALSE;
                  }

                  // The ports, addresses and auto-install flag are written on every modify with a
                  // distribution server, whether the row is new, replaced or reused.
                  distributionServerRow.set("BRANCH_OFFICE_ID", branchID);
                  distributionServerRow.set("DS_PORT", distributionServerPort);
                  distributionServerRow.set("DS_HTTPS_PORT", dsHttpsPort);
                  distributionServerRow.set("RESOURCE_ID", resourceRow.get("RESOURCE_ID"));
                  resourceRow = ResourceDataPopulator.addOrUpdateResourceRow(distributionServerName, distributionServerDomainName, Integer.valueOf(150), customerID);
                  distributionServerRow.set("DS_IPADDRESS", distributionServerIP);
                  distributionServerRow.set("DS_DNS_NAME", distributionServerDnsName);
                  distributionServerRow.set("UPDATED_TIME", new Long(System.currentTimeMillis()));
                  distributionServerRow.set("DS_AUTO_INSTALL", Boolean.valueOf(installDS));
                  branchRow.set("HAS_MASTERAGENT", Boolean.valueOf(true));
                  branchDO.updateRow(distributionServerRow);
               } else {
                  // Switching to direct communication deletes both distribution server rows and
                  // removes the DS resource, but only when a DisServerDetails row exists.
                  branchRow.set("HAS_MASTERAGENT", Boolean.valueOf(false));
                  if(distributionServerRow != null) {
                     new DSUtil().removeDSResource(branchDO, customerID);
                     branchDO.deleteRow(distributionServerRow);
                     branchDO.deleteRow(dsResourceRow);
                  }
               }

               branchDO.updateRow(branchRow);
               branchDO.updateRow(proxyRow);
               branchDO.updateRow(commRow);
               branchDO.updateRow(rdsSettingsRow);
               // The OSD status row is added for offices that do not have one yet and updated
               // otherwise, so its value always matches isOSDEnabledForRO.
               if(branchOfficeEnabledRow == null) {
                  branchOfficeEnabledRow = new Row("BranchOfficeStatusForOSD");
                  branchOfficeEnabledRow.set("BRANCH_OFFICE_ID", branchRow.get("BRANCH_OFFICE_ID"));
                  branchOfficeEnabledRow.set("OSD_ENABLED_STATUS", Boolean.valueOf(isOSDEnabledForRO));
                  branchDO.addRow(branchOfficeEnabledRow);
               } else {
                  branchOfficeEnabledRow.set("OSD_ENABLED_STATUS", Boolean.valueOf(isOSDEnabledForRO));
                  branchDO.updateRow(branchOfficeEnabledRow);
               }

               // For an existing office the replication policy can be linked now, since its ID is
               // known. New offices do this only after the update returns their ID. When no user
               // ID is available, the system user's ID is used.
               if(userId != null) {
                  ReplicationPolicyUtil.associateRepPolicyToRO(branchId, repPolicyId, userId);
               } else {
                  ReplicationPolicyUtil.associateRepPolicyToRO(branchId, repPolicyId, DMUserHandler.getUserID("DC-SYSTEM-USER"));
               }

               // The "true:" prefix marks a success message set before commit; the outer catch
               // replaces such a message with the generic error if the commit is never reached.
               // The event is logged before the commit.
               displayMessage = "true:" + I18N.getMsg("dc.RO.modified_success", new Object[]{DMIAMEncoder.encodeHTML(branchOfficeName)});
               msiCreationJSON.put("displayMessage", displayMessage);
               i18n = "dc.RO.modified_success";
               Object remarksArgs = branchOfficeName;
               DCEventLogUtil.getInstance().addEvent(EventConstant.DS_MOD_SUCCESS, loginName, null, i18n, remarksArgs, false, customerID);
            } else {
               // New office path: every row is built in a fresh WritableDataObject. Child rows
               // copy the unsaved office row's BRANCH_OFFICE_ID, and all of them are written
               // together by the single DataAccess.update below.
               out.log(Level.INFO, "Newly copied MSI Modify MSI");
               branchDO = new WritableDataObject();
               Row branchRow = new Row("BranchOfficeDetails");
               Row proxyRow = new Row("BranchOffProxyDetails");
               Row commRow = new Row("AgentServerCommunicationDtl");
               Row branchAgentRow = new Row("BranchAgentDetails");
               Row rcSettingsRow = new Row("RCPerformanceSettings");
               branchRow.set("CUSTOMER_ID", customerID);
               branchRow.set("BRANCH_OFFICE_NAME", branchOfficeName);
               // archiveLocation is still the empty string at this point, so new offices start
               // with an empty archive location.
               branchRow.set("AGENT_ARC_LOC", archiveLocation);
               branchRow.set("BRANCH_OFFICE_DESC", branchOfficeDesc);
               branchDO.addRow(branchRow);
               branchAgentRow.set("BRANCH_OFFICE_ID", branchRow.get("BRANCH_OFFICE_ID"));
               branchAgentRow.set("AGENT_VERSION", agentVersion);
               branchAgentRow.set("AGENT_REGENERATION_TIME", Long.valueOf(System.currentTimeMillis()));
               branchAgentRow.set("AGENT_AUTO_INSTALL", Boolean.valueOf(installWAN));
               branchDO.addRow(branchAgentRow);
               proxyRow.set("BRANCH_OFFICE_ID", branchRow.get("BRANCH_OFFICE_ID"));
               proxyRow.set("IS_PROXY", Boolean.valueOf(isProxy));
               proxyRow.set("PROXY_SERVER_NAME", proxyServerName);
               proxyRow.set("PROXY_PORT_NUMBER", new Integer(portNumber));
               proxyRow.set("PROXY_USERNAME", proxyUserName);
               proxyRow.set("PROXY_PASSWORD", proxyPassword);
               branchDO.addRow(proxyRow);
               rcSettingsRow.set("BRANCH_OFFICE_ID", branchRow.get("BRANCH_OFFICE_ID"));
               rcSettingsRow.set("COMPRESSION_TYPE", compression);
               rcSettingsRow.set("COLORQUALITY_TYPE", colorQuality);
               rcSettingsRow.set("CUSTOMER_ID", customerID);
               branchDO.addRow(rcSettingsRow);
               commRow.set("BRANCH_OFFICE_ID", branchRow.get("BRANCH_OFFICE_ID"));
               commRow.set("IS_HTTPS", enabeHttps);
               branchDO.addRow(commRow);
               // A credential mapping is added only for a non-null ID other than -1.
               if(credentialID != null && credentialID.longValue() != -1L) {
                  Row branchCredRow = new Row("BranchOfficeCredentialMapping");
                  branchCredRow.set("BRANCH_OFFICE_ID", branchRow.get("BRANCH_OFFICE_ID"));
                  branchCredRow.set("CREDENTIAL_ID", credentialID);
                  branchDO.addRow(branchCredRow);
               }

               // A new distribution server row starts with status 21 and is linked to the type-1
               // resource. A DisServerResource row is added for the type-150 resource. Because
               // both rows are new, DS XML generation is non-optional.
               if(hasDistributionServer) {
                  Row distributionServerRow = new Row("DisServerDetails");
                  distributionServerRow.set("BRANCH_OFFICE_ID", branchRow.get("BRANCH_OFFICE_ID"));
                  distributionServerRow.set("DS_PORT", distributionServerPort);
                  distributionServerRow.set("DS_HTTPS_PORT", dsHttpsPort);
                  Row resourceRow = ResourceDataPopulator.addOrUpdateResourceRow(distributionServerName, distributionServerDomainName, new Integer(1), customerID);
                  distributionServerRow.set("RESOURCE_ID", resourceRow.get("RESOURCE_ID"));
                  branchRow.set("HAS_MASTERAGENT", Boolean.valueOf(true));
                  distributionServerRow.set("DS_IPADDRESS", distributionServerIP);
                  distributionServerRow.set("DS_DNS_NAME", distributionServerDnsName);
                  distributionServerRow.set("UPDATED_TIME", new Long(System.currentTimeMillis()));
                  distributionServerRow.set("DS_STATUS", Integer.valueOf(21));
                  distributionServerRow.set("DS_AUTO_INSTALL", Boolean.valueOf(installDS));
                  branchDO.addRow(distributionServerRow);
                  Row dsResourceRow = new Row("DisServerResource");
                  dsResourceRow.set("BRANCH_OFFICE_ID", branchRow.get("BRANCH_OFFICE_ID"));
                  resourceRow = ResourceDataPopulator.addOrUpdateResourceRow(distributionServerName, distributionServerDomainName, Integer.valueOf(150), customerID);
                  dsResourceRow.set("RESOURCE_ID", (Long)resourceRow.get("RESOURCE_ID"));
                  branchDO.addRow(dsResourceRow);
                  generateDSXMLOptional = Boolean.FALSE;
               }

               // New offices always get an OSD status row.
               Row branchOfficeEnabledRow = new Row("BranchOfficeStatusForOSD");
               branchOfficeEnabledRow.set("BRANCH_OFFICE_ID", branchRow.get("BRANCH_OFFICE_ID"));
               branchOfficeEnabledRow.set("OSD_ENABLED_STATUS", Boolean.valueOf(isOSDEnabledForRO));
               branchDO.addRow(branchOfficeEnabledRow);
               displayMessage = "true:" + I18N.getMsg("dc.RO.added_success", new Object[]{DMIAMEncoder.encodeHTML(branchOfficeName)});
               msiCreationJSON.put("displayMessage", displayMessage);
               i18n = "dc.RO.added_success";
               Object remarksArgs = branchOfficeName;
               DCEventLogUtil.getInstance().addEvent(EventConstant.DS_DEFN_SUCCESS, loginName, null, i18n, remarksArgs, false, customerID);
            }

            // Every add, update and delete collected above is written in one call. The returned
            // object is read back for the distribution server's resource ID.
            branchDO = DataAccess.update(branchDO);
            // After the write, the distribution server resource is added to the live extension
            // table and its computer XML is generated, passing the optional flag set above.
            if(hasDistributionServer) {
               Long dsResID = (Long)branchDO.getFirstValue("DisServerResource", "RESOURCE_ID");
               SoMUtil.getInstance().addOrUpdateResourcesToResourceLiveExt(Collections.singletonList(dsResID));
               new DSUtil().generateDSComputerXML(branchDO, generateDSXMLOptional, customerID);
            }

            String newMSIPath = "--";
            String newDistributionServerMSIPath = "--";
            // Existing offices use the fixed agent and distribution server MSI paths under the
            // client-data parent directory. New offices first look up their ID by name and
            // customer, then link the policy, create the MST directory and update the agent URL.
            // They take the MSI paths from WANHandler.
            if(branchId != null && !branchId.equals(new Long("-1"))) {
               newMSIPath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + AgentConstants.AGENTMSI;
               newDistributionServerMSIPath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + AgentConstants.DISTRIBUTIONSERVERAGENTMSI;
            } else {
               // The new office's ID is read back by name and customer, since the rows were
               // written without it being kept here. Every later step uses this ID.
               branchId = BranchOfficeUtil.getBranchOfficeID(branchOfficeName, customerID);
               if(userId != null) {
                  ReplicationPolicyUtil.associateRepPolicyToRO(branchId, repPolicyId, userId);
               } else {
                  ReplicationPolicyUtil.associateRepPolicyToRO(branchId, repPolicyId, DMUserHandler.getUserID("DC-SYSTEM-USER"));
               }

               String mstDirectory = BranchOfficeUtil.getAgentDir(customerID) + File.separator + branchId;
               ApiFactory.getFileAccessAPI().createDirectory(mstDirectory);
               mstURL = mstDirectory + File.separator + branchId + "_" + AgentConstants.AGENTMST;
               BranchOfficeUtil.updateBranchAgentURL(branchId, customerID);
               Properties agentPathProperties = WANHandler.getInstance().getAgentMSIFilesToProperties(hasDistributionServer);
               newMSIPath = agentPathProperties.getProperty("AGENTMSIPATH");
               if(hasDistributionServer) {
                  newDistributionServerMSIPath = agentPathProperties.getProperty("DSAGENTMSIPATH");
               }
            }

            // Called for every office. Without a distribution server the IP and DNS values are the
            // defaults "--" and the name is "", so the SAN list handed to the certificate method
            // is ["--", "--"].
            createOrUpdateCertificateForDistributionServer(distributionServerIP, distributionServerDnsName, distributionServerName, String.valueOf(customerID), String.valueOf(branchId));
            String customerIdStr = customerID.toString();

            // Declared outside the try because it is used again when DS info is added to the
            // branch XML. The catch rethrows, so any later use sees an assigned value.
            AgentInstallPropCreator agentInstallPropCreator;
            try {
               AgentUtil agentUtil = new AgentUtil();
               mstCreationLogger.log(Level.INFO, " ================ Add/Modify MST Start OF Remote Office {0} ====================== ", new Object[]{branchOfficeName});
               mstCreationLogger.log(Level.INFO, "Installation Property Creation Started Here for Remote Office {0} and is having Distribution server {1} ", new Object[]{branchOfficeName, Boolean.valueOf(hasDistributionServer)});
               // BRANCH_OFFICE_ID, IS_PROXY and HAS_MASTERAGENT are stored as objects, not
               // strings. PROXY_SERVER_NAME carries the combined "server:port" value.
               Properties paramProps = new Properties();
               paramProps.put("BRANCH_OFFICE_ID", branchId);
               paramProps.setProperty("BRANCH_OFFICE_NAME", branchOfficeName);
               paramProps.setProperty("CUSTOMER_ID", customerIdStr);
               paramProps.setProperty("CUSTOMER_NAME", customerName);
               paramProps.put("IS_PROXY", isProxy);
               paramProps.setProperty("PROXY_SERVER_NAME", proxyServerNameAndPort);
               paramProps.setProperty("PROXY_USERNAME", proxyUserName);
               paramProps.setProperty("PROXY_PASSWORD", proxyPassword);
               paramProps.setProperty("PROTOCOL", protocol);
               paramProps.put("HAS_MASTERAGENT", hasDistributionServer);
               paramProps.setProperty("DSNAME", distributionServerName);
               paramProps.setProperty("DSDOMAINNAME", distributionServerDomainName);
               paramProps.setProperty("DS_IPADDRESS", distributionServerIP);
               paramProps.setProperty("DS_DNS_NAME", distributionServerDnsName);
               paramProps.setProperty("DS_PORT", distributionServerPort);
               paramProps.setProperty("DS_HTTPS_PORT", dsHttpsPort);
               paramProps.setProperty("POLLING_INT", pollingInt);
               paramProps.setProperty("DATA_TRANSFER_RATE", String.valueOf(dataTransferRate));
               Properties agentProps = new Properties();
               // The handler is obtained per office with the regeneration time. It is used in
               // order: pre-generation actions, then property generation from the parameters,
               // server properties and remote office properties, then the generated flag.
               agentInstallPropCreator = ApiFactory.getBranchAgentHandlerAPI().getAgentInstallPropertyHandler(String.valueOf(branchId), new DCServerSpec(mstCreationLogger), regenerationTime, hasDistributionServer);
               agentInstallPropCreator.preInstallPropGenerationActions(paramProps);
               agentProps = agentInstallPropCreator.generateAgentInstallProps(paramProps, agentInstallPropCreator.getServerProperties(), agentInstallPropCreator.getRemoteOfficeProps(paramProps));
               isAgentInstallPropGenerated = agentInstallPropCreator.isInstallPropGenerated();
               // On success the MST status is recorded for the distribution server first, then the
               // main agent, and each MSI path's checksum row is refreshed. On failure only the
               // message is set, and the later branch rolls the transaction back.
               if(isAgentInstallPropGenerated) {
                  if(hasDistributionServer) {
                     agentUtil.updateMSTGenerateStatus("DisServerDetails", branchId, isAgentInstallPropGenerated);
                     mstCreationLogger.log(Level.INFO, "Distribution Server MST Creation status =>" + isAgentInstallPropGenerated);
                     checkAndSetCheckSumValueTable(newDistributionServerMSIPath);
                  }

                  AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
                  // Mac and Linux agent configuration are generated from the same agentProps only
                  // when the cached setting is the string "true".
                  String isMacEnabled = agentSettingsUtil.getMacSettingsfromCache(customerID);
                  if(isMacEnabled.equals("true")) {
                     MacAgentHandler macHandler = new MacAgentHandler();
                     mstCreationLogger.log(Level.INFO, "Going to generate mac serverinfo.conf from BranchOfficeWebclientUtil class");
                     macHandler.generateMacProperty(agentProps);
                  }

                  String isLinuxEnabled = agentSettingsUtil.getLinuxSettingsfromCache(customerID);
                  if(isLinuxEnabled.equals("true")) {
                     LinuxAgentHandler linuxHandler = new LinuxAgentHandler();
                     mstCreationLogger.log(Level.INFO, "Going to generate linux serverinfo.json from BranchOfficeWebclientUtil class");
                     linuxHandler.generateLinuxJSON(agentProps);
                  }

                  agentUtil.updateMSTGenerateStatus("BranchAgentDetails", branchId, isAgentInstallPropGenerated);
                  mstCreationLogger.log(Level.INFO, "Desktopcentral MST Creation status =>" + isAgentInstallPropGenerated);
                  checkAndSetCheckSumValueTable(newMSIPath);
               } else {
                  displayMessage = I18N.getMsg("dc.admin.RO.csv_import.DS_msi_failed", new Object[0]);
                  msiCreationJSON.put("displayMessage", displayMessage);
               }

               // The computer names file is rewritten for the office. On a rename the old office's
               // archive file is deleted. Domain relations are updated from the old name for every
               // modify request.
               if(isAgentInstallPropGenerated) {
                  WANHandler.getInstance().createComputerNamesFile(branchId, computerNamesList, customerID);
                  if(modifyrequest) {
                     String oldBranchName = (String)msiMap.get("oldBranchOfficeName");
                     if(oldBranchName != null && !oldBranchName.equalsIgnoreCase(branchOfficeName)) {
                        BranchOfficeUtil.deleteArchiveFile(oldBranchName, customerID);
                     }

                     BranchOfficeUtil.updateBranchToDomainRel(oldBranchName, branchId);
                  }
               }
            } catch (Exception ex) {
               // The agent MSI failure message set here is non-empty and has no "true:" prefix, so
               // the outer catch keeps it after the rethrow.
               mstCreationLogger.log(Level.WARNING, "Exception in winaccess provider while creating msi : ", ex);
               displayMessage = I18N.getMsg("dc.admin.RO.csv_import.agent_msi_failed", new Object[0]);
               msiCreationJSON.put("displayMessage", displayMessage);
               throw ex;
            }

            // With a distribution server, the polling interval is written as REPLICATIONINTERVAL
            // together with the policy file path and modified time. Without one, it is written as
            // COMMUNICATIONINTERVAL.
            xmlProps.setProperty("REMOTEOFFICEID", String.valueOf(branchId));
            if(isAgentInstallPropGenerated) {
               if(hasDistributionServer) {
                  xmlProps.put("ENABLEDISTRIBUTIONSERVER", "yes");
                  xmlProps.put("DSNAME", distributionServerName);
                  xmlProps.put("DSDOMAINNAME", distributionServerDomainName);
                  xmlProps.put("DSIPADDRESS", distributionServerIP);
                  xmlProps.put("DS_DNS_NAME", distributionServerDnsName);
                  xmlProps.put("DSPORT", distributionServerPort);
                  xmlProps.put("DSSECUREPORT", dsHttpsPort);
                  xmlProps.put("REPLICATIONINTERVAL", pollingInt);
                  xmlProps.put("ENABLE_DS_ROUTE", BranchOfficeUtil.isEnableDsRoute(branchId));
                  xmlProps.put("REPLICATION-SETTINGS-PATH", policyFilePath);
                  xmlProps.put("REP-SETTINGS-MODIFIEDTIME", policyModifiedTime);
               } else {
                  xmlProps.put("ENABLEDISTRIBUTIONSERVER", "no");
                  xmlProps.put("COMMUNICATIONINTERVAL", pollingInt);
               }

               xmlProps.put("DATA_TRANSFER_RATE", String.valueOf(dataTransferRate));
               // The https flag is unboxed here, so it is expected to be non-null by this point.
               if(enabeHttps) {
                  xmlProps.put("ISHTTPS", "yes");
               } else {
                  xmlProps.put("ISHTTPS", "no");
               }

               // The checksum values come from the table rows that checkAndSetCheckSumValueTable
               // refreshed just above; a path with no row yields "--".
               boolean enableChecksum = ChecksumUtil.getInstance().isCheckSumEnabled(customerID);
               if(enableChecksum) {
                  xmlProps.put("ENABLE_CHECKSUM", "yes");
                  if(hasDistributionServer) {
                     String dsmsiChecksum = getCheckSumValueFromTable(newDistributionServerMSIPath);
                     xmlProps.put("DS_MSI_CHECKSUM", dsmsiChecksum);
                  }

                  String agentmsiChecksum = getCheckSumValueFromTable(newMSIPath);
                  xmlProps.put("AGENT_MSI_CHECKSUM", agentmsiChecksum);
               } else {
                  xmlProps.put("ENABLE_CHECKSUM", "no");
               }

               xmlProps.put("OSD_ENABLED_STATUS", isOSDEnabledForRO);
               // The install property handler adds its DS information to the same properties
               // before the branch office XML is regenerated. A modify request regenerates the
               // customer's metadata; a new office regenerates the master metadata.
               agentInstallPropCreator.addDSInfoProps(xmlProps);
               AgentUtil agentUtil = new AgentUtil();
               agentUtil.regenerateBranchOfficeXML(xmlProps);
               DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
               if(modifyrequest) {
                  metaDataUtil.generateMetaData(customerID);
               } else {
                  metaDataUtil.generateMasterMetaData(customerID);
               }

               // Everything after the commit runs outside the transaction. A failure there still
               // causes a rollback call, which has nothing left to undo; the office was saved, so its
               // success message is kept.
               SyMUtil.getUserTransaction().commit();
               committed = true;
               // The filter skip set before the transaction is switched off only here.
               CustomerInfoThreadLocal.setSkipCustomerFilter("false");
               String userName = SYMClientUtil.getCurrentlyLoggedInUserName(request);
               Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
               // DS_STATUS is read after commit. A distribution server install starts when
               // installDS is set and either the status is not 22 or the machine changed. For
               // example, status 21 starts it, status 22 on the same machine skips it, and an
               // office without a DS row (null status, unchanged machine) skips it.
               Integer initialInst = (Integer)DBUtil.getValueFromDB("DisServerDetails", "BRANCH_OFFICE_ID", branchId, "DS_STATUS");
               if(installDS && (initialInst != null && initialInst.intValue() != 22 || isDSMachineChanged)) {
                  SoMUtil.getInstance().startDSInstallation(branchId, userID, userName);
               }

               // A uniqueServiceID of "-1" or null means no WAN computers were selected. Otherwise
               // the computers stored under that ID are added to the office, and the result map is
               // copied into the returned JSON.
               Object uniqueServiceID = msiMap.get("uniqueServiceID");
               boolean wanAddedSuccess = true;
               if(uniqueServiceID != null && !uniqueServiceID.equals("-1")) {
                  HashMap wanCompResultMap = WANUtil.getInstance().addWANComputersToSoM(uniqueServiceID, branchId, branchOfficeName, installWAN, userID);
                  if(!wanCompResultMap.isEmpty()) {
                     wanCompResultMap.put("branchId", branchId);
                     // The map's isSuccess value decides the installs below and the cleanup of the
                     // selected-computer rows, and it stays in the JSON, overriding the default
                     // set at the end.
                     wanAddedSuccess = (Boolean)wanCompResultMap.get("isSuccess");
                     // With a distribution server, Mac and Linux machines are removed from the
                     // list and given a failure remark, and the rest are handed to the
                     // distribution server. Without one, agent installation starts directly.
                     // installResSize records how many remain.
                     if(installWAN && wanAddedSuccess) {
                        ArrayList deviceList = (ArrayList)wanCompResultMap.get("computersAdded");
                        if(!deviceList.isEmpty()) {
                           if(hasDistributionServer) {
                              // Mac and Linux computers are not installed through the distribution server
                              ArrayList macLinList = SoMUtil.getInstance().getresourceListForPlatForm(deviceList, new Integer[]{2, 3});
                              deviceList.removeAll(macLinList);
                              new AgentUtil().addOrUpdateRemarksForManagedComputer(macLinList, "dc.som.db.remarks.Mac_Linux_RO_Install_Failure", new Integer(0), 29, null);
                              deviceList = WANAgentInstallerUtil.getInstance().distributeAgentToDSRO(deviceList, 11);
                           } else {
                              SoMUtil.getInstance().startAgentInstallation(deviceList, userID, userName);
                           }

                           wanCompResultMap.put("installResSize", deviceList.size());
                        }
                     } else if(wanAddedSuccess) {
                        // When the agents are not to be installed, the added computers' names are
                        // appended to the office's computer list and the names file is rewritten.
                        // For example, "PC1" plus added PC2 and PC3 gives "PC1,PC2,PC3", and an
                        // empty list gives "PC2,PC3".
                        ArrayList deviceList = (ArrayList)wanCompResultMap.get("computersAdded");
                        DataObject resourceDO = ResourceDataProvider.getResourceDO(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), (Long[])deviceList.toArray(new Long[deviceList.size()]), QueryConstants.IN));
                        if(!resourceDO.isEmpty()) {
                           Iterator resItr = resourceDO.getRows("Resource");
                           StringBuilder computers = new StringBuilder(computerNamesList == null?"":computerNamesList);

                           while(resItr.hasNext()) {
                              Row resRow = (Row)resItr.next();
                              String compName = (String)resRow.get("NAME");
                              computers.append(computers.toString().equals("")?compName:"," + compName);
                           }

                           computerNamesList = computers.toString();
                        }

                        WANHandler.getInstance().createComputerNamesFile(branchId, computerNamesList, customerID);
                     }

                     SyMLogger.getSoMLogger().log(Level.INFO, "Install WAN Agent Hash Map " + wanCompResultMap);
                  } else {
                     SyMLogger.getSoMLogger().log(Level.INFO, "No computers added with unique Service ID " + uniqueServiceID);
                  }

                  // The selected-computer rows for this service ID are deleted only when adding
                  // succeeded, so a failed add leaves them in place.
                  if(wanAddedSuccess) {
                     SyMUtil.getPersistenceLite().delete(new Criteria(Column.getColumn("BranchSelectedComputer", "SERVICE_ID"), uniqueServiceID, QueryConstants.EQUAL));
                  }

                  Set<Map.Entry<String, Object>> wanCompSet = wanCompResultMap.entrySet();
                  Iterator<Map.Entry<String, Object>> wanCompItr = wanCompSet.iterator();

                  while(wanCompItr.hasNext()) {
                     Map.Entry<String, Object> currElem = wanCompItr.next();
                     msiCreationJSON.put(currElem.getKey(), currElem.getValue());
                  }
               }

               // deletedBranchMembers maps each domain to an array of computer names. For each
               // domain, the matching managed computers' resource IDs are collected, and all of
               // them are removed in one call. The office is already committed, so failures here
               // are only logged.
               String deletedMembers = request.getParameter("deletedBranchMembers");
               if(deletedMembers != null && !deletedMembers.isEmpty()) {
                  try {
                     // For example {"CORP":["PC1","PC2"]} selects the resources named PC1 or PC2
                     // whose NetBIOS domain is CORP.
                     JSONObject deletedMemJSON = new JSONObject(deletedMembers);
                     Iterator<String> domainItr = deletedMemJSON.keys();
                     List<Long> resIdsToRemove = new ArrayList<>();

                     while(domainItr.hasNext()) {
                        String domain = domainItr.next();
                        JSONArray computerArr = deletedMemJSON.optJSONArray(domain);
                        List<Object> computers = SyMUtil.jsonArrtoList(computerArr, Boolean.TRUE.booleanValue());
                        Criteria cri = new Criteria(Column.getColumn("Resource", "NAME"), computers.toArray(), QueryConstants.IN);
                        cri = cri.and(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domain, QueryConstants.EQUAL);
                        DataObject somCompDO = SoMUtil.getInstance().getAllSoMComputer(cri);
                        resIdsToRemove.addAll(DBUtil.getColumnValuesAsList(somCompDO.getRows("ManagedComputer"), "RESOURCE_ID"));
                     }

                     if(!resIdsToRemove.isEmpty()) {
                        SyMLogger.getSoMLogger().log(Level.INFO, "Going to delete the following computers from SoM " + resIdsToRemove);
                        SoMUtil.getInstance().removeComputers(resIdsToRemove.toArray(), SYMClientUtil.getCurrentlyLoggedInUserID(request));
                     }
                  } catch (Exception ex) {
                     SyMLogger.getSoMLogger().log(Level.INFO, "Exception in deleted the branch members", ex);
                  }
               }

               // isSuccess defaults to true unless the WAN result map already supplied its own
               // value.
               if(!msiCreationJSON.has("isSuccess")) {
                  msiCreationJSON.put("isSuccess", true);
               }
            } else {
               // No install properties were generated, so the saved rows are rolled back and the
               // message is replaced with the agent MSI failure text.
               SyMUtil.getUserTransaction().rollback();
               displayMessage = I18N.getMsg("dc.admin.RO.csv_import.agent_msi_failed", new Object[0]);
               msiCreationJSON.put("displayMessage", displayMessage);
            }

            mstCreationLogger.log(Level.INFO, "Remote Office {0} displayMessage : {1}", new Object[]{branchOfficeName, displayMessage});
            mstCreationLogger.log(Level.INFO, " ======================Add/Modify MST - END OF Remote Office {0}  ====================== ", new Object[]{branchOfficeName});
            mstCreationLogger.log(Level.INFO, "___________________________________________________________________________________________________________________________________________");
            out.log(Level.INFO, "MST for branch office created/modified ");
            // Hiding the "no remote office" message and the OSD update happen only when install
            // properties were generated, which on this path means after the commit.
            if(isAgentInstallPropGenerated) {
               MessageProvider.getInstance().hideMessage("NO_REMOTE_OFFICE_ADDED", customerID);
            }
            if(isAgentInstallPropGenerated && DMModuleHandler.isOSDEnabled()) {
               DCApiFactoryProvider.getDCOSDApi().addOrModifyRemoteOffice(branchId, customerID, osdROSettings, modifyrequest, isOSDEnabledForRO, userId);
            }
         } catch (Exception e) {
            // An earlier failure message, or a committed success message, is not overwritten by
            // the generic one.
            if(displayMessage.equals("") || !committed && displayMessage.startsWith("true:")) {
               // The generic message applies only when no message was set, or when a "true:"
               // message was set but the commit was never reached.
               displayMessage = I18N.getMsg("dc.admin.RO.csv_import.error_while_creating_RO", new Object[0]);
               msiCreationJSON.put("displayMessage", displayMessage);
            }

            out.log(Level.WARNING, "Exception in createMSI : ", e);

            try {
               // A failure during rollback is only logged, so the method still returns the JSON
               // built so far.
               SyMUtil.getUserTransaction().rollback();
            } catch (Exception exp) {
               out.log(Level.WARNING, "Exception : ", exp);
            }
         }

         return msiCreationJSON;
      }
   }

   /**
    * Issues a SAN certificate and key for one office's distribution server, signed by the
    * customer's root certificate and key under the server home's server-data folder. The output
    * goes to ds-certs/customerID/branchId. Nothing is generated unless both root files exist. SAN
    * entries are ordered DNS name, then each comma-separated IP, then the server name, and an
    * empty list produces no certificate.
    */
   public static void createOrUpdateCertificateForDistributionServer(String distributionServerIP, String distributionServerDnsName, String distributionServerName, String customerID, String branchId) throws Exception {
      out.log(Level.INFO, "createOrUpdateCertificateForDistributionServer method starts");
      String serverdataFolder = System.getProperty("server.home") + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "server-data";
      String directoryToCreateCertificate = serverdataFolder + File.separator + "ds-certs" + File.separator + customerID + File.separator + branchId;
      String directoryToGetRootCertificate = serverdataFolder + File.separator + customerID + File.separator + "server-certificates";
      String rootCertPath = directoryToGetRootCertificate + File.separator + "DMRootCA.crt";
      String rootKeyPath = directoryToGetRootCertificate + File.separator + "DMRootCA.key";
      String serverCrtPath = directoryToCreateCertificate + File.separator + "server.crt";
      String serverKeyPath = directoryToCreateCertificate + File.separator + "server.key";
      List dsServerInfoList = new ArrayList<>();
      FileAccessAPI fileAccessAPI = ApiFactory.getFileAccessAPI();
      if(fileAccessAPI.isFileExists(rootCertPath) && fileAccessAPI.isFileExists(rootKeyPath)) {
         if(!fileAccessAPI.isFileExists(directoryToCreateCertificate)) {
            fileAccessAPI.createDirectory(directoryToCreateCertificate);
         }

         X509Certificate rootCA = CertificateUtils.loadX509CertificateFromFile(new File(rootCertPath));
         PrivateKey privateKey = CertificateUtils.loadPrivateKeyFromFile(new File(rootKeyPath));
         if(distributionServerDnsName != null && !distributionServerDnsName.isEmpty()) {
            dsServerInfoList.add(distributionServerDnsName);
         }

         if(distributionServerIP != null && !distributionServerIP.isEmpty()) {
            String[] ipaddressList = distributionServerIP.split(",");
            for(String ipAddress : ipaddressList) {
               dsServerInfoList.add(ipAddress);
            }
         }

         if(distributionServerName != null && !distributionServerName.isEmpty()) {
            dsServerInfoList.add(distributionServerName);
         }

         if(dsServerInfoList.size() > 0) {
            CertificateGenerator.getInstance().generateServerSANCertificateFromRoot(rootCA, privateKey, serverCrtPath, serverKeyPath, "ManageEngine", dsServerInfoList);
            out.log(Level.INFO, "SAN certificate generation completed for Distribution Server : " + customerID + "-" + branchId);
         }
      } else {
         out.log(Level.WARNING, "SAN Certificate generation for Distribution server failed - Root certificate Not Found");
      }

      out.log(Level.INFO, "createOrUpdateCertificateForDistributionServer method ends");
   }

    /**
     * The seven base keys must all be present. When communicationType is the string "true", the
     * five distribution server keys are checked. When enableProxy is true, the four proxy keys are
     * checked. Each of these checks assigns retBool afresh, and only key presence is tested, not
     * the values.
     */
    private static boolean checkAllParamsExists(Map msiMap) {
        boolean retBool = false;
        if (msiMap.containsKey("customerList") && msiMap.containsKey("branchOfficeName") && msiMap.containsKey("replicationPolicyId") && msiMap.containsKey("communicationType") && msiMap.containsKey("https") && msiMap.containsKey("branchId") && msiMap.containsKey("computerNameList")) {
            retBool = true;
        }

        if (msiMap.get("communicationType") != null && ((String)msiMap.get("communicationType")).equals("true")) {
            retBool = false;
            if (msiMap.containsKey("domainName") && msiMap.containsKey("dsName") && msiMap.containsKey("dsIP") && msiMap.containsKey("dsHttpPort") && msiMap.containsKey("dsHttpsPort")) {
                retBool = true;
            }
        }

        if (msiMap.get("enableProxy") != null && ((Boolean)msiMap.get("enableProxy")).booleanValue()) {
            retBool = false;
            if (msiMap.containsKey("proxyServerName") && msiMap.containsKey("portNumber") && msiMap.containsKey("proxyUserName") && msiMap.containsKey("proxyPassword")) {
                retBool = true;
            }
        }
        return retBool;
    }

    /**
     * Fills the form with server IPs, ports and default DS ports first. A branchId other than -1
     * then overlays the stored office's values, including oldBranchOfficeName, which
     * createModifyMSIFiles uses to detect a rename. branchId is unboxed in the comparison, so it
     * must not be null.
     */
    public static DynaActionForm getBranchOfficeForm(DynaActionForm dynaForm, HttpServletRequest request, Long branchId) throws Exception {
        String serverPortNumber = String.valueOf(ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort());
        String dsPortNumber = "" + RemoteOfficeWebclientUtils.getDsDefaultHttpPort();
        String dsHttpsPortNumber = "" + RemoteOfficeWebclientUtils.getDsDefaultHttpsPort();
        String httpsPortNo = String.valueOf(ApiFactoryProvider.getUtilAccessAPI().getSSLPort());
        Hashtable ipHash = SyMUtil.getServerIPs();
        // A NullPointerException while setting these fields is only logged; the DS port defaults
        // below are still applied.
        if (ipHash != null) {
            try {
                dynaForm.set("serverIP", (String)ipHash.get("primaryIP"));
                dynaForm.set("secondaryIP", (String)ipHash.get("secondaryIP"));
                dynaForm.set("serverPortNumber", serverPortNumber);
                dynaForm.set("dcHttpsPort", httpsPortNo);
            }
            catch (NullPointerException ne) {
                out.log(Level.WARNING, "Exception while getting primary/secondary ips and agent version", ne);
            }
        }
        // The default DS ports are set before the stored values, so an office with a distribution
        // server overwrites them below.
        dynaForm.set("dsHttpPort", dsPortNumber);
        dynaForm.set("dsHttpsPort", dsHttpsPortNumber);

        if (branchId != -1L) {
            out.log(Level.INFO, "Form for editing branchId : " + branchId);
            Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchId, QueryConstants.EQUAL);
            DataObject branchDO = BranchOfficeUtil.createBODataObject(criteria);
            Row branchRow = branchDO.getRow("BranchOfficeDetails");
            Row proxyRow = branchDO.getRow("BranchOffProxyDetails");
            Row commRow = branchDO.getRow("AgentServerCommunicationDtl");
            Row rcSettingsRow = branchDO.getRow("RCPerformanceSettings");
            Row branchAgentRow = branchDO.getRow("BranchAgentDetails");
            Row boCredRow = branchDO.getRow("BranchOfficeCredentialMapping");
            Long customerID = (Long)branchRow.get("CUSTOMER_ID");
            String brName = (String)branchRow.get("BRANCH_OFFICE_NAME");
            // The stored computer list is read from the office's names file as one comma-separated
            // string, or "" if it cannot be read.
            String computerNames = getComputersFromFile(branchId, customerID);
            // The office's data object is expected to include its ReplicationPolicyDetails row;
            // the policy ID preselects the policy in the form.
            Row repPolicyRow = branchDO.getRow("ReplicationPolicyDetails");
            Long repPolicyID = (Long) repPolicyRow.get("POLICY_ID");
            dynaForm.set("replicationPolicyId", repPolicyID);
            request.setAttribute("customerid", customerID);
            dynaForm.set("branchId", branchRow.get("BRANCH_OFFICE_ID"));
            dynaForm.set("branchOfficeName", brName);
            dynaForm.set("oldBranchOfficeName", brName);
            String branchOfficeDesc = (String)branchRow.get("BRANCH_OFFICE_DESC");
            // The "--" placeholder that createModifyMSIFiles stores for an empty description, and
            // any blank value, are left out of the form.
            if (branchOfficeDesc != null && !branchOfficeDesc.equals("--") && branchOfficeDesc.trim().length() > 0) {
                dynaForm.set("branchOfficeDesc", branchOfficeDesc);
            }
            dynaForm.set("enableProxy", proxyRow.get("IS_PROXY"));
            dynaForm.set("dsenableProxy", proxyRow.get("IS_PROXY"));
            dynaForm.set("https", commRow.get("IS_HTTPS"));
            dynaForm.set("computerNameList", computerNames);
            dynaForm.set("compression", rcSettingsRow.get("COMPRESSION_TYPE"));
            dynaForm.set("colorQuality", rcSettingsRow.get("COLORQUALITY_TYPE"));
            if (boCredRow != null) {
                dynaForm.set("credential", boCredRow.get("CREDENTIAL_ID"));
            }
            // Proxy fields are filled only when IS_PROXY is true, and the stored password is
            // converted back from Encoder's form.
            Boolean hasProxy = (Boolean)proxyRow.get("IS_PROXY");
            if (hasProxy) {
                dynaForm.set("proxyServerName", proxyRow.get("PROXY_SERVER_NAME"));
                dynaForm.set("portNumber", ((Integer)proxyRow.get("PROXY_PORT_NUMBER")).toString());
                dynaForm.set("proxyUserName", proxyRow.get("PROXY_USERNAME"));
                dynaForm.set("proxyPassword", Encoder.convertFromBase((String)proxyRow.get("PROXY_PASSWORD")));
            }
            // HAS_MASTERAGENT picks the communication mode. When it is true, the DS fields come
            // from the DisServerDetails and Resource rows, and communicationType is set to "true",
            // which createModifyMSIFiles reads on submit.
            Boolean hasDS = (Boolean)branchRow.get("HAS_MASTERAGENT");
            if (hasDS) {
                Row masterAgentRow = branchDO.getRow("DisServerDetails");
                Row resRow = branchDO.getRow("Resource");
                dynaForm.set("enableDistributionServer", true);
                dynaForm.set("enableDirectServer", false);
                dynaForm.set("communicationType", "true");
                dynaForm.set("domainName", resRow.get("DOMAIN_NETBIOS_NAME"));
                dynaForm.set("dsName", resRow.get("NAME"));
                request.setAttribute("dsName", resRow.get("NAME"));
                dynaForm.set("dsHttpPort", masterAgentRow.get("DS_PORT"));
                dynaForm.set("dsHttpsPort", masterAgentRow.get("DS_HTTPS_PORT"));
                dynaForm.set("dsIP", masterAgentRow.get("DS_IPADDRESS"));
                dynaForm.set("dsDnsName", masterAgentRow.get("DS_DNS_NAME"));
                dynaForm.set("installDS", masterAgentRow.get("DS_AUTO_INSTALL"));
            } else {
                dynaForm.set("enableDistributionServer", false);
                dynaForm.set("enableDirectServer", true);
                dynaForm.set("communicationType", "false");
            }
            if (branchAgentRow != null) {
                dynaForm.set("installWANAgent", branchAgentRow.get("AGENT_AUTO_INSTALL"));
            }
        }

        // MSP setups also get the customer list and NAT settings added to the form.
        boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
        if(isMsp) {
            updateNatIPsToForm(request, dynaForm);
        }

        return dynaForm;
    }

    private static void updateNatIPsToForm(HttpServletRequest request, DynaActionForm dynaForm) throws Exception{
        boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
        if(isMsp) {
            Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            if(userID != null) {
                List customerList = CustomerInfoUtil.getInstance().getCustomersForLoginUser(userID);
                request.setAttribute("CUSTOMERLIST", customerList);
            }

           HashMap natProps =  ApiFactoryProvider.getServerSettingsAPI().getAllNATProperties();
            setMapinForm(natProps, dynaForm);
            String natIP = (String) dynaForm.get("NAT_ADDRESS");
            if(natIP == null || natIP.equalsIgnoreCase("")) {
                dynaForm.set("NAT_ADDRESS", dynaForm.get("secondaryIP"));
            }

        }
    }

    /**
     * Copies only the map keys the form already declares; a key such as NAT_ADDRESS is set only if
     * the form has that property, and any other key is ignored.
     */
    private static void setMapinForm(HashMap dynaMap, DynaActionForm dynaForm) {
        Iterator it = dynaMap.keySet().iterator();
        Map dynaFormMap = dynaForm.getMap();
        while(it.hasNext()) {
            String key = (String)it.next();
            if(dynaFormMap.containsKey(key)) {
                dynaForm.set(key, dynaMap.get(key));
            }
        }
    }


    /**
     * Reads agentDir/branchId/branchId_computernames.txt line by line and joins the lines with
     * commas, so lines PC1 and PC2 give "PC1,PC2". While the result is still empty, a line
     * replaces it, so lines "" and PC2 give "PC2". Any exception leaves the result as "".
     */
    public static String getComputersFromFile(long branchId, Long customerID) throws IOException {
        String computerNames = "";
        try {
            String fs = File.separator;
            String agetDir = BranchOfficeUtil.getAgentDir(customerID);
            InputStream fileInpStr = null;
            BufferedInputStream buffInpStr = null;
            DataInputStream datInpStr = null;
            try {
                fileInpStr = ApiFactory.getFileAccessAPI().readFile(agetDir + fs + branchId + fs + branchId + "_" + "computernames.txt");
                buffInpStr = new BufferedInputStream(fileInpStr);
                // The loop stops when available() reports no buffered bytes left.
                for (datInpStr = new DataInputStream(buffInpStr); datInpStr.available() != 0;) {
                    if (computerNames.equals("")) {
                        computerNames = datInpStr.readLine();
                    } else {
                        String line = datInpStr.readLine();
                        computerNames = computerNames + "," + line;
                    }
                }
            } catch (Exception ex) {
                // A failure while reading discards any names already joined, so the caller never
                // sees a partial list.
                out.log(Level.WARNING, "Caught exception while reding computer names form computernames.txt........");
                computerNames = "";
            } finally {
                // Close the streams
                fileInpStr.close();
                buffInpStr.close();
                datInpStr.close();
            }
        } catch (Exception e) {
            // An exception thrown while closing the streams ends up here as well, and the result
            // is still "".
            out.log(Level.WARNING, "Caught exception because computernames.txt does not exist........");
            computerNames = "";
        }
        return computerNames;
    }

    /**
     * Looks for another office of the same customer with the given name, excluding the office
     * being edited. For example, renaming office 12 to a name used only by office 12 itself
     * returns false. A query failure is logged and also returns false.
     */
    private static boolean isBranchNameExist(String branchOfficeName, Long customerId, Long branchId) {
        boolean isBranchNameExist = false;
        try {
            Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), branchOfficeName, QueryConstants.EQUAL, false);
            Criteria cusCriteria = new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            Criteria branchIdCriteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchId, QueryConstants.NOT_EQUAL);
            criteria = criteria.and(cusCriteria).and(branchIdCriteria);
            DataObject branchDO = BranchOfficeUtil.createBODataObject(criteria);
            if (branchDO.size("BranchOfficeDetails") > 0) {
                isBranchNameExist = true;
            }
        } catch (Exception ex) {
            out.log(Level.WARNING, "isBranchNameExist Exception ........", ex);
        }
        return isBranchNameExist;
    }
    /**
     * Returns the stored checksum for a download path, or "--" when there is no row or the query
     * fails.
     */
    public static String getCheckSumValueFromTable(String downloadURL) {
        try {
            DataObject checksum_DO = getCheckSumDO(downloadURL);
            if (checksum_DO.isEmpty()) {
                return "--";
            }
            Row row = checksum_DO.getRow("ChecksumValues", (Criteria)null);
            String checksum_val = (String)row.get("CHECKSUM_VAL");
            return checksum_val;
        } catch (DataAccessException ex) {
            mstCreationLogger.log(Level.SEVERE, "Exception in getting checksumvalue from table " + downloadURL, ex);
            return "--";
        }
    }

    /**
     * Backslashes are turned into forward slashes before the lookup, so "C:\a\b.msi" is matched as
     * "C:/a/b.msi", the same form whichever separator the caller used.
     */
    private static DataObject getCheckSumDO(String downloadURL) throws DataAccessException {
        downloadURL = downloadURL.replace('\\', '/');
        Criteria criteria = new Criteria(new Column("ChecksumValues", "DOWNLOAD_URL"), downloadURL, QueryConstants.EQUAL, false);
        SelectQuery query = new SelectQueryImpl(Table.getTable("ChecksumValues"));
        query.setCriteria(criteria);
        query.addSelectColumn(new Column("ChecksumValues", "*"));
        DataObject checksum_DO = DataAccess.get(query);
        return checksum_DO;
    }

    /**
     * Refreshes the checksum row for a download path, updating by its CHECKSUM_ID when a row
     * exists and adding one with a null ID otherwise. A null or empty result and any exception are
     * only logged, so MST creation carries on either way.
     */
    public static void checkAndSetCheckSumValueTable(String downloadURL) {
        try {
            DataObject checkSumDo = getCheckSumDO(downloadURL);
            if (!checkSumDo.isEmpty()) {
                Row checkSumRow = checkSumDo.getRow("ChecksumValues");
                if (checkSumRow != null) {
                    Long checkSuMID = (Long)checkSumRow.get("CHECKSUM_ID");
                    mstCreationLogger.info(downloadURL + " Updating Check Sum Value with CheckSuMID " + checkSuMID);
                    checkSumDo = ChecksumUtil.getInstance().addOrUpdateCheckSumValues(checkSuMID, downloadURL, downloadURL);
                }
            } else {
                mstCreationLogger.info(downloadURL + " Adding Check Sum Value with CheckSuMID ");
                checkSumDo = ChecksumUtil.getInstance().addOrUpdateCheckSumValues(null, downloadURL, downloadURL);
            }

            if (checkSumDo == null || checkSumDo.isEmpty()) {
                mstCreationLogger.severe(downloadURL + " Check sum value updation failed. ");
            }
        } catch (Exception ex) {
            mstCreationLogger.severe(downloadURL + " Exception in check sum value updation.");
        }

    }

}
