// Stand-in for the platform client framework's view model (com.adventnet.client.view.web).
package com.adventnet.client.view.web;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One view's configuration, read from the plain files {@code <server.home>/conf/views/*.properties}
 * (keys {@code <view>.controller}, {@code .transformer}, {@code .sql} or {@code .table}/{@code .joins},
 * {@code .columns}, {@code .sort}), or, for a view the program saved in the database (a custom
 * report: ViewConfiguration, ACTableViewConfig, CustomViewConfiguration and its SQL in ACSQLString, its
 * controller and transformer in the web properties of CRSaveViewDetails, its columns in
 * CRSaveColumnDetails), from there; and the rows its
 * controller last fetched.
 */
public class ViewModel {

    private static final Logger LOGGER = Logger.getLogger(ViewModel.class.getName());
    private static Properties views;

    private final String viewName;
    private final Properties conf;
    private final List<String[]> columns = new ArrayList<>();
    private DataObject viewConfiguration;
    private final Map<String, DataObject> columnConfigurations = new HashMap<>();
    private List<String> resultColumns = new ArrayList<>();
    private List<Object[]> rows = new ArrayList<>();

    ViewModel(String viewName) {
        this.viewName = viewName;
        Properties all = getViews();
        if (!all.containsKey(viewName + ".controller") && !all.containsKey(viewName + ".sql")
                && !all.containsKey(viewName + ".table")) {
            all = getSavedView(viewName);
            if (all == null) {
                throw new IllegalArgumentException("No view named " + viewName + " in conf/views");
            }
        }
        this.conf = all;
        String cols = get("columns");
        if (cols != null) {
            for (String col : cols.split(",")) {
                if (!col.trim().isEmpty()) {
                    String[] parts = Arrays.copyOf(col.trim().split("\\|"), 4);
                    int eq = parts[0].indexOf('=');
                    if (eq > 0) {
                        parts[3] = parts[0].substring(eq + 1).trim();
                        parts[0] = parts[0].substring(0, eq).trim();
                    }
                    columns.add(parts);
                }
            }
        }
    }

    private static synchronized Properties getViews() {
        if (views == null) {
            Properties props = new Properties();
            File dir = new File(System.getProperty("server.home", ".."), "conf" + File.separator + "views");
            File[] files = dir.listFiles((d, n) -> n.endsWith(".properties"));
            if (files != null) {
                Arrays.sort(files);
                for (File f : files) {
                    try (InputStream in = new FileInputStream(f)) {
                        props.load(in);
                    } catch (Exception ex) {
                        LOGGER.log(Level.SEVERE, "Cannot read view configuration " + f, ex);
                    }
                }
            }
            views = props;
        }
        return views;
    }

    /**
     * The configuration of a view saved in the database: its custom view (ACTableViewConfig of the
     * ViewConfiguration's number, CVNAME) and that view's SQL (CustomViewConfiguration, ACSQLString),
     * and the controller (VIEWCONTROLLER) and transformer (TRANSFORMER_CLASS) of the web properties
     * of the custom report of that name (CRSaveViewDetails); null when no such view.
     */
    private static Properties getSavedView(String viewName) {
        String sql = "SELECT a.\"CVNAME\", s.\"SQL\", c.\"WEB_PROPERTIES\" FROM \"ViewConfiguration\" v"
                + " INNER JOIN \"ACTableViewConfig\" a ON a.\"NAME\" = v.\"VIEWNAME_NO\""
                + " INNER JOIN \"CustomViewConfiguration\" cv ON cv.\"CVID\" = a.\"CVNAME\""
                + " INNER JOIN \"ACSQLString\" s ON s.\"QUERYID\" = cv.\"QUERYID\""
                + " LEFT JOIN \"CRSaveViewDetails\" c ON c.\"CRVIEWNAME\" = v.\"VIEWNAME\" WHERE v.\"VIEWNAME\" = ?";
        try (Connection con = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, viewName);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                Properties web = new Properties();
                if (rs.getString(3) != null) {
                    web.load(new StringReader(rs.getString(3)));
                }
                Properties conf = new Properties();
                conf.setProperty(viewName + ".sql", rs.getString(2));
                conf.setProperty(viewName + ".cvname", rs.getString(1));
                conf.setProperty(viewName + ".controller", web.getProperty("VIEWCONTROLLER",
                        "com.adventnet.client.components.table.web.DCSqlViewController"));
                if (web.getProperty("TRANSFORMER_CLASS") != null) {
                    conf.setProperty(viewName + ".transformer", web.getProperty("TRANSFORMER_CLASS"));
                }
                conf.setProperty(viewName + ".columns", getSavedColumns(con, viewName));
                return conf;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot read the saved view " + viewName, ex);
            return null;
        }
    }

    /**
     * The columns a custom report shows, in its order: each selected column's alias in the report's
     * SQL with its display name (CRSaveColumnDetails, CRColumns); empty for a view saved otherwise.
     */
    private static String getSavedColumns(Connection con, String viewName) throws Exception {
        String sql = "SELECT COALESCE(cc.\"COLUMN_NAME_ALIAS\", cc.\"COLUMN_NAME\"), cc.\"DISPLAY_NAME\" FROM \"CRSaveViewDetails\" c"
                + " INNER JOIN \"CRSaveColumnDetails\" d ON d.\"CRSAVEVIEW_ID\" = c.\"CRSAVEVIEW_ID\""
                + " INNER JOIN \"CRColumns\" cc ON cc.\"COLUMN_ID\" = d.\"COLUMN_ID\" WHERE c.\"CRVIEWNAME\" = ? ORDER BY d.\"DISPLAY_ORDER\"";
        StringBuilder columns = new StringBuilder();
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setString(1, viewName);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    columns.append(columns.length() == 0 ? "" : ",").append(rs.getString(1))
                            .append(rs.getString(2) == null ? "" : "|" + rs.getString(2));
                }
            }
        }
        return columns.toString();
    }

    /** The view's setting {@code <view>.<key>}, or null. */
    public String get(String key) {
        String value = conf.getProperty(viewName + "." + key);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    public String getViewName() {
        return viewName;
    }

    /**
     * The configured columns: alias, display name key, trim length, and the {@code Table.COL} that a
     * query view selects under an alias of its own ({@code alias=Table.COL}); each may be null but the alias.
     */
    public List<String[]> getColumns() {
        return columns;
    }

    /**
     * The view's configuration as rows of ViewConfiguration (VIEWNAME, VIEWNAME_NO) and ACTableViewConfig
     * (NAME, CVNAME), held as read rows: a controller may change them for this rendering.
     */
    public synchronized DataObject getViewConfiguration() throws DataAccessException {
        if (viewConfiguration == null) {
            DataObject dobj = new WritableDataObject();
            Row view = new Row("ViewConfiguration");
            view.set("VIEWNAME", viewName);
            // The view's number (VIEWNAME_NO), by which ACTableViewConfig is keyed (NAME).
            Long number = Long.valueOf(viewName.hashCode() & 0xffffffffL);
            view.set("VIEWNAME_NO", number);
            dobj.addRow(view);
            Row table = new Row("ACTableViewConfig");
            table.set("NAME", number);
            // CVNAME is the id of the view's custom view, a number as the platform keeps it
            // (CustomViewConfiguration.CVID); a view of these files gets one from its name.
            table.set("CVNAME", get("cvname") == null ? number : Long.valueOf(get("cvname")));
            dobj.addRow(table);
            dobj.clearOperations();
            viewConfiguration = dobj;
        }
        return viewConfiguration;
    }

    /** One column's configuration as an ACColumnConfiguration row. */
    public synchronized DataObject getColumnConfiguration(String alias) throws Exception {
        DataObject dobj = columnConfigurations.get(alias);
        if (dobj == null) {
            dobj = new WritableDataObject();
            Row row = new Row("ACColumnConfiguration");
            row.set("VIEWNAME", viewName);
            row.set("COLUMNALIAS", alias);
            for (String[] col : columns) {
                if (col[0].equals(alias)) {
                    row.set("DISPLAYNAME", col[1] == null ? alias : col[1]);
                    row.set("TRIM_LENGTH", col[2] == null ? null : Integer.valueOf(col[2].trim()));
                }
            }
            row.set("COLUMN_TYPE", get("column." + alias + ".type"));
            row.set("ACTIONNAME", get("column." + alias + ".action"));
            dobj.addRow(row);
            columnConfigurations.put(alias, dobj);
        }
        return dobj;
    }

    /** Keeps the rows fetched by the controller, keyed by the given column names. */
    public void setRows(List<String> resultColumns, List<Object[]> rows) {
        this.resultColumns = resultColumns;
        this.rows = rows;
    }

    public List<String> getResultColumns() {
        return resultColumns;
    }

    public List<Object[]> getRows() {
        return rows;
    }
}
