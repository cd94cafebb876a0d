package com.me.mdm.directory.util;

import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.HashMap;

/**
 * The sync state of each directory domain (DMDomainSyncDetails: DM_DOMAIN_ID, FETCH_STATUS,
 * SYNC_STATUS, SYNC_INITIATED_BY, ...).
 */
public class DMDomainSyncDetailsDataHandler {

    private static DMDomainSyncDetailsDataHandler instance;

    public static synchronized DMDomainSyncDetailsDataHandler getInstance() {
        if (instance == null) {
            instance = new DMDomainSyncDetailsDataHandler();
        }
        return instance;
    }

    /** Sets one column of the domain's row, adding the row when needed. */
    public void addOrUpdateADDomainSyncDetails(Long dmDomainID, String column, Object value) throws Exception {
        HashMap<String, Object> values = new HashMap<>();
        values.put("DM_DOMAIN_ID", dmDomainID);
        values.put(column, value);
        // Only DM_DOMAIN_ID and the one given column are passed, so a single call sets a single
        // column.
        MDMUtil.addOrUpdateRow("DMDomainSyncDetails", MDMUtil.eq("DMDomainSyncDetails", "DM_DOMAIN_ID", dmDomainID), values);
    }

    /** The technician who started the domain's last sync (the system user when it was scheduled). */
    public Long getSyncIntiatedByUserID(Long dmDomainID) throws Exception {
        Object userID = DBUtil.getValueFromDB("DMDomainSyncDetails", "DM_DOMAIN_ID", dmDomainID, "SYNC_INITIATED_BY");
        // A missing row or an empty SYNC_INITIATED_BY falls back to the system user. The cast
        // expects the column to hold a Long.
        return userID == null ? DMUserHandler.getDCSystemUserId() : (Long) userID;
    }

    /**
     * This is the name of the user chosen above, so it is the system user's name when nobody is
     * recorded.
     */
    public String getSyncIntiatedByUsername(Long dmDomainID) throws Exception {
        return DMUserHandler.getUserNameFromUserID(getSyncIntiatedByUserID(dmDomainID));
    }
}
