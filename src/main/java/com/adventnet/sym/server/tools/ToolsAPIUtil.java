/*
 * Reads per-resource process and service data from the CurrentProcessesList and
 * CurrentServicesList tables through one lazily created shared instance. One check reports whether
 * a resource has both process and service rows, two lookups fetch a single name by id plus
 * resource id, and one collects the distinct user names of a resource's processes. Every method
 * catches and logs its own exceptions, so callers get a default result (false, null, or an empty
 * or partial list) instead of an exception.
 */
package com.adventnet.sym.server.tools;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ToolsAPIUtil {

	private Logger logger;
	/**
	 * Shared instance, created on the first getInstance call and returned on every later call.
	 */
	private static  ToolsAPIUtil sysUtil	= null;
	
	public ToolsAPIUtil()
	{
		logger = Logger.getLogger("ToolsAPILogger");
	}
	
	public static ToolsAPIUtil getInstance() 
	{
		if(sysUtil == null)
		{
			sysUtil = new ToolsAPIUtil();
		}
		return sysUtil;
	}
	
	/**
	 *  This method returns true if both processes 
	 *  and services are present for the resource.
	 * @param resId
	 * @return status
	 */
	public boolean checkTablesForData(String resId)
	{
		logger.log(Level.INFO, "Entered checkTablesForData method");
		int processCount	= 0;
		int serviceCount	= 0;
		boolean status		= false;
		
		Criteria procCrt	= new Criteria(Column.getColumn("CurrentProcessesList","RESOURCE_ID"), resId, QueryConstants.EQUAL);
		Criteria servCrt	= new Criteria(Column.getColumn("CurrentServicesList","RESOURCE_ID"), resId, QueryConstants.EQUAL);
		// If either count query throws, the unset count stays 0, so the method returns false, the
		// same as for a resource with no rows.
		try{
			processCount	= DBUtil.getRecordCount("CurrentProcessesList","PROCESS_ID",procCrt);
			serviceCount	= DBUtil.getRecordCount("CurrentServicesList","REMOTE_SERVICE_ID",servCrt);
		}catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while fetching the records count : {0}", ex);
		}
		
		// Both counts must be non-zero; for example, 12 processes and 0 services gives false.
		status = (processCount != 0 && serviceCount != 0)?true:false;
		return status;
	}
	
	/**
	 * 
	 * @param procId
	 * @param resId
	 * @return processName, or null if it could not be fetched
	 */
	public String getProcessName(Long procId, Long resId)
	{
		logger.log(Level.INFO, "Entered into getProcessName method");
		String processName	= null;
		Row row				= null;
		
		try{
				SelectQuery query = new SelectQueryImpl(new Table("CurrentProcessesList"));
				query.addSelectColumn(new Column("CurrentProcessesList", "*"));
				
				Criteria procCrt = new Criteria(Column.getColumn("CurrentProcessesList", "PROCESS_ID"), procId, QueryConstants.EQUAL);
				Criteria resCrt = new Criteria(Column.getColumn("CurrentProcessesList", "RESOURCE_ID"), resId, QueryConstants.EQUAL);
				// A row matches only if both the process id and the resource id are equal, so the
				// same process id under another resource is not returned.
				query.setCriteria(procCrt.and(resCrt));
				
				DataObject dobj = SyMUtil.getPersistence().get(query);
				// Only the first row of the table is read; a failed query or a missing or unusable
				// row ends in the catch, and the method returns null.
				row	= dobj.getRow("CurrentProcessesList");
				processName	= (String)row.get("PROCESS_NAME");
		}
		catch (Exception exp) {
			logger.log(Level.SEVERE, "Exception while fetching the process name : {0}", exp);
		}
		return processName;
	}
	
	public String getServiceName(Long servId, Long resId)
	{
		logger.log(Level.INFO, "Entered getServiceName method");
		String serviceName	= null;
		Row row				= null;
		
		try
		{
			SelectQuery query = new SelectQueryImpl(new Table("CurrentServicesList"));
			query.addSelectColumn(new Column("CurrentServicesList", "*"));
			
			Criteria servCrt = new Criteria(Column.getColumn("CurrentServicesList", "REMOTE_SERVICE_ID"), servId, QueryConstants.EQUAL);
			Criteria resCrt = new Criteria(Column.getColumn("CurrentServicesList", "RESOURCE_ID"), resId, QueryConstants.EQUAL);
			// Same two-column match as getProcessName, keyed on REMOTE_SERVICE_ID, the column that
			// checkTablesForData counts.
			query.setCriteria(servCrt.and(resCrt));
			
			DataObject dobj = SyMUtil.getPersistence().get(query);
			row	= dobj.getRow("CurrentServicesList");
			serviceName	= (String)row.get("SERVICE_NAME");
		}
		catch (Exception exp)
		{
			logger.log(Level.SEVERE, "Exception while fetching the service name : {0}", exp);
		}
		return serviceName;
	}
	
	public ArrayList<String> getProcessUsers(String resId)
	{
		logger.log(Level.INFO, "Entered getProcessUsers method");
		Connection con						= null;
		DataSet ds							= null;
		ArrayList<String> processUsers		= null;
		
		try{
				processUsers = new ArrayList<String>();
				SelectQuery query = new SelectQueryImpl(new Table("CurrentProcessesList"));
				// Marking the column distinct makes the database return each user name once,
				// however many processes that user runs.
				Column userCol = Column.getColumn("CurrentProcessesList", "USER_NAME").distinct();
				query.addSelectColumn(userCol);
				Criteria resCrt = new Criteria(Column.getColumn("CurrentProcessesList", "RESOURCE_ID"), resId, QueryConstants.EQUAL);
				query.setCriteria(resCrt);
				
				RelationalAPI relapi= RelationalAPI.getInstance();
	            con = relapi.getConnection();
				ds = relapi.executeQuery(query , con);
				
				while (ds.next())
				{
					// The dataset index is 1-based, so 1 is the single selected user column.
					Object userName = ds.getValue(1);
					// Rows with a null user name are skipped instead of being added as the text
					// "null".
					if(userName != null)
					{
						processUsers.add(String.valueOf(userName));
					}
				}
		}catch (Exception exp) {
			logger.log(Level.SEVERE, "Exception while fetching the user names : {0}", exp);
		}finally{
			// The dataset is closed before the connection it was read from, and close errors are
			// ignored so they cannot replace the list being returned.
			if(ds != null){
				try {
					ds.close();
				} catch (SQLException e) {
				}
			}
			if(con != null){
				try {
					con.close();
				} catch (SQLException e) {
				}
			}
		}
		return processUsers;
	}

}
