package com.me.devicemanagement.onpremise.server.twofactor;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One-time passwords mailed for the second login step, kept per user as the user parameter
 * TWO_FACTOR_OTP ("password:expiry time in ms").
 */
public class TwoFactorPassword
{
    private static final Logger LOGGER = Logger.getLogger(TwoFactorPassword.class.getName());

    /** Removes the one-time passwords whose time has passed. */
    public void twoFactorTokenCleanUp()
    {
        // The expiry is the text after the first ':'; the statement uses the split_part function.
        // A value whose expiry isn't a number makes the whole delete fail, which is logged.
        String sql = "delete from userparams where param_name = 'TWO_FACTOR_OTP' and cast(split_part(param_value, ':', 2) as bigint) < ?";
        try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setLong(1, System.currentTimeMillis());
            // executeUpdate returns the number of rows deleted.
            LOGGER.log(Level.INFO, "{0} expired one-time passwords removed", ps.executeUpdate());
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "One-time password clean-up failed", e);
        }
    }
}
