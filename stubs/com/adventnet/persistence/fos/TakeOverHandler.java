// Stand-in for the platform's fail-over service (com.adventnet.persistence.fos): what runs when this node takes over.
package com.adventnet.persistence.fos;

/** Called when this node takes over from the other node of a fail-over pair. */
public interface TakeOverHandler {
    void onTakeover() throws FOSException;
}
