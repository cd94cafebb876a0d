/*
 * Builds query-framework SelectQuery objects over the event log tables and uses them to count a
 * task's scan results. Each builder starts from a different table: EventLog itself, or one of the
 * link tables for resources, patches, collections or tasks. It joins that table to EventLog and
 * EventCode, adds the linked entity's name and ID columns, and returns the query without running
 * it. getLastScanComputerStatus runs getResourceAuditSQ three times through Persistence and turns
 * the row counts into Properties. One shared instance is created lazily and handed out by
 * getInstance.
 */
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;

import java.util.Properties;

public class EventLogUtil extends com.me.devicemanagement.framework.webclient.audit.EventLogUtil
{
	/**
	 * Null until the first getInstance call, which stores the instance every later call returns.
	 */
	private static EventLogUtil event = null;

	public static EventLogUtil getInstance()
	{
		if (event == null)
		{
			event = new EventLogUtil();
		}
		return event;
	}

	/**
	 * Uses an inner join to EventCode, so EventLog rows whose EVENT_ID has no EventCode row are
	 * not returned. The criteria is applied as given, so it may refer to either table.
	 */
	public SelectQuery getEventLogSQ(Criteria criteria)
	{
		SelectQuery selectQuery = null;
		selectQuery = new SelectQueryImpl(Table.getTable("EventLog"));
		final Join eventLogToEventCode = new Join("EventLog", "EventCode",
				new String[] { "EVENT_ID" }, new String[] { "EVENT_ID" }, Join.INNER_JOIN);
		selectQuery.addJoin(eventLogToEventCode);
		selectQuery.addSelectColumn(Column.getColumn("EventLog", "EVENT_LOG_ID"));
		selectQuery.addSelectColumn(Column.getColumn("EventLog", "EVENT_ID"));
		selectQuery.addSelectColumn(Column.getColumn("EventCode", "EVENT_TYPE"));
		selectQuery.addSelectColumn(Column.getColumn("EventLog", "EVENT_TIMESTAMP"));
		selectQuery.addSelectColumn(Column.getColumn("EventCode", "EVENT_MODULE"));
		selectQuery.addSelectColumn(Column.getColumn("EventLog", "EVENT_REMARKS"));
		selectQuery.setCriteria(criteria);
		return selectQuery;

	}

	/**
	 * Starts from ResourceToEventLog and follows EventLog, LastEventToResource and Resource, plus
	 * EventLog to EventCode. Every join is inner, so a link row is returned only when all five
	 * tables match. getLastScanComputerStatus counts the ResourceToEventLog rows in the result, so
	 * any join that finds no match lowers those counts.
	 */
	public SelectQuery getResourceAuditSQ(final Criteria crit)
	{
		SelectQuery selectQuery = null;
		selectQuery = new SelectQueryImpl(Table.getTable("ResourceToEventLog"));
		final Join resourceToEventLogJoin = new Join("ResourceToEventLog", "EventLog",
				new String[] { "EVENT_LOG_ID" }, new String[] { "EVENT_LOG_ID" }, Join.INNER_JOIN);
		// Resource is reached through LastEventToResource, not through
		// ResourceToEventLog.RESOURCE_ID. Event logs with no LastEventToResource entry drop out of
		// the result.
		final Join lasteventJoin = new Join("EventLog", "LastEventToResource",
				new String[] { "EVENT_LOG_ID" }, new String[] { "EVENT_LOG_ID" }, Join.INNER_JOIN);
		final Join resourceJoin = new Join("LastEventToResource", "Resource",
				new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
		final Join eventLogToEventCodeJoin = new Join("EventLog", "EventCode",
				new String[] { "EVENT_ID" }, new String[] { "EVENT_ID" }, Join.INNER_JOIN);
		selectQuery.addJoin(resourceToEventLogJoin);
		selectQuery.addJoin(lasteventJoin);
		selectQuery.addJoin(resourceJoin);
		selectQuery.addJoin(eventLogToEventCodeJoin);
		// The selected resource ID comes from the link table. NAME comes from the Resource row
		// found through LastEventToResource, so the two come from different joins.
		final Column resourceIDColumn = Column.getColumn("ResourceToEventLog", "RESOURCE_ID");
		final Column eventLogIDColumn = Column.getColumn("ResourceToEventLog", "EVENT_LOG_ID");
		final Column taskIDColumn = Column.getColumn("ResourceToEventLog", "TASK_ID");
		final Column nameColumn = Column.getColumn("Resource", "NAME");
		final Column timeStampColumn = Column.getColumn("EventLog", "EVENT_TIMESTAMP");
		final Column eventIDColumn = Column.getColumn("EventCode", "EVENT_ID");
		final Column typeColumn = Column.getColumn("EventCode", "EVENT_TYPE");
		final Column moduleColumn = Column.getColumn("EventCode", "EVENT_MODULE");
		final Column remarksColumn = Column.getColumn("EventLog", "EVENT_REMARKS");

		selectQuery.addSelectColumn(resourceIDColumn);
		selectQuery.addSelectColumn(eventLogIDColumn);
		selectQuery.addSelectColumn(taskIDColumn);
		selectQuery.addSelectColumn(nameColumn);
		selectQuery.addSelectColumn(timeStampColumn);
		selectQuery.addSelectColumn(eventIDColumn);
		selectQuery.addSelectColumn(typeColumn);
		selectQuery.addSelectColumn(moduleColumn);
		selectQuery.addSelectColumn(remarksColumn);
		selectQuery.setCriteria(crit);
		return selectQuery;

	}

	/**
	 * Builds the same query shape for patch events but sets no criteria. Run as returned, it
	 * selects every patch link row that matches Patch, EventLog and EventCode.
	 */
	public SelectQuery getPatchAuditSQ()
	{
		SelectQuery selectQuery = null;
		selectQuery = new SelectQueryImpl(Table.getTable("PatchToEventLog"));
		final Join resourceToEventLogJoin = new Join("PatchToEventLog", "EventLog",
				new String[] { "EVENT_LOG_ID" }, new String[] { "EVENT_LOG_ID" }, Join.INNER_JOIN);
		// The link table's PATCH_ID is matched to Patch.PATCHID, because the key is spelled
		// differently in the two tables.
		final Join resourceJoin = new Join("PatchToEventLog", "Patch",
				new String[] { "PATCH_ID" }, new String[] { "PATCHID" }, Join.INNER_JOIN);
		final Join eventLogToEventCodeJoin = new Join("EventLog", "EventCode",
				new String[] { "EVENT_ID" }, new String[] { "EVENT_ID" }, Join.INNER_JOIN);
		selectQuery.addJoin(resourceJoin);
		selectQuery.addJoin(resourceToEventLogJoin);
		selectQuery.addJoin(eventLogToEventCodeJoin);
		// Despite its variable name, this column is the patch ID from the link row.
		final Column resourceIDColumn = Column.getColumn("PatchToEventLog", "PATCH_ID");
		final Column eventLogIDColumn = Column.getColumn("PatchToEventLog", "EVENT_LOG_ID");
		final Column nameColumn = Column.getColumn("Patch", "PATCHNAME");
		final Column timeStampColumn = Column.getColumn("EventLog", "EVENT_TIMESTAMP");
		final Column typeColumn = Column.getColumn("EventCode", "EVENT_TYPE");
		final Column eventIDColumn = Column.getColumn("EventCode", "EVENT_ID");
		final Column moduleColumn = Column.getColumn("EventCode", "EVENT_MODULE");
		final Column remarksColumn = Column.getColumn("EventLog", "EVENT_REMARKS");
		selectQuery.addSelectColumn(resourceIDColumn);
		selectQuery.addSelectColumn(eventLogIDColumn);
		selectQuery.addSelectColumn(nameColumn);
		selectQuery.addSelectColumn(timeStampColumn);
		selectQuery.addSelectColumn(eventIDColumn);
		selectQuery.addSelectColumn(typeColumn);
		selectQuery.addSelectColumn(moduleColumn);
		selectQuery.addSelectColumn(remarksColumn);
		return selectQuery;

	}

	/**
	 * Builds the collection version of the patch query, also with no criteria. Only link rows that
	 * match a Collection, EventLog and EventCode row are returned.
	 */
	public SelectQuery getCollectionAuditSQ()
	{
		SelectQuery selectQuery = null;
		selectQuery = new SelectQueryImpl(Table.getTable("CollectionToEventLog"));
		final Join resourceToEventLogJoin = new Join("CollectionToEventLog", "EventLog",
				new String[] { "EVENT_LOG_ID" }, new String[] { "EVENT_LOG_ID" }, Join.INNER_JOIN);
		final Join resourceJoin = new Join("CollectionToEventLog", "Collection",
				new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN);
		final Join eventLogToEventCodeJoin = new Join("EventLog", "EventCode",
				new String[] { "EVENT_ID" }, new String[] { "EVENT_ID" }, Join.INNER_JOIN);
		selectQuery.addJoin(resourceJoin);
		selectQuery.addJoin(resourceToEventLogJoin);
		selectQuery.addJoin(eventLogToEventCodeJoin);
		// This is the collection ID from the link row, whatever the variable name suggests.
		final Column coleventLogIDColumn = Column.getColumn("CollectionToEventLog", "COLLECTION_ID");
		final Column eventLogIDColumn = Column.getColumn("CollectionToEventLog", "EVENT_LOG_ID");
		final Column nameColumn = Column.getColumn("Collection", "COLLECTION_NAME");
		final Column timeStampColumn = Column.getColumn("EventLog", "EVENT_TIMESTAMP");
		final Column typeColumn = Column.getColumn("EventCode", "EVENT_TYPE");
		final Column eventIDColumn = Column.getColumn("EventCode", "EVENT_ID");
		final Column moduleColumn = Column.getColumn("EventCode", "EVENT_MODULE");
		final Column remarksColumn = Column.getColumn("EventLog", "EVENT_REMARKS");
		selectQuery.addSelectColumn(coleventLogIDColumn);
		selectQuery.addSelectColumn(eventLogIDColumn);
		selectQuery.addSelectColumn(nameColumn);
		selectQuery.addSelectColumn(timeStampColumn);
		selectQuery.addSelectColumn(eventIDColumn);
		selectQuery.addSelectColumn(typeColumn);
		selectQuery.addSelectColumn(moduleColumn);
		selectQuery.addSelectColumn(remarksColumn);
		return selectQuery;

	}

	/**
	 * Only the EventLog join is inner. All the others are left joins, so each task log row is kept
	 * whether it links to a resource, a patch, a collection, several of them or none. Columns from
	 * an unmatched branch come back empty. Unlike the other builders, a missing EventCode row does
	 * not drop the event.
	 */
	public SelectQuery getTaskAuditDetailSQ(final Criteria criteria)
	{

		SelectQuery selectQuery = null;
		selectQuery = new SelectQueryImpl(Table.getTable("TaskToEventLog"));
		final Join taskToEventLogJoin = new Join("TaskToEventLog", "EventLog",
				new String[] { "EVENT_LOG_ID" }, new String[] { "EVENT_LOG_ID" }, Join.INNER_JOIN);
		final Join eventLogToEventCode = new Join("EventLog", "EventCode",
				new String[] { "EVENT_ID" }, new String[] { "EVENT_ID" }, Join.LEFT_JOIN);
		// Each entity branch takes two left joins: EventLog to its link table, then the link table
		// to the entity table.
		final Join eventLogToResourceJoin = new Join("EventLog", "ResourceToEventLog",
				new String[] { "EVENT_LOG_ID" }, new String[] { "EVENT_LOG_ID" }, Join.LEFT_JOIN);
		final Join resourceJoin = new Join("ResourceToEventLog", "Resource",
				new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN);
		final Join eventLogToPatchJoin = new Join("EventLog", "PatchToEventLog",
				new String[] { "EVENT_LOG_ID" }, new String[] { "EVENT_LOG_ID" }, Join.LEFT_JOIN);
		// This is the same PATCH_ID to PATCHID mapping as in getPatchAuditSQ.
		final Join patchJoin = new Join("PatchToEventLog", "Patch",
				new String[] { "PATCH_ID" }, new String[] { "PATCHID" }, Join.LEFT_JOIN);
		final Join eventLogToCollectionJoin = new Join("EventLog", "CollectionToEventLog",
				new String[] { "EVENT_LOG_ID" }, new String[] { "EVENT_LOG_ID" }, Join.LEFT_JOIN);
		final Join collectionJoin = new Join("CollectionToEventLog", "Collection",
				new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.LEFT_JOIN);
		selectQuery.addJoin(taskToEventLogJoin);
		selectQuery.addJoin(eventLogToEventCode);
		selectQuery.addJoin(eventLogToResourceJoin);
		selectQuery.addJoin(resourceJoin);
		selectQuery.addJoin(eventLogToPatchJoin);
		selectQuery.addJoin(patchJoin);
		selectQuery.addJoin(eventLogToCollectionJoin);
		selectQuery.addJoin(collectionJoin);
		final Column taskIDColumn = Column.getColumn("TaskToEventLog", "TASK_ID");
		final Column eventLogIDColumn = Column.getColumn("TaskToEventLog", "EVENT_LOG_ID");
		final Column timeStampColumn = Column.getColumn("EventLog", "EVENT_TIMESTAMP");
		final Column typeColumn = Column.getColumn("EventCode", "EVENT_TYPE");
		final Column eventIDColumn = Column.getColumn("EventCode", "EVENT_ID");
		final Column moduleColumn = Column.getColumn("EventCode", "EVENT_MODULE");
		final Column remarksColumn = Column.getColumn("EventLog", "EVENT_REMARKS");
		final Column resourceNameCol = Column.getColumn("Resource", "NAME");
		final Column collectionNameCol = Column.getColumn("Collection", "COLLECTION_NAME");
		final Column patchNameCol = Column.getColumn("Patch", "PATCHNAME");
		// These IDs are read from the entity tables, not from the link tables. An ID is therefore
		// empty when the link row exists but the entity row is missing.
		final Column collectionID = Column.getColumn("Collection", "COLLECTION_ID");
		final Column resourceID = Column.getColumn("Resource", "RESOURCE_ID");
		final Column patchID = Column.getColumn("Patch", "PATCHID");
		selectQuery.addSelectColumn(taskIDColumn);
		selectQuery.addSelectColumn(eventLogIDColumn);
		selectQuery.addSelectColumn(collectionID);
		selectQuery.addSelectColumn(resourceID);
		selectQuery.addSelectColumn(patchID);
		selectQuery.addSelectColumn(resourceNameCol);
		selectQuery.addSelectColumn(collectionNameCol);
		selectQuery.addSelectColumn(patchNameCol);
		selectQuery.addSelectColumn(moduleColumn);
		selectQuery.addSelectColumn(timeStampColumn);
		selectQuery.addSelectColumn(typeColumn);
		selectQuery.addSelectColumn(remarksColumn);
		selectQuery.addSelectColumn(eventIDColumn);
		selectQuery.setCriteria(criteria);
		return selectQuery;

	}

	/**
	 * Counts a task's ResourceToEventLog rows in three queries built with getResourceAuditSQ: rows
	 * with event ID 109, rows with event ID 110, and all rows. The three keys are only put after
	 * all three queries succeed. If any step throws, the caller gets an empty Properties rather
	 * than partial counts.
	 */
	public Properties getLastScanComputerStatus(final Long taskID)
	{
		final Properties properties = new Properties();
		Criteria taskCriteria = null;
		Criteria statusCriteria = null;
		Criteria criteria = null;
		SelectQuery selectQuery = null;
		Persistence persistence = null;
		DataObject dataObject = null;
		try
		{
			persistence = SyMUtil.getPersistence();
			taskCriteria = new Criteria(Column.getColumn("ResourceToEventLog", "TASK_ID"), taskID,
					QueryConstants.EQUAL);
			// This filter uses EventLog.EVENT_ID, while the failure filter uses
			// EventCode.EVENT_ID. The inner join on EVENT_ID makes the two equal in every returned
			// row.
			statusCriteria = new Criteria(Column.getColumn("EventLog", "EVENT_ID"), Integer.valueOf(109), QueryConstants.EQUAL);
			criteria = taskCriteria.and(statusCriteria);
			// The criteria holds columns from ResourceToEventLog and EventLog, so it relies on the
			// joins getResourceAuditSQ adds.
			selectQuery = getResourceAuditSQ(criteria);
			dataObject = persistence.get(selectQuery);
			// The count is of ResourceToEventLog rows in the returned DataObject, so the inner
			// joins of getResourceAuditSQ limit what is counted.
			int successCount = dataObject.size("ResourceToEventLog");
			statusCriteria = new Criteria(Column.getColumn("EventCode", "EVENT_ID"), Integer.valueOf(110), QueryConstants.EQUAL);
			criteria = taskCriteria.and(statusCriteria);
			selectQuery = getResourceAuditSQ(criteria);
			dataObject = persistence.get(selectQuery);
			int failureCount = dataObject.size("ResourceToEventLog");
			// The total uses only the task filter, so it also counts rows with other event IDs.
			// For example, 3 successes, 1 failure and a total of 5 means one row had another event
			// ID.
			selectQuery = getResourceAuditSQ(taskCriteria);
			dataObject = persistence.get(selectQuery);
			int totalCount = dataObject.size("ResourceToEventLog");
			// A size of -1 is turned into 0, so an empty result is reported as 0 rather than -1.
			if (successCount == -1)
			{
				successCount = 0;
			}
			if (failureCount == -1)
			{
				failureCount = 0;
			}
			if (totalCount == -1)
			{
				totalCount = 0;
			}
			// The counts are stored as Integer objects under fixed keys, so callers read them back
			// with these names and cast the values.
			properties.put("LAST_SCAN_SUCCESS_COUNT", new Integer(successCount));
			properties.put("LAST_SCAN_FAILURE_COUNT", new Integer(failureCount));
			properties.put("LAST_SCAN_TOTAL_COUNT", new Integer(totalCount));
		}
		catch (final Exception excep)
		{
			// The exception is only printed, and the method still returns the empty Properties.
			excep.printStackTrace();
		}
		return properties;
	}
}
