package com.me.devicemanagement.framework.server.customgroup;

/**
 * Criteria based custom groups, whose members are worked out again from their query.
 */
public interface CriteriaGroupInterface {

    /**
     * Called with the resource id of one criteria based custom group.
     */
    void renewDCGQuery(Long customGroupId);
}
