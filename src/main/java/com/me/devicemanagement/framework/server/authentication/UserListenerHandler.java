/*
 * Keeps one lazily created, process-wide handler whose listener list is filled through
 * addUserListener. Each public invoke method wraps its listener call in a lambda and hands it to
 * invoke together with a short label. The label is used only in the log line when a listener
 * throws.
 */
package com.me.devicemanagement.framework.server.authentication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the registered user listeners and tells each, in the order added, about a change of
 * users; a failing listener does not stop the others.
 */
public class UserListenerHandler
{
    private static final Logger LOGGER = Logger.getLogger(UserListenerHandler.class.getName());
    private static UserListenerHandler handler = null;
    /**
     * A copy-on-write list lets invoke walk a snapshot of the listeners. A listener added during a
     * dispatch causes no ConcurrentModificationException, and it first hears the next event.
     */
    private final List<AbstractUserListener> listeners = new CopyOnWriteArrayList<AbstractUserListener>();

    /**
     * Synchronized so that two first callers cannot create two handlers, each with its own
     * listener list.
     */
    public static synchronized UserListenerHandler getInstance()
    {
        if (handler == null) {
            handler = new UserListenerHandler();
        }
        return handler;
    }

    public void addUserListener(final AbstractUserListener listener)
    {
        // Null is ignored, and a listener already equal to a registered one is not added twice.
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    private void invoke(final String change, final Consumer<AbstractUserListener> call)
    {
        for (final AbstractUserListener listener : this.listeners) {
            try {
                call.accept(listener);
            }
            catch (final Exception ex) {
                LOGGER.log(Level.SEVERE, "User listener " + listener.getClass().getName() + " failed on " + change, ex);
            }
        }
    }

    public void invokeUsedAddedListeners(final UserEvent userEvent)
    {
        invoke("user added", l -> l.userAdded(userEvent));
    }

    public void invokeuserModifiedListeners(final UserEvent userEvent)
    {
        invoke("user modified", l -> l.userModified(userEvent));
    }

    public void invokeuserDeletedListeners(final UserEvent userEvent)
    {
        invoke("user deleted", l -> l.userDeleted(userEvent));
    }

    public void invokeAdminUserDeletedListeners(final UserEvent userEvent)
    {
        invoke("administrator deleted", l -> l.adminUserDeleted(userEvent));
    }

    public void invokeUserManagedComputersChangedListeners(final ScopeEvent scopeEvent)
    {
        invoke("scope changed", l -> l.userManagedComputerChanged(scopeEvent));
    }
}
