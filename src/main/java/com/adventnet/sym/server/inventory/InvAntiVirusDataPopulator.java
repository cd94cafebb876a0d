/*
 * Turns antivirus entries from an inventory JSON payload into changes to the InvAntivirusStatus
 * table for the computer whose ID is in InventoryDataPopulator.resourceID. populateAntivirusStatus
 * finds the object stored under the antivirus class ID and sends the arrays under "0", "1" and "2"
 * to the add, delete and update handlers, in that order. Adds and updates are only queued as rows
 * on the shared InventoryDataPopulator.inventoryAddDO and inventoryUpdateDO. Deletes run against
 * the database at once through DataAccess.delete. None of these methods set resourceID or the two
 * data objects; they only read them, so the caller has to prepare them first.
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

public class InvAntiVirusDataPopulator {
    
    /**
     * Does nothing when the payload has no antivirus class key, and each of the three arrays is
     * optional. Entries are handled one by one, so a bad entry throws JSONException after earlier
     * entries are handled. Any deletes already done by then stay in the database.
     */
    public static void populateAntivirusStatus(JSONObject inventoryData) throws JSONException,DataAccessException{
        if(inventoryData.has(InvSecurityConstants.ANTIVIRUS_STATUS_CLASS_ID.toString())) {
            JSONObject antivirusJSONObject = inventoryData.getJSONObject(InvSecurityConstants.ANTIVIRUS_STATUS_CLASS_ID.toString());
            // Key "0" holds added entries, "1" removed entries and "2" updated entries.
            if(antivirusJSONObject.has("0")){
                JSONArray addedObjArray = antivirusJSONObject.getJSONArray("0");
                for(int i = 0, n=addedObjArray.length(); i < n; i++ )
                {
                    JSONObject addedObject = addedObjArray.getJSONObject(i);
                    addAntivirusStatus(addedObject);
                }
            }
            
            if(antivirusJSONObject.has("1")){
                JSONArray removedObjArray = antivirusJSONObject.getJSONArray("1");
                for(int i = 0, n=removedObjArray.length(); i < n; i++ )
                {
                    JSONObject removedObject = removedObjArray.getJSONObject(i);
                    deleteAntivirusStatus(removedObject);
                }
            }
            if(antivirusJSONObject.has("2")){
                JSONArray updatedObjArray = antivirusJSONObject.getJSONArray("2");
                for(int i = 0, n=updatedObjArray.length(); i < n; i++ )
                {
                    JSONObject updatedObj = updatedObjArray.getJSONObject(i);
                    updateAntivirusStatus(updatedObj);
                }
            }
        }
    }
    /**
     * Every property is read with getString, so a missing one throws JSONException before a row is
     * built. The row is only added to the shared add data object; nothing is written to the
     * database here.
     */
    public static void addAntivirusStatus(JSONObject antivirusJSONObject) throws JSONException,DataAccessException{
        Long computerID = InventoryDataPopulator.resourceID;
        String antivirusName = antivirusJSONObject.getString(InvSecurityConstants.ANTIVIRUS_NAME_PROPERTY.toString());
        String installationPath = antivirusJSONObject.getString(InvSecurityConstants.ANTIVIRUS_INSTALLED_PATH_PROPERTY.toString());
        String lastAccessTime = antivirusJSONObject.getString(InvSecurityConstants.ANTIVIRUS_LAST_ACCESS_TIME_PROPERTY.toString());
        String version = antivirusJSONObject.getString(InvSecurityConstants.ANTIVIRUS_VERSION_PROPERTY.toString());
        String manufacturer = antivirusJSONObject.getString(InvSecurityConstants.ANTIVIRUS_MANUFACTURER_PROPERTY.toString());
        // The raw protection and license values are passed through
        // InvWMIDataHandler.getPropertyValue before they are stored; the two other status-like
        // fields are stored as received.
        String protectionStatus = InvWMIDataHandler.getPropertyValue(antivirusJSONObject.getString(InvSecurityConstants.ANTIVIRUS_PROTECTION_STATUS_PROPERTY.toString()));
        String licenseStatus = InvWMIDataHandler.getPropertyValue(antivirusJSONObject.getString(InvSecurityConstants.ANTIVIRUS_LICENSE_STATUS_PROPERTY.toString()));
        
        Row row = new Row("InvAntivirusStatus");
        row.set("COMPUTER_ID", computerID);
        row.set("ANTIVIRUS_NAME", antivirusName);
        row.set("INSTALLATION_PATH", installationPath);
        row.set("LAST_ACCESS_TIME", lastAccessTime);
        row.set("VERSION", version);
        row.set("MANUFACTURER", manufacturer);
        row.set("PROTECTION_STATUS", protectionStatus);
        row.set("LICENSE_STATUS", licenseStatus);
        InventoryDataPopulator.inventoryAddDO.addRow(row);
    }
    
    /**
     * Reads the same properties as addAntivirusStatus. It loads the stored rows for this computer
     * and antivirus name and merges them into the shared update data object. Only then does it
     * apply the new values with updateRow, so the stored row is in that object when the update is
     * made.
     */
    public static void updateAntivirusStatus(JSONObject antivirusJSONObject) throws JSONException,DataAccessException{
        Long computerID = InventoryDataPopulator.resourceID;
        String antivirusName = antivirusJSONObject.getString(InvSecurityConstants.ANTIVIRUS_NAME_PROPERTY.toString());
        String installationPath = antivirusJSONObject.getString(InvSecurityConstants.ANTIVIRUS_INSTALLED_PATH_PROPERTY.toString());
        String lastAccessTime = antivirusJSONObject.getString(InvSecurityConstants.ANTIVIRUS_LAST_ACCESS_TIME_PROPERTY.toString());
        String version = antivirusJSONObject.getString(InvSecurityConstants.ANTIVIRUS_VERSION_PROPERTY.toString());
        String manufacturer = antivirusJSONObject.getString(InvSecurityConstants.ANTIVIRUS_MANUFACTURER_PROPERTY.toString());
        String protectionStatus = InvWMIDataHandler.getPropertyValue(antivirusJSONObject.getString(InvSecurityConstants.ANTIVIRUS_PROTECTION_STATUS_PROPERTY.toString()));
        String licenseStatus = InvWMIDataHandler.getPropertyValue(antivirusJSONObject.getString(InvSecurityConstants.ANTIVIRUS_LICENSE_STATUS_PROPERTY.toString()));
        
        // A product is identified by computer ID plus antivirus name. If several rows share the
        // same name for one computer, they all match.
        Criteria updateCriteria = new Criteria(Column.getColumn("InvAntivirusStatus", "COMPUTER_ID"), computerID, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("InvAntivirusStatus", "ANTIVIRUS_NAME"),antivirusName, QueryConstants.EQUAL));
        DataObject dObj = DataAccess.get("InvAntivirusStatus", updateCriteria);
        InventoryDataPopulator.inventoryUpdateDO.merge(dObj);
        
        Row row = new Row("InvAntivirusStatus");
        row.set("COMPUTER_ID", computerID);
        row.set("ANTIVIRUS_NAME", antivirusName);
        row.set("INSTALLATION_PATH", installationPath);
        row.set("LAST_ACCESS_TIME", lastAccessTime);
        row.set("VERSION", version);
        row.set("MANUFACTURER", manufacturer);
        row.set("PROTECTION_STATUS", protectionStatus);
        row.set("LICENSE_STATUS", licenseStatus);
        InventoryDataPopulator.inventoryUpdateDO.updateRow(row);
    }
    
    /**
     * Only the name is read from the entry, and any other properties are ignored. The matching
     * rows are deleted immediately rather than queued.
     */
    public static void deleteAntivirusStatus(JSONObject antivirusJSONObject) throws JSONException,DataAccessException{
        
        Long computerID = InventoryDataPopulator.resourceID;
        String antivirusName = antivirusJSONObject.getString(InvSecurityConstants.ANTIVIRUS_NAME_PROPERTY.toString());
        Criteria deleteCriteria = new Criteria(Column.getColumn("InvAntivirusStatus", "COMPUTER_ID"), computerID, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("InvAntivirusStatus", "ANTIVIRUS_NAME"),antivirusName, QueryConstants.EQUAL));
        
        DataAccess.delete(deleteCriteria);
    }
    
}
