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
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class InvSWUtils
{
    private static Logger logger = Logger.getLogger("InventoryLog");
    private static String sourceClass = "InvSWUtils";

    public void updateTechSWDomainSummary(List<Long> softwareList, Long domainID, String strDomain)
    {
        String sourceMethod = "updateTechSWDomainSummary";
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        try
        {
            Connection conn = null;
            DataSet ds      = null;
            try
            {
                ArrayList<HashMap> swDetailsHashMapList = new ArrayList<HashMap>(); 
                SelectQuery query = new SelectQueryImpl(new Table("InvComputerToManagedSWRel"));
                query.addJoin(new Join("InvComputerToManagedSWRel", "ManagedComputer", new String[] { "COMPUTER_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                query.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                Column installationCountCol = Column.getColumn("InvComputerToManagedSWRel", "INSTALLATION_COUNT").summation();
                installationCountCol.setColumnAlias("sw_count");
                Column managedSWIdCol = Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID");
                Column loginIdCol = null;
		// The technician column depends on the edition: under MSP every login mapped to the
		// computer's customer counts as a technician, otherwise only logins mapped directly to the
		// computer through UserResourceMapping.
		if(isMSP){
			query.addJoin(new Join("Resource", "LoginUserCustomerMapping", new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("LoginUserCustomerMapping", "AaaLogin", new String[] { "DC_USER_ID" }, new String[] { "USER_ID" }, Join.INNER_JOIN));
			loginIdCol = Column.getColumn("AaaLogin", "LOGIN_ID");
		}else{
			query.addJoin(new Join("ManagedComputer", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
	                loginIdCol = Column.getColumn("UserResourceMapping", "LOGIN_ID");
		}
		
                query.addSelectColumn(managedSWIdCol);
                query.addSelectColumn(installationCountCol);
                query.addSelectColumn(loginIdCol);
                // Domain matching is on DOMAIN_NETBIOS_NAME with the case-sensitivity flag set to
                // false, so the name passed in is compared without regard to case; an empty
                // softwareList produces an empty IN list.
                Criteria criteria = new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"), softwareList.toArray(), QueryConstants.IN).and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL)).and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), strDomain, QueryConstants.EQUAL,false));
                query.setCriteria(criteria);
                List groupByColList = new ArrayList();
                groupByColList.add(managedSWIdCol);
                // Grouping by software and login yields one total per technician; for example
                // three computers with counts 1, 2 and 1 seen by one login give a single row with
                // sw_count 4.
                groupByColList.add(loginIdCol);
                GroupByClause groupByClause = new GroupByClause(groupByColList);
                query.setGroupByClause(groupByClause);
                conn = RelationalAPI.getInstance().getConnection();
                ds   = RelationalAPI.getInstance().executeQuery(query, conn);
                if (ds != null)
                {
                    while (ds.next())
                    {
                        // Column positions follow the select order above: 1 is MANAGED_SW_ID, 2
                        // the summed INSTALLATION_COUNT aliased sw_count, 3 the login id;
                        // reordering addSelectColumn calls breaks these casts.
                        long softwareID  = (Long)ds.getValue(1);
                        // The cast assumes the driver returns the SUM as Integer; a Long or
                        // BigDecimal result would throw ClassCastException, which none of the
                        // catch blocks here handle.
                        int managedInstallationCount = (Integer)ds.getValue(2);
                        long techID = (Long)ds.getValue(3);
                        HashMap softwareDetailsHash = new HashMap();
                        softwareDetailsHash.put("SOFTWARE_ID", softwareID);
                        softwareDetailsHash.put("TECH_ID", techID);
                        softwareDetailsHash.put("MANAGED_INSTALLATION_COUNT", managedInstallationCount);
                        swDetailsHashMapList.add(softwareDetailsHash);
                    }
                }
                
                // The first query is wrapped unchanged as a derived table, so the GROUP BY and
                // every filter (software list, MANAGED_STATUS 61, domain name) also apply here; a
                // summary row counts as stale when its software has no matching installation left
                // in this domain.
                DerivedTable derivedTable = new DerivedTable("SubQuery",query);
                SelectQuery newQuery = new SelectQueryImpl(new Table("InvTechSWDomainSummary"));
                newQuery.addSelectColumn(Column.getColumn("InvTechSWDomainSummary","SOFTWARE_ID"));
                newQuery.addSelectColumn(Column.getColumn("InvTechSWDomainSummary","TECH_ID"));
                newQuery.addJoin(new Join(Table.getTable("InvTechSWDomainSummary"),derivedTable,new String[] {"SOFTWARE_ID"},new String[] {"MANAGED_SW_ID"},Join.LEFT_JOIN));
                Criteria newCrit = new Criteria(Column.getColumn("InvTechSWDomainSummary" ,"SOFTWARE_ID"), softwareList.toArray(), QueryConstants.IN);
                // Equality with null on the left-joined column selects summary rows that found no
                // partner in the subquery, i.e. software that no longer has managed installations
                // in this domain.
                newCrit = newCrit.and(new Criteria(Column.getColumn("SubQuery" ,"managed_sw_id","managed_sw_id"), null, QueryConstants.EQUAL));
                newQuery.setCriteria(newCrit);
                ds   = RelationalAPI.getInstance().executeQuery(newQuery, conn);
                SyMLogger.info(logger, sourceClass, sourceMethod, "New Query is --- "+RelationalAPI.getInstance().getSelectSQL(newQuery));
                if (ds != null)
                {
                    while (ds.next())
                    {
                        long softwareID  = (Long)ds.getValue(1);
                        long techID = (Long)ds.getValue(2);
                        HashMap softwareDetailsHash = new HashMap();
                        softwareDetailsHash.put("SOFTWARE_ID", softwareID);
                        softwareDetailsHash.put("TECH_ID", techID);
                        // Stale rows are carried forward with a zero count so
                        // addOrUpdateInvTechDomainSummary overwrites the old total instead of
                        // leaving it in place.
                        softwareDetailsHash.put("MANAGED_INSTALLATION_COUNT", 0);
                        swDetailsHashMapList.add(softwareDetailsHash);
                    }
                }
                
                // Nothing is written when neither query returned a row, so existing summaries for
                // these software ids stay as they are.
                if(swDetailsHashMapList.size() > 0) addOrUpdateInvTechDomainSummary(swDetailsHashMapList, domainID,softwareList);
            }
            catch (DataAccessException e)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for software ID : ", e);
            }
            catch (QueryConstructionException e)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for software ID : ", e);
            }
            catch (SQLException e)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for software ID : ", e);
            }
            finally
            {
                // The connection is closed before the data set; both queries share this one
                // connection, and the first data set is replaced without being closed when ds is
                // reassigned.
                if (conn != null)
                {
                    conn.close();
                }
                if(ds!=null){
                    ds.close();
                }
            }
        }
        catch (SQLException e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while closing steam conn : ", e);
        }
    }
    /**
     * Same two-pass refresh as the domain version, but scoped to computers in one branch office
     * through BranchMemberResourceRel and written to InvTechSWBranchSummary.
     */
    public void updateTechSWBranchSummary(List<Long> softwareList, Long branchOfficeID)
    {
        String sourceMethod = "updateTechSWBOSummary";
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        try
        {
            Connection conn = null;
            DataSet ds      = null;
            try
            {
                ArrayList<HashMap> swDetailsHashMapList = new ArrayList<HashMap>(); 
                SelectQuery query = new SelectQueryImpl(new Table("InvComputerToManagedSWRel"));
                query.addJoin(new Join("InvComputerToManagedSWRel", "ManagedComputer", new String[] { "COMPUTER_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                query.addJoin(new Join("ManagedComputer", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                Column installationCountCol = Column.getColumn("InvComputerToManagedSWRel", "INSTALLATION_COUNT").summation();
                installationCountCol.setColumnAlias("sw_count");
                Column managedSWIdCol = Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID");
                Column loginIdCol = null;
                if(isMSP){
                        query.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                        query.addJoin(new Join("Resource","LoginUserCustomerMapping",new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" }, Join.INNER_JOIN));
                        query.addJoin(new Join("LoginUserCustomerMapping","AaaLogin",new String[] { "DC_USER_ID" }, new String[] { "USER_ID" }, Join.INNER_JOIN));
                        loginIdCol = Column.getColumn("AaaLogin", "LOGIN_ID");
                }else{
                        query.addJoin(new Join("ManagedComputer", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
                        loginIdCol = Column.getColumn("UserResourceMapping", "LOGIN_ID");
                }
                    query.addSelectColumn(managedSWIdCol);
                query.addSelectColumn(installationCountCol);
                query.addSelectColumn(loginIdCol);
                Criteria criteria = new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"), softwareList.toArray(), QueryConstants.IN).and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL)).and(new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), branchOfficeID, QueryConstants.EQUAL));
                query.setCriteria(criteria);
                List groupByColList = new ArrayList();
                groupByColList.add(managedSWIdCol);
                groupByColList.add(loginIdCol);
                GroupByClause groupByClause = new GroupByClause(groupByColList);
                query.setGroupByClause(groupByClause);
                conn = RelationalAPI.getInstance().getConnection();
                ds   = RelationalAPI.getInstance().executeQuery(query, conn);
                if (ds != null)
                {
                    while (ds.next())
                    {
                        long softwareID  = (Long)ds.getValue(1);
                        int managedInstalltionCount = (Integer)ds.getValue(2);
                        long techID = (Long)ds.getValue(3);
                        HashMap softwareDetailsHash = new HashMap();
                        softwareDetailsHash.put("SOFTWARE_ID", softwareID);
                        softwareDetailsHash.put("TECH_ID", techID);
                        softwareDetailsHash.put("MANAGED_INSTALLATION_COUNT", managedInstalltionCount);
                        swDetailsHashMapList.add(softwareDetailsHash);
                    }
                }
                    
                DerivedTable derivedTable = new DerivedTable("SubQuery",query);
                SelectQuery newQuery = new SelectQueryImpl(new Table("InvTechSWBranchSummary"));
                newQuery.addSelectColumn(Column.getColumn("InvTechSWBranchSummary","SOFTWARE_ID"));
                newQuery.addSelectColumn(Column.getColumn("InvTechSWBranchSummary","TECH_ID"));
                newQuery.addJoin(new Join(Table.getTable("InvTechSWBranchSummary"),derivedTable,new String[] {"SOFTWARE_ID"},new String[] {"MANAGED_SW_ID"},Join.LEFT_JOIN));
                Criteria newCrit = new Criteria(Column.getColumn("InvTechSWBranchSummary" ,"SOFTWARE_ID"), softwareList.toArray(), QueryConstants.IN);
                // Unlike the domain version this builds the column with new Column rather than
                // Column.getColumn; both name SubQuery.managed_sw_id, the derived table's
                // MANAGED_SW_ID.
                newCrit = newCrit.and(new Criteria(new Column("SubQuery" ,"managed_sw_id","managed_sw_id"), null, QueryConstants.EQUAL));
                newQuery.setCriteria(newCrit);
                ds   = RelationalAPI.getInstance().executeQuery(newQuery, conn);
                SyMLogger.info(logger, sourceClass, sourceMethod, "New Query is --- "+RelationalAPI.getInstance().getSelectSQL(newQuery));
                if (ds != null)
                {
                    while (ds.next())
                    {
                        long softwareID  = (Long)ds.getValue(1);
                        long techID = (Long)ds.getValue(2);
                        HashMap softwareDetailsHash = new HashMap();
                        softwareDetailsHash.put("SOFTWARE_ID", softwareID);
                        softwareDetailsHash.put("TECH_ID", techID);
                        softwareDetailsHash.put("MANAGED_INSTALLATION_COUNT", 0);
                        swDetailsHashMapList.add(softwareDetailsHash);
                    }
                }
                
                if(swDetailsHashMapList.size() > 0) addOrUpdateInvBranchTechSummary(swDetailsHashMapList, branchOfficeID,softwareList);
            }
            catch (DataAccessException e)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for software ID : ", e);
            }
            catch (QueryConstructionException e)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for software ID : ", e);
            }
            catch (SQLException e)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating Technician Summary for software ID : ", e);
            }
            finally
            {
                if (conn != null)
                {
                    conn.close();
                }
                if (ds != null)
                {
                    ds.close();
                }
            }
        }
        catch (SQLException e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while closing steam conn : ", e);
        }
    }

    /**
     * A diff scan passes software rows directly, so every entry is processed, including repeats,
     * without checking that the software still exists.
     */
    public void updateSWSummaryForDiffScan(List<Hashtable> auditList, Long branchOfficeID, Properties domainProps, Long customerID)
    {
        String sourceMethod = "updateSWSummaryForDiffScan";
        long softwareId = -1L;
        ArrayList<Long> newlyAddedSWList = new ArrayList<Long>();
        ArrayList<Long> processedSWId = new ArrayList<Long>();
        try
        {
            for (Hashtable hash : auditList)
            {
                int operationType = (Integer)hash.get("OPERATION_TYPE");
                Row swRow = (Row)hash.get("SOFTWARE_ROW");
                softwareId = (Long)swRow.get("SOFTWARE_ID");
                processedSWId.add(Long.valueOf(softwareId));
                // Operation type 4 marks software new to inventory; only those are offered for
                // automatic regrouping.
                if (operationType == 4)
                {
                    newlyAddedSWList.add(Long.valueOf(softwareId));
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "*******************************************************************");
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "Newly added software " + newlyAddedSWList.toString());
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "*******************************************************************");
                }
            }
            ArrayList<HashMap> groupedSWDetailsList = getAutoGroupedSWDetails();
            // Regrouping runs only when there are new entries and at least one auto-grouping rule
            // is cached.
            if (newlyAddedSWList.size() > 0 && groupedSWDetailsList != null && groupedSWDetailsList.size() > 0)
            {
                DataObject newlyAddedSWDO = getNewlyAddedSWDO(newlyAddedSWList);
                checkAndRegroupSW(groupedSWDetailsList, newlyAddedSWDO, customerID);
            }
            // The summaries are rebuilt in this order: overall, technician, domain, technician per
            // domain, branch, technician per branch, then group licences. domainProps must hold
            // RESOURCE_ID and NAME or the NAME lookup throws.
            if (processedSWId.size() > 0)
            {
                updateInvSWSummary(processedSWId);
                updateTechSummary(processedSWId);
                updateInvSWDomainSummary(processedSWId, (Long)domainProps.get("RESOURCE_ID"), domainProps.get("NAME").toString());
                updateTechSWDomainSummary(processedSWId, (Long)domainProps.get("RESOURCE_ID"), domainProps.get("NAME").toString());
                updateInvSWBranchSummary(processedSWId, branchOfficeID);
                updateTechSWBranchSummary(processedSWId, branchOfficeID);
                checkAndUpdateLicenseDetailsForGroups(processedSWId);
            }
            // This update runs even when processedSWId is empty, giving an IN criterion with no
            // values.
            UpdateQuery updateQuery = new UpdateQueryImpl("InvSW");
            updateQuery.setUpdateColumn("IS_IN_USE", true);
            updateQuery.setCriteria(new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), processedSWId.toArray(), QueryConstants.IN));
            // Any exception ends the whole batch; the log shows only the last software id read
            // from the audit list, not necessarily the one that failed.
            DataAccess.update(updateQuery);
        }
        catch (DataAccessException e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating SW Summary for Diff Scan software ID : " + softwareId, e);
        }
        catch (QueryConstructionException e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating SW Summary for Diff Scan software ID : " + softwareId, e);
        }
        catch (SQLException e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating SW Summary for Diff Scan software ID : " + softwareId, e);
        }
        catch (Exception e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating SW Summary for Diff Scan software ID : " + softwareId, e);
        }
    }

    public void updateSWSummaryForFullScan(List<Hashtable> auditList, Long branchOfficeID, Properties domainProps, Long customerID)
    {
        String sourceMethod = "updateSWSummaryForFullScan";
        long softwareId = -1L;
        ArrayList<Long> newlyAddedSWList = new ArrayList<Long>();
        ArrayList<Long> processedSWId = new ArrayList<Long>();
        try
        {
            for (Hashtable hash : auditList)
            {
                int operationType = (Integer)hash.get("OPERATION_TYPE");
                softwareId = (Long)hash.get("SOFTWARE_ID");
                // Full-scan entries carry only the id, so software without a name is skipped and
                // duplicates are processed once; each check costs a lookup per entry.
                if (getSoftwareName(softwareId) != null && !processedSWId.contains(softwareId))
                {
                    if (operationType == 4)
                    {
                        newlyAddedSWList.add(Long.valueOf(softwareId));
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "*******************************************************************");
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "Newly added software " + newlyAddedSWList.toString());
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "*******************************************************************");
                    }
                    processedSWId.add(Long.valueOf(softwareId));
                }
            }
            ArrayList<HashMap> groupedSWDetailsList = getAutoGroupedSWDetails();
            if (newlyAddedSWList.size() > 0 && groupedSWDetailsList != null && groupedSWDetailsList.size() > 0)
            {
                DataObject newlyAddedSWDO = getNewlyAddedSWDO(newlyAddedSWList);
                checkAndRegroupSW(groupedSWDetailsList, newlyAddedSWDO, customerID);
            }
            if (processedSWId.size() > 0)
            {
                updateInvSWSummary(processedSWId);
                updateTechSummary(processedSWId);
                updateInvSWDomainSummary(processedSWId, (Long)domainProps.get("RESOURCE_ID"), domainProps.get("NAME").toString());
                updateTechSWDomainSummary(processedSWId, (Long)domainProps.get("RESOURCE_ID"), domainProps.get("NAME").toString());
                updateInvSWBranchSummary(processedSWId, branchOfficeID);
                updateTechSWBranchSummary(processedSWId, branchOfficeID);
                checkAndUpdateLicenseDetailsForGroups(processedSWId);
            }
            UpdateQuery updateQuery = new UpdateQueryImpl("InvSW");
            updateQuery.setUpdateColumn("IS_IN_USE", true);
            updateQuery.setCriteria(new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), processedSWId.toArray(), QueryConstants.IN));
            DataAccess.update(updateQuery);
        }
        catch (DataAccessException e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating SW Summary for Full Scan software ID : " + softwareId, e);
        }
        catch (QueryConstructionException e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating SW Summary for Full Scan software ID : " + softwareId, e);
        }
        catch (SQLException e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating SW Summary for Full Scan software ID : " + softwareId, e);
        }
        catch (Exception e)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while Updating SW Summary for Full Scan software ID : " + softwareId, e);
        }
    }

    /**
     * Returns null rather than an empty object when none of the ids match, so callers must handle
     * null.
     */
    public DataObject getNewlyAddedSWDO(List<Long> softwareIDS) throws DataAccessException
    {
        Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), softwareIDS.toArray(), QueryConstants.IN);
        DataObject dObj = DataAccess.get("InvSW", criteria);
        if (dObj != null && !dObj.isEmpty())
        {
            return dObj;
        }
        return null;
    }

	public ArrayList<HashMap> getAutoGroupedSWDetails() throws DataAccessException{
    	/*
    	 * Returns the details of the software set to be grouped automatically,
    	 * filling the cache first when it holds none.
    	 */
		ArrayList<HashMap> autoGroupingSWList = null;
		// The cache holds the list under key autoGroupingSWList; a miss triggers a fill and a
		// second read, which can still return null if the fill stored nothing.
		autoGroupingSWList = (ArrayList)ApiFactoryProvider.getCacheAccessAPI().getCache("autoGroupingSWList", 2);
		if(autoGroupingSWList == null){
		        setAutoGroupedSWDetails();
		        autoGroupingSWList = (ArrayList)ApiFactoryProvider.getCacheAccessAPI().getCache("autoGroupingSWList", 2);
		}
		return autoGroupingSWList;
	}
}
