/*
 * Struts dispatch action for the browser security tab. Both handlers mark the tab as selected and
 * then pick either the intro forward or the client forward. showBSPTab always goes to the intro.
 * showBSPClient shows the client only when the integration is enabled, the server is running and
 * authenticated, the add-on's client-meta.json exists, and no restart is pending. Any exception is
 * logged and passed to SYMClientUtil as SyMException 1002 with the configFailure forward.
 */
package com.me.dconpremise.webclient.integration.bsp;

import com.me.dconpremise.integration.browsersecurityplus.BSPIntegUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

public class BSPPageAction extends DispatchAction {
	
	String className = BSPPageAction.class.getName();
    Logger out = Logger.getLogger(className);
    
	public ActionForward showBSPTab(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		
		try{
			request.setAttribute("selectedTab", "BrowserSecurity");
			return mapping.findForward("bspIntro");
		}catch(Exception exp){
			out.log(Level.WARNING, "Exception while showing bsp tab...", exp);
			return SYMClientUtil.handleException(new SyMException(1002,exp), request, mapping, "configFailure");
		}
		
	}
	
	public ActionForward showBSPClient(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		
		try{
			request.setAttribute("selectedTab", "BrowserSecurity");
			JSONObject serverDetails = BSPIntegUtil.getInstance().getBSPServerDetails();
			JSONObject serverStatus = BSPIntegUtil.getInstance().checkBSPServerStatus();
			// These casts throw if bsp_enable or server_running is missing or not a boolean, which
			// sends control to the catch.
			boolean bsp_enable = (boolean)serverDetails.get("bsp_enable");
			boolean server_running = (boolean)serverStatus.get("server_running");
			boolean authenticated = false;
			boolean restart_server = false;
			// authenticated is read only for a running server, so that key is only needed in the
			// status when server_running is true.
			if(server_running){
				authenticated = (boolean)serverStatus.get("authenticated");
			}
			// restart_server is optional. When it is absent, no restart counts as pending.
			if(serverDetails.has("restart_server")){
				restart_server =  (boolean) serverDetails.get("restart_server");
			}
			// Built from the server.home system property, so a home of /srv/dc gives
			// /srv/dc/webapps/DesktopCentral/bsp-addon/client-meta.json with Unix separators.
			String clientMetaFIle = System.getProperty("server.home") + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "bsp-addon" + File.separator + "client-meta.json";
			boolean bspAlreadyExists = ApiFactoryProvider.getFileAccessAPI().isFileExists(clientMetaFIle);
			// All five conditions must hold. For example, if everything is true but restart_server
			// is also true, the intro is shown.
			if(bsp_enable && server_running && authenticated && bspAlreadyExists && !restart_server){
				return mapping.findForward("bspClient");
			}
			return mapping.findForward("bspIntro");
		}catch(Exception exp){
			out.log(Level.WARNING, "Exception while showing bsp tab...", exp);
			return SYMClientUtil.handleException(new SyMException(1002,exp), request, mapping, "configFailure");
		}
		
	}
	
}
