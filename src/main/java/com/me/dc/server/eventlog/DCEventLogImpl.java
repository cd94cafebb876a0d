/*
 * Builds an RDSConnectionReason row that links an event log ID to a reason message, logging both
 * inputs at INFO level first.
 */
package com.me.dc.server.eventlog;

import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.eventlog.EventLogAPI;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DCEventLogImpl implements EventLogAPI {

	private static final Logger LOGGER = Logger.getLogger("EventLogLogger");

	@Override
	public Row getRDSConnectionReasonRow(Object eventlogID, String reasonMessage) {
		String sourceMethod = "DCEventLogUtil::getRDSConnectionReasonRow";
		LOGGER.log(Level.INFO,
				sourceMethod + " --> eventlogID : " + eventlogID + " reasonMessage : " + reasonMessage);
		// The row is only populated here and is not saved; storing it is left to the caller that
		// receives it.
		Row eventRDSRow = new Row("RDSConnectionReason");
		eventRDSRow.set("EVENT_LOG_ID", eventlogID);
		eventRDSRow.set("REASON_MESSAGE", reasonMessage);
		return eventRDSRow;
	}
}
