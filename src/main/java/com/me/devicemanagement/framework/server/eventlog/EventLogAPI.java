package com.me.devicemanagement.framework.server.eventlog;

import com.adventnet.persistence.Row;

/**
 * Product specific parts of the event log, handed out by ApiFactoryProvider.
 */
public interface EventLogAPI {

    /** The row that records why a remote desktop connection (the given event) was made. */
    Row getRDSConnectionReasonRow(Object eventlogID, String reasonMessage);
}
