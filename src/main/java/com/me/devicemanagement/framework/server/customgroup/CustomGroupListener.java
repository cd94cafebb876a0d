package com.me.devicemanagement.framework.server.customgroup;

/**
 * Told when custom groups are added, changed or deleted.
 */
public interface CustomGroupListener {

    void customGroupAdded(CustomGroupEvent cgEvent);

    /**
     * For a deleted group the event may carry its former properties.
     */
    void customGroupDeleted(CustomGroupEvent cgEvent);

    void customGroupModified(CustomGroupEvent cgEvent);
}
