package com.me.mdm.server.license;

import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.license.MDMLicenseAPI;

import java.util.Properties;

/**
 * The mobile-device part of the licence (its MobileDevices module): the devices managed, the
 * edition and whether the licence gives a device count. Without that module the edition is the
 * free one's, Professional.
 */
public class MDMLicenseImpl implements MDMLicenseAPI {

    @Override
    public int getManagedDeviceCount() {
        return ManagedDeviceHandler.getInstance().getManagedDeviceCount();
    }

    @Override
    public String getMDMLiceseEditionType() {
        // An absent module and a module without an Edition both give "Professional".
        Properties devices = LicenseProvider.getInstance().getModuleProperties("MobileDevices");
        return devices == null ? "Professional" : devices.getProperty("Edition", "Professional");
    }

    @Override
    public boolean isNoOfMobileDevicesManagedIsEmptyString() {
        // True when the module is absent, or its NumberOfMobileDevices is missing, empty or only
        // whitespace.
        Properties devices = LicenseProvider.getInstance().getModuleProperties("MobileDevices");
        return devices == null || "".equals(devices.getProperty("NumberOfMobileDevices", "").trim());
    }
}
