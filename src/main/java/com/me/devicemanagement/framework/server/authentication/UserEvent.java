package com.me.devicemanagement.framework.server.authentication;

import java.util.HashMap;
import java.util.List;

/**
 * A user was added, changed or removed: who, with which role, scope and contact details
 * and which customers the user managed.
 */
public class UserEvent
{
    /**
     * Every field starts null or false, and a listener sees only what the sender filled in, so
     * check fields before use.
     */
    public Long loginID = null;
    public Long userID = null;
    public String userName = null;
    public boolean isAdminUser = false;
    public boolean isUserRoleChanged = false;
    public boolean isUserScopeChanged = false;
    public boolean isPreviouslyManagingAllComputers = false;
    public Integer scope = null;
    public HashMap userContactInfo = null;
    public List managedCustomers = null;

    public UserEvent()
    {
    }
}
