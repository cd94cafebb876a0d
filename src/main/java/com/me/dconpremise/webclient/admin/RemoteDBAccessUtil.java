/*
 * Stores and reads rows of the RemoteDBAccess table, which pairs computer names with the user who
 * granted them access, through the persistence layer from SyMUtil. Adding and deleting return one
 * of two status codes instead of throwing. The name and existence lookups each build a criteria
 * and a two-column selection and pass them to getRemoteDBComputerDO. That query helper returns
 * null on any failure, so callers can tell a failed query (null) from one with no match (an empty
 * DataObject).
 */
package com.me.dconpremise.webclient.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteDBAccessUtil {
	
	public static final String DEFAULT_PASSWORD = "medc";
	public static final String PG_CONFIG = "pg_hba.conf";
	

	static Logger log = Logger.getLogger(RemoteDBAccessUtil.class.getName());
	
	/**
	 * These two codes are the only results of addRemoteComputerToDB and deleteRemoteComputer; a
	 * DataAccessException maps to the failure code and is logged at INFO.
	 */
	public static final int DB_UPDATE_SUCCESS_CODE = 1000;
	public static final int DB_UPDATE_FAILED_CODE = 1001;
	
	/**
	 * To grant nodes.
	 * @param computerName computer to grant access to
	 * @param userId granting user, may be null
	 * @return DB_UPDATE_SUCCESS_CODE or DB_UPDATE_FAILED_CODE
	 */
	public static int addRemoteComputerToDB(String computerName, Long userId) {
		try {
			DataObject dataObject =  SyMUtil.getPersistence().constructDataObject();
			Row row = new Row("RemoteDBAccess");
			row.set("COMPUTER_NAME", computerName);
			// Without a user id the row is saved with only COMPUTER_NAME, leaving USER_ID and
			// GRANTED_TIME unset; with one, GRANTED_TIME records the current epoch milliseconds.
			if (userId != null) {
				row.set("USER_ID", userId);
				row.set("GRANTED_TIME", System.currentTimeMillis());
			}
			dataObject.addRow(row);
			SyMUtil.getPersistence().update(dataObject);
			return DB_UPDATE_SUCCESS_CODE;
		} catch (DataAccessException dae) {
			log.log(Level.INFO, "Exception while saving Remote computer" + dae);
			return DB_UPDATE_FAILED_CODE;
		}
	}

	/**
	 * To Revoke nodes.
	 * @param computerId id of the computer to revoke
	 * @return DB_UPDATE_SUCCESS_CODE or DB_UPDATE_FAILED_CODE
	 */
	public static int deleteRemoteComputer(Long computerId) {
		try {
			// Rows whose REMOTE_COMPUTER_ID equals computerId are deleted; the success code only
			// means no DataAccessException was raised.
			Criteria deleteCriteria = new Criteria(new Column("RemoteDBAccess", "REMOTE_COMPUTER_ID"), computerId,QueryConstants.EQUAL);
			SyMUtil.getPersistence().delete(deleteCriteria);

			return DB_UPDATE_SUCCESS_CODE;
		} catch (DataAccessException dae) {
			log.log(Level.INFO, "exception while deleting Remote computer status" + dae);
			return DB_UPDATE_FAILED_CODE;
		}
	}
	
	public static DataObject getRemoteDBComputerDO(Criteria criteria, List columns) {
		DataObject dobj = null;
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("RemoteDBAccess"));
			// A null or empty column list selects all columns via "*", and a null criteria leaves
			// the query unfiltered, returning every row of the table.
			if (columns != null && !columns.isEmpty()) {
				query.addSelectColumns(columns);
			} else {
				query.addSelectColumn(Column.getColumn(null, "*"));
			}
			if (criteria != null) {
				query.setCriteria(criteria);
			}
			dobj = SyMUtil.getPersistence().get(query);

		} catch (Exception e) {
			log.log(Level.WARNING, "Exception while getting RemoteDBAccess DO " + e);
		}
		return dobj;
	} 

	public static String getRemoteDBComputerNameById(Long computerId){
		// A null id returns null without querying.
		if(computerId == null){
			return null;
		}	
		DataObject dobj = null;
		String computerName = null;
		try{
			Criteria computerIdCriteria = new Criteria(Column.getColumn("RemoteDBAccess", "REMOTE_COMPUTER_ID"), computerId, QueryConstants.EQUAL, false);
			List selectedColumns = new ArrayList();
			selectedColumns.add(new Column("RemoteDBAccess", "COMPUTER_NAME"));
			selectedColumns.add(new Column("RemoteDBAccess", "REMOTE_COMPUTER_ID"));
			dobj = getRemoteDBComputerDO(computerIdCriteria, selectedColumns);
			// A null DataObject means the query failed, so the name stays null; any exception
			// while reading the first row is also logged and yields null.
			if(dobj != null){
				Row row = dobj.getFirstRow("RemoteDBAccess");
				computerName = (String)row.get("COMPUTER_NAME");
			}
		}
		catch(Exception e){
			log.log(Level.WARNING, "Exception while getting RemoteDBAccess DO "+e);	
		}
		return computerName;
	}
		
	public static boolean isComputerExist(String computerName) {
		// Starts as true, so when the query fails and returns null the name is reported as
		// existing; only a successful query decides by emptiness, so zero matching rows gives
		// false.
		boolean result = true;
		DataObject dobj = null;
		Criteria computerNameCriteria = new Criteria(Column.getColumn("RemoteDBAccess", "COMPUTER_NAME"), computerName, QueryConstants.EQUAL, false);
		List selectedColumns = new ArrayList();
		selectedColumns.add(new Column("RemoteDBAccess", "COMPUTER_NAME"));
		selectedColumns.add(new Column("RemoteDBAccess", "REMOTE_COMPUTER_ID"));
		dobj = getRemoteDBComputerDO(computerNameCriteria, selectedColumns);
		if(dobj != null){
			result = !dobj.isEmpty();
		}else{
			log.log(Level.SEVERE, "Error while getting computer details by computer name "+computerName);		
		}
		return result;
	}
	
}
