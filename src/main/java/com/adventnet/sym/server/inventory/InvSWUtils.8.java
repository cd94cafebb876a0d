package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.metracker.METrackParamManager;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.CreatorDataPost;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Inventory software helpers that send block-executable and commercial software
 * data to Creator, plus the auto-assign settings and notification update logic.
 */
public class InvSWUtils {

    private static Logger logger = Logger.getLogger("InventoryLog");
    private static String sourceClass = "InvSWUtils";

    /**
     * Sends every application that has no BlockExecutableDetails row yet, in posts of 50 rows. A
     * successful post adds those rows, so the same applications are left out of the next run.
     */
    public void sendBlockExeDetails() {
        String sourceMethod = "sendBlockExeDetails";
        OutputStream outStream = null;
        try {
            SelectQuery query = new SelectQueryImpl(new Table("ApplicationDetails"));
            query.addJoin(new Join("ApplicationDetails", "BlockExecutableDetails", new String[]{"APP_ID"}, new String[]{"APP_ID"}, 1));
            // Keeps only applications with no matching BlockExecutableDetails row, which means
            // they have not been posted yet.
            query.setCriteria(new Criteria(Column.getColumn("BlockExecutableDetails", "APP_ID"), null, 0));
            query.addSelectColumn(Column.getColumn("ApplicationDetails", "APP_ID"));
            query.addSelectColumn(Column.getColumn("ApplicationDetails", "APP_NAME"));
            query.addSelectColumn(Column.getColumn("ApplicationDetails", "APP_VERSION"));
            query.addSelectColumn(Column.getColumn("ApplicationDetails", "BLOCK_METHOD"));
            query.addSelectColumn(Column.getColumn("ApplicationDetails", "MD5_HASH"));
            query.addSelectColumn(Column.getColumn("ApplicationDetails", "SHA256_HASH"));
            query.addSelectColumn(Column.getColumn("ApplicationDetails", "EXEC_NAME"));
            DataObject dobj = DataAccess.get(query);
            Iterator iter = dobj.getRows("ApplicationDetails");
            ArrayList<String> fieldList = new ArrayList<>();
            fieldList.add("ApplicationName");
            fieldList.add("BlockRule");
            fieldList.add("Version");
            fieldList.add("ExecutableName");
            fieldList.add("MD5Hash");
            fieldList.add("SHA256Hash");
            fieldList.add("METrackingID");

            // These CreatorDataPost fields are static and shared. The field list, token and form
            // name set here apply to every submission until they are set again, and
            // sendCommercialSWDetails sets them too.
            CreatorDataPost.xml_field_list = fieldList;
            CreatorDataPost.creator_auth_token = "YOUR_CREATOR_AUTH_TOKEN";
            CreatorDataPost.creator_form_name = "BlockExecutable";

            /**
             * 50 DATA Share per POST
             */
            List<List> valuesList = new ArrayList<>();
            String meTrackID = METrackParamManager.getMEDCTrackId();
            // Holds the APP_IDs in step with valuesList, so a successful post marks exactly the
            // rows it sent.
            ArrayList appList = new ArrayList();
            while (iter.hasNext()) {
                List list = new ArrayList();
                Row row = (Row) iter.next();
                String appName = String.valueOf(row.get("APP_NAME")).trim();
                // Unboxing throws if BLOCK_METHOD is null. The catch below then ends the whole
                // run, and any batch not yet posted is not sent.
                int blockRule = (Integer) row.get("BLOCK_METHOD");
                String appVersion = String.valueOf(row.get("APP_VERSION")).trim();
                String exeName = String.valueOf(row.get("EXEC_NAME")).trim();
                String md5 = "";
                String sha256 = "";
                if (row.get("MD5_HASH") != null) {
                    md5 = String.valueOf(row.get("MD5_HASH")).trim();
                }
                if (row.get("SHA256_HASH") != null) {
                    sha256 = String.valueOf(row.get("SHA256_HASH")).trim();
                }
                // Only 1 (Path) and 2 (Hash) have a label. Any other value is sent as an empty
                // string.
                String blockRuleStr = "";
                if (blockRule == 1) {
                    blockRuleStr = "Path";
                }else if(blockRule == 2) {
                    blockRuleStr = "Hash";
                }
                // The order must match fieldList: name, rule, version, executable, MD5, SHA256,
                // tracking id.
                list.add(appName);
                list.add(blockRuleStr);
                list.add(appVersion);
                list.add(exeName);
                list.add(md5);
                list.add(sha256);
                list.add(meTrackID);
                appList.add(row.get("APP_ID"));
                valuesList.add(list);
                // Posts each full batch of 50 and starts new lists. With 120 rows there are two
                // posts here and the last 20 go in the final post below.
                if(valuesList.size() % 50 == 0) {
                	 postBlockExeDataToCreator(valuesList,appList);
                     valuesList = new ArrayList();
                     appList = new ArrayList();
                }
            }
            SyMLogger.info(logger, sourceClass, sourceMethod, "Blockexe DETAILS:\n" + valuesList.toString());
            // Sends the rows left after the last full batch. When the row count is a multiple of
            // 50, for example 100, this list is empty.
            postBlockExeDataToCreator(valuesList,appList);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred : ", ex);
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while closing stream... ", ex);
            }
        }
    }
    
    /**
     * Posts one batch. Only a 200 result marks the apps in appList as sent. The return codes are
     * reset in every case so the next batch starts clean.
     */
    private static void postBlockExeDataToCreator(List valuesList,ArrayList appList) {
    	String sourceMethod = "postBlockExeDataToCreator";//No I18N
    	 try {
             CreatorDataPost.xml_filed_values = valuesList;
             int code = CreatorDataPost.getInstance().submitCreatorData();
             // Any status other than 200, including 0, leaves the batch unmarked, so it is picked
             // up again on the next run.
             if ((code != 0) && (code == 200)) {
                 SyMLogger.debug(logger, sourceClass, sourceMethod, "Status code obtained is 200.. Modifying Mail status to SENT");
                 InvSWUtils.getInstance().updateBlockExeMailDetails(appList);

             } else {
                 SyMLogger.debug(logger, sourceClass, sourceMethod, "Error Code obtained while posting data to creator : "+CreatorDataPost.getReturnCode());
             }

         } catch (Exception e) {
             SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
         } finally {
             CreatorDataPost.getInstance().resetCodes();
         }
    }

    
    /**
     * Adds one BlockExecutableDetails row per APP_ID. That excludes these apps from the next
     * sendBlockExeDetails query. An empty list writes nothing and only logs.
     */
    public void updateBlockExeMailDetails(ArrayList appList) {
        String sourceMethod = "updateBlockExeMailDetails"; // No I18N
        try {
            if (!appList.isEmpty()) {
                DataObject dobj = new WritableDataObject();
                for (int i=0;i<appList.size();i++) {
                    Row row = new Row("BlockExecutableDetails");
                    row.set("APP_ID", appList.get(i));
                    dobj.addRow(row);
                }
                DataAccess.add(dobj);
            } else {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Data Object obtained is empty..");
            }

        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred ", ex);
        }
    }

    /**
     * Sends commercial software that has not been mailed yet, in posts of 50 rows. Each row is
     * tagged with the same submission timestamp.
     */
    public void sendCommercialSWDetails() {
        String sourceMethod = "sendCommercialSWDetails";
        OutputStream outStream = null;
        try {
            DataObject dobj = null;
            SelectQuery query = new SelectQueryImpl(new Table("InvSW"));
            query.addJoin(new Join("InvSW", "InvCommercialSWDetails", new String[]{"SOFTWARE_ID"}, new String[]{"SOFTWARE_ID"}, 2));
            query.addJoin(new Join("InvSW", "InvManufacturer", new String[]{"MANUFACTURER_ID"}, new String[]{"MANUFACTURER_ID"}, 2));
            query.addJoin(new Join("InvSW", "SoftwareDetails", new String[]{"SOFTWARE_NAME"}, new String[]{"SOFTWARE_NAME"}, 1));
            query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));
            query.addSelectColumn(Column.getColumn("InvSW", "MANUFACTURER_ID"));
            query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"));
            query.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"));
            query.addSelectColumn(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"));
            Criteria criteria1 = new Criteria(Column.getColumn("InvSW", "SW_TYPE"), Integer.valueOf(1), 0);
            Criteria criteria2 = new Criteria(Column.getColumn("InvCommercialSWDetails", "MAIL_SENT"), Integer.valueOf(1), 0);
            // Keeps software whose SoftwareDetails type differs from 1, or that has no
            // SoftwareDetails match at all.
            Criteria criteria3 = new Criteria(Column.getColumn("SoftwareDetails", "SOFTWARE_TYPE"), Integer.valueOf(1), 1);
            criteria3 = criteria3.or(new Criteria(Column.getColumn("SoftwareDetails", "SOFTWARE_NAME"), null, 0));
            query.setCriteria(criteria1.and(criteria2).and(criteria3));
            // Distinct, because the joins can repeat an InvSW row.
            query.setDistinct(true);
            dobj = DataAccess.get(query);
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date = new Date();
            // Formatted once, so every row of one run carries the same Date_field value.
            String submittedDate = dateFormat.format(date);

            Iterator iter = dobj.getRows("InvSW");
            ArrayList<String> fieldList = new ArrayList<>();
            fieldList.add("Customer_Name");
            fieldList.add("Software_Name");
            fieldList.add("Software_Version");
            fieldList.add("Manufacturer");
            fieldList.add("Date_field");
            fieldList.add("ME_Tracking_ID");

            CreatorDataPost.xml_field_list = fieldList;
            CreatorDataPost.creator_auth_token = "YOUR_CREATOR_AUTH_TOKEN";
            CreatorDataPost.creator_form_name = "Commercial_Software";

            /**
             * 50 DATA Share per POST
             */
            List<List> valuesList = new ArrayList<>();
            // The customer name column is always sent as "--".
            String customerName = "--";
            String meTrackID = METrackParamManager.getMEDCTrackId();
            ArrayList swList = new ArrayList();
            while (iter.hasNext()) {
                List list = new ArrayList();
                Row row = (Row) iter.next();
                Long manufacturerID = (Long) row.get("MANUFACTURER_ID");
                // Looks up the manufacturer in the rows already fetched, not with a new query.
                Row manRow = dobj.getRow("InvManufacturer", new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_ID"), manufacturerID, 0));
                String manufacturerName = String.valueOf(manRow.get("MANUFACTURER_NAME")).trim();
                String swName = String.valueOf(row.get("SOFTWARE_NAME")).trim();
                String swVersion = String.valueOf(row.get("SOFTWARE_VERSION")).trim();
                // The order must match fieldList: customer, name, version, manufacturer, date,
                // tracking id.
                list.add(customerName);
                list.add(swName);
                list.add(swVersion);
                list.add(manufacturerName);
                list.add(submittedDate);
                list.add(meTrackID);
                swList.add(row.get("SOFTWARE_ID"));
                valuesList.add(list);
                // Posts each full batch of 50. The remainder, which can be empty, is posted after
                // the loop.
                if(valuesList.size() % 50 == 0) {
                	 postDataToCreator(valuesList,swList);
                     valuesList = new ArrayList();
                     swList = new ArrayList();	
                }
            }
            /*
             * Send the Rest of the Data 
             */
            postDataToCreator(valuesList,swList);
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception Occurred : ", ex);
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException ex) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while closing stream... ", ex);
            }
        }
    }
    /*
     * Post Data to Creator
     * Params
     * valuesList =  SW Data To be Posted
     */
    private static void postDataToCreator(List valuesList,ArrayList swList) {
    	String sourceMethod = "postDataToCreator"; //No I18N
    	 try {
             CreatorDataPost.xml_filed_values = valuesList;
             int code = CreatorDataPost.getInstance().submitCreatorData();
             if ((code != 0) && (code == 200)) {
                 SyMLogger.debug(logger, sourceClass, sourceMethod, "Status code obtained is 200.. Modifying Mail status to SENT");
                 InvSWUtils.getInstance().updateCommercialSWMailDetails(swList, 0);

             } else {
                 SyMLogger.debug(logger, sourceClass, sourceMethod, "Error Code obtained while posting data to creator : "+CreatorDataPost.getReturnCode());
             }

         } catch (Exception e) {
             SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
         } finally {
             CreatorDataPost.getInstance().resetCodes();
         }
    }

	/**
     * Goes through the installed software, updates the software type of the eligible entries
     * and, on success, records the time of the update.
     */

    public synchronized void autoAssignCSWDetails() {

        String sourceMethod = "autoAssignCSWDetails";
        try {

            // CSW_LAST_UPDATED is written only when every batch finished without an exception. A
            // run that fails partway keeps the earlier changes but not the new timestamp.
            boolean isUpdated = assignSWType();
            if (isUpdated) {

                updateCSWUpdateParameter();

            }

        } catch (Exception e) {

            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);

        }
    }

    /**
     * Returns true only if all eligible rows were processed without an exception.
     */
    private synchronized boolean assignSWType() {

        String sourceMethod = "assignSWType";

        boolean success = false;
        try {

            {

                /*
                 * Eligible InvSW entries: SW_TYPE != 1, UPDATE_TYPE != 0,
                 * SoftwareDetails.SOFTWARE_TYPE = 1 and SW_FAMILY != 3,
                 * fetched in batches of 10000 ordered by software name.
                 */
                SelectQuery query = new SelectQueryImpl(new Table("InvSW"));

                // This criteria is used as the join condition on SOFTWARE_NAME, not as a filter.
                Criteria criteria1 = new Criteria(Column.getColumn("InvSW", "SOFTWARE_NAME"), Column.getColumn("SoftwareDetails", "SOFTWARE_NAME"), 0, false);

                query.addJoin(new Join("InvSW", "SoftwareDetails", criteria1, 2));
                query.addSelectColumn(Column.getColumn("InvSW", "SOFTWARE_ID"));

                Criteria criteria = new Criteria(Column.getColumn("InvSW", "SW_TYPE"), new Integer(1), 1);
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "UPDATE_TYPE"), new Integer(0), 1));
                criteria = criteria.and(new Criteria(Column.getColumn("SoftwareDetails", "SOFTWARE_TYPE"), new Integer(1), 0));
                criteria = criteria.and(new Criteria(Column.getColumn("InvSW", "SW_FAMILY"), new Integer(3), 1));

                query.setCriteria(criteria);
                SortColumn sortColumn = new SortColumn(Column.getColumn("InvSW", "SOFTWARE_NAME"), true);
                query.addSortColumn(sortColumn);
                // Each fetch reads at most 10000 rows, always from offset 0.
                query.setRange(new Range(0, 10000));

                SyMLogger.debug(logger, sourceClass, sourceMethod, "query to get InvSW details for auto update : " + RelationalAPI.getInstance().getSelectSQL(query));

                DataObject invSWDO = DataAccess.get(query);

                int size = invSWDO.size("InvSW");

                // Repeats the same query from offset 0 each time. The loop ends only because
                // changeSWType(..., 1, ...) makes the processed rows stop matching the criteria.
                // If it did not, the same 10000 rows would come back forever. A batch of exactly
                // 10000 rows leads to one more fetch, which may be empty.
                while (size >= 10000)
                {
                    changeSWType(constructSWIDsList(invSWDO), 1, false);

                    /**
                     * Run the query again to fetch the next batch of eligible entries.
                     * */
                    invSWDO = DataAccess.get(query);
                    size = invSWDO.size("InvSW");
                }
                // Handles the last partial batch, or a first fetch under 10000 rows. Nothing is
                // changed when there are no rows.
                if (!invSWDO.isEmpty()) {

                    changeSWType(constructSWIDsList(invSWDO), 1, false);
                }
            }
            success = true;
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
        }
        return success;
    }

    /**
     * Iterate over the invSW data object and collect all the software ids and construct a list
     * */
    private ArrayList constructSWIDsList(DataObject invSWDO) throws DataAccessException {
        ArrayList swList = new ArrayList();

        Iterator iterator = invSWDO.getRows("InvSW");

        while (iterator.hasNext()) {

            Row row = (Row) iterator.next();
            swList.add(row.get("SOFTWARE_ID"));
        }
        return swList;
    }

    /**
     * Stores the current time as the last auto update time in the inventory parameters.
     * */
    private void updateCSWUpdateParameter() {

        String sourceMethod = "updateCSWUpdateParameter";
        try {
            // Stored as epoch milliseconds in string form. updateAutoAssignSettings stores 0 here
            // to clear it.
            InvDBUtil.getInstance().updateInvParameter("CSW_LAST_UPDATED", String.valueOf(System.currentTimeMillis()));

        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
        }
    }

    /**
     * check whether autoassign software is enabled or not in configuration table. 
     * */
    public synchronized boolean isAutoAssignEnabled() {

        String sourceMethod = "isAutoAssignEnabled";
        try {
			String isEnabled = InvDBUtil.getInstance().getInvParameter("CSW_AUTO_ASSIGN");
            if (isEnabled == null) {
/**
					 * Enable by default
				 * */
				InvDBUtil.getInstance().updateInvParameter("CSW_AUTO_ASSIGN", String.valueOf(true));				
				return true;
            } else {

                return (Boolean.valueOf(isEnabled));
            }

        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
            return false;

        }
    }

    /**
     * update primary configuration of autoassign software settings.
     * 
     * */
	public void updateAutoAssignSettings(boolean autoAssign, boolean deleteAutoAssigned) {

        String sourceMethod = "updateAutoAssignSettings";
        try {
			String autoAssignSettings = InvDBUtil.getInstance().getInvParameter("CSW_AUTO_ASSIGN");
			InvDBUtil.getInstance().updateInvParameter("CSW_AUTO_ASSIGN", String.valueOf(autoAssign));

            /**
             * If auto assign was disabled before, run the auto assign mechanism
             * over the previously posted data.
             * */
            if (autoAssignSettings != null && autoAssignSettings.equalsIgnoreCase("false")) {

				InvSWUtils.getInstance().autoAssignCSWDetails();
            }

            // Resets the update type on all entries, because null is passed, and clears the
            // last-update time to 0.
            if (deleteAutoAssigned) {
				InvDBUtil.getInstance().resetSWUpdateType(null);
				InvDBUtil.getInstance().updateInvParameter("CSW_LAST_UPDATED", String.valueOf(0L));
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
        }
    }

    /**
     * Returns the requiredColumn value of the first row that matches TECH_ID plus every key/value
     * in primaryColumns. It returns 0 when no row matches, on any error, or when the value is not
     * an integer, for example null, which becomes the string "null".
     */
    public int getCountForTechnician(String tableName, String requiredColumn, Long technicianID, Hashtable primaryColumns) {
        String sourceMethod = "getCountForTechnician";
        int count = 0;
        try {
            /**
             * Select all rows corresponding to the tablename and 
             * the primary columns using the hash table and tech id and 
             * select the required column
             */
            SelectQuery query = new SelectQueryImpl(new Table(tableName));
            // Every entry in the hashtable becomes an equality condition joined with AND. An empty
            // table filters on TECH_ID only.
            List primaryKeys = Collections.list(primaryColumns.keys());
            Criteria criteria = new Criteria(Column.getColumn(tableName, "TECH_ID"), technicianID, 0);
            for (int i = 0; i < primaryKeys.size(); i++) {
                criteria = criteria.and(new Criteria(Column.getColumn(tableName, (String) primaryKeys.get(i)), primaryColumns.get(primaryKeys.get(i)), 0));
            }
            query.setCriteria(criteria);
            query.addSelectColumn(Column.getColumn(null, "*"));
            SyMLogger.debug(logger, sourceClass, sourceMethod, "Query: " + RelationalAPI.getInstance().getSelectSQL(query));
            DataObject dobj = DataAccess.get(query);
            if (!dobj.isEmpty()) {
                Row row = dobj.getFirstRow(tableName);
                count = Integer.valueOf(String.valueOf(row.get(requiredColumn)));
                SyMLogger.debug(logger, sourceClass, sourceMethod, "count: " + count);
            }
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
        }
        return count;
    }

    /**
     * Writes the same notification settings either for all customers, when this is an MSP and
     * allCustomer is "true", or for one customer. It returns the customer ids it targeted even if
     * the write fails.
     */
    public Long[] updateSWNotification(String maxCount, String timeLimit, String enableNotification, String allCustomer, String customerName) {
        String sourceMethod = "updateSWNotification";
        Long[] customers = null;
        try {
            // allCustomer must not be null here once isMSP is true, because equals is called on
            // it.
            if (CustomerInfoUtil.getInstance().isMSP() && allCustomer.equals("true")) {
                customers = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
                if (customers != null && customers.length > 0) {

                    // One query fetches the rows for all customers. Rows are then matched per
                    // customer below.
                    Criteria customersCriteria = new Criteria(new Column("InvSWNotificationInfo", "CUSTOMER_ID"), customers, 8);
                    DataObject swNotificationObj = SyMUtil.getPersistence().get("InvSWNotificationInfo", customersCriteria);
                    // When none of the customers has a row yet, nothing is written in this branch.
                    if (swNotificationObj != null && !swNotificationObj.isEmpty()) {

                        for (Long customerId : customers) {
                            Row swNotificationRow = null;
                            swNotificationRow = getSWNotificationRow(maxCount, timeLimit, enableNotification, customerId);
                            Criteria customerCriteria = new Criteria(new Column("InvSWNotificationInfo", "CUSTOMER_ID"), customerId, 0);
                            Row swNotifyRow = swNotificationObj.getRow("InvSWNotificationInfo", customerCriteria);
                            // Updates an existing row in place. A customer without a row gets a
                            // new one added.
                            if (swNotifyRow != null) {
                                swNotifyRow.setAll(swNotificationRow.getValues());
                                swNotificationObj.updateRow(swNotifyRow);
                            } else {
                                swNotificationObj.addRow(swNotificationRow);
                            }
                        }
                        SyMUtil.getPersistence().update(swNotificationObj);
                    }
                }
            } else {
                Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
                // customerName is used only in MSP mode. Otherwise the default customer is always
                // used.
                if (CustomerInfoUtil.getInstance().isMSP() && customerName != null) {
                    customerId = CustomerInfoUtil.getInstance().getCustomerId(customerName);
                }
                customers = new Long[1];
                customers[0] = customerId;
                Criteria customerCriteria = new Criteria(new Column("InvSWNotificationInfo", "CUSTOMER_ID"), customerId, 0);
                DataObject swNotificationObj = SyMUtil.getPersistence().get("InvSWNotificationInfo", customerCriteria);
                Row swNotificationRow = getSWNotificationRow(maxCount, timeLimit, enableNotification, customerId);
                if (swNotificationObj != null && !swNotificationObj.isEmpty()) {
                    // Assumes at most one row per customer and updates the first one.
                    Row swNotifyRow = swNotificationObj.getRow("InvSWNotificationInfo");
                    swNotifyRow.setAll(swNotificationRow.getValues());
                    swNotificationObj.updateRow(swNotifyRow);
                } else {
                    swNotificationObj.addRow(swNotificationRow);
                }
                SyMUtil.getPersistence().update(swNotificationObj);
            }
        } catch (DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException occurred : ", e);
        } catch (SyMException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "SyMException occurred : ", e);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception occurred : ", e);
        }
        return customers;
    }
}
