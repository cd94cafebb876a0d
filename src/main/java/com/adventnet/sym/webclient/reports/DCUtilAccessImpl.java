/*
 * Resolves the server base URL, preferring the configured NAT URL and otherwise using the
 * framework's server URL.
 */
package com.adventnet.sym.webclient.reports;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.settings.SettingsUtil;

import java.util.logging.Logger;

public class DCUtilAccessImpl {
    private static final Logger LOGGER = Logger.getLogger(DCUtilAccessImpl.class.getName());

    public DCUtilAccessImpl() {
    }

    /**
     * A null NAT URL falls back to the same framework URL as the non-NAT case.
     */
    public String getServerURL() {
        if (SettingsUtil.isNATConfigured()) {
            final String serverNATURL = SYMReportUtil.getServerNATURL();
            if (serverNATURL != null) {
                return serverNATURL;
            }
        }
        return ApiFactoryProvider.getUtilAccessAPI().getServerURL();            
    }

}
