/*
 * Fills placeholders in an API SQL text for the inventory filter view before the parent controller
 * resolves the rest. "${SCRITERIA}" becomes a filter on the current customer id, or an always-true
 * condition when there is none. "${ID_JOIN}" is removed, and sorting adds no ordering text.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.ApiSQLViewController;

import java.util.logging.Logger;

public class InvApiFilterViewController extends ApiSQLViewController {
	private static String className = InvApiFilterViewController.class.getName();
    private static Logger logger = Logger.getLogger(className);
    private String jsonString;
    
    /**
     * An empty string means no ordering clause is supplied.
     */
    @Override
    public String getSortString(APIRequest apiRequest) {
        String orderByString = "";
        return orderByString;
    }
    
    @Override
    public String setVariableValues(APIRequest apiRequest, String queryString) {
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        StringBuffer sb = new StringBuffer(queryString);

        String criteria = "(1 = 1)";
        if (customerID != null) {
            criteria = "Resource.CUSTOMER_ID = " + customerID;
        }
        while (sb.indexOf("${SCRITERIA}") != -1) {
            // 12 is the length of "${SCRITERIA}". For example, with customer id 5, "WHERE
            // ${SCRITERIA}" becomes "WHERE Resource.CUSTOMER_ID = 5".
            int start = sb.indexOf("${SCRITERIA}"), end = start + 12;
            sb.replace(start, end, criteria);
        }
        while (sb.indexOf("${ID_JOIN}") != -1) {
            // 10 is the length of "${ID_JOIN}", so each occurrence is deleted with nothing put in
            // its place.
            int start = sb.indexOf("${ID_JOIN}"), end = start + 10;
            sb.delete(start, end);
        }

        // Any remaining "${" in a changed text sends it through this method again before the
        // parent resolves its own variables.
        if (sb.indexOf("${") != -1 && !sb.toString().equals(queryString)) {
            queryString = setVariableValues(apiRequest, sb.toString());
        } else {
            queryString = sb.toString();
        }
        queryString = super.setVariableValues(apiRequest, queryString);
        return queryString;
    }
    
}
