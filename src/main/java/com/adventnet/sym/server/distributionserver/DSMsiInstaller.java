/*
 * Installs or removes the distribution server on a branch office's Windows machine and reports the
 * outcome as a Hashtable. The public install and uninstall entry points both go through one
 * private method. That method loads the branch's server record and computer resource, picks domain
 * credentials and gathers server address details. It then resolves the computer and calls a second
 * private method, which builds the MSI and MST paths, chooses http or https and makes a single
 * native ManageAgent call. Both layers catch their own exceptions and turn them into a failure
 * flag, a remark and an error code instead of throwing.
 */
package com.adventnet.sym.server.distributionserver;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.AgentConstants;
import com.adventnet.sym.server.agent.AgentInstallerConstants;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.agent.WANAgentInstallerUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.msi.WinMsiServiceUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SoMADUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DSMsiInstaller
{
    private Logger logger = Logger.getLogger("AgentInstallerLogger");

    /**
     * Entry point for installation; in the returned table, installResult is true on failure,
     * alongside statusRemarks and dsInstallCode.
     */
    public Hashtable installDS(Long branchId, String userName)
    {
        return installOrUninstallDS(branchId, true, userName);
    }

    /**
     * Same flow as installDS with the flag reversed, so uninstallation uses the same credentials,
     * paths and native call.
     */
    public Hashtable unInstallDS(Long branchId, String userName)
    {
        return installOrUninstallDS(branchId, false, userName);
    }

    /**
     * <p>
     * This method is used to install or uninstall distribution server in windows operating system.
     * </p>
     * It uses Win32 APIs for installation or uninstallation based on the flag, installOrUninstall.
     * <ul>
     * <li>DataAccessException</li>
     * <li>Exception</li>
     * </ul>
     * 
     * @param branchID
     *            - branch id of the branch office, for which the distribution server going to be installed
     * @param installOrUninstall
     *            - if true then installation is going to be performed else uninstallation
     * @param loginName
     *            - name of the user who initiated the operation
     * @return Hashtable with following details.
     *         <ul>
     *         <li>installResult</li>
     *         <li>statusRemarks</li>
     *         <li>dsInstallCode</li>
     *         </ul>
     */
    private Hashtable installOrUninstallDS(Long branchID, boolean installOrUninstall, String loginName)
    {
        AgentUtil util = new AgentUtil();
        String statusRemarks = null;
        // The defaults describe an untouched run: not failed, no remark and code -1; the catch
        // blocks or the credential check below overwrite them.
        boolean failed = false;
        int dsInstallCode = -1;
        String resourceName = null;
        Hashtable installResult = new Hashtable();
        try
        {
            if(loginName==null)
            {
                loginName="DC-SYSTEM-USER";
            }
            logger.log(Level.INFO, "installOrUninstall method of DS Msi Installer");
            String dsVersion = AgentUtil.getMasterAgentVersion();
            logger.info("Distribution Server Version -> "+dsVersion);
            logger.info("Branch Office ID -> "+branchID);
            DataObject dObj = WANHandler.getInstance().getBranchDataObject(new String[] {String.valueOf(branchID)});
            // The DisServerDetails row for the branch supplies the RESOURCE_ID that selects the
            // computer's Resource row from the same data object, so no further query is made.
            Row masterAgentRow = dObj.getRow("DisServerDetails", new Criteria(Column.getColumn("DisServerDetails", "BRANCH_OFFICE_ID"),branchID, QueryConstants.EQUAL));
            Row resRow = dObj.getRow("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"),masterAgentRow.get("RESOURCE_ID"), QueryConstants.EQUAL));
            resourceName = (String)resRow.get("NAME");
            // The domain NetBIOS name serves as the namespace for both the credential lookup and
            // computer resolution.
            String nameSpace = (String)resRow.get("DOMAIN_NETBIOS_NAME");
            Long resId = (Long)resRow.get("RESOURCE_ID");
            Long customerId = (Long)resRow.get("CUSTOMER_ID");
            logger.log(Level.SEVERE,"ResourceName : "+ resourceName);
            logger.log(Level.SEVERE,"nameSpace   : "+ nameSpace);

            DataObject credDO = null;
            Row credRow = null;
            Row branchCredRow = null;

            String crDomUserName = null;
            String crDomPassword = null;
            //Gets the domain and its credentials.
            Properties domainProps = SoMADUtil.getInstance().getManagedDomainInfo(nameSpace);
            // When the domain is managed, its stored user name and password are the default
            // credentials; an unmanaged domain leaves both null, which later marks the run failed
            // with the Credential_not_available remark.
            if (domainProps != null) 
            {
                Long domainId = (Long)domainProps.get("RESOURCE_ID");


                crDomUserName = (String)domainProps.get("USER_NAME");
                crDomPassword = (String)domainProps.get("PASSWORD");
                credDO = WANAgentInstallerUtil.getInstance().getBranchDomainCredDO(new Object[]{domainId});

                // A branch-specific credential mapped to this domain, if present, overrides the
                // domain credentials; the mapping row is picked by branch id within the credential
                // data fetched for the domain.
                if(!credDO.isEmpty())
                {
                    branchCredRow = credDO.getRow("BranchOfficeCredentialMapping", new Criteria(Column.getColumn("BranchOfficeCredentialMapping", "BRANCH_OFFICE_ID"), branchID, QueryConstants.EQUAL));
                }

                if (branchCredRow != null) 
                {
                    logger.log(Level.INFO,"Getting the credential from Branch Office cred mapping table..");
                    credRow = credDO.getRow("Credential", new Criteria(Column.getColumn("Credential", "CREDENTIAL_ID"), branchCredRow.get("CREDENTIAL_ID"), QueryConstants.EQUAL));
                    crDomUserName = (String)credRow.get("CRD_USERNAME");
                    // The stored password is decrypted using the encryption type recorded on the
                    // same credential row.
                    crDomPassword = ApiFactoryProvider.getCryptoAPI().decrypt((String)credRow.get("CRD_PASSWORD"),(Integer)credRow.get("CRD_ENC_TYPE"));
                }
            }
            else
            {
                logger.log(Level.SEVERE,nameSpace + "Domain is not managed.");
            }
            logger.log(Level.INFO,"Domain User Name -> "+crDomUserName);
            // Collects the distribution server's IP address, DNS name, HTTP port and HTTPS port
            // from the branch record.
            HashMap<String, String> dsDetailsMap = new HashMap<String, String>();
            dsDetailsMap.put("DSIPAdr",(String)masterAgentRow.get("DS_IPADDRESS"));
            dsDetailsMap.put("DSFQDN", (String)masterAgentRow.get("DS_DNS_NAME"));
            dsDetailsMap.put("DSPort", (String)masterAgentRow.get("DS_PORT"));
            dsDetailsMap.put("DSHttpsPort", (String)masterAgentRow.get("DS_HTTPS_PORT"));
            
            // Per-customer server name, FQDN, IP address and port; installDS reads these four keys
            // for the native call.
            HashMap<String, String> serverDetailsMap =  SoMUtil.getInstance().getServerDetailsHashMap(customerId);
            // All five values must be present before the machine is contacted; any null skips the
            // install attempt entirely.
            if (nameSpace != null && crDomUserName != null && crDomPassword != null  && resourceName != null && dsVersion != null)
            {
                WinMsiServiceUtil msiService = new WinMsiServiceUtil();
                // Resolution must happen before installDS, which reads the resource name, DNS
                // name, namespace and which of the two names to target from this object.
                msiService.resolveComputer(resourceName, nameSpace,customerId);
                logger.log(Level.INFO,"**************First attempt*************** :"+resourceName);
                installResult = installDS(installOrUninstall, branchID, msiService, crDomUserName, crDomPassword, dsDetailsMap,serverDetailsMap, dsVersion, customerId.longValue());
                // The installResult key holds true when the attempt failed, so failed takes that
                // value directly; the remark is kept only on failure.
                failed = (Boolean) installResult.get("installResult");
                logger.log(Level.INFO,"**************Windows First attempt result*************** :"+installResult);
                logger.log(Level.INFO,"**************First attempt result*************** :"+resourceName+"*****isFailed*** :"+failed);
                if (failed) 
                {
                    statusRemarks = (String) installResult.get("statusRemarks");
                }

                // installDS always stores dsInstallCode, so this cast always finds a value: either
                // a native return code or -1.
                dsInstallCode =  (Integer)installResult.get("dsInstallCode");
                logger.log(Level.INFO,"**************agentInstallCode returned frm agent***************:"+dsInstallCode);
            }
            else
            {
                logger.log(Level.SEVERE,"Anyone of the required data userName, password, resourceName or nameSpace is not available");
                // Only missing credentials mark the run failed; if credentials exist but another
                // value is null, the result stays not failed with code -1 and no remark.
                if (crDomUserName == null || crDomPassword == null) 
                {
                    logger.log(Level.SEVERE,"Credential is not available");
                    failed = true;
                    statusRemarks = "[i18n]dc.som.db.remarks.Credential_not_available[/i18n]";
                }
            }
        }
        catch (DataAccessException ex)
        {
            logger.log(Level.SEVERE,"Exception in install Or Uninstall DS", ex);
            failed = true;
            statusRemarks = ex.getMessage();
        }        
        catch(SyMException ex)
        {
            logger.log(Level.WARNING,"SyMException occured while installing agent for resource " + resourceName,
                    ex);
            failed = true;
            statusRemarks = ex.getMessage();
            // A SyMException supplies its own error code, replacing the -1 default, while the
            // other two catch blocks keep -1.
            dsInstallCode =  ex.getErrorCode();
        }
        catch (Exception ex)
        {           
            logger.log(Level.WARNING,"Exception occured while installing agent for resource " + resourceName, ex);
            failed = true;
            statusRemarks = ex.getMessage();
        }
        // The three keys are written last on every path, overwriting what installDS returned; a
        // null remark becomes the text null through the concatenation, so a successful attempt
        // gives statusRemarks "null".
        installResult.put("installResult", failed);
        installResult.put("statusRemarks", statusRemarks+"");
        installResult.put("dsInstallCode",  dsInstallCode);
        return installResult;
    }

    /**
     * <p>
     * This method is used to install windows distribution server based on the user preference. Either installtion or uninstallation of distribution
     * server happens based on the flag, installOrUninstall.
     * </p>
     * if the operation fails, the error code is collected too.
     * 
     * @param installOrUninstall
     * @param branchId
     * @param msiService
     * @param userName
     * @param passWord
     * @param dsDetailsMap
     * @param serverDetailsMap
     * @param dsVersion
     * @param customerID
     * @return Hashtable with following details such as
     *         <ul>
     *         <li>installResult</li>
     *         <li>dsInstallCode</li>
     *         <li>statusRemarks</li>
     *         </ul>
     */
    private Hashtable installDS(boolean installOrUninstall, Long branchId,WinMsiServiceUtil msiService,
            String userName,String passWord,HashMap<String, String> dsDetailsMap, HashMap<String, String> serverDetailsMap, String dsVersion, long customerID)
    {
        // Only a caught exception sets failed, so a native call that returns an error code still
        // reports failed as false and leaves the code for the caller to inspect.
        boolean failed = false;
        String statusRemarks = null;
        Hashtable hash = new Hashtable();
        int dsInstalled = -1;
        try
        {
            WinAccessProvider winProvider = WinAccessProvider.getInstance();
            // Whether the namespace is an Active Directory domain is passed to both the system
            // directory lookup and the native call.
            boolean isADDomain = SoMHandler.getInstance().isADDomain(msiService.getNameSpace(),Long.valueOf(customerID));
            String clientDataDir = DCMetaDataUtil.getInstance().getClientDataDir(Long.valueOf(customerID));
            String installationDir = SyMUtil.getInstallationDir();
            
            String dsMstDir = clientDataDir + "\\agent";
            String jsonPropDir = "--";//No I18N
            // With JSON generation off, the branch has its own MST file, for branch 7
            // clientDataDir\agent\7\7_ followed by the MST file name, and jsonPropDir stays --.
            // With it on, that branch-specific path names the JSON file instead, and the MST comes
            // from the shared agent directory.
            if(!ApiFactory.getBranchAgentHandlerAPI().isJSONGenerationEnabled())
            {
                    dsMstDir += File.separator+branchId+File.separator+branchId+"_"+AgentConstants.DISTRIBUTIONSERVERAGENTMST;//No I18N
            }
            else
            {
                    jsonPropDir = dsMstDir+File.separator+branchId+File.separator+branchId+"_"+AgentConstants.AGENTJSON;//No I18N
                    dsMstDir = WANHandler.getInstance().getAgentDir() + File.separator +AgentConstants.DISTRIBUTIONSERVERAGENTMST;//No I18N
            }

            // The MSI package sits under the parent of the client data directories, not under this
            // customer's directory.
            String dsMsiDir = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "agent" + File.separator + AgentConstants.DISTRIBUTIONSERVERAGENTMSI;
            String serverName = serverDetailsMap.get("ServerName");
            String serverFQDN = serverDetailsMap.get("ServerFQDN");
            String ipAddress = serverDetailsMap.get("ServerIPAdr");            
            // A missing or non-numeric ServerPort throws here and is caught by the outer handler,
            // marking the run failed with code -1.
            int serverPort =Integer.parseInt(serverDetailsMap.get("ServerPort"));
            String protocol = "http";
            // Protocol stays http unless the customer's post-install settings have ENABLE_HTTPS
            // set to true.
            Properties instProps = AgentSettingsUtil.getAgentPostInstSettings(customerID);
            if(instProps != null)
            {
                boolean enableHttps = (Boolean)instProps.get("ENABLE_HTTPS");
                if(enableHttps)
                {
                    protocol = "https";
                }
            }            
            int httpsPort = ApiFactoryProvider.getUtilAccessAPI().getSSLPort();
            // Fetched before the install/uninstall branch and outside the inner try, so a failure
            // here reaches the outer catch and skips both operations.
            String systemDirectory = msiService.getSystemDirectory(isADDomain, userName, passWord);
            try 
            {
                // Installation also needs the server installation directory; when it is null,
                // nothing is called and the result is not failed with code -1.
                if (installOrUninstall && installationDir != null)
                {                    
                    logger.log(Level.INFO,"Installation of DS for Resource Name -> " + msiService.getResourceName());
                    // Targets the machine by its DNS name when it was resolved by FQDN, otherwise
                    // by its plain resource name; the four calls differ only in this target and in
                    // the second argument, true for install and false for uninstall.
                    if (msiService.isResolvedByFQDN())
                    {
                        dsInstalled = winProvider.ManageAgent(isADDomain,true,AgentInstallerConstants.DS_MSI_INSTALL,
                               msiService.getResourceDNS(), userName, msiService.getNameSpace(), passWord,
                                systemDirectory, dsMsiDir, dsMstDir, serverFQDN, ipAddress, serverPort, dsVersion, serverName,protocol, httpsPort,branchId, jsonPropDir);
                        logger.log(Level.INFO,"Error code returned from Manage DS Native "+ dsInstalled);
                    }
                    else
                    {
                        dsInstalled = winProvider.ManageAgent(isADDomain, true,AgentInstallerConstants.DS_MSI_INSTALL,
                               msiService.getResourceName(), userName, msiService.getNameSpace(), passWord,
                                systemDirectory, dsMsiDir, dsMstDir, serverFQDN, ipAddress, serverPort, dsVersion, serverName,protocol,httpsPort,branchId, jsonPropDir);
                        logger.log(Level.INFO,"Error code returned from Manage DS Native " + dsInstalled);
                     }
                }
                else if (!installOrUninstall)
                {
                    logger.log(Level.INFO,"Uninstallation of DS for resource name -> "+ msiService.getResourceName());
                    if (msiService.isResolvedByFQDN()) 
                    {                        
                        dsInstalled = winProvider.ManageAgent(isADDomain, false,AgentInstallerConstants.DS_MSI_INSTALL,
                               msiService.getResourceDNS(), userName, msiService.getNameSpace(), passWord,
                                systemDirectory, dsMsiDir, dsMstDir, serverFQDN, ipAddress, serverPort, dsVersion, serverName,protocol,httpsPort,branchId, jsonPropDir);
                        logger.log(Level.INFO,"Error code returned from Manage DS Native " + dsInstalled);
                    }
                    else
                    {
                        dsInstalled = winProvider.ManageAgent(isADDomain, false,AgentInstallerConstants.DS_MSI_INSTALL,
                               msiService.getResourceName(), userName, msiService.getNameSpace(),passWord,
                                systemDirectory, dsMsiDir, dsMstDir, serverFQDN, ipAddress, serverPort, dsVersion, serverName,protocol,httpsPort,branchId, jsonPropDir);
                        logger.log(Level.INFO,"Error code returned from Manage DS Native " + dsInstalled);
                    }
                }
                else
                {
                    logger.log(Level.INFO,"Resources installationDirectory is not available");
                }              
            }
            catch (SyMException ex) 
            {
                logger.log(Level.WARNING,"SyMException occured while doing agent installation " + msiService.getResourceName(), ex);
                failed = true;
                statusRemarks = ex.getMessage();
                // A SyMException from the native call path keeps its error code, unlike the outer
                // catch, which leaves -1.
                dsInstalled =  ex.getErrorCode();
                logger.log(Level.INFO,"Error Code captured in exception is : "+ dsInstalled);
            }
        }
        catch(Exception ex)
        {
            logger.log(Level.WARNING,"Exception occured while doing agent installation " + msiService.getResourceName(), ex);
            failed = true;
            statusRemarks = ex.getMessage();
        }
        // statusRemarks is added only when set, so a success table holds just the flag and the
        // code.
        hash.put("installResult", failed);
        hash.put("dsInstallCode", new Integer(dsInstalled));
        if (statusRemarks != null) 
        {
            hash.put("statusRemarks", statusRemarks);
        }
        return hash;
    }

}
