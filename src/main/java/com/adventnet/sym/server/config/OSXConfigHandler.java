/*
 * Handles macOS configuration collections. It persists new or modified collections, generates a
 * mobile config file into a per-customer directory, and deploys them. Deployment reads the
 * collection id and collection DataObject from the collection properties, generates the file,
 * merges all OSX configuration DataObjects into one, and passes that single-element configDOList
 * to the inherited deploy. Modification writes collection, config, target and last-modified-user
 * data inside one user transaction, then updates status and metadata outside it. The
 * persist-and-deploy methods call persist before deploy on the same Properties object, which each
 * step reads and rewrites.
 */
package com.adventnet.sym.server.config;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.osx.payload.OSXPayloadHandler;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.DCUserAuditUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.SystemException;

public class OSXConfigHandler extends ConfigHandler {

    /**
     * Lazily created single instance that only getInstance assigns; the private constructor keeps
     * other code from making more instances.
     */
    private static OSXConfigHandler cfgHandler = null;
    String className = OSXConfigHandler.class.getName();
    private Logger logger = Logger.getLogger("OSXConfigLogger");
    private DCEventLogUtil dcEventLogutil = null;

    private OSXConfigHandler() {
        dcEventLogutil = new DCEventLogUtil();
    }

    /**
     * Synchronized so that two concurrent first calls cannot each create a handler.
     */
    public static synchronized OSXConfigHandler getInstance() {
        if (cfgHandler == null) {
            cfgHandler = new OSXConfigHandler();
        }
        return cfgHandler;
    }

    /**
     * Returns false when the isOSXConfig entry is absent; a value of any other type makes the cast
     * throw ClassCastException.
     */
    public boolean isOSXConfig(Properties prop) {
        boolean returnType = false;
        Boolean isOSXConfig = (Boolean) prop.get("isOSXConfig");
        if (isOSXConfig != null) {
            returnType = isOSXConfig.booleanValue();
        }
        return returnType;
    }

    @Override
    public Properties persistCollection(Properties collectionProps) throws SyMException {
        try {
            logger.log(Level.INFO, "\n\nInside persistCollection method in OSXConfigHandler");
            logger.log(Level.INFO, "Calling super.persistCollection method that is in ConfigHandler");
            // Any failure from the inherited persist is logged with the full properties and
            // rethrown as SyMException code 1002.
            collectionProps = super.persistCollection(collectionProps);
        } catch (Exception ex) {
            // The log call comes before the wrap because fillInStackTrace resets the cause's stack
            // trace to this point, so the original trace survives only in this log entry.
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        logger.log(Level.INFO, "End of persistCollection method in OSXConfigHandler");
        return collectionProps;
    }

    @Override
    public Properties persistAndDeployCollection(Properties collectionProps) throws SyMException {
        logger.log(Level.INFO, "\n\nInside persistAndDeployCollection method in OSXConfigHandler");
        // Deploy runs on the properties returned by persist, so anything persist adds or replaces
        // is visible to it.
        collectionProps = persistCollection(collectionProps);
        collectionProps = deployCollection(collectionProps);
        logger.log(Level.INFO, "End of persistAndDeployCollection method in OSXConfigHandler");
        return collectionProps;
    }

    String createAndGetmobileconfigDir(Properties collectionProps) throws SyMException {
        Long collectionID = null;
        Long customerID = null;
        String mobileConfigDir = null;
        try {
            collectionID = (Long) collectionProps.get("collectionId");
            DataObject collnDO = (DataObject) collectionProps.get("collectionDO");
            // The customer id comes from the first CollnToCustomerRel row of collectionDO; a
            // missing collectionDO entry makes this line throw NullPointerException, which
            // surfaces as SyMException 1002.
            customerID = (Long) collnDO.getFirstValue("CollnToCustomerRel", "CUSTOMER_ID");
            // The directory returned here, created or found for this customer and collection, is
            // where deployCollection has the mobile config written.
            mobileConfigDir = DCMetaDataUtil.getInstance().checkAndCreatemobileconfigDir(customerID, collectionID);
            logger.log(Level.INFO, "Created folder to save mobile" + mobileConfigDir);
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return mobileConfigDir;
    }

    @Override
    public Properties deployCollection(Properties collectionProps) throws SyMException {
        logger.log(Level.INFO, "\n\nInside deployCollection method in OSXConfigHandler");
        Long collectionID = null;
        String mobileConfigDir = null;
        try {
            collectionID = (Long) collectionProps.get("collectionId");
            // The directory must exist before the payload handler writes the mobile config file
            // into it.
            mobileConfigDir = createAndGetmobileconfigDir(collectionProps);
            OSXPayloadHandler payloadHdlr = OSXPayloadHandler.getInstance();
            payloadHdlr.generateMobileConfig(collectionID, mobileConfigDir, collectionProps);
            List configDOList = ConfigUtil.getOSXConfigurationsForXML(collectionID);
            // All OSX configuration DataObjects for the collection are folded into one, so the
            // inherited deploy receives a configDOList with a single entry, replacing whatever
            // list the properties held.
            DataObject finalConfigDO = mergeDataObjects(configDOList);
            List finalConfigDOList = new ArrayList();
            finalConfigDOList.add(finalConfigDO);
            collectionProps.put("configDOList", finalConfigDOList);
            logger.log(Level.INFO, "Calling super.deployCollection method that is in ConfigHandler");
            super.deployCollection(collectionProps);
         } catch (Exception ex) {
              logger.log(Level.WARNING, className + " Exception occured while updating the collection in DB: " + collectionProps, ex);
              throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        logger.log(Level.INFO, "End of deployCollection method in OSXConfigHandler");
        return collectionProps;
    }

    /**
     * Merges into the first DataObject of the list rather than into a new one, so that element is
     * changed in place and returned. Example: for [A, B, C] the loop takes A as the result, then
     * calls A.merge(B) and A.merge(C), and returns A. An empty list returns null.
     */
    public DataObject mergeDataObjects(List sourceDOList) throws SyMException {
        DataObject finalConfigDO = null;
        DataObject configDataObject = null;
        try {
            for (int i = 0; i < sourceDOList.size(); i++) {
                configDataObject = (DataObject) sourceDOList.get(i);
                if (finalConfigDO == null) {
                    finalConfigDO = configDataObject;
                } else {
                    finalConfigDO.merge(configDataObject);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, className + " Exception occured while Merging dataObjects: ", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return finalConfigDO;
    }

    /*
     * この方法は、収集をDBに更新し、ステータスへの収集を更新します。
     */
    @Override
    public Properties persistModifiedCollection(Properties collectionProps) throws SyMException {
        try {
            logger.log(Level.INFO, "Inside persistModifiedCollection in OSXConfigHandler...");
            Long collectionID = (Long) collectionProps.get("collectionId");
            logger.log(Level.INFO, "Modification for the collectionID :" + collectionID);
            // Refreshes the properties for this collection id before the transaction begins, so a
            // failure here reaches only the outer handler and triggers no rollback.
            collectionProps = super.updateCollectionProps(collectionProps, collectionID);
            logger.log(Level.INFO, "collectionProps updated, now the collectionProps :" + collectionProps);
            try {
                logger.log(Level.INFO, "Begining a transaction for configuration modification...");
                // Collection, config and target data and the last-modified user are all written
                // inside this one transaction, so they commit or roll back together.
                SyMUtil.getUserTransaction().begin();
                collectionProps = super.modifyAndUpdateCollectionData(collectionProps);
                logger.log(Level.INFO, "Collection Data Modified and Updated...");
                // Calls this class's override, which deletes the collection's stored
                // configurations and saves the new one.
                collectionProps = modifyAndUpdateConfigData(collectionProps);
                logger.log(Level.INFO, "Config Data Modified and Updated...");
                collectionProps = super.modifyAndUpdateTargetData(collectionProps);
                logger.log(Level.INFO, "Target Data Modified and Updated...");                
                Long userID = (Long) collectionProps.get("userID");
                DCUserAuditUtil.getInstance().updateLastModifiedUserToCollection(collectionID, userID);
                logger.log(Level.INFO, "Last Modified User Detail Modified and Updated...");
                SyMUtil.getUserTransaction().commit();
                logger.log(Level.INFO, "Transaction is commited successfully for Collection with collectionID {0}", new Object[]{collectionID});
                // The status update, metadata generation and request removal run after the commit,
                // outside the transaction.
                super.updateCollectionStatus(collectionID, collectionProps);
                logger.log(Level.INFO, "Collection Status updated");
                super.generateMetaDataForCollProps(collectionProps);
                logger.log(Level.INFO, "Meta data generated...");
                // For collection id 42 the key is "Collection:42".
                String requestKey = "Collection" + ":" + collectionID;
                AgentRequestHandler.getInstance().removeRequest(requestKey);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Caught exception while adding a collection with props: Rolling back" + collectionProps, ex);
                try {
                    // A rollback failure is reported with code 1001 instead of the 1002 used for
                    // the original error.
                    SyMUtil.getUserTransaction().rollback();
                } catch (SystemException e) {
                    logger.log(Level.WARNING, "SystemException while rolling back a collection addition.", e);
                    throw new SyMException(1001, e);
                }
                throw new SyMException(1002, ex);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while modifying a collection with props: " + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        logger.log(Level.INFO, "End of persistModifiedCollection in OSXConfigHandler...");
        return collectionProps;
    }

    @Override
    public Properties modifyAndUpdateConfigData(Properties collectionProps) throws Exception {
        try {
            // configDOList must hold Object[] entries whose element 0 is the new config
            // DataObject; only the first entry is used by the save.
            List configDOList = (List) collectionProps.get("configDOList");
            // time is unboxed into the long parameter of modifyAndSaveConfigData, so a missing
            // time entry throws NullPointerException, which is logged and rethrown.
            Long time = (Long) collectionProps.get("time");
            Long collectionID = (Long) collectionProps.get("collectionId");
            List configList = modifyAndSaveConfigData(collectionID, time, configDOList);
            // Index 0 holds the configurations reloaded after saving and index 1 the
            // deleted-config list, matching the order in which modifyAndSaveConfigData adds them.
            List finalConfigList = (List) configList.get(0);
            List deletedConfigDOList = (List) configList.get(1);
            collectionProps.put("configDOList", finalConfigList);
            collectionProps.put("deletedConfigDOList", deletedConfigDOList);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while modifying and saving target data : ", ex);
            throw ex;
        }
        return collectionProps;
    }

    @Override
    protected List modifyAndSaveConfigData(final Long collectionID, final long time, List configDOList) throws SyMException, DataAccessException {
        logger.log(Level.INFO, "modifyAndSaveConfigData START");
        List configList = new ArrayList();
        List deletedConfigDOList = new ArrayList();
        List configDOs = ConfigUtil.getConfigurations(collectionID);
        logger.log(Level.FINEST, "configDOs :" + configDOs);
        // Each configuration currently stored for the collection is deleted by its CONFIG_DATA_ID,
        // so the old rows are gone before the new data is written.
        for (int i = 0; i < configDOs.size(); i++) {
            DataObject configDOFromDB = (DataObject) configDOs.get(i);
            logger.log(Level.FINEST, "configDOFromDB :" + configDOFromDB);
            long configDataID = ((Long) configDOFromDB.getFirstValue("ConfigData", "CONFIG_DATA_ID")).longValue();
            logger.log(Level.FINEST, "configDataID :" + configDataID);
            ConfigUtil.deleteConfiguration(configDataID);
            logger.log(Level.FINEST, "deleted this config DO");
        }
        logger.log(Level.INFO, "Deleted patch config table data from DB");
        Object[] configObj = (Object[]) configDOList.get(0);
        DataObject configDO = (DataObject) configObj[0];
        logger.log(Level.FINEST, "DataObject from DO :" + configDO);
        // Sets MODIFIED_TIME on the ConfigData rows of the new DataObject to the time passed in.
        DBUtil.setColumnValue(configDO, "ConfigData", "MODIFIED_TIME", time);
        logger.log(Level.INFO, "MODIFIED_TIME column value is set in ConfigData Rows:");
        logger.log(Level.FINEST, "After updating MODIFIED_TIME configDO is:" + configDO);
        int tablesize = configDO.size("ConfigData");
        int count;
        // The linking loop is skipped when size reports -1 for ConfigData.
        if (tablesize != -1) {
            Iterator ConfigData = configDO.getRows("ConfigData");
            count = 0;
            while (ConfigData.hasNext()) {
                Row r = (Row) ConfigData.next();
                Object cfgDataID = r.get("CONFIG_DATA_ID");
                Row cfgDataToCollection = new Row("CfgDataToCollection");
                cfgDataToCollection.set("CONFIG_DATA_ID", cfgDataID);
                cfgDataToCollection.set("COLLECTION_ID", collectionID);
                // ORDER_OF_EXECUTION follows row iteration order: three ConfigData rows get 0, 1
                // and 2.
                cfgDataToCollection.set("ORDER_OF_EXECUTION", Integer.valueOf(count));
                configDO.addRow(cfgDataToCollection);
                count++;
            }
        }
        logger.log(Level.INFO, "CfgDataToCollection Rows also added in configDO.");
        logger.log(Level.FINEST, "Now the configDO is :" + configDO);
        // The DataObject returned by update replaces the local one, so the summary update works on
        // the persisted state.
        configDO = SyMUtil.getPersistence().update(configDO);
        logger.log(Level.INFO, "Updated the configDO in DB");
        logger.log(Level.FINEST, "Now the configDO is :" + configDO);
        ConfigUtil.updateConfigTypeSummary(configDO);
        logger.log(Level.INFO, "ConfigTypeSummary table is updated in DB");
        // Reloaded from storage so the caller gets the configurations as saved rather than the
        // input DataObject.
        List finalConfigList = ConfigUtil.getConfigurations(collectionID);
        configList.add(finalConfigList);
        configList.add(deletedConfigDOList);
        logger.log(Level.INFO, "END of modifyAndSaveConfigData in OSXConfigHandler");
        return configList;
    }

    @Override
    public Properties persistAndDeployModifiedCollection(Properties collectionProps) throws SyMException {
        logger.log(Level.INFO, "\n\nInside persistAndDeployModifiedCollection method in OSXConfigHandler");
        // generateMetaData is false while the modified collection is persisted, and it is set back
        // to true before deployCollection runs on the same properties.
        collectionProps.put("generateMetaData", "false");
        collectionProps = persistModifiedCollection(collectionProps);
        collectionProps.put("generateMetaData", "true");
        collectionProps = deployCollection(collectionProps);
        logger.log(Level.INFO, "End of persistAndDeployModifiedCollection method in OSXConfigHandler");
        return collectionProps;
    }
}
