/*
 * Applies firewall-status changes from an inventory JSON payload to the InvFirewallStatus table,
 * for the computer held in InventoryDataPopulator.resourceID. populateFirewallsStatus reads the
 * section keyed by the firewall class ID and passes the entries under "0", "1" and "2" to add,
 * delete and update, in that order. Adds and updates are only staged as rows in
 * InventoryDataPopulator's shared inventoryAddDO and inventoryUpdateDO objects. Deletions go
 * straight to the database through DataAccess. Every method relies on the caller having already
 * prepared resourceID and those shared data objects.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvFirewallStatusPopulator
{
    /**
     * Does nothing when the payload has no firewall section, and each of the three arrays is
     * optional. If a key is present but does not hold an array of objects, getJSONArray or
     * getJSONObject throws JSONException.
     */
    public static void populateFirewallsStatus(final JSONObject inventoryData) throws JSONException, DataAccessException {
        if (inventoryData.has(InvSecurityConstants.FIREWALL_STATUS_CLASS_ID.toString())) {
            final JSONObject firewallJSONObject = inventoryData.getJSONObject(InvSecurityConstants.FIREWALL_STATUS_CLASS_ID.toString());
            if (firewallJSONObject.has("0")) {
                final JSONArray addedObjArray = firewallJSONObject.getJSONArray("0");
                for (int n = addedObjArray.length(), i = 0; i < n; ++i) {
                    final JSONObject addedObject = addedObjArray.getJSONObject(i);
                    addFirewallStatus(addedObject);
                }
            }
            // Removed entries are deleted from the database at once, while the add and update
            // paths only stage rows in shared data objects.
            if (firewallJSONObject.has("1")) {
                final JSONArray removedObjArray = firewallJSONObject.getJSONArray("1");
                for (int n = removedObjArray.length(), i = 0; i < n; ++i) {
                    final JSONObject removedObject = removedObjArray.getJSONObject(i);
                    deleteFirewallStatus(removedObject);
                }
            }
            if (firewallJSONObject.has("2")) {
                final JSONArray updatedObjArray = firewallJSONObject.getJSONArray("2");
                for (int n = updatedObjArray.length(), i = 0; i < n; ++i) {
                    final JSONObject updatedObj = updatedObjArray.getJSONObject(i);
                    updateFirewallStatus(updatedObj);
                }
            }
        }
    }
    
    /**
     * optString gives "" for any missing property, so absent fields are stored as empty strings
     * rather than null. The row is only added to inventoryAddDO and is not written here, so a
     * firewall listed twice is staged twice.
     */
    public static void addFirewallStatus(final JSONObject firewallJSONObject) throws JSONException, DataAccessException {
        final Long computerID = InventoryDataPopulator.resourceID;
        final String firewallName = firewallJSONObject.optString(InvSecurityConstants.FIREWALL_NAME_PROPERTY.toString());
        final String installationPath = firewallJSONObject.optString(InvSecurityConstants.FIREWALL_INSTALLED_PATH_PROPERTY.toString());
        final String lastAccessTime = firewallJSONObject.optString(InvSecurityConstants.FIREWALL_LAST_ACCESS_TIME_PROPERTY.toString());
        final String version = firewallJSONObject.optString(InvSecurityConstants.FIREWALL_VERSION_PROPERTY.toString());
        final String manufacturer = firewallJSONObject.optString(InvSecurityConstants.FIREWALL_MANUFACTURER_PROPERTY.toString());
        final String protectionStatus = firewallJSONObject.optString(InvSecurityConstants.FIREWALL_PROTECTION_STATUS_PROPERTY.toString());
        final Row row = new Row("InvFirewallStatus");
        row.set("COMPUTER_ID", (Object)computerID);
        row.set("FIREWALL_NAME", (Object)firewallName);
        row.set("INSTALLATION_PATH", (Object)installationPath);
        row.set("LAST_ACCESS_TIME", (Object)lastAccessTime);
        row.set("VERSION", (Object)version);
        row.set("MANUFACTURER", (Object)manufacturer);
        row.set("PROTECTION_STATUS", (Object)protectionStatus);
        InventoryDataPopulator.inventoryAddDO.addRow(row);
    }
    
    /**
     * Before the replacement row is staged, the stored rows for this computer and firewall name
     * are loaded and merged into inventoryUpdateDO. That puts the existing row in the shared
     * update object for updateRow to replace with the new values.
     */
    public static void updateFirewallStatus(final JSONObject firewallJSONObject) throws JSONException, DataAccessException {
        final Long computerID = InventoryDataPopulator.resourceID;
        final String firewallName = firewallJSONObject.optString(InvSecurityConstants.FIREWALL_NAME_PROPERTY.toString());
        final String installationPath = firewallJSONObject.optString(InvSecurityConstants.FIREWALL_INSTALLED_PATH_PROPERTY.toString());
        final String lastAccessTime = firewallJSONObject.optString(InvSecurityConstants.FIREWALL_LAST_ACCESS_TIME_PROPERTY.toString());
        final String version = firewallJSONObject.optString(InvSecurityConstants.FIREWALL_VERSION_PROPERTY.toString());
        final String manufacturer = firewallJSONObject.optString(InvSecurityConstants.FIREWALL_MANUFACTURER_PROPERTY.toString());
        final String protectionStatus = firewallJSONObject.optString(InvSecurityConstants.FIREWALL_PROTECTION_STATUS_PROPERTY.toString());
        // Matches on computer plus firewall name. A missing name becomes "" through optString, so
        // the query then looks for a row whose name is empty.
        final Criteria updateCriteria = new Criteria(Column.getColumn("InvFirewallStatus", "COMPUTER_ID"), (Object)computerID, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("InvFirewallStatus", "FIREWALL_NAME"), (Object)firewallName, QueryConstants.EQUAL));
        // Causes one database read for each updated entry in the payload.
        final DataObject dObj = DataAccess.get("InvFirewallStatus", updateCriteria);
        InventoryDataPopulator.inventoryUpdateDO.merge(dObj);
        final Row row = new Row("InvFirewallStatus");
        row.set("COMPUTER_ID", (Object)computerID);
        row.set("FIREWALL_NAME", (Object)firewallName);
        row.set("INSTALLATION_PATH", (Object)installationPath);
        row.set("LAST_ACCESS_TIME", (Object)lastAccessTime);
        row.set("VERSION", (Object)version);
        row.set("MANUFACTURER", (Object)manufacturer);
        row.set("PROTECTION_STATUS", (Object)protectionStatus);
        InventoryDataPopulator.inventoryUpdateDO.updateRow(row);
    }
    
    /**
     * Uses getString, so an entry without a name throws JSONException instead of defaulting to ""
     * as add and update do. The delete takes effect immediately and removes every row for this
     * computer with that name.
     */
    public static void deleteFirewallStatus(final JSONObject firewallJSONObject) throws JSONException, DataAccessException {
        final Long computerID = InventoryDataPopulator.resourceID;
        final String firewallName = firewallJSONObject.getString(InvSecurityConstants.FIREWALL_NAME_PROPERTY.toString());
        final Criteria deleteCriteria = new Criteria(Column.getColumn("InvFirewallStatus", "COMPUTER_ID"), (Object)computerID, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("InvFirewallStatus", "FIREWALL_NAME"), (Object)firewallName, QueryConstants.EQUAL));
        DataAccess.delete(deleteCriteria);
    }
}
