/*
 * Builds select queries over the patch, product, service-pack, detection-check and
 * file/registry-change tables and runs them through a persistence layer, mostly the one from
 * ApiFactory.getEPMPersistence(). Each public method returns either a DataObject or a
 * TableNavigatorModel. The only instance state is a logger and three one-column key arrays that
 * every method reads and none writes, so calls can come in any order. Several methods edit rows of
 * the fetched DataObject in memory before returning it: they convert switch separators, decrypt
 * paths, turn milliseconds into seconds and drop driver-table rows. getPrivatetDO runs three
 * private queries and merges their results into one DataObject.
 */
package com.adventnet.sym.server.patch.epm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.CryptUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.PatchConstants;
import com.adventnet.sym.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no state that its methods change, so one instance can serve any number of calls. Every
 * method builds a fresh SelectQuery, so nothing from one query carries over into the next.
 */
public class EPMScanUtil {
    private java.util.logging.Logger logger = java.util.logging.Logger.getLogger("PatchManagementLogger");
    /**
     * Used as both the source and the target column list of Patch-keyed joins, because the linked
     * tables name their key columns the same way. The same holds for the product and service-pack
     * arrays below.
     */
    private String[] patchTableColumns = new String[]{"PATCHID"};
    private String[] productTableColumns = new String[]{"PRODUCTID"};
    private String[] serviceTableColumns = new String[]{"SERVICEPACKID"};
    /**
     * This method retrieves both the MS Patch, MS Product and its affected service pack ids
     * @param patchArrayList : ArrayList
     * @return DataObject : DataObject
     * @throws com.adventnet.persistence.DataAccessException Exception
     */
    public DataObject getMSPatchAffectedDO(List patchArrayList) throws DataAccessException {
        // The query starts at Patch. Inner joins to PatchApplicableDetails, MSServicePack and
        // MSProduct mean a patch comes back only if it has an applicable-details row whose service
        // pack and product both exist. The left joins to PMWinOS and MSSoftwareCheck keep products
        // that have no OS or software-check rows.
        SelectQuery selectQuery=null;
        logger.log(Level.FINE,"Select Query for affected query in getMSPatchAffectedQuery() : ");
        selectQuery = new SelectQueryImpl(Table.getTable("Patch"));
        //Patch<->PatchApplicableDetails
        Join patchToAffectedSPJoin = new Join("Patch", "PatchApplicableDetails", patchTableColumns, patchTableColumns, Join.INNER_JOIN);
        //PatchApplicableDetails<->MSServicePack
        Join msProducttoMSAffectedSPJoin = new Join("PatchApplicableDetails", "MSServicePack", serviceTableColumns, serviceTableColumns, Join.INNER_JOIN);
        //MSProduct<->PatchApplicableDetails
        Join affectedProducttoMSProduct = new Join("PatchApplicableDetails", "MSProduct", productTableColumns, productTableColumns, Join.INNER_JOIN);
        //MSProduct<->PMWinOS
        Join msProducttoOSJoin = new Join("MSProduct", "PMWinOS", productTableColumns, productTableColumns, Join.LEFT_JOIN);
        //MSProduct<->MSSoftwareCheck
        Join msProductToMSSoftwareJoin = new Join("MSProduct", "MSSoftwareCheck", productTableColumns, productTableColumns, Join.LEFT_JOIN);
        
        // Each join is added after the join that brings its left table into the query: Patch →
        // PatchApplicableDetails → MSServicePack/MSProduct → PMWinOS/MSSoftwareCheck.
        selectQuery.addJoin(patchToAffectedSPJoin);
        selectQuery.addJoin(msProducttoMSAffectedSPJoin);
        selectQuery.addJoin(affectedProducttoMSProduct);
        selectQuery.addJoin(msProducttoOSJoin);
        selectQuery.addJoin(msProductToMSSoftwareJoin);
        // MSProduct and MSServicePack are joined but not selected, so they only restrict which
        // rows match. The DataObject holds rows from PMWinOS, PatchApplicableDetails, Patch and
        // MSSoftwareCheck only.
        Column pmproductcolumns = Column.getColumn("PMWinOS", "*");
        Column patchcolumns = Column.getColumn("Patch", "*");
        Column mssccolumns = Column.getColumn("MSSoftwareCheck", "*");
        Column affectedspcolumns = Column.getColumn("PatchApplicableDetails", "*"); 
        selectQuery.addSelectColumn(pmproductcolumns);
        selectQuery.addSelectColumn(affectedspcolumns);
        selectQuery.addSelectColumn(patchcolumns); 
        selectQuery.addSelectColumn(mssccolumns); 
        // Only applicable-details rows with AFFECTEDSTATUS equal to 1 are kept.
        // getMSPatchDependencyDO runs the same kind of query with 2 instead.
        Criteria affCrit = new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"),Integer.valueOf(1),QueryConstants.EQUAL);
        
         // A null or empty list adds no id filter, so every patch with a status-1 row comes back.
         // For the list [101, 102] the criteria become AFFECTEDSTATUS = 1 AND Patch.PATCHID IN
         // (101, 102).
         if(patchArrayList!=null && patchArrayList.size()>0){
            Column criteriaColumn = Column.getColumn("Patch", "PATCHID");
            Criteria patchIdCrit = new Criteria(criteriaColumn, patchArrayList.toArray(), QueryConstants.IN);
            affCrit = affCrit.and(patchIdCrit);
        } 
        selectQuery.setCriteria(affCrit);
        logger.log(Level.FINE,selectQuery.toString());
        DataObject dataObject = ApiFactory.getEPMPersistence().get(selectQuery);
        return dataObject;
        
    }
   
    /**
     * Fetches all Patch columns for the given ids. A null or empty list sets no criteria at all,
     * so the whole Patch table is read.
     */
    public DataObject getUninstallDataObject(ArrayList patchList) throws DataAccessException {
        SelectQuery selectQuery=null;
        
        selectQuery = new SelectQueryImpl(Table.getTable("Patch"));
        
        Column criteriaColumn  = Column.getColumn("Patch", "PATCHID");
        
        Column patchcolumns = Column.getColumn("Patch", "*");
        selectQuery.addSelectColumn(patchcolumns);
        
        if (patchList != null && patchList.size() > 0) {
            Criteria criteria = new Criteria(criteriaColumn, patchList.toArray(), QueryConstants.IN);
            selectQuery.setCriteria(criteria);
        }

        try {
            // Renders the SQL only so it can be logged. If rendering throws
            // QueryConstructionException, the error is logged at SEVERE and the query still runs
            // below.
            String query = RelationalAPI.getInstance().getSelectSQL(selectQuery);

            logger.log(Level.INFO, "\n\n\n\n" + query + "\n\n\n\n\n");
        } catch (QueryConstructionException ex) {
            // Writes to a logger named after the class, not to the PatchManagementLogger held in
            // the logger field.
            Logger.getLogger(EPMScanUtil.class.getName()).log(Level.SEVERE, null, ex);
        }

        DataObject dataObject = ApiFactory.getEPMPersistence().get(selectQuery);
        logger.log(Level.INFO, "After replacing BinaryChecksumValues as ChecksumValues, dataobject : " + dataObject);
        return dataObject;
        
    }
    
    /**
     * Gets MSPatch and its dependency details 
     * @param patchArrayList : List
     * @return DataObject : DataObject
     * @throws DataAccessException : DataAccessException
     */
    public DataObject getMSPatchDependencyDO(List patchArrayList) throws DataAccessException {
        // The query starts at MSPatch and pulls each patch's applicable-details rows together with
        // product, service-pack, software-check, OS and install-switch data.
        SelectQuery selectQuery=null;
        selectQuery = new SelectQueryImpl(Table.getTable("MSPatch"));
        //MSPatch<->PatchApplicableDetails
        Join msPatchToMSPMDepJoin = new Join("MSPatch", "PatchApplicableDetails", patchTableColumns, patchTableColumns, Join.LEFT_JOIN);
        //PatchApplicableDetails<->MSProduct
        Join msPMDepToMSProductJoin = new Join("PatchApplicableDetails", "MSProduct", productTableColumns, productTableColumns, Join.INNER_JOIN);
        //PatchApplicableDetails<->MSServicePack
        Join msPMDepToMSServicePackJoin = new Join("PatchApplicableDetails", "MSServicePack", serviceTableColumns, serviceTableColumns, Join.INNER_JOIN);
        //MSProduct<->Product      
        Join msProducttoProductJoin = new Join("MSProduct", "Product", productTableColumns, productTableColumns, Join.INNER_JOIN);
         //MSProduct<->MSSoftwareCheck
        Join msProductToMSSoftwareJoin = new Join("MSProduct", "MSSoftwareCheck", productTableColumns, productTableColumns, Join.LEFT_JOIN);
        //MSProduct<->PMWinOS
        Join msProducttoOSJoin = new Join("MSProduct", "PMWinOS", productTableColumns, productTableColumns, Join.LEFT_JOIN);
        
        // Left joins through PatchToSwitchRel to ISwitch attach a patch's switch rows when it has
        // any. A patch with no switches still appears, with null ISwitch columns.
        Join msPatchToPts = new Join("MSPatch", "PatchToSwitchRel", patchTableColumns, patchTableColumns, Join.LEFT_JOIN);
        Join ptsToISwitch = new Join("PatchToSwitchRel", "ISwitch", new String[]{"SWITCHID"}, new String[]{"SWITCHID"}, Join.LEFT_JOIN);
        
        
        // The first join is LEFT, but the AFFECTEDSTATUS criterion set later tests a
        // PatchApplicableDetails column. A patch with no applicable-details row has a null there
        // and is filtered out, so in effect only patches with a status-2 row return.
        selectQuery.addJoin(msPatchToMSPMDepJoin);
        selectQuery.addJoin(msPMDepToMSProductJoin);
        selectQuery.addJoin(msPMDepToMSServicePackJoin);
        selectQuery.addJoin(msProducttoProductJoin);
        selectQuery.addJoin(msProductToMSSoftwareJoin);
        selectQuery.addJoin(msProducttoOSJoin);
        selectQuery.addJoin(msPatchToPts);
        selectQuery.addJoin(ptsToISwitch);
        
        
        // Only five MSPatch columns are selected. Product and MSServicePack are joined but not
        // selected, so they only require that the product has a Product row and that the service
        // pack exists.
        ArrayList mspatchcolumnList = new ArrayList();
        mspatchcolumnList.add(Column.getColumn("MSPatch", "PATCHID"));
        mspatchcolumnList.add(Column.getColumn("MSPatch", "SQNUMBER"));
        mspatchcolumnList.add(Column.getColumn("MSPatch", "MSSEVERITYID"));
        mspatchcolumnList.add(Column.getColumn("MSPatch", "CVEID"));
        mspatchcolumnList.add(Column.getColumn("MSPatch", "BUGTRAQID"));
        Column msproductcolumns = Column.getColumn("MSProduct", "*"); 
        Column msdepcolumns = Column.getColumn("PatchApplicableDetails", "*");
        Column mssccolumns = Column.getColumn("MSSoftwareCheck", "*");
        Column oscolumns = Column.getColumn("PMWinOS", "*"); 
        Column iSwitchColumns = Column.getColumn("ISwitch", "*");
        selectQuery.addSelectColumns(mspatchcolumnList);
        selectQuery.addSelectColumn(msdepcolumns);
        selectQuery.addSelectColumn(msproductcolumns);
        selectQuery.addSelectColumn(mssccolumns);
        selectQuery.addSelectColumn(oscolumns);
        selectQuery.addSelectColumn(iSwitchColumns);
         // Keeps rows with AFFECTEDSTATUS equal to 2, whereas getMSPatchAffectedDO uses 1. The
         // patch-id filter is ANDed on only when the list is non-empty, so a null or empty list
         // returns every patch with a status-2 row.
         Criteria depCrit = new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"),Integer.valueOf(2),QueryConstants.EQUAL);
         if(patchArrayList!=null && patchArrayList.size()>0){
           Column criteriaColumn = Column.getColumn("MSPatch", "PATCHID");
           Criteria patchIdCrit = new Criteria(criteriaColumn, patchArrayList.toArray(), QueryConstants.IN);
           depCrit = depCrit.and(patchIdCrit);
        } 
        selectQuery.setCriteria(depCrit);
        logger.log(Level.FINE,selectQuery.toString());
        DataObject dataObject = ApiFactory.getEPMPersistence().get(selectQuery); 
        return dataObject;
    }
    
        /**
         * Returns the supported-application row for one product together with its available
         * service packs and their software-check, OS and office-edition rows.
         */
        public DataObject getMSServicePackCheckDO(Integer productID) throws DataAccessException {
        Persistence eps = null;
        SelectQuery selectQuery=null;
        Criteria criteria = null;
        // The inner join to MSAvailableSP drops a product with no available service packs, so such
        // a product yields an empty result. The three other joins are LEFT and keep service packs
        // that lack those rows.
        selectQuery = new SelectQueryImpl(Table.getTable("DCSupportedApplications"));
        //DCSupportedApplications<->MSAvailableSP
        Join supportedApplicationJoin = new Join("DCSupportedApplications", "MSAvailableSP", productTableColumns, productTableColumns,  Join.INNER_JOIN);
        //MSAvailableSP<->MSSoftwareCheck
        Join msProductToMSSoftwareJoin = new Join("MSAvailableSP", "MSSoftwareCheck", serviceTableColumns, serviceTableColumns, Join.LEFT_JOIN);
        //MSAvailableSP<->PMWinOS
        Join msProducttoOSJoin = new Join("MSAvailableSP", "PMWinOS", productTableColumns, productTableColumns, Join.LEFT_JOIN);
        //MSAvailableSP<->PMOfficeEditionType
        Join pmOfficeEditionTypeJoin = new Join("MSAvailableSP", "PMOfficeEditionType", productTableColumns, productTableColumns, Join.LEFT_JOIN);
        
        // MSSoftwareCheck is joined here on SERVICEPACKID from MSAvailableSP, whereas the patch
        // queries above join it on PRODUCTID from MSProduct.
        selectQuery.addJoin(supportedApplicationJoin);
        selectQuery.addJoin(msProductToMSSoftwareJoin);
        selectQuery.addJoin(msProducttoOSJoin);
        selectQuery.addJoin(pmOfficeEditionTypeJoin);
        
        Column supportedApp = Column.getColumn("DCSupportedApplications", "*");
        Column msavailablespcolumns = Column.getColumn("MSAvailableSP", "*");
        Column mssccolumns = Column.getColumn("MSSoftwareCheck", "*"); 
        Column pmproductcolumns = Column.getColumn("PMWinOS", "*"); 
        Column pmoecolumns = Column.getColumn("PMOfficeEditionType", "*"); 
        selectQuery.addSelectColumn(supportedApp);
        selectQuery.addSelectColumn(msavailablespcolumns);
        selectQuery.addSelectColumn(mssccolumns);
        selectQuery.addSelectColumn(pmproductcolumns);
        selectQuery.addSelectColumn(pmoecolumns);
        // The only filter is DCSupportedApplications.PRODUCTID equal to productID, so at most one
        // product's data is returned.
        criteria = new Criteria(Column.getColumn("DCSupportedApplications","PRODUCTID"),productID,QueryConstants.EQUAL);
        selectQuery.setCriteria(criteria);
        eps = ApiFactory.getEPMPersistence();
        DataObject dataObject = eps.get(selectQuery);
        return dataObject;
        
    }

    /**
     * Gets MSPatch's file change and registry change details
     * @param patchArrayList
     * @return
     * @throws DataAccessException
     */
    public DataObject getMSPatchFileRegCheckDO(List patchArrayList) throws DataAccessException {
        // Loads each patch's file-change and registry-change rows, both the
        // MSFileChange/MSRegChange kind reached through link tables and the
        // MSPMFileChange/MSPMRegChange kind linked directly, plus its install switches.
        SelectQuery selectQuery=null;
        // This local array has the same content as the field of the same name and hides it inside
        // this method.
        String[] patchTableColumns = new String[]{"PATCHID"};
        String[] fileChangeTableColumns =new String[]{"FILECHANGEID"};
        String[] regChangeTableColumns =new String[]{"REGCHANGEID"};
        Column criteriaColumn=null;
        logger.log(Level.FINE,"Select Query for file reg check query in getMSPatchInventoryCheckSQ() : ");
        selectQuery = new SelectQueryImpl(Table.getTable("MSPatch"));
        criteriaColumn = Column.getColumn("MSPatch", "PATCHID");
        
        //MSPMRegChange<->MSPatch
        Join msPatchToMSPMRegChangeJoin = new Join("MSPatch", "MSPMRegChange", patchTableColumns, patchTableColumns, Join.LEFT_JOIN);
        //MSPMFileChange<->MSPatch
        Join msPatchToMSFileChangeJoin = new Join("MSPatch", "MSPMFileChange", patchTableColumns, patchTableColumns, Join.LEFT_JOIN);
        
        //MSFileChg<->MSPatch
        Join msPatchToMSFileChgJoin = new Join("MSPatch", "MSFileChg", patchTableColumns, patchTableColumns, Join.LEFT_JOIN);
        ///MSFileChange<->MSFileChg
        Join msFileChgToMSFileChangeJoin = new Join("MSFileChg", "MSFileChange", fileChangeTableColumns, fileChangeTableColumns, Join.LEFT_JOIN);
        
        //MSRegChg<->MSPatch
        Join msPatchToMSRegChgJoin = new Join("MSPatch", "MSRegChg", patchTableColumns, patchTableColumns, Join.LEFT_JOIN);
        //MSRegChange<->MSRegChg
        Join msRegChgToMSRegChangeJoin = new Join("MSRegChg", "MSRegChange", regChangeTableColumns, regChangeTableColumns, Join.LEFT_JOIN);
        
        // Every join in this method is LEFT, so a patch with no file changes, registry changes or
        // switches still returns its MSPatch row.
        Join msPatchToPts = new Join("MSPatch", "PatchToSwitchRel", patchTableColumns, patchTableColumns, Join.LEFT_JOIN);
        Join ptsToISwitch = new Join("PatchToSwitchRel", "ISwitch", new String[]{"SWITCHID"}, new String[]{"SWITCHID"}, Join.LEFT_JOIN);
        
        // Each link-table join (MSRegChg, MSFileChg, PatchToSwitchRel) is added before the join
        // that hangs MSRegChange, MSFileChange or ISwitch off it.
        selectQuery.addJoin(msPatchToMSRegChgJoin);
        selectQuery.addJoin(msRegChgToMSRegChangeJoin);
        selectQuery.addJoin(msPatchToMSPMRegChangeJoin);
        selectQuery.addJoin(msPatchToMSFileChangeJoin);
        selectQuery.addJoin(msPatchToMSFileChgJoin);
        selectQuery.addJoin(msFileChgToMSFileChangeJoin);
        selectQuery.addJoin(msPatchToPts);
        selectQuery.addJoin(ptsToISwitch);
        
        // Only PATCHID and SQNUMBER come from MSPatch. The link tables MSRegChg, MSFileChg and
        // PatchToSwitchRel are not selected, so their rows do not appear in the DataObject.
        ArrayList mspatchcolumnList = new ArrayList();
        mspatchcolumnList.add(Column.getColumn("MSPatch", "PATCHID"));
        mspatchcolumnList.add(Column.getColumn("MSPatch", "SQNUMBER"));
        Column msfilechangecolumns = Column.getColumn("MSFileChange", "*"); 
        Column msregchangecolumns = Column.getColumn("MSRegChange", "*");
        Column mspmfilechgcolumns = Column.getColumn("MSPMFileChange", "*"); 
        Column mspmregchgcolumns = Column.getColumn("MSPMRegChange", "*");
        selectQuery.addSelectColumns(mspatchcolumnList);
        selectQuery.addSelectColumn(msfilechangecolumns);
        selectQuery.addSelectColumn(msregchangecolumns);
        selectQuery.addSelectColumn(mspmfilechgcolumns); 
        selectQuery.addSelectColumn(mspmregchgcolumns);
        selectQuery.addSelectColumn(Column.getColumn("ISwitch", "SWITCHID")); 
        selectQuery.addSelectColumn(Column.getColumn("ISwitch", "VALUE")); 
        
        // Without a non-empty list no criteria are set, and the query reads the change data of
        // every MSPatch row.
        if(patchArrayList!=null && patchArrayList.size()>0){
            Criteria criteria = new Criteria(criteriaColumn, patchArrayList.toArray(), QueryConstants.IN);
            selectQuery.setCriteria(criteria);
        } 
        logger.log(Level.FINE,selectQuery.toString());
        DataObject dataObject = ApiFactory.getEPMPersistence().get(selectQuery);
        logger.log(Level.FINE,"getMSPatchFileRegCheckDO, dataobject : "+dataObject);
        // Switch values are stored with ':' separators; convert them to ';'
        if (dataObject != null){
             // The rows are read from the ISwitch table of the fetched DataObject. Each changed
             // row is written back with updateRow, so only this in-memory DataObject changes and
             // nothing is written to the database.
             Iterator iterator = dataObject.getRows("ISwitch");
             while(iterator.hasNext()){
                Row mspatchrow = (Row)iterator.next();
                String iswitch = (String)mspatchrow.get("VALUE");
                // Null VALUEs are skipped. replaceAll treats ":" as a regex, but a colon has no
                // special meaning there, so "a:b:c" becomes "a;b;c".
                if(iswitch != null){
                    iswitch = iswitch.replaceAll(":", ";");
                    mspatchrow.set("VALUE", iswitch);
                    dataObject.updateRow(mspatchrow);
                }
            }
        }
        return dataObject;
    }

    /**
     * To get the patch store locations and their binary checksum details
     * @param patchArrayList
     * @return DO
     * @throws com.adventnet.persistence.DataAccessException
     */
    public DataObject getPatchStoreDO(ArrayList patchArrayList) throws DataAccessException {
        // Loads the given patches together with their store locations and the checksum rows
        // reached through the location extension and CSToPatch link tables.
        SelectQuery selectQuery=null;
        ArrayList patchStoreLocColList = new ArrayList();
        ArrayList checksumColList = null;
        // The value the location extension's ISVALREQUIRED column must equal for the extension row
        // to be joined.
        Integer isValRequiredValue =1;
        selectQuery = new SelectQueryImpl(Table.getTable("Patch"));
        Column criteriaColumn = Column.getColumn("Patch", "PATCHID");
        //Patch<->PatchStoreLocation
        Join mspatchtoPatchStoreJoin = new Join("Patch","PatchStoreLocation",patchTableColumns,patchTableColumns,Join.LEFT_JOIN);
        // Joins on both PATCHID and LANGUAGEID, so a store location is matched only to the patch
        // location of the same language.
        Join patchLocjoin = new Join("PatchStoreLocation","PMPatchLocation",new String[]{"PATCHID","LANGUAGEID"},new String[]{"PATCHID","LANGUAGEID"},Join.LEFT_JOIN);
        // These two conditions form the ON clause of the following LEFT join. A location whose
        // extension row has ISVALREQUIRED other than 1 still returns, with null extension and
        // checksum columns, instead of being dropped.
        Criteria pmlocIdCrit = new Criteria(Column.getColumn("PMPatchLocation", "PMLOCATIONID"),Column.getColumn("PMPatchLocationExtn", "PMLOCATIONID"), QueryConstants.EQUAL);
        Criteria isValRequiredCriteria = new Criteria(Column.getColumn("PMPatchLocationExtn", "ISVALREQUIRED"),isValRequiredValue, QueryConstants.EQUAL);
        Join patchLocationExtnJoin = new Join("PMPatchLocation","PMPatchLocationExtn", pmlocIdCrit.and(isValRequiredCriteria),Join.LEFT_JOIN);
        // The CSToPatch and BinaryChecksumValues joins chain from the extension. When the
        // extension did not match, they find nothing, and the checksum columns are null.
        Join cstopatchjoin = new Join("PMPatchLocationExtn","CSToPatch",new String[]{"PMLOCATIONID"},new String[]{"PMLOCATIONID"},Join.LEFT_JOIN);
        Join checkSumjoin = new Join("CSToPatch","BinaryChecksumValues",new String[]{"CHECKSUM_ID"},new String[]{"CHECKSUM_ID"},Join.LEFT_JOIN);
        
        selectQuery.addJoin(mspatchtoPatchStoreJoin);
        selectQuery.addJoin(patchLocjoin);
        selectQuery.addJoin(patchLocationExtnJoin);
        selectQuery.addJoin(cstopatchjoin);
        selectQuery.addJoin(checkSumjoin);
        
        // PMPatchLocation, PMPatchLocationExtn and CSToPatch are joined but not selected. They
        // only link each store location to its checksum rows.
        patchStoreLocColList.add(Column.getColumn("PatchStoreLocation", "PATCHID"));
        patchStoreLocColList.add(Column.getColumn("PatchStoreLocation", "LANGUAGEID"));
        patchStoreLocColList.add(Column.getColumn("PatchStoreLocation", "WEBPATH")); 
        patchStoreLocColList.add(Column.getColumn("PatchStoreLocation", "PATCH_SIZE")); 
        patchStoreLocColList.add(Column.getColumn("PatchStoreLocation", "STATUS")); 
        patchStoreLocColList.add(Column.getColumn("PatchStoreLocation", "STATUS_ID")); 
        checksumColList = new ArrayList();
        checksumColList.add(Column.getColumn("BinaryChecksumValues", "CHECKSUM_ID"));
        checksumColList.add(Column.getColumn("BinaryChecksumValues", "CHECKSUM_VAL"));
        checksumColList.add(Column.getColumn("BinaryChecksumValues", "DOWNLOAD_URL_CHECKSUM"));
        checksumColList.add(Column.getColumn("BinaryChecksumValues", "CHECKSUM_TYPE")); 
        Column patchcolumns = Column.getColumn("Patch", "*");
        selectQuery.addSelectColumn(patchcolumns);
        selectQuery.addSelectColumns(patchStoreLocColList); 
        selectQuery.addSelectColumns(checksumColList); 
        
        // A null or empty list leaves the query without criteria, so every patch is read.
        if(patchArrayList!=null && patchArrayList.size()>0){
            Criteria criteria = new Criteria(criteriaColumn, patchArrayList.toArray(), QueryConstants.IN);
            selectQuery.setCriteria(criteria);
        } 
        logger.log(Level.FINE,selectQuery.toString());
        DataObject dataObject = ApiFactory.getEPMPersistence().get(selectQuery);
        // The DataObject returned by EPMDataProvider.replaceBinaryCheckSumRow replaces the fetched
        // one and is what the caller receives.
        dataObject = EPMDataProvider.getInstance().replaceBinaryCheckSumRow(dataObject);
        logger.log(Level.FINE,"After replacing BinaryChecksumValues as ChecksumValues, dataobject : "+dataObject);
        return dataObject;
    }
    
    /**
     * Retrieves file change detail table model
     * @param productId
     * @param spId
     * @param patchArrayList
     * @return TableNavigatorModel
     */
    public TableNavigatorModel getFileChangeDetailTableModel(Integer productId, Integer spId, List patchArrayList, Integer langId, boolean discardSupercededPatches) {

        // Works in two modes. With a non-null patchArrayList the query starts at MSPatch, and a
        // non-empty list limits the ids. With a null list the query starts at Product and selects
        // the patches applicable to productId and, optionally, spId. Both modes then add the same
        // file-change joins, filters and sort.
        SelectQuery selectQuery = null;        
        Criteria crt = null;

        // An empty but non-null list leaves crt null, so only the COMMANDID filter and the
        // optional superseded filter restrict the rows.
        if (patchArrayList != null) {
            selectQuery = new SelectQueryImpl(Table.getTable("MSPatch"));
            if (patchArrayList.size() > 0) {
                Column column = Column.getColumn("MSPatch", "PATCHID");
                crt = new Criteria(column, patchArrayList.toArray(), QueryConstants.IN);
            }
        } else {

            // Product mode walks Product → MSProduct → PatchApplicableDetails →
            // MSPatch/MSServicePack with inner joins, so a patch comes back only through an
            // applicable-details row for the product.
            selectQuery = new SelectQueryImpl(Table.getTable("Product"));

            Join join1 = new Join("Product", "MSProduct", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);                        
            Join join4 = new Join("MSProduct", "PatchApplicableDetails", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);
            Join join5 = new Join("PatchApplicableDetails", "MSPatch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
            Join join6 = new Join("PatchApplicableDetails", "MSServicePack", new String[]{"SERVICEPACKID"}, new String[]{"SERVICEPACKID"}, Join.INNER_JOIN);
            selectQuery.addJoin(join1);
            selectQuery.addJoin(join4);
            selectQuery.addJoin(join5);
            selectQuery.addJoin(join6);

            Column col1 = Column.getColumn("Product", "PRODUCTID");
            Column col2 = Column.getColumn("MSProduct", "PRODUCTID");
            Column col3 = Column.getColumn("PatchApplicableDetails", "*");
            Column col4 = Column.getColumn("MSServicePack", "SERVICEPACKID");
            selectQuery.addSelectColumn(col1);
            selectQuery.addSelectColumn(col2);
            selectQuery.addSelectColumn(col3);
            selectQuery.addSelectColumn(col4);

            // For productId 5 and spId null the criteria are Product.PRODUCTID = 5 AND
            // AFFECTEDSTATUS = 1. With spId 7 the clause SERVICEPACKID = 7 is ANDed on as well.
            crt = new Criteria(Column.getColumn("Product", "PRODUCTID"), productId, QueryConstants.EQUAL);
            Criteria affCrit = new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), Integer.valueOf(1), QueryConstants.EQUAL);
            crt = crt.and(affCrit);
            if (spId != null) {
                Criteria crt2 = new Criteria(Column.getColumn("MSServicePack", "SERVICEPACKID"), spId, QueryConstants.EQUAL);
                crt = crt.and(crt2);
            }

        }


        // These inner joins drop any patch that has no file change with a matching MSFile and
        // Location row. In product mode they attach to the MSPatch table joined above, and in list
        // mode to the base table.
        Join join7 = new Join("MSPatch", "MSFileChg", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
        Join join8 = new Join("MSFileChg", "MSFileChange", new String[]{"FILECHANGEID"}, new String[]{"FILECHANGEID"}, Join.INNER_JOIN);
        Join join9 = new Join("MSFileChange", "MSFile", new String[]{"FILEID"}, new String[]{"FILEID"}, Join.INNER_JOIN);
        Join join10 = new Join("MSFile", "Location", new String[]{"LOCATIONID"}, new String[]{"LOCATIONID"}, Join.INNER_JOIN);
        // The Patch join is LEFT, but the inner joins from Patch to PMPatchLocation and
        // PMPatchType below test Patch columns. An MSPatch without a Patch row therefore fails
        // them and is dropped.
        Join join11 = new Join("MSPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);

        // Built as a Criteria rather than key arrays so that the optional language test can go
        // into the same ON clause.
        Criteria patchidCrit = new Criteria(Column.getColumn("Patch", "PATCHID"), Column.getColumn("PMPatchLocation", "PATCHID"), QueryConstants.EQUAL);

        // With a null langId every language location matches, so a patch with locations in two
        // languages yields its file-change rows twice, once per language.
        if (langId != null) {
            Criteria langCrit = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), langId, QueryConstants.EQUAL);
            patchidCrit = patchidCrit.and(langCrit);
        }

        Join join13 = new Join("Patch", "PMPatchLocation", patchidCrit, Join.INNER_JOIN);


        Join join14 = new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);


        Column col25 = Column.getColumn("PMPatchLocation", "PATCHID");
        Column col26 = Column.getColumn("PMPatchLocation", "LANGUAGEID");
        Column col27 = Column.getColumn("PMPatchType", "PATCHID");
        Column col28 = Column.getColumn("PMPatchType", "TYPE");
        selectQuery.addSelectColumn(col25);
        selectQuery.addSelectColumn(col26);
        selectQuery.addSelectColumn(col27);
        selectQuery.addSelectColumn(col28);

        // These joins are added after the select columns. In product mode MSPatch is already in
        // the query through the earlier joins, so MSFileChg hangs off that table.
        selectQuery.addJoin(join7);
        selectQuery.addJoin(join8);
        selectQuery.addJoin(join9);
        selectQuery.addJoin(join10);
        selectQuery.addJoin(join11);
        selectQuery.addJoin(join13);
        selectQuery.addJoin(join14);

        Column col7 = Column.getColumn("MSPatch", "PATCHID");
        Column col8 = Column.getColumn("MSFileChg", "PATCHID");
        Column col9 = Column.getColumn("MSFileChg", "FILECHANGEID");
        Column col10 = Column.getColumn("MSFileChange", "FILECHANGEID");
        Column col11 = Column.getColumn("MSFileChange", "FILEID");
        Column col12 = Column.getColumn("MSFile", "FILEID");
        Column col13 = Column.getColumn("MSFile", "LOCATIONID");
        Column col14 = Column.getColumn("Location", "LOCATIONID");
        Column col15 = Column.getColumn("MSFile", "NAME");
        Column col16 = Column.getColumn("MSFileChange", "VERSION");
        Column col17 = Column.getColumn("MSFileChange", "FILEDATE");
        Column col18 = Column.getColumn("MSFileChange", "CHECKSUM");
        Column col19 = Column.getColumn("MSFileChange", "COMMANDID");
        Column col20 = Column.getColumn("Location", "PATH");
        Column col21 = Column.getColumn("Patch", "PATCHID");
        Column col22 = Column.getColumn("Patch", "SUPERCEDEDBY");

        selectQuery.addSelectColumn(col7);
        selectQuery.addSelectColumn(col8);
        selectQuery.addSelectColumn(col9);
        selectQuery.addSelectColumn(col10);
        selectQuery.addSelectColumn(col11);
        selectQuery.addSelectColumn(col12);
        selectQuery.addSelectColumn(col13);
        selectQuery.addSelectColumn(col14);
        selectQuery.addSelectColumn(col15);
        selectQuery.addSelectColumn(col16);
        selectQuery.addSelectColumn(col17);
        selectQuery.addSelectColumn(col18);
        selectQuery.addSelectColumn(col19);
        selectQuery.addSelectColumn(col20);
        selectQuery.addSelectColumn(col21);
        selectQuery.addSelectColumn(col22);

        // The two COMMANDID conditions against "u" and the empty string are ANDed, so rows with
        // either command are left out, then ANDed with the id or product filter.
        Criteria mfcCrt1 = new Criteria(Column.getColumn("MSFileChange", "COMMANDID"), "u", QueryConstants.NOT_EQUAL);
        Criteria mfcCrt2 = new Criteria(Column.getColumn("MSFileChange", "COMMANDID"), "", QueryConstants.NOT_EQUAL);
        Criteria mfcCrt = mfcCrt1.and(mfcCrt2);
        // crt is null only in list mode with an empty list. In that case the COMMANDID exclusion
        // becomes the whole filter instead of being ANDed to nothing.
        if (crt != null) {
            crt = crt.and(mfcCrt);
        } else {
            crt = mfcCrt;
        }
        // When the flag is set, only patches whose Patch.ISSUPERCEDED equals 0 are kept.
        if (discardSupercededPatches) {
            Criteria nonSpcd = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), Integer.valueOf(0), QueryConstants.EQUAL);
            crt = crt.and(nonSpcd);
        }
        selectQuery.setCriteria(crt);

        // Rows are ordered by Patch.PATCHID, which groups each patch's file changes together in
        // the model.
        SortColumn sortcol = new SortColumn(Column.getColumn("Patch", "PATCHID"), true);
        selectQuery.addSortColumn(sortcol);

        try {
            // Any exception from building the model is logged at WARNING and turns into a null
            // return, so callers must handle null.
            TableNavigatorModel tableModel = ApiFactory.getEPMTableNavigatorModel(selectQuery);
            return tableModel;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in getFileChangeDetailTableModel : ", ex);
            return null;
        }
    }
 
    /**
     * Retrieves reg key change detail table model
     */
    public TableNavigatorModel getRegKeyChangeDetailTableModel(Integer productId, Integer spId, List patchArrayList, Integer langId, boolean discardSupercededPatches) {

        // Uses the same two modes as getFileChangeDetailTableModel but follows registry changes.
        // In product mode there is no AFFECTEDSTATUS filter, so applicable-details rows of any
        // status select patches.
        SelectQuery selectQuery = null;
        Criteria crt = null;
        if (patchArrayList != null) {
            selectQuery = new SelectQueryImpl(Table.getTable("MSPatch"));
            if (patchArrayList.size() > 0) {
                Column column = Column.getColumn("MSPatch", "PATCHID");
                crt = new Criteria(column, patchArrayList.toArray(), QueryConstants.IN);
            }
        } else {
            selectQuery = new SelectQueryImpl(Table.getTable("Product"));

            Join join1 = new Join("Product", "MSProduct", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);
            Join join4 = new Join("MSProduct", "PatchApplicableDetails", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);
            Join join5 = new Join("PatchApplicableDetails", "MSPatch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
            Join join6 = new Join("PatchApplicableDetails", "MSServicePack", new String[]{"SERVICEPACKID"}, new String[]{"SERVICEPACKID"}, Join.INNER_JOIN);
            selectQuery.addJoin(join1);
            selectQuery.addJoin(join4);
            selectQuery.addJoin(join5);
            selectQuery.addJoin(join6);

            Column col2 = Column.getColumn("Product", "PRODUCTID");
            Column col3 = Column.getColumn("MSProduct", "PRODUCTID");
            Column col4 = Column.getColumn("MSServicePack", "SERVICEPACKID");
            Column col5 = Column.getColumn("PatchApplicableDetails", "*");
            selectQuery.addSelectColumn(col2);
            selectQuery.addSelectColumn(col3);
            selectQuery.addSelectColumn(col4);
            selectQuery.addSelectColumn(col5);
            // For productId 5 and spId 7 the criteria are Product.PRODUCTID = 5 AND SERVICEPACKID
            // = 7, with nothing on AFFECTEDSTATUS.
            crt = new Criteria(Column.getColumn("Product", "PRODUCTID"), productId, QueryConstants.EQUAL);            
            if (spId != null) {
                Criteria crt2 = new Criteria(Column.getColumn("MSServicePack", "SERVICEPACKID"), spId, QueryConstants.EQUAL);
                crt = crt.and(crt2);
            }
        }


        // The inner joins require every patch row to have a registry change with an existing key
        // and location, or the patch does not appear.
        Join join7 = new Join("MSPatch", "MSRegChg", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
        Join join8 = new Join("MSRegChg", "MSRegChange", new String[]{"REGCHANGEID"}, new String[]{"REGCHANGEID"}, Join.INNER_JOIN);
        // Joins on differently named columns: MSRegChange.RK_REGKEYID is matched to
        // MSRegKey.REGKEYID.
        Join join9 = new Join("MSRegChange", "MSRegKey", new String[]{"RK_REGKEYID"}, new String[]{"REGKEYID"}, Join.INNER_JOIN);
        // The Location row is reached from MSRegChange itself, not from the registry key.
        Join join10 = new Join("MSRegChange", "Location", new String[]{"LOCATIONID"}, new String[]{"LOCATIONID"}, Join.INNER_JOIN);
        Join join11 = new Join("MSPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);

        // The Patch-to-location ON clause is built in the same way as in the file-change model,
        // and a null langId again gives one set of rows per language location.
        Criteria patchidCrit = new Criteria(Column.getColumn("Patch", "PATCHID"), Column.getColumn("PMPatchLocation", "PATCHID"), QueryConstants.EQUAL);
        if (langId != null) {
            Criteria langCrit = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), langId, QueryConstants.EQUAL);
            patchidCrit = patchidCrit.and(langCrit);
        }
        Join join13 = new Join("Patch", "PMPatchLocation", patchidCrit, Join.INNER_JOIN);



        Join join14 = new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);

        Column col27 = Column.getColumn("PMPatchType", "PATCHID");
        Column col28 = Column.getColumn("PMPatchType", "TYPE");
        selectQuery.addSelectColumn(col27);
        selectQuery.addSelectColumn(col28);


        Column col25 = Column.getColumn("PMPatchLocation", "PATCHID");
        Column col26 = Column.getColumn("PMPatchLocation", "LANGUAGEID");
        selectQuery.addSelectColumn(col25);
        selectQuery.addSelectColumn(col26);
        selectQuery.addJoin(join7);
        selectQuery.addJoin(join8);
        selectQuery.addJoin(join9);
        selectQuery.addJoin(join10);
        selectQuery.addJoin(join11);
        selectQuery.addJoin(join13);
        selectQuery.addJoin(join14);

        Column col7 = Column.getColumn("MSPatch", "PATCHID");
        Column col8 = Column.getColumn("MSRegChg", "PATCHID");
        Column col9 = Column.getColumn("MSRegChg", "REGCHANGEID");
        Column col10 = Column.getColumn("MSRegChange", "REGCHANGEID");
        Column col11 = Column.getColumn("MSRegChange", "RK_REGKEYID");
        Column col12 = Column.getColumn("MSRegKey", "REGKEYID");
        Column col13 = Column.getColumn("MSRegChange", "LOCATIONID");
        Column col14 = Column.getColumn("Location", "LOCATIONID");
        Column col16 = Column.getColumn("MSRegKey", "NAME");
        Column col17 = Column.getColumn("MSRegChange", "REGCHANGEVALUE");
        Column col18 = Column.getColumn("MSRegChange", "COMMANDID");
        Column col19 = Column.getColumn("Location", "PATH");
        Column col21 = Column.getColumn("Patch", "PATCHID");
        Column col22 = Column.getColumn("Patch", "SUPERCEDEDBY");
        selectQuery.addSelectColumn(col7);
        selectQuery.addSelectColumn(col8);
        selectQuery.addSelectColumn(col9);
        selectQuery.addSelectColumn(col10);
        selectQuery.addSelectColumn(col11);
        selectQuery.addSelectColumn(col12);
        selectQuery.addSelectColumn(col13);
        selectQuery.addSelectColumn(col14);
        selectQuery.addSelectColumn(col16);
        selectQuery.addSelectColumn(col17);
        selectQuery.addSelectColumn(col18);
        selectQuery.addSelectColumn(col19);
        selectQuery.addSelectColumn(col21);
        selectQuery.addSelectColumn(col22);


        // COMMANDID is filtered the same way as in the file-change model, here on MSRegChange.
        Criteria mrcCrt1 = new Criteria(Column.getColumn("MSRegChange", "COMMANDID"), "u", QueryConstants.NOT_EQUAL);
        Criteria mrcCrt2 = new Criteria(Column.getColumn("MSRegChange", "COMMANDID"), "", QueryConstants.NOT_EQUAL);
        Criteria mrcCrt = mrcCrt1.and(mrcCrt2);

        // crt is null only when a non-null empty list was passed, and then this exclusion alone
        // becomes the criteria.
        if (crt != null) {
            crt = crt.and(mrcCrt);
        } else {
            crt = mrcCrt;
        }
        if (discardSupercededPatches) {
            Criteria nonSpcd = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), Integer.valueOf(0), QueryConstants.EQUAL);
            crt = crt.and(nonSpcd);
        }
        selectQuery.setCriteria(crt);
        // Rows are ordered by Patch.PATCHID. Any failure while building the model is logged and
        // returns null.
        SortColumn sortcol = new SortColumn(Column.getColumn("Patch", "PATCHID"), true);
        selectQuery.addSortColumn(sortcol);

        try {
            TableNavigatorModel tableModel = ApiFactory.getEPMTableNavigatorModel(selectQuery);
            return tableModel;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in getRegKeyChangeDetailTableModel : ", ex);
            return null;
        }

    }
      /**
       * Retrieves file change detail table model for Third party applications
       */
    public TableNavigatorModel getPMFileChangeDetailTableModel(Integer productId, Integer spId, List patchArrayList, Integer langId, boolean discardSupercededPatches) {
        // Uses the same two modes as the other detail models but reads MSPMFileChange. Those rows
        // carry their own FILEPATH, so no MSFile or Location joins are needed. In product mode
        // there is no AFFECTEDSTATUS filter.
        SelectQuery selectQuery = null;        
        Criteria crt = null;
        
        if(patchArrayList!=null) {
            selectQuery = new SelectQueryImpl(Table.getTable("MSPatch"));
            if(patchArrayList.size()>0){
              Column column = Column.getColumn("MSPatch", "PATCHID");
              crt = new Criteria(column,patchArrayList.toArray(),QueryConstants.IN);
            }
        } else{

        selectQuery = new SelectQueryImpl(Table.getTable("Product"));

        Join join1 = new Join("Product", "MSProduct", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);                        
        Join join2 = new Join("MSProduct", "PatchApplicableDetails", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);
        Join join3 = new Join("PatchApplicableDetails", "MSPatch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
        Join join4 = new Join("PatchApplicableDetails", "MSServicePack", new String[]{"SERVICEPACKID"}, new String[]{"SERVICEPACKID"}, Join.INNER_JOIN);
        selectQuery.addJoin(join1);
        selectQuery.addJoin(join2);        
        selectQuery.addJoin(join3);
        selectQuery.addJoin(join4);        

        Column col1 = Column.getColumn("Product", "PRODUCTID");
        Column col2 = Column.getColumn("MSProduct", "PRODUCTID");
        Column col3 = Column.getColumn("PatchApplicableDetails", "*");
        Column col4 = Column.getColumn("MSServicePack", "SERVICEPACKID");
        selectQuery.addSelectColumn(col1);
        selectQuery.addSelectColumn(col2);
        selectQuery.addSelectColumn(col3);
        selectQuery.addSelectColumn(col4);

        // Product mode filters only on PRODUCTID and, when spId is non-null, on SERVICEPACKID.
        crt = new Criteria(Column.getColumn("Product", "PRODUCTID"), productId, QueryConstants.EQUAL);
        if (spId != null) {
            Criteria crt2 = new Criteria(Column.getColumn("MSServicePack", "SERVICEPACKID"), spId, QueryConstants.EQUAL);
            crt = crt.and(crt2);
        }

        }

        // The inner join to MSPMFileChange keeps only patches that have at least one such row. The
        // following LEFT join to Patch is then narrowed by the inner joins from Patch to
        // PMPatchLocation and PMPatchType.
        Join join5 = new Join("MSPatch", "MSPMFileChange", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
        Join join11 = new Join("MSPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);        
        selectQuery.addJoin(join5);        
        selectQuery.addJoin(join11);
        
        // A non-null langId goes into the ON clause of the location join, so only locations in
        // that language match.
        Criteria patchidCrit = new Criteria(Column.getColumn("Patch", "PATCHID"), Column.getColumn("PMPatchLocation", "PATCHID"), QueryConstants.EQUAL);
        if (langId != null) {
            Criteria langCrit = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), langId, QueryConstants.EQUAL);
            patchidCrit = patchidCrit.and(langCrit);
        }
        Join join13 = new Join("Patch", "PMPatchLocation", patchidCrit, Join.INNER_JOIN);
        selectQuery.addJoin(join13);

        Column col25 = Column.getColumn("PMPatchLocation", "PATCHID");
        Column col26 = Column.getColumn("PMPatchLocation", "LANGUAGEID");
        selectQuery.addSelectColumn(col25);        
        selectQuery.addSelectColumn(col26);
         
        Join join14 = new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
        Column col27 = Column.getColumn("PMPatchType", "PATCHID");
        Column col28 = Column.getColumn("PMPatchType", "TYPE");
        selectQuery.addSelectColumn(col27);
        selectQuery.addSelectColumn(col28);
        selectQuery.addJoin(join14);
        
        Column col7 = Column.getColumn("MSPatch", "PATCHID");
        Column col8 = Column.getColumn("MSPMFileChange", "PMFILECHANGEID");
        Column col9 = Column.getColumn("MSPMFileChange", "PATCHID");        
        Column col10 = Column.getColumn("MSPMFileChange", "FILEPATH");
        Column col11 = Column.getColumn("MSPMFileChange", "VERSION");
        Column col12 = Column.getColumn("MSPMFileChange", "FILEDATE");
        Column col13 = Column.getColumn("MSPMFileChange", "CHECKSUM");
        Column col14 = Column.getColumn("MSPMFileChange", "COMMANDID");
        Column col21 = Column.getColumn("Patch", "PATCHID");
        Column col22 = Column.getColumn("Patch", "SUPERCEDEDBY");
        
        selectQuery.addSelectColumn(col7);
        selectQuery.addSelectColumn(col8);
        selectQuery.addSelectColumn(col9);        
        selectQuery.addSelectColumn(col10);
        selectQuery.addSelectColumn(col11);
        selectQuery.addSelectColumn(col12);
        selectQuery.addSelectColumn(col13);
        selectQuery.addSelectColumn(col14);        
        selectQuery.addSelectColumn(col21);
        selectQuery.addSelectColumn(col22);
        
       // Excludes the same two COMMANDID values as the other detail models, here on
       // MSPMFileChange.
       Criteria mfcCrt1 = new Criteria(Column.getColumn("MSPMFileChange", "COMMANDID"),"u",QueryConstants.NOT_EQUAL);
       Criteria mfcCrt2 = new Criteria(Column.getColumn("MSPMFileChange", "COMMANDID"),"",QueryConstants.NOT_EQUAL);
       Criteria mfcCrt = mfcCrt1.and(mfcCrt2);
       // In list mode with an empty list crt is still null here, so the COMMANDID criteria stand
       // alone.
       if (crt != null) {               
           crt = crt.and(mfcCrt);
       } else {            
           crt = mfcCrt;
        }
       if (discardSupercededPatches) {            
            Criteria nonSpcd = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), Integer.valueOf(0), QueryConstants.EQUAL);
            crt = crt.and(nonSpcd);            
       }
       selectQuery.setCriteria(crt);
       SortColumn sortcol = new SortColumn(Column.getColumn("Patch", "PATCHID"), true);
       selectQuery.addSortColumn(sortcol);

       // Any exception is logged at WARNING and returned as null.
       try {
            TableNavigatorModel tableModel = ApiFactory.getEPMTableNavigatorModel(selectQuery);
            return tableModel;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in getPMFileChangeDetailTableModel : ", ex);
            return null;
        }
        
    }
    
     /**
       * Retrieves reg key change detail table model for Third party applications
       */
    public TableNavigatorModel getPMRegKeyChangeDetailTableModel(Integer productId, Integer spId, List patchArrayList, Integer langId, boolean discardSupercededPatches) {
        // The registry counterpart of getPMFileChangeDetailTableModel: it reads MSPMRegChange
        // rows, which carry PATH and VALUENAME themselves, and uses the same list and product
        // modes.
        SelectQuery selectQuery = null;        
        Criteria crt = null;
        
        if(patchArrayList!=null) {
            selectQuery = new SelectQueryImpl(Table.getTable("MSPatch"));
            if(patchArrayList.size()>0){
              Column column = Column.getColumn("MSPatch", "PATCHID");
              crt = new Criteria(column,patchArrayList.toArray(),QueryConstants.IN);
            }
        } else{

        selectQuery = new SelectQueryImpl(Table.getTable("Product"));

        Join join1 = new Join("Product", "MSProduct", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);                        
        Join join2 = new Join("MSProduct", "PatchApplicableDetails", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);
        Join join3 = new Join("PatchApplicableDetails", "MSPatch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
        Join join4 = new Join("PatchApplicableDetails", "MSServicePack", new String[]{"SERVICEPACKID"}, new String[]{"SERVICEPACKID"}, Join.INNER_JOIN);
        selectQuery.addJoin(join1);
        selectQuery.addJoin(join2);        
        selectQuery.addJoin(join3);
        selectQuery.addJoin(join4);        

        Column col1 = Column.getColumn("Product", "PRODUCTID");
        Column col2 = Column.getColumn("MSProduct", "PRODUCTID");
        Column col3 = Column.getColumn("MSServicePack", "SERVICEPACKID");
        Column col5 = Column.getColumn("PatchApplicableDetails", "*");
        selectQuery.addSelectColumn(col1);
        selectQuery.addSelectColumn(col2);
        selectQuery.addSelectColumn(col3);
        selectQuery.addSelectColumn(col5);
        // As in the other third-party model, product mode filters only on product and optional
        // service pack, with no AFFECTEDSTATUS test.
        crt = new Criteria(Column.getColumn("Product", "PRODUCTID"), productId, QueryConstants.EQUAL);       
        if (spId != null) {
            Criteria crt2 = new Criteria(Column.getColumn("MSServicePack", "SERVICEPACKID"), spId, QueryConstants.EQUAL);
            crt = crt.and(crt2);
        }
        }


        // The inner join keeps only patches with at least one MSPMRegChange row.
        Join join5 = new Join("MSPatch", "MSPMRegChange", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);        
        Join join11 = new Join("MSPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);
        selectQuery.addJoin(join5);                
        selectQuery.addJoin(join11);

        // The same language-aware ON clause as the other detail models. A null langId matches
        // every language location.
        Criteria patchidCrit = new Criteria(Column.getColumn("Patch", "PATCHID"), Column.getColumn("PMPatchLocation", "PATCHID"), QueryConstants.EQUAL);
        if (langId != null) {
            Criteria langCrit = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), langId, QueryConstants.EQUAL);
            patchidCrit = patchidCrit.and(langCrit);
        }
        Join join13 = new Join("Patch", "PMPatchLocation", patchidCrit, Join.INNER_JOIN);
        selectQuery.addJoin(join13);

        Column col25 = Column.getColumn("PMPatchLocation", "PATCHID");
        Column col26 = Column.getColumn("PMPatchLocation", "LANGUAGEID");
        selectQuery.addSelectColumn(col25);        
        selectQuery.addSelectColumn(col26);

        Join join14 = new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
        Column col27 = Column.getColumn("PMPatchType", "PATCHID");
        Column col28 = Column.getColumn("PMPatchType", "TYPE");
        selectQuery.addSelectColumn(col27);
        selectQuery.addSelectColumn(col28);
        selectQuery.addJoin(join14);

        Column col4 = Column.getColumn("MSPatch", "PATCHID");
        Column col8 = Column.getColumn("MSPMRegChange", "PATCHID");
        Column col9 = Column.getColumn("MSPMRegChange", "PMREGCHANGEID");
        Column col10 = Column.getColumn("MSPMRegChange", "PATH");
        Column col11 = Column.getColumn("MSPMRegChange", "REGCHANGEVALUE");
        Column col12 = Column.getColumn("MSPMRegChange", "COMMANDID");
        Column col13 = Column.getColumn("MSPMRegChange", "VALUENAME");
        Column col21 = Column.getColumn("Patch", "PATCHID");
        Column col22 = Column.getColumn("Patch", "SUPERCEDEDBY");
        
        selectQuery.addSelectColumn(col4);
        selectQuery.addSelectColumn(col8);
        selectQuery.addSelectColumn(col9);        
        selectQuery.addSelectColumn(col10);
        selectQuery.addSelectColumn(col11);
        selectQuery.addSelectColumn(col12);
        selectQuery.addSelectColumn(col13);        
        selectQuery.addSelectColumn(col21);
        selectQuery.addSelectColumn(col22);
        
        
       // Rows whose MSPMRegChange.COMMANDID equals either of the two excluded values are dropped,
       // in the same way as for file changes.
       Criteria mfcCrt1 = new Criteria(Column.getColumn("MSPMRegChange", "COMMANDID"),"u",QueryConstants.NOT_EQUAL);
       Criteria mfcCrt2 = new Criteria(Column.getColumn("MSPMRegChange", "COMMANDID"),"",QueryConstants.NOT_EQUAL);
       Criteria mfcCrt = mfcCrt1.and(mfcCrt2);
       // When a non-null empty list was passed, crt is null here and the COMMANDID criteria become
       // the whole filter.
       if (crt != null) {               
           crt = crt.and(mfcCrt);
       } else {            
           crt = mfcCrt;
        }
       if (discardSupercededPatches) {           
            Criteria nonSpcd = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), Integer.valueOf(0), QueryConstants.EQUAL);
            crt = crt.and(nonSpcd);           
        }
       selectQuery.setCriteria(crt);
       SortColumn sortcol = new SortColumn(Column.getColumn("Patch", "PATCHID"), true);
       selectQuery.addSortColumn(sortcol);

       // Any failure is logged and null is returned.
       try {
            TableNavigatorModel tableModel = ApiFactory.getEPMTableNavigatorModel(selectQuery);
            return tableModel;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in getPMRegKeyChangeDetailTableModel : ", ex);
            return null;
        }
        
    }

    /**
     * Retrieves MS Software check data object
     * @return DataObject
     * @throws DataAccessException
     */
    public DataObject getMSSoftwareCheckDO() throws DataAccessException {
        // Takes no arguments. It loads the software-check rows of every supported application that
        // passes the platform, type, ProductFor and applicability filters, then decrypts each
        // check's PATH.
        SelectQuery selectQuery = null;
        selectQuery = new SelectQueryImpl(Table.getTable("DCSupportedApplications"));
        // The LEFT join keeps a supported application with no software checks. The INNER join to
        // ProductDetails drops one with no details row.
        Join supportedapplicationsjoin = new Join("DCSupportedApplications","MSSoftwareCheck",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},Join.LEFT_JOIN);
	Join pfJoin = new Join("DCSupportedApplications", "ProductDetails", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);
        selectQuery.addJoin(supportedapplicationsjoin);
	selectQuery.addJoin(pfJoin);

        selectQuery.addSelectColumn(Column.getColumn("DCSupportedApplications", "PRODUCTID"));
	selectQuery.addSelectColumn(Column.getColumn("ProductDetails", "PLATFORMID"));
	selectQuery.addSelectColumn(Column.getColumn("ProductDetails", "PRODUCTID"));
        selectQuery.addSelectColumn(Column.getColumn("MSSoftwareCheck", "CHECKID"));
        selectQuery.addSelectColumn(Column.getColumn("MSSoftwareCheck", "PRODUCTID"));
        selectQuery.addSelectColumn(Column.getColumn("MSSoftwareCheck", "SERVICEPACKID"));
        selectQuery.addSelectColumn(Column.getColumn("MSSoftwareCheck", "PATH"));
        selectQuery.addSelectColumn(Column.getColumn("MSSoftwareCheck", "KEYNAME"));
        selectQuery.addSelectColumn(Column.getColumn("MSSoftwareCheck", "MINVERSION"));
        selectQuery.addSelectColumn(Column.getColumn("MSSoftwareCheck", "MAXVERSION"));
        selectQuery.addSelectColumn(Column.getColumn("MSSoftwareCheck", "VALUE"));
        selectQuery.addSelectColumn(Column.getColumn("MSSoftwareCheck", "CHECKTYPE"));
        selectQuery.addSelectColumn(Column.getColumn("MSSoftwareCheck", "CRTGROUPID"));
        selectQuery.addSelectColumn(Column.getColumn("ProductDetails", "TYPE"));
	// All four conditions are ANDed. PLATFORMID must equal PatchConstants.WINDOWS_PLATFORM, TYPE
	// must be 0 or 1, ProductFor must be 1 or 3 (given as Long values) and PRODUCTAPPLICABILITY
	// must be 1 or 2.
	Criteria crt = new Criteria(Column.getColumn("ProductDetails", "PLATFORMID"), Integer.valueOf(PatchConstants.WINDOWS_PLATFORM), QueryConstants.EQUAL);
	Criteria crt1 = new Criteria(Column.getColumn("ProductDetails", "TYPE"), new int[]{0, 1}, QueryConstants.IN);
	Criteria crt2 = new Criteria(Column.getColumn("DCSupportedApplications", "ProductFor"), new Long[]{Long.valueOf(1L), Long.valueOf(3L)}, QueryConstants.IN);
	Criteria productApplicabilityCrit = new Criteria(Column.getColumn("DCSupportedApplications", "PRODUCTAPPLICABILITY"), new int[]{1, 2}, QueryConstants.IN);

	crt = crt.and(crt1).and(crt2).and(productApplicabilityCrit);
        selectQuery.setCriteria(crt);

        DataObject checkDO = ApiFactory.getEPMPersistence().get(selectQuery);
	
	// The DCSupportedApplications and ProductDetails rows are removed from the returned DataObject
	// in memory. They only served the joins and filters, and removing them leaves the
	// MSSoftwareCheck rows for the caller.
	if(checkDO.containsTable("DCSupportedApplications")){
	    checkDO.deleteRows("DCSupportedApplications", (Criteria) null);
	}
	
	if(checkDO.containsTable("ProductDetails")){
	    checkDO.deleteRows("ProductDetails", (Criteria) null);
	}
	
        // Each MSSoftwareCheck row's PATH is decrypted with CryptUtil using the fixed key argument
        // and written back with updateRow, so only this in-memory DataObject changes.
        Iterator itr = checkDO.getRows("MSSoftwareCheck");
        String decodedPath = null;
        while(itr.hasNext()){
            Row row = (Row)itr.next();
            String path = (String)row.get("PATH");
            // Reset for every row so that when decryption fails, a value from the previous row is
            // not written into this one.
            decodedPath = null;
            try{
            decodedPath = CryptUtil.decryptString(path, "scheck");
            }
            catch(Exception ex){
                logger.log(Level.WARNING, "Exception in decrypting string in getMSSoftwareCheckDO method :  : ",ex);
            }
            // Runs even after a failed decryption, so that row's PATH becomes null rather than
            // staying encrypted.
            row.set("PATH", decodedPath);
            checkDO.updateRow(row);
        }
        return checkDO;
    }
    
    /**
     * Retrieves Product check data object
     * @return DataObject
     * @throws DataAccessException
     */
    public DataObject getProductCheckDO(Integer platform) throws DataAccessException {
        // Loads the product detection checks and their Checks rows for the supported applications
        // on the given platform. It uses the same TYPE, ProductFor and applicability filters as
        // getMSSoftwareCheckDO.
        SelectQuery selectQuery = null;
        selectQuery = new SelectQueryImpl(Table.getTable("DCSupportedApplications"));
        // The ProductDetectionCheck join is LEFT, but the INNER join from it to Checks drops any
        // supported application that has no detection check with a matching Checks row.
        Join supportedapplicationsjoin = new Join("DCSupportedApplications","ProductDetectionCheck",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},Join.LEFT_JOIN);
	Join checkjoin = new Join("ProductDetectionCheck", "Checks", new String[]{"CHECKID"}, new String[]{"CHECKID"}, Join.INNER_JOIN);
	Join pfJoin = new Join("DCSupportedApplications", "ProductDetails", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);
        selectQuery.addJoin(supportedapplicationsjoin);
	selectQuery.addJoin(checkjoin);
	selectQuery.addJoin(pfJoin);

        selectQuery.addSelectColumn(Column.getColumn("DCSupportedApplications", "PRODUCTID"));
        selectQuery.addSelectColumn(Column.getColumn("ProductDetectionCheck", "*"));
	selectQuery.addSelectColumn(Column.getColumn("Checks", "*"));
	selectQuery.addSelectColumn(Column.getColumn("ProductDetails", "*"));

	Criteria crt = new Criteria(Column.getColumn("ProductDetails", "PLATFORMID"), platform, QueryConstants.EQUAL);
	Criteria crt1 = new Criteria(Column.getColumn("ProductDetails", "TYPE"), new int[]{0, 1}, QueryConstants.IN);
	Criteria crt2 = new Criteria(Column.getColumn("DCSupportedApplications", "ProductFor"), new Long[]{Long.valueOf(1L), Long.valueOf(3L)}, QueryConstants.IN);
	Criteria productApplicabilityCrit = new Criteria(Column.getColumn("DCSupportedApplications", "PRODUCTAPPLICABILITY"), new int[]{1, 2}, QueryConstants.IN);

	crt = crt.and(crt1).and(crt2).and(productApplicabilityCrit);
        selectQuery.setCriteria(crt);
	// DISTINCT removes duplicate rows that the joins can produce.
	selectQuery.setDistinct(Boolean.TRUE);
        DataObject checkDO = ApiFactory.getEPMPersistence().get(selectQuery);
	
	// Only the DCSupportedApplications rows are removed. ProductDetails rows stay in the result
	// because all their columns are selected, unlike in getMSSoftwareCheckDO.
	if(checkDO.containsTable("DCSupportedApplications")){
	    checkDO.deleteRows("DCSupportedApplications", (Criteria) null);
	}
        
        return checkDO;
    }
    
    /**
     * Retrieves product and available service pack details
     * @return DataObject
     * @throws DataAccessException
     */
    public DataObject getPatchResourceCheckDO(Integer platform) throws DataAccessException {
        // Lists each product on the given platform with its available service packs and their
        // names.
        SelectQuery selectQuery = null;
        selectQuery = new SelectQueryImpl(Table.getTable("DCSupportedApplications"));
        // The LEFT join to Product is followed by INNER joins to MSAvailableSP and ProductDetails.
        // A supported application without a product, an available service pack or a details row is
        // therefore dropped.
        Join supportedapplicationsjoin = new Join("DCSupportedApplications","Product",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},Join.LEFT_JOIN);
        Join availableSPjoin = new Join("Product","MSAvailableSP",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},Join.INNER_JOIN);
	// LEFT join, so an available service-pack id with no MSServicePack row still appears, with a
	// null name.
	Join msSPJoin = new Join("MSAvailableSP", "MSServicePack", new String[]{"SERVICEPACKID"}, new String[]{"SERVICEPACKID"}, Join.LEFT_JOIN);
	Join platformJoin = new Join("Product", "ProductDetails", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);
        selectQuery.addJoin(supportedapplicationsjoin);
	selectQuery.addJoin(availableSPjoin);
	selectQuery.addJoin(msSPJoin);
	selectQuery.addJoin(platformJoin);

        
        selectQuery.addSelectColumn(Column.getColumn("DCSupportedApplications", "PRODUCTID"));
        selectQuery.addSelectColumn(Column.getColumn("Product", "NAME"));
        
        selectQuery.addSelectColumn(Column.getColumn("Product", "PRODUCTID"));
        selectQuery.addSelectColumn(Column.getColumn("MSAvailableSP", "PRODUCTID"));
        selectQuery.addSelectColumn(Column.getColumn("MSAvailableSP", "SERVICEPACKID"));
        selectQuery.addSelectColumn(Column.getColumn("MSServicePack", "SERVICEPACKID"));
        selectQuery.addSelectColumn(Column.getColumn("MSServicePack", "NAME"));
	
	// Filters only on platform and TYPE 0 or 1. Unlike the two check methods above, there is no
	// ProductFor or applicability condition.
	Criteria crt = new Criteria(Column.getColumn("ProductDetails", "PLATFORMID"), platform, QueryConstants.EQUAL);
	Criteria crt1 = new Criteria(Column.getColumn("ProductDetails", "TYPE"), new int[]{0, 1}, QueryConstants.IN);

	crt = crt.and(crt1);
        selectQuery.setCriteria(crt);

        DataObject checkDO = ApiFactory.getEPMPersistence().get(selectQuery);
	
	// Removes the driver-table rows so that Product, MSAvailableSP and MSServicePack rows are what
	// remain.
	if(checkDO.containsTable("DCSupportedApplications")){
	    checkDO.deleteRows("DCSupportedApplications", (Criteria) null);
	}
        
        return checkDO;
    }

    /**
     * Loads the patch-level detection checks stored in the table named by patchCheckTable. That
     * table must have PATCHID and CHECKID columns, because the joins below use both. It uses the
     * same list and product modes as the detail models.
     */
    public DataObject getPatchCheckDataObject(Integer productId, Integer spId, List patchArrayList, Integer[] langId, boolean discardSupercededPatches, String patchCheckTable) {

        SelectQuery selectQuery = null;
        Criteria crt = null;
        if (patchArrayList != null) {
            selectQuery = new SelectQueryImpl(Table.getTable("MSPatch"));
            if (patchArrayList.size() > 0) {
                Column column = Column.getColumn("MSPatch", "PATCHID");
                crt = new Criteria(column, patchArrayList.toArray(), QueryConstants.IN);
            }
        } else {

            selectQuery = new SelectQueryImpl(Table.getTable("Product"));

            Join join1 = new Join("Product", "MSProduct", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);
            Join join2 = new Join("MSProduct", "PatchApplicableDetails", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);
            Join join3 = new Join("PatchApplicableDetails", "MSPatch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
            Join join4 = new Join("PatchApplicableDetails", "MSServicePack", new String[]{"SERVICEPACKID"}, new String[]{"SERVICEPACKID"}, Join.INNER_JOIN);
            selectQuery.addJoin(join1);
            selectQuery.addJoin(join2);
            selectQuery.addJoin(join3);
            selectQuery.addJoin(join4);

            Column col1 = Column.getColumn("Product", "PRODUCTID");
            Column col2 = Column.getColumn("MSProduct", "PRODUCTID");
            Column col3 = Column.getColumn("MSServicePack", "SERVICEPACKID");
            Column col4 = Column.getColumn("PatchApplicableDetails", "*");
            selectQuery.addSelectColumn(col1);
            selectQuery.addSelectColumn(col2);
            selectQuery.addSelectColumn(col3);
            selectQuery.addSelectColumn(col4);

            // Product mode keeps only applicable-details rows with AFFECTEDSTATUS 1 for productId,
            // plus SERVICEPACKID = spId when spId is non-null.
            crt = new Criteria(Column.getColumn("Product", "PRODUCTID"), productId, QueryConstants.EQUAL);
            Criteria affCrit = new Criteria(Column.getColumn("PatchApplicableDetails", "AFFECTEDSTATUS"), Integer.valueOf(1), QueryConstants.EQUAL);
            crt = crt.and(affCrit);
            if (spId != null) {
                Criteria crt2 = new Criteria(Column.getColumn("MSServicePack", "SERVICEPACKID"), spId, QueryConstants.EQUAL);
                crt = crt.and(crt2);
            }

        }


        // Both inner joins require each patch to have a row in patchCheckTable whose CHECKID
        // exists in Checks. Patches with no checks do not return.
        Join join5 = new Join("MSPatch", patchCheckTable, new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
        Join join6 = new Join(patchCheckTable, "Checks", new String[]{"CHECKID"}, new String[]{"CHECKID"}, Join.INNER_JOIN);
        Join join7 = new Join("MSPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);
        selectQuery.addJoin(join5);
        selectQuery.addJoin(join6);
        selectQuery.addJoin(join7);

        Criteria patchidCrit = new Criteria(Column.getColumn("Patch", "PATCHID"), Column.getColumn("PMPatchLocation", "PATCHID"), QueryConstants.EQUAL);

        // langId is an array tested with IN, so several languages can match at once. A null array
        // means every language location matches.
        if (langId != null) {
            Criteria langCrit = new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), langId, QueryConstants.IN);
            patchidCrit = patchidCrit.and(langCrit);
        }

        Join join13 = new Join("Patch", "PMPatchLocation", patchidCrit, Join.INNER_JOIN);
        selectQuery.addJoin(join13);

        Column col25 = Column.getColumn("PMPatchLocation", "PATCHID");
        Column col26 = Column.getColumn("PMPatchLocation", "LANGUAGEID");
        selectQuery.addSelectColumn(col25);
        selectQuery.addSelectColumn(col26);

        Join join14 = new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
        Column col27 = Column.getColumn("PMPatchType", "PATCHID");
        Column col28 = Column.getColumn("PMPatchType", "TYPE");
        selectQuery.addSelectColumn(col27);
        selectQuery.addSelectColumn(col28);
        selectQuery.addJoin(join14);

        // The check table and Checks are selected in full. Unlike the detail models, this method
        // applies no COMMANDID filter and no sort.
        Column col4 = Column.getColumn("MSPatch", "PATCHID");
        Column col5 = Column.getColumn(patchCheckTable, "*");
        Column col6 = Column.getColumn("Checks", "*");
        Column col21 = Column.getColumn("Patch", "PATCHID");
        Column col22 = Column.getColumn("Patch", "SUPERCEDEDBY");

        selectQuery.addSelectColumn(col4);
        selectQuery.addSelectColumn(col5);
        selectQuery.addSelectColumn(col6);
        selectQuery.addSelectColumn(col21);
        selectQuery.addSelectColumn(col22);


        if (discardSupercededPatches) {
            Criteria nonSpcd = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), Integer.valueOf(0), QueryConstants.EQUAL);
            crt = crt.and(nonSpcd);
        }
        selectQuery.setCriteria(crt);
        // The result is read directly as a DataObject. Any exception is logged at WARNING and null
        // is returned.
        try {
            DataObject dataObject = ApiFactory.getEPMPersistence().get(selectQuery);
            logger.log(java.util.logging.Level.FINE, "PatchDetections DO " + dataObject);
            return dataObject;
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception in getPatchCheckDataObject : ", ex);
            return null;
        }
    }
    
    /**
     * Loads each patch's applicable-details rows together with the product detection checks for
     * the matching product and service pack, and any DetectionEnabledCBSPatch row. No
     * AFFECTEDSTATUS filter is set, so applicable-details rows of every status come back. langId
     * is not used in the query.
     */
    public DataObject getPatchAffAndDepDO(Integer productId,Integer spId, List patchArrayList, Integer[] langId, boolean discardSupercededPatches) {
        SelectQuery selectQuery = null;
        Criteria crt = null;
        if (patchArrayList != null) {
            // List mode starts at Patch instead of MSPatch, and a non-empty list filters on
            // Patch.PATCHID.
            selectQuery = new SelectQueryImpl(Table.getTable("Patch"));
            if (patchArrayList.size() > 0) {
                Column column = Column.getColumn("Patch", "PATCHID");
                crt = new Criteria(column, patchArrayList.toArray(), QueryConstants.IN);
            }
        } else {
            selectQuery = new SelectQueryImpl(Table.getTable("Product"));
            Join join1 = new Join("Product", "MSProduct", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);
            Join join2 = new Join("MSProduct", "PatchApplicableDetails", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, Join.INNER_JOIN);
            Join join3 = new Join("PatchApplicableDetails", "MSPatch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
            Join join4 = new Join("PatchApplicableDetails", "MSServicePack", new String[]{"SERVICEPACKID"}, new String[]{"SERVICEPACKID"}, Join.INNER_JOIN);
            selectQuery.addJoin(join1);
            selectQuery.addJoin(join2);
            selectQuery.addJoin(join3);
            selectQuery.addJoin(join4);

            Column col1 = Column.getColumn("Product", "PRODUCTID");
            Column col2 = Column.getColumn("MSProduct", "PRODUCTID");
            Column col3 = Column.getColumn("MSServicePack", "SERVICEPACKID");
            selectQuery.addSelectColumn(col1);
            selectQuery.addSelectColumn(col2);
            selectQuery.addSelectColumn(col3);

            // Product mode filters on productId and, when spId is non-null, on the service pack.
            crt = new Criteria(Column.getColumn("Product", "PRODUCTID"), productId, QueryConstants.EQUAL);

            if (spId != null) {
                Criteria crt2 = new Criteria(Column.getColumn("MSServicePack", "SERVICEPACKID"), spId, QueryConstants.EQUAL);
                crt = crt.and(crt2);
            }

        }

        // Inner join, so a patch must have at least one applicable-details row to appear.
        Join join5 = new Join("Patch", "PatchApplicableDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
        // Joins on both PRODUCTID and SERVICEPACKID, so a detection check is attached only to the
        // applicable-details row for the same product and service pack. The LEFT join keeps rows
        // that have no check.
        Join join6 = new Join("PatchApplicableDetails", "ProductDetectionCheck", new String[]{"PRODUCTID", "SERVICEPACKID"}, new String[]{"PRODUCTID", "SERVICEPACKID"}, Join.LEFT_JOIN);        
        Join join7 = new Join("ProductDetectionCheck", "Checks", new String[]{"CHECKID"}, new String[]{"CHECKID"}, Join.LEFT_JOIN);
        // LEFT join, so the DetectionEnabledCBSPatch columns are null for patches without such a
        // row.
        Join join8 = new Join("Patch", "DetectionEnabledCBSPatch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);
        selectQuery.addJoin(join5);
        selectQuery.addJoin(join6);
        selectQuery.addJoin(join7);
        selectQuery.addJoin(join8);

        Column col4 = Column.getColumn("Patch", "PATCHID");
        Column col5 = Column.getColumn("PatchApplicableDetails", "*");
        Column col6 = Column.getColumn("Patch", "SUPERCEDEDBY");
        Column col7 = Column.getColumn("ProductDetectionCheck", "*");
        Column col8 = Column.getColumn("Checks", "*");
        Column col9 = Column.getColumn("DetectionEnabledCBSPatch","*");
        selectQuery.addSelectColumn(col4);
        selectQuery.addSelectColumn(col5);
        selectQuery.addSelectColumn(col6);
        selectQuery.addSelectColumn(col7);
        selectQuery.addSelectColumn(col8);
        selectQuery.addSelectColumn(col9);

        if (discardSupercededPatches) {
            Column criCol = Column.getColumn("Patch", "ISSUPERCEDED");
            Criteria nonSpcd = new Criteria(criCol, Integer.valueOf(0), QueryConstants.EQUAL);
            crt = crt.and(nonSpcd);
        }
        selectQuery.setCriteria(crt);
        
        // Any exception is logged and returned as null.
        try {
            DataObject dataObject = ApiFactory.getEPMPersistence().get(selectQuery);
            logger.log(java.util.logging.Level.FINE, "PatchApplicableCheck DO " + dataObject);
            return dataObject;
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception in getPatchAffAndDepDO : ", ex);
            return null;
        }
    }

    /**
     * Returns the distinct PATCHID/PRODUCTID pairs from AffectedProduct for the given patches.
     * patchArrayList must be non-null, since toArray is called on it directly. This query goes
     * through SyMUtil.getPersistence() rather than the EPM persistence used elsewhere.
     */
    public DataObject getAffectedProductDo(List patchArrayList) {
        DataObject DO = null;
        Criteria cPatchId = new Criteria(new Column("AffectedProduct", "PATCHID"), patchArrayList.toArray(), QueryConstants.IN);
        SelectQuery sQuery = new SelectQueryImpl(Table.getTable("AffectedProduct"));
        sQuery.addSelectColumn(Column.getColumn("AffectedProduct", "PATCHID"));
        sQuery.addSelectColumn(Column.getColumn("AffectedProduct", "PRODUCTID"));
        sQuery.setCriteria(cPatchId);
        sQuery.setDistinct(Boolean.TRUE);

        try {
            // A DataAccessException is logged at WARNING and DO stays null, so null is returned.
            DO = SyMUtil.getPersistence().get(sQuery);
            logger.log(java.util.logging.Level.INFO, "getAffectedProductDo DO " + DO);

        } catch (DataAccessException ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception while getting affected product id ", ex);
        }

        return DO;
    }

    /**
     * Loads install and uninstall data for the given patches, which must be non-null because
     * toArray is called on them: uninstall relations, install action and rules, switches and
     * release time. The inner join to MSPatch keeps only patches that have an MSPatch row. Every
     * other join is LEFT.
     */
    private DataObject getPrivatetDataObject(List patchArrayList) throws Exception {
        SelectQuery selectQuery;

        selectQuery = new SelectQueryImpl(Table.getTable("Patch"));

        Join join1 = new Join("Patch", "MSPatch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
        // UninstallPatchRel is joined before PatchUninstallDetails, which hangs off its
        // UNINSTALL_TYPE_ID.
        Join join2 = new Join("Patch", "UninstallPatchRel", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);
        Join join3 = new Join("UninstallPatchRel", "PatchUninstallDetails", new String[]{"UNINSTALL_TYPE_ID"}, new String[]{"UNINSTALL_TYPE_ID"}, Join.LEFT_JOIN);
        Join join4 = new Join("Patch", "PatchInstallAction", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);
        Join join5 = new Join("Patch", "PatchInstallRule", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);
        Join join6 = new Join("Patch", "PatchToSwitchRel", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);
        Join join7 = new Join("PatchToSwitchRel", "ISwitch", new String[]{"SWITCHID"}, new String[]{"SWITCHID"}, Join.LEFT_JOIN);
        Join join8 = new Join("Patch", "PatchDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);

        selectQuery.addJoin(join1);
        selectQuery.addJoin(join2);
        selectQuery.addJoin(join3);
        selectQuery.addJoin(join4);
        selectQuery.addJoin(join5);
        selectQuery.addJoin(join6);
        selectQuery.addJoin(join7);
        selectQuery.addJoin(join8);

        Column column = Column.getColumn("Patch", "PATCHID");
        Criteria crt = new Criteria(column, patchArrayList.toArray(), QueryConstants.IN);

        // Only selected Patch columns are read. The numbered variables do not follow the order in
        // which the columns are added below.
        Column col1 = Column.getColumn("Patch", "PATCHID");
        Column col2 = Column.getColumn("Patch", "SUPERCEDEDBY");
        Column col3 = Column.getColumn("Patch", "UNINSTALL_STATUS");
        Column col4 = Column.getColumn("Patch", "IS_UNINST_COMMON");
        Column col17 = Column.getColumn("Patch", "SBID");
        Column col18 = Column.getColumn("Patch", "SEVERITYID");
        Column col21 = Column.getColumn("Patch", "NOREBOOT");
        Column col5 = Column.getColumn("UninstallPatchRel", "*");
        Column col6 = Column.getColumn("PatchUninstallDetails", "*");
        Column col8 = Column.getColumn("PatchInstallAction", "INSTALLTYPE");
        Column col9 = Column.getColumn("PatchInstallAction", "INSTALLER");
        Column col10 = Column.getColumn("PatchInstallAction", "INSTALLFILEPATH");
        Column col11 = Column.getColumn("PatchInstallAction", "ARGUMENTS");
        Column col12 = Column.getColumn("PatchInstallRule", "*");
        Column col19 = Column.getColumn("PatchDetails", "PATCHID");
        Column col20 = Column.getColumn("PatchDetails", "RELEASEDTIME");

        selectQuery.addSelectColumn(col1);
        selectQuery.addSelectColumn(col2);
        selectQuery.addSelectColumn(col3);
        selectQuery.addSelectColumn(col4);
        selectQuery.addSelectColumn(col17);
        selectQuery.addSelectColumn(col18);
        selectQuery.addSelectColumn(col19);
        selectQuery.addSelectColumn(col20);
        selectQuery.addSelectColumn(col21);
        selectQuery.addSelectColumn(col5);
        selectQuery.addSelectColumn(col6);

        ArrayList mspatchcolumnList = new ArrayList();
        mspatchcolumnList.add(Column.getColumn("MSPatch", "PATCHID"));
        mspatchcolumnList.add(Column.getColumn("MSPatch", "SQNUMBER"));
        mspatchcolumnList.add(Column.getColumn("MSPatch", "INST_TIMEOUT"));
        selectQuery.addSelectColumns(mspatchcolumnList);

        selectQuery.addSelectColumn(col8);
        selectQuery.addSelectColumn(col9);
        selectQuery.addSelectColumn(col10);
        selectQuery.addSelectColumn(col11);
        selectQuery.addSelectColumn(col12);
        selectQuery.addSelectColumn(Column.getColumn("ISwitch", "SWITCHID"));
        // Unlike getMSPatchFileRegCheckDO, this method selects the PatchToSwitchRel columns,
        // including LANGUAGEID, and leaves ISwitch VALUE as stored.
        selectQuery.addSelectColumn(Column.getColumn("ISwitch", "VALUE"));
        selectQuery.addSelectColumn(Column.getColumn("PatchToSwitchRel", "PATCHID"));
        selectQuery.addSelectColumn(Column.getColumn("PatchToSwitchRel", "LANGUAGEID"));
        selectQuery.addSelectColumn(Column.getColumn("PatchToSwitchRel", "SWITCHID"));
        selectQuery.setCriteria(crt);

        try {
            DataObject dataObject = ApiFactory.getEPMPersistence().get(selectQuery);
            logger.log(java.util.logging.Level.FINE, "getPrivatetDataObject DO " + dataObject);

            // Released time is converted from milliseconds to seconds
            Iterator rowIterator = dataObject.getRows("PatchDetails");
            // RELEASEDTIME is divided by 1000 using integer division, so a value of 90500 becomes
            // 90 and the remainder is dropped. Each row is written back with updateRow, which
            // changes only this in-memory DataObject.
            while (rowIterator.hasNext()) {
                Row row = (Row) rowIterator.next();
                Long timeInms = (Long) row.get("RELEASEDTIME");
                row.set("RELEASEDTIME", Long.valueOf((timeInms / 1000)));
                dataObject.updateRow(row);
            }
            // Any exception, including one raised while converting rows, is logged and turns into
            // a null return.
            return dataObject;
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception in getPrivatetDataObject : ", ex);
            return null;
        }
    }
    
     /**
      * Joins each patch through PatchPackageRel, PackageAssemblyIdentity and CBSPackageAffDetails
      * to the Checks row named by COMPONENT_CHECKID. Because the later joins are INNER, only
      * patches with complete package data return. No Patch columns are selected.
      */
     private DataObject getComponentChecks(List patchArrayList) throws Exception {
        SelectQuery selectQuery;

        selectQuery = new SelectQueryImpl(Table.getTable("Patch"));

        Join join1 = new Join("Patch", "PatchPackageRel", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);
        Join join2 = new Join("PatchPackageRel", "PackageAssemblyIdentity", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN);        
        Join join3 = new Join("PackageAssemblyIdentity", "CBSPackageAffDetails", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN);
        // Matches CBSPackageAffDetails.COMPONENT_CHECKID to Checks.CHECKID. This is the only join
        // that differs from getFamilyChecks, which uses FAMILY_CHECKID.
        Join join4 = new Join("CBSPackageAffDetails", "Checks", new String[]{"COMPONENT_CHECKID"}, new String[]{"CHECKID"}, Join.INNER_JOIN);

        selectQuery.addJoin(join1);
        selectQuery.addJoin(join2);
        selectQuery.addJoin(join3);
        selectQuery.addJoin(join4);

        Column column = Column.getColumn("Patch", "PATCHID");
        Criteria crt = new Criteria(column, patchArrayList.toArray(), QueryConstants.IN);

        Column col1= Column.getColumn("Checks", "*");
        Column col2 = Column.getColumn("PatchPackageRel", "*");
        Column col3 = Column.getColumn("PackageAssemblyIdentity", "*");
        Column col4 = Column.getColumn("CBSPackageAffDetails", "*");
        
        selectQuery.addSelectColumn(col1);
        selectQuery.addSelectColumn(col2);
        selectQuery.addSelectColumn(col3);
        selectQuery.addSelectColumn(col4);
       
        selectQuery.setCriteria(crt);

        // Exceptions are logged and turn into a null return.
        try {
            DataObject dataObject = ApiFactory.getEPMPersistence().get(selectQuery);
            logger.log(java.util.logging.Level.FINE, "PatchDetections DO " + dataObject);
            return dataObject;
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception in getComponentChecks : ", ex);
            return null;
        }
    }
     
    /**
     * Uses the same join chain as getComponentChecks but reaches Checks through FAMILY_CHECKID.
     * The result has the same tables, with the family check rows instead of the component check
     * rows.
     */
    private DataObject getFamilyChecks(List patchArrayList) throws Exception {
        SelectQuery selectQuery;

        selectQuery = new SelectQueryImpl(Table.getTable("Patch"));

        Join join1 = new Join("Patch", "PatchPackageRel", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.LEFT_JOIN);
        Join join2 = new Join("PatchPackageRel", "PackageAssemblyIdentity", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN);        
        Join join3 = new Join("PackageAssemblyIdentity", "CBSPackageAffDetails", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN);
        Join join4 = new Join("CBSPackageAffDetails", "Checks", new String[]{"FAMILY_CHECKID"}, new String[]{"CHECKID"}, Join.INNER_JOIN);

        selectQuery.addJoin(join1);
        selectQuery.addJoin(join2);
        selectQuery.addJoin(join3);
        selectQuery.addJoin(join4);

        Column column = Column.getColumn("Patch", "PATCHID");
        Criteria crt = new Criteria(column, patchArrayList.toArray(), QueryConstants.IN);

        Column col1= Column.getColumn("Checks", "*");
        Column col2 = Column.getColumn("PatchPackageRel", "*");
        Column col3 = Column.getColumn("PackageAssemblyIdentity", "*");
        Column col4 = Column.getColumn("CBSPackageAffDetails", "*");
        
        selectQuery.addSelectColumn(col1);
        selectQuery.addSelectColumn(col2);
        selectQuery.addSelectColumn(col3);
        selectQuery.addSelectColumn(col4);
       
        selectQuery.setCriteria(crt);

        // Exceptions are logged and turn into a null return.
        try {
            DataObject dataObject = ApiFactory.getEPMPersistence().get(selectQuery);
            logger.log(java.util.logging.Level.FINE, "getFamilyChecks DO " + dataObject);
            return dataObject;
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception in getFamilyChecks : ", ex);
            return null;
        }
    }

    /**
     * Runs the three private queries in order and merges their results. The first non-empty
     * DataObject becomes the base, and each later non-empty one is merged into it, which changes
     * that base object. For example, if the patch data is empty and both check results are not,
     * the component checks become the base and the family checks are merged in. If all three are
     * empty, null is returned.
     */
    public DataObject getPrivatetDO(List patchArrayList) throws Exception {        
        DataObject privateDo = null;
        DataObject dataObject = getPrivatetDataObject(patchArrayList);
        DataObject componentChecks = getComponentChecks(patchArrayList);
        DataObject familyChecks = getFamilyChecks(patchArrayList);
        if(!dataObject.isEmpty()){
           privateDo = dataObject; 
        }
        if(!componentChecks.isEmpty()){
            // The isEmpty test here is always true when privateDo is non-null, because privateDo
            // is only ever set from a non-empty DataObject.
            if(privateDo != null && !privateDo.isEmpty()) {
                privateDo.merge(componentChecks);
            } else {
                privateDo = componentChecks;
            }
        }
        
        if (!familyChecks.isEmpty()) {
            if (privateDo != null && !privateDo.isEmpty()) {
                privateDo.merge(familyChecks);
            } else {
                privateDo = familyChecks;
            }
       }
        
        return privateDo;

    }

    /**
     * Returns the ProductSupportedBulids rows for this product code whose BUILD_NO is greater than
     * the running build number. For a running build of 100, a row with BUILD_NO 105 is returned
     * and one with 100 is not.
     */
    public DataObject getNotSupportedProductsDO() {
        DataObject notSupportedProductsDo = null;
        int productCode = PatchUtil.getInstance().getProductCodeConstant();
        // Parsed outside the try block, so a missing or non-numeric "buildnumber" property throws
        // NumberFormatException to the caller instead of producing a null return.
        Long productBuildNo = Long.parseLong(SyMUtil.getProductProperty("buildnumber"));
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ProductSupportedBulids"));
        
        Criteria crit = new Criteria(Column.getColumn("ProductSupportedBulids", "PRODUCT_CODE"),Integer.valueOf(productCode), QueryConstants.EQUAL);
        crit = crit.and(new Criteria(Column.getColumn("ProductSupportedBulids", "BUILD_NO"), productBuildNo, QueryConstants.GREATER_THAN));
        
        selectQuery.setCriteria(crit);
        selectQuery.addSelectColumn(Column.getColumn("ProductSupportedBulids", "PRODUCT_SUPPORTED_BUILD_ID"));
        selectQuery.addSelectColumn(Column.getColumn("ProductSupportedBulids", "PRODUCTID"));
        selectQuery.addSelectColumn(Column.getColumn("ProductSupportedBulids", "AGENT_VERSION"));
        selectQuery.addSelectColumn(Column.getColumn("ProductSupportedBulids", "PRODUCT_CODE"));
        // DISTINCT drops duplicate rows with the same four selected values.
        selectQuery.setDistinct(true);
        try {
            // A query failure is logged at WARNING and leaves the result null.
            notSupportedProductsDo = ApiFactory.getEPMPersistence().get(selectQuery);
            logger.log(java.util.logging.Level.FINE, "getNotSupportedProducts DO " + notSupportedProductsDo);
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception in getNotSupportedProductsDO: ", ex);
        }
        return notSupportedProductsDo;
    }
    
    /**
     * Returns the PatchSupportedBuilds rows for this product code whose BUILD_NO is greater than
     * the running build. A non-null patches list adds a PATCHID IN filter, and a null list returns
     * such rows for every patch.
     */
    public DataObject getNotSupportedPatchDO(List patches) {
        DataObject notSupportedPatchesDo = null;
        int productCode = PatchUtil.getInstance().getProductCodeConstant();
        // As in getNotSupportedProductsDO, a build number that cannot be parsed throws before the
        // try block and reaches the caller.
        Long productBuildNo = Long.parseLong(SyMUtil.getProductProperty("buildnumber"));
        SelectQuery patchSelectQuery = new SelectQueryImpl(Table.getTable("PatchSupportedBuilds"));
        
        Criteria criteria = new Criteria(Column.getColumn("PatchSupportedBuilds", "PRODUCT_CODE"),Integer.valueOf(productCode), QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("PatchSupportedBuilds", "BUILD_NO"), productBuildNo, QueryConstants.GREATER_THAN));
        
        if (patches != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("PatchSupportedBuilds", "PATCHID"), patches.toArray(), QueryConstants.IN));
        }
        
        patchSelectQuery.setCriteria(criteria);
        patchSelectQuery.addSelectColumn(Column.getColumn("PatchSupportedBuilds", "PATCH_SUPPORTED_BUILD_ID"));
        patchSelectQuery.addSelectColumn(Column.getColumn("PatchSupportedBuilds", "PATCHID"));
        patchSelectQuery.addSelectColumn(Column.getColumn("PatchSupportedBuilds", "AGENT_VERSION"));
        patchSelectQuery.addSelectColumn(Column.getColumn("PatchSupportedBuilds", "PRODUCT_CODE"));
        patchSelectQuery.setDistinct(true);
        try {
            // Any exception is logged at WARNING and null is returned.
            notSupportedPatchesDo = ApiFactory.getEPMPersistence().get(patchSelectQuery);
            logger.log(java.util.logging.Level.FINE, "getNotSupportedProducts DO " + notSupportedPatchesDo);
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception in getNotSupportedPatchDO: ", ex);
        }
        return notSupportedPatchesDo;
    }
}
