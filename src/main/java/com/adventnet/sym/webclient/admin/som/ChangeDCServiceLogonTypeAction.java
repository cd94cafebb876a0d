/*
 * Struts dispatch action for viewing and changing the Windows account the DC service logs on as.
 * The show method loads the stored service account details into request attributes and forwards to
 * the changeLogonType page. The change method asks the native access provider to switch the
 * account. Only when that returns 0 does it store the new user name and password with
 * IS_STARTED_AFTER_ACC_IS_SET set to false. Results go to the response as plain text.
 */
package com.adventnet.sym.webclient.admin.som;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.winaccess.WinAccessProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class ChangeDCServiceLogonTypeAction extends DispatchAction {

    String className = ChangeDCServiceLogonTypeAction.class.getName();
    Logger out = Logger.getLogger(className);
    private static String sourceClass = "ChangeDCServiceLogonTypeAction";   //No I18N



    //mapper method
    public ActionForward showChangeLogonTypePage(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        try {
           
            // These attributes select the Admin tab and the changeLogonType tree item for the page
            // layout.
            request.getSession().setAttribute("selectedTab","Admin"); //No I18N
            request.setAttribute("selectedTreeElem","changeLogonType"); //No I18N
            String osName = SyMUtil.getServerOS();
            request.setAttribute("SERVER_OS",osName); //No I18N
            Properties props = SoMUtil.getInstance().getDCServiceInfo();
            if(props != null){
                
                String userName = (String)props.get("USER_NAME"); //No I18N
                // Doubles only the first backslash: "CORP\admin" becomes "CORP\" + "\" + "admin",
                // that is "CORP\\admin", while a name with no backslash passes through unchanged.
                // A missing USER_NAME property makes indexOf throw, which lands in the catch
                // below.
                if(userName.indexOf("\\") != -1){
                    int idx = userName.indexOf("\\");
                    String subStr = userName.substring((idx+1),userName.length());
                    userName = userName.substring(0, (idx+1)) + "\\" + subStr;
                    
                }
                request.setAttribute("USER_NAME",userName); //No I18N
                request.setAttribute("PASSWORD",props.get("PASSWORD"));
                request.setAttribute("IS_STARTED_AFTER_ACC_IS_SET", props.get("IS_STARTED_AFTER_ACC_IS_SET"));

            }
            return  mapping.findForward("changeLogonType"); //No I18N
        }
        catch (Exception exp) {
            out.log(Level.WARNING, "Exception while showing the page to set DC service account in ChangeDCServiceLogonTypeAction", exp);
            // Errors are wrapped as SyMException code 1002 and routed through the common handler
            // to the configFailure forward.
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");  //No I18N
        }
    }


    public ActionForward changeLogonType(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        try {
            String userName = request.getParameter("USER_NAME"); //No I18N
            String password = request.getParameter("PASSWORD"); //No I18N
            long changeVal = WinAccessProvider.getInstance().ChangeDCServiceLogonType(userName, password);
            // A nonzero return from the provider means the change failed, and nothing is saved.
            if(changeVal != 0){
                response.getWriter().write("Problem while changing the DC Service Logon type."); //No I18N
            }else{
                   //updating the new user name & password in the DB
                Properties props = new Properties();
                props.put("USER_NAME",userName); //No I18N
                props.put("PASSWORD",password); //No I18N
                // The flag is reset to false on every successful change.
                props.put("IS_STARTED_AFTER_ACC_IS_SET",new Boolean(false)); //No I18N
                SoMUtil.getInstance().addOrUpdateDCServiceInfo(props);
                out.log(Level.INFO,"Updated user name and password in DB");
                response.getWriter().write("Successfully changed the Logon User for Desktop Central Service."); //No I18N
                // This session flag is set only after a successful change.
                request.getSession().setAttribute("SHOW_2008_VISTA_EDIT_CREDENTIAL_LINK", "true");  //No I18N

            }
        }catch (SyMException ex) {
            out.log(Level.WARNING, "SyMException while setting the given user account in DC service in ChangeDCServiceLogonTypeAction", ex);
            try{
                    // The SyMException message is sent to the client unchanged.
                    response.getWriter().write(ex.getMessage());
                }catch(Exception ex1){
                   out.log(Level.WARNING, "Exception while writing in response", ex1);
            }
        }

         catch (Exception exp) {
            out.log(Level.WARNING, "Exception while setting the given user account in DC service in ChangeDCServiceLogonTypeAction", exp);
            try{
                response.getWriter().write("Problem while changing the DC Service Logon type" + exp.getMessage()); //No I18N
            }catch(Exception ex1){
               out.log(Level.WARNING, "Exception while writing in response", ex1);
            }
        }
        // Returning null tells Struts the response is already written, so no forward follows.
        return null;
    }
}
