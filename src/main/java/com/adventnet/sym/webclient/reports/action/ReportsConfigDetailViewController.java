/*
 * Supplies SQL WHERE fragments for the configuration detail task views by answering the table
 * framework's variable lookups. For SCRITERIA it builds a criteria string, but only for the views
 * ConfigCompDetailTasks and ConfigUserDetailTasks. That string uses the RESOURCE_ID and configType
 * request parameters, the active database's boolean syntax and a fixed list of excluded
 * configuration IDs. It then appends the customer criteria. SCRITERIA1 gives only a resource
 * filter on another table alias, and any other variable goes to the parent controller, with null
 * turned into an empty string.
 */
package com.adventnet.sym.webclient.reports.action;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ReportsConfigDetailViewController extends DCSqlViewController {

    private static final Logger logger = Logger.getLogger(ReportsConfigDetailViewController.class.getName());

    public String getVariableValue(ViewContext viewCtx, String variableName) {
        String uniqueID = viewCtx.getUniqueId();
        if (variableName.equals("SCRITERIA")) {
            String crit = "";
            javax.servlet.http.HttpServletRequest request = viewCtx.getRequest();
            if (uniqueID.equals("ConfigCompDetailTasks") || uniqueID.equals("ConfigUserDetailTasks")) {
                String resourceID = request.getParameter("RESOURCE_ID");
                if (resourceID != null && !resourceID.equals("")) {
                    // Long.parseLong ensures only digits reach the SQL text; a non-numeric
                    // RESOURCE_ID throws NumberFormatException instead of being concatenated.
                    crit = "Resource.RESOURCE_ID = " + Long.parseLong(resourceID);
                }
                String dbname = DBUtil.getActiveDBName();
                // The flag is compared with the quoted string 'true' on MSSQL and with a bare
                // boolean literal elsewhere; the database name is matched without regard to case.
                if ("mssql".equalsIgnoreCase(dbname)) {
                    crit = crit + " and Collection.IS_CONFIG_COLLECTION = 'true'";
                } else {
                    crit = crit + " and Collection.IS_CONFIG_COLLECTION = true";
                }
                crit = crit + " and Collection.COLLECTION_STATE = 0";

                // configuration IDs excluded from this report
                crit = crit + " and sub.CONFIG_ID NOT IN "
                        + "(251, 161, 162, 402, 403)";

                String configType = request.getParameter("configType");
                // A blank or "All" configType leaves only the exclusion list in force; for example
                // configType=5 appends " and sub.CONFIG_ID = 5".
                if ((configType != null) && !configType.equals("") && !configType.equals("All")) {
                    crit = crit + " and sub.CONFIG_ID = " + Long.parseLong(configType);
                }
            }
            // This check sits outside the view-id test, so the customer criteria is considered for
            // every view that asks for SCRITERIA.
            String customerCrit = CustomerInfoUtil.getInstance().getCustomerCritForACSQLString("Resource.CUSTOMER_ID");
            if (!customerCrit.equals("")) {
                crit = crit + " and " + customerCrit;
            }
            logger.log(Level.FINEST, "Criteria :{0}", crit);
            return crit;
        } else if (variableName.equals("SCRITERIA1")) {
            String crit = "";
            javax.servlet.http.HttpServletRequest request = viewCtx.getRequest();
            if (uniqueID.equals("ConfigCompDetailTasks") || uniqueID.equals("ConfigUserDetailTasks")) {
                String resourceID = request.getParameter("RESOURCE_ID");
                if (resourceID != null && !resourceID.equals("")) {
                    // This uses the same RESOURCE_ID parsing as SCRITERIA but against the uch
                    // alias, and adds no database, configuration or customer conditions.
                    crit = "uch.RESOURCE_ID = " + Long.parseLong(resourceID);
                }
            }
            return crit;
        } else {
            // The parent's null becomes an empty string, so callers of this controller always get
            // text back.
            String reqValue = super.getVariableValue(viewCtx, variableName);
            if (reqValue == null) {
                reqValue = "";
            }
            return reqValue;
        }
    }
}
