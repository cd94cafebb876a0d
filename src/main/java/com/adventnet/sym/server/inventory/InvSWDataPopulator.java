/*
 * Turns the software list in a computer's scanned agent data into stored inventory rows. For each
 * scanned software entry it finds or creates the catalogue row (InvSW), the architecture row
 * (InvSWExtn) and the per-computer installed row (InvSWInstalled with its InvComponent), keeps CD
 * key and product ID rows in step, and builds audit history entries. populateSWData drives the
 * run: each lookup tries the computer's stored DataObject first and the database second. It then
 * removes software no longer reported, keeps only the highest installed version of each name,
 * mails prohibited-software alerts and creates default metering rules for newly catalogued
 * software. SW_LOCK serialises inserts and deletes, and the static isOSIndex flag is shared by
 * every caller.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mailmanager.MailContentGeneratorUtil;

import java.io.File;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Logger;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Every member that populateSWData uses is static, so no instance is needed; the only state kept
 * between calls is the shared isOSIndex flag.
 */
public class InvSWDataPopulator {

	/**
	 * Class name passed as the source tag to every SyMLogger call in this class.
	 */
	private static String sourceClass = "InvSWDataPopulator";
	/**
	 * Monitor held around the inserts of new InvComponent, InvSWInstalled and InvSWExtn rows and
	 * around duplicate deletes, so those writes from concurrent callers run one at a time. It is
	 * built with new Integer, so it is a separate object from any autoboxed 1.
	 */
	public static final Integer SW_LOCK = new Integer(1);
	/**
	 * Set to true while the loop handles the entry whose index equals the OS index, and cleared at
	 * the start of the next iteration. It stays true after populateSWData returns if the OS entry
	 * was the last one. populateSWData is static synchronized, so its runs write the flag one at a
	 * time.
	 */
	public static boolean isOSIndex = Boolean.FALSE;

	/**
	 * Main inventory log; the second logger receives only the uninstall messages from
	 * deleteUninstalledSW.
	 */
	private static Logger logger = Logger.getLogger("InventoryLog");
	private static Logger invUnslogger = Logger.getLogger("InvUninstallLogger");

	/**
	 * This method used to populate software data. Checks for software object in given dataobject
	 * 
	 * If software is already present and data modified, then change is reflected in db.
	 * 
	 * If software is new, then new entry is added at the same time to history list 'lisHistory' for CREATED event of SW
	 * 
	 * @param DataObject
	 *            <b>dobj (InvSW)</b>
	 * @param DataObject
	 *            <b>wmiDO</b>
	 * @param String
	 *            <b>strComputer</b>
	 * @param Long
	 *            <b>resourceID</b>
	 * @param boolean
	 *            <b>isFirstScan</b>
	 * @param Long
	 *            <b>custID</b>
	 * @param Long
	 *            <b>auditID</b>
	 * @param Hashtable
	 *            <b>softwareHash</b>
	 * @return List <b>lisHistory</b>
	 * @throws SyMException
	 */
	public static synchronized List populateSWData(DataObject dobj, DataObject wmiDO, String strComputer, Long resourceID, boolean isFirstScan,
			Long custID, Long auditID, Hashtable softwareHash) throws SyMException {
		String sourceMethod = "populateSWData";

		SyMLogger.debug(logger, sourceClass, sourceMethod, "Function is called!!");
		String i18n = null;
		// Collects one Hashtable audit entry per change: operType 1 or 4 for installs found here,
		// and 3 for uninstalls added later from deleteUninstalledSW.
		List lisHistory = new ArrayList();
		// Maps each component ID kept in this scan to name + version + ID; its key set is exactly
		// what deleteUninstalledSW spares from removal.
		Hashtable swNameList = new Hashtable();
		// Details (name, version, ID, GUID) of software catalogued for the first time in this run;
		// used after the loop to create default metering rules.
		ArrayList swListForAppDef = new ArrayList();
		// Component IDs already matched to a scanned entry. Two scanned entries with the same
		// software and extension therefore bind to different existing InvSWInstalled rows instead
		// of both claiming the first one.
		HashMap processedCompIds = new HashMap();
		// Installed rows of prohibited software, keyed by name + version; deleteDuplicateSW
		// removes lower versions, and each entry that remains triggers one alert mail.
		HashMap prohibitedSWs = new HashMap();
		// Set when a SW_FAMILY value in dobj is changed; dobj is then written once after the loop
		// rather than once per entry.
		boolean isDBUpdateNeeded = false;
		String loggedOnUsers = "";

		// Used to convert install dates: a parsed date becomes parsed + server raw offset -
		// computerOffsetTime.
		Long computerOffsetTime = InvDBUtil.getInstance().getComputerOffsetTime(resourceID);

		try {
			// Read once per run and passed only to the prohibited-software mail, where it helps
			// resolve the user's address.
			loggedOnUsers = String.valueOf(InvDataPopulator.getInstance().getAgentParamValue(wmiDO, "LOGGED_ON_USER"));
			int nClassID = InvObject.SOFTWARE;

			SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + " : Population started for Software data!!");
			// Indexes of the software entries in wmiDO. A null list aborts with SyMException 1001;
			// an empty list only logs a warning and still runs the post-loop steps with an empty
			// swNameList.
			List lisIndexes = InvWMIDataHandler.getClassIDIndexes(wmiDO, nClassID);

			if (lisIndexes == null) {
				SyMLogger.warning(logger, sourceClass, sourceMethod, strComputer + ": Problem in getting S/W indexes");
				throw new SyMException(1001, new Exception("Problem in getting S/W indexes for : " + strComputer));

			}

			int size = lisIndexes.size();
			if (size == 0) {
				SyMLogger.warning(logger, sourceClass, sourceMethod, "S/W data absent in WMI data for : " + strComputer);
			}

			SyMLogger.debug(logger, sourceClass, sourceMethod, "Total No. of S/W present in WMI data are : " + size);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "S/W DataObject from DB : {0}", new Object[] { dobj });

			// OS finding
			int osIndex = -1;
			// Index of the software entry that stands for the operating system, read from the OS
			// class. It stays -1 when absent, so no entry matches it. A non-numeric value throws
			// NumberFormatException, which the outer catch wraps as SyMException 1001.
			String odIndexStr = InvWMIDataHandler.getPropertyValueFromWMIData(InvObject.OS, wmiDO, InvObject.OS_AS_SW, 0, 0);
			if (odIndexStr != null) {
				osIndex = Integer.valueOf(odIndexStr);
			}
			SyMLogger.info(logger, sourceClass, sourceMethod, "osIndex in sw wmidata is : " + osIndex);

			// Maps agent user IDs to user component IDs; used to narrow matching of installed rows
			// and to link new installs to users through InvSWInstalledToUserRel.
			Hashtable userMapping = InvWMIDataHandler.getUsersMappingInWmiDO(wmiDO, resourceID);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "userMapping : " + userMapping);

			for (int i = 0; i < size; i++) {
				int index = ((Integer) lisIndexes.get(i)).intValue();
				// Reset on each entry so the flag describes only the entry currently being
				// processed.
				if (isOSIndex) {
					isOSIndex = Boolean.FALSE;
				}
				// A positive user ID marks a per-user entry; every property read below passes it
				// so that user's values are picked.
				int user_id = InvWMIDataHandler.getUserIDForIndex(wmiDO, index, nClassID);

				Integer category = new Integer(3); // 3 --> swCategory
				String swName = InvWMIDataHandler.getSWName(wmiDO, index, softwareHash, user_id);
				String manufacturer = InvWMIDataHandler.getPropValueForSWAndService(InvObject.SOFTWARE, wmiDO,
						InvObject.SOFTWARE_MANUFACTURER, index, softwareHash, user_id);
				String swFamily = InvWMIDataHandler.getPropValueForSWAndService(InvObject.SOFTWARE, wmiDO,
						InvObject.SOFTWARE_FAMILY, index, softwareHash, user_id);
				// Blank or dash placeholders ("", "-", "--") default the family to "1". The OS
				// entry later overrides it to "2", so family "2" marks OS catalogue rows.
				if (swFamily == null || "".equalsIgnoreCase(swFamily) || "-".equalsIgnoreCase(swFamily) || "--".equalsIgnoreCase(swFamily)) {
					swFamily = "1";
				}
				String swVersion = InvWMIDataHandler.getSWVersion(wmiDO, index, softwareHash, user_id);
				String swUninstallStr = InvWMIDataHandler.getSWUninstallString(wmiDO, index, softwareHash, user_id);
				// The uninstall string is cut to the InvSWInstalled column length, so the same
				// trimmed value is used for matching and for storing.
				int length = InvDBUtil.getInstance().getColumnLength("InvSWInstalled", "UNINSTALL_STRING");
				swUninstallStr = InvDBUtil.getInstance().getTrimmedValue(swUninstallStr, length);
				String swArchitecture = InvWMIDataHandler.getSWArchitecture(wmiDO, index, softwareHash, user_id);
				// Null, blank or "-" architecture defaults to "64-bit"; InvSWExtn rows are then
				// looked up with that value.
				if (swArchitecture == null || swArchitecture.trim().length() == 0 || swArchitecture.equals("-")) {
					swArchitecture = "64-bit";
				}
				String installedUsers = InvWMIDataHandler.getPropValueForSWAndService(InvObject.SOFTWARE, wmiDO,
						InvObject.INSTALLED_USERS_LOGIN, index, softwareHash, user_id);

				// Editiontype Populate
				String editionType = InvWMIDataHandler.getPropValueForSWAndService(InvObject.SOFTWARE, wmiDO,
						InvObject.SOFTWARE_EDITION_TYPE, index, softwareHash, user_id);
				// Placeholder "--" for an unknown edition; the edition-type alert for new software
				// is raised only for an edition other than "--".
				if (editionType == null || editionType.trim().length() == 0 || editionType.equals("-")) {
					editionType = "--";
				}

				String logString = "SW : " + swName + ", V : " + swVersion + ", E : " + editionType;
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Index : " + index + " --> SW Name : " + logString);
				// Only a non-null, all-whitespace name is skipped. A null name goes on and is used
				// in the lookups as it is.
				if (swName != null && swName.trim().length() == 0) {
					SyMLogger.debug(logger, sourceClass, sourceMethod,
							"SW Name retrieved is (empty). So continuing without processing");
					continue;
				}

				// Stay null unless a step below fills them; later branches choose between updating
				// an existing install and inserting a new one by testing which of them are still
				// null.
				Row swRow = null;
				Row swExtnRow = null;
				Row swInstalledRow = null;
				Row componentRow = null;

				// Populating Software Row
				if (dobj != null && !dobj.isEmpty()) {
					// The OS entry is matched with version "-", so one catalogue row stands for
					// the OS whatever version the scan reports.
					if(osIndex == index){
						isOSIndex = Boolean.TRUE;
						swFamily = "2";
						swRow = getInvSWRow(strComputer, dobj, swName,"-", swUninstallStr, custID,editionType);
						//now check if any other os which is to be deleted or obsoleted
						Criteria osCri = new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), 2,QueryConstants.EQUAL);
						// Cleanup of OS catalogue rows (family 2). For each such row, its first
						// installed row is deleted only if no OS row matched or it belongs to a
						// different software; every further installed row of that software is
						// deleted. Example: matched ID 20; old OS ID 10 with two installs loses
						// both; ID 20 with two installs keeps the first and loses the second.
						Iterator osIte = dobj.getRows("InvSW",osCri);
						if(osIte != null){
							while(osIte.hasNext()){
								int swInsRowCnt = 0;
								Row osRow = (Row)osIte.next();
								Long swId = (Long)osRow.get("SOFTWARE_ID");
								Criteria cri = new Criteria(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"), swId,QueryConstants.EQUAL);
								Iterator iterator = dobj.getRows("InvSWInstalled",cri);
								while(iterator.hasNext()){
									Row swInsRow = (Row)iterator.next();
									// The counter restarts for each OS catalogue row, so "first"
									// means first installed row of that software.
									if(swInsRow != null && swInsRowCnt < 1){
										Long compId = (Long)swInsRow.get("COMPONENT_ID");
										Criteria swInsCri = new Criteria(Column.getColumn("InvSWInstalled", "COMPONENT_ID"), compId,QueryConstants.EQUAL);
										if(swRow == null){
											dobj.deleteRows("InvSWInstalled", swInsCri);
										}else if(swRow != null && swId.compareTo((Long)swRow.get("SOFTWARE_ID")) != 0){
											dobj.deleteRows("InvSWInstalled", swInsCri);
										}
										swInsRowCnt++;
									}else{
										Long compId = (Long)swInsRow.get("COMPONENT_ID");
										Criteria swInsCri = new Criteria(Column.getColumn("InvSWInstalled", "COMPONENT_ID"), compId,QueryConstants.EQUAL);
										dobj.deleteRows("InvSWInstalled", swInsCri);
									}
								}
							}
							// Persists the deletions made on dobj; it runs whenever the OS-row
							// iterator is non-null, even if nothing was deleted.
							DataAccess.update(dobj);
						}
					}else{
						// Non-OS entries match on name, the scanned version, uninstall state,
						// customer and edition through getInvSWRow.
						swRow = getInvSWRow(strComputer, dobj, swName, swVersion, swUninstallStr, custID,editionType);
					}
					
					// Existing catalogue row: find or create its architecture row, then look for
					// an existing install on this computer.
					if (swRow != null) {
						Long swID = (Long) swRow.get("SOFTWARE_ID");
						// ----------------SoftwareExtension Population----------------------------
						swExtnRow = getInvSWExtnRow(strComputer, dobj, swID, swArchitecture);
						if (swExtnRow != null) {
							Long swExtnId = (Long) swExtnRow.get("SOFTWARE_EXTN_ID");

							// Installed rows for this software whose extension matches or is
							// unset, narrowed to the user's components for per-user entries; the
							// next call takes the first one not claimed earlier in this run.
							Iterator swInstalledRows = getInvSWInstalledRow(strComputer, dobj, swID, swExtnId, user_id, userMapping);
							swInstalledRow = getInvSWInstalledRow(swInstalledRows, processedCompIds);
							// ------------------SW Installed Row Population---------------------------
							if (swInstalledRow != null) {
								Long compID = (Long) swInstalledRow.get("COMPONENT_ID");
								
								//Adding MS KEY and product ID to InvSWInstalledCDKey Table
								String cdKey = InvWMIDataHandler.getPropValueForSWAndService(18, wmiDO,
										1807, index, softwareHash, user_id);
								String productId = InvWMIDataHandler.getPropValueForSWAndService(18, wmiDO,
										1810, index, softwareHash, user_id);
								// CD key and product ID come from the scan for this entry. If a
								// key row exists, only one field changes per pass: a different CD
								// key is written and product ID is then left as it is. The row is
								// written back on each pass.
								Criteria msKeyCrit = new Criteria(Column.getColumn("InvSWInstalledCDKey","COMPONENT_ID"),compID,QueryConstants.EQUAL);
								DataObject testdobj = DataAccess.get("InvSWInstalledCDKey", msKeyCrit);
								if(testdobj != null && !testdobj.isEmpty()){
									boolean boolVal = false;
									Row msRow = testdobj.getRow("InvSWInstalledCDKey",msKeyCrit);
									if(cdKey != null && cdKey.compareTo((String)msRow.get("CD_KEY")) != 0){
										msRow.set("CD_KEY", cdKey);	
										boolVal = true;
									} else if (productId != null && productId.compareTo((String)msRow.get("PRODUCT_ID")) != 0){
										msRow.set("PRODUCT_ID", productId);
										boolVal = true;
									}
									testdobj.updateRow(msRow);
									DataAccess.update(testdobj);
								} else if((cdKey != null && cdKey.compareTo("-") != 0) || (productId != null && productId.compareTo("-") != 0) ){
									Row msRow = new Row("InvSWInstalledCDKey");
									msRow.set("COMPONENT_ID", compID);
									msRow.set("CD_KEY", cdKey);
									msRow.set("PRODUCT_ID", productId);
									testdobj.addRow(msRow);
									SyMUtil.getPersistenceLite().add(testdobj);
								}
								
								// Looks only at category 3 components, so an OS component already
								// moved to category 50 gives null here.
								componentRow = getInvComponentRowForSW(strComputer, resourceID, dobj, compID);

								SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + "-> " + logString
										+ " data already present in DB");

								Column column = Column.getColumn("InvSWInstalled", "COMPONENT_ID");
								Criteria criteria = new Criteria(column, compID, QueryConstants.EQUAL);
								// The same row as swInstalledRow, read again from dobj by
								// COMPONENT_ID; changes are made on it and saved through dobj.
								Row dbRow = dobj.getRow("InvSWInstalled", criteria);

								// -----------IF Modified only then need to change white updating in db.
								String date = InvWMIDataHandler.getPropValueForSWAndService(InvObject.SOFTWARE, wmiDO,
										InvObject.SOFTWARE_INSTALLDATE, index, softwareHash, user_id);
								// A missing string-form date becomes "--"; that value is compared
								// with the stored INSTALLED_DATE_STR below.
								String dateInStr = InvWMIDataHandler.getPropValueForSWAndService(InvObject.SOFTWARE, wmiDO,
										InvObject.INSTALLED_DATE_IN_STRING_FORMAT, index, softwareHash, user_id);
								if(dateInStr == null){
									dateInStr = "--";
								} 
								Long wmiDate;
								// A numeric raw date that differs from its string form is taken as
								// epoch milliseconds as it is. Otherwise it is parsed and shifted:
								// parsed 1000, server raw offset 3600000, computer offset 0 gives
								// 3601000.
								if(NumberUtils.isNumber(date) && !dateInStr.equals(date)){
									wmiDate = new Long(date);
								} else {
									wmiDate = InvWMIDataHandler.convertDateToMillis(date);
									wmiDate = wmiDate+TimeZone.getDefault().getRawOffset()-computerOffsetTime;
								}

								// Usage ID comes from the scanned usage property through
								// getSoftwareUsage and is compared with SW_USAGE_ID.
								Integer wmiusage = InvWMIDataHandler.getSoftwareUsage(InvWMIDataHandler.getPropValueForSWAndService(
										InvObject.SOFTWARE, wmiDO, InvObject.SOFTWARE_USAGE, index, softwareHash, user_id));

								// Changes in date or usage start the flag; the string date, login
								// users and extension checks below can also set it.
								boolean isModified = isSWDataModified(strComputer, dbRow, compID, index, wmiDate, wmiusage);
								
								// Any difference in the string date alone also counts as a change.
								String tempDate = (String)dbRow.get("INSTALLED_DATE_STR");
								if(tempDate.compareTo(dateInStr)!= 0){
									isModified = true;
								}

								// Null on either side becomes "--" before comparing, so two
								// missing values count as equal.
								if (installedUsers == null) {
									installedUsers = "--";
								}

								Object loggedInUsers = dbRow.get("INSTALLED_USERS_LOGIN");
								if (loggedInUsers == null) {
									loggedInUsers = "--";
								}

								if (loggedInUsers.toString().compareTo(installedUsers) != 0) {
									isModified = true;
								}
								
								// Rows matched through a null or 0 extension get the current
								// extension ID here, which also counts as a change.
								Object swExtn = dbRow.get("SOFTWARE_EXTN_ID");
								if (swExtn == null || swExtnId.compareTo((Long) swExtn) != 0) {
									dbRow.set("SOFTWARE_EXTN_ID", swExtnId);
									isModified = true;
								}

								// Entry made already. So just making modifications if any.
								if (isModified) {
									// All four fields are rewritten together, and dobj is saved
									// once for this entry.
									dbRow.set("INSTALLED_DATE_STR", dateInStr);
									dbRow.set("INSTALLED_DATE", wmiDate);
									dbRow.set("SW_USAGE_ID", wmiusage);
									dbRow.set("INSTALLED_USERS_LOGIN", installedUsers);

									dobj.updateRow(dbRow);
									SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + "-> " + logString
											+ " data is modified");
									SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject to be 'updated' in DB : {0}",
											new Object[] { dobj });
									DataAccess.update(dobj);
								}

							}
						}
					}
				}

				// Checks in Relational Database.. Not present in DataObject
				boolean isNewSWAdded = false;
				// Reached when dobj is empty or held no matching row: the catalogue is searched in
				// the database with the same OS "-" version rule.
				if (swRow == null) {
					SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + " --> Checking DB for :" + swName + " V."
							+ swVersion);
					
					if(osIndex == index){
						swRow = InvDBUtil.getSWRow(swName, "-", swUninstallStr, custID,editionType);
					}else{
						swRow = InvDBUtil.getSWRow(swName, swVersion, swUninstallStr, custID,editionType);
					}

					SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + " Received row : {0}", new Object[] { swRow });

					// Software unknown to the catalogue: a new InvSW row gets its manufacturer
					// from the scan and the family worked out above, and is marked as newly added.
					if (swRow == null) {
						isNewSWAdded = true;
						// creating new Row and setting manufacturer_id since
						// software not present in Database..
						swRow = new Row("InvSW");
						// setManufacturerID returns the row it fills, so the assignment keeps
						// working on the same row.
						swRow = InvWMIDataHandler.setManufacturerID(wmiDO, nClassID, index, swRow, user_id);
						swRow.set("SW_FAMILY", Integer.parseInt(swFamily));
						
						// Raise the edition type alert for the newly detected SW.

						if(osIndex == index){
							// For the OS entry, "-" becomes the version for the rest of this
							// iteration, including the alert text and the prohibited-map key.
							swVersion = "-";
						}else{
							// The edition alert runs as an async task (operation 6150) when
							// SHOW_EDITION_TYPE_ALERT is absent or not "true" and the edition is a
							// real value.
							String editionTypeAlert	= InvDBUtil.getInstance().getInvParameter("SHOW_EDITION_TYPE_ALERT");
							
							if(((editionTypeAlert == null) || !Boolean.valueOf(editionTypeAlert))
							&& (editionType != null && editionType.trim().length() > 0 && !editionType.equals("--"))) {											
								InvUtil invUtil = new InvUtil();
								Properties props = new Properties();
								props.put("operationType", 6150);
								props.put("swName", swName);
								props.put("swVersion", swVersion);
								props.put("swEditionType", editionType);
								invUtil.executeAsAsynTask(props);
							}
						}
						// InvDBUtil.getInvSWRow fills the remaining fields; its result supplies
						// SOFTWARE_ID and IS_USAGE_PROHIBITED used below.
						swRow = InvDBUtil.getInvSWRow(swRow, swName, swVersion, swUninstallStr, custID,editionType);
					} else {
						if(swInstalledRow != null && swNameList.containsKey(swInstalledRow.get("COMPONENT_ID"))){
							SyMLogger.info(logger, sourceClass, sourceMethod,"duplicate sw detected with name "+swName);
							continue;
						}
					}

					SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + " SW row with manufacturer_id : {0}",
							new Object[] { swRow });
				}

				// Catalogue rows found in the database still need an architecture row before an
				// install can be created.
				if (swRow != null && swExtnRow == null) {
					swExtnRow = getInvSWExtnRow(strComputer, dobj, (Long) swRow.get("SOFTWARE_ID"), swArchitecture);
				}

				// Both stay 0 when no installed row exists; the value is then recorded in
				// swNameList under key 0.
				Long componentID = 0l;
				Long softwareID = 0l;
				// Populating InvComponent & InvSWInstalled Rows
				if (swRow != null && swExtnRow != null && swInstalledRow == null) {

					// operType 1 is an install of known software; 4 (set below) is an install of
					// software just added to the catalogue. Both raise the install alert.
					int operType = 1;
					componentRow = new Row("InvComponent");
					componentRow.set("COMPUTER_ID", resourceID);
					componentRow.set("COMPONENT_CATEGORY", category);

					// The InvSWInstalled row is built from the column definitions for the software
					// class, with values read from the scan for this entry and user.
					Iterator colIter = InvDBUtil.getInstance().getInvTableColumnRows(nClassID);
					swInstalledRow = InvWMIDataHandler.createInvRowByClassIDForSWAndService(wmiDO, index, nClassID, softwareHash, colIter,
							"InvSWInstalled", user_id);
					// Both rows share the COMPONENT_ID held by componentRow, and both go into
					// newdobj so they are inserted together.
					swInstalledRow.set("COMPONENT_ID", componentRow.get("COMPONENT_ID"));
					swInstalledRow.set("COMPUTER_ID", componentRow.get("COMPUTER_ID"));
					swInstalledRow.set("SOFTWARE_ID", swRow.get("SOFTWARE_ID"));
					// A null uninstall string is stored as "-".
					if (swUninstallStr == null) {
						swUninstallStr = "-";
					}
					swInstalledRow.set("UNINSTALL_STRING", swUninstallStr);

					String date = InvWMIDataHandler.getPropValueForSWAndService(InvObject.SOFTWARE, wmiDO,
							InvObject.SOFTWARE_INSTALLDATE, index, softwareHash, user_id);
					// Same date rule as for existing installs: numeric epoch millis are taken as
					// they are, other dates are parsed and offset-shifted.
					String dateInStr = InvWMIDataHandler.getPropValueForSWAndService(InvObject.SOFTWARE, wmiDO,
							InvObject.INSTALLED_DATE_IN_STRING_FORMAT, index, softwareHash, user_id);
					if(dateInStr == null){
						dateInStr = "--";
					} 
					Long softwareInstalledDate;
					if(NumberUtils.isNumber(date) && !dateInStr.equals(date)){
						softwareInstalledDate = new Long(date);
					} else {
						softwareInstalledDate = InvWMIDataHandler.convertDateToMillis(date);
						softwareInstalledDate = softwareInstalledDate+TimeZone.getDefault().getRawOffset()-computerOffsetTime;
					}
					
					swInstalledRow.set("INSTALLED_DATE", softwareInstalledDate);
					swInstalledRow.set("INSTALLED_DATE_STR", dateInStr);
					if (installedUsers == null) {
						installedUsers = "--";
					}
					swInstalledRow.set("INSTALLED_USERS_LOGIN", installedUsers);
					swInstalledRow.set("SOFTWARE_EXTN_ID", swExtnRow.get("SOFTWARE_EXTN_ID"));
					// Detection time is this server's current time, not a value from the scan.
					swInstalledRow.set("DETECTED_TIME", System.currentTimeMillis());

					// newdobj holds the component, installed and key rows; the user link goes in
					// its own DataObject and is added after them.
					DataObject newdobj = DataAccess.constructDataObject();

					Row swUserRow = null;
					DataObject userSWDobj = DataAccess.constructDataObject();
					// Links the install to the user only for per-user entries whose user has a
					// component in userMapping.
					if ((user_id > 0) && (userMapping.get(user_id) != null)) {
						swUserRow = new Row("InvSWInstalledToUserRel");
						SyMLogger.debug(logger, sourceClass, sourceMethod, "userMapping.get(user_id) : "
								+ userMapping.get(user_id));
						swUserRow.set("SW_INSTALLED_ID", componentRow.get("COMPONENT_ID"));
						swUserRow.set("USER_COMPONENT_ID", userMapping.get(user_id));

						userSWDobj.addRow(swUserRow);
						SyMLogger.debug(logger, sourceClass, sourceMethod, "userSWDobj : " + userSWDobj);
					}
					newdobj.addRow(componentRow);

					// Newly catalogued software is queued for default rule creation; its GUID
					// comes from the KEY column filled from the scan.
					if (isNewSWAdded) {
						operType = 4;
						Hashtable swDetails = new Hashtable();
						swDetails.put("softwareName", swRow.get("SOFTWARE_NAME"));
						swDetails.put("softwareVersion", swRow.get("SOFTWARE_VERSION"));
						swDetails.put("swId", swRow.get("SOFTWARE_ID"));
						swDetails.put("guid", swInstalledRow.get("KEY"));

						swListForAppDef.add(swDetails);
					}
					// History entries record software ID, usage, install date and operation;
					// SW_FAMILY is added so consumers can tell the OS from other software.
					InvHistoryHandler historyObj = new InvHistoryHandler(strComputer);
					// history entry made
					Hashtable hash = historyObj.getSWAuditData((Long) swRow.get("SOFTWARE_ID"),
							(Integer) swInstalledRow.get("SW_USAGE_ID"), (Long) swInstalledRow.get("INSTALLED_DATE"), operType);
					hash.put("SW_FAMILY",((Integer) swRow.get("SW_FAMILY")).intValue());
					lisHistory.add(hash);

					// Install alerts are written to the software log only on rescans. Failures
					// here are logged and do not stop population; the SID is always "--" on this
					// path.
					if (!isFirstScan) {
						try {
							if (operType == 1 || operType == 4) {
								Properties props = new Properties();
								props.put("state", "Installed");
								props.put("$computer_name$", strComputer);
								List compDetails = InvDBUtil.getInstance().getComputerAndDomainName(resourceID);
								String domainName = (String) compDetails.get(1);
								props.put("$domain_name$", domainName);
								props.put("$software_name$", swName);
								props.put("$software_version$", swVersion);
								props.put("$manufacturer_name$", manufacturer);
								props.put("$software_architecture$", swArchitecture);
								String sid = "--";

								props.put("$sid$", sid);
								InvAlertsHandler alertHandler = new InvAlertsHandler();
								alertHandler.doSWLogFileHandling();
								alertHandler.logSWEntries(props);
							}
						} catch (Exception ex) {
							SyMLogger.warning(logger, sourceClass, sourceMethod,
									strComputer + " : Error occured while populating History data for Software : " + swRow);
						}
					}

					// The installed row is added after the component row it references.
					newdobj.addRow(swInstalledRow);
					
					//Adding MS KEY and product ID to InvSWInstalledCDKey Table
					String cdKey = InvWMIDataHandler.getPropValueForSWAndService(18, wmiDO,
							1807, index, softwareHash, user_id);
					// The key row for a new install joins the same DataObject, so it is inserted
					// in the same add as its component.
					String productId = InvWMIDataHandler.getPropValueForSWAndService(18, wmiDO,
							1810, index, softwareHash, user_id);
					if((cdKey != null && cdKey.compareTo("-") != 0) || (productId != null && productId.compareTo("-") != 0) ){
						Row msRow = new Row("InvSWInstalledCDKey");
						msRow.set("COMPONENT_ID", componentRow.get("COMPONENT_ID"));
						msRow.set("CD_KEY", cdKey);
						msRow.set("PRODUCT_ID", productId);
						newdobj.addRow(msRow);
					}

					SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + " --> DO to be 'added' for new SW :{0}",
							new Object[] { newdobj });
					// The component insert and the user link insert run under one lock so they are
					// not split by concurrent inserts.
					synchronized (SW_LOCK) {
						SyMUtil.getPersistenceLite().add(newdobj);
						if (!userSWDobj.isEmpty()) {
							SyMUtil.getPersistenceLite().add(userSWDobj);
						}
					}

					// Usage value 2 marks prohibited software; alerts are only queued on rescans.
					// Entries with the same name + version share a key, so the later one replaces
					// the earlier.
					int usageProhibited = ((Integer) swRow.get("IS_USAGE_PROHIBITED")).intValue();
					if (usageProhibited == 2 && !isFirstScan) {
						prohibitedSWs.put((swName.concat(swVersion)), swInstalledRow);
					}

					// For the OS entry both IDs are needed for the OS relation below.
					if(osIndex==index)
					{
						Object componentIDObj = componentRow.get("COMPONENT_ID");
						componentID = (Long) componentIDObj;
						
						Object softwareIDObj = swRow.get("SOFTWARE_ID");
						softwareID = (Long) softwareIDObj;
					}
					// Used as this entry's key in swNameList.
					componentID = (Long) swInstalledRow.get("COMPONENT_ID");
				} else if (swInstalledRow != null) {
					// Existing install: both IDs come from it, which also supplies the OS relation
					// below.
					componentID = (Long) swInstalledRow.get("COMPONENT_ID");
					softwareID = (Long) swInstalledRow.get("SOFTWARE_ID");
				}

				// Compares the stored family as text with the worked-out one, e.g. stored 1 and OS
				// entry "2" differ. The change is made in dobj and saved once after the loop.
				if(!swRow.get("SW_FAMILY").toString().equalsIgnoreCase(swFamily)){
					isDBUpdateNeeded = true;
					swRow.set("SW_FAMILY",Integer.parseInt(swFamily));
					dobj.updateRow(swRow);
				}
				
				// For the OS entry the catalogue row is forced to family 2 and the component to
				// category 50, each read and written directly, before populateOSData fills the OS
				// relation.
				if(osIndex==index)
				{
					SyMLogger.debug(logger, sourceClass, sourceMethod,"found OS details.. going to populate InvComputerOSRel ");
					DataObject dO = DataAccess.get("InvSW", new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), softwareID, QueryConstants.EQUAL));
					Row softRow = dO.getFirstRow("InvSW");
					softRow.set("SW_FAMILY", 2);
					dO.updateRow(softRow);
					DataAccess.update(dO);
					
					dO = DataAccess.get("InvComponent", new Criteria(Column.getColumn("InvComponent", "COMPONENT_ID"), componentID, QueryConstants.EQUAL));
					Row compRow = dO.getFirstRow("InvComponent");
					compRow.set("COMPONENT_CATEGORY", 50);
					dO.updateRow(compRow);
					DataAccess.update(dO);
					
					boolean updated = InvOSDataPopulator.populateOSData(wmiDO, strComputer, resourceID, componentID, softwareID);
					SyMLogger.info(logger, sourceClass, sourceMethod,"os details populated to InvComputerOSRel : "+updated);
				}

				// Recording the component marks it as still installed, so deleteUninstalledSW
				// leaves it alone.
				swNameList.put(componentID, (swName + swVersion + componentID));
			}

			// On a first scan there is no earlier data to compare with, so uninstall detection
			// runs only on rescans.
			if (!isFirstScan) {
				List deletedList = deleteUninstalledSW(strComputer, wmiDO, dobj, resourceID, custID, swNameList);
				if (deletedList.size() > 0) {
					lisHistory.addAll(deletedList);
				}
				SyMLogger.debug(logger, sourceClass, sourceMethod, "Software history list with deleted details: {0}",new Object[]{lisHistory});
			}

			// Single write for all family changes made in dobj during the loop.
			if (isDBUpdateNeeded) {
				DataAccess.update(dobj);
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + " : Population completed for S/W data!!");
		} catch (SyMException ex1) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException while populating Software data for : " + strComputer, ex1);
			throw ex1;
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while populating Software data for : " + strComputer, ex);
			throw new SyMException(1001, ex);
		}
		// Runs after the main write. It reloads stored data, keeps the highest version per name,
		// and prunes both the history and the prohibited map to match.
		lisHistory = deleteDuplicateSW(strComputer, resourceID, custID, lisHistory, prohibitedSWs);
		SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer + " --> SW History list!!");

		// One mail attempt per remaining prohibited install; the audit ID is passed as 0.
		if (prohibitedSWs.size() > 0) {
			Set keySet = prohibitedSWs.keySet();
			Iterator iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				Row swInstalledRow = (Row) prohibitedSWs.get(key);
				sendProhibitedSWInstalledNotification(swInstalledRow, resourceID, 0l, loggedOnUsers, strComputer);
			}
		}
		SyMLogger.debug(logger, sourceClass, sourceMethod, strComputer
				+ "Going to start processing pre defined app defn details... " + swListForAppDef);
		Long appDefStart = System.currentTimeMillis();
		// Rule creation is skipped when nothing new was catalogued; only its time is logged.
		if (swListForAppDef.size() > 0) {
			createAppDefDetails(swListForAppDef, custID);
		}
		SyMLogger.info(logger, sourceClass, sourceMethod, strComputer + "Time taken for appdef details : "
				+ (System.currentTimeMillis() - appDefStart) + " ms..");
		// History of installs (1/4) and uninstalls (3), without entries for software deleted as
		// lower duplicate versions.
		return lisHistory;
	}

	/**
	 * This method searches row in dobj corresponding to given SW Name and Version. If the uninstallable state of the
	 * found row does not match the uninstall string, then the row is fetched from relational database.
	 * 
	 * @param DataObject
	 *            DO - InvSW
	 * @param String
	 *            <b>swName</b>
	 * @param String
	 *            <b>swVersion</b>
	 * @param String
	 *            <b>swUninstallStr</b>
	 * @return Row - for given SW, null if not present
	 * @throws SyMException
	 */
	private static Row getInvSWRow(String strComputer, DataObject dobj, String swName, String swVersion, String swUninstallStr,
			Long customerID, String editionType) throws SyMException {
		// Matching in the cached dobj requires the same name, version and customer. A found row is
		// then checked for uninstall state, and on a mismatch it is replaced by a database lookup.
		String sourceMethod = "getInvSWRow";
		try {
			Column col1 = Column.getColumn("InvSW", "SOFTWARE_NAME");
			Column col2 = Column.getColumn("InvSW", "SOFTWARE_VERSION");
			Column col3 = Column.getColumn("InvSW", "CUSTOMER_ID");
			Criteria crit1 = new Criteria(col1, swName, QueryConstants.EQUAL, false);
			Criteria crit2 = new Criteria(col2, swVersion, QueryConstants.EQUAL, false);
			Criteria crit3 = new Criteria(col3, customerID, QueryConstants.EQUAL);
			crit1 = crit1.and(crit2).and(crit3);

			// An uninstall string containing "msiexec.exe" in any case means "Yes", otherwise
			// "No". Example: "MsiExec.exe /X{..}" lowercases to contain it, so a cached row marked
			// "No" is replaced.
			Row row = dobj.getRow("InvSW", crit1);
			if (row != null) {
				String tempStr = (String) row.get("IS_UNINSTALLABLE");
				// With a null uninstall string the cached row is returned without the uninstall
				// check.
				if (swUninstallStr != null) {
					boolean isUninstallable = false;
					String temp = swUninstallStr.toLowerCase();
					if (temp.contains("msiexec.exe")) {
						isUninstallable = true;
					}
					if (isUninstallable) {
						if (tempStr.compareTo("Yes") != 0) {
							row = InvDBUtil.getSWRow(swName, swVersion, swUninstallStr, customerID, editionType);
						}
					} else {
						if (tempStr.compareTo("No") != 0) {
							row = InvDBUtil.getSWRow(swName, swVersion, swUninstallStr, customerID, editionType);
						}
					}
				}
			}
			return row;
		} catch (Exception ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception occured for:\nDataObject : " + dobj);
			SyMLogger.error(logger, sourceClass, sourceMethod, strComputer + ": Error occured for SW : " + swName + "V."
					+ swVersion, ex);
			// Any failure, including a null IS_UNINSTALLABLE in a matched row, is logged with the
			// whole DataObject and wrapped as SyMException 1001.
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * Returns the InvSWInstalled rows in dobj for the given SW ID and SW extension ID, restricted to the components
	 * mapped to the given user if any.
	 * 
	 * @param DataObject
	 *            DO - InvSWInstalled
	 * @param Long
	 *            <b>SW ID</b>
	 * @param Long
	 *            <b>SOFTWARE_EXTN_ID</b>
	 * @param int
	 *            <b>user_id</b>
	 * @return Iterator - over the matching InvSWInstalled rows
	 * @throws SyMException
	 */
	private static Iterator getInvSWInstalledRow(String strComputer, DataObject dobj, Long swID, Long swExtnId, int user_id,
			Hashtable userMapping) throws SyMException {
		String sourceMethod = "getInvSWInstalledRow";
		try {

			// Rows whose extension is null or 0 match as well as the given extension;
			// populateSWData then sets their SOFTWARE_EXTN_ID.
			Column col = Column.getColumn("InvSWInstalled", "SOFTWARE_ID");
			Criteria crit = new Criteria(col, swID, QueryConstants.EQUAL);

			Column col1 = Column.getColumn("InvSWInstalled", "SOFTWARE_EXTN_ID");
			crit = crit.and(new Criteria(col1, swExtnId, QueryConstants.EQUAL).or(new Criteria(col1, null, QueryConstants.EQUAL))
					.or(new Criteria(col1, 0, QueryConstants.EQUAL)));

			SyMLogger.debug(logger, sourceClass, sourceMethod, "user_id : " + user_id);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "userMapping : " + userMapping);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "userMapping.get(user_id) : " + userMapping.get(user_id));
			// String.valueOf turns a missing mapping into the text "null", which the check below
			// filters. A mapped user limits the rows to the components that getUserSWMapping
			// returns for that user component.
			if (user_id > 0) {
				String userMappedID = String.valueOf(userMapping.get(user_id));
				if (userMappedID != null && !userMappedID.equalsIgnoreCase("null")) {
					long userComponentID = Long.parseLong(userMappedID);
					crit = crit.and(new Criteria(Column.getColumn("InvSWInstalled", "COMPONENT_ID"), InvDBUtil.getInstance()
							.getUserSWMapping(userComponentID), QueryConstants.IN));

				}
			}

			Row row = null;

			// Returns the iterator itself; the caller picks one row from it with the
			// processedCompIds check.
			Iterator swInsRowIte = dobj.getRows("InvSWInstalled", crit);
			return swInsRowIte;

		} catch (Exception ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception occured for:\nDataObject : " + dobj);
			SyMLogger.error(logger, sourceClass, sourceMethod, strComputer + ": Error occured.", ex);
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * This method searches/populates row in dobj corresponding to given Software ID and architecture. If not found in
	 * dobj, then searches in relational database and adds a new row if still not found.
	 * 
	 * @param Long
	 *            <b>softwareID"</b>
	 * @param String
	 *            <b>architecture</b>
	 **/
	private static Row getInvSWExtnRow(String strComputer, DataObject dobj, Long swID, String architecture) throws SyMException {
		String sourceMethod = "getInvSWExtnRow";
		try {
			// Lookup order: cached dobj, then database, then a new row inserted under SW_LOCK. An
			// existing row passes through setArchitecture, which may rewrite and save it.
			boolean isDBUpdateNeeded = false;
			Column col = Column.getColumn("InvSWExtn", "SOFTWARE_ID");
			Criteria crit = new Criteria(col, swID, QueryConstants.EQUAL);

			Row row = null;
			// checkSWExtnRowExists returns the passed row when it does not search, so starting
			// from null keeps "not found" as null.
			row = checkSWExtnRowExists(row, dobj, crit, architecture);
			if (row == null) {
				DataObject swExtnObj = SyMUtil.getPersistence().get("InvSWExtn", crit);
				row = checkSWExtnRowExists(row, swExtnObj, crit, architecture);
				// A new row is built with the given software and architecture and only marked for
				// insert; the insert happens below under the lock.
				if (row == null) {
					row = new Row("InvSWExtn");
					row.set("SOFTWARE_ID", swID);
					row.set("ARCHITECTURE", architecture);
					isDBUpdateNeeded = true;
				} else {

					row = setArchitecture(row, architecture, swExtnObj);
				}
			} else {

				row = setArchitecture(row, architecture, dobj);
			}

			if (isDBUpdateNeeded) {

				synchronized (SW_LOCK) {
					DataObject newDobj = DataAccess.constructDataObject();
					newDobj.addRow(row);
					SyMUtil.getPersistenceLite().add(newDobj);
				}
			}

			return row;
		} catch (Exception ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception occured for:\nDataObject : " + dobj);
			SyMLogger.error(logger, sourceClass, sourceMethod, strComputer + ": Error occured.", ex);
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * Returns the first row matching crit whose ARCHITECTURE equals the given one, ignoring case,
	 * or is "--". If none matches, it returns null. A null or empty DataObject skips the search
	 * and returns the incoming row. Example: rows "32-bit" then "--" searched for "64-bit" return
	 * the "--" row.
	 */
	private static Row checkSWExtnRowExists(Row row, DataObject dataObject, Criteria crit, String architecture) {
		String sourceMethod = "checkSWExtnRowExists";
		try {
			if (dataObject != null && ((dataObject.isEmpty() == false))) {
				Iterator extnIte1 = dataObject.getRows("InvSWExtn", crit);
				if (extnIte1 != null) {
					while (extnIte1.hasNext()) {
						row = (Row) extnIte1.next();
						Object swArchitecture = row.get("ARCHITECTURE");
						if (swArchitecture != null
								&& (swArchitecture.toString().equalsIgnoreCase(architecture) || swArchitecture.toString()
										.equalsIgnoreCase("--"))) {

							break;
						}
						// Cleared after each non-match, so a non-matching last row is never
						// returned.
						row = null;
					}
				}
			}
		} catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, ": Error occured.", e);
		}
		// DataAccessException is logged, and the row current at that point is returned.
		return row;
	}

	/**
	 * Writes the given architecture into the row and saves the whole DataObject when the condition
	 * holds; a "--" row found by checkSWExtnRowExists is relabelled this way. Errors are logged
	 * and the row is returned either way.
	 */
	private static Row setArchitecture(Row row, String architecture, DataObject dataobject) {
		String sourceMethod = "setArchitecture";
		try {
			Object swArchitecture = row.get("ARCHITECTURE");
			if (swArchitecture == null || !(swArchitecture.toString().equalsIgnoreCase(architecture))
					|| !(swArchitecture.toString().trim().equalsIgnoreCase(""))) {
				row.set("ARCHITECTURE", architecture);
				dataobject.updateRow(row);
				DataAccess.update(dataobject);
			}
		} catch (DataAccessException e) {
			SyMLogger.error(logger, sourceClass, sourceMethod, ": Error occured.", e);
		}
		return row;
	}

	/**
	 * This method searches row in dobj (InvComponent) corresponding to the given COMPONENT_ID and computer.
	 * 
	 * @param Long
	 *            <b>COMPONENT_ID</b>
	 * @param long
	 *            resourceID
	 * @return Row - InvComponent row corresponding given COMPONENT_ID
	 * @throws SyMException
	 */
	private static Row getInvComponentRowForSW(String strComputer, Long resourceID, DataObject dobj, Long id) throws SyMException {
		// Finds the component by ID only when it belongs to this computer and has category 3; a
		// missing row gives null, not an error.
		String sourceMethod = "getInvComponentRowForSW";
		try {

			Column col1 = Column.getColumn("InvComponent", "COMPONENT_CATEGORY");
			Column col2 = Column.getColumn("InvComponent", "COMPUTER_ID");
			Column col3 = Column.getColumn("InvComponent", "COMPONENT_ID");

			Criteria crit1 = new Criteria(col1, new Integer(3), QueryConstants.EQUAL);
			Criteria crit2 = new Criteria(col2, resourceID, QueryConstants.EQUAL);
			Criteria crit3 = new Criteria(col3, id, QueryConstants.EQUAL);
			crit1 = crit1.and(crit2);
			crit1 = crit1.and(crit3);

			Row row = dobj.getRow("InvComponent", crit1);
			return row;

		} catch (Exception ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception occured for:\nDataObject : " + dobj);
			SyMLogger.error(logger, sourceClass, sourceMethod, strComputer + ": Error occured.", ex);
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * Method to check if any data modified. Checks for InstalledDate and SoftwareUsage. If any of these is
	 * modified, then returns true.
	 * 
	 * @param Row
	 *            <b>dbRow</b>
	 * @param Long
	 *            <b>compID</b>
	 * @param int
	 *            <b>index</b>
	 * @param Long
	 *            <b>wmiDate</b>
	 * @return boolean <b>bRet</b>
	 * @throws SyMException
	 */
	private static boolean isSWDataModified(String strComputer, Row dbRow, Long compID, int index, Long wmiDate, Integer wmiusage)
			throws SyMException {
		String sourceMethod = "isSWDataModified";
		boolean bRet = false;
		try {
			// A null stored date or usage throws here, and the failure is wrapped as SyMException
			// 1001.
			Long installedDate = (Long) dbRow.get("INSTALLED_DATE");
			Integer usage = (Integer) dbRow.get("SW_USAGE_ID");

			// A difference in either the date or the usage makes the row count as modified.
			// Example: stored 1000 and scanned 3601000 give true.
			if (installedDate.longValue() != wmiDate.longValue() || usage.intValue() != wmiusage.intValue()) {
				bRet = true;
			}
			return bRet;
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, strComputer + ": Error occured for InvSWInstalled row : " + dbRow, ex);
			throw new SyMException(1001, ex);
		}
	}

	/**
	 * Checks the DataObject for installed SW whose component IDs are not available in 'swNamesList'. If not available,
	 * then those entries are removed from database.
	 * 
	 * If deleted, then new entry is added at the same time to history list 'lisHistory' for deletion event of SW.
	 * 
	 * @param Hashtable
	 *            swNamesList
	 * @param DataObject
	 *            dobj
	 * @throws SyMException
	 */
	private static List deleteUninstalledSW(String strComputer, DataObject wmiDO, DataObject dobj, Long resourceID, Long custID,
			Hashtable swNamesList) throws SyMException {
		// Each installed row whose component was not kept in this scan is handled as an uninstall:
		// alert log, history entry (op 3), delete of its InvComponent and of the
		// prohibited-exclusion requests for this computer and software.
		String sourceMethod = "deleteUninstalledSW";
		try {
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Software names list to check :  " + swNamesList);

			Column col = Column.getColumn("InvSWInstalled", "COMPONENT_ID");

			// NOT_IN over swNamesList keys selects the installed rows not reported in this scan.
			Criteria crit = new Criteria(col, swNamesList.keySet().toArray(), QueryConstants.NOT_IN);

			List lisDeletedHistory = new ArrayList();

			Iterator iter = dobj.getRows("InvSWInstalled", crit);
			while (iter.hasNext()) {
				Row swInstalledRow = (Row) iter.next();
				Long swID = (Long) swInstalledRow.get("SOFTWARE_ID");
				Long compID = (Long) swInstalledRow.get("COMPONENT_ID");

				Row swRow = dobj.getRow("InvSW", new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), swID, QueryConstants.EQUAL));
				// SW row not available, which occurs when duplicate SW data is
				// identified. So continuing to process others
				SyMLogger.debug(logger, sourceClass, sourceMethod, "InvSW row : {0}", new Object[] { swRow });
				Long manufacturerId = 0L;
				String swNameToTest = "";
				String swVerToTest = "";
				// Installed rows without an InvSW row in dobj are skipped without alert or delete.
				if (swRow != null) {
					swNameToTest = (String) swRow.get("SOFTWARE_NAME");
					swVerToTest = (String) swRow.get("SOFTWARE_VERSION");
					String testStr = swNameToTest + swVerToTest + swInstalledRow.get("COMPONENT_ID");
					manufacturerId = (Long) swRow.get("MANUFACTURER_ID");
					int swFamily = ((Integer) swRow.get("SW_FAMILY")).intValue();
					boolean testBool = swNamesList.containsKey(compID);
					if (!testBool) {
						Properties props = new Properties();
						props.put("state", "Uninstalled");
						props.put("$computer_name$", strComputer);
						// Domain name is element 1 of the computer and domain list.
						List compDetails = InvDBUtil.getInstance().getComputerAndDomainName(resourceID);
						String domainName = (String) compDetails.get(1);
						props.put("$domain_name$", domainName);
						props.put("$software_name$", swNameToTest);
						props.put("$software_version$", swVerToTest);
						Criteria manufacCriteria = new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"),
								manufacturerId, QueryConstants.EQUAL);
						// Manufacturer name is read from the database; "--" when no row matches.
						Row manufacRow = DataAccess.get("InvManufacturer", manufacCriteria).getFirstRow("InvManufacturer");
						String manufacturerName = "--";
						if (manufacRow != null) {
							manufacturerName = (String) manufacRow.get("MANUFACTURER_NAME");
						}
						props.put("$manufacturer_name$", manufacturerName);
						Criteria softArchCriteria = new Criteria(Column.getColumn("InvSWExtn", "SOFTWARE_ID"), swID,
								QueryConstants.EQUAL);
						// Architecture comes from the first InvSWExtn row of the software in dobj,
						// so with several architectures only one is reported.
						Row softArchRow = dobj.getRow("InvSWExtn", softArchCriteria);
						String softArch = "--";
						if (softArchRow != null) {
							softArch = (String) softArchRow.get("ARCHITECTURE");
						}
						props.put("$software_architecture$", softArch);
						String sid = "--";
						// SID comes from the user linked to this install through
						// InvSWInstalledToUserRel; "--" when there is no link or no user row.
						Criteria sidCriteria1 = new Criteria(Column.getColumn("InvSWInstalledToUserRel", "SW_INSTALLED_ID"),
								compID, QueryConstants.EQUAL);
						Row insSWInstalledToUserRelRows = dobj.getRow("InvSWInstalledToUserRel", sidCriteria1);
						if (insSWInstalledToUserRelRows != null) {
							Long userComponentId = (Long) insSWInstalledToUserRelRows.get("USER_COMPONENT_ID");
							Criteria sidCriteria2 = new Criteria(Column.getColumn("InvSystemUsers", "COMPONENT_ID"),
									userComponentId, QueryConstants.EQUAL);
							Row invSystemUserRow = DataAccess.get("InvSystemUsers", sidCriteria2).getRow("InvSystemUsers");
							if (invSystemUserRow != null) {
								sid = (String) invSystemUserRow.get("SID");
							}
						}
						props.put("$sid$", sid);
						InvAlertsHandler alertHandler = new InvAlertsHandler();
						alertHandler.doSWLogFileHandling();
						alertHandler.logSWEntries(props);

						SyMLogger.debug(logger, sourceClass, sourceMethod, "Removing :  " + testStr);
						Column compIDCol = Column.getColumn("InvComponent", "COMPONENT_ID");
						Criteria criteria = new Criteria(compIDCol, compID, QueryConstants.EQUAL);

						// Adding logic to remove the entries from the prohibited exclusion.
						String prohReqTable = "InvSWProhibitedExcReq";
						Column prohibitedReqResCol = Column.getColumn(prohReqTable, "RESOURCE_ID");
						Column prohibitedReqSWIDCol = Column.getColumn(prohReqTable, "SOFTWARE_ID");
						Criteria prohibitedCrit1 = new Criteria(prohibitedReqResCol, resourceID, QueryConstants.EQUAL);
						Criteria prohibitedCrit2 = new Criteria(prohibitedReqSWIDCol, swID, QueryConstants.EQUAL);
						Criteria prohibitedSwCriteria = prohibitedCrit1.and(prohibitedCrit2);

						dobj.getRow("InvComponent", criteria);
						InvHistoryHandler historyObj = new InvHistoryHandler(strComputer);
						// The history entry carries operation 3 and the stored usage and install
						// date of the removed row.
						Hashtable hash = historyObj.getSWAuditData(swID, (Integer) swInstalledRow.get("SW_USAGE_ID"),
								(Long) swInstalledRow.get("INSTALLED_DATE"), 3);
						hash.put("SW_FAMILY",swFamily);
						lisDeletedHistory.add(hash);
						SyMLogger.debug(logger, sourceClass, sourceMethod, (String) swRow.get("SOFTWARE_NAME")
								+ " is un-installed from " + strComputer);
						SyMLogger.debug(invUnslogger, sourceClass, sourceMethod, (String) swRow.get("SOFTWARE_NAME")
								+ " is un-installed from " + strComputer);
						SyMLogger.debug(logger, sourceClass, sourceMethod, "Deleting InvComponent row with criteria : {0}",
								new Object[] { criteria });

						// Both deletes work by criteria straight on the database; dobj itself is
						// not changed.
						SyMUtil.getPersistenceLite().delete(criteria);
						SyMUtil.getPersistenceLite().delete(prohibitedSwCriteria);
					}
				}
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Deleted Hardware history list : {0}",
					new Object[] { lisDeletedHistory });
			return lisDeletedHistory;
		} catch (DataAccessException ex1) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occured ", ex1);
			throw new SyMException(1001, ex1);
		} catch (Exception ex2) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured ", ex2);
			throw new SyMException(1001, ex2);
		}
	}

	

	public static void populateCompToManagedSWRel(String strComputer, Long resID) throws SyMException {
		String sourceMethod = "populateCompToManagedSWRel";
		try {
			// Rebuilds the managed-software relation for one computer. All its rows are deleted
			// first, so a failure later leaves the relation empty.
			Column col = Column.getColumn("InvComputerToManagedSWRel", "COMPUTER_ID");
			Criteria crit = new Criteria(col, resID, QueryConstants.EQUAL);
			DataAccess.delete(crit);

			String compID = "COMPONENT_ID";
			String swID = "SOFTWARE_ID";

			Column col1 = Column.getColumn("InvSWInstalled", "COMPUTER_ID");
			Criteria crit1 = new Criteria(col1, resID, QueryConstants.EQUAL);

			// Joins installs to catalogue rows and then to managed software, counting installs per
			// MANAGED_SW_ID. Example: three installs mapped to managed ID 7 give one row (resID,
			// 7, 3).
			Join join2 = new Join("InvSWInstalled", "InvSW", new String[] { swID }, new String[] { swID }, Join.INNER_JOIN);
			Join join3 = new Join("InvSW", "InvManagedSW", new String[] { swID }, new String[] { swID }, Join.INNER_JOIN);

			SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWInstalled"));
			query.addJoin(join2);
			query.addJoin(join3);
			query.addSelectColumn(new Column("InvManagedSW", "MANAGED_SW_ID"));
			query.addSelectColumn((new Column("InvSWInstalled", "COMPUTER_ID")).count());
			query.addGroupByColumn(new Column("InvManagedSW", "MANAGED_SW_ID"));
			query.setCriteria(crit1);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Query : {0}", new Object[] { query });

			DataObject newdobj = DataAccess.constructDataObject();
			RelationalAPI relapi = RelationalAPI.getInstance();
			Connection conn = null;
			try {
				conn = relapi.getConnection();
				DataSet ds = relapi.executeQuery(query, conn);
				while (ds.next()) {
					// Positions 1 and 2 follow the select order: managed software ID, then count.
					Object value = ds.getValue(1);
					Object count = ds.getValue(2);
					if (value != null && count != null) {
						Row newRow = new Row("InvComputerToManagedSWRel");
						newRow.set("COMPUTER_ID", resID);
						newRow.set("MANAGED_SW_ID", (Long) value);
						newRow.set("INSTALLATION_COUNT", count);

						newdobj.addRow(newRow);
					}
				}

				ds.close();
			} catch (Exception ex) {
				throw ex;
			} finally {
				try {
					if (conn != null) {
						conn.close();
					}
				} catch (Exception ex2) {
					throw ex2;
				}
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Relation DataObject : {0}", new Object[] { newdobj });
			// All rows are inserted in one add after the connection is closed.
			SyMUtil.getPersistenceLite().add(newdobj);
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while getting managed SW DataObject for : " + strComputer,
					ex);
			throw new SyMException(1001, ex);
		}
	}

	/*
	 * Checks for duplicate SW name entries for a SW name. If found duplicate, then keeps the entry of the latest
	 * version of the SW and deletes the InvComponent entries corresponding to other versions.
	 */
	private static List deleteDuplicateSW(String strComputer, Long resourceID, Long custID, List lisHistory, HashMap prohibitedSWs)
			throws SyMException {
		String sourceMethod = "deleteDuplicateSW";
		DataSet ds = null;
		Connection conn = null;
		try {
			// Reloads the stored software data, which now includes this run's inserts and deletes.
			DataObject dobj = InvDBUtil.getInventoryDataInDB(strComputer,resourceID, InvObject.SOFTWARE, custID, false);
			String swQuery = InvDBUtil.getInstance().getMaxSWVersionSQL(resourceID, custID);

			SyMLogger.debug(logger, sourceClass, sourceMethod, "Query for getDuplicateSWNameEntries is : " + swQuery);
			RelationalAPI relApi = RelationalAPI.getInstance();
			conn = relApi.getConnection();
			ds = relApi.executeQuery(swQuery, conn);
			while (ds.next()) {
				String softwareVersion = ds.getString("SOFTWARE_VERSION");
				String softwareName = ds.getString("SOFTWARE_NAME");
				SyMLogger.info(logger, sourceClass, sourceMethod, "Duplicate entry found for "+softwareName);
				// Each result row supplies a name and a starting version for the comparison;
				// history and prohibited map are updated in place by each call.
				lisHistory = deleteInvComponentEntries(strComputer, dobj, softwareName, softwareVersion, lisHistory, prohibitedSWs);
			}

		} catch (Exception ex2) {
			String obj = InvDBUtil.getInvObjectName(InvObject.SOFTWARE);
			SyMLogger.error(logger, sourceClass, "getDuplicateSWNameEntries", "Exception while getting duplicate sw name entries "
					+ obj + " DataObject for : " + strComputer, ex2);
			throw new SyMException(1001, ex2);
		} finally {
			// Closing is done in finally; a close failure is logged, not thrown.
			try {
				if (conn != null) {
					conn.close();
				}
				if (ds != null) {
					ds.close();
				}
			} catch (SQLException e) {
				SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occured while closing result set", e);
			}
		}
		return lisHistory;
	}

	private void getDuplicateSWNameEntries(Long resourceID, Long customerID) {
		SelectQuery query = new SelectQueryImpl(Table.getTable("InvSWInstalled"));
		query.addJoin(new Join("InvSWInstalled", "InvSW", new String[] { "SOFTWARE_ID" }, new String[] { "SOFTWARE_ID" },
				Join.INNER_JOIN));
		query.addSelectColumn(new Column("InvSW", "SOFTWARE_NAME"));
		query.addSelectColumn(new Column("InvSW", "SOFTWARE_VERSION"));
		List groupByColList = new ArrayList();
		groupByColList.add(new Column("InvSW", "SOFTWARE_NAME"));
		GroupByClause groupByClause = new GroupByClause(groupByColList);
		query.setGroupByClause(groupByClause);
		Criteria criteria = null;
		criteria = new Criteria(Column.getColumn("InvSWInstalled", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL);
		if (customerID != null) {
			criteria = new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
		}
		
	}

	/*
	 * For the given SW name, deletes the InvSWInstalled entries of all versions except the highest one.
	 */
	private static List deleteInvComponentEntries(String strComputer, DataObject dobj, String swName, String swVersion,
			List lisHistory, HashMap prohibitedSWs) {
		// Keeps the highest version of a name among the stored catalogue rows and deletes the
		// other versions' installs on this computer. Errors are logged and the history is returned
		// as it stands.
		String sourceMethod = "deleteInvComponentEntries";
		try {
			int count = 0;
			Long excludeSWId = null;
			ArrayList swList = new ArrayList();
			Column col = Column.getColumn("InvSW", "SOFTWARE_NAME");
			Criteria crit = new Criteria(col, swName, QueryConstants.EQUAL);
			Iterator iterator = dobj.getRows("InvSW", crit);
			// swList collects the software IDs of this name that have at least one installed row
			// in dobj.
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				Long swID = (Long) row.get("SOFTWARE_ID");
				Row swInsRow = dobj.getRow("InvSWInstalled",new Criteria(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"),swID,QueryConstants.EQUAL) );
				if(swInsRow != null)
				{
					swList.add(swID);
				}
				String currentVersion = (String) row.get("SOFTWARE_VERSION");
				// Versions are compared part by part, numerically where both parts are digits, so
				// "10.0" sorts above "9.0". The highest version seen so far is kept, and alerts for
				// every lower version are withdrawn.
				int result = compareVersions(swVersion, currentVersion);
				if (result <= 0) {
					swVersion = currentVersion;
					excludeSWId = swID;
					continue;
				}
				// Same name + version key as in populateSWData, so a lower version no longer
				// raises a prohibited alert. Example: start "9.0", rows "10.0" then "8.1": 10.0 is
				// kept, and 8.1's key is removed.
				prohibitedSWs.remove((swName.concat(currentVersion)));
			}
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Delete software with versions : " + swList);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Exclude Software version is : " + excludeSWId);

			// Deletes installs of listed versions except the kept one.
			Criteria delCrit1 = new Criteria(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"), swList.toArray(),
					QueryConstants.IN);
			Criteria delCrit2 = new Criteria(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"), excludeSWId, QueryConstants.NOT_EQUAL);
			delCrit1 = delCrit1.and(delCrit2);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Delete criteria is : " + delCrit1);
			Iterator iter = dobj.getRows("InvSWInstalled", delCrit1);
			while (iter.hasNext()) {
				Row tempRow = (Row) iter.next();
				if (tempRow != null) {
					Column compIDCol = Column.getColumn("InvComponent", "COMPONENT_ID");
					Criteria criteria = new Criteria(compIDCol, (Long) tempRow.get("COMPONENT_ID"), QueryConstants.EQUAL);
					SyMLogger.debug(logger, sourceClass, sourceMethod,
							"Removing duplicate SW entry from DB. Details -> SOFTWARE_NAME : " + swName + "; Instance : " + count
									+ "; COMPONENT_ID : " + (Long) tempRow.get("COMPONENT_ID"));
					synchronized (SW_LOCK) {
						// Deletes the component row in the database by its ID, under the shared
						// lock.
						DataAccess.delete(criteria);
					}
					// Also removed from dobj so later calls in the same run do not see it.
					dobj.deleteRow(tempRow);
				}
			}
			// check from the history list and if the deleted software is
			// newly detected
			// remove newly detected software info from the lisHistory.
			lisHistory = updateNewlyDetectedSWList(swList, excludeSWId, lisHistory);

		} catch (Exception ex) {
			// Any failure is only logged; the history list returned may then be the unchanged
			// input.
			SyMLogger.error(logger, sourceClass, sourceMethod, strComputer + ": Error occured.", ex);
		}
		return lisHistory;
	}

	/**
	 * Sends the prohibited software installed alert mails to the admin and the user, unless the computer is excluded.
	 * 
	 * @param swInstalledRow
	 * @param resID
	 * @param auditID
	 * @param loggedOnUsers
	 * @param strComputer
	 */
	public static void sendProhibitedSWInstalledNotification(Row swInstalledRow, Long resID, Long auditID, String loggedOnUsers,
			String strComputer) {
		// Skips computers in the global exclusion list (taken from cache, else the database) and
		// computers excluded for this software, with names compared in lower case. Otherwise it
		// mails admin and user if enabled. All failures are logged, never thrown.
		String sourceMethod = "sendProhibitedSWInstalledNotification";
		ArrayList globallyExcludedList = (ArrayList) ApiFactoryProvider.getCacheAccessAPI().getCache("globallyExcludedList",
				2);
		if (globallyExcludedList == null) {
			globallyExcludedList = InvDBUtil.getInstance().getGloballyExcludedComputers();
		}
		try {
			Long softwareID = (Long) swInstalledRow.get("SOFTWARE_ID");
			if (!(globallyExcludedList.contains(strComputer.toLowerCase()))
					&& !InvDBUtil.getInstance().getComputersExcludedForSW(softwareID, strComputer.toLowerCase())) {
				// All EmailDetails rows are read once; the admin and user rows are then picked
				// with type "prohibited", enabled, and the computer's customer.
				DataObject dObj = SyMUtil.getPersistence().get("EmailDetails", (Criteria) null);
				Criteria adminCrit = new Criteria(Column.getColumn("EmailDetails", "SEND_EMAIL_TO"), "admin", QueryConstants.EQUAL);
				Criteria adminCrit2 = new Criteria(Column.getColumn("EmailDetails", "EMAIL_TYPE"), "prohibited", QueryConstants.EQUAL);
				Criteria adminCrit3 = new Criteria(Column.getColumn("EmailDetails", "SEND_EMAIL_ENABLED"), true,
						QueryConstants.EQUAL);

				Criteria userCrit = new Criteria(Column.getColumn("EmailDetails", "SEND_EMAIL_TO"), "user", QueryConstants.EQUAL);
				Criteria userCrit2 = new Criteria(Column.getColumn("EmailDetails", "EMAIL_TYPE"), "prohibited", QueryConstants.EQUAL);
				Criteria userCrit3 = new Criteria(Column.getColumn("EmailDetails", "SEND_EMAIL_ENABLED"), true,
						QueryConstants.EQUAL);

				Long customerID = CustomerInfoUtil.getInstance().getCustomerIDForResID(resID);
				adminCrit = adminCrit.and(new Criteria(Column.getColumn("EmailDetails", "CUSTOMER_ID"), customerID,
						QueryConstants.EQUAL));
				userCrit = userCrit.and(new Criteria(Column.getColumn("EmailDetails", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));

				// XML, HTML and XSL paths are fixed names under the installation directory, so
				// each call overwrites the files of the previous call.
				String xslFileName = SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "InventoryManagement"
						+ File.separator + "xsl";
				String htmlPath = SyMUtil.getInstallationDir() + File.separator + "webapps" + File.separator + "DesktopCentral"
						+ File.separator + "inventory" + File.separator + "prohibitedSWMail";

				MailContentGeneratorUtil mailManager = new MailContentGeneratorUtil(logger);
				DataObject adminMailDO = DataAccess.constructDataObject();
				DataObject userMailDO = DataAccess.constructDataObject();
				// Dataobject for admin email alerts
				Row adminRow = dObj.getRow("EmailDetails", adminCrit3.and(adminCrit.and(adminCrit2)));
				// Dataobject for user email alerts
				Row userRow = dObj.getRow("EmailDetails", userCrit3.and(userCrit.and(userCrit2)));
				// From Address
				String fromAddr = ApiFactoryProvider.getMailSettingAPI().getMailSenderDetails().get("mail.fromAddress");
				String msg = null;
				String toAddr = null;
				String sub = null;
				String[] attachments = null;
				Row swRow = InvDBUtil.getInstance().getInvSWRow(swInstalledRow);

				// Admin mail: mail data plus the config row are written as XML, transformed with
				// an i18n XSL into HTML, and the HTML becomes the body sent to each
				// comma-separated address.
				if (adminRow != null) {
					adminMailDO = getMailDO(swRow, resID, "admin");
					adminMailDO.addRow(adminRow);
					String fromName = (String) adminRow.get("SENDER_NAME");
					SyMLogger.debug(logger, sourceClass, sourceMethod, " dobj for sendin mail to admin : " + adminMailDO);
					String fileName = SyMUtil.getInstallationDir() + File.separator + "webapps" + File.separator
							+ "DesktopCentral" + File.separator + "inventory" + File.separator + "prohibitedSWMail"
							+ File.separator + "adminMailDetails.xml";
					Do2XmlConverter.transform(adminMailDO, fileName, true);
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Populated XML to send to admin in the path :  " + fileName);
					String adminXSL = xslFileName + File.separator + "prohibitedSWAdminMail.xsl";
					String i118nXSLFile = SyMUtil.createI18NxslFile(adminXSL, "prohibitedSWAdminMail-temp.xsl");
					String adminHTMLPath = htmlPath + File.separator + "adminMailHTML.html";

					boolean generated = InvAlertsMailGenerator.getInstance().generateHTMLFile(i118nXSLFile, fileName, adminHTMLPath);
					if (generated) {
						msg = mailManager.getMailContentFromHTML(adminHTMLPath);
						toAddr = (String) adminRow.get("EMAIL_TO");
						String[] toAddrArray = toAddr.split(",");
						sub = (String) adminRow.get("SUBJECT");
						InvUtil.sendMailToMultipleReceipents(fromAddr, toAddrArray, msg, fromName, sub, attachments);
					} else {
						SyMLogger.warning(logger, sourceClass, sourceMethod,
								"Prohibited Software alert HTML for admin is not generated.  Mail Contents could not be generated.");
					}
				}

				// User mail uses the same XML to XSL to HTML steps with the user templates.
				if (userRow != null) {
					userMailDO = getMailDO(swRow, resID, "user");
					userMailDO.addRow(userRow);
					String fromName = (String) userRow.get("SENDER_NAME");
					SyMLogger.debug(logger, sourceClass, sourceMethod, " dobj for sendin mail to user : " + userMailDO);
					String fileName = SyMUtil.getInstallationDir() + File.separator + "webapps" + File.separator
							+ "DesktopCentral" + File.separator + "inventory" + File.separator + "prohibitedSWMail"
							+ File.separator + "userMailDetails.xml";
					Do2XmlConverter.transform(userMailDO, fileName, true);
					SyMLogger.debug(logger, sourceClass, sourceMethod, "Populated xml to send to the user in the path : " + fileName);
					String userXSL = xslFileName + File.separator + "prohibitedSWUserMail.xsl";
					String i118nXSLFile = SyMUtil.createI18NxslFile(userXSL, "prohibitedSWUserMail-temp.xsl");

					String userHTMLPath = htmlPath + File.separator + "userMailHTML.html";

					boolean generated = InvAlertsMailGenerator.getInstance().generateHTMLFile(i118nXSLFile, fileName, userHTMLPath);
					if (generated) {
						toAddr = (String) userRow.get("EMAIL_TO");
						Row resRow = ResourceDataProvider.getResourceRowAlone(new Long(resID));
						// EMAIL_TO "ad" means the address is looked up from the directory user for
						// this install or the logged-on users; any other value sends to the
						// computer's owner address.
						if ("ad".equalsIgnoreCase(toAddr)) {
							toAddr = InvUtil.getInstance().getADUserEmailID(swInstalledRow, resRow, loggedOnUsers);
						} else {
							toAddr = InvUtil.getOwnerMailId(resID);
						}
						msg = mailManager.getMailContentFromHTML(userHTMLPath);
						sub = (String) userRow.get("SUBJECT");
						// No mail when the resolved address is null or blank.
						if (toAddr != null && toAddr.trim().length() > 0) {
							InvUtil.sendMail(fromAddr, toAddr, msg, fromName, sub, attachments);
						} else {
							SyMLogger.info(logger, sourceClass, sourceMethod, "To Address is invalid.. So not sending the mail..");
						}
					} else {
						SyMLogger.warning(logger, sourceClass, sourceMethod,
								"Prohibited Software alert HTML for user is not generated.  Mail Contents could not be generated.");
					}
				}
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, " Error occured in sendProhibitedSWInstalledNotification : ", ex);
		}
	}

	/**
	 * Used to populate Dataobject with required data
	 * 
	 * @param swRow
	 * @param resID
	 * @param type
	 * @return
	 */
	private static DataObject getMailDO(Row swRow, Long resID, String type) {
		// Builds one InvProhibitedSWAlertMail row from the computer's name and domain, the
		// software name and version, the current time and the recipient type in REMARKS, then
		// merges the server info data.
		String sourceMethod = "getMailDO";
		DataObject mailDO = null;
		try {
			mailDO = DataAccess.constructDataObject();
			Row emailContents = new Row("InvProhibitedSWAlertMail");
			Criteria resCrit = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resID, QueryConstants.EQUAL, false);
			DataObject resDO = SyMUtil.getPersistence().get("Resource", resCrit);
			SyMLogger.debug(logger, sourceClass, sourceMethod, "resDO : " + resDO);

			Row resRow = resDO.getRow("Resource");

			// Detection time is the moment the mail is built, not the time stored on the install.
			String detectedTime = SyMUtil.getDate(System.currentTimeMillis());
			emailContents.set("COMPUTER_NAME", resRow.get("NAME"));
			emailContents.set("DOMAIN_NAME", resRow.get("DOMAIN_NETBIOS_NAME"));

			emailContents.set("SOFTWARE_NAME", swRow.get("SOFTWARE_NAME"));
			emailContents.set("SOFTWARE_VERSION", swRow.get("SOFTWARE_VERSION"));
			emailContents.set("DETECTED_TIME", detectedTime);
			emailContents.set("REMARKS", type);

			mailDO.addRow(emailContents);
			DataObject serverInfoDobj = InvAlertsMailGenerator.getInstance().getServerInfoDobj();
			SyMLogger.debug(logger, sourceClass, sourceMethod, "Server Info Data Object Obtained is : " + serverInfoDobj);
			// Server info is merged only when available; the mail data is still returned without
			// it.
			if (serverInfoDobj != null) {
				mailDO.merge(serverInfoDobj);
			}
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, " Error occured in sendProhibitedSWInstalledNotification : ", ex);
		}
		// On failure the DataObject built so far is returned, possibly without the alert row.
		return mailDO;
	}

	/**
	 * Used to get the list after deleting.
	 * 
	 * @param DeleteList
	 *            SoftwareList<List>
	 * @param excludedSWId
	 *            , excluded id should not be present in the list.
	 * @param newly
	 *            softwareList<List>
	 * @return List this list will contain only the new software entries
	 */
	private static List updateNewlyDetectedSWList(List swList, Long excSWID, List lisHistory) {
		// Drops every history entry whose SOFTWARE_ID belongs to a deleted version. Example:
		// swList [5, 7] with 7 kept leaves [5], and entries for 5 are removed.
		String sourceMethod = "updateNewlyDetectedSWList";
		List updatedList = new ArrayList();

		// Removes the kept ID from the caller's list itself, so its entries survive the filter.
		swList.remove(excSWID);
		try {
			for (int a = 0; a < lisHistory.size(); a++) {
				Hashtable ht = (Hashtable) lisHistory.get(a);
				long swID = ((Long) ht.get("SOFTWARE_ID")).longValue();
				// The long swID autoboxes to Long, so contains matches the Long IDs in swList.
				if (!swList.contains(swID)) {
					updatedList.add(ht);
				} else {
					SyMLogger.info(logger, sourceClass, sourceMethod,
							"Duplicate software is identified as newly detcted.. Deleting The entry");
				}
			}

		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, " Error occured in sendProhibitedSWInstalledNotification : ", ex);
		}
		// If an entry lacks SOFTWARE_ID, the exception stops the loop, and only the entries copied
		// so far are returned.
		return updatedList;
	}

	/**
	 * Used to create default rule details contained in the xmls.
	 * 
	 * @param swListForAppDef
	 * @param customerID
	 */
	public static void createAppDefDetails(ArrayList swListForAppDef, long customerID) {
		String sourceMethod = "createAppDefDetails";
		try {

			// For each new software, default rules found by GUID, name and version are created
			// only if no rule of that name exists (ID 0), and bound to this software's ID.
			for (int a = 0; a < swListForAppDef.size(); a++) {
				Hashtable ht = (Hashtable) swListForAppDef.get(a);
				String guid = (String) ht.get("guid");
				String softwareName = (String) ht.get("softwareName");
				String softwareVersion = (String) ht.get("softwareVersion");
				Object swId = ht.get("swId");
				List appDefDetailsList = InvSWMeteringUtil.getInstance().getDefaultRules(guid, softwareName, softwareVersion);
				for (int w = 0; w < appDefDetailsList.size(); w++) {
					Hashtable defDetails = (Hashtable) appDefDetailsList.get(w);
					if (!defDetails.isEmpty()) {
						String defnName = (String) defDetails.get("DEFINITION_NAME");
						Long defnID = InvSWMeteringUtil.getInstance().checkForRuleExistence(defnName);
						Object[] swIDs = new Object[] { swId };
						if (defnID == 0) {
							// System-added rules are marked with a fixed creator, a localized
							// comment naming the software, and population mode 0.
							defDetails.put("ADDED_BY", "DC-SYSTEM-USER");
							defDetails.put("COMMENTS", I18N.getMsg("dc.inv.swm.AUTO_ADDED_RULE", new Object[] { softwareName }));
							defDetails.put("POPULATION_MODE", new Integer(0));
							SyMLogger.debug(logger, sourceClass, sourceMethod, "Going to create definition details for : "
									+ defDetails);
							InvSWMeteringUtil.getInstance().addOrUpdateRules(defDetails, customerID, "false", swIDs);
							SyMLogger.debug(logger, sourceClass, sourceMethod, "successfully created definition details for : "
									+ defDetails);
						}
					}
				}
			}
		} catch (Exception ex) {
			// One failure ends the whole loop; rules created before it remain.
			SyMLogger.error(logger, sourceClass, sourceMethod, " Error occured when creating default app definition rules : ", ex);
		}
	}

	/**
	 * Used to get expected length of software name and checks with col length.
	 * 
	 * @param swName
	 * @return
	 */
	private static String getSoftwareName(String swName) {
		// Cuts a name longer than the column to maxLength - 1 characters; e.g. max 100 and a
		// 150-character name give 99. Metadata errors leave the name as it is.
		String sourceMethod = "InvSWDataPopulator::getSoftwareName";
		try {
			int maxLength = MetaDataUtil.getTableDefinitionByName("InvSW").getColumnDefinitionByName("SOFTWARE_NAME").getMaxLength();
			if (swName.length() > maxLength) {
				swName = swName.substring(0, maxLength - 1);
			}
		} catch (MetaDataException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, " Error while trimming software name ", ex);
		}
		return swName;
	}

	/**
	 * Compares two dot-separated versions part by part, numerically when both parts are digits.
	 */
	private static int compareVersions(String v1, String v2) {
		// Splits on dots; missing trailing parts count as "0", so "1.0" equals "1".
		String[] p1 = v1.split("\\.");
		String[] p2 = v2.split("\\.");
		int len = Math.max(p1.length, p2.length);
		for (int i = 0; i < len; i++) {
			String s1 = i < p1.length ? p1[i] : "0";
			String s2 = i < p2.length ? p2[i] : "0";
			int cmp;
			// Digit-only parts compare as BigInteger, so long numbers don't overflow and "10" is
			// above "9". Mixed or text parts compare as strings, e.g. "1.a" is below "1.b".
			if (NumberUtils.isDigits(s1) && NumberUtils.isDigits(s2)) {
				cmp = new BigInteger(s1).compareTo(new BigInteger(s2));
			} else {
				cmp = s1.compareTo(s2);
			}
			// The first differing part decides; the sign alone carries the result.
			if (cmp != 0) {
				return cmp;
			}
		}
		return 0;
	}

	/**
	 * Returns the first row whose component ID is not yet in processedCompIds and records that ID.
	 * If all rows were claimed, it returns the last row examined; null only for an empty iterator.
	 */
	private static Row getInvSWInstalledRow(Iterator swInstalledRows, HashMap processedCompIds) {
		Row row = null;
		while (swInstalledRows.hasNext()) {
			row = (Row) swInstalledRows.next();
			// The component ID is stored as both key and value; only the key is checked.
			if (!processedCompIds.containsKey(row.get("COMPONENT_ID"))) {
				processedCompIds.put(row.get("COMPONENT_ID"), row.get("COMPONENT_ID"));
				return row;
			}
		}
		return row;
	}

}
