// Stand-in for the platform client framework's table transformer context (com.adventnet.client.components.table.web).
package com.adventnet.client.components.table.web;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.persistence.DataObject;

import java.util.Map;

/** The transformer context of a table cell, which also knows the type of the cell's value. */
public class TableTransformerContext extends TransformerContext {

    public TableTransformerContext(ViewContext viewContext, String propertyName, String displayName,
            DataObject columnConfiguration, int columnIndex, int rowIndex, Map<String, Object> rowValues) {
        super(viewContext, propertyName, displayName, columnConfiguration, columnIndex, rowIndex, rowValues);
    }

    /** The class of the cell's value (Object for an empty cell or a header). */
    public Class getDataType() {
        Object value = getPropertyValue();
        return value == null ? Object.class : value.getClass();
    }
}
