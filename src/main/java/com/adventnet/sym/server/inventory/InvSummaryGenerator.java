package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.sql.SQLProvider;
import com.me.devicemanagement.framework.server.util.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Generates the inventory summaries and the hardware and software counts for the
 * complete network, for domains and for branch offices.
 */
public class InvSummaryGenerator {

	private static Logger logger = Logger.getLogger("InvSummaryGenerationLog");
	private static Logger summaryLogger = Logger.getLogger("InvReportGenLog");
	private static String sourceClass = "InvSummaryGenerator";
	
	private static InvSummaryGenerator invSummaryGenerator = null;
	
	/**
	 * Lazily creates one shared instance on first call and returns that same instance afterwards.
	 */
	public static InvSummaryGenerator getInstance()
	{
		if(invSummaryGenerator==null)
		{
			invSummaryGenerator = new InvSummaryGenerator();
		}
		return invSummaryGenerator;
	}

	/**
	 * Rebuilds every inventory count and summary for the customer. Counts are generated before the
	 * summaries, and the COMPLETE_SUMMARY_GEN_IN_PROGRESS flag is set to true for the whole run
	 * and back to false once license usage is done.
	 */
	public void generateCompleteSummaryAndCounts(Long customerID) {
		
		Long startTime = System.currentTimeMillis();
		String startTimeStr = Utils.getTime(startTime);
		
		SyMLogger.info(logger, sourceClass, "generateCompleteSummaryAndCounts", "\n\n********************************************************************************"+
																		   "\n\tSUMMARY GENETATION STARTED AT\t:\t"+startTimeStr+
				 														   "\n********************************************************************************\n\n");
		
		SyMLogger.info(summaryLogger, sourceClass, "generateCompleteSummaryAndCounts", "Inventory Summary Generation Started");
		
		//Percolating complete summary generation started
		
		InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_GEN_IN_PROGRESS", "true");
		
		//counts
		generateCompleteHWCounts(customerID);
		// Hardware and software counts are produced first so the network, domain and branch
		// summaries that follow are built from fresh counts.
		generateCompleteSWCounts(customerID);
		
		//Complete network summary
		generateCompleteSummary(customerID);
		
		//Domain Specific summary
		generateDomainWiseSummary(customerID);
		
		//branch office summary
		generateBranchWiseSummary(customerID);

              //Recent software counts summary
		generateRecentSWSummary(customerID);
		
		// License compliance failures are caught and logged here, so the in-progress flag below is
		// still reset to false even if license usage generation fails.
		InvSWLicenseHandler licenseHandler =  new InvSWLicenseHandler();
		try{
			SyMLogger.info(logger, sourceClass, "generateCompleteSummaryAndCounts", "Going to generate license compliance status");
			licenseHandler.generateSWLicenseUsage();
			SyMLogger.info(logger, sourceClass, "generateCompleteSummaryAndCounts", "Successfully generated license compliance status");
		}
		catch(Exception ex){
			SyMLogger.error(logger, sourceClass, "generateCompleteSummaryAndCounts", "exception while generating license compliance status", ex);
		}
		
		InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_GEN_IN_PROGRESS", "false");
		
		Long endTime = System.currentTimeMillis();
		String endTimeStr = Utils.getTime(endTime);
		
		uninstalledProhSWHandler();
		
		// MSP setups keep the up-to-date flag per customer technician. Otherwise the global
		// parameter and every technician's copy are both set.
		Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		if(isMSP) {
			InvDBUtil.getInstance().updateInvCustTechnicianParameter(customerID, "COMPLETE_SUMMARY_UPTODATE", "true");
		}
		else
		{
			InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "true");
			InvDBUtil.getInstance().updateInvTechParameterBlindly("COMPLETE_SUMMARY_UPTODATE", "true");
		}
		
		String cacheName = "SHOW_2000_OS_MSG";
		ApiFactoryProvider.getCacheAccessAPI().removeCache(cacheName); //removing the OS message cache
		// With false, only licensed software whose InvSW row has IS_IN_USE false gets its summary
		// rows reset to zero. This runs after all summaries are built.
		updateLicensedSoftwareIDs(false); //updating Licensed Software Ids in Summary Table
		
		//Percolating Summary Generation has been completed
		SyMLogger.info(logger, sourceClass, "generateCompleteSummaryAndCounts", "\n\n********************************************************************************"+
																		   "\n\tSUMMARY GENETATION COMPLETED AT\t:\t"+endTimeStr+
				 														   "\n********************************************************************************\n\n");
		
		SyMLogger.info(summaryLogger, sourceClass, "generateCompleteSummaryAndCounts", "Inventory Summary Generation Completed");
		
		SyMLogger.info(logger, sourceClass, "generateCompleteSummaryAndCounts", "\n\n*************** INVENTORY SUMMARY GENERATION ***************" +
																			"\n\tSTARTED AT\t:\t"+startTimeStr +
																			"\n\tCOMPLETED AT\t:\t"+endTimeStr+
																			"\n************************************************************\n\n");
	
	}
	
	/**
	 * Regenerates counts and summaries for a single remote office only. Unlike the full run, it
	 * lets exceptions from the delete and the summary steps reach the caller.
	 */
	public void generateCompleteROSummary(Long customerID,Long remoteOfficeID) throws Exception {
		//Complete summary genertation in RemoteOffice
		
		String sourceMethod = "generateCompleteROSummary";
		Long startTime = System.currentTimeMillis();
		String startTimeStr = Utils.getTime(startTime);
		
		SyMLogger.info(logger, sourceClass, "generateCompleteSummaryAndCounts", "\n\n********************************************************************************"+
																		   "\n\tSUMMARY GENETATION STARTED AT\t:\t"+startTimeStr+
				 														   "\n********************************************************************************\n\n");
		
		SyMLogger.info(summaryLogger, sourceClass, "generateCompleteSummaryAndCounts", "Inventory Summary Generation Started For RemoteOffice");
		
		//Percolating complete summary generation started
		
		InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_GEN_IN_PROGRESS", "true");
		
		//increment counts Generation in Remote Office
		generateHWCounts(customerID,remoteOfficeID);
		generateSWCounts(customerID,remoteOfficeID);
		
		// Removes this branch's old OS summary rows so generateOSSummary below can insert them
		// again without keeping stale entries.
		DataAccess.delete("InvBranchOSSummary", new Criteria(Column.getColumn("InvBranchOSSummary","BRANCH_OFFICE_ID"),remoteOfficeID,QueryConstants.EQUAL));
		
		// BRANCH_OFFICE_ID must be in the hash before it is handed to the summary generators. Each
		// generator returns the hash it filled, and the result is kept for the next step.
		Hashtable summaryInfoHash = new Hashtable();
		summaryInfoHash.put("BRANCH_OFFICE_ID",remoteOfficeID);
		summaryInfoHash = generateAuditSummary(summaryInfoHash,null,remoteOfficeID,null);
		summaryInfoHash = generateSWSummary(summaryInfoHash,null,remoteOfficeID,null);
		SyMLogger.debug(logger,sourceClass,sourceMethod,"summaryInfoHash for branch "+remoteOfficeID+" : "+summaryInfoHash);
		SyMLogger.info(logger,sourceClass,sourceMethod,"going to add/update inventory summary for branch "+remoteOfficeID);
		
		populateBranchSummaryTable(summaryInfoHash);
		
		// This key hash becomes the key columns of the InvBranchOSSummary rows that
		// generateOSSummary writes.
		Hashtable primaryHash = new Hashtable();
		primaryHash.put("BRANCH_OFFICE_ID",remoteOfficeID);
		generateOSSummary(null,remoteOfficeID,null,null,"InvBranchOSSummary",primaryHash);
		
		InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_GEN_IN_PROGRESS", "false");
		
		Long endTime = System.currentTimeMillis();
		String endTimeStr = Utils.getTime(endTime);
		
		Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		if(isMSP) {
			InvDBUtil.getInstance().updateInvCustTechnicianParameter(customerID, "COMPLETE_SUMMARY_UPTODATE", "true");
		}
		else
		{
			InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "true");
			InvDBUtil.getInstance().updateInvTechParameterBlindly("COMPLETE_SUMMARY_UPTODATE", "true");
		}
		
		String cacheName = "SHOW_2000_OS_MSG";
		ApiFactoryProvider.getCacheAccessAPI().removeCache(cacheName); //removing the OS message cache
		
		//Percolating Summary Generation has been completed
		SyMLogger.info(logger, sourceClass, "generateCompleteSummaryAndCounts", "\n\n********************************************************************************"+
																		   "\n\tSUMMARY GENETATION COMPLETED AT\t:\t"+endTimeStr+
				 														   "\n********************************************************************************\n\n");
		
		SyMLogger.info(summaryLogger, sourceClass, "generateCompleteSummaryAndCounts", "Inventory Summary Generation Completed For RemoteOffice");
		
		SyMLogger.info(logger, sourceClass, "generateCompleteSummaryAndCounts", "\n\n*************** INVENTORY SUMMARY GENERATION ***************" +
																			"\n\tSTARTED AT\t:\t"+startTimeStr +
																			"\n\tCOMPLETED AT\t:\t"+endTimeStr+
																			"\n************************************************************\n\n");
		
	}

	  //Adds zero-count summary rows for licensed software that has no summary entry yet
    public static synchronized void updateLicensedSoftwareIDs()
    {
	    String sourceMethod = "updateLicensedSoftwareIDs";
	    try
	    {
		    ArrayList adminList = DCCoreUserHandler.getLoginIDsForAAARoleName("Inventory_Read");
		    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvLicenseToSWRel"));
		    selectQuery.addJoin(new Join("InvLicenseToSWRel","InvSWSummary",new String[]{"MANAGED_SW_ID"},new String[]{"SOFTWARE_ID"},Join.LEFT_JOIN));
		    // The left join combined with a null SOFTWARE_ID test keeps only license mappings that
		    // have no matching summary row.
		    selectQuery.setCriteria(new Criteria(Column.getColumn("InvSWSummary","SOFTWARE_ID"),null,QueryConstants.EQUAL));
		    selectQuery.addSelectColumn(Column.getColumn("InvLicenseToSWRel", "MANAGED_SW_ID"));
				selectQuery.addSelectColumn(Column.getColumn("InvLicenseToSWRel", "LICENSE_ID"));
		    DataObject dataObject = DataAccess.get(selectQuery);
		    DataObject dObj = new WritableDataObject();
		    ArrayList softwareIDs = new ArrayList();
		    // If no user holds Inventory_Read, nothing is collected and nothing is written, even
		    // when licensed software is missing from the summary.
		    if(!dataObject.isEmpty() && !adminList.isEmpty())
		    {
			    Iterator iterator = dataObject.getRows("InvLicenseToSWRel");
			    while(iterator.hasNext())
			    {
				    Row licRow = (Row)iterator.next();
				    softwareIDs.add(licRow.get("MANAGED_SW_ID"));
			    }
		    }
		    if(softwareIDs.size()>0)
		    {
			    // Existing technician rows for these software IDs are cleared first, so adding the
			    // new per-technician rows does not create duplicates.
			    DataAccess.delete("InvTechSWSummary",new Criteria(Column.getColumn("InvTechSWSummary","SOFTWARE_ID"),softwareIDs.toArray(),QueryConstants.IN));
			    for(int j=0; j<softwareIDs.size(); j++)
			    {
				    long softwareID = (Long)softwareIDs.get(j);
				    Row sumRow = new Row("InvSWSummary");
				    sumRow.set("SOFTWARE_ID", softwareID);
				    sumRow.set("SW_COUNT", 0);
				    dObj.addRow(sumRow);
				    for(int i = 0; i < adminList.size(); i++)
				    {
					    Row techSumRow = new Row("InvTechSWSummary");
					    techSumRow.set("SOFTWARE_ID", softwareID);
					    techSumRow.set("TECH_ID", adminList.get(i));
					    techSumRow.set("SW_COUNT", 0);
					    dObj.addRow(techSumRow);
				    }
			    }
			    DataAccess.add(dObj);
		    }
	    }
	    catch(Exception ex)
	    {
		    SyMLogger.error(logger, sourceClass, sourceMethod, "Error while populating licensed software ids", ex);
	    }
    }

    /**
     * Resets the summary rows of licensed software to zero counts. With isInUse false this covers
     * only software marked as not in use; with true it covers all licensed software that has an
     * InvSW row.
     */
    public static void updateLicensedSoftwareIDs(boolean isInUse)
    {
  	String sourceMethod = "updateLicensedSoftwareIDs";
  	try
  	{
  		ArrayList adminList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
  		
  		List<Long> invUsers = DCCoreUserHandler.getLoginIDsForAAARoleName("Inventory_Read");
  		
  		// After these steps adminList holds the users with both roles, and invUsers holds the
  		// Inventory_Read users who lack All_Managed_Computer. For example, Inventory_Read {1,2,3}
  		// and All_Managed_Computer {2,5} give adminList {2} and invUsers {1,3}.
  		List common = new ArrayList(adminList);
  		common.retainAll(invUsers); 
  		adminList = (ArrayList) common;
  		
  		// This removes elements from the list returned by the role lookup itself.
  		invUsers.removeAll(adminList);
  		
  		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvLicenseToSWRel"));
  		// The join type is given as the plain constant 2 rather than a named Join constant.
  		selectQuery.addJoin(new Join("InvLicenseToSWRel","InvSW",new String[]{"MANAGED_SW_ID"},new String[]{"SOFTWARE_ID"},2));
  		if(!isInUse)
  		{
  			selectQuery.setCriteria(new Criteria(new Column("InvSW", "IS_IN_USE"),false,QueryConstants.EQUAL));
  		}
  		selectQuery.addSelectColumn(new Column(null, "*"));
  		DataObject dataObject = DataAccess.get(selectQuery);
  		DataObject dObj = new WritableDataObject();
  		List softwareids = new ArrayList();
  		// Rows are written only when at least one user has both roles. Per-technician zero rows,
  		// however, go only to the users in invUsers.
  		if(dataObject != null && adminList!=null && !dataObject.isEmpty() && !adminList.isEmpty())
  		{
  			Iterator iterator = dataObject.getRows("InvLicenseToSWRel");
  			while(iterator.hasNext())
  			{
  				Row licRow = (Row)iterator.next();
  				long softwareid = (Long)licRow.get("MANAGED_SW_ID");
  				softwareids.add(softwareid);
  				Row sumRow = new Row("InvSWSummary");
  				sumRow.set("SOFTWARE_ID", softwareid);
  				sumRow.set("SW_COUNT", 0);
  				dObj.addRow(sumRow);

  				// Every user in invUsers gets one zero-count row for each licensed software.
  				for(Long techid : invUsers)
  				{
  					Row techSWRow = new Row("InvTechSWSummary");
  					techSWRow.set("TECH_ID", techid);
  					techSWRow.set("SOFTWARE_ID", softwareid);
  					techSWRow.set("SW_COUNT", 0);
  					dObj.addRow(techSWRow);
  				}
  			}
  			// Old rows for the collected IDs are deleted before the add below, so the freshly
  			// built rows replace them instead of colliding with them.
  			DataAccess.delete("InvSWSummary",new Criteria(Column.getColumn("InvSWSummary","SOFTWARE_ID"),softwareids.toArray(),QueryConstants.IN));
  			DataAccess.delete("InvTechSWSummary",new Criteria(Column.getColumn("InvTechSWSummary","SOFTWARE_ID"),softwareids.toArray(),QueryConstants.IN));
  		}
  		// This add runs even when nothing was collected. In that case dObj has no rows.
  		DataAccess.add(dObj);
  	}
  	catch(Exception ex)
  	{
  		SyMLogger.error(logger, sourceClass, sourceMethod, "Error while populating licensed software ids", ex);
  	}
    }

	/**
	 * Generates hardware count in InvHWSummary table
	 * @param customerID
	 */
	public void generateHWCounts(Long customerID) {
		
		String sourceMethod = "generateHWCounts";
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating Hardware Counts for complete network");
		
		try {
			// Any failure is logged and swallowed, so the caller carries on with its next step.
			RelationalAPI relapi = RelationalAPI.getInstance();
			
			// %CUSTOMER_ID% is substituted into the stored SQL template, so customerID must not be
			// null.
			Properties variableProps = new Properties();
			variableProps.setProperty("%CUSTOMER_ID%", customerID.toString());
			
			String stringSQL = SQLProvider.getInstance().getSQLString(31021, variableProps); // deletes old counts
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete old hardware summary entries by executing query : "+stringSQL);
			
			relapi.execute(stringSQL);
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Old hardware summary entries has been deleted");
			
			stringSQL = SQLProvider.getInstance().getSQLString(31022, variableProps); // Populate counts in the table
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate new entries in InvHWSummary by executing the query : "+stringSQL);
			
			relapi.execute(stringSQL);
			
			stringSQL = SQLProvider.getInstance().getSQLString(31023, variableProps); // update the counts
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate updated hardware counts in InvHWSummary by executing the query : "+stringSQL);
			
			relapi.execute(stringSQL);
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "New counts has been updated to InvHWSummary successfully");
				
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
							"Error while generating hardware summary for complete network", ex);
		}
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Finished Generating Hardware Counts for complete network");
	}
	
	/**
	 * Generates HW Count for a given domain
	 * @param domainName
	 * @param customerId
	 * @param domainID
	 */
	public void generateHWCounts(String domainName, Long customerId,Long domainID)
	{
		String sourceMethod = "generateHWCounts";
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating Hardware Counts for domain : "+domainName);
		
		try {
			RelationalAPI relapi = RelationalAPI.getInstance();
			
			Properties variableProps = new Properties();
			// The domain name is upper-cased before it is substituted into the query. A null
			// domainName or domainID throws here and is caught below.
			variableProps.setProperty("%DOMAIN_NAME%", domainName.toUpperCase());
			variableProps.setProperty("%DOMAIN_ID%", domainID.toString());
			variableProps.setProperty("%CUSTOMER_ID%", customerId.toString());
			
			String stringSQL = SQLProvider.getInstance().getSQLString(31024, variableProps); // deletes old counts
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete old hardware summary entries by executing query : "+stringSQL);
			
			relapi.execute(stringSQL);
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Old hardware summary entries has been deleted");
			
			stringSQL = SQLProvider.getInstance().getSQLString(31025, variableProps); // Populate counts in the table
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate new entries in InvHWDomainSummary by executing the query : "+stringSQL);
			
			relapi.execute(stringSQL);
			
			stringSQL = SQLProvider.getInstance().getSQLString(31026, variableProps); // update the counts
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate updated hardware counts in InvHWDomainSummary by executing the query : "+stringSQL);
			
			relapi.execute(stringSQL);
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "New counts has been updated to InvHWDomainSummary successfully");
				
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
							"Error while generating hardware summary for domain "+domainName, ex);
		}
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Finished Generating Hardware Counts for domain : "+domainName);
		
	}
	
	/**
	 * Generates HW Count for a given branch office
	 * @param customerID - gets customer ID of branch office
	 * @param branchOfficeID 
	 */
	public void generateHWCounts(Long customerID,Long branchOfficeID)
	{
		String sourceMethod = "generateHWCounts";
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating Hardware Counts for branch office with ID : "+branchOfficeID);
		
		try {
			RelationalAPI relapi = RelationalAPI.getInstance();
			
			Properties variableProps = new Properties();
			variableProps.setProperty("%BRANCH_OFFICE_ID%", branchOfficeID.toString());
			variableProps.setProperty("%CUSTOMER_ID%", customerID.toString());
			
			String stringSQL = SQLProvider.getInstance().getSQLString(31027, variableProps); // deletes old counts
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete old hardware summary entries by executing query : "+stringSQL);
			
			relapi.execute(stringSQL);
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Old hardware summary entries has been deleted");
			
			stringSQL = SQLProvider.getInstance().getSQLString(31028, variableProps); // Populate counts in the table
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate new entries in InvHWBranchSummary by executing the query : "+stringSQL);
			
			relapi.execute(stringSQL);
			
			stringSQL = SQLProvider.getInstance().getSQLString(31029, variableProps); // update the counts
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate updated hardware counts in InvHWBranchSummary by executing the query : "+stringSQL);
			
			relapi.execute(stringSQL);
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "New counts has been updated to InvHWBranchSummary successfully");
				
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
							"Error while generating hardware summary for branch "+branchOfficeID, ex);
		}
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Finished Generating Hardware Counts for branch office with ID : "+branchOfficeID);
		
	}
	
	/**
	 * This method generates domain-wise hw summary for all managed domain
	 * @param customerID
	 */
	public void generateDomainWiseHWCounts(Long customerID)
	{
		String sourceMethod = "generateDomainWiseHWCounts";
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating domain-wise Hardware Summary for all managed domains");
		
		// Each entry is a Properties object holding DOMAIN_NETBIOS_NAME, CUSTOMER_ID and
		// RESOURCE_ID. RESOURCE_ID is used as the domain ID.
		List managedDomains = InvDBUtil.getRealManagedDomainsForCustomer(customerID);
		
		if(managedDomains!=null && !managedDomains.isEmpty())
		{
			for(int i=0; i<managedDomains.size(); i++)
			{
				Properties domainProps = (Properties)managedDomains.get(i);
				// Each domain handles its own exceptions, so a failure in one domain does not stop
				// the others.
				generateHWCounts(domainProps.get("DOMAIN_NETBIOS_NAME").toString(), (Long)domainProps.get("CUSTOMER_ID"),(Long)domainProps.get("RESOURCE_ID"));
			}
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Finished Generating domain-wise Hardware Summary for all managed domains");
		}
		else
		{
			SyMLogger.info(logger, sourceClass, sourceMethod, "Managed Domains List is null.  Cant Create Domain-Wise hardware summary.");
		}
	}
	
	/**
	 * This method generates branch-wise hw counts for all branch offices
	 * @param customerID
	 */
	public void generateBranchWiseHWCounts(Long customerID)
	{
		String sourceMethod = "generateBranchWiseHWCounts";
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating branch-wise Hardware Summary for all branch offices");
		
		try
		{
			// The map is keyed by customer name, and each value is a list of HashMaps with "id"
			// and "customerID" entries.
			Map branchOfficeMap = InvDBUtil.getBranchesForCustomer(customerID);
			Set set = branchOfficeMap.keySet();
			for (Iterator iterator = set.iterator(); iterator.hasNext();) {
				String customerName =  iterator.next().toString();
				ArrayList branchOfficeLists = (ArrayList) branchOfficeMap.get(customerName);
				for (int i = 0; i < branchOfficeLists.size(); i++) {
					long branchOfficeID = ((Long)((HashMap)branchOfficeLists.get(i)).get("id")).longValue();
					// The branch's own customerID from the map is used, not the customerID passed
					// in.
					long customerIDFromMap = ((Long)((HashMap)branchOfficeLists.get(i)).get("customerID")).longValue();
					
					generateHWCounts(customerIDFromMap, branchOfficeID);

				}
			}
			
		}
		catch(Exception ex)
		{
			// An exception thrown while reading the map ends the loop for all branches that
			// remain.
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while generating branch-wise hardware summary",ex);
		}
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating branch-wise Hardware Summary for all branch offices");
	}

}
