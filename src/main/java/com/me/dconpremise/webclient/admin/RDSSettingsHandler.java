/*
 * Singleton handler that applies remote-control gateway, web socket and file-transfer port
 * settings, and the use-SSL setting, from a form map. saveToolsPortSettings runs savePortSettings,
 * which compares the form values with the stored connection row and restarts the gateway and file
 * transfer through the util classes. savePortSettings fills a Properties object with update flags,
 * the changed ports and the status and help messages. That object is then passed to
 * RDSUtil.updateRCSettings. Finally the status message is mapped to a response type, and an action
 * log entry is written when nothing changed or a port was updated.
 */
package com.me.dconpremise.webclient.admin;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.tools.RDSUtil;
import com.me.dconpremise.server.tools.RDSOnPremiseUtil;
import com.me.devicemanagement.onpremise.server.settings.nat.NATHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RDSSettingsHandler extends com.adventnet.sym.webclient.admin.RDSSettingsHandler {

    private static Logger logger = Logger.getLogger("RDSLogger");
    private static RDSSettingsHandler rdsSettingsHandler = null;

    /**
     * The instance is created on the first call, and every later call returns that same instance.
     */
    public static RDSSettingsHandler getInstance() {
        if (rdsSettingsHandler == null) {
            rdsSettingsHandler = new RDSSettingsHandler();
        }
        return rdsSettingsHandler;
    }

    /**
     * Port update
     *
     * @param toolsSettings
     * @throws Exception
     */
    public Properties saveToolsPortSettings(final Map<String, Object> toolsSettings, final Long customerId, final String userName) throws Exception {
        // Returns statusMessage, helpMessage and responseType for the caller, all derived from the
        // Properties filled by savePortSettings.
        final Properties saveProps = new Properties();
        String updateMessage = "";
        String helpMessage = "";
        // The response type stays 3 unless the status message equals the "gw_port_updated" text
        // (1) or the "port_settings.modified" text (2).
        int responseType = 3;
        final String successUpdate = I18N.getMsg("dc.rc.rccontent.no_changes");
        final HashMap toolsActionLogHash = new HashMap();
        Properties prop = new Properties();
        // This must run before updateRCSettings, because it fills prop with the changed ports and
        // flags that call receives.
        savePortSettings(toolsSettings, toolsActionLogHash, prop);
        RDSUtil.getInstance().updateRCSettings(customerId, prop);

        updateMessage = (String) prop.get("STATUS_MESSAGE");
        helpMessage = (String) prop.get("HELP_MESSAGE");
        // These casts rely on savePortSettings always seeding both flags with false first, so a
        // missing connection row does not leave them null.
        final boolean isRdsPortUpdated = (boolean) prop.get("IS_RDS_PORT_UPDATED");
        final boolean isFtPortUpdated = (boolean) prop.get("IS_FT_PORT_UPDATED");

        // An empty message means no step produced a message, so the "no changes" text is shown
        // with response type 3.
        if (updateMessage.equals("")) {
            updateMessage = successUpdate;
        } else if (updateMessage.equals(I18N.getMsg("dc.rc.rccontent.gw_port_updated"))) {
            responseType = 1;
        } else if (updateMessage.equals(I18N.getMsg("dc.tools.port_settings.modified"))) {
            responseType = 2;
        }
        toolsActionLogHash.put("UPDATE_MESSAGE", updateMessage);
        toolsActionLogHash.put("USER_NAME", userName);
        // The log entry is written when nothing changed or either port group was updated, and is
        // skipped when only an error message came back.
        if (updateMessage.equals(successUpdate) || isRdsPortUpdated || isFtPortUpdated) {
            rdsPortSettingsActionLogEntry(prop, toolsActionLogHash);
        }

        saveProps.put("statusMessage", updateMessage);
        saveProps.put("helpMessage", helpMessage);
        saveProps.put("responseType", String.valueOf(responseType));
        return saveProps;
    }

    /**
     * Compares each form value with the stored connection row, and applies the gateway change
     * before the file-transfer restart. Results are written into saveProps: the two update flags,
     * the changed ports, USE_SSL, STATUS_MESSAGE and HELP_MESSAGE.
     */
    private void savePortSettings(final Map<String, Object> portSettings, final HashMap rdsActionLogHash, final Properties saveProps) throws Exception {
        Properties restartStatus;
        boolean isRdsGatewayError = false;
        String updateMessage = "";
        String helpMessage = "";
        boolean portUpdated = false;
        // Seeding both flags first means the unboxing reads later in this method and in the caller
        // always find a value.
        saveProps.put("IS_RDS_PORT_UPDATED", false);
        saveProps.put("IS_FT_PORT_UPDATED", false);

        // Each form value is unboxed with an int cast, so the map must hold an Integer under every
        // one of these keys.
        final int gatewaySSLPortform = (int) portSettings.get("gateway_secure_port");
        final int gatewayNSSLPortform = (int) portSettings.get("gateway_nonsecure_port");
        final int ftSSLPortform = (int) portSettings.get("ft_secure_port");
        final int ftNSSLPortform = (int) portSettings.get("ft_nonsecure_port");
        final int useSSLform = (int) portSettings.get("use_ssl");
        // The web socket ports stay 0 unless the connection row exists, and they are only written
        // back when the gateway update succeeds.
        int wsSecurePortForm = 0;
        int wsNonSecurePortForm = 0;

        final Row connDetailsRow = RDSUtil.getInstance().getRCConnectionDetailsRow();

        if (connDetailsRow != null) {
            // Port settings values from DB
            final int gatewaySSLPortDB = (int) connDetailsRow.get("GATEWAY_SSL_PORT");
            final int gatewayNSSLPortDB = (int) connDetailsRow.get("GATEWAY_NONSSL_PORT");
            final int ftSSLPortDB = (int) connDetailsRow.get("FT_SSL_PORT");
            final int ftNSSLPortDB = (int) connDetailsRow.get("FT_NONSSL_PORT");
            final int wsSecurePortDB = (int) connDetailsRow.get("WS_SSL_PORT");
            final int wsNonSecurePortDB = (int) connDetailsRow.get("WS_NONSSL_PORT");
            final int useSSLDB = (int) connDetailsRow.get("USE_SSL");
            // When the My Computer gateway is disabled, the form's web socket values are ignored
            // and the stored ones are reused, so they never count as a change.
            if (RDSUtil.getInstance().isMyComputerGatewayEnabled()) {
                wsSecurePortForm = (int) portSettings.get("websocket_secure_port");
                wsNonSecurePortForm = (int) portSettings.get("websocket_nonsecure_port");
            } else {
                wsSecurePortForm = wsSecurePortDB;
                wsNonSecurePortForm = wsNonSecurePortDB;
            }

            // The stored values go into the log map so the action log can show old values beside
            // new ones.
            rdsActionLogHash.put("GATEWAY_SSL_PORTDB", gatewaySSLPortDB);
            rdsActionLogHash.put("GATEWAY_NONSSL_PORTDB", gatewayNSSLPortDB);
            rdsActionLogHash.put("FT_SSL_PORTDB", ftSSLPortDB);
            rdsActionLogHash.put("FT_NONSSL_PORTDB", ftNSSLPortDB);
            rdsActionLogHash.put("WS_SSL_PORTDB", wsSecurePortDB);
            rdsActionLogHash.put("WS_NONSSL_PORTDB", wsNonSecurePortDB);
            rdsActionLogHash.put("USE_SSL_DB", useSSLDB);

            //If Gateway ports have changed
            if (gatewaySSLPortform != gatewaySSLPortDB || gatewayNSSLPortform != gatewayNSSLPortDB || wsSecurePortForm != wsSecurePortDB || wsNonSecurePortForm != wsNonSecurePortDB || RDSOnPremiseUtil.getInstance().isGatewayRestartNeeded(useSSLform, useSSLDB)) {
                //apply the port changes
                restartStatus = RDSOnPremiseUtil.getInstance().applyPortChanges(gatewaySSLPortform, gatewaySSLPortDB, gatewayNSSLPortform, gatewayNSSLPortDB,wsSecurePortForm,wsNonSecurePortForm,useSSLform);
                // A RESTART_STATUS of "true" marks the gateway as updated, and any other value
                // marks a gateway error, which blocks the file-transfer restart below.
                if (restartStatus.getProperty("RESTART_STATUS").equals("true")) {
                    portUpdated = true;
                    saveProps.put("IS_RDS_PORT_UPDATED", true);
                } else {
                    portUpdated = false;
                    isRdsGatewayError = true;
                }
                // The gateway messages are kept for now, and the file-transfer step may replace
                // the status message.
                updateMessage = restartStatus.getProperty("STATUS_MESSAGE");
                helpMessage = restartStatus.getProperty("HELP_MESSAGE");
            } else if (useSSLform != useSSLDB && !RDSUtil.getInstance().isMyComputerGatewayEnabled()) {
                //if only useSSl is updated.
                if (useSSLform == 1) {
                    // This branch runs only when no gateway or web socket port changed and only
                    // use-SSL differs. Enabling SSL (1) passes the secure gateway port, and any
                    // other value passes the non-secure one.
                    restartStatus = RDSOnPremiseUtil.getInstance().updateUseSslChange(useSSLform, gatewaySSLPortform);
                } else {
                    restartStatus = RDSOnPremiseUtil.getInstance().updateUseSslChange(useSSLform, gatewayNSSLPortform);
                }
                if (restartStatus.getProperty("RESTART_STATUS").equals("true")) {
                    portUpdated = true;
                    saveProps.put("IS_RDS_PORT_UPDATED", true);
                } else {
                    portUpdated = false;
                    isRdsGatewayError = true;
                }
                updateMessage = restartStatus.getProperty("STATUS_MESSAGE");
                helpMessage = restartStatus.getProperty("HELP_MESSAGE");
            }

            //Restart file transfer if its ports or the SSL setting changed, unless the gateway update failed
            if (useSSLform != useSSLDB || ftSSLPortform != ftSSLPortDB || ftNSSLPortform != ftNSSLPortDB) {
                // After a gateway error, file transfer is not restarted, so the gateway's error
                // message is the one reported.
                if (!isRdsGatewayError) {
                    // The old stored ports are stopped before the new form ports are started.
                    RDSUtil.getInstance().stopFileTransfer(ftSSLPortDB, ftNSSLPortDB);
                    restartStatus = RDSUtil.getInstance().restartFileTransfer(ftSSLPortform, ftNSSLPortform, useSSLform);
                    if (restartStatus.getProperty("RESTART_STATUS").equals("true")) {
                        portUpdated = true;
                        saveProps.put("IS_FT_PORT_UPDATED", true);
                    } else {
                        // portUpdated reflects the last step run, so a failed file-transfer
                        // restart clears it even after a successful gateway update, and the
                        // firewall and NAT step below is skipped.
                        portUpdated = false;
                    }
                    // If file transfer reports the "gw_port_updated" success text while the
                    // gateway message is a different non-empty text, the gateway message is kept.
                    // In every other case the file-transfer message wins; for example, a gateway
                    // warning plus a file-transfer success keeps the warning.
                    final String ftUpdateMessage = restartStatus.getProperty("STATUS_MESSAGE");
                    //If file transfer port has been updated successfully, then check for the status of update. If it is an error message, then show it.
                    if (ftUpdateMessage.equals(I18N.getMsg("dc.rc.rccontent.gw_port_updated")) && !updateMessage.equals(I18N.getMsg("dc.rc.rccontent.gw_port_updated")) && !updateMessage.equals("")) {
                        logger.log(Level.INFO, "savePortSettings - File Transfer port updated successfully... Showing remarks of RDS ports");
                    } else {
                        updateMessage = ftUpdateMessage;
                    }

                }
            }
        }

        // The flags are read back from saveProps because each restart step sets them
        // independently.
        final boolean isRdsPortUpdated = (boolean) saveProps.get("IS_RDS_PORT_UPDATED");
        final boolean isFtPortUpdated = (boolean) saveProps.get("IS_FT_PORT_UPDATED");
        // Only the port groups that were actually applied are written back, so updateRCSettings
        // receives new values for those groups alone.
        if (isRdsPortUpdated) {
            saveProps.put("GATEWAY_SSL_PORT", gatewaySSLPortform);
            saveProps.put("GATEWAY_NONSSL_PORT", gatewayNSSLPortform);
            saveProps.put("WS_SSL_PORT", wsSecurePortForm);
            saveProps.put("WS_NONSSL_PORT", wsNonSecurePortForm);
        }
        if (isFtPortUpdated) {
            saveProps.put("FT_SSL_PORT", ftSSLPortform);
            saveProps.put("FT_NONSSL_PORT", ftNSSLPortform);
        }
        // USE_SSL is written back whenever either group was updated.
        if (isRdsPortUpdated || isFtPortUpdated) {
            saveProps.put("USE_SSL", useSSLform);
        }

        // NAT HTTPS ports are updated only while SSL is on, and only for the groups that were
        // updated.
        if (portUpdated) {
            logger.log(Level.INFO, "Gateway port updated. Going to reset IS_RDS_GATEWAY_STARTED flag");
            RDSOnPremiseUtil.getInstance().setRDSAndFTPPortFirewallStatus();
            if (useSSLform == 1) {
                if (isRdsPortUpdated) {
                    NATHandler.updateNATSettingsPort("NAT_RDS_HTTPS_PORT", gatewaySSLPortform);
                }
                if (isFtPortUpdated) {
                    NATHandler.updateNATSettingsPort("NAT_FT_HTTPS_PORT", ftSSLPortform);
                }
            }
        }
        // Both messages are always set, staying "" when nothing changed or there is no connection
        // row.
        saveProps.put("STATUS_MESSAGE", updateMessage);
        saveProps.put("HELP_MESSAGE", helpMessage);
    }
}
