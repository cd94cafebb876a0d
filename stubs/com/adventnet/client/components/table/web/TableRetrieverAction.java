// Stand-in for the platform client framework's table retriever (com.adventnet.client.components.table.web).
package com.adventnet.client.components.table.web;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.ViewModel;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The controller of a table view built from a query, and the action that answers a table's rows.
 * A request names its view (parameter {@code viewName}, else the mapping's parameter); the view's
 * configuration names its controller and transformer. The controller builds the view's query
 * ({@link #fetchAndCacheSelectQuery}: base table, joins and columns from the configuration), lets
 * {@link #setCriteria} narrow it, runs it and keeps the rows in the view's model; each header and
 * cell then passes through the view's transformer, and the rows go out as JSON.
 */
public class TableRetrieverAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        String viewName = request.getParameter("viewName");
        if (viewName == null && mapping != null) {
            viewName = mapping.getParameter();
        }
        ViewContext viewCtx = ViewContext.getViewContext(viewName, request);
        TableRetrieverAction controller = getController(viewCtx, this);
        controller.processPreRendering(viewCtx, request, response, null);
        JSONObject table = renderView(viewCtx, controller);
        controller.processPostRendering(viewCtx, request, response);
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(table.toString());
        return null;
    }

    /** The controller the view's configuration names; else {@code fallback} if it fits the view's kind. */
    public static TableRetrieverAction getController(ViewContext viewCtx, TableRetrieverAction fallback) throws Exception {
        String name = viewCtx.getModel().get("controller");
        if (name != null && (fallback == null || !fallback.getClass().getName().equals(name))) {
            return (TableRetrieverAction) Class.forName(name).getDeclaredConstructor().newInstance();
        }
        boolean sqlView = viewCtx.getModel().get("sql") != null;
        if (fallback != null && (name != null || sqlView == fallback instanceof DCSqlViewController)) {
            return fallback;
        }
        return sqlView ? new DCSqlViewController() : new DCTableRetrieverAction();
    }

    /**
     * Fetches the view's rows through its controller and renders them through its transformer:
     * {@code {"view", "columns": [{"name", "header"}], "rows": [[VALUE, ...]]}}; hidden columns
     * (display name {@code -}) and those the transformer does not render are left out.
     */
    public static JSONObject renderView(ViewContext viewCtx, TableRetrieverAction controller) throws Exception {
        controller.updateViewModel(viewCtx);
        ViewModel model = viewCtx.getModel();
        String transformerName = model.get("transformer");
        DefaultTransformer transformer = transformerName == null ? new DefaultTransformer()
                : (DefaultTransformer) Class.forName(transformerName).getDeclaredConstructor().newInstance();
        List<String[]> columns = new ArrayList<>(model.getColumns());
        if (columns.isEmpty()) {
            for (String name : model.getResultColumns()) {
                columns.add(new String[] {name, null, null});
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object[] values : model.getRows()) {
            Map<String, Object> row = new HashMap<>();
            for (int i = 0; i < values.length; i++) {
                row.put(model.getResultColumns().get(i), values[i]);
            }
            rows.add(row);
        }
        JSONArray headers = new JSONArray();
        List<Integer> shown = new ArrayList<>();
        for (int c = 0; c < columns.size(); c++) {
            String[] col = columns.get(c);
            TableTransformerContext ctx = context(viewCtx, col, c, -1, null);
            if (!"-".equals(col[1]) && transformer.canRenderColumn(ctx)) {
                transformer.renderHeader(ctx);
                headers.put(new JSONObject().put("name", col[0]).put("header", ctx.getRenderedAttributes().get("VALUE")));
                shown.add(c);
            }
        }
        JSONArray out = new JSONArray();
        for (int r = 0; r < rows.size(); r++) {
            JSONArray cells = new JSONArray();
            for (int c : shown) {
                TableTransformerContext ctx = context(viewCtx, columns.get(c), c, r, rows.get(r));
                transformer.renderCell(ctx);
                Map attrs = ctx.getRenderedAttributes();
                Object value = attrs.get("VALUE");
                if ((value == null || "".equals(value)) && attrs.get("TRIMMED_VALUE") != null) {
                    value = attrs.get("TRIMMED_VALUE");
                }
                cells.put(value == null ? JSONObject.NULL : value);
            }
            out.put(cells);
        }
        return new JSONObject().put("view", viewCtx.getUniqueId()).put("columns", headers).put("rows", out);
    }

    private static TableTransformerContext context(ViewContext viewCtx, String[] col, int c, int r,
            Map<String, Object> row) throws Exception {
        String display = I18N.getMsg(col[1] == null ? col[0] : col[1]);
        return new TableTransformerContext(viewCtx, col[0], display, viewCtx.getModel().getColumnConfiguration(col[0]),
                c, r, row);
    }

    /** Called before the view is rendered; answers the URL to render it with. */
    public String processPreRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response,
            String viewUrl) throws Exception {
        return viewUrl;
    }

    /** Called after the view has been rendered. */
    public void processPostRendering(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
    }

    /**
     * Builds the view's query, lets {@link #setCriteria} narrow it, runs it and keeps its rows in the
     * model, each cell named by its column's alias, or {@code Table.COLUMN} where the alias is the
     * column's own name.
     */
    public void updateViewModel(ViewContext viewCtx) throws Exception {
        SelectQuery query = fetchAndCacheSelectQuery(viewCtx);
        setCriteria(query, viewCtx);
        List<String> names = new ArrayList<>();
        Map<String, String> named = new HashMap<>();
        for (String[] col : viewCtx.getModel().getColumns()) {
            if (col[3] != null) {
                named.put(col[3], col[0]);
            }
        }
        for (Object o : query.getSelectColumns()) {
            Column col = (Column) o;
            String alias = col.getColumnAlias();
            boolean plain = alias == null || alias.equals(col.getColumnName())
                    && !alias.equals(named.get(col.getTableAlias() + "." + col.getColumnName()));
            names.add(!plain ? alias : col.getTableAlias() == null ? col.getColumnName()
                    : col.getTableAlias() + "." + col.getColumnName());
        }
        List<Object[]> rows = new ArrayList<>();
        Connection own = null;
        DataSet ds = null;
        try {
            Connection con = connection(viewCtx);
            if (con == null) {
                con = own = RelationalAPI.getInstance().getConnection();
            }
            ds = RelationalAPI.getInstance().executeQuery(query, con);
            while (ds.next()) {
                Object[] row = new Object[names.size()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = ds.getValue(i + 1);
                }
                rows.add(row);
            }
        } finally {
            viewCtx.setTransientState("SELECT_QUERY", null);
            if (ds != null) {
                ds.close();
            }
            if (own != null) {
                own.close();
            }
        }
        viewCtx.getModel().setRows(names, rows);
    }

    /** The connection an exporter handed the view in its transient state, or null. */
    static Connection connection(ViewContext viewCtx) {
        Object con = viewCtx.getTransientState("CONNECTION");
        return (Connection) (con != null ? con : viewCtx.getTransientState("CONNECTION_OBJ"));
    }

    /** The view's query, kept in the view's transient state while one rendering runs. */
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
        SelectQuery query = (SelectQuery) viewCtx.getTransientState("SELECT_QUERY");
        if (query == null) {
            query = getSelectQuery(viewCtx.getModel().get("cvname"), viewCtx);
            viewCtx.setTransientState("SELECT_QUERY", query);
        }
        return query;
    }

    /**
     * Builds the view's query (the custom view id is its configured {@code .cvname}) from its
     * configuration: {@code .table} (a sub-query of it with {@code .derived}); {@code .joins} as
     * {@code [LEFT:]Table.COL=Other.COL;...}, where
     * {@code COL+COL2} joins on several columns and {@code Other:Alias} joins a table under an alias
     * that later joins and columns name; the
     * {@code .columns} of those tables; {@code .criteria} as {@code Table.COL=value;Table.COL!=value}
     * (all must hold; {@code null}, whole numbers and text as values); {@code .sort} as
     * {@code Table.COL [DESC]}.
     */
    public SelectQuery getSelectQuery(Object customViewId, ViewContext viewCtx) throws Exception {
        ViewModel model = viewCtx.getModel();
        String table = model.get("table");
        if (table == null) {
            throw new IllegalStateException("View " + viewCtx.getUniqueId() + " names no table");
        }
        SelectQuery query = new SelectQueryImpl(derivedTable(table, model.get("derived")));
        List<String> tables = new ArrayList<>();
        tables.add(table);
        tables.addAll(addJoins(query, model.get("joins")));
        for (String[] col : model.getColumns()) {
            String[] parts = (col[3] != null ? col[3] : col[0]).split("\\.");
            if (parts.length == 2 && tables.contains(parts[0])) {
                query.addSelectColumn(col[3] != null ? Column.getColumn(parts[0], parts[1], col[0])
                        : Column.getColumn(parts[0], parts[1]));
            }
        }
        String criteria = model.get("criteria");
        if (criteria != null) {
            Criteria all = null;
            for (String term : criteria.split(";")) {
                boolean not = term.contains("!=");
                String[] sides = term.split("!?=", 2);
                String[] col = sides[0].trim().split("\\.");
                String text = sides[1].trim();
                Object value = text.equals("null") ? null : text.matches("-?\\d{1,9}") ? (Object) Integer.valueOf(text)
                        : text.matches("-?\\d+") ? (Object) Long.valueOf(text) : text;
                Criteria one = new Criteria(Column.getColumn(col[0], col[1]), value,
                        not ? QueryConstants.NOT_EQUAL : QueryConstants.EQUAL);
                all = all == null ? one : all.and(one);
            }
            query.setCriteria(all);
        }
        String sort = model.get("sort");
        if (sort != null) {
            String[] parts = sort.split("\\s+");
            String[] col = parts[0].split("\\.");
            query.addSortColumn(new SortColumn(Column.getColumn(col[0], col[1]),
                    parts.length < 2 || !parts[1].equalsIgnoreCase("DESC")));
        }
        return query;
    }

    /**
     * The view's base table; with {@code .derived} ({@code [LEFT:]Table.COL=Other.COL;...}) a sub-query
     * of the table's rows joined to those tables (which the controller may narrow), under the table's name.
     */
    private static Table derivedTable(String table, String derived) {
        if (derived == null) {
            return Table.getTable(table);
        }
        SelectQuery sub = new SelectQueryImpl(Table.getTable(table));
        addJoins(sub, derived);
        sub.addSelectColumn(Column.getColumn(table, "*"));
        return new DerivedTable(table, sub);
    }

    /**
     * Adds the joins {@code [LEFT:]Table.COL=Other.COL;...} ({@code COL+COL2} on several columns,
     * {@code Other:Alias} under an alias) to the query; answers the aliases of the joined tables.
     */
    private static List<String> addJoins(SelectQuery query, String joins) {
        List<String> aliases = new ArrayList<>();
        if (joins == null) {
            return aliases;
        }
        for (String join : joins.split(";")) {
            join = join.trim();
            int type = Join.INNER_JOIN;
            if (join.startsWith("LEFT:")) {
                type = Join.LEFT_JOIN;
                join = join.substring(5);
            }
            String[] sides = join.split("=");
            String[] left = sides[0].trim().split("\\.");
            String[] right = sides[1].trim().split("\\.");
            String[] refTable = right[0].split(":");
            String alias = refTable.length > 1 ? refTable[1] : refTable[0];
            query.addJoin(new Join(left[0], refTable[0], left[1].split("\\+"), right[1].split("\\+"), left[0], alias, type));
            aliases.add(alias);
        }
        return aliases;
    }

    /** Narrows the view's query; the view's own configuration adds nothing beyond the query itself. */
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
    }
}
