// Stand-in for the platform client framework's view model (com.adventnet.client.view.web).
package com.adventnet.client.view.web;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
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
 * {@code .columns}, {@code .sort}), and the rows its controller last fetched.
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
            throw new IllegalArgumentException("No view named " + viewName + " in conf/views");
        }
        this.conf = all;
        String cols = get("columns");
        if (cols != null) {
            for (String col : cols.split(",")) {
                if (!col.trim().isEmpty()) {
                    columns.add(Arrays.copyOf(col.trim().split("\\|"), 3));
                }
            }
        }
    }

    private static synchronized Properties getViews() {
        if (views == null) {
            Properties props = new Properties();
            File dir = new File(System.getProperty("server.home", "server"), "conf" + File.separator + "views");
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

    /** The view's setting {@code <view>.<key>}, or null. */
    public String get(String key) {
        String value = conf.getProperty(viewName + "." + key);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    public String getViewName() {
        return viewName;
    }

    /** The configured columns: alias, display name key, trim length (each may be null but the alias). */
    public List<String[]> getColumns() {
        return columns;
    }

    /**
     * The view's configuration as rows of ViewConfiguration (VIEWNAME) and ACTableViewConfig (NAME,
     * CVNAME): the stored rows where a controller has saved them, else new rows of the view.
     */
    public synchronized DataObject getViewConfiguration() throws DataAccessException {
        if (viewConfiguration == null) {
            DataObject dobj = new WritableDataObject();
            dobj.merge(DataAccess.get("ViewConfiguration", new Criteria(Column.getColumn("ViewConfiguration", "VIEWNAME"), viewName, QueryConstants.EQUAL)));
            dobj.merge(DataAccess.get("ACTableViewConfig", new Criteria(Column.getColumn("ACTableViewConfig", "NAME"), viewName, QueryConstants.EQUAL)));
            if (dobj.getRow("ViewConfiguration") == null) {
                Row view = new Row("ViewConfiguration");
                view.set("VIEWNAME", viewName);
                dobj.addRow(view);
            }
            if (dobj.getRow("ACTableViewConfig") == null) {
                Row table = new Row("ACTableViewConfig");
                table.set("NAME", viewName);
                table.set("CVNAME", get("cvname") == null ? viewName : get("cvname"));
                dobj.addRow(table);
            }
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
