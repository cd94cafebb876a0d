package com.adventnet.sym.webclient.admin.som;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.security.Encoder;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.AgentConstants;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.distributionserver.CSVImportUtil;
import com.adventnet.sym.server.distributionserver.DSUtil;
import com.adventnet.sym.server.msi.MSTLogHandler;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.csvreader.CsvReader;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.io.File;
import java.net.InetAddress;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.struts.actions.DispatchAction;

/**
 * Struts dispatch action for branch office settings, here handling the import of remote offices
 * from CSV.
 */
public class BranchOfficeConf extends DispatchAction{

    private static Logger out = Logger.getLogger( "RemoteOfficeMgmtLogger");

    private static Logger mstCreationLogger = Logger.getLogger( "MSTCreationLogger");

    /**
     * Imports or updates remote offices, one per CSV row, reporting progress through user
     * parameters. RO_IMPORT_SUCESS_COUNT and RO_IMPORT_FAIL_COUNT are updated per row, and
     * RO_IMPORT_STATUS is set to FINISHED on every exit. A failing row is written to the error
     * files and skipped, and the next row still runs.
     */
    public void importRemoteOfficesFromCSV(Long userID, CsvReader csvReader, String userName, Long customerId) throws Exception{
        MSTLogHandler.getInstance().setSource("Importing Remote Offices from CSV");
        // One regeneration time is shared by every office agent row and the MSI change in this
        // run.
        Long regenerationTime=System.currentTimeMillis();
        new AgentUtil();
        DCMetaDataUtil dcMetaDataUtil=DCMetaDataUtil.getInstance();
        CSVImportUtil csvImportUtil = new CSVImportUtil();
        csvImportUtil.setImportForRO(userID);
        csvImportUtil.deleteErrorFiles();
        String currentAgentVer = AgentUtil.getAgentVersion();
        String mstAgentVersion = AgentUtil.getMasterAgentVersion();
        String maskedvalue = "";
        String productcode = ProductUrlLoader.getInstance().getValue("productcode");
        csvReader.readHeaders();
        String headers[] = csvReader.getHeaders();
        List allowedColumn = csvImportUtil.getAllowedColumn();
        StringBuffer headerNames = new StringBuffer();
        // Blank headers are ignored. Every other header not in the allowed list is gathered, comma
        // separated, into a single rejection message.
        for (int i=0; i<headers.length; i++) {
            String val = headers[i];
            if(val == null || (val.trim().length()<=0)) {
                continue;
            }
            if (!allowedColumn.contains(val)) {
                if(headerNames.toString().length()>0) {
                    headerNames.append(",");
                }
                headerNames.append(val);
            }
        }
        // The counters are reset before the header check so that a previous import's counts are
        // never shown.
        SyMUtil.updateUserParameter(userID,"RO_IMPORT_SUCESS_COUNT", "0");
        SyMUtil.updateUserParameter(userID,"RO_IMPORT_FAIL_COUNT", "0");
        // An unknown header rejects the whole file. It is reported as one failure and no row is
        // read.
        if (headerNames.toString().length() > 0) {
            csvImportUtil.csvErrorHandlingFiles(csvReader,I18N.getMsg("dc.admin.RO.csv_import.Header_name_not_allowed",new Object[] { headerNames.toString() }),true);
            SyMUtil.updateUserParameter(userID,"RO_IMPORT_MESSAGE_STATUS", "block");
            SyMUtil.updateUserParameter(userID,"RO_IMPORT_SUCESS_COUNT", "0");
            SyMUtil.updateUserParameter(userID,"RO_IMPORT_FAIL_COUNT", "1");
            SyMUtil.updateUserParameter(userID,"RO_IMPORT_STATUS", "FINISHED");
            return;
        }
        String serverName, serverIP, serverHttpPort;
        serverName = "--";
        serverIP = "--";
        String canonicalHostName = "--";
        // If the name or address cannot be resolved, the values stay at "--" and the import
        // continues.
        try {
            serverName = InetAddress.getLocalHost().getHostName();
            canonicalHostName = InetAddress.getLocalHost().getCanonicalHostName();
            serverIP = InetAddress.getByName(canonicalHostName).getHostAddress();
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while resolving server name/ip", e);
        }
        serverHttpPort = String
            .valueOf(ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort());
        int sucessCount = 0;
        int faultCount = 0;
        boolean isSecondaryIPChanged = false;
        try {
            while (csvReader.readRecord()) {
                // Rows without an office name are skipped silently and counted neither as success
                // nor as failure.
                String roName = csvReader.get("REMOTE_OFFICE_NAME");
                if (roName == null || roName.trim().length() <= 0) {
                    continue;
                }
                // Each row runs in its own user transaction. Every rejection path commits before
                // continue, so the transaction begun here never spans two rows.
                SyMUtil.getUserTransaction().begin();
                boolean isspecial = isContainsSPLChar(roName);
                if (isspecial) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.admin.RO.csv_import.RO_name_invalid"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,"RO_IMPORT_FAIL_COUNT",String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                }
                // "Local Office" is reserved in any letter case and cannot be imported.
                if (roName.equalsIgnoreCase("Local Office")) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.admin.RO.csv_import.RO_name_local_ofc"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,"RO_IMPORT_FAIL_COUNT",String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                }
                String dsIP = csvReader.get("SERVER_IP");
                // An empty SERVER_IP falls back to the current secondary IP and leaves the change
                // flag as it was.
                if (dsIP == null || dsIP.trim().length() == 0) {
                    dsIP = SyMUtil.getSecondaryIP();
                } else {
                    // The secondary IP flag keeps the result of the last row that gave a
                    // SERVER_IP. When it ends true, every branch MST is regenerated after the
                    // loop.
                    isSecondaryIPChanged = BranchOfficeUtil.isSecondaryIPChanged(dsIP);
                    boolean isValidserverIP = SYMClientUtil.isIPAddress(dsIP);
                    if (!isValidserverIP) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.server_ip_invalid"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                "RO_IMPORT_FAIL_COUNT",
                                String.valueOf(faultCount));
                                                transactionComit();
                        continue;
                    }
                }
                // Offices are matched by exact name, and a match turns this row into a
                // modification of that office.
                Criteria boCriteria = new Criteria(Column
                        .getColumn("BranchOfficeDetails",
                                   "BRANCH_OFFICE_NAME"), roName, 0);
                DataObject exsistBOdo = BranchOfficeUtil
                    .createBODataObject(boCriteria);
                Row boRow = exsistBOdo.getRow("BranchOfficeDetails");
                Long roID = -1L;
                boolean isROmodify = false;
                Row proxyRow = null;
                Row commRow = null;
                Row servRow = null;
                Row agentlocRow = null;
                Row rcPerformaceRow = null;
                Row disServerRes = null;
                Row repPolicyToROrelRow = null;
                if (boRow != null) {
                    roID = (Long) boRow.get("BRANCH_OFFICE_ID");
                    isROmodify = true;
                    proxyRow = exsistBOdo.getRow("BranchOffProxyDetails");
                    commRow = exsistBOdo.getRow("AgentServerCommunicationDtl");
                    servRow = exsistBOdo.getRow("DisServerDetails");
                    agentlocRow = exsistBOdo.getRow("BranchAgentDetails");
                    rcPerformaceRow = exsistBOdo
                        .getRow("RCPerformanceSettings");
                    disServerRes = exsistBOdo.getRow("DisServerResource");
                    // Older offices may lack performance settings. A fresh row is built for them,
                    // yet it is passed to updateRow later like the others.
                    if (rcPerformaceRow == null) {
                        rcPerformaceRow = new Row("RCPerformanceSettings");
                        rcPerformaceRow.set("BRANCH_OFFICE_ID",
                                            boRow.get("BRANCH_OFFICE_ID"));
                        rcPerformaceRow.set("CUSTOMER_ID", customerId);
                    }
                    repPolicyToROrelRow = exsistBOdo
                        .getRow("PolicyToBranchOfficeRel");
                } else {
                    // The id of a new office is not known before the update. The child rows copy
                    // whatever BRANCH_OFFICE_ID the new row holds at this point, so the links are
                    // resolved when the rows are written together.
                    boRow = new Row("BranchOfficeDetails");
                    boRow.set("CUSTOMER_ID", customerId);
                    proxyRow = new Row("BranchOffProxyDetails");
                    proxyRow.set("BRANCH_OFFICE_ID",
                                 boRow.get("BRANCH_OFFICE_ID"));
                    commRow = new Row("AgentServerCommunicationDtl");
                    commRow.set("BRANCH_OFFICE_ID",
                                boRow.get("BRANCH_OFFICE_ID"));
                    agentlocRow = new Row("BranchAgentDetails");
                    agentlocRow.set("BRANCH_OFFICE_ID",
                                    boRow.get("BRANCH_OFFICE_ID"));
                    servRow = new Row("DisServerDetails");
                    servRow.set("DS_STATUS", Integer.valueOf(21));
                    servRow.set("BRANCH_OFFICE_ID",
                                boRow.get("BRANCH_OFFICE_ID"));
                    rcPerformaceRow = new Row("RCPerformanceSettings");
                    rcPerformaceRow.set("BRANCH_OFFICE_ID",
                                        boRow.get("BRANCH_OFFICE_ID"));
                    rcPerformaceRow.set("CUSTOMER_ID", customerId);
                    repPolicyToROrelRow = new Row("PolicyToBranchOfficeRel");
                    repPolicyToROrelRow.set("BRANCH_OFFICE_ID",
                                            boRow.get("BRANCH_OFFICE_ID"));
                    disServerRes = new Row("DisServerResource");
                    disServerRes.set("BRANCH_OFFICE_ID",
                                     boRow.get("BRANCH_OFFICE_ID"));
                }
                String hasProxy = csvReader.get("HAS_PROXY");
                String proxyName = csvReader.get("PROXY_SERVER");
                String proxyPort = csvReader.get("PROXY_PORT");
                String proxyUserName = csvReader.get("PROXY_USER");
                String proxyPassword = csvReader.get("PROXY_PASSWORD");
                // Encoder.convertToNewBase is applied to the CSV value before it is stored or
                // checked. The emptiness check below therefore sees the converted text.
                proxyPassword = Encoder.convertToNewBase(proxyPassword);
                String hasDistributionServer = csvReader.get("HAS_DS");
                String agentPortNumber = csvReader.get("DS_PORT");
                String dsHttpsPort = csvReader.get("DS_HTTPS_PORT");
                String distributionServerName = csvReader.get("DS_NAME");
                String dsDomainName = csvReader.get("DS_DOMAIN_NAME");
                String distributionServerIP = csvReader.get("DS_IP");
                String distributionSererDnsName = csvReader.get("DS_DNS_NAME");
                // A missing DNS name is stored as "--". get returns an empty string for an absent
                // column, so equals cannot fail on null here.
                if (distributionSererDnsName.equals("")) {
                    distributionSererDnsName = "--";
                }
                String replicationPolicyName = csvReader
                    .get("REPLICATION_POLICY_NAME");
                String protocol = csvReader.get("PROTOCOL");
                String colorQuality = csvReader.get("COLORQUALITY_TYPE");
                String compression = csvReader.get("COMPRESSION_TYPE");
                boRow.set("BRANCH_OFFICE_NAME", roName);
                boRow.set("BRANCH_OFFICE_DESC", "--");
                agentlocRow.set("BRANCH_OFFICE_ID",
                                boRow.get("BRANCH_OFFICE_ID"));
                agentlocRow.set("AGENT_VERSION", currentAgentVer);
                agentlocRow.set("AGENT_REGENERATION_TIME", regenerationTime);
                boolean proxyBool = false;
                if (hasProxy != null
                && hasProxy.equalsIgnoreCase("yes")) {
                    proxyBool = true;
                }
                // A present HAS_PROXY must be yes or no, ignoring case. If the column exists, its
                // value is not null, so the dereference is reached only then.
                if ((csvReader.getIndex("HAS_PROXY") != -1)
                && (!hasProxy.equalsIgnoreCase("yes") && !hasProxy
                .equalsIgnoreCase("no"))) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.admin.RO.csv_import.proxy_option_invalid"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,"RO_IMPORT_FAIL_COUNT",String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                } else if (!isROmodify) {
                    if (proxyBool) {
                        StringBuffer fieldNames = new StringBuffer();
                        boolean isfieldMissedBool = false;
                        if (csvReader.getIndex("PROXY_SERVER") == -1) {
                            fieldNames.append("PROXY_SERVER");
                            isfieldMissedBool = true;
                        }
                        if (csvReader.getIndex("PROXY_PORT") == -1) {
                            fieldNames.append("PROXY_PORT");
                            isfieldMissedBool = true;
                        }
                        if (csvReader.getIndex("PROXY_USER") == -1) {
                            fieldNames.append("PROXY_USER");
                            isfieldMissedBool = true;
                        }
                        if (csvReader.getIndex("PROXY_PASSWORD") == -1) {
                            fieldNames.append("PROXY_PASSWORD");
                            isfieldMissedBool = true;
                        }
                        if (isfieldMissedBool) {
                            csvImportUtil
                                .csvErrorHandlingFiles(csvReader,
                                                       I18N.getMsg("dc.admin.RO.csv_import.Missed_field",
                                                               new Object[] { fieldNames
                                                       .toString() }));
                            faultCount++;
                            SyMUtil.updateUserParameter(userID,
                                                        "RO_IMPORT_FAIL_COUNT",
                                                        String
                                                        .valueOf(faultCount));
                                    transactionComit();
                            continue;
                        }
                    }
                }
                // On modify, each absent proxy column falls back to the stored proxy row. This
                // lets a CSV update only the fields it lists.
                if (isROmodify && csvReader.getIndex("HAS_PROXY") == -1) {
                    proxyBool = (Boolean) proxyRow.get("IS_PROXY");
                }
                if (isROmodify && csvReader.getIndex("PROXY_SERVER") == -1) {
                    proxyName = (String) proxyRow.get("PROXY_SERVER_NAME");
                }
                if (isROmodify && csvReader.getIndex("PROXY_PORT") == -1) {
                    // Concatenating with "" turns a null port number into the text "null". That
                    // value then fails isIntNumber if a proxy is in use.
                    proxyPort = proxyRow.get("PROXY_PORT_NUMBER") + "";
                }
                if (isROmodify && csvReader.getIndex("PROXY_USER") == -1) {
                    proxyUserName = (String) proxyRow.get("PROXY_USERNAME");
                }
                if (isROmodify && csvReader.getIndex("PROXY_PASSWORD") == -1) {
                    // A stored password replaces the value converted above, so it is not passed
                    // through Encoder again.
                    proxyPassword = (String) proxyRow.get("PROXY_PASSWORD");
                }
                if (replicationPolicyName == null
                || replicationPolicyName.trim().length() == 0) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.som.ReplicationPolicy_empty"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_FAIL_COUNT",
                                                String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                }
                // A return value of -1 means no policy with this name exists for the customer. The
                // row is then rejected rather than linked to nothing.
                Long policyID = ReplicationPolicyUtil
                    .fetchPolicyIdByName(replicationPolicyName, customerId);
                if (policyID.equals(-1l)) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.som.ReplicationPolicy_not_exists"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_FAIL_COUNT",
                                                String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                }
                repPolicyToROrelRow.set("POLICY_ID", policyID);
                repPolicyToROrelRow.set("ASSOCIATED_TIME",
                                        System.currentTimeMillis());
                repPolicyToROrelRow.set("ASSOCIATED_BY_USER_ID", userID);
                if (proxyBool) {
                    if (proxyName == null || proxyName.trim().length() == 0) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.proxy_server_empty"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    if (proxyPort == null || proxyPort.trim().length() == 0) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.proxy_num_empty"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    if (proxyUserName == null
                    || proxyUserName.trim().length() == 0) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.proxy_user_nm_empty"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                        transactionComit();
                        continue;
                    }
                    if (proxyPassword == null
                    || proxyPassword.trim().length() == 0) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.proxy_pwd_empty"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    boolean portbool = isIntNumber(proxyPort);
                    if (!portbool) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.proxy_port_invalid"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    portbool = isNonZeroNumber(proxyPort);
                    if (!portbool) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.proxy_port_zero"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    portbool = isWithinPortRange(proxyPort);
                    if (portbool) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.proxy_port_less_65536"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                }
                // This name check runs even when no proxy is used, so proxyName may be empty or
                // null. A true result rejects the row.
                isspecial = isValidDomainName(proxyName);
                if (isspecial) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.admin.RO.csv_import.proxy_name_invalid"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_FAIL_COUNT",
                                                String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                }
                proxyRow.set("IS_PROXY", proxyBool);
                proxyRow.set("PROXY_SERVER_NAME", proxyName);
                if (proxyPort != null && !proxyPort.equalsIgnoreCase("")) {
                    proxyRow.set("PROXY_PORT_NUMBER", proxyPort);
                }
                proxyRow.set("PROXY_USERNAME", proxyUserName);
                proxyRow.set("PROXY_PASSWORD", proxyPassword);
                boolean httpsBool = false;
                if (protocol != null && protocol.equalsIgnoreCase("https")) {
                    httpsBool = true;
                }
                // The column name tested here is "PROTOCAL", while the value was read from
                // "PROTOCOL". On modify, whenever the "PROTOCAL" header is absent, the stored
                // IS_HTTPS value is kept.
                if (isROmodify && csvReader.getIndex("PROTOCAL") == -1) {
                    httpsBool = (Boolean) commRow.get("IS_HTTPS");
                }
                commRow.set("IS_HTTPS", httpsBool);
                // Agent location example: for office "Paris", the location is <client data
                // dir>/agent/Paris_<AGENTMST>, using the platform separator.
                String newKrakatoaClientDir = DCMetaDataUtil.getInstance()
                    .getClientDataDirRelative(customerId)
                + File.separator
                    + "agent"
                    + File.separator + roName + "_"
                    + AgentConstants.AGENTMST;
                agentlocRow.set("AGENT_LOCATION", newKrakatoaClientDir);
                // On modify, an absent column keeps the stored value. isIntNumber then receives
                // that stored string, which may be null if none was set.
                if (isROmodify
                && csvReader.getIndex("COMPRESSION_TYPE") == -1) {
                    compression = (String) rcPerformaceRow
                        .get("COMPRESSION_TYPE");
                }
                if (isROmodify
                && csvReader.getIndex("COLORQUALITY_TYPE") == -1) {
                    colorQuality = (String) rcPerformaceRow
                        .get("COLORQUALITY_TYPE");
                }
                boolean compressionBOOL = isIntNumber(compression);
                if (!compressionBOOL) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.admin.RO.csv_import.compress_type_not_num"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_FAIL_COUNT",
                                                String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                }
                // Compression must be the string "0" or "1". Because this is a string comparison,
                // a value like "01" passes isIntNumber but is rejected here.
                if (!compression.equals("0") && !compression.equals("1")) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.admin.RO.csv_import.compress_type_zero"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_FAIL_COUNT",
                                                String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                }
                rcPerformaceRow.set("COMPRESSION_TYPE", new Integer(
                            compression));
                compressionBOOL = isIntNumber(colorQuality);
                if (!compressionBOOL) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.admin.RO.csv_import.colorquality_not_num"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_FAIL_COUNT",
                                                String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                }
                // Colour quality is limited to 4, 8, 16 or 24, compared as strings.
                if (!(colorQuality.equals("4") || colorQuality.equals("8")
                    || colorQuality.equals("16") || colorQuality
                    .equals("24"))) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.admin.RO.csv_import.colorquality_option"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_FAIL_COUNT",
                                                String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                }
                rcPerformaceRow.set("COLORQUALITY_TYPE", new Integer(
                            colorQuality));
                // The office, agent, proxy, communication, performance and policy rows are staged
                // here, before the distribution server checks. A later failure in this row still
                // commits without calling DataAccess.update, so the staged rows are discarded with
                // the data object.
                if (isROmodify) {
                    exsistBOdo.updateRow(boRow);
                    exsistBOdo.updateRow(agentlocRow);
                    exsistBOdo.updateRow(proxyRow);
                    exsistBOdo.updateRow(commRow);
                    exsistBOdo.updateRow(rcPerformaceRow);
                    exsistBOdo.updateRow(repPolicyToROrelRow);
                } else {
                    exsistBOdo.addRow(boRow);
                    exsistBOdo.addRow(agentlocRow);
                    exsistBOdo.addRow(proxyRow);
                    exsistBOdo.addRow(commRow);
                    exsistBOdo.addRow(rcPerformaceRow);
                    exsistBOdo.addRow(repPolicyToROrelRow);
                }
                boolean isServer = false;
                if (hasDistributionServer != null
                && hasDistributionServer.equalsIgnoreCase("yes")) {
                    isServer = true;
                }
                // An HAS_DS value that is present must be exactly yes or no, ignoring case. An
                // empty cell in a present column is also rejected here.
                if ((csvReader.getIndex("HAS_DS") != -1)
                && (!hasDistributionServer.equalsIgnoreCase("yes") && !hasDistributionServer
                .equalsIgnoreCase("no"))) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.admin.RO.csv_import.DS_option"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_FAIL_COUNT",
                                                String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                } else if (!isROmodify) {
                    if (isServer) {
                        StringBuffer fieldNames = new StringBuffer();
                        boolean isfieldMissedBool = false;
                        if (csvReader.getIndex("DS_DOMAIN_NAME") == -1) {
                            fieldNames.append("DS_DOMAIN_NAME");
                            isfieldMissedBool = true;
                        }
                        if (csvReader.getIndex("DS_NAME") == -1) {
                            fieldNames.append("DS_NAME");
                            isfieldMissedBool = true;
                        }
                        if (csvReader.getIndex("DS_IP") == -1) {
                            fieldNames.append("DS_IP");
                            isfieldMissedBool = true;
                        }
                        if (csvReader.getIndex("DS_PORT") == -1) {
                            fieldNames.append("DS_PORT");
                            isfieldMissedBool = true;
                        }
                        if (csvReader.getIndex("DS_HTTPS_PORT") == -1) {
                            fieldNames.append("DS_HTTPS_PORT");
                            isfieldMissedBool = true;
                        }
                        if (isfieldMissedBool) {
                            csvImportUtil
                                .csvErrorHandlingFiles(csvReader,
                                                       I18N.getMsg("dc.admin.RO.csv_import.DS_mandatory_column",
                                                               new Object[] { fieldNames
                                                       .toString() }));
                            faultCount++;
                            SyMUtil.updateUserParameter(userID,
                                                        "RO_IMPORT_FAIL_COUNT",
                                                        String
                                                        .valueOf(faultCount));
                                            transactionComit();
                            continue;
                        }
                    }
                }
                // When HAS_DS is missing on modify, the current HAS_MASTERAGENT flag is kept.
                // Offices that already have a server therefore go through all the server checks
                // again using their stored values.
                if (isROmodify && csvReader.getIndex("HAS_DS") == -1) {
                    isServer = (Boolean) boRow.get("HAS_MASTERAGENT");
                }
                boolean isallowXMLGen = Boolean.TRUE;
                if (isServer) {
                    boolean isAlreadyDS = true;
                    // An office being switched to a distribution server may have had no
                    // DisServerDetails row. One is created with status 21, and isAlreadyDS stays
                    // false, so the row is added rather than updated further down.
                    if (servRow == null) {
                        isAlreadyDS = false;
                        servRow = new Row("DisServerDetails");
                        servRow.set("DS_STATUS", Integer.valueOf(21));
                    }
                    if (disServerRes == null) {
                        disServerRes = new Row("DisServerResource");
                        disServerRes.set("BRANCH_OFFICE_ID", boRow
                                         .get("BRANCH_OFFICE_ID"));
                    }
                    servRow.set("BRANCH_OFFICE_ID", boRow
                                .get("BRANCH_OFFICE_ID"));
                    if (isROmodify
                    && csvReader.getIndex("DS_PORT") == -1) {
                        agentPortNumber = servRow.get("DS_PORT") + "";
                    }
                    boolean portBool = isIntNumber(agentPortNumber);
                    if (!portBool) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_http_port_not_num"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    portBool = isNonZeroNumber(agentPortNumber);
                    if (!portBool) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_http_port_zero"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    // isWithinPortRange returning true is the rejection case, going by the message
                    // key "less_65536". A true result means the port is outside the allowed range.
                    portBool = isWithinPortRange(agentPortNumber);
                    if (portBool) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_http_port_less_65536"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    servRow.set("DS_PORT", agentPortNumber);
                    if (isROmodify
                    && csvReader.getIndex("DS_HTTPS_PORT") == -1) {
                        dsHttpsPort = servRow.get("DS_HTTPS_PORT") + "";
                    }
                    portBool = isIntNumber(dsHttpsPort);
                    if (!portBool) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_https_port_not_num"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    portBool = isNonZeroNumber(dsHttpsPort);
                    if (!portBool) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_https_port_zero"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    portBool = isWithinPortRange(dsHttpsPort);
                    if (portBool) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_https_port_less_65536"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    // Ports are compared as text, after range checks. For example, "8027" and
                    // "8027" are rejected, while "08027" and "8027" would not match each other
                    // here.
                    if (dsHttpsPort
                        .equalsIgnoreCase(agentPortNumber)) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.ds_ports_same"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    servRow.set("DS_HTTPS_PORT", dsHttpsPort);
                    // The existing Resource row supplies the current name and domain only when a
                    // column is absent on modify. For a new office this row is normally missing,
                    // so both values must come from the CSV.
                    Row boRow1 = exsistBOdo.getRow("Resource");
                    if (boRow1 != null) {
                        if (isROmodify
                        && csvReader.getIndex("DS_DOMAIN_NAME") == -1) {
                            dsDomainName = (String) boRow1
                                .get("DOMAIN_NETBIOS_NAME");
                        }
                        if (isROmodify
                        && csvReader.getIndex("DS_NAME") == -1) {
                            distributionServerName = (String) boRow1
                                .get("NAME");
                        }
                    }
                    if (distributionServerName == null
                    || distributionServerName.trim().length() == 0) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_name_empty"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    if (dsDomainName == null
                    || dsDomainName.trim().length() == 0) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_domain_name_empty"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    isspecial = isValidDomainName(dsDomainName);
                    if (isspecial) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_Dns_name_invalid"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    isspecial = isValidDomainName(distributionServerName);
                    if (isspecial) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_server_name_invalid"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    if (!isROmodify) {
                        // For a new office, a name and domain pair already assigned to another
                        // office is rejected. The message names the office that owns it, taken
                        // from the non-null return value.
                        String usedBranchName = isUsedResource(
                                dsDomainName, distributionServerName,
                                customerId);
                        if (usedBranchName != null) {
                            String faultMsg = I18N.getMsg("dc.admin.RO.csv_import.DS_already_added",
                                                          new Object[] { usedBranchName });
                            csvImportUtil.csvErrorHandlingFiles(
                                    csvReader, faultMsg);
                            faultCount++;
                            SyMUtil.updateUserParameter(userID,
                                                        "RO_IMPORT_FAIL_COUNT",
                                                        String
                                                        .valueOf(faultCount));
                                            transactionComit();
                            continue;
                        }
                    } else {
                        if (boRow1 != null) {
                            String domainName = (String) boRow1
                                .get("DOMAIN_NETBIOS_NAME");
                            String servName = (String) boRow1
                                .get("NAME");
                            // On modify, the "already used" lookup runs only when the domain or
                            // server name differs, ignoring case, from the resource already linked
                            // to this office. An office keeping its own server is then not
                            // rejected as a duplicate of itself.
                            if (!domainName
                                .equalsIgnoreCase(dsDomainName)
                                || !servName
                                .equalsIgnoreCase(distributionServerName)) {
                                String usedBranchName = isUsedResource(
                                        dsDomainName, distributionServerName,
                                        customerId);
                                if (usedBranchName != null) {
                                    String faultMsg = I18N.getMsg("dc.admin.RO.csv_import.DS_already_added",
                                                                  new Object[] { usedBranchName });
                                    csvImportUtil
                                        .csvErrorHandlingFiles(
                                                               csvReader, faultMsg);
                                    faultCount++;
                                    SyMUtil
                                        .updateUserParameter(
                                                             userID,
                                                             "RO_IMPORT_FAIL_COUNT",
                                                             String
                                                             .valueOf(faultCount));
                                                    transactionComit();
                                    continue;
                                }
                            }
                        }
                    }
                    // Resource rows are added or updated twice for the same name and domain, with
                    // type 1 and then type 150. The first id is stored on DisServerDetails and the
                    // second on DisServerResource, so the two rows can hold different resource
                    // ids.
                    Row resRow = ResourceDataPopulator
                        .addOrUpdateResourceRow(
                                distributionServerName,
                                dsDomainName,
                                new Integer(1), customerId);
                    servRow.set("RESOURCE_ID", resRow
                                .get("RESOURCE_ID"));
                    resRow = ResourceDataPopulator.addOrUpdateResourceRow(
                            distributionServerName, dsDomainName,
                            Integer.valueOf(150), customerId);
                    Long dsOldResourceID = (Long) disServerRes
                        .get("RESOURCE_ID");
                    // The distribution server now resolves to a different resource than the one
                    // stored for this office. The old resource association is removed first, and
                    // XML generation is switched off for this row.
                    if (dsOldResourceID != null
                    && !dsOldResourceID.equals((Long) resRow
                                                       .get("RESOURCE_ID"))) {
                                                    new DSUtil().removeDSResource(exsistBOdo, customerId);
                        isallowXMLGen = Boolean.FALSE;
                    }
                    disServerRes.set("RESOURCE_ID", resRow
                                     .get("RESOURCE_ID"));
                    boRow.set("HAS_MASTERAGENT", Boolean.valueOf(true));
                    if (isROmodify
                    && csvReader.getIndex("DS_IP") == -1) {
                        distributionServerIP = (String) servRow
                            .get("DS_IPADDRESS");
                    }
                    if (isROmodify
                    && csvReader.getIndex("DS_DNS_NAME") == -1) {
                        distributionSererDnsName = (String) servRow
                            .get("DS_DNS_NAME");
                    }
                    if (distributionServerIP == null
                    || distributionServerIP.trim().length() == 0) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_ip_empty"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    boolean dsBool = SYMClientUtil
                        .isIPAddress(distributionServerIP);
                    if (!dsBool) {
                        csvImportUtil
                            .csvErrorHandlingFiles(csvReader,
                                                   I18N.getMsg("dc.admin.RO.csv_import.DS_ip_invalid"));
                        faultCount++;
                        SyMUtil.updateUserParameter(userID,
                                                    "RO_IMPORT_FAIL_COUNT",
                                                    String.valueOf(faultCount));
                                        transactionComit();
                        continue;
                    }
                    servRow.set("DS_IPADDRESS",
                                distributionServerIP);
                    servRow.set("DS_DNS_NAME",
                                distributionSererDnsName);
                    servRow.set("UPDATED_TIME", new Long(System
                                .currentTimeMillis()));
                    servRow.set("DS_STATUS", Integer.valueOf(21));
                    if (isAlreadyDS && isROmodify) {
                        exsistBOdo.updateRow(servRow);
                        exsistBOdo.updateRow(disServerRes);
                    } else {
                        exsistBOdo.addRow(servRow);
                        exsistBOdo.addRow(disServerRes);
                        isallowXMLGen = Boolean.FALSE;
                    }
                } else {
                    // Turning the server off for an office that has one removes its resource
                    // association and then deletes the server row. The DisServerResource row
                    // itself is not deleted in this method.
                    if (!isServer && servRow != null) {
                                            new DSUtil().removeDSResource(exsistBOdo, customerId);
                        exsistBOdo.deleteRow(servRow);
                    }
                }
                // HAS_MASTERAGENT is written again so that an office without a server gets false.
                // The branch above sets it to true for the server case only.
                boRow.set("HAS_MASTERAGENT", Boolean.valueOf(isServer));
                // For a new office, boRow was already added, so only modified offices need this
                // extra update.
                if (isROmodify) {
                    exsistBOdo.updateRow(boRow);
                }
                String computerNamesList = csvReader
                    .get("COMPUTERS");
                // COMPUTERS is split on commas only, and empty tokens are skipped by
                // StringTokenizer. For example, "a,,b" yields a and b. A missing COMPUTERS value
                // makes this loop have nothing to check.
                StringTokenizer st = new StringTokenizer(
                        computerNamesList, ",");
                boolean isComputerverify = true;
                StringBuffer faultComputerName = new StringBuffer();
                while (st.hasMoreElements()) {
                    String computerName = (String) st.nextElement();
                    // isValidDomainName returns true for a rejected name, going by how every
                    // caller treats it. Each offending name is collected so that the message lists
                    // all of them at once.
                    boolean isvalid = isValidDomainName(computerName);
                    if (isvalid) {
                        if (faultComputerName.toString().length() > 0) {
                            faultComputerName.append(",");
                        }
                        faultComputerName.append(computerName);
                        isComputerverify = false;
                    }
                }
                if (!isComputerverify) {
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader, I18N.getMsg("dc.admin.RO.csv_import.invalid_comp",
                                                                      new Object[] { faultComputerName.toString() }));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_FAIL_COUNT",
                                                String.valueOf(faultCount));
                                    transactionComit();
                    continue;
                }
                // The whole branch office object graph is written in one call, inside the row's
                // transaction, only after every check has passed. Any row that fails a check ends
                // with a commit and nothing has been added to the database, because rows are only
                // staged on the in-memory data object before this point.
                exsistBOdo = DataAccess.update(exsistBOdo);
                if (isServer) {
                    // The resource id is read from the data object returned by the update, not
                    // from disServerRes. For a new row, the generated value is only present on the
                    // returned object.
                    Long disServerResourceID = (Long) exsistBOdo
                        .getFirstValue("DisServerResource", "RESOURCE_ID");
                    SoMUtil.getInstance()
                        .addOrUpdateResourcesToResourceLiveExt(
                                                               Collections
                                                               .singletonList(disServerResourceID));
                    // isallowXMLGen is false when a distribution server row was newly added or its
                    // resource was replaced. It is true for an unchanged existing server, and that
                    // flag is passed on to the XML generation.
                    new DSUtil().generateDSComputerXML(exsistBOdo, isallowXMLGen,customerId);
                }
                // roID is still -1 only for a newly added office. Its generated id is only known
                // after DataAccess.update, so it is read back from the updated data object here.
                if (roID == -1L) {
                    roID = getBranchOfficeID(exsistBOdo, roID);
                }
                WANHandler.getInstance().createComputerNamesFile(roID,
                        computerNamesList, customerId);
                // The commit happens before the MSI property change. An agent packaging failure
                // reported below is counted as a failure, but the office rows it refers to stay
                // saved. For that reason the failure path after this line does not call
                // transactionComit again.
                transactionComit();
                boolean isAgentSuccess = WANHandler.getInstance()
                    .modifyMSIPropertyForBranchOffice(
                                                      new String[] { roID.toString() }, true,
                                                      regenerationTime);
                // A failed agent package counts as a fault, but the data committed above is kept.
                if (!isAgentSuccess) {
                    mstCreationLogger
                        .severe("MST Creation failure for the imported branch office id "
                        + roID);
                    csvImportUtil
                        .csvErrorHandlingFiles(csvReader,
                                               I18N.getMsg("dc.admin.RO.csv_import.agent_msi_fail"));
                    faultCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_FAIL_COUNT",
                                                String.valueOf(faultCount));
                    continue;
                }
                try {
                    String msg = null;
                    Object remarksarg = roName;
                    // Event 210 and its message key are used when an existing office was matched,
                    // and 211 when a new one is added. An exception here only logs; the office
                    // stays saved but is not counted as a success.
                    if (isROmodify) {
                        msg = "desktopcentral.webclient.admin.som.RO_added_success_through_csv";
                        DCEventLogUtil.getInstance().addEvent(210, userName,
                                null, msg, remarksarg, false, customerId);
                    } else {
                        msg = "desktopcentral.webclient.admin.som.RO_modified_success_through_csv";
                        DCEventLogUtil.getInstance().addEvent(211, userName,
                                null, msg, remarksarg, false, customerId);
                    }
                    sucessCount++;
                    SyMUtil.updateUserParameter(userID,
                                                "RO_IMPORT_SUCESS_COUNT",
                                                String.valueOf(sucessCount));
                } catch (Exception ex) {
                    out
                        .log(Level.WARNING,
                        "Exception in winaccess provider while creating msi : ",
                        ex);
                    out.log(Level.WARNING,
                            "Exception in creating msi DO : {0} ", exsistBOdo);
                }
                mstCreationLogger
                    .log(Level.INFO,
                    " ======================Remote offices From CSV [Add/Modify] -  Remote Office {0}  ====================== ",
                    new Object[] { roName });
                mstCreationLogger
                    .log(Level.INFO,
                     "___________________________________________________________________________________________________________________________________________");
            }
            // One regeneration pass for all branch offices follows a secondary IP change, after
            // all rows are processed rather than per row.
            if (isSecondaryIPChanged) {
                mstCreationLogger.log(Level.INFO,
                                      " ======================Secondary IP Changed, Regenerate all Branch MST'S  ====================== ");
                MSTLogHandler.getInstance().setSource("Secondary IP Changed, CSV Import");
                new AgentUtil().regenerateDSServerINFOXML(null);
                new WANHandler().modifyMSIPropertyForBranchOffice();
            }
            SyMUtil.updateUserParameter(userID,
                                        "RO_IMPORT_MESSAGE_STATUS", "block");
            // Metadata is regenerated only when at least one row succeeded.
            if (sucessCount > 0) {
                dcMetaDataUtil.generateMetaData();
                dcMetaDataUtil.generateMasterMetaData(customerId);
                MessageProvider.getInstance().hideMessage("NO_REMOTE_OFFICE_ADDED", customerId);
            }
            SyMUtil.updateUserParameter(userID,
                                        "RO_IMPORT_SUCESS_COUNT", String
                                        .valueOf(sucessCount));
            SyMUtil.updateUserParameter(userID,
                                        "RO_IMPORT_FAIL_COUNT", String
                                        .valueOf(faultCount));
            // No successes and no faults means every row was blank in REMOTE_OFFICE_NAME, or there
            // were no rows, which is reported as "no data".
            if (sucessCount == 0 && faultCount == 0) {
                SyMUtil.updateUserParameter(userID, "RO_IMPORT_NO_DATA",
                                            "true");
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {

            // The finished status is always written, so a client polling for progress sees the
            // import end even after an exception.
            try {
                SyMUtil
                    .updateUserParameter(userID, "RO_IMPORT_STATUS", "FINISHED");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
