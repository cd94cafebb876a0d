/*
 * Handles a local user changing their own password and answers in JSON. The login name comes from
 * the auth API. The old password is checked by logging in again through PAM, and the new one is
 * tested against the password policy. SYMClientUtil.changePassword writes the password only after
 * both checks pass.
 */
package com.me.devicemanagement.onpremise.webclient.authentication;

import com.adventnet.authentication.PAM;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.authentication.DMOnPremiseUserUtil;
import com.me.devicemanagement.onpremise.webclient.common.SYMClientUtil;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

/**
 * A local user changing his own password: the old one (oldPassword) must log in, and the new one
 * (newPassword) must keep the password policy. Answers STATUS and MESSAGE as JSON.
 */
public class ChangePasswordAction extends DispatchAction
{
    private static final Logger LOGGER = Logger.getLogger(ChangePasswordAction.class.getName());

    public ActionForward changePassword(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        JSONObject result = new JSONObject();
        String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
        String newPassword = request.getParameter("newPassword");
        try {
            // Used only as a check: a wrong old password throws, which skips the policy test and
            // the change.
            PAM.login(loginName, request.getParameter("oldPassword"), null, request);
            if (!DMOnPremiseUserUtil.isValidPassword(loginName, newPassword, DMOnPremiseUserUtil.getPasswordPolicyDetails())) {
                result.put("STATUS", "FAILED");
                // The message names the policy's minimum length, or 5 when the policy has no
                // MIN_LENGTH.
                result.put("MESSAGE", I18N.getMsg("dc.uac.PASSWORDPOLICY.PASSWORD_VALIDATION", new Object[] {DMOnPremiseUserUtil.getPasswordPolicyDetails().optInt("MIN_LENGTH", 5)}));
            } else {
                SYMClientUtil.changePassword(loginName, newPassword);
                result.put("STATUS", "SUCCESS");
            }
        } catch (Exception e) {
            // Any exception, including one raised while saving the new password, is answered as
            // FAILED with "Wrong password".
            LOGGER.log(Level.INFO, "Password not changed for " + loginName, e);
            result.put("STATUS", "FAILED");
            result.put("MESSAGE", "Wrong password");
        }
        response.setContentType("application/json");
        response.getWriter().print(result);
        // Returning null tells Struts that the response is already written and there is no page to
        // forward to.
        return null;
    }
}
