package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.filter.FilterHandler;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.devicemanagement.framework.server.config.ConfigOperations;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigHandler implements ConfigOperations {

  private Logger logger = Logger.getLogger(ConfigHandler.class.getName());

  /**
   * Merges the edited collection data into the stored collection and returns that DataObject with
   * its rows marked for add or update. Nothing is persisted here; the caller must save the result.
   */
  private DataObject modifyCollectionData(
      Long collectionID, Long time, DataObject dataObject)
      throws DataAccessException, SyMException {
    DataObject collectionDO = CollectionUtil.getCollection(collectionID);
    String doColnName = (String) dataObject
        .getFirstValue("Collection", "COLLECTION_NAME");
    String doDesc = (String) dataObject
        .getFirstValue("Collection", "DESCRIPTION");
    Integer applyType = (Integer) dataObject
        .getFirstValue("Collection", "APPLY_TYPE");
    Row collectionRow = collectionDO.getRow("Collection");
    String dbColnName = (String) collectionRow.get("COLLECTION_NAME");
    String dbDesc = (String) collectionRow.get("DESCRIPTION");
    Integer applyTypeDB = (Integer) collectionRow.get("APPLY_TYPE");
    // A null name, description or apply type in the incoming data throws NullPointerException
    // here. A null value on the stored side just counts as a change.
    if (!doColnName.equals(dbColnName) || !doDesc.equals(dbDesc)
        || !applyType.equals(applyTypeDB)) {
      collectionRow.set("COLLECTION_NAME", doColnName);
      collectionRow.set("DESCRIPTION", doDesc);
      collectionRow.set("APPLY_TYPE", applyType);
      logger.log(Level.FINEST,
          "Collection name , description and apply type modified...");
    }
    // MODIFIED_TIME is set on every call, even when name, description and apply type are
    // unchanged.
    collectionRow.set("MODIFIED_TIME", time);
    collectionDO.updateRow(collectionRow);
    logger.log(Level.INFO, "Modified time in Collection row updated...");

    //update CollSchExecution row 
    Row schRow = collectionDO.getRow("CollSchExecution");
    // The schedule and active-period rows are only updated when they already exist; they are never
    // created here. The CollectionVersion and CollectionRWStatus rows below are created when
    // missing.
    if (schRow != null && dataObject.size("CollSchExecution") > 0) 
    {
        schRow.set("EXECUTION_OPTION",dataObject.getFirstValue("CollSchExecution", "EXECUTION_OPTION"));
        collectionDO.updateRow(schRow);
    }
    
    //update active period row
    Row collnActivePeriodRow = collectionDO.getRow("CollnActivePeriod");
    if (collnActivePeriodRow != null && dataObject.size("CollnActivePeriod") > 0) {
        collnActivePeriodRow.set("START_TIME", dataObject.getFirstValue("CollnActivePeriod", "START_TIME"));
        collnActivePeriodRow.set("END_TIME", dataObject.getFirstValue("CollnActivePeriod", "END_TIME"));
        collectionDO.updateRow(collnActivePeriodRow);
    }
    //update collectionVersion
    Row collnVersionRow = collectionDO.getRow("CollectionVersion");
    if(collnVersionRow==null){
        collnVersionRow= new Row("CollectionVersion");
        collnVersionRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
        // Version numbers are the modification time in whole seconds, cast to int. For example,
        // time 1700000000123 ms gives 1700000000. Values beyond Integer.MAX_VALUE seconds wrap to
        // negative.
        collnVersionRow.set("VERSION", (int)(time/1000));
        collnVersionRow.set("TARGET_VERSION", (int)(time/1000));
        collnVersionRow.set("RESET_VERSION", (int)(time/1000));
        logger.log(Level.INFO, "dbg:: collectionversion row constructed!");
        collectionDO.addRow(collnVersionRow);
    }
    else{
        collnVersionRow.set("VERSION", (int)(time/1000));
        collnVersionRow.set("TARGET_VERSION", (int)(time/1000));
        collnVersionRow.set("RESET_VERSION", (int)(time/1000));
        logger.log(Level.INFO, "dbg:: collectionversion row updated!");
        collectionDO.updateRow(collnVersionRow);
    }
    //update CollectionRWStatus row
    Row collnRWRow = collectionDO.getRow("CollectionRWStatus");
    if(collnRWRow==null){
        collnRWRow= new Row("CollectionRWStatus");
        collnRWRow.set("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
        // If the incoming data has no CollectionRWStatus row, the flag is set to whatever
        // getFirstValue returns for an absent table.
        collnRWRow.set("IS_REPWINDOW_ENABLED", dataObject.getFirstValue("CollectionRWStatus", "IS_REPWINDOW_ENABLED"));
        logger.log(Level.INFO, "dbg:: CollectionRWStatus row constructed!");
        collectionDO.addRow(collnRWRow);
    }
    else{
        collnRWRow.set("IS_REPWINDOW_ENABLED", dataObject.getFirstValue("CollectionRWStatus", "IS_REPWINDOW_ENABLED"));
        logger.log(Level.INFO, "dbg:: CollectionRWStatus row updated!");
        collectionDO.updateRow(collnRWRow);
    }
    
    //add or remove the ContDeployEnabledCollns row when only one side has it
    Row contDepRowDB = collectionDO.getRow("ContDeployEnabledCollns");
    Row contDepRow = dataObject.getRow("ContDeployEnabledCollns");
	// Exclusive-or: the row is touched only when exactly one side has it. When both have it, the
	// stored row is left unchanged, even if its values differ. When neither has it, nothing is
	// done.
	if(contDepRowDB==null ^ contDepRow == null) {
        if(contDepRow==null) {
            collectionDO.deleteRow(contDepRowDB);
        }
        else {
            contDepRow.set("COLLECTION_ID", collectionID);
            collectionDO.addRow(contDepRow);
        }
    }

    //update collection retry counts  
    Boolean isConfigCollection = (Boolean) collectionRow.get("IS_CONFIG_COLLECTION");
    int configId = getConfigDataID(collectionID);
    
    // Retry settings are written for config collections and for three config IDs that are not
    // config collections. This branch reads the incoming CollectionRetry row with no null check,
    // so callers must supply one whenever the condition holds.
    if (isConfigCollection || configId == 163 || configId == 461 || configId == 804) {
 		Row collnRetryRowDB = collectionDO.getRow("CollectionRetry");
		Row collnRetryRowDO = dataObject.getRow("CollectionRetry");
        Properties collectionRetryProps = new Properties();
        collectionRetryProps.put("COLLECTION_ID", collectionRow.get("COLLECTION_ID"));
        collectionRetryProps.put("IS_CONFIG_COLLECTION", isConfigCollection);
		String configName = SYMConfigUtil.getConfigName(configId);
		collectionRetryProps.put("configName", configName);
		collectionRetryProps.put("APPLY_ALWAYS", collectionRow.get("APPLY_TYPE"));
		collectionRetryProps.put("ENABLE_RETRY", collnRetryRowDO.get("ENABLE_RETRY"));
		collectionRetryProps.put("NO_OF_RETRIES", collnRetryRowDO.get("NO_OF_RETRIES"));
		collectionRetryProps.put("REFRESH_MIN_RETRY", collnRetryRowDO.get("REFRESH_MIN_RETRY"));
		collectionRetryProps.put("LOGON_STARTUP_MIN_RETRY", collnRetryRowDO.get("LOGON_STARTUP_MIN_RETRY"));

		Row collectionRetry = CollectionUtil.constructCollectionRetryRow(collnRetryRowDB, collectionRetryProps);

		logger.log(Level.INFO,"collectionRetry : "+collectionRetry);
		collectionDO.updateRow(collectionRetry);
    }
    return collectionDO;
  }

  /**
   * Replaces every filter of the collection with the given filter list. The filters from before
   * the change are kept under "oldFilterDOList", so later steps can compare old and new targets.
   * Deletion happens before saving, so a failure in saveFilterData leaves the collection with no
   * filters.
   */
  public Properties modifyAndUpdateTargetData(Properties collectionProps) throws Exception {
    try {
      List filterDOList = (List) collectionProps.get("filterDOList");
      List finalFilterList = null;
      DataObject actualFilterDO = null;
      Long collectionID = (Long) collectionProps.get("collectionId");
      logger.log(Level.INFO, "Target Data Changed for collectionId: " + collectionID);
      List oldFilterDOList = FilterUtil.getFilters(collectionID);
      collectionProps.put("oldFilterDOList",oldFilterDOList);
      FilterHandler.getInstance().deleteFiltersForCollection(collectionID);
      finalFilterList = saveFilterData(collectionID, filterDOList);
      logger.log(Level.INFO, "Target Data Updated for collectionId: " + collectionID);
      // When saveFilterData returns null, the list is reloaded from the store so "filterDOList"
      // always holds the current filters.
      if(finalFilterList == null){
        finalFilterList = FilterUtil.getFilters(collectionID);
      }
      collectionProps.put("filterDOList", finalFilterList);
      return collectionProps;
    } catch (Exception ex) {
      logger.log(Level.WARNING, "Exception while modifying and saving target data : ", ex);
      throw ex;
    }
  }

  /**
   * Expects "configDOList", "time" and "collectionId" in the properties. Writes back the saved
   * configs and the ones that were removed.
   */
  public Properties modifyAndUpdateConfigData(Properties collectionProps) throws Exception {
    try {
      List configDOList = (List) collectionProps.get("configDOList");
      Long time = (Long) collectionProps.get("time");
      Long collectionID = (Long) collectionProps.get("collectionId");
      List configList = modifyAndSaveConfigData(collectionID,
          time, configDOList);
      // modifyAndSaveConfigData returns a pair: index 0 holds the current configs, index 1 the
      // deleted ones.
      List finalConfigList = (List) configList.get(0);
      List deletedConfigDOList = (List) configList.get(1);
	  collectionProps.put("configDOList", finalConfigList);
      collectionProps.put("deletedConfigDOList", deletedConfigDOList);
      return collectionProps;
    } catch (Exception ex) {
      logger.log(Level.WARNING, "Exception while modifying and saving target data : ", ex);
      throw ex;
    }
  }

  /**
   * actionToPerform 9 is stored as status 9; any other value is stored as status 1. A missing key
   * throws NullPointerException on unboxing.
   */
  public void updateCollectionStatus(Long collectionID, Properties collectionProps) throws Exception {
    int status = (Integer) collectionProps.get("actionToPerform");
    if(status == 9){
      CollectionUtil.updateCollectionStatus(collectionID, 9);
    }
    else{
      CollectionUtil.updateCollectionStatus(collectionID, 1);
    }
    logger.log(Level.INFO,"Collection staus updated as draft for configuration with collectionID :" + collectionID );
  }

  public void generateMetaDataForCollProps(Properties collectionProps) throws Exception {
    String generateMetaData = (String) collectionProps.get("generateMetaData");
    // Metadata is generated when the flag is absent or equals "true" in any case.
    if (generateMetaData == null || (generateMetaData != null && generateMetaData.equalsIgnoreCase("true"))) {
      generateMetaData(collectionProps);
    }
  }
  
  /**
   * Reconciles stored configs with the requested list. Matching configs are updated in place,
   * stored configs with no match are deleted, and leftover requested ones are added.
   * ORDER_OF_EXECUTION follows that sequence, starting at 0. The caller's configDOList is mutated:
   * matched entries are removed, so only new ones remain for the second loop.
   */
  protected List modifyAndSaveConfigData(Long collectionID, long time, List configDOList) throws SyMException, DataAccessException, Exception {
    logger.log(Level.INFO,"modifyAndSaveConfigData !!!");
    List configList = new ArrayList();
    List finalConfigList = new ArrayList();
    List deletedConfigDOList = new ArrayList();
    Integer orderOfExecution = 0;
    List configDOs = ConfigUtil.getConfigurations(collectionID);
    for (int i = 0; i < configDOs.size(); i++) {
      DataObject configDOFromDB = (DataObject) configDOs.get(i);
      logger.log(Level.FINE,"DataObject from DB :" + configDOFromDB);
      int configID = (Integer) configDOFromDB.getFirstValue("ConfigData", "CONFIG_ID");
      logger.log(Level.INFO,"configID :" + configID);
      long configDataID = (Long) configDOFromDB.getFirstValue("ConfigData", "CONFIG_DATA_ID");
      logger.log(Level.INFO,"configDataID :" + configDataID);
      // Matching is by CONFIG_ID only. If the request holds two entries for the same config ID,
      // the first one is used for each stored match and the other is treated as a new config.
      int index = getDataObjectForConfig(configID, configDOList);
      logger.log(Level.INFO,"getDataObjectForConfig returned :" + index);
      if (index != -1) {
    	  System.out.println("index != -1");
        Object configObj[] = (Object[]) (Object[]) configDOList.get(index);
        DataObject configDO = (DataObject) configObj[0];
        logger.log(Level.FINE,"DataObject from DO :" + configDO);
        // The special-config cleanup runs twice: first by config data ID, then again with the item
        // IDs collected from the partially cleaned object.
        configDOFromDB = ConfigUtil.deleteSpecialConfig(configDOFromDB, configDataID, configID);
        List configDataItemListFromDB = getConfigDataItemIDList(configDOFromDB);
        configDOFromDB = ConfigUtil.deleteSpecialConfig(configDOFromDB, configDataID, configDataItemListFromDB, configID);
        if(configID == 136)
            configDOFromDB = ConfigUtil.deleteOldFileSyncEntries(configDOFromDB);
        logger.log(Level.FINE,"After deleting :" + configDOFromDB);
        // Key and link tables are excluded so that copying from the request cannot overwrite the
        // stored identifiers or collection links.
        List excludeTableList = new ArrayList();
        List excludeColumnList = new ArrayList();
        excludeTableList.add("ConfigData");
        excludeTableList.add("ConfigDataItem");
        excludeTableList.add("ConfigDataStatus");
        excludeTableList.add("CfgDataToCollection");
        excludeTableList.add("TargetStatusSummary");
        List configDataItemList = getConfigDataItemIDList(configDO);
        configDOFromDB = ConfigUtil.updateConfigDataItemRows(configDOFromDB, configDO, configDataID, configDataItemListFromDB, configID, configDataItemList);
        DBUtil.insertRowsInDO(configDOFromDB, configDO, excludeTableList, excludeColumnList);
        logger.log(Level.INFO,"after inserting rows :" + configDOFromDB);
        DBUtil.setColumnValue(configDOFromDB, "ConfigData", "MODIFIED_TIME", time);
        logger.log(Level.INFO,"after setting MODIFIED_TIME :" + configDOFromDB);
        // Config data IDs are set after the rows are inserted, so the copied rows point at the
        // existing config data ID.
        configDOFromDB = ConfigUtil.setConfigDataID(configDOFromDB, configDataID, configID);
        logger.log(Level.FINE,"after setting ConfigDataID :" + configDOFromDB);
        logger.log(Level.INFO,"deletedConfigDOList.size() > 0");
        Row cfgDataToCollection = configDOFromDB.getRow("CfgDataToCollection");
        cfgDataToCollection.set("ORDER_OF_EXECUTION", orderOfExecution);
        configDOFromDB.updateRow(cfgDataToCollection);
        logger.log(Level.FINEST,"Order of execution updated...");
        orderOfExecution++;
        configDOFromDB = SyMUtil.getPersistence().update(configDOFromDB);
        logger.log(Level.FINE,"configDO updated in DB!!!" + configDOFromDB);
        finalConfigList.add(configDOFromDB);
        logger.log(Level.INFO,"configDOFromDB added in List!!!");
        // Removing the matched entry stops the second loop from adding it again as a new config.
        configDOList.remove(index);
      } else {
        logger.log(Level.INFO,"This Config is not present now");
        Integer configId = ConfigUtil.getConfigId(configDataID);
        List fileBackupPairIds = new ArrayList();
        // For config 136, the file backup pair IDs must be read before deleteConfiguration runs,
        // because the pairs are deleted afterwards using those IDs.
        if (configId.intValue() == 136)
            fileBackupPairIds = ConfigUtil.getFileBackupPairIds(configDataID);
        ConfigUtil.deleteConfiguration(configDataID);
        if (configId.intValue() == 136)
            ConfigUtil.deleteFilePairsForDeletedConfig(fileBackupPairIds);
        logger.log(Level.INFO,"deleted this config DO");
        deletedConfigDOList.add(configDOFromDB);
        logger.log(Level.INFO,"added this config DO in deletedConfigDOList");
      }
      ConfigUtil.updateConfigTypeSummary(configDOFromDB);
    }
    logger.log(Level.INFO,"Now the configDOList size after deleting:" + configDOList.size());
    for (int i = 0; i < configDOList.size(); i++) {
      logger.log(Level.INFO,"configDOList iteration :" + i);
      Object configObj[] = (Object[]) (Object[]) configDOList.get(i);
      DataObject configDO = (DataObject) configObj[0];
      logger.log(Level.INFO,"configDO in this iteration :" + configDO);
      System.out.println("configDO :"+configDO);
      configDO = addConfigDO(configDO, orderOfExecution, collectionID);
      logger.log(Level.INFO,"configDO after adding :" + configDO);
      finalConfigList.add(configDO);
      ConfigUtil.updateConfigTypeSummary(configDO);
      logger.log(Level.INFO,"configDO added in finalConfigList");
      orderOfExecution++;
    }
    // The final list is reloaded from the store, so the in-memory objects built above are not what
    // callers receive.
    finalConfigList = ConfigUtil.getConfigurations(collectionID);
    configList.add(finalConfigList);
    configList.add(deletedConfigDOList);
    return configList;
  }

  /**
   * Returns the index of the first entry whose ConfigData row has the given CONFIG_ID, or -1 if
   * none does. Each list entry is an Object[] with the DataObject at index 0.
   */
  public int getDataObjectForConfig(int configID, List configDOList) throws DataAccessException {
    Criteria crit = new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), Integer.valueOf(configID), 0);
    int start = -1;
    for (int i = 0; i < configDOList.size(); i++) {
      Object configObj[] = (Object[]) (Object[]) configDOList.get(i);
      DataObject configDO = (DataObject) configObj[0];
      Row row = configDO.getRow("ConfigData", crit);
      if (row != null) {
        return i;
      }
    }
    return start;
  }

  /**
   * Collects distinct domain NetBIOS names from the filters. Returns an empty list for a null
   * input, and null if a data access error occurs.
   */
  public List getDomainNetBIOSNames(List filterList) {
    List netBIOSNames = new ArrayList();
    try {
      if (filterList != null) {
        int fsize = filterList.size();
        for (int s = 0; s < fsize; s++) {
          DataObject fdo = (DataObject) filterList.get(s);
          Row filterRow = fdo.getRow("Filter");
          int filterType = ((Integer) filterRow.get("FILTER_TYPE")).intValue();
          // For filter type 8, an expression of type 2 holds the domain list directly. Without
          // one, domains are taken from the non-excluded component expressions instead.
          if (filterType == 8) {
            Row filterExprRow = new Row("FilterExpression");
            filterExprRow.set("FILTER_EXPRESSION_TYPE", Integer.valueOf(2));
            Row domainListRow = fdo.getRow("FilterExpression", new Criteria(new Column("FilterExpression", "FILTER_EXPRESSION_TYPE"), Integer.valueOf(2), 0));
            if (domainListRow != null) {
              // This assumes a component expression exists for the domain-list expression; if it
              // is missing, a NullPointerException is thrown.
              Row filterComExpr = fdo.getRow("FilterComponentExpr", new Criteria(new Column("FilterComponentExpr", "FILTER_EXPRESSION_ID"), domainListRow.get("FILTER_EXPRESSION_ID"), 0));
              Iterator domainsIter = fdo.getRows("FilterComponentValue", new Criteria(new Column("FilterComponentValue", "FILTER_COMP_EXPR_ID"), filterComExpr.get("FILTER_COMP_EXPR_ID"), 0));
              while (domainsIter.hasNext()) {
                String domainName = (String) ((Row) domainsIter.next()).get("FILTER_COMP_VALUE");
                if (!netBIOSNames.contains(domainName)) {
                  netBIOSNames.add(domainName);
                }
              }
            } else {
              // Rows marked DOMAIN_NOT_APPLICABLE are skipped.
              Criteria domainValid = new Criteria(new Column("FilterComponentValue", "DOMAIN_NAME"), "DOMAIN_NOT_APPLICABLE", 1);
              Criteria isNotExclude = new Criteria(new Column("FilterComponentExpr", "IS_EXCLUDE"), Boolean.FALSE, 0);
              Criteria isNotDomainRow = new Criteria(new Column("FilterComponentExpr", "FILTER_CLASS_ID"), Integer.valueOf(1), 1);
              Criteria isDomainRow = new Criteria(new Column("FilterComponentExpr", "FILTER_CLASS_ID"), Integer.valueOf(1), 0);
              Iterator filterCompExprIter = fdo.getRows("FilterComponentExpr", isNotExclude.and(isNotDomainRow));
              while (filterCompExprIter.hasNext()) {
                Criteria filterCompExprIdCrit = new Criteria(new Column("FilterComponentValue", "FILTER_COMP_EXPR_ID"), ((Row) filterCompExprIter.next()).get("FILTER_COMP_EXPR_ID"), 0);
                Criteria finalCriteria = filterCompExprIdCrit.and(domainValid);
                Iterator domainsIter = fdo.getRows("FilterComponentValue", finalCriteria);
                while (domainsIter.hasNext()) {
                  String domainName = (String) ((Row) domainsIter.next()).get("DOMAIN_NAME");
                  if (!netBIOSNames.contains(domainName)) {
                    netBIOSNames.add(domainName);
                  }
                }
              }
              Criteria domainRowCrit = isNotExclude.and(isDomainRow);
              Iterator domainFilterCompExprIter = fdo.getRows("FilterComponentExpr", domainRowCrit);
              while (domainFilterCompExprIter.hasNext()) {
                Criteria domainListCrit = new Criteria(new Column("FilterComponentValue", "FILTER_COMP_EXPR_ID"), ((Row) domainFilterCompExprIter.next()).get("FILTER_COMP_EXPR_ID"), 0);
                Iterator domainListIter = fdo.getRows("FilterComponentValue", domainListCrit);
                while (domainListIter.hasNext()) {
                  String domainName = (String) ((Row) domainListIter.next()).get("FILTER_COMP_VALUE");
                  if (!netBIOSNames.contains(domainName)) {
                    netBIOSNames.add(domainName);
                  }
                }
              }
            }
          } else {
            // Names from other filter types are added without a duplicate check, so the list can
            // hold repeats or null.
            netBIOSNames.add(filterRow.get("DOMAIN_NETBIOS_NAME"));
          }
        }
      }
      return netBIOSNames;
    } catch (DataAccessException ex) {
      logger.log(Level.SEVERE, "Error while fetching Domain NetBIOS names from the filter DataObject List: " + filterList, ex);
    }
    return null;
  }

}
