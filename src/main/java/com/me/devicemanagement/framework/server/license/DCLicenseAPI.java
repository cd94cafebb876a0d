/*
 * Product-side licence counts and checks that LicenseProvider looks up under DC_LICENSE_API_CLASS
 * and forwards to. When none is registered, LicenseProvider uses its own answers: zero or
 * licence-module counts, false for isServerPropertyPresent, and true for each limit check it
 * forwards.
 */
package com.me.devicemanagement.framework.server.license;

/**
 * Computer and server limits of the licence, and the counts they are checked against.
 */
public interface DCLicenseAPI
{
    String getNoOfComutersManaged();

    String getNoOfWorkstationEndpointLicense();

    String getNoOfServerEndpointLicense();

    String getNoOfServersLicense();

    boolean isComputerLicenseReached(int managedCompCount);

    boolean isComputerLicenseLimitExceed(int managedCompCount);

    boolean isDCLicenseLimitExceed();

    boolean isDCLicenseLimitReached();

    boolean isManagedMacAddress(String macAddress, Long customerID);

    int getManagedComputersCount();

    int getUnifiedMCAndImgDeploymentCount();

    boolean isServerLicenseLimitExceed(int managedServerCount);

    boolean isServerLicenseReached(int managedServerCount);

    boolean isServerPropertyPresent();

    boolean isTotalMachinesLimitExceed(int totalMachines);

    boolean isTotalMachineLimitReached(int totalMachines);
}
