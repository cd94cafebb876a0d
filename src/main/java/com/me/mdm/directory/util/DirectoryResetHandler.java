/*
 * Clears every row of the temp object tables and of DirectorySyncDetails, then sets FETCH_STATUS
 * to 0 for every domain.
 */
package com.me.mdm.directory.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resets the directory sync: drops all half-done sync data (temporary objects and sync tokens)
 * and marks every domain's sync as not running.
 */
public class DirectoryResetHandler {

    private static DirectoryResetHandler instance;

    public static synchronized DirectoryResetHandler getInstance() {
        if (instance == null) {
            instance = new DirectoryResetHandler();
        }
        return instance;
    }

    public void reset() throws Exception {
        // One connection is used for all four deletes and is closed before the status update,
        // which runs through persistence instead.
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            // Attribute values go before their keys and keys before their objects, so no row is
            // removed while rows that refer to its id remain.
            for (String table : new String[]{"DirObjTempAttrValue", "DirObjTempAttrKey", "DirObjTemp", "DirectorySyncDetails"}) {
                RelationalAPI.getInstance().executeUpdate(new DeleteQueryImpl(table), connection);
            }
        }
        com.adventnet.ds.query.UpdateQuery update = new com.adventnet.ds.query.UpdateQueryImpl("DMDomainSyncDetails");
        // The update has no criteria, so it applies to every domain's row.
        update.setUpdateColumn("FETCH_STATUS", 0);
        MDMUtil.getPersistence().update(update);
        Logger.getLogger("DirectoryAsyncLogger").log(Level.INFO, "Directory sync data reset");
    }
}
