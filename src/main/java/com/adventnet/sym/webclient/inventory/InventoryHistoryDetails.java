/*
 * Builds the hardware and software change lists for one audit of one computer for the history
 * view. showHostory reads the audit and resource IDs from the request, then calls
 * getHardwareHistory and getSoftwareHistory and copies each returned map entry into a request
 * attribute. Both getters query InvAuditHistory joined to their own detail tables, filter by
 * AUDIT_ID and COMPUTER_ID, and sort the rows by OPERATION_TYPE into added (1) and removed (3)
 * lists. Each list entry gets a STYLE value that alternates so the view can stripe its rows. Each
 * getter opens its own connection and closes it in finally, and wraps any failure in SyMException
 * code 1001.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.Utils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import com.adventnet.sym.server.inventory.InvStatusConstants;

public class InventoryHistoryDetails extends DispatchAction {

	static String className = InventoryHistoryDetails.class.getName();
	static Logger out = Logger.getLogger(className);

	/**
	 * If either the auditId or the resourceId parameter is missing, no history lists are set. The
	 * view is still forwarded with auditId set to 0, and with auditTime and computerName copied
	 * through.
	 */
	public ActionForward showHostory(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		out.log(Level.INFO,
				"Inventory Management : History Details : Action to show Hostory details");
		long auditID = 0;
		long resourceID = 0;

		String auditID_str = request.getParameter("auditId");
		String resourceID_str = request.getParameter("resourceId");

		String auditTime = request.getParameter("auditTime");
		request.setAttribute("auditTime", auditTime);
		String computerName = request.getParameter("computer");
		request.setAttribute("computerName", computerName);
		out.log(Level.INFO, "Inventory Management : History Details : "
				+ "Details for COMPUTER : " + computerName + ", REDOURCE_ID : "
				+ resourceID_str + ", AUDIT_ID : " + auditID_str
				+ ", AUDIT TIME : " + auditTime);

		try {
			if (auditID_str != null && resourceID_str != null) {
				// A non-numeric ID throws NumberFormatException here, and the catch below turns it
				// into the failure page.
				auditID = new Long(auditID_str);
				resourceID = new Long(resourceID_str);

				// getting hardware specific hisotry details
				Hashtable hwHistory = getHardwareHistory(auditID, resourceID);
				request.setAttribute("hwAddedList", hwHistory
						.get("hwAddedList"));
				request.setAttribute("hwRemovedList", hwHistory
						.get("hwRemovedList"));
				request.setAttribute("hwAddedCount", hwHistory
						.get("hwAddedCount"));
				request.setAttribute("hwRemovedCount", hwHistory
						.get("hwRemovedCount"));

				// getting software specific hisotry details
				Hashtable swHistory = getSoftwareHistory(auditID, resourceID);
				request.setAttribute("swAddedList", swHistory
						.get("swAddedList"));
				request.setAttribute("swRemovedList", swHistory
						.get("swRemovedList"));
				request.setAttribute("swAddedCount", swHistory
						.get("swAddedCount"));
				request.setAttribute("swRemovedCount", swHistory
						.get("swRemovedCount"));
			}
			// The long value is autoboxed, so the view gets a Long. It is 0 when the parameters
			// were absent.
			request.setAttribute("auditId", auditID);
			return mapping.findForward("hwAndSwHistory");
		} catch (Exception exp) {
			out.log(Level.WARNING,
					"Exception while getting hardware and software details...",
					exp);
			// Every exception from parsing or from either getter ends up here and is passed on as
			// SyMException code 1002 with the "configFailure" forward.
			return SYMClientUtil.handleException(new SyMException(1002, exp),
					request, mapping, "configFailure");
		}
	}

	/**
	 * Returns a Hashtable with the keys hwAddedList, hwRemovedList, hwAddedCount and
	 * hwRemovedCount. Each list element is itself a Hashtable of display fields for one hardware
	 * change.
	 */
	public Hashtable getHardwareHistory(long auditID, long resourceID)
			throws SyMException {
		Connection conn = null;
		out
				.log(Level.FINE,
						"Inventory Management : Entered into InventoryHistoryDetails.getHardwareHistory()");
		try {
			List hwAddedList = new ArrayList();
			List hwRemovedList = new ArrayList();
			int hwAddedCount = 0;
			int hwRemovedCount = 0;

			SelectQuery query = new SelectQueryImpl(
					Table.getTable("InvAuditHistory"));
			// Both joins are inner joins, so a history row with no InvHWAuditHistory match or no
			// matching InvHardwareType is left out of the result.
			query
					.addJoin(new Join("InvAuditHistory", "InvHWAuditHistory",
							new String[] { "INV_AUDIT_HISTORY_ID" },
							new String[] { "INV_AUDIT_HISTORY_ID" },
							Join.INNER_JOIN));
			query.addJoin(new Join("InvHWAuditHistory", "InvHardwareType",
					new String[] { "HARDWARE_TYPE" },
					new String[] { "HARDWARE_TYPE" }, Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn("InvHWAuditHistory",
					"HARDWARE_NAME"));
			query.addSelectColumn(Column.getColumn("InvHWAuditHistory",
					"MANUFACTURER_NAME"));
			query.addSelectColumn(Column.getColumn("InvHardwareType",
					"DESCRIPTION"));
			query.addSelectColumn(Column.getColumn("InvHWAuditHistory",
					"HW_DETAILS"));
			query.addSelectColumn(Column.getColumn("InvAuditHistory",
					"OPERATION_TYPE"));

			// Both filters must match, so rows from the same audit for other computers are
			// excluded.
			Criteria criteria = new Criteria(Column.getColumn(
					"InvAuditHistory", "AUDIT_ID"), auditID,
					QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn(
					"InvAuditHistory", "COMPUTER_ID"), resourceID,
					QueryConstants.EQUAL));

			query.setCriteria(criteria);
			out
					.log(Level.FINE,
							"Inventory Management : query for getting hardware history details : "
									+ query);

			RelationalAPI relapi = RelationalAPI.getInstance();
			// The connection is stored in the outer variable so that the finally block can close
			// it after success or failure.
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(query, conn);
			out
					.log(Level.FINE,
							"Inventory Management : dataset obtained after executing query for getting hardware history details : "
									+ ds);
			String style = "";
			int added_Count = 1;
			int removed_Count = 1;
			// ds.getValue indices 1 to 5 follow the order of the addSelectColumn calls above, so
			// adding or reordering select columns means changing these indices too.
			while (ds.next()) {
				Hashtable hwHistoryHash = new Hashtable();
				String hwName = (String) ds.getValue(1);
				String manufacturer = (String) ds.getValue(2);
				String hwType = (String) ds.getValue(3);
				String message = (String) ds.getValue(4);
				int operationType = ((Integer) ds.getValue(5)).intValue();

				hwHistoryHash.put("HARDWARE_NAME", hwName);
				hwHistoryHash.put("MANUFACTURER", manufacturer);
				hwHistoryHash.put("HARDWARE_TYPE", hwType);
				hwHistoryHash.put("MESSAGE", message);
				// Rows with an operation type other than 1 or 3 are read but not added to either
				// list. Each list has its own counter starting at 1, so its first row gets "" and
				// its second gets "zebra". For example, three removed rows get "", "zebra" and "".
				if (operationType == 3) {
					if (removed_Count % 2 == 0) {
						style = "zebra";
					} else {
						style = "";
					}
					hwHistoryHash.put("STYLE", style);
					hwRemovedList.add(hwHistoryHash);
					removed_Count++;
				} else if (operationType == 1) {
					if (added_Count % 2 == 0) {
						style = "zebra";
					} else {
						style = "";
					}
					hwHistoryHash.put("STYLE", style);
					hwAddedList.add(hwHistoryHash);

					added_Count++;
				}
			}
			ds.close();
			// The counts equal the list sizes, so they only include rows with type 1 or 3.
			hwAddedCount = hwAddedList.size();
			hwRemovedCount = hwRemovedList.size();
			out.log(Level.FINE,
					"Inventory Management : History Details : Hardware Added List"
							+ hwAddedList);
			out.log(Level.FINE,
					"Inventory Management : History Details : Hardware Removed List"
							+ hwRemovedList);
			Hashtable historyListHash = new Hashtable();
			historyListHash.put("hwAddedList", hwAddedList);
			historyListHash.put("hwRemovedList", hwRemovedList);
			historyListHash.put("hwAddedCount", hwAddedCount);
			historyListHash.put("hwRemovedCount", hwRemovedCount);
			return historyListHash;
		} catch (Exception exp) {
			out
					.log(
							Level.WARNING,
							"Inventory Management : Exception while getting Hardware History details...",
							exp);

			throw new SyMException(1001, exp);
		} finally {
			try {
				// Runs whether the query succeeded or failed. A problem while closing is only
				// logged and does not replace the method's result or its exception.
				conn.close();
			} catch (Exception e) {
				out
						.log(
								Level.WARNING,
								"Inventory Management : Could not close the connection "
										+ "opened for querying hardware history ",
								e);
			}
		}
	}

	/**
	 * Returns a Hashtable with the keys swAddedList, swRemovedList, swAddedCount and
	 * swRemovedCount, built the same way as the hardware history but with software fields.
	 */
	public Hashtable getSoftwareHistory(long auditID, long resourceID)
			throws SyMException {
		Connection conn = null;
		out
				.log(Level.FINE,
						"Inventory Management : Entered into InventoryHistoryDetails.getSoftwareHistory()");
		try {
			List swAddedList = new ArrayList();
			List swRemovedList = new ArrayList();
			int swAddedCount = 0;
			int swRemovedCount = 0;

			SelectQuery query = new SelectQueryImpl(
					Table.getTable("InvAuditHistory"));
			// All four joins are inner joins, so a history row is only returned if its software,
			// usage type and manufacturer rows all exist. The usage type join pairs SW_USAGE_TYPE
			// on the history row with SW_USAGE_ID on InvSWUsageType.
			query
					.addJoin(new Join("InvAuditHistory", "InvSWAuditHistory",
							new String[] { "INV_AUDIT_HISTORY_ID" },
							new String[] { "INV_AUDIT_HISTORY_ID" },
							Join.INNER_JOIN));
			query.addJoin(new Join("InvSWAuditHistory", "InvSW",
					new String[] { "SOFTWARE_ID" },
					new String[] { "SOFTWARE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("InvSWAuditHistory", "InvSWUsageType",
					new String[] { "SW_USAGE_TYPE" },
					new String[] { "SW_USAGE_ID" }, Join.INNER_JOIN));
			query.addJoin(new Join("InvSW", "InvManufacturer",
					new String[] { "MANUFACTURER_ID" },
					new String[] { "MANUFACTURER_ID" }, Join.INNER_JOIN));

			query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));
			query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_VERSION"));
			query.addSelectColumn(Column
					.getColumn("InvSW", "IS_USAGE_PROHIBITED"));
			query.addSelectColumn(Column.getColumn("InvSW", "SW_TYPE"));
			query.addSelectColumn(Column.getColumn("InvManufacturer",
					"MANUFACTURER_NAME"));
			query.addSelectColumn(Column.getColumn("InvSWUsageType",
					"SW_USAGE_TYPE"));
			query.addSelectColumn(Column.getColumn("InvSWAuditHistory",
					"INSTALLED_DATE"));
			query.addSelectColumn(Column.getColumn("InvAuditHistory",
					"OPERATION_TYPE"));

			Criteria criteria = new Criteria(Column.getColumn(
					"InvAuditHistory", "AUDIT_ID"), auditID,
					QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn(
					"InvAuditHistory", "COMPUTER_ID"), resourceID,
					QueryConstants.EQUAL));

			query.setCriteria(criteria);
			out
					.log(Level.FINE,
							"Inventory Management : query for getting software history details : "
									+ query);

			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();
			DataSet ds = relapi.executeQuery(query, conn);
			out
					.log(Level.FINE,
							"Inventory Management : dataset obtained after executing query for getting software history details : "
									+ ds);
			String style = "";
			int added_Count = 1;
			int removed_Count = 1;
			// ds.getValue indices 1 to 8 follow the order of the eight addSelectColumn calls
			// above.
			while (ds.next()) {
				Hashtable swHistoryHash = new Hashtable();
				String swName = (String) ds.getValue(1);
				String swVersion = (String) ds.getValue(2);
				// Column 3 is IS_USAGE_PROHIBITED, read as an Integer. It becomes the allowed or
				// prohibited label when it equals one of the InvStatusConstants access values, and
				// the not-assigned label otherwise.
				int accessType = ((Integer) ds.getValue(3)).intValue();
				int swType = ((Integer) ds.getValue(4)).intValue();
				String manufacturer = (String) ds.getValue(5);
				// The usage type text from InvSWUsageType goes through I18NUtil.transformRemarks
				// with null arguments before it is shown.
				String swUsage = I18NUtil.transformRemarks(
						(String) ds.getValue(6), null);
				long installedDate = ((Long) ds.getValue(7)).longValue();
				int operationType = ((Integer) ds.getValue(8)).intValue();
				String accessTypeStr = I18N.getMsg("dc.common.NOT_ASSIGNED");
				if (accessType == InvStatusConstants.ACCESS_TYPE_ALLOWED) {
					accessTypeStr = I18N.getMsg("dc.inv.sw.ALLOWED");
				} else if (accessType == InvStatusConstants.ACCESS_TYPE_PROHIBITED) {
					accessTypeStr = I18N.getMsg("dc.common.PROHIBITED");
				}
				String swTypeStr = I18N.getMsg("dc.common.UNIDENTIFIED");
				// Any SW_TYPE other than the commercial or non-commercial constants is shown with
				// the unidentified label.
				if (swType == InvStatusConstants.COMMERCIAL_SW) {
					swTypeStr = I18N.getMsg("dc.inv.sw.COMMERCIAL");
				} else if (swType == InvStatusConstants.NON_COMMERCIAL_SW) {
					swTypeStr = I18N.getMsg("dc.common.NON_COMMERCIAL");
				}
				String installedDateStr = "--";
				// An installed date of 0 or less is shown as "--", and only positive values are
				// formatted with Utils.getEventDate.
				if (installedDate > 0) {
					installedDateStr = Utils.getEventDate(installedDate);
				}

				swHistoryHash.put("SOFTWARE_NAME", swName);
				swHistoryHash.put("VERSION", swVersion);
				swHistoryHash.put("MANUFACTURER", manufacturer);
				swHistoryHash.put("ACCESS_TYPE", accessTypeStr);
				swHistoryHash.put("LICENSE_TYPE", swTypeStr);
				swHistoryHash.put("USAGE", swUsage);
				swHistoryHash.put("INSTALLED_DATE", installedDateStr);

				// Works the same way as the hardware loop: type 1 goes to the added list and type
				// 3 to the removed list, each with its own counter for alternating "" and "zebra".
				if (operationType == 1) {
					if (added_Count % 2 == 0) {
						style = "zebra";
					} else {
						style = "";
					}
					swHistoryHash.put("STYLE", style);
					swAddedList.add(swHistoryHash);
					added_Count++;
				} else if (operationType == 3) {
					if (removed_Count % 2 == 0) {
						style = "zebra";
					} else {
						style = "";
					}
					swHistoryHash.put("STYLE", style);

					swRemovedList.add(swHistoryHash);
					removed_Count++;
				}
			}
			ds.close();
			swAddedCount = swAddedList.size();
			swRemovedCount = swRemovedList.size();
			out.log(Level.FINE,
					"Inventory Management : History Details : Software Added List"
							+ swAddedList);
			out.log(Level.FINE,
					"Inventory Management : History Details : Software Removed List"
							+ swRemovedList);
			Hashtable historyListHash = new Hashtable();
			historyListHash.put("swAddedList", swAddedList);
			historyListHash.put("swRemovedList", swRemovedList);
			historyListHash.put("swAddedCount", swAddedCount);
			historyListHash.put("swRemovedCount", swRemovedCount);
			return historyListHash;
		} catch (Exception exp) {
			out
					.log(
							Level.WARNING,
							"Exception while getting Software History details...",
							exp);

			throw new SyMException(1001, exp);

		} finally {
			try {
				// Closes this method's own connection on both the success and the failure path. A
				// failure to close is only logged.
				conn.close();
			} catch (Exception e) {
				out
						.log(Level.WARNING,
								"Could not close the connection opened for querying hardware history ",
								e);
			}
		}
	}
}
