/*
 * Hands out one ProfileDistributionListHandler per type number, created on first request and kept
 * in a static map. The handler reads a group's profile distributions from RecentProfileForGroup
 * into maps, and getProfileToCollnMapForGroupListener reduces such a list of maps to profile id to
 * collection id.
 */
package com.me.mdm.server.profiles;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Lists what is distributed to a group. Type 0 handles profiles (RecentProfileForGroup).
 */
public class ProfileDistributionListHandler {

    /**
     * Shared by all callers. It is a plain HashMap, so every access goes through the synchronized
     * factory method.
     */
    private static final HashMap<Integer, ProfileDistributionListHandler> HANDLERS = new HashMap<>();

    public static synchronized ProfileDistributionListHandler getDistributionProfileListHandler(int type) {
        return HANDLERS.computeIfAbsent(type, t -> new ProfileDistributionListHandler());
    }

    /**
     * The profiles distributed to the group (status 1: active, not marked for deletion), each a
     * map of profileId, collectionId, associatedByUser, associatedByUserName.
     */
    public List getAddedProfileGroupList(Long groupID, int status) {
        try {
            List list = new ArrayList();
            Criteria criteria = new Criteria(Column.getColumn("RecentProfileForGroup", "GROUP_ID"), groupID, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("RecentProfileForGroup", "MARKED_FOR_DELETE"), status != 1, QueryConstants.EQUAL));
            Iterator rows = MDMUtil.getPersistence().get("RecentProfileForGroup", criteria).getRows("RecentProfileForGroup");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                HashMap map = new HashMap();
                map.put("profileId", row.get("PROFILE_ID"));
                map.put("collectionId", row.get("COLLECTION_ID"));
                map.put("associatedByUser", row.get("ASSOCIATED_BY"));
                Long userID = (Long) row.get("ASSOCIATED_BY");
                // The user name is looked up only when ASSOCIATED_BY is set; otherwise the map
                // holds null for both user keys.
                map.put("associatedByUserName", userID == null ? null : DMUserHandler.getUserNameFromUserID(userID));
                list.add(map);
            }
            return list;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger("MDMLogger").log(java.util.logging.Level.SEVERE, "Exception in getAddedProfileGroupList", ex);
            // A failed query gives an empty list, so callers cannot tell an error from a group
            // with no profiles.
            return new ArrayList();
        }
    }

    /** Profile id to the collection currently distributed, for the listed profiles. */
    public HashMap getProfileToCollnMapForGroupListener(List profiles) {
        HashMap map = new HashMap();
        for (Object o : profiles) {
            HashMap profile = (HashMap) o;
            // Each element must be a HashMap shaped like those from getAddedProfileGroupList. A
            // repeated profileId keeps the last collectionId.
            map.put(profile.get("profileId"), profile.get("collectionId"));
        }
        return map;
    }
}
