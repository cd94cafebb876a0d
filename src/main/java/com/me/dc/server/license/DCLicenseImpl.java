/*
 * Answers license-limit questions for computers, endpoints and servers from the license module
 * properties. Allowances are strings: a number, "unlimited" for a trial ("T") license that lacks
 * the module, or the free-edition count for computers and servers. Computer checks go through
 * getNoOfComutersManaged, which switches to the endpoint module when the endpoint service is
 * enabled. With that service on, they also shrink the allowance by devices counted elsewhere.
 * Total-machine checks add the server allowance when isServerPropertyPresent says servers are
 * licensed separately. Each "Reached" method compares with >= and each "Exceed" method with >, so
 * "reached" turns true one machine earlier.
 */
package com.me.dc.server.license;

import com.adventnet.sym.server.admin.FreeEditionHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.license.DCLicenseAPI;
import com.me.devicemanagement.framework.server.license.LicenseProvider;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCLicenseImpl implements DCLicenseAPI {

    @Override
    public String getNoOfComutersManaged() {
        // With the endpoint service enabled, the computer allowance is the workstation endpoint
        // count instead of the Computers module.
        if (LicenseProvider.getInstance().isEndpointServiceEnabled()) {
            return getNoOfWorkstationEndpointLicense();
        } else {
            String propertyKey = "NumberOfComputers";
            Properties numOfSystems = LicenseProvider.getInstance().getModuleProperties("Computers");
            // With no Computers module, a trial license ("T", any case) is unlimited and any other
            // type gets the free-edition computer count. A present module returns
            // NumberOfComputers as stored, which is null if that key is absent.
            if (numOfSystems == null) {
                String licenseType = LicenseProvider.getInstance().getLicenseType();
                if (licenseType != null && licenseType.equalsIgnoreCase("T")) {
                    return "unlimited";
                } else {
                    return String.valueOf(FreeEditionHandler.getInstance().getFreeEditionComputers());
                }
            } else {
                String numberOfSystems = numOfSystems.getProperty(propertyKey);
                return numberOfSystems;
            }
        }
    }

    @Override
    public String getNoOfWorkstationEndpointLicense() {
        // Unlike the computer lookup there is no free-edition branch; "unlimited" is returned only
        // for a trial license whose Endpoint module is missing.
        String propertyKey = "NumberOfEndpoint";
        Properties numOfEndpoint = LicenseProvider.getInstance().getModuleProperties("Endpoint");
        if (numOfEndpoint == null) {
            String licenseType = LicenseProvider.getInstance().getLicenseType();
            if (licenseType != null && licenseType.equalsIgnoreCase("T")) {
                return "unlimited";
            }
        }
        String numberOfEndpoint = numOfEndpoint.getProperty(propertyKey);
        return numberOfEndpoint;
    }

    @Override
    public String getNoOfServerEndpointLicense() {
        // Same lookup pattern as getNoOfWorkstationEndpointLicense, but for the ServerEndpoint
        // module and the NumberOfServerEndpoint key.
        String propertyKey = "NumberOfServerEndpoint";
        Properties numOfServerEndpoint = LicenseProvider.getInstance().getModuleProperties("ServerEndpoint");
        if (numOfServerEndpoint == null) {
            String licenseType = LicenseProvider.getInstance().getLicenseType();
            if (licenseType != null && licenseType.equalsIgnoreCase("T")) {
                return "unlimited";
            }
        }
        String numberOfServerEndpoint = numOfServerEndpoint.getProperty(propertyKey);
        return numberOfServerEndpoint;
    }

    @Override
    public boolean isComputerLicenseReached(int managedCompCount) {
        // A null or "unlimited" allowance is never reached. Any other value must parse as an int,
        // or Integer.valueOf throws NumberFormatException.
        String noOfComputer = getNoOfComutersManaged();        
        if (noOfComputer != null && !noOfComputer.equalsIgnoreCase("unlimited")) {
            int allowedComputerCount = Integer.valueOf(noOfComputer);
            boolean isEndpointEnabled = LicenseProvider.getInstance().isEndpointServiceEnabled();
            // With the endpoint service the allowance is shared. Mobile devices and OS-deployed
            // machines are subtracted, and machines counted in both (osdCommonCount) are added
            // back once. For example, 100 allowed, 20 devices, 15 deployed and 5 common gives 100
            // - (35 - 5) = 70. A deployed count of -1 is treated as 0.
            if(isEndpointEnabled){  
               int managedDeviceCount = LicenseProvider.getInstance().getMDMLicenseAPI().getManagedDeviceCount();
               int osdCommonCount = SoMUtil.getInstance().getUnifiedMCAndImgDeploymentCount();
               int deployedMachinesCount = LicenseProvider.getInstance().getOSDLicenseAPI().getDeployedMachinesCount();
               deployedMachinesCount = (deployedMachinesCount == -1) ? 0 : deployedMachinesCount;
               allowedComputerCount = allowedComputerCount - ((managedDeviceCount+deployedMachinesCount)-osdCommonCount);
            }
            // Reached at equality: 70 managed against 70 allowed returns true.
            return managedCompCount >= allowedComputerCount;
        }
        return false;
    }

    @Override
    public boolean isComputerLicenseLimitExceed(int managedCompCount) {
        // Uses the same allowance arithmetic as isComputerLicenseReached; only the final
        // comparison differs.
        String noOfComputer = getNoOfComutersManaged();        
        if (noOfComputer != null && !noOfComputer.equalsIgnoreCase("unlimited")) {
            int allowedComputerCount = Integer.valueOf(noOfComputer);
            boolean isEndpointEnabled = LicenseProvider.getInstance().isEndpointServiceEnabled();
            if(isEndpointEnabled){
               int managedDeviceCount = LicenseProvider.getInstance().getMDMLicenseAPI().getManagedDeviceCount();
               int osdCommonCount = SoMUtil.getInstance().getUnifiedMCAndImgDeploymentCount();
               int deployedMachinesCount = LicenseProvider.getInstance().getOSDLicenseAPI().getDeployedMachinesCount();
               deployedMachinesCount = (deployedMachinesCount == -1) ? 0 : deployedMachinesCount;
               allowedComputerCount = allowedComputerCount - ((managedDeviceCount+deployedMachinesCount)-osdCommonCount);
            }
            // Strictly greater: 70 managed against 70 allowed is not exceeded, but 71 is.
            if (managedCompCount > allowedComputerCount) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean isDCLicenseLimitExceed() {
        try {
            // Counts managed computers with a null argument and delegates. Any exception,
            // including a parse failure of the allowance, is logged at SEVERE and reported as not
            // exceeded.
            final int managedCompCount = SoMUtil.getInstance().getManagedComputersCount((String) null);
            final boolean isComputerLicenseLimitExceed = this.isComputerLicenseLimitExceed(managedCompCount);
            return isComputerLicenseLimitExceed;
        } catch (final Exception ex) {
            Logger.getLogger(DCLicenseImpl.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
    
    
    @Override
    public boolean isDCLicenseLimitReached() {
        try {
            // Only SyMException is caught here. Unlike isDCLicenseLimitExceed, a
            // NumberFormatException from a malformed allowance propagates to the caller.
            final int managedCompCount = SoMUtil.getInstance().getManagedComputersCount((String) null);
            final boolean isComputerLicenseReached = this.isComputerLicenseReached(managedCompCount);
            return isComputerLicenseReached;
        } catch (final SyMException ex) {
            Logger.getLogger(DCLicenseImpl.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
    
    
    
       public boolean isProfessionalEdition()
    {
        // True only when all of these hold: the license type is not F or T, the product is neither
        // Patch nor TOOLSADDON, and the product is not Enterprise, UEM or Tools_Professional with
        // license type R. Product names compare ignoring case; license types compare exactly. For
        // example, UEM with type R gives false.
        String licenseType = LicenseProvider.getInstance().getLicenseType();
        String productType = LicenseProvider.getInstance().getProductType();
        return (!(productType.equalsIgnoreCase("Enterprise") || productType.equalsIgnoreCase("UEM") || productType.equalsIgnoreCase("Tools_Professional")) || !licenseType.equals("R")) && (!(productType.equalsIgnoreCase("Patch"))&&!licenseType.equals("F") && !(productType.equalsIgnoreCase("TOOLSADDON"))&& !licenseType.equals("T"));
    }
       
    @Override
    public boolean isManagedMacAddress(String macAddress, Long customerID)
    {
        return SoMUtil.getInstance().isManagedMacAddress(macAddress, customerID);
    }
       
     @Override
     public int getManagedComputersCount()
     {
     
         try {
             // A SyMException is printed and 0 is returned, so callers cannot tell an error from
             // having no managed computers.
             return SoMUtil.getInstance().getManagedComputersCount((String) null);
         } catch (SyMException ex) {
             ex.printStackTrace();
         
         }
         return 0;
     
     }

    @Override
    public int getUnifiedMCAndImgDeploymentCount(){

       return SoMUtil.getInstance().getUnifiedMCAndImgDeploymentCount();

    }
	
	
	
	 @Override
    public String getNoOfServersLicense() {

        // The server allowance lives in the Computers module under NumberOfServers. A missing
        // module follows the same trial or free-edition rule used for computers.
        Properties computersModule = LicenseProvider.getInstance().getModuleProperties("Computers");
        if (computersModule == null) {
            String licenseType = LicenseProvider.getInstance().getLicenseType();
            if (licenseType != null && licenseType.equalsIgnoreCase("T")) {
                return "unlimited";
            } else {
                return String.valueOf(FreeEditionHandler.getInstance().getFreeEditionServers());
            }
        } else {
            return computersModule.getProperty("NumberOfServers");
        }

    }

    @Override
    public boolean isServerLicenseLimitExceed(int managedServerCount) {

        String noOfServers = getNoOfServersLicense();
        // Besides null and "unlimited", an empty string also means no limit here.
        if (noOfServers != null && !noOfServers.equalsIgnoreCase("unlimited") && !"".equals(noOfServers)) {
            int noOfServersInt = Integer.valueOf(noOfServers);

            // Strictly greater: 5 managed against 5 allowed is not exceeded, but 6 is.
            return managedServerCount > noOfServersInt;
        }
        return false;
    }

    @Override
    public boolean isServerLicenseReached(int managedServerCount) {
        String noOfServer = getNoOfServersLicense();
        if (noOfServer != null && !noOfServer.equalsIgnoreCase("unlimited") && !"".equals(noOfServer)) {
            int noOfServerInt = Integer.valueOf(noOfServer);
            // Reached at equality: 5 managed against 5 allowed returns true.
            return managedServerCount >= noOfServerInt;
        }
        return false;
    }

    @Override
    public boolean isServerPropertyPresent() {
        // For a registered ("R") license, servers are counted separately only if NumberOfServers
        // is present, non-empty and an integer. A parse failure is printed and leaves the result
        // false. Any other license type counts servers separately unless the nonServerBased SoM
        // parameter is set.
        boolean isServerPropertyPresent = Boolean.FALSE;
        String licenseType = LicenseProvider.getInstance().getLicenseType();
        if (licenseType.equals("R")) {
            Properties computersModule = LicenseProvider.getInstance().getModuleProperties("Computers");
            if (computersModule != null && computersModule.getProperty("NumberOfServers") != null && !"".equals(computersModule.getProperty("NumberOfServers"))) {
                try {
                    Integer.parseInt(computersModule.getProperty("NumberOfServers"));
                    isServerPropertyPresent = Boolean.TRUE;
                } catch (Exception ex) {
                   ex.printStackTrace();
                }
            }
        } else  {
            isServerPropertyPresent = SoMUtil.getSoMParameter("nonServerBased") == null;
        }
        return isServerPropertyPresent;
    }
    
    @Override
    public boolean isTotalMachinesLimitExceed(int totalMachines) {
        boolean isTotalMachinesLimitExceed = Boolean.FALSE;
        String noOfComputer = getNoOfComutersManaged();
        
        // A null or "unlimited" computer allowance means the total is never exceeded.
        if (noOfComputer != null && !"unlimited".equalsIgnoreCase(noOfComputer)) {
            int noOfLicensedMachines = Integer.parseInt(noOfComputer);
            
            // When servers are licensed separately, the limit is computers plus servers. For
            // example, 100 + 10 = 110, so 111 machines exceed it. A null or "unlimited" server
            // allowance returns false. The computer allowance here is the raw count, without the
            // endpoint deductions used by isComputerLicenseLimitExceed.
            if (isServerPropertyPresent()) {
                String noOfServer = getNoOfServersLicense();
                if (noOfServer != null && !"unlimited".equalsIgnoreCase(noOfServer)) {
                    noOfLicensedMachines = noOfLicensedMachines + Integer.parseInt(noOfServer);
                } else {
                    return isTotalMachinesLimitExceed;
                }
            }
            isTotalMachinesLimitExceed = totalMachines > noOfLicensedMachines;
        }
        return isTotalMachinesLimitExceed;
    }
    
    @Override
    public boolean isTotalMachineLimitReached(int totalMachines) {
        boolean isTotalMachineLimitReached = Boolean.FALSE;
        String noOfComputer = getNoOfComutersManaged();

        // Computes the same total as isTotalMachinesLimitExceed but is reached at equality: 110
        // machines against 100 + 10 returns true.
        if (noOfComputer != null && !"unlimited".equalsIgnoreCase(noOfComputer)) {
            int noOfLicensedMachines = Integer.parseInt(noOfComputer);

            if (isServerPropertyPresent()) {
                String noOfServer = getNoOfServersLicense();
                if (noOfServer != null && !"unlimited".equalsIgnoreCase(noOfServer)) {
                    noOfLicensedMachines = noOfLicensedMachines + Integer.parseInt(noOfServer);
                } else {
                    return isTotalMachineLimitReached;
                }
            }
            isTotalMachineLimitReached = totalMachines >= noOfLicensedMachines;
        }
        return isTotalMachineLimitReached;
    }

}
