/*
 * Keeps each computer's Mac FileVault and firewall status in the InvMacFileVaultStatus and
 * InvMacFirewallStatus tables. Two input forms are handled. One is a DataObject of scan data: it
 * is compared with the stored row for the computer and written through DataAccess at once. The
 * other is a JSON delta keyed by class ID, whose "0", "1" and "2" arrays become staged adds,
 * deletes and updates. The JSON path writes nothing to the database itself;
 * InventoryDataPopulator.resourceID must name the computer, and the shared inventoryAddDO and
 * inventoryUpdateDO objects must exist before a call.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvMacSecurityStatusPopulator
    {
    /**
     * Logger name is the fully qualified class name; every message in this class is logged at
     * FINE, and some include whole DataObjects.
     */
    static String className = InvMacSecurityStatusPopulator.class.getName();
    static Logger logger = Logger.getLogger(className);

    /**
     * Inserts or updates the single FileVault row for resID from scan data, writing through
     * DataAccess on each pass of the loop rather than once at the end.
     */
    public static void populateMacFileVaultStatus(Long resID, DataObject wmidataDO) throws DataAccessException
        {
        // Each index in this list is passed as the instance argument to every property lookup
        // below; an empty list means the loop never runs and nothing is written.
        List<Integer> indexList = InvWMIDataHandler.getClassIDIndexes(wmidataDO, InvSecurityConstants.MAC_FILEVAULT_STATUS_CLASS_ID);

        boolean modified = false;

        Row invMacFileVaultStatusRow = new Row("InvMacFileVaultStatus");
        invMacFileVaultStatusRow.set("COMPUTER_ID", resID);
        // The row with only COMPUTER_ID set acts as the lookup key, so dObj holds whatever is
        // stored for this computer.
        DataObject dObj = DataAccess.get("InvMacFileVaultStatus", invMacFileVaultStatusRow);

        // With no stored data an empty DataObject stands in, so the isEmpty checks below can
        // choose between insert and update without null checks.
        if (dObj == null)
            dObj = DataAccess.constructDataObject();

        for (int i = 0; i < indexList.size(); i++)
            {

            String fileVaultName = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.MAC_FILEVAULT_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.MAC_FILEVAULT_NAME_PROPERTY, indexList.get(i), 0);

            String status = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.MAC_FILEVAULT_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.MAC_FILEVAULT_STATUS_PROPERTY, indexList.get(i), 0);

            String hasPrivateKey = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.MAC_FILEVAULT_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.MAC_FILEVAULT_HAS_PRIVATE_KEY_PROPERTY, indexList.get(i), 0);

            String hasInstitutionalKey = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.MAC_FILEVAULT_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.MAC_FILEVAULT_HAS_INSTITUTE_KEY_PROPERTY, indexList.get(i), 0);

            String authUsers = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.MAC_FILEVAULT_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.MAC_FILEVAULT_AUTH_USERS_PROPERTY, indexList.get(i), 0);

            String supportAuthRestart = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.MAC_FILEVAULT_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.MAC_FILEVAULT_AUTH_RESTART_PROPERTY, indexList.get(i), 0);

            // An empty dObj means nothing is stored yet, so a full new row is built and lookup
            // values that are null are stored as null.
            if (dObj.isEmpty())
                {
                invMacFileVaultStatusRow = new Row("InvMacFileVaultStatus");
                invMacFileVaultStatusRow.set("COMPUTER_ID", resID);
                invMacFileVaultStatusRow.set("FILEVAULT_NAME", fileVaultName);
                invMacFileVaultStatusRow.set("FILEVAULT_STATUS", status);
                invMacFileVaultStatusRow.set("HAS_PRIVATE_KEY", hasPrivateKey);
                invMacFileVaultStatusRow.set("HAS_INSTITUTIONAL_KEY", hasInstitutionalKey);
                invMacFileVaultStatusRow.set("AUTHENTICATED_USERS", authUsers);
                invMacFileVaultStatusRow.set("SUPPORT_AUTH_RESTART", supportAuthRestart);
                }

            else
                {
                // getRow takes the first stored InvMacFileVaultStatus row; each changed column
                // below is set on that row in place.
                invMacFileVaultStatusRow = dObj.getRow("InvMacFileVaultStatus");
                // A null scan value leaves the stored column untouched, and the comparison ignores
                // case. For example, stored "On" against scanned "ON" is not a change, while
                // stored null against "On" is, because equalsIgnoreCase(null) is false.
                if (fileVaultName != null && !fileVaultName.equalsIgnoreCase((String) invMacFileVaultStatusRow.get("FILEVAULT_NAME")))
                    {
                    invMacFileVaultStatusRow.set("FILEVAULT_NAME", fileVaultName);
                    modified = true;
                    }
                if (status != null && !status.equalsIgnoreCase((String) invMacFileVaultStatusRow.get("FILEVAULT_STATUS")))
                    {
                    invMacFileVaultStatusRow.set("FILEVAULT_STATUS", status);
                    modified = true;
                    }

                if (hasPrivateKey != null && !hasPrivateKey.equalsIgnoreCase((String) invMacFileVaultStatusRow.get("HAS_PRIVATE_KEY")))
                    {
                    invMacFileVaultStatusRow.set("HAS_PRIVATE_KEY", hasPrivateKey);
                    modified = true;
                    }

                if (hasInstitutionalKey != null && !hasInstitutionalKey.equalsIgnoreCase((String) invMacFileVaultStatusRow.get("HAS_INSTITUTIONAL_KEY")))
                    {
                    invMacFileVaultStatusRow.set("HAS_INSTITUTIONAL_KEY", hasInstitutionalKey);
                    modified = true;
                    }
                if (supportAuthRestart != null && !supportAuthRestart.equalsIgnoreCase((String) invMacFileVaultStatusRow.get("SUPPORT_AUTH_RESTART")))
                    {
                    invMacFileVaultStatusRow.set("SUPPORT_AUTH_RESTART", supportAuthRestart);
                    modified = true;
                    }

                if (authUsers != null && !authUsers.equalsIgnoreCase((String) invMacFileVaultStatusRow.get("AUTHENTICATED_USERS")))
                    {
                    invMacFileVaultStatusRow.set("AUTHENTICATED_USERS", authUsers);
                    modified = true;
                    }
                }
            // After DataAccess.add the row stays in dObj, so dObj is no longer empty; any later
            // index in the same call takes the update path against that same row.
            if (dObj.isEmpty())
                {
                dObj.addRow(invMacFileVaultStatusRow);
                logger.log(Level.FINE, "Populating Mac Filevault Status: " + dObj);
                DataAccess.add(dObj);
                }
            else if (modified)
                {
                dObj.updateRow(invMacFileVaultStatusRow);
                logger.log(Level.FINE, "Updating Mac Filevault Status: " + dObj);
                DataAccess.update(dObj);
                }
            }
        }

    /**
     * Same lookup as the FileVault method, but the three state properties are stored as integers,
     * and the single add or update runs once after the loop.
     */
    public static void populateMacFirewallStatus(Long resID, DataObject wmidataDO) throws DataAccessException
        {
        List<Integer> indexList = InvWMIDataHandler.getClassIDIndexes(wmidataDO, InvSecurityConstants.MAC_FIREWALL_STATUS_CLASS_ID);

        boolean modified = false;

        Row invMacFirewallStatusRow = new Row("InvMacFirewallStatus");
        invMacFirewallStatusRow.set("COMPUTER_ID", resID);
        DataObject dObj = DataAccess.get("InvMacFirewallStatus", invMacFirewallStatusRow);

        if (dObj == null)
            dObj = DataAccess.constructDataObject();

        for (int i = 0; i < indexList.size(); i++)
            {

            String firewallName = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.MAC_FIREWALL_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.MAC_FIREWALL_NAME_PROPERTY, indexList.get(i), 0);

            String globalState = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.MAC_FIREWALL_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.MAC_FIREWALL_GLOBAL_STATE_PROPERTY, indexList.get(i), 0);

            String stealthEnabled = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.MAC_FIREWALL_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.MAC_FIREWALL_STEALTH_PROPERTY, indexList.get(i), 0);

            String allowDownload = InvWMIDataHandler.getPropertyValueFromWMIData(InvSecurityConstants.MAC_FIREWALL_STATUS_CLASS_ID, wmidataDO, InvSecurityConstants.MAC_FIREWALL_DOWNLOAD_SIGNED_PROPERTY, indexList.get(i), 0);

            // Absent state values become -1 and present ones go through Integer.parseInt, so a
            // value that is not an integer throws NumberFormatException before anything is
            // written.
            if (dObj.isEmpty())
                {
                invMacFirewallStatusRow = new Row("InvMacFirewallStatus");
                invMacFirewallStatusRow.set("COMPUTER_ID", resID);
                invMacFirewallStatusRow.set("FIREWALL_NAME", firewallName);                
                invMacFirewallStatusRow.set("GLOBAL_STATE", globalState==null?-1:Integer.parseInt(globalState));
                invMacFirewallStatusRow.set("STEALTH_ENABLED", stealthEnabled==null?-1:Integer.parseInt(stealthEnabled));
                invMacFirewallStatusRow.set("ALLOW_DOWNLOAD_SIGNED", allowDownload==null?-1:Integer.parseInt(allowDownload));
                }

            else
                {
                // Only the name is skipped when null; the three integer columns below are always
                // compared.
                invMacFirewallStatusRow = dObj.getRow("InvMacFirewallStatus");
                if (firewallName != null && !firewallName.equalsIgnoreCase((String) invMacFirewallStatusRow.get("FIREWALL_NAME")))
                    {
                    invMacFirewallStatusRow.set("FIREWALL_NAME", firewallName);
                    modified = true;
                    }
                
                // A missing state maps to -1, so it overwrites a stored value. For example, stored
                // 1 with no scanned value becomes -1 and sets modified.
                Integer gState = globalState==null?-1:Integer.parseInt(globalState);
                // The stored value comes back as Object; Integer.equals is true only when it is an
                // Integer with the same value.
                if (!gState.equals(invMacFirewallStatusRow.get("GLOBAL_STATE")))
                    {
                    invMacFirewallStatusRow.set("GLOBAL_STATE", gState);
                    modified = true;
                    }
                
                Integer sEnabled = stealthEnabled==null?-1:Integer.parseInt(stealthEnabled);
                if (!sEnabled.equals(invMacFirewallStatusRow.get("STEALTH_ENABLED")))
                    {
                    invMacFirewallStatusRow.set("STEALTH_ENABLED", sEnabled);
                    modified = true;
                    }
                
                Integer aDownload = allowDownload==null?-1:Integer.parseInt(allowDownload);
                if (!aDownload.equals(invMacFirewallStatusRow.get("ALLOW_DOWNLOAD_SIGNED")))
                    {
                    invMacFirewallStatusRow.set("ALLOW_DOWNLOAD_SIGNED", aDownload);
                    modified = true;
                    }
                }
            }
        // This check runs after the loop, so only the row from the last index is written. If the
        // list was empty and nothing was stored, the added row carries only COMPUTER_ID.
        if (dObj.isEmpty())
            {
            dObj.addRow(invMacFirewallStatusRow);
            logger.log(Level.FINE, "Populating Mac Firewall Status: " + dObj);
            DataAccess.add(dObj);
            }
        else if (modified)
            {
            dObj.updateRow(invMacFirewallStatusRow);
            logger.log(Level.FINE, "Updating Mac Firewall Status: " + dObj);
            DataAccess.update(dObj);
            }

        }
    
    /**
     * Applies a firewall delta for the computer in InventoryDataPopulator.resourceID, handling
     * added entries first, then removed, then updated. Each section is optional, but getJSONArray
     * throws JSONException if a present key is not an array.
     */
    public static void populateMacFirewallStatus(JSONObject inventoryData) throws DataAccessException, JSONException {
        if(inventoryData.has(InvSecurityConstants.MAC_FIREWALL_STATUS_CLASS_ID.toString())) {
            JSONObject firewallJSONObject = inventoryData.getJSONObject(InvSecurityConstants.MAC_FIREWALL_STATUS_CLASS_ID.toString());
            if( firewallJSONObject.has("0") ) {
                JSONObject addedObj;
                JSONArray addedObjArray = firewallJSONObject.getJSONArray("0");  // no i18n
                int n = addedObjArray.length();
                for (int i=0; i<n; i++) {
                    addedObj = addedObjArray.getJSONObject(i);
                    addMacFirewallStatus(addedObj);
                }
            }
            
            if( firewallJSONObject.has("1") ) {
                JSONObject removedObj;
                JSONArray removedObjArray = firewallJSONObject.getJSONArray("1");  // no i18n
                int n = removedObjArray.length();
                for (int i=0; i<n; i++) {
                    removedObj = removedObjArray.getJSONObject(i);
                    deleteMacFirewallStatus(removedObj);
                }
            }
            
            if( firewallJSONObject.has("2") ) {
                JSONObject updatedObj;
                JSONArray updatedObjArray = firewallJSONObject.getJSONArray("2");  // no i18n
                int n = updatedObjArray.length();
                for (int i=0; i<n; i++) {
                    updatedObj = updatedObjArray.getJSONObject(i);
                    updateMacFirewallStatus(updatedObj);
                }
            }
        }
    }
    
    

    /**
     * Stages a new row in the shared add object rather than inserting it; a missing state becomes
     * -1, the same as in the scan-data path.
     */
    private static void addMacFirewallStatus(JSONObject firewallJSONObject) throws DataAccessException, JSONException {
        // optString does not throw when a property is absent; the name yields an empty string and
        // the numeric properties yield null.
        String firewallName = firewallJSONObject.optString(InvSecurityConstants.MAC_FIREWALL_NAME_PROPERTY.toString());
        String globalState = firewallJSONObject.optString(InvSecurityConstants.MAC_FIREWALL_GLOBAL_STATE_PROPERTY.toString(), null);
        String stealthEnabled = firewallJSONObject.optString(InvSecurityConstants.MAC_FIREWALL_STEALTH_PROPERTY.toString(), null);
        String allowDownload = firewallJSONObject.optString(InvSecurityConstants.MAC_FIREWALL_DOWNLOAD_SIGNED_PROPERTY.toString(), null);
        
        
        Row invMacFirewallStatusRow = new Row("InvMacFirewallStatus");
        invMacFirewallStatusRow.set("COMPUTER_ID", InventoryDataPopulator.resourceID);
        invMacFirewallStatusRow.set("FIREWALL_NAME", firewallName);                
        invMacFirewallStatusRow.set("GLOBAL_STATE", globalState==null?-1:Integer.parseInt(globalState));
        invMacFirewallStatusRow.set("STEALTH_ENABLED", stealthEnabled==null?-1:Integer.parseInt(stealthEnabled));
        invMacFirewallStatusRow.set("ALLOW_DOWNLOAD_SIGNED", allowDownload==null?-1:Integer.parseInt(allowDownload));
        logger.log(Level.FINE, "Adding Mac firewall data: "+invMacFirewallStatusRow);
        InventoryDataPopulator.inventoryAddDO.addRow(invMacFirewallStatusRow);
    }

    /**
     * getString throws JSONException when the name is missing, so an entry without a name fails
     * the rest of the delta rather than deleting by an empty name.
     */
    private static void deleteMacFirewallStatus(JSONObject firewallJSONObject) throws DataAccessException, JSONException {
        String firewallName = firewallJSONObject.getString(InvSecurityConstants.MAC_FIREWALL_NAME_PROPERTY.toString()); 
            
        // Computer and name together select the row, so a computer's other firewall entries are
        // left alone.
        Criteria deleteCriteria = new Criteria(Column.getColumn("InvMacFirewallStatus", "COMPUTER_ID"), InventoryDataPopulator.resourceID, QueryConstants.EQUAL)
        .and(new Criteria(Column.getColumn("InvMacFirewallStatus", "FIREWALL_NAME"), firewallName, QueryConstants.EQUAL)); 
        
        logger.log(Level.FINE, "Deleting Mac firewall data: "+firewallName);
        // The removal is recorded on the shared update object, the same one that update entries
        // merge into.
        InventoryDataPopulator.inventoryUpdateDO.deleteRows("InvMacFirewallStatus", deleteCriteria);
    }

    /**
     * Replaces a stored firewall row by fetching it, merging it into the shared update object, and
     * then updating it there with a freshly built row holding every column.
     */
    private static void updateMacFirewallStatus(JSONObject firewallJSONObject) throws DataAccessException, JSONException {
        // optString yields "" for a missing name, so the criteria then look for a stored row whose
        // name is the empty string.
        String firewallName = firewallJSONObject.optString(InvSecurityConstants.MAC_FIREWALL_NAME_PROPERTY.toString());
        String globalState = firewallJSONObject.optString(InvSecurityConstants.MAC_FIREWALL_GLOBAL_STATE_PROPERTY.toString(), null);
        String stealthEnabled = firewallJSONObject.optString(InvSecurityConstants.MAC_FIREWALL_STEALTH_PROPERTY.toString(), null);
        String allowDownload = firewallJSONObject.optString(InvSecurityConstants.MAC_FIREWALL_DOWNLOAD_SIGNED_PROPERTY.toString(), null);
            
        Criteria updateCriteria = new Criteria(Column.getColumn("InvMacFirewallStatus", "COMPUTER_ID"), InventoryDataPopulator.resourceID, QueryConstants.EQUAL)
        .and(new Criteria(Column.getColumn("InvMacFirewallStatus", "FIREWALL_NAME"), firewallName, QueryConstants.EQUAL));
         
        // Reads the currently stored rows for this computer and name. Merging them before
        // updateRow ensures the shared object holds the row the update is applied to.
        DataObject  dObj = DataAccess.get("InvMacFirewallStatus", updateCriteria);
        InventoryDataPopulator.inventoryUpdateDO.merge(dObj);
        
        Row invMacFirewallStatusRow = new Row("InvMacFirewallStatus");
        invMacFirewallStatusRow.set("COMPUTER_ID", InventoryDataPopulator.resourceID);
        invMacFirewallStatusRow.set("FIREWALL_NAME", firewallName);                
        // All three columns are rewritten, so a state missing from the delta is stored as -1
        // instead of keeping its old value.
        invMacFirewallStatusRow.set("GLOBAL_STATE", globalState==null?-1:Integer.parseInt(globalState));
        invMacFirewallStatusRow.set("STEALTH_ENABLED", stealthEnabled==null?-1:Integer.parseInt(stealthEnabled));
        invMacFirewallStatusRow.set("ALLOW_DOWNLOAD_SIGNED", allowDownload==null?-1:Integer.parseInt(allowDownload));
        logger.log(Level.FINE, "Updating Mac firewall data: "+invMacFirewallStatusRow);
        InventoryDataPopulator.inventoryUpdateDO.updateRow(invMacFirewallStatusRow);
    }

    /**
     * Same dispatch as the firewall delta, in the same order of added, removed and updated,
     * applied to the FileVault class ID.
     */
    public static void populateMacFileVaultStatus(JSONObject inventoryData) throws DataAccessException, JSONException {
        if(inventoryData.has(InvSecurityConstants.MAC_FILEVAULT_STATUS_CLASS_ID.toString())) {
            JSONObject fileVaultJSONObject = inventoryData.getJSONObject(InvSecurityConstants.MAC_FILEVAULT_STATUS_CLASS_ID.toString());
            if( fileVaultJSONObject.has("0") ) {
                JSONObject addedObj;
                JSONArray addedObjArray = fileVaultJSONObject.getJSONArray("0");  // no i18n
                int n = addedObjArray.length();
                for (int i=0; i<n; i++) {
                    addedObj = addedObjArray.getJSONObject(i);
                    addMacFileVaultStatus(addedObj);
                }
            }
            
            if( fileVaultJSONObject.has("1") ) {
                JSONObject removedObj;
                JSONArray removedObjArray = fileVaultJSONObject.getJSONArray("1");  // no i18n
                int n = removedObjArray.length();
                for (int i=0; i<n; i++) {
                    removedObj = removedObjArray.getJSONObject(i);
                    deleteMacFileVaultStatus(removedObj);
                }
            }
            
            if( fileVaultJSONObject.has("2") ) {
                JSONObject updatedObj;
                JSONArray updatedObjArray = fileVaultJSONObject.getJSONArray("2");  // no i18n
                int n = updatedObjArray.length();
                for (int i=0; i<n; i++) {
                    updatedObj = updatedObjArray.getJSONObject(i);
                    updateMacFileVaultStatus(updatedObj);
                }
            }
        }
    }

    /**
     * Stages a new FileVault row in the shared add object. Because optString without a default
     * returns "", absent properties are stored as empty strings here, whereas the scan-data path
     * stores null.
     */
    private static void addMacFileVaultStatus(JSONObject fileVaultJSONObject) throws DataAccessException, JSONException {
        String fileVaultName = fileVaultJSONObject.optString(InvSecurityConstants.MAC_FILEVAULT_NAME_PROPERTY.toString());
        String status = fileVaultJSONObject.optString(InvSecurityConstants.MAC_FILEVAULT_STATUS_PROPERTY.toString());
        String hasPrivateKey = fileVaultJSONObject.optString(InvSecurityConstants.MAC_FILEVAULT_HAS_PRIVATE_KEY_PROPERTY.toString());
        String hasInstitutionalKey = fileVaultJSONObject.optString(InvSecurityConstants.MAC_FILEVAULT_HAS_INSTITUTE_KEY_PROPERTY.toString());
        String authUsers = fileVaultJSONObject.optString(InvSecurityConstants.MAC_FILEVAULT_AUTH_USERS_PROPERTY.toString());
        String supportAuthRestart = fileVaultJSONObject.optString(InvSecurityConstants.MAC_FILEVAULT_AUTH_RESTART_PROPERTY.toString());
        
        Row invMacFileVaultStatusRow = new Row("InvMacFileVaultStatus");
        invMacFileVaultStatusRow.set("COMPUTER_ID", InventoryDataPopulator.resourceID);
        invMacFileVaultStatusRow.set("FILEVAULT_NAME", fileVaultName);
        invMacFileVaultStatusRow.set("FILEVAULT_STATUS", status);
        invMacFileVaultStatusRow.set("HAS_PRIVATE_KEY", hasPrivateKey);
        invMacFileVaultStatusRow.set("HAS_INSTITUTIONAL_KEY", hasInstitutionalKey);
        invMacFileVaultStatusRow.set("AUTHENTICATED_USERS", authUsers);
        invMacFileVaultStatusRow.set("SUPPORT_AUTH_RESTART", supportAuthRestart);
        
        logger.log(Level.FINE, "Adding Mac Filevault data: "+invMacFileVaultStatusRow);
        InventoryDataPopulator.inventoryAddDO.addRow(invMacFileVaultStatusRow);
    }

    /**
     * The name is required through getString; a missing name throws JSONException and stops the
     * remaining entries in the delta.
     */
    private static void deleteMacFileVaultStatus(JSONObject fileVaultJSONObject) throws DataAccessException, JSONException {
        String fileVaultName = fileVaultJSONObject.getString(InvSecurityConstants.MAC_FILEVAULT_NAME_PROPERTY.toString()); 
            
        // Matching on both computer and FileVault name limits the removal to one named entry of
        // this computer.
        Criteria deleteCriteria = new Criteria(Column.getColumn("InvMacFileVaultStatus", "COMPUTER_ID"), InventoryDataPopulator.resourceID, QueryConstants.EQUAL)
        .and(new Criteria(Column.getColumn("InvMacFileVaultStatus", "FILEVAULT_NAME"), fileVaultName, QueryConstants.EQUAL)); 
        
        logger.log(Level.FINE, "Deleting Mac Filevault data: "+fileVaultName);
        InventoryDataPopulator.inventoryUpdateDO.deleteRows("InvMacFileVaultStatus", deleteCriteria);
    }

    /**
     * Fetches and merges the stored row into the shared update object, then applies a full
     * replacement row; every column is overwritten, with absent properties becoming "".
     */
    private static void updateMacFileVaultStatus(JSONObject fileVaultJSONObject) throws DataAccessException, JSONException {
        String fileVaultName = fileVaultJSONObject.optString(InvSecurityConstants.MAC_FILEVAULT_NAME_PROPERTY.toString());
        String status = fileVaultJSONObject.optString(InvSecurityConstants.MAC_FILEVAULT_STATUS_PROPERTY.toString());
        String hasPrivateKey = fileVaultJSONObject.optString(InvSecurityConstants.MAC_FILEVAULT_HAS_PRIVATE_KEY_PROPERTY.toString());
        String hasInstitutionalKey = fileVaultJSONObject.optString(InvSecurityConstants.MAC_FILEVAULT_HAS_INSTITUTE_KEY_PROPERTY.toString());
        String authUsers = fileVaultJSONObject.optString(InvSecurityConstants.MAC_FILEVAULT_AUTH_USERS_PROPERTY.toString());
        String supportAuthRestart = fileVaultJSONObject.optString(InvSecurityConstants.MAC_FILEVAULT_AUTH_RESTART_PROPERTY.toString());
            
        Criteria updateCriteria = new Criteria(Column.getColumn("InvMacFileVaultStatus", "COMPUTER_ID"), InventoryDataPopulator.resourceID, QueryConstants.EQUAL)
        .and(new Criteria(Column.getColumn("InvMacFileVaultStatus", "FILEVAULT_NAME"), fileVaultName, QueryConstants.EQUAL));
         
        // The read must come before updateRow so the merged row is present in the shared object to
        // receive the change.
        DataObject  dObj = DataAccess.get("InvMacFileVaultStatus", updateCriteria);
        InventoryDataPopulator.inventoryUpdateDO.merge(dObj);
        
        Row invMacFileVaultStatusRow = new Row("InvMacFileVaultStatus");
        invMacFileVaultStatusRow.set("COMPUTER_ID", InventoryDataPopulator.resourceID);
        invMacFileVaultStatusRow.set("FILEVAULT_NAME", fileVaultName);
        invMacFileVaultStatusRow.set("FILEVAULT_STATUS", status);
        invMacFileVaultStatusRow.set("HAS_PRIVATE_KEY", hasPrivateKey);
        invMacFileVaultStatusRow.set("HAS_INSTITUTIONAL_KEY", hasInstitutionalKey);
        invMacFileVaultStatusRow.set("AUTHENTICATED_USERS", authUsers);
        invMacFileVaultStatusRow.set("SUPPORT_AUTH_RESTART", supportAuthRestart);
        logger.log(Level.FINE, "Updating Mac Filevault data: "+invMacFileVaultStatusRow);
        // Nothing is persisted here; the change waits in InventoryDataPopulator.inventoryUpdateDO
        // with the other staged deletes and updates.
        InventoryDataPopulator.inventoryUpdateDO.updateRow(invMacFileVaultStatusRow);
    }
    }
