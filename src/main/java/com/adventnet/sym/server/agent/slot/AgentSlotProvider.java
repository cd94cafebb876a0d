/*
 * Hands out per-computer contact offsets inside a repeating refresh cycle. It keeps per-minute and
 * per-second client counts in database tables and picks the minute with the lowest count, then the
 * lowest-count second inside that minute. Settings live in one AgentSlotInfoApplied row, which is
 * seeded from AgentSlotInfoDefault and cached in fields by setAppliedValuesToInstanceVariables.
 * Each settings change rebuilds slots where needed and rewrites an XML file and a metadata
 * version. getInstance must run first because it sets the logger and loads those fields;
 * allocation through getRefreshOfset and cleanup through refreshTheSlots share one monitor.
 * ResourceToSecondSlot maps each resource to its current second slot, so reallocation and expiry
 * can give counts back.
 */
package com.adventnet.sym.server.agent.slot;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.sql.SQLProvider;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Allocate the slots (seconds part of a minute) to the managed computers in average time distribution approach.
 * 
 * A refresh interval is divided into minutes, and every minute is divided into a set of seconds.
 * Every second refers to a slot.
 * Example:
 * 
 * For 15 minutes refresh interval and 60 seconds slot division, approach will be like this
 * 
 * Minute 1 -> slot ids 1 to 60
 * Minute 2 -> slot ids 61 to 120
 * Minute 3 -> slot ids 121 to 180
 * ...
 * Minute 15 -> slot ids 841 to 900
 * 
 * The slot tables are as follows:
 * 
 * > MinuteSlot
 *  MINUTE_SLOT_ID Primary key ( Unique )
 *  CLIENT_COUNT - Tells, how many computers are allocated in the particular minute slot. 
 * 
 * > SecondSlot 
 *  SECOND_SLOT_ID Primary key ( Unique )
 *  MINUTE_SLOT_ID - The minute slot this second slot belongs to.
 *  CLIENT_COUNT - Tells, how many computers are allocated in the particular second slot. 
 * 
 * Each resource has only one entry in the ResourceToSecondSlot table.
 */
public class AgentSlotProvider {

	/**
	 * Key under which generateMetaDataWithAgentSlotModifiedVersion stores the last-modified time,
	 * in seconds, among the metadata parameters.
	 */
	public static final String AGENT_REFRESH_POLICY_VERSION = "AGENT_SLOT_LAST_MOD_TIME";
	/**
	 * File name written into the client data directory by generateAgentSlotInfoXML and registered
	 * as the repository file for every customer.
	 */
	public static final String AGENT_SLOT_INFO_XML_FILE_NAME = "agent-slot-info.xml";
	
	/**
	 * Number of minute slots, equal to the refresh interval in minutes. The 90 here is used only
	 * until an applied row is loaded, after which the field holds REFRESH_INTERVAL.
	 */
	private int minuteSlotCount = 90;
	/**
	 * Seconds per minute slot. It is never reassigned in this class, so every minute gets 60
	 * second slots and slot ids run from 1 to minuteSlotCount × 60.
	 */
	private static int secondSlotCount = 60;
	/**
	 * Minutes a mapping may go without agent contact, beyond one refresh cycle, before
	 * clearOldClientSlots deletes it. It is static, so loading an applied row on any instance
	 * changes it for all instances.
	 */
	private static int slotExpiryInterval = 4320; // 3 days, in minutes
	
	/**
	 * Length of one refresh cycle; with the defaults it is 90 × 60 × 1000 = 5,400,000 ms. It is
	 * recomputed whenever the applied row is loaded, so it tracks minuteSlotCount.
	 */
	private long policyIntervalInMS = minuteSlotCount * secondSlotCount * 1000; // Based on the policy interval, it varied for different system. 
	
	/**
	 * Epoch milliseconds from which cycles are counted, so cycle boundaries fall at
	 * policyStartTime + k × policyIntervalInMS. It stays -1 until an applied row is read.
	 */
	private long policyStartTime = -1; // This value will be auto generated and updated
	
	private static String sourceClass = AgentSlotProvider.class.getSimpleName(); // Only for logging purpose !
	/**
	 * Set only at the end of initialize; getInstance uses it to decide whether to retry
	 * initialization or return null.
	 */
	private static boolean isInitialized = false;
	/**
	 * Cached provider for the non-SAS path; the SAS path replaces it with a fresh instance on
	 * every getInstance call.
	 */
	private static AgentSlotProvider slotProvider = null;
	/**
	 * Assigned in the constructor, so it is null until the first instance exists; every method
	 * logs through it.
	 */
	private static Logger logger = null;
	/**
	 * Shared monitor for changes to the slot tables. getRefreshOfset holds it for allocation and
	 * refreshTheSlots holds it for expiry and recount, so within one JVM these never interleave.
	 * Being static, it guards across instances too.
	 */
	private static final Integer SLOT_TABLES_LOCK = new Integer( 1 );
	
	/**
	 * Repository name under which the XML file is registered for all customers.
	 */
	public static final String REPOSITORY_NAME = "agent-slot-info";
	
	/**
	 * Private, so instances come only from getInstance; it also sets the static logger that every
	 * other method uses.
	 */
	private AgentSlotProvider()
	{
		String sourceMethod = "AgentSlotProvider";
		logger = Logger.getLogger("AgentSlotLogger");
		SyMLogger.info(logger, sourceClass, sourceMethod, "Creating instance...");
	}
	
	/**
	 * Static and synchronized, so concurrent first callers are serialized and only one of them
	 * runs initialize on the non-SAS path.
	 */
	public static synchronized AgentSlotProvider getInstance()
	{
		String sourceMethod = "getInstance";
		// In the SAS branch a new provider is built on every call. A shared cache flag, not the
		// static isInitialized alone, decides whether the full table setup in initialize runs or
		// only the applied settings are read from the database.
		if(CustomerInfoUtil.isSAS)
		{
			 slotProvider = new AgentSlotProvider();
			 Boolean isOrgSlotInitialized = (Boolean) ApiFactoryProvider.getCacheAccessAPI().getCache("AGENT_SLOT_INITIALIZED", 2);
			 if(isOrgSlotInitialized == null || !isOrgSlotInitialized)
			 {
				slotProvider.initialize();
				// The flag is cached only after a successful initialize, so a failed attempt is
				// retried by the next caller.
				if(isInitialized)
				{
				 ApiFactoryProvider.getCacheAccessAPI().putCache("AGENT_SLOT_INITIALIZED", true , 2);
				}
			 }
			 else
			 {
				try
				{
					// Passing null makes the method read AgentSlotInfoApplied itself. A failure
					// here is only logged, leaving the new instance with its field defaults.
					slotProvider.setAppliedValuesToInstanceVariables(null);
				}
				catch(Exception ex)
				{
					SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while loading the applied slot settings", ex);
				}
			 }
		}
		else
		{
			// A missing or not yet initialized provider is created and initialized here; being
			// synchronized, later callers wait on this method.
			if(slotProvider == null || !isInitialized)
			{
				if(slotProvider == null)
				{
					slotProvider = new AgentSlotProvider();
				}
				slotProvider.initialize();
				// Returning null reports the failure to the caller. slotProvider is kept, and the
				// next call runs initialize again on the same object.
				if(!isInitialized)
				{
					return null;
				}
			}
		}
		return slotProvider;
	}
	
	/**
	 * Has three outcomes. An existing applied row is only loaded into the fields. A missing
	 * default row leaves the field defaults and creates slots only if none exist. Otherwise the
	 * default row is copied into AgentSlotInfoApplied, stamped with the current time, and slots,
	 * XML and metadata are all rebuilt. The early returns still pass through finally, so the first
	 * two paths count as successful.
	 */
	private void initialize()
	{
		String sourceMethod = "initialize";
		SyMLogger.info(logger, sourceClass, sourceMethod, "initialize invoked...");
		
		boolean errorOccurred = false;

		long currentTime = System.currentTimeMillis();
		
		try
		{
			// When AgentSlotInfoApplied is empty:
			// 1) Add the default settings from AgentSlotInfoDefault into AgentSlotInfoApplied
			// Retrieve the values from it and keep them in an instance variable
			// Generate the MinuteSlot & SecondSlot allocation
			// Generate the agent-slot-info.xml with the default values

			String slotInfoAppliedTblName = "AgentSlotInfoApplied";

			// A null criteria fetches the whole table, but only its first row is used, so the
			// table is treated as a single settings row.
			DataObject appliedDO = SyMUtil.getPersistence().get(slotInfoAppliedTblName, (Criteria)null);

			Row appliedRow = null;
			if(!appliedDO.isEmpty())
			{
				appliedRow = appliedDO.getRow(slotInfoAppliedTblName);
				SyMLogger.info(logger, sourceClass, sourceMethod, "AgentSlotInfoApplied - table is already populated. No action is required to perform. appliedRow: " + appliedRow);
				
				// Since we already have values in the AgentSlotInfoApplied, we need set the values to instance vars
				setAppliedValuesToInstanceVariables(appliedRow);
				
				// Do not proceed with below steps !!!				
				return;
			}
			// Below part will be executed only in case of empty AgentSlotInfoApplied
			
			SyMLogger.info(logger, sourceClass, sourceMethod, "AgentSlotInfoApplied - table is empty. Going to add the values from default settings.");
			String slotInfoDefaultTblName = "AgentSlotInfoDefault";
			DataObject defaultDO = SyMUtil.getPersistence().get(slotInfoDefaultTblName, (Criteria)null);
			if(defaultDO.isEmpty())
			{
				// Let the system stick with the instance variable default values ...
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Default values are not present. Stick with old values. May result in unexpected behavior in agent slot allocation...");
				
				// Reads the applied table again; since it was just found empty, this normally logs
				// a warning and the fields keep their defaults.
				setAppliedValuesToInstanceVariables(null);
				
				// true keeps any existing slot rows and creates 90 × 60 slots from the defaults
				// only when MinuteSlot is empty.
				generateSlots(true);
				
				SyMLogger.info(logger, sourceClass, sourceMethod, "Going to return from initialize() as the default values is empty.");
				
				// Do not proceed with below steps !!!
				return;
			}

			// The default values retrieved from DB...
			// Now, update the AgentSlotInfoApplied and generate the slots & xml
			Row defaultRow = defaultDO.getRow(slotInfoDefaultTblName);
			SyMLogger.info(logger, sourceClass, sourceMethod, "Row " + slotInfoDefaultTblName + " retrieved from DB is: " + defaultRow);

			appliedRow = new Row(slotInfoAppliedTblName);
			appliedRow.set("REFRESH_INTERVAL",			defaultRow.get("REFRESH_INTERVAL"));
			appliedRow.set("SLOT_EXPIRY_INTERVAL",		defaultRow.get("SLOT_EXPIRY_INTERVAL"));
			// POLICY_START_TIME is stored in milliseconds while the two times below are in
			// seconds; getNextPolicyStartTime and getRefreshOfset rely on the millisecond value.
			appliedRow.set("POLICY_START_TIME",			new Long( currentTime ));
			appliedRow.set("LAST_POLICY_RESET_TIME",	new Long( currentTime / 1000 ));
			appliedRow.set("AGENT_SLOT_LAST_MOD_TIME",	new Long( currentTime / 1000 ));

			appliedDO.addRow(appliedRow);
			// The row is persisted before slots and XML are produced. If those steps then throw,
			// the row stays, and a later initialize takes the early-return path and only loads it.
			SyMUtil.getPersistence().add(appliedDO);
			
			// Now, properly update the instance variables based on appliedRow
			setAppliedValuesToInstanceVariables(appliedRow);
			
			// Generate the slots & xml ...
			generateSlots(false);
			// Runs after the full slot rebuild, where false discards any earlier slot rows; the
			// XML carries the four applied values.
			generateAgentSlotInfoXML(appliedRow);
			
			// Finally, update the Metadata with one for agent-slot-info.xml
			generateMetaDataWithAgentSlotModifiedVersion(currentTime / 1000);
		} catch(Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while initializing the AgentSlotProvider", ex);
			errorOccurred = true;
		} finally {
			// errorOccurred is set only in the catch, so isInitialized is true after any normal or
			// early return and false after an exception.
			isInitialized = !errorOccurred;
		}
	}
	
	/**
	 * Applies new settings from a Hashtable keyed by the applied column names. Absent keys fall
	 * back to the current field values, so a hash holding only SLOT_EXPIRY_INTERVAL keeps the
	 * refresh interval. The interval values must be Integer and AGENT_SLOT_LAST_MOD_TIME must be
	 * Long, or the casts throw; any exception is logged and rethrown.
	 */
	public void updateAgentSlotPolicySettings(Hashtable aspsHash) throws Exception
	{
		String sourceMethod = "updateAgentSlotPolicySettings";
		SyMLogger.info(logger, sourceClass, sourceMethod, "Invoked with values: " + aspsHash);

		try
		{
			// Starts as true, so slots are rebuilt only when a new row is created or the refresh
			// interval changes.
			boolean generateSlotsOnlyIfEmpty = true;
			long currentTime = System.currentTimeMillis();
			
			if(aspsHash == null)
			{
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Input argument is null. Returning from here.");
				return;
			}

			Integer refreshInterval = (Integer) aspsHash.get("REFRESH_INTERVAL");
			if(refreshInterval == null)
				refreshInterval = new Integer(minuteSlotCount);
			
			Integer expiryInterval = (Integer) aspsHash.get("SLOT_EXPIRY_INTERVAL");
			if(expiryInterval == null)
				expiryInterval = new Integer(slotExpiryInterval);
			
			Long lastModTime = (Long) aspsHash.get("AGENT_SLOT_LAST_MOD_TIME");
			// Seconds, matching the unit that initialize stores.
			if(lastModTime == null)
				lastModTime = new Long( currentTime / 1000 );

			String slotInfoAppliedTblName = "AgentSlotInfoApplied";

			DataObject appliedDO = SyMUtil.getPersistence().get(slotInfoAppliedTblName, (Criteria)null);
			
			Row appliedRow = null;
			// With no applied row yet, POLICY_START_TIME is stamped now and LAST_POLICY_RESET_TIME
			// takes the same value as the last-modified time.
			if(appliedDO.isEmpty())
			{
				SyMLogger.info(logger, sourceClass, sourceMethod, "AgentSlotInfoApplied - table is empty. Going to add the values from default settings.");

				appliedRow = new Row(slotInfoAppliedTblName);
				appliedRow.set("REFRESH_INTERVAL", refreshInterval);
				appliedRow.set("SLOT_EXPIRY_INTERVAL", expiryInterval);
				appliedRow.set("POLICY_START_TIME", new Long( currentTime ));
				appliedRow.set("LAST_POLICY_RESET_TIME", lastModTime);
				appliedRow.set("AGENT_SLOT_LAST_MOD_TIME", lastModTime);
				
				appliedDO.addRow(appliedRow);
				SyMUtil.getPersistence().add(appliedDO);
				
				// We have added a brand new row for sure. So, not required to generate slots conditionally.
				generateSlotsOnlyIfEmpty = false;
			}
			else
			{
				SyMLogger.info(logger, sourceClass, sourceMethod, "AgentSlotInfoApplied - table is not empty. Going to update the values from default settings.");
				appliedRow = appliedDO.getRow(slotInfoAppliedTblName);
				
				// Now, check out which are all properties changed and determine if generation of slots is required or not
				int newRefreshInterval = refreshInterval.intValue();
				int newSlotExpInterval = expiryInterval.intValue();
				
				int appliedRefreshInterval = ((Integer) appliedRow.get("REFRESH_INTERVAL")).intValue();
				int appliedSlotExpInterval = ((Integer) appliedRow.get("SLOT_EXPIRY_INTERVAL")).intValue();
				
				// Example: applied 90, new 60. REFRESH_INTERVAL becomes 60, the reset time is
				// stamped, and generateSlots(false) later drops the 90 × 60 slots for 60 × 60 =
				// 3600 new ones. POLICY_START_TIME is left unchanged, so cycle boundaries are
				// still counted from the original start, now using the new length.
				if(newRefreshInterval != appliedRefreshInterval)
				{
					// Update only when they are different
					appliedRow.set("REFRESH_INTERVAL",				new Integer(newRefreshInterval));
					appliedRow.set("LAST_POLICY_RESET_TIME",		new Long( currentTime / 1000 ));
					
					// Slots has to be generated only if refresh interval is different
					generateSlotsOnlyIfEmpty = false;
				}
				
				// A change to expiry alone is stored without rebuilding slots, because
				// generateSlots sizes the tables only from minuteSlotCount and secondSlotCount.
				if(newSlotExpInterval != appliedSlotExpInterval)
				{
					// Update only when they are different
					appliedRow.set("SLOT_EXPIRY_INTERVAL",			new Integer(newSlotExpInterval));
				}
				
				// But, last mod time has to be updated compulsarily (irrespective of anything)
				appliedRow.set("AGENT_SLOT_LAST_MOD_TIME",			lastModTime);
				
				// When a row already existed it is always updated, even if nothing else changed,
				// because the last-modified time is always rewritten.
				appliedDO.updateRow(appliedRow);
				SyMUtil.getPersistence().update(appliedDO);
			}
			
			// The fields are refreshed before generateSlots because it reads minuteSlotCount to
			// size the new tables.
			setAppliedValuesToInstanceVariables(appliedRow);
			
			// With true and existing MinuteSlot rows this does nothing, keeping the current
			// allocations.
			generateSlots(generateSlotsOnlyIfEmpty);
			
			generateAgentSlotInfoXML(appliedRow);

			// The metadata version is the same seconds value stored in AGENT_SLOT_LAST_MOD_TIME.
			generateMetaDataWithAgentSlotModifiedVersion(lastModTime);
		}
		catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating the table AgentSlotInfoApplied. Values received for update: " + aspsHash, ex);
			 throw ex;
		}
	}	
	
	/**
	 * Returns the AgentSlot settings last modified time. 
	 * @return Long return the last modified time
	 */
	public Long getAgentSlotSettingsLastModifiedTime()
	{
		String sourceMethod = "getAgentSlotSettingsLastModifiedTime";
		Long resultVal = null;
		try
		{
			String slotInfoAppliedTblName = "AgentSlotInfoApplied";
	
			DataObject appliedDO = SyMUtil.getPersistence().get(slotInfoAppliedTblName, (Criteria)null);
			
			if(!appliedDO.isEmpty())
			{
				Row appliedRow = appliedDO.getRow(slotInfoAppliedTblName);
				resultVal = (Long) appliedRow.get("AGENT_SLOT_LAST_MOD_TIME");
			}
		}
		catch(Exception ex)
		{
			 SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving AGENT_SLOT_LAST_MOD_TIME from table AgentSlotInfoApplied.", ex);	
		}
		// null means either that there is no applied row or that the read failed; the two cases
		// are not distinguished.
		return resultVal;
	}

	/**
	 * Builds an in-memory DataObject of four AgentParams rows, ids 1 to 4, one per applied column,
	 * and has DCMetaDataUtil write it as XML. The given row is only read, not changed. Failures
	 * are logged and rethrown, so callers stop before updating metadata.
	 */
	private void generateAgentSlotInfoXML(Row agentSlotInfoAppliedRow) throws Exception
	{
		String sourceMethod = "generateAgentSlotInfoXML";
		try
		{
			DataObject asiDO = SyMUtil.getPersistence().constructDataObject();
			Row agentParamRow1 = new Row("AgentParams");
			agentParamRow1.set("AGENT_PARAM_ID", new Integer(1) );
			agentParamRow1.set("PARAM_NAME", "REFRESH_INTERVAL" );
			agentParamRow1.set("PARAM_VALUE",  agentSlotInfoAppliedRow.get("REFRESH_INTERVAL"));
			asiDO.addRow(agentParamRow1);
			
			Row agentParamRow2 = new Row("AgentParams");
			agentParamRow2.set("AGENT_PARAM_ID", new Integer(2) );
			agentParamRow2.set("PARAM_NAME", "SLOT_EXPIRY_INTERVAL" );
			agentParamRow2.set("PARAM_VALUE",  agentSlotInfoAppliedRow.get("SLOT_EXPIRY_INTERVAL"));
			asiDO.addRow(agentParamRow2);
			
			Row agentParamRow3 = new Row("AgentParams");
			agentParamRow3.set("AGENT_PARAM_ID", new Integer(3) );
			agentParamRow3.set("PARAM_NAME", "LAST_POLICY_RESET_TIME" );
			agentParamRow3.set("PARAM_VALUE",  agentSlotInfoAppliedRow.get("LAST_POLICY_RESET_TIME"));
			asiDO.addRow(agentParamRow3);
			
			Row agentParamRow4 = new Row("AgentParams");
			agentParamRow4.set("AGENT_PARAM_ID", new Integer(4) );
			agentParamRow4.set("PARAM_NAME", "AGENT_SLOT_LAST_MOD_TIME" );
			agentParamRow4.set("PARAM_VALUE",  agentSlotInfoAppliedRow.get("AGENT_SLOT_LAST_MOD_TIME"));
			asiDO.addRow(agentParamRow4);

			// The path is the client data directory joined with agent-slot-info.xml using the
			// platform separator.
			String fileName = DCMetaDataUtil.getInstance().getClientDataDir()+File.separator + AGENT_SLOT_INFO_XML_FILE_NAME;
			DCMetaDataUtil.getInstance().generateXML(asiDO, fileName);
		}
		catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while generating xml file: " + AGENT_SLOT_INFO_XML_FILE_NAME + " using the given row: " + agentSlotInfoAppliedRow, ex);
			throw ex;
		}
	}
	
	/**
	 * Copies the applied settings into fields. Given null, it reads AgentSlotInfoApplied itself;
	 * if that table is empty too, the fields are left unchanged and a warning is logged.
	 * minuteSlotCount is per instance but slotExpiryInterval is static, so a load on one instance
	 * changes expiry for every instance.
	 */
	private void setAppliedValuesToInstanceVariables(Row appliedRow) throws Exception
	{
		String sourceMethod = "setAppliedValuesToInstanceVariables";
		SyMLogger.info(logger, sourceClass, sourceMethod, "Invoked with appliedRow: " + appliedRow);
		 		
		try
		{
			if(appliedRow == null)
			{
				String slotInfoAppliedTblName = "AgentSlotInfoApplied";
				DataObject appliedDO = SyMUtil.getPersistence().get(slotInfoAppliedTblName, (Criteria)null);
				if(!appliedDO.isEmpty())
				{
					appliedRow = appliedDO.getRow(slotInfoAppliedTblName);
				}
			}

			if(appliedRow != null)
			{
				// The casts require REFRESH_INTERVAL and SLOT_EXPIRY_INTERVAL to be Integer and
				// POLICY_START_TIME to be Long. A null column makes the unboxing throw, which is
				// logged and rethrown.
				minuteSlotCount			= ((Integer) appliedRow.get("REFRESH_INTERVAL")).intValue();   
				slotExpiryInterval		= ((Integer) appliedRow.get("SLOT_EXPIRY_INTERVAL")).intValue();   
				policyStartTime			= ((Long) appliedRow.get("POLICY_START_TIME")).longValue();
				// Recomputed here so the cycle length always follows the loaded refresh interval;
				// for example, 60 minutes gives 60 × 60 × 1000 = 3,600,000 ms.
				policyIntervalInMS	= minuteSlotCount * secondSlotCount * 1000; // Based on the policy interval, it varied for different system. 
			}
			else
			{
				// Case where the table AgentSlotInfoApplied is still empty and non-availability of AgentSlotInfoDefault table ...
				// Logged this as WARNING
				SyMLogger.warning(logger, sourceClass, sourceMethod, "Cannot update the table AgentSlotInfoApplied. appliedRow: " + appliedRow);	
			}
		}
		 catch(Exception ex)
		 {
			 SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while retrieving details from the table AgentSlotInfoApplied. appliedRow: " + appliedRow, ex);
			 throw ex;
		 }
		 finally
		 {
			// The finally block logs the field values whether loading succeeded, was skipped or
			// threw.
			SyMLogger.info(logger, sourceClass, sourceMethod, "===============================================");
			 SyMLogger.info(logger, sourceClass, sourceMethod, "REFRESH_INTERVAL     : " + minuteSlotCount);
			 SyMLogger.info(logger, sourceClass, sourceMethod, "SLOT_EXPIRY_INTERVAL : " + slotExpiryInterval);
			 SyMLogger.info(logger, sourceClass, sourceMethod, "policyStartTime      : " + policyStartTime );
			 SyMLogger.info(logger, sourceClass, sourceMethod, "policyIntervalInMS   : " + policyIntervalInMS );
			SyMLogger.info(logger, sourceClass, sourceMethod, "===============================================");	
		 }	
	}
	
	public int getMinuteSlotCount()
	{
		return this.minuteSlotCount;
	}
	
	/**
	 * Reads the static field through this, so the value is the same for every instance.
	 */
	public int getSecondSlotCount()
	{
		return this.secondSlotCount;
	}

	public int getSlotExpiryInterval()
	{
		return this.slotExpiryInterval;
	}
	
	/**
	 * Returns -1 until an applied row has been loaded.
	 */
	public long getInitialPolicyStartTime()
	{
		return this.policyStartTime;
	}
	
	/**
	 * Finds the start of the cycle after the current one by rounding the elapsed time since
	 * policyStartTime down to whole cycles. Example: start 0, interval 5,400,000, now 12,000,000.
	 * The time into the current cycle is 1,200,000, so the current cycle began at 10,800,000 and
	 * the next begins at 16,200,000.
	 */
	public long getNextPolicyStartTime()
	{
		long currTime = System.currentTimeMillis(); 
		long currRefreshCycleTime  = (currTime - policyStartTime) % policyIntervalInMS; 
		long currRefreshCycleStartTime = currTime - currRefreshCycleTime;
		long nextRefreshCycleStartTime = currRefreshCycleStartTime + policyIntervalInMS;
		
		return nextRefreshCycleStartTime;
	}

	/**
	 * In milliseconds; 5,400,000 for a 90-minute interval.
	 */
	public long getPolicyInterval()
	{
		return this.policyIntervalInMS;
	}
	
	/**
	 * Looks up the resource id for the computer, domain and customer through SoMUtil, then
	 * delegates to the resource-id overload with the time captured before the lookup. Exceptions
	 * from either step are logged with the names and rethrown.
	 */
	public long getRefreshOfset(String computerName, String domainName, Long customerId) throws Exception
	{  
		String sourceMethod = "getRefreshOfset";
		SyMLogger.info(logger, sourceClass, sourceMethod, "Invoked with computerName: " + computerName + " domainName: " + domainName + " customer id: " + customerId);

		long actualofset = -1;
		
		long currTime = System.currentTimeMillis();

		try
		{
			Long resourceId = SoMUtil.getInstance().getComputerResourceId(computerName,  domainName, customerId);
			actualofset = getRefreshOfset(resourceId,currTime);
		}catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while getting policy ofset for computerName: " + computerName + " domainName: "  + domainName, ex);
			throw ex;
		}
		
		return actualofset;
	}
	
	/**
	 * Allocates the least loaded slot and returns the delay in milliseconds from currTime to that
	 * slot's position in a cycle, kept between half a cycle and one and a half cycles. It runs
	 * entirely under SLOT_TABLES_LOCK, so a concurrent refreshTheSlots cannot reset counts between
	 * picking the slot and recording the mapping.
	 */
	public long getRefreshOfset(Long resourceId, long currTime) throws Exception
	{  
		String sourceMethod = "getRefreshOfset";
		SyMLogger.info(logger, sourceClass, sourceMethod, "Invoked with resourceId: " + resourceId + " currTime: " + currTime);
		
		// Stays -1 unless getNextFreeSlot returns a ClientSlot.
		long actualofset = -1;
		
		ClientSlot cSlot = null;
		synchronized(SLOT_TABLES_LOCK)
		{
			try
			{
				cSlot = getNextFreeSlot();
			
				if(cSlot != null)
				{
					// Position of the slot inside a cycle: the second slot id in milliseconds plus
					// the sub-second offset. Example: slot 61 with offset 400 gives 61,400 ms.
					long allocatedSecMs = (cSlot.secondSlot * 1000) + cSlot.currOfset;
					
					long passedTimeInCurrentRefreshCycle = (currTime - policyStartTime) % policyIntervalInMS;
					// Time left in the current cycle plus the slot position, which is the delay to
					// that position in the next cycle. Example: interval 5,400,000 and 1,200,000
					// ms elapsed leave 4,200,000; adding slot position 61,400 gives 4,261,400,
					// which lies between the bounds below and is returned unchanged.
					long actualAllocatedSecMS = (policyIntervalInMS - passedTimeInCurrentRefreshCycle) + allocatedSecMs;
					 
					actualofset = actualAllocatedSecMS;

					// Example: with 5,000,000 ms elapsed, 400,000 + 61,400 = 461,400, which is
					// below 2,700,000, so one cycle is added to give 5,861,400. Without this step
					// the returned delay could be as short as about one second.
					if(actualofset < policyIntervalInMS/2)
					{	  
						//There are chances of falling below 50% of the refresh interval. In that case, it is necessary to move it over to next refresh interval
						SyMLogger.info(logger, sourceClass, sourceMethod, "Computed Ofset falls below 50% of the refresh interval for resource id: " + resourceId + " actualofset: " + actualofset);
						actualofset+=policyIntervalInMS;
						SyMLogger.info(logger, sourceClass, sourceMethod, "Computed Ofset after adding the refresh interval for resource id: " + resourceId +  " actualofset: "  + actualofset);
					}
					else if(actualofset > policyIntervalInMS+(policyIntervalInMS/2))
					{
						//If the contact time falls beyond 150% of the refresh interval, get back to the current refresh interval
						SyMLogger.info(logger, sourceClass, sourceMethod, "Computed Ofset falls more than 150% of the refresh interval for resource id: " + resourceId + " actualofset: " + actualofset);
						// Example: with 0 ms elapsed and slot 5000 at offset 400, 5,400,000 +
						// 5,000,400 = 10,400,400, which is above 8,100,000, so one cycle is
						// subtracted to give 5,000,400.
						actualofset-=policyIntervalInMS;
						SyMLogger.info(logger, sourceClass, sourceMethod, "Computed Ofset after subracting the refresh interval for resource id: " + resourceId + " actualofset: " + actualofset);
					}
					else
					{
						SyMLogger.info(logger, sourceClass, sourceMethod, "Computed Ofset for resource id: " + resourceId + " actualofset: " + actualofset);
					}
					
					// The resource id is set only here, after the offset is computed, because
					// getNextFreeSlot works without any resource.
					cSlot.resourceId = resourceId.longValue();
	
					// Records the resource's mapping or moves it; for a resource that already had
					// a slot, the old slot's counts are reduced inside this call.
					updateResourceToClientSlot(cSlot);
					SyMLogger.info(logger, sourceClass, sourceMethod, "Allocated ClientSlot for resourceId: " + resourceId +  " with ClientSlot: " +  cSlot);
				}
				else
				{
					SyMLogger.info(logger, sourceClass, sourceMethod, "Unable to allocate ClientSlot for resourceId: " + resourceId);
				}
			}catch(Exception ex)
			{
				SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while getting policy ofset for resourceId: " + resourceId, ex);
				// Gives back the count raised by getNextFreeSlot. freeTheSlotAssignedForResource
				// uses the stored mapping's slot when the resource id has one, and otherwise the
				// slot passed in.
				if(cSlot != null)
				{
					SyMLogger.info(logger, sourceClass, sourceMethod, "Going to free the slot allocated ClientSlot: " + cSlot);
					freeTheSlotAssignedForResource(new Long( cSlot.resourceId), new Long( cSlot.secondSlot ));
				}
				throw ex;
			}
		}
		// Logged outside the lock, after the allocation has completed or thrown.
		SyMLogger.info(logger, sourceClass, sourceMethod, 
				 "Resource Id="+resourceId+"\tcurrentTime="+SyMUtil.getDate(currTime)+"\tallocated="+SyMUtil.getDate(currTime+actualofset)); 


		return actualofset;
	}
	
	/**
	 * Picks the minute slot with the lowest CLIENT_COUNT, then the second slot with the lowest
	 * CLIENT_COUNT inside that minute, and adds one to both counts in a single user transaction.
	 * Both queries sort ascending and keep only the first row through Range(0, 1). getRefreshOfset
	 * calls it under SLOT_TABLES_LOCK, so two allocations in one JVM never read the same counts.
	 */
	private ClientSlot getNextFreeSlot() throws Exception
	{
		String sourceMethod = "getNextFreeSlot";
		SyMLogger.info(logger, sourceClass, sourceMethod, "getNextFreeSlot() is invoked");
		ClientSlot cSlot =  new ClientSlot();
		
		try
		{
			// This will identify the minute slot having the least number of client count
			String minTblName = "MinuteSlot";
			SelectQuery minSlotQuery = new SelectQueryImpl(Table.getTable(minTblName));
			Column selCol = Column.getColumn(null, "*");
			minSlotQuery.addSelectColumn(selCol);

			minSlotQuery.addSortColumn( new SortColumn( Column.getColumn(minTblName, "CLIENT_COUNT"), true));
			Range range = new Range( 0, 1);
			minSlotQuery.setRange(range);

			DataObject minSlotDO = SyMUtil.getPersistence().get(minSlotQuery);

			Row minSlotRow   = minSlotDO.getRow(minTblName);
			
			Long minSlotId   = (Long) minSlotRow.get("MINUTE_SLOT_ID");
			
			// This will identify the second slot having the least number of client count with in the seconds range of minute slot row obtained above
			String secTblName = "SecondSlot";
			SelectQuery secSlotQuery = new SelectQueryImpl(Table.getTable(secTblName));
			selCol = Column.getColumn(null, "*");
			secSlotQuery.addSelectColumn(selCol);

			secSlotQuery.addSortColumn( new SortColumn( Column.getColumn(secTblName, "CLIENT_COUNT"), true));
			// Restricting the query to MINUTE_SLOT_ID keeps the second slot inside the chosen
			// minute, so load is spread first across minutes and then across seconds.
			Criteria secCri = new Criteria( Column.getColumn(secTblName, "MINUTE_SLOT_ID") , minSlotId, QueryConstants.EQUAL);
			secSlotQuery.setCriteria(secCri);
			range = new Range( 0, 1);
			secSlotQuery.setRange(range);

			DataObject secSlotDO = SyMUtil.getPersistence().get(secSlotQuery);

			Row secSlotRow   = secSlotDO.getRow(secTblName);
			Long secSlotId   = (Long)secSlotRow.get("SECOND_SLOT_ID");
			Integer lastOfset = (Integer) secSlotRow.get("LAST_OFSET");
			
			cSlot.minuteSlot  = minSlotId.longValue();
			cSlot.secondSlot  = secSlotId.longValue();
			cSlot.lastOfset   = lastOfset.longValue();
			// The sub-second offset advances 400 ms from the slot's LAST_OFSET and wraps at 1000.
			// Example: 700 + 400 = 1100 wraps to 100, while 300 + 400 = 700 stays as is.
			cSlot.currOfset   = (cSlot.lastOfset + 400);
			if(cSlot.currOfset >= 1000)
				cSlot.currOfset %= 1000;
			
			// Now update the no. of client count used in both minute slot & second slot.
			try
			{
				// Both increments commit or roll back together, so a failure cannot leave only one
				// of the two counts raised.
				SyMUtil.getUserTransaction().begin();

				Integer minSlotCount = (Integer) minSlotRow.get("CLIENT_COUNT");
				minSlotRow.set("CLIENT_COUNT", new Integer( minSlotCount.intValue() + 1));
				minSlotDO.updateRow(minSlotRow);
				minSlotDO = SyMUtil.getPersistence().update(minSlotDO);

				Integer secSlotCount  = (Integer)secSlotRow.get("CLIENT_COUNT");
				secSlotRow.set("CLIENT_COUNT",  new Integer( secSlotCount.intValue() + 1));
				
				secSlotDO.updateRow(secSlotRow);
				secSlotDO = SyMUtil.getPersistence().update(secSlotDO);

				SyMUtil.getUserTransaction().commit();
			}catch(Exception ex)
			{
				SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating slot values in DB. MinuteSlot Row: " + minSlotRow + " SecondSlot Row: " + secSlotRow, ex);
				// The rollback undoes whichever update had already run. The exception is rethrown,
				// so getRefreshOfset receives no slot.
				SyMUtil.getUserTransaction().rollback();
				throw ex;
			}
		}catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while getting next free slot", ex);
			throw ex;
		}
		return cSlot;
	}
	
	/**
	 * Rebuilds MinuteSlot and SecondSlot from minuteSlotCount and secondSlotCount. With
	 * generateOnlyIfEmpty true and existing minute rows it returns at once; otherwise existing
	 * slots are removed and all rows are inserted fresh with zero counts.
	 */
	private void generateSlots(boolean generateOnlyIfEmpty) throws Exception
	{
		String sourceMethod = "generateSlots";
		SyMLogger.info(logger, sourceClass, sourceMethod, "generateSlots() is invoked with generateOnlyIfEmpty=" + generateOnlyIfEmpty);
		
		try
		{
			// 1) First check, the slots entries already exists or not...
			// 2) If exists remove first... otherwise go with fresh entry

			String parentTblName = "MinuteSlot";
			int recordCount = DBUtil.getRecordCount(parentTblName, "MINUTE_SLOT_ID", null);

			if(recordCount > 0 && generateOnlyIfEmpty)	
			{
				SyMLogger.info(logger, sourceClass, sourceMethod, "Since the " + parentTblName + " record count: "  + recordCount  + " is > 0 & " + "generateOnlyIfEmpty = true, " + "no need to generate the slots now. Returning from here...");
				return;
			}
			
			// Reached with existing rows only when generateOnlyIfEmpty is false, that is, on a
			// forced rebuild.
			if(recordCount > 0)  // before populating new slots,we need to remove the old slots
			{
				SyMLogger.info(logger, sourceClass, sourceMethod, "Going to remove all the client slots...");
				removeAllClientSlots();
			}
			// OK. Now insert new entries...

			SyMLogger.info(logger, sourceClass, sourceMethod, "Going to populate the MinuteSlot and SecondSlot entries freshly...");

			// Generate the number of minute slots and its entries into minuteslot table
			DataObject mSlotDO = SyMUtil.getPersistence().constructDataObject();
			// Minute ids run from 1 to minuteSlotCount; with 90 this creates 90 rows.
			for(int min=1; min<=minuteSlotCount; min++)
			{
				Row mRow = new Row("MinuteSlot");	
				mRow.set("MINUTE_SLOT_ID",  	new Long(min));
				mRow.set("CLIENT_COUNT" , 		new Integer(0));
				mSlotDO.addRow(mRow);
			}
			
			// Generate the second slots for each of the above minutes
			DataObject sSlotDO = SyMUtil.getPersistence().constructDataObject();
			// sec keeps counting across minutes, so minute m gets second ids (m − 1) × 60 + 1 to m
			// × 60; minute 2 gets 61 to 120, and with 90 minutes the last id is 5400.
			// getRefreshOfset turns this id into a millisecond position, so the ids must stay
			// consecutive from 1.
			int sec=1;
			int totalMins = minuteSlotCount;
			for(int m=1; m<=totalMins; m++)
			{
				for(int s=1; s<=secondSlotCount; s++)
				{
					Row sRow = new Row("SecondSlot");	
					sRow.set("SECOND_SLOT_ID",  new Long(sec));
					sRow.set("MINUTE_SLOT_ID", 	new Long(m));
					sRow.set("CLIENT_COUNT", 	new Integer(0));
					sSlotDO.addRow(sRow);
					sec++;
				}
			}

			try
			{
				// Both inserts share one transaction, so a failure rolls back the minute rows and
				// the second rows together.
				SyMUtil.getUserTransaction().begin();

				SyMUtil.getPersistence().add(mSlotDO);
				SyMUtil.getPersistence().add(sSlotDO);

				SyMUtil.getUserTransaction().commit();
			}catch(Exception ex)
			{
				SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while generating slots. \nMinuteSlotDO: " + mSlotDO + "\nSecondSlotDO: " + sSlotDO, ex);
				SyMUtil.getUserTransaction().rollback();
				throw ex;
			}
		}catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while generating slots", ex);
			throw ex;
		}
	}

	/**
	 * Stores the version, in seconds, under AGENT_SLOT_LAST_MOD_TIME in the metadata and
	 * regenerates the metadata. It then registers agent-slot-info.xml as a global-data repository
	 * for every customer and regenerates the master metadata. Failures are logged and rethrown.
	 */
	private void generateMetaDataWithAgentSlotModifiedVersion(long version) throws Exception
	{
		String sourceMethod = "generateMetaDataWithAgentSlotModifiedVersion";
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "generateMetaDataWithAgentSlotModifiedVersion() is invoked with value: " + version);
		
		try
		{
			DCMetaDataUtil.getInstance().addOrUpdateMetaDataParam(AgentSlotProvider.AGENT_REFRESH_POLICY_VERSION, String.valueOf(version));
			DCMetaDataUtil.getInstance().generateMetaData();
	
			// No client data folder is used for this repository
			String clientDataFolderName = null;
			Integer dsDataReplicationType = DCMetaDataUtil.getInstance().DS_GLOBAL_DATA;
			
			DCMetaDataUtil.getInstance().addOrUpdateMasterRepositoryForAllCustomers(REPOSITORY_NAME, clientDataFolderName, AGENT_SLOT_INFO_XML_FILE_NAME, dsDataReplicationType);
			DCMetaDataUtil.getInstance().generateMasterMetaDataForAllCustomers();
		}catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating AgentSlotAllocationVersion", ex);
			throw ex;
		}
	}
	
	/**
	 * Keeps one ResourceToSecondSlot row per resource. It inserts the row on first allocation;
	 * otherwise it points the row at the new second slot, restamps ALLOCATION_TIME and reduces the
	 * old slot's counts by one. Example: a resource moving from slot 5 to slot 9 leaves slot 5 one
	 * lower and slot 9 one higher, since getNextFreeSlot already raised it. If the new slot equals
	 * the old one, the increment and decrement cancel out.
	 */
	private void updateResourceToClientSlot(ClientSlot cSlot) throws Exception
	{
		String sourceMethod = "updateResourceToClientSlot";
		SyMLogger.info(logger, sourceClass, sourceMethod, "updateResourceToClientSlot() is invoked with ClientSlot: " + cSlot);
		
		try
		{
			// 1. Check the resource id entry exists in the config table already or not
			// 2. If not exists, create the new entry
			// 3. If exists, update it with the new second slot id and reduce the client count of the old second slot

			String tblName = "ResourceToSecondSlot";
			Criteria cri = new Criteria(Column.getColumn(tblName, "RESOURCE_ID"), new Long( cSlot.resourceId ), QueryConstants.EQUAL);
			DataObject resultDO = SyMUtil.getPersistence().get(tblName, cri);
			if(resultDO.isEmpty())
			{
				Row relRow = new Row(tblName);
				relRow.set("RESOURCE_ID", 		new Long( cSlot.resourceId ));
				relRow.set("SECOND_SLOT_ID", 	new Long( cSlot.secondSlot ));

				// ALLOCATION_TIME is in epoch milliseconds, and logCurrentSlotAllotment sorts by
				// it.
				relRow.set("ALLOCATION_TIME", 	new Long( System.currentTimeMillis() ));

				resultDO.addRow(relRow);
				resultDO = SyMUtil.getPersistence().add(resultDO);
			}
			else
			{
				Row relRow      = resultDO.getRow(tblName);
				Long secSlotIdOld = (Long)relRow.get("SECOND_SLOT_ID");
				
				// Now carry on updating the second slot id in the above table
				relRow.set("SECOND_SLOT_ID", new Long( cSlot.secondSlot ));

				relRow.set("ALLOCATION_TIME", new Long( System.currentTimeMillis() ));
				resultDO.updateRow(relRow);
				resultDO = SyMUtil.getPersistence().update(resultDO);
				
				// Need to reduce the client count value for the old SECOND_SLOT_ID
				this.reduceClientCountForSlot(secSlotIdOld.longValue(), 1);
			} // ---------- End of resource Id check (existence) ---------
		
		}catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating updating ResourceToClientSlot", ex);
			throw ex;
		}
	}

	/**
	 * Deletes the resource's mapping row, if one exists, and reduces the counts of its slot by
	 * one. When a mapping exists, its SECOND_SLOT_ID replaces the secondSlotId argument; otherwise
	 * the argument is used. Errors are logged but not rethrown, so the caller's own exception is
	 * the one that propagates.
	 */
	private void freeTheSlotAssignedForResource(Long resourceId, Long secondSlotId)
	{
		String sourceMethod = "freeTheSlotAssignedForResource";
		SyMLogger.info(logger, sourceClass, sourceMethod, "freeTheSlotAssignedForResource() is invoked with resourceId: " + resourceId + "\t SecondSlotId:" + secondSlotId);
		 
		try
		{
			String tblName = "ResourceToSecondSlot";
			Criteria cri = new Criteria(Column.getColumn(tblName, "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
			DataObject resultDO = SyMUtil.getPersistence().get(tblName, cri);
			// -1 serves as a sentinel slot id, and a slot id equal to it skips the decrement.
			long sslot = -1;
			if(!resultDO.isEmpty())
			{
				Row relRow = resultDO.getRow(tblName);
				secondSlotId = (Long)relRow.get("SECOND_SLOT_ID"); 
				// Deletes by the same RESOURCE_ID criteria used for the read.
				DataAccess.delete(cri);
			}
			if(secondSlotId.longValue() != sslot)
			{
				reduceClientCountForSlot(secondSlotId.longValue(), 1);
			}
		}catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while freeing the slot assigned for the resource: " + resourceId + "\t secondslotid: " + secondSlotId, ex);
		}
	}
	
	/**
	 * Deletes the expired entries from ResourceToSecondSlot table and then recomputes
	 *  the client count in both minute & second slots.
	 * 
	 * @throws Exception
	 */
	public void refreshTheSlots() throws Exception
	{
		String sourceMethod = "refreshTheSlots";
		SyMLogger.info(logger, sourceClass, sourceMethod, "refreshTheSlots() is invoked...");
		
		try
		{
			synchronized (SLOT_TABLES_LOCK)
			{
				// Expired mappings are deleted before the recount, so the counts are rebuilt only
				// from the mappings that remain.
				clearOldClientSlots();
				updateClientCountForAllSlots();
			}
		}catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while refreshing the slots.", ex);
			throw ex;
		}
	}
	 
	/**
	 * This method should be invoked BEFORE reseting the slot count for second slots.
	 * 
	 * @throws Exception
	 */
	private void clearOldClientSlots() throws Exception
	{
		String sourceMethod = "clearOldClientSlots";
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "clearOldClientSlots() is invoked...");
		 
		try
		{
		// 60L forces long arithmetic. Example: 4320 minutes is 259,200,000 ms; adding a 5,400,000
		// ms cycle puts the cutoff 264,600,000 ms, or 73.5 hours, before now.
		long slotExpiryIntervalInMS = slotExpiryInterval * 60L * 1000;
		long policyTimeToCheck = System.currentTimeMillis() - ( policyIntervalInMS + slotExpiryIntervalInMS );
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "slotExpiryInterval = " + slotExpiryInterval  + " minutes.");
		SyMLogger.info(logger, sourceClass, sourceMethod, "Going to clear/free the slots for the computers those last contact occured before at " + policyTimeToCheck + " = " + SyMUtil.getDate(policyTimeToCheck));
		
		// The logging runs before the delete so the affected computers can still be read; it
		// swallows its own errors.
		logOldClientSlotDetails(policyTimeToCheck);
		
		String sqlString = getAgentPolicyDeleteExpiredSlotsSQL(policyTimeToCheck);
		
		RelationalAPI relapi = RelationalAPI.getInstance();
		// Runs the delete on ResourceToSecondSlot built against the cutoff; the slot counts are
		// not touched here.
		relapi.execute(sqlString);
		}catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while clearing the old slots.", ex);
			throw ex;
		}
	}

	/**
	 * Reports how many mapped resources last made contact before the cutoff, and logs each one's
	 * id, name and domain. The inner joins exclude resources that lack an AgentContact row or a
	 * mapping. It only reads and logs; exceptions are logged and ignored.
	 */
	private void logOldClientSlotDetails(long policyTimeToCheck)
	{
		String sourceMethod = "logOldClientSlotDetails";
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "logOldClientSlotDetails() is invoked...");
		 
		try
		{
			SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
			query.addJoin( new Join("Resource", "AgentContact", new String[]{"RESOURCE_ID"} , new String[]{"RESOURCE_ID"}, Join.INNER_JOIN) );
			query.addJoin( new Join("Resource", "ResourceToSecondSlot", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN) );

			Criteria crit = new Criteria(Column.getColumn("AgentContact", "LAST_CONTACT_TIME"), new Long(policyTimeToCheck), QueryConstants.LESS_THAN);
	
			query.setCriteria( crit );
			
			query.addSelectColumn(new Column(null, "*"));
			
			DataObject resultDO = SyMUtil.getPersistence().get(query);
			
			int rowCount = resultDO.size("Resource");
			SyMLogger.info(logger, sourceClass, sourceMethod, "Number of clients going to expire is " + rowCount + " for those agent last contact falls below " + SyMUtil.getDate(policyTimeToCheck));
			
			if(!resultDO.isEmpty())
			{
				SyMLogger.info(logger, sourceClass, sourceMethod, "Details of the expired clients");
				Iterator resRows = resultDO.getRows("Resource");
				while(resRows.hasNext())
				{
					Row resRow = (Row)resRows.next();
					SyMLogger.info(logger, sourceClass, sourceMethod, "Resource Id: " + resRow.get("RESOURCE_ID") + " Computer Name: " + resRow.get("NAME") + " Domain: " + resRow.get("DOMAIN_NETBIOS_NAME"));
				}				
			}
		}catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while logging the old client slot details...", ex);
		}
	}
	
	/**
	 * Deletes every MinuteSlot row through DataAccess.delete: minute ids are 1 or more, and the
	 * criteria matches every id from 0 up. Failures are rethrown, so generateSlots does not go on
	 * to insert over existing rows.
	 */
	private void removeAllClientSlots() throws Exception
	{
		String sourceMethod = "removeAllClientSlots";
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "removeAllClientSlots() is invoked...");
		
		try
		{
			Criteria cri = new Criteria( Column.getColumn("MinuteSlot", "MINUTE_SLOT_ID"), new Integer(0), QueryConstants.GREATER_EQUAL);
			
			DataAccess.delete(cri);
			
		}catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while removing all client slots.", ex);
			throw ex;
		}
	}
	
	/**
	 * Sets every second slot's count to 0 and then runs two provider SQL statements, identified by
	 * 9003 and 9004, in that order. Each statement is executed separately through RelationalAPI.
	 */
	private void updateClientCountForAllSlots() throws Exception
	{
		String sourceMethod = "updateClientCountForAllSlots";
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "updateClientCountForAllSlots() is invoked...");
		
		try
		{
			RelationalAPI relapi = RelationalAPI.getInstance();
			
			String secSlotResetToZeroSQL = getUpdateSecondsSlotSQL();
			String secSlotSQL = SQLProvider.getInstance().getSQLString(9003, null);
			String minSlotSQL = SQLProvider.getInstance().getSQLString(9004, null);
			
			relapi.execute(secSlotResetToZeroSQL);
			relapi.execute(secSlotSQL);
			relapi.execute(minSlotSQL);
			
		}catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while updating the client count for all slots.", ex);
			throw ex;
		}
	}
	
	/**
	 * Reduce the client count for already allocated second slot and correspondingly in the minute slot also
	 * 
	 * @param secondSlotId second slot id
	 * @param count the number to reduce by
	 * @throws Exception
	 */
	private void reduceClientCountForSlot(long secondSlotId, int count) throws Exception
	{
		String sourceMethod = "reduceClientCountForSlot";
		
		SyMLogger.info(logger, sourceClass, sourceMethod, "reduceClientCountForSlot() is invoked with secondSlotId: " + secondSlotId + " reduce count: " + count);
		
		try
		{
			// Reads the SecondSlot row joined with its MinuteSlot row, so both counts change in
			// one persistence update.
			SelectQuery query = new SelectQueryImpl( new Table("SecondSlot"));
			query.addJoin( new Join("SecondSlot", "MinuteSlot",new String[] {"MINUTE_SLOT_ID"}, new String[] {"MINUTE_SLOT_ID"},Join.INNER_JOIN));
			
			Criteria secCri = new Criteria(Column.getColumn("SecondSlot", "SECOND_SLOT_ID"), new Long(secondSlotId), QueryConstants.EQUAL);
			query.setCriteria(secCri);
			query.addSelectColumn(new Column(null, "*"));
			DataObject resultDO = SyMUtil.getPersistence().get(query);
	
			// An unknown slot id, such as one removed by a rebuild, is ignored.
			if(resultDO.isEmpty())
			{
				return;
			}
			
			Row secRow = resultDO.getRow("SecondSlot");
			int clientCount = ((Integer) secRow.get("CLIENT_COUNT")).intValue() - count;
			// Counts are clamped at zero, so a count of 0 reduced by 1 stays 0 rather than going
			// negative.
			clientCount = clientCount < 0 ? 0 : clientCount;
			secRow.set("CLIENT_COUNT", new Integer(clientCount));
			resultDO.updateRow(secRow);
	
			// Now the second slot is over... need to reduce the minuteslot client count
			Row minRow = resultDO.getRow("MinuteSlot");
			clientCount = ((Integer) minRow.get("CLIENT_COUNT")).intValue() - count;
			clientCount = clientCount < 0 ? 0 : clientCount;
			minRow.set("CLIENT_COUNT", new Integer(clientCount));
			resultDO.updateRow(minRow);
	
			resultDO = SyMUtil.getPersistence().update(resultDO);
			
		}catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while reducing the client count for secondslot: " + secondSlotId, ex);
			throw ex;
		}
	}

	/**
	 * Writes a plain-text report of the current settings and allocations to
	 * logs/agent-slot-allocations.txt under the installation directory. The report has a header
	 * with settings and counts, then every minute slot by id, every second slot with a count above
	 * zero, and every mapping ordered by allocation time. Any exception is only logged, so a
	 * reporting failure never reaches the caller.
	 */
	public void logCurrentSlotAllotment()
	{
		String sourceMethod = "logCurrentSlotAllotment";
		SyMLogger.info(logger, sourceClass, sourceMethod, "Start of logCurrentSlotAllotment()");
		 
		try
		{
			int minuteCount = getMinuteSlotCount();
			int secondCount = getSecondSlotCount();
			// Total number of second slots, for example 90 × 60 = 5400.
			int totalSlots  = minuteCount * secondCount;
			secondCount     = secondCount * minuteCount;
			
			int slotExpiry  = getSlotExpiryInterval();

			int mcCount         = SoMUtil.getInstance().getManagedComputersCount(null);
			// Counts through SoMUtil, with the status value 22 passed as is.
			int mcAgentCount    = SoMUtil.getInstance().getSOMTargetStatusCount(new Integer(22), null, null);
			int slotAllocCount  = DBUtil.getRecordCount("ResourceToSecondSlot", "RESOURCE_ID", null);

			String logFile = SyMUtil.getInstallationDir() + File.separator + "logs" + File.separator + "agent-slot-allocations.txt";
			StringBuffer sb = new StringBuffer(1000);
			String comments = "Log Generated At " +  new Date( System.currentTimeMillis());
			sb.append(comments);

			comments = "\n\n";
			sb.append(comments);

			comments = "========================================================================";
			sb.append(comments);

			comments = "\nREFRESH INTERVAL             : " + minuteCount + " Minutes";
			sb.append(comments);

			comments = "\nSLOT EXPIRY INTERVAL         : " + slotExpiry + " Minutes  [" + DBUtil.convertMinutesToDays(new Long( slotExpiry )) + "]";
			sb.append(comments);

			comments = "\nFIRST REFRESH START TIME     : " + policyStartTime + " Ms = " + SyMUtil.getDate(policyStartTime);
			sb.append(comments);

			comments = "\nNO. OF MANAGED COMPUTERS     : " + mcCount;
			sb.append(comments);

			comments = "\nNO. OF COMPUTERS WITH AGENTS : " + mcAgentCount;
			sb.append(comments);

			comments = "\nNO. SLOTS ALLOCATED          : " + slotAllocCount;
			sb.append(comments);

			comments = "\n========================================================================";
			sb.append(comments);

			String minSlotTblName = "MinuteSlot";
			SelectQuery minSlotQuery = new SelectQueryImpl(Table.getTable(minSlotTblName));
			Column selCol = Column.getColumn(null, "*");
			minSlotQuery.addSelectColumn(selCol);
			minSlotQuery.addSortColumn(new SortColumn(Column.getColumn(minSlotTblName, "MINUTE_SLOT_ID"), true));	
			
			DataObject minSlotDO = SyMUtil.getPersistence().get(minSlotQuery);

			if(!minSlotDO.isEmpty())
			{
				comments = "\n\n\n=====================================";
				sb.append(comments);

				comments = "\nMINUTE NO \t\t NUMBER OF CLIENTS";
				sb.append(comments);

				comments = "\n=====================================";
				sb.append(comments);
				Iterator minRows = minSlotDO.getRows(minSlotTblName);
				while(minRows.hasNext())
				{
					Row minrow   = (Row)minRows.next();
					Long minslotid = (Long)minrow.get("MINUTE_SLOT_ID");
					Integer clCnt = (Integer)minrow.get("CLIENT_COUNT");
			
					comments = "\n\t " + minslotid + "   \t\t\t\t " + clCnt;
					sb.append(comments);
				}
				comments = "\n=====================================";
				sb.append(comments);
			}
			else
			{
				comments = "\n\nMinuteSlot DO is empty. Summary log won't get generated.\n";
				sb.append(comments);
				SyMLogger.info(logger, sourceClass, sourceMethod, "MinuteSlot DO is empty. Summary log won't get generated.");	
			}

			String secTblName = "SecondSlot";
			SelectQuery secSlotQuery = new SelectQueryImpl(Table.getTable(secTblName));
			selCol = Column.getColumn(null, "*");
			secSlotQuery.addSelectColumn(selCol);
			secSlotQuery.addSortColumn(new SortColumn(Column.getColumn(secTblName, "SECOND_SLOT_ID"), true));
			
			Criteria secCri = new Criteria(Column.getColumn(secTblName, "CLIENT_COUNT"), new Integer(0) , QueryConstants.GREATER_THAN);
			secSlotQuery.setCriteria(secCri);

			DataObject secSlotDO = SyMUtil.getPersistence().get(secSlotQuery);
			// The number of rows returned is the number of second slots that hold at least one
			// client.
			int slotsOccupied = secSlotDO.size(secTblName);
			
			comments = "\n\n\nSecond Slot Summary - Total Number of Slots is " + totalSlots + "\t Number of Slots occupied is " + slotsOccupied;
			sb.append(comments);
			
			if(!secSlotDO.isEmpty())
			{
				comments = "\n\n=====================================";
				sb.append(comments);

				comments = "\nSECOND NO \t\t NUMBER OF CLIENTS";
				sb.append(comments);

				comments = "\n=====================================";
				sb.append(comments);
				Iterator secRows = secSlotDO.getRows(secTblName);
				while(secRows.hasNext())
				{
					Row srow   = (Row)secRows.next();
					Long slotid = (Long)srow.get("SECOND_SLOT_ID");
					Integer clCnt = (Integer)srow.get("CLIENT_COUNT");
			
					comments = "\n\t " + slotid + " \t\t\t\t " + clCnt;
					sb.append(comments);
				}
				comments = "\n=====================================";
				sb.append(comments);
			}
			else
			{
				comments = "\n\n\nSecondSlot DO is empty. Summary log won't get generated.\n";
				sb.append(comments);
				SyMLogger.info(logger, sourceClass, sourceMethod, "SecondSlot DO is empty. Summary log won't get generated.");	
			}

			String tblName = "ResourceToSecondSlot";
			SelectQuery slotQuery = new SelectQueryImpl(Table.getTable(tblName));
			selCol = Column.getColumn(null, "*");
			slotQuery.addSelectColumn(selCol);
			slotQuery.addSortColumn(new SortColumn(Column.getColumn(tblName, "ALLOCATION_TIME"), true));
			
			DataObject resultDO = SyMUtil.getPersistence().get(slotQuery);
			
			String allocationComments = "\n\n\nComputer with each Second Alloactions (Total number of computers: " + resultDO.size(tblName) + ")" + "\n";
			sb.append(allocationComments);
			
			if(!resultDO.isEmpty())
			{
				comments = "\n=====================================================================";
				sb.append(comments);
				comments = "\nRESOURCE ID \t\t SECOND NO \t\t\t ALLOCATED AT";
				sb.append(comments);
				comments = "\n=====================================================================";
				sb.append(comments);

				Iterator rows = resultDO.getRows(tblName);
				while(rows.hasNext())
				{
					Row row = (Row)rows.next();
					// Relies on ALLOCATION_TIME being set on every mapping, as
					// updateResourceToClientSlot always does; a null value would throw and end the
					// report.
					comments = "\n" + row.get("RESOURCE_ID") + " \t\t\t\t " + row.get("SECOND_SLOT_ID") + " \t\t\t\t " +  SyMUtil.getDate( ((Long)row.get("ALLOCATION_TIME")).longValue() );
					sb.append(comments);
				}
				comments = "\n=====================================================================";
				sb.append(comments);
			}
			else
			{
				comments = "\n\n\nResourceToSecondSlot DO is empty. Summary log won't get generated.\n";
				sb.append(comments);
				SyMLogger.info(logger, sourceClass, sourceMethod, "ResourceToSecondSlot DO is empty. Summary log won't get generated.");	
			}

			// The whole report is built in memory and written in one call at the end.
			ApiFactoryProvider.getFileAccessAPI().writeFile(logFile, sb.toString().getBytes());
			
		}catch(Exception ex)
		{
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while logging the slot allocation data", ex);
		}
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append( "minuteSlotCount=" ).append( this.minuteSlotCount ).append( ";" );
		sb.append( "secondSlotCount=" ).append( this.secondSlotCount ).append( ";" );
		sb.append( "policyStartTime=" ).append( this.policyStartTime ).append( ";" );
		sb.append( "policyIntervalInMS=" ).append( this.policyIntervalInMS );
		
		return sb.toString();
	}
	
	
	
	/**
	 * Builds, but does not run, a DELETE on ResourceToSecondSlot. Its criteria matches RESOURCE_ID
	 * against the RESOURCE_ID column of an AgentContact subquery filtered on LAST_CONTACT_TIME
	 * against policyTimeToCheck, with the operator codes 7 and 8 passed as literals.
	 * clearOldClientSlots executes the returned text.
	 */
	public String getAgentPolicyDeleteExpiredSlotsSQL(long policyTimeToCheck) throws Exception {
		try {
			
			DeleteQuery deleteQuery = new DeleteQueryImpl ("ResourceToSecondSlot");
			SelectQuery subQuery = new SelectQueryImpl (Table.getTable ("AgentContact"));
			Criteria criteriaSub = new Criteria (Column.getColumn ("AgentContact", "LAST_CONTACT_TIME"), Long.valueOf (policyTimeToCheck), 7);
			subQuery.addSelectColumn (Column.getColumn ("AgentContact", "RESOURCE_ID"));
			subQuery.setCriteria (criteriaSub);
			Criteria criteria = new Criteria (Column.getColumn ("ResourceToSecondSlot", "RESOURCE_ID"),new  DerivedColumn ("RESOURCE_ID", subQuery), 8);
			deleteQuery.setCriteria(criteria);
			String sql = RelationalAPI.getInstance().getDeleteSQL(deleteQuery);
			return sql;
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass,SyMUtil.getCurrentMethodName(),
					"Exception occurred while obtaining SQL String..", e);
			throw e;
		}
	}
	
	/**
	 * Produces an UPDATE that sets CLIENT_COUNT to 0 with no criteria, so it applies to every
	 * SecondSlot row; updateClientCountForAllSlots executes it.
	 */
	public String getUpdateSecondsSlotSQL() throws Exception {
		try {
			
			UpdateQuery updateQuery = new UpdateQueryImpl ("SecondSlot");
			updateQuery.setUpdateColumn("CLIENT_COUNT", 0);
			String sql = RelationalAPI.getInstance().getUpdateSQL(updateQuery);
			return sql;
		}catch(Exception e) {
			SyMLogger.error(logger, sourceClass,SyMUtil.getCurrentMethodName(),
					"Exception occurred while obtaining SQL String..", e);
			throw e;
		}
	}
}
