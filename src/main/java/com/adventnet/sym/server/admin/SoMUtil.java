/*
 * Reads and changes the computers and domains in the server's scope of management by building
 * persistence criteria and queries over Resource, ManagedComputer, Computer and related tables.
 * Most readers go through a few private helpers: criteria builders that treat a null part as no
 * filter, guarded reads that log a failure and answer null or an empty result, and counters that
 * turn those results into id lists or sizes. Customer filtering is either the customer id a caller
 * passes or the current customer, which many counts and the shared domain query look up on each
 * call. Most writers read the affected rows, change them in one DataObject and write it back. Some
 * then start a task or notify SoM listeners. Key-value settings live in SoMParams through
 * getSoMParameter and updateSoMParameter, and several list-valued settings are stored there as
 * comma-separated text.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.distributionserver.CSVImportUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.csvreader.CsvReader;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Scope of management: the computers and domains the server manages, their counts, the criteria
 * that select them, their installation and live status, and the SoM parameters kept in the
 * SoMParams table.
 */
public class SoMUtil
{
    /**
     * Named logger shared by the whole class; reads and writes that fail are logged here at
     * WARNING and then turned into null, zero or an empty result instead of an exception.
     */
    private static Logger logger = Logger.getLogger("SoMLogger");
    /**
     * Held instance for getInstance. The class keeps no other instance state, so the instance
     * methods only read and write the database.
     */
    private static SoMUtil somUtil = null;

    /** Managed status of a computer in scope. */
    public static final int MANAGED = 61;
    /** Installation status codes of the agent. */
    public static final int YET_TO_INSTALL = 21, INSTALLED = 22, UNINSTALLED = 23, INSTALL_IN_PROGRESS = 27,
            INSTALL_FAILED = 29, UNINSTALL_IN_PROGRESS = 28, UNINSTALL_FAILED = 31;
    /**
     * One day in milliseconds (86,400,000). Being a long, it makes fromDays * DAY in
     * getLastContactCriteria multiply in long arithmetic, so large day counts do not overflow int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static SoMUtil getInstance()
    {
        if (somUtil == null) {
            somUtil = new SoMUtil();
        }
        return somUtil;
    }

    // ---- helpers -------------------------------------------------------------------------

    private static Criteria eq(String table, String col, Object value)
    {
        // Single equality criterion on a table column; with in and and, it builds most lookups of
        // the class.
        return new Criteria(Column.getColumn(table, col), value, QueryConstants.EQUAL);
    }

    /**
     * IN criterion matching any value of the array; callers turn their id lists into arrays with
     * toArray before calling.
     */
    private static Criteria in(String table, String col, Object[] values)
    {
        return new Criteria(Column.getColumn(table, col), values, QueryConstants.IN);
    }

    /**
     * Joins two optional criteria with AND, treating null as no filter: and(null, b) is b, and(a,
     * null) is a, and two nulls give null, which then reaches the query as no criterion. This lets
     * customer, domain and status parts be chained whether or not each one is set.
     */
    private static Criteria and(Criteria a, Criteria b)
    {
        return a == null ? b : (b == null ? a : a.and(b));
    }

    /**
     * Reads the matching rows of one table through the persistence service; any failure is logged
     * and turned into null, so callers must expect a null DataObject as well as an empty one.
     */
    private static DataObject get(String table, Criteria criteria)
    {
        try {
            return SyMUtil.getPersistence().get(table, criteria);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read " + table, ex);
            return null;
        }
    }

    /**
     * Value of one column in the first matching row, or null when the read failed, nothing matched
     * or the value could not be read; with several matches, whichever row comes first in the
     * result is used.
     */
    private static Object firstValue(String table, Criteria criteria, String col)
    {
        DataObject dobj = get(table, criteria);
        try {
            return (dobj == null || dobj.isEmpty()) ? null : dobj.getFirstValue(table, col);
        } catch (Exception ex) {
            return null;
        }
    }

    /** Select query on Resource joined with ManagedComputer, holding every column. */
    private static SelectQuery computerQuery(Criteria criteria)
    {
        // Resource is the base table. The inner join keeps only resources that have a
        // ManagedComputer row, whatever their managed or installation status, and the left join
        // keeps such computers even when they have no Computer row yet.
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        // Selecting every column gives full Resource, ManagedComputer and Computer rows, which
        // getResourceHashMap and the id helpers read by table name.
        query.addSelectColumn(Column.getColumn(null, "*"));
        query.setCriteria(criteria);
        return query;
    }

    /**
     * Runs computerQuery with the given criteria; null criteria select every resource that has a
     * ManagedComputer row, and a failed read is logged and answered with null.
     */
    private static DataObject computers(Criteria criteria)
    {
        try {
            return SyMUtil.getPersistence().get(computerQuery(criteria));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read computers", ex);
            return null;
        }
    }

    /**
     * Shortcut for ids read from the RESOURCE_ID column of the table.
     */
    private static List<Long> ids(DataObject dobj, String table)
    {
        return ids(dobj, table, "RESOURCE_ID");
    }

    /**
     * Collects the column of every row of the table in result order, cast to Long. A null
     * DataObject gives an empty list; a failure part way, such as a value that is not a Long, is
     * logged and the ids read until then are returned.
     */
    private static List<Long> ids(DataObject dobj, String table, String col)
    {
        List<Long> list = new ArrayList<Long>();
        try {
            if (dobj != null) {
                for (Iterator it = dobj.getRows(table); it.hasNext();) {
                    list.add((Long) ((Row) it.next()).get(col));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read ids", ex);
        }
        return list;
    }

    /**
     * Counts the rows of a table that match by reading them all; a failed read yields null, which
     * the overload below turns into 0.
     */
    private static int recordCount(String table, Criteria criteria)
    {
        return recordCount(get(table, criteria), table);
    }

    private static int recordCount(DataObject dobj, String table)
    {
        int n = 0;
        try {
            // Walks the row iterator only to count it. A null DataObject makes getRows throw,
            // which is caught and logged, so the count falls back to 0 instead of an error.
            for (Iterator it = dobj.getRows(table); it.hasNext(); it.next()) {
                n++;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot count " + table, ex);
        }
        return n;
    }

    /**
     * Counts the ManagedComputer rows in the computerQuery result; a failed read counts as 0.
     */
    private static int countComputers(Criteria criteria)
    {
        DataObject dobj = computers(criteria);
        return ids(dobj, "ManagedComputer").size();
    }

    /**
     * A null customer id means no customer filter, so callers that pass null count every
     * customer's rows.
     */
    private static Criteria customerCriteria(Long customerId)
    {
        return customerId == null ? null : eq("Resource", "CUSTOMER_ID", customerId);
    }

    private static Criteria domainCriteria(String domainName)
    {
        // Filters on the computer's NetBIOS domain in Resource; a null name adds no filter, which
        // is how callers ask for every domain.
        return domainName == null ? null : new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
    }

    private static Criteria currentCustomer()
    {
        // Filter on the customer that CustomerInfoUtil reports as current, looked up on every
        // call; if the lookup throws, the exception is dropped and null is returned, so the query
        // then covers all customers.
        try {
            return customerCriteria(CustomerInfoUtil.getInstance().getCustomerId());
        } catch (Exception ex) {
            return null;
        }
    }

    // ---- scope criteria ------------------------------------------------------------------

    /** Computers in the scope of management. */
    public Criteria getScopeCriteria()
    {
        // Keeps rows whose managed status is MANAGED (61). Computers in ManagedComputer with
        // another status fall outside it, which is what separates the managed counts from the
        // all-SoM counts below.
        return eq("ManagedComputer", "MANAGED_STATUS", MANAGED);
    }

    /**
     * Equality on the ManagedComputer installation status; callers pass one of the constants
     * above, such as INSTALLED (22).
     */
    public Criteria getInstallationStatusCriteria(int status)
    {
        return eq("ManagedComputer", "INSTALLATION_STATUS", status);
    }

    /** Agents whose last contact lies between fromDays and fromDays + spanDays ago (older than fromDays when spanDays is 0). */
    public Criteria getLastContactCriteria(int fromDays, int spanDays)
    {
        // The current time is read once so both bounds use the same instant.
        long now = System.currentTimeMillis();
        Column col = Column.getColumn("AgentContact", "LAST_CONTACT_TIME");
        // Older bound: contact at or before fromDays ago. For example fromDays 7 with spanDays 7
        // keeps contacts made at least 7 and less than 14 days ago, while fromDays 30 with
        // spanDays 0 keeps every contact 30 or more days old.
        Criteria older = new Criteria(col, now - fromDays * DAY, QueryConstants.LESS_EQUAL);
        if (spanDays == 0) {
            return older;
        }
        // The second bound is exclusive, so consecutive windows such as 0-7 and 7-14 do not share
        // an agent: a contact exactly 7 days old falls only in the second.
        return older.and(new Criteria(col, now - (fromDays + spanDays) * DAY, QueryConstants.GREATER_THAN));
    }

    /** Leaves out Mac computers (platform 2), as the Windows live tools list asks it to. */
    public Criteria getMacComputerCriteria()
    {
        // Usable only in queries that join the Computer table, as computerQuery does.
        return new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 2, QueryConstants.NOT_EQUAL);
    }

    public Criteria isServerCriteria(Column osColumn, Column serverColumn)
    {
        // A computer counts as a server when the flag column is true or its OS name contains
        // Server anywhere, with * as the pattern wildcard; an OS name such as Windows Server 2019
        // matches even with the flag false. The columns are passed in so the same test applies to
        // other tables that hold these two facts.
        return new Criteria(serverColumn, Boolean.TRUE, QueryConstants.EQUAL).or(new Criteria(osColumn, "*Server*", QueryConstants.LIKE, false));
    }

    public Criteria isNotServerCriteria(Column osColumn, Column serverColumn)
    {
        // Negates the whole OR of isServerCriteria, so both the flag test and the name test must
        // fail.
        return isServerCriteria(osColumn, serverColumn).negate();
    }

    private Criteria serverCriteria()
    {
        // Server test on the Computer table's OS_NAME and IS_SERVER_OS, used by the server counts;
        // queries that use it must join Computer.
        return isServerCriteria(Column.getColumn("Computer", "OS_NAME"), Column.getColumn("Computer", "IS_SERVER_OS"));
    }

    // ---- SoM parameters ------------------------------------------------------------------

    public static String getSoMParameter(String paramName)
    {
        // Reads PARAM_VALUE of the named row as text; null both when the parameter is missing and
        // when the read fails, so callers cannot tell the two apart.
        Object value = firstValue("SoMParams", eq("SoMParams", "PARAM_NAME", paramName), "PARAM_VALUE");
        return value == null ? null : value.toString();
    }

    public static void updateSoMParameter(String paramName, String paramValue)
    {
        try {
            // Upsert: reads the rows of that name through DataAccess, adds a new row when none
            // exists and otherwise changes the value of the first row. A failure is only logged,
            // so callers get no signal.
            DataObject dobj = DataAccess.get("SoMParams", eq("SoMParams", "PARAM_NAME", paramName));
            if (dobj.isEmpty()) {
                Row row = new Row("SoMParams");
                row.set("PARAM_NAME", paramName);
                row.set("PARAM_VALUE", paramValue);
                dobj.addRow(row);
                DataAccess.add(dobj);
            } else {
                Row row = dobj.getFirstRow("SoMParams");
                row.set("PARAM_VALUE", paramValue);
                dobj.updateRow(row);
                DataAccess.update(dobj);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot update SoM parameter " + paramName, ex);
        }
    }

    public static void deleteSoMParameter(String paramName)
    {
        try {
            // Deletes every row whose PARAM_NAME matches; failures are only logged.
            DataAccess.delete(eq("SoMParams", "PARAM_NAME", paramName));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot delete SoM parameter " + paramName, ex);
        }
    }

    public boolean isUserClosedMessage(String messageName)
    {
        // Looks up the parameter named after the message plus _CLOSED, such as SETUP_CLOSED for
        // SETUP; only the text true, in any letter case, counts as closed, and a missing parameter
        // counts as open.
        return "true".equalsIgnoreCase(getSoMParameter(messageName + "_CLOSED"));
    }

    public boolean isUserClosedMessage(String messageName, String userId)
    {
        // Per-user form of the same check: message X and user 5 read the parameter X_CLOSED_5.
        return "true".equalsIgnoreCase(getSoMParameter(messageName + "_CLOSED_" + userId));
    }

    /** SoM is defined once a domain or a computer has been added to the scope. */
    public boolean isSoMDefined()
    {
        // Any ManagedDomain row at all, of any customer, is enough; otherwise it falls back to the
        // current customer's computer count, so the answer is false only when both are empty.
        DataObject dobj = get("ManagedDomain", null);
        return (dobj != null && !dobj.isEmpty()) || getAllSoMComputersCount((String) null) > 0;
    }

    /**
     * The scope summary read by the usage tracking: "env-AD|adc-n|wgc-n|dd-n|sErr-n", the kind of
     * environment (AD, WG or Empty), the active directory and workgroup domains, all domains, and
     * the directory sync errors counted in the SoM parameters.
     */
    public static String getSoMPropertyForTracking() throws SyMException
    {
        SoMUtil som = getInstance();
        // AD domains and all domains both come from the shared domain query, so both are limited
        // to the current customer.
        int ad = som.getADManagedDomainNames().size();
        int all = som.getAllManagedDomainNames().size();
        int errors = 0;
        // Every SoM parameter whose name starts with AD_SYNC_ERROR holds an error count, and their
        // values are summed.
        DataObject dobj = get("SoMParams", new Criteria(Column.getColumn("SoMParams", "PARAM_NAME"), "AD_SYNC_ERROR*", QueryConstants.LIKE));
        try {
            for (Iterator it = dobj.getRows("SoMParams"); it.hasNext();) {
                // A value that is not a whole number throws, which ends the loop in the catch
                // below with the sum reached so far; a failed read (null DataObject) leaves the
                // sum at 0.
                errors += Integer.parseInt(String.valueOf(((Row) it.next()).get("PARAM_VALUE")).trim());
            }
        } catch (Exception ex) {
            logger.log(Level.FINE, "Cannot count sync errors", ex);
        }
        // Example: 3 managed domains of which 2 are AD, and sync error parameters 1 and 4, give
        // env-AD|adc-2|wgc-1|dd-3|sErr-5. With no domains env is Empty, and with domains but none
        // AD it is WG. Workgroup domains are taken as all minus AD rather than counted.
        String env = all == 0 ? "Empty" : (ad > 0 ? "AD" : "WG");
        return "env-" + env + "|adc-" + ad + "|wgc-" + (all - ad) + "|dd-" + all + "|sErr-" + errors;
    }

    /** The scope summary last written by the SoM properties task (SyM parameter SoMSummary). */
    public String getSoMTrackingSummary()
    {
        // Reads the SyM parameter, not a SoMParams row; null while nothing has stored it.
        return SyMUtil.getSyMParameter("SoMSummary");
    }

    /** Writes the SoM summary to conf/som.props under the server home. */
    public static void writeSoMPropsInFile()
    {
        Properties props = new Properties();
        try {
            // If counting the scope fails, the exception is logged and the file is still written,
            // only without the som key.
            props.setProperty("som", getSoMPropertyForTracking());
        } catch (SyMException ex) {
            logger.log(Level.WARNING, "Cannot count the scope", ex);
        }
        // The path is conf/som.props under the server.home system property, or under the working
        // directory when that property is unset; the file is replaced on every write, and the conf
        // folder must already exist for the stream to open.
        File file = new File(System.getProperty("server.home", "."), "conf" + File.separator + "som.props");
        // The stream is closed even when store fails; write failures are only logged.
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot write SoM properties", ex);
        }
    }

    // ---- counts --------------------------------------------------------------------------

    /** Managed computers of a domain (a String), or all of them (null); a Boolean asks to leave the servers out. */
    public int getManagedComputersCount(Object domainOrServerFlag) throws SyMException
    {
        if (domainOrServerFlag instanceof Boolean) {
            // A Boolean argument goes to the boolean overload; any other argument is cast to
            // String, so a value of another type throws ClassCastException rather than being
            // ignored.
            return getManagedComputersCount(((Boolean) domainOrServerFlag).booleanValue());
        }
        return managedCount((String) domainOrServerFlag);
    }

    private int managedCount(String domainName)
    {
        // Managed computers of the current customer, of one domain or of every domain when
        // domainName is null.
        return countComputers(and(and(getScopeCriteria(), domainCriteria(domainName)), currentCustomer()));
    }

    public int getManagedComputersCount(boolean serverProperty) throws SyMException
    {
        // With true the servers are taken away: 50 managed computers of which 8 are servers give
        // 42. Both counts apply the scope and current-customer filters, so the subtraction stays
        // within one set.
        return serverProperty ? managedCount(null) - countComputers(and(and(getScopeCriteria(), serverCriteria()), currentCustomer())) : managedCount(null);
    }

    public int getManagedComputersCount(Long customerId, String domainName) throws SyMException
    {
        // Uses the customer passed in rather than the current one; a null customer counts every
        // customer's managed computers.
        return countComputers(and(and(getScopeCriteria(), domainCriteria(domainName)), customerCriteria(customerId)));
    }

    public int getManagedServersCount(String domainName)
    {
        // Managed servers of one domain, or of all with null; unlike the other managed counts, no
        // customer filter is added.
        return countComputers(and(and(getScopeCriteria(), domainCriteria(domainName)), serverCriteria()));
    }

    /**
     * Server count to check against the server licence. Spare computer licences are not set off
     * against servers, so the count is the managed servers themselves.
     */
    public int getComputerAdjustedServerCount(int serverCount)
    {
        // Only clamps a negative input to 0: -3 gives 0 and 12 gives 12.
        return Math.max(0, serverCount);
    }

    public int getAllSoMComputersCount(String domainName)
    {
        // Counts every computer with a ManagedComputer row of the current customer, in one domain
        // or all, whatever its managed status, since the scope criterion is not added.
        return countComputers(and(domainCriteria(domainName), currentCustomer()));
    }

    public int getAllSoMComputersCount(boolean serverProperty)
    {
        // With true the servers are taken away, both parts using the current customer and no scope
        // criterion: 120 computers with 15 servers give 105.
        return serverProperty ? getAllSoMComputersCount((String) null) - getAllSoMServersCount() : getAllSoMComputersCount((String) null);
    }

    public int getAllSoMServersCount()
    {
        // Servers among all computers with a ManagedComputer row, of any managed status, for the
        // current customer.
        return countComputers(and(serverCriteria(), currentCustomer()));
    }

    /** The number of computers selected to add (DCSelectedComputer) that the criteria keeps. */
    public int getSelectedComputersCount(Criteria criteria)
    {
        try {
            // Counts SELECTED_COMPUTER_ID values through the framework's record counter; any
            // failure is logged and read as 0.
            return com.me.devicemanagement.framework.server.util.DBUtil.getRecordCount("DCSelectedComputer", "SELECTED_COMPUTER_ID", criteria);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot count the selected computers", ex);
            return 0;
        }
    }

    public int getSOMTargetStatusCount(Integer installStatus, Integer managedStatus, String domainName) throws SyMException
    {
        // Shorthand with no office, customer, OS, login or group; the customer then falls back to
        // the current one.
        return getSOMTargetStatusCount(installStatus, managedStatus, domainName, null, null, null, null, null);
    }

    public int getSOMTargetStatusCount(Integer installStatus, Integer managedStatus, String domainName, Long branchId)
    {
        // Same count narrowed to one remote office.
        return getSOMTargetStatusCount(installStatus, managedStatus, domainName, branchId, null, null, null, null);
    }

    public int getSOMTargetStatusCount(Integer installStatus, Integer managedStatus, String domainName, Long branchId,
            Long customerId, String osName, Long loginId, Long groupId)
    {
        // A null customer id falls back to the current customer here, while the live-status
        // variant below treats null as every customer; the count is the size of the filtered id
        // list.
        return targetIds(customerId == null ? currentCustomer() : customerCriteria(customerId), installStatus, managedStatus, domainName,
                branchId, osName, loginId, groupId).size();
    }

    /** Computer count by installation status and live status (1 live, 2 down, 3 unknown). */
    public int getSoMTargetStatusCount(int installStatus, Integer managedStatus, String domainName, Long branchId,
            Long customerId, String osName, Long loginId, Long groupId, int liveStatus)
    {
        // Same filtering as targetIds, but a null customer id adds no customer filter at all.
        List<Long> list = targetIds(customerCriteria(customerId), installStatus, managedStatus, domainName, branchId, osName, loginId, groupId);
        // Ids of every resource whose ResourceLiveStatus row holds this status.
        List<Long> live = ids(get("ResourceLiveStatus", eq("ResourceLiveStatus", "STATUS", liveStatus)), "ResourceLiveStatus");
        // Intersection in memory: targets 101, 102 and 103 with live ids 102, 103 and 200 count 2.
        list.retainAll(live);
        return list.size();
    }

    private List<Long> targetIds(Criteria customer, Integer installStatus, Integer managedStatus, String domainName, Long branchId,
            String osName, Long loginId, Long groupId)
    {
        // The filters the database can apply go into one query: domain, customer, installation and
        // managed status, and an OS name part; each null argument adds nothing.
        Criteria c = and(domainCriteria(domainName), customer);
        if (installStatus != null) {
            c = and(c, getInstallationStatusCriteria(installStatus));
        }
        if (managedStatus != null) {
            c = and(c, eq("ManagedComputer", "MANAGED_STATUS", managedStatus));
        }
        if (osName != null) {
            // The OS name is matched anywhere in OS_NAME: osName Windows 10 becomes the pattern
            // *Windows 10*.
            c = and(c, new Criteria(Column.getColumn("Computer", "OS_NAME"), "*" + osName + "*", QueryConstants.LIKE, false));
        }
        // Remote office, custom group and technician scope are applied afterwards in memory by
        // intersecting id lists, each read with its own query.
        List<Long> list = ids(computers(c), "ManagedComputer");
        if (branchId != null) {
            list.retainAll(ids(get("BranchMemberResourceRel", eq("BranchMemberResourceRel", "BRANCH_OFFICE_ID", branchId)), "BranchMemberResourceRel"));
        }
        if (groupId != null) {
            // Group members are matched by the MEMBER_RESOURCE_ID of the group's relation rows.
            list.retainAll(ids(get("CustomGroupMemberRel", eq("CustomGroupMemberRel", "GROUP_RESOURCE_ID", groupId)), "CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
        }
        // The technician filter comes last and is skipped for a null login.
        retainTechScope(list, loginId);
        return list;
    }

    /** Keeps the computers of a technician's scope; a login that manages all computers keeps them all. */
    private static void retainTechScope(List<Long> list, Long loginId)
    {
        // The framework decides whether the login manages all computers; otherwise only the ids
        // mapped to that login in UserResourceMapping remain.
        if (loginId != null && !DMUserHandler.isUserManagingAllComputers(loginId)) {
            list.retainAll(ids(get("UserResourceMapping", eq("UserResourceMapping", "LOGIN_ID", loginId)), "UserResourceMapping"));
        }
    }

    public Properties getInstallStatusSummary(Long customerId, String domainName)
    {
        // Summary with no office, OS, technician or group filter and no live-status split.
        return getInstallStatusSummary(customerId, domainName, null, null, null, null, null);
    }

    public Properties getInstallStatusSummary(Long customerId, String domainName, Long branchId, String osName, Long loginId, Long groupId)
    {
        // Summary without a live-status split.
        return getInstallStatusSummary(customerId, domainName, branchId, osName, loginId, groupId, null);
    }

    public Properties getInstallStatusSummary(Long customerId, String domainName, Long branchId, String osName, Long loginId, Long groupId, Integer liveStatus)
    {
        Properties props = new Properties();
        // One count per installation status, in this order; each count runs targetIds again, so a
        // summary costs seven rounds of queries.
        int[] codes = {YET_TO_INSTALL, INSTALLED, UNINSTALLED, INSTALL_IN_PROGRESS, INSTALL_FAILED, UNINSTALL_IN_PROGRESS, UNINSTALL_FAILED};
        int total = 0;
        for (int code : codes) {
            // Without a live status, a null customer falls back to the current one; with one, a
            // null customer counts every customer, as the two count methods differ on that point.
            int n = liveStatus == null ? getSOMTargetStatusCount(code, null, domainName, branchId, customerId, osName, loginId, groupId)
                    : getSoMTargetStatusCount(code, null, domainName, branchId, customerId, osName, loginId, groupId, liveStatus);
            // Keys are the status codes as text, such as 22 for INSTALLED, and values are Integer
            // objects; Properties.getProperty answers null for values that are not String, so
            // callers must read them with get.
            props.put(String.valueOf(code), n);
            total += n;
        }
        // TOTAL sums the seven counts: 5 yet to install and 40 installed with the rest 0 give 45.
        props.put("TOTAL", total);
        return props;
    }

    public Properties getAgentVersionSummary(Integer managedStatus, int installStatus)
    {
        Properties props = new Properties();
        Criteria c = getInstallationStatusCriteria(installStatus);
        if (managedStatus != null) {
            c = c.and(eq("ManagedComputer", "MANAGED_STATUS", managedStatus));
        }
        // Reads ManagedComputer alone, with no join and no customer filter, selecting by
        // installation status and, when given, managed status.
        DataObject dobj = get("ManagedComputer", c);
        try {
            for (Iterator it = dobj.getRows("ManagedComputer"); it.hasNext();) {
                Object version = ((Row) it.next()).get("AGENT_VERSION");
                // A computer with no stored version is counted under --.
                String key = version == null ? "--" : version.toString();
                // Counts per version: rows holding 11.1, 11.1 and no version give 11.1=2 and --=1,
                // as Integer values; a null or failed read leaves the summary empty.
                props.put(key, (Integer) props.getOrDefault(key, 0) + 1);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read agent versions", ex);
        }
        return props;
    }

    public int getAgentVersionCount(int installStatus, Integer managedStatus, String agentVersion) throws SyMException
    {
        // Computers of that installation status running the given agent version, over all
        // customers, optionally narrowed to a managed status.
        Criteria c = and(getInstallationStatusCriteria(installStatus), eq("ManagedComputer", "AGENT_VERSION", agentVersion));
        return countComputers(managedStatus == null ? c : c.and(eq("ManagedComputer", "MANAGED_STATUS", managedStatus)));
    }

    /**
     * Computers of ComputerToDeviceMapping whose device is compared with none by the comparator
     * given (QueryConstants.EQUAL: computers not enrolled as devices; NOT_EQUAL: enrolled ones).
     */
    public int getComputerToDeviceCount(int comparison)
    {
        // The given operator compares DEVICE_ID with null; the count is of ComputerToDeviceMapping
        // rows, with no customer filter.
        return recordCount("ComputerToDeviceMapping", new Criteria(Column.getColumn("ComputerToDeviceMapping", "DEVICE_ID"), null, comparison));
    }

    public int getUnifiedMCAndImgDeploymentCount()
    {
        // Adds the current customer's managed computers to every ImageDeploymentDetails row; the
        // second part has no customer filter.
        return managedCount(null) + recordCount("ImageDeploymentDetails", null);
    }

    /** The computers of the selection table (by name and domain) that are known as servers. */
    public int getNoOfServersFromTable(String tableName)
    {
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        // The selection table must have COMPUTER_NAME and CONTAINER_NAME columns, matched to the
        // name and NetBIOS domain of Resource.
        query.addJoin(new Join(tableName, "Resource", new String[]{"COMPUTER_NAME", "CONTAINER_NAME"}, new String[]{"NAME", "DOMAIN_NETBIOS_NAME"}, Join.INNER_JOIN));
        // The inner join to Computer drops selections with no Computer row, so only computers with
        // OS details can count as servers.
        query.addJoin(new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn(tableName, "*"));
        query.setCriteria(serverCriteria());
        try {
            // Counts the selection table's rows in the result; any failure gives 0.
            return recordCount(SyMUtil.getPersistence().get(query), tableName);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot count the servers of " + tableName, ex);
            return 0;
        }
    }

    /** Counts the server computers among the comma separated computer names. */
    public int getNoOfServersFromComputerList(String computerList)
    {
        // Null, empty or blank text counts no servers and runs no query.
        if (computerList == null || computerList.trim().isEmpty()) {
            return 0;
        }
        // Names are split on commas without trimming, so PC1, PC2 looks up the second name with
        // its leading space. Only computers with a ManagedComputer row are counted, of any
        // customer or managed status.
        Criteria c = new Criteria(Column.getColumn("Resource", "NAME"), computerList.split(","), QueryConstants.IN, false);
        return countComputers(c.and(serverCriteria()));
    }

    /** How many of the computers belong to a remote office. */
    public int getWANComputerCount(List resourceIds)
    {
        // No ids means no query and a count of 0.
        if (resourceIds == null || resourceIds.isEmpty()) {
            return 0;
        }
        // Counts the BranchMemberResourceRel rows of these ids, whatever their office.
        return recordCount("BranchMemberResourceRel", in("BranchMemberResourceRel", "RESOURCE_ID", resourceIds.toArray()));
    }

    /** How many of the computers (ids as text) already belong to the remote office. */
    public static int getSameTargetBranchComputerCount(String[] resourceIds, Long branchId)
    {
        Long[] ids = new Long[resourceIds.length];
        for (int i = 0; i < ids.length; i++) {
            // Each id is trimmed and parsed, so text such as " 15 " is accepted; text that is not
            // a number throws NumberFormatException to the caller.
            ids[i] = Long.valueOf(resourceIds[i].trim());
        }
        // Counts membership rows that match both an id of the list and the given office.
        return recordCount("BranchMemberResourceRel", in("BranchMemberResourceRel", "RESOURCE_ID", ids).and(eq("BranchMemberResourceRel", "BRANCH_OFFICE_ID", branchId)));
    }

    /** Installation summary of the scope page as JSON text: counts by installation status. */
    public String getSoMpageInstallSummaryCount(Long loginId, Long customerId)
    {
        JSONObject json = new JSONObject();
        // A null customer falls back to the current customer and a null login skips the technician
        // filter; every domain, office, OS and group is included.
        Properties summary = getInstallStatusSummary(customerId, null, null, null, loginId, null);
        for (Object key : summary.keySet()) {
            // Copies each key, such as 22 or TOTAL, with its Integer count.
            json.put(String.valueOf(key), summary.get(key));
        }
        return json.toString();
    }

    // ---- computers -----------------------------------------------------------------------

    public static String getComputerName(Long resourceId)
    {
        // Null when the resource is unknown or the read fails.
        Object name = firstValue("Resource", eq("Resource", "RESOURCE_ID", resourceId), "NAME");
        return name == null ? null : name.toString();
    }

    public HashMap getResourceHashMap(Long resourceId)
    {
        HashMap map = new HashMap();
        // Only resources with a ManagedComputer row are found, since this goes through
        // computerQuery.
        DataObject dobj = computers(eq("Resource", "RESOURCE_ID", resourceId));
        try {
            if (dobj != null && !dobj.isEmpty()) {
                // Rows are merged in the order Computer, ManagedComputer, Resource, so for a
                // column name present in more than one table the Resource value is kept; null
                // values are skipped.
                for (String table : new String[]{"Computer", "ManagedComputer", "Resource"}) {
                    Row row = dobj.getFirstRow(table);
                    // The join to Computer is a left join, so a computer may lack that row; its
                    // ManagedComputer and Resource columns are still taken when getFirstRow
                    // answers null.
                    if (row != null) {
                        for (Object col : row.getColumns()) {
                            if (row.get((String) col) != null) {
                                map.put(col, row.get((String) col));
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read resource " + resourceId, ex);
        }
        return map;
    }

    public Properties getComputerRowAsProp(Long resourceId)
    {
        Properties props = new Properties();
        // Same entries as getResourceHashMap; the values keep their types, so they are read with
        // get rather than getProperty.
        props.putAll(getResourceHashMap(resourceId));
        return props;
    }

    public DataObject getComputerInfoFromDB1(Long resourceId)
    {
        // Resource, ManagedComputer and Computer rows of one computer; null when the read fails,
        // and empty when the resource has no ManagedComputer row.
        return computers(eq("Resource", "RESOURCE_ID", resourceId));
    }

    public DataObject getSoMComputerInfoFromDB(long resourceId)
    {
        // Same as getComputerInfoFromDB1, for a primitive id.
        return computers(eq("Resource", "RESOURCE_ID", resourceId));
    }

    public DataObject getManagedComputer(Long resourceId)
    {
        // The ManagedComputer row whatever its managed status, with no join.
        return get("ManagedComputer", eq("ManagedComputer", "RESOURCE_ID", resourceId));
    }

    public DataObject getManagedComputerDO(Criteria criteria)
    {
        // Managed computers matching the extra criteria; null criteria give every managed computer
        // of every customer.
        return computers(and(getScopeCriteria(), criteria));
    }

    /** ManagedComputer rows with those of the joined table, matching the criteria. */
    public DataObject getManagedComputerDO(Join join, Criteria criteria)
    {
        try {
            // Starts from ManagedComputer joined to Resource, so the caller's join must attach to
            // one of these two tables. No scope or customer criterion is added; the caller's
            // criteria decide everything.
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(join);
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.setCriteria(criteria);
            return SyMUtil.getPersistence().get(query);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read managed computers", ex);
            return null;
        }
    }

    public DataObject getManagedComputers()
    {
        // Every managed computer, with no customer filter.
        return computers(getScopeCriteria());
    }

    public DataObject getManagedComputers(Criteria criteria)
    {
        // Managed computers narrowed by the caller's criteria, null meaning no extra filter.
        return computers(and(getScopeCriteria(), criteria));
    }

    /** Limits the query to the computers the technician manages (UserResourceMapping). */
    public SelectQuery getQueryJoiningUserResource(SelectQuery query, Long loginId)
    {
        // The query must already contain the Resource table for the join to attach. It is changed
        // in place and returned, and a null login leaves it unchanged.
        if (loginId != null) {
            query.addJoin(new Join("Resource", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // The login criterion is ANDed onto whatever criteria the query already has.
            query.setCriteria(and(query.getCriteria(), eq("UserResourceMapping", "LOGIN_ID", loginId)));
        }
        return query;
    }

    public DataObject getAllSoMComputer(Criteria criteria)
    {
        // No scope criterion: any computer with a ManagedComputer row that matches.
        return computers(criteria);
    }

    /** The computer's OS name (osName) and whether it is a server OS (isServerOs). */
    public HashMap<String, String> getOSDetailfromComputer(Long resourceId)
    {
        // The map stays empty when the computer has no Computer row or the read fails.
        HashMap<String, String> map = new HashMap<String, String>();
        DataObject dobj = get("Computer", eq("Computer", "RESOURCE_ID", resourceId));
        try {
            if (dobj != null && !dobj.isEmpty()) {
                Row row = dobj.getFirstRow("Computer");
                map.put("osName", (String) row.get("OS_NAME"));
                // String.valueOf turns a missing value into the text null, so these three entries
                // hold null as text rather than being absent; the OS name is stored as it is.
                map.put("isServerOs", String.valueOf(row.get("IS_SERVER_OS")));
                map.put("osPlatform", String.valueOf(row.get("OS_PLATFORM")));
                map.put("osFamilyId", String.valueOf(row.get("OSFAMILY_ID")));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read OS details", ex);
        }
        return map;
    }

    private static Criteria nameCriteria(String name, String domain, Long customerId)
    {
        // Name match on Resource, narrowed to the domain and the customer only when they are not
        // null.
        Criteria c = new Criteria(Column.getColumn("Resource", "NAME"), name, QueryConstants.EQUAL, false);
        return and(and(c, domainCriteria(domain)), customerCriteria(customerId));
    }

    public static Long getResourceID(String name, String domain, Long customerId, int resourceType)
    {
        // First RESOURCE_ID with that name, domain, customer and resource type, or null. With a
        // null domain or customer, a name present in several domains or customers gives whichever
        // row comes first.
        Object id = firstValue("Resource", nameCriteria(name, domain, customerId).and(eq("Resource", "RESOURCE_TYPE", resourceType)), "RESOURCE_ID");
        return (Long) id;
    }

    /** The computer's resource id, as its callers name it: domain first, then computer name. */
    public Long getResourceIDForComputer(String domain, String name, Long customerId) throws SyMException
    {
        // Type 1 is the resource type populateSoMComputerFromSelectComputer gives the computers it
        // adds.
        return getResourceID(name, domain, customerId, 1);
    }

    public Long getComputerResourceId(String name, String domain, Long customerId)
    {
        // Only resources with a ManagedComputer row, of any managed status; the first match wins
        // when several exist.
        List<Long> list = ids(computers(nameCriteria(name, domain, customerId)), "ManagedComputer");
        return list.isEmpty() ? null : list.get(0);
    }

    public Long getManagedCompResourceId(String name, String domain, Long customerId)
    {
        // Same lookup, limited to computers whose managed status is MANAGED.
        List<Long> list = ids(computers(nameCriteria(name, domain, customerId).and(getScopeCriteria())), "ManagedComputer");
        return list.isEmpty() ? null : list.get(0);
    }

    public Long getResourceIDForDomain(String domain, Long customerId)
    {
        // A domain is looked up as a resource named after the domain, with no domain filter and
        // type 5.
        return getResourceID(domain, null, customerId, 5);
    }

    public String getComputerGUID(String name, String domain, Long customerId)
    {
        // Two reads: the computer's id, then the GUID of its ManagedComputer row; null when either
        // is missing.
        Long id = getComputerResourceId(name, domain, customerId);
        Object guid = id == null ? null : firstValue("ManagedComputer", eq("ManagedComputer", "RESOURCE_ID", id), "GUID");
        return guid == null ? null : guid.toString();
    }

    public String getResourceIP(Long resourceId)
    {
        // IP_ADDRESS of the first ComputerNetworkInfo row of the resource; null when there is
        // none.
        Object ip = firstValue("ComputerNetworkInfo", eq("ComputerNetworkInfo", "RESOURCE_ID", resourceId), "IP_ADDRESS");
        return ip == null ? null : ip.toString();
    }

    public String getDomainNameForResourceID(Long resourceId)
    {
        // NetBIOS domain stored on the Resource row; null when the resource is unknown.
        Object domain = firstValue("Resource", eq("Resource", "RESOURCE_ID", resourceId), "DOMAIN_NETBIOS_NAME");
        return domain == null ? null : domain.toString();
    }

    public String getNameSpaceForResourceID(Long resourceId)
    {
        // Answers the same value as getDomainNameForResourceID.
        return getDomainNameForResourceID(resourceId);
    }

    public boolean isManagedComputer(Long resourceId)
    {
        // True only for a computer whose ManagedComputer row is MANAGED; there is no customer
        // filter.
        return countComputers(eq("Resource", "RESOURCE_ID", resourceId).and(getScopeCriteria())) > 0;
    }

    public int getAgentInstallationStatus(Long resourceId)
    {
        Object status = firstValue("ManagedComputer", eq("ManagedComputer", "RESOURCE_ID", resourceId), "INSTALLATION_STATUS");
        // -1 stands for no ManagedComputer row or a failed read, distinct from every status
        // constant above.
        return status == null ? -1 : ((Number) status).intValue();
    }

    public String getAgentVersionForComputer(Long resourceId)
    {
        // Installed agent version as text; null when no row or no version is stored.
        Object version = firstValue("ManagedComputer", eq("ManagedComputer", "RESOURCE_ID", resourceId), "AGENT_VERSION");
        return version == null ? null : version.toString();
    }

    public String getTargetAgentVersionForResource(Long resourceId)
    {
        // Answers the build's agentversion product property whatever resource is passed.
        return SyMUtil.getProductProperty("agentversion");
    }

    /** The distinct agent versions of the computers with the installation (and managed) status. */
    public List getAgentVersion(Integer managedStatus, int installStatus)
    {
        // Reads ManagedComputer alone, as getAgentVersionSummary does, with no customer filter.
        Criteria c = getInstallationStatusCriteria(installStatus);
        if (managedStatus != null) {
            c = c.and(eq("ManagedComputer", "MANAGED_STATUS", managedStatus));
        }
        List versions = new ArrayList();
        DataObject dobj = get("ManagedComputer", c);
        try {
            for (Iterator it = dobj.getRows("ManagedComputer"); it.hasNext();) {
                Object v = ((Row) it.next()).get("AGENT_VERSION");
                String version = v == null ? "--" : v.toString();
                // Each version is listed once, in the order first met, with -- for computers that
                // have none.
                if (!versions.contains(version)) {
                    versions.add(version);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read agent versions", ex);
        }
        return versions;
    }

    public String getInstallationInProgress(Long resourceId)
    {
        // Answers text rather than a boolean; a computer with no row, status -1, answers false.
        return getAgentInstallationStatus(resourceId) == INSTALL_IN_PROGRESS ? "true" : "false";
    }

    public String getUninstallationInProgress(Long resourceId)
    {
        // Same text answer for UNINSTALL_IN_PROGRESS.
        return getAgentInstallationStatus(resourceId) == UNINSTALL_IN_PROGRESS ? "true" : "false";
    }

    public int getManagedComputerLiveStatus(Long resourceId)
    {
        Object status = firstValue("ResourceLiveStatus", eq("ResourceLiveStatus", "RESOURCE_ID", resourceId), "STATUS");
        // A computer with no ResourceLiveStatus row, or an unreadable one, reports 3.
        return status == null ? 3 : ((Number) status).intValue();
    }

    public DataObject getAgentLastContactDO()
    {
        // Every AgentContact row; null when the read fails.
        return get("AgentContact", null);
    }

    public DataObject getAgentLastContactDO(Long resourceId)
    {
        // AgentContact rows of one computer; null when the read fails.
        return get("AgentContact", eq("AgentContact", "RESOURCE_ID", resourceId));
    }

    public String getAgentInstallRemarksForCodeFromDB(Integer errorCode)
    {
        // Remarks text stored for the installation error code; null for an unknown code.
        Object remarks = firstValue("AgentInstallErrorCodes", eq("AgentInstallErrorCodes", "ERROR_CODE", errorCode), "REMARKS");
        return remarks == null ? null : remarks.toString();
    }

    public static List<String> getAgentExcludeVersionList()
    {
        // Versions listed in the SoM parameter AGENT_EXCLUDE_VERSIONS.
        return splitParam("AGENT_EXCLUDE_VERSIONS");
    }

    public static List<String> getDSAgentExcludeVersionList()
    {
        // Versions listed in DS_AGENT_EXCLUDE_VERSIONS.
        return splitParam("DS_AGENT_EXCLUDE_VERSIONS");
    }

    private static List<String> splitParam(String name)
    {
        List<String> list = new ArrayList<String>();
        String value = getSoMParameter(name);
        if (value != null) {
            // Splits on commas, trims each entry and drops blank ones: 11.1, ,11.2 gives 11.1 and
            // 11.2; a missing parameter gives an empty list.
            for (String v : value.split(",")) {
                if (!v.trim().isEmpty()) {
                    list.add(v.trim());
                }
            }
        }
        return list;
    }

    public List getManagedComputerResourceIDs(Criteria criteria)
    {
        // Ids of managed computers matching the criteria, over all customers unless the criteria
        // say otherwise.
        return ids(computers(and(getScopeCriteria(), criteria)), "ManagedComputer");
    }

    public List getManagedComputerResourceIDsByTech(Long loginId, Long customerId) throws SyMException
    {
        // Unlike most counts, a null customer here means every customer, not the current one; the
        // technician filter is then applied in memory.
        List<Long> list = ids(computers(and(getScopeCriteria(), customerCriteria(customerId))), "ManagedComputer");
        retainTechScope(list, loginId);
        return list;
    }

    public List getSoMResourceIDs(Criteria criteria)
    {
        // No scope criterion, so computers of any managed status are returned.
        return ids(computers(criteria), "ManagedComputer");
    }

    public List getSoMComputerResourceIDs(Criteria criteria)
    {
        // Same as getSoMResourceIDs.
        return getSoMResourceIDs(criteria);
    }

    public List getDSServerResourceIDs(Criteria criteria)
    {
        // RESOURCE_ID values of the DisServerDetails rows that match.
        return ids(get("DisServerDetails", criteria), "DisServerDetails");
    }

    public List getBranchComputerResourceIDs(Long branchId, String domainName, int installStatus, Criteria criteria)
    {
        // Installation status, domain and the caller's criteria are applied in the query; no scope
        // or customer filter is added.
        List<Long> list = ids(computers(and(and(getInstallationStatusCriteria(installStatus), domainCriteria(domainName)), criteria)), "ManagedComputer");
        // Office membership is applied afterwards by intersecting with the office's member ids.
        list.retainAll(ids(get("BranchMemberResourceRel", eq("BranchMemberResourceRel", "BRANCH_OFFICE_ID", branchId)), "BranchMemberResourceRel"));
        return list;
    }

    public DataObject getBranchMemberComputerDO(Long branchId, Criteria criteria)
    {
        // Membership rows of the office, narrowed further by the caller's criteria when not null.
        return get("BranchMemberResourceRel", and(eq("BranchMemberResourceRel", "BRANCH_OFFICE_ID", branchId), criteria));
    }

    /** The computers (Resource, ManagedComputer and their office rows) of the list that are not in the office. */
    public DataObject getComputerNotInBranchDO(List resourceIds, Long branchId)
    {
        // resourceIds must not be null: toArray runs before the guarded read and would throw to
        // the caller.
        SelectQuery query = computerQuery(in("ManagedComputer", "RESOURCE_ID", resourceIds.toArray())
                .and(new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), branchId, QueryConstants.NOT_EQUAL)));
        // The inner join keeps only computers that have a membership row, and the criterion keeps
        // those rows whose office differs from branchId.
        query.addJoin(new Join("ManagedComputer", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        try {
            return SyMUtil.getPersistence().get(query);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read the computers not in office " + branchId, ex);
            return null;
        }
    }

    public String getRemoteOfficeName(Long resourceId)
    {
        // Two reads: the computer's office id, then that office's name; null when the computer has
        // no office or the office row is missing.
        Object branchId = firstValue("BranchMemberResourceRel", eq("BranchMemberResourceRel", "RESOURCE_ID", resourceId), "BRANCH_OFFICE_ID");
        Object name = branchId == null ? null : firstValue("BranchOfficeDetails", eq("BranchOfficeDetails", "BRANCH_OFFICE_ID", branchId), "BRANCH_OFFICE_NAME");
        return name == null ? null : name.toString();
    }

    /** The remote office of the computer, when it has a distribution server. */
    public DataObject getRemoteOfficeWithDSEnabled(long resourceId)
    {
        Object branchId = firstValue("BranchMemberResourceRel", eq("BranchMemberResourceRel", "RESOURCE_ID", resourceId), "BRANCH_OFFICE_ID");
        // The office is returned only when its HAS_MASTERAGENT flag is true, giving an empty
        // DataObject otherwise; null when the computer is in no office.
        return branchId == null ? null : get("BranchOfficeDetails", eq("BranchOfficeDetails", "BRANCH_OFFICE_ID", branchId).and(eq("BranchOfficeDetails", "HAS_MASTERAGENT", true)));
    }

    public Hashtable<String, Hashtable<String, Long>> getCurrentScopeComputerNames(Criteria criteria)
    {
        Hashtable<String, Hashtable<String, Long>> result = new Hashtable<String, Hashtable<String, Long>>();
        // No scope criterion is added, so the caller's criteria decide which computers are listed.
        DataObject dobj = computers(criteria);
        try {
            for (Iterator it = dobj.getRows("Resource"); it.hasNext();) {
                Row row = (Row) it.next();
                // Domain and name keys are lower-cased: domain CORP, computer PC1, id 101 give
                // corp, then pc1, then 101. A missing domain becomes the key null, and a later
                // duplicate name in the same domain replaces the earlier id.
                String domain = String.valueOf(row.get("DOMAIN_NETBIOS_NAME")).toLowerCase();
                result.computeIfAbsent(domain, k -> new Hashtable<String, Long>()).put(String.valueOf(row.get("NAME")).toLowerCase(), (Long) row.get("RESOURCE_ID"));
            }
        } catch (Exception ex) {
            // A null or failing result leaves an empty or partial map.
            logger.log(Level.WARNING, "Cannot read scope computers", ex);
        }
        return result;
    }

    public Hashtable<String, Hashtable<String, Long>> getCurrentScopeComputerNames(Object criteria)
    {
        // Casts and delegates; an argument that is not a Criteria throws ClassCastException.
        return getCurrentScopeComputerNames((Criteria) criteria);
    }

    /** Keeps the resources of the list whose OS platform (1 Windows, 2 Mac, 3 Linux) is one of the given ones. */
    public ArrayList getresourceListForPlatForm(List resourceIds, Integer[] platforms)
    {
        ArrayList list = new ArrayList();
        // No ids answers an empty list without a query.
        if (resourceIds == null || resourceIds.isEmpty()) {
            return list;
        }
        // Both tests run on Computer in one query; a resource with no Computer row is dropped, and
        // ids come back in query order, not the order given.
        Criteria c = in("Computer", "RESOURCE_ID", resourceIds.toArray()).and(in("Computer", "OS_PLATFORM", platforms));
        list.addAll(ids(get("Computer", c), "Computer"));
        return list;
    }

    /** OS category from the OS name: 1 Windows, 2 Mac, 3 Linux. */
    public int getOScategory(String osName)
    {
        // Null is treated as empty text, which falls through to 1.
        String os = osName == null ? "" : osName.toLowerCase();
        // Mac is tested first, so any name containing mac or os x is 2, such as macOS 14; the
        // Linux names then give 3, such as Ubuntu 22.04; anything else, Windows included, is 1.
        if (os.contains("mac") || os.contains("os x")) {
            return 2;
        }
        if (os.contains("linux") || os.contains("ubuntu") || os.contains("centos") || os.contains("red hat") || os.contains("suse") || os.contains("debian") || os.contains("fedora")) {
            return 3;
        }
        return 1;
    }

    public Boolean isAllowedMAC(Properties props)
    {
        String mac = props.getProperty("MAC_ADDRESS");
        // MAC_ADDRESS must be six two-digit hex pairs joined by colons or hyphens; a missing key
        // answers false, and a null props throws.
        return mac != null && mac.matches("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}");
    }

    public boolean isContainsSPLChar(String value)
    {
        // Null counts as having no special character; only letters, digits, dot, underscore,
        // hyphen and space are allowed, so pc_01 passes and pc#1 does not.
        return value != null && !value.matches("[A-Za-z0-9._\\- ]*");
    }

    public boolean isManagedMacAddress(String macAddress, Long customerId)
    {
        Criteria c = new Criteria(Column.getColumn("MacAddressList", "MAC_ADDRESS"), macAddress, QueryConstants.EQUAL, false);
        // With a null customer a row of any customer counts; the MAC is compared with the stored
        // text as given.
        return recordCount("MacAddressList", and(c, customerId == null ? null : eq("MacAddressList", "CUSTOMER_ID", customerId))) > 0;
    }

    public boolean isDeployedMacAddress(String macAddress)
    {
        // True when the MAC is listed and marked deployed, for any customer.
        return recordCount("MacAddressList", new Criteria(Column.getColumn("MacAddressList", "MAC_ADDRESS"), macAddress, QueryConstants.EQUAL, false).and(eq("MacAddressList", "IS_DEPLOYED", true))) > 0;
    }

    /** Reads MAC addresses (one per line, first column) from a CSV file into MacAddressList. */
    public void uploadMacAddressCSV(String fileName, Boolean deployed)
    {
        try {
            // Every record is read, a header line included; a first column that is not a valid
            // MAC, such as a header, is skipped by isAllowedMAC.
            CsvReader reader = new CsvReader(fileName);
            DataObject dobj = DataAccess.constructDataObject();
            while (reader.readRecord()) {
                String mac = reader.get(0).trim();
                // A MAC already stored in MacAddressList for any customer is skipped.
                if (!mac.isEmpty() && isAllowedMAC(props("MAC_ADDRESS", mac)) && !isManagedMacAddress(mac, null)) {
                    Row row = new Row("MacAddressList");
                    row.set("MAC_ADDRESS", mac);
                    row.set("IS_DEPLOYED", deployed);
                    dobj.addRow(row);
                }
            }
            reader.close();
            // All accepted rows are written in one add after the whole file is read; any failure
            // is logged and not reported.
            DataAccess.add(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot upload MAC address file " + fileName, ex);
        }
    }

    private static Properties props(String key, Object value)
    {
        // Wraps a single value so isAllowedMAC can be reused for one MAC.
        Properties props = new Properties();
        props.put(key, value);
        return props;
    }

    public boolean checkDuplicateComputerInSoM(String name, String domain, Long customerId, Long resourceId)
    {
        // True when another resource id has this name and domain; a null resourceId makes any
        // match count as a duplicate.
        Long existing = getComputerResourceId(name, domain, customerId);
        return existing != null && !existing.equals(resourceId);
    }

    /** Resource, ManagedComputer and Computer rows of the managed computer, or null. */
    public DataObject checkForManagedComputerInfoInDB(Integer type, String name, String domain, Long customerId)
    {
        DataObject dobj = computers(nameCriteria(name, domain, customerId).and(eq("Resource", "RESOURCE_TYPE", type)).and(getScopeCriteria()));
        // Only MANAGED computers of that name, domain, customer and type; an empty or failed read
        // becomes null.
        return dobj == null || dobj.isEmpty() ? null : dobj;
    }

    public DataObject checkForSoMComputerInfoInDB(Integer type, String name, String domain, Long customerId)
    {
        // Same match without the scope criterion.
        return checkForSoMComputerInfoInDB(nameCriteria(name, domain, customerId).and(eq("Resource", "RESOURCE_TYPE", type)));
    }

    public DataObject checkForSoMComputerInfoInDB(Criteria criteria)
    {
        // Empty and failed reads both become null, so callers test only for null.
        DataObject dobj = computers(criteria);
        return dobj == null || dobj.isEmpty() ? null : dobj;
    }

    public String[] getCredentialsForResourceID(Long resourceId)
    {
        // Credential of the computer's domain, found by its NetBIOS domain name; null when either
        // is unknown.
        return getCredentialsFromDomain(getDomainNameForResourceID(resourceId));
    }

    /** User name, password and domain of the credential kept for the managed domain. */
    public String[] getCredentialsFromDomain(String domainName)
    {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDomain"));
            // ManagedDomain is joined to its Resource row for the name and through
            // ManagedDomainCredentialRel to Credential; these are inner joins, so a domain with no
            // linked credential answers null.
            query.addJoin(new Join("ManagedDomain", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ManagedDomain", "ManagedDomainCredentialRel", new String[]{"RESOURCE_ID"}, new String[]{"DOMAINRESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ManagedDomainCredentialRel", "Credential", new String[]{"CREDENTIAL_ID"}, new String[]{"CREDENTIAL_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            // No customer filter: the first Credential row of the result is used.
            query.setCriteria(new Criteria(Column.getColumn("Resource", "NAME"), domainName, QueryConstants.EQUAL, false));
            DataObject dobj = SyMUtil.getPersistence().get(query);
            if (dobj.isEmpty()) {
                return null;
            }
            Row row = dobj.getFirstRow("Credential");
            // The array holds user name, stored password and the domain name passed in, in that
            // order.
            return new String[]{(String) row.get("CRD_USERNAME"), (String) row.get("CRD_PASSWORD"), domainName};
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read credential of " + domainName, ex);
            return null;
        }
    }

    public JSONObject getAllSynchDomainCredentials(Criteria criteria)
    {
        JSONObject json = new JSONObject();
        // Maps each domain name of the current customer to its credential's user name only;
        // domains without a credential are left out, and each domain costs one more query.
        for (Object name : names(domains(criteria))) {
            String[] cred = getCredentialsFromDomain((String) name);
            if (cred != null) {
                json.put((String) name, cred[0]);
            }
        }
        return json;
    }

    // ---- domains -------------------------------------------------------------------------

    private DataObject domains(Criteria criteria)
    {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDomain"));
            query.addJoin(new Join("ManagedDomain", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // The left join keeps domains without a credential link and lets callers filter on
            // ManagedDomainCredentialRel columns, as getPasswordChangedManagedDomains does.
            query.addJoin(new Join("ManagedDomain", "ManagedDomainCredentialRel", new String[]{"RESOURCE_ID"}, new String[]{"DOMAINRESOURCE_ID"}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            // The current customer is always added, on top of any customer criterion the caller
            // passed.
            query.setCriteria(and(criteria, currentCustomer()));
            return SyMUtil.getPersistence().get(query);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read managed domains", ex);
            return null;
        }
    }

    private List names(DataObject dobj)
    {
        // Names from the Resource rows of a domain result; a null or failing result gives an empty
        // or partial list.
        List list = new ArrayList();
        try {
            for (Iterator it = dobj.getRows("Resource"); it.hasNext();) {
                list.add(((Row) it.next()).get("NAME"));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read names", ex);
        }
        return list;
    }

    public DataObject getManagedDomainDO(Criteria criteria) throws SyMException, DataAccessException
    {
        // Declares checked exceptions, but a failed read is logged and answered with null by
        // domains.
        return domains(criteria);
    }

    /** The managed domains of the current customer, each as the properties of its domain and resource rows. */
    public List getAllManagedDomains(Criteria criteria)
    {
        try {
            // Delegates to SoMADUtil with the current customer added; any failure gives an empty
            // list.
            return SoMADUtil.getInstance().getAllManagedDomains(and(criteria, currentCustomer()));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read managed domains", ex);
            return new ArrayList();
        }
    }

    public List getAllManagedDomainNames()
    {
        // Names of every managed domain of the current customer.
        return names(domains(null));
    }

    public List getADManagedDomainNames() throws SyMException
    {
        // Only domains whose IS_AD_DOMAIN is true.
        return names(domains(eq("ManagedDomain", "IS_AD_DOMAIN", true)));
    }

    public int getADManagedDomainsCount() throws SyMException
    {
        // Count of the current customer's AD domains.
        return getADManagedDomainNames().size();
    }

    public int getWGManagedDomainsCount()
    {
        // Workgroup domains counted directly by IS_AD_DOMAIN false, whereas
        // getSoMPropertyForTracking takes all minus AD.
        return names(domains(eq("ManagedDomain", "IS_AD_DOMAIN", false))).size();
    }

    /** The properties (RESOURCE_ID, DOMAIN_NETBIOS_NAME, ...) of the managed domains that have no credential. */
    public List getManagedDomainsWithoutCredential()
    {
        // Selected by HAS_CREDENTIALS false on ManagedDomain.
        return domainProps(domains(eq("ManagedDomain", "HAS_CREDENTIALS", false)));
    }

    /** The properties of the managed domains whose stored credential no longer validates. */
    public List getPasswordChangedManagedDomains()
    {
        // Selected by VALIDATION_STATUS false on the credential link.
        return domainProps(domains(eq("ManagedDomainCredentialRel", "VALIDATION_STATUS", false)));
    }

    public List<Properties> getAllManagedDomainProp()
    {
        // All managed domains of the current customer.
        return getAllManagedDomainProp(null);
    }

    public List<Properties> getAllManagedDomainProp(Long customerId)
    {
        // domains adds the current customer's filter as well, so while that lookup succeeds a
        // different customer id selects nothing; null means the current customer only.
        return domainProps(domains(customerCriteria(customerId)));
    }

    private List<Properties> domainProps(DataObject dobj)
    {
        List<Properties> list = new ArrayList<Properties>();
        try {
            // One Properties per ManagedDomain row, with the name fields taken from the Resource
            // row of the same id within the same result.
            for (Iterator it = dobj.getRows("ManagedDomain"); it.hasNext();) {
                Row domain = (Row) it.next();
                Row res = dobj.getRow("Resource", eq("Resource", "RESOURCE_ID", domain.get("RESOURCE_ID")));
                Properties props = new Properties();
                props.put("RESOURCE_ID", domain.get("RESOURCE_ID"));
                props.put("NAME", res.get("NAME"));
                // NAME and DOMAIN_NETBIOS_NAME both hold the Resource name.
                props.put("DOMAIN_NETBIOS_NAME", res.get("NAME"));
                props.put("CUSTOMER_ID", res.get("CUSTOMER_ID"));
                props.put("IS_AD_DOMAIN", domain.get("IS_AD_DOMAIN"));
                // AD_DOMAIN_NAME is put only when stored, so workgroup entries lack the key;
                // values keep their types and are read with get.
                if (domain.get("AD_DOMAIN_NAME") != null) {
                    props.put("AD_DOMAIN_NAME", domain.get("AD_DOMAIN_NAME"));
                }
                list.add(props);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read domain properties", ex);
        }
        return list;
    }

    public Properties getManagedDomainInfo(String domainName)
    {
        // Scans the current customer's domains and matches the name ignoring case; a null name or
        // no match answers null.
        for (Properties props : getAllManagedDomainProp()) {
            if (domainName != null && domainName.equalsIgnoreCase((String) props.get("NAME"))) {
                return props;
            }
        }
        return null;
    }

    public List getManagedDomainComputers(String domainName, Long customerId)
    {
        // Managed computer ids of one domain; a null customer means every customer and a null
        // domain every domain.
        return ids(computers(and(and(getScopeCriteria(), domainCriteria(domainName)), customerCriteria(customerId))), "ManagedComputer");
    }

    /** The stored HAS_MANAGED_COMPUTERS of the domain; null for a domain not stored. */
    public Boolean getHasManagedComputersForDomain(String domainName) throws SyMException
    {
        Properties props = SoMHandler.getInstance().getDomainInfo(domainName);
        // Delegates to SoMHandler.getDomainInfo and casts the stored value to Boolean.
        return props == null ? null : (Boolean) props.get("HAS_MANAGED_COMPUTERS");
    }

    /** Active directory name of a NetBIOS domain, or the name itself for workgroups. */
    public String getADDomainName(String domainName)
    {
        Properties props = getManagedDomainInfo(domainName);
        // Workgroups, unknown domains and domains with no AD name answer the name passed in, so
        // WORKGROUP stays WORKGROUP.
        return props == null || props.get("AD_DOMAIN_NAME") == null ? domainName : (String) props.get("AD_DOMAIN_NAME");
    }

    public String getDNSForDomain(String domainName)
    {
        // Answers getADDomainName's value.
        return getADDomainName(domainName);
    }

    /** Keeps the details of the domain being added for the next steps of the wizard. */
    public void setCurrentDomainDetails(Properties props)
    {
        // Each String entry becomes its own SoM parameter with the prefix CURRENT_DOMAIN_, so NAME
        // becomes CURRENT_DOMAIN_NAME. Entries whose key or value is not a String are skipped by
        // stringPropertyNames, and each update is written separately.
        for (String key : props.stringPropertyNames()) {
            updateSoMParameter("CURRENT_DOMAIN_" + key, props.getProperty(key));
        }
    }

    /**
     * The server details the agent installers give the agents (names as they read them): agent
     * versions, server name, FQDN, address, ports, and the protocol of the customer's agent settings.
     */
    public HashMap<String, String> getServerDetailsHashMap(Long customerId)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        Properties info = getDCServiceInfo();
        // Pairs of agent-facing key and DCServerInfo column; a column with no stored value leaves
        // its key out of the map.
        String[][] names = {{"WinAgentVersion", "AGENT_VERSION"}, {"MacAgentVersion", "MAC_AGENT_VERSION"},
            {"LinAgentVersion", "LINUX_AGENT_VERSION"}, {"ServerName", "SERVER_MAC_NAME"}, {"ServerFQDN", "SERVER_FQDN"},
            {"ServerIPAdr", "SERVER_MAC_IPADDR"}, {"ServerPort", "SERVER_PORT"}, {"ServerHttpsPort", "HTTPS_PORT"}};
        for (String[] name : names) {
            if (info.getProperty(name[1]) != null) {
                map.put(name[0], info.getProperty(name[1]));
            }
        }
        // Stays http unless the customer's post-install agent settings hold ENABLE_HTTPS as
        // Boolean.TRUE; a text true or a failed read keeps http.
        String protocol = "http";
        try {
            Properties settings = com.adventnet.sym.server.util.AgentSettingsUtil.getAgentPostInstSettings(customerId);
            if (settings != null && Boolean.TRUE.equals(settings.get("ENABLE_HTTPS"))) {
                protocol = "https";
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read the agent settings of customer " + customerId, ex);
        }
        map.put("ServerProtocol", protocol);
        // The customer id is added as text, which is the word null when none was passed.
        map.put("CUSTOMER_ID", String.valueOf(customerId));
        return map;
    }

    public Properties getDCServiceInfo()
    {
        Properties props = new Properties();
        // First DCServerInfo row with every non-null column as text; empty when the table is empty
        // or unreadable.
        DataObject dobj = get("DCServerInfo", null);
        try {
            if (dobj != null && !dobj.isEmpty()) {
                Row row = dobj.getFirstRow("DCServerInfo");
                for (Object col : row.getColumns()) {
                    if (row.get((String) col) != null) {
                        props.put(col, String.valueOf(row.get((String) col)));
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read server info", ex);
        }
        return props;
    }

    public void addOrUpdateDCServiceInfo(Properties props)
    {
        try {
            DataObject dobj = DataAccess.get("DCServerInfo", (Criteria) null);
            // DCServerInfo is kept as one row: the first existing row is changed, or a new row is
            // made when the table is empty.
            Row row = dobj.isEmpty() ? new Row("DCServerInfo") : dobj.getFirstRow("DCServerInfo");
            // Each key is used as a column name and each value is set as given; any failure is
            // only logged.
            for (Object key : props.keySet()) {
                row.set((String) key, props.get(key));
            }
            if (dobj.isEmpty()) {
                dobj.addRow(row);
                DataAccess.add(dobj);
            } else {
                dobj.updateRow(row);
                DataAccess.update(dobj);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot update server info", ex);
        }
    }

    /**
     * At start: the agent version of the build and, the first time, this server's name, address
     * and ports (the address the agents are given); the address found now is kept as the detected
     * one, which the console compares with the stored one.
     */
    public void updateDCServerAgentInfo()
    {
        Properties props = new Properties();
        // The build's agent version is recorded on every call when the product property is
        // present.
        if (SyMUtil.getProductProperty("agentversion") != null) {
            props.put("AGENT_VERSION", SyMUtil.getProductProperty("agentversion"));
        }
        try {
            java.net.InetAddress host = java.net.InetAddress.getLocalHost();
            // Name, address, FQDN and ports are written only while no address is stored, so this
            // method never replaces a stored address.
            if (getDCServiceInfo().getProperty("SERVER_MAC_IPADDR") == null) {
                props.put("SERVER_MAC_NAME", host.getHostName());
                props.put("SERVER_MAC_IPADDR", host.getHostAddress());
                props.put("SERVER_FQDN", host.getCanonicalHostName());
                // The ports come from the framework's SyMUtil, not from the server util imported
                // above.
                props.put("SERVER_PORT", com.me.devicemanagement.framework.server.util.SyMUtil.getWebServerPort());
                props.put("HTTPS_PORT", com.me.devicemanagement.framework.server.util.SyMUtil.getSSLPort());
            }
            // The address found now is passed to SoMHandler on every call, even when the stored
            // one is kept.
            SoMHandler.getInstance().addOrUpdateDCServerIPDetected(host.getHostAddress());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot find this server's address", ex);
        }
        // Runs even after a failure above, with whatever properties were gathered, possibly only
        // the agent version.
        addOrUpdateDCServiceInfo(props);
    }

    // ---- changes -------------------------------------------------------------------------

    private static void updateComputers(Object[] resourceIds, String col, Object value)
    {
        try {
            // One read of the ManagedComputer rows of these ids, the column set on each row, and
            // one update; ids with no row are skipped, and failures are only logged.
            DataObject dobj = DataAccess.get("ManagedComputer", in("ManagedComputer", "RESOURCE_ID", resourceIds));
            for (Iterator it = dobj.getRows("ManagedComputer"); it.hasNext();) {
                Row row = (Row) it.next();
                row.set(col, value);
                dobj.updateRow(row);
            }
            DataAccess.update(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot update computers", ex);
        }
    }

    /**
     * The int and Integer forms both hand the status to updateComputers unchanged.
     */
    public void updateInstallationState(Object[] resourceIds, int status)
    {
        updateComputers(resourceIds, "INSTALLATION_STATUS", status);
    }

    public void updateInstallationState(Object[] resourceIds, Integer status)
    {
        updateComputers(resourceIds, "INSTALLATION_STATUS", status);
    }

    /** Marks the computers for agent installation; the agent installer picks them up. */
    public void startAgentInstallation(List resourceIds, Long userId, String userName) throws SyMException
    {
        if (resourceIds != null && !resourceIds.isEmpty()) {
            logger.log(Level.INFO, userName + " started agent installation on " + resourceIds);
            // The status is set to INSTALL_IN_PROGRESS before the task is started, and stays set
            // if starting the task fails.
            updateComputers(resourceIds.toArray(), "INSTALLATION_STATUS", INSTALL_IN_PROGRESS);
            // The ids are copied into a new ArrayList for the task properties.
            executeTask(11, userId, userName, "devices", new ArrayList(resourceIds));
        }
    }

    public void startAgentUninstallation(List resourceIds, Long userId, String userName)
    {
        if (resourceIds != null && !resourceIds.isEmpty()) {
            logger.log(Level.INFO, userName + " started agent uninstallation on " + resourceIds);
            // Likewise marks UNINSTALL_IN_PROGRESS before starting the uninstall task.
            updateComputers(resourceIds.toArray(), "INSTALLATION_STATUS", UNINSTALL_IN_PROGRESS);
            executeTask(12, userId, userName, "devices", new ArrayList(resourceIds));
        }
    }

    /** Starts the installation of the distribution server of the remote office. */
    public void startDSInstallation(Long branchId, Long userId, String userName)
    {
        logger.log(Level.INFO, userName + " started distribution server installation in remote office " + branchId);
        // No status is changed for the office; only the task is started.
        executeTask(21, userId, userName, "branchId", branchId);
    }

    /**
     * Hands the operation to the task executor: codes 11 and 12 reach AgentDistributor (install,
     * uninstall of the agents of "devices"), 21 DSInstallManager (the remote office "branchId").
     */
    private void executeTask(int operationType, Long userId, String userName, String key, Object value)
    {
        // Task properties: operationType, userID and userName when known, and one payload entry
        // under the given key.
        Properties props = new Properties();
        props.put("operationType", operationType);
        if (userId != null) {
            props.put("userID", userId);
        }
        if (userName != null) {
            props.put("userName", userName);
        }
        props.put(key, value);
        try {
            // A failure to start is only logged, so callers do not learn of it.
            new com.adventnet.sym.server.taskengine.DCTaskExecutor().executeNow(props);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot start the task of operation " + operationType, ex);
        }
    }

    /** Removes the computers from the scope of management. */
    public void removeComputers(Object[] resourceIds, Long userId)
    {
        // Nothing to remove answers at once.
        if (resourceIds == null || resourceIds.length == 0) {
            return;
        }
        try {
            logger.log(Level.INFO, "Removing computers " + java.util.Arrays.toString(resourceIds) + " by " + userId);
            List<SoMEvent> events = new ArrayList<SoMEvent>();
            // Events are built from the Resource rows before anything is deleted, so listeners
            // still receive each computer's id, name, domain and customer.
            for (Iterator it = DataAccess.get("Resource", in("Resource", "RESOURCE_ID", resourceIds)).getRows("Resource"); it.hasNext();) {
                Row row = (Row) it.next();
                SoMEvent event = new SoMEvent((Long) row.get("RESOURCE_ID"), (Long) row.get("CUSTOMER_ID"));
                event.resourceProperties = new Properties();
                for (String col : new String[]{"RESOURCE_ID", "NAME", "DOMAIN_NETBIOS_NAME", "CUSTOMER_ID"}) {
                    // Null columns are left out of the event's properties.
                    if (row.get(col) != null) {
                        event.resourceProperties.put(col, row.get(col));
                    }
                }
                events.add(event);
            }
            // Only the ManagedComputer rows are deleted here; the Resource rows stay.
            DataAccess.delete(in("ManagedComputer", "RESOURCE_ID", resourceIds));
            // deleteResourceLiveStatusExt logs its own failures, so the listeners below are still
            // told when that step fails.
            deleteResourceLiveStatusExt(java.util.Arrays.asList(resourceIds));
            // Listeners are told only after the deletes; an exception before this point skips the
            // notice entirely.
            SoMHandler.getInstance().invokeSoMListeners(events.toArray(new SoMEvent[0]), SoMHandler.COMPUTERS_DELETED);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot remove computers", ex);
        }
    }

    public void removeComputer(Long resourceId)
    {
        // Single-id form, with no user recorded in the log.
        removeComputers(new Object[]{resourceId}, null);
    }

    public void processRemovedComputers(List<Properties> computers)
    {
        // Collects the RESOURCE_ID of each removed computer for the DELETED_COMPUTERS list.
        List ids = new ArrayList();
        for (Properties props : computers) {
            ids.add(props.get("RESOURCE_ID"));
        }
        addOrUpdateMetaDataParamForDeletedComputer(ids);
    }

    public void addOrUpdateMetaDataParamForDeletedComputer(List resourceIds)
    {
        String old = getSoMParameter("DELETED_COMPUTERS");
        // Appends to the stored comma-separated list: stored 101 with new ids 102 and 103 gives
        // 101,102,103. Duplicates are kept, and an empty list gets no leading comma.
        StringBuilder sb = new StringBuilder(old == null ? "" : old);
        for (Object id : resourceIds) {
            sb.append(sb.length() == 0 ? "" : ",").append(id);
        }
        updateSoMParameter("DELETED_COMPUTERS", sb.toString());
    }

    public boolean isDeletedComputer(Long resourceId)
    {
        String list = getSoMParameter("DELETED_COMPUTERS");
        // Matches whole ids only: the list 101,1022 does not contain 102.
        return list != null && java.util.Arrays.asList(list.split(",")).contains(String.valueOf(resourceId));
    }

    public void removeDeletedComputer(Long resourceId)
    {
        String list = getSoMParameter("DELETED_COMPUTERS");
        if (list != null) {
            List<String> ids = new ArrayList<String>(java.util.Arrays.asList(list.split(",")));
            // Removes the first occurrence only; a list left empty is stored as empty text.
            ids.remove(String.valueOf(resourceId));
            updateSoMParameter("DELETED_COMPUTERS", String.join(",", ids));
        }
    }

    public void scheduledCleanUpForDeletedComputer()
    {
        // Drops the whole list at once.
        deleteSoMParameter("DELETED_COMPUTERS");
    }

    public void checkAndManageRetiredComputer(Long[] resourceIds)
    {
        // Sets MANAGED on the given computers whatever their previous managed status.
        updateComputers(resourceIds, "MANAGED_STATUS", MANAGED);
    }

    public void updateManagedStatusForInstalledComputers()
    {
        try {
            // Every computer with INSTALLED status, of any customer, gets MANAGED; this read and
            // updateComputers' own read make two round trips.
            DataObject dobj = DataAccess.get("ManagedComputer", getInstallationStatusCriteria(INSTALLED));
            updateComputers(ids(dobj, "ManagedComputer").toArray(), "MANAGED_STATUS", MANAGED);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot update managed status", ex);
        }
    }

    /** Sets computers left in progress by a stopped server back to their previous state. */
    public void resetInProgressParameters()
    {
        try {
            DataObject dobj = DataAccess.get("ManagedComputer", getInstallationStatusCriteria(INSTALL_IN_PROGRESS));
            // An interrupted install goes back to YET_TO_INSTALL and an interrupted uninstall back
            // to INSTALLED; the two groups are read and written separately.
            updateComputers(ids(dobj, "ManagedComputer").toArray(), "INSTALLATION_STATUS", YET_TO_INSTALL);
            dobj = DataAccess.get("ManagedComputer", getInstallationStatusCriteria(UNINSTALL_IN_PROGRESS));
            updateComputers(ids(dobj, "ManagedComputer").toArray(), "INSTALLATION_STATUS", INSTALLED);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot reset in-progress computers", ex);
        }
    }

    public void updateSoMLastSyncTimeAndRegenerateMeta()
    {
        // The sync time is stored as milliseconds text, then som.props is rewritten with a fresh
        // summary.
        updateSoMParameter("SOM_LAST_SYNC_TIME", String.valueOf(System.currentTimeMillis()));
        writeSoMPropsInFile();
    }

    public void addOrUpdateResourcesToResourceLiveExt(List resourceIds)
    {
        try {
            DataObject dobj = DataAccess.get("ResourceLiveStatusExt", in("ResourceLiveStatusExt", "RESOURCE_ID", resourceIds.toArray()));
            // Ids already in ResourceLiveStatusExt keep their rows unchanged; only missing ids get
            // a row stamped with the current time, so ids 1, 2 and 3 with 2 present add rows for 1
            // and 3.
            List<Long> present = ids(dobj, "ResourceLiveStatusExt");
            for (Object id : resourceIds) {
                // contains compares with equals against the Long ids read, so the list must hold
                // Long values for present ids to be recognised.
                if (!present.contains(id)) {
                    Row row = new Row("ResourceLiveStatusExt");
                    row.set("RESOURCE_ID", id);
                    row.set("STATUS_UPDATE_TIME", System.currentTimeMillis());
                    dobj.addRow(row);
                }
            }
            DataAccess.update(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot update live status", ex);
        }
    }

    public void deleteResourceLiveStatusExt(List resourceIds)
    {
        try {
            // Deletes the extension rows of these ids; failures, a null list included, are only
            // logged.
            DataAccess.delete(in("ResourceLiveStatusExt", "RESOURCE_ID", resourceIds.toArray()));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot delete live status", ex);
        }
    }

    public void updateLiveStatusForOndemand(Long resourceId, int status)
    {
        try {
            DataObject dobj = DataAccess.get("ResourceLiveStatus", eq("ResourceLiveStatus", "RESOURCE_ID", resourceId));
            // Upsert of the computer's live status row, stamped with the time of this call.
            Row row = dobj.isEmpty() ? new Row("ResourceLiveStatus") : dobj.getFirstRow("ResourceLiveStatus");
            row.set("RESOURCE_ID", resourceId);
            row.set("STATUS", status);
            row.set("STATUS_UPDATE_TIME", System.currentTimeMillis());
            if (dobj.isEmpty()) {
                dobj.addRow(row);
            } else {
                dobj.updateRow(row);
            }
            DataAccess.update(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot update live status", ex);
        }
    }

    /**
     * Keeps the computers chosen on the add-computers page (COMPUTERS_LIST: name, FULL_NAME, GUID,
     * operatingSystem, parentName; containerName, customerID, branchID, userID) as the user's
     * selected computers (DCSelectedComputer), each once; answers how many were new.
     */
    public int addSelectedComputers(Properties props) throws DataAccessException
    {
        // userID and customerID must be Long and containerName a String; every computer of the
        // list gets this same container.
        Long userId = (Long) props.get("userID");
        Long customerId = (Long) props.get("customerID");
        String container = (String) props.get("containerName");
        // New rows go into this same DataObject, so the duplicate check below also sees rows added
        // earlier in this call.
        DataObject selected = getSelectedComputer(userId, customerId);
        int added = 0;
        for (Object o : (List) props.get("COMPUTERS_LIST")) {
            Properties computer = (Properties) o;
            String name = computer.getProperty("name");
            Criteria same = new Criteria(Column.getColumn("DCSelectedComputer", "COMPUTER_NAME"), name, QueryConstants.EQUAL, false)
                    .and(new Criteria(Column.getColumn("DCSelectedComputer", "CONTAINER_NAME"), container, QueryConstants.EQUAL, false));
            // A computer without a name, or whose name and container are already selected, is
            // skipped: the list PC1, PC2, PC1 with PC2 already selected adds 1.
            if (name == null || selected.getRow("DCSelectedComputer", same) != null) {
                continue;
            }
            Row row = new Row("DCSelectedComputer");
            row.set("COMPUTER_NAME", name);
            row.set("CONTAINER_NAME", container);
            // FULL_NAME falls back to the computer name.
            row.set("FULL_NAME", computer.getProperty("FULL_NAME", name));
            row.set("GUID", computer.getProperty("GUID"));
            row.set("PARENT_NAME", computer.getProperty("parentName"));
            String os = computer.getProperty("operatingSystem");
            // The OS platform comes from the OS text through getOScategory; no text gives 1.
            row.set("OS_PLATFORM", os == null || os.isEmpty() ? Integer.valueOf(1) : Integer.valueOf(getOScategory(os)));
            row.set("CUSTOMER_ID", customerId);
            row.set("LOGON_USER_ID", userId);
            row.set("BRANCH_OFFICE_ID", props.get("branchID"));
            selected.addRow(row);
            added++;
        }
        // One update writes every new row; a failure here throws DataAccessException to the
        // caller.
        SyMUtil.getPersistence().update(selected);
        return added;
    }

    /** Adds the user's selected computers (DCSelectedComputer) to the scope and forgets the selection; answers their resource ids. */
    public List addSoMComputers(Long userId, Long customerId) throws DataAccessException
    {
        List ids = new ArrayList();
        DataObject selected = getSelectedComputer(userId, customerId);
        for (Iterator it = selected.getRows("DCSelectedComputer"); it.hasNext();) {
            Row row = (Row) it.next();
            Object branchId = row.get("BRANCH_OFFICE_ID");
            // The office id is turned into its name because populateSoMComputerFromSelectComputer
            // looks the office up by name.
            Object branchName = branchId == null ? null
                    : firstValue("BranchOfficeDetails", eq("BranchOfficeDetails", "BRANCH_OFFICE_ID", branchId), "BRANCH_OFFICE_NAME");
            // A row that cannot be added gives null and is left out of the answer.
            Long id = populateSoMComputerFromSelectComputer(row, (String) branchName, MANAGED, userId);
            if (id != null) {
                ids.add(id);
            }
        }
        // The whole selection of the user, narrowed to the customer when given, is deleted
        // afterwards, including rows that could not be added.
        SyMUtil.getPersistence().delete(eq("DCSelectedComputer", "LOGON_USER_ID", userId).and(customerCriteriaOf("DCSelectedComputer", customerId)));
        return ids;
    }

    private static Criteria customerCriteriaOf(String table, Long customerId)
    {
        // A null customer id means no customer filter on that table.
        return customerId == null ? null : eq(table, "CUSTOMER_ID", customerId);
    }

    public List addSomADSycnToSoM(Object[] resourceIds, Long customerId)
    {
        List added = new ArrayList();
        try {
            DataObject dobj = DataAccess.constructDataObject();
            for (Object id : resourceIds) {
                // Ids already managed are skipped; each new row starts as MANAGED and
                // YET_TO_INSTALL.
                if (!isManagedComputer((Long) id)) {
                    Row row = new Row("ManagedComputer");
                    row.set("RESOURCE_ID", id);
                    row.set("MANAGED_STATUS", MANAGED);
                    row.set("INSTALLATION_STATUS", YET_TO_INSTALL);
                    dobj.addRow(row);
                    added.add(id);
                }
            }
            // All new rows are written in one add; a failure is only logged.
            DataAccess.add(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot add computers", ex);
        }
        return added;
    }

    /** The computers the user selected to add (DCSelectedComputer), of the customer when given. */
    public DataObject getSelectedComputer(Long userId, Long customerId)
    {
        // Rows of the user, and of the customer when one is given.
        return get("DCSelectedComputer", and(eq("DCSelectedComputer", "LOGON_USER_ID", userId), customerCriteriaOf("DCSelectedComputer", customerId)));
    }

    /**
     * Adds the computer of a selected-computer row (COMPUTER_NAME, CONTAINER_NAME, FULL_NAME, GUID,
     * OS_PLATFORM, CUSTOMER_ID) to the scope: its Resource, Computer and ManagedComputer rows (yet to
     * install) and its remote office; answers its resource id, null when it cannot be added.
     */
    public Long populateSoMComputerFromSelectComputer(Row selectedRow, String branchOfficeName, Integer managedStatus, Long userId)
    {
        Long id = null;
        try {
            // The Resource row is created or updated first with type 1, and its id keys every
            // other row written here.
            Row resource = com.adventnet.sym.server.resource.ResourceDataPopulator.addOrUpdateResourceRow((String) selectedRow.get("COMPUTER_NAME"),
                    (String) selectedRow.get("CONTAINER_NAME"), 1, (Long) selectedRow.get("CUSTOMER_ID"));
            id = (Long) resource.get("RESOURCE_ID");
            DataObject dobj = DataAccess.get("ManagedComputer", eq("ManagedComputer", "RESOURCE_ID", id));
            // An existing ManagedComputer row is updated and keeps its installation status; a new
            // one starts at YET_TO_INSTALL.
            Row row = dobj.isEmpty() ? new Row("ManagedComputer") : dobj.getFirstRow("ManagedComputer");
            row.set("RESOURCE_ID", id);
            row.set("MANAGED_STATUS", managedStatus);
            row.set("FULL_NAME", selectedRow.get("FULL_NAME"));
            // A GUID from the selection always wins; an existing row without one keeps its stored
            // GUID.
            if (selectedRow.get("GUID") != null) {
                row.set("GUID", selectedRow.get("GUID"));
            } else if (dobj.isEmpty()) {
                // a computer not read from the directory has no GUID (marked as WANUtil marks it)
                row.set("GUID", "--NA--");
            }
            if (dobj.isEmpty()) {
                row.set("INSTALLATION_STATUS", YET_TO_INSTALL);
                dobj.addRow(row);
            } else {
                dobj.updateRow(row);
            }
            // A Computer row is added only when none exists, carrying the selection's OS platform.
            if (firstValue("Computer", eq("Computer", "RESOURCE_ID", id), "RESOURCE_ID") == null) {
                Row computer = new Row("Computer");
                computer.set("RESOURCE_ID", id);
                computer.set("RESOURCE_TYPE", 1);
                computer.set("OS_PLATFORM", selectedRow.get("OS_PLATFORM"));
                dobj.addRow(computer);
            }
            Object branchId = branchOfficeName == null ? null
                    : firstValue("BranchOfficeDetails", eq("BranchOfficeDetails", "BRANCH_OFFICE_NAME", branchOfficeName), "BRANCH_OFFICE_ID");
            // The office link is added only when the office name resolves and the computer is in
            // no office yet; an existing membership is kept.
            if (branchId != null && firstValue("BranchMemberResourceRel", eq("BranchMemberResourceRel", "RESOURCE_ID", id), "RESOURCE_ID") == null) {
                Row rel = new Row("BranchMemberResourceRel");
                rel.set("RESOURCE_ID", id);
                rel.set("BRANCH_OFFICE_ID", branchId);
                dobj.addRow(rel);
            }
            // ManagedComputer, Computer and office rows are written in one update; any failure
            // answers null.
            DataAccess.update(dobj);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot add computer " + selectedRow.get("COMPUTER_NAME"), ex);
            return null;
        }
        return id;
    }

    /**
     * Adds the computers of an uploaded CSV (columns COMPUTER_NAME, DOMAIN_NAME and the optional
     * REMOTE_OFFICE_NAME) to the scope of the customer, as the IP scope import does: a file with
     * another column, or a row without a name or domain, goes to the user's error files; the counts
     * and the status are kept in the user's parameters COMP_IMPORT_*. Answers the added ids.
     */
    public List importComputersFromCSV(Long userId, CsvReader reader, String userName, Long customerId) throws Exception
    {
        List added = new ArrayList();
        CSVImportUtil csvImportUtil = new CSVImportUtil();
        // The import helper is bound to the user before that user's old error files are deleted.
        csvImportUtil.setImportForComputers(userId);
        csvImportUtil.deleteErrorFiles();
        int successCount = 0;
        int failedCount = 0;
        try {
            reader.readHeaders();
            List allowed = csvImportUtil.getAllowedComputerColumn();
            StringBuilder failedHeaders = new StringBuilder();
            for (String header : reader.getHeaders()) {
                // Blank headers are ignored; any other header missing from the allowed list fails
                // the whole file.
                if (header != null && header.trim().length() > 0 && !allowed.contains(header)) {
                    failedHeaders.append(failedHeaders.length() > 0 ? "," : "").append(header);
                }
            }
            // The message status is set before the header check, so it is set whether or not the
            // file is accepted.
            SyMUtil.updateUserParameter(userId, "COMP_IMPORT_MESSAGE_STATUS", "block");
            if (failedHeaders.length() > 0) {
                csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.RO.csv_import.Header_name_not_allowed", new Object[]{failedHeaders.toString()}), true);
                // A header failure counts as one failed item; the return still runs the finally
                // block, which stores the counts.
                failedCount = 1;
                return added;
            }
            while (reader.readRecord()) {
                String name = reader.get("COMPUTER_NAME").trim();
                String domain = reader.get("DOMAIN_NAME").trim();
                // REMOTE_OFFICE_NAME is optional; a missing column or empty value puts the
                // computer in WANUtil.LOCAL_OFFICE_NAME.
                String office = reader.getIndex("REMOTE_OFFICE_NAME") == -1 ? "" : reader.get("REMOTE_OFFICE_NAME").trim();
                if (name.isEmpty() || domain.isEmpty()) {
                    csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.admin.Missed_field_ip",
                            new Object[]{name.isEmpty() ? "COMPUTER_NAME" : "DOMAIN_NAME"}));
                    failedCount++;
                    continue;
                }
                // The row only carries the values to populateSoMComputerFromSelectComputer and is
                // not stored as a selection; every imported computer gets platform 1.
                Row row = new Row("DCSelectedComputer");
                row.set("COMPUTER_NAME", name);
                row.set("CONTAINER_NAME", domain);
                row.set("FULL_NAME", name);
                row.set("OS_PLATFORM", 1);
                row.set("CUSTOMER_ID", customerId);
                // Three rows, the second without a domain, give 2 successes and 1 failure when
                // both adds work.
                Long id = populateSoMComputerFromSelectComputer(row, office.isEmpty() ? WANUtil.LOCAL_OFFICE_NAME : office, MANAGED, userId);
                if (id == null) {
                    csvImportUtil.csvErrorHandlingFiles(reader, I18N.getMsg("dc.webclient.admin.som.som_saving_data", new Object[0]));
                    failedCount++;
                } else {
                    added.add(id);
                    successCount++;
                }
            }
        } finally {
            // The finally block stores the counts and FINISHED even when an exception leaves the
            // method, which then reaches the caller.
            SyMUtil.updateUserParameter(userId, "COMP_IMPORT_SUCCESS_COUNT", String.valueOf(successCount));
            SyMUtil.updateUserParameter(userId, "COMP_IMPORT_FAIL_COUNT", String.valueOf(failedCount));
            SyMUtil.updateUserParameter(userId, "COMP_IMPORT_STATUS", "FINISHED");
            logger.log(Level.INFO, "Computers imported by {0}: {1} added, {2} failed", new Object[]{userName, successCount, failedCount});
        }
        return added;
    }

    public void generateManagedComputerXML(Properties props, DataObject resultDO, boolean optional, Long customerId)
    {
        // Reads RESOURCE_ID, FULL_NAME, NAME and DOMAIN_NETBIOS_NAME from the properties, cast to
        // Long and String.
        generateManagedComputerXML((Long) props.get("RESOURCE_ID"), (String) props.get("FULL_NAME"), (String) props.get("NAME"),
                (String) props.get("DOMAIN_NETBIOS_NAME"), optional, customerId);
    }

    public void generateManagedComputerXML(Long resourceId, String fullName, String name, String domainName, boolean optional, Long customerId)
    {
        // Only logs and rewrites som.props; no per-computer data is written.
        logger.log(Level.INFO, "Managed computer data of " + fullName + " (" + resourceId + ") in " + domainName + " is up to date");
        writeSoMPropsInFile();
    }

    public void removeComputerNameXML(String name, String domainName, Long customerId)
    {
        // Likewise only logs and rewrites som.props.
        logger.log(Level.INFO, "Removed " + name + " of " + domainName + " from the managed computer data");
        writeSoMPropsInFile();
    }

    /** The firewall and DCOM check of the server (SYMClientUtil.getFirewallAndDCOMStatus): -1 when nothing is blocked or not checked. */
    public int getFirewallAndDCoMStatus()
    {
        String status = SyMUtil.getSyMParameter("FIREWALL_AND_DCOM_STATUS");
        // A stored value that is not a whole number throws NumberFormatException.
        return status == null ? -1 : Integer.parseInt(status);
    }

    public boolean configureFireWallAndDCoMSettings(String status)
    {
        // Stores the text as given and always answers true.
        SyMUtil.updateSyMParameter("FIREWALL_AND_DCOM_STATUS", status);
        return true;
    }

    public static void updateOsPlatformDetails(HttpServletRequest request)
    {
        SoMUtil somUtil = getInstance();
        // Managed computers per platform (2 Mac, 3 Linux, 1 Windows) are set as Integer request
        // attributes, each counted over all customers.
        request.setAttribute("macComputersCount", countComputers(somUtil.getScopeCriteria().and(eq("Computer", "OS_PLATFORM", 2))));
        request.setAttribute("linuxComputersCount", countComputers(somUtil.getScopeCriteria().and(eq("Computer", "OS_PLATFORM", 3))));
        request.setAttribute("windowsComputersCount", countComputers(somUtil.getScopeCriteria().and(eq("Computer", "OS_PLATFORM", 1))));
    }

    /** Actions done on resources by the acting user for the current user (ResourceActionStatus). */
    public DMDataSetWrapper getResourceActionDataSet(Long actualLoginId, Long currentLoginId)
    {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ResourceActionStatus"));
            query.addSelectColumn(Column.getColumn(null, "*"));
            // Rows of either login id, so both the acting user's and the current user's actions
            // are included; null on failure.
            query.setCriteria(eq("ResourceActionStatus", "LOGIN_ID", actualLoginId).or(eq("ResourceActionStatus", "LOGIN_ID", currentLoginId)));
            return DMDataSetWrapper.executeQuery(query);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Cannot read resource action", ex);
            return null;
        }
    }

    public org.json.simple.JSONObject getResourceActionDetails(HttpServletRequest request)
    {
        org.json.simple.JSONObject json = new org.json.simple.JSONObject();
        // The resourceId request parameter must be a number; a missing one throws
        // NumberFormatException.
        Long resourceId = Long.valueOf(request.getParameter("resourceId"));
        json.put("resourceId", resourceId);
        json.put("installationStatus", getAgentInstallationStatus(resourceId));
        // A computer with no live status row reports 3.
        json.put("liveStatus", getManagedComputerLiveStatus(resourceId));
        return json;
    }

    public JSONObject getAgentActionProgress(HttpServletRequest request, long resourceId)
    {
        JSONObject json = new JSONObject();
        json.put("installationStatus", getAgentInstallationStatus(resourceId));
        // True while either an install or an uninstall is in progress; the status is read up to
        // three times.
        json.put("inProgress", "true".equals(getInstallationInProgress(resourceId)) || "true".equals(getUninstallationInProgress(resourceId)));
        return json;
    }
}
