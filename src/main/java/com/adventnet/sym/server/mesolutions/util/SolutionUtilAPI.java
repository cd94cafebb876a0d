/*
 * Declares the contract for an integration helper and has no behaviour of its own. Boolean queries
 * report which integration modes and options are on, getters return stored settings as strings,
 * and update, add and post methods change settings or push data to the integrated server. Server
 * settings are read and written either as a DataObject and Row or as Properties keyed by domain
 * name. Several methods declare checked exceptions, so callers of those must catch or rethrow
 * Exception or SyMException.
 */
package com.adventnet.sym.server.mesolutions.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.queue.DCQueueData;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;

public interface SolutionUtilAPI 
{
 public boolean isSWDIntegrationMode();
 public boolean isHTRIntegrationMode();	
 public boolean isDisableSWNotifyScan();
 public boolean isRDSIntegrationMode();	
 public boolean isAssetDelIntegrationMode();
 public boolean isSDPXMLPOSTStopped();
 public String getAssetDelValue();
 public String getPostOwner();
 public String getSWTypePostingtoSDPOD();
 public String getTemplateConfig();
 public String getLastSWTypeUpdateTime();	
 public boolean isMDMAssetDelIntegrationMode();
 public String getMDMAssetDelValue();
 public String getMDMPostOwner();
 public boolean removeSDPLinkEnabled();
 public void addInstallCert(String i_productName) throws Exception;	
 public boolean isTemplateConfigMode();
 public void setRemoveSDPLink(Boolean enabled);
 /**
  * Two overloads update server details: this one takes each field separately, including the
  * integration-mode flag and logon URL, while the next takes them bundled in one Properties
  * object; both may throw Exception.
  */
 public void updateServerDetails(String sdpServerName, String sdpServerHTTPPort, String sdpServerHTTPSPort, String temp, boolean sdpIntegrationMode, String logonUrl) throws Exception;
 public void updateServerDetails(Properties serverProps) throws Exception;
 public  String validateKey(String i_managedKey, String i_machineName);
 public void addOrUpdateServerSettings(String domainName, Properties prop) throws SyMException;
 /**
  * Takes an existing settings Row plus a domain name and Properties and returns a Row; the
  * declaration does not fix whether the returned Row is the one passed in.
  */
 public Row constructServerSettingsRow(Row serverSettings, String domainName, Properties psProps) throws Exception;
 /**
  * The no-argument form returns a DataObject and throws Exception, unlike
  * getServerSettings(String), which returns Properties for one domain and throws only
  * SyMException.
  */
 public DataObject getServerSettings() throws Exception;
 public void updatePasswordRule();
 public void updateSDPPropertyForTracking();
 public void addOrUpdatePluginParams(String paramName, String paramValue);
 public void updateColumnTrimStatusForPulgin(String attributeName);
 public void addSDPInvPostQueue(DCQueueData dcQueuedata);
 public String updateDCServerDetailsToSDP(String sdpServerName, String sdpServerHTTPPort)throws Exception;
 /**
  * Returns a raw HashMap, so callers cast entries themselves; the same holds for the raw HashMap
  * and Map parameters and results elsewhere in this interface.
  */
 public HashMap getHowToAccessDC();
 public String encodeParameter(String i_param);
 public boolean getResponseStatus(String i_url);
 public void getStatusProps(String statusAPIUrl, Properties reqProps);
 public boolean isAuthuKeyAvailable();
 public void doAccessLogTicketEntries(Properties auk_Prop,boolean ismsp);
 public void doAccessLogEntries(HashMap map,boolean ismsp); 
 public void addWorklogEnrtyToSDP(HashMap hm, HashMap scddetail);
 public void addRDSHistoryToSDP(HashMap hm, HashMap scddetail) throws Exception;
 public void postDCLicenseToSDP();
 public void addOrUpdatePostTable(Long startTime,String taskStatus,Boolean showServiceDeskTicket,Boolean sendAccessLogs,Boolean doNotAuthenticate);
 public void updateSkipAuthentiationValue(Boolean skipLogonPage);
 public void updateHelpDeskVideoFileDetails(String customerId, Long lastModified);
 public String getVideoFileID(String customerId);
 public void DeleteHelpDeskOlderVideos();
 public void updateInvalertConsent(String customerID, Long vmid, Long resID);	
 public boolean isSDPODIntegrationMode();
 public boolean isAEIntegrationMode(); 
 /**
  * Overloaded with setIntegrationMode(boolean): this form takes a boxed Boolean, which may be
  * null, plus a logon URL, while the other takes a primitive flag only.
  */
 public void setIntegrationMode(Boolean isSDPIntegrationMode, String logonUrl);
 public void updateIntegrationParameter(String paramName, String paramTo);
 public Properties getServerSettings(String domainName)throws SyMException ;
 public boolean isJssecacertsCreation(String sdpServerName, String logonUrl);
 public DataObject getServerSettingsDO(String domainName) throws Exception;
 public String getSDPPropertyForTracking();
 public boolean getSDPIntegrationMode();
 public boolean isIntegrationMode();
 public String getBuildNumberFromSDP()throws Exception;
 public String getSDPBuildNumber()throws Exception;
 public boolean isInvIntegrationMode();
 public boolean isMDMInvIntegrationMode();
 public boolean getIntegrationParams(String paramName);
 public String getIntegrationParamsValue(String paramName);
 public Map getValidationResultMap(String validationParameter);
 public boolean isIframeIntegrationModeEnabled();
 public String getProductAppName(String productCode);
 public boolean getLeftTreeOption(String nodeUrl,boolean defaultValue);
 public void setIntegrationMode(boolean isSDPODIntegration);
 public boolean isProhibitIntegrationMode();
 public boolean isInvHTRIntegrationMode();
 public boolean isProductNew(String appName);
 public JSONArray getIntegratedAppsProtocol(); 
}
