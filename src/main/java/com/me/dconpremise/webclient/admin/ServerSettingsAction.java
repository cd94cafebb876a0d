/*
 * Loads and saves the general server settings shown on an admin page.
 * setCommonServerSettingsDataInForm fills the DynaActionForm from stored parameters, the user
 * settings conf file and helper utilities, and puts certificate details and the domain list into
 * request attributes. saveCommonServerSettingsData compares most submitted values with their
 * stored values and, when they differ, writes the new value and records a named event through
 * DCServerSettingsAction.UpdateEvent. Both methods log exceptions instead of rethrowing them, so
 * one failing step skips every later step. getDefaultClientSettings supplies the browser-launch
 * flag to both methods.
 */
package com.me.dconpremise.webclient.admin;

import com.me.devicemanagement.framework.server.exception.NativeException;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.webclient.reportcriteria.ReportCriteriaUtil;
import com.me.devicemanagement.onpremise.server.silentupdate.ondemand.SilentUpdateHandler;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.util.InstallUtil;
import com.me.devicemanagement.onpremise.webclient.admin.UserController;
import com.me.devicemanagement.onpremise.webclient.admin.certificate.CertificateUtil;
import com.me.ems.onpremise.server.util.ServerSettingsUtil;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public abstract class ServerSettingsAction extends com.me.devicemanagement.onpremise.webclient.admin.ServerSettingsAction{
	private static Logger logger = Logger.getLogger(ServerSettingsAction.class.getName());	
	/**
	 * Built from the server.home system property, so with server.home=/opt/app on Unix this is
	 * /opt/app/conf/User-Conf/user_settings.conf; if the property is unset, the path starts with
	 * the text "null".
	 */
	private static String userSettingsConfPath = System.getProperty("server.home")+ File.separator+"conf"+File.separator+"User-Conf" + File.separator + "user_settings.conf";
	
	/**
	 * Fills the form field by field in a fixed order; an exception at any step leaves the later
	 * fields with whatever the form already held, and the exception is only logged.
	 */
	@Override
	protected void setCommonServerSettingsDataInForm(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
		logger.log(Level.INFO,"ServerSettingsAction:setCommonServerSettingsDataInForm() Ends");
		try{
			DynaActionForm personaliseForm = (DynaActionForm) actionform;
			personaliseForm.set( "LAUNCH_DEFAULT_BROWSER",getDefaultClientSettings());
			personaliseForm.set("SILENT_UPDATE_SETTINGS", new SilentUpdateHandler().isAutoApproveEnabled());
			personaliseForm.set("LOG_LEVEL",SyMUtil.getCurrentLogLevel());
			personaliseForm.set("PORT_NUMBER",new Integer(InstallUtil.getWebServerPort()));
			personaliseForm.set("ENABLE_TRIM",ReportCriteriaUtil.getTrimStatus());
			// A null or empty stored value shows HTTPS as off; otherwise Boolean.valueOf is
			// case-insensitive, so "TRUE" shows as on and any other text such as "yes" shows as
			// off.
			String enableHttps=SyMUtil.getSyMParameter("ENABLE_HTTPS");
			if(enableHttps!=null && !enableHttps.equals(""))
			{
				if (enableHttps.equalsIgnoreCase("true")) {
					// Certificate details are looked up only when HTTPS is on, and the attribute
					// is set only when both the path and the details are non-null.
					CertificateUtil certificateUtil = CertificateUtil.getInstance();
					String serverCertificatePath = certificateUtil.getServerCertificateWebSettingsFilePath();
					if (serverCertificatePath != null) {
						Map certificateDetails = certificateUtil.getCertificateDetails(serverCertificatePath);
						if (certificateDetails != null) {
							request.setAttribute("certificateDetails", certificateDetails);
						}
					}
				}
				personaliseForm.set("ENABLE_HTTPS",Boolean.valueOf(enableHttps));
			}else
			{
				personaliseForm.set("ENABLE_HTTPS",Boolean.FALSE);
			}
			String defaultDomain=SyMUtil.getSyMParameter("DEFAULT_DOMAIN");			
			// A missing DEFAULT_DOMAIN falls back to dcLocal.
			if(defaultDomain == null)
			{
				defaultDomain = "dcLocal";
			}
			personaliseForm.set("defaultDomainName", defaultDomain);
			//to change the default selection in JSP
			if ( defaultDomain != null && !(defaultDomain.equalsIgnoreCase("dcLocal")) ){
				 request.setAttribute("defaultDomainSelect", defaultDomain);
			}
			//get available domain names
			 UserController userController = new UserController();
			TreeMap domainList = userController.getADDomainNamesForLoginPage();
			if ( domainList !=null ) {
				request.setAttribute("defaultDomainSettingList", domainList);
			}
			personaliseForm.set( "START_SERVER_ON_BOOTUP",ServerSettingsUtil.isStartServerOnBootup());
			//Notification Message
			String showMessage = SyMUtil.getSyMParameter("SHOW_NOTIFICATION_MESSAGE");
			// When the parameter has never been stored, the form gets the string "true", so
			// notifications show as enabled.
			if(showMessage != null)
			{
				personaliseForm.set("SHOW_NOTIFICATION_MESSAGE", showMessage);
			}
			else{
				personaliseForm.set("SHOW_NOTIFICATION_MESSAGE", "true");
			}
			this.setAdminTab(request);
		}catch(Exception e){
			logger.log(Level.WARNING, "Exception while loading setCommonServerSettingsDataInForm page",e);
		}
	}
	
	/**
	 * Reads launch.webclient.onstartup from the conf file. A missing key or an unreadable file
	 * gives true. Boolean.parseBoolean returns true only for "true" in any case, so a stored "yes"
	 * gives false.
	 */
	public static boolean getDefaultClientSettings() {
		try {
				Properties props = FileAccessUtil.readProperties(userSettingsConfPath);
			return Boolean.parseBoolean(props.getProperty("launch.webclient.onstartup","true"));
		} catch(Exception e) {
			logger.log(Level.WARNING,"Exception while getting client startup settings from conf file: " + userSettingsConfPath,e);
			return true;//by default default_client_settings is true.
		}
	}
	
	/**
	 * Each setting is compared with its current value before it is written, so unchanged settings
	 * produce no write and no event. The summary page and admin tab attributes are set after the
	 * try, so they are set even when a save step fails.
	 */
	@Override
	protected void saveCommonServerSettingsData(ActionMapping actionmapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception{
		DynaActionForm personaliseForm = (DynaActionForm) actionform;
		try
		{
			// Used only to record one audit event per changed setting.
			DCServerSettingsAction s = new DCServerSettingsAction();
			//Update notification message Saving
			String showMessage = SyMUtil.getSyMParameter("SHOW_NOTIFICATION_MESSAGE");
			// A missing stored value always leads to a write of the submitted value.
			if(showMessage==null || !showMessage.equals((personaliseForm.get("SHOW_NOTIFICATION_MESSAGE"))))
			{
				SyMUtil.updateSyMParameter("SHOW_NOTIFICATION_MESSAGE",(String) personaliseForm.get("SHOW_NOTIFICATION_MESSAGE"));
			}
			//HTTPS Saving
			String enableHttpsDb = SyMUtil.getSyMParameter("ENABLE_HTTPS");
			
			// The stored text goes through Boolean.valueOf before the comparison, so a stored
			// "TRUE" and a submitted true count as unchanged.
			if(enableHttpsDb==null || (Boolean.valueOf(enableHttpsDb).booleanValue()!= ((Boolean)personaliseForm.get("ENABLE_HTTPS")))){
				SyMUtil.updateSyMParameter("ENABLE_HTTPS",((Boolean)personaliseForm.get("ENABLE_HTTPS")).toString());
				if((Boolean)personaliseForm.get("ENABLE_HTTPS")) {
					s.UpdateEvent("dc.admin.generalsettings.Enable_Https",null);
				} else {
					s.UpdateEvent("dc.admin.generalsettings.Disable_Https",null);
				}
			}
			//check & add the code for storing the default domain name in db
			String defaultDomainName = SyMUtil.getSyMParameter("DEFAULT_DOMAIN");
							
			// Unlike the load side, this comparison is case-sensitive, so "Corp" stored and "corp"
			// submitted triggers a write and an event carrying the new name.
			if((defaultDomainName == null) || (!defaultDomainName.equals(personaliseForm.get("defaultDomainName").toString()))){
				SyMUtil.updateSyMParameter("DEFAULT_DOMAIN",personaliseForm.get("defaultDomainName").toString());
				s.UpdateEvent("dc.admin.generalsettings.Default_Domain",personaliseForm.get("defaultDomainName").toString());	
			}
			//get available domain names
			UserController userController = new UserController();
			// Put on the request again so the page can show the domain choices after saving.
			TreeMap domainList = userController.getADDomainNamesForLoginPage();
			if ( domainList !=null ) {
				request.setAttribute("defaultDomainSettingList", domainList);
			}			
			// Compared with the conf file value; since an unreadable file reads as true, a
			// submitted true then causes no write.
			boolean clientSetting = getDefaultClientSettings();
			if(clientSetting != ((Boolean) personaliseForm.get("LAUNCH_DEFAULT_BROWSER")).booleanValue()){
				ServerSettingsUtil.clientSettings((Boolean)personaliseForm.get("LAUNCH_DEFAULT_BROWSER"));
				if((Boolean)personaliseForm.get("LAUNCH_DEFAULT_BROWSER")) {
					s.UpdateEvent("dc.admin.generalsettings.Enable_Launch_Default_Browser",null);
				} else {
					s.UpdateEvent("dc.admin.generalsettings.Disable_Launch_Default_Browser",null);
				}
			}
			// The new auto-approve state is applied only when it differs from the current one.
			boolean isSilentUpdateEnabled = new SilentUpdateHandler().isAutoApproveEnabled();
			if(isSilentUpdateEnabled != ((Boolean) personaliseForm.get("SILENT_UPDATE_SETTINGS")).booleanValue())
			{		
				setSilentUpdateSettings((Boolean) personaliseForm.get("SILENT_UPDATE_SETTINGS"));
				if((Boolean) personaliseForm.get("SILENT_UPDATE_SETTINGS")) {
					s.UpdateEvent("dc.admin.generalsettings.Enable_Silent_Update_Settings",null);
				} else {
					s.UpdateEvent("dc.admin.generalsettings.Disable_Silent_Update_Settings",null);
				}
			}
			boolean startServerCurrVal = ServerSettingsUtil.isStartServerOnBootup();
			boolean startServerNewVal = (Boolean) personaliseForm.get("START_SERVER_ON_BOOTUP");
			if(startServerCurrVal != startServerNewVal){
				ServerSettingsUtil.setServerStartOnBootup(startServerNewVal);
				if(startServerNewVal) {
					s.UpdateEvent("dc.admin.generalsettings.Enable_Start_Server_On_Bootup",null);
				} else {
					s.UpdateEvent("dc.admin.generalsettings.Disable_Start_Server_On_Bootup",null);
				}
			}

			// setTrimStatusSetting itself decides whether anything changed; an event is recorded
			// only when it reports an update.
			boolean isTrimStatusUpdated = SYMClientUtil.setTrimStatusSetting(personaliseForm.get("ENABLE_TRIM"));
			if(isTrimStatusUpdated)
			{
				if((Boolean)personaliseForm.get("ENABLE_TRIM"))
				{
					s.UpdateEvent("dc.admin.generalsettings.Enable_trim",null);
				}
				else
				{
					s.UpdateEvent("dc.admin.generalsettings.Disable_trim",null);
				}
			}
			String oldLogLevel = SyMUtil.getCurrentLogLevel();
			String newLogLevel = (String)personaliseForm.get("LOG_LEVEL");
			// The comparison ignores case, so changing "info" to "INFO" neither changes the level
			// nor records an event.
			if(!oldLogLevel.equalsIgnoreCase(newLogLevel)) {
				SyMUtil.changeLogLevel(newLogLevel);
				s.UpdateEvent("dc.admin.generalsettings.Log_Level",newLogLevel);
			}
		}
		catch(NativeException e)
		{
			logger.log(Level.WARNING, "NativeException while saving server settings ",e);
		}
		catch(SyMException e)
		{
			logger.log(Level.WARNING, "SyMException while saving server settings ",e);
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, "Exception while saving server settings ",e);
		}
		request.setAttribute("summarypage","true");
		setAdminTab(request);
	}
	
}
