/*
 * Stores whether new-template notifications are emailed and to which address, and reports whether
 * a mail server is configured. setTemplateNotifySettings reads the request parameters. Depending
 * on the enabled flag and the email, it either shows or hides a user message, or calls
 * addOrUpdateSWEmailAddr. That method upserts the EMailAddr row for the module and writes an
 * event-log entry. getCurrentMailConfiguredStatus writes an XML document directly to the response,
 * and each handler returns a null forward.
 */
package com.adventnet.sym.webclient.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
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

public class TemplateNotifySettingsAction extends DispatchAction {

    String className = TemplateNotifySettingsAction.class.getName();
    private static Logger swdistributelog = Logger.getLogger("SWDeploymentLogger");
    Logger out = Logger.getLogger(className);

    /**
     * Acts only when actionToCall equals setTemplateNotifySettings, ignoring case; any other value
     * falls through to a null return with nothing stored.
     */
    public ActionForward setTemplateNotifySettings(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        try {
            String actionToCall = request.getParameter("actionToCall");
            // Request attributes are captured first so the login name can be recorded in the event
            // log after the row is saved.
            Properties requestAttributes = SWPackageUtil.getInstance().getRequestAttributes(request);
            if (actionToCall != null && (actionToCall.equalsIgnoreCase("setTemplateNotifySettings"))) {
                String email = request.getParameter("emailId");
                String isNotifyEnabled = request.getParameter("isNotifyEnabled");
                String workflowName = "LatestSWTemplateNotifyTask";
                // Any value other than "1" disables notification and still stores whatever email
                // was sent, even an empty one; only enabling requires a non-empty address.
                if (!isNotifyEnabled.equals("1")) {
                    addOrUpdateSWEmailAddr(workflowName, false, email, requestAttributes);
                } else if (email == null || email.equals("")) {
                    // Enabling with no address shows the NO_EMAIL_VUL_DB message and stores
                    // nothing, so the earlier setting stays in place.
                    MessageProvider.getInstance().unhideMessage("NO_EMAIL_VUL_DB");
                    return null;
                } else {
                    // Hides that message once a valid enable request arrives, clearing a warning
                    // left by an earlier empty submission.
                    MessageProvider.getInstance().hideMessage("NO_EMAIL_VUL_DB");
                    addOrUpdateSWEmailAddr(workflowName, true, email, requestAttributes);
                }
            }
            return null;
        } catch (Exception e) {
            out.log(Level.SEVERE, "TemplateNotifySettingsAction::setTemplateNotifySettings -> Error occured while execute setTemplateNotifySettings : ",e);
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Upserts by module. If the query finds a row, its flag and address are overwritten. Otherwise
     * a new row is added with the module set as well. Either way the data object is persisted in
     * the single update call below. Exceptions are logged here and not rethrown, despite the
     * throws clause.
     */
    public  void addOrUpdateSWEmailAddr(String module, boolean emailStatus, String emailAddress,Properties requestAttributes) throws Exception{
        String sourceMethod = "addOrUpdateSWEmailAddr";
        try {
            DataObject mailDObj = SyMUtil.getPersistence().get("EMailAddr", new Criteria(Column.getColumn("EMailAddr", "MODULE"), module, QueryConstants.EQUAL, false));
            if (!mailDObj.isEmpty()) {
                // Only the first row returned is changed if several rows share the module.
                Row row = mailDObj.getRow("EMailAddr");
                row.set("SEND_MAIL", emailStatus);
                row.set("EMAIL_ADDR", emailAddress);
                mailDObj.updateRow(row);
            } else {
                Row row = new Row("EMailAddr");
                row.set("SEND_MAIL", emailStatus);
                row.set("MODULE", module);
                row.set("EMAIL_ADDR", emailAddress);
                mailDObj.addRow(row);
            }
            SyMUtil.getPersistence().update(mailDObj);
            // The event entry's i18n key follows the stored flag, so the audit text says enabled
            // or disabled; LOGIN_NAME comes from the attributes captured by the caller.
            String I18N_key = null;
            if (emailStatus) {
                I18N_key = "dc.sd.templates.notify.enable_action_log";
            } else {
                I18N_key = "dc.sd.templates.notify.disable_action_log";
            }
            DCEventLogUtil.getInstance().addEvent(EventConstant.SWPACKAGE_ACTION_SUCCESS, (String) requestAttributes.get("LOGIN_NAME"), null, I18N_key, null, true);
        } catch (Exception ex) {
            out.log(Level.WARNING, "Exception occured : \n", ex);
            ex.printStackTrace();
        }
    }
    
    
    /**
     * Replies with an XML root MailParams holding one property. Its value is "false" when
     * isMailServerConfigured returns true and "true" otherwise, so the client reads it as a
     * not-configured flag.
     */
    public ActionForward getCurrentMailConfiguredStatus(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
        try{
            boolean isMailServerNotConfigured  = ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured();
            Properties props = new Properties();
            if(isMailServerNotConfigured){
                 props.setProperty("isMailServerNotConfigured", "false");
            }else{
                 props.setProperty("isMailServerNotConfigured", "true");
            }
            SYMClientUtil.createXMLObject("MailParams", props, response);
            response.setCharacterEncoding("UTF-8");
       }catch(Exception e){
        out.log(Level.SEVERE, "TemplateNotifySettingsAction::setTemplateNotifySettings -> Error occured while execute setTemplateNotifySettings : ",e);
        e.printStackTrace();   
        }
        return null;
    }
    
}
