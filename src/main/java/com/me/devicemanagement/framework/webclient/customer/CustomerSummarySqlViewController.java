package com.me.devicemanagement.framework.webclient.customer;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

/**
 * The SQL controller of the customer summary view: ${CUSTOMER_CRITERIA} keeps the customers the
 * logged-in user manages (every customer for an administrator); the view's SQL names the
 * customer column as "CustomerInfo"."CUSTOMER_ID".
 */
public class CustomerSummarySqlViewController extends DCSqlViewController {

    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        if ("CUSTOMER_CRITERIA".equals(variableName)) {
            if (SYMClientUtil.isUserInAdminRole(viewCtx.getRequest())) {
                return "(1 = 1)";
            }
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            return "\"CustomerInfo\".\"CUSTOMER_ID\" IN (SELECT \"CUSTOMER_ID\" FROM \"LoginUserCustomerMapping\" WHERE \"DC_USER_ID\" = "
                    + (userID == null ? -1 : userID.longValue()) + ")";
        }
        return super.getVariableValue(viewCtx, variableName);
    }
}
