/*
 * Serves the SQL view for user administration. Each variable lookup first stores the users' last
 * logon details on the request as UserLastLogon, then takes the value itself from the parent
 * controller. getSQLString adds nothing and returns the parent's query.
 */
package com.me.dconpremise.webclient.common.renderer;

import com.adventnet.client.view.web.ViewContext;
import com.me.dconpremise.server.authentication.DCUserHandler;
import com.me.devicemanagement.framework.webclient.authentication.UserAdministrationSqlViewController;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class MSPUserAdministrationController extends UserAdministrationSqlViewController {

    private static String className = MSPUserAdministrationController.class.getName();
    private static Logger logger = Logger.getLogger("UserManagementLogger");

    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        try {
            HttpServletRequest request = viewCtx.getRequest();
            DCUserHandler dcUserHandler = new DCUserHandler();
            // This runs on every variable lookup, so the details are fetched again each time. A
            // failure is only logged, and the lookup still proceeds without the attribute.
            request.setAttribute("UserLastLogon", dcUserHandler.userLastLogonDetails());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, className + ":setCritetia:: Exception while setting Recent Active Session Criteria." + ex);
        }
        return super.getVariableValue(viewCtx, variableName);
    }

    @Override
    public String getSQLString(ViewContext viewCtx) throws Exception {
       return super.getSQLString(viewCtx);
    }

}
