/*
 * Reads and writes the descriptive details of managed computers: owner, location, search tag,
 * description and owner email in ManagedComputerExtn, plus product number and shipping and
 * warranty dates from InvComputerExtn. getResourceDetails merges both tables into one Hashtable
 * for display. For saving, the list overload treats a parsed CSV as rows of String arrays. It maps
 * header names to column positions with getIndex, resolves each row to a resource ID with
 * getResourceID, checks that the technician manages that computer, and saves one computer at a
 * time. Both save overloads fill rows through setValuesInManagedComputerExtnRow and then pass the
 * same details Hashtable to InvWarrantyScanUtil.updateInvComputerExtn. The only shared state is
 * one instance that is created lazily and reused by every caller.
 */
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.inventory.InvWarrantyScanUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.util.Utils;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EditResourceDetailUtil {

    /**
     * Holds the one shared instance; it stays null until the first getInstance call creates it.
     */
    private static EditResourceDetailUtil editResourceDetailUtil = null;

    private Logger logger = Logger.getLogger(EditResourceDetailUtil.class.getName());

    /**
     * @return the instance of this class
     */
    public static EditResourceDetailUtil getInstance() {
        // The instance is created on first use and returned unchanged afterwards, so every caller
        // works through the same object and its logger.
        if (editResourceDetailUtil == null) {
            editResourceDetailUtil = new EditResourceDetailUtil();
        }
        return editResourceDetailUtil;
    }

    /**
     * @param resourceID This is the resource ID of the resource for which the properties is to be obtained
     * @return This returns a hashtable containing all the details of the resource
     */
    public Hashtable getResourceDetails(Long resourceID) {

        // A null ID gives null, not an empty table, so callers must handle both a null result and
        // a table with missing keys.
        if (resourceID == null) {
            logger.log(Level.INFO, "Resource ID passed is null.  returning null");
            return null;
        }

        Hashtable resDetailHash = null;
        try {
            Criteria criteria = new Criteria(Column.getColumn("ManagedComputerExtn", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            //Get data object from database based on the criteria

            DataObject dobj = SyMUtil.getPersistence().get("ManagedComputerExtn", criteria);
            logger.log(Level.FINE, "Data Object Obtained : " + dobj);

            // The table is created only after the first query succeeds. If that query throws, the
            // method returns null. If no ManagedComputerExtn row is found, the five detail keys
            // are absent, while the three warranty keys are still added further down.
            resDetailHash = new Hashtable();
            if (dobj != null && !dobj.isEmpty()) {
            	if(dobj.containsTable("ManagedComputerExtn")){
                    Row row = dobj.getFirstRow("ManagedComputerExtn");
                    if(row != null){

                        Object ownerObj = row.get("OWNER");
                        Object locationObj = row.get("LOCATION");
                        Object searchTagObj = row.get("SEARCH_TAG");
                        Object descriptionObj = row.get("DESCRIPTION");
                        Object mailIdObj = row.get("OWNER_EMAIL_ID");

                        // Null columns are turned into empty strings because Hashtable rejects
                        // null values with a NullPointerException; a present but empty column and
                        // a missing one therefore look the same to the caller.
                        String owner = "";
                        String location = "";
                        String searchTag = "";
                        String description = "";
                        String ownerID = "";
                        if (ownerObj != null) {
                            owner = (String)ownerObj;
                        }
                        if (locationObj != null) {
                            location = (String)locationObj;
                        }
                        if (searchTagObj != null) {
                            searchTag = (String)searchTagObj;
                        }
                        if (descriptionObj != null) {
                            description = (String)descriptionObj;
                        }
                        if (mailIdObj != null) {
                            ownerID = (String)mailIdObj;
                        }

                        resDetailHash.put("OWNER", owner);
                        resDetailHash.put("LOCATION", location);
                        resDetailHash.put("SEARCH_TAG", searchTag);
                        resDetailHash.put("DESCRIPTION", description);
                        resDetailHash.put("OWNER_EMAIL_ID", ownerID);
                    }
                }
            }
            
            // The same resource ID is matched against the COMPUTER_ID column of InvComputerExtn to
            // fetch the warranty data for this computer.
            criteria = new Criteria(Column.getColumn("InvComputerExtn", "COMPUTER_ID"), resourceID, QueryConstants.EQUAL);
            dobj = SyMUtil.getPersistence().get("InvComputerExtn", criteria);
            // The defaults make sure all three warranty keys are always put, as empty strings when
            // no InvComputerExtn row exists or a column is null.
            String productNumber = "";
    		String shippingDate = "";
    		String expiryDate = "";
            if(!dobj.isEmpty()){
            	Row r = dobj.getFirstRow("InvComputerExtn");
            	if(r.get("PRODUCT_NUMBER") != null) {
                	productNumber = (String) r.get("PRODUCT_NUMBER");
                }
                if(r.get("SHIPPING_DATE") != null) {
                	// The stored value is converted to text, parsed back to a Long and formatted
                	// with Utils.getDate as MM/dd/yyyy. A stored value of 0 means no date, so it
                	// yields an empty string instead of a formatted date.
                	String shipDate = String.valueOf(r.get("SHIPPING_DATE"));
                	if(shipDate != null && !shipDate.equals("0")) {
                		shippingDate = Utils.getDate(Long.valueOf(shipDate),"MM/dd/yyyy");
                	}else {
                		shippingDate = "";
                	}
                }
                if(r.get("WARRANTY_EXPIRY_DATE") != null) {
                	String expDate = String.valueOf(r.get("WARRANTY_EXPIRY_DATE"));
                	if(expDate != null && !expDate.equals("0")) {
                		expiryDate = Utils.getDate(Long.valueOf(expDate),"MM/dd/yyyy");
                	}else {
                		expiryDate = "";
                	}
                }
            }
            resDetailHash.put("PRODUCT_NUMBER", productNumber);
            resDetailHash.put("SHIPPING_DATE",shippingDate );
            resDetailHash.put("WARRANTY_EXPIRY_DATE",expiryDate );
            logger.log(Level.INFO, "Hashtable : " + resDetailHash);
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Exception while getting resource details", ex);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting resource details", ex);
        }
        logger.log(Level.FINE, "Hashtable Returned is : " + resDetailHash);
        return resDetailHash;
    }

    /**
     * This method is used to set values for the resource fields
     * for bulk update values.  This method is only for storing the values of resources.
     * @param listOfValues This is the list of values to be set in each fields
     * @param customerID This is the customer ID of the loggedin user
     * @param technicianID This is the technician id of the users
     * @return This returns the return hashtable containing the values like success count, failure count and DB insertion failure count
     */
    public Hashtable saveResourceDetails(List listOfValues, Long customerID, Long technicianID) throws Exception {
        // Three counters. Rows saved by the single-resource overload; rows rejected because a name
        // is missing, no resource matches or the save returned false; and rows whose save threw an
        // exception.
        int successCount = 0;
        int failedCount = 0;
        int db_insertion_failure = 0;
        if (listOfValues != null && !listOfValues.isEmpty()) {
            try {
                // Element 0 must be the header row. Every element must be a String array,
                // otherwise the cast throws, and the outer catch logs the exception and rethrows
                // it.
                String[] firstRow = (String[])listOfValues.get(0);
                // getIndex maps each recognised header name to its column position. It returns
                // null when COMPUTER_NAME or DOMAIN_NAME is missing, which aborts the import with
                // IMPORT_HEADER_MISSING.
                Hashtable indexHash = getIndex(firstRow);

                //If index hash is null then the CSV file is not in the format which is recommented. We cannot import the details so we throw an error
                if (indexHash == null) {
                    logger.log(Level.INFO, "The CSV file was not in recommented format.  The header values are not present or is not as recommented");
                    for (int i = 0; i < firstRow.length; i++) {
                        logger.log(Level.INFO, "First Row Value (" + i + ") : " + firstRow[i]);
                    }
                    throw new DCAPIException(DCAPIErrorCodes.IMPORT_HEADER_MISSING, "dc.inv.manualData.HEADER_ERROR_MSG");
                }

                // A non-null indexHash always contains both keys, so these two lookups always find
                // an Integer to unbox.
                int computerNameIndex = (Integer) indexHash.get("COMPUTER_NAME");
                int domainNameIndex = (Integer) indexHash.get("DOMAIN_NAME");
                Iterator iterator = listOfValues.iterator();
                int rowIndex = 0;
                // rowIndex only tells the header apart from data rows. The continue statements
                // skip its increment, but after the header it is already 1, so every later row is
                // still processed.
                while (iterator.hasNext()) {
                    String[] values = (String[])iterator.next();
                    //Escape the first row because that is the header
                    if (rowIndex != 0) {
                        String computerName = null;
                        String domainName = null;
                        int length = values.length;
                        //Check for the blank line
                        if (length == 0 || (length == 1 && (values[0] == null || "".equals(values[0].trim())))) {
                            continue; //This is a blank line.  So continue with next iteration...
                        }
                        // Rows shorter than the header leave the name null and are counted as
                        // failures. For example, with COMPUTER_NAME at position 0 and DOMAIN_NAME
                        // at position 3, a row of two fields gets a null domain and adds one to
                        // failedCount.
                        if (length > computerNameIndex) {
                            computerName = values[computerNameIndex];
                        }
                        if (length > domainNameIndex) {
                            domainName = values[domainNameIndex];
                        }
                        if (computerName == null || domainName == null) {
                            logger.log(Level.INFO, "computer name or domain name is null. Cant add the details.  Proceeding to the next record");
                            logger.log(Level.INFO, "Computer Name : " + computerName);
                            logger.log(Level.INFO, "Domain Name : " + domainName);
                            failedCount++;
                            continue;
                        } else {
                            //Get the resource ID for the combination of computer name and domain name with the customer ID
                            Long resourceID = getResourceID(computerName, domainName, customerID);
                            if (resourceID == null) {
                                logger.log(Level.INFO, "The resourceID got is null. Cant add the details.  Proceeding to the next record");
                                logger.log(Level.INFO, "Computer Name : " + computerName);
                                logger.log(Level.INFO, "Domain Name : " + domainName);
                                failedCount++;
                                continue;
                            } else {
                            	// When this check returns false, the row is skipped without
                            	// changing any counter, so such rows appear in neither the success
                            	// count nor the failure count.
                            	if(!DCCoreUserHandler.isUserManagingComputer(technicianID, resourceID)){
                            		continue;
                            	}
                            	
                                // Only columns that the header names and the row actually reaches
                                // are put. Keys that are left out keep the stored values, because
                                // setValuesInManagedComputerExtnRow writes only non-null entries.
                                Hashtable resDetailHash = new Hashtable();
                                if (indexHash.containsKey("OWNER")) {
                                    int index = (Integer) indexHash.get("OWNER");
                                    if (length > index) {
                                        resDetailHash.put("OWNER", values[index]);
                                    }
                                }
                                if (indexHash.containsKey("LOCATION")) {
                                    int index = (Integer) indexHash.get("LOCATION");
                                    if (length > index) {
                                        resDetailHash.put("LOCATION", values[index]);
                                    }
                                }
                                if (indexHash.containsKey("SEARCH_TAG")) {
                                    int index = (Integer) indexHash.get("SEARCH_TAG");
                                    if (length > index) {
                                        resDetailHash.put("SEARCH_TAG", values[index]);
                                    }
                                }
                                // The CSV header NOTES is stored under the DESCRIPTION key, the
                                // column name that ManagedComputerExtn and getResourceDetails use.
                                if (indexHash.containsKey("NOTES")) {
                                    int index = (Integer) indexHash.get("NOTES");
                                    if (length > index) {
                                        resDetailHash.put("DESCRIPTION", values[index]);
                                    }
                                }
                                if (indexHash.containsKey("OWNER_EMAIL_ID")) {
                                    int index = (Integer) indexHash.get("OWNER_EMAIL_ID");
                                    if (length > index) {
                                        resDetailHash.put("OWNER_EMAIL_ID", values[index]);
                                    }
                                }
                                //Warranty Product Number
                                if (indexHash.containsKey("PRODUCT_NUMBER")) {
                                	int index = (Integer)indexHash.get("PRODUCT_NUMBER");
                                	if(length > index) {
                                		String auto = "Auto";
                                		if(!values[index].contains(auto)) {
                                			resDetailHash.put("PRODUCT_NUMBER", values[index]);
                                		}
                                	}
                                }
                                if (indexHash.containsKey("SHIPPING_DATE")) {
                                	int index = (Integer)indexHash.get("SHIPPING_DATE");
                                	if(length > index) {
                                		String auto = "Auto";
                                		if(!values[index].contains(auto)) {
                                			resDetailHash.put("SHIPPING_DATE", values[index]);
                                		}
                                	}
                                }
                                if (indexHash.containsKey("WARRANTY_EXPIRY_DATE")) {
                                	int index = (Integer)indexHash.get("WARRANTY_EXPIRY_DATE");
                                	if(length > index) {
                                		String auto = "Auto";
                                		if(!values[index].contains(auto)) {
                                			resDetailHash.put("WARRANTY_EXPIRY_DATE", values[index]);
                                		}
                                	}
                                }
                                // Each row is saved on its own. A false result counts as a
                                // failure, while an exception, such as the DBInsertionFailed
                                // exception raised by the single-resource overload, counts as a
                                // database insertion failure. The loop then continues with the
                                // next row.
                                try {
                                    boolean added = saveResourceDetails(resourceID, resDetailHash);
                                    if (added) {
                                        successCount++;
                                    } else {
                                        failedCount++;
                                    }
                                } catch (Exception e) {
                                    db_insertion_failure++;
                                }
                            }
                        }
                    }
                    rowIndex++;
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Could not save resource details...", ex);
                throw ex;
            }
            logger.log(Level.INFO, "Success Count : " + successCount);
            logger.log(Level.INFO, "Failure Count : " + failedCount);
            // The counts go into the table as autoboxed Integer values under fixed keys.
            // DB_INSERTION_FAILURE is not logged above, unlike the other two counts.
            Hashtable props = new Hashtable();
            props.put("SUCCESS_COUNT", successCount);
            props.put("FAILURE_COUNT", failedCount);
            props.put("DB_INSERTION_FAILURE", db_insertion_failure);
            return props;
        } else {
            // A null or empty list raises BLANK_CSV instead of returning zero counts.
            logger.log(Level.INFO, "List is empty. Returning false.");
            throw new DCAPIException(DCAPIErrorCodes.BLANK_CSV, "dc.rest.api_blank_csv");
        }
    }

    /**
     * Save the resource details like owner, location and description for one or more resource IDs.
     * Here the resDetails is of the format i.e. It should be a Hashtable containing the extra details of the resource to be set...
     * <br> The following details should be put in the hashtable
     * <li> OWNER </li>
     * <li> LOCATION </li>
     * <li> SEARCH_TAG </li>
     * <li> DESCRIPTION </li>
     * This method does the bulk updation for the hash table and this works when there is no difference in the values other than the resource ID
     *
     * @param resources This is the array of resource IDs for which the resource details is to be updated
     * @param resDetails This has the following keys containing the values to be updated for resources
     * @return true if the update is success else false
     */
    public boolean saveResourceDetails(long[] resources, Hashtable resDetails) {
        boolean success = false;
        // A null array, a null details table or an empty array returns false before any database
        // access.
        if (resources == null) {
            logger.log(Level.INFO, "ResourceID obtained is null.  Returning false");
            return false;
        } else if (resDetails == null) {
            logger.log(Level.INFO, "Resource Details Hash obtained is null.  Returning false");
            return false;
        }
        try {
            //Check whether the array of resources is less than 1 or not.
            int length = resources.length;
            if (length < 1) {
                logger.log(Level.INFO, "ResourceID obtained is null.  Returning false");
                return false;
            }

            //If there is only one resource then save it through the single resource method
            if (length == 1) {
                logger.log(Level.INFO, "Only one resource ID.  Not a bulk update");
                success = saveResourceDetails(Long.valueOf(resources[0]), resDetails);
            } else {
                // Every ManagedComputerExtn row is loaded with a null criteria, so each resource's
                // row can be found in memory and a single update call can persist all inserts and
                // changes together.
                DataObject dobj = SyMUtil.getPersistence().get("ManagedComputerExtn", (Criteria) null);
                Criteria criteria;

                Row row;
                //Add a new row for each resource that has none, otherwise update the existing row
                for (int i = 0; i < length; i++) {
                    criteria = new Criteria(Column.getColumn("ManagedComputerExtn", "RESOURCE_ID"), new Long(resources[i]), QueryConstants.EQUAL);
                    row = dobj.getRow("ManagedComputerExtn", criteria);
                    // Resources without a row get a new one keyed by their ID. Existing rows are
                    // changed in place, so detail keys that are absent keep their stored values.
                    if (row == null) {
                        row = new Row("ManagedComputerExtn");
                        row.set("RESOURCE_ID", new Long(resources[i]));
                        row = setValuesInManagedComputerExtnRow(row, resDetails);
                        dobj.addRow(row);
                    } else {
                        //If data found, update the data
                        row = setValuesInManagedComputerExtnRow(row, resDetails);
                        dobj.updateRow(row);
                    }
                }
                // If this combined write throws, success stays false and the InvComputerExtn step
                // below is skipped, because the exception jumps straight to the catch.
                SyMUtil.getPersistence().update(dobj);
                success = true;
            }
            logger.log(Level.INFO, "============> Going to process InvComputerExtn <=============");
            // This runs only after ManagedComputerExtn is written. It receives the full array and
            // the same details, so any warranty keys in resDetails are handled there, not in
            // ManagedComputerExtn.
            InvWarrantyScanUtil.getInstance().updateInvComputerExtn(resources, resDetails);	
            logger.log(Level.INFO, "Successfully updated resource details");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while setting resource details", ex);
        }
        return success;
    }

    /**
     * This method is used to set the resource details for a single resource.
     * Here the resDetails is of the format i.e. It should be a Hashtable containing the extra details of the resource to be set...
     * <br> The following details should be put in the hashtable
     * <li> OWNER </li>
     * <li> LOCATION </li>
     * <li> SEARCH_TAG </li>
     * <li> DESCRIPTION </li>
     * @param resourceID This is the resource ID for which resource details is to be updated
     * @param resDetails This is the hash table containing the detail to be set for this resource in ManagedComputerExtn table
     * @return true if the update is success else false
     */
    public boolean saveResourceDetails(Long resourceID, Hashtable resDetails) throws Exception {
        boolean success = false;
        if (resourceID == null) {
            logger.log(Level.INFO, "ResourceID obtained is null.  Returning false");
            return false;
        } else if (resDetails == null) {
            logger.log(Level.INFO, "Resource Details Hash obtained is null.  Returning false");
            return false;
        }
        Row row;
        try{
            Criteria criteria = new Criteria(Column.getColumn("ManagedComputerExtn", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
            //Get data object from database based on the criteria
            DataObject dobj = SyMUtil.getPersistence().get("ManagedComputerExtn", criteria);
            logger.log(Level.FINE, "Data Object Obtained : " + dobj);
            // An existing row is updated; otherwise a new row keyed by resourceID is added. Either
            // way the values go through setValuesInManagedComputerExtnRow, which copies only
            // non-null entries.
            if (!dobj.isEmpty() && dobj.containsTable("ManagedComputerExtn")) {
                logger.log(Level.INFO, "Already row exists for resource ID : " + resourceID + " going to update....");
                row = dobj.getFirstRow("ManagedComputerExtn");
                logger.log(Level.FINE, "Row before updating.." + row);
                row = setValuesInManagedComputerExtnRow(row, resDetails);
                logger.log(Level.FINE, "Row after updating.." + row);
                dobj.updateRow(row);
            } else {
                logger.log(Level.INFO, "No rows available for resource ID : " + resourceID + " going to add new row....");
                row = new Row("ManagedComputerExtn");
                row.set("RESOURCE_ID", resourceID);
                row = setValuesInManagedComputerExtnRow(row, resDetails);
                logger.log(Level.FINE, "going to add new row.." + row);
                dobj.addRow(row);
            }
            // ManagedComputerExtn is persisted before InvComputerExtn is processed. If this write
            // fails, InvComputerExtn is not touched.
            SyMUtil.getPersistence().update(dobj);
            logger.log(Level.INFO, "============> Going to process InvComputerExtn <=============");
            // The ID is wrapped in a one-element array because updateInvComputerExtn takes the
            // same array form as the bulk overload.
            long[] resources = new long[]{resourceID};
            InvWarrantyScanUtil.getInstance().updateInvComputerExtn(resources, resDetails);
            logger.log(Level.INFO, "Successfully updated resource details");
            logger.log(Level.INFO, "Successfully saved the resource details");
            success = true;
        } catch (DataAccessException ex) {
        	logger.log(Level.SEVERE, "Exception while setting resource details", ex);
        	throw new Exception(I18N.getMsg("DBInsertionFailed", new Object[0]));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while setting resource details", ex);
        }
        return success;
    }

    /**
     * Builds one UPDATE on ManagedComputerExtn for every ID in the array through an IN criteria.
     * It sets only the detail columns whose values are non-null, and it changes existing rows
     * only, never inserting rows for IDs that have none.
     */
    private boolean doBulkUpdate(long[] resources, Hashtable resDetails) {
		logger.log(Level.INFO, "Going to do Bulk update for resource details");
		boolean success = false;
		if (resources == null) {
			logger.log(Level.INFO, "ResourceID obtained is null.  Returning false");
			return false;
		}
		else if (resDetails == null) {
			logger.log(Level.INFO, "Resource Details Hash obtained is null.  Returning false");
			return false;
		}

		//Check whether the array of resources is less than 1 or not.
		int length = resources.length;
		if (length < 1) {
			logger.log(Level.INFO, "ResourceID obtained is null.  Returning false");
			return false;
		}

		try{
			UpdateQuery resUpdateQuery = new UpdateQueryImpl("ManagedComputerExtn");

			// The whole long array is passed as the IN value, so one statement covers all the
			// resources instead of one statement per row.
			Criteria cr = new Criteria(Column.getColumn("ManagedComputerExtn", "RESOURCE_ID"), resources, QueryConstants.IN);
			resUpdateQuery.setCriteria(cr);

			Object ownerObj = resDetails.get("OWNER");
			Object locationObj = resDetails.get("LOCATION");
			Object searchTagObj = resDetails.get("SEARCH_TAG");
			Object descriptionObj = resDetails.get("DESCRIPTION");
			Object ownerIDObj = resDetails.get("OWNER_EMAIL_ID");

			if (ownerObj != null) {
				resUpdateQuery.setUpdateColumn("OWNER", (String)ownerObj);
			}
			if (locationObj != null) {
				resUpdateQuery.setUpdateColumn("LOCATION", (String)locationObj);
			}
			if (searchTagObj != null) {
				resUpdateQuery.setUpdateColumn("SEARCH_TAG", (String)searchTagObj);
			}
			if (descriptionObj != null) {
				resUpdateQuery.setUpdateColumn("DESCRIPTION", (String)descriptionObj);
			}
			if (ownerIDObj != null) {
				resUpdateQuery.setUpdateColumn("OWNER_EMAIL_ID", (String)ownerIDObj);
			}
			SyMUtil.getPersistence().update(resUpdateQuery);
		}catch (DataAccessException ex) {
			logger.log(Level.SEVERE, "Exception while setting resource details", ex);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while setting resource details", ex);
		}
		return success;
    }

    /**
     * Header names are matched without regard to case, and unrecognised headers are ignored. For
     * example, ["computer_name", "Domain_Name", "Notes"] gives {COMPUTER_NAME=0, DOMAIN_NAME=1,
     * NOTES=2}. If a name repeats, the later position replaces the earlier one.
     */
    private Hashtable getIndex(String[] firstRow) {
        Hashtable indexHash = new Hashtable();
        if (firstRow == null) {
            return null;
        }
        int length = firstRow.length;

        //Put values in the index hash
        for (int i = 0; i < length; i++) {
            // A null header cell never matches, because equalsIgnoreCase returns false for a null
            // argument.
            if ("COMPUTER_NAME".equalsIgnoreCase(firstRow[i])) {
                indexHash.put("COMPUTER_NAME", i);
            } else if ("DOMAIN_NAME".equalsIgnoreCase(firstRow[i])) {
                indexHash.put("DOMAIN_NAME", i);
            } else if ("OWNER".equalsIgnoreCase(firstRow[i])) {
                indexHash.put("OWNER", i);
            } else if ("LOCATION".equalsIgnoreCase(firstRow[i])) {
                indexHash.put("LOCATION", i);
            } else if ("SEARCH_TAG".equalsIgnoreCase(firstRow[i])) {
                indexHash.put("SEARCH_TAG", i);
            } else if ("NOTES".equalsIgnoreCase(firstRow[i])) {
                indexHash.put("NOTES", i);
            } else if ("OWNER_EMAIL_ID".equalsIgnoreCase(firstRow[i])) {
                indexHash.put("OWNER_EMAIL_ID", i);
            } else if ("PRODUCT_NUMBER".equalsIgnoreCase(firstRow[i])) {
                 indexHash.put("PRODUCT_NUMBER",i);
            } else if ("SHIPPING_DATE".equalsIgnoreCase(firstRow[i])) {
            	indexHash.put("SHIPPING_DATE",i);
            } else if ("WARRANTY_EXPIRY_DATE".equalsIgnoreCase(firstRow[i])) {
            	indexHash.put("WARRANTY_EXPIRY_DATE",i);
            }
        }

        logger.log(Level.INFO, "IndexHash : " + indexHash);

        //Check whether the header is there for computer Name and domainname
        if (!indexHash.containsKey("COMPUTER_NAME") || !indexHash.containsKey("DOMAIN_NAME")) {
            logger.log(Level.INFO, "Computer Name and Domain Name fields are NOT there in first row of csv file.. Returning null" + indexHash);
            return null;
        } else {
            logger.log(Level.INFO, "Computer Name and Domain Name fields are there in first row of csv file");
            return indexHash;
        }
    }

    //Getting resource ID with the combination of computer name, domain name and customerID given
    private Long getResourceID(String computerName, String domainName, Long customerID) throws DataAccessException, Exception {
        Long resourceID = null;
        // A missing name, domain or customer ID gives null, and the caller counts that row as
        // failed.
        if (computerName == null || domainName == null || customerID == null) {
            logger.log(Level.INFO, "Either computer name or domain name or " +
                    "customer ID for this row is not specified.  Could not add this " +
                    "values.  Continuing with next row");
            logger.log(Level.INFO, "Computer Name : " + computerName);
            logger.log(Level.INFO, "Domain Name : " + domainName);
            logger.log(Level.INFO, "Customer ID : " + customerID);
            return null;
        }

        // All three conditions must match together on Resource: the name, the DOMAIN_NETBIOS_NAME
        // column and the customer ID of the logged-in user.
        Criteria nameCriteria = new Criteria(Column.getColumn("Resource", "NAME"), computerName, QueryConstants.EQUAL, false);
        Criteria domainCriteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainName, QueryConstants.EQUAL, false);
        Criteria customerCrit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL, false);
        Criteria criteria = nameCriteria.and(domainCriteria).and(customerCrit);

        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        // The inner join limits matches to resources that also have a ManagedComputer row.
        // Selecting all columns keeps the Resource rows in the returned DataObject so RESOURCE_ID
        // can be read.
        query.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.setCriteria(criteria);
        query.addSelectColumn(Column.getColumn(null, "*"));
        DataObject dobj = SyMUtil.getPersistence().get(query);
        if (dobj != null && !dobj.isEmpty()) {
            if(dobj.containsTable("Resource")){
                // If several resources match, only the first Resource row in the DataObject is
                // used.
                Row row = dobj.getRow("Resource");
                resourceID = (Long) row.get("RESOURCE_ID");
            }
        }
        return resourceID;
    }

    /**
     * Copies only the non-null detail values onto the row, so keys that are absent leave existing
     * columns unchanged, or unset in a new row. Each value is cast to String, so a value of any
     * other type throws a ClassCastException. The same row object is returned, updated in place.
     */
    private Row setValuesInManagedComputerExtnRow(Row row, Hashtable resDetails) {
        Object ownerObj = resDetails.get("OWNER");
        Object locationObj = resDetails.get("LOCATION");
        Object searchTagObj = resDetails.get("SEARCH_TAG");
        Object descriptionObj = resDetails.get("DESCRIPTION");
        Object ownerIDObj = resDetails.get("OWNER_EMAIL_ID");


        if (ownerObj != null) {
            row.set("OWNER", (String)ownerObj);
        }
        if (locationObj != null) {
            row.set("LOCATION", (String)locationObj);
        }
        if (searchTagObj != null) {
            row.set("SEARCH_TAG", (String)searchTagObj);
        }
        if (descriptionObj != null) {
            row.set("DESCRIPTION", (String)descriptionObj);
        }
        if (ownerIDObj != null) {
            row.set("OWNER_EMAIL_ID", (String)ownerIDObj);
        }
        return row;
    }
}
