package com.adventnet.sym.server.config;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Select queries that read a configuration: ConfigData joined with its collection link
 * (CfgDataToCollection) and the tables of the configuration type (ConfigUtil.getTableNames),
 * each by the key it holds: CONFIG_DATA_ID, else CONFIG_DATA_ITEM_ID (through ConfigDataItem),
 * else its primary key as held by a table joined before it. A listed table that the schema
 * does not hold is left out. A list that names ConfigData alone (the patch configurations) reads
 * the patches of the configuration with it (InstallPatchConfig, as PatchConfigHandler reads them).
 */
public class ConfigQueryUtil
{
    public static SelectQuery getConfigDataQuery(Integer configId)
    {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
        query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
        List joined = new ArrayList();
        joined.add("ConfigData");
        List tables = new ArrayList(ConfigUtil.getTableNames(configId));
        if (tables.size() == 1 && "ConfigData".equals(tables.get(0))) {
            tables.add("InstallPatchConfig");
        }
        for (Object t : tables) {
            String table = (String) t;
            TableDefinition def = MetaDataUtil.findTableDefinition(table);
            if (joined.contains(table) || def == null) {
                continue;
            }
            if (def.getColumnDefinitionByName("CONFIG_DATA_ID") != null) {
                query.addJoin(new Join("ConfigData", table, new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
            } else if (def.getColumnDefinitionByName("CONFIG_DATA_ITEM_ID") != null) {
                if (!joined.contains("ConfigDataItem")) {
                    query.addJoin(new Join("ConfigData", "ConfigDataItem", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
                    joined.add("ConfigDataItem");
                }
                query.addJoin(new Join("ConfigDataItem", table, new String[]{"CONFIG_DATA_ITEM_ID"}, new String[]{"CONFIG_DATA_ITEM_ID"}, Join.LEFT_JOIN));
            } else {
                String key = def.getPrimaryKeyColumns().isEmpty() ? null : (String) def.getPrimaryKeyColumns().get(0);
                String parent = null;
                for (int i = joined.size() - 1; i >= 0 && key != null && parent == null; i--) {
                    TableDefinition p = MetaDataUtil.findTableDefinition((String) joined.get(i));
                    if (p != null && p.getColumnDefinitionByName(key) != null) {
                        parent = (String) joined.get(i);
                    }
                }
                if (parent == null) {
                    continue;
                }
                query.addJoin(new Join(parent, table, new String[]{key}, new String[]{key}, Join.LEFT_JOIN));
            }
            joined.add(table);
        }
        return query;
    }

    public static SelectQuery getConfigDataQuery(int configId)
    {
        return getConfigDataQuery(Integer.valueOf(configId));
    }

    /** The configuration query with the Mac profile details (OSXConfigurationDetails) of the configuration type. */
    public static SelectQuery getOSXConfigXMLCreationQuery(Integer configId)
    {
        SelectQuery query = getConfigDataQuery(configId);
        query.addJoin(new Join("ConfigData", "OSXConfigurationDetails", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, Join.LEFT_JOIN));
        return query;
    }
}
