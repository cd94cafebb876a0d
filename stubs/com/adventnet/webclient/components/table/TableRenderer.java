// Stand-in for the platform web client's table renderer (com.adventnet.webclient.components.table).
package com.adventnet.webclient.components.table;

import com.adventnet.idioms.tablenavigator.TableNavigatorModel;

import java.util.Properties;

/**
 * Renders the headers and cells of a table model: the header as the column's name, a cell as its
 * value ({@code --} when empty). Subclasses render columns their own way.
 */
public class TableRenderer {

    public Properties renderCell(TableNavigatorModel tableModel, int rowIndex, int columnIndex, ViewColumn viewColumn) {
        Properties cell = new Properties();
        Object value = tableModel.getValueAt(rowIndex, columnIndex);
        cell.put("VALUE", value == null ? "--" : value);
        return cell;
    }

    public Properties renderHeader(ViewColumn viewColumn) {
        Properties header = new Properties();
        header.put("HEADER", viewColumn.getColumnName());
        return header;
    }
}
