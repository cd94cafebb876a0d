package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.filter.FilterConstants;
import com.adventnet.sym.server.filter.FilterUtil;
import com.adventnet.sym.server.tools.WakeOnLanDataUpdator;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.config.ConfigOperations;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigHandler implements ConfigOperations {

    private static Logger cfglogger = java.util.logging.Logger.getLogger("ConfigLogger");
    private Logger logger = Logger.getLogger(ConfigHandler.class.getName());
    private static  Logger configActionLog = java.util.logging.Logger.getLogger("ConfigActionLogger");
    private static String sourceClass = "ConfigHandler";

    /**
     * This rewrites one filter from naming a branch to pointing at its ID, along with its
     * expressions, component expressions and params. A filter with no matching row is left
     * untouched.
     */
    private void updateFilterRelatedTablesToModifiedBranchID(final String oldBranchName, final String newBranchName, final Long branchID, final Long filterID) throws Exception {
        logger.log(Level.WARNING, "updateFilterRelatedTablesToModifiedBranchID()  Called ");
        final String baseTableName = "Filter";
        final SelectQuery query = new SelectQueryImpl(Table.getTable(baseTableName));
        query.addJoin(new Join(baseTableName, "FilterExpression", new String[] { "FILTER_ID" }, new String[] { "FILTER_ID" }, 1));
        query.addJoin(new Join("FilterExpression", "FilterComponentExpr", new String[] { "FILTER_EXPRESSION_ID" }, new String[] { "FILTER_EXPRESSION_ID" }, 1));
        query.addJoin(new Join("FilterComponentExpr", "FilterComponentParams", new String[] { "FILTER_COMP_EXPR_ID" }, new String[] { "FILTER_COMP_EXPR_ID" }, 1));
        query.addSelectColumn(Column.getColumn(null, "*"));
        final Criteria oldBranchNameCriteria = new Criteria(Column.getColumn("Filter", "FILTER_TYPE_VALUE"), oldBranchName, 0);
        final Criteria filterDomainTypeCri = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), (Object)3, 0);
        final Criteria filterWorkgroupTypeCri = new Criteria(Column.getColumn("Filter", "FILTER_TYPE"), (Object)4, 0);
        final Criteria collectionCri = new Criteria(Column.getColumn("Filter", "FILTER_ID"), (Object)filterID, 0);
        // The query matches only rows whose value is still the old branch name, whose type is 3 or
        // 4, and whose ID is the given filter. Rows already converted no longer match, so running
        // this again changes nothing.
        final Criteria cri = oldBranchNameCriteria.and(filterDomainTypeCri.or(filterWorkgroupTypeCri)).and(collectionCri);
        query.setCriteria(cri);
        final DataObject filterDO = SyMUtil.getPersistence().get(query);
        if (!filterDO.isEmpty()) {
            logger.log(Level.WARNING, "updateFilterRelatedTablesToModifiedBranchID()  IS AVAILABLE  for DO size {0} ", filterDO.size("Filter"));
            final Iterator filterItr = filterDO.getRows("Filter");
            while (filterItr.hasNext()) {
                final Row filterRow = (Row)filterItr.next();
                // The filter value switches from the old branch name to the branch ID as a string.
                // The component expression below gets the ID as a Long.
                filterRow.set("FILTER_TYPE_VALUE", branchID.toString());
                final String filterType = filterRow.get("FILTER_TYPE").toString();
                // FILTER_TYPE 4 becomes 6 and anything else becomes 5. The query only matches
                // types 3 and 4, so in practice 3 maps to 5. The comparison is by string, so the
                // stored type works whether it is boxed as Integer or Long.
                if (filterType != null && filterType.equalsIgnoreCase(String.valueOf(4))) {
                    filterRow.set("FILTER_TYPE", 6);
                }
                else {
                    filterRow.set("FILTER_TYPE", 5);
                }
                filterDO.updateRow(filterRow);
                final Criteria filterIdCri = new Criteria(Column.getColumn("FilterExpression", "FILTER_ID"), filterRow.get("FILTER_ID"), 0);
                final Iterator filterExpItr = filterDO.getRows("FilterExpression", filterIdCri);
                while (filterExpItr.hasNext()) {
                    final Row filterExpRow = (Row)filterExpItr.next();
                    final Criteria filterExpressionCri = new Criteria(Column.getColumn("FilterComponentExpr", "FILTER_EXPRESSION_ID"), filterExpRow.get("FILTER_EXPRESSION_ID"), 0);
                    final Iterator filterCompExprItr = filterDO.getRows("FilterComponentExpr", filterExpressionCri);
                    while (filterCompExprItr.hasNext()) {
                        final Row filterCompExprRow = (Row)filterCompExprItr.next();
                        filterCompExprRow.set("FILTER_COMP_VALUE", branchID);
                        final Criteria filterCompExpIDCri = new Criteria(Column.getColumn("FilterComponentParams", "FILTER_COMP_EXPR_ID"), filterCompExprRow.get("FILTER_COMP_EXPR_ID"), 0);
                        Row filterCompDNRow = filterDO.getRow("FilterComponentParams", filterCompExpIDCri);
                        // A new BRANCH_OFFICE_NAME parameter is added when the first params row
                        // found for this expression is missing or holds a different name. The
                        // existing row is left as it is, so an expression can end up with two
                        // params rows.
                        if (filterCompDNRow == null || !filterCompDNRow.get("FC_PARAM_NAME").equals("BRANCH_OFFICE_NAME")) {
                            filterCompDNRow = new Row("FilterComponentParams");
                            filterCompDNRow.set("FILTER_COMP_EXPR_ID", filterCompExprRow.get("FILTER_COMP_EXPR_ID"));
                            filterCompDNRow.set("USAGE_PATTERN", FilterConstants.FILTER_COMP_PARAMS_SERVER_SIDE_USE);
                            filterCompDNRow.set("FC_PARAM_NAME", "BRANCH_OFFICE_NAME");
                            filterCompDNRow.set("FC_PARAM_VALUE", newBranchName);
                            filterDO.addRow(filterCompDNRow);
                        }
                    }
                }
                logger.log(Level.WARNING, "updateFilterRelatedTablesToModifiedBranchID()  Called filterDO Size {0} ", filterDO.size("Filter"));
                // The whole DataObject, including every Filter row already changed on earlier
                // passes, is written back once per Filter row. With FILTER_ID fixed to one value,
                // this is usually a single write.
                SyMUtil.getPersistence().update(filterDO);
            }
        }
    }

    /**
     * This regenerates target versions and filter XML for each collection, then builds the shared
     * general XML once from the domains gathered along the way. A failing collection is only
     * printed and skipped, so the shared XML is still generated.
     */
    public void regenerateCollectionXML(final ArrayList collectionIDList, final Long customerID) throws Exception {
        // Each collection adds its domains to this map, and generateGeneralXML reads them all at
        // the end. It must be shared across the whole loop, not recreated for each collection.
        final Map domainNameHashMap = new HashMap();
        logger.log(Level.INFO, "---------------------------------------------------------------------");
        for (int j = 0; j < collectionIDList.size(); ++j) {
            try {
                final Long collectionID = (Long)collectionIDList.get(j);
                logger.log(Level.WARNING, "updateOldConfigFilterXML()  going to update Target Versions collectionID {0}  ", collectionID);
                getInstance().updateTargetVersion(collectionID, false, false);
                logger.log(Level.WARNING, "updateOldConfigFilterXML()  going to Re-Generate filter.xml files for collectionID {0}  ", collectionID);
                getInstance().regenerateXMLFilesforCollection(collectionID, domainNameHashMap);
            }
            catch (final Exception e) {
                e.printStackTrace();
            }
        }
        logger.log(Level.INFO, "-------------------------------------------------------");
        logger.log(Level.WARNING, "updateOldConfigFilterXML()  going to Re-Generate Computer User and Metadata.xml filter.xml  Domains {0}  ", domainNameHashMap);
        getInstance().generateGeneralXML(domainNameHashMap, customerID);
        logger.log(Level.INFO, "-------------------- Completed Customer : {0}------------------------------------", customerID);
    }

    @Override
    public void moveCollectionsToTrash(final List<Long> collectionIDs, final Long userID) throws SyMException {
        String sourceMethod = "moveCollectionsToTrash";
        try {
            SyMLogger.info(ConfigHandler.cfglogger, ConfigHandler.sourceClass, sourceMethod, sourceMethod+" collectionIDs -->"+collectionIDs);
            // Pending wake-on-LAN tasks and queued agent requests are stopped before the
            // collection is marked as trash. The request key format "Collection:<id>" has to match
            // the one used when the request was queued.
            for (Long colnId : collectionIDs) {
                WakeOnLanDataUpdator.getInstance().suspendWOLTasks(colnId);
                String reqKey = "Collection:"+colnId;
                AgentRequestHandler.getInstance().removeRequest(reqKey);
            }
            // The same modified time is written to the collections and recorded in the
            // deleted-collections entry, so both carry one timestamp.
            Long time = CollectionUtil.updateCollectionsModifiedTime(collectionIDs);
            DCUserAuditUtil.getInstance().updateLastModifiedUserToCollections(collectionIDs, userID);
            CollectionUtil.addToDeletedCollections(collectionIDs, userID, time);
            CollectionUtil.markAsTrashCollections(collectionIDs);
            // XML regeneration runs as a background task, so the trash call returns before the
            // files are rebuilt. Any failure there never reaches this caller.
            reGenerateAllDependentXMLInNewThread(collectionIDs);
        }
        catch (Exception ex) {
            SyMLogger.error(ConfigHandler.cfglogger, ConfigHandler.sourceClass, sourceMethod, "Caught exception while moveCollectionsToTrash", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    public void reGenerateAllDependentXMLInNewThread(final List<Long> collectionIds){
        try {
            final String taskClassName = "com.adventnet.sym.server.config.task.AsynConfigTask";
            final Properties taskProps = new Properties();
            taskProps.put("OPERATION_TYPE", 1);
            // The IDs are copied into a new ArrayList so the task does not hold the caller's list.
            taskProps.put("collectionIds", new ArrayList<Long>(collectionIds));
            final HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "xmlGeneration");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    
    /**
     * This is the background half of moving to trash. It bumps metadata for each domain, logs a
     * trashed event, and rebuilds metadata XML including trash metadata. An exception stops the
     * remaining collections and is logged, not thrown.
     */
    public void reGenerateXMLForTrashAction(final List<Long> collList) throws Exception {
        String sourceMethod = "reGenerateXMLForTrashAction";
        try {
            for (int i = 0; i < collList.size(); ++i) {
                final Long collectionId = collList.get(i);
                final Properties props = this.constructConfigProps(collectionId);
                final DataObject collectionDO = (DataObject)props.get("collectionDO");
                if (collectionDO != null && !collectionDO.isEmpty()) {
                    final Long customerID = (Long)collectionDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
                    final Integer collectionType = (Integer)collectionDO.getFirstValue("Collection", "COLLECTION_TYPE");
                    final Integer applyType = (Integer)collectionDO.getFirstValue("Collection", "APPLY_TYPE");
                    final Integer platFormID = (Integer)collectionDO.getFirstValue("Collection", "PLATFORM_ID");
                    final Integer collnState = (Integer)collectionDO.getFirstValue("Collection", "COLLECTION_STATE");
                    // The value defaults to false when the collection has no CollectionRWStatus
                    // row.
                    Boolean collectionRWType = false;
                    final Row collRWRow = collectionDO.getRow("CollectionRWStatus");
                    if (collRWRow != null) {
                        collectionRWType = (Boolean)collRWRow.get("IS_REPWINDOW_ENABLED");
                    }
                    final List filterDOList = (List)props.get("filterDOList");
                    final List nameSpaces = this.getDomainNetBIOSNames(filterDOList);
                    for (int nsSize = nameSpaces.size(), s = 0; s < nsSize; ++s) {
                        final String ns = (String)nameSpaces.get(s);
                        // The old and new apply type, and the old and new replication-window flag,
                        // are passed the same values because trashing changes neither.
                        DCMetaDataUtil.getInstance().addOrUpdateMetaData(collectionId, collectionType.intValue(), applyType.intValue(), applyType.intValue(), ns, customerID.longValue(), platFormID.intValue(), collectionRWType, collectionRWType);
                        DCMetaDataUtil.getInstance().addOrUpdateMetaData("TrashMetaData", customerID.longValue(), ns);
                    }
                    final String collectionName = (String)props.get("collectionName");
                    final String status = CollectionUtil.getConfigurationStatusDefn(collectionId);
                    final String deletedBy = CollectionUtil.getDeletedByUserName(collectionId);
                    final int configId = CollectionUtil.getConfigIdForCollectionId(collectionId);
                    String isSingleConfig = collectionDO.getFirstValue("Collection", "IS_SINGLE_CONFIG").toString();
                    String configName = "Collection";
                    // Single-config collections are logged under their configuration's label. All
                    // others are logged under the fixed name "Collection".
                    if (isSingleConfig.equalsIgnoreCase("true")) {
                        Properties configProp = ConfigUtil.getConfigurationParams(configId);
                        configName = (String)configProp.get("LABEL");
                    }
                    // The message arguments are joined with "@@@" in the order config name,
                    // collection name, ID and status, matching the placeholders of the event
                    // message key.
                    DCEventLogUtil.getInstance().addEvent(125, deletedBy, null, "dc.conf.conf_util.has_trashed_action_log", configName + "@@@" + collectionName + "@@@" + collectionId + "@@@" + I18N.getMsg(status, new Object[0]), false, customerID);
                    ConfigHandler.configActionLog.log(Level.INFO, collectionName + " Moved to Trash by " + deletedBy + ". Colln Status:" + status + "Colln ID:" + collectionId);
                    // This flag tells generateMetaDataXMLs to include trash metadata. The key
                    // spelling must match where it is read.
                    props.put("genereteTrashMeta", true);
                    this.generateMetaDataXMLs(nameSpaces, collectionId, collectionType, platFormID, customerID, collnState, props);
                }
            }
        }
        catch (Exception ex) {
            SyMLogger.error(this.logger, ConfigHandler.sourceClass, sourceMethod, "Caught exception while Regenerating XML", ex);
        }
    }

    public void generateAllDependentXMLs(final Long collectionId) throws Exception {
        final Properties Props = this.constructConfigProps(collectionId);
        this.generateAllDependentXMLs(Props);
    }

    /**
     * This rebuilds every file tied to a collection from the properties prepared by
     * constructConfigProps. Stale data from old filters and deleted configs is cleaned up first,
     * then config files, filter XML and metadata are written.
     */
    public void generateAllDependentXMLs(final Properties props) throws Exception {
        final Long collectionId = (Long)props.get("collectionId");
        List configDOList = (List)props.get("configDOList");
        final List filterDOList = (List)props.get("filterDOList");
        final DataObject allFilterDO = DBUtil.mergeDOs(filterDOList);
        List deletedConfigDOList = (List)props.get("deletedConfigDOList");
        final DataObject collnDO = (DataObject)props.get("collectionDO");
        final Integer collectionType = (Integer)collnDO.getFirstValue("Collection", "COLLECTION_TYPE");
        final Integer newApplyType = (Integer)collnDO.getFirstValue("Collection", "APPLY_TYPE");
        final Integer platFormID = (Integer)collnDO.getFirstValue("Collection", "PLATFORM_ID");
        final Integer collnState = (Integer)collnDO.getFirstValue("Collection", "COLLECTION_STATE");
        final Boolean newRWType = (Boolean)collnDO.getFirstValue("CollectionRWStatus", "IS_REPWINDOW_ENABLED");
        Integer oldApplyType = (Integer)props.get("OLD_APPLY_TYPE");
        Boolean oldRWType = (Boolean)props.get("OLD_REPWINDOW_TYPE");
        final Long customerID = (Long)collnDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
        // When the caller records no earlier apply type or replication-window flag, the current
        // values stand in, so the metadata update sees no change.
        if (oldApplyType == null) {
            oldApplyType = newApplyType;
        }
        if (oldRWType == null) {
            oldRWType = newRWType;
        }
        final List oldFilterDOList = (List)props.get("oldFilterDOList");
        // Cleanup runs only when the caller supplies the previous filters. It has to run before
        // the new files are written so old targets are removed first.
        if (oldFilterDOList != null && oldFilterDOList.size() > 0) {
            this.cleanupCollectionData(collectionId, filterDOList, oldFilterDOList, (int)collectionType, (int)oldApplyType, (int)newApplyType, customerID, (int)platFormID, oldRWType, newRWType);
        }
        configDOList = this.customizeConfigDO(configDOList);
        final Object targetBasedConfig = props.get("isTargetBasedConfig");
        final Boolean isTargetBasedConfig = (targetBasedConfig == null) ? Boolean.FALSE : ((Boolean)targetBasedConfig);
        int configId = -1;
        if (isTargetBasedConfig) {
            configId = CollectionUtil.getConfigIdForCollectionId(collectionId);
        }
        if (deletedConfigDOList != null && deletedConfigDOList.size() > 0) {
            this.cleanupConfigDataFiles(collectionId, deletedConfigDOList, customerID);
        }
        final String collnDataDir = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerID, collectionId);
        final String collnDataDirPath = DCMetaDataUtil.getInstance().getCollnFolderPath(customerID, collectionId);
        final Integer filterType = FilterUtil.getFilterType(collectionId);
        List nameSpaces;
        // For filter types 12 and 10, every domain of the customer is used. For any other type,
        // only the domains named in the collection's filters are used.
        if (filterType == 12 || filterType == 10) {
            nameSpaces = this.getDomainNetBIOSNames(customerID);
        }
        else {
            nameSpaces = this.getDomainNetBIOSNames(filterDOList);
        }
        // This replaces the customised list from above with one merged from props. That earlier
        // result only feeds the config ID lookup path.
        configDOList = this.mergeConfigDOForFiles(props);
        this.createConfigDataFiles(configDOList, collnDataDir);
        final String generateTargetData = props.getProperty("generateTargetData");
        // Filter XML is generated unless generateTargetData is set to something other than "true".
        // If the key is absent, it is generated.
        if (generateTargetData == null || generateTargetData.equalsIgnoreCase("true")) {
            this.generateFilterXML(allFilterDO, collectionId, customerID);
        }
        for (int nsSize = nameSpaces.size(), s = 0; s < nsSize; ++s) {
            final String ns = (String)nameSpaces.get(s);
            this.addorUpdateCollectionMetaData(collectionId, collnDataDirPath, ns);
            DCMetaDataUtil.getInstance().addOrUpdateMetaData(collectionId, collectionType.intValue(), oldApplyType.intValue(), newApplyType.intValue(), ns, customerID.longValue(), platFormID.intValue(), Integer.valueOf(configId), oldRWType, newRWType);
        }
        this.createApplyNowConfigDataFiles(configDOList, collnDataDir, collectionId);
        this.generateMetaDataXMLs(nameSpaces, collectionId, collectionType, platFormID, customerID, collnState, props);
    }

    /**
     * Both versions are bumped before the XML is rebuilt so the new files carry the new versions.
     * Errors are logged at INFO and swallowed.
     */
    public void updateVersionsAndGenerateXml(final long collectionId) throws Exception {
        try {
            this.updateCollectionVersion(collectionId, false);
            this.updateTargetVersion(collectionId, false, false);
            this.generateAllDependentXMLs(Long.valueOf(collectionId));
        }
        catch (Exception e) {
            logger.log(Level.INFO, "Exception in xmlGeneration in Announcement ", e);
        }
    }
    
    /**
     * The order here is restore flag, modified time, user, then target version, and only after
     * that are the properties built, so they reflect the restored state. The props are returned
     * for the caller's own use.
     */
    public Properties restoreCollnFromTrash(final long collectionId, final long userID) throws SyMException {
        String sourceMethod = "restoreCollnFromTrash";
        Properties props = null;
        try {
            CollectionUtil.restoreCollnFromTrash(collectionId);
            CollectionUtil.updateCollectionModifiedTime(collectionId);
            DCUserAuditUtil.getInstance().updateLastModifiedUserToCollection(collectionId, userID);
            this.updateTargetVersion(collectionId, false, false);
            SyMLogger.info(ConfigHandler.cfglogger, ConfigHandler.sourceClass, sourceMethod, "Collection modified time & Target version updated successfully");
            props = this.constructConfigProps(Long.valueOf(collectionId));
            final DataObject collectionDO = (DataObject)props.get("collectionDO");
            if (collectionDO != null && !collectionDO.isEmpty()) {
                final Long customerID = (Long)collectionDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
                final Integer collectionType = (Integer)collectionDO.getFirstValue("Collection", "COLLECTION_TYPE");
                final Integer applyType = (Integer)collectionDO.getFirstValue("Collection", "APPLY_TYPE");
                final Integer platFormID = (Integer)collectionDO.getFirstValue("Collection", "PLATFORM_ID");
                final Integer collnState = (Integer)collectionDO.getFirstValue("Collection", "COLLECTION_STATE");
                Boolean collectionRWType = false;
                final Row collRWRow = collectionDO.getRow("CollectionRWStatus");
                if (collRWRow != null) {
                    collectionRWType = (Boolean)collRWRow.get("IS_REPWINDOW_ENABLED");
                }
                final List filterDOList = (List)props.get("filterDOList");
                final List nameSpaces = this.getDomainNetBIOSNames(filterDOList);
                for (int nsSize = nameSpaces.size(), s = 0; s < nsSize; ++s) {
                    final String ns = (String)nameSpaces.get(s);
                    DCMetaDataUtil.getInstance().addOrUpdateMetaData(Long.valueOf(collectionId), collectionType.intValue(), applyType.intValue(), applyType.intValue(), ns, customerID.longValue(), platFormID.intValue(), collectionRWType, collectionRWType);
                    DCMetaDataUtil.getInstance().addOrUpdateMetaData("TrashMetaData", customerID.longValue(), ns);
                }
                SyMLogger.info(ConfigHandler.cfglogger, ConfigHandler.sourceClass, sourceMethod, "Computer.xml and Trash.xml version updated. Involved domains: "  + nameSpaces);
                // Wake-on-LAN tasks suspended when the collection was trashed are resumed here.
                WakeOnLanDataUpdator.getInstance().resumeWOLTasks(collectionId);
                SyMLogger.info(ConfigHandler.cfglogger, ConfigHandler.sourceClass, sourceMethod, "XML regeneration starts.");
                props.put("genereteTrashMeta", true);
                this.generateMetaDataXMLs(nameSpaces, collectionId, collectionType, platFormID, customerID, collnState, props);
            }
            // Apply-now files are recreated only if metadata still records a folder for the
            // collection. Without one, this step is skipped.
            final String collnRelPath = this.getcollectionPathfromMeta(collectionId);
            if (collnRelPath != null) {
                List configDOList = (List)props.get("configDOList");
                configDOList = this.customizeConfigDO(configDOList);
                final String collnAbsolutePath = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + collnRelPath;
                this.createApplyNowConfigDataFiles(configDOList, collnAbsolutePath, collectionId);
            }
            return props;
        }
        catch (Exception ex) {
            SyMLogger.error(ConfigHandler.cfglogger, ConfigHandler.sourceClass, sourceMethod, "Caught exception while restoreCollnFromTrash", ex);
            throw new SyMException(1002, ex.getMessage(), (Throwable)ex.fillInStackTrace());
        }
    }
}
