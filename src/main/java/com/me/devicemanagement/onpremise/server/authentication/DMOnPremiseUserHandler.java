package com.me.devicemanagement.onpremise.server.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On-premise user handling on top of the framework's: removing the other technicians when the
 * licence allows only one.
 */
public class DMOnPremiseUserHandler extends DMUserHandler
{
    private static final Logger LOGGER = Logger.getLogger(DMOnPremiseUserHandler.class.getName());

    /** Deletes every console user but the given one and the server's own system user. */
    public static void deleteDCUsersExceptCurrent(Long currentLoginId) throws Exception
    {
        // Every login except the caller's, and never the server's own system user, so the server
        // keeps one user to act as.
        Criteria others = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), currentLoginId, QueryConstants.NOT_EQUAL)
                .and(new Criteria(Column.getColumn("AaaLogin", "NAME"), SYSTEM_USER_NAME, QueryConstants.NOT_EQUAL));
        // The user ids are read before anything is deleted, because the AaaUser rows can be found
        // only through these login rows.
        Object[] userIds = DataAccess.get("AaaLogin", others).getRows("AaaLogin") == null ? new Object[0]
                : com.me.devicemanagement.framework.server.util.DBUtil.getColumnValues(DataAccess.get("AaaLogin", others).getRows("AaaLogin"), "USER_ID");
        // With no other users, neither table is touched.
        if (userIds.length == 0) {
            return;
        }
        // The logins go first, then their users, by the ids gathered above.
        DataAccess.delete(others);
        DataAccess.delete(new Criteria(Column.getColumn("AaaUser", "USER_ID"), userIds, QueryConstants.IN));
        LOGGER.log(Level.INFO, "{0} users deleted except login {1}", new Object[] {userIds.length, currentLoginId});
    }
}
