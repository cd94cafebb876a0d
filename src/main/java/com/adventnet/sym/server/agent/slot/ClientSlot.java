package com.adventnet.sym.server.agent.slot;

/**
 * A contact slot given to an agent: the resource, the minute and second of the slot within the
 * refresh interval, and the offsets of the last and current allocations.
 */
public class ClientSlot
{
    /**
     * Plain public fields with no range checks, so a slot outside the refresh interval is never
     * rejected here.
     */
    public long resourceId;
    public long minuteSlot;
    public long secondSlot;
    public long lastOfset;
    public long currOfset;

    /**
     * Lists all five fields, so a logged slot shows both offsets.
     */
    @Override
    public String toString()
    {
        return "[resourceId=" + resourceId + ", minuteSlot=" + minuteSlot + ", secondSlot=" + secondSlot
                + ", lastOfset=" + lastOfset + ", currOfset=" + currOfset + "]";
    }
}
