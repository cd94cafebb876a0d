/*
 * Backs the Struts admin page for moving the server to another machine. Showing the page loads the
 * current server's identity, any saved migrate conf file, storage locations, the mobile device
 * count and the agent auto-save-IP setting into the form and request attributes. Saving merges the
 * submitted form with the current server's FQDN, flat name and IP and writes them to the migrate
 * conf file; reverting deletes that file. The file path from ServerMigrationUtil is the state the
 * handlers share: the save handler writes it, the revert handler deletes it, and the page handler
 * reads it back through populateMigrationForm. A separate handler fills placeholders in an HTML
 * template with text posted from the page and with localized titles.
 */
package com.me.dconpremise.webclient.admin;

import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.fos.FOS;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.WANUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dconpremise.start.util.DCWebServerUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.onpremise.start.util.MigratedServerUtil;
import com.me.devicemanagement.onpremise.start.util.ServerMigrationUtil;
import com.me.mdm.server.factory.MDMApiFactoryProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;

/**
 * This action takes care of ModRewrite settings to migrate to a new server.
 */
public class ServerMigrationAction extends DispatchAction
{

	/**
	 * One logger for every handler in the class; failures are logged at INFO and then routed to
	 * the configFailure forward.
	 */
	private static Logger logger = Logger.getLogger(ServerMigrationAction.class.getName());
	private static final String CHANGE_SERVER_DETAILS = "Change Server Details(Traditional Method)";
	private static final String USE_SERVER_DETAILS = "Use Existing Server Details(New Method)";
	
	private static final String TRADITIONAL_METHOD = "manualmig";
	/**
	 * Relative to the installation directory; generateServerMigrationStepsHTML prefixes it with
	 * SyMUtil.getInstallationDir() and reads it line by line.
	 */
	public static final String SERVER_MIGRATION_TEMPLATE_FILE = "webapps" + File.separator
			+ "DesktopCentral" + File.separator + "html" + File.separator + "server_migration_setps_template.html";
	/**
	 * Output of generateServerMigrationStepsHTML, rewritten from the template on each call.
	 */
	public static final String SERVER_MIGRATION_FILE = "webapps" + File.separator + "DesktopCentral"
			+ File.separator + "html" + File.separator + "server_migration_steps.html";
    /*
     * Show the Mod Rewrite Form
     */
	public ActionForward showMigrationSettings(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception
    {
		// Any exception in the body, including a null server property hit by equals or replace
		// below, ends in the configFailure forward with SyMException code 1002.
		try {
			request.setAttribute("customersegmentation", "false");
        DynaActionForm migrationForm = (DynaActionForm)actionForm;
			// Collected with |= below, so once any check sets it true it stays true; each check
			// re-publishes the running value, and the page sees the OR of all checks.
			boolean cautionAvailable = Boolean.FALSE;
			// With FOS enabled, only FOSEnabled is set and every other attribute and form value is
			// skipped, yet the same migrationSettings forward is returned.
			if(FOS.isEnabled()) {
				request.setAttribute("FOSEnabled",String.valueOf(Boolean.TRUE));
			} else {
				Properties currentServerProps = SyMUtil.getDCServerInfo();
				// Ports are prefilled from the running server; concatenation with "" turns a
				// missing value into the text "null".
				migrationForm.set("NewServerHttpPort",""+currentServerProps.get("SERVER_PORT"));
				migrationForm.set("NewServerHttpsPort",""+currentServerProps.get("HTTPS_PORT"));
				// Runs after the ports are set, so an existing migrate conf file overwrites every
				// form field, ports included.
				populateMigrationForm(migrationForm);
				request.setAttribute("CURRENT_SERVER_FQDN", currentServerProps.get("SERVER_FQDN"));
				request.setAttribute("CURRENT_FLAT_NAME", currentServerProps.get("SERVER_MAC_NAME"));
				request.setAttribute("CURRENT_SERVER_IP", currentServerProps.get("SERVER_MAC_IPADDR"));
				Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
				boolean isBOConfigured = WANUtil.getInstance().isBOAvailable(customerID);
				boolean areAgentsMaintainedunderBO = WANUtil.getInstance().isBOAgentInstalled(customerID);
				// The branch office notice appears only when branch offices exist, agents are
				// installed under them, and the secondary IP differs from both the FQDN and the
				// MAC IP address.
				if(isBOConfigured && areAgentsMaintainedunderBO && !(currentServerProps.get("SERVER_FQDN").equals(currentServerProps.get("SERVER_SEC_IPADDR"))) && !(currentServerProps.get("SERVER_MAC_IPADDR").equals(currentServerProps.get("SERVER_SEC_IPADDR")))){
					request.setAttribute("BrachOfficeWithAgentsPresent", Boolean.TRUE);
					request.setAttribute("CURRENT_SERVER_SEC_IP", currentServerProps.get("SERVER_SEC_IPADDR"));
				}
				/* steps to ensure */
				request.getSession().setAttribute("selectedTab", "Admin");
				request.setAttribute("selectedTreeElem", "migrationSettings");
				request.setAttribute("actionToCall", "showMigrationSettings");
				//show current server installation path
				request.setAttribute("Installation_Dir", SyMUtil.getInstallationDir());
				// Backslashes are doubled so the path can sit inside a JavaScript string literal,
				// e.g. C:\Server becomes C:\\Server.
				request.setAttribute("JSInstallation_Dir", SyMUtil.getInstallationDir().replace("\\", "\\\\"));
				String patchStore = SyMUtil.getSyMParameter("storedir");
				Properties wsProps = DCWebServerUtil.getWebServerSettings();
				String storeLocationInWebSettingsProps = wsProps.getProperty("store.loc");
				// Forward slashes become backslashes so the web-server value is compared in the
				// same form as storedir, e.g. D:/store becomes D:\store.
				storeLocationInWebSettingsProps = storeLocationInWebSettingsProps.replace("/","\\");
				// Case-insensitive compare; when the two differ, the web-server settings value is
				// the one reported.
				if(!patchStore.equalsIgnoreCase(storeLocationInWebSettingsProps))
				{
					logger.info("Patch Store location changed, changes reflected in steps to ensure");
					patchStore = storeLocationInWebSettingsProps;
				}
				String patchStoreJS = patchStore.replace("\\", "\\\\");
				
				// A path starting with ".." is relative to the installation and is shown as the
				// default store, which adds no caution.
				if (patchStore.startsWith("..")) {
					request.setAttribute("PatchStore", "Default"); //NO I18N
					// OR with false leaves the running value unchanged; it only re-publishes it.
					cautionAvailable |= Boolean.FALSE;
					request.setAttribute("cautionAvailable",cautionAvailable);
				} else {
					//checking whether server is migrated or not
					if(MigratedServerUtil.getServerMigrationTime() != 0 && new File(patchStore).exists()){
						request.setAttribute("PatchStore", "Error"); //NO I18N
					}
					else if (patchStore.startsWith("\\")) {
						request.setAttribute("PatchStore", "Network"); //NO I18N
						request.setAttribute("PatchStorePath", patchStore); //NO I18N
						request.setAttribute("JSPatchStorePath", patchStoreJS); //NO I18N
					} else {
						request.setAttribute("PatchStore", "Custom"); //NO I18N
						request.setAttribute("PatchStorePath", patchStore); //NO I18N
						request.setAttribute("JSPatchStorePath", patchStoreJS); //NO I18N
					}
					// Network, Custom and Error cases all raise the caution flag.
					cautionAvailable |= Boolean.TRUE; // network,custom and error cases to ensure
					request.setAttribute("cautionAvailable",cautionAvailable);
				}
				/*to handle situations wherein repository location specified is network path*/
				String swRepository = SWPackageUtil.getInstance().getSWRepositoryBaseDir();
				String swRepositoryJS = swRepository.replace("\\", "\\\\");
				if (swRepository.startsWith("..")) {
					request.setAttribute("SWRepository", "Default"); //NO I18N
					cautionAvailable |= Boolean.FALSE;
					request.setAttribute("cautionAvailable",cautionAvailable);
				} else {
					if(MigratedServerUtil.getServerMigrationTime() != 0 && new File(swRepository).exists()){
						request.setAttribute("SWRepository", "Error"); //NO I18N
					}
					else if (swRepository.startsWith("\\")) {
						request.setAttribute("SWRepository", "Network"); //NO I18N
						request.setAttribute("SWRepositoryPath", swRepository); //NO I18N
						request.setAttribute("JSSWRepositoryPath", swRepositoryJS); //NO I18N
					} else {
						request.setAttribute("SWRepository", "Custom"); //NO I18N
						request.setAttribute("SWRepositoryPath", swRepository); //NO I18N
						request.setAttribute("JSSWRepositoryPath", swRepositoryJS); //NO I18N
					}
					cautionAvailable |= Boolean.TRUE; // network,custom and error cases to ensure
					request.setAttribute("cautionAvailable",cautionAvailable);
				}
				//adding code to support network share path stored in database
				String networkSharePath = new String();
				String networkSharePathJS = new String();
				// Reads the whole table with no criteria and uses only its first row; with no row,
				// no NetworkSharePath attribute is set at all.
				DataObject dataObject = DataAccess.get("SWPackageRepository" , (Criteria)null);
				Row repositoryRow = dataObject.getRow("SWPackageRepository",(Criteria)null);
				if(repositoryRow != null){
					// Only when the repository was created here is its local path shown and
					// caution raised; otherwise the page is told the existing path is kept.
					if(repositoryRow.get("IS_SWREPOSITORY_CREATE").equals(Boolean.TRUE)){
						networkSharePath = (String)repositoryRow.get("SWREPOSITORY_LOCAL_PATH");
						networkSharePathJS = networkSharePath.replace("\\", "\\\\");
						request.setAttribute("NetworkSharePath", networkSharePath);
						request.setAttribute("JSNetworkSharePath", networkSharePathJS);
						cautionAvailable |= Boolean.TRUE;
						request.setAttribute("cautionAvailable",cautionAvailable);
					} else {
						request.setAttribute("NetworkSharePath", "ExisingPathUsed");
						cautionAvailable |= Boolean.FALSE;
						request.setAttribute("cautionAvailable",cautionAvailable);
					}
				}
				// Counts mobile devices with the same criteria used for license checks; any count
				// above zero raises caution.
				int managedDeviceCount = ManagedDeviceHandler.getInstance().getManagedDeviceCount(MDMApiFactoryProvider.getMDMUtilAPI().getManagedDeviceCountCriteriaForLicenseCheck());
				if(managedDeviceCount > 0){
					request.setAttribute("MobileDevicesManaged",Boolean.TRUE); 
					cautionAvailable |= Boolean.TRUE;
					request.setAttribute("cautionAvailable",cautionAvailable);
				} else {
					request.setAttribute("MobileDevicesManaged",Boolean.FALSE); 
					cautionAvailable |= Boolean.FALSE;
					request.setAttribute("cautionAvailable",cautionAvailable);
				}
				
				// Defaults to false when the customer has no post-install settings row, which
				// raises caution below.
				Boolean auto_save_ip_change = Boolean.FALSE;
				DataObject agentSettingsDO = AgentSettingsUtil.getAgentPostInstSettingsDO(CustomerInfoUtil.getInstance().getCustomerId());
				if (!agentSettingsDO.isEmpty()) {
					Row row = agentSettingsDO.getFirstRow("AgentPostInstSettings");
					auto_save_ip_change = (Boolean) row.get("AUTO_SAVE_IP_CHANGE");
				}
				request.setAttribute("AutoSaveIP",auto_save_ip_change);
				// Unboxed here, so a null column value would throw and end in configFailure; true
				// adds no caution, false raises it.
				if(auto_save_ip_change){
					cautionAvailable |= Boolean.FALSE;
					request.setAttribute("cautionAvailable",cautionAvailable);
				} else {
					cautionAvailable |= Boolean.TRUE;
					request.setAttribute("cautionAvailable",cautionAvailable);
				}
				// Passed to the page as the stored text; saveMigrationSettings sets it to false
				// and revertMigrationSettings deletes it.
				String configureNewServerasOld = SyMUtil.getServerParameter("ConfigureNewServerasOld"); 
				request.setAttribute("ConfigureNewServerasOld",configureNewServerasOld);
			}
			return actionMapping.findForward("migrationSettings");
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception while showing migration settings :: ", e);
			return SYMClientUtil.handleException(new SyMException(1002, e), request, actionMapping, "configFailure");
		}
    }
	
	/**
	 * Answers an asynchronous check by writing true or false as plain text into the response body.
	 */
	public ActionForward isAutoSaveIPEnabled(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception
    {
		Boolean auto_save_ip_change = Boolean.FALSE;
		try{
			DataObject agentSettingsDO = AgentSettingsUtil.getAgentPostInstSettingsDO(CustomerInfoUtil.getInstance().getCustomerId());
			if (!agentSettingsDO.isEmpty()) {
				Row row = agentSettingsDO.getFirstRow("AgentPostInstSettings");
				auto_save_ip_change = (Boolean) row.get("AUTO_SAVE_IP_CHANGE");
			}
		} catch (Exception e) {
			// Lookup errors are only logged, so the caller receives false instead of an error.
			logger.info("Exception while checking if auto save ip has been enabled: "+e);
		}
		// A null AUTO_SAVE_IP_CHANGE value prints as the text null.
		response.getWriter().println(auto_save_ip_change);
        return actionMapping.findForward(null);
    }
	

    /*
     * Save the Mod Rewrite settings into the migrate conf file
     */
    public ActionForward saveMigrationSettings(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
    	try{
    		
    		// In demo mode nothing is written and control falls through to the forward named
    		// "null".
    		if(!ApiFactoryProvider.getDemoUtilAPI().isDemoMode())
    		{
    			DynaActionForm migrationForm = (DynaActionForm)actionForm;
    			logger.log(Level.INFO,"xxxxxxxxxxxxxx SERVER MIGRATION SETTINGS xxxxxxxxxxxxxxxxxxxxxx");
    			logger.log(Level.FINE,"Migration form :: {0}",migrationForm);
    			// The form map holds every form field, and all of them are copied into the conf
    			// properties.
    			Properties modRewriteProps = getModRewriteProps(migrationForm.getMap());
    			logger.log(Level.INFO,"Mod Rewrite Props :: {0}",modRewriteProps);
    			generateMigrateConf(modRewriteProps);
    			// Set only after the conf file was written, so a failed write leaves the parameter
    			// as it was.
    			SyMUtil.updateServerParameter("ConfigureNewServerasOld",String.valueOf(Boolean.FALSE)); 
    			logger.log(Level.INFO,"xxxxxxxxxxxxx SERVER MIGRATION CONFIGURED!!  xxxxxxxxxxxxxxxxx");
    			// forward to the same page with the export migrate settings
    			return new ActionForward("/serverMigration.do?actionToCall=showMigrationSettings&downloadFile=manualmigLink",true);
    		}
    	} catch (Exception e) {
    		logger.log(Level.INFO, "Exception while saving migration settings :: ", e);
    		return SYMClientUtil.handleException(new SyMException(1002, e), request, actionMapping, "configFailure");
    	}
    	// Reached only in demo mode.
    	return actionMapping.findForward("null");
    }
   
    /*
     * To revert the migration setting, delete the migrate conf file
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
	public ActionForward revertMigrationSettings(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception
    {
		try {
			request.getParameter("serverMigrationOption");
			logger.log(Level.INFO,"xxxxxxxxxxxxxx REVERT SERVER MIGRATION SETTINGS xxxxxxxxxxxxxxx");
			// Fully qualified because the imported SyMUtil is a different class with the same
			// simple name.
			com.me.devicemanagement.framework.server.util.SyMUtil.deleteServerParameter("ConfigureNewServerasOld");
			String migrateConfFile = ServerMigrationUtil.getMigrateConfFile();
			FileAccessAPI fileAPI = ApiFactory.getFileAccessAPI();
			// A failed delete only shows up as false in the log; the handler still redirects as if
			// it succeeded.
			boolean status = fileAPI.deleteFile(migrateConfFile);
			logger.log(Level.INFO,"Migration conf-file deleted? :: {0}",status);
			logger.log(Level.INFO,"xxxxxxxxxxxxxx REVERT SERVER MIGRATION SETTINGS xxxxxxxxxxxxxxx");
			// With the file gone, the next page load fills the form only from the running server's
			// ports.
			return new ActionForward("/serverMigration.do?actionToCall=showMigrationSettings", true);
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception while reverting migration settings :: ", e);
			return SYMClientUtil.handleException(new SyMException(1002, e), request, actionMapping, "configFailure");
		}
    }
    
	/**
	 * Fill the migration form with the values stored in the migrate.conf, if it exists.
	 * 
	 * @param migrationForm
	 * @throws Exception
	 */
	
	private void populateMigrationForm(DynaActionForm migrationForm)
			throws Exception {
		// With no conf file the form is left as the caller set it.
		String migrateConfFile = ServerMigrationUtil.getMigrateConfFile();
		FileAccessAPI fileAPI = ApiFactory.getFileAccessAPI();
		if (fileAPI.isFileExists(migrateConfFile)) {
			Properties migrationProps = FileAccessUtil.readProperties(migrateConfFile);
			Map migrationMap = migrationForm.getMap();
			Iterator iter = migrationMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String paramName = (String) entry.getKey();
				// Driven by the form's keys, not the file's: file entries without a form field are
				// ignored, and form fields absent from the file become null.
				entry.setValue(migrationProps.getProperty(paramName));
			}
		}
	}

	/**
	 * Convert Migration Form to Migrate Conf Props in the case of Traditional
	 * method. Get the server info and add it to the properties
	 * 
	 * @return
	 * @throws Exception
	 */
	private Properties getModRewriteProps(Map migrationMap) throws Exception {
		// Properties is a Hashtable, so putAll throws NullPointerException if any form field is
		// null, e.g. one cleared by populateMigrationForm.
		Properties modRewriteProps = new Properties();
		modRewriteProps.putAll(migrationMap);
		Properties currentServerProps = SyMUtil.getDCServerInfo();
		// Set after putAll, so the Old* keys always describe this server even if the form posted
		// values under the same names.
		modRewriteProps.setProperty("OldServerFQDN", (String)currentServerProps.get("SERVER_FQDN"));
		modRewriteProps.setProperty("OldServerFlatName", (String)currentServerProps.get("SERVER_MAC_NAME"));
		modRewriteProps.setProperty("OldServerIP", (String)currentServerProps.get("SERVER_MAC_IPADDR"));
		return modRewriteProps;
	}

	/**
	 * Store the modrewrite props as migrate.conf
	 * 
	 * @param modRewriteProps
	 * @throws Exception
	 */
	// Store the new Migration settings
	private void generateMigrateConf(Properties modRewriteProps) throws Exception 
	{
		String migrateConfFile = ServerMigrationUtil.getMigrateConfFile();
		// Written to the same path populateMigrationForm reads and revertMigrationSettings
		// deletes.
		FileAccessUtil.storeProperties(modRewriteProps, migrateConfFile, false);
		logger.log(Level.INFO,"{0} file generated.",migrateConfFile);
	}
	//Generate migration steps HTML file and store it in location :<Product_Installation_Directory>\webapps\DesktopCentral\html\server_migration_steps.html
	public ActionForward generateServerMigrationStepsHTML(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
		HttpServletResponse response) throws Exception
    {
		// Declared outside the try so the finally block can flush and close it after either
		// success or failure.
		FileWriter writeObj = null;
		try
		{
			if(!ApiFactoryProvider.getDemoUtilAPI().isDemoMode()){
				logger.log(Level.INFO,"Generate Server migration Html file"); //NO I18N
				// Update Migration HTML file path
				String htmlFilename = SyMUtil.getInstallationDir()+File.separator+SERVER_MIGRATION_TEMPLATE_FILE;
				String htmlnewFilename = SyMUtil.getInstallationDir()+File.separator+SERVER_MIGRATION_FILE;
				FileReader readObj = new FileReader(htmlFilename);
				writeObj = new FileWriter(htmlnewFilename);
				BufferedReader bf = new BufferedReader(readObj);
				//Values to from html file
				String ServerMigrationMethod = "%Method of Migration Chosen%";
				String StepstoEnsure= "%Steps to Ensure%";
				String StepstoPerform="%Steps to Perform%";
				String StepstoEnsureID = "id=\"StepstoEnsure\"";
				String StepstoEnsureRowID = "id=\"StepstoEnsureRow\"";
				// Used when no steps-to-ensure text is posted, hiding that section of the
				// generated page with display:none.
				String StepstoEnsureRowIDJSP = "id='StepstoEnsureRow' style='display:none;'";
				String StepstoEnsureIDJSP = "id='StepstoEnsure' style='display:none;'";
				String LearnMore = "%Learn More%";
				String guideTitle="%Guide_Title%";
				String guideTopBanner="%Guide_Top_Banner%";
				String stepsToEnsureTitle="%Steps_to_Ensure_before_migration_Title%";
				String stepsToPerformTitle="%Steps_to_Perform_Title%";
				//Values to send from jsp
				String ServerMigrationMethodJSP = request.getParameter("serverMigrationOption");
				String StepstoEnsureJSP = request.getParameter("stepstoEnsure");
				String StepstoPerformJSP = request.getParameter("stepstoPerform");
				logger.log(Level.INFO,"Server Migration Method : "+ServerMigrationMethodJSP+",Steps to ensure : "+StepstoEnsureJSP+",Steps to perform : "+StepstoPerformJSP);
				String LearnMoreJSP = request.getParameter("learnMore");
				String patchStore = request.getParameter("patchStore");
				String swRepository = request.getParameter("swRepository"); //NO I18N
				String nwShare = request.getParameter("nwShare");
				String serverHome = com.me.devicemanagement.framework.server.util.SyMUtil.getInstallationDir();
				String tempPath = new String();
				// Update JSP Values
				SyMUtil.updateServerParameter("SERVER_MIGRATION_METHOD",ServerMigrationMethodJSP);
				if(StepstoEnsureJSP!=null){
					//reading localization value changes custom path while viewing from js to human readable formats
					if(StepstoEnsureJSP.contains(patchStore))
					{
						tempPath = patchStore.replace("\\", "\\\\"); //NO I18N
						StepstoEnsureJSP = StepstoEnsureJSP.replace(patchStore, tempPath);
					}
					if(StepstoEnsureJSP.contains(swRepository))
					{
						tempPath = swRepository.replace("\\", "\\\\"); //NO I18N
						StepstoEnsureJSP = StepstoEnsureJSP.replace(swRepository, tempPath);
					}
					if(StepstoEnsureJSP.contains(nwShare))
					{
						tempPath = nwShare.replace("\\", "\\\\");
						StepstoEnsureJSP = StepstoEnsureJSP.replace(nwShare, tempPath);
					}
				}
				// Unlike the steps-to-ensure text, this parameter is not checked for null; a
				// missing value throws and aborts the generation.
				if(StepstoPerformJSP.contains(serverHome))
				{
					tempPath = serverHome.replace("\\", "\\\\"); //NO I18N
					StepstoPerformJSP = StepstoPerformJSP.replace(serverHome, tempPath);
				}
				String line;
				// Each line is tested against the chain in order and only the first matching
				// placeholder is replaced, so a line holding two different placeholders keeps the
				// second.
				while((line = bf.readLine())!=null)
				{
					if(line.contains(ServerMigrationMethod))
					{
						line = line.replaceAll(ServerMigrationMethod, ServerMigrationMethodJSP);
					}
					else if(line.contains(StepstoEnsure))
					{
						// With no steps-to-ensure text the placeholder is removed, and the row and
						// section ids below are rewritten to hidden.
						if(StepstoEnsureJSP==null)
						{
							line = line.replaceAll(StepstoEnsure, "");
						}
						else
						{
							line = line.replaceAll(StepstoEnsure, StepstoEnsureJSP);
						}
					}
					else if(line.contains(StepstoEnsureRowID))
					{
						if(StepstoEnsureJSP == null)
						{
							line = line.replaceAll(StepstoEnsureRowID, StepstoEnsureRowIDJSP);
						}
					}
					else if(line.contains(StepstoEnsureID))
					{
						if(StepstoEnsureJSP == null)
						{
							line = line.replaceAll(StepstoEnsureID, StepstoEnsureIDJSP);
						}
					}
					else if(line.contains(StepstoPerform))
					{
						// The installation path in this text was escaped above so replaceAll
						// writes its backslashes unchanged.
						line = line.replaceAll(StepstoPerform, StepstoPerformJSP);
					}
					else if(line.contains(LearnMore))
					{
						line = line.replaceAll(LearnMore, LearnMoreJSP);
					}
					else if(line.contains(guideTitle))
					{
						// The title joins two localized messages with a space; the top banner
						// joins the same two with a line break.
						line = line.replaceAll(guideTitle, I18N.getMsg("dc.admin.servermigration.servermigration")+" "+I18N.getMsg("dc.admin.servermigration.guideline"));
					}
					else if(line.contains(guideTopBanner))
					{
						line = line.replaceAll(guideTopBanner, I18N.getMsg("dc.admin.servermigration.servermigration")+"<br>"+I18N.getMsg("dc.admin.servermigration.guideline"));
					}
					else if(line.contains(stepsToEnsureTitle))
					{
						line = line.replaceAll(stepsToEnsureTitle, I18N.getMsg("dc.admin.servermigration.stepsToEnsureTitle"));
					}
					else if(line.contains(stepsToPerformTitle))
					{
						line = line.replaceAll(stepsToPerformTitle, I18N.getMsg("dc.admin.servermigration.stepsToPerformTitle"));
					}
					// Each line ends with "\n" whatever the platform separator.
					writeObj.write(line);
					writeObj.write("\n");
				}
			}
		}
		catch(Exception e)
		{
			// Logged and rethrown, so the caller sees the failure while the finally block still
			// closes the writer.
			logger.log(Level.SEVERE,"Exception occured while writing HtmlRedirection : ",e); //NO I18N 
			throw e;
		}
		finally  
		{
			try
			{
				// Null in demo mode or when the template could not be opened, in which case there
				// is nothing to flush.
				if(writeObj != null)
				{
					writeObj.flush();
					writeObj.close();
				}
			}
			catch(IOException ex)
			{
				logger.log(Level.SEVERE,"Exception occured while generating HtmlRedirection : ",ex); //NO I18N
			}
		}
		return actionMapping.findForward("null");
    }
}
