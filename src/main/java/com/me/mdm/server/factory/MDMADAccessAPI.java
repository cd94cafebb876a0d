package com.me.mdm.server.factory;

import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.List;
import java.util.Properties;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * A directory the mobile-device users and groups are synced from (on-premise Active Directory,
 * Azure AD, or both): lookups, password checks and the steps of a sync.
 */
public interface MDMADAccessAPI {

    boolean isUserMemberOfAnyGroup(String netBIOSName, String userName, String emailAddress, String password, List<String> distinguishedNames,
            List<String> guids, Long customerID) throws SyMException, Exception;

    List getAvailableADObjectList(String netBIOSName, int resourceType, List listAttributes, String filter, Long customerID) throws SyMException, Exception;

    Properties getThisADObjectProperties(String netBIOSName, int resourceType, List listAttributes, String name, Long customerID) throws Exception;

    boolean validatePassword(String netBIOSName, String userName, String password, Long customerID);

    void fetchBulkADData(Properties dmDomainProps, boolean doFullSync) throws Exception;

    Properties getThisADUserProperties(String netBIOSName, String userName, String password, List listAttributes, Long customerID);

    boolean isADDomainReachable(Properties dmDomainProps);

    void postSyncOperations(JSONObject dmDomainProperties, Boolean isFullSync) throws Exception;

    /** The resource type the directory's object type is stored under. */
    int getResourceType(int resType);

    /** The attributes groups are formed on, or null. */
    JSONArray getGroupOnProps();

    /** Whether data of several sync batches must be collated before it is stored. */
    boolean isCollateRequired();

    /**
     * Receives directory data one batch at a time. The flags tell the implementation whether this
     * batch is the first or the last of the sync.
     */
    Properties preSyncOperations(JSONObject dmDomainProps, int resType, JSONArray directoryData, boolean isFirstList, boolean isLastList) throws Exception;
}
