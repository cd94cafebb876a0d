/*
 * Maps role names to groups of modern-management and MDM role names, resolves both sides to role
 * IDs from the AaaRole table, and uses the result to widen a caller's role ID list. The static
 * initializer fills modernMgmtRolesMap and then calls initialize, which runs one query and builds
 * modernMgmtRolesIdMap keyed by role ID. Both populationUEMRoles overloads read only that ID map.
 * Two edition checks combine the license product type, version and type with the "UEMTrailEnable"
 * user-management parameter, which UEMTrailHandler writes.
 */
package com.me.dc.server.license;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class UEMEditionHandler
{
    protected static Logger logger = Logger.getLogger(UEMEditionHandler.class.getName());
    /**
     * Keys and values here are role names, not IDs; a name only takes effect if initialize finds
     * it in AaaRole.
     */
    protected static HashMap<String, ArrayList<String>> modernMgmtRolesMap = new HashMap<String, ArrayList<String>>();
    /**
     * Filled by initialize with ID strings. A name absent from AaaRole becomes null, e.g. if one
     * geofence name is missing, its group's list holds a null beside the other ID; unresolved keys
     * all land on the null key and overwrite each other.
     */
    protected static HashMap<String, ArrayList<String>> modernMgmtRolesIdMap = new HashMap<String, ArrayList<String>>();
    static {
        modernMgmtRolesMap.put("Configurations_Read", new ArrayList<String>(Arrays.asList("ModernMgmt_Configurations_Read")));
        modernMgmtRolesMap.put("Configurations_Write", new ArrayList<String>(Arrays.asList("ModernMgmt_Configurations_Write")));
        modernMgmtRolesMap.put("Configurations_Admin", new ArrayList<String>(Arrays.asList("ModernMgmt_Configurations_Admin", "ModernMgmt_EncryptionMgmt_Admin")));
        modernMgmtRolesMap.put("SWDeploy_Read", new ArrayList<String>(Arrays.asList("ModernMgmt_AppMgmt_Read")));
        modernMgmtRolesMap.put("SWDeploy_Write", new ArrayList<String>(Arrays.asList("ModernMgmt_AppMgmt_Write")));
        modernMgmtRolesMap.put("SWDeploy_Admin", new ArrayList<String>(Arrays.asList("ModernMgmt_AppMgmt_Admin")));
        modernMgmtRolesMap.put("Inventory_Read", new ArrayList<String>(Arrays.asList("ModernMgmt_Inventory_Read", "ModernMgmt_Compliance_Read", "ModernMgmt_Geofence_Read")));
        modernMgmtRolesMap.put("Inventory_Write", new ArrayList<String>(Arrays.asList("ModernMgmt_Inventory_Write", "ModernMgmt_Compliance_Write", "ModernMgmt_Geofence_Write")));
        modernMgmtRolesMap.put("Inventory_Admin", new ArrayList<String>(Arrays.asList("ModernMgmt_Inventory_Admin", "ModernMgmt_Compliance_Admin", "ModernMgmt_Geofence_Admin")));
        modernMgmtRolesMap.put("Report_Read", new ArrayList<String>(Arrays.asList("ModernMgmt_Report_Read")));
        modernMgmtRolesMap.put("Report_Write", new ArrayList<String>(Arrays.asList("ModernMgmt_Report_Write")));
        modernMgmtRolesMap.put("Report_Admin", new ArrayList<String>(Arrays.asList("ModernMgmt_Report_Admin")));
        modernMgmtRolesMap.put("SOM_Read", new ArrayList<String>(Arrays.asList("ModernMgmt_Enrollment_Read")));
        modernMgmtRolesMap.put("SOM_Write", new ArrayList<String>(Arrays.asList("ModernMgmt_Enrollment_Write")));
        modernMgmtRolesMap.put("SOM_Admin", new ArrayList<String>(Arrays.asList("ModernMgmt_Enrollment_Admin")));
        modernMgmtRolesMap.put("MDM_Inventory_Read", new ArrayList<String>(Arrays.asList("MDM_Compliance_Read", "MDM_Geofence_Read")));
        modernMgmtRolesMap.put("MDM_Inventory_Write", new ArrayList<String>(Arrays.asList("MDM_Compliance_Write", "MDM_Geofence_Write")));
        modernMgmtRolesMap.put("MDM_Inventory_Admin", new ArrayList<String>(Arrays.asList("MDM_Compliance_Admin", "MDM_Geofence_Admin")));
        // Must stay after every put, since initialize reads modernMgmtRolesMap; it also means a
        // database query runs when the class loads.
        initialize();
    }

    /**
     * If the query throws DataAccessException, the trace is printed and the name lookup stays
     * empty, so every key and list element stored below is null.
     */
    public static void initialize() {
        final HashMap<String, String> aaaRoleTable = new HashMap<String, String>();
        String tableName = "AaaRole";
        final SelectQuery selectQuery = (SelectQuery) new SelectQueryImpl(new Table(tableName));
        selectQuery.addSelectColumn(Column.getColumn(tableName, "ROLE_ID"));
        selectQuery.addSelectColumn(Column.getColumn(tableName, "NAME"));
        try {
            final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);

            Iterator rowIterator = dataObject.getRows(tableName);
            while (rowIterator.hasNext()) {
                Row row = (Row) rowIterator.next();
                // String.valueOf turns a null column value into the text "null", not a Java null.
                String roleId = String.valueOf(row.get("ROLE_ID"));
                String roleName = String.valueOf(row.get("NAME"));
                // Keyed by name, so a repeated name keeps the ID of the last row read.
                aaaRoleTable.put(roleName, roleId);
            }
        } catch (DataAccessException E) {
            E.printStackTrace();
        }
        for (String dcRole : modernMgmtRolesMap.keySet()) {
            if (modernMgmtRolesMap.get(dcRole) != null) {
                ArrayList modernMgmtRoles = modernMgmtRolesMap.get(dcRole);
                Iterator<String> iterator = modernMgmtRoles.iterator();
                ArrayList<String> modernMgmtRolesIdsList = new ArrayList<String>();
                while (iterator.hasNext()) {
                    modernMgmtRolesIdsList.add(aaaRoleTable.get(iterator.next()));
                }
                // put replaces any list already stored for that ID, so calling initialize again
                // overwrites entries rather than appending to them.
                modernMgmtRolesIdMap.put(aaaRoleTable.get(dcRole), modernMgmtRolesIdsList);
            }
        }
    }
    
    /**
     * True only with license type "R" plus at least one of: version "UEM", product type "UEM", or
     * trial parameter "Enabled". Product "UEM" with type "T" gives false.
     */
    public static boolean isUltimateEdition(){
        DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
        String productType = dcLicenseHandler.getProductType();
        String licenseType = dcLicenseHandler.getLicenseType();
        String licenseVersion = dcLicenseHandler.getLicenseVersion();
        String updateUrl = "UEMTrailEnable";
        String trialMode = UserMgmtUtil.getUserMgmtParameter(updateUrl);
        if ((licenseVersion.equals("UEM") || productType.equals("UEM")  || (trialMode != null && trialMode.equals("Enabled"))) && licenseType.equals("R")) {
            return true;
        }
        return false;
    }

    /**
     * Since && binds tighter than ||, this reads (edition check && type "R") || type "T" || type
     * "F". So product "Enterprise", version "Enterprise", type "F" returns true whatever the trial
     * flag says.
     */
    public static boolean isUEMRolesPopulationRequired(){
        DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
        // Logic to check for UEM edition
        String productType = dcLicenseHandler.getProductType();
        String licenseVersion = dcLicenseHandler.getLicenseVersion();
        String licenseType = dcLicenseHandler.getLicenseType();
        String updateUrl = "UEMTrailEnable";
        String trialMode = UserMgmtUtil.getUserMgmtParameter(updateUrl);
        if ((licenseVersion.equals("UEM") || productType.equals("UEM")  || (trialMode != null && trialMode.equals("Enabled"))) && licenseType.equals("R") || licenseType.equals("T") || licenseType.equals("F")) {
            return true;
        }
        return false;
    }

    /**
     * Keeps every input role in order and puts its mapped IDs right after it. With "5" mapped to
     * ["12","13"], input ["5","9"] gives ["5","12","13","9"]; duplicates are not removed.
     */
    public static String[] populationUEMRoles(String[] rolesList) {
        List<String> modernMgmtRolesToBeAdded = new ArrayList<String>();
        for (String role : rolesList) {
            modernMgmtRolesToBeAdded.add(role);
            // Scans all keys with equals instead of a map lookup; a null key never matches,
            // because equals(null) is false.
            for (Object dcRole : modernMgmtRolesIdMap.keySet()) {
                if (role.equals(dcRole)) {
                    modernMgmtRolesToBeAdded.addAll(modernMgmtRolesIdMap.get(dcRole));
                }
            }
        }
        return modernMgmtRolesToBeAdded.toArray(new String[modernMgmtRolesToBeAdded.size()]);
    }

    /**
     * Unlike the array form, the input roles are left out and only mapped IDs are returned: with
     * the mapping above, ["5","9"] gives ["12","13"], and input with no match gives an empty list.
     */
    public static List<String> populationUEMRoles(List<String> rolesList) {
        List<String> modernMgmtRolesToBeAdded = new ArrayList<String>();
        for (String role : rolesList) {
            for (Object dcRole : modernMgmtRolesIdMap.keySet()) {
                if (role.equals(dcRole)) {
                    modernMgmtRolesToBeAdded.addAll(modernMgmtRolesIdMap.get(dcRole));
                }
            }
        }
        return modernMgmtRolesToBeAdded;
    }
}
