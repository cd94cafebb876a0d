package com.me.devicemanagement.framework.webclient.api.util;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

/**
 * Fills the placeholders of a REST list request built on an SQL view and gives its ORDER BY.
 * A module's controller fills its own placeholders first and then calls this, which fills the
 * customer, login and user ids and turns every placeholder left into a condition that always
 * holds.
 */
public class ApiSQLViewController {

    /**
     * By default there is no ORDER BY. The result is appended straight after the SQL, so an
     * override must begin with a space, as in " ORDER BY ...".
     */
    public String getSortString(APIRequest apiRequest) {
        return "";
    }

    /**
     * Null SQL gives null.
     */
    public String setVariableValues(APIRequest apiRequest, String queryString) {
        if (queryString == null) {
            return null;
        }
        String sql = queryString;
        if (sql.contains("${CUSTOMER_ID}")) {
            sql = sql.replace("${CUSTOMER_ID}", String.valueOf(CustomerInfoUtil.getInstance().getCustomerId()));
        }
        if (sql.contains("${LOGIN_ID}")) {
            sql = sql.replace("${LOGIN_ID}", String.valueOf(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID()));
        }
        if (sql.contains("${USER_ID}")) {
            sql = sql.replace("${USER_ID}", String.valueOf(ApiFactoryProvider.getAuthUtilAccessAPI().getUserID()));
        }
        // This must run last. Every ${NAME} still unfilled becomes (1 = 1), so a clause like "AND
        // ${FILTER}" then matches all rows.
        return sql.replaceAll("\\$\\{[A-Za-z0-9_]+\\}", "(1 = 1)");
    }
}
