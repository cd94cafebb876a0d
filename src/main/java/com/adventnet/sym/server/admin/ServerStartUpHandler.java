/*
 * Runs one-time upgrade fixes when the scheduler fires this task. It first reads the build that
 * was installed before the current one from the build history. Each fix then runs if that build is
 * below its threshold. The fixes regenerate custom group metadata, turn branch office subnets into
 * IP ranges, regenerate agent settings, enable the user logon scheduler, schedule HTTPS enablement
 * and trigger an AD sync. After the last fix it sets the "enableServerStartUp" parameter to false.
 * Most fixes catch and log their own exceptions, so one failing fix does not stop the ones after
 * it.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.activedir.task.ADUpdateTaskExecutor;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.userlogon.UserLogonUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.server.util.SecurityUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.io.File;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerStartUpHandler implements SchedulerExecutionInterface
{
	
	private static Logger logger=Logger.getLogger("ServerStartUpLogger");
	
	/**
	 * The checks are independent and run in the listed order. An upgrade that spans several
	 * thresholds therefore runs every matching fix, oldest threshold first.
	 */
	@Override
	public void executeTask(Properties taskinfo)
	{
		try 
		{
			logger.log(Level.INFO,"Server start up handler started....");
			// This is 0 when the history has fewer than two rows or the lookup fails. With 0,
			// every "less than" check passes, but the range check below fails, so the custom group
			// fix is skipped.
			int prevBuildNumber=getPreviousBuildNumber();
			logger.log(Level.INFO,"Previous build number obtained from db:" + prevBuildNumber);
			// Both bounds are exclusive, so only builds 100074 through 100096 regenerate custom
			// group metadata.
			if(prevBuildNumber < 100097 && prevBuildNumber > 100073)
			{
				regenerateCGMetaXML();			
			}
			
			if(prevBuildNumber<100229)
			{
				resetIPScope();
			}
			
			if(prevBuildNumber<100247)
			{
				regenerateAgentSettingsXML();			
			}
			
			if(prevBuildNumber < 100316)
			{
				UserLogonUtil.getInstance().enableUserLogonScheduler();
			}
			
			if(prevBuildNumber < 100360)
			{
				createHttpsScheduleForExistingCustomers();
			}
			
			if(prevBuildNumber < 100390)
			{
				// The AD sync runs only for a non-MSP setup. It uses the single customer id
				// returned by CustomerInfoUtil.
				boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
				if(!isMSP)
				{
					Hashtable adSyncAttributes = new Hashtable();
					adSyncAttributes.put("CUSTOMER_ID",CustomerInfoUtil.getInstance().getCustomerId());
					ADUpdateTaskExecutor.executeTaskNow(adSyncAttributes);
				}
			}
			
			//Disabling the ServerStartupHandler since successfully triggered once.
			disableServerStartUpHandler();
			logger.log(Level.INFO,"Server start up handler ended....");
		} 
		catch (Exception ex) 
		{
			// The user logon, HTTPS schedule and AD sync steps do not catch their own exceptions,
			// so a failure there lands here. In that case the disable call above is skipped and
			// the start-up parameter keeps its current value.
			logger.log(Level.WARNING,"Exception occurred in executing task for ServerStartUpHandler:",ex);
		}	
		
	}
	
	/**
	 * Collects custom groups with group type 2 and category 1 and bumps their CG_VERSION. It then
	 * regenerates metadata once per distinct customer and domain pair. Exceptions are logged here
	 * and not rethrown, despite the throws clause.
	 */
	private void regenerateCGMetaXML() throws Exception
	{	
		try
		{
			DataObject cgDO = getCustomGroupDO(2 , new Integer[] {1});
			if(cgDO != null && !cgDO.isEmpty())
			{
				Iterator cgRows = cgDO.getRows("CustomGroup");
				List<Long> cgIds = new LinkedList<Long>();
				// Keying by customer with a set of domains means groups sharing a domain cause
				// only one regeneration. For example, three groups in domain A for customer 1
				// produce a single call for (1, A).
				HashMap<Long, HashSet<String>> customerDomainMap = new HashMap<Long, HashSet<String>>();
				while(cgRows.hasNext())
				{
					Row cgRow = (Row)cgRows.next();
					cgIds.add((Long)cgRow.get("RESOURCE_ID"));
					// Finds the joined Resource row for this group row. That row supplies the
					// customer id and domain name.
					Row resRow = cgDO.getRow("Resource", cgRow);
					Long customerID = (Long)resRow.get("CUSTOMER_ID");
					HashSet<String> domainSet = customerDomainMap.get(customerID);
					if(domainSet == null)
					{
						domainSet = new HashSet<String>();
						customerDomainMap.put(customerID, domainSet);
					}
					domainSet.add((String)resRow.get("DOMAIN_NETBIOS_NAME"));
				}

				logger.log(Level.INFO, "Going to update CG Meta Value for cg ids "+cgIds);

				UpdateQuery updateQuery = new UpdateQueryImpl("CGMetaData");
				// The version is the current time in whole seconds: milliseconds divided by 1000,
				// truncated, then cast to int.
				updateQuery.setUpdateColumn("CG_VERSION", (int) (System.currentTimeMillis()/1000));
				// This is reached only when the data object is not empty, so the IN list holds at
				// least one group id.
				updateQuery.setCriteria(new Criteria(Column.getColumn("CGMetaData", "GROUP_RESOURCE_ID"), cgIds.toArray(new Long[cgIds.size()]), QueryConstants.IN));
				DataAccess.update(updateQuery);

				logger.log(Level.INFO, "Customer domain set to regenerate.."+customerDomainMap);

				for(Map.Entry<Long, HashSet<String>> cdEntry : customerDomainMap.entrySet())
				{
					Long customerId = cdEntry.getKey();
					Set<String> domains = cdEntry.getValue();
					for(String domain : domains) 
					{
						generateCGMetaData(domain , customerId);
					}
				}
				logger.log(Level.INFO, "CG Meta Data regenerated successfully..");

			}

		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE, "Exception in regenerating the cg meta daa..",ex);
		}
	}

	/**
	 * Writes the active custom group metadata first, then the master metadata, for the same
	 * customer and domain.
	 */
	private void generateCGMetaData(String domainName ,Long customerId) throws Exception 
	{
		DCMetaDataUtil.getInstance().generateCGMetaData(customerId, domainName,"CGMetaData" , DCMetaDataUtil.CG_ACTIVE);
		DCMetaDataUtil.getInstance().generateCGMasterMetaData(customerId, domainName,"CGMetaData");
	}
	
	/**
	 * Inner joins Resource with CustomGroup, filtered on an exact group type and a category IN the
	 * given array. Selecting all columns keeps both tables' rows in the result, which the caller
	 * needs for getRow("Resource", ...).
	 */
	private DataObject getCustomGroupDO(int groupType , Integer[] groupCategory) throws DataAccessException
	{

		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Resource"));
		selectQuery.addJoin(new Join("Resource","CustomGroup",new String[] {"RESOURCE_ID"},new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
		Criteria typeCri = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), groupType, QueryConstants.EQUAL);
		typeCri = typeCri.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), groupCategory, QueryConstants.IN)); 
		selectQuery.setCriteria(typeCri);
		selectQuery.addSelectColumn(Column.getColumn(null, "*")); 
		DataObject cgDO = DataAccess.get(selectQuery); 
		return cgDO;
	}
	
	/**
	 * A failed update is only logged. The handler then stays enabled and runs again on its next
	 * trigger.
	 */
	private void disableServerStartUpHandler() throws Exception
	{
		try 
		{
			logger.log(Level.INFO,"Disabling Server Startup Handler");
			SyMUtil.updateSyMParameter("enableServerStartUp", "false");
		}
		catch (Exception e) 
		{
			logger.log(Level.WARNING,"Exception while disabling server start up handler:",e);
		}		
	}
	
	/**
	 * Returns the second-highest BUILD_NUMBER. For rows 100400, 100390 and 100229 it returns
	 * 100390. It returns 0 for an empty or one-row history, or on any error.
	 */
	private int getPreviousBuildNumber()
	{
		int prevBuildNumber=0;
		try 
		{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DCServerBuildHistory"));
			Column buildNumberColumn=new Column("DCServerBuildHistory", "BUILD_NUMBER");
			selectQuery.addSelectColumn(buildNumberColumn);
			List sortList=new ArrayList();
			SortColumn sortColumn=new SortColumn(buildNumberColumn, false);
			sortList.add(sortColumn);
			selectQuery.addSortColumns(sortList);
			DataObject dataObject=SyMUtil.getPersistence().get(selectQuery);
			if(dataObject != null && !dataObject.isEmpty())
			{
				Iterator iterator=dataObject.getRows("DCServerBuildHistory");
				// The break ends the loop after the first pass, so at most two rows are read.
				while(iterator.hasNext())
				{
					iterator.next();
					
					//rows are sorted by build number in descending order,
					//so the second row holds the build number before the current one
					if(iterator.hasNext())
					{
						Row row=(Row)iterator.next();
						prevBuildNumber=(Integer)row.get("BUILD_NUMBER");
					}
					break;
				}
			}
		} 
		catch (Exception e) 
		{
			logger.log(Level.WARNING,"Exception in method getPreviousBuildNumber: ",e);
		}
		return prevBuildNumber;
	}
	
	/**
	 * Reads every branch boundary with BOUNDARY_TYPE 2, joined to its branch office to get the
	 * customer. It rewrites each boundary as an IP range row, then regenerates the boundary XML
	 * once per affected customer. Errors are logged, and the connection is closed in the finally
	 * block.
	 */
	private void resetIPScope() throws Exception
	{
		Connection conn = null;
		try
		{
			Set<Long> set = new HashSet<Long>();
			new BranchOfficeUtil();
			logger.log(Level.INFO, "Starts resetting ip scope");
			Criteria criteria = new Criteria(Column.getColumn("BranchOfficeBoundaryInfo", "BOUNDARY_TYPE"), Integer.valueOf(2),QueryConstants.EQUAL);
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("BranchOfficeBoundaryInfo"));
			selectQuery.addSelectColumn(Column.getColumn("BranchOfficeBoundaryInfo","BOUNDARY_ID"));
			selectQuery.addSelectColumn(Column.getColumn("BranchOfficeBoundaryInfo","BRANCH_OFFICE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("BranchOfficeBoundaryInfo","SUBNET_PREFIX"));
			selectQuery.addSelectColumn(Column.getColumn("BranchOfficeBoundaryInfo","SUBNET_MASK"));
			selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails","CUSTOMER_ID"));
			selectQuery.addJoin(new Join("BranchOfficeBoundaryInfo", "BranchOfficeDetails", new String[] {
					"BRANCH_OFFICE_ID" }, new String[] { "BRANCH_OFFICE_ID" }, Join.INNER_JOIN));
			selectQuery.setCriteria(criteria);
			conn = RelationalAPI.getInstance().getConnection();
			// The DataSet is read through this open connection. The connection must stay open
			// until the loop finishes, which is why it is closed only in finally.
			DataSet ds = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
			while (ds.next()) 
			{
				String subnetPrefix = (String) ds.getValue("SUBNET_PREFIX");
				String subnetMask = (String) ds.getValue("SUBNET_MASK");
				Long boundaryID = (Long) ds.getValue("BOUNDARY_ID");
				Long customerID = (Long) ds.getValue("CUSTOMER_ID");
				checkSubnetTypeAndChangeDB(subnetPrefix, subnetMask, boundaryID, customerID);
				set.add(customerID);
			}
			// The XML is generated after all rows are written, so each customer's file includes
			// every updated range. The set ensures one generation per customer.
			for (Long customerId : set)
			{
				Boolean isXmlGenerated = BranchOfficeUtil.generateBranchBoundaryXML(customerId);
				if (isXmlGenerated)
				{
					logger.log(Level.INFO, "Xml for branch boundary is generated successfully for customer : " + customerId);
				}
			}
			logger.log(Level.INFO, "Resetting ip scope ends");
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Exception while resetting ipscope:" +e);
		}
		finally 
		{
			try 
			{
				if(conn != null)
				{
					conn.close();
				}
			} 
			catch (Exception e) 
			{
				logger.log(Level.WARNING, "Exception while closing connection", e);
			}
		}
	}
	
	/**
	 * Derives the subnet type from the mask and converts prefix and mask into start and end
	 * addresses. These are read from the STARTRANGE and ENDRANGE properties and then stored. A
	 * failure here is logged, so the caller's loop continues with the next boundary.
	 */
	private void checkSubnetTypeAndChangeDB(String subnetPrefix,String subnetMask,Long boundaryId,Long customerID) throws Exception{
		
		
		try {
			BranchOfficeUtil branchOfficeUtil = new BranchOfficeUtil();
			int subnetType=branchOfficeUtil.getSubnetType(subnetMask);
			Properties props =BranchOfficeUtil.changeSubnetToIPRange(subnetPrefix, subnetMask, subnetType);
			String startIP=(String)props.get("STARTRANGE");
			String endIP=(String)props.get("ENDRANGE");
			ServerStartUpHandler.addorupdateBranchBoudaryIPRange(boundaryId,customerID,startIP,endIP);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while checking subnet type and changing in DB:" +e);
		}
	}
	
	/**
	 * Upserts the IP range keyed on BOUNDARY_ID. With no existing row it inserts one; otherwise it
	 * overwrites the start and end on the first matching row. A null boundaryId does nothing.
	 * Errors are logged and not rethrown.
	 */
	public static void addorupdateBranchBoudaryIPRange(Long boundaryId,Long customerID,String startIPrange,String endIPrange){
		if(boundaryId!=null){
			Criteria crit = new Criteria(Column.getColumn("BranchBoundaryIPRange", "BOUNDARY_ID"), boundaryId, QueryConstants.EQUAL);
			try{
				DataObject boundaryRangeDo= SyMUtil.getPersistence().get("BranchBoundaryIPRange", crit);
				if(boundaryRangeDo.isEmpty()){
					Row row = new Row("BranchBoundaryIPRange");
					row.set("BOUNDARY_ID", boundaryId);
					row.set("IP_START_RANGE", startIPrange);
					row.set("IP_END_RANGE", endIPrange);
					boundaryRangeDo.addRow(row);
					SyMUtil.getPersistence().add(boundaryRangeDo);
					logger.log(Level.INFO, "Branch Boundary IP Range added row is " + row);
				}else{
					Row row = boundaryRangeDo.getRow("BranchBoundaryIPRange");
					row.set("IP_START_RANGE", startIPrange);
					row.set("IP_END_RANGE", endIPrange);
					boundaryRangeDo.updateRow(row);
					SyMUtil.getPersistence().update(boundaryRangeDo);
					logger.log(Level.INFO, "Branch Boundary IP Range updated row is " + row);
				}
			}catch(Exception ex)
			{
				logger.log(Level.WARNING,"Got Exception in addorupdateBranchBoudaryIPRange: ",ex);
			}
		}
	}
	
	/**
	 * Regenerates agent settings XMLs for the default customer. It reapplies the WAN HTTPS setting
	 * when the stored pre-upgrade flag is set, then deletes agentPostInstSettingsPPMDO.xml under
	 * client-data if it exists. Errors are logged.
	 */
	private void regenerateAgentSettingsXML() {
		logger.log(Level.INFO,"Entering method regenerateAgentSettingsXML");
		try {
			String XMLFile = new DCMetaDataUtil().getClientDataParentDir()+File.separator+"client-data"+File.separator+"agentPostInstSettingsPPMDO.xml";
			AgentSettingsUtil.generateAgentSettingsXMLs(CustomerInfoUtil.getInstance().getDefaultCustomer());
			String wanHttpsString = SecurityUtil.getSecurityParameter("ENABLE_WAN_HTTPS");
			String isSecuityParamsExistInPre = SyMUtil.getSyMParameter("isSecuityParamsExistInPre");
			logger.log(Level.INFO,"wanHttpsString : "+wanHttpsString+", isSecuityParamsExistInPre : "+isSecuityParamsExistInPre);
			// Boolean.valueOf is true only for "true", ignoring case. Any other flag value, or a
			// missing security parameter, skips reapplying remote office security.
			if(wanHttpsString != null && isSecuityParamsExistInPre != null && Boolean.valueOf(isSecuityParamsExistInPre)) {
				SecurityUtil.secureRemoteOffice(Boolean.valueOf(wanHttpsString), false);
			}
			if(ApiFactory.getFileAccessAPI().isFileExists(XMLFile))
			{
				ApiFactory.getFileAccessAPI().deleteFile(XMLFile);
				logger.log(Level.INFO,"Deleted agentPostInstSettingsPPMDO.xml");
			}
			logger.log(Level.INFO,"Exiting method regenerateAgentSettingsXML");
		}catch (Exception e) {
			logger.log(Level.WARNING,"Exception in method regenerateAgentSettingsXML: ",e);
		}
	}

	/**
	 * For non-MSP setups only, unhides the HTTPS alert message. It then registers a one-time
	 * schedule for EnableSecureCommunicationTask 30 days ahead, at the start of the current hour.
	 * It has no exception handling, so failures propagate to executeTask.
	 */
	public void createHttpsScheduleForExistingCustomers(){
		logger.log(Level.INFO, "########## Entering createHttpsScheduleForExistingCustomers ##########");
		Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		if(!isMSP)
		{
			logger.log(Level.INFO, "createHttpsScheduleForExistingCustomers => Customer is not MSP hence proceeding to create scheduler");
			MessageProvider.getInstance().unhideMessage("HTTPS_ENABLE_ALERT_MESSAGE");
			String workEngineId = "DesktopCentral";
			String workflowName = "EnableSecureCommunication";
			String taskName = "EnableSecureCommunicationTask";
			Date nowDay = new Date();
			String scheduledTime = new SimpleDateFormat("HH").format(nowDay);
			// Minutes and seconds are forced to zero. At 14:37 the scheduled time becomes
			// "14:00:00".
			scheduledTime = scheduledTime + ":00:00";
			Calendar c = Calendar.getInstance();
			c.setTime(nowDay);
			// Calendar.add rolls over month and year boundaries, so a run near the end of a month
			// yields a correct date in the next month.
			c.add(Calendar.DATE, 30);
			nowDay = c.getTime();
			String scheduledDate = new SimpleDateFormat("MM/dd/yyyy").format(nowDay);
			logger.log(Level.INFO, "createHttpsScheduleForExistingCustomers => Scheduler is to be executed on :"+scheduledDate+", at "+scheduledTime);
			HashMap schedulerProps = new HashMap();
			schedulerProps.put("workEngineId", workEngineId);
			schedulerProps.put("operationType", String.valueOf(7500));
			schedulerProps.put("workflowName", workflowName);
			schedulerProps.put("schedulerName", taskName);
			schedulerProps.put("taskName", taskName);
			schedulerProps.put("className","com.adventnet.sym.server.admin.task.EnableSecureCommunicationTask");
			schedulerProps.put("description", "Enabling Secure Communication for Existing Customers");
			schedulerProps.put("customerID",CustomerInfoUtil.getInstance().getDefaultCustomer());
			schedulerProps.put("owner", "DC-SYSTEM-USER");
			schedulerProps.put("schType", "Once");
			schedulerProps.put("dailyIntervalType", "Monthly");
			schedulerProps.put("time", scheduledTime);
			schedulerProps.put("date", scheduledDate);
			schedulerProps.put("skip_missed_schedule", "false");
			ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
			logger.log(Level.INFO, "createHttpsScheduleForExistingCustomers => Scheduler created successfully");
		}
		logger.log(Level.INFO, "########## Exiting createHttpsScheduleForExistingCustomers ##########");

	}
}
