/*
 * Struts dispatch action that prepares request attributes for dialog pages and forwards to a named
 * view. Each public handler reads request parameters, copies the non-empty ones into request
 * attributes, and adds derived values such as a localized message, the server's port and name, or
 * a non-Windows notice. It then returns a forward looked up by name from the mapping. The install
 * confirmation handler does the most work: outside the free edition it adds a license message, and
 * it passes the non-Windows text to a private helper. The class keeps no state between requests
 * beyond the shared logger.
 */
package com.adventnet.sym.webclient.common;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.admin.FreeEditionHandler;
import com.adventnet.sym.webclient.admin.som.SoMWebClientUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class DCDialogAction extends DispatchAction {
    private static Logger logger=Logger.getLogger(DCDialogAction.class.getName());
    public DCDialogAction() {

    }

    /**
     * Treats the message parameter as an I18N key with no arguments and exposes the resolved text
     * as alertMessage. A missing or empty parameter still forwards, just without that attribute.
     */
    public ActionForward showDCAlertDialog( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)  throws Exception{
        String message = request.getParameter("message");
        if(message != null && !message.equals("")){
        	 request.setAttribute("alertMessage",I18N.getMsg(message,new Object[0]));
        }
        return mapping.findForward("alertDialog");
    }
    
    /**
     * Builds the install confirmation dialog. Each optional parameter is copied only when it is
     * present and non-empty, so the page must cope with absent attributes.
     */
    public ActionForward showConfirmDialogForInstallInListPage( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)  {
        String installedComputersPresent = request.getParameter("installedComputersPresent");
        if(installedComputersPresent != null && !installedComputersPresent.equals("")){
            request.setAttribute("installedComputersPresent", installedComputersPresent );
        }
        String selectedCompCount =  request.getParameter("selectedCompCount");
        if(selectedCompCount !=null && !selectedCompCount.equals("")){
            request.setAttribute("selectedCompCount", selectedCompCount );
        }
        String selectedCompIDList = request.getParameter("selectedInstallComputers");
        logger.log(Level.INFO,"showConfirmDialogForInstallInListPage - selectedCompIDList  : "+ selectedCompIDList);
        // The license-exceed message is computed only outside the free edition, from the raw
        // selected count and ID list, either of which may be null here.
        if( !  (FreeEditionHandler.getInstance().isFreeEdition())){
           SoMWebClientUtil.setLicenseExceedMsg(request, selectedCompCount,selectedCompIDList);
        }
        
        String firewallAndDCOMStatus = request.getParameter("firewallAndDCOMStatus");
        if(firewallAndDCOMStatus != null && !firewallAndDCOMStatus.equals("")) {
            request.setAttribute("firewallAndDCOMStatus", firewallAndDCOMStatus );
            // Any non-empty status must parse as an int or NumberFormatException escapes. Only
            // values other than -1 add the server's HTTP port (as a string) and its name.
            int stat=Integer.parseInt(firewallAndDCOMStatus);
            if(stat!=-1){
                int portNo=ApiFactoryProvider.getUtilAccessAPI().getHttpServerPort();
                String dcServerName=ApiFactoryProvider.getUtilAccessAPI().getServerName();
                request.setAttribute("dcWebServerPort", String.valueOf(portNo) );
                request.setAttribute("dcServerName", dcServerName );
            }
        }
        //to set non-windows message for mac/linux/mac&linux (if condition)
        boolean checkMacSetting =Boolean.parseBoolean(request.getParameter("checkMacSettings"));
        boolean checkLinuxSetting =Boolean.parseBoolean(request.getParameter("checkLinuxSettings"));
        // Boolean.parseBoolean turns an absent parameter, or any value other than "true", into
        // false, so the helper sets nothing when neither flag is sent.
        setNonWindowsAttribute(request, checkMacSetting, checkLinuxSetting);
        
        String wanCompCount = request.getParameter("wanCompCount");
        // An absent count becomes the Integer 0; any value that is present must parse as an int.
        request.setAttribute("wanCompCount", (wanCompCount == null) ? 0 : Integer.parseInt(wanCompCount) );
        
        return mapping.findForward("confirmDialogForInstallInListPage");
    }
   
    public ActionForward showAgentActionInProgress( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)  {
        
        // The actionId parameter is required and must be numeric. Only 101 has a dialog; any other
        // ID returns null, so no forward is chosen.
        int actionId = Integer.parseInt(request.getParameter("actionId"));
        switch (actionId)
        {
          case 101: return mapping.findForward("agentUpgradeProgressDialog");
        }
     
        return null;
    }
    
    /**
     * To set the non-windows message for mac/linux/both.
     *
     * @param request  -- request Object
     * @param checkMacSetting  -- to check if mac agent settings is installed
     * @param checkLinuxSetting -- to check if linux agent settings is installed
     */
    private void setNonWindowsAttribute(HttpServletRequest request, boolean checkMacSetting, boolean checkLinuxSetting){
        // When both flags are set, only the combined label is stored, with no nonWindowsOSUrl
        // attribute. The single-platform branches set both the label and the settings link.
        if(checkMacSetting && checkLinuxSetting){
            request.setAttribute("nonWindowsOS", "Mac/Linux" );
        }
        else if(checkMacSetting){
            request.setAttribute("nonWindowsOS", "Mac" );
            request.setAttribute("nonWindowsOSUrl", "javascript:openWindowFromTab('/agentSettings.do?actionToCall=showMacAgentSettings&service=install','Mac Agent Settings','resizable=yes,status=no,scrollbars=no,','615','400')" );
        }
        else if(checkLinuxSetting){
            request.setAttribute("nonWindowsOS", "Linux" );
            request.setAttribute("nonWindowsOSUrl", "javascript:openWindowFromTab('/agentSettings.do?actionToCall=showLinuxAgentSettings&service=install','Linux Agent Settings','resizable=yes,status=no,scrollbars=no,','615','400')" );
        }
    }
}
