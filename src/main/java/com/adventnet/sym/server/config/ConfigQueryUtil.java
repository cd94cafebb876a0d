package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.Arrays;
import java.util.List;

/**
 * Select queries that read a configuration: ConfigData joined (on CONFIG_DATA_ID) with its
 * collection link (CfgDataToCollection) and the tables of the configuration type
 * (ConfigUtil.getTableNames); the patch installations (PATCH_INSTALL, PATCH_UNINSTALL, MAC_ and
 * LINUX_PATCH_INSTALL) also with the patch of each ConfigData row (InstallPatchConfig, as
 * PatchInstallFormBean writes it and PatchConfigHandler reads it).
 */
public class ConfigQueryUtil
{
    private static final List PATCH_INSTALL_CONFIGS = Arrays.asList(151, 153, 401, 800);

    public static SelectQuery getConfigDataQuery(Integer configId)
    {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ConfigData"));
        query.addJoin(new Join("ConfigData", "CfgDataToCollection", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
        List tables = ConfigUtil.getTableNames(configId);
        for (Object t : tables) {
            String table = (String) t;
            if (!"ConfigData".equals(table)) {
                query.addJoin(new Join("ConfigData", table, new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
            }
        }
        if (PATCH_INSTALL_CONFIGS.contains(configId)) {
            query.addJoin(new Join("ConfigData", "InstallPatchConfig", new String[]{"CONFIG_DATA_ID"}, new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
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
