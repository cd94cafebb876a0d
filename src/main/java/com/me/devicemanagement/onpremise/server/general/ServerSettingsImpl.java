package com.me.devicemanagement.onpremise.server.general;

import com.me.devicemanagement.framework.server.api.ServerSettingsAPI;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.settings.nat.NATHandler;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On-premise network settings. The outgoing proxy is kept with the SyM parameters
 * (proxy_defined, proxyHost, proxyPort, proxyUser, proxyPass encrypted); the NAT settings are
 * those of the NAT handler; the certificate type is the SyM parameter SERVER_CERTIFICATE_TYPE
 * (1 self-signed, 2 signed by an authority).
 */
public class ServerSettingsImpl implements ServerSettingsAPI
{
    private static final Logger LOGGER = Logger.getLogger(ServerSettingsImpl.class.getName());

    /**
     * Proxy details (proxyHost, proxyPort, proxyUser, proxyPass); empty when no proxy is set.
     */
    @Override
    public Properties getProxyConfiguration()
    {
        final Properties props = new Properties();
        // Anything but "true" gives empty details, even if a host is stored.
        if (!"true".equalsIgnoreCase(SyMUtil.getSyMParameter("proxy_defined"))) {
            return props;
        }
        for (final String key : new String[]{"proxyHost", "proxyPort", "proxyUser"}) {
            final String value = SyMUtil.getSyMParameter(key);
            // Missing parameters are left out, because Properties cannot hold null values.
            if (value != null) {
                props.put(key, value);
            }
        }
        final String password = SyMUtil.getSyMParameter("proxyPass");
        if (password != null) {
            final String plain = ApiFactoryProvider.getCryptoAPI().decrypt(password, (Integer) null);
            // A password that cannot be decrypted becomes "", not null, which Properties would
            // refuse.
            props.put("proxyPass", plain == null ? "" : plain);
        }
        return props;
    }

    /**
     * Proxy to reach a URL: the configured one (no proxy script is evaluated).
     */
    @Override
    public Properties getProxyConfiguration(final String url, final Properties proxyProps)
    {
        // The URL is not looked at. Non-empty details passed in win over the configured ones.
        return proxyProps != null && !proxyProps.isEmpty() ? proxyProps : getProxyConfiguration();
    }

    @Override
    public Properties getNATConfigurationProperties()
    {
        try {
            final Properties props = NATHandler.getNATConfigurationProperties();
            // Callers always get a Properties object, never null.
            return props == null ? new Properties() : props;
        }
        catch (final Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the NAT settings", ex);
            return new Properties();
        }
    }

    @Override
    public HashMap getAllNATProperties()
    {
        // A copy, so changes to the map do not reach the Properties it came from.
        return new HashMap(getNATConfigurationProperties());
    }

    @Override
    public int getCertificateType()
    {
        final String type = SyMUtil.getSyMParameter("SERVER_CERTIFICATE_TYPE");
        // Unset means 1 (self-signed). A value that is not a number throws NumberFormatException.
        return type == null ? 1 : Integer.parseInt(type.trim());
    }
}
