/*
 * Reads, adds, changes and removes customers, and answers which setup the server runs as. Most
 * reads go through getCustomerRows, one query on CustomerInfo sorted by ascending CUSTOMER_ID that
 * returns an empty list on any error, so the ID lists, name lookups and details share its order
 * and its quiet failure. The customer for a request comes from the text in
 * CustomerInfoThreadLocal, else the lowest ID. Adding and changing write CustomerInfo, then
 * CustomerAddress, then tell listeners through CustomerHandler, and report clashes and failures as
 * -1 and -2. Logo paths are web paths checked as files under the installation directory.
 */
package com.me.devicemanagement.framework.server.customer;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Answers the questions about customers: which setup the server runs as (a service provider
 * managing several customers, the hosted service, and which product: settings isMSP, isSAS
 * and product of server.home/conf/server.properties), which customers exist (CustomerInfo,
 * CustomerAddress), which customer the current request works on, which customers a user
 * manages (LoginUserCustomerMapping), and adds, changes and removes customers.
 */
public class CustomerInfoUtil
{
    /**
     * One logger for every warning below; it is protected so subclasses log to the same place.
     */
    protected static Logger out = SyMLogger.getCustomerLogger();
    public static final String CUSTOMER_LOGO = "customer-logo.png";
    /**
     * Joined with web paths that start with "/", so a file path is the installation directory,
     * then WEB_ROOT, then for example "/images/customer-logo/7/customer-logo.png".
     */
    private static final String WEB_ROOT = "webapps" + File.separator + "DesktopCentral";
    /**
     * Keys of the customer Properties that setCustomerAddress copies into CustomerAddress; a key
     * missing from the Properties leaves that column of an existing row unchanged.
     */
    private static final String[] ADDRESS_COLUMNS = {"COMPANY_NAME", "DESCRIPTION", "DOOR_NO", "STREET", "LANDMARK", "CITY",
        "POSTALCODE", "STATE", "COUNTRY", "LANDLINE", "FAX", "WEB_URL"};

    /** True when the server is the hosted service. */
    public static Boolean isSAS = "true".equalsIgnoreCase(PersistenceInitializer.getConfigurationValue("isSAS"));
    /** True when the product is the patch manager. */
    public static Boolean isPMP = "PMP".equalsIgnoreCase(getProduct());

    /**
     * Lazily created single instance handed out by getInstance.
     */
    private static CustomerInfoUtil customerInfoUtil = null;

    /**
     * Protected, so instances come from getInstance or a subclass.
     */
    protected CustomerInfoUtil()
    {
    }

    /**
     * Synchronized so that two threads making the first call cannot create two instances.
     */
    public static synchronized CustomerInfoUtil getInstance()
    {
        if (customerInfoUtil == null) {
            customerInfoUtil = new CustomerInfoUtil();
        }
        return customerInfoUtil;
    }

    // ---------------------------------------------------------------- setup

    /**
     * The product the server runs as: DC (the default), PMP or RAP.
     */
    private static String getProduct()
    {
        // The default "DC" applies when the setting is absent; every product check below compares
        // without regard to case.
        return PersistenceInitializer.getConfigurationValue("product", "DC");
    }

    public boolean isMSP()
    {
        // Reads the configuration on every call, whereas isSAS answers from the static field.
        return "true".equalsIgnoreCase(PersistenceInitializer.getConfigurationValue("isMSP"));
    }

    public boolean isSAS()
    {
        // Returns the static field set when the class loads; being public and not final, it can
        // also be reassigned.
        return isSAS;
    }

    public boolean isRAP()
    {
        return "RAP".equalsIgnoreCase(getProduct());
    }

    public static boolean isDC()
    {
        // Reads the configuration on every call, unlike isPMP, which uses the field set at class
        // load.
        return "DC".equalsIgnoreCase(getProduct());
    }

    public static boolean isPMP()
    {
        return isPMP;
    }

    public static boolean isPMPProduct()
    {
        // Same answer as isPMP, from the same field.
        return isPMP;
    }

    /**
     * The patch manager, or a licence of the patch edition.
     */
    public static boolean isPMPOrPatchEdition()
    {
        // The licence is consulted only when the product is not the patch manager.
        return isPMP || "Patch".equalsIgnoreCase(LicenseProvider.getInstance().getProductType());
    }

    // ---------------------------------------------------------------- customers

    private static List<Row> getCustomerRows(final Criteria criteria)
    {
        // A failed query leaves this list empty, so callers get no customers rather than an
        // exception and cannot tell the two apart.
        final List<Row> rows = new ArrayList<Row>();
        try {
            final SelectQuery query = new SelectQueryImpl(Table.getTable("CustomerInfo"));
            query.addSelectColumn(Column.getColumn("CustomerInfo", "*"));
            if (criteria != null) {
                query.setCriteria(criteria);
            }
            // Ascending by ID; getDefaultCustomer depends on this to pick the lowest ID.
            query.addSortColumn(new SortColumn(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), true));
            final Iterator it = SyMUtil.getPersistence().get(query).getRows("CustomerInfo");
            while (it.hasNext()) {
                rows.add((Row) it.next());
            }
        }
        catch (final Exception ex) {
            out.log(Level.WARNING, "Cannot read the customers", ex);
        }
        return rows;
    }

    private static Criteria idCriteria(final Long customerID)
    {
        // Equality on CUSTOMER_ID; used for reading, changing and, in deleteCustomer, for deleting
        // the CustomerInfo rows of that ID.
        return new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
    }

    /**
     * Every customer, in the order created.
     */
    public Long[] getCustomerIdsFromDB() throws SyMException
    {
        // Read failures yield an empty array, since getCustomerRows catches them.
        return getAllCustomerIds();
    }

    private static Long[] getAllCustomerIds()
    {
        final List<Long> ids = new ArrayList<Long>();
        for (final Row row : getCustomerRows(null)) {
            ids.add((Long) row.get("CUSTOMER_ID"));
        }
        // Empty array when there are no customers or the read failed.
        return ids.toArray(new Long[0]);
    }

    public ArrayList getCustomerIdList()
    {
        final ArrayList ids = new ArrayList();
        for (final Long id : getAllCustomerIds()) {
            ids.add(id);
        }
        return ids;
    }

    /**
     * The first customer created: the only one outside a service provider setup.
     */
    public Long getDefaultCustomer()
    {
        final Long[] ids = getAllCustomerIds();
        // Null when there are no customers; otherwise the lowest ID, because the rows are sorted
        // by ID.
        return ids.length == 0 ? null : ids[0];
    }

    /**
     * The customer the current request works on (chosen for the thread), else the default.
     */
    public Long getCustomerId()
    {
        // Example: "12" gives 12; null, "", "null" in any case, or "All" fall to the default;
        // "abc" fails to parse, is logged, and also falls to the default.
        final String chosen = CustomerInfoThreadLocal.getCustomerId();
        if (chosen != null && !chosen.isEmpty() && !chosen.equalsIgnoreCase("null") && !chosen.equals("All")) {
            try {
                return Long.valueOf(chosen);
            }
            catch (final NumberFormatException ex) {
                out.log(Level.WARNING, "Customer chosen for the thread is not an ID: {0}", chosen);
            }
        }
        return getDefaultCustomer();
    }

    /**
     * ID of the customer of the name; -1 when there is none.
     */
    public Long getCustomerId(final String customerName)
    {
        // Takes the first matching row; -1L rather than null signals no match, and callers compare
        // against -1L.
        final List<Row> rows = getCustomerRows(new Criteria(Column.getColumn("CustomerInfo", "CUSTOMER_NAME"), customerName, QueryConstants.EQUAL, false));
        return rows.isEmpty() ? -1L : (Long) rows.get(0).get("CUSTOMER_ID");
    }

    /**
     * Customers the current user manages: all for a user managing every customer.
     */
    public Long[] getCustomers()
    {
        final Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        final Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        // No logged-in user, a setup that is not a service provider, or an admin login each get
        // every customer; only other users are limited to their mappings.
        if (userID == null || !isMSP() || DMUserHandler.isUserInAdminRole(loginID)) {
            return getAllCustomerIds();
        }
        final List<Long> ids = new ArrayList<Long>();
        for (final Object customer : getCustomersForUser(userID)) {
            // Each map comes from getCustomersOfUser, which keys it by column name.
            ids.add((Long) ((HashMap) customer).get("CUSTOMER_ID"));
        }
        return ids.toArray(new Long[0]);
    }

    public String getCreatedCustomerIdsAsString()
    {
        final StringBuilder ids = new StringBuilder();
        for (final Long id : getAllCustomerIds()) {
            // A comma goes before every ID but the first, so IDs 1, 4 and 7 give "1,4,7"; with
            // none the result is "".
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        return ids.toString();
    }

    /**
     * Details (the CustomerInfo columns) of every customer.
     */
    public List getCustomerInfoList()
    {
        final List list = new ArrayList();
        for (final Row row : getCustomerRows(null)) {
            list.add(SyMUtil.getRowAsProp(row));
        }
        return list;
    }

    public ArrayList getCreatedCustomerInfoList() throws SyMException
    {
        final ArrayList list = new ArrayList();
        for (final Row row : getCustomerRows(null)) {
            // Each entry is a HashMap copy of the row's properties.
            list.add(new HashMap(SyMUtil.getRowAsProp(row)));
        }
        return list;
    }

    public Properties getCustomerInfo(final Long customerID)
    {
        final List<Row> rows = getCustomerRows(idCriteria(customerID));
        // An unknown ID yields empty Properties rather than null, so getCustomerName then returns
        // null.
        return rows.isEmpty() ? new Properties() : SyMUtil.getRowAsProp(rows.get(0));
    }

    public Properties getCustomerInfo(final String customerName)
    {
        final Long customerID = getCustomerId(customerName);
        // The -1 from getCustomerId becomes empty Properties.
        return customerID == -1L ? new Properties() : getCustomerInfo(customerID);
    }

    public Properties getCustomerDetails(final Long customerID)
    {
        return getCustomerInfo(customerID);
    }

    /**
     * Details of a customer with its address (CustomerAddress).
     */
    public Properties getAllDetailsOfCustomer(final Long customerID)
    {
        final Properties props = getCustomerInfo(customerID);
        try {
            // A failure here is logged and the details without the address are still returned.
            final DataObject address = SyMUtil.getPersistence().get("CustomerAddress", new Criteria(Column.getColumn("CustomerAddress", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            if (!address.isEmpty()) {
                // Address columns go in after the customer's, so a column present in both tables
                // takes the address value.
                props.putAll(SyMUtil.getRowAsProp(address.getFirstRow("CustomerAddress")));
            }
        }
        catch (final Exception ex) {
            out.log(Level.WARNING, "Cannot read the address of customer " + customerID, ex);
        }
        return props;
    }

    public String getCustomerName(final Long customerID)
    {
        return getCustomerInfo(customerID).getProperty("CUSTOMER_NAME");
    }

    public String getCustomerNameFromID(final Long customerID)
    {
        return getCustomerName(customerID);
    }

    /**
     * Time zone of a customer (TIMEZONE), else the server's.
     */
    public TimeZone getCustomerTimeZone(final Long customerID)
    {
        final String zone = getCustomerInfo(customerID).getProperty("TIMEZONE");
        // A missing or empty TIMEZONE uses the server default; TimeZone.getTimeZone turns an
        // unknown ID into GMT.
        return zone == null || zone.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(zone);
    }

    public boolean anotherCustomerHasSameName(final Long customerID, final String customerName)
    {
        final Long other = getCustomerId(customerName);
        // False when the name is free or belongs to this same customer, so keeping a customer's
        // own name passes.
        return other != -1L && !other.equals(customerID);
    }

    /**
     * ID of the customer of the name; -1 when there is none.
     */
    public Long getCustomerProperty(final String customerName)
    {
        return getCustomerId(customerName);
    }

    /**
     * IDs (separated by commas) of the customers of the names that exist.
     */
    public String getCustomerIdListFromNames(final String[] customerNames)
    {
        final StringBuilder ids = new StringBuilder();
        for (final String name : customerNames) {
            // Names are trimmed and null names skipped; with a=1 and b=2, {"a", " b", "zz"} gives
            // "1,2", since the unknown "zz" gives -1 and is dropped.
            final Long id = name == null ? null : getCustomerId(name.trim());
            if (id != null && id != -1L) {
                ids.append(ids.length() == 0 ? "" : ",").append(id);
            }
        }
        return ids.toString();
    }

    /**
     * IDs (separated by commas) of the customers of the names, adding those that do not exist.
     */
    public String createAndGetCustomerIDS(final String[] customerNames)
    {
        final StringBuilder ids = new StringBuilder();
        if (customerNames != null) {
            for (final String name : customerNames) {
                // Null or blank names are skipped without a lookup.
                if (name == null || name.trim().isEmpty()) {
                    continue;
                }
                Long id = getCustomerId(name.trim());
                if (id == null || id == -1L) {
                    // An unknown name is added with empty Properties, so only its name is set.
                    id = addCustomer(name.trim(), new Properties());
                }
                // The check id > 0 drops the -1 and -2 that addCustomer returns for a clash or a
                // failure.
                if (id != null && id > 0) {
                    ids.append(ids.length() == 0 ? "" : ",").append(id);
                }
            }
        }
        return ids.toString();
    }

    /**
     * The CustomerInfo rows matching, for the API to list.
     */
    public DataObject getCustomerInfoDOForAPI(final Criteria criteria) throws Exception
    {
        return SyMUtil.getPersistence().get("CustomerInfo", criteria);
    }

    // ---------------------------------------------------------------- resources

    public Long getCustomerIDForResource(final Criteria resourceCriteria)
    {
        try {
            final DataObject dobj = SyMUtil.getPersistence().get("Resource", resourceCriteria);
            // Null when no Resource row matches or the read fails; with several matches, the first
            // row's customer.
            return dobj.isEmpty() ? null : (Long) dobj.getFirstRow("Resource").get("CUSTOMER_ID");
        }
        catch (final Exception ex) {
            out.log(Level.WARNING, "Cannot read the customer of " + resourceCriteria, ex);
            return null;
        }
    }

    public Long getCustomerIDForResID(final Long resourceID)
    {
        return getCustomerIDForResource(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
    }

    /**
     * Distinct customers of the given resources.
     */
    public ArrayList getCustIDsForResList(final ArrayList resourceIDs) throws SyMException
    {
        final ArrayList ids = new ArrayList();
        try {
            // A null list makes toArray throw inside the try, so it ends logged with an empty
            // result.
            final Iterator rows = SyMUtil.getPersistence().get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceIDs.toArray(), QueryConstants.IN)).getRows("Resource");
            while (rows.hasNext()) {
                final Object id = ((Row) rows.next()).get("CUSTOMER_ID");
                // Null customers are skipped and each customer is kept once, in the order first
                // met.
                if (id != null && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        catch (final Exception ex) {
            out.log(Level.WARNING, "Cannot read the customers of " + resourceIDs, ex);
        }
        return ids;
    }

    /**
     * SQL condition limiting a column to the current user's customers (outside a service
     * provider setup, the install's customers); "" when the filter is skipped.
     */
    public String getCustomerCritForACSQLString(final String column)
    {
        // "true" in any case gives "", so the caller must cope with an empty condition.
        if ("true".equalsIgnoreCase(CustomerInfoThreadLocal.getSkipCustomerFilter())) {
            return "";
        }
        final StringBuilder ids = new StringBuilder();
        for (final Long id : getCustomers()) {
            ids.append(ids.length() == 0 ? "" : ",").append(id.longValue());
        }
        // With customers 3 and 5 and column "r.CUSTOMER_ID" this gives "r.CUSTOMER_ID IN (3,5)";
        // with none, "IN (-1)" keeps the SQL valid where an empty IN list would not be.
        return ids.length() == 0 ? column + " IN (-1)" : column + " IN (" + ids + ")";
    }

    // ---------------------------------------------------------------- users

    private List<HashMap> getCustomersOfUser(final Long userID)
    {
        final List<HashMap> customers = new ArrayList<HashMap>();
        try {
            final SelectQuery query = new SelectQueryImpl(Table.getTable("CustomerInfo"));
            // The inner join keeps only customers that have a mapping row for the user.
            query.addJoin(new Join("CustomerInfo", "LoginUserCustomerMapping", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("CustomerInfo", "*"));
            query.addSelectColumn(Column.getColumn("LoginUserCustomerMapping", "*"));
            query.setCriteria(new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), userID, QueryConstants.EQUAL));
            // Only the CustomerInfo rows are turned into maps; the mapping columns serve the join
            // and criteria.
            final Iterator rows = SyMUtil.getPersistence().get(query).getRows("CustomerInfo");
            while (rows.hasNext()) {
                customers.add(new HashMap(SyMUtil.getRowAsProp((Row) rows.next())));
            }
        }
        catch (final Exception ex) {
            out.log(Level.WARNING, "Cannot read the customers of user " + userID, ex);
        }
        return customers;
    }

    /**
     * Customers a user manages (details of each).
     */
    public ArrayList getCustomersForUser(final Long userID)
    {
        return new ArrayList(getCustomersOfUser(userID));
    }

    public List<HashMap> getCustomerDetailsForUser(final Long userID)
    {
        return getCustomersOfUser(userID);
    }

    public ArrayList getCustomersForLoginUser(final Long loginID)
    {
        // The login is turned into its user ID before the mappings are read.
        return new ArrayList(getCustomersOfUser(DMUserHandler.getUserIdForLoginId(loginID)));
    }

    /**
     * Logins of the users that manage a customer.
     */
    public ArrayList getUsersForCustomer(final Long customerID)
    {
        return DMUserHandler.getLoginIDsForCustomer(customerID);
    }

    /**
     * Makes a user manage the given customers (IDs separated by commas).
     */
    public void addCustomersToUserMapping(final Long userID, final String customerIDs) throws Exception
    {
        // Null or blank input returns at once without touching the database.
        if (customerIDs == null || customerIDs.trim().isEmpty()) {
            return;
        }
        // The user's stored mappings are loaded so findRow can skip pairs already present; one
        // update at the end writes the new rows. Example: "3, 5,,3" adds 3 and 5 once each, the
        // empty part skipped.
        final DataObject dobj = SyMUtil.getPersistence().get("LoginUserCustomerMapping", new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), userID, QueryConstants.EQUAL));
        for (final String id : customerIDs.split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            final Row row = new Row("LoginUserCustomerMapping");
            row.set("DC_USER_ID", userID);
            // A part that is not a number throws NumberFormatException here, before the update, so
            // none of the pairs are written.
            row.set("CUSTOMER_ID", Long.valueOf(id.trim()));
            if (dobj.findRow(row) == null) {
                dobj.addRow(row);
            }
        }
        SyMUtil.getPersistence().update(dobj);
    }

    /**
     * Makes each of the users (IDs separated by commas) manage the customer.
     */
    public void addCustomerToUsersMapping(final String userIDs, final Long customerID) throws Exception
    {
        for (final String userID : userIDs.split(",")) {
            if (!userID.trim().isEmpty()) {
                // Each user gets a separate read and update, so an error on one user leaves the
                // users before it already mapped.
                addCustomersToUserMapping(Long.valueOf(userID.trim()), String.valueOf(customerID));
            }
        }
    }

    public void addCustomersToUserMapping(final Long userID, final List customerIDs) throws Exception
    {
        final StringBuilder ids = new StringBuilder();
        for (final Object id : customerIDs) {
            // Joins the list into the comma form; each element's text must parse as a long.
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        addCustomersToUserMapping(userID, ids.toString());
    }

    public void removeUserFromCustomerMapping(final Long userID) throws Exception
    {
        // Removes every customer mapping of the user.
        SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), userID, QueryConstants.EQUAL));
    }

    // ---------------------------------------------------------------- add, change, remove

    private static void setCustomerColumns(final Row row, final String customerName, final Properties customerInfo)
    {
        // Only CUSTOMER_EMAIL and TIMEZONE are taken from the Properties; an absent key leaves
        // that column as it was on an update.
        row.set("CUSTOMER_NAME", customerName);
        for (final String column : new String[]{"CUSTOMER_EMAIL", "TIMEZONE"}) {
            if (customerInfo.get(column) != null) {
                row.set(column, customerInfo.get(column));
            }
        }
    }

    /** Keeps the customer's company, description and address details (CustomerAddress). */
    private static void setCustomerAddress(final Long customerID, final Properties customerInfo) throws Exception
    {
        final DataObject dobj = SyMUtil.getPersistence().get("CustomerAddress", new Criteria(Column.getColumn("CustomerAddress", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        // With no address row yet one is added, otherwise the first row found is changed.
        final boolean isNew = dobj.isEmpty();
        final Row row = isNew ? new Row("CustomerAddress") : dobj.getFirstRow("CustomerAddress");
        row.set("CUSTOMER_ID", customerID);
        for (final String column : ADDRESS_COLUMNS) {
            if (customerInfo.get(column) != null) {
                row.set(column, customerInfo.get(column));
            }
        }
        if (isNew) {
            dobj.addRow(row);
            SyMUtil.getPersistence().add(dobj);
        } else {
            dobj.updateRow(row);
            SyMUtil.getPersistence().update(dobj);
        }
    }

    /**
     * Adds a customer; -1 when another customer has the name, -2 when it fails.
     */
    public Long addCustomer(final String customerName, final Properties customerInfo)
    {
        try {
            // The name check comes first, so an existing name returns -1 without writing anything.
            if (getCustomerId(customerName) != -1L) {
                return -1L;
            }
            // Counted before the insert: with no customers yet, the listeners receive
            // FIRST_CUSTOMER_ADDED instead of CUSTOMER_ADDED.
            final boolean first = getCustomerIdsFromDB().length == 0;
            final DataObject dobj = SyMUtil.getPersistence().constructDataObject();
            final Row row = new Row("CustomerInfo");
            setCustomerColumns(row, customerName, customerInfo);
            dobj.addRow(row);
            SyMUtil.getPersistence().add(dobj);
            // The new ID is read back from the row of the data object that was added.
            final Long customerID = (Long) dobj.getFirstRow("CustomerInfo").get("CUSTOMER_ID");
            // The address is a separate write after the CustomerInfo row; an exception from here
            // on returns -2 with that row already stored.
            setCustomerAddress(customerID, customerInfo);
            // The event carries the details read back after the writes, not the Properties passed
            // in.
            final CustomerEvent event = new CustomerEvent(customerID, getCustomerInfo(customerID));
            CustomerHandler.getInstance().invokeCustomerListeners(event, first ? CustomerHandler.FIRST_CUSTOMER_ADDED : CustomerHandler.CUSTOMER_ADDED);
            return customerID;
        }
        catch (final Exception ex) {
            out.log(Level.WARNING, "Cannot add the customer " + customerName, ex);
            return -2L;
        }
    }

    /**
     * Changes a customer; -1 when another customer has the name, -2 when it fails.
     */
    public Long updateCustomer(final Long customerID, final String customerName, final Properties customerInfo)
    {
        try {
            // A name clash returns -1 before the existence check; an unknown ID returns -2.
            if (anotherCustomerHasSameName(customerID, customerName)) {
                return -1L;
            }
            final DataObject dobj = SyMUtil.getPersistence().get("CustomerInfo", idCriteria(customerID));
            if (dobj.isEmpty()) {
                return -2L;
            }
            final Row row = dobj.getFirstRow("CustomerInfo");
            setCustomerColumns(row, customerName, customerInfo);
            dobj.updateRow(row);
            SyMUtil.getPersistence().update(dobj);
            setCustomerAddress(customerID, customerInfo);
            // Listeners get the details read again after both writes.
            CustomerHandler.getInstance().invokeCustomerListeners(new CustomerEvent(customerID, getCustomerInfo(customerID)), CustomerHandler.CUSTOMER_UPDATED);
            return customerID;
        }
        catch (final Exception ex) {
            out.log(Level.WARNING, "Cannot change the customer " + customerID, ex);
            return -2L;
        }
    }

    /**
     * Removes a customer; "success" or "failure".
     */
    public String deleteCustomer(final Long customerID, final Long userID)
    {
        try {
            // Read before the delete so the event still carries the removed customer's details.
            final Properties props = getCustomerInfo(customerID);
            SyMUtil.getPersistence().delete(idCriteria(customerID));
            // The address rows are deleted after the CustomerInfo rows, and listeners are told
            // only after both deletes succeed.
            SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("CustomerAddress", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            CustomerHandler.getInstance().invokeCustomerListeners(new CustomerEvent(customerID, props), CustomerHandler.CUSTOMER_DELETED);
            return "success";
        }
        catch (final Exception ex) {
            out.log(Level.WARNING, "Cannot remove the customer " + customerID, ex);
            return "failure";
        }
    }

    // ---------------------------------------------------------------- logos

    /**
     * Web path of the logo a customer uploaded (under images/customer-logo/ID/).
     */
    public String getCustomerLogoPath(final Long customerID)
    {
        // Example: customer 7 gives "/images/customer-logo/7/customer-logo.png".
        return "/images/customer-logo/" + customerID + "/" + CUSTOMER_LOGO;
    }

    /**
     * File of the logo to print for a customer: its own when uploaded, else the console's.
     */
    public String getLogoPath(final Long customerID)
    {
        final File own = new File(SyMUtil.getInstallationDir(), WEB_ROOT + getCustomerLogoPath(customerID));
        // The customer's own file when it exists, else the file of the console logo.
        return own.isFile() ? own.getPath() : new File(SyMUtil.getInstallationDir(), WEB_ROOT + getRebrandLogoPathForWebConsole()).getPath();
    }

    /**
     * True when the customer uploaded a logo.
     */
    public boolean checkAndUpdateCustomerLogo(final Long customerID)
    {
        // Only checks that the file exists; nothing is written.
        return new File(SyMUtil.getInstallationDir(), WEB_ROOT + getCustomerLogoPath(customerID)).isFile();
    }

    /**
     * Web path of the console logo: the rebranded one (SyM parameter REBRANDED_LOGO, the file the
     * rebranding stores in each theme's images, while the reset has not deleted it) or the product's.
     */
    public String getRebrandLogoPathForWebConsole()
    {
        // Example: with REBRANDED_LOGO "acme.png" the candidate is "/images/dm-default/acme.png",
        // used only while that file exists, else "/images/logo.png".
        final String rebrand = "/images/dm-default/" + SyMUtil.getSyMParameter("REBRANDED_LOGO");
        return new File(SyMUtil.getInstallationDir(), WEB_ROOT + rebrand).isFile() ? rebrand : "/images/logo.png";
    }

    public String getCustomerLogoPathforWbCl(final boolean customLogoEnabled, final long customerID)
    {
        // With the custom logo enabled, the customer's path is returned whether or not the file
        // exists.
        return customLogoEnabled ? getCustomerLogoPath(customerID) : getRebrandLogoPathForWebConsole();
    }
}
