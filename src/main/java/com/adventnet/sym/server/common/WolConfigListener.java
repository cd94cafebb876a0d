/*
 * Callback contract for creating WOL work for a given collection ID.
 */
package com.adventnet.sym.server.common;

public interface WolConfigListener
{
    void createWOLConfigTask(final Long collectionId);
}
