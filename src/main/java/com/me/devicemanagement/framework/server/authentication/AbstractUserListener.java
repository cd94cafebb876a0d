package com.me.devicemanagement.framework.server.authentication;

/**
 * Told about changes of users; a listener overrides the changes it cares about.
 */
public abstract class AbstractUserListener
{
    /**
     * Every default does nothing, so a listener may override any subset.
     */
    public void userAdded(final UserEvent userEvent)
    {
    }

    public void userModified(final UserEvent userEvent)
    {
    }

    public void userDeleted(final UserEvent userEvent)
    {
    }

    public void adminUserDeleted(final UserEvent userEvent)
    {
    }

    /**
     * Receives a ScopeEvent, unlike the user changes above.
     */
    public void userManagedComputerChanged(final ScopeEvent scopeEvent)
    {
    }
}
