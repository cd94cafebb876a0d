package com.me.mdm.server.profiles.config;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.mdm.api.error.APIHTTPException;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a profile payload between the REST API's JSON (lower-case keys) and the server's
 * configuration rows. Payload types with special rules extend it.
 */
public class DefaultConfigHandler {

    protected Logger logger = Logger.getLogger("MDMConfigLogger");

    /** The API JSON of one payload as the server's JSON: the same values, tagged with CONFIG_NAME. */
    public JSONObject apiJSONToServerJSON(String apiConfigName, JSONObject configJSON) throws APIHTTPException {
        try {
            // The copy, made through a text round trip, keeps the caller's object unchanged. Any
            // CONFIG_NAME already present is overwritten. Every failure surfaces as COM0004.
            JSONObject serverJSON = new JSONObject(configJSON.toString());
            serverJSON.put("CONFIG_NAME", apiConfigName);
            return serverJSON;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in apiJSONToServerJSON", ex);
            throw new APIHTTPException("COM0004");
        }
    }

    /**
     * One API JSON object per row of the configuration table, keys in lower case. Rows of the
     * table's sub tables (named configTable + suffix) that share the row's CONFIG_DATA_ITEM_ID are
     * nested under the suffix in snake case ("WifiEnterprise" gives "wifi_enterprise").
     */
    protected JSONArray DOToAPIJSON(DataObject dataObject, String configTable, String tableSuffix) throws APIHTTPException {
        JSONArray array = new JSONArray();
        try {
            List tables = dataObject.getTableNames();
            Iterator rows = dataObject.getRows(configTable);
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                JSONObject json = toJSON(row);
                for (Object table : tables) {
                    String name = (String) table;
                    // Sub tables are recognised only by their name starting with configTable. Each
                    // one nests at most the one row returned for this CONFIG_DATA_ITEM_ID.
                    if (!name.equals(configTable) && name.startsWith(configTable)) {
                        Row sub = dataObject.getRow(name, new com.adventnet.ds.query.Criteria(
                                com.adventnet.ds.query.Column.getColumn(name, "CONFIG_DATA_ITEM_ID"), row.get("CONFIG_DATA_ITEM_ID"), com.adventnet.ds.query.QueryConstants.EQUAL));
                        if (sub != null) {
                            // An underscore is inserted only between a lower-case and an
                            // upper-case letter: "WifiEnterprise" gives "wifi_enterprise", but
                            // "EAPConfig" gives "eapconfig".
                            json.put(name.substring(configTable.length()).replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(), toJSON(sub));
                        }
                    }
                }
                array.put(json);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in DOToAPIJSON", ex);
            throw new APIHTTPException("COM0004");
        }
        return array;
    }

    /**
     * Null columns are left out, so an absent key means null. Whole names are lower-cased:
     * "CONFIG_DATA_ITEM_ID" gives "config_data_item_id".
     */
    private static JSONObject toJSON(Row row) {
        JSONObject json = new JSONObject();
        for (String column : row.getColumns()) {
            if (row.get(column) != null) {
                json.put(column.toLowerCase(), row.get(column));
            }
        }
        return json;
    }
}
