/*
 * Decides whether a Windows computer in a domain is reached by its plain name or by its FQDN, and
 * records the working method per domain. resolveComputer must run first: it stores the resource
 * name, the domain and the built FQDN in the instance. getSystemDirectory later uses whichever
 * address succeeded to read the Windows directory over WMI. The domain's stored method and DNS
 * suffix come from the domainDetails cache, or from SoMHandler on a miss. When probing succeeds by
 * a method other than the stored one, the managed domain record is updated for the customer.
 */
package com.adventnet.sym.server.msi;

import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.adventnet.sym.winaccess.WmiAccessProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WinMsiServiceUtil {

    private Logger agentinstallerlogger = Logger.getLogger("AgentInstallerLogger");

    /**
     * Values stored per domain in COMPUTER_RESOLVED_BY; -1 means no method is recorded yet, so
     * both methods are probed.
     */
    private static final int COMPUTER_NOT_RESOLVED = -1;
    private static final int COMPUTER_RESOLVED_BY_NAME = 1;
    private static final int COMPUTER_RESOLVED_BY_FQDN = 2;

    private String resourceName;
    private String nameSpace;
    private String resourceDns;
    /**
     * Set by resolveComputer and read by getSystemDirectory to choose the FQDN over the name.
     */
    private boolean isResolvedByFQDN = false;

    public void resolveComputer(String resourceName,String nameSpace,Long customerId) throws SyMException {
        this.resourceName = resourceName;
        this.nameSpace = nameSpace;
        int resolvedBy =  COMPUTER_NOT_RESOLVED;
        String dnsName = null;
        // The cache maps each domain name to Properties holding resolvedBy and dnsName; when the
        // cache is missing, an empty table is used.
        Hashtable domainDetails = (Hashtable)ApiFactoryProvider.getCacheAccessAPI().getCache("domainDetails", 2);
        if(domainDetails == null){
            domainDetails = new Hashtable();
        }
        Properties domainProps = (Properties)domainDetails.get(nameSpace);
        if(domainProps == null){
            Properties domainInfo = SoMHandler.getInstance().getDomainInfo(nameSpace);
            resolvedBy = (Integer)domainInfo.get("COMPUTER_RESOLVED_BY");
            agentinstallerlogger.log(Level.INFO, "resolvedBy of domain "+nameSpace+" is : "+resolvedBy);
            dnsName = (String)domainInfo.get("DNS_SUFFIX");
            boolean isADDomain = (Boolean)domainInfo.get("IS_AD_DOMAIN");
            // For an AD domain whose DNS suffix is null, empty or --, the AD domain name is used
            // as the suffix.
            if ( (isADDomain) && ( (dnsName == null) || (dnsName.equals("")) || (dnsName.equals("--")) ) ) {
                dnsName = (String)domainInfo.get("AD_DOMAIN_NAME");
            }
            agentinstallerlogger.log(Level.INFO, "dnsName of domain "+nameSpace+" is : "+dnsName);
            domainProps = new Properties();
            domainProps.put("resolvedBy", new Integer(resolvedBy));
            domainProps.put("dnsName", dnsName);
            domainDetails.put(nameSpace, domainProps);
            // The cache is written only on a miss; later calls for the same domain reuse these
            // values as stored.
            ApiFactoryProvider.getCacheAccessAPI().putCache("domainDetails", domainDetails, 2);
        }else{
            resolvedBy = (Integer)domainProps.get("resolvedBy");
            dnsName = (String)domainProps.get("dnsName");
        }
        resourceDns = null;
        // For example, resource PC1 with suffix corp.local gives PC1.corp.local. With no usable
        // suffix, resourceDns stays null and only the name is probed.
        if ( (dnsName != null) && (!dnsName.equals("")) && (!dnsName.equals("--")) ) {
            resourceDns = resourceName+"."+dnsName;
        }
        agentinstallerlogger.log(Level.INFO, "resourceDns of domain "+nameSpace+" is : "+resourceDns);
        boolean resolvedByName = false;
        boolean update = false;
        int updateConst = COMPUTER_NOT_RESOLVED;
        agentinstallerlogger.log(Level.INFO, "Computers resolved by :" +resolvedBy);
        // The probe order follows the stored method: with none, FQDN then name; with FQDN, FQDN
        // then name; with name, name then FQDN. update is set only when the method that succeeds
        // differs from the stored one, so a stored method that still works writes nothing.
        if(resolvedBy == COMPUTER_NOT_RESOLVED){
            if (resourceDns != null) {
                isResolvedByFQDN = WinAccessProvider.getInstance().isComputerReachable(resourceDns,nameSpace);
                if(isResolvedByFQDN){
                    update = true;
                    updateConst = COMPUTER_RESOLVED_BY_FQDN;
                }
            }
            if(!isResolvedByFQDN){
                resolvedByName = WinAccessProvider.getInstance().isComputerReachable(resourceName,nameSpace);
                if(resolvedByName){
                    update = true;
                    updateConst = COMPUTER_RESOLVED_BY_NAME;
                }
            }
        }else{
            if(resolvedBy == COMPUTER_RESOLVED_BY_FQDN){
                if (resourceDns != null) {
                    isResolvedByFQDN = WinAccessProvider.getInstance().isComputerReachable(resourceDns,nameSpace);
                }
                if(!isResolvedByFQDN){
                    resolvedByName = WinAccessProvider.getInstance().isComputerReachable(resourceName,nameSpace);
                    if(resolvedByName){
                        update = true;
                        updateConst = COMPUTER_RESOLVED_BY_NAME;
                    }
                }
            }else if(resolvedBy == COMPUTER_RESOLVED_BY_NAME){
                if(resourceName != null){
                    resolvedByName = WinAccessProvider.getInstance().isComputerReachable(resourceName,nameSpace);
                }
                if(!resolvedByName){
                    if (resourceDns != null) {
                        isResolvedByFQDN = WinAccessProvider.getInstance().isComputerReachable(resourceDns,nameSpace);
                        if(isResolvedByFQDN){
                            update = true;
                            updateConst = COMPUTER_RESOLVED_BY_FQDN;
                        }
                    }
                }
            }
        }
        if(resolvedByName){
            agentinstallerlogger.log(Level.INFO, "The Computer "+resourceName+" is resolved by Name");
        }else if(isResolvedByFQDN){
            agentinstallerlogger.log(Level.INFO, "The Computer "+resourceName+" is resolved by FQDN");
        }else if(!resolvedByName && !isResolvedByFQDN){
            agentinstallerlogger.log(Level.INFO, "The Computer "+resourceName+" is reached neither by name nor by FQDN");
        }
        // Stores the method that worked as COMPUTER_RESOLVED_BY for this domain and customer.
        if(update){
            Properties props = new Properties();
            props.setProperty("DOMAIN_NETBIOS_NAME", nameSpace);
            props.setProperty("COMPUTER_RESOLVED_BY", String.valueOf(updateConst));
            props.put("CUSTOMER_ID",customerId);
            // Boolean.TRUE is one instance shared across the JVM, so only one thread at a time
            // runs this block among all callers that lock on it.
            synchronized (Boolean.TRUE) {
                SoMHandler.getInstance().addOrUpdateManagedDomain(props);
                agentinstallerlogger.log(Level.INFO, "In the ManagedDomain row, COMPUTER_RESOLVED_BY column is updated with the value :" +updateConst);
            }
        }
    }
    public String getResourceName() {
        return resourceName;
    }
    public String getNameSpace() {
        return nameSpace;
    }
    public String getResourceDNS() {
        return resourceDns;
    }
    public boolean isResolvedByFQDN() {
        return isResolvedByFQDN;
    }
    /**
     * Uses the FQDN when the last resolveComputer succeeded by FQDN, and the plain name otherwise.
     * Returns the WindowsDirectory entry of the WMI result, or null when the WMI call throws or
     * returns no table.
     */
    public String getSystemDirectory(boolean isADDomain, String domUserName, String domPassword){
        WmiAccessProvider wmiProvider = WmiAccessProvider.getInstance();
        String systemDirectory = null;
        Hashtable hTable = null;
        try {
            if(isResolvedByFQDN){
                agentinstallerlogger.log(Level.INFO, "Getting WINDOWS directory with FQDN.");
                hTable = wmiProvider.getWindowsDirectory(isADDomain, resourceDns, nameSpace, domUserName, domPassword);
            }else{
                agentinstallerlogger.log(Level.INFO, "Getting WINDOWS directory with System Name.");
                hTable = wmiProvider.getWindowsDirectory(isADDomain, resourceName, nameSpace, domUserName, domPassword);
            }
        }
        catch(Exception ex){
            agentinstallerlogger.log(Level.INFO, "Exception occured while getting WINDOWS directory for : "+resourceName);
            agentinstallerlogger.log(Level.INFO, "Exception : " +ex);
        }
        if(hTable != null){
            systemDirectory = (String)hTable.get("WindowsDirectory");
        }else{
            agentinstallerlogger.log(Level.INFO, "WINDOWS directory retrival using WMI failed for : "+resourceName);
            systemDirectory = null;
        }
        return systemDirectory;
    }
}
