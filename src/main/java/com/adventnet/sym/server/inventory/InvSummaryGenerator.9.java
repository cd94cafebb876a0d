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
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.SyMUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

public class InvSummaryGenerator {
	private static Logger logger = Logger.getLogger("InvSummaryGenerationLog");
	private static String sourceClass = "InvSummaryGenerator";
	
	private void addLicenseCountForUninstalledSoftwares(Row summaryRow, Long customerID) throws DataAccessException, QueryConstructionException, SQLException {
		String sourceMethod = "addLicenseCountForUninstalledSoftwares";
		Connection conn = null;
		DataSet ds = null;
		try{
			SelectQuery selectQuery=new SelectQueryImpl(Table.getTable("InvSWLicenseUsage"));
			
			selectQuery.addJoin(new Join("InvSWLicenseUsage","InvSW",new String [] {"SOFTWARE_ID"},new String[] {"SOFTWARE_ID"},2));
			selectQuery.addJoin(new Join("InvSWLicenseUsage","InvLicenseToSWRel",new String [] {"SOFTWARE_ID"},new String[] {"MANAGED_SW_ID"},2));
			selectQuery.addJoin(new Join("InvLicenseToSWRel","InvSWLicense",new String [] {"LICENSE_ID"},new String[] {"LICENSE_ID"},2));
			selectQuery.addJoin(new Join("InvSWLicense","InvSWLicenseDetails",new String [] {"LICENSE_ID"},new String[] {"LICENSE_ID"},2));
			selectQuery.addJoin(new Join("InvSWLicenseUsage","InvSWSummary",new String [] {"SOFTWARE_ID"},new String[] {"SOFTWARE_ID"},2));
			Criteria criteria = new Criteria(Column.getColumn("InvSWLicense","CUSTOMER_ID"),new Long(customerID.longValue()), 0);
			criteria = criteria.and(new Criteria(Column.getColumn("InvSWSummary","SW_COUNT"),new Integer(0),0));
			selectQuery.setCriteria(criteria);
			Column selectCol = new Column("InvSWLicense","LICENSE_ID").distinct().count();
			Column groupByColumn=new Column("InvSWLicenseUsage","COMPLIANT_STATUS");
			List list = new ArrayList();
			list.add(groupByColumn);
			GroupByClause groupByClause = new GroupByClause(list);
			selectQuery.setGroupByClause(groupByClause);
			selectQuery.addSelectColumn(groupByColumn);
			selectQuery.addSelectColumn(selectCol);
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(selectQuery,conn);
			while(ds.next()) {
				// Column 1 is COMPLIANT_STATUS and column 2 is the distinct license count,
				// matching the order of the addSelectColumn calls above; swapping those calls
				// would swap the casts here.
				int complaintStatus = ((Integer)ds.getValue(1)).intValue();
				Integer count = ((Integer)ds.getValue(2));
				// Status values outside 0, 1 and 2 match no case and add nothing to the three
				// totals, but the expired-license step below still runs for that row.
				switch (complaintStatus) {
				case 0: 
					// Each case adds to the value already in summaryRow rather than replacing it,
					// so the row must already hold an Integer in that column; a null there throws.
					summaryRow.set("UNDER_LICENSED", new Integer(count.intValue()+((Integer)summaryRow.get("UNDER_LICENSED")).intValue()));
					break;
				case 1: 
					summaryRow.set("OVER_LICENSED", new Integer(count.intValue()+((Integer)summaryRow.get("OVER_LICENSED")).intValue()));
					break;
				case 2: 
					summaryRow.set("IN_COMPLIANCE", new Integer(count.intValue()+((Integer)summaryRow.get("IN_COMPLIANCE")).intValue()));
					break;
				}
				//Now update the licence expired count
				long timeNow = System.currentTimeMillis();			
				// Moves the cutoff back one day: 86400000 ms = 24 * 60 * 60 * 1000.
				timeNow -= 86400000;//24 hrs
				criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicenseDetails","EXPIRY_DATE"),new Long(timeNow), 6));
				criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicenseDetails","EXPIRY_DATE"),new Long(0L), 5));
				selectQuery.setCriteria(criteria);
				// The group-by column is removed and the group-by clause emptied so the same query
				// now yields a single count column, which is why ds1 is read at index 1.
				selectQuery.removeSelectColumn(groupByColumn);
				selectQuery.setGroupByClause(new GroupByClause(new ArrayList()));
				relationalAPI = RelationalAPI.getInstance();
				SyMLogger.info(logger,sourceClass,sourceMethod,"Query to get expired license count by access type : "+relationalAPI.getSelectSQL(selectQuery));
				// This runs on the same connection as the outer DataSet while ds is still open,
				// and it is closed in its own finally so each pass of the loop releases it.
				DataSet ds1 = relationalAPI.executeQuery(selectQuery,conn);
				try{
					while(ds1.next()) {
					// Adds to the existing LIC_EXPIRED value, so the column needs an Integer
					// before this method runs; errors while reading are logged and not rethrown,
					// leaving the earlier total in place.
					summaryRow.set("LIC_EXPIRED", new Integer(((Integer)ds1.getValue(1)).intValue()+((Integer)summaryRow.get("LIC_EXPIRED")).intValue()));
					}
				}catch(Exception e)
				{	
					SyMLogger.error(logger,sourceClass,sourceMethod,"Exception : ",e);				
				}	
				finally
				{
					try{
						if(ds1!=null)
						{
							ds1.close();
						}
					}catch(Exception e)
					{
						SyMLogger.error(logger,sourceClass,sourceMethod,"Could not close the connection!!",e);
					}    
				}                    			

			}
			
		}catch(QueryConstructionException ex) {
			SyMLogger.error(logger,sourceClass,sourceMethod,"QueryConstructionException occurred while getting software summary for technician..",ex);
			throw ex;
		}catch(SQLException ex) {
			SyMLogger.error(logger,sourceClass,sourceMethod,"SQLException occurred while getting software summary for technician..",ex);
			throw ex;
		}catch(Exception e) {
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception occurred while getting software summary for technician..",e);
			throw e;
		}
		finally{
			try{
				if(conn != null)
				{
					// The connection and the DataSet share one try, so if closing the connection
					// throws, ds.close() is skipped and only the log entry records it.
					conn.close();
				}
				if(ds != null)
				{
					ds.close();
				}
			}catch(Exception e)
			{
				SyMLogger.error(logger,sourceClass,sourceMethod,"Could not close the connection!!",e);
			}    
		}
	}
	
	/**
	 * Method to generate audit summary for Technician
	 */
	private Hashtable generateAuditSummaryForTechnician(Hashtable summaryInfoHash, String domainName, Long branchOfficeID, Long customerID, Long technicianID) throws Exception {
		// Four separate count queries are run; a failure in any of them is logged and rethrown,
		// and the puts before it have already changed the caller's table.
		String sourceMethod = "generateAuditSummaryForTechnician";
		try {
			// A null scan status means no status filter, so this is the total that the three
			// status counts below are drawn from.
			int managedComputerCount = getAuditSummaryCount(domainName, branchOfficeID, null, customerID, technicianID);
			int scanSuccessCount = getAuditSummaryCount(domainName, branchOfficeID, new Integer(2), customerID, technicianID);
			int scanFailedCount = getAuditSummaryCount(domainName, branchOfficeID, new Integer(0), customerID, technicianID);
			int notScannedCount = getAuditSummaryCount(domainName, branchOfficeID, new Integer(-1), customerID, technicianID);
			// These values go in as autoboxed Integers, the same type the other summary methods
			// store explicitly.
			summaryInfoHash.put("MANAGED_COMPUTER",managedComputerCount);
			summaryInfoHash.put("SCAN_SUCCESS_COUNT",scanSuccessCount);
			summaryInfoHash.put("SCAN_FAILED_COUNT",scanFailedCount);
			summaryInfoHash.put("NOT_SCANNED_COUNT",notScannedCount);
			return summaryInfoHash;
		}catch(Exception e) {
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception occurred : ",e);
			throw e;
		}
	}	
	
	private Hashtable generateSWSummaryForTechnician(Hashtable summaryInfoHash, String domainName, Long branchOfficeID, Long customerID, Long technicianID) throws Exception {
		String sourceMethod = "generateSWSummaryForTechnician";
		try {
			// A null type means no type filter, giving the total; types 1 and 2 give the
			// commercial and non-commercial subsets.
			int totalSoftware = getSWCountbyType(domainName, branchOfficeID, null, customerID, technicianID);
			int commercialSW = getSWCountbyType(domainName, branchOfficeID, new Integer(1), customerID, technicianID);
			int nonCommercialSoftware = getSWCountbyType(domainName, branchOfficeID, new Integer(2), customerID, technicianID);
			// This uses the access-type lookup, not the software-type lookup, so the 2 here is
			// matched against a different column than the 2 two lines above.
			int prohibitedSoftware = getSWCountByAccessType(domainName, branchOfficeID, new Integer(2), customerID, technicianID);
			summaryInfoHash.put("TOTAL_SW", new Integer(totalSoftware));
			summaryInfoHash.put("COMMERCIAL_SW", new Integer(commercialSW));
			summaryInfoHash.put("NON_COMMERCIAL_SW", new Integer(nonCommercialSoftware));
			summaryInfoHash.put("PROHIBITED_SW", new Integer(prohibitedSoftware));
			return summaryInfoHash;
		}catch(Exception e) {
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception occurred : ",e);
			throw e;
		}
	}
	
	private Hashtable generateSWByComplianceForTechnician(Hashtable summaryInfoHash, String domainName, Long branchOfficeID, Long customerID, Long technicianID) throws Exception {
		String sourceMethod = "generateSWByComplianceForTechnician";
		try {
			// The three compliance codes match the switch in
			// addLicenseCountForUninstalledSoftwares: 0 under, 1 over, 2 in compliance.
			int inCompliance = getSWCountByComplianceType(2, domainName, branchOfficeID,customerID, technicianID);
			int overLicensed = getSWCountByComplianceType(1, domainName, branchOfficeID,customerID, technicianID);
			int underLicensed = getSWCountByComplianceType(0, domainName, branchOfficeID,customerID, technicianID);
			int expiredLicense = getExpiredLicensesCountForTechnician(domainName, branchOfficeID, customerID, technicianID);
			summaryInfoHash.put("IN_COMPLIANCE", new Integer(inCompliance));
			summaryInfoHash.put("OVER_LICENSED", new Integer(overLicensed));
			summaryInfoHash.put("UNDER_LICENSED", new Integer(underLicensed));
			summaryInfoHash.put("LIC_EXPIRED", new Integer(expiredLicense));
			return summaryInfoHash;
		}catch(Exception e) {
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception occurred : ",e);
			throw e;
		}
	}
	
	/**
	 * Method to get the software count by compliance type.
	 * @param complianceType - 0-Under Licensed, 1-Over Licensed, 2-In compliance
	 */
	private int getSWCountByComplianceType(int complianceType, String domainName, Long branchOfficeID, Long customerID, Long technicianID) throws Exception {
		
		// Read once per call; it decides which mapping tables restrict the result to the
		// technician's computers.
		boolean isMSP=CustomerInfoUtil.getInstance().isMSP();
		String sourceMethod = "getSWCountByComplianceType";
		Connection conn = null;
		DataSet ds = null;
		int count = 0;
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			query.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
			query.addJoin(new Join("Resource", "InvSWInstalled", new String[] { "RESOURCE_ID" }, new String[] { "COMPUTER_ID" }, 2));
			query.addJoin(new Join("InvSWInstalled", "InvSW", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, 2));
			query.addJoin(new Join("InvSW", "InvManagedSW", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, 2));
			query.addJoin(new Join("InvSW", "InvSWLicenseUsage", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, 2));
			// The scope criteria form the base, and every optional filter below is ANDed on top of
			// it.
			Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
			// Counts distinct software, not installations, so one package installed on many
			// computers counts once.
			criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicenseUsage", "COMPLIANT_STATUS"),new Integer(complianceType), 0));
			if(domainName!=null) {
				// The extra false argument is passed on to the domain match alongside the equality
				// operator.
				Criteria domainCrit = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),domainName,0,false);
				criteria = criteria.and(domainCrit);
			}
			// The branch join is only added when a branch is given, so without a branch ID the
			// query does not touch BranchMemberResourceRel.
			if(branchOfficeID!=null) {
				query.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1));
				Criteria branchCrit = new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"),branchOfficeID,0);
				criteria = criteria.and(branchCrit);
			}
			if(technicianID!=null) {
				// In MSP mode a technician sees computers through the customers mapped to the
				// login; otherwise through a per-resource user mapping.
				if(isMSP){
					query.addJoin(new Join("Resource", "LoginUserCustomerMapping", new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" }, 2));
					query.addJoin(new Join("LoginUserCustomerMapping", "AaaLogin", new String[] { "DC_USER_ID" }, new String[] { "USER_ID" }, 2));
					criteria = criteria.and(new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), technicianID, 0));
				}else{
					query.addJoin(new Join("Resource", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
					criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID, 0));
				}
			}
			// A null customer ID leaves the count across every customer the scope criteria allow.
			if(customerID!=null) {
				Criteria customerCrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerID,0);
				criteria = criteria.and(customerCrit);
			}			
			query.setCriteria(criteria);
			Column selectCol = new Column("InvSWLicenseUsage", "SOFTWARE_ID").distinct().count();
			query.addSelectColumn(selectCol);
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(query,conn);
			// An aggregate without group-by returns one row; if none comes back the count stays 0.
			if(ds.next()) {
				count = ((Integer)ds.getValue(1)).intValue();
			}
						
		}catch(SQLException ex) {
			SyMLogger.error(logger,sourceClass,sourceMethod,"SQLException occurred while getting sw compliance count",ex);
			throw ex;
		}catch(QueryConstructionException ex) {
			SyMLogger.error(logger,sourceClass,sourceMethod,"QueryConstructionException occurred while getting sw compliance count",ex);
			throw ex;
		}catch(Exception ex) {
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception occurred while getting sw compliance count",ex);
			throw ex;
		}
		finally{
			try{
				if (conn != null)
				{
					// Same close order as above: a failure closing the connection skips closing
					// the DataSet.
					conn.close();
				}
				if (ds != null)
				{
					ds.close();
				}
			}catch(Exception e)
			{
				SyMLogger.error(logger,sourceClass,sourceMethod,"Could not close the connection!!",e);
			}    
		}
		// Logged only after a successful query, since every failure path rethrows before reaching
		// here.
		SyMLogger.info(logger,sourceClass,sourceMethod,"Total no of licenses for compliance type "+complianceType+" is : "+count);
		return count;
	}
	
	/**
	 * Method to get the count of Licenses which are expired
	 */
	private int getExpiredLicensesCountForTechnician(String domainName, Long branchOfficeID, Long customerID, Long technicianID) throws Exception {
		
		boolean isMSP=CustomerInfoUtil.getInstance().isMSP();
		String sourceMethod = "getExpiredLicensesCountForTechnician";
		int count = 0;
		Connection conn = null;
		DataSet ds = null;
		try {
			// This first count comes from InvSWLicenseDetails alone, with no domain, branch,
			// customer or technician filter, and a DataAccessException here is only logged.
			long timeNow = System.currentTimeMillis();			
			timeNow -= 86400000;//24 hrs
			Criteria criteria = new Criteria(Column.getColumn("InvSWLicenseDetails","EXPIRY_DATE"),new Long(timeNow), 6);
			criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicenseDetails","EXPIRY_DATE"),new Long(0L), 5));
			DataObject dobj = SyMUtil.getPersistence().get("InvSWLicenseDetails",criteria);
			SyMLogger.debug(logger,sourceClass,sourceMethod,"DataObject obtained for license expired count : "+dobj);
			// A DataObject with no matching rows may not contain the table, so the size is read
			// only when the table is present.
			if(dobj.containsTable("InvSWLicenseDetails")) {
				count = dobj.size("InvSWLicenseDetails");
			}
		}catch(DataAccessException ex) {
			SyMLogger.error(logger,sourceClass,sourceMethod,"Error occurred while getting expired license count",ex);
		}
		// A second, scoped query follows; when it returns a row its value replaces the count from
		// the lookup above.
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			query.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
			query.addJoin(new Join("Resource", "InvSWInstalled", new String[] { "RESOURCE_ID" }, new String[] { "COMPUTER_ID" }, 2));
			query.addJoin(new Join("InvSWInstalled", "InvSW", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, 2));
			query.addJoin(new Join("InvSW", "InvSWLicenseUsage", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, 2));
			// Licenses reach installed software through InvLicenseToSWRel, whose MANAGED_SW_ID is
			// joined to the software ID.
			query.addJoin(new Join("InvSWLicenseUsage", "InvLicenseToSWRel",new String [] {"SOFTWARE_ID"},new String[] {"MANAGED_SW_ID"},2));
			query.addJoin(new Join("InvLicenseToSWRel","InvSWLicenseDetails",new String [] {"LICENSE_ID"},new String[] {"LICENSE_ID"},2));
			long timeNow = System.currentTimeMillis();			
			timeNow -= 86400000;//24 hrs
			// The same one-day cutoff as above, recomputed from the current time for this query.
			Criteria criteria = new Criteria(Column.getColumn("InvSWLicenseDetails","EXPIRY_DATE"),new Long(timeNow), 6);
			criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicenseDetails","EXPIRY_DATE"),new Long(0L), 5));
			if(domainName!=null) {
				Criteria domainCrit = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),domainName,0,false);
				criteria = criteria.and(domainCrit);
			}
			if(branchOfficeID!=null) {
				query.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 1));
				Criteria branchCrit = new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"),branchOfficeID,0);
				criteria = criteria.and(branchCrit);
			}
			if(technicianID!=null) {
				if(isMSP){
					query.addJoin(new Join("Resource", "LoginUserCustomerMapping", new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" }, 2));
					query.addJoin(new Join("LoginUserCustomerMapping", "AaaLogin", new String[] { "DC_USER_ID" }, new String[] { "USER_ID" }, 2));
					criteria = criteria.and(new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), technicianID, 0));
				}else{
					query.addJoin(new Join("Resource", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
					criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID, 0));
				}
			}
			if(customerID!=null) {
				Criteria customerCrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerID,0);
				criteria = criteria.and(customerCrit);
			}		
			// Scope criteria are added last here, while the compliance count starts from them; the
			// result is the same because all terms are ANDed.
			criteria = criteria.and(SoMUtil.getInstance().getScopeCriteria());
			query.setCriteria(criteria);
			// Counts distinct software with an expired license, not the number of licenses, so
			// several expired licenses for one package count once.
			Column selectCol = new Column("InvSWLicenseUsage", "SOFTWARE_ID").distinct().count();
			query.addSelectColumn(selectCol);
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(query,conn);
			if(ds.next()) {
				count = ((Integer)ds.getValue(1)).intValue();
			}
						
		}catch(SQLException ex) {
			SyMLogger.error(logger,sourceClass,sourceMethod,"SQLException occurred while getting sw compliance count",ex);
			throw ex;
		}catch(QueryConstructionException ex) {
			SyMLogger.error(logger,sourceClass,sourceMethod,"QueryConstructionException occurred while getting sw compliance count",ex);
			throw ex;
		}catch(Exception ex) {
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception occurred while getting sw compliance count",ex);
			throw ex;
		}
		finally{
			try{
				if (conn != null)
				{
					conn.close();
				}
				if (ds != null)
				{
					ds.close();
				}
			}catch(Exception e)
			{
				SyMLogger.error(logger,sourceClass,sourceMethod,"Could not close the connection!!",e);
			}    
		}
		// Returns 0 when the lookup failed and the scoped query returned no row.
		return count;
	}	
}
