package com.adventnet.sym.server.admin;

import com.me.devicemanagement.framework.server.admin.DomainListener;
import com.me.devicemanagement.framework.server.admin.SoMEvent;

/**
 * Told by SoMHandler of changes to the scope of management: computers added, deleted, managed,
 * renamed or moved, and (as a DomainListener) of domain changes.
 */
public interface SoMListener extends DomainListener
{
    /**
     * One call may carry events for several computers at once, so implementations handle every
     * element of the array.
     */
    void computersAdded(SoMEvent[] somEventArr);

    void computersDeleted(SoMEvent[] somEventArr);

    void computersAgentStatusChanged(SoMEvent[] somEventArr);

    void firstComputerAdded(SoMEvent[] somEventArr);

    void allComputersDeleted(SoMEvent[] somEventArr);

    void computerDuplicated(SoMEvent[] somEventArr);

    void computerAgentMoved(SoMEvent[] somEventArr);

    void computersManaged(SoMEvent[] somEventArr);

    void computersNotManaged(SoMEvent[] somEventArr);

    void computerRenamed(SoMEvent[] somEventArr);
}
