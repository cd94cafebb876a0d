/*
 * Serves the admin settings for a Spiceworks integration through Struts DispatchAction, which
 * picks the handler method from a request parameter. showSpiceIntegSettings reads the stored
 * isSpiceworksEnabled parameter and exposes it to the settings page as request and session
 * attributes. addorupdateSpiceSettings writes the posted value back to that same stored parameter,
 * so the page reflects the last saved choice.
 */
package com.adventnet.sym.webclient.admin;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class SpiceworksIntegrationAction extends DispatchAction {

    public SpiceworksIntegrationAction() {
    }

    public ActionForward showSpiceIntegSettings(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) {

        request.setAttribute("selectedTreeElem","spiceworkSettings");
        request.setAttribute("selectedTab","Admin");
        request.setAttribute("customersegmentation", "false");

        final String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
        request.setAttribute("isDemoMode", isDemoMode);

        // Defaults to disabled. Only a stored value equal to "enabled", in any letter case, turns
        // on both the request attribute and the session flag, so a missing parameter reads as
        // disabled.
        request.setAttribute("isSpiceworksEnabled", "disabled");
        request.getSession().setAttribute("showSpiceworks", false);
        if(SyMUtil.getSyMParameter("isSpiceworksEnabled")!=null && SyMUtil.getSyMParameter("isSpiceworksEnabled").equalsIgnoreCase("enabled")){
        	request.setAttribute("isSpiceworksEnabled", "enabled");
        	request.getSession().setAttribute("showSpiceworks", true);
        }

        return mapping.findForward("showSpiceSettingsPage");
    }

    public ActionForward addorupdateSpiceSettings(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws IOException {

        final String isSpiceEnabled = request.getParameter("isSpiceEnabled");

        if (isSpiceEnabled != null) {
        	SyMUtil.updateSyMParameter("isSpiceworksEnabled", isSpiceEnabled);
        	String spiceworksEnabledTime = SyMUtil.getSyMParameter("spiceworksEnabledTime");
        	// The time is written only while the stored value reads "--". Once set, later saves
        	// keep the first recorded time, whatever value they post.
        	if(spiceworksEnabledTime != null && spiceworksEnabledTime.equals("--")){
        		SyMUtil.updateSyMParameter("spiceworksEnabledTime", String.valueOf(new Date().getTime()));
        	}
            response.getWriter().println("success");
        }

        // Returning null means no forward. The caller gets only the "success" text, or an empty
        // body when isSpiceEnabled was absent.
        return null;
    }
}
