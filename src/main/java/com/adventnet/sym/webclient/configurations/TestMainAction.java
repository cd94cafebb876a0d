/*
 * Struts dispatch actions that each log their call and run one bulk SyMBackupUtil operation across
 * collections: backup, restore or deploy. Success forwards to "testactionsuccess"; any exception
 * is wrapped as SyMException code 1002 and routed to the "configFailure" forward.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.sym.server.util.SyMBackupUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class TestMainAction extends DispatchAction {

    String className = TestMainAction.class.getName();
    Logger logger = Logger.getLogger(className);

    /**
     * Backs up all collections in one call; the request and form are not read.
     */
    public ActionForward backupAll(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {

        logger.log(Level.INFO, "backupAll() invoked...");

        try {
            SyMBackupUtil.backupAllCollections();
        } catch (Exception ex) {
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }
        return mapping.findForward("testactionsuccess");
    }

    /**
     * Restores collections from backup, with the same success and failure forwards as backupAll.
     */
    public ActionForward restoreAll(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {

        logger.log(Level.INFO, "restoreAll() invoked...");

        try {
            SyMBackupUtil.restoreCollections();
        } catch (Exception ex) {
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }
        return mapping.findForward("testactionsuccess");
    }

    /**
     * Deploys all collections through the backup utility, with the same forwards.
     */
    public ActionForward deployAll(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {

        logger.log(Level.INFO, "deployAll() invoked...");

        try {
            SyMBackupUtil.deployAllCollections();
        } catch (Exception ex) {
            return SYMClientUtil.handleException(new SyMException(1002, ex), request, mapping, "configFailure");
        }
        return mapping.findForward("testactionsuccess");
    }

}
