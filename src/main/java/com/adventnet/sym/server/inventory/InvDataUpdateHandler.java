/*
 * Records and drives inventory scans of managed computers through the InvClientScanStatus table.
 * setDefaultScanStatus seeds a status row for each managed computer that has none, using
 * isTableAlreadyPopulated to work out which resource IDs are missing. initiateClientsScan walks a
 * map of resource ID to scan type and writes an in-progress row through populateScanStatus. It
 * then asks RemoteResourceUtil to run the inventory executable where an agent is installed, and
 * rewrites the row as not done or failed otherwise. If RemoteResourceUtil reports a scan already
 * running, it fails the in-progress rows and stops. The other public methods read server details,
 * computer names and in-progress status rows.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * 
 * InvDataUpdateHandler.java
 * 
 * This class does
 * a) initiate inventory scans of client computers
 * b) check client scanning status
 */
public class InvDataUpdateHandler {
	
	Logger log =   Logger.getLogger("InvDataUpdateHandler");
	/**
	 * Every SyMLogger call in this class writes to this logger, tagged with sourceClass and the
	 * calling method name.
	 */
	Logger logger =   Logger.getLogger("InventoryLog");
	private static String sourceClass = "InvDataUpdateHandler";
	
	/**
	 * Inserts a row into InvClientScanStatus for each managed computer that has none yet, setting
	 * only RESOURCE_ID so the remaining columns take whatever values the table supplies by
	 * default.
	 */
	public void setDefaultScanStatus() throws SyMException , DataAccessException , Exception 
	{
		SyMLogger.debug(logger,sourceClass,"setDefaultScanStatus","Function started");
		// One DataObject gathers all the new rows so they reach the database in a single add call.
		DataObject dobj = SyMUtil.getPersistence().constructDataObject();
		List resids = isTableAlreadyPopulated();

		// Null means the managed-computer list was unavailable, and empty means every managed
		// computer already has a row; in both cases nothing is written.
		if ( resids != null && resids.size() != 0)
		{
			for(int i=0; i<resids.size(); i++)
			{
				Row row = new Row ("InvClientScanStatus");
				row.set ("RESOURCE_ID",resids.get(i));
				dobj.addRow (row);
			}
			SyMUtil.getPersistence().add(dobj);
		}
		SyMLogger.debug(logger,sourceClass,"setDefaultScanStatus","Function ended");
	}

	/**
	 * Despite its name, returns the resource IDs of managed computers that lack an
	 * InvClientScanStatus row, or null when the managed-computer list is null. It reads the whole
	 * status table, collects its IDs, then checks each managed ID against that list, so the work
	 * grows with the product of both sizes. Example: managed [5, 7, 9] and table [7] give [5, 9].
	 */
	private List isTableAlreadyPopulated() throws SyMException , DataAccessException , Exception 
	{
		SyMLogger.debug(logger,sourceClass,"isTableAlreadyPopulated","Function started");
		Table table = Table.getTable("InvClientScanStatus");
		SelectQuery query = new SelectQueryImpl(table);
		query.addSelectColumn(Column.getColumn(null, "*"));
		DataObject dobj = SyMUtil.getPersistence().get(query);
		List resids = new ArrayList();

		SoMUtil somObj = SoMUtil.getInstance();
		List somresids = somObj.getManagedComputerResourceIDs((Criteria)null);

		// With no managed-computer list there is nothing to compare, so null is returned and the
		// caller adds no rows.
		if ( somresids == null) {
			SyMLogger.warning(logger,sourceClass,"isTableAlreadyPopulated","SoM not defined yet!!");
			return null;
		}

		List invresids = new ArrayList();
		SyMLogger.debug(logger,sourceClass,"isTableAlreadyPopulated","SoM computers resids : " + somresids);

		Row row = null;
		// The full table was read above, but only RESOURCE_ID is kept from each row.
		Iterator iter = dobj.getRows("InvClientScanStatus");
		while ( iter.hasNext())
		{
			row = (Row)iter.next();
			invresids.add((Long)row.get("RESOURCE_ID"));
		}
		SyMLogger.debug(logger,sourceClass,"isTableAlreadyPopulated","InvScanStatus resids : " + invresids);

		Long somresid = null;
		Long invresid = null;
		boolean bPresent = false;

		// When either list is empty, the else branch copies every managed ID. With an empty table
		// this seeds all computers, and with no managed computers it returns an empty list.
		if ( invresids.size() > 0 && somresids.size() > 0)
		{
			for (int index = 0; index<somresids.size(); index++)
			{
				somresid = (Long)somresids.get(index);	
				bPresent = false;

				for(int i=0;i<invresids.size(); i++)
				{
					invresid=(Long)invresids.get(i);	

					// Compares with longValue because == on two Long objects compares references,
					// not numbers.
					if ( invresid.longValue() == somresid.longValue())
					{
						bPresent = true;
						break;
					}
				}
				// Only IDs absent from the table are kept, so a second run right after a
				// successful setDefaultScanStatus returns an empty list.
				if ( !bPresent )
					resids.add(somresid);
			}
		}
		else
		{
			for(int i=0;i<somresids.size(); i++)
			{
				resids.add (somresids.get(i));
			}
		}
		SyMLogger.debug(logger,sourceClass,"isTableAlreadyPopulated","Returned resids : " + resids);

		SyMLogger.debug(logger,sourceClass,"isTableAlreadyPopulated","Function started");
		return resids;
	}

	/**
	 * Initiates an inventory scan for each of the given computers and stores
	 * the status, time stamps etc into the Inventory Client Scan Status table.
	 * @param auditID - the audit ID with which inventory scan is initiated
	 * @param clientsList - the hash map of computer resource IDs and their respective scan types
	 * @return false if the list is empty, true otherwise
	 */
	public boolean initiateClientsScan(Long auditID, HashMap clientsList) throws SyMException , DataAccessException , Exception 
	{
		String sourceMethod = "initiateClientsScan";
		SyMLogger.info(logger,sourceClass,sourceMethod,"initiateClientsScan is called.");

		// An empty map returns false before any scan work is done; a null map throws a
		// NullPointerException here.
		if(clientsList.size() <= 0)
		{
			SyMLogger.warning(logger,sourceClass,sourceMethod,"List is empty. No computers present.");
			return false;
		}

		try
		{
			// Counts requests since the last pause and is reset to zero after each ten-second
			// sleep.
			int nRequestCount = 0;
			RemoteResourceUtil remoteResUtilObj =  RemoteResourceUtil.getInstance();
			Set keys = clientsList.keySet();
			Iterator keyIte = keys.iterator();

			if ( keyIte != null ) {
				
				while(keyIte.hasNext())
				{
					Long resid = (Long)keyIte.next();
					// Each map value must be an Integer. Any other type throws a
					// ClassCastException outside the per-computer try, so the outer catch logs it
					// and the remaining entries are not processed.
					int scanType = ((Integer) clientsList.get(resid)).intValue();
					// A fresh row for each computer holds the values that populateScanStatus
					// inserts or copies onto the stored row.
					Row row = new Row ("InvClientScanStatus");
					// Checked again before each computer. If RemoteResourceUtil reports a scan in
					// progress, the else branch fails all in-progress rows and leaves the loop.
					boolean isScanInProgress = remoteResUtilObj.getInventoryScanStatus();
					if ( isScanInProgress == false ) { 
						// HashMap allows a null key; such an entry is logged and skipped without
						// touching the database.
						if (resid == null) 
						{
							SyMLogger.warning(logger,sourceClass,sourceMethod,"Client computers list : " + clientsList);
							SyMLogger.warning(logger,sourceClass,sourceMethod,"Client computer in the list at index " + resid + " is null.");
							continue;
						}
						try
						{
							//deleting the existing scan error for the passed clientId
							InvDBUtil.deleteScanError(resid);
							// If demo mode do not scan actual computer
							if(ApiFactoryProvider.getDemoUtilAPI().isDemoMode()){
							    // In demo mode the computer is never contacted. An in-progress row
							    // is written, the method waits three seconds, and then the row is
							    // overwritten as a success and the audit time refreshed. The
							    // continue also skips the request counter and its pauses.
							    row.set("RESOURCE_ID",resid);
                                row.set("PROCESS_START_TIME",System.currentTimeMillis());
                                row.set("SCAN_STATUS",new Integer(1));
                                row.set("REMARKS", "dc.inventory.remark.db.scanning_inprogress");
                                // REMARKS stores the message key, while REMARKS_EN stores the
                                // English text that I18NUtil produces for it.
                                row.set("REMARKS_EN", I18NUtil.transformRemarksInEnglish("dc.inventory.remark.db.scanning_inprogress", null));
                                populateScanStatus (row);
			    			
                                // The pause leaves the in-progress state visible for a short time
                                // before it turns into success.
                                Thread.sleep(3000);
			    			
			    			
                                row.set("RESOURCE_ID",resid);
                                row.set("PROCESS_START_TIME",System.currentTimeMillis());
                                row.set("PROCESS_END_TIME",System.currentTimeMillis());
                                row.set("SCAN_STATUS",new Integer(InvStatusConstants.SCAN_SUCCESS));				    
                                row.set("REMARKS", "dc.inventory.remark.db.scanning_completed");
                                row.set("REMARKS_EN", I18NUtil.transformRemarksInEnglish("dc.inventory.remark.db.scanning_completed", null));
                                populateScanStatus (row);
                                // Stamps the current time as AUDIT_TIME on the computer's current
                                // audit, so the demo scan shows as freshly audited.
                                updateLastScanStaus(resid);
							    continue;
							}
							row.set("RESOURCE_ID",resid);
							row.set("PROCESS_START_TIME",System.currentTimeMillis());
							// -1 means the end time is not known yet. populateScanStatus keeps a
							// previously stored end time when it sees -1, but a newly inserted row
							// stores -1 itself.
							row.set("PROCESS_END_TIME",new Long(-1));
							row.set("SCAN_STATUS",new Integer(InvStatusConstants.SCAN_IN_PROGRESS));
							row.set("REMARKS", "dc.inventory.remark.db.scanning_inprogress");
							row.set("REMARKS_EN", I18NUtil.transformRemarksInEnglish("dc.inventory.remark.db.scanning_inprogress", null));

							try
							{
							    // A failure to write the in-progress row is only logged, so the
							    // scan request below is still attempted.
							    populateScanStatus (row);
							}
							catch(Exception ex)
							{
								SyMLogger.error(logger,sourceClass,sourceMethod,"Error in populating scan status for computer : "+ resid + " Exception occured is : \n", ex);
							}

							// All fine.. Proceed with scanning
							String strResponse = null;
							try
							{								
								// The executable runs only when isAgentInstalled returns true,
								// which also covers computers with no ManagedComputer row or an
								// unreadable status.
								boolean agentInstalled=isAgentInstalled(resid);
								if(agentInstalled) {
									Hashtable applicationDetailHash = new Hashtable();
									applicationDetailHash.put("RESOURCE_ID", resid);
									applicationDetailHash.put("OPERATION_TYPE", 99);
									// On success no further status is written here for this
									// computer, so its row stays in progress with end time -1.
									remoteResUtilObj.executeInventoryExe (resid, auditID, scanType);	
								}
								else
								{
									// Without an agent, the same row is rewritten as not done with
									// the current end time, keeping the start time set above.
									row.set("SCAN_STATUS", new Integer(InvStatusConstants.SCAN_NOT_DONE));
									row.set("PROCESS_END_TIME", System.currentTimeMillis());
									row.set("REMARKS","dc.common.AGENT_NOT_INSTALLED");
									row.set("REMARKS_EN", I18NUtil.transformRemarksInEnglish("dc.common.AGENT_NOT_INSTALLED", null));
									try
									{
										populateScanStatus (row);
										//update the audit to computer relation for this computer
										InvAuditPopulator.updateAuditToComputerRel(auditID, resid, new Integer(0));
										
										// Only for scan type 1 with a failed pre-scan are the
										// pre-scan parameters rewritten through
										// InventoryDataPopulator; other scan types skip this step.
										if(scanType == 1 && InvDBUtil.getInstance().isPreScanFailed(resid))
	                    				{
											 // update the pre scan params of the computer
			                                InventoryDataPopulator.updateScanParams(InventoryDataPopulator.computerName, InventoryDataPopulator.domainName,resid,1, false, 0L, 0L, true, true, false);
	                    				}
									}
									catch(Exception exp)
									{
										SyMLogger.error(logger,sourceClass,sourceMethod,"Error in populating scan status for computer : "+ resid + " Exception occured is : \n", exp);
									}
								}
							}
							catch( Exception ex )
							{
								// Any exception from the agent check or the remote call becomes a
								// failed row, with the exception message stored as the remark in
								// both remark columns.
								SyMLogger.error(logger,sourceClass,sourceMethod,"Exception occured. Scanning cannot be initiated for client : "+ resid+"\n", ex);
								strResponse = ex.getMessage();
								row.set("SCAN_STATUS",new Integer(InvStatusConstants.SCAN_FAILED));
								row.set("PROCESS_END_TIME",System.currentTimeMillis());
								row.set("REMARKS", strResponse);
								row.set("REMARKS_EN", I18NUtil.transformRemarksInEnglish(strResponse, null));

								try
								{
									populateScanStatus (row);
									//update the audit to computer relation for this computer
									InvAuditPopulator.updateAuditToComputerRel(auditID, resid, new Integer(0));
									
									if(scanType == 1 && InvDBUtil.getInstance().isPreScanFailed(resid))
                    				{
                    					// update the pre scan params of the computer
                    					InventoryDataPopulator.updateScanParams(InventoryDataPopulator.computerName, InventoryDataPopulator.domainName,resid,1, false, 0L, 0L, true, true, false);
                    				}
								}
								catch(Exception exp)
								{
									SyMLogger.error(logger,sourceClass,sourceMethod,"Error in populating scan status for computer : "+ resid + " Exception occured is : \n", exp);
								}
							}			

							/* Thread.sleep for some time after every 10 requests,
							   so that the scan requests to the agents are spread out
							   instead of all being sent at the same time.
							*/ 

							nRequestCount++;
							// Every computer that gets this far is counted, whatever its outcome.
							// After each tenth one the loop sleeps ten seconds; for example, 25
							// computers produce pauses after the 10th and the 20th.
							if (nRequestCount == 10)
							{
								Thread.sleep (10*1000);
								nRequestCount = 0;
							}



						}
						catch(Exception ex)
						{
							// An exception here abandons this computer, including its counter
							// increment, and the loop moves on to the next entry.
							SyMLogger.error(logger,sourceClass,sourceMethod,"Error while initiating scan for computer : "+ resid + "Exception ooccured is : \n", ex);
							continue;
						}
					}
					else {
					    // Every row still in progress is passed to InvUtil.updateScanStatusToFail,
					    // including rows written earlier in this same call.
					    Criteria scanStatusCriteria = new Criteria(Column.getColumn("InvClientScanStatus","SCAN_STATUS"),new Integer(InvStatusConstants.SCAN_IN_PROGRESS),QueryConstants.EQUAL);
					    InvUtil util = new InvUtil();
					    util.updateScanStatusToFail(scanStatusCriteria);
					    // break leaves the remaining entries unscanned and without new status
					    // rows.
					    break;
					}
				} //while...clientsList 
		
			} // if ...keyIte != null

			// Reached once the loop ends normally or through break, and clears the
			// scan-in-progress flag held by RemoteResourceUtil.
			remoteResUtilObj.setInvetoryScanStatus(Boolean.FALSE);
		}
		catch(Exception ex)
		{
			// Errors are logged here and the method still returns true.
			SyMLogger.error(logger,sourceClass,sourceMethod,"Exception occured." , ex);
		}
		return true;
	}

	/**
	 * Reads the computer's ManagedComputer row and returns false only when a row exists and its
	 * INSTALLATION_STATUS is not 22. A missing row, or a DataAccessException, leaves the default
	 * true.
	 */
	private boolean isAgentInstalled(Long resid) {
		boolean installed=true;
		Criteria criteria=new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), resid, QueryConstants.EQUAL);
		try {
			DataObject dobj=SyMUtil.getPersistence().get("ManagedComputer",criteria);
			if(!dobj.isEmpty()) {
				int status=(Integer)dobj.getFirstValue("ManagedComputer", "INSTALLATION_STATUS");
				// 22 is the installation status of a computer with the agent installed
				if(status!=22) {installed=false;}
			}
		} catch (DataAccessException e) {
			// treat the agent as installed when the status cannot be read
		}
		
		return installed;
	}

	/**
	 * Inserts the row when none exists for its RESOURCE_ID. Otherwise it copies status, start
	 * time, both remarks and a valid end time onto the stored row.
	 */
	private void populateScanStatus (Row row) throws SyMException , DataAccessException , Exception 
	{
		String sourceMethod = "populateScanStatus";
		SyMLogger.debug(logger,sourceClass,sourceMethod,"Function called!!");
		Table table = Table.getTable("InvClientScanStatus");

		Column col = Column.getColumn("InvClientScanStatus", "RESOURCE_ID");
		// The lookup key is the passed row's RESOURCE_ID, so the row must carry a Long value in
		// that column.
		Criteria cri = new Criteria(col, (Long)row.get("RESOURCE_ID"), QueryConstants.EQUAL);
		SyMLogger.debug(logger,sourceClass,sourceMethod,"Criteria " + cri);

		SelectQuery query = new SelectQueryImpl(table);
		query.addSelectColumn(Column.getColumn(null, "*"));
		query.setCriteria(cri);

		DataObject dobj = SyMUtil.getPersistence().get(query);
		SyMLogger.debug(logger,sourceClass,sourceMethod,"DataObject retrieved : "+dobj);

		if ( dobj.isEmpty())
		{
			// On insert the passed row is stored exactly as given, including an end time of -1.
			dobj.addRow (row); 
			synchronized(dobj){
				SyMUtil.getPersistence().add(dobj);
			}
			SyMLogger.info(logger,sourceClass,sourceMethod,"Row added to DB : "+row);
		}
		else
		{
			Row dbRow = dobj.getRow("InvClientScanStatus");
			dbRow.set("SCAN_STATUS", row.get("SCAN_STATUS"));
			dbRow.set("PROCESS_START_TIME", row.get("PROCESS_START_TIME"));
			// Example: an in-progress row with end time -1 updates the status, start time and
			// remarks but keeps the stored end time, whereas a row carrying a real millisecond
			// time overwrites it.
			Long processEndTime = (Long)row.get("PROCESS_END_TIME");

			// Before updating PROCESS_END_TIME check whether we using correct value. 
			// if we set -1 (default value) never update this...
			if ( processEndTime != null && processEndTime.longValue() != -1) 
				dbRow.set("PROCESS_END_TIME", processEndTime);

			dbRow.set("REMARKS", row.get("REMARKS"));
			dbRow.set("REMARKS_EN", row.get("REMARKS_EN"));

			dobj.updateRow (dbRow); 
			synchronized(dobj){
				SyMUtil.getPersistence().update(dobj);
			}
			SyMLogger.info(logger,sourceClass,sourceMethod,"Updated DB with row : "+dbRow);
		}
		SyMLogger.debug(logger,sourceClass,sourceMethod,"Function ended!!");
	}

	/**
	 * Joins InvAudit to InvCurrentAudit on AUDIT_ID, filters on the computer's RESOURCE_ID in
	 * InvCurrentAudit, and sets AUDIT_TIME to the current time on the InvAudit row returned. When
	 * nothing matches, it only logs a warning and changes nothing.
	 */
	private void updateLastScanStaus(Long resid) throws DataAccessException, Exception
	{
		String sourceMethod = "updateLastScanStaus";
		SyMLogger.debug(logger,sourceClass,sourceMethod,"Function called!!");

		Column col = Column.getColumn("InvCurrentAudit", "RESOURCE_ID");	    					
		Criteria crit = new Criteria(col, resid, QueryConstants.EQUAL);   

		SelectQuery query = new SelectQueryImpl(Table.getTable("InvAudit"));
		query.addJoin(new Join("InvAudit", "InvCurrentAudit", new String[] { "AUDIT_ID" }, new String[] { "AUDIT_ID" }, Join.INNER_JOIN));
		query.addSelectColumn(Column.getColumn(null, "*"));
		query.setCriteria(crit);

		DataObject dobj = SyMUtil.getPersistence().get(query);
		SyMLogger.debug(logger,sourceClass,sourceMethod,"DataObject retrieved : "+dobj);

		if(!dobj.isEmpty())
		{
			Row dbRow = dobj.getRow("InvAudit");
			dbRow.set("AUDIT_TIME", System.currentTimeMillis());
			SyMLogger.debug(logger,sourceClass,sourceMethod,"Updated Row : "+dbRow);
			dobj.updateRow (dbRow);
			SyMUtil.getPersistence().update(dobj);
			SyMLogger.debug(logger,sourceClass,sourceMethod,"Updated DB with row : "+dbRow);
		}
		else
		{
			SyMLogger.warning(logger,sourceClass,sourceMethod,"DataObject is empty for query : "+query);
		}
		SyMLogger.debug(logger,sourceClass,sourceMethod,"Function ended!!");
	}


	/**
	 * Returns NAME from the Resource row that matches the given ID with RESOURCE_TYPE 1. It throws
	 * when no such row exists, so a missing entry never comes back as a null return.
	 */
	public String getClientName(Long resid) throws SyMException , DataAccessException , Exception 
	{
		String sourceMethod = "getClientName";
		SyMLogger.debug(logger,sourceClass,sourceMethod,"Function Started!!");
		Table adresTable = Table.getTable("Resource");

		Column col1 = Column.getColumn("Resource", "RESOURCE_ID");
		Column col2 = Column.getColumn("Resource", "RESOURCE_TYPE");
		Criteria cri1 = new Criteria(col1, resid, QueryConstants.EQUAL);
		// Both conditions must hold, so a resource with this ID but a different type is treated as
		// absent and causes the exception below.
		Criteria cri2 = new Criteria(col2, new Integer("1"), QueryConstants.EQUAL);
		cri1 = cri1.and(cri2);
		SyMLogger.debug(logger,sourceClass,sourceMethod,"Criteria " + cri1);

		SelectQuery query = new SelectQueryImpl(adresTable);
		query.addSelectColumn(Column.getColumn(null, "*"));
		query.setCriteria(cri1);

		DataObject adresDO = SyMUtil.getPersistence().get(query);
		SyMLogger.debug(logger,sourceClass,sourceMethod,"DataObject retrieved : "+adresDO);

		if(adresDO.isEmpty())
		{	
			throw new Exception ("Entry for " + resid + " is not present in Resource");
		}

		SyMLogger.debug(logger,sourceClass,sourceMethod,"Resource dataobject " + adresDO);
		Row adres = adresDO.getRow("Resource");
		SyMLogger.debug(logger,sourceClass,sourceMethod,"Resource row : " + adres);

		if(adres == null)
		{
			throw new Exception ("Resource row is absent in DO : " + adresDO);
		}

		String strCompName = (String)adres.get("NAME");
		SyMLogger.debug(logger,sourceClass,sourceMethod,"Function Ended!!");
		return strCompName;
	}


	/**
	 * Reads DCServerInfo through SyMUtil and returns SERVER_MAC_NAME from its row, or null when
	 * the DataObject is empty.
	 */
	public String getServerName() throws SyMException , DataAccessException , Exception 
	{
		SyMLogger.debug(logger,sourceClass,"getServerName","Function Started!!");
		DataObject dobj = SyMUtil.getDCServerInfoDO();
		SyMLogger.debug(logger,sourceClass,"getServerName","DataObject retrieved : "+dobj);

		Row row;
		String strServerName;
		if(!dobj.isEmpty())
		{
			row = dobj.getRow("DCServerInfo");
			SyMLogger.debug(logger,sourceClass,"getServerPort","DCServerInfo Row : " + row);

			strServerName = (String)row.get("SERVER_MAC_NAME");
			SyMLogger.debug(logger,sourceClass,"getServerName","Function Ended!!");
			return strServerName;
		}
		SyMLogger.debug(logger,sourceClass,"getServerName","Function Ended!!");
		return null;
	}

	/**
	 * Queries DCServerInfo directly and returns SERVER_PORT converted to a decimal string, so an
	 * Integer 8020 becomes "8020"; returns null when the table has no row.
	 */
	public String getServerPort() throws SyMException , DataAccessException , Exception 
	{
		SyMLogger.debug(logger,sourceClass,"getServerPort","Function Started!!");
		Table serverInfo = Table.getTable("DCServerInfo");

		SelectQuery query = new SelectQueryImpl(serverInfo);
		query.addSelectColumn(Column.getColumn(null, "*"));

		DataObject dobj = SyMUtil.getPersistence().get(query);

		SyMLogger.debug(logger,sourceClass,"getServerPort","DataObject retrieved : "+dobj);
		Row row;
		String strServerPort;
		if(!dobj.isEmpty())
		{
			row = dobj.getRow("DCServerInfo");
			SyMLogger.debug(logger,sourceClass,"getServerPort","DCServerInfo Row : "+row);
			Integer port = (Integer)row.get("SERVER_PORT");
			strServerPort = port.toString();
			SyMLogger.debug(logger,sourceClass,"getServerPort","Function Ended!!");
			return strServerPort;
		}
		SyMLogger.debug(logger,sourceClass,"getServerPort","Function Ended!!");
		return null;
	}

	/**
	 * Resolves the host name and tries to reach it within 3000 ms. Lookup and network errors are
	 * caught and logged, so the method returns false instead of throwing them despite its declared
	 * exceptions.
	 */
	private boolean pingComputer(String strClient) throws UnknownHostException, IOException 
	{
		String sourceMethod= "pingComputer";
		SyMLogger.debug(logger,sourceClass,sourceMethod,"Function Started!!");
		boolean isReachable = false;
		// Check if the given hostname is reacheable by the DC Server 
		try 
		{
			InetAddress address = InetAddress.getByName(strClient);

			isReachable = address.isReachable(3000); // set timeout to 3 seconds	
			return isReachable;
		} 
		catch (UnknownHostException ex) 
		{
			SyMLogger.error(logger,sourceClass,sourceMethod,"Unable to lookup " + strClient, ex);
		} 
		catch (IOException ex) 
		{
			SyMLogger.error(logger,sourceClass,sourceMethod,"Unable to reach " + strClient, ex);
		}

		SyMLogger.debug(logger,sourceClass,sourceMethod,"Function Ended!!");
		return isReachable;
	}

	/**
	 * Loads the whole Resource table once, then looks up each managed resource ID in memory and
	 * collects its NAME, in the order of the managed-ID list. IDs with no Resource row are
	 * dropped. It returns null, not an empty list, when there are no managed IDs.
	 */
	public List getSOMComputers() throws SyMException, DataAccessException, Exception
	{
		String sourceMethod = "getSOMComputers";
		SyMLogger.debug(logger,sourceClass,sourceMethod,"Function Started!!");

		List resIdList = SoMUtil.getInstance().getManagedComputerResourceIDs((Criteria)null);
		Table resourceTable = Table.getTable("Resource");
		SelectQuery query = new SelectQueryImpl (resourceTable);
		query.addSelectColumn(Column.getColumn(null, "*"));			
		SyMLogger.debug(logger,sourceClass,sourceMethod,"Query : "+query);
		DataObject dobj = SyMUtil.getPersistence().get(query);
		
		SyMLogger.debug(logger,sourceClass,sourceMethod,"Retrieved dobj : "+dobj);
		Long resID;
		String computerName;
		Row row;

		List listSOMComputers = new ArrayList();
		if(resIdList.size() > 0)
		{
			for (int index = 0; index<resIdList.size(); index++)
			{
				resID = (Long)resIdList.get(index);
				// Checked for each ID; if the Resource table is empty, the list comes back empty
				// rather than null.
				if(!dobj.isEmpty())
				{
					Column col = Column.getColumn("Resource", "RESOURCE_ID");
					Criteria cri = new Criteria(col, resID, QueryConstants.EQUAL);	
					row = dobj.getRow("Resource", cri);
					if(row !=null)
					{
						computerName = (String)row.get("NAME");
						listSOMComputers.add(computerName);
					}	
				}
			}
			SyMLogger.debug(logger,sourceClass,sourceMethod,"Formed list of SoM computers : "+listSOMComputers);
			SyMLogger.debug(logger,sourceClass,sourceMethod,"Function Ended!!"); 
			return listSOMComputers;
		}

		SyMLogger.debug(logger,sourceClass,sourceMethod,"Function Ended!!");  
		return null;
	}

	/**
	 * Returns every InvClientScanStatus row whose SCAN_STATUS equals 1 in a single DataObject,
	 * which is empty when no row matches.
	 */
	public DataObject getScanInProgressClients() throws SyMException, DataAccessException, Exception
	{
		String sourceMethod = "getScanInProgressClients";
		SyMLogger.debug(logger,sourceClass,sourceMethod,"Function Started!!");

		Table scopeComputers = Table.getTable("InvClientScanStatus");
		Column col = Column.getColumn("InvClientScanStatus", "SCAN_STATUS");
		Criteria cri = new Criteria(col, new Integer(1), QueryConstants.EQUAL);
		SelectQuery query = new SelectQueryImpl(scopeComputers);
		query.addSelectColumn(Column.getColumn(null,"*"));
		query.setCriteria(cri);
		DataObject dobj = SyMUtil.getPersistence().get(query);
		SyMLogger.debug(logger,sourceClass,sourceMethod,"DataObject retrieved : "+dobj);
		SyMLogger.debug(logger,sourceClass,sourceMethod,"Function Ended!!");   
		return dobj;
	}
}
