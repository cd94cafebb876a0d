/*
 * Keeps stored hardware installation counts in line with live inventory for a batch of HW_ID
 * values, network-wide, per domain and per branch office, each also split by technician.
 * updateHWSummary gathers the distinct HW_IDs from audit rows and runs six updaters in a fixed
 * order. Each updater counts installations with a grouped query over ManagedComputer, InvComputer
 * and InvHWComponent, limited to MANAGED_STATUS 61. The three plain updaters take their counts
 * from the get...InstallationCount methods and insert, update or delete summary rows to match
 * them. The technician updaters build their own grouped query, apply its counts the same way, then
 * reuse it as a derived table to find and delete stored pairs that have no live counterpart. No
 * field carries data from one method to another; adminList is the only per-instance state.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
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
import com.adventnet.sym.server.authentication.DCCoreUserHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Every method except the adminList accessors works only on its arguments and the database, so one
 * instance can serve any number of summary refreshes.
 */
public class InvHWSummaryUtil {

    /**
     * Shared by every instance; all error and info messages from this class go to the InventoryLog
     * logger.
     */
    private static Logger logger = Logger.getLogger("InventoryLog");
    
    /**
     * Passed as the class name to each SyMLogger call, together with the local sourceMethod string
     * of the calling method.
     */
    private static String sourceClass = "InvHWSummaryUtil";
    
    /**
     * Login IDs that hold the All_Managed_Computer role, loaded on first request and then kept for
     * the life of this instance.
     */
    private List<Long> adminList = null;
    
    /**
     * Returns the cached list and fills it on first use, so only the first call after
     * construction, or after the list is set to null, goes to DCCoreUserHandler.
     */
    public List<Long> getAdminList() {
    	if(adminList == null) {
    		// The field is still null here, so passing it makes setAdminList take its lookup
    		// branch instead of storing null again.
    		setAdminList(adminList);
    	}
		return adminList;
	}

	/**
	 * A null argument means "load the default", so callers can only replace the list, never clear
	 * it; the next getAdminList would not reload an empty list either, because only null triggers
	 * the lookup.
	 */
	public void setAdminList(List<Long> adminList) {
		if(adminList == null) {
			// The lookup result replaces the null parameter and is what gets stored just below.
			adminList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
		}
		
		this.adminList = adminList;
	}

	/**
	 * Returns, for each requested HW_ID, how many managed computers across the whole network
	 * report that hardware. HW_IDs with no matching computer are left out of the map rather than
	 * mapped to 0, so callers must treat a missing key as zero. Errors are logged and an empty or
	 * partly filled map is returned; nothing is thrown.
	 */
	public HashMap<Long, Integer> getHwNwInstallationCount(List<Long> hwIDList){
        String sourceMethod = "getHwNwInstallationCount";
        HashMap<Long, Integer> hwNwInstallationCount = new HashMap<>();
        try{
            SelectQuery query = new SelectQueryImpl(new Table("ManagedComputer"));
            // COUNT over joined rows, not over distinct computers, so a computer that lists the
            // same HW_ID twice in InvHWComponent adds 2 to that HW_ID.
            Column computerIDSumCol = Column.getColumn("InvComputer","COMPUTER_ID").count();
            Column hwIDCol = Column.getColumn("InvHWComponent","HW_ID");
            // Column 1 of each result row is the HW_ID and column 2 the count; the reading loop
            // below depends on this order.
            query.addSelectColumn(hwIDCol);
            query.addSelectColumn(computerIDSumCol);

            List groupByColList = new ArrayList();
            groupByColList.add(hwIDCol);
            GroupByClause groupByClause =new GroupByClause(groupByColList);
            // Inner joins drop any managed computer without an inventory record, and the next join
            // drops inventory records with no hardware rows, so only computers that actually
            // report a component are counted.
            query.addJoin(new Join("ManagedComputer", "InvComputer", new String[]{"RESOURCE_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("InvComputer", "InvHWComponent", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
            query.setGroupByClause(groupByClause);
            
            // The IN list is built from the caller's HW_IDs; updateHWSummary only calls in with a
            // non-empty list. Only computers whose MANAGED_STATUS equals 61 are counted.
            query.setCriteria(new Criteria(Column.getColumn("InvHWComponent","HW_ID"), hwIDList.toArray(), QueryConstants.IN)
            		.and(new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"), 61, QueryConstants.EQUAL)));
            Connection conn = null;
            try{
                conn = RelationalAPI.getInstance().getConnection();
                 // The connection is opened only after the whole query has been built, so a
                 // failure while building never leaves a connection open.
                 DataSet ds = RelationalAPI.getInstance().executeQuery(query, conn);
                 if(ds != null){
                     while(ds.next()) {
                         // Example: if computers A and B both report HW_ID 5 and none reports 7, a
                         // request for [5, 7] yields {5=2}, with no entry for 7.
                         hwNwInstallationCount.put((Long) ds.getValue(1), (Integer) ds.getValue(2));
                     }
                 }
            }
            catch (SQLException e){
                // Query failures are logged with the HW_ID list and the partly filled map is still
                // returned, so a failed query looks like "no installations" to callers.
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while getting the network installation count of "+hwIDList.toString(), e);
            }
            catch (QueryConstructionException e){
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while getting the network installation count of  "+hwIDList.toString(), e);
            }
            finally {
                // The close runs whether or not the query succeeded; its own SQLException is
                // caught by the outer handler.
                if (conn != null){
                    conn .close();
                }
            }
        }catch (SQLException e){
            // Reached only when closing the connection fails, since the inner handlers already
            // catch query errors.
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while getting the network installation count of "+hwIDList.toString(), e);
        }
        return hwNwInstallationCount;
    }
    
    /**
     * Same per-HW_ID count as the network-wide version, narrowed to computers that are members of
     * the given branch office. Missing keys again mean zero, and errors are logged rather than
     * thrown.
     */
    public HashMap<Long, Integer> getHwBranchInstallationCount(List<Long> hwIDList, Long branchOfficeID){
        String sourceMethod = "getHwBranchInstallationCount";
        HashMap<Long, Integer> hwBranchInstallationCount = new HashMap<>();
        try{
            SelectQuery query = new SelectQueryImpl(new Table("ManagedComputer"));
            Column computerIDSumCol = Column.getColumn("InvComputer","COMPUTER_ID").count();
            Column hwIDCol = Column.getColumn("InvHWComponent","HW_ID");
            query.addSelectColumn(hwIDCol);
            query.addSelectColumn(computerIDSumCol);

            List groupByColList = new ArrayList();
            groupByColList.add(hwIDCol);
            GroupByClause groupByClause =new GroupByClause(groupByColList);
            query.addJoin(new Join("ManagedComputer", "InvComputer", new String[]{"RESOURCE_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
            // This inner join also drops computers with no branch membership row, so they never
            // count toward any branch.
            query.addJoin(new Join("ManagedComputer", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("InvComputer", "InvHWComponent", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
            query.setGroupByClause(groupByClause);
           
            // The branch filter is added to the same HW_ID and MANAGED_STATUS conditions used by
            // the network-wide count.
            query.setCriteria(new Criteria(Column.getColumn("InvHWComponent","HW_ID"), hwIDList.toArray(), QueryConstants.IN)
            		.and(new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"), 61, QueryConstants.EQUAL))
            		.and(new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"), branchOfficeID, QueryConstants.EQUAL)));
            
            Connection conn = null;
            try{
                conn = RelationalAPI.getInstance().getConnection();
                 DataSet ds = RelationalAPI.getInstance().executeQuery(query, conn);
                 if(ds != null){
                     while(ds.next()) {
                         hwBranchInstallationCount.put((Long) ds.getValue(1), (Integer) ds.getValue(2));
                     }
                 }
            }
            catch (SQLException e){
                // This message says "setting ... network" although the method only reads branch
                // counts; search the log for sourceMethod to find these errors.
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while setting the network installation count of "+hwIDList.toString(), e);
            }
            catch (QueryConstructionException e){
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while setting the network installation count of  "+hwIDList.toString(), e);
            }
            finally {
                if (conn != null){
                    conn .close();
                }
            }
        }catch (SQLException e){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while setting the network installation count of "+hwIDList.toString(), e);
        }
        return hwBranchInstallationCount;
    }
    
    /**
     * Same per-HW_ID count narrowed to computers whose Resource row has the given
     * DOMAIN_NETBIOS_NAME. The domain is matched by name here, while updateInvHWDomainSummary
     * stores rows by domain ID, so the caller must pass a name and ID that belong together.
     */
    public HashMap<Long, Integer> getHwDomainInstallationCount(List<Long> hwIDList, String strDomain){
        String sourceMethod = "getHwDomainInstallationCount";
        HashMap<Long, Integer> hwDomainInstallationCount = new HashMap<>();
        try{
            SelectQuery query = new SelectQueryImpl(new Table("ManagedComputer"));
            Column computerIDSumCol = Column.getColumn("InvComputer","COMPUTER_ID").count();
            Column hwIDCol = Column.getColumn("InvHWComponent","HW_ID");
            query.addSelectColumn(hwIDCol);
            query.addSelectColumn(computerIDSumCol);

            List groupByColList = new ArrayList();
            groupByColList.add(hwIDCol);
            GroupByClause groupByClause =new GroupByClause(groupByColList);
            query.addJoin(new Join("ManagedComputer", "InvComputer", new String[]{"RESOURCE_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
            // Resource supplies DOMAIN_NETBIOS_NAME; computers without a Resource row are dropped
            // by this inner join.
            query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("InvComputer", "InvHWComponent", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
            query.setGroupByClause(groupByClause);
            
            // The domain name condition is built with the four-argument Criteria constructor,
            // unlike the HW_ID and status conditions.
            query.setCriteria(new Criteria(Column.getColumn("InvHWComponent","HW_ID"), hwIDList.toArray(), QueryConstants.IN)
            		.and(new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"), 61, QueryConstants.EQUAL))
            		.and(new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"), strDomain, QueryConstants.EQUAL, false)));
            Connection conn = null;
            try{
                conn = RelationalAPI.getInstance().getConnection();
                 DataSet ds = RelationalAPI.getInstance().executeQuery(query, conn);
                 
                 if(ds != null){
                     while(ds.next()) {
                         hwDomainInstallationCount.put((Long) ds.getValue(1), (Integer) ds.getValue(2));
                     }
                 }
            }
            catch (SQLException e){
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while getting the network installation count of "+hwIDList.toString(), e);
            }
            catch (QueryConstructionException e){
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while getting the network installation count of  "+hwIDList.toString(), e);
            }
            finally {
                if (conn != null){
                    conn .close();
                }
            }
        }catch (SQLException e){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while getting the network installation count of "+hwIDList.toString(), e);
        }
        return hwDomainInstallationCount;
    }
    
    /**
     * Entry point after an inventory scan: reduces the audit entries to distinct HW_IDs and
     * refreshes all six summaries for them. domainProps must carry RESOURCE_ID as a Long and a
     * NAME; if either is missing or of another type, the resulting exception is only logged. All
     * steps share one try block, so a DataAccessException from a plain updater skips every later
     * updater, while the technician updaters log their own errors and let the sequence go on.
     */
    public void updateHWSummary(List<Hashtable> auditList, Long branchOfficeID, Properties domainProps){
        String sourceMethod = "updateHWSummary";
        List<Long> processedHWID = new ArrayList<>();
        try{
            // Each entry must hold a Row under the key hwRow whose HW_ID is non-null; otherwise
            // the cast or unboxing fails and the whole refresh is abandoned in the catch below.
            for (Hashtable hash : auditList) {
                Row hwRow = (Row)(hash.get("hwRow"));
                long hwID = (long)hwRow.get("HW_ID");
                // Deduplicates so each HW_ID appears once in every IN list and is visited once in
                // each updater's loop. Example: entries with HW_IDs 5, 7, 5 give [5, 7].
                if (!processedHWID.contains(hwID)) {
                    processedHWID.add(hwID);
                }
            }
            // With no HW_IDs nothing runs, so none of the updaters ever sees an empty IN list from
            // this path.
            if(processedHWID.size() > 0){
                // Network-wide summaries first, then domain, then branch; each pair writes its own
                // table, so this order decides only what is skipped when an earlier step throws.
                updateInvHWSummary(processedHWID);
                updateInvTechHWSummary(processedHWID);
                // The same domain RESOURCE_ID and NAME are passed to both domain updaters: the ID
                // keys the stored rows and the name filters the live count.
                updateInvHWDomainSummary(processedHWID, (Long)domainProps.get("RESOURCE_ID"), domainProps.get("NAME").toString());
                updateInvTechHWDomainSummary(processedHWID, (Long)domainProps.get("RESOURCE_ID"), domainProps.get("NAME").toString());
                updateInvHWBranchSummary(processedHWID, branchOfficeID);
                updateInvTechHWBranchSummary(processedHWID, branchOfficeID);
            }
        }
        catch (DataAccessException e){
            // Covers DataAccessException thrown by the three plain updaters.
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating HW Summary", e);
        }
        catch (Exception e){
            // Catches everything else, including a ClassCastException or NullPointerException from
            // a malformed audit entry or domainProps.
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating HW Summary", e);
        }
    }
    
    /**
     * Brings InvHWSummary in line with the live network-wide count for each HW_ID. New HW_IDs with
     * a positive count are inserted, changed counts are updated, unchanged rows are left alone,
     * and stored rows whose count has dropped to zero are deleted. HW_IDs with no stored row and a
     * zero count are skipped, so no zero rows are ever created. DataAccessException is thrown to
     * the caller.
     */
    public void updateInvHWSummary(List<Long> hwIDList) throws DataAccessException{
        
    	CustomerInfoUtil.getInstance().isMSP();
    	// A missing key in this map means the HW_ID is on no managed computer; the loop below
    	// reads that as 0.
    	HashMap<Long, Integer> networkInstallationHash = getHwNwInstallationCount(hwIDList);
        
        ArrayList deleteHWList = new ArrayList();
        Criteria summaryCriteria = new Criteria(Column.getColumn("InvHWSummary", "HW_ID"), hwIDList.toArray(), QueryConstants.IN);
        // Loads all existing summary rows for the batch in one read, so the loop can look each one
        // up in memory instead of querying per HW_ID.
        DataObject hwDomainDO = DataAccess.get("InvHWSummary",summaryCriteria);
        for(long hwID : hwIDList){
            // Example: counts {5=3} and stored rows 5 (HW_COUNT 2) and 7 (HW_COUNT 4) give 5
            // updated to 3 and 7 queued for deletion, because 7 resolves to 0.
            int nwInstallationCount = (networkInstallationHash.get(hwID) != null ? networkInstallationHash.get(hwID) : 0);
            Criteria crit = new Criteria(Column.getColumn("InvHWSummary", "HW_ID"), hwID, QueryConstants.EQUAL );
            // Filters the in-memory DataObject, not the database, so it only sees rows read by the
            // DataAccess.get above or added earlier in this loop.
            Row hwDomainRow = hwDomainDO.getRow("InvHWSummary", crit);
            // Creates a row only when there is something to count; a HW_ID absent from both the
            // table and the live count is skipped.
            if(hwDomainRow == null && nwInstallationCount > 0){
                hwDomainRow = new Row("InvHWSummary");
                hwDomainRow.set("HW_ID", hwID);
                hwDomainRow.set("HW_COUNT", nwInstallationCount);
                hwDomainDO.addRow(hwDomainRow);
            }
            else if(hwDomainRow != null){
                // Writing only when the value differs keeps unchanged rows out of the update
                // batch.
                Boolean isCountModified = ((int)hwDomainRow.get("HW_COUNT") != nwInstallationCount);
                if((nwInstallationCount > 0) && isCountModified){
                    hwDomainRow.set("HW_COUNT", nwInstallationCount);
                    hwDomainDO.updateRow(hwDomainRow);
                }
                // Zero-count rows are not removed from the DataObject here but collected, so they
                // are deleted with one criteria after the batch update.
                if(nwInstallationCount == 0){
                    deleteHWList.add(hwID);
                }
            }
        }
        // Sends all inserts and updates gathered in the loop in one call; it runs before the
        // delete, and the two touch different HW_IDs.
        DataAccess.update(hwDomainDO);
        if(deleteHWList.size() > 0){
            // One IN criteria deletes every zero-count HW_ID at once; this table has no other key
            // column to narrow by.
            Criteria hwSummaryDeleteCriteria = new Criteria(Column.getColumn("InvHWSummary", "HW_ID"), deleteHWList.toArray(), QueryConstants.IN);
            DataAccess.delete("InvHWSummary", hwSummaryDeleteCriteria);
        }
    }
    
    /**
     * Rebuilds InvTechHWSummary, which holds an installation count per HW_ID and technician
     * LOGIN_ID. The first pass inserts or updates rows from a grouped query. The second pass
     * left-joins the stored rows to that same query and deletes any stored pair that got no live
     * match. How technicians are linked to computers depends on isMSP. All errors are logged, not
     * thrown.
     */
    public void updateInvTechHWSummary(List<Long> hwIDList){
        String sourceMethod = "updateTechSummary";
        
        // Decides which join chain maps a computer to technicians: customer mappings in MSP mode,
        // direct resource mappings otherwise.
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        try {
        	 Connection conn = null;
	         try{
                // Get the tech_id and hw_count details to update InvTechHWSummary
                 SelectQuery query = new SelectQueryImpl(new Table("ManagedComputer"));
                 query.addJoin(new Join("ManagedComputer", "InvComputer", new String[]{"RESOURCE_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
                 query.addJoin(new Join("InvComputer", "InvHWComponent", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
                 Column techIDCol = null;
                 Column hwIDCol = Column.getColumn("InvHWComponent","HW_ID");
                 Column compIDSumCol = Column.getColumn("InvComputer","COMPUTER_ID").count();
                 // The alias names the count column in the derived table built from this query for
                 // the orphan pass.
                 compIDSumCol.setColumnAlias("hw_count");
                 // In MSP mode a technician is tied to every computer of a customer they are
                 // mapped to, through Resource.CUSTOMER_ID, LoginUserCustomerMapping and AaaLogin.
                 if(isMSP){
                	 query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                     query.addJoin(new Join("Resource", "LoginUserCustomerMapping", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.INNER_JOIN));
                     query.addJoin(new Join("LoginUserCustomerMapping", "AaaLogin", new String[]{"DC_USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
                     techIDCol = Column.getColumn("AaaLogin", "LOGIN_ID");
                 }else{
                	 // Otherwise a technician is tied only to computers listed for them in
                	 // UserResourceMapping.
                	 query.addJoin(new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                     techIDCol = Column.getColumn("UserResourceMapping", "LOGIN_ID");
                 }
                 // The select order HW_ID, LOGIN_ID, count matches the getValue(1), (2), (3) reads
                 // below and the HW_ID and LOGIN_ID columns used in the orphan join.
                 query.addSelectColumn(hwIDCol);
                 query.addSelectColumn(techIDCol);
                 query.addSelectColumn(compIDSumCol);
                 
                 List groupByColList = new ArrayList();
                 // Grouping by both columns yields one row per HW_ID and technician pair, counting
                 // that technician's computers with the hardware.
                 groupByColList.add(hwIDCol);
                 groupByColList.add(techIDCol);
                 GroupByClause groupByClause =new GroupByClause(groupByColList);
                 query.setGroupByClause(groupByClause);
     
                 Criteria criteria = new Criteria(Column.getColumn("InvHWComponent","HW_ID"), hwIDList.toArray(), QueryConstants.IN)
                		 .and(new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"), 61, QueryConstants.EQUAL));
                 query.setCriteria(criteria);
                 
                 // The same connection serves both the grouped query and the orphan query and is
                 // closed once in the finally block.
                 conn = RelationalAPI.getInstance().getConnection();
                                   
                 DataSet ds = RelationalAPI.getInstance().executeQuery(query, conn);
                 // orphanCriteria is filled only by the orphan pass, one HW_ID and TECH_ID pair per
                 // orphan row.
                 Criteria orphanCriteria = null;
                 Criteria techSummaryCriteria = new Criteria(Column.getColumn("InvTechHWSummary", "HW_ID"), hwIDList.toArray(), QueryConstants.IN);
                 // Loads all stored technician rows for the batch, for every technician, so each
                 // live pair can be matched in memory.
                 DataObject techHWDomainDO = DataAccess.get("InvTechHWSummary",techSummaryCriteria);
                if (ds != null) {
                    while (ds.next()) {
                        long hwID = (long) ds.getValue(1);
                        long techID = (long) ds.getValue(2);
                        // The count comes from the grouped query, so it is at least 1 whenever a
                        // row is returned.
                        int managedInstallationCount = (int) ds.getValue(3);
                        Criteria crit = new Criteria(Column.getColumn("InvTechHWSummary", "HW_ID"), hwID, QueryConstants.EQUAL);
                        crit = crit.and(new Criteria(Column.getColumn("InvTechHWSummary", "TECH_ID"), techID, QueryConstants.EQUAL));
                        Row techHWDomainRow = techHWDomainDO.getRow("InvTechHWSummary", crit);
                        // Example: live rows (HW 5, tech 11, 2) and (5, 12, 1) against a stored
                        // (5, 11, 3) give an update of (5, 11) to 2 and a new row for (5, 12).
                        if (techHWDomainRow == null && managedInstallationCount > 0) {
                            techHWDomainRow = new Row("InvTechHWSummary");
                            techHWDomainRow.set("TECH_ID", techID);
                            techHWDomainRow.set("HW_ID", hwID);
                            techHWDomainRow.set("HW_COUNT", managedInstallationCount);
                            techHWDomainDO.addRow(techHWDomainRow);
                        } else if (techHWDomainRow != null) {
                            Boolean isCountModified = ((int) techHWDomainRow.get("HW_COUNT") != managedInstallationCount);
                            if ((managedInstallationCount > 0) && isCountModified) {
                                techHWDomainRow.set("HW_COUNT", managedInstallationCount);
                                techHWDomainDO.updateRow(techHWDomainRow);
                            }
                        }
                    }
                }
                // Inserts and updates are saved before the orphan query runs, so rows added just
                // now exist in the table when it is scanned.
                DataAccess.update(techHWDomainDO);
                
                //To find the techhwsummary which is not present in inventory query(deleted)
                DerivedTable derivedTable = new DerivedTable ("SubQuery", query);
                SelectQuery newQuery = new SelectQueryImpl(new Table("InvTechHWSummary"));
                newQuery.addSelectColumn(Column.getColumn("InvTechHWSummary", "HW_ID"));
                newQuery.addSelectColumn(Column.getColumn("InvTechHWSummary", "TECH_ID"));
                // The join matches on HW_ID and TECH_ID, so only technician rows with no live
                // pair in the grouped query reach the orphan list.
                newQuery.addJoin(new Join(Table.getTable("InvTechHWSummary"), derivedTable, new String[]{"HW_ID", "TECH_ID"}, new String[]{"HW_ID", "LOGIN_ID"}, Join.LEFT_JOIN));
                // The HW_ID filter keeps the orphan scan to this batch; the second condition keeps
                // only stored rows the left join could not match, whose SubQuery hw_id is
                // therefore null.
                Criteria newCrit = new Criteria(Column.getColumn("InvTechHWSummary", "HW_ID"), hwIDList.toArray(), QueryConstants.IN);
                newCrit = newCrit.and(new Criteria(new Column("SubQuery", "hw_id","hw_id") , null, QueryConstants.EQUAL));
                newQuery.setCriteria(newCrit);
                // Executed on the same open connection; the grouped query is executed again here
                // inside the derived table.
                ds = RelationalAPI.getInstance().executeQuery(newQuery, conn);
                // Logs the generated SQL of the orphan query at info level on every call.
                SyMLogger.info(logger, sourceClass, sourceMethod, "New Query is --- "+  RelationalAPI.getInstance().getSelectSQL(newQuery));
                if (ds != null) {
                    while (ds.next()) {
                        long hwID = (long) ds.getValue(1);
                        long techID = (long) ds.getValue(2);
                        Criteria pairCriteria = new Criteria(Column.getColumn("InvTechHWSummary", "HW_ID"), hwID, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("InvTechHWSummary", "TECH_ID"), techID, QueryConstants.EQUAL));
                        // Each orphan becomes an AND of its HW_ID and TECH_ID, and these are OR-ed
                        // together. Example: orphans (5, 12) and (7, 11) give (HW 5 and TECH 12)
                        // or (HW 7 and TECH 11).
                        orphanCriteria = (orphanCriteria == null) ? pairCriteria : orphanCriteria.or(pairCriteria);
                    }
                }
                // When there are no orphans the delete is skipped entirely.
                if(orphanCriteria != null){
                    // Only the orphan HW_ID and TECH_ID pairs are deleted.
                    DataAccess.delete(orphanCriteria);
                }
            }
            catch (DataAccessException e){
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for hw:", e);
            }
            catch (QueryConstructionException e){
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for hw:", e);
            } 
            catch (SQLException e){
            	SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for hw:", e);
            }
            finally {
                // Closing happens here for both success and failure; a failed close is caught by
                // the outer handler.
                if (conn != null){
                    conn.close();
                }
            }
        } catch (SQLException e) {
        	// Reached only when the connection close fails; query and data errors are handled by
        	// the inner catches.
        	SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while closing steam conn : ", e);
		}
    }
    
    /**
     * Domain version of updateInvHWSummary: syncs InvHWDomainSummary rows for one domainID with
     * live counts taken from computers in the domain named strDomain. Same insert, update and
     * delete rules; rows of other domains are never read, written or deleted. DataAccessException
     * is thrown to the caller.
     */
    public void updateInvHWDomainSummary(List<Long> hwIDList, Long domainID, String strDomain) throws DataAccessException{
        
    	CustomerInfoUtil.getInstance().isMSP();
    	// Counted by domain name; the stored rows below are keyed by domainID.
    	HashMap<Long, Integer> domainInstallationHash = getHwDomainInstallationCount(hwIDList, strDomain);
        
        ArrayList deleteHWList = new ArrayList();
        Criteria summaryCriteria = new Criteria(Column.getColumn("InvHWDomainSummary", "HW_ID"), hwIDList.toArray(), QueryConstants.IN);
        summaryCriteria = summaryCriteria.and(new Criteria(Column.getColumn("InvHWDomainSummary", "DOMAIN_ID"), domainID, QueryConstants.EQUAL));
        // The DOMAIN_ID condition scopes the read to one domain, so every row in this DataObject
        // belongs to domainID.
        DataObject hwDomainDO = DataAccess.get("InvHWDomainSummary",summaryCriteria);
        for(long hwID : hwIDList){
            int domainInstallationCount = (domainInstallationHash.get(hwID) != null ? domainInstallationHash.get(hwID) : 0);
            Criteria crit = new Criteria(Column.getColumn("InvHWDomainSummary", "HW_ID"), hwID, QueryConstants.EQUAL );
            // Matching on HW_ID alone is enough because the DataObject only holds rows of this
            // domain.
            Row hwDomainRow = hwDomainDO.getRow("InvHWDomainSummary", crit);
            // A new row carries DOMAIN_ID as well, keeping it inside the same domain scope used
            // for the read and the delete.
            if(hwDomainRow == null && domainInstallationCount > 0){
                hwDomainRow = new Row("InvHWDomainSummary");
                hwDomainRow.set("HW_ID", hwID);
                hwDomainRow.set("DOMAIN_ID", domainID);
                hwDomainRow.set("HW_COUNT", domainInstallationCount);
                hwDomainDO.addRow(hwDomainRow);
            }
            else if(hwDomainRow != null){
                Boolean isCountModified = ((int)hwDomainRow.get("HW_COUNT") != domainInstallationCount);
                if((domainInstallationCount > 0) && isCountModified){
                    hwDomainRow.set("HW_COUNT", domainInstallationCount);
                    hwDomainDO.updateRow(hwDomainRow);
                }
                if(domainInstallationCount == 0){
                    deleteHWList.add(hwID);
                }
            }
        }
        DataAccess.update(hwDomainDO);
        if(deleteHWList.size() > 0){
            // The DOMAIN_ID condition, added through the three-argument and overload, restricts
            // the delete to this domain; the same HW_IDs in other domains keep their rows.
            Criteria hwSummaryDeleteCriteria = new Criteria(Column.getColumn("InvHWDomainSummary", "HW_ID"), deleteHWList.toArray(), QueryConstants.IN)
            		.and(Column.getColumn("InvHWDomainSummary", "DOMAIN_ID"), domainID, QueryConstants.EQUAL);
            DataAccess.delete("InvHWDomainSummary", hwSummaryDeleteCriteria);
        }
    }
    
    /**
     * Domain version of updateInvTechHWSummary: counts per HW_ID and technician for computers in
     * the domain named strDomain, syncs InvTechHWDomainSummary rows for domainID, then deletes
     * stored pairs of that domain with no live match. Errors are logged, not thrown.
     */
    public void updateInvTechHWDomainSummary(List<Long> hwIDList, Long domainID, String strDomain){
        String sourceMethod = "updateTechSummary";
        
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        try {
         Connection conn = null;
         try{
                 // Get the tech_id and hw_count details to update InvTechHWDomainSummary
                 SelectQuery query = new SelectQueryImpl(new Table("ManagedComputer"));
                 query.addJoin(new Join("ManagedComputer", "InvComputer", new String[]{"RESOURCE_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
                 // Resource is joined for every mode here because the domain filter needs
                 // DOMAIN_NETBIOS_NAME.
                 query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                 query.addJoin(new Join("InvComputer", "InvHWComponent", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
                 Column techIDCol = null;
                 Column hwIDCol = Column.getColumn("InvHWComponent","HW_ID");
                 Column compIDSumCol = Column.getColumn("InvComputer","COMPUTER_ID").count();
                 compIDSumCol.setColumnAlias("hw_count");
                 // Resource is already joined above, so the MSP branch adds only the customer
                 // mapping and login joins.
                 if(isMSP){
                     query.addJoin(new Join("Resource", "LoginUserCustomerMapping", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.INNER_JOIN));
                     query.addJoin(new Join("LoginUserCustomerMapping", "AaaLogin", new String[]{"DC_USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
                     techIDCol = Column.getColumn("AaaLogin", "LOGIN_ID");
                 }else{
                     query.addJoin(new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                     techIDCol = Column.getColumn("UserResourceMapping", "LOGIN_ID");
                 }
                 query.addSelectColumn(hwIDCol);
                 query.addSelectColumn(techIDCol);
                 query.addSelectColumn(compIDSumCol);
                 
                 List groupByColList = new ArrayList();
                 groupByColList.add(hwIDCol);
                 groupByColList.add(techIDCol);
                 GroupByClause groupByClause =new GroupByClause(groupByColList);
                 query.setGroupByClause(groupByClause);

                 // Adds the domain name condition, so the derived table below holds only pairs
                 // live in this domain.
                 Criteria criteria = new Criteria(Column.getColumn("InvHWComponent","HW_ID"), hwIDList.toArray(), QueryConstants.IN)
                		 .and(new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"), 61, QueryConstants.EQUAL))
                		 .and(new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"), strDomain, QueryConstants.EQUAL, false));
                 query.setCriteria(criteria);
                conn = RelationalAPI.getInstance().getConnection();                
                 DataSet ds = RelationalAPI.getInstance().executeQuery(query, conn);
                 Criteria orphanCriteria = null;
                 Criteria techSummaryCriteria = new Criteria(Column.getColumn("InvTechHWDomainSummary", "HW_ID"), hwIDList.toArray(), QueryConstants.IN);
                 techSummaryCriteria = techSummaryCriteria.and(new Criteria(Column.getColumn("InvTechHWDomainSummary", "DOMAIN_ID"), domainID, QueryConstants.EQUAL));
                 // Both HW_ID and DOMAIN_ID scope this read, so the HW_ID and TECH_ID lookup in
                 // the loop cannot hit another domain's row.
                 DataObject techHWDomainDO = DataAccess.get("InvTechHWDomainSummary",techSummaryCriteria);
                if (ds != null) {
                    while (ds.next()) {
                        long techID = (long) ds.getValue(2);
                        long hwID = (long) ds.getValue(1);
                        int managedInstallationCount = (int) ds.getValue(3);
                        Criteria crit = new Criteria(Column.getColumn("InvTechHWDomainSummary", "HW_ID"), hwID, QueryConstants.EQUAL);
                        crit = crit.and(new Criteria(Column.getColumn("InvTechHWDomainSummary", "TECH_ID"), techID, QueryConstants.EQUAL));
                        Row techHWDomainRow = techHWDomainDO.getRow("InvTechHWDomainSummary", crit);
                        if (techHWDomainRow == null && managedInstallationCount > 0) {
                            techHWDomainRow = new Row("InvTechHWDomainSummary");
                            techHWDomainRow.set("TECH_ID", techID);
                            techHWDomainRow.set("HW_ID", hwID);
                            // The new row is stamped with domainID, not the name used in the live
                            // query.
                            techHWDomainRow.set("DOMAIN_ID", domainID);
                            techHWDomainRow.set("HW_COUNT", managedInstallationCount);
                            techHWDomainDO.addRow(techHWDomainRow);
                        } 
                        else if (techHWDomainRow != null) {
                            Boolean isCountModified = ((int) techHWDomainRow.get("HW_COUNT") != managedInstallationCount);
                            if ((managedInstallationCount > 0) && isCountModified) {
                                techHWDomainRow.set("HW_COUNT", managedInstallationCount);
                                techHWDomainDO.updateRow(techHWDomainRow);
                            }
                        }
                    }
                }
                // Saved before the orphan scan so it sees the table as this pass left it.
                DataAccess.update(techHWDomainDO);
                
                //To find the techhwsummary which is not present in inventory query(deleted)
                DerivedTable derivedTable = new DerivedTable ("SubQuery", query);
                SelectQuery newQuery = new SelectQueryImpl(new Table("InvTechHWDomainSummary"));
                newQuery.addSelectColumn(Column.getColumn("InvTechHWDomainSummary", "HW_ID"));
                newQuery.addSelectColumn(Column.getColumn("InvTechHWDomainSummary", "TECH_ID"));
                // The join is on HW_ID and TECH_ID, so each technician row in this domain is
                // treated as an orphan when its own pair has no live row.
                newQuery.addJoin(new Join(Table.getTable("InvTechHWDomainSummary"), derivedTable, new String[]{"HW_ID", "TECH_ID"}, new String[]{"HW_ID", "LOGIN_ID"}, Join.LEFT_JOIN));
                // The orphan select filters only by HW_ID, so it can also return rows of other
                // domains whose pair has no live match in this domain.
                Criteria newCrit = new Criteria(Column.getColumn("InvTechHWDomainSummary", "HW_ID"), hwIDList.toArray(), QueryConstants.IN);
                newCrit = newCrit.and(new Criteria(Column.getColumn("SubQuery", "hw_id","hw_id") , null, QueryConstants.EQUAL));
                newQuery.setCriteria(newCrit);
                // Runs on the same connection before it is closed in the finally block.
                ds = RelationalAPI.getInstance().executeQuery(newQuery, conn);
                SyMLogger.info(logger, sourceClass, sourceMethod, "New Query is --- "+  RelationalAPI.getInstance().getSelectSQL(newQuery));
                if (ds != null) {
                    while (ds.next()) {
                        long hwID = (long) ds.getValue(1);
                        long techID = (long) ds.getValue(2);
                        Criteria pairCriteria = new Criteria(Column.getColumn("InvTechHWDomainSummary", "HW_ID"), hwID, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("InvTechHWDomainSummary", "TECH_ID"), techID, QueryConstants.EQUAL));
                        // Example: stored (5, 12) in this domain, no live (5, 12) here, adds (HW 5
                        // and TECH 12) to the OR chain.
                        orphanCriteria = (orphanCriteria == null) ? pairCriteria : orphanCriteria.or(pairCriteria);
                    }
                }
                if(orphanCriteria != null){
                    // Only the orphan HW_ID and TECH_ID pairs of this domain are deleted.
                    Criteria deleteCriteria = orphanCriteria.and(new Criteria(Column.getColumn("InvTechHWDomainSummary", "DOMAIN_ID"), domainID, QueryConstants.EQUAL));
                    // The DOMAIN_ID condition added to the OR chain above stops other domains'
                    // rows, which the unscoped select may also return, from being deleted.
                    DataAccess.delete("InvTechHWDomainSummary", deleteCriteria);
                }
          }
           catch (DataAccessException e){
             SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Domain Technician Summary for hw:", e);
          }
          catch (QueryConstructionException e){
             SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Domain Technician Summary for hw:", e);
          } 
          catch (SQLException e){
        	  SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Domain Technician Summary for hw:", e);
         }
         finally {
             // The connection is always released here; a close failure falls to the outer catch.
             if (conn != null){
                 conn.close();
             }
         }
        } catch (SQLException e) {
        	// Reached only when closing the connection fails.
        	SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while closing steam conn : ", e);
		}
    }
    
    /**
     * Branch version of updateInvHWSummary: syncs InvHWBranchSummary rows for one branch office
     * with live counts of its member computers. Insert, update and delete rules are the same, and
     * other branches' rows are left untouched. DataAccessException is thrown to the caller.
     */
    public void updateInvHWBranchSummary(List<Long> hwIDList, Long branchOfficeID) throws DataAccessException{
        
    	CustomerInfoUtil.getInstance().isMSP();
    	// A missing key means no member computer of this branch reports the HW_ID, which the loop
    	// reads as 0.
    	HashMap<Long, Integer> branchInstallationHash = getHwBranchInstallationCount(hwIDList, branchOfficeID);
        
        ArrayList deleteHWList = new ArrayList();
        Criteria summaryCriteria = new Criteria(Column.getColumn("InvHWBranchSummary", "HW_ID"), hwIDList.toArray(), QueryConstants.IN);
        summaryCriteria = summaryCriteria.and(new Criteria(Column.getColumn("InvHWBranchSummary", "BRANCH_OFFICE_ID"), branchOfficeID, QueryConstants.EQUAL));
        // Scoped to one branch, so every row in the DataObject carries branchOfficeID.
        DataObject hwDomainDO = DataAccess.get("InvHWBranchSummary",summaryCriteria);
        for(long hwID : hwIDList){
            int branchInstallationCount = (branchInstallationHash.get(hwID) != null ? branchInstallationHash.get(hwID) : 0);
            Criteria crit = new Criteria(Column.getColumn("InvHWBranchSummary", "HW_ID"), hwID, QueryConstants.EQUAL );
            // Matching on HW_ID alone is enough because the read above already fixed the branch.
            Row hwDomainRow = hwDomainDO.getRow("InvHWBranchSummary", crit);
            if(hwDomainRow == null && branchInstallationCount > 0){
                hwDomainRow = new Row("InvHWBranchSummary");
                hwDomainRow.set("HW_ID", hwID);
                hwDomainRow.set("BRANCH_OFFICE_ID", branchOfficeID);
                hwDomainRow.set("HW_COUNT", branchInstallationCount);
                // Example: the branch count {9=1} with no stored row for 9 adds a row for HW 9 in
                // this branch with HW_COUNT 1.
                hwDomainDO.addRow(hwDomainRow);
            }
            else if(hwDomainRow != null){
                Boolean isCountModified = ((int)hwDomainRow.get("HW_COUNT") != branchInstallationCount);
                if((branchInstallationCount > 0) && isCountModified){
                    hwDomainRow.set("HW_COUNT", branchInstallationCount);
                    hwDomainDO.updateRow(hwDomainRow);
                }
                if(branchInstallationCount == 0){
                    deleteHWList.add(hwID);
                }
            }
        }
        DataAccess.update(hwDomainDO);
        if(deleteHWList.size() > 0){
            // Restricting the delete by BRANCH_OFFICE_ID keeps the same HW_IDs in other branches.
            Criteria hwSummaryDeleteCriteria = new Criteria(Column.getColumn("InvHWBranchSummary", "HW_ID"), deleteHWList.toArray(), QueryConstants.IN)
            		.and(Column.getColumn("InvHWBranchSummary", "BRANCH_OFFICE_ID"), branchOfficeID, QueryConstants.EQUAL);
            DataAccess.delete("InvHWBranchSummary", hwSummaryDeleteCriteria);
        }
    }
    
    /**
     * Branch version of updateInvTechHWSummary: counts per HW_ID and technician for member
     * computers of branchOfficeID, syncs InvTechHWBranchSummary rows for that branch, then deletes
     * stored pairs of that branch with no live match. Errors are logged, not thrown.
     */
    public void updateInvTechHWBranchSummary(List<Long> hwIDList, Long branchOfficeID){
        String sourceMethod = "updateTechSummary";
        
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        DataObject dataObject=null;
        try {
         Connection conn = null;
         try{
                 // Get the tech_id and hw_count details to update InvTechHWBranchSummary
                 SelectQuery query = new SelectQueryImpl(new Table("ManagedComputer"));
                 query.addJoin(new Join("ManagedComputer", "InvComputer", new String[]{"RESOURCE_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
                 // Branch membership is joined for every mode; computers outside any branch drop
                 // out here.
                 query.addJoin(new Join("ManagedComputer", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                 query.addJoin(new Join("InvComputer", "InvHWComponent", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
                 Column techIDCol = null;
                 Column hwIDCol = Column.getColumn("InvHWComponent","HW_ID");
                 Column compIDSumCol = Column.getColumn("InvComputer","COMPUTER_ID").count();
                 compIDSumCol.setColumnAlias("hw_count");
                 // Unlike the domain method, Resource is not yet joined here, so the MSP branch
                 // joins it before the customer mapping.
                 if(isMSP){
                	 query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                     query.addJoin(new Join("Resource", "LoginUserCustomerMapping", new String[]{"CUSTOMER_ID"}, new String[]{"CUSTOMER_ID"}, Join.INNER_JOIN));
                     query.addJoin(new Join("LoginUserCustomerMapping", "AaaLogin", new String[]{"DC_USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
                     techIDCol = Column.getColumn("AaaLogin", "LOGIN_ID");
                 }else{
                	 query.addJoin(new Join("ManagedComputer", "UserResourceMapping", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                     techIDCol = Column.getColumn("UserResourceMapping", "LOGIN_ID");
                 }
                 query.addSelectColumn(hwIDCol);
                 query.addSelectColumn(techIDCol);
                 query.addSelectColumn(compIDSumCol);
                 
                 List groupByColList = new ArrayList();
                 groupByColList.add(hwIDCol);
                 groupByColList.add(techIDCol);
                 GroupByClause groupByClause =new GroupByClause(groupByColList);
                 query.setGroupByClause(groupByClause);
     
                 // The branch condition limits the derived table below to pairs live in this
                 // branch.
                 Criteria criteria = new Criteria(Column.getColumn("InvHWComponent","HW_ID"), hwIDList.toArray(), QueryConstants.IN)
                		 .and(new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"), 61, QueryConstants.EQUAL))
                		 .and(new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"), branchOfficeID, QueryConstants.EQUAL));
                 query.setCriteria(criteria);
                 conn = RelationalAPI.getInstance().getConnection();
                                    
                 DataSet ds = RelationalAPI.getInstance().executeQuery(query, conn);
                 Criteria orphanCriteria = null;
                 Criteria techSummaryCriteria = new Criteria(Column.getColumn("InvTechHWBranchSummary", "HW_ID"), hwIDList.toArray(), QueryConstants.IN);
                 techSummaryCriteria = techSummaryCriteria.and(new Criteria(Column.getColumn("InvTechHWBranchSummary", "BRANCH_OFFICE_ID"), branchOfficeID, QueryConstants.EQUAL));
                 // HW_ID and BRANCH_OFFICE_ID both scope this read, so the pair lookup in the loop
                 // stays inside this branch.
                 DataObject techHWDomainDO = DataAccess.get("InvTechHWBranchSummary",techSummaryCriteria);
                if (ds != null) {
                    while (ds.next()) {
                        long techID = (long) ds.getValue(2);
                        long hwID = (long) ds.getValue(1);
                        int managedInstallationCount = (int) ds.getValue(3);
                        Criteria crit = new Criteria(Column.getColumn("InvTechHWBranchSummary", "HW_ID"), hwID, QueryConstants.EQUAL);
                        crit = crit.and(new Criteria(Column.getColumn("InvTechHWBranchSummary", "TECH_ID"), techID, QueryConstants.EQUAL));
                        Row techHWDomainRow = techHWDomainDO.getRow("InvTechHWBranchSummary", crit);
                        if (techHWDomainRow == null && managedInstallationCount > 0) {
                            techHWDomainRow = new Row("InvTechHWBranchSummary");
                            techHWDomainRow.set("TECH_ID", techID);
                            techHWDomainRow.set("HW_ID", hwID);
                            // The new row carries branchOfficeID, matching the scope used for the
                            // read and the delete.
                            techHWDomainRow.set("BRANCH_OFFICE_ID", branchOfficeID);
                            techHWDomainRow.set("HW_COUNT", managedInstallationCount);
                            techHWDomainDO.addRow(techHWDomainRow);
                        } 
                        else if (techHWDomainRow != null) {
                            Boolean isCountModified = ((int) techHWDomainRow.get("HW_COUNT") != managedInstallationCount);
                            if ((managedInstallationCount > 0) && isCountModified) {
                                techHWDomainRow.set("HW_COUNT", managedInstallationCount);
                                techHWDomainDO.updateRow(techHWDomainRow);
                            }
                        }
                    }
                }
                // Saved before the orphan scan, so rows inserted above are part of what it checks.
                DataAccess.update(techHWDomainDO);
                
                //To find the techhwsummary which is not present in inventory query(deleted)
                DerivedTable derivedTable = new DerivedTable ("SubQuery", query);
                SelectQuery newQuery = new SelectQueryImpl(new Table("InvTechHWBranchSummary"));
                newQuery.addSelectColumn(Column.getColumn("InvTechHWBranchSummary", "HW_ID"));
                newQuery.addSelectColumn(Column.getColumn("InvTechHWBranchSummary", "TECH_ID"));
                // Joining on HW_ID and TECH_ID means only a live row for the same pair shields
                // a technician row in this branch.
                newQuery.addJoin(new Join(Table.getTable("InvTechHWBranchSummary"), derivedTable, new String[]{"HW_ID", "TECH_ID"}, new String[]{"HW_ID", "LOGIN_ID"}, Join.LEFT_JOIN));
                // Only HW_ID scopes this select, so rows of other branches whose pair is not live
                // in this branch can appear too.
                Criteria newCrit = new Criteria(Column.getColumn("InvTechHWBranchSummary", "HW_ID"), hwIDList.toArray(), QueryConstants.IN);
                newCrit = newCrit.and(new Criteria(Column.getColumn("SubQuery", "hw_id","hw_id") , null, QueryConstants.EQUAL));
                newQuery.setCriteria(newCrit);
                ds = RelationalAPI.getInstance().executeQuery(newQuery, conn);
                // Logs the generated orphan SQL at info level every time this runs.
                SyMLogger.info(logger, sourceClass, sourceMethod, "New Query is --- "+  RelationalAPI.getInstance().getSelectSQL(newQuery));
                if (ds != null) {
                    while (ds.next()) {
                        long hwID = (long) ds.getValue(1);
                        long techID = (long) ds.getValue(2);
                        Criteria pairCriteria = new Criteria(Column.getColumn("InvTechHWBranchSummary", "HW_ID"), hwID, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("InvTechHWBranchSummary", "TECH_ID"), techID, QueryConstants.EQUAL));
                        orphanCriteria = (orphanCriteria == null) ? pairCriteria : orphanCriteria.or(pairCriteria);
                    }
                }
                // Skipped when the scan found no orphan pairs.
                if(orphanCriteria != null){
                    // Only the orphan HW_ID and TECH_ID pairs of this branch are deleted.
                    Criteria deleteCriteria = orphanCriteria.and(new Criteria(Column.getColumn("InvTechHWBranchSummary", "BRANCH_OFFICE_ID"), branchOfficeID, QueryConstants.EQUAL));
                    // The BRANCH_OFFICE_ID condition added to the OR chain above keeps rows of
                    // other branches, which the unscoped select may return, from being deleted.
                    DataAccess.delete("InvTechHWBranchSummary", deleteCriteria);
                }
          }
           catch (DataAccessException e){
             SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for hw:", e);
          }
          catch (QueryConstructionException e){
             SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for hw:", e);
          } 
          catch (SQLException e){
        	  SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for hw:", e);
         }
         finally {
             // Always releases the connection; a failure to close is handled by the outer catch.
             if (conn != null){
                 conn.close();
             }
         }
        } catch (SQLException e) {
        	// Reached only when closing the connection fails.
        	SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while closing steam conn : ", e);
		}
    }
    
}
