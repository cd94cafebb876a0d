/*
 * Table retriever for the user administration view that stores the users' last logon details on
 * the request as UserLastLogon before the parent applies its query criteria.
 */
package com.me.dconpremise.webclient.common.renderer;

import com.adventnet.client.components.table.web.DCTableRetrieverAction;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.SelectQuery;
import com.me.dconpremise.server.authentication.DCUserHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UserAdministrationController extends DCTableRetrieverAction {

    private static String className = UserAdministrationController.class.getName();
    private static Logger logger = Logger.getLogger("UserManagementLogger");

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {
            HttpServletRequest request = viewCtx.getRequest();
            DCUserHandler dcUserHandler = new DCUserHandler();
            // An exception from fetching the details is logged with its stack trace and swallowed.
            // super.setCriteria still runs, so the table loads even without the attribute.
            request.setAttribute("UserLastLogon", dcUserHandler.userLastLogonDetails());
        } catch (Exception e) {
            logger.log(Level.SEVERE, className + ":setCritetia:: Exception while setting Active Session Criteria.", e);
        }
        super.setCriteria(selectQuery, viewCtx);
    }

}
