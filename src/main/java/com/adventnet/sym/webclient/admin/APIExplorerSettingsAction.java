/*
 * Struts dispatch action behind the API explorer page. One method puts the requesting login's API
 * key on the request, counts the visit and forwards to the page view. The other returns the
 * bundled JSON API description as the raw response body.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class APIExplorerSettingsAction extends DispatchAction {



	public ActionForward showAPIExpPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) throws IOException, SyMException{
		
		Long loginID = SYMClientUtil.getLoginId(request);
		// The key is looked up by the login ID of the current request and exposed to the view as
		// the apiKey attribute.
		String apiKey=InvDBUtil.getInstance().GetAPIKey(loginID);
		request.setAttribute("apiKey", apiKey);
		// The counter named APIExplorerAccessCount goes up once per page load.
		METrackParamManager.incrementMETrackParams("APIExplorerAccessCount");
		return mapping.findForward("showAPIExpPage");

	}
	public ActionForward APIajaxResponse(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) throws IOException{
		String path = "//WEB-INF//apidoc.json";
		Logger.getLogger("APIExplorer").info("Into the Method APIajaxResponse");
		InputStream  inputStream  = request.getServletContext().getResourceAsStream(path);
		BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder sb = new StringBuilder();
		String line;
		// Lines are joined without their line breaks, which is harmless for JSON because newlines
		// only separate tokens.
		while ((line = rd.readLine()) != null)
		  {
		  sb.append(line);
		}
		String asd = sb.toString();
		
		response.getWriter().write(asd);
		// Returning null tells Struts that the response is already written and no forward follows.
		return null;
	}

}
