/*
 * Moves scheduled reports off three combined views (report ids 15009, 17262 and 17261) and onto
 * per-state reports, choosing each target from the value of one status criterion. Each public
 * method loads that report's ScheduleRepToReportRel rows in TASK_ID order and walks them. A
 * schedule with a mapped saved filter is handled through the filter: the filter's VIEW_ID is
 * repointed, a suffix is stripped from its name, and its status criterion row is deleted. Any
 * other schedule is handled through its own SRToCriteriaRel criterion. Changed schedule rows
 * collect in one DataObject that is written after the loop, or by storeGatheredChanges after an
 * exception. No target id is another method's source id, so the three methods can run in any
 * order.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Every value a migration needs lives in the locals of the method that is running. The only fields
 * are the logger and the shared instance.
 */
public class RevertScheduleReports {
    /**
     * Named after the runtime class. The methods log progress with info, each rename as "old -->
     * new", and failures with severe.
     */
    private Logger viewFilterLogger = Logger.getLogger(this.getClass().getName());
    /**
     * Set only by getInstance; stays null until the first call.
     */
    protected static RevertScheduleReports revertScheduleReports = null;

    /**
     * Builds the instance on the first call. While the field is non-null, every later call returns
     * that same object.
     */
    public static RevertScheduleReports getInstance() {
        if (revertScheduleReports == null) {
            revertScheduleReports = new RevertScheduleReports();
        }
        return revertScheduleReports;
    }

    /**
     * Moves schedules of report 15009 to 15010, 15011 or 15012 for a health value of "1", "2" or
     * "3". A schedule whose health value is missing or different keeps report 15009 and is left
     * untouched.
     */
    public void revertEachSystemHealthViewScheduledReports() {
        viewFilterLogger.info("Inside revertEachSystemHealthViewScheduledReports to revert saved Scheduled Reports. ");
        // Declared outside the try so the catch can hand the rows gathered so far to
        // storeGatheredChanges. It stays null if the first query throws.
        DataObject scheduledReportsListDo = null;
        try {
            // Pick the Scheduled Reports associated with report 15009
            SelectQueryImpl reportQuery = new SelectQueryImpl(Table.getTable("ScheduleRepToReportRel"));
            reportQuery.addSelectColumn(new Column(null, "*"));
            // Ascending TASK_ID order fixes the order in which schedules are processed and their
            // renames are logged.
            SortColumn orderbyTask = new SortColumn(Column.getColumn("ScheduleRepToReportRel",
                    "TASK_ID"), true);
            reportQuery.addSortColumn(orderbyTask);
            // The cast makes the literal box to a Long rather than an Integer, so the criterion
            // carries a long value for REPORT_ID.
            Criteria viewCrit = new Criteria(new Column("ScheduleRepToReportRel", "REPORT_ID"),
                    (long) 15009, QueryConstants.EQUAL);
            reportQuery.setCriteria(viewCrit);

            scheduledReportsListDo = DataAccess.get(reportQuery);
            // When nothing is found, no schedule is touched. In this method the final list write
            // also sits inside this check, so nothing at all is written.
            if (scheduledReportsListDo != null && !scheduledReportsListDo.isEmpty()) {
                // These are the rows held by scheduledReportsListDo itself. Setting them and
                // calling updateRow records the change in that same DataObject, which the write
                // after the loop stores.
                Iterator scheduledReportsItr = scheduledReportsListDo.getRows("ScheduleRepToReportRel");
                while (scheduledReportsItr.hasNext()) {

                    Row scheduledReportsRow = (Row) scheduledReportsItr.next();
                    // One id drives both lookups: first the saved filter, then, if there is no
                    // filter, the schedule's own criteria.
                    Long scheduleReportId = (Long) scheduledReportsRow.get("SCHEDULE_REP_ID");

                    // Fetching  Filter ID 
                    SelectQueryImpl srQuery = new SelectQueryImpl(Table.getTable("SRToFilterRel"));
                    // With an inner join, a schedule whose filter has no DCViewFilterMapping row
                    // yields an empty result. Such a schedule drops through to the criteria path
                    // below.
                    Join filterMappingJoin = new Join("SRToFilterRel", "DCViewFilterMapping",
                            new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN);
                    srQuery.addJoin(filterMappingJoin);
                    srQuery.addSelectColumn(new Column(null, "*"));
                    Criteria srIdCriteria = new Criteria(new Column("SRToFilterRel",
                            "SCHEDULE_REP_ID"), scheduleReportId, QueryConstants.EQUAL);
                    srQuery.setCriteria(srIdCriteria);
                    DataObject srFilterListDo = DataAccess.get(srQuery);
                    if (srFilterListDo != null && !srFilterListDo.isEmpty()) {
                        // Only one SRToFilterRel row and one DCViewFilterMapping row are taken
                        // from the result. The mapping row is kept so its VIEW_ID can be repointed
                        // later.
                        Row srFiltersRow = srFilterListDo.getRow("SRToFilterRel");
                        Long filterId = (Long) srFiltersRow.get("FILTER_ID");
                        Row filterMappingRow = srFilterListDo.getRow("DCViewFilterMapping");

                        // Look up the column id of the health column in the view
                        SelectQueryImpl columnQuery = new SelectQueryImpl(Table.getTable(
                                "ViewToCRColumnsRel"));
                        Join filterDetailsJoin1 = new Join("ViewToCRColumnsRel", "CRColumns",
                                new String[] { "COLUMN_ID" }, new String[] { "COLUMN_ID" }, Join.INNER_JOIN);
                        columnQuery.addJoin(filterDetailsJoin1);
                        columnQuery.addSelectColumn(new Column(null, "*"));

                        // Finds the column of view 15009 whose display name is the health key. Its
                        // COLUMN_ID tells which of the filter's criteria is the health one.
                        Criteria viewCrit1 = new Criteria(new Column("ViewToCRColumnsRel", "VIEW_ID"),
                                (long) 15009, QueryConstants.EQUAL);
                        Criteria displayCrit = new Criteria(new Column("CRColumns", "DISPLAY_NAME"),
                                "dc.patch.xml.Health", QueryConstants.EQUAL);
                        viewCrit1 = viewCrit1.and(displayCrit);
                        columnQuery.setCriteria(viewCrit1);
                        DataObject filterListDo1 = DataAccess.get(columnQuery);

                        // col stays null if the view has no such column, and it is passed on
                        // unchanged to the criterion below.
                        Long col = null;
                        if (filterListDo1 != null && !filterListDo1.isEmpty()) {
                            col = (Long) filterListDo1.getRow("CRColumns").get("COLUMN_ID");
                        }

                        // Joins the filter's criteria to their column details, which hold
                        // SEARCH_VALUE, and keeps only the criterion on the health column.
                        SelectQueryImpl filterCriteriaQuery = new SelectQueryImpl(Table.getTable(
                               "DCViewFilterCriteria"));
                        Join criteriaDetailsJoin = new Join("DCViewFilterCriteria", "CriteriaColumnDetails",
                                new String[] { "CRITERIA_COLUMN_ID" }, new String[] { "CRITERIA_COLUMN_ID" }, Join.INNER_JOIN);
                        filterCriteriaQuery.addJoin(criteriaDetailsJoin);
                        filterCriteriaQuery.addSelectColumn(new Column(null, "*"));

                        Criteria filterCriteria = new Criteria(new Column(
                                "DCViewFilterCriteria", "FILTER_ID"), filterId,
                                QueryConstants.EQUAL);
                        Criteria colIdCriteria = new Criteria(new Column("CriteriaColumnDetails",
                                "COLUMN_ID"), col, QueryConstants.EQUAL);
                        filterCriteriaQuery.setCriteria(filterCriteria.and(colIdCriteria));

                        DataObject filterCriteriaDo1 = DataAccess.get(filterCriteriaQuery);
                        // If the filter has no health criterion, nothing changes for this
                        // schedule. Control then reaches the continue below and skips the criteria
                        // path.
                        if (filterCriteriaDo1 != null && !filterCriteriaDo1.isEmpty()) {
                            Row critColRow = filterCriteriaDo1.getRow("CriteriaColumnDetails");
                            // SEARCH_VALUE is read as a String, so the branches compare it with
                            // string literals rather than numbers.
                            String value = (String) critColRow.get("SEARCH_VALUE");

                            // Pull out the Filter Name
                            Criteria nameCrit = new Criteria(Column.getColumn("DCViewFilterDetails",
                                    "FILTER_ID"), filterId, QueryConstants.EQUAL);
                            DataObject dataObject = DataAccess.get("DCViewFilterDetails",
                                    nameCrit);
                            String filterName = (String) dataObject
                                    .getFirstValue("DCViewFilterDetails", "FILTER_NAME");
                            // Keeps the text before the rename for the log line; concatenating
                            // with an empty string yields an equal string.
                            String oldName = filterName + "";
                            
                            // Rename the filters back to their older names
                            if (value.equals("1")) { //*Healthy*
                                scheduledReportsRow.set("REPORT_ID", 15010L);
                                filterMappingRow.set("VIEW_ID", 15010L);
                                filterName = filterName.replace(" Healthy System Filter", "");
                            } else if (value.equals("2")) { //*Vulnerable*
                                scheduledReportsRow.set("REPORT_ID", 15011L);
                                filterMappingRow.set("VIEW_ID", 15011L);
                                filterName = filterName.replace(" Vulnerable System Filter", "");
                            } else if (value.equals("3")) {//*Highly Vulnerable*
                                scheduledReportsRow.set("REPORT_ID", 15012L);
                                filterMappingRow.set("VIEW_ID", 15012L);
                                filterName = filterName.replace(" Highly Vulnerable System Filter", "");
                            } else {
                                // Reached before any set call, so the schedule row, the filter
                                // mapping, the filter name and the criterion all stay as they are.
                                continue;
                            }
                            viewFilterLogger.info("revertEachSystemHealthViewScheduledReports : " + oldName + " --> "+ filterName);
                            // The rename is issued as a direct UpdateQuery on DCViewFilterDetails,
                            // not through a DataObject. It is therefore sent before the criterion
                            // and mapping writes that follow, and those later writes don't carry
                            // it.
                            UpdateQuery updateQuery = new UpdateQueryImpl(
                                    "DCViewFilterDetails");
                            updateQuery.setUpdateColumn("FILTER_NAME", filterName);
                            updateQuery.setCriteria(nameCrit);
                            DataAccess.update(updateQuery);

                            //Update all DOs
                            scheduledReportsListDo.updateRow(scheduledReportsRow);
                            srFilterListDo.updateRow(filterMappingRow);
                            // Marks the health criterion for deletion. The following
                            // DataAccess.update of filterCriteriaDo1 removes it from the store.
                            filterCriteriaDo1.deleteRow(critColRow);

                            // Update the DoS
                            DataAccess.update(filterCriteriaDo1);
                            // Stores the new VIEW_ID on the filter mapping row.
                            DataAccess.update(srFilterListDo);
                        }
                        // A schedule with a mapped filter never reaches the criteria path, even
                        // when its filter had no health criterion.
                        continue;
                    }

                    // No saved filter: map the report by its own criteria
                    SelectQueryImpl columnQuery = new SelectQueryImpl(Table.getTable(
                            "ViewToCRColumnsRel"));
                    // Repeats the health-column lookup of the filter path, whose col is scoped to
                    // that block.
                    Join filterDetailsJoin1 = new Join("ViewToCRColumnsRel", "CRColumns",
                            new String[] { "COLUMN_ID" }, new String[] { "COLUMN_ID" },Join.INNER_JOIN);
                    columnQuery.addJoin(filterDetailsJoin1);
                    columnQuery.addSelectColumn(new Column(null, "*"));

                    Criteria viewCrit1 = new Criteria(
                            new Column("ViewToCRColumnsRel", "VIEW_ID"), (long) 15009,
                            QueryConstants.EQUAL);
                    Criteria displayCrit = new Criteria(new Column("CRColumns",
                            "DISPLAY_NAME"), "dc.patch.xml.Health", QueryConstants.EQUAL);
                    viewCrit1 = viewCrit1.and(displayCrit);
                    columnQuery.setCriteria(viewCrit1);
                    DataObject filterListDo1 = DataAccess.get(columnQuery);

                    Long col = null;
                    if (filterListDo1 != null && !filterListDo1.isEmpty()) {
                        col = (Long) filterListDo1.getRow("CRColumns").get("COLUMN_ID");
                    }

                    // Fetching Criteria Column Id
                    srQuery = new SelectQueryImpl(Table.getTable("SRToCriteriaRel"));
                    // The join exposes the SEARCH_VALUE of each criterion attached to the
                    // schedule. Together with colCrit, only the criterion on the health column is
                    // returned.
                    Join critColDetailsJoin = new Join("SRToCriteriaRel", "CriteriaColumnDetails",
                            new String[] { "CRITERIA_COLUMN_ID" }, new String[] { "CRITERIA_COLUMN_ID" }, Join.INNER_JOIN);
                    srQuery.addJoin(critColDetailsJoin);
                    srQuery.addSelectColumn(new Column(null, "*"));
                    // Reuses srIdCriteria, now bound to SRToCriteriaRel instead of SRToFilterRel.
                    srIdCriteria = new Criteria(new Column("SRToCriteriaRel",
                            "SCHEDULE_REP_ID"),scheduleReportId, QueryConstants.EQUAL);
                    Criteria colCrit = new Criteria(new Column("CriteriaColumnDetails",
                            "COLUMN_ID"), col, QueryConstants.EQUAL);
                    srQuery.setCriteria(srIdCriteria.and(colCrit));

                    DataObject srCriteriaListDo = DataAccess.get(srQuery);
                    // An empty result means the schedule has no health criterion of its own. It
                    // keeps report 15009, and the loop moves on.
                    if (srCriteriaListDo != null && !srCriteriaListDo.isEmpty()) {
                        Row critColRow = srCriteriaListDo.getRow("CriteriaColumnDetails");
                        String value = (String) critColRow.get("SEARCH_VALUE");
                        // Only REPORT_ID changes here, because there is no filter to rename or
                        // mapping to repoint. Example: "3" maps the schedule to 15012.
                        if (value.equals("1")) { //*Healthy*
                            scheduledReportsRow.set("REPORT_ID", 15010L);
                        } else if (value.equals("2")) { //*Vulnerable*
                            scheduledReportsRow.set("REPORT_ID", 15011L);
                        } else if (value.equals("3")) {//*Highly Vulnerable*
                            scheduledReportsRow.set("REPORT_ID", 15012L);
                        } else {
                            // An unrecognised value leaves the schedule and its criterion as they are.
                            continue;
                        }
                        // The schedule change waits for the list write after the loop. The
                        // criterion deletion is written immediately through srCriteriaListDo.
                        scheduledReportsListDo.updateRow(scheduledReportsRow);
                        srCriteriaListDo.deleteRow(critColRow);
                        DataAccess.update(srCriteriaListDo);
                    }
                }
                // Writes every REPORT_ID change gathered in the loop. If an exception is thrown
                // earlier, the catch below stores the changes gathered so far.
                DataAccess.update(scheduledReportsListDo);
            }
        } catch (Exception ex) {
            viewFilterLogger.severe("Exception while Fetching Saved Scheduled Reports List:" + ex
                    + "::" + ex.getLocalizedMessage());
            // The exception is not rethrown, so a caller learns of the failure only through the
            // log.
            storeGatheredChanges(scheduledReportsListDo);
        }
    }

    /**
     * Moves schedules of report 17262: patch status "202" goes to 17258, "201" to 17259, and a
     * schedule with no status criterion goes to 17257. Unlike the health method, other values are
     * not skipped, and schedules without any criterion are still repointed.
     */
    public void revertEachDetailedViewScheduledReports() {
        viewFilterLogger.info("Inside revertEachDetailedViewScheduledReports to revert saved Scheduled Reports. ");
        // Kept outside the try for the catch's storeGatheredChanges call; stays null if the first
        // query throws.
        DataObject scheduledReportsListDo = null;
        try {
            // Pick the Scheduled Reports associated with report 17262
            SelectQueryImpl reportQuery = new SelectQueryImpl(Table.getTable("ScheduleRepToReportRel"));
            reportQuery.addSelectColumn(new Column(null, "*"));
            SortColumn orderbyTask = new SortColumn(Column.getColumn("ScheduleRepToReportRel",
                    "TASK_ID"), true);
            reportQuery.addSortColumn(orderbyTask);
            Criteria viewCrit = new Criteria(new Column("ScheduleRepToReportRel", "REPORT_ID"),
                    (long) 17262, QueryConstants.EQUAL);
            reportQuery.setCriteria(viewCrit);

            scheduledReportsListDo = DataAccess.get(reportQuery);
            // The final list write below sits after this check, so it runs whether or not any
            // schedule matched.
            if (scheduledReportsListDo != null && !scheduledReportsListDo.isEmpty()) {
                Iterator scheduledReportsItr = scheduledReportsListDo.getRows("ScheduleRepToReportRel");
                while (scheduledReportsItr.hasNext()) {
                    Row scheduledReportsRow = (Row) scheduledReportsItr.next();
                    Long scheduleReportId = (Long) scheduledReportsRow.get("SCHEDULE_REP_ID");

                    // Fetching  Filter ID 
                    SelectQueryImpl srQuery = new SelectQueryImpl(Table.getTable("SRToFilterRel"));
                    Join filterMappingJoin = new Join("SRToFilterRel", "DCViewFilterMapping",
                            new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN);
                    srQuery.addJoin(filterMappingJoin);
                    srQuery.addSelectColumn(new Column(null, "*"));
                    Criteria srIdCriteria = new Criteria(new Column("SRToFilterRel",
                            "SCHEDULE_REP_ID"), scheduleReportId, QueryConstants.EQUAL);
                    srQuery.setCriteria(srIdCriteria);
                    DataObject srFilterListDo = DataAccess.get(srQuery);
                    // Filter path: the schedule has a saved filter with a view mapping.
                    if (srFilterListDo != null && !srFilterListDo.isEmpty()) {
                        Row srFiltersRow = srFilterListDo.getRow("SRToFilterRel");
                        Long filterId = (Long) srFiltersRow.get("FILTER_ID");
                        Row filterMappingRow = srFilterListDo.getRow("DCViewFilterMapping");

                        // Look up the column id of the patch status column in the view
                        SelectQueryImpl columnQuery = new SelectQueryImpl(Table.getTable(
                                "ViewToCRColumnsRel"));
                        Join filterDetailsJoin1 = new Join("ViewToCRColumnsRel", "CRColumns",
                                new String[] { "COLUMN_ID" }, new String[] { "COLUMN_ID" }, Join.INNER_JOIN);
                        columnQuery.addJoin(filterDetailsJoin1);
                        columnQuery.addSelectColumn(new Column(null, "*"));

                        // Finds the column of view 17262 with the patch status display key. Its
                        // COLUMN_ID picks the status criterion out of the filter.
                        Criteria viewCrit1 = new Criteria(new Column("ViewToCRColumnsRel", "VIEW_ID"),
                                (long) 17262, QueryConstants.EQUAL);
                        Criteria displayCrit = new Criteria(new Column("CRColumns", "DISPLAY_NAME"),
                                "dc.common.PATCH_STATUS", QueryConstants.EQUAL);
                        viewCrit1 = viewCrit1.and(displayCrit);
                        columnQuery.setCriteria(viewCrit1);
                        DataObject filterListDo1 = DataAccess.get(columnQuery);

                        Long col = null;
                        if (filterListDo1 != null && !filterListDo1.isEmpty()) {
                            col = (Long) filterListDo1.getRow("CRColumns").get("COLUMN_ID");
                        }

                        SelectQueryImpl filterCriteriaQuery = new SelectQueryImpl(Table.getTable(
                               "DCViewFilterCriteria"));
                        Join criteriaDetailsJoin = new Join("DCViewFilterCriteria", "CriteriaColumnDetails",
                                new String[] { "CRITERIA_COLUMN_ID" }, new String[] { "CRITERIA_COLUMN_ID" }, Join.INNER_JOIN);
                        filterCriteriaQuery.addJoin(criteriaDetailsJoin);
                        filterCriteriaQuery.addSelectColumn(new Column(null, "*"));

                        Criteria filterCriteria = new Criteria(new Column(
                                "DCViewFilterCriteria", "FILTER_ID"), filterId,
                                QueryConstants.EQUAL);
                        Criteria colIdCriteria = new Criteria(new Column("CriteriaColumnDetails",
                                "COLUMN_ID"), col, QueryConstants.EQUAL);
                        filterCriteriaQuery.setCriteria(filterCriteria.and(colIdCriteria));

                        DataObject filterCriteriaDo1 = DataAccess.get(filterCriteriaQuery);
                        // The filter has a status criterion, so its value decides the target
                        // report.
                        if (filterCriteriaDo1 != null && !filterCriteriaDo1.isEmpty()) {
                            Row critColRow = filterCriteriaDo1.getRow("CriteriaColumnDetails");
                            String value = (String) critColRow.get("SEARCH_VALUE");

                            // Pull out the Filter Name
                            Criteria nameCrit = new Criteria(Column.getColumn("DCViewFilterDetails",
                                    "FILTER_ID"), filterId, QueryConstants.EQUAL);
                            DataObject dataObject = DataAccess.get("DCViewFilterDetails",
                                    nameCrit);
                            String filterName = (String) dataObject
                                    .getFirstValue("DCViewFilterDetails", "FILTER_NAME");
                            // Both names refer to the same string. Because replace returns a new
                            // string, oldName still shows the text before the rename.
                            String oldName = filterName;
                            
                            // Rename the filters back to their older names
                            if (value.equals("202")) { //*Reports "Missing" Patch Status*
                                scheduledReportsRow.set("REPORT_ID", 17258L);
                                filterMappingRow.set("VIEW_ID", 17258L);
                                filterName = filterName.replace(" Missing Detailed Filter", "");
                            } else if (value.equals("201")) { //*Reports "Installed" Patch Status*
                                scheduledReportsRow.set("REPORT_ID", 17259L);
                                filterMappingRow.set("VIEW_ID", 17259L);
                                filterName = filterName.replace(" Installed Detailed Filter", "");
                            }
                            viewFilterLogger.info("revertEachDetailedViewScheduledReports : " + oldName + " --> "+ filterName);
                            UpdateQuery updateQuery = new UpdateQueryImpl(
                                    "DCViewFilterDetails");
                            updateQuery.setUpdateColumn("FILTER_NAME", filterName);
                            updateQuery.setCriteria(nameCrit);
                            // Sent straight away, ahead of the criterion and mapping writes.
                            DataAccess.update(updateQuery);

                            //Update all DOs
                            scheduledReportsListDo.updateRow(scheduledReportsRow);
                            srFilterListDo.updateRow(filterMappingRow);
                            // The status criterion is removed for every value that reaches this
                            // point.
                            filterCriteriaDo1.deleteRow(critColRow);
                            
                            // Update the DoS
                            DataAccess.update(filterCriteriaDo1);
                        } else {
                            // Pull out the Filter Name
                            Criteria nameCrit = new Criteria(Column.getColumn("DCViewFilterDetails",
                                    "FILTER_ID"), filterId, QueryConstants.EQUAL);
                            // Here the filter has no status criterion, so it is treated as the
                            // applicable case and mapped to 17257.
                            DataObject dataObject = DataAccess.get("DCViewFilterDetails",
                                    nameCrit);
                            String filterName = (String) dataObject
                                      .getFirstValue("DCViewFilterDetails", "FILTER_NAME");

                            // Both the schedule and the filter mapping move to 17257. Example:
                            // "Win Applicable Detailed Filter" becomes "Win".
                            scheduledReportsRow.set("REPORT_ID", 17257L); //* Applicable Detailed Filter*
                            filterMappingRow.set("VIEW_ID", 17257L);
                            String oldName = filterName;
                            filterName = filterName.replace(" Applicable Detailed Filter", "");
                            viewFilterLogger.info("revertEachDetailedViewScheduledReports : " + oldName + " --> "+ filterName);
                            UpdateQuery updateQuery = new UpdateQueryImpl(
                                    "DCViewFilterDetails");
                            updateQuery.setUpdateColumn("FILTER_NAME", filterName);
                            updateQuery.setCriteria(nameCrit);
                            // There is no criterion row to delete in this branch; only the filter
                            // name, the mapping and the schedule change.
                            DataAccess.update(updateQuery);

                            // Update the DoS
                            scheduledReportsListDo.updateRow(scheduledReportsRow);
                            srFilterListDo.updateRow(filterMappingRow);
                        }
                        // One write stores the mapping's new VIEW_ID for both branches above.
                        DataAccess.update(srFilterListDo);
                        // Skips the criteria path, including the fallback to 17257 at its end.
                        continue;
                    }

                    // No saved filter: map the report by its own criteria
                    SelectQueryImpl columnQuery = new SelectQueryImpl(Table.getTable(
                            "ViewToCRColumnsRel"));
                    // Same status-column lookup as in the filter path, on view 17262.
                    Join filterDetailsJoin1 = new Join("ViewToCRColumnsRel", "CRColumns",
                            new String[] { "COLUMN_ID" }, new String[] { "COLUMN_ID" },Join.INNER_JOIN);
                    columnQuery.addJoin(filterDetailsJoin1);
                    columnQuery.addSelectColumn(new Column(null, "*"));

                    Criteria viewCrit1 = new Criteria(
                            new Column("ViewToCRColumnsRel", "VIEW_ID"), (long) 17262,
                            QueryConstants.EQUAL);
                    Criteria displayCrit = new Criteria(new Column("CRColumns",
                            "DISPLAY_NAME"), "dc.common.PATCH_STATUS", QueryConstants.EQUAL);
                    viewCrit1 = viewCrit1.and(displayCrit);
                    columnQuery.setCriteria(viewCrit1);
                    DataObject filterListDo1 = DataAccess.get(columnQuery);

                    Long col = null;
                    if (filterListDo1 != null && !filterListDo1.isEmpty()) {
                        col = (Long) filterListDo1.getRow("CRColumns").get("COLUMN_ID");
                    }

                    // Fetching Criteria Column Id
                    srQuery = new SelectQueryImpl(Table.getTable("SRToCriteriaRel"));
                    Join critColDetailsJoin = new Join("SRToCriteriaRel", "CriteriaColumnDetails",
                            new String[] { "CRITERIA_COLUMN_ID" }, new String[] { "CRITERIA_COLUMN_ID" }, Join.INNER_JOIN);
                    srQuery.addJoin(critColDetailsJoin);
                    srQuery.addSelectColumn(new Column(null, "*"));
                    srIdCriteria = new Criteria(new Column("SRToCriteriaRel",
                            "SCHEDULE_REP_ID"), scheduleReportId, QueryConstants.EQUAL);
                    Criteria colCrit = new Criteria(new Column("CriteriaColumnDetails",
                            "COLUMN_ID"), col, QueryConstants.EQUAL);
                    srQuery.setCriteria(srIdCriteria.and(colCrit));

                    DataObject srCriteriaListDo = DataAccess.get(srQuery);
                    // The schedule has its own status criterion, so its value picks the target.
                    if (srCriteriaListDo != null && !srCriteriaListDo.isEmpty()) {
                        Row critColRow = srCriteriaListDo.getRow("CriteriaColumnDetails");
                        String value = (String) critColRow.get("SEARCH_VALUE");
                        // "202" maps to 17258 and "201" to 17259. Any other value keeps REPORT_ID
                        // 17262, but the row is still marked as updated and the criterion is still
                        // deleted.
                        if (value.equals("202")) { //* "Missing" Patch Detailed Status*
                            scheduledReportsRow.set("REPORT_ID", 17258L);
                        } else if (value.equals("201")) { //* "Installed" Patch Detailed Status*
                            scheduledReportsRow.set("REPORT_ID", 17259L);
                        }
                        scheduledReportsListDo.updateRow(scheduledReportsRow);
                        srCriteriaListDo.deleteRow(critColRow);
                        DataAccess.update(srCriteriaListDo);
                        // Prevents the fallback below from overwriting the REPORT_ID that was just
                        // chosen.
                        continue;
                    }
                    // Reached only when the schedule has neither a mapped filter nor a status
                    // criterion. It then goes to the applicable report, 17257.
                    scheduledReportsRow.set("REPORT_ID", 17257L);//* Applicable Detailed Filter*
                    scheduledReportsListDo.updateRow(scheduledReportsRow);
                }
            }
            // Stores every REPORT_ID change that the loop recorded with updateRow.
            DataAccess.update(scheduledReportsListDo);
        } catch (Exception ex) {
            viewFilterLogger.severe("Exception while Fetching Saved Scheduled Reports List:" + ex
                    + "::" + ex.getLocalizedMessage());
            // Stores the schedule rows changed before the failure. The filter renames and the
            // criterion and mapping writes already sent are not touched here.
            storeGatheredChanges(scheduledReportsListDo);
        }
    }

    /**
     * Moves schedules of report 17261: patch status "202" goes to 17254, "201" to 17255, and a
     * schedule with no status criterion goes to 17256. The flow matches the detailed method, with
     * " System Filter" suffixes instead.
     */
    public void revertEachComputerViewScheduledReports() {
        viewFilterLogger.info("Inside revertEachComputerViewScheduledReports to revert saved Scheduled Reports. ");
        // Outside the try so the catch can store partial changes; null if the first query throws.
        DataObject scheduledReportsListDo = null;
        try {
            // Pick the Scheduled Reports associated with report 17261
            SelectQueryImpl reportQuery = new SelectQueryImpl(Table.getTable("ScheduleRepToReportRel"));
            reportQuery.addSelectColumn(new Column(null, "*"));
            SortColumn orderbyTask = new SortColumn(Column.getColumn("ScheduleRepToReportRel",
                    "TASK_ID"), true);
            reportQuery.addSortColumn(orderbyTask);
            Criteria viewCrit = new Criteria(new Column("ScheduleRepToReportRel", "REPORT_ID"),
                    (long) 17261, QueryConstants.EQUAL);
            reportQuery.setCriteria(viewCrit);

            scheduledReportsListDo = DataAccess.get(reportQuery);
            // Empty or null results skip the loop. The list write below still runs after this
            // check.
            if (scheduledReportsListDo != null && !scheduledReportsListDo.isEmpty()) {
                Iterator scheduledReportsItr = scheduledReportsListDo.getRows("ScheduleRepToReportRel");
                while (scheduledReportsItr.hasNext()) {
                    Row scheduledReportsRow = (Row) scheduledReportsItr.next();
                    Long scheduleReportId = (Long) scheduledReportsRow.get("SCHEDULE_REP_ID");

                    // Fetching  Filter ID 
                    SelectQueryImpl srQuery = new SelectQueryImpl(Table.getTable("SRToFilterRel"));
                    Join filterMappingJoin = new Join("SRToFilterRel", "DCViewFilterMapping",
                            new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN);
                    srQuery.addJoin(filterMappingJoin);
                    srQuery.addSelectColumn(new Column(null, "*"));
                    Criteria srIdCriteria = new Criteria(new Column("SRToFilterRel",
                            "SCHEDULE_REP_ID"), scheduleReportId, QueryConstants.EQUAL);
                    srQuery.setCriteria(srIdCriteria);
                    DataObject srFilterListDo = DataAccess.get(srQuery);
                    // Filter path: the schedule has a saved filter with a mapping row.
                    if (srFilterListDo != null && !srFilterListDo.isEmpty()) {
                        Row srFiltersRow = srFilterListDo.getRow("SRToFilterRel");
                        Long filterId = (Long) srFiltersRow.get("FILTER_ID");
                        Row filterMappingRow = srFilterListDo.getRow("DCViewFilterMapping");

                        // Look up the column id of the patch status column in the view
                        SelectQueryImpl columnQuery = new SelectQueryImpl(Table.getTable(
                                "ViewToCRColumnsRel"));
                        Join filterDetailsJoin1 = new Join("ViewToCRColumnsRel", "CRColumns",
                                new String[] { "COLUMN_ID" }, new String[] { "COLUMN_ID" }, Join.INNER_JOIN);
                        columnQuery.addJoin(filterDetailsJoin1);
                        columnQuery.addSelectColumn(new Column(null, "*"));

                        // The patch status column of view 17261 identifies which filter criterion
                        // holds the status.
                        Criteria viewCrit1 = new Criteria(new Column("ViewToCRColumnsRel", "VIEW_ID"),
                                (long) 17261, QueryConstants.EQUAL);
                        Criteria displayCrit = new Criteria(new Column("CRColumns", "DISPLAY_NAME"),
                                "dc.common.PATCH_STATUS", QueryConstants.EQUAL);
                        viewCrit1 = viewCrit1.and(displayCrit);
                        columnQuery.setCriteria(viewCrit1);
                        DataObject filterListDo1 = DataAccess.get(columnQuery);

                        Long col = null;
                        if (filterListDo1 != null && !filterListDo1.isEmpty()) {
                            col = (Long) filterListDo1.getRow("CRColumns").get("COLUMN_ID");
                        }

                        SelectQueryImpl filterCriteriaQuery = new SelectQueryImpl(Table.getTable(
                               "DCViewFilterCriteria"));
                        Join criteriaDetailsJoin = new Join("DCViewFilterCriteria", "CriteriaColumnDetails",
                                new String[] { "CRITERIA_COLUMN_ID" }, new String[] { "CRITERIA_COLUMN_ID" }, Join.INNER_JOIN);
                        filterCriteriaQuery.addJoin(criteriaDetailsJoin);
                        filterCriteriaQuery.addSelectColumn(new Column(null, "*"));

                        Criteria filterCriteria = new Criteria(new Column(
                                "DCViewFilterCriteria", "FILTER_ID"), filterId,
                                QueryConstants.EQUAL);
                        Criteria colIdCriteria = new Criteria(new Column("CriteriaColumnDetails",
                                "COLUMN_ID"), col, QueryConstants.EQUAL);
                        filterCriteriaQuery.setCriteria(filterCriteria.and(colIdCriteria));

                        DataObject filterCriteriaDo1 = DataAccess.get(filterCriteriaQuery);
                        // A status criterion exists, so its value picks between 17254 and 17255.
                        if (filterCriteriaDo1 != null && !filterCriteriaDo1.isEmpty()) {
                            Row critColRow = filterCriteriaDo1.getRow("CriteriaColumnDetails");
                            String value = (String) critColRow.get("SEARCH_VALUE");

                            // Pull out the Filter Name
                            Criteria nameCrit = new Criteria(Column.getColumn("DCViewFilterDetails",
                                    "FILTER_ID"), filterId, QueryConstants.EQUAL);
                            DataObject dataObject = DataAccess.get("DCViewFilterDetails",
                                    nameCrit);
                            String filterName = (String) dataObject
                                    .getFirstValue("DCViewFilterDetails", "FILTER_NAME");
                            String oldName = filterName;
                            
                            // Rename the filters back to their older names
                            if (value.equals("202")) { //* Missing Patch Status*
                                scheduledReportsRow.set("REPORT_ID", 17254L);
                                filterMappingRow.set("VIEW_ID", 17254L);
                                filterName = filterName.replace(" Missing System Filter", "");
                            } else if (value.equals("201")) { //* Installed Patch Status*
                                scheduledReportsRow.set("REPORT_ID", 17255L);
                                filterMappingRow.set("VIEW_ID", 17255L);
                                filterName = filterName.replace(" Installed System Filter", "");
                            }                            
                            viewFilterLogger.info("revertEachComputerViewScheduledReports : " + oldName + " --> "+ filterName);
                            UpdateQuery updateQuery = new UpdateQueryImpl(
                                    "DCViewFilterDetails"); 
                            updateQuery.setUpdateColumn("FILTER_NAME", filterName);
                            updateQuery.setCriteria(nameCrit);
                            // Sent directly, before the criterion and mapping writes below.
                            DataAccess.update(updateQuery);

                            //Update all DOs
                            scheduledReportsListDo.updateRow(scheduledReportsRow);
                            srFilterListDo.updateRow(filterMappingRow);
                            // Deleted for every value that reaches here, whether or not a branch
                            // matched.
                            filterCriteriaDo1.deleteRow(critColRow);

                            // Update the DoS
                            DataAccess.update(filterCriteriaDo1);
                        } else {
                            // Pull out the Filter Name
                            Criteria nameCrit = new Criteria(Column.getColumn("DCViewFilterDetails",
                                    "FILTER_ID"), filterId, QueryConstants.EQUAL);
                            // Filter without a status criterion: treated as the applicable case.
                            DataObject dataObject = DataAccess.get("DCViewFilterDetails",
                                    nameCrit);
                            String filterName = (String) dataObject
                                      .getFirstValue("DCViewFilterDetails", "FILTER_NAME");

                            // Example: "Dev Applicable System Filter" is renamed to "Dev", and the
                            // schedule and mapping move to 17256.
                            scheduledReportsRow.set("REPORT_ID", 17256L); //* Applicable System Filter*
                            filterMappingRow.set("VIEW_ID", 17256L);
                            String oldName = filterName;
                            filterName = filterName.replace(" Applicable System Filter", "");
                            viewFilterLogger.info("revertEachComputerViewScheduledReports : " + oldName + " --> "+ filterName);
                            UpdateQuery updateQuery = new UpdateQueryImpl(
                                    "DCViewFilterDetails");
                            updateQuery.setUpdateColumn("FILTER_NAME", filterName);
                            updateQuery.setCriteria(nameCrit);
                            DataAccess.update(updateQuery);

                            // Update the DoS
                            scheduledReportsListDo.updateRow(scheduledReportsRow);
                            srFilterListDo.updateRow(filterMappingRow);
                        }
                        // Stores the mapping's VIEW_ID change made in either branch.
                        DataAccess.update(srFilterListDo);
                        // Keeps a filtered schedule out of the criteria path and its fallback to
                        // 17256.
                        continue;
                    }

                    // No saved filter: map the report by its own criteria
                    SelectQueryImpl columnQuery = new SelectQueryImpl(Table.getTable(
                            "ViewToCRColumnsRel"));
                    // Same status-column lookup on view 17261, for schedules without a mapped
                    // filter.
                    Join filterDetailsJoin1 = new Join("ViewToCRColumnsRel", "CRColumns",
                            new String[] { "COLUMN_ID" }, new String[] { "COLUMN_ID" },Join.INNER_JOIN);
                    columnQuery.addJoin(filterDetailsJoin1);
                    columnQuery.addSelectColumn(new Column(null, "*"));

                    Criteria viewCrit1 = new Criteria(
                            new Column("ViewToCRColumnsRel", "VIEW_ID"), (long) 17261,
                            QueryConstants.EQUAL);
                    Criteria displayCrit = new Criteria(new Column("CRColumns",
                            "DISPLAY_NAME"), "dc.common.PATCH_STATUS", QueryConstants.EQUAL);
                    viewCrit1 = viewCrit1.and(displayCrit);
                    columnQuery.setCriteria(viewCrit1);
                    DataObject filterListDo1 = DataAccess.get(columnQuery);

                    Long col = null;
                    if (filterListDo1 != null && !filterListDo1.isEmpty()) {
                        col = (Long) filterListDo1.getRow("CRColumns").get("COLUMN_ID");
                    }

                    // Fetching Criteria Column Id
                    srQuery = new SelectQueryImpl(Table.getTable("SRToCriteriaRel"));
                    Join critColDetailsJoin = new Join("SRToCriteriaRel", "CriteriaColumnDetails",
                            new String[] { "CRITERIA_COLUMN_ID" }, new String[] { "CRITERIA_COLUMN_ID" }, Join.INNER_JOIN);
                    srQuery.addJoin(critColDetailsJoin);
                    srQuery.addSelectColumn(new Column(null, "*"));
                    srIdCriteria = new Criteria(new Column("SRToCriteriaRel",
                            "SCHEDULE_REP_ID"),scheduleReportId, QueryConstants.EQUAL);
                    Criteria colCrit = new Criteria(new Column("CriteriaColumnDetails",
                            "COLUMN_ID"), col, QueryConstants.EQUAL);
                    srQuery.setCriteria(srIdCriteria.and(colCrit));

                    DataObject srCriteriaListDo = DataAccess.get(srQuery);
                    // Found a status criterion on the schedule itself.
                    if (srCriteriaListDo != null && !srCriteriaListDo.isEmpty()) {
                        Row critColRow = srCriteriaListDo.getRow("CriteriaColumnDetails");
                        String value = (String) critColRow.get("SEARCH_VALUE");
                        // "202" maps to 17254 and "201" to 17255. Any other value keeps 17261
                        // while the criterion row is still deleted.
                        if (value.equals("202")) { //* Missing Patch Status*
                            scheduledReportsRow.set("REPORT_ID", 17254L);
                        } else if (value.equals("201")) { //* Installed Patch Status*
                            scheduledReportsRow.set("REPORT_ID", 17255L);
                        }
                        scheduledReportsListDo.updateRow(scheduledReportsRow);
                        srCriteriaListDo.deleteRow(critColRow);
                        DataAccess.update(srCriteriaListDo);
                        // Skips the applicable fallback below.
                        continue;
                    }
                    // Reached when the schedule has neither a mapped filter nor a status
                    // criterion.
                    scheduledReportsRow.set("REPORT_ID", 17256L);//* Applicable System Filter*
                    scheduledReportsListDo.updateRow(scheduledReportsRow);
                }
            }
            // Writes all the REPORT_ID changes collected in the loop.
            DataAccess.update(scheduledReportsListDo);
        } catch (Exception ex) {
            viewFilterLogger.severe("Exception while Fetching Saved Scheduled Reports List:" + ex
                    + "::" + ex.getLocalizedMessage());
            // Stores whatever schedule rows were changed before the exception.
            storeGatheredChanges(scheduledReportsListDo);
        }
    }

    /**
     * Stores the schedule changes gathered before an exception; a failure here is only logged.
     */
    private void storeGatheredChanges(DataObject scheduledReportsListDo) {
        // The DataObject is null when the first query itself failed; in that case there is nothing
        // to store.
        if (scheduledReportsListDo != null) {
            try {
                // Writes the rows marked with updateRow up to the failure. Writes already issued
                // inside the loop, such as renames and criterion deletions, are outside its scope.
                DataAccess.update(scheduledReportsListDo);
            } catch (Exception updateEx) {
                viewFilterLogger.severe("Exception while updating Scheduled Reports List:" + updateEx
                        + "::" + updateEx.getLocalizedMessage());
            }
        }
    }
}
