// Stand-in for the platform client framework's SQL view controller (com.adventnet.client.components.table.web).
package com.adventnet.client.components.table.web;

import com.adventnet.client.view.web.ViewContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.adventnet.db.api.RelationalAPI;

/**
 * The controller of a table view built from SQL: the view's configured {@code .sql} holds
 * {@code ${NAME}} variables, each replaced by {@link #getVariableValue}; {@link #getSorting} adds the
 * ORDER BY. The SQL runs as it is and its column labels name the cells.
 */
public class DCSqlViewController extends TableRetrieverAction {

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([A-Za-z0-9_]+)\\}");

    /** The view's SQL with its variables replaced (a variable with no value becomes empty). */
    public String getSQLString(ViewContext viewCtx) throws Exception {
        String sql = viewCtx.getModel().get("sql");
        if (sql == null) {
            throw new IllegalStateException("View " + viewCtx.getUniqueId() + " has no SQL");
        }
        Matcher m = VARIABLE.matcher(sql);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String value = getVariableValue(viewCtx, m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? "" : value));
        }
        m.appendTail(out);
        return out.toString();
    }

    /**
     * The value of a variable of the view's SQL: the search criteria SCRITERIA is {@code (1 = 1)}
     * (the view's own filters are added by subclasses); other variables have none.
     */
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        return "SCRITERIA".equals(variableName) ? "(1 = 1)" : null;
    }

    /** The ORDER BY clause of the view's configured {@code .sort}, or empty. */
    public String getSorting(ViewContext viewCtx) throws Exception {
        String sort = viewCtx.getModel().get("sort");
        return sort == null ? "" : " ORDER BY " + sort;
    }

    @Override
    public void updateViewModel(ViewContext viewCtx) throws Exception {
        String sql = getSQLString(viewCtx) + getSorting(viewCtx);
        List<String> names = new ArrayList<>();
        List<Object[]> rows = new ArrayList<>();
        Connection con = connection(viewCtx);
        Connection own = con == null ? RelationalAPI.getInstance().getConnection() : null;
        try (Statement st = (own != null ? own : con).createStatement(); ResultSet rs = st.executeQuery(sql)) {
            ResultSetMetaData meta = rs.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                names.add(meta.getColumnLabel(i));
            }
            while (rs.next()) {
                Object[] row = new Object[names.size()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
        } finally {
            if (own != null) {
                own.close();
            }
        }
        viewCtx.getModel().setRows(names, rows);
    }
}
