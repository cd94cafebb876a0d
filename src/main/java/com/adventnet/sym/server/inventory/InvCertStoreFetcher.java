/*
 * Reads and changes a customer's certificate-store settings through the SubComponentFetcher
 * methods. Store IDs and names come from InvCertificateStores rows and the enabled flag from
 * InvCertStoreSetting rows, both held in the DataObject that
 * InvCertificateUtils.getCustomerStoreSettingDO returns. Saving settings writes the flags back in
 * one persistence update, then removes the InvCertToComputerRel rows of the customer's computers
 * for every store that is now disabled. A separate method gives the agent the short names of the
 * stores selected by an enabled flag.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvCertStoreFetcher implements SubComponentFetcher {

    /**
     * Keys of each store object in the arrays exchanged by the get and update methods; the update
     * reads storeID and isEnabled from every element.
     */
    public static final String STORE_ID = "storeID";
    public static final String STORE_NAME = "storeName";
    public static final String STORE_SHORT_NAME = "storeShortName";
    public static final String IS_ENABLED = "isEnabled";

    private static String sourceClass = "InvCertStoreFetcher";
    private static Logger logger = Logger.getLogger("InventoryLog");


    /**
     * Builds one JSON object per store in two passes: a map from store ID to ID and localized
     * name, then a walk over the setting rows that adds isEnabled and appends the object. Output
     * order follows the sorted setting rows, and stores without a setting row are left out. Errors
     * are logged and whatever was collected so far is returned, possibly an empty array.
     */
    @Override
    public JSONArray getSubComponentValues(Long customerID) {
        String sourceMethod = "getSubComponentValues";
        JSONArray values = new JSONArray();
        try {
            DataObject storeDO = InvCertificateUtils.getInstance().getCustomerStoreSettingDO(customerID);
            // Sorting before the second pass fixes the order of the returned array by STORE_ID.
            storeDO.sortRows("InvCertStoreSetting", new SortColumn[]{new SortColumn(Column.getColumn("InvCertStoreSetting", "STORE_ID"), true)});
            if (!storeDO.isEmpty()) {
                Iterator storeIter = storeDO.getRows("InvCertificateStores");
                HashMap<Integer,JSONObject> storeMap = new HashMap<Integer, JSONObject>();
                while (storeIter.hasNext()) {
                    Row storeRow = (Row) storeIter.next();
                    JSONObject storeJSON = new JSONObject();
                    Integer storeID = (Integer) storeRow.get("CERTIFICATE_STORE_ID");
                    storeJSON.put(STORE_ID, storeID);
                    String storeName = (String) storeRow.get("CERTIFICATE_STORE");
                    try {
                        // If the lookup fails, the stored name is kept as it is and only a warning
                        // is logged, so one bad name does not drop the store.
                        storeName = I18N.getMsg(storeName, new Object[0]);
                    } catch (Exception e) {
                        SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception occurred while getting stores name I18N ");
                    }
                    storeJSON.put(STORE_NAME,storeName);
                    storeMap.put(storeID,storeJSON);
                }

                storeIter = storeDO.getRows("InvCertStoreSetting");

                while (storeIter.hasNext()) {
                    Row row = (Row) storeIter.next();
                    Integer storeID = (Integer) row.get("STORE_ID");
                    // Setting rows whose STORE_ID has no matching store row are skipped.
                    if(storeMap.containsKey(storeID)) {
                        JSONObject storeJSON = storeMap.get(storeID);
                        Boolean isEnabled = (Boolean) row.get("IS_ENABLED");
                        storeJSON.put(IS_ENABLED, isEnabled);
                        values.put(storeJSON);
                    }
                }

            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Stores array to be sent " + values);
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while getting stores information ", e);
        } catch (JSONException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException occurred while getting stores information ", e);
        }
        return values;
    }

    /**
     * Changes IS_ENABLED on each listed store's setting row and updates LAST_UPDATED_TIME only
     * when the flag changes. It collects the IDs of disabled stores, saves the whole DataObject
     * once, and then deletes their computer links. Example: [{storeID:3, isEnabled:false}] turns
     * store 3 off, removes all store 3 links for this customer and returns true if that delete
     * succeeds.
     */
    @Override
    public boolean updateSubComponentValues(Long customerID, JSONArray values) {
        String sourceMethod = "updateSubComponentValues";
        boolean success = false;
        try {
            int stores = values.length();
            List<Integer> excludedStoreIDs = new ArrayList<Integer>();
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Stores array received " + values);
            DataObject storeDO = InvCertificateUtils.getInstance().getCustomerStoreSettingDO(customerID);
            for (int i = 0; i < stores; i++) {
                JSONObject storeJSON = values.getJSONObject(i);
                Integer storeID = storeJSON.getInt(STORE_ID);
                Criteria storeCrit = new Criteria(Column.getColumn("InvCertStoreSetting", "STORE_ID"), storeID, QueryConstants.EQUAL);
                Row storeRow = storeDO.getRow("InvCertStoreSetting", storeCrit);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Store Row to be updated " + storeRow);
                Boolean prevIsEnabled = (Boolean) storeRow.get("IS_ENABLED");
                Boolean isEnabled = storeJSON.getBoolean(IS_ENABLED);
                storeRow.set("IS_ENABLED", isEnabled);
                if(prevIsEnabled != isEnabled) {
                    storeRow.set("LAST_UPDATED_TIME", System.currentTimeMillis());
                }

                storeDO.updateRow(storeRow);
                if (!isEnabled) {
                    excludedStoreIDs.add(storeID);
                }
            }
            // Settings are saved before the delete, so if the delete then fails the new flags stay
            // stored while the method returns false.
            SyMUtil.getPersistence().update(storeDO);

            // Called even when no store was disabled, in which case the list passed on is empty.
            success = deleteExcludedSubComponents(customerID, excludedStoreIDs);

        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while updating stores information ", e);
        } catch (JSONException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "JSONException occurred while updating stores information ", e);
        }
        return success;
    }

    /**
     * Returns only the STORE_SHORT_NAME values of the store rows in the DataObject selected for
     * this customer and flag; database errors are logged and an empty or partial array is
     * returned.
     */
    @Override
    public JSONArray getSubComponentForAgent(Long customerID, boolean isEnabled) {
        String sourceMethod = "getSubComponentForAgent";
        JSONArray values = new JSONArray();
        try {
            DataObject storeDO = InvCertificateUtils.getInstance().getCustomerStoreSettingDO(customerID, isEnabled);
            if (!storeDO.isEmpty()) {
                Iterator storeIter = storeDO.getRows("InvCertificateStores");
                while (storeIter.hasNext()) {
                    Row storeRow = (Row) storeIter.next();
                    values.put(storeRow.get("STORE_SHORT_NAME"));

                }
            }
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Stores array to be sent for Agent " + values);
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while getSubComponentForAgent information ", e);
        }
        return values;
    }

    /**
     * One delete query joins InvCertToComputerRel.COMPUTER_ID to Resource.RESOURCE_ID so that only
     * this customer's computers are affected, and then keeps rows whose STORE_ID is in the list.
     * Example: customer 5 with [2, 4] removes every link to stores 2 and 4 on that customer's
     * computers. Returns true unless a DataAccessException occurs.
     */
    @Override
    public boolean deleteExcludedSubComponents(Long customerID, List excludedStoreID) {
        String sourceMethod = "deleteExcludedSubComponents";
        boolean success = false;
        try {
            DeleteQuery deleteQuery = new DeleteQueryImpl("InvCertToComputerRel");
            deleteQuery.addJoin(new Join("InvCertToComputerRel", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            Criteria storeCrit = new Criteria(Column.getColumn("InvCertToComputerRel", "STORE_ID"), excludedStoreID.toArray(), QueryConstants.IN);
            deleteQuery.setCriteria(criteria.and(storeCrit));
            DataAccess.delete(deleteQuery);
            success = true;
            SyMLogger.info(logger, sourceClass, sourceMethod, "Store data deleted for customerID " + customerID + " excluded store ID " + excludedStoreID);
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while deleteExcludedSubComponents ", e);
        }
        return success;
    }
}
