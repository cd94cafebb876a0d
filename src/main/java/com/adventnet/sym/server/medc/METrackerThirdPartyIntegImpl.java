/*
 * Maps API operations performed by third-party help-desk integrations to named usage counters, and
 * updates those counters. incrementMETrackParams is the entry point: it reads the caller,
 * integration and operation from a Properties object, sends software-deployment and patch
 * operations to the four-argument incrementMETrackParamValue and everything else to the
 * three-argument one, then records the last action and its time. Six static maps, one per
 * integration plus a second DCSpiceworks map, are filled lazily by initHashMapValues on first use.
 * They are then read by getMETrackParamName, which every counter update goes through. The maps are
 * mutable static state shared across the process.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

public class METrackerThirdPartyIntegImpl {

    private static Logger logger                = Logger.getLogger(METrackerThirdPartyIntegImpl.class.getName());
    /**
     * Each map is keyed by an operation name such as "remotecontrol.connect" and gives the counter
     * name to update for one integration; all start empty and are filled by initHashMapValues.
     */
    public static HashMap<String, String> serviceNowHash   = new HashMap<>();
    public static HashMap<String, String> zendeskHash      = new HashMap<>();
    public static HashMap<String, String> dcSpiceworksHash = new HashMap<>();
    public static HashMap<String, String> jiraHash = new HashMap<>();
    public static HashMap<String, String> sdpHash = new HashMap<>();
    /**
     * Holds DCSpiceworks operations whose counters are incremented directly through
     * METrackParamManager, plus the last-action and enabled keys; getMETrackParamName consults it
     * only after dcSpiceworksHash misses.
     */
    public static HashMap<String, String> excludeSpwHash = new HashMap<>();

    /**
     * Filled only while the map is empty; ServiceNow is selected by userAgent, not
     * integrationName, everywhere in this class.
     */
    static void populateServiceNowHash() {
    	
        serviceNowHash.put("remotecontrol.connect", "SNOW_RDS_Count");
        serviceNowHash.put("remoteshutdown.shutdown", "SNOW_Shutdown_Count");
        serviceNowHash.put("remoteshutdown.restart", "SNOW_Restart_Count");
        serviceNowHash.put("remoteshutdown.lock", "SNOW_Lock_Count");
        serviceNowHash.put("remoteshutdown.standby", "SNOW_StandBy_Count");
        serviceNowHash.put("wakeonlan.wake", "SNOW_WakeOnLAN_Count");
        serviceNowHash.put("remoteshutdown.hibernate", "SNOW_Hibernate_Count");
        serviceNowHash.put("SDInstallNew", "SNOW_Add_SWConfig_Count");
        serviceNowHash.put("SDInstallModify", "SNOW_Edit_SWConfig_Count");
        // EnabledValue and EnabledTime are not API operations but lookup keys that
        // addIntegEnabledParam uses to find where the enabled flag and its timestamp are stored.
        serviceNowHash.put("EnabledValue", "SNOW_Plugin_Enabled");
        serviceNowHash.put("EnabledTime", "SNOW_Plugin_Enabled_Time");
        // incrementMETrackParams skips the last-action bookkeeping for this operation, so it only
        // bumps the user counter.
        serviceNowHash.put("userManagement.getAPIKeyForTech", "SNOW_Users_Count");
    }

    static void populateZendeskHash() {
        
        zendeskHash.put("remotecontrol.connect", "Zendesk_RDS_Count");
        zendeskHash.put("remoteshutdown.shutdown", "Zendesk_Shutdown_Count");
        zendeskHash.put("remoteshutdown.restart", "Zendesk_Restart_Count");
        zendeskHash.put("remoteshutdown.lock", "Zendesk_Lock_Count");
        zendeskHash.put("wakeonlan.wake", "Zendesk_WakeOnLAN_Count");
        zendeskHash.put("remoteshutdown.hibernate", "Zendesk_Hibernate_Count");
        zendeskHash.put("remoteshutdown.standby", "Zendesk_StandBy_Count");
        zendeskHash.put("SDInstallNew", "Zendesk_InstallNew_SWConfig_Count");
        zendeskHash.put("SDInstallModify", "Zendesk_InstallModify_SWConfig_Count");
        // ServiceNow's map holds install keys only, so getMETrackParamName returns null for
        // SDUninstall keys with a ServiceNow caller, while Zendesk and Jira resolve them.
        zendeskHash.put("SDUninstallNew", "Zendesk_UninstallNew_SWConfig_Count");
        zendeskHash.put("SDUninstallModify", "Zendesk_UninstallModify_SWConfig_Count");
        
        zendeskHash.put("EnabledValue", "Zendesk_Plugin_Enabled");
        zendeskHash.put("EnabledTime", "Zendesk_Plugin_Enabled_Time"); 
    }

    static void populateDCSpiceworksHash() {

    	// Operations here go through the MEDCAPIParamsUtil third-party path, because
    	// incrementMETrackParamValue diverts only excludeSpwHash keys.
    	dcSpiceworksHash.put("patch.scan", "SPWPluginPatchScanCount");
        dcSpiceworksHash.put("som.addinstallagent", "SPWPluginInstallAgentCount");
       
    }
    
    /**
     * Fills excludeSpwHash; incrementMETrackParamValue increments these counters directly with
     * METrackParamManager, bypassing MEDCAPIParamsUtil.
     */
    static void excludeDCSpiceworksHash() 
    {
    	
        excludeSpwHash.put("remotecontrol.connect","SPWPluginRDSCount");
        excludeSpwHash.put("remoteshutdown.shutdown","SPWPluginShutdownCount" );
        excludeSpwHash.put("remoteshutdown.restart","SPWPluginRestartCount");
        excludeSpwHash.put("remoteshutdown.lock","SPWPluginLockCount" );
        excludeSpwHash.put("remoteshutdown.hibernate","SPWPluginHibernateCount" );
        excludeSpwHash.put("remoteshutdown.wakeOnLan","SPWPluginWLanCount" );
        excludeSpwHash.put("ViewApd","SPWPluginViewApdCount" );
        excludeSpwHash.put("sysmanager.connect","SPWPluginSysManagerCount" );
        excludeSpwHash.put("Chat","SPWPluginChatCount" );
        excludeSpwHash.put("SDInstallNew","SPWSDInstallCount" );
        excludeSpwHash.put("SDInstallModify","SPWSDInstallModifyCount" );
        excludeSpwHash.put("SDUninstallNew","SPWSDUninstallCount" );
        excludeSpwHash.put("SDUninstallModify","SPWSDUninstallModifyCount" );
        // Patch keys appear only in this map, so getMETrackParamName resolves PatchInstallNew and
        // the other patch keys only for DCSpiceworks callers.
        excludeSpwHash.put("PatchInstallNew","SPWPatchInstallCount" );
        excludeSpwHash.put("PatchInstallModify","SPWPatchInstallModifyCount" );
        excludeSpwHash.put("PatchUninstallNew","SPWPatchUninstallCount" );
        excludeSpwHash.put("PatchUninstallModify","SPWPatchUninstallModifyCount" );
        // Lookup targets for addLastPerformedAction and addLastActionTime; for DCSpiceworks the
        // time value is written as a SyM parameter, not a METrack param.
        excludeSpwHash.put("LastAction","SPWLastUsedAction");
        excludeSpwHash.put("LastActionTime","SpiceworksPluginLastUsedTime" );
        // For DCSpiceworks these name SyM parameters whose values addIntegEnabledParam compares
        // against "disabled" and "--".
        excludeSpwHash.put("EnabledValue", "isSpiceworksPluginEnabled");
        excludeSpwHash.put("EnabledTime", "SpiceworksPluginEnabledTime");
        
    }
    

    static void populateJiraHash() {
        jiraHash.put("remotecontrol.connect", "Jira_RDS_Count");
        jiraHash.put("remoteshutdown.shutdown", "Jira_Shutdown_Count");
        jiraHash.put("remoteshutdown.standby", "Jira_StandBy_Count");
        jiraHash.put("remoteshutdown.restart", "Jira_Restart_Count");
        jiraHash.put("remoteshutdown.lock", "Jira_Lock_Count");
        jiraHash.put("wakeonlan.wake", "Jira_WakeOnLAN_Count");
        jiraHash.put("remoteshutdown.hibernate", "Jira_Hibernate_Count");
        jiraHash.put("SDInstallNew", "Jira_InstallNew_SWConfig_Count");
        jiraHash.put("SDInstallModify", "Jira_InstallModify_SWConfig_Count");
        jiraHash.put("SDUninstallNew", "Jira_UninstallNew_SWConfig_Count");
        jiraHash.put("SDUninstallModify", "Jira_UninstallModify_SWConfig_Count");
        // Jira is the only other integration with LastAction keys, matching the two integrations
        // addLastPerformedAction handles.
        jiraHash.put("LastAction", "Jira_LastInvoked_Action");
        jiraHash.put("LastActionTime", "Jira_LastAccess_Time");
        jiraHash.put("EnabledValue", "Jira_Plugin_Enabled");
        jiraHash.put("EnabledTime", "Jira_Plugin_Enabled_Time");
        jiraHash.put("userManagement.getAPIKeyForTech", "Jira_Users_Count");        
    }

    /* For ServiceDeskPlus Integ */
    static void populateSdpHash(){
        // sdpHash has no LastAction, EnabledValue or EnabledTime keys, so lookups for those with
        // ServiceDeskPlus yield null.
        sdpHash.put("remotecontrol.connect", "RequestRemoteControlCount");
        sdpHash.put("remoteshutdown.shutdown", "RequestShutdownCount");
        sdpHash.put("remoteshutdown.restart", "RequestRestartCount");
        sdpHash.put("remoteshutdown.lock", "RequestLockCount");
        sdpHash.put("remoteshutdown.standby", "RequestStandbyCount");
        sdpHash.put("remoteshutdown.hibernate", "RequestHibernateCount");
        sdpHash.put("wakeonlan.wake", "RequestWakeonlanCount");
        sdpHash.put("sysmanager.connect", "RequestSysmanagerCount");
        sdpHash.put("configuration.deploytemplate", "SDP_ConfigTemplate_Count");
    }

    /**
     * Expects the keys userAgent, integrationName and meTrackParamName, and trims integrationName
     * before use. Any exception, including one from a missing integrationName or meTrackParamName,
     * is logged at INFO and swallowed, so callers never see a failure.
     */
    public static void incrementMETrackParams(Properties meTrackProps)
    {
    	try 
        {
            String userAgent = meTrackProps.getProperty("userAgent");
            String integrationName = meTrackProps.getProperty("integrationName");
            integrationName  = integrationName.trim();
            String paramName = meTrackProps.getProperty("meTrackParamName");
            // These are substring tests. "patch.install" also matches "patch.installpatch", and
            // any name containing "swdeployment.addConfig" matches. Matching names go to the
            // overload that reads toModify and operationType from the same properties.
            if(paramName.contains("swdeployment.addConfig") || paramName.contains("patch.install") || paramName.contains("patch.uninstall"))
            {
                incrementMETrackParamValue(userAgent,integrationName,paramName,meTrackProps);
            }
            else
            {
            incrementMETrackParamValue(userAgent,integrationName,paramName);
            }
            // Every operation except getAPIKeyForTech, including deployment ones, updates both
            // last-action values for Jira and DCSpiceworks.
            if(!paramName.equalsIgnoreCase("userManagement.getAPIKeyForTech") )	
            {
            	addLastPerformedAction(userAgent, integrationName, paramName);
            	addLastActionTime(userAgent, integrationName);
            }
            if(paramName.equalsIgnoreCase("desktop.Discover"))
            	addIntegEnabledParam(userAgent, integrationName); // marks the plugin as enabled, with its enabled time
        }
        catch (Exception exp) {
            logger.log(java.util.logging.Level.INFO,
                    "Exception occurs in incrementMETrackParams in METrackerThirdPartyIntegImpl : " + exp);
        }
    }

    /**
     * Fills at most one map per call, chosen by the first matching branch: a ServiceNow userAgent
     * wins over any integrationName, then Zendesk, Jira, DCSpiceworks (by either name) and
     * ServiceDeskPlus. A filled map makes its branch false, so control falls through to later
     * tests. For example, userAgent "ServiceNow" with integrationName "Jira" fills serviceNowHash
     * on the first call and jiraHash on the next.
     */
    static void initHashMapValues(String userAgent, String integrationName) {
        if ((userAgent != null) && (userAgent.equalsIgnoreCase("ServiceNow")) && (serviceNowHash.size() == 0)) {
            serviceNowHash.clear();
            populateServiceNowHash();
        } else if ((integrationName != null) && (integrationName.equalsIgnoreCase("Zendesk"))
                && (zendeskHash.size() == 0)) {
            zendeskHash.clear();
            populateZendeskHash();
        }  else if ((integrationName != null) && (integrationName.equalsIgnoreCase("Jira"))
                && (jiraHash.size() == 0)) {
            jiraHash.clear();
            populateJiraHash();
        }else if ((((integrationName != null) && (integrationName.equalsIgnoreCase("DCSpiceworks")) ) || ((userAgent != null) && (userAgent.equalsIgnoreCase("DCSpiceworks")) ))
                && (dcSpiceworksHash.size() == 0)) {
            // Both DCSpiceworks maps are filled before addIntegEnabledParam runs. That method
            // calls back into initHashMapValues, and the now non-empty dcSpiceworksHash keeps it
            // from re-entering this branch.
            dcSpiceworksHash.clear();
            excludeSpwHash.clear();
            excludeDCSpiceworksHash();
            populateDCSpiceworksHash();
            // Marks DCSpiceworks enabled on its first use in the process; addIntegEnabledParam
            // changes SyM params only when integrationName, not userAgent, is DCSpiceworks.
            addIntegEnabledParam(userAgent, integrationName);
        }
        else if ((integrationName != null) && (integrationName.equalsIgnoreCase("ServiceDeskPlus")) &&
                    (sdpHash.size() == 0)){
            sdpHash.clear();
            populateSdpHash();
        }
    }

    /**
     * Routes one operation to one of three counter stores. A DCSpiceworks operation present in
     * excludeSpwHash is incremented by name. Any other operation from a known integration is
     * resolved through getMETrackParamName and passed to MEDCAPIParamsUtil with an API type.
     * Callers that match no integration fall to a generic mobile-app tracker entry.
     */
    public static void incrementMETrackParamValue(String userAgent, String integrationName, String opName)
    		throws DataAccessException {
        initHashMapValues(userAgent, integrationName);

        if((((integrationName != null) && (integrationName.equalsIgnoreCase("DCSpiceworks")) ) 
        		|| ((userAgent != null) && (userAgent.equalsIgnoreCase("DCSpiceworks")) )) 
        		&& (excludeSpwHash.containsKey(opName))) {
            // For example, userAgent "DCSpiceworks" with opName "remotecontrol.connect" increments
            // "SPWPluginRDSCount".
            String meTrackParamName = getExcludeSpiceworksHash(opName);
            METrackParamManager.incrementMETrackParams(meTrackParamName);
        }
        else if (((userAgent != null) && ((userAgent.equalsIgnoreCase("ServiceNow")) || (userAgent.equalsIgnoreCase("DCSpiceworks"))))
                || 		((integrationName != null) && ((integrationName.equalsIgnoreCase("Zendesk")))
                ||
                ((integrationName != null) && (integrationName.equalsIgnoreCase("Jira")))
                ||
                ((integrationName != null) && (integrationName.equalsIgnoreCase("DCSpiceworks")))
                ||
                ((integrationName != null) && (integrationName.equalsIgnoreCase("ServiceDeskPlus"))))
                ) {
            // The name is null when no checked map holds opName, for example "sysmanager.connect"
            // from Jira; it is passed on as is.
            String meTrackParamName=getMETrackParamName(userAgent, integrationName, opName);
            // The API type prefers a non-empty integrationName, then userAgent, then "GeneralAPI":
            // integrationName "" with userAgent "ServiceNow" gives "ServiceNow".
            String apiType = "GeneralAPI";
            if( (integrationName != null) && (!(integrationName.length() == 0))) {
                apiType = integrationName;
            }
            else if( (userAgent != null) ) {
                apiType = userAgent;
            }
            MEDCAPIParamsUtil.checkAndIncrementThirdPartyParams(meTrackParamName,opName,apiType);
        }
        else
        {
            // Properties extends Hashtable, which rejects null values, so this path needs a
            // non-null userAgent.
            Properties meTrackProps = new Properties();
            meTrackProps.put("meTrackClassName", "com.adventnet.sym.server.medc.MEDCTrackerMobileAppImpl");
            meTrackProps.put("meTrackParamName", opName);
            meTrackProps.put("userAgent", userAgent);
            METrackParamManager.incrementMETrackParams(meTrackProps);
        }
    }

   //Increments the software deployment / patch counters and updates the MEDC API params
    public static void incrementMETrackParamValue(String userAgent, String integrationName, String opName,
            Properties props) {
        // The counter chosen depends on toModify ("true" or "false") and operationType.
        // operationType is read only when toModify is non-null, and in that case it must be
        // present. Exceptions are logged at INFO and not rethrown.
        try {
            initHashMapValues(userAgent, integrationName);

             String toModify=(String)props.get("toModify");
             String operationType = props.getProperty("operationType");

             String meTrackParamName ="";
             String installModify;
             String installNew;
             String uninstallModify;
             String uninstallNew;
             int propValue = 0;

             // Example: Jira with toModify "false" and operationType "Install" picks SDInstallNew,
             // that is "Jira_InstallNew_SWConfig_Count"; operationType is compared
             // case-insensitively.
             if((opName != null ) && (opName.equalsIgnoreCase("swdeployment.addConfig"))){
                 if((toModify != null ) && (toModify.equalsIgnoreCase("true")) && (operationType.equalsIgnoreCase("Install"))){
                     meTrackParamName=getMETrackParamName(userAgent, integrationName, "SDInstallModify");
                 } else if((toModify != null ) && (toModify.equalsIgnoreCase("false")) && (operationType.equalsIgnoreCase("Install"))){
                    meTrackParamName=getMETrackParamName(userAgent, integrationName, "SDInstallNew");
                 } else if((toModify != null ) && (toModify.equalsIgnoreCase("true")) && (operationType.equalsIgnoreCase("Uninstall"))){
                	meTrackParamName=getMETrackParamName(userAgent, integrationName, "SDUninstallModify");
                 } else if((toModify != null ) && (toModify.equalsIgnoreCase("false")) && (operationType.equalsIgnoreCase("Uninstall"))){
                	meTrackParamName=getMETrackParamName(userAgent, integrationName, "SDUninstallNew");
                 }
                 METrackParamManager.incrementMETrackParams(meTrackParamName);

             }
             // Patch counter keys exist only in excludeSpwHash, so these names resolve only for
             // DCSpiceworks callers.
             if((opName != null ) && ((opName.equalsIgnoreCase("patch.installpatch")) || (opName.equalsIgnoreCase("patch.uninstallpatch")))){
                 if((toModify != null ) && (toModify.equalsIgnoreCase("true")) && (operationType.equalsIgnoreCase("installpatch"))){
                     meTrackParamName=getMETrackParamName(userAgent, integrationName, "PatchInstallModify");
                 } else if((toModify != null ) && (toModify.equalsIgnoreCase("false")) && (operationType.equalsIgnoreCase("installpatch"))){
                	meTrackParamName=getMETrackParamName(userAgent, integrationName, "PatchInstallNew");
                 } else if((toModify != null ) && (toModify.equalsIgnoreCase("true")) && (operationType.equalsIgnoreCase("uninstallpatch"))){
                	meTrackParamName=getMETrackParamName(userAgent, integrationName, "PatchUninstallModify");
                 } else if((toModify != null ) && (toModify.equalsIgnoreCase("false")) && (operationType.equalsIgnoreCase("uninstallpatch"))){
                	meTrackParamName=getMETrackParamName(userAgent, integrationName, "PatchUninstallNew");
                 }
                 METrackParamManager.incrementMETrackParams(meTrackParamName);

             }

             // Uses the same API-type rule as the three-argument overload.
             String apiType = "GeneralAPI";
             if( (integrationName != null) && (!(integrationName.length() == 0))) {
                 apiType = integrationName;
             }
             else if( (userAgent != null) ) {
                 apiType = userAgent;
             }

         // Totals are read after the increment above, so they include it. For
         // swdeployment.addConfig all four install and uninstall counters are summed; for example,
         // 2 + 3 + 0 + 1 gives 6.
         if((opName != null ) && (opName.equalsIgnoreCase("swdeployment.addConfig"))){
            installModify=getMETrackParamName(userAgent, integrationName, "SDInstallModify");
            propValue=MEDCAPIParamsUtil.fetchMETrackParam(installModify);

            installNew=getMETrackParamName(userAgent, integrationName, "SDInstallNew");
            propValue=propValue + (MEDCAPIParamsUtil.fetchMETrackParam(installNew));

            uninstallModify=getMETrackParamName(userAgent, integrationName, "SDUninstallModify");
            propValue=propValue + (MEDCAPIParamsUtil.fetchMETrackParam(uninstallModify));

            uninstallNew=getMETrackParamName(userAgent, integrationName, "SDUninstallNew");
            propValue=propValue + (MEDCAPIParamsUtil.fetchMETrackParam(uninstallNew));

         }

         // propValue is assigned rather than added at the first read, so an install total counts
         // only the two install counters.
         if((opName != null ) && (opName.equalsIgnoreCase("patch.installpatch"))){
        	installModify=getMETrackParamName(userAgent, integrationName, "PatchInstallModify");
            propValue=MEDCAPIParamsUtil.fetchMETrackParam(installModify);

            installNew=getMETrackParamName(userAgent, integrationName, "PatchInstallNew");
            propValue=propValue + (MEDCAPIParamsUtil.fetchMETrackParam(installNew));
         }

         // Uninstall totals start from the initial zero, because neither earlier branch can match
         // the same opName.
         if((opName != null ) && (opName.equalsIgnoreCase("patch.uninstallpatch"))){
        	uninstallModify=getMETrackParamName(userAgent, integrationName, "PatchUninstallModify");
            propValue=propValue + (MEDCAPIParamsUtil.fetchMETrackParam(uninstallModify));

            uninstallNew=getMETrackParamName(userAgent, integrationName, "PatchUninstallNew");
            propValue=propValue + (MEDCAPIParamsUtil.fetchMETrackParam(uninstallNew));
         }

            // For any opName outside these three, propValue stays 0 and is still passed on.
            MEDCAPIParamsUtil.checkAndIncrementSDParams(propValue,opName,apiType);
        } catch (Exception exp) {
            logger.log(java.util.logging.Level.INFO, "Exception occured deployment increment method :", exp);
        }
    }

    /**
     * Acts only for Jira or DCSpiceworks. integrationName must be non-null, and so must userAgent
     * unless integrationName has already matched. The raw operation name is stored as the last
     * action.
     */
    public static void addLastPerformedAction(String userAgent, String integrationName, String operationName) {
 
        if ( (integrationName.equalsIgnoreCase("Jira")
                || (integrationName.equalsIgnoreCase("DCSpiceworks"))  || (userAgent.equalsIgnoreCase("DCSpiceworks")) ) ) {
            initHashMapValues(userAgent, integrationName);
            // For DCSpiceworks the lookup misses dcSpiceworksHash and hits excludeSpwHash, giving
            // "SPWLastUsedAction"; for Jira it gives "Jira_LastInvoked_Action".
            String meTrackParamName = getMETrackParamName(userAgent, integrationName, "LastAction");
            if (meTrackParamName != null) {
                METrackParamManager.addOrUpdateMETrackParams(meTrackParamName, operationName);
            }
        }

    }

    /**
     * Looks up the name for every caller but writes only for DCSpiceworks (as a SyM parameter) or
     * Jira (as a METrack param). integrationName must be non-null, and so must userAgent unless
     * integrationName is DCSpiceworks.
     */
    public static void addLastActionTime(String userAgent, String integrationName) {
        initHashMapValues(userAgent, integrationName);
        SyMUtil.getInstance();
        // The time is stored as milliseconds in decimal text.
        String currentTime = String.valueOf(SyMUtil.getCurrentTimeInMillis());
        String meTrackParamName = getMETrackParamName(userAgent, integrationName, "LastActionTime");
        
        if ( ((integrationName.equalsIgnoreCase("DCSpiceworks"))  || (userAgent.equalsIgnoreCase("DCSpiceworks"))) )
        {	                       
            SyMUtil.updateSyMParameter(meTrackParamName, currentTime);
        }
        else if(  (integrationName.equalsIgnoreCase("Jira")))
            METrackParamManager.addOrUpdateMETrackParams(meTrackParamName, currentTime); 
        
    }
    
    /* Marks the integration plugin as enabled and records its enabled time (SyM parameters for DC spiceworks, integration parameters otherwise) */
    static void addIntegEnabledParam(String userAgent, String integrationName) 
    {
    	Boolean plugin_enabled = true;        
       	initHashMapValues(userAgent, integrationName);
    	String enabledParamName = getMETrackParamName(userAgent, integrationName, "EnabledValue");
        String enabledTime = getMETrackParamName(userAgent, integrationName, "EnabledTime");
        // Only integrationName selects the SyM-parameter path; a DCSpiceworks userAgent with
        // another integrationName takes the integration-parameter branch.
        if(integrationName != null && integrationName.equalsIgnoreCase("DCSpiceworks"))
        {
            // The flag flips only from "disabled" to "enabled", and the time is set only while it
            // still reads "--", so a later re-enable keeps the first enabled time.
            if(SyMUtil.getSyMParameter(enabledParamName) != null
                    && SyMUtil.getSyMParameter(enabledParamName).equalsIgnoreCase("disabled"))
            {                
                SyMUtil.updateSyMParameter(enabledParamName, "enabled");	                
                String  spiceworksPluginEnabledTime = SyMUtil.getSyMParameter(enabledTime);                       		
                if(spiceworksPluginEnabledTime != null && spiceworksPluginEnabledTime.equals("--"))                	    	
                  SyMUtil.updateSyMParameter(enabledTime, String.valueOf(System.currentTimeMillis()));	        	
            }        	
        }
        else
        {
        	// Writes "true" on every call, but writes the time only when none is stored yet.
        	SolutionUtil.getInstance().updateIntegrationParameter(enabledParamName, plugin_enabled.toString()); 	
        	if(SolutionUtil.getInstance().getIntegrationParamsValue(enabledTime) == null)
        		SolutionUtil.getInstance().updateIntegrationParameter(enabledTime, String.valueOf(System.currentTimeMillis()));        	
        }     
    }

    /**
     * Checks the maps in a fixed order and returns the first hit: ServiceNow by userAgent, then
     * Jira, Zendesk, dcSpiceworksHash, excludeSpwHash and sdpHash, or null when nothing matches.
     * Integration names match case-insensitively, operation keys exactly. For example, userAgent
     * "ServiceNow" with operationName "wakeonlan.wake" returns "SNOW_WakeOnLAN_Count". It does not
     * fill maps, so callers run initHashMapValues first.
     */
    static String getMETrackParamName(String userAgent, String integrationName, String operationName) {

        if ((userAgent != null) && (userAgent.equalsIgnoreCase("ServiceNow"))
                && (serviceNowHash.containsKey(operationName))) {
            return getParamFromSnowHash(operationName);
        } else if ((integrationName != null) && (integrationName.equalsIgnoreCase("Jira"))
                && (jiraHash.containsKey(operationName))) {
            return getParamFromJiraHash(operationName);
        } else if ((integrationName != null) && (integrationName.equalsIgnoreCase("Zendesk"))
                && (zendeskHash.containsKey(operationName))) {
            return getParamFromZendeskHash(operationName);
        } else if ((((integrationName != null) && (integrationName.equalsIgnoreCase("DCSpiceworks")) ) 
        		|| ((userAgent != null) && (userAgent.equalsIgnoreCase("DCSpiceworks")) ))
                && (dcSpiceworksHash.containsKey(operationName))) {
            return getParamFromDCSpiceHash(operationName);       //for spiceworks usage stats 
        }  else if ((((integrationName != null) && (integrationName.equalsIgnoreCase("DCSpiceworks")) ) 
        				|| ((userAgent != null) && (userAgent.equalsIgnoreCase("DCSpiceworks")) ))
        				&& (excludeSpwHash.containsKey(operationName))) {
            return getParamFromExcludeSpiceworksHash(operationName);   
        } else if ((integrationName != null) && (integrationName.equalsIgnoreCase("ServiceDeskPlus"))
                    && (sdpHash.containsKey(operationName))) {
            return getParamFromSdpHash(operationName);
        }
        return null;
    }
    
    /**
     * Does the same lookup as getParamFromExcludeSpiceworksHash without checking the integration,
     * and returns null for keys outside excludeSpwHash.
     */
    static String getExcludeSpiceworksHash(String operationName) {
    	  return getParamFromExcludeSpiceworksHash(operationName);
    }

    static String getParamFromDCSpiceHash(String operationName) {
        return dcSpiceworksHash.get(operationName);
    }

    static String getParamFromZendeskHash(String operationName) {
        return zendeskHash.get(operationName);
    }  
    
    private static String getParamFromJiraHash(String operationName) {
        return jiraHash.get(operationName);
    }

    private static String getParamFromSnowHash(String operationName) {
        return serviceNowHash.get(operationName);
    }
    
    private static String getParamFromSdpHash(String operationName){
        return sdpHash.get(operationName);
    }
    
    private static String getParamFromExcludeSpiceworksHash(String operationName) {
        return excludeSpwHash.get(operationName);
    }
}
