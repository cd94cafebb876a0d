/*
 * Moves certificate files named by install-certificate configuration rows into the collection's
 * own directory after a collection is saved, then rewrites each row's stored certificate path to
 * the new collection-relative location. The persist methods delegate to the parent ConfigHandler
 * and, when asked, run saveUploadedFiles. That method calls moveCertFilesFromTemp for each
 * configuration DataObject and deletes the old source directories it returns. Paths starting with
 * ".." are accepted only when isInUploadFolder approves them. Other paths are resolved under the
 * customer's collections folder and must stay inside it.
 */
package com.adventnet.sym.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InstallCertificateConfigHandler extends ConfigHandler implements ConfigExtnOperations{
    /**
     * Shared instance, created lazily by getInstance under the class lock, so every caller gets
     * the same handler.
     */
    private static InstallCertificateConfigHandler cfgHandler = null;
    String className = InstallCertificateConfigHandler.class.getName();
    private Logger logger = Logger.getLogger("ConfigLogger");
    private DCEventLogUtil dcEventLogutil = null;
    
    /**
     * ACTION value for which files are moved; rows with any other action are skipped.
     */
    private static final int INSTALL=1;
    
    private InstallCertificateConfigHandler() {
        this.dcEventLogutil = new DCEventLogUtil();
    }

    public static synchronized InstallCertificateConfigHandler getInstance() {
        if (InstallCertificateConfigHandler.cfgHandler == null) {
            InstallCertificateConfigHandler.cfgHandler = new InstallCertificateConfigHandler();
        }
        return InstallCertificateConfigHandler.cfgHandler;
    }

    /**
     * Returns the Boolean stored under "isCertificateConfig", or false when the key is absent; a
     * value of another type would throw ClassCastException.
     */
    public boolean isCertificateConfig(Properties prop) {
        boolean returnType = false;

        Boolean isCertificateConfig = (Boolean) prop.get("isCertificateConfig");
        if (isCertificateConfig != null) {
            returnType = isCertificateConfig;
        }
        return returnType;
    }

    /**
     * Any error from moving files is logged and swallowed, so the caller always gets the same
     * props back.
     */
    @Override
    public Properties persistCollectionPostHandling(Properties collectionProps){
        try {
            saveUploadedFiles(collectionProps);
        } catch (final Exception ex) {
            this.logger.log(
                    Level.WARNING,
                    this.className
                    + " Exception occured in PersistCollectionPostHandling: "
                    + collectionProps, ex);
                    ex.printStackTrace();
        }
         return collectionProps;
    }
    
    /**
     * Saves through the parent first, so the collection and config rows exist before files are
     * moved. Failures are logged and rethrown as SyMException code 1002. saveUploadedFiles catches
     * its own errors, so only parent save failures reach this catch.
     */
    public Properties persistCollection(Properties collectionProps,boolean doPostHandling) throws SyMException
    {
	    try {
	            collectionProps = super.persistCollection(collectionProps);
	            if(doPostHandling)
	            {
	            saveUploadedFiles(collectionProps);
	            }
	            
	        } catch (final Exception ex) {
	            this.logger.log(Level.WARNING,this.className + " Exception occured while updating the collection in DB: " + collectionProps,ex);
	            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
	        }
        	  return collectionProps;	            
    }

    /**
     * Snapshots the current configurations under "oldconfigDOList" before they are modified; the
     * put is skipped on null because Properties rejects null values.
     */
    @Override
    public Properties persistModifiedCollectionPreHandling(Properties collectionProps){
         try {
                final Long collectionID = (Long) collectionProps
                                .get("collectionId");
                final List configDOs = ConfigUtil
                                .getConfigurations(collectionID);
                if (configDOs != null)
                    collectionProps.put("oldconfigDOList", configDOs);
            } catch (final Exception ex) {
            this.logger.log(
                    Level.WARNING,
                    this.className
                    + " Exception occured in PersistModifiedCollectionPreHandling: "
                    + collectionProps, ex);
                    ex.printStackTrace();
        }
           return collectionProps;
    }

    /**
     * Same flow as persistCollection but for an existing collection; with doPrePostHandling false
     * only the database save runs.
     */
    public Properties persistModifiedCollection(Properties collectionProps,boolean doPrePostHandling) throws SyMException
	 {
	     try {
	     		collectionProps = super.persistModifiedCollection(collectionProps);
			if(doPrePostHandling)
			{
	        saveUploadedFiles(collectionProps);
			}
	        } catch (final Exception ex) {
	            this.logger.log(
	                    Level.WARNING,
	                    this.className
	                    + " Exception occured while updating the collection in DB: "
	                    + collectionProps, ex);
	            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
	        
	     }
	      return collectionProps;
	 }

    /**
     * Moves files after a modify; errors are logged and swallowed rather than thrown.
     */
    @Override
    public Properties persistModifiedCollectionPostHandling(Properties collectionProps){
         try {
                saveUploadedFiles(collectionProps);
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

    @Override
    public void deleteCollectionPostHandling(Long collectionId) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    
    //-------------- Save Uploaded Certificate File ------------------//
    public void saveUploadedFiles(final Properties collectionProps)
            throws DataAccessException, SyMException, Exception {
        try {
            // Requires "configDOList", "collectionId" and a "collectionDO" holding a
            // CollnToCustomerRel row. If any is missing, the resulting exception is caught below
            // and no file is moved.
            final List configDO = (List) collectionProps.get("configDOList");
            final String collectionId = String.valueOf(collectionProps.get("collectionId"));
            final DataObject collectionDO = (DataObject) collectionProps.get("collectionDO");
            // Kept as a String because moveCertFilesFromTemp parses it back with new Long, so a
            // non-numeric value fails there.
            final String customerId = String.valueOf(collectionDO.getFirstValue("CollnToCustomerRel","CUSTOMER_ID"));

            for (int i = 0; i < configDO.size(); i++) {
                final DataObject singleConfigDO = (DataObject) configDO.get(i);
                final ArrayList oldIconDirList = moveCertFilesFromTemp(
                        singleConfigDO, collectionId,customerId);
                final Iterator iter = oldIconDirList.iterator();
                while ((iter).hasNext()) {
                    final String oldIconDir = (String) iter.next();
                    // Entries can be null when a source path has no parent; only paths that are
                    // existing directories are deleted.
                    if (oldIconDir != null
                            && !oldIconDir.equals("")) {
                        final File file = new File(oldIconDir);
                        if (file.isDirectory()) {
                            ApiFactory.getFileAccessAPI().deleteDirectory(oldIconDir);
                        }
                    }
                }
            }
        } catch (final Exception ex) {
            // Every exception stops here, so callers that declare these throws never receive one
            // from this method.
            this.logger.log(Level.WARNING, " ShortcutConfigHandler : Exception while retrieving uploaded configuration files from temporary location.", ex);
        }    
    }
	    
    /**
     * For each InstallCertificateConfig row in one config, copies the certificate into the
     * collection directory and records the new relative path in the database. Returns the parent
     * directories of source files it deleted, for the caller to remove.
     */
    private ArrayList moveCertFilesFromTemp(final DataObject singleConfigDO,
                    final String collectionId,
                    final String customerId) throws Exception {
        this.logger.log(Level.INFO, "move icon files from temp");
        final ArrayList oldDirList = new ArrayList();
        try {
                    final Iterator iterator = singleConfigDO.getRows("InstallCertificateConfig");
                    while (iterator.hasNext()) {
                            final Row icPropsConfigRow = (Row) iterator.next();
                            final Long icConfigID = (Long) icPropsConfigRow.get("IC_CONFIG_ID");
                
                            final String certFileLocation = (String) icPropsConfigRow.get("CERTIFICATE_NAME");
                            final int action = ((Integer) icPropsConfigRow.get("ACTION")).intValue();
                    // Rows with an empty or "--" location, or an action other than INSTALL, are
                    // left untouched.
                    if (!certFileLocation.equals("")&& !certFileLocation.equals("--") && action == INSTALL) {

                        final String fileName = ApiFactory.getFileAccessAPI()
                                        .getFileName(certFileLocation);
		
                        final String collnDir = DCMetaDataUtil.getInstance().getCollnDirFullPath(new Long(customerId),new Long(collectionId));
                        // Example: collectionId 42, IC_CONFIG_ID 7, file a.cer gives destnFile
                        // collnDir/7/a.cer and the stored certName 42/7/a.cer.
                        final String destnFile = collnDir + File.separator + icConfigID + File.separator + fileName;
                        String certName = collectionId + File.separator + icConfigID + File.separator + fileName;
						final boolean copyStatus;
                        // Relative ".." paths are copied only if isInUploadFolder accepts them.
                        // After a successful copy the source file is deleted and its parent
                        // directory is queued for removal.
                        if (certFileLocation.startsWith("..")) {
                            copyStatus = isInUploadFolder(certFileLocation)
                                        && ApiFactory.getFileAccessAPI().copyFile(certFileLocation, destnFile);
                            if (copyStatus) {
                            ApiFactory.getFileAccessAPI().deleteFile(
                                    certFileLocation);
                            oldDirList.add((new File(certFileLocation))
                                    .getParent());
                            }
                        } else {
                            // Any other location is treated as relative to this customer's
                            // collections directory.
                            final String collectionsDir = DCMetaDataUtil.getInstance().getClientDataDir(new Long(customerId))+File.separator+"collections";
																
                            final String fullSrcPath = collectionsDir + File.separator + certFileLocation;
                            // Paths that resolve outside the collections directory, for example
                            // through "..", are refused, and nothing is copied or updated.
                            if (!isWithinDirectory(collectionsDir, fullSrcPath)) {
                                this.logger.log(Level.WARNING, this.className + " Certificate file location is outside the collections directory : " + certFileLocation);
                                copyStatus = false;
                            } else if (!destnFile.equals(fullSrcPath)) {
                                copyStatus = ApiFactory
                                        .getFileAccessAPI().copyFile(
                                                fullSrcPath, destnFile);
                                // Only sources under this collection's own folder are deleted and
                                // their directory queued; files from other locations stay in
                                // place. The delete runs after the copy attempt whatever its
                                // result.
                                if (certFileLocation.startsWith(collectionId+ File.separator)) {
                                    ApiFactory.getFileAccessAPI().deleteFile(fullSrcPath);
                                    oldDirList.add((new File(fullSrcPath)).getParent());
                                }
                            } else {
                                copyStatus = false;
                            }
                        }

                        // Re-reads the row by IC_CONFIG_ID, stores the new certName, and updates
                        // the same row in singleConfigDO so the in-memory config matches the
                        // database.
                        if (copyStatus) {
                            SelectQuery query = new SelectQueryImpl(new Table("InstallCertificateConfig"));
                            query.setCriteria(new Criteria(Column.getColumn("InstallCertificateConfig", "IC_CONFIG_ID"), icConfigID, QueryConstants.EQUAL));
                            query.addSelectColumn(new Column(null, "*"));
                            DataObject certDO = null;
                            try {
                                certDO = SyMUtil.getPersistence().get(query);
                            } catch (Exception e) {
                                this.logger.log(Level.SEVERE, this.className+" Exception while fetching DO to update new ICON File Location : "+e);
                            }                                            
                            Row dispRow = certDO.getRow("InstallCertificateConfig");
                            dispRow.set("CERTIFICATE_NAME", certName);
                            certDO.updateRow(dispRow);
                            singleConfigDO.updateRow(dispRow);
                            SyMUtil.getPersistence().update(certDO);
                                       }
                    }

                }
            }
            catch (final Exception e) {
                // An exception ends processing of the remaining rows, but directories already
                // collected are still returned.
                this.logger.log(Level.SEVERE, this.className+" Exception occured in moveIconFilesFromTemp : "+e);
            }
		return oldDirList;
	}

    /**
     * Compares canonical paths, so "." and ".." segments and symbolic links are resolved first.
     * Example: base /d/collections and path /d/collections/../x resolves to /d/x, which gives
     * false.
     */
    private boolean isWithinDirectory(final String baseDir, final String path) throws IOException {
        final String basePath = new File(baseDir).getCanonicalPath();
        final String targetPath = new File(path).getCanonicalPath();
        // Appending the separator keeps a sibling such as /d/collectionsX from matching
        // /d/collections.
        return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }
}
