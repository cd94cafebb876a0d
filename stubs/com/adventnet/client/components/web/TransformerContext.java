// Stand-in for the platform client framework's transformer context (com.adventnet.client.components.web).
package com.adventnet.client.components.web;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * What a transformer sees of one header or cell: the view, the column (alias, display name,
 * configuration, index), the cell's value and the other values of its row, and the attributes it
 * renders (VALUE and the like), which start empty.
 */
public class TransformerContext {

    private final ViewContext viewContext;
    private final String propertyName;
    private final String displayName;
    private final DataObject columnConfiguration;
    private final int columnIndex;
    private final int rowIndex;
    private final Map<String, Object> rowValues;
    private final HashMap renderedAttributes = new HashMap();

    public TransformerContext(ViewContext viewContext, String propertyName, String displayName,
            DataObject columnConfiguration, int columnIndex, int rowIndex, Map<String, Object> rowValues) {
        this.viewContext = viewContext;
        this.propertyName = propertyName;
        this.displayName = displayName;
        this.columnConfiguration = columnConfiguration;
        this.columnIndex = columnIndex;
        this.rowIndex = rowIndex;
        this.rowValues = rowValues == null ? new HashMap<>() : rowValues;
    }

    public ViewContext getViewContext() {
        return viewContext;
    }

    public HttpServletRequest getRequest() {
        return viewContext.getRequest();
    }

    /** The column alias, e.g. {@code Resource.NAME}. */
    public String getPropertyName() {
        return propertyName;
    }

    /** The column's header as shown (its display name key looked up). */
    public String getDisplayName() {
        return displayName;
    }

    public Object getPropertyValue() {
        return rowValues.get(propertyName);
    }

    /** The value of another column of the same row. */
    public Object getAssociatedPropertyValue(String alias) {
        return rowValues.get(alias);
    }

    public HashMap getRenderedAttributes() {
        return renderedAttributes;
    }

    public DataObject getColumnConfiguration() {
        return columnConfiguration;
    }

    public Row getColumnConfigRow() {
        try {
            return columnConfiguration.getFirstRow("ACColumnConfiguration");
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    /** The row's index, -1 for the header. */
    public int getRowIndex() {
        return rowIndex;
    }
}
