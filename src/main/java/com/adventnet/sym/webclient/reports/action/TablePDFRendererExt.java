/*
 * Adjusts how the framework's PDF export lays out a table's headers. After the parent renderer
 * builds the headers, the first row is removed when the table already holds more than two rows.
 * The table is then stretched to the full width and its default cell is set to have no border.
 */
package com.adventnet.sym.webclient.reports.action;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPTable;
import com.me.devicemanagement.framework.webclient.export.pdf.TablePDFRenderer;

import java.awt.Color;
import java.util.logging.Logger;

public class TablePDFRendererExt extends TablePDFRenderer {

    private Logger logger = Logger.getLogger(TablePDFRendererExt.class.getName());
    private Color bluestrip = new Color(0x0a77ba);

    public void generateHeaders(PdfPTable dataTable) throws Exception {
        super.generateHeaders(dataTable);
        if (dataTable.size() > 2) {
            dataTable.deleteRow(0);
        }
        dataTable.setWidthPercentage(100);
        dataTable.getDefaultCell().setBorder(Rectangle.NO_BORDER);
    }
}
