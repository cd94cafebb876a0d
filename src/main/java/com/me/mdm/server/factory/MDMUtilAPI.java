package com.me.mdm.server.factory;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;

/**
 * The edition-specific helpers of the mobile-device module (on-premise or hosted).
 */
public interface MDMUtilAPI {

    /** Whether the feature switch (a SyM parameter) is on for the current user. */
    boolean isFeatureAllowedForUser(String featureName);

    /** An independent copy of the query. */
    SelectQuery deepCloneQuery(SelectQuery query);

    /** Called after the APNs certificate was removed. */
    void onAPNSDelete();

    /** Where devices of the platform download the agent of the given type. */
    String getAgentDownloadUrl(int platformType, int agentType);

    /** The devices that count against the licence. */
    Criteria getManagedDeviceCountCriteriaForLicenseCheck();
}
