/*
 * Prepares the web console login page and decides where each request should go. When HTTPS is
 * enabled and a request arrives over plain HTTP on a port other than the NIO web server port, it
 * redirects to the SSL port or shows a certificate error page. Otherwise it fills session, request
 * and servlet context attributes with license, locale, update-message and domain data. It then
 * picks a Struts forward by demo mode, AWS default password state, plugin login, restricted login
 * and MSP. On the two plain login forwards it also adds login attempt counts to a startup info
 * conf file. Exceptions in the main setup block are logged and swallowed, so a forward is still
 * chosen afterwards.
 */
package com.me.dconpremise.webclient.configurations;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.PersistenceInitializer;
import com.me.dc.server.general.DynamicSettingsProvider;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.certificate.SSLCertificateUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.mobapp.MobileAppUtil;
import com.me.devicemanagement.framework.server.security.DMCookieUtil;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.onpremise.server.twofactor.TwoFactorAction;
import com.me.devicemanagement.onpremise.server.util.DBUtil;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.util.UpdatesParamUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import com.me.devicemanagement.onpremise.start.servertroubleshooter.util.ServerTroubleshooterUtil;
import com.me.devicemanagement.onpremise.webclient.admin.UserController;
import com.me.devicemanagement.onpremise.webclient.common.SYMClientUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ValidateHttpsAction extends Action{

	/**
	 * Class name used as the logger name.
	 */
	String className = ValidateHttpsAction.class.getName();

	static final String APPNAME = "HelpDesk";
	Logger logger = Logger.getLogger(className);

	/**
	 * Returns null when a redirect has already been written to the response, so Struts renders
	 * nothing further; otherwise returns a mapped forward, or "/logout.do" after a
	 * restricted-login update.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) 
	{
		logger.log(Level.INFO,"execute method start.");
		// Kept as the string "true" or "false"; later checks compare it as text.
		String isSpicePluginLogin = "false";
		boolean isDemoMode = ApiFactoryProvider.getDemoUtilAPI().isDemoMode();

		// Only a parameter equal to "true", ignoring case, turns plugin login on; a missing or
		// empty parameter leaves it "false".
		if(request.getParameter("isSpicePlugin") != null && !request.getParameter("isSpicePlugin").isEmpty() && request.getParameter("isSpicePlugin").equalsIgnoreCase("true")) 
		{
			isSpicePluginLogin = "true";
		}
		logger.log(Level.INFO,"isSpicePluginLogin "+isSpicePluginLogin);		
		// Declared outside the try block so the forward selection at the end can read them even
		// after an exception; both stay false if setup fails before they are assigned.
		Boolean isAwsInstance = false;
		Boolean isAwsDefaultPasswordChanged = false;
		try {
			HttpSession session = request.getSession();
			ServletContext context = session.getServletContext();		
			Locale browserLocale = request.getLocale();
			Properties generalProperties = ProductUrlLoader.getInstance().getGeneralProperites();
			context.setAttribute("generalProperties", generalProperties);
			Properties customerSpecificProperties = SyMUtil.getCustInstallSpecProps();
			context.setAttribute("customerSpecificProps",customerSpecificProperties );
			String isAllUsersLoginMobApp = MobileAppUtil.getInstance().isAllUsersLogInMobileApp();
			if(isAllUsersLoginMobApp!=null){
				request.setAttribute("isAllUsersLogInMobApp", isAllUsersLoginMobApp);
				logger.log(Level.INFO," isAllUsersLogInMobApp - {0}", isAllUsersLoginMobApp);
			}
			CustomerInfoUtil customerInfoObj=CustomerInfoUtil.getInstance();
			boolean isPMP = customerInfoObj.isPMP();

			// Patch-only mode for the UI follows the customer type; the attribute is always set,
			// to "true" or "false".
			if(isPMP==true){
				session.setAttribute("show_only_patch", "true");
			} else {
				session.setAttribute("show_only_patch", "false");
			}

			// Becomes true when the ignoreBrowserErrorCheck parameter is present, or later when an
			// "ignoreCheck" cookie is found, and then the certificate checks are skipped.
			Boolean isErrorsIgnored = Boolean.FALSE;				
			if( request.getParameter("ignoreBrowserErrorCheck") != null ){				
				Cookie cookie = DMCookieUtil.generateDMCookies(request, "ignoreCheck", request.getParameter("ignoreBrowserErrorCheck"));
				// The cookie lives 600 seconds (60*10), so later requests within ten minutes skip
				// the certificate checks through the cookie loop below.
				cookie.setMaxAge(60*10);
				response.addCookie(cookie);
				isErrorsIgnored = Boolean.TRUE;
			}

			String isPasswordChanged = SyMUtil.getSyMParameter("IS_PASSWORD_CHANGED");
			session.setAttribute("isPasswordChanged" , isPasswordChanged);
			logger.log(Level.INFO,"isPasswordChanged :"+isPasswordChanged);

			// Boolean.valueOf gives false for null or any text other than "true" in any case, so a
			// missing parameter means not AWS.
			Boolean isAWSLogin = Boolean.valueOf(SyMUtil.getServerParameter("IS_AWS_LOGIN"));

			if(isAWSLogin) {
				isAwsInstance = true;
			}
			session.setAttribute("isAwsInstance",isAwsInstance);
			logger.log(Level.INFO,"isAwsInstance :"+isAwsInstance);
			// The AWS default-password flag is read only on AWS; elsewhere it stays false, and the
			// final AWS forward also requires isAwsInstance.
			if(isAwsInstance!=null && isAwsInstance){
				isAwsDefaultPasswordChanged = Boolean.valueOf(SyMUtil.getServerParameter("IS_AMAZON_DEFAULT_PASSWORD_CHANGED"));
				session.setAttribute("isAwsDefaultPasswordChanged",isAwsDefaultPasswordChanged);
				logger.log(Level.INFO,"isAwsDefaultPasswordChanged :"+isAwsDefaultPasswordChanged);
			}

			String hostName = request.getServerName();        	
			SyMUtil.getWebServerPort();
			String portNo = String.valueOf(SyMUtil.getSSLPort());
			String enableHttps = SyMUtil.getSyMParameter("ENABLE_HTTPS");				
			// The HTTPS redirect path needs a plain http request, no demo mode and ENABLE_HTTPS
			// equal to exactly "true".
			if((portNo!=null) && request.getScheme().equals("http") && !isDemoMode && (enableHttps!=null && enableHttps.equals("true"))){
				logger.log(Level.INFO,"Https is enabled!");
				// Requests already on the NIO web server port are not redirected; they only get
				// the AD domain list and continue to the shared setup below.
				if(request.getServerPort() != SyMUtil.getNioWebServerPort()){
					// Checking for the cookie							
					if(!isErrorsIgnored){
						// Any cookie named "ignoreCheck", whatever its value, marks the
						// certificate errors as ignored.
						Cookie[] cookies =  request.getCookies();
						if(null != cookies){
							for (int i = 0; i < cookies.length; i++) {
								if(cookies[i].getName().equals("ignoreCheck")){
									isErrorsIgnored = Boolean.TRUE;
								}
							}
						}
						else{											
							logger.log(Level.INFO,"Cookies from request is null. Cookies might have been cleared from the browser");
						}
					}

					// Normal logins go to configurations.do over HTTPS; plugin logins go to
					// DCIntegration.do and keep their original query string.
					if(isSpicePluginLogin.equals("false")){
						if(!isErrorsIgnored ){									
							// Both checks are computed first, but a self-signed certificate is
							// reported before a host name mismatch.
							SSLCertificateUtil crtUtilInstance = SSLCertificateUtil.getInstance();
							Boolean isThirdPartySSLInstalled = crtUtilInstance.isThirdPartySSLInstalled();
							Boolean isHostNameValid = crtUtilInstance.checkHostNameValidWithSSL(hostName);
							if(!isThirdPartySSLInstalled){
								logger.log(Level.SEVERE,"Self signed certificate is used");	
								request.setAttribute("messageTitle",I18N.getMsg("dc.security_self_signed_error_title"));
								request.setAttribute("message", I18N.getMsg("dc.security_self_signed_error_msg"));
								return mapping.findForward("httpsErrorPage");
							}	
							else if(!isHostNameValid){
								String validHostName =crtUtilInstance.getSSLCertificateHostName();	
								logger.log(Level.SEVERE,"Host name is not valid");	
								request.setAttribute("messageTitle",I18N.getMsg("dc.security_host_mismatch_error_title"));
								request.setAttribute("message", I18N.getMsg("dc.security_host_mismatch_error_msg",request.getServerName(),validHostName));
								request.setAttribute("accessMessage","https://"+validHostName+":"+portNo+request.getContextPath()+"/configurations.do");
								return mapping.findForward("httpsErrorPage");
							}				
							// Reached only with a third-party certificate whose host name matches
							// the requested host.
							response.sendRedirect("https://"+hostName+":"+portNo+request.getContextPath()+"/configurations.do");
						}
						else{
							response.sendRedirect("https://"+hostName+":"+portNo+request.getContextPath()+"/configurations.do");
						}
					}else{
						response.sendRedirect("https://"+hostName+":"+portNo+request.getContextPath()+"/DCIntegration.do?"+request.getQueryString());
					}
					// The response is already committed by the redirect, so no forward is
					// returned.
					return null;

				}else{
					// NIO-port HTTP requests still need the AD domain choices for the login form.
					UserController uc = new UserController();
					TreeMap domainList = uc.getADDomainNamesForLoginPage();
					if(domainList!=null){
						request.setAttribute("loginDomainList",domainList);
					}
				}
			}else{
				// A logout request ("lo=true") is sent back to configurations.do with the same
				// scheme and port, which restarts this action without the parameter.
				if(request.getParameter("lo")!=null && request.getParameter("lo").equals("true")){
					logger.log(Level.INFO,"Logging out!");
					response.sendRedirect(request.getScheme()+"://"+hostName+":"+request.getServerPort()+request.getContextPath()+"/configurations.do");
					return null;
				}else{
					// Only a user in the Settings_Write role can change SHOW_RESTICTED_LOGIN; the
					// change takes effect after the forced logout.
					if(request.getParameter("restictedLogin") != null && request.isUserInRole("Settings_Write")){
						SyMUtil.getInstance();
						com.me.devicemanagement.framework.server.util.SyMUtil.updateSyMParameter("SHOW_RESTICTED_LOGIN", request.getParameter("restictedLogin"));
						return new ActionForward("/logout.do");
					}				
					// Moves the flag stored earlier in this request from session to request scope,
					// so it is exposed to this page render only.
					isPasswordChanged = (String)session.getAttribute("isPasswordChanged");			
					session.removeAttribute("isPasswordChanged");			
					request.setAttribute("isPasswordChanged", isPasswordChanged);
					// A one-time logout marker is likewise moved from session to request scope.
					String logout=(String)session.getAttribute("logout");
					if(logout!=null){
						session.removeAttribute("logout");
						request.setAttribute("logout",logout);
					}
					SYMClientUtil.setProductInfo(session);// setting the product info
					session.setAttribute("selectedskin", (SyMUtil.getInstance()).getTheme()); // setting current theme
					context.setAttribute("PROXY_DEFINED", SyMUtil.getSyMParameter("proxy_defined"));
					context.setAttribute("MAIL_SETTINGS_DEFINED", SyMUtil.getSyMParameter("mail_defined"));
					context.setAttribute("DEVICE_SCAN", SyMUtil.getSyMParameter("device_scan"));
					logger.log(Level.INFO,"Patch Settings is set.");

					UserController uc = new UserController();
					TreeMap domainList = uc.getADDomainNamesForLoginPage();
					if(domainList!=null){
						request.setAttribute("loginDomainList",domainList);
					}
					int loginUserCount = DMUserHandler.getUsersCountWithLogin();
					int adUserCount = DMUserHandler.getADUserCount();
					// Pre-selects the domain when exactly one AD domain exists and every login
					// user is an AD user.
					if(domainList!= null && domainList.size()==1 && (loginUserCount == adUserCount)){
						request.setAttribute("defaultDomainSelect",domainList.lastKey().toString());
					}
					String defaultDomain = SyMUtil.getSyMParameter("DEFAULT_DOMAIN");
					// A DEFAULT_DOMAIN other than "dcLocal" (ignoring case) overrides the
					// pre-selection above, because it is set afterwards.
					if((defaultDomain!=null)&&(!defaultDomain.equalsIgnoreCase("dcLocal"))){
						request.setAttribute("defaultDomainSelect",defaultDomain.toString());  
					}
					request.setAttribute("licenseType",LicenseProvider.getInstance().getLicenseType()); 
					String clearCacheBuildNum = SyMUtil.getSyMParameter("BROWSER_CLEAR_CACHE_BUILD_NUMBER");
					// "-1" stands in when no cache-clearing build number has been stored.
					if(clearCacheBuildNum == null){
						clearCacheBuildNum = "-1";
					}
					request.setAttribute("clearCacheBuildNum",clearCacheBuildNum); 

					HashMap quickLinks = SYMClientUtil.getQuickLinks(browserLocale);
					session.setAttribute("quickLinks",quickLinks);

					String licenseTypeFromFile = LicenseProvider.getInstance().getLicenseType();

					// Keeps the stored licenseType in step with the license file. The DB value is
					// written when it is missing or differs ignoring case, and productType is
					// refreshed only in that case.
					if(licenseTypeFromFile!=null && !licenseTypeFromFile.equals("")){
						String licenseTypeFromDB = SyMUtil.getSyMParameter("licenseType");
						if(licenseTypeFromDB == null || (licenseTypeFromDB!=null && !licenseTypeFromDB.equalsIgnoreCase(licenseTypeFromFile))){
							SyMUtil.updateSyMParameter("licenseType",licenseTypeFromFile);
							String productTypeFromFile = LicenseProvider.getInstance().getProductType();
							if(productTypeFromFile!=null && !productTypeFromFile.equals("")){
								SyMUtil.updateSyMParameter("productType",productTypeFromFile);
							}
						}

						// The session licenseType attribute is set here only for the free edition
						// "F".
						if(licenseTypeFromFile.equalsIgnoreCase("F")){
							logger.log(Level.INFO,"Procuct is running as free edition.");
							session.setAttribute("licenseType","F");
						}
					}
					logger.log(Level.INFO,"Procuct licenseType : "+session.getAttribute("licenseType")+" productType : "+session.getAttribute("productType"));

					String licenseVersionFromFile = LicenseProvider.getInstance().getLicenseVersion();				
					if(licenseVersionFromFile!=null && !licenseVersionFromFile.equals("")){
						String licenseVersionFromDB = SyMUtil.getSyMParameter("licenseVersion");
						// The session licenseVersion is set only when the stored value had to be
						// updated, so on other requests it holds whatever an earlier request left.
						if(licenseVersionFromDB == null || (licenseVersionFromDB!=null && !licenseVersionFromDB.equalsIgnoreCase(licenseVersionFromFile))){
							SyMUtil.updateSyMParameter("licenseVersion",licenseVersionFromFile);
							session.setAttribute("licenseVersion",licenseVersionFromFile);
						}
					}
					logger.log(Level.INFO,"licenseVersion : "+session.getAttribute("licenseVersion"));

					// The DID value is computed once and then served from the cache on later
					// requests.
					String didValue = (String) ApiFactoryProvider.getCacheAccessAPI().getCache("DID_STRING");
					if(didValue==null){
						didValue=SyMUtil.getDIDValue();
						ApiFactoryProvider.getCacheAccessAPI().putCache("DID_STRING", didValue); 
					}
					request.setAttribute("DID",didValue);
				}
			}
			logger.log(Level.INFO,"execute method end.");
			// This database check runs on every path that reaches this point, including the
			// NIO-port branch.
			boolean mySQLServerRunning = DBUtil.checkDBStatus();
			logger.log(Level.WARNING, "Is MySQL Server Running : "+mySQLServerRunning);
			if(!mySQLServerRunning){
				logger.log(Level.WARNING, "DB Connection Failure occurred. Restart Desktop Central");
				request.setAttribute("errorMessage", "Database Connection lost! Restart Desktop Central service to proceed.");
			}
			String SelectedDB = PersistenceInitializer.getConfigurationValue("DBName");
			context.setAttribute("selectedDB",SelectedDB);

			HashMap updateProductMsg= UpdatesParamUtil.getInstance().getUpdateProductMsg();
			String updateMsg = (String) updateProductMsg.get("PRODUCT_UPDATE_MSG");
			String updateURL = (String) updateProductMsg.get("UPDATE_DOWNLOAD_URL");
			String updateTitle = (String) updateProductMsg.get("PRODUCT_UPDATE_MSG_TITLE");
			String showVersionMsg = UpdatesParamUtil.getUpdParameter("showVersionMsg");
			String stopMsg = UpdatesParamUtil.getUpdParameter("STOP_VERSION_MESSAGE");

			logger.log(Level.INFO,"updateMsg : "+updateMsg);
			logger.log(Level.INFO,"updateURL : "+updateURL);
			logger.log(Level.INFO,"updateTitle : "+updateTitle);
			logger.log(Level.INFO,"showVersionMsg : "+showVersionMsg);

			// Update messages are shown only when showVersionMsg is "true" ignoring case and
			// STOP_VERSION_MESSAGE is null or "false"; empty message fields are not exposed.
			if(showVersionMsg!=null && (showVersionMsg.equalsIgnoreCase("True")) && ((stopMsg==null) || (stopMsg.equalsIgnoreCase("False")))){
				if(updateMsg!= null && !"".equals(updateMsg)){
					request.setAttribute("updateMsg", updateMsg);
				}
				if(updateURL!= null && !"".equals(updateURL)){
					request.setAttribute("updateURL", updateURL);
				}
				if(updateTitle!= null && !"".equals(updateTitle)){
					request.setAttribute("updateTitle", updateTitle);
				}
			}

			String stopFlashMessage = UpdatesParamUtil.getUpdParameter("STOP_FLASH_MESSAGE");
			String flasnNewsDisable = UpdatesParamUtil.getUpdParameter("FLASH_NEWS_DISABLE");
			final String outFileName = SyMUtil.getInstallationDir() + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator+"images"+File.separator+"flashmsg"+File.separator+"flashMsg.html";
			File flashFile = new File(outFileName);
			// The flash news banner needs FLASH_NEWS_DISABLE not equal to "true", the
			// flashMsg.html file on disk, and STOP_FLASH_MESSAGE null or "false".
			if(!"true".equals(flasnNewsDisable) && flashFile.exists() && ((stopFlashMessage==null) || (stopFlashMessage.equalsIgnoreCase("False")))){
				request.setAttribute("flashShowStatus", Boolean.TRUE);
			}
			SYMClientUtil.getCopyRihtProps(session);
			session.setAttribute("isDemoMode", String.valueOf(isDemoMode));
			if(isDemoMode){
				session.setAttribute("demoModeMessage", I18N.getMsg("desktopcentral.common.demo.Action_Not_Support"));
				request.setAttribute("LOCALES",SyMUtil.getLocalesProperties());
			}                      
			// Falls back to "en_US" when no supported locale key matches the browser locale.
			String displayLocale = "en_US"; 			
			Properties props = SyMUtil.getLocalesProperties();
			Enumeration enumeration =  props.propertyNames();
			// Every key is checked and the last match wins. An exact case-insensitive match such
			// as "en_US" uses the browser locale; otherwise a key starting with it, such as
			// "fr_FR" for browser "fr", is taken.
			while(enumeration.hasMoreElements()){
				String key = (String) enumeration.nextElement();
				if(key.equalsIgnoreCase(String.valueOf(browserLocale))){
					displayLocale = String.valueOf(browserLocale);
				}else{
					if(key.contains(String.valueOf(browserLocale)+"_")){
						displayLocale = key;
					}					
				}
			}
			// The whole matched string, such as "fr_FR", becomes the language part of the new
			// Locale, with an empty country.
			browserLocale = new Locale(displayLocale, "");
			request.setAttribute("displayLocale", displayLocale);
			request.setAttribute("browserLocale",browserLocale);
			// The Struts session locale comes from the original request locale, not from
			// displayLocale.
			Locale locale = I18NUtil.getLocale(request.getLocale(),null);
			session.setAttribute(Globals.LOCALE_KEY, locale);
			boolean isTwoFactorEnabledGlobaly=TwoFactorAction.isTwoFactorEnabledGlobaly();
			request.setAttribute("isTwoFactorEnabledGlobaly", isTwoFactorEnabledGlobaly);
			int otpTimeout =  TwoFactorAction.getOtpTimeout();
			// A timeout of 0 is not exposed to the page.
			if(otpTimeout !=0){
				request.setAttribute("otpTimeout", otpTimeout);
			}


		} catch (Exception ex) {
			logger.log(Level.WARNING,"Exception in ValidateHttpsAction :",ex);
		}
		// Kept in its own try so the care numbers are still set when the main setup block failed.
		try{
			request.setAttribute("careNumbersJson", DynamicSettingsProvider.getCareNumbersUIListJson());
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while updating care numbers json to request : ",e);
		}

		// Forwards are checked in order: demo, AWS with the default password unchanged, plugin
		// login, restricted login, MSP, then the default login page; only the last two record
		// startup status.
		boolean isMsp = CustomerInfoUtil.getInstance().isMSP();
		SyMUtil.getInstance();      
		String isRestictedLogin = com.me.devicemanagement.framework.server.util.SyMUtil.getSyMParameter("SHOW_RESTICTED_LOGIN"); 
		if(isDemoMode){
			return mapping.findForward("loginDemo");
		}else if(isAwsInstance!=null && isAwsDefaultPasswordChanged!=null && isAwsInstance && !isAwsDefaultPasswordChanged){
			logger.log(Level.INFO,"Redirecting to LOGIN AWS:"+isAwsInstance );
			return mapping.findForward("loginAmazon");
		}else if(isSpicePluginLogin.equalsIgnoreCase("true")){
			return mapping.findForward("spicePluginLoginPage");
		}else if(isRestictedLogin!=null && isRestictedLogin.equalsIgnoreCase("true")){
			return mapping.findForward("restrictedLoginPage");
		}else if(isMsp){
			writeStartupStatusToFile(request); 
			return mapping.findForward("loginPageMSP");
		}else{
			writeStartupStatusToFile(request); 
			return mapping.findForward("loginPage");
		}


	}

	/**
	 * Adds one to the counter for this request's login outcome and to the total in the startup
	 * info conf, and always marks the console as opened. A non-numeric stored count throws inside
	 * the try, so that failure is logged and nothing is written.
	 */
	private void writeStartupStatusToFile(HttpServletRequest request){
		try{
			// The path is built from the "server.home" system property.
			String confFilePath = System.getProperty("server.home")+File.separator+"conf"+File.separator+"METracking"+File.separator+"startupinfo.conf";
			Properties props = StartupUtil.getProperties(confFilePath);
			Properties loginProps = new Properties();
			loginProps.put("WebconsoleOpened", "Yes");
			// When no login_status attribute exists, only WebconsoleOpened is written and no
			// counters change.
			boolean rFlag = isReload(request);
			if(!rFlag){
				Object loginStatus = request.getAttribute("login_status");
				// A matching attribute name that is not exactly "login_status" leaves this null,
				// and it is counted under "NullPointerException".
				if(null == loginStatus)
				{
					if(props.containsKey("NullPointerException")){
						loginProps.put("NullPointerException", Integer.toString(Integer.parseInt(props.get("NullPointerException").toString())+1));
					}else{
						loginProps.put("NullPointerException", "1");
					}
				}else{
					String strLoginStatus = loginStatus.toString();
					// Removes spaces to build the key. For example, "No such account configured"
					// becomes "Nosuchaccountconfigured", is normalised to
					// "NoSuchAccountConfigured", and is stored as "LA_NoSuchAccountConfigured".
					strLoginStatus = strLoginStatus.replaceAll(" ", "");				
					if(strLoginStatus.contains("Nosuchaccountconfigured")){
						strLoginStatus = "NoSuchAccountConfigured";
					}
					strLoginStatus = "LA_"+strLoginStatus;
					if(props.containsKey(strLoginStatus)){
						// Increments the stored count, so "3" becomes "4"; a new status starts at
						// "1".
						loginProps.put(strLoginStatus, Integer.toString(Integer.parseInt(props.getProperty(strLoginStatus))+1));
					}else{
						loginProps.put(strLoginStatus, "1");
					}
				}

				// LA_Count totals every counted login attempt, whatever its status.
				if(props.containsKey("LA_Count")){
					loginProps.put("LA_Count", Integer.toString(Integer.parseInt(props.getProperty("LA_Count"))+1));
				}else{
					loginProps.put("LA_Count", "1");
				}
			}
			logger.log(Level.INFO, "Going to write file with properties in ValidateHttpsAction "+loginProps.toString());
			ServerTroubleshooterUtil.getInstance().writeStartupFailureInfoToConfFile(loginProps);
		}catch(Exception e){
			logger.log(Level.WARNING,"Exception in writing  startupinfo conf file :",e);
		}
	}

	/**
	 * Returns true unless some request attribute name contains "login_status"; a substring match
	 * is enough to count it as a real login attempt.
	 */
	private boolean isReload(HttpServletRequest request){
		boolean flag = true;
		Enumeration e = request.getAttributeNames();

		while(e.hasMoreElements()){
			String name = (String)e.nextElement();
			if(name.contains("login_status")){
				flag = false;
			}
		}

		return flag;
	}
}
