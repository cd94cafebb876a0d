package com.me.mdm.server.license;

import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.license.MDMLicenseAPI;

import java.util.Properties;

/**
 * The mobile-device part of the licence: the edition and device count of its MobileDevices module
 * (Edition, NumberOfMobileDevices), and the devices the server manages. Without that module the
 * edition is the licence's product type (the free edition on an unlicensed server).
 */
public class MDMLicenseImpl implements MDMLicenseAPI {

    @Override
    public int getManagedDeviceCount() {
        return ManagedDeviceHandler.getInstance().getManagedDeviceCount();
    }

    @Override
    public String getMDMLiceseEditionType() {
        Properties module = LicenseProvider.getInstance().getModuleProperties("MobileDevices");
        String edition = module == null ? null : module.getProperty("Edition");
        return edition == null ? LicenseProvider.getInstance().getProductType() : edition;
    }

    @Override
    public boolean isNoOfMobileDevicesManagedIsEmptyString() {
        return LicenseProvider.getInstance().getNoOfMobileDevicesManaged().trim().isEmpty();
    }
}
