package com.me.devicemanagement.onpremise.server.twofactor;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The console's two-factor authentication settings: the kind in use (SyM parameter
 * TWO_FACTOR_AUTH_TYPE: "disabled", "mail" or "googleApp"), how long a mailed one-time password
 * stays valid (OTP_TIMEOUT, in minutes), and the user details the second factor needs.
 */
public class TwoFactorAction
{
    private static final Logger LOGGER = Logger.getLogger(TwoFactorAction.class.getName());
    public static final String AUTH_TYPE_PARAM = "TWO_FACTOR_AUTH_TYPE";

    public static String getTwoFactorAuthType()
    {
        String type = SyMUtil.getSyMParameter(AUTH_TYPE_PARAM);
        // An unset parameter counts as disabled.
        return type == null ? "disabled" : type;
    }

    public static boolean isTwoFactorEnabledGlobaly()
    {
        // Any value other than "disabled" (case ignored) counts as on.
        return !"disabled".equalsIgnoreCase(getTwoFactorAuthType());
    }

    /** One-time password validity in minutes; 0 when two-factor authentication is off. */
    public static int getOtpTimeout()
    {
        if (!isTwoFactorEnabledGlobaly()) {
            return 0;
        }
        String timeout = SyMUtil.getSyMParameter("OTP_TIMEOUT");
        // Defaults to 5 minutes when unset; a non-numeric value throws NumberFormatException.
        return timeout == null ? 5 : Integer.parseInt(timeout.trim());
    }

    /** Turns two-factor authentication off (when the licence no longer has it, or on request). */
    public static void UpdateTwoFactorDiabledDetails()
    {
        SyMUtil.updateSyMParameter(AUTH_TYPE_PARAM, "disabled");
        // Records when two-factor authentication was turned off, in ms.
        SyMUtil.updateSyMParameter("TWO_FACTOR_DISABLED_TIME", String.valueOf(System.currentTimeMillis()));
        LOGGER.log(Level.INFO, "Two-factor authentication disabled");
    }

    /** The user's login name; null when unknown. */
    public static String getUserName(Long userId)
    {
        try {
            return DMUserHandler.getUserNameFromUserID(userId);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot tell the name of user " + userId, e);
            return null;
        }
    }

    /** The user's mail address from the contact details; null when none is kept. */
    public static String getEmailId(Long userId)
    {
        // Only the first matching row is used.
        String sql = "select c.emailid from aaausercontactinfo u join aaacontactinfo c on c.contactinfo_id = u.contactinfo_id where u.user_id = ?";
        try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setLong(1, userId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the mail address of user " + userId, e);
            return null;
        }
    }
}
