package com.me.devicemanagement.onpremise.server.metrack;

import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import java.io.File;
import java.util.Properties;

/**
 * Details of this installation for the usage tracking: what conf/install.conf records, with the
 * product version and build number.
 */
public class MEInstallationDetails
{
    public Properties getInstallationDetails()
    {
        Properties props = StartupUtil.getProperties(SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "install.conf");
        // The product's values win over install.conf's same keys; a missing one keeps the file's
        // value.
        for (String key : new String[] {"productversion", "buildnumber"}) {
            String value = SyMUtil.getProductProperty(key);
            if (value != null) {
                props.setProperty(key, value);
            }
        }
        return props;
    }
}
