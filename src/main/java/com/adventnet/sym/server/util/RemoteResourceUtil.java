/*
 * Looks up a resource's domain, credentials and agent install directory, and starts scans,
 * shutdowns and other agent operations on remote Windows machines. When AgentRequestHandler
 * reports NIO enabled, a request is packed into Properties with a numeric operation type and sent
 * to the agent. Otherwise the command line is built here and run through WMI, and executeCommand
 * falls back to RemCom. WAN resources skip both paths and go to WANHandler. On the legacy scan
 * paths, SyMException codes become stored scan failure codes before the error is rethrown as a
 * plain Exception. Cache-backed accessors share scan-in-progress flags and agent-move counters
 * under fixed cache names.
 */
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.distributionserver.request.DSRequestHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.tools.RemoteShutdownUtil;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.adventnet.sym.winaccess.WmiAccessProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no per-resource state: apart from the logger, every value is read from persistence, the
 * cache or the static fields on each call.
 */
public class RemoteResourceUtil {

    /**
     * Created lazily by getInstance; the public constructor still allows separate instances.
     */
    private static RemoteResourceUtil remoteResourceUtil = null;
    private Logger logger = Logger.getLogger("RemoteAccessLog");

    public RemoteResourceUtil() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static RemoteResourceUtil getInstance() {
        if (remoteResourceUtil == null) {
            remoteResourceUtil = new RemoteResourceUtil();
        }
        return remoteResourceUtil;
    }

    /**
     * Method getDomainName
     * Returns the NetBIOS domain name for AD domain members, otherwise the computer name.
     */
    public String getDomainName(Long resourceId) throws SyMException, DataAccessException, Exception {

        String domain;

        // The DataObject holds ManagedDomain rows only when the resource's domain is itself a
        // managed domain (see getManagedDomainDO).
        DataObject managedDomainDO = getManagedDomainDO(resourceId);

        logger.log(Level.FINE, "DataObject - Managed Domain : " + managedDomainDO);

        boolean isADDomain = false;
        // With no ManagedDomain row, isADDomain stays false and the computer name is returned. A
        // row whose IS_AD_DOMAIN is null throws on unboxing.
        Row managedDomainRow = managedDomainDO.getRow("ManagedDomain");
        if (managedDomainRow != null) {
            isADDomain = (Boolean) managedDomainRow.get("IS_AD_DOMAIN");
        }
        logger.log(Level.FINE, "IS_AD_DOMAIN for the resource " + resourceId + " is : " + isADDomain);

        // Non-AD machines are addressed by their own computer name, so callers can use the result
        // as the domain part of a login.
        if (!isADDomain) {
            String resourceName = SoMUtil.getInstance().getComputerName(resourceId);
            return resourceName;
        }

        // The NetBIOS name is read from the Resource row of the joined result, not from
        // ManagedDomain.
        Row resourceRow = managedDomainDO.getRow("Resource");
        domain = (String) resourceRow.get("DOMAIN_NETBIOS_NAME");
        return domain;
    }

    /**
     * The first inner join links the resource to the Resource row whose NAME equals its
     * DOMAIN_NETBIOS_NAME, aliased ResourceDomain. The second links that domain row to
     * ManagedDomain by RESOURCE_ID. Because both joins are inner, a resource whose domain has no
     * Resource or ManagedDomain entry yields an empty result.
     */
    private DataObject getManagedDomainDO(Long resourceId) throws SyMException, DataAccessException, Exception {

        SelectQuery query = new SelectQueryImpl(Table.getTable(RESOURCE_TABLE));
        query.addJoin(new Join(RESOURCE_TABLE, RESOURCE_TABLE,
                new String[]{"DOMAIN_NETBIOS_NAME"},
                new String[]{"NAME"},
                RESOURCE_TABLE, "ResourceDomain",
                Join.INNER_JOIN));

        query.addJoin(new Join(RESOURCE_TABLE, "ManagedDomain",
                new String[]{"RESOURCE_ID"},
                new String[]{"RESOURCE_ID"},
                "ResourceDomain", "ManagedDomain",
                Join.INNER_JOIN));

        // Selects every column of every joined table, so the DataObject carries both Resource and
        // ManagedDomain rows for getDomainName.
        query.addSelectColumn(Column.getColumn(null, "*"));

        Criteria criteria = new Criteria(Column.getColumn(RESOURCE_TABLE, "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
        query.setCriteria(criteria);

        DataObject dobj = SyMUtil.getPersistence().get(query);
        return dobj;
    }

    /**
     * Method getDomainNetbiosName
     */
    public String getDomainNetbiosName(Long resourceId) throws SyMException, DataAccessException, Exception {
        // Stays null when the resource has no Resource row; this is a plain single-table read with
        // no domain join.
        String domain = null;
        Criteria criteria = new Criteria(Column.getColumn(RESOURCE_TABLE, "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
        DataObject dobj = SyMUtil.getPersistence().get(RESOURCE_TABLE, criteria);
        Row resourceRow;

        if (dobj != null && dobj.containsTable(RESOURCE_TABLE)) {
            resourceRow = dobj.getRow(RESOURCE_TABLE);
            domain = (String) resourceRow.get("DOMAIN_NETBIOS_NAME");
        }

        return domain;
    }

    /**
     * Method getAgentFilePath
     *
     * @return String
     *
     */
    public String getAgentFilePath(Long resourceId) throws Exception {

        // Reads the stored install directory; callers treat null as "ask the machine over WMI
        // instead".
        Column column = Column.getColumn("ManagedComputer", "RESOURCE_ID");
        Criteria criteria = new Criteria(column, resourceId, QueryConstants.EQUAL);
        DataObject managedDO = SyMUtil.getPersistence().get("ManagedComputer", criteria);

        if (managedDO.isEmpty()) {
            return null;
        }

        Row managedRow = managedDO.getFirstRow("ManagedComputer");
        String agentFilePath = (String) managedRow.get("AGENT_INSTALLED_DIR");
        // "--" is stored in place of an unknown directory and is reported as null, the same as a
        // missing value.
        if (agentFilePath != null && !("--".equals(agentFilePath))) {
            return agentFilePath;
        }
        return null;
    }

    /**
     * Method getAgentFilePath Builds the agent install path from the remote machine's Windows directory
     *
     * @return String
     *
     */
    public String getAgentFilePath(String resourceName, String domain, String user, String password) throws Exception {

        String agentFilePath = null;
        WmiAccessProvider provider = WmiAccessProvider.getInstance();
        Hashtable workstationHash = provider.discoverWorkStation(resourceName, domain, user, password);
        String systemDrive = null;
        String windowsDir = (String) workstationHash.get("WindowsDirectory");
        if (windowsDir != null) {
            // The drive is the first two characters of the remote Windows directory. For example,
            // "C:\Windows" gives "C:" and the path "C:\Program Files\DesktopCentral_Agent\". A
            // value shorter than two characters throws.
            systemDrive = windowsDir.substring(0, 2);
        }
        logger.log(Level.FINE, "systemDrive : " + systemDrive);
        // Without a WindowsDirectory entry the method returns null, and callers then continue with
        // a null working directory.
        if (systemDrive != null) {
            agentFilePath = systemDrive + "\\Program Files\\DesktopCentral_Agent\\";
            logger.log(Level.FINE, "Agent installed path for resource " + resourceName + " is : " + agentFilePath);
        }

        return agentFilePath;
    }

    /**
     * Method getServerName
     */
    public String getServerName() throws SyMException, DataAccessException, Exception {

        // Returns SERVER_MAC_NAME from the DCServerInfo row, or null when that DataObject is
        // empty.
        DataObject dobj = SyMUtil.getDCServerInfoDO();
        logger.log(Level.FINE, "DataObject retrieved : " + dobj);
        if (!dobj.isEmpty()) {
            Row row = dobj.getRow("DCServerInfo");
            String strServerName = (String) row.get("SERVER_MAC_NAME");
            return strServerName;
        }
        return null;
    }
    
    /**
     * Returns SERVER_MAC_IPADDR from DCServerInfo, or null when that DataObject is empty; it is
     * used as the callback address in scan commands.
     */
    public String getServerIP() throws SyMException, DataAccessException, Exception {

        DataObject dobj = SyMUtil.getDCServerInfoDO();
        logger.log(Level.FINE, "DataObject retrieved : " + dobj);
        if (!dobj.isEmpty()) {
            Row row = dobj.getRow("DCServerInfo");
            String strServerIP = (String) row.get("SERVER_MAC_IPADDR");
            return strServerIP;
        }
        return null;
    }
    
    /**
     * Converts the stored Integer port to text for command lines. A row whose SERVER_PORT is null
     * throws a NullPointerException.
     */
    public String getServerPort() throws SyMException, DataAccessException, Exception {

        DataObject dobj = SyMUtil.getDCServerInfoDO();
        logger.log(Level.FINE, "DataObject retrieved : " + dobj);
        if (!dobj.isEmpty()) {
            Row row = dobj.getRow("DCServerInfo");
            Integer port = (Integer) row.get("SERVER_PORT");
            String strServerPort = port.toString();
            return strServerPort;
        }
        return null;
    }

    /**
     * Finds the resource ID of a computer by NAME together with RESOURCE_TYPE 1. It throws when no
     * row matches, and returns the first row when several match.
     */
    private Long getClientResID(String strComputer) throws SyMException, DataAccessException, Exception {
        Table resTable = Table.getTable(RESOURCE_TABLE);
        Column nameColumn = Column.getColumn(RESOURCE_TABLE, "NAME");
        Column typeColumn = Column.getColumn(RESOURCE_TABLE, "RESOURCE_TYPE");
        Criteria criteria = new Criteria(nameColumn, strComputer, QueryConstants.EQUAL, false);
        Criteria typeCriteria = new Criteria(typeColumn, new Integer("1"), QueryConstants.EQUAL);
        criteria = criteria.and(typeCriteria);
        SelectQuery query = new SelectQueryImpl(resTable);
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(criteria);
        DataObject resDO = SyMUtil.getPersistence().get(query);
        logger.log(Level.FINE, "DataObject retrieved : " + resDO);
        // An empty result becomes an exception rather than a null return, so callers never receive
        // a null ID.
        if (resDO.isEmpty()) {
            throw new Exception("Entry for " + strComputer + " is not present in Resource");
        }
        Row resRow = resDO.getRow(RESOURCE_TABLE);
        if (resRow == null) {
            throw new Exception("Resource row is absent in DO : " + resDO);
        }
        Long resid = (Long) resRow.get("RESOURCE_ID");
        return resid;
    }

    // Builds the inventory scan, patch scan or shutdown command for the resource and runs it through WMI.
    public boolean executeApplication(Hashtable applicationDetailHash) throws Exception {
        boolean executed = true;
        try {
            // RESOURCE_ID must be a Long and OPERATION_TYPE an Integer. A missing OPERATION_TYPE
            // throws on unboxing, and the catch below rewraps that failure.
            Long resourceId = (Long) applicationDetailHash.get("RESOURCE_ID");
            // resDomain is the NetBIOS domain for AD members and the computer name otherwise; it
            // becomes the login domain passed to WMI.
            String resDomain = getDomainName(resourceId);
            String resourceName = SoMUtil.getInstance().getComputerName(resourceId);
            String domainNetbiosName = getDomainNetbiosName(resourceId);
            Long customerID = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceId);
            boolean isADDomain = SoMHandler.getInstance().isADDomain(domainNetbiosName, customerID);
            // Credentials are a two-element array of user name and password. A null result leaves
            // both null, which makes the null check below throw.
            String[] credentials = SoMUtil.getInstance().getCredentialsFromDomain(domainNetbiosName);

            String userName = null;
            String password = null;
            if (credentials != null) {
                userName = credentials[0];
                password = credentials[1];
            }

            String command = null;
            // The stored directory comes first; WMI discovery is tried only when it is absent, and
            // uses the credentials just fetched.
            String workingDir = getAgentFilePath(resourceId);
            if (workingDir == null) {
                workingDir = getAgentFilePath(resourceName, resDomain, userName, password);
            }

            // Only 99 (inventory), 4 (patch) and 102 (shutdown) build a command. Any other value
            // leaves command null and reaches the exception below.
            int operationType = (Integer) applicationDetailHash.get("OPERATION_TYPE");
            if (operationType == 99) {
                String serverIP = getServerIP();
                String serverPort = getServerPort();
                // Example: workingDir "C:\Program Files\DesktopCentral_Agent\" gives "C:\Program
                // Files\DesktopCentral_Agent\bin\dcinventory.exe <ip> <port>".
                command = workingDir + "bin\\dcinventory.exe " + serverIP + " " + serverPort;
                logger.log(Level.INFO, "Inventory Scan for " + resourceName + " is going to initiate with command " + command);
            } else if (operationType == 4) {
                String serverIP = getServerIP();
                Long taskId = null;
                try {
                    taskId = (Long) applicationDetailHash.get("TASK_ID");
                } catch (NullPointerException nullExp) {
                    command = workingDir + "bin\\dcpatchscan.exe " + serverIP;
                }
                // A TASK_ID selects the "-h <ip> -t <taskId>" form. Without one, the server IP is
                // the only argument.
                if (taskId == null) {
                    command = workingDir + "bin\\dcpatchscan.exe " + serverIP;
                } else {
                    command = workingDir + "bin\\dcpatchscan.exe -h " + serverIP + " -t " + taskId;
                }
                logger.log(Level.INFO, "Patch Scan for " + resourceName + " is going to initiate with command " + command);
            } else if (operationType == 102) {
                Hashtable shutdownDetailHash = null;
                try {
                    shutdownDetailHash = (Hashtable) applicationDetailHash.get("SHUTDOWN_HASH");
                } catch (NullPointerException nullExp) {
                    logger.log(Level.WARNING, "Shutdown task details are not available for the machine " + resourceName + ".  Returning false.");
                    return false;
                }
                // RemoteShutdownUtil builds the whole command from the nested shutdown details, so
                // workingDir is not part of this command.
                command = RemoteShutdownUtil.getInstance().getWMICommand(shutdownDetailHash);
                logger.log(Level.INFO, "Remote Shutdown for " + resourceName + " is going to initiate with command " + command);
            }

            // Any missing name, domain, credential or command sets executed to false and then
            // throws. Callers therefore get an exception, not a false return.
            if (resourceName == null || resDomain == null || userName == null || password == null || command == null) {
                executed = false;
                logger.log(Level.INFO, "Some parameters for the function createRemoteProcess is null.  So returning false");
                throw new Exception("Credentials are not available");
            }

            WmiAccessProvider provider = WmiAccessProvider.getInstance();
            // The command runs under the working directory found above. The boolean result from
            // WMI is passed straight back to the caller.
            executed = provider.createRemoteProcess(isADDomain, resourceName, resDomain, userName, password, command, workingDir);
            return executed;
        } catch (Exception ex) {
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Method executePatchScan
     */
    //    Runs the patch scan (or inventory scan) for a resource.
    //    WAN resources are handed over to the WAN handler; for LAN resources the scan command
    //    is built and executed remotely through executeCommand().
    //    SyMException error codes are mapped to patch scan failure codes and the exception is rethrown.
    private boolean executePatchScan(Long resourceId, String applicationType, Long taskId, Integer scanTYPE) throws Exception {
        boolean executed = false;
        try {
            WANHandler wanHandler = WANHandler.getInstance();
            // WAN resources are delegated entirely, and executed then stays false. The customer ID
            // is looked up before this branch, so the lookup runs for WAN resources too.
            boolean isWANResourceID = wanHandler.isWANResourceID(resourceId);
            Long customerID = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceId);
            if (isWANResourceID) {
                logger.log(Level.INFO, "Resource ID " + resourceId + " is a WAN Resource");
                wanHandler.doWANHandlingForDCOperation(resourceId, applicationType, taskId);
            } else {
                logger.log(Level.FINE, "Resource ID " + resourceId + " is a LAN Resource");

                // The local host's canonical name and address are both placed in the patch
                // command, as the -h and -a arguments.
                String serverFQDN = InetAddress.getLocalHost().getCanonicalHostName();
                String hostAddress = InetAddress.getLocalHost().getHostAddress();
                String serverPort = getServerPort();
                String exePath = null;
                String scanType = null;
                // Example: PATCH_SCAN with taskId 42 and scanTYPE 0 gives "bin\dcpatchscan.exe -h
                // <fqdn> -t 42 -a <addr> -f 0". The path is relative because executeCommand
                // prefixes its own working directory.
                if ("INVENTORY_SCAN".equals(applicationType)) {
                    exePath = "bin\\dcinventory.exe " + hostAddress + " " + serverPort;
                    scanType = "Inventory";
                } else if ("PATCH_SCAN".equals(applicationType)) {
                    exePath = "bin\\dcpatchscan.exe -h " + serverFQDN + " -t " + taskId + " -a " + hostAddress + " -f " + scanTYPE;
                    scanType = "Patch";
                } else {
                    throw new Exception("Invalid Parameters : Application type is not valid.");
                }

                // Credentials are looked up by the resource's domain NetBIOS name, the same key
                // executeCommand uses.
                String domainNetbiosName = getDomainNetbiosName(resourceId);
                String resDomain = getDomainName(resourceId);

                String resourceName = SoMUtil.getInstance().getComputerName(resourceId);

                SoMHandler.getInstance().isADDomain(domainNetbiosName, customerID);

                String[] credentials = SoMUtil.getInstance().getCredentialsFromDomain(domainNetbiosName);

                String userName = null;
                String password = null;
                if (credentials != null) {
                    userName = credentials[0];
                    password = credentials[1];
                }

                // A failed lookup is logged and becomes null. Both branches below then call
                // executeCommand with the same arguments, and executeCommand recomputes its own
                // directory, so this value decides only the log line.
                String workingDir = "";
                try {
                    workingDir = getAgentFilePath(resourceId);
                    if (workingDir == null) {
                        workingDir = getAgentFilePath(resourceName, resDomain, userName, password);
                    }
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Agent installed path retrieval failed for : " + resourceName);
                    workingDir = null;
                }

                if (workingDir != null) {
                    executed = executeCommand(resourceId, applicationType, exePath);
                } else {
                    logger.log(Level.INFO, "Working Dir retrieved for : " + resourceName + " is null.");
                    executed = executeCommand(resourceId, applicationType, exePath);
                }
            }
            return executed;

        } catch (SyMException ex) {
            executed = false;
            int errorCode = ex.getErrorCode();
            if (errorCode != 1002) {
                boolean isUpdate = false;
                if (errorCode == 0x35) {
                    isUpdate = true;
                    errorCode = 5100;
                } else if (errorCode == 9) {
                    isUpdate = true;
                    errorCode = 5103;
                } else if (errorCode == 5 || errorCode == 1326) {
                    isUpdate = true;
                    errorCode = 5101;
                } else if (errorCode == 1203) {
                    isUpdate = true;
                    errorCode = 5102;
                }
                if (isUpdate) {
                    PatchUtil patchUtil = PatchUtil.getInstance();
                    PatchUtil.updatePatchScanFailedErrorCode(resourceId, errorCode);
                }
            }
            throw new Exception(ex.getMessage());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occured while executing " + applicationType + " for " + resourceId, ex);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Opens a network connection with the domain credentials, then tries WMI. When WMI reports
     * failure or throws an ordinary error, it retries through RemCom if a RemCom command line
     * could be built.
     */
    public boolean executeCommand(Long resourceId, String applicationType, String command) throws Exception {
        boolean executed = false;
        String remcomCommand = null;

        String domainNetbiosName = getDomainNetbiosName(resourceId);

        String[] credentials = SoMUtil.getInstance().getCredentialsFromDomain(domainNetbiosName);

        // With no stored credentials the method throws immediately, without trying either WMI or
        // RemCom.
        if (credentials == null) {
            logger.log(Level.INFO, "Credentials for the resouce %d is null. So returning false", resourceId.longValue());
            throw new Exception("Credentials not available : Unable to execute the command");
        }

        String userName = credentials[0];
        String password = credentials[1];
        String resourceName = SoMUtil.getInstance().getComputerName(resourceId);

        Long customerID = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceId);

        boolean isADDomain = SoMHandler.getInstance().isADDomain(domainNetbiosName, customerID);

        // For non-AD machines, the computer name replaces the domain, so the login becomes
        // "<computer>\<user>".
        if (!isADDomain) {
            domainNetbiosName = resourceName;
        }

        if (resourceName != null && domainNetbiosName != null && userName != null && password != null) {
            // Example: resource PC1, domain CORP, user admin gives RemCom.exe \\PC1
            // /user:"CORP\admin" /pwd:"<password>". If any part is null, remcomCommand stays null
            // and the RemCom fallback is skipped.
            remcomCommand = "RemCom.exe \\\\" + resourceName + " /user:\"" + domainNetbiosName + "\\" + userName + "\" /pwd:\"" + password + "\"";
        }

        // A missing stored path falls back to the literal "%programfiles%\DesktopCentral_Agent"
        // string.
        String workingDir = getAgentFilePath(resourceId);
        if (workingDir == null) {
            workingDir = "%programfiles%\\DesktopCentral_Agent";
        } else {
            // Rebuilds the path without its trailing backslash. For "C:\Program
            // Files\DesktopCentral_Agent\", startString is "C:", index is 17 and substring(3,16)
            // is "Program Files", giving "C:\Program Files\DesktopCentral_Agent". A path without
            // "DesktopCentral_Agent" gives index -1, and substring then throws.
            String startString = workingDir.substring(0, 2);
            int index = workingDir.indexOf("DesktopCentral_Agent");
            String pgmFilesFolder = workingDir.substring(3, index - 1);
            workingDir = startString + "\\" + pgmFilesFolder + "\\" + "DesktopCentral_Agent";
        }
        // Only scans get the /d working-directory switch, because their commands are relative to
        // the agent folder.
        if (("INVENTORY_SCAN".equals(applicationType) || "PATCH_SCAN".equals(applicationType)) && (remcomCommand != null)) {
            remcomCommand = remcomCommand + " /d:\"" + workingDir + "\"";
        }

        if (command != null) {

            WinAccessProvider winaccessprovider = WinAccessProvider.getInstance();
            WmiAccessProvider wmiaccessprovider = WmiAccessProvider.getInstance();

            try {
                logger.log(Level.INFO, "Going to call nativeOpenNetworkConnection for Resource : " + resourceName);

                // WMI is attempted only after this connection succeeds. A false result skips WMI
                // and goes straight to the RemCom fallback below.
                executed = winaccessprovider.nativeOpenNetworkConnection(resourceName, userName, password, domainNetbiosName);

                if (executed) {

                    logger.log(Level.INFO, "Successfully Opened the Network Connection for Resource : " + resourceName);
                    try {
                        if ("INVENTORY_SCAN".equals(applicationType) || "PATCH_SCAN".equals(applicationType)) {
                            logger.log(Level.INFO, "Going to Create Remote PatchScan Process Using WMI for Resource : " + resourceName + " with Resource ID : " + resourceId);
                            // Example: "C:\Program Files\DesktopCentral_Agent" plus
                            // "bin\dcinventory.exe <addr> 42 1" gives the full executable path
                            // passed to WMI.
                            String wmiPath = workingDir + "\\" + command;
                            logger.log(Level.FINE, "Executing the command :: " + wmiPath);
                            executed = wmiaccessprovider.createRemoteProcess(isADDomain, resourceName, domainNetbiosName, userName, password, wmiPath, workingDir);
                        } else {
                            logger.log(Level.INFO, "Going to Create Remote Shutdown Process Using WMI for Resource : " + resourceName + " with Resource ID : " + resourceId);
                            logger.log(Level.FINE, "Executing the command " + command);
                            // Other application types, such as shutdown, run the command as given
                            // with no working directory.
                            executed = wmiaccessprovider.createRemoteProcess(isADDomain, resourceName, domainNetbiosName, userName, password, command, null);

                        }
                    } catch (SyMException ex) {
                        logger.log(Level.SEVERE, "Exception occured while Creating Remote Process using WMI for Resource: " + resourceName, ex);
                        executed = false;
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE, "Exception occured while Creating Remote Process using WMI for Resource : " + resourceName + "for type " + applicationType, ex);
                        executed = false;
                        // A message containing this text is rethrown, skipping RemCom. An
                        // exception with a null message throws a NullPointerException here
                        // instead.
                        if (ex.getMessage().contains("The storage control block address is invalid")) {
                            throw new Exception(ex.getMessage());
                        }
                    }
                }
            } catch (SyMException ex) {
                logger.log(Level.SEVERE, "Exception occured while Opening Network Connectionfor Resource : " + resourceName, ex);
                executed = false;
                throw ex;
            }
            // RemCom runs only when every earlier step left executed false. The quoted remote
            // command is appended after the login and /d arguments.
            if (!executed) {
                if (remcomCommand != null) {
                    remcomCommand = remcomCommand + " \"" + command + "\"";
                    WinAccessProvider provider = WinAccessProvider.getInstance();
                    try {
                        logger.log(Level.INFO, "Going to Create Remote Process Using RemCom for Resource : " + resourceName + " with Resource ID : " + resourceId);
                        // the RemCom command line carries the password, so only the remote command is logged
                        logger.log(Level.FINE, "Executing the command ::" + command);
                        executed = provider.nativeRemComCreateProcess(remcomCommand);
                    } catch (SyMException exp) {
                        logger.log(Level.SEVERE, "Exception occured while executing command " + command, exp);
                        throw exp;
                    }
                }
            }
            return executed;

        } else {
            throw new Exception("Invalid Parameters : Unable to create the command");
        }
    }

    // Runs the inventory scan for a resource.
    // WAN resources are handed over to the WAN handler; for LAN resources the scan is started through WMI
    // and falls back to RemCom through executeCommand().
    // SyMException error codes are mapped to inventory scan failure codes and the exception is rethrown.
    private boolean executeInventoryScan(Long resourceId, Long auditID, int scanType) throws Exception {
        boolean executed = false;
        try {
            WANHandler wanHandler = WANHandler.getInstance();
            // WAN resources are delegated with auditID in the task-ID position, and executed then
            // stays false.
            boolean isWANResourceID = wanHandler.isWANResourceID(resourceId);
            if (isWANResourceID) {
                logger.log(Level.INFO, "RESOURCE ID : " + resourceId);
                logger.log(Level.INFO, "AUDIT ID    : " + auditID);
                wanHandler.doWANHandlingForDCOperation(resourceId, "INVENTORY_SCAN", auditID);
            } else {
                // Unlike executeCommand, which uses credentials stored for the domain, this path
                // reads credentials stored for the resource itself.
                String[] credentials = SoMUtil.getInstance().getCredentialsForResourceID(resourceId);
                String resDomain = getDomainName(resourceId);
                String resourceName = SoMUtil.getInstance().getComputerName(resourceId);
                String domainNetbiosName = getDomainNetbiosName(resourceId);
                Long customerID = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceId);
                boolean isADDomain = SoMHandler.getInstance().isADDomain(domainNetbiosName, customerID);

                String userName = null;
                String password = null;
                if (credentials != null) {
                    userName = credentials[0];
                    password = credentials[1];
                }

                // Lookup failures become null, which sends the scan straight to RemCom below.
                String workingDir = "";
                try {
                    workingDir = getAgentFilePath(resourceId);
                    if (workingDir == null) {
                        workingDir = getAgentFilePath(resourceName, resDomain, userName, password);
                    }
                } catch (Exception ex) {
                    logger.log(Level.INFO, "Agent installed path retrieval failed for : " + resourceName);
                    workingDir = null;
                }

                String hostAddress = InetAddress.getLocalHost().getHostAddress();
                if (workingDir != null) {
                    try {
                        // The discovered directory ends with a backslash, so "bin\" is appended
                        // directly. Example: "C:\Program
                        // Files\DesktopCentral_Agent\bin\dcinventory.exe <addr> 42 1".
                        String wmiPath = workingDir + "bin\\dcinventory.exe " + hostAddress + " " + auditID.toString() + " " + scanType;
                        logger.log(Level.INFO, "Going to Create Remote AssetScan Process Using WMI for Resource : " + resourceName);
                        WmiAccessProvider provider = WmiAccessProvider.getInstance();
                        executed = provider.createRemoteProcess(isADDomain, resourceName, resDomain, userName, password, wmiPath, workingDir);
                    } catch (Exception ex) {
                        logger.log(Level.INFO, "Inventory scanning using WMI failed for : " + resourceName);
                        executed = false;
                    }
                    if (!executed) {
                        logger.log(Level.INFO, "Trying Inventory scan using RemCom for : " + resourceName);
                        // The path is relative because executeCommand prepends its normalised
                        // working directory; executeCommand also tries WMI again before RemCom.
                        String remComPath = "bin\\dcinventory.exe " + hostAddress + " " + auditID.toString() + " " + scanType;
                        executed = executeCommand(resourceId, "INVENTORY_SCAN", remComPath);
                    }
                } else {
                    logger.log(Level.INFO, "Working Dir retrieved for : " + resourceName + " is null.  RemCom Inventory Scan initiated.");
                    String remComPath = "bin\\dcinventory.exe " + hostAddress + " " + auditID.toString() + " " + scanType;
                    executed = executeCommand(resourceId, "INVENTORY_SCAN", remComPath);
                }
            }
            return executed;

        } catch (SyMException ex) {
            executed = false;
            int errorCode = ex.getErrorCode();
            if (errorCode != 1002) {
                boolean isUpdate = false;
                if (errorCode == 53) {
                    isUpdate = true;
                    errorCode = 2007;
                } else if (errorCode == 1722) {
                    isUpdate = true;
                    errorCode = 2001;
                } else if (errorCode == 9) {
                    isUpdate = true;
                    errorCode = 2006;
                } else if (errorCode == 5 || errorCode == 1326) {
                    isUpdate = true;
                    errorCode = 2002;
                } else if (errorCode == 1203) {
                    isUpdate = true;
                    errorCode = 2005;
                }
                if (isUpdate) {
                    InvDBUtil.updateScanFailedErrorCode(resourceId, errorCode);
                }
            }
            throw new Exception(ex.getMessage());
        } catch (Exception ex) {
            executed = false;
            logger.log(Level.SEVERE, "Exception occured while executing application for " + resourceId, ex);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * Returns false when nothing is cached under the name. The cache is read twice, once to test
     * for null and once for the value.
     */
    public boolean getInventoryScanStatus() {
        String cacheName = "INV_ASYN_SCAN_STATUS";
        boolean isScanInProgress = false;
        if ((ApiFactory.getCacheAccessAPI().getCache(cacheName, 2)) != null) {
            isScanInProgress = (Boolean) ApiFactory.getCacheAccessAPI().getCache(cacheName, 2);

        }
        return isScanInProgress;
    }

    /**
     * Same pattern as getInventoryScanStatus, for the patch scan flag.
     */
    public boolean getPatchScanStatus() {
        String cacheName = "PATCH_ASYN_SCAN_STATUS";
        boolean isScanInProgress = false;
        if ((ApiFactory.getCacheAccessAPI().getCache(cacheName, 2)) != null) {
            isScanInProgress = (Boolean) ApiFactory.getCacheAccessAPI().getCache(cacheName, 2);

        }
        return isScanInProgress;
    }

    /**
     * Writes the flag read by getInventoryScanStatus; the value returned by putCache is not used.
     */
    public void setInvetoryScanStatus(boolean status) {
        String cacheName = "INV_ASYN_SCAN_STATUS";
        status = (Boolean) ApiFactory.getCacheAccessAPI().putCache(cacheName, (Boolean) status, 2);

    }

    /**
     * Writes the flag read by getPatchScanStatus, with the same cache argument 2.
     */
    public void setPatchScanStatus(boolean status) {
        String cacheName = "PATCH_ASYN_SCAN_STATUS";
        status = (Boolean) ApiFactory.getCacheAccessAPI().putCache(cacheName, (Boolean) status, 2);

    }

    /**
     * added for agent move help
     *
     * @param status
     */
    public void setAgentMoveStatus(Boolean status) {
        // Stores the flag read by getAgentMoveStatus, under the same cache name and cache
        // argument.
        String cacheName = "MOVE_AGENT_STATUS";
        status = (Boolean) ApiFactory.getCacheAccessAPI().putCache(cacheName, status, 2);
    }

    /**
     * Returns false when nothing is cached, so callers never receive null from this method.
     */
    public Boolean getAgentMoveStatus() {
        String cacheName = "MOVE_AGENT_STATUS";
        boolean isScanInProgress = false;
        if ((ApiFactory.getCacheAccessAPI().getCache(cacheName, 2)) != null) {
            isScanInProgress = (Boolean) ApiFactory.getCacheAccessAPI().getCache(cacheName, 2);
        }
        return isScanInProgress;
    }

    /**
     * Stores the counter read by getAgentSuccessCount; each call replaces the previous value
     * rather than adding to it.
     */
    public void setAgentSuccessCount(int count) {
        String cacheName = "AGENT_MOVE_SUCCESS_COUNT";
        ApiFactory.getCacheAccessAPI().putCache(cacheName, new Integer(count), 2);
    }

    /**
     * Returns 0 when no count is cached.
     */
    public int getAgentSuccessCount() {
        String cacheName = "AGENT_MOVE_SUCCESS_COUNT";
        Integer successCount = new Integer(0);
        if ((ApiFactory.getCacheAccessAPI().getCache(cacheName, 2)) != null) {
            successCount = (Integer) ApiFactory.getCacheAccessAPI().getCache(cacheName, 2);
        }
        return successCount;
    }

    /**
     * Stores the counter read by getAgentFailureCount, replacing any earlier value.
     */
    public void setAgentFailureCount(int count) {
        String cacheName = "AGENT_MOVE_FAILURE_COUNT";
        ApiFactory.getCacheAccessAPI().putCache(cacheName, new Integer(count), 2);
    }

    /**
     * Returns 0 when no count is cached.
     */
    public int getAgentFailureCount() {
        String cacheName = "AGENT_MOVE_FAILURE_COUNT";
        Integer failureCount = new Integer(0);
        if ((ApiFactory.getCacheAccessAPI().getCache(cacheName, 2)) != null) {
            failureCount = (Integer) ApiFactory.getCacheAccessAPI().getCache(cacheName, 2);
        }
        return failureCount;

    }

    /**
     * Maps each application type to the agent operation code and the Properties sent with it. A
     * type not listed here, or a listed one that needs a request object but receives null, keeps
     * operationType -1 and is still sent.
     */
    public boolean executeApplicationNIO(Long resourceId, String applicationType, Object requestObj) throws Exception {
        boolean executed = false;
        int operationType = -1;
        Properties commandProp = new Properties();
        AgentRequestHandler requestHandler = AgentRequestHandler.getInstance();
        
        if (applicationType.equals("INVENTORY_SCAN")) {
            if (requestObj != null) {
                // For scans, requestObj must be a HashMap, since it is cast without a type check.
                commandProp.put("AUDIT_ID", ((java.util.HashMap) requestObj).get("AUDIT_ID"));
                commandProp.put("SCAN_TYPE", ((java.util.HashMap) requestObj).get("SCAN_TYPE"));
            }
            operationType = 2;
        } else if (applicationType.equals("PATCH_SCAN")) {
            if (requestObj != null) {
                // The patch scan receives the caller's AUDIT_ID under the TASK_ID key.
                commandProp.put("TASK_ID", ((java.util.HashMap) requestObj).get("AUDIT_ID"));
                commandProp.put("SCAN_TYPE", ((java.util.HashMap) requestObj).get("SCAN_TYPE"));
            }
            operationType = 1;
        } else if (applicationType.equals("REMOTE_SHUTDOWN")) {
            if (requestObj != null) {
                commandProp.put("REQUEST_DO", requestObj);
            }
            operationType = 6;
        } else if (applicationType.equals("RDS_START")) {
            operationType = 3;
        } else if (applicationType.equals("RDS_STOP")) {
            operationType = 4;
        } else if (applicationType.equals("RDS_USERLIST_REFRESH")) {
            operationType = 16;
        } else if (applicationType.equals("CHAT")) {
            operationType = 11;
            // Properties, as a Hashtable, rejects null values, so CHAT or WOL_TASK with a null
            // requestObj throws a NullPointerException.
            commandProp.put("CHAT_DO", requestObj);
        } else if (applicationType.equals("WOL_TASK")) {  // Wake On LAN
            operationType = 15;
            commandProp.put("WOL_TASK_DO", requestObj);
        } else if (applicationType.equals("LIVECONNECT")) {
            if (requestObj != null) {
                operationType = 14;
                commandProp.put("LIVECONNECT_DO", requestObj);
            }
        } else if (applicationType.equals("EVENT_VIEWER")) {
            if (requestObj != null) {
                operationType = 19;
                commandProp.put("EVENT_VIEWER_DO", requestObj);
            }
        } else if (applicationType.equals("FILE_MANAGER")) {
            if (requestObj != null) {
                operationType = 21;
                commandProp.put("FILE_MANAGER_DO", requestObj);
            }
        } else if(applicationType.equals("SDSSP_APPROVAL_STATUS")){      
            operationType = 17;
        } else if (applicationType.equals("RCP")) {
            if (requestObj != null) {
                operationType = 18;
                commandProp.put("RCP_DO", requestObj);
            } else {
                logger.log(Level.INFO, "NSRequest Object failed to create");
            }
        } else if (applicationType.equals("REGISTRY")) {
            if (requestObj != null) {
                operationType = 20;
                commandProp.put("REGISTRY_DO", requestObj);
            }
        } else if (applicationType.equals("OSD_IMAGE_CREATOR_INSTALL")) {
            operationType = 101;
        } else if (applicationType.equals("OSD_DRIVER_COLLECTOR_INSTALL")) {
            operationType = 102;
        } else {
            logger.log(Level.INFO, "<<NSRequest Object failed to create>>");
        }
        // Whatever the branch, the request is sent and the handler's boolean result is returned.
        executed = requestHandler.sendRequest(resourceId, operationType, commandProp);
        return executed;
    }

    public boolean executeInventoryExe(Long resourceId, Long auditID, int scanType) throws Exception {
        boolean executed = false;
        

        // With NIO enabled, the audit ID and scan type travel to the agent as a map. Otherwise the
        // legacy WMI or RemCom scan runs.
        if (AgentRequestHandler.getInstance().isNIOEnabled()) {
            java.util.HashMap scanArgList = new java.util.HashMap();
            scanArgList.put("AUDIT_ID", auditID);
            scanArgList.put("SCAN_TYPE", scanType);
            executed = executeApplicationNIO(resourceId, "INVENTORY_SCAN", scanArgList);
        } else {
            executed = executeInventoryScan(resourceId, auditID, scanType);
        }
        return executed;
    }

    public boolean executePatchExe(Long resourceId, String commandType, Long auditID) throws Exception {
        // Defaults scanType to 0 for callers that do not pass one.
        return executePatchExe(resourceId, commandType, auditID, new Integer(0));
    }

    public boolean executePatchExe(Long resourceId, String commandType, Long auditID, Integer scanType) throws Exception {
        boolean executed = false;
        
        
        // Same dispatch as executeInventoryExe: the NIO request when enabled, otherwise
        // executePatchScan with the audit ID as the task ID.
        if (AgentRequestHandler.getInstance().isNIOEnabled()) {
            java.util.HashMap scanArgList = new java.util.HashMap();
            scanArgList.put("AUDIT_ID", auditID);
            scanArgList.put("SCAN_TYPE", scanType);
            executed = executeApplicationNIO(resourceId, "PATCH_SCAN", scanArgList);
        } else {
            executed = executePatchScan(resourceId, "PATCH_SCAN", auditID, scanType);
        }
        return executed;
    }

    public boolean executeOSDImageCreatorInstall(Long resourceId) throws Exception {
        boolean executed = false;
        
        
        // Without NIO nothing is sent and false is returned, because this install has no legacy
        // path.
        if (AgentRequestHandler.getInstance().isNIOEnabled()) {
            executed = executeApplicationNIO(resourceId, "OSD_IMAGE_CREATOR_INSTALL", null);
        }
        return executed;
    }

    public boolean executeOSDDriverCollectorInstall(Long resourceId) throws Exception {
        boolean executed = false;
        
        
        // Same as executeOSDImageCreatorInstall: the request is sent only over NIO, otherwise
        // false is returned.
        if (AgentRequestHandler.getInstance().isNIOEnabled()) {
            executed = executeApplicationNIO(resourceId, "OSD_DRIVER_COLLECTOR_INSTALL", null);
        }
        return executed;
    }
    
    public boolean executeOSDImageReplication(Long resourceId) throws Exception {
        boolean executed = false;
        
        // The request with code 151 is sent only to a live distribution server; otherwise the
        // method returns false.
        if (DSRequestHandler.getInstance().isDisServerLive(resourceId)) {
            executed = DSRequestHandler.getInstance().sendRequest(resourceId, 151, DSRequestHandler.RequestType.SEND_REQUEST_JSON, null);
        }
        return executed;
    }

    /**
     * Table name shared by the Resource queries above.
     */
    private static final String RESOURCE_TABLE = "Resource";
    /**
     * Public, mutable and static, so one value is shared by every caller in the process.
     */
    public static boolean stopShutdownAction = false;
}
