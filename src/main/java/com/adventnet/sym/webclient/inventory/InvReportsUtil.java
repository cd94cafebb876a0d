/*
 * Builds per-computer inventory report data from inventory tables, keyed by a computer's resource
 * ID. Each method queries either through the persistence layer, getting a DataObject, or through
 * RelationalAPI on a connection it opens and closes itself. It flattens the rows into Hashtables,
 * lists of Hashtables or plain counts. Several methods add keys to a caller-supplied detailHash
 * and return that same map, so one map can be filled by a chain of calls. Display text comes from
 * I18N message keys and missing values are mostly shown as "--". Helpers at the end build query
 * Criteria from HTTP request parameters and merge a cached map under a class-wide lock.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.inventory.InvStatusConstants;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.start.util.DateTime;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.api.mapper.RequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIRequest;
import com.me.devicemanagement.framework.webclient.api.util.APIRequestMapper;
import com.me.devicemanagement.framework.webclient.api.util.APIUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvReportsUtil {
	/**
	 * Created on the first getInstance call and handed to every later caller; the class keeps no
	 * per-request state in fields, so all callers share this one object and each method works only
	 * on its arguments and the database.
	 */
	private static InvReportsUtil invReportsUtil = null;
	static String className = InvReportsUtil.class.getName();
	/**
	 * Static logger named after this class; FINE entries trace method entry, built queries and
	 * result maps, WARNING entries carry the caught exceptions.
	 */
	static Logger out = Logger.getLogger(className);
	/**
	 * Value of the request "type" parameter that getSoftwareCriteria leaves out of the SW_TYPE
	 * filter, so a request for this type adds no software-type condition at all.
	 */
	static final String SOFTWARE_TYPE_LICENSED = "3";
	static final String SOFTWARE_TYPE_ALL = "all";

	/**
	 * Returns the shared instance, creating it when the field is still null; later calls return
	 * the same object.
	 */
	public static InvReportsUtil getInstance() {
		if (invReportsUtil == null) {
			invReportsUtil = new InvReportsUtil();
		}

		return invReportsUtil;
	}

	/**
	 * Loads one computer's general details into detailHash and returns that same map.
	 * getHashFromDO flattens the joined query under keys of the form GENERAL_<table>__<column>. A
	 * few keys are then reworked for display: a "Manufacturer" label, the product number, two
	 * dates turned into text and a default for MAC_SIP_ENABLED. A DataAccessException is wrapped
	 * as SyMException 1001, and a SyMException from getHashFromDO leaves unchanged.
	 */
	public Hashtable getComputerInfo(long resourceID, Hashtable detailHash)
			throws SyMException {
		out
				.log(
						Level.FINE,
						"Inventory Management : Entered into InvReportsUtil.getComputerInfo()");
		try {
			SelectQuery query = new SelectQueryImpl(Table
					.getTable("InvComputer"));
			// Inner joins to Resource, InvManufacturer, InvComponent and ComputerType mean a
			// computer lacking a matching row in any of them gets no rows back, so none of its
			// columns reach the hash.
			query.addJoin(new Join("InvComputer", "Resource", new String[] {
					"COMPUTER_ID" }, new String[] { "RESOURCE_ID" },
					Join.INNER_JOIN));
			query.addJoin(new Join("InvComputer", "InvManufacturer",
					new String[] { "MANUFACTURER_ID" },
					new String[] { "MANUFACTURER_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("InvComputer", "InvComponent",
					new String[] { "COMPUTER_ID" },
					new String[] { "COMPUTER_ID" }, Join.INNER_JOIN));
			// The OS relation and everything joined off it (software, license status, language, CD
			// key) are left joins, so a computer without OS data still returns its hardware
			// columns, with those OS tables simply absent.
			query.addJoin(new Join("InvComputer", "InvComputerOSRel",
					new String[] { "COMPUTER_ID" },
					new String[] { "COMPUTER_ID" }, Join.LEFT_JOIN));
			query.addJoin(new Join("InvComputerOSRel", "InvSW", new String[] {
					"SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" },
					Join.LEFT_JOIN));
			query.addJoin(new Join("InvComputerOSRel", "InvOSLicenseStatus",
					new String[] { "LICENSE_STATUS_ID" },
					new String[] { "LICENSE_STATUS_ID" }, Join.LEFT_JOIN));
			query.addJoin(new Join("InvComputerOSRel", "InvOSLanguage",
					new String[] { "LANGUAGE_ID" },
					new String[] { "LANGUAGE_ID" }, Join.LEFT_JOIN));
			query.addJoin(new Join("InvComputerOSRel",
					"InvSWInstalledCDKey", new String[] { "COMPONENT_ID" },
					new String[] { "COMPONENT_ID" }, Join.LEFT_JOIN));
			query.addJoin(new Join("InvComputer", "ComputerType", new String[] {
					"COMPUTER_TYPE" },
					new String[] { "COMPUTER_TYPE_ID" }, Join.INNER_JOIN));
			// Extension and MAC/IP rows are optional as well; the post-processing below supplies
			// display defaults for the extension keys when they are missing.
			query.addJoin(new Join("InvComputer", "InvComputerExtn",new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"},Join.LEFT_JOIN));
			query.addJoin(new Join("Resource", "ResourceMACIP",
		        	 new String[]{"RESOURCE_ID"}, 
		        	 new String[]{"RESOURCE_ID"},Join.LEFT_JOIN));
			// Selecting every column of every joined table is what lets getHashFromDO copy each
			// table's first row wholesale into the hash.
			query.addSelectColumn(Column.getColumn(null, "*"));

			Criteria criteria = null;
			criteria = new Criteria(Column.getColumn("InvComputer",
					"COMPUTER_ID"), resourceID, QueryConstants.EQUAL);
			if (criteria != null) {
				query.setCriteria(criteria);
			}

			DataObject dataObject = SyMUtil.getPersistence().get(query);
			// getHashFromDO takes only the first row of each table, so a computer with several
			// InvComponent or ResourceMACIP rows contributes just one of each to the hash.
			detailHash = getHashFromDO(dataObject, detailHash, "GENERAL");
			String manufacturerName = (String) detailHash
					.get("GENERAL_InvManufacturer__MANUFACTURER_NAME");
			// The checks run in order and the first hit wins. Most branches test a lower-cased
			// substring, so a longer name containing the searched word still matches. The second
			// branch instead compares whole names with equalsIgnoreCase against two exact
			// spellings, so a spelling with extra words falls through. A missing key, the "--"
			// placeholder from getHashFromDO, or any unmatched name ends as "others".
			if ((manufacturerName != null)
					&& manufacturerName.toLowerCase().contains("dell")) {
				detailHash.put("Manufacturer", "Dell");
			} else if ((manufacturerName != null && "HP"
					.equalsIgnoreCase(manufacturerName))
					|| ("Hewlett-Packard".equalsIgnoreCase(manufacturerName))) {
				detailHash.put("Manufacturer", "HP");
			} else if ((manufacturerName != null)
					&& manufacturerName.toLowerCase().contains("toshiba")) {
				detailHash.put("Manufacturer", "Toshiba");
			} else if ((manufacturerName != null)
					&& manufacturerName.toLowerCase().contains("lenovo")) {
				detailHash.put("Manufacturer", "Lenovo");
			} else if ((manufacturerName != null)
					&& manufacturerName.toLowerCase().contains("apple")) {
				detailHash.put("Manufacturer", "Apple");
			} else {
				detailHash.put("Manufacturer", "others");
			}
			// The key is missing when InvComputerExtn had no row and holds "--" when the column
			// was null; trimming also treats a whitespace-only value as blank, and all these cases
			// end as "--".
			String prodNum = (String) detailHash.get("GENERAL_InvComputerExtn__PRODUCT_NUMBER");
			if(prodNum == null || prodNum.trim().length() == 0){
				prodNum = "--";
			}
			detailHash.put("GENERAL_InvComputerExtn__PRODUCT_NUMBER", prodNum);
			
			// getHashFromDO stores "--" for a null column, so only a Long value is read. Only a
			// positive value is formatted. 0 or a missing value shows
			// "--".
			Long shipDate = (detailHash.get("GENERAL_InvComputerExtn__SHIPPING_DATE") instanceof Long) ? (Long)detailHash.get("GENERAL_InvComputerExtn__SHIPPING_DATE") : null;
			// From here the key holds display text instead of the stored Long, so any later reader
			// of detailHash gets a formatted date or "--".
			String shippingDate = "--";
			if(shipDate != null && shipDate > 0){
				shippingDate = Utils.getEventDate(shipDate);
			}
			detailHash.put("GENERAL_InvComputerExtn__SHIPPING_DATE", shippingDate);
			
			// The warranty expiry follows the same positive-Long rule as the shipping date: a
			// stored 0 and a null column (already "--") both display "--".
			Long expDate= (detailHash.get("GENERAL_InvComputerExtn__WARRANTY_EXPIRY_DATE") instanceof Long) ? (Long)detailHash.get("GENERAL_InvComputerExtn__WARRANTY_EXPIRY_DATE") : null;
			String expiryDate = "--";
			if(expDate != null && expDate > 0){
				expiryDate = Utils.getEventDate(expDate);
			}
			detailHash.put("GENERAL_InvComputerExtn__WARRANTY_EXPIRY_DATE", expiryDate);
			
			// Only a missing key gets "Unknown"; a null column has already become "--" in
			// getHashFromDO and stays "--", so the two cases display differently.
			String MacSIPEnabled = (String)detailHash.get("GENERAL_InvComputerExtn__MAC_SIP_ENABLED");
			String defaultMacSIP = "Unknown";
			if(MacSIPEnabled == null){
				detailHash.put("GENERAL_InvComputerExtn__MAC_SIP_ENABLED", defaultMacSIP);
			}
			out
					.log(Level.FINE,
							"Inventory Management : Dataobject for computer info : "
									+ dataObject);
			out
					.log(Level.FINE,
							"Inventory Management : Data Hash for computer info : "
									+ detailHash);

			out
					.log(
							Level.FINE,
							"Inventory Management : Finished Executing InvReportsUtil.getComputerInfo()");

		} catch (DataAccessException exp) {
			out
					.log(
							Level.WARNING,
							"Inventory Management : DataAccessException while getting computer info...",
							exp);
			// Callers get error code 1001 with the original DataAccessException as its cause.
			throw new SyMException(1001, exp);
		}
		return detailHash;
	}

	/**
	 * Returns the LOGGED_ON_USERS text of the first AgentContact row for the resource. The
	 * localized not-available text is the default when no row exists, while a row whose column is
	 * null returns null. Every exception is caught and logged, so the declared SyMException is
	 * never thrown here. If the message lookup itself fails, the result stays the empty string.
	 */
	public String getUserName(long resourceID) throws SyMException {
		out
				.log(
						Level.FINE,
						"Inventory Management : Entered into InvReportsUtil.getUserName()");
		String userName = "";
		try {
			userName = I18N.getMsg("dc.common.NOT_AVAILABLE");
			Criteria criteria = new Criteria(Column.getColumn("AgentContact",
					"RESOURCE_ID"), resourceID, QueryConstants.EQUAL);

			DataObject dataObject = SyMUtil.getPersistence().get("AgentContact",
					criteria);
			if (dataObject.containsTable("AgentContact")) {
				Row row = dataObject.getFirstRow("AgentContact");
				if (row != null) {
					userName = (String) row.get("LOGGED_ON_USERS");
				}
			}

			out
					.log(
							Level.FINE,
							"Inventory Management : currently logged in user for resource "
									+ resourceID + " : " + userName);

			out
					.log(
							Level.FINE,
							"Inventory Management : Finished Executing InvReportsUtil.getComputerInfo()");
		} catch (DataAccessException exp) {
			out
					.log(
							Level.WARNING,
							"Inventory Management : DataAccessException while getting user info...",
							exp);
		} catch (Exception exp) {
			out
					.log(
							Level.WARNING,
							"Inventory Management : Exception while getting user info...",
							exp);
		}
		return userName;
	}

	/**
	 * Counts InvSW.SOFTWARE_ID values over the computer's InvSWInstalled rows joined to InvSW.
	 * Each non-null argument adds an AND equality on SW_TYPE, IS_USAGE_PROHIBITED or SW_FAMILY,
	 * and a null argument means no filter on that column. Family 2 is excluded regardless, so
	 * passing swFamily 2 asks for SW_FAMILY = 2 and SW_FAMILY <> 2 at once and yields 0. Query and
	 * SQL failures are logged and also give 0.
	 */
	public int getSoftwareCounts(Long resourceID, Integer swType,
			Integer accessType,Integer swFamily) {
		out
				.log(
						Level.FINE,
						"Inventory Management : method to get software counts for computer "
								+ resourceID
								+ " is started with criteria software type = "
								+ swType + " and accessType = " + accessType);
		int swCount = 0;
		Connection conn = null;
		Criteria criteria;
		SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWInstalled"));
		query.addJoin(new Join("InvSWInstalled", "InvSW", new String[] {
				"SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" },
				Join.INNER_JOIN));
		criteria = new Criteria(Column.getColumn("InvSWInstalled",
				"COMPUTER_ID"), resourceID, QueryConstants.EQUAL);

		if (swType != null) {
			Criteria swTypeCrit = new Criteria(Column.getColumn("InvSW",
					"SW_TYPE"), swType, QueryConstants.EQUAL);
			criteria = criteria.and(swTypeCrit);
		}
		if (accessType != null) {
			Criteria accessTypeCrit = new Criteria(Column.getColumn("InvSW",
					"IS_USAGE_PROHIBITED"), accessType, QueryConstants.EQUAL);
			criteria = criteria.and(accessTypeCrit);
		}
		if (swFamily != null) {
			Criteria swFamilyCrit=new Criteria(Column.getColumn("InvSW","SW_FAMILY"), swFamily,QueryConstants.EQUAL);
			criteria=criteria.and(swFamilyCrit);	
		}
		
		// This exclusion applies to every count, so totals built from these counts never include
		// family-2 software.
		criteria=criteria.and(new Criteria(Column.getColumn("InvSW","SW_FAMILY"), new Long(2),QueryConstants.NOT_EQUAL));
		query.setCriteria(criteria);
		// COUNT is not DISTINCT: each matching install row counts once, so two install rows for
		// one software both add to the count.
		Column selectColumn = new Column("InvSW", "SOFTWARE_ID").count();
		query.addSelectColumn(selectColumn);
		out
				.log(Level.FINE,
						"Inventory Management : select Query for getting software counts : "
								+ query);

		RelationalAPI relapi = RelationalAPI.getInstance();
		try {
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(query, conn);
			// An aggregate query returns one row; its first column, index 1, is the count, read as
			// an Integer.
			if (ds.next()) {
				swCount = (Integer) ds.getValue(1);
			}
			ds.close();
		} catch (QueryConstructionException ex) {
			out
					.log(Level.WARNING,
							"Inventory Management : QueryConstructionException at getSWCounts",
							ex);
		} catch (SQLException ex) {
			out
					.log(Level.WARNING,
							"Inventory Management : SQLException at getSWCounts",
							ex);
		} finally {
			// The connection is closed in finally whether or not the query failed; a failure while
			// closing is only logged.
			try {
				conn.close();
			} catch (Exception e) {
				out
						.log(Level.WARNING,
								"Inventory Management : could not close connection",
								e);
			}
		}

		return swCount;
	}

	/**
	 * Fills detailHash with six counts, each from its own getSoftwareCounts query and connection.
	 * TOTAL_SW_COUNT is the sum of the type 0, 1 and 2 counts, for example 4 + 10 + 3 = 17. The
	 * prohibited, desktop and metro counts filter on access type 2 and on families 1 and 3 and are
	 * not part of that sum. A failed count reads as 0 and lowers the total without any exception.
	 */
	public Hashtable getSoftwareInfo(long resourceID, Hashtable detailHash)
			throws SyMException {
		// Getting software counts
		int comm_sw_count = getSoftwareCounts(new Long(resourceID),
				1, null,null);
		int nonComm_sw_count = getSoftwareCounts(new Long(resourceID),
				2, null,null);
		int unIdent_count = getSoftwareCounts(new Long(resourceID),
				0, null,null);
		int prohbSwCount = getSoftwareCounts(new Long(resourceID), null,
				2, null);
		int desktop_apps_count=getSoftwareCounts(new Long(resourceID), null,
				null,1); 
		int metro_apps_count=getSoftwareCounts(new Long(resourceID), null,
				null,3); 
		int totalSW_count = unIdent_count + comm_sw_count
				+ nonComm_sw_count;
		detailHash.put("TOTAL_SW_COUNT", totalSW_count);
		detailHash.put("COMM_SW_COUNT", comm_sw_count);
		detailHash.put("NONCOMM_SW_COUNT", nonComm_sw_count);
		detailHash.put("UNIDENT_SW_COUNT", unIdent_count);
		detailHash.put("PROHIBITEDSW_COUNT", prohbSwCount);
		detailHash.put("DESKTOP_APPS_COUNT", desktop_apps_count);
		detailHash.put("METRO_APPS_COUNT", metro_apps_count);
		return detailHash;
	}
	
	/**
	 * Puts MISSING_PATCH_COUNT, the sum of the third-party and MS missing-patch columns of
	 * PMResourcePatchCount, into detailHash; no matching row leaves 0. Any exception, including a
	 * null column failing the Integer unboxing, becomes SyMException 1001. The data set and then
	 * the connection are closed in finally.
	 */
	public Hashtable getMissingPatchInfo(long resourceID, Hashtable detailHash)
	throws SyMException {
		Connection conn = null;
		DataSet ds = null;
		int missingPatches = 0;
		try {

			SelectQuery query = new SelectQueryImpl(Table.getTable("PMResourcePatchCount"));  
			query.addSelectColumn(Column.getColumn("PMResourcePatchCount", "MISSING_TP_PATCHES"));
			query.addSelectColumn(Column.getColumn("PMResourcePatchCount", "MISSING_MS_PATCHES"));
	    	Criteria criteria = new Criteria(Column.getColumn("PMResourcePatchCount", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			query.setCriteria(criteria);
			
			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();
			ds = relapi.executeQuery(query, conn);
			// Each row overwrites the previous total rather than adding to it, so with several
			// rows only the last row's two columns count; one row holding 4 and 7 gives 11.
			while (ds.next()) {
				missingPatches = (Integer) ds.getValue("MISSING_TP_PATCHES");
				missingPatches += (Integer) ds.getValue("MISSING_MS_PATCHES");
			}
			detailHash.put("MISSING_PATCH_COUNT", missingPatches);
			out
			.log(
					Level.FINE,
					"Inventory Management : Finished Executing InvReportsUtil.getMissingPatchInfo()");
		} catch (Exception ex) {
			out
			.log(
					Level.WARNING,
					"Inventory Management : Exception while getting network adapter info...",
					ex);
			throw new SyMException(1001, ex);
		} finally {
			try {
				if (ds != null) {
					ds.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				out
				.log(Level.WARNING,
						"Inventory Management : Could not close the connection ",
						e);
			}
		}
		return detailHash;
	}
	

	/**
	 * Returns one Hashtable per network adapter of the computer. The three inner joins keep only
	 * components that have a hardware-component row, an InvHW row and an InvNetworkAdapter row.
	 * Column values are copied under new keys, and the DHCP flag becomes localized enabled or
	 * disabled text. Every failure, including a null value that Hashtable refuses, ends as
	 * SyMException 1001.
	 */
	public List getNetworkInfo(long resourceID) throws SyMException {
		out
				.log(
						Level.FINE,
						"Inventory Management : Entered into InvReportsUtil.getNetworkInfo()");
		List networksList = new ArrayList();
		Connection conn = null;
		try {

			SelectQuery query = new SelectQueryImpl(Table
					.getTable("InvComponent"));
			query.addJoin(new Join("InvComponent", "InvHWComponent",
					new String[] { "COMPONENT_ID" },
					new String[] { "COMPONENT_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("InvHWComponent", "InvHW", new String[] {
					"HW_ID", }, new String[] { "HW_ID", },
					Join.INNER_JOIN));
			query.addJoin(new Join("InvHWComponent", "InvNetworkAdapter",
					new String[] { "COMPONENT_ID" },
					new String[] { "COMPONENT_ID" }, Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn("InvHW", "HW_NAME"));
			query.addSelectColumn(Column.getColumn("InvHWComponent", "DEVICE_ID"));
			query.addSelectColumn(Column.getColumn("InvNetworkAdapter", "IP_ADDR"));
			query.addSelectColumn(Column.getColumn("InvNetworkAdapter", "DHCP_SERVER"));
			query.addSelectColumn(Column.getColumn("InvNetworkAdapter", "DEFAULT_IP_GATEWAY"));
			query.addSelectColumn(Column.getColumn("InvNetworkAdapter",
					"IS_DHCP_ENABLED"));

			Criteria criteria = new Criteria(Column.getColumn("InvComponent",
					"COMPUTER_ID"), resourceID, QueryConstants.EQUAL);
			query.setCriteria(criteria);

			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(query, conn);
			while (ds.next()) {
				Hashtable networkHash = new Hashtable();
				networkHash.put("HW_NAME", ds.getValue("HW_NAME"));
				// The hardware component's DEVICE_ID is what this map exposes as MAC_ADDR.
				networkHash.put("MAC_ADDR", ds.getValue("DEVICE_ID"));
				networkHash.put("IP_ADDR", ds.getValue("IP_ADDR"));
				networkHash.put("DHCP_SERVER", ds.getValue("DHCP_SERVER"));
				networkHash.put("GATEWAY", ds.getValue("DEFAULT_IP_GATEWAY"));

				// Unboxing the flag means a null IS_DHCP_ENABLED throws NullPointerException,
				// which the generic catch turns into SyMException 1001 for the whole list.
				boolean dhcpEnabled = (Boolean)ds.getValue("IS_DHCP_ENABLED");
				String dhcpStatus = I18N.getMsg("dc.common.DISABLED");
				if(dhcpEnabled){
					dhcpStatus=I18N.getMsg("dc.common.ENABLED");
				}
				networkHash.put("DHCP_STATUS", dhcpStatus);
				networksList.add(networkHash);
			}
			ds.close();
			out
					.log(Level.FINE,
							"Inventory Management : Network Adapter Details : "
									+ networksList);
			out
					.log(
							Level.FINE,
							"Inventory Management : Finished Executing InvReportsUtil.getNetworkInfo()");
			return networksList;

		} catch (QueryConstructionException ex) {
			out
					.log(
							Level.WARNING,
							"Inventory Management : QueryConstructionException while getting network adapter info...",
							ex);
			throw new SyMException(1001, ex);
		} catch (SQLException ex) {
			out
					.log(
							Level.WARNING,
							"Inventory Management : SQLException while getting network adapter info...",
							ex);
			throw new SyMException(1001, ex);
		} catch (Exception ex) {
			out
					.log(
							Level.WARNING,
							"Inventory Management : Exception while getting network adapter info...",
							ex);
			throw new SyMException(1001, ex);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
				out
						.log(Level.WARNING,
								"Inventory Management : Could not close the connection ",
								e);
			}
		}
	}

	/**
	 * Counts distinct HW_ID values among the computer's hardware components, so identical hardware
	 * models count once: components with HW_IDs 7, 7 and 9 give 2. Query and SQL failures are
	 * logged and leave 0.
	 */
	public int getHardwareCount(long resourceID) {
		int totalHW = 0;
		SelectQuery query = new SelectQueryImpl(Table
				.getTable("InvHWComponent"));
		query.addJoin(new Join("InvHWComponent", "InvComponent", new String[] {
				"COMPONENT_ID" }, new String[] { "COMPONENT_ID" }, Join.INNER_JOIN));

		Criteria criteria = new Criteria(Column.getColumn("InvComponent",
				"COMPUTER_ID"), resourceID, QueryConstants.EQUAL);
		query.setCriteria(criteria);

		Column selectCol = new Column("InvHWComponent", "HW_ID").distinct()
				.count();
		query.addSelectColumn(selectCol);

		Connection conn = null;
		RelationalAPI relapi = RelationalAPI.getInstance();
		try {
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(query, conn);
			if (ds.next()) {
				totalHW = (Integer) ds.getValue(1);
			}
			ds.close();
		} catch (QueryConstructionException ex) {
			out.log(Level.WARNING,
					"Inventory Management : QueryConstructionException at getHWCounts",
					ex);
		} catch (SQLException ex) {
			out.log(Level.WARNING,
					"Inventory Management : SQLException at getHWCounts", ex);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
				out
						.log(Level.WARNING,
								"Inventory Management : could not close connection",
								e);
			}
		}

		return totalHW;
	}

	/**
	 * Stores the count from the single-argument overload under HARDWARE_COUNT and returns the same
	 * map the caller passed in.
	 */
	public Hashtable getHardwareCount(long resourceID, Hashtable detailHash)
			throws SyMException {
		detailHash.put("HARDWARE_COUNT", getHardwareCount(resourceID));
		return detailHash;
	}

	/**
	 * Reads TOTAL_SIZE_GB and FREE_SPACE_GB from the computer's InvComputer row and derives used
	 * space and both percentages. With 500 total and 125 free, used is 375, percentUsed 75.0 and
	 * percentFree 25.0. Only DataAccessException is wrapped, as code 1001; a runtime failure, such
	 * as a null size column, leaves the method unwrapped.
	 */
	public Hashtable getDiskInfo(long resourceID) throws SyMException {
		out
				.log(Level.FINE,
						"Inventory Management : Entered into InvReportsUtil.getDiskInfo()");
		try {
			SelectQuery query = new SelectQueryImpl(Table
					.getTable("InvComputer"));
			query.addSelectColumn(Column.getColumn(null, "*"));

			Criteria criteria = null;
			criteria = new Criteria(Column.getColumn("InvComputer",
					"COMPUTER_ID"), resourceID, QueryConstants.EQUAL);
			if (criteria != null) {
				query.setCriteria(criteria);
			}
			DataObject dataObject = SyMUtil.getPersistence().get(query);
			Hashtable diskHash = new Hashtable();
			dataObject.getRows("InvDiskDrive");
			Row row = dataObject.getRow("InvComputer");
			int totalSize = (Integer) row.get("TOTAL_SIZE_GB");
			int freeSpace = (Integer) row.get("FREE_SPACE_GB");
			int usedSpace = totalSize - freeSpace;
			// usedSpace * 100 is integer arithmetic and the cast makes only the division floating
			// point, so a total of 0 yields NaN or Infinity rather than an ArithmeticException.
			float percentUsed = (float) (usedSpace * 100) / totalSize;
			float percentFree = (float) (freeSpace * 100) / totalSize;
			diskHash.put("totalSize", totalSize);
			diskHash.put("freeSpace", freeSpace);
			diskHash.put("usedSpace", usedSpace);
			diskHash.put("percentUsed", percentUsed);
			diskHash.put("percentFree", percentFree);
			out.log(Level.FINE,
					"Inventory Management : Disk Info Hash : " + diskHash);
			out
					.log(Level.FINE,
							"Inventory Management : Finished Executing InvReportsUtil.getDiskInfo()");
			return diskHash;
		} catch (DataAccessException exp) {
			out
					.log(
							Level.WARNING,
							"Inventory Management : DataAccessException while getting disk info...",
							exp);
			throw new SyMException(1001, exp);
		}
	}

	/**
	 * Returns one map per processor component, built from that component's generic InvHW row
	 * rather than from InvProcessor columns; every InvHW column is copied and nulls become "--".
	 * The inner join to InvProcessor limits the InvHWComponent rows in the DataObject to processor
	 * components. Two processors sharing an HW_ID give two equal maps. DataAccessException becomes
	 * SyMException 1001.
	 */
	public List getProcessorInfo(long resourceID) throws SyMException {
		out.log(Level.FINE,
				"Inventory Management : Entered into InvReportsUtil.getProcessorInfo()");
		try {
			SelectQuery query = new SelectQueryImpl(Table
					.getTable("InvComponent"));
			query.addJoin(new Join("InvComponent", "InvHWComponent",
					new String[] { "COMPONENT_ID" },
					new String[] { "COMPONENT_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("InvHWComponent", "InvHW", new String[] {
					"HW_ID", }, new String[] { "HW_ID", },
					Join.INNER_JOIN));
			query.addJoin(new Join("InvHWComponent", "InvProcessor",
					new String[] { "COMPONENT_ID" },
					new String[] { "COMPONENT_ID" }, Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn(null, "*"));

			Criteria criteria = null;
			criteria = new Criteria(Column.getColumn("InvComponent",
					"COMPUTER_ID"), resourceID, QueryConstants.EQUAL);
			if (criteria != null) {
				query.setCriteria(criteria);
			}
			DataObject dataObject = SyMUtil.getPersistence().get(query);
			out
					.log(
							Level.FINE,
							"Inventory Management : Dataobject for processor info : "
									+ dataObject);
			List processorList = new ArrayList();
			// The InvProcessor row count is used only to bound the logging loop below.
			int noofprocessor = dataObject.size("InvProcessor");
			// Adds one entry per processor component, using the InvHW row of that component's
			// HW_ID.
				Iterator iterator = dataObject.getRows("InvHWComponent");
				while (iterator.hasNext()) {
					Row compRow = (Row) iterator.next();
					// This lookup filters rows already held in the DataObject; it does not query
					// the database again.
					Row row = dataObject.getRow("InvHW", new Criteria(Column.getColumn("InvHW", "HW_ID"), compRow.get("HW_ID"), QueryConstants.EQUAL));
					Hashtable processorDetails = new Hashtable();
					List columnList = row.getColumns();
					for (int j = 0; j < columnList.size(); j++) {
						String columnName = (String) columnList.get(j);
						Object obj = row.get(columnName);
						if (obj != null) {
							processorDetails.put(columnName, obj);
						} else {
							processorDetails.put(columnName, "--");
						}
					}
					processorList.add(processorDetails);
				}
			// Reads indexes 0 to noofprocessor - 1 of processorList. That holds only while the
			// list has at least that many entries, one per processor component added above.
			for (int i = 0; i < noofprocessor; i++) {
				out
						.log(
								Level.FINE,
								"Inventory Management : Data Hash for processor info : "
										+ processorList.get(i));
			}
			out
					.log(
							Level.FINE,
							"Inventory Management : Finished Executing InvReportsUtil.getProcessorInfo()");
			return processorList;

		} catch (DataAccessException exp) {
			out
					.log(
							Level.WARNING,
							"Inventory Management : DataAccessException while getting processor info...",
							exp);
			throw new SyMException(1001, exp);
		}
	}

	/**
	 * Flattens a DataObject into detailHash. For each table it copies the first row's columns
	 * under type + "_" + table + "__" + column, so type GENERAL, table InvComputer and column
	 * COMPUTER_ID give GENERAL_InvComputer__COMPUTER_ID. Null values are stored as "--", since
	 * Hashtable refuses nulls, and existing keys are overwritten. DataAccessException becomes code
	 * 1001 and any other exception code 1002.
	 */
	public Hashtable getHashFromDO(DataObject dataObject,
			Hashtable detailHash, String type) throws SyMException {
		out.log(Level.FINE,
				"Entered into InventoryComputerDetails.getHashFromDO()");

		try {
			List tableList = dataObject.getTableNames();
			for (int i = 0; i < tableList.size(); i++) {
				String tableName = (String) tableList.get(i);

				Row row = dataObject.getFirstRow(tableName);

				List columnList = row.getColumns();
				for (int j = 0; j < columnList.size(); j++) {
					String columnName = (String) columnList.get(j);
					Object obj = row.get(columnName);
					// TOTAL_RAM_MEMORY is replaced by the value divided by 1024 * 1024 and
					// rounded: 8388608 gives 8 and 12000000 gives 11, from 11.44. A null value
					// fails the cast and the call ends with code 1002.
					if (columnName.equals("TOTAL_RAM_MEMORY")) {
						long ram = (Long) ((Long) obj).longValue();
						// Dividing by a float literal keeps the fraction, so Math.round rounds to
						// nearest instead of truncating.
						float fram = ram / (1024 * 1024f);
						int ramInGB = Math.round(fram);
						obj = new Integer(ramInGB);
					}
					columnName = type + "_" + tableName + "__" + columnName;
					if (obj != null) {
						detailHash.put(columnName, obj);
					} else {
						detailHash.put(columnName, "--");
					}
				}
			}
			out
					.log(Level.FINE,
							"Finished Exwcuting InventoryComputerDetails.getHashFromDO()");
			return detailHash;
		} catch (DataAccessException exp) {
			out.log(Level.WARNING,
					"DataAccessException while getting computer info...", exp);
			throw new SyMException(1001, exp);
		} catch (Exception exp) {
			out.log(Level.WARNING,
					"Exception while creating hash from dataObject...", exp);
			throw new SyMException(1002, exp);
		}
	}

	/**
	 * Flattens a software DataObject into swDetailHash under table + "_" + column keys, with one
	 * underscore and no type prefix. SW_TYPE, COMPLIANT_STATUS and the two license dates become
	 * display text before storing, and other nulls become "--". DataAccessException gives code
	 * 1001 and anything else 1002. That includes a null in any of the converted columns failing
	 * its unboxing.
	 */
	public Hashtable getHashFromDO(DataObject dataObject, Hashtable swDetailHash)
			throws SyMException {
		out.log(Level.FINE, "Entered into InventoryAction.getHashFromDO()");

		try {
			// When no license row was loaded, placeholders are written first so the keys exist;
			// here the expiry placeholder is the literal "Never", whereas a loaded non-positive
			// expiry date below gets the localized never text.
			if (!dataObject.containsTable("InvSWLicenseInfo")) {
				swDetailHash.put("InvSWLicenseInfo_LICENSED_TO", "--");
				swDetailHash.put("InvSWLicenseInfo_NO_OF_COPIES", "--");
				swDetailHash.put("InvSWLicenseInfo_LIC_PURCHASE_DATE", "--");
				swDetailHash.put("InvSWLicenseInfo_LIC_EXPIRY_DATE", "Never");
				swDetailHash.put("InvSWLicenseInfo_REMARKS", "--");
			}
			List tableList = dataObject.getTableNames();
			for (int i = 0; i < tableList.size(); i++) {
				String tableName = (String) tableList.get(i);

				Row row = dataObject.getFirstRow(tableName);

				List columnList = row.getColumns();
				for (int j = 0; j < columnList.size(); j++) {
					String columnName = (String) columnList.get(j);
					Object obj = row.get(columnName);
					// SW_TYPE 1 and 2 get their own labels; every other value, including 0, shows
					// the localized not-defined text.
					if (columnName.equals("SW_TYPE")) {
						int type = (Integer) obj;
						String swType = I18N
								.getMsg("dc.wc.inv.common.Not_Defined");
						if (type == 1) {
							swType = I18N.getMsg("dc.inv.sw.COMMERCIAL");
						} else if (type == 2) {
							swType = I18N.getMsg("dc.common.NON_COMMERCIAL");
						}
						obj = swType;
					}

					// Status 0, 1 and 2 map to under-licensed, over-licensed and compliant text;
					// any other number shows not available.
					if (columnName.equals("COMPLIANT_STATUS")) {
						int status = (Integer) obj;
						String swStatus = I18N.getMsg("dc.common.NOT_AVAILABLE");
						if (status == 0) {
							swStatus = I18N.getMsg("dc.common.UNDER_LICENSED");
						} else if (status == 1) {
							swStatus = I18N.getMsg("dc.common.OVER_LICENSED");
						} else if (status == 2) {
							swStatus = I18N
									.getMsg("dc.common.LICENSE_COMPLIANT");
						}
						obj = swStatus;
					}

					// A non-positive purchase date shows "--" and a non-positive expiry date the
					// localized never text; a positive value is formatted as weekday, month, day
					// and year using the JVM default locale and time zone.
					if (columnName.equals("LIC_PURCHASE_DATE")
							|| columnName.equals("LIC_EXPIRY_DATE")) {
						long dateInLong = (Long) obj;
						String dateStr = "--";
						if (columnName.equals("LIC_EXPIRY_DATE")) {
							dateStr = I18N.getMsg("dc.common.NEVER");
						}
						if (dateInLong > 0) {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"EEE, MMM d, yyyy");
							Date date = new Date(dateInLong);
							dateStr = sdf.format(date);
						}
						obj = dateStr;
					}

					columnName = tableName + "_" + columnName;
					if (obj != null) {
						swDetailHash.put(columnName, obj);
					} else {
						swDetailHash.put(columnName, "--");
					}
				}
			}
			out.log(Level.FINE, "swDetailHash : " + swDetailHash);
			out.log(Level.FINE,
					"Finished Exwcuting InventoryAction.getHashFromDO()");
			return swDetailHash;
		} catch (DataAccessException exp) {
			out.log(Level.WARNING,
					"DataAccessException while getting computer info...", exp);
			throw new SyMException(1001, exp);
		} catch (Exception exp) {
			out.log(Level.WARNING,
					"Exception while creating hash from dataObject...", exp);

			throw new SyMException(1002, exp);
		}
	}

	/**
	 * Lists the software installed on a computer in one of two query shapes. swFamily 3 joins the
	 * per-user install relation and users with left joins and keeps only family 3. Any other
	 * value, not just one specific family, uses the usage-type and license joins and keeps every
	 * family except 3. The matching reader turns the rows into maps, and every failure becomes
	 * SyMException 1001 after the connection is closed in finally.
	 */
	public List getSoftwareDetails(Long resourceID,int swFamily) throws SyMException {
		List swDetailList = new ArrayList();
		DataSet ds = null;
		Connection conn = null;
		try {
			Criteria criteria = new Criteria(Column.getColumn("InvSWInstalled","COMPUTER_ID"), resourceID, QueryConstants.EQUAL);

			SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWInstalled"));
			query.addJoin(new Join("InvSWInstalled", "InvSW", new String[] {
					"SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" },
					Join.INNER_JOIN));
			query.addJoin(new Join("InvSW", "InvManufacturer", new String[] {
					"MANUFACTURER_ID" }, new String[] { "MANUFACTURER_ID" },
					Join.INNER_JOIN));

			query.addJoin(new Join("InvSWInstalled", "InvComponent",
					new String[] { "COMPONENT_ID" },
					new String[] { "COMPONENT_ID" }, Join.INNER_JOIN));

			query.addSelectColumn(Column.getColumn("InvSWInstalled",
					"SW_USAGE_ID"));
			query.addSelectColumn(Column.getColumn("InvSWInstalled",
					"INSTALLED_DATE"));
			query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));
			query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
			query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));
			query.addSelectColumn(Column.getColumn("InvSW",
					"IS_USAGE_PROHIBITED"));
			query.addSelectColumn(Column.getColumn("InvSW", "SW_TYPE"));
			query.addSelectColumn(Column.getColumn("InvManufacturer",
					"MANUFACTURER_ID"));
			query.addSelectColumn(Column.getColumn("InvManufacturer",
					"MANUFACTURER_NAME"));
			
			if(swFamily==3){
				// Left joins keep installs that have no user link; their user columns come back
				// null and are shown as "--". An install linked to several users yields one row,
				// and so one map, per user.
				query.addJoin(new Join("InvSWInstalled", "InvSWInstalledToUserRel",
						new String[] { "COMPONENT_ID" },
						new String[] { "SW_INSTALLED_ID" },
						Join.LEFT_JOIN));
				query.addJoin(new Join("InvSWInstalledToUserRel", "InvSystemUsers",
						new String[] { "USER_COMPONENT_ID" },
						new String[] { "COMPONENT_ID" }, Join.LEFT_JOIN));
				
				query.addSelectColumn(Column.getColumn("InvSWInstalled","LOCATION"));
				query.addSelectColumn(Column.getColumn("InvSystemUsers","NAME"));
				query.addSelectColumn(Column.getColumn("InvSystemUsers","DOMAIN"));
				criteria=criteria.and(new Criteria(Column.getColumn("InvSW","SW_FAMILY"), Integer.valueOf(3),QueryConstants.EQUAL));
			}
			
			
			else{
				// The usage-type join is inner, so an install whose SW_USAGE_ID matches no usage
				// type is left out; the license join is left, so COMPLIANT_STATUS may be null.
				query.addJoin(new Join("InvSWInstalled", "InvSWUsageType",
					new String[] { "SW_USAGE_ID" },
					new String[] { "SW_USAGE_ID" }, Join.INNER_JOIN));
				query.addJoin(new Join("InvSW", "InvSWLicenseUsage",
						new String[] { "SOFTWARE_ID" },
						new String[] { "SOFTWARE_ID" }, Join.LEFT_JOIN));
				query.addSelectColumn(Column.getColumn("InvSWUsageType",
						"SW_USAGE_TYPE"));
				query.addSelectColumn(Column.getColumn("InvSWLicenseUsage", "COMPLIANT_STATUS"));
				criteria=criteria.and(new Criteria(Column.getColumn("InvSW","SW_FAMILY"), Integer.valueOf(3),QueryConstants.NOT_EQUAL));
			}
			
			query.setCriteria(criteria);
			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();
			ds = relapi.executeQuery(query, conn);

			// This test has to match the one above, because each reader asks the data set for the
			// columns that only its query shape selected.
			if(swFamily==3){
				swDetailList = getMetroAppsFromDS(ds);
			}
			else{
				swDetailList = getSoftwaresFromDS(ds);
			}
		
			ds.close();
		} catch (Exception exp) {
			out.log(Level.WARNING,
					"DataAccessException while getting computer info...", exp);
			throw new SyMException(1001, exp);
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
				out.log(Level.WARNING, "could not close the connection", e);
			}
		}
		return swDetailList;
	}
	
	
	/**
	 * Builds one map per row with name, version, manufacturer, location, user name and user
	 * domain. Hashtable refuses null values, so the three optional columns are replaced with "--"
	 * first. A null name, version or manufacturer still throws, and the catch turns that into
	 * SyMException 1001.
	 */
	private List getMetroAppsFromDS(DataSet ds) throws SyMException {
		List swDetailList=new ArrayList();
		try {
			while (ds.next()) {
				String swName = (String) ds
						.getValue("SOFTWARE_NAME");
				String swVersion = (String) ds
						.getValue("SOFTWARE_VERSION");
				String manufacturer = (String) ds
						.getValue("MANUFACTURER_NAME");

				Object swLoc = ds.getValue("LOCATION");
				Object swUserName = ds.getValue("NAME");
				Object swUserDomain = ds.getValue("DOMAIN");

			
				String location = (swLoc != null)?swLoc.toString():"--";
				String userName = (swUserName != null)?swUserName.toString():"--";
				String userDomain = (swUserDomain != null)?swUserDomain.toString():"--";
				
				
				Hashtable swDetailHash = new Hashtable();
				swDetailHash.put("swName", swName);
				swDetailHash.put("swVersion", swVersion);
				swDetailHash.put("manufacturer", manufacturer);
				swDetailHash.put("location", location);
				swDetailHash.put("userName", userName);
				swDetailHash.put("userDomain", userDomain);
				swDetailList.add(swDetailHash);
			}
		} catch (Exception exp) {
			out.log(Level.WARNING,
					"DataAccessException while getting computer info...", exp);
			throw new SyMException(1001, exp);
		}
		return swDetailList;
	}
 
	/**
	 * Builds one map per row with name, version, install date, manufacturer, usage, compliance and
	 * access text. The install date is unboxed for the comparison, so a null there throws and
	 * becomes code 1001 like any other failure, while a stored 0 shows "--".
	 */
	private List getSoftwaresFromDS(DataSet dS) throws SyMException {
		DataSet ds = dS;
		List swDetailList = new ArrayList();
		try {
			while (ds.next()) {
				String swName = (String) ds
						.getValue("SOFTWARE_NAME");
				String swVersion = (String) ds
						.getValue("SOFTWARE_VERSION");

				String manufacturer = (String) ds
						.getValue("MANUFACTURER_NAME");

				Long instDate = (Long) ds.getValue("INSTALLED_DATE");
				String installDate = "--";
				if (instDate > 0) {
				String dateFormat = "MMM dd, yyyy";
				installDate = DateTime.longdateToString(instDate,
						dateFormat);
				}

				Hashtable swDetailHash = new Hashtable();
				swDetailHash.put("swName", swName);
				swDetailHash.put("swVersion", swVersion);
				swDetailHash.put("installDate", installDate);
				swDetailHash.put("manufacturer", manufacturer);

				// The stored usage-type text is passed through transformRemarks with no arguments
				// to get its display form.
				String usage = I18NUtil.transformRemarks((String) ds
						.getValue("SW_USAGE_TYPE"), null);
				
				// A null status comes from the left license join and shows not available; statuses
				// 0, 1 and 2 map as in getHashFromDO, so 1 shows over-licensed.
				Object compliantObj = ds.getValue("COMPLIANT_STATUS");
				String compliantStatus = I18N.getMsg("dc.common.NOT_AVAILABLE");
				if (compliantObj != null) {
					int compStatus = (Integer) ds.getValue("COMPLIANT_STATUS");
					if (compStatus == 0) {
						compliantStatus = I18N.getMsg("dc.common.UNDER_LICENSED");
					} else if (compStatus == 1) {
						compliantStatus =  I18N.getMsg("dc.common.OVER_LICENSED");
					} else if (compStatus == 2) {
						compliantStatus = I18N.getMsg("dc.common.LICENSE_COMPLIANT");
					}
				}
				
				// Values other than the two InvStatusConstants access types show the localized
				// not-assigned text.
				int accessType = (Integer) ds
						.getValue("IS_USAGE_PROHIBITED");
				String access = I18N.getMsg("dc.common.NOT_ASSIGNED");
				if (accessType == InvStatusConstants.ACCESS_TYPE_ALLOWED) {
					access = I18N.getMsg("dc.inv.sw.ALLOWED");
				} else if (accessType == InvStatusConstants.ACCESS_TYPE_PROHIBITED) {
					access = I18N.getMsg("dc.common.PROHIBITED");
				}
				swDetailHash.put("usage", usage);
				swDetailHash.put("compliantStatus", compliantStatus);
				swDetailHash.put("access", access);

				swDetailList.add(swDetailHash);

			}
		} catch (Exception exp) {
			out.log(Level.WARNING,
					"DataAccessException while getting computer info...", exp);
			throw new SyMException(1001, exp);
		}
		return swDetailList;

	}
	

	/**
	 * Returns the logon history of a computer as maps of USER_NAME, LOG_ON_TIME and LOG_OFF_TIME.
	 * Resource is joined twice: under its own name for the user via USER_RESOURCE_ID, and under
	 * the alias ComputerResource for the computer. That is why the user-name lookup below finds
	 * user rows under "Resource". Times of 0 show "--", and any failure, including a null time
	 * failing the comparison, becomes SyMException 1001.
	 */
	public List getUserLogonHistoryDetails(Long resourceID)throws SyMException {

		List<HashMap<String,String>> logonList = new ArrayList<HashMap<String,String>>();
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("UserLogonInfo"));
			query.addJoin(new Join("UserLogonInfo", "Resource",new String[] {"USER_RESOURCE_ID"}, 
				 new String[]{"RESOURCE_ID"},Join.LEFT_JOIN));
			query.addJoin(new Join("UserLogonInfo", "Resource",
				 new String[]{"COMPUTER_RESOURCE_ID"}, 
				 new String[]{"RESOURCE_ID"}, "UserLogonInfo", "ComputerResource", Join.LEFT_JOIN));
			// The sort column is passed with false as its ascending flag, ordering on LOGON_TIME
			// from latest to earliest.
			SortColumn sortColumn = new SortColumn(Column.getColumn("UserLogonInfo","LOGON_TIME"), false);
			query.addSortColumn(sortColumn);
			query.addSelectColumn(Column.getColumn("UserLogonInfo","RECORD_ID"));
			query.addSelectColumn(Column.getColumn("UserLogonInfo","LOGON_TIME"));
			query.addSelectColumn(Column.getColumn("UserLogonInfo","LOGOFF_TIME"));
			query.addSelectColumn(Column.getColumn("UserLogonInfo","USER_RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("Resource","RESOURCE_ID"));
			query.addSelectColumn(Column.getColumn("Resource","NAME"));
			query.setCriteria(new Criteria(Column.getColumn("UserLogonInfo","COMPUTER_RESOURCE_ID"), resourceID, QueryConstants.EQUAL));
			DataObject dobj = SyMUtil.getPersistence().get(query);

			if(!dobj.isEmpty() && dobj != null){
				Iterator iter = dobj.getRows("UserLogonInfo");
				while (iter.hasNext()) {
					HashMap<String, String> logonMap = new HashMap<String, String>();
					Row row = (Row) iter.next();
					Long logonTime = (Long)row.get("LOGON_TIME");
					String logonTimeStr = "";
					// Comparing the Long with 0 unboxes it; a non-zero value is formatted by
					// Utils.getEventTime.
					if(logonTime != 0){
						logonTimeStr = Utils.getEventTime(logonTime);
					}else{
						logonTimeStr = "--";
					}
					Long logoffTime = (Long)row.get("LOGOFF_TIME");
					String logoffTimeStr = "";
					if(logoffTime != 0){
						logoffTimeStr = Utils.getEventTime(logoffTime);
					}else{
						logoffTimeStr = "--";
					}
					Long compId = (Long)row.get("USER_RESOURCE_ID");
					// Finds the user's Resource row among the rows already in the DataObject by
					// matching USER_RESOURCE_ID.
					Row resRow = dobj.getRow("Resource",new Criteria(
							Column.getColumn("Resource", "RESOURCE_ID"), compId, QueryConstants.EQUAL));

					// The name is read by column position 2 of the Resource row, not by column
					// name, so it depends on that row's column order; a null row here fails and
					// becomes code 1001.
					String resName = (String) resRow.get(2);

					logonMap.put("USER_NAME", resName);
					logonMap.put("LOG_ON_TIME",logonTimeStr);
					logonMap.put("LOG_OFF_TIME",logoffTimeStr);
					logonList.add(logonMap);



				}
			}

		}catch(DataAccessException e){
			out.log(Level.WARNING,"DataAccessException while getting computer info...", e);
			throw new SyMException(1001, e);
		}catch(Exception e){
			out.log(Level.WARNING,"DataAccessException while getting computer info...", e);
			throw new SyMException(1001, e);
		}
		return logonList;
	}

	
	
	/**
	 * Fetches the computer's patches through the internal API layer instead of a direct query. It
	 * looks up the patch/systemreport request mapping and passes resid and patchstatusfilter 202
	 * with a page limit of 5000 and no servlet request or response. The handler output is read as
	 * a JSONArray, and each patch becomes a map of display values. Any failure, such as a missing
	 * JSON key or output that is not a JSONArray, becomes SyMException 1001.
	 */
	public List getMissingPatchDetails(Long resourceID)
	throws SyMException {
		List missingPatches = new ArrayList();
		
		try {
			// Runs on every call, before the mapping lookup below.
			APIRequestMapper.createRequestMapper();
			RequestMapper.Entity.Request request = APIRequestMapper.getRequestForUri("patch", "systemreport", "systemreport");
			APIRequest apiRequest = new APIRequest();
			HashMap parametersList = new HashMap();
			parametersList.put("resid", resourceID);
			parametersList.put("patchstatusfilter", 202);
			apiRequest.setParameterList(parametersList);
			apiRequest.setRequest(request);
			apiRequest.setPageLimit(5000);
			apiRequest.setHttpServletRequest(null);
			apiRequest.setHttpServletResponse(null);
			APIUtil apiUtil = new APIUtil();
			apiUtil.handleMethodInvocation(apiRequest);
			
			JSONArray patchArray = (JSONArray) apiUtil.getOutput();

			int arrayLen = patchArray.length();
			for (int arrayPointer = 0; arrayPointer < arrayLen; arrayPointer++) {
			JSONObject patch = patchArray.getJSONObject(arrayPointer);
				
				// opt returns null only for a missing key; a present key, even one holding JSON
				// null, counts as downloaded.
				Object downloadStatusID = patch.opt("download_status");
				String downloadStatus = downloadStatusID == null ?I18NUtil.transformRemarks("dc.patch.patchviews.Not_yetdownloaded", null):I18NUtil.transformRemarks("dc.patch.patchviews.Downloaded", null);
				
				// getLong throws when the key is missing or not numeric; a non-positive time shows
				// "--".
				Long releasedTime = patch.getLong("patch_released_time");
				String releaseDate = "--";
				if (releasedTime > 0) {
				   String dateFormat = "MMM dd, yyyy";
				   releaseDate = DateTime.longdateToString(releasedTime, dateFormat);
				}
				
				Hashtable patchDetailHash = new Hashtable();
				// JSONObject.get throws on a missing key, so each of these fields must be present
				// in every patch object.
				patchDetailHash.put("patchId", patch.get("patch_id"));
				patchDetailHash.put("bulletinId", patch.get("bulletin_id"));
				patchDetailHash.put("patchName", patch.get("patch_name"));
				patchDetailHash.put("patchDescription",patch.get("patch_description"));
				// Severity and approval labels are message keys passed through transformRemarks; a
				// JSON null in either fails the String cast.
				patchDetailHash.put("severityName", I18NUtil.transformRemarks((String) patch.get("severity_name"),null));
				patchDetailHash.put("vendorName", patch.get("vendor_name"));
				patchDetailHash.put("patchType", patch.get("update_name"));
				patchDetailHash.put("approvalStatus", I18NUtil.transformRemarks((String) patch.get("status_label"),null));
				patchDetailHash.put("downloadStatus",downloadStatus);
				patchDetailHash.put("releaseDate", releaseDate);
				
				missingPatches.add(patchDetailHash);
			}

		} catch (Exception exp) {
			out.log(Level.WARNING,"DataAccessException while getting computer info...", exp);
			throw new SyMException(1001, exp);
		} 
		
		return missingPatches;
	}
	
	/**
	 * Builds a new table on each call, mapping 22 exact, case-sensitive InvHardwareType
	 * DESCRIPTION texts to short lowercase identifiers; "Logical Disk" maps to "harddisk" and "USB
	 * Hub" to "usb". getHardwareTypes uses it both as a filter and as the lookup for the
	 * identifier.
	 */
	public Hashtable constructHardwareTypeHash(){
		Hashtable hardwareTypeName = new Hashtable();
		
		hardwareTypeName.put("Battery","battery");
		hardwareTypeName.put("Bios","bios");
		hardwareTypeName.put("CDROM Drive","cdrom");
		hardwareTypeName.put("Logical Disk","harddisk");
		hardwareTypeName.put("Keyboard","keyboard");
		hardwareTypeName.put("POTS Modem","modem");
		hardwareTypeName.put("Physical Memory","physicalmemory");
		hardwareTypeName.put("Desktop Monitor","monitor");
		hardwareTypeName.put("Network Adapter","network");
		hardwareTypeName.put("PCMCIA Controller","pcmcia");
		hardwareTypeName.put("Pointing Device","pointingdevice");
		hardwareTypeName.put("Printer","printer");
		hardwareTypeName.put("Processor","processor");
		hardwareTypeName.put("Serial Port","serialport");
		hardwareTypeName.put("Parallel Port","parallelport");
		hardwareTypeName.put("Sound Device","sound");
		hardwareTypeName.put("Video Controller","video");
		hardwareTypeName.put("USB Controller","usbcontroller");
		hardwareTypeName.put("USB Hub","usb");			
		hardwareTypeName.put("Mother Board","motherboard");
		hardwareTypeName.put("Mapped Logical Disk","mappedlogicaldisk");
		hardwareTypeName.put("TPM","tpm");
		
		return hardwareTypeName;	
		
	}
	
	
	
	/**
	 * Lists the hardware types present on a computer as maps of hwName, the short identifier, and
	 * realHWName, the DESCRIPTION text. Types whose description is not in
	 * constructHardwareTypeHash are skipped, and a "Processor" row gives hwName "processor" and
	 * realHWName "Processor". DataAccessException becomes code 1001 and any other exception 1002.
	 */
	public List getHardwareTypes(Long resourceID) throws SyMException {
		Hashtable hardwareTypeName = constructHardwareTypeHash();
		try {
			List hwlist = new ArrayList();
			SelectQuery query = new SelectQueryImpl(Table.getTable("InvComponent"));  
			query.addJoin(new Join("InvComponent", "InvHWComponent",new String[] { "COMPONENT_ID"},new String[] { "COMPONENT_ID"},Join.INNER_JOIN));
			query.addJoin(new Join("InvHWComponent", "InvHW",new String[] { "HW_ID"},new String[] {"HW_ID"},Join.INNER_JOIN));
			// InvHW.COMPONENT_TYPE joins to InvHardwareType.HARDWARE_TYPE; the inner join drops
			// hardware whose type has no row there.
			query.addJoin(new Join("InvHW", "InvHardwareType",new String[] { "COMPONENT_TYPE"},new String[] {"HARDWARE_TYPE"},Join.INNER_JOIN));
			
			query.addSelectColumn(Column.getColumn(null, "*"));
			
			Criteria criteria = null;
			criteria = new Criteria(Column.getColumn("InvComponent","COMPUTER_ID"), resourceID, QueryConstants.EQUAL);
			if (criteria != null) {
				query.setCriteria(criteria);
			}
			
			DataObject dataObject = SyMUtil.getPersistence().get(query);
			out.log(Level.FINE, "Dataobject for Hardware List: "+ dataObject);
			Iterator iterator = dataObject.getRows("InvHardwareType");
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				Object obj = row.get("DESCRIPTION");
				if ((obj != null) && (hardwareTypeName.get(obj) != null)) {
					String hwName = (String)hardwareTypeName.get(obj);
					String realHWName = (String)obj;
					Hashtable  hwTypeHash = new Hashtable();
					hwTypeHash.put("hwName", hwName);
					hwTypeHash.put("realHWName", realHWName);
					hwlist.add(hwTypeHash);
				}
			}
			return hwlist;
		} catch (DataAccessException exp) {
			out.log(Level.WARNING,"Inventory Management : DataAccessException getting while hardware types...", exp);
			throw new SyMException(1001, exp);
		} catch (Exception exp) {
			out.log(Level.WARNING,"Inventory Management : Exception while getting hardware types...", exp);
			throw new SyMException(1002, exp);
		}  
	}
	
	/**
	 * Returns the IS_AD_DOMAIN flag of the ManagedDomain row reached from the computer's domain,
	 * or false when there is no such row. Every exception, including a null flag failing the
	 * unboxing, is caught without logging and also gives false.
	 */
	public boolean isDomainComputer(Long resourceId){
		boolean isADDomain =false;
		try{
			DataObject managedDomainDO = getManagedDomainDO(resourceId);
			out.log(Level.FINE,"DataObject - Managed Domain : "+ managedDomainDO);
			Row managedDomainRow = managedDomainDO.getRow("ManagedDomain");
			if (managedDomainRow != null) {
				isADDomain = (Boolean) managedDomainRow.get("IS_AD_DOMAIN");
			}
			out.log(Level.INFO,"IS_AD_DOMAIN for the resource "+resourceId+ " is : " +isADDomain);
			return isADDomain;
		}catch(Exception ex){
		}
		return false;
	}
	
	/**
	 * Self-joins Resource: the computer's DOMAIN_NETBIOS_NAME is matched to the NAME of another
	 * Resource row, aliased ResourceDomain, whose RESOURCE_ID then joins ManagedDomain. For a
	 * computer in domain CORP, the Resource row named CORP supplies the ManagedDomain row. Both
	 * joins are inner, so there is no ManagedDomain row when the domain name has no Resource row
	 * or that row has no ManagedDomain entry.
	 */
	public DataObject getManagedDomainDO(Long resourceId) throws SyMException, DataAccessException, Exception{
		SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
		query.addJoin(new Join("Resource","Resource", new String[] { "DOMAIN_NETBIOS_NAME"},new String[] {"NAME"}, "Resource", "ResourceDomain", Join.INNER_JOIN));
		query.addJoin(new Join("Resource","ManagedDomain", new String[] { "RESOURCE_ID"},new String[] {"RESOURCE_ID"}, "ResourceDomain", "ManagedDomain", Join.INNER_JOIN));  
		query.addSelectColumn(Column.getColumn(null, "*"));
		
		query.setCriteria(new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
		DataObject dobj = SyMUtil.getPersistence().get(query);
		return dobj;
	}
	
	/**
	 * Counts InvAuditHistory rows of one audit and computer with the given OPERATION_TYPE that
	 * also have an InvHWAuditHistory row. The matching rows are loaded in full and counted with
	 * DataObject.size instead of a COUNT query. A DataAccessException is logged and leaves 0.
	 */
	public int getHWHistoryCounts(long auditID, long resourceID,int componentStatus) {
		out.log(Level.FINE,"Inventory Management : getHWHistoryCounts has been called for computer id : " + resourceID + " audit ID : " + auditID + " and component status : " + componentStatus);
		int count = 0;
		SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditHistory"));
		query.addJoin(new Join("InvAuditHistory", "InvHWAuditHistory",new String[] { "INV_AUDIT_HISTORY_ID"},new String[] {"INV_AUDIT_HISTORY_ID"},Join.INNER_JOIN));
		
		Criteria auditCrit = new Criteria(Column.getColumn("InvAuditHistory", "AUDIT_ID"), new Long(auditID), QueryConstants.EQUAL);
		Criteria cmptrCrit = new Criteria(Column.getColumn("InvAuditHistory", "COMPUTER_ID"), new Long(resourceID), QueryConstants.EQUAL);
		Criteria statusCrit = new Criteria(Column.getColumn("InvAuditHistory", "OPERATION_TYPE"), new Integer(componentStatus), QueryConstants.EQUAL);
		Criteria criteria = auditCrit.and(cmptrCrit).and(statusCrit);
		query.setCriteria(criteria);
		
		query.addSelectColumn(Column.getColumn(null,"*"));
		out.log(Level.FINE,"Inventory Management : query to get hardware history counts : " + query);
		try {
			DataObject dobj = SyMUtil.getPersistence().get(query);
			out.log(Level.FINE,"Inventory Management : data object retrieved to get hardware history counts : " + dobj);
			if(dobj.containsTable("InvAuditHistory")){
				count = dobj.size("InvAuditHistory");
			}
		} catch (DataAccessException ex) {
			out.log(Level.WARNING,"Inventory Management : Exception while getting hardware history counts for auditID : " + auditID + ", and computerID : " + resourceID + " for operationStatus : " + componentStatus,ex);
		}
		return count;
	}
	
	/**
	 * Same count as getHWHistoryCounts, except the inner join is to InvSWAuditHistory, so only
	 * software history entries are counted.
	 */
	public int getSWHistoryCounts(long auditID, long resourceID,int componentStatus) {
		out.log(Level.FINE,"Inventory Management : getSWHistoryCounts has been called for computer id : " + resourceID + " audit ID : " + auditID + " and component status : " + componentStatus);
		int count = 0;
		SelectQuery query = new SelectQueryImpl(Table.getTable("InvAuditHistory"));
		query.addJoin(new Join("InvAuditHistory", "InvSWAuditHistory",new String[] { "INV_AUDIT_HISTORY_ID"},new String[] {"INV_AUDIT_HISTORY_ID"},Join.INNER_JOIN));
		
		Criteria auditCrit = new Criteria(Column.getColumn("InvAuditHistory", "AUDIT_ID"), new Long(auditID), QueryConstants.EQUAL);
		Criteria cmptrCrit = new Criteria(Column.getColumn("InvAuditHistory", "COMPUTER_ID"), new Long(resourceID), QueryConstants.EQUAL);
		Criteria statusCrit = new Criteria(Column.getColumn("InvAuditHistory", "OPERATION_TYPE"), new Integer(componentStatus), QueryConstants.EQUAL);
		Criteria criteria = auditCrit.and(cmptrCrit).and(statusCrit);
		query.setCriteria(criteria);
		
		query.addSelectColumn(Column.getColumn(null,"*"));
		out.log(Level.FINE,"Inventory Management : query to get software history counts : " + query);
		try {
			DataObject dobj = SyMUtil.getPersistence().get(query);
			out.log(Level.FINE,"Inventory Management : data object retrieved to get software history counts : " + dobj);
			if(dobj.containsTable("InvAuditHistory")){
				count = dobj.size("InvAuditHistory");
			}
		} catch (DataAccessException ex) {
			out.log(Level.WARNING,"Inventory Management : Exception while getting software history counts for auditID : " + auditID + ", and computerID : " + resourceID + " for operationStatus : " + componentStatus,ex);
		}
		return count;
	}
	/**
	* this method is to fetch the client scan status details 
	* @param resourceID
	* @return Hashtable
	*/
	public Hashtable getScanStatusInfo(long resourceID){
		// Stays null, and null is returned, when no scan-status row exists or anything fails, so
		// callers must check for null.
		Hashtable scanStatusHash = null;
		try {
			Criteria criteria = new Criteria(Column.getColumn("InvClientScanStatus", "RESOURCE_ID"), Long.valueOf(resourceID), QueryConstants.EQUAL);
			DataObject dataObject = SyMUtil.getPersistence().get("InvClientScanStatus",criteria);
			if(dataObject.isEmpty() || !dataObject.containsTable("InvClientScanStatus")){
				return null;
			}
			Row row = dataObject.getFirstRow("InvClientScanStatus");
			scanStatusHash = new Hashtable();
			// Hashtable refuses null values, so a row with a null column here, such as a null
			// PROCESS_END_TIME, throws and the catch returns null instead of a partial map.
			scanStatusHash.put("RESOURCE_ID", (Long)row.get("RESOURCE_ID"));
			scanStatusHash.put("PROCESS_START_TIME", (Long)row.get("PROCESS_START_TIME"));
			scanStatusHash.put("PROCESS_END_TIME", (Long)row.get("PROCESS_END_TIME"));
			scanStatusHash.put("LAST_SUCCESSFUL_SCAN", (Long)row.get("LAST_SUCCESSFUL_SCAN"));
			scanStatusHash.put("SCAN_STATUS", (Integer)row.get("SCAN_STATUS"));
			scanStatusHash.put("REMARKS", I18NUtil.transformRemarks((String) row.get("REMARKS"), null));
		}catch(Exception ex){
			out.log(Level.SEVERE, "Inventory Management : Exception while getting scan status info", ex);
			return null;
		}
		return scanStatusHash;
	}

	
	/**
	 * Returns COMPUTER_NAME and DOMAIN_NAME from the resource's Resource row; a null value makes
	 * Hashtable.put throw, and every exception reaches the caller unwrapped.
	 */
	public Hashtable getResourDetailHash (long resourceID)throws Exception {
		Criteria criteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), Long.valueOf(resourceID), QueryConstants.EQUAL);
		DataObject dataObject = SyMUtil.getPersistence().get("Resource",criteria);
		String computerName=(String) dataObject.getFirstValue("Resource","NAME");
		String domainName=(String) dataObject.getFirstValue("Resource","DOMAIN_NETBIOS_NAME");
		Hashtable resourceDetailHash = new Hashtable();
		resourceDetailHash.put("COMPUTER_NAME",computerName);
		resourceDetailHash.put("DOMAIN_NAME",domainName);
		return resourceDetailHash;
		
	}
	
	/**
	 * Returns a map holding MANUFACTURER_NAME for the computer, or an empty map when the query
	 * finds no row. The name becomes a short label only for three exact, case-insensitive
	 * spellings and otherwise the empty string, so every other manufacturer reads as "".
	 */
	public Hashtable getComputerDetailHash (long resourceID)throws Exception {
		Hashtable computerDetailHash = new Hashtable();
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvComputer"));
		selectQuery.addJoin(new Join("InvComputer", "InvManufacturer",
				new String[] { "MANUFACTURER_ID" }, new String[] { "MANUFACTURER_ID" },
				Join.INNER_JOIN));
		Criteria criteria = new Criteria(Column.getColumn("InvComputer", "COMPUTER_ID"), Long.valueOf(resourceID), QueryConstants.EQUAL);
		selectQuery.setCriteria(criteria);
		selectQuery.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"));
		selectQuery.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"));
		DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
		if ((dataObject != null) && (!dataObject.isEmpty()))
		{
			Row row = dataObject.getFirstRow("InvManufacturer");
			Object value = row.get("MANUFACTURER_NAME");
			// String.valueOf turns a null column into the text "null", which matches none of the
			// spellings and gives "".
			String manufacturer = String.valueOf(value);
			if (((manufacturer != null) && ("HP".equalsIgnoreCase(manufacturer))) || ("Hewlett-Packard".equalsIgnoreCase(manufacturer)) || ("HPE".equalsIgnoreCase(manufacturer)))
			{
				manufacturer = "HP";
			} else {
				manufacturer = "";
			}
			computerDetailHash.put("MANUFACTURER_NAME", manufacturer);
		}
			return computerDetailHash;
	}
	
	/**
	 * Lists the services of a computer from the caller-named table, joined to InvComponent on
	 * COMPONENT_ID. Rows are read by column name (NAME, DISPLAY_NAME, DESCRIPTION, PATH_NAME,
	 * SERVICE_TYPE, START_MODE, LOGON_NAME), so the table must provide them. A null value makes
	 * Hashtable.put throw, and that, like any failure, becomes SyMException 1001.
	 */
	public List getSystemServicesDetails(Long resourceID, String tableName)
	throws SyMException {
		List sysServiceList = new ArrayList();
		Connection conn = null;
		try {
			SelectQuery query = new SelectQueryImpl(
				Table.getTable("InvComponent"));
			// tableName goes straight into the join, so the caller decides which table is read.
			query.addJoin(new Join("InvComponent",tableName,
				new String[] { "COMPONENT_ID" },
				new String[] { "COMPONENT_ID" }, Join.INNER_JOIN));
			
			Criteria criteria = new Criteria(Column.getColumn(
				"InvComponent", "COMPUTER_ID"), resourceID,
				QueryConstants.EQUAL);
			query.addSelectColumn(Column.getColumn(null, "*"));
			if (criteria != null) {
				query.setCriteria(criteria);
			}
			
			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(query, conn);
			while (ds.next()) {
				Hashtable sysServiceHash = new Hashtable();
				sysServiceHash.put("serviceName",
					(String) ds.getValue("NAME"));
				sysServiceHash.put("serviceDispName",
					(String) ds.getValue("DISPLAY_NAME"));
				sysServiceHash.put("serviceDesc", (String) ds
					.getValue("DESCRIPTION"));
				sysServiceHash.put("servicePath", (String) ds
					.getValue("PATH_NAME"));
				sysServiceHash.put("serviceSerType",
					(String) ds.getValue("SERVICE_TYPE"));
				sysServiceHash.put("serviceStartMode",
					(String) ds.getValue("START_MODE"));
				sysServiceHash.put("serviceLogName", (String) ds
					.getValue("LOGON_NAME"));
				sysServiceList.add(sysServiceHash);
			}
			ds.close();
			
			return sysServiceList;
		} catch (Exception exp) {
			out.log(Level.WARNING,
				"DataAccessException while getting system services info...",
				exp);
			throw new SyMException(1001, exp);
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				out.log(Level.WARNING,
					"could not close the connection in system services", e);
			}
		}
	}
	
	/**
	 * Lists the computer's device drivers through InvDeviceDriver, InvDevice, InvDeviceType and
	 * InvManufacturer, all inner joins, so a driver without a device, type or manufacturer row is
	 * left out. Each map holds names and versions plus display text for the driver date, the
	 * install date and a remarks line.
	 */
	public List getSystemDriversDetails(Long resourceID)
	throws SyMException {
		List sysDriverList = new ArrayList();
		Connection conn = null;
		try {
			SelectQuery query = new SelectQueryImpl(
				Table.getTable("InvComponent"));
			query.addJoin(new Join("InvComponent","InvDeviceDriver",
				new String[] { "COMPONENT_ID" },
				new String[] { "COMPONENT_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("InvDeviceDriver","InvDevice",
				new String[] { "DEVICE_ID" },
				new String[] { "DEVICE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("InvDevice","InvDeviceType",
				new String[] { "DEVICE_TYPE_ID" },
				new String[] { "DEVICE_TYPE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("InvDevice","InvManufacturer",
				new String[] { "MANUFACTURER_ID" },
				new String[] { "MANUFACTURER_ID" }, Join.INNER_JOIN));			
			
			Criteria criteria = new Criteria(Column.getColumn(
				"InvComponent", "COMPUTER_ID"), resourceID,
				QueryConstants.EQUAL);
			query.addSelectColumn(Column.getColumn(null, "*"));
			if (criteria != null) {
				query.setCriteria(criteria);
			}
			
			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(query, conn);
			while (ds.next()) {
				Hashtable sysDriverHash = new Hashtable();
				sysDriverHash.put("deviceName",
					(String) ds.getValue("DEVICE_NAME"));
				sysDriverHash.put("deviceType",
					(String) ds.getValue("DEVICE_TYPE"));
				sysDriverHash.put("manufacturer",
					(String) ds.getValue("MANUFACTURER_NAME"));
				sysDriverHash.put("driverVersion",
					(String) ds.getValue("DRIVER_VERSION"));
				sysDriverHash.put("digitalSigner", (String) ds
					.getValue("DIGITAL_SIGNER"));

				sysDriverHash.put("driverProvider",
					(String) ds.getValue("DRIVER_PROVIDER"));
				Long date = (Long) ds.getValue("DRIVER_DATE");
				Integer problemCode = (Integer) ds.getValue("PROBLEM_CODE");

				
				String installDate = "--";
				String driverDate = "--";
                String remarks = I18N.getMsg("dc.inv.driver.DEVICE_WORKING_PROPERLY");
				String dateFormat = "MMM dd, yyyy";
				
				// Positive dates are formatted as "MMM dd, yyyy" and anything else shows "--";
				// both dates are unboxed, so a null one throws and becomes code 1001.
				if(date > 0){
					driverDate = DateTime.longdateToString(date,dateFormat);	
				}				

				// The same variable is reused for the install date once the driver date has been
				// formatted.
				date = (Long) ds.getValue("INSTALLED_DATE");
				if(date > 0){					
					installDate = DateTime.longdateToString(date,dateFormat);
				}
				
                // A zero problem code keeps the working-properly text; any other code is passed as
                // the argument of the error message, so 10 appears as "10" in it.
                if(problemCode != 0){
                    remarks = I18N.getMsg("dc.inv.driver.ERROR_CODE",new Object[]{problemCode.toString()});
                }                                
				
				sysDriverHash.put("driverDate", driverDate);
				sysDriverHash.put("installedDate", installDate);
				sysDriverHash.put("remarks", remarks);

				sysDriverList.add(sysDriverHash);
			}
			ds.close();
			
			return sysDriverList;
		} catch (Exception exp) {
			out.log(Level.WARNING,
				"DataAccessException while getting system driver info...",
				exp);
			throw new SyMException(1001, exp);
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				out.log(Level.WARNING,
					"could not close the connection in system drivers", e);
			}
		}
	}
	
	/**
	 * Lists the groups of a computer with their members. The selected columns all name InvGroups,
	 * so the query lines up with the rows only when tableName is InvGroups. For each group,
	 * getMembers runs on its own connection while this one stays open, one extra connection per
	 * group row.
	 */
	public List getSystemGroupsDetails(Long resourceID, String tableName)
	throws SyMException {
		List sysGroupList = new ArrayList();
		Connection conn = null;
		try {
			SelectQuery query = new SelectQueryImpl(
				Table.getTable("InvComponent"));
			query.addJoin(new Join("InvComponent",tableName,
				new String[] { "COMPONENT_ID" },
				new String[] { "COMPONENT_ID" }, Join.INNER_JOIN));
			
			Criteria criteria = new Criteria(Column.getColumn(
				"InvComponent", "COMPUTER_ID"), resourceID,
				QueryConstants.EQUAL);
			query.addSelectColumn(Column.getColumn("InvGroups", "COMPONENT_ID"));
			query.addSelectColumn(Column.getColumn("InvGroups", "NAME"));
			query.addSelectColumn(Column.getColumn("InvGroups", "DESCRIPTION"));
			query.addSelectColumn(Column.getColumn("InvGroups", "SID"));
			query.addSelectColumn(Column.getColumn("InvGroups", "STATUS"));
			if (criteria != null) {
				query.setCriteria(criteria);
			}
			
			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(query, conn);
			while (ds.next()) {
				
				String groupName=(String) ds.getValue("NAME");
				String groupDesc=(String) ds.getValue("DESCRIPTION");
				String groupSID=(String) ds.getValue("SID");
				String groupStatus=(String) ds.getValue("STATUS");
				Long compID=(Long) ds.getValue("COMPONENT_ID");
				
				Hashtable sysGroupHash = new Hashtable();
				sysGroupHash.put("groupName",groupName);
				sysGroupHash.put("groupDesc",groupDesc);
				sysGroupHash.put("groupSID",groupSID);
				sysGroupHash.put("groupStatus", groupStatus);
				// getMembers returns a comma-separated DOMAIN\NAME list or "--"; its own query
				// errors are logged there and give whatever it had built.
				sysGroupHash.put("groupMembers", getMembers(compID));
				sysGroupList.add(sysGroupHash);
			}
			ds.close();
			
			return sysGroupList;
		} catch (Exception exp) {
			out.log(Level.WARNING,
				"DataAccessException while getting system groups info...",
				exp);
			throw new SyMException(1001, exp);
		}finally{
			try{
				conn.close();
			}catch(Exception e){
				out.log(Level.WARNING,
					"could not close the connection", e);
			}
		}
	}
	/**
	 * Lists the computer's local user accounts from the caller-named table. Text columns are
	 * copied as they are, and six Boolean flags become localized yes or no text. A null flag fails
	 * its equals call, and that, like any failure, becomes SyMException 1001.
	 */
	public List getSystemUsersDetails(Long resourceID, String tableName)
	throws SyMException {
		List sysUserList = new ArrayList();
		Connection conn = null;
		DataSet ds = null;
		try {
			SelectQuery query = new SelectQueryImpl(
				Table.getTable("InvComponent"));
			query.addJoin(new Join("InvComponent",tableName,
				new String[] { "COMPONENT_ID" },
				new String[] { "COMPONENT_ID" }, Join.INNER_JOIN));
			
			Criteria criteria = new Criteria(Column.getColumn(
				"InvComponent", "COMPUTER_ID"), resourceID,
				QueryConstants.EQUAL);
			query.addSelectColumn(Column.getColumn(null, "*"));
			if (criteria != null) {
				query.setCriteria(criteria);
			}
			
			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();
			ds = relapi.executeQuery(query, conn);
			while (ds.next()) {				
				Hashtable sysUserHash = new Hashtable();
				sysUserHash.put("userName",(String) ds.getValue("NAME"));
				sysUserHash.put("userAccType",(String) ds.getValue("ACCOUNT_TYPE"));
				sysUserHash.put("userCaption",(String) ds.getValue("CAPTION"));
				sysUserHash.put("userDesc",(String) ds.getValue("DESCRIPTION"));
				sysUserHash.put("userDomain",(String) ds.getValue("DOMAIN"));
				sysUserHash.put("userFullName",(String) ds.getValue("FULL_NAME"));
				sysUserHash.put("userSID",(String) ds.getValue("SID"));
				sysUserHash.put("userSIDType",(String) ds.getValue("SID_TYPE"));
				sysUserHash.put("userStatus",(String) ds.getValue("STATUS"));
				Object obj = null;
				
				obj = ds.getValue("IS_DISABLED");
				// equals(true) compares with the autoboxed Boolean.TRUE, so only a Boolean true
				// shows yes; false or any other non-null value shows no.
				if (obj.equals(true)) {
					sysUserHash.put("userIsDis", I18N.getMsg("dc.common.YES"));
				} else {
					sysUserHash.put("userIsDis", I18N.getMsg("dc.common.NO"));
				}
				obj = ds.getValue("IS_LOCAL_ACCOUNT");
				if (obj.equals(true)) {
					sysUserHash.put("userIsLocAcc", I18N.getMsg("dc.common.YES"));
				} else {
					sysUserHash.put("userIsLocAcc", I18N.getMsg("dc.common.NO"));
				}
				obj = ds.getValue("IS_LOCKOUT");
				if (obj.equals(true)) {
					sysUserHash.put("userIsLO", I18N.getMsg("dc.common.YES"));
				} else {
					sysUserHash.put("userIsLO", I18N.getMsg("dc.common.NO"));
				}
				obj = ds.getValue("IS_PASSWORD_CHANGEABLE");
				if (obj.equals(true)) {
					sysUserHash.put("userIsPwdChan", I18N.getMsg("dc.common.YES"));
				} else {
					sysUserHash.put("userIsPwdChan", I18N.getMsg("dc.common.NO"));
				}
				obj = ds.getValue("PASSWORD_EXPIRES");
				if (obj.equals(true)) {
					sysUserHash.put("userIsPwdExp", I18N.getMsg("dc.common.YES"));
				} else {
					sysUserHash.put("userIsPwdExp", I18N.getMsg("dc.common.NO"));
				}
				obj = ds.getValue("IS_PASSWORD_REQUIRED");
				if (obj.equals(true)) {
					sysUserHash.put("userIsPwdReq", I18N.getMsg("dc.common.YES"));
				} else {
					sysUserHash.put("userIsPwdReq", I18N.getMsg("dc.common.NO"));
				}
				sysUserList.add(sysUserHash);
			}
			return sysUserList;
		} catch (Exception exp) {
			out.log(Level.WARNING,
				"DataAccessException while getting system users info...",
				exp);
			throw new SyMException(1001, exp);
		}finally{
			// The data set and the connection are closed in separate try blocks, so a failure
			// closing one still lets the other close.
			try{
				if(ds != null){
					ds.close();
				}
			}catch(Exception e){
				out.log(Level.WARNING,
					"could not close the connection", e);
			}
			try {
				if(conn != null){
					conn.close();
				}
			} catch (Exception e) {
				out.log(Level.WARNING,
					"could not close the connection", e);
			}
		}
	}
	public String getMembers(Long groupId)throws SyMException {		
		String memList="";
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		try{
		List currentList = new ArrayList();
		SelectQueryImpl selquery = new SelectQueryImpl(Table.getTable("InvGroupMembers")); 
		Column col = Column.getColumn("InvGroupMembers", "USER_COMPONENT_ID");
		Criteria selcriteria = new Criteria(Column.getColumn("InvGroupMembers","GROUP_COMPONENT_ID"),groupId,QueryConstants.EQUAL);
		selquery.setCriteria(selcriteria);
		selquery.addSelectColumn(col); 
		conn = relapi.getConnection();
		
		ds = relapi.executeQuery(selquery, conn);
		while (ds.next()) {
			currentList.add(ds.getValue("USER_COMPONENT_ID"));
		}
		Object[] userIDs = currentList.toArray();
		SelectQueryImpl userQuery = new SelectQueryImpl(Table.getTable("InvSystemUsers")); 
		userQuery.addSelectColumn(Column.getColumn("InvSystemUsers", "NAME"));
		userQuery.addSelectColumn(Column.getColumn("InvSystemUsers", "DOMAIN"));
		Criteria userCrit = new Criteria(Column.getColumn("InvSystemUsers","COMPONENT_ID"),userIDs,QueryConstants.IN);
		userQuery.setCriteria(userCrit);
		ds = relapi.executeQuery(userQuery, conn);
		String usrName,usrDomain;
		while (ds.next()) {
			usrDomain=(String) ds.getValue("DOMAIN");
			usrName=(String) ds.getValue("NAME");
			// Each entry is followed by a comma; the substring below cuts at the last comma to
			// drop the trailing one.
			memList=memList+usrDomain+"\\"+usrName+",";			
		}
		if(memList.length()>0){
			memList=memList.substring(0,memList.lastIndexOf(","));
		}else{
			memList="--";
		}
		}catch(Exception ex){
			out.log(Level.WARNING,"Inventory Management : Exception while fetching values from db for system details...",ex);
		}finally{
			try{
				out.log(Level.INFO,"Inventory Management : Closing datasets open...");
				if(conn != null){
					conn.close();
				}
				if(ds != null){
					ds.close();
				}
			}catch(SQLException e){
				out.log(Level.WARNING,"Inventory Management : Exception while fetching values from db for system details...",e);
				throw new SyMException(1001,e);
			}
		}
		return memList;
	}
	
	/**
	 * Lists the computer's shares from the caller-named table, each with its permission list from
	 * getsharePermissionDetails. conditions holds String arrays of table, column and prefix, and
	 * each one adds an ANDed STARTS_WITH criterion. For example {"InvShares", "NAME", "C"} keeps
	 * names beginning with C, and a null list adds nothing. Any failure becomes SyMException 1001.
	 */
	public List getSystemSharesDetails(Long resourceID, String tableName,List conditions)
	throws SyMException {
		List sharesList = new ArrayList();
		Connection conn = null;
		try {
			SelectQuery query = new SelectQueryImpl(
				Table.getTable("InvComponent"));
			query.addJoin(new Join("InvComponent",tableName,
				new String[] { "COMPONENT_ID" },
				new String[] { "COMPONENT_ID" }, Join.INNER_JOIN));
			
			Criteria criteria = new Criteria(Column.getColumn("InvComponent", "COMPUTER_ID"), resourceID,QueryConstants.EQUAL);
			
			if(conditions!=null){
				int cs=0;
				while(cs< conditions.size()){				
					String[] viewPDFConditions = (String[])conditions.get(cs);
					Criteria additionalCriteriaForViewPDF = new Criteria(Column.getColumn(viewPDFConditions[0],viewPDFConditions[1]), viewPDFConditions[2], QueryConstants.STARTS_WITH,false);
					criteria=criteria.and(additionalCriteriaForViewPDF);
					cs++;
				}
			}
			query.addSelectColumn(Column.getColumn(null, "*"));
			if (criteria != null) {
				query.setCriteria(criteria);
			}
			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(query, conn);
			while (ds.next()) {
				Hashtable sharesHash = new Hashtable();
				sharesHash.put("shareName",(String) ds.getValue("NAME"));
				sharesHash.put("shareType",(String) ds.getValue("TYPE"));
				sharesHash.put("sharePath",(String) ds.getValue("PATH"));
				sharesHash.put("shareUserLimit",(String) ds.getValue("USER_LIMIT"));
				sharesHash.put("shareDesc", (String) ds.getValue("DESCRIPTION"));
				Long compID=(Long) ds.getValue("COMPONENT_ID");
				// Each share opens its own connection in getsharePermissionDetails while this
				// query's connection is still held.
				List permissionsList=getsharePermissionDetails(compID);
				sharesHash.put("sharePermissions", permissionsList); 
				sharesList.add(sharesHash);
			}
			ds.close();
			
			return sharesList;
		} catch (Exception exp) {
			out.log(Level.WARNING,
				"DataAccessException while getting system users info...",
				exp);
			throw new SyMException(1001, exp);
		} finally{
			try{
				conn.close();
			}catch(Exception e){
				out.log(Level.WARNING,
					"could not close the connection", e);
			}
		}
	}
	/**
	 * Returns one map per InvSharePermissions row of the share component, holding share name, user
	 * name and the READ, WRITE and FULL_CONTROL values as stored text. Any failure becomes
	 * SyMException 1001.
	 */
	public List getsharePermissionDetails(Long compID)throws SyMException {
		List permissionsList = new ArrayList();
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null; 
		DataSet ds = null;
		String tableName = "InvSharePermissions";
		try{
			SelectQuery permissionsQuery = new SelectQueryImpl(Table.getTable(tableName));
			permissionsQuery.addSelectColumn(Column.getColumn(null, "*"));
			Criteria criteria = new Criteria(Column.getColumn(tableName, "COMPONENT_ID"), compID, QueryConstants.EQUAL);
			if (criteria != null) {
				permissionsQuery.setCriteria(criteria);
			}
			conn = relapi.getConnection();
			ds = relapi.executeQuery(permissionsQuery, conn);
			while (ds.next()) {
				Hashtable permissionTable = new Hashtable();
				String shareName = (String) ds.getValue("SHARE_NAME");
				permissionTable.put("shareName",shareName);
				permissionTable.put("shareUserName",(String) ds.getValue("SHARE_USER_NAME"));
				permissionTable.put("read",(String) ds.getValue("READ"));
				permissionTable.put("write",(String) ds.getValue("WRITE")); 
				permissionTable.put("fullControl",(String) ds.getValue("FULL_CONTROL"));
				permissionsList.add(permissionTable);
			}
		}catch(Exception exp){
			out.log(Level.WARNING,"DataAccessException while getting share permissions info...",exp);
			throw new SyMException(1001, exp);
		}finally{
			try{
				conn.close();
				ds.close();
			}catch(Exception e){
				out.log(Level.WARNING,"could not close the connection", e);
			}
		}
		return(permissionsList);
	}
	
	/**
	 * Adds the computer's Resource and InvComputerExtn columns to detailHash through getHashFromDO
	 * with the GENERAL prefix. The extension join is a left join, so a computer without extension
	 * data still gets its Resource keys. Unlike getComputerInfo, the date columns keep their raw
	 * Long values here. A DataAccessException is logged and the map is returned as far as it was
	 * filled rather than thrown.
	 */
	public Hashtable getComputerWarrantyInfo(long resourceID, Hashtable detailHash) throws SyMException {
		out.log(Level.FINE,"Inventory Management : Entered into InvReportsUtil.getComputerWarrantyInfo()");


		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
			query.addJoin(new Join("Resource", "InvComputerExtn",new String[]{"RESOURCE_ID"}, new String[]{"COMPUTER_ID"},Join.LEFT_JOIN));
			query.addSelectColumn(Column.getColumn(null, "*"));

			Criteria criteria = null;
			criteria = new Criteria(Column.getColumn("Resource",
					"RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			query.setCriteria(criteria);

			DataObject dataObject = SyMUtil.getPersistence().get(query);
			detailHash = getHashFromDO(dataObject, detailHash, "GENERAL");
			out
					.log(
							Level.FINE,
							"Inventory Management : Data Hash for computer info : "
									+ detailHash);

			out
					.log(
							Level.FINE,
							"Inventory Management : Finished Executing InvReportsUtil.getComputerWarrantyInfo()");
		} catch (DataAccessException exp) {
			out
					.log(
							Level.WARNING,
							"Inventory Management : getComputerWarrantyInfo() DataAccessException while getting computer info...",
							exp);
		}
		return detailHash;
	}
	
	/**
	 * Builds a filter from the domain and branch request parameters, ANDing whichever are present,
	 * and returns null when neither is. A domain other than "all" matches DOMAIN_NETBIOS_NAME, and
	 * a non-empty branch is parsed as a Long, so domain=ENG and branch=5 give an AND of both. A
	 * non-numeric branch throws NumberFormatException to the caller. The branch condition names
	 * BranchMemberResourceRel, so the caller's query must join that table.
	 */
	public Criteria getDomainAndBranchCriteria(HttpServletRequest request)throws Exception {
		Criteria criteria = null;
		String domain = request.getParameter("domain");
		if((domain!=null) && (!"all".equals(domain))){
			Column critCol = Column.getColumn("Resource","DOMAIN_NETBIOS_NAME");
			Criteria domainCrit = new Criteria(critCol,domain,QueryConstants.EQUAL,false);
			if(criteria == null){
				criteria = domainCrit;
			}else{
				criteria = criteria.and(domainCrit);
			}
		}

		String branchIdStr = request.getParameter("branch");
		if((branchIdStr!=null) && (!branchIdStr.equals(""))){
			Long branchId = new Long(branchIdStr);
			Criteria branchCrit = new Criteria(Column.getColumn(
					"BranchMemberResourceRel", "BRANCH_OFFICE_ID"), new Long(
					branchId.longValue()), QueryConstants.EQUAL);
			if(criteria == null){
				criteria = branchCrit;
			}else{
				criteria = criteria.and(branchCrit);
			}
		}
		return criteria;
	}

	/**
	 * Returns a GROUP_RESOURCE_ID filter for the customGroup parameter, or null when the parameter
	 * is missing or "all"; a non-numeric value throws NumberFormatException. The caller's query
	 * must join CustomGroupMemberRel for the filter to resolve.
	 */
	public Criteria getCustomGroupCriteria(HttpServletRequest request) throws Exception {
		Criteria cgCriteria = null;
		String customGpStr = request.getParameter("customGroup");
		if ((customGpStr != null) && (!"all".equals(customGpStr))) {
			Long customGroupID = new Long(customGpStr);
			cgCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel","GROUP_RESOURCE_ID"), customGroupID,QueryConstants.EQUAL);
		}
		return cgCriteria;
	}

	/**
	 * Extends the given criteria, which may be null, with ANDed filters from the accessType, type
	 * and category parameters, each skipped when missing or "all". With accessType=2, type=1 and
	 * category=notAssigned, the result adds IS_USAGE_PROHIBITED = 2, SW_TYPE = 1 and
	 * SW_CATEGORY_ID compared with null. Non-numeric values throw NumberFormatException.
	 */
	public Criteria getSoftwareCriteria(HttpServletRequest request,	Criteria criteria) {
		String swCategoryStr, type;
		// Add criteria based on accessType
		String accessTypeStr = request.getParameter("accessType");
		// The access-type filter is applied only when InvUtil does not report the request as a
		// scheduled report.
		if (!InvUtil.getInstance().isScheduleReport(request)) {
			out.log(Level.INFO,	"Inventory Management : Access type is to be added:{0}", accessTypeStr);
			if ((accessTypeStr != null)	&& (!"all".equals(accessTypeStr))) {
				int accessType = Integer.parseInt(accessTypeStr);
				Criteria accessTypeCrit = new Criteria(Column.getColumn("InvSW",
								"IS_USAGE_PROHIBITED"),
						new Integer(accessType), QueryConstants.EQUAL);
				if (criteria != null) {
					criteria = criteria.and(accessTypeCrit);
				} else {
					criteria = accessTypeCrit;
				}
			}
		}
		// Add criteria based on software type
		type = request.getParameter("type");
		// A type equal to SOFTWARE_TYPE_LICENSED adds no SW_TYPE condition, so it returns software
		// of every type.
		if ((type != null) && (!"all".equals(type)) && (!SOFTWARE_TYPE_LICENSED.equals(type))) {
			int swType = Integer.parseInt(type);
			Criteria swTypeCrit = new Criteria(Column.getColumn("InvSW","SW_TYPE"),	new Integer(swType), QueryConstants.EQUAL);
			if (criteria != null) {
				criteria = criteria.and(swTypeCrit);
			} else {
				criteria = swTypeCrit;
			}
		}
		// Add criteria based on software category
		swCategoryStr = request.getParameter("category");
		if ((swCategoryStr != null)	&& (!"all".equals(swCategoryStr))) {
			Criteria categoryCrit = null;
			// notAssigned compares SW_CATEGORY_ID with null instead of parsing the parameter as a
			// category id.
			if ("notAssigned".equals(swCategoryStr)) {
				categoryCrit = new Criteria(Column.getColumn("InvSWCategory","SW_CATEGORY_ID"),
						null, QueryConstants.EQUAL);
			} else {
				Long categoryID = new Long(swCategoryStr);
				categoryCrit = new Criteria(Column.getColumn("InvSWCategory","SW_CATEGORY_ID"),
						categoryID, QueryConstants.EQUAL);
			}
			if (criteria != null) {
				criteria = criteria.and(categoryCrit);
			} else {
				criteria = categoryCrit;
			}
		}
		return criteria;
	}

	 /**
	  * Parses a yyyy-MM-dd string as midnight in the JVM default time zone and returns epoch
	  * milliseconds. A parse failure is logged and returns 0. DateFormat.parse reads from the
	  * start and ignores trailing text, so a value with extra characters after the day still
	  * parses.
	  */
	 public Long getLongValueOfDate(String startDate) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = dateFormat.parse(startDate);
            } catch (ParseException e) {
                SyMLogger.error(Logger.getLogger("InventoryLog"), "InvReportsUtil", "getLongValueOfDate", "exception occured while parsing the date", e);
                return 0L;
            }
            return date.getTime();
    }
	 
     /**
      * ANDs the two criteria when both are present, otherwise returns whichever is non-null, or
      * null when both are null.
      */
     public Criteria addCriteria(Criteria criteria1, Criteria criteria2)
     {
         if (criteria1 != null && criteria2 != null)
             return criteria1.and(criteria2);

         if (criteria1 != null)
             return criteria1;

         return criteria2;
     }

     /**
      * Adds the technicians' call markers in checkerTemp to the cached map cacheName, keeping the
      * markers of other technicians. The cached map is replaced by an updated copy, as other
      * requests read it without this lock.
      */
     public void putChecker(String cacheName, HashMap checkerTemp)
     {
         // The lock is the class object, so it serializes every putChecker call across all cache
         // names, and also any other code locking InvReportsUtil.class.
         synchronized (InvReportsUtil.class) {
             HashMap checkerExisting = (HashMap) ApiFactoryProvider.getCacheAccessAPI().getCache(cacheName, 2);
             HashMap checkerAll = (checkerExisting != null) ? new HashMap(checkerExisting) : new HashMap();
             // Entries of checkerTemp replace existing entries with the same key; all other
             // existing entries are kept.
             checkerAll.putAll(checkerTemp);
             ApiFactoryProvider.getCacheAccessAPI().putCache(cacheName, checkerAll, 2);
         }
     }


}
