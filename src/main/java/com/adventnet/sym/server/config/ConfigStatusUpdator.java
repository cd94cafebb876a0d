/*
 * Records status that agents report for configurations, patches, announcements and system tools
 * into history tables and the collection-to-resource table. Most entry points take a DataObject of
 * AgentParams rows, and convertDOToProps groups them into one Properties per AGENT_PARAM_ID, so
 * each group is one status report. For each group the code resolves a resource id, either from the
 * report, by lookup, or by creating a resource row. It then inserts an AppliedConfigHistory row
 * and points UpdatedConfigHistory at that new row, and may also write error-code and
 * CollnToResources rows. Writes to AppliedConfigHistory, UpdatedConfigHistory and
 * ConfigHistoryToErrCode run inside synchronized blocks on the shared CONFIG_TABLE_LOCK, but
 * CollnToResources writes do not.
 */
package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Process-wide singleton; all state lives in the shared lock constant and the logger, so callers
 * always go through getInstance.
 */
public class ConfigStatusUpdator {

  /**
   * Created lazily on the first getInstance call and never replaced afterwards.
   */
  private static ConfigStatusUpdator configStUpdator = null;
  Logger logger = Logger.getLogger("AgentCfgStatusLogger");
  
  /**
   * Monitor that serializes the read-then-write sequences on the config history tables; it only
   * orders threads inside this JVM, not other servers writing the same database.
   */
  public final static Integer CONFIG_TABLE_LOCK = 1;
  /**
   * Private so the only instance is the one handed out by getInstance.
   */
  private ConfigStatusUpdator() {

  }

  /**
   * Synchronized so two threads racing on the first call cannot each build a separate instance.
   */
  public static synchronized ConfigStatusUpdator getInstance() {
    if (configStUpdator == null) {
      configStUpdator = new ConfigStatusUpdator();
    }

    return configStUpdator;
  }

  /**
   * Handles generic configuration status. For each report group, the collection row is written
   * first if COLL_STATUS is present, then the history tables. A failing group is logged and
   * skipped, and a failure while grouping the rows is also only logged, so this method never
   * actually throws SyMException despite its signature.
   */
  public void updateConfigStatus(DataObject statusDO) throws SyMException {
    try {
      LinkedHashMap propsH = convertDOToProps(statusDO);

      Collection c = propsH.values();
      Iterator it = c.iterator();
      while (it.hasNext()) { 
        Properties props = (Properties) it.next();
        try {
        	
          // COLL_STATUS only appears when the agent reports a collection-level result; without it
          // CollnToResources is left untouched.
          String collnstatus =  props.getProperty("COLL_STATUS");
          if(collnstatus != null){
        	  addOrUpdateCollnToRes(props);  
          }
          addorUpdateConfigHistoryTables(props);
          
        } catch (Exception ex) {
          logger.log(Level.WARNING, "Caught exception while updating config status with Props: " + props, ex);
        }

      }

    } catch (Exception ex) {
      logger.log(Level.WARNING, "Caught exception while updating config status with DO: " + statusDO, ex);
    }
  }
  
  /**
   * Builds the text stored in RETRY_STATUS. A lastRetry of 0 gives "--"; otherwise the localized
   * message is filled with lastRetry then totalRetry, so lastRetry 2 and totalRetry 3 yield the
   * message with arguments {2, 3}. appliedStatus does not affect the result.
   */
  public String convertRetryStatusString(int totalRetry, int lastRetry, int appliedStatus) {
      String retryStat = "";

      if (lastRetry == 0) {
          retryStat = "--";
      } else {
          retryStat = I18NUtil.getString("desktopcentral.server.config.collectionRetry.Retry_Status", new Object[]{ Integer.valueOf(lastRetry), Integer.valueOf(totalRetry)}, null, null);
      }

      return retryStat;
  }

  /**
   * Changes STATUS, and optionally RETRY_STATUS, on the single AppliedConfigHistory row with the
   * given HISTORY_ID. Errors are logged, not thrown, so callers get no signal when the update
   * fails.
   */
  public void updateAppliedConfigStatus(Long historyId, int status, String retryStatus) {
    try {
      UpdateQueryImpl uq = new UpdateQueryImpl("AppliedConfigHistory");
      uq.setUpdateColumn("STATUS", status);
      
      // A null or whitespace-only retry status leaves the stored RETRY_STATUS as it was rather
      // than blanking it.
      if ((retryStatus != null) && (retryStatus.trim().length() > 0)) {
          uq.setUpdateColumn("RETRY_STATUS", retryStatus);
      }
      
      Column historyIdCol = Column.getColumn("AppliedConfigHistory", "HISTORY_ID");
      Criteria histIdCri = new Criteria(historyIdCol, historyId, QueryConstants.EQUAL);
      uq.setCriteria(histIdCri);
			// Uses the same lock as the inserts so this update cannot interleave with another
			// thread's history writes in this JVM.
			synchronized (CONFIG_TABLE_LOCK) {
				SyMUtil.getPersistence().update(uq);
			}
    } catch (Exception ex) {
      logger.log(Level.WARNING, "Caught exception while updating applied config status with status: " + status + " and historyId: " + historyId, ex);
    }
  }  

  /**
   * Groups AgentParams rows by AGENT_PARAM_ID into name/value Properties, keeping first-seen group
   * order through the LinkedHashMap. For example, rows (5,STATUS,6), (5,NAME,pc1), (9,STATUS,7)
   * give two groups, 5 then 9. A repeated name within a group keeps the last value. Properties
   * rejects null keys and values, so a row with a null name or value throws, and the whole
   * conversion fails and is rethrown after logging.
   */
  private LinkedHashMap convertDOToProps(DataObject agentParamsDO) throws Exception {

    LinkedHashMap propsHash = new LinkedHashMap();

    try {
      Iterator paramsRows = agentParamsDO.getRows("AgentParams");
      while (paramsRows.hasNext()) {
        Row paramRow = (Row) paramsRows.next();
        Integer paramId = (Integer) paramRow.get("AGENT_PARAM_ID");
        String paramName = (String) paramRow.get("PARAM_NAME");
        String paramValue = (String) paramRow.get("PARAM_VALUE");
        Properties props = (Properties) propsHash.get(paramId);
        if (props == null) {
          props = new Properties();
          propsHash.put(paramId, props);
        }
        props.setProperty(paramName, paramValue);
      }
      // Second pass stamps the default customer on non-MSP installs. On MSP installs CUSTOMER_ID
      // must already be among the params, since later Long.valueOf on a missing value throws
      // NumberFormatException.
      Collection c = propsHash.values();
      Iterator it = c.iterator();
      while (it.hasNext()) {
        Properties props = (Properties) it.next();
        CustomerInfoUtil customerInfoUtil = CustomerInfoUtil.getInstance();
        if (!customerInfoUtil.isMSP()) {
          Long customerID = customerInfoUtil.getDefaultCustomer();
          props.setProperty("CUSTOMER_ID", customerID.toString());
        } else {
          logger.log(Level.INFO, "This is DC MSP installation. Customer ID is null while processing Configuration status update Data!!!");
        }
      }
    } catch (Exception ex) {
      logger.log(Level.WARNING, "Caught exception while converting DO into Props: " + agentParamsDO, ex);
      throw ex;
    }
    return propsHash;
  }


  /**
   * Records one system-tool run from agent-supplied string properties. It inserts an
   * AppliedConfigHistory row and a ToolStatusHistory row together, then points
   * UpdatedConfigHistory at the new history. Any failure, including a missing numeric field, is
   * wrapped in SyMException 1001.
   */
  public void updateSystemToolsStatus(Properties prop) throws SyMException {
    try {
      String computerName = (String) prop.get("machineName");
      String domainName = (String) prop.get("domainName");
      String remarks = (String) prop.get("remarks");
      String cfgDataIDStr = (String) prop.get("configDataID");
      String statusStr = (String) prop.get("status");
      String schedStartTimeStr = (String) prop.get("schedulerStartTime");
      String toolStartTimeStr = (String) prop.get("toolStartTime");
      String toolEndTimeStr = (String) prop.get("toolEndTime");
      String logFilePath = (String) prop.get("logFilePath");
      String customerIdStr = (String)prop.get("customerId");
      // REMARKS_EN falls back to "--" when the agent sends no English remark.
      String remarks_en = "--";
      if(prop.get("remarks_en") != null)
      {
    	  remarks_en = (String)prop.get("remarks_en");
      }      
     
      // status, configDataID, the three times and customerId are mandatory; a null or non-numeric
      // value throws NumberFormatException here, before anything is written.
      Integer status = Integer.valueOf(statusStr);
      Long configDataID = Long.valueOf(cfgDataIDStr);

      // The agent sends times in seconds and the tables hold milliseconds, so each is multiplied
      // by 1000; "120" becomes 120000.
      Long schedulerStartTime = (Long.parseLong(schedStartTimeStr)) * 1000;
      Long toolStartTime = (Long.parseLong(toolStartTimeStr)) * 1000;
      Long toolEndTime = (Long.parseLong(toolEndTimeStr)) * 1000;
      Long customerId = Long.parseLong(customerIdStr);

	  Long compResourceId = SoMUtil.getInstance().getComputerResourceId(computerName, domainName, customerId);
      logger.log(Level.
                  INFO, "Resource ID from ManagedComputer for the name : " + computerName + " domain name: " + domainName + " is :" + compResourceId +" customerId: "+customerId);
      if (compResourceId == null) {
    	  logger.log(Level.WARNING, "Computer not present in DB for name: " + computerName + " domain name: " + domainName + " customerId: " + customerId);
          // An unknown computer is created on the fly as resource type 1, so a history row is
          // still written for it.
          Row resRow = ResourceDataPopulator.addOrUpdateResourceRow(computerName, domainName, 1, customerId);
          compResourceId = (Long) resRow.get("RESOURCE_ID");
      }
      DataObject aisuDO = SyMUtil.getPersistence().constructDataObject();
      Row appliedConfigHistoryRow = new Row("AppliedConfigHistory");
      appliedConfigHistoryRow.set("RESOURCE_ID", compResourceId);
      appliedConfigHistoryRow.set("CONFIG_DATA_ID", configDataID);
      appliedConfigHistoryRow.set("APPLIED_TIME", Long.valueOf(System.currentTimeMillis()));
      appliedConfigHistoryRow.set("STATUS", status);
      appliedConfigHistoryRow.set("COMPUTER_NAME", computerName);
      // parseI18NString splits the remark into a key at index 0 and optional arguments at index 1;
      // arguments are only stored when present. A null remark stores null REMARKS.
      if(remarks != null) {
		  String[] remarksArr = I18NUtil.parseI18NString(remarks);
          appliedConfigHistoryRow.set("REMARKS", remarksArr[0]);
          if (remarksArr[1] != null) {
              appliedConfigHistoryRow.set("REMARKS_ARGS", remarksArr[1]);
          }
      }
      else
      {
    	  appliedConfigHistoryRow.set("REMARKS", remarks);
      }
	  appliedConfigHistoryRow.set("REMARKS_EN", remarks_en);
      aisuDO.addRow(appliedConfigHistoryRow);

      // HISTORY_ID is copied from the history row before it is persisted, so both rows go to the
      // database in the same DataObject.
      Row toolStatusHistoryRow = new Row("ToolStatusHistory");
      toolStatusHistoryRow.set("HISTORY_ID", appliedConfigHistoryRow.get("HISTORY_ID"));
      toolStatusHistoryRow.set("EXECUTION_DATE", schedulerStartTime);
      toolStatusHistoryRow.set("EXECUTION_START_TIME", toolStartTime);
      toolStatusHistoryRow.set("EXECUTION_END_TIME", toolEndTime);
      if (null != logFilePath) {
          toolStatusHistoryRow.set("LOG_FILE_PATH", logFilePath);
      }
      aisuDO.addRow(toolStatusHistoryRow);
	  // update persists both new rows, and its returned DataObject is reused so the stored history
	  // row can be read back below.
	  synchronized (CONFIG_TABLE_LOCK) {
		  aisuDO = SyMUtil.getPersistence().update(aisuDO);
		}
      // for updating UpdatedConfigHistory
      appliedConfigHistoryRow = aisuDO.getRow("AppliedConfigHistory");
      // HISTORY_ID here comes from the row read back after persistence, not from the in-memory row
      // built earlier.
      Row updatedCfgHistRow = new Row("UpdatedConfigHistory");
      updatedCfgHistRow.set("CONFIG_DATA_ID", configDataID);
      updatedCfgHistRow.set("RESOURCE_ID", compResourceId);
      updatedCfgHistRow.set("HISTORY_ID", appliedConfigHistoryRow.get("HISTORY_ID"));
	  // Lookup and add-or-update run under one lock so another locked writer in this JVM cannot
	  // insert the same UpdatedConfigHistory entry between the check and the write.
	  synchronized (CONFIG_TABLE_LOCK) {
		  DataObject updatedHistDO = SyMUtil.getPersistence().get("UpdatedConfigHistory", updatedCfgHistRow);
		  if (updatedHistDO.isEmpty()) {
			  updatedHistDO.addRow(updatedCfgHistRow);
			  SyMUtil.getPersistence().add(updatedHistDO);
		  } else {
			  updatedHistDO.updateRow(updatedCfgHistRow);
			  SyMUtil.getPersistence().update(updatedHistDO);
		  }
	  }

    } catch (Exception excep) {
      // Error code 1001 wraps every failure in this method, whatever its cause.
      throw new SyMException(1001, excep);
    }
  }

  /**
   * Records patch install or uninstall results. Per report group it resolves the resource without
   * creating one, optionally updates the collection and resource deploy status, and finds the
   * patch id. It then maps STATUS to a deployStatus/deployStatusId pair written through
   * PatchConfigUtil. Unlike updateConfigStatus, the first exception aborts the remaining groups
   * and is thrown as SyMException 1001.
   */
  public void updatePatchConfigStatus(DataObject dataObject, boolean isApd, boolean isUninstallConfig, boolean isTestGroupDeploy) throws SyMException {
    try {
      LinkedHashMap propsH = convertDOToProps(dataObject);
      Collection coll = propsH.values();
      Iterator itr = coll.iterator();
      while (itr.hasNext()) {
        Properties props = (Properties) itr.next();
        Properties installProps = new Properties();
        
        Long resourceId = null;
        String collectionId = props.getProperty("COLLECTION_ID");
        String resourceIDstr = props.getProperty("RESOURCE_ID");
		if (resourceIDstr != null) {
			resourceId = Long.valueOf(resourceIDstr);
		}
        String domainName = props.getProperty("DOMAIN_NETBIOS_NAME");
        String name = props.getProperty("NAME");
        String errCode = props.getProperty("ERROR_CODE");
        String customerIdStr = props.getProperty("CUSTOMER_ID");
        // CUSTOMER_ID is required; a missing value throws and ends processing of every remaining
        // group.
        Long customerId =  Long.valueOf(customerIdStr);
        String agentTime = props.getProperty("AGENT_TIME");
        String remarks = props.getProperty("REMARKS");
        if(remarks!=null){
            //for escaping '.
            remarks = remarks.replaceAll("'", "");
        }
        // Only a lookup happens here; an unknown computer is not created, and the group is skipped
        // in the else branch at the end.
        if(resourceId == null){
        	resourceId = SoMUtil.getInstance().getComputerResourceId(name, domainName, customerId);
        	logger.log(Level.
                    INFO, "Resource ID from ManagedComputer for the name : " + name + " domain name: " + domainName + " is :" + resourceId +" customerId: "+customerId);
        }
        if (resourceId != null) {
           installProps.put("resourceId", resourceId);
          String collnstatus =  props.getProperty("COLL_STATUS");
          if(collnstatus != null){
        	  // The collection-level row is only written for APD or test-group deployments, even
        	  // when COLL_STATUS is present.
        	  if(isApd || isTestGroupDeploy){
        		  addOrUpdateCollnToRes(props);
        	  }
        	  // Collection statuses 6, 7 and 16 refresh the resource's overall deploy status
        	  // whether or not the deployment is APD.
        	  if(collnstatus.equals("6") || collnstatus.equals("7") || collnstatus.equals("16") ){
        		  PatchConfigUtil configUtil = new PatchConfigUtil();
  				  configUtil.addOrUpdateResDeployStatus(resourceId);
        	  }
        	  
       	    }
          Long patchId = null;
          String cfgDataIdStr = props.getProperty("CONFIG_DATA_ID"); 
		  // A CONFIG_DATA_ID of null, "" or "0" counts as absent, and the patch id falls back to
		  // the PATCH_ID property.
		  if (cfgDataIdStr != null && !cfgDataIdStr.equals("") && !cfgDataIdStr.equals("0")) {
			  Long cfgDataId = Long.valueOf(cfgDataIdStr);
			  patchId = new PatchConfigUtil().getPatchIdFromConfig(cfgDataId);
			  if (patchId == null) {
				  logger.log(Level.WARNING, "patchId for configdataId ::" + cfgDataId + " is null");
				  // continue skips only this group's patch-status write; any collection updates
				  // above have already been made.
				  continue;
			  }
			  installProps.put("patchId", patchId);
		  } else {
			  String patchID = props.getProperty("PATCH_ID");
			  if (patchID == null || patchID.equals("")) {
				  logger.log(Level.WARNING, "patchId is null");
				  continue;
			  }
			  patchId = new Long(patchID);
			  installProps.put("patchId", patchId);
		  }
		  if (remarks != null) {
			  installProps.put("remarks", remarks);
		  }
		  // AGENT_TIME is stored as sent; when missing, the server's current milliseconds are
		  // used.
		  if (agentTime != null) {
			  installProps.put("installTime", Long.valueOf(agentTime));
		  } else {
			  installProps.put("installTime", System.currentTimeMillis());
		  }
		  // Error codes 0 and -1 mean no error and are left out of installProps.
		  if (errCode != null && !errCode.equals("-1") && !errCode.equals("0")) {
			  installProps.put("errCode", Long.valueOf(errCode));
		  }
		  if (collectionId != null && !collectionId.equals("")) {
			  Long collnId = Long.valueOf(collectionId);
			  installProps.put("collectionid", collnId);
		  }
          
          // With no STATUS, nothing is written through PatchConfigUtil for this group.
          String statusStr = props.getProperty("STATUS");
          if (statusStr != null) {
            int status = Integer.parseInt(statusStr);
            // Uninstall configs only act on 17 and 12; any other status is skipped without a
            // write.
            if (isUninstallConfig) {
              // For uninstalls, 17 maps to deployStatus 1 with id 210, and 12 maps to 3 with id
              // 245.
              if (status == 17) {
                installProps.put("deployStatus", 1);
                installProps.put("deployStatusId", 210);
				new PatchConfigUtil().addOrUpdateInstallPatchStatus(installProps);
				new PatchConfigUtil().addorUpdatePatchDeployedTimeForCollnResources(installProps);
                logger.log(Level.INFO, "updated config data for UninstallPatch config ::" + props);
              } else if (status == 12) {
                installProps.put("deployStatus", 3);
                installProps.put("deployStatusId", 245);
                new PatchConfigUtil().addOrUpdateInstallPatchStatus(installProps);
                new PatchConfigUtil().addorUpdatePatchDeployedTimeForCollnResources(installProps);
              }
              // Always leaves uninstall reports here, so they never reach the install mapping
              // below.
              continue;
            }
            
			// Install mapping: 7 gives deployStatus 0/id 206, 17 gives 1/207, 6 gives 2/209, and
			// 12 gives 3/245; for example, STATUS "6" writes deployStatus 2 with id 209. Any other
			// status writes nothing.
			if (status != 7 && status != 17 && status != 6 && status != 12) {
				continue;
			} else {
				if (status == 7) {
					installProps.put("deployStatus", 0);
					installProps.put("deployStatusId", 206);
				} else if (status == 17) {
					installProps.put("deployStatus", 1);
					installProps.put("deployStatusId", 207);
				} else if (status == 6) {
					installProps.put("deployStatus", 2);
					installProps.put("deployStatusId", 209);
				} else if (status == 12) {
					installProps.put("deployStatus", 3);
					installProps.put("deployStatusId", 245);
				}
				// Both calls receive the same installProps, so resourceId, patchId, installTime
				// and the optional keys feed both the install status and the deployed-time
				// records.
				new PatchConfigUtil().addOrUpdateInstallPatchStatus(installProps);
				new PatchConfigUtil().addorUpdatePatchDeployedTimeForCollnResources(installProps);
				logger.log(Level.INFO, "updated install patch status with props ::" + props);
			}
          }
        } else {
          // Reached when neither RESOURCE_ID nor the name lookup produced a resource.
          logger.log(Level.WARNING, "resource Details not present in DB for props ::" + props);
        }
      }
    } catch (Exception excep) {
      throw new SyMException(1001, excep);
    }
  }

  /**
   * Keeps at most the error code that matches the latest report for one history id. No row and
   * code 0 or -1 does nothing; no row and another code adds one. A row with a different code is
   * deleted when the new code is 0 or -1 and updated otherwise; the same code leaves it alone. For
   * example, a stored 5 followed by -1 deletes the row. All errors are logged and swallowed.
   */
  private void updateConfigHistoryToErrCode(Long historyId, Integer errorCode) {
    try {
      Row row = new Row("ConfigHistoryToErrCode");
      row.set("HISTORY_ID", historyId);
      DataObject resultDO = SyMUtil.getPersistence().get("ConfigHistoryToErrCode", row);
      // Unboxing a null errorCode throws NullPointerException, which ends in the catch below; the
      // only caller passes a parsed, non-null Integer.
      int errCode = errorCode;
      if (resultDO.isEmpty()) {
        if ((errCode == 0) || (errCode == -1)) {
          logger.log(Level.INFO, "ConfigHistoryToErrCode row is not added in DB for historyId: " + historyId + " and the error code :" + errorCode);
        } else {
          row.set("ERROR_CODE", errorCode);

          resultDO.addRow(row);
		  synchronized (CONFIG_TABLE_LOCK) {
			  SyMUtil.getPersistence().add(resultDO);
		  }
          logger.log(Level.INFO, "Added ConfigHistoryToErrCode row in DB for historyId: " + historyId + " and the error code :" + errorCode);
        }
      } else {
        Row errCodeRow = resultDO.getRow("ConfigHistoryToErrCode");
        
        // Assumes the stored ERROR_CODE is non-null; a null would throw and be logged by the outer
        // catch.
        int dbErrCode = ((Integer) errCodeRow.get("ERROR_CODE")).intValue();
        if (dbErrCode != errCode) {
          if ((errCode == 0) || (errCode == -1)) {
			  synchronized (CONFIG_TABLE_LOCK) {
				  SyMUtil.getPersistence().delete(errCodeRow);
			  }
            logger.log(Level.INFO, "Deleted ConfigHistoryToErrCode row in DB for historyId: " + historyId);
          } else {
            // The lookup row, now carrying the new code, replaces the stored row in resultDO
            // before persisting.
            row.set("ERROR_CODE", errorCode);
            resultDO.updateRow(row);
			synchronized (CONFIG_TABLE_LOCK) {
				SyMUtil.getPersistence().update(resultDO);
			}
            logger.log(Level.INFO, "Updated ConfigHistoryToErrCode row in DB for historyId: " + historyId + " and the error code :" + errorCode);
          }
        } else {
          logger.log(Level.INFO, "No change of error code in ConfigHistoryToErrCode row in DB for historyId: " + historyId);
        }

      }

    } catch (Exception ex) {
      logger.log(Level.WARNING, "Caught Exception while updating ConfigHistoryToErrCode details in DB for historyId: " + historyId, ex);
    }
  }

  /**
   * Handles announcement status. Each group is first recorded through
   * addorUpdateConfigHistoryTables, and the resulting history row is then mirrored into
   * CollnToResources using special rules for status 74. Failures are logged per group, and the
   * method itself never throws.
   */
  public void updateAnnouncementStatus(DataObject statusDO) throws SyMException {
    try {
      LinkedHashMap propsH = convertDOToProps(statusDO);

      Collection c = propsH.values();
      Iterator it = c.iterator();
      while (it.hasNext()) {

        Properties statusProps = (Properties) it.next();
        try {
          DataObject dobj = addorUpdateConfigHistoryTables(statusProps);
          // An empty result means the report had no usable CONFIG_DATA_ID, so no history row
          // exists to mirror.
          if ((dobj == null) || (dobj.isEmpty())) {
        	  continue;
          }
          Row appCfgHistRow = dobj.getRow("AppliedConfigHistory");

          // COLLECTION_ID must be numeric; a missing one throws and only this group is abandoned.
          Long collectionId = Long.valueOf(statusProps.getProperty("COLLECTION_ID"));
          // Status is taken from the stored history row, where an incoming 17 has already been
          // rewritten to 6.
          int status = ((Integer) appCfgHistRow.get("STATUS")).intValue();

          // update the CollnToResources table based on the event trigger type
          // and current status of the row.
          Row collnToResRow = new Row("CollnToResources");
          collnToResRow.set("COLLECTION_ID", collectionId);
          collnToResRow.set("RESOURCE_ID", appCfgHistRow.get("RESOURCE_ID"));
          collnToResRow.set("APPLIED_TIME", appCfgHistRow.get("APPLIED_TIME"));
          collnToResRow.set("REMARKS", appCfgHistRow.get("REMARKS"));
		  collnToResRow.set("REMARKS_EN", appCfgHistRow.get("REMARKS_EN"));
          collnToResRow.set("REMARKS_ARGS", appCfgHistRow.get("REMARKS_ARGS"));
          DataObject collnToResDO = SyMUtil.getPersistence().get("CollnToResources", collnToResRow);
          boolean isNew = true;
          if (!collnToResDO.isEmpty()) {
            isNew = false;
            // Copying the existing STATUS and AGENT_APPLIED_TIME means a status-74 report, which
            // changes neither, does not erase them.
            collnToResRow.set("STATUS", collnToResDO.getFirstValue("CollnToResources", "STATUS"));
            collnToResRow.set("AGENT_APPLIED_TIME", collnToResDO.getFirstValue("CollnToResources", "AGENT_APPLIED_TIME"));
          }

          // 74 on a new row is stored as 72, while 74 on an existing row keeps the prior status.
          // Any other status is copied, and 71 also refreshes AGENT_APPLIED_TIME. For example, a
          // stored 71 followed by a 74 report stays 71.
          if ((status == 74) && (isNew)) {
            collnToResRow.set("STATUS", Integer.valueOf(72));
          } else if (status != 74) {
            collnToResRow.set("STATUS", Integer.valueOf(status));
            if (status == 71) {
              collnToResRow.set("AGENT_APPLIED_TIME", appCfgHistRow.get("AGENT_APPLIED_TIME"));
            }

          }

          // Unlike the history tables, this CollnToResources write is not done under
          // CONFIG_TABLE_LOCK.
          if (collnToResDO.isEmpty()) {
            collnToResDO.addRow(collnToResRow);
            SyMLogger.debug(logger, "ConfigStatusUpdator.java", "updateAnnouncementStatus", "Going to add row in CollnToResources: {0}", new Object[]{collnToResRow});
            SyMUtil.getPersistence().add(collnToResDO);
          } else {
            collnToResDO.updateRow(collnToResRow);
            SyMLogger.debug(logger, "ConfigStatusUpdator.java", "updateAnnouncementStatus", "Going to update row in CollnToResources: {0}", new Object[]{collnToResRow});
            SyMUtil.getPersistence().update(collnToResDO);
          }
        } catch (Exception ex) {
          logger.log(Level.WARNING, "Caught exception while updating Announcement status with Props: " + statusProps, ex);
        }

      }

    } catch (Exception ex) {
      logger.log(Level.WARNING, "Caught exception while updating Announcement status with DO: " + statusDO, ex);
    }
  }

  /**
   * Inserts one AppliedConfigHistory row for a report, points UpdatedConfigHistory at it, and
   * syncs the error code. It returns both rows merged into one DataObject, or an empty DataObject
   * when CONFIG_DATA_ID is null or "0". Exceptions propagate to the caller.
   */
  private DataObject addorUpdateConfigHistoryTables(Properties statusProps) throws Exception {
    DataObject dobj = SyMUtil.getPersistence().constructDataObject();
    String domainName = statusProps.getProperty("DOMAIN_NETBIOS_NAME");
    String resTypeStr = statusProps.getProperty("RESOURCE_TYPE");
    // RESOURCE_TYPE and CUSTOMER_ID are required; a missing value throws NumberFormatException
    // before any write.
    Integer resType =  Integer.valueOf(resTypeStr);
    String name = statusProps.getProperty("NAME");
    String computerName = statusProps.getProperty("COMPUTER_NAME");
    String ipAddress = statusProps.getProperty("IP_ADDRESS");
    String computerDomainName = statusProps.getProperty("COMPUTER_DOMAIN_NAME");
    String errCode = statusProps.getProperty("ERROR_CODE");
    String customerIdStr = statusProps.getProperty("CUSTOMER_ID"); 
    Long customerId =  Long.valueOf(customerIdStr);
    String totRetryCntStr = statusProps.getProperty("TOTAL_RETRY_COUNT");
    String lastRetryAttemptStr = statusProps.getProperty("LAST_RETRY_ATTEMPT");
    String applyType = statusProps.getProperty("APPLY_TYPE");
    String nextApplyType = statusProps.getProperty("NEXT_APPLY_TYPE");
    String agentTime = statusProps.getProperty("AGENT_TIME");
    String resourceIDstr = statusProps.getProperty("RESOURCE_ID");
	 	Long resourceId = null;
	 	if ( resourceIDstr != null ){
	 		resourceId = Long.valueOf(resourceIDstr);
	 	}
	 	// Type 1 uses a supplied RESOURCE_ID and only looks up by name when none is given.
	 	if (resType.intValue() == 1 && resourceId == null) {
	 		resourceId = SoMUtil.getInstance().getComputerResourceId(name, domainName, customerId);
	 		logger.log(Level.
	 	                  INFO, "Resource ID from ManagedComputer for the name : " + name + " domain name: " + domainName +" resource type: "+resType+ " is :" + resourceId +" customerId: "+customerId);
		 }else if(resType.intValue() == 2){
			 // Type 2 always looks up by name, so any RESOURCE_ID in the report is overridden.
			 resourceId = ResourceDataProvider.getResourceIdFromDB(name, domainName, resType, customerId);
			 logger.log(Level.
		                  INFO, "Resource ID from Resource for the name : " + name + " domain name: " + domainName +" resource type: "+resType+ " is :" + resourceId +" customerId: "+customerId);
		 }
	 	
        // Other resource types without a RESOURCE_ID, and failed lookups, both end up creating a
        // resource row here.
        if (resourceId == null) {
        	logger.log(Level.WARNING, "Resource not present in DB for name: " + name + " domain name: " + domainName+" resource type: "+resType + " customerId: " + customerId);
            Row resRow = ResourceDataPopulator.addOrUpdateResourceRow(name, domainName,resType,customerId);
            resourceId = (Long) resRow.get("RESOURCE_ID");
        }
	 

      String cfgDataIdStr = statusProps.getProperty("CONFIG_DATA_ID");

      // Only null and "0" skip the history write; an empty string reaches Long.valueOf below and
      // throws.
      if ((cfgDataIdStr != null) && (!cfgDataIdStr.equals("0"))) {

        DataObject AppHistoryDO = SyMUtil.getPersistence().constructDataObject();

        Row appCfgHistRow = new Row("AppliedConfigHistory");
        appCfgHistRow.set("RESOURCE_ID", resourceId);
        appCfgHistRow.set("CONFIG_DATA_ID", Long.valueOf(cfgDataIdStr));
        appCfgHistRow.set("APPLIED_TIME", Long.valueOf(System.currentTimeMillis()));
        String statusStr = statusProps.getProperty("STATUS");
        // 17 is stored as 6, and this rewritten value is also what the retry calculation and the
        // final log see. A null STATUS throws at Integer.valueOf.
        if ((statusStr != null) && (statusStr.equals("17"))) {
          statusStr = "6";
        }
        appCfgHistRow.set("STATUS", Integer.valueOf(statusStr));
        if (computerName != null) {
          appCfgHistRow.set("COMPUTER_NAME", computerName);
        }
        if (computerDomainName != null) {
          appCfgHistRow.set("COMPUTER_DOMAIN_NAME", computerDomainName);
        }
        if (ipAddress != null) {
        	// An address longer than 255 characters is cut to its first 254, so a 300-character
        	// value keeps 254; one of exactly 255 is kept whole.
        	if (ipAddress.length() > 255) {
        		ipAddress = ipAddress.substring(0, 254);
        	}
        	appCfgHistRow.set("IP_ADDRESS", ipAddress);
        }
        
        String remarkStr = statusProps.getProperty("REMARKS");
        if(remarkStr != null) {
		  String[] remarks = I18NUtil.parseI18NString(remarkStr);
          appCfgHistRow.set("REMARKS", remarks[0]);
          if (remarks[1] != null) {
              appCfgHistRow.set("REMARKS_ARGS", remarks[1]);
          }
        }
        String remarks_en = statusProps.getProperty("REMARKS_EN");
        // "--" is the stored default, replaced only when an English remark is sent;
        // transformRemarks receives the parsed key and, if present, its arguments.
        appCfgHistRow.set("REMARKS_EN", "--");
        if(remarks_en != null )
        {
        	String[] remarks = I18NUtil.parseI18NString(remarks_en);
        	if(remarks[1]== null)
        		appCfgHistRow.set("REMARKS_EN", I18NUtil.transformRemarks(remarks[0],null,true));
        	else
        		appCfgHistRow.set("REMARKS_EN", I18NUtil.transformRemarks(remarks[0],remarks[1],true));
        }
        

        if (applyType != null) {
          appCfgHistRow.set("APPLY_TYPE", applyType);
        }
        if (nextApplyType != null) {
          appCfgHistRow.set("NEXT_APPLY_TYPE", nextApplyType);
        }
        // AGENT_TIME is stored unscaled; when it is missing, the server's current milliseconds
        // stand in.
        if (agentTime != null) {
          appCfgHistRow.set("AGENT_APPLIED_TIME", Long.valueOf(Long.parseLong(agentTime)));
        } else {
          appCfgHistRow.set("AGENT_APPLIED_TIME", Long.valueOf(System.currentTimeMillis()));
        }
        // RETRY_STATUS is set only when both retry fields are present. A total of 0 or less stores
        // the Not_Configured key; otherwise convertRetryStatusString is used, so total 3 with last
        // attempt 0 stores "--".
        if (lastRetryAttemptStr != null) {
            appCfgHistRow.set("LAST_RETRY_ATTEMPT", Integer.valueOf(lastRetryAttemptStr));
            if (totRetryCntStr != null) {
                int totalCnt = Integer.parseInt(totRetryCntStr);
                String retryStat = "desktopcentral.configurations.common.Not_Configured";
                
                if (totalCnt > 0) {
                    int lastRetry = Integer.parseInt(lastRetryAttemptStr);
                    int appliedStatus = Integer.parseInt(statusStr);
                    retryStat = convertRetryStatusString(totalCnt, lastRetry, appliedStatus);
                }
                
                appCfgHistRow.set("RETRY_STATUS", retryStat);
            }
        }
        AppHistoryDO.addRow(appCfgHistRow);
		DataObject updatedHistDO;
		// add returns the DataObject as persisted, which is what supplies the HISTORY_ID used
		// below.
		synchronized (CONFIG_TABLE_LOCK) {
			AppHistoryDO = SyMUtil.getPersistence().add(AppHistoryDO);
		}
        // Merging gives the caller the stored history row; updateAnnouncementStatus reads STATUS,
        // times and remarks from it.
        dobj.merge(AppHistoryDO);
        appCfgHistRow = AppHistoryDO.getRow("AppliedConfigHistory");

        Row updatedCfgHistRow = new Row("UpdatedConfigHistory");
        updatedCfgHistRow.set("CONFIG_DATA_ID", Long.valueOf(cfgDataIdStr));
        updatedCfgHistRow.set("RESOURCE_ID", resourceId);
        updatedCfgHistRow.set("HISTORY_ID", appCfgHistRow.get("HISTORY_ID"));
		// Same locked check-then-add-or-update as in updateSystemToolsStatus, so the entry for
		// this config and resource ends up referencing the newest history.
		synchronized (CONFIG_TABLE_LOCK) {
			updatedHistDO = SyMUtil.getPersistence().get("UpdatedConfigHistory", updatedCfgHistRow);
			if (updatedHistDO.isEmpty()) {
				updatedHistDO.addRow(updatedCfgHistRow);
				SyMUtil.getPersistence().add(updatedHistDO);
			} else {
				updatedHistDO.updateRow(updatedCfgHistRow);
				SyMUtil.getPersistence().update(updatedHistDO);
			}
		}

        dobj.merge(updatedHistDO);

        // A non-numeric ERROR_CODE throws here and propagates, although the history rows above are
        // already stored.
        if (errCode != null) {
          logger.log(Level.INFO, "going to call updateConfigHistoryToErrCode ");
          updateConfigHistoryToErrCode((Long) appCfgHistRow.get("HISTORY_ID"), Integer.valueOf(errCode));
          logger.log(Level.INFO, "Finished updateConfigHistoryToErrCode ");
        }

        String collIdStr = statusProps.getProperty("COLLECTION_ID");
        logger.log(Level.INFO, "Updated config status for resource : " + name + " from computer : " + computerName + " in domain : " + domainName + " with resource id : " + resourceId + " customer id : " + customerId + " for collection id : " + collIdStr + " with status : " + statusStr + " and remarks : " + remarkStr);
      }
    return dobj;
  }

  
  /**
   * Upserts the CollnToResources row for one resource and collection, using the COLL_-prefixed
   * remark and status keys. Resource resolution follows addorUpdateConfigHistoryTables, including
   * creating a missing resource. Nothing is written when COLLECTION_ID is null or empty.
   */
  private void addOrUpdateCollnToRes(Properties props){
	  String collIdStr = props.getProperty("COLLECTION_ID");
	  Long resourceId = null;
	  String domainName = props.getProperty("DOMAIN_NETBIOS_NAME");
	
      String name = props.getProperty("NAME");
      String customerIdStr = props.getProperty("CUSTOMER_ID");
      // CUSTOMER_ID and RESOURCE_TYPE are parsed before the try block, so a missing value throws
      // to the caller instead of being logged here.
      Long customerId =  Long.valueOf(customerIdStr);
      String resTypeStr = props.getProperty("RESOURCE_TYPE");
      Integer resType =  Integer.valueOf(resTypeStr);
      String resourceIDstr = props.getProperty("RESOURCE_ID");
    if ( resourceIDstr != null ){
  		resourceId = Long.valueOf(resourceIDstr);
  	}
    String remarkStr = props.getProperty("COLL_REMARKS");
    String remarks_en = props.getProperty("COLL_REMARKS_EN");
	  String statusStr = props.getProperty("COLL_STATUS");
      try{
    	    
		if (resType.intValue() == 1 && resourceId == null) {
			resourceId = SoMUtil.getInstance().getComputerResourceId(name, domainName, customerId);
			logger.log(Level.
					INFO, "addOrUpdateCollnToRes : Resource ID from ManagedComputer for the name : " + name + " domain name: " + domainName + " resource type: " + resType + " is :" + resourceId + " customerId: " + customerId);
		} else if (resType.intValue() == 2) {
			resourceId = ResourceDataProvider.getResourceIdFromDB(name, domainName, resType, customerId);
			logger.log(Level.
					INFO, "addOrUpdateCollnToRes : Resource ID from Resource for the name : " + name + " domain name: " + domainName + " resource type: " + resType + " is :" + resourceId + " customerId: " + customerId);
		}
      
      	  if (resourceId == null) {
      		logger.log(Level.WARNING, "addOrUpdateCollnToRes : Resource not present in DB for name: " + name + " domain name: " + domainName + " resource type: " + resType + " customerId: " + customerId);
          	  Row resRow = ResourceDataPopulator.addOrUpdateResourceRow(name, domainName,resType,customerId);
          	  resourceId = (Long) resRow.get("RESOURCE_ID");
          }
      	String agentTime = props.getProperty("AGENT_TIME");
        if((collIdStr != null) && (!collIdStr.equals(""))){
            Long collnId = Long.valueOf(collIdStr);
            Row collnToResRow = new Row("CollnToResources");
            collnToResRow.set("COLLECTION_ID", collnId);
            collnToResRow.set("RESOURCE_ID", resourceId);
            // The lookup row carries only COLLECTION_ID and RESOURCE_ID at this point; the other
            // columns are set afterwards.
            DataObject collnToResDO = SyMUtil.getPersistence().get("CollnToResources", collnToResRow);
            
            // APPLIED_TIME is always the server's current time, while AGENT_APPLIED_TIME prefers
            // the agent's reported time.
            collnToResRow.set("APPLIED_TIME", Long.valueOf(System.currentTimeMillis()));
            if (agentTime != null) {
              collnToResRow.set("AGENT_APPLIED_TIME", Long.valueOf(Long.parseLong(agentTime)));
            } else {
              collnToResRow.set("AGENT_APPLIED_TIME", Long.valueOf(System.currentTimeMillis()));
            }
            
            if(remarkStr != null) {
				String[] remarks = I18NUtil.parseI18NString(remarkStr);
                collnToResRow.set("REMARKS", remarks[0]);
                if (remarks[1] != null) {
                    collnToResRow.set("REMARKS_ARGS", remarks[1]);
                }
            }
            // "--" is the default, replaced when an English collection remark is present.
            collnToResRow.set("REMARKS_EN", "--");
            if(remarks_en != null )
            {
            	String[] remarks = I18NUtil.parseI18NString(remarks_en);
            	if(remarks[1]== null)
                	collnToResRow.set("REMARKS_EN", I18NUtil.transformRemarks(remarks[0],null,true));
            	else
            		collnToResRow.set("REMARKS_EN", I18NUtil.transformRemarks(remarks[0],remarks[1],true));
            }
            // A non-numeric COLL_STATUS throws and is logged by the catch below, so no row is
            // written.
            if (statusStr != null) {
            	int status = Integer.parseInt(statusStr);
                collnToResRow.set("STATUS", Integer.valueOf(status));
            }
            
            // Adds or updates without CONFIG_TABLE_LOCK, unlike the history-table writes.
            if (collnToResDO.isEmpty()) {
              collnToResDO.addRow(collnToResRow);
              logger.log(Level.INFO, "addOrUpdateCollnToRes: New Resource is getting added for collection final status to collnToResources " + resourceId + " for collection " + collnId);
              SyMUtil.getPersistence().add(collnToResDO);
            } else {
              collnToResDO.updateRow(collnToResRow);
              SyMUtil.getPersistence().update(collnToResDO);
            }
          }
      } catch (Exception ex) {
        logger.log(Level.WARNING, "addOrUpdateCollnToRes:Caught exception while updating config status with Props: " + props, ex);
      } 
	  
  }
  
}
