/*
 * Deletes one configuration, chosen by the collectionID request parameter, as a Struts action. It
 * first resolves the owning customer and loads the collection rows, and it stops with an
 * empty-page forward when none exist. Otherwise it reads the collection status, passes the ID and
 * login name to ConfigRequestHandler, sets an info message, records a success event and redirects.
 * The redirect goes to a help-desk page when fromSDP is "true", and to the configuration list with
 * optional tab flags otherwise. Any exception records a failure event built from whatever values
 * were gathered so far, then resolves to the "configFailure" forward.
 */
package com.adventnet.sym.webclient.configurations;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.mesolutions.util.DCGeneralUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.QuickLoadUtil;

import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RemoveConfigurationsAction extends Action {
    
    static Logger out = Logger.getLogger(RemoveConfigurationsAction.class.getName());

    @Override  
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    	
    	// The locals are declared before the try so both catch blocks can put them in the failure
    	// event; anything not yet assigned stays null or "".
    	DCEventLogUtil eventUtil = DCEventLogUtil.getInstance();
        Long collectionID = null;
        int collStatus = 0;
        String status = "";
        Long customerId = null;
        String loginName =null;
        String i18n =null;
        
		try {
			loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            // A missing or non-numeric parameter makes Long.valueOf throw, which reaches the
            // generic catch with collectionID still null, so the failure remarks read "null@@@".
            collectionID = Long.valueOf(request.getParameter("collectionID"));
            customerId = CustomerInfoUtil.getInstance().getCustomerIDForCollnID(collectionID);
            DataObject dataObject = CollectionUtil.getCollection(collectionID);
            // An empty result ends the request before any status lookup, delete or event is done.
            if (dataObject.isEmpty()) {
                out.log(Level.WARNING, "No Such Collection / Configuration data in DB...");
                // The PMP build uses its own empty-page forward name.
                if(CustomerInfoUtil.isPMP()){ 
                	return mapping.findForward("emptyPage_PMP");
                }
                else{
                	return mapping.findForward("emptyPage");
                }
            }
            /* Get collection status to derive the configuration status. */
            collStatus = CollectionUtil.getCollectionStatus(collectionID);
            // The derived status text is reused in the log line, the event remarks and the
            // help-desk message.
            status = ConfigurationUtil.getInstance().getConfigurationStatus(collStatus);
            final Properties props = new Properties();
            props.put("collectionId", collectionID);
            props.put("userName", loginName);
            final ConfigRequestHandler crh = new ConfigRequestHandler();
            // Request code 6 goes to the handler with the ID and user name, and the returned
            // Properties supplies the collection name used below.
            Properties prop = crh.handleRequest(6, props);
            String collectionName = prop.getProperty("collectionName");
            SYMConfigUtil.setInfoMessage(collectionName, "Deleted", -1, request);
            out.log(Level.INFO, "Delete Cofiguration --> Configuration Name : "+collectionName+", collection ID :"+collectionID+", Configuration status : "+status+" - Has been deleted successfully by DC User '"+loginName+"'");
            i18n = "dc.config.common.CONFIG_DELETED";
            // Remarks are joined with "@@@", so name Office, ID 42 and status S give
            // "Office@@@42@@@S".
            String remarksArgs = collectionName+"@@@"+collectionID+"@@@"+status;
        	eventUtil.addEvent(EventConstant.CONFIG_DELETE_SUCCESS , loginName , null , i18n , remarksArgs , false, customerId);
            // Only the exact value "true" takes this branch; any other value falls through to the
            // list redirect.
            if(request.getParameter("fromSDP") !=null && request.getParameter("fromSDP").equals("true")){
            	String responseMsg = "Configuration "+collectionName+" with collection ID : "+collectionID+" and status as "+status+" has been deleted successfully";
            	// The message and ID become query parameters of a path that is resolved against
            	// the running HelpDesk application.
            	String urlStr = "/workorder/ConfigurationsListView.jsp?responseForDel="+responseMsg+"&collectionID="+collectionID;
    			String APPNAME = "HelpDesk";
    			URL url = DCGeneralUtil.getInstance().getURLForRunningAppln(APPNAME, urlStr);
    			QuickLoadUtil.redirectURL(url.toString(), request, response);
        		// A null return tells Struts not to forward, because the redirect has already
        		// written the response.
        		return null;
            }
            String forwardToURL = "/configList.do?ascending=false";

            String sw_depTab = request.getParameter("SW_TAB");
            // Any non-empty SW_TAB value sets the flag, and the same holds for PATCH_TAB. With
            // both given, the URL becomes
            // "/configList.do?ascending=false&SW_TAB=true&PATCH_TAB=true" and selectedTab ends as
            // "PatchMgmt", since that block runs last.
            if (sw_depTab != null && !sw_depTab.equals("")) {
                forwardToURL = forwardToURL + "&SW_TAB=true";
                request.setAttribute("SW_TAB", "true");
                request.getSession().setAttribute("selectedTab", "SWDeploy");
            }
            String patchTab = request.getParameter("PATCH_TAB");
            if (patchTab != null && !patchTab.equals("")) {
                forwardToURL = forwardToURL + "&PATCH_TAB=true";
                request.setAttribute("PATCH_TAB", "true");
                request.getSession().setAttribute("selectedTab", "PatchMgmt");
            }
            QuickLoadUtil.redirectURL(forwardToURL, request, response);
            return null;
        } 
        catch (SyMException exp) {
        	i18n = "dc.config.common.PROB_DELETING_CONFIG";
        	String remarksArgs = collectionID+"@@@"+status;
        	eventUtil.addEvent(EventConstant.CONFIG_DELETE_FAILURE , loginName , null , i18n , remarksArgs , false, customerId);
            out.log(Level.WARNING, "SyMException while deleting a configuration...", exp);
            return SYMClientUtil.handleException(exp, request, mapping, "configFailure");
        }
        catch (Exception exp) {
        	i18n = "dc.config.common.PROB_DELETING_CONFIG";
        	String remarksArgs = collectionID+"@@@"+status;
        	eventUtil.addEvent(EventConstant.CONFIG_DELETE_FAILURE , loginName , null , i18n , remarksArgs , false, customerId);
        	out.log(Level.WARNING, "Exception while deleting a configuration...", exp);
            return SYMClientUtil.handleException(new SyMException(1002, exp), request, mapping, "configFailure");
        }
    }
    
    
}
