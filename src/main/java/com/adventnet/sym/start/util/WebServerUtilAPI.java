package com.adventnet.sym.start.util;

import java.util.Properties;

/**
 * The web server settings of the server (ports, name, repositories) as the edition implements them.
 */
public interface WebServerUtilAPI
{
    Properties getWebServerSettings() throws Exception;

    Properties getWebServerSettings(Boolean convertWebSettingsPropsBasedOnArch) throws Exception;

    void updateDsWebSettings(Properties wsProps);

    boolean isWebSocketGatewayEnabled();

    Properties getWSSettingsProps() throws Exception;

    /**
     * WebServerUtil's method of the same name merges the given keys into the stored file.
     */
    void storeProperWebServerSettings(Properties webServerProps) throws Exception;

    boolean hasWriteAccess(String sharePath);

    /**
     * WebServerUtil's method of the same name returns 0 after rereading.
     */
    int refreshWebServerSettings();

    Properties getRepositoriesAccessStatus();
}
