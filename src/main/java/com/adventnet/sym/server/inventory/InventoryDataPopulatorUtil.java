/*
 * Stages one agent's inventory scan into the shared add and update DataObjects held by
 * InventoryDataPopulator. It reads the scan flag, resource ID and computer name from
 * InventoryDataPopulator's static fields. The JSON payload is handed either to the section
 * populators or to the row-building code here, which reads existing rows through DataAccess. New
 * rows go to inventoryAddDO, and changed or deleted rows are merged into inventoryUpdateDO. A few
 * disk and audit-relation methods write straight to the database instead, and the rest build
 * fixed-width lines for the processing and scan access logs.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most members are static and work on InventoryDataPopulator's shared state, so calls for one scan
 * must run in the order the caller needs (for example computer data before audit data). The
 * instance methods are reached through getInstance.
 */
public class InventoryDataPopulatorUtil {

	/**
	 * Lazily created instance returned by getInstance; null until the first call.
	 */
	private static InventoryDataPopulatorUtil dataPopulatorUtil = null;
	/**
	 * Class label passed as the first context argument to every SyMLogger call below.
	 */
	private static String sourceClass = "InventoryDataPopulatorUtil";

	private static final Integer COMP_ADD_LOCK = new Integer(1);
	private static final Integer COMP_UPDATE_LOCK = new Integer(1);
	private static final Integer STATUS_ADD_LOCK = new Integer(1);
	private static final Integer STATUS_UPDATE_LOCK = new Integer(1);
	public static final Integer POPULATION_SUMMARY_LOCK = new Integer(1);
	/**
	 * Header for the scan access log; its nine labels follow the same order as the nine fields
	 * scanDataEntries writes.
	 */
	public static final String SCAN_LOGGER_LINE1 = "COMPUTER_NAME"
			+ "             " + "DOMAIN" + "               " + "SCAN_TYPE"
			+ "     " + "FULL_SCAN_COUNT" + "  " + "EMPTY_SCAN_COUNT" + " "
			+ "PREVIOUS_TIME" + "                            " + "CURRENT_TIME"
			+ "                     " + "IS_LAST_SCAN_FAILED"
			+ "         " + "IS_FULL_SCAN_INITIATED";

	/**
	 * Underline for SCAN_LOGGER_LINE1. Each dash run has the same length as the label above it (13
	 * for COMPUTER_NAME, 22 for IS_FULL_SCAN_INITIATED) and uses the same spacers, so the two
	 * lines line up column for column.
	 */
	public static final String SCAN_LOGGER_LINE2 = "-------------"
			+ "             " + "------" + "               " + "---------"
			+ "     " + "---------------" + "  " + "----------------" + " "
			+ "-------------" + "                            "
			+ "------------" + "                     "
			+ "-------------------" + "         " + "----------------------";
	/**
	 * Inventory log used by almost every method here; agentStatusUpdateLogger below is used only
	 * by addOrUpdateComputerInfo.
	 */
	private static Logger logger = Logger.getLogger("InventoryLog");
	private static Logger agentStatusUpdateLogger = Logger.getLogger("AgentStatusUpdateLogger");

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static InventoryDataPopulatorUtil getInstance() {
		dataPopulatorUtil = (dataPopulatorUtil == null)
				? new InventoryDataPopulatorUtil() : dataPopulatorUtil;
		return dataPopulatorUtil;
	}

	/**
	 * Builds the InvComputer row for InventoryDataPopulator.resourceID and stages it for update or
	 * insert. It returns true only when no stored row existed and a new one was added, which marks
	 * this as the computer's first scan. Any failure is logged and rethrown as SyMException 1001.
	 */
	public static boolean populateComputerData(JSONObject inventoryData,
											   Object osType) throws SyMException {
		String sourceMethod = "populateComputerData";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "Function is called!!");
		JSONObject computerData = null;
		Row row = null;
		boolean isFirstScan = false;
		try {

			// Any of these five section keys starts the work, but computerData is read only from
			// key 20. When only the other keys are present, a stored row (if any) still goes
			// through setDiffComputerRow or setFullComputerRow, with null computer data.
			if (inventoryData.has(Integer.toString(20))
					|| inventoryData.has(Integer.toString(4))
					|| inventoryData.has(Integer.toString(24))
					|| inventoryData.has(Integer.toString(2))
					|| inventoryData.has(Integer.toString(1))) {
				// Diff scans carry key 20 as an object, which InventoryDataHandler.getJSONObject
				// unwraps. Full scans carry an array whose first element is used.
				if (InventoryDataPopulator.isDiffScan) {
					computerData = inventoryData
							.optJSONObject(Integer.toString(20));
					computerData = InventoryDataHandler
							.getJSONObject(computerData);
				} else {
					JSONArray jsonArray = inventoryData
							.optJSONArray(Integer.toString(20));
					if (jsonArray != null) {
						// An empty array makes getJSONObject(0) throw JSONException, which the
						// catch below turns into SyMException 1001.
						computerData = jsonArray.getJSONObject(0);
					}
				}

				// Loads the stored InvComputer row, all columns, for this resource so the new
				// values can be applied to it instead of replacing it.
				Criteria criteria = new Criteria(
						Column.getColumn("InvComputer", "COMPUTER_ID"),
						InventoryDataPopulator.resourceID, QueryConstants.EQUAL);
				SelectQuery query = new SelectQueryImpl(
						Table.getTable("InvComputer"));
				query.addSelectColumn(Column.getColumn(null, "*"));
				query.setCriteria(criteria);
				DataObject dobj = DataAccess.get(query);
				SyMLogger.debug(logger, sourceClass, sourceMethod,
						InventoryDataPopulator.computerName +" --> DataObject for RESOURCE_ID {0} in DB : {1}",
						new Object[] { InventoryDataPopulator.resourceID, dobj });
				// row stays null when the computer has no stored row. createComputerRow then
				// receives null and must start a fresh row.
				if (dobj != null && !dobj.isEmpty()) {
					row = dobj.getRow("InvComputer");
				}

				if (computerData != null) {
					// The column metadata for section 20 and the stored row (or null) are passed
					// in; the returned row replaces row.
					Iterator iter = InvDBUtil.getInstance()
							.getInvTableColumnRows(20);
					row = InventoryDataHandler.createComputerRow(computerData,
							20, iter, row, 0);
				}
				if (row != null) {

					// The same isDiffScan flag that chose how computerData was read also chooses
					// the handler that finishes the row.
					if (InventoryDataPopulator.isDiffScan) {
						row = InventoryComputerDataHandler.getInstance()
								.setDiffComputerRow(computerData, row,
										InventoryDataPopulator.resourceID,
										osType);
					} else {
						row = InventoryComputerDataHandler.getInstance()
								.setFullComputerRow(computerData, row,
										InventoryDataPopulator.resourceID,
										osType);
					}
					SyMLogger.debug(logger, sourceClass, sourceMethod,
							InventoryDataPopulator.computerName+" --> InvComputer Row : {0}", new Object[] { row });
					// The existing-row path only marks the row updated and merges the fetched
					// DataObject into the shared update DO; nothing is written to the database
					// here.
					if (dobj != null && !dobj.isEmpty()) {
						dobj.updateRow(row);
						InventoryDataPopulator.inventoryUpdateDO.merge(dobj);
					} else {
						// The new row is queued in the shared add DO. isFirstScan is set here and
						// nowhere else.
						InventoryDataPopulator.inventoryAddDO.addRow(row);
						SyMLogger
								.debug(logger, sourceClass, sourceMethod,
										"DO to be populated (added) with InvComputer row : {0}",
										new Object[] { dobj });
						isFirstScan = true;
					}
				}
			}
		} catch (Exception ex) {
			// The failure is logged at warning and at error level, then wrapped so callers see
			// only SyMException.
			SyMLogger.warning(logger, sourceClass, sourceMethod,
					"Exception while populating Computer data for : "
							+ InventoryDataPopulator.computerName);
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception while populating Computer data for : "
							+ InventoryDataPopulator.computerName, ex);
			throw new SyMException(1001, ex);
		}
		SyMLogger.debug(logger, sourceClass, sourceMethod,
				"Function is ended!!");
		return isFirstScan;
	}

	/**
	 * On diff scans, finds this computer's OS software entry by name and passes its SOFTWARE_ID
	 * and COMPONENT_ID to InvSoftwareDataPopulator.updateOSData. Full scans, and diff payloads
	 * without the needed keys, do nothing here.
	 */
	public static void populateOSData(JSONObject inventoryData, Object osType)
			throws SyMException {

		String sourceMethod = "populateOSData";
		SyMLogger.debug(logger, sourceClass, sourceMethod,
				"Function is called!!");
		JSONObject osData = null;
		try {
			if (inventoryData.has(Integer.toString(1))) {
				if (InventoryDataPopulator.isDiffScan) {
					osData = inventoryData.optJSONObject(Integer.toString(1));
					// Works only when key 1 holds a JSON object that has a "2" entry; otherwise
					// osData is left as is and the method returns without querying.
					if (osData != null && osData.has("2")) {
						osData = InventoryDataHandler.getJSONObject(osData);
						// Field 101 of the unwrapped object is the software name used to match an
						// InvSW row.
						String swName = InventoryDataHandler
								.getValueFromJSONObject(osData, 101);

						// The inner join to InvComputerOSRel keeps only software rows already
						// linked to this computer as its OS.
						SelectQuery selectQuery = new SelectQueryImpl(
								Table.getTable("InvSW"));
						selectQuery
								.addJoin(new Join(
										"InvSW",
										"InvComputerOSRel",
										new String[] { "SOFTWARE_ID" },
										new String[] { "SOFTWARE_ID" },
										Join.INNER_JOIN));

						Criteria crit1 = new Criteria(Column.getColumn(
								"InvComputerOSRel", "COMPUTER_ID"),
								InventoryDataPopulator.resourceID, QueryConstants.EQUAL);
						Criteria crit2 = new Criteria(Column.getColumn(
								"InvSW", "SOFTWARE_NAME"), swName,
								QueryConstants.EQUAL, false);
						crit1 = crit1.and(crit2);
						selectQuery.setCriteria(crit1);

						selectQuery
								.addSelectColumn(Column.getColumn(
										"InvComputerOSRel",
										"COMPONENT_ID"));
						selectQuery
								.addSelectColumn(Column.getColumn(
										"InvComputerOSRel",
										"SOFTWARE_ID"));
						selectQuery
								.addSelectColumn(Column.getColumn(
										"InvComputerOSRel",
										"COMPUTER_ID"));
						selectQuery.addSelectColumn(Column.getColumn(
								"InvSW", "SOFTWARE_ID"));

						DataObject dobj = DataAccess.get(selectQuery);
						// With no match, nothing is updated. When several relation rows match,
						// only the first is used.
						if (!dobj.isEmpty()) {
							Row row1 = dobj
									.getFirstRow("InvComputerOSRel");
							if (row1 != null) {
								InvSoftwareDataPopulator.updateOSData(
										row1.get("SOFTWARE_ID"),
										row1.get("COMPONENT_ID"));
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod,
					"Exception while populating OS data for : "
							+ InventoryDataPopulator.computerName);
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception while populating OS data for : "
							+ InventoryDataPopulator.computerName, ex);
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * Delegates when any of the keys "29", "USER" or "32-extn" is present, and otherwise only logs
	 * at debug level. The delegate receives isUserData before isDiffData, the reverse of this
	 * method's parameter order.
	 */
	public static void populateSysUsersData(JSONObject inventoryData,
											boolean isDiffData, boolean isUserData) throws SyMException {

		String sourceMethod = "populateSysUsersData";
		try {
			if (inventoryData.has(Integer.toString(29))
					|| (inventoryData.has("USER"))
					|| (inventoryData.has("32-extn"))) {
				InvSystemUsersDataPopulator.populateSysUserData(inventoryData,
						isUserData, isDiffData);
			} else {
				SyMLogger.debug(logger, sourceClass, sourceMethod,
						"System Users data absent in agent data");
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception while populating user data.", ex);
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * Unlike the other section wrappers, this one checks for no key and always delegates. It
	 * passes isUserData before isDiffData and returns whatever list the delegate returns.
	 */
	public static List populateHardwareData(JSONObject inventoryData,
											boolean isDiffData, boolean isUserData) throws SyMException {

		String sourceMethod = "populateSysUsersData";
		List listHistory = new ArrayList();
		try {
			listHistory = InventoryHardwareDataPopulator.populateHardwareData(
					inventoryData, isUserData, isDiffData);
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception while populating hardware data.", ex);
			throw new SyMException(1001, ex);
		}
		return listHistory;
	}

	/**
	 * Returns the delegate's list when the software section key is present, and otherwise the
	 * empty list created above. isUserData is again passed before isDiffData.
	 */
	public static List populateSoftwareData(JSONObject inventoryData,
											boolean isDiffData, boolean isUserData) throws SyMException {

		String sourceMethod = "populateSysUsersData";
		List listHistory = new ArrayList();
		try {
			if (inventoryData.has(Integer.toString(InvObject.SOFTWARE))) {
				listHistory = InvSoftwareDataPopulator.populateSoftwareData(
						inventoryData, isUserData, isDiffData);
			} else {
				SyMLogger.debug(logger, sourceClass, sourceMethod,
						"Software data absent in agent data");
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception while populating software data.", ex);
			throw new SyMException(1001, ex);
		}
		return listHistory;
	}

	/**
	 * A new InventoryDriverDataPopulator is created for each call. Without the device driver key,
	 * the returned list stays empty.
	 */
	public static List populateDeviceDriverData(JSONObject inventoryData,
												boolean isDiffData) throws SyMException {

		String sourceMethod = "populateDeviceDriverData";
		List listHistory = new ArrayList();
		try {
			if (inventoryData.has(Integer.toString(InvObject.DEVICE_DRIVER))) {
				listHistory = new InventoryDriverDataPopulator()
						.populateDeviceDriverData(inventoryData, isDiffData);
			} else {
				SyMLogger.debug(logger, sourceClass, sourceMethod,
						"Device Driver data absent in agent data");
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception while populating device driver data.", ex);
			throw new SyMException(1001, ex);
		}
		return listHistory;
	}

	/**
	 * Services, groups, shares and certificates below follow the same pattern: check the section
	 * key, delegate with the diff flag, log at debug level when the key is absent, and wrap any
	 * exception as SyMException 1001.
	 */
	public static void populateServicesData(JSONObject inventoryData,
											boolean isDiffData) throws SyMException {

		String sourceMethod = "populateServicesData";
		try {
			if (inventoryData.has(Integer.toString(InvObject.SERVICE))) {
				InvServicesDataPopulator.populateServicesData(inventoryData,
						isDiffData);
			} else {
				SyMLogger.debug(logger, sourceClass, sourceMethod,
						"Services data absent in agent data");
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception while populating services data.", ex);
			throw new SyMException(1001, ex);
		}
	}

	public static void populateGroupsData(JSONObject inventoryData,
										  boolean isDiffData) throws SyMException {

		String sourceMethod = "populateGroupsData";
		try {
			if (inventoryData.has(Integer.toString(InvObject.GROUP))) {
				InvGroupsDataPopulator.populateGroupsData(inventoryData,
						isDiffData);
			} else {
				SyMLogger.debug(logger, sourceClass, sourceMethod,
						"Groups data absent in agent data");
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception while populating groups data.", ex);
			throw new SyMException(1001, ex);
		}
	}

	public static void populateSharesData(JSONObject inventoryData,
										  boolean isDiffData) throws SyMException {

		String sourceMethod = "populateSharesData";
		try {
			if (inventoryData.has(Integer.toString(InvObject.SHARE))) {
				InvSharesDataPopulator
						.populatesharesData(inventoryData, isDiffData);
			} else {
				SyMLogger.debug(logger, sourceClass, sourceMethod,
						"Shares data absent in agent data");
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception while populating shares data.", ex);
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * Derives model number, product number and the value stored as MAC_SIP_ENABLED from the
	 * computer section. It then updates the stored InvComputerExtn row in the shared update DO, or
	 * queues a new row in the add DO. Product and model numbers default to "--", so later
	 * comparisons never see null for them.
	 */
	public static void populateComputerExtnData(JSONObject inventoryData)
			throws SyMException {
		String sourceMethod = "populateComputerExtnData";
		JSONObject computerData = null;
		String productNumber = "--";
		String modelNumber = "--";
		try {
			if (inventoryData.has(Integer.toString(InvObject.COMPUTER))) {
				computerData = inventoryData
						.optJSONObject(Integer.toString(InvObject.COMPUTER));
				computerData = InventoryDataHandler
						.getJSONObject(computerData);
				if (computerData != null) {
					// The manufacturer is lowercased so the vendor test below does a
					// case-insensitive substring match. For example, "Hewlett-Packard" becomes
					// "hewlett-packard" and matches "hewlett".
					String manufacturer = InventoryDataHandler
							.getValueFromJSONObject(computerData, InvObject.COMPUTER_MANUFACTURER)
							.toLowerCase();
					modelNumber = InventoryDataHandler.getValueFromJSONObject(
							computerData, InvObject.MODEL_NUMBER);
					// Empty or single-dash model values are normalised to "--", the same
					// placeholder used when nothing was read.
					if (modelNumber.equalsIgnoreCase("")
							|| modelNumber.equalsIgnoreCase("-")) {
						modelNumber = "--";
					}
					if (manufacturer.contains("hp")
							|| manufacturer.contains("hewlett")) {
						// nothing but hp manufacturer has product number
						productNumber = InventoryDataHandler
								.getValueFromJSONObject(computerData, InvObject.HP_PRODUCT_NUMBER);
						if (productNumber.equalsIgnoreCase("")
								|| productNumber.equalsIgnoreCase("-")) {
							productNumber = "--";
						}
					}
					// Field 2020 is read as a plain string and later compared with the stored
					// MAC_SIP_ENABLED value.
					String macSIPEnabled = computerData.optString(String
							.valueOf(2020));
					Column col = Column.getColumn(
							"InvComputerExtn", "COMPUTER_ID");
					Criteria criteria = new Criteria(col,
							InventoryDataPopulator.resourceID, QueryConstants.EQUAL);
					SelectQuery query = new SelectQueryImpl(
							Table.getTable("InvComputerExtn"));
					query.addSelectColumn(Column.getColumn(null, "*"));
					query.setCriteria(criteria);
					DataObject dobj = DataAccess.get(query);
					SyMLogger
							.debug(logger,
									sourceClass,
									sourceMethod,
									InventoryDataPopulator.computerName+" --> DataObject for RESOURCE_ID {0} in DB : {1}",
									new Object[] {
											InventoryDataPopulator.resourceID,
											dobj });
					if (dobj != null && !dobj.isEmpty()) {
						// The fetched row is merged into the shared update DO and then read back
						// from it, so the changes below act on the copy that will be saved.
						InventoryDataPopulator.inventoryUpdateDO.merge(dobj);
						Row tempRow = InventoryDataPopulator.inventoryUpdateDO
								.getFirstRow("InvComputerExtn");
						if (tempRow != null) {
							boolean isModified = false;
							Object pnUpdateType = tempRow
									.get("PRODUCT_NUMBER_UPDATE_TYPE");
							// The stored product number is replaced only while
							// PRODUCT_NUMBER_UPDATE_TYPE is "0"; any other type keeps it. For a
							// non-HP machine with type 0, a stored number differs from "--" and is
							// therefore overwritten with "--".
							if (pnUpdateType != null
									&& pnUpdateType.toString().equals("0")) {
								Object oldPN = tempRow.get("PRODUCT_NUMBER");
								if (oldPN == null && productNumber != null) {
									tempRow.set("PRODUCT_NUMBER",
											productNumber);
									isModified = true;
								} else if (oldPN != null
										&& productNumber != null
										&& !oldPN.toString().equals(
												productNumber)) {
									tempRow.set("PRODUCT_NUMBER",
											productNumber);
									isModified = true;
								}
							}
							// The model number is refreshed whenever it differs from the stored
							// value, with no update-type guard.
							String oldMN = (String) tempRow.get("MODEL_NUMBER");
							if (oldMN == null) {
								tempRow.set("MODEL_NUMBER", modelNumber);
								isModified = true;
							} else if (!oldMN.equals(modelNumber)) {
								tempRow.set("MODEL_NUMBER", modelNumber);
								isModified = true;
							}
							String oldMacSIPEnabled = (String) tempRow.get("MAC_SIP_ENABLED");
							if (macSIPEnabled != null && (oldMacSIPEnabled == null || !oldMacSIPEnabled.equals(macSIPEnabled))) {
								tempRow.set("MAC_SIP_ENABLED", macSIPEnabled);
								isModified = true;
							}
							// The row is marked updated only if at least one of the three fields
							// changed, so an unchanged row is not rewritten.
							if (isModified) {
								InventoryDataPopulator.inventoryUpdateDO.updateRow(tempRow);
								SyMLogger
										.debug(logger,sourceClass,
												sourceMethod,
												"DO to be populated (updated) with InvComputerExtn row : "
														+ dobj);
							}
						}
					} else if(!modelNumber.equalsIgnoreCase("--") || !productNumber.equalsIgnoreCase("--") || macSIPEnabled != null) {
						Row row = new Row("InvComputerExtn");
						row.set("COMPUTER_ID",
								InventoryDataPopulator.resourceID);
						row.set("PRODUCT_NUMBER", productNumber);
						// Update types, shipping date and warranty expiry start at 0 and
						// WARRANTY_STATUS at 2, so the row is complete before any other process
						// fills those fields.
						row.set("PRODUCT_NUMBER_UPDATE_TYPE", 0);
						row.set("SHIPPING_DATE", 0);
						row.set("SHIPPING_DATE_UPDATE_TYPE", 0);
						row.set("WARRANTY_EXPIRY_DATE", 0);
						row.set("EXPIRY_DATE_UPDATE_TYPE", 0);
						row.set("WARRANTY_STATUS", 2);
						row.set("MODEL_NUMBER", modelNumber);
						if (macSIPEnabled != null) {
							row.set("MAC_SIP_ENABLED", macSIPEnabled);
						}
						InventoryDataPopulator.inventoryAddDO.addRow(row);
						SyMLogger
								.debug(logger,
										sourceClass,
										sourceMethod,
										"DO to be populated (added) with InvComputerExtn row : {0}",
										new Object[] { dobj });
					}
				}
			}
		} catch (DataAccessException e) {
			SyMLogger
					.error(logger,
							sourceClass,
							sourceMethod,
							"DataAccessException while getting the product number for hp... ",
							e);
			throw new SyMException(1001, e);

		} catch (Exception e) {
			SyMLogger
					.error(logger,
							sourceClass,
							sourceMethod,
							"Exception while getting the product number for hp... ",
							e);
			throw new SyMException(1001, e);
		}
	}

	/**
	 * Writes line1 and line2 through the logger named loggerName unless the named file under the
	 * server's logs folder already has at least three lines. The path uses backslash separators
	 * after the server.home system property. Exceptions are logged and not rethrown.
	 */
	public static void dataPopulationFileHandling(String fileName,
												  String line1, String line2, String loggerName) {
		String sourceMethod = "dataPopulationFileHandling";
		try {
			boolean bRet = false;
			String str = System.getProperty("server.home") + "\\logs\\"
					+ fileName;
			File file = new File(str);
			if (file.exists()) {
				FileReader fr = new FileReader(file);
				LineNumberReader ln = new LineNumberReader(fr);

				// readLine returns the first line at count 0, the second at count 1, and a third
				// line found with count at 2 sets bRet. A file with fewer than three lines
				// therefore gets the header lines again.
				int count = 0;
				while ((ln.readLine()) != null) {
					if (count >= 2) {
						bRet = true;
						break;
					}
					count++;
				}
				ln.close();
				fr.close();

			} else {
				SyMLogger.info(logger, sourceClass, sourceMethod,
						"File does not exists!");
				bRet = false;
			}

			// Also true when the file does not exist, so a missing file leads to both header lines
			// being logged.
			if (!bRet) {
				Logger processingLog = Logger.getLogger(loggerName);
				processingLog.log(Level.INFO, line1);
				processingLog.log(Level.INFO, line2);
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception in dataPopulationFileHandling", ex);
		}

	}

	/**
	 * Appends gaplen spaces to strVal; for example fillgaps("ab", 3) gives "ab   ". A zero or
	 * negative gaplen returns strVal unchanged, so an over-long field just pushes later columns
	 * right.
	 */
	public static String fillgaps(String strVal, int gaplen) {
		for (int i = 0; i < gaplen; i++) {
			strVal = strVal + " ";
		}
		return strVal;
	}

	/**
	 * Logs one fixed-width row to InvProcessingLog, with each field followed by "|||". All
	 * arguments must be non-null, because their length() is read for padding.
	 */
	public static void dataPopulationEntries(String computerName,
											 String scanType, String startTime, String endTime,
											 String timeTaken) {
		// Each padded field plus its padding spans its width plus gaplen. For computerName "PC1":
		// 10 - 3 + 7 = 14 spaces after "PC1|||", 17 characters in all besides the separator.
		// timeTaken is last and unpadded.
		int gaplen = 7, len1 = 10, len2 = 30;
		String printstr = computerName + "|||";
		printstr = fillgaps(printstr, len1 - computerName.length() + gaplen);
		printstr = printstr + scanType + "|||";
		printstr = fillgaps(printstr, len1 - scanType.length() + gaplen);
		printstr = printstr + startTime + "|||";
		printstr = fillgaps(printstr, len2 - startTime.length() + gaplen);
		printstr = printstr + endTime + "|||";
		printstr = fillgaps(printstr, len2 - endTime.length() + gaplen);
		printstr = printstr + timeTaken + "|||";

		Logger processinglog = Logger
				.getLogger("InvProcessingLog");
		processinglog.log(Level.INFO, printstr);
	}

	/**
	 * Logs one fixed-width row to InvScanAccessLogger in the field order of SCAN_LOGGER_LINE1.
	 * Every argument must be non-null, because its length drives the padding.
	 */
	public static void scanDataEntries(String computerName, String domain,
									   String scanType, String fullcount, String emptyCount,
									   String previousTime, String currentTime, String lastScan,
									   String fullScan) {

		// Name and domain get width 15, scan type and the two counts 5, and times 30, each plus
		// gaplen. For example, a four-character scan type gets 5 - 4 + 7 = 8 spaces.
		int gaplen = 7, compLen = 15, domainLen = 15, countLen = 5, timeLen = 30;
		String printstr = computerName + "|||";
		printstr = fillgaps(printstr, compLen - computerName.length() + gaplen);

		printstr = printstr + domain + "|||";
		printstr = fillgaps(printstr, domainLen - domain.length() + gaplen);

		printstr = printstr + scanType + "|||";
		printstr = fillgaps(printstr, countLen - scanType.length() + gaplen);

		printstr = printstr + fullcount + "|||";
		printstr = fillgaps(printstr, countLen - fullcount.length() + gaplen);

		printstr = printstr + emptyCount + "|||";
		printstr = fillgaps(printstr, countLen - emptyCount.length() + gaplen);

		printstr = printstr + previousTime + "|||";
		printstr = fillgaps(printstr, timeLen - previousTime.length() + gaplen);

		printstr = printstr + currentTime + "|||";
		// The padding after currentTime and lastScan leaves out gaplen, so those two columns are 7
		// characters narrower than the previous time column; fullScan ends the line unpadded.
		printstr = fillgaps(printstr, timeLen - currentTime.length());

		printstr = printstr + lastScan + "|||";
		printstr = fillgaps(printstr, timeLen - lastScan.length());

		printstr = printstr + fullScan;

		Logger processinglog = Logger
				.getLogger("InvScanAccessLogger");
		processinglog.log(Level.INFO, printstr);
	}

	/**
	 * Marks this audit's relation row with status 2 first. When bUpdateStatus is set, it then
	 * queues hardware, software and device history rows and trims the oldest archived audit.
	 * Virtual adapter history is purged in every case. A SyMException passes through unchanged;
	 * other exceptions are wrapped.
	 */
	public static void populateAuditData(String strComputer, Long resID,
										 Long auditID, boolean bUpdateStatus, List hwAuditList,
										 List swAuditList, List deviceAuditList) throws SyMException {

		String sourceMethod = "populateAuditData";
		try {
			updateAuditToComputerRel(auditID, resID, new Integer(2));
			if (bUpdateStatus) {
				populateHWAudit(resID, auditID, hwAuditList);
				populateSWAudit(resID, auditID, swAuditList);
				populateDeviceAudit(resID, auditID, deviceAuditList);
				// Runs after the history rows are queued in the add DO. Its deletions act on rows
				// merged into the update DO, and it logs rather than throws on failure.
				deleteHistoryArchive(resID);
			}
			SyMLogger.info(logger, sourceClass, sourceMethod, "Going to remove virtual nw adapters..");
			// Also logs rather than throws, so a failed purge never fails the audit population.
			removeVirtualNWAdapterEntries();
		} catch (SyMException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"SyMException in populating History data for : " + strComputer,
					ex);
			throw ex;
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception while populating History data for : "
							+ strComputer, ex);
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * Synchronized on the class. It sets AUDIT_TIME to the current epoch milliseconds and
	 * SCAN_STATUS on the InvAuditToComputerRel row matching both resource and audit ID, staging
	 * the row as an update or an insert.
	 */
	public static synchronized void updateAuditToComputerRel(Long auditID,
															 Long resourceID, Integer status) throws SyMException {
		String sourceMethod = "updateAuditToComputerRel";
		try {
			Column col1 = Column.getColumn(
					"InvAuditToComputerRel", "RESOURCE_ID");
			Criteria cri1 = new Criteria(col1, resourceID, QueryConstants.EQUAL);
			Column col2 = Column.getColumn(
					"InvAuditToComputerRel", "AUDIT_ID");
			Criteria cri2 = new Criteria(col2, auditID, QueryConstants.EQUAL);

			SelectQuery query = new SelectQueryImpl(
					Table.getTable("InvAuditToComputerRel"));
			query.addSelectColumn(Column.getColumn(null, "*"));
			query.setCriteria(cri1.and(cri2));
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Query formed : "
					+ query);
			DataObject dobj = DataAccess.get(query);
			SyMLogger.debug(logger, sourceClass, sourceMethod,
					"DataObject : " + dobj);

			if (dobj != null && !dobj.isEmpty()) {
				// After the merge, the row is read back from the shared update DO so the change is
				// saved with that DO.
				InventoryDataPopulator.inventoryUpdateDO.merge(dobj);
				Row row = InventoryDataPopulator.inventoryUpdateDO
						.getRow("InvAuditToComputerRel");
				row.set("AUDIT_TIME", new Long(System.currentTimeMillis()));
				row.set("SCAN_STATUS", status);
				InventoryDataPopulator.inventoryUpdateDO.updateRow(row);
			} else {
				Row newRow = new Row("InvAuditToComputerRel");
				newRow.set("AUDIT_ID", auditID);
				newRow.set("RESOURCE_ID", resourceID);
				newRow.set("AUDIT_TIME", new Long(System.currentTimeMillis()));
				newRow.set("SCAN_STATUS", status);
				InventoryDataPopulator.inventoryAddDO.addRow(newRow);
			}
		} catch (DataAccessException ex1) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"DataAccessException occured", ex1);
			throw new SyMException(1001, ex1);
		} catch (Exception ex2) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured", ex2);
			throw new SyMException(1001, ex2);
		}
	}

	/**
	 * For each non-empty Hashtable, queues an InvAuditHistory row and an InvHWAuditHistory row.
	 * Empty tables are skipped, and a null list does nothing. An element that is not a Hashtable
	 * causes a ClassCastException, which becomes SyMException 1001.
	 */
	public static synchronized void populateHWAudit(Long resID, Long auditID,
													List hwAuditList) throws SyMException {

		String sourceMethod = "populateHWAudit";
		try {
			if (hwAuditList != null) {
				int size = hwAuditList.size();
				for (int i = 0; i < size; i++) {
					Hashtable hash = (Hashtable) hwAuditList.get(i);
					if (hash.size() > 0) {
						Row auditRow = new Row("InvAuditHistory");
						auditRow.set("COMPUTER_ID", resID);
						auditRow.set("AUDIT_ID", auditID);
						auditRow.set("OPERATION_TYPE",
								hash.get("OPERATION_TYPE"));
						Row hwHistoryRow = new Row(
								"InvHWAuditHistory");
						// The detail row copies whatever INV_AUDIT_HISTORY_ID the new audit row
						// holds right after construction, and this value is what links the pair.
						hwHistoryRow.set("INV_AUDIT_HISTORY_ID",
								auditRow.get("INV_AUDIT_HISTORY_ID"));
						hwHistoryRow.set("HARDWARE_TYPE",
								hash.get("HARDWARE_TYPE"));
						hwHistoryRow.set("HARDWARE_NAME",
								hash.get("HARDWARE_NAME"));
						hwHistoryRow.set("MANUFACTURER_NAME",
								hash.get("MANUFACTURER_NAME"));
						// The table's COMPONENT_DESC entry is stored as HARDWARE_DESC; HW_DETAILS
						// is set only when the key exists.
						hwHistoryRow.set("HARDWARE_DESC",
								hash.get("COMPONENT_DESC"));
						hwHistoryRow.set("COMPONENT_ID", hash.get("COMPONENT_ID"));
						if (hash.containsKey("HW_DETAILS")) {
							hwHistoryRow.set("HW_DETAILS", hash.get("HW_DETAILS"));
						}
						// The parent audit row is added before its detail row.
						InventoryDataPopulator.inventoryAddDO.addRow(auditRow);
						InventoryDataPopulator.inventoryAddDO
								.addRow(hwHistoryRow);
					}
				}
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured.", ex);
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * Queues an audit row and an InvSWAuditHistory row per entry. Entries whose SW_FAMILY is 3 are
	 * skipped. A non-empty table must hold an Integer SW_FAMILY and both SOFTWARE_ROW and
	 * SW_INSTALLED_ROW, or the resulting exception is wrapped as SyMException 1001.
	 */
	public static synchronized void populateSWAudit(Long resID, Long auditID,
													List swAuditList) throws SyMException {

		String sourceMethod = "populateSWAudit";
		try {
			if (swAuditList != null) {
				int size = swAuditList.size();
				for (int i = 0; i < size; i++) {
					Hashtable hash = (Hashtable) swAuditList.get(i);
					if (hash.size() > 0
							&& ((Integer) hash.get("SW_FAMILY")).intValue() != 3) {
						Row swRow = (Row) hash.get("SOFTWARE_ROW");
						Row swInsRow = (Row) hash.get("SW_INSTALLED_ROW");
						Row auditRow = new Row("InvAuditHistory");
						auditRow.set("COMPUTER_ID", resID);
						auditRow.set("AUDIT_ID", auditID);
						auditRow.set("OPERATION_TYPE",
								((Integer) hash.get("OPERATION_TYPE")));
						Row swHistoryRow = new Row(
								"InvSWAuditHistory");
						swHistoryRow.set("INV_AUDIT_HISTORY_ID",
								auditRow.get("INV_AUDIT_HISTORY_ID"));
						swHistoryRow.set("SOFTWARE_ID",
								swRow.get("SOFTWARE_ID"));
						// The installed row's SW_USAGE_ID value is stored in the history column
						// SW_USAGE_TYPE.
						swHistoryRow.set("SW_USAGE_TYPE",
								swInsRow.get("SW_USAGE_ID"));
						swHistoryRow.set("INSTALLED_DATE",
								swInsRow.get("INSTALLED_DATE"));
						InventoryDataPopulator.inventoryAddDO.addRow(auditRow);
						InventoryDataPopulator.inventoryAddDO
								.addRow(swHistoryRow);
					}
				}
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured.", ex);
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * Queues an audit row and an InvDeviceAuditHistory row for every element. Unlike the hardware
	 * and software variants, there is no empty-table check, and the method is not synchronized.
	 */
	public static void populateDeviceAudit(Long resID, Long auditID,
										   List deviceAuditList) throws SyMException {
		String sourceMethod = "populateDeviceAudit";
		try {
			if (deviceAuditList != null) {
				int size = deviceAuditList.size();
				for (int i = 0; i < size; i++) {
					Hashtable hash = (Hashtable) deviceAuditList.get(i);
					SyMUtil.getPersistence().constructDataObject();
					Row auditRow = new Row("InvAuditHistory");
					auditRow.set("COMPUTER_ID", resID);
					auditRow.set("AUDIT_ID", auditID);
					auditRow.set("OPERATION_TYPE",
							(Integer) hash.get("OPERATION_TYPE"));
					Row deviceHistoryRow = new Row(
							"InvDeviceAuditHistory");
					deviceHistoryRow.set("INV_AUDIT_HISTORY_ID",
							auditRow.get("INV_AUDIT_HISTORY_ID"));
					deviceHistoryRow.set("DEVICE_TYPE",
							(String) hash.get("DEVICE_TYPE"));
					deviceHistoryRow.set("DEVICE_NAME",
							(String) hash.get("DEVICE_NAME"));
					deviceHistoryRow.set("MANUFACTURER_NAME",
							(String) hash.get("MANUFACTURER_NAME"));
					deviceHistoryRow.set("COMPONENT_ID",
							hash.get("COMPONENT_ID"));
					InventoryDataPopulator.inventoryAddDO.addRow(auditRow);
					InventoryDataPopulator.inventoryAddDO
							.addRow(deviceHistoryRow);
				}
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured.", ex);
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * Reads the HISTORY_ARCHIVE_COUNT parameter. If InvAuditPopulator.isDeleteNeeded says so for
	 * this count, it stages deletion of all InvAuditHistory rows of the oldest audit. A
	 * non-numeric parameter or any other failure is only logged.
	 */
	public static synchronized void deleteHistoryArchive(Long resID) {
		String sourceMethod = "deleteHistoryArchive";
		try {
			String historyArchive = InvDBUtil.getInstance().getInvParameter(
					"HISTORY_ARCHIVE_COUNT");
			if (historyArchive != null) {
				Integer archiveCount = new Integer(historyArchive);
				int value = archiveCount.intValue();
				if (InvAuditPopulator
						.isDeleteNeeded(resID, value, "diff")) {
					Column col = Column.getColumn(
							"InvAuditHistory", "COMPUTER_ID");
					Criteria crit = new Criteria(col, resID, QueryConstants.EQUAL);

					// The ascending sort on INV_AUDIT_HISTORY_ID puts the row with the smallest ID
					// first; its AUDIT_ID picks which audit's rows are removed.
					List sortColumns = new ArrayList();
					sortColumns.add(new SortColumn(Column.getColumn(
							"InvAuditHistory",
							"INV_AUDIT_HISTORY_ID"), true));

					SelectQuery query = new SelectQueryImpl(
							Table.getTable("InvAuditHistory"));
					query.addSelectColumn(Column.getColumn(
							"InvAuditHistory",
							"INV_AUDIT_HISTORY_ID"));
					query.addSelectColumn(Column.getColumn(
							"InvAuditHistory", "AUDIT_ID"));
					query.addSortColumns(sortColumns);
					query.setCriteria(crit);
					DataObject dobj = DataAccess.get(query);
					// The fetched rows are merged into the shared update DO so that deleteRows
					// there removes them when that DO is saved.
					InventoryDataPopulator.inventoryUpdateDO.merge(dobj);
					Row row = dobj.getFirstRow("InvAuditHistory");
					Long auditID = (Long) row.get("AUDIT_ID");
					Criteria delCrit = new Criteria(
							Column.getColumn("InvAuditHistory",
									"AUDIT_ID"), auditID, QueryConstants.EQUAL);
					// The criterion matches on AUDIT_ID alone, so every history row of that audit
					// in the update DO is dropped together.
					InventoryDataPopulator.inventoryUpdateDO.deleteRows(
							"InvAuditHistory", delCrit);
				}
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occured.", ex);
		}
	}

	/**
	 * Collects the INV_AUDIT_HISTORY_ID of every row returned by InvAuditPopulator's virtual
	 * adapter query. It then stages an IN-criteria delete of those rows in the shared update DO.
	 * Failures are only logged.
	 */
	public static synchronized void removeVirtualNWAdapterEntries() {
		String sourceMethod = "removeVirtualNWAdapterEntries";
		ArrayList auditID = new ArrayList();
		try {
			// network adapters whose name marks them as virtual (WAN miniport / VPN)
			SelectQuery query = InvAuditPopulator.getVirtualNWAdapterHistoryQuery();
			SyMLogger.debug(logger, sourceClass, sourceMethod,
					"query to remove Virtual NWAdapter Entries : "
							+ RelationalAPI.getInstance().getSelectSQL(query));

			DataObject dataObject = DataAccess.get(query);
			SyMLogger.debug(logger, sourceClass, sourceMethod,
					"GD : Going to remove : " + dataObject);

			// Merging comes first so the rows named in the later delete are present in the update
			// DO.
			InventoryDataPopulator.inventoryUpdateDO.merge(dataObject);

			Iterator iter = dataObject
					.getRows("InvAuditHistory");
			while (iter.hasNext()) {
				Row row = (Row) iter.next();
				auditID.add(row.get("INV_AUDIT_HISTORY_ID"));
			}
			SyMLogger.info(logger, sourceClass, sourceMethod, "Audit ID's : " + auditID);
			InventoryDataPopulator.inventoryUpdateDO.deleteRows(
					"InvAuditHistory",
					new Criteria(Column.getColumn("InvAuditHistory",
							"INV_AUDIT_HISTORY_ID"), auditID.toArray(), QueryConstants.IN));
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod,
					"Exception occurred : ", e);
		}
	}

	/**
	 * Sets OS_PLATFORM on this resource's Computer row, staging an update or an insert. When the
	 * row is new, OS name, version and service pack get the "--" placeholder. It does nothing if
	 * either argument is null, and exceptions propagate unwrapped.
	 */
	public static void addOrUpdateComputerInfo(Long resourceId, Object osType) throws Exception {
		agentStatusUpdateLogger.log(Level.INFO, "addOrUpdateComputerInfo resourceId : "+resourceId);
		if (resourceId != null && osType != null) {
			Row computerRow = null;
			Criteria criteria = new Criteria(new Column("Computer", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
			DataObject resultDO = DataAccess.get("Computer", criteria);
			if (resultDO != null && !resultDO.isEmpty()) {
				InventoryDataPopulator.inventoryUpdateDO.merge(resultDO);
				// The row is taken from the shared update DO after the merge, so the change is
				// saved with that DO.
				computerRow = InventoryDataPopulator.inventoryUpdateDO.getRow("Computer");
				if (computerRow != null) {
					computerRow.set("OS_PLATFORM", osType);
					InventoryDataPopulator.inventoryUpdateDO.updateRow(computerRow);
				}
			} else {
				computerRow = new Row("Computer");
				computerRow.set("RESOURCE_ID", resourceId);
				computerRow.set("OS_NAME", "--");
				computerRow.set("OS_VERSION", "--");
				computerRow.set("SERVICE_PACK", "--");
				computerRow.set("OS_PLATFORM", osType);
				InventoryDataPopulator.inventoryAddDO.addRow(computerRow);
			}

			agentStatusUpdateLogger.log(Level.INFO, "addOrUpdateComputerInfo compRow after updating in DB : "+computerRow);
		}
		return;
	}

	/**
	 * Inserts the InvComputerAuditRel pair straight through the persistence layer when no such row
	 * exists, and does nothing otherwise. Unlike the staging methods, this writes immediately.
	 * Errors are logged, not thrown.
	 */
	public static void updateComputerAudit(Long resourceID, Long auditID) {
		String sourceMethod = "updateComputerAudit";
		try {

			Criteria criteria = new Criteria(new Column("InvComputerAuditRel", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(new Column("InvComputerAuditRel", "AUDIT_ID"), auditID, QueryConstants.EQUAL));
			DataObject dataObject = DataAccess.get("InvComputerAuditRel", criteria);
			if (dataObject == null || dataObject.isEmpty()) {
				Row row = new Row("InvComputerAuditRel");
				row.set("COMPUTER_ID", resourceID);
				row.set("AUDIT_ID", auditID);
				dataObject.addRow(row);
				SyMLogger.debug(logger, sourceClass, sourceMethod, " : audit computer relation row is " + row);
				SyMUtil.getPersistenceLite().add(dataObject);
			}
		} catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred : ", e);
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
		}
	}

	/**
	 * Recomputes the disk totals on the stored InvComputer row and writes them at once with
	 * DataAccess.update. Total capacity comes from the logical disks' SIZE in bytes; free space is
	 * the sum of the disk drives' FREE_SPACE_GB.
	 */
	public void updateAdditionalComputerData() {
		String sourceMethod = "updateAdditionalComputerData";
		try {
			Row row = null;
			Criteria criteria = new Criteria(new Column("InvComputer", "COMPUTER_ID"), InventoryDataPopulator.resourceID, QueryConstants.EQUAL);
			DataObject dataObject = DataAccess.get("InvComputer", criteria);

			if (dataObject != null && !dataObject.isEmpty()) {
				row = dataObject.getRow("InvComputer");
			}

			if(row != null) {
				long totalSize = getTotalCapacity(InventoryDataPopulator.resourceID);
				// Bytes are converted to whole gigabytes by rounding. For example, 536870912000
				// bytes / 1073741824 = 500.
				long totalSizeInGB = Math.round(totalSize / (1024.0 * 1024.0 * 1024.0));

				Integer freeSpaceInGB = 0;
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvComputer"));
				selectQuery.addJoin(new Join("InvComputer", "InvHWComponent", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.INNER_JOIN));
				selectQuery.addJoin(new Join("InvHWComponent", "InvDiskDrive", new String[]{"COMPONENT_ID"}, new String[]{"COMPONENT_ID"}, Join.INNER_JOIN));
				selectQuery.setCriteria(criteria);
				selectQuery.addSelectColumn(new Column("InvDiskDrive", "COMPONENT_ID"));
				selectQuery.addSelectColumn(new Column("InvDiskDrive", "FREE_SPACE_GB"));

				DataObject dataObject1 = DataAccess.get(selectQuery);
				if (dataObject1 != null && !dataObject1.isEmpty()) {
					Iterator iterator = dataObject1.getRows("InvDiskDrive");
					while (iterator.hasNext()) {
						Row row1 = (Row) iterator.next();
						// Each FREE_SPACE_GB value is unboxed as an Integer, so a null or
						// non-Integer value aborts the update through the generic catch.
						freeSpaceInGB += (Integer)row1.get("FREE_SPACE_GB");
					}
				}
				// Skipped when both totals are zero. For example, 500 GB total and 120 GB free
				// give 380 used, round(12000 / 500.0) = 24% free and 76% used.
				if (totalSize != 0 || freeSpaceInGB != 0) {
					long usedSapceInGB = totalSizeInGB - freeSpaceInGB;
					long freePercentage = Math.round((100 * freeSpaceInGB.intValue()) / (double) totalSizeInGB);
					long usedPercentage = Math.round((100 * usedSapceInGB) / (double) totalSizeInGB);
					row.set("TOTAL_SIZE_GB", (int) totalSizeInGB);
					row.set("FREE_SPACE_GB", freeSpaceInGB.intValue());
					row.set("DISK_FREE_PERCENTAGE", (int) freePercentage);
					row.set("DISK_USED_PERCENTAGE", (int) usedPercentage);
					dataObject.updateRow(row);
					DataAccess.update(dataObject);
				}
			}
		} catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred while updating computer's additional data : ", e);
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred while updating computer's additional data : ", e);
		}
	}
	/**
	 * For each entry of the logical disk section's "2" array, sums the free space of this
	 * computer's logical disks on that drive ID. A non-zero total is copied to the matching disk
	 * drive. A missing drive ID field throws JSONException to the caller.
	 */
	public void checkDiskDriveChanges(JSONObject inventoryData, Long resourceID) throws JSONException, DataAccessException
	{
		JSONArray updatedLogDisk;
		String deviceID = new String();
		if (inventoryData.has(Integer.toString(InvObject.LOGDISK))) {
			JSONObject logDisk = inventoryData.getJSONObject(Integer.toString(InvObject.LOGDISK));
			if (logDisk.has("2")) {
				updatedLogDisk = logDisk.getJSONArray("2");
				for (int i = 0; i < updatedLogDisk.length(); i++) {
					JSONObject logDiskObj = updatedLogDisk.getJSONObject(i);
					deviceID = logDiskObj.getString(Integer.toString(InvObject.LOGDISK_DISKDRIVEID));
					Long freeSpace=getFreeSpace(deviceID, resourceID);
					if(freeSpace!=0)
						updateDriveFreeSpace(freeSpace,deviceID,resourceID);
				}
			}
		}

	}
	/**
	 * Returns the summed FREE_SPACE of this computer's logical disks whose HD_DEVICE_ID equals
	 * deviceID, or 0 when none match. A null FREE_SPACE causes a NullPointerException.
	 */
	public Long getFreeSpace(String deviceID, Long resourceID) throws JSONException, DataAccessException
	{
		Long freeSpace=0L;
		SelectQuery query = new SelectQueryImpl(new Table("InvLogicalDisk"));
		query.addSelectColumn(new Column("InvLogicalDisk", "COMPONENT_ID"));
		query.addSelectColumn(new Column("InvLogicalDisk", "FREE_SPACE"));
		query.addJoin(new Join("InvLogicalDisk", "InvHWComponent", new String[] { "COMPONENT_ID" }, new String[] { "COMPONENT_ID" }, Join.INNER_JOIN));

		Criteria criteria = new Criteria(Column.getColumn("InvHWComponent", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL);
		if ("-".equalsIgnoreCase(deviceID)) {
			// The "-" ID matches both placeholder forms "-" and "--". The or() is built first as
			// the argument, so the result is computer AND (HD_DEVICE_ID "-" OR "--").
			criteria = criteria.and(new Criteria(Column.getColumn("InvLogicalDisk", "HD_DEVICE_ID"), "-", QueryConstants.EQUAL).or(new Criteria(Column.getColumn("InvLogicalDisk", "HD_DEVICE_ID"), "--", QueryConstants.EQUAL)));
		} else {
			criteria = criteria.and(new Criteria(Column.getColumn("InvLogicalDisk", "HD_DEVICE_ID"), deviceID, QueryConstants.EQUAL));
		}

		query.setCriteria(criteria);
		DataObject dObj = DataAccess.get(query);
		if (dObj != null && !dObj.isEmpty()) {
			Iterator<Row> rowIterator = dObj.getRows("InvLogicalDisk");
			while(rowIterator.hasNext())
			{
				Row row = rowIterator.next();
				freeSpace =freeSpace+Long.parseLong(row.get("FREE_SPACE").toString());
			}
		}
		return freeSpace;				
	}
	/**
	 * Sums SIZE in bytes over all logical disks of this computer; it returns 0 when there are
	 * none.
	 */
	public Long getTotalCapacity(Long resourceID) throws DataAccessException
	{
		Long totalCapacity=0L;
		SelectQuery query = new SelectQueryImpl(new Table("InvLogicalDisk"));
		query.addSelectColumn(new Column("InvLogicalDisk", "COMPONENT_ID"));
		query.addSelectColumn(new Column("InvLogicalDisk", "SIZE"));
		query.addJoin(new Join("InvLogicalDisk", "InvHWComponent", new String[] { "COMPONENT_ID" }, new String[] { "COMPONENT_ID" }, Join.INNER_JOIN));
		query.setCriteria(new Criteria(Column.getColumn("InvHWComponent", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL));		
		DataObject dObj = DataAccess.get(query);

		if(dObj != null && !dObj.isEmpty())	{
			Iterator<Row> rowIterator = dObj.getRows("InvLogicalDisk");

			while(rowIterator.hasNext())
			{
				Row row = rowIterator.next();
				totalCapacity = totalCapacity + Long.parseLong(row.get("SIZE").toString());
			}
		}
		return totalCapacity;
	}
	/**
	 * Sets FREE_SPACE in bytes and FREE_SPACE_GB rounded on the first disk drive whose component
	 * DEVICE_ID matches, then writes it at once. For example, 53687091200 bytes gives 50. The "-"
	 * ID also matches "--", as in getFreeSpace.
	 */
	public void updateDriveFreeSpace(Long freeSpace,String deviceID, Long resourceID) throws DataAccessException
	{
		SelectQuery query = new SelectQueryImpl(new Table("InvDiskDrive"));
		query.addSelectColumn(new Column("InvDiskDrive", "COMPONENT_ID"));
		query.addJoin(new Join("InvDiskDrive", "InvHWComponent", new String[] { "COMPONENT_ID" }, new String[] { "COMPONENT_ID" }, Join.INNER_JOIN));
		Criteria criteria = new Criteria(Column.getColumn("InvHWComponent", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL);
		if ("-".equalsIgnoreCase(deviceID)) {
			criteria = criteria.and(new Criteria(Column.getColumn("InvHWComponent", "DEVICE_ID"), "-", QueryConstants.EQUAL).or(new Criteria(Column.getColumn("InvHWComponent", "DEVICE_ID"), "--", QueryConstants.EQUAL)));
		} else {
			criteria = criteria.and(new Criteria(Column.getColumn("InvHWComponent", "DEVICE_ID"), deviceID, QueryConstants.EQUAL));
		}
		query.setCriteria(criteria);
		DataObject dObj = DataAccess.get(query);
		if (dObj != null && !dObj.isEmpty()) {				
			Row row=dObj.getFirstRow("InvDiskDrive");
			row.set("FREE_SPACE", freeSpace);
			long freeSpaceGB = Math.round(freeSpace/ (1024.0 * 1024.0 * 1024.0));
			row.set("FREE_SPACE_GB", (int) freeSpaceGB);
			dObj.updateRow(row);
			DataAccess.update(dObj);
		}		
	}
	/**
	 * Only an AgentParams MetroAppScanResult of exactly "-1" is stored, parsed to -1. Any other
	 * value, including the "--" default used when the result is missing, removes the stored
	 * status. Without AgentParams, nothing changes.
	 */
	public void updateMetroAppScanStatus(JSONObject inventoryData) throws JSONException {
		if (inventoryData.has("AgentParams")) {
			JSONObject jsonObject = inventoryData.getJSONObject("AgentParams");
			String metroAppScanStatus = jsonObject.optString("MetroAppScanResult", "--");
			if ("-1".equalsIgnoreCase(metroAppScanStatus)) {
				InvDBUtil.getInstance().populateMetroAppScanStatus(InventoryDataPopulator.resourceID,Integer.parseInt(metroAppScanStatus));
			} else {
				InvDBUtil.getInstance().removeMetroAppScanStatus(InventoryDataPopulator.resourceID);
			}
		}
	}
	/**
	 * Same wrapper pattern as the other sections. The failure is logged at error level twice
	 * before being wrapped as SyMException 1001.
	 */
	public static void populateCertificateData(JSONObject inventoryData,boolean isDiffData) throws SyMException {		
		String sourceMethod = "populateCertificateData";		
		try {
			if (inventoryData.has(Integer.toString(InvObject.CERTIFICATE))) {
				InvCertificateDataPopulator.populateCertificateData(inventoryData, isDiffData);
			} else {
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Certificate data absent in agent data");
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating certificate data.", ex);
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating certificate data.", ex);
			throw new SyMException(1001, ex);
		}		
	}
	
}
