package com.me.mdm.directory.sync.asynch;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.me.devicemanagement.framework.server.logger.SyMLogger;

import java.sql.Connection;
import java.util.logging.Level;

/**
 * A synced object whose name and type are already taken in the domain by a resource linked to a
 * different directory object cannot become a resource of its own: such temp objects are marked
 * invalid, so the rest of the sync leaves them out.
 */
class DirectoryDuplicateHandler {

    private static DirectoryDuplicateHandler instance;

    static synchronized DirectoryDuplicateHandler getInstance() {
        if (instance == null) {
            instance = new DirectoryDuplicateHandler();
        }
        return instance;
    }

    /**
     * Runs on the caller's connection. The caller's criteria pick the temp rows and the resources
     * they clash with.
     */
    void handleDuplicates(Connection connection, Criteria baseCriteria, Criteria resCri, Criteria resTempJoinCri) throws Exception {
        UpdateQuery query = new UpdateQueryImpl("DirObjTemp");
        query.addJoin(new Join(Table.getTable("DirObjTemp"), Table.getTable("Resource"), resTempJoinCri.and(resCri), Join.INNER_JOIN));
        query.addJoin(new Join("Resource", "DirectoryResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        // A resource linked to the same OBJECT_GUID is the same object seen again, so only a
        // different GUID in the same domain marks the temp row invalid.
        query.setCriteria(baseCriteria.and(new Criteria(Column.getColumn("DirectoryResourceRel", "DM_DOMAIN_ID"), Column.getColumn("DirObjTemp", "DM_DOMAIN_ID"), QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("DirectoryResourceRel", "OBJECT_GUID"), Column.getColumn("DirObjTemp", "OBJECT_GUID"), QueryConstants.NOT_EQUAL)));
        query.setUpdateColumn("IS_INVALID", Boolean.TRUE);
        // The count is only logged.
        int duplicates = RelationalAPI.getInstance().executeUpdate(query, connection);
        SyMLogger.log("DirectoryAsyncLogger", Level.INFO, "duplicate directory objects left out: " + duplicates);
    }
}
