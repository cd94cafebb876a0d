package com.me.devicemanagement.framework.webclient.authentication;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

/**
 * The SQL controller of the user administration view: besides the search criteria, its SQL may
 * use ${LOGIN_ID}, ${USER_ID} and ${CUSTOMER_ID} of the logged-in user.
 */
public class UserAdministrationSqlViewController extends DCSqlViewController {

    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        // These three are taken from the logged-in user on every lookup; any other name falls to
        // the parent.
        if ("LOGIN_ID".equals(variableName)) {
            return String.valueOf(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
        }
        if ("USER_ID".equals(variableName)) {
            return String.valueOf(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
        }
        if ("CUSTOMER_ID".equals(variableName)) {
            return String.valueOf(CustomerInfoUtil.getInstance().getCustomerId());
        }
        return super.getVariableValue(viewCtx, variableName);
    }
}
