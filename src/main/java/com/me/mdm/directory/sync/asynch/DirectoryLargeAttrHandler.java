package com.me.mdm.directory.sync.asynch;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;

import java.sql.Connection;

/**
 * Attribute values longer than the stored limit (2000 characters) are cut to it, so one very
 * long directory value cannot fail the sync's later steps.
 */
class DirectoryLargeAttrHandler {

    static final int MAX_VALUE_LENGTH = 2000;
    private static DirectoryLargeAttrHandler instance;

    static synchronized DirectoryLargeAttrHandler getInstance() {
        if (instance == null) {
            instance = new DirectoryLargeAttrHandler();
        }
        return instance;
    }

    void handleLargeValues(Long dmDomainID, Criteria baseCriteria) throws Exception {
        // SUBSTRING counts from 1, so the first 2000 characters are kept, e.g. a 2500-character
        // value drops its last 500. Only resources already linked to this domain in
        // DirectoryResourceRel are touched.
        String sql = "UPDATE \"DirObjAttrValue\" SET \"VALUE\" = SUBSTRING(\"VALUE\", 1, " + MAX_VALUE_LENGTH + ") WHERE LENGTH(\"VALUE\") > " + MAX_VALUE_LENGTH
                + " AND \"RESOURCE_ID\" IN (SELECT \"RESOURCE_ID\" FROM \"DirectoryResourceRel\" WHERE \"DM_DOMAIN_ID\" = ?)";
        // Opens and closes its own connection; the domain ID is bound as a parameter.
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             java.sql.PreparedStatement ps = RelationalAPI.prepare(connection, sql, java.util.Collections.singletonList((Object) dmDomainID))) {
            ps.executeUpdate();
        }
    }
}
