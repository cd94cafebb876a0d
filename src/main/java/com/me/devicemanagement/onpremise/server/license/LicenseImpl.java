package com.me.devicemanagement.onpremise.server.license;

import com.me.devicemanagement.framework.server.license.LicenseAPI;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import java.util.Properties;

/**
 * What the on-premise products' licence behaviour shares: the endpoint service is licensed only
 * by a paid licence whose EndpointService module says EndpointEnabled=true.
 */
public abstract class LicenseImpl implements LicenseAPI
{
    @Override
    public Boolean isEndpointServiceEnabled()
    {
        LicenseProvider license = LicenseProvider.getInstance();
        String type = license.getLicenseType();
        // A null type, or type F or T in any case, never enables the service, whatever the module
        // says.
        if (type == null || type.equalsIgnoreCase("F") || type.equalsIgnoreCase("T")) {
            return false;
        }
        Properties module = license.getModuleProperties("EndpointService");
        // A missing module, or an EndpointEnabled value other than "true" in any case, gives
        // false.
        return module != null && Boolean.parseBoolean(module.getProperty("EndpointEnabled"));
    }
}
