/*
 * After the role-checking parent has rendered a cell, a column whose name ends in COUNT (case
 * ignored) and that was left with no rendered VALUE gets 0, so empty counts show as zero.
 */
package com.me.devicemanagement.framework.webclient.customer;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;

/**
 * Renders the customer summary table: role-checked columns, and empty counts shown as 0.
 */
public class MSPSummaryTransformer extends RolecheckerTransformer {

    @Override
    public void renderCell(TransformerContext tableContext) throws Exception {
        super.renderCell(tableContext);
        HashMap attributes = tableContext.getRenderedAttributes();
        String column = tableContext.getPropertyName();
        if (attributes.get("VALUE") == null && column != null && column.toUpperCase().endsWith("COUNT")) {
            attributes.put("VALUE", 0);
        }
    }
}
