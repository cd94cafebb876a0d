package com.me.devicemanagement.framework.webclient.export;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.utils.FrameworkConfigurations;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * How personal data is redacted in exported and scheduled reports: 1 to 3 fixed levels, 4 user
 * chooses among the levels the administrator allows, 0 not yet set (the configuration
 * fw_export_redact_type gives the default). Settings are server parameters; a user's own choice
 * is a user parameter.
 */
public class ExportSettingsUtil {

    private static final Logger LOGGER = Logger.getLogger(ExportSettingsUtil.class.getName());
    /** Returned by the setters when the stored value changed. */
    public static final int SETTING_UPDATED = 3001;
    /** Returned by the setters when the value was already stored. */
    public static final int SETTING_UNCHANGED = 3002;

    /** The export configurations: fw_export_redact_type holds "enable" and "default". */
    public static JSONObject getExportConfiguration() {
        try {
            JSONObject config = new JSONObject();
            Object redact = FrameworkConfigurations.getSpecificPropertyIfExists("export_settings", "fw_export_redact_type", null);
            config.put("fw_export_redact_type", redact != null ? redact
                    : new JSONObject().put("enable", String.valueOf(getRedactTypeOfExportSettings())).put("default", "1"));
            return config;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the export configuration", e);
            return new JSONObject();
        }
    }

    private static int getInt(String key) {
        String value = SyMUtil.getSyMParameter(key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    private static int setInt(String key, int value) {
        if (getInt(key) == value) {
            return SETTING_UNCHANGED;
        }
        SyMUtil.updateSyMParameter(key, String.valueOf(value));
        return SETTING_UPDATED;
    }

    public static int getRedactTypeOfExportSettings() {
        return getInt("EXPORT_REDACT_TYPE");
    }

    public static int setRedactTypeOfExportSettings(int redactType) {
        return setInt("EXPORT_REDACT_TYPE", redactType);
    }

    public static int getScheduleExportRedactType() {
        return getInt("SCHEDULE_REPORT_REDACT_TYPE");
    }

    public static int setScheduleReportRedactType(int redactType) {
        return setInt("SCHEDULE_REPORT_REDACT_TYPE", redactType);
    }

    /** The levels ("1,2,3") users may choose for exports when the type is 4. */
    public static String getAdminSelectedExportRedactTypeForUser() {
        String value = SyMUtil.getSyMParameter("EXPORT_USER_REDACT_OPTIONS");
        return value == null ? "" : value;
    }

    public static void setAdminSelectedExportRedactTypeForUser(String options) {
        if (options != null) {
            SyMUtil.updateSyMParameter("EXPORT_USER_REDACT_OPTIONS", options);
        }
    }

    public static String getAdminSelectedScheduleReportRedactTypeForUser() {
        String value = SyMUtil.getSyMParameter("SCHEDULE_REPORT_USER_REDACT_OPTIONS");
        return value == null ? "" : value;
    }

    public static void setAdminSelectedScheduleRedactTypeForUser(String options) {
        if (options != null) {
            SyMUtil.updateSyMParameter("SCHEDULE_REPORT_USER_REDACT_OPTIONS", options);
        }
    }

    /** The level the user last chose; null when never chosen. */
    public static String getUserSpecifiedRedactType(Long userID) {
        try {
            return SyMUtil.getUserParameter(userID, "EXPORT_REDACT_TYPE");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read redaction choice of user " + userID, e);
            return null;
        }
    }

    public static void setRedactTypeForUser(int redactType, Long userID) {
        try {
            SyMUtil.updateUserParameter(userID, "EXPORT_REDACT_TYPE", String.valueOf(redactType));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot store redaction choice of user " + userID, e);
        }
    }

    /** Whether exports must be protected with a password. */
    public static boolean isPasswordMandatory() {
        return Boolean.parseBoolean(SyMUtil.getSyMParameter("EXPORT_PASSWORD_MANDATORY"));
    }
}
