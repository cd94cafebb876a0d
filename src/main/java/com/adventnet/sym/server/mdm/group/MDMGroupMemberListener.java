package com.adventnet.sym.server.mdm.group;

/**
 * Told by {@link MDMGroupHandler} when members join or leave a mobile-device group.
 */
public interface MDMGroupMemberListener {

    void groupMemberAdded(MDMGroupMemberEvent groupEvent);

    /**
     * During deleteGroup this is called before the group's rows are deleted.
     */
    void groupMemberRemoved(MDMGroupMemberEvent groupEvent);
}
