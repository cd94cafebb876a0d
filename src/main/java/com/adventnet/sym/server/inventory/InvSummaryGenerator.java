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
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.util.logging.Level;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.sym.server.admin.SoMUtil;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import com.adventnet.ds.query.GroupByClause;
import java.util.Enumeration;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import java.text.MessageFormat;

/**
 * Generates the inventory summaries and the hardware and software counts for the
 * complete network, for domains and for branch offices.
 *
 * Builds inventory summaries per branch office: scan-status counts plus per-OS computer counts.
 * Every count query is narrowed by the scope criteria from SoMUtil before any other filter is
 * added.
 *
 * Builds the inventory summary tables for the network, per domain, per branch office and per
 * technician, and keeps the technician's summary-progress parameters in step with that work.
 *
 * Builds per-technician and per-domain/branch inventory summary counts (audit, software and
 * compliance figures) and writes them into the summary tables.
 *
 * Class <code>InvSummaryGenerator</code> is used to create an inventory summary.
 */
public class InvSummaryGenerator {

	/**
	 * Detailed generation log used by most methods; the InvReportGenLog logger below receives only
	 * the start and end markers of the network and branch-office runs.
	 */
	private static Logger logger = Logger.getLogger("InvSummaryGenerationLog");
	private static Logger summaryLogger = Logger.getLogger("InvReportGenLog");
	/**
	 * Passed as the class name to the SyMLogger calls so lines from different methods share one
	 * source tag.
	 */
	private static String sourceClass = "InvSummaryGenerator";
	
	/**
	 * Holds the shared instance; stays null until getInstance is first called.
	 */
	private static InvSummaryGenerator invSummaryGenerator = null;
	
	/**
	 * Creates the shared instance on first use and returns that same object afterwards. Every
	 * field of the class is static, so the methods behave the same whichever instance runs them.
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
	 * Full rebuild for one customer. Hardware and software counts are regenerated first (network,
	 * domains, branches), then the network, domain and branch summaries, the recently installed
	 * list and the license compliance status, in that order, so each summary reads counts built in
	 * this same run. The builders log errors from their SQL and DataAccess calls rather than
	 * throwing, so a failing scope does not end the run. After the progress flag is cleared,
	 * prohibited-software rows and licensed-software rows are added and the up-to-date flag is
	 * set.
	 */
	public void generateCompleteSummaryAndCounts(Long customerID) {
		
		// Both timestamps only feed the log banners; no duration is computed from them.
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
		// Software counts also reset InvSW.IS_IN_USE from the rebuilt InvSWSummary rows;
		// updateLicensedSoftwareIDs(false) at the end of this method selects by that flag, so this
		// call must come before it.
		generateCompleteSWCounts(customerID);
		
		//Complete network summary
		generateCompleteSummary(customerID);
		
		//Domain Specific summary
		generateDomainWiseSummary(customerID);
		
		//branch office summary
		generateBranchWiseSummary(customerID);

              //Recent software counts summary
		generateRecentSWSummary(customerID);
		
		// License usage runs after the summaries; its failure is only logged, so the progress flag
		// below is still cleared.
		InvSWLicenseHandler licenseHandler =  new InvSWLicenseHandler();
		try{
			SyMLogger.info(logger, sourceClass, "generateCompleteSummaryAndCounts", "Going to generate license compliance status");
			licenseHandler.generateSWLicenseUsage();
			SyMLogger.info(logger, sourceClass, "generateCompleteSummaryAndCounts", "Successfully generated license compliance status");
		}
		catch(Exception ex){
			SyMLogger.error(logger, sourceClass, "generateCompleteSummaryAndCounts", "exception while generating license compliance status", ex);
		}
		
		// The flag is cleared before the prohibited-software and licensed-software steps, so those
		// run after the in-progress window has closed.
		InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_GEN_IN_PROGRESS", "false");
		
		// Taken before the remaining steps, so the completion time logged below does not include
		// them.
		Long endTime = System.currentTimeMillis();
		String endTimeStr = Utils.getTime(endTime);
		
		// Adds per-technician software rows for prohibited software that has no InvTechSWSummary
		// row yet.
		uninstalledProhSWHandler();
		
		// MSP installs keep the up-to-date flag per customer; otherwise both the global parameter
		// and the technician-level parameter, through updateInvTechParameterBlindly, are set to
		// true.
		Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		if(isMSP) {
			InvDBUtil.getInstance().updateInvCustTechnicianParameter(customerID, "COMPLETE_SUMMARY_UPTODATE", "true");
		}
		else
		{
			InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "true");
			InvDBUtil.getInstance().updateInvTechParameterBlindly("COMPLETE_SUMMARY_UPTODATE", "true");
		}
		
		// The SHOW_2000_OS_MSG cache is removed once the OS summaries of this run have been
		// written.
		String cacheName = "SHOW_2000_OS_MSG";
		ApiFactoryProvider.getCacheAccessAPI().removeCache(cacheName); //removing the OS message cache
		// With false, only licensed software whose IS_IN_USE is false gets its summary rows
		// replaced by zero-count rows; see the boolean overload.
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
	 * Rebuilds one branch office instead of the whole network: its hardware and software counts,
	 * its InvBranchSummary row and its InvBranchOSSummary rows, then marks the summary up to date
	 * like the network run does. Domain, license, recent-software and prohibited-software steps
	 * are not run here. The delete and generateOSSummary can throw, and an exception from them
	 * leaves the method before COMPLETE_SUMMARY_GEN_IN_PROGRESS is set back to false.
	 */
	public void generateCompleteROSummary(Long customerID,Long remoteOfficeID) throws Exception {
		//Complete summary genertation in RemoteOffice
		
		String sourceMethod = "generateCompleteROSummary";
		Long startTime = System.currentTimeMillis();
		String startTimeStr = Utils.getTime(startTime);
		
		// Log lines are written under the generateCompleteSummaryAndCounts method name, so branch
		// runs and network runs share that tag in the log.
		SyMLogger.info(logger, sourceClass, "generateCompleteSummaryAndCounts", "\n\n********************************************************************************"+
																		   "\n\tSUMMARY GENETATION STARTED AT\t:\t"+startTimeStr+
				 														   "\n********************************************************************************\n\n");
		
		SyMLogger.info(summaryLogger, sourceClass, "generateCompleteSummaryAndCounts", "Inventory Summary Generation Started For RemoteOffice");
		
		//Percolating complete summary generation started
		
		InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_GEN_IN_PROGRESS", "true");
		
		//increment counts Generation in Remote Office
		generateHWCounts(customerID,remoteOfficeID);
		generateSWCounts(customerID,remoteOfficeID);
		
		// The branch's old OS rows are deleted first because generateOSSummary only adds rows, one
		// per OS type.
		DataAccess.delete("InvBranchOSSummary", new Criteria(Column.getColumn("InvBranchOSSummary","BRANCH_OFFICE_ID"),remoteOfficeID,QueryConstants.EQUAL));
		
		// Seeded with the branch key so populateBranchSummaryTable can look up the existing row;
		// the audit and software steps then add their counts under InvBranchSummary column names.
		Hashtable summaryInfoHash = new Hashtable();
		summaryInfoHash.put("BRANCH_OFFICE_ID",remoteOfficeID);
		// Null domain and customer: the counts are narrowed only by scope criteria and membership
		// in this branch.
		summaryInfoHash = generateAuditSummary(summaryInfoHash,null,remoteOfficeID,null);
		summaryInfoHash = generateSWSummary(summaryInfoHash,null,remoteOfficeID,null);
		SyMLogger.debug(logger,sourceClass,sourceMethod,"summaryInfoHash for branch "+remoteOfficeID+" : "+summaryInfoHash);
		SyMLogger.info(logger,sourceClass,sourceMethod,"going to add/update inventory summary for branch "+remoteOfficeID);
		
		populateBranchSummaryTable(summaryInfoHash);
		
		// Key columns copied into every OS row that generateOSSummary writes for this branch.
		Hashtable primaryHash = new Hashtable();
		primaryHash.put("BRANCH_OFFICE_ID",remoteOfficeID);
		generateOSSummary(null,remoteOfficeID,null,null,"InvBranchOSSummary",primaryHash);
		
		InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_GEN_IN_PROGRESS", "false");
		
		Long endTime = System.currentTimeMillis();
		String endTimeStr = Utils.getTime(endTime);
		
		// Same flag handling as the network run; on MSP installs only the given customer is marked
		// up to date.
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
	    // Collects licensed software that has no InvSWSummary row and adds zero-count rows for it:
	    // one InvSWSummary row and one InvTechSWSummary row per Inventory_Read login. The method
	    // is static synchronized, so concurrent calls queue on the class lock. Errors from any
	    // step are logged, not thrown.
	    String sourceMethod = "updateLicensedSoftwareIDs";
	    try
	    {
		    ArrayList adminList = DCCoreUserHandler.getLoginIDsForAAARoleName("Inventory_Read");
		    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvLicenseToSWRel"));
		    selectQuery.addJoin(new Join("InvLicenseToSWRel","InvSWSummary",new String[]{"MANAGED_SW_ID"},new String[]{"SOFTWARE_ID"},Join.LEFT_JOIN));
		    // The left join plus a null SOFTWARE_ID on the summary side keeps only licensed
		    // software with no InvSWSummary row.
		    selectQuery.setCriteria(new Criteria(Column.getColumn("InvSWSummary","SOFTWARE_ID"),null,QueryConstants.EQUAL));
		    selectQuery.addSelectColumn(Column.getColumn("InvLicenseToSWRel", "MANAGED_SW_ID"));
				selectQuery.addSelectColumn(Column.getColumn("InvLicenseToSWRel", "LICENSE_ID"));
		    DataObject dataObject = DataAccess.get(selectQuery);
		    DataObject dObj = new WritableDataObject();
		    ArrayList softwareIDs = new ArrayList();
		    // Without any Inventory_Read login nothing is collected, so no rows are added at all,
		    // not even the InvSWSummary ones.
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
			    // Technician rows for these IDs are deleted first so the zero rows added below
			    // replace them rather than sit beside them.
			    DataAccess.delete("InvTechSWSummary",new Criteria(Column.getColumn("InvTechSWSummary","SOFTWARE_ID"),softwareIDs.toArray(),QueryConstants.IN));
			    for(int j=0; j<softwareIDs.size(); j++)
			    {
				    // The cast unboxes MANAGED_SW_ID; a null value would throw here and be logged
				    // by the outer handler.
				    long softwareID = (Long)softwareIDs.get(j);
				    Row sumRow = new Row("InvSWSummary");
				    sumRow.set("SOFTWARE_ID", softwareID);
				    sumRow.set("SW_COUNT", 0);
				    dObj.addRow(sumRow);
				    // Example: 2 software IDs and 3 Inventory_Read logins add 2 InvSWSummary rows
				    // and 6 InvTechSWSummary rows, each with SW_COUNT 0.
				    for(int i = 0; i < adminList.size(); i++)
				    {
					    Row techSumRow = new Row("InvTechSWSummary");
					    techSumRow.set("SOFTWARE_ID", softwareID);
					    techSumRow.set("TECH_ID", adminList.get(i));
					    techSumRow.set("SW_COUNT", 0);
					    dObj.addRow(techSumRow);
				    }
			    }
			    // All collected rows are written together by one add after both loops.
			    DataAccess.add(dObj);
		    }
	    }
	    catch(Exception ex)
	    {
		    SyMLogger.error(logger, sourceClass, sourceMethod, "Error while populating licensed software ids", ex);
	    }
    }

    /**
     * Replaces the summary rows of licensed software with zero-count rows. adminList ends as the
     * logins holding both All_Managed_Computer and Inventory_Read, invUsers as the remaining
     * Inventory_Read logins, and only invUsers receive InvTechSWSummary rows. Existing
     * InvSWSummary and InvTechSWSummary rows for the collected IDs are deleted before the new rows
     * are added. Errors are logged, not thrown.
     */
    public static void updateLicensedSoftwareIDs(boolean isInUse)
    {
  	String sourceMethod = "updateLicensedSoftwareIDs";
  	try
  	{
  		ArrayList adminList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
  		
  		List<Long> invUsers = DCCoreUserHandler.getLoginIDsForAAARoleName("Inventory_Read");
  		
  		// Copied so retainAll does not change the list returned for All_Managed_Computer;
  		// invUsers, by contrast, is changed in place below.
  		List common = new ArrayList(adminList);
  		common.retainAll(invUsers); 
  		adminList = (ArrayList) common;
  		
  		// Example: All_Managed_Computer {1, 2} and Inventory_Read {2, 3, 4} leave adminList {2}
  		// and invUsers {3, 4}.
  		invUsers.removeAll(adminList);
  		
  		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvLicenseToSWRel"));
  		selectQuery.addJoin(new Join("InvLicenseToSWRel","InvSW",new String[]{"MANAGED_SW_ID"},new String[]{"SOFTWARE_ID"},2));
  		// With isInUse false only software whose IS_IN_USE is false is reset; with true every
  		// licensed software found in InvSW is reset, in use or not.
  		if(!isInUse)
  		{
  			selectQuery.setCriteria(new Criteria(new Column("InvSW", "IS_IN_USE"),false,QueryConstants.EQUAL));
  		}
  		// Selecting every column keeps the InvLicenseToSWRel rows in the DataObject, which the
  		// loop reads by table name.
  		selectQuery.addSelectColumn(new Column(null, "*"));
  		DataObject dataObject = DataAccess.get(selectQuery);
  		DataObject dObj = new WritableDataObject();
  		List softwareids = new ArrayList();
  		// Rows are built only when at least one login holds both roles, although those logins get
  		// no technician row here.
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

  				// Example: one software and invUsers {3, 4} give one InvSWSummary row and two
  				// InvTechSWSummary rows, all with SW_COUNT 0.
  				for(Long techid : invUsers)
  				{
  					Row techSWRow = new Row("InvTechSWSummary");
  					techSWRow.set("TECH_ID", techid);
  					techSWRow.set("SOFTWARE_ID", softwareid);
  					techSWRow.set("SW_COUNT", 0);
  					dObj.addRow(techSWRow);
  				}
  			}
  			// Deleting after the rows are built but before they are added makes the zero rows
  			// replace whatever counts these IDs had.
  			DataAccess.delete("InvSWSummary",new Criteria(Column.getColumn("InvSWSummary","SOFTWARE_ID"),softwareids.toArray(),QueryConstants.IN));
  			DataAccess.delete("InvTechSWSummary",new Criteria(Column.getColumn("InvTechSWSummary","SOFTWARE_ID"),softwareids.toArray(),QueryConstants.IN));
  		}
  		// Also reached when nothing was collected; dObj is then empty.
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
		
		// Rebuilds the network-wide hardware counts of one customer with three SQLProvider
		// templates run in sequence. Any exception ends the sequence at that statement and is only
		// logged, so a caller cannot tell a partial rebuild from a full one; the log lines show
		// how far it got.
		String sourceMethod = "generateHWCounts";
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating Hardware Counts for complete network");
		
		try {
			RelationalAPI relapi = RelationalAPI.getInstance();
			
			Properties variableProps = new Properties();
			// Template placeholders are replaced by name, so the keys set here must match the
			// %...% tokens in the template text.
			variableProps.setProperty("%CUSTOMER_ID%", customerID.toString());
			
			String stringSQL = SQLProvider.getInstance().getSQLString(31021, variableProps); // deletes old counts
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete old hardware summary entries by executing query : "+stringSQL);
			
			// If this delete fails, neither later statement runs and the old rows stay.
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
		// Domain counterpart writing InvHWDomainSummary. The domain name is upper-cased before it
		// is substituted, so the templates receive the upper-case form; a null domainName,
		// domainID or customerId throws on the calls below before any SQL runs, and that exception
		// is caught and logged like a SQL failure.
		String sourceMethod = "generateHWCounts";
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating Hardware Counts for domain : "+domainName);
		
		try {
			RelationalAPI relapi = RelationalAPI.getInstance();
			
			Properties variableProps = new Properties();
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
		// Branch-office counterpart writing InvHWBranchSummary, with %BRANCH_OFFICE_ID% and
		// %CUSTOMER_ID% as the only substitutions. A null ID throws from toString before any SQL
		// runs and is logged by the catch below.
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
		// Builds hardware counts for every managed domain of the customer, one domain at a time.
		// The customer ID passed on is the one stored in each domain entry rather than the
		// argument.
		String sourceMethod = "generateDomainWiseHWCounts";
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating domain-wise Hardware Summary for all managed domains");
		
		// Each list entry is a Properties with DOMAIN_NETBIOS_NAME, CUSTOMER_ID and RESOURCE_ID; a
		// null or empty list only logs a message.
		List managedDomains = InvDBUtil.getRealManagedDomainsForCustomer(customerID);
		
		if(managedDomains!=null && !managedDomains.isEmpty())
		{
			for(int i=0; i<managedDomains.size(); i++)
			{
				Properties domainProps = (Properties)managedDomains.get(i);
				// Errors inside each domain's rebuild are caught in generateHWCounts, so one
				// failing domain is logged and the loop moves on to the next.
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
		// getBranchesForCustomer returns a map from customer name to a list of HashMaps, each with
		// an id and a customerID; every branch in every list gets its hardware counts rebuilt with
		// the customer ID from its own map.
		String sourceMethod = "generateBranchWiseHWCounts";
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating branch-wise Hardware Summary for all branch offices");
		
		try
		{
			Map branchOfficeMap = InvDBUtil.getBranchesForCustomer(customerID);
			Set set = branchOfficeMap.keySet();
			for (Iterator iterator = set.iterator(); iterator.hasNext();) {
				String customerName =  iterator.next().toString();
				ArrayList branchOfficeLists = (ArrayList) branchOfficeMap.get(customerName);
				for (int i = 0; i < branchOfficeLists.size(); i++) {
					// A missing id or customerID makes the unboxing throw; the outer catch logs it
					// and the remaining branches are not processed.
					long branchOfficeID = ((Long)((HashMap)branchOfficeLists.get(i)).get("id")).longValue();
					long customerIDFromMap = ((Long)((HashMap)branchOfficeLists.get(i)).get("customerID")).longValue();
					
					generateHWCounts(customerIDFromMap, branchOfficeID);

				}
			}
			
		}
		catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while generating branch-wise hardware summary",ex);
		}
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating branch-wise Hardware Summary for all branch offices");
	}

    /**
     * Rebuilds the network-wide software counts with three SQLProvider templates, then recomputes
     * InvSW.IS_IN_USE inside a user transaction: every software is first marked in use, then
     * software that has no InvSWSummary row is marked unused in batches of at most 500 IDs. The
     * transaction covers only the flag updates, not the three count statements. A flag failure
     * rolls back and is rethrown to the outer handler, which logs it.
     */
    public void generateSWCounts(Long customerID){
        final String sourceMethod = "generateSWCounts";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating Software Counts for complete network");
        try {
            final RelationalAPI relapi = RelationalAPI.getInstance();

            final Properties variableProps = new Properties();
            // Only %CUSTOMER_ID% is substituted; the IS_IN_USE statements below come from
            // InvDBUtil rather than SQLProvider.
            variableProps.setProperty("%CUSTOMER_ID%", customerID.toString());
            String stringSQL = SQLProvider.getInstance().getSQLString(31012, variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete old software summary entries by executing query : "+stringSQL);
            relapi.execute(stringSQL);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Old software summary entries has been deleted");

            stringSQL = SQLProvider.getInstance().getSQLString(31013, variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate new entries in InvSWSummary by executing the query : "+stringSQL);
            relapi.execute(stringSQL);

            stringSQL = SQLProvider.getInstance().getSQLString(31014, variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate updated software counts in InvSWSummary by executing the query : "+stringSQL);
            relapi.execute(stringSQL);
            SyMLogger.info(logger, sourceClass, sourceMethod, "New counts has been updated to InvSWSummary successfully");
            try{
                SyMUtil.getUserTransaction().begin();
                // The TRUE statement runs without any added condition, while the FALSE statement
                // gets a WHERE clause appended below, so only the listed IDs end up unused.
                String resetFlagQuery = InvDBUtil.getInstance().getInvSWSetIsInUseFlagSQL(Boolean.TRUE);
                SyMLogger.info(logger, sourceClass, sourceMethod, "Going to set IS_IN_USE flag of InvSW to true : "+resetFlagQuery);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to set IS_IN_USE flag of InvSW to true by executing the query : "+resetFlagQuery);
                relapi.execute(resetFlagQuery);
                
                String setFlagQuery = InvDBUtil.getInstance().getInvSWSetIsInUseFlagSQL(Boolean.FALSE);     
                // Reads InvSWSummary after the rebuild above, so the unused list reflects the
                // fresh counts; this call must stay after those statements.
                List unusedSWs = getUnusedSoftwareList();
                SyMLogger.info(logger, sourceClass, sourceMethod, "Going to set IS_IN_USE flag of InvSW to true : "+unusedSWs.size());
                if(!unusedSWs.isEmpty()){
                    // A list under 500 IDs goes into one IN clause; longer lists are split so that
                    // no IN list holds more than 500 IDs.
                    if(unusedSWs.size() < 500){
                        // getUnusedSWCri joins the IDs with commas, e.g. [7, 9] gives 7,9; an
                        // empty string is skipped.
                        String swCriteria = getUnusedSWCri(unusedSWs);
                        if(swCriteria != null && !swCriteria.trim().isEmpty()){
                            String newsetFlagQuery = setFlagQuery + " where InvSW.SOFTWARE_ID in ("+swCriteria+");";
                            SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to set IS_IN_USE flag of InvSW to false by executing the query : "+newsetFlagQuery);
                            relapi.execute(newsetFlagQuery);
                        }
                    } else {
                        // Update in batches of 500 software IDs
                        while(unusedSWs.size() > 500){
                            // Example: 1,234 IDs run as 500 and 500 in this loop and 234 after it;
                            // exactly 500 IDs skip the loop and run once below. subList returns
                            // views, so the list from getUnusedSoftwareList is not modified.
                            List subList = unusedSWs.subList(0, 500);
                            unusedSWs = unusedSWs.subList(500, unusedSWs.size());
                            String swCriteria = getUnusedSWCri(subList);
                            if(swCriteria != null && !swCriteria.trim().isEmpty()) {
                                String newsetFlagQuery = setFlagQuery + " where InvSW.SOFTWARE_ID in ("+swCriteria+");";
                                SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to set IS_IN_USE flag of InvSW to false by executing the query : "+newsetFlagQuery);
                                relapi.execute(newsetFlagQuery);
                            }
                        }
                        String swCriteria = getUnusedSWCri(unusedSWs);
                        if(swCriteria != null && !swCriteria.trim().isEmpty()) {
                            String newsetFlagQuery = setFlagQuery + " where InvSW.SOFTWARE_ID in ("+swCriteria+");";
                            SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to set IS_IN_USE flag of InvSW to false by executing the query : "+newsetFlagQuery);
                            relapi.execute(newsetFlagQuery);
                        }
                    }
                } else {
                    SyMLogger.info(logger, sourceClass, sourceMethod, "No software to set IS_IN_USE as false...");
                }
                // Committing only after every batch lets the rollback below undo the TRUE reset
                // together with any FALSE batches already run.
                SyMUtil.getUserTransaction().commit();
            } catch (Exception ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred.",ex);
                try{
                    SyMUtil.getUserTransaction().rollback();
                }catch(Exception ex1){
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Exception during DB rollback.",ex1);
                }
                // Rethrown so the outer catch logs the failure and the success line for the flags
                // is skipped.
                throw ex;
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "IS_IN_USE flag of InvSW has been set successfully");
        } catch(Exception ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Error while generating software summary for complete network",ex); 
        } 
        SyMLogger.info(logger, sourceClass, sourceMethod, "Finished Generating Software Counts for complete network");
    }

    /**
     * Regenerates the software summary counts of the given domain.
     * @param domainName the NetBIOS name of the domain.
     * @param customerId the ID of the customer.
     * @param domainID the resource ID of the domain.
     */
    public void generateSWCounts(String domainName, Long customerId, Long domainID){
        // Domain counterpart writing InvSWDomainSummary; unlike the network run it does not touch
        // the IS_IN_USE flags.
        final String sourceMethod = "generateSWCounts";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating Software Counts for domain : "+domainName);
        try {
            final RelationalAPI relapi = RelationalAPI.getInstance();
            //Delete the old entries.
            final Properties variableProps = new Properties();
            // Upper-cased like the hardware domain counts, so both sets of templates receive the
            // same form of the name.
            variableProps.setProperty("%DOMAIN_NAME%", domainName.toUpperCase());
            variableProps.setProperty("%DOMAIN_ID%", domainID.toString());
            variableProps.setProperty("%CUSTOMER_ID%", customerId.toString());
            String stringSQL = SQLProvider.getInstance().getSQLString(31015, variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete old software summary entries by executing query : "+stringSQL);
            relapi.execute(stringSQL);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Old software summary entries has been deleted");

            stringSQL = SQLProvider.getInstance().getSQLString(31016, variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate new entries in InvSWDomainSummary by executing the query : "+stringSQL);
            relapi.execute(stringSQL);

            stringSQL = SQLProvider.getInstance().getSQLString(31017, variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate updated software counts in InvSWDomainSummary by executing the query : "+stringSQL);
            relapi.execute(stringSQL);

            SyMLogger.info(logger, sourceClass, sourceMethod, "New counts has been updated to InvSWDomainSummary successfully");
        }catch(Exception ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Error while generating software summary for domain "+domainName,ex);
        } 
        SyMLogger.info(logger, sourceClass, sourceMethod, "Finished Generating Software Counts for domain : "+domainName);
    }

    /**
     * Regenerates the software summary counts of the given branch office.
     * @param customerID the ID of the customer.
     * @param branchOfficeID the ID of the branch office.
     */
    public void generateSWCounts(Long customerID, Long branchOfficeID){
        // Branch-office counterpart writing InvSWBranchSummary; it leaves the IS_IN_USE flags
        // untouched, and any error is logged so the caller's loop continues with the next branch.
        final String sourceMethod = "generateSWCounts";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating Software Counts for branch office with ID : "+branchOfficeID);
        try {
            final RelationalAPI relapi = RelationalAPI.getInstance();
            //Delete the old entries.
            final Properties variableProps = new Properties();
            variableProps.setProperty("%BRANCH_OFFICE_ID%", branchOfficeID.toString());
            variableProps.setProperty("%CUSTOMER_ID%", customerID.toString());
            String stringSQL = SQLProvider.getInstance().getSQLString(31018, variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete old software summary entries by executing query : "+stringSQL);
            relapi.execute(stringSQL);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Old software summary entries has been deleted");

            stringSQL = SQLProvider.getInstance().getSQLString(31019, variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate new entries in InvSWBranchSummary by executing the query : "+stringSQL);
            relapi.execute(stringSQL);

            stringSQL = SQLProvider.getInstance().getSQLString(31020, variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate updated software counts in InvSWBranchSummary by executing the query : "+stringSQL);
            relapi.execute(stringSQL);

            SyMLogger.info(logger, sourceClass, sourceMethod, "New counts has been updated to InvSWBranchSummary successfully");

        } catch(Exception ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Error while generating Software summary for branch "+branchOfficeID,ex); 
        } 
        SyMLogger.info(logger, sourceClass, sourceMethod, "Finished Generating Software Counts for branch office with ID : "+branchOfficeID);
    }

    /**
     * For the given customer, this method will generate the domain-wise software summary counts for all managed domains.
     * @param customerID the ID of the customer.
     */
    public void generateDomainWiseSWCounts(Long customerID) {
        // Unlike the branch loop this method has no handler of its own, so an exception from the
        // domain lookup or a missing property in a domain entry reaches the caller; errors inside
        // one domain's SQL are caught in generateSWCounts.
        final String sourceMethod = "generateDomainWiseSWCounts";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating domain-wise Software counts for all managed domains");
        final List managedDomains = InvDBUtil.getRealManagedDomainsForCustomer(customerID);
        if(managedDomains != null && !managedDomains.isEmpty()){
            for (int i=0;i<managedDomains.size();i++) {
                final Properties domainProps = (Properties) managedDomains.get(i);
                generateSWCounts(domainProps.get("DOMAIN_NETBIOS_NAME").toString(),
                        (Long) domainProps.get("CUSTOMER_ID"),
                        (Long) domainProps.get("RESOURCE_ID")
                );
            }
        }else {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Managed Domains List is null.  Cant Create Domain-Wise software summary.");
            // Returning here skips the finished log line, so an empty domain list shows only the
            // start line and this message.
            return;
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "Finished Generating domain-wise Software Counts for all managed domains");
    }

    /**
     * For the given customer, this method will generate the branch-wise software summary counts for all managed branch offices.
     * @param customerID the ID of the customer.
     */
    public void generateBranchWiseSWCounts(Long customerID){
        // Same walk over branches as generateBranchWiseHWCounts; an exception while reading the
        // map ends the walk and is logged, so later branches are skipped.
        final String sourceMethod = "generateBranchWiseSWCounts";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating branch-wise Software counts for all branch offices");
        try {
            Map branchOfficeMap= InvDBUtil.getBranchesForCustomer(customerID);
            Set set = branchOfficeMap.keySet();

            Iterator iterator = set.iterator();
            while(iterator.hasNext()){
                String customerName = iterator.next().toString();
                ArrayList branchOfficeLists =(ArrayList)branchOfficeMap.get(customerName);

                for(int i=0;i<branchOfficeLists.size();i++){
                    // Unboxing a missing id or customerID throws; the outer catch logs it and the
                    // remaining branches are not rebuilt.
                    long branchOfficeID = (Long)((HashMap)branchOfficeLists.get(i)).get("id");
                    long customerIDFromMap = (Long)((HashMap)branchOfficeLists.get(i)).get("customerID");

                    generateSWCounts(customerIDFromMap,branchOfficeID);
                }
            }

        }catch (Exception ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while generating branch-wise software summary",ex);

        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating branch-wise Software for all branch offices");
    }

    /*This method will trigger the Hardware summary for Complete network,Domain and Branch summaries*/
    public void generateCompleteHWCounts(Long customerID){
        // Runs network, domain and branch hardware counts in that order. SQL errors inside each
        // scope are caught and logged in generateHWCounts, so a failing domain or branch does not
        // stop the others.
        generateHWCounts(customerID);
        generateDomainWiseHWCounts(customerID);
        generateBranchWiseHWCounts(customerID);
    }

    /*This method will trigger the Software summary for Complete network,Domain and Branch summaries*/

    public void generateCompleteSWCounts(Long customerID) {
        // Runs network, domain and branch software counts in that order; only the network step
        // recomputes the IS_IN_USE flags of InvSW.
        generateSWCounts(customerID);
        generateDomainWiseSWCounts(customerID);
        generateBranchWiseSWCounts(customerID);
    }

    /*
    This method will generate the customer inventory summary and the OS summary for the given customer
     */
    public void generateCompleteSummary(Long customerID) {
        // Delegates both parts to CustomerInvSummaryGenerator; the customer inventory summary is
        // generated before the OS summary.
        final String sourceMethod = "generateCompleteSummary";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Started generating inventory complete summary");
        CustomerInvSummaryGenerator.getInstance().generateCustomerInventorySummary(customerID);
        CustomerInvSummaryGenerator.getInstance().generateOSSummaryForCustomer(customerID);
        SyMLogger.info(logger, sourceClass, sourceMethod, "Finished generating inventory complete summary");
    }

    /**
     * Refreshes the figures the home page shows. MSP and admin callers rebuild the customer's
     * recent-software list and complete summary, then rebuild all counts only if the customer has
     * none; other callers rebuild that technician's complete counts, recent list and, if missing,
     * technician counts. Only after these succeed is COMPLETE_SUMMARY_UPTODATE set, in the
     * customer, global or technician store respectively; any exception is logged and leaves the
     * flag unchanged.
     */
    public void generateSummaryForHomePage(Long customerID, Long technicianID, boolean isAdmin, boolean isMSP){
        final String sourceMethod= "generateSummaryForHomePage";
        try{
            // isMSP is checked before isAdmin, so on an MSP install the technician argument is not
            // read.
            if(isMSP){
                generateRecentSWSummary(customerID);
                generateCompleteSummary(customerID);
                checkAndGenerateSummaryHWSWSummary(customerID);
                InvDBUtil.getInstance().updateInvCustTechnicianParameter(customerID, "COMPLETE_SUMMARY_UPTODATE", "true");
            }
            else if(isAdmin){
                generateRecentSWSummary(customerID);
                generateCompleteSummary(customerID);
                checkAndGenerateSummaryHWSWSummary(customerID);
                InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "true");
            }else{
                // This technician path runs without the user transaction that
                // generateTechnicianSummaryCounts opens around the same work.
                generateCompleteSummaryCounts(technicianID, customerID);
                generateRecentSWSummary(customerID, technicianID);
                checkAndGenerateSummaryHWSWSummary(customerID, technicianID);
                InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "COMPLETE_SUMMARY_UPTODATE", "true");
            }
        }catch (Exception e){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while generating home page inventory summary",e);
        }
    }

    /**
     * Uses the presence of any InvSWSummary row for this customer's software as proof that counts
     * exist; only when none is found are all hardware and software counts rebuilt. The range and
     * sort just limit the probe, and the row returned is never read.
     */
    private void checkAndGenerateSummaryHWSWSummary(Long customerID) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSWSummary"));
        selectQuery.addJoin(new Join("InvSWSummary", "InvSW", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
        selectQuery.setCriteria(new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        selectQuery.setRange(new Range(0, 1));
        selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
        SortColumn sortColumn = new SortColumn("InvSW", "SOFTWARE_ID", true);
        selectQuery.addSortColumn(sortColumn);
        DataObject dataObject = DataAccess.get(selectQuery);
        if(dataObject != null && !dataObject.isEmpty()){
            return;
        }else{
            // Full rebuild of network, domain and branch counts for both hardware and software,
            // including the IS_IN_USE reset.
            generateCompleteHWCounts(customerID);
            generateCompleteSWCounts(customerID);
        }
    }

    /**
     * Makes sure the customer-wide counts exist first, then probes for InvTechSWSummary rows of
     * this technician among the customer's software. If there are none, the technician's network,
     * domain and branch tables are rebuilt from SQL templates; exceptions from that rebuild are
     * thrown to the caller.
     */
    private void checkAndGenerateSummaryHWSWSummary(Long customerID, Long technicianID) throws Exception {
        this.checkAndGenerateSummaryHWSWSummary(customerID);
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSWSummary"));
        selectQuery.addJoin(new Join("InvSWSummary","InvSW",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},Join.INNER_JOIN));
        selectQuery.addJoin(new Join("InvSWSummary","InvTechSWSummary",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},Join.INNER_JOIN));
        // Both conditions must hold on the same joined row: software of this customer and a
        // technician row for technicianID.
        selectQuery.setCriteria(new Criteria(Column.getColumn("InvSW","CUSTOMER_ID"),customerID,QueryConstants.EQUAL).and(new Criteria(Column.getColumn("InvTechSWSummary","TECH_ID"),technicianID,QueryConstants.EQUAL)));
        selectQuery.setRange(new Range(0,1));
        selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_ID"));
        SortColumn sortColumn = new SortColumn("InvSW", "SOFTWARE_ID" ,true);
        selectQuery.addSortColumn(sortColumn);
        DataObject dataObject =DataAccess.get(selectQuery);
        if(dataObject != null && !dataObject.isEmpty()){
            return;
        }else{
            // These three rebuild only the technician tables; the customer-wide tables were
            // handled by the first call of this method.
            this.generateHwSwCounts(technicianID,customerID);
            this. generateDomainHwSwCounts(technicianID,customerID);
            this.generateBranchHwSwCounts(technicianID,customerID);
        }
    }


    /**
     * This method is used for chaining the incoming schedule to generate the home page inventory summary data
     */
    public void generateScheduleSummaryForHomePage(){
        // Non-MSP installs run the technician path for each Inventory_Read login without
        // All_Managed_Computer and then the admin path once. MSP installs only run customers whose
        // COMPLETE_SUMMARY_UPTODATE is false in InvCustTechParams. Any exception ends the run and
        // is logged.
        final String sourceMethod= "generateScheduleSummaryForHomePage";
        Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        try{
            if(!isMSP){
                Long customerID= CustomerInfoUtil.getInstance().getDefaultCustomer();
                List<Long> invUsers = DCCoreUserHandler.getLoginIDsForAAARoleName("Inventory_Read");
                ArrayList adminList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
                // removeAll changes the list returned for Inventory_Read in place, leaving only
                // logins without access to all managed computers.
                invUsers.removeAll(adminList);
                for(Long techID :invUsers){
                    generateSummaryForHomePage(customerID, techID, false, isMSP);
                }
                // Expects at least one All_Managed_Computer login; the first one stands for the
                // admin, and with isAdmin true its ID is not otherwise read.
                generateSummaryForHomePage(customerID, (Long) adminList.get(0), true, isMSP);
            }else{
                // Generate only for customers whose summary is not up to date
                Long[] customerIDList =CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
                // Customers whose flag is true, or who have no flag row at all, are skipped.
                ArrayList<Long> customerList = getCustomerIDsSummaryToBeGenerated(customerIDList);
                for (Long cusID : customerList){
                    // The technician ID 1 passed here is not read, because isMSP true selects the
                    // customer-level branch.
                    generateSummaryForHomePage(cusID, new Long(1), false, isMSP);
                }
            }
        }catch(Exception e){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while generating home page inventory summary",e);
        }
    }

    /**
     * Returns each customer ID from customerIDList that has a COMPLETE_SUMMARY_UPTODATE row valued
     * "false" in InvCustTechParams. A customer with several such rows is listed once, in the order
     * its first row is met; with no match the result is an empty list, not null.
     */
    private ArrayList<Long> getCustomerIDsSummaryToBeGenerated(Long[] customerIDList) throws DataAccessException {
        ArrayList<Long> customersList = new ArrayList<Long>();
        // All three conditions apply to the same row: customer in the list, parameter
        // COMPLETE_SUMMARY_UPTODATE and the text value false.
        Criteria criteria = new Criteria(Column.getColumn("InvCustTechParams", "CUSTOMER_ID"), customerIDList, QueryConstants.IN);
        criteria = criteria.and(new Criteria(Column.getColumn("InvCustTechParams", "PARAM_NAME"), "COMPLETE_SUMMARY_UPTODATE", QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(Column.getColumn("InvCustTechParams", "PARAM_VALUE"), "false", QueryConstants.EQUAL));
        DataObject dataObject = DataAccess.get("InvCustTechParams", criteria);
        if(dataObject != null && !dataObject.isEmpty()){
            Iterator iterator = dataObject.getRows("InvCustTechParams");
            while(iterator.hasNext()){
                Row row = (Row)iterator.next();
                // Parsing via toString accepts the value whatever numeric type the row returns.
                Long customerID = Long.parseLong(row.get("CUSTOMER_ID").toString());
                if(!customersList.contains(customerID)){
                    customersList.add(customerID);
                }
            }
        }
        return customersList;
    }

    /**
     * This method will generate the domain wise Audit and domain wise OS summary for all managed domains of the given customer.
     */
    public void generateDomainWiseSummary(Long customerID){
        // For each managed domain: deletes its old OS rows, computes audit and software counts
        // limited to that domain name and the domain's customer, upserts InvDomainSummary and
        // rebuilds InvDomainOSSummary. An exception in one domain ends the loop, so later domains
        // keep their previous summaries.
        final String sourceMethod = "generateDomainWiseSummary";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating domain-wise inventory summary for all managed domains");
        try{
            List managedDomains = InvDBUtil.getRealManagedDomainsForCustomer(customerID);
            if (managedDomains == null || managedDomains.isEmpty()) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Managed Domains List is null.  Cant Create Domain-Wise software summary.");
                return;
            }
            for (int i = 0; i < managedDomains.size(); i++) {
                Properties domainProps = (Properties) managedDomains.get(i);
                Long domainID = (Long)domainProps.get("RESOURCE_ID");
                Long customerIdFromRes = (Long)domainProps.get("CUSTOMER_ID");
                Hashtable summaryInfoHash = new Hashtable(); //For the audit info
                summaryInfoHash.put("RESOURCE_ID",domainID); 
                // The NetBIOS name is the filter used by every count below; the domain's own
                // customer ID narrows them further.
                String domainName = domainProps.get("DOMAIN_NETBIOS_NAME").toString();

                //Remove the OLD OS summary for this domain from the table InvDomainOSSummary
                DataAccess.delete("InvDomainOSSummary", new Criteria(Column.getColumn("InvDomainOSSummary", "RESOURCE_ID"), domainID, QueryConstants.EQUAL));

                //Generate audit and software summary
                summaryInfoHash = generateAuditSummary(summaryInfoHash, domainName, null,customerIdFromRes);
                summaryInfoHash = generateSWSummary(summaryInfoHash, domainName, null,customerIdFromRes);

                SyMLogger.debug(logger, sourceClass, sourceMethod, "summaryInfoHash for domain "+domainName+" : "+summaryInfoHash);

                SyMLogger.info(logger, sourceClass, sourceMethod, "going to add/update inventory summary for domain "+domainName);
                // Upserts one InvDomainSummary row keyed by RESOURCE_ID; the domain name argument
                // is not read there.
                populateDomainSummaryTable(summaryInfoHash,domainName);


                Hashtable primaryHash=new Hashtable();
                primaryHash.put("RESOURCE_ID",domainID);
                // The domain name and the domain's customer both narrow the OS counts; primaryHash
                // supplies RESOURCE_ID for every OS row.
                generateOSSummary(domainName,null,customerIdFromRes,null,"InvDomainOSSummary",primaryHash);

                SyMLogger.info(logger, sourceClass, sourceMethod, "successfully added/updated inventory summary for domain "+domainName);
            }
        }catch(DataAccessException e){
            // These handlers write to the JUL logger named after this class, not to
            // InvSummaryGenerationLog.
            Logger.getLogger(InvSummaryGenerator.class.getName()).log(Level.SEVERE, null, e);
        } catch (SyMException ex) {
            Logger.getLogger(InvSummaryGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex){
            Logger.getLogger(InvSummaryGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "Finished Generating domain-wise inventory summary for all managed domains");
    }
    
    
    /**
     * This method generates and stores summary information for each branch.
     * @param customerID Long
     */
    public void generateBranchWiseSummary(Long customerID) {
        // Same per-branch work as generateCompleteROSummary without the count rebuild: old OS rows
        // deleted, audit and software counts computed, InvBranchSummary upserted and
        // InvBranchOSSummary rebuilt. No customer filter is passed, so counts are narrowed by
        // branch membership and scope only. An exception ends the walk over the remaining
        // branches.
        String sourceMethod = "generateBranchWiseSummary";
        SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating branch-wise inventory summary for all branch offices");
        try {
            Map branchOfficeMap = InvDBUtil.getBranchesForCustomer(customerID);
            Set set = branchOfficeMap.keySet();
            Iterator iterator = set.iterator();
            long branchID;
            while(iterator.hasNext()){
                String customerName = iterator.next().toString();
                ArrayList branchOfficeLists = (ArrayList)branchOfficeMap.get(customerName);
                for(int i = 0 ; i < branchOfficeLists.size(); i++){
                    // Unboxing throws if a branch entry has no id; the handler below then logs it.
                    branchID = ((Long)((HashMap)branchOfficeLists.get(i)).get("id")).longValue();
                    //Removing the existing OS summary of the branch before regenerating it
                    DataAccess.delete("InvBranchOSSummary",new Criteria(Column.getColumn("InvBranchOSSummary","BRANCH_OFFICE_ID"),branchID,QueryConstants.EQUAL));                
                    // A fresh hash per branch keeps one branch's counts from leaking into the next
                    // branch's row.
                    Hashtable summaryInfoHash = new Hashtable();
                    summaryInfoHash.put("BRANCH_OFFICE_ID", branchID);
                    summaryInfoHash = generateAuditSummary(summaryInfoHash, null, branchID, null);
                    summaryInfoHash = generateSWSummary(summaryInfoHash, null, branchID, null);
                    SyMLogger.debug(logger, sourceClass, sourceMethod, "summaryInfoHash for branch "+branchID+" : "+summaryInfoHash);
                    SyMLogger.info(logger, sourceClass, sourceMethod, "going to add/update inventory summary for branch "+branchID);
                    populateBranchSummaryTable(summaryInfoHash);                
                    Hashtable primaryHash = new Hashtable();
                    primaryHash.put("BRANCH_OFFICE_ID",branchID);
                    // The branch key in primaryHash is copied into every OS row written for this
                    // branch.
                    generateOSSummary(null,branchID,null,null,"InvBranchOSSummary",primaryHash);//Branch wise OS summary
                    SyMLogger.info(logger, sourceClass, sourceMethod, "successfully added/updated inventory summary for branch "+branchID);
                }
            }
        }
        catch (DataAccessException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while generating branch-wise inventory summary", ex);
        }
        catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while generating branch-wise inventory summary", ex);
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "Finished Generating branch-wise inventory summary for all branch offices");
    }
    
    /**
     * Fills four keys: all managed computers in scope, then the counts for scan status 2, 0 and
     * -1, stored as SCAN_SUCCESS_COUNT, SCAN_FAILED_COUNT and NOT_SCANNED_COUNT. The puts happen
     * only after all four queries, so if any query throws none of the keys are added and the
     * caller writes its row without audit columns.
     */
    private Hashtable generateAuditSummary(Hashtable summaryInfoHash,String domainName,Long branchOfficeID, Long customerID){
        String sourceMethod = "generateAuditSummary";
        try {        
            SyMLogger.debug(logger, sourceClass, sourceMethod,"method generateAuditSummary started");
            int managedComp_count   = getAuditSummaryCount(domainName,branchOfficeID,null,customerID,null);
            int scanSuccess_count   = getAuditSummaryCount(domainName,branchOfficeID,Integer.valueOf(2),customerID,null);        
            int scanFail_count      = getAuditSummaryCount(domainName,branchOfficeID,Integer.valueOf(0),customerID,null);
            int notScaned_Count     = getAuditSummaryCount(domainName,branchOfficeID,Integer.valueOf(-1),customerID,null);
            // The three status counts need not add up to MANAGED_COMPUTER: a computer whose status
            // holds any other value is counted only in the total.
            summaryInfoHash.put("MANAGED_COMPUTER",managedComp_count);
            summaryInfoHash.put("SCAN_FAILED_COUNT", scanFail_count);
            summaryInfoHash.put("NOT_SCANNED_COUNT", notScaned_Count);
            summaryInfoHash.put("SCAN_SUCCESS_COUNT", scanSuccess_count);        
            SyMLogger.debug(logger, sourceClass, sourceMethod,"summaryInfoHash after setting audit summary" + summaryInfoHash);
            SyMLogger.debug(logger, sourceClass, sourceMethod,"method generateAuditSummary Ended");
        } catch (Exception e) {
        SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ",e);
        }
        return summaryInfoHash;	        
    }
    
   /**
	 * This method returns the number of systems having a particular scan status in the given domain or branch office.
	 * @param domainName String If domanName != null, count is limited to that particular domain.
	 * @param branchOfficeID Long If branchOfficeID != null, count is limited to that particular branch.
	 * @param scanStatus Integer If scanStatus != null, count is limited to that particular Audit status.
	 * @return int
	 * @throws Exception
	 */
	public int getAuditSummaryCount(String domainName,Long branchOfficeID,Integer scanStatus, Long customerID, Long technicianID) throws Exception {
		// Builds one count query from ManagedComputer, starting from SoMUtil's scope criteria and
		// adding a condition for each non-null argument. Each optional filter adds its join only
		// when it is used. Query and SQL failures, and failures to close, are logged and rethrown.
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		String sourceMethod = "getAuditSummaryCount";
		Connection conn = null;
		DataSet ds = null;
		SyMLogger.debug(logger, sourceClass, sourceMethod, "method getAuditSummaryCount started");
		int count = 0;
		try {
			SelectQuery query =  new SelectQueryImpl(Table.getTable("ManagedComputer"));
			query.addJoin(new Join("ManagedComputer","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
			// Left join so computers with no InvClientScanStatus row still take part; their
			// SCAN_STATUS reads as null.
			query.addJoin(new Join("Resource","InvClientScanStatus",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.LEFT_JOIN));
			Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
			if(domainName != null) {
				criteria = criteria.and(new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),domainName,QueryConstants.EQUAL,false));
			}
			if(branchOfficeID != null) {
				// Although the join is a left join, the equality on BRANCH_OFFICE_ID keeps only
				// computers that are members of this branch.
				query.addJoin(new Join("Resource","BranchMemberResourceRel",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.LEFT_JOIN));
				criteria = criteria.and(new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"),branchOfficeID,QueryConstants.EQUAL));
			}
			if(technicianID != null) {
				// On MSP installs a technician sees every computer of the customers mapped to its
				// login, via LoginUserCustomerMapping and AaaLogin; otherwise only computers
				// listed for that login in UserResourceMapping.
				if(isMSP) {
					query.addJoin(new Join("Resource","LoginUserCustomerMapping",new String[]{"CUSTOMER_ID"},new String[]{"CUSTOMER_ID"},Join.INNER_JOIN));
					query.addJoin(new Join("LoginUserCustomerMapping","AaaLogin",new String[]{"DC_USER_ID"},new String[]{"USER_ID"},Join.INNER_JOIN));
					criteria = criteria.and(new Criteria(Column.getColumn("AaaLogin","LOGIN_ID"),technicianID,QueryConstants.EQUAL));
				}
				else {
					// UserResourceMapping joins on RESOURCE_ID, so only computers explicitly
					// mapped to the login are counted.
					query.addJoin(new Join("Resource","UserResourceMapping",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
					criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"),technicianID,QueryConstants.EQUAL));
				}
			}
			if(scanStatus != null){
				Criteria scanCrit = new Criteria(Column.getColumn("InvClientScanStatus","SCAN_STATUS"),scanStatus,QueryConstants.EQUAL);
				if(scanStatus == InvStatusConstants.SCAN_NOT_DONE) {
					// Computers without a scan row come back with a null SCAN_STATUS and are
					// counted as not scanned together with those carrying the SCAN_NOT_DONE value.
					scanCrit	= 	scanCrit.or(new Criteria(Column.getColumn("InvClientScanStatus","SCAN_STATUS"),null,QueryConstants.EQUAL));
				}
				criteria	= criteria.and(scanCrit);
			
			}
			// The customer filter is on Resource.CUSTOMER_ID, the computer's own customer.
			if(customerID != null) {
				criteria = criteria.and(new Criteria(Column.getColumn("Resource","CUSTOMER_ID"),customerID,QueryConstants.EQUAL));
			}
			query.setCriteria(criteria);
	        // DISTINCT keeps a computer from being counted more than once when a join yields
	        // several rows for it.
	        Column selectCol = new Column("ManagedComputer","RESOURCE_ID").distinct().count();
	        query.addSelectColumn(selectCol);
	        SyMLogger.debug(logger, sourceClass, sourceMethod, "Query to get audit summary count : "+ query);
	        RelationalAPI relapi = RelationalAPI.getInstance();            
	        conn = relapi.getConnection();
            	    ds = relapi.executeQuery(query, conn);
            	    // A count query returns one row; if none came back the count stays 0.
            	    if(ds.next()){
            	    	count = ((Integer)ds.getValue(1)).intValue();
            	    }
            	    SyMLogger.debug(logger, sourceClass, sourceMethod, "count obtained after query : "+ count);
	} catch (QueryConstructionException ex) {
		SyMLogger.error(logger, sourceClass, sourceMethod, "Error occurred while getting audit summary", ex);
		throw ex;
	}catch (SQLException ex) {
		SyMLogger.error(logger, sourceClass, sourceMethod, "Error occurred while getting audit summary", ex);
		throw ex;
	}finally {
		try {
			 if(conn != null){
			    conn.close(); 
			}
			if(ds != null){
				ds.close();
			}
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", e);
			throw e;
		}            	    
	}
		SyMLogger.debug(logger, sourceClass, sourceMethod, "method getAuditSummaryCount ended returning "+count);
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Audit Summary : SCAN_STATUS "+scanStatus+" : "+count);
		return count;
	}
    
	// Runs the managed computer query for the given scope; the result is not read
	private void getAuditSummaryCount(boolean isDomain, boolean isBranch, Long customerID) {
		String sourceMethod = "getAuditSummaryCount";
		Connection conn = null;
		DataSet ds = null;
		try {
			SelectQuery query =  new SelectQueryImpl(Table.getTable("ManagedComputer"));
			query.addJoin(new Join("ManagedComputer","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
			query.addJoin(new Join("Resource","InvClientScanStatus",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.LEFT_JOIN));
			Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
			if(isBranch) {
				query.addJoin(new Join("Resource","BranchMemberResourceRel",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.LEFT_JOIN));
			}
			if(customerID != null) {
				Criteria customerCrit = new Criteria(Column.getColumn("Resource","CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
				criteria = criteria.and(customerCrit);
			}
			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();
			ds = relapi.executeQuery(query, conn);
		} catch (QueryConstructionException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Error occurred while getting audit summary", ex);
		}catch (SQLException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Error occurred while getting audit summary", ex);
		}finally {
			try {
				 if(conn != null){
				    conn.close(); 
				}
				if(ds != null){
					ds.close();
				}
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", e);
			}            	    
		}
	}
	
	/**
     * This method generates and stores OS summary information for a particular branch office and related resources    
     * @param domainName String If domanName != null, summary is generated only for that particular domain.
     * @param branchOfficeID Long If branchOfficeID != null, summary is generated only for that particular branch.
     * @param customerID Long
     * @param technicianID Long
     * @param tableName String    
     * @throws Exception
     */
    private void generateOSSummary(String domainName, Long branchOfficeID, Long customerID, Long technicianID, String tableName, Hashtable primaryHash) throws Exception {
        // Counts computers per OS in the given scope and adds one row per OS type with a positive
        // count. Default OS names are counted one by one, and whatever the total leaves over goes
        // into an Unknown row. This method only adds rows, so every caller deletes the scope's old
        // OS rows first. Exceptions are logged and rethrown.
        String sourceMethod = "generateOSSummary";
        try {
            Hashtable summaryInfoHash = new Hashtable();
            // The total uses no OS filter, so it counts every computer in scope that has an
            // InvComputerOSRel row.
            int totalCount = getComputerCountByOS(domainName,branchOfficeID,null,customerID,technicianID,null);
            // Wrapping in a HashSet drops duplicate names; iteration order is then unspecified,
            // which only affects the order rows are written.
            HashSet osSet = new HashSet(InvDBUtil.getInstance().getDefaultOSList());
            String osName;
            int summaryCnt = 0;
            for (Iterator it=osSet.iterator(); it.hasNext();) {
                osName = (String) it.next();
                // Names containing unknown are skipped so the Unknown row is fed only from the
                // remainder below.
                if (osName.toLowerCase().contains("unknown")) {
                  continue;
                }
                // Each OS name costs one more count query over the same scope.
                int count = getComputerCountByOS(domainName,branchOfficeID,osName,customerID,technicianID,null);
                summaryCnt += count;
                if(count > 0){
                    summaryInfoHash.put(osName,Integer.valueOf(count));
                }
            }
            // Example: a total of 10, with 6 matching one OS name and 3 another, leaves an Unknown
            // row of 1. If matches overlap and sum above the total, the remainder is negative and
            // no Unknown row is written.
            int unknownCount = totalCount - summaryCnt;
            if(unknownCount > 0){
                summaryInfoHash.put("Unknown",Integer.valueOf(unknownCount));
            }
            //Populating DB with updated summary   
            String primaryCol = "";
            Long primaryColVal = null;                
            // Every key column from primaryHash is set on one row object that carries the key for
            // all OS rows.
            List primaryKeys = Collections.list(primaryHash.keys());
            Row newRow = new Row(tableName);
            for(int index = 0; index < primaryKeys.size(); index++){
                primaryCol = (String) primaryKeys.get(index);
                primaryColVal = (Long) primaryHash.get(primaryCol);
                newRow.set(primaryCol, primaryColVal);
            }                        
            List osTypes = Collections.list(summaryInfoHash.keys());
            
           
            DataObject newAddDobj = DataAccess.constructDataObject();
            for(int index = 0; index < osTypes.size(); index++){
            	// addRow is the same object as newRow; each pass overwrites OS_TYPE and OS_COUNT
            	// before writing it.
            	Row addRow = newRow;            	
                String osType = (String) osTypes.get(index);
                int osCount = ((Integer) summaryInfoHash.get(osType)).intValue();                        
                addRow.set("OS_TYPE",osType);
                addRow.set("OS_COUNT",Integer.valueOf(osCount));
                newAddDobj.addRow(addRow);
            	// Each OS row is written by its own add with a fresh DataObject, so an error
            	// midway leaves the rows already written in place.
            	DataAccess.add(newAddDobj);
            	newAddDobj = DataAccess.constructDataObject();
            }
            
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod,"exception when trying to generate OS Summary for domain/branch : ",ex);
            throw ex;
        }    
    }
   
	/**	
	 * This method returns the number of systems running a particular OS.	
	 * @param domainName String If domanName != null, count is limited to that particular domain.	
	 * @param branchOfficeID Long If branchOfficeID != null, count is limited to that particular branch office.	
	 * @param osName String If osName != null, count is limited to that particular OS.	
	 * @param customerID Long If customerID != null, count is limited to that particular customer.	
	 * @param technicianID Long If technicianID != null, count is limited to that particular technician.	
	 * @param customGroupID Long If customGroupID != null, count is limited to that particular custom group.	
	 * @return int 	
	 * @throws Exception 	
	 */	
	private int getComputerCountByOS(String domainName, Long branchOfficeID, String osName, Long customerID,	Long technicianID, Long customGroupID) throws Exception {
		// Counts managed computers joined to InvComputerOSRel in the given scope, narrowing by OS
		// name when one is given. The count is over joined rows, not DISTINCT, so a computer with
		// several OS rows adds more than one. Query and SQL errors are logged and rethrown.
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		String sourceMethod = "getComputerCountByOS";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "method getComputerCountByOS started");
		Connection conn = null;
		DataSet ds = null;
		int count=0;
		try{ 
		    SelectQuery selectQuery =  new SelectQueryImpl(Table.getTable("ManagedComputer"));    
		    selectQuery.addJoin(new Join("ManagedComputer","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));    
		    // Inner join: computers with no InvComputerOSRel row are left out of every count, the
		    // total included.
		    selectQuery.addJoin(new Join("Resource", "InvComputerOSRel",new String[] {"RESOURCE_ID"}, new String[] { "COMPUTER_ID" }, Join.INNER_JOIN));
		    Criteria criteria	= SoMUtil.getInstance().getScopeCriteria();
		    if(domainName != null) {
		    	Criteria domainCrit = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),domainName,QueryConstants.EQUAL,false);
		    	criteria = criteria.and(domainCrit);
		    }    
		    if(branchOfficeID != null) {
		    	// As in the audit count, the equality on BRANCH_OFFICE_ID turns this left join
		    	// into a branch-membership filter.
		    	selectQuery.addJoin(new Join("Resource","BranchMemberResourceRel",new String[] {"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.LEFT_JOIN));
		    	Criteria branchCrit = new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"),branchOfficeID,QueryConstants.EQUAL);
		    	criteria = criteria.and(branchCrit);
		    }
		    if(technicianID != null) {
		    	if(isMSP) {
		    		selectQuery.addJoin(new Join("Resource","LoginUserCustomerMapping",new String[]{"CUSTOMER_ID"},new String[]{"CUSTOMER_ID"},Join.INNER_JOIN));
		    		selectQuery.addJoin(new Join("LoginUserCustomerMapping","AaaLogin",new String[]{"DC_USER_ID"},new String[]{"USER_ID"},Join.INNER_JOIN));
		    		criteria = criteria.and(new Criteria(Column.getColumn("AaaLogin","LOGIN_ID"),technicianID,QueryConstants.EQUAL));
		    	}
		    	else{
		    		selectQuery.addJoin(new Join("Resource","UserResourceMapping",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
		    		criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"),technicianID,QueryConstants.EQUAL));
		    	}
		    }
		    if(customGroupID != null) {
		    	selectQuery.addJoin(new Join("Resource","CustomGroupMemberRel",new String[] {"RESOURCE_ID"},new String[]{"MEMBER_RESOURCE_ID"},Join.LEFT_JOIN));
		    	criteria = criteria.and(new Criteria(Column.getColumn("CustomGroupMemberRel","GROUP_RESOURCE_ID"),customGroupID,QueryConstants.EQUAL));
		    }
		    if(osName != null) {
		    	selectQuery.addJoin(new Join("InvComputerOSRel","InvSW",new String[] {"SOFTWARE_ID"}, new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN));	
			Criteria os_criteria = null;
			// Non-Mac names match any software name that contains them.
			if(!osName.contains("Mac OS")){
				os_criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*"+osName+"*"),QueryConstants.LIKE,Boolean.FALSE.booleanValue());
				// A Redhat name without lower-case server also matches names containing red hat.
				if(osName.contains("Redhat") && !osName.contains("server")){
					os_criteria = os_criteria.or(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*red hat*"),QueryConstants.LIKE,Boolean.FALSE.booleanValue()));
				}
			} else {
				// Mac OS X and Mac OS X - match names containing them but exclude names matching
				// *Mac*Server*; any other Mac OS name counts only the two exact server names.
				if(osName.equals("Mac OS X") || osName.equals("Mac OS X -")){
					os_criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*"+osName+"*"),QueryConstants.LIKE);
					os_criteria = os_criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*Mac*Server*"),QueryConstants.NOT_LIKE));
				}else {
					os_criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),"Mac OS X Server",QueryConstants.EQUAL);
					os_criteria = os_criteria.or(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),"MAC OS Server",QueryConstants.EQUAL));
				}
			}
			if(os_criteria != null){
				criteria	= criteria.and(os_criteria);
			}
			// Server, after the contains-match above, also excludes names of the listed Mac and
			// Linux families, so those do not count as Server.
			if(osName.equals("Server")){
				criteria	= criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*Mac*"),QueryConstants.NOT_LIKE,Boolean.FALSE.booleanValue()));
				criteria	= criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*Ubuntu*"),QueryConstants.NOT_LIKE,Boolean.FALSE.booleanValue()));
				criteria	= criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*red hat*"),QueryConstants.NOT_LIKE,Boolean.FALSE.booleanValue()));
				criteria	= criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*redhat*"),QueryConstants.NOT_LIKE,Boolean.FALSE.booleanValue()));
				criteria	= criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*fedora*"),QueryConstants.NOT_LIKE,Boolean.FALSE.booleanValue()));
				criteria	= criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*mandriva*"),QueryConstants.NOT_LIKE,Boolean.FALSE.booleanValue()));
				criteria	= criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*mageia*"),QueryConstants.NOT_LIKE,Boolean.FALSE.booleanValue()));
				criteria	= criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*debian*"),QueryConstants.NOT_LIKE,Boolean.FALSE.booleanValue()));
				criteria	= criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*centos*"),QueryConstants.NOT_LIKE,Boolean.FALSE.booleanValue()));
				criteria	= criteria.and(new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),new String("*suse*"),QueryConstants.NOT_LIKE,Boolean.FALSE.booleanValue()));
			}
		    }
		    if(customerID != null){
		    	Criteria customerCrit = new Criteria(Column.getColumn("Resource","CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
		    	criteria = criteria.and(customerCrit);
		    }
		    selectQuery.setCriteria(criteria);
		    // Counting Resource.RESOURCE_ID over the joined rows gives the value read back as
		    // column 1.
		    Column selectCol = new Column("Resource","RESOURCE_ID").count();
		    selectQuery.addSelectColumn(selectCol);
		    RelationalAPI relapi = RelationalAPI.getInstance();
		    conn = relapi.getConnection();
		    ds = relapi.executeQuery(selectQuery, conn);
		    if(ds.next()){
		    	count = ((Integer)ds.getValue(1)).intValue();
		    }
		    SyMLogger.debug(logger, sourceClass, sourceMethod, "count obtained after query : "+ count);
		} catch (QueryConstructionException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Error occurred while getting os summary", ex);
			throw ex;
		}catch (SQLException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Error occurred while getting os summary", ex);
			throw ex;
		}finally {
		try {
			if(conn != null){
				conn.close(); 
			}
			if(ds != null){
				ds.close();
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", ex);
			throw ex;
		}            	    
		}
		SyMLogger.debug(logger, sourceClass, sourceMethod, "method getComputerCountByOS ended returning "+count);
		return count;
	}
  
    /**
     * Fills four software keys for a domain or branch: distinct managed software installed in
     * scope in total, with SW_TYPE 1, with SW_TYPE 2, and with IS_USAGE_PROHIBITED 2. Software of
     * any other type is counted only in TOTAL_SW. The puts follow all four queries, so a failure
     * in any of them leaves all four keys out and is only logged.
     */
    private Hashtable generateSWSummary(Hashtable summaryInfoHash, String domainName, Long branchOfficeID, Long customerID) 
    {
        String sourceMethod = "generateSWSummary";
        try {
            /* SoftWare Summary */
            int totalSoftware       = getSWCountbyType(domainName, branchOfficeID, null, customerID, null);
            // SW_TYPE 1 is stored as COMMERCIAL_SW and 2 as NON_COMMERCIAL_SW.
            int commercialSW        = getSWCountbyType(domainName, branchOfficeID, new Integer(1), customerID, null);
            int nonCommSW           = getSWCountbyType(domainName, branchOfficeID, new Integer(2), customerID, null);
            int prohibSW            = getSWCountByAccessType(domainName, branchOfficeID, new Integer(2), customerID, null);
            /*Adding to summary hash */
            summaryInfoHash.put("TOTAL_SW", new Integer(totalSoftware));
            summaryInfoHash.put("COMMERCIAL_SW", new Integer(commercialSW));
            summaryInfoHash.put("NON_COMMERCIAL_SW", new Integer(nonCommSW));
            summaryInfoHash.put("PROHIBITED_SW", new Integer(prohibSW));
        }
        catch (Exception e)
        {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Exception occured : ", e);
        }
       return summaryInfoHash;
    }
    
    /**
     * Counts distinct managed software installed on managed computers in scope, optionally
     * narrowed to one IS_USAGE_PROHIBITED value. Inner joins through InvSWInstalled, InvSW and
     * InvManagedSW leave out software that is not installed or not in InvManagedSW.
     */
    private int getSWCountByAccessType(String domainName, Long branchOfficeID, Integer accessType, Long customerID, Long technicianID) throws Exception
    {
    	boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        String sourceMethod             = "getSWCountByAccessType";
        Connection conn                 = null;
        DataSet ds                      = null;
        SyMLogger.debug(logger,sourceClass,sourceMethod,"method getSWCountByAccessType started");
        int count                       = 0;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addJoin(new Join("ManagedComputer","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
            // Inner join on COMPUTER_ID: computers with no installed software add nothing.
            query.addJoin(new Join("Resource","InvSWInstalled",new String[]{"RESOURCE_ID"},new String[]{"COMPUTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("InvSWInstalled","InvSW",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("InvSW","InvManagedSW",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},Join.INNER_JOIN));

            Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
            if(domainName != null){
                Criteria domainCrit = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),domainName,QueryConstants.EQUAL,false);
                criteria = criteria.and(domainCrit);
            }
            if(branchOfficeID != null){
             query.addJoin(new Join("Resource","BranchMemberResourceRel",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.LEFT_JOIN));
             Criteria branchCrit = new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"),branchOfficeID,QueryConstants.EQUAL);
             criteria = criteria.and(branchCrit);  
            }
            if(technicianID != null){
              if(isMSP){
            	 query.addJoin(new Join("Resource","LoginUserCustomerMapping",new String[]{"CUSTOMER_ID"},new String[]{"CUSTOMER_ID"},Join.INNER_JOIN));
                 query.addJoin(new Join("LoginUserCustomerMapping","AaaLogin",new String[]{"DC_USER_ID"},new String[]{"USER_ID"},Join.INNER_JOIN));
                 criteria    = criteria.and(new Criteria(Column.getColumn("AaaLogin","LOGIN_ID"),technicianID,QueryConstants.EQUAL));
             }else{
            	 query.addJoin(new Join("Resource","UserResourceMapping",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
                 criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"),technicianID,QueryConstants.EQUAL));
             }      
          }
            
            if(accessType !=null) {
                Criteria swTypeCrit = new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"),accessType, QueryConstants.EQUAL);
                criteria = criteria.and(swTypeCrit);
            }
            if(customerID !=null){
    		    Criteria customerCrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerID, QueryConstants.EQUAL);
    		    criteria = criteria.and(customerCrit);
    	    }
            query.setCriteria(criteria);
            // Counting distinct MANAGED_SW_ID counts each managed software once, however many
            // computers have it installed.
            Column selectCol =  new Column("InvManagedSW","MANAGED_SW_ID").distinct().count();
            query.addSelectColumn(selectCol);
            
            SyMLogger.debug(logger,sourceClass,sourceMethod,"Query to get audit summary count : "+query);
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            if(ds.next()) {
                count = ((Integer)ds.getValue(1)).intValue();
            }
          
            SyMLogger.debug(logger,sourceClass,sourceMethod,"count obtained after query : "+count);
            
        }
        catch (QueryConstructionException ex) {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Error occurred while getting software count by type",ex);
            throw ex;
            
        }
        catch (SQLException ex) {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Error occurred while getting software count by type",ex);
            throw ex;
        }
        finally {
            try {
                if(conn != null) {
                    conn.close();
                }
                if(ds != null) {
                    ds.close();
                }
            }
            catch (Exception e) {
                SyMLogger.error(logger,sourceClass,sourceMethod,"Could not close the connection!!",e);
                throw e;
            }
        }
        
        
        SyMLogger.debug(logger,sourceClass,sourceMethod,"Software Count for"+" ACCESS_TYPE = "+accessType+" is : "+count);
        SyMLogger.debug(logger,sourceClass,sourceMethod,"method getSWCountbyType ended returning "+count);
        return count;
    }         

    /**
     * Same query shape as getSWCountByAccessType, filtering on InvSW.SW_TYPE instead.
     */
    private int getSWCountbyType(String domainName, Long branchOfficeID, Integer swType, Long customerID, Long technicianID) throws Exception 
    {
    	boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        String sourceMethod             = "getSWCountbyType";
        Connection conn                 = null;
        DataSet ds                      = null;
        SyMLogger.debug(logger,sourceClass,sourceMethod,"method getSWCountbyType started");
        int count                       = 0;
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            query.addJoin(new Join("ManagedComputer","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("Resource","InvSWInstalled",new String[]{"RESOURCE_ID"},new String[]{"COMPUTER_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("InvSWInstalled","InvSW",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},Join.INNER_JOIN));
            query.addJoin(new Join("InvSW","InvManagedSW",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"},Join.INNER_JOIN));
            
           
            Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
            if(domainName != null){
                Criteria domainCrit = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),domainName,QueryConstants.EQUAL,false);
                criteria = criteria.and(domainCrit);
            }
            if(branchOfficeID != null){
             query.addJoin(new Join("Resource","BranchMemberResourceRel",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.LEFT_JOIN));
             criteria = criteria.and(new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"),branchOfficeID,QueryConstants.EQUAL));
            }
            if(technicianID != null){
              if(isMSP){
            	 query.addJoin(new Join("Resource","LoginUserCustomerMapping",new String[]{"CUSTOMER_ID"},new String[]{"CUSTOMER_ID"},Join.INNER_JOIN));
                 query.addJoin(new Join("LoginUserCustomerMapping","AaaLogin",new String[]{"DC_USER_ID"},new String[]{"USER_ID"},Join.INNER_JOIN));
                 criteria    = criteria.and(new Criteria(Column.getColumn("AaaLogin","LOGIN_ID"),technicianID,QueryConstants.EQUAL));
             }else{
            	 query.addJoin(new Join("Resource","UserResourceMapping",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"},Join.INNER_JOIN));
                 criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"),technicianID,QueryConstants.EQUAL));
             }     
          }	
            
            // A null swType leaves SW_TYPE unfiltered, which is how TOTAL_SW is obtained.
            if(swType !=null) {
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_TYPE"),swType, QueryConstants.EQUAL));
            }
            if(customerID !=null){
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerID, QueryConstants.EQUAL));
            }
           	query.setCriteria(criteria);
            Column selectCol =  new Column("InvManagedSW","MANAGED_SW_ID").distinct().count();
            query.addSelectColumn(selectCol);
            
            RelationalAPI relapi = RelationalAPI.getInstance();
            // getSelectSQL renders the query as SQL text for the debug log only.
            SyMLogger.debug(logger,sourceClass,sourceMethod,"Query to get audit summary count : "+relapi.getSelectSQL(query));
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            if(ds.next()) {
                count = ((Integer)ds.getValue(1)).intValue();
            }
          
            SyMLogger.debug(logger,sourceClass,sourceMethod,"count obtained after query : "+count);
            
        }
        catch (QueryConstructionException ex) {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Error occurred while getting software count by type",ex);
            throw ex;
            
        }
        catch (SQLException ex) {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Error occurred while getting software count by type",ex);
            throw ex;
        }
        finally {
            try {
                if(conn != null) {
                    conn.close();
                }
                if(ds != null) {
                    ds.close();
                }
            }
            catch (Exception e) {
                SyMLogger.error(logger,sourceClass,sourceMethod,"Could not close the connection!!",e);
                throw e;
            }
        }
        
        
        SyMLogger.info(logger,sourceClass,sourceMethod,"Software Count for"+" SW_TYPE = "+swType+" is : "+count);
        SyMLogger.debug(logger,sourceClass,sourceMethod,"method getSWCountbyType ended returning "+count);
        return count;
    }         

    /**
     * Fills the four license keys from network-wide counts: COMPLIANT_STATUS 2, 1 and 0 under
     * IN_COMPLIANCE, OVER_LICENSED and UNDER_LICENSED, plus the expired count. None of these
     * lookups applies scope, customer or technician filters, and each returns 0 on a data-access
     * error.
     */
    private Hashtable generateLicenseSummary (Hashtable completeSummaryHash) {
        /* Licence Summary */
        int inCompliance  = getSWCountByComplianceType(2); 
        int overLicensed  = getSWCountByComplianceType(1); 
        int underLicensed = getSWCountByComplianceType(0); 
        int expiredLicense= getExpiredLicensesCount(); 
        /*Adding to summary hash */
        completeSummaryHash.put("UNDER_LICENSED", new Integer(underLicensed));
        completeSummaryHash.put("OVER_LICENSED", new Integer(overLicensed));
        completeSummaryHash.put("IN_COMPLIANCE", new Integer(inCompliance));
        completeSummaryHash.put("LIC_EXPIRED", new Integer(expiredLicense));
        return completeSummaryHash;
    }
    
    /**
     * Counts InvSWLicenseDetails rows meeting the two expiry conditions, with no customer or scope
     * filter. A data-access error is logged and 0 returned.
     */
    private int getExpiredLicensesCount()   {
        String sourceMethod = "getExpiredLicensesCount";
        SyMLogger.debug(logger,sourceClass,sourceMethod,"method getExpiredLicensesCount started");  
        int count           = 0;
        try {
            long timeNow                 = System.currentTimeMillis();
            // licenses whose expiry date lies more than one day in the past (0 means no expiry date)
            timeNow                      = timeNow - 86400000L;
            Criteria criteria            = new Criteria(Column.getColumn("InvSWLicenseDetails", "EXPIRY_DATE"),new Long(timeNow),6);
            criteria                     = criteria.and(new Criteria(Column.getColumn("InvSWLicenseDetails", "EXPIRY_DATE"),new Long(0),5));
            DataObject dobj              = SyMUtil.getPersistence().get("InvSWLicenseDetails",criteria);
            SyMLogger.debug(logger,sourceClass,sourceMethod,"DataObject obtained for license expired count : "+dobj);
            // An empty result has no InvSWLicenseDetails table in the DataObject, so the count
            // stays 0.
            if(dobj.containsTable("InvSWLicenseDetails")){
                count                    = dobj.size("InvSWLicenseDetails");
            }
        }
        catch (DataAccessException ex) {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Error occurred while getting expired license count",ex);
        }
        
        SyMLogger.info(logger, sourceClass, sourceMethod, "Total no of expired licenses is : " + count);
        SyMLogger.debug(logger, sourceClass, sourceMethod, "method getExpiredLicensesCount ended returning " + count);
        return count;
    }
    
    /**
     * Counts InvSWLicenseUsage rows with the given COMPLIANT_STATUS across the whole network; the
     * five-argument overload further down narrows by scope, domain, branch, customer and
     * technician.
     */
    private int getSWCountByComplianceType(int complianceType) {
        String sourceMethod = "getSWCountByComplianceType";
        SyMLogger.debug(logger,sourceClass,sourceMethod,"method getSWCountByComplianceType started");  
        int count           = 0;
        try {
            Criteria criteria            = new Criteria(Column.getColumn("InvSWLicenseUsage", "COMPLIANT_STATUS"),new Integer(complianceType),QueryConstants.EQUAL);
            DataObject dobj              = SyMUtil.getPersistence().get("InvSWLicenseUsage",criteria);
            SyMLogger.debug(logger,sourceClass,sourceMethod,"DataObject obtained for license compliance summary for compliance status "+complianceType+" : "+dobj);
            if(dobj.containsTable("InvSWLicenseUsage")){
                count                    = dobj.size("InvSWLicenseUsage");
            }
        }
        catch (DataAccessException ex) {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Error occured while getting sw compliance count",ex);
        }
        SyMLogger.info(logger,sourceClass,sourceMethod,"Total no of licenses for compliance type "+complianceType+" is : "+count);
        SyMLogger.debug(logger,sourceClass,sourceMethod,"method getSWCountByComplianceType ended returning "+count);
        return count;
    }
    
    /**
     * Replaces the customer's recently installed software rows with the current list from
     * getRecentSoftwareDetails. The old rows are deleted before the new ones are added, and a
     * lookup failure yields an empty list, so the table can end up with no rows for the customer.
     * Only DataAccessException is caught here.
     */
    public void generateRecentSWSummary(Long customerID){
        String sourceMethod="generateRecentSWSummary";
        SyMLogger.debug(logger,sourceClass,sourceMethod,"method generateRecentSWSummary started");
    	try {
            List recentSWSummaryHash = getRecentSoftwareDetails(customerID);
            SyMLogger.debug(logger,sourceClass,sourceMethod,"recentSWSummaryHash obtained "+recentSWSummaryHash);
            Criteria criteria        = null;
            // With a null customer ID no criteria is built, so the delete is not narrowed to one
            // customer.
            if(customerID != null) {
                criteria             = new Criteria(Column.getColumn("InvCustRecentlyInstalledSW","CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
            }
            DataAccess.delete("InvCustRecentlyInstalledSW", criteria);
            SyMLogger.debug(logger,sourceClass,sourceMethod,"Deleted all the rows from InvCustTechRecentlyInstalledSW for the customer id : "+customerID);
            DataObject dobj         = new WritableDataObject();
            // Each list entry becomes one row tagged with the customer ID; the list holds whatever
            // getRecentSoftwareDetails returned, possibly nothing.
            Iterator iterator       = recentSWSummaryHash.iterator();

            while(iterator.hasNext()) {
                Hashtable recentSWHash = (Hashtable) iterator.next();
                Row row = new Row("InvCustRecentlyInstalledSW");
                row.set("CUSTOMER_ID",customerID);
                row.set("SOFTWARE_ID",recentSWHash.get("SOFTWARE_ID"));
                row.set("INSTALLED_TIME",recentSWHash.get("INSTALLED_TIME"));
                row.set("INSTALLED_COMPUTER",recentSWHash.get("INSTALLED_COMPUTER"));
                dobj.addRow(row);
            }
            // The new rows are persisted in one call after the delete.
            SyMUtil.getPersistence().update(dobj);
            SyMLogger.info(logger,sourceClass,sourceMethod,"successfully updated InvRecentlyInstalledSW with new software");
            SyMLogger.debug(logger,sourceClass,sourceMethod,"method generateRecentSWSummary ends");
        }
    	catch (DataAccessException ex) {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Error occured while generating recent sw summary",ex);
        }
    }
    
    /**
     * Technician counterpart writing InvCustTechRecentlyInstalledSW from the technician-scoped
     * lookup.
     */
    public void generateRecentSWSummary(Long customerID, Long technicianID) {
        String sourceMethod="generateRecentSWSummary";
        SyMLogger.debug(logger,sourceClass,sourceMethod,"method generateRecentSWSummary started");
        try {
            List recentSWSummaryHash = getRecentSoftwareDetails(customerID, technicianID);
            SyMLogger.debug(logger,sourceClass,sourceMethod,"recentSWSummaryHash obtained "+recentSWSummaryHash);
            // Both customer and technician conditions must match, so other technicians' rows for
            // this customer stay.
            Criteria criteria        = new Criteria(Column.getColumn("InvCustTechRecentlyInstalledSW","CUSTOMER_ID"),customerID,QueryConstants.EQUAL);          
            criteria                 = criteria.and(new Criteria(Column.getColumn("InvCustTechRecentlyInstalledSW","TECH_ID"),technicianID,QueryConstants.EQUAL));
            DataAccess.delete("InvCustTechRecentlyInstalledSW", criteria);
            SyMLogger.debug(logger,sourceClass,sourceMethod,"Deleted all the rows from InvCustTechRecentlyInstalledSW for the customer id : "+customerID);
            DataObject dobj         = new WritableDataObject();
            Iterator iterator       = recentSWSummaryHash.iterator();
            
            while(iterator.hasNext()) {
                Hashtable recentSWHash = (Hashtable) iterator.next();
                Row row = new Row("InvCustTechRecentlyInstalledSW");
                row.set("CUSTOMER_ID",customerID);
                row.set("TECH_ID",technicianID);
                row.set("SOFTWARE_ID",recentSWHash.get("SOFTWARE_ID"));
                row.set("INSTALLED_TIME",recentSWHash.get("INSTALLED_TIME"));
                row.set("INSTALLED_COMPUTER",recentSWHash.get("INSTALLED_COMPUTER"));
                dobj.addRow(row);
            }
            SyMUtil.getPersistence().update(dobj);
            SyMLogger.info(logger,sourceClass,sourceMethod,"successfully updated InvCustTechRecentlyInstalledSW with new software");
            SyMLogger.debug(logger,sourceClass,sourceMethod,"method generateRecentSWSummary ends");
        }
        catch (DataAccessException ex) {
            SyMLogger.error(logger,sourceClass,sourceMethod,"Error occured while generating recent sw summary",ex);
        }
    }
    
    
    /**
     * Lists the software most recently installed on managed computers of the customer. Rows are
     * grouped by software and computer name with the latest INSTALLED_DATE per group, sorted
     * newest first and cut by the range, so one software installed on two computers can appear
     * twice. Each entry is a Hashtable with SOFTWARE_ID, INSTALLED_TIME and INSTALLED_COMPUTER.
     * Query and SQL errors are logged and whatever was collected is returned.
     */
    private List getRecentSoftwareDetails(Long customerID)
    {
        String sourceMethod = "getRecentSoftwareDetails";
        SyMLogger.debug(logger,sourceClass, sourceMethod,"method getRecentSoftwareDetails started");
        List recentSWDetails = new ArrayList();
        Connection conn = null;
        DataSet ds = null;
        try
        {
            // Customer matching below uses InvSW.CUSTOMER_ID, the software's customer, not the
            // computer's.
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW"));
            selectQuery.addJoin(new Join("InvSW","InvSWInstalled",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvSWInstalled","ManagedComputer",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ManagedComputer","Resource",new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_ID"));
            Column installedDate = new Column("InvSWInstalled","INSTALLED_DATE");
            Column installedDateMax = installedDate.maximum(); 
            installedDateMax.setColumnName("Installed_Date_Maximum");
            installedDateMax.setColumnAlias("Installed_Date_Maximum");
            selectQuery.addSelectColumn(installedDateMax);
            Column compColumn = Column.getColumn("Resource","NAME");
            selectQuery.addSelectColumn(compColumn);
            // Only installs with an INSTALLED_DATE above 1 take part, so the per-group maximum
            // ignores smaller dates.
            Criteria criteria = new Criteria(Column.getColumn("InvSWInstalled","INSTALLED_DATE"),new Long(1L),QueryConstants.GREATER_THAN);
            criteria = criteria.and(new Criteria(Column.getColumn("InvSW","CUSTOMER_ID"),customerID,QueryConstants.EQUAL));
            // MANAGED_STATUS must equal 61; computers in any other state are left out.
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"),Integer.valueOf(61),QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            Column groupByCol = Column.getColumn("InvSW","SOFTWARE_ID");
            List groupColList = new ArrayList();
            groupColList.add(groupByCol);
            groupColList.add(compColumn);
            GroupByClause groupByClause = new GroupByClause(groupColList);
            selectQuery.setGroupByClause(groupByClause);
            // Sorting on the maximum date rather than the raw column matches the grouped result,
            // so the newest group comes first.
            SortColumn sortColumn = new SortColumn(Column.getColumn("InvSWInstalled","INSTALLED_DATE").maximum(),false);
            selectQuery.addSortColumn(sortColumn);
            // The range caps how many groups come back after sorting.
            Range range = new Range(1,5);
            selectQuery.setRange(range);
            SyMLogger.debug(logger,sourceClass, sourceMethod,"Query to recent sw installed : " + selectQuery);
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(selectQuery,conn);
            while(ds.next())
            {
                // Column positions follow the select order: 1 SOFTWARE_ID, 2 the maximum date, 3
                // the computer name.
                Long swID = (Long) ds.getValue(1);
                Long date = (Long) ds.getValue(2);
                String computerName = ds.getValue(3).toString();
                Hashtable recentSWHash  = new Hashtable();
                recentSWHash.put("SOFTWARE_ID",swID);
                recentSWHash.put("INSTALLED_TIME",date);
                recentSWHash.put("INSTALLED_COMPUTER",computerName);
                recentSWDetails.add(recentSWHash);
            }
        }catch(QueryConstructionException ex){
            SyMLogger.error(logger,sourceClass,sourceMethod,"Error occured while getting recent software details", ex);
        }catch(SQLException ex)
        {
            SyMLogger.error(logger,sourceClass, sourceMethod,"Error occured while getting recent software details",ex);
        }
        finally
        {
            try
            {
                if (conn != null) {
                    conn.close();
                }
                if (ds != null) {
                    ds.close();
                }
            }catch(Exception exp)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", exp);
            }
        }
        SyMLogger.debug(logger, sourceClass,sourceMethod,"method getRecentSoftwareDetails ended returning "+recentSWDetails);
        return recentSWDetails;
    }
    
    /**
     * Same as the customer-only lookup, restricted to computers mapped to the given technician.
     */
    private List getRecentSoftwareDetails(Long customerID, Long technicianID)
    {
        // Starts from InvComputer and joins UserResourceMapping, so the technician filter uses
        // that mapping on MSP and non-MSP installs alike.
        String sourceMethod = "getRecentSoftwareDetails";
        SyMLogger.debug(logger,sourceClass, sourceMethod,"method getRecentSoftwareDetails started");
        List recentSWDetails = new ArrayList();
        Connection conn = null;
        DataSet ds = null;
        try
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvComputer"));
            selectQuery.addJoin(new Join("InvComputer","ManagedComputer",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvComputer","UserResourceMapping",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvComputer","InvSWInstalled",new String[]{"COMPUTER_ID"},new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvComputer","Resource",new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvSWInstalled","InvSW",new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("InvSW","SOFTWARE_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource","NAME"));
            Column installedDate = new Column("InvSWInstalled","INSTALLED_DATE");
            Column installedDateMax = installedDate.maximum(); 
            installedDateMax.setColumnName("Installed_Date_Maximum");
            installedDateMax.setColumnAlias("Installed_Date_Maximum");
            selectQuery.addSelectColumn(installedDateMax);
            Criteria criteria = new Criteria(Column.getColumn("InvSWInstalled","INSTALLED_DATE"),new Long(1L),QueryConstants.GREATER_THAN);
            criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"),technicianID,QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"),Integer.valueOf(61),QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("InvSW","CUSTOMER_ID"),customerID,QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            // SOFTWARE_NAME is selected and is therefore grouped on too.
            List groupColList = new ArrayList();
            groupColList.add(Column.getColumn("InvSW","SOFTWARE_ID"));
            groupColList.add(Column.getColumn("InvSW","SOFTWARE_NAME"));
            groupColList.add(Column.getColumn("Resource","NAME"));
            GroupByClause groupByClause = new GroupByClause(groupColList);
            selectQuery.setGroupByClause(groupByClause);
            SortColumn sortColumn = new SortColumn(Column.getColumn("InvSWInstalled","INSTALLED_DATE").maximum(),false);
            selectQuery.addSortColumn(sortColumn);
            Range range = new Range(1,5);
            selectQuery.setRange(range);
            SyMLogger.debug(logger,sourceClass, sourceMethod,"Query to recent sw installed : " + selectQuery);
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(selectQuery,conn);
            while(ds.next())
            {
                Long swID = (Long) ds.getValue(1);
                // The select order here differs from the customer-only lookup: the maximum date is
                // column 4 and the computer name column 3.
                Long date = (Long) ds.getValue(4);
                String computerName = ds.getValue(3).toString();
                Hashtable recentSWHash  = new Hashtable();
                recentSWHash.put("SOFTWARE_ID",swID);
                recentSWHash.put("INSTALLED_TIME",date);
                recentSWHash.put("INSTALLED_COMPUTER",computerName);
                recentSWDetails.add(recentSWHash);
            }
        }catch(QueryConstructionException ex){
            SyMLogger.error(logger,sourceClass,sourceMethod,"Error occured while getting recent software details", ex);
        }catch(SQLException ex)
        {
            SyMLogger.error(logger,sourceClass, sourceMethod,"Error occured while getting recent software details",ex);
        }
        finally
        {
            try
            {
                if (conn != null) {
                    conn.close();
                }
                if (ds != null) {
                    ds.close();
                }
            }catch(Exception exp)
            {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", exp);
            }
        }
        SyMLogger.debug(logger, sourceClass,sourceMethod,"method getRecentSoftwareDetails ended returning "+recentSWDetails);
        return recentSWDetails;
    }
        
    /**
     * Writes the given column values into the single InvCompleteSummary row, adding the row if it does not exist yet.
     * @param completeSummaryHash column name to Integer value
     */
    private void populateCompleteSummaryTable(Hashtable completeSummaryHash)
    {
        // Reads the whole InvCompleteSummary table and works on its first row only. Values must be
        // Integer; any other type throws a ClassCastException, which is not caught here.
        String sourceMethod = "populateCompleteSummaryTable";
        try
        {
           // Null criteria loads every row of the table; only the first is used.
           DataObject dobj = SyMUtil.getPersistence().get("InvCompleteSummary",(Criteria) null);
           boolean summaryExists = true;
           Row summaryRow = null;
           if(dobj.containsTable("InvCompleteSummary"))
           {
               summaryRow = dobj.getFirstRow("InvCompleteSummary");
           }
           
           // No row yet: a new one is built and later added instead of updated.
           if(summaryRow == null)
           {
              summaryExists = false;
              summaryRow = new Row("InvCompleteSummary");
           }
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Complete Summary Row before updation : " + summaryRow);
           Enumeration keys = completeSummaryHash.keys();
           while(keys.hasMoreElements())
           {
               String key = (String)keys.nextElement();
               Integer value = (Integer)completeSummaryHash.get(key);
               summaryRow.set(key,value);
           }
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Complete Summary Row after updation : " + summaryRow );
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Complete Summary data object before updation : " + dobj );
           if(summaryExists)
           {
              SyMLogger.info(logger,sourceClass,sourceMethod,"going to update inventory complete summary info");
              dobj.updateRow(summaryRow);
           }else
           {
                SyMLogger.info(logger,sourceClass,sourceMethod,"going to add inventory complete summary info ");
                dobj.addRow(summaryRow);
           }
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Complete Summary data object after updation : " + dobj );
           SyMUtil.getPersistence().update(dobj);
           SyMLogger.info(logger,sourceClass,sourceMethod,"Complete Summary info has been updated successfully");
        }catch(DataAccessException ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while populating InvCompleteSummary table", ex);
        }
    }
    
    /**
     * Upserts the InvBranchSummary row of the branch in summaryInfoHash: loads it by
     * BRANCH_OFFICE_ID, copies every other key as an Integer column, then updates it or adds it.
     * Data-access errors are logged; a non-Integer value throws ClassCastException past the
     * handler.
     */
    private void populateBranchSummaryTable(Hashtable summaryInfoHash)
    {
        String sourceMethod = "populateBranchSummaryTable";
        try
        {
           // The branch ID must be present as a Long under BRANCH_OFFICE_ID; the cast fails
           // otherwise.
           Long branchID = (Long) summaryInfoHash.get("BRANCH_OFFICE_ID");
           Criteria criteria = new Criteria(Column.getColumn("InvBranchSummary","BRANCH_OFFICE_ID"),branchID,QueryConstants.EQUAL);
           DataObject dobj = SyMUtil.getPersistence().get("InvBranchSummary", criteria);
           boolean summaryExists = true;
           Row summaryRow = null;
           if(dobj.containsTable("InvBranchSummary"))
           {
               summaryRow = dobj.getFirstRow("InvBranchSummary");
           }
           
           if(summaryRow == null)
           {
              summaryExists = false;
              summaryRow = new Row("InvBranchSummary");
           }
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Branch Summary Row before updation : " + summaryRow);
           summaryRow.set("BRANCH_OFFICE_ID",branchID);
           Enumeration keys = summaryInfoHash.keys();
           while(keys.hasMoreElements())
           {
               String key = (String)keys.nextElement();
               // The key column holds a Long, so it is set once above and left out of the Integer
               // cast.
               if(!"BRANCH_OFFICE_ID".equals(key)){
                  Integer value = (Integer)summaryInfoHash.get(key);
                  summaryRow.set(key,value);
               }
           }
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Branch Summary Row after updation : " + summaryRow );
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Branch Summary data object before updation : " + dobj );
           // updateRow is used for a loaded row and addRow for a new one, and the persistence
           // update then writes whichever was chosen.
           if(summaryExists)
           {
              SyMLogger.info(logger,sourceClass,sourceMethod,"going to update inventory branch summary info");
              dobj.updateRow(summaryRow);
           }else
           {
                SyMLogger.info(logger,sourceClass,sourceMethod,"going to add inventory complete summary info ");
                dobj.addRow(summaryRow);
           }
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Complete Summary data object after updation : " + dobj );
           SyMUtil.getPersistence().update(dobj);
           SyMLogger.info(logger,sourceClass,sourceMethod,"Complete Summary info has been updated successfully");
        }catch(DataAccessException ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while populating InvCompleteSummary table", ex);
        }
    }
    /**
     * Domain counterpart of populateBranchSummaryTable, keyed by RESOURCE_ID in InvDomainSummary;
     * domainName is not read.
     */
    private void populateDomainSummaryTable(Hashtable summaryInfoHash,String domainName)
    {
        String sourceMethod = "populateDomainSummaryTable";
        try
        {
           Long domainID = (Long) summaryInfoHash.get("RESOURCE_ID");
           Criteria criteria = new Criteria(Column.getColumn("InvDomainSummary","RESOURCE_ID"),domainID,QueryConstants.EQUAL);
           DataObject dobj = SyMUtil.getPersistence().get("InvDomainSummary", criteria);
           boolean summaryExists = true;
           Row summaryRow = null;
           if(dobj.containsTable("InvDomainSummary"))
           {
               summaryRow = dobj.getFirstRow("InvDomainSummary");
           }
           
           if(summaryRow == null)
           {
              summaryExists = false;
              summaryRow = new Row("InvDomainSummary");
           }
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Domain Summary Row before updation : " + summaryRow);
           // RESOURCE_ID is a Long and is set here, then skipped in the loop for the same reason
           // as the branch key.
           summaryRow.set("RESOURCE_ID",domainID);
           Enumeration keys = summaryInfoHash.keys();
           while(keys.hasMoreElements())
           {
               String key = (String)keys.nextElement();
               if(!"RESOURCE_ID".equals(key)){
                  Integer value = (Integer)summaryInfoHash.get(key);
                  summaryRow.set(key,value);
               }
           }
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Domain Summary Row after updation : " + summaryRow );
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Domain Summary data object before updation : " + dobj );
           if(summaryExists)
           {
              SyMLogger.info(logger,sourceClass,sourceMethod,"going to update inventory domain summary info");
              dobj.updateRow(summaryRow);
           }else
           {
                SyMLogger.info(logger,sourceClass,sourceMethod,"going to add inventory domain summary info ");
                dobj.addRow(summaryRow);
           }
           SyMLogger.debug(logger,sourceClass,sourceMethod,"Domain Summary data object after updation : " + dobj );
           SyMUtil.getPersistence().update(dobj);
           SyMLogger.info(logger,sourceClass,sourceMethod,"domain Summary info has been updated successfully");
        }catch(DataAccessException ex)
        {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while populating InvCompleteSummary table", ex);
        }
    }

    /**
     * will return the list of populated properties. Each property object will have the properites 
     * "DOMAIN_NETBIOS_NAME" + "RESOURCE_ID"
     * @param lisDomains a list of Strings with the domain names to get details about
     * @return the list of properties for the domains as a list of Property objects, or null if none
     */
    public List getDomainDetails(List lisDomains){
        // Looks up managed domains whose Resource.NAME is in the given list and returns one
        // Properties per matching Resource row. The result is null, not empty, when the input is
        // empty, nothing matches or the lookup fails.
        String sourceMethod="getDomainDetails";
        List domainDetails=null;
        
        try {
            // A null or empty list returns null without querying.
            if(lisDomains!=null && lisDomains.size()!=0){
                int size=lisDomains.size();
                String[] domains=new String[size];
                for(int i=0; i<size; i++){
                    domains[i]=(String)lisDomains.get(i);
                }
                SyMLogger.debug(logger, sourceClass, sourceMethod,"domains to give in criteria "+domains);
                SelectQuery query=new SelectQueryImpl(Table.getTable("ManagedDomain"));
                query.addJoin(new Join("ManagedDomain", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                query.addSelectColumn(Column.getColumn(null, "*"));
                // Matching is on the resource NAME column, and that name is returned under
                // DOMAIN_NETBIOS_NAME.
                Criteria criteria=new Criteria(Column.getColumn("Resource", "NAME"), domains, QueryConstants.IN);
                query.setCriteria(criteria);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "query to obtain domain details "+query);
                DataObject dobj = SyMUtil.getPersistence().get(query);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "dataObject retrieved "+dobj);
                if(dobj.containsTable("Resource")){
                    Iterator dobjIter = dobj.getRows("Resource");
                    domainDetails=new ArrayList();
                    while(dobjIter.hasNext()){
                        Row row=(Row)dobjIter.next();
                        Long resourceId=(Long)row.get("RESOURCE_ID");
                        String domainName=(String)row.get("NAME");
                        Properties domainProps=new Properties();
                        domainProps.put("RESOURCE_ID",resourceId);
                        domainProps.put("DOMAIN_NETBIOS_NAME",domainName);
                        domainDetails.add(domainProps);
                        SyMLogger.debug(logger, sourceClass, sourceMethod, "domain properties"+domainProps);
                    }
                }
            }
        }catch(Exception exp){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while getting domain details",exp);
        }
        SyMLogger.debug(logger, sourceClass, sourceMethod, "method getDomainDetails returning "+domainDetails);
        return domainDetails;
    }

    /**
     * This will return the Domain details like "RESOURCE_ID" and
     * "DOMAIN_NETBIOS_NAME" for the corresponding list of resource_id.
     *
     * @return this will return a list of domain details like "RESOURCE_ID" and "DOMAIN_NETBIOS_NAME"
     */
    public List getDomainDetailsFromResource(final List lisResoueceID) {
        // Maps computer resource IDs to their domain resources through a self-join on Resource: a
        // member's DOMAIN_NETBIOS_NAME is matched to a domain's NAME. Rows are read from the
        // ResourceDomain alias, so each entry describes the domain, not the input resource.
        // Returns null when the input is empty, nothing matches or an error occurs.
        final String sourceMethod = "getDomainDetailsFromResource"; //No I18N
        List domainDetails = null;
        try {
            if (lisResoueceID != null && lisResoueceID.size() != 0) {
                final int size = lisResoueceID.size();
                final Long[] resources = new Long[size];
                for (int i = 0; i < size; i++) {
                    resources[i] = (Long) lisResoueceID.get(i);
                }
                SyMLogger.debug(logger, sourceClass, sourceMethod, "domains to give in criteria " + resources); //No I18N
                final SelectQuery query = new SelectQueryImpl(Table.getTable("Resource")); //No I18N
                // The alias ResourceDomain keeps the joined Resource rows apart from the input
                // rows in the DataObject.
                query.addJoin(new Join("Resource", "Resource", new String[] {"DOMAIN_NETBIOS_NAME"}, new String[] {"NAME"}, "Resource", "ResourceDomain", Join.INNER_JOIN)); //No I18N
                query.addSelectColumn(Column.getColumn(null, "*")); //No I18N
                final Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resources, QueryConstants.IN); //No I18N
                query.setCriteria(criteria);
                SyMLogger.debug(logger, sourceClass, sourceMethod, "query to obtain domain details " + query); //No I18N
                final DataObject dobj = SyMUtil.getPersistence().get(query);
                SyMLogger.info(logger, sourceClass, sourceMethod, "dataObject retrieved " + dobj);//No I18N
                // No ResourceDomain rows means no input resource had a matching domain, and null
                // is returned.
                if (dobj.containsTable("ResourceDomain")) {
                    final Iterator dobjIter = dobj.getRows("ResourceDomain"); //No I18N
                    domainDetails = new ArrayList();
                    while (dobjIter.hasNext()) {
                        final Row row = (Row) dobjIter.next();
                        final Long resourceId = (Long) row.get("RESOURCE_ID"); //No I18N
                        final String domainName = (String) row.get("NAME"); //No I18N
                        final Properties domainProps = new Properties();
                        domainProps.put("RESOURCE_ID", resourceId);
                        domainProps.put("DOMAIN_NETBIOS_NAME", domainName);
                        domainDetails.add(domainProps);
                        SyMLogger.info(logger, sourceClass, sourceMethod, "domain properties" + domainProps);//No I18N
                    }
                }
            }
        } catch (final Exception exp) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while getting domain details", exp);//No I18N
        }
        SyMLogger.debug(logger, sourceClass, sourceMethod, "method getDomainDetails returning " + domainDetails);//No I18N
        return domainDetails;
    }

    /**
     * Asks InvProhibitedSWReqUtil for the prohibited-software summary changes of every managed
     * computer in scope, merges them into one DataObject and writes it with a single update. Any
     * exception is logged, and nothing is written if it occurs before the update.
     */
    public void generateProhibitedSWCounts() {
        final String sourceMethod = "generateProhibitedSWCounts"; //No I18N
        SyMLogger.info(logger, sourceClass, sourceMethod, "Started Generating Prohibited SW related Counts for the network"); //No I18N
        try {
            // Only computers matching SoMUtil's scope criteria are processed.
            DataObject dObj = SyMUtil.getPersistence().get("ManagedComputer", SoMUtil.getInstance().getScopeCriteria()); //No I18N
            Iterator iter = dObj.getRows("ManagedComputer"); //No I18N
            DataObject dobj = DataAccess.constructDataObject();
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                Long resID = (Long) row.get("RESOURCE_ID"); //No I18N
                // While the collected object is still empty each result replaces it; once it holds
                // rows, later results are merged in.
                if (dobj != null && dobj.isEmpty()) {
                    dobj = InvProhibitedSWReqUtil.getInstance().updateProhibitedSWSummary(resID);
                } else {
                    DataObject newDo = InvProhibitedSWReqUtil.getInstance().updateProhibitedSWSummary(resID);
                    dobj.merge(newDo);
                }
            }
            // Skips the write when no computer produced changes.
            if (!dobj.isEmpty()) {
                DataAccess.update(dobj);
            }
        } catch (final Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Error while generating prohibited sw count ", ex); //No I18N
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "Finished Generating prohibited sw count"); //No I18N
    }

    /**
     * Returns the IDs of InvSW rows with no InvSWSummary row, found through a left join and a null
     * summary ID. A data-access error is logged and the list built so far, possibly empty, is
     * returned, so generateSWCounts then marks fewer or no software as unused.
     */
    private ArrayList getUnusedSoftwareList() {
        ArrayList list = new ArrayList();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSW")); //No I18N
        selectQuery.addJoin(new Join("InvSW", "InvSWSummary", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, Join.LEFT_JOIN)); //No I18N
        selectQuery.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID")); //No I18N
        selectQuery.setCriteria(new Criteria(Column.getColumn("InvSWSummary", "SOFTWARE_ID"), null, QueryConstants.EQUAL)); //No I18N
        try {
            DataObject dataObject = DataAccess.get(selectQuery);

            Iterator<Row> iterator = dataObject.getRows("InvSW"); //No I18N
            while (iterator.hasNext()) {
                Row row = iterator.next();
                list.add(row.get("SOFTWARE_ID")); //No I18N
            }
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, "getUnusedSoftwareList", "Error while getting list of unused softwares ", e); //No I18N
        }
        SyMLogger.debug(logger, sourceClass, "getUnusedSoftwareList", "Final list = " + list); //No I18N
        return list;
    }

    /**
     * Joins the list into a comma-separated string with no spaces or quotes, e.g. [7, 9] gives
     * 7,9; an empty list gives an empty string, which callers check for before building a
     * statement.
     */
    private String getUnusedSWCri(List list) {
        String criteria = ""; //No I18N
        for (int index = 0; index < list.size(); index++) {
            if (index != 0) {
                criteria = criteria + ","; //No I18N
            }
            criteria = criteria + list.get(index);
        }
        SyMLogger.debug(logger, sourceClass, "getUnusedSoftwareList", "Final Criteria = " + criteria); //No I18N
        return criteria;
    }
    /**
     * This method generates technician wise summarization data
     */
    public void generateTechnicianSummary(final Long technicianID, final Long customerID) {
        // Rebuilds one technician's summaries, then adds rows for prohibited software and resets
        // licensed-software summary rows, and logs the time taken.
        final String sourceMethod = "generateTechnicianSummary";
        SyMLogger.info(logger, sourceClass, sourceMethod,"====================================================================");
        SyMLogger.info(logger, sourceClass, sourceMethod,"Going to start technician summary for technician : " + DCCoreUserHandler.getDCUser(technicianID));
        SyMLogger.info(logger, sourceClass, sourceMethod,"====================================================================");
        Long startTime = System.currentTimeMillis();
        // Failures in this step are logged and rolled back inside it, so the two steps below still
        // run.
        generateTechnicianSummaryCounts(technicianID, customerID);
        // Runs after the technician counts, outside their transaction.
        uninstalledProhSWHandler();
        updateLicensedSoftwareIDs(false);
        Long endTime = System.currentTimeMillis();
        SyMLogger.info(logger, sourceClass, sourceMethod,"====================================================================");
        // Integer division gives whole seconds: 2,500 ms logs as 2 Sec.
        SyMLogger.info(logger, sourceClass, sourceMethod,"     Time taken for summary generation is : " + (endTime-startTime)/1000 +" Sec.");        
        SyMLogger.info(logger, sourceClass, sourceMethod,"====================================================================");
    }
    
    /**
     * Rebuilds every technician table inside one user transaction: network, domain and branch
     * counts from SQL templates, then the complete, branch and domain summaries and the
     * recent-software list. After commit, MSP installs mark the customer-technician pair up to
     * date; others record the generation time, clear the in-progress flag and mark the technician
     * up to date. Failures are logged and rolled back, not thrown.
     */
    private void generateTechnicianSummaryCounts(final Long technicianID, Long customerID){
        final String sourceMethod = "generateTechnicianSummaryCounts";
        try {
            // Written before the transaction begins, so this flag change is not undone by a
            // rollback.
            InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "COMPLETE_SUMMARY_GEN_IN_PROGRESS", "true");
			SyMUtil.getUserTransaction().begin();
            generateHwSwCounts(technicianID,customerID);
            generateDomainHwSwCounts(technicianID,customerID);
            generateBranchHwSwCounts(technicianID,customerID);
            // Complete summary before branch and domain summaries; each of these deletes or
            // rewrites only this technician's rows.
            generateCompleteSummaryCounts(technicianID,customerID);
            generateCompleteBranchSummaryCounts(technicianID);
            generateCompleteDomainSummaryCounts(technicianID);
            generateRecentSWSummary(customerID,technicianID);
            // Commit happens before the flags are written, so the flags change only after the
            // counts are stored.
            SyMUtil.getUserTransaction().commit();
            if (CustomerInfoUtil.getInstance().isMSP()) {
                InvDBUtil.getInstance().addInvCustTechnicianParameter(customerID, technicianID, "COMPLETE_SUMMARY_UPTODATE", "true");
            } else {
                InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "FULL_SUMMARY_GEN_TIME", String.valueOf(System.currentTimeMillis()));
                InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "COMPLETE_SUMMARY_GEN_IN_PROGRESS", "false");
                InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "COMPLETE_SUMMARY_UPTODATE", "true");
            }
        } catch (Exception ex) {
            // On this path the up-to-date flags are not written, and the in-progress flag set
            // above stays true.
            SyMLogger.error(logger, sourceClass, sourceMethod,"Exception occurred while generating technician wise summary.. Going to rollback..",ex);
            try {
                SyMUtil.getUserTransaction().rollback();
            } catch (Exception ex1) {
                SyMLogger.error(logger, sourceClass, sourceMethod,"Exception during DB rollback.",ex1);
            }
        }
        
    }
    
    /**
     * Refreshes one technician's counts after a branch changed: the network-level and branch-level
     * templates run with %BRANCH_OFFICE_ID% set, then the technician's branch summary tables are
     * rebuilt for this branch alone. No transaction is used; errors are logged only.
     */
    private void generateTechnicianROSummaryCounts(Long technicianID, Long customerID, Long remoteOfficeID){
        final String sourceMethod = "generateTechnicianROSummaryCounts";
        try {
            InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "COMPLETE_SUMMARY_GEN_IN_PROGRESS", "true");
            Properties variableProps = new Properties();
            variableProps.setProperty("%TECHNICIAN_ID%", technicianID.toString());
            variableProps.setProperty("%CUSTOMER_ID%", customerID.toString());
            // Long.toString unboxes remoteOfficeID; a null throws before any statement runs.
            variableProps.setProperty("%BRANCH_OFFICE_ID%", Long.toString(remoteOfficeID));
            /**
             * Software and hardware summary: delete, insert, update
             */
            executeSummaryQuery(31030, variableProps, "INV_TECH_SW_DELETE_SUMMARY");
            executeSummaryQuery(31031, variableProps, "INV_TECH_SW_INSERT_SUMMARY");
            executeSummaryQuery(31032, variableProps, "INV_TECH_SW_UPDATE_SUMMARY");
            executeSummaryQuery(31039, variableProps, "INV_TECH_HW_DELETE_SUMMARY");
            executeSummaryQuery(31040, variableProps, "INV_TECH_HW_INSERT_SUMMARY");
            executeSummaryQuery(31041, variableProps, "INV_TECH_HW_UPDATE_SUMMARY");

            /**
             * Summary Generation for RemoteOffice
             */
            executeSummaryQuery(31036, variableProps, "INV_TECH_SW_BRANCH_DELETE_SUMMARY");
            executeSummaryQuery(31037, variableProps, "INV_TECH_SW_BRANCH_INSERT_SUMMARY");
            executeSummaryQuery(31038, variableProps, "INV_TECH_SW_BRANCH_UPDATE_SUMMARY");
            executeSummaryQuery(31045, variableProps, "INV_TECH_HW_BRANCH_DELETE_SUMMARY");
            executeSummaryQuery(31046, variableProps, "INV_TECH_HW_BRANCH_INSERT_SUMMARY");
            executeSummaryQuery(31047, variableProps, "INV_TECH_HW_BRANCH_UPDATE_SUMMARY");
            // Every branch row of the technician is deleted, not just this branch's, so afterwards
            // those tables hold only this branch for the technician.
            Criteria criteria = new Criteria(Column.getColumn("InvTechBranchSummary", "TECH_ID"), new Long(technicianID.longValue()), QueryConstants.EQUAL);
            DataAccess.delete("InvTechBranchSummary", criteria);
            criteria = new Criteria(Column.getColumn("InvTechBranchOSSummary", "TECH_ID"), new Long(technicianID.longValue()), QueryConstants.EQUAL);
            DataAccess.delete("InvTechBranchOSSummary", criteria);
            // The hash is keyed by BRANCH_OFFICE_ID; populateSummaryTable sets the key columns
            // from primaryTableHash.
            Hashtable summaryInfoHash = new Hashtable();
            summaryInfoHash.put("BRANCH_OFFICE_ID",remoteOfficeID);
            summaryInfoHash = generateAuditSummaryForTechnician(summaryInfoHash, null, remoteOfficeID, customerID, technicianID);
            summaryInfoHash = generateSWSummaryForTechnician(summaryInfoHash, null, remoteOfficeID, customerID, technicianID);
            summaryInfoHash = generateSWByComplianceForTechnician(summaryInfoHash, null, remoteOfficeID, customerID, technicianID);
            Hashtable primaryTableHash = new Hashtable();
            primaryTableHash.put("BRANCH_OFFICE_ID", remoteOfficeID);
            primaryTableHash.put("TECH_ID", technicianID);
            populateSummaryTable(summaryInfoHash,"InvTechBranchSummary",primaryTableHash);
            generateOSSummary(null,remoteOfficeID,customerID,technicianID,"InvTechBranchOSSummary",primaryTableHash);
            if (CustomerInfoUtil.getInstance().isMSP()) {
                InvDBUtil.getInstance().addInvCustTechnicianParameter(customerID, technicianID, "COMPLETE_SUMMARY_UPTODATE", "true");
            } else {
                InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "FULL_SUMMARY_GEN_TIME", String.valueOf(System.currentTimeMillis()));
                InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "COMPLETE_SUMMARY_GEN_IN_PROGRESS", "false");
                InvDBUtil.getInstance().updateInvTechnicianParameter(technicianID, "COMPLETE_SUMMARY_UPTODATE", "true");
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod,"Exception occurred while generating technician wise summary.. Going to rollback..",ex);
        }
        
    }

    /**
     * Runs the six network-level technician templates in a fixed order. executeSummaryQuery
     * rethrows, so the first failing statement stops the rest and the exception reaches the
     * caller, where an open transaction is rolled back.
     */
    private void generateHwSwCounts(final Long technicianID, final Long customerID) throws Exception {
        final String sourceMethod = "generateHwSwCounts";
        try {
            // Only the technician and customer placeholders are filled for the network-level
            // templates.
            Properties variableProps = new Properties();
            variableProps.setProperty("%TECHNICIAN_ID%", technicianID.toString());
            variableProps.setProperty("%CUSTOMER_ID%", customerID.toString());
            /**
             * Software summary: delete, insert, update
             */
            executeSummaryQuery(31030, variableProps, "INV_TECH_SW_DELETE_SUMMARY");
            executeSummaryQuery(31031, variableProps, "INV_TECH_SW_INSERT_SUMMARY");
            executeSummaryQuery(31032, variableProps, "INV_TECH_SW_UPDATE_SUMMARY");
            /**
             * Hardware summary: delete, insert, update
             */
            executeSummaryQuery(31039, variableProps, "INV_TECH_HW_DELETE_SUMMARY");
            executeSummaryQuery(31040, variableProps, "INV_TECH_HW_INSERT_SUMMARY");
            executeSummaryQuery(31041, variableProps, "INV_TECH_HW_UPDATE_SUMMARY");
            return;
        } catch (final Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while generating hardware and software summary..", e);
            throw e;
        }
    }

    /**
     * Runs the six domain templates once per domain mapped to the technician. A null domain list
     * throws on size() and reaches the caller.
     */
    private void generateDomainHwSwCounts(final Long technicianID, final Long customerID) throws Exception {
        final String sourceMethod = "generateHwSwCounts";
        try {
            final List managedDomains = DCCoreUserHandler.getUserMappingDomainName(technicianID);
            for (int i = 0; i < managedDomains.size(); i++) {
                final Properties domainProps = (Properties) managedDomains.get(i);
                final Long domainID = (Long) domainProps.get("RESOURCE_ID");
                final String domainName = domainProps.get("DOMAIN_NETBIOS_NAME").toString();
                Properties variableProps = new Properties();
                variableProps.setProperty("%TECHNICIAN_ID%", technicianID.toString());
                variableProps.setProperty("%CUSTOMER_ID%", customerID.toString());
                variableProps.setProperty("%DOMAIN_ID%", domainID.toString());
                // %DOMAIN_NAME% receives the name exactly as mapped, with no upper-casing, unlike
                // the network-level domain counts.
                variableProps.setProperty("%DOMAIN_NAME%", domainName);
                /**
                 * Domain software summary: delete, insert, update
                 */
                executeSummaryQuery(31033, variableProps, "INV_TECH_SW_DOMAIN_DELETE_SUMMARY");
                executeSummaryQuery(31034, variableProps, "INV_TECH_SW_DOMAIN_INSERT_SUMMARY");
                executeSummaryQuery(31035, variableProps, "INV_TECH_SW_DOMAIN_UPDATE_SUMMARY");
                /**
                 * Domain hardware summary: delete, insert, update
                 */
                executeSummaryQuery(31042, variableProps, "INV_TECH_HW_DOMAIN_DELETE_SUMMARY");
                executeSummaryQuery(31043, variableProps, "INV_TECH_HW_DOMAIN_INSERT_SUMMARY");
                executeSummaryQuery(31044, variableProps, "INV_TECH_HW_DOMAIN_UPDATE_SUMMARY");
            }
            return;
        } catch (final Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while generating hardware and software summary..", e); 
            throw e;
        }
    }

    /**
     * Runs the six branch templates once per branch office mapped to the technician; a null
     * mapping list means no branch and nothing runs.
     */
    private void generateBranchHwSwCounts(final Long technicianID, final Long customerID) throws Exception {
        final String sourceMethod = "generateHwSwCounts";
        try {
            final List branchNameList = DCCoreUserHandler.getUserMappingRO(technicianID);
            if (branchNameList != null) {
                for (int i = 0; i < branchNameList.size(); i++) {
                    final Hashtable hashtable = (Hashtable) branchNameList.get(i);
                    Properties variableProps = new Properties();
                    variableProps.setProperty("%TECHNICIAN_ID%", technicianID.toString());
                    variableProps.setProperty("%CUSTOMER_ID%", customerID.toString());
                    // REMOTE_OFF_ID is taken by toString, so a missing key throws and reaches the
                    // caller.
                    variableProps.setProperty("%BRANCH_OFFICE_ID%", hashtable.get("REMOTE_OFF_ID").toString());
                    /**
                     * Branch software summary: delete, insert, update
                     */
                    executeSummaryQuery(31036, variableProps, "INV_TECH_SW_BRANCH_DELETE_SUMMARY");
                    executeSummaryQuery(31037, variableProps, "INV_TECH_SW_BRANCH_INSERT_SUMMARY");
                    executeSummaryQuery(31038, variableProps, "INV_TECH_SW_BRANCH_UPDATE_SUMMARY");
                    /**
                     * Branch hardware summary: delete, insert, update
                     */
                    executeSummaryQuery(31045, variableProps, "INV_TECH_HW_BRANCH_DELETE_SUMMARY");
                    executeSummaryQuery(31046, variableProps, "INV_TECH_HW_BRANCH_INSERT_SUMMARY");
                    executeSummaryQuery(31047, variableProps, "INV_TECH_HW_BRANCH_UPDATE_SUMMARY");
                }
            }
            return;
        } catch (final Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod,"Exception occurred while generating hardware and software summary..",e);
            throw e;
        }
    }

    /**
     * Loads this technician's InvTechCompleteSummary row for the customer, zeroes its counters,
     * fills audit, software and compliance counts into it and persists it. The technician's OS
     * rows are then deleted and rebuilt for this customer. Exceptions are logged and rethrown.
     */
    private void generateCompleteSummaryCounts(final Long technicianID,final Long customerID) throws Exception{
            final String sourceMethod = "generateCompleteSummaryCounts";
        try {
            Criteria criteria = new Criteria(Column.getColumn("InvTechCompleteSummary", "TECH_ID"), new Long(technicianID.longValue()), QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("InvTechCompleteSummary", "CUSTOMER_ID"), new Long(customerID.longValue()), QueryConstants.EQUAL));
            DataObject dataObject = SyMUtil.getPersistence().get("InvTechCompleteSummary", criteria);
            // Zeroing first is required: the audit and software steps add onto MANAGED_COMPUTER
            // and TOTAL_SW, and status groups absent from the query results must not keep last
            // run's values.
            dataObject = resetSummaryCount(dataObject,"InvTechCompleteSummary","CUSTOMER_ID", customerID, technicianID);
            dataObject = generateAuditCountsForTechnician(dataObject,technicianID,customerID);
            dataObject = generateSWCountForTechnicianFromSummary(dataObject,technicianID,customerID);
            dataObject = generateSWComplianceCountForTechnician(dataObject,technicianID,customerID);
            // Persists the counter row before the OS rows are rebuilt.
            SyMUtil.getPersistence().update(dataObject);
            Hashtable primaryTableHash = new Hashtable();
            primaryTableHash.put("CUSTOMER_ID", customerID);
            primaryTableHash.put("TECH_ID", technicianID);
            // The delete is keyed by TECH_ID alone, so OS rows of the technician under other
            // customers are removed too.
            criteria = new Criteria(Column.getColumn("InvTechCompleteOSSummary", "TECH_ID"), new Long(technicianID.longValue()), QueryConstants.EQUAL);
            DataAccess.delete("InvTechCompleteOSSummary", criteria);
            SyMLogger.info(logger, sourceClass, sourceMethod,"Deleted complete OS Summary tale..");
            generateOSSummary(null,null,customerID,technicianID,"InvTechCompleteOSSummary",primaryTableHash);
            SyMLogger.info(logger, sourceClass, sourceMethod,"Complete Summary updated successfully..");
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod,"Exception occurred while generating complete summary..",e);
            throw e;
        }
    }
    
    /**
     * Multi-customer variant: deletes the technician's complete-summary rows for the listed
     * customers and all its OS rows, adds one zero row per customer, then fills and persists each
     * customer's counts and rebuilds its OS rows in turn.
     */
    private void generateCompleteSummaryCounts(final Long technicianID,final List<Long> customerIDS) throws Exception{
            final String sourceMethod = "generateCompleteSummaryCounts";
        try {
            Criteria criteria = new Criteria(Column.getColumn("InvTechCompleteSummary", "TECH_ID"), new Long(technicianID.longValue()), QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("InvTechCompleteSummary", "CUSTOMER_ID"), customerIDS.toArray(), QueryConstants.IN));
            // This delete covers only the listed customers, while the OS delete below covers every
            // customer of the technician.
            DataAccess.delete("InvTechCompleteSummary", criteria);
            criteria = new Criteria(Column.getColumn("InvTechCompleteOSSummary", "TECH_ID"), new Long(technicianID.longValue()), QueryConstants.EQUAL);
            DataAccess.delete("InvTechCompleteOSSummary", criteria);
            SyMLogger.info(logger, sourceClass, sourceMethod,"Deleted InvTechCompleteOSSummary table rows for the technician : "+technicianID);

            DataObject dataObject = DataAccess.constructDataObject();
            dataObject = initializeInvTechCompleteSummaryRows(dataObject,"InvTechCompleteSummary",customerIDS,technicianID);
            
            // MSP installs pick each customer's row by CUSTOMER_ID; on other installs the count
            // steps use the first row of the DataObject for every customer.
            for(Long customerID : customerIDS){
                dataObject = generateAuditCountsForTechnician(dataObject,technicianID,customerID);
                dataObject = generateSWCountForTechnicianFromSummary(dataObject,technicianID,customerID);
                dataObject = generateSWComplianceCountForTechnician(dataObject,technicianID,customerID);
                // The shared DataObject is persisted once per customer as its counts are filled.
                SyMUtil.getPersistence().update(dataObject);
                Hashtable primaryTableHash = new Hashtable();
                primaryTableHash.put("CUSTOMER_ID", customerID);
                primaryTableHash.put("TECH_ID", technicianID);
                generateOSSummary(null,null,customerID,technicianID,"InvTechCompleteOSSummary",primaryTableHash);
                SyMLogger.info(logger, sourceClass, sourceMethod,"Complete Summary updated successfully for the technician: "+technicianID);
            }
            
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod,"Exception occurred while generating complete summary..",e);
            throw e;
        }
    }

	/**
	 * Deletes the technician's domain and domain-OS rows, then for every domain mapped to it
	 * computes audit, software and compliance counts narrowed to that domain, its customer and the
	 * technician, adds a fresh InvTechDomainSummary row and rebuilds the OS rows. Exceptions are
	 * logged and rethrown.
	 */
	private void generateCompleteDomainSummaryCounts(Long technicianID) throws Exception {
		final String sourceMethod = "generateCompleteDomainSummaryCounts";
		try{
			Criteria criteria = new Criteria(Column.getColumn("InvTechDomainSummary","TECH_ID"),new Long(technicianID.longValue()),QueryConstants.EQUAL);
			// Deleted up front because populateSummaryTable and generateOSSummary only add rows.
			DataAccess.delete("InvTechDomainSummary", criteria);

			criteria = new Criteria(Column.getColumn("InvTechDomainOSSummary", "TECH_ID"), new Long(technicianID.longValue()), QueryConstants.EQUAL);
			DataAccess.delete("InvTechDomainOSSummary", criteria);

			// Each entry is a Properties carrying RESOURCE_ID, CUSTOMER_ID and
			// DOMAIN_NETBIOS_NAME; a null or empty list leaves the tables empty for the
			// technician.
			List domainIDs = DCCoreUserHandler.getUserMappingDomainName(technicianID);
			if(domainIDs == null || domainIDs.isEmpty()){
				SyMLogger.info(logger, sourceClass, sourceMethod, "No domains mapped for the technician..");
			}else{
				for(int i = 0; i < domainIDs.size(); i++){
					Properties somProps = (Properties) domainIDs.get(i);
					Long resourceID = (Long) somProps.get("RESOURCE_ID");
					Long customerID = (Long) somProps.get("CUSTOMER_ID");
					Hashtable summaryInfoHash = new Hashtable();
					summaryInfoHash.put("RESOURCE_ID", resourceID);

					String domainName = (String) somProps.get("DOMAIN_NETBIOS_NAME");
					summaryInfoHash = generateAuditSummaryForTechnician(summaryInfoHash, domainName, null, customerID, technicianID);
					summaryInfoHash = generateSWSummaryForTechnician(summaryInfoHash, domainName, null, customerID, technicianID);
					summaryInfoHash = generateSWByComplianceForTechnician(summaryInfoHash, domainName, null, customerID, technicianID);

					Hashtable primaryTableHash = new Hashtable();
					primaryTableHash.put("RESOURCE_ID", resourceID);
					primaryTableHash.put("TECH_ID", technicianID);
					populateSummaryTable(summaryInfoHash, "InvTechDomainSummary", primaryTableHash);

					generateOSSummary(domainName, null, customerID, technicianID, "InvTechDomainOSSummary", primaryTableHash);
				}
			}
		}catch(Exception ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while generating complete summary..", ex);
			throw ex;
		}
	}

	/**
	 * Branch counterpart of generateCompleteDomainSummaryCounts over the branch offices mapped to
	 * the technician, writing InvTechBranchSummary and InvTechBranchOSSummary.
	 */
	private void generateCompleteBranchSummaryCounts(Long technicianID) throws Exception {
		final String sourceMethod = "generateCompleteBranchSummaryCounts";
		try{
			Criteria criteria = new Criteria(Column.getColumn("InvTechBranchSummary","TECH_ID"),new Long(technicianID.longValue()),QueryConstants.EQUAL);
			DataAccess.delete("InvTechBranchSummary", criteria);

			criteria = new Criteria(Column.getColumn("InvTechBranchOSSummary", "TECH_ID"), new Long(technicianID.longValue()), QueryConstants.EQUAL);
			DataAccess.delete("InvTechBranchOSSummary", criteria);

			// Each entry is a Hashtable with REMOTE_OFF_ID and CUSTOMER_ID; with none mapped the
			// technician's branch tables stay empty.
			List branchOfficeIDs = DCCoreUserHandler.getUserMappingRO(technicianID);
			if(branchOfficeIDs == null || branchOfficeIDs.isEmpty()){
				SyMLogger.info(logger, sourceClass, sourceMethod, "No branch office is mapped to the technician..");
			}else{
				for(int i = 0; i < branchOfficeIDs.size(); i++){
					Hashtable branchOfficeHash = (Hashtable)branchOfficeIDs.get(i);
					// The branch ID comes from REMOTE_OFF_ID and the customer from the entry's own
					// CUSTOMER_ID.
					Long branchOfficeID = (Long)branchOfficeHash.get("REMOTE_OFF_ID");
					Long customerID = (Long)branchOfficeHash.get("CUSTOMER_ID");
					Hashtable summaryInfoHash = new Hashtable();
					summaryInfoHash.put("BRANCH_OFFICE_ID", branchOfficeID);

					summaryInfoHash = generateAuditSummaryForTechnician(summaryInfoHash, null, branchOfficeID, customerID, technicianID);
					summaryInfoHash = generateSWSummaryForTechnician(summaryInfoHash, null, branchOfficeID, customerID, technicianID);
					summaryInfoHash = generateSWByComplianceForTechnician(summaryInfoHash, null, branchOfficeID, customerID, technicianID);

					Hashtable primaryTableHash = new Hashtable();
					primaryTableHash.put("BRANCH_OFFICE_ID", branchOfficeID);
					primaryTableHash.put("TECH_ID", technicianID);
					populateSummaryTable(summaryInfoHash, "InvTechBranchSummary", primaryTableHash);

					generateOSSummary(null, branchOfficeID, customerID, technicianID, "InvTechBranchOSSummary", primaryTableHash);
				}
			}
		}catch(Exception ex){
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while generating complete summary..", ex);
			throw ex;
		}
	}

	/**
	 * Returns the DataObject with one summary row whose thirteen counters are zero: the first
	 * existing row is updated, or a new row keyed by primaryColumnName and TECH_ID is added when
	 * the object is empty. Later steps add onto some of these counters, so they need this zero
	 * start.
	 */
	private DataObject resetSummaryCount(final DataObject dataObject, final String tableName, final String primaryColumnName, final Long primaryColumnID, final Long technicianID) throws Exception{
		final String sourceMethod = "resetSummaryCount";
		try {
			boolean isNewRow = false;
			Row row = null;
			// An empty DataObject means no row exists yet for this technician and key.
			if(dataObject.isEmpty()) {
				row = new Row(tableName);
				row.set(primaryColumnName, primaryColumnID);
				row.set("TECH_ID", technicianID);
				isNewRow = true;
			} else {
				row = dataObject.getFirstRow(tableName);
			}
			row.set("MANAGED_COMPUTER", 0);
			row.set("SCAN_SUCCESS_COUNT", 0);
			row.set("SCAN_FAILED_COUNT", 0);
			row.set("NOT_SCANNED_COUNT", 0);
			row.set("TOTAL_SW", 0);
			row.set("COMMERCIAL_SW", 0);
			row.set("NON_COMMERCIAL_SW", 0);
			row.set("PROHIBITED_SW", 0);
			row.set("UNDER_LICENSED", 0);
			row.set("OVER_LICENSED", 0);
			row.set("IN_COMPLIANCE", 0);
			row.set("LIC_EXPIRED", 0);
			row.set("TOTAL_SW_INSTALLATIONS", 0);
			// A new row is added and a loaded one marked updated, so the later persistence update
			// writes it either way.
			if(isNewRow) {
				dataObject.addRow(row);
			} else {
				dataObject.updateRow(row);
			}
			return dataObject;
		} catch (final DataAccessException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while resetting summary count..", ex);
			throw ex;
		} catch (final Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while resetting summary count..", ex);
			throw ex;
		}
	}

	/**
	 * Adds one zero-filled InvTechCompleteSummary row per customer ID for the technician. The
	 * customer IDs are unboxed into long, so a null in the list throws.
	 */
	private DataObject initializeInvTechCompleteSummaryRows(final DataObject dataObject,final String tableName, final List<Long> customerIDS, final Long technicianID) throws DataAccessException{
		for(final long customerID : customerIDS){
			final Row row = new Row("InvTechCompleteSummary");
			row.set("CUSTOMER_ID", customerID);
			row.set("TECH_ID", technicianID);
			row.set("MANAGED_COMPUTER", 0);
			row.set("SCAN_SUCCESS_COUNT", 0);
			row.set("SCAN_FAILED_COUNT", 0);
			row.set("NOT_SCANNED_COUNT", 0);
			row.set("TOTAL_SW", 0);
			row.set("COMMERCIAL_SW", 0);
			row.set("NON_COMMERCIAL_SW", 0);
			row.set("PROHIBITED_SW", 0);
			row.set("UNDER_LICENSED", 0);
			row.set("OVER_LICENSED", 0);
			row.set("IN_COMPLIANCE", 0);
			row.set("LIC_EXPIRED", 0);
			row.set("TOTAL_SW_INSTALLATIONS", 0);
			dataObject.addRow(row);
		}
		return dataObject;
	}

	/**
	 * Fills the scan-status columns of the technician's complete-summary row from one grouped
	 * query (customer, scan status, login) and adds each group's count onto MANAGED_COMPUTER.
	 * Groups with a null status, computers with no scan row, are recounted with
	 * getAuditSummaryCount as not scanned. Example with no other status values: success 5, failed
	 * 2 and null 3 give SCAN_SUCCESS_COUNT 5, SCAN_FAILED_COUNT 2, NOT_SCANNED_COUNT 3 and
	 * MANAGED_COMPUTER 10. Errors are logged and rethrown.
	 */
	private DataObject generateAuditCountsForTechnician(final DataObject dataObject, final Long technicianID, final Long customerID) throws Exception {

		final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		final String sourceMethod = "generateAuditCountsForTechnician";
		Connection conn = null;
		DataSet ds = null;
		try {
			Row summaryCountRow;
			// MSP summaries hold one row per customer, so the row is picked by CUSTOMER_ID;
			// otherwise the single first row is used.
			if(isMSP) {
				summaryCountRow = dataObject.getRow("InvTechCompleteSummary", new Criteria(Column.getColumn("InvTechCompleteSummary", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
			} else {
				summaryCountRow = dataObject.getFirstRow("InvTechCompleteSummary");
			}
			final SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			query.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Resource", "InvClientScanStatus", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
			Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
			Column groupByColumn3;
			// Only the MSP path filters on Resource.CUSTOMER_ID; on other installs every
			// customer's computers mapped to the login feed the same row.
			if (isMSP) {
				query.addJoin(new Join("Resource", "LoginUserCustomerMapping", new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" }, Join.INNER_JOIN));
				query.addJoin(new Join("LoginUserCustomerMapping", "AaaLogin", new String[] { "DC_USER_ID" }, new String[] { "USER_ID" }, Join.INNER_JOIN));
				criteria = criteria.and(new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), new Long(technicianID.longValue()), QueryConstants.EQUAL));
				criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), new Long(customerID.longValue()), QueryConstants.EQUAL));
				groupByColumn3 = new Column("AaaLogin", "LOGIN_ID");
			} else {
				query.addJoin(new Join("Resource", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
				criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), new Long(technicianID.longValue()), QueryConstants.EQUAL));
				groupByColumn3 = new Column("UserResourceMapping", "LOGIN_ID");
			}
			query.setCriteria(criteria);

			// Column 4 is this distinct count, after customer, status and login in columns 1 to 3.
			final Column selectCol = new Column("ManagedComputer", "RESOURCE_ID").distinct().count();
			final Column groupByColumn1 = new Column("Resource", "CUSTOMER_ID");
			final Column groupByColumn2 = new Column("InvClientScanStatus", "SCAN_STATUS");
			List<Column> list = new ArrayList<Column>();
			list.add(groupByColumn1);
			list.add(groupByColumn2);
			list.add(groupByColumn3);
			query.addSelectColumn(groupByColumn1);
			query.addSelectColumn(groupByColumn2);
			query.addSelectColumn(groupByColumn3);
			query.addSelectColumn(selectCol);
			GroupByClause groupByClause = new GroupByClause(list);
			query.setGroupByClause(groupByClause);

			final RelationalAPI relationalAPI = RelationalAPI.getInstance();
			SyMLogger.info(logger, sourceClass, sourceMethod, "Query to get audit summary count : " + relationalAPI.getSelectSQL(query));
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(query, conn);
			// Each result row is one (customer, scan status, login) group.
			while(ds.next()){
				int scanStatus = ds.getValue(2) != null ? ((Integer) ds.getValue(2)) : InvStatusConstants.SCAN_NOT_DONE;
				// The null-status group is counted again through getAuditSummaryCount, which also
				// takes in rows holding the SCAN_NOT_DONE value.
				Integer count = ds.getValue(2) != null ? ((Integer) ds.getValue(4)).intValue() : InvSummaryGenerator.getInstance().getAuditSummaryCount(null, null, scanStatus, customerID, technicianID);

				switch (scanStatus) {
				case InvStatusConstants.SCAN_NOT_DONE : // Not Scanned
					summaryCountRow.set("NOT_SCANNED_COUNT", count);
					break;
				case InvStatusConstants.SCAN_FAILED: // Scan Failed
					summaryCountRow.set("SCAN_FAILED_COUNT", count);
					break;
				case InvStatusConstants.SCAN_SUCCESS: // Scan Success
					summaryCountRow.set("SCAN_SUCCESS_COUNT", count);
					break;
				}

				// Accumulates across groups; the earlier reset to 0 keeps MANAGED_COMPUTER from
				// being null, which would skip the sum.
				Integer managedComputer = (Integer)summaryCountRow.get("MANAGED_COMPUTER");
				if(managedComputer != null){
					summaryCountRow.set("MANAGED_COMPUTER", (count + managedComputer));
				}

				dataObject.updateRow(summaryCountRow);
			}
		} catch (final DataAccessException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while generating audit summary count for technicians..", ex);
			throw ex;
		} catch (final QueryConstructionException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "QueryConstructionException occurred while generating audit summary count for technicians..", ex);
			throw ex;
		} catch (final SQLException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "SQLException occurred while generating audit summary count for technicians..", ex);
			throw ex;
		} catch (final Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while generating audit summary count for technicians..", ex);
			throw ex;
		} finally{
			try {
				if (conn != null) {
					conn.close();
				}
				if (ds != null) {
					ds.close();
				}
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", e);
			}
		}
		return dataObject;
	}

	/**
	 * Non-MSP software counts for the technician read from live install data: groups distinct
	 * managed software by customer, SW_TYPE and login, sets COMMERCIAL_SW or NON_COMMERCIAL_SW per
	 * type and adds every group onto TOTAL_SW. Within the loop the query is narrowed to prohibited
	 * software, regrouped without SW_TYPE and rerun to set PROHIBITED_SW.
	 */
	private DataObject generateSWCountForTechnician(final DataObject dataObject, final Long technicianID) throws Exception {
		final String sourceMethod = "generateSWCountForTechnician";
		Connection conn = null;
		DataSet ds = null;
		try {
			Row summaryCountRow = dataObject.getFirstRow("InvTechCompleteSummary");
			final SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			query.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Resource", "InvSWInstalled", new String[] { "RESOURCE_ID" }, new String[] { "COMPUTER_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Resource", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("InvSWInstalled", "InvSW", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("InvSW", "InvManagedSW", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN));
			Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
			criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), new Long(technicianID.longValue()), QueryConstants.EQUAL));
			// MANAGED_STATUS must equal 61 here, a filter the summary-based variant below does not
			// apply.
			criteria = criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL));
			query.setCriteria(criteria);

			 Column selectCol = new Column("InvManagedSW", "MANAGED_SW_ID").distinct().count();
			 Column groupByColumn1 = new Column("Resource", "CUSTOMER_ID");
			 Column groupByColumn2 = new Column("InvSW", "SW_TYPE");
			 Column groupByColumn3 = new Column("UserResourceMapping", "LOGIN_ID");
			List<Column> list = new ArrayList<Column>();
			list.add(groupByColumn1);
			list.add(groupByColumn2);
			list.add(groupByColumn3);
			GroupByClause groupByClause = new GroupByClause(list);
			query.setGroupByClause(groupByClause);
			query.addSelectColumn(groupByColumn1);
			query.addSelectColumn(groupByColumn2);
			query.addSelectColumn(groupByColumn3);
			query.addSelectColumn(selectCol);

			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Query to get software count by sw type : " + relationalAPI.getSelectSQL(query));
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(query, conn);
			// One result row per (customer, SW_TYPE, login) group.
			while(ds.next()){
				int swType = (Integer) ds.getValue(2);
				Integer count = (Integer) ds.getValue(4);

				switch(swType){
				case 1:
					summaryCountRow.set("COMMERCIAL_SW", count);
					break;
				case 2:
					summaryCountRow.set("NON_COMMERCIAL_SW", count);
					break;
				default:
					break;
				}

				Integer totalSW = (Integer)summaryCountRow.get("TOTAL_SW");
				if(totalSW != null){
					summaryCountRow.set("TOTAL_SW", (count + totalSW ));
				}

				// This condition is appended on every pass of the loop; repeating an identical AND
				// condition leaves the result unchanged.
				criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), Integer.valueOf(InvStatusConstants.ACCESS_TYPE_PROHIBITED), QueryConstants.EQUAL));
				query.setCriteria(criteria);
				// With SW_TYPE removed from the select list the count moves from column 4 to
				// column 3, which the read below relies on.
				query.removeSelectColumn(groupByColumn2);
				list = new ArrayList<Column>();
				list.add(groupByColumn1);
				list.add(groupByColumn3);
				groupByClause = new GroupByClause(list);
				query.setGroupByClause(groupByClause);

				relationalAPI = RelationalAPI.getInstance();
				SyMLogger.info(logger, sourceClass, sourceMethod, "Query to get software count by access type : " + relationalAPI.getSelectSQL(query));
				Connection connection = relationalAPI.getConnection();
				DataSet ds1 = relationalAPI.executeQuery(query, connection);
				try {
					while(ds1.next()){
						// If several groups come back, the last one's count is kept.
						summaryCountRow.set("PROHIBITED_SW", (Integer)ds1.getValue(3));
					}
				} catch (Exception e) {
					SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ", e);
				} finally{
					try {
						if (connection != null) {
							connection.close();
						}
						if (ds1 != null) {
							ds1.close();
						}
					} catch (Exception e) {
						SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", e);
					}
				}
				dataObject.updateRow(summaryCountRow);
			}
		} catch (final DataAccessException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while getting software summary for technician..", ex);
			throw ex;
		} catch (final QueryConstructionException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "QueryConstructionException occurred while getting software summary for technician..", ex);
			throw ex;
		} catch (final SQLException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "SQLException occurred while getting software summary for technician..", ex);
			throw ex;
		} catch (final Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while getting software summary for technician..", ex);
			throw ex;
		} finally{
			try {
				if (conn != null) {
					conn.close();
				}
				if (ds != null) {
					ds.close();
				}
			} catch (Exception e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", e);
			}
		}
		return dataObject;
	}
		
		/**
		 * Software counts for the technician's complete-summary row. Distinct managed software
		 * installed on the technician's computers is grouped by customer, SW_TYPE and login:
		 * SW_TYPE 1 and 2 set COMMERCIAL_SW and NON_COMMERCIAL_SW, and every group adds onto
		 * TOTAL_SW. The same query is then narrowed to prohibited software and regrouped without
		 * SW_TYPE to set PROHIBITED_SW. Errors are logged and rethrown.
		 */
		private DataObject generateSWCountForTechnicianFromSummary(DataObject dataObject, Long technicianID, Long customerID) throws Exception{
			boolean msp = CustomerInfoUtil.getInstance().isMSP();
			String sourceMethod = "generateSWCountForTechnician";
			Connection conn = null;
		    DataSet ds = null;
			try {
			Row summaryCountRow=null;
			Criteria scopeCriteria=SoMUtil.getInstance().getScopeCriteria();
			if (msp) {
                summaryCountRow = dataObject.getRow("InvTechCompleteSummary",new Criteria(Column.getColumn("InvTechCompleteSummary", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));               
            }
			else {
                summaryCountRow = dataObject.getFirstRow("InvTechCompleteSummary");
            }               

            // Starts from InvManagedSW, so only software present in it is counted.
            Table table = new Table("InvManagedSW");
            SelectQuery query = new SelectQueryImpl(table);
            query.addJoin(new Join("InvManagedSW", "InvSWInstalled", new String[] {"SOFTWARE_ID"},
                    new String[] {"SOFTWARE_ID"}, Join.INNER_JOIN)); 
            // InvManagedSW links to InvSW through MANAGED_SW_ID, so SW_TYPE and
            // IS_USAGE_PROHIBITED are read from the managed software's own InvSW row, while
            // installs are matched on SOFTWARE_ID.
            query.addJoin(new Join("InvManagedSW", "InvSW", new String[] {"MANAGED_SW_ID"},
                    new String[] {"SOFTWARE_ID"}, Join.INNER_JOIN)); 
            query.addJoin(new Join("InvSWInstalled", "Resource", new String[] {"COMPUTER_ID"},
                    new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Resource", "ManagedComputer", new String[] {"RESOURCE_ID"},
					new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            
            Column countColumn = new Column("InvManagedSW", "MANAGED_SW_ID").distinct().count();
            Column cidCol = new Column("Resource", "CUSTOMER_ID");
            Column computerSWCol = new Column("InvSW", "SW_TYPE");
            Column loginCol = null;
            
            // MSP technicians reach computers through their customer mapping; others through
            // UserResourceMapping, as in the other count queries.
            if(msp){
            	Join joinLoginUserCustomerMapping=new Join("Resource", "LoginUserCustomerMapping", new String[] {"CUSTOMER_ID"},
    					new String[] {"CUSTOMER_ID"}, Join.INNER_JOIN);
            	
            	query.addJoin(joinLoginUserCustomerMapping); 
            	
            	Join joinAaaLogin=new Join("LoginUserCustomerMapping", "AaaLogin", new String[] {"DC_USER_ID"},
    					new String[] {"USER_ID"}, Join.INNER_JOIN);
            	
                query.addJoin(joinAaaLogin);
                
                loginCol = new Column("AaaLogin", "LOGIN_ID");
            }
            else{
            	
            	query.addJoin(new Join("Resource", "UserResourceMapping", new String[] {"RESOURCE_ID"},
    					new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
            	
            	loginCol = new Column("UserResourceMapping", "LOGIN_ID");
            }
            
             Criteria loginCriteria = scopeCriteria.and(new Criteria(loginCol, technicianID, QueryConstants.EQUAL));
             // Login and customer are both fixed, so each SW_TYPE yields at most one group.
             Criteria criteria = loginCriteria.and(new Criteria(cidCol, customerID, QueryConstants.EQUAL));
             query.setCriteria(criteria);
             List groupby=new ArrayList();
             groupby.add(cidCol);
             groupby.add(computerSWCol);
             groupby.add(loginCol);
             GroupByClause groupByClause = new GroupByClause(groupby);
             query.setGroupByClause(groupByClause);
            query.addSelectColumn(cidCol);
            query.addSelectColumn(computerSWCol);
            query.addSelectColumn(loginCol);
            query.addSelectColumn(countColumn);
            
            RelationalAPI aps = RelationalAPI.getInstance();
			SyMLogger.debug(logger,sourceClass,sourceMethod,"Query to get software count by sw type : "+aps.getSelectSQL(query));
			conn = aps.getConnection();
		    ds = aps.executeQuery(query, conn);

			while(ds.next()){
				int swType = ((Integer)ds.getValue(2)).intValue();
				Integer count = ((Integer)ds.getValue(4));
				switch(swType){
					  case 1:
						  	summaryCountRow.set("COMMERCIAL_SW", count);
						  	break;
					  case 2:
						  	summaryCountRow.set("NON_COMMERCIAL_SW", count);
						  	break;
				}
                
                // Example: groups for SW_TYPE 1 with 40 and 2 with 25 give COMMERCIAL_SW 40,
                // NON_COMMERCIAL_SW 25 and TOTAL_SW 65 from the zeroed start.
                Integer totalSW = (Integer)summaryCountRow.get("TOTAL_SW");
                if(totalSW!=null){
                    summaryCountRow.set("TOTAL_SW", count+totalSW);
                }
			}
			// Count of software whose usage is prohibited
			criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "IS_USAGE_PROHIBITED"), InvStatusConstants.ACCESS_TYPE_PROHIBITED, QueryConstants.EQUAL));
             query.setCriteria(criteria);
            // Dropping SW_TYPE from the select list moves the count to column 3.
            query.removeSelectColumn(computerSWCol);
            groupby=new ArrayList();
            groupby.add(cidCol);
            groupby.add(loginCol);
            groupByClause = new GroupByClause(groupby);
            query.setGroupByClause(groupByClause);      

            aps = RelationalAPI.getInstance();
			SyMLogger.info(logger,sourceClass,sourceMethod,"Query to get software count by access type : "+aps.getSelectSQL(query));
    		Connection connection = aps.getConnection();
		    DataSet ds1 = aps.executeQuery(query, connection);   
			
		     try{
                 while(ds1.next()){
                	 // With no prohibited software no row comes back and PROHIBITED_SW keeps its
                	 // zero.
                	 summaryCountRow.set("PROHIBITED_SW", (Integer)ds1.getValue(3)); 
                 }
             }
             catch(Exception e){
                 SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ", e);
             }
             finally{
                 try{
                     if(connection!=null){
                         connection.close();
                     }
                     if(ds1!=null){
                     	ds1.close();
                     }
                 }
                 catch(Exception e){
                     SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", e);              
                 }
             }                
            dataObject.updateRow(summaryCountRow);
			
        } catch(DataAccessException ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while getting software summary for technician..", ex);
            throw ex;
        } catch (QueryConstructionException ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "QueryConstructionException occurred while getting software summary for technician..", ex);
            throw ex;
        }catch (SQLException ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "SQLException occurred while getting software summary for technician..", ex);
            throw ex;
        }catch (Exception e){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while getting software summary for technician..", e);
            throw e;
        } 
        finally{
            try{
                if(conn!=null){
                    conn.close();
                }
                if(ds!=null){
                	ds.close();
                }
            }
            catch(Exception e){
                SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", e);
            }
        }
        return dataObject;
        }

    /**
     * License compliance counts for the technician's complete-summary row. Distinct licenses
     * linked to software installed on the technician's computers are grouped by license customer,
     * COMPLIANT_STATUS and login; statuses 0, 1 and 2 set UNDER_LICENSED, OVER_LICENSED and
     * IN_COMPLIANCE. For each group an expiry query sets LIC_EXPIRED, and licenses of software
     * with a zero summary count are then added by addLicenseCountForUninstalledSoftwares.
     */
    private DataObject generateSWComplianceCountForTechnician(
            DataObject dataObject, Long technicianID, Long customerID) throws Exception{
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        String sourceMethod = "generateSWComplianceCountForTechnician";
        Connection conn = null;
        DataSet ds = null;
        try{
            Row summaryCountRow = null;
            if (isMSP) {
                summaryCountRow = dataObject.getRow("InvTechCompleteSummary",
                		new Criteria(Column.getColumn("InvTechCompleteSummary", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            }
            else {
                summaryCountRow = dataObject.getFirstRow("InvTechCompleteSummary");
            }  
            
            // Starts from license usage and joins through InvLicenseToSWRel, InvSWLicense and
            // InvSWLicenseDetails, so only software with a linked license and license details is
            // counted.
            SelectQuery selectQuery = new SelectQueryImpl(
                    Table.getTable("InvSWLicenseUsage"));
            selectQuery.addJoin(new Join("InvSWLicenseUsage","InvLicenseToSWRel",
            		new String[]{"SOFTWARE_ID"},new String[]{"MANAGED_SW_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvLicenseToSWRel","InvSWLicense",
            		new String[]{"LICENSE_ID"},new String[]{"LICENSE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvSWLicense","InvSWLicenseDetails",
            		new String[]{"LICENSE_ID"},new String[]{"LICENSE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvSWLicenseUsage","InvSW",
            		new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("InvSW","InvSWInstalled",
            		new String[]{"SOFTWARE_ID"},new String[]{"SOFTWARE_ID"}, Join.INNER_JOIN));
            Column groupByColumn3 = null ;
            Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
            // Only the MSP path filters on InvSWLicense.CUSTOMER_ID; on other installs licenses of
            // every customer reach the row through the login mapping.
            if(isMSP){
            	
            	selectQuery.addJoin(new Join("InvSWInstalled","Resource",
            			new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            	selectQuery.addJoin(new Join("Resource","LoginUserCustomerMapping",
            			new String[]{"CUSTOMER_ID"},new String[]{"CUSTOMER_ID"}, Join.INNER_JOIN));
            	selectQuery.addJoin(new Join("Resource","ManagedComputer",
            			new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("LoginUserCustomerMapping","AaaLogin",
                		new String[]{"DC_USER_ID"},new String[]{"LOGIN_ID"}, Join.INNER_JOIN));
                            
                criteria = criteria.and(new Criteria(Column.getColumn("AaaLogin","LOGIN_ID"), 
                        new Long(technicianID), QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicense", "CUSTOMER_ID"), 
                        new Long(customerID), QueryConstants.EQUAL));
                groupByColumn3 = new Column("AaaLogin","LOGIN_ID");
            }
            else{
            	
            	selectQuery.addJoin(new Join("InvSWInstalled","UserResourceMapping",
            			new String[]{"COMPUTER_ID"},new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("UserResourceMapping","ManagedComputer",
                		new String[]{"RESOURCE_ID"},new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                
                criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping","LOGIN_ID"), 
                		new Long(technicianID), QueryConstants.EQUAL));
                groupByColumn3 = new Column("UserResourceMapping","LOGIN_ID");
                
            }
            selectQuery.setCriteria(criteria);
            // Counts distinct LICENSE_ID, so a license linked to several installed software rows
            // counts once per group.
            Column selectCol = new Column("InvSWLicense","LICENSE_ID").distinct().count();
            Column groupByColumn1 = new Column("InvSWLicense","CUSTOMER_ID");
            Column groupByColumn2 = new Column("InvSWLicenseUsage","COMPLIANT_STATUS");
            List list = new ArrayList();
            list.add(groupByColumn1);
            list.add(groupByColumn2);
            list.add(groupByColumn3);
            GroupByClause groupByClause = new GroupByClause(list);  
            selectQuery.setGroupByClause(groupByClause);       
            selectQuery.addSelectColumn(groupByColumn1); 
            selectQuery.addSelectColumn(groupByColumn2);
            selectQuery.addSelectColumn(groupByColumn3);
            selectQuery.addSelectColumn(selectCol);
            
            RelationalAPI aps = RelationalAPI.getInstance();
            SyMLogger.info(logger,sourceClass,sourceMethod,
                    "Query to get sw compliance type count : "+aps.getSelectSQL(selectQuery));
            conn = aps.getConnection();
            ds = aps.executeQuery(selectQuery, conn);
            int complaintStatus;
            // Each result row is one (license customer, COMPLIANT_STATUS, login) group; status
            // values other than 0, 1 and 2 set nothing.
            while(ds.next()){
                complaintStatus = ((Integer)ds.getValue(2)).intValue();
                Integer count = ((Integer)ds.getValue(4));
                switch(complaintStatus){
                case 0 :summaryCountRow.set("UNDER_LICENSED", count);
                        break;
                case 1: summaryCountRow.set("OVER_LICENSED", count);
                        break;
                case 2: summaryCountRow.set("IN_COMPLIANCE", count);
                        break;
                }
               
                long timeNow = System.currentTimeMillis();
                // one day in milliseconds
                timeNow -= 86400000L;
                // Expiry window: EXPIRY_DATE at most one day before now and above 0, so licenses
                // with no expiry date are left out.
                criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicenseDetails", "EXPIRY_DATE"), new Long(timeNow), QueryConstants.LESS_EQUAL));
                criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicenseDetails", "EXPIRY_DATE"),new Long(0L), QueryConstants.GREATER_THAN));
                selectQuery.setCriteria(criteria);
                // Removing COMPLIANT_STATUS from the select list and grouping moves the count to
                // column 3.
                selectQuery.removeSelectColumn(groupByColumn2);
                list=new ArrayList();
                list.add(groupByColumn1);
                list.add(groupByColumn3);
                groupByClause = new GroupByClause(list);
                selectQuery.setGroupByClause(groupByClause);
                aps = RelationalAPI.getInstance();
    			SyMLogger.info(logger,sourceClass,sourceMethod,
    					"Query to get expired license count by access type : "+aps.getSelectSQL(selectQuery));
    			Connection connection = aps.getConnection();
    		    DataSet ds1 = aps.executeQuery(selectQuery, connection);   

                try{
                    while(ds1.next()){
                        // If several rows come back, the last one's count is kept.
                        summaryCountRow.set("LIC_EXPIRED", ((Integer)ds1.getValue(3))); 
                    }
                }
                catch(Exception e){
                    SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ", e);              }
                finally{
		    try{
                        if(connection!=null){
                            connection.close();
                        }
                        if(ds1!=null){
                            ds1.close();
                        }
		    }
	            catch(Exception e){
        	            SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!" , e);		        
    		    }
                }  
            }
            
            // Runs after the loop and adds onto the counters just set, so it must follow them; it
            // uses the same customer ID on MSP and other installs.
            addLicenseCountForUninstalledSoftwares(summaryCountRow, customerID);                
            dataObject.updateRow(summaryCountRow);
            
        } catch(DataAccessException ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while getting software summary for technician..", ex);
            throw ex;
        } catch (QueryConstructionException ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "QueryConstructionException occurred while getting software summary for technician..", ex);
            throw ex;
        }catch (SQLException ex){
            SyMLogger.error(logger, sourceClass, sourceMethod, "SQLException occurred while getting software summary for technician..", ex);
            throw ex;
        }catch (Exception e){
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while getting software summary for technician..", e);
            throw e;
        }
        finally{
            try{
                if(conn!=null){
                    conn.close();
                }
                if(ds!=null){
                    ds.close();
                }
            }
            catch(Exception e){
                SyMLogger.error(logger, sourceClass, sourceMethod, "Could not close the connection!!", e);
            }
        }       
        return dataObject;
        }
	
	/**
	 * Adds license counts for software whose InvSWSummary SW_COUNT is 0, grouped by
	 * COMPLIANT_STATUS, onto UNDER_LICENSED, OVER_LICENSED and IN_COMPLIANCE of the given row, and
	 * for each group runs an expiry count that is added onto LIC_EXPIRED. The row must already
	 * hold Integer values in these columns, as the zeroing steps provide. Errors are logged and
	 * rethrown.
	 */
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
			// Joining InvSWSummary on the usage's SOFTWARE_ID makes the summary's SW_COUNT
			// available as a filter.
			selectQuery.addJoin(new Join("InvSWLicenseUsage","InvSWSummary",new String [] {"SOFTWARE_ID"},new String[] {"SOFTWARE_ID"},2));
			// Narrowed to licenses of this customer and to software whose summary count is 0.
			Criteria criteria = new Criteria(Column.getColumn("InvSWLicense","CUSTOMER_ID"),new Long(customerID.longValue()), 0);
			criteria = criteria.and(new Criteria(Column.getColumn("InvSWSummary","SW_COUNT"),new Integer(0),0));
			selectQuery.setCriteria(criteria);
			// Counts distinct licenses per compliance status.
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
				int complaintStatus = ((Integer)ds.getValue(1)).intValue();
				Integer count = ((Integer)ds.getValue(2));
				switch (complaintStatus) {
				case 0: 
					// Example: UNDER_LICENSED 3 from installed software plus 2 here becomes 5.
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
				timeNow -= 86400000;//24 hrs
				criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicenseDetails","EXPIRY_DATE"),new Long(timeNow), 6));
				criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicenseDetails","EXPIRY_DATE"),new Long(0L), 5));
				selectQuery.setCriteria(criteria);
				// With the status column and grouping removed, the count is the only select column
				// and is read from column 1.
				selectQuery.removeSelectColumn(groupByColumn);
				selectQuery.setGroupByClause(new GroupByClause(new ArrayList()));
				relationalAPI = RelationalAPI.getInstance();
				SyMLogger.info(logger,sourceClass,sourceMethod,"Query to get expired license count by access type : "+relationalAPI.getSelectSQL(selectQuery));
				// Reuses the open connection conn, so only ds1 is closed in the finally below.
				DataSet ds1 = relationalAPI.executeQuery(selectQuery,conn);
				try{
					while(ds1.next()) {
					// Added onto the LIC_EXPIRED value already in the row.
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
		// Same four audit counts as generateAuditSummary, narrowed to the technician, but
		// exceptions are rethrown so the calling summary step stops.
		String sourceMethod = "generateAuditSummaryForTechnician";
		try {
			int managedComputerCount = getAuditSummaryCount(domainName, branchOfficeID, null, customerID, technicianID);
			int scanSuccessCount = getAuditSummaryCount(domainName, branchOfficeID, new Integer(2), customerID, technicianID);
			int scanFailedCount = getAuditSummaryCount(domainName, branchOfficeID, new Integer(0), customerID, technicianID);
			int notScannedCount = getAuditSummaryCount(domainName, branchOfficeID, new Integer(-1), customerID, technicianID);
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
	
	/**
	 * Technician counterpart of generateSWSummary; failures are rethrown instead of leaving the
	 * keys out.
	 */
	private Hashtable generateSWSummaryForTechnician(Hashtable summaryInfoHash, String domainName, Long branchOfficeID, Long customerID, Long technicianID) throws Exception {
		String sourceMethod = "generateSWSummaryForTechnician";
		try {
			int totalSoftware = getSWCountbyType(domainName, branchOfficeID, null, customerID, technicianID);
			int commercialSW = getSWCountbyType(domainName, branchOfficeID, new Integer(1), customerID, technicianID);
			int nonCommercialSoftware = getSWCountbyType(domainName, branchOfficeID, new Integer(2), customerID, technicianID);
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
	
	/**
	 * Fills IN_COMPLIANCE, OVER_LICENSED, UNDER_LICENSED and LIC_EXPIRED from scoped counts for
	 * compliance values 2, 1 and 0 and from the expiry count; failures are rethrown.
	 */
	private Hashtable generateSWByComplianceForTechnician(Hashtable summaryInfoHash, String domainName, Long branchOfficeID, Long customerID, Long technicianID) throws Exception {
		String sourceMethod = "generateSWByComplianceForTechnician";
		try {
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
		
		// Counts distinct software with the given COMPLIANT_STATUS that is installed on managed
		// computers in scope, narrowed by each non-null argument; unlike the one-argument overload
		// it counts software, not usage rows network-wide.
		boolean isMSP=CustomerInfoUtil.getInstance().isMSP();
		String sourceMethod = "getSWCountByComplianceType";
		Connection conn = null;
		DataSet ds = null;
		int count = 0;
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			query.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("Resource", "InvSWInstalled", new String[] { "RESOURCE_ID" }, new String[] { "COMPUTER_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("InvSWInstalled", "InvSW", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("InvSW", "InvManagedSW", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN));
			// The inner join to InvSWLicenseUsage leaves out installed software with no license
			// usage row.
			query.addJoin(new Join("InvSW", "InvSWLicenseUsage", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN));
			Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
			criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicenseUsage", "COMPLIANT_STATUS"),new Integer(complianceType), QueryConstants.EQUAL));
			if(domainName!=null) {
				Criteria domainCrit = new Criteria(Column.getColumn("Resource","DOMAIN_NETBIOS_NAME"),domainName,QueryConstants.EQUAL,false);
				criteria = criteria.and(domainCrit);
			}
			if(branchOfficeID!=null) {
				query.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.LEFT_JOIN));
				Criteria branchCrit = new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"),branchOfficeID,QueryConstants.EQUAL);
				criteria = criteria.and(branchCrit);
			}
			if(technicianID!=null) {
				if(isMSP){
					query.addJoin(new Join("Resource", "LoginUserCustomerMapping", new String[] { "CUSTOMER_ID" }, new String[] { "CUSTOMER_ID" }, Join.INNER_JOIN));
					query.addJoin(new Join("LoginUserCustomerMapping", "AaaLogin", new String[] { "DC_USER_ID" }, new String[] { "USER_ID" }, Join.INNER_JOIN));
					criteria = criteria.and(new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), technicianID, QueryConstants.EQUAL));
				}else{
					query.addJoin(new Join("Resource", "UserResourceMapping", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
					criteria = criteria.and(new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), technicianID, QueryConstants.EQUAL));
				}
			}
			if(customerID!=null) {
				Criteria customerCrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"),customerID,QueryConstants.EQUAL);
				criteria = criteria.and(customerCrit);
			}			
			query.setCriteria(criteria);
			// Counts distinct licensed software IDs, so a software installed on many computers
			// counts once.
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
		SyMLogger.info(logger,sourceClass,sourceMethod,"Total no of licenses for compliance type "+complianceType+" is : "+count);
		return count;
	}
	
	/**
	 * Method to get the count of Licenses which are expired
	 */
	private int getExpiredLicensesCountForTechnician(String domainName, Long branchOfficeID, Long customerID, Long technicianID) throws Exception {
		
		// Two counts: a network-wide count of InvSWLicenseDetails rows in the expiry window, then
		// a scoped count of distinct licensed software with such a license. The scoped result
		// replaces the first whenever its query returns a row. An error in the first part is
		// logged only; one in the second is rethrown.
		boolean isMSP=CustomerInfoUtil.getInstance().isMSP();
		String sourceMethod = "getExpiredLicensesCountForTechnician";
		int count = 0;
		Connection conn = null;
		DataSet ds = null;
		try {
			long timeNow = System.currentTimeMillis();			
			timeNow -= 86400000;//24 hrs
			Criteria criteria = new Criteria(Column.getColumn("InvSWLicenseDetails","EXPIRY_DATE"),new Long(timeNow), 6);
			criteria = criteria.and(new Criteria(Column.getColumn("InvSWLicenseDetails","EXPIRY_DATE"),new Long(0L), 5));
			DataObject dobj = SyMUtil.getPersistence().get("InvSWLicenseDetails",criteria);
			SyMLogger.debug(logger,sourceClass,sourceMethod,"DataObject obtained for license expired count : "+dobj);
			if(dobj.containsTable("InvSWLicenseDetails")) {
				count = dobj.size("InvSWLicenseDetails");
			}
		}catch(DataAccessException ex) {
			SyMLogger.error(logger,sourceClass,sourceMethod,"Error occurred while getting expired license count",ex);
		}
		// The second block always builds and runs the scoped query, whatever the first block's
		// outcome.
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			query.addJoin(new Join("ManagedComputer", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, 2));
			query.addJoin(new Join("Resource", "InvSWInstalled", new String[] { "RESOURCE_ID" }, new String[] { "COMPUTER_ID" }, 2));
			query.addJoin(new Join("InvSWInstalled", "InvSW", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, 2));
			query.addJoin(new Join("InvSW", "InvSWLicenseUsage", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, 2));
			query.addJoin(new Join("InvSWLicenseUsage", "InvLicenseToSWRel",new String [] {"SOFTWARE_ID"},new String[] {"MANAGED_SW_ID"},2));
			query.addJoin(new Join("InvLicenseToSWRel","InvSWLicenseDetails",new String [] {"LICENSE_ID"},new String[] {"LICENSE_ID"},2));
			long timeNow = System.currentTimeMillis();			
			timeNow -= 86400000;//24 hrs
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
			// Scope criteria are added last here, unlike the other count queries, which start from
			// them; the AND result is the same.
			criteria = criteria.and(SoMUtil.getInstance().getScopeCriteria());
			query.setCriteria(criteria);
			Column selectCol = new Column("InvSWLicenseUsage", "SOFTWARE_ID").distinct().count();
			query.addSelectColumn(selectCol);
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(query,conn);
			// A count query returns a row, so its value normally replaces the network-wide figure.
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
		return count;
	}	
    
    /**
     * Adds one new row to summaryTableName: key columns from primaryColumnHash, then every other
     * entry of summaryInfoHash converted with Integer.valueOf of its text. It never updates, so
     * callers delete the technician's rows first. Errors are logged and rethrown.
     */
    private void populateSummaryTable(Hashtable summaryInfoHash, String summaryTableName, Hashtable primaryColumnHash) throws Exception {
        String sourceMethod = "populateSummaryTable";
        try {
            DataObject dataObject = DataAccess.constructDataObject();
            Row summaryRow = new Row(summaryTableName);
            // Hashtable key order does not matter; each key column is set by name.
            List<String> primaryKeys = Collections.list(primaryColumnHash.keys());
            SyMLogger.info(logger, sourceClass, sourceMethod, "primaryColumns : " + primaryKeys);
            for (int i = 0; i < primaryKeys.size(); i++) {
                summaryRow.set(primaryKeys.get(i), primaryColumnHash.get(primaryKeys.get(i)));
            }
            Enumeration keys = summaryInfoHash.keys();
            while(keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                // RESOURCE_ID is skipped because the domain callers already set it from
                // primaryColumnHash as a Long.
                if(!"RESOURCE_ID".equals(key)) {
                    // Going through toString accepts both Integer and Long values and converts
                    // them to int.
                    int value = Integer.valueOf(summaryInfoHash.get(key).toString()); 
                    summaryRow.set(key, value);
                }
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "Summary Row after updating : " + summaryRow);
            dataObject.addRow(summaryRow);
            // Persisted with add, so an existing row with the same key is not updated here.
            SyMUtil.getPersistence().add(dataObject);
            SyMLogger.info(logger, sourceClass, sourceMethod, summaryTableName + " table has been updated successfully");
        } catch(DataAccessException ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while populating summary table", ex);
            throw ex;
        } catch(Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating summary table", ex);
            throw ex;
        }
    }

    /**
     * sourceMethod doubles as the log label naming the statement. Any failure is logged and
     * rethrown, so a caller running a sequence stops at the first failing statement.
     */
    private void executeSummaryQuery(int sqlIdentifier, Properties variableProps, String sourceMethod) throws Exception {
        try {
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            String sql = SQLProvider.getInstance().getSQLString(sqlIdentifier, variableProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to execute the query : "+sql);
            relationalAPI.execute(sql);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Executed "+sourceMethod+" query successfully..");
        } catch(Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while populating summary..", e);
            throw e;
        }
    }
    
    /**
     * Copies summaries for logins holding both All_Managed_Computer and Inventory_Read; passing
     * null makes copySummaryForAllComputersManagedUsers work that list out itself. Errors are
     * logged only.
     */
    public void copyAdminSummaryCounts() {
        String sourceMethod = "copyAdminSummaryCounts";
        try {
            SyMLogger.info(logger, sourceClass, sourceMethod, "====================================================================");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy counts for all computers managing technicians...");
            SyMLogger.info(logger, sourceClass, sourceMethod, "====================================================================");
            Long startTime = System.currentTimeMillis();
            copySummaryForAllComputersManagedUsers(null);
            Long endTime = System.currentTimeMillis();
            SyMLogger.info(logger, sourceClass, sourceMethod, "Time taken for copying : "+((endTime - startTime)/1000)+" sec..");
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while copying all computers managed users count.. Going to rollback..", ex);
        }
    }
    
    /**
     * For each of the twelve technician summary tables, deletes the rows of the listed technicians
     * and then runs that table's native query once per technician. A null list is replaced by the
     * logins holding both All_Managed_Computer and Inventory_Read. A failed copy is only logged
     * inside copySummaryForTechniciansUsingNativeQuery, so the deletes stand and the next table
     * continues.
     */
    public void copySummaryForAllComputersManagedUsers(ArrayList adminList) throws Exception {
        String sourceMethod = "copySummaryForAllComputersManagedUsers";
        try {
            if(adminList == null) {
                ArrayList allmcList =DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
                List invUsers=DCCoreUserHandler.getLoginIDsForAAARoleName("Inventory_Read");
                List common = new ArrayList (allmcList);
                common.retainAll (invUsers);
                adminList=(ArrayList)common;
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy summary details for technicians : "+adminList);
            String nativeQuery = null;
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHSWSUMMARY..");
            // Deleting by TECH_ID IN the admin list removes only those technicians' rows before
            // the copy.
            DataAccess.delete(new Criteria(Column.getColumn("InvTechSWSummary", "TECH_ID"), adminList.toArray(), QueryConstants.IN));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHSWSUMMARY..");
            // Templates are fetched with no properties; the technician is filled into {0} later by
            // MessageFormat.
            nativeQuery = SQLProvider.getInstance().getSQLString(31000, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechSWSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHSWDOMAINSUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechSWDomainSummary", "TECH_ID"), adminList.toArray(), QueryConstants.IN));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHSWDOMAINSUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31001, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechSWDomainSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHSWBRANCHSUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechSWBranchSummary", "TECH_ID"), adminList.toArray(), QueryConstants.IN));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHSWBRANCHSUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31002, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechSWBranchSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHHWSUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechHWSummary", "TECH_ID"), adminList.toArray(), QueryConstants.IN));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHHWSUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31003, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechHWSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHHWDOMAINSUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechHWDomainSummary", "TECH_ID"), adminList.toArray(), QueryConstants.IN));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHHWDOMAINSUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31004, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechHWDomainSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHHWBRANCHSUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechHWBranchSummary", "TECH_ID"), adminList.toArray(), QueryConstants.IN));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHHWBRANCHSUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31005, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechHWBranchSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHCOMPLETESUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechCompleteSummary", "TECH_ID"), adminList.toArray(), QueryConstants.IN));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHCOMPLETESUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31006, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechCompleteSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHCOMPLETEOSSUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechCompleteOSSummary", "TECH_ID"), adminList.toArray(), QueryConstants.IN));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHCOMPLETEOSSUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31007, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechCompleteOSSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHDOMAINSUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechDomainSummary", "TECH_ID"), adminList.toArray(), QueryConstants.IN));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHDOMAINSUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31008, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechDomainSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHDOMAINOSSUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechDomainOSSummary", "TECH_ID"), adminList.toArray(), QueryConstants.IN));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHDOMAINOSSUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31009, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechDomainOSSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHBRANCHSUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechBranchSummary", "TECH_ID"), adminList.toArray(), QueryConstants.IN));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHBRANCHSUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31010, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechBranchSummary");
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to delete INVTECHBRANCHOSSUMMARY..");
            DataAccess.delete(new Criteria(Column.getColumn("InvTechBranchOSSummary", "TECH_ID"), adminList.toArray(), QueryConstants.IN));
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to copy INVTECHBRANCHOSSUMMARY..");
            nativeQuery = SQLProvider.getInstance().getSQLString(31011, null);
            copySummaryForTechniciansUsingNativeQuery(nativeQuery, adminList, "InvTechBranchOSSummary");
        } catch(Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while copying summary..", e);
            throw e;
        }
    }
    
    /**
     * Formats nativeQuery once per technician with MessageFormat and runs it. The ID is passed as
     * a String so MessageFormat inserts it without digit grouping; a Long would become e.g.
     * 12,345. MessageFormat also treats single quotes as escapes, so literal quotes in the
     * template must be doubled. The first failure ends the loop and is only logged, so later
     * technicians are not copied.
     */
    public void copySummaryForTechniciansUsingNativeQuery(String nativeQuery, List adminList, String tableName) {
        String sourceMethod = "copySummaryForTechniciansUsingNativeQuery";
        try {
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            // Each ID is parsed from its text, so list elements of any numeric type work.
            for(int i=0; i<adminList.size(); i++){
                Long technicianID = Long.valueOf(adminList.get(i).toString());
                String technicianQuery = MessageFormat.format(nativeQuery, technicianID.toString());
                relationalAPI.execute(technicianQuery);
            }    
        } catch (SQLException e) {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Exception while executing : " + nativeQuery);
            SyMLogger.error(logger, sourceClass, sourceMethod, "SQLException Occurred : ", e);
        } catch (Exception e) {
            SyMLogger.info(logger, sourceClass, sourceMethod, "Exception while executing : " + nativeQuery);
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred : ", e);
        }
    }    
    
    /**
     * Copies every row of fromTable into toTable once per technician, taking the column names from
     * toTable's definition and overriding TECH_ID. Example: 3 source rows and 2 technicians add 6
     * rows through 3 add calls.
     */
    private void copySummaryForTechnicians(DataObject dataObject, String fromTable, String toTable, List adminList)throws Exception {
        String sourceMethod = "copySummaryForTechnicians";
        Thread.dumpStack();
        try {
            List columnNames = MetaDataUtil.getTableDefinitionByName(toTable).getColumnNames();
            Iterator iterator = dataObject.getRows(fromTable);
            while(iterator.hasNext()){
                DataObject newDataObject = SyMUtil.getPersistence().constructDataObject();
                Row row = (Row) iterator.next();
                Map map = new HashMap();
                for (int i = 0; i < columnNames.size(); i++) {
                    String columnName = columnNames.get(i).toString();
                    if(!columnName.equalsIgnoreCase("TECH_ID")){
                        map.put(columnName, row.get(columnName)) ;
                    }
                }
                // Every technician gets its own Row built from the same value map; TECH_ID is set
                // after setAll so it takes effect.
                for (int i = 0; i < adminList.size(); i++) {
                    Row newRow = new Row(toTable);
                    Long technicianID = Long.valueOf(adminList.get(i).toString());
                    newRow.setAll(map);
                    newRow.set("TECH_ID", technicianID);
                    newDataObject.addRow(newRow);
                }
                DataAccess.add(newDataObject);
            }
        } catch(Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while copying summary..", e);
            throw e;
        }
    }   
    
    /**
     * Copies every row of fromTable into toTable for one technician using toTable's column names,
     * and returns true if at least one row was copied. The add runs even when nothing was copied.
     */
    private boolean populateSummaryDOToTechnicianTable(DataObject dataObject, String fromTable, String toTable, Long technicianID) throws Exception {
        String sourceMethod = "populateSummaryDOToTechnicianTable";
        boolean updated = false;
        try {
            List columnNames = MetaDataUtil.getTableDefinitionByName(toTable).getColumnNames();
            Iterator iterator = dataObject.getRows(fromTable);
            DataObject newDataObject = SyMUtil.getPersistence().constructDataObject();
            while(iterator.hasNext()) {
                Row row = (Row) iterator.next();
                Row newRow = new Row(toTable);
                newRow.set("TECH_ID", technicianID);
                for (int i = 0; i < columnNames.size(); i++) {
                    String columnName = columnNames.get(i).toString();
                    if(!columnName.equalsIgnoreCase("TECH_ID")){
                        newRow.set(columnName, row.get(columnName));
                    }
                }
                newDataObject.addRow(newRow);
                updated = true;
            }
            SyMUtil.getPersistence().add(newDataObject);
            return updated;
        } catch(DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while copying summary..", e);
            throw e;
        } catch(MetaDataException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "MetaDataException occurred while copying summary..", e);
            throw e;
        }
    }
    
    /**
     * Returns true when any InvTechSWSummary row exists for softwareId; false when none does or
     * the lookup fails.
     */
    private boolean isTechSWSummaryEntryPresent(long softwareId, long techId){
        SelectQuery query = new SelectQueryImpl(new Table("InvTechSWSummary"));
        Column softIdCol = new Column("InvTechSWSummary", "SOFTWARE_ID");
        Column techIdCol = new Column("InvTechSWSummary", "TECH_ID");
        Criteria criteria = new Criteria(softIdCol, softwareId, QueryConstants.EQUAL);
        
        query.addSelectColumn(softIdCol);
        query.addSelectColumn(techIdCol);
        query.setCriteria(criteria);
        try{
            DataObject dObj = DataAccess.get(query);
            if (dObj != null && (!dObj.isEmpty())) {                
                return true;
            } else {
                return false;
            }
        } catch(DataAccessException e){
            logger.log(Level.WARNING, "Inventory Management : Exception occured in isTechSWSummaryEntryPresent() method", e);
        }
        return false;
    }
    
    /**
     * Returns the IDs of InvSW rows whose IS_USAGE_PROHIBITED is 2, the value generateSWSummary
     * counts as PROHIBITED_SW. A lookup error is logged and the list built so far is returned.
     */
    private List getProhibitedSWId(){
        long softId = 0L;
        SelectQuery query = new SelectQueryImpl(new Table("InvSW"));
         Column isProhibitedCol = new Column("InvSW", "IS_USAGE_PROHIBITED");
         Column softwareIdCol = new Column("InvSW", "SOFTWARE_ID");
         Criteria criteria = new Criteria(isProhibitedCol, Integer.valueOf(2), QueryConstants.EQUAL);
         query.addSelectColumn(isProhibitedCol);
         query.addSelectColumn(softwareIdCol);
         query.setCriteria(criteria);
         List prohibitedSoftIdList = new ArrayList();
         try {             
             DataObject dObj = DataAccess.get(query);
             Iterator rowIterator = dObj.getRows("InvSW");
             while(rowIterator.hasNext()){
                 Row row = (Row)rowIterator.next();
                 softId = (Long)row.get("SOFTWARE_ID");
                 prohibitedSoftIdList.add(softId);                 
             }
             
         } catch(DataAccessException e) {
             logger.log(Level.WARNING, "Inventory Management : Exception occured in getProhibitedSWId() method", e);
         }
         return prohibitedSoftIdList;
    }
    
    /**
     * Finds prohibited software that has no InvTechSWSummary row and hands each ID to
     * InvSWUtils.updateLicensedSoftwareIDs; nothing is done when none is found.
     */
    private void uninstalledProhSWHandler(){
        List<Long> prohibitedSoftIdList = null;
        DataObject dObj = getProhitedSWUninstalledDO();
        if(dObj != null){
            prohibitedSoftIdList = getProhibiteSWUninstalledList(dObj);
            updateTechSWSummary(prohibitedSoftIdList);            
        }
        
    }
    
    /**
     * Left join plus a null summary SOFTWARE_ID keeps prohibited software with no technician
     * summary row at all. Returns null when nothing matches or the lookup fails, which
     * uninstalledProhSWHandler treats as nothing to do.
     */
    private DataObject getProhitedSWUninstalledDO(){
        DataObject dObj = null;
        SelectQuery query = new SelectQueryImpl(new Table("InvSW"));
        Column softIdCol = new Column("InvSW", "SOFTWARE_ID");
        Column isUsageProhibitedCol = new Column("InvSW", "IS_USAGE_PROHIBITED");
        Column techSoftIdCol = new Column("InvTechSWSummary", "SOFTWARE_ID");
        Column techIdCol = new Column("InvTechSWSummary", "TECH_ID");
        
        Join join1 = new Join("InvSW", "InvTechSWSummary", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" }, Join.LEFT_JOIN);
        Criteria isUsageProhCriteria = new Criteria(isUsageProhibitedCol, Integer.valueOf(2), QueryConstants.EQUAL);
        Criteria softwareIdCriteria = new Criteria(techSoftIdCol, null, QueryConstants.EQUAL);
        Criteria criteria = isUsageProhCriteria.and(softwareIdCriteria);
        
        query.addSelectColumn(softIdCol);
        query.addSelectColumn(isUsageProhibitedCol);
        query.addSelectColumn(techIdCol);
        query.addSelectColumn(techSoftIdCol);
        query.addJoin(join1);
        query.setCriteria(criteria);
        
        try{
            dObj = DataAccess.get(query);
            if (dObj != null && (!dObj.isEmpty())) {                
                return dObj;
            } else {
                return null;
            }
        } catch(DataAccessException e){
            logger.log(Level.WARNING, "Inventory Management : Exception occured in getProhibitedSWUninstalledDO() method", e);
        }        
        return null;
    }    
    
    /**
     * Reads SOFTWARE_ID from the InvSW rows of the DataObject; a read error is logged and the
     * partial list returned.
     */
    private List<Long> getProhibiteSWUninstalledList(DataObject dObj){
        long softId = 0;
        List<Long> prohSWUninstalledList = new ArrayList();
        if(dObj != null && (!dObj.isEmpty())){
            try{
                Iterator rowIterator = dObj.getRows("InvSW");
                while(rowIterator.hasNext()){
                    Row row = (Row)rowIterator.next();
                    softId = (Long)row.get("SOFTWARE_ID");
                    prohSWUninstalledList.add(softId);                 
                }
            } catch(DataAccessException e){
                logger.log(Level.WARNING, "Inventory Management : Exception occured in getProhibitedSWUninstalledList() method", e);
            }        
        }
        
        return prohSWUninstalledList;
    }
    
    /**
     * One InvSWUtils call per software ID, in list order.
     */
    private void updateTechSWSummary(List<Long> swList){
        for(Long swId : swList){
            long softId = swId.longValue();
            InvSWUtils.updateLicensedSoftwareIDs(softId);
        }
    }
    
    /**
     * Rebuilds summaries only for branch offices changed since OVERALL_SUMMARY_GENERATION_TIME;
     * this method does not write that time back. MSP installs run generateCompleteROSummary per
     * branch with the branch's own customer. Other installs use the default customer and, after
     * each branch, rebuild the branch counts of every Inventory_Read login without
     * All_Managed_Computer that is mapped to the branch. An exception from a branch summary ends
     * the method for the remaining branches.
     */
    public void generateModifiedROSummaryCounts() throws Exception{
        
        Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        
        String overallSummGenTime = InvDBUtil.getInstance().getInvParameter("OVERALL_SUMMARY_GENERATION_TIME");
        // A missing parameter becomes 0, so getROModifiedROs is asked for changes since 0; a
        // non-numeric value throws NumberFormatException.
        Long sumGentime = (overallSummGenTime == null) ? 0l : Long.parseLong(overallSummGenTime);
        List<Long> modifiedROs = InvDBUtil.getInstance().getROModifiedROs(sumGentime);
        if(modifiedROs.size() > 0) {
             // BranchOfficeDetails is loaded once and reused to look up each branch's customer.
             DataObject dataObject = DataAccess.get("BranchOfficeDetails", (Criteria)null);
            if(isMSP){
                //If its an MSP - we have to split up by customer.                
                for(Long modifiedRO : modifiedROs){
                    // The customer is looked up from the BranchOfficeDetails rows loaded above.
                    Long customerID = InvDBUtil.getInstance().getCustomerIDForRemoteOffice(modifiedRO,dataObject);
                    generateCompleteROSummary(customerID, modifiedRO);
                }
            }else{
                Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
                  ArrayList adminList =DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
                  List invUsers=DCCoreUserHandler.getLoginIDsForAAARoleName("Inventory_Read");
                List common = new ArrayList (adminList);
                common.retainAll (invUsers);          
                  adminList=(ArrayList)common;           
                invUsers.removeAll(adminList); // Inventory users without access to all managed computers
                for(Long modifiedRO : modifiedROs){
                    generateCompleteROSummary(customerID, modifiedRO);
                    // Logins mapped to this branch office; retainAll below narrows them.
                    List<Long> loginids = InvDBUtil.getInstance().getLoginIDSForRemoteOffices(modifiedRO);
                    // retainAll changes the returned list in place, keeping only logins that are
                    // also in invUsers.
                    loginids.retainAll(invUsers);
                    for(Long loginID : loginids){
                        generateTechnicianROSummaryCounts(loginID, customerID, modifiedRO);
                    }
                }
            }
        }
    }

}
