package com.me.devicemanagement.framework.webclient.authorization;

import com.adventnet.client.components.table.web.DefaultTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.logging.Logger;

/**
 * A table transformer that shows a column only to users holding one of the roles the view
 * names for it (view setting column.&lt;alias&gt;.role, comma-separated); columns naming no role
 * are shown to everyone.
 */
public class RolecheckerTransformer extends DefaultTransformer {

    protected Logger logger = Logger.getLogger(getClass().getName());

    @Override
    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        String roles = tableContext.getViewContext().getModel().get("column." + tableContext.getPropertyName() + ".role");
        // A missing or blank setting shows the column to everyone.
        if (roles == null || roles.trim().isEmpty()) {
            return true;
        }
        // Any one listed role is enough. Names are trimmed, so "Admin, Tech" works.
        for (String role : roles.split(",")) {
            if (SYMClientUtil.isUserInRole(tableContext.getRequest(), role.trim())) {
                return true;
            }
        }
        return false;
    }
}
