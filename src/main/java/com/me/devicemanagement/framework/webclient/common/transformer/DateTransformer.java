package com.me.devicemanagement.framework.webclient.common.transformer;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.HashMap;

/**
 * The transformer of custom report views: time columns (millisecond values of columns named as
 * times or dates) are shown as dates, a time of 0 or less as "--".
 */
public class DateTransformer extends DefaultTransformer {

    @Override
    public void renderCell(TransformerContext tableContext) throws Exception {
        super.renderCell(tableContext);
        Object value = tableContext.getPropertyValue();
        String column = String.valueOf(tableContext.getPropertyName()).toUpperCase();
        if (value instanceof Long && (column.contains("TIME") || column.contains("DATE"))) {
            HashMap attributes = tableContext.getRenderedAttributes();
            attributes.put("VALUE", SYMClientUtil.getTimeString((Long) value));
        }
    }
}
