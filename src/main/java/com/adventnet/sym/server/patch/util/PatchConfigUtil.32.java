package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchConfigUtil {

    private Logger logger = Logger.getLogger("PatchManagementLogger");

    /**
     * Returns true when at least one patch/resource link has STATUS_ID 202.
     */
    private boolean getResourcesForPatches(List patchesList, List resourceList) {
        // Only the match count matters here. Any patch paired with any resource in status 202 is
        // enough to return true.
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("AffectedPatchStatus"));
            // Operator 8 is the IN comparison, which matches any resource ID in the list.
            Criteria resourceCriteria = new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"),
                    resourceList.toArray(), 8);
            Criteria patchCriteria = new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"),
                    patchesList.toArray(), 8);
            Criteria statusCriteria = new Criteria(Column.getColumn("AffectedPatchStatus", "STATUS_ID"),
                    Integer.valueOf(202), 0);
            query.addSelectColumn(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("AffectedPatchStatus", "PATCH_ID"));
            query.setCriteria(resourceCriteria.and(patchCriteria).and(statusCriteria));
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            if (dataObject.isEmpty()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Takes a list of Hashtables each holding a REMOTE_OFF_ID and keeps only those
     * remote offices whose branch office details have a master agent.
     */
    public List getDSBranchOfficesFromList(List branchOfficeList) {
        try {
            List boIDList = new ArrayList();
            for (Object obj : branchOfficeList) {
                Hashtable boHash = (Hashtable) obj;
                boIDList.add((Long) boHash.get("REMOTE_OFF_ID"));
            }

            Criteria crit = new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"),
                    Boolean.TRUE, 0);
            crit = crit.and(new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"),
                    boIDList.toArray(), 8));

            // The ID list is reused to hold the query result. Both criteria already hold their own
            // arrays from toArray(), so clearing the list does not change the query.
            boIDList.clear();
            boIDList.addAll(DBUtil.getDistinctColumnValue("BranchOfficeDetails", "BRANCH_OFFICE_ID", crit));
            Hashtable tempHash;
            Long roID;
            // The index only moves forward when the entry is kept. After remove(i) the next entry
            // shifts into slot i, so incrementing there would skip it.
            for (int i = 0; i < branchOfficeList.size();) {
                tempHash = (Hashtable) branchOfficeList.get(i);
                roID = (Long) tempHash.get("REMOTE_OFF_ID");
                // Assumes the distinct-value lookup hands back BRANCH_OFFICE_ID values as strings,
                // so each Long is matched through toString(); comparing the Long itself would
                // never match a string and every entry would be removed.
                if (!boIDList.contains(roID.toString())) {
                    branchOfficeList.remove(i);
                    continue;
                }
                i++;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception when fetching DS branch list ", e);
        }

        // The caller's list is filtered in place and returned as well. If an exception is thrown
        // partway through, whatever has been filtered so far is returned, not the original list.
        return branchOfficeList;
    }

    /**
     * This method adds or updates the PatchDeployedTimeForColln for resources belonging to collection
     */
    public void addorUpdatePatchDeployedTimeForCollnResources(Properties props) throws Exception {

        // Both IDs must be Long values under exactly these keys. Any other type causes a
        // ClassCastException here.
        Long resourceId = (Long) props.get("resourceId");
        Long collectionid = (Long) props.get("collectionid");

        Row r;
        Criteria crit = new Criteria(Column.getColumn("PatchDeployedTimeForColln", "COLLECTION_ID"), collectionid, 0);
        crit = crit.and(new Criteria(Column.getColumn("PatchDeployedTimeForColln", "RESOURCE_ID"), resourceId, 0));

        DataObject dataObject = DataAccess.get("PatchDeployedTimeForColln", crit);
        if (dataObject.isEmpty()) {
            dataObject = SyMUtil.getPersistence().constructDataObject();
            r = new Row("PatchDeployedTimeForColln");
            r.set("COLLECTION_ID", collectionid);
            r.set("RESOURCE_ID", resourceId);
            // installTime is stored as given and may be null. UPDATED_TIME always records the
            // server clock at the time of the write.
            r.set("AGENT_DEPLOYED_TIME", (Long) props.get("installTime"));
            r.set("UPDATED_TIME", System.currentTimeMillis());
            dataObject.addRow(r);
        } else {
            // Updates the first matching row. The collection and resource IDs are set again to the
            // same values the row was matched on.
            r = dataObject.getRow("PatchDeployedTimeForColln");
            r.set("COLLECTION_ID", collectionid);
            r.set("RESOURCE_ID", resourceId);
            r.set("AGENT_DEPLOYED_TIME", (Long) props.get("installTime"));
            r.set("UPDATED_TIME", System.currentTimeMillis());
            dataObject.updateRow(r);
        }
        DataAccess.update(dataObject);

    }
    

    public DataObject getPatchDependenciesDo(ArrayList patchids) {
        DataObject dataObject = null;
        Criteria criteria = new Criteria(Column.getColumn("PatchDependencies", "PATCHID"),
                patchids.toArray(), 8);
        try {
            // An empty ID list returns null without querying. Callers have to handle a null result
            // both for this case and for a failed query.
            if (!patchids.isEmpty()) {
                dataObject = SyMUtil.getPersistence().get("PatchDependencies", criteria);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Excpetion while getting the depdencies patch DO", ex);
        }
        return dataObject;
    }

    /**
     * Gets the collection ids and suspended collection ids which are associated with the given patch ids.
     */
    public HashMap<String, ArrayList<Long>> getAPDCollectionByPatches(ArrayList patches) {
        HashMap<String, ArrayList<Long>> collections = new HashMap<>();
        Set<Long> collectionIds = new HashSet<>();
        Set<Long> suspendedCollectionIds = new HashSet<>();

        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CollectionToPatch"));
            // Join type 2 ties each patch link to its collection status. Only collections that
            // have a status row can appear in the result.
            selectQuery.addJoin(new Join("CollectionToPatch", "CollectionStatus", new String[]{"COLLECTION_ID"},
                    new String[]{"COLLECTION_ID"}, 2));
            Criteria criteria = new Criteria(Column.getColumn("CollectionToPatch", "PATCHID"), patches.toArray(),
                    8);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("CollectionStatus", "COLLECTION_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CollectionStatus", "STATUS"));

            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                Iterator iterator = dataObject.getRows("CollectionStatus");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    // These unboxing casts throw if COLLECTION_ID or STATUS is null. The catch
                    // below then logs the error and stops filling both sets partway through.
                    long collectionId = (long) row.get("COLLECTION_ID");
                    int status = (int) row.get("STATUS");
                    // status 5 marks a suspended collection
                    if (status == 5) {
                        suspendedCollectionIds.add(collectionId);
                    } else {
                        collectionIds.add(collectionId);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception when calling getAPDCollectionByPatches ", ex);
        }
        // Both keys are always present, holding empty lists when nothing matched or the query
        // failed. Using sets means a collection linked to several of the given patches shows up
        // only once.
        collections.put("collections", new ArrayList<>(collectionIds));
        collections.put("suspendedCollections", new ArrayList<>(suspendedCollectionIds));
        return collections;
    }
}
