package com.me.devicemanagement.framework.server.authentication;

import java.util.ArrayList;

/**
 * The computers some users manage changed: a custom group or remote office they are
 * scoped to changed.
 */
public class ScopeEvent
{
    public ArrayList<Long> loginIds = null;
    public Long cgId = null;
    public Long roId = null;
    /**
     * Both flags start as FALSE, not null; cgId and roId stay null unless the sender sets them.
     */
    public Boolean isCGScopeChanged = Boolean.FALSE;
    public Boolean isROScopeChanged = Boolean.FALSE;

    public ScopeEvent()
    {
    }
}
