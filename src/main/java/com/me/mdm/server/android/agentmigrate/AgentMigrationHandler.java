package com.me.mdm.server.android.agentmigrate;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.me.devicemanagement.framework.server.util.DBUtil;

/**
 * The move of managed Android devices from the old agent to the current one
 * (AgentMigrationStatus: RESOURCE_ID, MIGRATION_STATUS 1 yet to upgrade, 2 upgraded).
 */
public class AgentMigrationHandler {

    private static AgentMigrationHandler instance;

    public static synchronized AgentMigrationHandler getInstance() {
        if (instance == null) {
            instance = new AgentMigrationHandler();
        }
        return instance;
    }

    /**
     * Only rows with MIGRATION_STATUS 1 are counted. Devices with no row in AgentMigrationStatus
     * are not counted.
     */
    public int getYetToUpgradeDeviceCount() throws Exception {
        return DBUtil.getRecordCount("AgentMigrationStatus", "RESOURCE_ID",
                new Criteria(Column.getColumn("AgentMigrationStatus", "MIGRATION_STATUS"), 1, QueryConstants.EQUAL));
    }
}
