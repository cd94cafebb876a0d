/*
 * Pushes or removes the Windows agent on one remote computer, using the resource, credential,
 * branch and server details held by an InstallServiceProvider. installAgent and unInstallAgent
 * both go through installOrUninstallAgent, which checks inputs and resolves the computer with
 * WinMsiServiceUtil. The private installAgent then builds the MST, MSI and JSON property paths
 * plus server connection settings and calls WinAccessProvider.ManageAgent. Results come back as a
 * Hashtable with keys installResult, statusRemarks and agentInstallCode, where installResult true
 * means the operation failed.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.msi.WinMsiServiceUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WinAgentInstaller implements AgentInstaller {

    private Logger agentinstallerlogger;

    /**
     * Set from getServerAgentVersion at the start of each install or uninstall; an empty string
     * until then.
     */
    private String agentVersion;
    /**
     * Source of every input: resource name and ID, namespace, customer ID, branch office ID,
     * domain credentials and server details.
     */
    private InstallServiceProvider serviceProvider;
    public WinAgentInstaller(final InstallServiceProvider installProvider) {
        this.agentinstallerlogger = Logger.getLogger("AgentInstallerLogger");
        this.agentVersion = "";

        this.serviceProvider = installProvider;
    }

    @Override
    public Hashtable installAgent() {
        return this.installOrUninstallAgent(serviceProvider.resourceId,true, serviceProvider.loginName);
    }

    @Override
    public Hashtable unInstallAgent() {
        return this.installOrUninstallAgent(serviceProvider.resourceId, false, serviceProvider.loginName);
    }

    /**
     * Every path, including exceptions caught here, ends by writing all three result keys,
     * overwriting what installAgent put there. Callers therefore always find installResult,
     * statusRemarks and agentInstallCode.
     */
    private Hashtable installOrUninstallAgent(final Long resourceID, final boolean installOrUninstall, String loginName) {
        DCEventLogUtil eventutil = null;
        String statusRemarks = null;
        boolean failed = false;
        // Stays -1 when no native call ran or a non-SyMException was thrown.
        int agentInstallCode = -1;

        final String resourceName = serviceProvider.resourceName;
        final String nameSpace = serviceProvider.nameSpace;
        Hashtable installResult = new Hashtable();

        try {
            if (loginName == null) {
                loginName = "DC-SYSTEM-USER";
            }

            this.agentinstallerlogger.log(Level.INFO, "installOrUninstallAgent method of AgentInstaller");
            eventutil = DCEventLogUtil.getInstance();
            this.agentVersion = this.getServerAgentVersion();
            this.agentinstallerlogger.log(Level.INFO, "Agent Version ->  " + this.agentVersion);

            // All five inputs must be present; a missing WinAgentVersion in the server details
            // makes agentVersion null and sends control to the else branch.
            if (nameSpace != null && serviceProvider.crDomUserName != null && serviceProvider.crDomPassword != null && resourceName != null && this.agentVersion != null) {
                final WinMsiServiceUtil msiService = new WinMsiServiceUtil();

                // installAgent later reads the namespace, the resource or DNS name and the FQDN
                // flag from this msiService, so it is resolved before that call.
                msiService.resolveComputer(resourceName, nameSpace, serviceProvider.customerId);
                final HashMap<String, String> serverDetailsMap = serviceProvider.serverDetailsMap;
                this.agentinstallerlogger.log(Level.INFO, "**************First attempt*************** :" + resourceName);
                installResult = installAgent(installOrUninstall, serviceProvider.branchOfficeId, msiService, serviceProvider.crDomUserName, serviceProvider.crDomPassword, serverDetailsMap, this.agentVersion, serviceProvider.customerId);
                // The casts unbox without trouble because installAgent always stores installResult
                // as a Boolean and agentInstallCode as an Integer. statusRemarks is stored only
                // when an exception supplied one, so the remark read below can be null.
                failed = (boolean) installResult.get("installResult");
                this.agentinstallerlogger.log(Level.INFO, "**************Windows First attempt result*************** :" + installResult);
                this.agentinstallerlogger.log(Level.INFO, "**************First attempt result*************** :" + resourceName + "*****isFailed*** :" + failed);
                failed = (boolean) installResult.get("installResult");
                if (failed) {
                    statusRemarks = (String) installResult.get("statusRemarks");
                }
                agentInstallCode = (int) installResult.get("agentInstallCode");
                this.agentinstallerlogger.log(Level.INFO, "**************agentInstallCode returned frm agent***************:" + agentInstallCode);
            } else {
                this.agentinstallerlogger.log(Level.SEVERE, "Anyone of the required data userName, password, resourceName or nameSpace is not available");
                this.agentinstallerlogger.log(Level.SEVERE, "ResourceName : " + resourceName);
                this.agentinstallerlogger.log(Level.SEVERE, "nameSpace   : " + nameSpace);
                this.agentinstallerlogger.log(Level.SEVERE, "userName     : " + serviceProvider.crDomUserName);
                this.agentinstallerlogger.log(Level.SEVERE, "agent Version : " + this.agentVersion);
                // Within this branch, only missing credentials are marked as a failure, with an
                // i18n remark key as the text.
                if (serviceProvider.crDomUserName == null || serviceProvider.crDomPassword == null) {
                    this.agentinstallerlogger.log(Level.SEVERE, "Credential is not available");
                    final String remarks = "[i18n]dc.som.db.remarks.Credential_not_available[/i18n]";
                    failed = true;
                    statusRemarks = remarks;
                }
            }
        } catch (final SyMException ex) {
            this.agentinstallerlogger.log(Level.WARNING, "SyMException occured while installing agent for resource " + resourceName, ex);

            // A SyMException carries its own error code, which replaces -1; the generic handler
            // below leaves the code at -1.
            failed = true;
            statusRemarks = ex.getMessage();
            agentInstallCode = ex.getErrorCode();
        } catch (final Exception excep) {
            this.agentinstallerlogger.log(Level.WARNING, "Exception occured while installing agent for resource " + resourceName, excep);

            failed = true;
            statusRemarks = excep.getMessage();
        }
        installResult.put("installResult", failed);
        // Hashtable rejects null values, so appending an empty string always stores text; when no
        // remark was set the stored remark is the string null.
        installResult.put("statusRemarks", statusRemarks + "");
        installResult.put("agentInstallCode", agentInstallCode);
        return installResult;
    }

    /**
     * Builds one AgentParams row holding a parameter name and value and adds it to the given
     * DataObject.
     */
    private void addAgentParamsRow(final DataObject dataObject, final String paramName, final String paramValue) throws DataAccessException {
        final Row agentParamsRow = new Row("AgentParams");
        agentParamsRow.set("PARAM_NAME", paramName);
        agentParamsRow.set("PARAM_VALUE", paramValue);
        dataObject.addRow(agentParamsRow);
    }

    /**
     * Returns a Hashtable where installResult (true on failure) and agentInstallCode are always
     * set and statusRemarks only when an exception supplied one. The inner try keeps the error
     * code of a SyMException from the native step. The outer try catches earlier failures such as
     * path or port lookup, which keep the code at -1.
     */
    private Hashtable installAgent(final boolean installOrUninstall, Long branchId, final WinMsiServiceUtil msiService, final String userName, final String passWord, final HashMap<String, String> serverDetailsMap,
            String agentVersion, final long customerID) {
        boolean failed = false;
        String statusRemarks = null;
        final Hashtable hash = new Hashtable();
        int agentInstalled = -1;
        try {


            final WinAccessProvider winProvider = WinAccessProvider.getInstance();

            final boolean isADDomain = SoMHandler.getInstance().isADDomain(msiService.getNameSpace(), Long.valueOf(customerID));

           
            final String clientDataDir = DCMetaDataUtil.getInstance().getClientDataDir(Long.valueOf(customerID));
            final String installationDir = SyMUtil.getInstallationDir();
            // Base agent directory under the customer's client data folder; the branches below
            // append parts to it joined by File.separator.
            String agentMstDir = clientDataDir + "\\agent";
            String agentMsiDir = "";
            String jsonPropDir = "--";
            // Without JSON generation, the MST path depends on the branch. For non-local branch 7
            // it becomes clientDataDir\agent, then 7, then 7_ followed by AGENTMST. The local
            // office or a null branch uses clientDataDir\agent plus AGENTMST, and jsonPropDir
            // stays -- in this mode.
            if(!ApiFactory.getBranchAgentHandlerAPI().isJSONGenerationEnabled()){
            if (branchId != null && !branchId.equals(BranchOfficeUtil.getLocalOfficeID())) {
                agentMstDir += File.separator + branchId + File.separator + branchId + "_" + AgentConstants.AGENTMST;
            } else {
                agentinstallerlogger.log(Level.INFO,"Pushing Local Office Agent, Branch Id obtained is "+branchId);
                agentMstDir += File.separator +AgentConstants.AGENTMST;
            }
            
            agentMsiDir = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + AgentConstants.AGENTMSI;
          
            }else{
                if (branchId != null && !branchId.equals(BranchOfficeUtil.getLocalOfficeID())) {
                    jsonPropDir = agentMstDir + File.separator + branchId + File.separator + branchId + "_" + AgentConstants.AGENTJSON;
                    
                } else {
                    branchId=BranchOfficeUtil.getLocalOfficeID();
                    agentinstallerlogger.log(Level.INFO,"Pushing Local Office Agent JSON Property, Branch Id obtained is "+branchId);
                    jsonPropDir = agentMstDir +File.separator+ AgentConstants.AGENTJSON;
                }
                agentMstDir = WANHandler.getInstance().getAgentDir()+File.separator+ AgentConstants.AGENTMST;
                agentMsiDir = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + AgentConstants.AGENTMSI;
 
            }
           
            final String serverName = serverDetailsMap.get("ServerName");
           
            final String serverFQDN = serverDetailsMap.get("ServerFQDN");
            final String ipAddress = serverDetailsMap.get("ServerIPAdr");
            // Integer.parseInt throws if ServerPort is missing or not numeric; the outer catch
            // then reports failure with code -1.
            final int serverPort = Integer.parseInt(serverDetailsMap.get("ServerPort"));
            String protocol = "http";
            
            final Properties instProps = AgentSettingsUtil.getAgentPostInstSettings(customerID);
            // ENABLE_HTTPS must be stored as a Boolean for the unboxing cast; true switches the
            // protocol to https, otherwise http stays, and the SSL port is passed either way.
            if (instProps != null) {
                final boolean enableHttps = (boolean) instProps.get("ENABLE_HTTPS");
                if (enableHttps) {
                    protocol = "https";
                }
            }
            final int httpsPort = ApiFactoryProvider.getUtilAccessAPI().getSSLPort();
            final String systemDirectory = msiService.getSystemDirectory(isADDomain, userName, passWord);
            try {
                // Three outcomes: uninstall calls ManageAgent with false as its second argument,
                // and install calls it with true only when the server installation directory is
                // known. Install without that directory only logs, leaving the code at -1 and
                // failed false.
                if (!installOrUninstall || installationDir == null) {
                    if (!installOrUninstall) {
                        this.agentinstallerlogger.log(Level.INFO, "Uninstallation for resource -> " + msiService.getResourceName());
                        // Hosts resolved by FQDN are addressed by their DNS name, others by the
                        // plain resource name; all other arguments are the same.
                        if (msiService.isResolvedByFQDN()) {
                            agentInstalled = winProvider.ManageAgent(isADDomain, false, AgentInstallerConstants.AGENT_MSI_INSTALL, msiService.getResourceDNS(), userName, msiService.getNameSpace(), passWord, systemDirectory, agentMsiDir, agentMstDir,
                                    serverFQDN, ipAddress, serverPort, agentVersion, serverName, protocol, httpsPort, branchId,jsonPropDir);
                            this.agentinstallerlogger.log(Level.INFO, "Error code returned from Manage Agent Native " + agentInstalled);
                        } else {
                            agentInstalled = winProvider.ManageAgent(isADDomain, false, AgentInstallerConstants.AGENT_MSI_INSTALL, msiService.getResourceName(), userName, msiService.getNameSpace(), passWord, systemDirectory, agentMsiDir, agentMstDir,
                                    serverFQDN, ipAddress, serverPort, agentVersion, serverName, protocol, httpsPort, branchId,jsonPropDir);
                            this.agentinstallerlogger.log(Level.INFO, "Error code returned from Manage Agent Native " + agentInstalled);
                        }
                    } else {
                        this.agentinstallerlogger.log(Level.INFO, "Resources installationDirectory is not available");
                    }
                } else {
                    this.agentinstallerlogger.log(Level.INFO, "Installation for resource -> " + msiService.getResourceName());
                    if (msiService.isResolvedByFQDN()) {
                        agentInstalled = winProvider.ManageAgent(isADDomain, true, AgentInstallerConstants.AGENT_MSI_INSTALL, msiService.getResourceDNS(), userName, msiService.getNameSpace(), passWord, systemDirectory, agentMsiDir, agentMstDir,
                                serverFQDN, ipAddress, serverPort, agentVersion, serverName, protocol, httpsPort, branchId,jsonPropDir);
                        this.agentinstallerlogger.log(Level.INFO, "Error code returned from Manage Agent Native " + agentInstalled);
                    } else {
                        agentInstalled = winProvider.ManageAgent(isADDomain, true, AgentInstallerConstants.AGENT_MSI_INSTALL, msiService.getResourceName(), userName, msiService.getNameSpace(), passWord, systemDirectory, agentMsiDir, agentMstDir,
                                serverFQDN, ipAddress, serverPort, agentVersion, serverName, protocol, httpsPort, branchId,jsonPropDir);
                        this.agentinstallerlogger.log(Level.INFO, "Error code returned from Manage Agent Native " + agentInstalled);
                    }
                }
            } catch (final SyMException ex) {
                this.agentinstallerlogger.log(Level.WARNING, "SyMException occured while doing agent installation " + msiService.getResourceName(), ex);

                failed = true;
                statusRemarks = ex.getMessage();
                agentInstalled = ex.getErrorCode();
                this.agentinstallerlogger.log(Level.INFO, "Error Code captured in exception is : " + agentInstalled);
            }
        } catch (final Exception ex) {
            this.agentinstallerlogger.log(Level.WARNING, "Exception occured while doing agent installation " + msiService.getResourceName(), ex);

            failed = true;
            statusRemarks = ex.getMessage();
        }
        hash.put("installResult", failed);
        hash.put("agentInstallCode", new Integer(agentInstalled));
        if (statusRemarks != null) {
            hash.put("statusRemarks", statusRemarks);
        }
        return hash;
    }

    @Override
    public String checkAgentInstallCode(final int agentInstallCode) {
        return AgentUtil.getAgentInstallRemarks(agentInstallCode);
    }



    @Override
    public String getServerAgentVersion() {
        return this.serviceProvider.serverDetailsMap.get("WinAgentVersion");
    }
}
