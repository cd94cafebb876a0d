/*
 * Handles software deployment collections. Persisting a collection, whether new or modified, runs
 * the inherited persist and then writes the collection's template link, reboot policy, collection
 * settings and execution window through a DeploymentTemplateHandler. Saving modified config data
 * first splits one combined DataObject into one DataObject per ConfigData row. Deployment gathers
 * the configurations and appends the collection's reboot policy, settings, execution window and
 * template link DataObjects to the same list. It fetches Linux patch dependencies when the
 * referenced patches are Linux ones, then passes the list to the inherited deploy. On failure it
 * marks the collection with status 25 and logs a deploy-failure event.
 */
package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.common.DeploymentTemplateHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.EventConstant;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SWConfigHandler extends ConfigHandler {

    /**
     * Shared instance handed out by getInstance; the public constructor still allows separate
     * instances, each with its own template handler.
     */
    private static SWConfigHandler cfgHandler = null;
    private Logger logger = Logger.getLogger(SWConfigHandler.class.getName());
    DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
    private DCEventLogUtil dcEventLogutil = null;

    /**
     * Synchronized so that concurrent first calls create only one shared instance.
     */
    public static synchronized SWConfigHandler getInstance() {
        if (cfgHandler == null) {
            cfgHandler = new SWConfigHandler();
        }
        return cfgHandler;
    }

    public SWConfigHandler() {
        dcEventLogutil = new DCEventLogUtil();
    }

    /*
     * このメソッドは、既存のメインデータベースに基づいて、再起動、コレクション実行ウィンドウ、コレクションからテンプレートのデータを更新します。
     */
    @Override
    public Properties persistModifiedCollection(Properties collectionProps) throws SyMException {
        try {
            // The four template-related updates run only after the inherited persist succeeds, and
            // they use the properties it returned.
            collectionProps = super.persistModifiedCollection(collectionProps);
            tempHandler.addOrUpdateCollectionToTemplate(collectionProps);
            tempHandler.addOrUpdateRebootPolicy(collectionProps);
            tempHandler.addOrUpdateCollectionSettings(collectionProps);
            tempHandler.addOrUpdateCollnExecWindow(collectionProps);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return collectionProps;
    }

    /*
     * テンプレート、再起動ポリシー、コレクション設定、収集実行ウィンドウのデータを付与している。
     */
    @Override
    public Properties persistCollection(Properties collectionProps) throws SyMException {
        try {
            collectionProps = super.persistCollection(collectionProps);
            // Same four updates, in the same order, as in persistModifiedCollection.
            tempHandler.addOrUpdateCollectionToTemplate(collectionProps);
            tempHandler.addOrUpdateRebootPolicy(collectionProps);
            tempHandler.addOrUpdateCollectionSettings(collectionProps);
            tempHandler.addOrUpdateCollnExecWindow(collectionProps);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while updating patch mgmt data: ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return collectionProps;
    }

    /*
     * 構成DOを結合し、collnDataDirAbsolute内に構成IDに基づくファイル名で
     * XMLファイルを作成します
     */
    
    @Override
    public void createConfigDataFiles(List configDOList, String collnDataDirAbsolute) throws SyMException {
        try {
            // Every DataObject after the first is appended into the first, so the list's first
            // element is changed in place and its first CONFIG_ID names the single XML file.
            // Example: three DataObjects give one file holding all three. An empty list leaves
            // configDO and configId null and passes them on.
            int configSize = configDOList.size();
            DataObject configDO = null;
            Integer configId = null;
            for (int k = 0; k < configSize; k++) {
                if (configDO == null) {
                    configDO = (DataObject) configDOList.get(k);
                    configId = (Integer) configDO.getFirstValue("ConfigData", "CONFIG_ID");
                } else {
                    configDO.append((DataObject) configDOList.get(k));
                }
            }
            String configFileName = DCMetaDataUtil.getInstance().getConfigFileName(configId);
            // The file sits directly inside collnDataDirAbsolute, joined with the platform
            // separator.
            String configFileNameAbsolute = collnDataDirAbsolute + File.separator + configFileName;
            DCMetaDataUtil.getInstance().generateXML(configDO, configFileNameAbsolute);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while generating configuration data files for collectionPath: " + collnDataDirAbsolute + "\t with configDOList: " + configDOList, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    @Override
    public void createConfigDataFiles(List configDOList, String collnDataDirAbsolute, Boolean isMigration) throws SyMException {
        try {
            // Builds and writes the file the same way as the two-argument form.
            int configSize = configDOList.size();
            DataObject configDO = null;
            Integer configId = null;
            for (int k = 0; k < configSize; k++) {
                if (configDO == null) {
                    configDO = (DataObject) configDOList.get(k);
                    configId = (Integer) configDO.getFirstValue("ConfigData", "CONFIG_ID");
                } else {
                    configDO.append((DataObject) configDOList.get(k));
                }
            }
            String configFileName = DCMetaDataUtil.getInstance().getConfigFileName(configId);
            String configFileNameAbsolute = collnDataDirAbsolute + File.separator + configFileName;
            DCMetaDataUtil.getInstance().generateXML(configDO, configFileNameAbsolute);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while generating configuration data files for collectionPath: " + collnDataDirAbsolute + "\t with configDOList: " + configDOList, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    /**
	 * 1つのDOから、ConfigData行ごとのDOのListを作成する必要があります。
	 */
    private List convertToList(List configDOList) {
        ArrayList listOfDO = new ArrayList();
        try {
            // Only the first entry of the list is read; it must be an Object[] whose element 0 is
            // the combined DataObject.
            DataObject confDO = (DataObject) ((Object[]) configDOList.get(0))[0];
            Iterator rowIter = confDO.getRows("ConfigData");
            while (rowIter.hasNext()) {
                Row configRow = (Row) rowIter.next();
                Object configDataId = configRow.get("CONFIG_DATA_ID");
                Row packageConfRow = new Row("SWPackageConfig");
                packageConfRow.set("CONFIG_DATA_ID", configDataId);
                // Each lookup replaces the key-only row with the matching row from the combined
                // DataObject.
                packageConfRow = confDO.getRow("SWPackageConfig", packageConfRow);
                Row confDatRow = new Row("ConfigDataStatus");
                confDatRow.set("CONFIG_DATA_ID", configDataId);
                confDatRow = confDO.getRow("ConfigDataStatus", confDatRow);
                Row confDatCredRow = new Row("ConfigDataCredMapping");
                confDatCredRow.set("CONFIG_DATA_ID", configDataId);
                confDatCredRow = confDO.getRow("ConfigDataCredMapping", confDatCredRow);
                DataObject configDO = DataAccess.constructDataObject();
                configDO.addRow(configRow);
                configDO.addRow(packageConfRow);
                configDO.addRow(confDatRow);
                // The credential mapping row is added only when found, while the package config
                // and status rows are added without a check.
                if (confDatCredRow != null) {
                    configDO.addRow(confDatCredRow);
                }
                // Each entry is an Object[] holding the per-row DataObject and Integer 0. Example:
                // a combined DataObject with ConfigData rows for ids 7 and 9 yields two entries,
                // each carrying one ConfigData row and its related rows.
                Object[] objProperty = new Object[2];
                objProperty[0] = configDO;
                objProperty[1] = Integer.valueOf(0);
                listOfDO.add(objProperty);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Caught exception while splitting configuration data into per-row data objects", e);
            // Failures are rethrown unchecked because the method declares no checked exceptions.
            throw new IllegalStateException(e);
        }
        return listOfDO;
    }

    /**
	 * 結合されたDOを行ごとのDOリストに変換してから保存します
	 */
    @Override
    protected List modifyAndSaveConfigData(final Long collectionID, final long time, final List configDOListCombined) throws Exception {
        // Splits the combined input with convertToList, then hands the per-row list to
        // ConfigHandler's save.
        List configDOList = convertToList(configDOListCombined);
        return super.modifyAndSaveConfigData(collectionID, time, configDOList);
    }

    /**
     * Returns false when the isSWConfig entry is absent; a value of any other type makes the cast
     * throw ClassCastException.
     */
    public boolean isSWConfig(Properties prop) {
        boolean returnType = false;
        Boolean isSwConfig = (Boolean) prop.get("isSWConfig");
        if (isSwConfig != null) {
            returnType = isSwConfig.booleanValue();
        }
        return returnType;
    }

    @Override
    public Properties deployCollection(Properties collectionProps) throws SyMException {
        Long collectionId = (Long) collectionProps.get("collectionId");
        String collectionName = (String) collectionProps.get("collectionName");
        Long taskID = (Long) collectionProps.get("taskId");
        try {
            List configDOList = (List) collectionProps.get("configDOList");
            // Falls back to the stored configurations when the properties carry no configDOList.
            if (configDOList == null){
            configDOList = ConfigUtil.getConfigurations(collectionId);
            }
            DataObject finalCfgDO = null;
            // getSWResourceDataObject appends to configDOList and returns that same list, so both
            // names refer to one list from here on.
            List finalConfigDOList = getSWResourceDataObject(collectionId, configDOList,(String) collectionProps.get("userName"));
            ArrayList patchArrList = new ArrayList();
            Long[] patchList;
            // The loop bound is read after the append, so the appended DataObjects are visited
            // too; each DataObject with a SWPackageToPatchRel row contributes the PATCHID of the
            // row that getRow returns.
            for (int i = 0; i < configDOList.size(); i++) {
                DataObject packageToPatchRel = (DataObject) configDOList.get(i);
                Row patchRow = packageToPatchRel.getRow("SWPackageToPatchRel");
                if (patchRow != null) {
                    Long patchid = (Long) patchRow.get("PATCHID");
                    patchArrList.add(patchid);
                }
            }
            patchList = (Long[]) patchArrList.toArray(new Long[patchArrList.size()]);
            if (EPMDataProvider.getInstance().isLinuxPlatFormPatches(patchList)) {//download the dependencies of the Linux patches.
				PatchUtil.getInstance().downloadDependenciesForLinux(patchArrList);
            }
            // The list passed to the inherited deploy holds the configurations followed by the
            // reboot policy, settings, execution window and template link DataObjects.
            collectionProps.put("configDOList",finalConfigDOList);
            super.deployCollection(collectionProps);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while deploying a collection with props: " + collectionProps, ex.getMessage());
            // On any failure the collection is set to status 25, and a CONFIG_DEPLOY_FAILURE event
            // with the collection name and error message is recorded before the error is rethrown
            // as code 1002.
            CollectionUtil.updateCollectionStatus(collectionId, 25);
            dcEventLogutil.addEventToCollection(taskID, collectionId, EventConstant.CONFIG_DEPLOY_FAILURE, (String) collectionProps.get("userName"), null,
                    "Failed to deploy the configuration " + collectionName + " : " + ex.getMessage(), false);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return collectionProps;
    }

    /**
     * Looks up by COLLECTION_ID the RebootPolicy, CollectionSettings, CollectionExecWindow and
     * CollnToDeployTemplate DataObjects and appends them to configDOList in that order. Exceptions
     * are logged and swallowed, so the list comes back holding whatever was appended before the
     * failure.
     */
    private List getSWResourceDataObject(Long collectionId, List configDOList, String userName) {
        DataObject rebootConfigDO = null;
        try {
             Persistence persistence = SyMUtil.getPersistence();
             Criteria criteria = new Criteria(Column.getColumn("RebootPolicy", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
             rebootConfigDO = persistence.get("RebootPolicy", criteria);
             configDOList.add(rebootConfigDO);
             Criteria settingsCriteria = new Criteria(Column.getColumn("CollectionSettings", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
             DataObject settingsDO = persistence.get("CollectionSettings", settingsCriteria);
             configDOList.add(settingsDO);
             Criteria collExecCriteria = new Criteria(Column.getColumn("CollectionExecWindow", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
             DataObject collExecDO = persistence.get("CollectionExecWindow", collExecCriteria);
             configDOList.add(collExecDO);
             Criteria collToTemplateCrit = new Criteria(Column.getColumn("CollnToDeployTemplate", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
             DataObject collToTemplateDO = persistence.get("CollnToDeployTemplate", collToTemplateCrit);
             configDOList.add(collToTemplateDO);            
        } catch (Exception e) {
              logger.log(Level.WARNING, "Caught exception while getting reboot data for swdeployment", e);
        }
        return configDOList;
    }
}
