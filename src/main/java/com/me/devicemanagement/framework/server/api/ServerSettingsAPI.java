package com.me.devicemanagement.framework.server.api;

import java.util.HashMap;
import java.util.Properties;

/**
 * Answers the server's network settings: the outgoing proxy, the NAT address and ports by
 * which agents outside reach the server, and the kind of SSL certificate it serves.
 */
public interface ServerSettingsAPI
{
    Properties getProxyConfiguration();

    /**
     * Proxy settings for reaching url, starting from proxyProps.
     */
    Properties getProxyConfiguration(String url, Properties proxyProps);

    Properties getNATConfigurationProperties();

    /**
     * All NAT settings, where getNATConfigurationProperties gives them as Properties.
     */
    HashMap getAllNATProperties();

    int getCertificateType();
}
