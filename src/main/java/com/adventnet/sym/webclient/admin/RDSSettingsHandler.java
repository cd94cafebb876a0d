/*
 * Reads and saves per-customer remote desktop sharing settings: general behaviour, connection
 * ports, screen recording, connection prompt and branch-office performance. The read methods fill
 * a caller-supplied map with snake_case keys, using literal defaults for any row that is missing.
 * The save methods take the same kind of map and turn it into Properties or Row values named after
 * database columns. They capture the stored values before writing, so the event log records only
 * what changed, plus one general entry per save. The class keeps no per-call state; everything
 * travels through the maps and Properties passed in.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.ToolsCommonUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RDS Settings Handler All Remote Desktop Sharing Settings Information (Fetching, Updating Settings)
 */
public class RDSSettingsHandler {

    /**
     * Shared by every method; the methods that catch their own exceptions report them here and do
     * not rethrow.
     */
    private static Logger logger = Logger.getLogger("RDSLogger");

    /**
     * Holds the instance that getInstance creates lazily; the class has no other instance fields,
     * so this object carries no settings data of its own.
     */
    private static RDSSettingsHandler rdsSettingsHandler = null;

    /**
     * Creates the handler on the first call and returns that same object on every later call.
     */
    public static RDSSettingsHandler getInstance() {
        if (rdsSettingsHandler == null) {
            rdsSettingsHandler = new RDSSettingsHandler();
        }
        return rdsSettingsHandler;
    }

    /**
     * Writes the general settings into genSettings instead of returning them. Values come from
     * three separate rows: RCSettings, the idle-session row and the per-technician row. Each
     * missing row leaves its group at the literal defaults below. It also calls getPortSettings
     * and may add branch-office performance keys, so one call fills the whole general-settings
     * page map. A JSONException escapes only from the performance block.
     */
    public void getGeneralRdsSettings(Long customerId, Long accountId, Long loginId, Map<String, Object> genSettings) throws JSONException {
        // These defaults are what the caller sees for a customer with no stored rows. For example,
        // with no idle-session row the map gets is_session_timeout 0, idle_timeout 5 and
        // idle_action 0.
        String viewerType = "html5Viewer";
        boolean isMultiConnEnabled = false;
        Integer hideMousePointEnabled = 0;
        Integer isPromptEnabled = 0;
        Integer showAgentWindow = 100;
        Integer showQuickLaunch = 1;
        Integer isReasonBoxEnabled = 0;
        Integer disableRemoteWallpaper = 1;
        Integer disableRemoteAeroTheme = 1;
        Integer lanCompressionType = 0;
        Integer wanCompressionType = 0;
        Integer showBlankScreen = 0;
        Integer lockKeyboardMouse = 0;
        Integer captureAlphaBlending = 1;
        Integer isViewOnlyMode = 0;
        Integer isPermanentPrompt = 0;
        Integer isSessionTimeout = 0;
        Integer idleTimeout = 5;
        Integer idleAction = 0;

        // Every column read here overwrites its default, so a present row replaces all fifteen
        // values at once; there is no per-column fallback.
        Row row = RDSUtil.getInstance().getRCSettingsRow(customerId);
        if (row != null) {
            isMultiConnEnabled = (Boolean) row.get("IS_MULTI_CONN_ENABLED");
            isPromptEnabled = (Integer) row.get("IS_PROMPT_ENABLED");

            showAgentWindow = (Integer) row.get("SHOW_AGENT_WINDOW");
            showQuickLaunch = (Integer) row.get("SHOW_QUICK_LAUNCH");
            isReasonBoxEnabled = (Integer) row.get("IS_REASONBOX_ENABLED");
            disableRemoteWallpaper = (Integer) row.get("IS_DISABLE_WALLPAPER");
            disableRemoteAeroTheme = (Integer) row.get("IS_DISABLE_AERO_THEME");
            lanCompressionType = (Integer) row.get("LAN_COMPRESSION_TYPE");
            wanCompressionType = (Integer) row.get("WAN_COMPRESSION_TYPE");
            showBlankScreen = (Integer) row.get("IS_SHOW_BLANK_SCREEN");
            lockKeyboardMouse = (Integer) row.get("IS_LOCK_KEYBOARD_MOUSE");
            captureAlphaBlending = (Integer) row.get("IS_CAPTURE_ALPHA_BLENDING");
            isViewOnlyMode = (Integer) row.get("IS_VIEW_ONLY_MODE");
            isPermanentPrompt = (Integer) row.get("IS_PERMANENT_PROMPT");
            hideMousePointEnabled = (Integer) row.get("IS_MOUSE_POINTER");
        }

        // Idle-session values live in their own row, so a customer can have RCSettings without
        // idle-session details and still get the 0/5/0 defaults.
        row = RDSUtil.getInstance().getIdleSessionDetailRow(customerId);
        if (row != null) {
            isSessionTimeout = (Integer) row.get("IS_IDLE_SESSION_TIMEOUT");
            idleTimeout = (Integer) row.get("IDLE_TIMEOUT");
            idleAction = (Integer) row.get("TIMEOUT_ACTION");
        }

        // The viewer type is keyed by both customer and account. Two accounts under one customer
        // can therefore see different viewer types while sharing every other setting read above.
        row = RDSUtil.getInstance().getRCTechSettings(customerId, accountId);
        if (row != null) {
            viewerType = (String) row.get("VIEWER_TYPE");
        }

        // When the login's edition type is -1, the four performance keys are not written at all,
        // so callers must handle their absence rather than expect defaults.
        final int editionType = ToolsCommonUtil.getInstance().getRemoteAccessEditionType(loginId);
        if (editionType != -1) {
            /**
             * Send branch office and performance data related to the edition.
             */
            JSONObject perfSettings = RDSUtil.getInstance().getPerformanceSettingsJson(customerId);
            // An empty JSON adds nothing. A non-empty one must contain all four keys, or getInt,
            // getLong or getString throws JSONException out of this method after the map was
            // partly filled.
            if (perfSettings.length() != 0) {
                Integer compressionType = perfSettings.getInt("COMPRESSION_TYPE");
                Integer colorQuality = perfSettings.getInt("COLOR_QUALITY");
                Long branchOfficeId = perfSettings.getLong("BRANCH_OFFICE_ID");
                String branchOfficeName = perfSettings.getString("BRANCH_OFFICE_NAME");
                genSettings.put("compression_type", compressionType);
                genSettings.put("color_quality", colorQuality);
                genSettings.put("branch_office_id", branchOfficeId);
                genSettings.put("branch_office_name", branchOfficeName);
            }
        }
        // Port keys go in before the general keys; the two key sets do not overlap, so this order
        // overwrites nothing.
        this.getPortSettings(genSettings);
        genSettings.put("viewer_type", viewerType);
        genSettings.put("is_multi_conn_enabled", isMultiConnEnabled);
        genSettings.put("is_prompt_enabled", isPromptEnabled);
        genSettings.put("show_agent_window", showAgentWindow);
        genSettings.put("show_quick_launch", showQuickLaunch);
        genSettings.put("is_reason_box_enabled", isReasonBoxEnabled);
        genSettings.put("disable_remote_wallpaper", disableRemoteWallpaper);
        genSettings.put("disable_remote_aero_theme", disableRemoteAeroTheme);
        genSettings.put("lan_compression_type", lanCompressionType);
        genSettings.put("wan_compression_type", wanCompressionType);
        genSettings.put("show_blank_screen", showBlankScreen);
        genSettings.put("lock_keyboard_mouse", lockKeyboardMouse);
        genSettings.put("capture_alpha_blending", captureAlphaBlending);
        genSettings.put("is_view_only_mode", isViewOnlyMode);
        genSettings.put("is_permanent_prompt", isPermanentPrompt);
        genSettings.put("is_session_timeout", isSessionTimeout);
        genSettings.put("idle_timeout", idleTimeout);
        genSettings.put("idle_action", idleAction);
        genSettings.put("hide_mouse_point_enabled", hideMousePointEnabled);
        // Stores the negation of isMyComputerGatewayEnabled, so this key is true exactly when that
        // gateway reports false.
        genSettings.put("is_ws_gateway_enabled", !RDSUtil.getInstance().isMyComputerGatewayEnabled());
    }

    /**
     * Adds gateway, file-transfer and websocket ports, server and notification ports, the SSL
     * flag, the restart flag and the file-transfer flag to genSettings. Any exception is logged
     * and swallowed. After a failure the map keeps only the keys put before the failing call, and
     * the caller is not told.
     */
    public void getPortSettings(Map<String, Object> genSettings) {
        // These defaults apply only when no connection-details row exists; a row replaces all
        // seven values together.
        Integer gatewaySslPort = 8443;
        Integer gatewayNonSslPort = 8444;
        Integer ftSslPort = 8031;
        Integer ftNonSslPort = 8032;
        Integer useSsl = 1;
        Integer wsSslPort = 8081;
        Integer wsNonSslPort = 8082;
        try {
            Row row = RDSUtil.getInstance().getRCConnectionDetailsRow();
            if (row != null) {
                gatewaySslPort = (Integer) row.get("GATEWAY_SSL_PORT");
                gatewayNonSslPort = (Integer) row.get("GATEWAY_NONSSL_PORT");
                ftSslPort = (Integer) row.get("FT_SSL_PORT");
                ftNonSslPort = (Integer) row.get("FT_NONSSL_PORT");
                wsSslPort = (Integer) row.get("WS_SSL_PORT");
                wsNonSslPort = (Integer) row.get("WS_NONSSL_PORT");
                useSsl = (Integer) row.get("USE_SSL");
            }
            genSettings.put("gateway_secure_port", gatewaySslPort);
            genSettings.put("gateway_nonsecure_port", gatewayNonSslPort);
            genSettings.put("ft_secure_port", ftSslPort);
            genSettings.put("ft_nonsecure_port", ftNonSslPort);
            genSettings.put("websocket_secure_port", wsSslPort);
            genSettings.put("websocket_nonsecure_port", wsNonSslPort);
            // Server HTTP, server SSL and notification ports come from the platform API factories,
            // not from the row, so they reflect the running server whether or not a row exists.
            genSettings.put("server_nonsecure_port", ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort());
            genSettings.put("server_secure_port", ApiFactoryProvider.getUtilAccessAPI().getSSLPort());
            genSettings.put("ns_port", DCApiFactoryProvider.getNotificationServiceAPI().getNSPort());
            genSettings.put("use_ssl", useSsl);
            genSettings.put("is_server_restarted", RDSUtil.getInstance().isServerRestarted());
            Boolean isFTDisabled = RDSUtil.getInstance().isFileTransferDisabled();
            // File-transfer state is stored as the text of the Boolean ("true" or "false"), unlike
            // the other entries, which are Integer or Boolean objects.
            genSettings.put("is_filetransfer_disabled", String.valueOf(isFTDisabled));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in getPortSettings - ", e);
        }
    }

    /**
     * Writes the screen-recording settings into recSettings, defaulting each value when the
     * customer has no recording row. It also reports server free space in whole GiB. Exceptions
     * from the reads propagate to the caller.
     */
    public void getScrRecSettings(final Long customerId, final Map<String, Object> recSettings) throws Exception {
        final String sourceMethod = "RDSSettingsHandler::getScrRecSettings";
        Integer isScrRecEnabled = 0;
        Integer isAuthVideoDownload = 0;
        Integer codecType = 0;
        Integer framesPerSec = 2;
        Integer colorQuality = 24;
        Integer recErrAction = 0;
        Integer recMaintainsSize = 5;
        Integer isNotifyUserEnabled = 0;
        // This English text doubles as a marker: the check below replaces it with the localized
        // message.
        String notifyMessage = "Session is being recorded.";
        // Later divided by 1024*1024*1024 = 1073741824, which fits in an int, using long integer
        // division. For example, 5,500,000,000 becomes 5, and anything under 1073741824 reports 0.
        final long driveFreeSpace = RDSUtil.getInstance().getServerFreeSpace();
        final Row row = RDSUtil.getInstance().getRCScrRecSettingsRow(customerId);
        if (row != null) {
            isScrRecEnabled = (Integer) row.get("RECORDING_ENABLED");
            framesPerSec = (Integer) row.get("FRAMES_PER_SEC");
            colorQuality = (Integer) row.get("COLOR_QUALITY_TYPE");
            recErrAction = (Integer) row.get("REC_ERR_ACTION");
            recMaintainsSize = (Integer) row.get("REC_HIST_MAINTAIN_SIZE");
            isNotifyUserEnabled = (Integer) row.get("NOTIFY_USER_ENABLED");
            notifyMessage = (String) row.get("NOTIFY_MESSAGE");
            codecType = (Integer) row.get("CODEC_TYPE");
	    isAuthVideoDownload = (Integer) row.get("IS_AUTHENTICATION_ENABLED");
        }

        // Only the exact default text is localized; a custom message typed by an administrator
        // passes through unchanged.
        if (notifyMessage.equals("Session is being recorded.")) {
            notifyMessage = I18N.getMsg("dc.rc.rdsScrRecAction.notify_message_desc");
        }
        logger.log(Level.FINE, sourceMethod + " -> Screen Recording Settings Row : "+row+", FreeSpace of Drive: "+(driveFreeSpace/(1024 * 1024 * 1024)));

        recSettings.put("is_screen_rec_enabled", isScrRecEnabled);
        recSettings.put("is_auth_video_download", isAuthVideoDownload);
        recSettings.put("frames_per_sec", framesPerSec);
        recSettings.put("color_quality", colorQuality);
        recSettings.put("codec_type", codecType);
        recSettings.put("rec_err_action", recErrAction);
        recSettings.put("rec_maintains_size", recMaintainsSize);
        recSettings.put("notify_message", notifyMessage);
        recSettings.put("is_notify_user_enabled", isNotifyUserEnabled);
        recSettings.put("drive_free_space", driveFreeSpace / (1024 * 1024 * 1024));
    }

    /**
     * Fills promptSettings with the Mac and Linux agent flags (as cached strings), OS platform
     * details when either platform is on, and an rc_settings sub-map built from the customer's
     * RCSettings row. rc_settings is null when that row is missing.
     */
    public void getPromptSettings(final Long customerId, final Map<String, Object> promptSettings) throws Exception {
        final String sourceMethod = "RDSSettingsHandler::getPromptSettings";
        final AgentSettingsUtil agentSettingsUtil = new AgentSettingsUtil();
        final String isMacEnabled = agentSettingsUtil.getMacSettingsfromCache(customerId);
        final String isLinuxEnabled = agentSettingsUtil.getLinuxSettingsfromCache(customerId);
        promptSettings.put("is_mac_enabled", isMacEnabled);
        promptSettings.put("is_linux_enabled", isLinuxEnabled);
        // The key is put with null first so it is always present; it is replaced only when a
        // platform flag is "true" and the details map is non-empty.
        promptSettings.put("os_platform_details", null);
        // Comparing with the "true" literal first means a null cached value counts as disabled
        // instead of throwing.
        if ("true".equals(isMacEnabled) || "true".equals(isLinuxEnabled)) {
            final Map<String, Object> osPlatformDetails = RDSUtil.updateOsPlatformDetails();
            if (!osPlatformDetails.isEmpty()) {
                promptSettings.put("os_platform_details", osPlatformDetails);
            }
        }
        final Row row = RDSUtil.getInstance().getRCSettingsRow(customerId);
        Map<String, Object> rcSettings = null;
        if (row != null) {
            Integer isPromptEnabled = (Integer) row.get("IS_PROMPT_ENABLED");
            final Integer timeOut = (Integer) row.get("PROMPT_TIME_OUT");
            String promptMessage = (String) row.get("PROMPT_MESSAGE");
            final Integer isAlwaysPrompt = (Integer) row.get("IS_ALWAYS_PROMPT");
            final Integer isPromptPermanent = (Integer) row.get("IS_PERMANENT_PROMPT");
            logger.log(Level.INFO, sourceMethod + " --> isPromptEnabled :" + isPromptEnabled + ", TimeOut:" + timeOut + ", PromptMessage:" + promptMessage + ", isAlwaysPrompt:" + isAlwaysPrompt
                    + ", isPromptPermanent:" + isPromptPermanent);
            // When the stored message equals the localized default, every "Administrator" in it
            // becomes the $user_name$ placeholder. Any other message is returned as stored.
            if (promptMessage.equals(I18N.getMsg("dc.rc.rdsPrmptSettngsAction.message_desc"))) {
                promptMessage = promptMessage.replace("Administrator", "$user_name$");
            }
            rcSettings = new HashMap<>();
            rcSettings.put("is_prompt_enabled", isPromptEnabled);
            rcSettings.put("timeout", timeOut);
            rcSettings.put("prompt_message", promptMessage);
            rcSettings.put("is_always_prompt", isAlwaysPrompt);
            rcSettings.put("is_prompt_permanent", isPromptPermanent);
        }
        // Null here means the customer has no RCSettings row, not that prompting is off.
        promptSettings.put("rc_settings", rcSettings);
    }

    /**
     * Saves the general settings form. Every key except show_quick_launch must be present with the
     * expected boxed type: the primitive casts on Object throw NullPointerException or
     * ClassCastException before anything is stored. Performance settings are saved first, then one
     * Properties object feeds three RDSUtil updates. Values captured before those updates drive
     * the action log, and the localized success text is returned.
     */
    public String saveRdsGeneralSettings(Map<String, Object> genSettings, Long customerId, Long accountId, Long loginId, String userName) throws Exception {
        String updateMessg = "";
        final String succesUpdate = I18N.getMsg("desktopcentral.admin.RDSPrmptSettingsAction.Saved_Changes_Successfully");
        final HashMap rdsActionLogHash = new HashMap<>();
        final Properties prop = new Properties();
        boolean isRdsPortUpdated = false;
        boolean isFtPortUpdated = false;
        /*
         * Get Values From Form
         */
        boolean isMultiConnEnabledform = (boolean) genSettings.get("is_multi_conn_enabled");
        int hideMousePntEnabledform = (int) genSettings.get("hide_mouse_point_enabled");
        String viewerTypeform = (String) genSettings.get("viewer_type");
        int showAgentWindowform = (int) genSettings.get("show_agent_window");
        // Read as Integer so it may be absent; a null value is kept out of prop below.
        Integer showQuickLaunch = (Integer)genSettings.get("show_quick_launch");
        int isReasonBoxEnabledform = (int) genSettings.get("is_reason_box_enabled");
        int disableRemoteWallpaperform = (int) genSettings.get("disable_remote_wallpaper");
        int disableRemoteAeroThemeform = (int) genSettings.get("disable_remote_aero_theme");
        int showBlankScreenform = (int) genSettings.get("show_blank_screen");
        int lockKeyBoardMouseform = (int) genSettings.get("lock_keyboard_mouse");
        int isAlphaBlendingform = (int) genSettings.get("capture_alpha_blending");
        int isViewOnlyModeform = (int) genSettings.get("is_view_only_mode");
        int isIdleTimeoutform = (int) genSettings.get("is_session_timeout");
        int idleTimeoutform = (int) genSettings.get("idle_timeout");
        int timeoutActionform = (int) genSettings.get("idle_action");

        // branch_office_id must arrive as a Long; an Integer there fails the (long) cast with
        // ClassCastException.
        final int editionType = ToolsCommonUtil.getInstance().getRemoteAccessEditionType(loginId);
        if (editionType != -1) {
            int compressionType = (int) genSettings.get("compression_type");
            int colorQuality = (int) genSettings.get("color_quality");
            long branchOfficeId = (long) genSettings.get("branch_office_id");
            String branchOfficeName = (String) genSettings.get("branch_office_name");
            // A -1 in any numeric field or an empty office name marks the performance block as not
            // chosen, so savePerformanceSettings is skipped entirely.
            if (compressionType != -1 && colorQuality != -1 && branchOfficeId != -1 && !branchOfficeName.equals("")) {
                /* Updating compression settings */
                this.savePerformanceSettings(compressionType, colorQuality, branchOfficeId, branchOfficeName, customerId, userName);
            }
        }

        // Properties is a Hashtable and rejects null values with NullPointerException. That is why
        // show_quick_launch is guarded, while a missing viewer_type would fail here.
        prop.put("IS_MULTI_CONN_ENABLED", isMultiConnEnabledform);
        prop.put("IS_MOUSE_POINTER", hideMousePntEnabledform);
        prop.put("VIEWER_TYPE", viewerTypeform);
        prop.put("SHOW_AGENT_WINDOW", showAgentWindowform);
        if(showQuickLaunch!=null){
            prop.put("SHOW_QUICK_LAUNCH", showQuickLaunch);
        }
        prop.put("IS_REASONBOX_ENABLED", isReasonBoxEnabledform);
        prop.put("IS_DISABLE_WALLPAPER", disableRemoteWallpaperform);
        prop.put("IS_DISABLE_AERO_THEME", disableRemoteAeroThemeform);
        prop.put("IS_SHOW_BLANK_SCREEN", showBlankScreenform);
        prop.put("IS_LOCK_KEYBOARD_MOUSE", lockKeyBoardMouseform);
        prop.put("IS_CAPTURE_ALPHA_BLENDING", isAlphaBlendingform);
        prop.put("IS_VIEW_ONLY_MODE", isViewOnlyModeform);
        prop.put("IS_IDLE_SESSION_TIMEOUT", isIdleTimeoutform);
        prop.put("IDLE_TIMEOUT", idleTimeoutform);
        prop.put("TIMEOUT_ACTION", timeoutActionform);
        // This snapshot must be taken before the updates below. Taken afterwards, old and new
        // values would always match and no change events would be logged.
        final HashMap rdsSettingsHash = RDSUtil.getInstance().getRCSettingsHash(customerId);
        rdsActionLogHash.putAll(rdsSettingsHash);
        // The idle-session flag is stored under IDLESES_SET_DB and counts as 0 when no row exists.
        // Enabling the timeout for such a customer is therefore logged as a change.
        final Row row = RDSUtil.getInstance().getIdleSessionDetailRow(customerId);
        if (row != null) {
            rdsActionLogHash.put("IDLESES_SET_DB", row.get("IS_IDLE_SESSION_TIMEOUT"));
        } else {
            rdsActionLogHash.put("IDLESES_SET_DB", 0);
        }
        // The same prop goes to the RCSettings, technician-mapping and idle-session updates, in
        // that order; an exception in one stops the later ones.
        RDSUtil.getInstance().updateRCSettings(customerId, prop);
        RDSUtil.getInstance().updateRCSettingsTechMapping(customerId, accountId, prop);
        RDSUtil.getInstance().updateRCIdleSessionSettings(customerId, prop);
        // Nothing sets updateMessg before this point, so it becomes the localized success text
        // here.
        if (updateMessg.equals("")) {
            updateMessg = succesUpdate;
        }
        rdsActionLogHash.put("UPDATE_MESSAGE", updateMessg);
        rdsActionLogHash.put("USER_NAME", userName);
        // Because updateMessg equals the success text at this point, the action-log entry is
        // written on each save that gets this far.
        if (updateMessg.equals(succesUpdate) || isRdsPortUpdated || isFtPortUpdated) {
            this.rdsSettingsActionLogEntry(prop, rdsActionLogHash);
        }
        return updateMessg;
    }

    /**
     * Updates compression and color quality for one customer's branch office in
     * RCPerformanceSettings and logs one event with remarks. When no row matches the customer and
     * office, nothing is inserted and no event is written. Persistence errors propagate as
     * DataAccessException.
     */
    void savePerformanceSettings(Integer compressionType, Integer qualityType, Long remoteOfficeId, String remoteOfficeName, Long customerId, String userName) throws DataAccessException {
        final String sourceMethod = "RDSSettingsHandler::savePerformanceSettings - ";

        // get the row before update & add event log if updated
        Criteria custCrit = new Criteria(Column.getColumn("RCPerformanceSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        Criteria remCrit = new Criteria(Column.getColumn("RCPerformanceSettings", "BRANCH_OFFICE_ID"), remoteOfficeId, QueryConstants.EQUAL);        
        // Both criteria are required, so an office id belonging to another customer finds no row.
        Criteria crit = custCrit.and(remCrit);
        DataObject resultDO = SyMUtil.getPersistence().get("RCPerformanceSettings", crit);
        Row row = null;
        if (!resultDO.isEmpty()) {
            // resultDO is already limited to this customer, so matching on the office id alone
            // picks the row.
            row = resultDO.getRow("RCPerformanceSettings", remCrit);
            logger.log(Level.FINE, sourceMethod + "Row : " + row);
            Integer compressionDB = (Integer) row.get("COMPRESSION_TYPE");
            Integer colorQualityDB = (Integer) row.get("COLORQUALITY_TYPE");
            // Remarks must be built before row.set overwrites the stored values, because they
            // compare old against new.
            Object[] remarks = toGetRemarks(compressionDB, colorQualityDB, compressionType, qualityType, remoteOfficeName); // prepare remarks to add the event log with that remark.
            row.set("COMPRESSION_TYPE", compressionType);
            row.set("COLORQUALITY_TYPE", qualityType);
            resultDO.updateRow(row);
            logger.log(Level.FINE, sourceMethod + "The Row of RCPerformanceSettings is modifed : " + row);
            // The event is added even when nothing changed; in that case remarks[0] and remarks[1]
            // are both null.
            DCEventLogUtil.getInstance().addEventforRDS(EventConstant.REMOTE_CONTROL_ACTION, userName, null,
                    (remarks[0] == null) ? null : remarks[0].toString(),
                    remarks[1],
                    false, customerId);
        }
        // Runs even for an empty resultDO, in which case there is no row to write.
        SyMUtil.getPersistence().update(resultDO);
    }

    /**
     * Returns a two-slot array of message key and "@@@"-joined arguments for the performance
     * event. For example, compressionType 0 and qualityType 16, both differing from the database,
     * give "dc.rc.rdsperf.compression_remarks" and "Office@@@<Fast>@@@<high>". Any exception,
     * including a null stored value hitting equals, yields the error key with a null argument.
     */
    private Object[] toGetRemarks(Integer compressionDB, Integer colorQualityDB, Integer compressionType, Integer qualityType, String branchOffName) {
        final String sourceMethod = "RDSSettingsHandler::toGetRemarks - ";
        final Object[] remarksArr = new Object[2];
        try {
            // Compression is labelled Best unless the new type is exactly 0, so any nonzero value
            // reads as Best.
            String compression = I18N.getMsg("desktopcentral.admin.rdsSettings.Best");
            String colorQuality = null;
            if (compressionType == 0) {
                compression = I18N.getMsg("desktopcentral.admin.rdsSettings.Fast");
            }
            // Only 4, 8, 16 and 24 have labels; any other quality leaves colorQuality null, which
            // concatenates as "null".
            if (qualityType == 4) {
                colorQuality = I18N.getMsg("dc.common.LOW");
            } else if (qualityType == 8) {
                colorQuality = I18N.getMsg("dc.rc.rdsperfTran.medium");
            } else if (qualityType == 16) {
                colorQuality = I18N.getMsg("dc.rc.rdsperfTran.high");
            } else if (qualityType == 24) {
                colorQuality = I18N.getMsg("dc.rc.rdsperfTran.trueColor");
            }
            // Order matters: both-changed is tested first, then compression alone, then quality
            // alone. When neither changed, both slots stay null.
            if (!compressionDB.equals(compressionType) && !colorQualityDB.equals(qualityType)) {
                remarksArr[0] = "dc.rc.rdsperf.compression_remarks";
                remarksArr[1] = branchOffName + "@@@" + compression + "@@@" + colorQuality;
            } else if (!compressionDB.equals(compressionType)) {
                remarksArr[0] = "dc.rc.rdsperf.compr_remarks";
                remarksArr[1] = branchOffName + "@@@" + compression;
            } else if (!colorQualityDB.equals(qualityType)) {
                remarksArr[0] = "dc.rc.rdsperf.colorQual_remarks";
                remarksArr[1] = branchOffName + "@@@" + colorQuality;
            }
        } catch (final Exception ex) {
            logger.log(Level.SEVERE, sourceMethod + "Exception while updating performance settings", ex);
            remarksArr[0] = "dc.tools.rds.ERROR_OCCURED";
            remarksArr[1] = null;
        }
        return remarksArr;
    }

    /**
     * Logs one event for each of four settings whose submitted value differs from the value stored
     * before the save. It then logs port changes when the gateway is enabled, followed by one
     * general entry. Exceptions are caught and logged, so a logging failure never undoes or fails
     * the save, which has already been written.
     */
    private void rdsSettingsActionLogEntry(Properties prop, HashMap actionLogHash) {
        try {
            String userName = (String) actionLogHash.get("USER_NAME");
            String enabledSucc = I18N.getMsg("dc.tools.common.enabled_success", new Object[] { userName });
            String disabledSucc = I18N.getMsg("dc.tools.common.disabled_success", new Object[] { userName });
            String generalRDSSettings = "dc.tools.common.rds_settings";
            // Each label defaults to its "enabled" text and is switched to "disabled" only when
            // the new value is 0.
            String idleSessionSettings = I18N.getMsg("dc.rc.rdsSettings.idleSession") + " " + enabledSucc;
            String quickLauchSettings = I18N.getMsg("dc.tools.rdsSettingsAction.Quick_Lauch_Tray") + " " + enabledSucc;
            String viewOnlySettings = I18N.getMsg("dc.rc.rdsSettings.view_only_Mode") + " " + enabledSucc;
            String mousePointerSettings = I18N.getMsg("dc.rc.rdsSettings.remote_cursor") + " " + enabledSucc;
            // These casts need Integer values in the snapshot. A missing key throws, jumps to the
            // catch and skips every later entry, including the general one.
            final int agentWindow = (int) actionLogHash.get("SHOW_AGENT_WINDOW");
            final int viewOnlyMode = (int) actionLogHash.get("IS_VIEW_ONLY_MODE");
            final int mousePointer = (int) actionLogHash.get("IS_MOUSE_POINTER");
            final int isSessionTimeout = (int) actionLogHash.get("IDLESES_SET_DB");
            int showAgentWindowForm = (int) prop.get("SHOW_AGENT_WINDOW");
            int isViewOnlyModeForm = (int) prop.get("IS_VIEW_ONLY_MODE");
            int hideMousePntEnabledForm = (int) prop.get("IS_MOUSE_POINTER");
            int isIdleTimeoutForm = (int) prop.get("IS_IDLE_SESSION_TIMEOUT");

            // A change in SHOW_AGENT_WINDOW is reported with the quick-launch tray label. For
            // example, old 100 and new 0 logs the disabled text, while old 0 and new 100 logs the
            // enabled text.
            if (agentWindow != showAgentWindowForm) {
                if (showAgentWindowForm == 0) {
                    quickLauchSettings = I18N.getMsg("dc.tools.rdsSettingsAction.Quick_Lauch_Tray") + " " + disabledSucc;
                }
                DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_CONTROL_GENERAL, userName, null, (quickLauchSettings), null, false);
            }
            if (viewOnlyMode != isViewOnlyModeForm) {
                if (isViewOnlyModeForm == 0) {
                    viewOnlySettings = I18N.getMsg("dc.rc.rdsSettings.view_only_Mode") + " " + disabledSucc;
                }
                DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_CONTROL_GENERAL, userName, null, (viewOnlySettings), null, false);
            }
            if (mousePointer != hideMousePntEnabledForm) {
                if (hideMousePntEnabledForm == 0) {
                    mousePointerSettings = I18N.getMsg("dc.rc.rdsSettings.remote_cursor") + " " + disabledSucc;
                }
                DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_CONTROL_GENERAL, userName, null, (mousePointerSettings), null, false);
            }
            if (isSessionTimeout != isIdleTimeoutForm) {
                if (isIdleTimeoutForm == 0) {
                    idleSessionSettings = I18N.getMsg("dc.rc.rdsSettings.idleSession") + " " + disabledSucc;
                }
                DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_CONTROL_GENERAL, userName, null, (idleSessionSettings), null, false);
            }
            // Port events are checked only when isMyComputerGatewayEnabled is true.
            if (RDSUtil.getInstance().isMyComputerGatewayEnabled()) {
                rdsPortSettingsActionLogEntry(prop, actionLogHash);
            }
            /* Generel Event Log Entry */
            DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_CONTROL_GENERAL, userName, null,
                    generalRDSSettings,
                    userName,
                    false);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in Action Logging event for RDS Settings - {0}", ex);
        }
    }

    /**
     * Logs port and secure-connection changes by comparing the *_PORTDB and USE_SSL_DB values in
     * actionLogHash with the form values in prop. Port values are read only when prop's
     * IS_RDS_PORT_UPDATED or IS_FT_PORT_UPDATED flag is true. All snapshot values and both flags
     * are read up front, so any missing or null entry throws into the catch and no port event is
     * written.
     */
    protected void rdsPortSettingsActionLogEntry(Properties prop, HashMap actionLogHash) {
        try {
            boolean gatewayPortChange = false;
            boolean ftpPortChange = false;
            boolean wsPortChange = false;
            boolean modSecured = false;
            String portNumberChanged = "";
            String gatewayPort = "";
            String ftpPort = "";
            String wsPort = "";
            String userName = (String) actionLogHash.get("USER_NAME");
            String enabledSucc = I18N.getMsg("dc.tools.common.enabled_success", new Object[] { userName });
            String disabledSucc = I18N.getMsg("dc.tools.common.disabled_success", new Object[] { userName });
            String secureConSettings = I18N.getMsg("dc.rc.rdsSettings.secure_connection");
            final int gatewaySSLPortDB = (int) actionLogHash.get("GATEWAY_SSL_PORTDB");
            final int gatewayNSSLPortDB = (int) actionLogHash.get("GATEWAY_NONSSL_PORTDB");
            final int ftSSLPortDB = (int) actionLogHash.get("FT_SSL_PORTDB");
            final int ftNSSLPortDB = (int) actionLogHash.get("FT_NONSSL_PORTDB");
            final int wsSSLPortDB = (int) actionLogHash.get("WS_SSL_PORTDB");
            final int wsNSSLPortDB = (int) actionLogHash.get("WS_NONSSL_PORTDB");
            int useSSLDB = (int) actionLogHash.get("USE_SSL_DB");
            boolean isRdsPortUpdated = (boolean) prop.get("IS_RDS_PORT_UPDATED");
            boolean isFtPortUpdated = (boolean) prop.get("IS_FT_PORT_UPDATED");

            // The SSL choice in the form picks both the secure-connection text and the prefix for
            // the gateway and file-transfer events. 1 selects the SSL-ports label; any other value
            // selects the non-SSL label.
            if (isRdsPortUpdated || isFtPortUpdated) {
                int useSSLForm = (int) prop.get("USE_SSL");
                if (useSSLForm == 1) {
                    secureConSettings = secureConSettings + " " + enabledSucc;
                    portNumberChanged = I18N.getMsg("dc.tools.rdsSettingsAction.SSL_ports");
                } else {
                    secureConSettings = secureConSettings + " " + disabledSucc;
                    portNumberChanged = I18N.getMsg("dc.tools.rdsSettingsAction.NonSSL_ports");
                }
                // The secure-connection event is logged only when the form's USE_SSL differs from
                // the stored one.
                if (useSSLForm != useSSLDB) {
                    modSecured = true;
                }
            }
            if (isRdsPortUpdated) {
                int gatewaySSLPortForm = (int) prop.get("GATEWAY_SSL_PORT");
                int gatewayNSSLPortForm = (int) prop.get("GATEWAY_NONSSL_PORT");
                int wsSSLPortForm = (int) prop.get("WS_SSL_PORT");
                int wsNSSLPortForm = (int) prop.get("WS_NONSSL_PORT");
                // Both gateway checks append to one string with the same label. Changing the
                // non-SSL port from 8444 to 9444 and the SSL port from 8443 to 9443 produces two
                // "gateway port modified to" fragments, one with 9444 and one with 9443.
                if (gatewayNSSLPortDB != gatewayNSSLPortForm) {
                    gatewayPortChange = true;
                    gatewayPort = gatewayPort + " " + I18N.getMsg("dc.rc.rdsSettings.gateway_port") + " " + I18N.getMsg("dc.tools.common.modified_to", new Object[] { String.valueOf(gatewayNSSLPortForm) });
                }
                if (gatewaySSLPortDB != gatewaySSLPortForm) {
                    gatewayPortChange = true;
                    gatewayPort = gatewayPort + " " + I18N.getMsg("dc.rc.rdsSettings.gateway_port") + " " + I18N.getMsg("dc.tools.common.modified_to", new Object[] { String.valueOf(gatewaySSLPortForm) });
                }
                // Websocket ports use separate https and http labels, so each fragment names its
                // own protocol.
                if (wsSSLPortDB != wsSSLPortForm) {
                    wsPortChange = true;
                    wsPort = wsPort + " " + I18N.getMsg("dc.rc.rdsSettings.html5_httpsPort") + " " + I18N.getMsg("dc.tools.common.modified_to", new Object[] { String.valueOf(wsSSLPortForm) });
                }
                if (wsNSSLPortDB != wsNSSLPortForm) {
                    wsPortChange = true;
                    wsPort = wsPort + " " + I18N.getMsg("dc.rc.rdsSettings.html5_httpPort") + " " + I18N.getMsg("dc.tools.common.modified_to", new Object[] { String.valueOf(wsNSSLPortForm) });
                }
            }
            if (isFtPortUpdated) {
                int ftSSLPortForm = (int) prop.get("FT_SSL_PORT");
                int ftNSSLPortForm = (int) prop.get("FT_NONSSL_PORT");
                // Like the gateway case, both file-transfer ports share one label and append to
                // the same string.
                if (ftNSSLPortDB != ftNSSLPortForm) {
                    ftpPortChange = true;
                    ftpPort = ftpPort + " " + I18N.getMsg("desktopcentral.admin.NATSettings.NAT_ft_port") + " " + I18N.getMsg("dc.tools.common.modified_to", new Object[] { String.valueOf(ftNSSLPortForm) });
                }
                if (ftSSLPortDB != ftSSLPortForm) {
                    ftpPortChange = true;
                    ftpPort = ftpPort + " " + I18N.getMsg("desktopcentral.admin.NATSettings.NAT_ft_port") + " " + I18N.getMsg("dc.tools.common.modified_to", new Object[] { String.valueOf(ftSSLPortForm) });
                }
            }
            // Up to four events may be written. The gateway and file-transfer texts start with the
            // SSL or non-SSL prefix; the websocket text carries no prefix.
            if (gatewayPortChange && isRdsPortUpdated) {
                DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_CONTROL_GENERAL, userName, null,
                        String.valueOf(portNumberChanged + " " + gatewayPort),
                        null,
                        false);
            }
            if (ftpPortChange && isFtPortUpdated) {
                DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_CONTROL_GENERAL, userName, null,
                        String.valueOf(portNumberChanged + " " + ftpPort),
                        null,
                        false);
            }
            if (wsPortChange && isRdsPortUpdated) {
                DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_CONTROL_GENERAL, userName, null,
                        wsPort,
                        null,
                        false);
            }
            if (modSecured && (isRdsPortUpdated || isFtPortUpdated)) {
                DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_CONTROL_GENERAL, userName, null,
                        secureConSettings,
                        null,
                        false);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in Action Logging event for RDS Port Settings", ex);
        }
    }

    /**
     * Saves the screen-recording form and returns the localized success text. Values are copied
     * into prop under column names. An authentication change is logged before the update and a
     * general change event after it. A null value in the map makes prop.put throw
     * NullPointerException (Hashtable rule) before any database write.
     */
    public String saveScreenRecordingSettings(final Map<String, Object> recSettings, final Long customerId, final String userName) throws Exception {
        final String sourceMethod = "RDSSettingsHandler::saveScreenRecordingSettings";
        final Integer isScrRecEnabled = (Integer) recSettings.get("is_screen_rec_enabled");
        /*For Authentication*/
        final Integer isAuthVideoDownload = (Integer) recSettings.get("is_auth_video_download");
        final Integer codecType = (Integer) recSettings.get("codec_type");
        final Integer framesPerSec = (Integer) recSettings.get("frames_per_sec");
        final Integer colorQuality = (Integer) recSettings.get("color_quality");
        final Integer recErrAction = (Integer) recSettings.get("rec_err_action");
        final Integer recMaintainsSize = (Integer) recSettings.get("rec_maintains_size");
        final Integer isNotifyUserEnabled = (Integer) recSettings.get("is_notify_user_enabled");
        final String notifyMessage = (String) recSettings.get("notify_message");
        String returnMessage = I18N.getMsg("desktopcentral.admin.RDSPrmptSettingsAction.Saved_Changes_Successfully");
        /*For Authentication*/
        String authSettings = I18N.getMsg("desktopcentral.admin.RDSPrmptSettingsAction.Auth_Enabled");
        logger.log(Level.FINE, sourceMethod + " --> isScrRecEnabledReq :" + isScrRecEnabled + " --> codecTypeReq :" + codecType + " --> framesPerSecReq :" + framesPerSec + " --> recErrActionReq :"
                + recErrAction);
        logger.log(Level.FINE, sourceMethod + " --> recMaintainsSizeReq :" + recMaintainsSize);
        logger.log(Level.FINE, sourceMethod + " --> isNotifyUserEnabledReq :" + isNotifyUserEnabled + " --> notifyMessageReq :" + notifyMessage);
        final Properties prop = new Properties();
        prop.put("RECORDING_ENABLED", isScrRecEnabled);
        /*For Authentication*/
        prop.put("IS_AUTHENTICATION_ENABLED", isAuthVideoDownload);
        prop.put("FRAMES_PER_SEC", framesPerSec);
        prop.put("COLOR_QUALITY", colorQuality);
        prop.put("CODEC_TYPE", codecType);
        prop.put("REC_ERR_ACTION", recErrAction);
        prop.put("REC_HIST_MAINTAIN_SIZE", recMaintainsSize);
        prop.put("NOTIFY_USER_ENABLED", isNotifyUserEnabled);
        prop.put("NOTIFY_MESSAGE", notifyMessage);
        /*For Authentication*/
        int isChangedAuthen = RDSUtil.getInstance().getAuthenticationSettings(customerId);
        if(isChangedAuthen != isAuthVideoDownload) {
            // Only 0 switches to the disabled text; any other value keeps the enabled text.
            if(isAuthVideoDownload == 0) {
                authSettings = I18N.getMsg("desktopcentral.admin.RDSPrmptSettingsAction.Auth_Disabled");
            }
            DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_CONTROL_GENERAL, userName, null,
                    (authSettings),
                    null,
                    false);
        }
        RDSUtil.getInstance().updateRCScrRecSettings(customerId, prop);
        // This general event is logged after every successful update, even when no value differed.
        final String message = "dc.tools.rds.SCREEN_REC_SETTINGS_CHANGED";
        DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_CONTROL_GENERAL, userName, null,
                message,
                null,
                false);
        return returnMessage;
    }

    /**
     * Writes prompt settings straight into the customer's RCSettings row, creating the row when
     * none exists. A null or empty map falls back to disabled, a timeout of 30 and the message
     * "NA". The timeout, message, always-prompt and permanent-prompt columns are written only when
     * prompting is enabled, so disabling keeps their stored values.
     */
    public String savePromptSettings(final Map<String, Object> promptSettings, final Long customerId, final String userName) throws DataAccessException, Exception {
        final String sourceMethod = "RDSSettingsHandler::savePromptSettings";
        int isPromptEnabled = 0;
        int promptTimeOut = 30;
        Integer isAlwaysPrompt = 0;
        Integer isPromptPermanent = 0;
        String promptMessage = "NA";
        if (promptSettings != null && !promptSettings.isEmpty()) {
            isPromptEnabled = (Integer) promptSettings.get("is_prompt_enabled");
            promptTimeOut = (Integer) promptSettings.get("timeout");
            promptMessage = (String) promptSettings.get("prompt_message");
            isAlwaysPrompt = (Integer) promptSettings.get("is_always_prompt");
            isPromptPermanent = (Integer) promptSettings.get("is_prompt_permanent");
        }
        logger.log(Level.FINE, sourceMethod + " -> isPromptEnabled :" + isPromptEnabled + ", TimeOut:" + promptTimeOut + ", PromptMessage:" + promptMessage + ", isAlwaysPrompt:" + isAlwaysPrompt
                + ", isPromptPermanent:" + isPromptPermanent);
        Criteria custCrit = new Criteria(new Column("RCSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        DataObject resultDO = SyMUtil.getPersistence().get("RCSettings", custCrit);
        Row row;
        // update stays TRUE for an existing row and becomes FALSE for a new one; this choice
        // selects updateRow or addRow below.
        Boolean update = Boolean.TRUE;
        if (!resultDO.isEmpty()) {
            row = resultDO.getRow("RCSettings");
            logger.log(Level.FINEST, sourceMethod + " --> row : " + row);
        } else {
            update = Boolean.FALSE;
            row = new Row("RCSettings");
        }
        // For an existing row this is the stored flag; it has to be read before the next line
        // overwrites it.
        int isPromptEnabledDB = (Integer) row.get("IS_PROMPT_ENABLED");
        row.set("IS_PROMPT_ENABLED", isPromptEnabled);
        if (isPromptEnabled == 1) {
            row.set("PROMPT_TIME_OUT", promptTimeOut);
            row.set("PROMPT_MESSAGE", promptMessage);
            row.set("IS_ALWAYS_PROMPT", isAlwaysPrompt);
            row.set("IS_PERMANENT_PROMPT", isPromptPermanent);
        }
        // A change from 0 to 1 logs the enabled-prompt key, and a change to 0 logs the
        // disabled-prompt key.
        if (isPromptEnabledDB != isPromptEnabled) {
            String promptMessg = "desktopcentral.webclient.tools.remotecontrol.enabled_prompt";// prompt enabled if the value is 1
            if (isPromptEnabled == 0) {
                promptMessg = "desktopcentral.webclient.tools.remotecontrol.disabled_prompt";
            }
            DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_CONTROL_GENERAL, userName, null, promptMessg, userName, false);
        }
        // Applied whenever the permanent flag is 1, even with prompting disabled. In that case
        // IS_VIEW_ONLY_MODE is forced to 0 and the user-confirm event is logged, while
        // IS_PERMANENT_PROMPT itself is not written. The event repeats on every such save, not
        // only on a change.
        if (isPromptPermanent == 1) {
            row.set("IS_VIEW_ONLY_MODE", 0);
            final String permanentMessg = "dc.rc.rdsPrmptSettAction.enabled_userConfirm";
            DCEventLogUtil.getInstance().addEvent(EventConstant.REMOTE_CONTROL_GENERAL, userName, null, permanentMessg, userName, false);
        }
        if (update) {
            resultDO.updateRow(row);
            logger.log(Level.INFO, "PromptSettings has been successfully modified : " + row);
        } else {
            resultDO.addRow(row);
            logger.log(Level.INFO, "PromptSettings has been successfully added : " + row);
        }
        // The single persistence call stores the updated or added row; the events above were
        // already written before it, even if it fails.
        SyMUtil.getPersistence().update(resultDO);
        final String returnMessage = I18N.getMsg("desktopcentral.admin.RDSPrmptSettingsAction.Saved_Changes_Successfully");
        return returnMessage;
    }

    /**
     * Returns true only when server settings under "HelpDesk" exist, their IS_ENABLED value is
     * true, and isRDSIntegrationMode returns true. Any exception, including a missing IS_ENABLED
     * failing on booleanValue, is logged and the method returns false.
     */
    public boolean isSdpRdsEnabled() {
        boolean isSdpEnabled = false;
        try {
            final Properties props = SolutionUtil.getInstance().getServerSettings("HelpDesk");
            if (props != null) {
                final Boolean isEnabled = ((Boolean) props.get("IS_ENABLED")).booleanValue();
                if (isEnabled) {
                    isSdpEnabled = SolutionUtil.getInstance().isRDSIntegrationMode();
                }
            }
        } catch (final Exception ex) {
            logger.log(Level.SEVERE, "Exception while fetching SDP RDS integration status", ex);
        }
        return isSdpEnabled;
    }
}
