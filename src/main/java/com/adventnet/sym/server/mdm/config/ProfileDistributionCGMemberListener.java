/*
 * Reacts to members joining or leaving an MDM group by associating or disassociating the profiles
 * already distributed to that group. Both handlers follow one path: an early exit for groups in a
 * cycle (unless the FlatUserGroupDistribution feature is on), then a lookup of the group's
 * profiles and their profile-to-collection map. Next comes a per-profile map of the associating
 * user, and then a call to the association handler. For group type 7 that call targets the users
 * resolved from the members, and optionally their groups; otherwise it targets the members
 * themselves. Each handler that gets past the guard ends with a dynamic-value redistribution for
 * the event.
 */
package com.adventnet.sym.server.mdm.config;

import com.adventnet.sym.server.mdm.core.ManagedUserHandler;
import com.adventnet.sym.server.mdm.group.MDMGroupHandler;
import com.adventnet.sym.server.mdm.group.MDMGroupMemberEvent;
import com.adventnet.sym.server.mdm.group.MDMGroupMemberListener;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.server.config.DynamicValueModifiedHandler;
import com.me.mdm.server.profiles.ProfileDistributionListHandler;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProfileDistributionCGMemberListener implements MDMGroupMemberListener {

    /**
     * Public, and named so that every profile distribution message from these handlers goes to the
     * shared distribution log.
     */
    public Logger profileDistributionLog = Logger.getLogger("MDMProfileDistributionLog");

    @Override
    public void groupMemberAdded(MDMGroupMemberEvent groupEvent) {
        // The guard returns before logging and before the redistribution at the end, so a skipped
        // event does no work at all; once the flat feature is on, the cycle check is not
        // consulted.
        if (!MDMFeatureParamsHandler.getInstance().isFeatureEnabled("FlatUserGroupDistribution") && MDMGroupHandler.getInstance().isInCycle(groupEvent.groupID)) {
            return;
        }

        profileDistributionLog.log(Level.INFO, "Profile Group memebers {0} added to group {1}", new Object[]{Arrays.asList(groupEvent.memberIds), groupEvent.groupID});
        List resourceList = Arrays.asList(groupEvent.memberIds);
        // All the Profiles the resources needs to get associated.
        ProfileDistributionListHandler profileDistributionListHandler = ProfileDistributionListHandler.getDistributionProfileListHandler(0);
        // Each entry is a map holding profileId, associatedByUser and associatedByUserName, which
        // the loop below reads.
        List addedProfileGroupList = profileDistributionListHandler.getAddedProfileGroupList(groupEvent.groupID, 1);
        HashMap profileCollectionMap = profileDistributionListHandler.getProfileToCollnMapForGroupListener(addedProfileGroupList);
        //To get the profile and username associated mapping
        HashMap profileProperties = new HashMap();
        HashMap curProfileProps;
        HashMap curProfile;
        Long profileId;
        Long userID;
        String associatedUsername;
        // Builds profileProperties keyed by profileId; if two entries share a profileId, the later
        // entry's user replaces the earlier one.
        for (Object eachProfile : addedProfileGroupList) {
            curProfile = (HashMap) eachProfile;
            curProfileProps = new HashMap();
            profileId = (Long) curProfile.get("profileId");
            userID = (Long) curProfile.get("associatedByUser");
            associatedUsername = (String) curProfile.get("associatedByUserName");
            curProfileProps.put("associatedByUserName", associatedUsername);
            curProfileProps.put("associatedByUser", userID);
            profileProperties.put(profileId, curProfileProps);
        }
        // With no collections to distribute, nothing is associated, but the redistribution after
        // this block still runs.
        if (!profileCollectionMap.isEmpty()) {
            profileDistributionLog.log(Level.INFO, "Going to assign profile for devices: collectionList: {0} resourceList: {1}", new Object[]{profileCollectionMap, resourceList});
            Properties props = new Properties();
            props.put("profileCollectionMap", profileCollectionMap);
            props.put("commandName", "InstallProfile");
            props.put("isAppConfig", Boolean.FALSE);
            props.put("isSilentInstall", Boolean.FALSE);
            props.put("isNotify", Boolean.FALSE);
            props.put("customerId", groupEvent.customerId);
            props.put("profileProperties", profileProperties);
            props.put("profileOrigin", Boolean.TRUE);
            // For this group type, members are not associated directly; the users found for them
            // are associated with resourceType 2 and profileOriginInt 101.
            if (groupEvent.groupType == 7) {
                List userResourceList = ManagedUserHandler.getInstance().getUserList(resourceList);
                // A null user list means nothing is associated in this branch; there is no
                // fallback to the raw member ids.
                if (userResourceList != null) {
                    props.put("resourceList", userResourceList);
                    props.put("resourceType", 2);
                    props.put("profileOriginInt", 101);
                    com.me.mdm.server.config.ProfileAssociateHandler.getInstance().associateCollectionToMDMResource(props);
                    // When the flat feature is off, the groups found for the members also receive
                    // the profiles. The same props are reused with only resourceList replaced, so
                    // the group call sees the same collections, flags and user properties.
                    if (!MDMFeatureParamsHandler.getInstance().isFeatureEnabled("FlatUserGroupDistribution")) {
                        List groupResourceList = MDMGroupHandler.getInstance().getGroupList(resourceList);
                        if ((groupResourceList != null) && (!groupResourceList.isEmpty())) {
                            props.put("resourceList", groupResourceList);
                            com.adventnet.sym.server.mdm.config.ProfileAssociateHandler.getInstance().associateCollectionForGroup(props); //No I18N
                        }
                    }
                }
            } else {
                // ProfileAssociateHandler here is the class in this package, the same one named in
                // full in the group call above.
                props.put("resourceList", resourceList);
                ProfileAssociateHandler.getInstance().associateCollectionForResource(props); //No I18N
            }
        }
        // Runs after every event that passed the guard, whether or not any profile was associated
        // above.
        DynamicValueModifiedHandler dynamicValueModifiedHandler = new DynamicValueModifiedHandler();
        dynamicValueModifiedHandler.redistributeProfileToDevice(groupEvent);
    }

    @Override
    public void groupMemberRemoved(MDMGroupMemberEvent groupEvent) {
        // Same cycle guard as on add; a skipped removal also skips the redistribution below.
        if (!MDMFeatureParamsHandler.getInstance().isFeatureEnabled("FlatUserGroupDistribution") && MDMGroupHandler.getInstance().isInCycle(groupEvent.groupID)) {
            return;
        }
        profileDistributionLog.log(Level.INFO, "Profile Group memebers {0} removed from group {1}", new Object[]{Arrays.asList(groupEvent.memberIds), groupEvent.groupID});
        List resourceList = Arrays.asList(groupEvent.memberIds);
        // All the Profiles the resources needs to get disassociated.
        ProfileDistributionListHandler profileDistributionListHandler = ProfileDistributionListHandler.getDistributionProfileListHandler(0);
        // Removal reads the profiles still distributed to the group, the same lookup the add path
        // uses, so members lose what the group currently carries.
        List addedProfileGroupList = profileDistributionListHandler.getAddedProfileGroupList(groupEvent.groupID, 1);
        HashMap profileCollectionMap = profileDistributionListHandler.getProfileToCollnMapForGroupListener(addedProfileGroupList);
        //To get the profile and username associated mapping
        HashMap profileProperties = new HashMap();
        HashMap curProfileProps;
        HashMap curProfile;
        Long profileId;
        Long userID;
        String associatedUsername;
        for (Object eachProfile : addedProfileGroupList) {
            curProfile = (HashMap) eachProfile;
            curProfileProps = new HashMap();
            profileId = (Long) curProfile.get("profileId");
            userID = (Long) curProfile.get("associatedByUser");
            associatedUsername = (String) curProfile.get("associatedByUserName");
            // Removal is credited to the user from the event rather than the user who made the
            // association. If the name lookup throws, the assignment on the next line never
            // happens, so the name keeps the profile's value and the catch restores the matching
            // id.
            try {
                userID = (groupEvent.userId);
                associatedUsername = DMUserHandler.getUserNameFromUserID(userID);
            } catch (SyMException ex) {
                userID = (Long) curProfile.get("associatedByUser");
                profileDistributionLog.log(Level.INFO, "The user Id from group Event is not valid so proceeding profile association user id {0}", userID);
            }
            curProfileProps.put("associatedByUserName", associatedUsername);
            curProfileProps.put("associatedByUser", userID);
            profileProperties.put(profileId, curProfileProps);
        }
        // Unlike the add path, these props carry no command name, install or notify flags or
        // profile origin; instead they carry isGroupListener set to true.
        if (!profileCollectionMap.isEmpty()) {
            Properties props = new Properties();
            props.put("profileCollectionMap", profileCollectionMap);
            props.put("isAppConfig", Boolean.FALSE);
            props.put("customerId", groupEvent.customerId);
            props.put("profileProperties", profileProperties);
            props.put("isGroupListener", true);
            // Mirrors the add path: members of this group type are resolved to users before
            // disassociation.
            if (groupEvent.groupType == 7) {
                List userResourceList = ManagedUserHandler.getInstance().getUserList(resourceList);
                if (userResourceList != null) {
                    props.put("resourceList", userResourceList);
                    props.put("resourceType", 2);
                    props.put("profileOriginInt", 101);
                    com.me.mdm.server.config.ProfileAssociateHandler.getInstance().disassociateCollectionFromMDMResource(props);
                    // Without the flat feature, the groups found for the members are disassociated
                    // too, reusing the props with a new resourceList.
                    if (!MDMFeatureParamsHandler.getInstance().isFeatureEnabled("FlatUserGroupDistribution")) {
                        List groupResourceList = MDMGroupHandler.getInstance().getGroupList(resourceList);
                        if ((groupResourceList != null) && (!groupResourceList.isEmpty())) {
                            props.put("resourceList", groupResourceList);
                            com.adventnet.sym.server.mdm.config.ProfileAssociateHandler.getInstance().disAssociateCollectionForGroup(props);
                        }
                    }
                }
            } else {
                props.put("resourceList", resourceList);
                // Only the direct-member branch logs the removal details; the user-group branch
                // above removes without this message.
                profileDistributionLog.log(Level.INFO, "Going to remove profile for devices: collectionList: {0} resourceList: {1}", new Object[]{profileCollectionMap, resourceList});
                com.adventnet.sym.server.mdm.config.ProfileAssociateHandler.getInstance().disAssociateCollectionForResource(props);
            }
        }
        // As on add, redistribution runs after every processed removal, even when no collections
        // were found.
        DynamicValueModifiedHandler dynamicValueModifiedHandler = new DynamicValueModifiedHandler();
        dynamicValueModifiedHandler.redistributeProfileToDevice(groupEvent);
    }
}
