/*
 * Implements the web server settings interface by passing each call, with its arguments and result
 * unchanged, to the matching static method of DCWebServerUtil. It holds no state of its own, so
 * every instance behaves the same, and any rules on call order are those of the static methods.
 */
package com.me.dconpremise.start.util;

import com.adventnet.sym.start.util.WebServerUtilAPI;

import java.util.Properties;

public class WebServerUtilImpl implements WebServerUtilAPI {

    @Override
    public Properties getWebServerSettings() throws Exception {
        return DCWebServerUtil.getWebServerSettings();
    }

    @Override
    public Properties getWebServerSettings(Boolean convertWebSettingsPropsBasedOnArch) throws Exception {
        return DCWebServerUtil.getWebServerSettings(convertWebSettingsPropsBasedOnArch);
    }

    @Override
    public void updateDsWebSettings(Properties wsProps) {
        DCWebServerUtil.updateDsWebSettings(wsProps);
    }

    @Override
    public boolean isWebSocketGatewayEnabled() {
        return DCWebServerUtil.isWebSocketGatewayEnabled();
    }

    @Override
    public Properties getWSSettingsProps() throws Exception {
        return DCWebServerUtil.getWSSettingsProps();
    }

    @Override
    public void storeProperWebServerSettings(Properties webServerProps) throws Exception {
        DCWebServerUtil.storeProperWebServerSettings(webServerProps);
    }

    @Override
    public boolean hasWriteAccess(String sharePath) {
        return DCWebServerUtil.hasWriteAccess(sharePath);
    }

    @Override
    public int refreshWebServerSettings() {
        return DCWebServerUtil.refreshWebServerSettings();
    }

    @Override
    public Properties getRepositoriesAccessStatus() {
        return DCWebServerUtil.getRepositoriesAccessStatus();
    }


}
