/*
 * Runs the on-premise server's startup and shutdown hooks. initiate calls handleSystem and then
 * handleOrg, and each of those calls the DCCoreHandler version first. handleSystem registers
 * listeners, clears marker files left by an earlier run and queues the update check. handleOrg
 * records the startup, schedules background tasks, checks that a VM build still runs on the
 * instance it first started on, and sets up agent authentication keys. The two static scheduler
 * fields are set in initializeCommonEnv during handleOrg and suspended by destroy, so destroy
 * expects that step to have run. Many steps catch and log their own exceptions so the steps after
 * them still run.
 */
package com.me.dconpremise.server.service;

import HTTPClient.Cookie;
import HTTPClient.CookieModule;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.activedir.ADDataUpdator;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.task.RetryAgentInstallTaskUtil;
import com.adventnet.sym.server.agent.AgentUtil;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.SDPODInvDataPopulator;
import com.adventnet.sym.server.localization.DCContactPageOpeningHandler;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.sdp.SDPSoMListenerImpl;
import com.adventnet.sym.server.service.DCCoreHandler;
import com.adventnet.sym.server.userlogon.UserLogonUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SecurityUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dconpremise.integration.browsersecurityplus.BSPIntegUtil;
import com.me.dconpremise.server.admin.CustomerInfoUtil;
import com.me.dconpremise.server.admin.DCCredentialHelper;
import com.me.dconpremise.server.admin.DCOnPremiseLicenseListenerImpl;
import com.me.dconpremise.server.admin.NATListenerDCImpl;
import com.me.dconpremise.server.admin.ProxyListenerDCImpl;
import com.me.dconpremise.server.authentication.DCAPIKeyImpl;
import com.me.dconpremise.server.demo.DemoUtil;
import com.me.dconpremise.server.nsserver.NSUtil;
import com.me.dconpremise.server.reports.CRCustomColumnListenerImpl;
import com.me.dconpremise.server.status.StatusUpdateTask;
import com.me.dconpremise.server.status.SysStatusScheduler;
import com.me.dconpremise.server.task.DCOnPremiseGlobalTask;
import com.me.dconpremise.server.util.ChatBotProcessUtil;
import com.me.dconpremise.server.util.MaintenanceUtil;
import com.me.dconpremise.server.util.ServerProfileUtil;
import com.me.dconpremise.standalone.maintenance.MaintenanceWindow;
import com.me.dconpremise.webclient.admin.LicenseUpgradeAction;
import com.me.dconpremise.webclient.mesolutions.DCPluginUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.license.LicenseListenerHandler;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;
import com.me.devicemanagement.framework.server.task.GlobalTaskHandler;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.onpremise.server.admin.CustomColumnHandler;
import com.me.devicemanagement.onpremise.server.certificate.ServerSANCertificateGeneratorTask;
import com.me.devicemanagement.onpremise.server.common.ProxyConfiguredHandler;
import com.me.devicemanagement.onpremise.server.jvmblocks.JVMThreadBlockDetection;
import com.me.devicemanagement.onpremise.server.service.DCServerBuildHistoryProvider;
import com.me.devicemanagement.onpremise.server.service.DMOnPremiseService;
import com.me.devicemanagement.onpremise.server.settings.nat.NATHandler;
import com.me.devicemanagement.onpremise.server.silentupdate.ondemand.SilentUpdateHandler;
import com.me.devicemanagement.onpremise.server.troubleshooter.postgres.PostgresCorruptionDetectionUtil;
import com.me.devicemanagement.onpremise.server.util.FwsUtil;
import com.me.devicemanagement.onpremise.server.util.SoMADUtil;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.me.devicemanagement.onpremise.winaccess.ADAccessProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.mock.MockHttpServletRequest;

/**
 * Each override calls the DCCoreHandler method first and then adds the on-premise steps.
 */
public class DCServiceHandler extends DCCoreHandler implements ServiceHandlerAPI{
    private static Logger logger = Logger.getLogger(DCServiceHandler.class.getName());
    /**
     * Holds the status task created and scheduled in initializeCommonEnv. destroy suspends it, and
     * it is null until handleOrg reaches that step.
     */
    private static StatusUpdateTask stUpdateTask= null;
    /**
     * Set together with stUpdateTask in initializeCommonEnv, and suspended by destroy in the same
     * way.
     */
    private static SysStatusScheduler sysStatusScheduler = null;
    
    /**
     * Paths relative to server.home. jvmStartupFailureMeTrack appends them to that system property
     * to find marker files left by an earlier JVM start.
     */
    private static String jvmHeapSizeChanged= File.separator+"bin"+File.separator+"jvmReset.lock";
    private static String jvmStartupFailed= File.separator+"bin"+File.separator+"jvmStartupFailed.lock";
    
    
    /**
     * Runs the SAN certificate task in the calling thread and then checks the Tomcat configuration
     * for port usage. handleOrg runs the same certificate task again later.
     */
    @Override
    public void initialize()
    {
        logger.log(Level.INFO,"DCServiceHandler->initialize() method starts");
        checkAndGenerateServerCertificate();
        WebServerUtil.validateTomcatConfForPortUsage();
        logger.log(Level.INFO,"DCServiceHandler->initialize() method ends");
    }
    
    /**
     * The order matters: system-wide setup in handleSystem completes before the per-organisation
     * steps in handleOrg begin.
     */
    @Override
    public void initiate() {
        this.handleSystem();
        this.handleOrg();
    }
    
    @Override
    public void handleSystem() {
        super.handleSystem();
        SilentUpdateHandler silentUpdate = new SilentUpdateHandler();
        silentUpdate.startupHandling();
        DCContactPageOpeningHandler.doStartupHandling(); 
        InvDBUtil.getInstance().doStartupHandling();
        // The product update check is queued only for the DC and PMP editions. It runs
        // asynchronously, so startup does not wait for it.
        if(CustomerInfoUtil.isDC() || CustomerInfoUtil.isPMP())
        {
            doCheckForProductUpdates();
        }
        // Hooks the DC-specific proxy and NAT listeners into their framework handler singletons.
        // The SoM, custom column and global task listeners follow in the next lines.
        ProxyConfiguredHandler.getInstance().addProxyConfiguredListener(new ProxyListenerDCImpl());
        NATHandler.getInstance().addNATListener(new NATListenerDCImpl());
        registerSoMListenerForSDP();
    registerCustomColumnListenerForCR();
        GlobalTaskHandler.getInstance().addGlobalTaskListener(new DCOnPremiseGlobalTask());
        // Sets the 2factor.auth system property to the two-factor class name, so later reads of
        // that property find it.
        setSystemProperty();
        // Requests to the agents go to the notification server on the stored NS port.
        AgentRequestHandler.getInstance().setNSPort(NSUtil.getInstance().getNSPort());
        updateServerInfoLog();
        // Both marker-file checks delete the files they find after recording them. Each occurrence
        // is therefore recorded on one start only.
        jvmStartupFailureMeTrack();
        checkIfMaintenanceStoppedByUser();        
        createDefaultCustomGroup();
        BSPIntegUtil.getInstance().regenerateBSPIntegrationConf();     
    }
    /**
     * Runs a one-time credential update. It runs only when cm_isu_fix_not_required.lock is absent
     * and the highest recorded build below the current one lies strictly between 100347 and
     * 100406. For example, a previous build of 100400 runs it. A previous build of 100347, or no
     * earlier build (-1), skips it and creates no lock file, so the check repeats on the next
     * start.
     */
    private void handleCredentailsIssue() 
    {          
       
        
        File quickFixLock = new File(ApiFactoryProvider.getUtilAccessAPI().getServerBinUrl()+File.separator+"cm_isu_fix_not_required.lock");
        if(!quickFixLock.exists())
        {
            try
            {
                // A missing or non-numeric buildnumber throws here. The outer catch logs the
                // exception and the update is skipped.
                Integer currentBuild = Integer.parseInt(ProductUrlLoader.getInstance().getValue("buildnumber"));
                
                // Restricting the query to builds below the current one makes the max the most
                // recent earlier build, not the build now running.
                Criteria secondMax = new Criteria(Column.getColumn("DCServerBuildHistory", "BUILD_NUMBER"), currentBuild, QueryConstants.LESS_THAN);
                Object previousBuild = DBUtil.getMaxOfValue("DCServerBuildHistory", "BUILD_NUMBER", secondMax);
                // -1 means no earlier build was found. It fails the range check below.
                Integer previousBuildNo = -1;
                
                if(previousBuild != null)
                {
                    previousBuildNo = (Integer)previousBuild;
                }
                
                if(previousBuildNo > 100347 && previousBuildNo < 100406)
                {
                    // The Runnable is invoked with run() on the current thread, not started on a
                    // new one. handleOrg therefore waits until every update and the lock-file
                    // creation have finished.
                    Runnable execute = new Runnable() 
                    {
                        @Override
                        public void run() 
                        {
                            logger.log(Level.INFO, "handleCredentialPasswordIssue started");
                            DCCredentialHelper dch = new DCCredentialHelper();
                            // All ten updaters are called in turn whatever the earlier ones
                            // return. Their Boolean results are only logged.
                            Boolean credFlag = dch.updateNewCredentailsDetails();
                            Boolean repoFlag = dch.updateNewSoftwareRepoCredential();
                            Boolean umFlag = dch.updateNewUserMgmtConfig();
                            Boolean ffIpFlag = dch.updateNewFFandIPConfig();
                            Boolean wifiFlag = dch.updateNewWifiConfig();
                            Boolean sdFlag = dch.updateNewSDConfig();
                            Boolean osdFlag = dch.updateOSDRORepoJSON();
                            Boolean certDest = dch.updateCertificateDistributionConfig();
                            Boolean custScriptCMD = dch.updateCustomScriptCMDConfig();
                            Boolean custScriptFile = dch.updateCustomScriptFileConfig();
                            
                            logger.log(Level.INFO,"CredentialTable status : " + credFlag);
                            logger.log(Level.INFO,"SW Repo Table status : " + repoFlag);
                            logger.log(Level.INFO,"UserMgmt config  status : " + umFlag);
                            logger.log(Level.INFO,"FF and IP config status : " + ffIpFlag);
                            logger.log(Level.INFO,"Wifi config status : " + wifiFlag);
                            logger.log(Level.INFO,"SD Config status : " + sdFlag);
                            logger.log(Level.INFO,"OSD RO Repo JSON status : " + osdFlag);
                            logger.log(Level.INFO,"Certificate Destribution status : " + certDest);
                            logger.log(Level.INFO,"Custom Script CMD status : " + custScriptCMD);
                            logger.log(Level.INFO,"Custom Script File status : " + custScriptFile);
                            logger.log(Level.INFO, "handleCredentialPasswordIssue ended");
                            
                            try {
                                // The lock file is written whatever the ten results were, so the
                                // update is not repeated on a later start. createNewFile returns
                                // false if the file already exists.
                                if (quickFixLock.createNewFile()) {
                                    logger.log(Level.INFO, quickFixLock.getName() + " File created");                                      
                                } else {
                                    logger.log(Level.INFO, quickFixLock.getName() + " Unable to create file");
                                }
                            }
                            catch(Exception e)
                            {
                                logger.log(Level.SEVERE, "Exception while creating Credential issue fix lock file", e);
                            }                           
                        }
                    };
                    execute.run();
                }          
            }
            catch (Exception e)
            {
                logger.log(Level.SEVERE, "Exception while handling Credential master key change issue", e);
            }            
        }
        else
        {
            logger.log(Level.INFO, "cm_isu_fix_not_required lock file found, skiping Credentail handler");
        }
    }
    
    /**
     * Default custom groups are created from file only on the first startup and only for DC or
     * PMP. Any error is logged so startup continues.
     */
    private void createDefaultCustomGroup()
    {
        DMOnPremiseService firstStartupChecker = new DMOnPremiseService();
        if(firstStartupChecker.isFirstStartUp())
        {
            if (CustomerInfoUtil.getInstance().isDC() || CustomerInfoUtil.getInstance().isPMP())
            {
               try
               {
                   createDefaultCGFromFile();
               }
               catch(Exception e)
               {
                   logger.log(Level.SEVERE, "Error while pre creating custom groups",e);
               }
            }
        }
    }

    /**
     * Each marker file that exists is deleted and recorded under the JvmStartupIssues server
     * parameter. When both exist, jvmStartupFailed is written after jvmHeapSizeChanged under that
     * same name.
     */
    private void jvmStartupFailureMeTrack() {
        try {
            // If server.home is unset, string concatenation turns the null into the text "null",
            // and the path simply does not exist.
            File jvmSizeChanged= new File(System.getProperty("server.home")+jvmHeapSizeChanged);
            File jvmFailedStartup= new File(System.getProperty("server.home")+jvmStartupFailed);
            if(jvmSizeChanged.exists()) {
                logger.info("jvmHeapSizeChanged is found");
                jvmSizeChanged.delete();
                SyMUtil.updateServerParameter("JvmStartupIssues", "jvmHeapSizeChanged");
            }
            if(jvmFailedStartup.exists()) {
                logger.info("jvmStartupFailed is found");
                jvmFailedStartup.delete();
                SyMUtil.updateServerParameter("JvmStartupIssues", "jvmStartupFailed");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception while checking JVM startup failure", e);
        }
        
    }
    
    /**
     * When the maintenance stop lock file exists, records StoppedByUser as True in the tracking
     * JSON. It then deletes the file so a later start does not record it again. The delete result
     * is only logged.
     */
    private void checkIfMaintenanceStoppedByUser() {
        try {
            File  stopLockFile= new File(MaintenanceWindow.STOPLOCKFILE);
            if(stopLockFile.exists()) {
                MaintenanceUtil.addMeTrackingDataToJson("StoppedByUser", "True",null);
                boolean fileDeleteStatus= stopLockFile.delete();
                logger.info("status of stoplockfile delete = "+fileDeleteStatus);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE,  "Exception while Check if user killed maintenance", e);
        }
    }
    
    /**
     * Writes the server profile values under the key Profile.Parameters into
     * logs/server_info.props below the installation directory. Failures are logged and not thrown.
     */
    public void updateServerInfoLog()
    {        
        try
        {
            Properties profileProps = new Properties();
            profileProps.put("Profile.Parameters", ServerProfileUtil.serverValuesSet());
            String serverDir = com.me.devicemanagement.onpremise.server.util.SyMUtil.getInstallationDir();
            String serverInfoLog = serverDir + File.separator + "logs" +File.separator+"server_info.props";
            FileAccessUtil.storeProperties(profileProps, serverInfoLog, true);
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "Exception while updateServerInfoLog ", e);
        }
        
    }
    
    /**
     * Startup history is written only when DMOnPremiseService.isAllowToStartServer is set. All
     * later steps in this method run either way.
     */
    @Override
    public void handleOrg() {
        super.handleOrg();
        if(DMOnPremiseService.isAllowToStartServer)
        {
            DCServerBuildHistoryProvider.getInstance().updateDCServerStartup();
            DCServerBuildHistoryProvider.getInstance().updateServerStartupTimeIntoFileSystem();
        }
        updateMetaDataForDsWebSettings();
        CustomerInfoUtil.updateDefaultRCSettings();
        firstInitialize();
        initializeCommonEnv();
        // The SAN certificate task runs here a second time after initialize. The server keystore
        // is then generated from FwsUtil.
        checkAndGenerateServerCertificate();
        FwsUtil.generateserverKeystore();
        com.me.devicemanagement.onpremise.server.util.SyMUtil.writeInstallPropsInFile();
        changeADUpdateStatusValue();
        invokeDCPluginInitialSync();
        checkAndStartDemoTask();
        checkAndSetOracleCookie();
        SyMUtil.processAgentGzipCompression();
        SyMUtil.deleteSyMParameter("fws_restart_required");
        PostgresCorruptionDetectionUtil.getInstance().moveCorruptionPropstoHistory();
        com.adventnet.sym.webclient.message.MessageProvider.getInstance().hideMessage("RESTART_SERVER_SECURITY");
        populateDomainGUIDColForDomain();
        startJVMThreadMonitoring();
        
        // hardwareMatch may trigger a restart or a shutdown. Any exception it throws is only
        // logged at INFO, so the steps after it still run.
        try {
			  hardwareMatch();
		  } catch (Exception e) {
			  logger.info("Caught exception while checking the hardware "+e);
		  }
        // ChatBotUnableToStart is cached true only when the Android app is in use and
        // startChatBotProcess returns false. If the app is not in use, or an exception occurs,
        // false is cached.
        try {
        	   if (ChatBotProcessUtil.isAndroidAppBeingUsed()) {
                if (!ChatBotProcessUtil.startChatBotProcess()) {				
                ApiFactoryProvider.getCacheAccessAPI().putCache("ChatBotUnableToStart", true);
            }else{
                ApiFactoryProvider.getCacheAccessAPI().putCache("ChatBotUnableToStart", false);
            }
    			}else{
                logger.info("Chat bot process not being started as android app is not installed.");
                ApiFactoryProvider.getCacheAccessAPI().putCache("ChatBotUnableToStart", false);
        	}
        	
        } catch (Exception e) {			
        	logger.log(Level.SEVERE,"Exception while starting chatbot",e);
	    		ApiFactoryProvider.getCacheAccessAPI().putCache("ChatBotUnableToStart", false);
	    }
        // Agent authentication keys and the credential update run last, after every other step in
        // handleOrg.
        handleAgentAuthentication();
        handleCredentailsIssue();
    }
    
    /**
     * When enable.auth.verify is true in the web server settings, sets auth_msg_display to true;
     * otherwise sets it to false. A new key pair is generated only when enable.single.auth.verify
     * is also true and neither auth_token nor dynamic_key is stored yet. An existing pair is
     * therefore never replaced here.
     */
    public void handleAgentAuthentication() {
		try{
            Properties properties = WebServerUtil.getWebServerSettings();
            // containsKey guards against a missing key. Because of equalsIgnoreCase, a value such
            // as TRUE also enables verification.
            if(properties.containsKey("enable.auth.verify") && properties.getProperty("enable.auth.verify").equalsIgnoreCase("true")){
        	    SecurityUtil.updateSecurityParameter("auth_msg_display", "true");
            	if(properties.containsKey("enable.single.auth.verify") && properties.getProperty("enable.single.auth.verify").equalsIgnoreCase("true")  && SecurityUtil.getSecurityParameter("auth_token")==null && SecurityUtil.getSecurityParameter("dynamic_key")==null){
            		SecureRandom random=new SecureRandom();
            		// Each value is 128 random bits written in hex, so each is at most 32 hex
            		// digits. Leading zeros are dropped, so a value can be shorter.
            		String dynamicKey = new BigInteger(128, random).toString(16);
            		String token = new BigInteger(128, random).toString(16);
            		String passPhrase = new BigInteger(128, random).toString(16);
            		// The raw token is encrypted with the random pass phrase. That result is
            		// encrypted again with the dynamic key to form the value stored as auth_token.
            		// The dynamic key itself is encrypted by the same call with null for both
            		// other arguments before it is stored.
            		token = ApiFactoryProvider.getCryptoAPI().encrypt(token,passPhrase,null);  // Encryption with a passPhrase
            		String encryptedAPIKey = ApiFactoryProvider.getCryptoAPI().encrypt(token,dynamicKey,null); 
    	        	String encryptedDynamicKey = ApiFactoryProvider.getCryptoAPI().encrypt(dynamicKey,null,null);
    	        	Logger.getLogger("AgentServerAuthLogger").log(Level.INFO,"Encrypted tokens generated and going to write in table.");
    	        	// Logs only whether each encrypted value is present, never the value itself.
    	        	Logger.getLogger("AgentServerAuthLogger").log(Level.INFO,"encryptedAPIKey "+((encryptedAPIKey!=null && !encryptedAPIKey.isEmpty())?"present":"null"));
    	        	Logger.getLogger("AgentServerAuthLogger").log(Level.INFO,"encryptedDynamicKey "+((encryptedDynamicKey!=null && !encryptedDynamicKey.isEmpty())?"present":"null"));
    	        	Map<String, String> securityParamMap = new HashMap();
                    securityParamMap.put("auth_token", encryptedAPIKey);
                    securityParamMap.put("dynamic_key", encryptedDynamicKey);
                    SecurityUtil.addSecurityParams(securityParamMap);
    	        	// addAuthProps receives the token encrypted with the pass phrase, not the
    	        	// doubly encrypted value stored under auth_token.
    	        	new DCAPIKeyImpl().addAuthProps(token);
            	}
            }else{
        	    SecurityUtil.updateSecurityParameter("auth_msg_display", "false");
            }
		}catch(Exception e){
			// Any failure, including a null settings object, is logged to AgentServerAuthLogger.
			// In that case neither security parameter is written by this run.
			Logger.getLogger("AgentServerAuthLogger").log(Level.WARNING,"Exception occured : ",e);
		}
        


    }
    /**
     * Builds the thread-block detector from the general product properties and starts it.
     * handleOrg calls this once on each start.
     */
    private static void startJVMThreadMonitoring()    {
        Properties generalProperties = ProductUrlLoader.getInstance().getGeneralProperites();
        JVMThreadBlockDetection threadBlockDetectionThread = new JVMThreadBlockDetection(generalProperties);
        threadBlockDetectionThread.start();
    }
    
    /**
     * Fills the GUID column for AD domains once. It runs only while the SoM parameter
     * POP_DOMAIN_GUID equals false in any letter case. The parameter is deleted afterwards, so
     * this and any later start skip the fill when the parameter is missing or holds another value.
     */
    private static void populateDomainGUIDColForDomain() {        
        String somParamName = "POP_DOMAIN_GUID";
        String somVal = SoMUtil.getSoMParameter(somParamName);
       
        if(somVal!=null && somVal.equalsIgnoreCase("false")){
            List<Properties> allADProps = null;
            try {
                // If the lookup fails, allADProps stays null. The loop is skipped, but the
                // parameter is still deleted below, so the fill is not retried.
                allADProps = SoMADUtil.getInstance().getAllManagedDomains(new Criteria(Column.getColumn("ManagedDomain", "IS_AD_DOMAIN"), Boolean.TRUE, QueryConstants.EQUAL));
            } catch (Exception ex){
                logger.log(Level.SEVERE,"Exception while Populating GUID for ManagedDomain Table...",ex);
            }            
            
            if(allADProps != null && !allADProps.isEmpty()){
                // One UpdateQuery is reused for every domain. The GUID value and the RESOURCE_ID
                // criteria are set again for each domain before DataAccess.update runs.
                UpdateQuery updateQuery = new UpdateQueryImpl("ManagedDomain");             
                for(Properties adProp : allADProps){
                    String domainName = (String) adProp.get("DOMAIN_NETBIOS_NAME");
                    String adDomainName = (String) adProp.get("AD_DOMAIN_NAME");
                    String userName = (String) adProp.get("USER_NAME");
                    String password = (String) adProp.get("PASSWORD");
                    String dcName = (String) adProp.get("DC_NAME");
                    Boolean isSSL = (Boolean) adProp.get("USE_SSL");
                    Integer portNo = (Integer) adProp.get("PORT_NO");
                    // A failure for one domain is logged and the loop moves on to the next one.
                    // Only SyMException and DataAccessException are caught here.
                    try { 
                        String domainGUID = ADAccessProvider.getInstance().getDomainGUID(domainName, adDomainName, dcName, userName, password, isSSL, portNo);
                        updateQuery.setUpdateColumn("GUID", domainGUID);
                        Long domainID = (Long) adProp.get("RESOURCE_ID");
                        updateQuery.setCriteria(new Criteria(Column.getColumn("ManagedDomain", "RESOURCE_ID"), domainID, QueryConstants.EQUAL));
                        DataAccess.update(updateQuery);                         
                    } catch (SyMException | DataAccessException ex) {
                        logger.log(Level.SEVERE,"Exception in populating domain guid for domain "+domainName,ex);
                    }                    
                }              
            }
            SoMUtil.deleteSoMParameter(somParamName);
        }        
    }
    
    /**
     * Runs ServerSANCertificateGeneratorTask in the calling thread with empty Properties.
     */
    private static void checkAndGenerateServerCertificate(){
        Properties properties = new Properties();
		
        HashMap taskInfo = new HashMap();
        taskInfo.put("taskName", "ServerSANCertificateGeneratorTask");
        taskInfo.put("schedulerTime", System.currentTimeMillis());
        new ServerSANCertificateGeneratorTask().executeTask(properties);
    }

    /**
     * Queues DsWebSettingsMetaDataUpdaterTask by class name, so it runs asynchronously. The map
     * passes the task name and the current time as schedulerTime.
     */
    private static void updateMetaDataForDsWebSettings() {
    	Properties properties = new Properties();
    	
    	HashMap taskInfo = new HashMap();
    	taskInfo.put("taskName", "DsWebSettingsMetaDataUpdaterTask");
    	taskInfo.put("schedulerTime", System.currentTimeMillis());
    	ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.admin.DsWebSettingsMetaDataUpdaterTask", taskInfo, properties);
    }
    
    /**
     * The time zone, the retry-agent scheduler and the user logon scheduler are set up only when
     * the system property isClientDataAlreadyAvailable is exactly "false". null, or any other
     * value including FALSE, skips them. The file scan rules populator task is added on every
     * start.
     */
    private static void firstInitialize() {
        String isclientdataavailable = System.getProperty("isClientDataAlreadyAvailable");
        
        logger.log(Level.INFO,"firstInitialize isClientDataAlreadyAvailable from property:  "+isclientdataavailable);
        if(isclientdataavailable != null && isclientdataavailable.equals("false")) {
            
            updateDefaultAdminTimeZone(); 

            checkAndCreateRetryAgentScheduler();
            UserLogonUtil.getInstance().enableUserLogonScheduler();
            
        }
                
        addFileScanRulesPopulatorTask();
       
    }
    
    /**
     * Sets TIMEZONE from the default time zone ID and the language and country codes from the
     * default locale. For example, a default locale of en_US writes en and US. Errors are logged.
     */
    private static void updateDefaultAdminTimeZone()
    { 
        
        try
        {
            
            Locale userLocale = I18NUtil.getDefaultLocale();
            UpdateQuery updateQuery = new UpdateQueryImpl("AaaUserProfile");
            updateQuery.setUpdateColumn("TIMEZONE", SyMUtil.getDefaultTimeZoneID()); 
            updateQuery.setUpdateColumn("LANGUAGE_CODE", userLocale.getLanguage());
            updateQuery.setUpdateColumn("COUNTRY_CODE", userLocale.getCountry());
           
            DataAccess.update(updateQuery);
            
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE,"Exception while updatating default admin time zone value...",e);
        }
    }
    private static void changeADUpdateStatusValue(){
        ADDataUpdator.getInstance().changeADUpdateStatus();
    }
    /**
     * Suspends both schedulers created in initializeCommonEnv, then shuts down the chat bot
     * process. It expects handleOrg to have set the two fields.
     */
    @Override
    public void destroy()  {
        stUpdateTask.suspend();
        sysStatusScheduler.suspend();
        ChatBotProcessUtil.shutdownChatBotProcess();
    }

    /**
     * Resets SoM in-progress parameters, then creates and schedules the two status tasks and
     * stores them for destroy. The SDP OD inventory thread starts only when both integration modes
     * are on. Any exception is logged at WARNING and skips the remaining steps in the try block.
     */
    private static void initializeCommonEnv() { 
        try {
            
            //invoking reset in progress values
            SoMUtil.getInstance().resetInProgressParameters();
            
            stUpdateTask = new StatusUpdateTask();
            stUpdateTask.schedule();
            sysStatusScheduler = new SysStatusScheduler();
            sysStatusScheduler.schedule();
            
            boolean bserviceDeskODEnabled = SolutionUtil.getInstance().isSDPODIntegrationMode();
            boolean bServiceDeskODAssetEnabled = SolutionUtil.getInstance().isInvIntegrationMode();
            
            if(bserviceDeskODEnabled && bServiceDeskODAssetEnabled)
            {
               SDPODInvDataPopulator.getInstance().initateSDPODThread();
            }
            
            // Clears COMPLETE_SUMMARY_GEN_IN_PROGRESS and the client scan status, then records
            // security info build details.
            InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_GEN_IN_PROGRESS","false");
            InvDBUtil.getInstance().resetInvClientScanStatus();
            InvDBUtil.getInstance().setSecurityInfoBuildDetails();
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while initializing common env from EnvSetter...", ex);
        }
    }
    
    /**
     * Queues DCUpdatesCheckerTask asynchronously with the task name and the current time. A
     * failure to queue is logged at WARNING, not thrown.
     */
    private static void doCheckForProductUpdates() {
        logger.log(Level.INFO,"Going to execute UpdatesCheckerTask...");
        try {
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "UpdatesCheckerTask");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            logger.log(Level.FINEST, "Task Info which is passed to Scheduler.executeAsynchronously(): " + taskInfoMap);
            Properties prop = new Properties();
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.dconpremise.server.admin.task.DCUpdatesCheckerTask", taskInfoMap, prop);
            logger.log(Level.INFO,"UpdatesCheckerTask is invoked in async mode");
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while invoking UpdatesCheckerTask.", ex);
        }        
    }
    
    /**
     * Only for plugin installations, queues DCPluginInitialSyncTask with operationType
     * DCServerStart. Any exception is logged at WARNING.
     */
    private static void invokeDCPluginInitialSync()
        {
        try {
            boolean isPlugin = DCPluginUtil.getInstance().isPlugin();
            logger.log(Level.WARNING, "invokeDCPluginInitialSync() IS PLUGIN INSTALLATION : "+isPlugin);
            if(isPlugin) {
                Properties taskProps = new Properties();
                taskProps.put("operationType", "DCServerStart");
                String taskClassName = "com.me.dconpremise.server.plugin.DCPluginInitialSyncTask";
                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
            }
        } catch (Exception ex) {
             logger.log(Level.WARNING, "Caught exception while creating serverinfo conf file", ex);
        }
    }
    
    public static void setSystemProperty(){
        System.setProperty("2factor.auth", "com.me.devicemanagement.onpremise.server.twofactor.TwoFactorPassword");
    }
    
    /**
     * Starts the demo task only when the demo utility reports demo mode.
     */
    public static void checkAndStartDemoTask(){
    	if(ApiFactoryProvider.getDemoUtilAPI().isDemoMode())
    	{
    		DemoUtil.startDemoTask();
        }
    }
    
    /**
     * Uses the oracleCookie crawler parameter as the cookie name, falling back to oraclelicense
     * when it is null or empty. It adds that cookie with value test, path / and the domain given
     * in the code to the HTTPClient CookieModule.
     */
    private static void checkAndSetOracleCookie(){ //No I18N
        String oracleCookie = EPMPatchUtil.getInstance().getPatchCrawlerParamsValue("oracleCookie"); //No I18N
        if(oracleCookie==null || oracleCookie.equals("")) { //No I18N
            oracleCookie = "oraclelicense"; //No I18N
        }
        CookieModule.addCookie(new Cookie(oracleCookie, "test", ".oracle.com", "/",null,false)); //No I18N
    }
    
    /**
     * A failure is logged at WARNING without the exception attached.
     */
    @Override
    public void updateDCServerInfo()
    {
        try{
        SoMUtil.getInstance().updateDCServerAgentInfo();
        }
        catch(Exception e){
            logger.log(Level.WARNING, "Exception while updating DCServerInfo");
        }
    }

    /**
     * Synchronized on this handler instance. Adds the DC license listener, then the OSD listener
     * from DCApiFactoryProvider, in that order.
     */
    @Override
    public synchronized void registerLicenseListenerImpl() {
        DCOnPremiseLicenseListenerImpl dcOnPremiseLicenseListener = new DCOnPremiseLicenseListenerImpl();
        LicenseListenerHandler.getInstance().addLicenseListener(dcOnPremiseLicenseListener);
        LicenseListenerHandler.getInstance().addLicenseListener(DCApiFactoryProvider.getLicenseListenerAPIForOSD());
    }

    /**
     * Does nothing for MSP. Otherwise it creates the scheduler from the default retry task
     * properties and hides RETRY_AGENT_NOT_CONFIGURED. It then saves the retry config with
     * intervalDelay 2, agentExpiryDays 2 and an empty emailId.
     */
    public static void checkAndCreateRetryAgentScheduler() {
    	boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
    	if(!isMSP)
    	{
        HashMap retryAgentInstallProps = RetryAgentInstallTaskUtil.getInstance().constructDefaultTaskProps();        
        ApiFactoryProvider.getSchedulerAPI().createScheduler(retryAgentInstallProps); //NO I18N
        MessageProvider.getInstance().hideMessage("RETRY_AGENT_NOT_CONFIGURED"); //NO I18N        
        Properties retryAgentProps = new Properties();
        retryAgentProps.put("intervalDelay","2");
        retryAgentProps.put("agentExpiryDays","2");
        retryAgentProps.put("emailId","");

	AgentUtil agentUtil = new AgentUtil();
        agentUtil.addOrUpdateRetryAgentConfigDO(retryAgentProps);
    }
    	}
    
    /**
     * Both registration methods are static synchronized, so they share the class lock.
     */
    private static synchronized void registerSoMListenerForSDP(){
       SDPSoMListenerImpl sdpSoMListener = new SDPSoMListenerImpl(); 
       SoMHandler.getInstance().addSoMListener(sdpSoMListener);
    }
    private static synchronized void registerCustomColumnListenerForCR(){
       CRCustomColumnListenerImpl crCustomColumnListener = new CRCustomColumnListenerImpl();
       CustomColumnHandler.addCustomColumnListener(crCustomColumnListener);
    }

    /**
     * A match does nothing. On a mismatch, it tries to switch to lib/Free.xml under server.home
     * through a mock request. Success sets the migration parameter to true and triggers a restart;
     * failure triggers a shutdown.
     */
    public static void hardwareMatch() throws Exception {
		boolean result = isHardwareMatch();
		if (result == false) {
			String licensePath = System.getProperty("server.home") + File.separator + "lib" + File.separator + "Free.xml";
			boolean FreeLicense = new LicenseUpgradeAction().upgradeLicense(new MockHttpServletRequest(), null, licensePath);
			if (FreeLicense) {
				logger.log(Level.INFO, "License is changed to free and the server will be restarted");
				com.me.devicemanagement.framework.server.util.SyMUtil.updateServerParameter("migration", "true");
				com.me.devicemanagement.onpremise.server.util.SyMUtil.triggerServerRestart();
			} else {
				logger.log(Level.INFO, "error while changing license to free. Even then not going to allow startup");
				com.me.devicemanagement.onpremise.server.util.SyMUtil.triggerServerShutdown();
			}
		}

	}

    /**
     * Non-VM builds return true at once. For VM builds, the stored hardware type and instance ID
     * are compared with the machine's ID. If either ID is null, the start is treated as the first
     * one: the machine ID is stored and true is returned. Equal IDs return true, different IDs
     * return false.
     */
    public static boolean isHardwareMatch() throws Exception {
        logger.log(Level.INFO, "Checking for Server startup in the same instance as previous startup");
        String instanceIDFromMachine = null;
        String confFile = System.getProperty("server.home") + File.separator + "conf" + File.separator + "product.conf";
        Properties productProps = FileAccessUtil.readProperties(confFile);
        // Boolean.valueOf returns false for a missing or non-"true" value, so a missing vmbuild
        // key counts as a non-VM build.
        boolean vmBuild = Boolean.valueOf((String) productProps.get("vmbuild"));
        logger.log(Level.INFO, "Is VM build :" + vmBuild);
        if (vmBuild) {
        final String systemHWTypeFromDB = com.me.devicemanagement.onpremise.server.util.SyMUtil.getServerParameter("SYSTEM_HW_TYPE");
        logger.log(Level.INFO, "systemHWTypeFromDB :" + systemHWTypeFromDB);
        String instanceIDFromDB = com.me.devicemanagement.onpremise.server.util.SyMUtil.getServerParameter("VMInstanceID");
        logger.log(Level.INFO, "instanceIDFromDB :" + instanceIDFromDB);
        try {
        	// Makes three passes with no early exit, so the machine ID from the last pass is the
        	// one used. A hardware type other than amazon_virtual or azure_virtual leaves the ID
        	// null.
        	for(int i=0;i<3;i++) {
        	logger.log(Level.INFO, "Going to get the Instance ID from the machine ");
        	if (systemHWTypeFromDB.equalsIgnoreCase("amazon_virtual")) {
			instanceIDFromMachine = new DMOnPremiseService().getAWSInstanceID();
			logger.log(Level.INFO, "instanceIDFromAmazon:" + instanceIDFromMachine);
		} else if (systemHWTypeFromDB.equalsIgnoreCase("azure_virtual")) {
			// For azure_virtual, when the script check says this is not an Azure machine, returns
			// false at once. hardwareMatch then moves the server to the free license.
			if(!com.me.devicemanagement.onpremise.server.util.SyMUtil.isAzureMachineFromScript()) { //this is for the instance copy from Azure instance to aws or physical instance
				logger.log(Level.WARNING, "Instance copied from Azure instance to another AWS or physical instance. So Instance ID is null ");
				logger.log(Level.WARNING, "License will be moved to Free");
				return false;
			}
			instanceIDFromMachine = getAzureInstanceID();
			logger.log(Level.INFO, "instanceIDFromAzure:" + instanceIDFromMachine);
		}
		if (instanceIDFromMachine == null && i == 3) {	
                    logger.log(Level.WARNING, "########################################################################");
                    logger.log(Level.WARNING, "###################     N E E D   A T T E N T I O N    #################");
                    logger.log(Level.WARNING, "Unable to get the Machine Instance ID. This may occur when change in the HW or backup restored in different machine.");
                    logger.log(Level.WARNING, "In VM Bundled DC setup, Without getting the machine Instance ID, Server will not be allowed to start. Going to stop the server");
                    logger.log(Level.WARNING, "########################################################################");
                    com.me.devicemanagement.onpremise.server.util.SyMUtil.triggerServerShutdown();
		}
        	}
        } catch (Exception e) {
        	instanceIDFromMachine = null;
        	logger.log(Level.INFO, "Exception occured while fetching instance ID from VM machine" + e);
        }
        // Example: database i-1 and machine i-1 return true. Database i-1 and machine i-2 return
        // false. A null database ID with machine i-2 stores i-2 and returns true.
        if (instanceIDFromDB != null && instanceIDFromMachine!=null) {
        	 logger.log(Level.INFO, "inside instanceID in db not null");
        	if(instanceIDFromMachine.equals(instanceIDFromDB)){
        		logger.log(Level.INFO, "Virtual Machine Instance ID from DB and Machine matched.. Allow server startup");
                    return true;
        	}
        	else{
        		logger.log(Level.INFO, "########################################################################");
        		logger.log(Level.INFO, "###################     N E E D   A T T E N T I O N    #################");
        		logger.log(Level.INFO, "Virtual Machine Instance ID from DB and Machine Mismatch Found. License will be moved to Free version");
        		logger.log(Level.INFO, "This may occur due to migration of VM build. VM build migration is not supported");
        		logger.log(Level.INFO, "########################################################################");
        		logger.log(Level.INFO, "VM instance ID from machine : " + instanceIDFromMachine);
        		return false;
        	}

        }
        else {
            logger.log(Level.INFO, "First Startup");
            logger.log(Level.INFO, "VM instance ID from machine : " + instanceIDFromMachine);
            com.me.devicemanagement.framework.server.util.SyMUtil.updateServerParameter("VMInstanceID", instanceIDFromMachine);
            return true;
        }
        }
        return true;
    }

    /**
     * Runs bin/scripts/AzureUniqueIDCheck.bat under server.home and returns the first line of its
     * standard output. It returns null when there is no output or the run fails.
     */
    private static String getAzureInstanceID() {
        BufferedReader reader = null;
        BufferedReader errReader = null;
        String instanceID = null;
        try {
        	String serverHome = System.getProperty("server.home");
            String UniqueIdCheck = serverHome + File.separator + "bin" + File.separator + "scripts" + File.separator + "AzureUniqueIDCheck.bat";
            ProcessBuilder processBuilder = new ProcessBuilder(UniqueIdCheck);
            logger.log(Level.INFO, "Command to be executed: " + processBuilder.command());
            Process process = processBuilder.start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            logger.log(Level.INFO, "Closing the output stream..");
            // Closing the process's standard input means the script cannot block waiting for
            // input.
            process.getOutputStream().close();
            String line = null;

            // only the first line of the script output is the instance ID
            if ((line = reader.readLine()) != null) {
                instanceID = line;
            }
            // Standard error is read to its end after the first output line, and is only logged.
            StringBuilder error = new StringBuilder();
            while ((line = errReader.readLine()) != null) {
                error.append(line);
            }
            if (error.length() > 0) {
                logger.log(Level.INFO, "process Error: " + error);
            }

            // Both readers are closed before waitFor. The second close in finally has no effect on
            // an already closed BufferedReader.
            reader.close();
            errReader.close();
            // waitFor blocks until the script exits, so exitValue below does not throw
            // IllegalThreadStateException.
            process.waitFor();
           logger.log(Level.INFO, "process Output: " + instanceID);
            logger.log(Level.INFO, "exitStatus: " + process.exitValue());
        } catch (Exception scriptEx) {
            // Any failure is logged at WARNING and the method returns whatever instanceID holds,
            // usually null.
            logger.log(Level.WARNING, "Caught error while executing powershell script for getting Azure Unique ID : " + scriptEx);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception inputCloseEx) {
                logger.log(Level.INFO, "Caught error while Closing the BufferedReader input Stream" + inputCloseEx);
            }
            try {
                if (errReader != null) {
                    errReader.close();
                }
            } catch (Exception errorCloseEx) {
                logger.log(Level.INFO, "Caught error while Closing the BufferedReader error Stream" + errorCloseEx);
            }
        }
        logger.log(Level.INFO,"Azure Machine Instance ID: "+instanceID);
        return instanceID;
    }
}
