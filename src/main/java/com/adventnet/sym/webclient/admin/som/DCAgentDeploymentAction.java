/*
 * Struts dispatch action for the agent deployment help pages. Each method marks the Admin tab and
 * a tree item, then forwards. Only the distribution server page also loads the branch offices
 * mapped to the logged-in user and exposes them, with their count, for the page's branch lists.
 * The GPO method forwards to the same dsDeployment page but marks the gpo tree item and sets no
 * branch attributes.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class DCAgentDeploymentAction extends DispatchAction
{
    private static Logger logger = Logger.getLogger(DCAgentDeploymentAction.class.getName());

    public ActionForward showImageDeploymentHelp(ActionMapping actionmapping, ActionForm actionform,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        logger.log(Level.INFO, "Entering into showImageDeploymentHelp ....");
        request.setAttribute("selectedTab", "Admin");//No I18N
        request.setAttribute("selectedTreeElem", "imagedeployment");//No I18N
        return actionmapping.findForward("imageDeployment");

    }
    
    public ActionForward showDSDeploymentHelp(ActionMapping actionmapping, ActionForm actionform,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        logger.log(Level.INFO, "Entering into showDSDeploymentHelp ....");
        request.setAttribute("selectedTab", "Admin");//No I18N
        request.setAttribute("selectedTreeElem", "usingds");//No I18N

        Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        List branchNameList = DCCoreUserHandler.getUserMappingRO(loginID);

        // A null list from the user mapping is treated as empty, so the size check and count
        // attributes still work.
        branchNameList = (branchNameList == null ? new ArrayList() : branchNameList);
        int branchSize = branchNameList.size();

        // One list backs both branchNameList and moveBranchNameList. These and
        // moveRemoteOfficeListSize are set only when at least one branch exists, while
        // remoteOfficeListSize is always set, to 0 when there are none.
        if (branchSize > 0) {
            request.setAttribute("containsBranches", "true");//No I18N
            request.setAttribute("branchNameList", branchNameList);//No I18N
            request.setAttribute("moveBranchNameList", branchNameList);//No I18N
            request.setAttribute("moveRemoteOfficeListSize", branchSize);//No I18N
        } else {
            request.setAttribute("containsBranches", "false");//No I18N
        }

        request.setAttribute("remoteOfficeListSize", branchSize);//No I18N
        return actionmapping.findForward("dsDeployment");

    }

    public ActionForward GPODeploymentHelp(ActionMapping actionmapping, ActionForm actionform,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        logger.log(Level.INFO, "Entering into GPODeploymentHelp ....");
        request.setAttribute("selectedTab", "Admin");//No I18N
        request.setAttribute("selectedTreeElem", "gpo");//No I18N
        // Same forward as showDSDeploymentHelp; only the gpo tree item and the missing branch
        // attributes set this request apart.
        return actionmapping.findForward("dsDeployment");

    }
}
