/*
 * Gives report views a SQL criterion that limits rows to the current customer. For the CUSTOMER_ID
 * variable it returns a Resource.CUSTOMER_ID equality. For any other variable, or when the
 * customer lookup throws, it returns "1 = 1", which matches every row and keeps the clause valid.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.webclient.tools.PMToolsStatusSqlViewController;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This controller restricts the user access control reports to the current customer.
 */
public class InvUserAccessControlReportsController extends DCSqlViewController {

    static String className = InvUserAccessControlReportsController.class.getName();
    static Logger logger = Logger.getLogger(className);

    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        String criteria = "1 = 1";

        if (variableName.equals("CUSTOMER_ID")) {
          try {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();

           criteria = "Resource.CUSTOMER_ID = "+ customerID;
          }
          catch (Exception ex) {
            Logger.getLogger(PMToolsStatusSqlViewController.class.getName()).log(Level.SEVERE, null, ex);
          }
        }
        return criteria;
    }
}
