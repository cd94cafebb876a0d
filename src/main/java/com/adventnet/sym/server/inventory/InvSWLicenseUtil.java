/*
 * Imports software license records from an uploaded CSV and stores each one as license details
 * against a software entry, creating that software when no match is found. importLicDetails reads
 * all rows and maps header names to column positions with getLicCSVIndexHash. It rejects the file
 * through validateCSVHeader, then runs validateDetailsRow and addOrUpdateLicenseInfo on each data
 * row; the latter looks up the software through InvSWUtils and getSWIDForSoftwareName. After the
 * import it marks the inventory complete summary as out of date and flags technicians' summaries
 * for refresh, with lookups scoped to the current customer from CustomerInfoUtil.
 */
package com.adventnet.sym.server.inventory;

import au.com.bytecode.opencsv.CSVReader;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.inventory.InvManageSWLicenseAction;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.struts.upload.FormFile;

public class InvSWLicenseUtil {
	static String className = InvManageSWLicenseAction.class.getName();
	static Logger logger = Logger.getLogger(className);

	//LICENSE_DETAILS CSV FINAL COLS
	public static final String PRODUCT_NAME = "PRODUCT_NAME";
	public static final String MANUFACTURER = "MANUFACTURER";
	public static final String VERSION = "VERSION";
	public static final String LICENSE_OWNER = "LICENSE_OWNER";
	public static final String NO_OF_LICENSES_PURCHASED = "NO_OF_LICENSES_PURCHASED";
	public static final String LICENSE_NAME = "LICENSE_NAME";
	public static final String LICENSED_TO = "LICENSED_TO";
	public static final String PURCHASED_DATE = "PURCHASED_DATE";
	public static final String EXPIRED_DATE = "EXPIRED_DATE";
	public static final String LICENSE_KEY = "LICENSE_KEY";

	/**
	 * Header names the CSV must contain. Their order here does not matter, because data cells are
	 * located by the positions found in the header row, so REQ_NO_OF_CSV_COLS is 10 and acts only
	 * as a minimum column count.
	 */
	public static final String[] LICENSE_DETAILS_COLS = {PRODUCT_NAME, MANUFACTURER, VERSION, LICENSE_OWNER, NO_OF_LICENSES_PURCHASED,LICENSE_NAME, LICENSED_TO, PURCHASED_DATE, EXPIRED_DATE, LICENSE_KEY};
	public static final int REQ_NO_OF_CSV_COLS = LICENSE_DETAILS_COLS.length;

	/**
	 * Returns "success" when every data row is imported, a partial-import message when some rows
	 * pass and some fail, or the invalid-format message otherwise. The invalid-format case covers
	 * a file with only a header, an empty file, or a header missing any required name. An
	 * exception from a row's import propagates out and ends the loop.
	 */
	public String importLicDetails(FormFile csvFile) throws Exception {
		String statusString = I18N.getMsg("dc.inv.INVALID_CSV_FORMAT");
		int licAddedCount = 0, licFailedCount = 0;
		ArrayList<Long> softwareIDs = new ArrayList<Long>();

		// Taken before any row is imported; it is later compared with InvSW.DETECTED_TIME to
		// choose how technicians' summaries are refreshed.
		Long processStartTime = System.currentTimeMillis();
		BufferedReader br = new BufferedReader(new InputStreamReader(csvFile.getInputStream()));

		CSVReader csvReader = new CSVReader(br);
		List licenseDetails = csvReader.readAll();
		// The first row is the header, so a file with only a header gives 0 and skips the import;
		// an empty file gives -1.
		int noOfLicenses = licenseDetails.size()-1;
		if(licenseDetails != null && noOfLicenses > 0) {
			String[] headerRow = (String[]) licenseDetails.get(0);
			HashMap<String, Integer> indexHash = getLicCSVIndexHash(headerRow);
			if(!validateCSVHeader(indexHash)) {
				return statusString;
			}
			// Row indexes run from 1 to noOfLicenses inclusive, skipping the header at 0. Example:
			// five data rows with three valid give licAddedCount 3 and licFailedCount 2, so the
			// partial message is built with 3 and 5.
			for (int i = 1; i <= noOfLicenses; i++) {
				if(validateDetailsRow((String[]) licenseDetails.get(i), indexHash )) {
					softwareIDs.add(addOrUpdateLicenseInfo((String[]) licenseDetails.get(i), indexHash));
					licAddedCount++;
				} else {
					licFailedCount++;
				}
			}
			if(licAddedCount == noOfLicenses) {
				statusString = "success";
			} else if(licAddedCount != 0 && licFailedCount != 0) {
				statusString = I18N.getMsg("dc.inv.PARTIALLY_IMPORTED_CSV", new Object[]{licAddedCount,noOfLicenses});
			} else {
				statusString = I18N.getMsg("dc.inv.INVALID_CSV_FORMAT");
			}
			// Reached with any status other than the invalid-format text, which means at least one
			// row was added.
			if(!statusString.equalsIgnoreCase(I18N.getMsg("dc.inv.INVALID_CSV_FORMAT"))) {
				// Selects InvSW rows for the imported software IDs, restricted by DETECTED_TIME
				// against the import start time; whether any row matches decides which technicians
				// get their summaries flagged.
				Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), softwareIDs.toArray(), 8);
				criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "DETECTED_TIME"), processStartTime, 5)); 
				DataObject dataObject = DataAccess.get("InvSW", criteria);
				Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
				ArrayList adminList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
				// Marks the overall complete summary stale before the per-technician updates
				// below.
				InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "false");
				if(!dataObject.isEmpty()) {
					// Users with the Inventory_Read role, minus those also listed for
					// All_Managed_Computer, have their summaries flagged.
					List<Long> invUsers = DCCoreUserHandler.getLoginIDsForAAARoleName("Inventory_Read");
					invUsers.removeAll(adminList);
					if(invUsers != null && invUsers.size() > 0){
						InvDBUtil.getInstance().updateCompleteSummaryForTechnicians(invUsers, customerID, "false");
					}
				} else {
					// Otherwise the technicians are found from the computers that have the
					// imported software installed, through UserResourceMapping, taking the
					// distinct LOGIN_ID values.
					ArrayList invUsers = new ArrayList<Long>();
					SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvSWInstalled"));
					selectQuery.addJoin(new Join("InvSWInstalled","UserResourceMapping",new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, 2));
					selectQuery.setCriteria(new Criteria(Column.getColumn("InvSWInstalled", "SOFTWARE_ID"), softwareIDs.toArray(), 8)); 
					Column techid=new Column("UserResourceMapping","LOGIN_ID").distinct();
					selectQuery.addSelectColumn(techid);
					Connection connection = null;
					DataSet dataSet = null;
					try {
						connection = RelationalAPI.getInstance().getConnection();
						dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
						while(dataSet.next()) { 
							invUsers.add(dataSet.getValue(1));
						}
						if(invUsers.size() >0){
							InvDBUtil.getInstance().updateCompleteSummaryForTechnicians(invUsers, customerID, "false");
						}
					} catch (Exception e) {
						throw e;
					} finally {
						if (dataSet != null) {
							dataSet.close();
						}
						if (connection != null) {
							connection.close();
						}
					}
				}
			}
		}
		return statusString;
	}

	/**
	 * Takes the header map built by getLicCSVIndexHash. It passes only when the map has at least
	 * REQ_NO_OF_CSV_COLS distinct names and every required name is among them. Extra columns are
	 * allowed, and names must match the constants' text as given, so a difference in case or
	 * surrounding spaces makes the header fail.
	 */
	public boolean validateCSVHeader(HashMap<String, Integer> headerRow) {
		if(headerRow.size() >= REQ_NO_OF_CSV_COLS) {
			for(String detailsCol : LICENSE_DETAILS_COLS) {
				if(!headerRow.containsKey(detailsCol)) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Expects indexHash to have passed validateCSVHeader, so every lookup key exists. A row fails
	 * when it has fewer than REQ_NO_OF_CSV_COLS cells, when product name, version, license count
	 * or license name is empty, when the count is not an int, or when a non-empty purchase or
	 * expiry date fails to parse. Manufacturer, owner, licensed-to and key may be empty.
	 */
	public boolean validateDetailsRow(String[] detailsRow, HashMap<String, Integer> indexHash) {
		if(detailsRow.length >= REQ_NO_OF_CSV_COLS) {
			String productName = detailsRow[indexHash.get(PRODUCT_NAME)];
			if("".equals(productName)) {
				return false;
			}
			String version = detailsRow[indexHash.get(VERSION)];
			if("".equals(version)) {
				return false;
			}
			String noOfLicensesPurchased = detailsRow[indexHash.get(NO_OF_LICENSES_PURCHASED)];
			if("".equals(noOfLicensesPurchased)) {
				return false;
			} else {
				// Only checks that the count parses as an int; its value, including zero or a
				// negative number, is not checked.
				try {
					Integer.parseInt(noOfLicensesPurchased);
				} catch(NumberFormatException e) {
					logger.log(Level.SEVERE, "Excpetion occured while validating license details row: No. of licenses purchased type mismatch " + noOfLicensesPurchased,e);
					return false;
				}
			}
			String licenseName = detailsRow[indexHash.get(LICENSE_NAME)];
			if(licenseName == null || "".equals(licenseName)){
			    return false;
			}

			String purchasedDate = detailsRow[indexHash.get(PURCHASED_DATE)];
			if(!"".equals(purchasedDate)) {
				// SimpleDateFormat is lenient by default, so out-of-range field values roll over
				// rather than fail; only text that does not fit the digit-slash layout is
				// rejected.
				SimpleDateFormat sdf = new SimpleDateFormat("mm/dd/yyyy");
				try {
					sdf.parse(purchasedDate);
				} catch (ParseException exp) {
					logger.log(Level.SEVERE, "Excpetion occured while validating license details row: purchased date format " + purchasedDate,exp);
					return false;
				}	
			}

			String expiryDate = detailsRow[indexHash.get(EXPIRED_DATE)];
			if(!"".equals(expiryDate)) {
				SimpleDateFormat sdf = new SimpleDateFormat("mm/dd/yyyy");
				try {
					sdf.parse(expiryDate);
				} catch (ParseException exp) {
					logger.log(Level.SEVERE, "Excpetion occured while validating license details row: expired date format " + expiryDate,exp);
					return false;
				}	
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Maps each header cell to its zero-based position; when a name appears twice, the later
	 * position replaces the earlier one. Example: a header starting PRODUCT_NAME, VERSION maps
	 * PRODUCT_NAME to 0 and VERSION to 1.
	 */
	public HashMap<String, Integer> getLicCSVIndexHash(String[] headerRow) {
		HashMap licenseDetailsHash = new HashMap();
		for(int i = 0; i < headerRow.length; i++) {
			licenseDetailsHash.put(headerRow[i], i);	
		}
		return licenseDetailsHash;
	}

	/**
	 * Resolves the software ID through InvSWUtils.getSoftwareID, then getSWIDForSoftwareName. Only
	 * when both return null does it add a new software entry, mark it managed and record it as
	 * licensed. It then packs the row into the single-entry list of maps that
	 * InvSWLicenseHandler.addOrUpdateLicenseInfo takes, and returns the software ID for the caller
	 * to collect.
	 */
	public Long addOrUpdateLicenseInfo(String[] detailsRow, HashMap<String, Integer> indexHash) throws SyMException {
		String softwareName = detailsRow[indexHash.get(PRODUCT_NAME)];
		String manufacturer =  detailsRow[indexHash.get(MANUFACTURER)];
		String version = detailsRow[indexHash.get(VERSION)];

		long customerId = CustomerInfoUtil.getInstance().getCustomerId();

		Long softwareID = null;
		softwareID = InvSWUtils.getInstance().getSoftwareID(softwareName, version, customerId);
		if(softwareID == null) {
			softwareID = getSWIDForSoftwareName(softwareName, version, customerId);
		}
		if(softwareID == null) {
			logger.log(Level.WARNING, "Inventory Management : Software Id is null. Going to add new software.");
			// A "-" placeholder replaces an empty version; rows coming from importLicDetails have
			// already been checked to have a version.
			if(version == null || "".equals(version)) {
				version = "-";
			}
			logger.log(Level.INFO, "Inventory Management : New Software Name : "+softwareName);
			logger.log(Level.INFO, "Inventory Management : New Software Manufacturer : "+manufacturer);
			logger.log(Level.INFO, "Inventory Management : New Software Version : "+version);

			softwareID = InvSWUtils.getInstance().addNewSoftware(softwareName,version, manufacturer);
			InvSWUtils.getInstance().addManagedSW(softwareID);
			InvSWUtils.updateLicensedSoftwareIDs(softwareID);
		}
		String licensedTo = detailsRow[indexHash.get(LICENSED_TO)];
		// Parsed without a guard, relying on validateDetailsRow having checked the count; a direct
		// call with a non-numeric count throws NumberFormatException.
		int noOfCopies = Integer.parseInt(detailsRow[indexHash.get(NO_OF_LICENSES_PURCHASED)]);
		String purchasedDate = detailsRow[indexHash.get(PURCHASED_DATE)];
		String expiryDate = detailsRow[indexHash.get(EXPIRED_DATE)];
		String licenseKey = detailsRow[indexHash.get(LICENSE_KEY)];
		String licenseOwner = detailsRow[indexHash.get(LICENSE_OWNER)];
		String licenseName = detailsRow[indexHash.get(LICENSE_NAME)];

		// Empty optional cells are stored as null rather than empty text.
		if("".equals(licenseOwner)) {
			licenseOwner = null;
		}
		if("".equals(licensedTo)) {
			licensedTo = null;
		} 
		if("".equals(licenseKey)) {
			licenseKey = null;
		}
		// A date left empty, or one that fails to parse here, is stored as 0; a parsed date
		// becomes epoch milliseconds at midnight in the server's default time zone.
		long purchasedTime = 0, expiryTime = 0;
		if(!"".equals(purchasedDate)) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
			try {
				Date purchasedDateObj = sdf.parse(purchasedDate);
				purchasedTime = purchasedDateObj.getTime();
			} catch (ParseException exp) {
				logger.log(Level.WARNING, "Inventory Management : Exception while parsing purchased date during save license info ",exp);
			}	
		}
		if(!"".equals(expiryDate)) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
			try {
				Date expiryDateObj = sdf.parse(expiryDate);
				expiryTime = expiryDateObj.getTime();
			} catch (ParseException exp) {
				logger.log(Level.WARNING, "Inventory Management : Exception while parsing expiry date during save license info ",exp);
			}	
		}

		HashMap licenseInfoHash = new HashMap();
		licenseInfoHash.put("LICENSED_TO", licensedTo);
		licenseInfoHash.put("NO_OF_COPIES", noOfCopies);
		licenseInfoHash.put("PURCHASE_DATE", purchasedTime);
		licenseInfoHash.put("EXPIRY_DATE", expiryTime);
		licenseInfoHash.put("REMARKS", "--");
		licenseInfoHash.put("CUSTOMER_ID", customerId);
		licenseInfoHash.put("INVOICE_FILE", null);
		licenseInfoHash.put("LICENSE_FILE", null);
		licenseInfoHash.put("LICENSE_KEY", licenseKey);
		// A null LICENSE_DETAILS_ID and an empty MAPPEDCOMPUTER list are passed, so each imported
		// row is handed over with no existing details ID and no mapped computers.
		licenseInfoHash.put("LICENSE_DETAILS_ID", null);
		licenseInfoHash.put("DELETE_LICENSE_FILE", null);
		licenseInfoHash.put("DELETE_INVOICE_FILE", null);
		licenseInfoHash.put("LICENSEOWNER", licenseOwner);
		licenseInfoHash.put("LICENSENAME", licenseName);
		licenseInfoHash.put("MAPPEDCOMPUTER", new ArrayList());
		licenseInfoHash.put("addMoreLicStatus", "true");

		List licenseInfoList = new ArrayList();
		licenseInfoList.add(licenseInfoHash);
		InvSWLicenseHandler licenseHandler = new InvSWLicenseHandler();
		licenseHandler.addOrUpdateLicenseInfo(licenseInfoList, softwareID, customerId);

		return softwareID;
	}

	/**
	 * Finds software by name, version and customer, and a null version drops the version
	 * condition. When several rows match, the first row's ID is used; no match or a
	 * DataAccessException gives null.
	 */
	public Long getSWIDForSoftwareName(String softwareName,String version,Long customerID) {
		String sourceMethod = "getSoftwareID";
		String sourceClass = "InvSWLicenseUtil";
		Long swID = null;
		try {
			Criteria criteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"),softwareName,0);
			if(version != null){
				Criteria verCriteria = new Criteria(Column.getColumn("InvSW", "SOFTWARE_VERSION"),version,0);
				criteria = criteria.and(verCriteria);
			}
			Criteria custIDCrit = new Criteria(Column.getColumn("InvSW", "CUSTOMER_ID"),customerID,0);
			criteria = criteria.and(custIDCrit);

			DataObject dobj = SyMUtil.getPersistence().get("InvSW",criteria);
			if(!dobj.isEmpty() && dobj.containsTable("InvSW")){
				Row row = dobj.getFirstRow("InvSW");
				swID = (Long) row.get("SOFTWARE_ID");
			}
		} catch(DataAccessException ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Caught exception while getting software id for software name : " + softwareName, ex);
			return null;
		}

		return swID;
	}
}
