/*
 * Reads one computer's security inventory (BitLocker drives, antivirus products, firewalls,
 * Windows firewall profiles, Mac firewall, FileVault and SIP state) by matching COMPUTER_ID and
 * turns each row into a HashMap of column name to string. BitLocker, antivirus and third-party
 * firewall rows are split into fixed-size groups, returned as a list of lists. The other lookups
 * return a flat list or a single map. Most methods load a DataObject through DataAccess.get. The
 * Mac firewall lookup runs a joined query over its own connection and closes it before returning.
 * BitLocker rows with a placeholder volume type are filled from a logical disk map that is loaded
 * lazily.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Stateless holder of static lookups with no shared fields, so the methods can be called in any
 * order and from any thread that has database access.
 */
public class InvSecurityUtil {

    /**
     * Returns groups of at most three drive maps each, in the order the DataObject yields its
     * rows, or an empty outer list when the computer has no BitLocker rows.
     */
    public static List<List> getParentBitlockerDetailsList(Long resourceID) throws DataAccessException {
        SelectQuery bitlockerDetailsQuery = new SelectQueryImpl(new Table("InvBitlockerStatus"));
        bitlockerDetailsQuery.addSelectColumn(Column.getColumn(null, "*"));
        bitlockerDetailsQuery.setCriteria(new Criteria(Column.getColumn("InvBitlockerStatus", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
        DataObject bitlockerDataObject = DataAccess.get(bitlockerDetailsQuery);
        // Counts the maps in the group being filled and is reset to zero each time a group is
        // closed.
        int driveCount = 0;
        List<List> parentBitlockerDetailsList = new ArrayList<>();
        // Stays null until the first placeholder volume type is met, so the logical disk query
        // runs at most once per call and only when needed.
        HashMap logicalDiskTypeMap = null;
        if (bitlockerDataObject != null && !bitlockerDataObject.isEmpty()) {
            List<HashMap<String, String>> bitlockerDetailsList = new ArrayList<>();
            Iterator<Row> iterator = bitlockerDataObject.getRows("InvBitlockerStatus");

            while (iterator.hasNext()) {
                // The full group is flushed before a new row is added rather than after, so no
                // empty group is ever appended. Seven rows give groups of 3, 3 and 1; six rows
                // give 3 and 3.
                if (driveCount == 3) {
                    parentBitlockerDetailsList.add(bitlockerDetailsList);
                    bitlockerDetailsList = new ArrayList<>();
                    driveCount = 0;
                }
                HashMap<String, String> bitlockerDetails = new HashMap<>();
                Row record = iterator.next();
                // Each copied column must be non-null, since toString is called on the raw value;
                // the drive name is kept in a local for the volume type lookup below.
                String driveName = record.get("LOGICAL_DRIVE").toString();
                bitlockerDetails.put("LOGICAL_DRIVE", driveName);
                bitlockerDetails.put("PROTECTION_STATUS", record.get("PROTECTION_STATUS").toString());
                bitlockerDetails.put("ENCRYPTION_STATUS", record.get("ENCRYPTION_STATUS").toString());
                bitlockerDetails.put("ENCRYPTION_METHOD", record.get("ENCRYPTION_METHOD").toString());
                bitlockerDetails.put("LOCK_STATUS", record.get("LOCK_STATUS").toString());
                bitlockerDetails.put("RECOVERY_KEY_STATUS", record.get("RECOVERY_KEY_STATUS").toString());
                // Unlike the other string columns, the timestamp is cast to Long and formatted
                // through Utils.getEventTime.
                String lastUpdatedTime = Utils.getEventTime((Long) record.get("LAST_UPDATED_TIME"));
                bitlockerDetails.put("LAST_UPDATED_TIME", lastUpdatedTime);

                // Trimming lets values such as " -- " still match the placeholder check below.
                String volumeType = record.get("VOLUME_TYPE").toString().trim();
                // A "-" or "--" volume type is replaced by the DRIVE_TYPE of the logical disk
                // whose trimmed NAME equals this drive name exactly (the map lookup is
                // case-sensitive). If no disk matches, the placeholder is stored unchanged.
                if (volumeType.equalsIgnoreCase("-") || volumeType.equalsIgnoreCase("--")) {
                    if(logicalDiskTypeMap == null){
                        logicalDiskTypeMap = getLogicalDiskMap(resourceID);
                    }
                    if(logicalDiskTypeMap.containsKey(driveName)){
                        volumeType = logicalDiskTypeMap.get(driveName).toString();
                    }
                }

                bitlockerDetails.put("VOLUME_TYPE", volumeType);
                bitlockerDetailsList.add(bitlockerDetails);
                driveCount++;
            }
            // Adds the last, possibly partial group, which the check inside the loop never
            // flushes.
            parentBitlockerDetailsList.add(bitlockerDetailsList);
        }

        return parentBitlockerDetailsList;
    }

    /**
     * Maps each logical disk name (trimmed) to its DRIVE_TYPE string for one computer. The inner
     * join to InvHWComponent is what restricts disks to that COMPUTER_ID. A repeated name keeps
     * the DRIVE_TYPE of the last row read, and the map is empty when the computer has no disks.
     */
    private static HashMap getLogicalDiskMap(Long resourceID) throws DataAccessException {
        HashMap logicalDiskMap = new HashMap();
        SelectQuery logicalDiskVolumeQuery = new SelectQueryImpl(Table.getTable("InvLogicalDisk"));
        logicalDiskVolumeQuery.addJoin(new Join("InvLogicalDisk", "InvHWComponent", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN));
        logicalDiskVolumeQuery.setCriteria(new Criteria(Column.getColumn("InvHWComponent", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
        logicalDiskVolumeQuery.addSelectColumn(new Column(null, "*"));
        DataObject logicalDiskDetails = DataAccess.get(logicalDiskVolumeQuery);
        // Unlike the public methods, the DataObject is not checked for null before isEmpty is
        // called.
        if (!logicalDiskDetails.isEmpty()) {
            Iterator ite = logicalDiskDetails.getRows("InvLogicalDisk");
            while (ite.hasNext()) {
                Row record = (Row) ite.next();
                logicalDiskMap.put(record.get("NAME").toString().trim(), record.get("DRIVE_TYPE").toString());
            }
        }
        return logicalDiskMap;
    }

    /**
     * Same grouping scheme as the BitLocker method but with two products per group: five products
     * give groups of 2, 2 and 1, and no rows give an empty outer list.
     */
    public static List<List> getParentAntivirusDetailsList(Long resourceID) throws DataAccessException {
        SelectQuery antivirusDetailsQuery = new SelectQueryImpl(new Table("InvAntivirusStatus"));
        antivirusDetailsQuery.addSelectColumn(Column.getColumn(null, "*"));
        antivirusDetailsQuery.setCriteria(new Criteria(Column.getColumn("InvAntivirusStatus", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
        DataObject antivirusDataObject = DataAccess.get(antivirusDetailsQuery);
        int count = 0;
        List<List> parentAntivirusDetailsList = new ArrayList<>();
        if (antivirusDataObject != null && !antivirusDataObject.isEmpty()) {
            List<HashMap<String, String>> antivirusDetailsList = new ArrayList<>();
            Iterator<Row> iterator = antivirusDataObject.getRows("InvAntivirusStatus");
            while (iterator.hasNext()) {
                if (count == 2) {
                    parentAntivirusDetailsList.add(antivirusDetailsList);
                    antivirusDetailsList = new ArrayList<>();
                    count = 0;
                }
                HashMap<String, String> antivirusDetails = new HashMap<>();
                Row record = iterator.next();
                antivirusDetails.put("ANTIVIRUS_NAME", record.get("ANTIVIRUS_NAME").toString());
                antivirusDetails.put("VERSION", record.get("VERSION").toString());
                antivirusDetails.put("MANUFACTURER", record.get("MANUFACTURER").toString());
                antivirusDetails.put("LICENSE_STATUS", record.get("LICENSE_STATUS").toString());
                antivirusDetails.put("PROTECTION_STATUS", record.get("PROTECTION_STATUS").toString());
                antivirusDetails.put("INSTALLATION_PATH", record.get("INSTALLATION_PATH").toString());
                // The access time is copied with toString and not formatted through
                // Utils.getEventTime.
                antivirusDetails.put("LAST_ACCESS_TIME", record.get("LAST_ACCESS_TIME").toString());
                antivirusDetailsList.add(antivirusDetails);
                count++;
            }
            parentAntivirusDetailsList.add(antivirusDetailsList);
        }
        return parentAntivirusDetailsList;
    }

    /**
     * Third-party firewall rows, grouped two per inner list in the same way as antivirus products:
     * three rows give groups of 2 and 1.
     */
    public static List<List> getParentFirewallDetailsList(Long resourceID) throws DataAccessException {
        SelectQuery firewallDetailsQuery = new SelectQueryImpl(new Table("InvFirewallStatus"));
        firewallDetailsQuery.addSelectColumn(Column.getColumn(null, "*"));
        firewallDetailsQuery.setCriteria(new Criteria(Column.getColumn("InvFirewallStatus", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
        DataObject firewallDataObject = DataAccess.get(firewallDetailsQuery);
        int count = 0;
        List<List> parentFirewallDetailsList = new ArrayList<>();
        if (firewallDataObject != null && !firewallDataObject.isEmpty()) {
            List<HashMap<String, String>> firewallDetailsList = new ArrayList<>();
            Iterator<Row> iterator = firewallDataObject.getRows("InvFirewallStatus");
            while (iterator.hasNext()) {
                if (count == 2) {
                    parentFirewallDetailsList.add(firewallDetailsList);
                    firewallDetailsList = new ArrayList<>();
                    count = 0;
                }
                HashMap<String, String> firewallDetails = new HashMap<>();
                Row record = iterator.next();
                firewallDetails.put("FIREWALL_NAME", record.get("FIREWALL_NAME").toString());
                firewallDetails.put("VERSION", record.get("VERSION").toString());
                firewallDetails.put("MANUFACTURER", record.get("MANUFACTURER").toString());
                firewallDetails.put("PROTECTION_STATUS", record.get("PROTECTION_STATUS").toString());
                firewallDetails.put("INSTALLATION_PATH", record.get("INSTALLATION_PATH").toString());
                firewallDetails.put("LAST_ACCESS_TIME", record.get("LAST_ACCESS_TIME").toString());
                firewallDetailsList.add(firewallDetails);
                count++;
            }
            parentFirewallDetailsList.add(firewallDetailsList);
        }

        return parentFirewallDetailsList;
    }

    /**
     * Returns one map per Windows firewall row with no grouping, or an empty list when the
     * computer has none.
     */
    public static List<HashMap<String, String>> getWindowsFirewallDetailsList(Long resourceID) throws DataAccessException {
        SelectQuery windowsFirewallDetailsQuery = new SelectQueryImpl(new Table("InvWindowsFirewallStatus"));
        windowsFirewallDetailsQuery.addSelectColumn(Column.getColumn(null, "*"));
        windowsFirewallDetailsQuery.setCriteria(new Criteria(Column.getColumn("InvWindowsFirewallStatus", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
        DataObject windowsFirewallDataObject = DataAccess.get(windowsFirewallDetailsQuery);
        List<HashMap<String, String>> windowsFirewallDetailsList = new ArrayList<>();
        if (windowsFirewallDataObject != null && !windowsFirewallDataObject.isEmpty()) {
            Iterator<Row> iterator = windowsFirewallDataObject.getRows("InvWindowsFirewallStatus");
            while (iterator.hasNext()) {
                HashMap<String, String> localhashmap = new HashMap<>();
                Row record = iterator.next();
                localhashmap.put("STANDARD_PROFILE_STATUS", record.get("STANDARD_PROFILE_STATUS").toString());
                localhashmap.put("DOMAIN_PROFILE_STATUS", record.get("DOMAIN_PROFILE_STATUS").toString());
                localhashmap.put("PUBLIC_PROFILE_STATUS", record.get("PUBLIC_PROFILE_STATUS").toString());
                localhashmap.put("IS_EXTERNAL_FIREWALL_ENABLED", record.get("IS_EXTERNAL_FIREWALL_ENABLED").toString());
                localhashmap.put("EXTERNAL_FIREWALL_NAME", record.get("EXTERNAL_FIREWALL_NAME").toString());
                windowsFirewallDetailsList.add(localhashmap);
            }
        }
        return windowsFirewallDetailsList;
    }

    /**
     * The three Mac firewall status columns hold codes. Each is left-joined to
     * InvMacFirewallStatusCode under its own table alias, so every code resolves to its STATUS
     * text independently. Database errors surface as SQLException or QueryConstructionException,
     * not DataAccessException.
     */
    public static List<HashMap<String, String>> getMacFirewallDetailsList(Long resourceID) throws SQLException, QueryConstructionException {
        Connection conn = null;
        DataSet dataset = null;
        try {
            SelectQuery macFirewallDetailsQuery = new SelectQueryImpl(new Table("InvMacFirewallStatus"));
            String firewallDetail = "InvMacFirewallStatus";
            String globalStateAlias = "globalStateAlias";
            String globalState = "GLOBAL_STATE_STATUS";
            String stealthEnableAlias = "stealthEnableAlias";
            String stealthEnableStatus = "STEALTH_ENABLED_STATUS";
            String allowDownloadAlias = "allowDownloadAlias";
            String allowDowStatus = "ALLOW_DOWNLOAD_STATUS";
            macFirewallDetailsQuery.addSelectColumn(Column.getColumn(firewallDetail, "COMPUTER_ID"));
            macFirewallDetailsQuery.addSelectColumn(Column.getColumn(globalStateAlias, "STATUS_CODE_ID"));
            macFirewallDetailsQuery.addSelectColumn(Column.getColumn(stealthEnableAlias, "STATUS_CODE_ID"));
            macFirewallDetailsQuery.addSelectColumn(Column.getColumn(allowDownloadAlias, "STATUS_CODE_ID"));
            macFirewallDetailsQuery.addSelectColumn(Column.getColumn(firewallDetail, "FIREWALL_NAME"));
            // The three status texts are all named STATUS in the code table, so each gets a
            // distinct column alias. That alias is the name used with dataset.getValue in the loop
            // below.
            macFirewallDetailsQuery.addSelectColumn(Column.getColumn(stealthEnableAlias, "STATUS", stealthEnableStatus));
            macFirewallDetailsQuery.addSelectColumn(Column.getColumn(globalStateAlias, "STATUS", globalState));
            macFirewallDetailsQuery.addSelectColumn(Column.getColumn(allowDownloadAlias, "STATUS", allowDowStatus));
            // A left join keeps the firewall row even when its code has no match in the status
            // table; the aliased STATUS value is then null for that row.
            Join globalStateJoin = new Join(firewallDetail, "InvMacFirewallStatusCode", new String[]{"GLOBAL_STATE"}, new String[]{"STATUS_CODE_ID"}, firewallDetail, globalStateAlias, Join.LEFT_JOIN);
            Join stealthEnableJoin = new Join(firewallDetail, "InvMacFirewallStatusCode", new String[]{"STEALTH_ENABLED"}, new String[]{"STATUS_CODE_ID"}, firewallDetail, stealthEnableAlias, Join.LEFT_JOIN);
            Join allowDownloadJoin = new Join(firewallDetail, "InvMacFirewallStatusCode", new String[]{"ALLOW_DOWNLOAD_SIGNED"}, new String[]{"STATUS_CODE_ID"}, firewallDetail, allowDownloadAlias, Join.LEFT_JOIN);
            macFirewallDetailsQuery.setCriteria(new Criteria(Column.getColumn(firewallDetail, "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
            macFirewallDetailsQuery.addJoin(globalStateJoin);
            macFirewallDetailsQuery.addJoin(stealthEnableJoin);
            macFirewallDetailsQuery.addJoin(allowDownloadJoin);
            // The connection belongs to this method alone and must be released in the finally
            // block, whether the method returns normally or throws.
            conn = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(macFirewallDetailsQuery, conn);
            List<HashMap<String, String>> macFirewallDetailsList = new ArrayList<>();

            // Each result row yields one map with its firewall name and three resolved status
            // texts; no rows give an empty list.
            while (dataset.next()) {
                HashMap<String, String> macFirewallDetails = new HashMap<>();
                macFirewallDetails.put("FIREWALL_NAME", dataset.getValue("FIREWALL_NAME").toString());
                macFirewallDetails.put("GLOBAL_STATE", dataset.getValue(globalState).toString());
                macFirewallDetails.put("STEALTH_ENABLED", dataset.getValue(stealthEnableStatus).toString());
                macFirewallDetails.put("ALLOW_DOWNLOAD_SIGNED", dataset.getValue(allowDowStatus).toString());
                macFirewallDetailsList.add(macFirewallDetails);
            }
            return macFirewallDetailsList;
        } catch (SQLException e) {
            throw e;
        } catch (QueryConstructionException e) {
            throw e;
        } finally {
            // Both resources are null-checked because either step that assigns them can throw
            // first; for example, a failure in executeQuery leaves dataset null while conn is
            // open. The dataset is closed before the connection it reads from.
            if (dataset != null) {
                dataset.close();
            }
            if(conn != null){
                conn.close();
            }

        }

    }

    /**
     * Returns one map per FileVault row with six copied columns, or an empty list when the
     * computer has none.
     */
    public static List<HashMap<String, String>> getMacFileVaultDetailsList(Long resourceID) throws DataAccessException {
        SelectQuery macFileVaultDetailsQuery = new SelectQueryImpl(new Table("InvMacFileVaultStatus"));
        macFileVaultDetailsQuery.addSelectColumn(Column.getColumn(null, "*"));
        macFileVaultDetailsQuery.setCriteria(new Criteria(Column.getColumn("InvMacFileVaultStatus", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
        DataObject macFileVaultDataObject = DataAccess.get(macFileVaultDetailsQuery);
        List<HashMap<String, String>> macFileVaultDetailsList = new ArrayList<>();
        if (macFileVaultDataObject != null && !macFileVaultDataObject.isEmpty()) {
            Iterator<Row> iterator = macFileVaultDataObject.getRows("InvMacFileVaultStatus");
            while (iterator.hasNext()) {
                HashMap<String, String> macFileVaultDetails = new HashMap<>();
                Row record = iterator.next();
                macFileVaultDetails.put("FILEVAULT_NAME", record.get("FILEVAULT_NAME").toString());
                macFileVaultDetails.put("FILEVAULT_STATUS", record.get("FILEVAULT_STATUS").toString());
                macFileVaultDetails.put("HAS_PRIVATE_KEY", record.get("HAS_PRIVATE_KEY").toString());
                macFileVaultDetails.put("HAS_INSTITUTIONAL_KEY", record.get("HAS_INSTITUTIONAL_KEY").toString());
                macFileVaultDetails.put("AUTHENTICATED_USERS", record.get("AUTHENTICATED_USERS").toString());
                macFileVaultDetails.put("SUPPORT_AUTH_RESTART", record.get("SUPPORT_AUTH_RESTART").toString());
                macFileVaultDetailsList.add(macFileVaultDetails);
            }
        }
        return macFileVaultDetailsList;
    }

    /**
     * Returns a map holding only MAC_SIP_ENABLED when an InvComputerExtn row exists, or an empty
     * map otherwise. The stored value is a direct String cast and may itself be null.
     */
    public static HashMap<String, String> getMacSIPDetail(Long resourceID) throws DataAccessException {
        HashMap<String, String> sipMap = new HashMap<>();
        SelectQuery macSIPEnableDetailsQuery = new SelectQueryImpl(new Table("InvComputerExtn"));
        macSIPEnableDetailsQuery.addSelectColumn(Column.getColumn(null, "*"));
        macSIPEnableDetailsQuery.setCriteria(new Criteria(Column.getColumn("InvComputerExtn", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));
        DataObject macSIPDataObject = DataAccess.get(macSIPEnableDetailsQuery);
        if (!macSIPDataObject.isEmpty()) {
            // Only the first row is read; any further rows for the same computer are ignored.
            Row record = macSIPDataObject.getFirstRow("InvComputerExtn");
            sipMap.put("MAC_SIP_ENABLED", (String) record.get("MAC_SIP_ENABLED"));
        }
        return sipMap;
    }

}
