/*
 * Reads and writes branch office data through query-built DataObjects. It answers whether
 * non-local branch offices exist, lists branches, branch-to-domain links and polling intervals,
 * and stages computers for a branch before they become SoM computers. The readers build
 * SelectQuery objects, mostly through the private builders, then look up related columns inside
 * the same returned DataObject instead of running further queries. Adding computers happens in two
 * steps keyed by a service ID: populateBranchSelectedComputers writes yet-to-install
 * BranchSelectedComputer rows, and addWANComputersToSoM later reads them, checks edition and
 * license limits and turns them into resources. Most readers log any exception and return an empty
 * or default value, so a caller cannot tell a failure from no data.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.license.DCCoreLicenseUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.admin.DomainHandler;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class WANUtil {

    /**
     * Created lazily by getInstance; it stays null until the first call and is never reset.
     */
    private static WANUtil wanUtil = null;
    /**
     * Logger used by almost every method; getBranchIdsForCustomer and one error path of the
     * map-based populate log to other named loggers instead.
     */
    private Logger out = Logger.getLogger("SoMLogger");
    private static String sourceClass = "WANUtil";
    /**
     * Compared with equals in isAnyBOConfigured and with equalsIgnoreCase in getAllBranchOffice.
     * The queries in isBOAvailable and isBOAgentInstalled spell out the same literal, so renaming
     * the local office means changing both the constant and those literals.
     */
    public static final String LOCAL_OFFICE_NAME = "Local Office";

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private WANUtil() {
    }

    /**
     * Synchronizing the whole method makes the null check and the creation one atomic step, so
     * concurrent first callers still share one instance; every later call also takes the class
     * lock.
     */
    public static synchronized WANUtil getInstance() {
        if (wanUtil == null) {
            wanUtil = new WANUtil();
        }
        return wanUtil;
    }

    /*
     * Method To check whether any branch office other than Local Office has been configured
     */
    public boolean isAnyBOConfigured() {
        // A null criteria loads every branch of every customer, joined with proxy and member rows.
        // Only the BranchOfficeDetails rows are walked, and any name other than the exact,
        // case-sensitive local office name counts.
        String sourceMethod = "WANUtil::isAnyBOConfigured";
        boolean isAnyBOConfigured = false;
        ArrayList nameList = new ArrayList();
        try {
            DataObject dataObject = getBranchOfficeDO((Criteria) null);
            Iterator iter = dataObject.getRows("BranchOfficeDetails");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                String branchName = (String) row.get("BRANCH_OFFICE_NAME");
                if (branchName.equals(LOCAL_OFFICE_NAME)) {
                    continue;
                }
                nameList.add(branchName);
            }
        } catch (Exception e) {
            // A failure is logged and the list keeps what was gathered, so the result is false
            // unless a non-local name was collected before the error.
            out.log(Level.WARNING, sourceMethod + " ->Exception while getting list of branch office names...", e);
        }

        // Only emptiness matters and the names are never returned. For example, rows 'Local
        // Office' and 'Branch A' give a list of size 1 and therefore true.
        if (nameList.size() >= 1) {
            isAnyBOConfigured = true;
        }

        out.log(Level.FINEST, sourceMethod + " -> isAnyBOConfigured :  " + isAnyBOConfigured);
        return isAnyBOConfigured;
    }

    /*
     * Method To check whether any branch office other than Local Office exists for the given customer
     */
    public boolean isBOAvailable(Long customerID) {
        String sourceMethod = "WANUtil::isBOAvailable";
        boolean isBOAvailable = false;
        int recordCount = 0;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
            // Counts non-local branch office IDs for one customer with a COUNT aggregate in the
            // database, instead of loading whole rows as isAnyBOConfigured does.
            Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", QueryConstants.NOT_EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            Column selCol = new Column("BranchOfficeDetails", "BRANCH_OFFICE_ID");
            selCol = selCol.count();
            selectQuery.addSelectColumn(selCol);
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            try {
                conn = relapi.getConnection();
                DataSet ds = relapi.executeQuery(selectQuery, conn);
                // The aggregate returns a single row whose first column holds the count; a null
                // value leaves recordCount at 0.
                while (ds.next()) {
                    Object value = ds.getValue(1);
                    if (value != null) {
                        recordCount = (Integer) value;
                    }
                }
                ds.close();
            } catch (QueryConstructionException ex) {
                // Query and SQL errors are logged and rethrown as SyMException, but the outer
                // catch absorbs them, so callers only ever see false on failure.
                out.log(Level.SEVERE, "Caught Exception while checking BO created or Not ", ex);
                throw new SyMException(1001, " Exception while checking BO created or Not", ex);
            } catch (SQLException ex2) {
                out.log(Level.SEVERE, "Caught Exception while checking BO created or Not ", ex2);
                throw new SyMException(1001, " Exception while checking BO created or Not", ex2);
            } finally {
                // The connection is closed in finally whether or not the query succeeded; a
                // failure while closing is also wrapped and then absorbed by the outer catch.
                try {
                    if (conn != null) {
                        conn.close();
                    }
                } catch (SQLException ex) {
                    throw new SyMException(1001, "Exception while checking BO created or Not", ex);
                }
            }
            // Example: two non-local branches for the customer give recordCount 2 and true, while
            // a count of 0 or any error gives false.
            if (recordCount > 0) {
                isBOAvailable = true;
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "isBOAgentInstalled() Exception while checking BO created or Not .........", e);
        }
        return isBOAvailable;
    }

    /*
     * Method To check whether any branch office other than Local Office has member resources for the given customer
     */
    public boolean isBOAgentInstalled(Long customerID) {
        String sourceMethod = "WANUtil::isBOAgentInstalled";
        boolean isBOAgentInstalled = false;
        int recordCount = 0;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
            // The inner join keeps only branches that have at least one BranchMemberResourceRel
            // row, and the count is over member RESOURCE_ID values, so a branch with no members
            // adds nothing.
            selectQuery.addJoin(new Join("BranchOfficeDetails", "BranchMemberResourceRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), "Local Office", QueryConstants.NOT_EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            Column selCol = new Column("BranchMemberResourceRel", "RESOURCE_ID");
            selCol = selCol.count();
            selectQuery.addSelectColumn(selCol);
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            // Connection, error and close handling match isBOAvailable: every failure ends as a
            // logged warning and a false result.
            try {
                conn = relapi.getConnection();
                DataSet ds = relapi.executeQuery(selectQuery, conn);
                while (ds.next()) {
                    Object value = ds.getValue(1);
                    if (value != null) {
                        recordCount = (Integer) value;
                    }
                }
                ds.close();
            } catch (QueryConstructionException ex) {
                out.log(Level.SEVERE, "Caught Exception while checking BO Agent is installed or not ", ex);
                throw new SyMException(1001, " Exception while checking BO Agent is installed or not", ex);
            } catch (SQLException ex2) {
                out.log(Level.SEVERE, "Caught Exception while checking BO Agent is installed or not ", ex2);
                throw new SyMException(1001, " Exception while checking BO Agent is installed or not", ex2);
            } finally {
                try {
                    if (conn != null) {
                        conn.close();
                    }
                } catch (SQLException ex) {
                    throw new SyMException(1001, "Exception while checking BO Agent is installed or not", ex);
                }
            }
            // Example: one non-local branch with three member resources counts 3 and returns true;
            // non-local branches with no members count 0 and return false.
            if (recordCount > 0) {
                isBOAgentInstalled = true;
            }
        } catch (Exception e) {
            out.log(Level.WARNING, "isBOAgentInstalled() Exception while checking BO Agent is installed or not .........", e);
        }
        return isBOAgentInstalled;
    }

    /*
     * Method To Fetch the List of Remote Office Names 
     */
    public ArrayList getAllRemoteOfficeNames() {
        String sourceMethod = "WANUtil::getAllRemoteOfficeNames";
        out.log(Level.INFO, sourceMethod + " -> Started getting remote office names list");
        ArrayList nameList = new ArrayList();
        try {

            // Unlike the other branch listers, this queries BranchOfficeDetails alone with no
            // criteria, so it returns every customer's branches, the local office included, sorted
            // ascending by name.
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
            selectQuery.addSelectColumn(Column.getColumn(null, "*"));
            selectQuery.addSortColumn(new SortColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), true));

            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);

            Iterator iter = dataObject.getRows("BranchOfficeDetails");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                // Names are added as stored, so a null name shows up as a null entry.
                nameList.add(row.get("BRANCH_OFFICE_NAME"));
            }
        } catch (Exception e) {
            // On error, the names gathered before the failure are still returned.
            out.log(Level.WARNING, sourceMethod + " ->Exception while getting list of remote office names...", e);
        }
        out.log(Level.INFO, sourceMethod + " -> Remote Office Names List :  " + nameList);
        return nameList;
    }

    public ArrayList getAllBranchOffice() {
        String sourceMethod = "WANUtil::getAllBranchOffice";
        out.log(Level.FINE, sourceMethod + " -> Started for getting branch office list");
        // Read once before the loop. In MSP mode the local office is skipped by a case-insensitive
        // match; otherwise it is listed like any other branch.
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();

        ArrayList nameList = new ArrayList();
        try {
            // Loads all customers' branches, ordered by name by getBranchOfficeDO.
            DataObject dataObject = getBranchOfficeDO((Criteria) null);
            Iterator iter = dataObject.getRows("BranchOfficeDetails");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                // Hashtable rejects null keys and values, so a row with a null name or ID makes
                // this step throw; the catch then returns the entries collected up to that row.
                Hashtable branchHash = new Hashtable();
                String boName = (String) row.get("BRANCH_OFFICE_NAME");
                if (isMSP && boName.equalsIgnoreCase(LOCAL_OFFICE_NAME)) {
                    continue;
                }
                branchHash.put("BRANCH_OFFICE_NAME", boName);
                branchHash.put("BRANCH_OFFICE_ID", row.get("BRANCH_OFFICE_ID"));
                nameList.add(branchHash);
            }
        } catch (Exception e) {
            out.log(Level.WARNING, sourceMethod + " ->Exception while getting list of branch office names...", e);
        }
        out.log(Level.INFO, sourceMethod + " -> Branch Office List :  " + nameList);
        return nameList;
    }

    public List getBranchToDomainRelList() {
        String sourceMethod = "WANUtil::getBranchToDomainRelList";
        out.log(Level.FINE, sourceMethod + " -> Started for getting branch office list");
        List branchDomainList = new ArrayList();
        try {
            Column hasMCCol = Column.getColumn("ManagedDomain", "HAS_MANAGED_COMPUTERS");
            // Only domains flagged as having managed computers pass. The inner joins in
            // getBranchToDomainRelDO already drop links that lack a ManagedDomain or Resource row.
            Criteria hasMCCri = new Criteria(hasMCCol, new Boolean(true), QueryConstants.EQUAL);
            DataObject dataObject = getBranchToDomainRelDO(hasMCCri);
            Iterator iter = dataObject.getRows("BranchToDomainRel");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                Properties branchDomainProp = new Properties();
                // IS_AD_DOMAIN is read from the ManagedDomain rows already held in the same
                // DataObject, matched on the link's RESOURCE_ID, so no query runs per row.
                long resourceID = (Long) row.get("RESOURCE_ID");
                Column resCol = Column.getColumn("ManagedDomain", "RESOURCE_ID");
                Criteria resCri = new Criteria(resCol, resourceID, QueryConstants.EQUAL);
                Boolean isADDomain = (Boolean) dataObject.getValue("ManagedDomain", "IS_AD_DOMAIN", resCri);
                // Properties is a Hashtable, so a null label or AD flag throws here and ends the
                // loop early with the entries gathered so far.
                branchDomainProp.put("BRANCH_LABEL", row.get("BRANCH_LABEL"));
                branchDomainProp.put("IS_AD_DOMAIN", isADDomain);
                branchDomainList.add(branchDomainProp);
            }
        } catch (Exception e) {
            out.log(Level.WARNING, sourceMethod + " ->Exception while getting list of branch office names...", e);
        }
        out.log(Level.FINE, sourceMethod + " -> Branch Office List :  " + branchDomainList);
        return branchDomainList;
    }

    public List getBranchAndBranchToDomainRelList() {
        String sourceMethod = "WANUtil::getBranchAndBranchToDomainRelList";
        out.log(Level.FINE, sourceMethod + " -> Started for getting branch office list");
        List branchDomainList = new ArrayList();
        try {
            Column hasMCCol = Column.getColumn("ManagedDomain", "HAS_MANAGED_COMPUTERS");
            // Uses the same filter as getBranchToDomainRelList, but goes through
            // getBranchToDomainDO, which joins branch details instead of the Resource table.
            Criteria hasMCCri = new Criteria(hasMCCol, Boolean.TRUE, QueryConstants.EQUAL);
            DataObject dataObject = getBranchToDomainDO(hasMCCri);
            Iterator iter = dataObject.getRows("BranchToDomainRel");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                Properties branchDomainProp = new Properties();
                // The branch name comes from the BranchOfficeDetails rows in the same DataObject,
                // matched on the link's branch ID. Each link row yields one entry, so a branch
                // linked to two domains appears twice.
                long branchID = (Long) row.get("BRANCH_OFFICE_ID");
                Column branchCol = Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID");
                Criteria branchCri = new Criteria(branchCol, branchID, QueryConstants.EQUAL);
                String branchName = (String) dataObject.getValue("BranchOfficeDetails", "BRANCH_OFFICE_NAME", branchCri);
                branchDomainProp.put("BRANCH_LABEL", row.get("BRANCH_LABEL"));
                branchDomainProp.put("BRANCH_OFFICE_NAME", branchName);
                branchDomainList.add(branchDomainProp);
            }
        } catch (Exception e) {
            out.log(Level.WARNING, sourceMethod + " ->Exception while getting list of branch office names...", e);
        }
        out.log(Level.FINE, sourceMethod + " -> Branch Office List :  " + branchDomainList);
        return branchDomainList;
    }

    public Hashtable getBranchDomainHash(String domainNBName) {
        String sourceMethod = "WANUtil::getBranchToDomainRelList";
        out.log(Level.INFO, sourceMethod + " -> Started for getting branch office list");
        Hashtable branchDomainHash = new Hashtable();
        try {
            // A null NetBIOS name leaves the criteria null, so every link is returned;
            // getBranchProp relies on this to search all labels.
            Criteria domainNBCri = null;
            if (domainNBName != null) {
                Column domainNBCol = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
                domainNBCri = new Criteria(domainNBCol, domainNBName, QueryConstants.EQUAL);
            }
            DataObject dataObject = getBranchDomainDO(domainNBCri);
            Iterator iter = dataObject.getRows("BranchToDomainRel");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                Properties branchDomainProp = new Properties();
                // The domain flag, the resource name and the branch name are all looked up in the
                // rows fetched by getBranchDomainDO, using the link's resource and branch IDs.
                String branchLabel = (String) row.get("BRANCH_LABEL");
                long resourceID = (Long) row.get("RESOURCE_ID");
                long branchOfficeID = (Long) row.get("BRANCH_OFFICE_ID");
                Column domainCol = Column.getColumn("ManagedDomain", "RESOURCE_ID");
                Criteria domainCri = new Criteria(domainCol, resourceID, QueryConstants.EQUAL);
                Boolean isADDomain = (Boolean) dataObject.getValue("ManagedDomain", "IS_AD_DOMAIN", domainCri);
                Column resCol = Column.getColumn("Resource", "RESOURCE_ID");
                Criteria resCri = new Criteria(resCol, resourceID, QueryConstants.EQUAL);
                // The value later stored under DOMAIN_NETBIOS_NAME is the Resource NAME column,
                // not the DOMAIN_NETBIOS_NAME column used in the filter above.
                String domainName = (String) dataObject.getValue("Resource", "NAME", resCri);
                Column boCol = Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID");
                Criteria boCri = new Criteria(boCol, branchOfficeID, QueryConstants.EQUAL);
                String branchOfficeName = (String) dataObject.getValue("BranchOfficeDetails", "BRANCH_OFFICE_NAME", boCri);
                branchDomainProp.put("IS_AD_DOMAIN", isADDomain);
                branchDomainProp.put("DOMAIN_NETBIOS_NAME", domainName);
                branchDomainProp.put("BRANCH_OFFICE_NAME", branchOfficeName);
                branchDomainProp.put("BRANCH_OFFICE_ID", branchOfficeID);

                // Keyed by branch label: when two links share a label, the later row replaces the
                // earlier entry. A null label or value throws and ends the loop with what was
                // gathered.
                branchDomainHash.put(branchLabel, branchDomainProp);
            }
        } catch (Exception e) {
            out.log(Level.WARNING, sourceMethod + " ->Exception while getting list of branch office names...", e);
        }
        out.log(Level.FINE, sourceMethod + " -> Branch Domain Hash :  " + branchDomainHash);
        return branchDomainHash;
    }
    
    /**
     * Like the other label helpers, this reloads the whole branch-to-domain map through
     * getBranchProp, so each lookup costs a three-join query. An unknown label gives an empty
     * string.
     */
    public String getDomainNBNameFromBranchLabel(String branchLabel){
        Properties branchProp = getInstance().getBranchProp(branchLabel);
        String domainName="";
        if(branchProp!=null){
            domainName = (String)branchProp.get("DOMAIN_NETBIOS_NAME");
        }
        return domainName;
    }

    /**
     * Returns an empty string when no link carries this label.
     */
    public String getBranchNameFromBranchLabel(String branchLabel) {
        Properties branchProp = getInstance().getBranchProp(branchLabel);
        String branchName = "";
        if (branchProp != null) {
            branchName = (String) branchProp.get("BRANCH_OFFICE_NAME");
        }
        return branchName;
    }
    
    /**
     * Returns -1 when the label is not found; otherwise it returns the stored branch office ID.
     */
    public Long getBranchIdFromBranchLabel(String branchLabel) {
        Properties branchProp = getInstance().getBranchProp(branchLabel);
        Long branchId = new Long(-1);
        if (branchProp != null) {
            branchId = (Long) branchProp.get("BRANCH_OFFICE_ID");
        }
        return branchId;
    }

    /**
     * Builds the whole map with no filter and picks one label, so the result is null when the
     * label is absent or when a failed lookup left the map empty. A null label makes Hashtable.get
     * throw NullPointerException.
     */
    public Properties getBranchProp(String branchLabel) {
        Hashtable branchDomainHash = getBranchDomainHash(null);
        Properties branchDomainProp = (Properties) branchDomainHash.get(branchLabel);
        return branchDomainProp;
    }

    public String[] getBranchIdsForCustomer(Long customerId) throws Exception {
        // Unlike most readers here, query failures reach the caller as exceptions.
        Criteria custCri = new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        DataObject dataObject = getBranchOfficeDO(custCri);
        // The array is sized from the branch row count, and each row fills one slot in name order.
        // Example: three branches give an array of three ID strings.
        int dataObjectSize = dataObject.size("BranchOfficeDetails");
        if (dataObjectSize > 0) {
            String[] branchIds = new String[dataObjectSize];
            int count = 0;
            Iterator iter = dataObject.getRows("BranchOfficeDetails");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                String branchOfficeIdStr = ((Long) row.get("BRANCH_OFFICE_ID")).toString();
                branchIds[count] = branchOfficeIdStr;
                count++;
            }
            return branchIds;
        } else {
            // An empty result returns null rather than an empty array, so callers must check for
            // null.
            Logger.getLogger("MSTCreationLogger").severe(" No branchId obtained for the customer " + customerId);
            return null;
        }
    }

    private DataObject getBranchOfficeDO(Criteria branchCriteria) throws DataAccessException {
        String sourceMethod = "WANUtil::getBranchOfficeDO";
        out.log(Level.INFO, sourceMethod + " -> Started to get DO");

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        // Left joins keep branches that have no proxy or member rows. The readers in this class
        // walk only the BranchOfficeDetails rows of the result.
        selectQuery.addJoin(new Join("BranchOfficeDetails", "BranchOffProxyDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("BranchOfficeDetails", "BranchMemberResourceRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN));
        selectQuery.addSelectColumn(new Column(null, "*"));
        // Ordering by name gives callers alphabetical lists; a null criteria selects every branch
        // of every customer.
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), true));

        selectQuery.setCriteria(branchCriteria);
        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        out.log(Level.FINEST, sourceMethod + " -> Branch Office DO :  {0}", new Object[]{dataObject});
        return dataObject;
    }
    
     /**
      * Builds the same query as getBranchOfficeDO plus a left join to BranchAgentDetails, and
      * propagates DataAccessException to the caller.
      */
     public DataObject getBranchOfficeAgentDO(Criteria branchCriteria) throws DataAccessException {
        String sourceMethod = "WANUtil::getBranchOfficeDO";
        out.log(Level.INFO, sourceMethod + " -> Started to get DO");

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        selectQuery.addJoin(new Join("BranchOfficeDetails", "BranchOffProxyDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("BranchOfficeDetails", "BranchMemberResourceRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN));
        // The join is a left join, but a criteria on an agent column, as in
        // getRegenerationInterruptedBranchIds, still drops branches with no matching agent row,
        // because a comparison against a missing value is not true in SQL.
        selectQuery.addJoin(new Join("BranchOfficeDetails", "BranchAgentDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.LEFT_JOIN));
        selectQuery.addSelectColumn(new Column(null, "*"));
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), true));

        selectQuery.setCriteria(branchCriteria);
        DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        out.log(Level.FINEST, sourceMethod + " -> Branch Office DO :  {0}", new Object[]{dataObject});
        return dataObject;
    }

    /**
     * Inner joins each branch-to-domain link to its ManagedDomain and Resource rows, so links
     * missing either row are left out, and sorts by branch label. Any persistence error is logged
     * and rethrown as SyMException with code 1002.
     */
    private DataObject getBranchToDomainRelDO(Criteria criteria) throws SyMException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchToDomainRel"));
        query.addJoin(new Join("BranchToDomainRel", "ManagedDomain", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ManagedDomain", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.setCriteria(criteria);
        query.addSelectColumn(new Column(null, "*"));
        SortColumn sortCol = new SortColumn(Column.getColumn("BranchToDomainRel", "BRANCH_LABEL"), true);
        query.addSortColumn(sortCol);
        DataObject resultDO = null;
        try {
            resultDO = SyMUtil.getPersistence().get(query);
            return resultDO;
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Caught exception while retrieving getting branchtodomainrel DO..", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    /**
     * Inner joins to Resource, BranchOfficeDetails and ManagedDomain, so only links with all three
     * rows return. No sort is set, so getBranchDomainHash sees rows in whatever order the store
     * gives. The criteria may be null to fetch every link.
     */
    public DataObject getBranchDomainDO(Criteria criteria) throws SyMException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchToDomainRel"));
        query.addJoin(new Join("BranchToDomainRel", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("BranchToDomainRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("BranchToDomainRel", "ManagedDomain", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.setCriteria(criteria);
        query.addSelectColumn(new Column(null, "*"));
        DataObject resultDO = null;
        try {
            resultDO = SyMUtil.getPersistence().get(query);
            return resultDO;
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Caught exception while retrieving getting branchtodomainrel DO..", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    
    
    /**
     * Same as getBranchDomainDO without the Resource join, so a criteria on Resource columns
     * cannot be used here.
     */
    public DataObject getBranchToDomainDO(Criteria criteria) throws SyMException {
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchToDomainRel"));
        query.addJoin(new Join("BranchToDomainRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("BranchToDomainRel", "ManagedDomain", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.setCriteria(criteria);
        query.addSelectColumn(new Column(null, "*"));
        DataObject resultDO = null;
        try {
            resultDO = SyMUtil.getPersistence().get(query);
            return resultDO;
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Caught exception while retrieving getting branchtodomainrel DO..", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
    

    public HashMap getBranchPollingInvtMap() {
        String sourceMethod = "WANUtil::getBranchPollingInvtMap";
        HashMap branchPollingInvtMap = new HashMap();
        try {
            Criteria criteria = null;
            // A null criteria loads every policy-to-branch link, with its domain links, resources
            // and policy details, into one DataObject.
            DataObject dataObject = getAgentServerCommDtlDO(criteria);
            Iterator iter = dataObject.getRows("PolicyToBranchOfficeRel");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                long branchOfficeID = (Long) row.get("BRANCH_OFFICE_ID");
                Long policyID = (Long) row.get("POLICY_ID");
                Column boCol = Column.getColumn("BranchToDomainRel", "BRANCH_OFFICE_ID");
                Criteria boCri = new Criteria(boCol, branchOfficeID, QueryConstants.EQUAL);
                // For each policy link, the branch's domain resource and the policy's interval are
                // looked up inside that DataObject, so only rows kept by the inner joins in
                // getAgentServerCommDtlDO appear.
                long resourceID = (Long) dataObject.getValue("BranchToDomainRel", "RESOURCE_ID", boCri);
                Column resCol = Column.getColumn("Resource", "RESOURCE_ID");
                Criteria resCri = new Criteria(resCol, resourceID, QueryConstants.EQUAL);
                String domainName = (String) dataObject.getValue("Resource", "DOMAIN_NETBIOS_NAME", resCri);
                Column policyCol = Column.getColumn("ReplicationPolicyDetails", "POLICY_ID");
                Criteria policyCri = new Criteria(policyCol, policyID, QueryConstants.EQUAL);
                Integer pollingInt = (Integer) dataObject.getValue("ReplicationPolicyDetails", "POLLING_INTERVAL", policyCri);
                // The map is keyed by domain NetBIOS name, so when several rows resolve to one
                // domain, the last row processed sets its interval.
                branchPollingInvtMap.put(domainName, pollingInt);

            }
        } catch (Exception e) {
            out.log(Level.WARNING, sourceMethod + " ->Exception while getting list of branch office names...", e);
        }
        out.log(Level.FINEST, sourceMethod + " -> Branch Polling Int Map:  " + branchPollingInvtMap);
        return branchPollingInvtMap;
    }

    public int getBranchPollingInverval(Long branchID) {
        String sourceMethod = "WANUtil::getBranchPollingInverval";
        // Default returned when the branch has no policy link or the lookup fails.
        int iBranchOfficePollingInverval = 2;
        try {
            Column branchOfficeIDColumn = Column.getColumn("PolicyToBranchOfficeRel", "BRANCH_OFFICE_ID");
            Criteria branchOfficeIDCri = new Criteria(branchOfficeIDColumn, branchID, QueryConstants.EQUAL);
            SelectQuery query = new SelectQueryImpl(Table.getTable("PolicyToBranchOfficeRel"));
            query.addJoin(new Join("PolicyToBranchOfficeRel", "ReplicationPolicyDetails", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            query.setCriteria(branchOfficeIDCri);
            query.addSelectColumn(new Column(null, "*"));
            DataObject resultDO = null;
            resultDO = SyMUtil.getPersistence().get(query);
            // The inner join keeps only policy links that have policy details.
            Iterator iter = resultDO.getRows("PolicyToBranchOfficeRel");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                Long policyID = (Long) row.get("POLICY_ID");
                Column policyCol = Column.getColumn("ReplicationPolicyDetails", "POLICY_ID");
                Criteria policyCri = new Criteria(policyCol, policyID, QueryConstants.EQUAL);
                // Each iteration overwrites the value, so with several policies the last row read
                // wins. Example: intervals 5 then 15 return 15.
                iBranchOfficePollingInverval = (Integer) resultDO.getValue("ReplicationPolicyDetails", "POLLING_INTERVAL", policyCri);
            }
        } catch (Exception e) {
            out.log(Level.WARNING, sourceMethod + " ->Exception while getting list of branch office names...", e);
        }
        return iBranchOfficePollingInverval;
    }

    /**
     * The inner joins return only policy links whose branch has a domain link with a Resource row
     * and whose policy has details. Errors are rethrown as SyMException 1002.
     */
    private DataObject getAgentServerCommDtlDO(Criteria criteria) throws SyMException {
        String tableName = "PolicyToBranchOfficeRel";
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addJoin(new Join(tableName, "BranchToDomainRel", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("BranchToDomainRel", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join(tableName, "ReplicationPolicyDetails", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
        query.setCriteria(criteria);
        query.addSelectColumn(new Column(null, "*"));
        DataObject resultDO = null;
        try {
            resultDO = SyMUtil.getPersistence().get(query);
            return resultDO;
        } catch (Exception ex) {
            out.log(Level.SEVERE, "Caught exception while retrieving getting branchtodomainrel DO..", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }

    public String[] getRegenerationInterruptedBranchIds(Long customerId, Long existingTime) throws Exception {
        // Selects branches whose agent regeneration time is earlier than existingTime. A null
        // customerId skips the customer filter and spans all customers.
        Criteria interruptedCri = new Criteria(Column.getColumn("BranchAgentDetails", "AGENT_REGENERATION_TIME"), existingTime, QueryConstants.LESS_THAN);
        if (customerId != null) {
            Criteria custCri = new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            interruptedCri = interruptedCri.and(custCri);
        }
        // Failures from the query propagate to the caller.
        DataObject dataObject = getBranchOfficeAgentDO(interruptedCri);
       
        List<String> branchIdList = new ArrayList<String>();
        Iterator iter = dataObject.getRows("BranchOfficeDetails");
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            String branchOfficeIdStr = ((Long) row.get("BRANCH_OFFICE_ID")).toString();
            branchIdList.add(branchOfficeIdStr);
            
        }
        // Outside MSP mode the ID string "1" is dropped. List.remove(Object) removes only its
        // first occurrence and does nothing if it is absent.
        if(!CustomerInfoUtil.getInstance().isMSP()){
            branchIdList.remove("1");
        }
        // An empty result gives an empty array here, unlike getBranchIdsForCustomer, which returns
        // null.
        return branchIdList.toArray(new String[branchIdList.size()]);
    }

    public int populateBranchSelectedComputers(Map<String, Object> domainCompsMap, Long uniqueServiceID, Long customerID) {
        int successCount = 0;

        // Each map value is expected to be a List of computer names for the domain key.
        Set<Map.Entry<String, Object>> domainSet = domainCompsMap.entrySet();
        Iterator<Map.Entry<String, Object>> domainItr = domainSet.iterator();
        try {
            // Existing rows are loaded once, for this service ID only, so duplicates are judged
            // against that snapshot and not against rows staged under another service ID.
            DataObject branchSelectedDO = SyMUtil.getPersistence().get("BranchSelectedComputer", new Criteria(Column.getColumn("BranchSelectedComputer", "SERVICE_ID"), uniqueServiceID, QueryConstants.EQUAL));
            while (domainItr.hasNext()) {
                Map.Entry<String, Object> currDomain = domainItr.next();
                String domainName = currDomain.getKey();
                List<String> compNames = (List) currDomain.getValue();
                // A case-insensitive TreeSet drops names that differ only in case and sorts the
                // rest, keeping the first spelling seen. Example: [PC2, pc1, PC1] becomes [pc1,
                // PC2].
                Set<String> set = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
                set.addAll(compNames);
                compNames = new ArrayList<String>(set);
                // Checked once per domain; the result decides whether directory attributes are
                // fetched and how GUID is filled.
                boolean isADDomain = SoMHandler.getInstance().isADDomain(domainName, customerID);
                for (String compName : compNames) {
                    DataObject writableDO = SyMUtil.getPersistenceLite().constructDataObject();
                    // A row matches only if computer name, container name and customer all agree.
                    Criteria resCri = new Criteria(Column.getColumn("BranchSelectedComputer", "COMPUTER_NAME"), compName, QueryConstants.EQUAL, Boolean.FALSE.booleanValue());
                    resCri = resCri.and(new Criteria(Column.getColumn("BranchSelectedComputer", "CONTAINER_NAME"), domainName, QueryConstants.EQUAL, Boolean.FALSE.booleanValue()));
                    resCri = resCri.and(new Criteria(Column.getColumn("BranchSelectedComputer", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
                    if (branchSelectedDO.getRow("BranchSelectedComputer", resCri) == null) {

                        String fullName = compName;
                        String dnsName = null;
                        String selectedCompGUID = null;
                        String selectedCompOS = null;
                        if (isADDomain) {
                            // For AD domains the directory object is looked up by name, supplying
                            // GUID, host name and operating system when found.
                            Properties resProps = DCApiFactoryProvider.getDCADAccessAPI().getThisADObjectByName(domainName, compName, 1, null);
                            if (resProps != null) {
                                selectedCompGUID = (String) resProps.get("objectGUID");
                                dnsName = (String) resProps.get("dNSHostName");
                                selectedCompOS = (String) resProps.get("operatingSystem");
                                // The part of the host name before the first dot becomes the full
                                // name, e.g. 'pc1.x.y' gives 'pc1'; a missing or '-' host name
                                // keeps the plain computer name.
                                if (dnsName != null && !dnsName.equals("-")) {
                                    int dotIndex = dnsName.indexOf(".");
                                    fullName = dotIndex >= 0 ? dnsName.substring(0, dotIndex) : dnsName;
                                }
                            }
                        }

                        Row row = new Row("BranchSelectedComputer");
                        row.set("COMPUTER_NAME", compName);
                        row.set("CONTAINER_NAME", domainName);
                        row.set("SERVICE_ID", uniqueServiceID);
                        row.set("INSTALLATION_STATUS", Integer.valueOf(SoMUtil.YET_TO_INSTALL));
                        row.set("FULL_NAME", fullName);
                        row.set("CUSTOMER_ID", customerID);
                        // GUID comes from the directory when found, is '--NA--' for non-AD
                        // domains, and stays unset for an AD computer the lookup did not return.
                        if (selectedCompGUID != null) {
                            row.set("GUID", selectedCompGUID);
                        } else if (!isADDomain) {
                            row.set("GUID", "--NA--");
                        }
                        if (selectedCompOS != null) {
                            // OS_PLATFORM is set only when the directory supplied an operating
                            // system, mapped to a category by SoMUtil.
                            int os_platform = SoMUtil.getInstance().getOScategory(selectedCompOS);
                            row.set("OS_PLATFORM", os_platform);
                        }
                        // Each computer is written with its own add call, so rows stored before a
                        // later failure remain. The count is raised just before each write.
                        writableDO.addRow(row);
                        successCount++;
                        SyMUtil.getPersistenceLite().add(writableDO);
                    }
                }
            }
        } catch (DataAccessException ex) {
            // Persistence and SyMException failures are logged and the count reached so far is
            // returned; other runtime exceptions propagate to the caller.
            out.log(Level.SEVERE, "Exception in adding computers to BranchSelectedComputer..", ex);
        } catch (SyMException ex) {
            Logger.getLogger(WANUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return successCount;
    }

    public int populateBranchSelectedComputers(Properties props, Long uniqueServiceID) {
        // Expects networkType, containerName, COMPUTERS_LIST (a list of Properties) and customerID
        // in props; customerID is unboxed to long.
        String networkType = (String) props.get("networkType");
        out.log(Level.FINEST, "networkType :" + networkType);
        String containerName = (String) props.get("containerName");
        out.log(Level.FINEST, "containerName :" + containerName);
        List computersList = (List) props.get("COMPUTERS_LIST");
        out.log(Level.FINEST, "computersList :" + computersList);
        long customerID = (Long) props.get("customerID");
        out.log(Level.FINEST, "customerID :" + customerID);

        int addedComputersCount = 0;
        try {
            // Duplicates are checked only against rows already stored for this service ID; names
            // repeated within the list itself are not filtered here.
            DataObject branchSelectedDO = SyMUtil.getPersistence().get("BranchSelectedComputer", new Criteria(Column.getColumn("BranchSelectedComputer", "SERVICE_ID"), uniqueServiceID, QueryConstants.EQUAL));
            int compSize = computersList.size();
            DataObject writableDO = SyMUtil.getPersistenceLite().constructDataObject();
            for (int i = 0; i < compSize; i++) {
                Properties prop = (Properties) computersList.get(i);
                String compName = (String) prop.get("name");
                // Both names are trimmed before matching and storing, so padded input still
                // matches stored rows.
                compName = compName.trim();
                containerName = containerName.trim();
                String guid = (String) prop.get("objectGUID");
                String fullName = (String) prop.get("FULL_NAME");
                String osname = (String) prop.get("operatingSystem");
                Criteria resCri = new Criteria(Column.getColumn("BranchSelectedComputer", "COMPUTER_NAME"), compName, QueryConstants.EQUAL, Boolean.FALSE.booleanValue());
                resCri = resCri.and(new Criteria(Column.getColumn("BranchSelectedComputer", "CONTAINER_NAME"), containerName, QueryConstants.EQUAL, Boolean.FALSE.booleanValue()));
                resCri = resCri.and(new Criteria(Column.getColumn("BranchSelectedComputer", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
                if (branchSelectedDO.getRow("BranchSelectedComputer", resCri) == null) {
                    Row row = new Row("BranchSelectedComputer");
                    row.set("COMPUTER_NAME", compName);
                    row.set("CONTAINER_NAME", containerName);
                    row.set("SERVICE_ID", uniqueServiceID);
                    row.set("INSTALLATION_STATUS", Integer.valueOf(SoMUtil.YET_TO_INSTALL));
                    row.set("FULL_NAME", fullName);
                    row.set("CUSTOMER_ID", customerID);
                    // GUID comes from the supplied objectGUID. Without it, only the 'WG' network
                    // type gets '--NA--'; otherwise GUID stays unset.
                    if (guid != null) {
                        row.set("GUID", guid);
                    } else if (networkType.equals("WG")) {
                        row.set("GUID", "--NA--");
                    }
                    if (osname != null) {
                        int os_platform = SoMUtil.getInstance().getOScategory(osname);
                        row.set("OS_PLATFORM", os_platform);
                    }
                    writableDO.addRow(row);
                    addedComputersCount++;
                }
            }
            // All new rows are written together in one add after the loop, unlike the map-based
            // variant, which writes each row separately.
            SyMUtil.getPersistenceLite().add(writableDO);

        } catch (DataAccessException ex) {
            out.log(Level.SEVERE, "Exception in adding computers to BranchSelectedComputer..", ex);
        }

        return addedComputersCount;
    }

    public Long migrateBranchMemberToBranchSelectedRel(Long branchId, HttpServletRequest request) {
        // The current time in milliseconds serves as the service ID, so two calls in the same
        // millisecond share an ID. It is returned even when scheduling fails.
        Long uniqueServiceID = System.currentTimeMillis();
        try {
            out.log(Level.INFO, "Adding remote office branch member Computers.." + uniqueServiceID);

            Properties taskProps = new Properties();
            // The task receives the operation type, the caller's login name and user ID, the
            // branch and the service ID as properties.
            taskProps.put("operationType", 6004);
            taskProps.put("userName", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
            Long userID = SYMClientUtil.getCurrentlyLoggedInUserID(request);
            taskProps.put("userId", userID);
            taskProps.put("branchId", branchId);
            taskProps.put("uniqueServiceID", uniqueServiceID);

            String taskClassName = "com.adventnet.sym.server.admin.task.AsynAddComputersTask";
            out.log(Level.INFO, "----------------SoMUtil AsynAddComputersTask() Task Properties : {0} -----------------", new Object[]{taskProps});

            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());

            // The task class is named by string and run asynchronously by the scheduler; this
            // method does not wait for it, so the task's own failures are not seen here.
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps);
            out.info(" Asynchronous AsynAddComputersTask called.. ");

        } catch (Exception ex) {
            out.log(Level.SEVERE, "Exception in migrating branch member to branch selected rel.", ex);
        }
        return uniqueServiceID;
    }
   
    /**
     * Method to add the selected managed computers(WAN) to dcsom
     * @param uniqueServiceID
     * @param branchID
     * @param branchOffName
     * @param installWan true if the machine license count has to be checked before adding
     * @param userID
     * @return the map as follows:
     * computersToMove : the list of computers which are members of other branch offices
     * computersAdded  : the list of the remaining added computers
     * isSuccess : true if operation was successful, false otherwise
     * displayMessage: Displays the error message if operation not succesfull
     */
    public HashMap addWANComputersToSoM(Object uniqueServiceID ,Long branchID,String branchOffName ,boolean installWan,Long userID) {

        HashMap wanCompResultMap = new HashMap();        
        try {

            // Only rows for this service ID that are still at the yet-to-install status are
            // processed.
            SelectQuery branchSelQuery     = new SelectQueryImpl(Table.getTable("BranchSelectedComputer"));
            branchSelQuery.addSelectColumn(Column.getColumn(null, "*"));
            Criteria branchSelCri          = new Criteria(Column.getColumn("BranchSelectedComputer", "SERVICE_ID"), uniqueServiceID, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("BranchSelectedComputer", "INSTALLATION_STATUS"), Integer.valueOf(SoMUtil.YET_TO_INSTALL), QueryConstants.EQUAL));

            branchSelQuery.setCriteria(branchSelCri);
            // Status passed to each new SoM computer; the free-edition branch below switches it to
            // 61.
            Integer managedStatusConst = 62;
                                        
            DataObject branchSelectedDO = SyMUtil.getPersistence().get(branchSelQuery);
            
            // With nothing staged the map comes back empty, with no isSuccess key.
            if (branchSelectedDO.isEmpty()) {
                return wanCompResultMap;
            }

            boolean isFreeEdition           = FreeEditionHandler.getInstance().isFreeEdition();
            int managedCompCount            = (SoMUtil.getInstance().getManagedComputersCount((String) null));
            out.log(Level.INFO, "Managed computers count :"+managedCompCount);
            int selectedCompCount           = branchSelectedDO.size("BranchSelectedComputer");
            out.log(Level.INFO, "Selected computers count :"+selectedCompCount);
            // The limit check adds the staged computers to those already managed, e.g. 45 managed
            // plus 10 staged gives 55.
            int totalCount                  = managedCompCount + selectedCompCount;
                                    
            // In the free edition the base is the count of all SoM computers instead of managed
            // ones. If the total exceeds the free limit, e.g. 55 against 50, the call fails with a
            // message and nothing is added.
            if (isFreeEdition) {
                int allSoMCompCount         = (SoMUtil.getInstance().getAllSoMComputersCount((String) null));
                out.log(Level.INFO, "All SoM computers count :"+allSoMCompCount);
                totalCount                  = allSoMCompCount + selectedCompCount;
                managedStatusConst          = 61;
                out.log(Level.FINEST, "FREE EDITION");
                out.log(Level.INFO, "Free Edition: Total (SoM All + Selected) computers count :"+totalCount);
                int freeEdnComputers        = FreeEditionHandler.getInstance().getFreeEditionComputers();
                if (totalCount > freeEdnComputers) {
                    wanCompResultMap.put("isSuccess", false);
                    wanCompResultMap.put("displayMessage", I18N.getMsg("dc.common.FREE_EDITION_COMP_CNT", new Object[]{freeEdnComputers}));
                    return wanCompResultMap;
                }
            }
            //Here the agent has to be installed.... So check for the license if exist or else show message
            if (installWan && (DCLicenseHandler.getInstance().isTotalMachineLicenseExceed(totalCount))&& (!LicenseProvider.getInstance().isEndpointServiceEnabled())) {
                // Reached only when installWan is true, the total exceeds the machine license and
                // the endpoint service is not enabled; otherwise the computers are added without a
                // license check.
                String noOfComputer   = DCLicenseHandler.getInstance().getNoOfComutersManaged();
                String noOfServer     = DCLicenseHandler.getInstance().getNoOfServersLicense();
                // License counts arrive as strings and are parsed. A non-numeric value throws, and
                // the catch below returns the map without isSuccess.
                int noOfCom           = Integer.valueOf(noOfComputer);
                int noOfSer           = Integer.valueOf(noOfServer);
                String storeUrl       = DCCoreLicenseUtil.getStoreUrl();
                String msg            = null;
                if (DCLicenseHandler.getInstance().isServerPropertyPresent()){
                    // With a server property, 40 computer and 10 server licenses give 50; with 45
                    // managed, 5 remain and the detailed message is used. When nothing is managed
                    // or nothing remains, the shorter message quoting only the total is chosen.
                    int totalLicensedMachines = noOfSer + noOfCom;
                    int remMachines       = (totalLicensedMachines-managedCompCount);                                         
                    if(remMachines!=0 && managedCompCount!=0){
                        msg               = I18N.getMsg("dc.webclient.som.addtotalMachines.purchase_license_mgs",new Object[]{totalLicensedMachines,managedCompCount, remMachines,storeUrl});
                    }else{
                        msg               = I18N.getMsg("dc.som.somListPage.purchase_license_msg_total_machines", new Object[]{totalLicensedMachines, storeUrl}); 
                    }
                }else{
                    // Without a server property only computer licenses count: 50 licenses and 45
                    // managed leave 5, which selects the detailed message.
                    int remCom            = (noOfCom - managedCompCount );                                       
                    if(remCom!=0 && managedCompCount!=0){
                        msg               = I18N.getMsg("dc.webclient.som.addcomputer.purchase_license_mgs",new Object[]{noOfCom,managedCompCount, remCom,storeUrl});
                    }else{
                        msg               = I18N.getMsg("dc.som.somListPage.purchase_license_msg", new Object[]{noOfCom, storeUrl});
                    } 
                }

                wanCompResultMap.put("isSuccess", false);
                wanCompResultMap.put("displayMessage", msg);
                return wanCompResultMap;
            } else {

                //Populate domain table with the selected domains
                
                HashSet<String> domainSet     = (HashSet<String>)DBUtil.getColumnValuesAsSet(branchSelectedDO.getRows("BranchSelectedComputer"), "CONTAINER_NAME");
                // Each distinct container name of the staged rows gets a managed-domain record
                // under the current customer if none exists yet; existing domains are left
                // unchanged.
                Long customerId               = CustomerInfoUtil.getInstance().getCustomerId();
                for (String domain : domainSet) {
                    Properties domainProps    = DomainHandler.getInstance().getDomainInfo(domain);
                    if(domainProps == null){
                       domainProps = new Properties();
                       domainProps.setProperty("DOMAIN_NETBIOS_NAME", domain);
                       domainProps.put("CUSTOMER_ID", customerId);
                       SoMHandler.getInstance().addOrUpdateManagedDomain(domainProps);
                    }                    
                }

                //populating resources to dcsom server table
                
                Iterator branchSelItr         = branchSelectedDO.getRows("BranchSelectedComputer");
                // Each staged row becomes a SoM computer through SoMUtil, which returns its
                // resource ID; the list keeps the order of the staged rows.
                List resourceList             = new ArrayList();
                while (branchSelItr.hasNext()) {
                    Row branchSelRow          = (Row) branchSelItr.next();
                    resourceList.add(SoMUtil.getInstance().populateSoMComputerFromSelectComputer(branchSelRow,branchOffName,managedStatusConst,userID));
                }

                //to invoke SoM listeners 

                int resourceSize              = resourceList.size();
                // Listeners receive one event per new resource in a single call, before branch
                // membership is checked.
                SoMEvent[] somEventArr = new SoMEvent[resourceSize];
                for (int i = 0; i < resourceSize; i++) {
                    Long resourceID               = (Long) resourceList.get(i);
                    SoMEvent somEvent = new SoMEvent(resourceID);
                    somEventArr[i] = somEvent;
                }
                SoMHandler.getInstance().invokeSoMListeners(somEventArr, SoMHandler.COMPUTERS_ADDED);

                
                // Finds which new resources already belong to a different branch office. These go
                // to computersToMove and are removed from computersAdded, so the two lists never
                // overlap. Example: resources 11, 12 and 13 with 12 in another branch give toMove
                // [12] and added [11, 13].
                Criteria branchCri            = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), branchID, QueryConstants.NOT_EQUAL);
                branchCri                     = branchCri.and(new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), (Long[])resourceList.toArray(new Long[resourceList.size()]), QueryConstants.IN));//Computers that are members of other branch offices
                DataObject branchMemberDO     = SyMUtil.getPersistence().get("BranchMemberResourceRel", branchCri);
                List computersToMoveList      = DBUtil.getColumnValuesAsList(branchMemberDO.getRows("BranchMemberResourceRel"), "RESOURCE_ID");  
                wanCompResultMap.put("computersToMove", computersToMoveList);//These computers has to be moved to diff branch office
                resourceList.removeAll(computersToMoveList);
                wanCompResultMap.put("computersAdded", resourceList);//Computers not in any other branch office
                out.log(java.util.logging.Level.INFO, "Computers added through add Remote ofifce is "+resourceList);

                wanCompResultMap.put("isSuccess", true);
                return wanCompResultMap;
            }

        } catch (Exception ex) {
            // Any failure is logged and the map is returned as filled so far, possibly without an
            // isSuccess key, even if computers were already added.
            out.log(java.util.logging.Level.SEVERE, "Exception in adding wan computers to SoM of service ID "+uniqueServiceID, ex);
            return wanCompResultMap;
        }
    }    

}
