/*
 * Collects general-settings usage data into one Properties object. getTrackerProperties resets the
 * shared generalSettingsTrackerProperties field, then runs the add... helpers in a fixed order,
 * and each helper writes its own top-level keys. The helpers draw on database queries built with
 * SelectQueryImpl, server parameters from SyMUtil, tracking counters from METrackerUtil,
 * integration parameters, and properties or JSON files under the server directories; most store a
 * serialized JSONObject as a single string value. Most helpers catch their own exceptions, so a
 * failure usually costs only that section. addServiceNowPluginDetails, addTemporaryUsageData and
 * addRedisDetails can let an exception out, which skips every section called after them.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.DataTypeDefinition;
import com.adventnet.db.persistence.metadata.DataTypeManager;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.fos.FOS;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCCredentialManager;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.CustomGroupDetails;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.billing.BillingMEDCTracking;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.admin.DCCoreRebrandAction;
import com.me.dconpremise.server.util.SSLCertificateUtil;
import com.me.dconpremise.webclient.admin.DCOnPremiseSecuritySettingsAction;
import com.me.dconpremise.webclient.admin.fos.FosTrialLicense;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.redis.RedisErrorTracker;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.server.util.UpdatesParamUtil;
import com.me.devicemanagement.onpremise.server.metrack.MEDMTracker;
import com.me.devicemanagement.onpremise.server.metrack.METrackerUtil;
import com.me.devicemanagement.onpremise.server.queue.QueueDataMETracking;
import com.me.devicemanagement.onpremise.server.silentupdate.ondemand.METrackerSilentUpdateImpl;
import com.me.devicemanagement.onpremise.server.silentupdate.ondemand.SilentUpdateHelper;

import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one run's results in the generalSettingsTrackerProperties field. getTrackerProperties is
 * the entry point and the helpers only write into that field, so calling a public helper on its
 * own adds to whatever the field holds at that moment.
 */
public class MEDCTrackerGenSettingsImpl implements MEDCTracker {

  /**
   * Shared target of every add... helper. It is replaced by a fresh Properties when a new run
   * starts and it is non-empty, so a Properties returned by an earlier run is left untouched
   * rather than cleared.
   */
  private Properties generalSettingsTrackerProperties = new Properties();
  private Logger logger = Logger.getLogger("METrackLog");
  private String sourceClass = "MEDCTrackerGenSettingsImpl";

  /**
   * Keys of the helpdesk section. The helpers fill a separate Properties under these names, which
   * addHelpDeskSettings turns into the Helpdesk_Setting JSON; values are "Y", "N" or "-", except
   * Helpdesk_Temp, which carries a count string.
   */
  public static final String HELPDESK_ENABLED = "Helpdesk_Enabled";
  public static final String HELPDESK_TEMPLATES_COUNT = "Helpdesk_Temp";
  public static final String HELPDESK_FROM_ADDR = "From_Addr";
  public static final String HELPDESK_TO_ADDR = "To_Addr";
  public static final String HELPDESK_FROM_DISABLE = "From_Disabled";

  /**
   * Keys that addDCSpiceSettings writes into the SPW_Setting JSON. SPWUserCount is the row count
   * of DCSpiceworksUserMapping, and SPWAccessCount comes from the SPW_ACCESS_COUNT tracking
   * parameter.
   */
  public static final String SPICEWORKS_ENABLED = "SPWEnabled";
  public static final String SPICEWORKS_USER_COUNT = "SPWUserCount";
  public static final String SPICEWORKS_ENABLED_TIME = "SPWEnabledTime";
  public static final String SPICEWORKS_DC_ACCESS_COUNT = "SPWAccessCount";

  /**
   * Tracking parameter names that setMeTrackPropertyValues reads and copies into the helpdesk
   * section under the same names.
   */
  public static final String SCREENSHOT_COUNT = "ScreenShotCount";
  public static final String VIDEO_COUNT = "VideoCount";

  /**
   * Keys read from fixTracking.properties and written back unchanged into the QuickFixer JSON;
   * QUICK_FIXER is the top-level key that JSON lands under.
   */
  public static final String QUICK_FIXER_STATUS = "QuickFixerStatus";
  public static final String QUICK_FIXER_FILENAME = "QuickFixerFilename";
  public static final String QUICK_FIXER_DATE = "QuickFixerDate";
  public static final String QUICK_FIXER = "QuickFixer";

  /**
   * Resolved against the server.dir system property; the parts are joined with File.separator so
   * the path uses the host's separator.
   */
  public static final String QUICK_FIX_TRACKING = "conf" + File.separator + "User-Conf" + File.separator + "fixTracking.properties";

  /**
   * Keys inside the JSON that addServiceNowPluginDetails stores under SNOWPluginDetails. The
   * SNOW_... tracking parameter names that method reads are spelled differently from these output
   * names.
   */
  public static final String SERVICENOW_PLUGIN_ENABLED = "SNOWPluginEnabled";
  public static final String SERVICENOW_PLUGIN_ENABLED_TIME = "SNOWPluginEnabledTime";
  public static final String SERVICENOW_USERS_COUNT = "SNOWUsersCount";
  public static final String SERVICENOW_ADDSDCONFIG_COUNT = "SNOWAddSoftwareConfigCount";
  public static final String SERVICENOW_EDITSDCONFIG_COUNT = "SNOWEditSoftwareConfigCount";
  public static final String SERVICENOW_LAST_SWPACKAGE_SYNC_TIME = "SNOWLastSWPackageSyncTime";
  public static final String SERVICENOW_SHUTDOWN_COUNT = "SNOWShutdownCount";
  public static final String SERVICENOW_RESTART_COUNT = "SNOWRestartCount";
  public static final String SERVICENOW_LOCK_COUNT = "SNOWLockCount";
  public static final String SERVICENOW_STANDBY_COUNT = "SNOWStandByCount";
  public static final String SERVICENOW_HIBERNATE_COUNT = "SNOWHibernateCount";
  public static final String SERVICENOW_REMOTECONTROL_COUNT = "SNOWRDSCount";
  public static final String SERVICENOW_WAKEONLAN_COUNT = "SNOWWakeOnLanCount";
  public static final String SERVICENOW_PLUGIN_DETAILS = "SNOWPluginDetails";
  /**
   * addTemporaryUsageData uses this twice: as the top-level key, and again as the single key
   * inside the stored JSON.
   */
  public static final String THREADPOOL_USAGE_DATA = "Threadpool_Usage_Details";
  /**
   * Top-level key for the JSON that addRedisDetails builds. The constants below are its members,
   * and which of them appear depends on the enableRedis server parameter.
   */
  public static final String QUEUE_DETAILS = "QueueDetails";
  public static final String QUEUE_ADDITION_TIME_EXCEED_DATA = "Queue_Addition_Time_Details";
  /**
   * Holds either the JSONArray from addQueueDataPostTimeData or, when that array is empty, a fixed
   * message string.
   */
  public static final String REDISQ_ADDITION_TIME_EXCEED_DATA = "Q_Addition_Time_Details";
  /**
   * Written only when enableRedis parses as true, together with REDIS_ERROR_DETAILS.
   */
  public static final String REDISQ_ADDITION_COUNT_DATA = "RedisQ_Addition_count_Details";
  public static final String REDIS_ERROR_DETAILS = "Redis_Error_Details";
  /**
   * Written only on the disabled branch. REDIS_DISABLED always carries a fixed message, and
   * REDIS_INSTALLATION_STATUS carries the redisInstallationStatus server parameter.
   */
  public static final String REDIS_DISABLED = "Redis_Disabled";
  public static final String REDIS_INSTALLATION_STATUS = "Installation_Status";

  /**
   * Keys inside the JSON that addZendeskPluginDetails stores. That method writes the top-level key
   * as the literal "ZENPluginDetails", which matches ZENDESK_PLUGIN_DETAILS.
   */
  public static final String ZENDESK_PLUGIN_ENABLED = "ZENPluginEnabled";
  public static final String ZENDESK_PLUGIN_ENABLED_TIME = "ZENPluginEnabledTime";
  public static final String ZENDESK_USERS_COUNT = "ZENUsersCount";
  public static final String ZENDESK_INSTALL_SDCONFIG_COUNT = "ZENInstallSDConfigCount";
  public static final String ZENDESK_INSTALLMODIFY_SDCONFIG_COUNT = "ZENInstallModifySDConfigCount";
  public static final String ZENDESK_UNINSATLL_SDCONFIG_COUNT = "ZENUninstallSDConfigCount";
  public static final String ZENDESK_UNINSTALLMODIFY_SDCONFIG_COUNT = "ZENUninstallModifySDConfigCount";
  public static final String ZENDESK_SHUTDOWN_COUNT = "ZENShutdownCount";
  public static final String ZENDESK_RESTART_COUNT = "ZENRestartCount";
  public static final String ZENDESK_LOCK_COUNT = "ZENLockCount";
  public static final String ZENDESK_STANDBY_COUNT = "ZENStandByCount";
  public static final String ZENDESK_HIBERNATE_COUNT = "ZENHibernateCount";
  public static final String ZENDESK_WAKEONLAN_COUNT = "ZENWakeOnLanCount";
  public static final String ZENDESK_REMOTECONTROL_COUNT = "ZENRDSCount";
  public static final String ZENDESK_PLUGIN_DETAILS = "ZENPluginDetails";

  /**
   * Keys inside the JSON that addJiraPluginDetails stores under JIRA_PLUGIN_DETAILS.
   * JIRA_SETTINGS_ENABLED is derived from the JiraCredentials row count; the rest come from
   * integration or tracking parameters.
   */
  public static final String JIRA_PLUGIN_ENABLED = "JiraPluginEnabled";
  public static final String JIRA_PLUGIN_ENABLED_TIME = "JiraPluginEnabledTime";
  public static final String JIRA_USERS_COUNT = "JiraUsersCount";
  public static final String JIRA_INSTALL_SDCONFIG_COUNT = "JiraInstallSDConfigCount";
  public static final String JIRA_INSTALLMODIFY_SDCONFIG_COUNT = "JiraInstallModifySDConfigCount";
  public static final String JIRA_UNINSATLL_SDCONFIG_COUNT = "JiraUninstallSDConfigCount";
  public static final String JIRA_UNINSTALLMODIFY_SDCONFIG_COUNT = "JiraUninstallModifySDConfigCount";
  public static final String JIRA_SHUTDOWN_COUNT = "JiraShutdownCount";
  public static final String JIRA_RESTART_COUNT = "JiraRestartCount";
  public static final String JIRA_LOCK_COUNT = "JiraLockCount";
  public static final String JIRA_STANDBY_COUNT = "JiraStandByCount";
  public static final String JIRA_HIBERNATE_COUNT = "JiraHibernateCount";
  public static final String JIRA_WAKEONLAN_COUNT = "JiraWakeOnLanCount";
  public static final String JIRA_REMOTECONTROL_COUNT = "JiraRDSCount";
  public static final String JIRA_SETTINGS_ENABLED = "JiraSettingsEnabled";
  public static final String JIRA_IFRAME_ACCESS_COUNT = "JiraIframeAccessCount";
  public static final String JIRA_PLUGIN_DETAILS = "JiraPluginDetails";
  public static final String JIRA_SYSTEM_MANAGER_COUNT = "JiraSystemManagerCount";
  public static final String JIRA_LAST_ACCESS_TIME = "JiraLastAccessTime";
  public static final String JIRA_LAST_INVOKED_ACTION = "JiraLastInvokedAction";

  /**
   * Keys in the SilentUpdateDetails JSON. The first maps each of the latest three QPPM ids that
   * has an alert entry to its stored value; the second counts every alert entry found.
   */
  public static final String SU_ALERT_MSG_SHOWED_QPPMS = "SUAlertMsgShowedQPPMs";
  public static final String SU_ALERT_MSG_SHOWED_QPPMS_TOTLCUNT = "SUAlertMsgShowedQPPMsTotlCunt";

  /**
   * Runs every section in order into the field and returns it. The sections write distinct
   * top-level keys, so the order matters only on failure: a helper that lets an exception out ends
   * the run in the catch below, and the keys written so far are still returned.
   */
  public Properties getTrackerProperties()
  {
    try
    {
      SyMLogger.info(logger,sourceClass,"MEDCTrackerGenSettingsImpl:getTrackerProperties","General Settings implementation starts...");
      // A new object is created rather than calling clear(). A caller still holding the previous
      // result keeps it intact, and keys from a section that fails this time cannot carry over
      // from the last run.
      if(!generalSettingsTrackerProperties.isEmpty())
      {
        generalSettingsTrackerProperties=new Properties();
      }
      addSSLCertificateDetails();
      addHelpDeskSettings();
      addDCSpiceSettings();
      addDCSpicePluginSettings();
      addRebrandDetails();
      addCGDetails();
      addActionLogViewerDetails();
      addSavedDCViewFilterCount();
      addCredentialManagerDetails();
      addFlashMessageDetails();
      addMailServerDetails();
      addFosDetails();
      addSecuritySettingsDetails();
      addQuickFixerDetails();
      addServiceNowPluginDetails();
      addZendeskPluginDetails();
      addJiraPluginDetails();
      addMsgFwAuditData();
      addTemporaryUsageData();
      addRedisDetails();
      addSilentUpdateDetails();
      addCustomColumnDetails();
      addBillingUsage();
      SyMLogger.info(logger,sourceClass,"MEDCTrackerGenSettingsImpl:getTrackerProperties","General Settings Summary : "+generalSettingsTrackerProperties);
    }
    catch(Exception e)
    {
      // Logs the first exception that escapes a helper. Sections after it are not run, and the
      // method still returns the partly filled properties.
      SyMLogger.error(logger,sourceClass,"MEDCTrackerGenSettingsImpl:getTrackerProperties","Exception : ",e);
    }
    return generalSettingsTrackerProperties;
  }

  /**
   * Writes the SSL keys as plain strings and Proxy_Details as a one-entry JSON. Everything runs in
   * one try, so a failure stops the keys that come after it.
   */
  private void addSSLCertificateDetails() {
        try {
            // True only when a third-party certificate is installed and its intermediate file path
            // is non-empty. With no third-party certificate the path is never read, so the flag
            // stays false.
            Boolean itHasIntermediateCertificate = false;
            Boolean isThirdPartySSLInstalled = SSLCertificateUtil.getInstance().isThirdPartySSLInstalled();
            if (isThirdPartySSLInstalled) {
                String intermediateCertificateFilePath = SSLCertificateUtil.getInstance().getIntermediateCertificateFilePath();
                if (intermediateCertificateFilePath != null && !intermediateCertificateFilePath.equals("")) {
                    itHasIntermediateCertificate = true;
                }
            }
            String issuerOrganizationName = SSLCertificateUtil.getInstance().getSSLCertificateOrganizationName();
            // Properties rejects null values, so a null organization name throws here; through the
            // catch, the remaining SSL and proxy keys are then left unset.
            generalSettingsTrackerProperties.setProperty("SSL_Provider", issuerOrganizationName);
			generalSettingsTrackerProperties.setProperty("Thirdparty_SSL_Enabled", String.valueOf(isThirdPartySSLInstalled));
			generalSettingsTrackerProperties.setProperty("Using_Intermediate_Cert", String.valueOf(itHasIntermediateCertificate));
			
			// Stored as {"Proxy_Status": value}; for example, a defined proxy with proxyType 2 on
			// an open network gives {"Proxy_Status":"Manual"}.
			String proxy_Status = getProxyDetails();
			JSONObject proxydetailsJson = new JSONObject();
			proxydetailsJson.put("Proxy_Status", proxy_Status);
			generalSettingsTrackerProperties.setProperty("Proxy_Details", String.valueOf(proxydetailsJson));
			
		} catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "addSSLCertificateDetails", "Exception : ", e);
        }
    }

    /**
     * Writes two keys: FOS_Details with status, trial and take-over data, and
     * FOS_Replication_Errors mapping each error code to its frequency. FOS_Details is set before
     * the error table is read, so a failure while reading that table keeps FOS_Details.
     */
    private void addFosDetails(){
        try {
            JSONObject fosDetailsJSON = new JSONObject();

            // Status is reported as the string "Enabled" or "Disabled"; the trial flag is stored
            // in its string form, such as "true".
            fosDetailsJSON.put("FosStatus", FOS.isEnabled() ? "Enabled" : "Disabled");
            Boolean isFosTrialed = FosTrialLicense.isFosTrialFlagEnabled();
            fosDetailsJSON.put("IsFosTrialed", isFosTrialed.toString());
            fosDetailsJSON.put("FosTrialValidity", FosTrialLicense.getFosTrialValidity());
            // With null criteria, both aggregates span every FosParams row: one gives the sum of
            // take-over counts, the other the latest take-over time.
            Object TakeOver_Count = DBUtil.getSumOfValue("FosParams","TAKEOVER_COUNT",(Criteria) null);
            Object Last_TakeOver_Time = DBUtil.getMaxOfValue("FosParams","LAST_TAKEOVER_TIME",(Criteria) null);
            // Only the sum is tested. When it is null, both take-over keys are left out and the
            // JSON carries just the status and trial entries.
            if (TakeOver_Count !=null) 
			{
                // Going through toString lets Long.valueOf accept whatever numeric type the
                // aggregate returns; a sum of 3 is stored as 3L.
                fosDetailsJSON.put("TakeOverCount", Long.valueOf(TakeOver_Count.toString()));
                fosDetailsJSON.put("LatestFosTakeOverTime", Long.valueOf(Last_TakeOver_Time.toString()));
            }
		    generalSettingsTrackerProperties.setProperty("FOS_Details", fosDetailsJSON.toString());
            
                JSONObject ReplicationErrorsJson = new JSONObject();
                // Reads the whole FosReplicationErrorCodes table. Each row adds ERROR_CODE as a
                // key with ERROR_FREQUENCY as its value, so rows (A,3) and (B,5) give
                // {"A":3,"B":5}; a repeated code keeps the later row's frequency.
                DataObject ReplicationDO = SyMUtil.getPersistence().get("FosReplicationErrorCodes", (Criteria) null);
                Iterator ReplicationItr = ReplicationDO.getRows("FosReplicationErrorCodes");
                while (ReplicationItr.hasNext()) 
                {
                    Row ErrorRow = (Row) ReplicationItr.next();
                    ReplicationErrorsJson.put(ErrorRow.get("ERROR_CODE").toString(), ErrorRow.get("ERROR_FREQUENCY"));
                }
				
                generalSettingsTrackerProperties.setProperty("FOS_Replication_Errors", ReplicationErrorsJson.toString());
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, "addFosDetails", "Exception : ", ex);
        }
    }

    /**
     * Copies five entries of the customer's secure-settings map into SecuritySettingsDetail under
     * new names. Values pass through unchanged, so DisableTLS carries the ENABLE_TLS entry and
     * RemoveDefaultAdmin carries the DEFAULT_ADMIN_DISABLED entry.
     */
    private void addSecuritySettingsDetails() {
        try 
        {
            JSONObject securitySettingsJSON = new JSONObject();
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            Map securitySettings = new DCOnPremiseSecuritySettingsAction().getSecureSettings(customerId);
				// org.json removes a key whose value is null, so an entry missing from the map
				// simply does not appear in the JSON.
				securitySettingsJSON.put("SecurityPercentage", securitySettings.get("SECURE_PERCENTAGE"));
				securitySettingsJSON.put("EnableWANHttps", securitySettings.get("ENABLE_HTTPS_WAN"));
				securitySettingsJSON.put("DisableTLS", securitySettings.get("ENABLE_TLS"));
				securitySettingsJSON.put("RemoveDefaultAdmin", securitySettings.get("DEFAULT_ADMIN_DISABLED"));
				securitySettingsJSON.put("SecureNWShare", securitySettings.get("IS_SHARE_LOCKED"));
				
			generalSettingsTrackerProperties.setProperty("SecuritySettingsDetail", securitySettingsJSON.toString());
        } catch (Exception ex) 
		{
            SyMLogger.error(logger, sourceClass, "addSecuritySettingsDetails", "Exception : ", ex);
        }
    }


    /**
     * Reports the quick-fix tracking file only when it exists; with no file, the QuickFixer key is
     * not written at all.
     */
    private void addQuickFixerDetails(){
        try {
            // When server.dir is unset, the concatenation starts with "null", the existence check
            // fails and the section is skipped without logging.
            String propertyFile = System.getProperty("server.dir") + File.separator + QUICK_FIX_TRACKING;

            if (new File(propertyFile).exists()) {

                JSONObject addQuickFixerJSONobj = new JSONObject();
                Properties fixTracking = FileAccessUtil.readProperties(propertyFile);

                // Missing entries become empty strings, so the JSON always has all three keys; a
                // file with only a status yields an empty filename and date.
                String filename = fixTracking.getProperty(QUICK_FIXER_FILENAME) != null ? fixTracking.getProperty(QUICK_FIXER_FILENAME) : "";
                String status = fixTracking.getProperty(QUICK_FIXER_STATUS) != null ? fixTracking.getProperty(QUICK_FIXER_STATUS) : "";
                String date = fixTracking.getProperty(QUICK_FIXER_DATE) != null ? fixTracking.getProperty(QUICK_FIXER_DATE) : "";

                addQuickFixerJSONobj.put(QUICK_FIXER_FILENAME, filename);
                addQuickFixerJSONobj.put(QUICK_FIXER_STATUS, status);
                addQuickFixerJSONobj.put(QUICK_FIXER_DATE, date);

                generalSettingsTrackerProperties.setProperty(QUICK_FIXER, addQuickFixerJSONobj.toString());
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, "addSilentMigrationDetails", "Exception : ", ex);
        }
    }

    /**
     * Copies the audit JSON file into MSG_FW_AUDIT only when every gate passes. A
     * LastDownloadStatus must be recorded and be one of the two accepted values,
     * EnableMsgFwAuditNew must be present and true, and the file must exist. Any failed gate
     * leaves the key unset without logging.
     */
    private void addMsgFwAuditData() {
		try {
			// Built from server.home, unlike addQuickFixerDetails, which uses server.dir.
			String METrackSettingsFileDir = System.getProperty("server.home") + File.separator + "conf" + File.separator + "METracking" + File.separator + "metrack_config.properties";
			Properties properties = FileAccessUtil.readProperties(METrackSettingsFileDir);
			if (properties.containsKey("LastDownloadStatus")) {
				// A LastDownloadStatus that is not an integer throws NumberFormatException and
				// ends the section in the catch.
				int lastDownloadStatus = Integer.valueOf(properties.get("LastDownloadStatus").toString());
				// Only the two status values in this test pass; any other value, such as 5, skips
				// the audit data.
				if ((0 == lastDownloadStatus || 10010 == lastDownloadStatus) && properties.containsKey("EnableMsgFwAuditNew")) {
					// parseBoolean is true only for "true" in any letter case; any other text
					// counts as disabled.
					boolean isMsgFwAuditEnabled = Boolean.parseBoolean(properties.get("EnableMsgFwAuditNew").toString());
					if (isMsgFwAuditEnabled) {
						File trackerFile = new File(System.getProperty("server.home") + File.separator + "bin" + File.separator + "MsgFwAudit.json");
						if (trackerFile.isFile() && trackerFile.exists()) {
							// The file is parsed as a JSON object and serialized again. Content
							// that is not one JSON object throws and leaves MSG_FW_AUDIT unset,
							// while valid content is stored in compact form.
							generalSettingsTrackerProperties.setProperty("MSG_FW_AUDIT", new JSONObject(IOUtils.toString(new FileReader(trackerFile))).toString());
						}
					}
				}
			}
			
		} catch (Exception e) {
			
			SyMLogger.error(logger, sourceClass, "addMsgFwAuditData", "Exception : ", e);
		}
	}
	
	//Get proxy details
		public static String getProxyDetails() 
		{
				String proxy_Status = "Not_Configured";
				try
				{
				String proxy_defined = SyMUtil.getSyMParameter("proxy_defined");
				String is_closed_netowrk = SyMUtil.getSyMParameter("is-closed-netowrk");
				String proxy_failed = SyMUtil.getSyMParameter("proxy_failed");
								
				if(proxy_failed != null && proxy_failed.equals("true"))
				{
					proxy_Status = "Failed";
				}
				else if(proxy_defined != null && proxy_defined.equals("true"))
				{	
					// The instance is fetched before the static proxyType field is read; the
					// returned object itself is not kept.
					DownloadManager.getInstance();
					int proxyType = DownloadManager.proxyType;
					//No-Proxy
					if(is_closed_netowrk != null && is_closed_netowrk.equals("true"))
					{
						proxy_Status = "No_Proxy";
					}
						//Direct
					else if(proxyType==1)
					{
						proxy_Status = "Direct";
					}
						//Manual
					else if(proxyType==2)
					{
						proxy_Status = "Manual";
					}
						//Auto
					else if(proxyType==4)
					{
						proxy_Status = "Automatic";
					}
						
				}
		
				}
				catch(Exception ee)
				{
					// A failure is only printed; the label set before it, usually the default, is
					// returned.
					ee.printStackTrace();
				}
				
				return proxy_Status;
		}
		
  /**
   * Passes one Properties through four helpers and two tracking-counter copies, each returning the
   * object it was given. METrackerUtil.createJSONObject then converts it into Helpdesk_Setting.
   * Each helper catches its own errors, so a failed lookup only leaves its key missing or at its
   * default.
   */
  public void addHelpDeskSettings()
  {
    Properties helpdeskProperties = new Properties();
    helpdeskProperties = addHelpdeskDetails(helpdeskProperties);
    helpdeskProperties = addHelpdeskSettingsDetails(helpdeskProperties);
    helpdeskProperties = addHelpdeskEnabledSettings(helpdeskProperties);
    helpdeskProperties = addHelpdeskTemplateDetails(helpdeskProperties);
    helpdeskProperties = setMeTrackPropertyValues(helpdeskProperties ,SCREENSHOT_COUNT);
    helpdeskProperties = setMeTrackPropertyValues(helpdeskProperties ,VIDEO_COUNT);

  
    JSONObject addHelpDeskJSONobj = new JSONObject();
    // The empty JSONObject created above is replaced by the one built from the helpdesk
    // properties.
    addHelpDeskJSONobj = METrackerUtil.createJSONObject(helpdeskProperties);

    generalSettingsTrackerProperties.setProperty("Helpdesk_Setting",addHelpDeskJSONobj.toString());
  }

  /**
   * Writes From_Addr and From_Disabled from the first HelpDeskSettings row. Each value is "Y", "N"
   * or "-"; with no row, both stay "-".
   */
  public Properties addHelpdeskDetails(Properties helpDeskProps)
  {
    String sourceMethod="addHelpdeskDetails";
    String fromAddr=null;
    String fromAddrValue="-";
    Boolean fromAddrEnabled=false;
    String fromAddrEnabledValue="-";
    // Stays null, so the query reads every HelpDeskSettings row; only the first row returned is
    // used.
    Criteria criteria = null;
    try
    {
      Table table = Table.getTable("HelpDeskSettings");
      SelectQueryImpl query = new SelectQueryImpl(table);
      query.addSelectColumn(new Column("HelpDeskSettings", "EMAIL_SUFFIX"));
      query.addSelectColumn(new Column("HelpDeskSettings", "ENABLE_FROM_ADDR"));
      query.addSelectColumn(new Column("HelpDeskSettings", "HELP_DESK_SETTINGS_ID"));
      query.setCriteria(criteria);
      DataObject dataObject = SyMUtil.getPersistence().get(query);
      Iterator rows = dataObject.getRows("HelpDeskSettings");
      if(rows.hasNext()){
        Row row = (Row)rows.next();
        fromAddr=(String) row.get("EMAIL_SUFFIX");
        // String.valueOf turns a null column into "null", which Boolean.valueOf reads as false, so
        // a missing flag reports "N".
        fromAddrEnabled = Boolean.valueOf(String.valueOf(row.get("ENABLE_FROM_ADDR")));

        // A real suffix gives "Y" and null or empty gives "N". The placeholder "--" matches
        // neither branch, so it keeps "-".
        if(fromAddr !=null && !fromAddr.isEmpty() && !fromAddr.equalsIgnoreCase("--"))
        {
          fromAddrValue = "Y";
        }
        else if(fromAddr ==null || fromAddr.isEmpty())
        {
          fromAddrValue = "N";
        }

        if(fromAddrEnabled) {
          fromAddrEnabledValue="Y";
        } else {
          fromAddrEnabledValue="N";
        }
      }
      helpDeskProps.setProperty(HELPDESK_FROM_ADDR,fromAddrValue);
      helpDeskProps.setProperty(HELPDESK_FROM_DISABLE,fromAddrEnabledValue);

    }catch(Exception e)
    {
      SyMLogger.error(logger,sourceClass,sourceMethod,"Error: ",e);
    }
    return helpDeskProps;
  }

  /**
   * Writes To_Addr from the first EMailAddr row whose MODULE is HELP_DESK: "Y" for a non-empty
   * address, "N" for null or empty, and "-" when no such row exists.
   */
  public Properties addHelpdeskSettingsDetails(Properties helpDeskProps)
  {
    String sourceMethod = "addHelpdeskSettingsDetails";
    String toAddr=null;
    String toAddrValue="-";
    String moduleName = "HELP_DESK";

    try
    {
      Table table = Table.getTable("EMailAddr");
      SelectQueryImpl query = new SelectQueryImpl(table);
      query.addSelectColumn(new Column("EMailAddr", "EMAIL_ADDR"));
      query.addSelectColumn(new Column("EMailAddr", "MODULE"));
      query.addSelectColumn(new Column("EMailAddr", "EMAIL_ADDR_ID"));
      Criteria criteria = new Criteria(new Column("EMailAddr","MODULE"),moduleName, QueryConstants.EQUAL);
      query.setCriteria(criteria);
      DataObject dataObject = SyMUtil.getPersistence().get(query);
      Iterator rows = dataObject.getRows("EMailAddr");
      if(rows.hasNext()) {
        Row row = (Row) rows.next();
        toAddr=(String) row.get("EMAIL_ADDR");

        if(toAddr !=null && !toAddr.isEmpty())
        {
          toAddrValue = "Y";
        }
        else if(toAddr ==null || toAddr.isEmpty())
        {
          toAddrValue = "N";
        }
      }

      helpDeskProps.setProperty(HELPDESK_TO_ADDR,toAddrValue);
    }catch(Exception e)
    {
      SyMLogger.error(logger,sourceClass,sourceMethod,"Error: ",e);
    }
    return helpDeskProps;
  }

  /**
   * Writes Helpdesk_Enabled from SHOW_SEND_REQ_MENU of the first AgentSettings row: "Y" or "N"
   * when a row exists, "-" otherwise. A null column reads as false and gives "N".
   */
  public Properties addHelpdeskEnabledSettings(Properties helpDeskProps)
  {
    String sourceMethod="addHelpdeskEnabledSettings";
    Boolean helpdeskEnabled = false;
    String helpdeskEnabledValue="-";
    Criteria criteria=null;
    try {

      Table table = Table.getTable("AgentSettings");
      SelectQueryImpl query = new SelectQueryImpl(table);
      query.addSelectColumn(new Column("AgentSettings", "SETTINGS_ID"));
      query.addSelectColumn(new Column("AgentSettings", "SHOW_SEND_REQ_MENU"));
      query.setCriteria(criteria);
      DataObject dataObject = SyMUtil.getPersistence().get(query);
      Iterator rows = dataObject.getRows("AgentSettings");
      if(rows.hasNext()){
        Row row = (Row)rows.next();
        helpdeskEnabled = Boolean.valueOf(String.valueOf(row.get("SHOW_SEND_REQ_MENU")));
        if(helpdeskEnabled)
        {
          helpdeskEnabledValue = "Y";
        }
        else
        {
          helpdeskEnabledValue = "N";
        }
      }
      helpDeskProps.setProperty(HELPDESK_ENABLED,helpdeskEnabledValue);
    }catch(Exception e)
    {
      SyMLogger.error(logger,sourceClass,sourceMethod,"Error: ",e);
    }
    return helpDeskProps;
  }

  /**
   * Writes Helpdesk_Temp as the number of HelpDeskMailProps rows, counted through COUNT on
   * HELPDESK_MAILPROPS_ID over a raw connection. "-" is kept only when the count comes back null.
   */
  public Properties addHelpdeskTemplateDetails(Properties helpDeskProps)
  {
    String sourceMethod="addHelpdeskTemplateDetails";
    String dataCount = "-";
    RelationalAPI relationalAPI=null;
    Connection conn = null;
    DataSet ds = null;
    Criteria criteria=null;

    try {

      Table table = Table.getTable("HelpDeskMailProps");
      SelectQueryImpl query = new SelectQueryImpl(table);
      Column templateCount = new Column("HelpDeskMailProps", "HELPDESK_MAILPROPS_ID").count();
      query.addSelectColumn(templateCount);
      query.setCriteria(criteria);
      relationalAPI=RelationalAPI.getInstance();
      conn=relationalAPI.getConnection();
      ds=relationalAPI.executeQuery(query,conn);
      // An ungrouped COUNT yields a single row, so 4 templates give "4"; if more rows came back,
      // the loop would keep the last non-null value.
      while(ds.next())
      {
        Object value = ds.getValue(1);
        if(value!=null)
        {
          dataCount = value.toString();
        }
      }
      helpDeskProps.setProperty(HELPDESK_TEMPLATES_COUNT,dataCount);
    }catch(Exception e)
    {
      SyMLogger.error(logger,sourceClass,sourceMethod,"Error: ",e);
    }
    finally {
      // The DataSet is closed before its connection; close failures are logged and do not change
      // the returned properties.
      try {
        if (ds != null) {
          ds.close();
        }
        if (!conn.isClosed()) {
          conn.close();
        }
      } catch (Exception e) {
        SyMLogger.error(logger, sourceClass, "sourceMethod", "Exception when closing streams : ", e);
      }
    }
    return helpDeskProps;
  }

  /**
   * Builds two labels for Rebrand_Details: WebConsole from the IS_REBRANDED and HOME_URL server
   * parameters, and Agent from the DCRebrand row. Each label is "None", one of two single-change
   * labels, or the combined label when both changes apply.
   */
  private void addRebrandDetails() {
        try {
            JSONObject rebrandJSON = new JSONObject();
            String serverRebranded = SyMUtil.getSyMParameter("IS_REBRANDED");
            String serverURL = SyMUtil.getSyMParameter("HOME_URL");

            // A missing IS_REBRANDED counts as false; HOME_URL counts as changed for any non-empty
            // value.
            boolean isServerLogoRebranded = serverRebranded == null ? false : Boolean.parseBoolean(serverRebranded);
            boolean isUrlChanged = serverURL == null ? false : !serverURL.equals("");
            // For example, IS_REBRANDED "true" with an empty HOME_URL gives "Logo Only"; with both
            // set, it gives "Logo and Web Site Link".
            String dcRebrandString = "None";
            if (isServerLogoRebranded && isUrlChanged) {
                dcRebrandString = "Logo and Web Site Link";
            } else if (isServerLogoRebranded) {
                dcRebrandString = "Logo Only";
            } else if (isUrlChanged) {
                dcRebrandString = "Web Site Link Only";
            }

            rebrandJSON.put("WebConsole", dcRebrandString);

            DataObject dataObj = new DCCoreRebrandAction().getRebrandDataObject(false, null);
            boolean isAgentLogoRebranded = false;
            boolean isCompanyNameChanged = false;
            if(dataObj != null && !dataObj.isEmpty()){
                Row r = dataObj.getRow("DCRebrand");
                // Unboxing and equalsIgnoreCase need both IS_REBRANDED and BRAND_TEXT to be
                // present; a null in either throws, and the catch leaves Rebrand_Details unset.
                isAgentLogoRebranded = (Boolean) r.get("IS_REBRANDED");
                String companyText = (String) r.get("BRAND_TEXT");
                // The agent logo counts only when the brand text also differs from
                // DCCoreRebrandAction.defaultBrandText, compared ignoring case. IS_REBRANDED true
                // with the default text therefore reports "None".
                isAgentLogoRebranded = isAgentLogoRebranded && !companyText.equalsIgnoreCase(DCCoreRebrandAction.defaultBrandText);
                isCompanyNameChanged = !companyText.equalsIgnoreCase(DCCoreRebrandAction.defaultBrandText);
            }
            // Reset because the variable still holds the web console label.
            dcRebrandString = "None";
            if(isCompanyNameChanged && isAgentLogoRebranded) {
                dcRebrandString = "Logo and Company Name";
            }else if(isAgentLogoRebranded)
                dcRebrandString = "Logo Only";
            else if(isCompanyNameChanged)
                dcRebrandString = "Company Name Only";

            rebrandJSON.put("Agent", dcRebrandString);

            generalSettingsTrackerProperties.setProperty("Rebrand_Details", rebrandJSON.toString());
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, "sourceMethod", "Exception when adding rebanding details: ", ex);
        }
    }

    
    /**
     * Builds the CustomGroup_Details JSON from reusable criteria: group category (static,
     * static-unique, dynamic), group type (user, computer) and domain kind. AD names come from
     * SoMUtil; workgroup names come from managed domains whose IS_AD_DOMAIN is false. If any of
     * the count helpers that throw fails, the whole key is dropped.
     */
    private void addCGDetails(){
        try{
            JSONObject customGroupJSON = new JSONObject();
            Criteria isValidCG = new Criteria(new Column("CustomGroup","IS_EDITABLE"),true,QueryConstants.EQUAL);
            Criteria userTypeCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"),CustomGroupDetails.CUSTOM_GROUP_TYPE_USER,QueryConstants.EQUAL);
            Criteria computerTypeCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"),CustomGroupDetails.CUSTOM_GROUP_TYPE_COMPUTER,QueryConstants.EQUAL);
            // Categories 1 and 2 are written as literals; the static-unique category uses
            // CustomGroupingHandler.CUSTOM_GROUP_CTGY_STATIC_UNIQUE.
            Criteria staticCGCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"),1,QueryConstants.EQUAL);
            Criteria staticUniqueCGCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"),CustomGroupingHandler.CUSTOM_GROUP_CTGY_STATIC_UNIQUE,QueryConstants.EQUAL);
            Criteria dynamicCGCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"),2,QueryConstants.EQUAL);
            Object[] adDomainNames = SoMUtil.getInstance().getADManagedDomainNames().toArray();
            // Both domain filters test Resource.DOMAIN_NETBIOS_NAME, which
            // getCountOfCGWithCriteria makes available by joining Resource. They are never passed
            // to getCGMaxMemberCount or getNumberOfUnusedCGs, whose queries have no Resource join.
            Criteria adDomainCri = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),adDomainNames,QueryConstants.IN);
            Object[] wgDomainNames = SoMADUtil.getInstance().getManagedDomainNames(new Criteria(Column.getColumn("ManagedDomain","IS_AD_DOMAIN"),false, QueryConstants.EQUAL)).toArray();
            Criteria wgDomainCri = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),wgDomainNames,QueryConstants.IN);

            customGroupJSON.put("StaticCG",getCountOfCGWithCriteria(staticCGCri));
            customGroupJSON.put("StaticADCompCG",getCountOfCGWithCriteria(staticCGCri.and(computerTypeCri).and(adDomainCri)));
            customGroupJSON.put("StaticWGCompCG",getCountOfCGWithCriteria(staticCGCri.and(computerTypeCri).and(wgDomainCri)));
            customGroupJSON.put("StaticADUserCG",getCountOfCGWithCriteria(staticCGCri.and(userTypeCri).and(adDomainCri)));
            customGroupJSON.put("StaticWGUserCG",getCountOfCGWithCriteria(staticCGCri.and(userTypeCri).and(wgDomainCri)));
            // The maxima include isValidCG explicitly because getCGMaxMemberCount, unlike
            // getCountOfCGWithCriteria, adds no editable or "MDM" filter of its own.
            customGroupJSON.put("StaticCGMaxCompCount",getCGMaxMemberCount(staticCGCri.and(computerTypeCri).and(isValidCG)));
            customGroupJSON.put("StaticCGMaxUserCount",getCGMaxMemberCount(staticCGCri.and(userTypeCri).and(isValidCG)));
            customGroupJSON.put("StaticUniqueCG",getCountOfCGWithCriteria(staticUniqueCGCri));
            customGroupJSON.put("StaticUniqueADCompCG",getCountOfCGWithCriteria(staticUniqueCGCri.and(computerTypeCri).and(adDomainCri)));
            customGroupJSON.put("StaticUniqueWGCompCG",getCountOfCGWithCriteria(staticUniqueCGCri.and(computerTypeCri).and(wgDomainCri)));
            customGroupJSON.put("StaticUniqueCGMaxCompCount",getCGMaxMemberCount(staticUniqueCGCri.and(computerTypeCri).and(isValidCG)));
            customGroupJSON.put("DynamicCG",getCountOfCGWithCriteria(dynamicCGCri));
            // These two entries take no criteria and cover every filter or group linked through
            // CustomGroupFilterRel.
            customGroupJSON.put("DynamicCGMaxCriteria",getDynamicCGMaxCriteria());
            customGroupJSON.put("DynamicCGWithSWName",getDynamicCGCountWithSWName());
            // Counts editable groups outside the dynamic category that have no member rows;
            // dynamic groups are excluded by negating dynamicCGCri.
            customGroupJSON.put("ZeroMemberCG",getNumberOfUnusedCGs(isValidCG.and(dynamicCGCri.negate())));
            // Distinct group ids referenced by collection filters or by the declined, task and
            // filter tables.
            customGroupJSON.put("TotalCGUsedInAnyModules" , getCGUsedInAnyModules());
            generalSettingsTrackerProperties.setProperty("CustomGroup_Details",String.valueOf(customGroupJSON));
        }catch(Exception ex){
            SyMLogger.error(logger,sourceClass,"addStaticCGDetails","Exception while getting cg details ",ex);
        }
    }

    /**
     * Counts CustomGroup rows joined to their Resource row. The count is always restricted to
     * editable groups whose DOMAIN_NETBIOS_NAME is not "MDM", then to the caller's criteria. The
     * inner join drops groups with no Resource row, and exceptions pass up to addCGDetails.
     */
    private int getCountOfCGWithCriteria(Criteria cri) throws Exception{
        Criteria isValidCG = new Criteria(new Column("CustomGroup","IS_EDITABLE"),true,QueryConstants.EQUAL);
        SelectQuery customGroupQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));
        customGroupQuery.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID").count());
        customGroupQuery.setCriteria(isValidCG.and(new Criteria(new Column("Resource", "DOMAIN_NETBIOS_NAME"), "MDM", QueryConstants.NOT_EQUAL)).and(cri));
        customGroupQuery.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        return DBUtil.getRecordCount(customGroupQuery);
    }

    /**
     * Returns the largest member count among the groups the criteria select; counts [3, 7, 2] give
     * 7. Returns 0 when no selected group has members or when the lookup failed and returned an
     * empty list.
     */
    private int getCGMaxMemberCount(Criteria cgCri){
        List<Integer> cgMemberCountList = getCGMemberCountList(cgCri); 
        if(cgMemberCountList.size() > 0 ) {
        return Collections.max(cgMemberCountList);
        }
        return 0;
    }
    
     /**
      * Collects every group id that has at least one member row, then counts the groups matching
      * the criteria whose RESOURCE_ID is not in that list. Groups 1, 2 and 3 with members only in
      * 1 and 3 give 1. Errors are logged and yield 0.
      */
     private int getNumberOfUnusedCGs(Criteria cgCri){
        int unusedCGCount = 0;
        try{
        List<Long> cgIDs = DBUtil.getDistinctColumnValue("CustomGroupMemberRel","GROUP_RESOURCE_ID",(Criteria) null);
        unusedCGCount = DBUtil.getRecordCount("CustomGroup","RESOURCE_ID",cgCri.and(new Criteria(Column.getColumn("CustomGroup","RESOURCE_ID"),cgIDs.toArray(),QueryConstants.NOT_IN)));
        }catch(Exception ex){
            logger.log(Level.SEVERE,"Exception in getNumberOfUnusedCGs",ex);
        }
        return unusedCGCount;
    }
     
    /**
     * Returns one member count per group, grouped by GROUP_RESOURCE_ID and joined to CustomGroup
     * so the criteria can test group columns. Because the query starts from the member table, a
     * group with no members produces no entry rather than a 0.
     */
    private List<Integer> getCGMemberCountList(Criteria cgCri) {
        DataSet ds = null;
        Connection conn = null;
        List<Integer> cgMemberCountList = new ArrayList<Integer>();
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            SelectQuery sq = new SelectQueryImpl(new Table("CustomGroupMemberRel"));
            sq.addSelectColumn(new Column("CustomGroupMemberRel","MEMBER_RESOURCE_ID").count());
            sq.addJoin(new Join("CustomGroupMemberRel", "CustomGroup", new String[] { "GROUP_RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            sq.setCriteria(cgCri);
            List gbcList = new ArrayList();
            gbcList.add(new Column("CustomGroupMemberRel","GROUP_RESOURCE_ID"));
            GroupByClause gbc = new GroupByClause(gbcList);
        sq.setGroupByClause(gbc);
            conn = relAPI.getConnection();
            ds = relAPI.executeQuery(sq, conn);
            if (ds != null) {
                while (ds.next()) {
                    // The count column is read as Integer; the list keeps database order, which
                    // getCGMaxMemberCount does not rely on.
                    Integer count = (Integer) ds.getValue(1);
                    cgMemberCountList.add(count);
                }
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getCGMemberCountList", ex);
        } finally {
            // The connection is closed before the DataSet here; a failure in either is logged, and
            // the counts gathered so far are still returned.
            try {
                conn.close();
                ds.close();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception in closing the dataset", ex);
            }
            }

        return cgMemberCountList;
    }
   
    /**
     * Counts FilterExpression rows per filter linked to a custom group and returns the largest
     * count; filters with 2 and 5 expressions give 5. Returns 0 when there are none or the query
     * failed.
     */
    private Integer getDynamicCGMaxCriteria(){
        DataSet ds = null;
        Connection conn = null;
        List<Integer> dynamicCGCriCountList = new ArrayList<Integer>();
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            SelectQuery sq = new SelectQueryImpl(new Table("FilterExpression"));
            sq.addSelectColumn(new Column("FilterExpression","FILTER_EXPRESSION_ID").count());
            sq.addJoin(new Join("FilterExpression", "Filter", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN));
            sq.addJoin(new Join("FilterExpression", "CustomGroupFilterRel", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, Join.INNER_JOIN));
            List gbcList = new ArrayList();
            gbcList.add(new Column("Filter","FILTER_ID"));
            GroupByClause gbc = new GroupByClause(gbcList);
        sq.setGroupByClause(gbc);
            conn = relAPI.getConnection();
            ds = relAPI.executeQuery(sq, conn);
            if (ds != null) {
                while (ds.next()) {
                    Integer count = (Integer) ds.getValue(1);
                    dynamicCGCriCountList.add(count);
                }
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in getDynamicCGMaxCriteria", ex);
        } finally {
            try {
                conn.close();
                ds.close();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception in closing the dataset", ex);
            }
            }
        
        if(dynamicCGCriCountList.size() > 0 ) {
        return Collections.max(dynamicCGCriCountList);
        }
        return 0;
    }
    
    /**
     * Counts distinct GROUP_RESOURCE_ID values whose filter has at least one component expression
     * with FILTER_CLASS_ID 23, walking from CustomGroupFilterRel through Filter and
     * FilterExpression to FilterComponentExpr. Exceptions pass up to addCGDetails.
     */
    private Integer getDynamicCGCountWithSWName() throws Exception{
        SelectQuery query = new SelectQueryImpl(new Table("CustomGroupFilterRel"));
        query.addSelectColumn(new Column("CustomGroupFilterRel", "GROUP_RESOURCE_ID").distinct().count());
        query.addJoin(new Join("CustomGroupFilterRel", "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Filter", "FilterExpression", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN));
        query.setCriteria(new Criteria(new Column("FilterComponentExpr", "FILTER_CLASS_ID"),23,QueryConstants.EQUAL));
        return DBUtil.getRecordCount(query);
    }
    
    /**
     * Writes ActionLogViewer_Details even when the lookup fails, because the setProperty sits
     * after the catch. The count reads "0" when the tracking parameter is absent, giving
     * {"ActionLogClickUsageCount":"0"}.
     */
    private void addActionLogViewerDetails(){
        JSONObject actionLogJSON = new JSONObject();
        try{
            String actionLogMEParam = METrackerUtil.getMETrackParams("ActionLogClickUsageCount").getProperty("ActionLogClickUsageCount");
            actionLogJSON.put("ActionLogClickUsageCount", actionLogMEParam == null ? "0" : actionLogMEParam);
        }catch(Exception ex){
            logger.log(Level.SEVERE,"Exception in adding the Action log viewer details",ex);
        }
        generalSettingsTrackerProperties.setProperty("ActionLogViewer_Details", String.valueOf(actionLogJSON));
    }
    
   /**
    * Counts distinct ids in use anywhere. They come from RESOURCE_GUID parameter values of
    * collection filters with FILTER_CLASS_ID 16, plus GROUP_RESOURCE_ID from five related tables.
    * The HashSet merges repeats, so an id found both in a collection and in a task counts once.
    */
   private int getCGUsedInAnyModules(){
       HashSet<Long> customGroupIDs = new HashSet<Long>();
        SelectQuery query = new SelectQueryImpl(Table.getTable("Collection"));
        query.addSelectColumn(new Column("FilterComponentParams", "FC_PARAM_VALUE").distinct());
        query.addJoin(new Join("Collection", "FilterToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("FilterToCollection", "Filter", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("Filter", "FilterExpression", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("FilterExpression", "FilterComponentExpr", new String[]{"FILTER_EXPRESSION_ID"}, new String[]{"FILTER_EXPRESSION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("FilterComponentExpr", "FilterComponentParams", new String[]{"FILTER_COMP_EXPR_ID"}, new String[]{"FILTER_COMP_EXPR_ID"}, Join.INNER_JOIN));
        Criteria c1 = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_CLASS_ID"), 16, QueryConstants.EQUAL);
        Criteria c2 = new Criteria(Column.getColumn("FilterComponentParams", "FC_PARAM_NAME"), "RESOURCE_GUID",QueryConstants.EQUAL);
        query.setCriteria(c1.and(c2));
        
        DataSet ds = null; 
        Connection conn = null;
        RelationalAPI relAPI = RelationalAPI.getInstance();
        try {
            conn = relAPI.getConnection();
            ds = relAPI.executeQuery(query, conn);
            if (ds != null) {
                while (ds.next()) {
                    // Values go through String to Long; a non-numeric value throws, ends the loop
                    // in the catch, and keeps the ids already added.
                    Long cgID = Long.valueOf(String.valueOf(ds.getValue(1)));
                    customGroupIDs.add(cgID);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception in getCGUsedModules", ex);
        } finally {
            try {
                conn.close();
                ds.close();
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception in closing the dataset", ex);
            }
            }
        
        // This try is separate from the query above, so a query failure still lets these tables be
        // read; a failure on one table skips the tables after it.
        try {
        customGroupIDs.addAll(DBUtil.getColumnValuesAsList(DataAccess.get("DeclinedPatches",(Criteria) null).getRows("DeclinedPatches"),"GROUP_RESOURCE_ID"));
        customGroupIDs.addAll(DBUtil.getColumnValuesAsList(DataAccess.get("DeclinedPatchGroups",(Criteria) null).getRows("DeclinedPatchGroups"),"GROUP_RESOURCE_ID"));
        customGroupIDs.addAll(DBUtil.getColumnValuesAsList(DataAccess.get("DCDeclinedApplications",(Criteria) null).getRows("DCDeclinedApplications"),"GROUP_RESOURCE_ID"));
        customGroupIDs.addAll(DBUtil.getColumnValuesAsList(DataAccess.get("TaskToCustomGroupRel",(Criteria) null).getRows("TaskToCustomGroupRel"),"GROUP_RESOURCE_ID"));
        customGroupIDs.addAll(DBUtil.getColumnValuesAsList(DataAccess.get("CustomGroupFilterRel",(Criteria) null).getRows("CustomGroupFilterRel"),"GROUP_RESOURCE_ID"));
        }catch (Exception ex) {
            logger.log(Level.SEVERE,"Exception in getCGUsedModules", ex);
        }
        return customGroupIDs.size();
    }
    
    /**
     * Counts saved filter mappings per view name into ViewBasedDCViewFilterCount. Each name is
     * lower-cased, and its runs of spaces and quotes become single underscores. Rows with a null
     * name are skipped, and two names that normalise to the same key keep the later count.
     */
    private void addSavedDCViewFilterCount(){
         JSONObject dcViewFilterJSON = new JSONObject();
         RelationalAPI relApi = null;
         Connection conn = null;
         DataSet ds = null;
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DCViewFilterMapping"));
            selectQuery.addJoin(new Join("DCViewFilterMapping", "ViewParams", new String[]{"VIEW_ID"}, new String[]{"VIEW_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(new Column("ViewParams", "VIEW_NAME"));
            selectQuery.addSelectColumn(new Column("DCViewFilterMapping", "FILTER_ID").count());
            Column groupByCol = Column.getColumn("ViewParams", "VIEW_NAME");
            List list = new ArrayList();
            list.add(groupByCol);
            GroupByClause groupBy = new GroupByClause(list);
            selectQuery.setGroupByClause(groupBy);
            relApi = RelationalAPI.getInstance();
            conn = relApi.getConnection();
            ds = relApi.executeQuery(selectQuery, conn);
            while(ds.next()){
                String viewName = (String) ds.getValue(1);
                Integer count = (Integer) ds.getValue(2);
                if(viewName != null) {
                    // For example, "All Computers' List" becomes "all_computers'_list", then
                    // "all_computers__list", and the last step collapses the double underscore to
                    // "all_computers_list".
                    viewName = viewName.toLowerCase();
                    viewName = viewName.replaceAll("\\s+", "_");
                    viewName = viewName.replaceAll("\'+","_");
                    viewName = viewName.replaceAll("\"+","_");
                    viewName = viewName.replaceAll("_+","_");
                    dcViewFilterJSON.put(viewName, count);
                }
            }
            generalSettingsTrackerProperties.setProperty("ViewBasedDCViewFilterCount",dcViewFilterJSON.toString());
        }catch(Exception e){
            logger.log(Level.SEVERE,"Exception while Fetching SavedDCViewFilterCountInSoM",e);
        }finally {
            try {
                if(ds != null){
                    ds.close();
                }
                if(conn != null){
                    conn.close();
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE,"Exception while Fetching SavedDCViewFilterCountInSoM",e);
            }
        }
    }

  /**
   * Builds SPW_Setting from four values: an enabled flag and enabled time from server parameters,
   * an access count from tracking parameters, and the DCSpiceworksUserMapping row count. The JSON
   * is stored after the finally block, so a failure part-way still stores the values gathered
   * before it.
   */
  private void addDCSpiceSettings()
  {
    String sourceMethod="addDCSpiceSettings";
	logger.log(Level.SEVERE,"SPICE SETTING ME TRACKING");
    Properties spiceworksProperties = new Properties();
    String spiceworksEnabledValue="-";
    String spiceworksEnabled="";
    String dataCount = "-";
    RelationalAPI relationalAPI=null;
    String spiceworksEnabledTime = "";
    Connection conn = null;
    DataSet ds = null;
    Criteria criteria=null;

    try
    {
      spiceworksEnabled = SyMUtil.getSyMParameter("isSpiceworksEnabled");
      
      // "Y" and "N" come only from the two exact strings tested; any other value, including null,
      // leaves "-".
      if (spiceworksEnabled != null && !spiceworksEnabled.isEmpty() && spiceworksEnabled.equals("enabled")){
        spiceworksEnabledValue = "Y";
      } else if (spiceworksEnabled != null && !spiceworksEnabled.isEmpty() && spiceworksEnabled.equals("disbled"))  {
        spiceworksEnabledValue = "N";
      }
	  logger.log(Level.SEVERE,"SPICE STATUS:"+spiceworksEnabledValue);
      spiceworksProperties.setProperty(SPICEWORKS_ENABLED,spiceworksEnabledValue);
      // Cleared so that a missing enabled time is reported as an empty string rather than the
      // leftover flag.
      spiceworksEnabledValue = "";
	  
	  spiceworksEnabledTime = SyMUtil.getSyMParameter("spiceworksEnabledTime");
	  if (spiceworksEnabledTime != null && !spiceworksEnabledTime.isEmpty() )  {
        spiceworksEnabledValue = spiceworksEnabledTime;
      }
	  logger.log(Level.SEVERE,"SPICE ENABLED TIME:"+spiceworksEnabledValue);
	  spiceworksProperties.setProperty(SPICEWORKS_ENABLED_TIME,spiceworksEnabledValue);
	  
	  // Falls back to "0" when the tracking lookup returns no entries.
	  Properties spiceworksAccessCount = METrackerUtil.getMETrackParams("SPW_ACCESS_COUNT");
	  String accessCount = String.valueOf(0);
	  if(!spiceworksAccessCount.isEmpty()){
		accessCount = spiceworksAccessCount.getProperty("SPW_ACCESS_COUNT");
	  }
	  logger.log(Level.SEVERE,"SPICE ACCESS COUNT:"+accessCount);
	  spiceworksProperties.setProperty(SPICEWORKS_DC_ACCESS_COUNT,accessCount);

      Table table = Table.getTable("DCSpiceworksUserMapping");
      SelectQueryImpl query = new SelectQueryImpl(table);
      // SQL COUNT on LOGIN_ID skips rows whose LOGIN_ID is null; "-" remains only if the count
      // itself comes back null.
      Column userCount = new Column("DCSpiceworksUserMapping", "LOGIN_ID").count();
      query.addSelectColumn(userCount);
      query.setCriteria(criteria);
      relationalAPI=RelationalAPI.getInstance();
      conn=relationalAPI.getConnection();
      ds=relationalAPI.executeQuery(query,conn);
      while(ds.next())
      {
        Object value = ds.getValue(1);
        if(value!=null)
        {
          dataCount = value.toString();
        }
      }
	  logger.log(Level.SEVERE,"SPICE COUNT:"+dataCount);
      spiceworksProperties.setProperty(SPICEWORKS_USER_COUNT,dataCount);
    }catch(Exception e)
    {
      SyMLogger.error(logger,sourceClass,sourceMethod,"Error: ",e);
    }finally {
      try {
        if (ds != null) {
          ds.close();
        }
        if (!conn.isClosed()) {
          conn.close();
        }
      } catch (Exception e) {
        SyMLogger.error(logger, sourceClass, "sourceMethod", "Exception when closing streams : ", e);
      }
    }
    JSONObject spiceworksJSONobj = new JSONObject();
    spiceworksJSONobj = METrackerUtil.createJSONObject(spiceworksProperties);

    generalSettingsTrackerProperties.setProperty("SPW_Setting",spiceworksJSONobj.toString());
  }
    
  
  /**
   * Builds SPW_Plugin_Setting from the plugin's enabled flag and two times from server parameters,
   * then twenty tracking values, each defaulting to "0" when its parameter is absent. The JSON is
   * stored after the catch, so a failure keeps the values read before it.
   */
  private void addDCSpicePluginSettings()
  {
    String sourceMethod="addDCSpiceSettings";
	logger.log(Level.SEVERE,"SPICE PLUGIN SETTING ME TRACKING");
    Properties spiceworksPluginProperties = new Properties();
    try
    {
	// Only the exact string "enabled" gives "Y"; everything else, including null, gives "N", so
	// this flag has no "-" state.
	String spiceworksPluginEnabledValue = "N";
      String spiceworksPluginEnabled = SyMUtil.getSyMParameter("isSpiceworksPluginEnabled");
      if (spiceworksPluginEnabled != null && !spiceworksPluginEnabled.isEmpty() && spiceworksPluginEnabled.equals("enabled")){
        spiceworksPluginEnabledValue = "Y";
      }
      spiceworksPluginProperties.setProperty("SPWPluginEnabled",spiceworksPluginEnabledValue);

	String spiceworksPluginTime = "";
	String spiceworksPluginEnabledTime = SyMUtil.getSyMParameter("SpiceworksPluginEnabledTime");
		  if(spiceworksPluginEnabledTime != null && !spiceworksPluginEnabledTime.isEmpty())
		  {
		    spiceworksPluginTime = spiceworksPluginEnabledTime;
		  }
		  spiceworksPluginProperties.setProperty("SPWPluginEnabledTime",spiceworksPluginTime);
		 // Reset so that a missing last-used time does not inherit the enabled time just written.
		 spiceworksPluginTime = "";
		String spiceworksPluginLastUsedTime = SyMUtil.getSyMParameter("SpiceworksPluginLastUsedTime");
		  if(spiceworksPluginLastUsedTime != null && !spiceworksPluginLastUsedTime.isEmpty())
		  {
		    spiceworksPluginTime = spiceworksPluginLastUsedTime;
		  }
		  spiceworksPluginProperties.setProperty("SPWPluginLastUsedTime",spiceworksPluginTime);
		  // Each block below follows one pattern: read one tracking parameter, default to "0", and
		  // copy its value into the output. The first seven drop the Count suffix on output, so
		  // SPWPluginRestartCount is written as SPWPluginRestart; the later ones keep their names.
		  Properties spiceworksAccessCount = METrackerUtil.getMETrackParams("SPWPluginLockCount");
		  String accessCount = String.valueOf(0);
		  if(!spiceworksAccessCount.isEmpty()){
			accessCount = spiceworksAccessCount.getProperty("SPWPluginLockCount");
		  }
		  spiceworksPluginProperties.setProperty("SPWPluginLock",accessCount);
		  
		  spiceworksAccessCount = METrackerUtil.getMETrackParams("SPWPluginShutdownCount");
		  accessCount = String.valueOf(0);
		  if(!spiceworksAccessCount.isEmpty()){
			accessCount = spiceworksAccessCount.getProperty("SPWPluginShutdownCount");
		  }
		  spiceworksPluginProperties.setProperty("SPWPluginShutdown",accessCount);
		  
		  spiceworksAccessCount = METrackerUtil.getMETrackParams("SPWPluginRestartCount");
		  accessCount = String.valueOf(0);
		  if(!spiceworksAccessCount.isEmpty()){
			accessCount = spiceworksAccessCount.getProperty("SPWPluginRestartCount");
		  }
		  spiceworksPluginProperties.setProperty("SPWPluginRestart",accessCount);
		  
		  spiceworksAccessCount = METrackerUtil.getMETrackParams("SPWPluginHibernateCount");
		  accessCount = String.valueOf(0);
		  if(!spiceworksAccessCount.isEmpty()){
			accessCount = spiceworksAccessCount.getProperty("SPWPluginHibernateCount");
		  }
		  spiceworksPluginProperties.setProperty("SPWPluginHibernate",accessCount);
		  
		  spiceworksAccessCount = METrackerUtil.getMETrackParams("SPWPluginRDSCount");
		  accessCount = String.valueOf(0);
		  if(!spiceworksAccessCount.isEmpty()){
			accessCount = spiceworksAccessCount.getProperty("SPWPluginRDSCount");
		  }
		  spiceworksPluginProperties.setProperty("SPWPluginRDS",accessCount);
		  
		  spiceworksAccessCount = METrackerUtil.getMETrackParams("SPWPluginChatCount");
		  accessCount = String.valueOf(0);
		  if(!spiceworksAccessCount.isEmpty()){
			accessCount = spiceworksAccessCount.getProperty("SPWPluginChatCount");
		  }
		  spiceworksPluginProperties.setProperty("SPWPluginChat",accessCount);
		  
		  spiceworksAccessCount = METrackerUtil.getMETrackParams("SPWPluginSysManagerCount");
		  accessCount = String.valueOf(0);
		  if(!spiceworksAccessCount.isEmpty()){
			accessCount = spiceworksAccessCount.getProperty("SPWPluginSysManagerCount");
		  }
		  spiceworksPluginProperties.setProperty("SPWPluginSysManager",accessCount);
		  
		  spiceworksAccessCount = METrackerUtil.getMETrackParams("SPWSDInstallCount");
		  accessCount = String.valueOf(0);
		  if(!spiceworksAccessCount.isEmpty()){
			accessCount = spiceworksAccessCount.getProperty("SPWSDInstallCount");
		  }
		  spiceworksPluginProperties.setProperty("SPWSDInstallCount",accessCount);
		  
		  spiceworksAccessCount = METrackerUtil.getMETrackParams("SPWSDInstallModifyCount");
		  accessCount = String.valueOf(0);
		  if(!spiceworksAccessCount.isEmpty()){
			accessCount = spiceworksAccessCount.getProperty("SPWSDInstallModifyCount");
		  }
		  spiceworksPluginProperties.setProperty("SPWSDInstallModifyCount",accessCount);
		  
		  spiceworksAccessCount = METrackerUtil.getMETrackParams("SPWSDUninstallCount");
		  accessCount = String.valueOf(0);
		  if(!spiceworksAccessCount.isEmpty()){
			accessCount = spiceworksAccessCount.getProperty("SPWSDUninstallCount");
		  }
		  spiceworksPluginProperties.setProperty("SPWSDUninstallCount",accessCount);
		  
		  spiceworksAccessCount = METrackerUtil.getMETrackParams("SPWSDUninstallModifyCount");
		  accessCount = String.valueOf(0);
		  if(!spiceworksAccessCount.isEmpty()){
			accessCount = spiceworksAccessCount.getProperty("SPWSDUninstallModifyCount");
		  }
		  spiceworksPluginProperties.setProperty("SPWSDUninstallModifyCount",accessCount);
		  
		  spiceworksAccessCount = METrackerUtil.getMETrackParams("SPWPatchInstallCount");
		  accessCount = String.valueOf(0);
		  if(!spiceworksAccessCount.isEmpty()){
			accessCount = spiceworksAccessCount.getProperty("SPWPatchInstallCount");
		  }
		  spiceworksPluginProperties.setProperty("SPWPatchInstallCount",accessCount);
		  
		  spiceworksAccessCount = METrackerUtil.getMETrackParams("SPWPatchInstallModifyCount");
		  accessCount = String.valueOf(0);
		  if(!spiceworksAccessCount.isEmpty()){
			accessCount = spiceworksAccessCount.getProperty("SPWPatchInstallModifyCount");
		  }
		  spiceworksPluginProperties.setProperty("SPWPatchInstallModifyCount",accessCount);		

		  spiceworksAccessCount = METrackerUtil.getMETrackParams("SPWPatchUninstallCount");
		  accessCount = String.valueOf(0);
		  if(!spiceworksAccessCount.isEmpty()){
			accessCount = spiceworksAccessCount.getProperty("SPWPatchUninstallCount");
		  }
		  spiceworksPluginProperties.setProperty("SPWPatchUninstallCount",accessCount);		

		  spiceworksAccessCount = METrackerUtil.getMETrackParams("SPWPatchUninstallModifyCount");
		  accessCount = String.valueOf(0);
		  if(!spiceworksAccessCount.isEmpty()){
			accessCount = spiceworksAccessCount.getProperty("SPWPatchUninstallModifyCount");
		  }
		  spiceworksPluginProperties.setProperty("SPWPatchUninstallModifyCount",accessCount);		

		  spiceworksAccessCount = METrackerUtil.getMETrackParams("SPWLastUsedAction");
		  accessCount = String.valueOf(0);
		  if(!spiceworksAccessCount.isEmpty()){
			accessCount = spiceworksAccessCount.getProperty("SPWLastUsedAction");
		  }
		  spiceworksPluginProperties.setProperty("SPWLastUsedAction",accessCount);		
		
		  spiceworksAccessCount = METrackerUtil.getMETrackParams("SPWPluginInstallAgentCount");
		  accessCount = String.valueOf(0);
		  if(!spiceworksAccessCount.isEmpty()){
			accessCount = spiceworksAccessCount.getProperty("SPWPluginInstallAgentCount");
		  }
		  spiceworksPluginProperties.setProperty("SPWPluginInstallAgentCount",accessCount);	
		  
		  spiceworksAccessCount = METrackerUtil.getMETrackParams("SPWPluginViewApdCount");
		  accessCount = String.valueOf(0);
		  if(!spiceworksAccessCount.isEmpty()){
			accessCount = spiceworksAccessCount.getProperty("SPWPluginViewApdCount");
		  }
		  spiceworksPluginProperties.setProperty("SPWPluginViewApdCount",accessCount);		  
		  
		  spiceworksAccessCount = METrackerUtil.getMETrackParams("SPWPluginWLanCount");
		  accessCount = String.valueOf(0);
		  if(!spiceworksAccessCount.isEmpty()){
			accessCount = spiceworksAccessCount.getProperty("SPWPluginWLanCount");
		  }
		  spiceworksPluginProperties.setProperty("SPWPluginWLanCount",accessCount);	
		  
		  spiceworksAccessCount = METrackerUtil.getMETrackParams("SPWPluginPatchScanCount");
		  accessCount = String.valueOf(0);
		  if(!spiceworksAccessCount.isEmpty()){
			accessCount = spiceworksAccessCount.getProperty("SPWPluginPatchScanCount");
		  }
		  spiceworksPluginProperties.setProperty("SPWPluginPatchScanCount",accessCount);	
    }catch(Exception e)
    {
      SyMLogger.error(logger,sourceClass,sourceMethod,"Error: ",e);
    }
    JSONObject spiceworksPluginJSONobj = new JSONObject();
    spiceworksPluginJSONobj = METrackerUtil.createJSONObject(spiceworksPluginProperties);

    generalSettingsTrackerProperties.setProperty("SPW_Plugin_Setting",spiceworksPluginJSONobj.toString());
  }

	/**
	 * Writes MailServer_Details. When SmtpConfiguration has no row, only isMailServerConfigured is
	 * written; otherwise the TLS and SMTPS flags and isAuthEnabled are added. The password column
	 * is read only to test it for null, and its value is never written; a query failure leaves the
	 * key unset.
	 */
	private void addMailServerDetails() 
	{
        JSONObject mailServerDetails = new JSONObject();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SmtpConfiguration"));
        selectQuery.addSelectColumn(new Column("SmtpConfiguration", "IS_SMTPS_ENABLED"));
        selectQuery.addSelectColumn(new Column("SmtpConfiguration", "IS_TLS_ENABLED"));
        selectQuery.addSelectColumn(new Column("SmtpConfiguration", "PASSWORD"));
        selectQuery.addSelectColumn(new Column("SmtpConfiguration", "SERVERNAME"));

        try {
            
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            // A null result and an empty result both count as not configured.
            if (dataObject == null || (dataObject != null && dataObject.isEmpty())) {
                mailServerDetails.put("isMailServerConfigured", Boolean.FALSE);
            } else {
                mailServerDetails.put("isMailServerConfigured", Boolean.TRUE);

                // getRow takes the first SmtpConfiguration row, so only one server configuration
                // is reported.
                Row mailServerRow = dataObject.getRow("SmtpConfiguration");
                String password = (String) mailServerRow.get("PASSWORD");
                String serverName = (String) mailServerRow.get("SERVERNAME");

                // A null flag column makes org.json drop that key instead of writing null.
                mailServerDetails.put("isTLSEnabled", mailServerRow.get("IS_TLS_ENABLED"));
                mailServerDetails.put("isSMTPSEnabled", mailServerRow.get("IS_SMTPS_ENABLED"));
                // Authentication counts as enabled whenever a password value exists, even an empty
                // string.
                mailServerDetails.put("isAuthEnabled", password == null ? Boolean.FALSE : Boolean.TRUE);
            }
            generalSettingsTrackerProperties.setProperty("MailServer_Details", mailServerDetails.toString());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while Fetching Mail Server Setting Tracking Details", e);
        }

    }
      
    /**
     * Copies one tracking parameter into inputProperties under its own name when
     * METrackerUtil.getMETrackParams returns any entry, and returns the same object so calls can
     * be chained. With no entry the key stays absent; for example, no ScreenShotCount entry leaves
     * ScreenShotCount out of Helpdesk_Setting.
     */
    public Properties setMeTrackPropertyValues(Properties inputProperties, String metrackParamName)
  {
    String sourceMethod = "setMeTrackPropertyValues";
    try
    {
      Properties tempProp = new Properties();
      tempProp = METrackerUtil.getMETrackParams(metrackParamName);

      // Properties rejects null, so a non-empty result that lacks this exact key throws, and the
      // catch logs it.
      if (!tempProp.isEmpty()) {
        inputProperties.setProperty(metrackParamName, tempProp.getProperty(metrackParamName));

      }
    }
    catch(Exception e) {
      SyMLogger.error(logger, this.sourceClass, sourceMethod, "Error: ", e);
    }
    return inputProperties;
  }

    /**
     * Counts the credentials visible to the first default administrator login. Credential_Details
     * is written after the catch, so it is {} when no administrator exists and otherwise holds the
     * counts put before any failure.
     */
    private void addCredentialManagerDetails() {
        JSONObject credentialJSON = new JSONObject();
        try {
            ArrayList adminIds = DCCoreUserHandler.getDefaultAdministratorRoleLoginID();
            if (!adminIds.isEmpty()) {
                DataObject credentialDO = new DCCredentialManager().getCredentialDOForUser((Long) adminIds.get(0));
                credentialJSON.put("TotalCred", DBUtil.getIteratorSize(credentialDO.getRows("Credential")));
                // ADCred and WGCred filter the same Credential rows by CREDENTIAL_TYPE 301 and
                // 302; RootCred counts domain links whose IS_ROOT is 1.
                credentialJSON.put("ADCred", DBUtil.getIteratorSize(credentialDO.getRows("Credential", new Criteria(Column.getColumn("Credential", "CREDENTIAL_TYPE"), Integer.valueOf(301), QueryConstants.EQUAL))));
                credentialJSON.put("WGCred", DBUtil.getIteratorSize(credentialDO.getRows("Credential", new Criteria(Column.getColumn("Credential", "CREDENTIAL_TYPE"), Integer.valueOf(302), QueryConstants.EQUAL))));
                credentialJSON.put("RootCred", DBUtil.getIteratorSize(credentialDO.getRows("ManagedDomainCredentialRel", new Criteria(Column.getColumn("ManagedDomainCredentialRel", "IS_ROOT"), Integer.valueOf(1), QueryConstants.EQUAL))));
                credentialJSON.put("UserCred", DBUtil.getIteratorSize(credentialDO.getRows("UserCredentialMapping", (Criteria) null)));
                // A HashSet over USER_ID gives distinct users: mappings by users 5, 5 and 9 give
                // UserCred 3 and CredCreatedUser 2.
                credentialJSON.put("CredCreatedUser", new HashSet(DBUtil.getColumnValuesAsList(credentialDO.getRows("UserCredentialMapping", (Criteria) null), "USER_ID")).size());
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in addCredentialManagerDetails", e);
        }
        generalSettingsTrackerProperties.setProperty("Credential_Details", credentialJSON.toString());
    }

    /**
     * Writes FlashMsg_Details from two update parameters. A null parameter leaves its key out, and
     * FlashMsg_Details itself is written even after a failure.
     */
    private void addFlashMessageDetails() {
        JSONObject flashMsgJSON = new JSONObject();
        try {
            flashMsgJSON.put("FlashMsgFailed", UpdatesParamUtil.getUpdParameter("FLASH_MSG_FAILED_COUNT"));
            flashMsgJSON.put("FlashMsgImgFailed", UpdatesParamUtil.getUpdParameter("FLASH_MSG_IMG_FAILED_COUNT"));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in addFlashMessageDetails", e);
        }
        generalSettingsTrackerProperties.setProperty("FlashMsg_Details", flashMsgJSON.toString());
    }
    
     /**
      * Builds SNOWPluginDetails from integration parameters (an empty string when missing) and
      * tracking counters (0 when missing). Nothing is caught here: a counter that is not an
      * integer throws NumberFormatException out to getTrackerProperties, which skips this key and
      * every later section.
      */
     public void addServiceNowPluginDetails() throws JSONException{
        JSONObject servicenowProperties =  new JSONObject();
        logger.log(Level.INFO,"METracking for Servicenow Plugin Integration");
        
        String servicenowEnabled = SolutionUtil.getInstance().getIntegrationParamsValue("SNOW_Plugin_Enabled");
        if(servicenowEnabled != null && !servicenowEnabled.isEmpty()) {
            servicenowProperties.put(SERVICENOW_PLUGIN_ENABLED, servicenowEnabled);
        } else {
            servicenowProperties.put(SERVICENOW_PLUGIN_ENABLED, "");
        }
        
        String servicenowEnabledTime = SolutionUtil.getInstance().getIntegrationParamsValue("SNOW_Plugin_Enabled_Time");
        if(servicenowEnabledTime != null && !servicenowEnabledTime.isEmpty()) {
            servicenowProperties.put(SERVICENOW_PLUGIN_ENABLED_TIME, servicenowEnabledTime);
        } else {
            servicenowProperties.put(SERVICENOW_PLUGIN_ENABLED_TIME, "");
        }
        
        // Each counter block reads one SNOW_ tracking parameter, parses it with Integer.parseInt,
        // and stores an int under the matching SERVICENOW_ constant; SNOW_RDS_Count, for example,
        // lands as SNOWRDSCount.
        Properties usersCount = METrackerUtil.getMETrackParams("SNOW_Users_Count");
        int uCount = 0;
        if(!usersCount.isEmpty()){
            uCount = Integer.parseInt(usersCount.getProperty("SNOW_Users_Count"));
        }
        servicenowProperties.put(SERVICENOW_USERS_COUNT, uCount);
        
        Properties addSDConfigCount = METrackerUtil.getMETrackParams("SNOW_Add_SWConfig_Count");
        int addSDCount = 0;
        if(!addSDConfigCount.isEmpty()){
            addSDCount = Integer.parseInt(addSDConfigCount.getProperty("SNOW_Add_SWConfig_Count"));
        }
        servicenowProperties.put(SERVICENOW_ADDSDCONFIG_COUNT, addSDCount);
        
        Properties editSDConfigCount = METrackerUtil.getMETrackParams("SNOW_Edit_SWConfig_Count");
        int editSDCount = 0;
        if(!editSDConfigCount.isEmpty()){
            editSDCount = Integer.parseInt(editSDConfigCount.getProperty("SNOW_Edit_SWConfig_Count"));
        }
        servicenowProperties.put(SERVICENOW_EDITSDCONFIG_COUNT, editSDCount);
        
        Properties shutdownCount = METrackerUtil.getMETrackParams("SNOW_Shutdown_Count");
        int shutdownOpCount = 0;
        if(!shutdownCount.isEmpty()){
            shutdownOpCount = Integer.parseInt(shutdownCount.getProperty("SNOW_Shutdown_Count"));
        }
        servicenowProperties.put(SERVICENOW_SHUTDOWN_COUNT, shutdownOpCount);
        
        Properties restartCount = METrackerUtil.getMETrackParams("SNOW_Restart_Count");
        int restartOpCount = 0;
        if(!restartCount.isEmpty()){
            restartOpCount = Integer.parseInt(restartCount.getProperty("SNOW_Restart_Count"));
        }
        servicenowProperties.put(SERVICENOW_RESTART_COUNT, restartOpCount);
        
        Properties lockCount = METrackerUtil.getMETrackParams("SNOW_Lock_Count");
        int lockOpCount = 0;
        if(!lockCount.isEmpty()){
            lockOpCount = Integer.parseInt(lockCount.getProperty("SNOW_Lock_Count"));
        }
        servicenowProperties.put(SERVICENOW_LOCK_COUNT, lockOpCount);
        
        Properties standbyCount = METrackerUtil.getMETrackParams("SNOW_StandBy_Count");
        int standbyOpCount = 0;
        if(!standbyCount.isEmpty()){
            standbyOpCount = Integer.parseInt(standbyCount.getProperty("SNOW_StandBy_Count"));
        }
        servicenowProperties.put(SERVICENOW_STANDBY_COUNT, standbyOpCount);
        
        Properties hibernateCount = METrackerUtil.getMETrackParams("SNOW_Hibernate_Count");
        int hibernateOpCount = 0;
        if(!hibernateCount.isEmpty()){
            hibernateOpCount = Integer.parseInt(hibernateCount.getProperty("SNOW_Hibernate_Count"));
        }
        servicenowProperties.put(SERVICENOW_HIBERNATE_COUNT, hibernateOpCount);
        
        Properties rdsCount = METrackerUtil.getMETrackParams("SNOW_RDS_Count");
        int rdsOpCount = 0;
        if(!rdsCount.isEmpty()){
            rdsOpCount = Integer.parseInt(rdsCount.getProperty("SNOW_RDS_Count"));
        }
        servicenowProperties.put(SERVICENOW_REMOTECONTROL_COUNT, rdsOpCount);
        
        Properties wakeOnLanCount = METrackerUtil.getMETrackParams("SNOW_WakeOnLAN_Count");
        int wakeOnLanOpCount = 0;
        if(!wakeOnLanCount.isEmpty()){
            wakeOnLanOpCount = Integer.parseInt(wakeOnLanCount.getProperty("SNOW_WakeOnLAN_Count"));
        }
        servicenowProperties.put(SERVICENOW_WAKEONLAN_COUNT, wakeOnLanOpCount);
        
        // The package sync time comes from integration parameters, like the enabled values, and is
        // "" when absent.
        String lastSWPackageSyncTime = SolutionUtil.getInstance().getIntegrationParamsValue("SNOW_SWPackage_Last_Sync_Time");
        if(lastSWPackageSyncTime != null && !lastSWPackageSyncTime.isEmpty()) {
            servicenowProperties.put(SERVICENOW_LAST_SWPACKAGE_SYNC_TIME, lastSWPackageSyncTime);
        } else {
            servicenowProperties.put(SERVICENOW_LAST_SWPACKAGE_SYNC_TIME, "");
        }
        
        // Reached only when every read above succeeded.
        generalSettingsTrackerProperties.setProperty(SERVICENOW_PLUGIN_DETAILS,servicenowProperties.toString());
    }
     
   
    /**
     * Builds ZENPluginDetails from integration parameters, the DCZendeskUserMapping row count and
     * tracking counters. Failures are logged at INFO, and the JSON is stored after the finally
     * block, so a failure part-way stores the entries put before it.
     */
    public void addZendeskPluginDetails() throws JSONException{
        JSONObject zendeskProperties = new JSONObject();
        // Stays null unless the count query returns a value; putting null makes org.json drop
        // ZENUsersCount.
        String dataCount = null;
        DataSet ds = null;
        Connection conn = null;
        logger.log(Level.INFO,"METracking for Zendesk Plugin Integration");
        
        try{
        String zendeskEnabled = SolutionUtil.getInstance().getIntegrationParamsValue("Zendesk_Plugin_Enabled");
        if(zendeskEnabled != null && !zendeskEnabled.isEmpty()) {
            zendeskProperties.put(ZENDESK_PLUGIN_ENABLED, zendeskEnabled);
        } else {
            zendeskProperties.put(ZENDESK_PLUGIN_ENABLED, "");
        }
        
        String zendeskEnabledTime = SolutionUtil.getInstance().getIntegrationParamsValue("Zendesk_Plugin_Enabled_Time");
        if(zendeskEnabledTime != null && !zendeskEnabledTime.isEmpty()) {
            zendeskProperties.put(ZENDESK_PLUGIN_ENABLED_TIME, zendeskEnabledTime);
        } else {
            zendeskProperties.put(ZENDESK_PLUGIN_ENABLED_TIME, "");
        }
        
        Table table = Table.getTable("DCZendeskUserMapping");
        SelectQueryImpl query = new SelectQueryImpl(table);
        Column userCount = new Column("DCZendeskUserMapping", "LOGIN_ID").count();
        query.addSelectColumn(userCount);
        RelationalAPI relationalAPI=RelationalAPI.getInstance();
        conn=relationalAPI.getConnection();
        ds=relationalAPI.executeQuery(query,conn);
        while(ds.next())
        {
        Object value = ds.getValue(1);
        if(value!=null)
        {
          dataCount = value.toString();
        }
        }
        // Unlike the counters below, the user count is stored as a string, such as "3".
        zendeskProperties.put(ZENDESK_USERS_COUNT, dataCount);
        
        // Counters are parsed as int and default to 0 when the tracking parameter is absent; a
        // non-integer value throws, is caught below, and leaves all later counters out.
        Properties installSDConfigCount = METrackerUtil.getMETrackParams("Zendesk_InstallNew_SWConfig_Count");
        int installSDCount = 0;
        if(!installSDConfigCount.isEmpty()){
            installSDCount = Integer.parseInt(installSDConfigCount.getProperty("Zendesk_InstallNew_SWConfig_Count"));
        }
        zendeskProperties.put(ZENDESK_INSTALL_SDCONFIG_COUNT, installSDCount);     
         
        
        Properties installModifySDConfigCount = METrackerUtil.getMETrackParams("Zendesk_InstallModify_SWConfig_Count");
        int installModifySDCount = 0;
        if(!installModifySDConfigCount.isEmpty()){
            installModifySDCount = Integer.parseInt(installModifySDConfigCount.getProperty("Zendesk_InstallModify_SWConfig_Count"));
        }
        zendeskProperties.put(ZENDESK_INSTALLMODIFY_SDCONFIG_COUNT, installModifySDCount);
        
        Properties unInstallSDConfigCount = METrackerUtil.getMETrackParams("Zendesk_UninstallNew_SWConfig_Count");
        int unInstallSDCount = 0;
        if(!unInstallSDConfigCount.isEmpty()){
            unInstallSDCount = Integer.parseInt(unInstallSDConfigCount.getProperty("Zendesk_UninstallNew_SWConfig_Count"));
        }
        zendeskProperties.put(ZENDESK_UNINSATLL_SDCONFIG_COUNT, unInstallSDCount); 
        
        Properties unInstallModifySDConfigCount = METrackerUtil.getMETrackParams("Zendesk_UninstallModify_SWConfig_Count");
        int unInstallModifySDCount = 0;
        if(!unInstallModifySDConfigCount.isEmpty()){
            unInstallModifySDCount = Integer.parseInt(unInstallModifySDConfigCount.getProperty("Zendesk_UninstallModify_SWConfig_Count"));
        }
        zendeskProperties.put(ZENDESK_UNINSTALLMODIFY_SDCONFIG_COUNT, unInstallModifySDCount); 
        
        Properties shutdownCount = METrackerUtil.getMETrackParams("Zendesk_Shutdown_Count");
        int shutdownOpCount = 0;
        if(!shutdownCount.isEmpty()){
            shutdownOpCount = Integer.parseInt(shutdownCount.getProperty("Zendesk_Shutdown_Count"));
        }
        zendeskProperties.put(ZENDESK_SHUTDOWN_COUNT, shutdownOpCount);
        
        Properties restartCount = METrackerUtil.getMETrackParams("Zendesk_Restart_Count");
        int restartOpCount = 0;
        if(!restartCount.isEmpty()){
            restartOpCount = Integer.parseInt(restartCount.getProperty("Zendesk_Restart_Count"));
        }
        zendeskProperties.put(ZENDESK_RESTART_COUNT, restartOpCount);
        
        Properties lockCount = METrackerUtil.getMETrackParams("Zendesk_Lock_Count");
        int lockOpCount = 0;
        if(!lockCount.isEmpty()){
            lockOpCount = Integer.parseInt(lockCount.getProperty("Zendesk_Lock_Count"));
        }
        zendeskProperties.put(ZENDESK_LOCK_COUNT, lockOpCount);
        
        Properties standbyCount = METrackerUtil.getMETrackParams("Zendesk_StandBy_Count");
        int standbyOpCount = 0;
        if(!standbyCount.isEmpty()){
            standbyOpCount = Integer.parseInt(standbyCount.getProperty("Zendesk_StandBy_Count"));
        }
        zendeskProperties.put(ZENDESK_STANDBY_COUNT, standbyOpCount);
        
        Properties hibernateCount = METrackerUtil.getMETrackParams("Zendesk_Hibernate_Count");
        int hibernateOpCount = 0;
        if(!hibernateCount.isEmpty()){
            hibernateOpCount = Integer.parseInt(hibernateCount.getProperty("Zendesk_Hibernate_Count"));
        }
        zendeskProperties.put(ZENDESK_HIBERNATE_COUNT, hibernateOpCount);
        
        Properties rdsCount = METrackerUtil.getMETrackParams("Zendesk_RDS_Count");
        int rdsOpCount = 0;
        if(!rdsCount.isEmpty()){
            rdsOpCount = Integer.parseInt(rdsCount.getProperty("Zendesk_RDS_Count"));
        }
        zendeskProperties.put(ZENDESK_REMOTECONTROL_COUNT, rdsOpCount);
        
        Properties wakeOnLanCount = METrackerUtil.getMETrackParams("Zendesk_WakeOnLAN_Count");
        int wakeOnLanOpCount = 0;
        if(!wakeOnLanCount.isEmpty()){
            wakeOnLanOpCount = Integer.parseInt(wakeOnLanCount.getProperty("Zendesk_WakeOnLAN_Count"));
        }
        zendeskProperties.put(ZENDESK_WAKEONLAN_COUNT, wakeOnLanOpCount);
        }
        catch (Exception e) {
            logger.log(Level.INFO,"Exception occured Zendesk Integration METracking details :"+e);
        }finally {
            try {
            if (ds != null) {
                ds.close();
            }
            if (!conn.isClosed()) {
                conn.close();
            }
            } catch (Exception e) {
                SyMLogger.error(logger, sourceClass, "sourceMethod", "Exception when closing streams : ", e);
            }
        }
        generalSettingsTrackerProperties.setProperty("ZENPluginDetails",zendeskProperties.toString());
        
    }

    /**
     * Builds JiraPluginDetails in the same way as the ZEN section, except that the JiraCredentials
     * count becomes a settings flag and the user count comes from a tracking counter. The JSON is
     * stored after the finally block, so a failure keeps the entries put before it.
     */
    public void addJiraPluginDetails() {
        JSONObject jiraObject = new JSONObject();
        DataSet ds = null;
        Connection conn = null;       
        logger.log(Level.INFO, "METracking for Jira Plugin Integration");
        try {
            String jiraEnabled = SolutionUtil.getInstance().getIntegrationParamsValue("Jira_Plugin_Enabled");
            if (jiraEnabled != null && !jiraEnabled.isEmpty()) {
                jiraObject.put(JIRA_PLUGIN_ENABLED, jiraEnabled);
            } else {
                jiraObject.put(JIRA_PLUGIN_ENABLED, "");
            }
            String jiraEnabledTime = SolutionUtil.getInstance().getIntegrationParamsValue("Jira_Plugin_Enabled_Time");
            if (jiraEnabledTime != null && !jiraEnabledTime.isEmpty()) {
                jiraObject.put(JIRA_PLUGIN_ENABLED_TIME, jiraEnabledTime);
            } else {
                jiraObject.put(JIRA_PLUGIN_ENABLED_TIME, "");
            }

            int dataCount = 0;
            Table table = Table.getTable("JiraCredentials");
            SelectQueryImpl query = new SelectQueryImpl(table);
            Column integCount = new Column("JiraCredentials", "LOGIN_ID").count();
            query.addSelectColumn(integCount);
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            conn = relationalAPI.getConnection();
            ds = relationalAPI.executeQuery(query, conn);
            while (ds.next()) {
                Object value = ds.getValue(1);
                if (value != null) {
                    dataCount = Integer.parseInt(value.toString());
                }
            }

            // Any credential row gives "true" and none gives ""; 2 rows give JiraSettingsEnabled
            // "true".
            if (dataCount != 0) {
                jiraObject.put(JIRA_SETTINGS_ENABLED, "true");
            } else {
                jiraObject.put(JIRA_SETTINGS_ENABLED, "");
            }

            Properties installSDConfigCount = METrackerUtil.getMETrackParams("Jira_InstallNew_SWConfig_Count");
            int installSDCount = 0;
            if (!installSDConfigCount.isEmpty()) {
                installSDCount = Integer.parseInt(installSDConfigCount.getProperty("Jira_InstallNew_SWConfig_Count"));
            }
            jiraObject.put(JIRA_INSTALL_SDCONFIG_COUNT, installSDCount);

            Properties installModifySDConfigCount = METrackerUtil.getMETrackParams("Jira_InstallModify_SWConfig_Count");
            int installModifySDCount = 0;
            if (!installModifySDConfigCount.isEmpty()) {
                installModifySDCount = Integer.parseInt(installModifySDConfigCount.getProperty("Jira_InstallModify_SWConfig_Count"));
            }
            jiraObject.put(JIRA_INSTALLMODIFY_SDCONFIG_COUNT, installModifySDCount);

            Properties unInstallSDConfigCount = METrackerUtil.getMETrackParams("Jira_UninstallNew_SWConfig_Count");
            int unInstallSDCount = 0;
            if (!unInstallSDConfigCount.isEmpty()) {
                unInstallSDCount = Integer.parseInt(unInstallSDConfigCount.getProperty("Jira_UninstallNew_SWConfig_Count"));
            }
            jiraObject.put(JIRA_UNINSATLL_SDCONFIG_COUNT, unInstallSDCount);

            Properties unInstallModifySDConfigCount = METrackerUtil.getMETrackParams("Jira_UninstallModify_SWConfig_Count");
            int unInstallModifySDCount = 0;
            if (!unInstallModifySDConfigCount.isEmpty()) {
                unInstallModifySDCount = Integer.parseInt(unInstallModifySDConfigCount.getProperty("Jira_UninstallModify_SWConfig_Count"));
            }
            jiraObject.put(JIRA_UNINSTALLMODIFY_SDCONFIG_COUNT, unInstallModifySDCount);

            Properties shutdownCount = METrackerUtil.getMETrackParams("Jira_Shutdown_Count");
            int shutdownOpCount = 0;
            if (!shutdownCount.isEmpty()) {
                shutdownOpCount = Integer.parseInt(shutdownCount.getProperty("Jira_Shutdown_Count"));
            }
            jiraObject.put(JIRA_SHUTDOWN_COUNT, shutdownOpCount);

            Properties restartCount = METrackerUtil.getMETrackParams("Jira_Restart_Count");
            int restartOpCount = 0;
            if (!restartCount.isEmpty()) {
                restartOpCount = Integer.parseInt(restartCount.getProperty("Jira_Restart_Count"));
            }
            jiraObject.put(JIRA_RESTART_COUNT, restartOpCount);

            Properties lockCount = METrackerUtil.getMETrackParams("Jira_Lock_Count");
            int lockOpCount = 0;
            if (!lockCount.isEmpty()) {
                lockOpCount = Integer.parseInt(lockCount.getProperty("Jira_Lock_Count"));
            }
            jiraObject.put(JIRA_LOCK_COUNT, lockOpCount);

            Properties standbyCount = METrackerUtil.getMETrackParams("Jira_StandBy_Count");
            int standbyOpCount = 0;
            if (!standbyCount.isEmpty()) {
                standbyOpCount = Integer.parseInt(standbyCount.getProperty("Jira_StandBy_Count"));
            }
            jiraObject.put(JIRA_STANDBY_COUNT, standbyOpCount);

            Properties hibernateCount = METrackerUtil.getMETrackParams("Jira_Hibernate_Count");
            int hibernateOpCount = 0;
            if (!hibernateCount.isEmpty()) {
                hibernateOpCount = Integer.parseInt(hibernateCount.getProperty("Jira_Hibernate_Count"));
            }
            jiraObject.put(JIRA_HIBERNATE_COUNT, hibernateOpCount);

            Properties rdsCount = METrackerUtil.getMETrackParams("Jira_RDS_Count");
            int rdsOpCount = 0;
            if (!rdsCount.isEmpty()) {
                rdsOpCount = Integer.parseInt(rdsCount.getProperty("Jira_RDS_Count"));
            }
            jiraObject.put(JIRA_REMOTECONTROL_COUNT, rdsOpCount);

            Properties wakeOnLanCount = METrackerUtil.getMETrackParams("Jira_WakeOnLAN_Count");
            int wakeOnLanOpCount = 0;
            if (!wakeOnLanCount.isEmpty()) {
                wakeOnLanOpCount = Integer.parseInt(wakeOnLanCount.getProperty("Jira_WakeOnLAN_Count"));
            }
            jiraObject.put(JIRA_WAKEONLAN_COUNT, wakeOnLanOpCount);

            Properties iframeCount = METrackerUtil.getMETrackParams("Jira_Iframe_Access_Count");
            int iframeOpCount = 0;
            if (!iframeCount.isEmpty()) {
                iframeOpCount = Integer.parseInt(iframeCount.getProperty("Jira_Iframe_Access_Count"));
            }
            jiraObject.put(JIRA_IFRAME_ACCESS_COUNT, iframeOpCount);

            Properties usersPropCount = METrackerUtil.getMETrackParams("Jira_Users_Count");
            int usersCount = 0;
            if (!usersPropCount.isEmpty()) {
                usersCount = Integer.parseInt(usersPropCount.getProperty("Jira_Users_Count"));
            }
            jiraObject.put(JIRA_USERS_COUNT, usersCount);

            Properties sysManageCount = METrackerUtil.getMETrackParams("Jira_SystemManager_Count");
            int sysManageOpCount = 0;
            if (!sysManageCount.isEmpty()) {
                sysManageOpCount = Integer.parseInt(sysManageCount.getProperty("Jira_SystemManager_Count"));
            }
            jiraObject.put(JIRA_SYSTEM_MANAGER_COUNT, sysManageOpCount);

            // The last access time and last invoked action stay strings and default to "" instead
            // of 0.
            Properties jiraLastAccessTime = METrackerUtil.getMETrackParams("Jira_LastAccess_Time");
            String lastAccessTime = "";
            if (!jiraLastAccessTime.isEmpty()) {
                lastAccessTime = jiraLastAccessTime.getProperty("Jira_LastAccess_Time");
            }
            jiraObject.put(JIRA_LAST_ACCESS_TIME, lastAccessTime);

            Properties jiraLastInvokedAction = METrackerUtil.getMETrackParams("Jira_LastInvoked_Action");
            String lastInvokedAction = "";
            if (!jiraLastInvokedAction.isEmpty()) {
                lastInvokedAction = jiraLastInvokedAction.getProperty("Jira_LastInvoked_Action");
            }
            jiraObject.put(JIRA_LAST_INVOKED_ACTION, lastInvokedAction);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception occured Jira Integration METracking details :" + e);
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (!conn.isClosed()) {
                    conn.close();
                }
            } catch (Exception e) {
                SyMLogger.error(logger, sourceClass, "sourceMethod", "Exception when closing streams : ", e);
            }
        }
        generalSettingsTrackerProperties.setProperty(JIRA_PLUGIN_DETAILS, jiraObject.toString());

    }

    /**
     * Wraps every THREADPOOL_ tracking parameter, as collected by
     * METrackerUtil.getMETrackParamsStartsWith, in an outer object, so the stored value looks like
     * {"Threadpool_Usage_Details":{...}}. Exceptions pass up and skip the later sections.
     */
    private void addTemporaryUsageData() throws JSONException {
        JSONObject temporaryThreadandQDataDetails = new JSONObject();
        JSONObject threadPoolUsageData = METrackerUtil.getMETrackParamsStartsWith("THREADPOOL_");
        temporaryThreadandQDataDetails.put(THREADPOOL_USAGE_DATA, threadPoolUsageData);
        generalSettingsTrackerProperties.setProperty(THREADPOOL_USAGE_DATA, temporaryThreadandQDataDetails.toString());
    }

    /**
     * Builds QueueDetails. The queue addition-time data is read on both branches. enableRedis then
     * chooses between error and per-queue count data (after QueueDataMETracking.updateDB) or a
     * disabled message with the installation status. Exceptions pass up to getTrackerProperties.
     */
    private void addRedisDetails() throws Exception {
        // parseBoolean maps a missing parameter to false, so an unset enableRedis takes the
        // disabled branch.
        boolean isRedisEnabled = Boolean.parseBoolean(SyMUtil.getSyMParameter("enableRedis"));
        JSONObject redisDetails = new JSONObject();
        JSONArray redisQPostTimeDetails = addQueueDataPostTimeData();
        // An empty array is replaced by a fixed message string, so the key is present in both
        // cases but holds either text or an array.
        if (redisQPostTimeDetails.length()==0) {
            redisDetails.put(REDISQ_ADDITION_TIME_EXCEED_DATA, "Execution Time is below the threshold data");
        } else {
            redisDetails.put(REDISQ_ADDITION_TIME_EXCEED_DATA, redisQPostTimeDetails);
        }
        if (isRedisEnabled) {

            // updateDB runs first, before the error and per-queue reads on the next lines.
            QueueDataMETracking.updateDB();
            redisDetails.put(REDIS_ERROR_DETAILS, RedisErrorTracker.getRedisConnectionsErrors());
            redisDetails.put(REDISQ_ADDITION_COUNT_DATA, QueueDataMETracking.getRedisQueueDetailsJSON());
        } else {
            String installationStatus = SyMUtil.getServerParameter("redisInstallationStatus");
            redisDetails.put(REDIS_DISABLED, "Redis Disabled");
            // A null installation status makes org.json drop REDIS_INSTALLATION_STATUS, leaving
            // only the disabled message.
            redisDetails.put(REDIS_INSTALLATION_STATUS, installationStatus);

        }

        generalSettingsTrackerProperties.setProperty(QUEUE_DETAILS, redisDetails.toString());
    }

    /**
     * Copies each entry of QueueDataMETracking.getQueueDataDetails into a JSONArray in list order.
     * The result is empty when no entry was recorded, and addRedisDetails turns that into its
     * message.
     */
    private JSONArray addQueueDataPostTimeData() throws JSONException {
        logger.log(Level.INFO, "DATA FOR QUEUE DATA PROCESSING HAS STARTED");
        QueueDataMETracking.getInstance();
        // The returned collection is cast to LinkedList, and its elements are taken as JSONObject.
        LinkedList qData = (LinkedList) QueueDataMETracking.getQueueDataDetails();
        JSONArray qJsonArray = new JSONArray();
        for (ListIterator < JSONObject > listIterator = qData.listIterator(); listIterator.hasNext();) {
            JSONObject qDataJSON = listIterator.next();
            qJsonArray.put(qDataJSON);
        }
        logger.log(Level.INFO, "DATA FOR QUEUE DATA :" + qJsonArray);

        return qJsonArray;

    }
  
    /**
     * Builds SilentUpdateDetails from the tracker properties of METrackerSilentUpdateImpl.
     * Per-QPPM detail objects and id lists are narrowed to the ids from getLatest3QPPMUniqueIds,
     * while each TotlCunt entry is copied unfiltered; alert entries come from
     * customer-specific.props. The JSON is stored after the catch, so a failure keeps the entries
     * put before it.
     */
    private void addSilentUpdateDetails(){
        JSONObject dcTrackJson = new JSONObject();
        try{
            MEDMTracker silentUpdateImpl = new METrackerSilentUpdateImpl();
            Properties dmSilentUpdateProps = silentUpdateImpl.getTrackerProperties();
			
			ArrayList<String> latest3QPPMUniqueIds = SilentUpdateHelper.getInstance().getLatest3QPPMUniqueIds();
            
            dcTrackJson.put("SUAutoApproveEnabled", dmSilentUpdateProps.get("SUAutoApproveEnabled"));
            dcTrackJson.put("SUExportFailReq", dmSilentUpdateProps.get("SUExportFailReq"));
            // Each detail value is a JSON string parsed afresh; a missing property makes toString
            // throw on null, which ends the section with the entries added so far.
            dcTrackJson.put("QPPMDownldFailDtls", swapSpecifiedKeysValue(new JSONObject(dmSilentUpdateProps.get("QPPMDownldFailDtls").toString()),latest3QPPMUniqueIds));
			dcTrackJson.put("QPPMDownldFailDtlsTotlCunt", dmSilentUpdateProps.get("QPPMDownldFailDtlsTotlCunt"));
            dcTrackJson.put("DynamicCheckerDownldFailDtls", swapSpecifiedKeysValue(new JSONObject(dmSilentUpdateProps.get("DynamicCheckerDownldFailDtls").toString()),latest3QPPMUniqueIds));
			dcTrackJson.put("DynamicCheckerDownldFailDtlsTotlCunt", dmSilentUpdateProps.get("DynamicCheckerDownldFailDtlsTotlCunt"));
            dcTrackJson.put("SUReminderMELatter", swapSpecifiedKeysValue(new JSONObject(dmSilentUpdateProps.get("SUReminderMELatter").toString()),latest3QPPMUniqueIds));
			dcTrackJson.put("SUReminderMELatterTotlCunt", dmSilentUpdateProps.get("SUReminderMELatterTotlCunt"));
            // The ignore and dismiss values are JSON arrays of ids, so they are filtered with
            // swapSpecifiedKeys instead of the object version.
            dcTrackJson.put("SUIgnoreTheQPPMs",swapSpecifiedKeys(new JSONArray(dmSilentUpdateProps.get("SUIgnoreTheQPPMs").toString()),latest3QPPMUniqueIds));
			dcTrackJson.put("SUIgnoreTheQPPMsTotlCunt", dmSilentUpdateProps.get("SUIgnoreTheQPPMsTotlCunt"));
            
            dcTrackJson.put("SUDismissQPPMs", swapSpecifiedKeys(new JSONArray(dmSilentUpdateProps.get("SUDismissQPPMs").toString()),latest3QPPMUniqueIds));
			dcTrackJson.put("SUDismissQPPMsTotlCunt", dmSilentUpdateProps.get("SUDismissQPPMsTotlCunt"));
			
			JSONObject isAlertMsgShowed = new JSONObject();
			Properties customerConfigProps = FileAccessUtil.readProperties(SilentUpdateHelper.getInstance().getSilentUpdateUserConfPath()+File.separator+"customer-specific.props");
			Enumeration<Object> keys = customerConfigProps.keys();
			String key;
			String uniqueId;
			int isAlertShowedCount = 0;
			while (keys.hasMoreElements()) {
				key = keys.nextElement().toString();
				// isAlertShowedCount counts every AlertMsgShownTrack. key, but the JSON keeps only
				// the latest ids: keys for a, b, c and d with latest ids [a, c] give a count of 4
				// and entries for a and c.
				if(key.startsWith("AlertMsgShownTrack.")){
					isAlertShowedCount++;
					// The id is the text after the prefix, so "AlertMsgShownTrack.x1" gives "x1".
					uniqueId = key.substring("AlertMsgShownTrack.".length());
					if(latest3QPPMUniqueIds.contains(uniqueId)){
						isAlertMsgShowed.put(uniqueId, customerConfigProps.get(key));
					}
				}
			}
			
			dcTrackJson.put(SU_ALERT_MSG_SHOWED_QPPMS,isAlertMsgShowed);
			dcTrackJson.put(SU_ALERT_MSG_SHOWED_QPPMS_TOTLCUNT,isAlertShowedCount);
			
        }catch(Exception e){
            SyMLogger.error(logger,sourceClass,"addSilentUpdateDetails","Exception occurred while update SilentUpdate tracking details : ", e);
        }
        // Hashtable put stores the string just as setProperty would, and the key is written even
        // after a failure.
        generalSettingsTrackerProperties.put("SilentUpdateDetails", dcTrackJson.toString());
    }
    
        /**
         * Keeps only the listed keys that the source object has, with their values; source {a:1,
         * b:2, c:3} with keys [a, c, x] gives {a:1, c:3}.
         */
        private JSONObject swapSpecifiedKeysValue(JSONObject sourceJson, ArrayList<String> keys) throws Exception{
		JSONObject destinationJson = new JSONObject();
		for(String key:keys){
			if(sourceJson.has(key)){
				destinationJson.put(key,sourceJson.get(key));
			}
		}
		return destinationJson;
	}
	/**
	 * Keeps the array elements whose string form is one of the keys, in array order and with
	 * repeats kept; ["a","b","a"] with keys [a] gives ["a","a"]. Numbers match by their text, so 5
	 * matches "5".
	 */
	private JSONArray swapSpecifiedKeys(JSONArray sourceJsonArray, ArrayList<String> keys) throws Exception{
		JSONArray destinationJson = new JSONArray();
		int len = sourceJsonArray.length();
		String key;
		for(int i=0;i<len;i++){
			key = sourceJsonArray.get(i).toString();
			if(keys.contains(key)){
				destinationJson.put(key);
			}
		}
		return destinationJson;
	}
    /**
     * Runs two queries on one connection. The first counts columns per table from
     * ColumnDetailsExtn, joined through ColumnDetails to TableDetails; the second finds the base
     * type of each custom data type. Both keys are set only after both queries succeed, and any
     * failure is logged without the exception and leaves both out.
     */
    private JSONObject addCustomColumnDetails(){
        JSONObject customColumnJSON = new JSONObject();
        RelationalAPI relationalAPI=null;
        Connection connection=null;
        DataSet dataSet=null;
        try{
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ColumnDetailsExtn"));
        Join columnDetailsJoin=new Join("ColumnDetailsExtn","ColumnDetails",new String[]{"COLUMN_ID"},new String[]{"COLUMN_ID"},
                Join.INNER_JOIN);
        Join tableDetailsJoin = new Join("ColumnDetails","TableDetails",new String[]{"TABLE_ID"},new String[]{"TABLE_ID"}
                ,Join.INNER_JOIN);
        Column columnIdCol = Column.getColumn("ColumnDetails","COLUMN_ID");
        Column tableIdCol = Column.getColumn("TableDetails","TABLE_ID");
        Column tableNameCol = Column.getColumn("TableDetails","TABLE_NAME");
        List groupByColumns = new ArrayList();
        groupByColumns.add(tableIdCol);
        groupByColumns.add(tableNameCol);
        // Grouping on TABLE_ID and TABLE_NAME gives one count per table; results are keyed by
        // name, so two tables sharing a name would keep the later count.
        GroupByClause groupByClause= new GroupByClause(groupByColumns);
        selectQuery.addJoin(columnDetailsJoin);
        selectQuery.addJoin(tableDetailsJoin);
        selectQuery.addSelectColumn(columnIdCol.count());
        selectQuery.addSelectColumn(tableNameCol);
        selectQuery.setGroupByClause(groupByClause);
        relationalAPI=RelationalAPI.getInstance();
        connection=relationalAPI.getConnection();
        dataSet = relationalAPI.executeQuery(selectQuery,connection);
        while(dataSet.next()){
            Integer count = (Integer) dataSet.getValue(1);
            String tableName = (String) dataSet.getValue(2);
            customColumnJSON.put(tableName,count);

        }
            // The second query reuses the open connection and the dataSet variable.
            selectQuery = new SelectQueryImpl(Table.getTable("CustomDataType"));
            selectQuery.addSelectColumn(Column.getColumn("CustomDataType","CUSTOMDATATYPE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CustomDataType","DATATYPE"));
            dataSet = relationalAPI.executeQuery(selectQuery,connection);
            JSONObject dataTypeJSON = new JSONObject();
            while(dataSet.next()){
                String dataType = (String) dataSet.getValue(2);
                // Each custom type name is keyed to the base type that DataTypeManager reports for
                // it; a repeated name keeps the later value.
                DataTypeDefinition dt = DataTypeManager.getDataType(dataType);
                String baseTye = dt.getBaseType();
                dataTypeJSON.put(dataType,baseTye);
            }
            generalSettingsTrackerProperties.setProperty("CustomColumnDetails",customColumnJSON.toString());
            generalSettingsTrackerProperties.setProperty("CustomDataTypeDetails",dataTypeJSON.toString());
        }catch(Exception ex){
            logger.log(Level.SEVERE,"Caught Exception while fetching ME Track Details for CustomColumn");
        }finally{
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (connection != null) {
                    connection.close();
                }
            }catch (Exception e){
                logger.log(Level.SEVERE,"Exception while closing Connections for Custom COlumn",e);
            }
        }
        return customColumnJSON;
    }
    
    /**
     * Builds BillingDetails from the customer, plan-cycle and bill-download figures of
     * BillingMEDCTracking, then BillingCurrencyUsed from its currency details. Both sit in one
     * try, so the currency key is written only after BillingDetails, and org.json drops a missing
     * figure rather than storing null.
     */
    private void addBillingUsage(){
        try {
            logger.log(Level.INFO,"METracking for Billing");
            JSONObject billingJson= new JSONObject();
            BillingMEDCTracking handler = new BillingMEDCTracking();
            Properties properties=handler.getCustomerMappedDetails();
            billingJson.put("CurrentCustomersAssociated", properties.get("CurrentCustomersAssociated"));
            billingJson.put("TotalCustomersAssociated",properties.get("TotalCustomersAssociated"));
            
            // The properties variable is reused for the plan and billing-cycle figures; the
            // customer figures have already been copied.
            properties=handler.getPlanAndCycleDetails();
            billingJson.put("ServicePlanCount",properties.get("ServicePlanCount"));
            billingJson.put("Monthly",properties.get("Monthly"));
            billingJson.put("Quarterly",properties.get("Quarterly"));
            billingJson.put("Half-Yearly",properties.get("Half-Yearly"));
            billingJson.put("Yearly",properties.get("Yearly"));
            billingJson.put("ConsolidatedBillDownloads",handler.getConsolidatedBillDownloadsCount());
            generalSettingsTrackerProperties.setProperty("BillingDetails", billingJson.toString());
            
            generalSettingsTrackerProperties.setProperty("BillingCurrencyUsed", handler.getCurrencyDetails().toString());
            logger.log(Level.INFO,"addBillingUsage Executed");
            
        } catch (Exception e) {
            SyMLogger.error(logger,sourceClass,"trackCustomerBillingUsageCount","Exception : ",e);
        }
    }
}
