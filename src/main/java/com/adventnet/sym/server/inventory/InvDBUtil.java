/*
 * Reads and writes the inventory tables through the persistence layer for scan processing, reports
 * and views, as static methods plus one lazily made instance. Public methods build their criteria
 * with eq, in and and, read through get, values, first, firstRow and count, and write through
 * upsert and delete; these helpers catch failures, log most of them to the InventoryLog logger,
 * and hand back null, an empty list or 0 instead of throwing, so callers see a failed read as no
 * data. Settings are stored as name and value rows at three scopes: global (InvParams), per
 * technician (InvTechParams) and per customer and technician (InvCustTechParams). A WMI class id
 * picks the table and the joined query whose rows the scan populators compare against. The
 * remaining methods count computers, software, licences and scans for summaries, and sort lists
 * for the views.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Inventory database helpers: inventory, technician and customer parameters, the WMI class
 * metadata (class id to table, columns), computers' OS and hardware lookups, software and
 * hardware rows, scan status, summary state and the sorting of lists shown in the inventory views.
 */
public class InvDBUtil
{
    /**
     * Failed reads and writes are logged here at WARNING, and uninstallSoftware logs its requests
     * here at INFO.
     */
    private static Logger logger = Logger.getLogger("InventoryLog");
    /**
     * Handed out by getInstance; it carries no state, as every method of the class is static.
     */
    private static InvDBUtil invDBUtil = null;
    /**
     * Milliseconds in a day (86,400,000), declared long so products such as days * DAY are
     * computed in long: 90 * DAY is 7,776,000,000, past the int range.
     */
    private static final long DAY = 24L * 3600 * 1000;

    public static InvDBUtil getInstance()
    {
        // Created on the first call; later calls return the same object.
        if (invDBUtil == null) {
            invDBUtil = new InvDBUtil();
        }
        return invDBUtil;
    }

    // ---- helpers -------------------------------------------------------------------------

    private static Criteria eq(String table, String col, Object value)
    {
        // Equality test on one column, the piece most keys of this class are built from.
        return new Criteria(Column.getColumn(table, col), value, QueryConstants.EQUAL);
    }

    private static Criteria in(String table, String col, Object values)
    {
        // IN test; callers pass an array (a list's toArray, or an array they already hold) whose
        // elements are each compared with the column.
        return new Criteria(Column.getColumn(table, col), values, QueryConstants.IN);
    }

    private static Criteria and(Criteria a, Criteria b)
    {
        // Null-tolerant conjunction: and(null, b) gives b, and(a, null) gives a, and two nulls
        // give null, so optional filters such as customer(...) chain without checks.
        return a == null ? b : (b == null ? a : a.and(b));
    }

    private static DataObject get(String table, Criteria criteria)
    {
        // Any exception is logged and becomes null, so every caller must treat null as no rows.
        try {
            return SyMUtil.getPersistence().get(table, criteria);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read " + table, ex);
            return null;
        }
    }

    private static List values(String table, Criteria criteria, String col)
    {
        // Collects the column's distinct non-null values in read order; list.contains drops
        // repeats, so five InvSWInstalled rows on two computers give two COMPUTER_IDs.
        List list = new ArrayList();
        DataObject dobj = get(table, criteria);
        try {
            if (dobj != null) {
                for (Iterator it = dobj.getRows(table); it.hasNext();) {
                    Object v = ((Row) it.next()).get(col);
                    if (v != null && !list.contains(v)) {
                        list.add(v);
                    }
                }
            }
        } catch (Exception ex) {
            // On an error mid-iteration the values gathered so far are still returned; a failed
            // read gives an empty list.
            logger.log(Level.WARNING, "Cannot read " + table, ex);
        }
        return list;
    }

    private static Object first(String table, Criteria criteria, String col)
    {
        // The first distinct non-null value, or null when no row has one or the read failed.
        List list = values(table, criteria, col);
        return list.isEmpty() ? null : list.get(0);
    }

    private static Row firstRow(String table, Criteria criteria)
    {
        DataObject dobj = get(table, criteria);
        try {
            // Null both when the read failed and when it found nothing; an error reading the row
            // also gives null, without a log entry.
            return dobj == null || dobj.isEmpty() ? null : dobj.getFirstRow(table);
        } catch (Exception ex) {
            return null;
        }
    }

    private static int count(String table, Criteria criteria)
    {
        // Reads the rows and counts them, so a failed read counts as 0.
        return count(get(table, criteria), table);
    }

    /** The rows of the table that a read found; none when the read failed (get logs why). */
    private static int count(DataObject dobj, String table)
    {
        return dobj == null ? 0 : dobj.size(table);
    }

    private static void delete(Criteria criteria)
    {
        try {
            // Deletes the rows the criteria match in whichever table their columns name; failures
            // are logged, not rethrown.
            DataAccess.delete(criteria);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot delete", ex);
        }
    }

    /** Adds or updates the row of the table found by the key criteria with the given values. */
    private static void upsert(String table, Criteria key, Object... colValues)
    {
        try {
            // colValues are pairs of column name and value, e.g. ("PARAM_NAME", "X",
            // "PARAM_VALUE", "1") sets two columns; the key criteria decides which row is changed.
            DataObject dobj = DataAccess.get(table, key);
            // When the key finds rows only the first is changed; when it finds none a new row is
            // built and added.
            Row row = dobj.isEmpty() ? new Row(table) : dobj.getFirstRow(table);
            for (int i = 0; i < colValues.length; i += 2) {
                row.set((String) colValues[i], colValues[i + 1]);
            }
            if (dobj.isEmpty()) {
                dobj.addRow(row);
            } else {
                dobj.updateRow(row);
            }
            // A single update writes the added or changed row; any failure, an odd-length
            // colValues included, is logged and not rethrown.
            DataAccess.update(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot update " + table, ex);
        }
    }

    private static HashMap rowMap(Row row)
    {
        HashMap map = new HashMap();
        // Copies only the non-null columns, so the map can go into a Hashtable, which refuses
        // nulls; a null row gives an empty map.
        if (row != null) {
            for (Object col : row.getColumns()) {
                if (row.get((String) col) != null) {
                    map.put(col, row.get((String) col));
                }
            }
        }
        return map;
    }

    // ---- parameters ----------------------------------------------------------------------

    public static String getInvParameter(String name)
    {
        // Global parameter as text; null when the name has no row.
        Object v = first("InvParams", eq("InvParams", "PARAM_NAME", name), "PARAM_VALUE");
        return v == null ? null : v.toString();
    }

    public static void updateInvParameter(String name, String value)
    {
        // Writes the name as well as the value so that a new row carries its key.
        upsert("InvParams", eq("InvParams", "PARAM_NAME", name), "PARAM_NAME", name, "PARAM_VALUE", value);
    }

    public static void deleteInvParameter(String name)
    {
        delete(eq("InvParams", "PARAM_NAME", name));
    }

    /**
     * Parsing goes through getInvParameter, so the global scope is read.
     */
    public static int getParamValue(String name)
    {
        String v = getInvParameter(name);
        try {
            // Trims before parsing: " 12 " gives 12, while a missing value or text such as "abc"
            // gives 0, so 0 and missing look alike to callers.
            return v == null ? 0 : Integer.parseInt(v.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public static void updateInvSettings(Map<String, String> settings)
    {
        // One upsert per entry; a failing entry is logged inside upsert and the loop still writes
        // the rest.
        for (Map.Entry<String, String> e : settings.entrySet()) {
            updateInvParameter(e.getKey(), e.getValue());
        }
    }

    private static Criteria techKey(Long loginId, String name)
    {
        // Key of a technician's parameter: TECH_ID and PARAM_NAME together.
        return eq("InvTechParams", "TECH_ID", loginId).and(eq("InvTechParams", "PARAM_NAME", name));
    }

    public static String getInvParameter(Long loginId, String name)
    {
        // Technician-level value; null when that technician has no row for the name.
        Object v = first("InvTechParams", techKey(loginId, name), "PARAM_VALUE");
        return v == null ? null : v.toString();
    }

    public static void updateInvTechnicianParameter(Long loginId, String name, String value)
    {
        // Writes the key columns too, so a newly added row carries TECH_ID and PARAM_NAME.
        upsert("InvTechParams", techKey(loginId, name), "TECH_ID", loginId, "PARAM_NAME", name, "PARAM_VALUE", value);
    }

    public static void deleteInvTechnicianParameter(String name, Long loginId)
    {
        delete(techKey(loginId, name));
    }

    /** Sets the parameter for every technician that has it. */
    public static void updateInvTechParameterBlindly(String name, String value)
    {
        // Technicians come from the parameter's existing rows, each TECH_ID once, and each is cast
        // to Long.
        for (Object loginId : values("InvTechParams", eq("InvTechParams", "PARAM_NAME", name), "TECH_ID")) {
            updateInvTechnicianParameter((Long) loginId, name, value);
        }
    }

    public static void copyParamsToAllAdmins(String name, String value)
    {
        // One upsert per Administrator login; an empty list from a failed role read changes
        // nothing.
        for (Object loginId : getLoginIDsForAAARoleName("Administrator")) {
            updateInvTechnicianParameter((Long) loginId, name, value);
        }
    }

    public static void copyParamsToCustomerAdmins(String name, String value, Long customerId)
    {
        // Writes customer-scoped rows for each Administrator login, leaving their technician-level
        // rows as they are.
        for (Object loginId : getLoginIDsForAAARoleName("Administrator")) {
            addInvCustTechnicianParameter(customerId, (Long) loginId, name, value);
        }
    }

    public static void deleteInvParamsForAllAdmins(String name)
    {
        // The criteria names only PARAM_NAME, so the rows of every technician are deleted,
        // whatever the role.
        delete(eq("InvTechParams", "PARAM_NAME", name));
    }

    private static Criteria custTechKey(Long loginId, Long customerId, String name)
    {
        // Key of a customer-scoped technician parameter: technician, customer and name.
        return eq("InvCustTechParams", "TECH_ID", loginId).and(eq("InvCustTechParams", "CUSTOMER_ID", customerId)).and(eq("InvCustTechParams", "PARAM_NAME", name));
    }

    public static void addInvCustTechnicianParameter(Long customerId, Long loginId, String name, String value)
    {
        upsert("InvCustTechParams", custTechKey(loginId, customerId, name), "TECH_ID", loginId, "CUSTOMER_ID", customerId, "PARAM_NAME", name, "PARAM_VALUE", value);
    }

    public static void updateInvCustTechnicianParameter(Long customerId, String name, String value)
    {
        try {
            // Only rows already present are changed, for every technician of the customer; a
            // technician without a row gets none.
            DataObject dobj = DataAccess.get("InvCustTechParams", eq("InvCustTechParams", "CUSTOMER_ID", customerId).and(eq("InvCustTechParams", "PARAM_NAME", name)));
            for (Iterator it = dobj.getRows("InvCustTechParams"); it.hasNext();) {
                Row row = (Row) it.next();
                row.set("PARAM_VALUE", value);
                dobj.updateRow(row);
            }
            // All changed rows go to the database in one update call.
            DataAccess.update(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot update " + name, ex);
        }
    }

    public static String getCommSWParameter(String name)
    {
        // Commercial-software parameter by name; null when absent.
        Object v = first("CommSWParams", eq("CommSWParams", "PARAM_NAME", name), "PARAM_VALUE");
        return v == null ? null : v.toString();
    }

    public static void updateCommSWParameter(Hashtable params)
    {
        for (Object key : params.keySet()) {
            // Each key doubles as PARAM_NAME and each value is stored as its text form.
            upsert("CommSWParams", eq("CommSWParams", "PARAM_NAME", key), "PARAM_NAME", key, "PARAM_VALUE", String.valueOf(params.get(key)));
        }
    }

    public static Hashtable getProhibitedSWParameters(Long customerId)
    {
        Hashtable table = new Hashtable();
        DataObject dobj = get("InvProhibitedSWParams", eq("InvProhibitedSWParams", "CUSTOMER_ID", customerId));
        try {
            // A failed read leaves dobj null and lands in the catch with an empty table; Hashtable
            // refuses null keys and values, so a row with either null also ends the loop there,
            // keeping the rows read before it.
            for (Iterator it = dobj.getRows("InvProhibitedSWParams"); it.hasNext();) {
                Row row = (Row) it.next();
                table.put(row.get("PARAM_NAME"), row.get("PARAM_VALUE"));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read prohibited software parameters", ex);
        }
        return table;
    }

    /** The parameters, of the current customer. */
    public static void updateProhibitedSWParameter(Hashtable params)
    {
        // The customer comes from CustomerInfoUtil, not from params.
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        for (Object key : params.keySet()) {
            // A CUSTOMER_ID entry in params is skipped so it is not stored as a parameter.
            if (!"CUSTOMER_ID".equals(key)) {
                upsert("InvProhibitedSWParams", eq("InvProhibitedSWParams", "CUSTOMER_ID", customerId).and(eq("InvProhibitedSWParams", "PARAM_NAME", key)),
                        "CUSTOMER_ID", customerId, "PARAM_NAME", key, "PARAM_VALUE", String.valueOf(params.get(key)));
            }
        }
    }

    public static void updatePSWBlockExeParameter(String value)
    {
        // Kept as the global PSW_BLOCK_EXE parameter.
        updateInvParameter("PSW_BLOCK_EXE", value);
    }

    public static DataObject getProhibitedSWAlertConfigDO()
    {
        // Every row of the alert configuration table, or null when the read fails.
        return get("InvProhibitedSWAlertConfig", null);
    }

    public static void updateDiffSettings(String name, String value)
    {
        // Stored as a global parameter of that name.
        updateInvParameter(name, value);
    }

    public static Long[] updateDiffNotification(String name, String value, long time)
    {
        updateInvParameter(name, value);
        // The time goes under the name plus "_TIME": name DIFF is stored with DIFF_TIME beside it.
        updateInvParameter(name + "_TIME", String.valueOf(time));
        // Returns the IDs SoMUtil gives for a null criteria, as an array.
        return (Long[]) SoMUtil.getInstance().getManagedComputerResourceIDs(null).toArray(new Long[0]);
    }

    public static void populateDiffNotificationXML(Long[] resourceIds)
    {
        // Stored as Arrays.toString text: {3, 8} becomes "[3, 8]" and a null array becomes "null".
        updateInvParameter("DIFF_NOTIFICATION_RESOURCES", Arrays.toString(resourceIds));
    }

    public static String GetAPIKey(Long customerId)
    {
        // Parameter name is API_KEY_ followed by the customer id, e.g. API_KEY_5 for customer 5.
        return getInvParameter("API_KEY_" + customerId);
    }

    public static String getInvWMIClassVersion()
    {
        return getInvParameter("WMI_CLASS_VERSION");
    }

    public static boolean isDBMigrationCompleted()
    {
        // Only a stored "false", in any case, means not completed; a missing parameter counts as
        // completed.
        return !"false".equalsIgnoreCase(getInvParameter("DB_MIGRATION_COMPLETED"));
    }

    public static String setScanSchedulerInfo(Long customerId, Long schedulerId)
    {
        // Stored per customer under SCAN_SCHEDULER_<id>; the returned text is the scheduler id as
        // stored.
        updateInvParameter("SCAN_SCHEDULER_" + customerId, String.valueOf(schedulerId));
        return String.valueOf(schedulerId);
    }

    public static Long getLastScanTime()
    {
        String v = getInvParameter("LAST_SCAN_TIME");
        // Null when never stored; text that is not a number throws NumberFormatException out of
        // the method.
        return v == null ? null : Long.valueOf(v);
    }

    public static void setSecurityInfoBuildDetails()
    {
        // Stores the current time in milliseconds.
        updateInvParameter("SECURITY_INFO_BUILD", String.valueOf(System.currentTimeMillis()));
    }

    public static void doStartupHandling()
    {
        // At startup only the scan status reset runs.
        resetInvClientScanStatus();
    }

    // ---- WMI class metadata --------------------------------------------------------------

    public static String getTableName(int classId)
    {
        // Table of the class from its WMIClass row; null for an unknown id.
        Object v = first("WMIClass", eq("WMIClass", "CLASS_ID", classId), "TABLE_NAME");
        return v == null ? null : v.toString();
    }

    public static String getInvObjectName(int classId)
    {
        // Object name of the class from the same WMIClass row; null for an unknown id.
        Object v = first("WMIClass", eq("WMIClass", "CLASS_ID", classId), "OBJECT_NAME");
        return v == null ? null : v.toString();
    }

    /** Rows of the properties of the WMI class (PROPERTY_ID, COLUMN_NAME, DATATYPE). */
    public static Iterator getInvTableColumnRows(int classId)
    {
        DataObject dobj = get("WMIClassProps", eq("WMIClassProps", "CLASS_ID", classId));
        try {
            // A failed read leaves dobj null; the call on it then throws and the catch gives an
            // empty iterator, as for any other failure.
            return dobj.getRows("WMIClassProps");
        } catch (Exception ex) {
            return Collections.emptyIterator();
        }
    }

    /** The same rows as a list, which the populators of the agents' JSON scans read by index. */
    public static ArrayList getInvTableColumnList(int classId)
    {
        ArrayList list = new ArrayList();
        // Copies the rows in iterator order, so list indexes follow the read order.
        getInvTableColumnRows(classId).forEachRemaining(list::add);
        return list;
    }

    public static int getColumnLength(String table, String column)
    {
        // Asks the JDBC metadata with lower-cased table and column names; try-with-resources
        // closes the connection and result set.
        try (Connection conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
             java.sql.ResultSet rs = conn.getMetaData().getColumns(null, null, table.toLowerCase(), column.toLowerCase())) {
            // COLUMN_SIZE of the first match, or 255 when no column matches; any failure also
            // gives 255.
            return rs.next() ? rs.getInt("COLUMN_SIZE") : 255;
        } catch (Exception ex) {
            return 255;
        }
    }

    public static String getTrimmedValue(String value, int length)
    {
        // Cuts a longer value to its first length characters: ("abcdef", 4) gives "abcd"; null,
        // shorter values and a length of 0 or less come back unchanged.
        return value != null && length > 0 && value.length() > length ? value.substring(0, length) : value;
    }

    /**
     * The rows the computer has of the WMI class's table, with the rows its populators match them by:
     * certificates (47) with their computer and user relations; a component table keyed by COMPONENT_ID
     * with InvComponent, InvHWComponent and its InvHW and InvManufacturer rows (the rescan looks for removed
     * hardware among them); installed software (18) with InvSW and InvComponent; the operating system (1,
     * which has no table of its own) as the InvComputerOSRel row with its component's InvSWInstalled row.
     */
    public static DataObject getInventoryDataInDB(String computerName, Long resourceId, int classId, Long customerId, boolean userData)
    {
        // Class 1 is read from InvComputerOSRel; every other class from the table its WMIClass row
        // names.
        String table = classId == 1 ? "InvComputerOSRel" : getTableName(classId);
        if (table == null || table.isEmpty()) {
            // No table for the class means nothing to compare, so null.
            return null;
        }
        SelectQuery query = inventoryQuery(classId, table, resourceId);
        // Classes without a joined query are read as the table's rows whose COMPUTER_ID is the
        // computer.
        return query == null ? get(table, eq(table, "COMPUTER_ID", resourceId)) : get(query);
    }

    /**
     * Builds the joined query for the class or returns null; the branches are tested in order, so
     * a table with COMPONENT_ID but no COMPUTER_ID takes the component query even for classes 18
     * and 1.
     */
    private static SelectQuery inventoryQuery(int classId, String table, Long resourceId)
    {
        // findTableDefinition may give null for an unknown table, and then only the class-id
        // branches can match.
        TableDefinition td = MetaDataUtil.findTableDefinition(table);
        SelectQuery query = null;
        if (classId == 47) {
            query = new SelectQueryImpl(Table.getTable("InvCertToComputerRel"));
            // Certificates are reached from the computer through InvCertToComputerRel with an
            // inner join to the certificate itself.
            query.addJoin(new Join("InvCertToComputerRel", "InvCertificates", new String[]{"CERTIFICATE_ID"}, new String[]{"CERTIFICATE_ID"}, Join.INNER_JOIN));
            // The user relation is a left join, so a certificate mapped to no user still comes
            // back.
            query.addJoin(new Join("InvCertToComputerRel", "InvCertToUserRel", new String[]{"CERT_REL_ID"}, new String[]{"CERT_REL_ID"}, Join.LEFT_JOIN));
            query.setCriteria(eq("InvCertToComputerRel", "COMPUTER_ID", resourceId));
        } else if (td != null && td.getColumnDefinitionByName("COMPUTER_ID") == null && td.getColumnDefinitionByName("COMPONENT_ID") != null) {
            query = new SelectQueryImpl(Table.getTable("InvComponent"));
            // Component-keyed table: its rows are found through InvComponent, whose COMPUTER_ID
            // ties them to the computer.
            query.addJoin(new Join("InvComponent", table, new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN));
            // Left joins keep components that have no hardware component, hardware or manufacturer
            // row.
            query.addJoin(new Join("InvComponent", "InvHWComponent", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("InvHWComponent", "InvHW", new String[]{"HW_ID"}, new String[]{"HW_ID"}, Join.LEFT_JOIN));
            query.addJoin(new Join("InvHW", "InvManufacturer", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"}, Join.LEFT_JOIN));
            query.setCriteria(eq("InvComponent", "COMPUTER_ID", resourceId));
        } else if (classId == 18) {
            query = new SelectQueryImpl(Table.getTable(table));
            // Inner join to InvSW, so an installation without a software row drops out; the
            // component comes through a left join.
            query.addJoin(new Join(table, "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join(table, "InvComponent", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.LEFT_JOIN));
            query.setCriteria(eq(table, "COMPUTER_ID", resourceId));
        } else if (classId == 1) {
            query = new SelectQueryImpl(Table.getTable(table));
            // Left join, so an OS relation without an installed-software row is kept.
            query.addJoin(new Join(table, "InvSWInstalled", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.LEFT_JOIN));
            query.setCriteria(eq(table, "COMPUTER_ID", resourceId));
        }
        // Null for any other class; callers then fall back to the plain table read by COMPUTER_ID.
        return query;
    }

    private static DataObject get(SelectQuery query)
    {
        try {
            // Failures are logged with the query's text and give null.
            return DataAccess.get(query);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read " + query, ex);
            return null;
        }
    }

    public static DataObject getInventoryDataInDB(String computerName, Long resourceId, int classId, Long customerId, Boolean userData)
    {
        // A null Boolean counts as false.
        return getInventoryDataInDB(computerName, resourceId, classId, customerId, Boolean.TRUE.equals(userData));
    }

    /**
     * The computer's rows of the class with the rows getInventoryDataInDB reads with them (and each installed software's
     * InvSWExtn row, which the removal check walks): for user data those installed for the user of the SID (userName,
     * through InvSWInstalledToUserRel / InvHWInstalledToUserRel and InvSystemUsers), else those of no user.
     */
    public static DataObject getUserDatafromDB(String computerName, Long resourceId, int classId, Long customerId, boolean userData, String userName)
    {
        // Here class 1 is not mapped to InvComputerOSRel; its table comes from WMIClass alone.
        String table = getTableName(classId);
        // Certificates and classes without a joined query take getInventoryDataInDB's read, with
        // no user filter.
        SelectQuery query = table == null || classId == 47 ? null : inventoryQuery(classId, table, resourceId);
        if (query == null) {
            return getInventoryDataInDB(computerName, resourceId, classId, customerId, userData);
        }
        // Software links to users by SW_INSTALLED_ID in InvSWInstalledToUserRel, other classes by
        // HW_INSTALLED_ID in InvHWInstalledToUserRel.
        String rel = classId == 18 ? "InvSWInstalledToUserRel" : "InvHWInstalledToUserRel";
        String relKey = classId == 18 ? "SW_INSTALLED_ID" : "HW_INSTALLED_ID";
        if (classId == 18) {
            // Adds each installed row's software extension row.
            query.addJoin(new Join(table, "InvSWExtn", new String[]{"SOFTWARE_EXTN_ID"}, new String[]{"SOFTWARE_EXTN_ID"}, Join.LEFT_JOIN));
        }
        // The relation is joined from the installed-software table for class 18 and from
        // InvComponent otherwise, as a left join so rows with no user relation remain.
        query.addJoin(new Join(classId == 18 ? table : "InvComponent", rel, new String[]{"COMPONENT_ID"}, new String[]{relKey}, Join.LEFT_JOIN));
        query.addJoin(new Join(rel, "InvSystemUsers", new String[]{"USER_COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.LEFT_JOIN));
        // inventoryQuery sets a criteria on every query it returns, so getCriteria() is not null
        // here; user data keeps the rows of the SID passed as userName, other data matches the
        // relation key against null.
        query.setCriteria(query.getCriteria().and(userData ? eq("InvSystemUsers", "SID", userName) : eq(rel, relKey, null)));
        return get(query);
    }

    public static DataObject getInvComponentTypeDO()
    {
        return get("InvComponentType", null);
    }

    public static DataObject getAllComponentTypeDO()
    {
        return get("InvComponentType", null);
    }

    public static DataObject getUserInvComponentTypeDO()
    {
        // Only the component types flagged as user components.
        return get("InvComponentType", eq("InvComponentType", "IS_USER_COMPONENT", true));
    }

    /** Prohibited software request files (ResourceToProhibitedXMLRel.XML_PATH) written more than the given days ago. */
    public static ArrayList getPSWXMLDeleteList(int days)
    {
        // Cutoff is now minus days * DAY: days 7 lists the XML_PATH of files created more than
        // 604,800,000 ms ago, each path once.
        return new ArrayList(values("ResourceToProhibitedXMLRel", new Criteria(Column.getColumn("ResourceToProhibitedXMLRel", "CREATED_TIME"),
                System.currentTimeMillis() - days * DAY, QueryConstants.LESS_THAN), "XML_PATH"));
    }

    // ---- computers and OS ----------------------------------------------------------------

    /** OS platform of the computer: 1 Windows, 2 Mac, 3 Linux. */
    public static int getOSType(Long resourceId)
    {
        Object v = first("Computer", eq("Computer", "RESOURCE_ID", resourceId), "OS_PLATFORM");
        // A computer without a row or platform value counts as Windows (1).
        return v == null ? 1 : ((Number) v).intValue();
    }

    public static int getOperatingSystemType(Long resourceId)
    {
        // Same value as getOSType.
        return getOSType(resourceId);
    }

    public static boolean checkOSType(Long resourceId)
    {
        // True only when IS_SERVER_OS is Boolean true; a missing row or null gives false.
        return Boolean.TRUE.equals(first("Computer", eq("Computer", "RESOURCE_ID", resourceId), "IS_SERVER_OS"));
    }

    /** OS platform from the OS name in the scanned Computer data (1 Windows, 2 Mac, 3 Linux). */
    public static int getOSTypeForComputerTable(DataObject data)
    {
        try {
            // A null or empty DataObject, or a missing OS_NAME, passes "" to getOScategory.
            Object os = data == null || data.isEmpty() ? null : data.getFirstValue("Computer", "OS_NAME");
            return SoMUtil.getInstance().getOScategory(os == null ? "" : os.toString());
        } catch (Exception ex) {
            // Any failure, including one inside getOScategory, counts as Windows.
            return 1;
        }
    }

    public static int getOSTypeForComputerTable(JSONObject data, Long resourceId)
    {
        if (data != null && data.has("OS_PLATFORM")) {
            // A platform sent with the scan wins over the stored one; getInt throws when the value
            // is not a number.
            return data.getInt("OS_PLATFORM");
        }
        return getOSType(resourceId);
    }

    public static ArrayList getAvailableOSTypes(Long customerId)
    {
        // Distinct OS_PLATFORM values of all Computer rows.
        return new ArrayList(values("Computer", null, "OS_PLATFORM"));
    }

    public static ArrayList getDefaultOSList()
    {
        // A new mutable list on each call, so callers may change it.
        return new ArrayList(Arrays.asList("Windows", "Mac", "Linux"));
    }

    /** Platform id (1 Windows, 2 Mac, 3 Linux) of the OS name, as text; null when unknown. */
    public static String getPlatformIdForName(String name)
    {
        String n = name == null ? "" : name.toLowerCase();
        // Tests the lower-cased name for "mac", then "linux", then "windows", first match wins:
        // "Mac OS X" gives "2", "Ubuntu Linux" "3", "Windows 10" "1", "Solaris" null.
        return n.contains("mac") ? "2" : n.contains("linux") ? "3" : n.contains("windows") ? "1" : null;
    }

    /** The Windows computers (Computer.OS_PLATFORM 1) among the comma-separated resource IDs, as the uninstall callers pass them. */
    public static String filterWindowsList(String resourceIds)
    {
        ArrayList ids = new ArrayList();
        // Splits on commas and skips blank entries: "5, ,7" gives 5 and 7; an entry that is not a
        // number throws NumberFormatException out of the method.
        for (String id : resourceIds == null ? new String[0] : resourceIds.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Long.valueOf(id.trim()));
            }
        }
        StringBuilder sb = new StringBuilder();
        // The IDs SoMUtil keeps are joined back with commas: "7" when only 7 is Windows, "" when
        // none is.
        for (Object id : getWindowsresourceList(ids, null)) {
            sb.append(sb.length() == 0 ? "" : ",").append(id);
        }
        return sb.toString();
    }

    public static ArrayList getWindowsresourceList(ArrayList resourceIds, String platform)
    {
        // Asks SoMUtil for the IDs of platform 1 among resourceIds.
        return SoMUtil.getInstance().getresourceListForPlatForm(resourceIds, new Integer[]{1});
    }

    public static Join getLinuxJoin()
    {
        // Left join from Resource to Computer, bringing in the OS_PLATFORM column setLinuxCriteria
        // filters on.
        return new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN);
    }

    /** Leaves Linux computers out of the inventory criteria. */
    public static Criteria setLinuxCriteria(Criteria criteria)
    {
        // The query must include Computer, as getLinuxJoin adds it, for this column to resolve; a
        // null criteria gives the platform test alone.
        return and(criteria, new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 3, QueryConstants.NOT_EQUAL));
    }

    public static List getComputerAndDomainName(Long resourceId)
    {
        HashMap res = SoMUtil.getInstance().getResourceHashMap(resourceId);
        List list = new ArrayList();
        // Index 0 holds the computer name and index 1 its NetBIOS domain; callers read them by
        // position.
        list.add(res.get("NAME"));
        list.add(res.get("DOMAIN_NETBIOS_NAME"));
        return list;
    }

    public static String getComputerNamesForIDS(String resourceIds)
    {
        StringBuilder sb = new StringBuilder();
        for (String id : resourceIds == null ? new String[0] : resourceIds.split(",")) {
            if (!id.trim().isEmpty()) {
                // Parsed as in filterWindowsList; names are appended in input order with commas
                // between.
                sb.append(sb.length() == 0 ? "" : ",").append(SoMUtil.getComputerName(Long.valueOf(id.trim())));
            }
        }
        return sb.toString();
    }

    public static Long getComputerOffsetTime(Long resourceId)
    {
        // 0 when the computer has no row or no offset.
        Object v = first("Computer", eq("Computer", "RESOURCE_ID", resourceId), "TIMEZONE_OFFSET");
        return v == null ? 0L : ((Number) v).longValue();
    }

    public static Long getCustomerIDFromResource(Long resourceId)
    {
        // Null when the resource has no row.
        return (Long) first("Resource", eq("Resource", "RESOURCE_ID", resourceId), "CUSTOMER_ID");
    }

    public static Long getDomainID(String domainName)
    {
        return getDomainID(domainName, null);
    }

    public static Long getDomainID(String domainName, Long customerId)
    {
        // SoMUtil resolves the domain; the one-argument form passes a null customer.
        return SoMUtil.getInstance().getResourceIDForDomain(domainName, customerId);
    }

    /** The customer's managed domains, each as properties (RESOURCE_ID, DOMAIN_NETBIOS_NAME, CUSTOMER_ID, ...). */
    public static List getRealManagedDomainsForCustomer(Long customerId)
    {
        // A copy, so callers may change it without touching the list SoMUtil returned.
        return new ArrayList(SoMUtil.getInstance().getAllManagedDomainProp(customerId));
    }

    /** The customer's remote offices (all customers' when none is given), by customer name: each a map of "id" and "customerID". */
    public static Map getBranchesForCustomer(Long customerId)
    {
        Map map = new LinkedHashMap();
        // Every office when no customer is given.
        DataObject dobj = get("BranchOfficeDetails", customerId == null ? null : eq("BranchOfficeDetails", "CUSTOMER_ID", customerId));
        try {
            // A failed read leaves dobj null, lands in the catch and gives an empty map.
            for (Iterator it = dobj.getRows("BranchOfficeDetails"); it.hasNext();) {
                Row row = (Row) it.next();
                Long customer = (Long) row.get("CUSTOMER_ID");
                // Groups by customer name; an office without a customer goes under "", and a null
                // name becomes the text "null" through String.valueOf.
                String name = customer == null ? "" : String.valueOf(CustomerInfoUtil.getInstance().getCustomerNameFromID(customer));
                HashMap office = new HashMap();
                office.put("id", row.get("BRANCH_OFFICE_ID"));
                // The LinkedHashMap keeps customers in the order their first office was read;
                // computeIfAbsent starts each customer's list.
                office.put("customerID", customer);
                ((List) map.computeIfAbsent(name, k -> new ArrayList())).add(office);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read remote offices", ex);
        }
        return map;
    }

    /** The remote offices to summarize again; no modification time is kept for them, so every office. */
    public static List<Long> getROModifiedROs(Long since)
    {
        // Each office id appears once.
        return new ArrayList<Long>(values("BranchOfficeDetails", null, "BRANCH_OFFICE_ID"));
    }

    public static List<Long> getLoginIDSForRemoteOffices(Long branchId)
    {
        // Distinct LOGIN_IDs mapped to the office.
        return values("UserBranchMapping", eq("UserBranchMapping", "BRANCH_OFFICE_ID", branchId), "LOGIN_ID");
    }

    public static ArrayList getLoginIDsForAAARoleName(String roleName)
    {
        try {
            // Joins authorized roles to role names and to logins, selecting all columns so the
            // AaaLogin rows come back to be read.
            SelectQuery query = new SelectQueryImpl(Table.getTable("AaaAuthorizedRole"));
            query.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("AaaAuthorizedRole", "AaaLogin", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(eq("AaaRole", "NAME", roleName));
            DataObject dobj = SyMUtil.getPersistence().get(query);
            ArrayList list = new ArrayList();
            for (Iterator it = dobj.getRows("AaaLogin"); it.hasNext();) {
                list.add(((Row) it.next()).get("LOGIN_ID"));
            }
            return list;
        } catch (Exception ex) {
            // Any failure gives an empty list, so callers such as copyParamsToAllAdmins then
            // change nothing.
            logger.log(Level.WARNING, "Cannot read logins of role " + roleName, ex);
            return new ArrayList();
        }
    }

    /** A technician manages all computers when no computer is mapped to him alone. */
    public static boolean isUserManagingAllComputers(Long loginId)
    {
        return count("UserResourceMapping", eq("UserResourceMapping", "LOGIN_ID", loginId)) == 0;
    }

    public static List<Long> getTechniciansMappedToSoftware(List softwareIds)
    {
        // Distinct technicians with a summary row for any of the given software; the list becomes
        // an array for the IN test.
        return values("InvTechSWSummary", in("InvTechSWSummary", "SOFTWARE_ID", softwareIds.toArray()), "TECH_ID");
    }

    /** Narrows a hardware view to the technician's rows of the technician summary table it joins (InvTechHWSummary, or its domain or branch table). */
    public static Criteria getTechnicianCriteriaForViews(Criteria criteria, Long loginId, String table, String baseTable)
    {
        // No login, or a technician managing all computers, leaves the criteria unchanged;
        // otherwise only rows of the given table with the technician's TECH_ID are kept.
        if (loginId == null || isUserManagingAllComputers(loginId)) {
            return criteria;
        }
        return and(criteria, eq(table, "TECH_ID", loginId));
    }

    public static Criteria getTechnicianCriteriaForSWViews(Criteria criteria, Long loginId, String table, String column)
    {
        if (loginId == null || isUserManagingAllComputers(loginId)) {
            return criteria;
        }
        // Limits the view's column to the software IDs the technician has in InvTechSWSummary,
        // read now and passed as an IN array.
        return and(criteria, in(table, column, values("InvTechSWSummary", eq("InvTechSWSummary", "TECH_ID", loginId), "SOFTWARE_ID").toArray()));
    }

    public static int getManagedComputerCount()
    {
        try {
            // Counts with no domain filter; a SyMException gives 0.
            return SoMUtil.getInstance().getManagedComputersCount((String) null);
        } catch (SyMException ex) {
            logger.log(Level.WARNING, "Cannot count managed computers", ex);
            return 0;
        }
    }

    public static int getManagedComputersCount()
    {
        // Same count as getManagedComputerCount.
        return getManagedComputerCount();
    }

    public static ArrayList getGloballyExcludedComputers()
    {
        // Distinct excluded resource IDs of every customer.
        return new ArrayList(values("InvExcludedComputers", null, "RESOURCE_ID"));
    }

    public static ArrayList getExcludedComputers(Long customerId)
    {
        // All customers' exclusions when customerId is null.
        return new ArrayList(values("InvExcludedComputers", customerId == null ? null : eq("InvExcludedComputers", "CUSTOMER_ID", customerId), "RESOURCE_ID"));
    }

    /** Whether the computer (lower-case name) is excluded from the software's prohibition. */
    public static boolean getComputersExcludedForSW(Long softwareId, String computerName)
    {
        // Software and computer name must both match; true when at least one row does.
        return count("InvSWExcludedComputers", eq("InvSWExcludedComputers", "SOFTWARE_ID", softwareId).and(new Criteria(Column.getColumn("InvSWExcludedComputers", "COMPUTER_NAME"), computerName, QueryConstants.EQUAL, false))) > 0;
    }

    public static List getComputerTypes()
    {
        // Distinct SYSTEM_TYPE values of all InvComputer rows.
        return values("InvComputer", null, "SYSTEM_TYPE");
    }

    public static List getHardwareTypes()
    {
        // Distinct COMPONENT_TYPE values of all InvHW rows.
        return values("InvHW", null, "COMPONENT_TYPE");
    }

    /**
     * The computer's hardware of a type, as the hardware page reads it (InvHardwareDetails): "detailHash"
     * one table of Table__COLUMN values a component; for hard disks also "hdHash" (logical disks), for
     * physical memory "memoryInfo" (slots), for serial ports "detailHashPP" (the parallel ports shown with them).
     */
    public static Hashtable getHardwareDetails(Long resourceId, String type) throws DataAccessException, SyMException
    {
        com.adventnet.sym.webclient.inventory.InvHardwareDetails details = new com.adventnet.sym.webclient.inventory.InvHardwareDetails();
        // The query comes from InvHardwareDetails; a failing read throws to the caller, unlike
        // most reads here.
        DataObject dobj = SyMUtil.getPersistence().get(details.getHardwareDetailsQuery(resourceId, type));
        List ids = new ArrayList();
        // One COMPONENT_ID and HW_ID pair per hardware component row, from which
        // getHashFromDoMultipleRows builds one detail table each.
        for (Iterator it = dobj.getRows("InvHWComponent"); it.hasNext();) {
            Row row = (Row) it.next();
            Hashtable id = new Hashtable();
            id.put("COMPONENT_ID", row.get("COMPONENT_ID"));
            id.put("HW_ID", row.get("HW_ID"));
            ids.add(id);
        }
        Hashtable table = new Hashtable();
        // detailHash is built before the type branches because the memory branch passes it on.
        List detailHash = details.getHashFromDoMultipleRows(dobj, ids);
        table.put("detailHash", detailHash);
        if ("harddisk".equals(type)) {
            table.put("hdHash", details.getLogicalDiskHash(resourceId));
        } else if ("physicalmemory".equals(type)) {
            table.put("memoryInfo", details.getMemoryInfoHash(resourceId, detailHash));
        } else if ("serialport".equals(type)) {
            // Parallel ports are read by a second query over InvComponent, as the serial port
            // query does not return them.
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvComponent"));
            query.addJoin(new Join("InvComponent", "InvParallelPort", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN));
            query.setCriteria(eq("InvComponent", "COMPUTER_ID", resourceId));
            List ports = new ArrayList();
            for (Iterator it = get(query).getRows("InvParallelPort"); it.hasNext();) {
                Row row = (Row) it.next();
                Hashtable port = new Hashtable();
                // Only CAPTION, DEVICE_ID and STATUS are kept, each only when not null, since
                // Hashtable refuses nulls.
                for (String col : new String[]{"CAPTION", "DEVICE_ID", "STATUS"}) {
                    if (row.get(col) != null) {
                        port.put(col, row.get(col));
                    }
                }
                ports.add(port);
            }
            table.put("detailHashPP", ports);
        }
        return table;
    }

    public static List getUserAccountDetails(Long resourceId)
    {
        // Distinct user names recorded on the computer.
        return values("InvSystemUsers", eq("InvSystemUsers", "COMPUTER_ID", resourceId), "NAME");
    }

    public static List getHWUserAccountDetails(long resourceId)
    {
        // The long is boxed to Long for the shared lookup.
        return getUserAccountDetails(resourceId);
    }

    /** The user of each computer's current logon record (CurrentComputerLogon), as RES_ID and LAST_LOGON_USER. */
    public static SelectQuery lastLogonUserQuery()
    {
        SelectQuery query = new SelectQueryImpl(Table.getTable("CurrentComputerLogon"));
        query.addJoin(new Join("CurrentComputerLogon", "UserLogonInfo", new String[]{"RECORD_ID"}, new String[]{"RECORD_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("UserLogonInfo", "Resource", new String[]{"USER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        // RES_ID and LAST_LOGON_USER are aliases callers read; the user's name comes through
        // UserLogonInfo to the user's own Resource row.
        query.addSelectColumn(Column.getColumn("CurrentComputerLogon", "COMPUTER_RESOURCE_ID", "RES_ID"));
        query.addSelectColumn(Column.getColumn("Resource", "NAME", "LAST_LOGON_USER"));
        return query;
    }

    // ---- counts for summaries ------------------------------------------------------------

    private static Criteria customer(String table, Long customerId)
    {
        // A null customer means no filter, which and() then drops.
        return customerId == null ? null : eq(table, "CUSTOMER_ID", customerId);
    }

    /** Computers by OS name, as the callers pass them: of the domain and branch office given (null: all) and the customer. */
    public static HashMap getComputerByOSCount(String domain, Long branchId, Long customerId, Long loginId) throws DataAccessException
    {
        // Passes branchId before domain, the order getComputerCountByOSGraph takes them.
        return getComputerCountByOSGraph(branchId, domain, null, customerId, loginId);
    }

    /** Computers by OS name, of the branch office, domain and custom group given (null: all) and the customer. */
    public static HashMap getComputerCountByOSGraph(Long branchId, String domain, Long groupId, Long customerId, Long loginId)
    {
        HashMap map = new HashMap();
        // Scope joins of computersQuery with the customer filter, then Computer is inner joined
        // for OS_NAME.
        SelectQuery query = computersQuery(branchId, domain, groupId, false, customer("Resource", customerId));
        query.addJoin(new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        try {
            for (Iterator it = get(query).getRows("Computer"); it.hasNext();) {
                Object name = ((Row) it.next()).get("OS_NAME");
                // Counts per OS_NAME: rows "Windows 10", "Windows 10", "Ubuntu" give {Windows
                // 10=2, Ubuntu=1}; a null name is counted under the null key.
                map.put(name, (Integer) map.getOrDefault(name, 0) + 1);
            }
        } catch (Exception ex) {
            // A failed read (null result) ends here with an empty map.
            logger.log(Level.WARNING, "Cannot count computers by OS", ex);
        }
        return map;
    }

    public static LinkedHashMap getComputerCountByOS(Long branchId, String domain, Long groupId, Long customerId, Long loginId)
    {
        // Entries keep the HashMap's iteration order, not a sorted one.
        return new LinkedHashMap(getComputerCountByOSGraph(branchId, domain, groupId, customerId, loginId));
    }

    public static HashMap getComputerCountByOSForCustomer(Long customerId, Long loginId)
    {
        // The whole customer: no branch, domain or group.
        return getComputerCountByOSGraph(null, null, null, customerId, loginId);
    }

    /** Computers' resources of the branch office, domain and custom group given (null: all), joined to their InvComputer row when inv is true. */
    private static SelectQuery computersQuery(Long branchId, String domain, Long groupId, boolean inv, Criteria criteria)
    {
        // Starts from Resource; each scope given adds a join and a criterion, and all are combined
        // by and with the caller's criteria.
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        criteria = and(criteria, domain == null ? null : eq("Resource", "DOMAIN_NETBIOS_NAME", domain));
        if (inv) {
            // Inner join, so resources without an InvComputer row are left out.
            query.addJoin(new Join("Resource", "InvComputer", new String[]{"RESOURCE_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
        }
        if (branchId != null) {
            query.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // Branch membership comes through BranchMemberResourceRel.
            criteria = and(criteria, eq("BranchMemberResourceRel", "BRANCH_OFFICE_ID", branchId));
        }
        if (groupId != null) {
            // Custom group membership comes through CustomGroupMemberRel, matched by
            // MEMBER_RESOURCE_ID.
            query.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.INNER_JOIN));
            criteria = and(criteria, eq("CustomGroupMemberRel", "GROUP_RESOURCE_ID", groupId));
        }
        // Every column is selected so the joined tables' rows come back in the DataObject callers
        // walk.
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(criteria);
        return query;
    }

    /** Computers by manufacturer, of the branch office, domain and custom group given (null: all), as InvReportsAction passes them. */
    public static LinkedHashMap getComputerCountByManufacturer(Long branchId, String domain, Long groupId)
    {
        LinkedHashMap map = new LinkedHashMap();
        DataObject dobj = get(computersQuery(branchId, domain, groupId, true, null));
        try {
            for (Iterator it = dobj.getRows("InvComputer"); it.hasNext();) {
                Object id = ((Row) it.next()).get("MANUFACTURER_ID");
                // No manufacturer id gives "--"; an id whose name row is missing gives
                // getManufacturerName's null as the key.
                String name = id == null ? "--" : getManufacturerName((Long) id);
                map.put(name, (Integer) map.getOrDefault(name, 0) + 1);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot count computers by manufacturer", ex);
        }
        return map;
    }

    /** Computers by age of their warranty/first detection, in years: 0-1, 1-3, 3-5, 5+, of the branch office, domain and custom group given (null: all). */
    public static LinkedHashMap getComputerCountByAge(Long branchId, String domain, Long groupId)
    {
        LinkedHashMap map = new LinkedHashMap();
        String[] keys = {"0-1", "1-3", "3-5", "5+"};
        // Buckets start at 0 so all four appear, in order, even when empty.
        for (String k : keys) {
            map.put(k, 0);
        }
        // Only resources of RESOURCE_TYPE 1 are taken.
        DataObject dobj = get(computersQuery(branchId, domain, groupId, false, eq("Resource", "RESOURCE_TYPE", 1)));
        long now = System.currentTimeMillis();
        try {
            for (Iterator it = dobj.getRows("Resource"); it.hasNext();) {
                Object added = ((Row) it.next()).get("DB_ADDED_TIME");
                if (added instanceof Number) {
                    // Age in 365-day years from DB_ADDED_TIME; rows without a numeric time are
                    // skipped. Added 800 days ago gives about 2.19 years.
                    double years = (now - ((Number) added).longValue()) / (365.0 * DAY);
                    // Upper bounds are exclusive: 2.19 years goes to "1-3", and exactly 1.0 also
                    // goes to "1-3".
                    String k = years < 1 ? keys[0] : years < 3 ? keys[1] : years < 5 ? keys[2] : keys[3];
                    map.put(k, (Integer) map.get(k) + 1);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot count computers by age", ex);
        }
        return map;
    }

    /** Memory ranges: 1 under 1 GB, 2 1-2 GB, 3 2-4 GB, 4 4-8 GB, 5 over 8 GB. */
    public static Criteria getMemoryCriteria(int range)
    {
        Column col = Column.getColumn("InvComputer", "TOTAL_RAM_MEMORY_MB");
        int[] bounds = {0, 1024, 2048, 4096, 8192, Integer.MAX_VALUE};
        int r = Math.max(1, Math.min(5, range));
        // Clamps range to 1..5 and takes bounds[r-1] <= MB < bounds[r]: range 3 gives 2048 to
        // under 4096, range 0 becomes 1 (0 to under 1024), range 9 becomes 5 (8192 to under
        // Integer.MAX_VALUE).
        return new Criteria(col, bounds[r - 1], QueryConstants.GREATER_EQUAL).and(new Criteria(col, bounds[r], QueryConstants.LESS_THAN));
    }

    /** Computers of the memory range, of the branch office, domain and custom group given (null: all), as their callers pass them. */
    public static long getComputerCountByMemory(int range, Long branchId, String domain, Long groupId, Long loginId)
    {
        // Counts the InvComputer rows the memory criteria and the scope select.
        return count(computersQuery(branchId, domain, groupId, true, getMemoryCriteria(range)), "InvComputer");
    }

    /** Computers by memory range (1 under 1 GB ... 5 over 8 GB), for the graph. */
    public static LinkedHashMap getComputerCountByMemory(Long branchId, String domain, Long groupId, Long loginId)
    {
        LinkedHashMap map = new LinkedHashMap();
        String[] labels = {"< 1 GB", "1 - 2 GB", "2 - 4 GB", "4 - 8 GB", "> 8 GB"};
        for (int r = 1; r <= 5; r++) {
            // One count query per range, stored under its label in range order.
            map.put(labels[r - 1], (int) getComputerCountByMemory(r, branchId, domain, groupId, loginId));
        }
        return map;
    }

    /** The customer's software by kind and by licence state (its compliance, licences expired), as its callers pass and read them. */
    public static HashMap getSWSummaryCount(Long loginId, Long customerId)
    {
        HashMap map = new HashMap();
        // With a null customer, customer(...) adds no filter and the counts cover every customer.
        map.put("TOTAL_SW", count("InvSW", customer("InvSW", customerId)));
        // PROHIBITED_SW, COMMERCIAL_SW and NON_COMMERCIAL_SW count the InvSW rows carrying the
        // matching InvStatusConstants value.
        map.put("PROHIBITED_SW", count("InvSW", and(customer("InvSW", customerId), eq("InvSW", "IS_USAGE_PROHIBITED", InvStatusConstants.ACCESS_TYPE_PROHIBITED))));
        map.put("COMMERCIAL_SW", count("InvSW", and(customer("InvSW", customerId), eq("InvSW", "SW_TYPE", InvStatusConstants.COMMERCIAL_SW))));
        map.put("NON_COMMERCIAL_SW", count("InvSW", and(customer("InvSW", customerId), eq("InvSW", "SW_TYPE", InvStatusConstants.NON_COMMERCIAL_SW))));
        // Licence usage rows of the customer's software, one count per compliance state.
        map.put("UNDER_LICENSED", licensedSWCount(customerId, InvObject.UNDER_LICENSED));
        map.put("OVER_LICENSED", licensedSWCount(customerId, InvObject.OVER_LICENSED));
        map.put("IN_COMPLIANCE", licensedSWCount(customerId, InvObject.IN_COMPLIANT_LICENSE));
        SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWLicenseDetails"));
        query.addJoin(new Join("InvSWLicenseDetails", "InvLicenseToSWRel", new String[]{"LICENSE_ID"}, new String[]{"LICENSE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("InvLicenseToSWRel", "InvSW", new String[]{"MANAGED_SW_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
        Column expiry = Column.getColumn("InvSWLicenseDetails", "EXPIRY_DATE");
        // Expired: EXPIRY_DATE above 0 and at or before now; 0 stands for no expiry date and is
        // not counted.
        query.setCriteria(and(customer("InvSW", customerId), new Criteria(expiry, System.currentTimeMillis(), QueryConstants.LESS_EQUAL).and(new Criteria(expiry, 0L, QueryConstants.GREATER_THAN))));
        map.put("LIC_EXPIRED", count(query, "InvSWLicenseDetails"));
        return map;
    }

    private static int licensedSWCount(Long customerId, int compliance)
    {
        // Usage rows are joined to InvSW so the customer filter can apply.
        SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWLicenseUsage"));
        query.addJoin(new Join("InvSWLicenseUsage", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
        query.setCriteria(and(customer("InvSW", customerId), eq("InvSWLicenseUsage", "COMPLIANT_STATUS", compliance)));
        return count(query, "InvSWLicenseUsage");
    }

    private static int count(SelectQuery query, String table)
    {
        // Row count of the named table in the query's result; 0 when the query fails.
        return count(get(query), table);
    }

    public static HashMap getHomepageSWSummaryCount(Long loginId, Long customerId)
    {
        return getSWSummaryCount(loginId, customerId);
    }

    public static HashMap getOSSummaryCount(Long customerId, Long loginId)
    {
        // Same map as getComputerCountByOSForCustomer.
        return getComputerCountByOSForCustomer(customerId, loginId);
    }

    /**
     * The customer's computers by warranty: EXPIRED, IN_COMPLIANCE (not expired), EXPIRING (within
     * 60 days) and UNIDENTIFIED (no expiry date, or 0, as the unidentified warranty report reads it).
     */
    public static Hashtable getWarrantyCounts(Long customerId, Long loginId)
    {
        int expired = 0, inCompliance = 0, expiring = 0, unidentified = 0;
        SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputer"));
        // Each InvComputer row of the customer, with its extension row where one exists (left
        // join).
        query.addJoin(new Join("InvComputer", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("InvComputer", "InvComputerExtn", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.LEFT_JOIN));
        query.setCriteria(eq("Resource", "CUSTOMER_ID", customerId));
        DataObject dobj = get(query);
        long now = System.currentTimeMillis();
        try {
            for (Iterator it = dobj.getRows("InvComputer"); it.hasNext();) {
                // Finds the computer's extension row inside the fetched DataObject, with no
                // further query; no match gives null.
                Row extn = dobj.getRow("InvComputerExtn", eq("InvComputerExtn", "COMPUTER_ID", ((Row) it.next()).get("COMPUTER_ID")));
                Long date = extn == null ? null : (Long) extn.get("WARRANTY_EXPIRY_DATE");
                // A null or 0 expiry counts as unidentified.
                if (date == null || date == 0L) {
                    unidentified++;
                } else if (date < now) {
                    expired++;
                } else {
                    inCompliance++;
                    // EXPIRING is a subset of IN_COMPLIANCE: a date of now + 30 days counts in
                    // both, now + 90 days only in IN_COMPLIANCE.
                    expiring += date < now + 60 * DAY ? 1 : 0;
                }
            }
        } catch (Exception ex) {
            // A failed read ends here, and the counts so far, all 0 for a null result, are
            // returned.
            logger.log(Level.WARNING, "Cannot count computers by warranty", ex);
        }
        Hashtable table = new Hashtable();
        table.put("EXPIRED", expired);
        table.put("IN_COMPLIANCE", inCompliance);
        table.put("EXPIRING", expiring);
        table.put("UNIDENTIFIED", unidentified);
        return table;
    }

    public static int getLicenseAboutToExpireCount(int days)
    {
        long now = System.currentTimeMillis();
        Column col = Column.getColumn("InvSWLicenseDetails", "EXPIRY_DATE");
        // Both ends included: days 30 counts licence rows expiring between now and now +
        // 2,592,000,000 ms.
        return count("InvSWLicenseDetails", new Criteria(col, now, QueryConstants.GREATER_EQUAL).and(new Criteria(col, now + days * DAY, QueryConstants.LESS_EQUAL)));
    }

    public static List getRecentlyInstalledSoftware(Long customerId, Long loginId, int limit)
    {
        List list = new ArrayList();
        SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWInstalled"));
        query.addJoin(new Join("InvSWInstalled", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(null, "*"));
        // Filtered by the software's customer when one is given.
        query.setCriteria(customer("InvSW", customerId));
        DataObject dobj = get(query);
        try {
            List rows = new ArrayList();
            dobj.getRows("InvSWInstalled").forEachRemaining(rows::add);
            rows.sort(Comparator.comparing((Object r) -> {
                Object t = ((Row) r).get("DETECTED_TIME");
                // Newest DETECTED_TIME first; a missing time counts as 0 and sorts last.
                return t == null ? 0L : ((Number) t).longValue();
            }).reversed());
            // Stops after limit rows, so a limit of 0 or less gives an empty list; each entry
            // holds the installed row's non-null columns.
            for (Iterator it = rows.iterator(); it.hasNext() && list.size() < limit;) {
                list.add(new Hashtable(rowMap((Row) it.next())));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read installed software", ex);
        }
        return list;
    }

    public static LinkedHashMap getComputerAuditSummary(Long resourceId, Long customerId)
    {
        LinkedHashMap table = new LinkedHashMap();
        // Number of audit history rows of the computer.
        table.put("AUDIT_COUNT", count("InvAuditHistory", eq("InvAuditHistory", "COMPUTER_ID", resourceId)));
        return table;
    }

    // ---- software ------------------------------------------------------------------------

    public static Row getSWRow(String name, String version, String manufacturer, Long customerId, String displayName)
    {
        // Matches name and version, narrowed to the customer when one is given; the first of
        // several rows is returned.
        Criteria c = eq("InvSW", "SOFTWARE_NAME", name).and(eq("InvSW", "SOFTWARE_VERSION", version)).and(customer("InvSW", customerId));
        return firstRow("InvSW", c);
    }

    public static Row getSWRow(String name, String version)
    {
        // Across all customers.
        return firstRow("InvSW", eq("InvSW", "SOFTWARE_NAME", name).and(eq("InvSW", "SOFTWARE_VERSION", version)));
    }

    public static Row getSWRowByID(Long softwareId)
    {
        return firstRow("InvSW", eq("InvSW", "SOFTWARE_ID", softwareId));
    }

    public static String getSoftwareName(long softwareId)
    {
        Object v = first("InvSW", eq("InvSW", "SOFTWARE_ID", softwareId), "SOFTWARE_NAME");
        return v == null ? null : v.toString();
    }

    public static Long getSoftwareGroupID(String groupName)
    {
        // GROUP_ID of the first group with that name, or null.
        return (Long) first("InvSWGroup", eq("InvSWGroup", "GROUP_NAME", groupName), "GROUP_ID");
    }

    public static Iterator getInvSWRows(Criteria criteria, List columns)
    {
        DataObject dobj = get("InvSW", criteria);
        try {
            // A null from a failed read makes getRows throw, and the catch gives an empty
            // iterator.
            return dobj.getRows("InvSW");
        } catch (Exception ex) {
            return Collections.emptyIterator();
        }
    }

    public static List getSWManufacturers()
    {
        // Distinct manufacturer names of the whole table.
        return values("InvManufacturer", null, "MANUFACTURER_NAME");
    }

    public static List getHWManufacturers(Long customerId)
    {
        // Same distinct names as getSWManufacturers.
        return values("InvManufacturer", null, "MANUFACTURER_NAME");
    }

    public static String getManufacturerName(Long manufacturerId)
    {
        Object v = first("InvManufacturer", eq("InvManufacturer", "MANUFACTURER_ID", manufacturerId), "MANUFACTURER_NAME");
        return v == null ? null : v.toString();
    }

    public static Row getManufacturerRow(String name)
    {
        return firstRow("InvManufacturer", eq("InvManufacturer", "MANUFACTURER_NAME", name));
    }

    public static Row getManufacturerRowByID(Long manufacturerId)
    {
        return firstRow("InvManufacturer", eq("InvManufacturer", "MANUFACTURER_ID", manufacturerId));
    }

    public static String getCategoryNames(List categoryIds)
    {
        // Names of the given categories in read order, each distinct name once, joined by ", ".
        return String.join(", ", (List<String>) values("InvSWCategory", in("InvSWCategory", "SW_CATEGORY_ID", categoryIds.toArray()), "SW_CATEGORY_NAME"));
    }

    public static String getInstalledFormat(Long softwareId)
    {
        Object v = first("InvSWExtn", eq("InvSWExtn", "SOFTWARE_ID", softwareId), "INSTALLED_FORMAT");
        return v == null ? null : v.toString();
    }

    public static Hashtable getSilentSwitches(Long softwareId, Long customerId, String type)
    {
        Hashtable table = new Hashtable();
        // First switches row of the software; rowMap drops null columns so Hashtable.putAll
        // accepts the map.
        table.putAll(rowMap(firstRow("InvSWSilentSwitches", eq("InvSWSilentSwitches", "SOFTWARE_ID", softwareId))));
        return table;
    }

    public static void populateInvSWSwitches(String switches, Long softwareId, int type)
    {
        // One row per software, so a later call replaces its switches and type.
        upsert("InvSWSilentSwitches", eq("InvSWSilentSwitches", "SOFTWARE_ID", softwareId), "SOFTWARE_ID", softwareId, "SWITCHES", switches, "TYPE", type);
    }

    /** Records an uninstallation request of the software on the computers. */
    public static void uninstallSoftware(String softwareIds, String resourceIds, String userName)
    {
        logger.log(Level.INFO, userName + " requested uninstallation of software " + softwareIds + " on " + resourceIds);
        // Stored as a global parameter named by the current milliseconds, with value
        // softwareIds;resourceIds, e.g. "12,15;101,102"; two requests in the same millisecond
        // share one name.
        updateInvParameter("SW_UNINSTALL_REQUEST_" + System.currentTimeMillis(), softwareIds + ";" + resourceIds);
    }

    public static Long getMeteringRuleID(Object ruleName)
    {
        // RULE_ID of the first rule with that name, or null.
        return (Long) first("InvSWMeteringRule", eq("InvSWMeteringRule", "RULE_NAME", ruleName), "RULE_ID");
    }

    public static String getMeteringRuleNames(String[] ruleIds)
    {
        // Names of the given rule IDs, joined by ", ".
        return String.join(", ", (List<String>) values("InvSWMeteringRule", in("InvSWMeteringRule", "RULE_ID", ruleIds), "RULE_NAME"));
    }

    public static String getRuleNamesForRuleID(Long[] ruleIds)
    {
        // Same lookup as getMeteringRuleNames, taking Long IDs.
        return String.join(", ", (List<String>) values("InvSWMeteringRule", in("InvSWMeteringRule", "RULE_ID", ruleIds), "RULE_NAME"));
    }

    public static String getBlockExeRuleName(Long ruleId)
    {
        Object v = first("InvBlockExeRule", eq("InvBlockExeRule", "RULE_ID", ruleId), "RULE_NAME");
        return v == null ? null : v.toString();
    }

    public static String getBlockExeRuleNames(ArrayList ruleIds)
    {
        // Block rule names of the given IDs, joined by ", ".
        return String.join(", ", (List<String>) values("InvBlockExeRule", in("InvBlockExeRule", "RULE_ID", ruleIds.toArray()), "RULE_NAME"));
    }

    public static String getInvSWSetIsInUseFlagSQL(Boolean inUse)
    {
        // The statement has no WHERE clause, so it covers every InvSW row; null or false writes
        // false.
        return "UPDATE InvSW SET IS_IN_USE = " + (Boolean.TRUE.equals(inUse) ? "true" : "false");
    }

    public static String getInvSystemUsersSQL(Long customerId)
    {
        // The customer id is placed into the SQL text as written.
        return "SELECT * FROM InvSystemUsers INNER JOIN Resource ON InvSystemUsers.COMPUTER_ID = Resource.RESOURCE_ID WHERE Resource.CUSTOMER_ID = " + customerId;
    }

    public static String getManagedComputerInvSWInstalledSQL()
    {
        // Installed rows of computers whose MANAGED_STATUS is 61.
        return "SELECT InvSWInstalled.COMPUTER_ID FROM InvSWInstalled INNER JOIN InvSW ON InvSW.SOFTWARE_ID = InvSWInstalled.SOFTWARE_ID"
            + " INNER JOIN ManagedComputer ON InvSWInstalled.COMPUTER_ID = ManagedComputer.RESOURCE_ID WHERE ManagedComputer.MANAGED_STATUS = 61";
    }

    public static String getMaxDetectedTimeSQL()
    {
        return "SELECT MAX(DETECTED_TIME) FROM InvSWInstalled";
    }

    /** Names of the software installed on the computer in more than one version (SOFTWARE_NAME, SOFTWARE_VERSION: the highest). */
    public static String getMaxSWVersionSQL(Long resourceId, Long customerId)
    {
        // The IDs enter the SQL text through longValue, so a null id throws NullPointerException;
        // HAVING keeps names installed under more than one SOFTWARE_ID.
        return "SELECT InvSW.SOFTWARE_NAME AS SOFTWARE_NAME, MAX(InvSW.SOFTWARE_VERSION) AS SOFTWARE_VERSION FROM InvSWInstalled"
            + " INNER JOIN InvSW ON InvSWInstalled.SOFTWARE_ID = InvSW.SOFTWARE_ID WHERE InvSWInstalled.COMPUTER_ID = " + resourceId.longValue()
            + " AND InvSW.CUSTOMER_ID = " + customerId.longValue() + " GROUP BY InvSW.SOFTWARE_NAME HAVING COUNT(DISTINCT InvSW.SOFTWARE_ID) > 1";
    }

    /** Runs the select and returns, for each row, the required columns (by name) as a table. */
    public static List<Hashtable> executeNativeQuery(Object sql, ArrayList requiredColumns)
    {
        List<Hashtable> rows = new ArrayList<Hashtable>();
        // The text of sql runs as a prepared statement with no parameters; try-with-resources
        // closes the connection, statement and result set.
        try (Connection conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = conn.prepareStatement(String.valueOf(sql));
             java.sql.ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                Hashtable row = new Hashtable();
                for (Object col : requiredColumns) {
                    // Columns are read by name; null values are left out because Hashtable refuses
                    // them, so callers must allow missing keys.
                    Object v = rs.getObject((String) col);
                    if (v != null) {
                        row.put(col, v);
                    }
                }
                rows.add(row);
            }
        } catch (Exception ex) {
            // A failure is logged and the rows read before it are still returned.
            logger.log(Level.WARNING, "Cannot run " + sql, ex);
        }
        return rows;
    }

    public static Object getUserSWMapping(Long userComponentId)
    {
        // Holds the component id itself when an InvSWInstalled row has it as COMPONENT_ID, else an
        // empty array.
        return values("InvSWInstalled", eq("InvSWInstalled", "COMPONENT_ID", userComponentId), "COMPONENT_ID").toArray();
    }

    public static Object getUserHWMapping(Long userComponentId, DataObject hardwareDO)
    {
        // Same check against InvHWComponent.
        return values("InvHWComponent", eq("InvHWComponent", "COMPONENT_ID", userComponentId), "COMPONENT_ID").toArray();
    }

    public static List getUserHWMapping(Long userComponentId)
    {
        // The same lookup as a list.
        return values("InvHWComponent", eq("InvHWComponent", "COMPONENT_ID", userComponentId), "COMPONENT_ID");
    }

    // ---- hardware, devices, certificates -------------------------------------------------

    /** The hardware of the name and component type of the customer and manufacturer, as the populators look it up. */
    public static Row getHardwareRow(String name, int type, Long customerId, Long manufacturerId)
    {
        // Name, type, customer and manufacturer must all match; the first match is returned.
        return firstRow("InvHW", eq("InvHW", "HW_NAME", name).and(eq("InvHW", "COMPONENT_TYPE", type))
                .and(eq("InvHW", "CUSTOMER_ID", customerId)).and(eq("InvHW", "MANUFACTURER_ID", manufacturerId)));
    }

    public static Row getInvHWRowByID(Long hwId)
    {
        return firstRow("InvHW", eq("InvHW", "HW_ID", hwId));
    }

    public static Row getInvHWRowByID(String name, Integer type)
    {
        // By name and component type across all customers.
        return firstRow("InvHW", eq("InvHW", "HW_NAME", name).and(eq("InvHW", "COMPONENT_TYPE", type)));
    }

    public static Row getDeviceRow(String name, Long manufacturerId, Long deviceTypeId, Long customerId)
    {
        // Matched by DEVICE_NAME alone.
        return firstRow("InvDevice", eq("InvDevice", "DEVICE_NAME", name));
    }

    public static Row getDeviceTypeRow(String name)
    {
        return firstRow("InvDeviceType", eq("InvDeviceType", "DEVICE_TYPE_NAME", name));
    }

    public static HashMap<Long, String> getDeviceTypeList()
    {
        HashMap<Long, String> map = new HashMap<Long, String>();
        DataObject dobj = get("InvDeviceType", null);
        try {
            for (Iterator it = dobj.getRows("InvDeviceType"); it.hasNext();) {
                Row row = (Row) it.next();
                // Maps each DEVICE_TYPE_ID to its name; a failed read gives an empty map.
                map.put((Long) row.get("DEVICE_TYPE_ID"), (String) row.get("DEVICE_TYPE_NAME"));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read device types", ex);
        }
        return map;
    }

    public static String getDeviceTypeName(Long deviceTypeId)
    {
        // Reads the whole type list for one lookup; null for an unknown ID.
        return getDeviceTypeList().get(deviceTypeId);
    }

    public static DataObject getCertificateStoresDO()
    {
        return get("InvCertificateStores", null);
    }

    public static Row getCertificateRow(String serialNumber, String issuedBy, Long customerId)
    {
        // Matched by serial number and issuer.
        return firstRow("InvCertificates", eq("InvCertificates", "SERIAL_NUMBER", serialNumber).and(eq("InvCertificates", "ISSUED_BY", issuedBy)));
    }

    /** The stored mapping of the certificate to the computer and store, of the user component (else of no user), or null when it is new. */
    public static Row getCertToCompRelRow(Long resourceId, Long userCompId, Integer storeId, Long certificateId, Boolean isUser)
    {
        // Starts from inventoryQuery for InvObject.CERTIFICATE on InvCertToComputerRel; the
        // USER_COMPONENT_ID test below needs that query's join to InvCertToUserRel.
        SelectQuery query = inventoryQuery(InvObject.CERTIFICATE, "InvCertToComputerRel", resourceId);
        // Adds store and certificate, and the user component when isUser is TRUE; otherwise the
        // user component is compared with null, for the mapping without a user.
        query.setCriteria(query.getCriteria().and(eq("InvCertToComputerRel", "STORE_ID", storeId)).and(eq("InvCertToComputerRel", "CERTIFICATE_ID", certificateId))
                .and(eq("InvCertToUserRel", "USER_COMPONENT_ID", Boolean.TRUE.equals(isUser) ? userCompId : null)));
        DataObject dobj = get(query);
        try {
            return dobj == null || dobj.isEmpty() ? null : dobj.getFirstRow("InvCertToComputerRel");
        } catch (Exception ex) {
            return null;
        }
    }

    public static String getEmailAddress(String userName, StringBuilder domain)
    {
        // EMAILID of the contact row named userName.
        Object v = first("AaaContactInfo", eq("AaaContactInfo", "NAME", userName), "EMAILID");
        return v == null ? null : v.toString();
    }

    // ---- alerts and scan status ----------------------------------------------------------

    public static String getAlertStatus(Long customerId, String alertName)
    {
        Object v = first("InvAlertSettings", eq("InvAlertSettings", "CUSTOMER_ID", customerId).and(eq("InvAlertSettings", "ALERT_NAME", alertName)), "STATUS");
        // STATUS of the customer's alert as text; "false" when no row exists.
        return v == null ? "false" : v.toString();
    }

    public static String getHPAlertStatus(Long customerId)
    {
        // The HP_WARRANTY alert's status.
        return getAlertStatus(customerId, "HP_WARRANTY");
    }

    /** Whether a computer of the customer has been scanned (a successful scan on record). */
    public static boolean isInventoryScanDone(Long customerId)
    {
        SelectQuery query = new SelectQueryImpl(Table.getTable("InvClientScanStatus"));
        query.addJoin(new Join("InvClientScanStatus", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        // Any status row of the customer's resources with LAST_SUCCESSFUL_SCAN above 0; a failed
        // read gives false.
        query.setCriteria(eq("Resource", "CUSTOMER_ID", customerId).and(new Criteria(Column.getColumn("InvClientScanStatus", "LAST_SUCCESSFUL_SCAN"), 0L, QueryConstants.GREATER_THAN)));
        DataObject dobj = get(query);
        return dobj != null && !dobj.isEmpty();
    }

    public static boolean isPreScanFailed(Long resourceId)
    {
        Object v = first("InvClientScanStatus", eq("InvClientScanStatus", "RESOURCE_ID", resourceId), "SCAN_STATUS");
        // True only when SCAN_STATUS is 3; no row gives false.
        return v != null && ((Number) v).intValue() == 3;
    }

    /** The scan status of each computer (SCAN_NOT_DONE for one never scanned), by resource id. */
    public static HashMap getScanStatus(ArrayList resourceIds)
    {
        HashMap map = new HashMap();
        for (Object id : resourceIds) {
            // Every requested ID starts as SCAN_NOT_DONE so IDs without a status row still appear.
            map.put(id, InvStatusConstants.SCAN_NOT_DONE);
        }
        DataObject dobj = get("InvClientScanStatus", in("InvClientScanStatus", "RESOURCE_ID", resourceIds.toArray()));
        try {
            for (Iterator it = dobj.getRows("InvClientScanStatus"); it.hasNext();) {
                Row row = (Row) it.next();
                // Stored status replaces the default; a null SCAN_STATUS is kept as null.
                map.put(row.get("RESOURCE_ID"), row.get("SCAN_STATUS"));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read scan status", ex);
        }
        return map;
    }

    /**
     * Scan counts of the given computers (all managed computers of the technician and customer when
     * none are given): SUCCESS_COUNT, FAILURE_COUNT, INPROGRESS_COUNT and NOTDONE_COUNT (no status yet).
     */
    public static Hashtable getScanResult(List resourceIds, Long customerId, Long loginId)
    {
        ArrayList ids = new ArrayList();
        try {
            // Uses the technician's and customer's managed computers when the list is null or
            // empty; if that lookup fails no IDs remain and every count is 0.
            ids.addAll(resourceIds == null || resourceIds.isEmpty() ? SoMUtil.getInstance().getManagedComputerResourceIDsByTech(loginId, customerId) : resourceIds);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read the managed computers", ex);
        }
        HashMap status = getScanStatus(ids);
        int success = 0, failure = 0, inProgress = 0, notDone = 0;
        for (Object id : ids) {
            Object value = status.get(id);
            // A null status, as a null SCAN_STATUS leaves, counts as not done.
            int scanStatus = value == null ? InvStatusConstants.SCAN_NOT_DONE : ((Number) value).intValue();
            // Statuses other than success, failure and in progress all count as not done.
            if (scanStatus == InvStatusConstants.SCAN_SUCCESS) {
                success++;
            } else if (scanStatus == InvStatusConstants.SCAN_FAILED) {
                failure++;
            } else if (scanStatus == InvStatusConstants.SCAN_IN_PROGRESS) {
                inProgress++;
            } else {
                notDone++;
            }
        }
        Hashtable table = new Hashtable();
        table.put("SUCCESS_COUNT", success);
        table.put("FAILURE_COUNT", failure);
        table.put("INPROGRESS_COUNT", inProgress);
        table.put("NOTDONE_COUNT", notDone);
        return table;
    }

    public static void updateScanFailedErrorCode(Long resourceId, Integer errorCode)
    {
        // Sets SCAN_FAILED with the error code, adding the status row when the computer has none.
        upsert("InvClientScanStatus", eq("InvClientScanStatus", "RESOURCE_ID", resourceId), "RESOURCE_ID", resourceId, "SCAN_STATUS", InvStatusConstants.SCAN_FAILED, "ERROR_CODE", errorCode);
    }

    public static void updateFullScanStatus(ArrayList resourceIds)
    {
        for (Object id : resourceIds) {
            // One upsert per computer; a failed one is logged and the rest continue.
            upsert("InvClientScanStatus", eq("InvClientScanStatus", "RESOURCE_ID", id), "RESOURCE_ID", id, "FULL_SCAN_REQUIRED", true);
        }
    }

    /** Flags a one-time full scan for each managed computer of the customer. */
    public static void enableOneTimeFullScan(Long customerId)
    {
        // Flags the IDs SoMUtil returns for the customer criteria.
        updateFullScanStatus(new ArrayList(SoMUtil.getInstance().getManagedComputerResourceIDs(eq("Resource", "CUSTOMER_ID", customerId))));
    }

    public static void resetInvClientScanStatus()
    {
        try {
            DataObject dobj = DataAccess.get("InvClientScanStatus", eq("InvClientScanStatus", "SCAN_STATUS", 4));
            for (Iterator it = dobj.getRows("InvClientScanStatus"); it.hasNext();) {
                Row row = (Row) it.next();
                // Rows whose SCAN_STATUS is 4 are set to SCAN_SUCCESS and written in one update;
                // doStartupHandling runs this at startup.
                row.set("SCAN_STATUS", InvStatusConstants.SCAN_SUCCESS);
                dobj.updateRow(row);
            }
            DataAccess.update(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot reset scan status", ex);
        }
    }

    public static void deleteScanError(Long resourceId)
    {
        delete(eq("InvScanErrorDetails", "RESOURCE_ID", resourceId));
    }

    public static boolean isCompDataPresentInQueue(Long resourceId, Long customerId)
    {
        // True when at least one queue row exists for the computer.
        return count("InvDataQueue", eq("InvDataQueue", "RESOURCE_ID", resourceId)) > 0;
    }

    public static void populateMetroAppScanStatus(Long resourceId, int status)
    {
        // One row per computer, replaced by a later call.
        upsert("InvMetroAppScanStatus", eq("InvMetroAppScanStatus", "RESOURCE_ID", resourceId), "RESOURCE_ID", resourceId, "STATUS", status);
    }

    public static Integer getMetroAppScanStatus(Long resourceId)
    {
        Object v = first("InvMetroAppScanStatus", eq("InvMetroAppScanStatus", "RESOURCE_ID", resourceId), "STATUS");
        // 0 when the computer has no row.
        return v == null ? 0 : ((Number) v).intValue();
    }

    public static boolean getMetroAppInstallStatus(long resourceId)
    {
        Integer status = getMetroAppScanStatus(resourceId);
        // True only when the stored status is 1.
        return status != null && status == 1;
    }

    public static void removeMetroAppScanStatus(Long resourceId)
    {
        delete(eq("InvMetroAppScanStatus", "RESOURCE_ID", resourceId));
    }

    public static void setSecurityScannedData(HttpServletRequest request, Long resourceId)
    {
        // Non-null columns of the computer's antivirus row; an empty map when there is none.
        request.setAttribute("securityInfo", rowMap(firstRow("InvAntivirusStatus", eq("InvAntivirusStatus", "COMPUTER_ID", resourceId))));
    }

    public static void updateOsPlatformDetails(HttpServletRequest request)
    {
        SoMUtil.updateOsPlatformDetails(request);
    }

    public static ArrayList getInvTaskSchedulerDetails(Long customerId, Long schedulerId)
    {
        // Distinct TASK_IDs of the customer's scheduler rows.
        return new ArrayList(values("InvScanScheduler", eq("InvScanScheduler", "CUSTOMER_ID", customerId), "TASK_ID"));
    }

    public static ArrayList getTaskIdsForSchName(String scheduleName)
    {
        // Matched by TASKNAME.
        return new ArrayList(values("TaskDetails", eq("TaskDetails", "TASKNAME", scheduleName), "TASK_ID"));
    }

    public static void cleanUpTaskDetails()
    {
        // Deletes the task rows whose STATUS is "COMPLETED".
        delete(eq("TaskDetails", "STATUS", "COMPLETED"));
    }

    public static long createSummaryGenTask(Long customerId)
    {
        // The current milliseconds serve as the task id and are stored under
        // SUMMARY_GEN_TASK_<customer>.
        long id = System.currentTimeMillis();
        updateInvParameter("SUMMARY_GEN_TASK_" + customerId, String.valueOf(id));
        return id;
    }

    /** Clears audit entries older than the retention days (AUDIT_RETENTION_DAYS, 90 by default). */
    public static void clearOldAuditEntry()
    {
        int days = getParamValue("AUDIT_RETENTION_DAYS");
        // getParamValue gives 0 for a missing or bad value, and 0 or less falls back to 90 days;
        // 30 deletes rows with AUDIT_TIME before now minus 2,592,000,000 ms.
        delete(new Criteria(Column.getColumn("InvAuditHistory", "AUDIT_TIME"), System.currentTimeMillis() - (days > 0 ? days : 90) * DAY, QueryConstants.LESS_THAN));
    }

    public static void clearOldAuditRel()
    {
        int days = getParamValue("AUDIT_RETENTION_DAYS");
        // Same retention rule applied to InvAuditHistoryRel.
        delete(new Criteria(Column.getColumn("InvAuditHistoryRel", "AUDIT_TIME"), System.currentTimeMillis() - (days > 0 ? days : 90) * DAY, QueryConstants.LESS_THAN));
    }

    public static void generateMetaDataForAllDomains(String type, Long customerId, boolean force)
    {
        // Stores the current time under META_DATA_<type>_<customer>.
        updateInvParameter("META_DATA_" + type + "_" + customerId, String.valueOf(System.currentTimeMillis()));
    }

    // ---- summary state -------------------------------------------------------------------

    public static void markCompleteSummaryAsNotUpToDate(Long resourceId, Long customerId)
    {
        // Sets "false" on each technician's existing row for the customer; missing rows are not
        // added.
        updateInvCustTechnicianParameter(customerId, "COMPLETE_SUMMARY_UPTODATE", "false");
    }

    public static void updateCompleteSummaryForTechnicians(List loginIds, Long customerId, String value)
    {
        for (Object loginId : loginIds) {
            // Adds or updates the row of each listed technician.
            addInvCustTechnicianParameter(customerId, (Long) loginId, "COMPLETE_SUMMARY_UPTODATE", value);
        }
    }

    public static boolean isInvSummaryUpToDate(boolean forTechnician, Long loginId, boolean complete, Long customerId)
    {
        Object v = first("InvCustTechParams", custTechKey(loginId, customerId, "COMPLETE_SUMMARY_UPTODATE"), "PARAM_VALUE");
        // String.valueOf turns a missing value into "null", so only a stored "false", exact case,
        // reads as not up to date.
        return !"false".equals(String.valueOf(v));
    }

    public static boolean isSummaryGenerationInProgress(boolean forTechnician, Long customerId)
    {
        // Only the exact text "true" means in progress.
        return "true".equals(getInvParameter("SUMMARY_GEN_IN_PROGRESS_" + customerId));
    }

    // ---- generic DB entries --------------------------------------------------------------

    public static boolean checkIfTableEmpty(String table, Criteria criteria, Column column)
    {
        // A failed read counts as 0 rows and so reads as empty.
        return count(table, criteria) == 0;
    }

    public static boolean checkNoOfTableRows(String table, Criteria criteria, Column column, int limit)
    {
        // True at limit or more rows; a limit of 0 or less is met by any count.
        return count(table, criteria) >= limit;
    }

    public static List getColumnValuesAsList(String table, String column)
    {
        // Distinct non-null values of the whole column.
        return values(table, null, column);
    }

    /** Sets the new values in the rows the keys name, as its callers pass them; false when no row is there. */
    public static boolean updateDBEntry(String table, Hashtable newValues, Hashtable keys)
    {
        try {
            Criteria c = null;
            for (Object key : keys.keySet()) {
                // Keys combine with and, each as column equals value.
                c = and(c, eq(table, (String) key, keys.get(key)));
            }
            DataObject dobj = DataAccess.get(table, c);
            if (dobj.isEmpty()) {
                // No matching row means nothing was updated, reported as false.
                return false;
            }
            // Every matching row gets all the new values, and one update writes them.
            for (Iterator it = dobj.getRows(table); it.hasNext();) {
                Row row = (Row) it.next();
                for (Object col : newValues.keySet()) {
                    row.set((String) col, newValues.get(col));
                }
                dobj.updateRow(row);
            }
            DataAccess.update(dobj);
            return true;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot update " + table, ex);
            return false;
        }
    }

    /** Deletes the rows of the table that the list names: each entry holds a CRITERIA and the CONDITION ("and"/"or") joining it to those before. */
    public static void deleteDBEntry(String table, ArrayList criteriaList)
    {
        Criteria c = null;
        for (Object o : criteriaList) {
            Properties entry = (Properties) o;
            Criteria next = (Criteria) entry.get("CRITERIA");
            // Folds left to right: A, then B with "or", then C with "and" give (A or B) and C; the
            // first entry's CONDITION is not read, and any condition other than "or" means and.
            c = c == null ? next : "or".equalsIgnoreCase(entry.getProperty("CONDITION")) ? c.or(next) : c.and(next);
        }
        delete(c);
    }

    public static HashMap<String, String> getRequestParamsMapFromQueryString(HttpServletRequest request)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        String query = request.getQueryString();
        if (query != null) {
            for (String pair : query.split("&")) {
                // Splits on & and then on the first =: "a=1&b&c=x=y" gives a=1, b="" and c="x=y";
                // a repeated name keeps its last value.
                String[] kv = pair.split("=", 2);
                try {
                    map.put(java.net.URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (Exception ex) {
                    map.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
            }
        }
        return map;
    }

    public static int getTimeInterval(String from, String to)
    {
        // Whole days between two millisecond times given as text, truncated toward zero: from "0"
        // to "129600000" (1.5 days) gives 1; non-numeric text throws NumberFormatException.
        return (int) ((Long.parseLong(to) - Long.parseLong(from)) / DAY);
    }

    public static Integer getOSLangIdFromAbbrv(String abbreviation)
    {
        // Null when the abbreviation is unknown.
        Object v = first("InvOSLanguage", eq("InvOSLanguage", "ABBREVIATION", abbreviation), "LANGUAGE_ID");
        return v == null ? null : ((Number) v).intValue();
    }

    // ---- sorting -------------------------------------------------------------------------

    private static List sortBy(List list, String key)
    {
        List sorted = new ArrayList(list);
        // Sorts a copy, leaving the input alone; maps compare by the key's value and other
        // elements by themselves, as lower-case text with null as "". List.sort is stable, so
        // "beta", "Alpha", null give null, "Alpha", "beta".
        sorted.sort(Comparator.comparing(o -> {
            Object v = o instanceof Map ? ((Map) o).get(key) : o;
            return v == null ? "" : v.toString().toLowerCase();
        }));
        return sorted;
    }

    public static List sortBranchOfficeList(List list)
    {
        // Sorted by BRANCH_OFFICE_NAME, case-insensitively.
        return sortBy(list, "BRANCH_OFFICE_NAME");
    }

    public static List sortComputerTypesList(List list)
    {
        return sortBy(list, "SYSTEM_TYPE");
    }

    public static List sortCustomGroupList(List list)
    {
        return sortBy(list, "NAME");
    }

    public static List sortExcludedDomainList(List list)
    {
        return sortBy(list, "NAME");
    }

    public static List sortManufacturerList(List list)
    {
        return sortBy(list, "MANUFACTURER_NAME");
    }

    // ---- rows of the scanned data ----------------------------------------------------------

    /**
     * The new hardware row of a scan in the XML form, named as the scan found it and written, so
     * that its HW_ID is known to the components the scan adds next; null for a nameless one.
     */
    public static Row getInvHWRow(Row row, String name, Integer type, Long customerId) throws SyMException
    {
        if (name == null) {
            // A nameless hardware gives null and nothing is written.
            return null;
        }
        row.set("CUSTOMER_ID", customerId);
        row.set("HW_NAME", name);
        row.set("COMPONENT_TYPE", type);
        row.set("DETECTED_TIME", System.currentTimeMillis());
        try {
            DataObject dobj = new WritableDataObject();
            dobj.addRow(row);
            // Adds the row alone and returns the InvHW row of the DataObject that add gives back.
            return DataAccess.add(dobj).getFirstRow("InvHW");
        } catch (DataAccessException ex) {
            // A write failure reaches the caller as a SyMException.
            throw new SyMException(1001, ex);
        }
    }

    /**
     * The new software row of a scan in the XML form, named as the scan found it (an uninstall
     * string running msiexec.exe marks it an uninstallable MSI) and written with its managed
     * software row; null when it cannot be written.
     */
    public static Row getInvSWRow(Row row, String name, String version, String uninstallString, Long customerId, String editionType)
    {
        // Case-insensitive: "MsiExec.exe /X..." marks an MSI, uninstallable "Yes"; any other
        // string, or none, gives "No" and "EXE".
        boolean msi = uninstallString != null && uninstallString.toLowerCase().contains("msiexec.exe");
        row.set("CUSTOMER_ID", customerId);
        row.set("SOFTWARE_NAME", name);
        // The display name starts equal to the scanned name.
        row.set("DISPLAY_NAME", name);
        row.set("SOFTWARE_VERSION", version);
        row.set("EDITION_TYPE", editionType);
        row.set("IS_UNINSTALLABLE", msi ? "Yes" : "No");
        row.set("INSTALLED_FORMAT", msi ? "MSI" : "EXE");
        row.set("DETECTED_TIME", System.currentTimeMillis());
        Row managed = new Row("InvManagedSW");
        // The managed row copies the value the software row holds in SOFTWARE_ID into both its
        // columns.
        managed.set("SOFTWARE_ID", row.get("SOFTWARE_ID"));
        managed.set("MANAGED_SW_ID", row.get("SOFTWARE_ID"));
        try {
            DataObject dobj = new WritableDataObject();
            dobj.addRow(row);
            dobj.addRow(managed);
            // Both rows are added in one call; a failure is logged and gives null.
            return DataAccess.add(dobj).getFirstRow("InvSW");
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Cannot add software " + name + " " + version, ex);
            return null;
        }
    }

    /** The software row of an installed software row. */
    public static Row getInvSWRow(Row installedRow)
    {
        // Null when no software row has the installed row's SOFTWARE_ID.
        return getSWRowByID((Long) installedRow.get("SOFTWARE_ID"));
    }

    public static Row getInvDeviceRow(Row row, String name, Long customerId)
    {
        // Delegates to InventoryDataHandler.
        return InventoryDataHandler.getDeviceRow(row, name, customerId);
    }

    /** Inventory data of the class on the computer, with the users each component belongs to. */
    public static DataObject getUserInventoryDataInDB(String computerName, Long resourceId, int classId, Long customerId, Boolean userData, ArrayList sids)
    {
        // A null table name is the only early exit here, and class 1 is not remapped to
        // InvComputerOSRel.
        String table = getTableName(classId);
        if (table == null) {
            return null;
        }
        SelectQuery query = inventoryQuery(classId, table, resourceId);
        if (query == null) {
            return get(table, eq(table, "COMPUTER_ID", resourceId));
        }
        // Adds the hardware user relation as a left join from InvComponent.
        query.addJoin(new Join("InvComponent", "InvHWInstalledToUserRel", new String[]{"COMPONENT_ID"}, new String[]{"HW_INSTALLED_ID"}, Join.LEFT_JOIN));
        return get(query);
    }

    private static Criteria removedKey(String hwName, Object type, String domain, long resourceId, Long customerId, Long loginId)
    {
        // HW_TYPE is compared as text, so the int of getInvRemovedHWRowByID and the String of
        // checkRowExists build the same key: 5 and "5" match alike.
        return eq("InvCustTechRemovedHW", "HW_NAME", hwName).and(eq("InvCustTechRemovedHW", "HW_TYPE", String.valueOf(type)))
                .and(eq("InvCustTechRemovedHW", "DOMAIN_NETBIOS_NAME", domain)).and(eq("InvCustTechRemovedHW", "RESOURCE_ID", resourceId))
                .and(eq("InvCustTechRemovedHW", "CUSTOMER_ID", customerId)).and(eq("InvCustTechRemovedHW", "TECH_ID", loginId));
    }

    /** The removed-hardware row already recorded for the technician, or null. */
    public static Row getInvRemovedHWRowByID(String hwName, int type, String domain, long resourceId, Long customerId, Long loginId)
    {
        // Reads the table with the same six-column key checkRowExists uses in memory.
        return firstRow("InvCustTechRemovedHW", removedKey(hwName, type, domain, resourceId, customerId, loginId));
    }

    /** Whether the data object already holds that removed-hardware row. */
    public static boolean checkRowExists(DataObject dobj, String hwName, String type, String domain, long resourceId, Long customerId, Long loginId)
    {
        try {
            // Searches the given DataObject in memory, with no database read; any error counts as
            // absent.
            return dobj.getRow("InvCustTechRemovedHW", removedKey(hwName, type, domain, resourceId, customerId, loginId)) != null;
        } catch (Exception ex) {
            return false;
        }
    }

    public static Long getCustomerIDForRemoteOffice(Long branchId, DataObject branchDO)
    {
        try {
            // In-memory lookup in branchDO; null when not found or on error.
            Row row = branchDO.getRow("BranchOfficeDetails", eq("BranchOfficeDetails", "BRANCH_OFFICE_ID", branchId));
            return row == null ? null : (Long) row.get("CUSTOMER_ID");
        } catch (Exception ex) {
            return null;
        }
    }

    /** Marks the remote office's inventory summary as to be generated again. */
    public static void updateBranchOfficeModifiedDetails(Long branchId)
    {
        String list = getInvParameter("RO_MODIFIED_LIST");
        if (list == null || !java.util.Arrays.asList(list.split(",")).contains(String.valueOf(branchId))) {
            // Keeps each office once in the comma list RO_MODIFIED_LIST: "4,7" with 7 stays as is,
            // with 9 becomes "4,7,9"; a missing or empty list becomes "9".
            updateInvParameter("RO_MODIFIED_LIST", list == null || list.isEmpty() ? String.valueOf(branchId) : list + "," + branchId);
        }
    }

    /** The users logged on to the computer of the resource row, from the agent's last contact. */
    public static String getLoggedOnUsersFromDB(Row resourceRow)
    {
        // Null when the agent has no contact row or no users recorded.
        Object users = first("AgentContact", eq("AgentContact", "RESOURCE_ID", resourceRow.get("RESOURCE_ID")), "LOGGED_ON_USERS");
        return users == null ? null : users.toString();
    }

    /** Technicians of the resource's customer. */
    public static List<Long> getMSPTechnicianIDS(Long resourceId)
    {
        Long customerId = getCustomerIDFromResource(resourceId);
        // The customer is looked up first; distinct LOGIN_IDs mapped to that customer follow.
        return values("CustomerUserMapping", eq("CustomerUserMapping", "CUSTOMER_ID", customerId), "LOGIN_ID");
    }

    /** Technicians that manage only some computers and manage this one. */
    public static List<Long> getNonAdminTechIDS(Long resourceId)
    {
        // Distinct logins with a mapping to this computer.
        return values("UserResourceMapping", eq("UserResourceMapping", "RESOURCE_ID", resourceId), "LOGIN_ID");
    }

    public static Hashtable getSoftwareSummaryCount(Long loginId, Long customerId)
    {
        Hashtable table = new Hashtable();
        // Copies the summary counts into a Hashtable; every value is an int, so none is null.
        table.putAll(getSWSummaryCount(loginId, customerId));
        return table;
    }

    // ---- software licenses ---------------------------------------------------------------

    /** License of the software (InvLicenseToSWRel); 0 when it has none. */
    public static long getLicenseID(Long softwareId)
    {
        Object v = first("InvLicenseToSWRel", eq("InvLicenseToSWRel", "MANAGED_SW_ID", softwareId), "LICENSE_ID");
        // The software is matched by MANAGED_SW_ID.
        return v == null ? 0L : ((Number) v).longValue();
    }

    public static void updateLicenseToSWRelTable(Long softwareId, long licenseId)
    {
        // One licence relation per software, replaced by a later call.
        upsert("InvLicenseToSWRel", eq("InvLicenseToSWRel", "MANAGED_SW_ID", softwareId), "MANAGED_SW_ID", softwareId, "LICENSE_ID", licenseId);
    }

    /** Computers on which the software is installed. */
    public static int getSWInstalledCount(Long softwareId)
    {
        // Counts distinct computers, since values drops repeats: three installed rows on two
        // computers give 2.
        return values("InvSWInstalled", eq("InvSWInstalled", "SOFTWARE_ID", softwareId), "COMPUTER_ID").size();
    }

    /** Copies bought under the license (sum of its purchases). */
    public static int getTotalCopiesPurchased(long licenseId)
    {
        int total = 0;
        DataObject dobj = get("InvSWLicenseDetails", eq("InvSWLicenseDetails", "LICENSE_ID", licenseId));
        try {
            for (Iterator it = dobj.getRows("InvSWLicenseDetails"); it.hasNext();) {
                Object n = ((Row) it.next()).get("NO_OF_COPIES");
                // Null copies count as 0: purchases of 10, null and 5 give 15.
                total += n == null ? 0 : ((Number) n).intValue();
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read license " + licenseId, ex);
        }
        return total;
    }

    /** Latest expiry date of the license's purchases; 0 when none expires. */
    public static long getExpiryDate(long licenseId)
    {
        long latest = 0;
        for (Object v : values("InvSWLicenseDetails", eq("InvSWLicenseDetails", "LICENSE_ID", licenseId), "EXPIRY_DATE")) {
            // values drops nulls and the maximum starts at 0, so no dates gives 0; dates 100 and
            // 300 give 300.
            latest = Math.max(latest, ((Number) v).longValue());
        }
        return latest;
    }

    public static boolean isLicenseExpired(long expiryDate)
    {
        // 0 or less stands for no expiry and gives false; any date before now gives true.
        return expiryDate > 0 && expiryDate < System.currentTimeMillis();
    }

    /** Moves the license usage of the old group software to the new one with the new counts. */
    public static void updateLicenseUsageTable(Long oldSoftwareId, Long softwareId, int installedCount, int remainingCount, boolean expired)
    {
        if (!softwareId.equals(oldSoftwareId)) {
            // The old software's usage row is removed only when the software ID changed.
            delete(eq("InvSWLicenseUsage", "SOFTWARE_ID", oldSoftwareId));
        }
        // COMPLIANT_STATUS is 1 when remaining copies are 0 or more and the licence is not
        // expired, else 2: remaining −3 gives 2, as does remaining 4 with expired true.
        upsert("InvSWLicenseUsage", eq("InvSWLicenseUsage", "SOFTWARE_ID", softwareId), "SOFTWARE_ID", softwareId, "INSTALLED_COPIES", installedCount,
                "REMAINING_COPIES", remainingCount, "IS_LICENSE_EXPIRED", expired, "COMPLIANT_STATUS", remainingCount >= 0 && !expired ? 1 : 2);
    }

    public static boolean isTechSWSummaryPresent(Long softwareId)
    {
        // True when any technician summary row names the software.
        return count("InvTechSWSummary", eq("InvTechSWSummary", "SOFTWARE_ID", softwareId)) > 0;
    }

    /** Marks the software as licensed (commercial) or not. */
    public static void updateSWType(Long softwareId, boolean licensed)
    {
        // SW_TYPE 1 for licensed, 0 otherwise, set through upsert keyed by SOFTWARE_ID.
        upsert("InvSW", eq("InvSW", "SOFTWARE_ID", softwareId), "SW_TYPE", licensed ? 1 : 0);
    }

    /** Clears the automatic type assignment of the software (all software for null). */
    public static void resetSWUpdateType(Long softwareId)
    {
        try {
            // A null id reads every InvSW row; each gets UPDATE_TYPE 0 and one update writes them
            // all.
            DataObject dobj = DataAccess.get("InvSW", softwareId == null ? null : eq("InvSW", "SOFTWARE_ID", softwareId));
            for (Iterator it = dobj.getRows("InvSW"); it.hasNext();) {
                Row row = (Row) it.next();
                row.set("UPDATE_TYPE", 0);
                dobj.updateRow(row);
            }
            DataAccess.update(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot reset the software update type", ex);
        }
    }
}
