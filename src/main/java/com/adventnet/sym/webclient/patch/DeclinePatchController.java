/*
 * A view controller for the declined-patch details query that logs the final SQL and fills its
 * placeholders. SUBJOIN and SCRITERIA1 work as a pair: for users without the All_Managed_Computer
 * role, SUBJOIN adds the UserResourceMapping join under the alias urm and SCRITERIA1 filters that
 * alias by login id. CUST_ID, SCRITERIA and any other name are answered from the customer context,
 * request parameters or the superclass.
 */
package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.table.web.DCSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DeclinePatchController extends DCSqlViewController {

    private static String className = SystemFilterViewController.class.getName();
    private static Logger logger = Logger.getLogger(className);

    public DeclinePatchController() {
    }

    @Override
    public String getSQLString(ViewContext viewCtx) throws Exception {
        // This method only logs the query; the SQL itself is built by the superclass.
        String sQuery = super.getSQLString(viewCtx);

        logger.log(Level.INFO, "Decline Patch Details View Query  ---- " + sQuery);
        return sQuery;
    }

    @Override
    public String getSorting(ViewContext viewCtx) throws Exception {
        String sorting = super.getSorting(viewCtx);

        return sorting;
    }

    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        // The unique id is read only for the INFO log line written on every call.
        String uniqueID = viewCtx.getUniqueId();
        HttpServletRequest request = viewCtx.getRequest();
        logger.log(Level.INFO, "Patch Managemnet System : ViewName : " + uniqueID);
        if (variableName.equals("SUBJOIN")) {
            Long loginID = SYMClientUtil.getLoginId(request);
            String userJoin = "";
            boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            if (!isAdmin) {
                userJoin = "inner join UserResourceMapping urm on mc.RESOURCE_ID = urm.RESOURCE_ID ";//No I18N
            }
            return userJoin;
        } else if (variableName.equals("CUST_ID")) {
            Long custId = CustomerInfoUtil.getInstance().getCustomerId();
            if (custId != null) {
                return custId.toString();
            }
            // Without a current customer id, the value defaults to 1.
            return "1";
        } else if (variableName.equals("SCRITERIA")) {

            String crit = super.getVariableValue(viewCtx, variableName);
            String platFormId = request.getParameter("platFormId");
            String productId = request.getParameter("productId");
            // ids are written into the SQL text, so anything but a number matches no row
            if (platFormId != null && !platFormId.equals("") && !platFormId.matches("-?\\d+")) {
                platFormId = "NULL";
            }
            if (productId != null && !productId.equals("") && !productId.matches("-?\\d+")) {
                productId = "NULL";
            }
            // An empty value or -1 means no filter; e.g. platFormId=2 with productId=-1 appends
            // only " and Platform.PLATFORM_ID=2 ", while setting both appends both conditions.
            if (platFormId != null && productId != null && !platFormId.equals("") && !platFormId.equals("-1") && !productId.equals("") && !productId.equals("-1")) {
                crit += " and Platform.PLATFORM_ID=" + platFormId + " and  pad.PRODUCTID=" + productId + " ";
            } else if (productId != null && !productId.equals("") && !productId.equals("-1")) {
                crit += " and pad.PRODUCTID=" + productId + " ";
            } else if (platFormId != null && !platFormId.equals("") && !platFormId.equals("-1")) {
                crit += " and Platform.PLATFORM_ID=" + platFormId + " ";
            }
            String groupResourceId = request.getParameter("groupResourceId");
            // The group filter is checked on its own and is added on top of any platform or
            // product condition.
            if (groupResourceId != null && !groupResourceId.equals("") && !groupResourceId.matches("-?\\d+")) {
                groupResourceId = "NULL";
            }
            if (groupResourceId != null && !groupResourceId.equals("") && !groupResourceId.equalsIgnoreCase("-1")) {
                crit += " and dp.GROUP_RESOURCE_ID=" + groupResourceId + " ";
            }
            return crit;
        } else if (variableName.equals("SCRITERIA1")) {
            Long loginID = SYMClientUtil.getLoginId(request);
            boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            // Users with the All_Managed_Computer role fall through to the superclass value below.
            if (isAdmin) {
            } else {
                return " and urm.LOGIN_ID =" + loginID;
            }
        }
        // This is reached for unlisted names and for SCRITERIA1 with an admin user; a null from
        // the superclass becomes an empty string, so callers get text rather than null.
        String crit = super.getVariableValue(viewCtx, variableName);
        if (crit == null) {
            crit = "";
        }
        return crit;
    }

}
