package com.me.devicemanagement.framework.server.customgroup;

/**
 * What a custom group is made of when it is added or changed: its name, domain, customer, type and
 * category flags, and its members.
 */
public class CustomGroupDetails {

    public Long resourceId;
    public String resourceIdStr;
    public Long[] resourceIds;
    public String groupName;
    public String domainName;
    public Long customerId;
    public int groupType;
    public int platformType;
    public int groupPlatformType;
    public String description;
    public String groupDescription;
    public String criteriaParams;
    /**
     * Defaults to true, so a group is editable unless a caller clears it; isDeleteAllowed refuses
     * groups stored with IS_EDITABLE false.
     */
    public boolean isEditable = true;
    public boolean isCriteriaCG;
    public boolean isDummyDomain;
    public boolean isStaticUniqueCG;
    public boolean isAllComputerGroup;
}
