package com.me.devicemanagement.onpremise.webclient.support;

import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * The support page: each product shows its own; this base tells where the server runs.
 */
public abstract class SupportAction extends DispatchAction
{
    public abstract ActionForward showSupportPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response);

    /** Where the server runs: the machine type the start recorded (SYSTEM_HW_TYPE), else "physical". */
    protected String getServerHostedAt()
    {
        String type = SyMUtil.getServerParameter("SYSTEM_HW_TYPE");
        // A missing or blank value gives "physical". Any other value is returned untrimmed.
        return type == null || type.trim().isEmpty() ? "physical" : type;
    }
}
