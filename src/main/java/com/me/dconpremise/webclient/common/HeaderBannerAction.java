/*
 * Builds the header banner JSON for the logged-in user by choosing between a maintenance warning
 * and a silent-update alert. The maintenance check runs first, and its isAlertMsgRequired and
 * removeCloseOption flags decide whether silent-update details are fetched and which object wins.
 * When the maintenance result is null, nothing is chosen and the literal null is printed. Any
 * exception is only logged, and the writer is closed in every case.
 */
package com.me.dconpremise.webclient.common;

import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dconpremise.server.util.MaintenanceUtil;
import com.me.dconpremise.webclient.silentupdate.DCSilentUpdateAction;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.simple.JSONObject;

public class HeaderBannerAction extends DispatchAction {

    public static Logger logger = Logger.getLogger(HeaderBannerAction.class.getName());
    
    public void bannerMsgDetails(ActionMapping mapping, ActionForm aform, HttpServletRequest request, HttpServletResponse response) {
        PrintWriter output = null;
        try {
            response.setContentType("application/json; charset=UTF-8");
            output = response.getWriter();
            logger.log(Level.FINEST, "inside bannerMsgDetails");
            Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            JSONObject maintenanceOp = MaintenanceUtil.showWarningMessage(userID);
            JSONObject op = null;
            // No maintenance alert is needed, so the silent-update details are sent as they are,
            // even when they are null.
            if(maintenanceOp != null && maintenanceOp.get("isAlertMsgRequired").equals(false)) {
                DCSilentUpdateAction action = new DCSilentUpdateAction();
                op = action.silentUpdateAlertMsgDetails(request, response);
            } 
            else if(maintenanceOp != null && maintenanceOp.get("isAlertMsgRequired").equals(true)){
                // A closable maintenance alert gives way only to a silent-update result that also
                // requires an alert. A null result or one needing no alert keeps the maintenance
                // message.
                if(maintenanceOp.get("removeCloseOption").equals(false)){
                    DCSilentUpdateAction action = new DCSilentUpdateAction();
                    JSONObject silentUpdateOp = action.silentUpdateAlertMsgDetails(request, response);
                    logger.info("sp update = " + silentUpdateOp);
                    if(silentUpdateOp != null && silentUpdateOp.get("isAlertMsgRequired").equals(true))
                        op = silentUpdateOp;
                    else
                        op = maintenanceOp;
                } else {
                    // A maintenance alert without a close option always wins, and silent-update
                    // details are not fetched.
                    op = maintenanceOp;
                }
            }
            logger.log(Level.FINEST, "output json = " + op);
            output.println(op);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error in showing bannerMsgDetails ", e);
        } finally {
            // The writer may still be null if getWriter failed, hence the check before closing.
            if (output != null) {
                output.close();
            }
        }
    }
}
