/*
 * Serves the screen recording settings page, dispatching on the actionToCall request parameter.
 * showRDSScreenRecording loads the customer's settings through RDSSettingsHandler into request
 * attributes and forwards to the rdsScreenRecSettings view. saveScrRecSettings parses the
 * submitted form into a map, saves it through the same handler and writes the handler's message
 * straight into the response body. Both paths set the Tools tab and demo mode attributes through
 * setSelectedTab.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RdsScrRecSettingsAction extends Action {

    private static Logger logger = Logger.getLogger("RDSLogger");

    public RdsScrRecSettingsAction()
    {
    }

    /**
     * A save writes its message to the response writer and returns null, so Struts renders nothing
     * further. A show that does not return Success, or a missing or unknown actionToCall, falls
     * through to WebViewAPI.sendResponse with false. Any exception is logged and rethrown wrapped
     * in a RuntimeException.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException  {
        try{
            String actionToCall = request.getParameter("actionToCall");
            logger.log(Level.INFO,"RdsScrRecSettingsAction::execute -> ActionToCall: "+actionToCall);
            if (actionToCall != null && actionToCall.equalsIgnoreCase("saveScrRecSettings")) {
                String tempMsg  =  saveScrRecSettings(request, response);
                response.getWriter().println(tempMsg);
                return null;
            }
            else if(actionToCall != null && actionToCall.equalsIgnoreCase("showRDSScreenRecording")){
                String check = showScrRecSettings(request, response);
                if("Success".equals(check))
                    return mapping.findForward("rdsScreenRecSettings");
            }
                return  WebViewAPI.sendResponse(request, response, false, "", null);

        }catch(Exception ex){
            logger.log(Level.SEVERE,"RdsScrRecSettingsAction::execute -> Error occured while execute scrRec Settings : ",ex);
            throw new RuntimeException(ex);
        }
    }

    public String showScrRecSettings(HttpServletRequest request, HttpServletResponse response){
        String sourceMethod = "RdsScrRecSettingsAction::showScrRecSettings";
        try{
            logger.log(Level.FINE,sourceMethod+" -> Starts ");
            // The customer ID scopes the settings; the handler fills recSettingsMap in place
            // rather than returning it.
            Long customerId     = MSPWebClientUtil.getCustomerID(request);
            Map<String, Object> recSettingsMap = new HashMap<>();
            RDSSettingsHandler.getInstance().getScrRecSettings(customerId, recSettingsMap);
            // Each value is cast to the attribute's expected type, with drive_free_space as a
            // Long. A value of another type throws ClassCastException, which the catch turns into
            // a null return and the fallback response in execute.
            request.setAttribute("SCR_RECENABLED", (Integer) recSettingsMap.get("is_screen_rec_enabled"));
            request.setAttribute("IS_AUTHENTICATION_ENABLED", (Integer) recSettingsMap.get("is_auth_video_download"));
            request.setAttribute("FRAMESPERSEC", (Integer) recSettingsMap.get("frames_per_sec"));
            request.setAttribute("COLOR_QUALITY", (Integer) recSettingsMap.get("color_quality"));
            request.setAttribute("CODEC_TYPE", (Integer) recSettingsMap.get("codec_type"));
			request.setAttribute("REC_ERRACTION", (Integer) recSettingsMap.get("rec_err_action"));
			request.setAttribute("REC_SIZE", (Integer) recSettingsMap.get("rec_maintains_size"));
			request.setAttribute("NOTIFY_MESSAGE", (String)recSettingsMap.get("notify_message"));
			request.setAttribute("NOTIFY_ENABLED", (Integer) recSettingsMap.get("is_notify_user_enabled"));
            request.setAttribute("FREE_SPACE", (Long) recSettingsMap.get("drive_free_space"));
			setSelectedTab(request);
            logger.log(Level.INFO,sourceMethod+" -> Screen Recording Settings has been successfully showed ");
            return "Success";
        }
        catch(Exception e){
            logger.log(Level.WARNING,sourceMethod+" -> Exception while getting rds screen recording settings page"+e);
        }
        return null;

    }
	
    /**
     * Each numeric field is parsed with Integer.parseInt, so one missing or non-numeric parameter
     * throws before the handler is called. The method then returns Error Occurs with nothing
     * saved. The logged-in principal's name is passed as the saving user, and a request without a
     * principal also ends in the error message.
     */
    public String saveScrRecSettings(HttpServletRequest request,HttpServletResponse response){
		String sourceMethod = "RdsScrRecSettingsAction::saveScrRecSettings";
        try{
            Map<String, Object> recSettingsMap    = new  HashMap<>();
            recSettingsMap.put("is_screen_rec_enabled", Integer.parseInt(request.getParameter("isSREnabled")));
            recSettingsMap.put("is_auth_video_download", Integer.parseInt(request.getParameter("isAuthVideoDownload")));
			recSettingsMap.put("codec_type",Integer.parseInt(request.getParameter("codecTypes")));
			recSettingsMap.put("frames_per_sec",Integer.parseInt(request.getParameter("framesPerSec")));
            recSettingsMap.put("color_quality",Integer.parseInt(request.getParameter("colorQuality")));
            recSettingsMap.put("rec_err_action",Integer.parseInt(request.getParameter("recErrAction")));
            recSettingsMap.put("rec_maintains_size",Integer.parseInt(request.getParameter("size_limit")));
			recSettingsMap.put("is_notify_user_enabled",Integer.parseInt(request.getParameter("NotifyUserEnabled")));
			recSettingsMap.put("notify_message", request.getParameter("notify_message"));
            Long customerId         = MSPWebClientUtil.getCustomerID(request);
            String userName         = request.getUserPrincipal().getName();
            String returnMessage    = RDSSettingsHandler.getInstance().saveScreenRecordingSettings(recSettingsMap, customerId, userName);
            setSelectedTab(request);
            return returnMessage;
        }
        catch(Exception ex){
            logger.log(Level.WARNING,sourceMethod+" -> Exception got while Modifying rdssettings "+ex);
        }
        return "Error Occurs";
    }
	

      /**
       * Marks Tools as the selected tab and exposes the demo mode flag as the string true or
       * false. In demo mode it adds a localized message saying the action is not supported. A
       * failed message lookup is only logged, leaving demoModeMessage unset.
       */
      private void setSelectedTab(HttpServletRequest request) {
        request.setAttribute("selectedTab", "Tools");
        String isDemoMode = String.valueOf(ApiFactoryProvider.getDemoUtilAPI().isDemoMode());
        request.setAttribute("isDemoMode", isDemoMode);
        if (isDemoMode.equals("true")) {
            try {
                request.setAttribute("demoModeMessage", I18N.getMsg("desktopcentral.common.demo.Action_Not_Support", new Object[0]));
            } catch (Exception ex) {
                Logger.getLogger(RdsScrRecSettingsAction.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }


}
