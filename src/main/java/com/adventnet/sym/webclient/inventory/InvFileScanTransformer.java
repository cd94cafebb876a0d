/*
 * Fills two computed columns in the file scan views. The file_types column is looked up by the
 * row's RULE_ID. TOTAL_SIZE is turned from a byte count into a size with units. Columns are
 * matched by property name, ignoring case. Other columns keep what DefaultTransformer produced,
 * and any failure blanks the cell.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.inventory.InvFileScanUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Renders the file types and total size columns of the file scan views.
 */
public class InvFileScanTransformer extends DefaultTransformer {
    private Logger logger = Logger.getLogger("InvFileScanLog");

    @Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        ViewContext vc = tableContext.getViewContext();
        HttpServletRequest request = vc.getRequest();
        return super.checkIfColumnRendererable(tableContext);
    }

    @Override
    public void renderHeader(TransformerContext tableContext) throws Exception {
        super.renderHeader(tableContext);
    }

    @Override
    public void renderCell(TransformerContext tableContext) {
        try {
            super.renderCell(tableContext);
            HttpServletRequest request = tableContext.getRequest();
            HashMap columnProperties = tableContext.getRenderedAttributes();
            String displayColumn = tableContext.getDisplayName();
            String columnAlias = tableContext.getPropertyName();
            // file_types gets its text from InvFileScanUtil for this row's RULE_ID. The cast
            // unboxes to long, so a null RULE_ID throws and blanks the cell.
            if ("file_types".equalsIgnoreCase(columnAlias)) {
                long ruleID = (Long) tableContext.getAssociatedPropertyValue("InvFileScanRules.RULE_ID");
                String fileTypes = InvFileScanUtil.getInstance().getAssociatedFileTypes(ruleID);
                columnProperties.put("VALUE", fileTypes);
            }else if ("InvComputerFileScanSummary.TOTAL_SIZE".equalsIgnoreCase(columnAlias)) {
				// The size is read back from the VALUE the parent already set, so it must be a
				// digit string such as "2048". It is parsed and then replaced with the unit form.
				long sizeInBytes = Long.parseLong((String) columnProperties.get("VALUE")); 
				String transformedSizeWithUnits =InvFileScanUtil.getInstance().memorySizeUnitTransformer(sizeInBytes);
				columnProperties.put("VALUE", transformedSizeWithUnits);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred while rendering cell");
            // Any failure, including a non-numeric size, leaves an empty cell rather than partial
            // output.
            HashMap columnProperties = tableContext.getRenderedAttributes();
            columnProperties.put("VALUE", "");
        }
    }
}
