/*
 * Records logon and logoff events reported for a user on a computer. updateUserLogonInfo first
 * resolves or creates resource IDs for the user and the computer, and in an AD domain outside MSP
 * mode also for the logon server. It then turns the event time into epoch milliseconds plus
 * minutes since midnight. A logon inserts a UserLogonInfo row and repoints the per-user and
 * per-computer current-logon rows and the computer's latest-user relation at it. A logoff closes
 * the newest open record for that user and computer, or inserts a logoff-only record, and stores
 * that record ID per user.
 */
package com.adventnet.sym.server.userlogon;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.activedir.ADDataUpdator;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.resource.ResourceDataPopulator;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton entry point: callers get it through getInstance and call updateUserLogonInfo once per
 * reported event.
 */
public class UserLogonInfoUpdator
{	

	/**
	 * Shared instance, created lazily on the first getInstance call.
	 */
	private static UserLogonInfoUpdator logonUpdator = null;
	
	private Logger logger =  Logger.getLogger("UserLogonTrackerLogger");
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private UserLogonInfoUpdator()
	{
		
	}
	
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static UserLogonInfoUpdator getInstance()
	{
		if(logonUpdator == null)
		{
			logonUpdator = new UserLogonInfoUpdator();
		}
		return logonUpdator;
	}
	
	/**
	 * Handles one logon or logoff event described by userLogonProps. Any exception, including a
	 * missing APPLY_TYPE, is logged and rethrown as SyMException with code 1001.
	 */
	public void updateUserLogonInfo(Properties userLogonProps) throws SyMException 
	{
		try
		{
			logger.log(Level.INFO, "Entered UserLogonInfoUpdator.updateUserLogonInfo");
			
			// Resource resolution runs first, so the resource rows it adds or updates stay written
			// even if a later step fails.
			Properties resourceIDProp = addOrUpdateUserComputerResource(userLogonProps);
						
			String execution = (String)userLogonProps.get("APPLY_TYPE");
			String executionTimeStr = (String)userLogonProps.get("AGENT_TIME");
			String customerIDStr = (String)userLogonProps.get("CUSTOMER_ID");
			
			Long customerID = null;
			
			Long executionTime = null;
			// executionTime is parsed only from EXECUTIONTIME, and that key is read only when
			// AGENT_TIME is absent or empty. Otherwise executionTime stays null and getTimeProp
			// uses the server clock. A non-numeric EXECUTIONTIME throws NumberFormatException.
			if(executionTimeStr==null || executionTimeStr.equals("")){
				executionTimeStr = (String)userLogonProps.get("EXECUTIONTIME");
				executionTime = executionTimeStr == null ? null :Long.parseLong(executionTimeStr);
			}
			
			// customerID is used only to look up logon frequencies on the logon path.
			if(customerIDStr != null) {
			    customerID = Long.parseLong(customerIDStr);
			}
			
			Long userResourceID = (Long)resourceIDProp.get("USER_RESOURCE_ID");
			Long computerResourceID = (Long)resourceIDProp.get("COMPUTER_RESOURCE_ID");
			Long dcResourceId = (Long)resourceIDProp.get("DC_RESOURCE_ID");
			// IS_AD_DOMAIN is always present in the returned props; DC_RESOURCE_ID is null unless
			// the AD, non-MSP branch ran.
			Boolean isADDomain = (Boolean)resourceIDProp.get("IS_AD_DOMAIN");
			
			
			if(dcResourceId != null)
			{
				resourceIDProp.put("DC_RESOURCE_ID", dcResourceId);
			}
			
			// The stored timestamp and the minutes-since-midnight component come from one
			// Calendar, so both describe the same instant.
			Properties prop = getTimeProp(executionTime);
			Long currentTime = (Long)prop.get("CURRENT_TIME");
			Integer timeInMinutes = (Integer)prop.get("TIME_IN_MINUTES");
			
			
			// Only "logon", in any letter case, takes the logon path; every other APPLY_TYPE value
			// is handled as a logoff.
			if(execution.equalsIgnoreCase("logon")){
				logger.log(Level.INFO, "Log On Post with userResourceID: "+userResourceID+" and computerResourceID: "+computerResourceID);
				saveUserLogonDetails(userResourceID, computerResourceID, dcResourceId, currentTime, timeInMinutes, isADDomain, customerID);
			}
			else 
			{
				// The newest UserLogonInfo row for this user and computer, which may be an open
				// logon or an earlier logoff.
				Row lastUserLogonRow = getLastLogonRow(userResourceID, computerResourceID);
				Long recordID = null;
				// With no earlier record, the logoff is stored as its own row with only the logoff
				// columns set.
				if(lastUserLogonRow == null)
				{
					logger.log(Level.INFO, "Log Off Post with no previous logons present..! userResourceID: "+userResourceID+" and computerResourceID: "+computerResourceID);
					recordID = setUserLogonInfo(userResourceID, computerResourceID, dcResourceId, currentTime, timeInMinutes, isADDomain, false);
				}
				else 
				{
					recordID = saveUserLogoffDetails(userResourceID, computerResourceID, lastUserLogonRow, currentTime, timeInMinutes, dcResourceId, isADDomain);
				}
				// Whichever record received the logoff, existing or newly inserted, becomes the
				// user's last-logoff record.
				addOrUpdateUserLastLogoffRecordInfo(userResourceID, recordID);
			}
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, "Exception in updating UserLogon Info", e);
			throw new SyMException(1001, e);
		}
	}

	/**
	 * Keeps one UserLastLogoffRecordInfo row per user: it is inserted on the first logoff, and
	 * later calls only rewrite its RECORD_ID.
	 */
	private void addOrUpdateUserLastLogoffRecordInfo(Long userResourceID, Long recordID) throws Exception 
	{
		Row lastLogOffRecordRow = DBUtil.getRowFromDB("UserLastLogoffRecordInfo", "USER_RESOURCE_ID", userResourceID);
		DataObject lastLogOffRecordDO = SyMUtil.getPersistence().constructDataObject();
		
		if(lastLogOffRecordRow == null)
		{
			lastLogOffRecordRow = new Row("UserLastLogoffRecordInfo");
			lastLogOffRecordRow.set("USER_RESOURCE_ID", userResourceID);
			lastLogOffRecordRow.set("RECORD_ID", recordID);
			lastLogOffRecordDO.addRow(lastLogOffRecordRow);
			SyMUtil.getPersistence().add(lastLogOffRecordDO);
		}
		else
		{
			UpdateQuery updateQuery = new UpdateQueryImpl("UserLastLogoffRecordInfo");
			updateQuery.setCriteria(new Criteria(new Column("UserLastLogoffRecordInfo","USER_RESOURCE_ID"),userResourceID,QueryConstants.EQUAL));
			updateQuery.setUpdateColumn("RECORD_ID", recordID);
			SyMUtil.getPersistence().update(updateQuery);
		}
	}

	/**
	 * The order matters: the new record's generated RECORD_ID must exist before the current-logon
	 * rows can point at it.
	 */
	private void saveUserLogonDetails(Long userResourceID,
			Long computerResourceID, Long dcResourceID, Long currentTime,
			Integer timeInMinutes, Boolean isADDomain, Long customerID) throws Exception 
	{
		
		Long recordID = setUserLogonInfo(userResourceID, computerResourceID, dcResourceID, currentTime, timeInMinutes, isADDomain, true);
		
		// The list is read by position: index 0 is the user's frequency and index 1 the
		// computer's, each cast to Float.
		List logonFrequencies = UserLogonUtil.getInstance().getLogonFrequency(userResourceID, computerResourceID, customerID);
		
		addOrUpdateCurrentLogon(userResourceID, recordID, (Float)logonFrequencies.get(0), true);
		
		addOrUpdateCurrentLogon(computerResourceID, recordID, (Float)logonFrequencies.get(1), false);
		
		// Makes this user the computer's latest logged-on user.
		addOrUpdateLogonUserComputerRel(userResourceID, computerResourceID);
	}
	
	/**
	 * Returns USER_RESOURCE_ID, COMPUTER_RESOURCE_ID, EXECUTION_TIME and IS_AD_DOMAIN, plus
	 * DC_RESOURCE_ID when known. Because Properties rejects null values, an event with neither
	 * AGENT_TIME nor EXECUTIONTIME fails at the EXECUTION_TIME put.
	 */
	private Properties addOrUpdateUserComputerResource(
			Properties userLogonProps) throws Exception 
	{
		Properties resourceIDProps = new Properties();
		
		String userName = (String)userLogonProps.get("USERNAME");
		String computerName = (String)userLogonProps.get("NAME");
		String domainName = (String)userLogonProps.get("DOMAIN_NETBIOS_NAME");
		String userDomain = (String)userLogonProps.get("USERDOMAIN");
		String logonServer = (String)userLogonProps.get("LOGONSERVER");
		String execution = (String)userLogonProps.get("APPLY_TYPE");
		String executionTimeStr = (String)userLogonProps.get("AGENT_TIME");
		String customerIDStr = (String)userLogonProps.get("CUSTOMER_ID");
		// new Long(String) throws NumberFormatException for a null or non-numeric CUSTOMER_ID. A
		// missing customer ID therefore fails here, before updateUserLogonInfo's own null check is
		// reached.
		Long customerID = new Long(customerIDStr);
		
		Long userResourceId = null;
		Long dcResourceId = null;
		Long computerResourceId = null;
		
		// The fallback here only feeds the log line and the EXECUTION_TIME entry;
		// updateUserLogonInfo repeats it for the value it actually stores.
		if(executionTimeStr==null || executionTimeStr.equals("")){
			executionTimeStr = (String)userLogonProps.get("EXECUTIONTIME");
		}
		
		logger.log(Level.INFO, "Computer: "+computerName+"\t Domain: "+domainName+
				"\t Contact Type: "+execution+"\t Agent Time: "+executionTimeStr +
				"\t User : " + userName + "\t userDomain : " + userDomain + "\t logonServer : " + logonServer + " customerID = "+ customerID);
		
		
		boolean isADDomain = SoMHandler.getInstance().isADDomain(domainName, customerID);
		
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		
		// setUserLogonInfo checks the same condition to decide whether to write a DC relation row,
		// and it queries isMSP again.
		if(isADDomain && !isMSP)
		{
			// User and logon server are resolved with the type codes 2 and 3 under USERDOMAIN,
			// whereas the computer uses DOMAIN_NETBIOS_NAME.
			DataObject userResourceDO = ADDataUpdator.getInstance().addOrUpdateThisADResourceDetails(userName, userDomain, 2, customerID);
			DataObject logonServerDO = ADDataUpdator.getInstance().addOrUpdateThisADResourceDetails(logonServer, userDomain, 3, customerID);
			
			userResourceId = (Long)userResourceDO.getRow("ADResource").get("RESOURCE_ID");
			dcResourceId = (Long)logonServerDO.getRow("ADResource").get("RESOURCE_ID");
			
			// When the logon server's data carries no ADDomainController table, a placeholder
			// controller row is inserted for the DC resource.
			if(!logonServerDO.containsTable("ADDomainController"))
			{
				logger.log(Level.WARNING, "ADDomainController data is not available for logon server: "+logonServer+" domain name: "+userDomain+" Going to add dummy data.");
				DataObject domainControllerDO = SyMUtil.getPersistence().constructDataObject();
				Row adDomainControllerRow = createDummyDCRow(dcResourceId);
				domainControllerDO.addRow(adDomainControllerRow);
				SyMUtil.getPersistence().add(domainControllerDO);
			}
			
			String dnsName = null;
			String adDomainName = SoMUtil.getInstance().getADDomainName(domainName);
			// A DNS name is built only from a real AD domain name; null, empty or "--" leaves it
			// null. For example, computer PC1 in domain corp.example gives PC1.corp.example.
			if(adDomainName != null && !adDomainName.equals("") && !adDomainName.equals("--"))
			{
				dnsName = computerName + "." + adDomainName;
			}
			DataObject computerResourceDO = ADDataUpdator.getInstance().addOrUpdateADComputerDetails(computerName, dnsName, domainName, customerID);
			computerResourceId = (Long)computerResourceDO.getRow("ADResource").get("RESOURCE_ID");
		}
		else
		{
			// Outside the AD branch the user is stored under DOMAIN_NETBIOS_NAME, with the same
			// type code 2.
			Row userRow = ResourceDataPopulator.addOrUpdateResourceRow(userName, domainName, Integer.valueOf(2), customerID);
			userResourceId = (Long)userRow.get("RESOURCE_ID");
			
			// The computer is not created here: it is looked up among managed computers by name,
			// NetBIOS domain and customer, and its ID is read from the ManagedComputer row.
			Criteria computerCriteria = new Criteria(new Column("Resource","NAME"), computerName, QueryConstants.EQUAL, Boolean.FALSE);			
			computerCriteria = computerCriteria.and(new Column("Resource","DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, Boolean.FALSE);
			computerCriteria = computerCriteria.and(new Column("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL, Boolean.FALSE);
			
			DataObject computerResourceDO = ResourceDataProvider.getManagedComputerDO(computerCriteria);
			computerResourceId = (Long)computerResourceDO.getRow("ManagedComputer").get("RESOURCE_ID");			
		}
		
		
		
		resourceIDProps.put("USER_RESOURCE_ID", userResourceId);
		resourceIDProps.put("COMPUTER_RESOURCE_ID", computerResourceId);
		resourceIDProps.put("EXECUTION_TIME", executionTimeStr);
		resourceIDProps.put("IS_AD_DOMAIN", isADDomain);
		
		// The guard is needed because Properties extends Hashtable, which rejects null values;
		// only the AD branch sets dcResourceId.
		if(dcResourceId != null)
		{
			resourceIDProps.put("DC_RESOURCE_ID", dcResourceId);
		}
		
		return resourceIDProps;
	}
	
	/**
	 * Builds a placeholder controller row with "--" as OPERATION_MODE and false for every status
	 * flag.
	 */
	private Row createDummyDCRow(Long resourceId)
	{
		Row adDomainControllerRow = new Row("ADDomainController");
		adDomainControllerRow.set("RESOURCE_ID", resourceId);
		adDomainControllerRow.set("OPERATION_MODE", "--");
		adDomainControllerRow.set("IS_GC_EXISTS", new Boolean(false));
		adDomainControllerRow.set("KDC_STATUS", new Boolean(false));
		adDomainControllerRow.set("TIME_SERVICE_STATUS", new Boolean(false));
		adDomainControllerRow.set("FRS_STATUS", new Boolean(false));
		adDomainControllerRow.set("DIR_SERVICE_STATUS", new Boolean(false));
		adDomainControllerRow.set("AD_WRITE_STATUS", new Boolean(false));
		return adDomainControllerRow;
	}
	
	/**
	 * Inserts a new UserLogonInfo row and returns its RECORD_ID. isLogonPost decides whether
	 * currentTime goes into the logon columns or the logoff columns; the other pair is left unset.
	 */
	private Long setUserLogonInfo(Long userResourceId, Long computerResourceId, Long dcResourceId, Long currentTime, Integer timeInMinutes, boolean isADDomain, boolean isLogonPost) throws Exception
	{
		DataObject userLogonInfoDO 	= new WritableDataObject();
		Row userLogonInfoRow		= new Row("UserLogonInfo");
		userLogonInfoRow.set("USER_RESOURCE_ID", userResourceId);
		userLogonInfoRow.set("COMPUTER_RESOURCE_ID", computerResourceId);
		if(isLogonPost)
		{
			userLogonInfoRow.set("LOGON_TIME", currentTime);
			userLogonInfoRow.set("LOGON_TIME_COMPONENT", timeInMinutes);
		}
		else
		{
			userLogonInfoRow.set("LOGOFF_TIME", currentTime);
			userLogonInfoRow.set("LOGOFF_TIME_COMPONENT", timeInMinutes);
		}
		userLogonInfoDO.addRow(userLogonInfoRow);
		// RECORD_ID is read from the DataObject returned by add, not from the row built above.
		userLogonInfoDO  = SyMUtil.getPersistence().add(userLogonInfoDO);
		Long recordID = (Long)userLogonInfoDO.getRow("UserLogonInfo").get("RECORD_ID");
		
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		
		logger.log(Level.INFO, "isADDomain: "+isADDomain+" isMSP: "+isMSP);
		
		// Only in an AD domain outside MSP mode is the record linked to the domain controller that
		// served the logon.
		if(isADDomain && !isMSP)
		{
			logger.log(Level.INFO, "Adding domain controller information");
			DataObject userLogonRecordDCRelDO			= SyMUtil.getPersistence().constructDataObject();
			Row userLogonRecordDCRelRow 				= new Row("UserLogonRecordDCRel");
			userLogonRecordDCRelRow.set("RECORD_ID", recordID);
			userLogonRecordDCRelRow.set("DC_RESOURCE_ID", dcResourceId);
			userLogonRecordDCRelDO.addRow(userLogonRecordDCRelRow);
			
			SyMUtil.getPersistence().add(userLogonRecordDCRelDO);
			logger.log(Level.INFO, "Completed Adding domain controller information");
		}
		
		return recordID;
	}
	
	/**
	 * Converts an optional epoch-millisecond time into CURRENT_TIME and TIME_IN_MINUTES; a null
	 * argument means now.
	 */
	private Properties getTimeProp(Long executionTime)
	{
		Properties prop 		= new Properties();
		long currentTime 		= 0;
		Calendar calendar		= null;
		if(executionTime!=null)
		{
			try
			{
				currentTime = executionTime;
				// Calendar.getInstance uses the default time zone, so the minute component is the
				// server's local wall-clock time.
				calendar = Calendar.getInstance();
				calendar.setTimeInMillis(currentTime);
			}
			catch(Exception exp)
			{
				calendar = Calendar.getInstance();
				currentTime = calendar.getTimeInMillis();
			}
		}
		else
		{
			calendar = Calendar.getInstance();
			currentTime = calendar.getTimeInMillis();
		}
		// minutes elapsed since midnight
		int timeInMinutes = 0;
		timeInMinutes = calendar.get(Calendar.HOUR_OF_DAY);
		// For example, at 14:35 this gives 14*60+35 = 875. The result always lies between 0 and
		// 1439.
		timeInMinutes = 60*timeInMinutes+calendar.get(Calendar.MINUTE);
		prop.put("CURRENT_TIME", new Long(currentTime));
		prop.put("TIME_IN_MINUTES", new Integer(timeInMinutes));
		return prop;
	}
	
	/**
	 * This keeps one current-logon row per resource, in CurrentUserLogon when isUserInfo is true
	 * and in CurrentComputerLogon otherwise. It inserts when no row exists and otherwise repoints
	 * RECORD_ID and updates LOGON_FREQUENCY.
	 */
	private void addOrUpdateCurrentLogon(Long resourceID, Long recordID, Float logonFrequency, Boolean isUserInfo) throws Exception
	{
		String tableName 			= null;
		String resourceColumn		= null;
		String logonFrequencyColumn = null;
		String recordIDColumn 		= null;
		// Both tables use the same LOGON_FREQUENCY and RECORD_ID column names; only the resource
		// key column differs.
		if(isUserInfo)
		{
			tableName 				= "CurrentUserLogon";
			resourceColumn 			= "USER_RESOURCE_ID";
			logonFrequencyColumn 	= "LOGON_FREQUENCY";
			recordIDColumn 			= "RECORD_ID";
		}
		else
		{
			tableName 				= "CurrentComputerLogon";
			resourceColumn 			= "COMPUTER_RESOURCE_ID";
			logonFrequencyColumn 	= "LOGON_FREQUENCY";
			recordIDColumn 			= "RECORD_ID";
		}
		// The existing row is looked up by the resource key alone, so repeated logons overwrite
		// the same row rather than adding new ones.
		Row currentUserLogonRow 	= DBUtil.getRowFromDB(tableName, resourceColumn, resourceID);
		DataObject currentUserLogonDO = SyMUtil.getPersistence().constructDataObject();
		if(currentUserLogonRow == null)
		{
			logger.log(Level.INFO, "Creating Current Logon for tableName: "+tableName+" and recordID: "+recordID+" resourceID: "+resourceID);
			currentUserLogonRow 	= new Row(tableName);
			currentUserLogonRow.set(resourceColumn, resourceID);
			currentUserLogonRow.set(logonFrequencyColumn, logonFrequency);
			currentUserLogonRow.set(recordIDColumn, recordID);
			currentUserLogonDO.addRow(currentUserLogonRow);
			SyMUtil.getPersistence().add(currentUserLogonDO);
		}
		else
		{
			logger.log(Level.INFO, "Updating Current Logon for tableName: "+tableName+" and recordID: "+recordID+" resourceID: "+resourceID);
			// An existing row gets its RECORD_ID and LOGON_FREQUENCY updated.
			UpdateQuery updateQuery = new UpdateQueryImpl(tableName);
			updateQuery.setCriteria(new Criteria(new Column(tableName,resourceColumn),resourceID,QueryConstants.EQUAL));
			updateQuery.setUpdateColumn(recordIDColumn, recordID);
			updateQuery.setUpdateColumn(logonFrequencyColumn, logonFrequency);
			SyMUtil.getPersistence().update(updateQuery);
		}
	}
	
	/**
	 * Keeps one LogonUserComputerRel row per computer holding the user of the most recent logon;
	 * the previous user is overwritten, not kept.
	 */
	private void addOrUpdateLogonUserComputerRel(Long userResourceID, Long computerResourceID) throws Exception
	{
		logger.log(Level.INFO, "Computer Resource ID : "+computerResourceID+" User Resource ID: "+userResourceID);
		Row computerLatestLoggedUserRow 	= DBUtil.getRowFromDB("LogonUserComputerRel", "COMPUTER_RESOURCE_ID", computerResourceID);
		DataObject computerUserRelDO = SyMUtil.getPersistence().constructDataObject();
		if(computerLatestLoggedUserRow == null)
		{
			computerLatestLoggedUserRow 	= new Row("LogonUserComputerRel");
			computerLatestLoggedUserRow.set("COMPUTER_RESOURCE_ID", computerResourceID);
			computerLatestLoggedUserRow.set("USER_RESOURCE_ID", userResourceID);
			computerUserRelDO.addRow(computerLatestLoggedUserRow);
			SyMUtil.getPersistence().add(computerUserRelDO);
		}
		else
		{
			UpdateQuery updateQuery = new UpdateQueryImpl("LogonUserComputerRel");
			updateQuery.setCriteria(new Criteria(new Column("LogonUserComputerRel","COMPUTER_RESOURCE_ID"),computerResourceID,QueryConstants.EQUAL));
			updateQuery.setUpdateColumn("USER_RESOURCE_ID", userResourceID);
			SyMUtil.getPersistence().update(updateQuery);
		}
	}
	
	/**
	 * Closes the record found by getLastLogonRow after reading it again by user, computer and
	 * RECORD_ID. Returns that record's ID, or the ID of a new logoff-only record when the row is
	 * gone or already closed.
	 */
	private Long saveUserLogoffDetails(Long userResourceID, Long computerResourceID, Row lastUserLogonRow, Long currentTime, Integer timeInMinutes, Long dcResourceId, Boolean isADDomain) throws Exception
	{
		Long recordID 					= (Long)lastUserLogonRow.get("RECORD_ID");
		logger.log(Level.INFO, "Log Off Post with previous logons present..! userResourceID: "+userResourceID+" and computerResourceID: "+computerResourceID+" and recordID: "+recordID);
		Criteria userResourceCriteria 		= new Criteria(new Column("UserLogonInfo", "USER_RESOURCE_ID"), userResourceID,QueryConstants.EQUAL);
		Criteria computerResourceCriteria 	= new Criteria(new Column("UserLogonInfo", "COMPUTER_RESOURCE_ID"), computerResourceID,QueryConstants.EQUAL);
		Criteria recordIDCriteria 			= new Criteria(new Column("UserLogonInfo", "RECORD_ID"), recordID, QueryConstants.EQUAL);
		
		DataObject userLogonInfoDO 			= SyMUtil.getPersistence().get("UserLogonInfo", userResourceCriteria.and(computerResourceCriteria.and(recordIDCriteria)));
		if(userLogonInfoDO!=null && !userLogonInfoDO.isEmpty())
		{
			Row userLogonInfoRow = userLogonInfoDO.getFirstRow("UserLogonInfo");
			Long logOffTime = (Long)userLogonInfoRow.get("LOGOFF_TIME");
			// A LOGOFF_TIME of 0 marks the record as still open, so only then is the logoff
			// stamped onto the existing logon row.
			if(logOffTime == 0)
			{
				userLogonInfoRow.set("LOGOFF_TIME", currentTime);
				userLogonInfoRow.set("LOGOFF_TIME_COMPONENT", timeInMinutes);
				userLogonInfoDO.updateRow(userLogonInfoRow);
				SyMUtil.getPersistence().update(userLogonInfoDO);
			}
			else{
				// The newest record is already closed, for example after two logoff posts in a
				// row, so this logoff gets a record of its own.
				logger.log(Level.INFO, "Fail safe new Log Off Post saved1..!!! userResourceID: "+userResourceID+" and computerResourceID: "+computerResourceID);
				recordID = setUserLogonInfo(userResourceID, computerResourceID, dcResourceId, currentTime, timeInMinutes, isADDomain, false);
			}
		}
		else{
			logger.log(Level.INFO, "Fail safe new Log Off Post saved..!!! userResourceID: "+userResourceID+" and computerResourceID: "+computerResourceID);
			recordID = setUserLogonInfo(userResourceID, computerResourceID, dcResourceId, currentTime, timeInMinutes, isADDomain, false);
		}
		return recordID;
	}
	
	/**
	 * Returns the UserLogonInfo row with the largest RECORD_ID for this user and computer, or null
	 * when none exists.
	 */
	private Row getLastLogonRow(Long userResourceID, Long computerResourceID) throws Exception {
		SelectQuery userLogonInfo = new SelectQueryImpl(Table.getTable("UserLogonInfo"));
		Row lastLogonRow		  = null;
		Criteria userCriteria = new Criteria(new Column("UserLogonInfo", "USER_RESOURCE_ID"), userResourceID,QueryConstants.EQUAL);
		Criteria computerCriteria = new Criteria(new Column("UserLogonInfo", "COMPUTER_RESOURCE_ID"), computerResourceID,QueryConstants.EQUAL);
		// Sorting RECORD_ID descending makes the first row returned the newest record.
		SortColumn recordSort = new SortColumn("UserLogonInfo", "RECORD_ID", false);
		
		userLogonInfo.addSelectColumn(new Column(null,"*"));
		userLogonInfo.setCriteria(userCriteria.and(computerCriteria));
		userLogonInfo.addSortColumn(recordSort);
		
		DataObject userLogonDO = SyMUtil.getPersistence().get(userLogonInfo);
		if(userLogonDO!=null && !userLogonDO.isEmpty())
		{
			lastLogonRow=userLogonDO.getFirstRow("UserLogonInfo");
		}
		return lastLogonRow;
	}

}
