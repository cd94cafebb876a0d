package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.filter.TargetsUpdateUtilNew;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchConfigUtil {
    private Logger logger = Logger.getLogger("PatchManagementLogger");

    /**
     * Links the given resources to every test group collection whose filter refers to cgID, adds
     * missing patches to each collection and queues downloads for patches still marked 202 on
     * those resources.
     */
    public void addResourceDataForTestGroup(Long cgID, Object[] resIds) {
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));
            sq.addJoin(new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" },
                    new String[] { "COLLECTION_ID" }, 2));
            sq.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" },
                    new String[] { "CONFIG_DATA_ID" }, 2));
            sq.addJoin(new Join("ConfigData", "ConfigDataToTask", new String[] { "CONFIG_DATA_ID" },
                    new String[] { "CONFIG_DATA_ID" }, 2));
            sq.addJoin(new Join("Collection", "CollnToCustomerRel", new String[] { "COLLECTION_ID" },
                    new String[] { "COLLECTION_ID" }, 2));
            Join filterToCollJoin = new Join("Collection", "FilterToCollection", new String[] { "COLLECTION_ID" },
                    new String[] { "COLLECTION_ID" }, 2);
            sq.addJoin(filterToCollJoin);
            Join filterExprJoin = new Join("FilterToCollection", "FilterExpression", new String[] { "FILTER_ID" },
                    new String[] { "FILTER_ID" }, 2);
            
            sq.addJoin(filterExprJoin);
            Join filterCompExprJoin = new Join("FilterExpression", "FilterComponentExpr", new String[] { "FILTER_EXPRESSION_ID" },
                    new String[] { "FILTER_EXPRESSION_ID" }, 2);
                        
            sq.addJoin(filterCompExprJoin);
            Join filterCompValueJoin = new Join("FilterComponentExpr", "FilterComponentValue", new String[] { "FILTER_COMP_EXPR_ID" },
                    new String[] { "FILTER_COMP_EXPR_ID" }, 2);
            
            
                        
            sq.addJoin(filterCompValueJoin);
            
            // FilterComponentValue.ID is matched to cgID, so only collections whose filter
            // references this custom group are picked up.
            Criteria cgCrit = new Criteria(Column.getColumn("FilterComponentValue","ID"), cgID, 0);
        
            // test group configuration types
            int[] confType = new int[] { 154, 454, 854 };

            Criteria collTypeCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), confType,
                    8);
           
            collTypeCrit = collTypeCrit.and(cgCrit);
            
            sq.setCriteria(collTypeCrit);

            sq.addSelectColumn(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"));
            sq.addSelectColumn(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"));
            sq.addSelectColumn(Column.getColumn("ConfigDataToTask", "CONFIG_DATA_ID"));
            sq.addSelectColumn(Column.getColumn("ConfigDataToTask", "TASK_ID"));
            sq.addSelectColumn(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"));
            sq.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));
       
            sq.setDistinct(true);
            DataObject collDO = SyMUtil.getPersistence().get(sq);

            ArrayList collList = new ArrayList();

            if (!collDO.isEmpty()) {

                Iterator rows = collDO.getRows("CollnToCustomerRel");

                while (rows.hasNext()) {

                    Row r = (Row) rows.next();

                    Long collId = (Long) r.get("COLLECTION_ID");

                    collList.add(collId);

                    Long custId = (Long) r.get("CUSTOMER_ID");

                    List resIdList = null;

                    if (resIds != null) {

                        resIdList = new ArrayList(Arrays.asList(resIds));
                    }

                    TargetsUpdateUtilNew.addTargetsToCollection(collId, resIdList);

                    Criteria collCrit = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collId,
                            0);

                    Row configDataRow = collDO.getRow("CfgDataToCollection", collCrit);

                    Long cfgDataId = null;
                    Long taskId = null;

                    if (configDataRow != null) {

                        cfgDataId = (Long) configDataRow.get("CONFIG_DATA_ID");

                        Criteria cfgCrit = new Criteria(Column.getColumn("ConfigDataToTask", "CONFIG_DATA_ID"),
                                cfgDataId, 0);

                        Row taskRow = collDO.getRow("ConfigDataToTask", cfgCrit);

                        if (taskRow != null) {
                            taskId = (Long) taskRow.get("TASK_ID");
                        }
                    }
                    
                    // taskId stays null when the collection has no config data row or no task row;
                    // resIdList is null when resIds is null.
                    ArrayList patchList = PatchUtil.getInstance().getMissingPatchesForTG(resIdList, taskId, custId);
                    
                    Criteria existingCrit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collId,
                            0);
                    
                    // The and() result is discarded, so the lookup filters only by collection id;
                    // the removeAll below still drops every patch the collection already has.
                    existingCrit.and(new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), patchList.toArray(),8));
                    
                    DataObject existingDO = SyMUtil.getPersistence().get("CollectionToPatch", existingCrit);
                    
                    if (!existingDO.isEmpty()){ 
                        
                        List existingPatchList = EPMPatchUtil.getInstance().getColumnValuesAsList(existingDO, "CollectionToPatch", "PATCHID");
                        if(existingPatchList != null && existingPatchList.size() > 0){
                            
                            patchList.removeAll(existingPatchList);
                        }
                    }

                    if (patchList.size() > 0) {

                        DataObject newDO = SyMUtil.getPersistence().constructDataObject();
                        Long addedTime = System.currentTimeMillis();
                        logger.log(Level.INFO,"Adding new applicable patches ["+patchList+"] for resources ["+Arrays.toString(resIds)+"] for collection: "+collId);
                        for (int i = 0; i < patchList.size(); i++) {

                            Long patchId = (Long) patchList.get(i);                            
                            Row newRow = new Row("CollectionToPatch");
                            newRow.set("COLLECTION_ID", collId);
                            newRow.set("PATCHID", patchId);
                            // ADDED_TIME is stored in whole seconds, cast to int; for example
                            // 1700000000123 ms becomes 1700000000.
                            newRow.set("ADDED_TIME", Integer.valueOf((int) (addedTime.longValue() / 1000L)));
                            newDO.addRow(newRow);
                        }

                        SyMUtil.getPersistence().add(newDO);
                        // Download requests are queued only when direct download is off; with it
                        // on, only the CollectionToPatch rows are added.
                        if (!PatchUtil.getInstance().isDSDirectDownloadEnabled()) {

                            SelectQuery missingQuery = new SelectQueryImpl(Table.getTable("AffectedPatchStatus"));

                            Criteria patchCrit = new Criteria(
                                    Column.getColumn("AffectedPatchStatus", "PATCH_ID"), patchList.toArray(),
                                    8);
                            Criteria statusCrit = new Criteria(
                                    Column.getColumn("AffectedPatchStatus", "STATUS_ID"), Integer.valueOf(202),
                                    0);
                            // resIds goes straight into an IN criteria with no null check, unlike
                            // resIdList above.
                            Criteria resCrit = new Criteria(
                                    Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), resIds,
                                    8);

                            missingQuery.setCriteria(patchCrit.and(statusCrit).and(resCrit));

                            missingQuery.addSelectColumn(
                                    Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"));
                            missingQuery.addSelectColumn(
                                    Column.getColumn("AffectedPatchStatus", "PATCH_ID"));

                            DataObject dataObject = SyMUtil.getPersistence().get(missingQuery);

                            ArrayList downloadList = new ArrayList();

                            if (!dataObject.isEmpty()) {

                                DataObject existingDownloadDO = SyMUtil.getPersistence()
                                        .get("PatchDownloadRequest", (Criteria) null);

                                ArrayList patchesArrayFinal = EPMPatchUtil.getInstance()
                                        .getColumnValuesAsList(dataObject, "AffectedPatchStatus", "PATCH_ID");
                                newDO = SyMUtil.getPersistence().constructDataObject();

                                for (int i = 0; i < patchesArrayFinal.size(); i++) {

                                    // With no download requests at all, every patch in the result
                                    // is queued; otherwise only patches without an existing
                                    // request row are.
                                    if (!existingDownloadDO.isEmpty()) {

                                        Long patchId = (Long) patchesArrayFinal.get(i);

                                        Criteria crit = new Criteria(
                                                Column.getColumn("PatchDownloadRequest", "PATCHID"), patchId,
                                                0);

                                        Row test = existingDownloadDO.getRow("PatchDownloadRequest", crit);

                                        if (test == null) {

                                            Row patchRow = new Row("PatchDownloadRequest");
                                            patchRow.set("PATCHID", patchId);
                                            newDO.addRow(patchRow);
                                            downloadList.add(patchId);
                                        }
                                    } else {

                                        Long patchId = (Long) patchesArrayFinal.get(i);
                                        Row patchRow = new Row("PatchDownloadRequest");
                                        patchRow.set("PATCHID", patchId);
                                        newDO.addRow(patchRow);
                                        downloadList.add(patchId);
                                    }
                                }
                                SyMUtil.getPersistence().add(newDO);
                            }
                            String downloadInProgress = PatchUtil.getInstance().getPatchDBParameter("patch_download_inprogress");

                            // A download task is started only when something new was queued and no
                            // download is marked in progress; a missing parameter counts as not in
                            // progress.
                            if (downloadList.size() > 0 && (downloadInProgress == null
                                    || downloadInProgress.equalsIgnoreCase("false"))) {

                                String taskClassName = "com.adventnet.sym.server.patch.task.PatchDownloadTask";
                                Properties taskProps = new Properties();
                                taskProps.put("patchList", downloadList);
                                HashMap taskInfoMap = new HashMap();
                                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
                            }
                        }
                    }
                    logger.log(Level.INFO,"Updating collection version & target version after adding resource in CG for collection: "+collId);
                    // Runs for every matched collection, even when no new patch rows were added.
                    ConfigHandler.getInstance().updateVersionsAndGenerateXml(collId.longValue());
                }
            }

            // Regenerated once for all collections touched in the loop; an empty list is passed
            // when nothing matched.
            PatchUtil.getInstance().generateCollToPatchXML(collList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns ids of collections holding any of the given patches, excluding config types 151, 401
     * and 800; returns an empty list on no match or on error.
     */
    public ArrayList getTestGroupCollnForPatches(ArrayList patchList) {
        logger.log(Level.INFO,"Getting test group collections for patches: "+patchList);
        ArrayList collList = new ArrayList();
        try {

            SelectQuery sq = new SelectQueryImpl(Table.getTable("CollectionToPatch"));

            // An empty patchList yields an IN criteria with no values.
            Criteria patchCrit = new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), patchList.toArray(),
                    8);

            sq.addSelectColumn(Column.getColumn("CollectionToPatch", "*"));

            sq.addJoin(new Join("CollectionToPatch", "CfgDataToCollection",
                    new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, 2));
            sq.addJoin(new Join("CfgDataToCollection", "ConfigData",
                    new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, 2));

            // collections whose configuration is none of these types
            int[] confType = new int[] { 151, 401, 800 };

            Criteria collTypeCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), confType,
                    9);

            sq.setCriteria(patchCrit.and(collTypeCrit));

            DataObject dobj = SyMUtil.getPersistence().get(sq);

            if (!dobj.isEmpty()) {

                // A collection holding several of the patches can appear more than once, since the
                // query is not distinct.
                collList = EPMPatchUtil.getInstance().getColumnValuesAsList(dobj, "CollectionToPatch", "COLLECTION_ID");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return collList;
    }

    /**
     * Deletes the collection patch version XML when the customer has no CollnPatchVersion rows; a
     * null custId deletes it for every customer.
     */
    public void deleteCollnVersionDataIfReq(Long custId) {
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("CollnPatchVersion"));

            sq.addJoin(new Join("CollnPatchVersion", "Collection", new String[] { "COLLECTION_ID" },
                    new String[] { "COLLECTION_ID" }, 2));
            sq.addJoin(new Join("Collection", "CollnToCustomerRel", new String[] { "COLLECTION_ID" },
                    new String[] { "COLLECTION_ID" }, 2));

            Criteria crit = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), custId,
                    0);

            sq.setCriteria(crit);

            sq.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));

            DataObject collDO = SyMUtil.getPersistence().get(sq);

            if (collDO.isEmpty()) {

                // Only reached when the query found nothing; with a null custId the criteria
                // compares against null.
                if (custId == null) { // Delete Collection Patch version for all customers

                    DataObject dobj = SyMUtil.getPersistence().get("CustomerInfo", (Criteria) null);

                    if (!dobj.isEmpty()) {

                        List custList = EPMPatchUtil.getInstance().getColumnValuesAsList(dobj, "CustomerInfo",
                                "CUSTOMER_ID");

                        for (int i = 0; i < custList.size(); i++) {

                            // Reuses the parameter as the loop variable; the caller's value is not
                            // affected.
                            custId = (Long) custList.get(i);

                            PatchUtil.getInstance().deleteCollnPatchVersionXML(custId);
                        }
                    }
                } else {

                    PatchUtil.getInstance().deleteCollnPatchVersionXML(custId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the given patches from the customer's test group collections and regenerates the
     * collection XML for those collections.
     */
    public void removeDeclinedPatchesFromTestGroup(Object[] patchList, Long custId) {
        try {

            SelectQuery sq = new SelectQueryImpl(Table.getTable("ConfigDataToTask"));
            sq.addJoin(new Join("ConfigDataToTask", "CfgDataToCollection",
                    new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, 2));
            sq.addJoin(new Join("CfgDataToCollection", "Collection",
                    new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, 2));
            sq.addJoin(new Join("Collection", "CollectionToPatch",
                    new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, 2));
            sq.addJoin(new Join("CollectionToPatch", "CollnToCustomerRel",
                    new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, 2));
            sq.addJoin(new Join("CfgDataToCollection", "ConfigData",
                    new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, 2));

            int[] confType = new int[] { 154, 454, 854 };

            Criteria collTypeCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), confType,
                    8);

            Criteria custCrit = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), custId,
                    0);

            Criteria collCrit = new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), patchList,
                    8);

            sq.setCriteria(collCrit.and(custCrit).and(collTypeCrit));
            sq.addSelectColumn(Column.getColumn("CollectionToPatch", "*"));

            DataObject dobj = SyMUtil.getPersistence().get(sq);

            if (!dobj.isEmpty()) {

                Object[] collList = EPMPatchUtil.getInstance().getColumnValues(dobj, "CollectionToPatch",
                        "COLLECTION_ID");

                // Deletes every pair among the found collections and patchList, which matches the
                // rows found because both filters come from the same query.
                Criteria delCrit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collList,
                        8);

                delCrit = delCrit.and(new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), patchList,
                        8));

                SyMUtil.getPersistence().delete(delCrit);

                PatchUtil patchUtil = PatchUtil.getInstance();

                // Only the collections that had matching rows are regenerated; nothing is
                // regenerated when none matched.
                patchUtil.generateCollToPatchXML(new ArrayList(Arrays.asList(collList)));
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Returns the distinct test group collection ids for a customer; empty on no match or on
     * error.
     */
    public ArrayList getTestGroupCollnForCustomer(Long custId) {
        logger.log(Level.INFO,"Getting test group collections for customer: "+custId);
        ArrayList collList = new ArrayList();

        try {

            SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));

            sq.addJoin(new Join("Collection", "CfgDataToCollection",
                    new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, 2));
            sq.addJoin(new Join("CfgDataToCollection", "ConfigData",
                    new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, 2));
            sq.addJoin(new Join("Collection", "CollnToCustomerRel",
                    new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, 2));

            int[] confType = new int[] { 154, 454, 854 };

            Criteria collTypeCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), confType,
                    8);

            Criteria custCrit = new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), custId,
                    0);

            sq.addSelectColumn(Column.getColumn("Collection", "COLLECTION_ID"));

            sq.setCriteria(custCrit.and(collTypeCrit));
            sq.setDistinct(true);
            DataObject dobj = SyMUtil.getPersistence().get(sq);

            if (!dobj.isEmpty()) {

                collList = EPMPatchUtil.getInstance().getColumnValuesAsList(dobj, "Collection", "COLLECTION_ID");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return collList;
    }

    /**
     * Removes approved patches (status 211) last updated more than six months ago from every test
     * group collection, then regenerates the XML for all test group collections.
     */
    public void cleanupTestGroupPatchDetails() {
        Long startTime = new Long(System.currentTimeMillis());
        logger.log(Level.INFO, "TestGroupCleanupTask Task is invoked at " + startTime);

        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("Collection"));

            sq.addJoin(new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" },
                    new String[] { "COLLECTION_ID" }, 2));
            sq.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" },
                    new String[] { "CONFIG_DATA_ID" }, 2));
            sq.addJoin(new Join("Collection", "CollnToCustomerRel", new String[] { "COLLECTION_ID" },
                    new String[] { "COLLECTION_ID" }, 2));

            int[] confType = new int[] { 154, 454, 854 };

            Criteria collTypeCrit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), confType,
                    8);

            sq.setCriteria(collTypeCrit);

            sq.addSelectColumn(Column.getColumn("CollnToCustomerRel", "COLLECTION_ID"));
            sq.addSelectColumn(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"));

            DataObject collDO = SyMUtil.getPersistence().get(sq);
            ArrayList collList = new ArrayList();
            if (!collDO.isEmpty()) {

                Iterator rows = collDO.getRows("CollnToCustomerRel");
                while (rows.hasNext()) {
                    Long approveTime = null;
                    // The cutoff is recomputed for each row, so it moves forward slightly during a
                    // long run.
                    Calendar now = Calendar.getInstance();
                    now.add(Calendar.MONTH, -6);
                    approveTime = now.getTimeInMillis();

                    Row r = (Row) rows.next();

                    if (r != null) {
                        Long collID = (Long) r.get("COLLECTION_ID");
                        collList.add(collID);
                        Long custID = (Long) r.get("CUSTOMER_ID");

                        // Reassigns sq; the outer query has already run, so its result is
                        // unaffected.
                        sq = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
                        sq.addJoin(new Join("CollectionToPatch", "CustomerPatchStatus",
                                new String[] { "PATCHID" }, new String[] { "PATCH_ID" }, 2));

                        // approved patches last updated before the six month cutoff
                        Criteria crit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collID,
                                0);
                        crit = crit.and(new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), custID,
                                0));
                        crit = crit.and(new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"),
                                Integer.valueOf(211), 0));
                        // Comparison type 7 keeps rows whose UPDATED_TIME is before the cutoff,
                        // per the message below.
                        Criteria approveTimeCrit = new Criteria(Column.getColumn("CustomerPatchStatus", "UPDATED_TIME"),
                                approveTime, 7);
                        crit = crit.and(approveTimeCrit);
                        sq.setCriteria(crit);

                        sq.addSelectColumn(Column.getColumn("CollectionToPatch", "*"));
                        DataObject patchDO = SyMUtil.getPersistence().get(sq);

                        if (!patchDO.isEmpty()) {
                            Object[] patchList = EPMPatchUtil.getInstance().getColumnValues(patchDO,
                                    "CollectionToPatch", "PATCHID");
                            logger.log(Level.INFO, "Patches to be removed from CollectionToPatch: "
                                    + Arrays.toString(patchList));

                            Criteria delCrit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"),
                                    collID, 0);
                            delCrit = delCrit.and(new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"),
                                    patchList, 8));
                            SyMUtil.getPersistence().delete(delCrit);

                        }
                    }
                }
            }
            // Called for all test group collections, including those where nothing was deleted.
            PatchUtil.getInstance().generateCollToPatchXML(collList);
            logger.log(Level.INFO, "Successfully deleted 6 month older approved patches for test groups");
        }

        catch (Exception ex) {

            // On failure, deletions already done stay and the XML is not regenerated.
            logger.log(Level.WARNING, "Error in deleting 6 month older approved patches", ex);
        }

        Long endTime = new Long(System.currentTimeMillis());

        logger.log(Level.INFO, "TestGroupCleanupTask Task is completed at " + endTime);
    }

}
