package com.me.devicemanagement.framework.webclient.authentication;

import com.adventnet.client.components.web.TransformerContext;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.authorization.RolecheckerTransformer;

import java.util.HashMap;
import java.util.logging.Level;

/**
 * Renders the user administration table: as the role-checking transformer does, except that a
 * user's own row offers no actions (one cannot delete or demote oneself).
 */
public class UserAdministrationTransformer extends RolecheckerTransformer {

    @Override
    public void renderCell(TransformerContext tableContext) {
        try {
            // The parent renders first; this only replaces its value for the user's own row.
            super.renderCell(tableContext);
            String column = tableContext.getPropertyName();
            if ("Action".equalsIgnoreCase(column) || "ACTION".equals(column)) {
                Object rowLogin = tableContext.getAssociatedPropertyValue("AaaLogin.LOGIN_ID");
                Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
                // Compared as text, so the row's id need not be a Long.
                if (rowLogin != null && loginID != null && String.valueOf(rowLogin).equals(String.valueOf(loginID))) {
                    HashMap attributes = tableContext.getRenderedAttributes();
                    attributes.put("VALUE", "--");
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Cannot render user administration cell", e);
            // On any failure the cell shows "--", offering no actions.
            tableContext.getRenderedAttributes().put("VALUE", "--");
        }
    }
}
