package com.adventnet.sym.server.filter;

/**
 * Told when the targets of a collection have been worked out again.
 */
public interface TargetsUpdateListener
{
    /**
     * Called once a collection's targets are worked out again, with the ID of that collection.
     */
    void targetsUpdateCompleted(Long collectionId);
}
