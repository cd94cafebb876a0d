/*
 * Checks a confirmation password against the stored hash of the logged-in account. The role check
 * comes first and needs no database; only after it passes is one row of password, salt and
 * algorithm read for the current login id and handed to PAM.matches.
 */
package com.me.devicemanagement.onpremise.webclient.admin;

import com.adventnet.authentication.PAM;
import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import javax.servlet.http.HttpServletRequest;
import org.apache.struts.actions.DispatchAction;

/**
 * The scheduled database backup settings page; its actions are open only to an administrator
 * who confirms his password.
 */
public class ScheduledDBBackupAction extends DispatchAction
{
    private static ScheduledDBBackupAction instance;

    /**
     * Synchronized so that two first calls cannot each create an instance; every later call
     * returns the same one.
     */
    public static synchronized ScheduledDBBackupAction getInstance()
    {
        if (instance == null) {
            instance = new ScheduledDBBackupAction();
        }
        return instance;
    }

    /** Whether the logged-in user is an administrator and the password is his. */
    public boolean isValidAdminCheck(String password, HttpServletRequest request) throws Exception
    {
        // A null password or a user without the Common_Write role fails here without opening a
        // connection.
        if (password == null || !request.isUserInRole("Common_Write")) {
            return false;
        }
        String sql = "select p.password, p.salt, p.algorithm from aaapassword p join aaaaccpassword ap on ap.password_id = p.password_id"
                + " join aaaaccount a on a.account_id = ap.account_id where a.login_id = ?";
        try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setLong(1, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
            try (ResultSet rs = ps.executeQuery()) {
                // No row, or a row without its hash or algorithm, counts as a wrong password; only
                // the first row returned is compared.
                if (!rs.next() || rs.getString(1) == null || rs.getString(3) == null) {
                    return false;
                }
                // A null salt is passed to PAM.matches as an empty string rather than as null.
                String salt = rs.getString(2) == null ? "" : rs.getString(2);
                return PAM.matches(password, salt, rs.getString(3), rs.getString(1));
            }
        }
    }
}
