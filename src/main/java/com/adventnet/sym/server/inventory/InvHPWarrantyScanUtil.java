/*
 * Selects HP computers from the inventory tables whose warranty data is due for a refresh, and
 * submits up to 2500 serial and product numbers as a job to HP's product warranty web API. It
 * later fetches the job results and writes expiry dates and status back to the database.
 * executeWarrantyScan builds the list with getHPMachinesDetails, posts it through
 * submitWarrantyJobToHP, and passes the returned job id and estimate to a periodic
 * result-processing scheduler. getStatusOfPreviousJob and processCompletedJob then poll and
 * consume that job. State is shared through inventory parameters kept by InvDBUtil (token and its
 * time, API key and secret, job id, job start time) and through static fields of one lazily
 * created instance. The submit, status and results calls each get a bearer token from getAuthToken
 * first, and a 429 reply on a status or results request switches to another stored API key.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.SyMLogger;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so callers reach this class only through getInstance. The API
 * credentials, customer id and failed-machine counter therefore live in static or singleton fields
 * that every caller shares.
 */
public class InvHPWarrantyScanUtil {

    /**
     * Log records from every method go to the shared InventoryLog logger, tagged with the
     * sourceClass text below rather than this class's own name.
     */
    private static Logger logger = Logger.getLogger("InventoryLog");
    private static String sourceClass = "InvWarrantyScanUtil";
    /**
     * Cached copies of the HP API credentials. Null means not yet loaded, so getApiKey and
     * getApiSecret fall back to the stored inventory parameters, and loadNewApiKey overwrites both
     * when it switches keys.
     */
    private static String apiKey = null;
    private static String apiSecret = null;
    private static InvHPWarrantyScanUtil invHPWarrantyScanUtil = null;
    /**
     * Used as the owning customer when scheduleHPWarrantyPostTask creates the daily schedule, and
     * included in the scheduling log lines.
     */
    public static Long customerID = null;
    public static Long technicianID = null;

    /**
     * Returns the counter that populateWarrantyInfoToDB logs and then sets back to zero at the end
     * of each batch.
     */
    public Long getFailedMachines() {
        return failedMachines;
    }

    public void setFailedMachines(Long failedMachines) {
        this.failedMachines = failedMachines;
    }

    /**
     * The counter lives on the singleton, so every caller sees the same value;
     * populateWarrantyInfoToDB includes it in its date-parse log line before resetting it.
     */
    public Long failedMachines = 0L;

    private InvHPWarrantyScanUtil() {

    }

    /**
     * Creates the single instance on first use and returns that same object on later calls.
     */
    public static InvHPWarrantyScanUtil getInstance() {
        if (invHPWarrantyScanUtil == null) {
            invHPWarrantyScanUtil = new InvHPWarrantyScanUtil();
        }
        return invHPWarrantyScanUtil;
    }

    /*
     * Returns the stored auth token, fetching a new one from hp when none is stored or it is older than an hour
     */
    public String getAuthToken(Properties proxyProps) {
        // A missing HP_AUTH_TOKEN_TIME also counts as stale, so a stored token is refetched when
        // its time is unknown. On success, getAuthTokenFromHP rewrites both parameters.
        String authToken = InvDBUtil.getInstance().getInvParameter("HP_AUTH_TOKEN");
        if (authToken == null) {
            authToken = getAuthTokenFromHP(proxyProps);
        } else {
            String lastTokenCollectedTime = InvDBUtil.getInstance().getInvParameter("HP_AUTH_TOKEN_TIME");
            if (null == lastTokenCollectedTime) {
                authToken = getAuthTokenFromHP(proxyProps);
            } else {
                // HP_AUTH_TOKEN_TIME holds epoch milliseconds as text, so a non-numeric value
                // makes parseLong throw NumberFormatException out of this method.
                Long timeInMillis = Long.parseLong(lastTokenCollectedTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(System.currentTimeMillis()));
                // Moves the calendar back one hour. Calendar is lenient by default, so at hour 0
                // the value -1 rolls into the previous half-day. Example: now 10:30 gives a cutoff
                // of 09:30, so a token stored at 09:00 is refetched and one stored at 10:00 is
                // reused.
                calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR) - 1);
                if (timeInMillis < calendar.getTimeInMillis()) {
                    authToken = getAuthTokenFromHP(proxyProps);
                }
            }
        }
        return authToken;
    }

    /**
     * Replaces the shared cached key; loadNewApiKey calls this with the key it selects.
     */
    public void setApiKey(String apiKey) {
        InvHPWarrantyScanUtil.apiKey = apiKey;
    }

    public void setApiSecret(String apiSecret) {
        InvHPWarrantyScanUtil.apiSecret = apiSecret;
    }

    public String getApiKey() {
        // On first use the key is read from HP_WARRANTY_API_KEY. loadNewApiKey then resets
        // day-expired keys and may pick another key, and the parameter is read again so the cached
        // value matches what loadNewApiKey stored. If loadNewApiKey throws, the first value read
        // is kept.
        if (apiKey == null) {
            apiKey = InvDBUtil.getInstance().getInvParameter("HP_WARRANTY_API_KEY");
            try {
                loadNewApiKey();
                apiKey = InvDBUtil.getInstance().getInvParameter("HP_WARRANTY_API_KEY");
            } catch (DataAccessException e) {
                SyMLogger.error(logger, sourceClass, "getApiKey", "Exception while loading api key", e);
            }
        }
        return apiKey;
    }

    public String getApiSecret() {
        // Unlike getApiKey, this only reads HP_WARRANTY_API_SECRET and does not call
        // loadNewApiKey. A secret already set by loadNewApiKey is returned unchanged.
        if (apiSecret == null) {
            apiSecret = InvDBUtil.getInstance().getInvParameter("HP_WARRANTY_API_SECRET");
        }
        return apiSecret;
    }

    /*
     * Criteria for hp machines whose warranty is not updated manually
     */
    private Criteria getHPBaseCriteria() {
        // Matches manufacturer names containing HP or HEWLETT in any letter case, using * as the
        // LIKE wildcard with the case-sensitivity flag off. For example, "Hewlett-Packard" and
        // "hp" both match.
        Criteria baseCriteria = new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"), "*HP*", QueryConstants.LIKE, false).or(
            new Criteria(Column.getColumn("InvManufacturer", "MANUFACTURER_NAME"), "*HEWLETT*", QueryConstants.LIKE, false)
            );
        // The null alternatives are needed because InvWarrantyInfo and InvComputerExtn are
        // left-joined in getBaseHPQuery, so a computer with no row there has null columns and
        // would otherwise be dropped. LAST_UPDATE_TYPE 1 excludes a machine, while
        // populateWarrantyInfoToDB writes 0, which keeps the machines it updates eligible.
        baseCriteria = baseCriteria.and(
            new Criteria(Column.getColumn("InvWarrantyInfo", "LAST_UPDATE_TYPE"), 1, QueryConstants.NOT_EQUAL).or(
                new Criteria(Column.getColumn("InvWarrantyInfo", "LAST_UPDATE_TYPE"), null, QueryConstants.EQUAL)
                )
            );

        // Only expiry dates whose update type is 0 or absent are picked. populateWarrantyInfoToDB
        // creates InvComputerExtn rows with type 0, so those rows stay in scope for later scans.
        baseCriteria = baseCriteria.and(
            new Criteria(Column.getColumn("InvComputerExtn", "EXPIRY_DATE_UPDATE_TYPE"), 0, QueryConstants.EQUAL).or(
                new Criteria(Column.getColumn("InvComputerExtn", "EXPIRY_DATE_UPDATE_TYPE"), null, QueryConstants.EQUAL)
                )
            );
        return baseCriteria;
    }

    /**
     * Builds the select reused by every pass of getHPMachinesDetails. The left joins keep
     * computers that have no extension or warranty row, while the inner join on InvManufacturer
     * drops computers without a matching manufacturer row. The criteria are set later by the
     * caller; the selected columns include those executeQueryAndGetMachineDetails reads.
     */
    private SelectQuery getBaseHPQuery() {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvComputer"));
        selectQuery.addJoin(new Join("InvComputer", "InvComputerExtn", new String[] {"COMPUTER_ID"}, new String[] {"COMPUTER_ID"}, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("InvComputer", "InvWarrantyInfo", new String[] {"COMPUTER_ID"}, new String[] {"RESOURCE_ID"}, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("InvComputer", "InvManufacturer", new String[] {"MANUFACTURER_ID"}, new String[] {"MANUFACTURER_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("InvComputer", "COMPUTER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvComputer", "SERVICETAG"));
        selectQuery.addSelectColumn(Column.getColumn("InvComputerExtn", "COMPUTER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvComputerExtn", "PRODUCT_NUMBER"));
        selectQuery.addSelectColumn(Column.getColumn("InvComputerExtn", "WARRANTY_EXPIRY_DATE"));
        selectQuery.addSelectColumn(Column.getColumn("InvWarrantyInfo", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvWarrantyInfo", "WARRANTY_LAST_UPDATED"));
        return selectQuery;
    }

    /*
     * Collects hp machines to be scanned, grouped by warranty expiry range
     */
    public JSONArray getHPMachinesDetails() throws QueryConstructionException {
        final String sourceMethod = "getHPMachinesDetails";
        JSONArray machineDetails = new JSONArray();
        InvWarrantyScanUtil invWarrantyScanUtil = new InvWarrantyScanUtil();
        // setPredefinedDates must run before any range criteria are built, because
        // constructExpiryDateAndLastUpdatedCriteria reads that object's dateBeforeTwoMonths,
        // dateAfterOneMonth, dateAfterSixMonths and dateAfterOneYear calendars.
        invWarrantyScanUtil.setPredefinedDates();

        // One Calendar is reused by every pass. Each case that applies a last-updated filter
        // resets it to the current time before shifting it back.
        Calendar lastUpdateDate = Calendar.getInstance();

        // The same query object is reused and its criteria are replaced before each pass, so the
        // passes run in a fixed order and earlier ones fill the 2500-machine budget first.
        SelectQuery selectQuery = getBaseHPQuery();

        Criteria baseCriteria = getHPBaseCriteria();

        // First pass: machines with no known expiry date (0 or null), with no last-updated
        // condition.
        Criteria expiryDateCriteria = new Criteria(Column.getColumn("InvComputerExtn", "WARRANTY_EXPIRY_DATE"), 0, QueryConstants.EQUAL).or(
            new Criteria(Column.getColumn("InvComputerExtn", "WARRANTY_EXPIRY_DATE"), null, QueryConstants.EQUAL));
        selectQuery.setCriteria(baseCriteria.and(expiryDateCriteria));
        SyMLogger.info(logger, sourceClass, sourceMethod, "sql query " + RelationalAPI.getInstance().getSelectSQL(selectQuery));
        // Each pass appends to machineDetails. Once it holds 2500 entries, later passes return
        // without querying.
        machineDetails = executeQueryAndGetMachineDetails(selectQuery, machineDetails);

        // Second pass: expiry dates after dateBeforeTwoMonths and before now, with no last-updated
        // filter. Recently expired machines are therefore sent on every scan while the budget
        // lasts.
        selectQuery.setCriteria(baseCriteria.and(constructExpiryDateAndLastUpdatedCriteria("WARRANTY_EXPIRED_LESS_THAN_SIXTY_DAYS",lastUpdateDate,invWarrantyScanUtil)));
        SyMLogger.info(logger, sourceClass, sourceMethod, "sql query " + RelationalAPI.getInstance().getSelectSQL(selectQuery));
        machineDetails = executeQueryAndGetMachineDetails(selectQuery, machineDetails);

        // After the unknown-date pass, the passes move from the nearest expiry outward. When the
        // cap is hit, it is the machines with the longest-dated warranties that are left out of
        // this job.
        selectQuery.setCriteria(baseCriteria.and(constructExpiryDateAndLastUpdatedCriteria("WARRANTY_EXP_LESS_THAN_ONE_MONTH",lastUpdateDate,invWarrantyScanUtil)));
        SyMLogger.info(logger, sourceClass, sourceMethod, "sql query " + RelationalAPI.getInstance().getSelectSQL(selectQuery));
        machineDetails = executeQueryAndGetMachineDetails(selectQuery, machineDetails);

        // The remaining passes also require WARRANTY_LAST_UPDATED to be older than a configured
        // age, so machines checked recently are skipped until that age has passed.
        selectQuery.setCriteria(baseCriteria.and(constructExpiryDateAndLastUpdatedCriteria("WARRANTY_EXP_BETWEEN_ONE_TO_SIX_MONTHS",lastUpdateDate,invWarrantyScanUtil)));
        SyMLogger.info(logger, sourceClass, sourceMethod, "sql query " + RelationalAPI.getInstance().getSelectSQL(selectQuery));
        machineDetails = executeQueryAndGetMachineDetails(selectQuery, machineDetails);

        selectQuery.setCriteria(baseCriteria.and(constructExpiryDateAndLastUpdatedCriteria("WARRANTY_EXP_BETWEEN_SIX_MONTHS_ONE_YEAR",lastUpdateDate,invWarrantyScanUtil)));
        SyMLogger.info(logger, sourceClass, sourceMethod, "sql query " + RelationalAPI.getInstance().getSelectSQL(selectQuery));
        machineDetails = executeQueryAndGetMachineDetails(selectQuery, machineDetails);

        selectQuery.setCriteria(baseCriteria.and(constructExpiryDateAndLastUpdatedCriteria("WARRANTY_EXP_GREATER_THAN_ONE_YEAR",lastUpdateDate,invWarrantyScanUtil)));
        SyMLogger.info(logger, sourceClass, sourceMethod, "sql query " + RelationalAPI.getInstance().getSelectSQL(selectQuery));
        machineDetails = executeQueryAndGetMachineDetails(selectQuery, machineDetails);

        return machineDetails;
    }

    /**
     * Returns the criteria for one named expiry bucket, or null for an unknown name. All
     * boundaries use strict comparisons, so an expiry exactly equal to a boundary falls into no
     * bucket. Where a last-updated filter applies, lastUpdateDate is moved back by the value
     * InvDBUtil.getParamValue returns for that bucket name.
     */
    private Criteria constructExpiryDateAndLastUpdatedCriteria(String warrantyExpiry,Calendar lastUpdateDate,InvWarrantyScanUtil invWarrantyScanUtil){
       switch(warrantyExpiry){
           case "WARRANTY_EXPIRED_LESS_THAN_SIXTY_DAYS":
               lastUpdateDate.setTimeInMillis(System.currentTimeMillis());
               lastUpdateDate.set(Calendar.DATE, lastUpdateDate.get(Calendar.DATE) - InvDBUtil.getParamValue("WARRANTY_EXPIRED_LESS_THAN_SIXTY_DAYS"));
               Criteria expiryDateCriteria = new Criteria(Column.getColumn("InvComputerExtn","WARRANTY_EXPIRY_DATE"),invWarrantyScanUtil.dateBeforeTwoMonths.getTimeInMillis(),QueryConstants.GREATER_THAN)
                   .and(new Criteria(Column.getColumn("InvComputerExtn","WARRANTY_EXPIRY_DATE"),System.currentTimeMillis(),QueryConstants.LESS_THAN));
                return expiryDateCriteria;
           case "WARRANTY_EXP_LESS_THAN_ONE_MONTH":
                // Matches expiry dates after now and before dateAfterOneMonth, with no
                // last-updated filter, so these machines are sent on every scan while within
                // budget.
                return new Criteria(Column.getColumn("InvComputerExtn","WARRANTY_EXPIRY_DATE"),invWarrantyScanUtil.dateAfterOneMonth.getTimeInMillis(), QueryConstants.LESS_THAN)
                        .and(new Criteria(Column.getColumn("InvComputerExtn", "WARRANTY_EXPIRY_DATE"), 0, QueryConstants.NOT_EQUAL))
                        .and(new Criteria(Column.getColumn("InvComputerExtn", "WARRANTY_EXPIRY_DATE"), System.currentTimeMillis(), QueryConstants.GREATER_THAN));
           case "WARRANTY_EXP_BETWEEN_ONE_TO_SIX_MONTHS":
               lastUpdateDate.setTimeInMillis(System.currentTimeMillis());
               // Example: if getParamValue returns 15, the cutoff is 15 days before now. A machine
               // whose warranty ends in three months is then picked only if its
               // WARRANTY_LAST_UPDATED is older than that cutoff.
               lastUpdateDate.set(Calendar.DATE, lastUpdateDate.get(Calendar.DATE) - InvDBUtil.getParamValue("WARRANTY_EXP_BETWEEN_ONE_TO_SIX_MONTHS"));
               expiryDateCriteria = new Criteria(Column.getColumn("InvComputerExtn","WARRANTY_EXPIRY_DATE"), invWarrantyScanUtil.dateAfterSixMonths.getTimeInMillis(), QueryConstants.LESS_THAN)
                    .and(new Criteria(Column.getColumn("InvComputerExtn","WARRANTY_EXPIRY_DATE"), invWarrantyScanUtil.dateAfterOneMonth.getTimeInMillis(), QueryConstants.GREATER_THAN))
                    .and(new Criteria(Column.getColumn("InvWarrantyInfo","WARRANTY_LAST_UPDATED"), lastUpdateDate.getTimeInMillis(), QueryConstants.LESS_THAN));
               return expiryDateCriteria;
           case "WARRANTY_EXP_BETWEEN_SIX_MONTHS_ONE_YEAR":
               lastUpdateDate.setTimeInMillis(System.currentTimeMillis());
               lastUpdateDate.set(Calendar.DATE, lastUpdateDate.get(Calendar.DATE) - InvDBUtil.getParamValue("WARRANTY_EXP_BETWEEN_SIX_MONTHS_ONE_YEAR"));
               expiryDateCriteria = new Criteria(Column.getColumn("InvComputerExtn","WARRANTY_EXPIRY_DATE"), invWarrantyScanUtil.dateAfterOneYear.getTimeInMillis(), QueryConstants.LESS_THAN)
                    .and(new Criteria(Column.getColumn("InvComputerExtn","WARRANTY_EXPIRY_DATE"), invWarrantyScanUtil.dateAfterSixMonths.getTimeInMillis(), QueryConstants.GREATER_THAN))
                    .and(new Criteria(Column.getColumn("InvWarrantyInfo","WARRANTY_LAST_UPDATED"), lastUpdateDate.getTimeInMillis(), QueryConstants.LESS_THAN));
               return expiryDateCriteria;
           case "WARRANTY_EXP_GREATER_THAN_ONE_YEAR":
               lastUpdateDate.setTimeInMillis(System.currentTimeMillis());
               // This bucket counts its configured age in months, not days: a value of 3 on the
               // 15th of June gives a cutoff of the 15th of March. Calendar leniency lets the
               // month go below January, rolling into the previous year.
               lastUpdateDate.set(Calendar.MONTH, lastUpdateDate.get(Calendar.MONTH) - InvDBUtil.getParamValue("WARRANTY_EXP_GREATER_THAN_ONE_YEAR"));
               expiryDateCriteria = new Criteria(Column.getColumn("InvComputerExtn","WARRANTY_EXPIRY_DATE"), invWarrantyScanUtil.dateAfterOneYear.getTimeInMillis(), QueryConstants.GREATER_THAN)
                    .and(new Criteria(Column.getColumn("InvWarrantyInfo","WARRANTY_LAST_UPDATED"), lastUpdateDate.getTimeInMillis(), QueryConstants.LESS_THAN));
               return expiryDateCriteria;
       }
       return null;
    }

    /*
     * Parses the warranty results; nothing is saved yet
     */
    public void saveHPMachinesWarrantyInfo(final String warrantyResults) {
        final String sourceMethod = "saveHPMachinesWarrantyInfo";

        JSONArray wararntyDetails = new JSONArray();

        try {
            // A malformed string is logged here and not rethrown, so callers see no exception.
            wararntyDetails = new JSONArray(warrantyResults);
        } catch (final JSONException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod,
                "Exception occured while updating warranty information to database ", e);
        }

    }

    /*
     * Runs the query and appends the machines to the given array, up to 2500 machines in total
     */
    private JSONArray executeQueryAndGetMachineDetails(SelectQuery selectQuery, JSONArray machineDetails) {
        final String sourceMethod = "executeQueryAndGetMachineDetails";
        // The cap applies across all passes: entries already in the array passed in count toward
        // 2500.
        int existingDetailsLen = machineDetails.length();
        if (existingDetailsLen >= 2500) {
            return machineDetails;
        }

        try {

            DataObject dataObject = DataAccess.get(selectQuery);

            // dataSetSize counts every InvComputer row of this pass, before rows without a
            // SERVICETAG are skipped in the loop.
            int  dataSetSize = dataObject.size("InvComputer");
            if((existingDetailsLen + dataSetSize) > 2500) {
                // Algebraically this equals 2500 - existingDetailsLen, the room left under the
                // cap. Example: 2300 machines already collected and 400 rows found gives 400 -
                // 2300 - (400 - 2500) = 200, so the query is rerun with Range(0, 200).
                int limit = dataSetSize - existingDetailsLen - (dataSetSize - 2500);
                selectQuery.setRange(new Range(0, limit));
                dataObject = DataAccess.get(selectQuery);
                // Resets the range on the shared query object, so the next pass is not held to
                // this pass's smaller limit.
                selectQuery.setRange(new Range(0, 2500));
            }
            Iterator<Row> iterator = dataObject.getRows("InvComputer");
            while (iterator.hasNext()) {
                Row computerRow = iterator.next();
                JSONObject jsonObject = new JSONObject();
                // A row whose SERVICETAG is null is skipped.
                if (computerRow.get("SERVICETAG") == null) {
                    continue;
                }
                jsonObject.put("sn", computerRow.get("SERVICETAG").toString());
                // Looks up this computer's extension row among the joined rows in the same
                // DataObject. Because of the left join it can be absent, and then an empty product
                // number is sent.
                Row computerExtnRow = dataObject.getRow("InvComputerExtn", new Criteria(Column.getColumn("InvComputerExtn", "COMPUTER_ID"), computerRow.get("COMPUTER_ID"), QueryConstants.EQUAL));
                if(computerExtnRow != null) {
                    String productNumber = String.valueOf(computerExtnRow.get("PRODUCT_NUMBER"));
                    // Everything from the first # onward is dropped from the product number; for
                    // example, "ABC12UT#ABA" becomes "ABC12UT".
                    if(productNumber.contains("#")){
                        productNumber =  productNumber.substring(0,productNumber.indexOf("#"));
                    }
                    jsonObject.put("pn", productNumber);
                }else{
                    jsonObject.put("pn", "");
                }
                // Each entry has the shape {"sn": serial, "pn": product}, which
                // submitWarrantyJobToHP posts as the job body.
                machineDetails.put(jsonObject);
            }

        } catch (JSONException | DataAccessException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod,
                "Exception occured while getting hp machines details from database ", e);
        }
        return machineDetails;

    }
    /*
     * Method which executes the warranty scnning query and gets the machine details and schedules the task
     *
     */
    public void executeWarrantyScan(Hashtable hashClients, Properties proxyProps) throws Exception {
        final String sourceMethod = "executeWarrantyScan";

        // Machines are collected only when hashClients is empty. With a non-empty table, clients
        // stays empty and the else branch disables the result scheduler.
        JSONArray clients = new JSONArray();
        if (hashClients.size() == 0) {
            clients = getHPMachinesDetails();
        }
        if (clients.length() > 0) {

            // When the limit is hit, machines may still be left in the db, so the scan is marked to be continued
            SyMLogger.info(logger, sourceClass, sourceMethod, "Going to create warranty job for " + clients.length() + " machines");
            String warrantytoBeContinued = "false";
            if(clients.length() == 2500) {
                warrantytoBeContinued = "true";
            }
            // The continue flag is stored before the job is submitted, so it is written even if
            // the submission then fails.
            InvDBUtil.getInstance().updateInvParameter("HP_WARRANTY_MACHINES_LEFT_IN_DB", warrantytoBeContinued);
            // submitWarrantyJobToHP returns "" on an I/O failure. scheduleResultProcessingJob then
            // fails with JSONException when it parses that empty body, and the exception
            // propagates to the caller.
            String jobStatus = submitWarrantyJobToHP(clients,proxyProps);
            SyMLogger.info(logger, sourceClass, sourceMethod, "Successfully submitted warranty job to hp. returned response is " + jobStatus);
            scheduleResultProcessingJob(jobStatus);
        }else{
            // With no machines to submit, the result-processing scheduler is disabled by name.
            disableResultProcessingScheduler();
        }
    }

    public void disableResultProcessingScheduler(){
        // Uses the same schedule name that scheduleHPWarrantyResultProcessingTask enables and
        // reconfigures.
        ApiFactoryProvider.getSchedulerAPI().setSchedulerState(false,"InvHPWarrantyResultProcessingScheduler");
        SyMLogger.info(logger, sourceClass, "disableResultProcessingScheduler", "Scheduler disabled successfully");
    }
    /*
     * Method which schedule a task which runs inbetween estimatedTime returned by the api
     *
     */
    private void scheduleResultProcessingJob(String jobStatus) throws JSONException {

        // jobStatus is the raw body returned by the job submission. jobId is stored for later
        // status and result calls, and estimatedTime is in seconds, defaulting to 60 when absent.
        JSONObject jobStatusJSON = new JSONObject(jobStatus);

        String jobID = jobStatusJSON.optString("jobId");

        int estimatedTimeInSecs = jobStatusJSON.optInt("estimatedTime", 60);

        // Integer division: 18000 s gives 5 hours, and 3599 s gives 0.
        int numberOfHours = estimatedTimeInSecs / 3600;

        // For long estimates the schedule period becomes shorter than the estimate. 5 to 9 hours
        // are halved (5 -> 2, 9 -> 4), 10 or more are quartered (12 -> 3, 40 -> 10), and 1 to 4
        // hours are used as is.
        if(numberOfHours > 4){
            numberOfHours =  numberOfHours < 10 ? numberOfHours / 2 : numberOfHours / 4;
        }

        // A period under one hour is expressed in minutes; numberOfHours is then reused below to
        // hold the minute count.
        String unitOfTime = numberOfHours < 1 ? "minutes" : "hours";

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        // The first run is placed numberOfHours ahead. For estimates under an hour this adds 0,
        // and the seconds step below adds the whole estimate instead.
        calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR) + numberOfHours);
        if(estimatedTimeInSecs < 3600){
            // Example: 1800 s starts the schedule 30 minutes from now with a 30-minute period. 30
            // s starts it 30 seconds from now with a 1-minute period, because 30/60 is 0 and the
            // floor is 1.
            calendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND) + estimatedTimeInSecs);
            numberOfHours = (estimatedTimeInSecs/60) < 1 ? 1 : (estimatedTimeInSecs/60);
        }

        // HP_JOB_ID is what isPreviousJobPending checks and what the status and results URLs are
        // built from.
        InvDBUtil.getInstance().updateInvParameter("HP_JOB_ID", jobID);
        InvDBUtil.getInstance().updateInvParameter("HP_JOB_ESTIMATED_TIME",Integer.toString(estimatedTimeInSecs));

        // For estimates from 3600 to 17999 s, the start offset and the period are both 1 to 4
        // hours; for example, 7200 s gives a start two hours from now and a two-hour period.
        scheduleHPWarrantyResultProcessingTask(calendar,unitOfTime,numberOfHours);
    }
    /*
     * Schedules the daily hp warranty scan task at the given time
     */
    public void scheduleHPWarrantyPostTask(Calendar calendar) throws JSONException {
        String sourceMethod = "";

        InvScanTaskScheduler invScanTaskScheduler = new InvScanTaskScheduler();

        // The time part of dailyTime comes from the 24-hour, minute and second fields of the given
        // calendar.
        String hh = invScanTaskScheduler.getNumber(calendar.get(Calendar.HOUR_OF_DAY));
        String mm = invScanTaskScheduler.getNumber(calendar.get(Calendar.MINUTE));
        String seconds = invScanTaskScheduler.getNumber(calendar.get(Calendar.SECOND));
        String time = hh + ":" + mm + ":" + seconds;
        logger.log(Level.FINE, "Time for hp warranty task " + time);

        // Looks up an existing task row of type 96 with this template name so its id can be passed
        // to createScheduleFromJson. The id is null when no row exists or the lookup fails.
        Long taskID = getTaskID("InvHpWarrantyScanTemplate");

        JSONObject schedulerJson = new JSONObject();

        // dailyTime is the calendar's date formatted as MM/dd/yyyy, then a comma, a space and the
        // hh:mm:ss time built above.
        schedulerJson.put("dailyTime", DateTimeUtil.longdateToString(calendar.getTimeInMillis(), "MM/dd/yyyy") + ", " + time);
        schedulerJson.put("isOnceScheduleReq", "false");
        schedulerJson.put("scheduleType", "Daily");
        schedulerJson.put("dailyIntervalType", "everyDay");

        // Type "96" is the same task type that getTaskID filters on. The returned id replaces the
        // looked-up one and is only logged here.
        taskID = ApiFactoryProvider.getSchedulerAPI().createScheduleFromJson(schedulerJson, "96", "InvHpWarrantyScanTemplate", "InvHPWarrantyScanTaskScheduler", "DesktopCentral", "InvHpWarrantyScanTemplate" ,"com.adventnet.sym.server.inventory.InvHPWarrantyScanTaskScheduler", null, null, "admin", customerID,taskID);

        SyMLogger.info(logger, sourceClass, sourceMethod, "Successfully added InvHPWarrantyScanTask at time " + time + " with operationType InvWarrantyScanTask and task_id " + taskID  +" , customerID " + customerID);

    }
    /*
     * Enables the result processing scheduler and sets its start time and period
     */
    public void scheduleHPWarrantyResultProcessingTask(Calendar calendar,String unitOfTime,Integer timePeriod) {
        String sourceMethod = "";

        // The scheduler is enabled before its start time and period are updated. START_DATE is
        // taken from the full calendar, so its seconds are kept even though the logged time shows
        // 00.
        ApiFactoryProvider.getSchedulerAPI().setSchedulerState(true,"InvHPWarrantyResultProcessingScheduler");

        InvScanTaskScheduler invScanTaskScheduler = new InvScanTaskScheduler();
        String hh = invScanTaskScheduler.getNumber(calendar.get(Calendar.HOUR_OF_DAY));
        String mm = invScanTaskScheduler.getNumber(calendar.get(Calendar.MINUTE));
        String seconds = "00";
        String time = hh + ":" + mm + ":" + seconds;

        Timestamp timestamp = new Timestamp(calendar.getTimeInMillis());

        HashMap props = new HashMap();
        props.put("SCHEDULE_NAME", "InvHPWarrantyResultProcessingScheduler");
        // timePeriod is read in the unit given by unitOfTime, as computed by
        // scheduleResultProcessingJob: hours, or minutes for estimates under an hour.
        props.put("TIME_PERIOD", timePeriod);
        props.put("UNIT_OF_TIME", unitOfTime);
        props.put("START_DATE", timestamp);
        ApiFactoryProvider.getSchedulerAPI().updatePeriodicSchedule(props);

        SyMLogger.info(logger, sourceClass, sourceMethod, "Successfully added InvHpWarrantyResultProcessingTask at time " + time + " with operationType InvHpWarrantyResultProcessingTask and " + " , customerID " + customerID);

    }

    private static Long getTaskID(String taskName) {
        Long taskID = null;
        try {
            SelectQuery sq = new SelectQueryImpl(Table.getTable("TaskDetails"));
            // Matches task rows of type 96 whose name equals taskName with the case-sensitivity
            // flag off. Rows are sorted by TASK_ID descending before the TASK_ID of the first
            // TaskDetails row is read. Any exception is logged as a warning and gives null, the
            // same as finding no row.
            Criteria criteria = new Criteria(Column.getColumn("TaskDetails", "TYPE"), 96, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("TaskDetails", "TASKNAME"), taskName, QueryConstants.EQUAL, false));
            sq.setCriteria(criteria);
            sq.addSelectColumn(Column.getColumn("TaskDetails", "*"));
            sq.addSortColumn(new SortColumn("TaskDetails", "TASK_ID", false));

            logger.log(Level.FINE, "getTaskIDForTechnician query : " + RelationalAPI.getInstance().getSelectSQL(sq));
            DataObject dataObject = SyMUtil.getPersistence().get(sq);

            if (dataObject != null && !dataObject.isEmpty()) {
                taskID = (Long) dataObject.getRow("TaskDetails").get("TASK_ID");
            }
            return taskID;
        } catch (DataAccessException e) {
            logger.log(Level.WARNING, "Exception while getting task id for technician : " + e);
            return null;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting task id for technician : " + e);
            return null;
        }
    }

    /*
     * Getting hp api auth token
     *
     */
    public String getAuthTokenFromHP(Properties proxyProps) {
        final String sourceMethod = "getAuthTokenFromHP";

        URL url = null;
        HttpsURLConnection connection = null;
        DataOutputStream dos = null;
        String authToken = "";

        try {

            // Requests a client-credentials token for the warranty scope, sending the current key
            // and secret as a form-encoded body.
            url = new URL("https://css.api.hp.com/oauth/v1/token");
            connection = (HttpsURLConnection) InvWarrantyScanUtil.prepareConnection(proxyProps, url);

            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // getApiKey may call loadNewApiKey on first use, which deletes the stored token and
            // its time. Both are written again below once the response arrives.
            String content = "apiKey=" + getApiKey() + "&apiSecret=" + getApiSecret() + "&grantType=client_credentials&scope=warranty";
            // DataOutputStream.writeBytes writes one byte per char, so the char count here equals
            // the number of bytes sent.
            connection.addRequestProperty("Content-Length", String.valueOf(content.length()));
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setReadTimeout(60000);
            dos = new DataOutputStream(connection.getOutputStream());
            dos.writeBytes(content);
            dos.flush();

            StringBuilder stringBuilder = new StringBuilder();

            // getInputStream throws IOException on an HTTP error status. That is caught below, the
            // stored token is left unchanged, and "" is returned.
            BufferedReader bufferedReader =  new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            // The fetch time is recorded once the body has been read and before it is parsed;
            // getAuthToken measures the one-hour age from this value.
            InvDBUtil.getInstance().updateInvParameter("HP_AUTH_TOKEN_TIME",System.currentTimeMillis()+ "");

            JSONObject jsonObject = new JSONObject(stringBuilder.toString());

            // A reply without access_token stores and returns "".
            authToken = jsonObject.optString("access_token","");
            InvDBUtil.getInstance().updateInvParameter("HP_AUTH_TOKEN",authToken);
        } catch (final MalformedURLException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod,
                "MalformedURLException while getting auth token from hp developer portal", e);
        } catch (final IOException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod,
                "IOException while getting auth token from hp developer portal", e);
        } catch (JSONException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod,
                "JSONException while getting auth token from hp developer portal", e);
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (final IOException e) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while closing data output stream", e);
            }
        }

        return authToken;
    }
    /*
     * Submits the machines to hp as a warranty job and returns the response
     */
    private String submitWarrantyJobToHP(JSONArray clients,Properties proxyProps) {
        final String sourceMethod = "submitWarrantyJobToHP";

        OutputStreamWriter wr = null;
        BufferedReader rd = null;
        final StringBuilder sb = new StringBuilder();
        String line = null;
        BufferedReader reader = null;
        URL serverAddress = null;
        HttpsURLConnection connection = null;
        DataOutputStream dos = null;

        try {
            // The token is obtained from getAuthToken, cached or fresh, before the connection is
            // opened.
            String authToken = getAuthToken(proxyProps);

            serverAddress = new URL("https://css.api.hp.com/productWarranty/v1/jobs");

            connection = (HttpsURLConnection) InvWarrantyScanUtil.prepareConnection(proxyProps, serverAddress);

            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + authToken);
            connection.setRequestMethod("POST");
            connection.addRequestProperty("Content-Length", String.valueOf(clients.length()));
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setReadTimeout(60000);
            dos = new DataOutputStream(connection.getOutputStream());
            // The body is the JSON array built by getHPMachinesDetails, each element holding sn
            // and pn.
            dos.writeBytes(clients.toString());
            dos.flush();


            // getResponseCode sends the request and reads the status line, so the status is
            // recorded for "hp" before the body is read. The later connect call has no effect on
            // an HttpURLConnection that is already connected.
            InvWarrantyScanUtil.updateResponseCode(connection.getResponseCode(), "hp");

            connection.connect();

            // Unlike getResponseFromHP, this reply is read as plain text without GZIP decoding.
            // The joined lines are returned to executeWarrantyScan for scheduleResultProcessingJob
            // to parse.
            rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }

        } catch (final IOException e) {
            // An HTTP error status makes getInputStream throw. The failure is logged and whatever
            // was read so far, usually "", is returned.
            SyMLogger.error(logger, sourceClass, sourceMethod, "IOException : ", e);
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (dos != null) {
                    dos.close();
                }
            } catch (final Exception e) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ", e);
            }
        }
        return sb.toString();
    }
    /*
     * Sends a GET request to the given hp endpoint; on HTTP 429 the key is marked expired and the request is retried with a new key
     */
    private String getResponseFromHP(String endpointURL,Properties proxyProps) {
        final String sourceMethod = "getResponseFromHP";

        OutputStreamWriter wr = null;
        BufferedReader rd = null;
        final StringBuilder sb = new StringBuilder();
        String line = null;
        BufferedReader reader = null;
        URL serverAddress = null;
        HttpsURLConnection connection = null;
        DataOutputStream dos = null;
        String responseFromHP;

        try {
            // Each call, including each retry, asks getAuthToken for a token. After a key switch
            // the retry finds no stored token and fetches one with the new key.
            String authToken = getAuthToken(proxyProps);

            serverAddress = new URL(endpointURL);

            connection = (HttpsURLConnection) InvWarrantyScanUtil.prepareConnection(proxyProps, serverAddress);

            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + authToken);
            connection.setRequestMethod("GET");
            connection.setDoOutput(true);
            connection.setReadTimeout(60000);
            // Reading the status first lets a 429 reply be handled before any body is read.
            int responsecode = connection.getResponseCode();
            // On HTTP 429 (too many requests), the current key is flagged as expired for the day
            // and another usable key is loaded. The request is then retried recursively with that
            // key, and "" is returned when no usable key is left.
            if(responsecode == 429){
                markKeyAsExpired();
                boolean isKeyLoaded = loadNewApiKey();
                if(isKeyLoaded){
                    responseFromHP = getResponseFromHP(endpointURL,proxyProps);
                    return responseFromHP;
                }else{
                    SyMLogger.info(logger, sourceClass, sourceMethod, "problem in loading key : ");
                    return "";
                }
            }else {
                connection.connect();

                // Status and result bodies are read as GZIP. A body that is not in GZIP format
                // makes GZIPInputStream throw IOException, which is logged, and "" is returned.
                rd = new BufferedReader(new InputStreamReader(new GZIPInputStream(connection.getInputStream())));
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
            }
        } catch (final IOException e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "IOException : ", e);
        } catch(DataAccessException e){
            SyMLogger.error(logger, sourceClass, sourceMethod, "DataAccessException : ", e);
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (dos != null) {
                    dos.close();
                }
            } catch (final Exception e) {
                SyMLogger.error(logger, sourceClass, sourceMethod, "Exception : ", e);
            }
        }
        return sb.toString();
    }

    boolean isPreviousJobPending(){
        // HP_JOB_ID is written by scheduleResultProcessingJob. It is deleted by
        // processCompletedJob, or when getStatusOfPreviousJob falls through to its last branch.
        return InvDBUtil.getInstance().getInvParameter("HP_JOB_ID") != null;
    }

    /*
     * Marks the current api key as expired for the day
     */
    public void markKeyAsExpired() throws DataAccessException {
        // Key and secret are matched with the case-sensitivity flag off, against the cached
        // values. Calling getApiKey here can itself load a key if none is cached yet.
        Criteria criteria = new Criteria(Column.getColumn("InvHPWarrantyApiKey", "API_KEY"), getApiKey(), QueryConstants.EQUAL, Boolean.FALSE);
        criteria = criteria.and(new Criteria(Column.getColumn("InvHPWarrantyApiKey", "API_SECRET"), getApiSecret(), QueryConstants.EQUAL, Boolean.FALSE));

        UpdateQuery updateQuery = new UpdateQueryImpl("InvHPWarrantyApiKey");
        updateQuery.setUpdateColumn("IS_EXPIRED_FOR_DAY", true);
        // EXPIRED_TIME records when the key was flagged. loadNewApiKey clears the flag only once
        // this time is on or before its previous-day cutoff.
        updateQuery.setUpdateColumn("EXPIRED_TIME", System.currentTimeMillis());
        updateQuery.setCriteria(criteria);
        SyMUtil.getPersistence().update(updateQuery);

    }
    /*
     * Resets keys expired before the previous day and loads an unexpired key, clearing the stored auth token
     */
    public boolean loadNewApiKey() throws DataAccessException {
        Calendar cal = Calendar.getInstance();
        // Builds the cutoff for the previous day at 11:59:59.000 using the 12-hour HOUR field,
        // which keeps the current AM/PM half. Run in the afternoon, the cutoff is 23:59:59
        // yesterday; run in the morning, it is 11:59:59 yesterday.
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.HOUR, 11);
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);

        UpdateQuery updateQuery = new UpdateQueryImpl("InvHPWarrantyApiKey");
        Criteria criteria = new Criteria(Column.getColumn("InvHPWarrantyApiKey", "EXPIRED_TIME"), cal.getTimeInMillis(), QueryConstants.LESS_EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("InvHPWarrantyApiKey", "IS_EXPIRED_FOR_DAY"), true, QueryConstants.EQUAL));


        // Keys flagged on or before the cutoff are made usable again, with EXPIRED_TIME reset to
        // 0.
        updateQuery.setUpdateColumn("IS_EXPIRED_FOR_DAY", false);
        updateQuery.setUpdateColumn("EXPIRED_TIME", 0);
        updateQuery.setCriteria(criteria);
        SyMUtil.getPersistence().update(updateQuery);


        // Selects every key still marked usable, and the first row returned is taken.
        criteria = new Criteria(Column.getColumn("InvHPWarrantyApiKey", "IS_EXPIRED_FOR_DAY"), false, QueryConstants.EQUAL);

        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvHPWarrantyApiKey"));
        selectQuery.addSelectColumn(new Column(null, "*"));
        selectQuery.setCriteria(criteria);
        DataObject dataObject = DataAccess.get(selectQuery);

        // The chosen key and secret replace both the cached fields and the stored parameters. The
        // old token and its time are deleted, so the next getAuthToken call fetches a token for
        // the new key. With no usable key, nothing changes and false is returned.
        if(!dataObject.isEmpty()){
            Row warrantyRow = dataObject.getRow("InvHPWarrantyApiKey");
            setApiKey(warrantyRow.get("API_KEY").toString());
            setApiSecret(warrantyRow.get("API_SECRET").toString());
            InvDBUtil.getInstance().updateInvParameter("HP_WARRANTY_API_KEY",warrantyRow.get("API_KEY").toString());
            InvDBUtil.getInstance().updateInvParameter("HP_WARRANTY_API_SECRET",warrantyRow.get("API_SECRET").toString());
            InvDBUtil.getInstance().deleteInvParameter("HP_AUTH_TOKEN_TIME");
            InvDBUtil.getInstance().deleteInvParameter("HP_AUTH_TOKEN");
            logger.info("new key loaded");
            return true;
        }else{
            return false;
        }

    }
    /*
     * Method which process the completed job.
     *
     */
    public boolean processCompletedJob(Properties proxyProps) throws Exception {

        boolean jobProcessed = Boolean.FALSE;
        // Fetches /jobs/{id}/results for the stored job id. An empty or non-array body makes the
        // parse in populateWarrantyInfoToDB throw, and that exception propagates.
        String jobStatusURL = "https://css.api.hp.com/productWarranty/v1/jobs/" + InvDBUtil.getInstance().getInvParameter("HP_JOB_ID") + "/results";
        String warrantyInformation = getResponseFromHP(jobStatusURL,proxyProps);
        SyMLogger.debug(logger, sourceClass, "processCompletedJob", "Successfully received response for the job from hp warranty api. Received response is " + warrantyInformation);
        populateWarrantyInfoToDB(warrantyInformation);
        // The job id is deleted only after populateWarrantyInfoToDB returns, so
        // isPreviousJobPending stays true if writing the results fails.
        InvDBUtil.getInstance().deleteInvParameter("HP_JOB_ID");
        // LAST_HP_JOB_RUNTIME is cleared so the next job records its own start time.
        InvDBUtil.getInstance().deleteInvParameter("LAST_HP_JOB_RUNTIME");
        return jobProcessed;
    }
    /*
     * Checks with hp whether the submitted job is completed
     */
    public boolean getStatusOfPreviousJob(Properties proxyProps) throws JSONException {
        boolean jobCompleted = Boolean.FALSE;

        // Polls /jobs/{id} for the stored job. An empty reply from getResponseFromHP makes new
        // JSONObject throw JSONException, which reaches the caller.
        String jobStatusURL = "https://css.api.hp.com/productWarranty/v1/jobs/" + InvDBUtil.getInstance().getInvParameter("HP_JOB_ID");
        String jobStatus = getResponseFromHP(jobStatusURL,proxyProps);

        JSONObject jobStatusJson = new JSONObject(jobStatus);

        // status is null when absent. estimatedTime is read as text and parsed as whole seconds
        // further down, and productsProcessed defaults to 0 when absent.
        String status  = jobStatusJson.optString("status",null);
        String estimatedTime = jobStatusJson.optString("estimatedTime", null);
        int productsProcessed  = jobStatusJson.optInt("productsProcessed");

        // A completed status counts only when at least one product was processed. A completed
        // reply with 0 products stays pending if it carries an estimate, and has its job id
        // deleted if it does not.
        if("completed".equalsIgnoreCase(status) && productsProcessed != 0 ){
            jobCompleted = Boolean.TRUE;
        }else if(!"not found".equalsIgnoreCase(status) && estimatedTime != null) {
            if(status == null) {
                String lastJobRunTime = InvDBUtil.getInstance().getInvParameter("LAST_HP_JOB_RUNTIME");
                if (lastJobRunTime == null) {
                    // The first estimate-only reply records the current time as the job start.
                    InvDBUtil.getInstance().updateInvParameter("LAST_HP_JOB_RUNTIME",Long.toString(System.currentTimeMillis()));
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(Long.parseLong(lastJobRunTime));
                    // Later replies count the job as done once the start plus estimatedTime
                    // seconds lies in the past. For example, a start at 10:00 with estimatedTime
                    // "900" is reported complete on the first poll after 10:15. parseInt throws
                    // NumberFormatException for a non-integer estimate such as "90.5".
                    calendar.add(Calendar.SECOND,Integer.parseInt(estimatedTime));
                    if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                        jobCompleted = Boolean.TRUE;
                    }
                }
            }
        } else {
            // A "not found" status, or any reply without an estimate other than a completed job
            // with products, drops the job id so isPreviousJobPending turns false.
            InvDBUtil.getInstance().deleteInvParameter("HP_JOB_ID");
        }

        return jobCompleted;
    }
    /*
     * Writes the warranty details received from hp to the computer and warranty tables
     */
    private void populateWarrantyInfoToDB(String warrantyInformation) throws Exception {

        // The response must be a JSON array of objects that each have an sn. A missing sn throws
        // JSONException, and nothing is written.
        List serialNumbers = getSerialNumbersFromResponse(warrantyInformation);
        final String sourceMethod = "populateWarrantyInfoToDB";
        SyMLogger.debug(logger, sourceClass, sourceMethod, "serial numbers size is = "+serialNumbers.size()+"\t"+"received warranty info objects length is = "+warrantyInformation.length());
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Serial numbers to be processed." + serialNumbers);

        //Filter the required computers and warranty tables.
        DataObject dataObject = getComputerWarrantyInfo(serialNumbers);
        SyMLogger.debug(logger, sourceClass, sourceMethod, "Dataobject taken from the database against the received serial number is ." + dataObject);
        // The loop reads sn, pn, endDate and status from each element, using "" when endDate or
        // status is absent.
        JSONArray warrantyInfoArray = new JSONArray(warrantyInformation);
        for (int i = 0; i < warrantyInfoArray.length(); i++) {
            final JSONObject warrantyInfoObject = warrantyInfoArray.getJSONObject(i);
            String serialNo = warrantyInfoObject.getString("sn");
            String productNo = warrantyInfoObject.optString("pn");
            String expiryDate = warrantyInfoObject.optString("endDate", "");
            String status = warrantyInfoObject.optString("status", "");


            Criteria criteria = new Criteria(Column.getColumn("InvComputer", "SERVICETAG"), serialNo, QueryConstants.EQUAL, false);
            // Entries whose serial matches no fetched InvComputer row are skipped.
            Row invComputerRow = dataObject.getRow("InvComputer", criteria);

            if (invComputerRow != null) {
                criteria = new Criteria(Column.getColumn("InvComputerExtn", "COMPUTER_ID"), invComputerRow.get("COMPUTER_ID"), QueryConstants.EQUAL);

                Iterator iterator = dataObject.getRows("InvComputerExtn", criteria);
                // When an extension row exists, only the expiry date and warranty status are
                // changed; the stored product number is left as it was.
                if (iterator.hasNext()) {
                    Row computerExtnRow = (Row) iterator.next();

                    computerExtnRow.set("WARRANTY_EXPIRY_DATE", InvHPWarrantyScan.parseDates(expiryDate));
                    // A status of "expired" in any letter case stores 1; any other status,
                    // including an absent one, stores 0.
                    computerExtnRow.set("WARRANTY_STATUS", "expired".equalsIgnoreCase(status) ? 1 : 0);

                    dataObject.updateRow(computerExtnRow);

                    criteria = new Criteria(Column.getColumn("InvWarrantyInfo", "RESOURCE_ID"), invComputerRow.get("COMPUTER_ID"), QueryConstants.EQUAL);

                    Row warrantyInfoRow = dataObject.getRow("InvWarrantyInfo", criteria);

                    if (warrantyInfoRow != null) {
                        warrantyInfoRow.set("WARRANTY_LAST_UPDATED", System.currentTimeMillis());
                        // WARRANTY_NEXT_UPDATE is set one millisecond after WARRANTY_LAST_UPDATED.
                        // LAST_UPDATE_TYPE 0 keeps the machine matching getHPBaseCriteria on later
                        // scans.
                        warrantyInfoRow.set("WARRANTY_NEXT_UPDATE", System.currentTimeMillis() + 1);
                        warrantyInfoRow.set("LAST_UPDATE_TYPE", 0);
                        dataObject.updateRow(warrantyInfoRow);
                    } else {
                        warrantyInfoRow = new Row("InvWarrantyInfo");
                        warrantyInfoRow.set("RESOURCE_ID", invComputerRow.get("COMPUTER_ID"));
                        warrantyInfoRow.set("WARRANTY_LAST_UPDATED", System.currentTimeMillis());
                        warrantyInfoRow.set("WARRANTY_NEXT_UPDATE", System.currentTimeMillis() + 1);
                        warrantyInfoRow.set("LAST_UPDATE_TYPE", 0);
                        dataObject.addRow(warrantyInfoRow);
                    }
                } else {
                        // With no extension row yet, one is created with the product number from
                        // the response, a shipping date of 0 and every update-type column at 0,
                        // which keeps the machine within getHPBaseCriteria.
                        Row computerExtnRow = new Row("InvComputerExtn");
                        computerExtnRow.set("COMPUTER_ID", invComputerRow.get("COMPUTER_ID"));
                        computerExtnRow.set("PRODUCT_NUMBER", productNo);
                        computerExtnRow.set("PRODUCT_NUMBER_UPDATE_TYPE", 0);
                        computerExtnRow.set("SHIPPING_DATE", 0);
                        computerExtnRow.set("SHIPPING_DATE_UPDATE_TYPE", 0);
                        computerExtnRow.set("WARRANTY_EXPIRY_DATE", InvHPWarrantyScan.parseDates(expiryDate));
                        computerExtnRow.set("EXPIRY_DATE_UPDATE_TYPE", 0);
                        computerExtnRow.set("WARRANTY_STATUS", "expired".equalsIgnoreCase(status) ? 1 : 0);
                        dataObject.addRow(computerExtnRow);

                        // The warranty row is looked up again here and either added or updated,
                        // with the same values as in the branch above.
                        Row warrantyInfoRow = dataObject.getRow("InvWarrantyInfo", new Criteria(Column.getColumn("InvWarrantyInfo", "RESOURCE_ID"), invComputerRow.get("COMPUTER_ID"), QueryConstants.EQUAL));
                        boolean isNewWarrantyRow = warrantyInfoRow == null;
                        if (isNewWarrantyRow) {
                            warrantyInfoRow = new Row("InvWarrantyInfo");
                            warrantyInfoRow.set("RESOURCE_ID", invComputerRow.get("COMPUTER_ID"));
                        }
                        warrantyInfoRow.set("WARRANTY_LAST_UPDATED", System.currentTimeMillis());
                        warrantyInfoRow.set("WARRANTY_NEXT_UPDATE", System.currentTimeMillis() + 1);
                        warrantyInfoRow.set("LAST_UPDATE_TYPE", 0);
                        if (isNewWarrantyRow) {
                            dataObject.addRow(warrantyInfoRow);
                        } else {
                            dataObject.updateRow(warrantyInfoRow);
                        }

                }
            }
        }
        // The singleton's counter is logged for this batch and then reset to 0, so the next batch
        // starts its own count.
        SyMLogger.info(logger,sourceClass,sourceMethod,"Unable to parse dates for "+InvHPWarrantyScanUtil.getInstance().getFailedMachines()+" machines");
        getInstance().setFailedMachines(0L);
        SyMLogger.debug(logger, sourceClass, sourceMethod, "DataObject to be updated in the database is ." + dataObject);
        // All updated and added rows are written in one update of the DataObject. An exception
        // before this point writes nothing.
        SyMUtil.getPersistenceLite().update(dataObject);

    }
    /*
     * Fetches the computer and warranty rows for the given serial numbers in batches of 500
     */
    private DataObject getComputerWarrantyInfo(List serialNumbers) throws Exception {

        // Uses the same left joins as getBaseHPQuery but has no manufacturer join and no HP
        // filter, so every computer with a matching service tag is returned.
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InvComputer"));
        selectQuery.addJoin(new Join("InvComputer", "InvComputerExtn", new String[]{"COMPUTER_ID"}, new String[]{"COMPUTER_ID"}, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("InvComputer", "InvWarrantyInfo", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("InvComputer", "COMPUTER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvComputer", "SERVICETAG"));
        selectQuery.addSelectColumn(Column.getColumn("InvComputerExtn", "COMPUTER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvComputerExtn", "PRODUCT_NUMBER"));
        selectQuery.addSelectColumn(Column.getColumn("InvComputerExtn", "WARRANTY_EXPIRY_DATE"));
        selectQuery.addSelectColumn(Column.getColumn("InvComputerExtn", "EXPIRY_DATE_UPDATE_TYPE"));
        selectQuery.addSelectColumn(Column.getColumn("InvWarrantyInfo", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("InvWarrantyInfo", "WARRANTY_LAST_UPDATED"));

        // The results of all batches are merged into this writable DataObject, which
        // populateWarrantyInfoToDB then edits and persists.
        DataObject dataObject = new WritableDataObject();

        // Each IN list holds at most 500 values, and every batch is queried and merged. Example:
        // 1200 serials run as 500, 500 and 200. An empty list runs no query and yields an empty
        // DataObject.
        while (serialNumbers.size() > 500) {
            List subList = serialNumbers.subList(0, 500);
            // The array is taken from the sublist before serialNumbers is narrowed, and the
            // SERVICETAG match has the case-sensitivity flag off.
            selectQuery.setCriteria(new Criteria(Column.getColumn("InvComputer", "SERVICETAG"), subList.toArray(), QueryConstants.IN, false));
            serialNumbers = serialNumbers.subList(500, serialNumbers.size());
            dataObject.merge(DataAccess.get(selectQuery));
        }

        if (serialNumbers.size() > 0) {
            selectQuery.setCriteria(new Criteria(Column.getColumn("InvComputer", "SERVICETAG"), serialNumbers.toArray(), QueryConstants.IN, false));
            dataObject.merge(DataAccess.get(selectQuery));
        }
        return dataObject;
    }
    /*
     * Extracts the serial numbers from the warranty response
     */
    private List getSerialNumbersFromResponse(String warrantyInformation) throws Exception {

        // Throws JSONException when the body is not a JSON array, such as the "" that
        // getResponseFromHP returns on failure. The serials keep the response order, duplicates
        // included.
        JSONArray warrantyInfoArray = new JSONArray(warrantyInformation);

        List serialNumbers = new ArrayList(0);
        for (int i = 0; i < warrantyInfoArray.length(); i++) {
            final JSONObject warrantyInfoObject = warrantyInfoArray.getJSONObject(i);
            // get throws JSONException when an element has no sn; non-string values are turned
            // into text with toString.
            serialNumbers.add(warrantyInfoObject.get("sn").toString());
        }

        return serialNumbers;
    }
}
