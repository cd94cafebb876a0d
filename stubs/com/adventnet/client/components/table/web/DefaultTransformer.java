// Stand-in for the platform client framework's default table transformer (com.adventnet.client.components.table.web).
package com.adventnet.client.components.table.web;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.util.HashMap;

/**
 * Renders a table's headers and cells as they are: the header's VALUE is the column's display name,
 * the cell's VALUE its value as text (the raw value stays the context's property value), and a
 * text longer than the column's trim length also gets a TRIMMED_VALUE. Views name a subclass in
 * their configuration to render columns their own way.
 */
public class DefaultTransformer {

    /** How a column's action is invoked from a cell; null means as a plain link. */
    protected String actionInvokingStyle;

    /** The alias of the column being rendered and its configured text for empty cells (null: none). */
    protected String columnAlias;
    protected String defaultText;

    /** Whether the column is shown at all; asks {@link #checkIfColumnRendererable}. */
    public boolean canRenderColumn(TransformerContext tableContext) throws Exception {
        return checkIfColumnRendererable(tableContext);
    }

    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        return true;
    }

    public void renderHeader(TransformerContext tableContext) throws Exception {
        tableContext.getRenderedAttributes().put("VALUE", tableContext.getDisplayName());
    }

    public void renderCell(TransformerContext tableContext) throws Exception {
        Row config = tableContext.getColumnConfigRow();
        columnAlias = (String) config.get("COLUMNALIAS");
        defaultText = (String) config.get("DEFAULT_TEXT");
        HashMap attributes = tableContext.getRenderedAttributes();
        Object raw = tableContext.getPropertyValue();
        Object value = raw == null ? null : String.valueOf(raw);
        attributes.put("VALUE", value);
        Object trim = config.get("TRIM_LENGTH");
        if (value instanceof String && trim != null && ((String) value).length() > ((Number) trim).intValue()) {
            attributes.put("TRIMMED_VALUE", ((String) value).substring(0, ((Number) trim).intValue()) + "...");
        }
    }

    /**
     * The link that opens the column's action menu (its ACTIONNAME) for one row of the view whose
     * reference id is given.
     */
    protected String getInvokerLinkStringForMenu(String referenceId, String columnIndex, int rowIndex,
            TransformerContext tableContext) throws DataAccessException {
        Row config = tableContext.getColumnConfigRow();
        Object menu = config.get("ACTIONNAME");
        return "javascript:invokeMenuAction('" + (menu == null ? "" : menu) + "','" + referenceId + "','"
                + columnIndex + "'," + rowIndex + ")";
    }
}
