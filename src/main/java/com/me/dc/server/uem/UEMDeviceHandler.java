/*
 * Groups device IDs by login and customer, or lists device IDs for given resources, using the
 * Resource, ComputerToDeviceMapping and UserResourceMapping tables. The three map-building methods
 * each open a connection, run an inner-joined select and fold each result row into a nested login
 * to customer to device-list map. They then close the dataset and the connection in a finally
 * block. The last method reads mapping rows through the persistence layer instead of a raw
 * connection. Every method is static and shares only the logger; on any exception it prints the
 * stack trace and returns whatever was gathered so far.
 */
package com.me.dc.server.uem;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.SyMUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Looks up UEM device mappings for resources, customers and technicians.
 *
 */
public class UEMDeviceHandler{
	/**
	 * Shared by all the static methods; used only for close failures and for the SQL trace in
	 * getDeviceIdFromResouceId.
	 */
	public static Logger logger = Logger.getLogger(UEMDeviceHandler.class.getName());

	/*
	 * To get technician to customer to device list map
	 */
	public static Map<Long,Map<Long,List<Long>>> getTechnicaianCustomerDeviceMap(int scope,long loginId){
		// Keyed by LOGIN_ID, then CUSTOMER_ID, with DEVICE_ID values in the order the rows arrive;
		// stays empty if the query fails or matches nothing.
		Map<Long, Map<Long, List<Long>>> techniciansCustomerDeviceMap = new HashMap<Long, Map<Long, List<Long>>>();
		Connection conn = null;
		DataSet ds = null;
		try {
			SelectQuery query = new SelectQueryImpl(new Table("Resource"));
			Join join1 = new Join("Resource", "ComputerToDeviceMapping", new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			query.addJoin(join1);
			// Drops rows whose DEVICE_ID is -1; this criteria is only set on the query after the
			// optional login filter is ANDed onto it.
			Criteria criteria = new Criteria(Column.getColumn("ComputerToDeviceMapping", "DEVICE_ID"), -1, QueryConstants.NOT_EQUAL);
			// Inner joins keep a resource only if it has both a device mapping and at least one
			// login assignment; a resource assigned to two logins yields one row per login, so its
			// device is listed under each.
			Join join2 = new Join("Resource", "UserResourceMapping", new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			query.addJoin(join2);
			// Any nonzero scope limits rows to the resources assigned to loginId; scope 0 ignores
			// loginId and returns the map for every login.
			if(scope != 0){
				Criteria criteria1 = new Criteria(Column.getColumn("UserResourceMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL);
				criteria = criteria.and(criteria1);
			}
			query.setCriteria(criteria);
			query.addSelectColumn(Column.getColumn("UserResourceMapping", "LOGIN_ID"));
			query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
			query.addSelectColumn(Column.getColumn("ComputerToDeviceMapping", "DEVICE_ID"));
			conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(query, conn);
			while (ds.next()) {
				Long loginID = (Long)ds.getValue("LOGIN_ID");
				Long customerID = (Long)ds.getValue("CUSTOMER_ID");
				Long deviceID = (Long)ds.getValue("DEVICE_ID");
				// A fresh map and list are made for each row and replaced by the existing ones
				// when the login and customer already have entries, so the puts below either store
				// new containers or re-put the same ones. Example: rows (7,100,11), (7,100,12),
				// (7,200,13) give {7={100=[11,12], 200=[13]}}.
				Map<Long, List<Long>> customerDeviceMap = new HashMap<Long, List<Long>>();
				List<Long> deviceList = new ArrayList<Long>();	
				if(techniciansCustomerDeviceMap.containsKey(loginID)){
					customerDeviceMap = techniciansCustomerDeviceMap.get(loginID);
					if(customerDeviceMap.containsKey(customerID)){
						deviceList = customerDeviceMap.get(customerID);
					}
				}
				deviceList.add(deviceID);
				customerDeviceMap.put(customerID, deviceList);				
				techniciansCustomerDeviceMap.put(loginID,customerDeviceMap);
			}
		} catch (Exception e) {
			// Failures go to standard error only, and the caller gets the partial map with no way
			// to tell it from a complete one.
			e.printStackTrace();
		} finally {
			try {
				// The dataset is closed before the connection it was read from.
				if(ds != null){
					ds.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Caught exception while closing connection", e);
			}
		}
		return techniciansCustomerDeviceMap;
	}
	
	/*
	 * To get technician to customer to device list map
	 */
	public static Map<Long,Map<Long,List<Long>>> getTechnicaianCustomerDeviceMap(List<Long> deviceIDs){
		Map<Long, Map<Long, List<Long>>> techniciansCustomerDeviceMap = new HashMap<Long, Map<Long, List<Long>>>();
		Connection conn = null;
		DataSet ds = null;
		try {
			SelectQuery query = new SelectQueryImpl(new Table("Resource"));
			Join join1 = new Join("Resource", "ComputerToDeviceMapping", new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			query.addJoin(join1);
			Join join2 = new Join("Resource", "UserResourceMapping", new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			query.addJoin(join2);
			// Matches only the device IDs the caller passes in; there is no -1 filter here, so the
			// result is limited to that list.
			Criteria criteria = new Criteria(Column.getColumn("ComputerToDeviceMapping", "DEVICE_ID"), deviceIDs.toArray(new Long[1]), QueryConstants.IN);
			query.setCriteria(criteria);
			query.addSelectColumn(Column.getColumn("UserResourceMapping", "LOGIN_ID"));
			query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
			query.addSelectColumn(Column.getColumn("ComputerToDeviceMapping", "DEVICE_ID"));
			conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(query, conn);
			while (ds.next()) {
				Long loginID = (Long)ds.getValue("LOGIN_ID");
				Long customerID = (Long)ds.getValue("CUSTOMER_ID");
				Long deviceID = (Long)ds.getValue("DEVICE_ID");
				Map<Long, List<Long>> customerDeviceMap;
				List<Long> deviceList;	
				// Same folding as the scope-based overload, except that a map or list is created
				// only when the login or customer has no entry yet.
				if(techniciansCustomerDeviceMap.containsKey(loginID)){
					customerDeviceMap = techniciansCustomerDeviceMap.get(loginID);
					if(customerDeviceMap.containsKey(customerID)){
						deviceList = customerDeviceMap.get(customerID);
					}
					else{
						deviceList = new ArrayList<Long>();
					}
				}
				else{
					customerDeviceMap = new HashMap<Long, List<Long>>();
					deviceList = new ArrayList<Long>();	
				}
				deviceList.add(deviceID);
				customerDeviceMap.put(customerID, deviceList);				
				techniciansCustomerDeviceMap.put(loginID,customerDeviceMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(ds != null){
					ds.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Caught exception while closing connection", e);
			}
		}
		return techniciansCustomerDeviceMap;
	}

	/*
	 * To get technician to customer to device list map
	 * 
	 */
	public static Map<Long, Map<Long, List<Long>>> getTechnicaianCustomerDeviceMapForResource(List<Long> resourceIDs){
		Map<Long, Map<Long, List<Long>>> techniciansCustomerDeviceMap = new HashMap<Long, Map<Long, List<Long>>>();
		Connection conn = null;
		DataSet ds = null;
		try {
			SelectQuery query = new SelectQueryImpl(new Table("Resource"));
			Join join1 = new Join("Resource", "ComputerToDeviceMapping", new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			query.addJoin(join1);
			Join join2 = new Join("Resource", "UserResourceMapping", new String[] { "RESOURCE_ID" },new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
			query.addJoin(join2);
			// Filters on the mapping table's RESOURCE_ID, so each given resource contributes one
			// row per assigned login, including mappings whose DEVICE_ID is -1.
			Criteria criteria = new Criteria(Column.getColumn("ComputerToDeviceMapping", "RESOURCE_ID"), resourceIDs.toArray(new Long[resourceIDs.size()]), QueryConstants.IN);
			query.setCriteria(criteria);
			query.addSelectColumn(Column.getColumn("UserResourceMapping", "LOGIN_ID"));
			query.addSelectColumn(Column.getColumn("UserResourceMapping", "RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
			query.addSelectColumn(Column.getColumn("ComputerToDeviceMapping", "RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("ComputerToDeviceMapping", "DEVICE_ID"));
			conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(query, conn);
			while (ds.next()) {
				// Only these three columns are read from each row, whatever else the query
				// selects.
				Long loginID = (Long)ds.getValue("LOGIN_ID");
				Long customerID = (Long)ds.getValue("CUSTOMER_ID");
				Long deviceID = (Long)ds.getValue("DEVICE_ID");
				// Mappings with DEVICE_ID -1 are skipped here in Java rather than in SQL; the
				// comparison unboxes deviceID before comparing.
				if(deviceID != -1) {
					Map<Long, List<Long>> customerDeviceMap;
					List<Long> deviceList;	
					if(techniciansCustomerDeviceMap.containsKey(loginID)){
						customerDeviceMap = techniciansCustomerDeviceMap.get(loginID);
						if(customerDeviceMap.containsKey(customerID)){
							deviceList = customerDeviceMap.get(customerID);
						}
						else{
							deviceList = new ArrayList<Long>();
						}
					}
					else{
						customerDeviceMap = new HashMap<Long, List<Long>>();
						deviceList = new ArrayList<Long>();	
					}
					deviceList.add(deviceID);
					customerDeviceMap.put(customerID, deviceList);				
					techniciansCustomerDeviceMap.put(loginID,customerDeviceMap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(ds != null){
					ds.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Caught exception while closing connection", e);
			}
		}
		return techniciansCustomerDeviceMap;
	}	
	
	/*
	 * To get device Id list for the resourceId List
	 */
	public static List<Long> getDeviceIdFromResouceId(Long[] resourcesList){
		// A flat list with no grouping by login or customer; it is returned empty if the query
		// fails or nothing matches.
		List<Long> devicesList = new ArrayList<Long>();
		try {
			SelectQuery query = new SelectQueryImpl(new Table("ComputerToDeviceMapping"));
			query.addSelectColumn(Column.getColumn("ComputerToDeviceMapping", "RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("ComputerToDeviceMapping", "DEVICE_ID"));
			Criteria criteria = new Criteria(Column.getColumn("ComputerToDeviceMapping", "RESOURCE_ID"), resourcesList, QueryConstants.IN);
			// Keeps only real device mappings by excluding DEVICE_ID -1, the same rule the
			// scope-based map method applies.
			criteria = criteria.and(new Criteria(Column.getColumn("ComputerToDeviceMapping", "DEVICE_ID"), -1, QueryConstants.NOT_EQUAL));
			query.setCriteria(criteria);
			// Loaded into a DataObject through the persistence layer, so there is no dataset or
			// connection for this method to close.
			DataObject dataObj = SyMUtil.getPersistence().get(query);
			// Logs the generated SQL followed by the DataObject's string form at INFO level on
			// every call.
			logger.log(Level.INFO, RelationalAPI.getInstance().getSelectSQL(query) + dataObj);
			// Only ComputerToDeviceMapping is queried, so each row read here is a mapping that
			// passed both the resource and the not -1 filters.
			Iterator iterator = dataObj.getRows("ComputerToDeviceMapping");
			while(iterator.hasNext()){
				Row mappingRow = (Row) iterator.next();
				devicesList.add((Long) mappingRow.get("DEVICE_ID"));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return devicesList;
	}
}
