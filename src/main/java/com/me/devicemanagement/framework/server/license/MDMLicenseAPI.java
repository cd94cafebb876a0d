package com.me.devicemanagement.framework.server.license;

/**
 * Mobile device limits of the licence and the count of managed devices.
 */
public interface MDMLicenseAPI
{
    int getManagedDeviceCount();

    String getMDMLiceseEditionType();

    boolean isNoOfMobileDevicesManagedIsEmptyString();
}
