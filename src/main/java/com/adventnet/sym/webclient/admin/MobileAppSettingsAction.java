/*
 * Builds the mobile app settings page from request and server data. It chooses the host, port and
 * scheme a mobile client should use, letting NAT settings replace them. It then picks the admin
 * page or the personalize page from the requestFrom parameter and the Settings_Write role.
 */
package com.adventnet.sym.webclient.admin;

import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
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

public class MobileAppSettingsAction extends DispatchAction{
	private Logger logger = Logger.getLogger(MobileAppSettingsAction.class.getName());
	static final String MOBILE_APP_SETTINGS="MOBILE_APP_SETTINGS";
	public ActionForward showMobileAppSettings(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response) {
		request.setAttribute("selectedTreeElem", "mobileAppSettings");
		request.setAttribute("selectedTab", "Admin");
		String forwardPage=null;
		try {
			String requestFrom=null;
			// A missing requestFrom marks the visit as coming from the Admin tab.
			// "reqFromHomePage" sets its own flag; other values set no flag here.
			if(request.getParameter("requestFrom") != null){
				requestFrom=request.getParameter("requestFrom");
				if(requestFrom.equals("reqFromHomePage")){
					request.setAttribute("reqFromHomePage","true");
				}
			}else{
				request.setAttribute("reqFromAdminTab","true");
			}
			int serverPort= request.getServerPort();
			String serverMode = request.getScheme();
			String loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			Boolean isAdminUser = request.isUserInRole("Settings_Write");
			Properties serverInfoProps = SyMUtil.getDCServerInfo();
			String serverFQDNName = serverInfoProps.getProperty("SERVER_FQDN");
			Properties natProps = ApiFactoryProvider.getServerSettingsAPI().getNATConfigurationProperties();
			// Any NAT property present replaces the FQDN, port and scheme together. The port comes
			// from NAT_HTTPS_PORT cast to Integer, and the scheme is forced to https.
			if(natProps.size() > 0){
				serverFQDNName = (String) natProps.get("NAT_ADDRESS");
				serverPort = (Integer) natProps.get("NAT_HTTPS_PORT");
				serverMode="https";
			}
			request.setAttribute("serverFQDNName",serverFQDNName);		
			request.setAttribute("serverPort",String.valueOf(serverPort));
			request.setAttribute("serverMode",serverMode);
			request.setAttribute("loginUser",loginUser);
			
			// With no requestFrom, admins get the settings page and non-admins get the personalize
			// page through the !isAdminUser test. An admin's "personalize" or "reqFromHomePage"
			// also leads to the personalize page. Any other requestFrom from an admin leaves
			// forwardPage null, which is then passed to findForward.
			if(requestFrom == null && isAdminUser){
				forwardPage="mobileAppSettingsPage";
			}else if(!isAdminUser || requestFrom.equals("personalize") || requestFrom.equals("reqFromHomePage")){
				forwardPage="personalizeMobileAppPage";
			}
		}catch(Exception e) {
			logger.log(Level.WARNING,"Problem while showing mobile app settings page",e);
			// Any exception is wrapped in a SyMException with code 1002 and sent to the
			// "configFailure" handling instead of the normal forward.
			return SYMClientUtil.handleException(new SyMException(1002, e), request, mapping,"configFailure");
		}
		return mapping.findForward(forwardPage);
	}
}
