/*
 * Struts dispatch handlers for the admin export settings page. showMainPage renders the page,
 * submitExportSettings saves the admin's redact choices, and currentExportRedactType and
 * userChosenRedactLevel report and store a user's own redact level. showMainPage has to run before
 * a submit, because it puts a random salt in the cache that isCsrfAttack later compares with the
 * submitted parameter. A change to either stored redact type is written to the event log with a
 * remark built from the login name and the type's text. Each handler catches and logs its
 * exceptions; a handler that stops early or fails writes no "true" response.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.export.ExportSettingsUtil;
import com.me.devicemanagement.framework.webclient.schedulereport.ScheduleReportUtil;

import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.simple.JSONObject;
import com.adventnet.sym.server.util.EventConstant;

public class ExportSettingsAction extends DispatchAction {

    public static Logger logger = Logger.getLogger(ExportSettingsAction.class.getName());
    /**
     * One name shared by the cache key, the request attribute and the request parameter that carry
     * the salt.
     */
    private static final String CSRF_SALT_KEY_NAME = "Export_Settings_Cache";

    public ActionForward showMainPage(ActionMapping mapping, ActionForm form,
                                      HttpServletRequest request, HttpServletResponse response) {
        try {

            // 20 letters and digits drawn with SecureRandom. The salt is kept in the cache for the
            // submit check and put on the request for the page.
            String salt = RandomStringUtils.random(20, 0, 0, true, true, null, new SecureRandom());
            ApiFactoryProvider.getCacheAccessAPI().putCache(CSRF_SALT_KEY_NAME, salt, 4);
            request.setAttribute(CSRF_SALT_KEY_NAME, salt);

            request.setAttribute("customersegmentation", "false");
            request.setAttribute("selectedTab", "Admin");
            request.setAttribute("selectedTreeElem", "exportSettings");
            request.setAttribute("exportRedactType", ExportSettingsUtil.getRedactTypeOfExportSettings());
            request.setAttribute("schReportRedactType", ExportSettingsUtil.getScheduleExportRedactType());
            request.setAttribute("isPasswordMandatory", ExportSettingsUtil.isPasswordMandatory());

            request.setAttribute("exportAvailableOptions", ExportSettingsUtil.getAdminSelectedExportRedactTypeForUser());
            request.setAttribute("exportSchAvailableOptions", ExportSettingsUtil.getAdminSelectedScheduleReportRedactTypeForUser());
        } catch(Exception e){
            logger.log(Level.SEVERE, "Error while showMainPage", e);
        }


        return mapping.findForward("ExportHomePage");
    }

    /**
     * Returns false only when the cached salt and the submitted parameter are both present and
     * equal. A missing cache entry or a missing parameter counts as an attack.
     */
    private boolean isCsrfAttack(HttpServletRequest request) {
        String csrfPreventionSaltFromSession=(String)ApiFactoryProvider.getCacheAccessAPI().getCache(CSRF_SALT_KEY_NAME, 4);
        String csrfPreventionSaltFromRequest=request.getParameter(CSRF_SALT_KEY_NAME);
        if(csrfPreventionSaltFromSession!=null && csrfPreventionSaltFromRequest != null && csrfPreventionSaltFromSession.equals(csrfPreventionSaltFromRequest)){
            return false;
        }
        return true;
    }

    public void submitExportSettings(ActionMapping mapping, ActionForm form,
                                     HttpServletRequest request, HttpServletResponse response) {
        try{
            // Callers without the admin role and mismatched salts return without writing anything,
            // so the page gets no "true".
            if(!SYMClientUtil.isUserInAdminRole(request) || isCsrfAttack(request)){
                return;
            }
            logger.info( "going to update Export settings value." );

            // A missing or non-numeric type throws here, before any setter runs, so nothing is
            // saved and the error is only logged.
            int ExportViewSettings = Integer.parseInt(request.getParameter("viewExportSettings"));
            int schReportSettings =Integer.parseInt(request.getParameter("schReportExportSettings"));
            String exportDisplayOptions =request.getParameter("exportDisplayOptions");
            String schReportDisplaySettings =request.getParameter("schRepDisplayOptions");
            String userName = DMUserHandler.getUserName(WebClientUtil.getAccountId());
            long custId = MSPWebClientUtil.getCustomerID(request);

            // A type of 0 skips the update, and the event is logged only when the setter returns
            // 3001. The remark joins the login name and the type text with "@@@"; for example,
            // type 2 gives the login name, "@@@", and the dropdown.3 text.
            if (ExportViewSettings != 0 && ExportSettingsUtil.setRedactTypeOfExportSettings(ExportViewSettings) == 3001) {
                Object remarkArgs = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName()+"@@@"+textForType(ExportViewSettings);
                DCEventLogUtil.getInstance().addEvent(EventConstant.EXPORTREPORT,
                        userName, null, "dc.gdpr.audit.admin.export.remarks",
                        remarkArgs, true, custId);
            }

            // Read before the setter below changes it, so the branch that follows can tell whether
            // the stored schedule type was 0 before this request.
            int previousSchReportType = ExportSettingsUtil.getScheduleExportRedactType();
            if (schReportSettings != 0 && ExportSettingsUtil.setScheduleReportRedactType(schReportSettings) == 3001 ){
                Object remarkArgs = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName()+"@@@"+textForType(schReportSettings);
                DCEventLogUtil.getInstance().addEvent(EventConstant.EXPORTREPORT,
                        userName, null, "dc.gdpr.audit.admin.sch.remarks",
                        remarkArgs, true, custId);
                // Type 4 with a previously stored schedule type of 0 resets all schedule tasks to the old
                // type sent by the page; type 4 otherwise leaves the tasks as they are.
                if(previousSchReportType == 0 && schReportSettings == 4){
                    logger.info("result of setting redact type of Sch Tasks = "+ScheduleReportUtil.setRedactTypeForAllScheduleTasks(Integer.parseInt(request.getParameter("ExportPIOldSchReportType"))));
                }
                else if(schReportSettings != 4){
                    // Also runs only after the setter returned 3001, so the schedule tasks are
                    // updated together with the stored type and never on their own.
                    logger.info("result of setting redact type of Sch Tasks = "+ScheduleReportUtil.setRedactTypeForAllScheduleTasks(schReportSettings));
                }
            }

            // Saved unconditionally, even when both types were 0 or neither setter returned 3001.
            ExportSettingsUtil.setAdminSelectedExportRedactTypeForUser(exportDisplayOptions);
            ExportSettingsUtil.setAdminSelectedScheduleRedactTypeForUser(schReportDisplaySettings);

            response.getWriter().print("true");

        } catch(Exception e){
            logger.log(Level.SEVERE, "Error while submit", e);
        }
    }

    /**
     * Maps types 1 to 4 onto dropdown messages 2 to 5; for example, type 3 gives
     * dc.gdpr.export.dropdown.4. Any other type gives an empty string, so the remark ends with
     * "@@@".
     */
    private String textForType(int type) throws Exception{
        switch(type){
            case 1: return I18N.getMsg("dc.gdpr.export.dropdown.2");
            case 2 :return I18N.getMsg("dc.gdpr.export.dropdown.3");
            case 3: return I18N.getMsg("dc.gdpr.export.dropdown.4");
            case 4: return I18N.getMsg("dc.gdpr.export.dropdown.5");
            default: return "";
        }
    }

    public void currentExportRedactType(ActionMapping mapping, ActionForm form,
                                        HttpServletRequest request, HttpServletResponse response) {
        try {
            logger.info("Entering currentExportRedactType");
            int redactType = ExportSettingsUtil.getRedactTypeOfExportSettings();
            JSONObject outputJson = new JSONObject();
            outputJson.put("redactType", redactType);
            // Type 0 adds whether the caller is an admin. Type 4 adds the admin-approved options
            // and the user's last choice. Any other type returns only redactType.
            if (redactType == 0) {
                outputJson.put("isAdmin", SYMClientUtil.isUserInAdminRole(request));
            } else if (redactType == 4) {
                String adminApprovedTypes = ExportSettingsUtil.getAdminSelectedExportRedactTypeForUser();
                outputJson.put("AdminApprovedOptions", adminApprovedTypes);
                long loggedInUserId = SYMClientUtil.getCurrentlyLoggedInUserID(request);
                String lastRedactType = ExportSettingsUtil.getUserSpecifiedRedactType(loggedInUserId);
                // The approval check is a substring match on the stored options string. A stored
                // choice that is missing or not contained in it falls back to "0".
                if (lastRedactType == null || !adminApprovedTypes.contains(lastRedactType)) {
                    lastRedactType = "0";
                }
                outputJson.put("lastSetRedactTypeByUser", lastRedactType);
            }
            response.getWriter().print(outputJson);
        } catch(Exception e){
            logger.log(Level.SEVERE, "Error while currentExportRedactType", e);
        }
    }

    public void userChosenRedactLevel(ActionMapping mapping, ActionForm form,
                                      HttpServletRequest request, HttpServletResponse response) {
        try {
            // Only type 4 accepts a user's level. The level must appear as a substring of the
            // admin-approved options; for example, level 2 passes when that string contains "2". A
            // non-numeric level throws and is logged, with no response written.
            if (ExportSettingsUtil.getRedactTypeOfExportSettings() == Integer.parseInt("4")) {
                long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
                int redactLevel = Integer.parseInt(request.getParameter("redactLevel"));
                if (ExportSettingsUtil.getAdminSelectedExportRedactTypeForUser().contains(redactLevel + "")) {
                    ExportSettingsUtil.setRedactTypeForUser(redactLevel, userID);
                    response.getWriter().print("true");
                }
            }
        } catch (Exception e){
            logger.log(Level.SEVERE, "Error while userChosenRedactLevel", e);
        }
    }
}
