/*
 * Struts dispatch method that marks the Admin tab and the bspServerSettings tree element as
 * selected in request attributes, then forwards to the bspServerSettingsPage mapping.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.sym.server.sdp.SdpRequestConstants;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class BSPServerSettingsAction extends DispatchAction implements SdpRequestConstants{
    /**
     * Uses neither the form nor the response; the forward name must exist in the action mapping,
     * or findForward returns null.
     */
    public ActionForward showBSPServerSettingsPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        
        request.setAttribute("selectedTab", "Admin");
        request.setAttribute("selectedTreeElem", "bspServerSettings");
        return mapping.findForward("bspServerSettingsPage");
    }
}
