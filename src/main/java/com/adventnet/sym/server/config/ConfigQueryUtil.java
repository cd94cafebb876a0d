package com.adventnet.sym.server.config;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Select queries that read a configuration: ConfigData joined with its collection link
 * (CfgDataToCollection) and the tables of the configuration type (ConfigUtil.getTableNames),
 * each by the key it holds: CONFIG_DATA_ID, else CONFIG_DATA_ITEM_ID (through ConfigDataItem),
 * else its primary key as held by a table joined before it. A listed table that the schema
 * does not hold is left out. A configuration kept per item (ConfigUtil.getTableNamesForConfigItem)
 * is read with its items and their tables, the items in their order of execution; the patch
 * installations (PATCH_INSTALL, PATCH_UNINSTALL, MAC_ and LINUX_PATCH_INSTALL) also with the
 * patch of each ConfigData row (InstallPatchConfig, as PatchInstallFormBean writes it and
 * PatchConfigHandler reads it); a file backup also with the pair of each item (FileSyncPairs, as
 * FileBackupFormBean writes and reads it and a modify replaces it, ConfigUtil.deleteOldFileSyncEntries).
 * A joined table's own rows come with their extension tables: the tables keyed by its generated
 * key (the shortcut's properties, a scheduled task's trigger and application, a local user's
 * profile; an item's printer address, driver, certificate, wireless settings and credentials),
 * which the form beans read back with it.
 */
public class ConfigQueryUtil
{
    private static final Logger LOGGER = Logger.getLogger(ConfigQueryUtil.class.getName());
    /**
     * contains() compares by equals, so an Integer configId matches these by value, not identity.
     */
    private static final List PATCH_INSTALL_CONFIGS = Arrays.asList(ConfigConstants.PATCH_INSTALL, ConfigConstants.PATCH_UNINSTALL,
            ConfigConstants.MAC_PATCH_INSTALL, ConfigConstants.LINUX_PATCH_INSTALL);
    /**
     * Both maps are set together and only after a full read. While they are null, the next call
     * reads them again.
     */
    private static Map<String, String> generatedKeys;
    private static Map<String, List<String>> tablesByFirstKey;

    /**
     * configId must not be null, as intValue() is called on it. Every join is a left join, so a
     * ConfigData row is kept even when a table holds nothing for it. A table with several rows per
     * key repeats that row.
     */
    public static SelectQuery getConfigDataQuery(Integer configId)
    {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
        query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
        List joined = new ArrayList();
        joined.add("ConfigData");
        List tables = new ArrayList(ConfigUtil.getTableNames(configId));
        tables.addAll(ConfigUtil.getTableNamesForConfigItem(configId));
        if (PATCH_INSTALL_CONFIGS.contains(configId)) {
            tables.add("InstallPatchConfig");
        } else if (configId.intValue() == ConfigConstants.FILE_BACKUP) {
            tables.add("FileSyncPairs");
        }
        for (Object t : tables) {
            String table = (String) t;
            TableDefinition def = MetaDataUtil.findTableDefinition(table);
            // ConfigData itself, or a table listed twice, is joined once. A name the schema lacks
            // is dropped instead of failing the query.
            if (joined.contains(table) || def == null) {
                continue;
            }
            if (def.getColumnDefinitionByName("CONFIG_DATA_ID") != null) {
                query.addJoin(new Join("ConfigData", table, new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
            } else if (def.getColumnDefinitionByName("CONFIG_DATA_ITEM_ID") != null) {
                // Joined at most once and shared by every item-level table.
                if (!joined.contains("ConfigDataItem")) {
                    query.addJoin(new Join("ConfigData", "ConfigDataItem", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
                    joined.add("ConfigDataItem");
                }
                query.addJoin(new Join("ConfigDataItem", table, new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, Join.LEFT_JOIN));
            } else {
                // Links by the first primary-key column only, so a composite key is matched by
                // that column alone.
                String key = def.getPrimaryKeyColumns().isEmpty() ? null : def.getPrimaryKeyColumns().get(0);
                String parent = null;
                // Searches from the most recently joined table, so the nearest holder of the key
                // wins. A table listed before its parent finds none.
                for (int i = joined.size() - 1; i >= 0 && key != null && parent == null; i--) {
                    TableDefinition p = MetaDataUtil.findTableDefinition((String) joined.get(i));
                    if (p != null && p.getColumnDefinitionByName(key) != null) {
                        parent = (String) joined.get(i);
                    }
                }
                // Left out and not added to joined, so it cannot be the parent of a later table.
                if (parent == null) {
                    continue;
                }
                query.addJoin(new Join(parent, table, new String[]{key}, new String[]{key}, Join.LEFT_JOIN));
            }
            joined.add(table);
        }
        // Starts at 1 to skip ConfigData. joined grows inside this loop, so the extensions of an
        // extension are joined too.
        for (int i = 1; i < joined.size(); i++) {
            String table = (String) joined.get(i);
            // generatedKeys() fills tablesByFirstKey, so it must run before that map is read.
            // After a failed read it returns an empty map, key is null and the null map is never
            // touched.
            String key = generatedKeys().get(table);
            List extensions = key == null ? null : tablesByFirstKey.get(key);
            for (int j = 0; extensions != null && j < extensions.size(); j++) {
                String extension = (String) extensions.get(j);
                if (!joined.contains(extension)) {
                    query.addJoin(new Join(table, extension, new String[]{key}, new String[]{key}, Join.LEFT_JOIN));
                    joined.add(extension);
                }
            }
        }
        // EXECUTION_ORDER exists only on ConfigDataItem, so the sort is added only when that table
        // is in the query.
        if (joined.contains("ConfigDataItem")) {
            query.addSortColumn(new SortColumn(Column.getColumn("ConfigDataItem", "EXECUTION_ORDER"), true));
        }
        return query;
    }

    /** The generated key of each table, and the tables by the first column of their primary key; read once, read again while the read fails. */
    private static synchronized Map<String, String> generatedKeys() {
        if (generatedKeys == null) {
            Map<String, String> keys = new HashMap<String, String>();
            Map<String, List<String>> byKey = new HashMap<String, List<String>>();
            try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
                try (ResultSet rs = st.executeQuery("SELECT table_name, column_name FROM information_schema.columns"
                        + " WHERE table_schema = current_schema() AND is_identity = 'YES'")) {
                    while (rs.next()) {
                        keys.put(rs.getString(1), rs.getString(2));
                    }
                }
                // Tables with an identity column are left out. Example: a table keyed (X_ID, ...)
                // with none is filed under X_ID, so joining the table whose identity column is
                // X_ID brings it along.
                try (ResultSet rs = st.executeQuery("SELECT k.table_name, k.column_name FROM information_schema.table_constraints t"
                        + " JOIN information_schema.key_column_usage k ON k.constraint_name = t.constraint_name AND k.table_schema = t.table_schema"
                        + " WHERE t.table_schema = current_schema() AND t.constraint_type = 'PRIMARY KEY' AND k.ordinal_position = 1")) {
                    while (rs.next()) {
                        if (!keys.containsKey(rs.getString(1))) {
                            List<String> tables = byKey.get(rs.getString(2));
                            if (tables == null) {
                                tables = new ArrayList<String>();
                                byKey.put(rs.getString(2), tables);
                            }
                            tables.add(rs.getString(1));
                        }
                    }
                }
            } catch (Exception e) {
                // The fields stay null, so the next call reads again; this call joins no extension
                // tables.
                LOGGER.log(Level.WARNING, "Cannot read the keys of the configuration tables", e);
                return new HashMap<String, String>();
            }
            tablesByFirstKey = byKey;
            generatedKeys = keys;
        }
        return generatedKeys;
    }

    public static SelectQuery getConfigDataQuery(int configId)
    {
        // Boxes the id, so int and Integer callers build the same query.
        return getConfigDataQuery(Integer.valueOf(configId));
    }

    /** The configuration query with the Mac profile details (OSXConfigurationDetails) of the configuration type. */
    public static SelectQuery getOSXConfigXMLCreationQuery(Integer configId)
    {
        SelectQuery query = getConfigDataQuery(configId);
        // Joined on CONFIG_ID, the configuration type rather than the ConfigData row. The left
        // join keeps rows that have no details.
        query.addJoin(new Join("ConfigData", "OSXConfigurationDetails", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, Join.LEFT_JOIN));
        return query;
    }
}
