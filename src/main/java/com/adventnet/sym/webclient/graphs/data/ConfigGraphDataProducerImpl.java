/*
 * Produces the numbers behind configuration graphs: getGraphValues picks a branch by
 * case-insensitive graph name and returns a map from status keys to counts, with a TOTAL entry in
 * the execution-status branches. Collection and resource IDs come from parameterMap as values
 * whose toString is parsed as a long. Per-status counts come from ConfigUtil, CollectionUtil or
 * ExportDataObjectService, or from two private helpers. One helper counts software-target rows
 * through a table navigator model, and the other counts collection resources joined to managed
 * computers. Any exception is logged, and the method returns whatever map it had built so far, or
 * null.
 */
package com.adventnet.sym.webclient.graphs.data;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.patch.data.ExportDataObjectService;
import com.adventnet.sym.server.swpackage.SWPackageHandler;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.webclient.graphs.data.GraphDataProducer;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;

public class ConfigGraphDataProducerImpl extends GraphDataProducer {

    /**
     * Returns null when graphName matches no branch, because data starts null and only the
     * branches assign it; a null graphName throws inside the try and is logged the same way.
     */
    @Override
    public HashMap<String, Long> getGraphValues(String graphName, HashMap parameterMap) {

        HashMap<String, Long> data = null;

        try {
            if (graphName.equalsIgnoreCase("configuration_summary")) {
                data = SYMConfigUtil.getAndSetConfigCountforHomePage();
            } else if (graphName.equalsIgnoreCase("execution_status_summary")) {
                data = new HashMap<>();
                // parameterMap must carry collectionID; a missing key or a non-numeric value
                // throws, is caught below, and the caller gets the empty map created just above.
                Long collectionID = Long.parseLong(parameterMap.get("collectionID").toString());

                Hashtable statusCountHash = CollectionUtil.getTargetResourcesCountWithStatusFromSummaryTable(collectionID);
                // Each count is read as an Integer and widened to long; a key absent from the
                // hashtable makes the unboxing throw, so no entry is put and an empty map is
                // returned.
                long yetToApply = ((Integer) statusCountHash.get(CollectionUtil.YET_TO_APPLY_TARGETS_COUNT)).intValue();
                long succeeeded = ((Integer) statusCountHash.get(CollectionUtil.SUCCEEDED_TARGETS_COUNT)).intValue();
                long failed = ((Integer) statusCountHash.get(CollectionUtil.FAILED_TARGETS_COUNT)).intValue();
                long notApplicable = ((Integer) statusCountHash.get(CollectionUtil.NOT_APPLICABLE_TARGETS_COUNT)).intValue();
                long retryInProgress = ((Integer) statusCountHash.get(CollectionUtil.RETRY_INPROGRESS_TARGETS_COUNT)).intValue();
                long inprogress = ((Integer) statusCountHash.get(CollectionUtil.INPROGRESS_TARGETS_COUNT)).intValue();
                long inprogressFailed = ((Integer) statusCountHash.get(CollectionUtil.INPROGRESS_FAILED_TARGETS_COUNT)).intValue();

                // The stored yet_to_apply excludes in-progress targets: a raw count of 12 with 4
                // in progress is stored as 8.
                yetToApply = yetToApply - inprogress;
                data.put("yet_to_apply", yetToApply);
                data.put("success", succeeeded);
                data.put("in_progress", inprogress);
                data.put("failed", failed);
                data.put("not_applicable", notApplicable);
                data.put("in_progress_failed", inprogressFailed);
                data.put("retry_in_progress", retryInProgress);
                // TOTAL includes "in_progress" along with the other values put in the map. With
                // yet_to_apply 7, in_progress 3, success 5, failed 2 and the rest 0, TOTAL is 17.
                data.put("TOTAL", yetToApply + inprogress + succeeeded + failed + notApplicable + retryInProgress + inprogressFailed);
            } else if (graphName.equalsIgnoreCase("execution_status_detail")) {
                data = new HashMap<>();
                Long collectionID = Long.parseLong(parameterMap.get("collectionID").toString());
                Long resourceID = Long.parseLong(parameterMap.get("resourceID").toString());

                // The status 0 query supplies the target count stored as TOTAL, and the counts for
                // statuses 6, 7 and 16 are stored as success, failed and retry_in_progress.
                long targetCount = ConfigUtil.getCollectionStatusCountForTarget(collectionID, resourceID, 0);
                long successCount = ConfigUtil.getCollectionStatusCountForTarget(collectionID, resourceID, 6);
                long failedCount = ConfigUtil.getCollectionStatusCountForTarget(collectionID, resourceID, 7);
                long retryInprogressCount = ConfigUtil.getCollectionStatusCountForTarget(collectionID, resourceID, 16);
                // yet_to_apply is what remains of the target count after the three stored
                // statuses: 20 targets with 12 success, 3 failed and 1 retrying give 4. TOTAL is
                // the raw target count, not a sum of the map.
                long yettoapplyCount = targetCount - (successCount + failedCount + retryInprogressCount);
                data.put("yet_to_apply", yettoapplyCount);
                data.put("success", successCount);
                data.put("failed", failedCount);
                data.put("retry_in_progress", retryInprogressCount);
                data.put("TOTAL", targetCount);
            } else if (graphName.equalsIgnoreCase("mac_config_execution_summary")) {
                data = new HashMap<>();
                Long collectionID = Long.parseLong(parameterMap.get("collectionID").toString());
                Long resourceID = Long.parseLong(parameterMap.get("resourceID").toString());

                long targetCount = ConfigUtil.getCollectionStatusCountForTarget(collectionID, resourceID, 0);
                long successCount = ConfigUtil.getCollectionStatusCountForTarget(collectionID, resourceID, 6);
                long failedCount = ConfigUtil.getCollectionStatusCountForTarget(collectionID, resourceID, 7);
                long notApplicable = ConfigUtil.getCollectionStatusCountForTarget(collectionID, resourceID, 8);
                long retryInprogressCount = ConfigUtil.getCollectionStatusCountForTarget(collectionID, resourceID, 16);
                // Unlike execution_status_detail, the status 8 count is also subtracted here, so
                // 20 targets with 12 success, 3 failed, 1 retrying and 2 not applicable leave 2
                // yet to apply.
                long yettoapplyCount = targetCount - (successCount + failedCount + retryInprogressCount + notApplicable);
                data.put("not_applicable", notApplicable);
                data.put("yet_to_apply", yettoapplyCount);
                data.put("success", successCount);
                data.put("failed", failedCount);
                data.put("retry_in_progress", retryInprogressCount);
                data.put("TOTAL", targetCount);
            } else if (graphName.equalsIgnoreCase("patch_config_execution_summary")) {
                data = new HashMap<>();
                ExportDataObjectService dataService = new ExportDataObjectService();
                Long collectionID = Long.parseLong(parameterMap.get("collectionID").toString());
                Long resourceID = Long.parseLong(parameterMap.get("resourceID").toString());

                // These counts come from the patch export service with a null last argument, while
                // the target count below is the number of configuration IDs in the collection
                // rather than a status query.
                long successCount = dataService.getCollectionStatus(collectionID, resourceID, 6, null);
                long notApplicablecount = dataService.getCollectionStatus(collectionID, resourceID, 8, null);
                long failedCount = dataService.getCollectionStatus(collectionID, resourceID, 7, null);
                long retryInprogressCount = dataService.getCollectionStatus(collectionID, resourceID, 16, null);

                List cfgDataIds = ConfigUtil.getConfigurationIds(collectionID);
                // With 5 configuration IDs and 2 success, 1 not applicable, 0 failed and 0
                // retrying, yet_to_apply is 2 and TOTAL is 5.
                long targetCount = cfgDataIds.size();
                long yettoapplyCount = targetCount - (successCount + notApplicablecount + failedCount + retryInprogressCount);
                data.put("yet_to_apply", yettoapplyCount);
                data.put("success", successCount);
                data.put("failed", failedCount);
                data.put("not_applicable", notApplicablecount);
                data.put("retry_in_progress", retryInprogressCount);
                data.put("TOTAL", targetCount);
            } else if (graphName.equalsIgnoreCase("sw_config_execution_summary")) {
                data = new HashMap<>();
                Long collectionID = Long.parseLong(parameterMap.get("collectionID").toString());
                Long resourceID = Long.parseLong(parameterMap.get("resourceID").toString());

                // These counts are boxed Longs, so the subtraction below unboxes them; each call
                // runs its own query through getSWConfStatCount, and an exception there ends this
                // branch in the catch below.
                Long targetCount = getSWConfStatCount(collectionID, resourceID, 0);
                Long successCount = getSWConfStatCount(collectionID, resourceID, 6);
                Long failedCount = getSWConfStatCount(collectionID, resourceID, 7);
                Long notApplicablecount = getSWConfStatCount(collectionID, resourceID, 8);
                Long retryInprogressCount = getSWConfStatCount(collectionID, resourceID, 16);
                Long yettoapplyCount = targetCount - (successCount + failedCount + retryInprogressCount + notApplicablecount);
                data.put("yet_to_apply", yettoapplyCount);
                data.put("success", successCount);
                data.put("failed", failedCount);
                data.put("retry_in_progress", retryInprogressCount);
                data.put("not_applicable", notApplicablecount);
                data.put("TOTAL", targetCount);
            } else if (graphName.equalsIgnoreCase("execution_status_Announcement")) {
                data = new HashMap<>();
                Long collectionID = Long.parseLong(parameterMap.get("collectionID").toString());
                SelectQuery query = new SelectQueryImpl(Table.getTable("CollnToResources"));
                Column selectCol = new Column("CollnToResources", "RESOURCE_ID").distinct().count();
                query.addSelectColumn(selectCol);
                // Each announcement status gets its own count query; the helper returns 0 on
                // failure instead of throwing, so one failed query leaves the other keys filled.
                // This branch puts no TOTAL.
                long yet_to_be_scheduled = getresourceCountForCriteria(collectionID, 76);
                data.put("YET_TO_BE_SCHEDULED", yet_to_be_scheduled);
                long scheduled = getresourceCountForCriteria(collectionID, 72);
                data.put("SCHEDULED", scheduled);
                long schedule_failed = getresourceCountForCriteria(collectionID, 73);
                data.put("SCHEDULE_FAILED", schedule_failed);
                long shown = getresourceCountForCriteria(collectionID, 71);
                data.put("SHOWN", shown);
                long expired = getresourceCountForCriteria(collectionID, 75);
                data.put("EXPIRED", expired);

            }

        } catch (Exception e) {
            // Failures are logged with the graph name and swallowed, so callers must handle a null
            // or partly filled map.
            logger.log(Level.WARNING, "Exception while generating values for Config graph :: " + graphName, e);
        }
        return data;
    }

    /**
     * Counts the rows of the software-target status query for one status by handing it to a table
     * navigator model and reading its total record count; exceptions propagate to getGraphValues.
     */
    private Long getSWConfStatCount(Long collectionID, Long resourceID, int status) throws Exception {
        SWPackageHandler swSelectQuery = new SWPackageHandler();
        SelectQuery query = swSelectQuery.getStatusDetailsForSWTarget(resourceID, collectionID, status, null);
        TableNavigatorModel statusCount = SyMUtil.getTableNavigatorModel(query);
        Long count = statusCount.getTotalRecordsCount();
        return count;
    }

    /**
     * Counts collection resources with the given status whose user resource maps, through
     * UserComputerMappingRel, to a ManagedComputer row with managed status 61. Returns 0 when the
     * query fails, after logging the collection and status.
     */
    private long getresourceCountForCriteria(Long collectionID, Integer status) {
        long recordCount = 0;

        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("CollnToResources"));

            // Both joins are inner, so resources with no user-to-computer mapping or no
            // ManagedComputer row are not counted.
            Join userCompJoin = new Join("CollnToResources", "UserComputerMappingRel", new String[]{"RESOURCE_ID"}, new String[]{"USER_RESOURCE_ID"}, Join.INNER_JOIN);
            Join resourceIDJoin = new Join("UserComputerMappingRel", "ManagedComputer", new String[]{"COMPUTER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            query.addJoin(userCompJoin);
            query.addJoin(resourceIDJoin);

            Criteria criteria = new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("CollnToResources", "STATUS"), status, QueryConstants.EQUAL));
            Criteria licenceCrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL);
            criteria = criteria.and(licenceCrit);
            query.setCriteria(criteria);
            // DBUtil takes the count over CollnToResources.RESOURCE_ID for the rows that match all
            // three criteria.
            recordCount = DBUtil.getRecordCount(query, "CollnToResources", "RESOURCE_ID");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while generating graph in Announcement for collectionID:: " + collectionID + ", staus=" + status, e);
        }
        return recordCount;
    }

}
