package com.adventnet.sym.server.deploy;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoThreadLocal;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Adds and updates master repository entries for metadata files, for all
 * customers or for one customer, and reads a master repository entry by name.
 */
public class DCMetaDataUtil extends com.me.devicemanagement.framework.server.util.DCMetaDataUtil {

    /**
     * One static lock shared by every instance and all three write paths, so a read followed by an
     * add or update of a MasterRepository row is not interleaved with another writer in this
     * process.
     */
    public static final Integer MASTER_REPOSITORY_LOCK = new Integer(1);

    /*
     * Add or Update MasterRepository for metadata.xml
     */
    public void addOrUpdateMasterRepositoryForMetaData(Long customerID) throws SyMException {
        try {
            this.logger.log(Level.FINE, "Inside Update MasterRepository");
            SelectQuery query1 = new SelectQueryImpl(Table.getTable("Resource"));
            query1.addJoin(new Join("Resource", "ManagedDomain", new String[] { "RESOURCE_ID" },
                    new String[] { "RESOURCE_ID" }, 2));
            Criteria resTypeCri = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(5), 0);
            // A null customerID leaves out the customer filter, so domains of all customers are
            // refreshed.
            if(customerID!=null){
            Criteria customerTypeCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0);
            resTypeCri=resTypeCri.and(customerTypeCri);
            }
            query1.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            query1.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
            query1.setCriteria(resTypeCri);
            DerivedTable domailListDT = new DerivedTable("Resource", query1);
            synchronized (MASTER_REPOSITORY_LOCK){
            UpdateQuery updateQueryMasterRepo = new UpdateQueryImpl("MasterRepository");
            Join join = new Join(Table.getTable("MasterRepository"), domailListDT, new String[] { "REPOSITORY_NAME", "CUSTOMER_ID" },
            		new String[] { "DOMAIN_NETBIOS_NAME", "CUSTOMER_ID" }, 2);
            updateQueryMasterRepo.addJoin(join);
            // Only rows with this literal file name are refreshed, while the add phase below
            // writes getMetaDataFileNameForKey("metaData"). The two must name the same file for
            // added rows to be refreshed on later runs.
            Criteria repository_filename = new Criteria(new Column("MasterRepository", "REPOSITORY_FILE_NAME"),
                    "meta-data.xml", 0, false);
            updateQueryMasterRepo.setCriteria(repository_filename);
            // The time is stored in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
            Long currentTime = System.currentTimeMillis() / 1000L;
            updateQueryMasterRepo.setUpdateColumn("REPOSITORY_MODIFIED_TIME", currentTime);
            SyMUtil.getPersistence().update(updateQueryMasterRepo);
            // The SQL is built and logged after the update has already run, so it records what was
            // executed.
            String uQuery = RelationalAPI.getInstance().getUpdateSQL(updateQueryMasterRepo);
            this.logger.log(Level.INFO, "MasterRepository Update Query" + uQuery);
            this.logger.log(Level.INFO, "Updated masterRepository table for metadata.xml successfully");
            }
        } catch (Exception e) {
            this.logger.log(Level.WARNING, "Exception while updating master repository", e);
        }
        Connection conn = null;
        DataSet masterRepoDS = null;
        try {
            this.logger.log(Level.INFO, "Inside Add MasterRepository for domains not present in table");
            SelectQuery subquery = new SelectQueryImpl(Table.getTable("MasterRepository"));
            Criteria filenamecrit = new Criteria(Column.getColumn("MasterRepository", "REPOSITORY_FILE_NAME"),
                    DCMetaDataUtil.getInstance().getMetaDataFileNameForKey("metaData"), 0);
            subquery.addSelectColumn(Column.getColumn("MasterRepository", "REPOSITORY_NAME"));
            subquery.addSelectColumn(Column.getColumn("MasterRepository", "CUSTOMER_ID"));
            subquery.addSelectColumn(Column.getColumn("MasterRepository", "REPOSITORY_FILE_NAME"));
            subquery.setCriteria(filenamecrit);
            DerivedTable masterRepoDT = new DerivedTable("MasterRepository", subquery);
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            query.addJoin(new Join("Resource", "ManagedDomain", new String[] { "RESOURCE_ID" },
                    new String[] { "RESOURCE_ID" }, 2));
            // Left join: domains without a metadata entry come back with a null repository name
            query.addJoin(new Join(Table.getTable("Resource"), masterRepoDT,
                    new String[] { "DOMAIN_NETBIOS_NAME", "CUSTOMER_ID" },
                    new String[] { "REPOSITORY_NAME", "CUSTOMER_ID" }, 1));
            Criteria resTypeCri = new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), new Integer(5), 0);
            // With the left join, a null repository name keeps only domains that have no metadata
            // row yet.
            resTypeCri = resTypeCri
                    .and(new Criteria(Column.getColumn("MasterRepository", "REPOSITORY_NAME"), null, 0));
            if (customerID != null) {
                Criteria customerTypeCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0);
                resTypeCri = resTypeCri.and(customerTypeCri);
            }
            query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
            query.addSelectColumn(Column.getColumn("MasterRepository", "REPOSITORY_NAME"));
            query.setCriteria(resTypeCri);
            String sQuery = RelationalAPI.getInstance().getSelectSQL(query);
            this.logger.log(Level.INFO,
                    "Master Repository query to fetch domain list for which entry is not present in this table :"
                            + sQuery);
            conn = RelationalAPI.getInstance().getConnection();
            masterRepoDS = RelationalAPI.getInstance().executeQuery(query, conn);
            while (masterRepoDS.next()) {
                String domain_netbios_name = (String) masterRepoDS.getValue("DOMAIN_NETBIOS_NAME");
                Long customer_id = (Long) masterRepoDS.getValue("CUSTOMER_ID");
                synchronized (MASTER_REPOSITORY_LOCK){
                // The lookup is repeated under the lock because the domain list was read outside
                // it, so another thread may have added the row since. It matches on name and
                // customer only, so an existing row with this name under any file name also blocks
                // the insert.
                DataObject masterRepoDO = getMasterMetaData(domain_netbios_name, customer_id);
                // For domain "CORP" this gives "<client data dir>/domains/corp". A null domain
                // name throws here, and the outer catch then ends the loop for the remaining
                // domains.
                String repositoryFilePath = getClientDataDirRelative(customer_id) + File.separator + "domains" + File.separator + domain_netbios_name.toLowerCase();
                if(masterRepoDO.isEmpty()){
                Row masterRepoRow = new Row("MasterRepository");
                masterRepoRow.set("REPOSITORY_NAME", domain_netbios_name);
                masterRepoRow.set("REPOSITORY_FILE_NAME", getMetaDataFileNameForKey("metaData"));
                masterRepoRow.set("REPOSITORY_FILE_PATH", repositoryFilePath);
                masterRepoRow.set("ORDER_OF_REPLICATION", DS_DOMAIN_WISE_DATA);
                masterRepoRow.set("REPOSITORY_MODIFIED_TIME", Long.valueOf(System.currentTimeMillis() / 1000L));
                masterRepoRow.set("CUSTOMER_ID", customer_id);
                masterRepoDO.addRow(masterRepoRow);
                SyMUtil.getPersistence().add(masterRepoDO);
                this.logger.log(Level.INFO, "Added row in Master Repository table : " + masterRepoRow.toString());
                }
                }
            }
        } catch (Exception e) {
            this.logger.log(Level.WARNING, "Exception while finding domain list", e);
        } finally {
            try{
                if(masterRepoDS!=null)
                masterRepoDS.close();
            }
            catch(SQLException e){
                this.logger.log(Level.WARNING, "Exception while closing DataSet", e);
            }
            try {
                if (conn != null) {
                    // The connection is closed after the data set so the cursor is released first.
                    // Each close has its own catch so one failure does not skip the other.
                    conn.close();
                }
            } catch (SQLException e) {
                this.logger.log(Level.WARNING, "Exception while closing connection", e);
            }

        }
    }
    
    public void addOrUpdateMasterRepository(String repositoryName, String repositoryDirectory,
            String metaDataFileName, Integer order, Long customerId) throws SyMException {
        this.logger.log(Level.INFO,"Updating master repository - Entering synchronized block");
        synchronized (MASTER_REPOSITORY_LOCK) {
        try {
            DataObject resultDO = this.getMasterMetaData(repositoryName,customerId);

            String metaDataFilePath;
            // The first four branches test repositoryDirectory and the rest test repositoryName,
            // so a directory match wins over a name match. Once the directory branches miss, a
            // null repositoryName throws, and the catch below logs it.
            if (repositoryDirectory != null) {
                if(repositoryDirectory.equalsIgnoreCase(DCMetaDataConstants.UNINSTALL_SW_PATH)){
                	metaDataFilePath = repositoryDirectory;
                }else if(repositoryDirectory.equalsIgnoreCase(DCMetaDataConstants.INV_WMI_CLASSES_PATH)){
                	// The customer id is joined in as text, e.g. customerId 3 and directory "Foo"
                	// give "client-data/3/foo" with '/' as separator. A null id yields
                	// "client-data/null/foo".
                	metaDataFilePath = "client-data"+File.separator+customerId+File.separator+repositoryDirectory.toLowerCase();
                }else if(repositoryDirectory.equalsIgnoreCase("patch-resources")){
                	metaDataFilePath = "client-data"+File.separator+repositoryDirectory.toLowerCase();
                }else if(repositoryDirectory.equalsIgnoreCase("ProhibitedSWData")){
                	metaDataFilePath = "client-data"+File.separator+customerId+File.separator+"inventory"+File.separator+"prohibited-sw"+File.separator+"psw-resources";
                }else if(repositoryName.equalsIgnoreCase("AutoUninstallSWData")){
                	metaDataFilePath = "client-data"+File.separator+customerId+File.separator+"inventory"+File.separator+"prohibited-sw";
                }else if(repositoryName.equalsIgnoreCase("criteria-group")){
                    metaDataFilePath = "client-data"+File.separator+customerId;
                }else if(repositoryName.equalsIgnoreCase("ProhibitedSWGlobalFilter")){
                    metaDataFilePath = repositoryDirectory;
                }else if(repositoryName.equalsIgnoreCase("branch-domains")){
                    metaDataFilePath = repositoryDirectory;
                }else if(repositoryName.equalsIgnoreCase("branch-platform")){
                    metaDataFilePath = repositoryDirectory;
                }else if(repositoryName.equalsIgnoreCase("branch-os")){
                    metaDataFilePath = repositoryDirectory;
                }else if(repositoryName.equalsIgnoreCase("ad-connector")){
                    metaDataFilePath = repositoryDirectory;
                }else if(repositoryName.equalsIgnoreCase("boundary-list")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("deletedglobalswpkg")){
                    metaDataFilePath = "client-data"+File.separator+repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("swmeter-rules")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("usb-settings")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("usb-alert-settings")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("deployment-policies")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("declined-family")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("declined-applications")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("declined-patches")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("RHYumCacheDetails")){
                    metaDataFilePath = repositoryDirectory;
                }else if(repositoryName.equalsIgnoreCase("SuseTokenCheck")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("SilentUninstallSWData")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("SoftwareNotificationData")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("DiffNotificationData")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("approved-patches")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("collnpatchversion"))
                {
                	metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("InvFileScanRules")){
                    metaDataFilePath = repositoryDirectory;
                }
                else if(repositoryName.equalsIgnoreCase("OS-Version")){
                    metaDataFilePath = repositoryDirectory;
                }
                else{
                	metaDataFilePath = getClientDataDirRelative(customerId) + File.separator + repositoryDirectory;
                }
            } else {
                // This is a case-sensitive name match, unlike the equalsIgnoreCase tests above.
                if(repositoryName.equals("agent-settings")){
                    metaDataFilePath=getClientDataDirRelative(customerId);
                }else{
                    // With no directory, every name except agent-settings points at the shared
                    // "client-data" root.
                    metaDataFilePath="client-data";
                }
            }
            // A new row is added when none matches. Otherwise every column of the existing row is
            // overwritten, including the modified time.
            if (resultDO.isEmpty()) {
                Row metaDataRow = new Row("MasterRepository");
                metaDataRow.set("REPOSITORY_NAME", repositoryName);
                metaDataRow.set("REPOSITORY_FILE_NAME", metaDataFileName);
                metaDataRow.set("REPOSITORY_FILE_PATH", metaDataFilePath);
                metaDataRow.set("ORDER_OF_REPLICATION", order);
                metaDataRow.set("REPOSITORY_MODIFIED_TIME", System.currentTimeMillis() / 1000L);
                metaDataRow.set("CUSTOMER_ID", customerId);
                resultDO.addRow(metaDataRow);
                SyMUtil.getPersistence().add(resultDO);
            } else {
                // When customerId is null the lookup has no customer filter, so rows for several
                // customers can match and only the row returned here is rewritten.
                Row metaDataRow = resultDO.getRow("MasterRepository");
                metaDataRow.set("REPOSITORY_NAME", repositoryName);
                metaDataRow.set("REPOSITORY_FILE_NAME", metaDataFileName);
                metaDataRow.set("REPOSITORY_FILE_PATH", metaDataFilePath);
                metaDataRow.set("ORDER_OF_REPLICATION", order);
                metaDataRow.set("REPOSITORY_MODIFIED_TIME", System.currentTimeMillis() / 1000L);
                metaDataRow.set("CUSTOMER_ID", customerId);
                resultDO.updateRow(metaDataRow);
                SyMUtil.getPersistence().update(resultDO);
            }
        } catch (Exception ex) {
            this.logger.log(Level.SEVERE, "Caught exception while add/updating repository meta data for given repository name : " + repositoryName + " customerId: " + customerId, ex);
        }
        }
        this.logger.log(Level.INFO,"Updated master repository successfully- Left synchronized block");
    }
    

    /**
     * Each customer is handled in its own call, which catches its own errors, so one failing
     * customer does not stop the loop. Only a failure while reading the customer list ends it
     * early.
     */
    public synchronized void addOrUpdateMasterRepositoryForAllCustomers(String repositoryName, String repositoryDirectory,
            String metaDataFileName, Integer order) throws SyMException {
        try {
            List customers = CustomerInfoUtil.getInstance().getCustomerInfoList();
            for (int i = 0; i < customers.size(); i++) {
                Properties customerProp = (Properties) customers.get(i);
                Long customerId = (Long) customerProp.get("CUSTOMER_ID");
                addOrUpdateMasterRepository(repositoryName, repositoryDirectory, metaDataFileName, order,customerId);
            }
        } catch (Exception ex) {
            this.logger.log(Level.SEVERE, "Caught exception while add/updating repository meta data for given repository name : " + repositoryName, ex);
        }
    }
    
       
    /**
     * Returns the MasterRepository rows whose name matches, for one customer, or for all customers
     * when customerId is null. Any failure is rethrown as SyMException with code 1001.
     */
    public DataObject getMasterMetaData(String repositoryName,Long customerId) throws SyMException {
        DataObject MasterMetaDataDO = null;
        // The customer filter is switched to "true" only when it is exactly "false", and reset to
        // "false" in finally. A null or any other value is left as it is.
        String skipCustomerFilter = CustomerInfoThreadLocal.getSkipCustomerFilter();
        boolean flagSet = false;
        try {
            if (skipCustomerFilter != null && skipCustomerFilter.equals("false")) {
                CustomerInfoThreadLocal.setSkipCustomerFilter("true");
                flagSet = true;
            }
            Criteria criteria = new Criteria(Column.getColumn("MasterRepository", "REPOSITORY_NAME"), repositoryName, 0, false);
            if(customerId != null){
            	Criteria customerCrit = new Criteria(Column.getColumn("MasterRepository", "CUSTOMER_ID"), customerId, 0);
            	criteria = criteria.and(customerCrit);
            }
            MasterMetaDataDO = SyMUtil.getPersistence().get("MasterRepository", criteria);
        } catch (Exception ex) {
            this.logger.log(Level.SEVERE, "Caught exception while retrieving master meta data for given repository name : " + repositoryName+" customerId: "+customerId, ex);
            throw new SyMException(1001, ex.getMessage(), ex.fillInStackTrace());
        } finally {
            if (flagSet) {
                CustomerInfoThreadLocal.setSkipCustomerFilter("false");
            }
        }
        return MasterMetaDataDO;
    }


}
