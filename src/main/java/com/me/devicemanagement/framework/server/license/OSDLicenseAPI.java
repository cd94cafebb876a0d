package com.me.devicemanagement.framework.server.license;

/**
 * Operating system deployment limits of the licence and the count of deployed machines
 * (machine type 1 servers, 2 workstations).
 */
public interface OSDLicenseAPI
{
    int getDeployedMachinesCount();

    int getDeployedMachinesCount(int machineType);

    int getLicensedMachineCount(int machineType);
}
