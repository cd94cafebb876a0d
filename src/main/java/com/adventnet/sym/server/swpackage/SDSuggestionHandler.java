/*
 * Supplies search-box suggestions for software deployment forms. getSuggestData parses a JSON
 * parameter string, picks a lookup by its search_type value and wraps each result in a Properties
 * entry holding dataValue and dataId. Uninstall-string and silent-switch lookups query the
 * software inventory tables for one exact name and version and yield at most one value; any other
 * type delegates to CriteriaCustomGroupUtil for a column-based list. Failures are logged and
 * turned into a null or partial result rather than thrown.
 */
package com.adventnet.sym.server.swpackage;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CriteriaCustomGroupUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.search.SuggestQueryIfc;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SDSuggestionHandler implements SuggestQueryIfc, SDConstants {

    static String className = SDSuggestionHandler.class.getName();
    static Logger out = Logger.getLogger(className);

    /**
     * Returns null when the parameters cannot be parsed, a required key is missing, or a
     * single-value lookup finds nothing. Callers must handle null as well as an empty list, which
     * the column branch returns when no values match.
     */
    @Override
    public List getSuggestData(String searchString, String params) {
        List dataList = null;
        String colid = null;
        String swNameforVersion = null;
        String versionStr = null;
        try {
            JSONObject details = new JSONObject(params);
            // getString throws when the key is absent; the catch below handles it and leaves
            // dataList null.
            String type = details.getString(SEARCH_TYPE);
            if (type.equalsIgnoreCase(UNINS_STRING_SEARCH)) {
                // The typed searchString plays no part here because the uninstall string depends
                // only on name and version, so the single result always gets dataId 1.
                String value = getUninsStringForSWVersion(details.getString(SW_NAME), details.getString(SW_VERSION));
                if (value != null) {
                    dataList = new ArrayList();
                    Properties dataProperty = new Properties();
                    dataProperty.put("dataValue", value);
                    dataProperty.put("dataId", 1);
                    dataList.add(dataProperty);
                }
            } else if(type.equalsIgnoreCase(SILENT_SWITCH_SEARCH))
            {
                    // Unlike the uninstall branch, the typed text here narrows the match to
                    // switches that begin with it.
                    String value=getSilentSwitch(details.getString(SW_NAME), details.getString(SW_VERSION), searchString);
                    if (value != null) {
                    dataList = new ArrayList();
                    Properties dataProperty = new Properties();
                    dataProperty.put("dataValue", value);
                    dataProperty.put("dataId", 1);
                    dataList.add(dataProperty);
                }
            }else {
                // A version search ignores the typed text: it is replaced by "all", and the
                // software name and the marker "related" are passed instead. For other types both
                // of these stay null and the typed text is passed as is.
                if (type.equalsIgnoreCase(VERSION_SEARCH)) {
                    swNameforVersion = details.getString(SW_NAME_FOR_VERSION);
                    versionStr = "related";
                    searchString = "all";
                }
                colid = details.getString(COLUMN_ID);
                // col_id must parse as a long; a value such as "abc" throws NumberFormatException,
                // which is caught and yields null.
                ArrayList colList = CriteriaCustomGroupUtil.getInstance().getCusQueryList(Long.valueOf(colid), swNameforVersion, searchString, versionStr, "CHAR", "SDSuggestion");
                Iterator colItr = colList.iterator();

                dataList = new ArrayList();
                Properties dataProperty = null;
                String dataValue = null;
                int dataId = 0;
                // dataId counts from 1 in list order, so the values ["7.0", "8.1"] get ids 1 and
                // 2.
                while (colItr.hasNext()) {
                    dataProperty = new Properties();
                    // dataList is already assigned at this point, so an exception inside this loop
                    // returns the entries added so far instead of null.
                    dataValue = (String) colItr.next();
                    dataProperty.put("dataValue", dataValue);
                    dataId = dataId + 1;
                    dataProperty.put("dataId", dataId);
                    dataList.add(dataProperty);
                }
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "Exception while getting suggestions - " + searchString, e);
        }
        return dataList;
    }

     /**
      * Left-joins InvSW to InvSWSwitches, filtering on an exact name and version plus a silent
      * switch matching the typed text with a trailing '*', so "/q" becomes "/q*". Because the
      * filter is on the joined column, software with no switch rows gives no match.
      */
     private String getSilentSwitch(String swName, String swVersion, String searchChar) {
        String silentSwitch = null;
        try {
            Table swTablae = new Table("InvSW");
            SelectQuery query = null;
            out.log(Level.FINEST, "Get silent switch for software name:: {0} ,version:: {1}  ", new Object[]{swName, swVersion});
            query = new SelectQueryImpl(swTablae);
            Join swswJoin = new Join("InvSW", "InvSWSwitches",
                    new String[]{ "SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.LEFT_JOIN);
            query.addJoin(swswJoin);
            Criteria nameCri = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), swName, QueryConstants.EQUAL);
            Criteria versionCri = new Criteria(Column.getColumn("InvSW", "SOFTWARE_VERSION"), swVersion, QueryConstants.EQUAL);
            Criteria filterCri = new Criteria(Column.getColumn("InvSWSwitches", "SILENT_SWITCH"), (searchChar+"*"), QueryConstants.LIKE,false);
            Criteria cri=nameCri.and(versionCri);
                  cri=cri.and(filterCri);
            query.setCriteria(cri);
            query.addSelectColumn(new Column("InvSW", "SOFTWARE_ID"));
            query.addSelectColumn(new Column("InvSWSwitches", "SOFTWARE_ID"));
            query.addSelectColumn(new Column("InvSWSwitches", "SILENT_SWITCH"));

            // getRow yields a single InvSWSwitches row, so when several switches match, only that
            // one is returned.
            DataObject dobj = SyMUtil.getPersistence().get(query);
            if (dobj != null && !dobj.isEmpty()) {
                Row row = dobj.getRow("InvSWSwitches");
                if (row != null) {
                    silentSwitch = (String) row.get("SILENT_SWITCH");
                }
            }
        } catch (Exception e) {
            // Errors are logged and swallowed; the method then returns null, which the caller
            // treats as no suggestion.
            out.log(Level.WARNING, "Exception while getting silent switch for software name:: {0} ,version:: {1}  ", new Object[]{swName, swVersion});
            out.log(Level.WARNING, "", e);
        }
        out.log(Level.FINEST, "silent switch ::{0}", new Object[]{silentSwitch});
        return silentSwitch;
    }

    /**
     * Reads the uninstall string of the first InvSW row matching both name and version, using a
     * raw connection that is closed in the finally block. Although the method is declared to
     * throw, every exception is caught and logged, so callers get null on failure, on no match, or
     * when the left join finds no installed record.
     */
    public String getUninsStringForSWVersion(String softwareName, String swVer) throws Exception {
        String uninstallStr = null;
        try {
            SelectQuery query = new SelectQueryImpl(new Table("InvSW"));
            Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), softwareName, QueryConstants.EQUAL, false);
            Criteria criteria1 = new Criteria(Column.getColumn("InvSW", "SOFTWARE_VERSION"), swVer, QueryConstants.EQUAL, false);
            Join join1 = new Join("InvSW", "InvSWInstalled",
                    new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.LEFT_JOIN);
            query.setCriteria(criteria.and(criteria1));
            query.addJoin(join1);
            Column col1 = new Column("InvSW", "SOFTWARE_ID");
            col1.setColumnAlias("InvSW.SOFTWARE_ID");
            query.addSelectColumn(col1);
            query.addSelectColumn(new Column("InvSWInstalled", "UNINSTALL_STRING"));
            Connection c = null;
            DataSet ds = null;
            try {
                c = RelationalAPI.getInstance().getConnection();
                ds = RelationalAPI.getInstance().executeQuery(query, c);
                // Only the first row is read: if its uninstall string is null, the result stays
                // null even when a later row has one.
                if (ds.next() && (ds.getString("UNINSTALL_STRING") != null)) {
                    uninstallStr = ds.getString("UNINSTALL_STRING");
                }
            } finally {
                // Closes the data set before the connection. If getConnection threw, c is null and
                // the isClosed call throws; the catch below logs that, and the original exception
                // still reaches the outer catch.
                try {
                    if (ds != null) {
                        ds.close();
                    }
                    if (!c.isClosed()) {
                        c.close();
                    }
                } catch (Exception exc) {
                    // Only the name and version are logged here, not the exception itself.
                    out.log(Level.WARNING, "Exception while getting unins string for software name:: {0} ,version:: {1}  ", new Object[]{softwareName, swVer});
                }
            }
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception while getting uninstall string for software name:: {0} ,version:: {1}  ", new Object[]{softwareName, swVer});
        }
        return uninstallStr;
    }
}
