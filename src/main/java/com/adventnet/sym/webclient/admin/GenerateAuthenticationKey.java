/*
 * Issues API keys for the logged-in technician through two Struts dispatch methods. genrateAPIKey
 * creates a key and saves it against the login ID with service type 101. showAPIKeyGenPage creates
 * a key only to display it, without calling addOrUpdateAPIKey.
 */
package com.adventnet.sym.webclient.admin;

import com.me.devicemanagement.framework.server.admin.AbstractAuthenticationKeyHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class GenerateAuthenticationKey extends DispatchAction {

    /**
     * On failure the error is logged and the genAuthKey forward is still returned, so the page
     * opens without an apiKey attribute.
     */
    public ActionForward genrateAPIKey(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String apiKey = "";                                                           //No I18N
            apiKey = AbstractAuthenticationKeyHandler.getInstance().generateTechAPIKey();
            Long login_id = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            Properties apiProps = new Properties();
            apiProps.setProperty("apiKey", apiKey);               //No I18N
            apiProps.setProperty("loginID", String.valueOf(login_id));          //No I18N
            // The service type is stored as the text 101, alongside the key and the login ID,
            // which is also converted to text.
            apiProps.setProperty("SERVICE_TYPE", Integer.toString(101));
            AbstractAuthenticationKeyHandler.getInstance().addOrUpdateAPIKey(apiProps);
            request.setAttribute("apiKey", apiKey);              //No I18N
        } catch (Exception e) {
            Logger.getLogger(GenerateAuthenticationKey.class.getName()).log(Level.SEVERE, null, e);

        }
        return mapping.findForward("genAuthKey");                    //No I18N
    }

    /**
     * Sets the attributes the admin tree needs, with customer segmentation turned off and the demo
     * flag given as the text true or false.
     */
    public ActionForward showAPIKeyGenPage(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        request.setAttribute("selectedTreeElem", "apiSettings");
        request.setAttribute("selectedTab", "Admin");
        request.setAttribute("customersegmentation", "false");
        String apiKey = "";                                                           //No I18N
        apiKey = AbstractAuthenticationKeyHandler.getInstance().generateTechAPIKey();
        String isDemoMode=String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
        request.setAttribute("isDemoMode",isDemoMode);
        request.setAttribute("apiKey", apiKey); 
        return mapping.
                findForward("showAPIGenPage");
    }
}
