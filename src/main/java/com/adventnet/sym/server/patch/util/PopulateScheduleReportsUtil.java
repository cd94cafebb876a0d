/*
 * Moves saved scheduled reports off three old report ids and onto one combined report id, for
 * three separate groups of ids. Each public method handles one group and reads
 * ScheduleRepToReportRel rows sorted by TASK_ID. It rewrites the first row of each task to the new
 * id, and the saved filter linked to that scheduled report is repointed, renamed and given an
 * extra criterion. When no filter is linked, the criterion is attached to the scheduled report
 * itself. Leftover rows that still carry an old id are then deleted. The methods share only the
 * logger and each catches and logs its own exceptions, so they can be called in any order.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.internal.UniqueValueHolder;

import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Stateless apart from the logger, so one shared instance serves every caller.
 */
public class PopulateScheduleReportsUtil {

	private Logger viewFilterLogger = Logger.getLogger(getClass().getName());
	/**
	 * Holds the lazily created shared instance, and it stays null until getInstance first runs.
	 */
	protected static PopulateScheduleReportsUtil populateScheduleReportsUtil = null;
	
	/**
	 * Creates the instance on the first call and returns the same one after that. The check and
	 * the assignment are not synchronized.
	 */
	public static PopulateScheduleReportsUtil getInstance() {
		if (populateScheduleReportsUtil == null) {
			populateScheduleReportsUtil = new PopulateScheduleReportsUtil();
		}
		return populateScheduleReportsUtil;
	}
	
	/**
	 * Handles the group with old ids 17257, 17258 and 17259, and moves them to 17262. The steps
	 * are: select the old rows, migrate one row per task, then delete what is left. Any exception
	 * stops the loop and is logged. Tasks already written keep their changes, because every task
	 * is persisted as it is processed, but the final delete is skipped.
	 */
	public void saveEachDetailedViewScheduledReports() {
		viewFilterLogger.info("Inside saveEachDetailedViewScheduledReports to fetch saved Scheduled Reports of detailed views. ");
		try {
			SelectQueryImpl scheduledReportsQuery = new SelectQueryImpl(
					Table.getTable("ScheduleRepToReportRel"));
			scheduledReportsQuery.addSelectColumn(new Column(
					(String) null, "*"));
			// The ascending TASK_ID sort is required. The loop only remembers the previous task
			// id, so rows of one task must be adjacent. If they were interleaved, the same task
			// would be migrated more than once.
			SortColumn orderbyTask = new SortColumn(
					Column.getColumn("ScheduleRepToReportRel", "TASK_ID"), true);
			scheduledReportsQuery.addSortColumn(orderbyTask);

			Criteria applicableViewCrit = new Criteria(new Column("ScheduleRepToReportRel", "REPORT_ID"),
					17257L, QueryConstants.EQUAL);
			Criteria missingViewCrit = new Criteria(new Column("ScheduleRepToReportRel", "REPORT_ID"),
					17258L, QueryConstants.EQUAL);
			Criteria installedViewCrit = new Criteria(new Column("ScheduleRepToReportRel", "REPORT_ID"),
					17259L, QueryConstants.EQUAL);
			// Selects only rows whose REPORT_ID is one of the three old ids, so rows already
			// carrying the new id are never picked up again.
			Criteria viewCrit = applicableViewCrit.or(missingViewCrit).or(installedViewCrit);
			
			scheduledReportsQuery.setCriteria(viewCrit);
			DataObject scheduledReportsListDo = DataAccess
					.get(scheduledReportsQuery);
			// With no old rows the loop is skipped, but the delete below still runs and matches
			// nothing.
			if (scheduledReportsListDo != null && !scheduledReportsListDo.isEmpty()) {
				Iterator scheduledReportsItr = scheduledReportsListDo.getRows("ScheduleRepToReportRel");
				// Task id of the last migrated row. It starts as null, so the first row always
				// qualifies.
				Long prevtaskId = null;
				while (scheduledReportsItr.hasNext()) {
					// Fresh container for each task. It collects only the new criterion rows for
					// that task and is written by DataAccess.add at the end of the iteration.
					WritableDataObject writableDataObject1 = new WritableDataObject();
			
					Row scheduledReportsRow = (Row) scheduledReportsItr.next();
					Long scheduleReportId = (Long) scheduledReportsRow
							.get("SCHEDULE_REP_ID");
					Long reportId = (Long) scheduledReportsRow.get("REPORT_ID");
					// The condition below reduces to "no previous task, or this task differs from
					// the previous one". Trace with sorted rows (task 5, 17258), (task 5, 17259),
					// (task 7, 17257): row one migrates and prevtaskId becomes 5. Row two is
					// skipped and keeps 17259, so the final delete removes it. Row three migrates
					// because 7 differs from 5.
					Long taskId = (Long) scheduledReportsRow.get("TASK_ID");
					// only the first row of each task is migrated
					if (prevtaskId == null
							|| prevtaskId != null
							&& (prevtaskId == null || !prevtaskId
									.equals(taskId))) {
						// ScheduleRepToReportRel entry update
						scheduledReportsRow.set("REPORT_ID", 17262L);
						// Once REPORT_ID holds the new id, this row no longer matches the delete
						// criteria at the end, so it survives while the other rows of the task are
						// removed.
						scheduledReportsListDo.updateRow(scheduledReportsRow); // one
																				// time
																				// update
																				// of
																				// ScheduleRepToReportRel
						prevtaskId = taskId;
						// Looks up the saved filter linked to this scheduled report. The inner
						// joins return it only if both its mapping row and its details row exist,
						// and otherwise the else branch is taken.
						SelectQueryImpl srFilterQuery = new SelectQueryImpl(Table.getTable("SRToFilterRel"));
						Join filterMappingJoin = new Join("SRToFilterRel", "DCViewFilterMapping", 
										new String[] {"FILTER_ID"},  new String[] {"FILTER_ID"}, Join.INNER_JOIN);
						Join filterDetailsJoin = new Join("SRToFilterRel", "DCViewFilterDetails", 
									new String[] {"FILTER_ID"},  new String[] {"FILTER_ID"}, Join.INNER_JOIN);
						srFilterQuery.addJoin(filterMappingJoin);
						srFilterQuery.addJoin(filterDetailsJoin);
						srFilterQuery.addSelectColumn(new Column((String) null, "*"));
						Criteria srIdCriteria = new Criteria(new Column("SRToFilterRel","SCHEDULE_REP_ID"), scheduleReportId, QueryConstants.EQUAL);
						srFilterQuery.setCriteria(srIdCriteria);
						DataObject srFilterListDo = DataAccess.get(srFilterQuery);
						if(srFilterListDo != null && !srFilterListDo.isEmpty()) {
							// getRow returns a single row per table, so only one linked filter is
							// rewritten for each scheduled report.
							Row srFiltersRow = srFilterListDo.getRow("SRToFilterRel");
							Long filterId = (Long) srFiltersRow.get("FILTER_ID");
							// DCViewFilterMapping table entry update
							Row filterMappingRow = srFilterListDo.getRow("DCViewFilterMapping");
							// Repoints the filter at the combined view so it keeps working after
							// the report id change.
							filterMappingRow.set("VIEW_ID", 17262L);
							// DCViewFilterDetails table entry update
							Row filterDetailsRow = srFilterListDo.getRow("DCViewFilterDetails");
							String filterName = (String) filterDetailsRow.get("FILTER_NAME");
							String oldName = filterName;
							// Appends a suffix that depends on the old report, which keeps the
							// formerly separate filters distinguishable under one view. For
							// example, "Weekly" with report 17258 becomes "Weekly Missing Detailed
							// Filter". A null name would become "null" plus the suffix.
							if (reportId == 17257L) {
								filterName = filterName + " Applicable Detailed Filter";
							} else if (reportId == 17258L) {
								filterName = filterName + " Missing Detailed Filter";
							} else if (reportId == 17259L) {
								filterName = filterName + " Installed Detailed Filter";
							}
							filterDetailsRow.set("FILTER_NAME", filterName);
							viewFilterLogger.info("saveEachDetailedViewScheduledReports : " + oldName +" --> "+filterName);
							// The rows are only marked as changed in the fetched object here. They
							// are written to the database by DataAccess.update further down.
							srFilterListDo.updateRow(filterMappingRow);
							srFilterListDo.updateRow(filterDetailsRow);
							// Report 17257 gets only the rename and the view change. The other two
							// old ids also get an equality criterion on the PATCH_STATUS column of
							// the new view.
							if (reportId != 17257L) {
								// ViewToCRColumnsRel column id fetch to add in DCViewFilterCriteria
								SelectQueryImpl viewColumnsQuery = new SelectQueryImpl(Table.getTable("ViewToCRColumnsRel"));
								Join filterDetailsJoin1 = new Join("ViewToCRColumnsRel","CRColumns",
										 new String[] {"COLUMN_ID"},  new String[] {"COLUMN_ID"}, Join.INNER_JOIN);
								viewColumnsQuery.addJoin(filterDetailsJoin1);
								viewColumnsQuery.addSelectColumn(new Column((String) null, "*"));
								Criteria viewCrit1 = new Criteria(new Column("ViewToCRColumnsRel", "VIEW_ID"),
										17262L, QueryConstants.EQUAL);
								Criteria displayCrit = new Criteria(new Column("CRColumns", "DISPLAY_NAME"),
										"dc.common.PATCH_STATUS", QueryConstants.EQUAL);
								viewCrit1 = viewCrit1.and(displayCrit);
								viewColumnsQuery.setCriteria(viewCrit1);
								// Finds the column id of the combined view whose display name is
								// "dc.common.PATCH_STATUS". If nothing matches, col stays null and
								// the criterion is stored with a null COLUMN_ID.
								DataObject filterListDo = DataAccess.get(viewColumnsQuery);
								Long col = null;
								if (filterListDo != null && !filterListDo.isEmpty()) {
								Row viewColumns = filterListDo.getRow("CRColumns");
								col = (Long) viewColumns.get("COLUMN_ID");
								}
								Row criteriaColumnDetails = new Row("CriteriaColumnDetails");
								criteriaColumnDetails.set("COLUMN_ID",col);
								criteriaColumnDetails.set("COMPARATOR", "equal");
								criteriaColumnDetails.set("LOGICAL_OPERATOR", 1);
								// Integer.MAX_VALUE is the largest int, so any ascending sort on
								// CRITERIA_ORDER places this criterion after the existing ones.
								criteriaColumnDetails.set("CRITERIA_ORDER", Integer.MAX_VALUE);
								// The old report id is carried over as a search value: 17258 gives
								// "202" and 17259 gives "201".
								if (reportId == 17258L) {
									criteriaColumnDetails.set("SEARCH_VALUE", "202");
								} else if (reportId == 17259L) {
									criteriaColumnDetails.set("SEARCH_VALUE", "201");
								}
								writableDataObject1.addRow(criteriaColumnDetails);
								// CRITERIA_COLUMN_ID is not set by hand, and the cast shows it
								// holds a UniqueValueHolder until the row is stored. Reusing that
								// holder in the link row ties both rows to the same generated id
								// when the container is added.
								UniqueValueHolder criteriaIdUVH = (UniqueValueHolder) criteriaColumnDetails.get("CRITERIA_COLUMN_ID");
								Row dcViewCriteriaRow = new Row("DCViewFilterCriteria");
								dcViewCriteriaRow.set("CRITERIA_COLUMN_ID", criteriaIdUVH);
								dcViewCriteriaRow.set("FILTER_ID", filterId);
								writableDataObject1.addRow(dcViewCriteriaRow);
							}
							// Writes the pending view and name changes of the filter rows, before
							// the new criterion rows are added.
							DataAccess.update(srFilterListDo);
						} else {
							// No linked filter exists, so the criterion is attached to the
							// scheduled report through SRToCriteriaRel instead of through a
							// filter. As before, 17257 gets no criterion.
							if (reportId != 17257L) {
								// Fetch SRToCriteriaRel rows of the scheduled report
								srFilterQuery = new SelectQueryImpl(Table.getTable("SRToCriteriaRel"));
								srFilterQuery.addSelectColumn(new Column((String) null, "*"));
								srIdCriteria = new Criteria(new Column("SRToCriteriaRel", "SCHEDULE_REP_ID"), scheduleReportId, QueryConstants.EQUAL);
								srFilterQuery.setCriteria(srIdCriteria);
								// The result of this lookup is not read afterwards. The criterion
								// rows are built from scratch below.
								srFilterListDo = DataAccess.get(srFilterQuery);
								
								// ViewToCRColumnsRel column id fetch to add in CriteriaColumnDetails
								SelectQueryImpl viewColumnsQuery = new SelectQueryImpl(Table.getTable("ViewToCRColumnsRel"));
								Join filterDetailsJoin1 = new Join("ViewToCRColumnsRel","CRColumns",
										new String[] {"COLUMN_ID"},  new String[] {"COLUMN_ID"}, Join.INNER_JOIN);
								viewColumnsQuery.addJoin(filterDetailsJoin1);
								viewColumnsQuery.addSelectColumn(new Column((String) null, "*"));
								Criteria viewCrit1 = new Criteria(new Column("ViewToCRColumnsRel", "VIEW_ID"),
										17262L, QueryConstants.EQUAL);
								Criteria displayCrit = new Criteria(new Column("CRColumns", "DISPLAY_NAME"),
										"dc.common.PATCH_STATUS", QueryConstants.EQUAL);
								viewCrit1 = viewCrit1.and(displayCrit);
								viewColumnsQuery.setCriteria(viewCrit1);
								DataObject filterListDo = DataAccess.get(viewColumnsQuery);
								Long col = null;
								if (filterListDo != null && !filterListDo.isEmpty()) {
								Row viewColumns = filterListDo.getRow("CRColumns");
								col = (Long) viewColumns.get("COLUMN_ID");
								}
								Row criteriaColumnDetails = new Row("CriteriaColumnDetails");
								criteriaColumnDetails.set("COLUMN_ID",col);
								criteriaColumnDetails.set("COMPARATOR", "equal");
								criteriaColumnDetails.set("LOGICAL_OPERATOR", 1);
								criteriaColumnDetails.set("CRITERIA_ORDER", Integer.MAX_VALUE);
								
								if (reportId == 17258L) {
									criteriaColumnDetails.set("SEARCH_VALUE", "202");
								} else if (reportId == 17259L) {
									criteriaColumnDetails.set("SEARCH_VALUE", "201");
								}
								writableDataObject1.addRow(criteriaColumnDetails);
								// Same placeholder technique as in the filter branch, but here the
								// link row points at the scheduled report id instead of a filter
								// id.
								UniqueValueHolder criteriaIdUVH = (UniqueValueHolder) criteriaColumnDetails.get("CRITERIA_COLUMN_ID");
								Row srCriteriaRow = new Row("SRToCriteriaRel");
								srCriteriaRow.set("CRITERIA_COLUMN_ID", criteriaIdUVH);
								srCriteriaRow.set("SCHEDULE_REP_ID", scheduleReportId);
								writableDataObject1.addRow(srCriteriaRow);
							}
						}
						// Writes the whole fetched object, including this task's new REPORT_ID. It
						// then adds the criterion rows, so the changes of each task are persisted
						// before the next row is read.
						DataAccess.update(scheduledReportsListDo);
						DataAccess.add(writableDataObject1);
					}
				}
			}
			// Delete the old report entries from ScheduleRepToReportRel
			Criteria delCrit = new Criteria(new Column("ScheduleRepToReportRel", "REPORT_ID"), 17257L, QueryConstants.EQUAL);
				   // The rebuilt criteria match every row still holding an old id. By now these
				   // are only the non-first rows of each migrated task.
				   delCrit = delCrit.or(new Column("ScheduleRepToReportRel", "REPORT_ID"), 17258L, QueryConstants.EQUAL);
			       delCrit = delCrit.or(new Column("ScheduleRepToReportRel", "REPORT_ID"), 17259L, QueryConstants.EQUAL);
			// Runs after the loop and deletes the rows directly in the database, not through the
			// fetched object.
			DataAccess.delete(delCrit); 
		} catch (Exception exception) {
			viewFilterLogger.severe("Exception while Fetching Saved Scheduled Reports List of detailed views:" + exception+ "::"
							+ exception.getLocalizedMessage());
		}
	}
	
	/**
	 * Same migration for the group with old ids 17254, 17255 and 17256, which become 17261. Here
	 * 17256 is the id that gets no criterion, and the filter name suffixes end in "System Filter".
	 */
	public void saveEachComputerViewScheduledReports() {
		viewFilterLogger.info("Inside saveEachComputerViewScheduledReports to fetch saved Scheduled Reports of computer views. ");
		try {
			SelectQueryImpl scheduledReportsQuery = new SelectQueryImpl(
					Table.getTable("ScheduleRepToReportRel"));
			scheduledReportsQuery.addSelectColumn(new Column(
					(String) null, "*"));
			SortColumn orderbyTask = new SortColumn(
					Column.getColumn("ScheduleRepToReportRel", "TASK_ID"), true);
			scheduledReportsQuery.addSortColumn(orderbyTask);

			Criteria applicableViewCrit = new Criteria(new Column("ScheduleRepToReportRel", "REPORT_ID"),
					17256L, QueryConstants.EQUAL);
			Criteria missingViewCrit = new Criteria(new Column("ScheduleRepToReportRel", "REPORT_ID"),
					17254L, QueryConstants.EQUAL);
			Criteria installedViewCrit = new Criteria(new Column("ScheduleRepToReportRel", "REPORT_ID"),
					17255L, QueryConstants.EQUAL);
			// Selects rows with any of the three old ids, ordered by task as in the detailed-view
			// method.
			Criteria viewCrit = applicableViewCrit.or(missingViewCrit).or(installedViewCrit);
			
			scheduledReportsQuery.setCriteria(viewCrit);
			DataObject scheduledReportsListDo = DataAccess
					.get(scheduledReportsQuery);
			if (scheduledReportsListDo != null && !scheduledReportsListDo.isEmpty()) {
				Iterator scheduledReportsItr = scheduledReportsListDo.getRows("ScheduleRepToReportRel");
				Long prevtaskId = null;
				while (scheduledReportsItr.hasNext()) {
					WritableDataObject writableDataObject1 = new WritableDataObject();
			
					Row scheduledReportsRow = (Row) scheduledReportsItr.next();
					Long scheduleReportId = (Long) scheduledReportsRow
							.get("SCHEDULE_REP_ID");
					Long reportId = (Long) scheduledReportsRow.get("REPORT_ID");
					Long taskId = (Long) scheduledReportsRow.get("TASK_ID");
					// only the first row of each task is migrated
					if (prevtaskId == null
							|| prevtaskId != null
							&& (prevtaskId == null || !prevtaskId
									.equals(taskId))) {
						// ScheduleRepToReportRel entry update
						scheduledReportsRow.set("REPORT_ID", 17261L);
						// The new REPORT_ID 17261 takes this row out of the delete criteria at the
						// end, while the other rows of the same task still match them.
						scheduledReportsListDo.updateRow(scheduledReportsRow); // one
																				// time
																				// update
																				// of
																				// ScheduleRepToReportRel
						prevtaskId = taskId;
						SelectQueryImpl srFilterQuery = new SelectQueryImpl(Table.getTable("SRToFilterRel"));
						Join filterMappingJoin = new Join("SRToFilterRel", "DCViewFilterMapping", 
										new String[] {"FILTER_ID"},  new String[] {"FILTER_ID"}, Join.INNER_JOIN);
						Join filterDetailsJoin = new Join("SRToFilterRel", "DCViewFilterDetails", 
									new String[] {"FILTER_ID"},  new String[] {"FILTER_ID"}, Join.INNER_JOIN);
						srFilterQuery.addJoin(filterMappingJoin);
						srFilterQuery.addJoin(filterDetailsJoin);
						srFilterQuery.addSelectColumn(new Column((String) null, "*"));
						Criteria srIdCriteria = new Criteria(new Column("SRToFilterRel","SCHEDULE_REP_ID"), scheduleReportId, QueryConstants.EQUAL);
						srFilterQuery.setCriteria(srIdCriteria);
						DataObject srFilterListDo = DataAccess.get(srFilterQuery);
						// Taken only when the scheduled report has a filter with both a mapping
						// row and a details row, because both joins are inner joins.
						if(srFilterListDo != null && !srFilterListDo.isEmpty()) {
							Row srFiltersRow = srFilterListDo.getRow("SRToFilterRel");
							Long filterId = (Long) srFiltersRow.get("FILTER_ID");
							// DCViewFilterMapping table entry update
							Row filterMappingRow = srFilterListDo.getRow("DCViewFilterMapping");
							filterMappingRow.set("VIEW_ID", 17261L);
							// DCViewFilterDetails table entry update
							Row filterDetailsRow = srFilterListDo.getRow("DCViewFilterDetails");
							String filterName = (String) filterDetailsRow.get("FILTER_NAME");
							String oldName = filterName; 
							// The suffix depends on the old id. For example, "Daily" with 17254
							// becomes "Daily Missing System Filter".
							if (reportId == 17256L) {
								filterName = filterName + " Applicable System Filter";
							} else if (reportId == 17255L) {
								filterName = filterName + " Installed System Filter";
							} else if (reportId == 17254L) {
								filterName = filterName + " Missing System Filter";
							}
							filterDetailsRow.set("FILTER_NAME", filterName);
							viewFilterLogger.info("saveEachComputerViewScheduledReports : " + oldName +" --> "+filterName);
							srFilterListDo.updateRow(filterMappingRow);
							srFilterListDo.updateRow(filterDetailsRow);
							// Only 17254 and 17255 get a PATCH_STATUS criterion here, looked up on
							// view 17261.
							if (reportId != 17256L) {
								// ViewToCRColumnsRel column id fetch to add in DCViewFilterCriteria
								SelectQueryImpl viewColumnsQuery = new SelectQueryImpl(Table.getTable("ViewToCRColumnsRel"));
								Join filterDetailsJoin1 = new Join("ViewToCRColumnsRel","CRColumns",
										 new String[] {"COLUMN_ID"},  new String[] {"COLUMN_ID"}, Join.INNER_JOIN);
								viewColumnsQuery.addJoin(filterDetailsJoin1);
								viewColumnsQuery.addSelectColumn(new Column((String) null, "*"));
								Criteria viewCrit1 = new Criteria(new Column("ViewToCRColumnsRel", "VIEW_ID"),
										17261L, QueryConstants.EQUAL);
								Criteria displayCrit = new Criteria(new Column("CRColumns", "DISPLAY_NAME"),
										"dc.common.PATCH_STATUS", QueryConstants.EQUAL);
								viewCrit1 = viewCrit1.and(displayCrit);
								viewColumnsQuery.setCriteria(viewCrit1);
								DataObject filterListDo = DataAccess.get(viewColumnsQuery);
								Long col = null;
								if (filterListDo != null && !filterListDo.isEmpty()) {
								Row viewColumns = filterListDo.getRow("CRColumns");
								col = (Long) viewColumns.get("COLUMN_ID");
								}
								Row criteriaColumnDetails = new Row("CriteriaColumnDetails");
								criteriaColumnDetails.set("COLUMN_ID",col);
								criteriaColumnDetails.set("COMPARATOR", "equal");
								criteriaColumnDetails.set("LOGICAL_OPERATOR", 1);
								criteriaColumnDetails.set("CRITERIA_ORDER", Integer.MAX_VALUE);
								// The search values mirror the detailed-view method: 17254 gives
								// "202" and 17255 gives "201".
								if (reportId == 17254L) {
									criteriaColumnDetails.set("SEARCH_VALUE", "202");
								} else if (reportId == 17255L) {
									criteriaColumnDetails.set("SEARCH_VALUE", "201");
								}
								writableDataObject1.addRow(criteriaColumnDetails);
								// The placeholder id links the new criterion to the existing
								// filter through DCViewFilterCriteria once the container is added.
								UniqueValueHolder criteriaIdUVH = (UniqueValueHolder) criteriaColumnDetails.get("CRITERIA_COLUMN_ID");
								Row dcViewCriteriaRow = new Row("DCViewFilterCriteria");
								dcViewCriteriaRow.set("CRITERIA_COLUMN_ID", criteriaIdUVH);
								dcViewCriteriaRow.set("FILTER_ID", filterId);
								writableDataObject1.addRow(dcViewCriteriaRow);
							}
							DataAccess.update(srFilterListDo);
						} else {
							// No filter is linked, so for 17254 and 17255 a criterion is tied to
							// the scheduled report through SRToCriteriaRel.
							if (reportId != 17256L) {
								// Fetch SRToCriteriaRel rows of the scheduled report
								srFilterQuery = new SelectQueryImpl(Table.getTable("SRToCriteriaRel"));
								srFilterQuery.addSelectColumn(new Column((String) null, "*"));
								srIdCriteria = new Criteria(new Column("SRToCriteriaRel", "SCHEDULE_REP_ID"), scheduleReportId, QueryConstants.EQUAL);
								srFilterQuery.setCriteria(srIdCriteria);
								srFilterListDo = DataAccess.get(srFilterQuery);
								
								// ViewToCRColumnsRel column id fetch to add in CriteriaColumnDetails
								SelectQueryImpl viewColumnsQuery = new SelectQueryImpl(Table.getTable("ViewToCRColumnsRel"));
								Join filterDetailsJoin1 = new Join("ViewToCRColumnsRel","CRColumns",
										new String[] {"COLUMN_ID"},  new String[] {"COLUMN_ID"}, Join.INNER_JOIN);
								viewColumnsQuery.addJoin(filterDetailsJoin1);
								viewColumnsQuery.addSelectColumn(new Column((String) null, "*"));
								Criteria viewCrit1 = new Criteria(new Column("ViewToCRColumnsRel", "VIEW_ID"),
										17261L, QueryConstants.EQUAL);
								Criteria displayCrit = new Criteria(new Column("CRColumns", "DISPLAY_NAME"),
										"dc.common.PATCH_STATUS", QueryConstants.EQUAL);
								viewCrit1 = viewCrit1.and(displayCrit);
								viewColumnsQuery.setCriteria(viewCrit1);
								DataObject filterListDo = DataAccess.get(viewColumnsQuery);
								Long col = null;
								if (filterListDo != null && !filterListDo.isEmpty()) {
								Row viewColumns = filterListDo.getRow("CRColumns");
								col = (Long) viewColumns.get("COLUMN_ID");
								}
								Row criteriaColumnDetails = new Row("CriteriaColumnDetails");
								criteriaColumnDetails.set("COLUMN_ID",col);
								criteriaColumnDetails.set("COMPARATOR", "equal");
								criteriaColumnDetails.set("LOGICAL_OPERATOR", 1);
								criteriaColumnDetails.set("CRITERIA_ORDER", Integer.MAX_VALUE);
								
								if (reportId == 17254L) {
									criteriaColumnDetails.set("SEARCH_VALUE", "202");
								} else if (reportId == 17255L) {
									criteriaColumnDetails.set("SEARCH_VALUE", "201");
								}
								writableDataObject1.addRow(criteriaColumnDetails);
								UniqueValueHolder criteriaIdUVH = (UniqueValueHolder) criteriaColumnDetails.get("CRITERIA_COLUMN_ID");
								Row srCriteriaRow = new Row("SRToCriteriaRel");
								srCriteriaRow.set("CRITERIA_COLUMN_ID", criteriaIdUVH);
								srCriteriaRow.set("SCHEDULE_REP_ID", scheduleReportId);
								writableDataObject1.addRow(srCriteriaRow);
							}
						}
						// Persists this task's report id change and filter edits, then its new
						// criterion rows, before moving to the next row.
						DataAccess.update(scheduledReportsListDo);
						DataAccess.add(writableDataObject1);
					}
				}
			}
			// Delete the old report entries from ScheduleRepToReportRel
			Criteria delCrit = new Criteria(new Column("ScheduleRepToReportRel", "REPORT_ID"), 17254L, QueryConstants.EQUAL);
				   delCrit = delCrit.or(new Column("ScheduleRepToReportRel", "REPORT_ID"), 17255L, QueryConstants.EQUAL);
				   delCrit = delCrit.or(new Column("ScheduleRepToReportRel", "REPORT_ID"), 17256L, QueryConstants.EQUAL);
			DataAccess.delete(delCrit); 
		} catch (Exception exception) {
			// Only the message is logged. Work already persisted for earlier tasks stays in place,
			// and the delete above is skipped.
			viewFilterLogger.severe("Exception while Fetching Saved Scheduled Reports List of computer views:" + exception + "::"
							+ exception.getLocalizedMessage());
		}
	}
	
	/**
	 * Migrates the group with old ids 15010, 15011 and 15012 into 15009. Unlike the other two
	 * methods, each of the three old ids gets a criterion, which is built on the column whose
	 * display name is "dc.patch.xml.Health". This method also prints the stack trace on failure.
	 */
	public void saveEachSystemHealthViewScheduledReports() {
		viewFilterLogger.info("Inside saveEachSystemHealthViewScheduledReports to fetch saved Scheduled Reports of health systems. ");
		try {
			SelectQueryImpl scheduledReportsQuery = new SelectQueryImpl(
					Table.getTable("ScheduleRepToReportRel"));
			scheduledReportsQuery.addSelectColumn(new Column(
					(String) null, "*"));
			SortColumn orderbyTask = new SortColumn(
					Column.getColumn("ScheduleRepToReportRel", "TASK_ID"), true);
			scheduledReportsQuery.addSortColumn(orderbyTask);

			Criteria healthyCrit = new Criteria(new Column("ScheduleRepToReportRel", "REPORT_ID"),
					15010L, QueryConstants.EQUAL);
			Criteria vulCrit = new Criteria(new Column("ScheduleRepToReportRel", "REPORT_ID"),
					15011L, QueryConstants.EQUAL);
			Criteria highlyVulCrit = new Criteria(new Column("ScheduleRepToReportRel", "REPORT_ID"),
					15012L, QueryConstants.EQUAL);
			// Every row returned by this query carries one of the three ids that the criterion
			// branches test for.
			Criteria viewCrit = healthyCrit.or(vulCrit).or(highlyVulCrit);
			scheduledReportsQuery.setCriteria(viewCrit);
			DataObject scheduledReportsListDo = DataAccess
					.get(scheduledReportsQuery);
			if (scheduledReportsListDo != null && !scheduledReportsListDo.isEmpty()) {
				Iterator scheduledReportsItr = scheduledReportsListDo.getRows("ScheduleRepToReportRel");
				Long prevtaskId = null;
				while (scheduledReportsItr.hasNext()) {
					WritableDataObject writableDataObject1 = new WritableDataObject();
					Row scheduledReportsRow = (Row) scheduledReportsItr.next();
					Long scheduleReportId = (Long) scheduledReportsRow
							.get("SCHEDULE_REP_ID");
					Long reportId = (Long) scheduledReportsRow.get("REPORT_ID");
					Long taskId = (Long) scheduledReportsRow.get("TASK_ID");
					// only the first row of each task is migrated
					if (prevtaskId == null
							|| prevtaskId != null
							&& (prevtaskId == null || !prevtaskId
									.equals(taskId))) {
						// ScheduleRepToReportRel entry update
						scheduledReportsRow.set("REPORT_ID", 15009L);
						// Moves the first row of each task to 15009. Any later row of the same
						// task keeps its old id and is removed by the final delete.
						scheduledReportsListDo.updateRow(scheduledReportsRow); // one
																				// time
																				// update
																				// of
																				// ScheduleRepToReportRel
						prevtaskId = taskId;
						SelectQueryImpl srFilterQuery = new SelectQueryImpl(Table.getTable("SRToFilterRel"));
						Join filterMappingJoin = new Join("SRToFilterRel", "DCViewFilterMapping", 
										new String[] {"FILTER_ID"},  new String[] {"FILTER_ID"}, Join.INNER_JOIN);
						Join filterDetailsJoin = new Join("SRToFilterRel", "DCViewFilterDetails", 
									new String[] {"FILTER_ID"},  new String[] {"FILTER_ID"}, Join.INNER_JOIN);
						srFilterQuery.addJoin(filterMappingJoin);
						srFilterQuery.addJoin(filterDetailsJoin);
						srFilterQuery.addSelectColumn(new Column((String) null, "*"));
						Criteria srIdCriteria = new Criteria(new Column("SRToFilterRel","SCHEDULE_REP_ID"), scheduleReportId, QueryConstants.EQUAL);
						srFilterQuery.setCriteria(srIdCriteria);
						DataObject srFilterListDo = DataAccess.get(srFilterQuery);
						if(srFilterListDo != null && !srFilterListDo.isEmpty()) {
							Row srFiltersRow = srFilterListDo.getRow("SRToFilterRel");
							Long filterId = (Long) srFiltersRow.get("FILTER_ID");
							// DCViewFilterMapping table entry update
							Row filterMappingRow = srFilterListDo.getRow("DCViewFilterMapping");
							// Repoints the linked filter at view 15009 before its name and
							// criterion are adjusted.
							filterMappingRow.set("VIEW_ID", 15009L);
							// DCViewFilterDetails table entry update
							Row filterDetailsRow = srFilterListDo.getRow("DCViewFilterDetails");
							String filterName = (String) filterDetailsRow.get("FILTER_NAME");
							String oldName = filterName;
							// Suffix example: a filter named "Servers" on report 15012 becomes
							// "Servers Highly Vulnerable System Filter".
							if (reportId == 15010L) {
								filterName = filterName + " Healthy System Filter";
							} else if (reportId == 15011L) {
								filterName = filterName + " Vulnerable System Filter";
							} else if (reportId == 15012L) {
								filterName = filterName + " Highly Vulnerable System Filter";
							}
							filterDetailsRow.set("FILTER_NAME", filterName);
							viewFilterLogger.info("saveEachSystemHealthViewScheduledReports : " + oldName + " --> "+ filterName);
							srFilterListDo.updateRow(filterMappingRow);
							srFilterListDo.updateRow(filterDetailsRow);
							// Covers every old id of this group, so each migrated filter gets a
							// health criterion. In the other methods one id is left out.
							if (reportId == 15010L || reportId == 15011L || reportId == 15012L) {
								// ViewToCRColumnsRel column id fetch to add in DCViewFilterCriteria
								SelectQueryImpl viewColumnsQuery = new SelectQueryImpl(Table.getTable("ViewToCRColumnsRel"));
								Join filterDetailsJoin1 = new Join("ViewToCRColumnsRel","CRColumns",
										 new String[] {"COLUMN_ID"},  new String[] {"COLUMN_ID"}, Join.INNER_JOIN);
								viewColumnsQuery.addJoin(filterDetailsJoin1);
								viewColumnsQuery.addSelectColumn(new Column((String) null, "*"));
								
								Criteria viewCrit1 = new Criteria(new Column("ViewToCRColumnsRel", "VIEW_ID"),
										15009L, QueryConstants.EQUAL);
								Criteria displayCrit = new Criteria(new Column("CRColumns", "DISPLAY_NAME"),
										"dc.patch.xml.Health", QueryConstants.EQUAL);
								viewCrit1 = viewCrit1.and(displayCrit);
								viewColumnsQuery.setCriteria(viewCrit1);
								// If no column with display name "dc.patch.xml.Health" exists on
								// view 15009, col stays null and the criterion row is stored with
								// a null COLUMN_ID.
								DataObject filterListDo = DataAccess.get(viewColumnsQuery);
								Long col = null;
								if (filterListDo != null && !filterListDo.isEmpty()) {
								Row viewColumns = filterListDo.getRow("CRColumns");
								col = (Long) viewColumns.get("COLUMN_ID");
								}
								Row criteriaColumnDetails = new Row("CriteriaColumnDetails");
								criteriaColumnDetails.set("COLUMN_ID",col);
								criteriaColumnDetails.set("COMPARATOR", "equal");
								criteriaColumnDetails.set("LOGICAL_OPERATOR", 1);
								criteriaColumnDetails.set("CRITERIA_ORDER", Integer.MAX_VALUE);
								// Maps the old ids in order to search values "1", "2" and "3".
								if (reportId == 15010L) {
									criteriaColumnDetails.set("SEARCH_VALUE", "1");
								} else if (reportId == 15011L) {
									criteriaColumnDetails.set("SEARCH_VALUE", "2");
								} else if (reportId == 15012L) {
									criteriaColumnDetails.set("SEARCH_VALUE", "3");
								}
								writableDataObject1.addRow(criteriaColumnDetails);
								// Placeholder for the generated criteria id, shared with the
								// DCViewFilterCriteria link row so that both resolve to one value
								// when added.
								UniqueValueHolder criteriaIdUVH = (UniqueValueHolder) criteriaColumnDetails.get("CRITERIA_COLUMN_ID");
								Row dcViewCriteriaRow = new Row("DCViewFilterCriteria");
								dcViewCriteriaRow.set("CRITERIA_COLUMN_ID", criteriaIdUVH);
								dcViewCriteriaRow.set("FILTER_ID", filterId);
								writableDataObject1.addRow(dcViewCriteriaRow);
							}
							// Stores the filter mapping and details edits. The new criterion rows
							// are written after the if-else, together with the report row update.
							DataAccess.update(srFilterListDo);
						} else {
								// Fetch SRToCriteriaRel rows of the scheduled report
								srFilterQuery = new SelectQueryImpl(Table.getTable("SRToCriteriaRel"));
								srFilterQuery.addSelectColumn(new Column((String) null, "*"));
								srIdCriteria = new Criteria(new Column("SRToCriteriaRel", "SCHEDULE_REP_ID"), scheduleReportId, QueryConstants.EQUAL);
								srFilterQuery.setCriteria(srIdCriteria);
								srFilterListDo = DataAccess.get(srFilterQuery);
								
								// ViewToCRColumnsRel column id fetch to add in CriteriaColumnDetails
								SelectQueryImpl viewColumnsQuery = new SelectQueryImpl(Table.getTable("ViewToCRColumnsRel"));
								Join filterDetailsJoin1 = new Join("ViewToCRColumnsRel","CRColumns",
										new String[] {"COLUMN_ID"},  new String[] {"COLUMN_ID"}, Join.INNER_JOIN);
								viewColumnsQuery.addJoin(filterDetailsJoin1);
								viewColumnsQuery.addSelectColumn(new Column((String) null, "*"));
								Criteria viewCrit1 = new Criteria(new Column("ViewToCRColumnsRel", "VIEW_ID"),
										15009L, QueryConstants.EQUAL);
								Criteria displayCrit = new Criteria(new Column("CRColumns", "DISPLAY_NAME"),
										"dc.patch.xml.Health", QueryConstants.EQUAL);
								viewCrit1 = viewCrit1.and(displayCrit);
								viewColumnsQuery.setCriteria(viewCrit1);
								DataObject filterListDo = DataAccess.get(viewColumnsQuery);
								Long col = null;
								if (filterListDo != null && !filterListDo.isEmpty()) {
								Row viewColumns = filterListDo.getRow("CRColumns");
								col = (Long) viewColumns.get("COLUMN_ID");
								}
								Row criteriaColumnDetails = new Row("CriteriaColumnDetails");
								criteriaColumnDetails.set("COLUMN_ID",col);
								criteriaColumnDetails.set("COMPARATOR", "equal");
								criteriaColumnDetails.set("LOGICAL_OPERATOR", 1);
								criteriaColumnDetails.set("CRITERIA_ORDER", Integer.MAX_VALUE);
								
								if (reportId == 15010L) {
									criteriaColumnDetails.set("SEARCH_VALUE", "1");
								} else if (reportId == 15011L) {
									criteriaColumnDetails.set("SEARCH_VALUE", "2");
								} else if (reportId == 15012L) {
									criteriaColumnDetails.set("SEARCH_VALUE", "3");
								}
								writableDataObject1.addRow(criteriaColumnDetails);
								// Ties the new criterion to the scheduled report itself, since no
								// filter was found for it.
								UniqueValueHolder criteriaIdUVH = (UniqueValueHolder) criteriaColumnDetails.get("CRITERIA_COLUMN_ID");
								Row srCriteriaRow = new Row("SRToCriteriaRel");
								srCriteriaRow.set("CRITERIA_COLUMN_ID", criteriaIdUVH);
								srCriteriaRow.set("SCHEDULE_REP_ID", scheduleReportId);
								writableDataObject1.addRow(srCriteriaRow);
						}
						// Here the new criterion rows are added before the report row update is
						// written. The other two methods use the reverse order.
						DataAccess.add(writableDataObject1);
						DataAccess.update(scheduledReportsListDo);
					}
				}
			}
			// Delete the old report entries from ScheduleRepToReportRel
			Criteria delCrit = new Criteria(new Column("ScheduleRepToReportRel", "REPORT_ID"), 15010L, QueryConstants.EQUAL);
				   delCrit = delCrit.or(new Column("ScheduleRepToReportRel", "REPORT_ID"), 15011L, QueryConstants.EQUAL);
				   delCrit = delCrit.or(new Column("ScheduleRepToReportRel", "REPORT_ID"), 15012L, QueryConstants.EQUAL);
			DataAccess.delete(delCrit); 
		} catch (Exception exception) {
			// The log line and the stack trace are the only trace of a failure. Tasks already
			// migrated stay migrated, and the final delete does not run.
			viewFilterLogger.severe("Exception while Fetching Saved Scheduled Reports List of health systems:" + exception + "::"
							+ exception.getLocalizedMessage());
			exception.printStackTrace();
		}
	}
}
