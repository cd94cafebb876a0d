package com.adventnet.sym.server.mdm.group;

/**
 * Members added to or removed from a mobile-device group, as the group listeners receive them.
 */
public class MDMGroupMemberEvent {

    public Long groupID;
    /**
     * Public and mutable. deleteGroup fills memberIds from the group's members as they are before
     * the delete.
     */
    public Long[] memberIds;
    public Long customerId;
    public int groupType;
    public Long userId;

    public MDMGroupMemberEvent(Long groupID, Long[] memberIds, Long customerId, int groupType, Long userId) {
        this.groupID = groupID;
        this.memberIds = memberIds;
        this.customerId = customerId;
        this.groupType = groupType;
        this.userId = userId;
    }
}
