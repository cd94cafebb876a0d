/*
 * Applies a Windows firewall status change set from a JSON inventory payload to the
 * InvWindowsFirewallStatus table for one computer. The class entry, keyed by a security-constant
 * class ID, holds arrays under "0", "1" and "2". These go in that order to the add, delete and
 * update helpers. Each helper reads the computer from the static
 * InventoryDataPopulator.resourceID, so that value must be set before the call. Adds and updates
 * are only staged in the shared inventoryAddDO and inventoryUpdateDO, while deletes reach the
 * database at once.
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

public class InvWinFirewallStatusPopulator {

    public static void populateWinFirewallsStatus(JSONObject inventoryData) throws JSONException, DataAccessException{
    	// A payload without the firewall class entry leaves the table untouched.
    	if(inventoryData.has(InvSecurityConstants.WINDOWS_FIREWALL_STATUS_CLASS_ID.toString())){
    	JSONObject winFirewallJSONObject = inventoryData.getJSONObject(InvSecurityConstants.WINDOWS_FIREWALL_STATUS_CLASS_ID.toString());
    	if(winFirewallJSONObject.has("0")){
    		JSONArray addedObjArray = winFirewallJSONObject.getJSONArray("0");
			int n = addedObjArray.length();
			for(int i=0;i<n;i++){
				JSONObject addedObject = addedObjArray.getJSONObject(i);
				addWinFirewallStatus(addedObject);
			}
    	}
    	// Removals run after all adds and before any updates, and each array is handled in index
    	// order.
    	if(winFirewallJSONObject.has("1")){
    		JSONArray removedObjArray = winFirewallJSONObject.getJSONArray("1");
			int n = removedObjArray.length();
			for(int i=0;i<n;i++){
				JSONObject removedObject = removedObjArray.getJSONObject(i);
				deleteWinFirewallStatus(removedObject);
			}
    	}
    	if(winFirewallJSONObject.has("2")){
    		JSONArray updatedObjArray = winFirewallJSONObject.getJSONArray("2");
			int n = updatedObjArray.length();
			for(int i=0;i<n;i++){
				JSONObject updatedObj = updatedObjArray.getJSONObject(i);
				updateWinFirewallStatus(updatedObj);
			}
    	}
    	}
    }
    
	public static void addWinFirewallStatus(JSONObject winFirewallJSONObject) throws JSONException, DataAccessException {
		// Profile statuses pass through InvWMIDataHandler.getPropertyValue. A missing key gives
		// optString's empty string, and optBoolean makes the external-firewall flag false.
		Long computerID = InventoryDataPopulator.resourceID;		
		String stdProfileStatus = InvWMIDataHandler.getPropertyValue(winFirewallJSONObject.optString(InvSecurityConstants.STANDARD_PROFILE_STATUS_PROPERTY.toString()));
		String domainProfileStatus = InvWMIDataHandler.getPropertyValue(winFirewallJSONObject.optString(InvSecurityConstants.DOMAIN_PROFILE_STATUS_PROPERTY.toString()));
		String publicProfileStatus = InvWMIDataHandler.getPropertyValue(winFirewallJSONObject.optString(InvSecurityConstants.PUBLIC_PROFILE_STATUS_PROPERTY.toString()));
		Boolean isExternalFirewallEnabled = winFirewallJSONObject.optBoolean(InvSecurityConstants.EXTERNAL_FIREWALL_ENABLED_PROPERTY.toString());
		String externalFirewallName = winFirewallJSONObject.optString(InvSecurityConstants.EXTERNAL_FIREWALL_NAME_PROPERTY.toString());
		
		// The row is only added to the shared add object; it is written to the database only when
		// that object is committed elsewhere.
		Row row = new Row("InvWindowsFirewallStatus");
		
		row.set("COMPUTER_ID", computerID);
		row.set("STANDARD_PROFILE_STATUS", stdProfileStatus);
		row.set("DOMAIN_PROFILE_STATUS", domainProfileStatus);
		row.set("PUBLIC_PROFILE_STATUS", publicProfileStatus);
		row.set("IS_EXTERNAL_FIREWALL_ENABLED", isExternalFirewallEnabled);
		row.set("EXTERNAL_FIREWALL_NAME", externalFirewallName);
		
		InventoryDataPopulator.inventoryAddDO.addRow(row);
	}

	public static void updateWinFirewallStatus(
			JSONObject winFirewallJSONObject) throws JSONException, DataAccessException {
		Long computerID = InventoryDataPopulator.resourceID;		
		// As in addWinFirewallStatus, these profile values pass through
		// InvWMIDataHandler.getPropertyValue before they are stored.
		String stdProfileStatus = InvWMIDataHandler.getPropertyValue(winFirewallJSONObject.optString(InvSecurityConstants.STANDARD_PROFILE_STATUS_PROPERTY.toString()));
		String domainProfileStatus = InvWMIDataHandler.getPropertyValue(winFirewallJSONObject.optString(InvSecurityConstants.DOMAIN_PROFILE_STATUS_PROPERTY.toString()));
		String publicProfileStatus = InvWMIDataHandler.getPropertyValue(winFirewallJSONObject.optString(InvSecurityConstants.PUBLIC_PROFILE_STATUS_PROPERTY.toString()));
		Boolean isExternalFirewallEnabled = winFirewallJSONObject.optBoolean(InvSecurityConstants.EXTERNAL_FIREWALL_ENABLED_PROPERTY.toString());
		String externalFirewallName = winFirewallJSONObject.optString(InvSecurityConstants.EXTERNAL_FIREWALL_NAME_PROPERTY.toString());
		
		// The stored rows for this computer are fetched and merged into the shared update object
		// before the replacement row, which has the same COMPUTER_ID, is applied to it.
		Criteria updateCriteria = new Criteria(Column.getColumn("InvWindowsFirewallStatus", "COMPUTER_ID"), computerID, QueryConstants.EQUAL);
		
		DataObject dObj = DataAccess.get("InvWindowsFirewallStatus", updateCriteria);
		InventoryDataPopulator.inventoryUpdateDO.merge(dObj);
		
		Row row = new Row("InvWindowsFirewallStatus");
		
		row.set("COMPUTER_ID", computerID);
		row.set("STANDARD_PROFILE_STATUS", stdProfileStatus);
		row.set("DOMAIN_PROFILE_STATUS", domainProfileStatus);
		row.set("PUBLIC_PROFILE_STATUS", publicProfileStatus);
		row.set("IS_EXTERNAL_FIREWALL_ENABLED", isExternalFirewallEnabled);
		row.set("EXTERNAL_FIREWALL_NAME", externalFirewallName);
		
		// Like the add, this change is only staged and is not written here.
		InventoryDataPopulator.inventoryUpdateDO.updateRow(row);
		
	}

	public static void deleteWinFirewallStatus(
			JSONObject winFirewallJSONObject) throws DataAccessException {
		Long computerID = InventoryDataPopulator.resourceID;		
		
		// The entry's contents are not read: every row for the computer is deleted at once through
		// DataAccess, outside the staged add and update objects. Several removal entries therefore
		// just repeat the same delete.
		Criteria deleteCriteria = new Criteria(Column.getColumn("InvWindowsFirewallStatus", "COMPUTER_ID"), computerID, QueryConstants.EQUAL);
		
		DataAccess.delete(deleteCriteria);		
	}
	
}
