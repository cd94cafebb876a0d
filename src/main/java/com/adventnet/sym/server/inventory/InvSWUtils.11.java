package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class InvSWUtils {

    private static Logger logger = Logger.getLogger("InventoryLog");
    private static String sourceClass = "InvSWUtils";

    /**
     * Returns the summed INSTALLATION_COUNT per MANAGED_SW_ID over managed computers (status 61)
     * in the named domain. Software with no matching computers has no key in the map. On a query
     * error the map may be partial or empty, and nothing is thrown to the caller.
     */
    public HashMap<Long, Integer> getDomainInstallationCount(List softwareIDList, String strDomain) {
        String sourceMethod = "getDomainInstallationCount";
        HashMap<Long, Integer> domainInstallationHash = new HashMap<>();
        try {
            SelectQuery query = new SelectQueryImpl(new Table("InvComputerToManagedSWRel"));
            query.addJoin(new Join("InvComputerToManagedSWRel", "ManagedComputer", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, 2));
            query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            Column installationCountCol = Column.getColumn("InvComputerToManagedSWRel", "INSTALLATION_COUNT").summation();
            Column groupByCol1 = Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID");
            List groupByColList = new ArrayList();
            groupByColList.add(groupByCol1);
            GroupByClause groupByClause = new GroupByClause(groupByColList);
            query.setGroupByClause(groupByClause);
            query.addSelectColumn(groupByCol1);
            query.addSelectColumn(installationCountCol);
            // The domain name is compared with the false flag passed to Criteria; the software IDs
            // must be non-empty for the IN criteria (8).
            query.setCriteria(new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"), softwareIDList.toArray(),
                    8).and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"),
                    Integer.valueOf(61), 0)).and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), strDomain, 0, false)));

            Connection conn = null;
            DataSet ds = null;
            try {
                conn = RelationalAPI.getInstance().getConnection();
                ds = RelationalAPI.getInstance().executeQuery(query, conn);
                if (ds != null) {
                    while (ds.next()) {
                        domainInstallationHash.put((Long) ds.getValue(1), (Integer) ds.getValue(2));
                    }
                }
            } catch (SQLException e) {
                SyMLogger.error(logger, sourceClass, sourceMethod,
                        "Exception Occurred while getting the domain installation count of " + softwareIDList.toString(), e);
            } catch (QueryConstructionException e) {
                SyMLogger.error(logger, sourceClass, sourceMethod,
                        "Exception Occurred while getting the domain installation count of  " + softwareIDList.toString(), e);
            } finally {
                // The connection is closed before the data set; both steps run whether or not the
                // query succeeded.
                if (conn != null) {
                    conn.close();
                }
                if (ds != null) {
                    ds.close();
                }
            }
        } catch (SQLException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod,
                    "Exception Occurred while getting the domain installation count of " + softwareIDList.toString(), e);
        }
        return domainInstallationHash;
    }

    /**
     * Same as getDomainInstallationCount, but it filters on branch office membership instead of
     * domain name.
     */
    public HashMap<Long, Integer> getBranchInstallationCount(List softwareIDList, Long branchOfficeID) {
        String sourceMethod = "getBranchInstallationCount";
        HashMap<Long, Integer> branchInstallationHash = new HashMap<>();
        try {
            SelectQuery query = new SelectQueryImpl(new Table("InvComputerToManagedSWRel"));
            query.addJoin(new Join("InvComputerToManagedSWRel", "ManagedComputer", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, 2));
            query.addJoin(new Join("ManagedComputer", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
            Column installationCountCol = Column.getColumn("InvComputerToManagedSWRel", "INSTALLATION_COUNT").summation();
            Column groupByCol1 = Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID");
            List groupByColList = new ArrayList();
            groupByColList.add(groupByCol1);
            GroupByClause groupByClause = new GroupByClause(groupByColList);
            query.setGroupByClause(groupByClause);
            query.addSelectColumn(groupByCol1);
            query.addSelectColumn(installationCountCol);
            query.setCriteria(new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"), softwareIDList.toArray(),
                    8).and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"),
                    Integer.valueOf(61), 0)).and(new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), branchOfficeID, 0)));
            
            Connection conn = null;
            DataSet ds = null;
            try {
                conn = RelationalAPI.getInstance().getConnection();
                ds = RelationalAPI.getInstance().executeQuery(query, conn);
                if (ds != null) {
                    while (ds.next()) {
                        branchInstallationHash.put((Long) ds.getValue(1), (Integer) ds.getValue(2));
                    }
                }
            } catch (SQLException e) {
                SyMLogger.error(logger, sourceClass, sourceMethod,
                        "Exception Occurred while getting the branch installation count of " + softwareIDList.toString(), e);
            } catch (QueryConstructionException e) {
                SyMLogger.error(logger, sourceClass, sourceMethod,
                        "Exception Occurred while getting the branch installation count of  " + softwareIDList.toString(), e);
            } finally {
                if (conn != null) {
                    conn.close();
                }
                if (ds != null) {
                    ds.close();
                }
            }
        } catch (SQLException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod,
                    "Exception Occurred while getting the branch installation count of " + softwareIDList.toString(), e);
        }
        return branchInstallationHash;
    }
    
    /**
     * Syncs InvTechSWDomainSummary for one domain from entries holding SOFTWARE_ID (Long), TECH_ID
     * (Long) and MANAGED_INSTALLATION_COUNT (Integer). A positive count inserts or updates the
     * row. A zero count marks the existing row for deletion. A missing key or a wrong type throws
     * when it is unboxed.
     */
    public void addOrUpdateInvTechDomainSummary(List<HashMap> swTechSummaryList, Long domainID, List<Long> swList) throws DataAccessException {
        ArrayList<Long> techList = new ArrayList<>();
        ArrayList<Long> softwareList = new ArrayList<>();
        // Loads every existing summary row for the given software in this domain once, so each map
        // entry below is matched against memory rather than queried one at a time.
        Criteria techSummaryCriteria = new Criteria(Column.getColumn("InvTechSWDomainSummary", "SOFTWARE_ID"), swList.toArray(), 8);
        techSummaryCriteria = techSummaryCriteria.and(new Criteria(Column.getColumn("InvTechSWDomainSummary", "DOMAIN_ID"), domainID, 0));
        DataObject techSWDomainDO = DataAccess.get("InvTechSWDomainSummary", techSummaryCriteria);
        for (HashMap swDetails : swTechSummaryList) {
            long softwareID = (Long) swDetails.get("SOFTWARE_ID");
            long techID = (Long) swDetails.get("TECH_ID");
            int managedInstallationCount = (Integer) swDetails.get("MANAGED_INSTALLATION_COUNT");
            techList.add(techID);
            Criteria crit = new Criteria(Column.getColumn("InvTechSWDomainSummary", "SOFTWARE_ID"), Long.valueOf(softwareID), 0);
            crit = crit.and(new Criteria(Column.getColumn("InvTechSWDomainSummary", "TECH_ID"), Long.valueOf(techID), 0));
            Row techSWDomainRow = techSWDomainDO.getRow("InvTechSWDomainSummary", crit);
            // A new row is only created for a positive count; a zero count with no existing row is
            // skipped, so no empty summary rows are ever stored.
            if(techSWDomainRow == null && managedInstallationCount>0){//NO I18N
                techSWDomainRow = new Row("InvTechSWDomainSummary");//NO I18N
                techSWDomainRow.set("TECH_ID", techID);//NO I18N
                techSWDomainRow.set("SOFTWARE_ID", softwareID);//NO I18N
                techSWDomainRow.set("DOMAIN_ID", domainID);//NO I18N
                techSWDomainRow.set("SW_COUNT", managedInstallationCount);//NO I18N
                techSWDomainDO.addRow(techSWDomainRow);
            }
            else if(techSWDomainRow != null){
                if(managedInstallationCount>0){
                techSWDomainRow.set("SW_COUNT", managedInstallationCount);//NO I18N
                techSWDomainDO.updateRow(techSWDomainRow);
                }
                // Existing rows with a zero count are not changed here; their software IDs are
                // collected and deleted after the update.
                if(managedInstallationCount == 0){
                    softwareList.add(softwareID);
                }
            }
        }

        // The batched adds and updates are written before the delete runs, so a row updated in
        // this loop can still be removed by the delete below when its software appears in both
        // sets.
        DataAccess.update(techSWDomainDO);
        if(softwareList.size() > 0){
            // The delete matches any tech in techList against any software in softwareList, not
            // exact pairs. Example: entries (sw 5, tech 1, count 0) and (sw 5, tech 2, count 3)
            // give techList [1, 2] and softwareList [5], so the row for sw 5 and tech 2 is deleted
            // too, even though it was just updated.
            Criteria deleteCriteria = new Criteria(Column.getColumn("InvTechSWDomainSummary", "TECH_ID"), techList.toArray(), 8).and( Column.getColumn("InvTechSWDomainSummary", "SOFTWARE_ID"), softwareList.toArray(), 8).and(Column.getColumn("InvTechSWDomainSummary", "DOMAIN_ID"), domainID, 0);
            DataAccess.delete("InvTechSWDomainSummary", deleteCriteria);
        }
    }
    
    /**
     * Branch version of addOrUpdateInvTechDomainSummary, writing to InvTechSWBranchSummary.
     */
    public void addOrUpdateInvBranchTechSummary(List<HashMap> swTechSummaryList, Long branchOfficeID, List<Long> swList) throws DataAccessException {
        ArrayList<Long> techList = new ArrayList<>();
        ArrayList<Long> softwareList = new ArrayList<>();
        // Same flow as the domain summary, scoped by BRANCH_OFFICE_ID instead of DOMAIN_ID.
        Criteria techSummaryCriteria = new Criteria(Column.getColumn("InvTechSWBranchSummary", "SOFTWARE_ID"), swList.toArray(), 8);
        techSummaryCriteria = techSummaryCriteria.and(new Criteria(Column.getColumn("InvTechSWBranchSummary", "BRANCH_OFFICE_ID"), branchOfficeID, 0));
        DataObject techSWDomainDO = DataAccess.get("InvTechSWBranchSummary", techSummaryCriteria);
        for (HashMap swDetails : swTechSummaryList) {
            long softwareID = (Long) swDetails.get("SOFTWARE_ID");
            long techID = (Long) swDetails.get("TECH_ID");
            int managedInstallationCount = (Integer) swDetails.get("MANAGED_INSTALLATION_COUNT");
            techList.add(techID);
            Criteria crit = new Criteria(Column.getColumn("InvTechSWBranchSummary", "SOFTWARE_ID"), Long.valueOf(softwareID), 0);
            crit = crit.and(new Criteria(Column.getColumn("InvTechSWBranchSummary", "TECH_ID"), Long.valueOf(techID), 0));
            Row techSWDomainRow = techSWDomainDO.getRow("InvTechSWBranchSummary", crit);
            if(techSWDomainRow == null && managedInstallationCount>0){//NO I18N
                techSWDomainRow = new Row("InvTechSWBranchSummary");//NO I18N
                techSWDomainRow.set("TECH_ID", techID);//NO I18N
                techSWDomainRow.set("SOFTWARE_ID", softwareID);//NO I18N
                techSWDomainRow.set("BRANCH_OFFICE_ID", branchOfficeID);//NO I18N
                techSWDomainRow.set("SW_COUNT", managedInstallationCount);//NO I18N
                techSWDomainDO.addRow(techSWDomainRow);
            }
            else if(techSWDomainRow != null){
                if(managedInstallationCount>0){
                techSWDomainRow.set("SW_COUNT", managedInstallationCount);//NO I18N
                techSWDomainDO.updateRow(techSWDomainRow);
                }
                if(managedInstallationCount == 0){
                softwareList.add(softwareID);
                }
            }
        }
        DataAccess.update(techSWDomainDO);
        if(softwareList.size() > 0){
            // The delete matches any tech in techList crossed with any software in softwareList
            // within this branch, not exact pairs.
            Criteria deleteCriteria = new Criteria(Column.getColumn("InvTechSWBranchSummary", "TECH_ID"), techList.toArray(), 8).and(new Criteria(Column.getColumn("InvTechSWBranchSummary", "SOFTWARE_ID"), softwareList.toArray(), 8)).and(new Criteria(Column.getColumn("InvTechSWBranchSummary", "BRANCH_OFFICE_ID"), branchOfficeID, 0));
            DataAccess.delete("InvTechSWBranchSummary", deleteCriteria);
        }
    }
    
    /**
     * Global version of addOrUpdateInvTechDomainSummary, with no domain or branch key.
     */
    public void addOrUpdateInvTechSummary(List<HashMap> swTechSummaryList, List<Long> swList) throws DataAccessException {
        ArrayList<Long> techList = new ArrayList<>();
        ArrayList<Long> softwareList = new ArrayList<>();
        // No domain or branch scope here: this covers the summary across all computers for each
        // software ID.
        Criteria techSummaryCriteria = new Criteria(Column.getColumn("InvTechSWSummary", "SOFTWARE_ID"), swList.toArray(), 8);
        DataObject techSWDomainDO = DataAccess.get("InvTechSWSummary", techSummaryCriteria);
        for (HashMap swDetails : swTechSummaryList) {
            long softwareID = (Long) swDetails.get("SOFTWARE_ID");
            long techID = (Long) swDetails.get("TECH_ID");
            int managedInstallationCount = (Integer) swDetails.get("MANAGED_INSTALLATION_COUNT");
            techList.add(techID);
            Criteria crit = new Criteria(Column.getColumn("InvTechSWSummary", "SOFTWARE_ID"), Long.valueOf(softwareID), 0);
            crit = crit.and(new Criteria(Column.getColumn("InvTechSWSummary", "TECH_ID"), Long.valueOf(techID), 0));
            Row techSWDomainRow = techSWDomainDO.getRow("InvTechSWSummary", crit);
            if(techSWDomainRow == null && managedInstallationCount>0){//NO I18N
                techSWDomainRow = new Row("InvTechSWSummary");//NO I18N
                techSWDomainRow.set("TECH_ID", techID);//NO I18N
                techSWDomainRow.set("SOFTWARE_ID", softwareID);//NO I18N
                techSWDomainRow.set("SW_COUNT", managedInstallationCount);//NO I18N
                techSWDomainDO.addRow(techSWDomainRow);
            }
            else if(techSWDomainRow != null){
                if(managedInstallationCount>0){
                techSWDomainRow.set("SW_COUNT", managedInstallationCount);//NO I18N
                techSWDomainDO.updateRow(techSWDomainRow);
                }
                if(managedInstallationCount == 0){
                softwareList.add(softwareID);
                }
            }
        }
        DataAccess.update(techSWDomainDO);
        if(softwareList.size() > 0){
            // The delete matches any tech in techList crossed with any software in softwareList,
            // the same wide match as the domain and branch versions.
            Criteria deleteCriteria = new Criteria(Column.getColumn("InvTechSWSummary", "TECH_ID"), techList.toArray(), 8).and(Column.getColumn("InvTechSWSummary", "SOFTWARE_ID"), softwareList.toArray(), 8);
            DataAccess.delete("InvTechSWSummary", deleteCriteria);
        }
    }
    
    
    /**
     * Rebuilds InvTechSWSummary for the given software. The count for each software and technician
     * pair is the sum of INSTALLATION_COUNT over managed computers (status 61) that the technician
     * can see.
     */
    public void updateTechSummary(List<Long> softwareList) {
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        String sourceMethod = "updateTechSummary";
        Connection conn = null;
        DataSet ds = null;
        try {
            ArrayList<HashMap> swDetailsHashMapList = new ArrayList<>();
            SelectQuery query = new SelectQueryImpl(new Table("InvComputerToManagedSWRel"));
            query.addJoin(new Join("InvComputerToManagedSWRel", "ManagedComputer", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, 2));
            Column installationCountCol = Column.getColumn("InvComputerToManagedSWRel", "INSTALLATION_COUNT").summation();
            // The derived-table query below depends on this alias and on the grouped column names,
            // because it reuses this query as a subquery.
            installationCountCol.setColumnAlias("sw_count");
            Column managedSWIdCol = Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID");
            Column loginIdCol;
            // In MSP mode a technician sees computers through their customer mapping; otherwise
            // through UserResourceMapping. Either way the LOGIN_ID is stored as TECH_ID.
            if (isMSP) {
                query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
                query.addJoin(new Join("Resource", "LoginUserCustomerMapping", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, 2));
                query.addJoin(new Join("LoginUserCustomerMapping", "AaaLogin", new String[]{"DC_USER_ID"}, new String[]{"USER_ID"}, 2));
                loginIdCol = Column.getColumn("AaaLogin", "LOGIN_ID");
            } else {
                query.addJoin(new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, 2));
                loginIdCol = Column.getColumn("UserResourceMapping", "LOGIN_ID");
            }

            query.addSelectColumn(managedSWIdCol);
            query.addSelectColumn(installationCountCol);
            query.addSelectColumn(loginIdCol);
            Criteria criteria = new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"), softwareList.toArray(), 8).and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), 0));
            query.setCriteria(criteria);
            List groupByColList = new ArrayList();
            groupByColList.add(managedSWIdCol);
            // Grouping by both software and login gives one count per software and technician
            // pair, which matches the key of InvTechSWSummary.
            groupByColList.add(loginIdCol);
            GroupByClause groupByClause = new GroupByClause(groupByColList);
            query.setGroupByClause(groupByClause);
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(query, conn);
            if (ds != null) {
                while (ds.next()) {
                    long softwareID = (Long) ds.getValue(1);
                    int managedInstalltionCount = (Integer) ds.getValue(2);
                    long techID = (Long) ds.getValue(3);
                    HashMap softwareDetailsHash = new HashMap();
                    softwareDetailsHash.put("SOFTWARE_ID", softwareID);
                    softwareDetailsHash.put("TECH_ID", techID);
                    softwareDetailsHash.put("MANAGED_INSTALLATION_COUNT", managedInstalltionCount);
                    swDetailsHashMapList.add(softwareDetailsHash);
                }
                // The same connection is reused for the second query, so only the first result set
                // is closed here; the finally block closes the second one.
                ds.close();
            }
            
            // Summary rows whose software no longer has managed installations get a zero count
            DerivedTable derivedTable = new DerivedTable("SubQuery", query);//NO I18N
            SelectQuery newQuery = new SelectQueryImpl(new Table("InvTechSWSummary"));//NO I18N
            newQuery.addSelectColumn(Column.getColumn("InvTechSWSummary", "SOFTWARE_ID"));//NO I18N
            newQuery.addSelectColumn(Column.getColumn("InvTechSWSummary", "TECH_ID"));//NO I18N
            newQuery.addJoin(new Join(Table.getTable("InvTechSWSummary"), derivedTable, new String[]{"SOFTWARE_ID"}, new String[]{"MANAGED_SW_ID"}, 1));//NO I18N
            Criteria newCrit = new Criteria(Column.getColumn("InvTechSWSummary", "SOFTWARE_ID"), softwareList.toArray(), 8);//NO I18N
            newCrit = newCrit.and(new Criteria(Column.getColumn("SubQuery", "managed_sw_id", "managed_sw_id"), null, 0));//NO I18N
            newQuery.setCriteria(newCrit);
            ds = RelationalAPI.getInstance().executeQuery(newQuery, conn);
            SyMLogger.info(logger, sourceClass, sourceMethod,"New Query is --- "+RelationalAPI.getInstance().getSelectSQL(newQuery));
            if (ds != null) {
                while (ds.next()) {
                    long softwareID = (Long) ds.getValue(1);
                    long techID = (Long) ds.getValue(2);
                    HashMap softwareDetailsHash = new HashMap();
                    softwareDetailsHash.put("SOFTWARE_ID", softwareID);
                    softwareDetailsHash.put("TECH_ID", techID);
                    softwareDetailsHash.put("MANAGED_INSTALLATION_COUNT", 0);
                    swDetailsHashMapList.add(softwareDetailsHash);
                }
            }
            
            // If both queries return nothing, no summary rows are read or written.
            if(swDetailsHashMapList.size()>0){
                addOrUpdateInvTechSummary(swDetailsHashMapList, softwareList);
            }

        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for software ID : ", e);
        } catch (QueryConstructionException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for software ID : ", e);
        } catch (SQLException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for software ID : ", e);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
                if (ds != null) {
                    ds.close();
                }
            } catch (SQLException e) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while closing steam conn : ", e);
            }
        }
    }

}
