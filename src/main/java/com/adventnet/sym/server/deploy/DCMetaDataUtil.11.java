package com.adventnet.sym.server.deploy;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class DCMetaDataUtil extends com.me.devicemanagement.framework.server.util.DCMetaDataUtil {

    public DataObject createOrUpdatePatchScanDataTable() {
        DataObject patchScanDataDO = null;
        try {
            logger.log(Level.INFO, "Entering values for advpatchscandetails...");
            // file_Names and key_Names are paired by index: key_Names[i] describes file_Names[i].
            // Both arrays must keep the same length and order, because the loop walks key_Names
            // and indexes file_Names with the same i.
            String[] file_Names = new String[]{"patchresource.xml.gz", "applications.xml.gz", "patch-dependency-details.xml.gz", "patchtodepfiles.xml.gz", "hardware.json.gz"};
            String[] key_Names = new String[]{"patchresourcedetails", "applicationdetails", "patchdependencydetails", "patchtodepfiles", "hardware"};
            Column selectAll = new Column("AdvPatchScanDetails", "*");
            SelectQuery selectAllRows = new SelectQueryImpl(Table.getTable("AdvPatchScanDetails"));
            selectAllRows.addSelectColumn(selectAll);
            patchScanDataDO = SyMUtil.getPersistence().get(selectAllRows);
            // Seeding happens only when AdvPatchScanDetails is completely empty. If any row
            // exists, all stored rows are returned unchanged, so a file added to the arrays below
            // never reaches an install that already has rows.
            if (!patchScanDataDO.isEmpty()) {
                return patchScanDataDO;
            }
            patchScanDataDO = new WritableDataObject();
            SelectQuery selectCRSModuleVersionRow = new SelectQueryImpl(Table.getTable("CRSModuleVersions"));
            selectCRSModuleVersionRow.addSelectColumn(Column.getColumn("CRSModuleVersions", "*"));
            DataObject schemaDO = SyMUtil.getPersistence().get(selectCRSModuleVersionRow);
            Criteria moduleNameCriteria = new Criteria(Column.getColumn("CRSModuleVersions", "MODULE_NAME"), "patch-scan-details-gunzip", 0);
            Row schemaRow = schemaDO.getRow("CRSModuleVersions", moduleNameCriteria);
            String schemaVersion = (String) schemaRow.get("SCHEMA_VERSION");
            // With a null or empty schema version no rows are built. DataAccess.add still runs on
            // the empty object, and the caller gets back an empty WritableDataObject.
            if (schemaVersion != null && !schemaVersion.isEmpty()) {
                for (int i = 0; i < key_Names.length; i++) {
                    Row patchScanDataRow = new Row("AdvPatchScanDetails");
                    patchScanDataRow.set("DATA_KEY", key_Names[i]);
                    patchScanDataRow.set("DATA_FILE_PATH", "client-data/patch-resources");
                    patchScanDataRow.set("DATA_FILE_NAME", file_Names[i]);
                    // DATA_VERSION is in whole seconds, so 1700000000123 ms is stored as
                    // 1700000000. Each row reads the clock on its own pass.
                    patchScanDataRow.set("DATA_VERSION", System.currentTimeMillis() / 1000);
                    patchScanDataRow.set("SCHEMA_VERSION", schemaVersion);
                    patchScanDataDO.addRow(patchScanDataRow);
                }
            }
            DataAccess.add(patchScanDataDO);
        } catch (DataAccessException e) {
            logger.log(Level.SEVERE, "Caught exception retrieving do for patchscandatatable ...", e);
            return patchScanDataDO;
        }
        return patchScanDataDO;
    }

    /**
     * Generate common CollectionMetaData for all domains.
     */
    public void generateCollectionMetaDataForAllDomains() throws SyMException {
        // Every exception, including a SyMException from getNameSpacesForAllCollection, is caught
        // and logged here. The declared throws clause is therefore never used.
        try {
            List nameSpaces = getNameSpacesForAllCollection(); // nameSpaces corresponds to domains
            int size = nameSpaces.size();
            ArrayList customerList = CustomerInfoUtil.getInstance().getCustomerIdList();
            Long customerID = null;
            // A null customer list means nothing is generated. An empty namespace list means the
            // inner loop does nothing for each customer.
            if (customerList != null) {
                for (int j = 0; j < customerList.size(); j++) {
                    customerID = (Long) customerList.get(j);
                    for (int i = 0; i < size; i++) {
                        String nameSpace = (String) nameSpaces.get(i);

                        // For each customer and domain the same pattern runs for platforms 1, 2
                        // and 3. Target type 2 is generated, then target type 1, then the four
                        // metadata entries whose names match that platform (no suffix, Mac,
                        // Linux). Every call passes the same false, false, -1, -1 flags.
                        int platFormID = 1;

                        int targetType = 2;
                        generateCollectionMetaData(customerID, nameSpace, targetType, platFormID, false, false, -1, -1);

                        targetType = 1;
                        generateCollectionMetaData(customerID, nameSpace, targetType, platFormID, false, false, -1, -1);
                        addOrUpdateMetaData("UserMetaData", customerID.longValue(), nameSpace);
                        addOrUpdateMetaData("UserAAMetaData", customerID.longValue(), nameSpace);
                        addOrUpdateMetaData("ComputerMetaData", customerID.longValue(), nameSpace);
                        addOrUpdateMetaData("ComputerAAMetaData", customerID.longValue(), nameSpace);

                        platFormID = 2;
                        targetType = 2;
                        generateCollectionMetaData(customerID, nameSpace, targetType, platFormID, false, false, -1, -1);

                        targetType = 1;
                        generateCollectionMetaData(customerID, nameSpace, targetType, platFormID, false, false, -1, -1);
                        addOrUpdateMetaData("UserMacMetaData", customerID.longValue(), nameSpace);
                        addOrUpdateMetaData("UserMacAAMetaData", customerID.longValue(), nameSpace);
                        addOrUpdateMetaData("ComputerMacMetaData", customerID.longValue(), nameSpace);
                        addOrUpdateMetaData("ComputerMacAAMetaData", customerID.longValue(), nameSpace);

                        platFormID = 3;
                        targetType = 2;
                        generateCollectionMetaData(customerID, nameSpace, targetType, platFormID, false, false, -1, -1);

                        targetType = 1;
                        generateCollectionMetaData(customerID, nameSpace, targetType, platFormID, false, false, -1, -1);
                        addOrUpdateMetaData("UserLinuxMetaData", customerID.longValue(), nameSpace);
                        addOrUpdateMetaData("UserLinuxAAMetaData", customerID.longValue(), nameSpace);
                        addOrUpdateMetaData("ComputerLinuxMetaData", customerID.longValue(), nameSpace);
                        addOrUpdateMetaData("ComputerLinuxAAMetaData", customerID.longValue(), nameSpace);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while generating config meta data for all domains: ", ex);
        }
    }

    private List getNameSpacesForAllCollection() throws SyMException {
        List nameSpaces = new ArrayList();
        try {
            String baseTblName = "Filter";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
            Column selCol = new Column("Filter", "DOMAIN_NETBIOS_NAME");
            // distinct() returns each domain name once. Together with the null check below, this
            // gives the list of domains used as namespaces.
            selCol = selCol.distinct();
            query.addSelectColumn(selCol);
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            try {
                conn = relapi.getConnection();
                DataSet ds = relapi.executeQuery(query, conn);
                while (ds.next()) {
                    Object value = ds.getValue(1);
                    // Rows with a null DOMAIN_NETBIOS_NAME are skipped, so the namespace list
                    // never holds null.
                    if (value != null) {
                        nameSpaces.add((String) value);
                    }
                }
                ds.close();
            } catch (QueryConstructionException ex) {
                logger.log(Level.SEVERE, "Caught exception while getting distict domain names from filter table : ", ex);
                throw new SyMException(1001, "Exception occured while getting distict domain names from filter table", ex);
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "Caught exception while getting distict domain names from filter table : ", ex);
                throw new SyMException(1001, "Exception occured getting distict domain names from filter table", ex);
            } finally {
                try {
                    if (conn != null) {
                        conn.close();
                    }
                } catch (SQLException ex) {
                    throw new SyMException(1001, "Exception occured while getting distict domain names from filter table", ex);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while getting distict domain names from filter table ", ex);
            throw new SyMException(1002, "Exception occured while getting distict domain names from filter table", ex);
        }
        return nameSpaces;
    }

    /**
     * Generate the datagrid xml used for replication
     */
    public void generateBranchToDomainRelXML(Long customerID) {
        String sourceMethod = "DCMetaDataUtil::generateBranchToDomainRelXML";
        logger.log(Level.INFO, sourceMethod + " -> Generating BranchToDomainRel XMLs (used in for binary replications)");
        try {
            String baseTblName = "BranchToDomainRel";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
            // Only relations whose Resource belongs to this customer are written. The output is
            // one file per customer under ds-data.
            query.addJoin(new Join(baseTblName, "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0, false);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn(baseTblName, "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn(baseTblName, "BRANCH_OFFICE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "NAME"));
            DataObject branchToDomainRelDetails = SyMUtil.getPersistence().get(query);
            // Example: customer 7 writes <clientDataDir>/7/ds-data/branch-domains.xml.
            String filePath = getClientDataDir() + File.separator + customerID.toString() + File.separator + "ds-data" + File.separator + "branch-domains.xml";
            logger.log(Level.INFO, sourceMethod + " ->FilePath : " + filePath);
            generateXML(branchToDomainRelDetails, filePath);
            logger.log(Level.INFO, sourceMethod + " Data Object :BranchToDomainRel " + branchToDomainRelDetails);
        } catch (Exception e) {
            logger.log(Level.WARNING, sourceMethod + " ->Exception while getting list of branch office names...", e);
        }
    }

    public void generateBranchToPlatformRelXML(Long customerID) {
        String sourceMethod = "DCMetaDataUtil::generateBranchToPlatformRelXML";
        logger.log(Level.INFO, sourceMethod + " -> Generating BranchToPlatformRel XMLs (used in for DS replications)");
        try {
            String baseTblName = "BranchToPlatformRel";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
            // BranchToDomainRel is joined only so the rows can be filtered to this customer
            // through Resource. Only BranchToPlatformRel columns are selected.
            query.addJoin(new Join(baseTblName, "BranchToDomainRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, 2));
            query.addJoin(new Join("BranchToDomainRel", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0, false);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn(baseTblName, "OS_PLATFORM"));
            query.addSelectColumn(Column.getColumn(baseTblName, "BRANCH_OFFICE_ID"));
            DataObject branchToPlatformRelDetails = SyMUtil.getPersistence().get(query);
            String filePath = getClientDataDir() + File.separator + customerID.toString() + File.separator + "ds-data" + File.separator + "branch-platform.xml";
            logger.log(Level.INFO, sourceMethod + " ->FilePath : " + filePath);
            generateXML(branchToPlatformRelDetails, filePath);
            logger.log(Level.INFO, sourceMethod + " Data Object : BranchToPlatformRel " + branchToPlatformRelDetails);
        } catch (Exception e) {
            logger.log(Level.WARNING, sourceMethod + " ->Exception while getting list of BranchToPlatformRel details...", e);
        }
    }

    public void generateADConnectorXML(Long customerID) {
        String sourceMethod = "DCMetaDataUtil::generateADConnectorXML";
        logger.log(Level.INFO, sourceMethod + " -> Generating AD Connector XMLs (Tells the DS which one should be used as ad connector.)");
        try {
            String baseTblName = "ADConnector";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
            query.addJoin(new Join(baseTblName, "DisServerResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            query.addJoin(new Join("DisServerResource", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0, false);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn(baseTblName, "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("DisServerResource", "BRANCH_OFFICE_ID"));
            query.addSelectColumn(Column.getColumn("DisServerResource", "RESOURCE_ID"));
            DataObject adConnectorDetails = SyMUtil.getPersistence().get(query);

            SelectQuery sq = new SelectQueryImpl(Table.getTable("DomainSynchStatus"));
            sq.addJoin(new Join("DomainSynchStatus", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            sq.addSelectColumn(Column.getColumn("DomainSynchStatus", "RESOURCE_ID"));
            sq.addSelectColumn(Column.getColumn("DomainSynchStatus", "RESOURCE_TYPE"));
            // The customer criteria are reused and ANDed with RESOURCE_TYPE 5. That is why this
            // query also joins Resource: the reused criteria filter on Resource.CUSTOMER_ID.
            criteria = criteria.and(new Criteria(Column.getColumn("DomainSynchStatus", "RESOURCE_TYPE"), 5, 0, false));
            sq.setCriteria(criteria);
            DataObject somSynchDO = SyMUtil.getPersistence().get(sq);

            // DIFFStatus is true only when at least one matching DomainSynchStatus row exists for
            // the customer. The SoMParams row is added to the AD connector object so it is written
            // into the same ad-connector.xml.
            Row r = new Row("SoMParams");
            if (!somSynchDO.isEmpty()) {
                r.set("PARAM_NAME", "DIFFStatus");
                r.set("PARAM_VALUE", true);
            } else {
                r.set("PARAM_NAME", "DIFFStatus");
                r.set("PARAM_VALUE", false);
            }
            if (r != null) {
                adConnectorDetails.addRow(r);
            }
            String filePath = getClientDataDir() + File.separator + customerID.toString() + File.separator + "ds-data" + File.separator + "ad-connector.xml";
            logger.log(Level.INFO, sourceMethod + " ->FilePath : " + filePath);
            generateXML(adConnectorDetails, filePath);

            String domainsDir = "client-data" + File.separator + customerID.toString() + File.separator + "ds-data";
            // The XML is written under getClientDataDir(), but it is registered with the relative
            // "client-data/<id>/ds-data" path. Both must point at the same file for the
            // registration to match what was written.
            addOrUpdateMasterRepository("ad-connector", domainsDir, "ad-connector.xml", new Integer(100), customerID);

            // The default frequencies are written only when no value exists, so values that are
            // already stored are kept on every regeneration.
            if (getMasterMetaDataParam("DiffFrequency", customerID) == null) {
                addOrUpdateMasterMetaDataParam("DiffFrequency", "259200000", customerID);
            }
            if (getMasterMetaDataParam("RefreshFrequency", customerID) == null) {
                addOrUpdateMasterMetaDataParam("RefreshFrequency", "86400000", customerID);
            }
            // Master metadata is regenerated last, after the repository entry and parameters are
            // updated, so that it reflects both.
            generateMasterMetaData(customerID);

            logger.log(Level.INFO, sourceMethod + " Data Object : ADConnectorDetails " + adConnectorDetails);
        } catch (Exception e) {
            logger.log(Level.WARNING, sourceMethod + " ->Exception while getting list of ad connector details...", e);
        }
    }

    /**
     * Generate the datagrid xml used for replication
     */
    public void generateBranchToOsRelXML(Long customerID) {
        String sourceMethod = "DCMetaDataUtil::generateBranchToOsRelXML";
        logger.log(Level.INFO, sourceMethod + " -> Generating BranchToOsRel XMLs (used in for DS replications)");
        try {
            String baseTblName = "BranchToOsRel";
            SelectQuery query = new SelectQueryImpl(Table.getTable(baseTblName));
            // The rows are filtered to the customer through BranchToDomainRel and Resource, in the
            // same way as the platform XML.
            query.addJoin(new Join(baseTblName, "BranchToDomainRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, 2));
            query.addJoin(new Join("BranchToDomainRel", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0, false);
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn(baseTblName, "PRODUCT_ID"));
            query.addSelectColumn(Column.getColumn(baseTblName, "BRANCH_OFFICE_ID"));
            DataObject branchToOsRelDetails = SyMUtil.getPersistence().get(query);
            String filePath = getClientDataDir() + File.separator + customerID.toString() + File.separator + "ds-data" + File.separator + "branch-os.xml";
            logger.log(Level.INFO, sourceMethod + " ->FilePath : " + filePath);
            generateXML(branchToOsRelDetails, filePath);
            logger.log(Level.INFO, sourceMethod + " Data Object : BranchToOsRel " + branchToOsRelDetails);
        } catch (Exception e) {
            logger.log(Level.WARNING, sourceMethod + " ->Exception while getting list of BranchToOsRel details...", e);
        }
    }

    public void generateBranchDomainXML() {
        try {
            String sourceMethod = "DCMetaDataUtil::generateBranchDomainXML";
            logger.log(Level.INFO, sourceMethod + " -> Generating BranchToDomainRel XMLs for all customer during startup");
            // A null or empty customer array only logs. Exceptions from any customer are caught
            // once outside the loop, so a failure stops processing of the customers after it.
            Long[] customers = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            if (customers != null && customers.length > 0) {
                for (int i = 0; i < customers.length; i++) {
                    String clientDataDirName = getClientDataDir() + File.separator + customers[i].toString() + File.separator + "ds-data" + File.separator + "branch-domains.xml";
                    logger.log(Level.INFO, "Generating BranchToDomainRel XMLs for all customer. XML Path :" + clientDataDirName);
                    // At startup a customer's branch-domains.xml is generated only when the file
                    // is missing. An existing file is not refreshed here.
                    if (!ApiFactory.getFileAccessAPI().isFileExists(clientDataDirName)) {
                        generateBranchToDomainRelXML(customers[i]);
                        // The registered path is relative ("client-data/<id>/ds-data") and must
                        // match the absolute path checked above.
                        String domainsDir = "client-data" + File.separator + customers[i].toString() + File.separator + "ds-data";
                        addOrUpdateMasterRepository("branch-domains", domainsDir, "branch-domains.xml", new Integer(100), customers[i]);
                        generateMasterMetaData(customers[i]);
                    }
                }
            } else {
                logger.log(Level.INFO, sourceMethod + " ->No customer present to generate branch-domian.xml");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while creating branch-domains.xml", ex);
        }
    }

    public String getServerDataDir(Long customerID) {
        // Example: with parent dir /data this returns /data/server-data/7 for customer 7. No
        // directory is created.
        String serverDataDirPath = getServerDataDir() + File.separator + customerID;
        return serverDataDirPath;
    }

    public String getServerDataDir() {
        String serverDataDir = getClientDataParentDir() + File.separator + "server-data";
        return serverDataDir;
    }

    /**
     * This returns a relative path with no parent, for example server-data/7 for customer 7.
     */
    public String getClientDataRepocitoryName(Long customerId) {
        String customer_client_rep_data_dir = "server-data" + File.separator + customerId;
        return customer_client_rep_data_dir;
    }

    public String getClientDataRepocitoryDirRelative(Long customerId) {
        String clientDataDir = getClientDataParentDir() + File.separator + "server-data";
        // The shared server-data directory is created only if it does not exist yet.
        if (!ApiFactory.getFileAccessAPI().isFileExists(clientDataDir)) {
            ApiFactory.getFileAccessAPI().createDirectory(clientDataDir);
        }
        return clientDataDir;
    }

    public String getClientDataRepocitoryDirAbsolute(Long customerId) {
        String clientDataDir = getClientDataParentDir() + File.separator + "server-data" + File.separator + customerId;
        // createDirectory runs on every call, with no existence check first.
        ApiFactory.getFileAccessAPI().createDirectory(clientDataDir);
        return clientDataDir;
    }

    public String getClientDataRepocitoryDirAbsolute() {
        String clientDataDir = getClientDataParentDir() + File.separator + "server-data";
        // createDirectory runs on every call, with no existence check first.
        ApiFactory.getFileAccessAPI().createDirectory(clientDataDir);
        return clientDataDir;
    }

    public String getDCTempDirectory(Long customerId) throws Exception {
        // The base is the canonical form of the server.home system property, and the per-customer
        // folder dc-temp/<id> is created lazily.
        String baseDir = ApiFactory.getFileAccessAPI().getCanonicalPath(System.getProperty("server.home"));
        String fs = File.separator;
        baseDir += fs + "dc-temp" + fs + customerId;
        if(!ApiFactory.getFileAccessAPI().isFileExists(baseDir)) {
            ApiFactory.getFileAccessAPI().createDirectory(baseDir);
        }
        return baseDir;
    }

    public String getDCTempDirectory() throws Exception {
        // This is the same as the per-customer version, but stops at the shared dc-temp folder.
        String baseDir = ApiFactory.getFileAccessAPI().getCanonicalPath(System.getProperty("server.home"));
        String fs = File.separator;
        baseDir += fs + "dc-temp";
        if(!ApiFactory.getFileAccessAPI().isFileExists(baseDir)) {
            ApiFactory.getFileAccessAPI().createDirectory(baseDir);
        }
        return baseDir;
    }

    /**
     * Static, so it resolves the parent dir through getInstance(). The path is returned without
     * being created or checked.
     */
    public static String getProfileFontsFolderPath() throws Exception {
        String webappsDir = getInstance().getClientDataParentDir();
        String osxfontPath = webappsDir + File.separator + "osxfiles" + File.separator + "fonts";
        return osxfontPath;
    }
}
