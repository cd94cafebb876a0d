/*
 * Works on custom groups through their resource IDs: a group is found by its name, customer and
 * domain, and member links are changed either from one group to many members or from one member to
 * many groups, the latter four reporting their outcome as a boolean.
 */
package com.me.devicemanagement.framework.server.customgroup;

import com.adventnet.persistence.DataObject;

/**
 * Adding, changing and deleting custom groups and their members.
 */
public interface CustomGroupInterface {

    void addGroup(CustomGroupDetails cgDetails);

    void updateGroup(CustomGroupDetails cgDetails);

    void deleteGroup(Long resourceId, Long customerId);

    void deleteGroup(Long[] resourceIds);

    Long getGroupResourceId(String groupName, Long customerId, String domainName);

    void addorUpdateGroup(Long resourceID, int groupType, int groupCategory, boolean isEditable, String description);

    DataObject addGroupMemberRel(DataObject dataObject, Long groupResourceID, Long[] memberIDs);

    boolean addMembertoGroup(Long groupResourceID, Long[] memberIDs);

    boolean removeMemberfromGroup(Long groupResourceID, Long[] memberIDs);

    boolean addMembertoGroups(Long memberResID, Long[] groupIDs);

    boolean removeMemberfromGroups(Long memberResID, Long[] groupIDs);
}
