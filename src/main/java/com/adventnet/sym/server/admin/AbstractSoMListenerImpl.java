/*
 * Holds no state and does no work: every callback body is empty, so calls need no order and a
 * subclass simply drops any event it does not override. Computer and domain events arrive as
 * SoMEvent arrays, while the two distribution server install events arrive as lists.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.sym.server.distributionserver.BranchDSListener;
import com.me.devicemanagement.framework.server.admin.SoMEvent;

import java.util.List;

/**
 * SoM (and distribution server) listener that ignores every event; listeners extend it and
 * override the events they handle.
 */
public abstract class AbstractSoMListenerImpl implements SoMListener, BranchDSListener
{
    /**
     * A subclass overriding any hook here need not call super, since the inherited body does
     * nothing.
     */
    public void computersAdded(SoMEvent[] somEventArr)
    {
    }

    public void computersDeleted(SoMEvent[] somEventArr)
    {
    }

    public void computersAgentStatusChanged(SoMEvent[] somEventArr)
    {
    }

    public void firstComputerAdded(SoMEvent[] somEventArr)
    {
    }

    public void allComputersDeleted(SoMEvent[] somEventArr)
    {
    }

    public void computerDuplicated(SoMEvent[] somEventArr)
    {
    }

    public void computerAgentMoved(SoMEvent[] somEventArr)
    {
    }

    public void computersManaged(SoMEvent[] somEventArr)
    {
    }

    public void computersNotManaged(SoMEvent[] somEventArr)
    {
    }

    public void computerRenamed(SoMEvent[] somEventArr)
    {
    }

    public void domainsAdded(SoMEvent[] somEventArr)
    {
    }

    public void domainsDeleted(SoMEvent[] somEventArr)
    {
    }

    public void domainsUpdated(SoMEvent[] somEventArr)
    {
    }

    public void domainsManaged(SoMEvent[] somEventArr)
    {
    }

    public void domainsNotManaged(SoMEvent[] somEventArr)
    {
    }

    /**
     * These two take a List rather than an array, so an override must keep the List parameter to
     * replace the empty body.
     */
    public void dsInstalled(List<SoMEvent> somEvents)
    {
    }

    public void dsUnInstalled(List<SoMEvent> somEvents)
    {
    }
}
