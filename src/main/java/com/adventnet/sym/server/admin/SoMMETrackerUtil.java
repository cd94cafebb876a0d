/*
 * Computes usage statistics about managed computers, domains, branch offices, distribution servers
 * and devices. Most methods build a SelectQuery from a base table, joins and criteria chained with
 * and(), often narrowed by SoMUtil's scope criteria, and hand it to DBUtil.getRecordCount for a
 * single number. The grouped methods run their query through RelationalAPI and read SERVICE_PACK,
 * OS_NAME or OS_VERSION text. They turn each row into a short key by substring or regex tests and
 * sum per-key counts with addOrUpdateComputerCount. The only shared state is the logger, and
 * methods that open a connection close it themselves, so calls need no particular order.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.osd.server.constants.OSDConstants;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONObject;

/**
 * Any metracker calculations in SoM will be added here
 * 
 */
public class SoMMETrackerUtil {
    /**
     * Shared by every method. A method that catches an exception logs it here at SEVERE and
     * carries on instead of rethrowing, so a failure only shows up in the log and in a zero or
     * partial result.
     */
    private Logger somLogger = Logger.getLogger("SoMLogger");

    /**
     * @param isADDomain if you need AD Domain
     * @param osType show computers from this OS type only if its not null;
     */
    public int getManagedComputersCountForDomainType(boolean isADDomain, Integer osType) throws Exception {
        // The base is the Resource table under the alias Computer. Resource is joined a second
        // time as DomainResource through DOMAIN_NETBIOS_NAME, so each computer reaches the
        // ManagedDomain row of its own domain. The Computer table is joined as PlatformComputer
        // only to read OS_PLATFORM.
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource", "Computer"));
        query.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, "Computer",
                "ManagedComputer", Join.LEFT_JOIN));
        query.addJoin(new Join("Resource", "Resource", new String[] { "DOMAIN_NETBIOS_NAME" }, new String[] { "DOMAIN_NETBIOS_NAME" }, "Computer",
                "DomainResource", Join.INNER_JOIN));
        query.addJoin(new Join("Resource", "ManagedDomain", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, "DomainResource",
                "ManagedDomain", Join.INNER_JOIN));
        query.addJoin(new Join("Resource", "Computer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, "Computer", "PlatformComputer",
                Join.LEFT_JOIN));

        // Every condition below is chained with and(). A computer counts only when its domain's
        // IS_AD_DOMAIN equals the isADDomain argument, that domain has HAS_MANAGED_COMPUTERS set,
        // and the computer passes each later test.
        Criteria isADDomainCriteria = new Criteria(new Column("ManagedDomain", "IS_AD_DOMAIN"), isADDomain, QueryConstants.EQUAL);
        isADDomainCriteria = isADDomainCriteria.and(new Criteria(new Column("ManagedDomain", "HAS_MANAGED_COMPUTERS"), true, QueryConstants.EQUAL));
        // ManagedComputer is a left join, so a computer without a ManagedComputer row arrives with
        // a null RESOURCE_ID there. This not-null test removes those rows and leaves only
        // computers that have a managed entry.
        isADDomainCriteria = isADDomainCriteria.and(new Criteria(new Column("ManagedComputer", "RESOURCE_ID"), null, QueryConstants.NOT_EQUAL));
        isADDomainCriteria = isADDomainCriteria.and(new Criteria(new Column("Computer", "RESOURCE_TYPE"), Integer.valueOf(1), QueryConstants.EQUAL));
        isADDomainCriteria = isADDomainCriteria.and(new Criteria(new Column("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(SoMUtil.MANAGED), QueryConstants.EQUAL));

        // With a null osType no platform filter is added, and computers of every OS_PLATFORM are
        // counted. PlatformComputer is a left join, so once a filter is set, a computer with no
        // Computer row can no longer match.
        if (osType != null) {
            isADDomainCriteria = isADDomainCriteria.and(new Criteria(new Column("PlatformComputer", "OS_PLATFORM"), osType, QueryConstants.EQUAL));
        }
        query.setCriteria(isADDomainCriteria);
        // The alias and column tell DBUtil to count by the Computer alias's RESOURCE_ID rather
        // than by any joined table's key.
        return DBUtil.getRecordCount(query, "Computer", "RESOURCE_ID");

    }

    /**
     * Counts installed agents whose AGENT_VERSION is outside the exclude list from SoMUtil. The
     * flag narrows the count to members of branch offices that have a distribution server.
     */
    public int getAgentNotUpgradedComputers(boolean isDistributionServer) throws Exception {
        // The list is copied into an array because the NOT_IN criterion takes its values as an
        // array. toArray fills the presized array in list order.
        List<String> excludeVersionList = SoMUtil.getInstance().getAgentExcludeVersionList();
        String[] excludeVersionString = new String[excludeVersionList.size()];
        excludeVersionString = excludeVersionList.toArray(excludeVersionString);

        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));

        // Both joins are inner. With the flag set, a computer counts only when it belongs to a
        // branch office and that office has a DisServerDetails row. Without the flag, every
        // ManagedComputer row is a candidate.
        if (isDistributionServer) {
            query.addJoin(new Join("ManagedComputer", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            query.addJoin(new Join("BranchMemberResourceRel", "DisServerDetails", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN));
        }

        // Both conditions must hold: the version is not in the list, and INSTALLATION_STATUS
        // equals SoMUtil.INSTALLED. For example, with a list of "1.0" and "1.1", an installed
        // agent at "1.2" counts and one at "1.1" does not.
        Criteria agentNotUpgradedCri = new Criteria(new Column("ManagedComputer", "AGENT_VERSION"), excludeVersionString, QueryConstants.NOT_IN).and(new Criteria(
                new Column("ManagedComputer", "INSTALLATION_STATUS"), new Integer(SoMUtil.INSTALLED), QueryConstants.EQUAL));

        query.setCriteria(agentNotUpgradedCri);
        return DBUtil.getRecordCount(query, "ManagedComputer", "RESOURCE_ID");

    }

    /**
     * Counts DisServerDetails rows whose DS_VERSION is not in the distribution-server exclude list
     * from SoMUtil. It uses no join and no scope filter, and counts by RESOURCE_ID.
     */
    public int getDSVersionMismatch() throws Exception {
        List<String> excludeVersionList = SoMUtil.getInstance().getDSAgentExcludeVersionList();
        String[] excludeVersionString = new String[excludeVersionList.size()];
        excludeVersionString = excludeVersionList.toArray(excludeVersionString);
        return DBUtil.getRecordCount("DisServerDetails", "RESOURCE_ID", new Criteria(new Column("DisServerDetails", "DS_VERSION"), excludeVersionString, QueryConstants.NOT_IN));
    }

    /**
     * @param isDistributionServer show DC / DS agents count
     */
    public int getComputersCountForROType(boolean isDistributionServer) throws Exception {
        // Counts branch member rows, not distinct computers. Only a COUNT of BRANCH_OFFICE_ID is
        // selected and nothing is grouped, so the query yields one aggregate row for DBUtil to
        // read.
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));

        List columnsToSelect = new ArrayList();
        columnsToSelect.add(new Column("BranchMemberResourceRel", "BRANCH_OFFICE_ID").count());
        query.addSelectColumns(columnsToSelect);

        // DisServerDetails is a left join, so members of offices without a distribution server
        // stay in the result with null DisServerDetails columns. The null test further down picks
        // between the two kinds of office.
        query.addJoin(new Join("BranchMemberResourceRel", "DisServerDetails", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.LEFT_JOIN));
        // The inner join keeps only members that also have a ManagedComputer row.
        query.addJoin(new Join("BranchMemberResourceRel", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

        // The "Local Office" branch ID for the current customer is looked up on each call and
        // excluded, so this count covers the other offices only. getLocalOfficeComputersCount
        // counts the members excluded here.
        Criteria excludeLocalOffice = new Criteria(new Column("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), new Long[] { BranchOfficeUtil.getBranchOfficeID(
                "Local Office", CustomerInfoUtil.getInstance().getCustomerId()) }, QueryConstants.NOT_IN);
        // The SoMUtil scope criteria are ANDed in once here, so they apply to both branches below.
        excludeLocalOffice = excludeLocalOffice.and(SoMUtil.getInstance().getScopeCriteria());

        // A null DisServerDetails.BRANCH_OFFICE_ID means the member's office has no distribution
        // server row. A non-null value means it has one.
        if (!isDistributionServer) {
            // DC Agents count.
            query.setCriteria(excludeLocalOffice.and(new Criteria(new Column("DisServerDetails", "BRANCH_OFFICE_ID"), null, QueryConstants.EQUAL)));
        } else {
            // DS Agents count.
            query.setCriteria(excludeLocalOffice.and(new Criteria(new Column("DisServerDetails", "BRANCH_OFFICE_ID"), null, QueryConstants.NOT_EQUAL)));
        }
        return DBUtil.getRecordCount(query);
    }

    /**
     * Same shape as getComputersCountForROType but with IN instead of NOT_IN. It counts scoped
     * members of the "Local Office" branch that have a ManagedComputer row and applies no
     * distribution-server test.
     */
    public int getLocalOfficeComputersCount() throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));

        List columnsToSelect = new ArrayList();
        columnsToSelect.add(new Column("BranchMemberResourceRel", "BRANCH_OFFICE_ID").count());
        query.addSelectColumns(columnsToSelect);

        query.addJoin(new Join("BranchMemberResourceRel", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

        query.setCriteria(new Criteria(new Column("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), new Long[] { BranchOfficeUtil.getBranchOfficeID("Local Office",
                CustomerInfoUtil.getInstance().getCustomerId()) }, QueryConstants.IN).and(SoMUtil.getInstance().getScopeCriteria()));
        return DBUtil.getRecordCount(query);
    }

    public int getADComputersCountForROType(boolean isDistributionServer) throws Exception {
        // Walks from the computer through its domain to ManagedDomain, so only computers in a
        // domain flagged as AD that has managed computers are counted. Unlike
        // getComputersCountForROType, it adds no SoMUtil scope criteria.
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource", "Computer"));
        query.addJoin(new Join("Resource", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, "Computer", "ManagedComputer",
                Join.INNER_JOIN));
        query.addJoin(new Join("Resource", "Resource", new String[] { "DOMAIN_NETBIOS_NAME" }, new String[] { "DOMAIN_NETBIOS_NAME" }, "Computer", "DomainResource",
                Join.INNER_JOIN));
        query.addJoin(new Join("Resource", "ManagedDomain", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, "DomainResource", "ManagedDomain",
                Join.INNER_JOIN));

        // The join runs from the ManagedComputer alias's RESOURCE_ID and is inner, so computers
        // that are not in any branch office drop out.
        query.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, "ManagedComputer",
                "BranchMemberResourceRel", Join.INNER_JOIN));
        query.addJoin(new Join("BranchMemberResourceRel", "DisServerDetails", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" },
                "BranchMemberResourceRel", "DisServerDetails", Join.LEFT_JOIN));

        // Requires MANAGED status. getComputersCountForROType, by contrast, accepts any member
        // that has a ManagedComputer row.
        Criteria isADComputerCriteria = new Criteria(new Column("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(SoMUtil.MANAGED), QueryConstants.EQUAL);
        isADComputerCriteria = isADComputerCriteria.and(new Criteria(new Column("ManagedDomain", "IS_AD_DOMAIN"), true, QueryConstants.EQUAL));
        isADComputerCriteria = isADComputerCriteria.and(new Criteria(new Column("ManagedDomain", "HAS_MANAGED_COMPUTERS"), true, QueryConstants.EQUAL));
        // Uses the same null or not-null test on the left-joined DisServerDetails to split members
        // between offices without and with a distribution server row.
        if (!isDistributionServer) {
            isADComputerCriteria = isADComputerCriteria.and(new Criteria(new Column("DisServerDetails", "BRANCH_OFFICE_ID"), null, QueryConstants.EQUAL));
        } else {
            isADComputerCriteria = isADComputerCriteria.and(new Criteria(new Column("DisServerDetails", "BRANCH_OFFICE_ID"), null, QueryConstants.NOT_EQUAL));
        }
        // Excludes the "Local Office" branch as getComputersCountForROType does, so only the other
        // offices are counted.
        Criteria excludeLocalOffice = new Criteria(new Column("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), new Long[] { BranchOfficeUtil.getBranchOfficeID(
                "Local Office", CustomerInfoUtil.getInstance().getCustomerId()) }, QueryConstants.NOT_IN);

        query.setCriteria(isADComputerCriteria.and(excludeLocalOffice));
        DBUtil.getRecordCount(query, "Computer", "RESOURCE_ID");
        // Counted by the Computer alias's RESOURCE_ID.
        return DBUtil.getRecordCount(query, "Computer", "RESOURCE_ID");
    }

    /**
     * Counts BranchOfficeDetails rows, split by whether the office has a DisServerDetails row. The
     * left join leaves DisServerDetails columns null for offices without one, and the criterion
     * tests that null. No local-office exclusion is applied here.
     */
    public int getRemoteOfficeCountForType(boolean isDistributionServer) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        query.addJoin(new Join("BranchOfficeDetails", "DisServerDetails", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.LEFT_JOIN));
        if (!isDistributionServer) {
            query.setCriteria(new Criteria(new Column("DisServerDetails", "BRANCH_OFFICE_ID"), null, QueryConstants.EQUAL));
        } else {
            query.setCriteria(new Criteria(new Column("DisServerDetails", "BRANCH_OFFICE_ID"), null, QueryConstants.NOT_EQUAL));
        }
        DBUtil.getRecordCount(query, "BranchOfficeDetails", "BRANCH_OFFICE_ID");
        return DBUtil.getRecordCount(query, "BranchOfficeDetails", "BRANCH_OFFICE_ID");
    }

    /**
     * Finds offices with no members. BranchMemberResourceRel is left-joined, and its
     * BRANCH_OFFICE_ID must be null, which happens only when no member row matched. With the flag,
     * an inner join to DisServerDetails keeps only offices that have a distribution server;
     * without it, offices of both kinds are counted.
     */
    public int getNonManagedRemoteOffices(boolean isDistributionServer) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        query.addJoin(new Join("BranchOfficeDetails", "BranchMemberResourceRel", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.LEFT_JOIN));
        if (isDistributionServer) {
            query.addJoin(new Join("BranchOfficeDetails", "DisServerDetails", new String[] { "BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN));
        }
        query.setCriteria(new Criteria(new Column("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), null, QueryConstants.EQUAL));
        return DBUtil.getRecordCount(query, "BranchOfficeDetails", "BRANCH_OFFICE_ID");
    }

    /**
     * True when BranchOfficeDefault holds at least one row. A null criteria is passed, so no
     * filter is given.
     */
    public boolean isDefaultRemoteOfficeEnabled() throws Exception {
        return (DBUtil.getRecordCount("BranchOfficeDefault", "BRANCH_OFFICE_ID", null) > 0);
    }

    /**
     * Returns computer counts keyed by short version codes built from the SERVICE_PACK text. It
     * covers computers with OS_PLATFORM 1 that are inside the SoMUtil scope. On any exception, the
     * map comes back with the seeded zero entries plus whatever rows were read before the failure.
     */
    public HashMap<String, Integer> getWindowsComputerCountGroupedBySP() {
        DataSet ds = null;
        Connection conn = null;

        HashMap<String, Integer> windowsMap = new HashMap<String, Integer>();
        // Seeding with osType 1 puts each expected key in the map at 0, plus "DataVer" mapped to
        // "V1". Keys that no computer reaches therefore still appear in the result.
        initialiseComputerCount(windowsMap, 1);

        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            SelectQuery sq = new SelectQueryImpl(new Table("Computer"));
            List columnsToSelect = new ArrayList();

            Column servicePackCol = new Column("Computer", "SERVICE_PACK");
            columnsToSelect.add(servicePackCol);
            // Counts every row with COUNT(*). With the grouping below, each result row is one
            // distinct SERVICE_PACK value and its number of computers, read back as columns 1 and
            // 2.
            columnsToSelect.add(new Column(null, "*").count());
            sq.addSelectColumns(columnsToSelect);

            sq.addJoin(new Join("Computer", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

            sq.setCriteria((new Criteria(new Column("Computer", "OS_PLATFORM"), Integer.valueOf(1), QueryConstants.EQUAL)).and(SoMUtil.getInstance()
                    .getScopeCriteria()));

            // OS_PLATFORM is grouped alongside SERVICE_PACK. The criteria fix it to a single
            // value, so it does not split groups any further.
            List gbcList = new ArrayList();
            gbcList.add(servicePackCol);
            gbcList.add(new Column("Computer", "OS_PLATFORM"));
            GroupByClause gbc = new GroupByClause(gbcList);
            sq.setGroupByClause(gbc);

            conn = relAPI.getConnection();
            ds = relAPI.executeQuery(sq, conn);
            if (ds != null) {
                while (ds.next()) {
                    String osName = (String) ds.getValue(1);
                    Integer count = (Integer) ds.getValue(2);
                    // Lowercasing makes every later substring test case-insensitive. A null
                    // SERVICE_PACK throws here, which ends the loop through the catch below.
                    osName = osName.toLowerCase();

                    // The key is built from a major part, then a pack suffix from
                    // getServicePackComponentVersion, then "S" or "R2S" from getServerComponent.
                    // For example, "windows server 2008 r2 service pack 1" gives "7", ".1" and
                    // "R2S", which makes "7.1R2S".
                    StringBuilder key = new StringBuilder("");
                    // Server names are tested first, so a name containing "server" never reaches
                    // the desktop branches below.
                    if (osName.contains("server")) {
                        if (osName.contains("2003")) {
                            key.append("5");
                        }else if (osName.contains("2008") && !osName.contains("r2")) {
                            key.append("6");
                        }else if (osName.contains("2008") && osName.contains("r2")) {
                            key.append("7");
                        }
                        else if(osName.contains("2016")){
                            key.append("10");
                        }
                        key.append(getServicePackComponentVersion(osName));
                        key.append(getServerComponent(osName));
                        // The 2012 test runs last and discards anything appended above. A 2012
                        // name ends up as "8.1R2S" when getServerComponent reports r2 and as
                        // "8.0S" otherwise, whatever its pack text says.
                        if(osName.contains("2012")){
                            key = new StringBuilder("8");
                            // getServerComponent returns the upper-case "R2S", so this upper-case
                            // "R2" test runs against that result, not against the lowercased name.
                            if(getServerComponent(osName).contains("R2")){
                                key.append(".1R2S");
                            }else{
                                key.append(".0S");
                            }
                        }
                    }
                    else if (osName.contains("windows") && osName.contains("2000")) {
                        // Reached only for names without "server". The prefix is "4.0" with no
                        // pack suffix added.
                        key.append("4.0");
                        key.append(getServerComponent(osName));
                    } 
                    else if (osName.contains("xp")) {
                        // The desktop branches combine a version prefix with a pack suffix. For
                        // example, "windows xp professional sp3" gives "5" and ".3", making "5.3",
                        // and a vista name with no pack text gives "6.0".
                        key.append("5");
                        key.append(getServicePackComponentVersion(osName));
                    } 
                    else if (osName.contains("vista")) {
                        key.append("6");
                        key.append(getServicePackComponentVersion(osName));
                    } 
                    else if (osName.contains("windows 7")) {
                        key.append("7");
                        key.append(getServicePackComponentVersion(osName));
                    } else if (osName.contains("windows 8.1")) {
                        // "windows 8.1" is tested before "windows 8" because every 8.1 name also
                        // contains "windows 8" and would otherwise be filed under "8.0". These
                        // later branches add no pack suffix.
                        key.append("8.1");
                    } else if (osName.contains("windows 8")) {
                        key.append("8.0");
                    } else if (osName.contains("windows 10")) {
                        key.append("10.0");
                    } else {
                        // Any name that matches none of the tests is counted under "UN".
                        key.append("UN");
                    }
                    // Rows that produce the same key, such as two spellings of the same pack, are
                    // summed into one entry. Keys that were not seeded are added on first use.
                    addOrUpdateComputerCount(windowsMap, key.toString(), count);
                }
            }
        } catch (Exception e) {
            somLogger.log(Level.SEVERE, "Exception in getComputerCountGroupedByOS", e);
        } finally {
            try {
                // Both closes share one try block, so an exception from either one is logged and
                // does not affect the map that is returned.
                conn.close();
                ds.close();
            } catch (Exception ex) {
                somLogger.log(Level.SEVERE, "Exception in closing the dataset", ex);
            }

        }
        return windowsMap;

    }

    /**
     * Pre-seeds a count map with zero entries so reports list keys that have no computers. osType
     * 1 adds the keys used by getWindowsComputerCountGroupedBySP, plus "DataVer" holding the
     * String "V1"; the raw HashMap parameter is what lets that String sit in a map declared for
     * Integer values. osType 2 adds the keys used by getMACComputerCountGroupedByPackType, and any
     * other value adds nothing.
     */
    private void initialiseComputerCount(HashMap mapObj, int osType) {
        if (osType == 1) {
            mapObj.put("4.0", 0);
            mapObj.put("4.0S", 0);
            mapObj.put("5.0", 0);
            mapObj.put("5.1", 0);
            mapObj.put("5.2", 0);
            mapObj.put("5.3", 0);
            mapObj.put("5.0S", 0);
            mapObj.put("5.1S", 0);
            mapObj.put("5.2S", 0);
            mapObj.put("5.0R2S", 0);
            mapObj.put("6.0", 0);
            mapObj.put("6.1", 0);
            mapObj.put("6.2",0);
            mapObj.put("6.0S", 0);
            mapObj.put("6.1S", 0);
            mapObj.put("6.2S", 0);
            mapObj.put("7.0", 0);
            mapObj.put("7.1",0);
            mapObj.put("7.0R2S",0);
            mapObj.put("7.1R2S",0);
            mapObj.put("8.0", 0);
            mapObj.put("8.0S", 0);
            mapObj.put("8.1", 0);
            mapObj.put("8.1R2S", 0);
            mapObj.put("DataVer", "V1");
        } else if (osType == 2) {
            mapObj.put("10.5", 0);
            mapObj.put("10.6", 0);
            mapObj.put("10.7",0);
            mapObj.put("10.8",0);
            mapObj.put("10.9",0);
            mapObj.put("10.10",0);
        }

    }

    /**
     * Counts ReplicationPolicyDetails rows by POLICY_ID whose POLLING_INTERVAL is not 2.
     */
    public int getNoOfReplicationChangedRO() throws Exception {
        return DBUtil
                .getRecordCount("ReplicationPolicyDetails", "POLICY_ID", new Criteria(new Column("ReplicationPolicyDetails", "POLLING_INTERVAL"), new Integer(2), QueryConstants.NOT_EQUAL));
    }

    
    /**
     * Counts rows in the same table whose DATA_TRANSFER_RATE is not 0.
     */
    public int getNoOfDataTransferChangedRO() throws Exception{
        return DBUtil
                .getRecordCount("ReplicationPolicyDetails", "POLICY_ID", new Criteria(new Column("ReplicationPolicyDetails", "DATA_TRANSFER_RATE"), new Integer(0), QueryConstants.NOT_EQUAL));
    }

    /**
     * Counts AgentServerCommunicationDtl rows with IS_HTTPS true, keyed by BRANCH_OFFICE_ID.
     */
    public int getNoOfSecuredRO() throws Exception {
        return DBUtil.getRecordCount("AgentServerCommunicationDtl", "BRANCH_OFFICE_ID", new Criteria(new Column("AgentServerCommunicationDtl", "IS_HTTPS"), true, QueryConstants.EQUAL));
    }

    /**
     * Counts BranchOffProxyDetails rows with IS_PROXY true, keyed by BRANCH_OFFICE_ID.
     */
    public int getNoOfProxyConfiguredRO() throws Exception {
        return DBUtil.getRecordCount("BranchOffProxyDetails", "BRANCH_OFFICE_ID", new Criteria(new Column("BranchOffProxyDetails", "IS_PROXY"), true, QueryConstants.EQUAL));
    }

    public int getNoOfDNSConfiguredDis() throws Exception {
        return DBUtil.getRecordCount("DisServerDetails", "BRANCH_OFFICE_ID", new Criteria(new Column("DisServerDetails", "DS_DNS_NAME"), "", QueryConstants.NOT_LIKE));
    }

    /**
     * A distribution server counts when either of its ports differs from the single listed value,
     * because the two criteria are joined with or(). The ports are compared as strings.
     */
    public int getNoOfPortChangedDis() throws Exception {
        return DBUtil.getRecordCount(
                "DisServerDetails",
                "BRANCH_OFFICE_ID",
                (new Criteria(new Column("DisServerDetails", "DS_PORT"), new String[] { "8021" }, QueryConstants.NOT_IN)).or(new Criteria(new Column("DisServerDetails",
                        "DS_HTTPS_PORT"), new String[] { "8384" }, QueryConstants.NOT_IN)));
    }

    /**
     * Counts distribution servers whose DS_VERSION equals the master agent VERSION but whose
     * DS_FILESERVER_VERSION differs from the master FILESERVER_VERSION. Any exception is logged
     * and leaves the result at 0.
     */
    public int getNoOfApacheUpgradeFailedDis() throws Exception {
        int dsCount = 0;
        try {
            // Get the master agent version information
            DataObject dataObject = SyMUtil.getPersistence().get("MasterAgentVersionInfo", (Criteria)null);
            Row maVersionInfoRow = dataObject.getRow("MasterAgentVersionInfo");
            // Concatenating with "" turns a null column into the string "null", so the criteria
            // below always receive a non-null String.
            String maVersion = maVersionInfoRow.get("VERSION") + "";
            String maApacheVersion = maVersionInfoRow.get("FILESERVER_VERSION") + "";
            // Get the failed DS information
            SelectQuery query = new SelectQueryImpl(Table.getTable("DisServerDetails"));
            Criteria crit = new Criteria(Column.getColumn("DisServerDetails", "DS_VERSION"), maVersion, QueryConstants.EQUAL);
            Criteria apacheCrit = new Criteria(Column.getColumn("DisServerDetails", "DS_FILESERVER_VERSION"), maApacheVersion, QueryConstants.NOT_EQUAL);
            query.setCriteria(crit.and(apacheCrit));
            // COUNT(DISTINCT RESOURCE_ID) is the only select column, so a server that appears in
            // several rows is counted once.
            Column col = new Column("DisServerDetails", "RESOURCE_ID");
            col = col.distinct();
            col = col.count();
            query.addSelectColumn(col);
            dsCount = DBUtil.getRecordCount(query);
        } catch (Exception e) {
            somLogger.log(Level.SEVERE, "getNoOfApacheUpgradeFailedDis Exception", e);
        }
        return dsCount;
    }

    /**
     * Returns true only when both server addresses are present, the secondary one is not the "--"
     * marker, and the two differ when compared ignoring case.
     */
    public boolean isPublicIPConfigured() throws Exception { 
        // Check if the public ip is configured
        DataObject dataObject = SyMUtil.getDCServerInfoDO();
        Row serverInfoRow = dataObject.getRow("DCServerInfo");
        // Concatenating with "" turns a null column into the string "null". That value passes the
        // presence checks below, so a null address is treated as set.
        String serverMacIpAddr = serverInfoRow.get("SERVER_MAC_IPADDR")+"";
        String serverSecIpAddr = serverInfoRow.get("SERVER_SEC_IPADDR")+"";
        if(serverMacIpAddr.equals("") || serverSecIpAddr.equals("") || serverSecIpAddr.equals("--")) {
            return false;
        }
        else if(serverMacIpAddr.equalsIgnoreCase(serverSecIpAddr))
        {
        	// Addresses that are equal ignoring case, such as "a" and "A", mean there is no
        	// separate public address.
        	return false;
        }
        else {
            return true;
        }
    }
    
	public int getNoOfIPScopesConfigured() throws Exception {
		// Counts every BranchOfficeBoundaryInfo row by BOUNDARY_ID, passing a null criteria.
		return DBUtil.getRecordCount("BranchOfficeBoundaryInfo","BOUNDARY_ID", (Criteria) null);
	}
    
    /**
     * Counts distinct managed computers whose PatchMgmtOSInfo LANGUAGEID is neither 0 nor 1,
     * optionally limited to one OS_PLATFORM. Any exception is logged and leaves the result at 0.
     */
    public int getNonEnglishComputersCountForOSType(Integer osType) {
        int compCount = 0;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("PatchMgmtOSInfo"));
            query.addJoin(new Join("PatchMgmtOSInfo", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            // Computer is left-joined only to read OS_PLATFORM, so with a null osType, computers
            // that lack a Computer row still count.
            query.addJoin(new Join("PatchMgmtOSInfo","Computer",new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },Join.LEFT_JOIN));
            
            Criteria crit = new Criteria(Column.getColumn("PatchMgmtOSInfo", "LANGUAGEID"), new Integer[]{new Integer(0),new Integer(1)}, QueryConstants.NOT_IN);
            Criteria managedCrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), new Integer(SoMUtil.MANAGED), QueryConstants.EQUAL);
            managedCrit = crit.and(managedCrit);
            if(osType != null){
            	managedCrit = managedCrit.and(new Criteria(new Column("Computer", "OS_PLATFORM"), osType, QueryConstants.EQUAL));
            }
            query.setCriteria(crit.and(managedCrit));
            
            // COUNT(DISTINCT RESOURCE_ID) keeps a computer from being counted twice when the joins
            // return more than one row for it.
            Column col = new Column("PatchMgmtOSInfo", "RESOURCE_ID");
            col = col.distinct();
            col = col.count();
            query.addSelectColumn(col);

            compCount = DBUtil.getRecordCount(query);
        } catch (Exception e) {
            somLogger.log(Level.SEVERE, "getNonEnglishComputersCount Exception", e);
        }
        return compCount;
    }

    /**
     * Returns the count of installed computers whose last contact time falls
     * within the given range of days.
     */
    public int getComputersNotContactedWithinRange(int startInterval, int endInterval) throws Exception {
        // The helper returns a map, and the query below reads only its "fromDate" and "toDate"
        // entries as LAST_CONTACT_TIME bounds.
        HashMap<String, Long> lastContactTimeStamp = DateTimeUtil.getDateRangeInTimeStampBetweenNoOfDays(startInterval, endInterval);
        somLogger.log(Level.INFO, "Computers Not contacted Timestamp " + lastContactTimeStamp);
        Criteria cLastConstact = null;
        // A non-zero endInterval gives a BETWEEN with toDate first and fromDate second. An
        // endInterval of zero leaves the range open, counting every installed computer whose last
        // contact is at or before toDate.
        if (endInterval != 0) {
            cLastConstact = new Criteria(new Column("AgentContact", "LAST_CONTACT_TIME"),
                    new Long[] { lastContactTimeStamp.get("toDate"), lastContactTimeStamp.get("fromDate") }, QueryConstants.BETWEEN);
        } else {
            cLastConstact = new Criteria(new Column("AgentContact", "LAST_CONTACT_TIME"), lastContactTimeStamp.get("toDate"), QueryConstants.LESS_EQUAL);
        }
        Criteria cInstallStatus = new Criteria(new Column("ManagedComputer", "INSTALLATION_STATUS"), Integer.valueOf(SoMUtil.INSTALLED), QueryConstants.EQUAL);
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        query.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
        // Both joins are inner, so a computer with no AgentContact row is never counted, however
        // long ago it was installed.
        query.addJoin(new Join("Resource", "AgentContact", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
        Criteria criteria = cInstallStatus.and(cLastConstact);
        query.setCriteria(criteria);
        // Counting distinct Resource IDs means each computer is counted once even if several
        // AgentContact rows match.
        Column col = new Column("Resource", "RESOURCE_ID");
        col = col.distinct();
        col = col.count();
        query.addSelectColumn(col);
        return DBUtil.getRecordCount(query);
    }

    /**
     * Counts distinct ManagedComputer resources that match whichever of the three filters are
     * non-null. Present filters are ANDed in the order installation status, managed status,
     * platform. When all three are null, the criteria stays null and is passed as null.
     */
    public int getSOMManagedComputerCountOfOS(Integer instStatus,Integer managedStatus, Integer osType) throws Exception
    {
        String baseTblName="ManagedComputer";
        Table baseTable=Table.getTable(baseTblName);
        SelectQuery query = new SelectQueryImpl(baseTable);
        query.addJoin(new Join(baseTblName, "Resource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        // Computer is a left join used only for OS_PLATFORM, so without an osType filter,
        // computers lacking a Computer row still count.
        query.addJoin(new Join(baseTblName, "Computer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN));
        Criteria criteria=null;
        if (instStatus!=null) {
            Column statusCol = Column.getColumn("ManagedComputer", "INSTALLATION_STATUS");
            criteria = new Criteria(statusCol,instStatus,QueryConstants.EQUAL);
        }
        if(managedStatus!=null){
            Column statusCol = Column.getColumn("ManagedComputer", "MANAGED_STATUS");
            Criteria crit = new Criteria(statusCol,managedStatus,QueryConstants.EQUAL);
            // The first non-null filter starts the chain and later ones are ANDed onto it, since
            // and() cannot be called on a null criteria.
            if(criteria!=null){
                criteria = criteria.and(crit);
            }
            else {
                criteria = crit;
            }
        }
        if(osType!= null){
            Column platformCol = Column.getColumn("Computer", "OS_PLATFORM");
            Criteria crit = new Criteria(platformCol,osType,QueryConstants.EQUAL);
            if(criteria!=null){
                criteria = criteria.and(crit);
            }
            else {
                criteria = crit;
            }
        }
        Column selCol = new Column("ManagedComputer","RESOURCE_ID");
        selCol = selCol.distinct();
        selCol = selCol.count();
        query.addSelectColumn(selCol);
        query.setCriteria(criteria);
        return DBUtil.getRecordCount(query);
    }

    /**
     * Returns three maps in a fixed order: counts for names containing "red" and "hat", for names
     * containing "suse" but not "open", and for every other name. Rows come from computers with
     * OS_PLATFORM 3 in the SoMUtil scope, grouped by OS_NAME and OS_VERSION. Exceptions are
     * logged, and the maps built so far are returned.
     */
    public List<Map<String, Integer>> getLinuxComputerCountGroupedByOS(int osType) {
        DataSet ds = null;
        Connection conn = null;

        Map<String, Integer> redHatMap = new HashMap<String, Integer>();
        Map<String, Integer> suseeMap = new HashMap<String, Integer>();
        Map<String, Integer> otherLinuxMap = new HashMap<String, Integer>();

        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            SelectQuery sq = new SelectQueryImpl(new Table("Computer"));
            List columnsToSelect = new ArrayList();

            Column osNameCol = new Column("Computer", "OS_NAME");
            Column osVersionCol = new Column("Computer", "OS_VERSION");

            columnsToSelect.add(osNameCol);
            columnsToSelect.add(osVersionCol);
            // COUNT(*) per name and version group is read as column 3, after the two text columns.
            columnsToSelect.add(new Column(null, "*").count());
            sq.addSelectColumns(columnsToSelect);

            sq.addJoin(new Join("Computer", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

            sq.setCriteria((new Criteria(new Column("Computer", "OS_PLATFORM"), Integer.valueOf(3), QueryConstants.EQUAL)).and(SoMUtil.getInstance()
                    .getScopeCriteria()));

            List gbcList = new ArrayList();
            gbcList.add(osNameCol);
            gbcList.add(osVersionCol);
            gbcList.add(new Column("Computer", "OS_PLATFORM"));
            GroupByClause gbc = new GroupByClause(gbcList);
            sq.setGroupByClause(gbc);

            conn = relAPI.getConnection();
            ds = relAPI.executeQuery(sq, conn);
            // Group 0 is the leading version, such as "7.4" from "7.4.1". Group 1 is the whole
            // leading number: "7" for "7.4", and "12" for "12.3".
            Pattern pattern = Pattern.compile("^(\\d+)(\\.\\d?)?");

            if (ds != null) {
                while (ds.next()) {
                    String osName = (String) ds.getValue(1);
                    String osVersion = (String) ds.getValue(2);
                    Integer count = (Integer) ds.getValue(3);

                    // A version that does not start with digits goes to otherLinuxMap under "UNL"
                    // whatever the name. A null OS_VERSION throws here and ends the loop through
                    // the catch.
                    Matcher match = pattern.matcher(osVersion);
                    if (match.find()) {
                        osName = osName.toLowerCase();
                        if (osName.contains("red") && osName.contains("hat")) {
                            // Each matching row makes three updates. For example, "red hat
                            // enterprise linux server" at "7.4.1" adds to "7.4RHLES", then to the
                            // running total "RH_Comp", then to the major-only key "7RH". A version
                            // of "7." gives group 0 "7." because the digit after the dot is
                            // optional.
                            StringBuilder key = new StringBuilder(match.group(0));
                            key.append("RH");
                            key.append(parseLinuxComputerType(osName));
                            addOrUpdateComputerCount(redHatMap, key.toString(), count);
                            addOrUpdateComputerCount(redHatMap, "RH_Comp", count);
                            key = new StringBuilder(match.group(1)+"RH");
                            addOrUpdateComputerCount(redHatMap, key.toString(), count);
                        } else if (osName.contains("suse") && !osName.contains("open")) {
                            StringBuilder key = new StringBuilder(match.group(0));
                            key.append("SU");
                            key.append(parseLinuxComputerType(osName));
                            addOrUpdateComputerCount(suseeMap, key.toString(), count);
                            key = new StringBuilder(match.group(1)+"SU");
                            addOrUpdateComputerCount(suseeMap, key.toString(), count);
                            addOrUpdateComputerCount(suseeMap, "SUSE_Comp", count);
                        } else {
                            // The tests run in order and the first substring match picks the key.
                            // These keys carry no version, so each distribution is counted as one
                            // total.
                            String key = "";
                            if (osName.contains("ubuntu")) {
                                key = "UBL";
                            } else if (osName.contains("cent")) {
                                key = "CEL";
                            } else if (osName.contains("debian")) {
                                key = "DEL";
                            } else if (osName.contains("fedora")) {
                                key = "FEL";
                            } else if (osName.contains("mandriva")) {
                                key = "MAL";
                            } else if (osName.contains("mint")) {
                                key = "MIL";
                            } else if (osName.contains("open") && osName.contains("suse")) {
                                key = "OSUL";
                            } else {
                                key = "UNL";
                            }
                            addOrUpdateComputerCount(otherLinuxMap, key, count);
                        }
                    } else {
                        addOrUpdateComputerCount(otherLinuxMap, "UNL", count);
                    }
                }
            }
        } catch (Exception e) {
            somLogger.log(Level.SEVERE, "Exception in getComputerCountGroupedByOS for Linux", e);
        } finally {
            try {
                // Both closes share one try block, so an exception from either one is only logged
                // and the three maps are still returned.
                ds.close();
                conn.close();
            } catch (Exception ex) {
                somLogger.log(Level.SEVERE, "Exception in closing the dataset", ex);
            }

        }
        // Callers depend on the list order: index 0 holds the red-hat map, index 1 the suse map
        // and index 2 the rest. Each map holds only keys that were seen.
        List<Map<String, Integer>> linuxOsTypeList = new ArrayList<Map<String, Integer>>();
        linuxOsTypeList.add(redHatMap);
        linuxOsTypeList.add(suseeMap);
        linuxOsTypeList.add(otherLinuxMap);
        return linuxOsTypeList;
    }

    /**
     * Builds an edition suffix. It starts with "LE" if the name contains "enterprise", otherwise
     * "L". The first of "server", "client", "desktop" or "advanced" found then adds "S", "C", "D"
     * or "A". For example, "x enterprise desktop" gives "LED", and a plain "x linux" gives "L".
     */
    private String parseLinuxComputerType(String osName) {
        String toReturn = new String("");
        if (osName.contains("enterprise")) {
            toReturn = "LE";
        } else {
            toReturn = "L";
        }
        if (osName.contains("server")) {
            return toReturn + "S";
        } else if (osName.contains("client")) {
            return toReturn + "C";
        } else if (osName.contains("desktop")) {
            return toReturn + "D";
        } else if (osName.contains("advanced")) {
            return toReturn + "A";
        } else {
            return toReturn;
        }
    }

    /**
     * Adds count to an existing entry, or starts the key at count. For example, a key at 3 plus a
     * count of 2 becomes 5. The map is changed in place.
     */
    private void addOrUpdateComputerCount(Map<String, Integer> computerMap, String key, Integer count) {
        if (computerMap.get(key) != null) {
            computerMap.put(key, count + computerMap.get(key));
        } else {
            computerMap.put(key, count);
        }
    }
    
    /**
     * Returns "R2S" when the text has both "server" and "r2", "S" for "server" alone, and an empty
     * string otherwise. Its only caller passes lowercased text, so these lower-case tests match
     * regardless of the stored case.
     */
    private String getServerComponent(String servicePack){
        if(servicePack.contains("server") && servicePack.contains("r2")){
            return "R2S";
        }
        else if(servicePack.contains("server")){
            return "S";
        }
        return "";
    }
    
    /**
     * Returns ".0" unless the text contains "service pack" or "sp". In that case the first of "1",
     * "2" or "3" found, searched in that order anywhere in the whole string, decides ".1", ".2" or
     * ".3". For example, "windows 7 service pack 2" gives ".2".
     */
    private String getServicePackComponentVersion(String servicePack){
            String packVersion = new String(".0");
            if (servicePack.contains("service pack") || servicePack.contains("sp")) {
                if (servicePack.contains("1")) {
                    packVersion = ".1";
                }
                else if (servicePack.contains("2")) {
                    packVersion = ".2";
                }
                else if (servicePack.contains("3")) {
                    packVersion = ".3";
                }
                else { // for the later Service packs
                    packVersion = ".0";
                }
            }
            return packVersion;
    }

    /**
     * Returns counts keyed by the leading major and minor number of OS_VERSION, for computers with
     * OS_PLATFORM 2 in the SoMUtil scope. For example, "10.9.5" gives "10.9". Rows whose version
     * does not start with a digit are skipped rather than counted.
     */
    public Map<String, Integer> getMACComputerCountGroupedByPackType() {
        DataSet ds = null;
        Connection conn = null;

        HashMap<String, Integer> macMap = new HashMap<String, Integer>();
        initialiseComputerCount(macMap, 2);

        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            SelectQuery sq = new SelectQueryImpl(new Table("Computer"));
            List columnsToSelectForMAC = new ArrayList();

            Column osVersionCol = new Column("Computer", "OS_VERSION");
            Column servicePackCol = new Column("Computer", "SERVICE_PACK");

            columnsToSelectForMAC.add(osVersionCol);
            columnsToSelectForMAC.add(servicePackCol);
            // SERVICE_PACK is selected and grouped but never read. The per-group count is read
            // from column 3.
            columnsToSelectForMAC.add(new Column(null, "*").count());
            sq.addSelectColumns(columnsToSelectForMAC);

            sq.addJoin(new Join("Computer", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));

            sq.setCriteria((new Criteria(new Column("Computer", "OS_PLATFORM"), Integer.valueOf(2), QueryConstants.EQUAL)).and(SoMUtil.getInstance()
                    .getScopeCriteria()));

            List gbcList = new ArrayList();
            gbcList.add(osVersionCol);
            gbcList.add(servicePackCol);
            gbcList.add(new Column("Computer", "OS_PLATFORM"));
            GroupByClause gbc = new GroupByClause(gbcList);
            sq.setGroupByClause(gbc);

            conn = relAPI.getConnection();
            ds = relAPI.executeQuery(sq, conn);
            // Unlike the pattern in getLinuxComputerCountGroupedByOS, the minor part takes all of
            // its digits. "10.10.3" therefore gives "10.10", one of the seeded keys, rather than
            // "10.1".
            Pattern pattern = Pattern.compile("^\\d+(\\.\\d+)?");

            if (ds != null) {
                while (ds.next()) {
                    String osVersion = (String) ds.getValue(1);
                    Integer count = (Integer) ds.getValue(3);

                    Matcher match = pattern.matcher(osVersion);
                    if (match.find()) {
                        String key = match.group(0);
                        addOrUpdateComputerCount(macMap, key, count);
                    }
                }
            }
        } catch (Exception e) {
            somLogger.log(Level.SEVERE, "Exception in getComputerCountGroupedByOS", e);
        } finally {
            try {
                ds.close();
                conn.close();
            } catch (Exception ex) {
                somLogger.log(Level.SEVERE, "Exception in closing the dataset", ex);
            }

        }
        return macMap;
    }
    
    /**
     * Returns the stored value for key, or "0" when the property is absent, so callers never
     * receive null for a missing entry.
     */
    public String getSoMMETrackParams(String key) {
        String meTrackParamValue = METrackParamManager.getMETrackParams(key).getProperty(key);
        return meTrackParamValue == null ? "0" : meTrackParamValue;
    }

    /**
     * Counts distinct branch offices whose distribution-server resource also has a ManagedComputer
     * row. The inner join drops the other offices.
     */
    public int getComputersWithDSAndAgent() throws Exception {
        SelectQuery dsAgentQuery = new SelectQueryImpl(Table.getTable("DisServerDetails"));
        dsAgentQuery.addJoin(new Join("DisServerDetails", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
        Column selCol = new Column("DisServerDetails", "BRANCH_OFFICE_ID");
        selCol = selCol.distinct();
        selCol = selCol.count();
        dsAgentQuery.addSelectColumn(selCol);
        return DBUtil.getRecordCount(dsAgentQuery);
    }
    
    /**
     * Records the computer with install type 1. addOrUpdateWANManagedComputer is identical except
     * that it passes 2.
     */
    public void addOrUpdateLANManagedComputer(final Long resourceID, final int installStatus, final int errorCode) {
        addOrUpdateMETrackManagedComputer(resourceID, installStatus, errorCode, 1);
    }
    
    public void addOrUpdateWANManagedComputer(final Long resourceID, final int installStatus, final int errorCode) {
        addOrUpdateMETrackManagedComputer(resourceID, installStatus, errorCode, 2);
    }
    
    /**
     * Upserts one METrackManagedComputer row keyed by RESOURCE_ID. If no row matches, a new row
     * with all five fields is added. Otherwise the row from getRow gets the same four non-key
     * fields, is updated in place and written back, and RESOURCE_ID itself never changes. Failures
     * are logged only, so callers cannot tell that a write did not happen.
     */
    private void addOrUpdateMETrackManagedComputer(final Long resourceID, final int installStatus, final int errorCode, final int installType) {
        try {
            Criteria resCriteria = new Criteria(Column.getColumn("METrackManagedComputer", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            DataObject meTrackMCDO = SyMUtil.getPersistence().get("METrackManagedComputer", resCriteria);
            if(meTrackMCDO.isEmpty()) {
                Row meTrackMCRow = new Row ("METrackManagedComputer");
                meTrackMCRow.set("RESOURCE_ID", resourceID);
                meTrackMCRow.set("INSTALLATION_STATUS", installStatus);
                meTrackMCRow.set("ERROR_CODE", errorCode);
                meTrackMCRow.set("INSTALL_TYPE", installType);
                // The timestamp is milliseconds since the epoch from System.currentTimeMillis,
                // taken at write time.
                meTrackMCRow.set("LAST_UPDATED_TIME", System.currentTimeMillis());
                meTrackMCDO.addRow(meTrackMCRow);
                SyMUtil.getPersistence().add(meTrackMCDO);
            } else {
                Row meTrackMCRow = meTrackMCDO.getRow("METrackManagedComputer");
                meTrackMCRow.set("INSTALLATION_STATUS", installStatus);
                meTrackMCRow.set("ERROR_CODE", errorCode);
                meTrackMCRow.set("INSTALL_TYPE", installType);
                meTrackMCRow.set("LAST_UPDATED_TIME", System.currentTimeMillis());
                meTrackMCDO.updateRow(meTrackMCRow);
                SyMUtil.getPersistence().update(meTrackMCDO);
            }
        } catch(Exception ex) {
            somLogger.log(Level.SEVERE, "Exception in addOrUpdateMETrackManagedComputer ", ex);
        }
    }
    
    /**
     * Returns a JSON object that maps each ERROR_CODE to the number of rows carrying it, with both
     * keys and counts stored as strings. For example, three rows with code 5 and one with a null
     * code give "5" → "3" and "UnKnown" → "1". A null installCri sets no criteria, and on failure
     * the entries read so far are returned.
     */
    public JSONObject getErrorCodeJSONObject(Criteria installCri) {
        JSONObject errJSONObj = new JSONObject();
        
        SelectQuery meTrackMCQuery = new SelectQueryImpl(Table.getTable("METrackManagedComputer"));
	meTrackMCQuery.addSelectColumn(new Column("METrackManagedComputer", "ERROR_CODE"));
	// COUNT of RESOURCE_ID per error code. Grouping by ERROR_CODE alone means rows whose code is
	// null form a single group.
	meTrackMCQuery.addSelectColumn(new Column("METrackManagedComputer", "RESOURCE_ID").count());
	if(installCri != null) {
	    meTrackMCQuery.setCriteria(installCri);
	}
	List groupByCol = new ArrayList();
        groupByCol.add(new Column("METrackManagedComputer", "ERROR_CODE"));
        GroupByClause groupByClause = new GroupByClause(groupByCol);
        meTrackMCQuery.setGroupByClause(groupByClause); 
        Connection connection = null;
        DataSet dataSet = null;
        try {
            final RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(meTrackMCQuery, connection);
            while(dataSet.next()) {
                final Integer errorCode = (Integer)dataSet.getValue(1);
                final Integer count = (Integer)dataSet.getValue(2);
                // The null-code group is stored under "UnKnown". String.valueOf keeps every value
                // a string, not a number.
                errJSONObj.put((errorCode == null ? "UnKnown" : String.valueOf(errorCode)), String.valueOf(count));
            }
        } catch(Exception ex) {
            somLogger.log(Level.SEVERE, "Exception in getErrorCodeJSONObject ", ex);
        } finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (final SQLException ex) {
                somLogger.log(Level.SEVERE, "Exception in getErrorCodeJSONObject ", ex);
            }
        }
        
        
        return errJSONObj;
    }
    
    /**
     * Counts distinct resources in the SoMUtil scope that have a ManagedComputer row, an IP whose
     * MAC address is in DeployedMACAddresses with LIVE_STATUS equal to TARGET_DEPLOYED_STATUS, and
     * a DEVICE_ID other than -1. This method and the next three differ only in those two tests:
     * deployed MAC or not, and a device ID other than -1 or not. This method requires both.
     */
    public int getUEMCommonDeviceCount() {
        int recordCount = 0;
        final String baseTblName="Resource";
        final Table baseTable=Table.getTable(baseTblName);
        final SelectQuery query = new SelectQueryImpl(baseTable);
        query.addJoin(new Join(baseTblName, "ResourceIPRel", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join(baseTblName, "ManagedComputer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        // Both this join and the device mapping join below are inner, so a computer lacking either
        // a deployed MAC row or a mapping row cannot count here.
        query.addJoin(new Join("ResourceIPRel", "DeployedMACAddresses", new String[]{"MAC_ADDRESS"}, new String[]{"MAC_ADDRESS"}, Join.INNER_JOIN));
        query.addJoin(new Join("ManagedComputer","ComputerToDeviceMapping", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
        Criteria managedStatusCrit=SoMUtil.getInstance().getScopeCriteria();
        final Criteria deployedMACCrit = new Criteria(Column.getColumn("DeployedMACAddresses", "LIVE_STATUS"), OSDConstants.TARGET_DEPLOYED_STATUS, QueryConstants.EQUAL);
        managedStatusCrit=managedStatusCrit.and(deployedMACCrit);
        Criteria deviceIDCrit = new Criteria(Column.getColumn("ComputerToDeviceMapping", "DEVICE_ID"), new Long(-1), QueryConstants.NOT_EQUAL);
        managedStatusCrit=managedStatusCrit.and(deviceIDCrit);
        query.setCriteria((managedStatusCrit));
        Column selCol = new Column("Resource","RESOURCE_ID");
        selCol = selCol.distinct().count();
        query.addSelectColumn(selCol);
        final RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            // The query returns one aggregate row. The loop keeps the last non-null value, and a
            // null count leaves the result at 0.
            while (ds.next()) {
                final Object value = ds.getValue(1);
                if (value != null) {
                    // Casting the Object to int unboxes it as an Integer.
                    recordCount = (int) value;
                }
            }
            ds.close();
        }
        catch (final QueryConstructionException ex) {
            somLogger.log(Level.SEVERE,"Caught QueryConstructionException while retrieving getUEMCommonDeviceCount: " + ex);
        }
        catch (final SQLException ex2) {
            somLogger.log(Level.SEVERE, "Caught SQLException while retrieving getUEMCommonDeviceCount : " + ex2);
        }
        finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            }
            catch (final SQLException ex3) {
                somLogger.log(Level.SEVERE,"Caught SQLException while retrieving  getUEMCommonDeviceCount finally : " + ex3);
            }
        }
        return recordCount;
    }
    
    /**
     * Counts scoped computers that have a device mapping but no deployed MAC. DeployedMACAddresses
     * is left-joined, so a computer with no MAC row arrives with a null LIVE_STATUS, and the or()
     * below accepts either null or any status other than TARGET_DEPLOYED_STATUS. The mapping join
     * stays inner and DEVICE_ID must not be -1.
     */
    public int getUEMDCMDMDeviceCount() {
        int recordCount = 0;
        final String baseTblName="Resource";
        final Table baseTable=Table.getTable(baseTblName);
        final SelectQuery query = new SelectQueryImpl(baseTable);
        query.addJoin(new Join(baseTblName, "ResourceIPRel", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join(baseTblName, "ManagedComputer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ResourceIPRel", "DeployedMACAddresses", new String[]{"MAC_ADDRESS"}, new String[]{"MAC_ADDRESS"}, Join.LEFT_JOIN));
        query.addJoin(new Join("ManagedComputer","ComputerToDeviceMapping", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"},Join.INNER_JOIN));
        Criteria managedStatusCrit=SoMUtil.getInstance().getScopeCriteria();
        Criteria deployedMACCrit = new Criteria(Column.getColumn("DeployedMACAddresses", "LIVE_STATUS"), OSDConstants.TARGET_DEPLOYED_STATUS, QueryConstants.NOT_EQUAL);
        deployedMACCrit = deployedMACCrit.or(new Criteria(Column.getColumn("DeployedMACAddresses", "LIVE_STATUS"), null,QueryConstants.EQUAL));
        managedStatusCrit=managedStatusCrit.and(deployedMACCrit);
        final Criteria deviceIDCrit = new Criteria(Column.getColumn("ComputerToDeviceMapping", "DEVICE_ID"), new Long(-1), QueryConstants.NOT_EQUAL);
        managedStatusCrit=managedStatusCrit.and(deviceIDCrit);
        query.setCriteria((managedStatusCrit));
        Column selCol = new Column("Resource","RESOURCE_ID");
        selCol = selCol.distinct().count();
        query.addSelectColumn(selCol);
        final RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            while (ds.next()) {
                final Object value = ds.getValue(1);
                if (value != null) {
                    recordCount = (int) value;
                }
            }
            ds.close();
        }
        catch (final QueryConstructionException ex) {
            somLogger.log(Level.SEVERE,"Caught QueryConstructionException while retrieving getUEMDCMDMDeviceCount: " + ex);
        }
        catch (final SQLException ex2) {
            somLogger.log(Level.SEVERE, "Caught SQLException while retrieving getUEMDCMDMDeviceCount : " + ex2);
        }
        finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            }
            catch (final SQLException ex3) {
                somLogger.log(Level.SEVERE,"Caught SQLException while retrieving getUEMDCMDMDeviceCount finally : " + ex3);
            }
        }
        return recordCount;
    }
    
    /**
     * Counts scoped computers with a deployed MAC but no device mapping. The MAC join is inner
     * with the deployed status required. ComputerToDeviceMapping is left-joined, so DEVICE_ID of
     * -1 or null, the latter meaning no mapping row at all, both count.
     */
    public int getUEMDCOSDDeviceCount() {
        int recordCount = 0;
        final String baseTblName="Resource";
        final Table baseTable=Table.getTable(baseTblName);
        final SelectQuery query = new SelectQueryImpl(baseTable);
        query.addJoin(new Join(baseTblName, "ResourceIPRel", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join(baseTblName, "ManagedComputer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ResourceIPRel", "DeployedMACAddresses", new String[]{"MAC_ADDRESS"}, new String[]{"MAC_ADDRESS"}, Join.INNER_JOIN));
        query.addJoin(new Join("ManagedComputer","ComputerToDeviceMapping", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"},Join.LEFT_JOIN));
        Criteria managedStatusCrit=SoMUtil.getInstance().getScopeCriteria();
        Criteria deployedMACCrit = new Criteria(Column.getColumn("DeployedMACAddresses", "LIVE_STATUS"), OSDConstants.TARGET_DEPLOYED_STATUS, QueryConstants.EQUAL);
        managedStatusCrit=managedStatusCrit.and(deployedMACCrit);
        Criteria deviceIDCrit = new Criteria(Column.getColumn("ComputerToDeviceMapping", "DEVICE_ID"), new Long(-1), QueryConstants.EQUAL);
        deviceIDCrit = deviceIDCrit.or(new Criteria(Column.getColumn("ComputerToDeviceMapping", "DEVICE_ID"),null, QueryConstants.EQUAL));
        managedStatusCrit=managedStatusCrit.and(deviceIDCrit);
        query.setCriteria((managedStatusCrit));
        Column selCol = new Column("Resource","RESOURCE_ID");
        selCol = selCol.distinct().count();
        query.addSelectColumn(selCol);
        final RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            while (ds.next()) {
                final Object value = ds.getValue(1);
                if (value != null) {
                    recordCount = (int) value;
                }
            }
            ds.close();
        }
        catch (final QueryConstructionException ex) {
            somLogger.log(Level.SEVERE,"Caught QueryConstructionException while retrieving getUEMDCMDMDeviceCount: " + ex);
        }
        catch (final SQLException ex2) {
            somLogger.log(Level.SEVERE, "Caught SQLException while retrieving getUEMDCMDMDeviceCount : " + ex2);
        }
        finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            }
            catch (final SQLException ex3) {
                somLogger.log(Level.SEVERE,"Caught SQLException while retrieving getUEMDCMDMDeviceCount finally : " + ex3);
            }
        }
        return recordCount;
    }
    
    /**
     * Counts scoped computers that fail both tests. Both joins are left joins, LIVE_STATUS must be
     * null or other than TARGET_DEPLOYED_STATUS, and DEVICE_ID must be -1 or null. Each null case
     * covers a computer that has no row in that table.
     */
    public int getUEMDCDeviceCount() {
        int recordCount = 0;
        final String baseTblName="Resource";
        final Table baseTable=Table.getTable(baseTblName);
        final SelectQuery query = new SelectQueryImpl(baseTable);
        query.addJoin(new Join(baseTblName, "ResourceIPRel", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join(baseTblName, "ManagedComputer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ResourceIPRel", "DeployedMACAddresses", new String[]{"MAC_ADDRESS"}, new String[]{"MAC_ADDRESS"}, Join.LEFT_JOIN));
        query.addJoin(new Join("ManagedComputer","ComputerToDeviceMapping", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"},Join.LEFT_JOIN));
        Criteria managedStatusCrit=SoMUtil.getInstance().getScopeCriteria();
        Criteria deployedMACCrit = new Criteria(Column.getColumn("DeployedMACAddresses", "LIVE_STATUS"), OSDConstants.TARGET_DEPLOYED_STATUS, QueryConstants.NOT_EQUAL);
        deployedMACCrit = deployedMACCrit.or(new Criteria(Column.getColumn("DeployedMACAddresses", "LIVE_STATUS"), null,QueryConstants.EQUAL));
        managedStatusCrit=managedStatusCrit.and(deployedMACCrit);
        Criteria deviceIDCrit = new Criteria(Column.getColumn("ComputerToDeviceMapping", "DEVICE_ID"), new Long(-1), QueryConstants.EQUAL);
        deviceIDCrit = deviceIDCrit.or(new Criteria(Column.getColumn("ComputerToDeviceMapping", "DEVICE_ID"),null, QueryConstants.EQUAL));
        managedStatusCrit=managedStatusCrit.and(deviceIDCrit);
        query.setCriteria((managedStatusCrit));
        Column selCol = new Column("Resource","RESOURCE_ID");
        selCol = selCol.distinct().count();
        query.addSelectColumn(selCol);
        final RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            while (ds.next()) {
                final Object value = ds.getValue(1);
                if (value != null) {
                    recordCount = (int) value;
                }
            }
            ds.close();
        }
        catch (final QueryConstructionException ex) {
            somLogger.log(Level.SEVERE,"Caught QueryConstructionException while retrieving getUEMDCMDMDeviceCount: " + ex);
        }
        catch (final SQLException ex2) {
            somLogger.log(Level.SEVERE, "Caught SQLException while retrieving getUEMDCMDMDeviceCount : " + ex2);
        }
        finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            }
            catch (final SQLException ex3) {
                somLogger.log(Level.SEVERE,"Caught SQLException while retrieving getUEMDCMDMDeviceCount finally : " + ex3);
            }
        }
        return recordCount;
    }
    
    /**
     * Counts distinct deployed MAC_ADDRESS_ID entries whose address is not tied to a managed
     * computer. Both joins are left joins from DeployedMACAddresses, so a MAC with no
     * ResourceIPRel or ManagedComputer row is kept. No SoMUtil scope criteria are applied.
     */
    public int getUEMOSDDeploymentCount() {
        int recordCount = 0;
        final String baseTblName="DeployedMACAddresses";
        final Table baseTable=Table.getTable(baseTblName);
        final SelectQuery query = new SelectQueryImpl(baseTable);
        query.addJoin(new Join(baseTblName, "ResourceIPRel", new String[] {"MAC_ADDRESS"}, new String[] {"MAC_ADDRESS"}, Join.LEFT_JOIN));
        query.addJoin(new Join("ResourceIPRel", "ManagedComputer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN));
        Criteria managedStatusCrit =new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), new Integer(SoMUtil.MANAGED), QueryConstants.NOT_EQUAL);
        // The null case covers MACs whose left joins found no ManagedComputer row, so their
        // MANAGED_STATUS is null. The not-equal case covers computers that exist but are not
        // MANAGED.
        managedStatusCrit = managedStatusCrit.or(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), null,QueryConstants.EQUAL));
        Criteria deployedMACCrit = new Criteria(Column.getColumn("DeployedMACAddresses", "LIVE_STATUS"), OSDConstants.TARGET_DEPLOYED_STATUS, QueryConstants.EQUAL);
        // The deployed-status test is ANDed onto the whole managed-status or() group built above,
        // so every counted MAC must also be in the deployed state.
        managedStatusCrit=managedStatusCrit.and(deployedMACCrit);
        query.setCriteria((managedStatusCrit));
        // Counting distinct MAC_ADDRESS_ID keeps a MAC linked to several IP rows from being
        // counted more than once.
        Column selCol = new Column("DeployedMACAddresses","MAC_ADDRESS_ID");
        selCol = selCol.distinct().count();
        query.addSelectColumn(selCol);
        final RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            while (ds.next()) {
                final Object value = ds.getValue(1);
                if (value != null) {
                    recordCount = (int) value;
                }
            }
            ds.close();
        }
        catch (final QueryConstructionException ex) {
            somLogger.log(Level.SEVERE,"Caught QueryConstructionException while retrieving getUEMDCMDMDeviceCount: " + ex);
        }
        catch (final SQLException ex2) {
            somLogger.log(Level.SEVERE, "Caught SQLException while retrieving getUEMDCMDMDeviceCount : " + ex2);
        }
        finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            }
            catch (final SQLException ex3) {
                somLogger.log(Level.SEVERE,"Caught SQLException while retrieving getUEMDCMDMDeviceCount finally : " + ex3);
            }
        }
        return recordCount;
    }
}
