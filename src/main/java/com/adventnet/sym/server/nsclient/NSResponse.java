package com.adventnet.sym.server.nsclient;

import java.util.Hashtable;

/**
 * The notification service's answer: the status of each notified resource (0 when reached).
 */
public class NSResponse
{
    /**
     * Keyed by resource id. If the answer repeats an id, the later line's status replaces the
     * earlier one.
     */
    public Hashtable<Long, Integer> htable = new Hashtable<Long, Integer>();

    public boolean isEmpty()
    {
        return htable.isEmpty();
    }

    /** Status for the resource; 1 (not reached) when the answer does not name it. */
    public int getResponseStatus(Long resourceId)
    {
        // Hashtable does not accept a null key, so a null resourceId throws here.
        Integer status = htable.get(resourceId);
        return status == null ? 1 : status;
    }
}
