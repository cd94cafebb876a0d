/*
 * Saves printer configuration collections through the base ConfigHandler, then moves each uploaded
 * driver package file into a folder tree for the collection and removes files and folders it no
 * longer needs. The persist methods that handle changed collections first store the current
 * configurations under "oldconfigDOList", call the base class, and then call saveUploadedFiles.
 * saveUploadedFiles runs moveDriverFilesFromTemp for each configuration DataObject. That method
 * copies the file, cuts DRIVER_FILE_NAME down to the bare file name in both the DataObject and the
 * DriverPkgDetails table, deletes outdated driver files, and returns the source folders to delete.
 * The pre- and post-handling hooks split the same work around a persist done elsewhere, and they
 * share state only through keys in the Properties map.
 */
package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IPPrinterConfigHandler extends ConfigHandler implements ConfigExtnOperations{

    /**
     * Created lazily by getInstance; no other code assigns it.
     */
    private static IPPrinterConfigHandler cfgHandler = null;
    String className = IPPrinterConfigHandler.class.getName();
    private Logger logger = Logger.getLogger("ConfigLogger");
    private DCEventLogUtil dcEventLogutil = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private IPPrinterConfigHandler() {
        this.dcEventLogutil = new DCEventLogUtil();
    }

    /**
     * Synchronized so that two threads making the first call at once cannot create two instances.
     */
    public static synchronized IPPrinterConfigHandler getInstance() {
        if (IPPrinterConfigHandler.cfgHandler == null) {
            IPPrinterConfigHandler.cfgHandler = new IPPrinterConfigHandler();
        }
        return IPPrinterConfigHandler.cfgHandler;
    }

    /**
     * A missing "isIPPrinter" key gives false; a value of any type other than Boolean makes the
     * cast throw ClassCastException.
     */
    public boolean isIPPrinterConfig(Properties prop) {
        boolean returnType = false;

        Boolean isIPPrinterConfig = (Boolean) prop.get("isIPPrinter");
        if (isIPPrinterConfig != null) {
            returnType = isIPPrinterConfig;
        }
        return returnType;
    }

    /**
     * With doPrePostHandling true this does the same as the one-argument overload. With false it
     * only runs the base persist, so the uploaded files stay where they are and nothing old is
     * deleted.
     */
    public Properties persistModifiedCollection(Properties collectionProps,
            boolean doPrePostHandling) throws SyMException {
        try {
            if (doPrePostHandling) {
                // The snapshot must be read before the base persist, because after it the database
                // holds the new configuration and the old driver file names could no longer be
                // found for cleanup.
                final Long collectionID = (Long) collectionProps
                        .get("collectionId");
                final List configDOs = ConfigUtil
                        .getConfigurations(collectionID);
                collectionProps.put("oldconfigDOList", configDOs);
            }
            collectionProps = super.persistModifiedCollection(collectionProps);
            if (doPrePostHandling)
                saveUploadedFiles(collectionProps);
        } catch (final Exception ex) {
            this.logger
            .log(
                    Level.WARNING,
                    this.className
                    + " Exception occured while updating the collection in DB: "
                    + collectionProps, ex);
            // Every failure, including failures from file copy or delete, is logged and then
            // rethrown as a SyMException with code 1002.
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());

        }
        return collectionProps;
    }

    @Override
    public Properties persistModifiedCollection(Properties collectionProps)
            throws SyMException {

        try {
            final Long collectionID = (Long) collectionProps
                    .get("collectionId");
            // Must run before super.persistModifiedCollection; the old list later tells
            // moveDriverFilesFromTemp which earlier files to delete.
            final List configDOs = ConfigUtil.getConfigurations(collectionID);
            collectionProps.put("oldconfigDOList", configDOs);
            collectionProps = super.persistModifiedCollection(collectionProps);
            saveUploadedFiles(collectionProps);
        } catch (final Exception ex) {
            this.logger
            .log(
                    Level.WARNING,
                    this.className
                    + " Exception occured while updating the collection in DB: "
                    + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());

        }
        return collectionProps;
    }

    /**
     * This variant stores no old snapshot, so during cleanup moveDriverFilesFromTemp skips its
     * old-file deletion unless the caller has already put "oldconfigDOList" in the map.
     */
    public Properties persistCollection(Properties collectionProps,
            boolean doPostHandling) throws SyMException {
        try {
            collectionProps = super
                    .persistCollection(collectionProps);
            if (doPostHandling)
                saveUploadedFiles(collectionProps);
        } catch (final Exception ex) {
            this.logger
            .log(
                    Level.WARNING,
                    this.className
                    + " Exception occured while updating the collection in DB: "
                    + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());

        }
        return collectionProps;
    }

    @Override
    public Properties persistCollection(Properties collectionProps)
            throws SyMException {

        try {
            collectionProps = super
                    .persistCollection(collectionProps);
            // Files are moved only after the base persist succeeds, so the driver rows already
            // carry their final ids, which the destination path is built from.
            saveUploadedFiles(collectionProps);
        } catch (final Exception ex) {
            this.logger
            .log(
                    Level.WARNING,
                    this.className
                    + " Exception occured while updating the collection in DB: "
                    + collectionProps, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());

        }
        return collectionProps;
    }

    //----------- DeleteInfRows from DO ------------------//
    private Properties removeInfFilesFromDO(final Properties Collectionprops)
            throws SyMException {
        // A missing "configDOList" gives a NullPointerException here, and the catch below does not
        // handle it because it catches only DataAccessException.
        final List configDO = (List) Collectionprops.get("configDOList");
        try {
            for (int i = 0; i < configDO.size(); i++) {
                final DataObject singleConfigDO = (DataObject) configDO.get(i);
                // A null criteria removes every DriverPkgInfDetails row from this DataObject. The
                // change is made in memory, and set(i) puts the same object back.
                singleConfigDO.deleteRows("DriverPkgInfDetails", (Criteria) null);
                configDO.set(i, singleConfigDO);
            }
            Collectionprops.put("configDOList", configDO);
        } catch (DataAccessException ex) {
            this.logger
            .log(
                    Level.WARNING,
                    this.className
                    + " Exception occured while Removing Inf file Rows from DO: "
                    + Collectionprops, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        return Collectionprops;
    }

    //-------------- Save Uploaded Files ------------------//
    public void saveUploadedFiles(final Properties collectionProps)
            throws DataAccessException, SyMException, Exception {
        // Requires "filterDOList", "configDOList" and "collectionDO" in the map; a missing one
        // ends in a NullPointerException, which is logged and rethrown.
        try {
            final List filterDO = (List) collectionProps.get("filterDOList");
            ArrayList filters = new ArrayList();
            final ArrayList oldFilters = new ArrayList();
            for (int i = 0; i < filterDO.size() ; i++) {
                DataObject singleFilterDO = (DataObject)filterDO.get(i);
                Iterator filterRows = singleFilterDO.getRows("Filter");
                while(filterRows.hasNext()){
                    Row filterRow = (Row)filterRows.next();
                    filters.add(filterRow.get("DOMAIN_NETBIOS_NAME"));
                }
            } 
            // The HashSet drops repeated domain names, so for example A, B, A becomes {A, B}.
            Set<String> uniqueFilters = new HashSet<String>(filters);
            final List configDO = (List) collectionProps.get("configDOList");
            final List oldFilterDO = (List) collectionProps.get("oldFilterDOList");
            // "oldFilterDOList" is optional; when it is absent, the old filter list stays empty.
            if(oldFilterDO!=null)
            {
            for (int oldFilterIndex = 0; oldFilterIndex < oldFilterDO.size() ; oldFilterIndex++) {
                DataObject singleFilterDO = (DataObject)oldFilterDO.get(oldFilterIndex);
                Iterator filterRows = singleFilterDO.getRows("Filter");
                while(filterRows.hasNext()){
                    Row filterRow = (Row)filterRows.next();
                    oldFilters.add(filterRow.get("DOMAIN_NETBIOS_NAME"));
                }
            }
            }
            final String collectionId = String.valueOf(collectionProps.get("collectionId"));
            DataObject collectionDO = (DataObject)collectionProps.get("collectionDO");
            final List oldConfigDOList = (List)collectionProps.get("oldconfigDOList");
            // The customer id is read from the first CollnToCustomerRel row. If that value is
            // null, String.valueOf gives "null", and new Long in moveDriverFilesFromTemp then
            // throws NumberFormatException.
            String customerId = String.valueOf(collectionDO.getFirstValue("CollnToCustomerRel","CUSTOMER_ID"));
            // Each configuration's folders are deleted only after all of its files have been
            // copied, so no copy source disappears while it is still needed.
            for (int i = 0; i < configDO.size(); i++) {
                final DataObject singleFilterDO = (DataObject) configDO.get(i);
                final ArrayList oldDriverDirList = moveDriverFilesFromTemp(
                        singleFilterDO, uniqueFilters, collectionId,customerId , oldConfigDOList);
                final Iterator iter = oldDriverDirList.iterator();
                while ((iter).hasNext()) {
                    final String oldDriverFilesDir = (String) iter.next();
                    // Null and empty folder entries are skipped, so deleteDirectory receives only
                    // real paths.
                    if (oldDriverFilesDir != null
                            && !oldDriverFilesDir.equals("")) {
                        ApiFactory.getFileAccessAPI().deleteDirectory(
                                oldDriverFilesDir);
                    }
                }
            }
        } catch (final Exception ex) {
            this.logger.log(Level.WARNING, this.className+" Exception while retrieving uploaded configuration files from temporary location.", ex);
            // Rethrown after logging so that the persist methods can wrap it in a SyMException.
            throw ex;
        }
    }
    
    /**
     * Returns the parent folders of source files that were copied, for the caller to delete. Along
     * the way it rewrites each item's DRIVER_FILE_NAME to the bare name and deletes old driver
     * files that have no matching new destination.
     */
    private ArrayList moveDriverFilesFromTemp(final DataObject singleFilterDO,
            final Set uniqueFilters, final String collectionId, final String customerId
            ,final List oldConfigDOList) throws Exception {
        final ArrayList newDriverFilesGenerated = new ArrayList();
        final String configDataId = String.valueOf(singleFilterDO.getRow("ConfigData").get("CONFIG_DATA_ID"));
        final Iterator dataItemRows = singleFilterDO.getRows("ConfigDataItem");
        final ArrayList oldDirList = new ArrayList();
        while(dataItemRows.hasNext()){
        final Row dataItemRow = (Row) dataItemRows.next();        
        Object dataItemId = dataItemRow.get("CONFIG_DATA_ITEM_ID");
        // Limits the DriverPkgDetails rows to the current data item; because of the if below, only
        // the first matching row is handled.
        Column dataItemIdColumn = new Column("DriverPkgDetails", "CONFIG_DATA_ITEM_ID");
        Criteria dataItemIdCriteria = new Criteria(dataItemIdColumn, dataItemId, QueryConstants.EQUAL);
            
        Iterator driverRows = singleFilterDO.getRows("DriverPkgDetails", dataItemIdCriteria);
            if(driverRows.hasNext()){
            Row driverRow = (Row) driverRows.next();
        final String driverFileLocation = (String)driverRow.get("DRIVER_FILE_NAME");
        final String fileName = ApiFactory.getFileAccessAPI().getFileName(driverFileLocation);
        
        final String configDataItemId = String.valueOf(driverRow.get("CONFIG_DATA_ITEM_ID"));
        
        // For example, collection 501, config data 7, item 12 and file "drv.zip" give
        // 501/7/12/drv.zip, joined with the platform separator.
        String relativeDir = collectionId+ File.separator+ configDataId+ File.separator+ configDataItemId+ File.separator+ fileName;
        final String desCollnDir = DCMetaDataUtil.getInstance().getCollnDirFullPath(new Long(customerId), new Long(collectionId));
        // The destination is rooted at the parent of the collection folder, because relativeDir
        // already starts with the collection id. A collection folder of /base/501 gives
        // /base/501/7/12/drv.zip.
        final String desparentDir = new File(desCollnDir).getParent();
        final String desFileName = desparentDir + File.separator + relativeDir;
        // Recorded before any copy is tried, so the old-file cleanup below never deletes a file at
        // a current destination.
        newDriverFilesGenerated.add(desFileName);
        // If the stored location already contains the relative path, the file is already in place,
        // so there is no copy and no folder is queued for deletion.
        if (driverFileLocation
                .indexOf(relativeDir) == -1) {
            int noOfFilesCopied = 0;
            boolean status = false;
            // A location without "dc-temp" is treated as relative and resolved against the parent
            // of the collection folder. A location with it is passed to copyFile as given.
            if (!driverFileLocation
                    .contains("dc-temp")) {

                final String srcCollnDir = DCMetaDataUtil.getInstance().getCollnDirFullPath(new Long(customerId), new Long(collectionId));
                if (srcCollnDir != null) {
                    final String srcParentDir = new File(srcCollnDir).getParent();
                    final String existingLocation = srcParentDir + File.separator + driverFileLocation;
                    // Skips copying a file onto itself; the compare ignores case.
                    if(!existingLocation.equalsIgnoreCase(desFileName))
                    {
                    status = ApiFactory.getFileAccessAPI().copyFile(existingLocation, desFileName);
                	}
                }
            }else{
            status = ApiFactory.getFileAccessAPI().copyFile(driverFileLocation, desFileName);
            }
            if (status) {
                noOfFilesCopied++;
            }
            // A source folder is queued only after a successful copy, so a failed copy leaves the
            // original in place. The counter is at most 1 for each item.
            if(noOfFilesCopied > 0)
            oldDirList.add(new File(driverFileLocation).getParent()); 
        }
        // Only the bare file name is stored; the full path is rebuilt from the ids when needed, as
        // in the cleanup below.
        driverRow.set("DRIVER_FILE_NAME", fileName);
        Object configDataItemID = driverRow.get("CONFIG_DATA_ITEM_ID");
        // This updates only the in-memory DataObject; the lines after it write the same name to
        // the stored DriverPkgDetails row.
        singleFilterDO.updateRow(driverRow);
		//Code To update driver file name in driver package details table
        Criteria criteria1 = new Criteria(Column.getColumn("DriverPkgDetails",
                    "CONFIG_DATA_ITEM_ID"),
                    configDataItemID, QueryConstants.EQUAL);
            // Reads the stored row by item id, sets the name and saves it; getRow takes the first
            // row it returns.
            DataObject d = SyMUtil.getPersistence().get(
                    "DriverPkgDetails",
                    criteria1);
            Row drvRow = d.getRow("DriverPkgDetails");
            drvRow.set("DRIVER_FILE_NAME", fileName);
            d.updateRow(drvRow);
            SyMUtil.getPersistence().update(d); 
        }
        }
        // Only the first DataObject of the old list is examined. Each old file path is rebuilt
        // with the current configDataId, and if it is not a new destination, for example because
        // the item's file name has changed, that file is deleted.
        if (oldConfigDOList != null
                && oldConfigDOList.size() > 0) {
            DataObject singleConfigDO1 = (DataObject)oldConfigDOList.get(0);
            Iterator driveroldRows = singleConfigDO1.getRows("DriverPkgDetails");
            while (driveroldRows.hasNext()) {
                final Row driveroldconfigrow = (Row) driveroldRows.next();
                final String configDataItemId = String.valueOf(driveroldconfigrow.get("CONFIG_DATA_ITEM_ID"));
                final String driverOldFile = (String) driveroldconfigrow.get("DRIVER_FILE_NAME");
                final String srcCollnDir = DCMetaDataUtil.getInstance().getCollnDirFullPath(new Long(customerId), new Long(collectionId));
                if (srcCollnDir != null) {
                    final String srcParentDir = new File(srcCollnDir).getParent();
                    final String existingLocation = srcParentDir + File.separator + collectionId + File.separator + configDataId + File.separator +configDataItemId + File.separator +  driverOldFile;
                    if(!newDriverFilesGenerated.contains(existingLocation))
                    ApiFactory.getFileAccessAPI().deleteFile(existingLocation);
                }
            }
        }
        return oldDirList;
    }

    class FileFilter implements FilenameFilter {

        /**
         * Accepts every name except those starting with a dot, so ".hidden" is rejected and
         * "drv.inf" is accepted.
         */
        @Override
        public boolean accept(final File dir, final String name) {

            return !name.startsWith(".");
        }

    }

    /**
     * Post-hook for new collections. It moves files first and then strips DriverPkgInfDetails rows
     * from the in-memory DataObjects. Any failure is logged and not thrown, and the map is
     * returned in whatever state it reached.
     */
    @Override
    public Properties persistCollectionPostHandling(Properties collectionProps){
         try{
                    saveUploadedFiles(collectionProps);
                    collectionProps = removeInfFilesFromDO(collectionProps);
                
          }catch (final Exception ex) {
            this.logger.log(
                    Level.WARNING,
                    this.className
                    + " Exception occured while updating the collection in DB: "
                    + collectionProps, ex);
                    ex.printStackTrace();
        }
         return collectionProps;
    }

    /**
     * Must run before the persist that changes the collection, so that the old configurations are
     * still in the database. On failure the key is simply not set, and the post-hook then skips
     * deleting old files.
     */
    @Override
    public Properties persistModifiedCollectionPreHandling(Properties collectionProps){
         try {
                final Long collectionId = (Long) collectionProps
                                .get("collectionId");
                final List configDOs = ConfigUtil.getConfigurations(collectionId);
                collectionProps.put("oldconfigDOList", configDOs);
            } catch (final Exception ex) {
            this.logger.log(
                    Level.WARNING,
                    this.className
                    + " Exception occured while updating the collection in DB: "
                    + collectionProps, ex);
                    ex.printStackTrace();
        }
           return collectionProps;
    }

    /**
     * Relies on "oldconfigDOList" from persistModifiedCollectionPreHandling to remove replaced
     * driver files. Like the new-collection hook, it logs failures instead of throwing them.
     */
    @Override
    public Properties persistModifiedCollectionPostHandling(Properties collectionProps){
         try {
                    saveUploadedFiles(collectionProps);
                    collectionProps = removeInfFilesFromDO(collectionProps);
            } catch (final Exception ex) {
                              this.logger.log(
                              Level.WARNING,
                              this.className
                              + " Exception occured in PersistModifiedCollectionPostHandling: "
                              + collectionProps, ex);
                      ex.printStackTrace();
            }
         return collectionProps;
    }

    @Override
    public void deleteCollectionPostHandling(Long collectionId) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

}
