package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.SyMUtil;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InvSWUtils 
{
    private static Logger logger = Logger.getLogger("InventoryLog");
    
    private static String sourceClass = "InvSWUtils";

	public List getGroupedSW(Long parentSWID)
	{
		List availableSWList= new ArrayList();
		try
		{
			if(parentSWID != null)
			{
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
				selectQuery.addJoin(new Join("InvSW","InvManagedSW",new String [] {"SOFTWARE_ID"},new String []{"SOFTWARE_ID"},2));

				Criteria parentIDCrit = new Criteria(Column.getColumn("InvManagedSW","MANAGED_SW_ID"),parentSWID , 0);

                selectQuery.setCriteria(parentIDCrit);
                selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_ID"));
                selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_NAME"));
                selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_VERSION"));

				SortColumn sortColumn = new SortColumn(Column.getColumn("InvSW","SOFTWARE_NAME"),true);
				selectQuery.addSortColumn(sortColumn);

				DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
				if(!dobj.isEmpty() && dobj.containsTable("InvSW"))
				{
					Iterator rowIterator = dobj.getRows("InvSW");
					while(rowIterator.hasNext())
					{
						Row row = (Row) rowIterator.next();
						Hashtable swDetailHash = new Hashtable();
						Long swID = (Long) row.get("SOFTWARE_ID");

						swDetailHash.put("SOFTWARE_ID",swID);
						// The display name is built as "name (version)"; a missing version shows
						// as "name (null)" because string concatenation turns a null into that
						// text.
						swDetailHash.put("SOFTWARE_NAME",row.get("SOFTWARE_NAME")+" ("+row.get("SOFTWARE_VERSION")+")");

						// The group's own software is also a member of its group, so it comes back
						// in the result; it is moved to index 0 so callers always find the parent
						// first, with the members after it in name order.
						if(swID.equals(parentSWID))
						{
							logger.log(Level.FINE, "Inventory Management : Parent SW Details : " + swDetailHash);
							// Inserting at the front keeps the parent first no matter where the
							// name sort placed it.
							availableSWList.add(0, swDetailHash);
							continue;
						}
						logger.log(Level.FINE, "Inventory Management : Member SW Details : " + swDetailHash);
						availableSWList.add(swDetailHash);
					}
				}
			}
		}
		catch (DataAccessException ex)
		{
			logger.log(Level.WARNING, "Inventory Management : Exception while getting available softwares for manage sw groups", ex);
		}
		return availableSWList;
	}
		
	//List of the member Software of the Software Group
	public List getChildSoftwareList(Long parentSWID)
	{
		List childSWList= new ArrayList();
		try
		{
			if(parentSWID != null)
			{
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
				selectQuery.addJoin(new Join("InvSW","InvManagedSW",new String [] {"SOFTWARE_ID"},new String []{"SOFTWARE_ID"},2));

				Criteria parentIDCrit = new Criteria(Column.getColumn("InvManagedSW","MANAGED_SW_ID"),parentSWID , 0);
				// The parent is a member of its own group, so it is filtered out here; only the
				// other member IDs are returned.
				Criteria parentExclusionCrit = new Criteria(Column.getColumn("InvManagedSW","SOFTWARE_ID"),parentSWID , 1);

				selectQuery.setCriteria(parentIDCrit.and(parentExclusionCrit));
				selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_ID"));

				DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
				if(!dobj.isEmpty() && dobj.containsTable("InvSW"))
				{
					Iterator rowIterator = dobj.getRows("InvSW");
					while(rowIterator.hasNext())
					{
						Row row = (Row) rowIterator.next();
						Long swID = (Long) row.get("SOFTWARE_ID");
						childSWList.add(swID);
					}
				}
			}
		}
		catch (DataAccessException ex)
		{
			logger.log(Level.WARNING, "Inventory Management : Exception while getting available softwares for manage sw groups", ex);
		}
		return childSWList;
	}
	//To get the ungrouped software matching the group's name and version regular expression
	public List getMatchedSW(Long parentSWID , String versionRegex)
	{
		logger.log(Level.INFO, "Going to fetch available software for grouping...");
		List availableSWList= new ArrayList();
		try
		{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
			// The left join to InvGroupedSW leaves its SOFTWARE_ID null when the managed software
			// is not yet grouped, so this test keeps only ungrouped software.
			Criteria criteria = new Criteria(Column.getColumn("InvGroupedSW","SOFTWARE_ID"),null,0);
			// The parent itself is excluded so it is never added as its own child.
			criteria = criteria.and(new Criteria(Column.getColumn("InvSW","SOFTWARE_ID"),parentSWID,1));
			if(parentSWID != null)
			{
				String softwareName = getSoftwareName(parentSWID);
				// The name must match the parent's name; the trailing false argument makes the
				// comparison case-insensitive in the same way as the version test below.
				Criteria parentSWCriteria = new Criteria(Column.getColumn("InvSW","SOFTWARE_NAME"),softwareName,0,false);
				criteria = criteria.and(parentSWCriteria);
			}
			// With no regex every ungrouped software of the same name matches, whatever its
			// version.
			if(versionRegex != null)
			{
				Criteria versionRegexCriteria = new Criteria(Column.getColumn("InvSW","SOFTWARE_VERSION"),versionRegex,10,false);
			    criteria = criteria.and(versionRegexCriteria);
			}
			selectQuery.addJoin(new Join("InvSW","InvManagedSW",new String [] {"SOFTWARE_ID"},new String []{"SOFTWARE_ID"},2));
			// This join is left (type 1) while the managed join is inner (type 2), so software
			// missing from InvGroupedSW still returns a row with nulls for the null test above.
			selectQuery.addJoin(new Join("InvManagedSW","InvGroupedSW",new String [] {"MANAGED_SW_ID"},new String []{"SOFTWARE_ID"},1));
			selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_ID"));
			selectQuery.setCriteria(criteria);
			// Building the SQL text only for the log can throw, which is why a general Exception
			// is also caught; any failure yields an empty or partial list instead of an exception.
			logger.log(Level.FINE,"query to group SW automatically"+ RelationalAPI.getInstance().getSelectSQL(selectQuery));
			DataObject dobj = SyMUtil.getPersistence().get(selectQuery);
			if(!dobj.isEmpty() && dobj.containsTable("InvSW"))
			{
				Iterator rowIterator = dobj.getRows("InvSW");
				while(rowIterator.hasNext())
				{
					Row row = (Row) rowIterator.next();
					availableSWList.add((Long) row.get("SOFTWARE_ID"));
				}
			}
		}
		catch (DataAccessException ex)
		{
			logger.log(Level.WARNING, "Inventory Management : Exception while getting available softwares for manage sw groups", ex);
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Inventory Management : Exception while getting available softwares for manage sw groups", ex);
		}
		return availableSWList;
	}
	
	/**
	 * Rebuilds each auto-grouping group: current members plus newly matched ungrouped software are
	 * merged, the group is deleted and then created again with the merged list.
	 */
	public void regroupSW() throws Exception{
		Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
		SelectQuery query = new SelectQueryImpl(new Table("InvSWVersionGrouping"));
		query.addSelectColumn(Column.getColumn("InvSWVersionGrouping", "SOFTWARE_ID"));
		query.addSelectColumn(Column.getColumn("InvSWVersionGrouping", "IS_AUTO_GROUPING_ENABLED"));
		query.addSelectColumn(Column.getColumn("InvSWVersionGrouping", "VERSION_REGEX"));
		query.setCriteria(new Criteria(Column.getColumn("InvSWVersionGrouping", "IS_AUTO_GROUPING_ENABLED"), 
				true, 0));
		DataObject dObj = DataAccess.get(query);
		if(dObj == null || dObj.isEmpty()){
			return;
		}
		Iterator<Row> rowIterator = dObj.getRows("InvSWVersionGrouping");
		while(rowIterator.hasNext()) {
			Row invSWVersionGroupingRow = rowIterator.next();
			Boolean isAutoGroupingEnabled = (Boolean) invSWVersionGroupingRow.get("IS_AUTO_GROUPING_ENABLED");
			// The query already keeps only enabled rows, so this test is a second guard; a null
			// value here would throw on unboxing.
			if(isAutoGroupingEnabled){
				Long softwareID = (Long) invSWVersionGroupingRow.get("SOFTWARE_ID");
				String versionRegex = (String) invSWVersionGroupingRow.get("VERSION_REGEX");
				List matchedChildSWList = getMatchedSW(softwareID,versionRegex);
				// Groups with no new matches are left as they are, so no delete and recreate
				// happens unless something is added.
				if(matchedChildSWList.size()>0){
					String groupName = getSoftwareDisplayName(softwareID);
					List childSWList = getChildSoftwareList(softwareID);
					if(matchedChildSWList.size()>0)
						matchedChildSWList.removeAll(childSWList);
					childSWList.addAll(matchedChildSWList);
					// The delete comes before groupSW so the group is rebuilt from scratch; if
					// groupSW then fails, the group stays deleted.
					getInstance().deleteSWGroup(softwareID);
					groupSW(childSWList, softwareID, softwareID, groupName, customerID, isAutoGroupingEnabled, versionRegex);
				}
			
			}
			
		}
	}
	
	/**
	 * Returns an empty map when the software has no grouping row, so callers must handle missing
	 * keys; only the first row is read if several exist.
	 */
	public HashMap getGroupingVersionDetails(long softwareID) throws DataAccessException{
		HashMap swGroupingHash = new HashMap();
		SelectQuery query = new SelectQueryImpl(new Table("InvSWVersionGrouping"));
		query.addSelectColumn(Column.getColumn("InvSWVersionGrouping", "SOFTWARE_ID"));
		query.addSelectColumn(Column.getColumn("InvSWVersionGrouping", "IS_AUTO_GROUPING_ENABLED"));
		query.addSelectColumn(Column.getColumn("InvSWVersionGrouping", "VERSION_REGEX"));
		query.setCriteria(new Criteria(Column.getColumn("InvSWVersionGrouping", "SOFTWARE_ID"), 
				softwareID, 0));
		DataObject dObj = DataAccess.get(query);
		if(dObj != null && !dObj.isEmpty()) {
			Row groupedSWRow = dObj.getFirstRow("InvSWVersionGrouping");
			Boolean isAutoGroupingEnabled = (Boolean) groupedSWRow.get("IS_AUTO_GROUPING_ENABLED");
			String versionRegex = (String) groupedSWRow.get("VERSION_REGEX");
			
			swGroupingHash.put("isAutoGroupingEnabled", isAutoGroupingEnabled);
			swGroupingHash.put("versionRegex", versionRegex);
		}		
		return swGroupingHash;
	}
		
	/**
	 * Brings InvSWSummary in line with live counts: new rows for software now installed, updated
	 * counts for existing rows, and deletes for rows whose count fell to zero.
	 */
	public void updateInvSWSummary(List<Long> softwareList) throws DataAccessException, QueryConstructionException, SQLException {
		CustomerInfoUtil.getInstance().isMSP();
		HashMap<Long, Integer> networkInstallationHash = getNetworkInstalltionCount(softwareList);
		ArrayList deleteSWList = new ArrayList();
		Criteria summaryCriteria = new Criteria(Column.getColumn("InvSWSummary", "SOFTWARE_ID"), softwareList.toArray(), 
				8);
		DataObject swDomainDO =	DataAccess.get("InvSWSummary",summaryCriteria);
		
		// Each ID is unboxed into a long, so a null entry in the list throws here.
		for (long sw_id : softwareList) {
			int nwInstallationCount =  networkInstallationHash.get(sw_id)!=null? networkInstallationHash.get(sw_id) : 0;
			Criteria crit = new Criteria(Column.getColumn("InvSWSummary", "SOFTWARE_ID"), sw_id, 0);
			Row swDomainRow = swDomainDO.getRow("InvSWSummary", crit);			
			
			// Software with no installations and no row is skipped, so a zero count row is never
			// written.
			if (swDomainRow == null && nwInstallationCount > 0) {
				swDomainRow = new Row("InvSWSummary");
				swDomainRow.set("SOFTWARE_ID", sw_id);
				swDomainRow.set("SW_COUNT", nwInstallationCount);
				swDomainDO.addRow(swDomainRow);
			} else if(swDomainRow != null){	
				if (nwInstallationCount > 0) {
					swDomainRow.set("SW_COUNT", nwInstallationCount);
					swDomainDO.updateRow(swDomainRow);
				}		
				if (nwInstallationCount == 0) {
					deleteSWList.add(sw_id);
				}
			}						
		}
		
		// Adds and updates go out in one update call; the zero-count deletes follow as a separate
		// statement, after it.
		DataAccess.update(swDomainDO);
		if(deleteSWList.size() > 0){
			Criteria swSummaryDeleteCriteria =  new Criteria(Column.getColumn("InvSWSummary", "SOFTWARE_ID"), 
					deleteSWList.toArray(), 8);
			DataAccess.delete("InvSWSummary",swSummaryDeleteCriteria);
		}	
	}
	
	

	/**
	 * Update InvSWDomainSummary table for the given software list
	 * @param softwareList
	 * @param domainID
	 * @param strDomain
	 * @throws DataAccessException
	 * @throws QueryConstructionException
	 * @throws SQLException 
	 */
	public void updateInvSWDomainSummary(List<Long> softwareList, Long domainID, String strDomain) throws DataAccessException, QueryConstructionException, SQLException {
		// Same reconcile as updateInvSWSummary, limited to one domain; DOMAIN_ID is part of both
		// the fetch and the delete so other domains' rows are never touched.
		CustomerInfoUtil.getInstance().isMSP();
		HashMap<Long, Integer> domainInstallationHash = getDomainInstallationCount(softwareList, strDomain);
		ArrayList deleteSWList = new ArrayList();
		Criteria summaryCriteria = new Criteria(Column.getColumn("InvSWDomainSummary", "SOFTWARE_ID"), softwareList.toArray(), 
				8);
		summaryCriteria = summaryCriteria.and(new Criteria(Column.getColumn("InvSWDomainSummary", "DOMAIN_ID"), domainID, 
				0));
		DataObject swDomainDO =	DataAccess.get("InvSWDomainSummary",summaryCriteria);
		
		for (long sw_id : softwareList) {
			int domainInstallationCount =  domainInstallationHash.get(sw_id)!=null? domainInstallationHash.get(sw_id) : 0;
			Criteria crit = new Criteria(Column.getColumn("InvSWDomainSummary", "SOFTWARE_ID"), sw_id, 0);
			Row swDomainRow = swDomainDO.getRow("InvSWDomainSummary", crit);
			
			
			if (swDomainRow == null && domainInstallationCount > 0) {
				swDomainRow = new Row("InvSWDomainSummary");
				swDomainRow.set("SOFTWARE_ID", sw_id);
				swDomainRow.set("DOMAIN_ID", domainID);
				swDomainRow.set("SW_COUNT", domainInstallationCount);
				swDomainDO.addRow(swDomainRow);
			} else if(swDomainRow != null){			
				if (domainInstallationCount > 0) {
					swDomainRow.set("SW_COUNT", domainInstallationCount);
					swDomainDO.updateRow(swDomainRow);
				}				
				if (domainInstallationCount == 0) {
					deleteSWList.add(sw_id);
				}
			}			
		}
		
		DataAccess.update(swDomainDO);
		if(deleteSWList.size() > 0){
			// The delete is limited by both the software list and this domain, for the same reason
			// as the fetch above.
			Criteria swSummaryDeleteCriteria =  new Criteria(Column.getColumn("InvSWDomainSummary", "SOFTWARE_ID"), 
					deleteSWList.toArray(), 8).and(Column.getColumn("InvSWDomainSummary", 
							"DOMAIN_ID"), domainID, 0);
			DataAccess.delete("InvSWDomainSummary",swSummaryDeleteCriteria);
		}	
	}	
	
	
	/**
	 * Update InvSWBranchSummary table for the given software list and branch office
	 * @param softwareList
	 * @param branchOfficeID
	 * @throws DataAccessException
	 * @throws QueryConstructionException
	 * @throws SQLException 
	 */
	public void updateInvSWBranchSummary(List<Long> softwareList, Long branchOfficeID) throws DataAccessException, QueryConstructionException, SQLException {
		// Same reconcile again, limited to one branch office through BRANCH_OFFICE_ID in both the
		// fetch and the delete.
		CustomerInfoUtil.getInstance().isMSP();
		HashMap<Long, Integer> branchInstallationHash = getBranchInstallationCount(softwareList, branchOfficeID);
		ArrayList deleteSWList = new ArrayList();
		Criteria summaryCriteria = new Criteria(Column.getColumn("InvSWBranchSummary", "SOFTWARE_ID"), softwareList.toArray(), 
				8);
		summaryCriteria = summaryCriteria.and(new Criteria(Column.getColumn("InvSWBranchSummary", "BRANCH_OFFICE_ID"), 
				branchOfficeID, 0));
		DataObject swDomainDO =	DataAccess.get("InvSWBranchSummary",summaryCriteria);
		
		for (long sw_id : softwareList) {
			int branchInstallationCount =  branchInstallationHash.get(sw_id)!=null? branchInstallationHash.get(sw_id) : 0;
			Criteria crit = new Criteria(Column.getColumn("InvSWBranchSummary", "SOFTWARE_ID"), sw_id, 0);
			Row swDomainRow = swDomainDO.getRow("InvSWBranchSummary", crit);
			
			if (swDomainRow == null && branchInstallationCount > 0) {
				swDomainRow = new Row("InvSWBranchSummary");
				swDomainRow.set("SOFTWARE_ID", sw_id);
				swDomainRow.set("BRANCH_OFFICE_ID", branchOfficeID);
				swDomainRow.set("SW_COUNT", branchInstallationCount);
				swDomainDO.addRow(swDomainRow);
			} else if(swDomainRow != null){		
				if(branchInstallationCount > 0) {
					swDomainRow.set("SW_COUNT", branchInstallationCount);
					swDomainDO.updateRow(swDomainRow);
				}
				if(branchInstallationCount == 0) {
					deleteSWList.add(sw_id);
				}
			}			
		}
		
		DataAccess.update(swDomainDO);
		if(deleteSWList.size() > 0){
			Criteria swSummaryDeleteCriteria =  new Criteria(Column.getColumn("InvSWBranchSummary", "SOFTWARE_ID"), 
					deleteSWList.toArray(), 8).and(Column.getColumn("InvSWBranchSummary", 
							"BRANCH_OFFICE_ID"), branchOfficeID, 0);
			DataAccess.delete("InvSWBranchSummary",swSummaryDeleteCriteria);
		}	
	}

	
	/**
	 * Return the installation count of softwares for the given software list
	 * @param softwareIDList
	 * @return HashMap<SOFTWARE_ID, INSTALLATION_COUNT>
	 */
	public HashMap<Long, Integer> getNetworkInstalltionCount(List softwareIDList) {
		String sourceMethod = "getNetworkInstalltionCount";					
		HashMap<Long, Integer> networkInstallationHash = new HashMap<Long, Integer>();
		try {
			SelectQuery query = new SelectQueryImpl(new Table("InvComputerToManagedSWRel"));
			// The sum is read back below by casting to Integer; the value type is whatever the
			// database driver returns for the sum.
			Column installationCountCol = Column.getColumn("InvComputerToManagedSWRel", "INSTALLATION_COUNT").summation();
			Column groupByCol1 = Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID");
			List groupByColList = new ArrayList();
			groupByColList.add(groupByCol1);
			GroupByClause groupByClause = new GroupByClause(groupByColList);

			// Inner join to ManagedComputer so that the status filter can be applied to each
			// computer.
			query.addJoin(new Join("InvComputerToManagedSWRel", "ManagedComputer", new String[] {
					"COMPUTER_ID" }, new String[] { "RESOURCE_ID" }, 2));
			query.setGroupByClause(groupByClause);										

			query.addSelectColumn(groupByCol1);
			query.addSelectColumn(installationCountCol);

			query.setCriteria(new Criteria(Column.getColumn("InvComputerToManagedSWRel", "MANAGED_SW_ID"),softwareIDList.toArray(), 8).and(
					new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"),
							Integer.valueOf(61), 0)));
			Connection conn = null;
			DataSet ds = null;
			try {
				conn = RelationalAPI.getInstance().getConnection();
				ds = RelationalAPI.getInstance().executeQuery(query, conn);

				if (ds != null) {
					while (ds.next()) {
						// Column 1 is the grouped ID and column 2 the sum, in the order the select
						// columns were added above.
						networkInstallationHash.put((Long) ds.getValue(1),(Integer) ds.getValue(2));
					}
				}
			} catch (SQLException e) {
				SyMLogger.error(logger, sourceClass, sourceMethod,"Exception Occurred while getting the network installation count of " + softwareIDList.toString(), e);
			} catch (QueryConstructionException e) {
				SyMLogger.error(logger, sourceClass, sourceMethod,"Exception Occurred while getting the network installation count of  " + softwareIDList.toString(), e);
			} finally {
				// The connection is closed before the data set; an SQLException from either close
				// is caught by the outer handler.
				if (conn != null) {
					conn.close();
				}
				if (ds != null) {
					ds.close();
				}
			}
		} catch (SQLException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred while getting the network installation count of " + softwareIDList.toString(), e);
		}
		return networkInstallationHash;
	}
	}
